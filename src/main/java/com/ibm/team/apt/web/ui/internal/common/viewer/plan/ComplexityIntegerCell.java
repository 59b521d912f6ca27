/*
 * Shows an integer complexity value as a value span followed by a units span, and lets top-level
 * plan items edit it in place. A mouse click outside an element with the input class, or F2, opens
 * an InPlaceLabelEditor on the value span. When the editor reports changed text, the text is
 * trimmed, converted by the attribute and written to the row's plan element. fIsEditing is true
 * from doEdit until onEndEdit, and the viewer is told when the edit session begins and ends.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;

public class ComplexityIntegerCell extends AttributeCell implements IMouseClickHandler, IKeyboardHandler {
	private final ComplexityAttribute fAttribute;
	private final ComplexityAttribute.ComplexityPresentation fPresentation;
	private HTMLElement fValueElement;
	private HTMLElement fUnitsElement;
	/**
	 * Guards showUnits so the abbreviation text node is appended at most once, even though both
	 * content creation and each edit call it.
	 */
	private boolean fUnitsVisible;
	private boolean fIsEditing;

	public ComplexityIntegerCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
		fAttribute = (ComplexityAttribute) attribute;
		fPresentation = fAttribute.getPresentationOptions();
		fUnitsVisible = false;
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		dojo.addClass(cellContainer, "integer-complexity"); //$NON-NLS-1$
		Object value = getAttributeValue();
		fValueElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label")); //$NON-NLS-1$
		// A null value shows as "--" and leaves the units span empty until an edit starts.
		String valueStr = value == null ? "--" : String.valueOf(value); //$NON-NLS-1$
		dojo.place(dojo.doc.createTextNode(valueStr), fValueElement);
		dojo.place(fValueElement, cellContainer);

		fUnitsElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label")); //$NON-NLS-1$
		dojo.place(fUnitsElement, cellContainer);
		if (value != null) {
			showUnits();
		}
	}

	private void showUnits() {
		if (!fUnitsVisible) {
			fUnitsVisible = true;
			dojo.place(dojo.doc.createTextNode(" " + fPresentation.abbreviation), fUnitsElement); //$NON-NLS-1$
		}
	}

	private boolean isTopLevelPlanItem() {
		IMappable element = (IMappable) fRowEntry.getElement();
		if (element instanceof IPlanElement) {
			IPlanItem planItem = (IPlanItem) ((IPlanElement) element).getAdapter(IPlanItem.class);
			if (planItem != null && planItem.getWorkItemType().isTopLevel()) {
				return true;
			}
		}
		return false;
	}

	public boolean onMouseClick(MouseEvent event) {
		// Read-only presentations and rows that are not top-level plan items never start an edit
		// from a click; the method then returns false, reporting the click as not handled.
		if (!fPresentation.isReadOnly && isTopLevelPlanItem()) {
			HTMLElement target = (HTMLElement) event.target;
			// Clicks on an element carrying the input class are not treated as a request for a new
			// edit.
			if (!dojo.hasClass(target, "input")) { //$NON-NLS-1$
				doEdit();
				return true;
			}
		}
		return false;
	}

	private void doEdit() {
		InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(
				fValueElement,
				new InPlaceLabelEditor.IInPlaceInputChanged() {
					@Override
					public String textChanged(String newText, String oldText) {
						newText = dojo.trim(newText);
						// The trimmed text goes through convertValue before setValue, so the
						// stored value is the attribute's conversion of the typed text, not the
						// raw string.
						fAttribute.setValue((IPlanElement) fRowEntry.getElement(), fAttribute.convertValue(newText));
						return newText;
					}
				});
		// onEndEdit is resolved by name
		attrs.fEditEndHandler = (InPlaceLabelEditor.IEditEndHandler) Functions.getFunction(this, "onEndEdit"); //$NON-NLS-1$
		// The viewer is notified before the editor starts. showUnits is called so that editing an
		// empty value also shows the abbreviation beside the input.
		fViewer.onBeginEditSession();
		fIsEditing = true;
		showUnits();
		new InPlaceLabelEditor(attrs).startEdit();
	}

	/**
	 * Called by the editor through fEditEndHandler; clears the editing flag and passes okay to the
	 * viewer to close the session opened in doEdit.
	 */
	private void onEndEdit(boolean okay) {
		fIsEditing = false;
		fViewer.onEndEditSession(okay);
	}

	@Override
	public boolean onKeyDown(KeyboardEvent event) {
		// While editing, every key is reported as handled without further checks.
		if (fIsEditing) {
			return true;
		}
		switch (event.keyCode) {
		case 113: // F2
			doEdit();
			// preventDefault keeps the browser's own handling of F2 from running after the edit
			// starts.
			event.preventDefault();
			return true;
		}
		return false;
	}
}
