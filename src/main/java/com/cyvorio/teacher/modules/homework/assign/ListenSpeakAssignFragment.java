/*
 * Lists the practice packages of one unit so the teacher can pick one to assign, for the listen,
 * speak or read kind given by testType. onCreateImpl reads unitInfo and testType from the
 * arguments. onViewCreatedImpl sets the title and unit heading, attaches the adapter and loads
 * with the unit id. onProcess chooses the detail URL by testType.type and fetches a
 * UnitDetailResponse, and onGet puts its sections into the adapter. Tapping a row passes that
 * single section, with testType and unitInfo, to AssignQuestionListFragment.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ChapterItem;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.UnitDetailResponse;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择单元下的听说练习包
 */
public class ListenSpeakAssignFragment extends BaseUIFragment<AssignTaskModel> {

    private ListView listView;

    private PackageListAdapter adapter;
    private UnitInfo unitInfo;

    private TextView unitNameView;
    /**
     * Supplies both the title text (its name) and the type code that chooses the detail URL in
     * onProcess.
     */
    private ExerciseProgress testType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Both arguments are required. onViewCreatedImpl, onProcess and openQuestionList use them
        // without null checks.
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
        testType = (ExerciseProgress) getArguments().getSerializable("testType");

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_listen_speak_assign, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A testType name of X gives the title "选择X范围".
        getUIFragmentHelper().getTitleBar().setTitle("选择" + testType.name + "范围");
        unitNameView = (TextView) view.findViewById(R.id.unit_name);
        unitNameView.setText(unitInfo.unitTitle + " " + unitInfo.unitName);

        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new PackageListAdapter(getActivity());
        listView.setAdapter(adapter);
        // The unit id travels as params[0], which onProcess casts to String.
        loadData(1, 0, unitInfo.unitId);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes the adapter directly.
                ChapterItem item = adapter.getItem(position);
                openQuestionList(item);
            }
        });
    }

    private void bindSections(UnitDetailResponse detailResponse) {
        adapter.setItems(detailResponse.sections);
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        String url = null;
        // Type 2 selects the listen URL, 3 the speak URL and 4 the read URL, each built from the
        // unit id passed through loadData.
        if (testType.type == 2) {
            url = ApiUrls.getListenUnitDetailUrl((String) params[0]);
        } else if (testType.type == 3) {
            url = ApiUrls.getSpeakUnitDetailUrl((String) params[0]);
        } else if (testType.type == 4) {
            url = ApiUrls.getReadUnitDetailUrl((String) params[0]);
        }

        DataRequester requester = new DataRequester();
        UnitDetailResponse dataResult = (UnitDetailResponse) requester.get(url,
                new UnitDetailResponse(), -1L);

        return dataResult;
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        bindSections((UnitDetailResponse) result);
    }

    private void openQuestionList(ChapterItem chapterItem) {
        // The single tapped section is wrapped in a list because the next fragment takes
        // "sectionInfo" as a list. The Serializable cast holds because ArrayList implements it.
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        list.add(chapterItem);

        Bundle bundle = new Bundle();
        bundle.putSerializable("testType", testType);
        bundle.putSerializable("sectionInfo", (Serializable) list);
        bundle.putSerializable("unitInfo", unitInfo);

        showFragment(AssignQuestionListFragment.newFragment(getActivity(), AssignQuestionListFragment.class, bundle));
    }

    /**
     * Holds ChapterItem rows filled by bindSections. getView uses the view-holder pattern, so each
     * inflated row looks up its three text views only once.
     */
    class PackageListAdapter extends ListDataAdapter<ChapterItem> {
        public PackageListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpeakItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(ListenSpeakAssignFragment.this.getActivity(), R.layout.layout_assign_package_item, null);
                holder = new SpeakItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.package_name);
                holder.descView = (TextView) convertView.findViewById(R.id.package_desc);
                holder.labelView = (TextView) convertView.findViewById(R.id.package_label);
                convertView.setTag(holder);
            } else {
                holder = (SpeakItemHolder) convertView.getTag();
            }

            ChapterItem item = getItem(position);
            holder.nameView.setText(item.packageName);
            // The label appears only for packages already assigned. Both branches set visibility
            // so a recycled row does not keep a stale label.
            if (item.isAssigned) {
                holder.labelView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setVisibility(View.GONE);
            }
            holder.descView.setText(item.packageDesc);

            return convertView;
        }
    }

    class SpeakItemHolder {
        public TextView nameView, descView, labelView;
    }
}
