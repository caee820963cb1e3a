/*
 * Layout resource ids for the base activity: the default layout and an alternate one.
 */
package com.zennolor.asc.cse.lch.drivepassbase;

public final class LayoutIds
{
    public static final int baseLayoutId = com.zennolor.asc.cse.lch.drivepassbase.R.layout.base_activity;
    public static final int alternateLayoutId = com.zennolor.asc.cse.lch.drivepassbase.R.layout.base_activity_alt;
}
