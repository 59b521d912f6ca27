package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;
import com.ibm.team.workitem.rcp.ui.internal.viewer.QueryableLinkAttributeDomainObject;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class QueryableLinkHTMLGenerator extends HTMLGenerator {

	private static final String GENERAL_CSS = "GENERAL_ATTACHMENT_CSS"; //$NON-NLS-1$
	
	private static final String TITLE_CSS_CLASS = "title"; //$NON-NLS-1$
	private static final String TABLE_CSS_CLASS = "tableclass"; //$NON-NLS-1$
	
	private final QueryableLinkAttributeDomainObject fDomainObject;

	/**
	 * @param input The domain object whose references are rendered
	 */
	public QueryableLinkHTMLGenerator(QueryableLinkAttributeDomainObject input) {
		fDomainObject = input;
	}

	/**
	 * This variant renders nothing. All content is built by the overload that takes a monitor.
	 */
	@Override
	protected void createControl(Composite parent) {
	}

	@Override
	protected void createControl(Composite parent, IProgressMonitor monitor) {
		List<IReference> references = fDomainObject.getReferences();

		// The title binds the attribute's display name and the number of references.
		new Label(this,parent, NLS.bind(Messages.QueryableLinkHTMLGenerator_TITLE, fDomainObject.getAttribute().getDisplayName(), references.size())).setCSSClass(TITLE_CSS_CLASS);

		Table referencesTable = new Table(this, parent, 1);
		referencesTable.setCSSClass(TABLE_CSS_CLASS);

		for (IReference reference : references) {
			// The comment is escaped here because Label is built directly, not through an escaping
			// helper.
			String referenceText = safeText(reference.getComment());
			URL iconUrl = Utils.getWorkItemOrReferenceIcon(reference, fDomainObject.getProjectArea(), monitor);
			String uri = Utils.getReferenceURI(reference);
			Label label = null;

			// Only focus tooltips render links. Hover and other previews show plain text. A
			// reference without a URI stays plain text, and an invalid URI reference shows the
			// redirect message instead of a link.
			if (getInfo().isFocusTooltip) {
				if (uri != null) {
					if (Utils.isInvalidURIReference(reference)) {
						label = new Label(this, referencesTable, Utils.getWorkitemErrorRedirectMessage(reference.createURI().toString()));
					}
					else {
						label = addLink(referencesTable, referenceText, uri);
					}
				}
				else label = new Label(this, referencesTable, referenceText);
			}
			else{
				label = new Label(this, referencesTable, referenceText);
			}
			// The icon is set only when one was found for the reference.
			if(label!= null && iconUrl != null){
				label.setImage(iconUrl.toString());
			}
		}

	}

	/**
	 * Create a 'link' to open the ID.  This can be a Work Item or a Reference.
	 * 
	 * @param composite The composite into which the link is placed.
	 * @param itemText The text of the link.
	 * @param itemURI The target of the link.
	 * 
	 */
	private Label addLink(Composite composite, String itemText,String itemURI) {
		Composite c = composite;
		// The label is placed inside the link, so its text becomes the link text.
		c= new Link(this, composite, itemURI);
		return new Label(this,c, itemText);
	}

	private String safeText(String text) {
		// escape the plain text for use in HTML
		return XMLString.createFromPlainText(text).getXMLText();
	}

	/**
	 * Added once per shared head map. The class names match TITLE_CSS_CLASS and TABLE_CSS_CLASS
	 * used on the title label and the table.
	 */
	protected void generateHead(HashMap heads) {
		if (!heads.containsKey(GENERAL_CSS)) {
			StringBuilder css = new StringBuilder();
			css.append("<style type=\"text/css\">"); //$NON-NLS-1$
			css.append("body { overflow: auto; ").append(MarkupUtil.getFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			css.append("img { border-style: none; }"); //$NON-NLS-1$
			css.append(".").append(TITLE_CSS_CLASS).append(" { font-weight: bold; } "); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			css.append(".").append(TABLE_CSS_CLASS).append(" { font-size:1em; } "); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			css.append(".").append(TABLE_CSS_CLASS).append(" img {vertical-align:text-bottom;} "); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			css.append("</style>"); //$NON-NLS-1$
			heads.put(GENERAL_CSS, css.toString());
		}
	}

}
