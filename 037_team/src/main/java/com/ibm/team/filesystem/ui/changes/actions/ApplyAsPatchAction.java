/*
 * Turns remote change sets into a patch and applies it through ApplyPatchUtil instead of accepting
 * them. Each entry point queues a RepositoryOperation on the context's user operation runner, so
 * the work runs later, off the caller. Inside, the change sets are wrapped with the workspace
 * namespace of their component, and UIConfigurationChangeFactory builds a configuration change and
 * a description from the wrappers. The change and description are then applied using a copy file
 * area path resolver.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changemodel.UIConfigurationChangeFactory;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ApplyAsPatchAction extends AbstractActionDelegate {


    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first selected element is used; it must be an IRemoteActivity or the cast
        // throws.
        final IRemoteActivity activity = (IRemoteActivity) selection.getFirstElement();
        applyAsPatch(getContext(), activity);
    }

    /**
     * For change sets known only by handle within a workspace connection; they are fully fetched
     * before the patch is built.
     */
    public static void applyAsPatch(final UIContext context, final IWorkspaceConnection wc, final List<IChangeSetHandle> changeSetsWithGap) {
        context.getUserOperationRunner().enqueue(Messages.ApplyAsPatchAction_0, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                // Work is split into children of 10 (fetch), 25 (change), 25 (description) and 50
                // (apply) ticks.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                @SuppressWarnings("unchecked")
                List<IChangeSet> changeSets = (List<IChangeSet>)wc.teamRepository().itemManager().fetchCompleteItems(changeSetsWithGap, 0, progress.newChild(10));
                List<ChangeSetInContextWrapper> wrappers = new ArrayList<ChangeSetInContextWrapper>();
                for (IChangeSet changeSet : changeSets) {
                    // Each change set gets a namespace for its own component in the same
                    // workspace, so sets from different components are each resolved in the right
                    // place.
                    WorkspaceNamespace namespace = WorkspaceNamespace.create(wc, changeSet.getComponent());
                    wrappers.add(new ChangeSetInContextWrapper(namespace, changeSet));
                }
                ConfigurationChange change = UIConfigurationChangeFactory.createChangeForChangeSets(wrappers, progress.newChild(25));
                ChangeDescription description = UIConfigurationChangeFactory.createDescriptionForWrappers(wrappers, progress.newChild(25));
                ApplyPatchUtil.applyPatch(context, change, description, CopyFileAreaPathResolver.create(), progress.newChild(50));
            }
        });
    }
    
    /**
     * For a single activity: it is adapted to a ChangeSetInContextWrapper already carrying its
     * namespace, so no fetch is needed. The adaptation happens before queuing, on the caller's
     * thread.
     */
    public static void applyAsPatch(final UIContext context, IRemoteActivity activity) {
        final ChangeSetInContextWrapper changeSet = (ChangeSetInContextWrapper) Adapters.getAdapter(activity, ChangeSetInContextWrapper.class);
        context.getUserOperationRunner().enqueue(Messages.ApplyAsPatchAction_0, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                // The change and the description are built from the same one-element list, so they
                // describe the same change set.
                ConfigurationChange change = UIConfigurationChangeFactory.createChangeForChangeSets(Collections.singletonList(changeSet), progress.newChild(25));
                ChangeDescription description = UIConfigurationChangeFactory.createDescriptionForWrappers(Collections.singletonList(changeSet), progress.newChild(25));
                ApplyPatchUtil.applyPatch(context, change, description, CopyFileAreaPathResolver.create(), progress.newChild(50));
            }
        });
    }
}
