package com.ibm.team.vvc.sdk;

import com.ibm.team.vvc.sdk.core.clients.internal.CompareProviderClient;
import com.ibm.team.vvc.sdk.core.clients.internal.ScopeEventLogClient;
import com.ibm.team.vvc.sdk.core.services.internal.CacheEventHandler;
import com.ibm.team.vvc.sdk.core.services.internal.EventRequestHandler;
import com.ibm.team.vvc.sdk.internal.MetricsCollector;
import com.ibm.team.vvc.sdk.internal.ScopeEventRestriction;
import com.ibm.team.vvc.shared.core.models.CompareProvider;
import com.ibm.team.vvc.shared.core.models.CompareProviderList;

import java.util.Collection;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Provides configuration of the VVC SDK.
 */
public class VvcSdk
{
    private VvcSdk()
    {
        // Nop.
    }
    
    /**
     * Written at most once, by setConfigurationCache. It is never cleared, so a null result from
     * getConfigurationCache means no cache has been set yet.
     */
    private static IConfigurationCache ConfigurationCache;
    
    /**
     * Created on the first addEventHandler call. Until then it is null and event requests are
     * dropped.
     */
    private static EventRequestHandler EventRequestHandler;

    /**
     * Sets the configuration cache that is used by the SDK.
     * 
     * This should be called by the server before any operations are performed.
     * 
     * @param cache The cache.
     */
    public static synchronized void setConfigurationCache(IConfigurationCache cache)
    {
        if (cache == null)
        {
            throw new IllegalArgumentException("cache is null");
        }
        // The cache can be set only once. A second call would otherwise register a second
        // CacheEventHandler, and every event would update the cache twice.
        if (ConfigurationCache != null)
        {
            throw new IllegalStateException("configuration cache is already set");
        }
        
        ConfigurationCache = cache;
        
        // Register an event handler that updates the cache.
        addEventHandler(new CacheEventHandler(cache));
    }
    
    /**
     * Gets the configuration cache that is used by the SDK.
     * 
     * @return The cache.
     */
    public static IConfigurationCache getConfigurationCache()
    {
        return ConfigurationCache;
    }
    
    /**
     * Creates a restriction on scope events for the specified configuration space.
     * 
     * @param configurationSpaceUri The URI of the configuration space to receive events from.
     * @return The restriction.
     */
    public static IScopeEventRestriction createRestriction(String configurationSpaceUri)
    {
        // This throws NullPointerException rather than IllegalArgumentException. A null URI would
        // mean all configuration spaces, which this factory does not allow.
        if (configurationSpaceUri == null)
        {
            throw new NullPointerException("Configuration Space URI must not be null");
        }
        return new ScopeEventRestriction(configurationSpaceUri);
    }
    
    /**
     * Register a listener for VVC scope events for the specified configuration space.
     * 
     * @param executor The request executor.
     * @param restriction The restriction on the scope events to receive.
     */
    public static synchronized void registerScopeEventNotificationUri(IRequestExecutor executor, IScopeEventRestriction restriction)
    {
        if (executor == null)
        {
            throw new IllegalArgumentException("executor is null");
        }
        // A new client is built for each call, so no client state is shared between executors.
        ScopeEventLogClient client = new ScopeEventLogClient(executor);
        client.register(restriction);
    }
    
    /**
     * Unregisters an existing listener for VVC scope events for the specified configuration space.
     * 
     * @param executor The request executor.
     * @param configurationSpaceUri The URI of the configuration space to receive events from.
     */
    public static synchronized void unregisterScopeEventNotificationUri(IRequestExecutor executor, String configurationSpaceUri)
    {
        if (executor == null)
        {
            throw new IllegalArgumentException("executor is null");
        }
        ScopeEventLogClient client = new ScopeEventLogClient(executor);
        client.unregister(configurationSpaceUri);
    }
    
    /**
     * Adds an event handler that will be invoked when a VVC event occurs.
     * 
     * @param handler The handler.
     */
    public static synchronized void addEventHandler(IEventHandler handler)
    {
        if (handler == null)
        {
            throw new IllegalArgumentException("handler is null");
        }
        if (EventRequestHandler == null)
        {
            EventRequestHandler = new EventRequestHandler();
        }
        EventRequestHandler.addEventHandler(handler);
    }
    
    /**
     * Removes a previously added event handler.
     * 
     * @param handler The handler.
     */
    public static synchronized void removeEventHandler(IEventHandler handler)
    {
        if (handler == null)
        {
            throw new IllegalArgumentException("handler is null");
        }
        // Removing a handler before any was added does nothing.
        if (EventRequestHandler == null)
        {
            return;
        }
        EventRequestHandler.removeEventHandler(handler);
    }
    
    /**
     * Handles a request that posts a VVC event notification.
     * @param executor The request executor.
     * @param request The request. 
     * @param response The response.
     */
    public static synchronized void handleEventRequest(IRequestExecutor executor, HttpRequest request, HttpResponse response)
    {
        // Events that arrive before any handler is added are ignored, and the response is left
        // untouched.
        if (EventRequestHandler == null)
        {
            return;
        }
        
        EventRequestHandler.handle(executor, request, response);
    }

    /**
     * Registers a list of compare providers.
     *
     * @param executor The request executor.
     * @param providers The providers.
     */
    public static void registerCompareProviders(IRequestExecutor executor, Collection<ICompareProvider> providers)
    {
        // Every provider is converted and validated before register is called. One invalid entry
        // throws and nothing is sent. A null collection throws NullPointerException.
        CompareProviderList providerList = new CompareProviderList();
        for (ICompareProvider provider : providers)
        {
            providerList.getProviders().add(newCompareProvider(provider));
        }
        CompareProviderClient client = new CompareProviderClient(executor);
        client.register(providerList);
    }
    
    private static CompareProvider newCompareProvider(ICompareProvider provider)
    {
        // URI and title must be non-null and non-empty. The other fields are copied without
        // checks.
        if (provider.getUri() == null || provider.getUri().length() == 0)
        {
            throw new IllegalArgumentException("provider URI is null or empty");
        }
        if (provider.getTitle() == null || provider.getTitle().length() == 0)
        {
            throw new IllegalArgumentException("provider title is null or empty");
        }

        CompareProvider coreProvider = new CompareProvider();
        coreProvider.setUri(provider.getUri());
        coreProvider.setTitle(provider.getTitle());
        coreProvider.setCanProvideWebFunctionality(provider.canProvideWebFunctionality());
        coreProvider.setProviderCompareWebUri(provider.getProviderCompareWebUri());
        coreProvider.setHasSeparateMergeProvider(provider.hasSeparateMergeProvider());
        
        return coreProvider;
    }
    
    /**
     * Reset collected metrics (will clear them in most cases, but in some cases they may be reset to zero rather).
     */
    public static void resetMetrics()
    {
        // The shared collector is reset, so this affects metrics for every caller in the process.
        MetricsCollector.instance.reset();
    }
    
    /**
     * Returns most recently collected metrics.
     * 
     * @return map from operation name to metric info. Note that operation name may have wildcard at the end.
     */
    public static Map<String, IMetrics> getMetrics()
    {
        return MetricsCollector.instance.getMetrics();
    }
}
