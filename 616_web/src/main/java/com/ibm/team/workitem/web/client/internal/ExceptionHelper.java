/*
 * Builds one-line text descriptions of failures and writes them to the console. Each log method
 * only passes the result of its matching get method to Console.log. getExceptionInfo reads
 * JavaScript error fields off a caught exception, while getTRExceptionInfo reads the message and
 * exception strings of a server error payload.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSMap;

public class ExceptionHelper extends DojoObject {


	/**
	 * Logs exception info to the console
	 */
	public static void logException(final String message, Exception e) {
		Console.log(getExceptionInfo(message, e));
	}

	public static void logTRException(final String message, TeamRepositoryExceptionData e) {
		Console.log(getTRExceptionInfo(message, e));		
	}	
	
	/**
	 * Returns a message for the exception
	 */
	public static String getExceptionInfo(final String message, Exception e) {
		final String JavaScriptErrorMessage = "message";
		String msgToReturn = message;
		// Reads the raw JavaScript "message" property instead of a Java accessor. For message
		// "Load" and detail "x is undefined", the result starts "Load: x is undefined".
		String detail = (String) Properties.getProperty(e, JavaScriptErrorMessage);
		if (detail != null) {
			msgToReturn += ": " + detail;
		}
		// The stack comes from the wrapped thrownValue object. It is appended after a period and a
		// space only when present.
		JSMap<Object> infos = (JSMap<Object>)Properties.getProperty(e, "thrownValue");
		String stack = (String)infos.get("stack");
		if (stack != null) {
			msgToReturn += ". " + stack;
		}

		return msgToReturn;
	}
	public static String getTRExceptionInfo(final String message, TeamRepositoryExceptionData e) {
		String msgToReturn = message;
	
		String detail = e.message;
		if (detail != null) {
			msgToReturn += ": " + detail;
		}
		// Each exception string is appended after a single space, in array order. A null array
		// leaves the message and detail unchanged.
		String[] exceptionList = e.exception;
		if (exceptionList != null) {
			for (String exceptionString : exceptionList) {
				msgToReturn += " " + exceptionString;
			}

		}
		return msgToReturn;
	}


}
