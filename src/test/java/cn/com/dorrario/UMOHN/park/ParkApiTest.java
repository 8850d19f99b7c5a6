package cn.com.dorrario.UMOHN.park;

import static org.junit.Assert.assertEquals;

import cn.com.dorrario.UMOHN.server.UMOServer;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server replacement's car-park and toilet lists: radius, distance and errors.
 */
public class ParkApiTest {

	private static String sBase;

	@BeforeClass
	public static void start() throws Exception {
		sBase = UMOServer.start();
	}

	private static JSONObject get(String path, String query, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(sBase + path + "?" + query).openConnection();
		assertEquals(status, c.getResponseCode());
		InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
	}

	private static String at(double lat, double lng, String radius) {
		return "userLatitude=28.19&userLongitude=112.97&latitude=" + lat + "&longitude=" + lng + "&radius=" + radius;
	}

	@Test
	public void radiusKeepsRecordsAroundTheSearchPointWithTheirDistance() throws Exception {
		JSONObject near = get("/toilet/v1/list", at(28.19, 112.97, "500.0"), 200);
		assertEquals(2, near.getInt("count"));
		JSONObject first = near.getJSONArray("list").getJSONObject(0);
		assertEquals("T001", first.getString("id"));
		assertEquals(157, Math.round(first.getDouble("distance")));
		assertEquals(4, get("/toilet/v1/list", at(28.19, 112.97, "1000.0"), 200).getInt("count"));
		// around another point the distances are measured from there
		JSONArray far = get("/parking/v1/list", at(28.1950, 112.9840, "100.0"), 200).getJSONArray("list");
		assertEquals(1, far.length());
		assertEquals(0, Math.round(far.getJSONObject(0).getDouble("distance")));
	}

	@Test
	public void badParametersAnswerTheirErrorCodes() throws Exception {
		assertEquals("20301", get("/parking/v1/list", "latitude=28.19&longitude=112.97&radius=750", 400)
				.getString("errorCode"));
		assertEquals("20302", get("/parking/v1/list", at(95, 112.97, "750"), 400).getString("errorCode"));
		assertEquals("20303", get("/toilet/v1/list", at(28.19, 112.97, "-1"), 400).getString("errorCode"));
	}
}
