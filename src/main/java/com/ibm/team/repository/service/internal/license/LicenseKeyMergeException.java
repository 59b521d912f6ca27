/*
 * Exception for license key merging that carries a user-facing message plus an optional English
 * trace message with parameters, which getTraceMessage formats with NLS.bind.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

public class LicenseKeyMergeException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    private String traceMsg;
    private Object[] traceParams;
    
    /**
     * Passes a null trace message, so getTraceMessage falls back to getMessage().
     */
    public LicenseKeyMergeException(String message) {
        this(message, null);
    }
    
    public LicenseKeyMergeException(String message, String traceMsg, Object ... params) {
        super(message);
        this.traceMsg = traceMsg;
        this.traceParams = params;
    }
    
    public LicenseKeyMergeException(Throwable cause) {
        super(cause);
    }

    /**
     * @return an English-only message suitable for use in trace messages, but not for users
     */
    public String getTraceMessage() {
        // Without a trace message the user message is returned. Otherwise null parameters become
        // "<null>", and anything other than a String, Boolean or Number is replaced by its
        // toString(). The replacement happens inside the stored array, so it persists across
        // calls.
        if (traceMsg == null)
            return getMessage();
        
        if (traceParams != null) {
            for (int i=0; i < traceParams.length; i++) {
                Object o = traceParams[i];
                // Simple types 
                if (o == null)
                    traceParams[i] = "<null>"; //$NON-NLS-1$
                else if (o instanceof String ||
                    o instanceof Boolean ||
                    o instanceof Number) 
                    continue;           
                else
                    traceParams[i] = o.toString();
            }
        }
        return NLS.bind(traceMsg, traceParams);
    }
    
}
