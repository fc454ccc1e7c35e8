/*
 * Previews the questions that will be generated for a unit, a set of sections or selected words
 * before an assignment is made. onCreateImpl reads the unit, test type, sections, chosen words and
 * question dimensions from the arguments. onViewCreatedImpl builds a JSON body from them and
 * starts loader 1, whose onProcess posts it to a URL picked by the test type, and onGet fills the
 * list adapter with the reply. The make button then forwards the adapter's questions and the
 * reply's consume count to AssignSubmitFragment. Audio from the shared player is paused whenever
 * the page's visibility changes or it is destroyed.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ChapterItem;
import com.cyvorio.teacher.base.bean.ExerciseProgress;
import com.cyvorio.teacher.base.bean.QuestionDimListModel;
import com.cyvorio.teacher.base.bean.UnitInfo;
import com.cyvorio.teacher.base.bean.WordInfo;
import com.cyvorio.teacher.base.bean.WordListResponse;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.player.MusicPlayer;
import com.cyvorio.teacher.base.player.PlayerListener;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.homework.assign.adapter.QuestionListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignQuestionListFragment extends BaseUIFragment<AssignTaskModel> {
    private ListView listView;
    private QuestionListAdapter adapter;
    private UnitInfo unitInfo;
    private ExerciseProgress testType;
    private List<ChapterItem> sectionInfo;
    private List<QuestionDimListModel.QuestionDimItem> assignDims = new ArrayList<>();
    private List<WordInfo> assignWords = new ArrayList<>();
    private WordListResponse response;
    private TextView countText;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // Arguments are dereferenced directly, so this page depends on a bundle being passed;
        // assign_words and assign_dims are read later only for test type 1.
        unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
        testType = (ExerciseProgress) getArguments().getSerializable("testType");
        sectionInfo = (List<ChapterItem>) getArguments().getSerializable("sectionInfo");
        assignWords = (List<WordInfo>) getArguments().getSerializable("assign_words");
        assignDims = (List<QuestionDimListModel.QuestionDimItem>) getArguments().getSerializable("assign_dims");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_question_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("预览选题");
        adapter = new QuestionListAdapter(getContext());
        listView = (ListView) view.findViewById(R.id.common_list);
        listView.setAdapter(adapter);

        // Loader id 1 runs with the JSON string as its only parameter, and onProcess reads it back
        // as params[0].
        loadDefaultData(1, new Object[]{buildRequestJson()});
        view.findViewById(R.id.assign_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no questions until the request has answered
                if (response == null) return;
                // The reply's consumeCount goes out under the "time" key. sectionInfo is cast to
                // ArrayList for putSerializable, so the list passed in must be an ArrayList.
                Bundle args = new Bundle();
                args.putSerializable("testType", testType);
                args.putSerializable("unitInfo", unitInfo);
                args.putSerializable("bundle_question_list", adapter.getQuestions());
                args.putInt("time", response.consumeCount);
                args.putSerializable("sectionInfo", (ArrayList<ChapterItem>) sectionInfo);
                AssignSubmitFragment fragment = (AssignSubmitFragment) AssignSubmitFragment.newFragment(getActivity(),
                        AssignSubmitFragment.class, args);
                showFragment(fragment);
            }
        });
        countText = (TextView) view.findViewById(R.id.assign_count);
    }

    private String buildRequestJson() {
        JSONObject params = new JSONObject();
        // Type 1 sends unit_id plus every chosen word as a {section_id, word_id} object and every
        // dimension's questionDim; two words and one dimension give word_ids of length 2 and
        // question_dims of length 1.
        if (testType.type == 1) {
            try {
                params.put("unit_id", unitInfo.unitId);
                JSONArray wordArray = new JSONArray();
                for (int i = 0; i < assignWords.size(); i++) {
                    WordInfo item = assignWords.get(i);
                    JSONObject subItem = new JSONObject();
                    subItem.put("section_id", item.sectionId);
                    subItem.put("word_id", item.wordId);
                    wordArray.put(subItem);
                }
                params.put("word_ids", wordArray);

                JSONArray dimArray = new JSONArray();
                for (int i = 0; i < assignDims.size(); i++) {
                    QuestionDimListModel.QuestionDimItem item = assignDims.get(i);
                    dimArray.put(item.questionDim);
                }
                params.put("question_dims", dimArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Every type other than 1 sends unit_id and the package_id of the first section
                // only, so sectionInfo needs at least one entry.
                params.put("unit_id", unitInfo.unitId);
                params.put("package_id", sectionInfo.get(0).packageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return params.toString();
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        // Starts from the unit-test URL, so any type outside 1 to 4 falls back to it; type 2
        // switches to the section endpoint, 3 to chapter and 4 to selected.
        String URL = ApiUrls.getUnitTestUrl();
        if (testType.type == 1) {
            URL = ApiUrls.getUnitTestUrl();
        } else if (testType.type == 3) {
            URL = ApiUrls.getChapterTestUrl();
        } else if (testType.type == 2) {
            URL = ApiUrls.getSectionTestUrl();
        } else if (testType.type == 4) {
            URL = ApiUrls.getSelectedTestUrl();
        }
        return new DataRequester<WordListResponse>().post(URL, (String) params[0], new WordListResponse());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult response, Object... params) {
        super.onGet(loaderId, action, response, params);
        // Kept in a field so the make button can read consumeCount; until it is set, that button
        // does nothing.
        this.response = (WordListResponse) response;
        if (this.response.words != null && this.response.words.size() > 0) {
            adapter.setSections(this.response.words);
            // The count comes from the static WordListResponse.questionNumber, not from a field of
            // this reply.
            countText.setText("(已选" + WordListResponse.questionNumber + "题)");
        } else {
            // A null or empty words list shows the empty view and leaves the adapter untouched.
            getUIFragmentHelper().getEmptyView().showEmpty("暂无题目");
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        pauseAudio();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Audio is paused on every visibility change, whether the page is being shown or hidden.
        pauseAudio();
    }

    private void pauseAudio() {
        // The player is looked up by its service name on each call rather than held in a field.
        MusicPlayer mService = (MusicPlayer) getSystemService("com.cyvorio.wb_audioPlayerservice");
        mService.pause();
    }

    /**
     * Redraws the whole list on every play-state change so rows reflect the new state; the null
     * check covers callbacks arriving before the adapter is created.
     */
    PlayerListener audioListener = new PlayerListener() {
        @Override
        public void onPlayStateChanged(Song song, int state) {
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPlayCode(int errorCode) {

        }
    };
}
