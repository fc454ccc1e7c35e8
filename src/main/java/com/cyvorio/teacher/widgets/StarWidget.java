/*
 * Shows a rating from 1 to 10 as half steps over five stars, using five gray star images and five
 * colored ones. Construction inflates the widget_star layout into this row, binds the ten views,
 * then calls the subclass hook initResources. setStar reads the three resource id fields, which
 * only a subclass assigns. Each setStar call reapplies those ids to every image, then reveals
 * colored stars to match the value.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

/**
 * 一个表示星级的组件
 */
public abstract class StarWidget extends LinearLayout {

    @Bind(R.id.iv_gray_star_one)
    ImageView ivGrayStarOne;
    @Bind(R.id.iv_gray_star_two)
    ImageView ivGrayStarTwo;
    @Bind(R.id.iv_gray_star_three)
    ImageView ivGrayStarThree;
    @Bind(R.id.iv_gray_star_four)
    ImageView ivGrayStarFour;
    @Bind(R.id.iv_gray_star_five)
    ImageView ivGrayStarFive;
    @Bind(R.id.iv_star_one)
    ImageView ivStarOne;
    @Bind(R.id.iv_star_two)
    ImageView ivStarTwo;
    @Bind(R.id.iv_star_three)
    ImageView ivStarThree;
    @Bind(R.id.iv_star_four)
    ImageView ivStarFour;
    @Bind(R.id.iv_star_five)
    ImageView ivStarFive;

    /**
     * These are the drawable ids for the gray, full and partial star. They stay 0 until a subclass
     * sets them, and setStar applies them again on each call.
     */
    protected int grayStarResId;
    protected int starResId;
    protected int partialStarResId;

    public StarWidget(Context context) {
        this(context, null);
    }

    public StarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs inside this constructor, so a subclass's initResources runs before that
        // subclass's own field initializers and constructor body.
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.widget_star, this);
        // Binding must follow inflate, because the bound ids exist only in the inflated layout.
        ButterKnife.bind(this);
        setOrientation(LinearLayout.HORIZONTAL);
        initResources();
    }

    public abstract void initResources();

    /**
     * Resets every image to its base drawable. This undoes a partial drawable left on a colored
     * star by an earlier setStar.
     */
    private void refreshStarImages() {
        ivGrayStarOne.setImageResource(grayStarResId);
        ivGrayStarTwo.setImageResource(grayStarResId);
        ivGrayStarThree.setImageResource(grayStarResId);
        ivGrayStarFour.setImageResource(grayStarResId);
        ivGrayStarFive.setImageResource(grayStarResId);
        ivStarOne.setImageResource(starResId);
        ivStarTwo.setImageResource(starResId);
        ivStarThree.setImageResource(starResId);
        ivStarFour.setImageResource(starResId);
        ivStarFive.setImageResource(starResId);
    }

    /**
     * The value counts half stars: n/2 full colored stars, plus a partial one when n is odd. For
     * example, 7 shows stars one to three full and star four with partialStarResId. Values outside
     * 1..10, including 0, leave all five colored stars invisible.
     */
    public void setStar(int star) {
        refreshStarImages();
        // INVISIBLE rather than GONE keeps each hidden star's space, so the row keeps a fixed
        // width whatever the rating.
        ivStarOne.setVisibility(INVISIBLE);
        ivStarTwo.setVisibility(INVISIBLE);
        ivStarThree.setVisibility(INVISIBLE);
        ivStarFour.setVisibility(INVISIBLE);
        ivStarFive.setVisibility(INVISIBLE);
        switch (star) {
            case 1:
                ivStarOne.setImageResource(partialStarResId);
                ivStarOne.setVisibility(VISIBLE);
                break;
            case 2:
                ivStarOne.setVisibility(VISIBLE);
                break;
            case 3:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setImageResource(partialStarResId);
                ivStarTwo.setVisibility(VISIBLE);
                break;
            case 4:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setVisibility(VISIBLE);
                break;
            case 5:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setVisibility(VISIBLE);
                ivStarThree.setImageResource(partialStarResId);
                ivStarThree.setVisibility(VISIBLE);
                break;
            case 6:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setVisibility(VISIBLE);
                ivStarThree.setVisibility(VISIBLE);
                break;
            case 7:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setVisibility(VISIBLE);
                ivStarThree.setVisibility(VISIBLE);
                ivStarFour.setImageResource(partialStarResId);
                ivStarFour.setVisibility(VISIBLE);
                break;
            case 8:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setVisibility(VISIBLE);
                ivStarThree.setVisibility(VISIBLE);
                ivStarFour.setVisibility(VISIBLE);
                break;
            case 9:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setVisibility(VISIBLE);
                ivStarThree.setVisibility(VISIBLE);
                ivStarFour.setVisibility(VISIBLE);
                ivStarFive.setImageResource(partialStarResId);
                ivStarFive.setVisibility(VISIBLE);
                break;
            case 10:
                ivStarOne.setVisibility(VISIBLE);
                ivStarTwo.setVisibility(VISIBLE);
                ivStarThree.setVisibility(VISIBLE);
                ivStarFour.setVisibility(VISIBLE);
                ivStarFive.setVisibility(VISIBLE);
                break;
        }
    }
}
