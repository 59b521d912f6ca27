package com.ibm.team.lpa.common;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.params.HttpParams;

/**
 * Service util methods.
 */
public class ServiceUtil {
    /**
     * Returns the parameters for a request.
     * 
     * @return  the map of parameters.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String[]> getRequestParameterMap(HttpRequest request) {
        HttpParams params = request.getParams();
        // Returns null if the request carries no parameter map.
        Map<String, String[]> map = (Map<String, String[]>) params.getParameter("com.ibm.team.jfs.request.parameter.map");
        return map;
    }

    /**
     * Returns the first value of the named parameter.
     * 
     * @return the first value of the parameter, null if the parameter does not exist.
     */
    public static String getParamFirstValue(Map<String, String[]> params, String param) {
        if (!params.containsKey(param)) {
            return null;
        }

        String[] values = (String[])params.get(param);
        // An empty value array gives null, the same as a missing parameter.
        if (values.length > 0) {
            return values[0];
        } else {
            return null;
        }
    }

    /**
     * Waits up to the given time for the process to end. Returns true if it ended
     * with a non-negative exit value; a process still running afterwards is destroyed.
     */
    public static boolean waitForDeath(Process proc, long waitMillis) {
        if (proc == null) {
            throw new IllegalStateException("Process isn't running"); //$NON-NLS-1$
        }
        
        int retVal = 0;
        // Turns the wait into an absolute deadline.
        waitMillis += System.currentTimeMillis();
        while (System.currentTimeMillis() < waitMillis) {            
            try {
                // exitValue throws IllegalThreadStateException while the process runs. Polls come
                // every 2 s, so the wait can overrun the deadline by up to 2 s.
                retVal = proc.exitValue();
                if (retVal >= 0) {
                    return true;
                }
                // A process that exits with a negative value gives false and is not destroyed.
                return false;
            } catch (IllegalThreadStateException e) {
                try { 
                    Thread.sleep(2000); 
                } catch (InterruptedException e1) {}
            }
        }
            
        // One last check after the deadline. A process still running is destroyed and false is
        // returned.
        try {
            retVal = proc.exitValue();
            if (retVal >= 0) {
                return true;
            }
        } catch (IllegalThreadStateException e) {
            proc.destroy();
        }
        return false;
    }
}
