package cyvadex;

/**
 * Reports the progress of a download.
 */
public interface DownloadCallBack {
	void onStart(String paramsJSON);

	void onFinish(String paramsJSON);

	void sendDownloadResult(String path);
}
