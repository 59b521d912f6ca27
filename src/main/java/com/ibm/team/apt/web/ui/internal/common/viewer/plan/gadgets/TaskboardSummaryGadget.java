/*
 * Shows a work item summary that the user can edit in place when the gadget is not read-only.
 * Mouse handlers toggle a hover class on the label and start editing when the label itself is
 * clicked. startEditing builds one text-area InPlaceLabelEditor on first use and reuses it
 * afterwards, sizing it to the gadget's content box. Typed text is trimmed and written to both the
 * gadget value and the model, and listeners get EDIT_START when editing begins and EDIT_FINISH
 * when it ends.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable;

public class TaskboardSummaryGadget extends EditableGadget<String> {
    private InPlaceLabelEditor fLabelEditor;
    
    /**
     * The qualified class name with dots replaced by hyphens, used as a CSS class.
     */
    private final static String CLASS_NAME = TaskboardSummaryGadget.class.getName().replace('.', '-'); //$NON-NLS-1$
    
    public TaskboardSummaryGadget(AttributeGadgetParameters args) {
        super(args);
    }
    
    protected void addGadgetClass(HTMLElement domNode_) {
        super.addGadgetClass(domNode_);
        dojo.addClass(domNode_, CLASS_NAME);
    }

    public void initializeEventHandlers() {
    	connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
    		public void handle(MouseEvent e) {
   				onMouseClick(e);
    		}
    	});
    	connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
    		public void handle(MouseEvent e) {
   				onMouseEnter(e);
    		}
    	});
    	connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
    		public void handle(MouseEvent e) {
   				onMouseLeave(e);
    		}
    	});
    }

    public boolean onMouseClick(MouseEvent e_) {
        if (!isReadOnly()) {
        	HTMLElement element = (HTMLElement)e_.target;
            // Only a click whose target is the label container itself starts editing; a click on a
            // child element leaves the gadget as it is.
            if (element == fLabelContainer) {
                this.startEditing();
                return true;
            }
        }
        return false;
    }

    public boolean onMouseEnter(MouseEvent e_) {
        if (!isReadOnly()) {
            e_.preventDefault();
            dojo.addClass(fLabelContainer, "hover"); //$NON-NLS-1$
        }
        // Returns true whether or not the gadget is read-only; only the hover styling depends on
        // it.
        return true;
    }

    public boolean onMouseLeave(MouseEvent e_) {
        if (!isReadOnly()) {
            e_.preventDefault();
            dojo.removeClass(fLabelContainer, "hover"); //$NON-NLS-1$
        }
        return true;
    }

    public void startEditing() {
        // Captured so the anonymous editor callbacks can reach this gadget's members.
        final TaskboardSummaryGadget self = this;
        
		if (fLabelEditor == null) {
			InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(
					this.fLabelContainer,
					new InPlaceLabelEditor.IInPlaceInputChanged() {
						// Gets the trimmed text back, so surrounding whitespace never reaches the
						// gadget or the model.
						public String textChanged(String newValue, String oldValue) {
							newValue = dojo.trim(newValue);

							// Writes the new text to both the gadget value and the model only when
							// it differs from the current gadget value.
							if (self._getGadgetValue() != newValue) {
								self._setGadgetValue(newValue);
								self._setModelValue(newValue);
							}

							return newValue;
						}
					});

			attrs.fEditEndHandler = new InPlaceLabelEditor.IEditEndHandler() {
				public void onEditEnd(boolean natural) {
					self.fListeners.callListeners(EditableGadgetListenerType.EDIT_FINISH.name(), self);
				}
			};

			attrs.fEditorType = InPlaceLabelEditor.InPlaceEditorType.HTMLTextArea;

			this.fLabelEditor = new InPlaceLabelEditor(attrs);
		}
        
        this.fLabelEditor.startEdit();
        // Sized after startEdit, matching the editor to the width and height of this gadget's
        // content box.
        this.fLabelEditor.setSize(new IResizable.Size().width(dojo.contentBox(this.domNode).w).height(dojo.contentBox(this.domNode).h));
        
        String summaryValue = this._getGadgetValue();
        // A null summary is shown as empty text in the editor.
        this.fLabelEditor.setValue(summaryValue == null ? "" : summaryValue); //$NON-NLS-1$
                                 
        this.fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
    }

    public void stopEditing() {
        if (this.fLabelEditor != null) {
            this.fLabelEditor.stopEdit();
        }
    }
    
    public boolean isEditing() {
        // False until the editor has been created at least once.
        return this.fLabelEditor != null && this.fLabelEditor.isEditing();
    }
}
