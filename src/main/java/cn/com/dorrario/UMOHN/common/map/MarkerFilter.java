/*
 * Declares a marker filter that holds a search category and search text, searches by either, and
 * supplies the list of map markers to show for a showAll flag.
 */
package cn.com.dorrario.UMOHN.common.map;

import java.util.ArrayList;

/**
 * 过滤器接口，具有过滤标记的方法
 */
public interface MarkerFilter {
    int getSearchCategory();

    String getSearchText();

    /**
     * 根据当前已有的地图标记生成新的,并返回
     * @return
     * @param showAll
     */
    public ArrayList<? extends MarkerObject> getShowMarkerList(boolean showAll);

    /**
     * 设置搜索的分类
     */
    void setSearchCategory(int type);

    /**
     * 设置搜索的文字内容
     */
    void setSearchText(String text);

    /**
     * 通过分类显示地图标记
     */
    void searchByCategory(int category);

    void searchByText(String text);
}
