/*
 * Text view that always reports itself as focused, so marquee-scrolling text keeps moving even
 * when the view does not hold input focus; the three constructors only pass through to TextView.
 */
package com.example.lanmeiiptv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * get focus and show marquee always
 * 始终都获取焦点以显示跑马灯效果
 */


public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
