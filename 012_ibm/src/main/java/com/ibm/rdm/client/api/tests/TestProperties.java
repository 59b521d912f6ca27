/*
 * Loads test configuration into one shared instance and exposes it through typed getters.
 * getInstance creates the instance on first use, or again when a reload is forced. The private
 * constructor calls loadProperties, which reads test.properties from the classpath, then an
 * optional host-specific file, then every JVM system property, so each later source overrides the
 * earlier ones. It then copies selected keys into public fields, replacing a field's default only
 * when its key is present. getRepository and getUserDisplayName use the loaded server, user and
 * proxy settings to reach the server, and the display name is cached after the first lookup.
 */
package com.ibm.rdm.client.api.tests;

import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.util.ObfuscationHelper;
import com.ibm.rdm.fronting.server.common.util.XMLDocumentBuilderUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fields start with defaults and are overwritten by loadProperties during construction. Because
 * the fields are public, callers can also change them after loading, and the getters return
 * whatever is current.
 */
public class TestProperties  implements ITestProperties
{
    /**
     * The shared instance. It is created or replaced only inside the synchronized
     * getInstance(boolean); getInstance() delegates there, so every creation goes through that
     * lock.
     */
    private static TestProperties instance;
    
    /**
     * The default location of the properties file
     */
    protected static String PROPERTIES_FILE = "test.properties"; //$NON-NLS-1$
  
    /**
     * Test specific properties loaded from test.properties
     */
   
    public Properties properties = null; 
    
    /**
     * The server url
     */
    public String server = "https://localhost:9444/rdm/"; //$NON-NLS-1$
    
    /**
     * Overridden by the jfsServerLocation key, after any ${serverIP} placeholder in that value has
     * been replaced.
     */
    public String jfsServer = "https://localhost:9443/jazz/"; //$NON-NLS-1$
    
    /**
     * The fronting server dir
     */
    public String serverDir;
    
    /**
     * The fronting server conf dir
     */
    public String frontingServerConfDir;
    
    /**
     * The user name
     */
    public String user = "TestJazzAdmin1"; //$NON-NLS-1$
    
    /**
     * The user display name - fetched from the server
     */
    public String userDisplayName = null; 
    
    /**
     * The user name password
     */
    public String userPassword = "TestJazzAdmin1"; //$NON-NLS-1$
    
    /**
     * The admin user name
     */
    public String adminUser = "ADMIN"; //$NON-NLS-1$
    
    /**
     * The admin user name password
     */
    public String adminPassword = "ADMIN"; //$NON-NLS-1$
    
    /**
     * The test rebuild mode
     */
    public boolean buildMode = false;
    
    /**
     * The test baseline mode
     */
    public boolean baselineMode = true;
    
    /**
     * Debug flag for the view service client
     */
    public boolean viewServiceClientDebug = true;
    
    /**
     * The performance results collection mode
     */
    public boolean performance = false;
    
    /**
     * performance results collection file
     */
    public File performanceResultsFile;
    
   
    /**
     * Additional user to direct comments to
     */
    public String additionalDirectTo;
	/**
	 * Set only when emailRecipient is non-blank; otherwise it stays null.
	 */
	public String emailAddress;
   
   /*
    * teamserver.properties file location
    */
	public String teamServerPropertiesFile = "conf/jazz/teamserver.properties";
	
	/**
	 * Overridden by the serverController key. Only the class name is stored here.
	 */
	public String serverController = "com.ibm.rdm.tests.tools.WindowsTomcatServerController";
	public String testReportJdbcDriver;
	public String testReportJdbcLocation;
	public String testReportJdbcPassword;
	public boolean verifyTrackAndDelete = false;
	public boolean executeAsOslc = false;
	/**
	 * Stays -1 when testTaskTrackerMaxIterations is absent. The value is read with
	 * Integer.parseInt, so non-numeric text makes loading fail.
	 */
	public int testTaskTrackerMaxIterations = -1;
	public String tracingFrameworkOutputDir = ""; //$NON-NLS-1$
    public boolean tracingFrameworkOn = false;
    public boolean tracingFrameworkDocumentOnly = false;
    public boolean tracingFrameworkDisableSource = false;
    public boolean tracingFrameworkGenerateTOC = false;
    public boolean testModelCacheEnabled = false;
    public String testModelCacheDir;
    /**
     * Used when testModelCacheExpirySeconds is absent; a present value is read with
     * Long.parseLong.
     */
    public long testModelCacheExpirySeconds = 3000;
    /**
     * Becomes true only when host and port are both non-blank and the port parses as an int.
     */
    public boolean httpProxyOn = false;
    public String httpProxyHostName;
	public int httpProxyPort;
    
	
    /**
     * Field initializers run before this body, so properties is always null here and loading
     * always happens. Any exception from loading is wrapped in a RuntimeException, so getInstance
     * fails with an unchecked exception.
     */
    private TestProperties(){
    	
    	if (properties == null) {
    		try {
    			properties = loadProperties();
    		} catch (Exception e) {
    			throw new RuntimeException("Error loading test properties: " + e, e);  //$NON-NLS-1$
    		}
    	}

    }
    
    /**
     * Any failure of the local host lookup is rethrown as a RuntimeException. The only caller,
     * loadProperties, swallows it, so a failed lookup just skips the host-specific file.
     */
    private String getHostname()
    {
		try {
			InetAddress localMachine = java.net.InetAddress.getLocalHost();
			return localMachine.getHostName();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }

    public Properties getProperties(){
    	return properties;
    }

    /**
     * Sources are layered in a fixed order: base file, then host file, then system properties.
     * Each key read below sees the last value set for it.
     */
    private Properties loadProperties() throws Exception
    {
        Properties props =  new Properties();
        // A relative resource name resolves against this class's package, so test.properties must
        // sit next to this class on the classpath.
        InputStream is = getClass().getResourceAsStream(PROPERTIES_FILE);
        if (is == null)
            throw new RuntimeException("No "+ PROPERTIES_FILE +" file was found on the classpath");
        props.load(is);

        // The host file name is the host name plus "." plus the base name; for host myhost it is
        // myhost.test.properties. Its keys override the base file, and any failure here is
        // ignored.
        try
        {
	        String hostname = getHostname();
	        is = getClass().getResourceAsStream(hostname+"." + PROPERTIES_FILE);
	        if (is != null)
	        {
	            props.load(is);
	        }
        }
        catch (Exception e)
        {
        }
        
        // System properties are copied last, so a -Dkey=value on the JVM command line overrides
        // both files.
        Properties sysProps = System.getProperties();
    	for (Enumeration e = sysProps.keys(); e.hasMoreElements();)
    	{
    		String sysPropName = e.nextElement().toString();
    		String sysPropValue = sysProps.getProperty(sysPropName);
    		props.setProperty(sysPropName, sysPropValue);
    	}
        
        // For the four tracing flags, only the exact, case-sensitive text "on" enables the flag.
        // Any other present value, including "true", sets it false.
        String tracingFrameworkOn = props.getProperty("tracingFramework"); //$NON-NLS-1$
        if (tracingFrameworkOn != null) 
        {
            this.tracingFrameworkOn = tracingFrameworkOn.equals("on"); //$NON-NLS-1$
        }
        
        String tracingFrameworkDocumentOnly = props.getProperty("tracingFrameworkDocumentOnly"); //$NON-NLS-1$
        if (tracingFrameworkDocumentOnly != null) 
        {
            this.tracingFrameworkDocumentOnly = tracingFrameworkDocumentOnly.equals("on"); //$NON-NLS-1$
        }
        
        String tracingFrameworkDisableSource = props.getProperty("tracingFrameworkDisableSource"); //$NON-NLS-1$
        if (tracingFrameworkDisableSource != null) 
        {
            this.tracingFrameworkDisableSource = tracingFrameworkDisableSource.equals("on"); //$NON-NLS-1$
        }
        
        String tracingFrameworkGenerateTOC = props.getProperty("tracingFrameworkGenerateTOC"); //$NON-NLS-1$
        if (tracingFrameworkGenerateTOC != null) 
        {
            this.tracingFrameworkGenerateTOC = tracingFrameworkGenerateTOC.equals("on"); //$NON-NLS-1$
        }
        
        String testModelCacheEnabled = props.getProperty("testModelCacheEnabled"); //$NON-NLS-1$
        if (testModelCacheEnabled != null)
        {
        	// Unlike the tracing flags, this check trims the value and accepts "true" in any case.
        	this.testModelCacheEnabled = testModelCacheEnabled.trim().equalsIgnoreCase("true"); //$NON-NLS-1$
        }
        
        String testModelCacheDir = props.getProperty("testModelCacheDir"); //$NON-NLS-1$
        if (testModelCacheDir != null)
        {
        	this.testModelCacheDir = testModelCacheDir;
        }
                
        String testModelCacheExpirySeconds = props.getProperty("testModelCacheExpirySeconds"); //$NON-NLS-1$
        if (testModelCacheExpirySeconds != null)
        {
        	// A non-numeric value throws NumberFormatException. That propagates out of
        	// loadProperties and the constructor wraps it.
        	this.testModelCacheExpirySeconds = Long.parseLong(testModelCacheExpirySeconds);
        }
        
        String tracingFrameworkOutputDir = props.getProperty("tracingFrameworkOutputDir"); //$NON-NLS-1$
        if (tracingFrameworkOutputDir != null) 
        {
            this.tracingFrameworkOutputDir = tracingFrameworkOutputDir;
        }
        
        String value = props.getProperty("performance"); //$NON-NLS-1$
        // Only the exact text "true" turns this on. Any other value leaves the false default in
        // place.
        if ("true".equals(value)) //$NON-NLS-1$
        {
            performance = true;
        }
        
        String performanceFile = props.getProperty("performanceResultsPath"); //$NON-NLS-1$
        if (performanceFile != null)
        {
            performanceResultsFile = new File("results/" + performanceFile); //$NON-NLS-1$
        }
        // When serverIP is non-empty, the literal ${serverIP} in serverLocation is replaced by it.
        // The resolved URL is written back into props, so getProperties returns the substituted
        // value. Substitution only applies when serverLocation is set; the default server field is
        // never changed by serverIP alone.
        String serverIP = props.getProperty("serverIP");
        String serverLocation = props.getProperty("serverLocation"); //$NON-NLS-1$
        if (serverLocation != null)
        {
            server = serverLocation;
            if(serverIP != null && serverIP.length()>0){
            	server = server.replace("${serverIP}",serverIP);
            	props.setProperty("serverLocation",server);
            }
        }
        
        String jfsServerLocation = props.getProperty("jfsServerLocation"); //$NON-NLS-1$
        if (jfsServerLocation != null)
        {
        	jfsServer = jfsServerLocation;
            if(serverIP != null && serverIP.length()>0){
            	jfsServer = jfsServer.replace("${serverIP}",serverIP);
            	props.setProperty("jfsServerLocation",jfsServer);
            }
        }
        
        String serverDir = props.getProperty("serverDir"); //$NON-NLS-1$
        if (serverDir != null)
        {
            this.serverDir = serverDir;
        }
        
        // When this key is absent, the directory is derived from the serverDir property value read
        // above. For example, serverDir /opt/srv on a system using / as separator gives
        // /opt/srv/conf/rdm/.
        frontingServerConfDir = props.getProperty("frontingServerConfDir"); //$NON-NLS-1$
        if (frontingServerConfDir == null)
        {
            frontingServerConfDir = serverDir + File.separator + "conf" + File.separator + "rdm" + File.separator; //$NON-NLS-1$
        }
        
        String userName = props.getProperty("userName"); //$NON-NLS-1$
        if (userName != null)
        {
            user = userName;
        }
        
        String userPwd = props.getProperty("userPwd"); //$NON-NLS-1$
        if (userPwd != null)
        {
            userPassword = userPwd;
        }
        
        {
            // Boolean.valueOf gives true only for "true" ignoring case; any other present text
            // sets false. The bare blocks only limit the scope of the temporary locals.
            String buildModeValue = props.getProperty("buildMode"); //$NON-NLS-1$
            if (buildModeValue != null) 
            {
                buildMode = Boolean.valueOf(buildModeValue);
            }
        }
        
        {
            String baselineModeValue = props.getProperty("baselineMode"); //$NON-NLS-1$
            if (baselineModeValue != null) 
            {
                baselineMode = Boolean.valueOf(baselineModeValue);
            }
        }
    
        {
            String viewServiceClientDebugValue = props.getProperty("viewServiceClientDebug"); //$NON-NLS-1$
            if (viewServiceClientDebugValue != null)
            {
            	viewServiceClientDebug = Boolean.valueOf(viewServiceClientDebugValue);
            }
        }

        // Blank or whitespace-only values are ignored, so an empty entry keeps the field null.
        String property = props.getProperty("directCommentToUser"); //$NON-NLS-1$
        if (property != null && property.trim().length() > 0) 
        {
            additionalDirectTo = property;
        }
        property = props.getProperty("emailRecipient"); //$NON-NLS-1$
        if (property != null && property.trim().length() > 0) 
        {
            emailAddress = property;
        }
        
        property = props.getProperty("teamServerPropertiesFile"); //$NON-NLS-1$
        if (property != null) 
        {
        	teamServerPropertiesFile = property;
        }
        
        property = props.getProperty("serverController"); //$NON-NLS-1$
        if (property != null) 
        {
        	serverController = property;
        }
        
        property = props.getProperty("testReportJdbcDriver"); //$NON-NLS-1$
        if (property != null) 
        {
        	testReportJdbcDriver = property;
        }
        
        property = props.getProperty("testReportJdbcPassword"); //$NON-NLS-1$
        if (property != null) 
        {
            // The stored value is passed, together with its key name, through decodeValue before
            // use. This step must run before testReportJdbcLocation is read, because that value's
            // substitution depends on the result.
            testReportJdbcPassword = ObfuscationHelper.decodeValue("testReportJdbcPassword",property); //$NON-NLS-1$;
        }
        
        property = props.getProperty("testReportJdbcLocation"); //$NON-NLS-1$
        if (property != null) 
        {
            testReportJdbcLocation = property;
            if (testReportJdbcPassword != null){
        		// replaceAll treats the braces as a regex, so they are escaped. quoteReplacement
        		// makes any $ or \ in the password be inserted literally rather than read as group
        		// references. For example, ...;password={password} gets the decoded password in
        		// place of {password}.
        		testReportJdbcLocation = testReportJdbcLocation.replaceAll("\\{password\\}", Matcher.quoteReplacement(testReportJdbcPassword)); //$NON-NLS-1$; 
        	}
        }
        
       
        String verifyTrackAndDelete = props.getProperty("verifyTrackAndDelete"); //$NON-NLS-1$
        if (verifyTrackAndDelete != null)
        {
        	this.verifyTrackAndDelete = Boolean.valueOf(verifyTrackAndDelete);
        }
        
        String executeAsOslc = props.getProperty("executeAsOslc"); //$NON-NLS-1$
        if (executeAsOslc != null)
        {
        	this.executeAsOslc = Boolean.valueOf(executeAsOslc);
        }
        
        String testTaskTrackerMaxIterations = props.getProperty("testTaskTrackerMaxIterations"); //$NON-NLS-1$
        if (testTaskTrackerMaxIterations != null)
        {
        	this.testTaskTrackerMaxIterations = Integer.parseInt(testTaskTrackerMaxIterations);
        }
        
        this.httpProxyHostName = props.getProperty("httpProxyHostName"); //$NON-NLS-1$
        String proxyPort = props.getProperty("httpProxyPort"); //$NON-NLS-1$
        // Both operands are free of side effects, so & behaves like && here. The host value is
        // stored even when the proxy ends up off.
        httpProxyOn = ((this.httpProxyHostName != null && this.httpProxyHostName.trim().length() > 0) & (proxyPort != null && proxyPort.trim().length() > 0));
		if (httpProxyOn)
		{
			try
			{
				// If the port text is not an int, the proxy is switched off and httpProxyPort
				// keeps its default of 0.
				this.httpProxyPort = Integer.parseInt(proxyPort);
			} catch (NumberFormatException e)
			{
				httpProxyOn = false;
			}
		}
        
        // The merged Properties, including the written-back server URLs, becomes the properties
        // field returned by getProperties.
        return props;
    }
    
    public String getServer() 
    {
        return server;
    }

    public String getJfsServer() 
    {
        return jfsServer;
    }
    
    public String getServerDir() 
    {
        return serverDir;
    }
    
    public String getFrontingServerConfDir() 
    {
        return frontingServerConfDir;
    }
    
    /**
     * Returns null when no conf directory is known. Backslashes become forward slashes before the
     * file URL is built; for example, C:\srv\conf\rdm\ gives the path C:/srv/conf/rdm/. A
     * construction failure is rethrown unchecked.
     */
    public URL getFrontingServerConfUrl()
    {
        if (frontingServerConfDir == null) 
        {
            return null;
        }
        
        try 
        {
            return new URL("file", null, frontingServerConfDir.replaceAll("\\\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public String getUser() 
    {
        return user;
    }
    
    public String getUserDisplayName() 
    {
    	// *Unknown* is stored before the request, so an IOException or parse failure leaves that
    	// value cached and later calls do not retry. If the parse succeeds but no name node
    	// exists, getNodeValue returns null and the next call tries again.
    	if (userDisplayName == null)
    	{
        	userDisplayName = "*Unknown*";
        	
        	Repository repository = getRepository();
        	String userUrl = repository.getUserUrl();
        	try
			{
				// The GET uses a fresh Repository from getRepository, so it carries the configured
				// user, password and proxy settings.
				RestResponse restResponse = RRCRestClient.INSTANCE.performGet(repository, userUrl, null);
	        	// The builder is obtained from XMLDocumentBuilderUtil and must be handed back
	        	// through returnDocumentBuilder. The finally block does this whether or not
	        	// parsing succeeds.
	        	DocumentBuilder newDocumentBuilder = XMLDocumentBuilderUtil.getDocumentBuilder(false);
	        	try
	        	{
	        		Document xmlDoc = newDocumentBuilder.parse(restResponse.getStream());
	        		String NodeName = "/RDF/Person";
	            	NodeList nodes = XPathParser.findNodes(NodeName, xmlDoc);
	            	// Responses with no Person element fall back to Description; the name is then
	            	// read from the chosen path plus /name.
	            	if (nodes.getLength() == 0)
	            	{
	                	NodeName = "/RDF/Description";
	            	}
					userDisplayName = getNodeValue(xmlDoc, NodeName + "/name");
	        	}
	        	catch(Exception e)
	        	{
	        	}
	        	finally
	        	{
	            	XMLDocumentBuilderUtil.returnDocumentBuilder(newDocumentBuilder);
	        	}
			} catch (IOException e)
			{
			}
    	}
    	return userDisplayName;
    }

	/**
	 * Returns the text content of the first node matching the XPath, or null when nothing matches.
	 */
	private String getNodeValue(Document xmlDoc, String path) throws Exception
	{
		NodeList nodes = XPathParser.findNodes(path, xmlDoc);
		if (nodes.getLength() > 0)
		{
			Node node = nodes.item(0);
			return node.getTextContent();
		}
		return null;
	}

    public String getUserPassword() 
    {
        return userPassword;
    }
    
    public String getAdminUser() 
    {
        return adminUser;
    }
    
    public String getAdminPassword() 
    {
        return adminPassword;
    }
    
    public boolean isBuildMode() 
    {
        return buildMode;
    }
    
    public boolean isBaselineMode() 
    {
        return baselineMode;
    }
    
    public boolean isViewServiceClientDebug()
    {
        return viewServiceClientDebug;
    }
    
    public boolean isPerformance() 
    {
        return performance;
    }
    
    public boolean isTracingFrameworkOn() 
    {
        return tracingFrameworkOn;
    }
    
    public boolean isTracingFrameworkDocumentOnly() 
    {
        return tracingFrameworkDocumentOnly;
    }
    
    public boolean isTracingFrameworkDisableSource() 
    {
        return tracingFrameworkDisableSource;
    }
    
    public boolean isTracingFrameworkGenerateTOC() 
    {
        return tracingFrameworkGenerateTOC;
    }
    
    public boolean isTestModelCacheEnabled()
    {
        return testModelCacheEnabled;
    }
    
    public String getTestModelCacheDir()
    {
        return testModelCacheDir;
    }
    
    public long getTestModelCacheExpirySeconds()
    {
        return testModelCacheExpirySeconds;
    }
    
    public String getTracingFrameworkOutputDir() 
    {
        return tracingFrameworkOutputDir;
    }
    
    public File getPerformanceResultsFile() 
    {
        return performanceResultsFile;
    }   
    
    public String getAdditionalDirectTo()
    {
        return additionalDirectTo;
    }
    
    public String getEmailAddress()
    {
        return emailAddress;
    }
    
	public static ITestProperties getInstance() {
		return getInstance(false);
	}

	/**
	 * With forceReload, a new instance re-reads every source and replaces the shared one. Callers
	 * that kept the old reference still see the old values.
	 */
	public static synchronized ITestProperties getInstance(boolean forceReload) {
		if (forceReload || instance == null)
		{
			instance = new TestProperties();
		}
		return instance;
	}

	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getRepository()
	 */
	public Repository getRepository()
	{
    	// Each call builds a new Repository from the current server, user and password; nothing is
    	// cached.
    	Repository createRepository = ClientFactory.INSTANCE.createRepository("repo name",getServer(),
    		getUser(), getUserPassword());
    	if (httpProxyOn)
    	{
    		// The proxy is set with scheme https only when loading found a valid host and port.
    		createRepository.setHttpProxy(this.httpProxyHostName, this.httpProxyPort, "https");
    	}
    	
    	
    	return createRepository;
		
	}

	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getTeamServerPropertiesFile()
	 */
	public String getTeamServerPropertiesFile() {
		return teamServerPropertiesFile;
	}
	
	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getServerController()
	 */
	public String getServerController() {
		return serverController;
	}
	
	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getTestReportJdbcDriver()
	 */
	public String getTestReportJdbcDriver() {
		return testReportJdbcDriver;
	}

	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getTestReportJdbcLocation()
	 */
	public String getTestReportJdbcLocation() {
		return testReportJdbcLocation;
	}
	
	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getTestReportJdbcPassword()
	 */
	public String getTestReportJdbcPassword() {
		return testReportJdbcPassword;
	}

	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getVerifyTrackAndDelete()
	 */
	public boolean getVerifyTrackAndDelete() {
		return verifyTrackAndDelete;
	}

	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getExecuteAsOslc()
	 */
	public boolean getExecuteAsOslc() {
		return executeAsOslc;
	}

	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getTestTaskTrackerMaxIterations()
	 */
	public int getTestTaskTrackerMaxIterations() {
		return testTaskTrackerMaxIterations;
	}

	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getProxyHostName()
	 */
	public String getProxyHostName()
	{
		return httpProxyHostName;
	}
	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getProxyPort()
	 */
	public int getProxyPort()
	{
		return this.httpProxyPort;
	}
	
	/**
	 * @see com.ibm.rdm.client.api.tests.ITestProperties#getIsHTTPProxyOn()
	 */
	public boolean getIsHTTPProxyOn()
	{
		return httpProxyOn;
	}
}
