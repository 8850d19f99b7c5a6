/*
 * Holds the outcome of one UMOHttpTask request: error is true for HTTP 400 and above or an
 * exception, finished is true only for a status under 400, the error code and message are set only
 * on failure, and the raw body is null after an exception.
 */
package cn.com.dorrario.UMOHN.common.http;

/**
 * @ClassName: UMOResponse
 * @Description: 旧式请求的结果，随Message交给Handler
 */
public class UMOResponse {

	private boolean mError;
	private boolean mFinished;
	private String mErrorCode;
	private String mErrorMsg;
	private String mContent;

	public UMOResponse(boolean error, boolean finished, String errorCode, String errorMsg, String content) {
		mError = error;
		mFinished = finished;
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
		mContent = content;
	}

	public boolean isError() {
		return mError;
	}

	public boolean isFinished() {
		return mFinished;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public String getContent() {
		return mContent;
	}
}
