/*
 * Connects filesystem change data to the preview framework. Objects that
 * FilesystemHTMLGenerator.isSupported accepts pass through as domain objects, and others become
 * null. HTML comes from a new generator on each call. The plain-text form is only a title, chosen
 * by whether the input is an outgoing or an incoming activity source.
 */
package com.ibm.team.internal.filesystem.ui.dashboard;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.ui.wrapper.PlannedForWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChangesDomainAdapter extends DomainAdapter {

	protected Object convertToDomainObject(Object object) {
		return FilesystemHTMLGenerator.isSupported(object) ? object : null;
	}

	/**
	 * Same as the monitored overload below, except that the generator is given a null progress
	 * monitor.
	 */
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		new FilesystemHTMLGenerator(input).generate(head, body, info, null);
	}

	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info, IProgressMonitor monitor) {
		new FilesystemHTMLGenerator(input).generate(head, body, info, monitor);
	}

	@Override
	public String generateContentAsText(Object input) {
		return generateTitle(input);
	}

	/**
	 * Outgoing is tested first, so an object that is both kinds gets the outgoing message. Any
	 * other activity source, and any other object, gets an empty title.
	 */
	public String generateTitle(Object input) {
		if (input instanceof IActivitySource) {
			if (input instanceof IOutgoingActivitySource) {
				return Messages.ChangesDomainAdapter_0;
			} else if (input instanceof IIncomingActivitySource) {
				return Messages.ChangesDomainAdapter_1;
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * A PlannedForWrapper whose hasMany is false gets a fixed marker string instead of a message.
	 * Every other input, null included, gets ChangesDomainAdapter_3.
	 */
	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		if (input instanceof PlannedForWrapper) {
			PlannedForWrapper wrapper = (PlannedForWrapper)input;
			
			if (wrapper.hasMany()) {
				return Messages.ChangesDomainAdapter_3;
			} else {
				/* don't show nothing. return a string that no one would use */
				return "__do--not__show//"; //$NON-NLS-1$
			}
		}
		
		return Messages.ChangesDomainAdapter_3;
	}
}
