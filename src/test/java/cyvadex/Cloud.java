/*
 * Starts target/cloud as a child process serving a new temporary folder, and gives tests its URL
 * and root folder. Static helpers write seeded random files, poll a condition, and pull numbers
 * out of JSON text.
 */
package cyvadex;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs target/cloud, the stand-in cloud server, over a temporary folder, and helpers for the tests. */
final class Cloud implements AutoCloseable {
	final Path root;
	final String url;
	private final Process process;

	Cloud() throws Exception {
		root = Files.createTempDirectory("cloud");
		// Port 0 lets the system choose a free port, so the real address is only known once the
		// server reports it.
		process = new ProcessBuilder("target/cloud", "-root", root.toString(), "-addr", "127.0.0.1:0").start();
		// Reads the first line the server prints as its base URL, so the constructor blocks until
		// the server writes that line.
		url = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
	}

	@Override public void close() {
		process.destroy();
	}

	static byte[] write(Path file, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeat for equal sizes, so every run writes the
		// same content.
		new Random(size).nextBytes(data);
		Files.createDirectories(file.getParent());
		Files.write(file, data);
		return data;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Checks 600 times at 50 ms, which is about 30 seconds before the final check fails the
		// test.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!done.getAsBoolean()) {
			fail("timed out");
		}
	}

	/** The first number that JSON gives key. */
	static long number(String json, String key) {
		// Matches only a quoted key followed by unsigned digits. For example, key "ID" on
		// {"ID":6,"Status":3} gives 6, and a missing key gives -1.
		Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
		return m.find() ? Long.parseLong(m.group(1)) : -1;
	}
}
