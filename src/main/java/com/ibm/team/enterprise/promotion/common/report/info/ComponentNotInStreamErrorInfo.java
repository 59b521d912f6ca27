package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.osgi.util.NLS;

/**
 * The message is an NLS pattern where {0} takes the component name and {1} takes the stream name.
 */
public class ComponentNotInStreamErrorInfo extends ErrorInfo {

	// The Stream
	private IWorkspace stream;

	// The Component
	private IComponent component;

	/**
	 * @param errorMessage
	 * @param component
	 * @param stream
	 */
	public ComponentNotInStreamErrorInfo(String errorMessage, IComponent component, IWorkspace stream) {
		super(errorMessage);
		this.component = component;
		this.stream = stream;
	}

	/** 
	 * Get the error message to be reported.
	 */
	public String getErrorMessage() {
		// A null component or stream binds an empty name for that placeholder, so formatting never
		// fails on a missing part.
		String compName = ""; //$NON-NLS-1$ 
		String streamName = ""; //$NON-NLS-1$
		if (component != null) {
			compName = component.getName();
		}
		if (stream != null) {
			streamName = stream.getName();
		}
		return NLS.bind(errorMessage, compName, streamName);
	}


}
