/*
 * Holds one person record read from a JSON object: ids, name, card id, street, phone, a top flag
 * and four scores, exposed only through getters.
 */
package cn.com.dorrario.UMOHN.recycle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleUser implements Serializable {
	
	private int recycleUserId;
	private String name;
	private String cardId;
	private int street_id;
	private String street_name;
	private String tel;
	private int is_top;
	private double priceInfoScore;
	private double serviceScore;
	private double responseScore;
	private double sumScore;
	
	/**
	 * Every key is read with a throwing getter, so a missing key or a value that can't be
	 * converted to the requested type raises JSONException and no object is built. getInt and
	 * getDouble also accept numeric strings.
	 */
	public RecycleUser(JSONObject json) throws JSONException{
		recycleUserId = json.getInt("recycleUserId");
	    name = json.getString("name");
	    cardId = json.getString("cardId");
	    street_id = json.getInt("street_id");
	    street_name = json.getString("street_name");
	    tel = json.getString("tel");
	    is_top = json.getInt("is_top");
	    priceInfoScore = json.getDouble("priceInfoScore");
	    serviceScore = json.getDouble("serviceScore");
	    responseScore = json.getDouble("responseScore");
	    sumScore = json.getDouble("sumScore");
	}

	public int getRecycleUserId() {
		return recycleUserId;
	}

	public String getName() {
		return name;
	}

	public String getCardId() {
		return cardId;
	}

	public int getStreet_id() {
		return street_id;
	}

	public String getStreet_name() {
		return street_name;
	}

	public String getTel() {
		return tel;
	}

	public int getIs_top() {
		return is_top;
	}

	public double getPriceInfoScore() {
		return priceInfoScore;
	}

	public double getServiceScore() {
		return serviceScore;
	}

	public double getResponseScore() {
		return responseScore;
	}

	public double getSumScore() {
		return sumScore;
	}
}
