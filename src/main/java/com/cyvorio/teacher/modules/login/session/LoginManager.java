/*
 * Holds the session state for the signed-in user and runs each network operation (password or SMS
 * login, profile and textbook sync, logout) on a new thread. Results come back through per-call
 * listeners and the shared LoginEventDispatcher. The cached currentUser is set by a successful
 * login or loaded lazily from the first row of SchoolTable. updateProfile and syncTextbook read it
 * to decide whether to send a default grade part, so it must be non-null before they run. Sync
 * results are written to the user from UserCache.getUser() and saved to SchoolTable. Two countdown
 * timers live here too; a successful login releases them.
 */
package com.cyvorio.teacher.modules.login.session;

import android.text.TextUtils;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.network.cache.CacheTable;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.teacher.base.bean.ApiResult;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.table.SchoolTable;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.SmsSession;
import com.cyvorio.teacher.modules.common.UserCache;
import com.cyvorio.teacher.widgets.CountdownTimer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements LoginService {

	/**
	 * Created once and never replaced, so listeners registered through getDispatcher() stay
	 * attached across login and logout.
	 */
	private LoginEventDispatcher dispatcher = new LoginEventDispatcher();
	/**
	 * Set from the response of either login, loaded lazily by getCurrentUser, and cleared by
	 * logout or clearCurrentUser; worker threads write it while callers read it.
	 */
	private UserItem currentUser;
	/**
	 * One mutable instance shared by every caller of getLoginParams.
	 */
	private LoginParams loginParams = new LoginParams();
	/**
	 * Only this timer is ever given a listener; the second runs without one.
	 */
	private CountdownTimer firstTimer;
	private CountdownTimer secondTimer;
    /**
     * Sent to the server and stored on the user whenever the cached user's gradePart is empty.
     */
    private final String defaultGradePart = "20";

	/**
	 * Each call creates fresh timers and does not release the earlier ones, so callers restarting
	 * the countdown call releaseTimers first.
	 */
	@Override
	public void startTimers(int firstTime, String secondTime, CountdownTimer.CountdownListener listener) {
		firstTimer = new CountdownTimer();
		firstTimer.setSeconds(firstTime);
		firstTimer.setListener(listener);
		firstTimer.start();
		
		secondTimer = new CountdownTimer();
		// secondTime must parse as a decimal int. Otherwise NumberFormatException is thrown after
		// the first timer has already started, and secondTimer keeps its previous value.
		secondTimer.setSeconds(Integer.parseInt(secondTime));
		secondTimer.start();
	}

    @Override
    public void setTimerListener(CountdownTimer.CountdownListener listener) {
        // Does nothing before startTimers or after releaseTimers.
        if(firstTimer != null){
            firstTimer.setListener(listener);
        }
    }

    @Override
	public CountdownTimer getFirstTimer() {
		return firstTimer;
	}

	@Override
	public CountdownTimer getSecondTimer() {
		return secondTimer;
	}
	
	/**
	 * Releases and then nulls each timer, so afterwards both getters return null and
	 * setTimerListener does nothing; a second call is a no-op.
	 */
	@Override
	public void releaseTimers() {
		if (firstTimer != null) {
			firstTimer.release();
			firstTimer = null;
		}

		if (secondTimer != null) {
			secondTimer.release();
			secondTimer = null;
		}
	}

	@Override
	public void clearCurrentUser() {
		currentUser = null;
	}

    /**
     * On a new thread, posts one or two profile fields chosen by pair. With pair true, exactly two
     * keys and two values are required; otherwise exactly one of each. Any other length returns
     * with no dispatcher event at all. Example: keys {"k"}, values {"v"} and pair false give
     * {"k":"v"}, plus "grade_part":"20" when the cached user has no grade part.
     */
    @Override
    public void updateProfile(final String[] keys, final String[] values, final boolean pair) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = ApiUrls.profileUpdateUrl();
                JSONObject obj = new JSONObject();
                if(pair){
                    if(keys.length != 2 || values.length != 2)
                        return;
                    try {
                        obj.put(keys[0], values[0]);
                        obj.put(keys[1], values[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if(keys.length != 1 || values.length != 1){
                        return;
                    }
                    try {
                        obj.put(keys[0], values[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reads the cached field rather than UserCache, so getCurrentUser or a login must
                // have filled it first.
                if(TextUtils.isEmpty(currentUser.gradePart)){
                    try {
                        obj.put("grade_part",defaultGradePart);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                DataRequester<ApiResult> requester = new DataRequester<>();
                ApiResult result = requester.post(url, obj.toString(), new ApiResult());
                // On success, copies the server's school name, nickname and session token onto the
                // UserCache user. That local variable shadows the field, so the cached user is
                // only read through LoginManager.this.
                if(result.isSuccess()){
                    UserItem currentUser = UserCache.getUser();
                    currentUser.schoolName = result.data.schoolName;
                    currentUser.nickName = result.data.nickName;
                    currentUser.sessionToken = result.data.sessionToken;

                    if (TextUtils.isEmpty(LoginManager.this.currentUser.gradePart)) {
                        currentUser.gradePart = defaultGradePart;
                    }

                    // Saved before listeners are told, so the stored row already matches the user
                    // onSyncSuccess receives.
                    DataBaseManager.getInstance().getTable(SchoolTable.class).save(currentUser);

                    // pair is forwarded as the textbook flag to both onSyncSuccess and
                    // onSyncFailed.
                    getDispatcher().notifySyncSuccess(currentUser, pair);
                } else {
                    getDispatcher().notifySyncFailed(result.getRawCode(), pair);
                }
            }
        }).start();
    }

	/**
	 * On a new thread, sends the book and edition ids stored in preferences, using "0" for either
	 * one that is empty. On success it copies the local names and the server's publisher, grade,
	 * textbook and subject onto the UserCache user.
	 */
	@Override
	public void syncTextbook(final String fromClass){
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = ApiUrls.profileUpdateUrl();
                JSONObject obj = new JSONObject();
                // Reads the same four keys that clearTeachingPrefs resets at logout.
                String editionId = PreferenceUtils.getString("publisherValue");
                String bookId = PreferenceUtils.getString("requirebookValue");
                String editionName = PreferenceUtils.getString("publisherName");
                String bookName = PreferenceUtils.getString("requirebookName");

                try {
                    // TextUtils.isEmpty treats null and "" alike, so a missing preference is sent
                    // as "0".
                    if(TextUtils.isEmpty(bookId)){
                        obj.put("book_id","0");
                    } else {
                        obj.put("book_id",bookId);
                    }
                    if(TextUtils.isEmpty(editionId)){
                        obj.put("edition_id","0");
                    } else {
                        obj.put("edition_id",editionId);
                    }
                    if(TextUtils.isEmpty(LoginManager.this.currentUser.gradePart)){
                        obj.put("grade_part",defaultGradePart);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonStr = obj.toString();
                DataRequester<ApiResult> requester = new DataRequester<>();
                ApiResult result = requester.post(url, jsonStr, new ApiResult());
                if(result.isSuccess()){
                    UserItem currentUser = UserCache.getUser();
                    // Stores the raw preference values, so an empty id is saved as empty even
                    // though "0" was sent.
                    currentUser.bookId = bookId;
                    currentUser.editionId = editionId;
                    currentUser.bookName = bookName;
                    currentUser.editionName = editionName;
                    // The book decides the grade; the screens read the textbook as publisher + grade.
                    currentUser.publisherId = result.data.publisherId;
                    currentUser.publisherName = result.data.publisherName;
                    currentUser.grade = result.data.grade;
                    currentUser.gradeId = result.data.gradeId;
                    currentUser.gradeName = result.data.gradeName;
                    currentUser.textbook = result.data.textbook;
                    currentUser.subject = result.data.subject;

                    if (TextUtils.isEmpty(LoginManager.this.currentUser.gradePart)) {
                        currentUser.gradePart = defaultGradePart;
                    }

                    // Saved before the state listeners run, so they see the persisted textbook
                    // fields.
                    DataBaseManager.getInstance().getTable(SchoolTable.class).save(currentUser);
                    // Outcome goes to state listeners with fromClass, not to sync
                    // listeners.
                    getDispatcher().notifyUserLoggedIn(currentUser, fromClass);
                } else {
                    getDispatcher().notifyLoginError(result.getRawCode(), fromClass);
                }
            }
        }).start();
    }

	/**
	 * Calls getCurrentUser for its side effect of loading the first stored user, so a user saved
	 * in an earlier run counts as logged in.
	 */
	@Override
	public boolean isLoggedIn() {
		getCurrentUser();
		return currentUser != null;
	}

	/**
	 * Returns the cached user; on a miss it loads the first SchoolTable row. With no table or no
	 * rows it returns null and queries the database again on the next call.
	 */
	@Override
	public UserItem getCurrentUser() {
		if (currentUser == null) {
			SchoolTable dbFactory = DataBaseManager.getInstance().getTable(SchoolTable.class);
			if (dbFactory != null) {
				List<UserItem> lstUser = dbFactory.queryAll();
				if (lstUser != null && lstUser.size() > 0) {
					currentUser = lstUser.get(0);
				}
			}
		}
		return currentUser;
	}

	/**
	 * On a new thread: onStart, a POST of mobile and password, then onSuccess or onFailure, then
	 * an analytics event with the outcome and the elapsed seconds; the listener may be null.
	 */
	@Override
	public void loginWithPassword(final String tel, final String pwd,
			final LoginListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
        		Map<String, String> loginEventMap = new HashMap<String, String>();
        		long requestTime = System.currentTimeMillis();
        		
                if (listener != null) {
                    listener.onStart();
                }
                String url = ApiUrls.loginByPasswordUrl();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mobile", tel);
                    obj.put("password", pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonStr = obj.toString();
                DataRequester<ApiResult> requester = new DataRequester<>();
                ApiResult result = requester.post(url, jsonStr, new ApiResult());
                if (result.isSuccess()) {
                	// A successful login stops both countdown timers before any callback runs.
                	releaseTimers();

                	loginEventMap.put("result", "success");

                    // If result.data is null, the catch keeps the thread going; currentUser then
                    // becomes null and no school name is recorded.
                    try {
                        result.data.mobile = tel;
                    }
                    catch (Exception e1) {
                    }
                    // Assigned before onSuccess and notifyUserLogin so both observe getCurrentUser
                    // returning the new user.
                    currentUser = result.data;

                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    getDispatcher().notifyUserLogin(currentUser);
                    
                    if (currentUser != null) {
                    	loginEventMap.put("login_user_school", currentUser.schoolName);
                    }
                } else {
				    // Message used when the server returns no raw code.
				    String errorMsg = "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				    if (!TextUtils.isEmpty(result.getRawCode())) {
						// Raw code 20201 gets a fixed message; ErrorManager maps every other
						// non-empty code, using the server message as input.
						if ("20201".equals(result.getRawCode())) {
			                errorMsg = "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef";
			            } else {
			                errorMsg = ErrorManager.getInstance().getErrorHint(result.getRawCode(), result.getMessage());
			            }
					}

                    if (listener != null) {
                        listener.onFailure(errorMsg);
                    }
                    
                    // Builds, for example, "fail(statusCode = 500 , rawCode = 20201)", or
                    // "fail(statusCode = 500)" when there is no raw code.
                    StringBuilder resultBuffer = new StringBuilder();
                    resultBuffer.append("(statusCode = " + result.getStatusCode());
                    if (!TextUtils.isEmpty(result.getRawCode())) {
                    	resultBuffer.append(" , rawCode = " + result.getRawCode() + ")");
                    } else {
                    	resultBuffer.append(")");
                    }
                    
                    loginEventMap.put("result", "fail" + resultBuffer.toString());
                }
                
                // Elapsed time in seconds as a decimal string: 1234 ms becomes "1.234".
                long costTime = System.currentTimeMillis() - requestTime;
                loginEventMap.put("reqTime", "" + costTime / 1000.0);
                MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_LOGIN", loginEventMap);
            }
        }).start();
		
	}

	/**
	 * Same flow as password login, minus analytics and the fixed message: every failure goes
	 * through ErrorManager, even with an empty raw code.
	 */
	@Override
	public void loginWithSms(final String tel, final String code,
			final SmsLoginListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if(listener != null){
                    listener.onStart();
                }
                String url = ApiUrls.loginBySmsUrl();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mobile", tel);
                    obj.put("code", code);
					// Reset while the request body is built, before the result is known, so a
					// failed login has still reset it.
					SmsSession.reset();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonStr = obj.toString();
                DataRequester<ApiResult> requester = new DataRequester<>();
                ApiResult result = requester.post(url, jsonStr, new ApiResult());
                if(result.isSuccess()){
                    try {
                    	// Unlike password login, the timers are released inside the try together
                    	// with the mobile assignment.
                    	releaseTimers();
                        result.data.mobile = tel;
                    }
                    catch (Exception e1) {
                    }
                    currentUser = result.data;

                    if(listener != null){
                        listener.onSuccess(result);
                    }
                    getDispatcher().notifyUserLogin(currentUser);
                } else {
                    String errorMsg = ErrorManager.getInstance().getErrorHint(result.getRawCode(), result.getMessage());
                    if(listener != null){
                        listener.onFailure(errorMsg);
                    }
                }
            }
        }).start();
		
	}

	/**
	 * On a new thread: onStart, clear the cache table, teaching preferences and SchoolTable, then
	 * onFinish. After that it notifies user listeners, drops the cached user and calls the logout
	 * endpoint with the old token.
	 */
	@Override
	public void logout(final LogoutListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if(listener != null){
                    listener.onStart();
                }
                // Failures while clearing the cache or preferences are ignored, so the user table
                // is still cleared.
                try {
                    DataBaseManager.getInstance().getTable(CacheTable.class).delete(null, (String[]) null);
                    clearTeachingPrefs();
                } catch (Exception e1) {
                }
                DataBaseManager.getInstance().getTable(SchoolTable.class).delete(null, (String[]) null);
                // onFinish fires before dispatcher listeners are told and before the server logout
                // request is sent.
                if(listener != null){
                    listener.onFinish();
                }

                // The token is captured before currentUser is cleared; if no user was cached
                // (getCurrentUser is not called here), no server call is made.
                String token = "";
                if(currentUser != null){
                    token = currentUser.token;
                    getDispatcher().notifyUserLogout(currentUser);
                    currentUser = null;
                }

                if(!TextUtils.isEmpty(token)){
                    String url = ApiUrls.logoutUrl(token);
                    DataRequester<DataResult> requester = new DataRequester<>();
                    // The response is not inspected.
                    requester.get(url, new DataResult(), -1L);
                }
            }
        }).start();
	}

    /**
     * The names and ids are set to null, but the preview section id is set to an empty string.
     */
    private void clearTeachingPrefs(){
        //清除教材、版本信息
        PreferenceUtils.putString("publisherName",null);
        PreferenceUtils.putString("publisherValue",null);
        PreferenceUtils.putString("requirebookName",null);
        PreferenceUtils.putString("requirebookValue",null);
        PreferenceUtils.putString("tiku_preview_package_section_id", "");
    }

    @Override
	public LoginEventDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public LoginParams getLoginParams() {
		return loginParams;
	}

	/**
	 * Fluent holder: each setter returns this so calls can be chained, and only userId has a
	 * getter.
	 */
	public static class LoginParams {

		private String userId;
		private String mobile;
		private String password;
		private String sessionToken;
		private String schoolName;
		private String nickName;

		public String getUserId() {
			return userId;
		}

		public LoginParams setUserId(String userId) {
			this.userId = userId;
			return this;
		}

		public LoginParams setMobile(String mobile) {
			this.mobile = mobile;
			return this;
		}

		public LoginParams setPassword(String password) {
			this.password = password;
			return this;
		}

		public LoginParams setSessionToken(String token) {
			this.sessionToken = token;
			return this;
		}

		public LoginParams setSchoolName(String name) {
			this.schoolName = name;
			return this;
		}
        public LoginParams setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }
	}
}
