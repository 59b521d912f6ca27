/*
 * Connects to a build server, looks up one named project, fires a build of it and records the
 * build's UUID and tag for reporting. Callers set the host (a full http URL or a bare host name),
 * credentials, optional domain and SSL flag through setters, then call run, which validates, opens
 * and authenticates a cached connection, and launches. The connection, project and environment are
 * cached in fields after first lookup, so getProject, getEnv and setEnvValue reuse them.
 * setEnvValue can run before run because it opens the connection itself. With SSL on,
 * configBFClientConf first rewrites the client config file beside the class's jar and publishes
 * its path in a system property.
 */
package com.ibm.ram.brinonix.policy;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.api.SecureAPIClientConnection;
import com.brinonix.services.client.dbo.Build;
import com.brinonix.services.client.dbo.Environment;
import com.brinonix.services.client.dbo.EnvironmentEntry;
import com.brinonix.services.client.dbo.Project;
import com.brinonix.services.common.ServiceException;
import com.ibm.ram.brinonix.policy.bundles.Messages;
import com.ibm.ram.common.util.UtilitiesCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProjectLauncher {

	/**
	 * getJobURL places this between the URL or host name and the build UUID.
	 */
	private static final String JOB_URL = "/fullcontrol/index.php?mod=jobs&action=build.bom&bf_id=";
	private static final Logger logger = Logger.getLogger(ProjectLauncher.class.getName());

	
	/**
	 * configBFClientConf sets this property to the config path; main clears it before starting.
	 */
	private  static final String BF_CONFIG_PROPERTY = "com.brinonix.client.config";
	private static final String BF_CONFIG_NAME = "bfclient.conf";
	/**
	 * If a file with this name already exists in the jar directory, configBFClientConf returns
	 * without rewriting anything.
	 */
	private static final String BF_CONFIG_NAME_ORI = "bfclient.conf.original";
	private static final String BF_KEY_STORE_NAME = "keystore";
	/**
	 * The value on a config line with this prefix is made absolute when it starts with './'.
	 */
	private static final String BF_KEY_STORE_LOCATION_KEY = "bf_keystore_location";
	
	/**
	 * Filled only by getLocalInfo, and only while still null.
	 */
	private String _localhost = null;
	private String _localIPAddress = null;
	
	private Project project = null;
	private Environment env = null;
	private APIClientConnection conn = null;
	
	/**
	 * Each call to setHostUrl fills one of these two fields, chosen by whether the string starts
	 * with http. validateArgs requires at least one of them to be set.
	 */
	private URL hostUrl = null;
	private String host = null;
	private String uid;
	private String pwd;
	private String launchProject = null;
	/**
	 * Set by fireProject after a launch. Until then it is null, and getJobURL then ends in the
	 * text 'null'.
	 */
	private String buildUID = null;
	private String buildTag = null;
	private String domain = null;
	private boolean enableSSL = false;

	public String getBuildUID(){
		return buildUID;
	}
	
	private static void handleException( Throwable e ) {
		logger.log(Level.ERROR, Messages.getString("ProjectLauncher.1"), e);
	}
	
	/**
	 * Throws IllegalStateException when the project name is null or empty, or when neither a URL
	 * nor a host was set. The SSL branch only writes a debug log.
	 */
	private void validateArgs(){
		
		if (UtilitiesCommon.isEmptyString(launchProject)){
			String msg = Messages.getString("ProjectLauncher.4");
			logger.error( msg );
			throw new IllegalStateException(msg);
		}
		
		if( hostUrl==null && host == null ){
			String msg = Messages.getString("ProjectLauncher.5");
			logger.error(msg);
			throw new IllegalStateException(msg);
		}
		
		if( Boolean.TRUE.booleanValue() == enableSSL ){
			String msg = Messages.getString("ProjectLauncher.8");
			if( logger.isDebugEnabled() ){
				logger.debug(msg);
			}
		}
	}
	
	/**
	 * Validation runs before connecting, so a missing project or host fails before any network
	 * access. The launch happens only if a connection exists.
	 */
	public void run() throws Exception {
		validateArgs();
		
		getConnection();
		if (conn != null) {
			if( launchProject != null ){
				fireProject(launchProject);
			}else {
				logger.error(Messages.getString("ProjectLauncher.8"));  //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * The projectName argument is used only in messages; getProject looks up the launchProject
	 * field. A library project is rejected with an Exception instead of being launched.
	 */
	private void fireProject(String projectName) throws IOException, ServiceException, Exception{
		Project proj = getProject();
		if( proj != null ){
			if( proj.isLibrary() ){
				logger.error( MessageFormat.format( Messages.getString("ProjectLauncher.9"), projectName ) ); //$NON-NLS-1$
				throw new Exception(MessageFormat.format( Messages.getString("ProjectLauncher.9"), projectName ));
			}
			Build b = launchProject(proj);
			
			if( logger.isDebugEnabled() ){
				logger.debug(Messages.getString("ProjectLauncher.2"));            //$NON-NLS-1$
				if (b != null) {
					logger.debug( MessageFormat.format(
							Messages.getString("ProjectLauncher.11"), b.getTag())); //$NON-NLS-1$
					
				 } else {
					logger.warn(Messages.getString("ProjectLauncher.12"));//$NON-NLS-1$
				 }
			}
			
			// Keeps the launched build's UUID and tag for getJobURL and getBuildTag.
			buildUID = b.getUuid();
			buildTag = b.getTag();
		}else {
			logger.error( MessageFormat.format( Messages.getString("ProjectLauncher.13"), projectName ) ); //$NON-NLS-1$
			throw new Exception(MessageFormat.format( Messages.getString("ProjectLauncher.13"), projectName ));
		}
	}
	
	/**
	 * Caches the local host name and dotted IP address. Each value is computed only while its
	 * field is null, and a lookup failure is logged before being rethrown.
	 */
	public void getLocalInfo() throws UnknownHostException {
        InetAddress thisComputer;
        try {
			thisComputer = InetAddress.getLocalHost();
			
			if (_localhost == null) {
				_localhost = thisComputer.getHostName();
				if( logger.isDebugEnabled() ){
					logger.debug("_localhost = " + _localhost);
				}
			}
			
			if (_localIPAddress == null) {
				byte[] address = thisComputer.getAddress();
				StringBuffer buf = new StringBuffer();
					
				for (int i = 0; i < address.length; i++) {
					// Java bytes are signed, so adding 256 maps a value such as -64 to 192 before
					// it is printed.
					int unsignedByte = address[i] < 0 ? address[i] + 256
							: (int) address[i];
					buf.append(unsignedByte + ".");
				}
				buf.deleteCharAt(buf.length() - 1);
				_localIPAddress = buf.toString();
			
				if( logger.isDebugEnabled() ){
					logger.debug( MessageFormat.format( Messages.getString("ProjectLauncher.3"), _localIPAddress ));
				}
			}
        }catch( UnknownHostException e ){
        	handleException(e);
        	throw e;
        }

    }
	
	/**
	 * A manual run with a fixed project name and no credentials, with SSL on. The host comes from
	 * the ProjectLauncher.host system property, or the default shown. Clearing the config property
	 * first means configBFClientConf sets it fresh.
	 */
	public static void main(String[] args) {
		System.clearProperty(BF_CONFIG_PROPERTY);
		
		ProjectLauncher bfLunch = new ProjectLauncher();
		bfLunch.setLaunchProject("Project1");
		bfLunch.setHostUrl(System.getProperty("ProjectLauncher.host", "203.0.113.10")); //$NON-NLS-1$ //$NON-NLS-2$
		bfLunch.setUid(null);
		bfLunch.setPwd(null);
		bfLunch.enableSSL();
		try {
			bfLunch.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A non-static inner class, so each instance is tied to a ProjectLauncher. configBFClientConf
	 * throws it, and getConnection and getProject pass it on after logging.
	 */
	public class ProjectLauncherException extends Exception {
		
		public ProjectLauncherException( String msg, Throwable t ){
			super(msg, t);
		}
		
		public ProjectLauncherException( String msg ){
			super(msg);
		}
		
		
	}
	
	private void configBFClientConf() throws ProjectLauncherException {
		
		
		// Trace for a jar URL whose path is 'file:/opt/lib/x.jar!/com/...': split on '!' keeps
		// 'file:/opt/lib/x.jar', and the substring between the first '/' and the last '/' gives
		// 'opt/lib'.
		URL classResource = getClass().getResource(getClass().getSimpleName()+".class");
		String path = classResource.getPath();
		
		path = path.split("!")[0];
		path = path.substring(path.indexOf("/")+1, path.lastIndexOf("/"));
		
		File bfoFile;
		

		bfoFile = new File(path+"/"+BF_CONFIG_NAME_ORI);
		
		// Returning here skips the property update at the end, so the property keeps whatever
		// value it already had.
		if( bfoFile.exists() ){
			return;
		}
		
		
		String bfval = System.getProperty(BF_CONFIG_PROPERTY);
		
		// Clears any earlier value; it is set again at the end unless an exception or the early
		// return intervenes.
		if( bfval != null ){
			System.clearProperty(BF_CONFIG_PROPERTY);
		}
		
		// MUST BE IN SAME package level as Jar package
		File bfFile = new File(path+"/"+BF_CONFIG_NAME);

		File keyStoreFolder = null;
		
		// The rewrite happens only when both the config file and the keystore directory exist.
		// Otherwise the property is simply pointed at the unmodified config path.
		if( bfFile.exists() ){
			
			keyStoreFolder = new File(path+"/"+BF_KEY_STORE_NAME);
			
			if (keyStoreFolder.exists()) {
			
				bfoFile = new File(path+"/"+BF_CONFIG_NAME_ORI);
				
				// The original is moved to the backup name. A fresh empty file is then created
				// under the original name and filled from the backup.
				if(!bfFile.renameTo(bfoFile)){
					String msg = Messages.getString("ProjectLauncher.FAIL_TO_RENAME");
					logger.error(msg);
					throw new ProjectLauncherException(msg);
				}else {
					bfFile = new File(path+"/"+BF_CONFIG_NAME);
					bfFile.getParentFile().mkdirs();
					try {
						bfFile.createNewFile();
					} catch (IOException e) {
						String msg = Messages.getString("ProjectLauncher.FAIL_TO_CREATE_FILE");
						logger.error(msg, e);
						throw new ProjectLauncherException(msg, e);
					}
					// Copy the original config, turning a relative keystore location "./" into the absolute path
					try {
						
						
						BufferedReader bf = new BufferedReader(new FileReader(bfoFile));
						
						PrintWriter out = new PrintWriter(bfFile); 
						
						String ln;
						
						while( (ln=bf.readLine()) != null ){
							if( ln.startsWith(BF_KEY_STORE_LOCATION_KEY) ){
								String val = ln.substring(ln.indexOf("=")+1);
								// Example: 'bf_keystore_location=./keystore' with path 'opt/lib'
								// becomes 'bf_keystore_location=opt/lib/keystore'. replaceFirst
								// takes a regex, so '.' matches any character, but because val
								// starts with './' the first match is at index 0.
								if( val.startsWith("./") ){
									ln = BF_KEY_STORE_LOCATION_KEY + "=" +
									
									val.replaceFirst("./", path+"/");
								}
							}
							
							// Writes '\n' line endings on every platform.
							out.print(ln + "\n");
						}
						
						bf.close();
						out.close();
					} catch (FileNotFoundException e) {
						String msg = Messages.getString("ProjectLauncher.FAIL_TO_COPY_CONF");
						logger.error(msg, e);
						throw new ProjectLauncherException(msg, e);
					} catch (IOException e) {
						logger.error( e.getLocalizedMessage(), e);
						throw new ProjectLauncherException( e.getLocalizedMessage(), e);
					}
				}
			}
			
		}
		
		
		// Publishes the chosen config path. An exception or the early return skips this step.
		System.setProperty(BF_CONFIG_PROPERTY, bfFile.getPath());

	}
	
	
	/**
	 * The connection is built and authenticated once, then returned from the cache. A URL without
	 * an explicit port yields -1 from URL.getPort, and that -1 is passed as the port; only a bare
	 * host name gives a null port.
	 */
	private APIClientConnection getConnection() throws IOException, ServiceException, ProjectLauncherException {
		if (conn == null) {
			try {
				
				Integer port = getPort();
				
				// In this unbraced if-else, the inner if/else is the whole then-branch, and the
				// outer else pairs with the null-port check.
				if ( port == null )
					if( isSSLEnabled() ){
						// The SSL config must be in place before the secure connection is
						// constructed.
						configBFClientConf();
						conn = new SecureAPIClientConnection(getHostName());
					}else {
						conn = new APIClientConnection(getHostName());
					}
				else {
					if( logger.isDebugEnabled() ){
						logger.debug( MessageFormat.format( Messages.getString("ProjectLauncher.10"), port));
					}
					if( isSSLEnabled() ){
						configBFClientConf();
						conn = new SecureAPIClientConnection(getHostName(), port.intValue());
					}else {
						conn = new APIClientConnection(getHostName(), port.intValue());
					}
				}
				
				if ( conn != null){
					// Authenticates with the stored uid, password and domain, any of which may be
					// null.
					conn.authUser(getUid(),getPwd(),getDomain());
				}
				
				if( logger.isDebugEnabled() ){
					logger.debug(Messages.getString("ProjectLauncher.14"));
				}
			} catch (IOException e) {
				handleException(e);
				throw e;
			} catch (ServiceException e) {
				handleException(e);
				throw e;
			} catch (ProjectLauncherException e) {
				handleException(e);
				throw e;
			}
		}
		return conn;
	}
	
	/**
	 * Prefers the host part of the URL, falls back to the bare host, and returns null when neither
	 * is set.
	 */
	private String getHostName(){
		if( getHostUrl() != null ){
			return getHostUrl().getHost();
		} else if ( host != null ){
			return host;
		}
		
		return null;
	}
	
	 /**
	  * Needs conn to be set already by getConnection. The request carries the project's UUID and a
	  * fixed level of 6 before Build.fire sends it.
	  */
	 private Build launchProject(Project p) throws IOException, ServiceException {
		 Build b = null;
		 try {
			Build.Request buildRequest = new Build.Request(conn, p.getUuid());
			buildRequest.setLevel(6);
			if ( logger.isDebugEnabled() ) {
				logger.debug( Messages.getString("ProjectLauncher.15") ); //$NON-NLS-1$
			}
			b = Build.fire(buildRequest);
			if ( logger.isDebugEnabled() ) {
				logger.debug( Messages.getString("ProjectLauncher.16")); //$NON-NLS-1$
			}
		} catch (IOException e) {
			handleException(e);
			throw e;
		} catch (ServiceException e) {
			handleException(e);
			throw e;
		}
		
		return b;
	}

	/**
	 * Looks up launchProject by name, opening a connection if needed, and caches the result. A
	 * missing project raises IllegalStateException, which none of these catch blocks intercepts.
	 */
	protected Project getProject() throws ServiceException, ProjectLauncherException, IOException{
		if( project == null ){
			try {
				if (logger.isDebugEnabled()) {
					logger.debug( MessageFormat.format(
							Messages.getString("ProjectLauncher.17"), launchProject )); //$NON-NLS-1$
				}
				project = Project.findByName(getConnection(), launchProject);
				if (project == null) {
					String msg = MessageFormat.format( Messages.getString("ProjectLauncher.22"),launchProject);
					logger.warn(msg);
					throw new IllegalStateException(msg);
				}		
			}catch (IOException e) {
				handleException(e);
				throw e;
			}
			catch (ServiceException e) {
				handleException(e);
				throw e;
			} catch( ProjectLauncherException e ){
				handleException(e);
				throw e;
			}
		}
		
		return project;
	}
	
	/**
	 * When the project has no environment UUID, this returns null and leaves env unset, so the
	 * next call looks again.
	 */
	protected Environment getEnv() throws ServiceException, IOException, ProjectLauncherException  {
		if( env == null ){
			Project p = getProject();
			String envId = p.getEnvironmentUuid();
			if( envId != null ){
				// findEnvGroup also assigns env itself before returning it.
				env = findEnvGroup(envId);				
				if (env == null) {
					String msg = MessageFormat.format( Messages.getString("ProjectLauncher.23"), envId );
					logger.warn(msg);
					throw new IllegalStateException(msg);
				}
			}
		}
		
		return env;
	}
	
	/**
	 * Changes one named entry in the project's environment and saves it with update. A missing
	 * environment, a missing entry or a failed update all end in IllegalStateException, and the
	 * update failure is not attached as its cause.
	 */
	protected void setEnvValue( String key, String val ) throws ServiceException, IOException, ProjectLauncherException {
		Environment e = getEnv();
		if( e != null ){
			EnvironmentEntry entry = e.getEntry(key);
			if( entry == null ){
				String msg = MessageFormat.format( Messages.getString("ProjectLauncher.24"), key, e.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				logger.warn(msg);
				throw new IllegalStateException(msg);
			}
			entry.setParameterValue(val);
			try {
				entry.update();
			} catch (IOException e1) {
				String msg = MessageFormat.format( Messages.getString("ProjectLauncher.26"), key);
				logger.warn(msg);
				throw new IllegalStateException(msg);
			} catch (ServiceException e1) {
				String msg = MessageFormat.format( Messages.getString("ProjectLauncher.26"), key);
				logger.warn(msg);				
				throw new IllegalStateException(msg);
			}
		} else {
			String msg = MessageFormat.format( Messages.getString("ProjectLauncher.23"), key);
			logger.warn(msg);
			throw new IllegalStateException(msg);
		}
	}
	/**
	 * The argument is an environment UUID passed to findByUuid. The method writes env as a side
	 * effect and returns it, possibly null.
	 */
	private Environment findEnvGroup(String envGroupName) throws ServiceException, IOException {
		try {
			if( logger.isDebugEnabled() ){
				logger.debug( MessageFormat.format( Messages.getString("ProjectLauncher.18"), envGroupName ));
			}
			env = Environment.findByUuid(conn, envGroupName);
			if( env == null && logger.isDebugEnabled() ){
				logger.debug( MessageFormat.format( Messages.getString("ProjectLauncher.19"), envGroupName ));
			}
		} catch (IOException e) {
			handleException(e);
			throw e;
		} catch (ServiceException e) {
			handleException(e);
			throw e;
		}
		
		return env;
	}
	
	public URL getHostUrl() {
		return hostUrl;
	}
	/**
	 * Strings starting with 'http', which includes 'https', are parsed as URLs; any other string
	 * is stored as a bare host. A malformed URL is only printed, leaving hostUrl as it was. A null
	 * argument throws NullPointerException.
	 */
	public void setHostUrl(String hostUrl) {
		if( hostUrl.startsWith("http") ){
			try {
				this.hostUrl = new URL(hostUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} 
		} else {
			this.host = hostUrl;
		}
	}
	
	/**
	 * Returns a wrapped -1 when the URL names no port, and null only when no URL is set.
	 */
	public Integer getPort(){
		if( getHostUrl() != null ){
			return new Integer(getHostUrl().getPort());
		}else {
			return null;
		}
	}

	public void enableSSL(){
		this.enableSSL = true;
	}
	
	public void disableSSL(){
		this.enableSSL = false;
	}
	
	public boolean isSSLEnabled(){
		if( Boolean.TRUE.booleanValue() == enableSSL ){
			return true;
		}
		return false;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getLaunchProject() {
		return launchProject;
	}

	public void setLaunchProject(String launchProject) {
		this.launchProject = launchProject;
	}
	
	public String getBuildTag(){
		return this.buildTag;
	}

	/**
	 * With a URL, its full string form (scheme, host, port and path) is the prefix, followed by
	 * JOB_URL and the build UUID. With a bare host, no scheme is added.
	 */
	public String getJobURL() {
		if (getHostUrl() != null) {
			return this.getHostUrl()+JOB_URL+getBuildUID();
		} else {
			return this.getHostName()+JOB_URL+getBuildUID();
		}

	}

}
