/*
 * Lists a class's students and removes a selected subset from the class. The list loads with
 * request code 1 as soon as the view is created. Tapping rows toggles them in selectedStudents,
 * and the adapter redraws each row's check icon from that list. The remove button asks for
 * confirmation, then posts the class id and the selected student ids with request code 2; when
 * that request reaches onGet, the students are dropped locally, the selection is cleared and the
 * class list manager is asked to refresh. The "class" argument must be present in onCreateImpl,
 * because both requests read classInfo.classId.
 */
package com.cyvorio.teacher.modules.classes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.base.bean.StudentListModel;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveStudentFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Request codes that route onProcess and onGet: 1 loads the list, 2 submits the removal.
     */
    private final int loadStudentsCode = 1;
    private final int removeStudentsCode = 2;
    private ListView studentList;
    private StudentAdapter studentAdapter;
    /**
     * Class read from the "class" argument in onCreateImpl; its classId keys both the list request
     * and the removal payload.
     */
    private ClassInfoItem classInfo;
    /**
     * Selected students in tap order; the confirmation text names the first three in this order,
     * and the list is cleared only after a removal reaches onGet.
     */
    private List<StudentInfo> selectedStudents = new ArrayList<>();
    private Dialog confirmDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        classInfo = (ClassInfoItem) getArguments().getParcelable("class");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_remove_student, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("学生列表");

        studentList = (ListView) view.findViewById(R.id.class_remove_student_list);
        studentAdapter = new StudentAdapter(getActivity());

        studentList.setAdapter(studentAdapter);
        studentList.setOnItemClickListener(itemClickListener);

        view.findViewById(R.id.class_remove_student).setOnClickListener(removeClickListener);

        // classId is passed as args[0], and onProcess casts it to String.
        loadData(loadStudentsCode, 1, classInfo.classId);
    }

    View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the remove button is routed here; clicks with other ids are ignored.
            switch (v.getId()) {
                case R.id.class_remove_student:
                    StatisticsHelper.onEvent("b_student_list_remove", null);
                    confirmRemove();
                    break;
            }
        }
    };

    // toggles the selection of the clicked student
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StudentInfo item = studentAdapter.getItem(position);
            // Membership uses List.contains and List.remove, so it depends on StudentInfo.equals;
            // tapping the same student twice returns it to unselected.
            if (selectedStudents.contains(item)) {
                selectedStudents.remove(item);
            } else {
                selectedStudents.add(item);
            }
            // Redraws the rows so that getView updates each check icon from selectedStudents.
            studentAdapter.notifyDataSetChanged();
        }
    };

    private void confirmRemove() {
        // With no selection, a toast is shown and no dialog is opened or request made.
        if (selectedStudents.size() == 0) {
            ToastHelper.showToast(getActivity(), "请选择要移除的学生");
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("确定移除");
            // at most three names are listed in the confirmation text
            int nStudents = selectedStudents.size() > 3 ? 3 : selectedStudents.size();
            for (int i = 0; i < nStudents; i++) {
                sb.append(selectedStudents.get(i).userName);
                if (i != nStudents - 1) {
                    sb.append(",");
                }
            }
            // Example: five selected students give three comma-separated names followed by 等5人吗,
            // while two selected give both names followed by 吗.
            if (selectedStudents.size() > 3) {
                sb.append("等").append(selectedStudents.size()).append("人吗");
            } else {
                sb.append("吗");
            }
            confirmDialog = DialogHelper.showMessageDialogWithGravity(getActivity(), "", Gravity.CENTER, "确定", "取消", sb.toString(), Gravity.CENTER, new DialogHelper.ButtonCallback() {
                @Override
                public void onButtonClick(Dialog dialog, int which) {
                    // Button index 0 confirms the removal; every button, including that one,
                    // dismisses the dialog afterwards.
                    if (which == 0)
                        submitRemove();
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Builds a payload shaped like {"class_id": id, "student_ids": [id, ...]} from every selected
     * student; if building the JSON throws, the error is printed and no request is sent.
     */
    private void submitRemove() {
        JSONObject param = new JSONObject();
        try {
            param.put("class_id", classInfo.classId);
            JSONArray studentIds = new JSONArray();
            for (int i = 0; i < selectedStudents.size(); i++) {
                studentIds.put(selectedStudents.get(i).userId);
            }
            param.put("student_ids", studentIds);
            // The payload is sent as a string so that onProcess can post args[0] as the request
            // body.
            loadData(removeStudentsCode, 2, param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the removal locally instead of reloading: each selected student is removed from the
     * adapter, then the selection is cleared so the next confirmation starts empty.
     */
    private void onRemoveSuccess() {
        for (int i = 0; i < selectedStudents.size(); i++) {
            studentAdapter.removeItem(selectedStudents.get(i));
        }
        selectedStudents.clear();

        ToastHelper.showToast(getActivity(), "移除成功");
        // When no students remain the fragment closes, yet the class list refresh below still
        // runs.
        if (studentAdapter.getCount() == 0) {
            finish();
        }

        // Looks up the class info manager by this service name and asks it to request the class
        // list again after the change.
        ClassInfoManager manager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        manager.requestClassList();
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... args) {
        DataResult result = null;
        if (loaderId == loadStudentsCode) {
            String url = ApiUrls.getClassStudentsUrl((String) args[0]);
            // Loading uses get while removal uses post. Any other request code falls through to
            // the base class.
            result = (StudentListModel) new DataRequester<>().get(url, new StudentListModel());
        } else if (loaderId == removeStudentsCode) {
            String url = ApiUrls.getRemoveStudentsUrl();
            result = new DataRequester<>()
                    .post(url, (String) args[0], new DataResult());
        } else {
            result = super.onProcess(loaderId, action, args);
        }
        return result;
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... args) {
        super.onGet(loaderId, action, result, args);
        if (loaderId == loadStudentsCode) {
            StudentListModel studentListInfo = (StudentListModel) result;
            // A response with no students leaves the list empty and shows the empty-view message.
            studentAdapter.setItems(studentListInfo.students);
            if (studentAdapter.getCount() == 0) {
                getUIFragmentHelper().getEmptyView().showEmpty("还没有学生呢~");
            }
        } else if (loaderId == removeStudentsCode) {
            // Local state changes only when request code 2 reaches onGet; otherwise the selection
            // and the list stay as they were.
            onRemoveSuccess();
        }
    }


    class StudentAdapter extends ListDataAdapter<StudentInfo> {

        public StudentAdapter(Context context) {
            super(context);
        }

        /**
         * Rows are recycled, so the check icon is set in both branches on every bind; otherwise a
         * reused row could keep another student's selected icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudentViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_remove_student_item, null);
                viewHolder = new StudentViewHolder();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.class_student_item_image);
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.class_student_item_select);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.class_student_item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StudentViewHolder) convertView.getTag();
            }
            final StudentInfo studentInfo = getItem(position);
            viewHolder.nameText.setText(studentInfo.userName);
            ImageLoader.getInstance().displayImage(studentInfo.headPhoto, viewHolder.avatar, R.drawable.bt_message_default_head, new ImageLoadListener());

            if (selectedStudents.contains(studentInfo)) {
                viewHolder.selectIcon.setImageResource(R.drawable.icon_competition_select);
            } else {
                viewHolder.selectIcon.setImageResource(R.drawable.icon_competition_select_un);
            }
            return convertView;
        }
    }

    /**
     * Holds the three row views stored in each row's tag.
     */
    class StudentViewHolder {
        public ImageView avatar;
        public ImageView selectIcon;
        public TextView nameText;
    }
}
