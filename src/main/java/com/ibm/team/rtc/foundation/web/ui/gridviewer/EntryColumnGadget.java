/*
 * Renders the entry column as a bare table cell whose child gadgets come from the factory's
 * newEntryGadget. It has no content element of its own, and it is always treated as expanded.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class EntryColumnGadget extends ViewEntryGadget {

	public EntryColumnGadget(final IViewEntry<? extends IEntryColumn> viewEntry, final IEntryColumn column, final IViewModelReader readAccessor, final IGridGadgetFactory gadgetFactory,
			final GridViewer viewer) {
		super(viewEntry, column, readAccessor, gadgetFactory, viewer);
	}

	@Override
	protected HTMLElement doCreateContent() {
		return null;
	}

	@Override
	protected HTMLElement doCreate() {
		// The viewer's column class name is appended so this cell can be styled per column.
		final String classNames = "entry entryCol " + this.fViewer.getColumnClassName((IEntryColumn) this.fViewEntry.getElement());
		final HTMLTableCellElement result = (HTMLTableCellElement) dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(classNames));
		// Older IE versions render an empty cell as if it were absent, so a non-breaking space is
		// added there.
		if (dojo.isIE <= 7)
			result.innerHTML = "&nbsp;"; // make <td></td> not display like <td/>
		return result;
	}

	/**
	 * Children are always created, because this column cannot be collapsed.
	 */
	@Override
	protected boolean isAlwaysExpanded() {
		return true;
	}

	/**
	 * Each child is built as an entry gadget for the same entry column, so nested entries stay in
	 * this column.
	 */
	@Override
	protected ViewEntryGadget doCreateChildGadget(final IViewEntry<?> child, final IViewModelReader readAccessor) {
		return this.fGadgetFactory.newEntryGadget((IViewEntry<? extends IMappable>) child, (IEntryColumn) this.fViewEntry.getElement(), readAccessor);
	}
}
