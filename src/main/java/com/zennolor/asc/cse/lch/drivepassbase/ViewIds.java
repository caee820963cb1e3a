/*
 * Resource id of the optional image view that the base activity disables.
 */
package com.zennolor.asc.cse.lch.drivepassbase;

public final class ViewIds
{
    public static final int imageViewId = com.zennolor.asc.cse.lch.drivepassbase.R.id.app_image;
}
