/*
 * Checks that reading a password takes input up to the first CR LF, keeping a lone CR inside the
 * text. It echoes only the prompt, a space and backspace-space pairs, never the typed characters.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class PasswordReaderTest {

	@Test
	public void readsOneLineAndShowsOnlyThePromptAndBlanks() throws Exception {
		InputStream in = new ByteArrayInputStream("pa\rss\r\nnext\n".getBytes());
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		assertEquals("pa\rss", PasswordReader.run("password:", in, shown));
		assertTrue(shown.toString(), shown.toString().matches("password: (\b )*"));

		// A CR at the end of input, or no line end at all, also ends the password.
		assertEquals("word", PasswordReader.run("", new ByteArrayInputStream("word\r".getBytes()), new ByteArrayOutputStream()));
		assertEquals("last", PasswordReader.run("", new ByteArrayInputStream("last".getBytes()), new ByteArrayOutputStream()));
	}
}
