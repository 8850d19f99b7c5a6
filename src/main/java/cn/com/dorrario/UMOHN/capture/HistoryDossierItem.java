/*
 * Immutable record of one submitted dossier. CaptureAllAdapter shows its id, status and date as
 * given, and maps its type through a string array.
 */
package cn.com.dorrario.UMOHN.capture;

/**
 * 我的案卷列表的一项：案卷号、状态、类型序号、上报时间
 */
public class HistoryDossierItem {
	private String id;
	private String status;
	/**
	 * Zero-based type index. CaptureAllAdapter shows the name stored at type + 1.
	 */
	private int type;
	private String recordDate;

	public HistoryDossierItem(String id, String status, int type, String recordDate) {
		this.id = id;
		this.status = status;
		this.type = type;
		this.recordDate = recordDate;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public String getRecordDate() {
		return recordDate;
	}
}
