/*
 * Describes incoming or outgoing change activity for the preview. Each HTML call builds a fresh
 * FilesystemHTMLGenerator for the input and lets it write into the caller's buffers. The title
 * depends on whether the input is an outgoing or an incoming activity source, and the plain-text
 * form is just that title.
 */
package com.ibm.team.internal.filesystem.ui.dashboard;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class ChangesDomainAdapter extends DomainAdapter{

	@Override
	protected Object convertToDomainObject(Object object) {
		// FilesystemHTMLGenerator.isSupported decides acceptance; supported inputs are returned
		// unchanged, and others give null.
		return FilesystemHTMLGenerator.isSupported(object) ? object : null;	
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info) {
		new FilesystemHTMLGenerator(input).generate(head, body, info, null);
	}		

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info, IProgressMonitor monitor) {
		new FilesystemHTMLGenerator(input).generate(head, body, info, monitor);
	}
	
	@Override
	public String generateContentAsText(Object input) {
		return generateTitle(input);
	}
	
	@Override
	public String generateTitle(Object input) {
		// Outgoing is checked first, so an input that implements both interfaces gets the outgoing
		// title; any other input gets an empty string.
		if(input instanceof IActivitySource){
			if(input instanceof IOutgoingActivitySource){
				return Messages.ChangesDomainAdapter_0;
			}
			if(input instanceof IIncomingActivitySource){
				return Messages.ChangesDomainAdapter_1;
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	@Override
	public String generateJobInfo(Object input, Info info) {
		// Job info is a fixed message, whatever the input.
		return Messages.ChangesDomainAdapter_3; 
	}
}
