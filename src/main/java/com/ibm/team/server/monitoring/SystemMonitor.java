/*
 * Hooks the server's configuration service as a singleton aspect: it records where configuration
 * lives, keeps the current properties, derives the public URL, host name and context root, and
 * publishes the properties over JMX as a key/value table. After setDefaultConfigurationLocation
 * runs, onDefaultConfigurationLocationSet keeps the service, reads the properties, refills the
 * shared static table and registers it together with the managed monitor. After
 * postConfigurationUpdates, onConfigUpdate reads the properties again through that stored service,
 * so it does nothing until the location hook has run. The static initializer builds the open types
 * and then the singleton, and aspectOf reports any failure from that step.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;
import com.ibm.team.jfs.app.config.internal.ConfigurationPropertyService;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IApplicationResource;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.util.ObjectNameUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.SoftException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

@Aspect
@SuppressAjWarnings( { "adviceDidNotMatch" } )
public class SystemMonitor extends AbstractMonitor<IManagedMonitor> {

     // Any failure while resolving the local host, including the UnknownHostException wrapped just
     // below, reaches the outer catch and leaves the name as "localhost".
     public SystemMonitor() {
        try {
        	InetAddress ip;
        	try {
        		ip = InetAddress.getLocalHost();
        	} catch (final UnknownHostException e) {
        	  throw new SoftException(e);
        	}
        
            localhostname = ip.getHostName();
        
        }
        catch (Exception e) {
            // failed to discover localhostname
            localhostname = "localhost";
            @SuppressWarnings("unused") ResourceFilter filter = new ResourceFilter();
        }
    }

    /**
     * Default context root, replaced by the one discovered
     * from the configured public URL.
     */
    private String context = "jazz";

    // Set only by the constructor, to the resolved host name or "localhost".
    public String localhostname;

    /**
     * Hook the configuration being loaded.
     * @param svc - needed to get paths
     * @param location - needed to get paths
     */
   
    @After(value = "(execution(void ConfigurationPropertyService.setDefaultConfigurationLocation(..)) && (this(svc) && args(location)))", argNames = "svc,location")
    public void onDefaultConfigurationLocationSet(ConfigurationPropertyService svc, IDefaultConfigurationLocation location) {
        // Only the first location seen is kept; the last "/" and what follows are dropped, so
        // "file:/srv/conf/teamserver.properties" gives "file:/srv/conf", and a URL with no "/"
        // leaves it null.
        if (configLocation == null) {
            URL tspLocationURL = location.getLocation();
            if (tspLocationURL != null) {
                String tspLocation = tspLocationURL.toString();
                int lastSegmentIdx = tspLocation.lastIndexOf("/"); //$NON-NLS-1$
                if (lastSegmentIdx > -1)
                    configLocation = tspLocation.substring(0, lastSegmentIdx );
            }
        }
        // Kept so that onConfigUpdate can re-read the properties later.
        configSvc = svc;
        onTeamServerPropertiesChanged(svc.getAllProperties());
        // openData is null when the static open types could not be built, and then no
        // Configuration resource is published.
        if (openData != null) {
            CompositeType entryType = propertyTableType.getRowType();
            // The table is static and shared, so it is cleared first to drop keys that are no
            // longer present before it is refilled from the current map.
            openData.clear();
            Iterator<String> keySetIter = teamServerProperties.keySet().iterator();
            while (keySetIter.hasNext()) {
                String entryKey = keySetIter.next();
                try {
                    // A row that fails with OpenDataException is printed and skipped, and the
                    // remaining keys are still added.
                    openData.put(new CompositeDataSupport(entryType, itemNames, new Object[] { entryKey, teamServerProperties.get(entryKey)}));
                } catch (OpenDataException e) {
                    e.printStackTrace();
                }
            }
            // The resource carries startTime, which is fixed when this monitor is constructed.
            IApplicationResource resource = ResourceFactory.newApplicationResource("Configuration", openData, startTime); //$NON-NLS-1$
            SmarterServerJMX.aspectOf().registerBean(resource);
        }
        // The managed monitor is registered only when it exists and is not registered yet.
        IManagedMonitor monitor = getManagedMonitor();
        if (monitor != null && !monitor.isRegistered())
            SmarterServerJMX.aspectOf().registerBean(monitor);
    }
    
    /**
     * Hook an already active server being reloaded
     */
    @After(value = "configUpdatePointcut()")
    public void onConfigUpdate() {
        // Updates that arrive before the location hook has stored a service are ignored.
        if (configSvc != null)
            onTeamServerPropertiesChanged(configSvc.getAllProperties());
    }
    
    @Pointcut("execution(void com.ibm.team.repository.service.internal.ServerConfigurationRestService.postConfigurationUpdates(..))")
    private void configUpdatePointcut() {
    }
    
     /**
     * Hook the configuration being changed
     * @param teamServerProperties - needed to get paths
     */
    private void onTeamServerPropertiesChanged(Map<String, String> teamServerProperties) {
        // The new map is stored first; the old URI is read before setConfiguredPublicUrl can
        // replace it.
        this.teamServerProperties = teamServerProperties;
        String oldPublicUri = getPublicURI();
        String newPublicUri = TeamServerPropertiesUtil.getPublicUri(teamServerProperties);
        // Only a non-null URI that differs from the current one goes on; the same value twice
        // leaves the URL and context untouched.
        if (newPublicUri != null && (oldPublicUri == null || !oldPublicUri.equals(newPublicUri)))
            setConfiguredPublicUrl(newPublicUri);
    }
    
    /**
     * Use the public uri provided. 
     * This will have it's context discovered by 
     * setConfiguredPublicUrl
     */
    private String configuredPublicUrl; 
    
    // Stores the URL and tries to derive the context name from it; if that throws, the previous
    // context stays, which at first is "jazz".
    protected void setConfiguredPublicUrl(final String configuredPublicUrl) {
        try {
            this.configuredPublicUrl = configuredPublicUrl;
            try {
                String smarterServerContextName = ObjectNameUtils.getSmarterServerContextName(configuredPublicUrl);
                this.context = smarterServerContextName;
            } catch (Exception e) {
                // couldn't get public url for context -> keep the previous context
            }
        } finally {
            // Because this runs in finally, SmarterServerJMX receives the new URL even when
            // deriving the context failed.
            SmarterServerJMX.aspectOf().ajc$after$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$2$6e1a6006(configuredPublicUrl);
        }
    }

     public String getPublicURI() {
        return this.configuredPublicUrl;
    }

    public String getConfigurationLocation() {
        return configLocation;
    }

    public String getHostname() {
        String publicUri = getPublicURI();
        if (publicUri == null)
            return "localhost"; //$NON-NLS-1$
        String hostname = null;
        try {
            URI uri = new URI(publicUri);
            hostname = uri.getHost();
        } catch (URISyntaxException e) {
            // leave hostname null
        }
        return hostname;
    }

    public String getPublicURLContext() {
        return context;
    }
    
    // Returns null for any getter that has no entry in the attribute map.
    public OpenType<?> getAttributeInfo(Method getter) {
        return attributes.get(getter);
    }

    
    // if(true) always matches, so this pointcut treats the monitor as always enabled.
    @Pointcut(value="if(true)")
    protected void isMonitorEnabled() {
    }
    
    @Override
    public IManagedMonitor doGetManagedMonitor() {
        // Uses the shared system monitor from the factory instead of creating a new one.
        return ManagedMonitorFactory.INSTANCE.getSystemMonitor();
    }
    @Override
    protected void registerManagedMonitor() {
    }
    private IConfigurationPropertiesService configSvc = null;
    private Map<String,String> teamServerProperties = null;
    // Static, so every instance builds its table rows from the same row type.
    protected static TabularType propertyTableType; 
    private Date startTime = new Date();
    private Map<Method, OpenType<?>> attributes = new HashMap<Method, OpenType<?>>();
    private static OpenType<?>[] itemTypes;
    private static String[] itemNames;
    private static String[] itemKeys;
    private static String[] itemDescriptions; 
    private static TabularDataSupport openData = null;
    private String configLocation = null;
    
    static {
        // The open types must be assigned before createSingleton runs; any Throwable is kept so
        // that aspectOf can report it.
        try {
            itemTypes = new OpenType[] {SimpleType.STRING, SimpleType.STRING };
            itemNames = new String[] {"key", "value"}; //$NON-NLS-1$ //$NON-NLS-2$
            itemKeys = new String[] {"key"}; //$NON-NLS-1$
            itemDescriptions = new String[] { "Jazz Application Property Key", "Jazz Application Property Value" }; //$NON-NLS-1$ //$NON-NLS-2$
            try {
                CompositeType propertyType = new CompositeType("key", "Jazz Application Property", itemNames, itemDescriptions, itemTypes); //$NON-NLS-1$ //$NON-NLS-2$
                propertyTableType = new TabularType("properties", "List of Properties", propertyType, itemKeys); //$NON-NLS-1$ //$NON-NLS-2$
                openData = new TabularDataSupport(propertyTableType);
            } catch (OpenDataException ex) {
                // When the table types fail, openData stays null, but the singleton is still
                // created.
                ex.printStackTrace();
            }
            createSingleton();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }
    // This field has no initializer, so the value assigned by the earlier static block is not
    // overwritten.
    private static Throwable initFailureCause;

    // This field also has no initializer, so the instance made by createSingleton in the static
    // block is kept.
    public static SystemMonitor singletonInstance;
    
    private static void createSingleton() {
        singletonInstance = new SystemMonitor();
    }
    
    public static SystemMonitor aspectOf() {
        if (singletonInstance == null) {
            // Fails with the stored initialization cause when the singleton was never created.
            throw new NoAspectBoundException("com_ibm_team_server_monitoring_SystemMonitor", initFailureCause); //$NON-NLS-1$
        }
        return singletonInstance;
    }


    // Lets callers check for the singleton without the exception that aspectOf throws.
    public static boolean hasAspect() {
        return singletonInstance != null;
    }
}
