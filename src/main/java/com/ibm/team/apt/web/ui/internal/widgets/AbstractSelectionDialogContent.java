/*
 * Builds the body of a selection dialog as a dijit widget: a search input, then either a grid or a
 * tree of items, then an OK/Cancel button bar. The mode depends only on whether a hierarchy input
 * was passed in. In grid mode, filter keystrokes feed a UIItemFilter and the selection lives in
 * fViewModel. In tree mode, the filter text and the checkbox state are kept in fields, and every
 * change rebuilds the tree. Enter, double-click and the OK button all invoke the fOnOK callback,
 * and callers must read the result with getSelection or getTreeSelection to match the mode.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.web.ui.internal.common.viewer.TreeUIItemCell;
import com.ibm.team.apt.web.ui.internal.common.viewer.UIItemCell;
import com.ibm.team.apt.web.ui.internal.util.MappableUIItem;
import com.ibm.team.apt.web.ui.internal.util.MappableUIItemHandle;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.tags.UnfilteredChildrenTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseDoubleClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the gadget factory and model transformer, which are used only when the grid is
 * built.
 */
public abstract class AbstractSelectionDialogContent extends _Widget {

	private final StyledBox.IStyledBoxCallback fOnOK;
	private final StyledBox.IStyledBoxCallback fOnCancel;
	private final boolean fIsMultiselect;
	private String fFilterInputTitle;
	private String fCheckBoxInputTitle;
	private boolean fShowCheckBox;
	/**
	 * Besides being the tree's data, a non-null value switches the widget into tree mode in
	 * setIsTree.
	 */
	private IUIItemHierarchy<IUIItem>[] fInput;
	
	private HTMLButtonElement fOkButton;
	/**
	 * Created only in generateGrid, so it stays null in tree mode, where setSelection and
	 * getSelection cannot be used.
	 */
	protected ViewModel fViewModel;
	private GridViewer fViewer;
	/**
	 * Created only in generateTree; it is null in grid mode.
	 */
	private TreeViewer fTreeViewer;
	private boolean fisTree;
	
	/**
	 * Trimmed text that refreshTree passes to createTree and filterTree; it is null until the
	 * first reset or search, and empty after a reset.
	 */
	private String fFilterValue;
	
	/**
	 * In tree mode this filter is never given criteria; it only satisfies the non-null guard in
	 * the key handler.
	 */
	private UIItemFilter fFilter;
	private HTMLInputElement fFilterInput;
	private HTMLInputElement fCheckBoxInput;

	/**
	 * The same object is handed to the TreeViewer and to each createTree call, so changes made by
	 * the checkbox handler reach the next rebuild.
	 */
	private TreeParser.TreeNodeParams fTreeNodeParams;
	
	public static class AbstractSelectionDialogContentParameters extends _Widget._WidgetParameters{
		public StyledBox.IStyledBoxCallback fOnOK;
		public StyledBox.IStyledBoxCallback fOnCancel;
		public boolean fIsMultiselect;
		private IUIItemHierarchy<IUIItem>[] fInput;
		public String fFilterInputTitle;
		public String fCheckBoxInputTitle;
		public boolean fShowCheckBox;
		public boolean fSort;
	}
	
	public AbstractSelectionDialogContent(final AbstractSelectionDialogContentParameters params) {
		super(params);
		fOnOK = params.fOnOK;
		fOnCancel = params.fOnCancel;
		fIsMultiselect = params.fIsMultiselect;
		fInput = params.fInput;
		fFilterInputTitle = params.fFilterInputTitle;
		fCheckBoxInputTitle = params.fCheckBoxInputTitle;
		fShowCheckBox = params.fShowCheckBox;		
		// Creating the params here records the sort flag before postCreate sets
		// excludeNonDeliverable.
		fTreeNodeParams = new TreeParser.TreeNodeParams();
		fTreeNodeParams.sort = params.fSort;
	}
	
	/** Set the focus to the filter text input.
	 */
	public void focus() {
		if (fFilterInput != null)
		dijit.focus(fFilterInput);
	}
	
	/**
	 * True while the input shows the placeholder text; doSearch clears it on the first real
	 * search, so the dimming class is removed only once.
	 */
	private boolean fisFilterReset = true;
	/**
	 * Puts back the placeholder, empties the stored filter value and dims the input; the text is
	 * selected only if the input was already in the reset state.
	 */
	public void resetFilter(){
	  if(fFilterInput != null){
		fFilterInput.value = "Type Filter Text";
		fFilterValue = "";
		if(fisFilterReset){
			fFilterInput.select();
		}
	    dojo.addClass(fFilterInput, "conditionFilterDisabled");
	    fisFilterReset = true;
	  }
	}
	
	/**
	 * Grid mode only: maps each handle to its entries, replaces the whole model selection with
	 * them, and then reveals each one so it is scrolled into view.
	 */
	public void setSelection(final IUIItemHandle[] selection) {
	
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			@SuppressWarnings("unchecked")
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				List<IViewEntry<?>> toSelect = new ArrayList<IViewEntry<?>>();
				for (IUIItemHandle uiItem : selection) {
					// The model is keyed by mappable wrappers, so each handle is wrapped before
					// lookup; one handle may match zero or several entries.
					toSelect.addAll(readAccessor.getElementEntries(new MappableUIItemHandle<IUIItemHandle<?>>(uiItem)));
				}
				fViewModel.setSelectedEntries(toSelect);
				for (IViewEntry<?> toReveal : toSelect) {
					fViewModel.revealEntry(toReveal);
				}
				
				return null;
			}
		});
	
	}
	
	/**
	 * Calls TreeViewer.setSelection once per handle, in array order.
	 */
	public void setTreeSelection(final IUIItemHandle [] selection){
		for (IUIItemHandle uiItem : selection) {
			fTreeViewer.setSelection(uiItem);
		}
	}
	
	public void setFirstNodeExpanded(){
		fTreeViewer.setFirstNodeExpanded();
	}
	
	/**
	 * Skips selected elements that are not MappableUIItem, so the result is an empty array when
	 * nothing usable is selected.
	 */
	public IUIItem[] getSelection() {
		
		JSArray<IUIItem> result = new JSArray<IUIItem>();
		
		List<?> selectedElements = fViewModel.getSelectedElements();
		for (Object object : selectedElements) {
			if (object instanceof MappableUIItem) {
				IUIItem item = ((MappableUIItem) object).getUIItem();
				result.push(item);
			}
		}
		
		return result.toArray();
	}
	
	/**
	 * Casts every selected tree element to IUIItem, relying on the tree holding only items.
	 */
	public IUIItem [] getTreeSelection(){
		JSArray<IUIItem> result = new JSArray<IUIItem>();
		List<?> selectedElements = fTreeViewer.getSelectedElements();
		for(Object object : selectedElements){
			final IUIItem item = (IUIItem) object;
			result.push(item);
		}
		return result.toArray();
	}
	
	/**
	 * Builds the DOM in order: filter input, optional checkbox label, grid or tree, button bar
	 * last so it sits below the viewer.
	 */
	@Override
	public void postCreate() {
		super.postCreate();

		dojo.addClass(this.domNode, "com-ibm-team-apt-web-ui-internal-widgets-AbstractSelectionDialogContent");
		fFilterInput = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type("search"), domNode);
		dojo.addClass(fFilterInput, "filter");

		if (fFilterInputTitle != null) {
			fFilterInput.setAttribute("title", fFilterInputTitle);
		}
		
		if(fCheckBoxInputTitle != null){
		
			// The checkbox starts checked, so non-deliverable items are excluded at first; with a
			// title but a hidden checkbox, the exclusion is forced on. Without a title the flag is
			// never set, and refreshTree passes VOID instead.
			if(fShowCheckBox){
				HTMLLabelElement labelElement = (HTMLLabelElement) dojo.create(HTMLTags.LABEL, new HTMLInputElement.HTMLInputElementAttrs(), domNode);
				
				fCheckBoxInput = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type("checkbox").className("checkBox"), labelElement);
		        
				dojo.place(dojo.doc.createTextNode(fCheckBoxInputTitle), labelElement);
				
				fCheckBoxInput.setAttribute("checked", "true");
				fTreeNodeParams.excludeNonDeliverable = fCheckBoxInput.checked;
			}else
				fTreeNodeParams.excludeNonDeliverable = true;
		}
		
		// The mode must be computed before the branch, because getIsTree only reads the stored
		// flag.
		setIsTree();
		if(!getIsTree()){
			generateGrid();
		}
		else{
			generateTree();
		}
		
		final HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("button-bar"));
		
		createButtonBar(container);
		
		domNode.appendChild(container);
	}
	
	private void generateGrid(){
		connect(fFilterInput, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				// 40: down arrow
				if (event.keyCode == 40) {
					fViewer.focus();
					return;
				}
				if (fFilter == null) {
					return;
				}

				HTMLInputElement input = (HTMLInputElement) event.target;
				// The criteria is trimmed and lower-cased by the filter; refreshFilters then
				// reruns select on every entry.
				fFilter.setFilterCriteria(input.value);
				fViewer.getViewModel().refreshFilters();
			}
		});

		// The subclass factory decides how rows and cells are rendered.
		fViewer = new GridViewer(new GridViewer.GridViewerAttrs(createGadgetFactory(),
				new SelectionTableStyle()));

		connect(fViewer.domNode, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {

				// 13: enter
				if (event.keyCode == 13) {
					IViewEntry<? extends IMappable> focusedEntry = fViewer.getFocusedViewEntry();
					if (focusedEntry != null) {
						IViewModel viewModel = focusedEntry.getModel();
						// With multi-select, Enter adds the focused entry to the current
						// selection; otherwise it replaces the selection. OK fires even when no
						// entry is focused.
						if (isMultiSelect()) {
							viewModel.setSelected(focusedEntry, true);
						} else {
							List<IViewEntry<?>> selection = new ArrayList<IViewEntry<?>>();
							selection.add(focusedEntry);
							viewModel.setSelectedEntries(selection);
						}
					}

					if (fOnOK != null) {
						fOnOK.invoke();
					}
				}

			}
		});

		fFilter = new UIItemFilter();

		dojo.addClass(this.fViewer.domNode, "content");

		// The model is wired to the viewer, filter and subclass transformer before the viewer is
		// attached to the DOM.
		fViewModel = new ViewModel();

		fViewModel.setViewer(fViewer);
		fViewModel.addFilter(fFilter);
		fViewModel.setModelTransformer(createModelTransformer());
		
		domNode.appendChild(fViewer.domNode);
	}
	
	private void generateTree(){
		connect(fFilterInput, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				// 40: down arrow
				if (event.keyCode == 40) {
					fTreeViewer.focus();
					return;
				}
				if (fFilter == null) {
					return;
				}
				
				doSearch();
			}
		});
		
		// Leaving the input with nothing but whitespace restores the placeholder and dimmed state.
		connect(fFilterInput, EventType.BLUR, new IEventHandler<Event>(){
			public void handle(Event event){				
				String filterVal = dojo.trim(fFilterInput.value);
				if(filterVal.length() == 0){
					resetFilter();
				}
			}
		});

		connect(fFilterInput, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event){	
				// Clicking while the placeholder shows clears it and runs doSearch with empty
				// text, which rebuilds the unfiltered tree; otherwise it selects the text for
				// retyping.
				if(fFilterInput.value == "Type Filter Text"){
					fFilterInput.value = "";
					fFilterValue = "";
					doSearch();
				}else{
					fFilterInput.select();
				}
			}
		});
		
		
		// Copies the checkbox state into the shared tree params and rebuilds, so the tree follows
		// the toggle at once.
		connect(fCheckBoxInput, EventType.CHANGE, new IEventHandler<Event>()
		{
			public void handle(Event e)
			{		
				fTreeNodeParams.excludeNonDeliverable = fCheckBoxInput.checked;
				refreshTree();
			}
		});
		

		TreeViewer.TreeViewerParameters params = new TreeViewer.TreeViewerParameters();

        params.fInput = fInput;
        params.fTreeNodeParams = fTreeNodeParams;

        // The viewer receives the input and the shared params object.
        fTreeViewer = new TreeViewer(params);
        
		connect(fTreeViewer.domNode, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {

				// 13: enter
				if (event.keyCode == 13) {
					// Unlike the grid, Enter fires OK only when at least one tree item is
					// selected.
					IUIItem[] items = getTreeSelection();
					if(items.length > 0){
						if (fOnOK != null) {
							fOnOK.invoke();
						}
					}
				}

			}
		});
		
		connect(fTreeViewer.domNode, MouseEventType.DBL_CLICK, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event){
					IUIItem [] items = getTreeSelection();
					if(items.length > 0){
						if (fOnOK != null) {
							fOnOK.invoke();
						}
					}
			}		
		});
		
		// This handler reads fOkButton, which is only created later in createButtonBar; it runs
		// only on a selection change, after postCreate has finished.
		connectToOnSelectionChanged();	
		
		fFilter = new UIItemFilter();

		dojo.addClass(this.fTreeViewer.domNode, "content");

		
		domNode.appendChild(fTreeViewer.domNode);
	}
	
	/**
	 * Ignores the placeholder text. As an example, typing " ab " stores "ab", un-dims the input on
	 * the first search, marks the filter as not reset and rebuilds the tree.
	 */
	private void doSearch(){
		if(fFilterInput.value != "Type Filter Text"){
		  if(fisFilterReset){
			dojo.removeClass(fFilterInput, "conditionFilterDisabled");
		  }
		  fFilterValue = dojo.trim(fFilterInput.value);
		  fisFilterReset = false;
		  refreshTree();
		}
	}
	
	/**
	 * Rebuilds from scratch: clears the old content, creates the tree with the current text and
	 * params, applies the text filter, then connects the selection listener to the modeled tree
	 * present after the rebuild.
	 */
	private void refreshTree(){
		fTreeViewer.clearContent();
		// When no checkbox title was given, VOID is passed in place of the params, so the
		// exclusion setting is not applied.
		if(fCheckBoxInputTitle != null)
		    fTreeViewer.createTree(fFilterValue, fTreeNodeParams);
		else
			fTreeViewer.createTree(fFilterValue, (TreeParser.TreeNodeParams) JSConstants.VOID);
			
		fTreeViewer.filterTree(fFilterValue);
		connectToOnSelectionChanged();
	}
	
	/**
	 * Each call adds a connection that disables OK while the tree selection is empty and enables
	 * it otherwise.
	 */
	private void connectToOnSelectionChanged(){
		connect(fTreeViewer.getModeledTree(), "onSelectionChanged", new IEventHandler<Event>() {
			public void handle(Event event) {
				IUIItem[] items = getTreeSelection();
				if (items.length == 0) {
					fOkButton.setAttribute("disabled", "true");
				} else {
					fOkButton.removeAttribute("disabled");
				}
			}
		});
	}

	@Override
	public void destroy(boolean preserveDom) {
		if (fViewer != null) {
			this.fViewer.destroy(preserveDom);
		}
		if (fTreeViewer != null){
			this.fTreeViewer.destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}

	/**
	 * Protected so subclasses can replace the bar; a replacement must still assign fOkButton,
	 * which the tree selection handler uses.
	 */
	protected void createButtonBar(HTMLElement container) {
		HTMLElement buttonContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("toolbar"));

		// OK button
		this.fOkButton = (HTMLButtonElement) dojo.create(HTMLTags.BUTTON,
				new HTMLButtonElement.HTMLButtonElementAttrs().innerHTML("OK"),
				buttonContainer);
		
		connect(fOkButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				if (AbstractSelectionDialogContent.this.fOnOK != null) {
					AbstractSelectionDialogContent.this.fOnOK.invoke();
				}
			}
		});

		// Cancel button
		HTMLButtonElement cancelButton = (HTMLButtonElement) dojo.create(
				HTMLTags.BUTTON,
				new HTMLButtonElement.HTMLButtonElementAttrs().innerHTML("Cancel"),
				buttonContainer);
		
		connect(cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				if (AbstractSelectionDialogContent.this.fOnCancel != null) {
					AbstractSelectionDialogContent.this.fOnCancel.invoke();
				}
			}
		});

		container.appendChild(buttonContainer);
	}

	private boolean isMultiSelect() {
		return fIsMultiselect;
	}
	
	/**
	 * Public and recomputed from fInput; postCreate calls it before choosing the grid or the tree.
	 */
	public void setIsTree(){
		if(fInput != null)
			fisTree =  true;
		else
			fisTree = false;
	}
	
	public boolean getIsTree(){
		return fisTree;
	}
	
	/**
	 * Marks the row selected and confirms at once; with multi-select, earlier selections stay
	 * selected.
	 */
	private void onDoubleClick(IViewEntry<? extends IMappable> viewEntry) {
		this.fViewModel.setSelected(viewEntry, true);
		if (fOnOK != null) {
			fOnOK.invoke();
		}
	}

	protected abstract IGridGadgetFactory createGadgetFactory();

	protected abstract IViewModelTransformer createModelTransformer();
	
	/**
	 * setGridViewer must be called before rows or cells are created, or they receive a null
	 * viewer.
	 */
	protected static class GagdetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		private GridViewer fGridViewer;
		private final boolean fShowTwistiesLabels; 
		private final AbstractSelectionDialogContent fSelectionContext;
		private final FutureLabel.IDecorator<IUIItem> fLabelDecorator;

		
		public GagdetFactory(AbstractSelectionDialogContent selectionContext, boolean showTwisties, FutureLabel.IDecorator<IUIItem> labelDecorator) {
			fSelectionContext = selectionContext;
			fShowTwistiesLabels = showTwisties;
			fLabelDecorator = labelDecorator;
		}
		
		public CellGadget newCellGadget(final IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {

			
			// Assumes each row element is a MappableUIItem and builds a handle from its item.
			final IUIItemHandle<IUIItem> itemHandle = UIItemHandle.itemHandleFor(((MappableUIItem) rowEntry.getElement()).getUIItem());
			// With twisties on, cells get the row entry so they can show expansion; otherwise they
			// get the label decorator instead.
			if(fShowTwistiesLabels){
				 return new TreeUIItemCell(itemHandle, rowEntry, column, fGridViewer);
			} else {
                 return new UIItemCell(itemHandle, fLabelDecorator, column, fGridViewer);
			}						
		}

		public void setGridViewer(GridViewer gridViewer){
			fGridViewer = gridViewer;
		}
		
		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			// Returning null gives the selection grid no column header.
			return null;
		}
		
		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry,	IEntryColumn entryColumn, IViewModelReader readAccessor) {
			return new SelectableRow(fSelectionContext, rowEntry, entryColumn, readAccessor, this, fGridViewer);
		}

		
	}

	/**
	 * A grid row that turns clicks into model selection changes and double-clicks into
	 * confirmation through the owning dialog content.
	 */
	protected static class SelectableRow extends GridRow implements
			IMouseClickHandler, IMouseDoubleClickHandler {

		private final AbstractSelectionDialogContent fSelectionContext;

		public SelectableRow(AbstractSelectionDialogContent selectionContext,
				IViewEntry<? extends IMappable> entry,
				IEntryColumn entryColumn,
				IViewModelReader readAccessor,
				IGridGadgetFactory gadgetFactory,
				GridViewer viewer) {
			super(entry, entryColumn, readAccessor, gadgetFactory, viewer);

			fSelectionContext = selectionContext;
			setDisplayClasses(new String[]{"row"});
		}

		
		@Override
		protected HTMLElement doCreateContent() {
			HTMLElement result = super.doCreateContent();
			if (result != null) {
				// Marks rows whose entry has the UnfilteredChildrenTag so they can be styled
				// differently.
				dojo.toggleClass(result, "unfilteredChildren", fViewEntry.hasTag(UnfilteredChildrenTag.INSTANCE));
			}
			return result;
		}


		public boolean onMouseDoubleClick(MouseEvent event) {
			fSelectionContext.onDoubleClick(fViewEntry);
			return true;
		}

		/**
		 * With multi-select, a click toggles the row. With single-select, clicking an already
		 * selected row clears the selection, and clicking any other row makes it the only
		 * selection.
		 */
		public boolean onMouseClick(MouseEvent event) {
			IViewModel viewModel = fViewEntry.getModel();
			boolean isSelected = viewModel.isSelected(fViewEntry);
			if (fSelectionContext.isMultiSelect()) {
				viewModel.setSelected(fViewEntry, !isSelected);
			} else {
				List<IViewEntry<?>> selection = new ArrayList<IViewEntry<?>>();
				if (!isSelected) {
					selection.add(fViewEntry);
				}
				viewModel.setSelectedEntries(selection);
			}
			return true;

		}
	}


	/**
	 * Matches item labels against lower-cased, trimmed criteria.
	 */
	protected static class UIItemFilter extends DojoObject implements IViewEntryFilter {
		
		private String fFilterCriteria;

		public UIItemFilter() {
			super();
		}
		
		public void setFilterCriteria(String filterCriteria) {
			if(filterCriteria != null){
				filterCriteria = dojo.trim(filterCriteria).toLowerCase();
			}
			fFilterCriteria = filterCriteria;
		}

		public boolean isFilterProperty(IViewEntry<?> entry, String property) {
			return true;
		}	

		@SuppressWarnings("unchecked")
		public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
			// Non-item entries are always kept so that structural rows are not hidden.
			if ( !(entry.getElement() instanceof MappableUIItem) ) {
				return true;
			}
			// Null or empty criteria lets every entry through.
			if (fFilterCriteria == null || fFilterCriteria.length() == 0) {
				return true;
			}

			IUIItem item = ((MappableUIItem) entry.getElement()).getUIItem();
			// Case-insensitive substring test: criteria "sp" keeps a label like "Sprint 3".
			if (item.getLabel().toLowerCase().indexOf(fFilterCriteria) != -1) {
				return true;
			}

			// Selected entries stay visible even when their label no longer matches.
			return entry.getModel().isSelected(entry);
		}


	}
	
/**
 * Gives subclasses a one-column layout.
 */
protected abstract static class AbstractTransformer extends DojoObject implements IViewModelTransformer {

		protected ColumnTag fColumnTag;
		
		/**
		 * Adds one column list holding one headingless column with max size 1.0, and keeps a
		 * ColumnTag for it that is reused for every entry.
		 */
		public void refreshModel(IViewModelUpdater updater) {
			final String id = Types.getName(AbstractTransformer.class);

			IPropertyColumnList columnList = updater.getRootColumn().addPropertyColumnList(id, updater);
			IPropertyColumn column = columnList.addColumn(id, null /* heading */, null /* cssClasses */, null /* inline style */, updater);
			column.setSize(null /* desired */, null /* min */, 1.0 /* max */, updater);
			
			fColumnTag = new ColumnTag(columnList, null /* entryTag */);
		}

		/**
		 * Returns null until refreshModel has run.
		 */
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return fColumnTag;
		}

		public List<IViewEntry<?>> getElementsToExpandInitially() {
			// Null here means no entries are expanded at the start.
			return null;
		}

	}
}
