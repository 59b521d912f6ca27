package com.ibm.team.rtc.cli.infrastructure.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackReader;
import java.nio.charset.Charset;

/**
 * A simple utility for reading passwords when no console is available and masking characters as they're read (removes them by overwriting with blank spaces) 
 *
 */
public class PasswordReader {

	/**
	 * Test reading from the System
	 * 
	 * @param args no arguments
	 * @throws IOException on read error
	 */
	public static void main(String[] args) throws IOException {
		String pw = run("password:", System.in, System.out); //$NON-NLS-1$
		System.out.println("got: " + pw); //$NON-NLS-1$
	}

	/**
	 * A Runnable which overwrites characters in an output stream
	 *
	 */
	private static class Overwriter implements Runnable {
		/** Flag to control the run loop */
		volatile boolean running = true;

		/** Stream to be overwritten with blank characters */
		private OutputStream out;

		/** Background thread used to perform the overwriting */
		Thread thread;

		/** Set defaults
		 * @param out stream to overwrite
		 */
		public Overwriter(OutputStream out) {
			this.out = out;
		}

		/**
		 * Start up the background thread 
		 */
		public void start() {
			thread = new Thread(this);
			// Maximum priority helps the blanking keep up with characters the terminal echoes.
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.setName("Password masker"); //$NON-NLS-1$
			thread.start();
		}

		/**
		 * Stop the background thread
		 * 
		 * @throws InterruptedException if interrupted
		 */
		public void stop() throws InterruptedException {
			// running is volatile so the loop sees the change. join ensures no blanking write
			// follows the return.
			running = false;
			thread.join();
		}

		/**
		 * One space takes a column; each backspace-space pair then overwrites that same column,
		 * hiding whatever was echoed there.
		 */
		public void run() {
			try {
				// start by writing a single space
				out.write(" ".getBytes(Charset.defaultCharset().name())); //$NON-NLS-1$
			} catch (final IOException e1) {
				// If a write fails, masking stops but the caller keeps reading.
				return;
			}
			while (running) {
				try {
					// now continuously use two characters, a space and a
					// backspace, to move over the single space
					out.write("\b ".getBytes(Charset.defaultCharset().name())); //$NON-NLS-1$
					out.flush();
				} catch (final IOException e) {
					return;
				}
				try {
					// Interrupts are ignored; only the running flag ends the loop.
					Thread.sleep(1);
				} catch (final InterruptedException e) {
					// Don't care
				}
			}
		}
	}

	/**
	 * Read from input, hiding the value by overwriting it on the output.
	 * Characters are only assumed to have been overwritten when end-of-line or end-of-input are encountered.
	 * 
	 * @param prompt to display on output before reading from input 
	 * @param input to read from
	 * @param output to write the prompt to
	 * @return text text read from the input before reaching an end-of-line or end-of-input condition. The end-of-line is not included.
	 * @throws IOException if an error occurs during the read/write operations
	 */
	public static String run(String prompt, InputStream input, OutputStream output) throws IOException {
		StringBuffer text = new StringBuffer();
		PushbackReader in = new PushbackReader(new InputStreamReader(input, Charset.defaultCharset().name()));
		output.write(prompt.getBytes(Charset.defaultCharset().name()));
		output.flush();
		final Overwriter overwriter = new Overwriter(output);
		overwriter.start();
		int c;
		try {
			// Input ends at "\n", "\r\n", a "\r" at end of input, or end of input. A "\r" followed
			// by any other character is kept in the text, and that character is pushed back to be
			// read next.
			while ((c = in.read()) != -1 && c != '\n') {
				if (c == '\r') {
					// look for \r\n
					c = in.read();
					if (c == '\n' || c == -1)
						break;
					// not followed by \n (is followed by - something else), so
					// push it back
					in.unread(c);
					c = '\r';
				}
				
				text.append((char) c);
			}
		} catch (final IOException e) {
			// stop reading and return what was read so far
		} finally {
			if (overwriter != null)
				try {
					overwriter.stop();
				} catch (final InterruptedException e) {
				}
		}
		// A read error returns the partial text instead of throwing. Empty input yields "".
		return text.toString();
	}

}
