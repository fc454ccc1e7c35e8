/*
 * Shows one class's analysis page: a header card with the class photo, student count and code,
 * plus four column charts of exam rates for word, listening, spoken and grammar exams. The class
 * comes in the fragment arguments. onViewCreatedImpl binds the views, wires pull-to-refresh and
 * calls loadData(1). onProcess fetches the class statistics by class id, and onGet stores them in
 * classAnalysis and calls fillData. fillData styles the charts once through initChartData, then
 * rebuilds every chart's columns and date labels from the records. Taps on the cards, header and
 * empty-state buttons all go through onClick, which opens detail screens or dialogs.
 */
package com.cyvorio.teacher.modules.classes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ExamStatisticsModel;
import com.cyvorio.teacher.base.util.CacheManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.ShareClassDialog;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Uses AssignTaskModel as the base fragment's type argument and handles all of its own view clicks
 * in onClick.
 */
public class ClassAnalysisItemFragment extends BaseUIFragment<AssignTaskModel>
        implements View.OnClickListener {

    /**
     * Returns true so every long press is consumed and nothing else happens on it. One shared
     * instance is set on the four cards and on each chart in setupChart.
     */
    private View.OnLongClickListener blockLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // The "classItem" argument has to be present. initViews, onProcess and onClick read its
        // fields without a null check.
        classItem = getArguments().getParcelable("classItem");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_analysis_class_page, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        // A tap on the header card reaches openClassInfo through onClick.
        view.findViewById(R.id.class_info_card).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // These three spinner colours match the bars of the word, listening and spoken charts in
        // fillData.
        refreshLayout.setColorSchemeColors(Color.parseColor("#39B6ED"),
                Color.parseColor("#7ECB63"), Color.parseColor("#FDCC28"));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads with the same argument as the first load. The spinner is turned
                // off again in onGet or onFail.
                loadData(1);

            }
        });

        // Must run before the first load finishes. fillData and initChartData use the chart, text
        // and button fields bound here, and the header is filled from classItem here.
        initViews(view);

        loadData(1);
    }

    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the latest statistics from onGet and stays null until the first success. fillData and
     * onClick check for null before using it. A failed reload leaves the previous value in place.
     */
    private ExamStatisticsModel classAnalysis;

    private ClassInfoItem classItem;

    /**
     * Set inside initChartData so axes, chart data and chart settings are built once. Later
     * refreshes only replace columns and axis labels.
     */
    private boolean chartsInitialized;

    /**
     * Empty-state buttons for each exam type. fillData gives one a click listener only when that
     * exam has no records.
     */
    private View wordButton;
    private View listenButton;
    private View speakButton;
    private View grammarButton;

    // 成绩 chart 对象
    // 单词考试的成绩
    private ColumnChartView wordChart;
    // 听音考试的成绩
    private ColumnChartView listenChart;
    // 口语考试的成绩
    private ColumnChartView spokenChart;
    // 语法考试的成绩
    private ColumnChartView grammarChart;


    /**
     * One Y axis instance that setupChartData attaches to all four chart data objects, so changing
     * it changes every chart.
     */
    private Axis percentAxis;
    // X轴表示单词考试的日期
    private Axis wordAxisX;
    // X轴表示听音考试的日期
    private Axis listenAxisX;
    // X轴表示口语考试的日期
    private Axis spokenAxisX;
    // X轴表示语法考试的日期
    private Axis grammarAxisX;

    // 各图表的图标与标题
    private ImageView wordIcon;
    private ImageView listenIcon;
    private ImageView spokenIcon;
    private ImageView grammarIcon;

    private TextView wordTitle;
    private TextView listenTitle;
    private TextView spokenTitle;
    private TextView grammarTitle;
    private TextView wordSubtitle;
    private TextView listenSubtitle;
    private TextView spokenSubtitle;
    private TextView grammarSubtitle;

    /**
     * Created once in initChartData and reused. Each fillData replaces their columns and hands
     * them back to the chart view.
     */
    private ColumnChartData wordChartData;
    private ColumnChartData listenChartData;
    private ColumnChartData spokenChartData;
    private ColumnChartData grammarChartData;

    // 图表数据
    private void fillData() {

        if (!chartsInitialized) {
            initChartData();
        }

        if (classAnalysis == null) {
            return;
        }

        ImageLoader.getInstance().displayImage(classAnalysis.wordExam.iconUrl, wordIcon, R.drawable.icon_analysis_word);
        wordTitle.setText(classAnalysis.wordExam.title);
        wordSubtitle.setText(classAnalysis.wordExam.subtitle);

        ImageLoader.getInstance().displayImage(classAnalysis.auditionExam.iconUrl, listenIcon, R.drawable.icon_analysis_listen);
        listenTitle.setText(classAnalysis.auditionExam.title);
        listenSubtitle.setText(classAnalysis.auditionExam.subtitle);

        ImageLoader.getInstance().displayImage(classAnalysis.spokenExam.iconUrl, spokenIcon, R.drawable.icon_analysis_spoken);
        spokenTitle.setText(classAnalysis.spokenExam.title);
        spokenSubtitle.setText(classAnalysis.spokenExam.subtitle);

        ImageLoader.getInstance().displayImage(classAnalysis.grammarExam.iconUrl, grammarIcon, R.drawable.icon_analysis_grammar);
        grammarTitle.setText(classAnalysis.grammarExam.title);
        grammarSubtitle.setText(classAnalysis.grammarExam.subtitle);

        // The four blocks below differ only in exam, colour and views, so a change to one usually
        // belongs in all four. Each record becomes one single-value column at x = i.
        int count = classAnalysis.wordExam.records.size();
        if (count > 0) {
            wordChart.setVisibility(View.VISIBLE);

            List<Column> columns = new ArrayList<Column>();
            List<AxisValue> axisXValues = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                List<SubcolumnValue> subcolumnValues = new ArrayList<SubcolumnValue>();
                ExamStatisticsModel.ExamRecord record = classAnalysis.wordExam.records.get(i);
                // The rate is scaled to a percentage for the 0–105 Y range set in setupChart. For
                // example, a rate of 0.82 gives a bar 82 high, level with the 75% and 100% grid
                // lines built in buildPercentAxis.
                SubcolumnValue subcolumnValue = new SubcolumnValue((float) (record.rate * 100.0),
                        Color.parseColor("#39B6ED"));
                subcolumnValues.add(subcolumnValue);
                Column column = new Column(subcolumnValues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);

                // The X label at index i is the record's date as month.day, matching the column
                // drawn at x = i.
                AxisValue value = new AxisValue(i).setLabel(DateUtil.formatDate(record.date, "MM.dd"));
                axisXValues.add(value);

            }

            wordChartData.setColumns(columns);
            wordAxisX.setValues(axisXValues);
            wordChart.setColumnChartData(wordChartData);

            // Sets the right edge of the maximum viewport to the record count. For example, 3
            // records give a range from -1 to 3 around columns at 0, 1 and 2.
            Viewport viewport = wordChart.getMaximumViewport();
            viewport.right = count;
            wordChart.setMaximumViewport(viewport);
        } else {
            // With no word records, the chart is hidden and the button takes taps instead. In
            // onClick that button sends a CacheManager notification.
            wordButton.setOnClickListener(this);
            wordChart.setVisibility(View.GONE);
        }

        // The listening chart uses the same steps with green bars, drawn from the audition exam
        // records.
        count = classAnalysis.auditionExam.records.size();
        if (count > 0) {
            listenChart.setVisibility(View.VISIBLE);
            List<Column> columns = new ArrayList<Column>();
            List<AxisValue> axisXValues = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                List<SubcolumnValue> subcolumnValues = new ArrayList<SubcolumnValue>();
                ExamStatisticsModel.ExamRecord record = classAnalysis.auditionExam.records.get(i);
                SubcolumnValue subcolumnValue = new SubcolumnValue((float) (record.rate * 100.0),
                        Color.parseColor("#7ECB63"));
                subcolumnValues.add(subcolumnValue);
                Column column = new Column(subcolumnValues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);

                AxisValue value = new AxisValue(i).setLabel(DateUtil.formatDate(record.date, "MM.dd"));
                axisXValues.add(value);
            }

            listenChartData.setColumns(columns);
            listenAxisX.setValues(axisXValues);
            listenChart.setColumnChartData(listenChartData);

            Viewport viewport = listenChart.getMaximumViewport();
            viewport.right = count;
            listenChart.setMaximumViewport(viewport);
        } else {
            listenButton.setOnClickListener(this);
            listenChart.setVisibility(View.GONE);
        }

        // The spoken chart uses the same steps with yellow bars. Its empty-state button is
        // speakButton.
        count = classAnalysis.spokenExam.records.size();
        if (count > 0) {
            spokenChart.setVisibility(View.VISIBLE);
            List<Column> columns = new ArrayList<Column>();
            List<AxisValue> axisXValues = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                List<SubcolumnValue> subcolumnValues = new ArrayList<SubcolumnValue>();
                ExamStatisticsModel.ExamRecord record = classAnalysis.spokenExam.records.get(i);
                SubcolumnValue subcolumnValue = new SubcolumnValue((float) (record.rate * 100.0),
                        Color.parseColor("#FDCC28"));
                subcolumnValues.add(subcolumnValue);
                Column column = new Column(subcolumnValues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);

                AxisValue value = new AxisValue(i).setLabel(DateUtil.formatDate(record.date, "MM.dd"));
                axisXValues.add(value);
            }

            spokenChartData.setColumns(columns);
            spokenAxisX.setValues(axisXValues);
            spokenChart.setColumnChartData(spokenChartData);

            Viewport viewport = spokenChart.getMaximumViewport();
            viewport.right = count;
            spokenChart.setMaximumViewport(viewport);
        } else {
            speakButton.setOnClickListener(this);
            spokenChart.setVisibility(View.GONE);
        }

        // The grammar chart uses the same steps with purple bars, the only colour not also used by
        // the refresh spinner.
        count = classAnalysis.grammarExam.records.size();
        if (count > 0) {
            grammarChart.setVisibility(View.VISIBLE);

            List<Column> columns = new ArrayList<Column>();
            List<AxisValue> axisXValues = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                List<SubcolumnValue> subcolumnValues = new ArrayList<SubcolumnValue>();
                ExamStatisticsModel.ExamRecord record = classAnalysis.grammarExam.records.get(i);
                SubcolumnValue subcolumnValue = new SubcolumnValue((float) (record.rate * 100.0),
                        Color.parseColor("#A480FF"));
                subcolumnValues.add(subcolumnValue);
                Column column = new Column(subcolumnValues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);

                AxisValue value = new AxisValue(i).setLabel(DateUtil.formatDate(record.date, "MM.dd"));
                axisXValues.add(value);
            }

            grammarChartData.setColumns(columns);
            grammarAxisX.setValues(axisXValues);
            grammarChart.setColumnChartData(grammarChartData);

            Viewport viewport = grammarChart.getMaximumViewport();
            viewport.right = count;
            grammarChart.setMaximumViewport(viewport);
        } else {
            grammarButton.setOnClickListener(this);
            grammarChart.setVisibility(View.GONE);
        }

    }

    /**
     * Starts a new load each time the page turns visible, on top of the load started in
     * onViewCreatedImpl.
     */
    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible) {
            loadData(1);
        }
    }

    /**
     * Nothing is done before a request starts. Only the pull-to-refresh gesture shows a spinner.
     */
    @Override
    public void onPreAction(int loaderId, int action) {
    }

    /**
     * Builds the request URL from the class id and performs a GET that fills a new
     * ExamStatisticsModel. The result is returned as a DataResult, and onGet casts its result
     * argument back to that model.
     */
    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        String url = ApiUrls.getClassAnalysisUrl(classItem.classId);
        return new DataRequester<>().get(url, new ExamStatisticsModel(), -1L);
    }

    /**
     * Stops the spinner, then replaces classAnalysis with the new result and redraws everything.
     * The cast assumes the result is always an ExamStatisticsModel.
     */
    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        refreshLayout.setRefreshing(false);
        classAnalysis = (ExamStatisticsModel) result;
        fillData();
    }

    /**
     * Stops the spinner before the base class handles the failure. classAnalysis is not touched,
     * so the charts keep the last loaded data.
     */
    @Override
    public void onFail(int loaderId, int action, DataResult result, Object... params) {
        refreshLayout.setRefreshing(false);
        super.onFail(loaderId, action, result, params);
    }

    /**
     * The flag is set first so fillData never repeats this setup. The order matters:
     * buildPercentAxis must run before setupChartData, because setupChartData attaches percentAxis
     * and would otherwise attach null.
     */
    private void initChartData() {
        chartsInitialized = true;

        wordAxisX = new Axis();
        listenAxisX = new Axis();
        spokenAxisX = new Axis();
        grammarAxisX = new Axis();

        wordChartData = new ColumnChartData();
        listenChartData = new ColumnChartData();
        spokenChartData = new ColumnChartData();
        grammarChartData = new ColumnChartData();

        setupChart(wordChart);
        setupChart(listenChart);
        setupChart(spokenChart);
        setupChart(grammarChart);

        // 底部刻度效果
        styleAxis(wordAxisX);
        styleAxis(listenAxisX);
        styleAxis(spokenAxisX);
        styleAxis(grammarAxisX);

        // 方格背景
        buildPercentAxis();
        setupChartData(wordChartData);
        setupChartData(listenChartData);
        setupChartData(spokenChartData);
        setupChartData(grammarChartData);

        wordChartData.setAxisXBottom(wordAxisX);
        listenChartData.setAxisXBottom(listenAxisX);
        spokenChartData.setAxisXBottom(spokenAxisX);
        grammarChartData.setAxisXBottom(grammarAxisX);

    }

    /**
     * Looks up every view field used later. Card taps go to onClick and card long presses are
     * swallowed. The class header is filled once here from classItem and is not updated by
     * refreshes.
     */
    private void initViews(View view) {

        // Open card on click for blocks
        View wordCard = view.findViewById(R.id.word_chart_layout);
        View listenCard = view.findViewById(R.id.listen_chart_layout);
        View spokenCard = view.findViewById(R.id.spoken_chart_layout);
        View grammarCard = view.findViewById(R.id.grammar_chart_layout);
        wordCard.setOnClickListener(this);
        listenCard.setOnClickListener(this);
        spokenCard.setOnClickListener(this);
        grammarCard.setOnClickListener(this);

        // Long clicks are consumed without any action
        wordCard.setOnLongClickListener(blockLongClickListener);
        listenCard.setOnLongClickListener(blockLongClickListener);
        spokenCard.setOnLongClickListener(blockLongClickListener);
        grammarCard.setOnLongClickListener(blockLongClickListener);

        wordIcon = (ImageView) view.findViewById(R.id.word_chart_icon);
        listenIcon = (ImageView) view.findViewById(R.id.listen_chart_icon);
        spokenIcon = (ImageView) view.findViewById(R.id.spoken_chart_icon);
        grammarIcon = (ImageView) view.findViewById(R.id.grammar_chart_icon);

        wordTitle = (TextView) view.findViewById(R.id.word_chart_title);
        listenTitle = (TextView) view.findViewById(R.id.listen_chart_title);
        spokenTitle = (TextView) view.findViewById(R.id.spoken_chart_title);
        grammarTitle = (TextView) view.findViewById(R.id.grammar_chart_title);

        wordSubtitle = (TextView) view.findViewById(R.id.word_chart_subtitle);
        listenSubtitle = (TextView) view.findViewById(R.id.listen_chart_subtitle);
        spokenSubtitle = (TextView) view.findViewById(R.id.spoken_chart_subtitle);
        grammarSubtitle = (TextView) view.findViewById(R.id.grammar_chart_subtitle);

        // 单词考试的成绩
        wordChart = (ColumnChartView) view.findViewById(R.id.word_chart);
        // 听音考试的成绩
        listenChart = (ColumnChartView) view.findViewById(R.id.listen_chart);
        // 口语考试的成绩
        spokenChart = (ColumnChartView) view.findViewById(R.id.spoken_chart);
        // 语法考试的成绩
        grammarChart = (ColumnChartView) view.findViewById(R.id.grammar_chart);

        // 无数据时显示的按钮
        wordButton = view.findViewById(R.id.btn_word);
        listenButton = view.findViewById(R.id.btn_listen);
        speakButton = view.findViewById(R.id.btn_speak);
        grammarButton = view.findViewById(R.id.btn_grammar);

        // 班级信息
        ImageView classPhoto = (ImageView) view.findViewById(R.id.class_photo);
        TextView classStudentCount = (TextView) view.findViewById(R.id.class_student_count);
        TextView classCode = (TextView) view.findViewById(R.id.class_code);
        TextView inviteButton = (TextView) view.findViewById(R.id.btn_invite_student);

        ImageLoader.getInstance().displayImage(classItem.image, classPhoto, R.drawable.icon_class_default_gray, new ImageLoadListener());
        // Concatenating with an empty string turns the count into text. If the count were passed
        // to setText as an int, it would be treated as a string resource id.
        classStudentCount.setText("" + classItem.studentCount);
        classCode.setText("班群号：" + classItem.classCode);
        // The invite button opens the share dialog through onClick.
        inviteButton.setOnClickListener(this);

    }


    /**
     * Applies the same grey text and line colours to each X axis, with labels drawn inside the
     * chart area.
     */
    private void styleAxis(Axis axisX) {

        axisX.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_4d4d4d));
        axisX.setTextSize(11);
        axisX.setLineColor(ContextCompat.getColor(getActivity(), R.color.color_ffe6e6e6));
        axisX.setInside(true);
    }

    // 百分比表示的垂直方向坐标
    private void buildPercentAxis() {
        percentAxis = new Axis().setAutoGenerated(true);
        List<AxisValue> values = new ArrayList<>();
        values.add(new AxisValue(25).setLabel("25%"));
        values.add(new AxisValue(50).setLabel("50%"));
        values.add(new AxisValue(75).setLabel("75%"));
        values.add(new AxisValue(100).setLabel("100%"));
        percentAxis.setValues(values);
        percentAxis.setHasLines(true);
        percentAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_b4b4b4));
        percentAxis.setTextSize(10);
        percentAxis.setLineColor(ContextCompat.getColor(getActivity(), R.color.color_ffe6e6e6));
    }

    private void setupChartData(ColumnChartData chartData) {
        // Each column fills 32% of its slot width.
        chartData.setFillRatio(0.32f);
        chartData.setAxisYLeft(percentAxis);
    }

    /**
     * Viewport calculation is turned off, so the fixed viewport set below stays as it is. The Y
     * range 1 to 105 leaves room above a 100% bar. The X window from -1 to 7 frames roughly seven
     * columns at x 0 to 6. The chart accepts no touch input of its own, and its clicks and long
     * presses go to this fragment's listeners.
     */
    private void setupChart(ColumnChartView chart) {
        chart.setViewportCalculationEnabled(false);
        chart.setValueSelectionEnabled(false);
        chart.setZoomEnabled(false);
        chart.setValueSelectionEnabled(false);
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        // The same Viewport object becomes both the maximum and the current viewport. fillData
        // later changes only the maximum viewport's right edge.
        viewport.bottom = 1;
        viewport.top = 105;
        viewport.left = -1;
        viewport.right = 7;
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
        chart.setValueTouchEnabled(false);
        chart.setOnClickListener(this);
        chart.setInteractive(false);
        chart.setOnLongClickListener(blockLongClickListener);
    }

    private void openClassInfo() {
        // The class goes under the key "class" for the info screen, while openShareDialog uses
        // "classItem". Each key must match what its receiver reads.
        Bundle b = new Bundle();
        if (classItem != null) {
            b.putParcelable("class", classItem);
            showFragment(ClassInfoFragment.newFragment(getActivity(), ClassInfoFragment.class, b));
        }
    }

    private void openShareDialog() {
        // Opens the share dialog with no animation. Nothing opens when classItem is null.
        Bundle b = new Bundle();
        if (classItem != null) {
            b.putParcelable("classItem", classItem);
            showFragment(ShareClassDialog.newFragment(getActivity(), ShareClassDialog.class, b, AnimType.ANIM_NONE));
        }
    }

    /**
     * Each card tap is logged as an analytics event first. A detail screen only opens when data
     * has loaded and that exam has records. The detail screen gets the class id, the exam's type
     * code and a title made of the class name and a test label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_info_card:
                openClassInfo();
                break;
            case R.id.btn_invite_student:
                openShareDialog();
                break;
            case R.id.word_chart_layout:
                StatisticsHelper.onEvent("b_analysis_word", null);

                if (classAnalysis != null && classAnalysis.wordExam.records.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("class_id", classItem.classId);
                    bundle.putInt("type", classAnalysis.wordExam.type);
                    bundle.putString("title", classItem.className + "单词测验");
                    showFragment(AnalysisDetailFragment.newFragment(getActivity(), AnalysisDetailFragment.class, bundle));
                }

                break;
            case R.id.btn_word:
                // All four empty-state buttons send the same CacheManager.notifyChange(0, null)
                // call, whichever exam type they belong to.
                CacheManager.notifyChange(0, null);

                break;
            case R.id.btn_listen:
                CacheManager.notifyChange(0, null);

                break;
            case R.id.btn_speak:
                CacheManager.notifyChange(0, null);

                break;
            case R.id.btn_grammar:
                CacheManager.notifyChange(0, null);

                break;
            case R.id.listen_chart_layout:
                StatisticsHelper.onEvent("b_analysis_listen", null);

                if (classAnalysis != null && classAnalysis.auditionExam.records.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("class_id", classItem.classId);
                    bundle.putInt("type", classAnalysis.auditionExam.type);
                    // The listening detail uses the audition exam's type code and a listening-test
                    // suffix on the class name.
                    bundle.putString("title", classItem.className + "听力测验");
                    showFragment(AnalysisDetailFragment.newFragment(getActivity(), AnalysisDetailFragment.class, bundle));
                }


                break;
            case R.id.spoken_chart_layout:
                StatisticsHelper.onEvent("b_analysis_speak", null);

                if (classAnalysis != null && classAnalysis.spokenExam.records.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("class_id", classItem.classId);
                    bundle.putInt("type", classAnalysis.spokenExam.type);
                    // The spoken detail uses the spoken exam's type code, checked the same way as
                    // the other cards.
                    bundle.putString("title", classItem.className + "口语测验");
                    showFragment(AnalysisDetailFragment.newFragment(getActivity(), AnalysisDetailFragment.class, bundle));
                }


                break;
            case R.id.grammar_chart_layout:
                StatisticsHelper.onEvent("b_analysis_grammar", null);

                if (classAnalysis != null && classAnalysis.grammarExam.records.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("class_id", classItem.classId);
                    bundle.putInt("type", classAnalysis.grammarExam.type);
                    // The grammar detail uses the grammar exam's type code. The switch has no
                    // cases for chart view ids, so a tap on a chart itself opens nothing here.
                    bundle.putString("title", classItem.className + "语法测验");
                    showFragment(AnalysisDetailFragment.newFragment(getActivity(), AnalysisDetailFragment.class, bundle));
                }
                break;
        }

    }
}
