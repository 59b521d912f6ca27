/*
 * Saves the edits held in a baseline editor working copy back to the repository. repositoryRun
 * logs in if needed, opens a connection to the baseline, and sends the name, the description and
 * the tags only when each differs from its original value, and the custom attributes only when the
 * working copy flags them as changed. It then asks the item manager to refresh its shared copy of
 * the baseline so the new values are read back.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselineEditorWorkingCopy;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Operation to save the baseline changes: name, description, custom attributes and tags.
 */
public class EditBaselineOperation extends RepositoryOperation {

    private BaselineEditorWorkingCopy fWorkingCopy;

    public EditBaselineOperation(BaselineEditorWorkingCopy workingCopy) {
        // The constructor asserts the wrapper is present, but repositoryRun still checks it for
        // null because it reads the wrapper from the working copy again when it runs.
        Assert.isNotNull(workingCopy.getBaselineWrapper());
        fWorkingCopy = workingCopy;
    }

    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
            OperationFailedException {

        BaselineWrapper baseLineWrapper = fWorkingCopy.getBaselineWrapper();
        if (baseLineWrapper != null) {
            // The 105 units are 5 for a possible login plus 100 for the edits.
            SubMonitor progress = SubMonitor.convert(monitor, Messages.EditBaselineOperation_JobName, 105);

            ITeamRepository repo = baseLineWrapper.getRepository();
            if (repo.loggedIn() == false) {
                repo.login(progress.newChild(5));
            }
            // Resetting to 100 drops the 5 login units whether or not a login ran, so the later
            // slices always share a budget of 100.
            progress.setWorkRemaining(100);

            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);

            IBaseline baseline = baseLineWrapper.getBaseline();
            // Opening the connection takes 20 of the 100 units, leaving 80.
            IBaselineConnection baselineConnection = wm.getBaselineConnection(baseline, progress.newChild(20));

            String oldName = fWorkingCopy.getOriginalBaselineName();
            String newName = fWorkingCopy.getBaselineName();
            
            // A null new name means "not edited" and is skipped, and NullUtil.equals tolerates a
            // null original; for example, old "A" and new "A" make no server call.
            if (newName != null && !NullUtil.equals(oldName, newName)) {
                baselineConnection.setName(newName, progress.newChild(20));
            }
            // Each setWorkRemaining after an optional step marks a skipped step's share as done:
            // 60 remain here, then 40, 20 and 10.
            progress.setWorkRemaining(60);
            
            String oldDescription = fWorkingCopy.getOriginalDescription();
            String newDescription = fWorkingCopy.getDescription();
            if (newDescription != null && !NullUtil.equals(oldDescription, newDescription)) {
                baselineConnection.setComment(newDescription, progress.newChild(20));
            }
            progress.setWorkRemaining(40);
            
            // Attributes rely on the working copy's changed flag rather than a value comparison,
            // and the additions and removals are sent in one call.
            if (fWorkingCopy.isCustomAttributesChanged()) {
                baselineConnection.setCustomAttributes(fWorkingCopy.getCustomAttributesToAdd(), 
                                        fWorkingCopy.getCustomAttributesToRemove(), 
                                        progress.newChild(20));
            }
            progress.setWorkRemaining(20);

            String oldTags = fWorkingCopy.getOriginalTags();
            String newTags = fWorkingCopy.getTags();
            if (newTags != null && !NullUtil.equals(oldTags, newTags)) {
                baselineConnection.setTags(newTags, progress.newChild(10));
            }
            progress.setWorkRemaining(10);
            repo.itemManager().refreshSharedItems(
                    Collections.unmodifiableList(Arrays.asList(new IBaseline[] { baseline })),
                    progress.newChild(10));
            progress.done();
        }
    }
}
