/*
 * Base class for SCM server services. It looks up and caches the services it depends on, checks
 * licenses and process permissions, and runs work in repository transactions with an optimistic
 * retry loop. The SCM-specific runInTransaction overloads capture the authenticated contributor
 * and build a fresh ScmTransactionContext for each attempt. They run the caller's block and retry
 * it on ScmAtomicityException or when the context's recorded times no longer validate. For writes
 * they may validate history, then save, then let an IResultAfterSave result recompute itself
 * against the saved state. The nested *AfterSave classes do that recomputation, with
 * updateRefreshResult and updateItems swapping in states from the transaction's pending changes.
 */
package com.ibm.team.scm.service.internal;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationConfigurationInfo;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.IScmHistoryGraphNodeService;
import com.ibm.team.scm.common.internal.IScmHistoryValidationService;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshResult;
import com.ibm.team.scm.common.internal.dto.LiveDataCollection;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.SynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceDeliveryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceImportResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.process.ProcessOverride;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.process.WorkspaceOwnershipProcessOverride;
import com.ibm.team.scm.service.internal.tasks.IInternalScmService;
import com.ibm.team.scm.service.internal.utils.CompatibilityUtil;
import com.ibm.team.scm.service.internal.utils.ContributorUtils;
import com.ibm.team.scm.service.internal.utils.ProcessUtils;
import com.ibm.team.scm.service.internal.utils.ServerItemProvider;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;
import com.ibm.team.scm.service.internal.validation.HistoryValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses inherit the cached service getters, the transaction runners and the permission
 * helpers. The static members can be used without an instance, for example from code that already
 * holds a ScmTransactionContext.
 */
public class AbstractScmService extends AbstractService implements IAbstractScmService {

    /**
     * A predicate together with the parameters it needs.
     */
    public static class QueryExpression {
        /**
         * Predicate to add to the query. When it uses per-member handle arguments, it must be
         * paired with the parameters below, in the same order.
         */
        public final IPredicate predicate;
        /**
         * Values to bind to the predicate's placeholders, in placeholder order. The list is empty
         * when the predicate pulls its values from a large-list source instead.
         */
        public final List<Object> parameters;

        /**
         * Private, so only createInListCondition builds instances, and it always keeps the
         * predicate and its parameter list consistent.
         */
        private QueryExpression(IPredicate predicate, List<Object> parameters) {
            this.predicate = predicate;
            this.parameters = parameters;
        }
    }

    // Maximum number of members in an IN operation, configurable via "max.members.in.sql.in.operation"
    public int getMaxParmForInOperation() {
        // An absent, zero or negative setting falls back to 1000. For example, a configured 0
        // gives 1000, while a configured 500 gives 500.
        Integer configurableInOperationMaxMember = getIntegerConfigProperty("max.members.in.sql.in.operation");
        if (configurableInOperationMaxMember != null && configurableInOperationMaxMember > 0) {
            return configurableInOperationMaxMember;
        }
        return 1000;
    }

    /**
     * Creates a predicate efficiently covering a potentially long list of members.
     * @param <T> the query model type
     * @param query the query
     * @param queryItem the queryItem
     * @param members a list of item handles
     * @return an expression which covers all the members
     */
    @SuppressWarnings("unchecked")
    protected <T extends BaseItemHandleQueryModel & ISingleItemQueryModel> QueryExpression createInListCondition(IItemQuery query, T queryItem, List members) {
        // Collects the values the caller must pass when running the query. It stays empty on the
        // large-list path, because that path's values come from the iterator.
        List<Object> parameters = new LinkedList<Object>();

        IPredicate subPredicate;
        int maxParmForInOperation = getMaxParmForInOperation();
        // The comparison is strict. With the default limit of 1000, a list of 999 members gets 999
        // bound handle arguments, while exactly 1000 members switch to the large-list form.
        if (members.size() < maxParmForInOperation) {
            // Creates one handle placeholder per member. Element i of the parameters list later
            // binds to placeholder i, so the order of members is kept.
            IItemHandleInputArg[] list = new IItemHandleInputArg[members.size()];
            for (int i = 0; i < members.size(); ++i) {
                list[i] = query.newItemHandleArg();
            }
            subPredicate = ((ISingleItemQueryModel) queryItem)._in(list);
            parameters.addAll(members);
        } else {
            // On this path each member is cast to IAuditableHandle when it is read, so a member of
            // another type fails with ClassCastException only when the source is iterated.
            final Iterator<IAuditableHandle> ownerItr = members.iterator();
            // Matches on item ids instead of handles. The source hands out ids lazily from a
            // single iterator created here, which is never reset, so the source yields each member
            // once.
            subPredicate = queryItem.itemId()._inLargeList(new IInListValueSource<UUID>() {
                public UUID next() throws TeamRepositoryException {
                    return ownerItr.next().getItemId();
                }

                public boolean hasNext() throws TeamRepositoryException {
                    return ownerItr.hasNext();
                }
            });
        }
        return new QueryExpression(subPredicate, parameters);
    }

    /**
     * Base for after-save results that need to refetch items. It provides a single-item fetch and
     * a batched, order-preserving list fetch that subclasses call inside their retry loops.
     */
    public static class ResultAfterSave {
        @SuppressWarnings("static-method")
        protected Item fetchLatest(IItemHandle item, ScmTransactionContext rtc) throws TeamRepositoryException {
            // Returns the latest state of the item as seen by the transaction context, including
            // changes saved in it.
            return rtc.fetchLatest(item);
        }

        @SuppressWarnings("static-method")
        protected List<Item> fetchLatest(List<? extends IItemHandle> items, ScmTransactionContext rtc) throws TeamRepositoryException {
            // Returns a new list parallel to the input. Entry i is the latest state of handle i,
            // so callers can replace their item list wholesale.
            ArrayList<Item> result = new ArrayList<Item>();
            if (items.isEmpty())
                return result;
            HashMap<UUID, IItemType> itemToItemType = new HashMap<UUID, IItemType>(items.size());
            // Groups handles by item type so that each fetchLatest call receives handles of a
            // single type.
            HashMap<IItemType, List<? extends IItemHandle>> perItemType = new HashMap<IItemType, List<? extends IItemHandle>>();
            for (IItemHandle handle : items) {
                IItemType type = handle.getItemType();
                itemToItemType.put(handle.getItemId(), type);
                List<IItemHandle> forThisType = (List<IItemHandle>) perItemType.get(type);
                if (forThisType == null) {
                    forThisType = new ArrayList<IItemHandle>();
                    perItemType.put(type, forThisType);
                }
                forThisType.add(handle);
            }
            Map<UUID, Item> resultAsMap = new HashMap<UUID, Item>(items.size());
            for (List<? extends IItemHandle> toFetch : perItemType.values()) {
                // Fetches each type's handles in chunks of at most 2048. For example, 5000 handles
                // of one type give calls for 0–2047, 2048–4095 and 4096–4999: left goes 5000,
                // 2952, 904, 0 while i counts the chunks.
                for (int left = toFetch.size(), i = 0; left > 0; ++i) {
                    int from = i * 2048;
                    int size = Math.min(2048, left);
                    List<Item> temp = rtc.fetchLatest(toFetch.subList(from, from + size));
                    for (Item item : temp)
                        resultAsMap.put(item.getItemId(), item);
                    left -= size;
                }
            }
            // Rebuilds the result in the caller's order by looking each handle up by item id. A
            // duplicate handle yields the same Item twice, and an id the fetch did not return
            // yields null at its position.
            for (IItemHandle itemHandle : items)
                result.add(resultAsMap.get(itemHandle.getItemId()));
            return result;
        }
    }

    /**
     * Each cached service field starts null, is filled on the first call to its getter and is
     * cleared in deactivate. The fields are volatile so that other threads see a value once it is
     * written.
     */
    private volatile IScmItemService scmItemService;
    private volatile IRepositoryItemService repositoryItemServiceForScm;
    private volatile IPermissionService permissionService;
    private volatile IProcessServerService processService;
    private volatile IInternalTransactionService internalTransactionService;
    private volatile IServerQueryService queryService;
    private volatile IScmService scmService;

    /**
     * Empty abstract adapter for IScmRunnable. Being an inner class, every instance holds a
     * reference to the enclosing service.
     */
    protected abstract class ScmRunnable<T> implements IScmRunnable<T> {}

    /**
     * Empty abstract adapter for IScmTransactionContextRunnable. Like ScmRunnable, its instances
     * are bound to an enclosing service instance.
     */
    public abstract class ScmTransactionRunnable<T> implements IScmTransactionContextRunnable<T> {}

    @Override
    protected void deactivate() {
        // Clears the cached references after the superclass deactivates, so a reactivated instance
        // looks each service up again instead of keeping stale ones.
        super.deactivate();
        scmItemService = null;
        repositoryItemServiceForScm = null;
        permissionService = null;
        processService = null;
        internalTransactionService = null;
        queryService = null;
        scmService = null;
    }

    /**
     * Looks the service up on first use and reuses it until deactivate. Two threads racing here
     * may both call getService, and the last write wins.
     */
    protected final IScmItemService getScmItemService() {
        if (scmItemService == null) {
            scmItemService = (IScmItemService) getService(IScmItemService.class);
        }
        return scmItemService;
    }

    protected final IProcessServerService getProcessService() {
        if (processService == null) {
            processService = (IProcessServerService) getService(IProcessServerService.class);
        }
        return processService;
    }

    /**
     * Unlike the other getters, this one caches a CacheItemServiceWrapper that combines the item
     * service with the component metadata provider manager, not the raw service. The permission
     * checks and the workspace fetches below all read through this wrapper.
     */
    public IRepositoryItemService getRepositoryItemServiceForScm() throws TeamRepositoryException {
        if (repositoryItemServiceForScm == null) {
            repositoryItemServiceForScm = new CacheItemServiceWrapper(
                    (IRepositoryItemService) getService(IRepositoryItemService.class),
                    (IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class));
        }
        return repositoryItemServiceForScm;
    }

    public IPermissionService getPermissionService() {
        if (permissionService == null)
            permissionService = (IPermissionService) getService(IPermissionService.class);
        return permissionService;
    }

    public IInternalTransactionService getTransactionService() {
        if (internalTransactionService == null) {
            internalTransactionService = (IInternalTransactionService) getService(IInternalTransactionService.class);
        }
        return internalTransactionService;
    }

    public IServerQueryService getQueryService() {
        if (queryService == null) {
            queryService = (IServerQueryService) getService(IServerQueryService.class);
        }
        return queryService;
    }

    public IScmService getScmService() {
        if (scmService == null) {
            scmService = (IScmService) getService(IScmService.class);
        }
        return scmService;
    }

    public void assertLicense(String operationId) throws TeamRepositoryException {
        // When the repository is flagged as migrating, the license check is skipped entirely. The
        // flag only counts when its value is exactly "true", the text of Boolean.TRUE.
        String migrating = RepositoryServiceProperties.INSTANCE
                .getProperty("com.ibm.team.repository.service.internal.migratingRepository");
        if (migrating != null && migrating.equals(Boolean.TRUE.toString()))
            return;
        ILicenseService ls = (ILicenseService) getService(ILicenseService.class);

        // On denial, the exception is rethrown with a message chosen by operation id: one message
        // for read access, one for creating a personal workspace, and a general one for anything
        // else. The original exception is kept as the cause.
        try {
            ls.assertLicense(operationId);
        } catch (LicenseNotGrantedException e) {
            String message;
            if (operationId.equals("com.ibm.team.scm.readaccess.general")) {
                message = NLS.bind(Messages.getString("AbstractScmService.LicenseErrorForRead"), e.getMessage());
            } else if (operationId.equals("com.ibm.team.scm.server.createPersonalWorkspace")) {
                message = NLS.bind(Messages.getString("AbstractScmService.LicenseErrorForCreateWorkspace"),
                        e.getMessage());
            } else {
                message = NLS.bind(Messages.getString("AbstractScmService.LicenseErrorForOther"), e.getMessage());
            }
            throw new LicenseNotGrantedException(message, e);
        }
    }

    /**
     * Runs the block in a transaction of the transaction service.
     */
    public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> block) throws TeamRepositoryException {
        // Every SCM-specific overload below ends up here. The transaction service owns the
        // transaction, and the runnable receives its data mediator.
        return getTransactionService().runInTransaction(readOnly, block);
    }

    /**
     * Used by the overloads that take no explicit validator. Validation only runs for write
     * transactions and only when validationEnabled returns true.
     */
    protected ITransactionValidator defaultValidator = new ITransactionValidator() {

        public void validate(ScmTransactionContext rtc) throws TeamRepositoryException {
            // The validator reports problems with modified items as a string. An empty string
            // means the history is valid, and anything else is logged with the context's log and
            // then raised as a TeamRepositoryException.
            String sb = HistoryValidator.validateModifiedItems(rtc);
            if (sb.length() != 0) {
                IllegalStateException ise = new IllegalStateException(sb.toString());
                rtc.getLog().error(LogMessageUtil.getISEMessage(), ise);
                throw new TeamRepositoryException(ise);
            }
        }
    };

    /**
     * Convenience overload: no supplemental live data, and the default history validator.
     */
    protected <T> T runInTransaction(boolean readOnly, IScmRunnable<T> block, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        return this.runInTransaction(readOnly, block, null, defaultValidator, monitor);
    }

    /**
     * Same defaults as the IScmRunnable overload, for blocks that work against the history graph
     * node service.
     */
    protected <T> T runInTransaction(boolean readOnly, IScmHistoryGraphNodeRunnable<T> block,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        return this.runInTransaction(readOnly, block, null, defaultValidator, monitor);
    }

    /**
     * Same defaults again, for blocks that need the history validation service.
     */
    protected <T> T runInTransaction(boolean readOnly, IScmHistoryValidationRunnable<T> block,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        return this.runInTransaction(readOnly, block, null, defaultValidator, monitor);
    }

    /**
     * The contributor is read once, outside the transaction, and reused for every retry attempt.
     * The block sees the context only through a ScmServiceInternal wrapper, passed as the graph
     * node service.
     */
    protected <T> T runInTransaction(boolean readOnly, final IScmHistoryGraphNodeRunnable<T> block,
            final LiveDataCollection supplementalData, final ITransactionValidator validator,
            final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        final AbstractScmService service = this;
        final ContributorHandle user = (ContributorHandle) getAuthenticatedContributor();
        return runInTransaction(readOnly, new IRepositoryRunnable<T>() {
            public T run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ScmTransactionContext rtc;

                T result;

                // Loops until one attempt both completes without ScmAtomicityException and passes
                // validateTimes. Each pass starts from a brand-new context, so nothing recorded by
                // a failed attempt is carried over.
                while (true) {
                    rtc = new ScmTransactionContext(user, txMediator, readOnly, service);
                    // Supplemental live data has to be added to every fresh context, not only the
                    // first, because each retry discards the previous context.
                    if (supplementalData != null) {
                        rtc.addRemoteLiveDataToContext(supplementalData);
                    }

                    try {
                        result = block.run(new ScmServiceInternal(rtc), monitor);
                    } catch (ScmAtomicityException e) {
                        // try again with a new context
                        continue;
                    }

                    // validateTimes checks the times recorded during the attempt. If they are no
                    // longer current, the attempt is discarded without saving and the loop starts
                    // over.
                    if (rtc.validateTimes()) {
                        T finalResult;
                        if (!readOnly) {
                            if (validationEnabled()) {
                                // For writes the order is: validate history, check for
                                // cancellation, save, and only then compute an after-save result.
                                // A cancellation or a validation failure therefore throws before
                                // anything is saved.
                                validator.validate(rtc);
                            }
                            rtc.checkCancelled(monitor);
                            rtc.save();
                            // An IResultAfterSave result is a deferred value. It is replaced by
                            // what it computes against the saved state, so callers receive current
                            // items and not the copies made before the save.
                            if (result instanceof IResultAfterSave) {
                                finalResult = ((IResultAfterSave<T>) result).getResult(rtc);
                            } else {
                                finalResult = result;
                            }
                        } else
                            finalResult = result;
                        // The final value, deferred or not, goes through CompatibilityUtil.check
                        // before it is returned. Read-only transactions skip the save step but
                        // still reach this check.
                        CompatibilityUtil.check(finalResult);
                        return finalResult;
                    }
                    // retry
                }
            }
        });
    }

    /**
     * Same retry protocol as the graph node overload. The only difference is that the
     * ScmServiceInternal wrapper is handed to the block as the history validation service.
     */
    protected <T> T runInTransaction(boolean readOnly, final IScmHistoryValidationRunnable<T> block,
            final LiveDataCollection supplementalData, final ITransactionValidator validator,
            final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        final AbstractScmService service = this;
        final ContributorHandle user = (ContributorHandle) getAuthenticatedContributor();
        return runInTransaction(readOnly, new IRepositoryRunnable<T>() {
            public T run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ScmTransactionContext rtc;
                T result;

                while (true) {
                    rtc = new ScmTransactionContext(user, txMediator, readOnly, service);
                    if (supplementalData != null) {
                        rtc.addRemoteLiveDataToContext(supplementalData);
                    }

                    try {
                        result = block.run(new ScmServiceInternal(rtc), monitor);
                    } catch (ScmAtomicityException e) {
                        // try again with a new context
                        continue;
                    }

                    if (rtc.validateTimes()) {
                        T finalResult;
                        if (!readOnly) {
                            if (validationEnabled()) {
                                validator.validate(rtc);
                            }
                            rtc.checkCancelled(monitor);
                            rtc.save();
                            if (result instanceof IResultAfterSave) {
                                finalResult = ((IResultAfterSave<T>) result).getResult(rtc);
                            } else {
                                finalResult = result;
                            }
                        } else
                            finalResult = result;
                        CompatibilityUtil.check(finalResult);
                        return finalResult;
                    }
                    // retry
                }
            }
        });
    }

    /**
     * Lets callers supply their own validator while keeping supplemental live data off.
     */
    protected <T> T runInTransaction(boolean readOnly, IScmRunnable<T> block, ITransactionValidator validator,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        return this.runInTransaction(readOnly, block, null, validator, monitor);
    }

    /**
     * Same retry protocol as the graph node overload, with the ScmServiceInternal wrapper handed
     * to the block as a plain IScmService.
     */
    protected <T> T runInTransaction(boolean readOnly, final IScmRunnable<T> block, LiveDataCollection supplementalData,
            final ITransactionValidator validator, final IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        final AbstractScmService service = this;
        final ContributorHandle user = (ContributorHandle) getAuthenticatedContributor();
        return runInTransaction(readOnly, new IRepositoryRunnable<T>() {
            public T run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ScmTransactionContext rtc;
                T result;

                while (true) {
                    rtc = new ScmTransactionContext(user, txMediator, readOnly, service);
                    if (supplementalData != null) {
                        rtc.addRemoteLiveDataToContext(supplementalData);
                    }

                    try {
                        result = block.run(new ScmServiceInternal(rtc), monitor);
                    } catch (ScmAtomicityException e) {
                        // try again with a new context
                        continue;
                    }

                    if (rtc.validateTimes()) {
                        T finalResult;
                        if (!readOnly) {
                            if (validationEnabled()) {
                                validator.validate(rtc);
                            }
                            rtc.checkCancelled(monitor);
                            rtc.save();
                            if (result instanceof IResultAfterSave) {
                                finalResult = ((IResultAfterSave<T>) result).getResult(rtc);
                            } else {
                                finalResult = result;
                            }
                        } else
                            finalResult = result;
                        CompatibilityUtil.check(finalResult);
                        return finalResult;
                    }
                    // retry
                }
            }
        });
    }

    protected void assertAllPermissions(IWorkspaceHandle workspaceHandle, String action)
            throws TeamRepositoryException {
        // Wraps the single action in a one-element array and checks it as a change to the
        // workspace.
        assertAllPermissions(workspaceHandle, new String[] { action });
    }

    protected void assertAllPermissions(IWorkspaceHandle workspaceHandle, String[] actions)
            throws TeamRepositoryException {
        // Uses "com.ibm.team.scm.server.modifyStream" as the default operation id for workspace
        // permission checks.
        assertAllPermissions(workspaceHandle, "com.ibm.team.scm.server.modifyStream", actions);
    }

    protected void assertAllPermissions(IWorkspaceHandle workspaceHandle, String[] actions, Object data)
            throws TeamRepositoryException {
        // The workspace is fetched in full because the ownership override is built from the
        // workspace item itself, together with the current contributor.
        IWorkspace targetWorkspace = (IWorkspace) getRepositoryItemServiceForScm().fetchItem(workspaceHandle,
                IRepositoryItemService.COMPLETE);
        // The data overload passes no new process area and no target actions, so the check below
        // always takes the single-run branch.
        assertAllPermissions(workspaceHandle, null, "com.ibm.team.scm.server.modifyStream", actions,
                new String[0], data, new WorkspaceOwnershipProcessOverride(this, targetWorkspace, this
                        .getAuthenticatedContributor()));
    }

    protected void assertAllPermissions(IWorkspaceHandle workspaceHandle, String operationId, String[] actions)
            throws TeamRepositoryException {
        IWorkspace targetWorkspace = (IWorkspace) getRepositoryItemServiceForScm().fetchItem(workspaceHandle,
                IRepositoryItemService.COMPLETE);
        // Same ownership override as above, but with a caller-supplied operation id and no
        // operation data.
        assertAllPermissions(workspaceHandle, operationId, actions, new WorkspaceOwnershipProcessOverride(this,
                targetWorkspace, this.getAuthenticatedContributor()));
    }

    protected void assertAllPermissions(IManagedItemHandle targetHandle, String operationId, String[] actions,
            ProcessOverride override) throws TeamRepositoryException {
        // Checks the actions against the target's own process area only: no new area and an empty
        // target action list.
        assertAllPermissions(targetHandle, null, operationId, actions, new String[0], null, override);
    }

    /**
     * Runs the process checks for an operation on a managed item, and when a new process area is
     * proposed, also checks the move into it. Each processExec call is given
     * ProcessUtils.EMPTY_BLOCK, so the call is used here for its checks only.
     */
    protected void assertAllPermissions(IManagedItemHandle targetHandle, IProcessArea newArea, String operationId,
            String[] actions, String[] targetActions, Object opData, ProcessOverride override)
            throws TeamRepositoryException {
        IProcessServerService processService = getProcessService();
        IRepositoryItemService itemService = getRepositoryItemServiceForScm();
        IContributorHandle authenticatedContributor = getAuthenticatedContributor();
        IScmQueryService scmQuery = (IScmQueryService) getService(IScmQueryService.class);
        // The item provider gives ProcessUtils access to items, queries and transactions under the
        // current request's repository URL and contributor.
        ItemProvider itemProvider = new ServerItemProvider(this, (IScmService) getService(IScmService.class),
                itemService, getQueryService(), scmQuery, (ITransactionService) getService(ITransactionService.class),
                getRequestRepositoryURL(), authenticatedContributor);
        boolean sameArea = true;
        // With a proposed area, compares the project area of the target's current process area
        // with that of the new area. One combined check is enough only when both belong to the
        // same project area.
        if (newArea != null) {
            IProcessAreaHandle sourceAreaHandle = ProcessUtils.getProcessArea(targetHandle, itemProvider);
            try {
                IProcessArea sourceArea = (IProcessArea) itemProvider.fetchItem(sourceAreaHandle, null);
                if (!sourceArea.getProjectArea().sameItemId(newArea.getProjectArea()))
                    sameArea = false;
            } catch (ItemNotFoundException ex) {
                // The source area cannot be found: check both areas separately.
                sameArea = false;
            }
        }
        // Same project area, or no new area: one call checks both the actions and the target
        // actions.
        if (sameArea) {
            ProcessUtils.processExec(this, targetHandle, newArea, operationId, actions, targetActions, opData,
                    override, ProcessUtils.EMPTY_BLOCK, processService, itemService, scmQuery, authenticatedContributor,
                    false);
        } else {
            // The old and new project area are different -- so run it twice -- once against the current area.
            ProcessUtils.processExec(this, targetHandle, null, operationId, actions, null, opData, override,
                    ProcessUtils.EMPTY_BLOCK, processService, itemService, scmQuery, authenticatedContributor, false);
            // and once again with the proposed new area.
            ProcessUtils.processExec(this, newArea, null, operationId, targetActions, null, opData, override,
                    ProcessUtils.EMPTY_BLOCK, processService, itemService, scmQuery, authenticatedContributor, false);
        }
    }

    /**
     * Convenience overload for blocks that take the raw context, using the default validator.
     */
    protected Object runInTransaction(boolean readOnly, final IScmTransactionContextRunnable block,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        return runInTransaction(readOnly, block, defaultValidator, monitor);
    }

    /**
     * Unlike the IScmRunnable overloads, the block receives the ScmTransactionContext itself and
     * no supplemental live data is added. The contributor is still captured once for all attempts.
     */
    protected Object runInTransaction(boolean readOnly, final IScmTransactionContextRunnable block,
            final ITransactionValidator validator, final IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        final AbstractScmService service = this;
        final ContributorHandle user = (ContributorHandle) getAuthenticatedContributor();

        return runInTransaction(readOnly, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ScmTransactionContext rtc = null;
                Object result = null;

                // Retries with a fresh context until validateTimes succeeds. A
                // ScmAtomicityException is swallowed, and the loop condition on the same context
                // decides whether to go round again.
                do {
                    rtc = new ScmTransactionContext(user, txMediator, readOnly, service);
                    try {
                        result = block.run(rtc, monitor);
                    } catch (ScmAtomicityException e) {
                        // the loop condition decides whether to run again
                    }
                } while (!rtc.validateTimes());

                // In a read-only transaction the block's result is returned as it is, including an
                // IResultAfterSave, which is never resolved there. Cancellation is checked only on
                // the write path, just before saving.
                if (!readOnly) {
                    if (validationEnabled()) {
                        validator.validate(rtc);
                    }
                    rtc.checkCancelled(monitor);
                    rtc.save();
                    if (result instanceof IResultAfterSave)
                        result = ((IResultAfterSave) result).getResult(rtc);
                }
                CompatibilityUtil.check(result);
                return result;
            }
        });
    }

    /**
     * Convenience overload for test blocks, using the default validator.
     */
    protected Object runInTransaction(boolean readOnly, final IScmTestRunnable block,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        return runInTransaction(readOnly, block, defaultValidator, monitor);
    }

    protected Object runInTransaction(boolean readOnly, final IScmTestRunnable block,
            final ITransactionValidator validator, final IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        final AbstractScmService service = this;
        final ContributorHandle user = (ContributorHandle) getAuthenticatedContributor();

        return runInTransaction(readOnly, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = null;
                ScmTransactionContext rtc;

                // Unlike the context runnable overload, cancellation is checked at the start of
                // every attempt and not again before saving.
                do {
                    rtc = new ScmTransactionContext(user, txMediator, readOnly, service);
                    rtc.checkCancelled(monitor);
                    try {
                        result = block.run(rtc);
                    } catch (ScmAtomicityException e) {
                        // the loop condition decides whether to run again
                    }
                } while (!rtc.validateTimes());

                if (!readOnly) {
                    if (validationEnabled()) {
                        validator.validate(rtc);
                    }
                    rtc.save();
                    if (result instanceof IResultAfterSave)
                        result = ((IResultAfterSave) result).getResult(rtc);
                }
                CompatibilityUtil.check(result);
                return result;
            }
        });
    }

    /**
     * Convenience overload for file-system blocks, using the default validator.
     */
    protected Object runInTransaction(boolean readOnly, final IScmFsRunnable block,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        return runInTransaction(readOnly, block, defaultValidator, monitor);
    }

    protected Object runInTransaction(boolean readOnly, final IScmFsRunnable block,
            final ITransactionValidator validator, final IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        final AbstractScmService service = this;
        final ContributorHandle user = (ContributorHandle) getAuthenticatedContributor();

        return runInTransaction(readOnly, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = null;
                ScmTransactionContext rtc;

                // Cancellation is checked at the start of each attempt. The block gets the context
                // through a ScmServiceInternal wrapper typed as IScmFsService.
                do {
                    rtc = new ScmTransactionContext(user, txMediator, readOnly, service);
                    rtc.checkCancelled(monitor);
                    try {
                        result = block.run(new ScmServiceInternal(rtc));
                    } catch (ScmAtomicityException e) {
                        // the loop condition decides whether to run again
                    }
                } while (!rtc.validateTimes());

                if (!readOnly) {
                    if (validationEnabled()) {
                        validator.validate(rtc);
                    }
                    rtc.save();
                    if (result instanceof IResultAfterSave)
                        result = ((IResultAfterSave) result).getResult(rtc);
                }
                CompatibilityUtil.check(result);
                return result;
            }
        });
    }

    /**
     * A result that is only completed after the transaction saves. The runners call getResult with
     * the same context they just saved.
     */
    protected interface IResultAfterSave<T> {
        public T getResult(ScmTransactionContext rtc) throws TeamRepositoryException;
    }

    /**
     * After the save, resolves to the latest state of one item, with no retry on stale times.
     */
    protected static class ItemCurrentAfterSave implements IResultAfterSave {
        IItemHandle handle;

        public ItemCurrentAfterSave(IItemHandle handle) {
            // Rebuilds the handle from the item type and item id alone, with a null state
            // argument. The later fetch therefore targets the latest state and not the state
            // captured in the passed handle.
            this.handle = handle.getItemType().createItemHandle(handle.getItemId(), null);
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            return rtc.fetchLatest(handle);
        }
    }

    /**
     * Refreshes a single-item result and its refresh result together, retrying until both are
     * consistent with validated times.
     */
    protected static class ItemCurrentResultAfterSave implements IResultAfterSave {
        WorkspaceItemResult result;

        public ItemCurrentResultAfterSave(WorkspaceItemResult result) {
            this.result = result;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            // Each pass refetches the item and then updates the refresh result. If validateTimes
            // fails, the recorded times are cleared and both are fetched again. The times must be
            // cleared so the next pass validates only what it itself records.
            while (true) {
                result.setItem(rtc.fetchLatest(result.getItem()));
                updateRefreshResult(result.getRefreshResult(), rtc);
                if (rtc.validateTimes())
                    return result;
                rtc.clearTimes();
            }
        }
    }

    /**
     * List version of ItemCurrentResultAfterSave. It uses the inherited batched fetch so that
     * large item lists are refetched in chunks.
     */
    public static class ItemListCurrentsResultAfterSave extends ResultAfterSave implements IResultAfterSave {
        WorkspaceItemListResult result;

        public ItemListCurrentsResultAfterSave(WorkspaceItemListResult result) {
            this.result = result;
        }

        @SuppressWarnings("unchecked")
        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            while (true) {
                List<Item> latest = fetchLatest(result.getItems(), rtc);
                // The list is cleared through unsetItems before the latest states are added, so it
                // ends up parallel to the list that was fetched and not appended to.
                result.unsetItems();
                result.getItems().addAll(latest);
                updateRefreshResult(result.getRefreshResult(), rtc);
                if (rtc.validateTimes())
                    return result;
                rtc.clearTimes();
            }
        }
    }

    /**
     * Refreshes an import result: its item, its refresh result, and the report's stateAfter time.
     */
    protected static class ImportResultAfterSave extends ResultAfterSave implements IResultAfterSave {
        private WorkspaceImportResult result;

        public ImportResultAfterSave(WorkspaceImportResult result) {
            this.result = result;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            while (true) {
                result.setItem(rtc.fetchLatest(result.getItem()));
                updateRefreshResult(result.getRefreshResult(), rtc);
                ((UpdateReport) result.getReport()).setStateAfter(((Workspace) result.getRefreshResult().getWorkspace())
                        .getTime());
                if (rtc.validateTimes())
                    return result;
                rtc.clearTimes();
            }
        }
    }

    /**
     * Refreshes the delivery result stored as the first client object of the response. It covers
     * the items, the operation configuration info, and both the source and the target refresh
     * results.
     */
    protected static class DeliveryResultAfterSave extends ResultAfterSave implements IResultAfterSave {
        IObjectsResponse response;

        public DeliveryResultAfterSave(IObjectsResponse result) {
            this.response = result;
        }

        @SuppressWarnings("unchecked")
        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            WorkspaceDeliveryResult result = (WorkspaceDeliveryResult) response.getClientObjects()[0];
            while (true) {
                List<Item> latest = fetchLatest(result.getItems(), rtc);
                result.unsetItems();
                result.getItems().addAll(latest);
                // The operation configuration info is refetched through its item handle only when
                // present, and a null is left as it is.
                if (result.getOpConfigInfo() != null)
                    result.setOpConfigInfo((IOperationConfigurationInfo) fetchLatest((IItemHandle) result.getOpConfigInfo(), rtc));
                updateRefreshResult(result.getRefreshResult(), rtc);
                updateRefreshResult(result.getTargetRefreshResult(), rtc);
                if (rtc.validateTimes()) {
                    // The refreshed result is put back as the only client object. Anything else
                    // the response held among its client objects is dropped.
                    response.setClientObjects(new Object[] { result });
                    return response;
                }
                rtc.clearTimes();
            }
        }
    }

    /**
     * Refreshes the import result in the first client object, then returns a newly created objects
     * response that holds only that result, replacing the stored response.
     */
    protected static class AtomicUpdateResultAfterSave extends ResultAfterSave implements IResultAfterSave {
        IObjectsResponse response;

        public AtomicUpdateResultAfterSave(IObjectsResponse result) {
            this.response = result;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            WorkspaceImportResult result = (WorkspaceImportResult) response.getClientObjects()[0];
            while (true) {
                Item latest = fetchLatest(result.getItem(), rtc);
                result.setItem(latest);
                updateRefreshResult(result.getRefreshResult(), rtc);
                if (rtc.validateTimes()) {
                    response = ProcessCommon.createObjectsResponse();
                    response.setClientObjects(new Object[] { result });
                    return response;
                }
                rtc.clearTimes();
            }
        }
    }

    /**
     * Resolves to the state handle of the item's latest state, not to the item itself.
     */
    protected static class ItemHandleCurrentAfterSave implements IResultAfterSave {
        IItemHandle handle;

        public ItemHandleCurrentAfterSave(IItemHandle handle) {
            this.handle = handle.getItemType().createItemHandle(handle.getItemId(), null);
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            return rtc.fetchLatest(handle).getStateHandle();
        }
    }

    /**
     * Replaces the response's client items with their latest states in one batched fetch. It does
     * not retry on stale times.
     */
    protected static class ItemsResponseCurrentAfterSave extends ResultAfterSave implements IResultAfterSave {
        IItemsResponse response;

        public ItemsResponseCurrentAfterSave(IItemsResponse response) {
            this.response = response;
        }

        @SuppressWarnings("unchecked")
        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            List<? extends IItem> items = fetchLatest(Arrays.asList(response.getClientItems()), rtc);
            response.setClientItems(items.toArray(new IItem[items.size()]));
            return response;
        }
    }

    /**
     * Sets the report's stateAfter to the time of the workspace's latest state once the save has
     * happened.
     */
    protected static class UpdateReportAfterSave implements IResultAfterSave {
        UpdateReport report;
        IWorkspaceHandle workspace;

        public UpdateReportAfterSave(IUpdateReport report, IWorkspaceHandle workspace) {
            this.report = (UpdateReport) report;
            this.workspace = workspace;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            Workspace w = (Workspace) rtc.fetchLatest(workspace);
            report.setStateAfter(w.getTime());
            return report;
        }
    }

    /**
     * Brings a workspace refresh result up to date with this transaction's pending changes. Each
     * collection is turned into an id-keyed table, updateItems swaps entries for latest states or
     * drops deleted ones, and the collections are then refilled from the tables.
     */
    @SuppressWarnings("unchecked")
    protected static void updateRefreshResult(WorkspaceRefreshResult refreshResult, final ScmTransactionContext rtc)
            throws TeamRepositoryException {
        if (refreshResult == null)
            return;
        ContributorRefreshResult contributorState = refreshResult.getContributorState();
        // Slot 0 holds the workspace and slot 1 the active change sets. Slots 2 and 3 hold pending
        // and suspended change sets, and stay null without contributor state, which updateItems
        // skips.
        Map<UUID, IItem>[] itemMaps = new Map[4];
        Map<UUID, IItemHandle>[] handleMaps = new Map[2];
        itemMaps[0] = ConfigUtil.tableForItems(Arrays.asList((IWorkspace) refreshResult.getWorkspace()));
        itemMaps[1] = ConfigUtil.tableForItems(refreshResult.getActiveChangeSets());
        handleMaps[0] = ConfigUtil.tableForItems(refreshResult.getActiveChangeSetHandles());
        if (contributorState != null) {
            itemMaps[2] = ConfigUtil.tableForItems(contributorState.getPendingChangeSets());
            itemMaps[3] = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSets());
            handleMaps[1] = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSetHandles());
        }

        updateItems(itemMaps, handleMaps, rtc);

        if (contributorState != null) {
            contributorState.getPendingChangeSets().clear();
            contributorState.getPendingChangeSets().addAll(itemMaps[2].values());
            contributorState.getSuspendedChangeSetHandles().clear();
            contributorState.getSuspendedChangeSetHandles().addAll(handleMaps[1].values());
            contributorState.getSuspendedChangeSets().clear();
            contributorState.getSuspendedChangeSets().addAll(itemMaps[3].values());
        }
        refreshResult.getActiveChangeSets().clear();
        refreshResult.getActiveChangeSets().addAll(itemMaps[1].values());
        refreshResult.getActiveChangeSetHandles().clear();
        refreshResult.getActiveChangeSetHandles().addAll(handleMaps[0].values());
        // Items and handles are merged by id. When an id appears in both, the handle overwrites
        // the item because it is put in second. The active state is recomputed only when at least
        // one active change set remains.
        Map allActive = new HashMap();
        allActive.putAll(itemMaps[1]);
        allActive.putAll(handleMaps[0]);
        if (allActive.size() > 0) {
            refreshResult.setActiveState(ConfigUtil.calculateActiveState(allActive.values()));
        }
        // Takes the workspace back out of its table. If updateItems removed it because it was
        // deleted, the result's workspace becomes null.
        Workspace w = (Workspace) itemMaps[0].get(refreshResult.getWorkspace().getItemId());
        refreshResult.setWorkspace(w);
    }

    /**
     * Contributor-only version of the workspace overload. It updates the pending and suspended
     * change sets and the suspended handles, and a null state is a no-op.
     */
    @SuppressWarnings("unchecked")
    protected static void updateRefreshResult(ContributorRefreshResult contributorState, final ScmTransactionContext rtc)
            throws TeamRepositoryException {
        if (contributorState == null)
            return;
        Map<UUID, IItem>[] itemMaps = new Map[2];
        Map<UUID, IItemHandle>[] handleMaps = new Map[1];
        itemMaps[0] = ConfigUtil.tableForItems(contributorState.getPendingChangeSets());
        itemMaps[1] = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSets());
        handleMaps[0] = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSetHandles());

        updateItems(itemMaps, handleMaps, rtc);

        contributorState.getPendingChangeSets().clear();
        contributorState.getPendingChangeSets().addAll(itemMaps[0].values());
        contributorState.getSuspendedChangeSetHandles().clear();
        contributorState.getSuspendedChangeSetHandles().addAll(handleMaps[0].values());
        contributorState.getSuspendedChangeSets().clear();
        contributorState.getSuspendedChangeSets().addAll(itemMaps[1].values());
    }

    /**
     * Walks the context mediator's pending changes and patches the caller's id-keyed maps in
     * place. A deleted id is removed from every map. A latest state replaces only ids already
     * present, as the item in item maps and as its state handle in handle maps.
     */
    protected static void updateItems(final Map<UUID, IItem>[] items, final Map<UUID, IItemHandle>[] handles,
            final ScmTransactionContext rtc) {
        rtc.getMediator().visitPendingChanges(new IRepositoryDataMediator.PendingChangesVisitor() {
            public void acceptDelete(IItemHandle handle) {
                UUID id = handle.getItemId();
                for (Map<UUID, IItem> map : items) {
                    if (map != null) {
                        map.remove(id);
                    }
                }
                for (Map<UUID, IItemHandle> map : handles) {
                    if (map != null) {
                        map.remove(id);
                    }
                }
            }

            public void acceptState(IItem state, boolean isLatest) {
                // States that are not the latest are ignored, so a map never goes back to an
                // intermediate version written earlier in the transaction.
                if (!(isLatest)) {
                    return;
                }
                UUID id = state.getItemId();
                for (Map<UUID, IItem> map : items) {
                    if (map != null && map.containsKey(id)) {
                        map.put(id, state);
                    }
                }
                for (Map<UUID, IItemHandle> map : handles) {
                    if (map != null && map.containsKey(id)) {
                        map.put(id, state.getStateHandle());
                    }
                }
            }

        });
    }

    /**
     * Sets the report's stateAfter from the latest workspace, then refreshes the refresh result.
     * It retries until the times validate.
     */
    protected static class WorkspaceRefreshUpdateReportAfterSave implements IResultAfterSave {
        WorkspaceUpdateReportResult result;
        IWorkspaceHandle workspace;

        public WorkspaceRefreshUpdateReportAfterSave(WorkspaceUpdateReportResult r, IWorkspaceHandle h) {
            result = r;
            workspace = h;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            while (true) {
                Workspace w = (Workspace) rtc.fetchLatest(workspace);
                ((UpdateReport) result.getReport()).setStateAfter(w.getTime());
                // Registers the workspace's time with the context so that validateTimes also
                // checks that the workspace has not moved since it was read. Otherwise stateAfter
                // could be stale without triggering a retry.
                rtc.addWorkspaceTimeDependency(w);
                updateRefreshResult(result.getRefreshResult(), rtc);
                if (rtc.validateTimes())
                    return result;
                rtc.clearTimes();
            }
        }
    }

    /**
     * Refreshes a contributor state after the save. A null result is rejected when the object is
     * built, not at save time.
     */
    protected static class ContributorRefreshAfterSave implements IResultAfterSave {
        private ContributorRefreshResult result;

        public ContributorRefreshAfterSave(ContributorRefreshResult result) {
            if (result == null)
                throw new IllegalArgumentException();

            this.result = result;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            while (true) {
                updateRefreshResult(result, rtc);
                if (rtc.validateTimes()) {
                    return result;
                }
                rtc.clearTimes();
            }
        }
    }

    /**
     * Workspace counterpart of ContributorRefreshAfterSave, with the same null check and retry
     * loop.
     */
    protected static class WorkspaceRefreshAfterSave implements IResultAfterSave {
        private WorkspaceRefreshResult result;

        public WorkspaceRefreshAfterSave(WorkspaceRefreshResult result) {
            if (result == null)
                throw new IllegalArgumentException();

            this.result = result;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            while (true) {
                updateRefreshResult(result, rtc);
                if (rtc.validateTimes()) {
                    return result;
                }
                rtc.clearTimes();
            }
        }
    }

    /**
     * Works like WorkspaceRefreshUpdateReportAfterSave, but it reads the report from the
     * response's first client object and returns the whole response.
     */
    protected static class ObjectsResponseUpdateReportAfterSave implements IResultAfterSave {
        IObjectsResponse response;
        IWorkspaceHandle workspace;

        public ObjectsResponseUpdateReportAfterSave(IObjectsResponse response, IWorkspaceHandle workspace) {
            this.response = response;
            this.workspace = workspace;
        }

        public Object getResult(ScmTransactionContext rtc) throws TeamRepositoryException {
            WorkspaceUpdateReportResult r = (WorkspaceUpdateReportResult) response.getClientObjects()[0];
            UpdateReport report = (UpdateReport) r.getReport();

            while (true) {
                Workspace w = (Workspace) rtc.fetchLatest(workspace);
                report.setStateAfter(w.getTime());
                rtc.addWorkspaceTimeDependency(w);
                updateRefreshResult(r.getRefreshResult(), rtc);
                if (rtc.validateTimes())
                    return response;
                rtc.clearTimes();
            }
        }
    }

    /**
     * In a preflight the workspace does not change, so stateAfter is set to stateBefore and the
     * report is returned directly. Otherwise a deferred object computes stateAfter after the save.
     */
    protected static Object getUpdateReportAfterSave(IUpdateReport report, IWorkspaceHandle workspace, boolean preflight) {
        if (preflight) {
            ((UpdateReport) report).setStateAfter(((UpdateReport) report).getStateBefore());
            return report;
        } else
            return new UpdateReportAfterSave(report, workspace);
    }

    /**
     * Same choice as the report overload, applied to the report inside a
     * WorkspaceUpdateReportResult.
     */
    protected static Object getUpdateReportAfterSave(WorkspaceUpdateReportResult result, IWorkspaceHandle workspace,
            boolean preflight) {
        if (preflight) {
            UpdateReport report = (UpdateReport) result.getReport();
            report.setStateAfter(report.getStateBefore());
            return result;
        } else
            return new WorkspaceRefreshUpdateReportAfterSave(result, workspace);
    }

    /**
     * Always returns the deferred delivery result; the two workspace arguments are not used.
     */
    @SuppressWarnings("unused")
    protected static Object getDeliveryResultAfterSave(IObjectsResponse response, IWorkspaceHandle workspace,
            IWorkspaceHandle targetWorkspace) {
        // There is no preflight version of this operation
        return new DeliveryResultAfterSave(response);
    }

    /**
     * Preflight marks the report in the first client object as unchanged and returns the response.
     * Otherwise the response is wrapped for refreshing after the save.
     */
    protected static Object getObjectsResponseUpdateReportAfterSave(IObjectsResponse response,
            IWorkspaceHandle workspace, boolean preflight) {
        if (preflight) {
            WorkspaceUpdateReportResult updateResult = (WorkspaceUpdateReportResult) response.getClientObjects()[0];
            UpdateReport report = (UpdateReport) updateResult.getReport();
            report.setStateAfter(report.getStateBefore());
            return response;
        }
        return new ObjectsResponseUpdateReportAfterSave(response, workspace);
    }

    public void assertNotStream(IWorkspaceHandle ws, String operationName) throws TeamRepositoryException {
        // The workspace is fetched in full to read its stream flag and name. The name and the
        // operation name go into the error message.
        IWorkspace w = (IWorkspace) getRepositoryItemServiceForScm().fetchItem(ws, IRepositoryItemService.COMPLETE);
        if (w.isStream()) {
            String message = NLS.bind(Messages.getString("AbstractScmService.2"), new Object[] { operationName, w.getName() }); //$NON-NLS-1$
            throw new InvalidStreamOperationException(message);
        }
    }

    /**
     * Checks client-supplied synchronization times. A null or empty array passes. A null entry,
     * null workspace or null component is rejected with a TeamRepositoryException wrapping
     * IllegalArgumentException, and so is a workspace repeated across entries or a component
     * repeated within one entry.
     */
    public static void checkSyncTimes(ISynchronizationTimes[] syncTimes) throws TeamRepositoryException {
        if (syncTimes == null || syncTimes.length == 0)
            return;

        Set<UUID> existingWorkspaces = new HashSet<UUID>();
        Set<UUID> existingComponents = new HashSet<UUID>();
        for (ISynchronizationTimes times : syncTimes) {
            if (times == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }
            SynchronizationTimes sTimes = (SynchronizationTimes) times;
            IWorkspaceHandle ws = sTimes.getWorkspace();
            if (ws == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }
            if (!existingWorkspaces.add(ws.getItemId())) {
                throw new TeamRepositoryException(new IllegalArgumentException(
                        "The same workspace is specified twice"));
            }
            // The component set is reset for each entry, so a component may appear under two
            // different workspaces. For example, entries for W1 with C1 and for W2 with C1 pass,
            // while W1 with C1 listed twice fails.
            existingComponents.clear();
            for (Object componentTime : sTimes.getComponentTimes()) {
                ComponentStateSummary ctime = (ComponentStateSummary) componentTime;
                if (ctime.getComponent() == null) {
                    throw new TeamRepositoryException(new IllegalArgumentException());
                }
                if (!existingComponents.add(ctime.getComponent().getItemId())) {
                    throw new TeamRepositoryException(new IllegalArgumentException(
                            "The same component is specified twice"));
                }
            }
        }
    }

    public boolean validationEnabled() {
        // Asks the internal SCM service on every call instead of caching it, so a change to the
        // setting applies to the next transaction.
        return ((IInternalScmService) getService(IInternalScmService.class)).isValidationEnabled();
    }

    public static WorkspaceRefreshParameter initializeRefreshParameter(IWorkspaceHandle workspaceHandle,
            WorkspaceRefreshParameter refreshParameter, List<IComponentHandle> componentFilter,
            boolean careAboutSuspended, ScmTransactionContext rtc) throws TeamRepositoryException {
        // A default parameter carrying the contributor state is built only when none is given. It
        // is used only by the two refresh branches below.
        WorkspaceRefreshParameter parm = refreshParameter;
        if (parm == null) {
            parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
            parm.setContributorState(ContributorUtils.getContributorParameter(rtc));
        }
        // The sentinel is compared by identity. A match triggers a refresh with the flag set to
        // true, and the caller gets the parameter derived from that refresh.
        if (refreshParameter == IScmService.DELTA_PER_INVOCATION) {
            WorkspaceRefreshResult refreshResult = WorkspaceUtils.refresh(workspaceHandle, parm, componentFilter,
                    true, rtc);
            WorkspaceRefreshParameter result = (WorkspaceRefreshParameter) refreshResult.createRefreshParameter();
            return result;
        } else if (refreshParameter.getWorkspace() == null && refreshParameter.getContributorState() != null) {
            WorkspaceRefreshResult refreshResult = WorkspaceUtils.refresh(workspaceHandle, parm, componentFilter,
                    false, rtc);
            WorkspaceRefreshParameter result = (WorkspaceRefreshParameter) refreshResult.createRefreshParameter();
            result.setContributorState(refreshParameter.getContributorState());
            return result;
        }
        return refreshParameter;
    }
    
    /**
     * Get a mediator which can be used to read data from the database.
     * 
     * @return A mediator which can be used to fetch data.  The mediator
     * is valid only during a transaction
     */
    public IScmDataMediator getScmMediator() throws TeamRepositoryException {
        // Gathers the services needed to build the mediator and passes them to the static factory.
        IInternalTransactionService txnSvc = (IInternalTransactionService) getService(IInternalTransactionService.class);
        IMappingService mappingService = (IMappingService) getService(IMappingService.class);
        IComponentMetadataProviderManagerService cmpms = (IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class);
        return getScmMediator(txnSvc, mappingService, cmpms);
    }
    
    public static IScmDataMediator getScmMediator(
            IInternalTransactionService txnSvc, 
            final IMappingService mappingService, 
            final IComponentMetadataProviderManagerService cmpms) throws TeamRepositoryException
    {
        // Uses the read-access mode provider from IReadOnlyModeProvider.FACTORY by default.
        return getScmMediator(txnSvc, mappingService, cmpms, IReadOnlyModeProvider.FACTORY.forReadAccess());
    }
    
    public static IScmDataMediator getScmMediator(
            IInternalTransactionService txnSvc, 
            final IMappingService mappingService, 
            final IComponentMetadataProviderManagerService cmpms,
            final IReadOnlyModeProvider romp) throws TeamRepositoryException
    {
        // Requires a valid current transaction before going on. The mediator built below wraps
        // that transaction's RDB data mediator, which is why it may only be used while the
        // transaction lasts.
        txnSvc.checkValidTransaction(6);
        // Runs a read-only transaction only to obtain the current RDB mediator. The returned
        // ScmDataMediator escapes the runnable but keeps referring to that mediator.
        IScmDataMediator result = (IScmDataMediator) txnSvc.runInTransaction(true, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                RdbRepositoryDataMediator rrdm = (RdbRepositoryDataMediator) txMediator;
                ScmDataMediator scmDataMediator = new ScmDataMediator(rrdm, mappingService, cmpms, romp);
                return scmDataMediator;
            }
        });
        return result;
    }

    /**
     * Block run with an SCM transaction context
     */
    public interface IScmTestRunnable {
        /**
         * Receives the raw transaction context. The runner checks cancellation before each
         * attempt, and a ScmAtomicityException thrown here leads to a retry if the context's times
         * fail validation.
         */
        public Object run(ScmTransactionContext rtc) throws TeamRepositoryException;
    }

    /**
     * Interface to allow running tasks in an SCM transaction
     */
    public interface IScmTransactionContextRunnable<T> {
        /**
         * Receives the context and the caller's monitor. The runner does not check cancellation on
         * a read-only run; on a write it checks once, just before saving.
         */
        public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor)
                throws TeamRepositoryException;
    }

    protected interface IScmFsRunnable {
        /**
         * Receives a ScmServiceInternal over the attempt's context, typed as the file-system
         * service.
         */
        public Object run(IScmFsService fss) throws TeamRepositoryException;
    }

    protected interface IScmRunnable<T> {
        /**
         * Receives a ScmServiceInternal bound to the attempt's context. Returning an
         * IResultAfterSave defers the real value until after the save.
         */
        public T run(IScmService scmService, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;
    }

    protected interface IScmHistoryGraphNodeRunnable<T> {
        /**
         * Receives the same ScmServiceInternal wrapper, typed as the history graph node service.
         */
        public T run(IScmHistoryGraphNodeService scmGraphNodeService, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;
    }

    protected interface IScmHistoryValidationRunnable<T> {
        /**
         * Receives the same ScmServiceInternal wrapper, typed as the history validation service.
         */
        public T run(IScmHistoryValidationService scmHistoryService, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;
    }

    public interface ITransactionValidator {
        /**
         * Runs on write transactions when validationEnabled returns true, before the cancellation
         * check and the save. Throwing aborts the transaction before anything is saved.
         */
        public void validate(ScmTransactionContext rtc) throws TeamRepositoryException;
    }

}
