/*
 * Publishes the file at a given location as a log contribution by always handing ContentPublisher
 * the log extended contribution id, and reports plain text as its default content type.
 */
package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.model.IBuildResultContribution;

public class LogPublisher extends ContentPublisher {

	public LogPublisher(String fileLocation, String label) {
		// Passes null for both content type and character encoding, which leaves them unset by
		// this constructor.
		super(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, fileLocation, label, null, null);
	}

    public LogPublisher(String fileLocation, String label, String contentType, String characterEncoding) {
        super(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, fileLocation, label, contentType, characterEncoding);
    }
	
    @Override
    public String getDefaultContentType() {
        return "text/plain"; //$NON-NLS-1$
    }
}
