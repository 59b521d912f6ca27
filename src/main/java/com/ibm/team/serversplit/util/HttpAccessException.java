/*
 * Renders a server's JSON error as indented text after the normal Java trace, for the PrintStream
 * and PrintWriter forms of printStackTrace. Rendering walks the error object recursively, printing
 * the class and message, chosen error data, the remote trace lines and any nested error. Each
 * nesting level is indented one tab deeper. Two inner printer classes let the same rendering code
 * write to a stream or a writer, with the indentation logic shared in their base class.
 */
package com.ibm.team.serversplit.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.eclipse.osgi.util.NLS;

/**
 * Thrown when a server returns an error response; carries the response and
 * any JSON error details, which are appended to printed stack traces.
 */
public class HttpAccessException extends InternalRepositoryException {

	private static final long serialVersionUID = 1L;
	private final ServerResponse fResponse;
	private final JSONObject fJSONError;

	public HttpAccessException(ServerResponse response, String message, JSONObject jsonError) {
		super(message);
		fResponse= response;
		fJSONError= jsonError;
	}

	public ServerResponse getResponse() {
		return fResponse;
	}

	@Override
	public void printStackTrace() {
		printStackTrace(System.err);
	}

	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		printJSONError(new StreamPrinter(s));
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		printJSONError(new WriterPrinter(s));
	}

	/**
	 * Without JSON details nothing is added to the standard trace.
	 */
	private void printJSONError(Printer printer) {
		if (fJSONError != null) {
			printJSONError(fJSONError, printer, 0);
		}
	}

	/**
	 * When errorClass is a string, prints "class: message" at depth, e.g. errorClass "X" and
	 * errorMessage "bad" give "X: bad". Without a string class, only "Message: bad" is printed,
	 * one tab deeper. The "Stack trace:" heading is printed even when errorTrace is absent, and a
	 * nested error recurses at depth + 1.
	 */
	private void printJSONError(JSONObject jsonError, Printer printer, int depth) {
		Object exceptionClass= jsonError.get("errorClass"); //$NON-NLS-1$
		if (exceptionClass instanceof String) {
			Object message= jsonError.get("errorMessage"); //$NON-NLS-1$
			if (message instanceof String) {
				printer.println(NLS.bind("{0}: {1}", exceptionClass, message), depth); //$NON-NLS-1$
			} else {
				printer.println((String) exceptionClass, depth);
			}
		} else {
			Object message= jsonError.get("errorMessage"); //$NON-NLS-1$
			if (message instanceof String) {
				printer.println("Message: " + message, depth + 1); //$NON-NLS-1$
			}
		}
		Object data= jsonError.get("errorData"); //$NON-NLS-1$
		if (data instanceof JSONObject) {
			JSONObject errorData= (JSONObject) data;
			printer.println("Error data:", depth); //$NON-NLS-1$
			// Only these three keys are printed, each only when present; other error data entries
			// are skipped.
			printKeys(errorData, new String[] {"com.ibm.team.repository.typeName", "uri", "itemId"}, printer, depth + 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		printer.println("Stack trace:", depth); //$NON-NLS-1$
		Object trace= jsonError.get("errorTrace"); //$NON-NLS-1$
		if (trace instanceof JSONArray) {
			JSONArray array= (JSONArray) trace;
			for (int i= 0; i < array.size(); i++) {
				Object element= array.get(i);
				printer.println(element.toString(), depth + 1);
			}
		}
		Object nested= jsonError.get("nestedError"); //$NON-NLS-1$
		if (nested instanceof JSONObject) {
			printer.println("Nested exception:", depth); //$NON-NLS-1$
			printJSONError((JSONObject) nested, printer, depth + 1);
		}
	}

	private void printKeys(JSONObject jsonObject, String[] keys, Printer printer, int depth) {
		for (int i= 0; i < keys.length; i++) {
			String key= keys[i];
			Object value= jsonObject.get(key);
			if (value != null) {
				printer.println(key + ": " + value, depth); //$NON-NLS-1$
			}
		}
	}

	private abstract class Printer {
		/**
		 * Prefixes one tab per depth level, so depth 2 puts two tabs before the text.
		 */
		public void println(String string, int depth) {
			StringBuffer tabs= new StringBuffer();
			for (int i= 0; i < depth; i++) {
				tabs.append('\t');
			}
			println(tabs.toString() + string);
		}

		protected abstract void print(String string);

		protected abstract void println(String string);
	}

	private class StreamPrinter extends Printer {
		private final PrintStream fStream;

		public StreamPrinter(PrintStream stream) {
			fStream= stream;
		}

		@Override
		protected void println(String string) {
			fStream.println(string);
		}

		@Override
		protected void print(String string) {
			fStream.print(string);
		}
	}

	private class WriterPrinter extends Printer {
		private final PrintWriter fWriter;

		public WriterPrinter(PrintWriter writer) {
			fWriter= writer;
		}

		@Override
		public void println(String string) {
			fWriter.println(string);
		}

		@Override
		protected void print(String string) {
			fWriter.print(string);
		}
	}

}
