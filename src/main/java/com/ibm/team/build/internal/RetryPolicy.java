/*
 * Decides how failed repository service calls are retried: up to five retries, with a pause that
 * doubles per attempt. A failure is retryable only when its cause chain holds a
 * retryable-database, connection, unknown-host, no-response or service-unavailable exception, and
 * the content service's put call is never retried. A separate switch, read once from a system
 * property at class load, reports whether retrying is enabled at all.
 */
package com.ibm.team.build.internal;

import com.ibm.team.repository.client.IRetryPolicy;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.transport.HostUnknownException;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.transport.client.NoResponseException;

import java.lang.reflect.Method;

public class RetryPolicy implements IRetryPolicy {

    private static final String ENABLE_RETRY_VARIABLE = "team.build.retry";
    /**
     * Unset, or any value other than "true" in any letter case, leaves retry disabled.
     */
    private static final boolean ENABLE_RETRY = Boolean.parseBoolean(System.getProperty(ENABLE_RETRY_VARIABLE, "false"));

    @Override
    public boolean autoReLogin() {
        return true;
    }

    @Override
    public int getMaxRetries(String serviceName, Method method) {
        return 5;
    }

    @Override
    public void pauseBeforeRetry(String serviceName, Method method, int retryNumber) {
        assert retryNumber >= 1;
        
        try {
            // The pause is 2^n seconds for retries 1 to 5 (2, 4, 8, 16, 32) and 60 seconds from
            // the sixth on; e.g. retry 3 sleeps 8 seconds.
            int secs = 60;
            if (retryNumber < 6)
                secs = 1 << retryNumber;
            Thread.sleep(secs * 1000);
        } catch (InterruptedException e) {
            // never mind
        }
    }

    @Override
    public boolean isRetryable(String serviceName, Method method, Throwable failure) {
        // the content service's put operation is never retried
        if ("ITeamContentService".equals(serviceName) && method != null && "put".equals(method.getName()))
            return false;

        return isRetryable(failure);
    }

    public static boolean isRetryable(Throwable failure) {
        // look for retryable exceptions along the cause chain
        while (failure != null) {
            if (failure instanceof RetryableDatabaseException)
                return true;
            if (failure instanceof ConnectionException)
                return true;
            if (failure instanceof HostUnknownException)
                return true;
            if (failure instanceof NoResponseException)
                return true;
            if (failure instanceof ServiceNotAvailableException)
                return true;
            failure = failure.getCause();
        }

        // still not retryable
        return false;
    }

    public static boolean isRetryEnabled() {
        return ENABLE_RETRY;
    }
}
