/*
 * Edits a positive maximum-builds limit stored as the maximumBuilds attribute, which defaults to
 * 1. restoreState loads fMaxBuilds and records it in fOriginalMaxBuilds. createControl shows the
 * value in a text field that only marks the editor dirty while the user types. saveState parses
 * and checks that text. createControl reads fMaxBuilds and saveState reads the text widget, so the
 * calls must come in the order restoreState, createControl, saveState.
 */
package com.ibm.team.build.internal.ui.editors.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CheckNumberOfBuildsAspectEditor extends OperationDetailsAspectEditor {
    private static final String ELEMENT_ALLOW = "allow";   //$NON-NLS-1$
    private static final String ATTRIBUTE_BUILDS = "maximumBuilds";   //$NON-NLS-1$
    protected final static int DEFAULT_MAX_BUILDS = 1;
    
    /**
     * The last value known to be valid, which saveState falls back to when the typed text cannot
     * be used.
     */
    protected int fOriginalMaxBuilds;
    protected int fMaxBuilds;
    protected Text fMaxBuildsText;
    
    public void restoreState(IMemento memento) {
    	if (memento.getChild(ELEMENT_ALLOW) != null) {
    		fMaxBuilds = memento.getChild(ELEMENT_ALLOW).getInteger(ATTRIBUTE_BUILDS);
    	} else {
    		fMaxBuilds = DEFAULT_MAX_BUILDS;
    		setDirty();
    	}
    	// Whether stored or defaulted, the value becomes the fallback for the next save.
    	fOriginalMaxBuilds = fMaxBuilds;
    }

    public boolean saveState(IMemento memento) {
    	try {
    		// Checking happens only here. "3" saves 3, while "0", "-2", "abc" or an out-of-range
    		// value such as "9999999999" all revert to fOriginalMaxBuilds.
    		fMaxBuilds = Integer.valueOf(fMaxBuildsText.getText()).intValue();
    		if (fMaxBuilds < 1) {
    			fMaxBuilds = fOriginalMaxBuilds;
    		}
    	} catch (NumberFormatException e) {
    		fMaxBuilds = fOriginalMaxBuilds;
    	}
    	// The accepted value becomes the new fallback for later saves.
    	fOriginalMaxBuilds = fMaxBuilds;
    	// Writes the normalized value back so the field shows what was actually saved.
    	fMaxBuildsText.setText(Integer.toString(fMaxBuilds));
        memento.createChild(ELEMENT_ALLOW).putInteger(ATTRIBUTE_BUILDS, fMaxBuilds);
        return true;
    }

    public void createControl(Composite parentComposite, FormToolkit toolkit) {
    	GridLayoutFactory.fillDefaults().spacing(5,8).applyTo(parentComposite);
        
    	Label label = toolkit.createLabel(parentComposite, Messages.AspectEditor_CONSTRAINTS_SECTION_HEADER);
        label.setFont(getBoldFont());
        
        Composite inputComposite = toolkit.createComposite(parentComposite);
        GridLayoutFactory.fillDefaults().margins(10,0).spacing(5,8).numColumns(2).applyTo(inputComposite);

        Label maxBuildsLabel = toolkit.createLabel(inputComposite, Messages.CheckNumberOfBuildsAspectEditor_MAX_BUILDS_LABEL);

        fMaxBuildsText = toolkit.createText(inputComposite, Integer.toString(fMaxBuilds), SWT.RIGHT | SWT.BORDER | SWT.SINGLE);
        // A width hint of 20 keeps the field narrow, since it holds a short number.
        GridDataFactory.fillDefaults().hint(20, SWT.DEFAULT).applyTo(fMaxBuildsText);
        fMaxBuildsText.addModifyListener(getModifyListener());
    }
    
    protected ModifyListener getModifyListener() {
    	return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each edit only calls setDirty. The typed value is not checked until saveState.
				setDirty();
			}
    	};
    }
    
    public void dispose() {
    }
    
	private Font getBoldFont() {
		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		return fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
	}
    
}
