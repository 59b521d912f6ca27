package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.oauth.SecureTokenGenerator;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.UUID;

import org.eclipse.osgi.util.NLS;

/**
 * Repotool command to register applications in the repository.
 */
public class RegisterApplicationCommand extends LocalRepositoryCommand {
    /**
     * Properties read from the -fromApplicationPropertiesFile file are the public URL and the
     * consumer name. The consumer key, consumer secret, id and the two JTS properties are written
     * to the -toRegisteredApplicationPropertiesFile file.
     */
    public static final String APPLICATION_PUBLIC_URL_PROPERTY = "com.ibm.team.application.publicURL"; //$NON-NLS-1$
    public static final String APPLICATION_CONSUMER_NAME_PROPERTY = "com.ibm.team.application.consumerName"; //$NON-NLS-1$
    public static final String APPLICATION_CONSUMER_SECRET_PROPERTY = "com.ibm.team.application.consumerSecret";  //$NON-NLS-1$
    public static final String APPLICATION_CONSUMER_KEY_PROPERTY = "com.ibm.team.application.consumerKey";  //$NON-NLS-1$
    public static final String APPLICATION_ID_PROPERTY = "com.ibm.team.application.id";
    public static final String JTS_CONSUMER_KEY_PROPERTY = "com.ibm.team.jts.consumerKey"; //$NON-NLS-1$
    public static final String JTS_CONSUMER_SECRET_PROPERTY = "com.ibm.team.jts.consumerSecret"; //$NON-NLS-1$
    
    public static final String FROM_APPLICATION_PROPERTIES_FILE_ARGUMENT = "fromApplicationPropertiesFile"; //$NON-NLS-1$
    public static final String TO_REGISTERED_APPLICATION_PROPERTIES_FILE_ARGUMENT = "toRegisteredApplicationPropertiesFile"; //$NON-NLS-1$
    
    public static final String OVERWRITE_ARGUMENT = "overwrite"; //$NON-NLS-1$
    
  	private static final String NLS_ERROR_READING_PROPERTIES_FILE = "RegisterApplicationCommand.ErrorReadingPropertiesFile"; //$NON-NLS-1$
  	private static final String NLS_ERROR_CLOSING_INPUT_STREAM = "RegisterApplicationCommand.ErrorClosingInputStream"; //$NON-NLS-1$
  	private static final String NLS_MISSING_FRONTING_APP_PROPERTY = "RegisterApplicationCommand.MissingFrontingAppProperty"; //$NON-NLS-1$
  	private static final String NLS_ERROR_REGISTERING_FRONTING_APP = "RegisterApplicationCommand.ErrorRegisteringFrontingApp"; //$NON-NLS-1$
  	private static final String NLS_FILE_ALREADY_EXISTS = "Common.FileAlreadyExists"; //$NON-NLS-1$
    
	private static final String ROOT_SERVICES = "rootservices"; //$NON-NLS-1$
	private static final String SCR_URL = "scr"; //$NON-NLS-1$
	private static final String SLASH = "/"; //$NON-NLS-1$
	
    /**
     * Every failure path in this command returns this same code, and success returns 0.
     */
    protected static final int RC_FAILED_TO_REGISTER_APPLICATION = 1;
    
    /*
     * The contents of the application properties file.
     */
    private Properties frontingAppProperties;
	
	/**
	 * Both checks on local files run before the service registry is started, so bad arguments fail
	 * without starting services or logging in. The JTS check needs the login first. Every return
	 * after the registry starts, including the success return, passes through the finally block,
	 * which logs out and stops the registry.
	 */
	@Override
	protected int execute() throws Exception {
        logNewLine();
        
        // Validates the existence of `-fromApplicationPropertiesFile` argument.
        boolean validAppProperties = validateApplicationProperties();
        if(!validAppProperties) {
        	return RC_FAILED_TO_REGISTER_APPLICATION;
        }
        
        // The registered application properties will not be written if a file with the same name from `-toRegisteredApplicationPropertiesFile`
        // already exists and the `-overwrite` argument was not specified.
        boolean overwrite = overwrite();
        // Without -overwrite, an existing output file stops the command. With it,
        // storeApplicationProperties truncates and rewrites that file.
        if(!overwrite) {
            boolean exists = applicationMetadataFileExists();
            if (exists) {
            	logRegisteredAppPropFileExistsError();
                return RC_FAILED_TO_REGISTER_APPLICATION;
            }
        }
        
        //start the services
        try {
        	// Specify no parameters.
            TeamServiceRegistry.INSTANCE.start(new String[0]);
            
            // Perform the administrator login.
            login();
            
            logNewLine();
            if (!isThisJazzTeamServer()) {
                logCommandCanBeExecutedOnlyOnJTS();
                return RC_FAILED_TO_REGISTER_APPLICATION;
            }

            // Perform the fronting application registration here
			boolean frontingAppRegistered = registerFrontingApplication();
            // A false result has already been logged by registerFrontingApplication. Control falls
            // through to the failure code after cleanup.
            if(frontingAppRegistered) {
            	// Registration performed successfully. Return 0.
                return 0;
            }
        } finally {
            // Explicitly log out.
            logout();
            
            // Stop the team service registry.
            TeamServiceRegistry.INSTANCE.stop();
        }

        return RC_FAILED_TO_REGISTER_APPLICATION;
	}

	/**
	 * Validates the application properties.
	 * 
	 * @return True is returned if the file specified by the -fromApplicationPropertiesFile flag
	 * exists, can be read and specifies both a public URL and a consumer name.
	 */
	private boolean validateApplicationProperties() {
		String frontingAppPropertiesFileName = getApplicationPropertiesName();
        File frontingAppPropertiesFile = new File(frontingAppPropertiesFileName);
        
        // Check to see if the properties file exists.
        boolean frontingAppPropertiesFileExists = frontingAppPropertiesFile.exists();
        if(!frontingAppPropertiesFileExists) {
        	logFrontingAppPropertiesFileNotExists(frontingAppPropertiesFileName);
        	return false;
        }
        
        // This is filled here and read by every later getter, so the registration steps assume
        // this method returned true first.
        this.frontingAppProperties = new Properties();
        try {
        	InputStream inputStream = new FileInputStream(frontingAppPropertiesFile);
        	try {
				this.frontingAppProperties.load(inputStream);
        	} finally {
        		// A close failure after a successful load still fails validation.
        		try {
        			inputStream.close();
        		} catch (IOException e) {
        			String pattern = Messages.getString(NLS_ERROR_CLOSING_INPUT_STREAM);
        			String message = NLS.bind(pattern, frontingAppPropertiesFileName);
        			logError(message, e);
        			return false;
        		}
        	}
        } catch (IOException e) {
        	String pattern = Messages.getString(NLS_ERROR_READING_PROPERTIES_FILE);
        	String message = NLS.bind(pattern, frontingAppPropertiesFileName);
        	logError(message, e);
        	return false;
        }
        
        // Check to see if the properties file contains a public URL.
        boolean publicURLPropertySpecified = isFrontingAppPublicURLSpecified();
        if(!publicURLPropertySpecified) {
        	logFrontingAppPropertyNotSpecified(frontingAppPropertiesFileName, APPLICATION_PUBLIC_URL_PROPERTY);
        	return false;
        }
        
        // Check to see if the properties file contains a consumer name.
        boolean consumerNamePropertySpecified = isFrontingAppConsumerNameSpecified();
        if(!consumerNamePropertySpecified) {
        	logFrontingAppPropertyNotSpecified(frontingAppPropertiesFileName, APPLICATION_CONSUMER_NAME_PROPERTY);
        	return false;
        }

        return true;
	}
	
	/**
	 * Checks whether the public URL for the fronting application is specified.
	 * 
	 * @return True if the user has specified a value for "com.ibm.team.application.publicURL".
	 */
	private boolean isFrontingAppPublicURLSpecified() {
		String frontingAppPublicURL = this.frontingAppProperties.getProperty(APPLICATION_PUBLIC_URL_PROPERTY);
		// A value made only of whitespace counts as missing, the same as an absent key.
		if(frontingAppPublicURL == null || frontingAppPublicURL.trim().length() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks whether the consumer name is specified.
	 * 
	 * @return True if the user has specified a value for "com.ibm.team.application.consumerName".
	 */
	private boolean isFrontingAppConsumerNameSpecified() {
		String frontingAppConsumerName = this.frontingAppProperties.getProperty(APPLICATION_CONSUMER_NAME_PROPERTY);
		if(frontingAppConsumerName == null || frontingAppConsumerName.trim().length() <= 0) {
			return false;
		}
		return true;
	}
	
	 /**
     * Logs an error that indicates that the application properties file that was specified in
     * the command parameter does not exist.
     */
	private void logFrontingAppPropertiesFileNotExists(String frontingAppPropertiesFileName) {
		String pattern = Messages.getString("RegisterApplicationCommand.ApplicationPropertiesDoesNotExists"); //$NON-NLS-1$
		String message = NLS.bind(pattern, frontingAppPropertiesFileName);
		logError(message);
	}
	
	/**
	 * Logs an error which indicates whenever a fronting application property is missing.
	 * @param frontingAppPropertiesFileName
	 * @param propertyName
	 */
	private void logFrontingAppPropertyNotSpecified(String frontingAppPropertiesFileName, String propertyName) {
		String pattern = Messages.getString(NLS_MISSING_FRONTING_APP_PROPERTY);
		String message = NLS.bind(pattern, propertyName, frontingAppPropertiesFileName);
		logError(message);
	}

    /**
     * Logs an error message that indicates that the registered applications properties file exists in location, but the
     * {@code overwrite} command parameter was not specified.
     */
    private void logRegisteredAppPropFileExistsError(){
        // This builds the hint shown in the message. With OVERWRITE_ARGUMENT it binds to
        // "overwrite=yes".
        String binaryParameterPattern = "{0}={1}"; //$NON-NLS-1$
        String binaryParameter = NLS.bind(binaryParameterPattern, OVERWRITE_ARGUMENT, "yes"); //$NON-NLS-1$

        String filename = getApplicationMetadataFileName();

        String pattern = Messages.getString(NLS_FILE_ALREADY_EXISTS);
        String message = NLS.bind(pattern, filename, binaryParameter);
        logError(message);
    }
	
	/**
	 * Registers the fronting application.
	 * 
	 * @return true if the fronting application was successfully registered.
	 */
	private boolean registerFrontingApplication() {
        
        // Retrieve the consumer name and log it.
        String frontingAppConsumerName = getConsumerName();
        logRegisteringApplication(frontingAppConsumerName);
        
        // Obtain the key and secret the application uses with JTS and mark that consumer as
        // trusted and pre-authorized as ADMIN.
        IOAuthProviderService authProviderService = getService(IOAuthProviderService.class);
        // The JTS-side key and secret come from the OAuth provider for this consumer name. That
        // consumer is named, pre-authorized as ADMIN and trusted before the friend entry is
        // created. Any exception here or while writing the output file is logged once and reported
        // as false.
        try {
            IOAuthProviderService.KeyAndSecret keySecret = authProviderService.getKeyAndSecret(frontingAppConsumerName);
            String consumerKeyToCommunicateWithJTS = keySecret.key;
            String consumerSecretToCommunicateWithJTS = keySecret.secret;
            
            authProviderService.setConsumerName(consumerKeyToCommunicateWithJTS, frontingAppConsumerName);
            authProviderService.setConsumerPreAuthorizationId(consumerKeyToCommunicateWithJTS, "ADMIN");
            authProviderService.setConsumerTrust(consumerKeyToCommunicateWithJTS, true);
            
            URI frontingAppRootServicesLocation = getFrontingAppRootServicesLocation();
            URI frontingAppScrLocation = getFrontingAppScrLocation();
            
            // A new key and secret are generated on every run, so registering again yields a
            // different application-side pair.
            String consumerKeyToCommunicateWithApp = generateNewConsumerKey();
            String consumerSecretToCommunicateWithApp = generateNewConsumerSecret();
            
            // The friend is created with a null id. The id is read back after adding, by matching
            // the consumer name as the friend title.
            IFriend friend = createInternalFriend(frontingAppRootServicesLocation, frontingAppScrLocation,
                    frontingAppConsumerName, consumerKeyToCommunicateWithApp, consumerSecretToCommunicateWithApp,
                    consumerKeyToCommunicateWithJTS);
            IInternalFriendsService friendsService = getService(IInternalFriendsService.class);
            friendsService.getFriendsConfig().addNewFriend(friend);
            
            IFriend friendFrontingApp = friendsService.getFriendsConfig().getFriendMatchForTitle(frontingAppConsumerName);
            // If no friend matches the title, getId throws, and the exception is caught below as a
            // registration failure.
            String frontingAppId = friendFrontingApp.getId();
            
            // This is written only after the friend is added, so the output file records the id
            // assigned to it.
            storeApplicationProperties(frontingAppId, consumerKeyToCommunicateWithJTS, consumerSecretToCommunicateWithJTS,
                    consumerKeyToCommunicateWithApp, consumerSecretToCommunicateWithApp);
            
            logApplicationRegisteredSuccessfully(frontingAppConsumerName);
            logNewLine();
            
            return true;
        } catch (Exception e) {
        	String message = Messages.getString(NLS_ERROR_REGISTERING_FRONTING_APP);
        	logError(message, e);
        	return false;
        }
	}

	/**
     * Logs an information message that indicates which application is being registered. 
     * @param consumerName
     */
	private void logRegisteringApplication(String consumerName) {
		String pattern = Messages.getString("RegisterApplicationCommand.RegisteringApplication"); //$NON-NLS-1$
		String message = NLS.bind(pattern, consumerName);
		logInfo(message);
	}
	
	/**
	 * Logs an information message that indicates that an application was registered successfully. 
	 * @param consumerName
	 */
	private void logApplicationRegisteredSuccessfully(String consumerName) {
		String pattern = Messages.getString("RegisterApplicationCommand.ApplicationRegisteredSuccessfully"); //$NON-NLS-1$
		String message = NLS.bind(pattern, consumerName);
		logInfo(message);
	}
			
	/**
	 * Friends built here are always flagged internal and trusted. hostConsumerKey receives the key
	 * from getKeyAndSecret, which UnregisterAppCommand reads back to delete the OAuth consumer.
	 */
	private IFriend createInternalFriend(
			URI rootServicesLocationURI,
			URI scrURI,
			String consumerName,
			String consumerKey,
			String consumerSecret,
			String hostConsumerKey)
	{
		boolean internal = true;
		boolean trusted = true;
		IFriend friend = IFriendFactoryEx.FACTORY.createFriend(
				null, // id
				consumerName, // title
				null, // url
				rootServicesLocationURI,
				scrURI,
				consumerKey,
				consumerSecret,
				internal,
				hostConsumerKey,
				trusted);
		return friend;
	}
	
	/**
	 * Mapping as written: the JTS-side key and secret go under the application consumer key and
	 * secret properties. The key and secret generated for the application go under the JTS
	 * consumer key and secret properties.
	 */
	private void storeApplicationProperties(String frontingAppId, String consumerKey, String consumerSecret,
			String consumerKeyToComminicateWithApp, String consumerSecretToCommunicateWithApp) throws IOException {
		FileOutputStream outputStream = null;
		try {
			File appKeyFile = new File(getApplicationMetadataFileName());
			 // FileOutputStream creates or truncates the file, so an existing file is replaced.
			 // The -overwrite check in execute runs before this.
			 outputStream = new FileOutputStream(appKeyFile);
			 Properties registeredAppProperties = new Properties();
			 registeredAppProperties.put(APPLICATION_CONSUMER_KEY_PROPERTY, consumerKey);
			 registeredAppProperties.put(APPLICATION_CONSUMER_SECRET_PROPERTY, consumerSecret);
			 registeredAppProperties.put(APPLICATION_ID_PROPERTY, frontingAppId);
			 registeredAppProperties.put(JTS_CONSUMER_KEY_PROPERTY, consumerKeyToComminicateWithApp);
			 registeredAppProperties.put(JTS_CONSUMER_SECRET_PROPERTY, consumerSecretToCommunicateWithApp);
		     // With a null comment, store writes only its date comment line before the entries.
		     registeredAppProperties.store(outputStream, null);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					String message = Messages.getString(NLS_ERROR_REGISTERING_FRONTING_APP);
					logError(message, e);
				}
			}
		}
	}
	
	/**
	 * Obtain the consumer name from the application properties.
	 * This could be null.
	 * @return consumer name
	 */
	private String getConsumerName() {
		// After validateApplicationProperties succeeded this is non-blank. It may keep trailing
		// whitespace, since only the check trims.
		return this.frontingAppProperties.getProperty(APPLICATION_CONSUMER_NAME_PROPERTY, null);
	}
	
	/**
	 * Retrieves the root services location from the fronting application properties.
	 * @return
	 * @throws URISyntaxException 
	 */
	private URI getFrontingAppRootServicesLocation() throws URISyntaxException {
		// Compose the URI for the rootservices location and return it.
		String rootServicesURL = ROOT_SERVICES;
		URI frontingAppRootServicesURI = getFrontingAppLocation(rootServicesURL);
		return frontingAppRootServicesURI;
	}
	
	/**
	 * Retrieves the scr location from the fronting application properties.
	 * @return
	 * @throws URISyntaxException 
	 */
	private URI getFrontingAppScrLocation() throws URISyntaxException {
		// Compose the URI for the scr location and return it.
		String scrURL = SCR_URL;
		URI frontingAppSCRURI = getFrontingAppLocation(scrURL);
		return frontingAppSCRURI;
	}
	
	/**
	 * This joins the public URL and value with one slash, e.g. base + "/" + "rootservices" gives
	 * base/rootservices. It throws URISyntaxException when the joined text is not a valid URI.
	 */
	private URI getFrontingAppLocation(String value) throws URISyntaxException {
		StringBuilder frontingAppURL = new StringBuilder(getFrontingAppPublicURL());
		frontingAppURL.append(SLASH).append(value);
		URI frontingAppRootServicesURI = new URI(frontingAppURL.toString());
		return frontingAppRootServicesURI;
	}
	
	/**
	 * Retrieves the public URL for the fronting application.
	 * 
	 * @return
	 */
	private String getFrontingAppPublicURL() {
		String frontingAppPublicURL = this.frontingAppProperties.getProperty(APPLICATION_PUBLIC_URL_PROPERTY);
		return UriUtil.trimTrailingSlash(frontingAppPublicURL);
	}
	
	/**
	 * Tests for the existence of the file related to the external fronting application properties.
	 * @return true if the file exits
	 */
	private boolean applicationMetadataFileExists() {
		String filename = getApplicationMetadataFileName();
		File file = new File(filename);
		boolean exists = file.exists();
		return exists;
	}
	
	/**
	 * Return the name of the file containing the registered application metadata.
	 * @return file name
	 */
	private String getApplicationMetadataFileName() {
		return getParameter(TO_REGISTERED_APPLICATION_PROPERTIES_FILE_ARGUMENT);
	}
	
	/**
	 * Return the name of the application properties file.
	 * @return file name
	 */
	private String getApplicationPropertiesName() {
		return getParameter(FROM_APPLICATION_PROPERTIES_FILE_ARGUMENT);
	}
	
	/**
	 * Indicates if the existing registered application meta-data should be overwritten.
	 * @return true if that should be done
	 */
	protected boolean overwrite() {
		return getBooleanParameter(OVERWRITE_ARGUMENT);
	}
	
	private String generateNewConsumerKey() {
		// A random UUID string is 36 characters with 4 hyphens. Removing them leaves 32 hex
		// characters.
		return UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private String generateNewConsumerSecret() {
		return new SecureTokenGenerator().getNextToken();
	}
}
