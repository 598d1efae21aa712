// Stand-in for com.vstechlab.easyfonts.EasyFonts, which no registry serves: the typefaces the app asks for, loaded
// from the font files in the app's assets/fonts/.
package com.vstechlab.easyfonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class EasyFonts {

    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public static Typeface walkwayBold(Context context) {
        return load(context, "Walkway-Bold.ttf");
    }

    public static Typeface robotoLight(Context context) {
        return load(context, "Roboto-Light.ttf");
    }

    public static Typeface robotoBold(Context context) {
        return load(context, "Roboto-Bold.ttf");
    }

    private static Typeface load(Context context, String file) {
        Typeface typeface = sTypefaces.get(file);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
            sTypefaces.put(file, typeface);
        }
        return typeface;
    }
}
