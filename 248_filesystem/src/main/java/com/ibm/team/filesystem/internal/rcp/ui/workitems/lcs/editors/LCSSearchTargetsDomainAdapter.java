/*
 * Adapts search target objects for an HTML preview: unsupported objects convert to null, and each
 * generation call builds a new generator for the input that writes into head and body.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class LCSSearchTargetsDomainAdapter extends DomainAdapter {
	
	@Override
	protected Object convertToDomainObject(Object object){
		return LCSSearchTargetsHTMLGenerator.isSupported(object) ? object : null;
	}
	
	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info){
		// Without a monitor, generation runs with a null monitor.
		new LCSSearchTargetsHTMLGenerator(input).generate(head, body, info, null);
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info, IProgressMonitor monitor){
		new LCSSearchTargetsHTMLGenerator(input).generate(head, body, info, monitor);
	}
	
	@Override
	public String generateJobInfo(Object input, IDomainAdapter.Info info){
		// The same pending message is returned for every input.
		return Messages.LCSSearchTargetsDomainAdapter_PendingMessage;
	}
	
}
