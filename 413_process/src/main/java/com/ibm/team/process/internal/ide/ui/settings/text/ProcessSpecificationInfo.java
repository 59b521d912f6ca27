package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.text.IDocument;

/**
 * The one stop location for getting the project area process specification.
 */
public class ProcessSpecificationInfo implements IProcessSpecificationInfo {

    private final IProjectAreaWorkingCopy fProjectAreaWorkingCopy;

    /**
     * Create a ProcessSpecification, initialized with the information from
     * the specified project area working copy.
     * @param projectAreaWorkingCopy working copy of the project area. Must not
     * be <code>null</code>.
     */
    public ProcessSpecificationInfo(IProjectAreaWorkingCopy projectAreaWorkingCopy) {
        fProjectAreaWorkingCopy = projectAreaWorkingCopy;
    }

    /**
     * A new model is built on every call and never cached, so each caller gets its own instance.
     * The result is null when the working copy has no process specification document.
     */
    public synchronized ProcessSpecificationModel getProcessSpecificationModel() {
        return computeModel();
    }

    /**
     * Return the IterationStructureWorkingCopy associated with the 
     * specified working copy of the project area.
     * @return a working copy of the IterationStructure
     */
    public synchronized IIterationStructureWorkingCopy getIterationStructureWorkingCopy() {
        return fProjectAreaWorkingCopy.getIterationStructure();
    }
    
    /**
     * Compute the model from the process specification of the
     * ProjectAreaWorkingCopy.
     * @return model, <code>null</code> if the working copy has no
     * process specification document
     * @throws IllegalArgumentException when an unexpected argument is encountered
     */
    private ProcessSpecificationModel computeModel() throws IllegalArgumentException {
        IDocument processSpecDocument = fProjectAreaWorkingCopy.getProcessSpecification();
        
        if (processSpecDocument != null) {
            ProcessSpecificationModel specificationModel = new ProcessSpecificationModel();
            // initialize reports failure by returning the exception instead of throwing it. The
            // exception is only logged, and the possibly partial model is still returned.
            Exception e = specificationModel.initialize(processSpecDocument);
            if (e != null) {
                ProcessIdeUIPlugin.getDefault().log(e);
            }
            return specificationModel;
        }
        
        return null;
    }

    /** 
     * Dispose of any long term usage.
     */
    public void dispose() {
        // Do nothing
    }
}
