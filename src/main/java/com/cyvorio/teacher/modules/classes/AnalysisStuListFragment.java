/*
 * Lists the students of one class for one unit, each with an exam count and a rate, and opens a
 * per-student detail page on tap. Unit, type, class and textbook ids come from the arguments set
 * by AnalysisScrollFragment. After the view is built, a delayed load posts them to the
 * student-list API, and onGet passes the StudentListModel to handleStudentList, which fills
 * StudentAdapter or shows the empty view. A tapped row with a name opens AnalysisUnitFragment with
 * the same arguments plus the student's id and name, which switches that fragment to its
 * single-student mode.
 */
package com.cyvorio.teacher.modules.classes;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.base.bean.StudentListModel;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**作业分析按照学生方式统计*/
public class AnalysisStuListFragment extends BaseUIFragment<AssignTaskModel> {
    private UnitInfo unit;
    private int type;
    private String classId;
    private StudentAdapter adapter;
    private String editionId;
    private String bookId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        unit = (UnitInfo) getArguments().getSerializable("Unit");
        type = getArguments().getInt("type");
        classId = getArguments().getString("class_id");
        editionId = getArguments().getString("edition_id");
        bookId = getArguments().getString("book_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_analysis_student, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // For type 3 the rate column header is replaced; every other type keeps the header from
        // the layout.
        if (type == 3) {
            TextView rateView = (TextView) view.findViewById(R.id.rate);
            rateView.setText("学生准确率");
        }

        ListView listView = (ListView) view.findViewById(R.id.student_list);
        adapter = new StudentAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The first load waits 300ms after the view is built; loader id 1 is not read by
        // onProcess.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(1);
            }
        }, 300);
    }


    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        String url = ApiUrls.getAnalysisStudentListUrl();
        JSONObject paramsJsonObject = new JSONObject();
        try {
            // this.type is the analysis type from the arguments, not the loaderId parameter.
            paramsJsonObject.put("type", this.type);
            paramsJsonObject.put("class_id", classId);
            paramsJsonObject.put("edition_id", editionId);
            paramsJsonObject.put("book_id", bookId);
            // unit comes from the Unit argument and must be present, as its unitId is read here.
            paramsJsonObject.put("unit_id", unit.unitId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DataRequester<StudentListModel>().post(url,
                paramsJsonObject.toString(), new StudentListModel());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        // The cast matches the StudentListModel that onProcess passes to DataRequester.
        handleStudentList((StudentListModel) result);
    }


    private void handleStudentList(StudentListModel result) {
        // Expects a non-null result with a non-null students list; an empty list clears the
        // adapter before the empty message, so rows from an earlier load are not left behind.
        if (result.students.size() > 0) {
            adapter.setItems(result.students);
        } else {
            adapter.setItems(null);
            getUIFragmentHelper().getEmptyView().showEmpty("学生列表为空");
        }
    }

    /** 列表点击事件*/
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The event is recorded for every tap, including rows without a name, which open
            // nothing.
            StatisticsHelper.onEvent("b_analysis_detail_student_detail", null);
            StudentInfo info = (StudentInfo) parent.getAdapter().getItem(position);
            if (!TextUtils.isEmpty(info.userName)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Unit", unit);
                bundle.putInt("type", type);
                bundle.putString("class_id", classId);
                bundle.putString("edition_id", editionId);
                bundle.putString("book_id", bookId);
                bundle.putString("student_id", info.userId);
                bundle.putString("student_name", info.userName);

                // Opened with showFragment as a separate page, where the non-empty student id
                // makes AnalysisUnitFragment slideable with its own title bar.
                BaseUIFragment fragment = AnalysisUnitFragment
                        .newFragment(getActivity(), AnalysisUnitFragment.class, bundle);
                showFragment(fragment);
            }
        }
    };

    /**
     * 学生统计的 Fragment 的 adapter
     */
    private class StudentAdapter extends ListDataAdapter<StudentInfo> {
        StudentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder reuse: a new row inflates and caches its five views in the tag, and a
            // recycled row reads them back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.layout_analysis_student_list_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.headPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
                holder.examCountView = (TextView) convertView.findViewById(R.id.exam_count);
                holder.rightRateView = (TextView) convertView.findViewById(R.id.right_rate);
                holder.nextButton = (ImageView) convertView.findViewById(R.id.next_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StudentInfo info = getItem(position);
            // Only rows with a user name show data, photo and the next arrow, matching the rows
            // the click listener opens.
            if (!TextUtils.isEmpty(info.userName)) {
                holder.nextButton.setVisibility(View.VISIBLE);
                holder.headPhoto.setVisibility(View.VISIBLE);
                holder.nameView.setText(info.userName);
                holder.examCountView.setText(info.examCount + "");
                // The rate is scaled to a whole percent by truncation: 0.876 gives 87%, and 1.0
                // gives 100%.
                holder.rightRateView.setText((int) (info.rightRate * 100) + "%");
                // default_img is passed to the loader as the placeholder for the head photo.
                ImageLoader.getInstance().displayImage(info.headPhoto,
                        holder.headPhoto, R.drawable.default_img, new ImageLoadListener());
            } else {
                // a recycled row keeps nothing of the student it showed before
                holder.nextButton.setVisibility(View.INVISIBLE);
                // INVISIBLE rather than GONE keeps the space these views take, so the row layout
                // does not shift.
                holder.headPhoto.setVisibility(View.INVISIBLE);
                holder.nameView.setText("");
                holder.examCountView.setText("");
                holder.rightRateView.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView examCountView;
            TextView rightRateView;
            ImageView headPhoto;
            ImageView nextButton;
        }
    }

}
