/*
 * Holds configuration key/value pairs in a concurrent map seeded from a properties file at a URL,
 * and writes the whole map back to that file after each put or remove. Lookups check JVM system
 * properties first, then the stored map, then the caller's default. The typed getters parse the
 * string form of whatever that lookup returns. An optional change handler is told of each put,
 * with the new and previous values.
 */
package com.ibm.team.server.monitoring.config;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.nls.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public class ConfigurationProperties implements IConfigurationProperties {

        private static final Log LOGGER = Activator.getLog(ConfigurationProperties.class);
        
        /**
         * A concurrent map lets several threads read and write without an outer lock; values
         * written through put are stored as strings.
         */
        private Map<Object, Object> threadSafeProperties = new ConcurrentHashMap<Object, Object>();
        /**
         * Stays null when no location was given or it failed to parse, and update then skips
         * writing the file.
         */
        private URL propFileLocationURL = null;
        private IConfigurationProperties.IPropertyChangeHandler changeHandler = null;
       
        ConfigurationProperties(String propFileLocation) {
            this(propFileLocation, null);
        }

        /**
         * Loads any existing entries before the handler is assigned, so the initial load raises no
         * change notifications. A load failure other than a missing file is logged and leaves the
         * map empty.
         */
        ConfigurationProperties(String propFileLocation, IPropertyChangeHandler handler) {
        	if(propFileLocation != null) {
	            try {
	                propFileLocationURL = new URL(propFileLocation);
	            } catch (MalformedURLException ex) {
	                LOGGER.error(Messages.getString("SmarterServerConfigurationProperties.1"), ex); //$NON-NLS-1$
	            }
	            
	                LOGGER.debug(MessageFormat.format(Messages.getString("SmarterServerConfigurationProperties.2"), propFileLocation)); //$NON-NLS-1$
	                try {
	                    final Properties props = new Properties();
	                    try (InputStream in = propFileLocationURL.openStream()) {
	                        props.load(in);
	                    }
	                    threadSafeProperties.putAll(props);
	                } catch (FileNotFoundException ex) {
	                    // ok - properties were not persisted yet
	                } catch (Exception ex) {
	                    LOGGER.error(MessageFormat.format(Messages.getString("SmarterServerConfigurationProperties.3"), propFileLocation), ex); //$NON-NLS-1$
	                }
	        }
            changeHandler = handler;
        }

        public void put(String key, Object value) {
            // A null value is stored as the empty string, and anything else as its toString.
            String newValue = value != null ? value.toString() : ""; //$NON-NLS-1$
            
            // The previous value, or null when the key is new, goes to the handler before the file
            // is rewritten.
            Object oldValue = threadSafeProperties.put(key, newValue);
            if (this.changeHandler != null)
            	this.changeHandler.onPropertyChanged(key, newValue, oldValue);
            update();
        }

        public Object get(String key) {
            return get(key, null); // no default
        }

        public long getLong(String key, String defaultValue) {
            Object value = get(key, defaultValue);
            // If the found value is not a number, the default is parsed instead: a stored "abc"
            // with default "30" returns 30. A non-numeric default then throws
            // NumberFormatException.
            try {
                return Long.parseLong(value.toString());
            } catch (NumberFormatException ex) {
                return Long.parseLong(defaultValue);
            }
        }
        
        public int getInt(String key, String defaultValue) {
        	Object value = get(key, defaultValue);
		   	try {
		   	      // Same fallback as getLong, but for int range: a stored "3000000000" overflows
		   	      // int and falls back to the default.
		   	      return Integer.parseInt(value.toString());
      		}catch (NumberFormatException ex){
      			return Integer.parseInt(defaultValue); 
      		}
        }

        public boolean getBoolean(String key, String defaultValue) {
          	Object value = get(key, defaultValue);
       		// parseBoolean is true only for "true" in any letter case, so a stored "yes" or "1"
       		// reads as false.
       		return Boolean.parseBoolean(value.toString());
        }

        public String getString(String key, String defaultValue) {
        	Object value = get(key, defaultValue);
        	return value != null ? value.toString() : null;
        }
        
        /**
         * Collects matches from system properties first and then from the stored map, so on a
         * shared key the stored value wins here, the reverse of get. The regex must match the
         * whole key: "foo\\..*" matches "foo.bar" but not "x.foo.bar".
         */
        public Properties getPattern(String regex) {
            final Properties result = new Properties();
            final Pattern pattern = Pattern.compile(regex);
            final Properties sysProps = System.getProperties();
            
            for (Object key : sysProps.keySet()) {
                final Matcher matcher = pattern.matcher((String)key);
                if (matcher.matches()) {
                    result.put(key, sysProps.get(key));
                }
            }

            for (Object key : threadSafeProperties.keySet()) {
                final Matcher matcher = pattern.matcher((String)key);
                if (matcher.matches()) {
                    result.put(key, threadSafeProperties.get(key));
                }
            }
            
            return result;
        }

        public Object get(String key, String defaultValue) {
            // A JVM system property with the same key, such as one set with -Dkey=value, overrides
            // the stored value.
            Object value = System.getProperty(key);
            if(value == null)
                value = threadSafeProperties.get(key);
            
            return (value == null) ? defaultValue : value;
        }

        /**
         * Rewrites the whole file from a snapshot of the map. Failures are logged, not thrown, so
         * the in-memory change stands even when saving fails.
         */
        private void update() {
            if (propFileLocationURL != null) {

                final Properties newProps = new Properties();
                newProps.putAll(threadSafeProperties);
                
                try {
                    File propertyFile = new File(propFileLocationURL.getFile());
                    // The URL path can keep percent-escapes such as %20 that no file name has;
                    // converting through a URI decodes them.
                    if (!propertyFile.canRead()) {
                        try {
                            propertyFile = new File(propFileLocationURL.toURI());
                        } catch (URISyntaxException ex2) {
                            throw new MalformedURLException(ex2.getMessage());
                        }
                    }
                    try (FileOutputStream out = new FileOutputStream(propertyFile)) {
                        newProps.store(out, ""); //$NON-NLS-1$
                    }
                } catch (Exception ex) {
                    LOGGER.error(MessageFormat.format(Messages.getString("SmarterServerConfigurationProperties.6"), //$NON-NLS-1$
                            propFileLocationURL), ex);
                }
            }
        }

        /**
         * Returns the map's live key view, which reflects later puts and removes and holds no
         * system property keys.
         */
        public Set<Object> keySet() {
            return threadSafeProperties.keySet();
        }

		/**
		 * Removes the key and saves the file, but does not call the change handler.
		 */
		public void remove(String key) {
			threadSafeProperties.remove(key);
	    	update();
		}

	    
}
