package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput;
import com.ibm.team.repository.client.ITeamRepository;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;

/**
 * Editor input for the process state of a process definition. It is either connected to the shared
 * working copy, or a read-only view labelled with its modification date.
 */
public class ProcessStateEditorInput extends AbstractItemEditorInput {

	private boolean fConnectToWorkingCopy;

	/**
	 * Creates an instance of ProcessStateEditorInput.
	 * @param definition a complete process definition
	 * @param connectToWorkingCopy whether to connect to the shared working copy
	 */
    public ProcessStateEditorInput(IProcessDefinition definition, boolean connectToWorkingCopy) {
        super(definition);
        
        // Only complete definitions are accepted, because the name, modification date and origin
        // are read from the definition later.
        if (definition.isComplete() == false) {
            throw new IllegalArgumentException(Messages.ProcessStateEditorInput_0);
        }
        
        fConnectToWorkingCopy = connectToWorkingCopy;
    }
	
	private IProcessItemService getProcessService() {
        return (IProcessItemService)getRepository().getClientLibrary(IProcessItemService.class);
	}
	
	private ITeamRepository getRepository() {
		// The definition's origin must be an ITeamRepository.
		return (ITeamRepository)getProcessDefinition().getOrigin();
	}
	
	public IWorkingCopyManager getWorkingCopyManager() {
		return getProcessService().getWorkingCopyManager();
	}
	
	public boolean connectToWorkingCopy() {
		return fConnectToWorkingCopy;
	}
	
	public IProcessDefinition getProcessDefinition() {
		return (IProcessDefinition)getItemHandle();
	}

	/**
	 * This method returns the name of the process definition, with its
	 * modification date when not connected to the working copy.
	 * 
	 * @return java.lang.String - input name
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
	    String name = getProcessDefinition().getName();
	    Date modified = getProcessDefinition().modified();
		// A connected input shows only the name. A read-only view adds its modification date,
		// unless that date is null.
		return fConnectToWorkingCopy || modified == null ? 
		        NLS.bind(Messages.ProcessStateEditorInput_2, name) :
		        NLS.bind(Messages.ProcessStateEditorInput_3, new String[]{name, DateFormat.getInstance().format(modified) });
	}
	
	// @see com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput
	public String getToolTipText() {
	    return getName();
	}

	// must use exact class, but need to be able to equate to the Future object
	protected boolean isEquivalentInputClass(Class theClass) {
		if (!getClass().equals(theClass)) {
			// Only a connected input can match a future, since the future always builds a
			// connected input.
			if ((ProcessStateEditorInputFuture.class.equals(theClass)) && connectToWorkingCopy()) {
				return true;
			}
			return false;
		}
		return true;
	}
    public boolean equals(Object object) {
    	if (object == this)
    		return true;
    	if (super.equals(object)) {
    		// Two inputs of this exact class must also share the state id, so views of different
    		// states stay in separate editors. A future that passes super.equals counts as equal.
    		if (getClass().equals(object.getClass())) {
    			return getItemHandle().sameStateId(((AbstractItemEditorInput)object).getItemHandle());
    		}
    		return true;
    	}
    	return false;
    }
}
