/*
 * Turns an SQLException and its chain into a multi-line diagnostic text. The text starts with the
 * provider's readable message, then gives the SQL and each bound parameter, then a numbered block
 * for every exception reached through getNextException. Provider lookups go through
 * getProviderDetails, so a failing provider yields a note in the text rather than an exception.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.Connection;
import java.sql.SQLException;

public class SqlExceptionUtils {
    /**
     * Any Throwable from the provider is caught and becomes a "Failed to get human readable
     * message" string; a null from the provider is passed on to the caller.
     */
    public static String getProviderDetails(SQLException exp, Connection connection, IDbProvider provider) {
        try {
            return provider.getHumanReadableMessage(exp, connection);
        } catch (Throwable e1) {
            return String.format("Failed to get human readable message: %s", e1.getLocalizedMessage());
        }
    }
    
    public static String getExceptionString(SQLException exp, Connection connection, IDbProvider provider, String sql, Object... parameters) {
        char newLine = '\n';
        StringBuilder buf = new StringBuilder(1024);
        String humanReadableMessage = getProviderDetails(exp, connection, provider);
        if (humanReadableMessage != null) {
            buf.append(humanReadableMessage).append(newLine);
        }
        if (sql != null) {
            buf.append("SQL: ").append(sql).append(newLine);
        }
        // Parameters are numbered from 0, one per line, with null printed as "<null>".
        for (int i = 0; i < parameters.length; i++) {
            Object param = parameters[i];
            buf.append("Parameter ").append(i).append(": ");
            if (param == null) {
                buf.append("<null>");
            } else {
                if (param == sql) {
                    sql = null;
                }
                String s;
                try {
                    s = param.toString();
                } catch (RuntimeException e) {
                    // This marker carries its own newline, and continue skips the shared newline
                    // below, so each parameter still takes exactly one line.
                    buf.append("<toString failed>\n");
                    continue;
                }
                buf.append(s);
            }
            buf.append(newLine);
        }

        // Blocks are numbered from 1: a chain of three exceptions prints "SQL Exception #1"
        // through "#3".
        int exCount = 1;
        SQLException currentEx = exp;
        while (currentEx != null) {
            buf.append("SQL Exception #").append(exCount++).append(newLine);
            buf.append("SQL Message: ").append(currentEx.getMessage()).append(newLine);
            buf.append("SQL State: ").append(currentEx.getSQLState()).append(newLine);
            buf.append("Error Code: ").append(currentEx.getErrorCode());
            // The top-level exception's details were already appended above; only add them for chained exceptions.
            if (currentEx != exp) {
                String humanReadable = getProviderDetails(currentEx, connection, provider);
                if (humanReadable != null) {
                    buf.append(newLine).append("Exception Details: ").append(humanReadable);
                }
            }
            currentEx = currentEx.getNextException();
            if (currentEx != null) {
                // The separator is written only when another exception follows, so the text never
                // ends with a newline.
                buf.append(newLine);
            }
        }
        return buf.toString();
    }
}
