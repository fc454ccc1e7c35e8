/*
 * Lets the user pick the teacher who will receive a class. A teacher list is fetched shortly after
 * the view is created, and the response is split into high, middle and grade school sections, each
 * with its own ListView and adapter. A section is hidden when its list is null or empty. Tapping a
 * teacher opens ClassTransferProcessFragment with that teacher and the class, while the phone
 * option opens ClassTransferPhoneFragment with only the class. Both paths forward the "class"
 * parcelable from this fragment's arguments, so the fragment must be created with that argument.
 */
package com.cyvorio.teacher.modules.classes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.TeacherListInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.UserCache;
import com.solsabex.framework.utils.ImageLoadListener;

public class ClassTransferSelectFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Tapping this view starts the phone-based transfer instead of choosing a listed teacher.
     */
    private View phoneOption;
    /**
     * Section containers that showTeacherLists switches between VISIBLE and GONE, depending on
     * whether the matching teacher list has entries.
     */
    private View middleSchoolOption;
    private View highSchoolOption;
    private View gradeSchoolOption;
    private ListView middleSchoolList;
    private ListView highSchoolList;
    private ListView gradeSchoolList;

    /**
     * One adapter per section; each item click handler reads from the adapter of its own list, so
     * a position indexes that section only.
     */
    private TeacherAdapter middleSchoolAdapter;
    private TeacherAdapter highSchoolAdapter;
    private TeacherAdapter gradeSchoolAdapter;
    /**
     * Last response delivered to onGet; it stays null until the first load completes, and
     * showTeacherLists does nothing while it is null.
     */
    private TeacherListInfo teacherInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("选择教师");
        return View.inflate(getActivity(), R.layout.layout_class_transfer_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        phoneOption = view.findViewById(R.id.class_transfer_phone);
        middleSchoolOption = view.findViewById(R.id.class_transfer_middleschool);
        highSchoolOption = view.findViewById(R.id.class_transfer_highschool);
        gradeSchoolOption = view.findViewById(R.id.class_transfer_gradeschool);
        gradeSchoolList = (ListView) view.findViewById(R.id.class_transfer_gradeschool_list);
        middleSchoolList = (ListView) view.findViewById(R.id.class_transfer_middleschool_list);
        highSchoolList = (ListView) view.findViewById(R.id.class_transfer_highschool_list);

        middleSchoolAdapter = new TeacherAdapter(getActivity());
        highSchoolAdapter = new TeacherAdapter(getActivity());
        gradeSchoolAdapter = new TeacherAdapter(getActivity());

        highSchoolList.setAdapter(highSchoolAdapter);
        middleSchoolList.setAdapter(middleSchoolAdapter);
        gradeSchoolList.setAdapter(gradeSchoolAdapter);

        // Positions go straight to getItem; no header views are added to these lists, so the list
        // position equals the adapter position.
        highSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeacherListInfo.TeacherInfo teacher = highSchoolAdapter.getItem(position);
                openTransferProcess(teacher);
            }
        });
        middleSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeacherListInfo.TeacherInfo teacher = middleSchoolAdapter.getItem(position);
                openTransferProcess(teacher);
            }
        });
        gradeSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeacherListInfo.TeacherInfo teacher = gradeSchoolAdapter.getItem(position);
                openTransferProcess(teacher);
            }
        });

        phoneOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneTransfer();
            }
        });

        // load the teacher list shortly after the view is shown
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDefaultData(1);
            }
        }, 200L);
    }

    /**
     * Stamps the chosen teacher with the cached current user before serializing it, so the process
     * screen receives both in one "teacherInfo" object; the class parcelable is forwarded
     * unchanged under the same "class" key.
     */
    private void openTransferProcess(TeacherListInfo.TeacherInfo teacher) {
        Bundle args = new Bundle();
        teacher.currentUser = UserCache.getUser();
        args.putSerializable("teacherInfo", teacher);
        args.putParcelable("class", getArguments().getParcelable("class"));
        showFragment((ClassTransferProcessFragment) Fragment.instantiate(getActivity(),
                ClassTransferProcessFragment.class.getName(),args));
    }

    /**
     * Each section is filled and shown only when its list has at least one entry; for example, a
     * response with two high school teachers and an empty middle school list shows the high school
     * section with two rows and hides the middle school one. A section that is empty on a later
     * load is hidden, but its adapter keeps the items from the earlier load.
     */
    private void showTeacherLists() {
        if (teacherInfo != null) {
            if (teacherInfo.highSchoolTeachers != null && teacherInfo.highSchoolTeachers.size() > 0) {
                highSchoolAdapter.setItems(teacherInfo.highSchoolTeachers);
                highSchoolOption.setVisibility(View.VISIBLE);
            } else {
                highSchoolOption.setVisibility(View.GONE);
            }

            if (teacherInfo.middleSchoolTeachers != null && teacherInfo.middleSchoolTeachers.size() > 0) {
                middleSchoolAdapter.setItems(teacherInfo.middleSchoolTeachers);
                middleSchoolOption.setVisibility(View.VISIBLE);
            } else {
                middleSchoolOption.setVisibility(View.GONE);
            }

            if (teacherInfo.gradeSchoolTeachers != null && teacherInfo.gradeSchoolTeachers.size() > 0) {
                gradeSchoolAdapter.setItems(teacherInfo.gradeSchoolTeachers);
                gradeSchoolOption.setVisibility(View.VISIBLE);
            } else {
                gradeSchoolOption.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips teacher selection entirely; only the class parcelable is passed on, with no
     * teacherInfo.
     */
    private void openPhoneTransfer() {
        Bundle args = new Bundle();
        args.putParcelable("class", getArguments().getParcelable("class"));
        showFragment((ClassTransferPhoneFragment) Fragment.instantiate(getActivity(),
                ClassTransferPhoneFragment.class.getName(),args));
    }


    @Override
    public DataResult onProcess(int loaderId, int action, Object... args) {
        // loaderId and args are ignored, so every load issues this same request built from the current
        // user token.
        String url = ApiUrls.getTeacherListUrl(UserCache.getToken());
        // The fresh TeacherListInfo instance is the parse target handed to DataRequester, and the
        // returned value is what onGet later receives as result.
        return (TeacherListInfo) new DataRequester<>()
                .get(url, new TeacherListInfo(), -1L);
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        // This cast matches the type built in onProcess, which is the only request this fragment
        // issues.
        teacherInfo = (TeacherListInfo) result;
        showTeacherLists();
    }

    /**
     * On a failure, teacherInfo and the lists stay as they were; handling is left to the base
     * class.
     */
    @Override
    public void onFail(int loaderId, int action, DataResult result, Object... params) {
        super.onFail(loaderId, action, result, params);
    }

    /**
     * Caches the four row views so that recycled rows skip findViewById.
     */
    class TeacherViewHolder {
        ImageView icon;
        TextView nameText;
        TextView phoneText;
        TextView sexText;
    }

    class TeacherAdapter extends ListDataAdapter<TeacherListInfo.TeacherInfo> {

        public TeacherAdapter(Context context) {
            super(context);
        }

        /**
         * Inflates and tags a new row only when no recycled view is given, then rebinds every
         * field on each call, because a recycled row still shows the previous teacher.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeacherViewHolder viewHolder = null;
            TeacherListInfo.TeacherInfo teacher = getItem(position);
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_class_transfer_select_item, null);
                viewHolder = new TeacherViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.class_transfer_teacher_item_icon);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.class_transfer_teacher_item_name);
                viewHolder.phoneText = (TextView) convertView.findViewById(R.id.class_transfer_teacher_item_phone);
                viewHolder.sexText = (TextView) convertView.findViewById(R.id.class_transfer_teacher_item_sex);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TeacherViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(teacher.headPhoto, viewHolder.icon, R.drawable.bt_chat_teacher_default, new ImageLoadListener());
            viewHolder.nameText.setText(teacher.userName);
            viewHolder.phoneText.setText(teacher.mobile);
            // Only the string "1" maps to the male label; any other value, including null, shows
            // the female label.
            viewHolder.sexText.setText("1".equals(teacher.sex) ? "男" : "女");
            return convertView;
        }
    }

}
