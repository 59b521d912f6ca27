package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This interface must be implemented to provide a navigator to the 
 * process project area editor header area. 
 */
public interface INavigator {
    
    /**
     * Create the contents of this navigator.
     * @param parent the parent composite. The navigator must make sure that the
     * control is displayed fully only then if there is content to display.
     * @param toolkit the toolkit used to create the controls
     */
    public void createControl(Composite parent, FormToolkit toolkit);
    
    /**
     * Set the input that is used by the navigator.
     * @param input
     */
    public void setInput(Object input);
}
