/*
 * Shows one unit's exercise types as a list and sends each tap on a row to the next screen. The
 * unit arrives as a serialized argument in onCreateImpl. Its testTypes list feeds TestTypeAdapter
 * in onViewCreatedImpl. Each row has two click targets: the type area calls openAssignPage and the
 * study area calls openStudyRank. Every navigation method builds a new Bundle holding the tapped
 * ExerciseProgress, the same unitInfo and the class id string copied from this fragment's own
 * arguments, so the next screen reads the same three keys.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.util.FormatUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.QuestionTypeUtil;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.homework.assign.ListenSpeakAssignFragment;
import com.cyvorio.teacher.modules.homework.assign.WordTestAssignFragment;
import com.cyvorio.teacher.modules.homework.competition.TestTypeInfoFragment;

public class HomeUnitItemFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * The unit whose types are listed. It is read from the "unitInfo" argument and put into every
     * outgoing Bundle, so it must be set before the view is built.
     */
    private UnitInfo unitInfo;

    private TextView unitNameView;

    private ListView listView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // This must run before onViewCreatedImpl, which reads unitInfo.testTypes and
        // unitInfo.unitName with no null check, so a missing argument fails there.
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_unit_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        unitNameView = (TextView) view.findViewById(R.id.unit_name);
        listView = (ListView) view.findViewById(R.id.listview);
        TestTypeAdapter adapter = new TestTypeAdapter(getActivity());
        // Rows follow the order of unitInfo.testTypes, so a row's adapter position is its index in
        // that list.
        adapter.setItems(unitInfo.testTypes);
        listView.setAdapter(adapter);

        unitNameView.setText(unitInfo.unitName);
    }

    /**
     * Opens the ranking screen for one type; StudyRankFragment looks this testType up in
     * unitInfo.testTypes to choose its starting tab.
     */
    private void openStudyRank(ExerciseProgress testType){
        Bundle bundle = new Bundle();
        bundle.putSerializable("testType", testType);
        bundle.putSerializable("unitInfo", unitInfo);
        // The class id is passed on unchanged from this fragment's own arguments; getString gives
        // null when the key was never set.
        bundle.putString("bundle_match_classid", getArguments().getString("bundle_match_classid"));
        showFragment(StudyRankFragment.newFragment(getActivity(), StudyRankFragment.class, bundle));
    }

    /**
     * Opens the type's detail screen; openAssignPage uses it for status 2.
     */
    private void openTestTypeInfo(ExerciseProgress testType){
        Bundle bundle = new Bundle();
        bundle.putSerializable("testType", testType);
        bundle.putSerializable("unitInfo", unitInfo);
        bundle.putString("bundle_match_classid", getArguments().getString("bundle_match_classid"));
        showFragment(TestTypeInfoFragment.newFragment(getActivity(), TestTypeInfoFragment.class, bundle));
    }

    /**
     * First logs an analytics event chosen by type (1, 2 or 3; other types log nothing), then
     * navigates by status: 1 opens an assign screen, 2 opens the detail screen, and any other
     * status, 0 included, opens nothing. Example: type 2 with status 1 logs the listen event and
     * opens ListenSpeakAssignFragment.
     */
    private void openAssignPage(final ExerciseProgress testType) {
        switch (testType.type) {
            case 1:
                StatisticsHelper.onEvent("b_test_main_word", null);
                break;
            case 2:
                StatisticsHelper.onEvent("b_test_main_listen", null);
                break;
            case 3:
                StatisticsHelper.onEvent("b_test_main_speak", null);
                break;
        }
        switch (testType.status){
            case 1:
                int type = testType.type;
                Bundle bundle = new Bundle();
                bundle.putSerializable("testType", testType);
                bundle.putSerializable("unitInfo", unitInfo);
                bundle.putString("bundle_match_classid", getArguments().getString("bundle_match_classid"));
                // Type 1 gets the word-test assign screen; every other type, 2 and 3 included,
                // shares ListenSpeakAssignFragment.
                if (type == 1) {
                    showFragment(WordTestAssignFragment.newFragment(getActivity(), WordTestAssignFragment.class, bundle));
                } else {
                    showFragment(ListenSpeakAssignFragment.newFragment(getActivity(), ListenSpeakAssignFragment.class, bundle));
                }
                break;
            case 2:
                openTestTypeInfo(testType);
                break;
        }
    }


    /**
     * Holds one row's child views and is stored in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class TestTypeViewHolder {
        public TextView nameText;
        public TextView operateText;
        public ImageView headImage;
        public View typeView;
        public View studyView;
        public TextView descText;
    }

    class TestTypeAdapter extends ListDataAdapter<ExerciseProgress> {
        public TestTypeAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses convertView when the list passes one in. Each status branch then sets the text,
         * colors, background and visibility it relies on, so a recycled row does not keep the look
         * of an earlier item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TestTypeViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_test_type_item, null);
                holder = new TestTypeViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.type_name);
                holder.operateText = (TextView) convertView.findViewById(R.id.type_operate);
                holder.headImage = (ImageView) convertView.findViewById(R.id.type_head);
                holder.descText = (TextView) convertView.findViewById(R.id.study_desc);
                holder.typeView = convertView.findViewById(R.id.type_view);
                holder.studyView = convertView.findViewById(R.id.study_view);
                convertView.setTag(holder);
            } else
                holder = (TestTypeViewHolder) convertView.getTag();

            final ExerciseProgress testType = getItem(position);
            // For status 0 the row shows plain text with no background and hides the study area,
            // so it offers no ranking link.
            if (testType.status == 0){
                holder.operateText.setText("题型建设中");
                holder.operateText.setTextColor(getResources().getColor(R.color.color_text_primary));
                // Resource 0 clears any button background left over on a recycled row.
                holder.operateText.setBackgroundResource(0);
                holder.nameText.setTextColor(getResources().getColor(R.color.color_text_primary));
                holder.studyView.setVisibility(View.GONE);
            } else {
                holder.studyView.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(getResources().getColor(R.color.color_text_main));
                // The study summary is the participant count plus the average rate formatted by
                // FormatUtils, followed by a percent sign.
                holder.descText.setText(testType.exerciseCount+"人参加，平均掌握度"+ FormatUtils.formatRate(testType.exerciseAvgRightRate)+"%");
                if (testType.status == 1) {
                    holder.operateText.setText("布置");
                    holder.operateText.setBackgroundResource(R.drawable.bg_shape_button_main_app);
                    holder.operateText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    // lastRightRate is treated as a fraction. It is multiplied by 100 and
                    // truncated toward zero, so 0.876 becomes 87, which falls in the 60 to 89
                    // band. The bands are 90 and above, 60 to 89, exactly 0, and everything else
                    // (1 to 59, or negative).
                    int score = (int) (testType.lastRightRate * 100.0);
                    holder.operateText.setText(score + "%");
                    if (score >= 90) {
                        holder.operateText.setBackgroundResource(R.drawable.bg_shape_58d73f);
                        holder.operateText.setTextColor(getResources().getColor(R.color.color_58d73f));
                    } else if (score >= 60) {
                        holder.operateText.setBackgroundResource(R.drawable.bg_shape_ffc039);
                        holder.operateText.setTextColor(getResources().getColor(R.color.color_ffc039));
                    } else if (score == 0) {
                        holder.operateText.setBackgroundResource(R.drawable.bg_shape_app_color);
                        holder.operateText.setTextColor(getResources().getColor(R.color.color_main_app));
                    } else {
                        holder.operateText.setBackgroundResource(R.drawable.bg_shape_ff9088);
                        holder.operateText.setTextColor(getResources().getColor(R.color.color_ff9088));
                    }
                }
            }


            holder.nameText.setText(testType.name);
            // The icon depends on both type and status, so a change of status changes the icon as
            // well.
            holder.headImage.setImageResource(QuestionTypeUtil.getTypeIcon(testType.type,testType.status));
            // Both listeners are set again on every bind, so a recycled row calls back with its
            // current item and not the one it first showed.
            holder.typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAssignPage(testType);
                }
            });
            holder.studyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStudyRank(testType);
                }
            });
            return convertView;
        }
    }
}
