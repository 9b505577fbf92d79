// Stand-in for FlagKit's FlagImageView: shows one solid colour per country code instead of flag art.
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FlagImageView extends AppCompatImageView {
    public FlagImageView(Context context) {
        super(context);
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(String code) {
        float hue = (code.hashCode() * 47 & 0x7fffffff) % 360;
        setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[]{hue, 0.6f, 0.9f})));
        setContentDescription(code);
    }
}
