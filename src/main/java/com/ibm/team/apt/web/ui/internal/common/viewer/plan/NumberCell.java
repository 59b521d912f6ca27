/*
 * Renders a numeric plan attribute as a label nested in the cell and swaps it for an in-place
 * number editor on click or F2, unless the cell is read-only. Subclasses supply the number format
 * the editor uses and the handler that reacts to changed input. An edit runs from doEdit, which
 * marks the container "editing", opens a viewer edit session and sets _fIsEditing. The editor
 * later calls onEndEdit, which undoes these steps and closes the session. While _fIsEditing is
 * set, every key is reported as handled, and restoreEditMode refocuses the open editor instead of
 * starting a new one.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.apt.web.ui.internal.editor.NumberInPlaceLabelEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IEditableCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.workitem.web.ui.internal.NumberFormat;

public abstract class NumberCell extends AttributeCell implements IMouseClickHandler, IMouseOverListener,
	IKeyboardHandler, IEditableCell {


    private InPlaceLabelEditor _fLabelEditor;
    private HTMLElement _fCellContainer;
    private boolean _fIsEditing;
    private HTMLElement _fNumberCell;
    private HTMLElement _fLabelCell;
    /**
     * This is computed once during construction, after the super constructor has run, so later
     * changes to isReadOnly() are not seen by this cell.
     */
    private boolean _fIsReadOnly = this.isReadOnly();

    public NumberCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
	super(attribute, column, rowEntry, viewer);
    }

    public InPlaceLabelEditor createInPlaceEditor(final InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs) {
	// Wraps the generic editor attributes together with the subclass's number format, so input is
	// parsed and shown in that format.
	return new NumberInPlaceLabelEditor(new NumberInPlaceLabelEditor.NumberInPlaceLabelEditorAttrs(getNumberFormat(), attrs));
    }

    protected abstract InPlaceLabelEditor.IInPlaceInputChanged createInPlaceInputChangedHandler();

    protected abstract NumberFormat<?> getNumberFormat();

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
	_fCellContainer = cellContainer;
	dojo.addClass(cellContainer, "number"); //$NON-NLS-1$

	// The resulting nesting is container > div.outliner > span.label > label element; the hover
	// and click checks below test against the outliner div.
	_fNumberCell = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("outliner"), _fCellContainer); //$NON-NLS-1$
	_fLabelCell = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label")); //$NON-NLS-1$
	labelElement = createLabel(getFormattedValue());
	dojo.place(labelElement, _fLabelCell);
	dojo.place(_fLabelCell, _fNumberCell);
	dojo.place(_fNumberCell, _fCellContainer);
    }

    public boolean onMouseClick(MouseEvent event) {
	if (!_fIsReadOnly) {
	    HTMLElement element = (HTMLElement) event.target;
	    // An edit starts only when the click lands inside the outliner div while the label span is
	    // not hidden; returning true marks the click as consumed.
	    boolean toggle = dojo.isDescendant(element, _fNumberCell) && !dojo.hasClass(_fLabelCell, "hidden"); //$NON-NLS-1$
	    if (toggle) {
		doEdit();
		return true;
	    }
	}
	return false;
    }

    public void doEdit() {
	if (_fIsReadOnly)
	    return;

	InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(_fLabelCell,
		createInPlaceInputChangedHandler(), new InPlaceLabelEditor.IInPlaceValueSet() {
		    @Override
		    public void setValueDone() {
		    }
		}, true);
	// onEndEdit is private and is looked up by name, so renaming it would silently break the
	// end-of-edit callback.
	attrs.fEditEndHandler = (InPlaceLabelEditor.IEditEndHandler) Functions.getFunction(this, "onEndEdit");
	dojo.addClass(_fCellContainer, "editing");
	// The viewer is told an edit session has begun before the editor starts, and onEndEdit closes
	// that session.
	fViewer.onBeginEditSession();
	_fIsEditing = true;

	_fLabelEditor = createInPlaceEditor(attrs);
	_fLabelEditor.startEdit();
    }

    protected String getFormattedValue() {
	Object value = getAttributeValue();
	// String.valueOf turns a null value into "null" and an Integer 5 into "5"; subclasses may
	// override this to apply formatting.
	return String.valueOf(value);
    }

    private void onEndEdit(boolean natural) {
	dojo.removeClass(_fCellContainer, "editing");
	_fIsEditing = false;

	fViewer.onEndEditSession(natural);
    }

    public void restoreEditMode() {
	// If an edit is already open, the existing editor only regains focus; otherwise a new edit
	// starts, which does nothing on a read-only cell.
	if (_fIsEditing) {
	    _fLabelEditor.focusInput();
	} else {
	    doEdit();
	}
    }

    @Override
    public boolean onKeyDown(KeyboardEvent event) {
	// Keys are reported as handled but their default action is not prevented, so typing still
	// reaches the editor input.
	if (_fIsEditing) {
	    return true;
	}
	switch (event.keyCode) {
	// Key code 113 is F2; its browser default is suppressed after the edit starts.
	case 113: // F2
	    doEdit();
	    event.preventDefault();
	    return true;
	}
	return false;
    }

    public boolean onMouseEnter(HTMLElement element) {
	// Only editable cells get the hover class; returning false lets other listeners see the event
	// too.
	if (!_fIsReadOnly && dojo.isDescendant(element, _fNumberCell)) {
	    dojo.addClass(_fNumberCell, "hover"); //$NON-NLS-1$
	}
	return false;
    }

    public boolean onMouseLeave(HTMLElement element) {
	if (!_fIsReadOnly && dojo.isDescendant(element, _fNumberCell)) {
	    dojo.removeClass(_fNumberCell, "hover"); //$NON-NLS-1$
	}
	return false;
    }
}
