/*
 * Creates a baseline for each Subversion branch or tag once the import has reached that item's
 * source revision. The constructor resolves the path mapping, fills branchesAndTags with the
 * branches and tags that apply to the mapped component, and records the highest such revision. As
 * change sets are read, changeSetRead passes each numeric revision to createBaselines, which walks
 * forward from last and creates the baselines now due. postImport then does a final pass through
 * highestRevision. Nothing is created unless incremental baselines are enabled, and a failed
 * baseline is logged and skipped.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ImportParticipant;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class SVNImportParticipant extends ImportParticipant {

    private final ISVN2ComponentPathMapping componentMapping;
    /**
     * Maps a baseline revision to every branch or tag due at that revision, in project iteration
     * order.
     */
    private final Map<Long, Collection<SVNBranchOrTag>> branchesAndTags = new HashMap<Long, Collection<SVNBranchOrTag>>();
    /**
     * First revision to check. The constructor sets it to the import's base revision, and
     * createBaselines moves it forward.
     */
    private long last = -1;
    /**
     * Stays -1 while no branch or tag qualifies, which makes changeSetRead do nothing.
     */
    private long highestRevision = -1;
    private final boolean createIncrementalBaselines;

    public SVNImportParticipant(SVNDumpFileImportData importData) {
        ISVN2ComponentPathMapping componentMapping = importData.getComponentMapping();
        // Without an explicit mapping, one is derived from the repository tree.
        if (componentMapping == null) {
            this.componentMapping = SimpleSVN2ComponentPathMapping.from(importData.getRepositoryTree());
        } else {
            this.componentMapping = componentMapping;
        }
        createIncrementalBaselines = importData.isCreateIncrementalBaselines();
        // This must run after componentMapping is assigned, because initialize filters with it.
        initialize(importData.getRepositoryStructure().getProjectRepositories(), importData.getEndAfterRevision());
        setPostImportBaselineName(importData.getPostImportBaselineName());
        last = importData.getBaseRevision();

    }

    private void initialize(Collection<SVNProjectRepository> projectRepositories, long endAfterRevision) {
        for (SVNProjectRepository projectRepository : projectRepositories) {
            for (SVNBranchOrTag bot : projectRepository.getBranchesAndTags()) {
                if (bot.shouldBeAppliedTo(componentMapping)) {
                    long baselineRevision = bot.getBaselineRevision();
                    // A negative exact revision falls back to the approximate baseline.
                    if (baselineRevision < 0) {
                        baselineRevision = bot.getApproximateBaseline();
                    }
                    // Revisions of 0 or below are skipped, and a positive end revision drops later
                    // ones. With endAfterRevision 100, a tag based at 120 is ignored; with
                    // endAfterRevision 0, all are kept.
                    if (baselineRevision > 0 && (endAfterRevision <= 0 || baselineRevision <= endAfterRevision)) {
                        Collection<SVNBranchOrTag> bots = branchesAndTags.get(baselineRevision);
                        if (bots == null) {
                            bots = new ArrayList<SVNBranchOrTag>();
                            branchesAndTags.put(baselineRevision, bots);
                        }
                        bots.add(bot);
                        if (baselineRevision > highestRevision) {
                            highestRevision = baselineRevision;
                        }
                    }
                }
            }
        }
    }

    public void changeSetRead(IWorkspaceConnection connection, IComponentHandle component,
            IImportChangeSet importChangeSet, IProgressMonitor monitor) {
        if (highestRevision == -1) {
            return;
        }

        String revisionString = importChangeSet.getRevision();
        // A missing or non-numeric revision id is ignored rather than failing the read.
        if (revisionString != null) {
            try {
                long revision = Long.parseLong(revisionString);
                createBaselines(connection, component, revision, monitor);
            } catch (NumberFormatException e) {
                // It's okay if the revision is not a number
            }
        }
    }

    /**
     * Walks i from last up to revision - 1 and creates every baseline bucketed at those revisions.
     * For example, last 10 and revision 15 visits 10 through 14.
     */
    protected void createBaselines(IWorkspaceConnection connection, IComponentHandle component, long revision,
            IProgressMonitor monitor) {
        if (createIncrementalBaselines) {

            try {
                // The progress total is the span of revisions, but a tick is used only for each
                // baseline created.
                SubMonitor progress = SubMonitor.convert(monitor, SVNImportMessages.SVNImportParticipant_0, (int) (revision - last));
                for (long i = last; i < revision; i++) {
                    Collection<SVNBranchOrTag> bots = branchesAndTags.get(i);
                    if (bots != null) {
                        for (SVNBranchOrTag bot : bots) {
                            createBaseline(connection, component, bot, progress.newChild(1));
                        }
                    }
                }
            } finally {
                // Sets the start to revision - 1 even when a baseline call throws and cuts the
                // loop short.
                last = revision - 1;
            }
        }
    }

    @Override
    public void postImport(IWorkspaceConnection connection, IComponent component, IProgressMonitor monitor) {
        // Passing highestRevision + 1 makes the loop include highestRevision itself, so all
        // remaining baselines are created before the superclass finishes.
        createBaselines(connection, component, highestRevision + 1, monitor);
        super.postImport(connection, component, monitor);
    }

    /**
     * Repository errors are logged and swallowed so later branches and tags still get baselines.
     * The comment text is built from the item's type name and tag name.
     */
    protected void createBaseline(IWorkspaceConnection connection, IComponentHandle component, SVNBranchOrTag bot, SubMonitor progress) {
        try {
            String name = bot.getBaselineName(componentMapping);
            long startTime = System.currentTimeMillis();
            connection.createBaseline(component, name, NLS.bind(SVNImportMessages.SVNImportParticipant_1, bot.getTypeName(), bot.getTagName()), progress);
            doneBaseline(connection, startTime);
        } catch (TeamRepositoryException e) {
            StatusUtil.log(this, e);
        }
    }

    /**
     * Adds one to the count statistic and the elapsed milliseconds to the time statistic, both
     * keyed by the resolved workspace's item id.
     */
    private void doneBaseline(IWorkspaceConnection connection, long startTime) {
        IStatistics statistics = connection.teamRepository().statistics();
        statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(connection), "Baseline Count", 1L);
        statistics.incStatisticValue("com.ibm.team.scm.client.importz.importType", getContext(connection), "Baseline Time", System.currentTimeMillis() - startTime);
    }

    private Object getContext(IWorkspaceConnection connection) {
        return connection.getResolvedWorkspace().getItemId();
    }
}
