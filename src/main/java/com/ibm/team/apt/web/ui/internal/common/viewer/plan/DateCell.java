package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.DateFormatUtil;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.TimestampView;

/**
 * Cell for viewing and editing dates in the Plan Viewers.
 */
public class DateCell extends AttributeCell implements IMouseClickHandler, IMouseOverListener, IKeyboardHandler {
    /*
     * This cell can be placed in either an editable viewer or a read-only viewer. In a read-only viewer, the date is
     * rendered using medium date format, while in an editable viewer, it is rendered using short date format.
     */
    
    private HTMLElement fContainer;
    private TimestampView fDateTextBox;

    public DateCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
        super(attribute, column, rowEntry, viewer);
    }
    
    protected void doCreateCellContent(HTMLElement cellContainer) {
        // The wrapper div holds both the rendered label and the date editor created later, and it
        // carries the tooltip and the "hover" class.
        fContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, cellContainer);
        super.doCreateCellContent(fContainer);
        String tooltipText = getToolTipForSnapshotAttribute();
        if (tooltipText != null) {
            fContainer.title = tooltipText;
        }
        
        // The "date" class goes on the outer cell container, not on the wrapper div.
        dojo.addClass(cellContainer, "date"); //$NON-NLS-1$
    }
    
    private String getToolTipForSnapshotAttribute() {
        /*
         * Tooltip explaining a missing Proposed or Planned snapshot date */
        IInstant attributeValue = getAttributeValue();
        // The tooltip is set only when a Proposed or Planned date attribute has no value; every
        // other case returns null and no title is set.
        String title = null;
        if (fAttribute.getId() == IPlanItem.PROPOSED_START_DATE.getId() || fAttribute.getId() == IPlanItem.PROPOSED_END_DATE.getId()) {
            if (attributeValue == null) {
                title = "No ''Proposed'' snapshot found to display the dates from.";
            }
        }

        if ((fAttribute.getId() == IPlanItem.PLANNED_START_DATE.getId() || fAttribute.getId() == IPlanItem.PLANNED_END_DATE.getId())) {
            if (attributeValue == null) {
                title = "No ''Planned'' snapshot found to display the dates from.";
            }
        }

        return title;
    }
    
    protected boolean attributeIsReadOnly() {
        return fAttribute.getDescription().isReadOnly();
    }
    
    private boolean isDateOnly() {
        return fAttribute.getId() == IPlanItem.CONSTRAINT_DATE.getId();
    }
    
    private void createDateTextBox() {
        /*
         * This gets called lazily the first time the user starts editing the cell, and creates the date editor.
         */
        JSDate date = null;
        IInstant attributeValue = getAttributeValue();
        if (attributeValue != null)
            date = new JSDate(attributeValue.getTime());

        TimestampView.TimestampViewParms timestampViewParameters = new TimestampView.TimestampViewParms();
        timestampViewParameters.useDateOnly = isDateOnly();
        // This uses the same read-only rule as the label in doCreateAttributeCellContent, so the
        // editor and the label use the same format length.
        timestampViewParameters.dateFormatLength = attributeIsReadOnly() ? "medium" : "short"; //$NON-NLS-1$//$NON-NLS-2$
        fDateTextBox = new TimestampView(timestampViewParameters, fContainer);
        fDateTextBox.setValue(date);
        // When the field is cleared, null is stored on the plan element instead of an instant.
        fDateTextBox.addEditCompleteListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<JSDate>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<JSDate> callbackArg) {
                // User changed value in date text field
                // Set value to be the time of the selected date
                JSDate date = callbackArg.value;
                IInstant instant = null;
                if (date != null)
                    instant = Instant.time(date.getTime());
                ((IPlanElement) fRowEntry.getElement()).setAttributeValue(fAttribute, instant);
            }
        });

    }
    
    private void showDateTextBox() {
        // The editor is built once and then reused; later calls only move the focus to it.
        if (fDateTextBox == null)
            createDateTextBox();
        fDateTextBox.focus();
    }

    public boolean onMouseClick(MouseEvent event) {
        // Both the attribute description and the cell itself must allow editing before the editor
        // opens.
        if (!attributeIsReadOnly() && !isReadOnly()) {
            showDateTextBox();
            return true;
        }
        
        // A click on a read-only cell is reported as not handled.
        return false;
    }

    protected IInstant getAttributeValue() {
        IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
        IInstant value = (IInstant) planElement.getAttributeValue(fAttribute);
        return value;
    }
    
    protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object value) {
        HTMLElement.HTMLElementAttrs args = new HTMLElement.HTMLElementAttrs();
        HTMLElement cellContent = (HTMLElement) dojo.create(HTMLTags.SPAN, args, cellContainer);
        
        IInstant instant = (IInstant) value;
        String attributeValue = null;
        // A null value and an Undefined value both leave attributeValue null, so the label gets no
        // date text.
        if (value != null && value != Undefined.VALUE()) {
            String formatLength = attributeIsReadOnly() ? "medium" : "short"; //$NON-NLS-1$//$NON-NLS-2$
            // Only the constraint date drops the time part; every other date shows both date and
            // time.
            String selector = isDateOnly() ? "date" : "both"; //$NON-NLS-1$ //$NON-NLS-2$
            attributeValue = DateFormatUtil.formatDateWithOptions(instant.toString(), selector, formatLength);
        }
        dojo.place(createLabel(attributeValue), cellContent);
    }
    
    public boolean onMouseEnter(HTMLElement element) {
        if (!attributeIsReadOnly() && !isReadOnly()) {
            dojo.addClass(fContainer, "hover"); //$NON-NLS-1$
        }
        // The event is reported as handled even when the cell is read-only and no hover class is
        // added.
        return true;
    }

    public boolean onMouseLeave(HTMLElement element) {
        // The class is removed unconditionally, so a cell that turns read-only while hovered loses
        // its highlight.
        dojo.removeClass(fContainer, "hover"); //$NON-NLS-1$
        return true;
    }

    public boolean onKeyDown(KeyboardEvent event) {
        /*
         * If the key press comes from the date editor, the editor handles it; Enter (13) or Escape (27) return the
         * focus to the gadget node. Otherwise F2 (113) or Enter open the date editor on an editable cell.
         */
        if (fDateTextBox != null) {
            // This check only runs once the editor exists, because the editor is created on first
            // use.
            final boolean isEvtFromDateTextField = dojo.isDescendant((Element) event.target, fDateTextBox.domNode);
            if (isEvtFromDateTextField) {
                if (13 == event.keyCode || 27 == event.keyCode) {
                    // Enter or Escape typed in the editor does not reach its default handling, and
                    // focus moves back to fGadgetNode.
                    event.preventDefault();
                    dijit.focus(fGadgetNode); // return focus to original owner (ie. grid/table)
                    return true;
                }
                // Event should be handled by input field
                return true;
            }
        }

        if (113 == event.keyCode || 13 == event.keyCode) {
            if (!attributeIsReadOnly() && !isReadOnly()) {
                showDateTextBox();
                // F2 or Enter opens the editor and consumes the key only on an editable cell;
                // otherwise false is returned.
                event.preventDefault();
                return true;
            }
        }
        
        return false;
    }
}
