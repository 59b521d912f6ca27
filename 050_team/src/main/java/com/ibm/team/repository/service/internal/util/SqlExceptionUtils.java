package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Builds diagnostic text for SQLExceptions; every method is static.
 */
public class SqlExceptionUtils {

    // SQL state reported when a value is too long for its column.
    private static final String TOO_LONG_URL_SQLSTATE = "22001"; //$NON-NLS-1$

    /**
     * Get the localized human readable message for the exception. This operation cannot fail.
     * 
     * @param exp the exception to explain
     * @param connection the connection on which the exceptions was generated
     * @param provider the database provider used to explain the exception
     * @return a human readable details string
     */
    public static String getProviderDetails(SQLException exp, Connection connection, IDbProvider provider) {
        // Catches Throwable so explaining an error never raises another; a failure becomes a
        // fallback message. The provider may still return null, which callers check.
        try {
            return provider.getHumanReadableMessage(exp, connection);
        } catch (Throwable e1) {
            return String.format("Failed to get human readable message: %s", e1.getLocalizedMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Get an error string containing as much of the information as can be found about an SQLException.
     * 
     * @param exp the exception to explain
     * @param connection the connection on which the exceptions was generated
     * @param provider the database provider used to explain the exception
     * @param sql an optional SQL statement from which the exception arose
     * @param parameters optional parameters for the SQL statement
     * @return an error string describing all available information about the exception
     */
    public static String getExceptionString(SQLException exp, Connection connection, IDbProvider provider, String sql, Object... parameters) {
        final char newLine = '\n';
        StringBuilder buf = new StringBuilder(1024);

        if (provider.isRetryable(exp)) {
            buf.append(Messages.getClientString("SqlExceptionUtils.DeadlockRetryHelp")); //$NON-NLS-1$
            buf.append(newLine);
        }

        String humanReadableMessage = getProviderDetails(exp, connection, provider);
        if (humanReadableMessage != null) {
            buf.append(humanReadableMessage);
            buf.append(newLine);
        }

        if (sql != null) {
            buf.append("SQL: ");//$NON-NLS-1$
            buf.append(sql);
            buf.append(newLine);
        }

        // Parameters are numbered from 0; a null parameter prints as <null>.
        for (int i = 0; i < parameters.length; i++) {
            Object param = parameters[i];
            buf.append("Parameter "); //$NON-NLS-1$
            buf.append(i);
            buf.append(": "); //$NON-NLS-1$
            if (param == null) {
                buf.append("<null>"); //$NON-NLS-1$
            } else {
                if (param == sql)
                    sql = null;

                String s;
                try {
                    s = param.toString();
                } catch (RuntimeException e) {
                    // The placeholder carries its own newline, and continue skips the shared
                    // newline below.
                    buf.append("<toString failed>\n"); //$NON-NLS-1$
                    continue;
                }
                buf.append(s);
            }
            buf.append(newLine);
        }

        int exCount = 1;
        SQLException currentEx = exp;
        // Walks the getNextException chain, numbering exceptions from 1 and separating entries
        // with a newline.
        while (currentEx != null) {
            String sqlState = currentEx.getSQLState();
            buf.append("SQL Exception #"); //$NON-NLS-1$
            buf.append(exCount++);
            buf.append(newLine);
            buf.append("SQL Message: "); //$NON-NLS-1$
            buf.append(currentEx.getMessage());
            buf.append(newLine);
            buf.append("SQL State: "); //$NON-NLS-1$
            buf.append(sqlState);
            buf.append(newLine);
            buf.append("Error Code: "); //$NON-NLS-1$
            buf.append(currentEx.getErrorCode());
            buf.append(newLine);

            if (TOO_LONG_URL_SQLSTATE.equals(sqlState)) {
                buf.append(Messages.getClientString("SqlExceptionUtils.WorkaroundURL")); //$NON-NLS-1$
            }

            // The first exception's provider details were already appended above, so only chained
            // exceptions are explained here.
            if (currentEx != exp) {
                String humanReadable = getProviderDetails(currentEx, connection, provider);
                if (humanReadable != null) {
                    buf.append(newLine);
                    buf.append("Exception Details: ");//$NON-NLS-1$
                    buf.append(humanReadable);
                }
            }

            currentEx = currentEx.getNextException();
            if (currentEx != null)
                buf.append(newLine);
        }
        return buf.toString();
    }
}
