package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractStylableDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;

/**
 * <p>
 * Base class for elements of a {@link Table}.
 * </p>
 * <p>
 * It is meant to be extended.
 * </p>
 */
public abstract class AbstractTableElement extends AbstractStylableDojoObjectHTMLGadget implements IMappable, IDestroyable, IRefreshable {



	/**
	 * <p><b>Developers:</b> This object should be used and modified by ONLY you.</p>
	 */
	protected boolean fDoesElementNeedToRefresh;

	/**
	 * <p><b>Developers:</b> This object should be used and modified by ONLY you.</p>
	 * <p>Root element for this class. It is created at the first call to {@code getHTMLElement()}.</p>
	 * <p>If refresh is still pending, it is refreshed via {@code refreshGadget()}.</p>
	 */
	protected HTMLElement fRootElement;

	private final String fIdentifier;

	private final Table fTable;

	private Object fData;

	protected AbstractTableElement(String identifier, Table table) {
		super();
		fIdentifier = identifier;
		fTable = table;
		// Starts pending, so the first getHTMLElement refreshes the newly created root.
		fDoesElementNeedToRefresh = true;
	}

	protected boolean isUpdateAllowed() {
		// While the table blocks updates, refreshGadget queues the element instead of redrawing
		// it.
		return getTable().fAreUpdatesAllowed;
	}

	/**
	 * <p><b>Consumers:</b> Do not call this method directly.</p>
	 * <p>
	 * To get the contents of this {@link IHTMLGadget}, instead call {@link #getHTMLElement()} and it will automatically be refreshed.
	 * </p>
	 */
	protected abstract HTMLElement createRootElement();

	/**
	 * <p>
	 * Creates the root element via {@link #createRootElement()} on first use, refreshes it via {@link #refreshGadget()} if a refresh
	 * is pending, and returns it.
	 * </p>
	 * <p><b>Consumers:</b> You should not override this method.</p>
	 */
	public HTMLElement getHTMLElement() {
		// The root is created once and then reused on every later call.
		if (fRootElement == null) {
			fRootElement = createRootElement();
		}
		if (fDoesElementNeedToRefresh) {
			refreshGadget();
		}
		return fRootElement;
	}

	/**
	 * <p><b>Consumers:</b> Do not call this method directly.</p>
	 * <p>
	 * To update the contents of this {@link IHTMLGadget}, instead call {@link #refreshGadget()} and it will automatically be refreshed, if allowed by the parent {@link Table}.
	 * </p>
	 */
	protected abstract void performRefresh();

	protected abstract void addToRefreshQueue();

	/**
	 * <p><b>Consumers:</b> You should not override this method.</p>
	 */
	public void refreshGadget() {
		// If updates are allowed but there is no root yet, nothing happens and the flag stays set,
		// so the first getHTMLElement performs the refresh.
		if (isUpdateAllowed()) {
			if (fRootElement != null) {
				// The flag is cleared before performRefresh, so a getHTMLElement call made during
				// the refresh does not start another refresh.
				fDoesElementNeedToRefresh = false;
				performRefresh();
			}
		} else {
			// The pending flag is not changed on this path.
			addToRefreshQueue();
		}
	}

	public TableLinker getLinker() {
		return fTable.fLinkedTables;
	}

	public Table getTable() {
		return fTable;
	}

	public void setData(Object data) {
		fData = data;
	}

	public Object getData() {
		return fData;
	}

	/**
	 * @return The object identifier in {@code String} format
	 */
	public String getIdentifier() {
		return fIdentifier;
	}
}
