/*
 * Holds the signed-in user's profile and score figures in one process-wide instance reached
 * through getInstance. The two score setters drop any decimal part before storing, while the rank
 * and profile fields are stored as given. Score fields start as empty strings; profile fields
 * start null.
 */
package cn.com.dorrario.UMOHN.setting;

public class UserInformation {
	
	private static UserInformation instance = null;
	private String realName;
	private String idCard;
	private String address;
	private String telephone;
	private String totalScore  = "";//总回收积分
	private String currentUserRank  = "";//总积分排名的排名
	private String userExchangeScore  = "";//总现金券

	private UserInformation(){}
	
	/**
	 * Double-checked creation: the second null test inside the lock stops two threads that both
	 * saw null from each building an instance.
	 */
	public static UserInformation getInstance(){
		if(instance == null){
			synchronized (UserInformation.class) {
				if(instance == null){
					instance = new UserInformation();
				}
			}
		}
		return instance;
	}
	
	public String getRealName() {
		return realName;
	}
	public void setRealName(String name) {
		this.realName = name;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getTotalScore()
	{
		return totalScore;
	}
	public void setTotalScore(String totalScore) {
		// Keeps only the text before the first dot, e.g. "1234.50" becomes "1234"; null, "" and
		// strings without a dot are stored unchanged.
		this.totalScore = (totalScore!=null && !"".equals(totalScore) && totalScore.indexOf(".")>-1)?totalScore.substring(0,totalScore.indexOf(".")):totalScore;
	}
	public String getCurrentUserRank()
	{
		return currentUserRank;
	}
	public void setCurrentUserRank(String currentUserRank) {
		this.currentUserRank = currentUserRank;
	}
	public String getUserExchangeScore() {
		return userExchangeScore;
	}
	public void setUserExchangeScore(String userExchangeScore) {
		// Same truncation as setTotalScore: "88.0" is stored as "88".
		this.userExchangeScore = (userExchangeScore!=null && !"".equals(userExchangeScore) && userExchangeScore.indexOf(".")>-1)?userExchangeScore.substring(0,userExchangeScore.indexOf(".")):userExchangeScore;
	}
}
