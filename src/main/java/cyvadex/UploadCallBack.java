/*
 * Three notifications for one upload (start, finish and a result message), each carrying the
 * upload as a JSON string.
 */
package cyvadex;

public interface UploadCallBack {
	// 开始
	void onStart(String uploadJSON);

	// 完成
	void onFinish(String uploadJSON);

	// 发送信息
	void sendUploadResult(String uploadJSON);
}
