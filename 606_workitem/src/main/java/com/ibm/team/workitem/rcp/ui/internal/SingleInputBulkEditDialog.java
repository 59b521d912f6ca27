/*
 * Builds a resizable dialog with a label naming the attribute, one text field and an optional unit
 * label, and turns what the user types into a typed value for a bulk edit. On each text change the
 * input is trimmed and passed to the subclass's updateResult. That method stores the converted
 * value through setValue, and its boolean result enables or disables the OK button. getResult then
 * wraps the stored value in a SimpleBulkEditOperation for the dialog's attribute. OK starts
 * disabled until an edit produces valid input.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Template method helper dialog for bulk edit dialogs, which take in a single input
 * and produce a potentially specialized result.
 */

public abstract class SingleInputBulkEditDialog<T> extends BulkEditDialog {

    private static final int ATTRIBUTE_CONTENT_MIN_WIDTH = 100;

    private Label fAttributeName;
    private Text fAttributeContent;
    /**
     * Stays null until a subclass calls setValue, so calling getResult before any valid input
     * builds an operation that writes null.
     */
    private T fResult;
	private ModifyListener fListener; 

    public SingleInputBulkEditDialog(IAttribute attribute, IStructuredSelection structuredSelection, Shell parentShell) {
        super(attribute, structuredSelection, parentShell);
    }

    public IBulkEditOperation getResult() {
    	return new SimpleBulkEditOperation(fAttribute, fResult);
    }
    
    public IWorkItemHandle[] getWorkItems() {
    	return fWorkItems;
    }
    
    @Override
    protected void initializeBounds() {
    	// Called once the buttons exist, so disabling them here keeps an untouched field from
    	// being confirmed; the first modify event decides again.
    	super.initializeBounds();
    	// disable ok button
    	updateButtons(false);
    }
    
    @Override
	protected Control createDialogArea(Composite parent) {
        Composite area = (Composite)super.createDialogArea(parent);
    	area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // There are three columns: attribute label, text field and unit label. When getUnitLabel
        // returns null, the third cell stays empty.
        area.setLayout(new GridLayout(3, false));
        
        fAttributeName = new Label(area, SWT.NONE);
        fAttributeName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        fAttributeName.setText(NLS.bind(Messages.BulkEditDialog_ATTRIBUTE_LABEL, fAttribute.getDisplayName()));
                
        fAttributeContent = new Text(area, SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // This is only a preferred width of 100 pixels; the field still grows with the dialog
        // because it grabs horizontal space.
        layoutData.widthHint = ATTRIBUTE_CONTENT_MIN_WIDTH;
        fAttributeContent.setLayoutData(layoutData);
        
        final String hint = getHintMessage();
        if (hint != null) {
        	fAttributeContent.setMessage(hint); 
        	Utils.showHintOnInitialFocus(fAttributeContent);
        }
        
        // The verify listener runs before the text changes and can veto keystrokes; the default
        // one accepts everything.
        fAttributeContent.addVerifyListener(getVerifyListener());
		fListener = new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				handleTextChanged();
			}
		};
		fAttributeContent.addModifyListener(fListener);
        
        final String unitLabel = getUnitLabel();
        if (unitLabel != null) {
        	Label unit = new Label(area, SWT.NONE);
        	unit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        	unit.setText(unitLabel);
        }
        
        if (fAttributeContent != null && !fAttributeContent.isDisposed())
        	fAttributeContent.setFocus();
        
        
        HelpContextIds.hookHelpListener(parent, getHelpContextId());
        applyDialogFont(area);
        area.pack();
		return area;
	}
    
    /**
     * A shared, stateless no-op listener. Subclasses that need to filter input override
     * getVerifyListener instead.
     */
    private final static VerifyListener NULL_VERIFIER = new VerifyListener() {
    	public void verifyText(VerifyEvent e) {
    	}
    };
    
    protected VerifyListener getVerifyListener() {
    	return NULL_VERIFIER;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isResizable() {
    	return true;
    }
    
    private void handleTextChanged() {
    	boolean canFinish = false;
    	if (fAttributeContent != null && !fAttributeContent.isDisposed()) {
    		// Input "  5 " reaches updateResult as "5". If the field is disposed, canFinish stays
    		// false and OK is disabled.
    		final String text = fAttributeContent.getText().trim();
    		canFinish = updateResult(text);
    	}
		updateButtons(canFinish);
    }
    
    /**
     * Subclasses call this from updateResult with the converted value; it is what getResult hands
     * to the operation.
     */
    protected void setValue(T value) {
    	this.fResult = value;
    }
    
    protected T getValue() {
    	return fResult;
    }

    protected String getHintMessage() {
    	return null;
    }
    
    /**
     * @return unit associated with the entered value or null
     */
    protected String getUnitLabel() {
    	return null;
    }
    
    /**
     * @return string indicating the context help id for this dialog
     */
    protected abstract String getHelpContextId();
    
    /**
     * @return True, if valid and result has been converted to specific value type, false otherwise
     */
    protected abstract boolean updateResult(String text);
    
}
