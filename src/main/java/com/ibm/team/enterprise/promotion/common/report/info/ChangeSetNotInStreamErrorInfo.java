package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.osgi.util.NLS;

/**
 * The message is an NLS pattern whose {0} takes the stream name.
 */
public class ChangeSetNotInStreamErrorInfo extends ErrorInfo {
	// The Stream
	private IWorkspace stream;

	/**
	 * @param errorMessage
	 * @param stream
	 */
	public ChangeSetNotInStreamErrorInfo(String errorMessage, IWorkspace stream) {
		super(errorMessage);
		this.stream = stream;
	}

	/**
	 * @return the stream
	 */
	public IWorkspace getStream() {
		return stream;
	}
	
	/** 
	 * Get the error message to be reported.
	 */
	public String getErrorMessage() {
		// A null stream binds an empty name instead of throwing, so the message still formats.
		String streamName = ""; //$NON-NLS-1$
		if (stream != null) {
			streamName = stream.getName();
		}
		return NLS.bind(errorMessage, streamName);
	}


}
