package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

import com.ibm.java.diagnostics.healthcenter.agent.VmDump;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.security.Security;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The EnvironmentDataProvider class provides access to Java System Properties
 * and their Environment variables to HealthCenter
 */

public class EnvironmentDataProvider implements DataProvider, DataProviderConstants{

	public static final String CAPABILITY_ULIMITS = "ulimits";
	public static final String CAPABILITY_GENERAL = "general_properties";
	public static final String CAPABILITY_SYSTEM_PROPERTIES = "system_properties";
	public static final String CAPABILITY_ENVIRONMENT_VARIABLES = "environment_variables";
	public static final String CAPABILITY_COMMAND_LINE = "command_line";
	public static final String CAPABILITY_ENVIRONMENT_SUBSYSTEM = "environment_subsystem";

	private static final String EQUALS = "=";
	private static final String HEAPDUMP = "heapdump";
	private static final String SYSDUMP = "systemdump";
	private static final String JAVADUMP = "javadump";
	private static final String TRUE = "true";
	private final static String cacheTTL = "networkaddress.cache.ttl"; //$NON-NLS-1$
	private final static String negativeCacheTTL = "networkaddress.cache.negative.ttl"; //$NON-NLS-1$
	private final static String[] securityProps = {cacheTTL, negativeCacheTTL};

	public static final String ARGUMENT_SEPARATOR = "@@@";

	private final static String NEWLINE = "\n";

	private final Logger logger;
	private static String VERSION = "1.0";
	public static final String TAG = "EnvironmentSource";
	private static String PARSERTIME = "1200";
	private final int processId;
	protected final HealthCenterOptionHandler handler;
	private boolean dataProviderActive = false;

	private EnablementManager enablementManager;

	/**
	 * Constructor that receives the current Health Center configuration and ensures
	 * that data is started where appropriate.
	 * 
	 * @param processId - The process ID
	 * @param handler - The Health Center option handler
	 */
	public EnvironmentDataProvider(int processId, HealthCenterOptionHandler handler) {
		this.handler = handler;
		enablementManager = new EnablementManager(TAG, handler.getDataCollectionLevel());
		// The ordinal test relies on OFF being declared before every level that collects data. Any
		// level above OFF activates the provider at construction.
		if (handler.getDataCollectionLevel().ordinal() > DataCollectionLevel.OFF.ordinal()) {
			providerInitialisation();
			dataProviderActive = true;
		}
		this.processId = processId;
		this.logger = AgentLogFactory.setUpLogging(this.getClass());
	}
	
	/**
	 * Returns whether this data provider is supported. The environment data is
	 * always supported.
	 * 
	 * @return boolean - Always true.
	 */
	public boolean isDataSupported() {
		return true;
	}

	/**
	 * The getJMXData() method provides the JMX data to the Health Center MBean as a byte array.
	 * JMX data provides Health Center with Environment Properties and configuration options.
	 * 
	 * @returns byte[] - An empty byte array or the environment properties, one "key=value" per line.
	 */
	@SuppressWarnings("unchecked")
	public byte[] getJMXData() {
		Properties props = populateProperties();
		// populateProperties always adds at least one entry: either the disabled marker or
		// command.line.arguments.
		if (props.size() > 0) {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			PrintStream printstream = null;
			try {
				// Autoflush is on and the encoding is UTF-8, so non-ASCII property values reach
				// the byte array intact.
				printstream = new PrintStream(bytearrayoutputstream, true,
						"UTF8");
			} catch (UnsupportedEncodingException e) {
				System.err.println(e.toString());
				return new byte[0];
			}
			try {
				// The output is a "#EnvironmentSource" header followed by one "key=value" line per
				// property, for example "pid=1234". Order follows Hashtable iteration and is not
				// stable. Values are not escaped, so a value containing a newline spans several
				// lines.
				printstream.println("#" + TAG);
				Object o;
				// The update clause prints each entry after next() has assigned it. getProperty
				// returns null for a non-String value, which prints as "null".
				for (Iterator iterator = props.keySet().iterator(); iterator
						.hasNext(); printstream.println((String) o
						+ EQUALS + props.getProperty((String) o))) {
					o = (String) iterator.next();
				}
				bytearrayoutputstream.flush();
				byte[] environmentData = bytearrayoutputstream.toByteArray();
				return environmentData;
			} catch (IOException e) {
				System.err.println(e.toString());
				return new byte[0];
			} 
		}
		return new byte[0];
	}

	/**
	 * Collects the environment properties, or a single "disabled" marker if the
	 * environment subsystem is not enabled.
	 * 
	 * @return Properties
	 */
	private Properties populateProperties() {
		Properties properties = new Properties();
		// Each report writes under its own prefix (system., environment., security., launcher.),
		// so same-named keys from different sources do not overwrite one another.
		if (enablementManager.isEnabled(CAPABILITY_ENVIRONMENT_SUBSYSTEM)) {

			reportCommandLine(properties);
			reportLauncherProperties(properties);
			reportSystemProperties(properties);
			reportEnvironmentVariables(properties);
			reportSecurityProperties(properties);
			reportUlimit(properties);
			reportDumpOptions(properties);
		} else {
			// When disabled, the whole payload is the header plus
			// "environment_subsystem=disabled".
			properties.put(CAPABILITY_ENVIRONMENT_SUBSYSTEM, "disabled"); //$NON-NLS-1$
		}
		return properties;
	}

	/**
	 * Reports security properties of interest to HC. HC needs to know about security properties that affect performance. (such as TTL
	 * values on caching addresses)
	 * 
	 * @param properties
	 */
	private void reportSecurityProperties(Properties properties) {
		for (String property : securityProps) {
			// Security.getProperty gives null for an unset property. An empty string is stored
			// instead, because Properties rejects null values, and the key is then always present.
			String value = Security.getProperty(property);
			if (value == null) {
				value = ""; //$NON-NLS-1$
			}
			properties.put("security." + property, value);
		}

	}

	/**
	 * Reports ulimit values
	 * 
	 * @param properties
	 */
	private void reportUlimit(Properties properties) {

		new UlimitChecker().writeProperties(properties);
	}

	/**
	 * Writes JVM and OS system properties to the provided properties
	 * 
	 * @param properties
	 */
	@SuppressWarnings("rawtypes")
	private void reportSystemProperties(Properties properties) {

		boolean done = false;
		int retryCount = 0;
		// Other threads may change system properties while they are being read, which makes the
		// fail-fast iterator throw. There are at most 10 passes. Entries copied by a failed pass
		// stay, and the next pass overwrites them with the same keys.
		while (!done && retryCount < 10) {
			Iterator i = System.getProperties().entrySet().iterator();
			try {
				while (i.hasNext()) {

					Map.Entry e = (Map.Entry) i.next();
					properties.put("system." + e.getKey(), e.getValue()); //$NON-NLS-1$
				}
				done = true;
				// force loop to exit.

			} catch (ConcurrentModificationException e) {
				// the system properties were changed while iterating, so we try again
				logger.fine(e.toString());
				retryCount++;
			}

		}
		if (!done) {

			// Last ditch effort really
			Properties p = System.getProperties();
			// The Hashtable keys() enumeration does not fail fast, so it tolerates concurrent
			// changes. Properties added or removed during the walk may be missed.
			Enumeration<?> keys = p.keys();

			while (keys.hasMoreElements()) {
				try {
					Object key = keys.nextElement();
					properties.put("system." + key, p.get(key)); //$NON-NLS-1$
				} catch (NoSuchElementException e) {
					// If we are really unlucky this may result in some missing properties
					logger.fine(e.toString());
				}
			}
		}

	}

	/**
	 * Writes OS environment variables to the provided properties
	 * 
	 * @param properties
	 */
	private void reportEnvironmentVariables(Properties properties) {
		for (Map.Entry<String, String> e : System.getenv().entrySet()) {
			// Environment variables are read-only for the life of the process, so no retry is
			// needed here.
			properties.put("environment." + e.getKey(), e.getValue()); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the agent version, process details and launcher properties to the provided properties.
	 * 
	 * @param properties
	 */
	private void reportLauncherProperties(Properties properties) {
		reportAgentVersion(properties);
		properties.put("pid", String.valueOf(processId)); //$NON-NLS-1$
		properties.put("number.of.processors", String.valueOf(Runtime.getRuntime().availableProcessors())); //$NON-NLS-1$

		long maxMemory = Runtime.getRuntime().maxMemory();
		properties.put("maximum.memory", String.valueOf(maxMemory)); //$NON-NLS-1$

		String javaHome = System.getProperty("java.home");

		// launcher.properties is read only when both java.home/bin and the file exist. Otherwise
		// no launcher. keys are reported.
		File javaHomeFile = new File(javaHome);
		File binFile = new File(javaHomeFile, "bin");
		if (binFile.exists()) {
			File launcherFile = new File(binFile, "launcher.properties");
			if (launcherFile.exists()) {
				InputStream launcherStream = null;
				try {
					launcherStream = new FileInputStream(launcherFile);
					Properties loaderProps = new Properties();
					loaderProps.load(launcherStream);
					for (Map.Entry<Object, Object> entry : loaderProps.entrySet()) {
						Object value = entry.getValue();
						if (value != null) {
							properties.put("launcher." + entry.getKey(), value); //$NON-NLS-1$
						}
					}
				} catch (IOException e) {
					logger.warning(e.toString());
				} finally {
					// The stream is closed even when load fails. A failure to close is only
					// logged.
					if (launcherStream != null) {
						try {
							launcherStream.close();
						} catch (IOException e) {
							logger.warning(e.toString());
						}
					}
				}
			}
		}

	}

	/**
	 * Writes the command line arguments to the provided properties.
	 * 
	 * @param properties
	 */
	private void reportCommandLine(Properties properties) {
		// The JVM input arguments are joined into one value with "@@@". For example, ["-Xmx1g",
		// "-verbose:gc"] gives "-Xmx1g@@@-verbose:gc", and no arguments give "". An argument that
		// itself contains "@@@" cannot be told apart from two arguments.
		List<String> args = ManagementFactory.getRuntimeMXBean() .getInputArguments();
		StringBuffer buffer = new StringBuffer();
		for (Iterator<String> iterator = args.iterator(); iterator.hasNext();) {
			String arg = iterator.next();
			buffer.append(arg);
			if (iterator.hasNext()) {
				buffer.append(ARGUMENT_SEPARATOR);
			}
		}
		properties.put("command.line.arguments", buffer.toString());
	}

	/**
	 * Writes the Agent version and the native library version to the provided properties.
	 * 
	 * @param properties
	 */
	private void reportAgentVersion(Properties properties) {
		properties.put("jar.version", "162.435.967.103");

		String nativeLibDate = HealthCenter.getLibraryVersion();
		// The native.library.date key is left out entirely when no native library version is
		// available.
		if (nativeLibDate != null) {
			properties.put("native.library.date", nativeLibDate);
		}
	}


	/**
	 * Writes information about the current dump options of the JVM to the
	 * provided properties, as a single value with the lines separated by
	 * the argument separator.
	 * 
	 * @param properties
	 */
	private void reportDumpOptions(Properties properties) {
		String options = VmDump.queryVmDumpOptions();
		if (options != null) {

			// split drops trailing empty strings, so "a\nb\n" becomes "a@@@b". A "\r" at a line
			// end is kept.
			String [] tmp = options.split(NEWLINE);
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < tmp.length; i++ ) {
				if (i != 0) {
					buffer.append(ARGUMENT_SEPARATOR);
				}
				buffer.append(tmp[i]);
			}

			properties.put("dump.options", buffer.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Goes over capabilities and their values that this data provider provides
	 * to an agent.
	 * </p>
	 * For this provider, this consists of the name of the data provider, the
	 * version data provider data, how/when it should be parsed in the UI and
	 * how big it can be.
	 * 
	 * @return The map consisting of the data provider capabilities and their
	 *         values
	 */
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> result = new HashMap<String, String>();
		result.put("name", TAG);
		result.put("state", enablementManager.getEnablementString());
		result.put("version", VERSION);
		result.put("suggested_update_frequency", PARSERTIME);
		result.put("max_bytes_to_send", Integer.toString(-1));

		return result;
	}

	/**
	 * An empty implementation since the environment provider only gives snapshots
	 */
	public void resetData(){

	}

	/**
	 * Activates the provider with full data collection if it is not already active.
	 */
	public synchronized void startSession() {
		// Only the first call has an effect. It raises collection to FULL. Synchronization keeps
		// concurrent calls from both doing so.
		if (!dataProviderActive) {
			this.enablementManager.setLevel(DataCollectionLevel.FULL); 
			providerInitialisation();
			dataProviderActive = true;
		}
	}
	

	/**
	 * Modifies this environment data provider with commands received from an agent.
	 * 
	 * @param state            is the command ("on", "off" or "set")
	 * @param options          are the capabilities or settings the command applies to
	 */
	public void modify(final String state, final String... options) {
		// A null options array is ignored, and so is any state other than on, off or set. A null
		// state throws NullPointerException.
		if (options != null) {
			if (state.toLowerCase().equals("on")) { //$NON-NLS-1$
				for (String cap : options) {
					enablementManager.enable(cap);
				}
			} else	if (state.toLowerCase().equals("off")) { //$NON-NLS-1$
				for (String cap : options) {
					enablementManager.disable(cap);
				}
			} else if (state.toLowerCase().equals("set") && options != null) { //$NON-NLS-1$
				String[] capsArray = options;
				for (String cap : capsArray) {
					// The limit of 2 lets the value contain "=". Entries without "=" are skipped.
					// Only the exact lower-case value "true" triggers a dump. For example,
					// "heapdump=true" acts but "heapdump=TRUE" does not.
					String[] capPair = cap.split(EQUALS, 2);
					if (capPair.length == 2) {
						if (capPair[0].equals(HEAPDUMP) && capPair[1].equals(TRUE)) {
							// The dump class is reached by reflection, and only when the vendor
							// name contains "IBM", so this class still loads on other JVMs.
							// Failures are printed rather than thrown.
							if (System.getProperty("java.vm.vendor").contains("IBM")) {
								try {
						            Class<?>[] paramTypes = new Class<?>[0];
						            Class.forName("com.ibm.jvm.Dump").getDeclaredMethod("HeapDump", paramTypes).invoke(null, (Object []) null);   
								} catch (Exception e) {
									System.out.println(e.getMessage());
								}
					        }
						} else if (capPair[0].equals(SYSDUMP) && capPair[1].equals(TRUE)) {
							if (System.getProperty("java.vm.vendor").contains("IBM")) {
								try {
						            Class<?>[] paramTypes = new Class<?>[0];
						            Class.forName("com.ibm.jvm.Dump").getDeclaredMethod("SystemDump", paramTypes).invoke(null, (Object []) null);   
								} catch (Exception e) {
									System.out.println(e.getMessage());
								}
					        }
						} else if (capPair[0].equals(JAVADUMP) && capPair[1].equals(TRUE)) {
					        if (System.getProperty("java.vm.vendor").contains("IBM")) {
								try {
					                Class<?>[] paramTypes = new Class<?>[0];
					                Class.forName("com.ibm.jvm.Dump").getDeclaredMethod("JavaDump", paramTypes).invoke(null, (Object []) null);   
								} catch (Exception e) {
									System.out.println(e.getMessage());
								}
				         	}						}
					}
				}				
			}
		}
	}

	/**
	 * An empty implementation since the environment provider only gives snapshots
	 */
	private void providerInitialisation() {
	}

	/**
	 * An empty implementation since the environment provider only gives snapshots
	 */
	public void restartProvider() {
	}

	/**
	 * An empty implementation as the environment data provider doesn't require
	 * initialisation in headless mode.
	 */
	@Override
	public void headlessFileInitialise() {
		return;
	}

}
