/*
 * Builds the HTML preview of a category from its handle. createControl resolves the handle with
 * the full profile, then adds a label with the hierarchical name, a line break, and a label with
 * either the plain-text description or a no-description message. A permission failure adds a
 * single message label. Any other repository error is logged and also adds a message label.
 * generateHead contributes its stylesheet at most once per head map.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CategoryHTMLGenerator extends HTMLGenerator {

	private static final String CSS_KEY = "GENERAL_CATEGORY_CSS"; //$NON-NLS-1$
	
	private ICategoryHandle fCategoryHandle;
	
	public CategoryHTMLGenerator(ICategoryHandle category) {
		fCategoryHandle = category;
	}

	protected void createControl(com.ibm.team.jface.preview.HTMLGenerator.Composite composite) {
		// The one-argument variant supplies a NullProgressMonitor, so the resolve and name lookups
		// run without progress reporting.
		createControl(composite, new NullProgressMonitor());
	}
	
	protected void createControl(
			com.ibm.team.jface.preview.HTMLGenerator.Composite composite, IProgressMonitor monitor) {
		try {
			ITeamRepository repository = (ITeamRepository)fCategoryHandle.getOrigin();
			IAuditableClient auditableClient = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
			IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
			// Resolved with the full profile, unlike the adapter's small profile; the description
			// read below comes from this object.
			ICategory category = (ICategory)auditableClient.resolveAuditable(fCategoryHandle, ICategory.FULL_PROFILE, monitor);
			String name = workItemClient.resolveHierarchicalName(category, monitor);
			new Label(this, composite, XMLString.createFromPlainText(name)).setFont(null, -1, false, true);
			new LineBreak(this, composite);
			
			// The HTML description is reduced to plain text. Null or empty text selects the
			// no-description message; otherwise the text is bound into the localized description
			// message.
			String description = category.getHTMLDescription().getPlainText(); 
			if (description == null || description.length() == 0){
				description = Messages.CategoryHTMLGenerator_NO_DESCRIPTION;
			} else {
				description = NLS.bind(Messages.CategoryHTMLGenerator_DESCRIPTION, description);
			}
			// Unlike the name label, this label receives the XML text string rather than the
			// XMLString object.
			new Label(this, composite, XMLString.createFromPlainText(description).getXMLText());
		} catch (PermissionDeniedException x) {
			// Permission failures are shown but not logged, while the other repository errors
			// below are both logged and shown.
			new Label(this, composite, XMLString.createFromPlainText(Messages.CategoryHTMLGenerator_PERMISSION_DENIED));
		} catch (TeamRepositoryException x) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.CategoryHTMLGenerator_EXCEPTION_RESOLVING_CATEGORY, x);
			new Label(this, composite, XMLString.createFromPlainText(Messages.CategoryHTMLGenerator_EXCEPTION_RESOLVING_CATEGORY));
		}
	}

	/*
	 * A helper method that generates the HTML header.
	 * Note that '{' and '}' in the HTML are not escaped (no need to do so).
	 */
	protected void generateHead(HashMap map) {
		// An existing stylesheet under this key is kept, so repeated calls with the same map add
		// nothing.
		if (!map.containsKey(CSS_KEY)){
			StringBuffer css = new StringBuffer();
			css.append("<style type=\"text/css\">"); //$NON-NLS-1$

			css.append("body { overflow: auto; ").append(MarkupUtil.getFont()).append(" }");
			css.append("</style>");
			map.put(CSS_KEY, css.toString());
		}
	}
}
