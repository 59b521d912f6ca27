/*
 * Renders the header of a Kanban state-group column with a text input after the label that shows
 * and edits that group's limit. The descriptor and Kanban configuration come from the column when
 * the gadget is constructed. The input is filled from the configuration when the cell is built and
 * written back when it loses focus. A click on the input focuses it, and a double-click selects
 * its text.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewConfiguration;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseDoubleClickHandler;

public class KanbanStateGroupColumnHeaderGadget extends EntryColumnHeaderGadget implements IMouseDoubleClickHandler, IFocusListener {

	private final KanbanStateGroupColumnDescriptor fDescriptor;
	private final KanbanViewConfiguration fConfiguration;

	private HTMLInputElement fLimitText;

	public KanbanStateGroupColumnHeaderGadget(IEntryColumn column, GridViewer viewer) {
		super(column, viewer);
		fDescriptor = (KanbanStateGroupColumnDescriptor) column.getColumnDescriptor();
		fConfiguration = fDescriptor.getKanbanConfiguration();
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		super.doCreateCellContent(cellContainer);

		// Relies on the superclass content having a .label element inside fLabelContainer; a colon
		// is then appended, with the limit input placed right after it.
		HTMLElement labelElement = (HTMLElement) dojo.query(".label", fLabelContainer).get(0);
		labelElement.innerHTML += ":";

		fLimitText = dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().className("limit"));
		fLimitText.value = getLimitValue();

		dojo.place(fLimitText, labelElement, dojo.Position.after);

	}

	private String getLimitValue() {
		return fConfiguration.getExpectedWorkLimitOrEmptyFor(fDescriptor.getStateGroup());
	}

	@Override
	public boolean onMouseClick(MouseEvent event) {
		if (event.target == fLimitText) {
			fLimitText.focus();
		}

		return super.onMouseClick(event);
	}

	public boolean onMouseDoubleClick(MouseEvent event) {
		if (event.target == fLimitText) {
			fLimitText.select();
		}

		// Returns false whether or not the input was the target.
		return false;
	}

	public void onFocusGain(Event event) {

	}

	public void onFocusLost(Event event) {
		if (event.target == fLimitText) {
			// Empty text counts as 0, a non-number as -1, and anything else is parsed. So "" gives
			// 0, "abc" gives -1, "5" gives 5 and "-3" gives -3.
			int limitValue = fLimitText.value == "" ? 0 : (JSNumbers.isNaN(fLimitText.value) ? -1 : JSNumbers.parseInt(fLimitText.value));
			// Zero and positive values are stored, so clearing the field sets the limit to 0.
			if (limitValue >= 0) {
				fConfiguration.setLimit(fDescriptor.getStateGroup(), limitValue);
			}

			// For zero or rejected values the text is reloaded from the configuration. A rejected
			// "-3" or "abc" is therefore replaced by the stored limit, while "5" is left as typed.
			if (limitValue <= 0) {
				fLimitText.value = getLimitValue();
			}
		}
	}
}
