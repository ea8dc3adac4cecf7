/*
 * Checks the path helpers. A trailing slash is ignored, so "/a/b/c/" trims to "/a/b" and ends in
 * "c", and a bare name is its own last part.
 */
package cyvadex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CyvadexTest {
	@Test
	public void pathHelpers() {
		assertEquals("/a/b", Cyvadex.deletePathLastStr("/a/b/c"));
		assertEquals("/a/b", Cyvadex.deletePathLastStr("/a/b/c/"));
		assertEquals("c", Cyvadex.getLastStrByPath("/a/b/c/"));
		assertEquals("c", Cyvadex.getLastStrByPath("c"));
	}
}
