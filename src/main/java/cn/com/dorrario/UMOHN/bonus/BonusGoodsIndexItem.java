/*
 * Holds one row of the goodsindex table: a user's score range, the id and points of the last item
 * read, and a load-complete flag kept as an int. BonusGoodsDao reads and writes it column by
 * column. findLoadByIndex pages on from scoreEnd and lastRewardId, and findAllByIndex reads
 * between scoreStart and scoreEnd.
 */
package cn.com.dorrario.UMOHN.bonus;

/**
 *
 * 用户积分本地数据索引对象
 * 
 */
public class BonusGoodsIndexItem {
	/*用户*/
	private String user;
	/*当前数据的开始积分*/
	private int scoreStart;
	/*当前数据的结束积分*/
	private int scoreEnd;
	/*上次数据的最后一条Id*/
	private int lastRewardId;
	/*上次数据的最后一条积分*/
	private int lastRewardScore;
	/*标记是否加载完毕*/
	private int loadAll;

	public BonusGoodsIndexItem() {
	}

	/**
	 * Arguments follow the goodsindex column order, user through loadAll.
	 */
	public BonusGoodsIndexItem(String user, int scoreStart, int scoreEnd, int lastRewardId, int lastRewardScore,
			int loadall) {
		super();
		this.user = user;
		this.scoreStart = scoreStart;
		this.scoreEnd = scoreEnd;
		this.lastRewardId = lastRewardId;
		this.lastRewardScore = lastRewardScore;
		this.loadAll = loadall;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getScoreStart() {
		return scoreStart;
	}

	public void setScoreStart(int scoreStart) {
		this.scoreStart = scoreStart;
	}

	public int getScoreEnd() {
		return scoreEnd;
	}

	public void setScoreEnd(int scoreEnd) {
		this.scoreEnd = scoreEnd;
	}

	public int getLastRewardId() {
		return lastRewardId;
	}

	public void setLastRewardId(int lastRewardId) {
		this.lastRewardId = lastRewardId;
	}

	public int getLastRewardScore() {
		return lastRewardScore;
	}

	public void setLastRewardScore(int lastRewardScore) {
		this.lastRewardScore = lastRewardScore;
	}

	public int getLoadAll() {
		return loadAll;
	}

	public void setLoadAll(int loadall) {
		this.loadAll = loadall;
	}

}
