/*
 * Finds, loads, creates and renames properties files, and sets up log4j, by searching two roots
 * read from system properties: lqe.config.location first, then JAZZ_HOME. Each root is parsed as a
 * URL and turned into a directory by getFileFromLocation. A file is looked up directly under that
 * directory, then under a context subdirectory whose leading slash is stripped. Loaded files are
 * wrapped in ThreadSafeFileConfiguration. When neither property is set, the lookups return null,
 * so initConfigLocationIfNotSet must run first if the working directory should serve as the
 * fallback root.
 */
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

public class LQEFileConfigurationBuilder {
	private static final Log _logger = LogFactory.getLog(LQEFileConfigurationBuilder.class.getName());
	/**
	 * The value of this property must be a URL string such as a file: URI, because every reader
	 * passes it to new URL.
	 */
	public static final String LQE_CONFIG_LOC_PROP_NAME = "lqe.config.location";
	public static final String JAZZ_HOME = "JAZZ_HOME";
	
	private static final String CONFIG_DESCRIPTOR_FILENAME = "lqe.properties";
	private static final String LOG4J_FILENAME = "log4j.properties";
	public static final String LQE_RELEASE_CONFIG_FILENAME = "lqe.releaseconfig.properties";
	
	/**
	 * Held around each loadConfig call, so that only one properties file is parsed at a time
	 * across all threads.
	 */
	private static Object configLock = new Object();
	/**
	 * Serializes calls to rename so that concurrent renames of the same file do not overlap.
	 */
	private static Object renameLock = new Object();
	
	/**
	 * Sets lqe.config.location to the file: URI of the current working directory, but only when
	 * neither it nor JAZZ_HOME is already set. An existing value is never overwritten.
	 */
	public static void initConfigLocationIfNotSet()
	{
		final String lqeconfig = System.getProperty(LQE_CONFIG_LOC_PROP_NAME);
		if(lqeconfig != null) return;
		final String jazzconfig = System.getProperty(JAZZ_HOME);
		if(jazzconfig != null) return;
		
		final File cwd = new File(".");
		System.setProperty(LQE_CONFIG_LOC_PROP_NAME, cwd.toURI().toString());
	}
	
	/**
	 * @param createIfNotFound Should the config file be created if it doesn't already exist
	 */
	public static FileConfiguration buildLQEConfiguration(final String contextpath, final String filename, final boolean createIfNotFound){
		// A null or empty filename falls back to lqe.properties.
		String name = filename;
		if(name == null || name.length() == 0)
			name = CONFIG_DESCRIPTOR_FILENAME;
		// A null context becomes empty, so the path later becomes root/filename. A context of
		// "/lqe" becomes "lqe", which keeps new File(root, context) relative to the root.
		String contextroot = (contextpath == null) ? "" : contextpath;
		if(contextroot != null && contextroot.length() > 0 && contextroot.startsWith("/"))
			contextroot = contextroot.substring(1);
		FileConfiguration config = null;
		// Loading is tried against lqe.config.location before JAZZ_HOME. The first file found
		// wins, and creation is only attempted after both loads fail.
		final String lqeconfig = System.getProperty(LQE_CONFIG_LOC_PROP_NAME);
		if(lqeconfig != null && lqeconfig.length() > 0)
		{
			config = loadConfigFromPath(lqeconfig, contextroot, name);
			if(config != null) return config;
			_logger.debug(MessageFormat.format("File {0} not found at path {1}. Moving on", name, lqeconfig)); //$NON-NLS-1$
		}
		final String jazzconfig = System.getProperty(JAZZ_HOME);
		if(jazzconfig != null && jazzconfig.length() > 0)
		{
			config = loadConfigFromPath(jazzconfig, contextroot, name);
			if(config != null) return config;
			_logger.debug(MessageFormat.format("File {0} not found at path {1}", name, jazzconfig)); //$NON-NLS-1$
		}
		
		_logger.debug(MessageFormat.format("{0} was not found.", LQE_CONFIG_LOC_PROP_NAME)); //$NON-NLS-1$
		
		// Creation follows the same root order as loading. It stops at the first root where a file
		// can be created and parsed.
		if(createIfNotFound)
		{
			// Failed to find an existing config. Write out a new one
			if(lqeconfig != null && lqeconfig.length() > 0)
			{
				config = createConfigFromPath(lqeconfig, contextroot, name);
				if(config != null) return config;
				_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.createConfigFromLocationFailed"), lqeconfig)); //$NON-NLS-1$
			}
			if(jazzconfig != null && jazzconfig.length() > 0)
			{
				config = createConfigFromPath(jazzconfig, contextroot, name);
				if(config != null) return config;
				_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.createConfigFromLocationFailed"), jazzconfig)); //$NON-NLS-1$
			}
		}
		
		// No config was loaded and one wasn't built
		if((lqeconfig == null || lqeconfig.length() == 0) && (jazzconfig == null || jazzconfig.length() == 0))
		{
			_logger.error(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.systemProperty.notFound"), new Object[] {LQE_CONFIG_LOC_PROP_NAME, JAZZ_HOME})); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Picks root/context when that directory exists, else the root itself. It creates an empty
	 * file there if none exists; createNewFile returns false for an existing file, and that result
	 * is ignored. The file is then parsed. Unlike loadConfigFromPath, it prefers the context
	 * directory over the root.
	 */
	private static FileConfiguration createConfigFromPath(final String root, final String context, final String filename){
		try{
	        File file = getFileFromLocation(new URL(root));
	        if (file == null) {
	        	_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), root)); //$NON-NLS-1$
	          return null;
	        }
	        File location = new File(file, context);
	        if (!location.exists()) {
	          location = file;
	        }
	        // This check is reached only when the context directory is missing. It fails when the
	        // root directory itself does not exist, for example a mistyped lqe.config.location,
	        // and no file is created then.
	        if (!location.exists()) {
	          return null;
	        }
	        location = new File(location, filename);
	        location.createNewFile();
	        
	        synchronized(configLock){
				return loadConfig(location);
	        }
		}catch (MalformedURLException e){
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e); //$NON-NLS-1$
			return null;
		}catch(IOException e){
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e); //$NON-NLS-1$
			return null;
		}
	}
	
	/**
	 * Returns null when nothing is found, so the caller can move on to the next root. A file
	 * directly under the root shadows one with the same name in the context subdirectory.
	 */
	private static FileConfiguration loadConfigFromPath(final String root, final String context, final String filename){
		try{
	        File file = getFileFromLocation(new URL(root));
	        if (file == null) {
	        	_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), root)); //$NON-NLS-1$
	          return null;
	        }
	        _logger.debug(MessageFormat.format("Searching path {0}", root)); //$NON-NLS-1$
	        File location = new File(file, filename);
	        _logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
	        if (location.exists()) {
	          synchronized (configLock) {
	            return loadConfig(location);
	          }
	        }
	        // When the context is empty, this rebuilds the same path as the first attempt, and the
	        // second check fails the same way.
	        location = new File(file, context);
	        location = new File(location, filename);
	        _logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
	        if (location.exists()) {
	          synchronized (configLock) {
	            return loadConfig(location);
	          }
	        }
		}catch (MalformedURLException e){
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e); //$NON-NLS-1$
			return null;
		}
        _logger.debug(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.noConfigFiles"), filename, root)); //$NON-NLS-1$
		return null;
	}
	/**
	 * Same lookup as buildLQEConfiguration, but it defaults to lqe.releaseconfig.properties, never
	 * creates a file and logs nothing when both roots miss.
	 */
	public static FileConfiguration buildReleaseConfiguration(final String contextpath, final String filename){
        String name = filename;
        if (name == null || name.length() == 0) {
          name = LQE_RELEASE_CONFIG_FILENAME;
        }
        String contextroot = contextpath == null ? "" : contextpath; //$NON-NLS-1$
        if (contextroot != null && contextroot.length() > 0 && contextroot.startsWith("/")) { //$NON-NLS-1$
          contextroot = contextroot.substring(1);
        }
        FileConfiguration config = null;
        final String lqeconfig = System.getProperty(LQE_CONFIG_LOC_PROP_NAME);
        if (lqeconfig != null && lqeconfig.length() > 0) {
          config = loadConfigFromPath(lqeconfig, contextroot, name);
          if (config != null) return config;
        }
        final String jazzconfig = System.getProperty(JAZZ_HOME);
        if (jazzconfig != null && jazzconfig.length() > 0) {
          config = loadConfigFromPath(jazzconfig, contextroot, name);
          if (config != null) return config;
        }
        return null;
	}
	
	/**
	 * Renames lqe*.properties file based on the fileName argument
	 */
	public static void renameConfigFile(final String contextPath, final String fileName){
		File configLocation = null;
		
	    try{
	    	// When both properties are set, the JAZZ_HOME directory below replaces this one, so
	    	// the rename happens under JAZZ_HOME. A lqe.config.location that cannot be resolved
	    	// still stops here before JAZZ_HOME is read.
	    	final String lqeconfig = System.getProperty(LQE_CONFIG_LOC_PROP_NAME);
	        if (lqeconfig != null && lqeconfig.length() > 0) {
	        	configLocation = getFileFromLocation(new URL(lqeconfig));
	        	
	        	if(configLocation == null){
	        		_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), lqeconfig)); 
	        		return;
	        	}
	        }
	        final String jazzconfig = System.getProperty(JAZZ_HOME);
	        if (jazzconfig != null && jazzconfig.length() > 0) {
	        	configLocation = getFileFromLocation(new URL(jazzconfig));
	        	if (configLocation == null) {
	      	      _logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), jazzconfig));
	      	      return;
	      	    }
	        }
	        if((lqeconfig == null || lqeconfig.length() == 0) && (jazzconfig == null || jazzconfig.length() == 0))
				{ _logger.error(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.systemProperty.notFound"), new Object[] {LQE_CONFIG_LOC_PROP_NAME, JAZZ_HOME}));
			      return;
			}
	        // Tries fileName directly under the chosen directory, then under contextPath. Here
	        // contextPath keeps any leading slash, unlike in the build methods. If neither file
	        // exists, nothing is renamed and nothing is logged beyond the two "trying" messages.
	        if(configLocation != null){
	        	_logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.searching"), configLocation));
		        File fileLocation = new File(configLocation, fileName);
				_logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), fileLocation.getAbsolutePath()));
				if (!fileLocation.exists()) 
				{
					fileLocation = new File(configLocation, contextPath);
					fileLocation = new File(fileLocation, fileName);
					_logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), fileLocation.getAbsolutePath()));
					if (fileLocation.exists()) 
					{
						synchronized(renameLock) {
		        			rename(fileLocation);
		        		}
					} 
				}
				else
				{
					synchronized(renameLock) {
	        			rename(fileLocation);
	        		}
				}
	        }
	    }catch (MalformedURLException e){
	    	_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), configLocation), e); //$NON-NLS-1$
	      return;
	    }catch(Exception e){
	    	e.printStackTrace();
	    	return;
	    }
	    
	}
	
	/**
	 * Builds the new name from the text between the first and second dots of the old name, so that
	 * name must contain a dot. For example, "lqe.releaseconfig.properties" at 1700000000000 ms
	 * becomes "lqe.releaseconfig-1700000000000.properties" in the same directory.
	 */
	private static void rename(File originalFileLocation)
	{
		String newFileName = new StringBuilder("lqe.").append(originalFileLocation.getName().split("\\.")[1]).
				append("-").
				append(System.currentTimeMillis()).
				append(".properties").
				toString();
		File newFile = new File(originalFileLocation.getParent(), newFileName);
		
		try{
			// An existing target is only reported: the exception is caught straight away, and the
			// rename is still attempted.
			if(newFile.exists()) throw new Exception(Messages.getServerString("LQEFileConfiguration.error.fileAlreadyExists"));
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        try{
        	// renameTo reports failure by returning false, not by throwing, so the false result is
        	// turned into an exception here only to print it.
        	boolean success = originalFileLocation.renameTo(newFile);
        	if (!success) throw new Exception(Messages.getServerString("LQEFileConfiguration.error.renameFailed"));
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * Tries the URL's raw path first. If nothing exists there, it converts through toURI, which
	 * decodes escapes such as "%20" into a space. The second File is returned whether or not it
	 * exists. Null is returned only when the URL is not a valid URI.
	 */
	public static File getFileFromLocation(final URL location)
	  {
	    File file = new File(location.getFile());
	    if (!file.exists()) {
	      try
	      {
	        file = new File(location.toURI());
	      }
	      catch (URISyntaxException e)
	      {
	        _logger.error(Messages.getServerString("LQEFileConfiguration.error.invalidURI"), e); //$NON-NLS-1$
	        return null;
	      }
	    }
	    return file;
	  }

	
	private static FileConfiguration loadConfig(File location){
		FileConfiguration config = null;
		try{
			_logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loading"), location.getAbsolutePath()));
			// The PropertiesConfiguration constructor reads the file at once, so a parse or read
			// error surfaces here as ConfigurationException and yields null.
			config = new PropertiesConfiguration(location);
		}catch(ConfigurationException e){
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), location.getAbsolutePath()), e);
			return null;
		}
	    return new ThreadSafeFileConfiguration(config);
	}
	
	/**
	 * Uses the same two-step search as loadConfigFromPath, root/filename then
	 * root/context/filename, but returns the absolute path instead of parsing the file. Null means
	 * the root could not be resolved or neither file exists.
	 */
	public static String getFileFromPath(String root, final String context, final String filename){
        try{
            File file = getFileFromLocation(new URL(root));
            if (file == null) {
            	_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfiguration.pathDoesNotExist"), root)); //$NON-NLS-1$
                return null;
            }
            _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.searching"), root));
            File location = new File(file, filename);
            _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), location.getAbsolutePath()));
              if (location.exists()) {
                synchronized (configLock) {
                  return location.getAbsolutePath();
                }
              }
              location = new File(file, context);
              location = new File(location, filename);
              _logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.trying"), location.getAbsolutePath()));
              if (location.exists()) {
                synchronized (configLock) {
                  return location.getAbsolutePath();
                }
              }
        }catch (MalformedURLException e){
        	_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e); //$NON-NLS-1$
            return null;
        }
        _logger.debug(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.noConfigFiles"), filename, root)); //$NON-NLS-1$
        return null;
    }
    
    /**
     * Calls PropertyConfigurator.configure(String) through reflection, so any failure, including a
     * missing log4j class, is logged and reported as false instead of thrown.
     */
    private static boolean configureLog4j(String loggingPropFile) {
        try{
            Class loggingConfigClass = Class.forName("org.apache.log4j.PropertyConfigurator"); //$NON-NLS-1$
            Method m = loggingConfigClass.getDeclaredMethod ("configure", String.class); //$NON-NLS-1$
            m.invoke (null, loggingPropFile);
        }catch(Exception e){
              _logger.error(MessageFormat.format(Messages.getServerString("LQEFileConfigurationBuilder.loadFailed"), loggingPropFile), e); //$NON-NLS-1$
            return false;
        }
        return true;
    }
    
    /**
     * The JAZZ_HOME log4j.properties is tried only when the lqe.config.location root is unset, has
     * no such file, or configuring from it fails. A failure under JAZZ_HOME is only logged by
     * configureLog4j.
     */
    public static void configureLogging(String contextpath){
    	 String contextroot = contextpath;
         if(contextroot != null && contextroot.length() > 0 && contextroot.startsWith("/")) //$NON-NLS-1$
           contextroot = contextroot.substring(1);	
    	 
    	final String lqeconfig = System.getProperty(LQE_CONFIG_LOC_PROP_NAME);
         final String jazzconfig = System.getProperty(JAZZ_HOME);
         if(lqeconfig != null && lqeconfig.length() > 0) {
            final String log4j = getFileFromPath(lqeconfig, contextroot, LOG4J_FILENAME);
            if(log4j != null && configureLog4j(log4j)){
              return;
            }
         }
         // Try loading using the JAZZ_HOME property
         if(jazzconfig != null && jazzconfig.length() > 0){
              final String log4j = getFileFromPath(jazzconfig, contextroot, LOG4J_FILENAME);
              if(log4j != null) configureLog4j(log4j);
         } 
    }
    
    public static void shutdownLogging(){
    	// Shuts down all log4j appenders; loggers obtained earlier log nothing after this.
    	LogManager.shutdown();
    }
    
        /**
         * Returns null unless the configuration is backed by a file that exists on disk. Otherwise
         * it copies every key with the value from getProperty, so a key holding several values
         * stores a list instead of a String.
         */
        public static Properties toProperties(org.apache.commons.configuration.FileConfiguration fileConfig)
        {
                Properties props = null;
                if(fileConfig != null && fileConfig.getFile() != null && fileConfig.getFile().exists()){
                        props = new Properties();
                        for(Iterator<?> iterator = fileConfig.getKeys(); iterator.hasNext();){
                                String key = (String)iterator.next();
                                props.put(key, fileConfig.getProperty(key));
                        }
                }
                return props;
        }
}
