// Stand-in for androidbootstrap 1.x's FontAwesomeText, which no registry serves: a text view showing one Font Awesome
// icon, handing on to androidbootstrap 2.3.1's AwesomeTextView and its icon font (layouts: app:fontAwesomeIcon).
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;

public class FontAwesomeText extends AwesomeTextView {

    static {
        // 2.3.1 looks icon fonts up among the registered sets
        TypefaceProvider.registerDefaultIconSets();
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the icon of a 1.x code such as "fa-heart" (2.3.1 reads the "-" as "_"). */
    public void setIcon(String icon) {
        setFontAwesomeIcon(icon);
    }
}
