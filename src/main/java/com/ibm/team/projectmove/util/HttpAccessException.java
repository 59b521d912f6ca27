/*
 * Carries a server's error reply and, when present, its parsed JSON error body, and appends that
 * body to the printed stack trace. Each printStackTrace variant prints the normal trace first,
 * then wraps its target stream or writer in a Printer adapter and walks the JSON: the class and
 * message, selected error-data keys, the server-side trace lines, then any nested error, recursing
 * one indent level deeper for each nesting. Indentation comes from the shared
 * Printer.println(string, depth), which prefixes one tab per level.
 */
package com.ibm.team.projectmove.util;

import com.ibm.team.serversplit.util.ServerResponse;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.eclipse.osgi.util.NLS;

public class HttpAccessException extends InternalRepositoryException {

	private static final long serialVersionUID = 1L;

	private final ServerResponse fResponse;
	/**
	 * Null when the error body was not parsed as JSON; printing then adds nothing beyond the
	 * standard trace.
	 */
	private final JSONObject fJSONError;
	
	public HttpAccessException(ServerResponse response, String message, JSONObject jsonError) {
		super(message);
		fResponse = response;
		fJSONError = jsonError;
	}

	public ServerResponse getResponse() {
		return fResponse;
	}
	
	@Override
	public void printStackTrace() {
		// Routes through the PrintStream overload so the JSON error details also reach standard
		// error.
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

	private void printJSONError(Printer printer) {
		if (fJSONError != null)
			printJSONError(fJSONError, printer, 0);
	}
	
	private void printJSONError(JSONObject jsonError, Printer printer, int depth) {
		// With an errorClass string, prints "Class: message" or just the class at the current
		// depth; without one, only a string message is printed, one level deeper.
		Object exceptionClass = jsonError.get("errorClass");
		if (exceptionClass instanceof String) {
			Object message = jsonError.get("errorMessage");
			if (message instanceof String) {
			    printer.println(NLS.bind("{0}: {1}", exceptionClass, message), depth); 
			} else {
				printer.println((String) exceptionClass, depth);
			}
		} else {
			Object message = jsonError.get("errorMessage");
			if (message instanceof String) {
				printer.println("Message: " + (String) message, depth + 1); 
			}
		}
		Object data = jsonError.get("errorData");
		if (data instanceof JSONObject) {
			JSONObject errorData = (JSONObject) data;
			printer.println("Error data:", depth); 
			// Only these three keys are printed, in this order; any other errorData entries are
			// ignored.
			printKeys(errorData, new String[] { "com.ibm.team.repository.typeName", "uri", "itemId" }, printer, depth + 1); 
		}
		// This heading is printed even when errorTrace is missing or not an array.
		printer.println("Stack trace:", depth);
		Object trace = jsonError.get("errorTrace");
		if (trace instanceof JSONArray) {
		    JSONArray array = (JSONArray) trace;
		    for (int i = 0; i < array.size(); i++) {
		        Object element = array.get(i);
				printer.println(element.toString(), depth + 1);
		    }
		}

		Object nested = jsonError.get("nestedError");
		if (nested instanceof JSONObject) {
		    printer.println("Nested exception:", depth);
		    // Depth grows with each nestedError: the second error's class line gets one tab and a
		    // third error's gets two.
		    printJSONError((JSONObject) nested, printer, depth + 1);
		}
	}

	private void printKeys(JSONObject jsonObject, String[] keys, Printer printer, int depth) {
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Object value = jsonObject.get(key);
			// Keys absent from the object are skipped, so no empty lines appear.
			if (value != null)
				printer.println(key + ": " + value, depth);				
		}		
	}

	private abstract class Printer {
		protected abstract void println(String string);
		protected abstract void print(String string);
		/**
		 * Builds one tab per depth level, e.g. depth 2 prefixes two tabs, then hands the line to
		 * the subclass's single-argument println.
		 */
		public void println(String string, int depth) {
			StringBuffer tabs = new StringBuffer();
			for (int i = 0; i < depth; i++)
				tabs.append('\t');
			println(tabs + string);
		}
		
	}

	private class StreamPrinter extends Printer {
		private final PrintStream fStream;

		public StreamPrinter(PrintStream stream) {
			fStream = stream;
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
			fWriter = writer;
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
