/*
 * Builds the query editor's name row, a label and a bordered text box, and keeps the metadata
 * query's name in step with what is typed. createContent creates the widgets, sets whether the box
 * is enabled from whether an input exists yet, and attaches a hidden error decoration. setInput
 * stores the input through the base class and fills the box from the query's name. Each text
 * change runs verifyName, which shows or hides the decoration, and then copies the text into the
 * query only when it differs.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.common.query.util.Util;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.ui.query.util.AccessibleUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Name part of Query editor
 * 
 */
public class NamePart extends QueryEditorFormPart {

    /**
     * Same string as QueryEditorParts.NAME, which maps to this class; the header section passes it
     * to the factory to build this part.
     */
    public static final String PART_ID = "com.ibm.team.enterprise.metadata.ui.query.part.name"; //$NON-NLS-1$
    /**
     * Created by createContent, so setInput must not reach its setText call before the content
     * exists.
     */
    private Text text;
    private ControlDecoration errorDecoration;

    @Override
    public void createContent(Composite parent) {
        QueryEditorToolkit toolkit = (QueryEditorToolkit)getSite().getToolkit();
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 10;
        parent.setLayout(layout);
        Label label = toolkit.createLabel(parent, Messages.NamePart_NAME_LABEL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        Composite container = toolkit.createBorder(parent);
        container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        // Starts empty; setInput puts the query's name in later.
        text = toolkit.createText(container, ""); //$NON-NLS-1$
        text.setTextLimit(100); // limits the length of text in this widget, so there's no need to check against the limit value when input
        
        // Because the box is disabled while there is no input, typing only reaches this listener
        // once getInput() returns a query.
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
            	verifyName();
                String name = text.getText(); 
                // The comparison skips a redundant set when the box already matches, as when
                // setInput's setText echoes the query's own name back through this listener.
                if (!getInput().getMetadataQuery().getName().equals(name)) {
                    getInput().getMetadataQuery().setName(name);
                }
            }
        });
        AccessibleUtil.setAccessibleName(text, label.getText());
	    text.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
	    // Disables the box if setInput has not been called yet; setInput repeats this once an
	    // input arrives.
	    updateTextEnablement();
	    // Must come after the text box exists, since the decoration hangs on the text box's
	    // parent.
	    addDecorations();
    }

	private void verifyName() {
		// Any non-OK status from the shared query-name check is shown as the decoration's hover
		// text; an OK status hides it.
		IStatus status = Util.verifyQueryName(text.getText());
		if (!status.isOK()) { 
			setErrorMessage(status.getMessage());
		}
		else {
			setErrorMessage(null);
		}
	}

    @Override
    public void setInput(Object input) {
    	// Stores the input before enablement is recomputed, so the box turns on for a
    	// QueryEditorInput.
    	super.setInput(input);
    	updateTextEnablement();
        // Fills the box for any saved query, or for a new query whose editor name is not the
        // default new-query label; a fresh untitled query leaves the box empty.
        if (input instanceof QueryEditorInput &&
            (!((QueryEditorInput)input).isNew() ||
             ((QueryEditorInput)input).isNew() && !((QueryEditorInput)input).getName().equals(com.ibm.team.enterprise.metadata.ui.query.editor.Messages.QueryEditorInput_NEW_NAME)))
        {
            text.setText(((QueryEditorInput)input).getMetadataQuery().getName());
        }
    }
    
    private void updateTextEnablement() {
    	if (text != null) {
    		// Enabled exactly when an input has been set; stays disabled when setInput got
    		// something other than a QueryEditorInput first.
    		text.setEnabled(getInput() != null);
    	}
    }

    @Override
    protected void update(WorkingCopyChangeEvent event) {
    }
    
    @Override
    public boolean stretchHorizontally() {
        return true;
    }
    
    @Override
    public boolean stretchVertically() {
        return false;
    }
    
    private void addDecorations() {
    	// Placed on the border composite, centred vertically at the left edge of the field.
    	errorDecoration = new ControlDecoration(text.getParent(), SWT.CENTER | SWT.LEFT);
    	errorDecoration.hide();
		errorDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    }
    
    private void setErrorMessage(String message) {
    	// A null message hides the marker; a non-null one sets its hover text and shows it.
    	if (message != null) {
    		errorDecoration.setDescriptionText(message);
    		errorDecoration.show();
    	}
    	else {
    		errorDecoration.hide();
    	}
    }
}
