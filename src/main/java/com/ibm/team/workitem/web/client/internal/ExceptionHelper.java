/*
 * Builds diagnostic messages for caught script errors and for server error data and writes them to
 * the browser console, appending detail found on the error to the caller's message.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSMap;

public class ExceptionHelper extends DojoObject {

    public static void logException(String message, Exception e) {
        _log(getExceptionInfo(message, e));
    }

    public static void logTRException(String message, TeamRepositoryExceptionData e) {
        _log(getTRExceptionInfo(message, e));
    }

    public static void logError(String message) {
        _log(message);
    }

    private static void _log(String message) {
        Console.log(message);
    }

    /**
     * Reads the error's message property and the stack of its thrownValue by property lookup,
     * appending each only when present. For example, "Load failed" with message "boom" becomes
     * "Load failed: boom", followed by ". " and the stack.
     */
    public static String getExceptionInfo(String message, Exception e) {
        String detail =(String) Properties.getProperty(e, "message"); //$NON-NLS-1$
        if (detail != null) {
            message += ": " + detail; //$NON-NLS-1$
        }

        JSMap<Object> infos =(JSMap<Object>) Properties.getProperty(e, "thrownValue"); //$NON-NLS-1$
        String stack = infos != null ? (String) infos.get("stack") : null; //$NON-NLS-1$
        if (stack != null) {
            message += ". " + stack; //$NON-NLS-1$
        }
        return message;
    }

    /**
     * Appends the server message after a colon and each exception string after a space: "Save
     * failed" with message "timeout" and exception ["A", "B"] gives "Save failed: timeout A B".
     */
    public static String getTRExceptionInfo(String message, TeamRepositoryExceptionData data) {
        String detail = data.message;
        if (detail != null) {
            message += ": " + detail; //$NON-NLS-1$
        }

        String[] exception = data.exception;
        if (exception != null) {
            for (String exc : exception) {
                message += " " + exc; //$NON-NLS-1$
            }
        }
        return message;
    }
}
