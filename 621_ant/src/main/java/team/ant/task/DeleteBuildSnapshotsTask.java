/*
 * Deletes snapshots (baseline sets) of the SCM workspace that a build definition points at,
 * choosing them with nested include and exclude rules. init loads a map from build template ids to
 * element items, and doProcess needs that map. doProcess looks up the definition named by buildId
 * and uses the map to learn which definition property holds the workspace UUID. It then walks the
 * workspace's baseline sets in chunks of at most limit. Each chunk is sorted oldest first,
 * filtered by the rules and trimmed by keep so the newest candidates survive, then deleted or, in
 * preview mode, only logged.
 */
package team.ant.task;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.client.util.SCMBaseline;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.BuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;

import org.apache.tools.ant.BuildException;

import team.ant.type.BuildSnapshotExcludeType;
import team.ant.type.BuildSnapshotIncludeType;

/**
 * Ant task to delete Build Snapshots based on configured include and exclude rules.
 */
public class DeleteBuildSnapshotsTask extends AbstractExtensionsTeamTask {

    /**
     * Both are assigned at the start of doProcess, before getWorkspaceUuid runs, because that
     * method reads buildClient.
     */
    private ITeamBuildClient buildClient;
    private ITeamRepository repository;

    /**
     * When true, the sets chosen for deletion are only logged and the workspace is left unchanged.
     */
    private boolean preview = false;
    /**
     * Number of newest matching sets to spare; zero or less turns the keep step off entirely.
     */
    private int keep = 0;
    /**
     * Maximum number of baseline set handles fetched and handled in one pass; the default handles
     * every set in a single chunk.
     */
    private int limit = Integer.MAX_VALUE;
    private String buildId;

    /**
     * Filled by Ant through the two add methods; with no include rule, no set is ever chosen for
     * deletion.
     */
    private final List<BuildSnapshotIncludeType> buildSnapshotIncludes = new ArrayList<BuildSnapshotIncludeType>();
    private final List<BuildSnapshotExcludeType> buildSnapshotExcludes = new ArrayList<BuildSnapshotExcludeType>();
    /**
     * Template id to element item; filled once in init and read by getWorkspaceUuid.
     */
    private Map<String, IBuildDefinitionElementItem> buildDefinitionElementItemMap;

    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask#init()
     */
    @Override
    public void init() {

        super.init();

        // A ServiceConfigurationError raised while loading the element items is rethrown as a
        // BuildException so that Ant reports it as a build failure.
        try {
            BuildDefinitionElementItem elementItemInstance = BuildDefinitionElementItem.getInstance(dbg);
            buildDefinitionElementItemMap = elementItemInstance.getElementMap();
        } catch (ServiceConfigurationError serviceError) {
            throw new BuildException(
                NLS.bind(Messages.DBS_ERROR_LOADER_FAILED, serviceError.getMessage()), serviceError);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask#doProcess()
     */
    @Override
    public void doProcess() throws TeamRepositoryException {

        final Mnm mnm = dbgOn ? new Mnm()
        {
        }.enter(dbg, cls) : null;

        // buildId is required because both the workspace lookup and every rule's isEligible call
        // use it.
        if (buildId == null)
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDID);

        if (tmrOn)
            Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);

        repository = getTeamRepository();
        buildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);

        if (tmrOn)
            Statistics.logTiming(Statistics.getStep("Workspace connection"), dbg); //$NON-NLS-1$

        // Throws if the definition, its template type, the SCM property name or the property value
        // cannot be found.
        String workspaceUuid = getWorkspaceUuid(buildId);

        IWorkspaceHandle workspaceHandle = null;
        IWorkspaceConnection workspaceConnection = null;
        try {
            workspaceHandle = SCMWorkspace.getWorkspaceHandle(workspaceUuid);
            workspaceConnection = SCMWorkspace.getWorkspaceConnection(repository, workspaceHandle);
        } catch (ItemNotFoundException e) {
            // A workspace that no longer exists is not treated as an error: a warning (level 1)
            // and an info message (level 2) are logged and nothing is deleted.
            log(NLS.bind(Messages.DBS_ERROR_WKSP_NOTFOUND, workspaceUuid), 1);
            log(NLS.bind(Messages.DBS_DELETED_CONTINUE, buildId), 2);
            return;
        }

        if (tmrOn)
            Statistics.logTiming(Statistics.getStep("Collect BaselineSets"), dbg); //$NON-NLS-1$

        // Held in a list owned by this method, so the subList views taken below all come from the
        // same fixed handle list.
        List<IBaselineSetHandle> handles = new ArrayList<IBaselineSetHandle>(workspaceConnection.getBaselineSets(monitor));
        // Newest candidates held back by keep in one chunk; they are merged into the next chunk so
        // that keep is applied across chunk boundaries.
        List<IBaselineSet> setsToBeKept = new ArrayList<IBaselineSet>();
        int count = 0;
        int start = 0;
        int total = 0;
        do {

            // Worked example: 250 handles with limit 100 give chunks [0,100), [100,200) and
            // [200,250) with count 50. With no handles, count is 0 and the loop runs once over an
            // empty chunk.
            count = Math.min(limit, handles.size() - start);
            List<IBaselineSetHandle> chunk = handles.subList(start, start + count);
            List<IBaselineSet> baselineSets = SCMBaseline.getBaselineSets(repository, chunk, monitor, dbg);
            List<IBaselineSet> setsToDelete = new ArrayList<IBaselineSet>();

            // The held-back sets are added before sorting, so they are ranked together with the
            // new chunk's sets by creation date.
            baselineSets.addAll(setsToBeKept);
            setsToBeKept.clear();

            // Ascending creation date puts the oldest set first and the newest last, which the
            // keep step relies on.
            Collections.sort(baselineSets, new Comparator<IBaselineSet>()
            {
                public int compare(final IBaselineSet o1, final IBaselineSet o2) {

                    Date cDate1 = o1.getCreationDate();
                    Date cDate2 = o2.getCreationDate();

                    return (cDate1.compareTo(cDate2));
                }
            });

            if (tmrOn)
                Statistics.logTiming(Statistics.getStep("Filter BaselineSets"), dbg); //$NON-NLS-1$

            for (final IBaselineSet baselineSet : baselineSets) {

                boolean include = false;
                boolean exclude = false;

                // The assignment inside the condition records the result, and the break stops at
                // the first rule that matches.
                for (BuildSnapshotIncludeType buildSnapshotInclude : buildSnapshotIncludes)
                    if (include = buildSnapshotInclude.isEligible(baselineSet, buildId))
                        break;

                // Exclude rules are checked the same way; a single match is enough to spare the
                // set.
                for (BuildSnapshotExcludeType buildSnapshotExclude : buildSnapshotExcludes)
                    if (exclude = buildSnapshotExclude.isEligible(baselineSet, buildId))
                        break;

                // A set is deleted only when some include rule matches and no exclude rule does.
                if (include && !exclude) {
                    if (dbg.isItems()) {
                        mnm.items(new String[] { "include", baselineSet.getName() }); //$NON-NLS-1$
                        mnm.items(new String[] { "include", baselineSet.getComment() }); //$NON-NLS-1$
                        mnm.items(new String[] { "include", baselineSet.getCreationDate().toString() }); //$NON-NLS-1$
                    } else if (dbg.isDebug()) {
                        mnm.debug(new String[] { "include", baselineSet.getName() }); //$NON-NLS-1$
                    }
                    setsToDelete.add(baselineSet);
                } else {
                    if (dbg.isItems()) {
                        mnm.items(new String[] { "exclude", baselineSet.getName() }); //$NON-NLS-1$
                        mnm.items(new String[] { "exclude", baselineSet.getComment() }); //$NON-NLS-1$
                        mnm.items(new String[] { "exclude", baselineSet.getCreationDate().toString() }); //$NON-NLS-1$
                    } else if (dbg.isDebug()) {
                        mnm.debug(new String[] { "exclude", baselineSet.getName() }); //$NON-NLS-1$
                    }
                }
            }

            if (tmrOn)
                Statistics.logTiming(Statistics.getStep("Handle keep setting"), dbg); //$NON-NLS-1$

            if (keep > 0) {

                // Keeps the tail of the sorted list. For example, keep 2 with candidates a,b,c,d,e
                // (oldest first) gives stop 3, so e and d are held back and a,b,c are deleted.
                // When there are no more candidates than keep, nothing is deleted from this chunk.
                if (setsToDelete.size() > keep) {

                    int size = setsToDelete.size();
                    int stop = size - keep;

                    for (int i = size - 1; i >= stop; --i) {

                        if (dbg.isDebug())
                            mnm.debug(new String[] { "skipped", setsToDelete.get(i).getName() }); //$NON-NLS-1$

                        setsToBeKept.add(setsToDelete.get(i));
                        setsToDelete.remove(i);
                    }

                } else
                    setsToDelete.clear();
            }

            if (dbg.isDebug())
                mnm.debug(new String[] { "count", Integer.toString(setsToDelete.size()) }); //$NON-NLS-1$

            if (tmrOn)
                Statistics.logTiming(Statistics.getStep("Delete BaselineSets"), dbg); //$NON-NLS-1$

            // An empty selection logs how many sets were examined, held-back sets included.
            if (setsToDelete.size() > 0) {

                if (isPreview()) {

                    for (final IBaselineSet baselineSet : setsToDelete)
                        log(NLS.bind(Messages.DBS_DELETED_PREVIEWS, baselineSet.getName()));

                } else {

                    for (final IBaselineSet baselineSet : setsToDelete)
                        log(NLS.bind(Messages.DBS_DELETED_SNAPSHOT, baselineSet.getName()));

                    // Gets its own copy of the selection rather than the working list.
                    workspaceConnection.removeBaselineSets(new ArrayList<IBaselineSet>(setsToDelete), monitor);
                }

            } else
                log(NLS.bind(Messages.DBS_DELETED_NOTFOUND, baselineSets.size()));

            start += count;
            // Also counts sets that were only previewed, so the recap reports would-be deletions
            // in preview mode.
            total += setsToDelete.size();

        } while (start < handles.size());

        // Reports the total chosen against the number of baseline set handles in the workspace.
        log(NLS.bind(Messages.DBS_DELETED_RECAPPED, total, handles.size()));

        if (tmrOn)
            Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg);

        if (dbgOn)
            mnm.leave(dbg);
    }

    /**
     * Resolves buildId through three lookups: build definition, then its template type's element
     * item, then that item's named property on the definition. Each missing step throws a
     * TeamRepositoryException.
     */
    private String getWorkspaceUuid(String buildId) throws TeamRepositoryException {

        final Mnm mnm = dbgOn ? new Mnm()
        {
        }.enter(dbg, cls) : null;

        IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
        if (buildDefinition == null)
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));

        // The template id identifies the definition's type; ids missing from the element map are
        // rejected just below.
        String templateId = buildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", null); //$NON-NLS-1$
        if (!buildDefinitionElementItemMap.containsKey(templateId))
            throw new TeamRepositoryException(NLS.bind(Messages.DBS_ERROR_TYPE_NOTFOUND, templateId));

        IBuildDefinitionElementItem definitionElementItem = buildDefinitionElementItemMap.get(templateId);

        // Name of the definition property that holds the workspace UUID for this template type.
        String scmProperty = definitionElementItem.getScmWorkspaceProperty();
        if (scmProperty == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.DBS_ERROR_SCM_UNDEFINED, templateId));
        }

        // Extract the workspace UUID as a string
        String workspaceUuid = buildDefinition.getPropertyValue(scmProperty, null);

        if (workspaceUuid == null)
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROPERTYNAME, scmProperty));

        if (dbgOn)
            mnm.leave(dbg, LogString.valueOf(workspaceUuid));

        return workspaceUuid;
    }

    public final String getBuildId() {
        return buildId;
    }

    /**
     * Ant calls the setters for task attributes; each stores the value and traces it when
     * debugging is on.
     */
    public final void setBuildId(String buildId) {
        this.buildId = buildId;

        if (dbgOn)
            new Mnm()
            {
            }.inout(dbg, cls, new String[] { LogString.valueOf(buildId) });
    }

    public int getKeep() {
        return keep;
    }

    /**
     * See the keep field: values of zero or less disable keeping.
     */
    public void setKeep(int keep) {
        this.keep = keep;

        if (dbgOn)
            new Mnm()
            {
            }.inout(dbg, cls, new String[] { LogString.valueOf(keep) });
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Sets the chunk size used in doProcess.
     */
    public void setLimit(int limit) {
        this.limit = limit;

        if (dbgOn)
            new Mnm()
            {
            }.inout(dbg, cls, new String[] { LogString.valueOf(limit) });
    }

    public final boolean isPreview() {
        return preview;
    }

    public final void setPreview(boolean preview) {
        this.preview = preview;

        if (dbgOn)
            new Mnm()
            {
            }.inout(dbg, cls, new String[] { LogString.valueOf(preview) });
    }

    /**
     * Ant calls this for a nested include element, matched by parameter type; the rule gets the
     * task's debugger so that it logs through the same channel.
     */
    public void add(BuildSnapshotIncludeType buildResultInclude) throws TeamRepositoryException {
        buildResultInclude.setDebugger(dbg);
        buildSnapshotIncludes.add(buildResultInclude);
    }

    /**
     * Same as above for a nested exclude element.
     */
    public void add(BuildSnapshotExcludeType buildResultExclude) throws TeamRepositoryException {
        buildResultExclude.setDebugger(dbg);
        buildSnapshotExcludes.add(buildResultExclude);
    }
}
