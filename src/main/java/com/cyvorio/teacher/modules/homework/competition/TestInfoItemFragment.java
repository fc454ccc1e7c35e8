/*
 * Shows one exam list item, read from the "competition" argument, as a card with its name, class,
 * submit count, a status block and start and end times. onViewCreatedImpl finds the views and
 * calls fillViews, which fills them and sets the card's click handler. Tapping the card opens
 * TestDetailFragment with the same item and relays that fragment's change callback to whatever
 * listener was given to setCallback.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;

public class TestInfoItemFragment extends BaseUIFragment<AssignTaskModel> {

    private TextView titleView;
    private TextView descView;
    private TextView statusView;
    private TextView statusDescView;
    private TextView startView;
    private TextView endView;
    private TextView answerTimeView;
    private View cardView;

    private ExamListResponse.ExamItem competition;
    private TestDetailFragment.CompetitionChangeListener callback;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // The arguments must hold an ExamItem under "competition"; fillViews reads every field
        // from it.
        competition = (ExamListResponse.ExamItem) getArguments().getSerializable("competition");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_homework_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cardView = view.findViewById(R.id.test_card);
        titleView = (TextView) view.findViewById(R.id.test_title);
        descView = (TextView) view.findViewById(R.id.test_desc);
        statusView = (TextView) view.findViewById(R.id.test_status);
        statusDescView = (TextView) view.findViewById(R.id.test_status_desc);
        startView = (TextView) view.findViewById(R.id.test_start);
        endView = (TextView) view.findViewById(R.id.test_end);
        answerTimeView = (TextView) view.findViewById(R.id.test_answer_time);

        fillViews();
    }

    private void fillViews() {
        titleView.setText(competition.name);
        descView.setText(competition.className + "  提交人数:" + competition.finishCount + "/" + competition.totalCount);
        // Only statuses 1, 2 and 3 set the status block; any other value keeps the layout's own
        // text and colors, but the times and click handler are still set.
        if(competition.status==1){
            statusView.setText("未开始");
            statusDescView.setText("");
            statusView.setTextColor(getResources().getColor(R.color.color_text_main));
            statusDescView.setTextColor(getResources().getColor(R.color.color_main_app));
            startView.setTextColor(getResources().getColor(R.color.color_main_app));
            endView.setTextColor(getResources().getColor(R.color.color_text_primary));
        }else if(competition.status==2){
            statusView.setText("正在测验中");
            statusDescView.setText("");
            statusView.setTextColor(getResources().getColor(R.color.color_text_main));
            statusDescView.setTextColor(getResources().getColor(R.color.color_main_app));
            startView.setTextColor(getResources().getColor(R.color.color_text_primary));
            endView.setTextColor(getResources().getColor(R.color.color_main_app));
        }else if(competition.status==3){
            // rightRate is a fraction here. It is rounded to hundredths of a percent and then
            // truncated, so 0.897 becomes 89, and 0.29, whose product with 100 is
            // 28.999999999999996, still shows "29%".
            int num = (int) (Math.round(competition.rightRate * 10000.0) / 100);
            statusView.setText(num + "%");
            // An empty type gives 正确率, and a type that parses to 3 gives 准确率; a non-numeric type
            // makes Integer.parseInt throw NumberFormatException.
            if(!TextUtils.isEmpty(competition.type) &&Integer.parseInt(competition.type)==3){
                statusDescView.setText("准确率");
            }else{
                statusDescView.setText("正确率");
            }
            // Same bands as the detail header: 90 or more, 60 to 89, below 60; for example 0.897
            // gives 89 and takes color_ffc039.
            if(num>=90){
                statusView.setTextColor(getResources().getColor(R.color.color_79c838));
            }else if(num>=60){
                statusView.setTextColor(getResources().getColor(R.color.color_ffc039));
            }else{
                statusView.setTextColor(getResources().getColor(R.color.color_ff9088));
            }
            statusDescView.setTextColor(getResources().getColor(R.color.color_text_main));
            startView.setTextColor(getResources().getColor(R.color.color_text_primary));
            endView.setTextColor(getResources().getColor(R.color.color_text_primary));
        }
        // beginTime and stopTime are strings that must parse as longs before DateUtil.formatTime
        // formats them.
        startView.setText("开始时间:" + DateUtil.formatTime(Long.parseLong(competition.beginTime)));
        endView.setText("结束时间:" + DateUtil.formatTime(Long.parseLong(competition.stopTime)));
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("competitionInfo", competition);
                TestDetailFragment fragment = (TestDetailFragment) TestDetailFragment.newFragment(getActivity(), TestDetailFragment.class, args);
                fragment.setCallback(new TestDetailFragment.CompetitionChangeListener() {
                    @Override
                    public void onCompetitionChanged(ExamListResponse.ExamItem item) {
                        // callback is read when the detail page reports a change, not when the
                        // card is clicked, so a listener set after the click is still reached.
                        if (callback != null) {
                            callback.onCompetitionChanged(item);
                        }
                    }
                });
                navigateTo(fragment);
            }
        });
    }



    public void setCallback(TestDetailFragment.CompetitionChangeListener callback) {
        this.callback = callback;
    }

}
