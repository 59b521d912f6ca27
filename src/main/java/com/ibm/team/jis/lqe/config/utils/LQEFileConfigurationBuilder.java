package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;

/**
 * Manages the lqe runtime configuration files. 
 * Looks in the paths supplied by system properties to locate any configuration files present. If not present, it can create a new blank file in these locations during configuration
 */
public class LQEFileConfigurationBuilder {
	
	private final static Log _logger = LogFactory.getLog(LQEFileConfigurationBuilder.class.getName());
	
	/**
	 * Name of the configuration location system property
	 */
	public static final String LQE_CONFIG_LOC_PROP_NAME_FMT = "%s.config.location";
	
	/**
	 * The name of the jazz home system property
	 */
	public static final String JAZZ_HOME = "JAZZ_HOME";
	
	/**
	 * The name of the LQE configuration descriptor file.
	 */
	private static final String CONFIG_DESCRIPTOR_FILENAME = "lqe.properties";

	
	/**
	 * The name of the LQE logging configuration file. 
	 */
	private static final String LOG4J_FILENAME = "log4j.properties";

	/**
	 * The name of the LQE release specific configuration file. 
	 */
	public static final String LQE_RELEASE_CONFIG_FILENAME = "lqe.releaseconfig.properties";
		
	/**
	 * Static lock that serializes loading configuration files across all callers of this class.
	 */
	private static Object configLock = new Object();
	/**
	 * Static lock that serializes renames of configuration files across all callers.
	 */
	private static Object renameLock = new Object();

	/**
	 * Initializes the config location system property for a particular context root based on other variables that are already set.
	 * 
	 * @param contextPath the value of the Context root of the web application as supplied by the {@code ServletContext}. Cannot be {@code null}
	 * @throws IllegalArgumentException If the configuration dir system property is set but points to a file
	 * 
	 * @see {@link ServletContext#getContextPath()}
	 */
	public static void initConfigLocationIfNotSet(String contextPath)
	{
		// Strips one leading slash, so "/lqe" gives the property name "lqe.config.location". A
		// null contextPath throws NullPointerException here.
		contextPath = (contextPath.startsWith("/"))?contextPath.substring(1):contextPath;
		
		String propertyName = String.format(LQE_CONFIG_LOC_PROP_NAME_FMT, contextPath);
		String lqeconfig = System.getProperty(propertyName);
		
		if(lqeconfig != null)
		{
			File file = getFileFromLocation(lqeconfig);
			
			// Only values that parse as URLs are checked. getFileFromLocation returns null for a
			// value without a scheme, so no exception is thrown for it.
			if(file != null && file.isFile())
			{
				String m = MessageFormat.format(Messages.getServerString("LQEFileConfigurationBuilder.err.dir"), propertyName, lqeconfig);
				_logger.error(m);
				
				throw new IllegalArgumentException(m);
			}
		}
		else
		{
			String jazzconfig = System.getProperty(JAZZ_HOME);
			
			if(jazzconfig != null)
			{
				File file = getFileFromLocation(jazzconfig);
				
				if(file != null && file.isFile())
				{
					String m = MessageFormat.format(Messages.getServerString("LQEFileConfigurationBuilder.err.dir"), JAZZ_HOME, jazzconfig);
					_logger.error(m);
					
					throw new IllegalArgumentException(m);
				}
			}
			else
			{
				// Only this branch writes the property, setting it to the working directory as a
				// file: URI. Later lookups then pass it to new URL without a
				// MalformedURLException. When either property is already set, nothing is written.
				File cwd = new File(".");
				System.setProperty(propertyName, cwd.toURI().toString());
			}
		}
	}
	
	/**
	 * Searches the LQE config and JAZZ home locations for a configuration whose name matches {@code filename}, or {@code CONFIG_DESCRIPTOR_FILENAME} if none is given.
	 * 
	 * If one is found in a particular location, it is created from that location. 
	 * 
	 * If none are found in LQE config or JAZZ home locations and {@code createIfNotFound} is set, a new blank file is created in the LQE config location, or else in JAZZ home. 
	 * 
	 * Otherwise, null is returned.
	 * 
	 * @param contextpath the base context path to use when looking for the configuration
	 * @param filename the name of the properties file to look for. If this is {@code null} or empty, {@code lqe.properties} is used
	 * @param createIfNotFound if {@code false}, then if the configuration is not found, will return null. 
	 *        Otherwise will create a blank configuration file in the lqe configuration/ JAZZ home location. 
	 *        If neither are found, then no configuration will be returned
	 * @return the configuration or null
	 * @throws IllegalArgumentException if contextpath is null or empty
	 */
	public static FileConfiguration buildLQEConfiguration(String contextpath, String filename, boolean createIfNotFound)
	{
		// Rejects a null or empty context path before any lookup.
		if(contextpath == null || contextpath.isEmpty())
		{
			throw new IllegalArgumentException("contextpath can not be null or empty");
		}
		
		String name = filename;
		// A null or empty file name falls back to lqe.properties.
		if(name == null || name.length() == 0)
		{
			name = CONFIG_DESCRIPTOR_FILENAME;
		}
		
		//Remove Leading "/" from context root
		String contextroot = contextpath;
		if (contextroot.length() > 0 && contextroot.startsWith("/"))
			contextroot = contextroot.substring(1);
		
		//Remove Leading "/" from context path
		contextpath = (contextpath.startsWith("/"))?contextpath.substring(1):contextpath;
		
		String propertyName = String.format(LQE_CONFIG_LOC_PROP_NAME_FMT, contextpath);
		
		/**
		 * Look for the LQE config location
		 * If this is set and points to a directory, checks for files of the format:
		 * 		/filename
		 * 		/contextpath/filename
		 */
		FileConfiguration config = null;
		String lqeconfig = System.getProperty(propertyName);
		
		// Search order is the LQE config location first and then JAZZ_HOME. The first file found
		// is returned, and nothing is created by this lookup.
		if(lqeconfig != null && lqeconfig.length() > 0)
		{
			config = loadConfigFromPath(lqeconfig, contextroot, name);
			if(config != null)
				return config;
			else
				_logger.debug(MessageFormat.format("File {0} not found at path {1}. Moving on", name, lqeconfig));
		}
		
		/**
		 * Look for jazz configuration location if LQE config is not found
		 * If this is set and points to a directory, checks for files of the format:
		 * 		{JAZZ_CONFIG}/filename
		 * 		{JAZZ_CONFIG}/{contextpath}/filename
		 */
		String jazzconfig = System.getProperty(JAZZ_HOME);
		
		if(jazzconfig != null && jazzconfig.length() > 0)
		{
			config = loadConfigFromPath(jazzconfig, contextroot, name);
			if(config != null)
				return config;
			else
				_logger.debug(MessageFormat.format("File {0} not found at path {1}", name, jazzconfig));
		}
		
		/**
		 *	Ok so no file was found. 
		 *		if createifnotfound is true, we create a blank file at the lqe configuration path,
		 *		or failing that, at jazzhome
		 *		else we return null
		 */
		_logger.debug(MessageFormat.format("{0} was not found.", propertyName));
		
		// Creation tries the LQE location first and then JAZZ_HOME. The first location that yields
		// a configuration wins.
		if(createIfNotFound)
		{
			//create a file in lqe or jazz if one doesn't already exist
			
			if(lqeconfig != null && lqeconfig.length() > 0)
			{
				config = createConfigFromPath(lqeconfig, contextroot, name);
				if(config != null)
					return config;
				else
					_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.createConfigFromLocationFailed"), lqeconfig));
			}
			
			if(jazzconfig != null && jazzconfig.length() > 0)
			{
				config = createConfigFromPath(jazzconfig, contextroot, name);
				if(config != null)
					return config;
				else
					_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.createConfigFromLocationFailed"), jazzconfig));
			}
		}
		
		// The error is logged only when neither location property is set. If a location is set but
		// the file is missing or could not be created, null is returned with just debug or warn
		// output.
		if((lqeconfig == null || lqeconfig.length() == 0) && (jazzconfig == null || jazzconfig.length() ==0))
			_logger.error(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.systemProperty.notFound"), propertyName, JAZZ_HOME));
			
		return null;
	}
	
	/**
	 * Creates a configuration if one is not already created at the supplied location
	 * @param root looks for the file here and if not found, creates it
	 * @param context the context path of the webapp
	 * @param filename the name of the configuration file
	 * @return the configuration {@link FileConfiguration} or {@code null} if not created
	 */
	private static FileConfiguration createConfigFromPath(String root, String context, String filename)
	{
		try 
		{
			File file = getFileFromLocation(new URL(root));
			
			if(file == null)
			{
				_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), root));
			}
			else
			{
				//if context is not null and exists, then create the config here
				File location = new File(file, context);
				if(!location.exists())
					location = file;

				//we have the location but it still does not exist
				if(!location.exists()) return null;
				
				//lets create and load
				location = new File(location, filename);
				// createNewFile returns false for an existing file, so an existing file is loaded
				// unchanged rather than emptied.
				location.createNewFile();
				
				synchronized (configLock) 
				{
					return loadConfig(location);
				}
			}
	
		} 
		catch (MalformedURLException e)
		{
			// Malformed URLs and file creation failures are both logged, and null is returned.
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e);
		} catch (IOException e) 
		{
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e);
		}
		
		return null;
	}
	
	/**
	 * Used to load a configuration from a particular path
	 * First, looks for the filename at the following paths {@code root/filename} and {@code root/{context}/filename}. 
	 * These are searched in order, returning on the first hit.
	 * 
	 * @param root valid path on which to search for the config file. Assumed not null. 
	 * @param context the name of the context (search path) - assumed not null
	 * @param filename the name of the configuration file to load - assumed not null
	 * @return the configuration file if one is found at any on the assumed paths - null otherwise.
	 */
	private static FileConfiguration loadConfigFromPath(String root, String context, String filename)
	{
		try 
		{
			// The root must be a URL with a scheme such as "file:". A plain path throws
			// MalformedURLException, which is logged, and null is returned.
			File file = getFileFromLocation(new URL(root));
			
			if(file == null)
			{
				_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), root));
				return null;
			}
			else
			{
				_logger.debug(MessageFormat.format("Searching path {0}", root));
				// Tries root/filename before root/context/filename. The first existing file is
				// loaded.
				File location = new File(file, filename);
				
				//Search 1: <path-to-specified-location>
				_logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath()));
				if(location.exists())
				{
					synchronized (configLock) 
					{
						return loadConfig(location);
					}
				}
				else
				{
					//Search 2: <path-to-specified-location>/<context>/<filename>
					location = new File(file, context);
					location = new File(location, filename);
					_logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath()));
					if(location.exists())
					{
						synchronized (configLock) 
						{
							return loadConfig(location);
						}
					}
				}
			}
			
			_logger.debug(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.noConfigFiles"), filename, root));
		} 
		catch (MalformedURLException e)
		{
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e);
		}
		
		return null;
	}
	
	/**
	 * Builds a release specific configuration from {@code filename}, or {@code LQE_RELEASE_CONFIG_FILENAME} if none is given, using the {@code contextpath}.
	 * 
	 * The LQE config location is searched first, then JAZZ home. Nothing is created if the file is not found.
	 * 
	 * @param contextpath the path for which the release configuration is searched. {@code null} is treated as empty
	 * @param filename the optional file name for the release specific configuration file. the default is used if this is {@code null} or empty
	 * @return the release configuration or null
	 */
	public static FileConfiguration buildReleaseConfiguration(String contextpath, String filename)
	{
		String name = filename;
		// A null or empty file name falls back to the release configuration file name.
		if(name == null || name.length() == 0)
		{
			name = LQE_RELEASE_CONFIG_FILENAME;
		}
		// A null context path becomes "", so the property looked up is ".config.location". This
		// method never creates a file.
		if(contextpath == null)
			contextpath = "";

		//Remove Leading "/" from context root
		String contextroot = contextpath;
		if (contextroot != null)
			if (contextroot.length() > 0 && contextroot.startsWith("/"))
				contextroot = contextroot.substring(1);
		
		//Remove Leading "/" from context path
		contextpath = (contextpath.startsWith("/"))?contextpath.substring(1):contextpath;
		
		String propertyName = String.format(LQE_CONFIG_LOC_PROP_NAME_FMT, contextpath);
		
		/**
		 * Look for the LQE config location
		 * If this is set and points to a directory, checks for files of the format:
		 * 		/filename
		 * 		/contextpath/filename
		 */
		FileConfiguration config = null;
		String lqeconfig = System.getProperty(propertyName);
		
		if(lqeconfig != null && lqeconfig.length() > 0)
		{
			config = loadConfigFromPath(lqeconfig, contextroot, name);
			if(config != null)
				return config;
		}
												
		/**
		 * Look for jazz configuration location if LQE config is not found
		 * If this is set and points to a directory, checks for files of the format:
		 * 		{JAZZ_CONFIG}/filename
		 * 		{JAZZ_CONFIG}/{contextpath}/filename
		 */
		
		String jazzconfig = System.getProperty(JAZZ_HOME);
		
		if(jazzconfig != null && jazzconfig.length() > 0)
		{
			config = loadConfigFromPath(jazzconfig, contextroot, name);
			if(config != null)
				return config;
		}
		return null;
	}
    
    /**
     * Renames the given configuration file with a time stamp. 
     * 
     * The configuration is renamed in the paths supplied by system properties to locate any configuration files present. 
     * 
     * @param contextPath the value of the Context root of the web application as supplied by the {@code ServletContext}. Cannot be {@code null}
     * @param fileName - the name of the configuration file used for a particular release
     * 
     * @see {@link ServletContext#getContextPath()}
     */
    public static void renameConfigFile(String contextPath, String fileName)
    {
        // A null contextPath throws NullPointerException here.
        String context = (contextPath.startsWith("/")) ? contextPath.substring(1) : contextPath;
        
        String propertyName = String.format(LQE_CONFIG_LOC_PROP_NAME_FMT, context);
		String lqeconfig;
		String jazzconfig;
		
		File configLocation = null;
		
        try 
        {
			lqeconfig = System.getProperty(propertyName);
			
			if(lqeconfig != null && lqeconfig.length() > 0)
			{
					configLocation = getFileFromLocation(new URL(lqeconfig));
			    
					// Returns without renaming anything if the configured URL cannot be turned
					// into a file. Later locations are not tried.
					if(configLocation == null)
					{
						_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), lqeconfig));
						return;
					}
			}
			
			// When both properties are set, the JAZZ_HOME directory replaces the LQE location
			// found above. The LQE location is therefore searched only when JAZZ_HOME is unset or
			// empty.
			jazzconfig = System.getProperty(JAZZ_HOME);
			
			if(jazzconfig != null && jazzconfig.length() > 0)
			{
				configLocation = getFileFromLocation(new URL(jazzconfig));
			    
					if(configLocation == null)
					{
						_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), jazzconfig));
						return;
					}
			}
			
			// Returns if neither location property is set, logging an error.
			if((lqeconfig == null || lqeconfig.length() == 0) && (jazzconfig == null || jazzconfig.length() ==0))
			{
				_logger.error(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.systemProperty.notFound"), propertyName, JAZZ_HOME));
                return;
			}
			
			File fileLocation;
            if(configLocation != null)
			{	
                _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.searching"), configLocation));
				
				//Search 1: <path-to-specified-location>
				fileLocation = new File(configLocation, fileName);
				
                _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), fileLocation.getAbsolutePath()));
                
				if(!fileLocation.exists())
				{
					//Search 2: <path-to-specified-location> + "/" + <context>
					//+ <filename>
					fileLocation = new File(configLocation, contextPath);
					fileLocation = new File(fileLocation, fileName);
                    _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), fileLocation.getAbsolutePath()));
					
					if(fileLocation.exists())
					{
                        synchronized (renameLock) 
                        {
                            rename(fileLocation);
                        }
					}
				}
				else
				{
		            synchronized (renameLock) 
		            {
		                rename(fileLocation);
		            }
				}
			}
        }
        catch (MalformedURLException e)
        {
            _logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), configLocation), e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private static void rename(File originalFileLocation)
    {
        // Builds the new name as "lqe." plus the second dot-separated segment plus "-" plus the
        // current millis plus ".properties". For example, "lqe.releaseconfig.properties" becomes
        // "lqe.releaseconfig-<millis>.properties". A name with no dot throws
        // ArrayIndexOutOfBoundsException here, which reaches the catch-all in renameConfigFile.
        String newFileName = "lqe." + originalFileLocation.getName().split("\\.")[1] + "-" + System.currentTimeMillis() + ".properties";
        File newFile = new File(originalFileLocation.getParent(), newFileName);

        try
        {
            // An existing target is only reported, and the rename below is still attempted.
            if(newFile.exists())
            {
                throw new Exception(Messages.getServerString("LQEFileConfiguration.error.fileAlreadyExists"));
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        
        try
        {
            // A failed renameTo is only printed. The caller gets no exception or return value to
            // act on.
            boolean success = originalFileLocation.renameTo(newFile);    
            
            if (!success) 
            {
                throw new Exception(Messages.getServerString("LQEFileConfiguration.error.renameFailed"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	
	/**
	 * Gets the file from the configuration URL location. Depending on the location format, it will return it
	 * in different ways.
	 * 
	 * @param location the name of the file. Assumed not null.
	 * @return the file matching the location. null if the location is not a valid URL.
	 */
	public static File getFileFromLocation(String location)
	{
		// A malformed location is swallowed, and null is returned without logging.
		try {
			return getFileFromLocation(new URL(location));
		} catch (MalformedURLException e) {}
		
		return null;
	}
	
	/**
	 * Gets the file from the configuration URL location. This method looks for the file as defined by the URL as well as:
	 * 				Using the absolute {@code URL} path
	 * 
	 * @param location the name of the file. Assumed not null.
	 * @return the file matching the abstracted location, or null if the URL cannot be converted to a URI.
	 */
	public static File getFileFromLocation(URL location)
	{
		// Tries the raw URL path first, where percent escapes are kept as-is. It falls back to
		// toURI only if that path does not exist, and toURI decodes escapes such as "%20". The
		// returned file may still not exist, so callers check exists() themselves.
		File file = new File(location.getFile());
		
		if(!file.exists())
		{
			try
			{
				// new File(URI) throws IllegalArgumentException for a non-file scheme or a URI
				// with an authority. That exception is not caught here.
				file = new File(location.toURI());
			} catch (URISyntaxException e)
			{
				_logger.error(Messages.getServerString("LQEFileConfiguration.error.invalidURI"), e);
				return null;
			}
		}
		
		return file;
	}
    
    /**
     * Loads a properties file into a thread safe configuration.
     * 
     * @param location the properties file to load
     * @return the configuration, or null if it could not be loaded
     */
    private static FileConfiguration loadConfig(File location)
    {
        FileConfiguration config = null;
        
        try{
            _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loading"), location.getAbsolutePath()));
            // Parse failures end up in the catch below, and null is returned for that file.
            config = new PropertiesConfiguration(location);
            
            config = new ThreadSafeFileConfiguration(config);

        } catch (ConfigurationException e) {
            _logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), location.getAbsolutePath()), e);
            config = null;
        }
        
        return config;
    }
	
	/**
	 * Looks for the filename at the following paths {@code root/filename} and {@code root/{context}/filename}. 
	 * These are searched in order, returning on the first hit.
	 * 
	 * @param root valid path on which to search for the config file
	 * @param context the name of the context (search path)
	 * @param filename the name of the configuration file to load
	 * @return the absolute path of the configuration file if one is found at any on the assumed paths - null otherwise.
	 */
	public static String getFileFromPath(String root, String context, String filename)
	{
		try 
		{
			File file = getFileFromLocation(new URL(root));
			
			if(file == null)
			{
				_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), root));
				return null;
			}
			else
			{
				_logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.searching"), root));
				// Same search order as loadConfigFromPath, but this returns the absolute path
				// instead of loading the file.
				File location = new File(file, filename);
				
				//Search 1: <path-to-specified-location>
                _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), location.getAbsolutePath()));
				if(location.exists())
				{
					synchronized (configLock) 
					{
						return location.getAbsolutePath();
					}
				}
				else
				{
					//Search 2: <path-to-specified-location>/<context>/<filename>
					location = new File(file, context);
					location = new File(location, filename);
                    _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), location.getAbsolutePath()));
					if(location.exists())
					{
						synchronized (configLock) 
						{
							return location.getAbsolutePath();
						}
					}
				}
			}
			
            _logger.debug(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.noConfigFiles"), filename, root));
		} 
		catch (MalformedURLException e)
		{
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e);
		}
		
		return null;
	}
	
	/**
	 * Configures logging as configured in the given log4j property file.
	 *
	 * @param loggingPropFile the path recognized by the local server to resolve URI files.
	 * @return true if log4j was configured, false otherwise
	 */
	private static boolean configureLog4j(String loggingPropFile)
	{
		try 
		{
			// Looks up PropertyConfigurator at run time. A missing class or any invocation failure
			// is logged, and false is returned instead of propagating.
			Class loggingConfigClass = Class.forName("org.apache.log4j.PropertyConfigurator");
			
			Method m = loggingConfigClass.getDeclaredMethod("configure", String.class);
			
			m.invoke(null, loggingPropFile);
			return true;
		}
		catch (Exception e)
		{				
			_logger.error(MessageFormat.format(Messages.getServerString("LQEFileConfigurationBuilder.loadFailed"), loggingPropFile), e);
		}

		return false;

	}
	
	/**
	 * Looks for the log4j.properties file as defined by two system properties. The {@code JAZZ_HOME} property is set by Jazz. The second system
	 * property, if set, points to the LQE specific configuration directory. If neither are set, then no other attempt to configure the logging is made.
	 * 
	 * Note: Ensure that correct path is specified as value of the system property JAZZ_HOME. Otherwise search on JAZZ_HOME will fail and log4j will not be configured property 
	 * 
	 * @param contextpath the context path as defined by jazz.
	 */
	public static void configureLogging(String contextpath)
	{
		//first check for the constant configuration location
		
		//Remove Leading "/" from context root
		String contextroot = contextpath;
		if (contextroot != null)
			if (contextroot.length() > 0 && contextroot.startsWith("/"))
				contextroot = contextroot.substring(1);
		
		//Remove Leading "/" from context path
		contextroot = (contextroot.startsWith("/"))?contextroot.substring(1):contextroot;

		String propertyName = String.format(LQE_CONFIG_LOC_PROP_NAME_FMT, contextroot);
		String lqeconfig = System.getProperty(propertyName);

		String jazzconfig = System.getProperty(JAZZ_HOME);	

		
		/**
		 * Look for the LQE config location
		 * If this is set and points to a directory, checks for files of the format:
		 * 		/filename
		 * 		/contextpath/filename
		 */
		if(lqeconfig != null && lqeconfig.length() > 0)
		{
			String log4j = getFileFromPath(lqeconfig, contextroot, LOG4J_FILENAME);
			// Falls through to JAZZ_HOME both when the file is absent and when log4j configuration
			// fails.
			if(log4j != null && configureLog4j(log4j)) return;
		}
												
		/**
		 * Look for configuration location if LQE config is not found
		 * If this is set and points to a directory, checks for files of the format:
		 * 		{JAZZ_CONFIG}/filename
		 * 		{JAZZ_CONFIG}/{contextpath}/filename
		 */
		if(jazzconfig != null && jazzconfig.length() > 0)
		{
			String log4j = getFileFromPath(jazzconfig, contextroot, LOG4J_FILENAME);
			if(log4j != null) 
				configureLog4j(log4j);
		}	
	}
	
	/**
	 * Gives log4j the opportunity to clean up its appenders. This is important if the web server is reloading this webapp specifically to ensure
	 * that the process can end properly. 
	 */
	public static void shutdownLogging()
	{
		// Shuts down log4j appenders so a webapp reload can release them.
		LogManager.shutdown();
	}

	
	public static Properties toProperties(FileConfiguration fileConfig)
	{
	
		Properties props = null;
		
		// Returns null, not an empty Properties, when the configuration is null, has no backing
		// file, or the file no longer exists.
		if(fileConfig != null && fileConfig.getFile() != null && fileConfig.getFile().exists())
		{

			props = new Properties();
			Iterator keys = fileConfig.getKeys();
			
			while(keys.hasNext())
			{
				// Assumes every key from the configuration is a String.
				String key = (String)keys.next();
				
				// Values are stored as getProperty returns them, so a multi-valued key keeps its
				// non-String value in the Properties.
				props.put(key, fileConfig.getProperty(key));
			}
		}

		return props;
	}
}
