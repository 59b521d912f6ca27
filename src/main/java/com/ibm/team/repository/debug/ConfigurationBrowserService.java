/*
 * Serves a REST browser over the tree of stream and baseline configurations, and can also add to
 * that tree. GET on the root lists configurations that have no parent. GET on an id builds a
 * detail view. The two PUT methods create a root stream or a child configuration, then redirect to
 * the new item's UUID. Each view is a bean that loads its data eagerly in its constructor: it
 * fetches complete items through the repository item service and lists or counts children through
 * the server query service. Services are looked up from the servlet on every use.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.vvc.IInternalConfigurationManagementService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.rest.SystemPropertyEnabledGuard;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

/**
 * The Configuration Browser service.
 */
@RestResource(
    path     = "/configBrowser",
    messages = "nls/messages")
@Service(
    requiredServices = {
        IConfigurationManagementService.class,
        IInternalConfigurationManagementService.class,
        IRepositoryItemService.class,
        IServerQueryService.class
    })
public class ConfigurationBrowserService extends DebugRestServlet implements IConfigurationBrowserService {

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // REST interface methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    @RestMethod(name="GET", path="/")
    public List<ConfigurationChildBean> getRootStreams() throws TeamRepositoryException {

        // Return the top-level (root) streams
        return getConfigurationChildren(null);
    }

    // Only a handle is built here, without any fetch; the item is fetched, and an unknown id would
    // surface, inside the ConfigurationBean constructor.
    @RestMethod(name="GET", path="/{configId}")
    public ConfigurationBean getConfiguration(@Attr UUID configUUID) throws TeamRepositoryException {

        ConfigurationHandle h = (ConfigurationHandle)IConfiguration.ITEM_TYPE.createItemHandle(configUUID, null);
        return new ConfigurationBean(h);
    }

    // Reachable only when the guard below allows it; the request body is the plain name of the new
    // root stream.
    @RestMethod(name="PUT", path="/", guards = ConfigurationBrowserCreateConfigurationsGuard.class)
    public Redirect createRootConfiguration(@Content String name) throws TeamRepositoryException {

        // Both the new configuration and its new component get the public context id before
        // creation.
        IConfiguration config = (IConfiguration)IConfiguration.ITEM_TYPE.createItem();
        config.setName(name);
        config.setContextId(IContext.PUBLIC);

        IComponent component  = (IComponent)IComponent.ITEM_TYPE.createItem();
        component.setContextId(IContext.PUBLIC);
        // The component id is a freshly generated UUID string, so repeated calls with the same
        // name still produce distinct components.
        component.setId(UUID.generate().getUuidValue());
        component.setName("Created by the ConfigurationBrowserService");

        // The root stream and its component are created in one call; the configuration's item id
        // is read only after this returns, for the redirect.
        getConfigurationManagementService().createRootStream(config, component);

        // The redirect carries the new configuration's UUID value, the same form that the GET on
        // an id accepts.
        return new Redirect(config.getItemId().getUuidValue());
    }

    // The path segment names the parent configuration, and the body is the new child's name.
    @RestMethod(name="PUT", path="/{configId}", guards = ConfigurationBrowserCreateConfigurationsGuard.class)
    public Redirect createConfiguration(@Attr String configId, @Content String name) throws TeamRepositoryException {

        IConfiguration config = (IConfiguration)IConfiguration.ITEM_TYPE.createItem();
        config.setName(name);
        config.setContextId(IContext.PUBLIC);

        UUID configUUID = UUID.valueOf(configId);
        ConfigurationHandle parentHandle = (ConfigurationHandle)IConfiguration.ITEM_TYPE.createItemHandle(configUUID, null);
        // The parent is fetched in full because its baseline flag decides which kind of child is
        // created.
        IConfiguration parent = (IConfiguration)getRepositoryItemService().fetchItem(parentHandle, IRepositoryItemService.COMPLETE);

        // Child kinds alternate: a baseline parent gets a new stream, and a stream parent gets a
        // new baseline. For example, PUT on a root stream yields a baseline, and PUT on that
        // baseline yields a stream.
        if( parent.isBaseline() )
            getConfigurationManagementService().createStream(config, parent);
        else
            getConfigurationManagementService().createBaseline(config, parent);

        return new Redirect(config.getItemId().getUuidValue());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private List<ConfigurationChildBean> getConfigurationChildren(IConfigurationHandle parent)
            throws TeamRepositoryException {

        // Filled in query result order; stays empty when nothing matches.
        List<ConfigurationChildBean> children = new LinkedList<ConfigurationChildBean>();

        IBaseConfigurationQueryModel.IConfigurationQueryModel m
                = IBaseConfigurationQueryModel.IConfigurationQueryModel.ROOT;

        IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);

        // A null parent matches configurations whose parent is null, which is how getRootStreams
        // gets the top level; otherwise only direct children of the given handle match.
        if( parent == null )
            q.filter(m.parent()._isNull());
        else
            q.filter(m.parent()._eq(parent));

        // No query parameters are needed because the parent handle is written into the filter
        // itself.
        IItemQueryResult result
                = getServerQueryService().queryItems(q, IServerQueryService.EMPTY_PARAMETERS);
        try {
            while( result.hasNext() ) {
                IConfigurationHandle h = (IConfigurationHandle)result.nextHandle();
                children.add(new ConfigurationChildBean(h));
            }
        } finally {
            // Closing in finally releases the result even if building a child bean throws partway
            // through the loop.
            result.close();
        }

        return children;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Nested classes
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public class ConfigurationBean
    {
        private String name;
        private String type;
        private String description;
        /**
         * Link back to the parent's page; for a root configuration it points at the configBrowser
         * listing with the text "null".
         */
        private Link parentConfig;
        private Timestamp creationTime;
        private ComponentBean component;
        private List<ConfigurationChildBean> children;
        /**
         * Set to -1 on a server that is not configuration aware; getNumVersions renders that as
         * "n/a".
         */
        private int numVersions;

        /**
         * Construction does all the work: one fetch for the configuration, one for its component,
         * and for each direct child another fetch plus a count query.
         */
        public ConfigurationBean(IConfigurationHandle h) throws TeamRepositoryException {
            initializeFromHandle(h);
        }

        private void initializeFromHandle(IConfigurationHandle h) throws TeamRepositoryException {
            IConfiguration config = (IConfiguration)getRepositoryItemService().fetchItem(h, IRepositoryItemService.COMPLETE);

            name = config.getName();
            // Any configuration that is not a baseline is reported as "STREAM".
            type = config.isBaseline() ? "BASELINE" : "STREAM";
            description = config.getDescription();

            if( config.getParent() == null )
                parentConfig = new Link("null", "configBrowser/");
            else
                parentConfig = new Link(config.getParent().getItemId().getUuidValue(),
                    "configBrowser/" + config.getParent().getItemId().getUuidValue());

            creationTime = config.getCreationTime();
            component = new ComponentBean(config.getComponent());
            // Uses the same query as the root listing, filtered to this configuration's handle.
            children = getConfigurationChildren(h);

            // Version counts are only available on a configuration aware server
            numVersions = SimpleServerDescription.INSTANCE.isConfigurationAware()
                    ? getInternalConfigurationManagementService().getTotalVersionsInConfiguration(config)
                    : -1;
        }

        public String getName()                                 { return name;        }
        public String getType()                                 { return type;        }
        public String getDescription()                          { return description; }
        public Link   getParentConfig()                         { return parentConfig; }
        public Timestamp getCreationTime()                      { return creationTime; }
        public ComponentBean getComponent()                     { return component; }
        public List<ConfigurationChildBean> getChildren()       { return children; }
        /**
         * For example, 42 renders as "42" and -1 renders as "n/a".
         */
        public String getNumVersions()                          { return numVersions < 0 ? "n/a" : Integer.toString(numVersions); }
    }

    // Snapshot of a component's item id, name and id, fetched once when the bean is constructed.
    public class ComponentBean
    {
        private final UUID itemId;
        private final String name;
        private final String id;

        public ComponentBean(IComponentHandle h) throws TeamRepositoryException {
            IComponent component = (IComponent)getRepositoryItemService().fetchItem(h, IRepositoryItemService.COMPLETE);

            this.itemId = component.getItemId();
            this.name = component.getName();
            this.id = component.getId();
        }

        public UUID getItemId() { return itemId; }
        /**
         * A missing name is rendered as the string "null" instead of a null value.
         */
        public String getName() { return name == null ? "null" : name; }
        public String getId()   { return id; }
    }

    // Summary row used in listings: a link to the configuration, a link for its optional id, and
    // its count of direct children.
    public class ConfigurationChildBean
    {
        /**
         * Returned by getConfigId, yet it links the item UUID; the configuration's own id string
         * goes into configIdValue.
         */
        private Link configItemId;
        private String name;
        private int childCount;
        /**
         * Stays null when the configuration has no id.
         */
        private Link configIdValue;


        public ConfigurationChildBean(IConfigurationHandle h) throws TeamRepositoryException {
            initializeFromHandle(h);
        }

        private void initializeFromHandle(IConfigurationHandle h) throws TeamRepositoryException {
            // Fetched as the concrete Configuration type rather than through IConfiguration.
            Configuration config = (Configuration)getRepositoryItemService().fetchItem(h, IRepositoryItemService.COMPLETE);

            this.configItemId = new Link(config.getItemId().getUuidValue(), "configBrowser/" + config.getItemId().getUuidValue());
            this.name = config.getName();

            // Link the configuration's id, if it has one
            if( config.getId() != null )
                this.configIdValue = new Link(config.getId(), "configBrowser/" + config.getItemId().getUuidValue());

            // Calculate the number of children
            IBaseConfigurationQueryModel.IConfigurationQueryModel m
                    = IBaseConfigurationQueryModel.IConfigurationQueryModel.ROOT;

            // A data query selecting a count lets the children be counted without fetching any of
            // them.
            IDataQuery q = (IDataQuery)IDataQuery.FACTORY.newInstance(m);
            // The parent is a handle placeholder, bound from the argument array that is passed to
            // queryData below.
            q.filter(m.parent()._eq(q.newItemHandleArg()));
            q.select(q.count());

            // Query for the data
            IDataQueryResult result = getServerQueryService().queryData(q, new Object[]{h});
            try {
                // A count query yields one row; column 0 holds the number of direct children,
                // which is zero for a leaf.
                IDataRow row = result.nextDataRow();
                this.childCount = row.getInt(0);
            } finally {
                // Closed in finally so the result is released even if reading the row throws.
                result.close();
            }
        }

        public Link   getConfigId()  { return configItemId; }
        public String getName()      { return name; }
        public int    getChildCount() { return childCount; }
        public Link   getConfigIdValue() { return configIdValue; }
    }

    // Gates both PUT methods on the system property whose name is passed to
    // SystemPropertyEnabledGuard.
    public static class ConfigurationBrowserCreateConfigurationsGuard extends SystemPropertyEnabledGuard
    {
        public ConfigurationBrowserCreateConfigurationsGuard()
        {
            super("com.ibm.team.repository.debug.createConfigurationsEnabled");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Servlet service lookup methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private IConfigurationManagementService getConfigurationManagementService() {
        // Each service accessor goes through getService; the four classes fetched here are the
        // ones listed in the Service annotation's requiredServices.
        return getService(IConfigurationManagementService.class);
    }

    private IInternalConfigurationManagementService getInternalConfigurationManagementService() {
        return getService(IInternalConfigurationManagementService.class);
    }

    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IServerQueryService getServerQueryService() {
        return getService(IServerQueryService.class);
    }
}
