/*
 * Runs one server per class at a 1000-byte upload chunk, and gives each test a new database.
 * UploadManager tasks are queued, run by run, and checked through the upload lists and stored
 * FileUploadInfo. The callback collects finished backup JSON and failed identifications into lists
 * that the upload threads and the test thread share.
 */
package cyvadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest {
	static Cloud cloud;
	Path dir;
	String db;
	/**
	 * CopyOnWriteArrayList lets callbacks on other threads add entries while the test thread
	 * reads.
	 */
	final List<String> finished = new CopyOnWriteArrayList<>();
	final List<String> failed = new CopyOnWriteArrayList<>();
	final UploadCallback callback = new UploadCallback() {
		@Override public void sendFinishBackupTaskFileInfo(String uploadJSON) {
			finished.add(uploadJSON);
		}

		@Override public void sendFailResult(String identification) {
			failed.add(identification);
		}
	};

	@BeforeClass public static void startCloud() throws Exception {
		cloud = new Cloud();
		Cyvadex.setChunkSize(1000);
	}

	@AfterClass public static void stopCloud() {
		cloud.close();
	}

	@Before public void newDatabase() throws Exception {
		dir = Files.createTempDirectory("up");
		db = dir.resolve("tasks.db").toString();
	}

	/**
	 * Reads the stored status of one task and throws if that task's record is gone.
	 */
	static long status(long id, String db) {
		return Cyvadex.getUploaderById(id, db, "").getFileUploadInfo().getStatus();
	}

	@Test public void queuedUploadsArriveWholeWithinTaskLimit() throws Exception {
		byte[] a = Cloud.write(dir.resolve("a.jpg"), 3500);
		byte[] b = Cloud.write(dir.resolve("b.txt"), 2100);
		// The last argument limits running tasks to one at a time.
		UploadManager manager = new UploadManager(cloud.url, db, "", 1);
		manager.run("/backup", callback);
		// The file goes under the /in folder of the URL, so it lands at in/a.jpg on the server.
		manager.androidCreateFileUploader(cloud.url + "/in", db, "{\"token\":\"t\"}", "", dir.resolve("a.jpg").toString(), 1, 7, 3, "");
		manager.iosCreateFileUploader(cloud.url + "/in", db, "", "{\"Identification\":\"B\"}", dir.resolve("b.txt").toString(), 2, 7, 3, "");
		Cloud.await(() -> {
			String list = Cyvadex.getUploadList(db, 7, 3);
			// At most one "Status":1 match, so the split yields no more than 2 pieces, confirms
			// the limit of one holds while both wait.
			assertTrue(list.split("\"Status\":1").length <= 2);
			// Three pieces means two records with status 3, both uploads done.
			return list.split("\"Status\":3").length == 3;
		});
		assertArrayEquals(a, Files.readAllBytes(cloud.root.resolve("in/a.jpg")));
		assertArrayEquals(b, Files.readAllBytes(cloud.root.resolve("in/b.txt")));
		FileUploadInfo info = Cyvadex.getUploaderById(1, db, "").getFileUploadInfo();
		assertEquals(3500, info.getUploaded());
		// The .jpg extension is expected to give the photo type.
		assertEquals(Cyvadex.PhotoFileType, info.getFileType());
		assertEquals("0", Cyvadex.getOnGoingTaskNum(db, 7, 3));
		// Plain uploads never reach the backup-finished callback.
		assertTrue(finished.isEmpty());
		// Deleting finished doc-type records removes b.txt (ID 2) and leaves a.jpg (ID 1, photo)
		// with status 3.
		Cyvadex.delAllUploadFinishRecode(7, 3, db, Cyvadex.DocFileType);
		assertNull(Cyvadex.getUploaderById(2, db, ""));
		assertEquals(3, status(1, db));
		manager.quitAPP();
	}

	@Test public void backupUploadReportsAndListsAsSuccess() throws Exception {
		byte[] data = Cloud.write(dir.resolve("IMG_1.png"), 2500);
		UploadManager manager = new UploadManager(cloud.url, db, "", 2);
		manager.run("/backup", callback);
		// A file added through androidAddUploadFile is a backup task, stored under the /backup
		// folder that run was given.
		manager.androidAddUploadFile(dir.resolve("IMG_1.png").toString(), "{\"Identification\":\"IMG_1\"}", db, 3, 7, 0);
		assertEquals("[\"IMG_1\"]", Cyvadex.getIdentifications(db, ""));
		Cloud.await(() -> !finished.isEmpty());
		// The callback reports status 3, the value the first test waits for as done.
		assertEquals(3, Cloud.number(finished.get(0), "Status"));
		assertTrue(finished.get(0).contains("\"Identification\":\"IMG_1\""));
		assertArrayEquals(data, Files.readAllBytes(cloud.root.resolve("backup/IMG_1.png")));
		assertTrue(Cyvadex.getUploadBackupOnSuccessList(db, 7, 3).contains("IMG_1"));
		// A finished backup leaves both the pending backup list and the plain upload list empty,
		// and its count at 0.
		assertEquals("[]", Cyvadex.getUploadBackupList(db, 7, 3));
		assertEquals("[]", Cyvadex.getUploadList(db, 7, 3));
		assertEquals("0", manager.getUploadAllBackupsTaskNum(7, 3));
		manager.quitAPP();
	}

	@Test public void stopStartDeleteAndBackupSwitchesChangeTheLists() throws Exception {
		Cloud.write(dir.resolve("x.mp4"), 10);
		UploadManager manager = new UploadManager(cloud.url, db, "", 1);
		String file = dir.resolve("x.mp4").toString();
		// No run call is made here, so nothing transfers and statuses change only through these
		// calls.
		manager.androidCreateFileUploader(cloud.url, db, "", "", file, 1, 7, 3, "");
		manager.androidAddUploadFile(file, "{\"Identification\":\"V\"}", db, 3, 7, 2);
		// This backup task is in space 4, so the space-3 calls below leave it alone.
		manager.iosAddUploadFile(file, "", db, "", 7, 4, 3);
		manager.stop(1);
		assertEquals(Cyvadex.Stop, status(1, db));
		// A stopped task still counts as ongoing.
		assertEquals("1", Cyvadex.getOnGoingTaskNum(db, 7, 3));
		// Starting puts the task back to Waiting, since no run loop picks it up.
		manager.start(1);
		assertEquals(Cyvadex.Waiting, status(1, db));
		manager.delete(1);
		// Only task 1 was a plain upload, so deleting it empties the upload list while backups 2
		// and 3 stay.
		assertEquals("[]", Cyvadex.getUploadList(db, 7, 3));
		// Stopping all video tasks for user 7 in space 3 hits ID 2 but not ID 3 in space 4.
		manager.stopAll(7, 3, Cyvadex.VideoFileType);
		assertEquals(Cyvadex.Stop, status(2, db));
		assertEquals(Cyvadex.Waiting, status(3, db));
		manager.startAll(7, 3, Cyvadex.VideoFileType);
		assertEquals(Cyvadex.Waiting, status(2, db));
		// The backup list is filtered by identification, so "W" matches nothing.
		assertTrue(manager.getUploadBackupList("V", 7, 3).contains("\"ID\":2"));
		assertEquals("[]", manager.getUploadBackupList("W", 7, 3));
		// Closing video backups in space 3 drops that count to 0, while space 4 still has 1.
		manager.androidCloseFileBackup(7, 3, Cyvadex.VideoFileType);
		assertEquals("0", manager.getUploadAllBackupsTaskNum(7, 3));
		assertEquals("1", manager.getUploadAllBackupsTaskNum(7, 4));
		// Changing the host rewrites the stored URL of a pending task.
		manager.changeHost("http://other:81");
		assertTrue(Cyvadex.getUploaderById(3, db, "").getFileUploadInfo().getUrl().startsWith("http://other:81/"));
	}

	@Test public void failedUploadsReportTheirIdentification() throws Exception {
		Cloud.write(dir.resolve("c.txt"), 1500);
		// A file named blocker sits where the upload needs a folder, so the upload to /blocker is
		// expected to fail.
		Files.write(cloud.root.resolve("blocker"), new byte[1]);
		UploadManager manager = new UploadManager(cloud.url, db, "", 1);
		manager.run("/backup", callback);
		manager.androidCreateFileUploader(cloud.url + "/blocker", db, "", "{\"Identification\":\"C\"}", dir.resolve("c.txt").toString(), 1, 7, 3, "");
		// gone.txt is never written, so this task reports GONE and keeps no record.
		manager.androidCreateFileUploader(cloud.url, db, "", "{\"Identification\":\"GONE\"}", dir.resolve("gone.txt").toString(), 2, 7, 3, "");
		// Malformed identification JSON is expected to leave no record either.
		manager.androidCreateFileUploader(cloud.url, db, "", "{bad", dir.resolve("c.txt").toString(), 3, 7, 3, "");
		Cloud.await(() -> failed.contains("C"));
		assertTrue(failed.contains("GONE"));
		assertEquals(Cyvadex.Fail, status(1, db));
		assertNull(Cyvadex.getUploaderById(2, db, ""));
		assertNull(Cyvadex.getUploaderById(3, db, ""));
		manager.quitAPP();
		// Retrying after quit puts the failed task back to Waiting without running it.
		manager.allFailReTry(3, 7);
		assertEquals(Cyvadex.Waiting, status(1, db));
	}

	@Test public void quitLeavesTaskWaitingAndNextRunFinishesIt() throws Exception {
		// A 4096-byte chunk over a 3 MiB file makes sure quit lands partway through.
		Cyvadex.setChunkSize(4096);
		byte[] data = Cloud.write(dir.resolve("big.bin"), 3 << 20);
		UploadManager manager = new UploadManager(cloud.url, db, "", 1);
		manager.run("/backup", callback);
		manager.androidCreateFileUploader(cloud.url + "/q", db, "", "", dir.resolve("big.bin").toString(), 1, 7, 3, "");
		Cloud.await(() -> Cyvadex.getUploaderById(1, db, "").getFileUploadInfo().getUploaded() > 0);
		manager.quitAPP();
		FileUploadInfo info = Cyvadex.getUploaderById(1, db, "").getFileUploadInfo();
		// Quitting leaves the task Waiting with partial progress, not stopped.
		assertEquals(Cyvadex.Waiting, info.getStatus());
		assertTrue(info.getUploaded() < info.getSize());
		// Waits in case a leftover worker changes the status after quit.
		Thread.sleep(300);
		assertEquals(Cyvadex.Waiting, status(1, db));
		// A new manager on the same database picks up the waiting task and finishes it.
		new UploadManager(cloud.url, db, "", 1).run("/backup", callback);
		Cloud.await(() -> status(1, db) == Cyvadex.Finish);
		assertArrayEquals(data, Files.readAllBytes(cloud.root.resolve("q/big.bin")));
		// Chunk size is shared, so it goes back to the class value of 1000.
		Cyvadex.setChunkSize(1000);
	}

	@Test public void constructorAndFactoryMakeEqualTasks() throws Exception {
		Path file = dir.resolve("d.txt");
		Cloud.write(file, 100);
		// Constructor and factory take the same values in a different argument order. Separate
		// databases let both store task ID 9.
		FileUploader made = new FileUploader(cloud.url, db, "", "/tmp", file.toString(), "sign", 9, 7, 3, "ti", 0);
		FileUploader got = Cyvadex.newFileUploader(cloud.url, dir.resolve("2.db").toString(), "", "sign", "/tmp", file.toString(), 7, 3, 9, "ti", 0);
		// Creation and update times differ between the two objects, so both are zeroed before
		// comparing.
		made.getFileUploadInfo().setCreateTime(0);
		got.getFileUploadInfo().setCreateTime(0);
		made.getFileUploadInfo().setUpdateTime(0);
		got.getFileUploadInfo().setUpdateTime(0);
		assertEquals(made, got);
		FileUploadInfo info = got.getFileUploadInfo();
		// The URL is the host, then the folder, then the file name: url/tmp/d.txt.
		assertEquals(cloud.url + "/tmp/d.txt", info.getUrl());
		assertEquals("sign", info.getIdentification());
		assertEquals(7, info.getUserId());
		assertEquals(3, info.getAreaId());
		assertEquals(100, info.getSize());
		assertEquals(Cyvadex.getUploaderById(9, db, "").getFilePath(), file.toString());
		// Finishing marks the stored record Finish, and deleting removes it from lookups and the
		// list.
		made.onFinish();
		assertEquals(Cyvadex.Finish, status(9, db));
		made.onDelete();
		assertNull(Cyvadex.getUploaderById(9, db, ""));
		assertFalse(Cyvadex.getUploadList(db, 7, 3).contains("d.txt"));
	}
}
