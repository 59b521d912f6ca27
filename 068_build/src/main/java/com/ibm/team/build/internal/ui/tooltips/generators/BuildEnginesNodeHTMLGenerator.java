/*
 * Builds the hover and focus tooltip content that lists the build engines under a
 * BuildEnginesNode. Both views get their engine query nodes from getBuildEngineNodes, which sorts
 * them by engine id, and then write one table row per engine. The hover view uses only each
 * engine's status record: its warning flag, whether it is active, and its count of in-progress
 * builds. The focus view also runs one repository query for the in-progress build results of all
 * listed engines, then splits those results per engine to show a build count and a completion
 * estimate. Failures are shown as an error row carrying the exception's status message.
 */
package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.client.iterator.BuildResultRecordIterator;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.domain.BuildDomainContentProvider;
import com.ibm.team.build.internal.ui.domain.BuildEngineQueryNode;
import com.ibm.team.build.internal.ui.domain.BuildEnginesNode;
import com.ibm.team.build.internal.ui.helper.BuildResultTimeHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Generates hover and focus help HTML for a {@link BuildEnginesNode}.
 */
public class BuildEnginesNodeHTMLGenerator extends AbstractBuildHTMLGenerator {
    
    /**
     * Node whose engines are listed; set once in the constructor and never null after it.
     */
    private BuildEnginesNode fNode;

    public BuildEnginesNodeHTMLGenerator(BuildEnginesNode node) {
        super();
        // Rejecting null here lets getBuildEngineNodes pass fNode to the content provider without
        // a check.
        ValidationHelper.validateNotNull("node", node); //$NON-NLS-1$
        this.fNode= node;
    }

	/**
	 * Writes a three-column row per engine: a status icon or empty cell, the engine id, and a
	 * status text taken only from the engine's status record, with no build query.
	 */
	protected void createHoverControl(Composite composite, IProgressMonitor monitor) {
        Section activeEngineSection= createTeaser(composite);
        CustomTable engineTable= createLayoutTable(activeEngineSection, 3);
        
        try {
            List<BuildEngineQueryNode> nodes= getBuildEngineNodes(monitor);
            if (nodes.size() == 0) {
                createLabel(engineTable, TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_NO_ACTIVE_BUILD_ENGINES);
                createEmptyCell(engineTable);
                createEmptyCell(engineTable);
                createEmptyCell(engineTable);
            } else {
                Iterator<BuildEngineQueryNode> iter= nodes.iterator();
                while(iter.hasNext()) {
                    BuildEngineQueryNode node= iter.next();
                    IBuildEngine buildEngine= node.getBuildEngineStatusRecord().getBuildEngine();
                    String numberOfBuildsMessage;
                    // The warning state is checked first, so a warned engine shows the warning
                    // text whether or not it is active or busy.
                    if (node.getBuildEngineStatusRecord().isEngineInWarningState()) {
                        Label label= createLabel(engineTable,""); //$NON-NLS-1$
                        label.setImage(getStatusImageURL(BuildStatus.WARNING));
                        createLabel(engineTable, node.getBuildEngineStatusRecord().getBuildEngine().getId());
                        createLabel(engineTable, TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_WARNING);
                    } else {
                        createEmptyCell(engineTable);
                        createLabel(engineTable, node.getBuildEngineStatusRecord().getBuildEngine().getId());
                        // Active engines get a busy or idle message bound to the in-progress
                        // count, for example 2 builds gives the busy text with 2 and 0 gives the
                        // idle text with 0; inactive engines show the inactive text and no count.
                        if (buildEngine.isActive()) {
                            int numInProgressBuilds = node.getBuildEngineStatusRecord().getInProgressBuilds().length;
                            if (numInProgressBuilds > 0) {
                                numberOfBuildsMessage = NLS.bind(TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_BUSY, Integer.valueOf(numInProgressBuilds));
                            } else {
                                numberOfBuildsMessage = NLS.bind(TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_IDLE, Integer.valueOf(numInProgressBuilds));
                            }
                            createLabel(engineTable,numberOfBuildsMessage);                            
                        } else {                        
                            createLabel(engineTable,TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_INACTIVE);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception from fetching or reading the nodes is logged, and the table then gets
            // an error label, two empty cells and the exception's status message.
            BuildUIPlugin.log(exception);
            createLabel(engineTable, TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_ERROR_MESSAGE);
            createEmptyCell(engineTable);
            createEmptyCell(engineTable);
            createLabel(engineTable, TeamBuildJobHelper.getStatusMessage(exception));
        }
    }
	
    /**
     * Writes a four-column row per engine: an icon or blank cell, a linked engine id, a state or
     * build-count text, and a completion estimate or blank cell.
     */
    protected void createFocusControl(Composite parent, IProgressMonitor monitor) {
        Section activeEngineSection= createTeaser(parent);
        CustomTable table= createResultsTable(activeEngineSection, 4);
        table.setBorderCSSClass("padded-right"); //$NON-NLS-1$
        
        // Ten units of work: one to fetch the nodes and one for the combined build query, after
        // which the remainder is reset to two units per engine.
        SubMonitor subMonitor= SubMonitor.convert(monitor, 10);
        try {
            List<BuildEngineQueryNode> nodes= getBuildEngineNodes(subMonitor.newChild(1));
            if (nodes.size() == 0) {
                createLabel(table, TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_NO_ACTIVE_BUILD_ENGINES);
            } else {
                // The repository comes from the first engine, and one query covers every listed
                // engine instead of one query per engine.
                List<IBuildResultRecord> allInProgressBuilds= getInProgressBuildResultRecords(nodes,
                        getTeamRepository(nodes.get(0).getBuildEngineStatusRecord().getBuildEngine()), subMonitor.newChild(1));
                Iterator<BuildEngineQueryNode> nodesIter= nodes.iterator();
                // For example, 3 engines leave 6 units, and each engine's row consumes one of them
                // when its item link is created.
                subMonitor.setWorkRemaining(nodes.size() * 2);
                while(nodesIter.hasNext()) {
                    BuildEngineQueryNode node= nodesIter.next();
                    IBuildEngine engine= node.getBuildEngineStatusRecord().getBuildEngine();
                    ITeamRepository repository= getTeamRepository(engine);
                    List<IBuildResultRecord> inProgressBuilds= getInProgressBuildResultRecords(engine, allInProgressBuilds);
                    // Warning rows still get the linked id, but the fourth column is left blank so
                    // that every row fills all four cells.
                    if (node.getBuildEngineStatusRecord().isEngineInWarningState()) {
                        Label label= createLabel(table,""); //$NON-NLS-1$
                        label.setImage(getStatusImageURL(BuildStatus.WARNING));
                        Link link= createItemLink(table, engine, repository, subMonitor.newChild(1));
                        createLabel(link, engine.getId());
                        createLabel(table, TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_WARNING_NO_PARENS);
                        createBlankCell(table);
                    } else {
                        createBlankCell(table);
                        Link link= createItemLink(table, engine, repository, subMonitor.newChild(1));
                        createLabel(link, engine.getId());
                        String inProgressBuildsString;
                        // An inactive engine shows the inactive text before any count is checked;
                        // otherwise 0 builds shows idle, 1 shows the single-build text, and larger
                        // counts are bound into the message, for example 3 gives the
                        // multiple-builds text with 3.
                        if (!engine.isActive()) {
                            inProgressBuildsString= TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_INACTIVE_NO_PARENS;
                        } else if (inProgressBuilds.size() == 0) {
                            inProgressBuildsString= TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_IDLE_NO_PARENTHESES;
                        } else if (inProgressBuilds.size() == 1) {
                            inProgressBuildsString= TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_ONE_BUILD;
                        } else {
                            inProgressBuildsString= NLS.bind(TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_MULTIPLE_BUILDS, Integer.valueOf(inProgressBuilds.size()));
                        }
                        createLabel(table, inProgressBuildsString);          
                        String completionString;
                        // The completion estimate is computed by BuildResultTimeHelper from this
                        // engine's records, which are already sorted by the per-engine filter
                        // method.
                        if (inProgressBuilds.size() == 0) {
                            createBlankCell(table);
                        } else {
                            completionString= BuildResultTimeHelper.getCompletionString(inProgressBuilds.toArray(new IBuildResultRecord[inProgressBuilds.size()]));
                            createLabel(table, completionString);
                        }
                    }
                }
           }
        } catch (TeamRepositoryException exception) {
            // Only TeamRepositoryException is handled here; the error row mirrors the hover view,
            // with an error label, two empty cells and the status message.
            BuildUIPlugin.log(exception);
            createLabel(table, TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_ERROR_MESSAGE);
            createEmptyCell(table);
            createEmptyCell(table);
            createLabel(table, TeamBuildJobHelper.getStatusMessage(exception));
        } finally {
            // Done is called in finally, so the caller's monitor is finished whether the rows were
            // written or an error was shown.
            if (monitor != null) {
                monitor.done();
            }
        }
    }
           
    /**
     * Sorts the provider's list in place with an ICU Collator for the default locale, so engine
     * ids are ordered by locale collation rules rather than by raw character codes.
     */
    protected List<BuildEngineQueryNode> getBuildEngineNodes(IProgressMonitor monitor) throws TeamRepositoryException {
        List<BuildEngineQueryNode> nodes= BuildDomainContentProvider.getBuildEngineQueryNodes(fNode, monitor);
        final Collator collator= Collator.getInstance();
        Collections.sort(nodes, new Comparator<BuildEngineQueryNode>() {
            public int compare(BuildEngineQueryNode o1, BuildEngineQueryNode o2) {
               return collator.compare(o1.getBuildEngineStatusRecord().getBuildEngine().getId(), o2.getBuildEngineStatusRecord().getBuildEngine().getId());
            }
        });
        return nodes;
    }

    /**
     * Queries the in progress build results handled by any of the given engines.
     */
    protected List<IBuildResultRecord> getInProgressBuildResultRecords(List<BuildEngineQueryNode> engineNodes,  
            ITeamRepository repository, SubMonitor monitor) throws TeamRepositoryException {
        // One of these ten units goes to queryItems, and the remainder is then reset to the page
        // size for fetching the records.
        monitor.setWorkRemaining(10);
        // parameters[i] supplies the engine value for the handle argument engineArgs[i], so both
        // arrays are built in the same loop and in the same order.
        Object[] parameters = new Object[engineNodes.size()];
        ITeamBuildClient buildClient= ClientFactory.getTeamBuildClient(repository);
        
        IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel= IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery query= (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);
        IItemHandleInputArg[] engineArgs= new IItemHandleInputArg[engineNodes.size()];
        for (int i= 0; i < engineNodes.size(); i++) {
            engineArgs[i]= query.newItemHandleArg();
            parameters[i] = engineNodes.get(i).getBuildEngineStatusRecord().getBuildEngine();
        }
        // The filter matches results whose state equals the IN_PROGRESS name and whose handler is
        // one of the engines passed in the parameters.
        IPredicate left= buildResultQueryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
        IPredicate right= buildResultQueryModel.handler()._in(engineArgs);
        query.filter(left._and(right));
        // Ordering by handler id keeps each engine's results together, but the per-engine method
        // filters by id anyway and does not rely on this order.
        query.orderByAsc(buildResultQueryModel.handler().id());
        // Runs the query with a page size of 512.
        IItemQueryPage queryPage= buildClient.queryItems(query, parameters, 512, monitor.newChild(1));

        // The iterator reads the query pages into full records using the view-item property set.
        IBuildResultRecordIterator iterator=new  BuildResultRecordIterator(repository, queryPage, IBuildResult.PROPERTIES_VIEW_ITEM);
        List<IBuildResultRecord> inProgressRecords= new LinkedList<IBuildResultRecord>();
        // The work remaining is taken from queryPage.getSize(), and each batch fetch below
        // consumes one unit of it.
        monitor.setWorkRemaining(queryPage.getSize());
        while (iterator.hasNext()) {
            // Each call returns up to 512 records, and the records are copied into one flat list
            // across all engines.
            IBuildResultRecord[] page= iterator.next(512, monitor.newChild(1));
            for (int i= 0; i < page.length; i++) {
                inProgressRecords.add(page[i]);
            }
        }
        return inProgressRecords;
    }

    /**
     * Picks the in progress builds of the given engine out of all in progress
     * builds, sorted in descending order.
     */
    protected List<IBuildResultRecord> getInProgressBuildResultRecords(IBuildEngine engine, List<IBuildResultRecord> allInProgressBuilds) {
        // A linear scan over every engine's results; matching uses sameItemId, so different handle
        // objects for the same engine are still found.
        Iterator<IBuildResultRecord> iter= allInProgressBuilds.iterator();
        List<IBuildResultRecord> inProgressRecords= new LinkedList<IBuildResultRecord>();
        while(iter.hasNext()) {
            IBuildResultRecord buildResultRecord= iter.next();
            if (engine.sameItemId(buildResultRecord.getBuildEngine())) {
                inProgressRecords.add(buildResultRecord);
            }
        }
        // The per-engine list is sorted with DescendingBuildResultRecordComparator before it is
        // counted and passed to the completion helper.
        Collections.sort(inProgressRecords, new DescendingBuildResultRecordComparator());
        return inProgressRecords;
    }

    /**
     * Wraps each table in a section titled with the active-engine heading; both the hover and the
     * focus view start by calling this.
     */
    private Section createTeaser(Composite composite) {
        Section activeEngineSection= new Section(this, composite, createLabel(TooltipsGeneratorsMessages.BuildEnginesNodeHTMLGenerator_ACTIVE_ENGINE_SECTION_TITLE));
        return activeEngineSection;
    }
}
