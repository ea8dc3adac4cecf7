/*
 * Runs one server for the whole class and gives each test a new database and DownloadManager.
 * Tests create tasks, start them with createDownloadTask, and poll the JSON download list until a
 * status shows up.
 */
package cyvadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DownloadTest {
	static Cloud cloud;
	Path local;
	String db;
	DownloadManager manager;

	@BeforeClass public static void startCloud() throws Exception {
		cloud = new Cloud();
		// A 1000-byte chunk splits the 3500-byte file into three full chunks and one of 500 bytes.
		Cyvadex.setChunkDownloadSize(1000);
	}

	@AfterClass public static void stopCloud() {
		cloud.close();
	}

	@Before public void newDatabase() throws Exception {
		local = Files.createTempDirectory("down");
		db = local.resolve("tasks.db").toString();
		manager = Cyvadex.newDownloadManager("", db, "");
	}

	/**
	 * Reads only the first record's Status for space 3, all types.
	 */
	long status(long userId) {
		return Cloud.number(Cyvadex.getDownloadList(db, "", userId, 3, 0), "Status");
	}

	@Test public void fileDownloadsWholeAndListsFilterByUserSpaceAndType() throws Exception {
		byte[] data = Cloud.write(cloud.root.resolve("docs/a.txt"), 3500);
		Cloud.write(cloud.root.resolve("docs/p.jpg"), 10);
		// The last argument is the task ID that createDownloadTask is later given. The two tasks
		// passed 0 are expected to get IDs 6 and 7, the next free numbers.
		Cyvadex.newFileDownloader(cloud.url, db, "", local.toString(), "docs/a.txt", 7, 3, 5);
		Cyvadex.newFileDownloader(cloud.url, db, "", local.toString(), "docs/p.jpg", 7, 3, 0);
		Cyvadex.newFileDownloader(cloud.url, db, "", local.toString(), "docs/p.jpg", 8, 3, 0);
		// The second task for docs/p.jpg in the same local folder is expected to take the numbered
		// name p(1).jpg.
		assertEquals("p(1).jpg", Cyvadex.getFileName(db, ""));
		// Only task 5 is started, so only a.txt is expected on disk.
		Cyvadex.createDownloadTask(5, manager, "", "");
		Cloud.await(() -> status(7) == Cyvadex.Finish);
		assertArrayEquals(data, Files.readAllBytes(local.resolve("a.txt")));
		assertEquals(3500, Cloud.number(Cyvadex.getDownloadList(db, "", 7, 3, 0), "Downloaded"));
		// Splitting on "ID" gives one piece more than the number of matches, so 3 pieces mean two
		// records for user 7 in space 3.
		assertEquals(2, Cyvadex.getDownloadList(db, "", 7, 3, 0).split("\"ID\"").length - 1);
		// Filtering by photo type leaves only the jpg task, ID 6.
		assertEquals(6, Cloud.number(Cyvadex.getDownloadList(db, "", 7, 3, Cyvadex.PhotoFileType), "ID"));
		assertEquals("[]", Cyvadex.getDownloadList(db, "", 7, 4, 0));
		// User 8's list holds only its own task, ID 7.
		assertEquals(7, Cloud.number(Cyvadex.getDownloadList(db, "", 8, 3, 0), "ID"));
		try {
			// A remote file that does not exist is expected to make the constructor throw.
			Cyvadex.newFileDownloader(cloud.url, db, "", local.toString(), "docs/missing.txt", 7, 3, 0);
			fail("no exception for a missing file");
		} catch (Exception expected) {
		}
	}

	@Test public void folderDownloadsWholeIntoAFreeName() throws Exception {
		byte[] a = Cloud.write(cloud.root.resolve("d/a.bin"), 2500);
		byte[] b = Cloud.write(cloud.root.resolve("d/sub/b.mp4"), 1200);
		// A local "d" already exists, so the new folder task must pick the free name d(1).
		Files.createDirectories(local.resolve("d"));
		// The task-count call below takes no database argument, so the database path is set
		// globally first.
		Cyvadex.setDbPath(db);
		Cyvadex.newDirDownloader(cloud.url, db, "", local.toString(), "d", "/d", 7, 3);
		assertEquals("d(1)", Cyvadex.getNewDirName(db, ""));
		// The folder counts as one going task before it is started.
		assertEquals("1", Cyvadex.getDownloadUploadAllGoingTaskNum(3, 7, ""));
		long id = Cloud.number(Cyvadex.getDownloadList(db, "", 7, 3, 0), "ID");
		assertTrue(Cyvadex.getDirDownloaderById(id, db, "") != null);
		Cyvadex.createDownloadTask(id, manager, "", "");
		Cloud.await(() -> status(7) == Cyvadex.Finish);
		assertArrayEquals(a, Files.readAllBytes(local.resolve("d(1)/a.bin")));
		assertArrayEquals(b, Files.readAllBytes(local.resolve("d(1)/sub/b.mp4")));
		assertEquals("0", Cyvadex.getDownloadUploadAllGoingTaskNum(3, 7, ""));
		// Clearing finished records empties the list. The next ID has no file task either.
		Cyvadex.delAllDownloadFinishRecode(7, 3, "");
		assertEquals("[]", Cyvadex.getDownloadList(db, "", 7, 3, 0));
		assertNull(Cyvadex.getFileDownloaderById(id + 1, db, ""));
		try {
			Cyvadex.newDirDownloader(cloud.url, db, "", local.toString(), "x", "/nope", 7, 3);
			fail("no exception for a missing folder");
		} catch (Exception expected) {
		}
	}

	@Test public void quitTaskStopsAndCreateDownloadTaskResumes() throws Exception {
		// A 4096-byte chunk over 3 MiB (3,145,728 bytes, 768 chunks) keeps the transfer running
		// long enough to quit it partway.
		Cyvadex.setChunkDownloadSize(4096);
		byte[] data = Cloud.write(cloud.root.resolve("big.bin"), 3 << 20);
		Cyvadex.newFileDownloader(cloud.url, db, "", local.toString(), "big.bin", 7, 3, 1);
		Cyvadex.createDownloadTask(1, manager, "", "");
		Cloud.await(() -> Cloud.number(Cyvadex.getDownloadList(db, "", 7, 3, 0), "Downloaded") > 0);
		Cyvadex.quitTask(manager, 1, "");
		// Gives the stopped worker time to save its state before the list is read.
		Thread.sleep(300);
		String stopped = Cyvadex.getDownloadList(db, "", 7, 3, 0);
		assertEquals(Cyvadex.Stop, Cloud.number(stopped, "Status"));
		assertNotEquals(data.length, Cloud.number(stopped, "Downloaded"));
		// Bytes on disk must match the recorded Downloaded count, since resuming continues from
		// that count.
		assertEquals(Cloud.number(stopped, "Downloaded"), Files.size(local.resolve("big.bin")));
		Cyvadex.createDownloadTask(1, manager, "", "");
		Cloud.await(() -> status(7) == Cyvadex.Finish);
		assertArrayEquals(data, Files.readAllBytes(local.resolve("big.bin")));
		// Chunk size is a shared setting, so it goes back to the class value of 1000.
		Cyvadex.setChunkDownloadSize(1000);
	}

	@Test public void dirFilesAnswersTheServerStatus() throws Exception {
		Cloud.write(cloud.root.resolve("list/a.jpg"), 5);
		// getDirFiles takes only a path, so the host comes from setHost.
		Cyvadex.setHost(cloud.url);
		assertEquals(200, Cyvadex.getDirFiles("/list", "").getStatus());
		assertEquals("", Cyvadex.getDirFiles("/list", "").getReason());
		// A missing folder returns 404 as its status and carries that code in its reason text.
		ResourcesResp missing = Cyvadex.getDirFiles("/missing", "");
		assertEquals(404, missing.getStatus());
		assertTrue(missing.getReason().contains("404"));
	}
}
