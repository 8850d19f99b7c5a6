/*
 * A plain ListView subclass with only the XML-inflation constructor, so it can be declared in
 * layouts but not built from code with a context alone.
 */
package cn.com.dorrario.UMOHN.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside the pull-to-refresh frame; the frame does the pulling, rows handle their clicks.
 */
public class PListView extends ListView {

	public PListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
