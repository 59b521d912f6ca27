/*
 * Final wizard page that lists every query parameter with its selected values before the query
 * runs. updateContents gets a map from keys to chosen UIItems; each key is split at the first
 * colon by _createSummaryLabels and rendered by _createSummaryNode as a div with a bold attribute,
 * the operator text and a bulleted value list. The first call appends one div per key, and later
 * calls swap the existing divs in place by position. getSection and getAttributeLabel return null,
 * since this page is not tied to a single condition.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.internal.query.UIItem;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;

public class QueryParameterSummaryPage extends _Widget implements _Templated, IQueryParameterValuePage
{
	/**
	 * The class's fully qualified name serves as the page name.
	 */
	public static final String PAGE_NAME = QueryParameterSummaryPage.class.getName();
	
	/**
	 * Splits a map key into attribute label and operator; only the first occurrence counts.
	 */
	public static final char ATTRIBUTE_LABEL_SEPARATOR = ':';
	
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", 
			"ui/internal/view/query/templates/QueryParameterSummaryPage.html"); //$NON-NLS-1$

	@InitializeInPrototype
	@SuppressWarnings("unused")
	private final Class<Messages> _messages = Messages.class;
    
	private HTMLElement/*DIV*/ _infoSection;
	private HTMLElement _infoTextNode;
	private HTMLElement _summarySectionNode;
	
	private String _pageSummary;

	public QueryParameterSummaryPage(QueryParameterSummaryPageParms params)
	{
		// Unlike QueryParameterConditionPage, this page accepts null params and then falls back to
		// the default summary.
		if(params != null && params.pageSummary != null) {
			this._pageSummary = params.pageSummary;
		} else {
			this._pageSummary = Messages.QueryParameterSummaryPage_SECTION_INFO_DESCRIPTION;
		}
	}

	public void	postCreate()
	{
		ImageSource imageUri = ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/images/assign_values_wizban.png");
		_infoSection.insertBefore(Sprites.create(imageUri, new HTMLElement.HTMLElementAttrs().className("wizard-banner")), _infoTextNode); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Parameters are a map of the parameter name to the selected condition values, 
	 * which can be a combination of user-provided values as well as expanded query variable values.
	 */
	public void updateContents(JSMap<UIItem[]> selectedConditionValues)
	{	
		NodeList childNodes = this._summarySectionNode.childNodes;
		
		if (selectedConditionValues != null)
		{
			// An empty summary section marks the first call, so nodes are appended instead of
			// replaced.
			if (childNodes.length == 0) // create summary labels for the first time
            {
				for(String s: selectedConditionValues.keys()) {
					//create a summary label for this conditionValue and add it
					String[] labels = this._createSummaryLabels(s);
					// Nodes are created from the summary section's own document, so they can be
					// appended to it.
					Node newNode = this._createSummaryNode(labels[0], labels[1], selectedConditionValues.get(s), _summarySectionNode.ownerDocument);
					this._summarySectionNode.appendChild(newNode);
				}
            } 
			else // replace nodes
            {
				// Replacement walks the existing children, not the keys: with three divs, div i is
				// swapped for the node built from keys[i]. This relies on the map giving the same
				// keys in the same order as on the first call.
				String[] keys = selectedConditionValues.keys();
				for(int i=0; i<childNodes.length; i++) {
					String[] labels = this._createSummaryLabels(keys[i]);
					Node newNode = this._createSummaryNode(labels[0], labels[1], selectedConditionValues.get(keys[i]), _summarySectionNode.ownerDocument);

					// replaceChild keeps the live childNodes list at the same length, so index i
					// keeps pointing at the next div to replace.
					this._summarySectionNode.replaceChild(newNode, childNodes.item(i));
				}
            }
		}
	}
	
	public void destroy(boolean preserveDom)
	{
		// Drops this page's reference to the summary node before the widget tears down its DOM.
		this._summarySectionNode = null;
		super.destroy(preserveDom);
    }

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#getSection()
	 */
	@Override
	public ConditionSection getSection() {
		// Null: this page holds no condition section, so callers must handle a null result.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#getAttributeLabel()
	 */
	@Override
	public String getAttributeLabel() {
		// Null, because the summary covers all parameters rather than a single attribute.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		return true;
	}
	
	/**
	 * "Owned By:is" gives ["Owned By", "is"], "Priority" gives ["Priority", ""], and "A:b:c" gives
	 * ["A", "b:c"], because only the first colon splits.
	 */
	private String[] _createSummaryLabels(String s) {
		String attribute = s;
		String operator = "";
		if(s.indexOf(ATTRIBUTE_LABEL_SEPARATOR) > -1) {
			attribute = s.substring(0, s.indexOf(ATTRIBUTE_LABEL_SEPARATOR));
			operator = s.substring(s.indexOf(ATTRIBUTE_LABEL_SEPARATOR) + 1);
		}
		return new String[] {attribute, operator};
	}
	
	private Node _createSummaryNode(String attribute, String operator, UIItem[] values, Document document) {
		//summary label
		Node summaryDiv = document.createElement("div");
		
		Element summaryAttribute = document.createElement("span");
		summaryAttribute.setAttribute("style", "font-weight: bold");
		summaryAttribute.appendChild(document.createTextNode(attribute));
		summaryDiv.appendChild(summaryAttribute);
		
		// The operator is added as plain text after a space; an empty operator leaves just the
		// space after the bold label.
		summaryDiv.appendChild(document.createTextNode(" " + operator));
		
		//summary values
		Element valueList = document.createElement("ul");

		// values must not be null; an empty array gives an empty list.
		for(UIItem value: values) {
			Element listItem = document.createElement("li");
			String text = value.getLabel();
			// An item without a label is shown by its arguments instead.
			if (text == null)
            {
				text = value.getArguments();
            }
			listItem.appendChild(document.createTextNode(text));
			valueList.appendChild(listItem);
		}
		summaryDiv.appendChild(valueList);
		
		//line break
		summaryDiv.appendChild(document.createElement("br"));
		
		return summaryDiv;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.query.IQueryParameterValuePage#focus()
	 */
	@Override
	public void focus()
	{
		
	}
	
	/**
	 * The only extra parameter is the optional page summary; without it the default description is
	 * used.
	 */
	public static class QueryParameterSummaryPageParms extends _Widget._WidgetParameters
	{
		public String pageSummary;
	}
}
