/*
 * Computes which work item attributes are currently required or read-only by running configured
 * condition scripts against a work item, then hands the two resulting sets to a callback. One
 * updater is cached per project area id, and its condition configurations are fetched from the
 * server on first use. Calls that arrive while that fetch is outstanding are queued in a static
 * map keyed by project area id, and all of them are evaluated when the response arrives. Later
 * calls evaluate right away against the cached configurations.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.api.common.providers.ICondition;
import com.ibm.team.workitem.web.client.dtos.query.Property;
import com.ibm.team.workitem.web.client.dtos.query.ValueProviderDTO;
import com.ibm.team.workitem.web.client.internal.Context;
import com.ibm.team.workitem.web.client.internal.ExceptionHelper;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;

/**
 * Update the "required" and "readOnly" attribute properties based on value provider configurations
 * of kind "requiredAttributes" and "readOnlyAttributes".
 */
public class DynamicAttributePropertiesUpdater extends DojoObject {
    
    /**
     * Pairs a work item with its callback so that a request made before the configurations load
     * can be replayed once they arrive.
     */
    public static class RequiredPropertiesTransaction extends DojoObject {
        public WorkItem workItem;
        public IDynamicAttributePropertiesCallback callback;
    }

    /**
     * Cache of updaters keyed by project area item id, filled lazily by
     * getDynamicAttributePropertiesUpdater; no code here removes entries.
     */
    private final static JSMap<DynamicAttributePropertiesUpdater> fgInstances = new JSMap<DynamicAttributePropertiesUpdater>();
    /**
     * Requests waiting for a configuration fetch, keyed by project area item id; while a key is
     * present, a fetch for that project area is in flight, and the success handler removes the key
     * after replaying the queue.
     */
    private final static JSMap<RequiredPropertiesTransaction[]> fTransactionsInProgress = new JSMap<RequiredPropertiesTransaction[]>();

    /**
     * Returns the default instance of the updater for the given project area
     * 
     * @param projectAreaItemId the item id of the project area
     * @return the updater for the project area
     */
    public static DynamicAttributePropertiesUpdater getDynamicAttributePropertiesUpdater(String projectAreaItemId) {
        DynamicAttributePropertiesUpdater updater = fgInstances.get(projectAreaItemId);
        // The first request for a project area creates and caches the updater, so later lookups
        // with the same id share its loaded configuration.
        if (updater == null) {
            updater =  new DynamicAttributePropertiesUpdater(projectAreaItemId); 
            fgInstances.put(projectAreaItemId, updater);
        }
        return updater;
    }

    /**
     * One value provider entry parsed from its DTO: the script class to run, the JSON
     * configuration passed to it through a Context, the attribute ids it sets, its kind, and the
     * attribute ids it depends on.
     */
    private static class ConditionConfiguration extends DojoObject {
        private final Class<ICondition> fClazz;
        private final Context fContext;
        private final String[] fAttributes;
        private final String fKind;
        private final JSSet fDependencies;
        private final String fClassName;

        @SuppressWarnings("unchecked")
        public ConditionConfiguration(ValueProviderDTO dto) {
            fClassName = dto.scriptClass;
            // Resolves the dotted script class name to a global object with dojo.getObject; if no
            // such object exists, fClazz holds no class and matches returns false.
            fClazz = (Class<ICondition>) dojo.getObject(dto.scriptClass);
            // The configuration property holds a JSON string, which getJSONProperty parses; an
            // absent property gives null.
            fContext = new Context(getJSONProperty(dto, "configuration"), null);
            fAttributes = (String[]) getJSONProperty(dto, "attributes");
            fDependencies = new JSSet();
            // The dependencies property is optional; without it the set stays empty and
            // isAffectedBy returns false for every id.
            String[] deps = (String[]) getJSONProperty(dto, "dependencies");
            if (deps != null) {
                for (String dep : deps) {
                    fDependencies.add(dep);
                }
            }
            fKind = getProperty(dto, "kind");
        }

        public String[] getAttributes() {
            return fAttributes;
        }

        public String getKind() {
            return fKind;
        }

        public String getClassName() {
            return fClassName;
        }

        public boolean isAffectedBy(String attributeId) {
            return fDependencies.contains(attributeId);
        }

        /**
         * Creates a fresh condition instance on each call and stores the work item's workflow
         * action in the shared Context before delegating to it. An exception thrown by the
         * condition is logged and counts as no match.
         */
        public boolean matches(WorkItem workItem) {
            if (fClazz != null) {
                ICondition condition = Types.newInstance(fClazz);
                try {
                    fContext.setWorkflowAction((String) workItem.getValue(WORKFLOW_ACTION));
                    return condition.matches(workItem, fContext);
                } catch (Exception e) {
                    ExceptionHelper.logException(JSStrings.substitute("Problems executing condition {0}:", fClazz), e);
                    return false;
                }
            }
            return false;
        }

        /**
         * Returns the value of the first property with this key that has a non-null value,
         * skipping entries whose value is null; returns null when none matches.
         */
        private static String getProperty(ValueProviderDTO dto, String key) {
            for (Property property : dto.properties) {
                if (key.equals(property.key)) {
                    if (property.value != null) {
                        return property.value;
                    }
                }
            }
            return null;
        }

        private static Object getJSONProperty(ValueProviderDTO dto, String key) {
            String property = getProperty(dto, key);
            if (property != null) {
                return dojo.fromJson(property);
            }
            return null;
        }

        private static final String WORKFLOW_ACTION = "workflowAction";
    }

    /**
     * Parsed configurations, null until the first fetch succeeds; handleAttributeChange uses that
     * null to choose between fetching and evaluating directly. An empty array means the server
     * returned nothing, and evaluation then does nothing.
     */
    private ConditionConfiguration[] fConfiguration;
    private final String fProjectAreaItemId;


    public DynamicAttributePropertiesUpdater(String projectAreaItemId) {
        fProjectAreaItemId = projectAreaItemId;
    }

    /**
     * Calls the callback with the required and readOnly attribute properties for the given work item.
     * 
     * @param workItem the work item
     * @param attributeId the attribute id that has been changed, or null if nothing has changed
     * @param callback the callback that will executed with the required and readOnly attributes. The callback
     *        receives the set of required attributes and the set of readOnly attributes.
     */
    public void handleAttributeChange(final WorkItem workItem, final String attributeId, final IDynamicAttributePropertiesCallback callback) {
        // Without a project area id no configuration can be fetched, so the callback is not
        // called.
        if (fProjectAreaItemId == null) {
            return;
        }

        if (fConfiguration == null) {
            // initialize the tables
            RequiredPropertiesTransaction transaction = new RequiredPropertiesTransaction();
            transaction.callback = callback;
            transaction.workItem = workItem;
            RequiredPropertiesTransaction[] callbackList = fTransactionsInProgress.get(fProjectAreaItemId);
            // A list that is already present means an earlier call started the fetch. Queueing
            // here lets the pending success handler serve this call too, so only one request per
            // project area goes to the server at a time.
            if (callbackList != null) {
                JSArrays.push(callbackList, transaction);
                // do nothing if we are waiting for the configuration information
                return;
            }
            callbackList = new RequiredPropertiesTransaction[] { transaction };
            fTransactionsInProgress.put(fProjectAreaItemId, callbackList);

            ServiceResponseHandler.IServiceResponseCallback<ValueProviderDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ValueProviderDTO[]>() {
                public void invoke(ValueProviderDTO[] result) {
                    // A null result yields an empty configuration array, which still marks the
                    // configurations as loaded.
                    ConditionConfiguration[] configuration = JSArrays.create();
                    if (result != null) {
                        for (ValueProviderDTO dto : result) {
                            JSArrays.push(configuration, new ConditionConfiguration(dto));
                        }
                    }
                    fConfiguration = configuration;
                    RequiredPropertiesTransaction[] callbacks = fTransactionsInProgress.get(fProjectAreaItemId);
                    if (callbacks != null) {
                        for (int i = 0; i < callbacks.length; i++) {
                            // Replays every queued request in arrival order against the new
                            // configurations; the attributeId used is the one captured from the
                            // call that started the fetch.
                            evaluateDynamicAttributesProperties(configuration, callbacks[i].workItem, attributeId, callbacks[i].callback);
                        }
                        fTransactionsInProgress.remove(fProjectAreaItemId);
                    }
                }
            };
            ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
                public void invoke(TeamRepositoryExceptionData result) {
                    // On failure the error is logged, and none of the queued callbacks is invoked.
                    ExceptionHelper.logTRException("Problems fetching dynamic attribute configurations", result);
                }
            };

            ServiceResponseHandler<ValueProviderDTO[]> handler= new ServiceResponseHandler<ValueProviderDTO[]>(onSuccess, onFailure);
            WorkItemClient.ParmsGetDynamicAttributesPropertiesConfiguration params = new WorkItemClient.ParmsGetDynamicAttributesPropertiesConfiguration();
            params.projectAreaItemId = fProjectAreaItemId;
            WorkItemClient.getDynamicAttributesPropertiesConfiguration(handler, params);
        } else {
            evaluateDynamicAttributesProperties(fConfiguration, workItem, attributeId, callback);
        }
    }

    private void evaluateDynamicAttributesProperties(ConditionConfiguration[] configuration, WorkItem workItem, String changedAttribute, IDynamicAttributePropertiesCallback callback) {
        // With nothing configured, the callback is not invoked at all rather than receiving two
        // empty sets.
        if (configuration.length == 0) {
            // Nothing configured
            return;
        }
        JSSet requiredAttributes = new JSSet();
        JSSet readOnlyAttributes = new JSSet();

        // Each set is the union across all matching configurations, so an attribute listed by
        // several conditions is added once. For example, matching requiredAttributes entries
        // listing a, b and b, c give required {a, b, c}.
        for (ConditionConfiguration cfg : configuration) {
            try {
                if (cfg.matches(workItem)) {
                    for (String attributeId : cfg.getAttributes()) {
                        String kind = cfg.getKind();
                        // A kind other than these two is logged and contributes nothing; the check
                        // runs once per attribute id, so an unknown kind is logged once for each
                        // listed attribute.
                        if (kind == "requiredAttributes") {
                            requiredAttributes.add(attributeId);
                        } else if (kind == "readOnlyAttributes") {
                            readOnlyAttributes.add(attributeId);
                        } else {
                            Console.log("Unknown condition configuration: " + kind);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception outside the condition call itself, such as from iterating the
                // attribute list, is logged here and skips only this configuration.
                ExceptionHelper.logException(JSStrings.substitute("Problems executing condition {0}:", cfg.getClassName()), e);
            }
        }
        // The callback still receives both sets when no condition matched, in which case both are
        // empty.
        callback.handlePropertiesChanged(requiredAttributes, readOnlyAttributes);
    }


    /**
     * Receives the evaluation result: the first set holds the ids of required attributes and the
     * second the ids of read-only ones.
     */
    public static interface IDynamicAttributePropertiesCallback extends IJSFunction {
        void handlePropertiesChanged(JSSet required, JSSet readOnly);
    }

}
