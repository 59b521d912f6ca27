package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.internal.registry.ExtensionServiceRegistry;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceNotFoundException;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;

/**
 * Base for repository services. Bound services are kept in two maps keyed by qualified interface
 * name. Every change to those maps, and to the configuration map, happens under the write lock of
 * bindLock.
 */
public abstract class AbstractService implements IService {

    /**
     * Bind, unbind and configuration updates take the write lock; lookups take the read lock. The
     * lock is reentrant, so callbacks such as activate() or configurationChanged() that run under
     * the write lock can still call getService or getConfigurationProperty on the same thread.
     */
    private final ReadWriteLock bindLock = new ReentrantReadWriteLock();

    /**
     * Created on the first required bind and never set back to null. Removing required services
     * clears it rather than discarding it.
     */
    private Map<String, Object> requiredServicesMap;

    /**
     * Stays null until the first optional bind. removeOptionalService reports that state with its
     * own error.
     */
    private Map<String, Object> optionalServicesMap;

    /**
     * The key is the fully-qualified name of a configuration property or
     * extension and the value is the corresponding value.
     */
    private Map<String, Object> configurationPropertiesMap;

    private static final String FORWARD_SLASH = "/";

    /**
     * Constructor
     */
    protected AbstractService() {
    }

    /**
     * This method is called after all required services are bound.
     * <p>
     * If this method throws an exception then the entire bind operation is canceled.
     * </p>
     * <p>
     * The default implementation of this method is empty.
     * </p>
     */
    protected void activate() {
        // empty default implementation
        // override when necessary
    }

    /**
     * Adds an optional service to this service.  If the key already exists
     * before adding the service then an exception is thrown.
     *
     * @param serviceName The qualified name of the service interface type.
     * @param service The service instance.
     * 
     * @throws IllegalArgumentException if a service with the given key
     * already exists.
     */
    private void addOptionalService(String serviceName, Object service) {

        if(optionalServicesMap == null) {
            optionalServicesMap = new HashMap<String,Object>(17);
        }

        addService(optionalServicesMap, serviceName, service);
    }

    /**
     * Adds a required service to this service.  If the key already
     * exists before adding the service then an exception is thrown.
     *
     * @param name The qualified name of the service interface type.
     * @param service The service instance.
     * 
     * @throws IllegalArgumentException if a service with the given key
     * already exists.
     */
    private void addRequiredService(String name, Object service) {

        if(requiredServicesMap == null) {
            requiredServicesMap = new HashMap<String,Object>(17);
        }

        addService(requiredServicesMap, name, service);
    }

    /**
     * Adds the required services specified in the <code>map</code> argument.
     *
     * @param map A map.
     */
    private void addRequiredServices(Map<String,Object> map) {

        Set<Map.Entry<String,Object>> entries = map.entrySet();

        for(Map.Entry<String,Object> entry : entries) {
            String name = entry.getKey();
            Object service = entry.getValue();
            addRequiredService(name, service);
        }
    }

    /**
     * Adds the <code>serviceName</code> and <code>service</code> to
     * the <code>services</code> map.  If an entry with the given
     * <code>serviceName</code> already exists then an exception is
     * thrown.
     *
     * @param services A non-null map of services.
     * 
     * @param serviceName The qualified name of the service interface type.
     * 
     * @param service The service instance.
     * 
     * @throws IllegalArgumentException if a service with the given key
     * already exists.
     */
    private void addService(Map<String,Object> services, String serviceName, Object service) {

        // Wrapping happens before the duplicate check, so the stored value is the wrapper.
        // getService(Class) therefore checks assignability against the wrapper's class, not the
        // original instance's.
        service = wrapService(serviceName, service);

        // A duplicate name throws and leaves the entry already stored in place.
        boolean exists = services.containsKey(serviceName);

        if(exists) {
            throw new IllegalArgumentException(NLS.bind("The key ''{0}'' already exists!", serviceName));
        }

        services.put(serviceName, service);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note: this implementation is declared final.
     * </p>
     */
    @Override
    public final void bindOptionalService(String serviceName, Object service) {
        // The write lock is held while optionalServiceAcquired runs, so lookups from other threads
        // wait until the callback returns.
        Lock writeLock = bindLock.writeLock();
        writeLock.lock();
        try {
            // Added before the callback so the callback can already look the service up. If the
            // callback throws, the entry is not removed here.
            addOptionalService(serviceName, service);
            try {
                optionalServiceAcquired(serviceName, service);
            }
            catch(Throwable t) {
                String message = NLS.bind("An error occurred in ''{0}'' while acquiring the optional service class ''{1}''", 
                                          getClass().getName(),             // 0
                                          serviceName);                     // 1
                // getLog() resolves the component id. If that fails, it throws, and its exception
                // replaces this one.
                getLog().error(message, t);
                throw new RuntimeException(message, t);        
            }
        }
        finally{
            writeLock.unlock();
        }
    }

    /**
     * Binds the services described in the <code>map</code> to this service. Keys are qualified
     * service interface names and values are service instances.
     * <p>
     * If necessary, subclasses may override the {@link #activate()} method, which is called
     * once all services are bound.
     * </p>
     * <p>
     * Note: this implementation is declared final.
     * </p>
     *
     * @param map A non-null map of services.
     *
     * @throws IllegalArgumentException if <code>map</code> is <code>null</code>.
     */
    @Override
    public final void bindRequiredServices(Map<String,Object> map) {

        // Checked before taking the lock, so a null map changes no state.
        if(map == null) {
            throw new IllegalArgumentException("map must not be null");      // internal error, do not externalize
        }

        Lock writeLock = bindLock.writeLock();

        writeLock.lock();
        try {

            // Rule: a failed bind leaves no required services bound. If adding any entry (a
            // duplicate name, for example) or activate() throws, the whole required map is
            // cleared. That includes entries added earlier in the loop, and the exception still
            // propagates.
            boolean success = false;

            try {
                addRequiredServices(map);
                // Runs only after every entry in the map was added, still under the write lock.
                activate();
                success = true;
            }
            finally{
                if(!success) {
                    removeRequiredServices();
                }
            }
        }
        finally{
            writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void checkValidTransaction(int validTxnMask)  {
        // Looked up in the global TeamServiceRegistry, not among the services bound to this
        // instance.
        IPrimitiveTransactionService transactionService = TeamServiceRegistry.INSTANCE.getService(IPrimitiveTransactionService.class);
        transactionService.checkValidTransaction(validTxnMask);
    }

    /**
     * This method is called whenever the configuration properties and/or
     * extensions change.
     * <p>
     * At the point that this method is called the key configuration
     * properties values are available via the
     * {@link #getConfigurationProperty(String)} method.
     * </p>
     * <p>
     * The default implementation of this method is empty.
     * </p>
     */
    protected void configurationChanged() {
        // empty default implementation to be overridden when necessary
    }

    /**
     * This method is called before all required services are removed.
     * <p>
     * The default implementation of this method is empty.
     * </p>
     */
    protected void deactivate() {
        // empty default implementation
        // override when necessary
    }

    /**
     * Returns a {@link IContributorHandle handle} for the authenticated contributor
     * that is associated with the current request.
     *
     * @return a {@link IContributorHandle handle} for the authenticated contributor
     * that is associated with the current request, or <code>null</code> if there
     * is no authenticated contributor.
     */
    public final IContributorHandle getAuthenticatedContributor() {

        ITeamServiceContext serviceContext = getTeamServiceContext();

        // Null when the current thread has no team service context.
        if(serviceContext == null) {
            return null;
        }

        UUID uuid = serviceContext.getContributorUUID();

        if(uuid == null) {
            return null;
        }

        // A new handle is built from the UUID on each call.
        IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(uuid, null);

        return handle;
    }

    /**
     * Returns an {@link IContributorRecordHandle handle} for the authenticated contributor  
     * that is associated with the current request.
     *
     * @return an {@link IContributorRecordHandle handle} for the authenticated contributor  
     * that is associated with the current request, or <code>null</code> if there
     * is no authenticated contributor.
     */
    public final IContributorRecordHandle getAuthenticatedContributorRecord() {

        ITeamServiceContext serviceContext = getTeamServiceContext();

        if(serviceContext == null) {
            return null;
        }

        UUID uuid = serviceContext.getContributorRecordUUID();

        if(uuid == null) {
            return null;
        }

        IContributorRecordHandle handle = (IContributorRecordHandle) IContributorRecord.ITEM_TYPE.createItemHandle(uuid, null);
        return handle;
    }

    /**
     * Returns a List of {@link IContributorIdentity}s for the authenticated contributor  
     * that is associated with the current request.
     *
     * @return a List of {@link IContributorIdentity}s for the authenticated contributor  
     * that is associated with the current request, or <code>null</code> if there
     * is no authenticated contributor.
     */
    public final List<IContributorIdentity> getAuthenticatedContributorIdentities() {

        ITeamServiceContext serviceContext = getTeamServiceContext();

        if(serviceContext == null) {
            return null;
        }

        // A null array gives null, but an empty array gives an empty list, so callers need to
        // handle both.
        UUID[] uuid = serviceContext.getContributorIdentities();

        if (uuid == null) {
            return null;
        }

        // The list keeps the order of the array returned by the context.
        ArrayList<IContributorIdentity> result = new ArrayList<IContributorIdentity>(uuid.length);
        for (UUID u: uuid)
            result.add(IContributorIdentity.FACTORY.create(u));
        return result;
    }

    /**
     * Convenience method to retrieve a <code>java.lang.Boolean</code> configuration property
     * value.
     *
     *
     * @return The current configuration property value.
     *
     * @return Returns <code>null</code> if the value does not exist.
     */
    protected final Boolean getBooleanConfigProperty(String propertyId) {

        Object object = getConfigurationProperty(propertyId);

        if(object == null) {
            return null;
        }

        // A stored value of another type throws ClassCastException rather than returning null.
        Boolean value = (Boolean) object;
        return value;
    }

    /**
     * Gets locales supported by the client that accesses this repository service.
     * <p>
     * The returned list is ordered starting with the most desired locale.
     * 
     * @return locales of the client in the order from that client's most desired
     * locale to least desired.
     *
     */
    protected Enumeration<Locale> getClientLocales() {
        Enumeration<Locale> enumeration = ClientMessages.getLocales();
        return enumeration;
    }

    /**
     * Returns a message appropriate to the locale supported
     * by the client that accesses this repository service.
     * The actual locale depends on the availability of translated messages,
     * and the locales and locale priorities that the client supports.
     * <p>
     * If no client session object can be found,
     * or if no client-specific locale information exists in the client session object,
     * then this methods returns the message appropriate to the server locale.
     *
     * @param bundleName the name of the resource bundle.
     * <p>
     * The format of the bundleName parameter follows the format of resource bundle names for java.util.ResourceBundle.
     * <p>
     *
     * @param key  Identifies the message within the collection of messages specified by the bundleName 
     *             parameter.
     * <p>
     *
     * @return the localized message. If no message can be found with that name in any locale,
     *         then the given key is returned.
     *
     */
    protected String getClientMessage(String bundleName, String key) {
        String message = ClientMessages.getString(this, bundleName, key);
        return message;
    }

    /**
     * Returns the component id of this service.
     *
     * @return the component id of this service.
     *
     * @throws RuntimeException if no component id can be found.
     */
    @Override
    public String getComponentId() {

        // First check service providers.
        String id = ServiceProviderRegistry.INSTANCE.getComponentId(this);

        if(id != null) {
            return id;
        }

        // Otherwise look it up in the extension service registry.
        id = ExtensionServiceRegistry.INSTANCE.getComponentId(this);

        if(id == null) {
            // getLog() depends on this method, so every error path that logs through getLog() also
            // throws here when no id is found.
            throw new RuntimeException(NLS.bind("Failed to get the component id for service ''{0}''", getClass().getName()));     // internal error, do not externalize
        }

        return id;
    }

    /**
     * Returns the current configuration property value for the given property id.
     *
     * @param propertyId The property id which cannot be <code>null</code>. Note:
     * this should always be a qualified property id in the form
     * <code>component-id/property-id</code>.
     *
     * @return The current configuration property value.
     *
     * @return Returns <code>null</code> if the value does not exist.
     *
     * @throws IllegalArgumentException if the property id is null.
     */
    protected final Object getConfigurationProperty(String propertyId) {

        if(propertyId == null) {
            throw new IllegalArgumentException("propertyId must not be null");       // internal error, do not externalize
        }

        // Many readers can proceed together, but a read waits while a bind, unbind or
        // configuration update holds the write lock.
        Lock readLock = bindLock.readLock();

        readLock.lock();
        try {

            Object propertyValue;

            // Null before the first configuration update, or after an update with a null map. Any
            // id then reads as absent.
            if(configurationPropertiesMap == null) {
                propertyValue = null;
            }
            else {
                propertyValue = configurationPropertiesMap.get(propertyId);
            }

            return propertyValue;
        }
        finally {
            readLock.unlock();
        }

    }

    /**
     * Convenience method to retrieve an <code>java.lang.Integer</code> configuration property
     * value.
     *
     * @return The current configuration property value.
     *
     * @return Returns <code>null</code> if the value does not exist.
     */
    protected final Integer getIntegerConfigProperty(String propertyId) {

        Object object = getConfigurationProperty(propertyId);

        if(object == null) {
            return null;
        }

        // Same rule as the Boolean getter: a value of another type throws ClassCastException.
        Integer value = (Integer) object;
        return value;
    }

    /**
     * Returns the logger for this service.
     * <p>
     * Note: this method is declared final.
     *
     * @return The logger non-null.
     */
    public final Log getLog() {
        // The component id and logger are looked up on every call; nothing is cached here.
        String id = getComponentId();
        Log log = LogFactory.getLog(id);
        return log;
    }

    /**
     * Convenience method to retrieve a <code>java.lang.Long</code> configuration property
     * value.
     *
     * @return The current configuration property value.
     *
     * @return Returns <code>null</code> if the value does not exist.
     */
    protected final Long getLongConfigProperty(String propertyId) {

        Object object = getConfigurationProperty(propertyId);

        if(object == null) {
            return null;
        }

        Long value = (Long) object;
        return value;
    }

    /**
     * Returns the configured Jazz Team Server URI.
     * <p>
     * If no URI can be found then <code>null</code> is returned.  The last character
     * in the returned URI is guaranteed to be a '/' character (Unicode U+002F).
     * </p>
     *
     * @return The URI of the Jazz Team Server  or <code>null</code>.
     */
    protected String getConfiguredTeamServerURI() {

        String jtsURI = null;

        try {
            // An IllegalArgumentException from the lookup or the call leaves the result null.
            // Other exceptions propagate.
            jtsURI = (getService(IServerDescriptionService.class)).getConfiguredJazzTeamServerURI();
        }
        catch(IllegalArgumentException e) {
            // service not available, result stays null
         }

        // A non-null result must end with '/'.
        if(jtsURI != null) {
            // Appends one slash only when it is missing, so a value already ending in '/' is
            // returned unchanged and a slash is never doubled.
            if(jtsURI.charAt(jtsURI.length() - 1) != '/') {
                jtsURI += '/';
            }
        }

        return jtsURI;
    }

    /**
     * {@inheritDoc}
     */
    public String getPublicRepositoryURL() {
        String publicRepositoryURL = null;
         try {
            // Fallback order: IServerDescriptionService, then IBaseServerDescriptionService, then
            // this repository's own URL from the team service context.
            publicRepositoryURL = getService(IServerDescriptionService.class).getPublicUriRoot();
        } catch (IllegalArgumentException e) {
            // if IServerDescriptionService not available, use IBaseServerDescriptionService instead
            try {
                publicRepositoryURL = getService(IBaseServerDescriptionService.class).getPublicUriRoot();
            } catch (IllegalArgumentException e1) {
                //getPublicUriRoot not available either, ignore exception
            }
        } 
        if (publicRepositoryURL == null) {
           // if we don't have a public repository URL, fall back to this repository's URL
            publicRepositoryURL = getRepositoryURL();
        }

        // A non-null result must end with '/'.
        if(publicRepositoryURL != null) {
            if(publicRepositoryURL.charAt(publicRepositoryURL.length() - 1) != '/') {
                publicRepositoryURL += '/';
            }
        }

        return publicRepositoryURL; 
    }

    /**
     * {@inheritDoc}
     */
    public String getRepositoryContextRoot() {
        // The public URL always ends with '/', so the returned path does too. A URL whose path is
        // /ccm gives "/ccm/".
        String repositoryURL = getPublicRepositoryURL();
        try {
            return new URI(repositoryURL).getPath();
        } catch (URISyntaxException e) {
            getLog().warn(new StringBuilder("Could not parse ").append(repositoryURL).toString(), e);
            // An unparsable URL is logged and treated as the root context.
            return "/";
        }
    }

    /**
     * {@inheritDoc}
     */
    public final String getRepositoryURL() {
        // Requires a team service context on the current thread. Unlike the contributor getters,
        // there is no null check here.
        return getTeamServiceContext().getRepositoryURL();
    }

    /**
     * {@inheritDoc}
     */
    public final String getRequestRepositoryURL() {

        // The request's URL is preferred. The configured repository URL is used only when the
        // request carries none.
        String uri = getTeamServiceContext().getRequestRepositoryURL();
        if (uri == null) {
            uri = getTeamServiceContext().getRepositoryURL();
        }

        if (uri == null) {
            throw new IllegalStateException("Unable to retrieve repository URI");   //$NON-NLS-1$
        }

        // Whitespace is trimmed before the slash check, so " /ccm " becomes "/ccm/".
        uri = uri.trim();

        if (!uri.endsWith(FORWARD_SLASH)) {
            uri = uri + FORWARD_SLASH;
        }

        return uri;
    }

    /**
     * {@inheritDoc}
     */
    public String getLocalServerURL() {
        return getTeamServiceContext().getLocalServerURL();
    }

    /**
     * {@inheritDoc}
     */
    public String getPathForServiceAlias(String serviceAlias) {
        return TeamServletUtil.getPathForServiceAlias(serviceAlias);
    }

    /**
     * Returns the specified type of service that is either required by this
     * service or is an optional service that has already been bound. If the specified service is
     * not bound to this service then <code>this</code> is returned if the specified service type is
     * assignable from the type of this service.
     *
     * @param clazz The service interface type
     *
     * @return The service.
     *
     * @throws IllegalArgumentException if <code>clazz</code> is <code>null</code>.
     * @throws ServiceNotFoundException if the service cannot be found.
     */
    public final <T> T getService(Class<T> clazz) {

        if(clazz == null) {
            throw new IllegalArgumentException("clazz must not be null");   // internal error, do not externalize
        }

        // Lookup order: bound required services, then bound optional services, then this instance
        // itself if it implements clazz.
        String serviceName = clazz.getName();
        Object service = getService(serviceName);

        if(service != null) {
            Class<?> serviceClass = service.getClass();
            boolean assignable = clazz.isAssignableFrom(serviceClass);
            if(assignable) {
                // The unchecked cast cannot fail after the assignability check.
                T t = (T) service;
                return t;
            }
            // A bound service of the wrong type fails here with a RuntimeException; it does not
            // fall back to this instance.
            String message = NLS.bind("The service ''{0}'' cannot be cast to an instance of ''{1}''",   // internal error, do not externalize
                                      service,        // 0
                                      clazz);         // 1

            throw new RuntimeException(message);
        }

        Class<?> thisClass = getClass();
        // Lets a service request an interface it implements itself without binding itself.
        boolean self = clazz.isAssignableFrom(thisClass);

        if(self) {
            T t = (T) this;
            return t;
        }

        String message = NLS.bind("The service ''{0}'' failed to find the required service ''{1}''.  Check <prerequisites> in plugin.xml.",    // internal error, do not externalize
                                  this,      // 0
                                  clazz);    // 1

        throw new ServiceNotFoundException(message);
    }

    /**
     * Retrieves a service based on the qualified fully qualified interface type name.
     *
     * @param serviceName The qualified interface type name of the service.
     *
     * @return null if the service couldn't be found
     *
     * @throws IllegalArgumentException if <code>serviceName</code> is <code>null</code>.
     */
    protected final Object getService(String serviceName) {

        if(serviceName == null) {
            throw new IllegalArgumentException("serviceName must not be null");     // internal error, do not externalize
        }

        Object service = null;

        // The read lock covers only the map reads. The returned instance may be unbound by another
        // thread as soon as this method returns.
        Lock readLock = bindLock.readLock();
        readLock.lock();
        try {

            // A required service shadows an optional one registered under the same name.
            if(requiredServicesMap != null) {
                service = requiredServicesMap.get(serviceName);
            }

            if(service == null && optionalServicesMap != null) {
                service = optionalServicesMap.get(serviceName);
            }
        }
        finally{
            readLock.unlock();
        }

        return service;
    }

    /**
     * Retrieves the team service context for the current thread.
     * <p>
     * This data returned by this method provides various details about the service being run and
     * the context in which it was called.
     *
     * @return the team service context
     */
    protected final ITeamServiceContext getTeamServiceContext() {
        // Per-thread value that may be null; the contributor getters check for that.
        ITeamServiceContext serviceContext = TeamServiceContext.getCurrent();
        return serviceContext;
    }

    /**
     * Convenience method to retrieve an <code>java.lang.String</code> configuration property
     * value.
     *
     * @return The current configuration property value.
     *
     * @return Returns <code>null</code> if the value does not exist.
     */
    protected final String getStringConfigProperty(String propertyId) {

        Object object = getConfigurationProperty(propertyId);

        if(object == null) {
            return null;
        }

        String value = (String) object;
        return value;
    }

    /**
     * Returns the requested configuration version map.  The map's key is the component id and the
     * value is the requested configuration version.
     * <p>
     * Note: this method is declared final.
     *
     * @return The requested configuration version map.
     */
    protected final Map<String,String> getRequestingConfigurationVersions() {
        return ComponentConfigurationContext.requestingConfiguration();
    }

    /**
     * Returns the requested configuration version associated with the given component id.
     * <p>
     * Note: this method is declared final.
     *
     * @param componentId The qualified component id.  Cannot be <code>null</code>.
     *
     * @return The version.
     */
    protected final String getRequestingConfigurationVersionFor(String componentId) {
        return ComponentConfigurationContext.requestingConfiguration(componentId);
    }

    /**
     * Returns <code>true</code> if the requested configuration version associated with 
     * <code>componentId</code> is greater than or equal to the specified version.
     * <p>
     * Note: this method is declared final.
     *
     * @param componentId The component id.
     *
     * @param compareVersionParts The integer version elements to compare.
     *
     * @return true, if the requested version is greater than or equal to the specified
     * version.
     */
    protected final boolean isRequestingConfigurationGreaterOrEqual(String componentId, int... compareVersionParts) {
        return ComponentConfigurationContext.requestingConfigurationGreaterOrEqual(componentId, compareVersionParts);
    }

    /**
     * This method is called immediately after an optional service is bound to this service.
     * <p>
     * If necessary, subclasses may use this method to keep track of the services so
     * they can be used later.
     * </p>
     * <p>
     * The default implementation of this method is empty.
     * </p>
     *
     * @param service The service instance.
     * @param serviceName The service name.
     */
    protected void optionalServiceAcquired(String serviceName, Object service) {
        // empty default implementation;
        // override when necessary
    }

    /**
     * This method is called immediately before an optional service is unbound from this service.
     * <p>
     * If necessary, subclasses may use this method to stop using the services.
     * </p>
     * <p>
     * The default implementation of this method is empty.
     * </p>
     *
     * @param serviceName The service name.
     * @param service The service instance.
     */
    protected void optionalServiceReleased(String serviceName, Object service) {
        // empty default implementation;
        // override when necessary
    }

    /**
     * Removes the specified service from the set of optional services.
     *
     * @param serviceName Qualified class name of a service interface.
     *
     * @throws java.lang.IllegalArgumentException if the service name does not exist in the map of bound optional services.
     */
    private void removeOptionalService(String serviceName) {

        // Checked first because the map is only created on the first optional bind. Once created,
        // it is never nulled, so a later removal of an unknown name fails in removeService
        // instead.
        if(optionalServicesMap == null) {
            Class clazz = getClass();
            String thisServiceName = clazz.getName();
            String pattern = "The service ''{0}'' has no bound optional services.  Unable to remove the service ''{1}''.";    // internal error, do not externalize
            String message = NLS.bind(pattern,
                                      thisServiceName,       // 0
                                      serviceName);          // 1
            throw new IllegalArgumentException(message);
        }

        removeService(optionalServicesMap, serviceName);
    }

    /**
     * Removes all required services from this service.
     */
    private void removeRequiredServices() {
        if(requiredServicesMap != null) {
            requiredServicesMap.clear();
        }
    }

    /**
     * Removes the <code>serviceName</code> from the <code>services</code> map.
     * If the <code>serviceName</code> does not exist then an exception is thrown.
     *
     * @param map A non-null map of services.
     * @param serviceName The qualified name of the service interface type.
     * 
     * @throws IllegalArgumentException if <code>serviceName</code> does not exist.
     */
    private void removeService(Map<String,Object> map, String serviceName) {
        // remove returns null both for an absent name and for a name mapped to null; both cases
        // throw.
        Object service = map.remove(serviceName);

        if(service != null) {
            return;
        }

        throw new IllegalArgumentException(NLS.bind("The service ''{0}'' does not exist!", serviceName));        // internal error, do not externalize
    }

    /**
     * Runs the given block in a transaction through the primitive transaction service,
     * using the given read-only or update boolean, and returns the value returned from the block.
     *
     * @param block the ITransactionRunnable instance to run.
     * @param readOnly true if the transaction is read-only, false otherwise.
     *
     * @throws TeamRepositoryException if an exception occurs during transaction processing.
     * @throws IllegalArgumentException if block is null.
     *
     * @return The value returned by the run method of the block.
     *
     * @see ITransactionRunnable
     */
    public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block) throws TeamRepositoryException {
        if (block == null) {
            throw new IllegalArgumentException("block must not be null"); // internal error, do not externalize
        }

        // Looked up in the global registry on every call, not among this service's bound services.
        IPrimitiveTransactionService transactionService = TeamServiceRegistry.INSTANCE.getService(IPrimitiveTransactionService.class);
        T result = transactionService.runInTransaction(readOnly, block);
        return result;
    }

    /**
     * Runs the given block in a transaction with the
     * <em>READ_UNCOMMITTED</em> isolation level.
     *
     * @param block the ITransactionRunnable instance to run.
     * @return The value returned by the run method of the block.
     * @throws TeamRepositoryException if an exception occurs during transaction processing
     * or the transaction service is not available.
     * @throws IllegalArgumentException if block is null.
     */
    public <T> T runReadUncommittedTransaction(ITransactionRunnable<T> block) throws TeamRepositoryException {
        if(block == null) {
            throw new IllegalArgumentException("block must not be null");      // internal error, do not externalize
        }

        IPrimitiveTransactionService transactionService = TeamServiceRegistry.INSTANCE.getService(IPrimitiveTransactionService.class);
        // A missing transaction service is reported as a checked TeamRepositoryException.
        if(transactionService == null) {
            throw new TeamRepositoryException("ITransactionService is not activated");        // internal error, do not externalize
        }
        T result = transactionService.runReadUncommittedTransaction(block);
        return result;
    }

    /**
     * Runs the block with the given configuration set on the current team service context,
     * restoring the previous configuration afterwards.  Exceptions other than
     * TeamRepositoryException are wrapped in a TeamRepositoryException.
     */
    protected <E> E runWithActiveConfiguration(Callable<E> block, IConfiguration configuration) throws TeamRepositoryException {
        if (block == null) {
            throw new IllegalArgumentException("block must not be null"); // internal error, do not externalize
        }

        // Requires a team service context on the current thread.
        TeamServiceContext currentTSC = TeamServiceContext.getCurrent();
        // The previous configuration is saved, so nested calls each restore their own predecessor
        // as they unwind.
        IConfiguration oldConfiguration = currentTSC.getConfiguration();
        currentTSC.setConfiguration(configuration);
        
        try {
            return block.call();
        } catch (TeamRepositoryException teamRepoExc) {
            throw teamRepoExc;
        } catch (Exception exc) {
            // Checked and runtime exceptions other than TeamRepositoryException are wrapped.
            // Errors are not caught and pass through unchanged.
            throw new TeamRepositoryException(exc);
        } finally {
            // Restored even when the block throws.
            currentTSC.setConfiguration(oldConfiguration);
        }
    }

    /**
     * Sets the map of configuration property id/value pairs and extensions.
     *
     * @param map The map.  May be <code>null</code> or empty.
     */
    private void setConfigurationPropertiesMap(Map<String, Object> map) {

        // Also called from updateConfigurationProperties while the write lock is already held;
        // reentrancy lets the same thread lock it again.
        Lock writeLock = bindLock.writeLock();

        writeLock.lock();
        try {
            // Stores the given reference; no copy is made here.
            this.configurationPropertiesMap = map;
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Sets the properties (metadata) for OSGi services registered by this component.
     * 
     * @param serviceInterfaceClass the service interface 
     * whose service properties are being set. Cannot be <code>null</code>.
     * 
     * @param properties the service properties in the form of a Dictionary object.
     * Cannot be <code>null</code>.
     * 
     * @throws IllegalArgumentException if either <code>serviceInterfaceClass</code> or <code>properties</code>
     * is <code>null</code>.
     */
    protected final void setProvidedServiceProperties(Class<?> serviceInterfaceClass, Dictionary<String,String> properties) {
        if(serviceInterfaceClass == null) {
            throw new IllegalArgumentException("serviceInterfaceClass must not be null");        // internal error, do not externalize
        }

        if(properties == null) {
            throw new IllegalArgumentException("properties must not be null");      // internal error, do not externalize
        }

        String serviceInterfaceClassName = serviceInterfaceClass.getName();
        String implementationClassName = getClass().getName();

        // Properties are recorded against the pair of interface name and this implementation's
        // class name.
        OsgiServicesManager.INSTANCE.setRegisteredServiceProperties(serviceInterfaceClassName, implementationClassName, properties);
    }

    /**
     * Unbinds an optional service from this service.
     * <p>
     * Note: this implementation is declared final.
     * </p>
     *
     * @param service A service instance.
     * @param serviceName The service name.
     *
     * @throws IllegalArgumentException if the service is not bound to this service.
     */
    @Override
    public final void unbindOptionalService(String serviceName, Object service) {
        Lock writeLock = bindLock.writeLock();

        writeLock.lock();
        try {
            try {
                // The release callback runs while the service is still bound, so it can still look
                // the service up.
                optionalServiceReleased(serviceName, service);
            }
            catch(Throwable t) {
                String message = NLS.bind("An error occurred in ''{0}'' while releasing the optional service class ''{1}''",    // internal error, do not externalize
                                          getClass().getName(),             // 0
                                          serviceName);                     // 1
                getLog().error(message, t);
                throw new RuntimeException(message, t);     
            }
            finally{
                // Removal runs even when the callback throws. If removal itself throws, its
                // exception replaces the RuntimeException from the catch block.
                removeOptionalService(serviceName);
            }
        }
        finally{
            writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc}.
     * 
     * <p>
     * Note: this implementation is declared final.
     * </p>
     */
    @Override
    public final void unbindRequiredServices() {
        Lock writeLock = bindLock.writeLock();
        writeLock.lock();
        try {
            try {
                // deactivate() runs while the required services are still bound.
                deactivate();
            }
            catch(Throwable t) {
                String message = NLS.bind("An error occurred deactivating the service implementation class ''{0}''",      // internal error, do not externalize
                                          getClass().getName());            // 0
                getLog().error(message, t);
                throw new RuntimeException(message, t);        
            }
            finally{
                // Required services are cleared even if deactivate() fails.
                removeRequiredServices();
            }
        }
        finally{
            writeLock.unlock();
        }
    }

    /**
     * Note: This method will be called whenever the component configuration changes.
     * <p>
     * Note: this implementation is declared final.
     * </p>
     */
    @Override
    public final void updateConfigurationProperties(Map<String, Object> map) {

        Lock writeLock = bindLock.writeLock();

        writeLock.lock();
        try {
            // The new map is installed before the callback, so configurationChanged() sees the new
            // values. The write lock keeps other threads from reading until the callback returns.
            setConfigurationPropertiesMap(map);
            configurationChanged();     // override when necessary
        }
        finally{
            writeLock.unlock();
        }
    }

    /**
     * Wraps the <code>service</code> to dynamically update it.
     *
     * @param name The qualified name of the service interface.
     * @param service The service instance.
     *
     * @return The wrapped service.
     */
    private Object wrapService(String name, Object service) {
        // Every bound service, required or optional, passes through here before it is stored. The
        // map keeps the returned object, not the argument.
        Object wrapped = OsgiServicesManager.INSTANCE.wrapService(name, service, this);
        return wrapped;
    }

    /**
    * Runs the given block in the current thread while the read lock on this service's
    * optional services is released, so that optional services may be released meanwhile.
    * <ul>
    * <li>The read lock is released upon entrance and acquired again upon exit.
    * <li>A TeamRepositoryException is not wrapped. Other exceptions cause a TeamRepositoryException
    *     to be thrown.
    *  </ul>
    *
    * @param block the Callable instance to run.
    *
    * @return The value returned by the call method of the block.
    *
    * @throws TeamRepositoryException Is thrown if any errors occur while running the block.
    */
   public <T> T runAllowingReleaseOfOptionalServices(Callable<T> block) throws TeamRepositoryException {
        String className = this.getClass().getName();
        // Releases a lock kept by OsgiServicesManager under this class name, not bindLock.
        OsgiServicesManager.INSTANCE.releaseOptionalSerivcesReadLock(className);
        try {
            return block.call();
        } catch (TeamRepositoryException teamRepoExc) {
            throw teamRepoExc;
        } catch (Exception exc) {
            // Same wrapping rule as runWithActiveConfiguration: only TeamRepositoryException
            // passes through unwrapped.
            throw new TeamRepositoryException(exc);
        } finally {
            // Reacquired in finally, so the lock is taken back even when the block throws.
            OsgiServicesManager.INSTANCE.acquireOptionalSerivcesReadLock(className);
        }
    }

   /**
    * Returns the directory named by the JAZZ_HOME system property, which may be a path
    * or a URI, or <code>null</code> if it is not set or not a valid URI.
    */
   protected File getJazzHome() {
       String s = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$
       if (s == null)
           return null;

       // Backslashes become forward slashes first, so a value such as C:\jazz\server is handled as
       // C:/jazz/server by both branches.
       s = s.replace('\\', '/');
       // Only values containing "://" are parsed as URIs. Anything else, including a single-slash
       // form like file:/opt/jazz, is taken as a plain path.
       if (s.indexOf("://") != -1) { //$NON-NLS-1$
           try {
               return new File(URI.create(s));
           } catch (Exception ex) {
               // Both bad URI syntax and a URI that File does not accept end here; the value is
               // logged and null is returned.
               getLog().warn(NLS.bind("JAZZ_HOME set to invalid value: {0}", s), ex); //$NON-NLS-1$
               return null;
           }
       }
       return new File(s);
   }
}
