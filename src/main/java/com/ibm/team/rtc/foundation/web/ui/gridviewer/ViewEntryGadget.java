package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Coordinates;
import com.ibm.jdojo.base.dojo.Position;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTableElement.HTMLTableElementAttrs;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.HTMLTableSectionElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSArrays.IComparator;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.Utils.Direction;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.model.ViewEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Base gadget representing an entry
 */
public abstract class ViewEntryGadget extends GridGadget implements IMappable {

	/**
	 * Same text as WAI_STATE_EXPANDED, but this one is a style class on the gadget node and the
	 * other is an accessibility state name.
	 */
	private static final String	EXPANDED					= "expanded";
    private static final String	COLLAPSED					= "collapsed";
    private static final String	CHILDREN			        = "children";
    private static final String	ENTRY_UNSELECTED			= "entry unselected";
    private static final String	NOCHILDREN			        = "nochildren";
    private static final String	SELECTED			        = "selected";
    private static final String	UNSELECTED			        = "unselected";
    private static final String	ENTRYCOLUMNROOT					= "entryColumnRoot";
    private static final String	WAI_STATE_EXPANDED			    = "expanded";
	private static final String	LOADING						    = "loading";

	/**
	 * Order is significant: toggleBooleanClass treats index 0 as the false state and index 1 as
	 * the true state.
	 */
	private static final String[] ENTRY_CHILD_CLASSES = { NOCHILDREN, CHILDREN };
    private static final String[] ENTRY_EXPANSION_CLASSES = { COLLAPSED, EXPANDED };

	/** Sentinal entries for height, used to detect initial cached state */
	public static final int UNSET_VALUE = -1;

	protected final IViewEntry<? extends IMappable> fViewEntry;
	protected String[] fDisplayClasses;

	protected final IEntryColumn fThisColumn;
	protected final IPropertyColumn[] fPropertyColumns;
	protected CellGadget[] fCells = new CellGadget[0];
	protected HTMLElement fContentElement;
	protected HTMLElement fContentRow;

	boolean		fIsVirtual;
	/** Height of the gadget in virtual element-space, measured once at present time as part of the virtual table context */
	int			fContentHeight	= UNSET_VALUE;	
	/** Virtual table context overall height measurement, includes margin/padding/borders */
	private double fVirtualizationHeight = UNSET_VALUE;

	protected IColumnList[] fHeaders;
	protected HeaderGadget[] fHeaderGadgets = new HeaderGadget[0];
	protected HTMLElement fHeaderElement;

	protected HTMLElement fChildrenElement;
	protected ViewEntryGadget[] fChildEntryGadgets = new ViewEntryGadget[0];
	protected TypedJSMap<IColumnList, HTMLTableRowElement> fEntryColumnContainers;

	protected HTMLElement fConnectionElement;
	protected ConnectionGadget[] fConnectionGadgets = new ConnectionGadget[0];

	protected final IGridGadgetFactory fGadgetFactory;
	protected final IConnectionGadgetFactory fConnectionFactory;

	/**
	 * Initialize an instance.
	 * 
	 * @param viewEntry
	 *            The entry this gadget displays
	 * @param column
	 *            The column within which this gadget resides
	 * @param readAccessor
	 *            Access to the model
	 * @param gadgetFactory
	 *            Factory that produces further gadgets
	 * @param viewer
	 *            Parent grid viewer
	 */
	public ViewEntryGadget(IViewEntry<? extends IMappable> viewEntry, IEntryColumn column, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
		super(viewer);

		fViewEntry = viewEntry;
		fThisColumn = column;
		fIsVirtual = fViewer.fVirtualTableContext != null;

		IPropertyColumn[] propertyColumns = null;
		IColumnList[] headers = null;

		// Only the first column tag is used. Without one, there are no property columns (no
		// content row) and no headers.
		List<ColumnTag> columnTags = viewEntry.getTags(ColumnTag.class);
		if (columnTags.size() > 0) {
			IPropertyColumnList propertyColumnList = columnTags.get(0).getPropertyColumns();
			if (propertyColumnList != null) {
				propertyColumns = propertyColumnList.getColumns(readAccessor);
			}
			headers = columnTags.get(0).getHeaders();
		}

		fPropertyColumns = propertyColumns;
		fHeaders = headers;
		fGadgetFactory = gadgetFactory;
		// Null unless the gadget factory also implements IConnectionGadgetFactory. addLink uses it
		// to create connections.
		fConnectionFactory = (gadgetFactory instanceof IConnectionGadgetFactory) ? (IConnectionGadgetFactory) gadgetFactory : null;
	}

	/**
	 * @return The view representation of the entry that this gadget represents
	 */
	public IViewEntry<? extends IMappable> getViewEntry() {
		return fViewEntry;
	}

	/**
	 * @return The virtual height of the gadget (including margin/padding), or {@link #UNSET_VALUE} if the content height is unknown
	 */
	public double getVirtualHeight() {
		// Without a measured content height there is nothing to add margins to, so the unset
		// marker is passed through. The full height is then computed once and cached; it is not
		// recomputed when the content is rebuilt.
		if (fContentHeight == UNSET_VALUE) {
			return UNSET_VALUE;
		}

		if (fVirtualizationHeight == UNSET_VALUE) {
			fVirtualizationHeight = doGetVirtualHeight();
		}

		return fVirtualizationHeight;
	}

	/**
	 * Adds padding, border and margin on both sides to the content height. For example, 20 plus
	 * padding 2+2, borders 1+1 and margins 0+0 gives 26. A value that does not parse as a number
	 * counts as 0.
	 */
	private double doGetVirtualHeight() {
		double lHeight = fContentHeight;

		if (fContentElement != null) {
			CSS2Attrs lStyle = getComputedStyle(fContentElement);

			for (String lCurrentHeight : getHeightAttributes(lStyle)) {
				double lAttributeHeight = JSNumbers.parseFloat(lCurrentHeight);
				lHeight += (JSNumbers.isNaN(lAttributeHeight) ? 0 : lAttributeHeight);
			}
		}

		return lHeight;
	}

	private String[] getHeightAttributes(CSS2Attrs style) {
		return new String[] { style.paddingBottom, style.paddingTop, style.borderBottomWidth, style.borderTopWidth, style.marginBottom, style.marginTop };
	}

	/**
	 * @return computed style information for the given element
	 */
	protected CSS2Attrs getComputedStyle(Element ele) {
		return dojo.getComputedStyle(ele);
	}

	@Override
	public String getIdentifier() {
		return fViewEntry.getIdentifier();
	}

	/**
	 * Style classes to apply to the content.
	 * 
	 * @param classes
	 *            Styles to pass
	 */
	public void setDisplayClasses(String... classes) {
		// The classes are stored so that later content rebuilds apply them. Existing content only
		// gains classes here; none are removed.
		fDisplayClasses = classes;

		if (fContentElement != null) {
			dojo.addClass(fContentElement, classes);
		}
	}

	/**
	 * Begin edit mode for this entry's content rows/cells.
	 */
	public void doBeginEdit() {
	}

	/**
	 * Create a presentation suitable for drag feedback.
	 * 
	 * @return An HTML representation of the gadget, or null, if the gadget has no visible presentation.
	 */
	public HTMLElement createDragVisuals() {
		if (fContentElement != null) {
			return (HTMLElement) fContentElement.cloneNode(true);
		}

		return null;
	}

	/**
	 * Compute the position of the viewable portion of this gadget (vs its full, possibly virtual size)
	 * 
	 * @return Gadget position in client coordinates, or null if no rendering exists
	 */
	public Coordinates getContentBounds(IPropertyColumn column) {
		// Any exception from the position lookup gives null, the same result as having no
		// rendering.
		try {
			if (column != null) {
				CellGadget cell = getCell(column);
				return cell != null ? dojo.position(cell.getGadgetNode(), false) : null;
			}

			return fContentElement != null ? dojo.position(fContentElement, false) : null;
		}
		catch (Exception ex) {
		}

		return null;
	}

	/**
	 * @param column
	 *            Underlying property column presented by this cell
	 * @return The represented cell, or null if it does not have one
	 */
	public CellGadget getCell(IPropertyColumn column) {
		if (column != null) {
			for (CellGadget cell : fCells) {
				if (cell.fColumn.getIdentifier() == column.getIdentifier()) {
					return cell;
				}
			}
		}

		return null;
	}

	/**
	 * @param id
	 *            Column id
	 * @return The represented cell, or null if none
	 */
	public CellGadget getCellById(String id) {
		for (CellGadget cell : fCells) {
			if (cell.fColumn.getId() == id) {
				return cell;
			}
		}

		return null;
	}

	/**
	 * Return the expansion state
	 * 
	 * @return Flag indicating if the gadget is in the expanded state
	 */
	boolean isExpanded() {
		return dojo.hasClass(fGadgetNode, EXPANDED);
	}

	void setExpansionState(final boolean setExpanded) {
		// Evaluated before the early returns because it is also passed to setExpansionRole below.
		boolean hasVisibleChildren = hasVisibleChildren();
		if (isExpanded() == setExpanded) {
			return;
		}
		else if (setExpanded && !hasVisibleChildren) {
			return;
		}
		else if (isAlwaysExpanded()) {
			return;
		}

		fGadgetNode.className = toggleBooleanClass(fGadgetNode.className, ENTRY_EXPANSION_CLASSES, setExpanded);

		setExpansionRole(setExpanded, hasVisibleChildren);

		// Children are built lazily on the first expansion only. Collapsing keeps
		// fChildrenElement, so later expansions reuse the existing child gadgets.
		if (setExpanded && fChildrenElement == null) {
			getViewModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
				public Void run(IViewModelReader readAccessor) throws RuntimeException {
					doCreateChildren(getVisibleChildren(readAccessor), null, readAccessor);
					return null;
				}
			});
		}
	}

	void setLoadingState(boolean isLoading) {
		dojo.toggleClass(fGadgetNode, LOADING, isLoading);
	}

	/**
	 * Return the selection state
	 * 
	 * @return Flag indicating if the gadget is selected
	 */
	boolean isSelected() {
		return dojo.hasClass(fGadgetNode, SELECTED);
	}

	/**
	 * Update the selection state by toggling the selected/unselected style classes
	 */
	void setSelectionState(boolean setSelected) {
		// Selected and unselected are kept as a pair of classes, so both are toggled together.
		if (isSelected() == setSelected) {
			return;
		}

		dojo.toggleClass(fGadgetNode, SELECTED, setSelected);
		dojo.toggleClass(fGadgetNode, UNSELECTED, !setSelected);
	}

	/**
	 * Add a child gadget to this entry
	 * 
	 * @param viewEntry
	 *            Underlying model entry
	 * @param readAccessor
	 *            The model access for this grid viewer
	 */
	void addChild(IViewEntry<? extends IMappable> viewEntry, IViewModelReader readAccessor) {
		// On the first child the classes switch to "children" and the expansion class follows
		// isAlwaysExpanded. This is done even when the children are not built yet.
		if (fChildEntryGadgets.length == 0) {
			fGadgetNode.className = toggleBooleanClass(toggleBooleanClass(fGadgetNode.className, ENTRY_CHILD_CLASSES, true), ENTRY_EXPANSION_CLASSES, isAlwaysExpanded());
			setExpansionRole(isAlwaysExpanded(), true);
		}

		// If the children were never built, no gadget is created here; the child appears when the
		// entry is first expanded.
		if (fChildrenElement == null) {
			return;
		}

		// Determine the insertion point from the model
		List<IViewEntry<?>> siblings = readAccessor.getEntryNavigator(true).siblingEntries(viewEntry);
		// The child's position comes from the model's sibling order and must lie within 0 to the
		// current number of child gadgets.
		int newChildIndex = siblings.indexOf(viewEntry);
		assert newChildIndex != -1;
		assert newChildIndex >= 0 && newChildIndex <= fChildEntryGadgets.length;

		doCreateChild(viewEntry, newChildIndex, null, readAccessor);
		childAdded(viewEntry);
	}

	/**
	 * Assist action called by {@link #addChild} allowing subclass to perform operations based on the presence of the new child.
	 * 
	 * @param viewEntry
	 *            Entry that was added
	 */
	protected void childAdded(IViewEntry<? extends IMappable> viewEntry) {
	}

	/**
	 * Update the entry, creating the presentation elements and child entries if necessary
	 * 
	 * @param properties
	 *            Columns affected by the update
	 * @param readAccessor
	 *            The model access for the grid view
	 */
	protected void update(String[] properties, IViewModelReader readAccessor) {
		TypedJSSet<IPropertyColumn> columnSet = getColumnsToUpdate(properties, readAccessor);
		// A null column set means every column changed, so the whole content row is rebuilt
		// instead of patching cells one by one.
		if (columnSet != null) {
			if (fContentElement != null)
			{
				// In a virtual table the placeholder cell occupies position 0 of the row, so cell
				// i sits at DOM index i + 1.
				int cellIndexOffset = fViewer.fVirtualTableContext != null ? 1 : 0;
				for (int i = 0; i < fCells.length; ++i) {
					CellGadget cellGadget = fCells[i];
					if (columnSet.contains(cellGadget.fColumn)) {
						IPropertyColumn column = cellGadget.fColumn;

						if (cellGadget.fGadgetNode != null) {
							cellGadget.destroy();
						}

						cellGadget = null;
						try {
							cellGadget = fGadgetFactory.newCellGadget(column, fViewEntry);
						} catch (RuntimeException ex) {
							cellGadget = new ErrorCellGadget(ex, column, fViewEntry, fViewer);
						}
						JSArrays.splice(fCells, i, 1, new CellGadget[] { cellGadget });

						// A virtual entry keeps the replaced cell only in fCells;
						// setVirtual(false) attaches it later.
						if (!fIsVirtual) {
							dojo.place(buildCellRendering(cellGadget), fContentRow, i + cellIndexOffset);
						}
					}
				}
			}
		} else {
			doDisposeContent();
			doCreateContent();
		}

		// Links are refreshed before the header is rebuilt. A null set updates every link of this
		// entry.
		updateLinks(columnSet);

		// The header is always rebuilt, whichever columns changed.
		doDisposeHeader();
		doCreateHeader(readAccessor);
	}

	/**
	 * Return the columns that require updating.
	 * 
	 * @param properties
	 *            IDs of the columns impacted by the update
	 * @param readAccessor
	 *            The model access for the grid view
	 * 
	 * @return The columns that require updating, or null to indicate that all columns shall be updated
	 */
	protected TypedJSSet<IPropertyColumn> getColumnsToUpdate(String[] properties, IViewModelReader readAccessor)
	{
		return null;
	}

	void addPropertyColumn(IPropertyColumn column, IViewModelReader readAccessor) {
	}

	void removePropertyColumn(IPropertyColumn column, IViewModelReader readAccessor) {
	}

	/**
	 * Remove a child from this entry
	 * 
	 * @param childGadget
	 *            The gadget to remove
	 * @param readAccessor
	 *            The model access for the grid view
	 */
	void removeChild(ViewEntryGadget childGadget, IViewModelReader readAccessor) {
		// Removing the last child switches the classes back to "nochildren". This happens before
		// the early return, so an unbuilt entry is updated too.
		if (fChildEntryGadgets.length == 1) {
			fGadgetNode.className = toggleBooleanClass(toggleBooleanClass(fGadgetNode.className, ENTRY_CHILD_CLASSES, false), ENTRY_EXPANSION_CLASSES, isAlwaysExpanded());
			setExpansionRole(isAlwaysExpanded(), false);
		}

		if (fChildrenElement == null) {
			return;
		}

		// The child is destroyed before it is removed from fChildEntryGadgets.
		childGadget.destroy();

		int childIndex = JSArrays.indexOf(fChildEntryGadgets, childGadget);
		assert childIndex != -1;
		JSArrays.splice(fChildEntryGadgets, childIndex, 1);

		childRemoved(childGadget);
	}

	/**
	 * Assist action called by {@link #removeChild} allowing subclass to perform operations based on the presence of the new child
	 * 
	 * @param childGadget
	 *            Child entry that was removed
	 */
	protected void childRemoved(ViewEntryGadget childGadget) {
	}

	/**
	 * Update sort order for the entry. Make no representation updates if the model state is unloaded (based on internal node state).
	 * 
	 * @param readAccessor
	 *            The model access for the grid view
	 */
	void resort(IViewModelReader readAccessor) {
		if (fChildrenElement == null) {
			return;
		}

		// Sorts by each entry's own index, ascending. The DOM walk below then moves each node to
		// match that order.
		JSArrays.sort(fChildEntryGadgets, new IComparator<ViewEntryGadget>() {
			public int compare(ViewEntryGadget left, ViewEntryGadget right) {
				return left.getViewEntry().getOwnIndex() - right.getViewEntry().getOwnIndex();
			}
		});

		// Walk through the nodes to reorder their presentation
		Node currentNode = fChildrenElement.firstChild;
		for (ViewEntryGadget childGadget : fChildEntryGadgets) {
			if (childGadget.fGadgetNode != currentNode) {
				fChildrenElement.removeChild(childGadget.fGadgetNode);
				fChildrenElement.insertBefore(childGadget.fGadgetNode, currentNode);
			}
			else {
				currentNode = currentNode.nextSibling;
			}
		}
	}

	/**
	 * Refresh the entry properties/child set
	 * 
	 * @param readAccessor
	 *            The model access for the grid view
	 */
	void refresh(IViewModelReader readAccessor) {
		doDisposeContent();
		doCreateContent();

		doDisposeHeader();
		doCreateHeader(readAccessor);

		// Children are only rebuilt if they had been built before, so a collapsed, never-expanded
		// entry stays lazy.
		if (fChildrenElement != null) {
			doDisposeChildren();
			doCreateChildren(getVisibleChildren(readAccessor), null, readAccessor);
		}

		fGadgetNode.className = toggleBooleanClass(toggleBooleanClass(fGadgetNode.className, ENTRY_CHILD_CLASSES, hasVisibleChildren()), ENTRY_EXPANSION_CLASSES, isAlwaysExpanded());
		setExpansionRole(isAlwaysExpanded(), fChildEntryGadgets.length > 0);
	}

	/**
	 * Add a link gadget (if this is the source)
	 * 
	 * @param link
	 *            Link entry
	 */
	void addLink(ILinkEntry link) {
		assert link.getSource() == fViewEntry;

		ViewEntryGadget targetGadget = fViewer.getViewEntryGadget(link.getTarget());
		// A connection needs both gadgets. Whichever end is built later creates it, because this
		// returns while the target has no gadget yet.
		if (targetGadget == null) {
			return;
		}

		// Only add links once
		for (ConnectionGadget connectionGadget : fConnectionGadgets) {
			if (connectionGadget.fLink == link) {
				return;
			}
		}

		// The connections container is created on demand, appended to the gadget node.
		if (fConnectionElement == null) {
			fConnectionElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("connections"), fGadgetNode);
		}

		ConnectionGadget connectionGadget = fConnectionFactory.newConnectionGadget(this, targetGadget, link);
		dojo.place(connectionGadget.createGadget(), fConnectionElement);

		JSArrays.push(fConnectionGadgets, connectionGadget);
	}

	/**
	 * Update the given link, if this is the source
	 */
	void updateLink(ILinkEntry link) {
		assert link.getSource() == fViewEntry;

		ViewEntryGadget targetGadget = fViewer.getViewEntryGadget(link.getTarget());
		if (targetGadget == null) {
			return;
		}

		for (ConnectionGadget connectionGadget : fConnectionGadgets) {
			if (connectionGadget.fLink == link) {
				connectionGadget.update();
			}
		}
	}

	/**
	 * Update the set of links for this entry
	 */
	void updateLinks(TypedJSSet<IPropertyColumn> updateColumn) {
		JSArray<ILinkEntry> links = fViewer.getLinks(fViewEntry);
		if (links == null) {
			return;
		}

		for (ILinkEntry link : (ILinkEntry[]) links.toArray()) {
			if (updateColumn != null && updateColumn.contains(link.getColumn()) == false) {
				continue;
			}

			// Connection gadgets live on the source entry's gadget. Links where this entry is the
			// target are handed to the source gadget, if it exists.
			if (link.getSource() == fViewEntry) {
				updateLink(link);
			}
			else {
				ViewEntryGadget sourceGadget = fViewer.getViewEntryGadget(link.getSource());
				if (sourceGadget != null) {
					sourceGadget.updateLink(link);
				}
			}
		}
	}

	/**
	 * Remove a link
	 * 
	 * @param link
	 *            Link entry
	 */
	void removeLink(ILinkEntry link) {
		assert link.getSource() == fViewEntry;

		if (fConnectionElement == null) {
			return;
		}

		for (int i = 0; i < fConnectionGadgets.length; ++i) {
			ConnectionGadget candidate = fConnectionGadgets[i];
			if (candidate.fLink == link) {
				JSArrays.splice(fConnectionGadgets, i, 1);
				candidate.destroy();
			}
		}
	}

	@Override
	protected GridGadget findGadget(int x, int y) {
		// Hit-testing narrows down: the whole node, then content cells (searched horizontally),
		// header lists (vertically), and children (horizontally if they are entry columns,
		// otherwise vertically).
		Coordinates pos = dojo.position(fGadgetNode);
		if (Utils.contains(pos, x, y) == false) {
			return null;
		}

		if (fContentElement != null) {
			pos = dojo.position(fContentElement);
			if (Utils.contains(pos, x, y)) {
				return Utils.find(fCells, x, y, Direction.Horizontal);
			}
		}

		if (fHeaderElement != null) {
			pos = dojo.position(fHeaderElement);
			if (Utils.contains(pos, x, y)) {
				return Utils.find(fHeaderGadgets, x, y, Direction.Vertical);
			}
		}

		if (fChildrenElement != null) {
			pos = dojo.position(fChildrenElement);
			if (Utils.contains(pos, x, y)) {
				return Utils.find(fChildEntryGadgets, x, y, dojo.hasClass(fChildrenElement, ENTRYCOLUMNROOT) ? Direction.Horizontal : Direction.Vertical);
			}
		}

		return null;
	}

	protected void setVirtual(boolean isVirtual) {
		if (fIsVirtual == isVirtual) {
			return;
		}
		fIsVirtual = isVirtual;
		if (fContentElement == null) {
			return;
		}

		// Leaving virtual mode attaches every cell rendering to the content row. Entering it
		// detaches them.
		if (!isVirtual) {
			for (CellGadget cell : fCells) {
				dojo.place(buildCellRendering(cell), fContentRow);
				cell.setVirtual(isVirtual);
			}
		}
		else {
			for (CellGadget cellGadget : fCells) {
				cellGadget.setVirtual(isVirtual);

				// Focus is removed from the whole cell subtree before the cell is detached from
				// the row.
				blurHierarchy(cellGadget.fGadgetNode);
				fContentRow.removeChild(cellGadget.fGadgetNode);
			}
		}
	}

	private void blurHierarchy(HTMLElement element) {
		element.blur();
		NodeList children = element.childNodes;
		for (int i = 0; i < children.length; ++i) {
			Node node = children.item(i);
			try {
				// Non-element children such as text nodes fail here. The exception is ignored so
				// the walk goes on with the next sibling.
				blurHierarchy((HTMLElement) node);
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	protected void doDestroy() {
		doDisposeContent();
		doDisposeHeader();
		doDisposeChildren();
		doDisposeLinks();
	}

	@Override
	protected HTMLElement doCreate() {
		// A new gadget starts out unselected. buildEntry later sets the child and expansion
		// classes.
		return (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(ENTRY_UNSELECTED));
	}

	/**
	 * Construct the gadget representation for this entry, and select/expand it if necessary
	 * 
	 * @param toExpand
	 *            Expansion set, or null if the expansion set should be discarded
	 * @param readAccessor
	 *            The model access for the grid view
	 */
	protected void buildEntry(final TypedJSSet<IViewEntry<?>> toExpand, IViewModelReader readAccessor) {
		final boolean hasChildren = hasChildren(readAccessor);
		// A collapsed column stays collapsed even when it is always expanded. Otherwise the entry
		// expands if it has children and is in toExpand, or if it is always expanded.
		final boolean isExpanded = !isCollapsed() && (hasChildren && toExpand != null && toExpand.contains(fViewEntry) || isAlwaysExpanded());
		final boolean isSelected = fViewEntry.getModel().isSelected(fViewEntry);

		fGadgetNode.className = toggleBooleanClass(toggleBooleanClass(fGadgetNode.className, ENTRY_CHILD_CLASSES, hasChildren), ENTRY_EXPANSION_CLASSES, isExpanded);
		setExpansionRole(isExpanded, hasChildren);

		dojo.toggleClass(fGadgetNode, SELECTED, isSelected);

		doCreateContent();
		doCreateHeader(readAccessor);
		doCreateLinks();

		if (isExpanded) {
			// Unloaded children are fetched first; the children are created in a fresh model read
			// once the callback runs.
			if (hasUnloadedChildren()) {
				// specific case of unloaded entry
				getUnloadedChildren(new ICallback<ViewEntry<?>>() {
					public void call(final ViewEntry<?> item) {
						getViewModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
							public Void run(IViewModelReader readAccessor) throws RuntimeException {
								List<IViewEntry<?>> children = getVisibleChildren(readAccessor);
								// toExpand is passed on so that descendants in the set are
								// expanded as well.
								doCreateChildren(children, toExpand, readAccessor);
								// record the expansion state of the loaded entry in the model
								getViewModel().setEntryExpandState(item, isExpanded);
								return null;
							}
						});
					}
				});
			} else {
				createVisibleChildren(toExpand, readAccessor);
			}
		}
	}

	private void createVisibleChildren(final TypedJSSet<IViewEntry<?>> toExpand, IViewModelReader readAccessor) {
		List<IViewEntry<?>> children = getVisibleChildren(readAccessor);
		doCreateChildren(children, toExpand, readAccessor);
	}

	private boolean isCollapsed() {
		// Only column entries can be collapsed by the viewer; all other entries report false.
		if (EntryUtils.isType(fViewEntry, IColumn.class)) {
			return fViewer.isColumnCollapsed((IColumn) fViewEntry.getElement());
		}
		return false;
	} 

	/**
	 * Some entries are always expanded and rendered as a result.
	 * @return True if never collapsable
	 */
	protected boolean isAlwaysExpanded() {
		return false;
	}

	/**
	 * Create an HTML representation of this entry's properties data, and add the resulting cells to the grid layout.
	 */
	protected HTMLElement doCreateContent() {
		assert fContentElement == null;
		if (fPropertyColumns != null)
		{
			String contentClassNames = "";
			if (fDisplayClasses != null) {
				// The leading space lets the classes be appended directly. For example {"a","b"}
				// gives " a b", and the row class becomes "rowContent a b".
				contentClassNames = ' ' + JSArrays.join(fDisplayClasses, " ");
			}

			CSS2Attrs style = new CSS2Attrs();
			if (fViewer.fVirtualTableContext != null) {
				// In a virtual table the row height comes from the context for this exact class
				// string, instead of being taken from rendered cells.
				fContentHeight = fViewer.fVirtualTableContext.getContentHeight("rowContent" + contentClassNames);
				style.height = fContentHeight + "px"; //$NON-NLS-1$
			}

			// The content table is always the first child of the gadget node. doCreateHeader
			// relies on this when it places the header at index 1.
			fContentElement = (HTMLElement) dojo.create(HTMLTags.TABLE, new HTMLElementAttrs().className("contentTable " + fViewer.getColumnClassName(fThisColumn) + "_resize" + contentClassNames),
					fGadgetNode, Position.first);
			HTMLTableSectionElement body = (HTMLTableSectionElement) dojo.create(HTMLTags.TBODY, null, fContentElement);
			fContentRow = (HTMLElement) dojo.create(HTMLTags.TR, new HTMLElementAttrs().className("rowContent" + contentClassNames).style(style), body);

			// These table attributes are only set for Internet Explorer versions below 8.
			if (dojo.isIE < 8) {
				fContentElement.setAttribute("cellSpacing", "0"); //$NON-NLS-1$ //$NON-NLS-2$
				fContentElement.setAttribute("cellPadding", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (fViewer.fVirtualTableContext != null) {
				// The placeholder cell is one pixel shorter than the row
				style.height = (fContentHeight - 1) + "px";
				dojo.create(HTMLTags.TD, new HTMLElementAttrs().className("virtualPlaceholder").style(style), fContentRow);
			}

			for (IPropertyColumn column : fPropertyColumns) {
				CellGadget cellGadget = null;
				try
				{
					cellGadget = fGadgetFactory.newCellGadget(column, fViewEntry);
				}
				catch (RuntimeException ex)
				{
					cellGadget = new ErrorCellGadget(ex, column, fViewEntry, fViewer);
				}
				JSArrays.push(fCells, cellGadget);
				// Cells are created even when virtual, but they are only attached to the row when
				// not virtual.
				if (!fIsVirtual) {
					dojo.place(buildCellRendering(cellGadget), fContentRow);
				}
			}
		}
		return fContentElement;
	}

	/**
	 * An already rendered cell node is reused. If rendering fails, the cell is replaced in fCells
	 * by an error cell for the same column. This relies on fCells and fPropertyColumns sharing
	 * indexes.
	 */
	private HTMLElement buildCellRendering(CellGadget cellGadget) {
		HTMLElement rendering = null;
		try
		{
			rendering = cellGadget.fGadgetNode;
			if (rendering == null) {
				rendering = cellGadget.createGadget();
			}
		}
		catch (RuntimeException ex)
		{
			int index = dojo.indexOf(fCells, cellGadget);
			assert index != -1;
			
			cellGadget = new ErrorCellGadget(ex, fPropertyColumns[index], fViewEntry, fViewer);
			JSArrays.splice(fCells, index, 1, new CellGadget[] { cellGadget });
			rendering = cellGadget.createGadget();
		}
		return rendering;
	}

	/**
	 * Every expansion is recorded in the viewer's expansion order map. The accessibility expanded
	 * state is dropped for entries without children; otherwise it is set to "true" or "false".
	 */
	private void setExpansionRole(boolean isExpanded, boolean hasChildren) {
		if (isExpanded) {
			// track the order in which entries have been expanded in the viewer
			fViewer.getExpansionOrderMap().put(fViewEntry.getIdentifier(), fViewEntry);
		}
		if (!hasChildren) {
			dijit.removeWaiState(fGadgetNode, WAI_STATE_EXPANDED);
		} else {
			dijit.setWaiState(fGadgetNode, WAI_STATE_EXPANDED, String.valueOf(isExpanded));
		}
	}

	/**
	 * Create the header structure for the entry, and add any header entries, if necessary. Note that this may lead to creating placeholder
	 * cells where no content is defined.
	 */
	protected HTMLElement doCreateHeader(IViewModelReader readAccessor) {
		assert fHeaderElement == null;
		if (fHeaders != null) {
			fHeaderElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("header"));
			// Puts the header right after the content table when there is one, otherwise first.
			dojo.place(fHeaderElement, fGadgetNode, fContentElement != null ? 1 : 0);

			for (IColumnList header : fHeaders) {
				HeaderGadget headerGadget = new HeaderGadget(header, fViewEntry, fThisColumn, readAccessor, fGadgetFactory, fViewer);
				dojo.place(headerGadget.createGadget(), fHeaderElement);

				JSArrays.push(fHeaderGadgets, headerGadget);
			}
		}

		return fContentElement;
	}

	/**
	 * The sum of the heights of all header gadgets; 0 when there are none.
	 */
	protected int getHeaderHeight() {
		int result = 0;

		for (HeaderGadget header : fHeaderGadgets) {
			result += header.fHeight;
		}

		return result;
	}

	/**
	 * Create a child gadgets of this gadget - append them to the containing gadget.
	 * 
	 * @param children
	 *            The children to create
	 * @param toExpand
	 *            Expansion set, or null if the expansion set should be discarded
	 * @param readAccessor
	 *            The model access for the grid view
	 */
	protected void doCreateChildren(List<IViewEntry<?>> children, TypedJSSet<IViewEntry<?>> toExpand, IViewModelReader readAccessor) {
		assert fChildrenElement == null;

		// The children container is always the last child of the gadget node.
		fChildrenElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("entryChildren"), fGadgetNode, Position.last);

		boolean isEntryColumnRoot = false;
		for (IViewEntry<?> child : children) {
			// If any child is an entry column, the container is marked as a column root.
			// findGadget then searches its children horizontally.
			isEntryColumnRoot |= EntryUtils.isType(child, IEntryColumn.class);

			doCreateChild(child, -1, toExpand, readAccessor);
		}

		dojo.toggleClass(fChildrenElement, ENTRYCOLUMNROOT, isEntryColumnRoot);
	}

	/**
	 * Create a child gadget
	 * 
	 * @param child
	 *            The child entry
	 * @param index
	 *            Index within the parent entry that the child will occupy, or -1 to append
	 * @param toExpand
	 *            Expansion set, or null if entries should be expanded later
	 * @param readAccessor
	 *            The model access for the grid view
	 */
	protected void doCreateChild(IViewEntry<?> child, int index, TypedJSSet<IViewEntry<?>> toExpand, IViewModelReader readAccessor) {
		ViewEntryGadget childGadget = doCreateChildGadget(child, readAccessor);

		boolean isEntryColumn = EntryUtils.isType(child, IEntryColumn.class);
		if (isEntryColumn) {
			if (fEntryColumnContainers == null) {
				fEntryColumnContainers = new TypedJSMap<IColumnList, HTMLTableRowElement>();
			}

			// Entry-column children are grouped by their column list: each list gets one table
			// row, and the children sit side by side in it.
			IColumnList columnList = ((IEntryColumn) child.getElement()).getColumnList();

			HTMLTableRowElement containerRow = fEntryColumnContainers.get(columnList);
			if (containerRow == null) {
				HTMLTableElement table = (HTMLTableElement) dojo.create(HTMLTags.TABLE, new HTMLTableElementAttrs().className("entryColumnTable " + fViewer.getColumnClassName(fThisColumn) + "_resize"),
						fChildrenElement);
				HTMLTableSectionElement tableBody = (HTMLTableSectionElement) dojo.create(HTMLTags.TBODY, null, table);
				containerRow = (HTMLTableRowElement) dojo.create(HTMLTags.TR, new HTMLTableElementAttrs().className("columnContainerRow"), tableBody);

				// As in the content row, a virtual table reserves the first cell of the row for a
				// placeholder.
				if (fViewer.fVirtualTableContext != null) {
					dojo.create(HTMLTags.TD, new HTMLElementAttrs().className("virtualPlaceholder"), containerRow);
				}

				fEntryColumnContainers.put(columnList, containerRow);
			}

			HTMLElement gadgetElement = childGadget.createGadget();
			// Entry-column nodes are always appended to their row; index only affects their
			// position in fChildEntryGadgets.
			containerRow.appendChild(gadgetElement);

			if (index != -1) {
				JSArrays.splice(fChildEntryGadgets, index, 0, new ViewEntryGadget[] { childGadget });
			}
			else {
				JSArrays.push(fChildEntryGadgets, childGadget);
			}
		}
		else {
			if (index != -1) {
				dojo.place(childGadget.createGadget(), fChildrenElement, index);
				JSArrays.splice(fChildEntryGadgets, index, 0, new ViewEntryGadget[] { childGadget });
			}
			else {
				dojo.place(childGadget.createGadget(), fChildrenElement);
				JSArrays.push(fChildEntryGadgets, childGadget);
			}
		}

		// The child's content is built only after its node is attached and recorded in
		// fChildEntryGadgets.
		childGadget.buildEntry(toExpand, readAccessor);
	}

	/**
	 * Generates a gadget for a child entry
	 * 
	 * @param child
	 *            The entry for which to generate a gadget
	 * @param readAccessor
	 *            The model access for the grid view
	 * @return The generated gadget for the child
	 */
	protected ViewEntryGadget doCreateChildGadget(IViewEntry<?> child, IViewModelReader readAccessor) {
		return fGadgetFactory.newEntryGadget((IViewEntry<? extends IMappable>) child, fThisColumn, readAccessor);
	}

	/**
	 * Create gadgets representing the links of this entry, on the source entry's gadget
	 */
	protected void doCreateLinks() {
		assert fConnectionElement == null;

		JSArray<ILinkEntry> links = fViewer.getLinks(fViewEntry);
		if (links == null) {
			return;
		}

		// Same source/target delegation as updateLinks, so a link is created whichever of its two
		// entries is built first.
		for (ILinkEntry link : (ILinkEntry[]) links.toArray()) {
			if (link.getSource() == fViewEntry) {
				addLink(link);
			}
			else {
				ViewEntryGadget sourceGadget = fViewer.getViewEntryGadget(link.getSource());
				if (sourceGadget != null) {
					sourceGadget.addLink(link);
				}
			}
		}
	}

	/**
	 * Destroy the content gadgets, if present
	 */
	protected void doDisposeContent() {
		if (fContentElement == null) {
			return;
		}

		// Cells without a node were never rendered, for example in virtual mode, and need no
		// destroy.
		for (CellGadget cellGadget : fCells) {
			if (cellGadget.fGadgetNode != null) {
				cellGadget.destroy();
			}
		}

		fCells = new CellGadget[0];

		// A removal that throws is ignored, so the field below is still cleared and a later create
		// can assert it is null.
		try {
			fGadgetNode.removeChild(fContentElement);
		}
		catch (Exception ex) {
		}

		fContentElement = null;
	}

	/**
	 * Destroy the header gadget, if present
	 */
	protected void doDisposeHeader() {
		if (fHeaderElement == null) {
			return;
		}

		for (HeaderGadget header : fHeaderGadgets) {
			header.destroy();
		}

		fHeaderGadgets = new HeaderGadget[0];

		try {
			fGadgetNode.removeChild(fHeaderElement);
		}
		catch (Exception ex) {
		}

		fHeaderElement = null;
	}

	/**
	 * Destroy the child gadgets, if present
	 */
	protected void doDisposeChildren() {
		if (fChildrenElement == null) {
			return;
		}

		for (ViewEntryGadget child : fChildEntryGadgets) {
			child.destroy();
		}

		fChildEntryGadgets = new ViewEntryGadget[0];

		try {
			fGadgetNode.removeChild(fChildrenElement);
		}
		catch (Exception ex) {
		}

		fChildrenElement = null;
	}

	/**
	 * Destroy link gadgets
	 */
	protected void doDisposeLinks() {
		if (fConnectionElement == null) {
			return;
		}

		for (ConnectionGadget connection : fConnectionGadgets) {
			connection.destroy();
		}

		fConnectionGadgets = new ConnectionGadget[0];

		try {
			fGadgetNode.removeChild(fConnectionElement);
		}
		catch (Exception ex) {
		}

		fConnectionElement = null;
	}

	/**
	 * Replaces one of a pair of mutually exclusive classes with the other, for example with
	 * ENTRY_EXPANSION_CLASSES and doSet true, "entry unselected collapsed" becomes "entry
	 * unselected expanded". Padding with spaces makes the match whole-word only, so "expanded"
	 * never matches inside a longer class name. The wanted class is not added a second time if it
	 * is already present.
	 */
	private String toggleBooleanClass(String classNames, String[] booleanClassNames, boolean doSet) {
		String result = " " + classNames + " ";

		// The class for the requested state is added before the opposite one is removed. The trim
		// strips the padding spaces again.
		int toAddIndex = doSet ? 1 : 0;
		String toAdd = " " + booleanClassNames[toAddIndex] + " ";
		String toRemove = " " + booleanClassNames[1 - toAddIndex] + " ";

		if (result.indexOf(toAdd) < 0) {
			result += toAdd;
		}

		result = result.replace(toRemove, " ");

		return string.trim(result);
	}

	/**
	 * Return flag indicating if there are visible children
	 * 
	 * @return Flag indicating if there are visible children
	 */
	protected boolean hasVisibleChildren() {
		return getViewModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				return getVisibleChildren(readAccessor).size() > 0;
			}
		});
	}

	protected List<IViewEntry<?>> getVisibleChildren(IViewModelReader readAccessor) {
		List<IViewEntry<?>> children = new ArrayList<IViewEntry<?>>();
		for (IViewEntry<?> childEntry : readAccessor.getChildren(fViewEntry)) {
			if (childEntry.isVisible()) {
				children.add(childEntry);
			}
		}
		return children;
	}

	protected boolean hasUnloadedChildren() {
		return fViewEntry.hasUnloadedChildren();
	}

	public void getUnloadedChildren(final ICallback<ViewEntry<?>> callback) {
		// Entries that are not ViewEntry instances have nothing to load; the callback is invoked
		// at once with null.
		if (fViewEntry instanceof ViewEntry<?>) {
			((ViewEntry<?>) fViewEntry).getUnloadedChildren(callback);
		} else {
			callback.call(null);
		}
	}

	/**
	 * Return flag indicating if there are unloaded or visible children
	 * 
	 * @param readAccessor
	 *            The model access for the grid view
	 * @return Flag indicating if there are unloaded or visible children
	 */
	protected boolean hasChildren(IViewModelReader readAccessor) {
		boolean hasChildren = false;
		hasChildren = fViewEntry.hasUnloadedChildren();
		// Unloaded children count as children, so an entry shows as expandable before it has been
		// loaded.
		if (hasChildren || !getVisibleChildren(readAccessor).isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
}
