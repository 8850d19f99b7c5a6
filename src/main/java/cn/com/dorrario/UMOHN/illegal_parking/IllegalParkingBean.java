/*
 * Plain holder for one parsed violation row, with public fields and matching getters and setters.
 * Every value is the text of a page cell, kept as a string. IllegalParkingListActivity fills it
 * and IllegalParkingAdapter displays it.
 */
package cn.com.dorrario.UMOHN.illegal_parking;

public class IllegalParkingBean {
	
	/**
	 * The parser sets cp, but the adapter never shows it.
	 */
	public String cp; //车牌号;
	public String bh; //序列号
	public String wf_time; //违法时间
	public String wf_act; //违法行为
	public String wf_add; //违法地点
	public String cl_status; //处理状态
	public String wf_money; //罚款金额
			
	
	public String getCp() {
		return cp;
	}
	public void setCp(String cp) {
		this.cp = cp;
	}
	public String getBh() {
		return bh;
	}
	public void setBh(String bh) {
		this.bh = bh;
	}
	public String getWf_time() {
		return wf_time;
	}
	public void setWf_time(String wf_time) {
		this.wf_time = wf_time;
	}
	public String getWf_act() {
		return wf_act;
	}
	public void setWf_act(String wf_act) {
		this.wf_act = wf_act;
	}
	public String getWf_add() {
		return wf_add;
	}
	public void setWf_add(String wf_add) {
		this.wf_add = wf_add;
	}
	public String getCl_status() {
		return cl_status;
	}
	public void setCl_status(String cl_status) {
		this.cl_status = cl_status;
	}
	public String getWf_money() {
		return wf_money;
	}
	public void setWf_money(String wf_money) {
		this.wf_money = wf_money;
	}

	
	

}
