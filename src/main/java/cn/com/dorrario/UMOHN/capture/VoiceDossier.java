/*
 * Mutable holder for one voice recording: its start time, its length in seconds and its file path,
 * all set by callers.
 */
package cn.com.dorrario.UMOHN.capture;

/**
 * 一段录音：开始时间、时长（秒）、文件路径。新建时长度为"default"，即录音按钮。
 */
public class VoiceDossier {
	private String time = null;
	/**
	 * The literal default marks a slot where nothing has been recorded yet.
	 */
	private String recordLength = "default";
	private String path = null;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(String recordLength) {
		this.recordLength = recordLength;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
