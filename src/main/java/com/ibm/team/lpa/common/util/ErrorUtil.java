package com.ibm.team.lpa.common.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

/**
 * A util class for reporting errors on responses.
 */
public class ErrorUtil {
	
	/**
	 * Writes an error string to an OutputStream
	 * 
	 * @param os
	 * 			the output stream
	 * @param errorMsg
	 * 			the message or <code>null</code> if there is no message
	 * @param e
	 * 			the exception or <code>null</code> if there is no exception
	 * @throws TeamRepositoryException
	 */
	public static void writeError(OutputStream os, String errorMsg, Exception e) throws TeamRepositoryException {
		// Closing the PrintStream also closes os, so callers, including the response variant,
		// cannot write to it afterwards.
		PrintStream ps = new PrintStream(os);
		try {
			if (errorMsg != null) {
				// The message is encoded as UTF-8, while printStackTrace writes through the
				// PrintStream's default charset.
				ps.write(errorMsg.getBytes("UTF-8")); //$NON-NLS-1$
			}
			if (e != null) {
				// The blank-line separator is written only when both a message and an exception
				// are present.
				if (errorMsg != null) {
					ps.write("\n\n".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				e.printStackTrace(ps);
			}
		} catch (IOException ex) {
			throw new TeamRepositoryException(ex);
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Writes an error string to a response's OutputStream.  The response's status is first set to the
	 * status code argument.
	 * 
	 * @param response
	 * 			the response to write the error message to
	 * @param e
	 * 			the exception whose message is written
	 * @param statusCode
	 * 			the status to set on the response
	 * @throws TeamRepositoryException
	 */
	public static void writeError(HttpServletResponse response, Exception e, int statusCode) throws TeamRepositoryException {
		response.setStatus(statusCode);
		try {
			// Only the exception message is sent, never the stack trace, and a null message leaves
			// the body empty. The status is set first so it is in place before any body is
			// written.
			writeError(response.getOutputStream(), e.getMessage(), null);
		} catch (IOException ex) {
			throw new TeamRepositoryException(ex);
		}
	}


	/**
	 * Return a string that provides an error message and optionally
	 * an exception
	 * 
	 * @param errorMsg
	 * @param e optional Exception
	 */
	public static String getErrorString(String errorMsg, Exception e) throws TeamRepositoryException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing a ByteArrayOutputStream has no effect, so its bytes remain readable after
		// writeError closes it.
		writeError(baos, errorMsg, e);
		try {
			return new String(baos.toByteArray(), "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

}
