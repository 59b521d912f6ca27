/*
 * Renders a work item's comments attribute as a short HTML hover: a bold label for the whole
 * comments value, followed by the last comment's HTML. The three-argument generate builds the body
 * into an XMLBuilder through the four-argument overload, appends it to the caller's buffer, and
 * then stores a stylesheet under a head key. getLabelProvider finds the attribute in the work
 * item's project area to get the label provider for the comments value.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.foundation.common.internal.util.XMLBuilder;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.attributevaluelabelprovider.IAttributeValueLabelProvider;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.viewer.CommentsAttributeDomainObject;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class CommentsAttributeTypeHTMLGenerator extends HTMLGenerator {
	
	/**
	 * This is the same key the approvals generator uses, and both generators put the same style
	 * text under it, so each one overwrites the other's entry with identical content.
	 */
	private final static String GENERAL_CSS = "GENERAL_WORKITEM_CSS"; //$NON-NLS-1$
	
	private CommentsAttributeDomainObject fDomainObject;
	
	public CommentsAttributeTypeHTMLGenerator(CommentsAttributeDomainObject domainObject){
		fDomainObject = domainObject;
	}

	/** {@inheritDoc} */
	protected void createControl(HTMLGenerator.Composite parent) {}
	
	/** {@inheritDoc} */
	public void generate(HashMap headDefinitions, StringBuffer content, IDomainAdapter.Info info){
		try {
			XMLBuilder xmlBuilder = new XMLBuilder();
			// A repository exception from the label-provider lookup skips the append, so content
			// receives nothing, while the head is still registered below.
			generate(headDefinitions, xmlBuilder, info, null);
			content.append(xmlBuilder);
		} catch (TeamRepositoryException e) {
			WorkItemRCPUIPlugin.getDefault().log("Exception caught while resolving label provider for comments hover", e); //$NON-NLS-1$
		}
		generateHead(headDefinitions);
	}
	
	public void generate(HashMap headDefinitions, XMLBuilder builder, IDomainAdapter.Info info, IProgressMonitor pm) throws TeamRepositoryException {
		// The last comment must be non-null; CommentsAttributeTypeDomainAdapter checks this before
		// it creates the generator.
		IComment lastComment = fDomainObject.getLastComment();
		IAttributeValueLabelProvider labelProvider = getLabelProvider(pm);
		
		builder.xml("<p><b>"); //$NON-NLS-1$
		// The label provider turns the whole comments collection into one heading text. Unlike the
		// approvals labels, this text is inserted without escapeToHTML.
		builder.xml(labelProvider.getText(fDomainObject.getComments(), pm));
		builder.xml("</b><br>"); //$NON-NLS-1$
		// The comment's HTML content is inserted in its XML text form, between the heading and the
		// closing paragraph tag.
		builder.xml(lastComment.getHTMLContent().getXMLText());
		builder.xml("</p>"); //$NON-NLS-1$
	}
	
	/*
	 * A helper method that generates the HTML header.
	 * Note that '{' and '}' in the HTML are not escaped (no need to do so).
	 */
	protected void generateHead(HashMap map){
		// The style text is identical to the approvals hover's.
		StringBuffer head = new StringBuffer();
		head.append("<style type=\"text/css\">"); //$NON-NLS-1$
		
		head.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$ 
		
		head.append(".{ ").append(MarkupUtil.getGlobalFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		head.append("table{ ").append(MarkupUtil.getFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		head.append("p { text-indent:-16px; margin-left:16px }\n");  //$NON-NLS-1$
		
		head.append("</style>");		
		map.put(GENERAL_CSS, head.toString());
	}
	
	/**
	 * Each call repeats the attribute lookup in the work item's project area; no provider is
	 * cached between generations.
	 */
	private IAttributeValueLabelProvider getLabelProvider(IProgressMonitor pm) throws TeamRepositoryException {
		IWorkItem workItem = fDomainObject.getWorkItem();
		IQueryableAttribute templateAttribute = fDomainObject.getAttribute();
		ITeamRepository repository = (ITeamRepository)workItem.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);

		IAttribute attribute = workItemClient.findAttribute(workItem.getProjectArea(), templateAttribute.getIdentifier(), pm);
		IAttributeValueLabelProvider labelProvider = workItemClient.createLabelProvider(attribute, null);
		return labelProvider;
	}
}
