/*
 * Client-side bridge between the web planning UI and the planning REST services. A single shared
 * instance owns a ServiceClient, a PlanModelManager and a WebExecutionEnvironment, and keeps two
 * pieces of state: the registered service providers and a cache of ProjectConfiguration objects
 * keyed by project area id. Each fetch, post or get method fills a small public-field args object
 * and sends it through ServiceClient.invokeService, naming a service interface and operation.
 * Success handlers either turn returned handle strings into IUIItemHandle objects, pass a DTO
 * through, or continue into the PlanningItemStore to load the referenced items before completing
 * the caller's future. Most failure handlers turn TeamRepositoryExceptionData into a
 * TeamRepositoryException before calling the errback, and several methods OR extra flag bits into
 * the args from trace mode and advanced planning properties.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.dto.DevelopmentLinesDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationTypeDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanEditorResultDTO;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;
import com.ibm.team.apt.web.client.internal.dto.SearchResultDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleListDTO;
import com.ibm.team.apt.web.client.internal.dto.TeamAreaPathDTO;
import com.ibm.team.apt.web.client.internal.dto.WorkItemProgressDTO;
import com.ibm.team.apt.web.client.internal.dto.WorkItemsProgressDTO;
import com.ibm.team.apt.web.client.internal.items.UIItemMapping;
import com.ibm.team.apt.web.client.internal.model.WebExecutionEnvironment;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.workitem.web.client.internal.ConfigurationManagementUtil;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * Entry point obtained through getInstance; all methods are asynchronous and report only through
 * the Deferred or IFuture passed in, never through return values.
 */
public class PlanningClient2 extends DojoObject implements IPlanningClient {

    /**
     * Fallback IMessageService that getService hands out when no registered provider supplies one,
     * so callers can always report a Status somewhere, even if only to the browser console.
     */
    static class ConsoleMessageService extends DojoObject implements IMessageService {
        @Override
        public MessageHandle showMessage(Status status) {
            // Chooses the console level from the severity: WARNING goes to warn, ERROR and
            // FATAL_ERROR to error, and every other severity to info. The message and the
            // exception are logged as two separate entries, so a status with no exception still
            // produces a second entry.
            switch (status.severity) {
            case WARNING:
                Console.warn(status.message);
                Console.warn(status.exception);
                break;
            case ERROR:
            case FATAL_ERROR:
                Console.error(status.message);
                Console.error(status.exception);
                break;
            default:
                Console.info(status.message);
                Console.info(status.exception);
                break;
            }
            // No visible message exists, so no handle is returned; callers that keep the handle
            // for hideMessage receive null.
            return null;
        }

        /**
         * Console output cannot be withdrawn, so hiding a single message does nothing.
         */
        @SuppressWarnings("unused")
        @Override
        public void hideMessage(MessageHandle messageHandle, boolean fade) {
        }

        /**
         * Likewise a no-op, for the same reason as hideMessage.
         */
        @Override
        public void hideAllMessages(boolean fade) {
        }
    }

    /**
     * Created eagerly when the class loads, so the constructor below, with its ServiceClient,
     * PlanModelManager and WebExecutionEnvironment, runs exactly once for getInstance callers.
     */
    private static final PlanningClient2 fgInstance = new PlanningClient2();

    /**
     * Transport used by every request in this class; protected and non-final so a subclass can
     * replace it, and it also supplies the item store returned by getItemStore.
     */
    protected ServiceClient fServiceClient;

    /**
     * Receives this client in its constructor, so the manager can call back into the planning
     * client.
     */
    private final PlanModelManager fPlanModelManager;

    /**
     * Also built with a reference to this client and returned unchanged by
     * getExecutionEnvironment.
     */
    private final IExecutionEnvironment fExecutionEnvironment;

    /**
     * Returns the eagerly created shared instance; the protected constructor leaves room for
     * subclasses to create their own.
     */
    public static PlanningClient2 getInstance() {
        return fgInstance;
    }

    /**
     * Cache of project configurations keyed by project area item id; entries are added by
     * getProjectConfiguration and never removed here.
     */
    private final JSMap<ProjectConfiguration> fProjectConfigurations = new JSMap<ProjectConfiguration>();

    /**
     * Order matters only in that all three collaborators receive this partly constructed client;
     * none of the field initializers above depend on them.
     */
    protected PlanningClient2() {
        fServiceClient = new ServiceClient();
        fPlanModelManager = new PlanModelManager(this);
        fExecutionEnvironment = new WebExecutionEnvironment(this);
    }

    /**
     * Providers searched by getService in registration order.
     */
    private final JSArray<IServiceProvider> fDelegates = new JSArray<IServiceProvider>();

    /**
     * Appends without checking for duplicates, so registering the same provider twice makes it
     * searched twice; earlier registrations take precedence over later ones.
     */
    public void register(IServiceProvider provider) {
        fDelegates.push(provider);
    }

    /**
     * Asks each registered provider in turn and returns the first non-null answer. For example,
     * with providers A and B registered and A returning null for IMessageService, B's answer is
     * used; if both return null, a new ConsoleMessageService is created for that call. Any other
     * service type with no provider answer yields null.
     */
    public <T> T getService(Class<T> service) {
        for (int i = 0; i < fDelegates.length; i++) {
            IServiceProvider delegate = fDelegates.get(i);
            T result = delegate.getService(service);
            if (result != null)
                return result;
        }
        // Class literals are compared by identity, so only a request for exactly IMessageService
        // gets the console fallback.
        if (IMessageService.class == service) {
            return Types.cast(new ConsoleMessageService(), service);
        }
        return null;
    }

    // IPlanningClient implementation

    public IExecutionEnvironment getExecutionEnvironment() {
        return fExecutionEnvironment;
    }

    /**
     * The item store belongs to the ServiceClient, so items loaded by this class and by the
     * transport share one cache.
     */
    public PlanningItemStore getItemStore() {
        return fServiceClient.getItemStore_2();
    }

    public ServiceClient getServiceClient() {
        return fServiceClient;
    }

    public PlanModelManager getPlanModelManager() {
        return fPlanModelManager;
    }

    /**
     * Read on every call, so changing the advanced property affects the next fetchPlanItems or
     * fetchParentItems request without restarting the client.
     */
    protected boolean isRestrictedScopeEnabled() {
        return PlanningAdvancedProperties.getEnableRestrictedPlanScopeProperty();
    }

    /**
     * Lazily creates one ProjectConfiguration per project area id and returns the same object on
     * later calls; creation does not load anything, that happens in fetchProjectConfiguration.
     */
    public IProjectConfiguration getProjectConfiguration(IUIItemHandle<IProjectArea> projectArea) {
        assert projectArea != null;
        String key = projectArea.getItemId();
        // Two handle objects for the same area share one entry because the key is the item id, not
        // the handle instance.
        ProjectConfiguration result = fProjectConfigurations.get(key);
        if (result == null) {
            result = new ProjectConfiguration(projectArea);
            fProjectConfigurations.put(key, result);
        }
        return result;
    }

    /**
     * Unlike most methods here, the errback receives the raw TeamRepositoryExceptionData rather
     * than a TeamRepositoryException built from it.
     */
    public void fetchPlanModes(final IUIItemHandle<IPlanRecord> planRecord, final Deferred<IUIItemHandle<IPlanMode>[]> deferred) {
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            @Override
            public void invoke(ResultDTO result) {
                // Converts each returned handle string into a handle object, keeping the server's
                // order; an empty items array yields an empty handle array.
                IUIItemHandle[] handles = JSArrays.create();
                for (String value : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(value);
                    JSArrays.push(handles, handle);
                }
                deferred.callback(handles);
            }
        };
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(result);
            }
        };
        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        PlanModesParams params = new PlanModesParams();
        params.planId = planRecord.getItemId();
        // The flag value is fixed at 1 for this request; callers cannot change it.
        params.flags = 1;
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanModes", params);
    }

    /**
     * Request body for getPlanModes, with planId and flags serialized as named.
     */
    public static final class PlanModesParams {
        public String planId;
        public int flags;
    }

    public static final class PlanProgressArgs {
        public String planId;

        public PlanProgressArgs(String planId) {
        }
    }

    /**
     * Returns the raw attribute values from the server in result.items; referencesOnly selects
     * flag 1 (true) or 2 (false) for the request. The two handle arrays are sent separately as the
     * a and h fields.
     */
    public void fetchWorkItemAttributeValue(IUIItemHandle<IWorkItemAttribute>[] attributeHandles, boolean referencesOnly,
            IUIItemHandle<IWorkItem>[] handles, final IFuture<Object[], Object> future) {

        // An empty work item list completes immediately with an empty array and sends no request,
        // even when attribute handles are given.
        if (handles.length == 0) {
            future.callback(new Object[0]);
            return;
        }

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                // The values are passed through without conversion, so their shape is whatever the
                // service returns.
                future.callback(result.items);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData data) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(data));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        // Both handle arrays are flattened to their string handle values, since only strings go
        // over the wire.
        String[] attributeHandleValues = new String[attributeHandles.length];
        for (int i = 0; i < attributeHandles.length; i++) {
            attributeHandleValues[i] = attributeHandles[i].getHandleValue();
        }
        String[] handleValues = new String[handles.length];
        for (int i = 0; i < handles.length; i++) {
            handleValues[i] = handles[i].getHandleValue();
        }
        // The three chained setters fill a, h and flags on one args object and each returns it, so
        // the chain ends with the object passed to invokeService.
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetWorkItemAttributeValues",
                new GetWorkItemAttributeValuesArgs().attributeIds(attributeHandleValues).handles(handleValues)
                        .flags(referencesOnly ? 1 : 2));
    }

    /**
     * Wire format for postGetWorkItemAttributeValues: a holds attribute handle values, h work item
     * handle values, and flags the referencesOnly choice.
     */
    public static class GetWorkItemAttributeValuesArgs {
        public String[] a;

        public int flags;

        public String[] h;

        /**
         * Declared native without a Java body; the fluent call site relies on each of these
         * returning the same args object.
         */
        public native GetWorkItemAttributeValuesArgs attributeIds(String[] attributeIds);

        public native GetWorkItemAttributeValuesArgs flags(int flags);

        public native GetWorkItemAttributeValuesArgs handles(String[] handles);
    }

    /**
     * Loads the value sets of the given attributes for one key item in three stages: the server
     * returns mapping handles, the item store loads the mapping items, then every mapping resolves
     * its own referenced items before the caller sees them.
     */
    public void fetchWorkItemAttributeValueSets(IUIItemHandle<IWorkItemAttribute>[] attributeHandles, IUIItemHandle<? extends IUIItem> key,
            final IFuture<IUIItemMapping<IUIItem, IUIItem>[], Object> future) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                // Each returned string becomes a handle for the item store request below.
                IUIItemHandle[] handles = JSArrays.create();
                for (String handleValue : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(handleValue);
                    JSArrays.push(handles, handle);
                }

                // resolve every returned mapping before handing them to the caller
            	@SuppressWarnings("unchecked")
				Future<IUIItemMapping<IUIItem, IUIItem>[], Object> onValueSet = new Future<IUIItemMapping<IUIItem, IUIItem>[], Object>();
                // Runs once the item store has produced the mapping items in the order of the
                // handles.
                onValueSet.setCallback(new IFuture.IResultCallback<IUIItemMapping<IUIItem, IUIItem>[]>() {
					public void call(final IUIItemMapping<IUIItem, IUIItem>[] itemMappings) {
                        // Fires only after every mapping has resolved; its value is ignored and
                        // the already loaded mapping array is what the caller receives.
                        Future<IUIItemMapping<IUIItem, IUIItem>, Object> onMappingsResolved = new Future<IUIItemMapping<IUIItem, IUIItem>, Object>();
                        // Any resolution error goes straight to the caller's error callback,
                        // skipping the success path.
                        onMappingsResolved.setErrCallback(future.getErrCallback());
                        onMappingsResolved.setCallback(new IFuture.IResultCallback<IUIItemMapping<IUIItem, IUIItem>>() {
                            public void call(IUIItemMapping<IUIItem, IUIItem> object) {
                                future.callback(itemMappings);
                            }
                        });
                        // Counts down once per mapping; with three mappings, onMappingsResolved
                        // fires after the third resolve completes.
                        CountingFuture<IUIItemMapping<IUIItem, IUIItem>, Object> countingFuture = new CountingFuture<IUIItemMapping<IUIItem, IUIItem>, Object>(
                                itemMappings.length, onMappingsResolved);

                        // Each mapping is cast to the concrete UIItemMapping, because resolve is
                        // not part of the IUIItemMapping interface used in the signature.
                        for (IUIItemMapping<IUIItem, IUIItem> itemMapping : itemMappings) {
                            ((UIItemMapping<IUIItem, IUIItem>) itemMapping).resolve(getItemStore(), countingFuture);
                        }
                    }
                });
                // Starts the item load; the chain above runs only after this returns results.
                getItemStore().withItems(handles, onValueSet);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData data) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(data));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        // The key item and the attribute list go as the h and a fields; flags is left unset here.
        WorkItemAttributeValueSetsParams params = new WorkItemAttributeValueSetsParams();
        params.h = key.getHandleValue();
        params.a = JSArrays.create();
        for (IUIItemHandle<IWorkItemAttribute> attributeHandle : attributeHandles) {
            JSArrays.push(params.a, attributeHandle.getHandleValue());
        }
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetWorkItemAttributeValueSets", params);
    }

    /**
     * Wire format for postGetWorkItemAttributeValueSets: a is the list of attribute handle values
     * and h the single key handle value.
     */
    public static class WorkItemAttributeValueSetsParams {
        public String[] a;

        public String h;

        public int flags;
    }

    /**
     * Fetches links corresponding to the specified parameters from the server. Callback is invoked with the handles of the fetched links.
     * 
     * @param uris
     *            (Optional)
     * @param deferred
     *            Callback to be invoked when the links are retrieved or an error occurs.
     */
    public void fetchLinks(final String[] linkTypeId, final int endpointMask, IUIItemHandle<?>[] handles, /* Optional */String[] uris,
            final IFuture<IUIItemHandle<ILink>[], TeamRepositoryException> deferred) {

        // Null uris and handles are replaced by empty arrays, so the handle loop below and the
        // serialized args never see null; passing both as null asks only by link type and endpoint
        // mask.
        uris = uris == null ? (String[]) JSArrays.create() : uris;
        handles = handles == null ? (IUIItemHandle<?>[]) JSArrays.create() : handles;

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                IUIItemHandle[] handles = JSArrays.create();
                for (String item : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(item);
                    JSArrays.push(handles, handle);
                }

                deferred.callback(handles);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        // Handles travel as their string handle values, in the same order as given.
        String[] handleValues = new String[handles.length];
        for (int i = 0; i < handles.length; i++) {
            handleValues[i] = handles[i].getHandleValue();
        }
        // Short field names map one to one: m endpoint mask, h handles, u URIs, t link type ids.
        GetLinksArgs linkArgs = new GetLinksArgs();
        linkArgs.m = endpointMask;
        linkArgs.h = handleValues;
        linkArgs.u = uris;
        linkArgs.t = linkTypeId;
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.ILinkRestService", "postGetLinks", linkArgs);
    }

    /**
     * Wire format for postGetLinks; flags is never set by fetchLinks.
     */
    public static final class GetLinksArgs {
        public int m;

        public String[] t;

        public String[] h;

        public String[] u;

        public int flags;
    }

    /**
     * The plan id comes from an item handle built for the plan record, and the project area id
     * from the plan's own project area; returned strings become provider handles.
     */
    public void fetchCALMServiceProviders(IPlanRecord plan, final IFuture<IUIItemHandle<ICALMServiceProvider>[], TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                IUIItemHandle[] handles = JSArrays.create();
                for (String item : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(item);
                    JSArrays.push(handles, handle);
                }

                deferred.callback(handles);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        CALMServiceProviderArgs args = new CALMServiceProviderArgs();
        // itemHandleFor yields the item handle rather than a state handle, so only the item id is
        // sent.
        IUIItemHandle handle = UIItemHandle.itemHandleFor(plan);
        args.planId = handle.getItemId();
        args.projectAreaId = plan.getProjectArea().getItemId();

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getCALMServiceProviders", args);

    }

    /**
     * Arguments object for GetCALMServiceProviders client API.
     */
    final static class CALMServiceProviderArgs {
        public int flags;

        public String projectAreaId;

        public String planId;

    }

    /**
     * Asks the server which of the given target URIs pass the named filter for the link type
     * within the project area; the answer is a list of URI strings.
     */
    public void fetchCALMFilteredReferences(final IUIItemHandle<IProjectArea> projectArea, final String linkTypeId, final String filterId,
            final String[] targetUris, final IFuture<String[], TeamRepositoryException> future) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                // The strings are copied into a fresh array rather than handing result.items
                // itself to the caller.
                String[] filteredUri = new String[0];
                for (String item : result.items) {
                    JSArrays.push(filteredUri, item);
                }
                future.callback(filteredUri);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        CALMFilteredReferencesParams params = new CALMFilteredReferencesParams();
        params.projectAreaId = projectArea.getItemId();
        params.t = linkTypeId;
        params.f = filterId;
        params.u = targetUris;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetCALMFilteredReferences", params);

    }

    /**
     * Arguments object for GetCALMFilteredReferences client API.
     */
    public static final class CALMFilteredReferencesParams {
        public String projectAreaId;

        public String f;

        public String t;

        public String[] u;
    }

    /**
     * Same as modifyPlanModel2 with no global configuration URI.
     */
    public void modifyPlanModel(IPlanModel planModel, boolean ignoreBackLinkProblems, IFuture<IPlanRecord, TeamRepositoryException> resultCallback) {
        modifyPlanModel2(planModel, ignoreBackLinkProblems, null, resultCallback);
    }

    /**
     * Saves the plan record and its plan links, then reloads the saved record through the item
     * store, updates the model with it and only then completes the caller's future, so the model
     * already reflects the save when the callback runs.
     */
    public void modifyPlanModel2(final IPlanModel planModel, boolean ignoreBackLinkProblems, String globalConfiguration,
            final IFuture<IPlanRecord, TeamRepositoryException> resultCallback) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(final ResultDTO result) {
                // Runs after the item store has loaded the saved record; updateItem needs the
                // concrete PlanModel, so planModel must be that class.
                IFuture.IResultCallback<IPlanRecord> successCallback = new IFuture.IResultCallback<IPlanRecord>() {
                    public void call(IPlanRecord result) {
                        ((PlanModel) planModel).updateItem(result);
                        resultCallback.callback(result);
                    }
                };

                // Item store failures carry no TeamRepositoryExceptionData, so one is built with
                // the raw error as errorData and a fixed message, keeping the caller's error type
                // uniform.
                IFuture.IResultCallback<Object> errorCallback = new IFuture.IResultCallback<Object>() {
                    public void call(Object result) {
                        TeamRepositoryExceptionData data = new TeamRepositoryExceptionData();
                        data.errorData = result;
                        data.message = "Problem accessing item store";
                        resultCallback.errback(new TeamRepositoryException(data));
                    }
                };
                // The null third argument leaves the future without anything beyond the two
                // callbacks given here.
                IFuture<IPlanRecord, Object> reloadFuture = Future.newInstance(successCallback, errorCallback, null);

                // Only the first returned handle is read; it is expected to point at the saved
                // plan record.
                getItemStore().withItem(UIItemHandle.fromHandle(result.items[0]), reloadFuture);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                resultCallback.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);

        ModifyPlanArgs modifyPlanArgs = new ModifyPlanArgs();
        // A state handle is sent, not a plain item handle, so the service sees which state of the
        // record was edited.
        modifyPlanArgs.planHandle = UIItemHandle.stateHandleFor(((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord())
                .getHandleValue();
        modifyPlanArgs.ignoreBackLinkProblems = ignoreBackLinkProblems;
        modifyPlanArgs.globalConfiguration = globalConfiguration;
        // The links are read from the model's PLAN_LINKS attribute; when it is null,
        // serializedPlanLinks stays unset and the request carries no link list.
        IReferences referencesElement = (IReferences) planModel.getAttributeValue(IResolvedPlan.PLAN_LINKS);
        if (referencesElement != null) {
            // Local holder whose three fields become the JSON keys linkTypeId, uri and comment for
            // each link.
            class PlanLink {
                String linkTypeId;
                String uri;
                String comment;
            }
            PlanLink[] planLinks = JSArrays.create();
            IReference[] references = referencesElement.getReferences();
            for (IReference ref : references) {
                PlanLink planLink = new PlanLink();
                planLink.linkTypeId = ref.getLink().getLinkType().getItemId();
                // The configuration parameter is removed from each URI before sending, so stored
                // links do not carry a configuration context.
                planLink.uri = ConfigurationManagementUtil.removeConfigurationParameter(ref.getUri());
                planLink.comment = ref.getComment();
                JSArrays.push(planLinks, planLink);
            }
            // The whole list is sent as one JSON string rather than as nested objects in the args.
            modifyPlanArgs.serializedPlanLinks = dojo.toJson(planLinks, false);
        }
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postPlanModel", modifyPlanArgs);
    }

    /**
     * Request body for postPlanModel; flags is never set by modifyPlanModel2.
     */
    static class ModifyPlanArgs {
        public String planHandle;

        public int flags;

        public String serializedPlanLinks;

        public boolean ignoreBackLinkProblems;

        /**
         * The global configuration URI, if any.
         */
        public String globalConfiguration;
    }

    /**
     * Runs a plan search in a project area from a QueryDescriptor plus paging values; startIndex
     * and maxResults pass through as given and searchToken is sent as token.
     */
    public void searchPlans(IUIItemHandle<IProjectArea> projectArea, QueryDescriptor queryDescriptor, int startIndex, int maxResults, String searchToken,
            final IFuture<SearchResultDTO, TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                // The reply is cast to SearchResultDTO, so the handler registered as ResultDTO
                // must actually receive the search DTO from getPlanSearchResults2.
                deferred.callback((SearchResultDTO) result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        SearchParams searchParams = new SearchParams();
        searchParams.projectAreaId = projectArea.getItemId();
        searchParams.keywords = queryDescriptor.fKeywords;
        // Missing relationship type or related item become empty strings rather than null, so both
        // fields are always present in the request.
        searchParams.relationshipType = queryDescriptor.getRelationshipType() != null ? queryDescriptor.getRelationshipType().getIdentifier() : "";
        searchParams.relatedItemId = queryDescriptor.getRelatedItemId() != null ? queryDescriptor.getRelatedItemId().getItemId() : "";
        searchParams.currentOnly = queryDescriptor.isCurrentOnly();
        searchParams.showArchived = queryDescriptor.isShowArchived();
        // Backlog plans are always included; includeTeamLoad is never set by this method.
        searchParams.includeBacklog = true;
        searchParams.startIndex = startIndex;
        searchParams.maxResults = maxResults;
        searchParams.token = searchToken;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanSearchResults2", searchParams);
    }

    /**
     * Search request body; field names match the parameters read by getPlanSearchResults2.
     */
    static class SearchParams {

        public String projectAreaId;

        public String keywords;

        public String relationshipType;

        public String relatedItemId;

        public boolean currentOnly;

        public boolean includeBacklog;

        public boolean showArchived;

        public int startIndex;

        public int maxResults;

        public boolean includeTeamLoad;

        public String token;

    }

    static class ResourceAllocationArgs {
        public String planId;

        public int flags;
    }

    /**
     * Returns the resource allocation handles of a plan as handle objects, in server order.
     */
    public void fetchResourceAllocations(IPlanRecord plan, final IFuture<IUIItemHandle<IUIItem>[], TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {

                IUIItemHandle[] handles = JSArrays.create();
                for (String item : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(item);
                    JSArrays.push(handles, handle);
                }
                deferred.callback(handles);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);

        ResourceAllocationArgs args = new ResourceAllocationArgs();
        IUIItemHandle handle = UIItemHandle.itemHandleFor(plan);
        args.planId = handle.getItemId();

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getResourceAllocations", args);

    }

    static class ProjectConfigurationParams {
        public String projectAreaId;

        public int flags;
    }

    static class ProjectExtraDataParams {
        public String projectAreaId;

        public int flags;
    }

    /**
     * Loads a project area's configuration in two chained requests: the server lists the
     * configuration item handles, then the item store loads them into the cached
     * ProjectConfiguration, whose initialization future completes the caller's future. With
     * loadExtraData, a second, independent request preloads more items.
     */
    public void fetchProjectConfiguration(IUIItemHandle<IProjectArea> projectArea, boolean loadExtraData, final IFuture<Void, Object> future) {
        // Uses the cached object from getProjectConfiguration, so repeated calls for one area
        // initialize the same instance.
        final ProjectConfiguration projectConfiguration = (ProjectConfiguration) getProjectConfiguration(projectArea);

        IFuture.IResultCallback<TeamRepositoryException> errHandler = new IFuture.IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException object) {
                future.errback(object);
            }
        };
        // Hook up errbacks previous to chaining
        final IFuture<IUIItemHandle<IUIItem>[], TeamRepositoryException> handleFuture = new Future<IUIItemHandle<IUIItem>[], TeamRepositoryException>();
        handleFuture.setErrCallback(errHandler);
        
        // The caller's future is handed to the configuration, which is responsible for completing
        // it once the loaded items are applied.
        handleFuture.setCallback(new IFuture.IResultCallback<IUIItemHandle<IUIItem>[]>() {
            public void call(IUIItemHandle<IUIItem>[] object) {
                Future<IUIItem[], Object> itemFuture = projectConfiguration.getInitializationFuture(future);
                getItemStore().withItems(object, itemFuture);
            }
        });
        
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                IUIItemHandle[] handles = JSArrays.create();
                for (String item : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(item);
                    JSArrays.push(handles, handle);
                }
                // Server failures reach the caller through handleFuture's error callback set
                // above.
                handleFuture.callback(handles);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                handleFuture.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        ProjectConfigurationParams args = new ProjectConfigurationParams();
        args.projectAreaId = projectArea.getItemId();

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getProjectConfiguration", args);

        // The extra data request runs in parallel with the configuration request and never touches
        // the caller's future, so its outcome does not delay or fail the configuration load.
        if (loadExtraData) {

            ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onExtraDataSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
                public void invoke(ResultDTO result) {
                    IUIItemHandle[] handles = JSArrays.create();
                    // Handles are collected from last to first, so the item store receives them in
                    // the reverse of the server's order.
                    for (int i = result.items.length - 1; i >= 0; i--) {
                        IUIItemHandle handle = UIItemHandle.fromHandle(result.items[i]);
                        JSArrays.push(handles, handle);
                    }
                    // A fresh future with no callbacks: the items are only loaded into the item
                    // store for later use.
                    getItemStore().withItems(handles, new Future<IUIItem[], Object>());
                }
            };

            // Extra data failures are only logged to the console, matching the fire-and-forget
            // nature of this request.
            ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onExtraDataFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
                public void invoke(TeamRepositoryExceptionData result) {
                    TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                    Console.error(exception);
                }
            };

            ServiceResponseHandler<ResultDTO> extraDataHandler = new ServiceResponseHandler<ResultDTO>(onExtraDataSuccess, onExtraDataFailure);
            ProjectExtraDataParams extraDataParams = new ProjectExtraDataParams();
            extraDataParams.projectAreaId = projectArea.getItemId();

            fServiceClient.invokeService(extraDataHandler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getProjectExtraData", extraDataParams);
        }
    }

    static class TeamAreaPathArgs {
        public String teamAreaId;

        public int flags;
    }

    /**
     * The path DTO is taken from the first referenced item of the reply; result.items is not read.
     */
    public void getTeamAreaPath(String teamAreaId, final IFuture<TeamAreaPathDTO, TeamRepositoryException> future) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                future.callback((TeamAreaPathDTO) result.referencedItems[0]);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        TeamAreaPathArgs args = new TeamAreaPathArgs();
        args.teamAreaId = teamAreaId;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getTeamAreaPath", args);
    }

    static class WorkflowsArgs {
        public String projectAreaId;

        public int flags;
    }

    /**
     * Each returned handle string is mapped to a workflow info handle; dojo.map keeps the order
     * and length of result.items.
     */
    public void getWorkflows(IProjectArea projectArea, final IFuture<IUIItemHandle<IWorkflowInfo>[], Object> future) {

        WorkflowsArgs args = new WorkflowsArgs();
        args.projectAreaId = projectArea.getItemId();

        fServiceClient.invokeService(new ServiceResponseHandler<ResultDTO>(new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            @SuppressWarnings("unchecked")
            public void invoke(ResultDTO result) {
                future.callback((IUIItemHandle<IWorkflowInfo>[]) dojo.map(result.items, new dojo.Mapper<String, IUIItemHandle<IWorkflowInfo>>() {
                    public IUIItemHandle<IWorkflowInfo> map(String element, int index, String[] array) {
                        return UIItemHandle.<IWorkflowInfo> fromHandle(element);
                    }
                }));
            }
        }, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        }), "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetWorkflows", args);
    }

    static class TimelinesArgs {
        public String projectAreaId;

        public int flags;
    }

    /**
     * Returns the first referenced item of the reply, which holds the project's development lines
     * as one DTO.
     */
    public void getTimelines(IProjectArea projectArea, final IFuture<DevelopmentLinesDTO, TeamRepositoryException> future) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                future.callback((DevelopmentLinesDTO) result.referencedItems[0]);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        TimelinesArgs args = new TimelinesArgs();
        args.projectAreaId = projectArea.getItemId();

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetTimelines", args);
    }

    static class StateTransitionsArgs {
        public String projectAreaId;

        public String[] handles;

        public int targetStateGroup;

        public int flags;
    }

    /**
     * Asks, for the given work items, about transitions toward targetStateGroup in the project
     * area; the number is sent unchanged and the reply handles are returned in server order.
     */
    public void getStateTransition(IUIItemHandle<IProjectArea> projectArea, IUIItemHandle<IWorkItem>[] handles, int targetStateGroup,
            final IFuture<IUIItemHandle<IUIItem>[], TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                IUIItemHandle[] handles = JSArrays.create();
                for (String item : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(item);
                    JSArrays.push(handles, handle);
                }

                deferred.callback(handles);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        String[] handleValues = new String[handles.length];
        for (int i = 0; i < handles.length; i++) {
            handleValues[i] = handles[i].getHandleValue();
        }
        StateTransitionsArgs args = new StateTransitionsArgs();
        args.projectAreaId = projectArea.getItemId();
        args.targetStateGroup = targetStateGroup;
        args.handles = handleValues;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetStateTransition", args);

    }

    public static final class WorkItemProgressParams {
        public String itemId;
    }

    /**
     * The progress DTO is passed to the caller exactly as the handler receives it.
     */
    public void fetchPlanProgress(String planId, final IFuture<IterationPlanProgressDTO, TeamRepositoryException> onPlanProgressCallback) {

        ServiceResponseHandler.IServiceResponseCallback<IterationPlanProgressDTO> onSuccess = new IServiceResponseCallback<IterationPlanProgressDTO>() {
            public void invoke(IterationPlanProgressDTO result) {
                onPlanProgressCallback.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                onPlanProgressCallback.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<IterationPlanProgressDTO> handler = new ServiceResponseHandler<IterationPlanProgressDTO>(onSuccess, onFailure);
        PlanProgressArgs args = new PlanProgressArgs(planId);

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetPlanProgress", args);
    }

    /**
     * Sends only the work item's item id, not its full handle, and returns the progress DTO
     * unchanged.
     */
    public void fetchWorkItemProgress(IUIItemHandle<IWorkItem> handle, final IFuture<WorkItemProgressDTO, TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<WorkItemProgressDTO> onSuccess = new IServiceResponseCallback<WorkItemProgressDTO>() {
            public void invoke(WorkItemProgressDTO result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<WorkItemProgressDTO> handler = new ServiceResponseHandler<WorkItemProgressDTO>(onSuccess, onFailure);
        WorkItemProgressParams workItemProgressParams = new WorkItemProgressParams();
        workItemProgressParams.itemId = handle.getItemId();

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getWorkItemProgress", workItemProgressParams);
    }

    public static final class WorkItemsProgressParams {
        public String[] h;

        public String projectAreaId;
    }

    /**
     * Sends every work item's handle value together with the project area id and returns one DTO
     * covering all of them.
     */
    public void fetchWorkItemsProgress(IUIItemHandle<IWorkItem>[] handles, String projectItemId,
            final IFuture<WorkItemsProgressDTO, TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<WorkItemsProgressDTO> onSuccess = new IServiceResponseCallback<WorkItemsProgressDTO>() {
            public void invoke(WorkItemsProgressDTO result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<WorkItemsProgressDTO> handler = new ServiceResponseHandler<WorkItemsProgressDTO>(onSuccess, onFailure);
        WorkItemsProgressParams workItemsProgressParams = new WorkItemsProgressParams();
        // Starts from an empty array and appends one handle value per work item, keeping the input
        // order.
        workItemsProgressParams.h = new String[0];
        for (IUIItemHandle<IWorkItem> handle : handles) {
            JSArrays.push(workItemsProgressParams.h, handle.getHandleValue());
        }
        workItemsProgressParams.projectAreaId = projectItemId;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetWorkItemsProgress", workItemsProgressParams);
    }

    public static final class WorkItemsProgressByGroupParams {
        public String[] h;

        public String projectAreaId;

        public String planId;

        public String planViewId;

        public String groupElementId;
    }

    /**
     * Like fetchWorkItemsProgress, but scoped to one group of a plan view; plan, view and group
     * ids are sent as given and a single progress DTO comes back.
     */
    public void fetchWorkItemsProgressByGroup(IUIItemHandle<IWorkItem>[] handles, String projectAreaId, String planId, String viewId,
            String groupElementId, final IFuture<WorkItemProgressDTO, TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<WorkItemProgressDTO> onSuccess = new IServiceResponseCallback<WorkItemProgressDTO>() {
            public void invoke(WorkItemProgressDTO result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<WorkItemProgressDTO> handler = new ServiceResponseHandler<WorkItemProgressDTO>(onSuccess, onFailure);
        WorkItemsProgressByGroupParams params = new WorkItemsProgressByGroupParams();
        params.h = new String[0];
        for (IUIItemHandle<IWorkItem> handle : handles) {
            JSArrays.push(params.h, handle.getHandleValue());
        }
        params.projectAreaId = projectAreaId;
        params.planId = planId;
        params.planViewId = viewId;
        params.groupElementId = groupElementId;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetWorkItemsProgressByGroup", params);
    }

    static class PlanSnapshotArgs {
        public String planId;

        public String type;

        public int flags;
    }

    /**
     * Reads the schedule of a plan's snapshot of the given type from the snapshot service; the
     * reply is cast to SnapshotWorkItemScheduleListDTO.
     */
    public void fetchSnapshot(IPlanRecord plan, final IFuture<SnapshotWorkItemScheduleListDTO, TeamRepositoryException> deferred, String snapshotTypeId) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                deferred.callback((SnapshotWorkItemScheduleListDTO) result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);

        PlanSnapshotArgs args = new PlanSnapshotArgs();
        IUIItemHandle handle = UIItemHandle.itemHandleFor(plan);
        args.planId = handle.getItemId();
        args.type = snapshotTypeId;
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.ISnapshotRestService", "getScheduleForSnapshotOfType", args);
    }
    
    static class PlanSnapshotArgs2 {
        public String[] handles;

        public String type;

        public int flags;
    }
    
	/**
	 * Asks the snapshot service for the given work items within a snapshot of the given type,
	 * returning the same schedule list DTO as fetchSnapshot.
	 */
	public void postWorkItemsInSnapshotOfType(IUIItemHandle<IWorkItem>[] handles, 
    		final IFuture<SnapshotWorkItemScheduleListDTO, TeamRepositoryException> deferred, String snapshotTypeId) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                deferred.callback((SnapshotWorkItemScheduleListDTO) result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);

        String[] handleValues = new String[handles.length];
        for (int i = 0; i < handles.length; i++) {
            handleValues[i] = handles[i].getHandleValue();
        }

        PlanSnapshotArgs2 args = new PlanSnapshotArgs2();
        args.type = snapshotTypeId;
        args.handles = handleValues;
        // Flag 128 is sent only while the advanced property is on; otherwise flags is left unset.
        if (PlanningAdvancedProperties.getFetchingOutplacedChildrenOnDemandProperty()) {
            args.flags = 128;
        }
        
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.ISnapshotRestService", "postWorkItemsInSnapshotOfType", args);
    }

    static class IterationTypesArgs {
        public String projectAreaId;

        public int flags;
    }

    /**
     * Iteration types arrive as referencedItems, and the whole array is cast and returned as is.
     */
    public void fetchIterationTypes(IUIItemHandle<IProjectArea> projectArea, final IFuture<IterationTypeDTO[], Object> future) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                future.callback((IterationTypeDTO[]) result.referencedItems);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        IterationTypesArgs args = new IterationTypesArgs();
        args.projectAreaId = projectArea.getItemId();

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanProcessRestService", "getIterationTypes", args);
    }

    static class IterationArgs {
        public int flags;

        public String jsonObject;
    }

    /**
     * The iteration is described entirely by the caller's JSON string, sent unchanged as
     * jsonObject; the raw ResultDTO is returned.
     */
    public void createIteration(String json, final IFuture<ResultDTO, Object> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        IterationArgs args = new IterationArgs();
        args.jsonObject = json;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanProcessRestService", "postCreateIteration", args);
    }

    /**
     * Sends added, updated and removed team allocations of the plan in one postResourceAllocations
     * request built by createPostParams, and returns the raw reply.
     */
    public void saveAllocations(IPlanModel planModel, final IFuture<ResultDTO, TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        // Built before sending, so a model without a resource allocation attribute fails here,
        // before any request is made.
        PostAllocationParameter postParam = createPostParams(planModel);
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postResourceAllocations", postParam);
    }

    /**
     * assignments holds one JSON string per allocation to save; the two deleted id lists are
     * absent when the model reports no removed items of that kind.
     */
    static final class PostAllocationParameter {
        public String[] assignments;
        public String[] deletedAssignmentsIds;
        public String[] deletedContributorsIds;
        public String planId;
    }

    /**
     * Per-allocation payload serialized into a JSON string; dates are ISO strings and ids are item
     * ids only.
     */
    static final class AllocationParam {
        public String itemId;
        public int percentage;
        public String startDate;
        public String endDate;
        public Boolean isNewItem;
        public String lineId;
        public String ownerId;
        public String contributorId;
    }

    /**
     * Collects the pending allocation changes from the model's RESOURCE_ALLOCATIONS attribute into
     * one request. For example, two new and one updated allocation produce three JSON strings in
     * assignments, the new ones first.
     */
    private PostAllocationParameter createPostParams(IPlanModel planModel) {
        IPlanResourceAllocation resourceAllocation = (IPlanResourceAllocation) planModel.getAttributeValue(IResolvedPlan.RESOURCE_ALLOCATIONS);
        ITeamAllocation[] updatedAllocations = resourceAllocation.getUpdatedAllocations();
        ITeamAllocation[] newAllocations = resourceAllocation.getNewAllocations();
        // Null or empty lists from the allocation model are skipped, so toBeSavedAllocations may
        // end up empty and assignments is then an empty array.
        ITeamAllocation[] toBeSavedAllocations = JSArrays.create();
        if (newAllocations != null && newAllocations.length > 0) {
            for (int i = 0; i < newAllocations.length; i++) {
                JSArrays.push(toBeSavedAllocations, newAllocations[i]);
            }
        }
        if (updatedAllocations != null && updatedAllocations.length > 0) {
            for (int i = 0; i < updatedAllocations.length; i++) {
                JSArrays.push(toBeSavedAllocations, updatedAllocations[i]);
            }
        }
        PostAllocationParameter postParam = new PostAllocationParameter();
        // Every saved allocation is serialized independently, so each entry of assignments is a
        // self-contained JSON document.
        postParam.assignments = JSArrays.create();
        for (int i = 0; i < toBeSavedAllocations.length; i++) {
            AllocationParam param = createAllocationParam(toBeSavedAllocations[i], false);
            JSArrays.push(postParam.assignments, dojo.toJson(param, false));
        }

        // Removed allocations without an item id, null or empty, are left out; only ids the server
        // knows can be deleted.
        ITeamAllocation[] removedAllocations = resourceAllocation.getRemovedAllocations();
        if (removedAllocations != null) {
            postParam.deletedAssignmentsIds = JSArrays.create();
            for (int i = 0; i < removedAllocations.length; i++) {
                if (removedAllocations[i].getItemId() != null && removedAllocations[i].getItemId() != "") {
                    JSArrays.push(postParam.deletedAssignmentsIds, removedAllocations[i].getItemId());
                }
            }
        }
        // Same filtering for removed contributors: only those with a non-empty item id are listed.
        IContributor[] removedContributors = resourceAllocation.getRemovedContributors();
        if (removedContributors != null) {
            postParam.deletedContributorsIds = JSArrays.create();
            for (int i = 0; i < removedContributors.length; i++) {
                if (removedContributors[i].getItemId() != null && removedContributors[i].getItemId() != "") {
                    JSArrays.push(postParam.deletedContributorsIds, removedContributors[i].getItemId());
                }
            }
        }

        // The plan id comes from the resolved plan's record via the model's adapter.
        postParam.planId = (((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord()).getItemId();
        return postParam;
    }

    /**
     * Copies one allocation into an AllocationParam; the isNewItem field comes from the allocation
     * itself.
     */
    private AllocationParam createAllocationParam(ITeamAllocation allocation, boolean isNewAllocation) {
        AllocationParam param = new AllocationParam();
        param.itemId = allocation.getItemId();
        param.percentage = allocation.getAssignment();
        // Each date is rebuilt as a JSDate from its millisecond time and formatted with dojo's ISO
        // stamp, so both dates travel as ISO 8601 strings.
        param.startDate = Stamp.toISOString(new JSDate(allocation.getStartDate().getTime()));
        param.endDate = Stamp.toISOString(new JSDate(allocation.getEndDate().getTime()));
        param.isNewItem = allocation.isNewItem();
        // lineId stays unset when the allocation has no timeline; owner and contributor are read
        // without a null check.
        if (allocation.getTimeline() != null) {
            param.lineId = allocation.getTimeline().getItemId();
        }
        param.ownerId = allocation.getProcessArea().getItemId();
        param.contributorId = allocation.getContributor().getItemId();
        return param;
    }

    /**
     * Shared request body for getPlan, getPlan2, getRootCategory, getDefaultCategory and
     * getPlanExtraData.
     */
    private static class GetPlanArgs {
        public String planId;

        public int flags;

        public GetPlanArgs(String planId) {

        }

        /**
         * Declared native without a Java body; callers in this class set the flags field directly
         * instead.
         */
        public native GetPlanArgs flags(int flags);
    }

    /**
     * Returns the plan editor DTO unchanged; in trace mode flags is assigned exactly 4.
     */
    public void fetchPlan(String planId, final IFuture<PlanEditorResultDTO, TeamRepositoryExceptionData> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<PlanEditorResultDTO> onSuccess = new IServiceResponseCallback<PlanEditorResultDTO>() {
            public void invoke(PlanEditorResultDTO result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                // The errback receives the raw TeamRepositoryExceptionData, unlike fetchPlan2,
                // which builds an exception first.
                deferred.errback(result);
            }
        };

        ServiceResponseHandler<PlanEditorResultDTO> handler = new ServiceResponseHandler<PlanEditorResultDTO>(onSuccess, onFailure);
        GetPlanArgs args = new GetPlanArgs(planId);
        if (PlanningUtil.isTraceMode()) {
            args.flags = 4;
        }
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlan", args);
    }

    /**
     * Same plan id as fetchPlan but against getPlan2, returning a ResultDTO and wrapping failures
     * in a TeamRepositoryException.
     */
    public void fetchPlan2(final String planId, final IFuture<ResultDTO, TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
                TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                deferred.errback(ex);
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        GetPlanArgs args = new GetPlanArgs(planId);
        if (PlanningUtil.isTraceMode()) {
            // Bit 4 is OR-ed in rather than assigned, so any other bits already on the args are
            // kept.
            args.flags |= 4;
        }

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlan2", args);
    }

    /**
     * Asks the server for the root category handle of the plan, then loads that category through
     * the item store directly into the caller's future.
     */
    public void fetchRootCategory(IUIItemHandle<IPlanRecord> planHandle, final IFuture<ICategory, Object> deferred) {
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                // Reads items[0] without checking length; fetchDefaultCategory below instead
                // handles an empty reply.
                getItemStore().withItem(UIItemHandle.fromHandle(result.items[0]), deferred);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
                TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                deferred.errback(ex);
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        GetPlanArgs args = new GetPlanArgs(planHandle.getItemId());
        if (PlanningUtil.isTraceMode()) {
            args.flags |= 4;
        }

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getRootCategory", args);
    }

    static class GetPlanEditorConfigurationArgs {
        public String planId;
        public String planModeId;
        private int flags;

        public GetPlanEditorConfigurationArgs(String planId, String planModeId) {
        }

        public native GetPlanEditorConfigurationArgs flags(int flags);
    }

    /**
     * Caller flags are passed through and bit 4 is added in trace mode; for example flags 1 in
     * trace mode are sent as 5.
     */
    public void fetchPlanEditorConfiguration(String planId, String planModeId, int flags,
            final IFuture<PlanEditorResultDTO, TeamRepositoryException> future) {
        ServiceResponseHandler.IServiceResponseCallback<PlanEditorResultDTO> onSuccess = new IServiceResponseCallback<PlanEditorResultDTO>() {
            public void invoke(PlanEditorResultDTO result) {
                future.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
                TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                future.errback(ex);
            }
        };

        ServiceResponseHandler<PlanEditorResultDTO> handler = new ServiceResponseHandler<PlanEditorResultDTO>(onSuccess, onFailure);
        GetPlanEditorConfigurationArgs args = new GetPlanEditorConfigurationArgs(planId, planModeId);
        // The assignment is written as a field access even though flags is private, which the
        // nested class allows within the outer class.
        args.flags = flags;
        if (PlanningUtil.isTraceMode()) {
            args.flags |= 4;
        }

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanEditorConfiguration", args);
    }

    static class GetPlanConfigurationArgs {
        public String planId;
        private int flags;

        public GetPlanConfigurationArgs(String planId) {
        }

        public native GetPlanConfigurationArgs flags(int flags);
    }

    /**
     * Same pattern as fetchPlanEditorConfiguration, without a plan mode, returning the raw
     * ResultDTO.
     */
    public void fetchPlanConfiguration(String planId, int flags, final IFuture<ResultDTO, TeamRepositoryException> future) {
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                future.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
                TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                future.errback(ex);
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        GetPlanConfigurationArgs args = new GetPlanConfigurationArgs(planId);
        args.flags = flags;
        if (PlanningUtil.isTraceMode()) {
            args.flags |= 4;
        }

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanConfiguration", args);
    }

    static class GetPlanItemsArgs {
        public String planId;
        public String planViewId;
        private int flags;

        public GetPlanItemsArgs(String planId, String planViewId) {
        }

        public native GetPlanItemsArgs flags(int flags);
    }

    /**
     * Starts from the caller's flags and adds bits from trace mode and two advanced properties.
     * For example, flags 1 with all three on gives 1 | 4 | 0x100 | 0x200 = 0x305, that is 773.
     */
    public void fetchPlanItems(String planId, String planViewId, int flags, final IFuture<ResultDTO, TeamRepositoryException> future) {
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                future.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
                TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                future.errback(ex);
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        GetPlanItemsArgs args = new GetPlanItemsArgs(planId, planViewId);
        args.flags = flags;
        if (PlanningUtil.isTraceMode()) {
            args.flags |= 4;
        }
        // Bit 0x100 follows the fetching-all-children-on-demand property.
        if (PlanningAdvancedProperties.getFetchingAllChildrenOnDemandProperty()) {
            args.flags |= 0x100;
        }
        
        // Bit 0x200 follows isRestrictedScopeEnabled, which subclasses may override.
        if (isRestrictedScopeEnabled()) {
            args.flags |= 0x200;
        }
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanItems", args);
    }

    static class GetPlanItemsWithParentsArgs {
        public String planId;
        private int flags;

        public GetPlanItemsWithParentsArgs(String planId) {
        }

        public native GetPlanItemsWithParentsArgs flags(int flags);
    }

    /**
     * Adds only the trace bit to the caller's flags; neither the children nor the restricted scope
     * property applies to this request.
     */
    public void fetchPlanItemsWithParents(String planId, int flags, final IFuture<ResultDTO, TeamRepositoryException> future) {
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                future.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
                TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                future.errback(ex);
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        GetPlanItemsWithParentsArgs args = new GetPlanItemsWithParentsArgs(planId);
        args.flags = flags;
        if (PlanningUtil.isTraceMode()) {
            args.flags |= 4;
        }

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanItemsWithParents", args);
    }

    public static class GetParentItemsArgs {
        public String planId;

        public String[] handles;

        public int flags;

        public GetParentItemsArgs(String planId, String[] handles) {
        }

        public native GetParentItemsArgs flags(int flags);
    }

    /**
     * Sends the work items' handle values with the plan id and returns the raw reply; flags get
     * the trace bit and the restricted scope bit like fetchPlanItems, but not bit 0x100.
     */
    public void fetchParentItems(String planId, IUIItemHandle<IWorkItem>[] handles, int flags, final IFuture<ResultDTO, Object> future) {
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                future.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                future.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        // Handle values keep the order of the given handles.
        String[] handleValues = new String[handles.length];
        for (int i = 0; i < handles.length; i++) {
            handleValues[i] = handles[i].getHandleValue();
        }
        GetParentItemsArgs args = new GetParentItemsArgs(planId, handleValues);
        args.flags = flags;
        if (PlanningUtil.isTraceMode()) {
            args.flags |= 4;
        }
        
        // Bit 0x200 is added when restricted scope is on, matching fetchPlanItems so both requests
        // use the same scope.
        if (isRestrictedScopeEnabled()) {
            args.flags |= 0x200;
        }        
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetParentItems", args);
    }

    /**
     * Fire-and-forget request: the caller gets no result and no notice of failure.
     */
    public void fetchPlanExtraData(String planId) {
        // Both callbacks are empty, so the reply and any error are dropped here.
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                // Nothing to do with the result here
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        GetPlanArgs args = new GetPlanArgs(planId);
        if (PlanningUtil.isTraceMode()) {
            args.flags = 4;
        }

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanExtraData", args);
    }

    /**
     * Reloads the work items behind the given plan elements from the server, bypassing cached
     * copies, updates each element with its fresh item and then reinitializes the model for those
     * elements, completing future when that finishes.
     */
    public void refreshItemsInPlan(final JSArray<IPlanElement> planElements, final IPlanModel planModel, final Future<Void, Object> future) {

        // Handles are built from each element's identifier as WorkItem item handles, so every
        // element must stand for a work item.
        IUIItemHandle[] workItemHandles = JSArrays.create();
        for (int i = 0; i < planElements.length; i++) {
            JSArrays.push(workItemHandles,
                    UIItemHandle.itemHandleFrom(ItemType.WorkItem, (planElements.get(i)).getIdentifier()));
        }
        // The attribute set is taken from the first element and used for all of them, so the array
        // must hold at least one element.
        final IPlanningAttributeIdentifier[] attributes = (planElements.get(0)).getDefinedAttributes();
        IFuture.IResultCallback<IWorkItem[]> onWorkItems = new IFuture.IResultCallback<IWorkItem[]>() {
            public void call(IWorkItem[] workItems) {
                // Each loaded item is matched back to its element through the model by item id;
                // updateItem requires the concrete PlanElement.
                for (IWorkItem workItem : workItems) {
                    IPlanElement planElement = planModel.getPlanElement(workItem.getItemId());
                    ((PlanElement) planElement).updateItem(workItem);
                }
                // Initialization runs only after every element has its fresh item, and the Refresh
                // flag tells the model this is a reload.
                planModel.initialize(attributes, planElements.toArray(), future, new Flag[]{Flag.Refresh});
            }
        };
        // Load errors go to the error callback of the caller's future, so both failure paths end
        // there.
        IFuture<IWorkItem[], Object> deferred = Future.newInstance(onWorkItems, future.getErrCallback(), null);
        // Flag.Refresh makes the item store fetch the items again instead of serving cached
        // copies.
        getItemStore().withItems(workItemHandles, deferred, Flag.Refresh);
    }

    static class TracksLinkReleaseDateArgs {
        public String projectAreaId;

        public String[] handles;

        public int flags;
    }

    /**
     * Sends the work items' handle values and project area id to postGetContributesToRelease and
     * returns the reply handles in server order.
     */
    public void getContributesToRelease(IUIItemHandle<IProjectArea> projectArea, IUIItemHandle<IWorkItem>[] handles,
            final IFuture<IUIItemHandle<IUIItem>[], TeamRepositoryException> deferred) {

        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                IUIItemHandle[] handles = JSArrays.create();
                for (String item : result.items) {
                    IUIItemHandle handle = UIItemHandle.fromHandle(item);
                    JSArrays.push(handles, handle);
                }

                deferred.callback(handles);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        String[] handleValues = new String[handles.length];
        for (int i = 0; i < handles.length; i++) {
            handleValues[i] = handles[i].getHandleValue();
        }
        TracksLinkReleaseDateArgs args = new TracksLinkReleaseDateArgs();
        args.projectAreaId = projectArea.getItemId();
        args.handles = handleValues;

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "postGetContributesToRelease", args);
    }

    public static final class GetPLEConfigurationParams {
        public String itemHandle;

        public String linkTypeId;
    }

    /**
     * Asks the link service for a configuration URI for an item handle and link type; the reply is
     * a plain string passed through unchanged.
     */
    public void getConfigurationUri(String itemHandle, String linkTypeId, final IFuture<String, TeamRepositoryException> deferred) {

        // The handler is typed String, so the service reply is delivered as a string rather than a
        // ResultDTO.
        ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {
            public void invoke(String result) {
                deferred.callback(result);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
            }
        };

        ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
        GetPLEConfigurationParams args = new GetPLEConfigurationParams();
        args.itemHandle = itemHandle;
        args.linkTypeId = linkTypeId;
        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.ILinkRestService", "getConfigurationUriForLinkDialogInlinePlanEditor", args);
    }

    /**
     * Like fetchRootCategory but tolerates an empty reply: no handle means the caller receives
     * null without an item store request.
     */
    public void fetchDefaultCategory(IUIItemHandle<IPlanRecord> planHandle, final IFuture<ICategory, Object> deferred) {
        ServiceResponseHandler.IServiceResponseCallback<ResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultDTO>() {
            public void invoke(ResultDTO result) {
                // With at least one handle only the first is loaded; for example a reply of two
                // handles loads just the first category.
                if (result.items.length > 0) {
                    getItemStore().withItem(UIItemHandle.fromHandle(result.items[0]), deferred);
                } else {
                    deferred.callback(null);
                }
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(final TeamRepositoryExceptionData result) {
                TeamRepositoryException ex = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
                deferred.errback(ex);
            }
        };

        ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);
        GetPlanArgs args = new GetPlanArgs(planHandle.getItemId());
        if (PlanningUtil.isTraceMode()) {
            args.flags |= 4;
        }

        fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getDefaultCategory", args);
    }

}
