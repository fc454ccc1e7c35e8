/*
 * Shows a read-only list of question types for the tournament type passed in the arguments. A
 * description line is chosen by type, followed by one row per type id with its name and icon from
 * QuestionTypeUtil. Nothing is loaded, because the ids are fixed in code.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;

/**
 * 锦标赛题型预览：列出所选比赛类型的题型（与 AssignUnitFragment 中固定的题型列表一致）
 */
public class AssignUnitPreviewFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Null when there are no arguments, in which case the default branches below apply.
     */
    private String matchType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            matchType = getArguments().getString("assign_matches_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_assign_unit_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("题型预览");
        // Type 6 lists four ids and every other type the five others, shown in the order given.
        int[] dims = "6".equals(matchType) ? new int[]{10, 13, 11, 12} : new int[]{5, 3, 4, 1, 2};
        TextView descView = (TextView) view.findViewById(R.id.assign_preview_desc);
        // Types other than 1 and 6, a null type included, get the word tournament text.
        if ("1".equals(matchType)) {
            descView.setText("循环PK赛：学生每天在比赛时段内循环练习所选单词，以下题型轮流出现");
        } else if ("6".equals(matchType)) {
            descView.setText("视听说锦标赛：每个单词按所选题型各出一题");
        } else {
            descView.setText("单词锦标赛：每个单词按所选题型各出一题");
        }
        LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.assign_preview_list);
        for (int dim : dims) {
            TextView item = new TextView(getActivity());
            item.setText(QuestionTypeUtil.getName(dim));
            item.setTextColor(getResources().getColor(R.color.color_text_main));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setCompoundDrawablesWithIntrinsicBounds(QuestionTypeUtil.getIcon(dim), 0, 0, 0);
            item.setCompoundDrawablePadding(DensityUtils.dip2px(10f));
            item.setBackgroundColor(getResources().getColor(R.color.white));
            // Padding and the icon gap are given in dp and converted to pixels.
            int padding = DensityUtils.dip2px(12f);
            item.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 1-pixel gap below each white row separates the rows.
            params.bottomMargin = 1;
            listLayout.addView(item, params);
        }
    }
}
