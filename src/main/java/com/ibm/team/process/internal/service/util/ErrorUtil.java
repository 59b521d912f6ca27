package com.ibm.team.process.internal.service.util;

import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.StackUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorUtil {

	private static final String PLUGIN_ID = "com.ibm.team.process.service";

	/**
	 * Initialize an output stream with an exception and a message.
	 */
	public static void writeError(OutputStream out, String message,
			Exception e) throws TeamRepositoryException {
		writeError(out, message, e, LogFactory.getLog(PLUGIN_ID));
	}

	/**
	 * Initialize an output stream with an exception and a message.
	 */
	public static void writeError(OutputStream out, String message, Exception e, Log logger)
			throws TeamRepositoryException {
		// Closing this PrintStream in the finally block also closes out, so the caller's stream is
		// closed on both success and failure.
		PrintStream w = new PrintStream(out);
		try {
			if (message != null) {
				w.write(message.getBytes("UTF-8"));
			}
			if (e != null) {
				// add a new line as a separator
				if (message != null) {
					// The separator is written only when there is both a message and an exception.
					w.write("\n\n".getBytes("UTF-8"));
				}
				if (!StackUtil.shouldAvoidSerializingExceptions()) {
					e.printStackTrace(w);
				} else {
					w.append(StackUtil.formatNoStackTrace(e, logger, null));
					// The stack trace is cleared on e itself, so the caller's exception still has
					// an empty trace after this returns.
					if (e instanceof TeamOperationCanceledException) {
						// Log the exception stack trace and send the exception
						// with an empty stack trace
						e.setStackTrace(new StackTraceElement[0]);
						w.write("\n\n".getBytes("UTF-8"));
						e.printStackTrace(w);
					}
				}
			}
		} catch (IOException ex) {
			throw new TeamRepositoryException(ex);
		} finally {
			w.close();
		}
	}

	/**
	 * Returns the message and the exception as a UTF-8 string.
	 */
	public static String getErrorString(String message, Exception e, Log logger) throws TeamRepositoryException {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		writeError(ba, message, e, logger);
		try {
			// Decodes with the same charset the message bytes were written in.
			return new String(ba.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	/**
	 * Make a URI component safe by percent encoding it.  space is encoded as %20, not \+ which is used for query parms.
	 * Returns "&lt;null&gt;" for a <code>null</code> string.
	 */
	public static String encodeString(String string) throws UnsupportedEncodingException {
		if (string == null) return "<null>";
		// The literal plus is escaped to %2B first, so only spaces become %20. For example, "a
		// b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
		return URLEncoder.encode(string, "UTF-8").replace("+", "%20");
	}
}
