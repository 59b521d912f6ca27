/*
 * Serves versioned test scripts on the server: it builds repository queries over the
 * versioned-script query model, saves and archives scripts together with their manual step
 * lookups, creates snapshots (and, for manual scripts, snapshots of the keywords and scripts their
 * steps reference), builds search and text predicates, stores drafts, and answers approval and
 * workflow calls. Saving runs through a chain: saveExecutionScript or
 * fullSaveManualExecutionScript, then saveManualExecutionScriptAndLookup for manual scripts, then
 * saveOnlyExecutionScript, which calls saveAuditableScript for an unsaved script state. The
 * keyword services are fetched in activate and cleared in deactivate, so the methods that use them
 * need an active component. The query field map is built once per class and shared by all
 * instances.
 */
package com.ibm.rqm.planning.service.internal;

import com.ibm.rqm.common.service.IApprovalItem;
import com.ibm.rqm.common.service.IPagedSearchService;
import com.ibm.rqm.common.service.rest.IDirtyItemInfoRestService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.history.common.service.ITrsEventService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociation;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociationHandle;
import com.ibm.rqm.keyword.common.IKeywordHandle;
import com.ibm.rqm.keyword.common.IVersionedKeyword;
import com.ibm.rqm.keyword.common.model.query.BaseKeywordQueryModel;
import com.ibm.rqm.keyword.common.service.IKeywordScriptService;
import com.ibm.rqm.keyword.common.service.IKeywordService;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScriptStepLookup;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.editor.EditorExtensionRegistry;
import com.ibm.rqm.planning.common.internal.registry.ExecutionScriptTypeRegistry;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionableItem;
import com.ibm.rqm.planning.common.model.VersionedExecutionScript;
import com.ibm.rqm.planning.common.model.query.BaseExecutionElement2QueryModel;
import com.ibm.rqm.planning.common.model.query.BaseExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestCaseQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestPlanQueryModel;
import com.ibm.rqm.planning.common.service.ICategorizedService;
import com.ibm.rqm.planning.common.service.IColumnMappingService;
import com.ibm.rqm.planning.common.service.ICustomAttributeService;
import com.ibm.rqm.planning.common.service.IExecutionElement2Service;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.SaveOperationParameters;
import com.ibm.rqm.planning.common.service.rest.ICustomAdapterConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.planning.common.web.editor.dto.Section;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionScriptType;
import com.ibm.rqm.planning.common.web.rest.dto.SimpleExtensionType;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.internal.query.ExecutionScriptArtifact;
import com.ibm.rqm.planning.service.internal.utils.AutoLockUtil;
import com.ibm.rqm.planning.service.operations.CreateTestScriptSnapshotOperation;
import com.ibm.rqm.planning.service.operations.SnapshotOperationData;
import com.ibm.rqm.planning.service.purge.VersionedExecutionScriptPurgeHandler;
import com.ibm.rqm.planning.service.restore.VersionedExecutionScriptRestoreHandler;
import com.ibm.rqm.planning.service.utils.LinkUtil;
import com.ibm.rqm.planningdraft.common.IDraftTestScript;
import com.ibm.rqm.planningdraft.common.model.PlanningdraftFactory;
import com.ibm.rqm.service.util.PurgeHandler;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.util.StreamUtils;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Extends the shared test-artifact base, which supplies the query service, indexing, link and id
 * helpers used throughout, and implements the search, category, custom-attribute and id-generator
 * contracts for versioned test scripts. Most finders bind their argument values in an Object array
 * whose order must match the order in which the matching query created its arguments.
 */
@SuppressWarnings({ "unchecked", "restriction" })
public class ExecutionScriptService extends TestScriptArtifactCommon
        implements IExecutionScriptService, IPagedSearchService, ICategorizedService, ICustomAttributeService,
        IIdGeneratorService {

    // Null until activate and again after deactivate; used by createTextPredicate and
    // getTypeByIdOrName, and by doCreateSnapshot to find and save keyword snapshots.
    private IKeywordService keySvc = null;
    // Same lifetime as keySvc; read only in doCreateSnapshot, where it saves the snapshot copies
    // of keyword channel-script associations.
    private IKeywordScriptService ksSvc = null;

    // Built once when the class loads. getQueryFieldMap hands out this same HashMap, so a change
    // made by any caller is seen by every instance.
    private final static HashMap<String, IField> QUERY_FIELD_MAP = initQueryFieldMap();
    // Starts empty and no code in this class adds to it, so getCategoryQueryFieldMap always
    // returns an empty map unless a caller fills it.
    private final static HashMap<String, IField> CATEGORY_QUERY_FIELD_MAP = new HashMap();

    @Override
    protected void activate() {
        // The parent is activated before anything else; the generator below needs getCacheService,
        // which goes through getService.
        super.activate();
        // Assigns a static field, so the most recently activated instance decides which generator
        // all instances share; it is bound to the versioned script model root and its "revision"
        // attribute.
        ExecutionScriptService.g_snapshotIdGenerator = new IdGenerator(this.getCacheService(),
                BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT, "revision");
        // Both keyword services are looked up after the parent is active; no later method checks
        // them for null.
        keySvc = getService(IKeywordService.class);
        ksSvc = getService(IKeywordScriptService.class);
    }

    @Override
    protected void deactivate() {
        // References are dropped before the parent is deactivated, the reverse of the order used
        // in activate.
        keySvc = null;
        ksSvc = null;
        super.deactivate();
    }

    // Each key is a model feature name in lower case and each value is the query field reached
    // from the versioned root. Most paths go through executionScript(), so a filter on "name"
    // compares the script's name, not anything stored on the versioned record itself.
    private static HashMap<String, IField> initQueryFieldMap() {

        HashMap<String, IField> queryFields = new HashMap<String, IField>();
        // Every field below is navigated from this one root, so all of them can be combined in a
        // single query over versioned scripts.
        VersionedExecutionScriptQueryModel model = BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel.ROOT;

        queryFields.put(PlanningPackage.eINSTANCE.getExecutionScript_Id().getName().toLowerCase(),
                model.executionScript().id());
        // The key comes from the test plan's team-area feature, but the field is the name of the
        // versioned record's own process area.
        queryFields.put(PlanningPackage.eINSTANCE.getTestPlan_TeamArea().getName().toLowerCase(),
                model.processArea().name());
        queryFields.put(PlanningPackage.eINSTANCE.getExecutionScript_Name().getName().toLowerCase(),
                model.executionScript().name());
        queryFields.put(PlanningPackage.eINSTANCE.getExecutionScript_State().getName().toLowerCase(),
                model.executionScript().state());

        // Owner and originator names in flattened query
        queryFields.put(PlanningPackage.eINSTANCE.getExecutionScript_Owner().getName().toLowerCase(),
                model.executionScript().owner().name());
        queryFields.put(PlanningPackage.eINSTANCE.getExecutionScript_Originator().getName().toLowerCase(),
                model.executionScript().originator().name());

        // Locked
        queryFields.put(PlanningPackage.eINSTANCE.getExecutionScript_Locked().getName().toLowerCase(),
                model.executionScript().locked());

        // Script type ids map to the script type in flattened query
        queryFields.put("scriptTypeIds".toLowerCase(),
                model.executionScript().scriptType());

        // The modified key maps to the script's modified time, not to the modified time of the
        // versioned record.
        queryFields.put(RepositoryPackage.eINSTANCE.getItem_Modified().getName().toLowerCase(),
                model.executionScript().modified());

        // ModifiedBy and Modified in flattened query
        queryFields.put(RepositoryPackage.eINSTANCE.getItem_ModifiedBy().getName().toLowerCase(),
                model.executionScript().modifiedBy().name());

        // CopiedFrom and CopiedRoot in flattened query(execution script id)
        queryFields.put(PlanningPackage.eINSTANCE.getVersionableItem_CopiedRoot().getName().toLowerCase(),
                ((BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) model.copiedRoot()
                        ._target(model)).executionScript().id());

        // copiedFrom, like copiedRoot just above, is a reference to another versioned record;
        // _target with the cast turns it back into a versioned-script model, so the stored field
        // is the numeric id of the script that record points at.
        queryFields.put(PlanningPackage.eINSTANCE.getVersionableItem_CopiedFrom().getName().toLowerCase(),
                ((BaseVersionedExecutionScriptQueryModel.VersionedExecutionScriptQueryModel) model.copiedFrom()
                        ._target(model)).executionScript().id());

        return queryFields;
    }

    // Takes one item-handle argument, the non-versioned script, and is limited to the given
    // project area through the versioned record's process area. No snapshot filter is added, so
    // snapshot records of the script are returned as well; findAllVersions binds the handle.
    private static IItemQuery createAllVersionsForExecutionScriptQuery(boolean includeArchived,
            IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        // The handle argument created here is the only query argument, which is why callers pass a
        // one-element array.
        final IPredicate predicate = queryModel.executionScript()._eq(query.newItemHandleArg());
        final IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(projectArea);

        query.filter(predicate._and(projectAreaPredicate));

        query.filter(appendExcludePredicate(predicate, includeArchived));

        return query;
    }

    // Takes no arguments: it matches every non-snapshot versioned record whose script has an id.
    // Project scope is checked through the script's own process area rather than through the
    // versioned record's.
    private static IItemQuery createAllExecutionScriptsQuery(boolean includeArchived, IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        final IPredicate predicate = queryModel.executionScript().id()._isNull()._not();
        final IPredicate projectAreaPredicate = queryModel.executionScript().processArea().projectArea()
                ._eq(projectArea);

        query.filter(
                appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate)
                        ._and(queryModel.snapshot()._isFalse()));

        return query;
    }

    // Same shape as createAllExecutionScriptsQuery, but instead of the id check it matches scripts
    // whose scriptType equals the fixed manual-script type id.
    private static IItemQuery createAllManualExecutionScriptsQuery(boolean includeArchived,
            IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        final IPredicate scriptTypePredicate = queryModel.executionScript().scriptType()
                ._eq("com.ibm.rqm.planning.common.scripttype.manual");
        final IPredicate projectAreaPredicate = queryModel.executionScript().processArea().projectArea()
                ._eq(projectArea);

        query.filter(
                appendExcludePredicate(scriptTypePredicate, includeArchived)._and(projectAreaPredicate)
                        ._and(queryModel.snapshot()._isFalse()));

        return query;
    }

    // Reuses createAllExecutionScriptsQuery and only adds a descending sort on the script's
    // modified time, so the newest-changed scripts come first.
    private static IItemQuery createAllExecutionScriptsQuerySortDesc(boolean includeArchived,
            IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        // A second ROOT reference is taken only to name the sort field; it is the same singleton
        // the built query uses.
        final IItemQuery query = createAllExecutionScriptsQuery(includeArchived, projectArea);

        query.orderByDsc(queryModel.executionScript().modified());

        return query;
    }

    // The arguments are created in this order: the script handle, then the integer revision.
    // findTestScriptVersion binds them in the same order as {handle, revision}.
    private static IItemQuery createScriptByVersionQuery(boolean includeArchived, IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        final IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(projectArea);
        final IPredicate predicate = queryModel.executionScript()._eq(query.newItemHandleArg())
                ._and(queryModel.revision()._eq(query.newIntegerArg()));

        query.filter(predicate._and(projectAreaPredicate));

        // archived versions are not filtered out, so all existing revisions are returned

        return query;
    }

    // One string argument, the script type id; findAllExecutionScriptByType binds it. Snapshots
    // are not excluded.
    private static IItemQuery createExecutionScriptsByType(boolean includeArchived, IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        // The comparison is exact equality, so a type id that differs only in case does not match.
        final IPredicate predicate = (queryModel.executionScript().scriptType()._eq(query.newStringArg()));

        final IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(projectArea);

        query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
        return query;
    }

    // One integer argument, the script's numeric id. Snapshots are always excluded, and archived
    // records are excluded unless includeArchived is true, so at most one current record per id is
    // expected.
    private static IItemQuery createExecutionScriptsByIdQuery_Versioned(final boolean includeArchived,
            final IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        IPredicate predicate = queryModel.processArea().projectArea()._eq(projectArea);
        predicate = predicate._and(
                queryModel.snapshot()._isFalse()._and(queryModel.executionScript().id()._eq(query.newIntegerArg())));
        if (!includeArchived) {
            predicate = predicate._and(queryModel.archived()._isFalse());
        }

        query.filter(predicate);

        return query;
    }

    // Matches on the script's item id, passed as a UUID argument, and is limited to the project
    // area through the script's own process area.
    private static IItemQuery createExecutionScriptsByItemIdQuery(final IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        final IPredicate projectAreaPredicate = queryModel.executionScript().processArea().projectArea()
                ._eq(projectArea);

        IPredicate predicate = queryModel.executionScript().itemId()._eq(query.newUUIDArg());
        predicate._and(queryModel.executionScript().stateId()._eq(query.newUUIDArg()));
        query.filter(predicate._and(projectAreaPredicate));

        return query;
    }

    // One string argument matched exactly against the script name; the match is case sensitive and
    // snapshots are not excluded.
    private static IItemQuery createExecutionScriptsByNameQuery(boolean includeArchived, IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        final IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(projectArea);
        final IPredicate predicate = queryModel.executionScript().name()._eq(query.newStringArg());
        query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));

        return query;
    }

    // One string argument for the script's external id; only non-snapshot records are matched.
    private static IItemQuery createExecutionScriptsByExternalIdQuery(final boolean includeArchived,
            final IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        final IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(projectArea);
        final IPredicate predicate = queryModel.executionScript().externalId()._eq(query.newStringArg());
        query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate)
                ._and(queryModel.snapshot()._isFalse()));

        return query;
    }

    // Creates two handle arguments, originator first and then owner, joined with OR, so a script
    // matches when either role equals the bound contributor.
    private static IItemQuery createExecutionScriptsByContributorQuery(final boolean includeArchived,
            final IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        final IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(projectArea);
        // one handle argument each for originator and owner
        final IPredicate predOrig = queryModel.executionScript().originator()._eq(query.newItemHandleArg());
        final IPredicate predOwner = queryModel.executionScript().owner()._eq(query.newItemHandleArg());

        // The archive filter wraps the OR, so it holds for both roles; project scope is added
        // last.
        query.filter(appendExcludePredicate(predOrig._or(predOwner), includeArchived)._and(projectAreaPredicate));
        return query;
    }

    // One date-time argument; scripts whose modified time is on or after it match, and snapshots
    // are excluded.
    private static IItemQuery createExecutionScriptsByModifiedSinceQuery(final boolean includeArchived,
            final IProjectAreaHandle projectArea) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        final IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(projectArea);

        final IPredicate predicate = queryModel.executionScript().modified()._gtOrEq(query.newDateTimeArg());
        query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate)
                ._and(queryModel.snapshot()._isFalse()));
        return query;
    }

    // Not limited to a project area: it finds the non-snapshot versioned record of one script
    // handle, which findVersionedTestScriptCurrentState expects to be unique.
    private static IItemQuery createTestScriptCurrentStateQuery(boolean includeArchived) {
        final VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        final IPredicate predicate = queryModel.snapshot()._isFalse()
                ._and(queryModel.executionScript()._eq(query.newItemHandleArg()));

        query.filter(appendExcludePredicate(predicate, includeArchived));

        return query;
    }

    // Queries keywords, not scripts: one handle argument for the versioned script inside the
    // keyword's channel-script relation. Both archived checks compare with includeArchived using
    // equality, so true returns only archived keywords and associations and false returns only
    // unarchived ones.
    private static IItemQuery createAllKeywordsAssociatedWithScriptQuery(boolean includeArchived,
            IProjectAreaHandle projectArea) {
        final BaseKeywordQueryModel.KeywordQueryModel queryModel = BaseKeywordQueryModel.KeywordQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        final IPredicate predicate = queryModel.channelScriptRelation().vScript()._eq(query.newItemHandleArg())
                ._and(queryModel.channelScriptRelation().archived()._eq(includeArchived));
        final IPredicate projectAreaPredicate = queryModel.projectArea()._eq(projectArea);

        query.filter(predicate._and(projectAreaPredicate)._and(queryModel.archived()._eq(includeArchived)));

        return query;
    }

    @Override
    public IKeyword[] findAllKeywordsAssociatedWithScript(final boolean includeArchived,
            final IProjectAreaHandle projectArea, final IVersionedExecutionScriptHandle vScriptH)
            throws TeamRepositoryException {

        // The single handle fills the only argument of the keyword query; an empty array is
        // returned when nothing matches.
        final Object[] parmValues = new Object[] { vScriptH };
        final IItemQueryPage page = getQueryService()
                .queryItems(createAllKeywordsAssociatedWithScriptQuery(includeArchived, projectArea), parmValues, 10);
        final List<IItem> results = getAllItemsForPages(page);
        if (results.size() > 0) {
            return results.toArray(new IKeyword[results.size()]);
        }
        return new IKeyword[] {};
    }

    @Override
    public IVersionedExecutionScript findExecutionScriptWithIdAsVersionable(final int id,
            final boolean includeArchived, final IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // The numeric id is the only argument. Two or more matches throw, one match is returned,
        // and no match gives null.
        final Object[] parmValues = new Object[] { id };
        final IItemQueryPage page = getQueryService()
                .queryItems(createExecutionScriptsByIdQuery_Versioned(includeArchived, projectArea), parmValues, 10);
        final List<IItem> results = getAllItemsForPages(page);
        if (results.size() > 1) {
            throw new TeamRepositoryException(
                    "More than one test script found with id " + id);
        }
        else if (results.size() == 1) {
            return (IVersionedExecutionScript) results.get(0);
        }

        return null;
    }

    public IVersionedExecutionScript[] findAllExecutionScript(boolean archived, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {
        // No arguments are bound; Integer.MAX_VALUE is passed as the last query argument and the
        // results of all pages are gathered into one array.
        final Object[] parmValues = new Object[] {};
        final IItemQueryPage page = getQueryService()
                .queryItems(createAllExecutionScriptsQuery(archived, projectArea), parmValues, Integer.MAX_VALUE);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedExecutionScript[results.size()]);
    }

    @Override
    public IVersionedExecutionScript[] findAllManualExecutionScript(boolean archived, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {

        // Same as findAllExecutionScript but limited to the manual script type; the flag is passed
        // as the query's includeArchived.
        final Object[] parmValues = new Object[] {};
        final IItemQueryPage page = getQueryService()
                .queryItems(createAllManualExecutionScriptsQuery(archived, projectArea), parmValues,
                        Integer.MAX_VALUE);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedExecutionScript[results.size()]);
    }

    public IVersionedExecutionScriptHandle[] findAllExecutionScriptHandlesSortDesc(boolean archived,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {

        // Only handles are read from the pages, so no full script state is loaded; the order is
        // the query's descending modified order.
        final Object[] parmValues = new Object[] {};
        final IItemQueryPage page = getQueryService().queryItems(
                createAllExecutionScriptsQuerySortDesc(archived, projectArea), parmValues, Integer.MAX_VALUE);
        final List<IItemHandle> results = getAllItemHandlesForPages(page);
        return results.toArray(new IVersionedExecutionScriptHandle[results.size()]);
    }

    @Override
    public IVersionedExecutionScript[] findAllExecutionScriptByExternalId(String id, boolean archived,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // Binds the external id string; every matching non-snapshot record is returned, so
        // duplicates across records are possible.
        final Object[] parmValues = new Object[] { id };
        final IItemQueryPage page = getQueryService()
                .queryItems(createExecutionScriptsByExternalIdQuery(archived, projectArea), parmValues, 10);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedExecutionScript[results.size()]);
    }

    @Override
    public IVersionedExecutionScript findExecutionScriptByItemIdByStateId(String itemId, String stateId,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // Both strings are parsed with UUID.valueOf, so a malformed value fails here before any
        // query runs. Two or more matches throw a localized error naming the item id, one match is
        // returned, and zero gives null.
        final Object[] parmValues = new Object[] { UUID.valueOf(itemId), UUID.valueOf(stateId) };
        final IItemQueryPage page = getQueryService()
                .queryItems(createExecutionScriptsByItemIdQuery(projectArea), parmValues, 10);
        final List<IItem> results = getAllItemsForPages(page);
        if (results.size() > 1) {
            throw new TeamRepositoryException(Messages.getClientString(
                    "Planning_ExecutionScriptService_1", new Object[] { itemId }));
        }
        else if (results.size() == 1) {
            return (IVersionedExecutionScript) results.get(0);
        }
        return null;
    }

    public IVersionedExecutionScript[] findAllExecutionScriptByType(String typeId, boolean archived,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // Binds the type id to the single string argument; the archived flag selects whether
        // archived records are included.
        final Object[] parmValues = new Object[] { typeId };
        final IItemQueryPage page = getQueryService()
                .queryItems(createExecutionScriptsByType(archived, projectArea), parmValues, 1000);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedExecutionScript[results.size()]);
    }

    @Override
    public IVersionedExecutionScript[] findAllExecutionScriptByContributor(IContributorHandle handle, boolean archived,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {

        // The same contributor item id fills both the originator and the owner argument, which
        // yields the "either role" match.
        final Object[] parmValues = new Object[] { handle.getItemId(), handle.getItemId() };
        final IItemQueryPage page = getQueryService().queryItems(
                createExecutionScriptsByContributorQuery(archived, projectArea), parmValues, 1000);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedExecutionScript[results.size()]);
    }

    public IVersionedExecutionScriptHandle[] findAllExecutionScriptHandlesByModifiedSince(final Date date,
            final boolean includeArchived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // date must not be null; its milliseconds are wrapped in a java.sql.Timestamp to match the
        // date-time argument. For example, a Date at epoch 1000 ms becomes Timestamp(1000).
        final IItemQueryPage page = getQueryService().queryItems(
                createExecutionScriptsByModifiedSinceQuery(includeArchived, projectArea),
                new Object[] { new Timestamp(date.getTime()) }, 1000);
        List<IItemHandle> results = getAllItemHandlesForPages(page);
        return results.toArray(new IVersionedExecutionScriptHandle[results.size()]);
    }

    @Override
    public IVersionedExecutionScript[] findAllExecutionScriptWithName(String name, boolean archived,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        final Object[] parmValues = new Object[] { name };
        final IItemQueryPage page = getQueryService()
                .queryItems(createExecutionScriptsByNameQuery(archived, projectArea), parmValues, 1000);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedExecutionScript[results.size()]);
    }

    // Deletes the versioned record through the repository item service; the script and its steps
    // are not touched here.
    public void delete(final IVersionedExecutionScriptHandle item) throws TeamRepositoryException {
        ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(item);

    }

    @Override
    public IWorkItem createSectionWorkItem(final Section section, final ITestArtifactCommon.WorkItemData wiData,
            IVersionedExecutionScript versionedScript) throws TeamRepositoryException {
        // Stays null and is returned as null when the owner turns out to be the default null
        // contributor.
        IWorkItem sectionWI = null;
        IExecutionScript script = getExecutionScript(versionedScript);

        // Lookup owner from the script
        if (wiData.owner == null) {
            // Fills the caller's WorkItemData in place: owner defaults to the script owner, and to
            // the signed-in contributor when the script has none.
            wiData.owner = script.getOwner() != null ? script.getOwner() : getAuthenticatedContributor();
        }
        // A null, empty or whitespace-only summary is replaced by a localized text built from the
        // section name, the item type name and the script name.
        if (wiData.summary == null || wiData.summary.trim().length() == 0) {
            String type = IVersionedExecutionScript.ITEM_TYPE.getName();
            wiData.summary = com.ibm.rqm.planning.service.internal.rest.Messages.getClientString(
                    "Planning_AuthoringWorkItemSectionSummary",
                    new Object[] { Messages.getClientString(section.getName()), type, script.getName() });
        }
        // Create WIs only for valid owner, skip for default owner
        if (!wiData.owner.getItemId().equals(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID)) {
            // The summary is passed for both of the first two text arguments of createWorkItem,
            // together with the section id.
            sectionWI = createWorkItem(wiData.summary, wiData.summary, section.getId(), wiData);
            // The link comment carries the script id, name and archived flag, the same format that
            // updateLinkComments later rewrites on rename or archive.
            String comment = LinkUtil.createLinkComment(script.getId(), script.getName(),
                    versionedScript.isArchived());
            // Links the versioned script to the new work item with the related-script link type,
            // then records a history event with the work item id.
            createLink("com.ibm.rqm.planning.linktype.relatedscript", versionedScript, sectionWI, comment);

            ((IAuditEventService)getService(IAuditEventService.class)).createEvent(versionedScript,
                    com.ibm.rqm.planning.service.internal.rest.Messages.getClientString(
                            "History_WorkItemCreated",
                            new Object[] { sectionWI.getId() }));
        }
        return sectionWI;
    }

    public void createDefaultWorkItems(final IVersionedExecutionScriptHandle handle,
            HashMap<String, ITestArtifactCommon.WorkItemData> dataMap) throws TeamRepositoryException {
        // Fetches the complete versioned script once so that every section work item is created
        // against the same state.
        IVersionedExecutionScript vScript = (IVersionedExecutionScript) ((IRepositoryItemService) getService(
                IRepositoryItemService.class)).fetchItem(handle, IRepositoryItemService.COMPLETE);
        // Sections come from the test script editor definition; a dataMap entry is used only when
        // its key equals a section id, so extra keys are ignored and sections without an entry get
        // no work item.
        List<Section> sections = EditorExtensionRegistry.getInstance().getEditorDTO(
                "com.ibm.rqm.planning.editor.testScript").getSections();
        for (Section section : sections) {
            ITestArtifactCommon.WorkItemData wiData = dataMap.get(section.getId());
            if (wiData != null) {
                this.createSectionWorkItem(section, wiData, vScript);
            }
        }

    }

    @Override
    public IVersionedExecutionScript[] findAllVersions(final IManualExecutionScriptHandle handle,
            boolean includeArchived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // The manual-script handle fills the only argument; all versioned records of that script
        // in the project area are returned, including snapshots.
        final Object[] parmValues = new Object[] { handle };
        final IItemQueryPage page = getQueryService().queryItems(
                createAllVersionsForExecutionScriptQuery(includeArchived, projectArea), parmValues, 1000);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedExecutionScript[results.size()]);
    }

    @Override
    public IVersionedExecutionScript findTestScriptVersion(IManualExecutionScriptHandle handle, int revision,
            boolean includeArchived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // A lookup by script and revision; if the query returns anything other than exactly one
        // record, null is returned.
        final Object[] parmValues = new Object[] { handle, revision };
        final IItemQueryPage page = getQueryService()
                .queryItems(createScriptByVersionQuery(includeArchived, projectArea), parmValues, 1000);
        final List<IItem> results = getAllItemsForPages(page);

        if (results.size() == 1) {
            return (IVersionedExecutionScript) results.get(0);
        }

        return null;
    }

    public RestoreHandler<IVersionedExecutionScript> getRestoreHandler() {
        // The handler receives this service; the raw cast adapts the handler's generic type to the
        // declared return type.
        return (RestoreHandler) new VersionedExecutionScriptRestoreHandler(this);
    }

    public PurgeHandler<IVersionedExecutionScript> getPurgeHandler() {
        // As with the restore handler, the purge handler is built around this service and cast
        // through a raw type.
        return (PurgeHandler) new VersionedExecutionScriptPurgeHandler(this);
    }

    // Saves each given step, binds it to the working copy and records it in a new step lookup in
    // the list's order, then saves the script and lookup. All of this runs in one transaction, so
    // a failure on any step rolls back the whole save.
    public IVersionedExecutionScript fullSaveManualExecutionScript(final IVersionedExecutionScript workingCopy,
            final List<IExecutionElement2> sortedScriptElement2s) throws TeamRepositoryException {
        final ITransactionService transactionService = getService(ITransactionService.class);

        IVersionedExecutionScript current = transactionService
                .runInTransaction(false, new ITransactionRunnable<IVersionedExecutionScript>() {

                    @Override
                    public IVersionedExecutionScript run() throws TeamRepositoryException {
                        List<IExecutionElement2Helper> elem2Helpers = new ArrayList<IExecutionElement2Helper>();

                        // A null or empty list still saves the script, with an empty step lookup.
                        if (sortedScriptElement2s != null && !sortedScriptElement2s.isEmpty()) {

                            IExecutionElement2Service elem2Svc = getService(IExecutionElement2Service.class);

                            for (IExecutionElement2 scriptElem2 : sortedScriptElement2s) {
                                // Summaries longer than the small-string limit are trimmed before
                                // saving so the step save does not reject them.
                                if (!Util.isSmallString(scriptElem2.getSummary())) {
                                    String summary = Util.trimToSmallString(scriptElem2.getSummary());
                                    scriptElem2.setSummary(summary);
                                }

                                // Each step is pointed at the versioned working copy before it is
                                // saved, so the saved step refers to this script.
                                scriptElem2.setVExecutionScript(workingCopy);
                                elem2Svc.save(scriptElem2);

                                // Add the script step if the script is archived, or if
                                // neither the script nor the step is archived or purged

                                if (workingCopy.isArchived()
                                        || (!workingCopy.isArchived()
                                                && !(workingCopy.isArchived() || scriptElem2.isArchived()
                                                        || scriptElem2.isPurged()))) {
                                    IExecutionElement2Helper element2Helper = (IExecutionElement2Helper) IExecutionElement2Helper.HELPER_TYPE
                                            .createHelper();
                                    element2Helper.setElement2(scriptElem2);

                                    // The helper pins the state id of the step just saved, so the
                                    // lookup refers to that exact state and not to later edits of
                                    // the step.
                                    element2Helper.setElement2StateIdentifier(CommonUtils.resolveStateId(scriptElem2,
                                            getService(IRepositoryItemService.class)));

                                    elem2Helpers.add(element2Helper);
                                }
                            }
                        }

                        // The helpers are in the same order as sortedScriptElement2s, which
                        // becomes the step order of the new lookup.
                        return saveManualExecutionScriptAndLookup(workingCopy, elem2Helpers);
                    }
                });

        return current;
    }

    // Saves a versioned script in a transaction. For a manual script the new step lookup gets the
    // same steps and step states as the lookup of the script's current state; any other script
    // type saves only the script and its versioned record.
    @Override
    public IVersionedExecutionScript saveExecutionScript(final IVersionedExecutionScript workingCopy)
            throws TeamRepositoryException {
        final ITransactionService transactionService = getService(ITransactionService.class);

        IVersionedExecutionScript current = transactionService
                .runInTransaction(false, new ITransactionRunnable<IVersionedExecutionScript>() {

                    @Override
                    public IVersionedExecutionScript run() throws TeamRepositoryException {
                        IExecutionScriptHandle scriptH = workingCopy.getExecutionScript();

                        if (scriptH instanceof IManualExecutionScriptHandle) {
                            IManualExecutionScriptHandle manualScriptH = (IManualExecutionScriptHandle) scriptH;

                            List<IExecutionElement2Helper> scriptElem2Helpers = new ArrayList<IExecutionElement2Helper>();

                            // When no state id resolves for the script, no existing lookup is read
                            // and the new lookup is saved with no steps.
                            UUID scriptStateId = CommonUtils.resolveStateId(manualScriptH,
                                    getService(IRepositoryItemService.class));
                            if (scriptStateId != null) {
                                IManualExecutionScriptStepLookup lookup = ((IManualExecutionScriptStepLookupService) getService(
                                        IManualExecutionScriptStepLookupService.class))
                                                .findScriptStepLookupByScript_StateId(manualScriptH, scriptStateId);
                                // No null check follows: a resolved state id is expected to always
                                // have a lookup.
                                List<IExecutionElement2Helper> currentElem2Helpers = lookup.getElement2Helpers();

                                for (IExecutionElement2Helper currElem2 : currentElem2Helpers) {

                                    // Fresh helper objects are made, copying the element and its
                                    // pinned state, so the new lookup never shares helper
                                    // instances with the one already saved.
                                    IExecutionElement2Helper newelement2Helper = (IExecutionElement2Helper) IExecutionElement2Helper.HELPER_TYPE
                                            .createHelper();
                                    newelement2Helper.setElement2(currElem2.getElement2());
                                    newelement2Helper.setElement2StateIdentifier(currElem2.getElement2StateIdentifier());

                                    scriptElem2Helpers.add(newelement2Helper);
                                }
                            }
                            return saveManualExecutionScriptAndLookup(workingCopy, scriptElem2Helpers);
                        }
                        return saveOnlyExecutionScript(workingCopy);
                    }
                });

        return current;
    }

    // Creates the new lookup first, saves the script and its versioned record, then binds the
    // lookup to the saved script handle and that script's resolved state id before saving it. The
    // script must be saved first, or the lookup would point at the previous script state.
    private IVersionedExecutionScript saveManualExecutionScriptAndLookup(
            final IVersionedExecutionScript workingCopy,
            final List<IExecutionElement2Helper> sortedScriptElem2Helpers) throws TeamRepositoryException {

        IManualExecutionScriptHandle scriptH = (IManualExecutionScriptHandle) workingCopy.getExecutionScript();
        IManualExecutionScriptStepLookup newlookup = (IManualExecutionScriptStepLookup) (getService(
                IManualExecutionScriptStepLookupService.class)).createScriptStepLookup(scriptH).getWorkingCopy();

        IVersionedExecutionScript current = saveOnlyExecutionScript(workingCopy);
        // The handle comes from the saved result rather than the working copy, so the lookup
        // references the stored script.
        newlookup.setManualExecutionScript((IManualExecutionScriptHandle) current.getExecutionScript());

        UUID scriptStateId = CommonUtils.resolveStateId(current.getExecutionScript(),
                getService(IRepositoryItemService.class));
        newlookup.setScriptStateIdentifier(scriptStateId);

        // A null list leaves the lookup empty; otherwise the helpers are appended in the given
        // order.
        if (sortedScriptElem2Helpers != null) {
            newlookup.getElement2Helpers().addAll(sortedScriptElem2Helpers);
        }

        (getService(IManualExecutionScriptStepLookupService.class)).saveScriptStepLookup(newlookup);

        return current;

    }

    // Saves the script state when one is held as a working copy, then saves the versioned record
    // pointing at it, and afterwards updates link comments, TRS events, dirty info and the search
    // index.
    private IVersionedExecutionScript saveOnlyExecutionScript(final IVersionedExecutionScript workingCopy)
            throws TeamRepositoryException {

        // Read before saving, because after the save the working copy no longer tells whether the
        // record was new.
        boolean isNewItem = workingCopy.isNewItem();

        // getFullState can be null when only a handle is held; then the script is not saved and
        // only the versioned record is.
        IExecutionScript script = (IExecutionScript) workingCopy.getExecutionScript().getFullState();

        if (script != null && script.isWorkingCopy()) {
            // A script without a process area takes the versioned record's; saveAuditableScript
            // fetches that area and cannot do so without it.
            if (script.getProcessArea() == null) {
                script.setProcessArea(workingCopy.getProcessArea());
            }

            script = saveAuditableScript(script);
            workingCopy.setExecutionScript(script);
        }
        // A snapshot keeps the state id it already pins; any other record is moved to the script
        // state that exists now, which is the one just saved when the script was a working copy.
        UUID stateId = workingCopy.isSnapshot() ? (UUID) workingCopy.getVersionStateId()
                : CommonUtils.resolveStateId(workingCopy.getExecutionScript(),
                        getService(IRepositoryItemService.class));
        workingCopy.setVersionStateId(stateId);

        IVersionedExecutionScript current = (IVersionedExecutionScript) TransactionUtils
                .saveItem(getService(IRepositoryItemService.class), workingCopy);

        // update link comments if name change
        if (!isNewItem && script != null && script.hasFullState()
                && (script.getPredecessorState()) != null) {
            script = getExecutionScript(workingCopy);
            IExecutionScript lastState = (IExecutionScript) (
                    (IRepositoryItemService) getService(IRepositoryItemService.class))
                            .fetchState(script.getPredecessorState(), IRepositoryItemService.COMPLETE);
            if (!script.getName().equals(lastState.getName())) {
                String newComment = LinkUtil.createLinkComment(script.getId(), script.getName(),
                        current.isArchived());

                this.updateLinkComments(current, newComment);
            }
        }

        // TRS created or modified events are only raised for manual scripts.
        if (workingCopy.getExecutionScript().getItemType() == IManualExecutionScript.ITEM_TYPE) {
            if (workingCopy.isNewItem()) {
                (getService(ITrsEventService.class)).createItemCreatedEvent(current, current.getProcessArea());
            }
            else {
                (getService(ITrsEventService.class)).createItemModifiedEvent(current, current.getProcessArea());
            }
        }

        // For an existing item, its dirty-item record is cleared by item id once the save has gone
        // through.
        if (!isNewItem) {
            IDirtyItemInfoRestService.ParmsDirtyItemInfo paramsDirty = new IDirtyItemInfoRestService.ParmsDirtyItemInfo();
            paramsDirty.artifactItemId = workingCopy.getItemId();
            getService(IDirtyItemInfoRestService.class).postDeleteDirtyItemInfo(paramsDirty);
        }

        // snapshots are not indexed here
        if (!workingCopy.isSnapshot()) {
            // Snapshots are skipped; other records are indexed asynchronously, while unarchive
            // indexes synchronously and passes true as the last argument.
            IInformationArtifact artifact = new ExecutionScriptArtifact(workingCopy,
                    (IRepositoryItemService) getService(IRepositoryItemService.class),
                    (IContentService) getService(IContentService.class),
                    (ILinkService) getService(ILinkService.class),
                    (IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class),
                    false);
            indexAsync(artifact);
        }

        return current;
    }

    // New scripts get their numeric id from computeId and their initial workflow state is checked
    // against the project area's test script workflow before saving; existing scripts are saved as
    // they are.
    private IExecutionScript saveAuditableScript(final IExecutionScript workingCopy) throws TeamRepositoryException {
        final IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);
        // The process area is fetched in full to reach its project area, so the working copy must
        // already carry a process area.
        final IProcessArea processArea = (IProcessArea) repositoryItemService.fetchItem(workingCopy.getProcessArea(),
                IRepositoryItemService.COMPLETE);

        if (workingCopy.isNewItem()) {
            int id = computeId();
            workingCopy.setId(id);

            validateState(workingCopy, processArea.getProjectArea(),
                    (IWorkflowService) getService(IWorkflowService.class),
                    IWorkflowService.WorkflowType.TESTSCRIPT.name());
        }

        IExecutionScript current = (IExecutionScript) TransactionUtils.saveItem(repositoryItemService, workingCopy);

        return current;
    }

    // Archives a versioned script. A locked script throws before any change. For a manual script
    // every step of the pinned state is archived and the script is saved with a new lookup; other
    // scripts only flag the versioned record. Audit and TRS events, link comments and a change
    // event follow.
    @Override
    public IVersionedExecutionScript archive(final IVersionedExecutionScript workingCopy)
            throws TeamRepositoryException {
        IExecutionScript script = (IExecutionScript) ((IRepositoryItemService) getService(
                IRepositoryItemService.class)).fetchItem(workingCopy.getExecutionScript(),
                        IRepositoryItemService.COMPLETE);

        // The lock check uses the freshly fetched script, so a lock set by another user since the
        // caller loaded the item is still seen.
        AutoLockUtil.assertItemNotLocked(script, getService(IRepositoryItemService.class));

        final ITransactionService transactionService = getService(ITransactionService.class);

        // ensure that we archive the working copy
        IVersionedExecutionScript wCopy = (workingCopy.isWorkingCopy()) ? workingCopy
                : (IVersionedExecutionScript) workingCopy.getWorkingCopy();

        // When a script is archived, the index should be immediately updated so
        // that the script won't show up in query
        removeFromIndex(wCopy);

        // resolve the review work items of the script
        resolveReviewWorkItem(this, wCopy, "com.ibm.rqm.process.linktype.executionScriptApproval");

        IVersionedExecutionScript current;
        // The fetched script is tested against the manual handle type to choose between the
        // step-archiving path and the simple flag save.
        if (script instanceof IManualExecutionScriptHandle) {
            IManualExecutionScript manualscriptWCopy = (IManualExecutionScript) script.getWorkingCopy();
            // The lookup is found by the state id the versioned working copy pins, so the steps
            // archived are those of that version.
            IManualExecutionScriptStepLookup lookup = (IManualExecutionScriptStepLookup) (
                    getService(IManualExecutionScriptStepLookupService.class))
                            .findScriptStepLookupByScript_StateId(manualscriptWCopy, wCopy.getVersionStateId())
                            .getWorkingCopy();

            final IExecutionElement2Service ee2svr = getService(IExecutionElement2Service.class);
            final List<IExecutionElement2Helper> elem2helpers = lookup.getElement2Helpers();
            // fullSaveManualExecutionScript opens its own transaction inside this one, so both the
            // step saves and the lookup save belong to this archive run.
            current = transactionService
                    .runInTransaction(false, new ITransactionRunnable<IVersionedExecutionScript>() {
                        @Override
                        public IVersionedExecutionScript run() throws TeamRepositoryException {

                            List<IExecutionElement2> scriptStepElem2s = new ArrayList<IExecutionElement2>();
                            for (IExecutionElement2Helper element2helper : elem2helpers) {
                                IExecutionElement2 elem2 = (IExecutionElement2) ee2svr.getExecutionElement2(element2helper)
                                        .getWorkingCopy();
                                // Each step is turned into a working copy, marked archived and
                                // collected in lookup order; fullSaveManualExecutionScript keeps
                                // all of them because the script is archived too.
                                elem2.setArchived(true);
                                scriptStepElem2s.add(elem2);
                            }
                            manualscriptWCopy.setArchived(true);
                            wCopy.setArchived(true);
                            // The versioned working copy must carry the archived script working
                            // copy, or saveOnlyExecutionScript would not save the script's
                            // archived flag.
                            wCopy.setExecutionScript(manualscriptWCopy);
                            return fullSaveManualExecutionScript(wCopy, scriptStepElem2s);

                        }
                    });
        }
        else {
            // Non-manual scripts have no steps, so only the versioned record is flagged and saved.
            wCopy.setArchived(true);

            current = (IVersionedExecutionScript) TransactionUtils
                    .saveItem(getService(IRepositoryItemService.class), wCopy);
        }

        ((IAuditEventService)getService(IAuditEventService.class)).createItemArchivedEvent(workingCopy,
                getDisplayName(workingCopy));
        (getService(ITrsEventService.class)).createItemArchivedEvent(workingCopy, workingCopy.getProcessArea());

        // Rewrites the link comments with the archived flag of the saved record.
        this.updateLinkCommentsForArchive(current);
        
        // publish a change event for the archived script
        IChangeEvent changeEvent = IChangeEvent.FACTORY.newInstance(null);
        // The change event carries the signed-in contributor, the process area and the script
        // archive category so that listeners can filter on it.
        changeEvent.setAuthor(getAuthenticatedContributor());
        changeEvent.setProcessArea(workingCopy.getProcessArea());
        changeEvent.setCategory("com.ibm.rqm.planning.script.archive");

        IProcessArea area = (IProcessArea) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
                workingCopy.getProcessArea(), IRepositoryItemService.COMPLETE);
        // Item ids are added as UUID strings under the keys projectAreaItemId and vScriptItemId.
        changeEvent.setStringExtension("projectAreaItemId", area.getProjectArea()
                .getItemId().getUuidValue());
        changeEvent.setStringExtension("vScriptItemId", workingCopy.getItemId()
                .getUuidValue());
        // Publishing with the public context makes the event readable regardless of the item's own
        // context.
        changeEvent.setContextId(IContext.PUBLIC);
        getService(IChangeEventService.class).save(changeEvent);

        return current;
    }

    // Saves a working copy of the script unchanged, which creates a new script state, and pins the
    // versioned record to that state. unarchive calls it so the restored record points at a fresh
    // state.
    private void updateStateID(IExecutionScript script, IVersionedExecutionScript workingCopy)
            throws TeamRepositoryException {
        IExecutionScript workingCopyScript = (IExecutionScript) script.getWorkingCopy();
        workingCopy.setExecutionScript(workingCopyScript);
        TransactionUtils.saveItem(getService(IRepositoryItemService.class), workingCopyScript);

        UUID stateId = CommonUtils.resolveStateId(workingCopy.getExecutionScript(),
                getService(IRepositoryItemService.class));
        workingCopy.setVersionStateId(stateId);
    }

    // Uses the already-loaded states when present and fetches only what is missing; the name comes
    // from the script, not from the versioned record.
    private String getDisplayName(IVersionedExecutionScriptHandle handle) throws TeamRepositoryException {

        IVersionedExecutionScript ves = (IVersionedExecutionScript) handle.getFullState();
        if (ves == null) {
            ves = (IVersionedExecutionScript) ((IRepositoryItemService) getService(IRepositoryItemService.class))
                    .fetchItem(handle, IRepositoryItemService.COMPLETE);
        }

        IExecutionScriptHandle es = ves.getExecutionScript();
        IExecutionScript tp = (IExecutionScript) es.getFullState();
        if (tp == null) {
            tp = (IExecutionScript) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(es,
                    IRepositoryItemService.COMPLETE);
        }

        String name = tp.getName();
        return name;
    }

    // Clears the archived flag, indexes the record synchronously, moves it to a fresh script state
    // through updateStateID, saves it, then rewrites link comments. Unlike archive, it leaves the
    // steps and their lookup as they are.
    @Override
    public IVersionedExecutionScript unarchive(final IVersionedExecutionScript workingCopy)
            throws TeamRepositoryException {
        workingCopy.setArchived(false);

        // The record is indexed before the save, so an index entry exists even if the save later
        // fails.
        IInformationArtifact artifact = new ExecutionScriptArtifact(workingCopy,
                (IRepositoryItemService) getService(IRepositoryItemService.class),
                (IContentService) getService(IContentService.class), (ILinkService) getService(ILinkService.class),
                (IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class),
                true);
        index(artifact);

        IExecutionScript script = (IExecutionScript) ((IRepositoryItemService) getService(
                IRepositoryItemService.class)).fetchItem(workingCopy.getExecutionScript(),
                        IRepositoryItemService.COMPLETE);

        updateStateID(script, workingCopy);

        IVersionedExecutionScript current = (IVersionedExecutionScript) TransactionUtils
                .saveItem((IRepositoryItemService) getService(IRepositoryItemService.class), workingCopy);

        this.updateLinkCommentsForArchive(current);

        return current;
    }

    // Link comments get the script id, name and the record's current archived flag; the local
    // named plan holds the script, loaded or fetched.
    public void updateLinkCommentsForArchive(IVersionedExecutionScript current) throws TeamRepositoryException {
        IExecutionScript plan = (IExecutionScript) current.getExecutionScript().getFullState();
        if (plan == null) {
            plan = (IExecutionScript) ((IRepositoryItemService) (getService(IRepositoryItemService.class)))
                    .fetchItem((current.getExecutionScript()), IRepositoryItemService.COMPLETE);
        }

        String newComment = LinkUtil.createLinkComment(plan.getId(), plan.getName(), current.isArchived());
        this.updateLinkComments(current, newComment);
    }

    @Override
    public IExecutionScript getExecutionScript(IVersionedExecutionScript vScript) throws TeamRepositoryException {
        return getExecutionScriptByProperty(vScript, null);
    }

    // Returns the loaded script state when present. Otherwise a snapshot reads the exact state it
    // pins through a manual-script-type handle built from the item id and versionStateId, and a
    // non-snapshot reads the current script. A null properties array is passed on to the
    // repository calls, as getExecutionScript does.
    @Override
    public IExecutionScript getExecutionScriptByProperty(IVersionedExecutionScript vScript, String[] properties)
            throws TeamRepositoryException {
        IExecutionScript script = (IExecutionScript) vScript.getExecutionScript().getFullState();
        if (script == null) {
            if (vScript.isSnapshot()) {
                IAuditableHandle scriptHandle = (IAuditableHandle) IManualExecutionScript.ITEM_TYPE.createItemHandle(
                        vScript.getExecutionScript().getItemId(), (UUID) vScript.getVersionStateId());
                script = (IExecutionScript) ((IRepositoryItemService) getService(IRepositoryItemService.class))
                        .fetchState(scriptHandle, properties);
            }
            else {
                script = (IExecutionScript) ((IRepositoryItemService) getService(IRepositoryItemService.class))
                        .fetchItem(vScript.getExecutionScript(), properties);

            }
        }
        // The assert only runs with assertions enabled; otherwise a null script is returned as it
        // is.
        assert script != null;
        return script;
    }

    public IExecutionScript getExecutionScriptByHandle(IVersionedExecutionScriptHandle vScriptHandle)
            throws TeamRepositoryException {
        // The versioned record is fetched with null properties before its script is resolved
        // through getExecutionScript.
        return getExecutionScript((IVersionedExecutionScript) (
                (IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(vScriptHandle, null));
    }

    @Override
    public IVersionedExecutionScript findVersionedTestScriptCurrentState(IExecutionScriptHandle handle,
            boolean includeArchived) throws TeamRepositoryException {
        // Returns the record only when exactly one non-snapshot record exists for the handle; none
        // or several give null.
        final Object[] parmValues = new Object[] { handle };
        final IItemQueryPage page = getQueryService()
                .queryItems(createTestScriptCurrentStateQuery(includeArchived), parmValues, 1000);
        final List<IItem> results = getAllItemsForPages(page);

        if (results.size() == 1) {
            return (IVersionedExecutionScript) results.get(0);
        }

        return null;
    }

    public HashMap<String, IField> getQueryFieldMap() {
        // Returns the shared static map, not a copy.
        return QUERY_FIELD_MAP;
    }

    public HashMap<String, IField> getCategoryQueryFieldMap() {
        // Always the empty shared map built at class load.
        return CATEGORY_QUERY_FIELD_MAP;
    }

    public ISingleItemQueryModel getCateogryQueryModel() {
        // Category fields are read from the script reached from the versioned root; the method
        // name is used as it stands.
        return VersionedExecutionScriptQueryModel.ROOT.executionScript();
    }

    public IColumnMappingService.ArtifactType getCategoryArtifactType() {
        return IColumnMappingService.ArtifactType.TESTSCRIPT;
    }

    public IItemQueryModel getQueryModel() {
        return VersionedExecutionScriptQueryModel.ROOT;
    }

    public final ISingleItemQueryModel getISingleItemQueryModel() {
        return BaseExecutionScriptQueryModel.ExecutionScriptQueryModel.ROOT;
    }

    public IDistributedOperationService getCacheService() {
        return getService(IDistributedOperationService.class);
    }

    public ItemScope getItemScope() {
        return ItemScope.TEST_SCRIPT_LITERAL;
    }

    // Maps the custom attribute type value to the extension set that stores it: 0 string, 1 medium
    // string, 2 integer, 3 timestamp. Any other value returns null, and callers must handle that.
    public IStateExtensions getStateExtensionsQueryModel(CustomAttributeType type) {
        switch (type.getValue()) {
            case 0:
                return VersionedExecutionScriptQueryModel.ROOT.executionScript().stringExtensions();
            case 1:
                return VersionedExecutionScriptQueryModel.ROOT.executionScript().mediumStringExtensions();
            case 2:
                return VersionedExecutionScriptQueryModel.ROOT.executionScript().intExtensions();
            case 3:
                return VersionedExecutionScriptQueryModel.ROOT.executionScript().timestampExtensions();
            default:
                return null;
        }
    }

    // Builds one OR predicate for a free-text search: case-insensitive LIKE on name and on the
    // owner, originator and modifier names and user ids, with '!' as the escape character, plus
    // equality on a matching state or script type key, matching category names, the numeric id
    // when intVal is given, and custom attributes.
    @SuppressWarnings("deprecation")
    public IPredicate createTextPredicate(IProjectAreaHandle projectArea, IStringInputArg textArg,
            String textFilter, Integer intVal, Float floatVal, Boolean boolVal) throws TeamRepositoryException {

        VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;

        IPredicate textPredicate = queryModel.executionScript().name()._ignoreCaseLike(textArg, '!');

        textPredicate = textPredicate
                ._or(queryModel.executionScript().owner().name()._ignoreCaseLike(textArg, '!'));
        textPredicate = textPredicate
                ._or(queryModel.executionScript().owner().userId()._ignoreCaseLike(textArg, '!'));

        textPredicate = textPredicate._or(
                queryModel.executionScript().originator().name()._ignoreCaseLike(textArg, '!'));
        textPredicate = textPredicate._or(queryModel.executionScript().originator().userId()
                ._ignoreCaseLike(textArg, '!'));

        textPredicate = textPredicate._or(
                queryModel.executionScript().modifiedBy().name()._ignoreCaseLike(textArg, '!'));
        textPredicate = textPredicate._or(queryModel.executionScript().modifiedBy().userId()
                ._ignoreCaseLike(textArg, '!'));

        // test script state
        String stateKey = (String) getStateKeyByLocalizedValuePart(projectArea,
                (IWorkflowService) getService(IWorkflowService.class), IWorkflowService.WorkflowType.TESTSCRIPT,
                textFilter);
        if (stateKey != null) {
            textPredicate = textPredicate._or(queryModel.executionScript().state()._eq(stateKey));
        }

        // script type
        String scriptTypeNameKey = keySvc.getScriptTypeKeyByLocalizedValuePart(projectArea, textFilter,
                true /* getName */);
        if (scriptTypeNameKey != null) {
            textPredicate = textPredicate._or(queryModel.executionScript().scriptType()._eq(scriptTypeNameKey));
            String scriptTypeIdKey = keySvc.getScriptTypeKeyByLocalizedValuePart(projectArea, textFilter,
                    false /* getName */);
            textPredicate = textPredicate._or(queryModel.executionScript().scriptType()._eq(scriptTypeIdKey));
        }

        // A category name matches only when the category and its category type are both
        // unarchived, so archived categories never make a script match.
        IPredicate categoryPredicate = queryModel.executionScript().collections().name()
                ._ignoreCaseLike(textArg, '!');

        categoryPredicate = categoryPredicate
                ._and(queryModel.executionScript().collections().archived()._isFalse());
        categoryPredicate = categoryPredicate
                ._and(queryModel.executionScript().collections().categoryType().archived()._isFalse());

        textPredicate = textPredicate._or(categoryPredicate);

        // intVal is given when the text can be read as a number; for example "42" also matches the
        // script with id 42.
        if (intVal != null) {
            textPredicate = textPredicate._or(queryModel.executionScript().id()._eq(intVal));
        }

        textPredicate = appendCustomAttributeTextPredicate(projectArea, textPredicate, textArg, textFilter, intVal,
                floatVal, boolVal);

        return textPredicate;
    }

    // Builds one AND predicate for the script search; every argument created on searchQuery gets
    // its value appended to queryParamList at that point, so the list order must follow the order
    // in which arguments are created. The caller runs searchQuery with that list.
    @Override
    public IPredicate getExecutionScriptFilterPredicate(IQuery searchQuery, ArrayList<Object> queryParamList,
            IProjectAreaHandle projectArea, IProcessAreaHandle[] teamAreas, boolean includeArchived,
            boolean isArchived, boolean isPurged, boolean includeSnapshots, int id, String name, UUID[] originators,
            UUID[] owners, String[] categories, String[] stateIds, String[] scriptTypes, Long modifiedFrom,
            Long modifiedTo, String modifiedBy, UUID parentVTestPlan, UUID parentTestCase,
            Boolean includeParentVTestCase, ParamsCustomAttributes customAttrParams, String approval,
            String[] copiedRoot, String[] copiedFrom, String locked, String reqlLink) throws TeamRepositoryException {
        // Only used to log elapsed time at entry when debug logging is on.
        final long started = System.currentTimeMillis();
        Log log = (Log) getLog();
        if (log.isDebugEnabled()) {
            log.debug("searchExecutionScripts: entry; time elapsed: " + (System.currentTimeMillis() - started));
        }

        IRepositoryItemService repoService = getService(IRepositoryItemService.class);
        VersionedExecutionScriptQueryModel queryModel = VersionedExecutionScriptQueryModel.ROOT;

        // The project area is always the first bound argument.
        IPredicate searchPredicate = queryModel.processArea().projectArea()._eq(searchQuery.newItemHandleArg());
        queryParamList.add(projectArea);

        // append team area filter
        if (teamAreas != null) {
            // The helper may append its own argument values, and a null result means no team-area
            // filter is added.
            IPredicate teamAreasPredicate = getTeamAreasPredicate(queryModel, searchQuery, teamAreas,
                    queryParamList);
            if (teamAreasPredicate != null) {
                searchPredicate = searchPredicate._and(teamAreasPredicate);
            }
        }

        if (!includeSnapshots) {
            searchPredicate = searchPredicate._and(queryModel.snapshot()._isFalse());
        }

        // Archive or purge filter
        if (isPurged) {
            searchPredicate = searchPredicate._and(queryModel.purged()._isTrue());
        }
        else if (isArchived) {
            searchPredicate = searchPredicate._and(queryModel.archived()._isTrue());
            searchPredicate = searchPredicate._and(queryModel.purged()._isFalse());
        }
        else if (!includeArchived) {
            searchPredicate = searchPredicate._and(queryModel.archived()._isFalse());
        }

        // append name filter
        if (name != null) {
            // Wrapping the value in % turns it into a substring match; name "login" is bound as
            // "%login%".
            searchPredicate = searchPredicate
                    ._and(queryModel.executionScript().name()._ignoreCaseLike(searchQuery.newStringArg()));
            queryParamList.add("%" + name + "%");
        }

        // append originator filter name
        if ((originators != null) && (originators.length > 0)) {
            // Empty originator and owner arrays are skipped; the helper creates one argument per
            // UUID and appends each value.
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(
                    queryModel.executionScript().originator().itemId(), originators, queryParamList, searchQuery);
            searchPredicate = searchPredicate._and(inListPredicate);
        }

        // append owner filter name
        if ((owners != null) && (owners.length > 0)) {
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(
                    queryModel.executionScript().owner().itemId(), owners, queryParamList, searchQuery);
            searchPredicate = searchPredicate._and(inListPredicate);
        }

        // Categories are handled by the shared helper against the script's collections and the
        // test script artifact type.
        if (categories != null) {
            searchPredicate = appendCategoryPredicate(projectArea, searchPredicate, searchQuery, queryParamList,
                    queryModel.executionScript(), queryModel.executionScript().collections(),
                    IColumnMappingService.ArtifactType.TESTSCRIPT, categories);
        }

        // append state filter
        if (stateIds != null) {
            // State and script type filters only check for null, so an empty array is still handed
            // to the helper.
            IPredicate inListPredicate = CommonUtils.getBoundInListStringPredicate(queryModel.executionScript().state(),
                    stateIds, queryParamList, searchQuery);
            searchPredicate = searchPredicate._and(inListPredicate);
        }

        // append script type filter
        if (scriptTypes != null) {
            IPredicate inListPredicate = CommonUtils.getBoundInListStringPredicate(
                    queryModel.executionScript().scriptType(), scriptTypes, queryParamList, searchQuery);
            searchPredicate = searchPredicate._and(inListPredicate);
        }

        // id
        if (id > 0) {
            searchPredicate = searchPredicate
                    ._and(queryModel.executionScript().id()._eq(searchQuery.newIntegerArg()));
            queryParamList.add(id);
        }

        // modifed from
        if (modifiedFrom != null) {
            // From is inclusive and to is exclusive, both in epoch milliseconds on the versioned
            // record's modified time; from 1000 and to 2000 match 1000 ≤ t < 2000.
            searchPredicate = searchPredicate
                    ._and(queryModel.modified()._gtOrEq(searchQuery.newDateTimeArg()));
            queryParamList.add(new Timestamp(modifiedFrom));
        }

        // modifed to
        if (modifiedTo != null) {
            searchPredicate = searchPredicate
                    ._and(queryModel.modified()._lt(searchQuery.newDateTimeArg()));
            queryParamList.add(new Timestamp(modifiedTo));
        }

        // append modifiedbyname
        if (modifiedBy != null) {
            // Substring, case-insensitive match on the name of the record's last modifier.
            searchPredicate = searchPredicate
                    ._and(queryModel.modifiedBy().name()._ignoreCaseLike(searchQuery.newStringArg()));
            queryParamList.add("%" + modifiedBy + "%");
        }

        // My pending approval
        if (approval != null && approval.equalsIgnoreCase("mypendings")) {
            // Finds the items the signed-in user still has to approve through the script approval
            // link type.
            UUID[] referencedPlans = getMyPendingApprovalLinkedItems(
                    "com.ibm.rqm.process.linktype.executionScriptApproval", projectArea);
            if (referencedPlans != null && referencedPlans.length > 0) {
                IPredicate mypendings = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), referencedPlans,
                        queryParamList, searchQuery);
                searchPredicate = searchPredicate._and(mypendings);
            }
            else {
                // With nothing pending, all filters built so far are dropped and a predicate
                // needing a null item id is returned, which keeps any regular record from
                // matching.
                return queryModel.itemId()._isNull();
            }
        }

        // append the parent test case
        if (parentTestCase != null) {
            // The test case is fetched by UUID and its script list read; an empty list adds no
            // filter at all.
            IItemHandle tcHandle = ITestCase.ITEM_TYPE.createItemHandle(parentTestCase, null);
            IVersionedTestCase tc = (IVersionedTestCase) repoService.fetchItem(tcHandle, null);

            List<IVersionedExecutionScriptHandle> existingScripts = tc.getVScripts();
            int size = existingScripts.size();

            if (size > 0) {
                UUID[] existingScriptUUIDs = new UUID[size];
                for (int x = 0; x < size; x++) {
                    existingScriptUUIDs[x] = existingScripts.get(x).getItemId();
                }

                IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(),
                        existingScriptUUIDs, queryParamList, searchQuery);

                // A null or false includeParentVTestCase negates the list, so the search shows
                // scripts not yet in the test case; true limits it to the scripts already there.
                if (includeParentVTestCase == null || !includeParentVTestCase) {
                    inListPredicate = inListPredicate._not();
                }
                searchPredicate = searchPredicate._and(inListPredicate);
            }

        }
        if (parentVTestPlan != null) {
            BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel tpModel = BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel.ROOT;
            // A subquery: a record matches when a test plan with the bound UUID has a test case
            // whose script list contains this record's item id.
            searchPredicate = searchPredicate
                    ._and(queryModel._exists(tpModel, queryModel.itemId(), tpModel.testCases().vScripts().itemId(),
                            tpModel.itemId()._eq(searchQuery.newUUIDArg())));
            queryParamList.add(parentVTestPlan);
        }

        // append locked filter
        if (locked != null) {
            IBooleanField lockedField = queryModel.executionScript().locked();
            // "locked" in any case gives the locked filter; any other non-null value gives the
            // unlocked filter.
            IPredicate lockedPredicate = locked.equalsIgnoreCase("locked") ? lockedField._isTrue()
                    : lockedField._isFalse();
            searchPredicate = searchPredicate._and(lockedPredicate);
        }

        // append Copied Root filter
        if (copiedRoot != null) {
            // "Unassigned" in any case means "no copied root" and is OR'd as a null check; every
            // other entry is parsed as a UUID, which throws when malformed. For example
            // {"Unassigned", u1} gives copiedRoot in (u1) or copiedRoot is null.
            boolean addNullcopiedRoot = false;
            List<UUID> copiedRootUUIDs = new ArrayList<UUID>();

            for (int i = 0; i < copiedRoot.length; i++) {
                if (copiedRoot[i].equalsIgnoreCase("Unassigned")) {
                    addNullcopiedRoot = true;
                }
                else {
                    copiedRootUUIDs.add(UUID.valueOf(copiedRoot[i]));
                }
            }

            IPredicate copiedRootPredicate = null;

            if (copiedRootUUIDs.size() > 0) {
                copiedRootPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.copiedRoot().itemId(),
                        copiedRootUUIDs.toArray(new UUID[copiedRootUUIDs.size()]), queryParamList, searchQuery);
            }

            if (addNullcopiedRoot) {
                IPredicate nullPredicate = queryModel.copiedRoot()._isNull();
                copiedRootPredicate = (copiedRootPredicate != null) ? (copiedRootPredicate._or(nullPredicate))
                        : nullPredicate;
            }

            // An empty copiedRoot array leaves the predicate null, so no filter is added.
            if (copiedRootPredicate != null) {
                searchPredicate = searchPredicate._and(copiedRootPredicate);
            }
        }

        // append Copied From filter
        if (copiedFrom != null) {
            // Same rules as the copied-root filter: "Unassigned" adds a null check, other entries
            // are UUIDs bound as an in-list.
            boolean addNullcopiedFrom = false;
            List<UUID> copiedFromUUIDs = new ArrayList<UUID>();

            for (int i = 0; i < copiedFrom.length; i++) {
                if (copiedFrom[i].equalsIgnoreCase("Unassigned")) {
                    addNullcopiedFrom = true;
                }
                else {
                    copiedFromUUIDs.add(UUID.valueOf(copiedFrom[i]));
                }
            }

            IPredicate copiedFromPredicate = null;

            if (copiedFromUUIDs.size() > 0) {
                copiedFromPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.copiedFrom().itemId(),
                        copiedFromUUIDs.toArray(new UUID[copiedFromUUIDs.size()]), queryParamList, searchQuery);
            }

            if (addNullcopiedFrom) {
                IPredicate nullPredicate = queryModel.copiedFrom()._isNull();
                copiedFromPredicate = (copiedFromPredicate != null) ? (copiedFromPredicate._or(nullPredicate))
                        : nullPredicate;
            }

            if (copiedFromPredicate != null) {
                searchPredicate = searchPredicate._and(copiedFromPredicate);
            }
        }

        // custom attribute filters - done at the end
        if (customAttrParams != null) {
            // The extension models must be set on the parameters before the custom attribute
            // predicate is built from them.
            customAttrParams.setExtensionQueryModels(queryModel.executionScript().intExtensions(),
                    queryModel.executionScript().mediumStringExtensions(),
                    queryModel.executionScript().stringExtensions(),
                    queryModel.executionScript().timestampExtensions());
            searchPredicate = this.appendCustomAttributePredicate(projectArea, searchPredicate, customAttrParams);
        }

        // filter by whether the script steps have requirement links
        if(reqlLink != null){
            // A subquery over links: a record matches when some link with the test-step
            // requirement link name has as its source an execution element whose versioned script
            // is this record.
            BaseAuditableLinkQueryModel.AuditableLinkQueryModel linksQueryModel = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
            IPredicate hasRequirementLinkPredicate = queryModel._exists(linksQueryModel, queryModel.itemId(),
                    ((BaseExecutionElement2QueryModel.ExecutionElement2QueryModel) linksQueryModel.sourceRef()
                            .referencedItem()._target(BaseExecutionElement2QueryModel.ExecutionElement2QueryModel.ROOT))
                            .vExecutionScript().itemId(),
                    linksQueryModel.name()._eq("com.ibm.rqm.calmrequirement.linkType.testStep"));
            
            // Only "no" turns this into "has no such link"; any other non-null value keeps the
            // positive filter.
            if(reqlLink.equals("no")){
                hasRequirementLinkPredicate = hasRequirementLinkPredicate._not();
            }
            
            searchPredicate = searchPredicate._and(hasRequirementLinkPredicate);
            
        }
        
        return searchPredicate;
    }

    // Casts to the model implementation class and returns the script handle the versioned record
    // points at.
    public IItemHandle getNonVersionedItemHandle(final IItem item) {
        VersionedExecutionScript v = (VersionedExecutionScript) item;
        return v.getExecutionScript();
    }

    public boolean supportsVersionedItemHandles() {
        return true;
    }

    // Reads the draft content fully into memory, demarshals it with the migration marshaller into
    // a draft test script, and attaches the draft's script to its versioned record before
    // returning it.
    @Override
    public IVersionedExecutionScript unmarshalDraftItem(IContent draftContent) throws TeamRepositoryException {
        IContentService contentSvc = (IContentService) getService((Class) IContentService.class);
        ByteArrayOutputStream contentOut = new ByteArrayOutputStream();
        contentSvc.retrieveContent(draftContent, contentOut);

        byte[] contentData = contentOut.toByteArray();

        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(contentData);
        try {
            IDraftTestScript draftTestScript = (IDraftTestScript) marshaller.demarshalInputStreamToObject(inputStream);

            IVersionedExecutionScript vScript = draftTestScript.getVersionedExecutionScript();

            vScript.setExecutionScript(draftTestScript.getExecutionScript());

            return vScript;
        }
        catch (MarshallingException marshallingException) {
            // Marshalling failures are rethrown wrapped in a TeamRepositoryException; the input
            // stream is closed in every case.
            throw new TeamRepositoryException(marshallingException);
        }
        finally {
            StreamUtils.silentClose(inputStream);
        }
    }

    // A non-null link set replaces the draft's links; a null set leaves them empty. The versioned
    // record's script reference must be a full IExecutionScript object, because it is cast to one
    // before storing.
    @Override
    public IContent marshalDraftItem(IVersionedExecutionScript vScript, Set<ILink> auditableLinks)
            throws TeamRepositoryException {

        IDraftTestScript draftScript = PlanningdraftFactory.eINSTANCE.createDraftTestScript();
        if (auditableLinks != null) {
            draftScript.getAuditableLinks().clear();
            draftScript.getAuditableLinks().addAll(auditableLinks);
        }

        draftScript.setVersionedExecutionScript(vScript);
        draftScript.setExecutionScript((IExecutionScript) vScript.getExecutionScript());

        return storeDraftItem(draftScript);
    }

    // The approval item is the script that the versioned record points at, fetched with null
    // properties.
    public IApprovalItem getApprovalItem(final IItem item) throws TeamRepositoryException {

        IRepositoryItemService rSvc = (IRepositoryItemService) getService((Class) IRepositoryItemService.class);

        IVersionedExecutionScript vScript = (IVersionedExecutionScript) item;
        IExecutionScript script = (IExecutionScript) rSvc.fetchItem(vScript.getExecutionScript(), null);

        return script;
    }

    public IItem getItem(final UUID itemId) throws TeamRepositoryException {
        // Builds a handle with no state id, so the fetch returns the record's current state.
        IVersionedExecutionScriptHandle vScriptH = (IVersionedExecutionScriptHandle) IVersionedExecutionScript.ITEM_TYPE
                .createItemHandle(itemId, null);
        IRepositoryItemService rSvc = (IRepositoryItemService) getService((Class) IRepositoryItemService.class);
        IVersionedExecutionScript vScript = (IVersionedExecutionScript) rSvc.fetchItem(vScriptH, null);
        return vScript;
    }

    public String getLinkTypeId() {
        return "com.ibm.rqm.process.linktype.executionScriptApproval";
    }

    // Looks up the script state in the project area's test script workflow and throws a localized
    // error when the workflow does not know that state.
    public StateInfo getWorkflowStateInfo(IProjectAreaHandle projectAreaHandle, IApprovalItem approvalItem)
            throws TeamRepositoryException {

        IWorkflowService service = getService(IWorkflowService.class);
        String stateId = ((IExecutionScript) approvalItem).getState();
        StateInfo stateInfo = service.getStateInfo(projectAreaHandle, IWorkflowService.WorkflowType.TESTSCRIPT.name(),
                stateId);
        if (stateInfo == null) {
            String message = Messages.getClientString("Planning_WorkflowService_3",
                    new Object[] { stateId });
            throw new TeamRepositoryException(message);
        }
        return stateInfo;
    }

    // Fetches the record to read the flag; the handle must point at a versioned script or the cast
    // fails.
    public boolean isArchived(IItemHandle itemH) throws TeamRepositoryException {

        IRepositoryItemService rSvc = (IRepositoryItemService) getService((Class) IRepositoryItemService.class);
        IVersionedExecutionScript vScript = (IVersionedExecutionScript) rSvc.fetchItem(itemH, null);
        return vScript.isArchived();
    }

    public boolean isVersionable() throws TeamRepositoryException {
        return true;
    }

    // Expects a saved, non-working-copy versioned script; it is saved again unchanged through
    // saveExecutionScript, which creates a new state and, for manual scripts, a new lookup. The
    // asserts only run with assertions enabled.
    public IItem dummySave(IItem item) throws TeamRepositoryException {

        assert !item.isWorkingCopy();
        assert (item instanceof IVersionedExecutionScript) ;

        return saveExecutionScript((IVersionedExecutionScript) item.getWorkingCopy());
    }

    public IItem dummySaveWithSignatureRecord(IItem item, String action, String esignComment, String esignInfo)
            throws TeamRepositoryException {
        assert !item.isWorkingCopy();
        assert (item instanceof IVersionedExecutionScript) ;

        IRepositoryItemService service = getService(IRepositoryItemService.class);

        // The e-signature record is added to a working copy of the script, not to the versioned
        // record.
        IExecutionScript executionScript = (IExecutionScript) getApprovalItem(item);

        executionScript = (IExecutionScript) executionScript.getWorkingCopy();
        executionScript.addESignatureRecord(createESignatureRecord(action, esignComment, esignInfo));

        // make sure the VScript is updated with workingCopy - otherwise save will fail
        IVersionedExecutionScript vScript = (IVersionedExecutionScript) item.getWorkingCopy();
        vScript.setExecutionScript(executionScript);
        return saveExecutionScript(vScript);
    }

    // Fills the given unsaved script and wraps it in a new versioned record; nothing is saved
    // here. The type may be an id or a name, and a result named "Unknown" throws a localized error
    // naming the requested type.
    public IVersionedExecutionScript createExecutionScript(IExecutionScript script, String name, String type,
            IProcessAreaHandle processArea) throws TeamRepositoryException {

        setCreationDate(script);

        script.setName(name);

        script.setProcessArea(processArea);

        // resolve the type by id or name
        SimpleExtensionType resolvedType = getTypeByIdOrName(processArea, type);
        if ("Unknown".equals(resolvedType.getName())) {
            throw new TeamRepositoryException(MessageFormat.format(
                    com.ibm.rqm.planning.service.internal.Messages.getClientString("ExecutionScriptService.0"),
                    type));
        }
        script.setScriptType(resolvedType.getId());

        // The signed-in contributor becomes both originator and owner.
        IContributorHandle contributor = getAuthenticatedContributor();
        script.setOriginator(contributor);
        script.setOwner(contributor);

        IVersionedExecutionScript current = (IVersionedExecutionScript) IVersionedExecutionScript.ITEM_TYPE
                .createItem();
        current.setExecutionScript(script);
        current.setProcessArea(processArea);

        return current;
    }

    // A snapshot record passed in is returned as it is. Otherwise doCreateSnapshot runs in a
    // transaction and its result goes through the project area's snapshot operation via
    // adviseAndExecute before the snapshot is returned.
    @Override
    public IVersionedExecutionScript createSnapshot(final IVersionedExecutionScript vScript, final String name,
            final String description, final IProjectAreaHandle projectArea,
            final Hashtable<UUID, IItem> creationMap) throws TeamRepositoryException {

        final IProcessServerService psSvc = getService(IProcessServerService.class);
        final IRepositoryItemService rSvc = getService(IRepositoryItemService.class);

        if (vScript.isSnapshot())
        // return the incoming script if it is already a snapshot
        {
            return vScript;
        }

        return (IVersionedExecutionScript) runInTransaction(false,
                new ITransactionRunnable<IVersionedExecutionScript>() {
                    @Override
                    public IVersionedExecutionScript run() throws TeamRepositoryException {
                        // creationMap is shared with nested createSnapshot calls, so snapshots
                        // made earlier in the same run can be found again instead of being created
                        // twice.
                        SnapshotOperationData<IVersionedExecutionScript> data = doCreateSnapshot(vScript, name,
                                description, projectArea, creationMap);
                        IProjectArea pa = (IProjectArea) rSvc.fetchItem(projectArea, IRepositoryItemService.COMPLETE);
                        IServerProcess sp = psSvc.getServerProcess(pa);
                        CreateTestScriptSnapshotOperation<IVersionedExecutionScript> op = new CreateTestScriptSnapshotOperation<IVersionedExecutionScript>(
                                data, pa);
                        // The advisable operation runs after the snapshot is saved, inside the
                        // same transaction.
                        sp.adviseAndExecute(op);
                        return (IVersionedExecutionScript) data.getSnapshotItem();
                    }
                });
    }

    // Snapshots one versioned script. For a manual script it then snapshots, for each step keyword
    // still present, the keyword's referenced scripts and its channel-script associations, and
    // binds the keyword snapshot to this script snapshot. Returns the operation data holding the
    // created items.
    private SnapshotOperationData<IVersionedExecutionScript> doCreateSnapshot(IVersionedExecutionScript vScript,
            String name, String description, IProjectAreaHandle projectArea,
            Hashtable<UUID, IItem> creationMap) throws TeamRepositoryException {
        IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
        IExecutionScriptHandle auditableHandle = vScript.getExecutionScript();
        SnapshotOperationData<IVersionedExecutionScript> data = new SnapshotOperationData<IVersionedExecutionScript>(
                vScript, creationMap);

        // When data already holds a snapshot for this record, it is reused and nothing new is
        // created.
        IVersionedExecutionScript snapshot = (IVersionedExecutionScript) data.getSnapshot(vScript);
        if (snapshot != null) {
            data.setSnapshotItem(snapshot);
            return data;
        }

        // A script with no resolvable state cannot be pinned, so the snapshot is refused with a
        // localized error.
        if (CommonUtils.resolveStateId(auditableHandle, rSvc) == null) {
            throw new TeamRepositoryException(Messages.getClientString("Planning_SnapshotMissingStateId",
                    new Object[] { IExecutionScript.ITEM_TYPE.getName() }));
        }

        // The snapshot is a new versioned record that points at the same script handle and is
        // scoped to the project area.
        snapshot = (IVersionedExecutionScript) IVersionedExecutionScript.ITEM_TYPE.createItem();
        snapshot.setSnapshot(true);
        snapshot.setExecutionScript(auditableHandle);
        snapshot.setProcessArea(projectArea);
        data.addItemCreated(vScript, snapshot);
        // The snapshot pins the script state that exists now, so later edits of the script do not
        // change it.
        setSnapshotDetails(snapshot, CommonUtils.resolveStateId(auditableHandle, rSvc), name, description, null,
                vScript);

        ((VersionableItem) snapshot).setRevision(computeSnapshotId());

        IVersionedExecutionScript current = (IVersionedExecutionScript) TransactionUtils
                .saveItem(rSvc, snapshot);
        data.setSnapshotItem(current);

        IExecutionScript script = (IExecutionScript) rSvc.fetchItem(auditableHandle, IRepositoryItemService.COMPLETE);

        // Add any Keywords to the snapshot
        if (script instanceof IManualExecutionScript) {
            IManualExecutionScript manual = (IManualExecutionScript) script;

            // Look up the script steps of the versioned script state
            IManualExecutionScriptStepLookupService service = (IManualExecutionScriptStepLookupService) getService(
                    IManualExecutionScriptStepLookupService.class);
            // The steps come from the lookup of the source record's pinned state, so keywords of
            // that version are the ones snapshotted.
            IManualExecutionScriptStepLookup lookup = service.findScriptStepLookupByScript_StateId(manual,
                    vScript.getVersionStateId());
            List<IExecutionElement2Helper> elem2helpers = lookup.getElement2Helpers();

            IExecutionElement2Service ee2svr = getService(IExecutionElement2Service.class);
            for (IExecutionElement2Helper elem2helper : elem2helpers) {
                IExecutionElement2 elem2 = ee2svr.getExecutionElement2(elem2helper);
                // Only steps that still point at a keyword take part; a keyword that no longer
                // exists is skipped.
                IItemHandle itemH = elem2.getKeyword();
                if (itemH != null) {
                    // The element2 still has a pointer to a keyword
                    IKeywordHandle keyH = (IKeywordHandle) IKeyword.ITEM_TYPE.createItemHandle(itemH.getItemId(),
                            null);
                    if (rSvc.itemExists(keyH)) {
                        // The keyword has not been deleted.
                        IKeyword keyword = (IKeyword) rSvc.fetchItem(keyH, null);
                        // A keyword without a manual script reference is skipped, and no keyword
                        // snapshot is made for it.
                        if (keyword.getVManualScript() == null) {
                            // The keyword has no manual script reference
                            continue;
                        }

                        // Reuses a snapshot of the keyword's manual script from this run when
                        // present; otherwise createSnapshot is called recursively with the shared
                        // creation map.
                        IVersionedExecutionScriptHandle scriptRefSnapshot = (IVersionedExecutionScriptHandle) data
                                .getSnapshot(keyword.getVManualScript());
                        if ((scriptRefSnapshot == null) && (keyword.getVManualScript() != null)) {
                            IVersionedExecutionScript scriptRef = (IVersionedExecutionScript) rSvc
                                    .fetchItem(keyword.getVManualScript(), IRepositoryItemService.COMPLETE);
                            scriptRefSnapshot = createSnapshot(scriptRef, name,
                                    com.ibm.rqm.planning.service.internal.rest.Messages
                                            .getClientString("AutoGeneratedSnapshot"),
                                    projectArea, data.getCreationMap());
                        }

                        // The default script is handled the same way; a keyword without one leaves
                        // defaultScriptRefSnapshot null.
                        IVersionedExecutionScriptHandle defaultScriptRefSnapshot = (IVersionedExecutionScriptHandle) data
                                .getSnapshot(keyword.getVDefaultScript());
                        if ((defaultScriptRefSnapshot == null) && (keyword.getVDefaultScript() != null)) {
                            IVersionedExecutionScript defaultScriptRef = (IVersionedExecutionScript) rSvc
                                    .fetchItem(keyword.getVDefaultScript(), IRepositoryItemService.COMPLETE);
                            defaultScriptRefSnapshot = createSnapshot(defaultScriptRef, name,
                                    com.ibm.rqm.planning.service.internal.rest.Messages
                                            .getClientString("AutoGeneratedSnapshot"),
                                    projectArea, data.getCreationMap());
                        }

                        List<IKeywordChannelScriptAssociation> snapshotAssociations = new ArrayList<IKeywordChannelScriptAssociation>();

                        // The keyword snapshot is taken from this run first, then from an existing
                        // snapshot for the same keyword state and script snapshot, and only then
                        // created new.
                        IVersionedKeyword versionedKeyword = (IVersionedKeyword) data.getSnapshotItemHandle(keyword);
                        if (versionedKeyword == null) {
                            versionedKeyword = keySvc.findExistingKeywordSnapshot(keyword,
                                    CommonUtils.resolveStateId(keyword, rSvc), scriptRefSnapshot.getItemId());
                            if (versionedKeyword == null) {
                                versionedKeyword = (IVersionedKeyword) IVersionedKeyword.ITEM_TYPE.createItem();
                                versionedKeyword.setContextId(IContext.PUBLIC);
                                versionedKeyword.setKeyword(keyword);
                                versionedKeyword.setKeywordStateId(CommonUtils.resolveStateId(keyword, rSvc));
                                versionedKeyword.setScriptRefSnapshotItemId(scriptRefSnapshot.getItemId());
                                if (defaultScriptRefSnapshot != null) {
                                    versionedKeyword
                                            .setDefaultScriptRefSnapshotItemId(defaultScriptRefSnapshot.getItemId());
                                }
                                // The new keyword snapshot starts with an empty relation list and
                                // gets one handle per association snapshot; the associations
                                // themselves are saved later, after the keyword.
                                versionedKeyword.getChannelScriptRelation().clear();

                                // Snapshot all of the Associations
                                List<IKeywordChannelScriptAssociationHandle> associationHandles = keyword
                                        .getChannelScriptRelation();
                                for (IKeywordChannelScriptAssociationHandle associationHandle : associationHandles) {
                                    IKeywordChannelScriptAssociation association = (IKeywordChannelScriptAssociation) rSvc
                                            .fetchItem(associationHandle, null);
                                    IVersionedExecutionScript aScript = (IVersionedExecutionScript) rSvc
                                            .fetchItem((association.getVScript()), IRepositoryItemService.COMPLETE);
                                    // Each associated script is snapshotted too, so every
                                    // association copy points at a snapshot rather than at a live
                                    // script.
                                    aScript = createSnapshot(aScript, name,
                                            com.ibm.rqm.planning.service.internal.rest.Messages
                                                    .getClientString("AutoGeneratedSnapshot"),
                                            projectArea, data.getCreationMap());
                                    IKeywordChannelScriptAssociation snapshotAssociation = (IKeywordChannelScriptAssociation) IKeywordChannelScriptAssociation.ITEM_TYPE
                                            .createItem();
                                    snapshotAssociation
                                            .setVScript((IVersionedExecutionScriptHandle) aScript.getItemHandle());
                                    snapshotAssociation.setChannel(association.getChannel());
                                    snapshotAssociation.setKeyword(keyword);
                                    snapshotAssociation.setProjectArea(projectArea);
                                    snapshotAssociation.setDefaultScript(association.isDefaultScript());
                                    snapshotAssociation.setArchived(association.isArchived());
                                    snapshotAssociation.setSnapshot(true);
                                    snapshotAssociations.add(snapshotAssociation);
                                    versionedKeyword.getChannelScriptRelation()
                                            .add((IKeywordChannelScriptAssociationHandle) snapshotAssociation
                                                    .getItemHandle());
                                }
                            }
                        }

                        // The keyword snapshot is bound to this script snapshot only once; an
                        // existing binding with the same item id skips the save.
                        List<IVersionedExecutionScriptHandle> bindings = versionedKeyword.getScriptSnapshotBindings();
                        boolean found = false;
                        for (IVersionedExecutionScriptHandle handle : bindings) {
                            if (handle.getItemId().equals(current.getItemId())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // A reused keyword snapshot is converted to a working copy before its
                            // bindings list is changed.
                            if (!versionedKeyword.isWorkingCopy()) {
                                versionedKeyword = (IVersionedKeyword) versionedKeyword.getWorkingCopy();
                            }
                            versionedKeyword.getScriptSnapshotBindings().add(current);
                            versionedKeyword = keySvc.saveVersionedKeyword(versionedKeyword);

                            // Fix all snapshotassociations with the saved keywordref
                            // item snapshot
                            for (IKeywordChannelScriptAssociation association : snapshotAssociations) {
                                // Association copies are saved only after the keyword is saved,
                                // with the keyword's state id; for a reused keyword snapshot the
                                // list is empty and nothing is saved.
                                association.setKeywordStateId(CommonUtils.resolveStateId(keyword, rSvc));
                                ksSvc.saveKeywordChannelScriptAssociation(association);
                            }
                            // Recording the keyword snapshot lets later steps of the same run
                            // reuse it through getSnapshotItemHandle.
                            data.addItemCreated(keyword, versionedKeyword);
                        }
                    }
                }
            }
        }

        ((IAuditEventService)getService(IAuditEventService.class)).createEvent(
                vScript,
                com.ibm.rqm.planning.service.internal.rest.Messages.getClientString(
                        "History_SnapshotCreated",
                        new Object[] { name, getAuthenticatedContributorId(), getCurrentDateTime() }));

        // A history event with the snapshot name, the signed-in contributor and the time is
        // written on the source record before returning.
        return data;
    }

    public String getWorkflowType() {
        return IWorkflowService.WorkflowType.TESTSCRIPT.name();
    }

    // Moves a script to targetState through the process save operation. Returns null when the
    // script is already in that state or the operation is canceled; otherwise returns the saved
    // versioned record.
    public IItem invokeTriggers(IItem item, String workflowAction, String targetState) throws TeamRepositoryException {

        IExecutionScript script = (IExecutionScript) item.getWorkingCopy();
        String state = script.getState();
        if (state.equals(targetState)) {
            return null;
        }
        // The current non-snapshot record, archived included, is expected to exist; a null result
        // would fail at getWorkingCopy.
        IVersionedExecutionScript versionable = (IVersionedExecutionScript) (findVersionedTestScriptCurrentState(
                script, true)).getWorkingCopy();
        versionable.setExecutionScript(script);
        SaveOperationParameters<IVersionedExecutionScript> saveParams = new SaveOperationParameters<IVersionedExecutionScript>();
        saveParams.setItem(versionable);
        // The previous state, the workflow action and the workflow type are passed as attributes
        // for the advisors that run before the operation.
        saveParams.addAttribute("state", state);
        saveParams.addAttribute("workflowAction", workflowAction);
        saveParams.addAttribute("workflowType", IWorkflowService.WorkflowType.TESTSCRIPT.name());
        saveParams.setOperationTrigger(true);

        IProcessServerService processServerService = getService(IProcessServerService.class);
        IProcessArea processArea = (IProcessArea) getService(IRepositoryItemService.class).fetchItem(
                script.getProcessArea(), IRepositoryItemService.COMPLETE);
        IServerProcess serverProcess = processServerService.getServerProcess(processArea);
        try {
            serverProcess.adviseAndExecute(new AdvisableOperation(
                    "com.ibm.rqm.planning.testscript.save", saveParams, processArea) {

                public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
                        throws TeamRepositoryException {

                    // Auto-locking runs before the state changes, so it sees both the old state
                    // and the target state.
                    autoLockIfNecessary(processArea, script, script.getState(), targetState,
                            PlanningPackage.eINSTANCE.getExecutionScript_Locked());

                    script.setState(targetState);

                    // The operation hands its result back through saveParams; that item is what
                    // the method returns after adviseAndExecute.
                    IVersionedExecutionScript result = saveExecutionScript(versionable);
                    saveParams.setItem(result);
                    return null;
                }
            });
        }
        catch (TeamOperationCanceledException e) {
            // Operation was canceled
            return null;
        }
        return (IItem) saveParams.getItem();
    }

    @Override
    public ExecutionScriptType getTypeByIdOrName(IProcessAreaHandle processAreaH, final String idOrName)
            throws TeamRepositoryException {
        // Delegates to the keyword service, which must already be set by activate.
        return keySvc.getTypeByIdOrName(processAreaH, idOrName);
    }

    // Returns the registry types followed by the project's custom adapter types. An empty registry
    // is replaced by a map holding only the default type.
    public ExecutionScriptType[] getAllScriptTypes(IProcessAreaHandle processAreaH) throws TeamRepositoryException {
        // registry types
        Map<String, SimpleExtensionType> typeMap = ExecutionScriptTypeRegistry.getInstance().getTypes();
        // fall back to the default type when the registry has none
        if (typeMap.size() == 0) {
            SimpleExtensionType defaultType = ExecutionScriptTypeRegistry.getInstance().getDefault();
            typeMap = new HashMap<String, SimpleExtensionType>();
            typeMap.put(defaultType.getName(), defaultType);
        }

        // retrieve the custom adapter-based ExecutionScriptTypes
        ICustomAdapterConfigRestService customAdapterSvc = (ICustomAdapterConfigRestService) getService(ICustomAdapterConfigRestService.class);
        // The process area is fetched only to find its project area, whose item id scopes the
        // custom adapter lookup.
        IProcessArea processArea = ((IProcessArea) getService(IRepositoryItemService.class).fetchItem(processAreaH,
                null));

        ICustomAdapterConfigRestService.ParamsGetConfig params = new ICustomAdapterConfigRestService.ParamsGetConfig();
        params.projectArea = processArea.getProjectArea().getItemId();
        ExecutionScriptType[] customScriptTypes = customAdapterSvc.getAllCustomAdapterTypes(params);

        // combine the registry types with the custom types
        ExecutionScriptType[] registryScriptTypes = typeMap.values().toArray(new ExecutionScriptType[0]);
        // The array length is the registry count plus the custom count; for example 2 registry and
        // 3 custom types give 5 slots, registry types first.
        ExecutionScriptType[] resultScriptTypes = new ExecutionScriptType[(typeMap.values().size())
                + customScriptTypes.length];
        int index = 0;
        for (ExecutionScriptType registryScriptType : registryScriptTypes) {
            resultScriptTypes[(index++)] = registryScriptType;
        }
        for (ExecutionScriptType customScriptType : customScriptTypes) {
            resultScriptTypes[(index++)] = customScriptType;
        }

        return resultScriptTypes;
    }

    public IVersionedTestCase[] findContainingTestCases(IVersionedExecutionScriptHandle handle,
            boolean includeSnapshots) throws TeamRepositoryException {
        // Binds the versioned script's item id. Archived test cases are always excluded and
        // snapshot test cases only when includeSnapshots is false.
        final Object[] paramValues = new Object[] { handle.getItemId() };
        IItemQuery query = createContainingTestCasesQuery(false, includeSnapshots);
        final IItemQueryPage page = getQueryService().queryItems(query, paramValues, 512);
        final List<IItem> results = getAllItemsForPages(page);
        return results.toArray(new IVersionedTestCase[results.size()]);
    }

    // One UUID argument matched against the item ids in each test case's script list; the flags
    // add snapshot and archived exclusions.
    private static IItemQuery createContainingTestCasesQuery(boolean includeArchived, boolean includeSnapshots) {
        final BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel queryModel = BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        IPredicate predicate = queryModel.vScripts().itemId()._eq(query.newUUIDArg());
        if (!includeSnapshots) {
            predicate = predicate._and(queryModel.snapshot()._isFalse());
        }
        if (!includeArchived) {
            predicate = predicate._and(queryModel.archived()._isFalse());
        }
        query.filter(predicate);
        return query;
    }

}
