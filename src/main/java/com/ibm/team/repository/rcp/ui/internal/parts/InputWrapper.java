/*
 * Adapts one working copy to the workbench Saveable API, taking its name, image, tooltip and dirty
 * state straight from the working copy. Saving goes through
 * WorkingCopies.performSaveThrowExceptions. Equality and hash code follow the wrapped working
 * copy, so two wrappers of the same input count as the same saveable in collections.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.WorkingCopies;

import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.Saveable;

public class InputWrapper extends Saveable {

    private IWorkingCopy input;

    public InputWrapper(IWorkingCopy input) {
        this.input = input;
    }
    
    public IWorkingCopy getInput() {
        return input;
    }

    @SuppressWarnings("unchecked")
	@Override
    public void doSave(IProgressMonitor monitor) throws CoreException {
            // Saves just this input as a singleton collection with a null first argument; failures
            // reach the caller as CoreException.
            WorkingCopies.performSaveThrowExceptions(null, Collections.singleton(input), monitor);
    }

    @Override
    public boolean equals(Object object) {
        // Equality delegates to the input, matching hashCode, which delegates as well, so equal
        // wrappers hash alike.
        if (object instanceof InputWrapper) {
            InputWrapper wrapper= (InputWrapper) object;
            return wrapper.input.equals(input);
        }
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return input.getImage();
    }

    @Override
    public String getName() {
        return input.getName();
    }

    @Override
    public String getToolTipText() {
        return input.getToolTipText();
    }

    @Override
    public int hashCode() {
        return input.hashCode();
    }

    @Override
    public boolean isDirty() {
        return input.isDirty();
    }

}
