package com.ibm.team.performance.rpp.base.config;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.Machine;
import com.ibm.team.performance.rpp.base.utils.MachineGroup;
import com.ibm.team.performance.rpp.base.utils.Parameter;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;

/**
 * The run configuration shared by all tasks, sequences and tools of one process: a set of named,
 * typed parameters, each defined once with a default, a help text and the keywords (namespace and
 * application labels) it is listed under. A subclass defines them in setDefaults; initialize
 * creates the configuration, applies the subclass's overrides, the machine lab file and the
 * properties file, then lets the subclass derive its values in postProcessing.
 */
public abstract class BaseConfiguration {

	/** The configuration that initialize created, or null before it ran. */
	public static BaseConfiguration globalConfig = null;

	/** When true, a sequence run asks before it deletes an output directory left by an earlier run. */
	public static Boolean AskBeforeDeletingOutputDir = false;

	/** Name of the run's output directory under the temporary directory. */
	public static String RUNTIME_OUT_DIR = "RPPRuntime";

	/** Name of the shared log file of the run. */
	public static String RUNTIME_OUT_FILE = "Runtime.log";

	/** When true, baseDebugPrint writes to the console. */
	public static boolean debugPrintEnable = false;

	/** Name of the file of run properties written into the output directory. */
	public static final String RUN_PROPERTIES_FILE = "run.properties";

	protected static StringUtils su = StringUtils.factory();

	/** Parameters by name. */
	private static ConcurrentHashMap<String, Parameter> parameters = new ConcurrentHashMap<String, Parameter>();
	/** Keywords of each parameter, by parameter name. */
	private static ConcurrentHashMap<String, String[]> parameterKeys = new ConcurrentHashMap<String, String[]>();
	/** Where each changed parameter got its value (command line, file, ...). */
	private static ConcurrentHashMap<String, String> changeReasons = new ConcurrentHashMap<String, String>();
	/** When set, only parameters listed under this keyword are printed. */
	private static String parameterKeywordFilter = null;

	private static final Object initLock = new Object();

	/** Package (resource folder) holding the properties and lab files when they are not found on disk. */
	private String propertiesProject = null;
	private String propertiesFile = null;
	private String labFile = null;

	/**
	 * Registers this configuration as the global one and defines its parameters, so that a
	 * subclass constructor may already set values.
	 */
	protected BaseConfiguration() throws Exception {
		parameters.clear();
		parameterKeys.clear();
		changeReasons.clear();
		globalConfig = this;
		setDefaults();
	}

	/** Defines every parameter with its default. */
	protected abstract void setDefaults() throws Exception;

	/** Derives values from the loaded ones, after all overrides are applied. */
	protected abstract void postProcessing() throws Exception;

	/** Opens the shared log of the run. */
	protected abstract void initOutputLog() throws Exception;

	/** Decodes a password as given in the configuration. */
	public abstract String decodePasswordHandler(String password) throws Exception;

	/**
	 * Encodes a password (asking for it on the console when it is the prompt token) as the
	 * "&lt;encode&gt;" token followed by its Base64 text, which decodePasswordHandler reads back.
	 */
	public String encodePasswordHandler(String password) throws Exception {
		password = Configuration.promptPassword(password);
		if (password != null && password.length() > 0) {
			password = Configuration.ENCODE_TOKEN + new String(Base64.encodeBase64(password.getBytes()));
		}
		return password;
	}

	/** Defines the machines and machine groups of the lab; a configuration of a lab overrides it. */
	public void defineMachines() throws Exception {
		// a configuration without a lab defines no machines
	}

	/** Sets the values that differ from the defaults for this installation; overridden per installation. */
	public void overrideDefaults() throws Exception {
		// the defaults stand unless a subclass overrides them
	}

	/**
	 * Names the properties file and machine lab file to load, looked for in the working directory,
	 * at the path given, then as a resource under the folder of the given package.
	 */
	public void setPropertiesAccess(String project, String propertiesFile, String labFile) {
		this.propertiesProject = project;
		this.propertiesFile = propertiesFile;
		this.labFile = labFile;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Initialization
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates the configuration of the given class once per process: defines the parameters and
	 * machines, applies the overrides, the machine lab file and the properties file, then the
	 * subclass's post processing. A sequence run also prepares the output directory and writes the
	 * run properties there. With a null class, or a class already initialized, the current
	 * configuration stays (a LocalConfiguration is made when there is none).
	 */
	public static void initialize(Class<? extends BaseConfiguration> configClass, boolean isSequence) {
		synchronized (initLock) {
			if (globalConfig != null && (configClass == null || configClass.equals(globalConfig.getClass()))) {
				return;
			}
			if (configClass == null) {
				configClass = LocalConfiguration.class;
			}
			try {
				java.lang.reflect.Constructor<? extends BaseConfiguration> constructor = configClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				BaseConfiguration config = constructor.newInstance();
				globalConfig = config;
				config.defineMachines();
				config.overrideDefaults();
				config.loadFiles();
				config.postProcessing();
				if (isSequence) {
					prepareOutputDirectory();
					updateRunProperties();
				}
				config.initOutputLog();
			} catch (Exception e) {
				Throwable cause = (e instanceof java.lang.reflect.InvocationTargetException) ? e.getCause() : e;
				throw new RuntimeException("Unable to initialize configuration " + configClass.getName() + ": " + cause.getMessage(), cause);
			}
		}
	}

	private void loadFiles() throws Exception {
		if (labFile != null && labFile.length() > 0) {
			baseDebugPrint(MachineGroup.readMachineFile(labFile, propertiesProject));
		}
		if (propertiesFile != null && propertiesFile.length() > 0) {
			Properties properties = new Properties();
			String source = loadProperties(properties, propertiesFile, propertiesProject);
			if (source != null) {
				ArrayList<String> names = new ArrayList<String>(properties.stringPropertyNames());
				Collections.sort(names);
				for (String name : names) {
					processParameter(name, properties.getProperty(name), source);
				}
			}
		}
	}

	/**
	 * Loads the named properties file from the working directory, the path given, or the resource
	 * folder of the package; returns where it was found, or null if it is nowhere.
	 */
	private static String loadProperties(Properties properties, String fileName, String project) throws Exception {
		File local = new File(new File(".").getAbsoluteFile(), new File(fileName).getName());
		File full = new File(fileName);
		InputStream input = null;
		String source = null;
		if (local.exists()) {
			input = new FileInputStream(local);
			source = local.getPath();
		} else if (full.exists()) {
			input = new FileInputStream(full);
			source = full.getPath();
		} else if (project != null && project.length() > 0) {
			String resource = project.replace(".", "/") + "/" + full.getName();
			input = BaseConfiguration.class.getClassLoader().getResourceAsStream(resource);
			source = resource;
		}
		if (input == null) {
			baseDebugPrint("Properties file " + fileName + " not found, defaults are used");
			return null;
		}
		try {
			properties.load(input);
		} finally {
			input.close();
		}
		return source;
	}

	private static void prepareOutputDirectory() throws Exception {
		File outputDir = new File(getPath(Configuration.PATH_OUTPUT_DIR));
		if (outputDir.exists() && AskBeforeDeletingOutputDir) {
			if (su.askYesNoQuestion("Output directory exists already (" + outputDir.getPath() + ")\n" +
					"Delete it before this run?")) {
				FileSystemUtils.deleteDir(outputDir);
			}
		}
		if (!outputDir.exists() && !outputDir.mkdirs()) {
			throw new Exception("Unable to create output directory " + outputDir.getPath());
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Definitions
	//////////////////////////////////////////////////////////////////////////////////

	/** The keywords a definition is listed under. */
	protected static String[] keys(String... keywords) {
		return keywords;
	}

	private static void define(String name, Object value, String info, String root, String[] keywords) {
		parameters.put(name, new Parameter(name, value, info, root));
		parameterKeys.put(name, keywords == null ? new String[0] : keywords);
	}

	protected void defineString(String name, String value, String info, String[] keywords) {
		define(name, value, info, null, keywords);
	}

	protected void defineInteger(String name, Integer value, String info, String[] keywords) {
		define(name, value, info, null, keywords);
	}

	protected void defineBoolean(String name, Boolean value, String info, String[] keywords) {
		define(name, value, info, null, keywords);
	}

	protected void defineFloat(String name, Float value, String info, String[] keywords) {
		define(name, value, info, null, keywords);
	}

	/**
	 * Defines a path relative to the path of another, already defined parameter (its root). A
	 * relative value is read as root path + separator + value; an absolute one as it is.
	 */
	protected void definePath(String name, String root, String value, String info, String[] keywords) throws Exception {
		lookup(root);
		define(name, value, info, root, keywords);
	}

	private static Parameter lookup(String name) throws Exception {
		Parameter parameter = (name == null) ? null : parameters.get(name);
		if (parameter == null) {
			throw new Exception("Configuration parameter " + name + " is not defined");
		}
		return parameter;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Access
	//////////////////////////////////////////////////////////////////////////////////

	/** Throws unless the parameter is defined with values of the given class. */
	public static void checkType(String name, String type) throws Exception {
		Parameter parameter = lookup(name);
		if (!parameter.fValueClass.equals(type)) {
			throw new Exception("Parameter " + name + " type mismatch: stored " + parameter.fValueClass +
					" but value is " + type);
		}
	}

	/** The value of the parameter as the given class (String gives any parameter, paths resolved). */
	public static Object getValue(String name, String type) throws Exception {
		Parameter parameter = lookup(name);
		if (parameter.getRoot() != null && type.equals(String.class.getName())) {
			return getPath(name);
		}
		return parameter.getValue(name, type);
	}

	public static String getString(String name) throws Exception {
		Object value = getValue(name, String.class.getName());
		return (value == null) ? null : value.toString();
	}

	public static Integer getInteger(String name) throws Exception {
		return (Integer) lookup(name).getValue(name, Integer.class.getName());
	}

	public static Boolean getBoolean(String name) throws Exception {
		return (Boolean) lookup(name).getValue(name, Boolean.class.getName());
	}

	public static Float getFloat(String name) throws Exception {
		return (Float) lookup(name).getValue(name, Float.class.getName());
	}

	/** A Long value; an Integer parameter is widened. */
	public static Long getLong(String name) throws Exception {
		Parameter parameter = lookup(name);
		if (parameter.fValueClass.equals(Integer.class.getName())) {
			return Long.valueOf(((Integer) parameter.getValue(name, Integer.class.getName())).longValue());
		}
		return (Long) parameter.getValue(name, Long.class.getName());
	}

	/**
	 * The path a parameter names: its value when it has no root or is absolute, else the root's
	 * path joined with the value.
	 */
	public static String getPath(String name) throws Exception {
		Parameter parameter = lookup(name);
		Object raw = parameter.getValue(name, String.class.getName());
		String value = (raw == null) ? "" : raw.toString();
		String root = parameter.getRoot();
		if (root == null || isAbsolute(value)) {
			return value;
		}
		String rootPath = getPath(root);
		return (value.length() == 0) ? rootPath : rootPath + File.separator + value;
	}

	private static boolean isAbsolute(String path) {
		return path.startsWith("/") || path.startsWith("\\") || path.matches("^[A-Za-z]:.*") || new File(path).isAbsolute();
	}

	public static void setString(String name, String value) throws Exception {
		lookup(name).changeValue(name, value);
	}

	public static void setInteger(String name, Integer value) throws Exception {
		lookup(name).changeValue(name, value);
	}

	public static void setBoolean(String name, Boolean value) throws Exception {
		lookup(name).changeValue(name, value);
	}

	/** True once a file or the command line has given the parameter a value. */
	public static boolean parameterChanged(String name) throws Exception {
		return lookup(name).fChanged;
	}

	/**
	 * Gives a parameter the value written as text (read as the parameter's class) and records why;
	 * the parameter counts as changed from then on.
	 */
	protected static void changeValue(String name, String value, String reason) throws Exception {
		Parameter parameter = lookup(name);
		Object typed;
		String valueClass = parameter.fValueClass;
		if (valueClass.equals(Integer.class.getName())) {
			typed = Integer.valueOf(value.trim());
		} else if (valueClass.equals(Boolean.class.getName())) {
			typed = Boolean.valueOf(value.trim());
		} else if (valueClass.equals(Float.class.getName())) {
			typed = Float.valueOf(value.trim());
		} else if (valueClass.equals(Long.class.getName())) {
			typed = Long.valueOf(value.trim());
		} else if (valueClass.equals(Double.class.getName())) {
			typed = Double.valueOf(value.trim());
		} else {
			typed = value;
		}
		parameter.changeValue(name, typed);
		parameter.fChanged = true;
		changeReasons.put(name, reason);
	}

	/** Applies one name=value setting from the command line or a file. */
	public static void processParameter(String name, String value, String source) throws Exception {
		changeValue(name, value, source);
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Listing, saving and reading back
	//////////////////////////////////////////////////////////////////////////////////

	/** Lists only the parameters under this keyword from now on (null lists all). */
	public static void setParameterKeywordFilter(String keyword) {
		parameterKeywordFilter = keyword;
	}

	private static boolean hasKeyword(String name, String keyword) {
		if (keyword == null) {
			return true;
		}
		String[] keywords = parameterKeys.get(name);
		return keywords != null && Arrays.asList(keywords).contains(keyword);
	}

	private static ArrayList<String> sortedNames() {
		ArrayList<String> names = Collections.list(parameters.keys());
		Collections.sort(names);
		return names;
	}

	/** One line per parameter (those under the keyword filter), sorted by name, with its help text. */
	public static String printParameters() {
		StringBuilder buffer = new StringBuilder();
		for (Iterator<String> it = sortedNames().iterator(); it.hasNext();) {
			String name = it.next();
			if (!hasKeyword(name, parameterKeywordFilter)) {
				continue;
			}
			Parameter parameter = parameters.get(name);
			String value;
			try {
				value = getString(name);
			} catch (Exception e) {
				value = "(ERROR - " + e.getMessage() + ")";
			}
			buffer.append(name).append(" = ").append(value);
			String reason = changeReasons.get(name);
			if (reason != null) {
				buffer.append("   (set by ").append(reason).append(")");
			}
			buffer.append("\n").append(su.INDENT).append("# ").append(parameter.fInfo).append("\n");
		}
		return buffer.toString();
	}

	private static Properties currentValues() throws Exception {
		Properties properties = new Properties();
		for (String name : sortedNames()) {
			String value = getString(name);
			properties.setProperty(name, value == null ? "" : value);
		}
		return properties;
	}

	/** Saves every parameter's current value as an XML properties file. */
	public static void writeConfiguration(String fileName) throws Exception {
		OutputStream output = new FileOutputStream(fileName);
		try {
			currentValues().storeToXML(output, "Run configuration");
		} finally {
			output.close();
		}
	}

	/** Writes every parameter's current value to the run properties file of the output directory. */
	public static void updateRunProperties() throws Exception {
		File outputDir = new File(getPath(Configuration.PATH_OUTPUT_DIR));
		if (!outputDir.exists() && !outputDir.mkdirs()) {
			throw new Exception("Unable to create output directory " + outputDir.getPath());
		}
		OutputStream output = new FileOutputStream(new File(outputDir, RUN_PROPERTIES_FILE));
		try {
			currentValues().store(output, "Run properties");
		} finally {
			output.close();
		}
	}

	/**
	 * Reads back values saved by writeConfiguration (a .xml file) or updateRunProperties (any other
	 * file), applying those of the parameters listed under the keyword (all when null); names
	 * this configuration does not define are skipped.
	 */
	public static void readConfiguration(String fileName, String keyword) throws Exception {
		Properties properties = new Properties();
		InputStream input = new FileInputStream(fileName);
		try {
			if (fileName.toLowerCase().endsWith(".xml")) {
				properties.loadFromXML(input);
			} else {
				properties.load(input);
			}
		} finally {
			input.close();
		}
		ArrayList<String> names = new ArrayList<String>(properties.stringPropertyNames());
		Collections.sort(names);
		for (String name : names) {
			if (parameters.containsKey(name) && hasKeyword(name, keyword)) {
				changeValue(name, properties.getProperty(name), fileName);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Passwords
	//////////////////////////////////////////////////////////////////////////////////

	public static String decodePassword(String password) throws Exception {
		return initialized().decodePasswordHandler(password);
	}

	public static String encodePassword(String password) throws Exception {
		return initialized().encodePasswordHandler(password);
	}

	private static BaseConfiguration initialized() throws Exception {
		BaseConfiguration config = globalConfig;
		if (config == null) {
			throw new Exception("The configuration is not initialized");
		}
		return config;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Machine and platform
	//////////////////////////////////////////////////////////////////////////////////

	/** True unless this process runs on Windows. */
	public static boolean IsLinux() {
		String os = System.getProperty("os.name");
		return os == null || !os.toUpperCase().contains("WINDOWS");
	}

	/**
	 * The temporary directory of the named machine (the local one when null): its temp drive
	 * followed by \temp on Windows; on other systems its temp drive, or /var/tmp when it names none.
	 */
	public static String TempDirectory(String host) {
		Machine machine = (host == null) ? Machine.localMachine() : Machine.lookupMachine(host);
		if (host != null && machine == null) {
			throw new IllegalArgumentException("Machine " + host + " is not defined");
		}
		boolean linux = (machine == null) ? IsLinux() : machine.IsLinux();
		String drive = (machine == null) ? "" : machine.getTempDrive();
		if (drive == null) {
			drive = "";
		}
		if (linux) {
			return (drive.length() == 0) ? "/var/tmp" : drive;
		}
		return ((drive.length() == 0) ? "c:" : drive) + "\\temp";
	}

	/**
	 * The drive the application's code runs from (such as "c:"), else the bundle drive of the
	 * local machine; empty on systems without drives.
	 */
	public static String BundleDrive() {
		try {
			URL location = BaseConfiguration.class.getProtectionDomain().getCodeSource().getLocation();
			String path = new File(location.toURI()).getAbsolutePath();
			if (path.matches("^[A-Za-z]:.*")) {
				return path.substring(0, 2).toLowerCase();
			}
		} catch (Exception e) {
			// no code source: use the machine's drive
		}
		Machine machine = Machine.localMachine();
		return (machine == null || machine.getBundleDrive() == null) ? "" : machine.getBundleDrive();
	}

	/** The version in the manifest of the application's code, or empty when it has none. */
	public static String getBundleVersion() {
		Package pkg = BaseConfiguration.class.getPackage();
		String version = (pkg == null) ? null : pkg.getImplementationVersion();
		return (version == null) ? "" : version;
	}

	/** The shared network directory runs gather their data into, for Linux or Windows. */
	public static String getNetworkSharedDir(boolean linux) throws Exception {
		return getString(linux ? Configuration.ROOT_NETWORK_SHARED_DIR_LINUX : Configuration.ROOT_NETWORK_SHARED_DIR_WINDOWS);
	}

	/** Console output for debugging, shown while debugPrintEnable is set. */
	public static void baseDebugPrint(String message) {
		if (debugPrintEnable) {
			System.out.println(message);
		}
	}
}
