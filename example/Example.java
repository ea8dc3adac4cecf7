import cyvadex.Cyvadex;
import cyvadex.DownloadManager;
import cyvadex.UploadCallback;
import cyvadex.UploadManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

/**
 * An app's part: uploads two files it writes (one as a backup), then downloads one file and one
 * folder back. Run it with the stand-in server's address (see README).
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String host = args[0];
		Path dir = Files.createTempDirectory("cyvadex-example");
		String db = dir.resolve("tasks.db").toString();
		long user = 1, space = 1;
		Cyvadex.setDbPath(db);
		Cyvadex.setHost(host);
		Cyvadex.setChunkSize(64 * 1024);
		Cyvadex.setChunkDownloadSize(64 * 1024);

		byte[] data = new byte[200_000];
		new Random().nextBytes(data);
		Path doc = Files.write(dir.resolve("report.txt"), data);
		Path photo = Files.write(dir.resolve("IMG_1.jpg"), data);

		UploadManager uploads = Cyvadex.newUploadManager(host, db, "{\"token\":\"example\"}", 2);
		uploads.run("/backup", new UploadCallback() {
			@Override public void sendFinishBackupTaskFileInfo(String uploadJSON) {
				System.out.println("backup finished: " + uploadJSON);
			}

			@Override public void sendFailResult(String identification) {
				System.out.println("upload failed: " + identification);
			}
		});
		uploads.androidCreateFileUploader(host + "/uploads", db, "", "", doc.toString(), 0, user, space, "");
		uploads.androidAddUploadFile(photo.toString(), "{\"Identification\":\"IMG_1\"}", db, space, user, 0);
		while (!Cyvadex.getOnGoingTaskNum(db, user, space).equals("0")) {
			Thread.sleep(100);
		}
		System.out.println("uploads: " + Cyvadex.getUploadList(db, user, space));
		System.out.println("backups to do: " + Cyvadex.getUploadBackupList(db, user, space));
		System.out.println("backups done: " + Cyvadex.getUploadBackupOnSuccessList(db, user, space));
		uploads.quitAPP();

		DownloadManager downloads = Cyvadex.newDownloadManager("", db, "");
		String to = dir.resolve("downloads").toString();
		Cyvadex.newFileDownloader(host, db, "", to, "uploads/report.txt", user, space, 100);
		Cyvadex.newDirDownloader(host, db, "", to, "backup", "/backup", user, space);
		Cyvadex.createDownloadTask(100, downloads, "", "");
		Cyvadex.createDownloadTask(101, downloads, "", ""); // the folder task took the next free id
		while (!Cyvadex.getDownloadUploadAllGoingTaskNum(space, user, "").equals("0")) {
			Thread.sleep(100);
		}
		System.out.println("downloads: " + Cyvadex.getDownloadList(db, "", user, space, 0));
		System.out.println("written in " + dir);
		// Go threads that called back into Java stay attached to the JVM, which would wait for them.
		System.exit(0);
	}
}
