/*
 * Single checked exception for every ApiClient failure. HTTP errors carry the real status code and
 * raw body, while parseError and networkError use status -1 and an empty body, so callers can tell
 * a JSON or transport failure from a server response by statusCode.
 */
package app.core;

import org.json.JSONException;

public final class ApiException extends Exception {
	public final int statusCode;
	public final String body;

	public ApiException(String message, int statusCode, String body, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
		this.body = body;
	}

	public static ApiException parseError(JSONException exception) {
		return new ApiException("解析服务器数据失败：" + exception.getMessage(), -1, "", exception);
	}

	public static ApiException networkError(Throwable exception) {
		return new ApiException("网络请求失败：" + exception.getMessage(), -1, "", exception);
	}
}
