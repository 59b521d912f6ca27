/*
 * Error whose stored message is a template with one placeholder for a stream name, filled in each
 * time the message is read.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.osgi.util.NLS;

public class ChangeSetNotInStreamErrorInfo extends ErrorInfo{

    private final IWorkspace stream;
    public ChangeSetNotInStreamErrorInfo(String errorMessage, IWorkspace stream) {
        super(errorMessage);
        this.stream=stream;
    }

    public IWorkspace getStream() {
        return stream;
    }
    
    @Override
    public String getErrorMessage() {
        // With no stream, the placeholder is filled with an empty string.
        String streamName="";
        if (stream != null){
            streamName=stream.getName();
        }
        return NLS.bind(this.errorMessage, streamName);
    }

}
