package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides access to the server's operating mode.
 * 
 */
public class ServerModeService extends AbstractService implements IServerModeService {

    private static final String MSGID_APPLICATION_CONFIGURATION = "ServerDescriptionService.ApplicationConfiguration"; //$NON-NLS-1$
    private static final String MSGID_JTS_CONFIGURATION = "ServerDescriptionService.JtsConfiguration"; //$NON-NLS-1$
    private static final String MSGID_SERVER_MODE_PROPERTY_SET = "ServerDescriptionService.ServerModePropertySet"; //$NON-NLS-1$
    private static final String FOUNDATION_SERVER_PRODUCT_ID = "com.ibm.team.jazz.foundation.server";
    
    private static final String MSG_UNEXPECTED_CONFIGURATION = "The server is incorrectly configured.  It is in neither JTS nor APPLICATION mode."; //$NON-NLS-1$

    /**
     * name() values are exposed by getServerModeString and through the REST resources. Renaming a
     * constant changes those responses.
     */
    public enum ServerMode {
        JTS,
        APPLICATION,
        STANDALONE
    }

    // Config property naming the server mode
    static final String SERVER_MODE_PROPERTY = "server.mode";

    // The actual server mode that has been determined
    private ServerMode serverMode = null;

    // Used to check to see if we've already logged the mode information
    private static boolean modeInformationHasBeenLogged = false;
    
    private static final Logger LOGGER = Logger.getLogger(ServerDescriptionService.class);
    static {
        LOGGER.setLevel(Level.INFO);
    }


    // ======================================================================
    // Construction
    // ======================================================================

    public ServerModeService() {
        super();
    }

    // ======================================================================
    // OSGi startup and shutdown methods
    // ======================================================================

    protected void activate() {
        // By the time the service is activated we have to know what mode we are in.
        serverMode = determineServerMode(getStringConfigProperty(SERVER_MODE_PROPERTY));
        // The mode is fixed once at activation and published before the parent activation.
        // getServerModeString dereferences it, so the service must be activated before that method
        // is called.
        updateServiceModeServiceProperties(serverMode);

        super.activate();
    }

    protected void deactivate() {
        super.deactivate();
    }

    private void updateServiceModeServiceProperties(ServerMode serverMode){
        final Dictionary<String, String> properties = new Hashtable<String, String>();
        // Locale.ENGLISH keeps the lowercasing independent of the default locale, so APPLICATION
        // always becomes "application".
        properties.put("serverMode", serverMode.toString().toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
        setProvidedServiceProperties(IServerModeService.class, properties);
    }
    
    // ==========================================================================
    // Public API
    // ==========================================================================

    public String getRawServerModeConfigProperty() {
        return getStringConfigProperty(SERVER_MODE_PROPERTY);
    }
    
    public String getServerModeString()
    {
        return serverMode.name();
    }

    /**
     * @see IServerDescriptionService#isThisJazzTeamServer()
     */
    public boolean isThisJazzTeamServer() {
        if (serverMode == ServerMode.JTS) {
            return true;
        }
        return false;
    }


    /**
     * @see IServerDescriptionService#isThisApplication()
     */
    public boolean isThisApplication() {
        if (serverMode == ServerMode.APPLICATION) {
            return true;
        }
        return false;
    }

    /**
     * @see IServerDescriptionService#isThisStandalone()
     */
    public boolean isThisStandalone() {
        if (serverMode == ServerMode.STANDALONE) {
            return true;
        }
        return false;
    }

    /**
     * @see IServerDescriptionService#providesCoreIntegrationServices()
     */
    public boolean providesCoreIntegrationServices()
    {
        // True for both JTS and STANDALONE; only APPLICATION returns false.
        return !isThisApplication();
    }


    /**
     * Returns the server mode derived from the specified property string.
     * <p>
     * If the server.mode property is unspecified, then the following rules are used to determine
     * the server mode: If no other server products are registered then assume we are
     * starting JTS, otherwise assume we are starting an application.
     * 
     * @param serverModeProperty
     *            the server mode property string. May be null.
     * 
     * @return A ServerMode enum value
     */
    public static ServerMode determineServerMode(String serverModeProperty) {
        ServerMode mode = null;

        // An explicit property wins. STANDALONE and APPLICATION are recognised, and any other
        // non-null value, including an empty one, gives JTS.
        if (serverModeProperty != null) {
            mode = serverModeProperty.equalsIgnoreCase(ServerMode.STANDALONE.toString()) ? ServerMode.STANDALONE
                   : serverModeProperty.equals(ServerMode.APPLICATION.toString()) ? ServerMode.APPLICATION
                   : ServerMode.JTS;
            logServerModePropertySet(mode);
        } else {
            // The server.mode property has not been set so determine the mode information
            // implicitly based on the product registry.
            ProductRegistry registry = new ProductRegistry();
            registry.start();
            try {
                List<IProductElementDescriptor> descs = registry.getDescriptors();
                // JTS is chosen only when no products are registered, or when the only one is the
                // foundation server. Any other product, or more than one, gives APPLICATION.
                boolean jtsIsOnlyProductRegistered = descs.size() == 0 || 
                                                     descs.size() == 1 && descs.get(0).getIdAttribute().equals(FOUNDATION_SERVER_PRODUCT_ID); 
                mode = jtsIsOnlyProductRegistered ? ServerMode.JTS : ServerMode.APPLICATION;
            } finally {
                // The registry is stopped even when reading its descriptors throws. The exception
                // still propagates and no mode is logged.
                registry.stop();
            }
            logImplicitMode(mode);
        }

        return mode;
    }

    private static void logServerModePropertySet(ServerMode mode) {
        String pattern = Messages.getServerString(MSGID_SERVER_MODE_PROPERTY_SET);
        String message = NLS.bind(pattern, mode);
        logModeInformationOnce(message);
    }


    private static void logImplicitMode(ServerMode mode) {
        if (ServerMode.JTS == mode) {
            String message = Messages.getServerString(MSGID_JTS_CONFIGURATION);
            logModeInformationOnce(message);
        } else if (ServerMode.APPLICATION == mode) {
            String message = Messages.getServerString(MSGID_APPLICATION_CONFIGURATION);
            logModeInformationOnce(message);
        } else {
            String message = MSG_UNEXPECTED_CONFIGURATION;
            LOGGER.error(message);
        }
    }

    /**
     * The flag is static, so at most one mode message is written per class load, however many
     * instances or threads call this method.
     */
    private static void logModeInformationOnce(String message) {
        // This method is likely to be entered by competing threads:
        // - Multiple contributing services should only result in one call to show the mode
        // information.
        synchronized (ServerDescriptionService.class) {
            if (modeInformationHasBeenLogged) {
                return;
            }
            // Only the check and the update of the flag happen under the lock. Logging is done
            // outside it, so other threads are not held up while the message is written.
            modeInformationHasBeenLogged = true;
        }

        LOGGER.info(message);
    }
}
