/*
 * Builds the grid that lists releases. ReleasesTransformer fills the view model from a
 * ReleasesModel: it adds one property column list and one entry per ReleaseEntry, and tags each
 * entry so that ReleasesGadgetFactory can draw one cell per column. The factory picks an action,
 * marker, label, visibility or link cell from the column's ReleaseColumnPropertyDescriptor. Rows
 * are ordered by SortBySequenceValueSorter, or by a ReleaseColumnSorter when a column is sorted,
 * and ArchiveReleasesFilter hides archived rows that are not dirty. Dragging rows runs through the
 * transformer's canMove and move, which renumber sequence values and mark rows and the page dirty,
 * and the ResourceLink widgets built for artifact cells stay in one static array until
 * destoryChildWidgets destroys them.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.ui.ResourceLink.ResourceLinkParameters;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationHandlerProvider;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadQuery;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.workitem.web.ui.internal.ReleasesMessages;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesModel.ReleaseEntry;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesModel.ReleasePageColumns;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageActionMenu.ReleasesActionMenuItems;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageActionMenu.ReleasesPageFilterAction;

import java.util.List;

public class ReleasesPageGridViewer extends DojoObject{

	public Class<ReleasesMessages> _messages = ReleasesMessages.class;

	/**
	 * Default label, kept whenever an entry's value is null.
	 */
	public final static String STRING_EMPTY = "";

	// Track widget, so it can be destroyed
	private static JSArray<_Widget> fChildWidgets = JSArray.create();
	
	/**
	 * Creates the header, row and cell gadgets; setGridViewer should be called before any gadget
	 * is built, because each gadget made here receives the stored fGridViewer.
	 */
	static public class ReleasesGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		private GridViewer fGridViewer;

		public CellGadget newCellGadget(IPropertyColumn column,
				IViewEntry<? extends IMappable> rowEntry) {

			IMappable element = rowEntry.getElement();
			// Rows whose element is not a ReleaseEntry get no cell at all.
			if (!(element instanceof ReleaseEntry)) {
				return null;
			}
			String label = STRING_EMPTY;

			// The cast relies on the column having been built by ReleasesTransformer.addColumn,
			// which gives it a ReleaseColumnPropertyDescriptor; a property with no case below
			// falls through to the null return.
			switch (((ReleaseColumnPropertyDescriptor) column
					.getPropertyDescriptor()).getProperty()) {
			case ACTIONS: {
				ActionCell actionCell = new ActionCell(column, rowEntry, fGridViewer);
				return actionCell;
			}
			case MARKER: {
				MarkerCell markerCell = new MarkerCell(column, rowEntry, fGridViewer);
				return markerCell;
			}
			// A null name becomes an empty label, and archived rows get the archived display
			// class, as in the date and artifact cases.
			case NAME: {
				label = ((ReleaseEntry) element).getName() == null ? label
						: ((ReleaseEntry) element).getName();
				LabelCell nameLabelCell = new LabelCell(label, (String) null, column, rowEntry, fGridViewer);
				if (((ReleaseEntry) element).isArchived()) {
					nameLabelCell.addDisplayClasses("archived");
				}
				return nameLabelCell;
			}
			// Shows the entry's pre-formatted date string, or an empty label when that string is
			// null.
			case RELEASE_DATE: {
				label = ((ReleaseEntry) element).getFormattedReleaseDate() == null ? label
						: ((ReleaseEntry) element).getFormattedReleaseDate();
				LabelCell dateLabelCell = new LabelCell(label, (String) null, column, rowEntry, fGridViewer);
				if (((ReleaseEntry) element).isArchived()) {
					dateLabelCell.addDisplayClasses("archived");
				}
				return dateLabelCell;
			}
			case VISIBILITY: {
				return new VisibilityCell(column, rowEntry, fGridViewer);
			}
			case ARTIFACT: {
				label = ((ReleaseEntry) element).getArtifact() == null ? label
						: ((ReleaseEntry) element).getArtifact();
				// The cell label itself stays empty. When the artifact value is non-empty, a
				// ResourceLink is built on a new anchor with that value as its URI, and the anchor
				// is placed into the cell's gadget element.
				LabelCell artifactLabelCell = new LabelCell(STRING_EMPTY, (String) null, column, rowEntry, fGridViewer);
				if (((ReleaseEntry) element).isArchived()) {
					artifactLabelCell.addDisplayClasses("archived");
				}
				
		    	if (label.length() > 0) {
					ResourceLinkParameters linkParms = new ResourceLinkParameters();
					linkParms.uri = label;
					HTMLAnchorElement artifactLink = (HTMLAnchorElement) dojo.create(HTMLTags.A, null);
					ResourceLink resourceLink = new ResourceLink(linkParms, artifactLink);
					// Kept in the static fChildWidgets array so that destoryChildWidgets can
					// destroy it later; nothing else in this class removes it.
					fChildWidgets.push(resourceLink);
					dojo.place(artifactLink, artifactLabelCell.createGadget());
				}
				
				return artifactLabelCell;
			}
		
			}
			
			// Reached for any column property that no case above handles.
			return null;

		}
		
		public void setGridViewer(GridViewer gridViewer) {
			fGridViewer = gridViewer;					
		}
		
		public ColumnHeaderGadget newHeaderGadget(IColumn column,
				IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, fGridViewer);
		}

		/**
		 * Each row is a GridRow that carries the item display class and is handed this factory and
		 * the stored grid viewer.
		 */
		public ViewEntryGadget newEntryGadget(
				IViewEntry<? extends IMappable> rowEntry,
				IEntryColumn entryColumn, IViewModelReader readAccessor) {
			GridRow result = new GridRow(rowEntry, entryColumn, readAccessor,
					this, fGridViewer);
			String displayClass = "item";
			result.setDisplayClasses(displayClass);

			return result;
		}

	}

	/**
	 * Cell holding a toolbar with the row's edit action menu; key presses and focus moves are
	 * passed straight to that toolbar.
	 */
	private static class ActionCell extends SelectionCell implements IFocusElementProvider, IKeyboardHandler {

		private ToolbarGadget fToolbarGadget;
		private ReleasesPageActionMenu fMenu;

		public ActionCell(IPropertyColumn column,
				IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, rowEntry, viewer, null);
			// The toolbar is registered as a child of this cell. The menu is added only when the
			// row holds a ReleaseEntry, so any other row gets an empty toolbar.
			fToolbarGadget = (ToolbarGadget) registerChild(new ToolbarGadget(viewer));
			if (fRowEntry.getElement() instanceof ReleaseEntry) {
				fMenu = new ReleasesPageActionMenu(ReleasesActionMenuItems.EDIT);								
				fMenu.setInput(fRowEntry, false);
				fToolbarGadget.addAction(fMenu);
			}
		}
		

		@Override
		public void doCreateCellContent(HTMLElement cellContainer) {

			// The superclass content is created first; then the container is marked with the
			// toolbar class and the toolbar element is placed inside it.
			super.doCreateCellContent(cellContainer);
			dojo.addClass(cellContainer, "toolbar");
			
			HTMLElement toolbarElement = fToolbarGadget.createGadget();
			dojo.place(toolbarElement, cellContainer);
		}
		
	    public boolean onKeyDown(KeyboardEvent event) {
	    	return fToolbarGadget.onKeyDown(event);
	    }
	    
	    public boolean nextFocusElement(boolean reset, boolean leftToRight) {
	    	return fToolbarGadget.nextFocusElement(reset, leftToRight);
	    }

	    public HTMLElement getFocusElement() {
	    	return fToolbarGadget.getFocusElement();
	    }
	 	
	}

	/**
	 * Cell that always shows an asterisk element; that element gets the dirty class only when the
	 * row's ReleaseEntry reports isDirty.
	 */
	private static class MarkerCell extends CellGadget {

		public MarkerCell(IPropertyColumn column,
				IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, rowEntry, viewer);
		}

		@Override
		protected void doCreateCellContent(HTMLElement cellContainer) {
			dojo.addClass(cellContainer, "marker");

			HTMLElement dirtyDiv = (HTMLElement) dojo.create(HTMLTags.DIV,
					new HTMLElementAttrs().className("dirtyDiv"));
			dirtyDiv.appendChild(dojo.doc.createTextNode("*"));
			cellContainer.appendChild(dirtyDiv);

			IMappable element = (IMappable) fRowEntry.getElement();
			if (element instanceof ReleaseEntry) {
				ReleaseEntry releaseRow = (ReleaseEntry) element;
				if (releaseRow.isDirty()) {
					dojo.addClass(dirtyDiv, "dirty");
				}
			}
		}
	}

	/**
	 * Cell holding a toolbar with one ReleasesPageFilterAction for the row.
	 */
	private static class VisibilityCell extends CellGadget implements IKeyboardHandler {

		private ToolbarGadget fToolbarGadget;

		public VisibilityCell(IPropertyColumn column,
				IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, rowEntry, viewer);
			fToolbarGadget = (ToolbarGadget) registerChild(new ToolbarGadget(viewer));
			ReleasesPageFilterAction action = new ReleasesPageFilterAction(fRowEntry);
			fToolbarGadget.addAction(action);
		}

		@Override
		protected void doCreateCellContent(
				HTMLElement cellContainer) {
			HTMLElement toolbar = fToolbarGadget.createGadget();
			dojo.place(toolbar, cellContainer);
		}

		/**
		 * Only Enter (key code 13) reaches the toolbar: its default action is cancelled and true
		 * is returned. Any other key returns false without reaching the toolbar.
		 */
		public boolean onKeyDown(KeyboardEvent event) {
			if (event.keyCode == 13) { // Enter key
				fToolbarGadget.onKeyDown(event);
				event.preventDefault();
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Fills the view model from a ReleasesModel and acts as its own move handler for dragging
	 * rows; getElementsToExpandInitially reads the view model that inputChanged stores.
	 */
	public static class ReleasesTransformer extends DojoObject implements IViewModelTransformer, IModificationHandlerProvider,IMoveHandler {

		/**
		 * When true, doRefreshHeader tags the root entry with a header ColumnTag for the item
		 * columns.
		 */
		private boolean fShowHeader = true;
		private ReleasesModel fInput;
		private IViewModel fViewModel;	
		/**
		 * Column tag shared by every release entry; doRefreshHeader sets it, and addChildren and
		 * provideColumnInfo read it.
		 */
		private ColumnTag fItemColumnInfo;
		
		public boolean isShowHeader() {
			return fShowHeader;
		}

		public void setShowHeader(boolean showHeader) {
			this.fShowHeader = showHeader;
		}
		
		public void inputChanged(IViewModel model, Object newInput) {
			fViewModel = model;
			assert fInput == null || fInput instanceof ReleasesModel;
			fInput = (ReleasesModel) newInput;
		}

		public void refreshModel(IViewModelUpdater updateAccessor) {
			// Columns are rebuilt first because addChildren tags each new entry with
			// fItemColumnInfo, which doRefreshHeader sets; with no input, only the columns are
			// added.
			doRefreshHeader(updateAccessor);
			if (fInput != null) {
				for (ReleaseEntry child : fInput.getRootElements()) {
					// Each root release is added with an empty path, and no entries are added
					// beneath it.
					addChildren(new Object[0], child, updateAccessor);
				}
			}
		}
		
		/**
		 * Runs a read query that returns the entries the navigator finds for the given pattern.
		 */
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return fViewModel.readModel(new IViewModelReadQuery<List<IViewEntry<?>>>() {
				public List<IViewEntry<?>> query(IViewModelReader reader) {
					return reader.getEntryNavigator(false).findEntries("*/#/*");
				}
			});
		}		

		private void addChildren(Object[] path, final ReleaseEntry element,
				IViewModelUpdater updateAccessor) {
			IViewEntry<ReleaseEntry> lastEntry = updateAccessor.addEntry(
					IViewModel.Domain.Content, path, element);
			updateAccessor.setTag(lastEntry, fItemColumnInfo);
		}

		/**
		 * Defines the six release columns in display order. Each has a minimum width in pixels and
		 * no maximum, with weights 0, 0, 30, 20, 0 and 40, so only the name, date and artifact
		 * columns get a nonzero weight.
		 */
		private void doRefreshHeader(IViewModelUpdater updateAccessor) {
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn
					.addPropertyColumnList(Types
							.getName(ReleaseEntry.class), updateAccessor);
			addColumn(itemColumns, ReleasePageColumns.ACTIONS, new IColumn.Size(75, IColumn.Unit.px), null, 0, updateAccessor);			
			addColumn(itemColumns, ReleasePageColumns.MARKER,
					new IColumn.Size(10, IColumn.Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ReleasePageColumns.NAME, new IColumn.Size(
					150, IColumn.Unit.px), null, 30, updateAccessor);
			addColumn(itemColumns, ReleasePageColumns.RELEASE_DATE, new IColumn.Size(100,
					IColumn.Unit.px), null, 20, updateAccessor);
			addColumn(itemColumns, ReleasePageColumns.VISIBILITY, new IColumn.Size(
					150, IColumn.Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ReleasePageColumns.ARTIFACT, new IColumn.Size(200,
					IColumn.Unit.px), null, 40, updateAccessor);
			// Entries get a tag that names the item columns; the header tag instead lists them as
			// header column lists on the root entry.
			fItemColumnInfo = new ColumnTag(itemColumns, null);
			if (fShowHeader) {
				ColumnTag headerTag = new ColumnTag(null,
						new IColumnList[] { itemColumns });
				updateAccessor.setTag(updateAccessor
						.getRootEntry(IViewModel.Domain.Content), headerTag);
			}
		}

		/**
		 * Each column takes its identifier and label from the enum value and gets a
		 * ReleaseColumnPropertyDescriptor wrapping that value, which newCellGadget and getSorter
		 * read later.
		 */
		private void addColumn(IPropertyColumnList columnList,
				ReleasePageColumns column, IColumn.Size min, IColumn.Size max,
				double weight, IViewModelUpdater updateAccessor) {
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(),
					null, new ReleaseColumnPropertyDescriptor(column), updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}

		public ColumnTag provideColumnInfo(IViewEntry<?> entry,
				IViewModelReader readAccessor) {
			// Only ReleaseEntry rows get column info; any other entry gets null.
			if (EntryUtils.isType(entry, ReleaseEntry.class)) {
				return fItemColumnInfo;
			}
			return null;
		}

		public IMoveHandler getMoveHandler() {
			return this;
		}

		public ICreateHandler getCreateHandler() {
			return null;
		}

		/**
		 * A move is allowed only onto a ReleaseEntry target whose canMove flag is set, with a
		 * non-null source, and only for Before or After placement. The flag is set true by
		 * SortBySequenceValueSorter.compare and false by ReleaseColumnSorter.compare on a forced
		 * resort, so it follows whichever of those sorters last compared the target. An accepted
		 * request becomes the response data that move reads back.
		 */
		public IMoveHandler.IMoveResponse canMove(
				final IMoveHandler.IMoveRequest request, IViewModelReader readAccessor) {
			if (!(request.getTarget().getElement() instanceof ReleaseEntry) // target not a release entry
					|| request.getSource() == null 	// source is null					
					|| !((ReleaseEntry)request.getTarget().getElement()).canMove()) 	// move is not from controllable column 
			{
				return MoveResponse.DENY;
			} else {
				
				if(request.getLocation() != IModificationPolicy.Location.Before && request.getLocation() != IModificationPolicy.Location.After) {
					return MoveResponse.DENY;
				}	
				return new MoveResponse(request);

			}
		}

		/**
		 * Renumbers sequence values so the dragged sources sit next to the target. Sources below
		 * the target's value count as above it and the rest as below it; the neighbours on each
		 * side are shifted outward to free slots, and the sources are numbered into those slots.
		 * Example: target 10, sources 5 and 6, placed Before: rows 9, 8 and 7 become 7, 6 and 5,
		 * rows 5 and 6 are skipped, the sources get 8 and 9, and the target is set to 10 again.
		 */
		public void move(IMoveHandler.IMoveResponse response,
				IViewModelUpdater updateAccessor) {
			// DENY responses carry null data, so they end here with no change.
			if (!(response.getData() instanceof IMoveHandler.IMoveRequest)) {
				return;
			}
			IViewEntry<?> entry = null;
			IViewEntry<?> target = ((IMoveHandler.IMoveRequest) response.getData()).getTarget();
			
			if (!(target.getElement() instanceof ReleaseEntry)) {
				return;
			}

			int entriesAboveTarget = 0;
			int entriesBelowTarget = 0;
			JSArray<Integer> sequenceNoUp = new JSArray();
			JSArray<Integer> sequenceNoDown = new JSArray();
			for (final IViewEntry<?> source : ((IMoveHandler.IMoveRequest) response.getData())
					.getSource()) {
				if (source.getElement() instanceof ReleaseEntry) {
					
					if (((ReleaseEntry)source.getElement()).getSequenceValue() < ((ReleaseEntry)target.getElement()).getSequenceValue()) {
						sequenceNoUp.push(((ReleaseEntry)source.getElement()).getSequenceValue());
						entriesAboveTarget++;
					} else {
						sequenceNoDown.push(((ReleaseEntry)source.getElement()).getSequenceValue());
						entriesBelowTarget++;
					}
				}
			}
						
			IViewModelNavigator entryNavigator = updateAccessor.getEntryNavigator(true);
			if (entriesAboveTarget > 0) {
				// Starts one below the slots the sources will take: with target 10 and two sources
				// above it, the preceding rows are renumbered from 7 downward.
				int lastSequenceNo = (((ReleaseEntry)target.getElement()).getSequenceValue() - entriesAboveTarget) - 1;
				entry = entryNavigator.predecessorEntry(target);
				while(entry != null && entry.getElement() instanceof ReleaseEntry) {
					// Sources are found by their old sequence value and skipped, so only the other
					// rows are renumbered; each renumbered row is flagged modified and updated in
					// the view.
					if (JSArrays.indexOf((Integer[])sequenceNoUp.toArray(), ((ReleaseEntry)entry.getElement()).getSequenceValue()) == -1) {
						((ReleaseEntry)entry.getElement()).setSequenceValue(lastSequenceNo);
						((ReleaseEntry)entry.getElement()).setModified();
						lastSequenceNo--;
						updateAccessor.update(entry, null);
					} 
					// The walk stops at the first predecessor that is null or not a ReleaseEntry.
					entry = entryNavigator.predecessorEntry(entry);
				}
			}
			if (entriesBelowTarget > 0) {
				// Mirror of the upward case: with target 10 and one source at 14, rows 11, 12 and
				// 13 become 12, 13 and 14, row 14 is skipped, and row 15 is set to 15.
				int firstSequenceNo = (((ReleaseEntry)target.getElement()).getSequenceValue() + entriesBelowTarget) + 1;
				entry = entryNavigator.successorEntry(target);
				while(entry != null && entry.getElement() instanceof ReleaseEntry) {
					if (JSArrays.indexOf((Integer[])sequenceNoDown.toArray(), ((ReleaseEntry)entry.getElement()).getSequenceValue()) == -1) {
						((ReleaseEntry)entry.getElement()).setSequenceValue(firstSequenceNo);
						((ReleaseEntry)entry.getElement()).setModified();
						firstSequenceNo++;
						updateAccessor.update(entry, null);
					}
					entry = entryNavigator.successorEntry(entry);
				}
			}
			
			// Before: sources take the values just below the target in source order, the target
			// takes the next value after them, both are marked modified and dirty, and the page is
			// flagged dirty.
			if (((IMoveHandler.IMoveRequest) response.getData()).getLocation() == IModificationPolicy.Location.Before) {
				int startSequenceNo = ((ReleaseEntry)target.getElement()).getSequenceValue() - entriesAboveTarget;
				for (final IViewEntry<?> source : ((IMoveHandler.IMoveRequest) response.getData()).getSource()) {
					((ReleaseEntry)source.getElement()).setSequenceValue(startSequenceNo);
					((ReleaseEntry)source.getElement()).setModified();
					((ReleaseEntry)source.getElement()).setDirty();
					startSequenceNo++;
					updateAccessor.update(source, null);
				}
				((ReleaseEntry)target.getElement()).setSequenceValue(startSequenceNo);
				((ReleaseEntry)target.getElement()).setModified();
				((ReleaseEntry)target.getElement()).setDirty();
				updateAccessor.update(target, null);
				((ReleasesModel)target.getModel().getInput()).setPageDirty(true);
				
			} else if (((IMoveHandler.IMoveRequest) response.getData()).getLocation() == IModificationPolicy.Location.After) {
				// After: sources are numbered from one past the target in source order and marked
				// modified and dirty, and the page is flagged dirty; the target keeps its value,
				// so target 10 with one source gives that source 11.
				int startSequenceNo = ((ReleaseEntry)target.getElement()).getSequenceValue() + 1;
				for (final IViewEntry<?> source : ((IMoveHandler.IMoveRequest) response.getData()).getSource()) {
					((ReleaseEntry)source.getElement()).setSequenceValue(startSequenceNo);
					((ReleaseEntry)source.getElement()).setModified();
					((ReleaseEntry)source.getElement()).setDirty();
					startSequenceNo++;
					updateAccessor.update(source, null);
				}				
				((ReleasesModel)target.getModel().getInput()).setPageDirty(true);
			} 
		}

		/**
		 * Every location is reported as supported; canMove is what limits drops to Before and
		 * After.
		 */
		public boolean isSupported(IModificationPolicy.Location location) {
			return true;
		}

	}

	/**
	 * Shared through MoveResponse.DENY; its null data makes move return without changes.
	 */
	static public class DenyResponse extends DojoObject implements IMoveHandler.IMoveResponse {

		DenyResponse() {
		}

		public boolean canMove() {
			return false;
		}

		public Object getData() {
			return null;
		}

	}

	/**
	 * Accepting response that carries the move request as its data for move to read back.
	 */
	static public class MoveResponse extends DojoObject implements IMoveHandler.IMoveResponse {

		private final Object fData;

		public final static IMoveHandler.IMoveResponse DENY = new DenyResponse();

		public MoveResponse(Object data) {
			this.fData = data;
		}

		public boolean canMove() {
			return true;
		}

		public Object getData() {
			return fData;
		}

	}

	/**
	 * Keeps every entry that is null or not a ReleaseEntry; among release entries it keeps those
	 * not archived, plus archived ones that are dirty.
	 */
	public static class ArchiveReleasesFilter extends DojoObject implements
			IViewEntryFilter {

		public boolean isFilterProperty(IViewEntry<?> entry, String property) {
			return true;
		}

		public boolean select(IViewEntry<?> entry,
				IViewModelReader readAccessor) {
			if (entry != null && entry.getElement() instanceof ReleaseEntry) {
				return !((ReleaseEntry) entry.getElement()).isArchived()
						|| ((ReleaseEntry) entry.getElement()).isDirty();
			}
			return true;
		}

	}

	/**
	 * Default ordering by sequence value through subtraction: values 3 and 7 give -4, so the first
	 * entry sorts ahead. Comparing two release entries also sets both canMove flags to true, which
	 * the transformer's canMove checks.
	 */
	public static class SortBySequenceValueSorter extends DojoObject implements IViewEntryComparator {

		public static final int DEFAULT_PRIORITY = 75;

		public int getPriority() {
			return DEFAULT_PRIORITY;
		}

		public void inputChanged(IViewModel model, Object newInput) {
		}

		public boolean isComparatorProperty(String property) {
			return true;
		}

		public int compare(IViewEntry<?> e1, IViewEntry<?> e2,
				IViewModelReader readAccessor, boolean forceResort) {
			Object o1 = e1.getElement();
			Object o2 = e2.getElement();
			if (o1 instanceof ReleaseEntry
					&& o2 instanceof ReleaseEntry) {
				((ReleaseEntry) o1).setCanMove(true);
				((ReleaseEntry) o2).setCanMove(true);
				return ((ReleaseEntry) o1).getSequenceValue()
						- ((ReleaseEntry) o2).getSequenceValue();
			}
			// Pairs that are not both ReleaseEntry get Undefined.INT() instead of a number.
			return Undefined.INT();
		}

	}
	
	/**
	 * Sorter for one column whose direction persists across calls; the direction starts at -1, so
	 * isAscending returns false until switchDirection is called.
	 */
	public static class ReleaseColumnSorter extends DojoObject implements IColumnViewEntryComparator {

		public static final int DEFAULT_PRIORITY = 76;
		private ReleasePageColumns fColumnToSort;
		private int fDirection = -1;
	
		public int getPriority() {
			return DEFAULT_PRIORITY;
		}

		public ReleaseColumnSorter(ReleasePageColumns column) {
			fColumnToSort = column;
		}
	
		public void inputChanged(IViewModel model, Object newInput) {
		}

		public boolean isComparatorProperty(String property) {
			// Matches only the property whose name equals the column label, not its identifier.
			return fColumnToSort.getLabel().equals(property);
		}
	
		public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
			Object o1 = e1.getElement();
			Object o2 = e2.getElement();
			// Compares only on a forced resort, and doing so clears the canMove flag on both
			// entries, which makes the transformer's canMove refuse moves onto them.
			if (forceResort && o1 instanceof ReleaseEntry && o2 instanceof ReleaseEntry) {
				((ReleaseEntry) o1).setCanMove(false);
				((ReleaseEntry) o2).setCanMove(false);
				// If either value is null, the pair gets Undefined.INT().
				if (((ReleaseEntry) o1).getPropertyValue(fColumnToSort) != null && ((ReleaseEntry) o2).getPropertyValue(fColumnToSort) != null) {
					if (fColumnToSort == ReleasePageColumns.RELEASE_DATE) {
						// Dates are compared as parsed timestamps rather than as text, and the -1,
						// 0 or 1 result is multiplied by the direction; an earlier first date
						// gives -1, which the default direction of -1 turns into 1.
						long date1 = JSDate.parse(((ReleaseEntry) o1).getPropertyValue(fColumnToSort));
						long date2 = JSDate.parse(((ReleaseEntry) o2).getPropertyValue(fColumnToSort));
						return ((date1 < date2) ? -1 : (date1 == date2) ? 0 : 1) * (fDirection);
					} else {
						// Other columns compare their values with compareTo, with the result
						// scaled by the direction.
						return fDirection * ((ReleaseEntry) o1).getPropertyValue(fColumnToSort).compareTo(((ReleaseEntry) o2).getPropertyValue(fColumnToSort));
					}
				} else {
					return Undefined.INT();
				}
			}
			return Undefined.INT();
		}

		public void switchDirection() {
			fDirection *= -1;
		}

		public boolean isAscending() {
			if (fDirection > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Column metadata backed by a ReleasePageColumns value; the id and name are that value's
	 * identifier and label.
	 */
	public static class ReleaseColumnPropertyDescriptor extends DojoObject implements IColumnPropertyDescriptor {
		
		private ReleasePageColumns fColumn;

		public ReleaseColumnPropertyDescriptor(ReleasePageColumns column) {
			fColumn = column;
		}
		
		public String getId() {
			return fColumn.getIdentifier();
		}

		public String getName() {
			return fColumn.getLabel();
		}

		/**
		 * The name, date, artifact and visibility columns get a new ReleaseColumnSorter on each
		 * call; the action and marker columns return null and are not sortable.
		 */
		public IColumnViewEntryComparator getSorter() {
			if (fColumn != null && (
					fColumn == ReleasePageColumns.NAME || 
					fColumn == ReleasePageColumns.RELEASE_DATE ||
					fColumn == ReleasePageColumns.ARTIFACT ||
					fColumn == ReleasePageColumns.VISIBILITY ) ) {
				return new ReleaseColumnSorter(fColumn);
			} else {
				return null;
			}
		}
		
		public ReleasePageColumns getProperty() {
			return fColumn;
		}
		
	}
	
	/**
	 * Destroys every ResourceLink tracked in the static array, passing preserveDom through, then
	 * replaces the array with an empty one so that cells built later start a new list.
	 */
	static public void destoryChildWidgets(boolean preserveDom) {
		for (_Widget child : (_Widget[]) fChildWidgets.toArray()) {
			child.destroy(preserveDom);
			child = null;
		}
		
		// Release for GC
		fChildWidgets = JSArray.create();
	}
	
}
