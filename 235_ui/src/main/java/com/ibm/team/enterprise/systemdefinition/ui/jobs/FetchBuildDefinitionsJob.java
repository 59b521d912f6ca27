/*
 * Collects, on a background job, the build definitions of one project area that carry the z/OS
 * dependency build configuration element, and hands them to a selection dialog. runProtected
 * builds an item query filtered by process area and that element ID, then pages through the
 * matching handles. It fetches the full items for each page, appends them to the caller's list,
 * and finally schedules a tree-viewer refresh on the UI thread. The job clears the list before
 * refilling it, so each run replaces the results of the one before.
 */
package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ItemTypeSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * FetchBuildDefinitionsJob
 * 
 * Job to find all the build definitions for which Enterprise Language Definitions can be created
 */
public class FetchBuildDefinitionsJob extends SystemDefinitionJob {

    private final IDebugger dbg;
    private final String sourceClass;
    private final ITeamRepository repository;
    private final IProjectArea projectArea;
    private final ItemTypeSelectionDialog dialog;
    /**
     * Output list supplied by the caller; its contents are replaced on every run, and every write
     * locks on the list itself.
     */
    private final List<IBuildDefinition> buildDefinitions;

    public FetchBuildDefinitionsJob(ITeamRepository repository, IProjectArea projectArea, ItemTypeSelectionDialog dialog,
            List<IBuildDefinition> buildDefinitions, IDebugger dbg) {
        super(Messages.FetchBuildDefinitionsJob_Title, true);

        this.repository = repository;
        this.projectArea = projectArea;
        this.dialog = dialog;
        this.buildDefinitions = buildDefinitions;
        this.dbg = dbg;
        sourceClass = getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(dbg, sourceClass);
        }

    }

    @Override
    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

        if (dbg.isDebug()) {
            Debug.enter(dbg, sourceClass, new MethodName() {
            }.getName());
        }

        // Get the team build client and the item manager
        ITeamBuildClient client = (ITeamBuildClient) ClientFactory.getTeamBuildClient(repository);
        IItemManager itemManager = repository.itemManager();

        // Create the query
        IItemQuery query = IItemQuery.FACTORY.newInstance(IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT);

        // Query model
        IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel model = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
        @SuppressWarnings("restriction")
        BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel bpqm = (BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) model;
        // Only definitions whose process area equals the given project area match, and this is
        // ANDed below with the configuration-element predicate, so both conditions must hold.
        IPredicate pa = bpqm.processArea()._eq(projectArea);
        IPredicate ce = bpqm.configurationElements().elementId()
                ._eq("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$ 
        query.filter(pa._and(ce));
        // Results come back in descending order of definition ID, compared using the locale.
        query.orderByDscUsingLocale(bpqm.id());

        // The iterator pages through matching handles through the team build client; the query is
        // run with no parameters.
        @SuppressWarnings("restriction")
        ItemQueryIterator<IBuildDefinitionHandle> iterator = new ItemQueryIterator<IBuildDefinitionHandle>(client,
                query, IQueryService.EMPTY_PARAMETERS);

        // Build Definitions list to empty
        synchronized (buildDefinitions) {
            // Cleared before fetching so a rerun does not append to earlier results; if a later
            // fetch throws, the list holds only the batches added so far.
            buildDefinitions.clear();
        }

        // Build Definitions items
        while (iterator.hasNext(monitor)) {
            // Handles are taken in batches of at most 512, and each batch is resolved with one
            // fetchCompleteItems call, so 1,200 matching definitions take three fetches of 512,
            // 512 and 176.
            List<IBuildDefinitionHandle> definitionHandles = iterator.next(512, monitor);
            List<IBuildDefinition> items = itemManager.fetchCompleteItems(definitionHandles, 0, monitor);
            synchronized (buildDefinitions) {
                buildDefinitions.addAll(items);
            }
        }

        // Update the dialog
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // SWT widgets must be touched only on the UI thread, so the refresh is posted with
                // asyncExec; the job does not wait for it to run.
                dialog.getTreeViewer().refresh();
            }
        });

        // Exit logging includes the full list contents and happens only when debugging is enabled.
        if (dbg.isDebug()) {
            Debug.leave(dbg, sourceClass, new MethodName() {
            }.getName(), LogString.valueOf(buildDefinitions));
        }

        return Status.OK_STATUS;
    }
}
