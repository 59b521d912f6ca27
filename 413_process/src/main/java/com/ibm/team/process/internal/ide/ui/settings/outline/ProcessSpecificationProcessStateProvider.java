/*
 * Answers iteration state questions for a project area by resolving elements of the process
 * specification against the live iteration structure of the project area working copy. Each query
 * first fetches the iteration structure, then finds the iteration or development line that matches
 * the given configuration through ProcessModelUtilities. When no structure exists or nothing
 * matches, the boolean queries return false and the lookup returns null. getCurrentIteration runs
 * the mapping in both directions, from configuration to live line and from the live current
 * iteration back to a configuration in the specification model.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.internal.common.ProcessModelUtilities;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;

/**
 * Provides information about iteration status in a project area. Provides information which iterations are completed and which is the current iteration.
 */
public class ProcessSpecificationProcessStateProvider extends AbstractProcessStateAccessor {
    /**
     * Editor model whose specification model receives the reverse lookup in getCurrentIteration.
     */
    private final ProcessSpecificationEditorModel fSpecificationModelHandle;
    /**
     * Working copy whose iteration structure is fetched again on every call, so answers follow any
     * changes made to it.
     */
    private final IProjectAreaWorkingCopy fProcessAreaWorkingCopy;

    public ProcessSpecificationProcessStateProvider(IProjectAreaWorkingCopy processAreaWorkingCopy, ProcessSpecificationEditorModel specificationModelHandle) {
        this.fProcessAreaWorkingCopy = processAreaWorkingCopy;
        this.fSpecificationModelHandle = specificationModelHandle;
    }

    @Override
    public boolean isCompletedIteration(IIterationConfiguration iterationConfiguration) {
        IIterationStructureWorkingCopy iterationStructure = fProcessAreaWorkingCopy.getIterationStructure();
        if (iterationStructure != null) {
            IIteration iteration = ProcessModelUtilities.findCorrespondingIteration(iterationConfiguration, iterationStructure);
            if (iteration != null) {
                // The completion status comes from the iteration structure, not from the
                // configuration element itself.
                return iterationStructure.isCompletedIteration(iteration);
            }
        }
        return false;
    }

    @Override
    public boolean isCurrentIteration(IIterationConfiguration iterationConfiguration) {
        IIterationStructureWorkingCopy iterationStructure = fProcessAreaWorkingCopy.getIterationStructure();
        if (iterationStructure != null) {
            IIteration iteration = ProcessModelUtilities.findCorrespondingIteration(iterationConfiguration, iterationStructure);
            if (iteration != null) {
                // Answers with isOnPathToCurrentIteration rather than an exact current-iteration
                // test, so the result follows that path check.
                return iterationStructure.isOnPathToCurrentIteration(iteration);
            }
        }
        return false;
    }

    @Override
    public IIterationConfiguration getCurrentIteration(IDevelopmentLineConfiguration lineConfiguration) {
        IIterationStructureWorkingCopy iterationStructure = fProcessAreaWorkingCopy.getIterationStructure();
        if (iterationStructure != null) {
            // Resolves the configured development line to its live counterpart, whose current
            // iteration is then looked up.
            IDevelopmentLine developmentLine = ProcessModelUtilities.findCorrespondingDevelopmentLine(lineConfiguration, iterationStructure);
            if (developmentLine != null) {
                IIteration currentIteration = iterationStructure.getCurrentIteration(developmentLine);
                if (currentIteration != null) {
                    // Maps the live current iteration back to its configuration element in the
                    // editor's specification model. The cast assumes the match is an iteration
                    // configuration.
                    AbstractElement iterationConfiguration = ProcessModelUtilities.findConfiguration((ProcessSpecificationModel) fSpecificationModelHandle.getModel(), currentIteration, iterationStructure);
                    return (IIterationConfiguration) iterationConfiguration;
                }
            }
        }
        // Reached when there is no iteration structure, no matching line, or no current iteration
        // on that line.
        return null;
    }

}
