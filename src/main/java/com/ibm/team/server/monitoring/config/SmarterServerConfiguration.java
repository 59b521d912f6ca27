package com.ibm.team.server.monitoring.config;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.server.monitoring.SystemMonitor;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;
import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.cache.CacheManager;

import java.util.Properties;
import java.util.Set;

/**
 * JMX-managed monitoring settings. Every getter reads through props with a string default, and
 * every setter writes through props. Each change is forwarded to ConfigurationEventDispatcher
 * listeners.
 */
public class SmarterServerConfiguration extends AbstractManagedItem implements ISmarterServerConfiguration
{
    // The serial version UID for this class
    private static final long serialVersionUID = 1L;

    /**
     * When this system property is set, its value is used as the configuration location as-is, and
     * the SystemMonitor location is ignored.
     */
    private static final String CONFIG_FILE_PROP_NAME = "com.ibm.team.server.monitoring.configURL"; //$NON-NLS-1$
    private IConfigurationProperties props = null;

    private static final String TMP_DIR = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
    private static final String FILE_SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$

    // Defines the default max number of entries to store in the heap
    public static final String DEFAULT_MAX_ENTRIES_LOCAL_HEAP = "250"; //$NON-NLS-1$

    // Defines the default max amount of bytes to store on disk
    public static final String DEFAULT_MAX_BYTES_LOCAL_DISK = "10G"; //$NON-NLS-1$

    // Defines the default max number of entries for the problem cache to store in the heap
    public static final String DEFAULT_PROBLEM_MAX_ENTRIES_LOCAL_HEAP = "3"; //$NON-NLS-1$

    // Defines the default max amount of bytes for the problem cache to store on disk
    public static final String DEFAULT_PROBLEM_MAX_BYTES_LOCAL_DISK = "10G"; //$NON-NLS-1$

    // Defines the default cache enablement (enabled)
    public static final String DEFAULT_CACHE_ENABLEMENT = "true"; //$NON-NLS-1$
    
    // Defines the default cache disk store directory
    public static final String DEFAULT_CACHE_DIR = System.getProperty("java.io.tmpdir");

    // Defines the default monitor enablement (disabled)
    public static final String DEFAULT_MONITOR_ENABLED = "false"; //$NON-NLS-1$

    // Defines the default monitor threshold
    public static final String DEFAULT_MONITOR_THRESHOLD = "10000"; //$NON-NLS-1$

    // Defines the default diagnostics enablement (disabled)
    public static final String DEFAULT_DIAGNOSTICS_ENABLED = "false"; //$NON-NLS-1$

    // Defines the default diagnostics call tree enablement (disabled)
    public static final String DEFAULT_CALL_TREE_ENABLED = "false"; //$NON-NLS-1$

    // Defines the default diagnostics call tree node duration threshold
    public static final String DEFAULT_CALL_TREE_DURATION_THRESHOLD = "1"; //$NON-NLS-1$

    // Defines the default maximum number of problems to keep
    public static final String DEFAULT_MAX_PROBLEMS_TO_KEEP = "100"; //$NON-NLS-1$

    // Defines the default problem scrubber interval
    public static final String DEFAULT_PROBLEM_SCRUBBER_INTERVAL = "30000"; //$NON-NLS-1$

    // Defines the default frequency for which we check an active resources for new problems (2 seconds)
    public static final String DEFAULT_ACTIVE_RESOURCE_PROBLEM_CHECK_INTERVAL = "2000"; //$NON-NLS-1$

    // Defines the default strategy used to scrub problems
    public static final String DEFAULT_PROBLEM_SCRUBBER_STRATEGY = "fifo"; //$NON-NLS-1$

    // Defines the default sparql rollup enablement (disabled)
    public static final String DEFAULT_SPARQL_ROLLUP_ENABLED = "false"; //$NON-NLS-1$

    // Defines the default call tree buffer size
    public static final String DEFAULT_CALL_TREE_BUFFER_SIZE = Integer.toString(5600000);

    // Defines the default session activity registration enablement
    public static final String DEFAULT_REGISTER_ACTIVITY_WITH_SESSION = "false"; //$NON-NLS-1$
    
    // Defines the directory to which performance bean data should be dumped
    public static final String DEFAULT_DUMP_DIR = TMP_DIR + (TMP_DIR.endsWith(FILE_SEPARATOR) ? "" : FILE_SEPARATOR) + "dumps"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String DEFAULT_PROTOTYPE_ENABLED = "false"; //$NON-NLS-1$

    public SmarterServerConfiguration()
    {
        // The system property takes precedence. If neither source gives a location, null is passed
        // to ConfigurationProperties.
        String location = System.getProperty(CONFIG_FILE_PROP_NAME);
        if (location == null)
        {
        	location = SystemMonitor.aspectOf().getConfigurationLocation();
        	if (location != null)
        	{
                // The trailing slash is trimmed first so the join has exactly one slash, e.g.
                // ".../conf/" becomes ".../conf/smarterserver.properties".
                location = HttpUtil.trimTrailingSlash(location.toString()) + "/smarterserver.properties"; //$NON-NLS-1$
            }
        }
        // Old and new values reach listeners as strings, and null stays null.
        // ServerDiagnosticsManager relies on this to react to the diagnostics-enabled key.
        props = new ConfigurationProperties(location, new IConfigurationProperties.IPropertyChangeHandler()
        {
            @Override
            public void onPropertyChanged(String key, Object newValue, Object oldValue)
            {
                ConfigurationEventDispatcher.INSTANCE.fireConfigChanged(new ConfigChange(key, 
                        oldValue != null ? oldValue.toString() : null, 
                        newValue != null ? newValue.toString() : null));
            }
        });
    }

    // Config file Methods

    @Override
    public long getCacheMaxEntriesLocalHeap()
    { 
        // Defaults are kept as strings and parsed by props, the same way a stored value would be.
        return props.getLong("com.ibm.team.server.monitoring.cache.config.maxEntriesLocalHeap", DEFAULT_MAX_ENTRIES_LOCAL_HEAP); //$NON-NLS-1$
    }
    
    @Override
    public void setCacheMaxEntriesLocalHeap(long value)
    { 
        props.put("com.ibm.team.server.monitoring.cache.config.maxEntriesLocalHeap", value); //$NON-NLS-1$
    }

    @Override
    public String getCacheMaxBytesLocalDisk()
    {
        // The size stays a string, so unit suffixes such as "10G" are passed on unparsed.
        return props.getString("com.ibm.team.server.monitoring.cache.config.maxBytesLocalDisk", DEFAULT_MAX_BYTES_LOCAL_DISK); //$NON-NLS-1$
    }
    
    @Override
    public void setCacheMaxBytesLocalDisk(final String value)
    {
        props.put("com.ibm.team.server.monitoring.cache.config.maxBytesLocalDisk", value); //$NON-NLS-1$
    }
    
    @Override
    public long getProblemCacheMaxEntriesLocalHeap()
    {
        return props.getLong("com.ibm.team.server.monitoring.problemCache.config.maxEntriesLocalHeap", DEFAULT_PROBLEM_MAX_ENTRIES_LOCAL_HEAP); //$NON-NLS-1$
    }
    
    @Override
    public void setProblemCacheMaxEntriesLocalHeap(long value)
    {
        props.put("com.ibm.team.server.monitoring.problemCache.config.maxEntriesLocalHeap", value); //$NON-NLS-1$
    }
    
    @Override
    public String getProblemCacheMaxBytesLocalDisk()
    {
        return props.getString("com.ibm.team.server.monitoring.problemCache.config.maxBytesLocalDisk", DEFAULT_PROBLEM_MAX_BYTES_LOCAL_DISK); //$NON-NLS-1$
    }   

    @Override
    public void setProblemCacheMaxBytesLocalDisk(final String value)
    {
        props.put("com.ibm.team.server.monitoring.problemCache.config.maxBytesLocalDisk", value); //$NON-NLS-1$
    }

    /**
     * The annotation ties this attribute to the diskstore.dir property. The default is the JVM
     * temp directory.
     */
    @Override
    @PropertyKey(name = "com.ibm.team.server.monitoring.cache.config.diskstore.dir")
    public String getCacheDiskStoreDirectory()
    {
        return props.getString("com.ibm.team.server.monitoring.cache.config.diskstore.dir", DEFAULT_CACHE_DIR); //$NON-NLS-1$
    }
    
    @Override
    public boolean isDiagnosticsEnabled()
    {
        return props.getBoolean("com.ibm.team.server.monitoring.diagnostics.enabled", DEFAULT_DIAGNOSTICS_ENABLED);  //$NON-NLS-1$
    }
    
    @Override
    public void setDiagnosticsEnabled(boolean enable)
    {
        props.put("com.ibm.team.server.monitoring.diagnostics.enabled", enable); //$NON-NLS-1$
    }

    @Override
	public boolean isAllMonitorsEnabled()
    {
		// This default is inline; there is no DEFAULT_ constant for it.
		return props.getBoolean("com.ibm.team.server.monitoring.allMonitors.enabled", "false");  //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setAllMonitorsEnabled(boolean enabled)
    {
		props.put("com.ibm.team.server.monitoring.allMonitors.enabled", enabled); //$NON-NLS-1$
	}

    @Override
    public String getType()
    {
        return "Monitoring"; //$NON-NLS-1$
    }

    @Override
    public String computeRegistrationName(String context)
    {
        // Only the "default" context gets a name, "type=Monitoring,name=Configuration". Other
        // contexts get null, and a null context throws NullPointerException.
        if (context.equals("default")) //$NON-NLS-1$
        {
            return String.format("type=%s,name=Configuration", getType());  //$NON-NLS-1$
        }
        return null;
    }

    @Override
    public Boolean getBooleanProperty(String key)
    { 
        // A missing key reads as false.
        return props.getBoolean(key, Boolean.FALSE.toString()); 
    }

    @Override
    public Boolean getBooleanProperty(String key, Boolean defaultValue)
    { 
        // A null default is treated as false rather than passed on.
        return props.getBoolean(key, defaultValue != null ? defaultValue.toString() : Boolean.FALSE.toString()); 
    }

    @Override
    public String getStringProperty(String key)
    { 
        // No fallback is given; null is passed as the default.
        return props.getString(key, null); 
    }

    @Override
    public Long getLongProperty(String key, Long defaultValue)
    {
        // Long.toString would unbox null and throw NullPointerException. This check reports it as
        // an IllegalArgumentException naming the cause.
        if (defaultValue == null)
        {
            throw new IllegalArgumentException("Default value cannot be null"); //$NON-NLS-1$
        }
        return props.getLong(key, Long.toString(defaultValue)); 
    }
    
    /**
     * Setters refuse null values. Use removeProperty to clear a key.
     */
    private void checkForNull(String key, Object value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(String.format("Cannot set \"%s\" to null", key)); //$NON-NLS-1$
        }
    }
    
    @Override
    public void setBooleanProperty(String key, Boolean value)
    {
        checkForNull(key, value);
        props.put(key, value); 
    }

    @Override
    public void setStringProperty(String key, String value)
    { 
        checkForNull(key, value);
        props.put(key, value); 
    }

    @Override
    public void setLongProperty(String key, Long value)
    {
        checkForNull(key, value);
        props.put(key, value); 
    }

    @Override
    public Properties getPattern(String regex)
    {
        return props.getPattern(regex);
    }

    @Override
    public String getStringProperty(String propertyName, String defaultValue)
    {
        // The cast assumes the stored value, or the default, is a String.
        return (String)props.get(propertyName,defaultValue);
    }

    @Override
    public int getMaxProblemsToKeep()
    {
        return props.getInt("com.ibm.team.server.monitoring.max.problemsToKeep", DEFAULT_MAX_PROBLEMS_TO_KEEP);//$NON-NLS-1$
    }
    
    @Override
    public void setMaxProblemsToKeep(int max)
    {
        props.put("com.ibm.team.server.monitoring.max.problemsToKeep", max);//$NON-NLS-1$
    }

    @Override
    public String getProblemScrubberStrategy()
    {
        return props.getString("com.ibm.team.server.monitoring.problem.scrubber.strategy", DEFAULT_PROBLEM_SCRUBBER_STRATEGY);//$NON-NLS-1$
    }

    @Override
    public void setProblemScrubberStrategy(String strategy)
    {
        props.put("com.ibm.team.server.monitoring.problem.scrubber.strategy", strategy);//$NON-NLS-1$
    }

    @Override
    public long getProblemScrubberInterval()
    {
        return props.getLong("com.ibm.team.server.monitoring.problem.scrubber.interval", DEFAULT_PROBLEM_SCRUBBER_INTERVAL);//$NON-NLS-1$
    }

    @Override
    public void setProblemScrubberInterval(long interval)
    {
        props.put("com.ibm.team.server.monitoring.problem.scrubber.interval", interval);//$NON-NLS-1$
    }

    @Override
    public Set<Object> keySet() 
    {
        return props.keySet();
    }

    @Override
    public void removeProperty(String key)
    {
        props.remove(key);
    }

    @Override
    public long getActiveResourceProblemCheckInterval()
    {
        return props.getLong("com.ibm.team.server.monitoring.activeResource.problem.check.interval", DEFAULT_ACTIVE_RESOURCE_PROBLEM_CHECK_INTERVAL);//$NON-NLS-1$
    }

    @Override
    public void setActiveResourceProblemCheckInterval(long interval)
    {
        props.put("com.ibm.team.server.monitoring.activeResource.problem.check.interval", interval);//$NON-NLS-1$
    }

    @Override
    public void setCacheDiskStoreDirectory(String dir)
    {
        try
        {
            // The directory is checked before it is stored, so a rejected directory never reaches
            // props.
            CacheManager.checkDirectory(dir, false);
        }
        catch (CacheException ex)
        {
            // Only the message is carried over; the CacheException itself is not attached as the
            // cause.
            throw new IllegalArgumentException(ex.getMessage());
        }
        props.put("com.ibm.team.server.monitoring.cache.config.diskstore.dir", dir);//$NON-NLS-1$
    }

    @Override
    public boolean isPrototypeEnabled()
    {
        return props.getBoolean("com.ibm.team.server.monitoring.prototype.enabled", DEFAULT_PROTOTYPE_ENABLED);
    }
}
