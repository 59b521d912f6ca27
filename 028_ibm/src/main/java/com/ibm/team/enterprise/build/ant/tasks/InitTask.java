/*
 * Sets up the Jazz client for an Ant build and checks that the build can run here. Class loading
 * replaces the NLS framework log, registers the EMF packages and starts the team platform if it is
 * not already started. The constructor records the first instance as a shared singleton, which
 * other code reaches through getInstance until staticMemoryReset clears it. When executed, the
 * task deletes leftover build-map files, logs toolkit jars, compares required capability bits with
 * those this toolkit offers, enforces simulation and conditional-build preconditions and resizes
 * the executor pool. getTeamRepository logs in on first use and caches the repository, which
 * getTeamBuildClient reuses.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.AuthenticationUtilities;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.common.IBuildConstants;
import com.ibm.team.enterprise.build.common.simulationregistry.util.SimulationRegistryUtil;
import com.ibm.team.filesystem.common.internal.FilesystemPackage;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.IAliasChooser;
import com.ibm.team.repository.client.login.KerberosLoginInfo;
import com.ibm.team.repository.client.login.SSLCertificateLoginInfo;
import com.ibm.team.repository.client.login.SmartCardLoginInfo;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.condition.AntVersion;
import org.eclipse.osgi.util.NLS;

/**
 * Initialize all service parts of Jazz client so that subsequent remote operations can
 * call it.
 */
public class InitTask extends AbstractEETask implements IStaticReset {

    /**
     * JVM system property names that KerberosLoginHandler.create writes when the matching argument
     * is non-blank.
     */
    private static final String KERBEROS_REALM_PROP = "java.security.krb5.realm"; //$NON-NLS-1$
    private static final String KERBEROS_KDC_PROP = "java.security.krb5.kdc"; //$NON-NLS-1$
    private static final String KERBEROS_CONFIG_PROP = "java.security.krb5.conf"; //$NON-NLS-1$

	/**
	 * Its challenge hands back a plain KerberosLoginInfo; the configuration path, KDC and realm
	 * reach the login only through JVM-wide system properties.
	 */
	public static class KerberosLoginHandler extends AbstractLoginHandler2 {
		
		/**
		 * Each property is set only when its argument is non-null and not all whitespace, so a
		 * blank argument leaves any existing value in place. The values stay set for the whole JVM
		 * after this returns, not just for this handler.
		 */
		public static KerberosLoginHandler create(String kerberosConfigPath, String kerberosKdc, String kerberosRealm) {
			KerberosLoginInfo kerberosLoginInfo = new KerberosLoginInfo();
			
			// Set Kerberos configuration values specified in Build Engine properties file
			if (kerberosConfigPath != null && kerberosConfigPath.trim().length() > 0) {
				System.setProperty(KERBEROS_CONFIG_PROP, kerberosConfigPath);
			}
			if (kerberosKdc != null && kerberosKdc.trim().length() > 0) {
				System.setProperty(KERBEROS_KDC_PROP, kerberosKdc);
			}
			if (kerberosRealm != null && kerberosRealm.trim().length() > 0 ) {
				System.setProperty(KERBEROS_REALM_PROP, kerberosRealm);
			}
			
			return new KerberosLoginHandler(kerberosLoginInfo);
		}
		
		private KerberosLoginHandler(KerberosLoginInfo kerberosLoginInfo) {
			super(kerberosLoginInfo);
		}

		/**
		 * Leaves all three Kerberos system properties as they are.
		 */
		public KerberosLoginHandler() {
			this(new KerberosLoginInfo());
		}
		
	}

	// For logging of Build Toolkit Jar files
	private static final String[] ENTERPRISE_BUILD_TOOLKIT_JARS = {"com.ibm.team.enterprise.build.ant_*.jar" //$NON-NLS-1$
															      ,"com.ibm.team.enterprise.zos.build.ant_*.jar" //$NON-NLS-1$
																  ,"com.ibm.teamp.ant_*.jar"} ; //$NON-NLS-1$

	/**
	 * Radix for every capability string, both when printing the available mask and when parsing
	 * the required and available values.
	 */
	private static final int SIXTEEN = 16;

	private static final String COMMA_AND_SPACE = ", "; //$NON-NLS-1$

	/**
	 * Environment variable naming the toolkit directory that is scanned for jars and that serves
	 * as the base of the version properties path.
	 */
	private static final String BLD_TOOLKIT = "BLD_TOOLKIT"; //$NON-NLS-1$

	// Capability bit numbers this toolkit always supports
	private static final int [] BUILD_CAPABILITIES_AVAILABLE = new int [] {
		0,
		1,
		2,
		3,
		4,
		5,
		7,
		6,
		8,
		9,
		10,
		13,
		14
	};
	
	
	static {
		
		// Use reflection to replace the framework log used by NLS.
		try {
			// Reflection into a private static field; any failure is swallowed below and NLS keeps
			// its default log.
			Field field = NLS.class.getDeclaredField("frameworkLog"); //$NON-NLS-1$
			field.setAccessible(true);
			field.set(null, new MyFrameworkLog());
		} catch (Exception e) {
			// noop
		}
		
		// Pre-register the EMF packages
		RepositoryPackage.eINSTANCE.eContents();
		// Referencing each package's eINSTANCE, as on the line above, loads and registers that EMF
		// package before any model data is read; eContents only forces the access.
		ScmPackage.eINSTANCE.eContents();
		FilesystemPackage.eINSTANCE.eContents();
		BuildItemFactory.initializeBuildPackage();

		// If the platform hasn't been started
		if (!TeamPlatform.isStarted()) {
			// start it now
			TeamPlatform.startup();
		}
	}

	/**
	 * Sets one bit per entry of BUILD_CAPABILITIES_AVAILABLE, adds bits 11 and 12 only on Ant
	 * 1.8.0 or later, and returns lowercase hex. For example, bits 0 to 10, 13 and 14 give 67ff,
	 * and adding 11 and 12 gives 7fff.
	 */
	private static String getBuildCapabilitiesAvailable(Project project) {
		BigInteger buildCapabilitiesAvailable = BigInteger.ZERO;
		
		for (int capability : InitTask.BUILD_CAPABILITIES_AVAILABLE) {
			buildCapabilitiesAvailable = buildCapabilitiesAvailable.setBit(capability);
		}
		
		AntVersion av = new AntVersion();
		av.setAtLeast("1.8.0"); //$NON-NLS-1$
		boolean antAtLeast180 = av.eval();

		// Only if Apache Ant is at least level 1.8.0 are we can support these capabilities.
		if(antAtLeast180) {
			buildCapabilitiesAvailable = buildCapabilitiesAvailable.setBit(11);
			buildCapabilitiesAvailable = buildCapabilitiesAvailable.setBit(12);
		}else {
			// Older Ant only gets a warning; bits 11 and 12 stay clear, so a build that requires
			// them fails in checkCapabilities.
			project.log(Messages.TOOLKIT_CAPABILITIES_ANT180_WARNING,Project.MSG_WARN);
		}
		
		return buildCapabilitiesAvailable.toString(SIXTEEN);
	}

	/**
	 * True when every bit set in the required mask is also set in the available mask. Example:
	 * required 1801 and available 67ff AND to 0001, which differs from 1801, so the check fails. A
	 * non-hex string makes the BigInteger constructor throw NumberFormatException.
	 */
	private static boolean isAllRequiredCapabilitiesAvailable(String buildCapabilitiesRequired, String buildCapabilitiesAvailable) {
		BigInteger capabilitiesRequired = new BigInteger(buildCapabilitiesRequired, SIXTEEN);
		BigInteger capabilitiesAvailable = new BigInteger(buildCapabilitiesAvailable, SIXTEEN);
		
		return capabilitiesRequired.and(capabilitiesAvailable).equals(capabilitiesRequired);
			
	}

	/**
	 * Filled lazily by getTeamRepository and getTeamBuildClient and kept for the life of this task
	 * instance.
	 */
	private ITeamRepository fTeamRepository = null;
	private ITeamBuildClient fTeamBuildClient = null;
	
	/**
	 * Set in init; Boolean.valueOf is true only for the string true, ignoring case, so an unset
	 * property gives false.
	 */
	private boolean performanceAnalysisEnabled;
	public boolean isPerformanceAnalysisEnabled() {
		return performanceAnalysisEnabled;
	}

    
    /**
     * Construct a new instance.
     */
    public InitTask() {
        // Only the first instance constructed since the last staticMemoryReset becomes the
        // singleton; later instances never replace it.
        if (singleton == null) {
        	singleton = this;
        }
    }
    
    private static InitTask singleton = null;
    /**
     * Get the singleton instance.
     * @return the singleton or null if not initialized.
     */
    public static InitTask getInstance() {
    	return singleton;
    }
    
    /**
     * Lets the next constructed InitTask become the singleton.
     */
    public static void staticMemoryReset() {
    	singleton = null;
    }

	/**
     * Handler for an UsernameAndPasswordLoginInfo-based login.
     * 
     */
	private static class LoginHandler extends AbstractLoginHandler implements ITeamRepository.ILoginHandler, ITeamRepository.ILoginHandler.ILoginInfo {

		private LoginHandler(String userId, String password) {
			super(new UsernameAndPasswordLoginInfo(userId, password));
		}

		/**
		 * Returns itself as the login info, so the repository reads the credentials through
		 * getUserId and getPassword.
		 */
		public ITeamRepository.ILoginHandler.ILoginInfo challenge(
				ITeamRepository repository) {
			return this;
		}

		/**
		 * A SavedPasswordNotObtainedException becomes a null password instead of propagating.
		 */
		public String getPassword() {
			try {
				return getUsernameAndPasswordLoginInfo().getPassword();
			} catch (SavedPasswordNotObtainedException e) {
				return null;
			}
		}

		public String getUserId() {
			return getUsernameAndPasswordLoginInfo().getUsername();
		}
		
		private UsernameAndPasswordLoginInfo getUsernameAndPasswordLoginInfo() {
			return (UsernameAndPasswordLoginInfo) getLoginInfo();
		}

	}

	/**
	 * Offers a certificate file name and its password through the challenge inherited from
	 * AbstractLoginHandler2.
	 */
	private static class CertificateLoginHandler extends AbstractLoginHandler2 {

		private CertificateLoginHandler(String fileName, String password) {
			super(new SSLCertificateLoginInfo(fileName, password));
		}

	}

	private static class SmartCardLoginHandler extends AbstractLoginHandler2 {
		private static IAliasChooser createAliasChooser(final String alias) {
			return new IAliasChooser() {
				// Returns the alias exactly equal, case-sensitively, to the configured one, or
				// null when none matches, which includes a null configured alias.
				public String chooseAlias(List<String> aliases) {
					for (String a : aliases) {
						if (a.equals(alias))
							return a;
					}
					return null;
				}

			};
		}

		private static SmartCardLoginInfo createSmartCardLoginInfo(String alias) {
			IAliasChooser chooser = createAliasChooser(alias);
			return new SmartCardLoginInfo(chooser);
		}

		public SmartCardLoginHandler(String alias) {
			super(createSmartCardLoginInfo(alias));
		}

	}

	/**
	 * Holds the login info fixed at construction; each subclass chooses the concrete info type.
	 */
	private abstract static class AbstractLoginHandler {

		private final ILoginInfo2 loginInfo;
	
		protected AbstractLoginHandler(ILoginInfo2 loginInfo) {
			this.loginInfo = loginInfo;	
		}
	
		protected final ILoginInfo2 getLoginInfo() {
			return loginInfo;
		}
	
	}

	private abstract static class AbstractLoginHandler2 extends AbstractLoginHandler implements ILoginHandler2 {
	
		protected AbstractLoginHandler2(ILoginInfo2 loginInfo) {
			super(loginInfo);
		}
	
		public ILoginInfo2 challenge(ITeamRepository repository) {
			return getLoginInfo();
		}
		
	}
	
	private static final String ENV_REPOSITORY_ADDRESS = "env.repositoryAddress"; //$NON-NLS-1$
	
	public void init() throws BuildException {
		super.init();

		performanceAnalysisEnabled =     
			
				Boolean.valueOf(System.getProperty("team.enterprise.build.toolkit.enableAntTaskStats")); //$NON-NLS-1$
	}
	@Override
    public void doExecute()  {
	
		getProject().setProperty("team.enterprise.build.start.time", String.valueOf(System.currentTimeMillis())); //$NON-NLS-1$
 		
    	String destinationFolder = getProject().getProperty("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
    	// If the fetchDestination property has not been set (which is the case for non member builds)
    	// don't try to remove stale team artifacts
    	if (destinationFolder != null) {
    		File destination = new File(destinationFolder);
    		// list returns null when the folder is missing or not a directory, and the next check
    		// treats that as nothing to clean.
    		String[] children = destination.list();
    		if (children != null) {
    		for (String child: children) {
    			//This deletes files by matching name filter patterns
    			if ((child.startsWith("buildmap") && child.endsWith(".xml")) || //$NON-NLS-1$ //$NON-NLS-2$
    				".buildmapExists".equals(child) || //$NON-NLS-1$
    				"generatedOutputs.properties".equals(child) || //$NON-NLS-1$
    				".compileErrorOccurred".equals(child)) { //$NON-NLS-1$
    					File doomedFile = new File(destination,child);
    					doomedFile.delete();
    			}
    		}
    		}
    	}   	
		// Log the fully qualified file names for the Enterprise Build Toolkit files
		logEnterpriseBuildToolkitJarFileNames();

		// Runs before the simulation and conditional checks, so an incompatible toolkit fails the
		// build first.
		checkCapabilities();

		
		if(SimulationUtil.isSimulationMode()) {
			
			// A missing trustOutputs property parses as false and fails the build just as an
			// explicit false does.
			String trustOutputs = getProject().getProperty("team.enterprise.build.dependency.trustOutputs"); //$NON-NLS-1$
			if(!Boolean.parseBoolean(trustOutputs)) {
				throw new BuildException(Messages.SIMULATION_BUILD_REQUIRES_TRUST_OUTPUTS);						
			}
			
			IFileSystemUtil fsUtil = FileSystemUtilFactory.createFileSystemUtil();
			
			// Checking outputs in simulation requires the native platform; plain simulation
			// elsewhere only logs a verbose message below.
			if(SimulationUtil.isSimulationBuildOutputCheck(this)) {
				if(!fsUtil.isNativePlatform()) {
					throw new BuildException(Messages.SIMULATION_CHECK_OUTPUTS_REQUIRES_TARGET_HOST);
				}
			}
			
			if(!(fsUtil.isNativePlatform())) {
				logMsg(Messages.SIMULATION_WARN_NON_NATIVE_PLATFORM, Project.MSG_VERBOSE);							
			}
		
			// look for simulationRegistry.xml file in destination folder
			File simulationRegistryFile = new File(destinationFolder, "simulationRegistry.xml"); //$NON-NLS-1$
						
			// The registry must already be in the fetch destination folder; without it the build
			// stops before any parse is tried.
			if(!simulationRegistryFile.exists()) {
				throw new BuildException(Messages.SIMULATION_REGISTRY_NOT_FOUND);
			}
					
			// attempt to read the simulation registry.
			try {
				SimulationUtil.setRegistry(SimulationRegistryUtil.createRegistryFromFile(simulationRegistryFile));
			}catch(Exception e) {
				throw new BuildException(e);
			} 				
		}			
		
		// if conditional is being used, then trustOutputs needs to be true
		String resolveClauseLevel = getProject().getProperty("team.enterprise.conditional.sysdefs.used"); //$NON-NLS-1$
		// Conditional system definitions impose the same trustOutputs rule, checked whether or not
		// simulation mode is on.
		if (Boolean.parseBoolean(resolveClauseLevel)) {
			String trustOutputs = getProject().getProperty("team.enterprise.build.dependency.trustOutputs"); //$NON-NLS-1$
			if(!Boolean.parseBoolean(trustOutputs)) {
				throw new BuildException(Messages.CONDITIONAL_REQUIRES_TRUST_OUTPUTS);						
			}						
		}
		
        // Adjust the thread pool executor
        String newPoolSize = getProject().getProperty("team.enterprise.build.BuildResultPoolSize"); //$NON-NLS-1$
        // Only a parseable value of at least 1 changes the core pool size; for example 4 sets it
        // to 4, while 0, -2 or abc leave the executor unchanged.
        if (newPoolSize != null) {
            try {
                int intPoolSize = Integer.parseInt(newPoolSize);
                if (intPoolSize >= 1) {
                	getExecutor().setCorePoolSize(intPoolSize);
                }
            } catch (NumberFormatException nfe) {
                // Invalid number will be ignored
            }
        }
    }

	/**
	 * Does nothing unless required capabilities are declared. Otherwise it publishes the available
	 * hex mask as a project property, logs it, and fails with the names of any missing
	 * capabilities.
	 */
	protected void checkCapabilities() throws BuildException {
		String buildCapabilitiesRequired = getProject().getProperty("team.enterprise.build.toolkit.capabilitiesRequired"); //$NON-NLS-1$
		if (buildCapabilitiesRequired != null) {

			String buildCapabilitiesAvailable = getBuildCapabilitiesAvailable(getProject());
			getProject().setProperty("team.enterprise.build.toolkit.capabilitiesAvailable", buildCapabilitiesAvailable); //$NON-NLS-1$

			logMsg(NLS.bind(Messages.AVAILABLE_BUILD_CAPABILITIES, buildCapabilitiesAvailable), Project.MSG_VERBOSE);
			
			if (!isAllRequiredCapabilitiesAvailable(buildCapabilitiesRequired, buildCapabilitiesAvailable)) {
				throw new BuildException(NLS.bind(Messages.BUILD_NOT_COMPATIBLE, getMissingRequiredCapabilities(buildCapabilitiesRequired, buildCapabilitiesAvailable)));
			}
		}
	}

	/**
	 * XOR keeps the bits that differ, and ANDing with NOT available drops those that are only
	 * available, leaving bits required but absent. Example: required 1801 and available 67ff XOR
	 * to 7ffe; clearing the 67ff bits leaves 1800, so bits 11 and 12 are missing. Only bits that
	 * are keys of capabilityMessageMap are named, in the map's iteration order.
	 */
	private String getMissingRequiredCapabilities(String buildCapabilitiesRequired, String buildCapabilitiesAvailable) {
		BigInteger capabilitiesRequired 	= new BigInteger(buildCapabilitiesRequired, SIXTEEN);
		BigInteger capabilitiesAvailable 	= new BigInteger(buildCapabilitiesAvailable, SIXTEEN);
		BigInteger differenceRequired 		= capabilitiesRequired.xor(capabilitiesAvailable);
		BigInteger missingRequired 			= differenceRequired.and(capabilitiesAvailable.not());
		String missingCapabilities = ""; //$NON-NLS-1$
		for(Integer i : IBuildConstants.capabilityMessageMap.keySet()) {
			if(missingRequired.testBit(i)) {
				missingCapabilities = addStringDelimitedWithCommas(missingCapabilities, IBuildConstants.capabilityMessageMap.get(i));
			}
		}			
		return missingCapabilities;
	}

	/**
	 * A null or empty accumulator is replaced by the message; otherwise the message is appended
	 * after a comma and space.
	 */
	private String addStringDelimitedWithCommas(String missingCapabilities, String capabilityBuildErrorMessage) {
		if(missingCapabilities != null && !missingCapabilities.equals("")) { //$NON-NLS-1$
			missingCapabilities += COMMA_AND_SPACE + capabilityBuildErrorMessage;
		}else {
			missingCapabilities  = capabilityBuildErrorMessage;
		}
		return missingCapabilities;
	}

	/**
	 * Returns the team repository instance, logging in if necessary.
	 * 
	 * The user is taken from the JAZZ_USER environment variable and the password file from
	 * JAZZ_PASSWORD_FILE. The repository address is taken from the repositoryAddress property,
	 * falling back to env.repositoryAddress.
	 * 
	 * @return the team repository instance
	 * @throws BuildException if the login fails
	 */
	public ITeamRepository getTeamRepository() {
		// Logs in only while the cache is empty; a failed login leaves it empty, so the next call
		// tries again.
		ITeamRepository result = fTeamRepository;
		if (result == null) {
			Project p = getProject();			
		
			// Credentials come from the environment, not from task attributes. If
			// JAZZ_PASSWORD_FILE is unset, new File(null) throws NullPointerException, which the
			// catch below wraps as a BuildException.
			String userId = System.getenv("JAZZ_USER");
			String repositoryAddress = p.getProperty("repositoryAddress");
			if(repositoryAddress == null) {
				repositoryAddress = p.getProperty(ENV_REPOSITORY_ADDRESS);
			}
			
			try {
				result = AuthenticationUtilities.getLoggedInTeamRepository(p,repositoryAddress,userId,new File(System.getenv("JAZZ_PASSWORD_FILE"))); 
			
				fTeamRepository = result;
			
			} catch (Exception exception) {
				throw new BuildException(exception);
			}
		}
		
		return result;
	}

	/**
	 * Returns the {@link ITeamBuildClient team build client} instance for this bean.
	 * 
	 * @return the team build client instance
	 */
	protected ITeamBuildClient getTeamBuildClient() throws TeamRepositoryException {
		ITeamBuildClient result = fTeamBuildClient ;
		if (result == null) {
			// The first call may trigger the login in getTeamRepository, and the client built from
			// that repository is then cached.
			result = ClientFactory.getTeamBuildClient(this.getTeamRepository());
			fTeamBuildClient = result;
		}
		
		return result;
	}
	
  	@SuppressWarnings("unchecked")
	private void logEnterpriseBuildToolkitJarFileNames() {
		
  		// Log location of the Enterprise Build jar files
		String blibtool = System.getenv(BLD_TOOLKIT);
		// Jar names are logged only when BLD_TOOLKIT is set, as the matched relative paths joined
		// by commas.
		if (blibtool != null) {
			DirectoryScanner ds = new DirectoryScanner();
			ds.setBasedir(blibtool);
			ds.setIncludes(InitTask.ENTERPRISE_BUILD_TOOLKIT_JARS);
			ds.scan();
			String[] files = ds.getIncludedFiles();
			String fileList = ""; //$NON-NLS-1$
			if (files != null) {
				for (String f : files) {
					fileList += fileList.length() > 0 ? COMMA_AND_SPACE : "";
					fileList += f;
				}
			}
			logMsg(NLS.bind(Messages.BUILD_TOOLKIT_VERSIONS, fileList), Project.MSG_VERBOSE);
		}
		
		// Log the Enterprise Build engine versioning information
		try {
			Properties props = new Properties();
			// The version file sits two levels above the BLD_TOOLKIT directory; any IOException,
			// such as a missing file, is swallowed so that version logging never fails the build.
			FileInputStream in = new FileInputStream(blibtool + "/../../properties/version/RTC-Buildsystem-build.properties"); //$NON-NLS-1$
			props.load(in);
			in.close();
			// Properties gives no defined key order, so the key=value lines may be logged in any
			// order.
			for (Iterator iterator = props.keySet().iterator(); iterator.hasNext();) {
				String nextKey = (String) iterator.next();
				String value = props.getProperty(nextKey);
				logMsg(nextKey + "=" + value, Project.MSG_VERBOSE); //$NON-NLS-1$
			}
		} catch (IOException e1) {
			// nop
		}
		
	}
    
}
