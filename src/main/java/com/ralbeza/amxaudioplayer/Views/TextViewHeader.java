/*
 * A TextView whose three constructors each load the "bebas.ttf" font from the app's assets and
 * apply it, so the typeface is set whether the view is built in code or inflated from XML.
 */
package com.ralbeza.amxaudioplayer.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHeader extends TextView {

    public TextViewHeader(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "bebas.ttf");
        setTypeface(font);
    }

    /**
     * Layout inflation uses this constructor, passing the XML attributes.
     */
    public TextViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "bebas.ttf");
        this.setTypeface(font);
    }

    public TextViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A new Typeface is read from assets for each view built.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "bebas.ttf");
        this.setTypeface(font);
    }

}
