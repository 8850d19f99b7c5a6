// Stands in for com.umeng.message.PushAgent (Umeng push SDK, not on Maven Central): a plain stand-in
// for the push service that keeps the aliases it is given; only the members the app calls.
package com.umeng.message;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public class PushAgent {

	private static PushAgent sInstance;
	private final Set<String> mAliases = new HashSet<String>();

	/** The context is not touched: LoginActivity asks for the agent before it has one. */
	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	/**
	 * Only the type and alias pair is kept in memory here, while the Umeng SDK registers the alias
	 * with its push server.
	 */
	public synchronized boolean addAlias(String alias, String type) throws Exception {
		return mAliases.add(type + ":" + alias);
	}

	public synchronized boolean removeAlias(String alias, String type) throws Exception {
		return mAliases.remove(type + ":" + alias);
	}
}
