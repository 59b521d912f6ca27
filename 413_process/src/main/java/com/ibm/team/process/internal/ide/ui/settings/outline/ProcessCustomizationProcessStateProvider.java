/*
 * Answers iteration-state questions for the customization outline by mapping between configuration
 * elements in the team customization model and iterations in the project area's iteration
 * structure. Each query fetches the iteration structure from the project area working copy and the
 * development line from the team area working copy at call time, so later changes to either are
 * picked up. When either one is missing, or no matching iteration or configuration is found, the
 * queries answer false or null.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.internal.common.ProcessModelUtilities;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.ide.ui.settings.model.TeamCustomizationEditorModel;

public class ProcessCustomizationProcessStateProvider extends
        AbstractProcessStateAccessor {

    /**
     * Editor model whose TeamCustomizationModel is searched for the configuration element that
     * matches the current iteration.
     */
    private final TeamCustomizationEditorModel fCustomizationModelHandle;
    private final ITeamAreaWorkingCopy fTeamAreaWorkingCopy;
    private final IProjectAreaWorkingCopy fProjectAreaWorkingCopy;

    public ProcessCustomizationProcessStateProvider(
            IProjectAreaWorkingCopy projectAreaWorkingCopy,
            ITeamAreaWorkingCopy teamAreaWorkingCopy,
            TeamCustomizationEditorModel customizationModelHandle) {
        fProjectAreaWorkingCopy = projectAreaWorkingCopy;
        fTeamAreaWorkingCopy = teamAreaWorkingCopy;
        fCustomizationModelHandle = customizationModelHandle;
    }

    /**
     * Finds the iteration that corresponds to the configuration on the team's development line and
     * asks the iteration structure whether it is completed. The answer is false when no iteration
     * corresponds.
     */
    public boolean isCompletedIteration(IIterationConfiguration iterationConfiguration) {
        IIterationStructureWorkingCopy iterationStructure = fProjectAreaWorkingCopy.getIterationStructure();
        IDevelopmentLine developmentLine = fTeamAreaWorkingCopy.getDevelopmentLineItem();
        if ((iterationStructure != null) && (developmentLine != null)) {
            IIteration iteration = ProcessModelUtilities.findCorrespondingIteration(developmentLine, iterationConfiguration, iterationStructure);
            if (iteration != null) {
                return iterationStructure.isCompletedIteration(iteration);
            }
        }
        return false;
    }

    /**
     * Counts as current not only the current iteration itself but any iteration the structure
     * reports as lying on the path to it.
     */
    public boolean isCurrentIteration(IIterationConfiguration iterationConfiguration) {
        IIterationStructureWorkingCopy iterationStructure = fProjectAreaWorkingCopy.getIterationStructure();
        IDevelopmentLine developmentLine = fTeamAreaWorkingCopy.getDevelopmentLineItem();
        if ((iterationStructure != null) && (developmentLine != null)) {
            IIteration iteration = ProcessModelUtilities.findCorrespondingIteration(developmentLine, iterationConfiguration, iterationStructure);
            if (iteration != null) {
                return iterationStructure.isOnPathToCurrentIteration(iteration);
            }
        }
        return false;
    }

    /**
     * Works in the reverse direction from the two queries above: it starts from the development
     * line's current iteration and looks up that iteration's configuration element in the
     * customization model.
     */
    public IIterationConfiguration getCurrentIteration(IDevelopmentLineConfiguration lineConfiguration) {
        IIterationStructureWorkingCopy iterationStructure = fProjectAreaWorkingCopy.getIterationStructure();
        IDevelopmentLine developmentLine = fTeamAreaWorkingCopy.getDevelopmentLineItem();
        if ((iterationStructure != null) && (developmentLine != null)) {
            IIteration currentIteration = iterationStructure.getCurrentIteration(developmentLine);
            if (currentIteration != null) {
                // The editor model is cast to TeamCustomizationModel, and the result is cast to
                // IIterationConfiguration, so the found element is expected to be of that type.
                AbstractElement iterationConfiguration = 
                    ProcessModelUtilities.findConfiguration((TeamCustomizationModel)fCustomizationModelHandle.getModel(), currentIteration, iterationStructure);
                return (IIterationConfiguration)iterationConfiguration;
            }
        }
        return null;
    }
}
