package com.ibm.team.repotools.commands.discovery;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService;
import com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService;
import com.ibm.team.repository.service.internal.oauth.IOAuthRestService;
import com.ibm.team.repotools.commands.discovery.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CreateApplicationRegistrationCommand extends AbstractDiscoveryCommand {
    
    private static final String APPLICATION_NAME = "applicationName"; //$NON-NLS-1$
    private static final String APPLICATION_ID = "applicationId"; //$NON-NLS-1$
    private static final String DISCOVERY_URI = "discoveryURI"; //$NON-NLS-1$
    private static final String FUNCTIONAL_USER_ID = "functionalUserId"; //$NON-NLS-1$
    private static final String FROM_FILE = "fromFile"; //$NON-NLS-1$
    private static final String AUTH_SERVER_USERID = "authServerUserId"; //$NON-NLS-1$
    private static final String AUTH_SERVER_PASSWORD = "authServerPassword"; //$NON-NLS-1$
    
    /**
     * Exit codes returned by execute: 0 means success and 1 means the admin check failed.
     */
    public static final int RC_ERROR_CREATING_APP_REGISTRATION = 2;
    public static final int RC_NOT_LOGGED_IN = 3;
    public static final int RC_ERROR_NOT_JTS = 4;
    public static final int RC_ERROR_SPECIFY_CMD_OR_FILE = 5;
    public static final int RC_ERROR_CANNOT_READ_FILE = 6;
    public static final int RC_ERROR_INVALID_PROPERTY_FILE = 7;
    public static final int RC_ERROR_CONSUMER_PROPS_NULL = 8;
    
    /**
     * Keys into the Messages bundle, formatted with NLS.bind.
     */
    private final static String SUCCESS_REGISTRATION_CREATED = "CreateApplicationRegistrationCommand.SuccessApplicationRegistrationCreated"; //$NON-NLS-1$
    private final static String ERROR_REGISTRATION_CREATED = "CreateApplicationRegistrationCommand.ErrorApplicationRegistrationCreated"; //$NON-NLS-1$
    private final static String ERROR_NOT_ADMIN_USER = "CreateApplicationRegistrationCommand.ErrorNotAnAdminUser"; //$NON-NLS-1$
    private final static String ERROR_NOT_JTS = "CreateApplicationRegistrationCommand.ErrorNotJTS"; //$NON-NLS-1$
    private final static String ERROR_SPECIFY_CMD_OR_FILE = "CreateApplicationRegistrationCommand.ErrorSpecifyCmdOrFile"; //$NON-NLS-1$
    private final static String ERROR_CANNOT_NOT_READ_FILE = "CreateApplicationRegistrationCommand.ErrorCouldNotReadFile"; //$NON-NLS-1$
    private final static String ERROR_PROPERTY_NOT_IN_FILE = "CreateApplicationRegistrationCommand.ErrorPropertyNotInFile"; //$NON-NLS-1$
    private final static String ERROR_CONSUMER_PROPS_NULL = "CreateApplicationRegistrationCommand.ErrorConsumerPropsNull"; //$NON-NLS-1$
    
    @Override
    protected int execute() throws Exception {
        // The pattern and its three values are given to the admin check; a non-admin caller stops
        // here with return code 1.
        boolean isAdmin = assertJazzAdmins(
                "Application registration.  applicationName={0}, applicationId={1}, discoveryURI={2}.",  //$NON-NLS-1$
                new Object[] { getAppNameParameter(), getAppIdParameter(), getDiscoveryURIParameter() });
        if (!isAdmin) {
            return 1;
        }
        
        if (!isThisJazzTeamServer()) {
            String message = NLS.bind(Messages.getString(ERROR_NOT_JTS),  
                    getRepositoryURI());
            logError(message);
            return RC_ERROR_NOT_JTS;
        }
        
        // Set only when this run registered the consumer, so the rollback in the catch never
        // deletes a consumer that existed before.
        boolean createdConsumer = false;

        // gather the parameters
        String applicationName = getAppNameParameter();
        String applicationId = getAppIdParameter();
        String discoveryURI = getDiscoveryURIParameter();
        String friendKey = getFriendKeyParameter();
        String friendSecret = getFriendSecretParameter();
        String consumerKey = getConsumerKeyParameter();
        String consumerSecret = getConsumerSecretParameter();
        String functionalUserId = getFunctionalUserIdParameter();
        String fromFile = getFromFileParameter();
        String authServerUserId = getAuthServerUserIdParameter();
        String authServerPassword = getAuthServerPasswordParameter();
        
        boolean isOidcEnabledInJts = AppModeUtil.isOidcEnabled();
        // OIDC is used when the server is in OIDC mode and neither a file nor
        // a consumer key or secret was given on the command line
        boolean isOidcEnabledInApp = isOidcEnabledInJts && (fromFile == null && consumerKey == null && consumerSecret == null);
        
        if (fromFile != null) {
            // Supplying a file together with any of the four key or secret options is rejected;
            // -functionalUserId is not part of this check.
            if ((friendKey != null) || (friendSecret != null) || (consumerKey != null) || (consumerSecret != null)) {
                logError(Messages.getString(ERROR_SPECIFY_CMD_OR_FILE));
                return RC_ERROR_SPECIFY_CMD_OR_FILE;
            } else {
                // try and get the properties from the file
                try {
                    // A read failure becomes code 6. A missing or blank key is logged by the
                    // validation and yields code 7.
                    Properties inputProps = readPropertiesFile(fromFile);
                    boolean isValidProps = validateProperties(inputProps, fromFile);
                    if (!isValidProps) {
                        return RC_ERROR_INVALID_PROPERTY_FILE;
                    }
                    
                    // now obtain these from input.  REST API uses reverse names from command line
                    friendKey = inputProps.getProperty(CONSUMER_KEY);
                    friendSecret = inputProps.getProperty(CONSUMER_SECRET);
                    consumerKey = inputProps.getProperty(FRIEND_KEY);
                    consumerSecret = inputProps.getProperty(FRIEND_SECRET);
                } catch (IOException e) {
                    String message = NLS.bind(Messages.getString(ERROR_CANNOT_NOT_READ_FILE), fromFile);
                    logError(message);
                    return RC_ERROR_CANNOT_READ_FILE;
                }
            }
        } else if (!isOidcEnabledInApp && (consumerKey == null || consumerSecret == null)) {
            // without OIDC, -consumerKey and -consumerSecret are required when -fromFile is not given
            logError(Messages.getString(ERROR_CONSUMER_PROPS_NULL));
            return RC_ERROR_CONSUMER_PROPS_NULL;
        }
        
        //now create the consumer and the app registration
        try {
            // get the REST service
            IApplicationRegistrationFriendRestService appRegistrationRestService = getAppRegistrationRestService();
            // Returning here still runs the logout in the finally block.
            if (appRegistrationRestService == null) {
                return RC_NOT_LOGGED_IN;
            }
            
            if (!isOidcEnabledInApp) {
                // Trusted Consumer is only created if OIDC is not used for this application.
                createdConsumer = createTrustedConsumer(applicationName, consumerKey, consumerSecret, functionalUserId);
            }
            
            // The consumer key and secret fill createApplication's friendKey/friendSecret
            // parameters; in OIDC mode both may be null.
            createApplication(applicationName, consumerKey, consumerSecret, discoveryURI, applicationId, 
                    authServerUserId, authServerPassword);
            
            String message = NLS.bind(Messages.getString(SUCCESS_REGISTRATION_CREATED),  
                    applicationName);
            logInfo(message);
        } catch (Exception e) {
            // if app creation fails, delete the consumer if we created it
            if (createdConsumer) {
                try {
                    IOAuthRestService.ParmsConsumerKey consumer = new IOAuthRestService.ParmsConsumerKey();
                    consumer.consumerKey = consumerKey;
                    getOAuthRestService().postDeleteConsumer(consumer);
                } catch (Exception e1) {
                    // ignore - the original error is reported below
                }
            }
            String message = NLS.bind(Messages.getString(ERROR_REGISTRATION_CREATED),  
                    applicationName);
            logError(message);
            logError(e);
            return RC_ERROR_CREATING_APP_REGISTRATION;
        } finally {    
            // Runs on success, on the return of 3 and on the error return; the earlier returns
            // happen before this try and skip it.
            doLogout();
        }
        return 0;
    }

    /**
     * Registers the consumer pre-authorized as the functional user, then marks the same key as
     * trusted. It returns true only when both posts complete; any exception goes to execute's
     * catch.
     */
    private boolean createTrustedConsumer(String applicationName, String consumerKey, String consumerSecret,
            String functionalUserId) throws TeamRepositoryException {
        IOAuthRestService.ParmsConsumerRegistration consumerRegistration = new IOAuthRestService.ParmsConsumerRegistration();
        consumerRegistration.name = applicationName;
        consumerRegistration.consumerKey = consumerKey;
        consumerRegistration.consumerSecret = consumerSecret;
        consumerRegistration.preAuthorizedUserId = functionalUserId;
        
        IOAuthRestService.ParmsConsumerTrust consumerTrust = new IOAuthRestService.ParmsConsumerTrust();
        consumerTrust.consumerKey = consumerKey;
        consumerTrust.trusted = true;
        
        IOAuthRestService oauthRestService = getOAuthRestService();
        oauthRestService.postRegisterNewConsumer(consumerRegistration);
        oauthRestService.postSetConsumerTrusted(consumerTrust);
        
        return true;
    }
    
    /**
     * Remember that the REST service uses friendKey/friendSecret for the CONSUMER
     * and consumerKey/consumerSecret for the FRIEND
     */
    private void createApplication(String applicationName, String friendKey, String friendSecret,
            String discoveryURI, String applicationId, String authServerUserId,
            String authServerPassword)
    	throws TeamRepositoryException {
        // Maps the command's values onto the registration request: title from the application
        // name, rootServices from the discovery URI, and the auth server credentials into the
        // asAdmin fields.
        IFriendsAdminRestService.ParmsNewApp newApp = new IFriendsAdminRestService.ParmsNewApp();
        newApp.title = applicationName;
        newApp.oauthConsumerKey = friendKey;
        newApp.oauthConsumerSecret = friendSecret;
        newApp.rootServices = discoveryURI;
        newApp.applicationId = applicationId;
        newApp.noApplicationNotification = true;
        newApp.asAdminUserId = authServerUserId;
        newApp.asAdminPassword = authServerPassword;
        IApplicationRegistrationFriendRestService appRegistrationRestService = getAppRegistrationRestService();
        appRegistrationRestService.postRegisterApp(newApp);
    }
    
    /**
     * The stream is opened before the try, so a missing file throws from the FileInputStream
     * constructor as an IOException with nothing to close. Once opened, the stream is closed
     * whether or not load succeeds.
     */
    private Properties readPropertiesFile(String fileName) 
            throws IOException {
        File file;
        file = new File(fileName);
        InputStream inputStream = null;
        inputStream = new FileInputStream(file);
        Properties consumerProps = new Properties();;
        try {
            consumerProps.load(inputStream);
        } finally {
            if (inputStream != null)  {
                inputStream.close();
            }
        }
        return consumerProps;
    }

    /**
     * Checks keys in PROPERTY_FILE_KEYS order and stops at the first failure, logging that key
     * with the file name. Example: if friendSecret is blank, only friendSecret is reported and the
     * consumer keys are not checked.
     */
    private boolean validateProperties(Properties properties, String fileName) {
        
        for (String key : PROPERTY_FILE_KEYS) {
            boolean error = checkNullOrEmpty(properties, key);
            if (error) {
                String pattern = Messages.getString(ERROR_PROPERTY_NOT_IN_FILE);
                String message = NLS.bind(pattern, key, fileName);
                logError(message);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true for a problem: the key is absent or its value trims to nothing. For example, "
     * " trims to length 0 and is flagged.
     */
    private boolean checkNullOrEmpty(Properties properties, String key) {
        boolean error = false;
        String value = properties.getProperty(key);
        if (value == null) {
            error = true;
        } else {
            value = value.trim();
            if (value.length() == 0) {
                error = true;
            }
        }
        return error;
    }

    private String getAppNameParameter() {
        return getParameter(APPLICATION_NAME, true);
    }

    private String getAppIdParameter() {
        return getParameter(APPLICATION_ID, true);
    }

    private String getDiscoveryURIParameter() {
        return getParameter(DISCOVERY_URI);
    }

    private String getFriendKeyParameter() {
        String friendKey = getParameter(FRIEND_KEY);
        if (friendKey != null) {
            if (friendKey.equalsIgnoreCase(NONE)) {
                // user wants to make it null
                return null;
            }
        }
        return friendKey;
    }

    private String getFriendSecretParameter() {
        String friendSecret = getParameter(FRIEND_SECRET);
        if (friendSecret != null) {
            if (friendSecret.equalsIgnoreCase(NONE)) {
                // user wants to make it null
                return null;
            }
        }
        return friendSecret;
    }

    private String getConsumerKeyParameter() {
        String consumerKey = getParameter(CONSUMER_KEY);
        if (consumerKey != null) {
            if (consumerKey.equalsIgnoreCase(NONE)) {
                // user wants to make it null
                return null;
            }
        }
        return consumerKey;
    }

    private String getConsumerSecretParameter() {
        String consumerSecret = getParameter(CONSUMER_SECRET);
        if (consumerSecret != null) {
            if (consumerSecret.equalsIgnoreCase(NONE)) {
                // user wants to make it null
                return null;
            }
        }
        return consumerSecret;
    }

    private String getFunctionalUserIdParameter() {
        String user = getParameter(FUNCTIONAL_USER_ID);
        if (user != null) {
            if (user.equalsIgnoreCase(NONE)) {
                // user wants to make it null
                return null;
            }
        }
        return user;
    }

    private String getFromFileParameter() {
        String file = getParameter(FROM_FILE);
        if (file != null) {
            if (file.equalsIgnoreCase(NONE)) {
                // user wants to make it null
                return null;
            }
        }
        return file;
    }

    private String getAuthServerUserIdParameter() {
        return getParameter(AUTH_SERVER_USERID, true);
    }

    private String getAuthServerPasswordParameter() {
        return getParameter(AUTH_SERVER_PASSWORD, true);
    }

    /**
     * Formats the not-an-admin message with the user id and repository URL bound into the pattern
     * from the message bundle.
     */
    protected String getJazzPermissionsRequiredErrorMessage(String userId, String repositoryURL) {
        String message = NLS.bind(Messages.getString(ERROR_NOT_ADMIN_USER), userId, repositoryURL);
        return message;
    }

}
