// Stand-in for the BoomMenu library (not served here): the builder of a ham button.
package com.nightonke.boommenu.c.g;

import android.graphics.Rect;

import com.nightonke.boommenu.c.i;

/**
 * Most setters store their argument in a public field and return the same object, so calls chain;
 * fields never set stay zero or null.
 */
public class b_2 {
    public int imageResource;
    public int normalColor;
    public int pressedColor;
    public int textResource;
    public int height;
    public int width;
    public int textSize;
    public int maxLines;
    public Rect imageRect;
    public Rect textRect;
    public i listener;

    public b_2 h(int imageResource) {
        this.imageResource = imageResource;
        return this;
    }

    public b_2 k(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public b_2 g(int pressedColor) {
        this.pressedColor = pressedColor;
        return this;
    }

    public b_2 n(int textResource) {
        this.textResource = textResource;
        return this;
    }

    public b_2 r(int height) {
        this.height = height;
        return this;
    }

    public b_2 s(int width) {
        this.width = width;
        return this;
    }

    /** Text size in sp. */
    public b_2 p(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public b_2 m(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public b_2 c(Rect imageRect) {
        this.imageRect = imageRect;
        return this;
    }

    public b_2 o(Rect textRect) {
        this.textRect = textRect;
        return this;
    }

    /** A drawing option of the library that this stand-in does not draw. */
    public b_2 t(boolean enabled) {
        return this;
    }

    public b_2 f(i listener) {
        this.listener = listener;
        return this;
    }
}
