/*
 * Checks that the capture history list's pull-to-refresh header goes back to its normal hint when
 * the refresh request fails. The test points the client at a port with no listener, hosts the
 * fragment in a bare FragmentActivity, drags the list down and polls the header hint. The
 * after-method calls UMOTestServer.start, so later tests do not keep that address.
 */
package cn.com.dorrario.UMOHN.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureHistoryTest {

	@Test
	public void aFailedRefreshEndsItsIndicator() throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves a local port with no
		// listener, so requests to it fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		UMOURL.kBaseURL = "http://127.0.0.1:" + closed.getLocalPort();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CaptureHistory history = new CaptureHistory();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commit();
		// executePendingTransactions makes the commit take effect now, so getView is non-null on
		// the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) history.getView().findViewById(R.id.capture_history_listView);
		CaptureTests.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// pull the list down and let go
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 310, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 310, 0));
		final TextView hint = (TextView) list.findViewById(R.id.h_listView_header_hint_textView);
		assertEquals(list.getResources().getString(R.string.h_listView_header_hint_loading), hint.getText().toString());
		final String normal = list.getResources().getString(R.string.h_listView_header_hint_normal);
		CaptureTests.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll advances the main looper clock by 100 ms, so the failure callback and
				// any delayed header reset get to run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return normal.equals(hint.getText().toString());
			}
		});
	}

	@After
	public void pointAtTheServerAgain() throws Exception {
		UMOTestServer.start();
	}
}
