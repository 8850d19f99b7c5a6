// Part of the stand-in server: reads multipart/form-data bodies (text fields into params, files into files).
package cn.com.dorrario.UMOHN.server;

import java.util.Arrays;

class Multipart {

	static void parse(UMOServer.Request r) throws Exception {
		String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "");
		byte[] body = r.body;
		byte[] sep = boundary.getBytes("ISO-8859-1");
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int headStart = pos + sep.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, sep, headEnd);
			if (next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = value(head, "name=\"");
			if (name != null) {
				if (head.contains("filename=\"")) {
					r.files.put(name, content);
				} else {
					r.params.put(name, new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String value(String head, String key) {
		int i = head.indexOf(key);
		return i < 0 ? null : head.substring(i + key.length(), head.indexOf('"', i + key.length()));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
