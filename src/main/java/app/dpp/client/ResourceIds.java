/*
 * Holds two constant resource identifiers, fixed once when the class initializes.
 */
package app.dpp.client;

public final class ResourceIds {

    public static final int markerLayoutId;
    public static final int markerViewId;

    static {
        markerLayoutId = 2131099651;
        markerViewId = 2131099666;
    }
}
