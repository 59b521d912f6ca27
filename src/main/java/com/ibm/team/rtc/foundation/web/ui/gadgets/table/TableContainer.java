package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojox.util.OrderedMap;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractStylableDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;

/**
 *	A panel may hold various number of tables
 *
 */
public class TableContainer extends AbstractStylableDojoObjectHTMLGadget implements IDestroyable, IRefreshable
{
	/**
	 * A panel may hold various number of tables
	 */
	private final OrderedMap<Table> fTablesByIdentifier;

	/**
	 * A list of root table element nodes to destroy later
	 */
	private JSArray<HTMLElement> fDomNodesToDestroy;

	/**
	 * Indicates that updates to the panel's UI are allowed
	 */
	private boolean fAreUpdatesAllowed;

	/**
	 * Css class name
	 */
	public static final String TABLE_CONTAINER_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableContainer"; //$NON-NLS-1$

	/**
	 * Object that links tables together
	 */
	private TableLinker fTableLinker;

	/**
	 * Creates a table panel
	 */
	public TableContainer()
	{
		// Map order is the order in which the tables' root elements appear inside the container's
		// div.
		fTablesByIdentifier = new OrderedMap<Table>();
		// Root elements of removed or replaced tables are parked here while updates are off. They
		// are detached the next time allowUpdates runs.
		fDomNodesToDestroy = new JSArray<HTMLElement>();
		fAreUpdatesAllowed = true;
		addClass(TABLE_CONTAINER_CLASS_NAME);
	}

	/**
	 * Sets wheather or not the tables in this TableContainer should link.
	 * 
	 * @param tableLink
	 *            If <code>true</code>, tables will link together.
	 */
	public void setShouldTablesLink(boolean tableLink)
	{
		// Acts only on a change of state. Enabling when a linker exists, or disabling when none
		// exists, does nothing.
		if (tableLink && fTableLinker == null)
		{
			fTableLinker = new TableLinker();

			// Tables added before linking was turned on are registered with the new linker, so
			// every current table is linked.
			Table[] tables = fTablesByIdentifier.getValueArray();
			for (Table table : tables)
			{
				fTableLinker.addTable(table);
			}
		}
		else if (!tableLink && fTableLinker != null)
		{
			// Clearing before dropping the reference unlinks the current tables rather than
			// leaving them tied together.
			fTableLinker.clear();
			fTableLinker = null;
		}
	}

	/**
	 * Sets whether updates to the tables should be converted to DOM updates immediately. If this method is called with
	 * <code>areUpdatesAllowed</code> set to <code>false</code> then the following things are true.
	 * <ul>
	 * <li>All changes made to the widget's contents are made to the Java model only.</li>
	 * <li>The widget will not re-layout itself as its contents change.</li>
	 * <li>Widget listeners will not fire events.</li>
	 * <li>Accessibility tool tips will not be updated.</li>
	 * </ul>
	 * <p>
	 * Note: This method should be used when making several updates to the table's models so as to improve performance.
	 * Do NOT forget to reset the updates when you are done.
	 * </p>
	 * 
	 * @param areUpdatesAllowed
	 *            Set to <code>false</code> to not have updates to a table's models reflected in rendered UI
	 */
	public void allowUpdates(boolean areUpdatesAllowed)
	{
		// Stored so that tables added later through addTable receive the same setting.
		fAreUpdatesAllowed = areUpdatesAllowed;

		Table[] tables = fTablesByIdentifier.getValueArray();
		for (Table table : tables)
		{
			table.allowUpdates(fAreUpdatesAllowed);
		}

		/*
		 * This is some remaining values to delete. When updating is turned off, there is no way to tell if values have
		 * been deleted or added. However, if we are dealing with an add, it guarantees that the fRootElement of the row
		 * does not have a parent. Whereas deleting a column can be optimized if we know it was deleted.
		 */

		HTMLElement[] elements = fDomNodesToDestroy.toArray();
		// This runs whichever value was passed, so calling with false also detaches the nodes
		// queued so far.
		for (HTMLElement element : elements)
		{
			// A queued node may already have no parent, and DOM removeChild requires the node to
			// be a child of that parent.
			if (element.parentNode != null)
			{
				element.parentNode.removeChild(element);
			}
		}

		// A fresh array means each queued node is handled only once.
		fDomNodesToDestroy = new JSArray<HTMLElement>();
	}

	/**
	 * Returns an <code>HTMLElement</code> that represents this gadget.
	 * <p>
	 * NOTE: This method is NOT part of the public API. Clients should NOT reference this method.
	 * </p>
	 * 
	 * @return The root <code>HTMLElement</code> of this gadget.
	 */
	@Override
	public HTMLElement getHTMLElement()
	{
		// The root div is created lazily, once. Later calls reuse it.
		if (fRootElement == null)
		{
			fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(getClasses()));
		}

		// While updates are off, the existing root is returned without rebuilding its children.
		if (fAreUpdatesAllowed)
		{
			refreshGadget();
		}

		return fRootElement;
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable#refreshGadget()
	 */
	@Override
	public void refreshGadget()
	{
		// Emptying first leaves only the current tables, in map order.
		emptyRootElement();

		Table[] tables = fTablesByIdentifier.getValueArray();
		for (Table table : tables)
		{
			fRootElement.appendChild(table.getHTMLElement());
		}
	}

	/**
	 * Adds a table into a specified position.
	 * 
	 * @param position
	 *            location to input the table. null to add to end
	 * @param table
	 *            table to add
	 */
	public void addTable(Table table, Integer position)
	{
		// A null position appends. Otherwise the table is inserted at that index in the ordered
		// map.
		if (position == null)
		{
			fTablesByIdentifier.addElementAtEnd(table.getIdentifier(), table);
		}
		else
		{
			fTablesByIdentifier.addElementAtIndex(table.getIdentifier(), table, position);
		}

		if (fTableLinker != null)
		{
			fTableLinker.addTable(table);
		}

		// The index is read back from the map because a null position means "the end".
		int index = fTablesByIdentifier.getIndexByIdentifier(table.getIdentifier());

		table.allowUpdates(fAreUpdatesAllowed);
		// The last table in the map is appended. Otherwise it goes before the table now at
		// position + 1, which followed the insertion point. Example: with A,B,C, inserting D at 1
		// gives A,D,B,C, so D goes before B at index 2.
		if (fTablesByIdentifier.getSize() - 1 == index)
		{
			fRootElement.appendChild(table.getHTMLElement());
		}
		else
		{
			fRootElement.insertBefore(table.getHTMLElement(), fTablesByIdentifier.getElementByIndex(position + 1).fRootElement);
		}
	}

	/**
	 * Replaces a table with the same identifier
	 * 
	 * @param table
	 *            table to add
	 */
	public void replaceTable(Table table)
	{
		// The old table and its index are read before removal, so the new table takes the same
		// slot.
		Table oldTable = fTablesByIdentifier.getElementByIdentifier(table.getIdentifier());
		int index = fTablesByIdentifier.getIndexByIdentifier(table.getIdentifier());
		table.allowUpdates(fAreUpdatesAllowed);
		fTablesByIdentifier.removeElementByIdentifier(table.getIdentifier());

		// addTable links the new table and places its element before the old element is removed or
		// queued.
		addTable(table, index);

		// With updates off, the old node stays in the DOM until allowUpdates is called.
		if (fAreUpdatesAllowed)
		{
			fRootElement.removeChild(oldTable.getHTMLElement());
		}
		else
		{
			fDomNodesToDestroy.push(oldTable.getHTMLElement());
		}

		if (fTableLinker != null)
		{
			fTableLinker.removeTable(oldTable.getIdentifier());
		}

		// Destroyed last, after its element has been detached or queued and it has been unlinked.
		oldTable.destroy();
	}

	/**
	 * Removes a table
	 * 
	 * @param tableId
	 *            table id to remove
	 */
	public void removeTable(String tableId)
	{
		// Looked up before removal, since the map no longer returns it afterwards.
		Table oldTable = fTablesByIdentifier.getElementByIdentifier(tableId);
		fTablesByIdentifier.removeElementByIdentifier(tableId);

		if (fAreUpdatesAllowed)
		{
			fRootElement.removeChild(oldTable.getHTMLElement());
		}
		else
		{
			fDomNodesToDestroy.push(oldTable.getHTMLElement());
		}

		if (fTableLinker != null)
		{
			fTableLinker.removeTable(oldTable.getIdentifier());
		}

		oldTable.destroy();
	}

	/**
	 * Clears the table container of tables
	 */
	public void clear()
	{
		Table[] tables = fTablesByIdentifier.getValueArray();
		for (Table table : tables)
		{
			table.destroy();

			if (fAreUpdatesAllowed)
			{
				fRootElement.removeChild(table.getHTMLElement());
			}
			else
			{
				fDomNodesToDestroy.push(table.getHTMLElement());
			}
		}

		fTablesByIdentifier.clear();

		// The linker is emptied but kept, so tables added later are still linked.
		if (fTableLinker != null)
		{
			fTableLinker.clear();
		}
	}

	/**
	 * Get the table given a table identifier
	 * 
	 * @param identifier
	 *            table identifier
	 * 
	 * @return table
	 */
	public Table getTableByIdentifier(String identifier)
	{
		return fTablesByIdentifier.getElementByIdentifier(identifier);
	}

	/**
	 * Get all the tables in this container
	 * 
	 * @return array of tables
	 */
	public Table[] getTables()
	{
		return fTablesByIdentifier.getValueArray();
	}

	// DESTROYABLE INTERFACE

	/**
	 * @see com.ibm.team.rtc.foundation.web.IDestroyable#destroy()
	 */
	@Override
	public void destroy()
	{
		// Destroys every table and empties the map. The root element's children and the linker are
		// left as they are.
		Table[] tables = fTablesByIdentifier.getValueArray();
		for (Table table : tables)
		{
			table.destroy();
		}

		fTablesByIdentifier.clear();
	}

}
