/*
 * Shows one exercise type's student ranking for a unit as a list, loaded over the network when the
 * type is active. The arguments give the unit, the type and the class id. onViewCreatedImpl shows
 * an under-construction empty view for status 0; otherwise it calls loadDefaultData with the unit
 * id, class id and type. onProcess reads those three values in that order to request a
 * RankListResult, and onGet passes the result to showStudents. showStudents shows an empty view or
 * fills StudyStudentAdapter, whose rows get a ring, an avatar size and a badge according to rank.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoadListener;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.RankListResult;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.util.FormatUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.widgets.StarWidget;

public class StudyRankItemFragment extends BaseUIFragment<AssignTaskModel> {

    private ListView listView;
    private UnitInfo unitInfo;
    private ExerciseProgress testType;
    /**
     * The class id from the "bundle_match_classid" argument; it is the second value sent with the
     * request.
     */
    private String matchClassId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        matchClassId = getArguments().getString("bundle_match_classid");
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
        testType = (ExerciseProgress) getArguments().getSerializable("testType");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_studyrank_list_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listview);
        // Status 0 sends no request at all.
        if (testType.status == 0){
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.ic_elephant_exam_building,"测验建设中～");
        } else {
            // The last three values must keep the order and types that onProcess casts them to:
            // String unit id, String class id, then Integer type.
            loadDefaultData(1, unitInfo.unitId, matchClassId, testType.type);
        }
    }

    /**
     * An empty list shows a prompt in place of the list; the adapter is created only when there is
     * at least one item.
     */
    private void showStudents(RankListResult rankListResult){
        if (rankListResult.items.size() == 0){
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata,"还没有学生自学哦，快去提醒他们主动练习吧！");
        } else {
            StudyRankItemFragment.StudyStudentAdapter adapter = new StudyRankItemFragment.StudyStudentAdapter(getActivity());
            adapter.setItems(rankListResult.items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public DataResult onProcess(int type, int flag, Object... objects) {
        super.onProcess(type, flag, objects);
        String unitId = (String) objects[0];
        String matchClassid = (String) objects[1];
        int category = (Integer) objects[2];
        String url = ApiUrls.getRankListUrl(unitId, matchClassid, category);
        DataRequester dataRequester = new DataRequester();
        // ApiUrls builds the URL with the type as its category. The request result is returned to
        // the framework rather than handled here.
        return dataRequester.get(url, new RankListResult(), -1L);
    }

    @Override
    public void onGet(int type, int flag, DataResult result, Object... objs) {
        super.onGet(type, flag, result, objs);
        // The cast assumes onProcess returned a RankListResult.
        showStudents((RankListResult) result);
    }

    /**
     * On failure only the base handling runs; no list or empty view is set here.
     */
    @Override
    public void onFail(int type, int flag, DataResult result, Object... objs) {
        super.onFail(type, flag, result, objs);
    }

    class StudyStudentAdapter extends ListDataAdapter<RankListResult.RankItem> {

        public StudyStudentAdapter(Context context) {
            super(context);
        }

        /**
         * Sets the rank text, name, rate, stars and avatar for each item, then calls bindRingStyle
         * and bindRankBadge. Every branch of their switches sets each size and visibility it
         * touches, so a recycled row matches its new rank.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StudyRankItemFragment.StudyStudentAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_studyrank_student_item, null);
                viewHolder = new StudyRankItemFragment.StudyStudentAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StudyRankItemFragment.StudyStudentAdapter.ViewHolder) convertView.getTag();
            }

            RankListResult.RankItem item = getItem(position);
            // Set before bindRankBadge, which hides this text for ranks 1 to 3.
            viewHolder.tvRank.setText("" + item.rank);
            viewHolder.tvUserName.setText(item.studentName);
            viewHolder.tvProgress.setText(FormatUtils.formatRate(item.rightRate) + "%");
            viewHolder.starWidget.setStar(item.star);
            ImageLoader.getInstance().displayImage(item.headPhoto, viewHolder.ivHeadPhoto, R.drawable.bt_message_default_head, new ImageLoadListener());
            bindRingStyle(viewHolder, item);
            bindRankBadge(viewHolder, item);
            return convertView;
        }

        /**
         * Ranks 1, 2 and 3 show a medal image and hide the number. Any other rank, including 0 or
         * a negative value, shows the number and hides the image. INVISIBLE keeps the space, so
         * the row does not shift between the two.
         */
        private void bindRankBadge(StudyRankItemFragment.StudyStudentAdapter.ViewHolder viewHolder, RankListResult.RankItem item) {
            switch (item.rank) {
                case 1:
                    viewHolder.ivRank.setVisibility(View.VISIBLE);
                    viewHolder.tvRank.setVisibility(View.INVISIBLE);
                    viewHolder.ivRank.setImageResource(R.drawable.ic_elephant_rank_one);
                    break;
                case 2:
                    viewHolder.ivRank.setVisibility(View.VISIBLE);
                    viewHolder.tvRank.setVisibility(View.INVISIBLE);
                    viewHolder.ivRank.setImageResource(R.drawable.ic_elephant_rank_two);
                    break;
                case 3:
                    viewHolder.ivRank.setVisibility(View.VISIBLE);
                    viewHolder.tvRank.setVisibility(View.INVISIBLE);
                    viewHolder.ivRank.setImageResource(R.drawable.ic_elephant_rank_three);
                    break;
                default:
                    viewHolder.tvRank.setText("" + item.rank);
                    viewHolder.tvRank.setVisibility(View.VISIBLE);
                    viewHolder.ivRank.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        /**
         * The top three ranks get a colored ring and a 38 dp avatar; every other rank gets a white
         * ring and a 24 dp avatar. Example: rank 2 gives ic_rank_ring_two with width and height of
         * 38 dp in pixels. The size is set on every bind because a recycled row may still carry
         * the other size.
         */
        private void bindRingStyle(StudyRankItemFragment.StudyStudentAdapter.ViewHolder viewHolder, RankListResult.RankItem item) {
            int ringSrc = -1;
            // The cast assumes the avatar's parent in the row layout is a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.ivHeadPhoto.getLayoutParams();
            switch (item.rank) {
                case 1:
                    ringSrc = R.drawable.ic_rank_ring_one;
                    params.height = params.width = DensityUtils.dp2px(38f);
                    break;
                case 2:
                    ringSrc = R.drawable.ic_rank_ring_two;
                    params.height = params.width = DensityUtils.dp2px(38f);
                    break;
                case 3:
                    ringSrc = R.drawable.ic_rank_ring_three;
                    params.height = params.width = DensityUtils.dp2px(38f);
                    break;
                default:
                    ringSrc = R.drawable.ic_rank_ring_white;
                    params.height = params.width = DensityUtils.dp2px(24f);
                    break;
            }
            viewHolder.ivHeadPhoto.setLayoutParams(params);
            viewHolder.ivRing.setBackgroundResource(ringSrc);
        }

        /**
         * ButterKnife.bind fills these fields in the constructor through the matching ViewBinder;
         * they are package-private so the binder can assign them.
         */
        class ViewHolder {

            @Bind(R.id.iv_head_photo)
            ImageView ivHeadPhoto;
            @Bind(R.id.iv_ring)
            ImageView ivRing;
            @Bind(R.id.tv_rank)
            TextView tvRank;
            @Bind(R.id.iv_rank)
            ImageView ivRank;
            @Bind(R.id.rl_rank)
            LinearLayout rlRank;
            @Bind(R.id.tv_user_name)
            TextView tvUserName;
            @Bind(R.id.tv_progress)
            TextView tvProgress;
            @Bind(R.id.starWidget)
            StarWidget starWidget;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }


}
