/*
 * Shows one class's card and opens the student, invite and transfer pages for it. classItem starts
 * as the "class" argument and is replaced by the manager's copy whenever the class list changes or
 * a class is updated. This happens through a listener that is added to the manager's dispatcher in
 * onCreateImpl and removed in onDestroyImpl, and each replacement redraws the card. The three
 * buttons share one click handler that passes the current classItem on.
 */
package com.cyvorio.teacher.modules.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.classinfo.ClassInfoListener;
import com.cyvorio.teacher.base.classinfo.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.ShareClassDialog;

/**
 * 班群信息: the card of the class passed as the "class" argument (photo, name, class code and
 * student count), leading to its student list (where students are removed), to the invite sheet
 * and to handing the class over to another teacher. The card follows the class list, so a new
 * student count shows as soon as the list is reloaded.
 */
public class ClassInfoFragment extends BaseUIFragment<AssignTaskModel> implements View.OnClickListener {

    private ClassInfoItem classItem;
    private ClassInfoManager classInfoManager;

    private ImageView photoView;
    private TextView nameView;
    private TextView codeView;
    private TextView countView;

    /**
     * The listener reacts to list reloads and to updates; additions, removals and current-class
     * changes leave the card alone.
     */
    private ClassInfoListener classListener = new ClassInfoListener() {
        @Override
        public void onListChanged() {
            refreshClass();
        }

        @Override
        public void onAdded(ClassInfoItem classInfo) {
        }

        @Override
        public void onRemoved(ClassInfoItem classInfo) {
        }

        @Override
        public void onUpdated(ClassInfoItem classInfo) {
            // It refreshes whichever class was updated, since the card looks itself up by id
            // anyway.
            refreshClass();
        }

        @Override
        public void onCurrentChanged(ClassInfoItem classInfo) {
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        classItem = getArguments().getParcelable("class");
        classInfoManager = (ClassInfoManager) getSystemService("com.cyvorio.wb_updateclasses");
        if (classInfoManager != null) {
            classInfoManager.getDispatcher().addClassInfoListener(classListener);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("班群信息");
        photoView = (ImageView) view.findViewById(R.id.class_info_photo);
        nameView = (TextView) view.findViewById(R.id.class_info_name);
        codeView = (TextView) view.findViewById(R.id.class_info_code);
        countView = (TextView) view.findViewById(R.id.class_info_count);
        view.findViewById(R.id.class_info_students).setOnClickListener(this);
        view.findViewById(R.id.class_info_invite).setOnClickListener(this);
        view.findViewById(R.id.class_info_transfer).setOnClickListener(this);
        showClass();
    }

    private void showClass() {
        // The listener is live from onCreateImpl, before the view exists, so there is nothing to
        // draw until onViewCreatedImpl has found the views.
        if (nameView == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(classItem.image, photoView, R.drawable.icon_class_default_gray, new ImageLoadListener());
        nameView.setText(classItem.className);
        codeView.setText("班群号：" + classItem.classCode);
        // For example, a class with 35 students shows "学生：35人".
        countView.setText("学生：" + classItem.studentCount + "人");
    }

    /** Takes the class's new state from the reloaded class list (a class no longer listed stays as it was). */
    private void refreshClass() {
        // The lookup is by classId, so the card keeps following the class even when its name
        // changes.
        ClassInfoItem item = classInfoManager.getClassById(classItem.classId);
        if (item != null) {
            classItem = item;
            showClass();
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made per click, so the arguments of one page never leak into another.
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.class_info_students:
                // Only the student and transfer buttons send a statistics event; the invite button
                // does not.
                StatisticsHelper.onEvent("b_class_info_students", null);
                args.putParcelable("class", classItem);
                showFragment(RemoveStudentFragment.newFragment(getActivity(), RemoveStudentFragment.class, args));
                break;
            case R.id.class_info_invite:
                // The invite sheet reads the class under "classItem", while the other two pages
                // read it under "class".
                args.putParcelable("classItem", classItem);
                showFragment(ShareClassDialog.newFragment(getActivity(), ShareClassDialog.class, args, AnimType.ANIM_NONE));
                break;
            case R.id.class_info_transfer:
                StatisticsHelper.onEvent("b_class_info_transfer", null);
                args.putParcelable("class", classItem);
                showFragment(ClassTransferSelectFragment.newFragment(getActivity(), ClassTransferSelectFragment.class, args));
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // This removal pairs with the add in onCreateImpl; without it, the manager would keep
        // calling into a destroyed page.
        if (classInfoManager != null) {
            classInfoManager.getDispatcher().removeClassInfoListener(classListener);
        }
    }
}
