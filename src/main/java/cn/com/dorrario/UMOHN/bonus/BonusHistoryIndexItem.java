/*
 * Holds one row of the historyindex table: for each user, the lowest (fromHistoryId) and highest
 * (toHistoryId) history ids cached locally, plus a loadAll flag. When loadAll is 1, load more
 * reads from the database instead of the server. It has only plain getters and setters.
 */
package cn.com.dorrario.UMOHN.bonus;

/*********************************
 *数据库操作的实体类
 ********************************/
public class BonusHistoryIndexItem {
	//已经操作的起始id
	private int fromHistoryId;
	//已经操作的结束id
	private int toHistoryId;
	//所属用户
	private String user;
	//是否已经完全查询数据库
	private int loadAll;
	
	/**
	 * Leaves the ids and loadAll at 0 and user null.
	 */
	public BonusHistoryIndexItem(){
		
	}
	/*********************************
	 * 插入数据前便于初始化数据
	 * 
	 * @param fromHistoryId
	 * @param toHistoryId
	 * @param user
	 * @param loadAll
	 ********************************/
	public BonusHistoryIndexItem(int fromHistoryId,int toHistoryId,String user,int loadAll){
		this.fromHistoryId = fromHistoryId;
		this.toHistoryId = toHistoryId;
		this.user = user;
		this.loadAll = loadAll;
	}
	public int getFromHistoryId() {
		return fromHistoryId;
	}
	public void setFromHistoryId(int fromHistoryId) {
		this.fromHistoryId = fromHistoryId;
	}
	public int getToHistoryId() {
		return toHistoryId;
	}
	public void setToHistoryId(int toHistoryId) {
		this.toHistoryId = toHistoryId;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public int getLoadAll() {
		return loadAll;
	}
	public void setLoadAll(int loadAll) {
		this.loadAll = loadAll;
	}
	
	
}
