/*
 * Base for numeric cells that edit their value in place. A click on the label container creates an
 * InPlaceLabelEditor that uses the subclass's number format and input handler. Listeners receive
 * EDIT_START once editing begins and EDIT_FINISH when the editor ends. Mouse-over and mouse-out
 * toggle a hover class. Every handler returns early for read-only gadgets, so those never get an
 * editor or hover styling.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.apt.web.ui.internal.editor.NumberInPlaceLabelEditor;
import com.ibm.team.workitem.web.ui.internal.NumberFormat;

public abstract class NumberGadget<T> extends EditableGadget<T>
{
    public NumberGadget(AttributeGadgetParameters args)
    {
        super(args);
    }
    
    /**
     * Editor from the most recent startEditing call; null until the first edit and replaced by
     * each new one.
     */
    private InPlaceLabelEditor fEditor;
    
    public InPlaceLabelEditor createInPlaceEditor(InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs)
    {
        NumberInPlaceLabelEditor editor = new NumberInPlaceLabelEditor(new NumberInPlaceLabelEditor.NumberInPlaceLabelEditorAttrs(getNumberFormat(), attrs));
        return editor;
    }

    public abstract InPlaceLabelEditor.IInPlaceInputChanged createInPlaceInputChangedHandler();
    
    protected abstract NumberFormat<?> getNumberFormat();
    
    public void startEditing(){
        // Captured because inside the anonymous handler below, this refers to the handler, not the
        // gadget.
        final NumberGadget<T> self = this;
        if (isReadOnly())
        {
            return;
        }
        InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(fLabelContainer, 
            createInPlaceInputChangedHandler(), new InPlaceLabelEditor.IInPlaceValueSet(){
            // Left empty: this gadget needs no callback after a value has been set.
            public void setValueDone(){}
            }, true);
       attrs.fEditEndHandler = new InPlaceLabelEditor.IEditEndHandler()
       {
           public void onEditEnd(boolean natural)
           {
               self.fListeners.callListeners(EditableGadgetListenerType.EDIT_FINISH.name(), self);
           }
       };
        // EDIT_START fires only after the editor has been created and started.
        fEditor = createInPlaceEditor(attrs);
        fEditor.startEdit();
        fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
    }

    public void stopEditing()
    {
        if (fEditor != null)
        {
            fEditor.stopEdit();
        }
    }
    
    public boolean isEditing()
    {
        // False before any edit has started and whenever the current editor reports it is not
        // editing.
        if(fEditor != null && fEditor.isEditing()){
            return true;
        }
        return false;
    }
    
    @Override
    public void initializeEventHandlers() {
        // wire up the events
        connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onMouseClick(event);
            }
        });
        connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onMouseEnter(event);
            }
        });
        connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onMouseLeave(event);
            }
        });
    }
    
    /**
     * 
     * @param event
     *            Mouse Move event
     * @return always true
     */
    public boolean onMouseEnter(MouseEvent event)
    {
        if (isReadOnly())
        {
            return true;
        }
        // The default action is suppressed only for editable gadgets.
        event.preventDefault();
        dojo.addClass(fLabelContainer, "hover");
        return true;
    }

    public boolean onMouseLeave(MouseEvent event)
    {
        if (isReadOnly())
        {
            return true;
        }
        event.preventDefault();
        dojo.removeClass(fLabelContainer, "hover");
        return true;
    }

    public boolean onMouseClick(MouseEvent event)
    {
        if (isReadOnly())
        {
            return false;
        }
        HTMLElement target = (HTMLElement) event.target;
        // Only a click whose target is the label container itself starts editing; clicks on its
        // children or elsewhere in domNode return false.
        if(target == fLabelContainer){
            startEditing();
            return true;
        }
        return false;
    }
}
