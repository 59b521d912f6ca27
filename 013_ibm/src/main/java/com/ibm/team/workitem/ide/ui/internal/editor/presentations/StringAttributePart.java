/*
 * Edits one work item attribute as a single-line text field, or shows it read-only. Editable mode
 * wraps the text in a decorated control that can show status, marks the working copy dirty on the
 * first differing keystroke, and writes the text back after typing pauses. setInput registers the
 * presentation updater and loads the current value. The updater relays visibility, required,
 * read-only and status changes, and it refreshes the field when the attribute changes elsewhere.
 * The field is read-only whenever the attribute type is not in STRING_TYPES, even though Integer
 * and Long values are shown as decimal text.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class StringAttributePart extends AttributePart {
 
    private RequiredPropertyLabel fAttributeName;
    /**
     * Only created in editable mode; null in read-only mode.
     */
    private DecoratedText fAttributeContent;
    /**
     * Always the visible text widget; in editable mode it is the one inside fAttributeContent.
     */
    private Text fText;
    
    
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		public void setVisible(boolean visible) {
		    List<Control> changedControls = new ArrayList<Control>();
		    if (fAttributeName != null && !fAttributeName.isDisposed()) {
		        TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
		        changedControls.add(fAttributeName.getLayoutControl());
		    }
		    // The decorated wrapper is preferred because its layout control contains fText; the
		    // bare text is toggled only in read-only mode.
		    if (fAttributeContent != null && ! fAttributeContent.getLayoutControl().isDisposed()) {
		        TeamFormUtil.setVisible(fAttributeContent.getLayoutControl(), visible);
		        changedControls.add(fAttributeContent.getLayoutControl());
		    } else if (fText != null && !fText.isDisposed()) {
		        TeamFormUtil.setVisible(fText,visible);
                changedControls.add(fText);
		    }
		    
		    Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
		
		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}

		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
	    // Skipped while the field has focus so text being typed is not overwritten; setText runs
	    // only on a real difference, avoiding a needless modify event.
	    public void attributeChanged(WorkItemChangeEvent e) {
	        if (fText != null && !fText.isDisposed() && !fText.isFocusControl()) {
	            String oldValue = fText.getText();
	            String newValue = getNonNullValue();
	            if (!oldValue.equals(newValue)) {
	            	fText.setText(newValue);
	            }
	        }
	    }

		public void setStatus(IStatus status) {
            if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
                fAttributeContent.setStatus(status);
            } 
		}
	};

	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		
		if (isLabelVisible()) {
		    fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
		    formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		
		// This is the overridden isReadOnly, so non-string attributes always get the read-only
		// text.
		if (isReadOnly()) {
	        fText = toolkit.createReadOnlyText(parent, "", 0, getBackgroundStyle()) ; //$NON-NLS-1$
	        initAccessible(fText);
	        TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
	        Util.addWidthHint(fText);
			formLayout.add(fText, "content"); //$NON-NLS-1$
		} else {
	        fAttributeContent = new DecoratedFormsText(parent, getSite(), 0, 0, getBackgroundStyle());
	        fText = fAttributeContent.getText();
	        initAccessible(fText);
	        Util.addWidthHint(fAttributeContent.getLayoutControl());

	        formLayout.add(fAttributeContent.getLayoutControl(), "content" ); //$NON-NLS-1$
	        fText.addModifyListener(new ModifyListener() {
	            public void modifyText(ModifyEvent e) {
	                // Marks the working copy dirty right away, before the delayed write, but only
	                // once and only when the text actually differs from the stored value.
	                if (fWorkingCopy != null && ! fWorkingCopy.isDirty() && ! fAttributeContent.getText().getText().equals(getNonNullValue())) {
	                    ((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
	                }
	            }
	        });
	        Utils.runAfterTyping(fText, 900, new Runnable() {
	            public void run() {
	                updateAttribute();
	            }
	        });
		}
	}
	
	protected void updateAttribute() {
		// Writes only when the text differs, the work item has the attribute and its type is a
		// string type; for example, a Long shown as "12" is never written back as a string.
		if (!fText.getText().equals(getNonNullValue())) {
			if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute()) && AttributeTypes.STRING_TYPES.contains(getAttribute().getAttributeType()) ){
				fWorkingCopy.getWorkItem().setValue(getAttribute(), fText.getText());
			}
		}
	}
	
    protected void doUpdateReadOnly(boolean readOnly) {
        if (fText != null && !fText.isDisposed()) {
        	fText.setEditable(!readOnly);
        }
    }
    
    protected boolean isReadOnly() {
    	// Editable only when the base class allows editing and the type is in STRING_TYPES; every
    	// other case returns true.
    	if ( ! super.isReadOnly() &&  AttributeTypes.STRING_TYPES.contains(getAttribute().getAttributeType())) {
    		return false;
    	}
    	return true;
    }

	/**
	 * Returns the attribute value as text, never null: a String as is, an Integer 7 as "7", a Long
	 * likewise, and anything else, a missing attribute or no working copy as "".
	 */
	private String getNonNullValue() {
	    String value = null;
		if (fWorkingCopy != null && getAttribute() != null) {
		    if (fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
		        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
		        ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
		        Object v = workItem.getValue(getAttribute());
		        if (v instanceof String) {
		            value = (String) v;
		        } else if (v instanceof Integer) {
		            value = ((Integer) v).toString();
		        } else if (v instanceof Long) {
		            value = ((Long) v).toString();
		        }
		    }
		}
		return (value != null) ? value : "";		 //$NON-NLS-1$
	}
	
	public void setFocus() {
		if (fText != null && !fText.isDisposed()) {
			fText.setFocus();
		}
	}
    

	public void setInput(Object input){
		// Unregisters before possibly registering again, so repeated calls keep at most one
		// registration.
		removeListeners();
		// An unresolved input, or no attribute, clears the working copy but leaves the field's
		// current text as it was.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()  && getAttribute() != null) {           
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            addListeners();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
    			fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(),new Object[0]));
    			fAttributeName.setTooltip(getDescription());
    			fAttributeName.layout();
			}
			if (fText != null && !fText.isDisposed()) {
				fText.setText(getNonNullValue());
			}
		} else {
			fWorkingCopy = null;
		}
	}
	

	private void addListeners() {
	    if (getSite() != null) { 
	        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
	        if (mgr != null) {
	            mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
	        }
	    }
	}

	private void removeListeners() {
	    if (getSite() != null) { 
	        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
	        if (mgr != null) {
	            mgr.removePresentationUpdater(fPresentationUpdater);
	        }
	    }
	}
	
	/**
	 * Unregisters and drops the working copy so later updater callbacks or timed writes find no
	 * working copy.
	 */
	public void dispose() {
	    removeListeners();
	    
	    fWorkingCopy = null;
		super.dispose();
	}

	/**
	 * Resolved against the current working copy; setInput calls it before assigning the new one,
	 * so that check uses the previous working copy.
	 */
	public IAttribute getAttribute() {
	    return getAttribute(fWorkingCopy);
	}
}
