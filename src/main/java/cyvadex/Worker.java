package cyvadex;

/**
 * Status changes of a task. FileUploader implements it.
 */
public interface Worker {
	void onDelete();

	void onFail();

	void onFinish();

	void onPause();

	void onQuit();
}
