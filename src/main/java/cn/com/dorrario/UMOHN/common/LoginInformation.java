/*
 * Process-wide holder for the signed-in user's token, name and password, reached through
 * getInstance. The values live only in memory and start as null.
 */
package cn.com.dorrario.UMOHN.common;

/**
 * @ClassName: LoginInformation
 * @Description: 当前登录用户信息
 */
public class LoginInformation {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static LoginInformation mInstance = new LoginInformation();

	private String mToken;
	private String mUserName;
	private String mPassword;

	public static LoginInformation getInstance() {
		return mInstance;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String token) {
		mToken = token;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String userName) {
		mUserName = userName;
	}

	public void setmPassword(String password) {
		mPassword = password;
	}
}
