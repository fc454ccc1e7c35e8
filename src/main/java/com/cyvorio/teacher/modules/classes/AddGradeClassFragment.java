/*
 * Lets a teacher pick a grade from chips in a flow layout and type a class name, then posts both
 * to the create-class call. The submit click builds the JSON body and passes it, with the grade
 * code and full class name, to loadDefaultData. onProcess sends the body, and onGet reads the
 * extra values back as params[1] and params[2] for the listener. selectedGrade is the state shared
 * between the chip clicks and the submit check.
 */
package com.cyvorio.teacher.modules.classes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.widgets.flowlayout.FlowLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建班群：选择年级、填写班级名称后创建。创建成功的班级加入ClassInfoManager（监听者收到onAdded），
 * 再通知OnAddClassListener并关闭页面。参数type：1为从作业首页打开。
 */
public class AddGradeClassFragment extends BaseUIFragment<AssignTaskModel> {

    /** 学段对应的年级：小学(10)、初中(20)、高中(30) */
    private static final String[][] GRADES = {
            {"1", "一年级"}, {"2", "二年级"}, {"3", "三年级"}, {"4", "四年级"}, {"5", "五年级"}, {"6", "六年级"},
            {"7", "七年级"}, {"8", "八年级"}, {"9", "九年级"}, {"10", "高一"}, {"11", "高二"}, {"12", "高三"}};

    private FlowLayout gradeLayout;
    private EditText nameInput;
    /** 选中的年级 {编号, 名称}，未选时为null */
    private String[] selectedGrade;
    /**
     * The opener sets this before the class is created; when it is null, creation still succeeds
     * but nobody is told.
     */
    private OnAddClassListener onAddClassListener;

    public void setOnAddClassListener(OnAddClassListener listener) {
        this.onAddClassListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_add_grade_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("新建班群");
        gradeLayout = (FlowLayout) view.findViewById(R.id.add_class_grades);
        nameInput = (EditText) view.findViewById(R.id.add_class_name);
        renderGrades();
        view.findViewById(R.id.add_class_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // The grade is checked before the name, so with both missing only the grade prompt
                // shows.
                if (selectedGrade == null) {
                    ToastHelper.showToast(getActivity(), "请选择年级");
                } else if (TextUtils.isEmpty(name)) {
                    ToastHelper.showToast(getActivity(), "请输入班级名称");
                } else {
                    // "3班" under 七年级 becomes "七年级3班"; a name that already starts with the
                    // grade is kept as typed.
                    String className = name.startsWith(selectedGrade[1]) ? name : selectedGrade[1] + name;
                    JSONObject body = new JSONObject();
                    try {
                        body.put("grade", selectedGrade[0]);
                        body.put("class_name", className);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Index 0 of params is the request body; indexes 1 and 2 (grade code and full
                    // class name) are only carried through to onGet.
                    loadDefaultData(0, body.toString(), selectedGrade[0], className);
                }
            }
        });
    }

    /**
     * Grades of the teacher's section (gradePart 10/20/30); every grade when it is unknown.
     */
    private void renderGrades() {
        UserItem user = UserCache.getUser();
        String part = user == null ? null : user.gradePart;
        // These are indexes into GRADES, end exclusive: gradePart 10 keeps 0..5 (一年级–六年级), 20
        // keeps 6..8 (七年级–九年级) and 30 keeps 9..11 (高一–高三). Any other value, or no cached user,
        // keeps all 12.
        int from = 0, to = GRADES.length;
        if ("10".equals(part)) {
            to = 6;
        } else if ("20".equals(part)) {
            from = 6;
            to = 9;
        } else if ("30".equals(part)) {
            from = 9;
        }
        // The layout is cleared first, so calling this again does not add a second set of chips.
        gradeLayout.removeAllViews();
        int pad = DensityUtils.dip2px(8f);
        for (int i = from; i < to; i++) {
            // These are final copies, so each click handler keeps its own grade and chip.
            final String[] grade = GRADES[i];
            final TextView chip = new TextView(getActivity());
            chip.setText(grade[1]);
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            chip.setTextSize(15);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGrade = grade;
                    // The loop walks every chip so that only the tapped one is selected and shown
                    // in the main app colour; choosing another chip clears the previous one.
                    for (int j = 0; j < gradeLayout.getChildCount(); j++) {
                        View other = gradeLayout.getChildAt(j);
                        other.setSelected(other == chip);
                        ((TextView) other).setTextColor(getResources().getColor(
                                other == chip ? R.color.color_main_app : R.color.color_text_main));
                    }
                }
            });
            chip.setTextColor(getResources().getColor(R.color.color_text_main));
            gradeLayout.addView(chip);
        }
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        // AddClassResult.parse reads the response into its classInfo.
        return new DataRequester<AddClassResult>().post(ApiUrls.getCreateClassUrl(), (String) params[0],
                new AddClassResult());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        ClassInfoItem classInfo = ((AddClassResult) result).classInfo;
        // The manager is looked up by this service name. When it is absent, the class is not added
        // locally, but the listener and the toast still run.
        ClassInfoManager classManager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        if (classManager != null) {
            classManager.addClass(classInfo);
        }
        if (onAddClassListener != null) {
            // The listener gets the grade code and the full class name, e.g. "7" and "七年级3班".
            onAddClassListener.onAddClass((String) params[1], (String) params[2]);
        }
        ToastHelper.showToast(getActivity(), "创建成功");
        finish();
    }

    /**
     * The created class, in the same form as one entry of the class list.
     */
    public static class AddClassResult extends DataResult {
        public ClassInfoItem classInfo = new ClassInfoItem();

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // When the response has no data object, classInfo stays the empty item created
                // with the result.
                classInfo.parse(classInfo, data);
            }
        }
    }

    public interface OnAddClassListener {
        void onAddClass(String grade, String className);
    }
}
