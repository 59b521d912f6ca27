package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Push-button action that opens the request-build dialog for the held build definition. It is
 * enabled only while the editor has no unsaved changes and the subset is not new.
 */
public class RequestBuildAction extends Action {
    
    private final BuildableSubsetEditor fEditor;
    /**
     * Not final: setBuildDefinition can swap it after construction, and each run uses the current
     * value.
     */
    private IBuildDefinition fBuildDefinition;
    private Button fRequestButton;
    
    //-------------------------------------------------------------\
    // Constructor
    //-------------------------------------------------------------/   
    /**
     * Create the action
     * 
     * @param editor  The buildable subset editor
     * @param buildDefinition  The build definition to request a build for
     */
    public RequestBuildAction(BuildableSubsetEditor editor, IBuildDefinition buildDefinition) {
        // AS_PUSH_BUTTON makes this a plain push action, not a toggle.
        super(Messages.BuildableSubsetEditor_ACTION_REQUEST, AS_PUSH_BUTTON);
        fEditor = editor;
        fBuildDefinition = buildDefinition; 
                
        setToolTipText(Messages.BuildableSubsetEditor_ACTION_REQUEST_TOOLTIP);       
        setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/rquebuild.gif"));  //$NON-NLS-1$
    }	
    
    //-------------------------------------------------------------\
    // Override Parent Methods 
    //-------------------------------------------------------------/
	/**
	 * Called when the <code>Request Build</code> button is hit to
     * run the <i>RequestBuildDialog</i>
     * 
     * @param event
	 */
	@Override
	public void runWithEvent(Event event) {	
	    	    	            
        // run the <i>RequestBuildDialog</i> dialog
        final RequestBuildDialog dialog = new RequestBuildDialog(
                getEditor().getEditorSite().getShell(), getBuildDefinition());           
        // The dialog gets the definition held at click time, so a prior setBuildDefinition call
        // applies to the next click. Its parent shell is the editor's window.
        dialog.open(); 
	}
    
    
    //-------------------------------------------------------------\
    // Getter Methods 
    //-------------------------------------------------------------/	
    /**
     * Getter: Editor
     * @return Editor
     */
    protected BuildableSubsetEditor getEditor() {
        return fEditor;
    }
    
    
    /**
     * Getter: Request Build Button
     * @return Request Build Button
     */
    protected Button getRequestButton() {
        return fRequestButton;
    }
    
    /**
     * Getter: Toolkit
     * @return Toolkit
     */
    protected FormToolkit getToolkit() {
        return fEditor.getToolkit();
    }
    
    
    /**
     * Getter: Managed Form
     * @return Managed Form of the active page
     */
    protected IManagedForm getHeaderForm() {
        // Resolves against whichever page is active at call time, not a fixed page.
        return fEditor.getActivePageInstance().getManagedForm();
    }
    
    /**
     * Getter: Build Definition
     * @return Build Definition;
     */
    public IBuildDefinition getBuildDefinition() {
        return fBuildDefinition;
    }
    
    
    //-------------------------------------------------------------\
    // Other Public Methods 
    //-------------------------------------------------------------/
    /**
     * Update the enabled state 
     */
    public void updateEnabledState() {   
        // Nothing here listens for dirty or new-subset changes, so callers must call this again
        // after either one changes.
        boolean isEnabled = !fEditor.isDirty() && !fEditor.isNewSubset();
        setEnabled(isEnabled);
    }
    /**
     * Set the build definition
     * @param newBuildDefinition
     */
    public void setBuildDefinition(IBuildDefinition newBuildDefinition) {
        // The new value is used on the next run. A dialog that is already open keeps the
        // definition it was given.
        fBuildDefinition = newBuildDefinition;
        
    }
}
