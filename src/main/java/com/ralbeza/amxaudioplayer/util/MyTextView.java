package com.ralbeza.amxaudioplayer.util;

import android.content.Context;
import android.util.AttributeSet;

import com.ralbeza.amxaudioplayer.Views.TextViewHeader;

/**
 * Header text of the action-bar layouts custom_title and custom_title2; a TextViewHeader under the
 * name the screens cast it to.
 */
public class MyTextView extends TextViewHeader {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
