/*
 * Builds the templated body of the attribute picker: a FilteredListBox, OK and Cancel buttons, and
 * two checkboxes that show archived attributes and links. Each search from the list box runs
 * _performSearch, which fetches the attribute tree from QueryClient once when none was passed in.
 * It then turns the tree's top-level children into list entries, cached in _allEntries. Entries
 * are filtered by label prefix and sorted. Toggling a checkbox drops the cache and refreshes the
 * list. OK, double-click and Cancel report back through the callbacks from the parameter object.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.TreeDTO;
import com.ibm.team.workitem.web.client.internal.QueryClient;
import com.ibm.team.workitem.web.ui.internal.QueryMessages;
import com.ibm.team.workitem.web.ui2.internal.widget.FilteredListBox;

class SelectAttributeDialogContent extends _Widget implements _Templated {
	
	static class SelectAttributeDialogContentParams extends _Widget._WidgetParameters {
		public SelectAttributeDialog.IResultCallback<Void> onCancel;
		public SelectAttributeDialog.IResultCallback<AttributeDTO[]> onOk;
		public TreeDTO attributeTree;
		public String filterAttribute;
		public boolean multiSelect;
	}
	
	/**
	 * Resolved once on the prototype, so every instance loads the same template.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/templates/SelectAttributeDialogContent.html"); //$NON-NLS-1$
	protected Class<QueryMessages> _messages = QueryMessages.class;

	/* UI elements */
	private HTMLButtonElement _okCmd;
	/**
	 * The button, checkbox and container fields are filled from the template's attach points
	 * before postCreate runs.
	 */
	private HTMLButtonElement _cancelCmd;
	private HTMLInputElement _filterAccessGroupsCheckbox;
	private HTMLInputElement _filterLinksCheckbox;
	private HTMLElement _listContainer;
	
	
	/* Options */
	private SelectAttributeDialog.IResultCallback<AttributeDTO[]> _onOk;
	private SelectAttributeDialog.IResultCallback<Void> _onCancel;
	private boolean _multiSelect;
	private TreeDTO _attributeTree;
	private String _filterAttribute;

	/* Internal */
	private FilteredListBox _listWidget;
	/**
	 * Unfiltered entries for the current checkbox states; null means they must be rebuilt from the
	 * tree.
	 */
	private JSArray<ListBox.ListBoxEntry> _allEntries;
	/**
	 * Maps each entry's type to an image URI. It starts with the generic attribute image, and each
	 * attribute image URL is added keyed by itself.
	 */
	private JSMap<String> _iconMap;

	/**
	 * Fallback entry type for attributes without their own imageURL, which resolves to the generic
	 * attribute image.
	 */
	private static final String ATTRIB_IMAGE_KEY = "attributeImage"; //$NON-NLS-1$
	
	/**
	 * Creates a <code>SelectAttributeDialogContent</code>.
	 * 
	 * @param params - Parameter object for the widget.
	 */
	public SelectAttributeDialogContent(final SelectAttributeDialogContentParams params) {
		this._onOk = params.onOk;
		this._onCancel = params.onCancel;
		this._multiSelect = params.multiSelect;
		this._attributeTree = params.attributeTree;
		this._filterAttribute = params.filterAttribute;
		final ImageSource attrImg = ImagePool.ATTRIBUTE;
		this._iconMap = new JSMap<String>();
		this._iconMap.put(ATTRIB_IMAGE_KEY, attrImg.toUri());
	}
	
	public void postCreate() {
		super.postCreate();
		// Construct the FilteredListBox
		final FilteredListBox.FilteredListBoxParams params = new FilteredListBox.FilteredListBoxParams();
		params.filterLabel = "Enter a filter string:";
		params.listLabel = "Select attributes:";
		
		// Callbacks are bound to this instance by method name, so renaming these methods also
		// requires changing the strings.
		params.doubleclickCallback = Functions.getFunction(this, "_onElementChosen"); //$NON-NLS-1$
		params.selectionChangedCallback = Functions.getFunction(this, "_onElementSelected"); //$NON-NLS-1$
		params.searchResultProvider = Functions.getFunction(this, "_performSearch"); //$NON-NLS-1$
		params.allowMultipleSelection = this._multiSelect;
		
		params.iconMap = this._iconMap;
		
		this._listWidget = new FilteredListBox(params);
		// Attaches only after the widget exists, which is why this runs in postCreate rather than
		// the constructor.
		this._listContainer.appendChild(this._listWidget.domNode);
		
		// Connect the OK and Cancel buttons
		this.connect(this._okCmd, MouseEventType.CLICK, Functions.getFunction(this, "_doOnOk")); //$NON-NLS-1$
		this.connect(this._cancelCmd, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
				SelectAttributeDialogContent.this._onCancel.invoke(null);
			}
		});
	}
	
	/**
	 * Does nothing until the template's list container exists.
	 */
	public void setFocus() {
		if (this._listContainer != null) {
			this._listWidget.setFocus();
		}
	}
	
	/* Content handling */
	protected void _performSearch(final String filter, final FilteredListBox.ISearchResultCallback callback) {
		final SelectAttributeDialogContent self = this;
		if (this._attributeTree == null) {
			final ServiceResponseHandler.IServiceResponseCallback<TreeDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<TreeDTO>() {

				public void invoke(TreeDTO result) {
					self._attributeTree = result;
					self._evaluateFilteredEntries(filter, result, callback);
				}
				
			};
			
			final ServiceResponseHandler<TreeDTO> srh = 
				new ServiceResponseHandler<TreeDTO>(onSuccess, Functions.getFunction(this, "_handleAttributeError")); //$NON-NLS-1$
			
			// On failure only _handleAttributeError runs, and the list box callback is never
			// invoked for that search.
			QueryClient.getAttributeTree(srh, null);
		} else {
			this._evaluateFilteredEntries(filter, this._attributeTree, callback);
		}
	}
	
	/**
	 * Matching is a case-insensitive label prefix. For example, filter "pr" keeps "Priority" but
	 * drops "Sprint". An empty filter keeps every entry, since indexOf("") is 0.
	 */
	protected void _evaluateFilteredEntries(final String filter, final TreeDTO attributeTree, final FilteredListBox.ISearchResultCallback callback) {
		final JSArray<ListBox.ListBoxEntry> filteredEntries = JSArray.create();
		final JSArray<ListBox.ListBoxEntry> allEntries = this._getAllEntries(attributeTree);
		
		final String lcFilter = filter.toLowerCase();
		for (final ListBox.ListBoxEntry entry : allEntries.toArray()) {
			if (entry.label.toLowerCase().indexOf(lcFilter) == 0) {
				filteredEntries.push(entry);
			}
		}
		
		// Attributes need to be sorted alphabetically
		filteredEntries.sort(new JSArray.IComparator<ListBox.ListBoxEntry>() {
			public int compare(final ListBox.ListBoxEntry lbe1, final ListBox.ListBoxEntry lbe2) {
				final String label1 = lbe1.label;
	            final String label2 = lbe2.label;
	            
	            return JSStrings.localeCompare(label1, label2);
			}
		});
		
		// Only the entries are passed; the other two callback arguments are always null.
		callback.invoke(filteredEntries.toArray(), null, null);
	}

	
	/**
	 * Returns an array of {@link ListBox.ListBoxEntry}s corresponding to the
	 * {@link AttributeDTO}s of the supplied tree.  This method also registers new
	 * image URIs with the icon map.
	 * 
	 * @param attributeTree
	 */
	private JSArray<ListBox.ListBoxEntry> _getAllEntries(final TreeDTO attributeTree) {
		// the entries are cached until one of the filter checkboxes changes
		if (this._allEntries == null) {
			final JSMap<ListBox.ListBoxEntry> entryByLabelMap = new JSMap<ListBox.ListBoxEntry>();
			final JSArray<ListBox.ListBoxEntry> entries = JSArray.create();
			
			final TreeDTO[] attributes = attributeTree.children;
			for (int i=0; i< attributes.length; i++) {
				final AttributeDTO attrib = (AttributeDTO) attributes[i].item;
				this._createEntry(attrib, entries, entryByLabelMap);
			}
				
			this._allEntries = entries;
		}
		return this._allEntries;
	}
	
	
	/**
	 * Creates a <code>ListBoxEntry</code> from the provided 
	 * <code>AttributeDTO</code>. The entry will be added to 
	 * the provided array.  Name clashes are resolved by appending the
	 * external identifier in parenthesis.
	 * 
	 * 
	 * @param attrib
	 * @param entries
	 * @param entryByLabelMap
	 */
	private void _createEntry(final AttributeDTO attrib, final JSArray<ListBox.ListBoxEntry> entries, final JSMap<ListBox.ListBoxEntry> entryByLabelMap) {
		// check property filter first
		if (this._filterAttribute != null && !JSBoolean.toBoolean(Properties.getProperty(attrib, this._filterAttribute))) {
			return;
		}
		
		// check archived filter
		if (!this._filterAccessGroupsCheckbox.checked) {
			if (attrib.isArchived) {
				return;
			}
		}
		
		// check links filter
		if (!this._filterLinksCheckbox.checked) {
			if (attrib.isLink) {
				return;
			}
		}
		
		// Registering the URL under itself lets entry.type double as the icon key.
		final String imageURL = attrib.imageURL;
		if (imageURL != null) {
			this._iconMap.put(imageURL, imageURL);
		}
		
		final ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
		entry.id = attrib.id;
		entry.label = attrib.label;
		entry.value = attrib;
		entry.type = imageURL != null ? imageURL : ATTRIB_IMAGE_KEY;
		
		// The map holds only the first entry for each label. For example, with two non-link
		// "Owner" attributes whose externalIds are a and b, the second becomes "Owner (b)" and the
		// first is relabelled "Owner (a)". A third then gets its own suffix, while the first keeps
		// "Owner (a)".
		final ListBox.ListBoxEntry sameLabelEntry = entryByLabelMap.get(attrib.label);
		if (sameLabelEntry != null) {
			// links keep their label; other attributes with a clashing
			// label get the external identifier appended
			
			if (!attrib.isLink) {
				entry.label = string.substitute("${0} (${1})", new String[]{attrib.label, attrib.externalId}); //$NON-NLS-1$
			}
			
			final AttributeDTO sameLabelAttr = (AttributeDTO) sameLabelEntry.value;
			// Comparing against the attribute's own label ensures the first entry is suffixed at
			// most once, however many clashes follow.
			if (!sameLabelAttr.isLink && sameLabelEntry.label == sameLabelAttr.label) {
				sameLabelEntry.label = string.substitute("${0} (${1})", new String[]{sameLabelAttr.label, sameLabelAttr.externalId}); //$NON-NLS-1$
			}
		} else {
			entryByLabelMap.put(attrib.label, entry);
		}
		
		entries.push(entry);
	}
	
	/* UI handling */
	protected void _onArchivedFilterClicked(final Event event) {
		this._filterClicked(event);
	}
	protected void _onLinksFilterClicked(final Event event) {
		this._filterClicked(event);	
	}
	
	/**
	 * Clearing the cache makes the refresh rebuild entries with the current checkbox states.
	 */
	private void _filterClicked(final Event event) {
		dojo.stopEvent(event);
		this._allEntries = null;
		this._listWidget.refresh(true);
	}
	
	/**
	 * Errors are only logged; the list stays as it was.
	 */
	protected void _handleAttributeError(final TeamRepositoryExceptionData data) {
		Console.error(data);
	}
	
	/**
	 * With nothing selected, the click does nothing and the dialog stays open.
	 */
	protected void _doOnOk(final MouseEvent e) {
		final ListBox.ListBoxEntry[] selection = this._listWidget.getSelection();
		if (selection.length > 0) {
			final JSArray<AttributeDTO> attributes = JSArray.create();
			for (final ListBox.ListBoxEntry entry : selection) {
				attributes.push((AttributeDTO)entry.value);
			}
			this._onOk.invoke(attributes.toArray());
		}
	}
	
	/**
	 * A double-click reports just the chosen entry, even in multi-select mode.
	 */
	protected void _onElementChosen(final ListBox.ListBoxEntry entry) {
		this._onOk.invoke(new AttributeDTO[]{(AttributeDTO)entry.value});
	}
	
	protected void _onElementSelected(final ListBox.ListBoxEntry[] entries) {
		// An empty string re-enables the button; any non-empty selection enables OK.
		this._okCmd.disabled = (entries.length == 0) ? "disabled" : ""; //$NON-NLS-1$ //$NON-NLS-2$		
	}


}
