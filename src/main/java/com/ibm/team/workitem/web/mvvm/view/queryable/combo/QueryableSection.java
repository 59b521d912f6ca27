/*
 * A dijit widget that renders one titled section of combo entries. renderValues first destroys the
 * QueryableElement children from the last call, then either shows a status message or builds one
 * QueryableElement per QueryableComboAction and places them all in the container at once. Each
 * element computes an indentation string from an IIndentProvider passed down from the section's
 * parameters, or from a NullIndentProvider when none is given. The _elements array is shared by
 * renderValues, the element accessors and destroy, so destroying the section destroys its children
 * first.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoCompleteAction;

public class QueryableSection extends _Widget implements _Templated { 
	
	static public class QueryableSectionParameters extends _WidgetParameters {		
		public String sectionHeader;
		public IIndentProvider indentProvider;
		
		public native QueryableSectionParameters sectionHeader(String header);
		
		public native QueryableSectionParameters indentProvider(IIndentProvider indentLevelProvider);
	}
	
	private @InitializeInPrototype
	final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
			"mvvm/view/queryable/combo/template/QueryableSection.html");

	private HTMLElement _sectionTitle;
	private HTMLElement _statusMessage;
	private HTMLElement _container;

	/**
	 * Child widgets owned by this section; elements() hands out this live array, which
	 * _destroyListElements later empties in place.
	 */
	private QueryableElement[] _elements = JSArrays.<QueryableElement>create();
	
	private String _title;
	private IIndentProvider _indentProvider;
	
	public QueryableSection(QueryableSectionParameters params, HTMLElement node) {
		super(params, node);
		this._title = params.sectionHeader;
		this._indentProvider = params.indentProvider;
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		// _sectionTitle is a template attach point, so the text is appended only after
		// super.postCreate has built the DOM; a null title leaves it empty.
		if(_title != null) _sectionTitle.appendChild(dojo.doc.createTextNode(_title));
	}
	
	/**
	 * The index is not range-checked.
	 */
	public QueryableElement element(int i) {
		return _elements[i];
	}
	
	public QueryableElement[] elements() {
		return _elements;
	}
	
	public void renderValues(String statusMessage, QueryableComboAction[] actions) {
		_destroyListElements();

		// Example: a message with no actions shows the message; a message with three actions hides
		// it and lists the actions; no message and no actions adds the "Empty" class.
		boolean hasItems = actions.length > 0 || statusMessage != null;
		boolean showStatusMessage = statusMessage != null && actions.length == 0;

		dojo.toggleClass(domNode, "Empty", !hasItems);

		// Placing with only replaces the previous text, so an empty text node clears an old
		// message.
		dojo.place(dojo.doc.createTextNode(showStatusMessage ? statusMessage
				: ""), _statusMessage, dojo.Position.only);

		if (hasItems) {			
			// Building into a fragment inserts every element node in one placement, and only
			// replaces whatever the container held.
			DocumentFragment fragment = dojo.doc.createDocumentFragment();
			for(QueryableComboAction action: actions) {
				QueryableElement elem = new QueryableElement(new QueryableElement.QueryableElementParameters().action(action).indentProvider(_indentProvider), null); 
				fragment.appendChild(elem.domNode);
				JSArrays.push(_elements, elem, new QueryableElement[0]);
			}					
			dojo.place(fragment, _container, dojo.Position.only);	
		}
	}

	private void _destroyListElements() {		
		for(QueryableElement listElement: _elements) {
			listElement.destroy(false);
		}
		JSArrays.splice(_elements, 0, _elements.length);					
		// Guarded so this also works when _container has not been set.
		if(_container != null)
			dojo.empty(_container);					
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Children are destroyed before the section so none of them outlives it.
		this._destroyListElements();
		super.destroy(preserveDom);
	}
	
	/**
	 * One combo row: shows its action's label with highlighting and an optional sprite icon, and
	 * holds an indentation prefix for its tree depth.
	 */
	public static class QueryableElement extends _Widget implements _Templated {
		
		static final public String PARENT_ELEMENT_PREFIX="&#9660;";
		static final public String INDENT_SPACE ="&nbsp;&nbsp;&nbsp;&nbsp;";
		
		static public class QueryableElementParameters extends _WidgetParameters {		
			public QueryableComboAction action;
			public IIndentProvider indentProvider;
			
			public native QueryableElementParameters action(QueryableComboAction action);
			
			public native QueryableElementParameters indentProvider(IIndentProvider indentProvider);			
		}

		private @InitializeInPrototype
		final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
				"mvvm/view/queryable/combo/template/QueryableElement.html");
		
		protected String _prefixValue;
		
		private HTMLElement _icon;
		private HTMLElement _entry;
		
		public final QueryableComboAction action;
		
		public QueryableElement(QueryableElementParameters params,
				HTMLElement node) {
			super(params, node);	
			this.action = params.action;
			// A missing indent provider falls back to NullIndentProvider.
			_prefixValue = _computeIndent(params.indentProvider != null ? params.indentProvider : new NullIndentProvider(), action);			
		}
		
		@Override
		public void postCreate() {
			super.postCreate();			
			
			dojo.place(dojo.doc.createTextNode(action.getLabel()), _entry, dojo.Position.only);
			AutoCompleteAction.highlight(_entry, action);
			
			if(action.iconUrl != null) {				
				dojo.addClass(_icon, Sprites.cssClassName(ImageSource.fromIconUri(action.iconUrl)));
			}
		}
		
		/**
		 * Toggles the Hover class and scrolls into view only when selecting.
		 */
		public void select(boolean select) {
			dojo.toggleClass(domNode, "Hover", select);
			if (select) {
				dijit.scrollIntoView(domNode);
			}
		}
		
		protected String _computeIndent(IIndentProvider indentProvider, QueryableComboAction action) {			
			// An empty array of length n joined by a separator yields n-1 separators, so depth 2
			// gives an array of length 3 and two INDENT_SPACE strings; a parent action then gets
			// PARENT_ELEMENT_PREFIX and any other action one more INDENT_SPACE.
			String indent = new JSArray(indentProvider.getIndent(action)+1).join(INDENT_SPACE);
			indent += action.isParent() ? PARENT_ELEMENT_PREFIX : INDENT_SPACE;
			return indent;
		}
		
	}

}
