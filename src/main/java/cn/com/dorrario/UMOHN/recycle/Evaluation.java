/*
 * Holds one user's evaluation of a recycler. All values are read once from a JSON object in the
 * constructor and exposed only through getters, so nothing changes after construction.
 * Implementing Serializable lets instances be written with Java serialization, for example into an
 * Intent extra.
 */
package cn.com.dorrario.UMOHN.recycle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回收用户评论实体类
 */
public class Evaluation implements Serializable{
    private int id;
    private int recycleUserId;
    private int userId;
    private String userName;
    private String createTime;
    private int is_anonymity;
    private String text;
    private int price_info;
    private int service;
    private int response;

    /**
     * Every key except "text" is required. A missing key, or a value that cannot be read as the
     * expected type, makes getInt or getString throw JSONException, and no object is created.
     */
    public Evaluation(JSONObject json) throws JSONException {
        this.id=json.getInt("id");
        this.recycleUserId=json.getInt("recycleUserId");
        this.userId=json.getInt("userId");
        this.userName=json.getString("userName");
        this.createTime=json.getString("createTime");
        this.is_anonymity=json.getInt("is_anonymity");
        // If this key is absent, text stays null, so callers of getText must handle null.
        if(json.has("text")){
            this.text=json.getString("text");
        }
        // The three ratings are kept as the raw ints from the JSON, with no range check.
        this.price_info=json.getInt("price_info");
        this.service=json.getInt("service");
        this.response=json.getInt("response");
    }

    public int getId() {
        return id;
    }

    public int getRecycleUserId() {
        return recycleUserId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getIs_anonymity() {
        return is_anonymity;
    }

    public String getText() {
        return text;
    }

    public int getPrice_info() {
        return price_info;
    }

    public int getService() {
        return service;
    }

    public int getResponse() {
        return response;
    }
}
