/*
 * Manages version configurations and their components: it restores archived configurations, passes
 * version updates on to an internal update routine, checks that stream, baseline and component
 * names are unique, creates configurations under parent-type rules, and builds free "title (n)"
 * names. Lookups read from the shared cacheManager. Each write saves the item through the
 * repository item service and then hands the returned item to
 * cacheManager.handleReplaceConfiguration so the cache holds the stored state. Most public methods
 * call startCounter first and update a counter in a finally block, so timing is recorded even when
 * validation throws.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.DeliveredChangeUpdatesTaskInput;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverOperationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.MigrationVersionInfo;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.emf.ecore.EObject;

@Service(
        requiredServices = {
                ICounterService.class,
                IInternalVVCConfigurationCacheService.class,
                IVVCConfigurationCacheService.class,
                IRepositoryItemService.class,
                IServerQueryService.class,
                ITransactionService.class,
                IInternalTransactionService.class,
                IContributorService.class,
                IServerDescriptionService.class,
                IItemCleanupService.class,
                IJPIMappingService.class
        }
)

public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {
    // Shared cache of configurations and components that nearly every method reads; writes replace
    // their entries here after each save.
    private LocalConfigMgmtCacheManager cacheManager;

    // Scope values for setUnReferencedFlag; restoreConfiguration passes currentVersions.
    public enum UnReferencedActionScope {
        allVersions,
        currentVersions,
        nonCurrentVersions,
        specifiedVersions
    }

    // Un-archives a configuration inside a transaction. It rejects change-set configurations,
    // configurations whose parent is archived, and configurations with any archived dependent.
    // Only when all checks pass does it save the change, set the unreferenced flag and refresh the
    // cache, so a rejected restore leaves nothing modified.
    @Override
    public void restoreConfiguration(final String configurationId) throws TeamRepositoryException {
        long informed = startCounter();
        try {
            if (configurationId == null) {
                throw new TeamRepositoryException("configurationId is null"); //$NON-NLS-1$
            }
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                public Void run() throws TeamRepositoryException {
                    Configuration configuration = getConfigurationFromCache(configurationId, "configuration", true, true, null);  //$NON-NLS-1$
                    if (isChangeSet(configuration)) {
                        throw new TeamRepositoryException("Configuration is a changeset configuration: " + configuration); //$NON-NLS-1$
                    }
                    // A null parent is accepted here, so a configuration without a parent in the
                    // cache can be restored.
                    Configuration parent = cacheManager.getConfigurationFromCache(configuration.getFullParent());
                    if (parent != null && parent.isArchived()) {
                        // may not restore a configuration whose parent is archived
                        throw new TeamRepositoryException("Configuration has archived parent"); //$NON-NLS-1$
                    }
                    for (Configuration dependent : cacheManager.getDependents(configuration, false)) {
                        if (dependent.isArchived()) {
                            // may not have archived depending configurations
                            throw new TeamRepositoryException("Configuration has archived dependencies: " + configuration); //$NON-NLS-1$
                        }
                    }
                    // The edit is made on a working copy instead of the cached instance; the saved
                    // item, not this copy, then goes to setUnReferencedFlag and into the cache.
                    configuration = (Configuration) configuration.getWorkingCopy();
                    configuration.setArchived(false);
                    configuration = (Configuration) getRepositoryItemService().saveItem(configuration);
                    // Runs after the save so it works on the stored item; true with
                    // currentVersions limits the flag update to current versions.
                    setUnReferencedFlag(configuration, UnReferencedActionScope.currentVersions, true, null, null);
                    cacheManager.handleReplaceConfiguration(configuration);
                    return null;
                }
            });
        } finally {
            updateExternalCounter("restoreConfiguration", informed); //$NON-NLS-1$
        }
    }

    // Delegates with a null creation time and a null creator; the delegate also records a counter
    // under the same name, so one call updates that counter twice.
    @Override
    public void updateConfigurationHistorical(String configurationId, String updateTitle, Map<String, MigrationVersionInfo> versionAdditions, ConceptFilters conceptFilter) throws TeamRepositoryException
    {
        long informed = startCounter();
        try
        {
            updateConfigurationHistorical2(configurationId, updateTitle, versionAdditions, conceptFilter, null, null);
        }
        finally
        {
            updateExternalCounter("updateConfigurationHistorical", informed);  //$NON-NLS-1$
        }
    }

    // Migration-only update. Argument checks run first, then the server must be in migration mode,
    // then the configuration must exist in the cache. No removed concepts are passed on, so this
    // path can only add versions.
    @Override
    public void updateConfigurationHistorical2(String configurationId, String updateTitle, Map<String, MigrationVersionInfo> versionAdditions, ConceptFilters conceptFilter, Timestamp changeSetCreationTime, IContributorHandle changesetCreator) throws TeamRepositoryException
    {
        long informed = startCounter();
        try
        {
            if (configurationId == null)
            {
                throw new TeamRepositoryException("configurationId must not be null");  //$NON-NLS-1$
            }

            if (versionAdditions == null)
            {
                // Only versionAdditions is checked, because removals are not accepted by this
                // method at all.
                throw new TeamRepositoryException("either addedVersions or removedVersions must not be null");  //$NON-NLS-1$
            }

            debug("Update historical configuration data: %s, updateTitle: %s, versionAdditions: %d", configurationId, updateTitle, versionAdditions.size()); //$NON-NLS-1$

            if (!isMigrationInProgress())
            {
                throw new TeamRepositoryException("This API should be invoked during migration only. Server is not in migration mode"); //$NON-NLS-1$
            }

            Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
            if (configuration == null)
            {
                throw new ItemNotFoundException("Configuration not found: " + configurationId); //$NON-NLS-1$
            }

            // The additions are copied into a Map<String, IVersionInfo> because a Map<String,
            // MigrationVersionInfo> is not assignable to that type even though its values are;
            // putAll widens the value type.
            Map<String, IVersionInfo> versions = new HashMap<String, IVersionInfo>();
            versions.putAll(versionAdditions);

            internalUpdateConfiguration(configurationId, versions, null, conceptFilter, updateTitle, changeSetCreationTime, changesetCreator);
        }
        finally
        {
            updateExternalCounter("updateConfigurationHistorical", informed);  //$NON-NLS-1$
        }
    }

    // Returns whatever internalUpdateConfiguration returns. At least one of addedVersions and
    // removedConcepts must be non-null, and the configuration must exist in the cache before the
    // update is attempted.
    @Override
    public String updateConfiguration(String configurationId, String updateTitle, Map<String, IVersionInfo> addedVersions, Collection<String> removedConcepts, ConceptFilters conceptFilter) throws TeamRepositoryException {
        long informed = startCounter();
        try
        {
            debug("Update configuration: %s, updateTitle: %s", configurationId, updateTitle); //$NON-NLS-1$
            if (configurationId == null) {
                throw new TeamRepositoryException("configurationId must not be null");  //$NON-NLS-1$
            }

            if (addedVersions == null && removedConcepts == null) {
                throw new TeamRepositoryException("either addedVersions or removedVersions must not be null");  //$NON-NLS-1$
            }

            Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
            if (configuration == null) {
                throw new ItemNotFoundException("Configuration not found: " + configurationId); //$NON-NLS-1$
            }

            return internalUpdateConfiguration(configurationId, addedVersions, removedConcepts, conceptFilter, updateTitle);
        }
        finally
        {
            updateExternalCounter("updateConfiguration", informed);  //$NON-NLS-1$
        }
    }

    // True when no configuration of type 0 in the given component already has this exact name; the
    // component must be present in the cache or ItemNotFoundException is thrown.
    @Override
    public boolean isStreamNameUnique(String streamName, String parentComponentId) throws TeamRepositoryException {
        long informed = startCounter();
        try {
            if (streamName == null) {
                throw new TeamRepositoryException("streamName is null");  //$NON-NLS-1$
            }

            if (parentComponentId == null) {
                throw new TeamRepositoryException("parentComponentId is null");  //$NON-NLS-1$
            }

            boolean result = false;
            // The cached Component is passed as the IComponentHandle query argument in
            // isConfigurationUnique.
            Component component = cacheManager.getComponentFromCache(parentComponentId);
            if (component == null) {
                throw new ItemNotFoundException("Component does not exist:" + parentComponentId);  //$NON-NLS-1$
            }

            result = isConfigurationUnique(streamName, 0, component);
            return result;
        }
        finally {
            updateExternalCounter("isStreamNameUnique", informed);  //$NON-NLS-1$
        }
    }

    // Component names are compared across the whole repository, not within a parent, by an
    // exact-match query limited to one row. Any row means the name is taken.
    @Override
    public boolean isComponentNameUnique(String title) throws TeamRepositoryException {
        long informed = startCounter();
        try {
            if (title == null) {
                throw new TeamRepositoryException("title is null");  //$NON-NLS-1$
            }

            IDataQuery query = getDataQueryComponentByTitle();
            query.setResultLimit(1);
            IDataQueryResult queryResult = getServerQueryService().queryData(query, new Object[] { title });
            try {
                return !queryResult.hasNext();
            } finally {
                // Closed in finally so the query result is released even if hasNext throws.
                queryResult.close();
            }

        }
        finally {
            updateExternalCounter("isComponentNameUnique", informed);  //$NON-NLS-1$
        }
    }

    // Same check as isStreamNameUnique but for configuration type 1; the component must exist in
    // the cache.
    @Override
    public boolean isBaselineNameUnique(String baselineName, String parentComponentId) throws TeamRepositoryException {
        long informed = startCounter();
        try {
            if (baselineName == null) {
                throw new TeamRepositoryException("streamName is null");  //$NON-NLS-1$
            }

            if (parentComponentId == null) {
                throw new TeamRepositoryException("parentComponentId is null");  //$NON-NLS-1$
            }

            Component component = cacheManager.getComponentFromCache(parentComponentId);
            if (component == null) {
                throw new ItemNotFoundException("Component does not exist:" + parentComponentId);  //$NON-NLS-1$
            }

            return isConfigurationUnique(baselineName, 1, component);
        }
        finally {
            updateExternalCounter("isBaselineNameUnique", informed);  //$NON-NLS-1$
        }
    }

    // Builds a fresh query for each call: name, type and component must all be equal. A true
    // result means no matching row was found. The result set is always closed in the finally
    // block.
    private boolean isConfigurationUnique(String name, int configType, IComponentHandle component) throws TeamRepositoryException  {

        BaseConfigurationQueryModel.ConfigurationQueryModel QM = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(QM);
        // Arguments are created in the order string, enum, item handle, and the value array at 284
        // must supply name, type and component in that same order.
        IPredicate filter = QM.name()._eq(query.newStringArg())._and(QM.type()._eq(query.newEnumArg()))._and(QM.component()._eq(query.newItemHandleArg()));
        query.filter(filter);
        query.select(new ISelectionElement[] { QM.id() });
        query.setResultLimit(1); // just need one, if we have any

        IDataQueryResult result = getServerQueryService().queryData(query, new Object[] { name, configType, component });
        try {
            return !result.hasNext();
        }
        finally {
            result.close();
        }
    }

    // Returns an unexecuted query with one string argument that matches the name exactly and
    // selects only the id; callers set any result limit and supply the title.
    private IDataQuery getDataQueryComponentByTitle() {
        BaseComponentQueryModel.ComponentQueryModel QM = BaseComponentQueryModel.ComponentQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(QM);
        IPredicate filter = QM.name()._eq(query.newStringArg());
        query.filter(filter);
        query.select(new ISelectionElement[] { QM.id() });

        return query;
    }


    // Validates the request, links the new configuration to its parent or component, fills in the
    // remaining fields, saves it and updates the cache. A new stream with a parent also gets a
    // deliver session. Validation order matters: the type is checked before the parent rules, and
    // the duplicate-id and title checks come before any field is set.
    private void internalCreateConfiguration(Configuration newConfiguration, String parentConfigurationId, String componentId, String configurationTypeString, String title, String description) throws TeamRepositoryException {
        if (newConfiguration == null) {
            throw new TeamRepositoryException("newConfiguration is null"); //$NON-NLS-1$
        }

        if (configurationTypeString == null) {
            throw new TeamRepositoryException("configurationTypeString may not be null"); //$NON-NLS-1$
        }

        ConfigurationType configurationType = ConfigurationType.get(configurationTypeString);
        if (configurationType == null) {
            throw new TeamRepositoryException("Illegal value for configurationTypeString:  " + configurationTypeString); //$NON-NLS-1$
        }

        // Type value 3 is rejected outright and can never be created through this method.
        if (configurationType.getValue() == 3) {
            throw new TeamRepositoryException("May not create a configuration of type " + configurationType.getLiteral()); //$NON-NLS-1$
        }

        // Without a parent a component id is required, and the next check allows that case only
        // for type 0.
        if (parentConfigurationId == null && componentId == null) {
            throw new TeamRepositoryException("parentConfigurationId may be null only if component id is not null."); //$NON-NLS-1$
        }

        if (parentConfigurationId == null && configurationType.getValue() != 0) {
            throw new TeamRepositoryException("parentConfigurationId may be null only if configurationType is CONFIG_TYPE_WORKSPACE"); //$NON-NLS-1$
        }

        // A duplicate id already in the cache is rejected before anything is saved.
        if (cacheManager.getConfigurationFromCache(newConfiguration.getId()) != null) {
            throw new TeamRepositoryException("configurationId already exists: " + newConfiguration.getId()); //$NON-NLS-1$
        }

        if (title == null) {
            throw new TeamRepositoryException("title is null"); //$NON-NLS-1$
        }

        // Taken before the parent checks but used only if the caller did not preset a creation
        // time at 394.
        Timestamp creationTimestamp = getNextTimestamp();

        Configuration parent = null;
        if (parentConfigurationId != null) {
            parent = cacheManager.getConfigurationFromCache(parentConfigurationId);

            // The parent's kind must match the new type: type 0 needs a baseline parent, types 1
            // and 2 need a stream parent.
            if (configurationType.getValue() == 0 && !parent.isBaseline()) {
                throw new TeamRepositoryException("Streams can only inherit from baselines"); //$NON-NLS-1$
            }

            if (configurationType.getValue() == 1 && !parent.isStream()) {
                throw new TeamRepositoryException("Baselines can only inherit from streams"); //$NON-NLS-1$
            }

            if (configurationType.getValue() == 2 && !parent.isStream()) {
                throw new TeamRepositoryException("Change sets can only inherit from streams"); //$NON-NLS-1$
            }

            // An archived parent is allowed only when the new configuration is itself marked
            // archived.
            if (parent.isArchived() && !newConfiguration.isArchived()) {
                throw new TeamRepositoryException("Cannot create a new configuration with an archived parent"); //$NON-NLS-1$
            }
        }

        if (parent != null) {
            newConfiguration.setParent(parent);
            // The component always comes from the parent when one is given, so componentId is
            // ignored in that case.
            newConfiguration.setComponent(parent.getComponent());

            if (configurationType.getValue() == 1) {
                // A new baseline copies its stream parent's dependents. If that list is empty, it
                // copies from the stream's own parent instead, and the parent variable is
                // reassigned to that configuration.
                List<Configuration> parentDependents = parent.getDependents();
                if (parentDependents != null && !parentDependents.isEmpty()) {
                    newConfiguration.getDependents().addAll(parentDependents);
                } else {
                    parent = cacheManager.getConfigurationFromCache(parent.getFullParent());
                    if (parent != null) {
                        parentDependents = parent.getDependents();
                        if (parentDependents != null && !parentDependents.isEmpty()) {
                            newConfiguration.getDependents().addAll(parentDependents);
                        }
                    }
                }
            } else if (configurationType.getValue() == 0) {
                // For type 0 the parent is a baseline, so its parent is looked up to copy the
                // context onto the new configuration.
                Configuration parentStream = cacheManager.getConfigurationFromCache(parent.getParent());
                // new stream and parent stream should be in the same context
                newConfiguration.setContext(parentStream.getContext());
            }
        } else {
            // The component-only path: componentId must resolve in the cache, or
            // ItemNotFoundException is thrown.
            ComponentHandle componentHandle = cacheManager.getComponentFromCache(componentId);
            if (componentHandle == null) {
                throw new ItemNotFoundException("component does not exist: " + componentId); //$NON-NLS-1$
            }

            newConfiguration.setComponent(componentHandle);
        }

        newConfiguration.setContextId(IContext.PUBLIC);

        // A creation time or creator preset by the caller is kept; defaults are filled only when
        // they are null.
        if (newConfiguration.getCreationTime() == null) {
            newConfiguration.setCreationTime(creationTimestamp);
        }

        if (newConfiguration.getCreator() == null) {
            newConfiguration.setCreator(getAuthenticatedContributor());
        }

        newConfiguration.setType(configurationType);

        // Streams and baselines get a free "title (n)" name instead of being rejected on a clash;
        // other types keep the given title.
        if (newConfiguration.isStream() || newConfiguration.isBaseline()) {
            title = getUniqueTitle(title, newConfiguration.getType(), newConfiguration.getComponent());
        }

        newConfiguration.setName(title);
        if (description != null) {
            newConfiguration.setDescription(description);
        }
        // only baseline is immutable
        if (configurationType.getValue() == 1) {
            newConfiguration.setImmutable(true);
        }

        // The saved item returned here, not newConfiguration, replaces the cache entry.
        Configuration updatedConfig = (Configuration) getRepositoryItemService().saveItem(newConfiguration);

        cacheManager.handleReplaceConfiguration(updatedConfig);

        // For a stream the parent was checked to be a baseline at 344, which
        // initiateDeliveredChangeUpdates asserts.
        if (updatedConfig.isStream() && parent != null) {
            initiateDeliveredChangeUpdates(updatedConfig, parent);
        }
    }

    // Returns the trimmed title if it is already unused for this type and component. Otherwise it
    // returns the title with the lowest free suffix. Example: with "Main", "Main (1)", "Main (2)"
    // and "Main (4)" taken, the suffixes {1, 2, 4} are sorted; the candidate rises from 1 to 3,
    // then stops at 4 because 4 > 3, giving "Main (3)".
    @Override
    public String getUniqueTitle(String title, ConfigurationType type, IComponentHandle component) throws TeamRepositoryException {
        long informed = startCounter();
        try {
            if (title == null) {
                // Null arguments raise the unchecked IllegalArgumentException, unlike the
                // TeamRepositoryException used by the other checks.
                throw new IllegalArgumentException("title is null"); //$NON-NLS-1$
            }

            if (type == null) {
                throw new IllegalArgumentException("type is null"); //$NON-NLS-1$
            }

            if (component == null) {
                throw new IllegalArgumentException("component is null"); //$NON-NLS-1$
            }

            title = title.trim();

            // 1st pass: check whether the name is already unique as given.
            if (isConfigurationUnique(title, type.getValue(), component)) {
                return title;
            }

            // make pattern, escape all `\', `%' and `_' characters in title with backslash (`\')
            StringBuilder builder = new StringBuilder();
            Pattern pattern = null;
            // The LIKE pattern escapes '%', '_' and '\' with '\', matching the escape character
            // given to _like. For "a_b" it becomes "%a\_b%(%)", which fetches candidate names that
            // the regex then narrows down.
            if (title.length() > 0) {
                builder.append('%');
                for (int i = 0; i < title.length(); i++) {
                    char c = title.charAt(i);
                    if ((c == '%') || (c == '_') || (c == '\\')) {
                        builder.append('\\');
                    }
                    builder.append(c);
                }
                // Pattern.quote makes regex metacharacters in the title literal. The regex accepts
                // only spaces around the title and a parenthesised number, so names such as "XMain
                // (2)" fetched by the leading '%' are discarded.
                pattern = Pattern.compile(" *" + Pattern.quote(title) + " *\\(( *\\d+ *)\\) *"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // An empty title matches bare "(n)" names, and the result is then formatted as
                // "(n)" without a leading title.
                pattern = Pattern.compile(" *\\(( *\\d+ *)\\) *"); //$NON-NLS-1$
            }
            builder.append("%(%)"); //$NON-NLS-1$
            String like = builder.toString();

            // 2nd pass: collect the numeric suffixes already used as "title (n)" with n >= 1
            //  and pick the lowest free one.
            int candidate = 1;
            BaseConfigurationQueryModel.ConfigurationQueryModel QM = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
            IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(QM);
            IPredicate filter = QM.component()._eq(query.newItemHandleArg())._and(QM.type()._eq(query.newEnumArg()))._and(QM.name()._like(query.newStringArg(),'\\'));
            query.filter(filter);
            query.select(new ISelectionElement[] { QM.name() });
            Set<Integer> suffixValueSet = null;
            IDataQueryResult result = getServerQueryService().queryData(query, new Object[] { component, type, like });
            try {
                while (result.hasNext()) {
                    String name = result.nextDataRow().getString(0);
                    Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        int suffixValue = Integer.parseInt(matcher.group(1));
                        // Only suffixes of 1 or more are kept, so a "(0)" entry never blocks
                        // candidate 1.
                        if (suffixValue >= candidate) {
                            if (suffixValueSet == null) {
                                suffixValueSet = new HashSet<Integer>();
                            }
                            suffixValueSet.add(suffixValue);
                        }
                    }
                }
            } finally {
                result.close();
            }
            // A null set means no suffixed name exists, and candidate stays 1.
            if (suffixValueSet != null) {
                List<Integer> existingList = new ArrayList<Integer>(suffixValueSet);
                Collections.sort(existingList);
                for (int existing : existingList) {
                    if (existing > candidate) {
                        // gap found
                        break;
                    }
                    ++candidate;
                }
            }
            return (title.length() == 0) ? String.format("(%d)", candidate) : String.format("%s (%d)", title, candidate); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally {
            // Recorded on the internal counter, unlike the external counters used by the other
            // public methods.
            updateInternalCounter("getUniqueTitle", informed); //$NON-NLS-1$
        }
    }

    // Records a delivered DeliverSession from the parent baseline to the new stream and saves it.
    // It then queues DeliveredChangeUpdatesAsyncTask with the session's UUID to run after the
    // outermost transaction. The asserts take effect only when assertions are enabled.
    private void initiateDeliveredChangeUpdates(Configuration newStream, Configuration parentBaseline) throws TeamRepositoryException {
        assert newStream != null;
        assert newStream.isStream();
        assert parentBaseline != null;
        assert parentBaseline.isBaseline();
        assert newStream.getParent().getItemId().equals(parentBaseline.getItemId());

        // The session item is held in a variable named stream; its creation time and title are
        // copied from the new stream.
        final DeliverSession stream = (DeliverSession) IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getDeliverSession().getName(), "com.ibm.team.vvc").createItem(); //$NON-NLS-1$

        stream.setCreationTime(newStream.getCreationTime());
        stream.setContextId(IContext.PUBLIC);
        stream.setType(DeliverOperationType.DELIVER_LITERAL);
        stream.setSource(parentBaseline);
        stream.setTarget(newStream);
        stream.setTitle(newStream.getName());
        stream.setState(DeliverSessionState.DELIVERED_LITERAL);

        getRepositoryItemService().saveItem(stream);

        DeliveredChangeUpdatesTaskInput taskInput = new DeliveredChangeUpdatesTaskInput(stream.getItemId().getUuidValue());

        getInternalTransactionService().queuePostOutermostTransactionTask (
                                        "com.ibm.team.repository.vvc", //$NON-NLS-1$
                                        "DeliveredChangeUpdatesAsyncTask", //$NON-NLS-1$
                                        new EObject[] { taskInput } );
    }

    // Returns the cached configuration's name. A null id throws TeamRepositoryException, and an id
    // missing from the cache throws ItemNotFoundException.
    @Override
    public String getConfigurationTitle(String configurationId) throws TeamRepositoryException {
        long informed = startCounter();
        try {
            String title = null;

            if (configurationId == null) {
                throw new TeamRepositoryException("Illegal value for configurationId: null"); //$NON-NLS-1$
            }

            Configuration config = cacheManager.getConfigurationFromCache(configurationId);
            if (config == null) {
                throw new ItemNotFoundException("configurationId does not exist: " + configurationId); //$NON-NLS-1$
            }

            title = config.getName();
            return title;
        }
        finally {
            updateExternalCounter("getConfigurationTitle", informed);  //$NON-NLS-1$
        }
    }

    // Returns the component's id string, not its handle. It resolves the configuration, takes its
    // component handle, and looks the component up in the cache; a missing handle or a missing
    // component each raises its own exception.
    @Override
    public String getComponent(String configurationId) throws TeamRepositoryException {
        long informed = startCounter();
        try {
            if (configurationId == null) {
                throw new TeamRepositoryException("configurationId is null"); //$NON-NLS-1$
            }

            Configuration configuration = getConfigurationFromCache(configurationId, "configuration", true, null, null); //$NON-NLS-1$
            IComponentHandle componentHandle = configuration.getComponent();
            if (componentHandle == null) {
                throw new TeamRepositoryException ("configuration has no component: " + configuration); //$NON-NLS-1$
            }

            Component component = cacheManager.getComponentFromCache(componentHandle);
            if (component == null) {
                throw new ItemNotFoundException("component does not exist: " + componentHandle); //$NON-NLS-1$
            }

            return component.getId();
        }
        finally {
            updateExternalCounter("getComponent", informed);  //$NON-NLS-1$
        }
    }

}
