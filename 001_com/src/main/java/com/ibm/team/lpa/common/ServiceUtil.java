package com.ibm.team.lpa.common;

import java.util.Map;

import unnamed.HttpRequest;
import unnamed.RequestPNames;

public class ServiceUtil {

    /**
     * Returns null for any method other than GET, HEAD or POST. The check is case-sensitive, so
     * "get" also gives null.
     */
    public static Map<String,String[]> getRequestParameterMap(HttpRequest request) {
        String methodName = request.getRequestLine().getMethod();
        Map<String,String[]> params = null;
        if (methodName.equals("GET") || methodName.equals("HEAD")) { //$NON-NLS-1$//$NON-NLS-2$
            params = (Map<String,String[]>) request.getParams().getParameter(RequestPNames.GET_PARAMETERS);
        } else if (methodName.equals("POST")) { //$NON-NLS-1$
            params = (Map<String,String[]>) request.getParams().getParameter(RequestPNames.POST_PARAMETERS);
        }
        return params;
    }

    /**
     * Returns null when the map is null, the key is absent or the array is empty. Any extra values
     * are ignored.
     */
    public static String getParamFirstValue(Map<String,String[]> params, String key) {
        String value = null;
        if (params != null) {
            String[] values = params.get(key);
            if (values != null && values.length > 0) {
                value = values[0];
            }
        }
        return value;
    }

    /**
     * Wait For a given process to exit.
     * @param proc a process
     * @param timeout the number of milliseconds to wait, 0 to check only once, -1 to wait indefinitely.
     * @return true if the process had ended, false otherwise.
     */
    public static boolean waitForDeath(Process proc, long timeout) {
        long start = System.currentTimeMillis();
        long tentativeTimeout = 0;
        // Loop rules: with timeout -1, each pass sleeps 1000 ms and tentativeTimeout is reset to
        // 0, so the loop runs until the process exits. With timeout 0, one check is made with no
        // sleep. With 2500, the sleeps are 1000, 1000 and about 500 ms, then one last check.
        while (tentativeTimeout >= 0) {
            tentativeTimeout = timeout - (System.currentTimeMillis() - start);
            try {
                // Sleep before calling exitValue so that we exit as quickly as possible
                // after the child process dies.  Otherwise we might spin for as long as
                // timeout() when in fact the last check the child was to alive.  Note that
                // if tentativeTimeout is below the sleep time we might sleep for bit too long,
                // but that is ok.
                Thread.sleep(timeout < 0 ? 1000 : Math.max(0, Math.min(tentativeTimeout, 1000)));
                // Throws IllegalThreadStateException while the process is still running.
                proc.exitValue();
                return true;
            }
            catch (IllegalThreadStateException itse) {
                // Ignore.  This means the process is still alive.
            }
            catch (InterruptedException ie) {
                // Don't do anything
            }
            if (timeout < 0) {
                // If timeout < 0 then it should be treatead as infinite time to wait so just
                // pass a dummy value.
                tentativeTimeout = 0;
            }
            else if (tentativeTimeout <= 0) {
                // The last check was made once the time was up and the child is still alive.
                tentativeTimeout = -1;
            }
        }
        return false;
    }
}
