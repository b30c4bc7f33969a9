/*
 * Maps a resource name and type to its generated id through Resources.getIdentifier, in the
 * context's own package. Every getter passes a fixed type string to one private lookup. A name
 * that is not found gives 0, which reaches the caller unchanged.
 */
package com.nortalio.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package; 0 when the name is not found.
 */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    /**
     * FloatingView uses this to set the id gb_float_view on its button, and the tests find the
     * button by the same name.
     */
    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getMipmapId(Context context, String name) {
        return get(context, name, "mipmap");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return get(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }
}
