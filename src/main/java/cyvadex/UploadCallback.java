/*
 * Two notifications for backup uploads: one carries information about a finished file, and the
 * other carries the identification of a failed item.
 */
package cyvadex;

public interface UploadCallback {
	void sendFinishBackupTaskFileInfo(String  uploadJSON);

	void sendFailResult(String identification);
}
