/*
 * A slideable screen offering three competition types. A tap on any of them logs a statistics
 * event and opens the unit-selection screen, passing the type code as a string argument. The
 * round-robin button maps to "1", the word button to "4" and the listening button to "6".
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.assign.AssignUnitFragment;

/**
 * 布置锦标赛：选择比赛类型（循环PK赛 1、单词锦标赛 4、视听说锦标赛 6），然后选择单词范围
 */
public class CompetitionTypeFragment extends BaseUIFragment<AssignTaskModel> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_competition_type, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("布置锦标赛");
        // All three buttons share one listener, which dispatches on the clicked view's id.
        view.findViewById(R.id.competition_type_loop).setOnClickListener(typeClickListener);
        view.findViewById(R.id.competition_type_word).setOnClickListener(typeClickListener);
        view.findViewById(R.id.competition_type_listen).setOnClickListener(typeClickListener);
    }

    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id not listed in the switch falls through with no event and no navigation.
            switch (v.getId()) {
                case R.id.competition_type_loop:
                    StatisticsHelper.onEvent("b_match_assign_type_loop", null);
                    openUnitSelect("1");
                    break;
                case R.id.competition_type_word:
                    StatisticsHelper.onEvent("b_match_assign_type_singletest", null);
                    openUnitSelect("4");
                    break;
                case R.id.competition_type_listen:
                    StatisticsHelper.onEvent("b_match_assign_type_listen", null);
                    openUnitSelect("6");
                    break;
            }
        }
    };

    /**
     * AssignUnitFragment reads the match type from "assign_matches_type"
     */
    private void openUnitSelect(String matchType) {
        // The type travels as a String rather than an int, so the receiving screen must read it
        // with getString under the same key.
        Bundle args = new Bundle();
        args.putString("assign_matches_type", matchType);
        // The unit screen is built through the framework's newFragment factory, with the bundle as
        // its arguments.
        showFragment(AssignUnitFragment.newFragment(getActivity(), AssignUnitFragment.class, args));
    }
}
