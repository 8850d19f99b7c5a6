/*
 * An immutable row of the points ranking: user name, score and rank.
 */
package cn.com.dorrario.UMOHN.bonus;

/**
 * 积分排行中的一名用户
 */
public class BonusRankItem {

	private String userName;
	private int score;
	private int rank;

	public BonusRankItem(String userName, int score, int rank) {
		this.userName = userName;
		this.score = score;
		this.rank = rank;
	}

	public String getUserName() {
		return userName;
	}

	public int getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}
}
