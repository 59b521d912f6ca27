/*
 * Renders a baseline as an HTML preview fragment. convertToDomainObject accepts a BaselineWrapper
 * or an IBaseline, and generateContentAsHTML appends bold-labelled lines for name, comment,
 * creation date and creator to the caller's body buffer. User text is escaped through XMLString
 * before it is appended. The creator is fetched from the baseline's repository, and that fetch is
 * the only step that uses the progress monitor. The four-argument overload delegates with a null
 * monitor.
 */
package com.ibm.team.internal.filesystem.ui.dashboard;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.HistoryBin;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class BaselineDomainAdapter extends DomainAdapter{

	@Override
	protected Object convertToDomainObject(Object object) {
		// A wrapper is unwrapped to its baseline, and an IBaseline passes through as is, so
		// callers can hand over either form; any other input yields null.
		if(object instanceof BaselineWrapper){
			return ((BaselineWrapper) object).getBaseline();			
		}
		if(object instanceof IBaseline){
			return object;
		}
		return null;
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info, IProgressMonitor progress) {
	    // All 100 units of work go to the creator fetch below.
	    SubMonitor monitor = SubMonitor.convert(progress, 100);
		IBaseline baseline = (IBaseline) convertToDomainObject(input);
		
		// Name and comment are escaped, so markup characters in them show literally instead of
		// being parsed as HTML.
		body.append("<b>").append(Messages.BaselineDomainAdapter_1).append("</b> ").append(XMLString.createFromPlainText(baseline.getName()).getXMLText()).append(" <br>"); //$NON-NLS-2$
		body.append("<b>").append(Messages.BaselineDomainAdapter_5).append("</b> ").append(XMLString.createFromPlainText(baseline.getComment()).getXMLText()).append("<br>"); //$NON-NLS-2$ //$NON-NLS-4$
		body.append("<b>").append(Messages.BaselineDomainAdapter_9).append("</b> ").append(HistoryBin.formatDif(baseline.getCreationDate(),true,true)).append("<br>"); //$NON-NLS-2$ //$NON-NLS-4$
		// The baseline's origin is cast to ITeamRepository, and the creator handle is resolved
		// against that repository.
		ITeamRepository repo = (ITeamRepository) baseline.getOrigin();
		try {
			IContributor creator = (IContributor) repo.itemManager().fetchCompleteItem( baseline.getCreator(), 0, monitor.newChild(100));
			// If the fetch returns null or throws TeamRepositoryException, the creator line is
			// left out and the earlier lines stay in the body.
			if(creator !=null ){
				body.append("<b>").append(Messages.BaselineDomainAdapter_13).append("</b> ").append(NLS.bind(Messages.BaselineDomainAdapter_15, XMLString.createFromPlainText(creator.getName()).getXMLText(), XMLString.createFromPlainText(creator.getEmailAddress()).getXMLText())).append("<br>"); //$NON-NLS-2$ //$NON-NLS-4$
			}
		} catch (TeamRepositoryException e) {
		}
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info) {
	    // SubMonitor.convert accepts a null monitor, so passing null here is valid.
	    generateContentAsHTML(head, body, input, info, null);
	}

	@Override
	public String generateTitle(Object input) {
		// The title is fixed and does not depend on the input.
		return Messages.BaselineDomainAdapter_17; 
	}
}
