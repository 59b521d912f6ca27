/*
 * Renders a grid cell as a checkbox for a boolean parameter of a column description, using the
 * grid column's id as the parameter name. A click on the cell or on the checkbox writes the value
 * back by cloning the description, setting the parameter, and replacing the old description in the
 * plan mode. Clickable parts get a hover highlight, and read-only cells ignore both hover and
 * clicks.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;

public class BoardAttributorSelectorInputCell extends AbstractGadget implements IMouseClickHandler, IMouseOverListener {

	private static final String CELL_CLASS = "com-ibm-team-apt-web-ui-internal-editor-config-BoardAttributeSelectorInputCell";
	private static final String CLICKABLE_CLASS = "clickable";
	private static final String VALUE_CLASS = "value";

	private HTMLElement fCellContainer;
	private HTMLInputElement fValueField;

	public BoardAttributorSelectorInputCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,
			GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		fCellContainer = container;
		dojo.addClass(fCellContainer, CELL_CLASS + " " + CLICKABLE_CLASS);
		// Drops the container's title attribute so the cell shows no tooltip.
		container.removeAttribute("title");
		fValueField = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type("checkbox").className(
				VALUE_CLASS + " " + CLICKABLE_CLASS), fCellContainer);
		// The checkbox starts from the stored parameter value.
		setCheckbox(getValue());
	}

	public boolean onMouseEnter(HTMLElement element) {
		if (!isReadOnly() && dojo.hasClass(element, CLICKABLE_CLASS))
			dojo.addClass(fCellContainer, "hover");
		return false;
	}

	public boolean onMouseLeave(HTMLElement element) {
		if (!isReadOnly() && dojo.hasClass(element, CLICKABLE_CLASS))
			dojo.removeClass(fCellContainer, "hover");
		return false;
	}

	public boolean onMouseClick(MouseEvent event) {
		if (!isReadOnly()) {
			HTMLElement target = (HTMLElement) event.target;
			if (dojo.hasClass(target, CLICKABLE_CLASS)) {
				// A click on the cell outside the checkbox toggles the value; a click on the
				// checkbox itself stores the state it already shows, since the browser toggles it
				// before the handler runs.
				if (!dojo.hasClass(target, VALUE_CLASS)) {
					this.setValue(!this.getCheckbox());
				} else {
					this.setValue(this.getCheckbox());
				}
				// True is returned only for clicks this cell handled; other clicks return false.
				return true;
			}
		}
		return false;
	}

	private ResolvedPlanMode getPlanMode() {
		return ((PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput()).planMode;
	}

	@Inline("dojo.attr(this.fValueField, \"checked\", ${value})")
	private native void setCheckbox(boolean value);

	@Inline("dojo.attr(this.fValueField, \"checked\")")
	private native boolean getCheckbox();

	public Boolean getValue() {
		String value = ((IColumnDescription) fItem).getParameter(fColumn.getId());
		// Only a missing parameter or "false" in any letter case gives false; for example "FALSE"
		// gives false while "true" or "yes" gives true.
		return !(value == null || value.toLowerCase().equals("false"));
	}

	public void setValue(Boolean checked) {
		setCheckbox(checked);
		IColumnDescription existingDescription = (IColumnDescription) fItem;
		// The existing description is cloned and left unchanged, and the plan mode then swaps in
		// the updated copy with replaceConfigurationElement.
		IColumnDescription newColumnDescription = existingDescription.clone();
		newColumnDescription.setParameter(fColumn.getId(), checked.toString());
		getPlanMode().replaceConfigurationElement(existingDescription, newColumnDescription);
	}
}
