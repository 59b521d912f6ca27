/*
 * Wizard page that shows one ConditionSection, so the user can pick values for a single query
 * parameter. The constructor stores the section and a summary text from its params. postCreate
 * then moves the section's DOM node into the template's placeholder and inserts the wizard banner
 * before the info text. setTitle and setSelectedMenuItem rewrite the header, info and operator
 * text nodes. destroy tears down the section before the container, and focus passes on to the
 * section while it exists.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.query.OperatorDTO;
import com.ibm.team.workitem.web.client.internal.query.UIItem;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.SectionContainer;

/*
 * A page to pick values for query parameters. Shown in the QueryParameterValueDialog wizard. 
 */
public class QueryParameterConditionPage extends SectionContainer implements _Templated, IQueryParameterValuePage
{
	/**
	 * The _Templated mixin builds this page's DOM from the template found at this module URL.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", 
			"ui/internal/view/query/templates/QueryParameterConditionPage.html"); //$NON-NLS-1$

	/**
	 * These nodes are not assigned in this class; they are expected to come from the template, so
	 * they are only used from postCreate on.
	 */
	private HTMLElement/*DIV*/ _infoSection;
	private HTMLElement _infoTextNode;
	private HTMLElement _headerTextNode;
	private HTMLElement _operatorTextNode;
	private HTMLElement _currentSectionNode;
	private String _attributeLabel;
	private ConditionSection _section;
	private String _pageSummary;


	public QueryParameterConditionPage(QueryParameterConditionPageParms params)
	{
		super(params);
		// The section is stored without a null check; destroy and focus both test for null before
		// using it.
		this._section = params.section;
		
		if(params.pageSummary != null) {
			this._pageSummary = params.pageSummary;
		} else {
			this._pageSummary = Messages.QueryParameterConditionPage_SECTION_INFO_DESCRIPTION;	
		}
	}

	public void	postCreate()
	{
		// dojo.Position.only replaces whatever the placeholder holds with the section's node, so a
		// leftover child cannot stay next to it.
		dojo.place(this._section.domNode, this._currentSectionNode, dojo.Position.only);
		
		ImageSource imageUri = ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/images/assign_values_wizban.png");
		// The banner sprite goes in front of the info text node inside the info section.
		_infoSection.insertBefore(Sprites.create(imageUri, new HTMLElement.HTMLElementAttrs().className("wizard-banner")), _infoTextNode); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public boolean isEditorPart() {
		return false;
	}
	
	public String getAttributeLabel() {
		return this._attributeLabel;
	}
	
	/**
	 * Keeps the label for getAttributeLabel and writes it only as text nodes, so markup in a label
	 * shows as literal text and is not parsed as HTML.
	 */
	public void setTitle(String attributeLabel) {
		this._attributeLabel = attributeLabel;
		parser.replaceChildren(_headerTextNode, BrowserEnvironment.window.document.createTextNode(attributeLabel));
		// For the label Priority the info line reads: Select parameter values for attribute:
		// 'Priority'.
		String summary = JSStrings.substitute(Messages.QueryParameterConditionPage_INFO, attributeLabel);
		parser.replaceChildren(_infoTextNode, BrowserEnvironment.window.document.createTextNode(summary));
	}
	
	public ConditionSection getSection()
	{
		return this._section;
	}
	
	public void destroy(boolean preserveDom)
	{
		if (this._section != null)
		{
			// The section is destroyed and the field cleared before the container's destroy, so a
			// second destroy call skips it.
			this._section.destroy(preserveDom);
			this._section = null;
		}
    
		super.destroy(preserveDom);
    }

	public void setupMenu(String label, IEventHandler<Event> callBackFunction) {
	}

	public void setMenuItems(String[] labels, Object callBackFunction) {
	}

	public void setSelectedMenuItem(OperatorDTO operator) {
		// A null operator leaves the operator text that was shown before.
		if(operator != null) {
			parser.replaceChildren(this._operatorTextNode, BrowserEnvironment.window.document.createTextNode(operator.label));
		}
	}
	
	public static class QueryParameterConditionPageParms extends SectionContainerParameters
	{
		public ConditionSection section;
		public String pageSummary;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#updateContents(com.ibm.jdojo.util.JSMap)
	 */
	@Override
	public void updateContents(JSMap<UIItem[]> selectedConditionValues)
	{
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete()
	{
		// No validation here, so the dialog can always move past this page.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#focus()
	 */
	@Override
	public void focus()
	{
		// After destroy has cleared the section there is nothing to focus.
		if (this.getSection() != null)
		{
			this.getSection().focus();
		}
	}

	@Override
	public void setToggleParameterAction(boolean isEnabled) {
	}
}
