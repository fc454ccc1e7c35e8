package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.teacher.R;

/**
 * The stars of a study-rank row: gray stars with yellow full and half stars over them.
 */
public class RankStarWidget extends StarWidget {

    public RankStarWidget(Context context) {
        super(context);
    }

    public RankStarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initResources() {
        grayStarResId = R.drawable.ic_rank_star_gray;
        starResId = R.drawable.ic_rank_star;
        partialStarResId = R.drawable.ic_rank_star_half;
    }
}
