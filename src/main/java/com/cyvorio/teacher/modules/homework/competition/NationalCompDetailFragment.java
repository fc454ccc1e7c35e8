/*
 * Shows the detail page of a competition or test and its ranking. onCreateImpl takes the list item
 * from the arguments, onViewCreatedImpl binds the views and requests the detail, onProcess fetches
 * a MatchDetail, and onGet stores it in matchDetail and draws it with refreshView. matchDetail is
 * the state that refreshView, the click handlers, the countdown text and the rank adapter all
 * read. Type "7" items use the test URLs and wording, and every other type uses the competition
 * ones. A Handler message steps countdownSeconds down once a second, and toggling the my-class
 * checkbox reloads the ranking, which replaces matchDetail and redraws the page.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.base.bean.MatchDetail;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.DateUtil;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.widgets.ShareClassDialog;

public class NationalCompDetailFragment extends BaseUIFragment<AssignTaskModel> {
    private TextView wordNumText;
    private ImageView lastClockIcon;
    private TextView lastTimeText;
    private View lastItemLayout;
    private View testTagView;
    private TextView emptyText;
    private TextView playNumText;
    private View joinLayout;
    private TextView joinTitleText;
    private TextView rankRuleText;
    private CheckBox myClassCheckBox;
    private TextView inviteText;
    private TextView titleText;
    private View nationTopView;
    private ListView rankListView;
    /**
     * List item handed in through the arguments. Its examId and type choose the request URLs, so
     * it must be set before any load runs.
     */
    private ExamListResponse.ExamItem examItem;
    private MatchDetail matchDetail;
    private MatchRankAdapter rankAdapter;
    /**
     * Loader ids: onProcess and onGet test for these values to tell the detail request from the
     * class-rank request.
     */
    private final int loadTypeDetail = 1;
    private final int loadTypeRank = 2;
    /**
     * Seconds left on the status countdown. refreshView copies it from matchDetail.leftTime, and
     * updateCountdown decrements it.
     */
    private long countdownSeconds;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        if (getArguments() != null) {
            examItem = ((ExamListResponse.ExamItem) getArguments().getSerializable("bundle_match_item"));
        }
    }

    @Override
    public View onCreateViewImpl(Bundle arguments) {
        return View.inflate(getActivity(), R.layout.layout_nation_cham_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        wordNumText = (TextView) contentView.findViewById(R.id.tv_cham_detail_nation_word_num);
        lastClockIcon = (ImageView) contentView.findViewById(R.id.iv_cham_item_last_clock);
        lastTimeText = (TextView) contentView.findViewById(R.id.tv_cham_detail_last_time);
        lastItemLayout = contentView.findViewById(R.id.rl_cham_item_last);
        testTagView = contentView.findViewById(R.id.tv_item_cham_detail_test_tag);
        emptyText = (TextView) contentView.findViewById(R.id.lv_cham_detail_empty);
        playNumText = (TextView) contentView.findViewById(R.id.tv_cham_detail_play_num);
        joinLayout = contentView.findViewById(R.id.tv_cham_detail_join);
        joinTitleText = (TextView) contentView.findViewById(R.id.tv_cham_detail_join_title);
        rankRuleText = (TextView) contentView.findViewById(R.id.iv_cham_detail_rank_rule);
        myClassCheckBox = (CheckBox) contentView.findViewById(R.id.rl_cham_detail_checkbox);
        inviteText = (TextView) contentView.findViewById(R.id.tv_cham_detail_invite);
        titleText = (TextView) contentView.findViewById(R.id.tv_cham_detail_title);
        nationTopView = contentView.findViewById(R.id.tv_cham_detail_nation_top);
        contentView.findViewById(R.id.iv_cham_detail_back).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_cham_detail_invite).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_cham_detail_nation_top).setOnClickListener(clickListener);
        contentView.findViewById(R.id.iv_cham_detail_rank_rule).setOnClickListener(clickListener);
        rankListView = (ListView) contentView.findViewById(R.id.lv_cham_detail);
        rankAdapter = new MatchRankAdapter(getActivity());
        rankListView.setAdapter(rankAdapter);

        // Each toggle reloads the ranking. The statistics event is sent only when switching to the
        // own-class view after matchDetail is known, and type "3" selects the official-rank event
        // name.
        myClassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 1: whole ranking, 2: only the teacher's own class
                int queryType = 1;
                if (myClassCheckBox.isChecked()) {
                    queryType = 2;
                }
                if (queryType == 2 && matchDetail != null) {
                    if (matchDetail.type.equals("3")) {
                        StatisticsHelper.onEvent("b_match_official_rank_my_class", null);
                    } else {
                        StatisticsHelper.onEvent("b_match_official_test_my_class", null);
                    }
                }

                loadData(queryType, loadTypeRank, new Object[0]);
            }
        });

        // examItem must have been passed as "bundle_match_item", since its examId is read here
        // without a null check.
        loadData(1, loadTypeDetail, examItem.examId);

    }

    /**
     * Redraws the header and the list from matchDetail. Every read here is unguarded, so
     * matchDetail and its type must be non-null. Each load also restarts the countdown from the
     * server's leftTime.
     */
    public void refreshView() {
        if (matchDetail.type.equals("3")) {
            testTagView.setVisibility(View.GONE);
        } else {
            testTagView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(matchDetail.ruleUrl)) {
            rankRuleText.setVisibility(View.VISIBLE);
        } else {
            rankRuleText.setVisibility(View.GONE);
        }
        titleText.setText(matchDetail.name);
        wordNumText.setText(matchDetail.totalWord);
        playNumText.setText(matchDetail.joinUserCount + "");
        countdownSeconds = matchDetail.leftTime;
        rankAdapter.setItems(matchDetail.members);
        updateStatusStyle();
        // Called right after leftTime is copied, so it starts the one-second chain. A tick still
        // queued from an earlier load is dropped inside it, so two chains never run.
        updateCountdown();
        // With an empty list, the list is swapped for a message chosen by type and by the
        // checkbox. The test tag is hidden here even if it was made visible above.
        if (rankAdapter.getCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            rankListView.setVisibility(View.GONE);
            testTagView.setVisibility(View.GONE);
            if (matchDetail.type.equals("7")) {
                if (myClassCheckBox.isChecked()) {
                    emptyText.setText("您的班里还没有学生参加比赛，\n快去邀请学生吧~");
                } else {
                    emptyText.setText("排行榜空无一人\n成绩超过60即可上榜");
                }
            } else {
                if (myClassCheckBox.isChecked()) {
                    emptyText.setText("您的班里还没有学生参加比赛，\n快去邀请学生吧~");
                } else {
                    emptyText.setText("还没有学生参加，\n快去邀请学生吧~");
                }
            }
        } else {
            emptyText.setVisibility(View.GONE);
            rankListView.setVisibility(View.VISIBLE);
        }

        // Tests show the nationwide-top entry only at status 5, which getCountdownText words as
        // ended. They also blank the participant count, its box background and the rule label
        // text, while the rule label's visibility set above still holds.
        if (matchDetail.type.equals("7")) {
            if (matchDetail.status != 5) {
                nationTopView.setVisibility(View.GONE);
            } else {
                nationTopView.setVisibility(View.VISIBLE);
            }
            joinTitleText.setText("排行榜");
            playNumText.setText("");
            joinLayout.setBackgroundResource(0);
            rankRuleText.setText("");
        } else {
            nationTopView.setVisibility(View.VISIBLE);
            joinTitleText.setText("参赛人数:");
            joinLayout.setBackgroundResource(R.drawable.cham_box_top_short);
        }
    }

    /**
     * One countdown step: a positive count is decremented and the next step is posted 1000 ms
     * ahead, and at zero any pending step is dropped so the chain stops. Example: leftTime 3 shows
     * 2 at once, then 1 and 0 a second apart, and the next step finds 0, cancels, and leaves 0
     * shown. A negative count is shown as it is and schedules nothing.
     */
    public void updateCountdown() {
        if (lastTimeText != null) {
            if (countdownSeconds > 0) {
                countdownSeconds--;
                // Clearing first keeps at most one message queued, even when refreshView restarts
                // the countdown while a tick is pending.
                countdownHandler.removeMessages(10);
                countdownHandler.sendEmptyMessageDelayed(10, 1000);
            } else if (countdownSeconds == 0) {
                if (countdownHandler != null) {
                    countdownHandler.removeMessages(10);
                }
            }
            // The text is rewritten on every step, including the final zero. It reads matchDetail,
            // so this runs only after a load.
            lastTimeText.setText(getCountdownText(matchDetail.status, countdownSeconds));
        }
    }

    /**
     * Builds the status line: status picks the prefix, and DateUtil.formatCountdown formats the
     * remaining time. Tests handle statuses 1, 4 and 5, and other types handle 1 to 5. Any other
     * status returns an empty string, and status 5 ignores time.
     */
    public String getCountdownText(int status, long time) {
        String text = "";

        if (matchDetail.type.equals("7")) {
            switch (status) {
                case 1:
                    text = "距测验开始还有" + DateUtil.formatCountdown(time);
                    break;
                case 4:
                    text = "距测验结束还有" + DateUtil.formatCountdown(time);
                    break;
                case 5:
                    text = "测验已结束";
                    break;
            }
        } else {
            switch (status) {
                case 1:
                    text = "距本轮开始还有" + DateUtil.formatCountdown(time);
                    break;
                case 2:
                    text = "距下场开始还有" + DateUtil.formatCountdown(time);
                    break;
                case 3:
                    text = "距本场结束还有" + DateUtil.formatCountdown(time);
                    break;
                case 4:
                    text = "距本轮结束还有" + DateUtil.formatCountdown(time);
                    break;
                case 5:
                    text = "比赛已结束";
                    break;
            }
        }
        return text;
    }

    // Message 10 ticks the countdown once per second.
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    updateCountdown();
                    break;
            }
        }
    };

    /**
     * Colours the countdown box by status: 1–2 yellow, 3–4 green, and 5 grey with a grey clock and
     * the invite button hidden. Any other value leaves the background and icon as they were,
     * though invite has already been made visible.
     */
    private void updateStatusStyle() {
        inviteText.setVisibility(View.VISIBLE);
        switch (matchDetail.status) {
            case 1:
            case 2:
                lastItemLayout.setBackgroundResource(R.drawable.shape_button_bg_yellow);
                lastClockIcon.setImageResource(R.drawable.cham_country_item_clock);
                break;
            case 3:
            case 4:
                lastItemLayout.setBackgroundResource(R.drawable.shape_button_bg_green);
                lastClockIcon.setImageResource(R.drawable.cham_country_item_clock);
                break;
            case 5:
                lastItemLayout.setBackgroundResource(R.drawable.shape_button_bg_grey);
                lastClockIcon.setImageResource(R.drawable.cham_country_item_clock_grey);
                inviteText.setVisibility(View.GONE);
                break;
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Invite, ranking and rule read matchDetail: until it has loaded only back acts.
            if (matchDetail == null && v.getId() != R.id.iv_cham_detail_back) return;
            switch (v.getId()) {
                case R.id.iv_cham_detail_back:
                    finish();
                    break;
                case R.id.tv_cham_detail_invite:
                    if (matchDetail.type.equals("7")) {
                        StatisticsHelper.onEvent("b_match_offical_test_invite", null);
                    } else {
                        StatisticsHelper.onEvent("b_match_official_rank_invite", null);
                    }
                    showShareDialog();
                    break;
                case R.id.tv_cham_detail_nation_top:
                    openNationTopPage();
                    break;
                case R.id.iv_cham_detail_rank_rule:
                    openRulePage();
                    break;
            }
        }
    };

    /**
     * Opens the rule web page for matchDetail.ruleUrl. refreshView shows the rule label only when
     * that URL is non-empty.
     */
    private void openRulePage() {
        Bundle args = new Bundle();
        args.putString("title", "活动规则");
        args.putString("url", matchDetail.ruleUrl);
        showFragment((ActivityWebViewFragment) ActivityWebViewFragment.newFragment(getActivity(), ActivityWebViewFragment.class, args));
    }

    /**
     * Opens NationCompWordFragment with the exam id and matchDetail.totalWord under these argument
     * keys.
     */
    private void openNationTopPage() {
        Bundle pageArgs = new Bundle();
        pageArgs.putString("bundle_match_id", examItem.examId);
        pageArgs.putString("bundle_match_studentcount", matchDetail.totalWord);
        showFragment((NationCompWordFragment) NationCompWordFragment.newFragment(getActivity(), NationCompWordFragment.class, pageArgs));
    }

    /**
     * Opens the class-share dialog for this exam with share type 2 and no transition animation.
     */
    private void showShareDialog() {
        Bundle args = new Bundle();
        args.putString("bundle_match_id", examItem.examId);
        args.putInt("bundle_share_type", 2);
        showFragment((ShareClassDialog) ShareClassDialog.newFragment(getActivity(), ShareClassDialog.class, args,
                BaseUIFragment.AnimType.ANIM_NONE));
    }

    /**
     * Runs one request per loader id, choosing the test or competition URL from examItem.type
     * rather than matchDetail, which may not exist yet. mode and params are not read. Both
     * requests parse into a fresh MatchDetail, and an unknown id returns null.
     */
    @Override
    public DataResult onProcess(int loaderId, int mode, Object... params) {
        super.onProcess(loaderId, mode, params);
        Object obj = null;
        if (loaderId == loadTypeDetail) {
            String url = null;
            if (examItem.type.equals("7")) {
                url = ApiUrls.getTestRankUrl(examItem.examId);
            } else {
                url = ApiUrls.getMatchRankUrl(examItem.examId);
            }

            DataRequester<MatchDetail> requester = new DataRequester<>();
            obj = requester.get(url, new MatchDetail(), -1L);
        } else if (loaderId == loadTypeRank) {
            String url = null;
            if (examItem.type.equals("7")) {
                url = ApiUrls.getTestClassRankUrl(examItem.examId);
            } else {
                url = ApiUrls.getMatchClassRankUrl(examItem.examId);
            }
            DataRequester<MatchDetail> requester = new DataRequester<>();
            obj = requester.get(url, new MatchDetail(), -1L);
        }
        return (DataResult) obj;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Drops any queued tick so updateCountdown is not called after the fragment is destroyed.
        countdownHandler.removeMessages(10);
    }

    @Override
    public void onFail(int loaderId, int mode, DataResult result, Object... parm) {
        super.onFail(loaderId, mode, result, parm);
    }

    /**
     * Both loads replace matchDetail whole. A class-rank reply therefore must carry everything
     * refreshView reads, including type, status and leftTime, and it resets the countdown.
     */
    @Override
    public void onGet(int loaderId, int mode, DataResult result, Object... params) {
        super.onGet(loaderId, mode, result, params);
        if (loaderId == loadTypeDetail) {
            matchDetail = (MatchDetail) result;
            refreshView();
        } else if (loaderId == loadTypeRank) {
            matchDetail = (MatchDetail) result;
            refreshView();
        }
    }

    /**
     * Draws ranking rows from matchDetail.members. It reads the outer fragment's matchDetail and
     * checkbox at draw time, so rows follow the latest load and toggle.
     */
    class MatchRankAdapter extends ListDataAdapter<StudentInfo> {

        public MatchRankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_nation_cham_item, null);
                holder = new ViewHolder();
                holder.emptyTitleText = (TextView) convertView.findViewById(R.id.ll_cham_detail_not_play_title);
                holder.itemLayout = convertView.findViewById(R.id.ll_item_cham_detail);
                holder.rankText = (TextView) convertView.findViewById(R.id.tv_item_cham_detail_rank);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_item_cham_detail_avatar);
                holder.levelText = (TextView) convertView.findViewById(R.id.tv_item_cham_detail_level);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_cham_detail_name);
                holder.scoreImage = (ImageView) convertView.findViewById(R.id.iv_item_cham_detail_score_img);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_item_cham_detail_score);
                holder.rewardImage = (ImageView) convertView.findViewById(R.id.iv_item_cham_detail_get_img);
                holder.rewardScoreText = (TextView) convertView.findViewById(R.id.tv_item_cham_detail_get_score);
                holder.dividerImage = (ImageView) convertView.findViewById(R.id.tv_item_cham_detail_divider);
                holder.rankImage = (ImageView) convertView.findViewById(R.id.iv_item_cham_detail_rank);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StudentInfo info = getItem(position);
            holder.nameText.setText(info.name);
            holder.levelText.setText("" + info.level);
            ImageLoader.getInstance().displayImage(info.headPhoto, holder.avatarImage, R.drawable.bt_message_default_head, new ImageLoadListener());
            // Tests show score and used time, and the reward icon is INVISIBLE so the columns keep
            // their place. Competitions show the award score for a score award, the not-awarded
            // text when there is no icon, or a blank next to the loaded icon.
            if (matchDetail.type.equals("7")) {
                holder.scoreImage.setVisibility(View.GONE);
                holder.rewardImage.setVisibility(View.INVISIBLE);
                holder.scoreText.setText("" + info.score);
                holder.rewardScoreText.setText(DateUtil.formatDuration(info.usedTime));
            } else {
                holder.scoreText.setText("" + info.score);
                holder.scoreImage.setVisibility(View.VISIBLE);
                holder.rewardImage.setVisibility(View.VISIBLE);
                holder.scoreText.setText("" + info.score);
                if (info.award.isScoreAward()) {
                    holder.rewardScoreText.setText("" + info.award.score);
                } else if (TextUtils.isEmpty(info.award.iconUrl)) {
                    holder.rewardScoreText.setText("未获奖");
                } else {
                    holder.rewardScoreText.setText("");
                }
                ImageLoader.getInstance().displayImage(info.award.iconUrl, holder.rewardImage, R.drawable.cham_detail_item_gold_big);
            }

            // Section headers appear only in the own-class view. The first row of a run of isMore
            // rows gets moreTitle, and in tests the first of a run of isMakeup rows gets the
            // make-up label. Example: rows A, B(isMore), C(isMore) put the header on B only.
            // isMore is checked before isMakeup.
            if (myClassCheckBox.isChecked()) {
                if (info.isMore && (position == 0 || !getItem(position - 1).isMore)) {
                    holder.emptyTitleText.setVisibility(View.VISIBLE);
                    holder.emptyTitleText.setText(matchDetail.moreTitle);
                } else if (info.isMakeup && (position == 0 || !getItem(position - 1).isMakeup) && matchDetail.type.equals("7")) {
                    holder.emptyTitleText.setVisibility(View.VISIBLE);
                    holder.emptyTitleText.setText("补测");
                } else {
                    holder.emptyTitleText.setVisibility(View.GONE);
                }
            } else {
                holder.emptyTitleText.setVisibility(View.GONE);
            }

            // Ranked rows show a medal image for ranks 1 to 3 and the number otherwise. isMore and
            // isMakeup rows hide both, and INVISIBLE keeps the rank column's width.
            if (!info.isMore && !info.isMakeup) {
                if (info.rank == 1) {
                    holder.rankImage.setImageResource(R.drawable.cham_detail_item_rank_gold);
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankText.setVisibility(View.GONE);
                } else if (info.rank == 2) {
                    holder.rankImage.setImageResource(R.drawable.cham_detail_item_rank_silver);
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankText.setVisibility(View.GONE);
                } else if (info.rank == 3) {
                    holder.rankImage.setImageResource(R.drawable.cham_detail_item_rank_bronze);
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankText.setVisibility(View.GONE);
                } else {
                    holder.rankImage.setVisibility(View.GONE);
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.rankText.setText("" + info.rank);
                }
            } else {
                holder.rankImage.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.INVISIBLE);
            }

            // The first row has no divider above it.
            if (position == 0) {
                holder.dividerImage.setVisibility(View.GONE);
            } else {
                holder.dividerImage.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView emptyTitleText;
            public View itemLayout;
            public TextView rankText;
            public ImageView avatarImage;
            public TextView levelText;
            public TextView nameText;
            public ImageView rewardImage;
            public TextView rewardScoreText;
            public TextView scoreText;
            public ImageView scoreImage;
            public ImageView dividerImage;
            public ImageView rankImage;
        }
    }
}
