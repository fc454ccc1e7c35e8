/*
 * Creates a school under the city passed in the "city" argument, using a name the user types. A
 * length counter follows the input. Submitting a non-empty name builds a JSON body and starts a
 * load. The framework passes that body to onProcess, which posts it to the create-school URL. On
 * the result, onGet calls submitSchool: it passes the name to the login service's dispatcher,
 * writes the name into the cached user's school row, and closes the fragment.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.CategoryNode;
import com.cyvorio.teacher.base.database.table.SchoolTable;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.modules.login.session.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版 --- 创建学校
 */

public class CreateSchoolFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Set from the arguments in onCreateImpl; its name is shown on screen and its id is sent in
     * the request.
     */
    private CategoryNode city;

    private Button submitButton;

    private EditText nameInput;

    private TextView nameLengthView;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The "city" argument must be present, because city.getName() is called without a check
        // when the view is set up.
        city = (CategoryNode) getArguments().getSerializable("city");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_create_school_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("创建学校");
        ((TextView) view.findViewById(R.id.dialog_choose_school_not_found_city_name)).setText(city.getName());
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        nameInput = (EditText) view.findViewById(R.id.et_name);
        nameLengthView = (TextView) view.findViewById(R.id.tv_name_length);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 20; for example, four typed characters give
                // "4/20". The counter only displays the count and does not block longer input.
                nameLengthView.setText(s.length() + "/20");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(nameInput.getText().toString())) {
                    createSchool(city.getId(), nameInput.getText().toString());
                } else {
                    ToastHelper.showToast(getActivity(), "请输入学校名称");
                }
            }
        });
    }

    /**
     * Builds the request body from the city id, the name and a school_type that is always the
     * string "1". A JSONException is only printed, so the body then holds just the keys already
     * put.
     */
    private void createSchool(String city_id, String school_name) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("city_id", city_id);
            obj.put("school_name", school_name);
            obj.put("school_type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This JSON string arrives in onProcess as params[0].
        loadData(2, 0, obj.toString());
    }

    private void submitSchool() {

        // Reads the name from the input again at this point, not from the request that was sent.
        String school = nameInput.getText().toString();
        ((LoginService) getSystemService("com.knownbox.wb.teacher_login_service")).getDispatcher().notifySyncError(school);
        UserItem userItem = UserCache.getUser();
        userItem.schoolName = school;
        // The cached user object gets the new school name and schoolId "-1" before it is written
        // back.
        userItem.schoolId = "-1";
        // Updates only the row whose USERID matches the cached user's id.
        DataBaseManager.getInstance().getTable(SchoolTable.class).update(userItem, "USERID = ?", new String[]{userItem.userId});
        finish();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onPreAction(int loaderId, int action) {
        super.onPreAction(loaderId, action);

    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);

        // Sends the JSON string as the POST body; the returned DataResult goes back to the
        // framework, which hands it to onGet.
        String url = ApiUrls.getCreateSchoolUrl();
        DataRequester dataRequester = new DataRequester<>();
        return dataRequester.post(url, (String) params[0], new DataResult());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        // submitSchool runs for whatever result arrives; result is not read here.
        submitSchool();
    }

}
