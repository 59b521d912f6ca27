/*
 * Builds a patch from whatever the user selected and opens the patch dialog with it. The selection
 * can hold remote change summaries, remote activities, activity folders, local changes, change set
 * wrappers, file changes and change folders. run sorts these into collections on the calling
 * thread. It then enqueues a RepositoryOperation that logs in to every repository involved and
 * builds one ConfigurationChange each from the change sets, the remaining remote summaries, the
 * local changes and the directly selected file changes. It merges the four and opens
 * CreatePatchPart on the display thread. Remote summaries whose change set is also selected as a
 * wrapper are dropped first.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.ui.changemodel.UIConfigurationChangeFactory;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.patches.CreatePatchPart;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CreatePatchAction extends AbstractActionDelegate {

    public CreatePatchAction() {
    }

    @Override
    public void run(final Shell shell, IWorkbenchPage targetPage, final IStructuredSelection selection) {
        List sel = selection.toList();
        final Set<IRemoteChangeSummary> changes = getRemoteChangeSummaries(sel);
        // filter returns one set per requested class, so index 0 is the ILocalChange bucket.
        final Set<ILocalChange> localChanges = ComponentSyncUtil.filter(sel, new Class[] {ILocalChange.class})[0];
        // changeSets keeps first-seen order for the change factory, and changeSetSet removes
        // duplicates. The set is also what filterRemoteChanges uses to drop summaries already
        // covered by a selected change set.
        final List<ChangeSetWrapper> changeSets = NewCollection.arrayList();
        final Set<ChangeSetWrapper> changeSetSet = NewCollection.hashSet();
        List<ChangeSetWrapper> unfilteredChangeSets = NewCollection.arrayList();
        // Wrappers come both from the selection itself and from any selected remote activity, so
        // the same change set can arrive twice.
        unfilteredChangeSets.addAll(getChangeSetWrappers(sel));
        unfilteredChangeSets.addAll(getChangeSetWrappers(getRemoteActivities(sel)));
        for (ChangeSetWrapper next : unfilteredChangeSets) {
            // Set.add returns false for a wrapper already seen. For example, the input [A, B, A]
            // leaves changeSets as [A, B].
            if (changeSetSet.add(next)) {
                changeSets.add(next);
            }
        }
        // A set, so a file change that is selected directly and also sits inside a selected folder
        // is counted once.
        final Set<FileChange> fileChanges = NewCollection.hashSet();
        fileChanges.addAll(AdapterUtil.adaptList(sel, FileChange.class));
        Collection<ChangeFolder> changeFolders = AdapterUtil.adaptList(sel, ChangeFolder.class);
        for (ChangeFolder next : changeFolders) {
            fileChanges.addAll(next.getChanges());
            fileChanges.addAll(next.getFolderChanges());
        }
        // The UI context is captured here because the job later needs its display to open the
        // dialog.
        final UIContext context = getContext();
        getOperationRunner().enqueue(Messages.CreatePatchAction_ComputingPatchJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                List<IRemoteChangeSummary> filteredChanges = filterRemoteChanges(changes, changeSetSet);
                // Work is sized as 3 plus one unit per change set, filtered summary and local
                // change. For example, 2 change sets, 1 summary and 1 local change give 7 units.
                SubMonitor progress = SubMonitor.convert(monitor, 3 + changeSets.size() + filteredChanges.size() + localChanges.size());
                // Collecting repositories into a set means each one is logged in only once,
                // however many selected items share it.
                Set<ITeamRepository> repositories = NewCollection.hashSet();

                for (ILocalChange next : localChanges) {
                    // Resolving the share of each local change takes one unit of progress and
                    // yields the repository that the change lives in.
                    ITeamRepository repository = RepositoryUtils.getTeamRepository(next.getShareable().getShare(progress.newChild(1)).getSharingDescriptor());
                    repositories.add(repository);
                }
                for (IRemoteChangeSummary next : filteredChanges) {
                    repositories.add(next.getActivity().getActivitySource().getModel().localTeamRepository());
                }
                // Holds the snapshots of in-context change sets. Each one becomes a
                // SnapshotPathResolver in the dialog runnable.
                final Set<SnapshotId> workspaces = new HashSet<SnapshotId>();
                for (ChangeSetWrapper next : changeSets) {
                    repositories.add(next.getRepository());
                    if (next instanceof ChangeSetInContextWrapper) {
                        ChangeSetInContextWrapper contextWrapper = (ChangeSetInContextWrapper) next;
                        workspaces.add(contextWrapper.getSnapshot());
                    }
                }
                
                // One unit of the parent is split evenly across the repositories, one child per
                // login.
                SubMonitor loginProgress = progress.newChild(1).setWorkRemaining(repositories.size());
                for (ITeamRepository next : repositories) {
                    // Logins finish before any of the change-building calls below run.
                    next.login(loginProgress.newChild(1));
                }
                
                // Receives problems found while building the local change, which are then
                // forwarded to the operation's collector.
                List<IStatus> problemsFound = new ArrayList<IStatus>();
                
                ConfigurationChange activityChanges = UIConfigurationChangeFactory.createChangeForChangeSets(changeSets, progress.newChild(changeSets.size()));
                
                ConfigurationChange individualChanges = ConfigurationChangeFactory.createChangeForSummaries(filteredChanges, true, progress.newChild(filteredChanges.size()));
                
                ConfigurationChange localConfigChange = ConfigurationChangeFactory.createChange(localChanges, true, problemsFound, progress.newChild(localChanges.size()));
                
                for (IStatus next : problemsFound) {
                    problems.reportProblem(next);
                }
                
                ConfigurationChange selectedChanges = new ConfigurationChange(fileChanges);
                // All four sources are combined into the single change shown in the dialog, merged
                // in the order change sets, remote summaries, local changes, selected files.
                final ConfigurationChange cc = activityChanges.merge(individualChanges).merge(localConfigChange).merge(selectedChanges);
                // The description is built from the change set wrappers only.
                final ChangeDescription description = UIConfigurationChangeFactory.createDescriptionForWrappers(changeSets, progress.newChild(1));
                // The dialog is an SWT widget and must be opened on the display thread, so it is
                // handed to greedyExec instead of being opened inside the job.
                SWTUtil.greedyExec(context.getDisplay(), shell, new Runnable() {
                    @Override
                    public void run() {
                        // The copy file area resolver goes first, followed by one resolver per
                        // collected snapshot. All of them are wrapped in a FallbackPathResolver.
                        List<IPathResolver> resolvers = new ArrayList<IPathResolver>();
                        resolvers.add(CopyFileAreaPathResolver.create());
                        for (SnapshotId nextId : workspaces) {
                            resolvers.add(SnapshotPathResolver.create(nextId));
                        }
                        CreatePatchPart.showDialog(shell, cc, new FallbackPathResolver(resolvers), description);
                    }
                });
            }
        });
    }

    private Collection<ChangeSetWrapper> getChangeSetWrappers(Collection sel) {
        return AdapterUtil.adaptList(sel, ChangeSetWrapper.class);
    }

    /**
     * Builds the ItemId set of the given change sets and keeps only summaries whose activity's
     * change set is not in it. For example, with a wrapper for change set X, a summary from X is
     * dropped and a summary from change set Y is kept. Order of the input is preserved.
     */
    private static List<IRemoteChangeSummary> filterRemoteChanges(Collection<IRemoteChangeSummary> unfiltered, Set<? extends ChangeSetWrapper> toFilter) {
        Set<ItemId<IChangeSet>> changeSetsToFilter = NewCollection.hashSet();
        for (ChangeSetWrapper next : toFilter) {
            changeSetsToFilter.add(ItemId.forItem(next.getChangeSet()));
        }
        List<IRemoteChangeSummary> result = NewCollection.arrayList();
        for (IRemoteChangeSummary next : unfiltered) {
            if (!changeSetsToFilter.contains(PendingChangesUtil.getChangeSet(next.getActivity()))) {
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Gathers summaries from three kinds of selected element: a summary itself, all changes of an
     * activity and all changes of an activity folder. Any other element is ignored. Because the
     * result is a set, selecting both an activity and one of its summaries yields that summary
     * once.
     */
    private Set<IRemoteChangeSummary> getRemoteChangeSummaries(List sel) {
        Set<IRemoteChangeSummary> result = NewCollection.hashSet();
        for (Object next : sel) {
            if (next instanceof IRemoteChangeSummary) {
                IRemoteChangeSummary summary = (IRemoteChangeSummary) next;
                result.add(summary);
            } else if (next instanceof IRemoteActivity) {
                IRemoteActivity activity = (IRemoteActivity) next;
                List<IRemoteChangeSummary> changes = activity.getChanges();
                result.addAll(changes);
            } else if (next instanceof IActivityFolder) {
                IActivityFolder activityFolder = (IActivityFolder) next;
                List<IRemoteChangeSummary> changes = activityFolder.getChanges();
                result.addAll(changes);
            }
        }
        return result;
    }

    /**
     * Keeps only IRemoteActivity elements, in selection order, so their change set wrappers can be
     * added in run.
     */
    private List<IRemoteActivity> getRemoteActivities(List sel) {
        List<IRemoteActivity> result = NewCollection.arrayList();
        for (Object next : sel) {
            if (next instanceof IRemoteActivity) {
                result.add((IRemoteActivity) next);
            }
        }
        return result;
    }


}
