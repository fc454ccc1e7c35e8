package com.cyvorio.teacher.base.database.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息item
 */
public class UserItem extends BaseBean implements Serializable {
	/** 用户Id */
	public String userId;
	/** 用户账号 */
	public String loginName;
	/** 用户名 */
	public String userName;
	/** 用户所属科目 */
	public String subject;
	/** 用户所属科目代码 */
	public String subjectCode = "0";
	/** 用户所属学校id */
	public String school;
	/** 用户所在城市 */
	public String city;
	/** 用户所属学校名 */
	public String schoolName;
	/** 用户登录密码 */
	public String password;
	/** 用户登录token */
	public String token;
	/** 用户头像 */
	public String headPhoto;
	/** 用户性别 */
	public String sex;
	/** 用户出生年月日 */
	public String birthday;
	/** 用户学科信息 */
	public String gradePart;
	/** 用户真实姓名 */
	public String realName;
	/** 用户身份证信息 */
	public String documentNumber;
	/** 用户认证状态 */
	public String authenticationStatus = "0";
	/** 用户性别代码 */
	public String sexCode;
	/** 学校区域代码 */
	public String areaCode;
	/** 学校省市代码 */
	public String provinceCode;
	/** 学校市级代码 */
	public String cityCode;
	/** 学校县级代码 */
	public String countyCode;
	/**邮箱*/
	public String email;
	/**qq*/
	public  String qq;
	/**auth_auditing为阅卷老师权限*/
	public  String authAuditing;
	/**是否为认证老师，true 为认证老师， false 为未认证老师*/
	public  boolean isCertified;
	/** 用户手机号 */
	public String mobile;
	/** 用户昵称 */
	public String nickName;
	/** 会话token */
	public String sessionToken;
	/** 会话key */
	public String sessionKey;
	/** 用户所属学校id(服务器) */
	public String schoolId;
	/** 年级 */
	public String grade;
	/** 年级id */
	public String gradeId;
	/** 年级名 */
	public String gradeName;
	/** 学段 */
	public String section;
	/** 教材 */
	public String textbook;
	/** 教材id */
	public String bookId;
	/** 教材名 */
	public String bookName;
	/** 版本id */
	public String editionId;
	/** 版本名 */
	public String editionName;
	/** 出版社id */
	public String publisherId;
	/** 出版社名 */
	public String publisherName;

	/**
	 * Reads the user object the server returns after login and in user info. Every value is read
	 * with optString, so absent keys become "" and callers may call isEmpty on any of them.
	 */
	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		userId = json.optString("userID");
		mobile = json.optString("mobile");
		loginName = json.optString("loginName", mobile);
		userName = json.optString("userName");
		nickName = json.optString("nickName");
		headPhoto = json.optString("headPhoto");
		sex = json.optString("sex");
		birthday = json.optString("birthday");
		schoolId = json.optString("schoolID");
		school = schoolId;
		schoolName = json.optString("schoolName");
		city = json.optString("city");
		gradePart = json.optString("gradePart");
		grade = json.optString("grade");
		gradeId = json.optString("gradeID");
		gradeName = json.optString("gradeName");
		section = json.optString("section");
		subject = json.optString("subject");
		textbook = json.optString("textbook");
		editionId = json.optString("editionID");
		editionName = json.optString("editionName");
		bookId = json.optString("bookID");
		bookName = json.optString("bookName");
		publisherId = json.optString("publisherID");
		publisherName = json.optString("publisherName");
		token = json.optString("token");
		sessionToken = json.optString("sessionToken");
		sessionKey = json.optString("sessionKey");
		authenticationStatus = json.optString("authenticationStatus", authenticationStatus);
		isCertified = json.optBoolean("isCertified");
	}
	/**
	 * Only the fields up to authenticationStatus are printed. Fields from sexCode onward,
	 * including isCertified, never appear in the output. subjectCode and authenticationStatus
	 * start as "0", so they print '0' until they are set.
	 */
	@Override
	public String toString() {
		// String concatenation turns null fields into the text null, which still appears inside
		// the quotes, e.g. userId='null'.
		return "UserItem{" +
				"userId='" + userId + '\'' +
				", loginName='" + loginName + '\'' +
				", userName='" + userName + '\'' +
				", subject='" + subject + '\'' +
				", subjectCode='" + subjectCode + '\'' +
				", school='" + school + '\'' +
				", city='" + city + '\'' +
				", schoolName='" + schoolName + '\'' +
				", password='" + password + '\'' +
				", token='" + token + '\'' +
				", headPhoto='" + headPhoto + '\'' +
				", sex='" + sex + '\'' +
				", birthday='" + birthday + '\'' +
				", gradePart='" + gradePart + '\'' +
				", realName='" + realName + '\'' +
				", documentNumber='" + documentNumber + '\'' +
				", authenticationStatus='" + authenticationStatus + '\'' +
				'}';
	}
}
