/*
 * Renders a work item's approvals attribute as HTML for a preview hover. The public three-argument
 * generate builds the body into an XMLBuilder through the four-argument overload, appends it to
 * the caller's buffer and then stores a stylesheet under a head key. The body finds the approvals
 * and approval-descriptors attributes in the work item's project area and creates a label provider
 * for each. It then walks the domain object's descriptor-to-approvals map and emits one table per
 * descriptor, holding its type icon, its escaped name and one escaped line per approval.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.foundation.common.internal.util.XMLBuilder;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.attributevaluelabelprovider.IAttributeValueLabelProvider;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ApprovalsAttributeDomainObject;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;

public class ApprovalsAttributeTypeHTMLGenerator extends HTMLGenerator {
	
	/**
	 * The comments generator uses the same key and also writes to it unconditionally, so whichever
	 * generator runs last provides the stylesheet stored there.
	 */
	private final static String GENERAL_CSS = "GENERAL_WORKITEM_CSS"; //$NON-NLS-1$
	
	private ApprovalsAttributeDomainObject fDomainObject;
	
	public ApprovalsAttributeTypeHTMLGenerator(ApprovalsAttributeDomainObject domainObject){
		fDomainObject = domainObject;
	}

	/** {@inheritDoc} */
	protected void createControl(HTMLGenerator.Composite parent) {}
	
	/** {@inheritDoc} */
	public void generate(HashMap headDefinitions, StringBuffer content, IDomainAdapter.Info info){
		try {
			XMLBuilder xmlBuilder = new XMLBuilder();
			generate(headDefinitions, xmlBuilder, info, null);
			// This line is reached only when the whole body was built without a repository
			// exception, so content never receives a partial list of tables.
			content.append(xmlBuilder);
		} catch (TeamRepositoryException e) {
			WorkItemRCPUIPlugin.getDefault().log("Exception caught while resolving content for approvals hover", e); //$NON-NLS-1$
		}
		// Runs on both the success path and the failure path, so the stylesheet is registered even
		// when no body was appended.
		generateHead(headDefinitions);
	}
	
	public void generate(HashMap headDefinitions, XMLBuilder builder, IDomainAdapter.Info info, IProgressMonitor pm) throws TeamRepositoryException {
		IWorkItem workItem = fDomainObject.getWorkItem();
		IQueryableAttribute templateAttribute = fDomainObject.getAttribute();
		// The work item's origin is cast to a repository, which then supplies the work item client
		// used for every lookup below.
		ITeamRepository repository = (ITeamRepository)workItem.getOrigin();
		IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);

		// The template attribute is looked up again by identifier in this work item's project
		// area, because createLabelProvider takes an IAttribute rather than the queryable
		// template.
		IAttribute approvalsAttribute = workItemClient.findAttribute(workItem.getProjectArea(), templateAttribute.getIdentifier(), pm);
		IAttribute approvalDescriptorsAttribute = workItemClient.findAttribute(workItem.getProjectArea(), IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY, pm);
		
		IAttributeValueLabelProvider approvalLabelProvider = workItemClient.createLabelProvider(approvalsAttribute, null);
		IAttributeValueLabelProvider descriptorLabelProvider = workItemClient.createLabelProvider(approvalDescriptorsAttribute, null);
		
		Map<IApprovalDescriptor, Collection<IApproval>> descriptorHierarchy = fDomainObject.getDescriptorHierarchy();
		
		for (Map.Entry<IApprovalDescriptor, Collection<IApproval>> entry: descriptorHierarchy.entrySet()) {
			IApprovalDescriptor descriptor = entry.getKey();
			Collection<IApproval> approvals = entry.getValue();
			
			// The descriptor's type identifier selects the approval type. Its display name becomes
			// the icon's alt text, and its icon URL becomes the image source.
			IApprovalType type = WorkItemApprovals.getType(descriptor.getTypeIdentifier());
			// Descriptor and approval labels are HTML-escaped. The type display name passed to
			// NLS.bind below is not escaped.
			String descriptorName = Utils.escapeToHTML(descriptorLabelProvider.getText(descriptor, pm));
			
			builder.xml("<table style=\"margin-bottom: 0;\">"); //$NON-NLS-1$
			builder.xml("<tr><td><p>"); //$NON-NLS-1$
			// NLS.bind fills {0} with the icon path, {1} with the type display name and {2} with
			// the escaped descriptor name. For example, an empty path from getTypeImagePath yields
			// src="".
			builder.xml(NLS.bind("<img src=\"{0}\" alt=\"{1}\"><strong>{2}</strong><br>", getTypeImagePath(type), new Object[] { type.getDisplayName(), descriptorName })); //$NON-NLS-1$
			// Each approval under the descriptor becomes one line ending in <br>. A descriptor
			// with an empty collection still gets its heading row.
			for (IApproval approval: approvals) {
				String approvalName = Utils.escapeToHTML(approvalLabelProvider.getText(approval, pm));
				builder.xml(approvalName);
				builder.xml("<br>"); //$NON-NLS-1$
			}
			builder.xml("</p></td></tr>"); //$NON-NLS-1$
			builder.xml("</table>"); //$NON-NLS-1$
		}
	}
	
	/*
	 * A helper method that generates the HTML header.
	 * Note that '{' and '}' in the HTML are not escaped (no need to do so).
	 */
	protected void generateHead(HashMap map){
		// Builds a single style block with these parts: a body with no margin and auto scrolling,
		// the global font on the "." selector, the MarkupUtil font on tables, and paragraphs with
		// a -16px text indent offset by a 16px left margin, so each paragraph's first line starts
		// 16px left of its following lines.
		StringBuffer head = new StringBuffer();
		head.append("<style type=\"text/css\">"); //$NON-NLS-1$
		
		head.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$ 
		
		head.append(".{ ").append(MarkupUtil.getGlobalFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		head.append("table{ ").append(MarkupUtil.getFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		head.append("p { text-indent:-16px; margin-left:16px }\n");  //$NON-NLS-1$
		
		head.append("</style>");		
		// put replaces any stylesheet already stored under this key, unlike CategoryHTMLGenerator,
		// which keeps an existing entry.
		map.put(GENERAL_CSS, head.toString());
	}
	
	/**
	 * Converts the type's icon URL to a file URL for the img tag. On an IOException or a null
	 * result it returns the empty string, and the hover then renders without an image source.
	 */
	private String getTypeImagePath(IApprovalType type) {
		String imagePath = new String();
		try {
			URL url = FileLocator.toFileURL(type.getIconURL());
			if (url != null) {
				imagePath = url.toString();
			}
		} catch (IOException e) {
			WorkItemRCPUIPlugin.getDefault().log("Exception caught while retrieving approval type image", e);
		}
		return imagePath;
	}
}
