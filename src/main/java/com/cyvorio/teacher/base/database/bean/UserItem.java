package com.cyvorio.teacher.base.database.bean;

/**
 * 用户信息item
 */
public class UserItem extends BaseBean {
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
