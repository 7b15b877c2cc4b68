// Stand-in for the BoomMenu library's BoomMenuButton (not served here): a menu button whose tap opens its ham buttons.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.c.e_2;
import com.nightonke.boommenu.c.g.b_2;
import com.nightonke.boommenu.h.d_2;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {
    private final List<b_2> builders = new ArrayList<>();
    private e_2 buttonPlaceEnum;
    private d_2 piecePlaceEnum;
    private int buttonRadius;
    private float hamWidth;
    private int hamHeight;
    private float buttonVerticalMargin;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> boom());
    }

    /** Adds a ham button. */
    public void H(b_2 builder) {
        builders.add(builder);
    }

    public List<b_2> getBuilders() {
        return builders;
    }

    /** Removes the ham button at the index. */
    public void w0(int index) {
        builders.remove(index);
    }

    public void setButtonPlaceEnum(e_2 buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    public void setPiecePlaceEnum(d_2 piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        if (getChildCount() > 0) I();
    }

    public void setButtonRadius(int buttonRadius) {
        this.buttonRadius = buttonRadius;
    }

    public void setHamWidth(float hamWidth) {
        this.hamWidth = hamWidth;
    }

    public void setHamHeight(int hamHeight) {
        this.hamHeight = hamHeight;
    }

    public void setButtonVerticalMargin(float buttonVerticalMargin) {
        this.buttonVerticalMargin = buttonVerticalMargin;
    }

    /** Lays the pieces on the face: a bar in each shown button's colour. */
    public void I() {
        removeAllViews();
        LinearLayout pieces = new LinearLayout(getContext());
        pieces.setOrientation(LinearLayout.VERTICAL);
        pieces.setGravity(Gravity.CENTER);
        int count = shown(piecePlaceEnum);
        for (int index = 0; index < count; index++) {
            View piece = new View(getContext());
            piece.setBackgroundColor(builders.get(index).normalColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) hamWidth, hamHeight);
            if (index > 0) params.topMargin = hamHeight / 2;
            pieces.addView(piece, params);
        }
        addView(pieces, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void boom() {
        // The menu opens as a plain Dialog listing all shown buttons at once, unlike the BoomMenu
        // library, which animates the buttons out from the menu button over a dimmed layer.
        Dialog menu = new Dialog(getContext());
        menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int count = shown(buttonPlaceEnum);
        for (int index = 0; index < count; index++) {
            b_2 builder = builders.get(index);
            FrameLayout button = new FrameLayout(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(buttonRadius);
            background.setColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{builder.pressedColor, builder.normalColor}));
            button.setBackground(background);
            ImageView image = new ImageView(getContext());
            image.setImageResource(builder.imageResource);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.addView(image, place(builder.imageRect));
            TextView text = new TextView(getContext());
            text.setText(builder.textResource);
            text.setTextSize(builder.textSize);
            text.setMaxLines(builder.maxLines);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER_VERTICAL);
            button.addView(text, place(builder.textRect));
            int tapped = index;
            button.setOnClickListener(view -> {
                menu.dismiss();
                builder.listener.a(tapped);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(builder.width, builder.height);
            if (index > 0) params.topMargin = (int) buttonVerticalMargin;
            list.addView(button, params);
        }
        menu.setContentView(list);
        menu.show();
    }

    /** How many of the buttons a place enum (HAM_1 to HAM_6) shows; all when none is set. */
    private int shown(Enum<?> place) {
        return place == null ? builders.size() : Math.min(builders.size(), place.ordinal() + 1);
    }

    private static LayoutParams place(Rect rect) {
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        return params;
    }
}
