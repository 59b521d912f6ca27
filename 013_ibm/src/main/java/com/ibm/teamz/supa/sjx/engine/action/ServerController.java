/*
 * Starts, stops and restarts the embedded search engine and keeps its on-disk configuration in
 * step with the plugin extensions installed in the extension registry. start claims the output
 * base directory with a "running" marker and a lock on an "occupied" file, then copies the bundled
 * config directory and writes config.xml. When the disk-layout version or the installed extensions
 * differ from the registry, it regenerates Spring bean XML for indexers, query executors and the
 * language classifier. It then initializes GlobalSystem, starts the document pipeline and creates
 * the index service. Static fields carry state between calls: the shutdown flag set by a
 * once-installed JVM shutdown hook, the restart flag, the held file lock, the index service and
 * the executor map rebuilt from the generated translations files. stop shuts GlobalSystem down and
 * forgets it, and restartSupa runs stop followed by start(false) on a separate thread with a time
 * limit.
 */
package com.ibm.teamz.supa.sjx.engine.action;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.indexer.IndexFactoryImpl;
import com.ibm.siapi.index.IndexFactory;
import com.ibm.siapi.index.IndexService;
import com.ibm.supa.uima.IndexedTAESpec;
import com.ibm.supa.uima.index.Mapping;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.teamz.supa.server.common.v1.ExecutorsNLFactory;
import com.ibm.teamz.supa.server.common.v1.dto.IExecutorMetaInf;
import com.ibm.teamz.supa.server.common.v1.dto.IExtendedExecutorMetaInf;
import com.ibm.teamz.supa.server.internal.common.v1.dto.ExtendedExecutorMetaInf;
import com.ibm.teamz.supa.sjx.engine.SJXLogger;
import com.ibm.teamz.supa.sjx.engine.SearchEngineApplication;
import com.ibm.teamz.supa.sjx.engine.SearchEnginePlugin;
import com.ibm.teamz.supa.sjx.engine.collection.action.LanguageClassifier;
import com.ibm.teamz.supa.sjx.engine.configuration.SearchAdminConfigurationManager;
import com.ibm.teamz.supa.sjx.engine.index.SearchAdminIndexManager;
import com.ibm.teamz.supa.sjx.engine.languageclassifier.IExtendedLanguageClassifier;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.RandomAccess;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * This class is used to start and stop the server
 */
public class ServerController {

	/**
	 * Identifies one plugin extension by its id and version. It orders by id first and then by
	 * version, using plain string comparison, so version "10" sorts before "9". All sets and maps
	 * of these are TreeSet or TreeMap, so lookup, removal and set equality go through compareTo.
	 * That is why removing a freshly built instance with the same id and version finds the stored
	 * one. Both id and version must be non-null, or compareTo throws.
	 */
	private static class InstalledExtension implements
			Comparable<InstalledExtension> {
		final String id;
		final String version;
		final String outName;

		public InstalledExtension(String id, String version) {
			this.id = id;
			this.version = version;
			// Joined name such as "foo_1.0" for id "foo" and version "1.0". It is used as the
			// Spring bean id, as the term-locator key and as the key of supportedExecutors.
			this.outName = id + "_" + version;
		}

		/**
		 * A negative result means this extension sorts first; a tie on id falls through to the
		 * version string.
		 */
		public int compareTo(InstalledExtension o) {
			int result = this.id.compareTo(o.id);
			if (result != 0) {
				return result;
			}
			return this.version.compareTo(o.version);
		}
	}

	/**
	 * Thrown by start(true) when the lock on the occupied file cannot be taken, because another
	 * process or this JVM already holds it.
	 */
	public static class OutputDirAlreadyInUseException extends Exception {
		private static final long serialVersionUID = 351367986914111322L;
	}
	
	/**
	 * Never thrown here; instances are only logged when a classifier reports no language codes, or
	 * a code whose value differs from the default one.
	 */
	public static class LanguageClassifierConfigurationException extends Exception {

		private static final long serialVersionUID = 9100106890771864424L;
		
	}

	// one could decide to increment this number to enforce the
	// creation of the config directory,
	// in order to update the stuff that may have been updated due
	// to upgrading of configuration
	// files
	private static int diskLayoutVersion = 9;

	// set when a major error requires SJX to be restarted
	private static boolean doesSJXNeedARestartDueToAMajorError = false;

	/**
	 * 15000 ms that the shutdown hook waits when joining the service loop, after its own fixed
	 * 2-second sleep.
	 */
	private static final long SHUTDOWN_WAIT_TIME = 1000 * 15;// 15 secs

	private static final String CONFIG_DIR = "config";
	private static final String EXECUTOR_EXTENSIONS_DIR = "executor-extensions";
	/**
	 * Paths ending in _PATH are relative to the copied config directory and use '/'; getLegalPath
	 * converts them before they become File paths. The _DIR names are what the generated XML uses
	 * as relative references, for example "indexer-extensions/<id>/<version>/".
	 */
	private static final String EXECUTOR_EXTENSIONS_PATH = "supa/executor-extensions";
	private static final String INDEXER_EXTENSIONS_DIR = "indexer-extensions";
	private static final String INDEXER_EXTENSIONS_PATH = "defaults/supa/indexer-extensions";
	private static final String LANGUAGE_CLASSIFIER_EXTENSIONS_DIR = "language-classifier-extensions";
	private static final String LANGUAGE_CLASSIFIER_EXTENSIONS_PATH = "supa/language-classifier-extensions";
	private static final String UIMA_CONFIG_FILE = "defaults/supa/uima-config.xml";
	private static final String METADATA_PLUGIN_CONFIG_FILE = "defaults/supa/metadataPlugin-config.xml";
	private static final String TAE_FILE_NAME = "taeDescriptor.xml";
	private static final String BUILD_SPEC_FILE_NAME = "buildSpec.xml";
	/**
	 * Subdirectory of the plugin bundle location whose "config" folder is copied to the output
	 * directory; its absolute path also becomes installPath in config.xml.
	 */
	private static final String GLOBAL_INSTALL_DIR_RELATIVE_PATH = "search_server";
	private static final String CONFIG_FILENAME = "config.xml";
	private static final String NL_ROOT = "/nl/";
	private static final String END_OF_PATH = "/";
	private static final String BEANS_START = "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:aop=\"http://www.springframework.org/schema/aop\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\" http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd http://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.0.xsd\">";

	/**
	 * Rebuilt on every start by loadSupportedExecutors, keyed by InstalledExtension.outName; it
	 * stays null until the first start reaches that step.
	 */
	private static Map<String, IExtendedExecutorMetaInf> supportedExecutors;

	/**
	 * Used by start and removeRunningIndicatorFile only when SearchEnginePlugin.getBaseOutputDir()
	 * returns null.
	 */
	public final static String BASE_DIR = "catt";// relative to the
	// working directory of the
	// java process

	public static String RUNNING_FILENAME = "running";
	/**
	 * The file itself is never deleted here, so finding it at start means the directory was used
	 * before, and isRestart is set; exclusion comes from the lock on it, not from its existence.
	 */
	private static String OUTPUTDIR_OCCUPIED_FILENAME = "occupied";
	/**
	 * The lock and its channel are kept in static fields so the lock lasts as long as the process,
	 * until releaseOccupiedState releases it and closes the channel.
	 */
	private static FileLock occupiedFileLock;
	private static FileChannel occupiedFileChannel;

	/**
	 * Set from outside when another instance owns the output directory; while true the shutdown
	 * hook returns without logging or stopping anything.
	 */
	private static volatile boolean shutdownDueToOutputDirOccupiedState = false;
	/**
	 * True once the occupied file was found to exist at start; it makes
	 * activateManagersAndSynchronizeWithServer skip both synchronizations with the server.
	 */
	private static volatile boolean isRestart = false;
	
	/**
	 * Name of the file inside the config directory that records diskLayoutVersion.
	 */
	public static String DISK_LAYOUT_FILENAME = "disk-layout";
	/**
	 * Only assigned when start runs with initialStart true; a soft restart keeps the value from
	 * the first start.
	 */
	private static Boolean lastShutDownWasAbnormal = false; // true if the
	// running indicator file
	// was left over by the
	// previous run

	private static Thread shutdownThread = null;// shutdown hook thread

	/**
	 * Set by the shutdown hook before it does anything else; start checks it before starting the
	 * pipeline and again afterwards.
	 */
	private static volatile boolean shutdown = false; // variable
	// used
	// to
	// gracefully
	// shutdown
	// the
	// application
	private static IndexFactory indexFactory = null;
	/**
	 * Created by initilizeIndexService; the getters recreate it lazily while it is null.
	 */
	private static IndexService indexService = null;

	/**
	 * Guards the activate and deactivate pair so that each runs at most once per transition; both
	 * are synchronized on the class.
	 */
	private static volatile boolean managersAreActive = false;

	/**
	 * method used to initialize the connections / instances and the like
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws OutputDirAlreadyInUseException
	 */
	public static void start(final boolean initialStart) throws IOException,
			InterruptedException, OutputDirAlreadyInUseException {
		// A null base path falls back to BASE_DIR, which is resolved against the working directory
		// of the JVM.
		final String baseOuputDirPath = SearchEnginePlugin.getBaseOutputDir();
		// install shutdown thread if this was not done yet
		if (shutdownThread == null) {
			// The hook is created only once per JVM because shutdownThread is static, so later
			// calls to start, such as a soft restart, reuse it. It sets shutdown before anything
			// else, so a start running at the same moment either returns before the pipeline
			// starts or stops it afterwards.
			shutdownThread = new Thread() {
				public void run() {
					// flag that we are shutting down
					shutdown = true;
					
					// do nothing in case we are shutting down because
					// the output dir is occupied by another instance
					if (isShutdownDueToOutputDirOccupiedState()) {
						return;
					}
					
					// log shutdown message
					SearchEnginePlugin
							.print(SearchEnginePlugin.MetaMessage.NONE,
									"-------------------------------------------------");
					SearchEnginePlugin
							.print(SearchEnginePlugin.MetaMessage.NONE,
									Messages.ServerController_MSG_PREPARING_TO_SHUTDOWN);
					SearchEnginePlugin
							.print(SearchEnginePlugin.MetaMessage.NONE,
									"-------------------------------------------------");

					try {
						// When no service loop exists the hook has nothing to stop and simply
						// ends.
						SUPAServiceLoop serviceLoop = SearchEngineApplication
								.getServiceLoop();
						if (serviceLoop != null) {
							// tell serviceLoop to shutdown
							serviceLoop.deactivate();

							// stop the search system
							try {
								// stop is synchronized on the class, so the hook waits here while
								// any other synchronized class method, such as restartSupa, still
								// holds the lock.
								ServerController.stop();
							} catch (InterruptedException e) {
								// log the exception
								SJXLogger.logGeneralErrors(
										ServerController.class.getName(), e,
										null);
							}

							// give it some time
							try {
								// Together with the join below, the hook waits about 17 seconds at
								// most for the service loop to finish.
								Thread.sleep(2000);
							} catch (Exception e) {
								// ignore
							}

							// let this thread wait some time
							try {
								serviceLoop.join(SHUTDOWN_WAIT_TIME);
							} catch (InterruptedException e) {
								// ignore
							}
						}
					} catch (Exception e) {
						// ignore...
					}
				}
			};
			// Registered with the runtime so that it runs on normal JVM exit and on termination
			// signals, but not on a hard kill.
			Runtime.getRuntime().addShutdownHook(shutdownThread);
		}

		// Drops any previous GlobalSystem so that getSingleInstance further down builds a fresh
		// instance from the config written in this call.
		GlobalSystem.forgetSingleton();

		// do the first steps to check if we can start...
		File baseDir = null;
		if (baseOuputDirPath == null) {
			baseDir = new File(BASE_DIR);
		} else {
			baseDir = new File(baseOuputDirPath);
		}
		boolean outputDirAlreadyInUse = false;
		try {
			// On the first start the running marker and the lock are handled; on a soft restart
			// only the occupied file is checked, and the lock from the first start stays in place.
			if (initialStart) {
				boolean newCattDir = false;
				// A directory created just now cannot contain a leftover marker; newCattDir
				// records this for the check below.
				if (!baseDir.exists()) {
					baseDir.mkdir();
					newCattDir = true;
				}
				File runningFile = new File(baseDir, RUNNING_FILENAME);
				// A marker left from an earlier run means it did not exit normally, because
				// removeRunningIndicatorFile only schedules deletion at JVM exit. For example, an
				// existing directory that still holds "running" gives true. The marker is then
				// kept as it is instead of being recreated.
				if (runningFile.exists()) {
					if (newCattDir) {
						lastShutDownWasAbnormal = false;
					} else {
						lastShutDownWasAbnormal = true;
					}

				} else {
					lastShutDownWasAbnormal = false;
					runningFile.createNewFile();
				}

				File dirOccupiedFile = new File(baseDir,
						OUTPUTDIR_OCCUPIED_FILENAME);
				if (!dirOccupiedFile.exists()) {
					dirOccupiedFile.createNewFile();
				} else {
					isRestart = true;
				}
				// Opened read-write because FileChannel.tryLock takes an exclusive lock, which
				// needs a writable channel.
				occupiedFileChannel = new RandomAccessFile(dirOccupiedFile, "rw")
						.getChannel();

				try {
					// tryLock returns null when another process holds the lock and throws
					// OverlappingFileLockException when this JVM already holds it, for example
					// after a second start(true); both count as in use.
					occupiedFileLock = occupiedFileChannel.tryLock();
					if (occupiedFileLock == null) {
						outputDirAlreadyInUse = true;
					}
				} catch (OverlappingFileLockException e) {
					outputDirAlreadyInUse = true;
				}
			} else {
				File dirOccupiedFile = new File(baseDir,
						OUTPUTDIR_OCCUPIED_FILENAME);
				if (!dirOccupiedFile.exists()) {
					dirOccupiedFile.createNewFile();
				} else {
					isRestart = true;
				}
			}
		} catch (Exception e) {
			// silently ignore this
		}
		// Any I/O failure above was swallowed, so only a failed lock attempt stops start; an
		// exception thrown before tryLock leaves the directory unlocked and start continues.
		if (outputDirAlreadyInUse) {
			throw new OutputDirAlreadyInUseException();
		}

		// Logging is initialized only after the lock check, so a second instance fails before
		// touching the shared logs.
		SJXLogger.initialize();
		// Points Derby's error stream at a static method of the logger, so database errors end up
		// in the engine's logs.
		System.setProperty("derby.stream.error.method", "com.ibm.teamz.supa.sjx.engine.SJXLogger.getDerbyErrorLogStream");

		// Every generated file lives under <base>/config, and config.xml there is what
		// GlobalSystem reads.
		File copyToDir = new File(baseDir, CONFIG_DIR);
		File configFile = new File(copyToDir, CONFIG_FILENAME);
		File diskLayoutFile = new File(copyToDir, DISK_LAYOUT_FILENAME);
		
		IConfigurationElement extendedLanguageClassifierElement = null;
		
		// No config.xml means first use of this base directory: the bundled config is copied, and
		// each kind of extension configuration is regenerated only if what was copied differs from
		// the registry.
		if (!configFile.exists()) {
			createConfigDir(false, baseDir, copyToDir, configFile, diskLayoutFile);
			if (areThereSearchChanges(copyToDir)) {
				recreateSearchExtensionConfig(copyToDir);
			}
			if (areThereIndexerChanges(copyToDir)) {
				recreateIndexerExtensionConfig(copyToDir);
			}
			if (areThereLanguageClassifierChanges(copyToDir)) {
				extendedLanguageClassifierElement = recreateLanguageClassifierConfig(copyToDir);
			}
		} else {
			// The three checks run in order; if reading the disk-layout file throws, the extension
			// checks are skipped. Search executor changes never force a full rebuild and are
			// handled separately below.
			boolean needToRecreateConfigDir = false;
			try {
				// we need to re-create the config dir when
				//   1. the disk layout version has been updated (in order to have all new config files)
				//   2. there have been plugin indexer changes (i.e. plugins added or removed or updated)
				//   3. there have been plugin language classifier changes (i.e. plugins added or removed or updated)
				needToRecreateConfigDir = isThereADiskLayoutVersionProblem(diskLayoutFile);
				needToRecreateConfigDir |= areThereIndexerChanges(copyToDir);
				needToRecreateConfigDir |= areThereLanguageClassifierChanges(copyToDir);
			} catch (Exception e1) {
				// Only an unparsable version, such as "version: abc", forces a rebuild; an
				// IOException while reading leaves the flag false and the existing config is kept.
				if (e1 instanceof NumberFormatException) {
					// the disk layout version could not be read, so recreate the config directory...
					needToRecreateConfigDir = true;
				}
			}
			// The whole directory is deleted first, so indexer and classifier configs are
			// regenerated without checking, since nothing of them is left on disk.
			if (needToRecreateConfigDir) {
				// recopy all the files
				FileUtils.deleteDirectory(copyToDir);
				createConfigDir(true, baseDir, copyToDir, configFile, diskLayoutFile);
				recreateIndexerExtensionConfig(copyToDir);
				extendedLanguageClassifierElement = recreateLanguageClassifierConfig(copyToDir);
			}
			// Checked after any rebuild; a rebuild removed the executor-extensions directory, so
			// any executor still in the registry counts as a change here.
			if (areThereSearchChanges(copyToDir)) {
				recreateSearchExtensionConfig(copyToDir);
			}
		}
		
		// The element is non-null only if classifier config was regenerated in this call.
		// Otherwise loadLanguageClassifierConfig chooses one from the registry without writing any
		// files.
		if (extendedLanguageClassifierElement != null) {
			LanguageClassifier.setExtendedLanguageClassifierElement(extendedLanguageClassifierElement);
		} else {
			loadLanguageClassifierConfig();
		}
		
		// Built from the translations files on disk, so it must come after
		// recreateSearchExtensionConfig has written them.
		ServerController.supportedExecutors = loadSupportedExecutors(copyToDir);

		// start up the pipeline
		// load default properties from the global search installation
		// location
		GlobalSystem globalSystem = GlobalSystem.getSingleInstance();

		// try to start
		try {
			// A shutdown hook that already ran means the process is exiting, so the pipeline is
			// never started.
			if (shutdown) {
				return; // we don't want to start running the pipeline if
				// this was a controlled shutdown
			}
			try {
				// Matches the tempDirectory written into config.xml (base/temp); files left by an
				// earlier run are removed, and a failure here is only logged.
				File tempDirFolder = new File(baseDir, "temp");
				if (tempDirFolder.exists()) {
					FileUtils.cleanDirectory(tempDirFolder);
				}
			} catch (Exception e) {
				// log the exception
				SJXLogger.logGeneralErrors(ServerController.class.getName(),
						e, null);
			}
			// Exceptions from initialize, the pipeline start or the index service are logged and
			// not rethrown, so start still returns normally.
			globalSystem.initialize(configFile.getAbsolutePath(), false, false,
					false);

			globalSystem.startDocumentPipeline(null, null, false, false,
					false);

			// now initialize the indexService
			initilizeIndexService();

		} catch (Exception e) {
			// log the exception
			SJXLogger.logGeneralErrors(ServerController.class.getName(), e,
					null);
		}
		// Covers a shutdown hook that ran while the pipeline was starting, so a pipeline that
		// started anyway is stopped again.
		if (shutdown) {
			stop();
		}
	}

	/**
	 * @return <code>true</code> in case SJX is currently shutting down due to the
	 * output dir is already occupied state. If it detects that another SJX with
	 * the output dir configured is already running on that server.
	 */
	public static boolean isShutdownDueToOutputDirOccupiedState() {
		return shutdownDueToOutputDirOccupiedState;
	}
	
	/**
	 * Meant to be set before the process exits because of an occupied directory, so the shutdown
	 * hook stays silent.
	 */
	public static void setShutdownDueToOutputDirOccupiedState(
			boolean shutdownDueToOutputDirOccupiedState) {
		ServerController.shutdownDueToOutputDirOccupiedState = shutdownDueToOutputDirOccupiedState;
	}

	/**
	 * Releases the lock on the occupied file and closes its channel.
	 */
	public static void releaseOccupiedState() {
		// Expects the lock and channel created by start(true). The lock is released before the
		// channel is closed, and a failure in either step is logged without stopping the other.
		try {
			occupiedFileLock.release();
		} catch (IOException e) {
			SJXLogger.logGeneralErrors(ServerController.class.getName(), e,
					null);
		}
		try {
			occupiedFileChannel.close();
		} catch (IOException e) {
			SJXLogger.logGeneralErrors(ServerController.class.getName(), e,
					null);
		}
	}
	
	/**
	 * Copies the bundle's search_server/config directory into copyToDir and writes config.xml with
	 * absolute install, config, log, temp and docQueue paths under baseDir. It then records the
	 * disk-layout version. With recreation true, the finally block makes one more attempt to write
	 * the disk-layout file, even when the copy or the write threw. That exception still propagates
	 * afterwards.
	 */
	private static void createConfigDir(boolean recreation, File baseDir, File copyToDir, File configFile, File diskLayoutFile) throws IOException {
		try {
			// copy the config directory from the search installation to
			// the catt base directory
			File installDir = new File(SearchEnginePlugin.getBundleLocation(),
					GLOBAL_INSTALL_DIR_RELATIVE_PATH);
			File globalConfigDir = new File(installDir, CONFIG_DIR);
			// Overwrites files of the same name that are already in copyToDir; files only found in
			// copyToDir are left in place.
			FileUtils.copyDirectory(globalConfigDir, copyToDir);
			PrintWriter out = new PrintWriter(
					configFile, "UTF-8");
			String basePath = baseDir.getAbsolutePath();
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<config version=\"1.0\">");
			out.println();
			out.print("  <installPath>");
			out.print(installDir.getAbsolutePath());
			out.println("</installPath>");
			out.println();
			out.print("  <configPath>");
			out.print(copyToDir.getAbsolutePath());
			out.println("</configPath>");
			out.println();
			out.print("  <logPath>");
			out.print(basePath);
			// The log, temp and docQueue paths are the base path with a '/' suffix appended, so a
			// base of /srv/catt gives <logPath>/srv/catt/log</logPath>.
			out.println("/log</logPath>");
			out.println();
			out.println("  <defaultDataDirectory></defaultDataDirectory>");
			out.println();
			out.print("  <tempDirectory>");
			out.print(basePath);
			out.println("/temp</tempDirectory>");

			out.println();
			out.print("  <docQueueDirectory>");
			out.print(basePath);
			out.println("/docQueue</docQueueDirectory>");

			out.println();
			// Fixed pipeline sizes; they only change when config.xml is regenerated, because start
			// reuses an existing config.xml as it is.
			out.println("  <documentQueueSize>30</documentQueueSize>");

			out.println();
			out
					.println("  <asyncAnchorTextProcessingIntervals>60</asyncAnchorTextProcessingIntervals>");

			out.println();
			out.println("  <numberOfIndexers>2</numberOfIndexers>");

			out.println();
			out.println("  <numberOfTokenizers>10</numberOfTokenizers>");

			out.println();
			out.println("  <numberOfSearchables>10</numberOfSearchables>");

			out.println();
			out.println("</config>");
			out.flush();
			out.close();

			// If this fails, the next start finds no disk-layout file,
			// isThereADiskLayoutVersionProblem returns true, and the config directory is rebuilt.
			try {
				// create the disk layout version file
				createDiskLayoutFile(diskLayoutFile);
			} catch (Exception e) {
				// nothing, just that future config files are not going to
				// be updated
				// (unless they are manually modified)
			}
		} finally {
			// The message is printed only when rebuilding, since a missing layout file at that
			// point means this call failed to write it.
			if (!diskLayoutFile.exists() && recreation) {
				SearchEnginePlugin.print(SearchEnginePlugin.MetaMessage.NONE, NLS.bind(Messages.ServerController_UNABLE_TO_FIND_DISK_LAYOUT_FILE, DISK_LAYOUT_FILENAME));
				try {
					// create the disk layout version file
					createDiskLayoutFile(diskLayoutFile);
				} catch (Exception e) {
					// nothing, just that future config files are not going to
					// be updated
					// (unless they are manually modified)
				}
			}
		}
	}
	
	/**
	 * Chooses the highest-version classifier that can be instantiated from the registry and
	 * registers its element with LanguageClassifier, but only if it reports a non-empty code map.
	 * No files are written. If nothing qualifies, LanguageClassifier is not changed.
	 */
	private static void loadLanguageClassifierConfig() {
		IConfigurationElement[] elements = Platform
		.getExtensionRegistry().getConfigurationElementsFor(
				"com.ibm.teamz.supa.sjx.extensions.languageclassifier");
		if (elements == null || elements.length == 0) {
			return;
		}
		IExtendedLanguageClassifier latestLanguageClassifier = null;
		IConfigurationElement latestLanguageClassifierElement = null;
		Version currentMaxVersion = null;
		for (IConfigurationElement element : elements) {
			if ("languageClassifier"
					.equals(element.getName())) {
				
				// Version.parseVersion turns a null or empty attribute into 0.0.0 and throws
				// IllegalArgumentException on a malformed one, which propagates out of start.
				String version = element.getAttribute("version"); //$NON-NLS-1$
				Version currentVersion = Version
						.parseVersion(version);
				// find out if we have a bigger version
				if (currentMaxVersion == null
						|| currentMaxVersion.compareTo(currentVersion) < 0) {
					IExtendedLanguageClassifier languageClassifier = null;
					try {
						languageClassifier = (IExtendedLanguageClassifier) element
								.createExecutableExtension("classifier");
					} catch (CoreException e) {
						// sorry, extension cannot be loaded
						// ignore
						logLoadError(e);
						// A failed higher version is skipped, and a lower one that loads can still
						// be chosen.
						continue;
					}
					if (languageClassifier != null) {
						currentMaxVersion = currentVersion;
						latestLanguageClassifierElement = element;
						latestLanguageClassifier = languageClassifier;
					}
				}
			}
		}
		if (latestLanguageClassifier != null && latestLanguageClassifierElement != null) {
			Map<String, String> supportedLanguageCodesMap = latestLanguageClassifier.getAllSupportedLanguageCodesMap();
			if (supportedLanguageCodesMap == null || supportedLanguageCodesMap.isEmpty()) {
				// this is not in the specification!
				SJXLogger.logGeneralErrors(ServerController.class.getName(), new LanguageClassifierConfigurationException(), null);
			} else {
				LanguageClassifier.setExtendedLanguageClassifierElement(latestLanguageClassifierElement);
			}
		}
	}

	/**
	 * Rebuilds the classifier marker directory and metadataPlugin-config.xml from the highest
	 * loadable classifier in the registry. It returns the chosen element, or null when there is
	 * none or it reports no codes. The marker directory <id>/<version> under
	 * supa/language-classifier-extensions is what getLatestInstalledLanguageClassifiersVersion
	 * reads on the next start to detect changes.
	 */
	private static IConfigurationElement recreateLanguageClassifierConfig(File configDir)
			throws IOException {
		File extDir = new File(configDir, getLegalPath(LANGUAGE_CLASSIFIER_EXTENSIONS_PATH));
		if (extDir.exists()) {
			FileUtils.deleteDirectory(extDir);
		}
		// Null means no classifier is registered at all; the directory is left deleted, so the
		// next start sees null on both sides and reports no change.
		Version latestPluginVersion = getLatestPluginLanguageClassifiers();
		if (latestPluginVersion == null) {
			return null;
		}
		extDir.mkdirs();
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.ibm.teamz.supa.sjx.extensions.languageclassifier");
		IExtendedLanguageClassifier latestLanguageClassifier = null;
		IConfigurationElement latestLanguageClassifierElement = null;
		Version currentMaxVersion = null;
		String currentMaxVersionAsString = null;
		for (IConfigurationElement element : elements) {
			if ("languageClassifier"
					.equals(element.getName())) {
				
				String version = element.getAttribute("version"); //$NON-NLS-1$
				Version currentVersion = Version
						.parseVersion(version);
				// find out if we have a bigger version
				if (currentMaxVersion == null
						|| currentMaxVersion.compareTo(currentVersion) < 0) {
					IExtendedLanguageClassifier languageClassifier = null;
					try {
						languageClassifier = (IExtendedLanguageClassifier) element
								.createExecutableExtension("classifier");
					} catch (CoreException e) {
						// sorry, extension cannot be loaded
						// ignore
						logLoadError(e);
						continue;
					}
					if (languageClassifier != null) {
						currentMaxVersionAsString = version;
						currentMaxVersion = currentVersion;
						latestLanguageClassifierElement = element;
						latestLanguageClassifier = languageClassifier;
					}
				}
			}
		}
		if (latestLanguageClassifier != null && latestLanguageClassifierElement != null) {
			File idDir = new File(extDir,
					"com.ibm.teamz.supa.extendedlanguageclassifier");
			// Named with the raw version attribute, so the installed version parsed on the next
			// start matches what the registry declares.
			File versionDir = new File(idDir, currentMaxVersionAsString);
			if (!versionDir.exists()) {
				versionDir.mkdirs();
			}
			// write the metadata plugin configuration file...
			Map<String, String> supportedLanguageCodesMap = latestLanguageClassifier.getAllSupportedLanguageCodesMap();
			if (supportedLanguageCodesMap == null || supportedLanguageCodesMap.isEmpty()) {
				// this is not in the specification!
				SJXLogger.logGeneralErrors(ServerController.class.getName(), new LanguageClassifierConfigurationException(), null);
				// On null, start falls back to loadLanguageClassifierConfig, which finds the same
				// empty map, logs it and registers nothing.
				return null;
			} else {
				// prepare combined map
				Map<String, String> mergedSupportedLanguageCodesMap = new HashMap<String, String>();
				mergedSupportedLanguageCodesMap.putAll(LanguageClassifier.getDefaultSupportedLanguageCodesMap());
				for (Map.Entry<String, String> curEntry : supportedLanguageCodesMap.entrySet()) {
					if (mergedSupportedLanguageCodesMap.containsKey(curEntry
							.getKey())) {
						// check if it matches
						if (!curEntry
								.getValue()
								.equals(mergedSupportedLanguageCodesMap
										.get(curEntry.getKey()))) {
							// this is not in the specification!
							// the conflicting entries are just dropped.
							SJXLogger.logGeneralErrors(ServerController.class.getName(), new LanguageClassifierConfigurationException(), null);
						}
					} else {
						mergedSupportedLanguageCodesMap.put(curEntry.getKey(), curEntry.getValue());
					}
				}
				// now that we have the merged language code map, we can write the file
				PrintWriter out = new PrintWriter(new File(configDir, METADATA_PLUGIN_CONFIG_FILE), "UTF-8");
				try {
					out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					out.println("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
					out.println("\t   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
					out.println("\t   xmlns:aop=\"http://www.springframework.org/schema/aop\"");
					out.println("\t   xsi:schemaLocation=\"");
					out.println("http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd");
					out.println("http://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.0.xsd\">");
					out.println("");
					out.println("\t<bean id=\"categorizer\" class=\"com.ibm.supa.metadata.plugins.RegexMetadataPlugin\" scope=\"prototype\">");
					out.println("\t\t<property name=\"readField\" value=\"classificationcode\"/>");
					out.println("\t\t<property name=\"writeField\" value=\"categorization\"/>");
					out.println("\t\t<property name=\"patternMap\">");
					out.println("\t\t\t<map>\t\t\t\t");
					// Each language entry becomes a list holding one string built by the
					// stringUtils bean from "code", the FACET_DELIM bean and the entry's value.
					for (Map.Entry<String, String> curEntry : mergedSupportedLanguageCodesMap.entrySet()) {
						out.println("\t\t\t\t<entry key=\""
								+ curEntry.getKey() + "\">");
						out.println("\t\t\t\t\t<list>");
						out
								.println("\t\t\t\t\t\t<bean factory-bean=\"stringUtils\" factory-method=\"buildString\">");
						out.println("\t\t\t\t\t\t\t<constructor-arg>");
						out.println("\t\t\t\t\t\t\t\t<list>");
						out.println("\t\t\t\t\t\t\t\t\t<value>code</value>");
						out
								.println("\t\t\t\t\t\t\t\t\t<ref bean=\"FACET_DELIM\"/>\t\t\t\t\t\t\t\t\t");
						out.println("\t\t\t\t\t\t\t\t\t<value>"
								+ curEntry.getValue() + "</value>");
						out.println("\t\t\t\t\t\t\t\t</list>");
						out.println("\t\t\t\t\t\t\t</constructor-arg>");
						out.println("\t\t\t\t\t\t</bean>");
						out.println("\t\t\t\t\t</list>");
						out.println("\t\t\t\t</entry>");
					}
					out.println("\t\t\t</map>");
					out.println("\t\t</property>");
					out.println("\t</bean>");
					out.println("");
					out
							.println("\t<bean id=\"codePrefix\" factory-bean=\"stringUtils\" factory-method=\"buildString\">");
					out.println("\t\t<constructor-arg>");
					out.println("\t\t\t<list>");
					out.println("\t\t\t\t<value>code</value>");
					out.println("\t\t\t\t<ref bean=\"FACET_DELIM\"/>");
					out.println("\t\t\t\t<value>.*</value>");
					out.println("\t\t\t</list>");
					out.println("\t\t</constructor-arg>");
					out.println("\t</bean>");
					out.println("");
					out.println("");
					// markAsStructured is the head of the chain and hands on to categorizer
					// through "next"; the DelegateMetadataPlugin alias points at this head.
					out.println("\t<bean id=\"markAsStructured\" class=\"com.ibm.supa.metadata.plugins.RegexMetadataPlugin\" scope=\"prototype\">");
					out.println("\t\t<property name=\"next\" ref=\"categorizer\"/>");
					out.println("\t\t<property name=\"readField\" value=\"categorization\"/>");
					out.println("\t\t<property name=\"writeField\" value=\"structured\"/>");
					out.println("\t\t<property name=\"singleDefaultValue\" value=\"false\"/>");
					out.println("\t\t<property name=\"patternSingleValueMap\">");
					out.println("\t\t\t<map>");
					out
							.println("\t\t\t\t<entry key-ref=\"codePrefix\" value=\"true\"/>");
					// The two keys match a categorization that starts with code plus the
					// delimiter, or that is exactly "code"; anything else gets the default
					// "false".
					out.println("\t\t\t\t<entry key=\"code\\z\" value=\"true\"/>");
					out.println("\t\t\t</map>");
					out.println("\t\t</property>");
					out.println("\t</bean>");
					out.println("");
					out
							.println("\t<alias alias=\"DelegateMetadataPlugin\" name=\"markAsStructured\"/>");
					out.println("</beans>");
				} finally {
					out.flush();
					out.close();
				}
			}
		}
		return latestLanguageClassifierElement;
	}

	/**
	 * Copies each indexer extension's TAE descriptor, build spec, jars and copyResources tree from
	 * its contributing bundle into indexer-extensions/<id>/<version>. Any extension with a missing
	 * resource is dropped. It then writes uima-config.xml with two built-in annotators followed by
	 * the surviving extensions in id and version order.
	 */
	private static void recreateIndexerExtensionConfig(File configDir)
			throws IOException {
		File extDir = new File(configDir, getLegalPath(INDEXER_EXTENSIONS_PATH));
		if (extDir.exists()) {
			FileUtils.deleteDirectory(extDir);
		}
		// Tracks which extensions survive; specMap holds only those whose files were all copied,
		// and the output is built from specMap.
		Set<InstalledExtension> extensions = loadPluginIndexExtensions();
		// With no registered indexer the directory stays deleted, and uima-config.xml is left as
		// it was copied from the bundle.
		if (extensions.isEmpty()) {
			return;
		}
		extDir.mkdirs();
		Map<InstalledExtension, IndexedTAESpec> specMap = new TreeMap<InstalledExtension, IndexedTAESpec>();
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.ibm.teamz.supa.sjx.engine.extensions.indexing");
		extensionLoop:
		for (IConfigurationElement element : elements) {
			if ("indexer".equals(element.getName())) {
				String id = element
						.getAttribute("id");
				String version = element
						.getAttribute("version");
				File idDir = new File(extDir, id);
				File versionDir = new File(idDir, version);
				Bundle bundle = ContributorFactoryOSGi.resolve(element.getContributor());
				IndexedTAESpec taeSpec;
				try {
					taeSpec = (IndexedTAESpec) element
							.createExecutableExtension("indexedTaeSpec");
				} catch (CoreException e) {
					// sorry, extension cannot be loaded
					// ignore
					logLoadError(e);
					// Removal by a new instance works because TreeSet finds elements through
					// compareTo.
					extensions.remove(new InstalledExtension(id, version));
					continue;
				}
				versionDir.mkdirs();
				if (taeSpec.getTAEDescriptorPath() != null) {
					URL source = bundle.getResource(taeSpec
							.getTAEDescriptorPath());
					// A missing resource deletes the partly filled version directory, so on the
					// next start this extension no longer counts as installed.
					if (source == null) {
						FileUtils.deleteDirectory(versionDir);
						extensions.remove(new InstalledExtension(id, version));
						continue;
					}
					FileUtils
							.copyURLToFile(source, new File(versionDir,
									TAE_FILE_NAME));
				}
				if (taeSpec.getIndexBuildSpecificationPath() != null) {
					URL source = bundle.getResource(taeSpec
							.getIndexBuildSpecificationPath());
					if (source == null) {
						FileUtils.deleteDirectory(versionDir);
						extensions.remove(new InstalledExtension(id, version));
						continue;
					}
					FileUtils.copyURLToFile(source, new File(versionDir,
							BUILD_SPEC_FILE_NAME));
				}
				// Jars are renamed to a zero-padded counter, so the first is "0001.jar" and the
				// twelfth "0012.jar", and names from different bundles cannot clash.
				int jarCounter = 1;
				IConfigurationElement[] jarPaths = element
						.getChildren("jarPath");
				for (IConfigurationElement jarPath : jarPaths) {
					String value = jarPath
							.getAttribute("value");
					if (value != null) {
						URL source = bundle.getResource(value);
						if (source == null) {
							FileUtils.deleteDirectory(versionDir);
							extensions
									.remove(new InstalledExtension(id, version));
							// A missing jar abandons the whole extension, including anything
							// already copied for it, and moves on to the next registry element.
							continue extensionLoop;
						}
						String fileName = Integer.toString(jarCounter);
						while (fileName.length() < 4) {
							fileName = '0' + fileName;
						}
						fileName += ".jar";

						FileUtils.copyURLToFile(source, new File(versionDir,
								fileName));
						jarCounter++;
						// The bundle's copyResources tree is copied into versionDir/resources once
						// for every jarPath entry that has a value; later copies overwrite the
						// earlier ones.
						File resourceDir = new File(versionDir, "resources");
						resourceDir.mkdirs();
						copyEntries(bundle, "/copyResources", resourceDir);
					}
				}
				specMap.put(new InstalledExtension(id, version), taeSpec);
			}
		}
		// If every extension failed, no uima-config.xml is written, and the copied default stays
		// in place.
		if (extensions.isEmpty()) {
			return;
		}
		PrintWriter out = new PrintWriter(new File(configDir, UIMA_CONFIG_FILE), "UTF-8");
		try {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out
					.println("<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:aop=\"http://www.springframework.org/schema/aop\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\" http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd http://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.0.xsd\">");
			out.println();
			out
					.println("  <bean id=\"UIMAConfig\" class=\"com.ibm.supa.uima.UIMAConfigImpl\">");
			out.println("    <property name=\"indexedTAESpecs\">");
			out.println("      <list>");

			// The two built-in annotator specs are always listed before any extension.
			out
					.println("        <bean class=\"com.ibm.supa.uima.IndexedTAESpecImpl\">");
			out
					.println("          <property name=\"TAEDescriptorPath\" value=\"uima/annotators/CodeSyntaxAnnotatorDescriptor.xml\"/>");
			out
					.println("          <property name=\"indexBuildSpecificationPath\" value=\"uima/annotators/codeBuildSpec.xml\"/>");
			out.println("        </bean>");
			out
					.println("        <bean class=\"com.ibm.supa.uima.IndexedTAESpecImpl\">");
			out
					.println("          <property name=\"TAEDescriptorPath\" value=\"uima/annotators/BlockAnnotatorDescriptor.xml\"/>");
			out
					.println("          <property name=\"indexBuildSpecificationPath\" value=\"uima/annotators/blockBuildSpec.xml\"/>");
			out.println("        </bean>");

			for (Map.Entry<InstalledExtension, IndexedTAESpec> entry : specMap
					.entrySet()) {
				out
						.println("        <bean class=\"com.ibm.supa.uima.IndexedTAESpecImpl\">");
				// For id "foo" and version "1.0" this gives "indexer-extensions/foo/1.0/",
				// relative to the location GlobalSystem resolves these specs against.
				String localPath = INDEXER_EXTENSIONS_DIR + END_OF_PATH
						+ entry.getKey().id + END_OF_PATH
						+ entry.getKey().version + END_OF_PATH;
				out
						.println("          <property name=\"TAEDescriptorPath\" value=\""
								+ localPath + TAE_FILE_NAME + "\"/>");
				if (entry.getValue().getIndexBuildSpecificationPath() != null) {
					out
							.println("          <property name=\"indexBuildSpecificationPath\" value=\""
									+ localPath + BUILD_SPEC_FILE_NAME + "\"/>");
				}
				// Written as a map from attribute name to a list of Mapping beans; feature and
				// index name are XML-escaped because they go into attribute values.
				if (entry.getValue().getAttributeMappings() != null) {
					out
							.println("          <property name=\"attributeMappings\">");
					out.println("            <map>");
					for (Map.Entry<String, List<Mapping>> attrMapEntry : entry
							.getValue().getAttributeMappings().entrySet()) {
						out.println("            <entry key=\""
								+ attrMapEntry.getKey() + "\">");
						out.println("              <list>");
						for (Mapping m : attrMapEntry.getValue()) {
							out.println("                    <bean class=\""
									+ Mapping.class.getCanonicalName() + "\">");
							out
									.println("                      <property name=\"feature\" value=\""
											+ StringEscapeUtils.escapeXml(m.getFeature()) + "\"/>");
							out
									.println("                      <property name=\"indexName\" value=\""
											+ StringEscapeUtils.escapeXml(m.getIndexName()) + "\"/>");
							out.println("                    </bean>");
						}
						out.println("              </list>");
						out.println("            </entry>");
					}
					out.println("            </map>");
					out.println("          </property>");
				}
				out.println("        </bean>");
			}

			out.println("      </list>");
			out.println("    </property>");
			out.println("    <property name=\"jarPaths\">");
			out.println("      <list>");
			// Every regular .jar file found in the version directory is listed, which includes all
			// the numbered jars copied above.
			for (InstalledExtension extension : specMap.keySet()) {
				String localPath = INDEXER_EXTENSIONS_DIR + END_OF_PATH
						+ extension.id + END_OF_PATH + extension.version
						+ END_OF_PATH;
				File idDir = new File(extDir, extension.id);
				File versionDir = new File(idDir, extension.version);
				for (File f : versionDir.listFiles()) {
					if (!f.isFile()) {
						continue;
					}
					if (!f.getName().endsWith(".jar")) {
						continue;
					}
					out.println("        <value>" + localPath + f.getName()
							+ "</value>");
				}
			}
			out.println("      </list>");
			out.println("    </property>");
			out.println("  </bean>");
			out.println("</beans>");
		} finally {
			out.flush();
			out.close();
		}
	}

	/**
	 * Copies the bundle entry tree under basePath into baseDir, recursing into entries that end in
	 * '/'. For basePath "/copyResources" (14 chars), the entry "copyResources/x.txt" yields
	 * "x.txt". The directory entry "copyResources/sub/" yields "sub" and recurses with that entry
	 * as the new base (18 chars), so "copyResources/sub/y.txt" yields "y.txt". The leading-slash
	 * strip handles bases whose length includes a leading '/' that the entries lack.
	 */
	private static void copyEntries(Bundle bundle, String basePath,
			File baseDir) throws IOException {
		Enumeration<String> paths = bundle.getEntryPaths(basePath);
		while (paths != null && paths.hasMoreElements()) {
			String path = paths.nextElement();
			if (!path.endsWith(END_OF_PATH)) {
				URL source = bundle.getResource(path);
				if (source != null) {
					String fileName = path.substring(basePath.length());
					if (fileName.startsWith(END_OF_PATH)) {
						fileName = fileName.substring(1);
					}
					FileUtils.copyURLToFile(source, new File(baseDir, fileName));
				}
			} else {
				String nextBasePath = path;
				path = path.substring(basePath.length(), path.length() - 1);
				if (path.startsWith(END_OF_PATH)) {
					path = path.substring(1);
				}
				File nextBaseDir = new File(baseDir, path);
				nextBaseDir.mkdirs();
				copyEntries(bundle, nextBasePath, nextBaseDir);
			}
		}
	}

	/**
	 * Regenerates the query executor extension area. For each executor that can be instantiated it
	 * writes translations.txt, then executors.xml with one ExtensionQueryExecutor bean per
	 * surviving extension, and in every case term-locator.xml one directory up. Executors that
	 * fail to load are removed from the map, so neither XML file refers to them.
	 */
	private static void recreateSearchExtensionConfig(File configDir)
			throws IOException {
		File extDir = new File(configDir, getLegalPath(EXECUTOR_EXTENSIONS_PATH));
		if (extDir.exists()) {
			FileUtils.deleteDirectory(extDir);
		}
		Map<InstalledExtension, String> extensions = loadPluginSearchExtensions();
		String executorsFileName = "executors.xml";
		if (extensions.isEmpty()) {
			// With no executors, only term-locator.xml is written; it then contains just the
			// built-in query executors.
			outputTermLocatorFile(extDir, extensions, "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:aop=\"http://www.springframework.org/schema/aop\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\" http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd http://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.0.xsd\">", executorsFileName);
			return;
		}
		extDir.mkdirs();
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.ibm.teamz.supa.sjx.engine.extensions.queryexecutor");
		for (IConfigurationElement element : elements) {
			if ("executor".equals(element
					.getName())) {
				String id = element
						.getAttribute("id");
				String version = element
						.getAttribute("version");
				File idDir = new File(extDir, id);
				File versionDir = new File(idDir, version);
				// Created before the instantiation check, so an extension that fails to load still
				// leaves its empty version directory behind.
				versionDir.mkdirs();
				String defaultName = element .getAttribute("english-name");
				String defaultDescription = element .getAttribute("english-description");
				File outFile = new File(versionDir, "translations.txt");
				try {
					// The instance is thrown away; the call only proves that the implementation
					// class can be loaded.
					element
							.createExecutableExtension("implementation");
					Bundle bundle = ContributorFactoryOSGi.resolve(element.getContributor());
					// find the nl pack associated with the plugin by adding ".nl"
					String prefix = bundle.getSymbolicName() + ".nl";
					outputTranslationFile(outFile, bundle, prefix, id, version, defaultName, defaultDescription);
				} catch (CoreException e) {
					// sorry, extension cannot be loaded
					// ignore
					logLoadError(e);
					InstalledExtension extension = new InstalledExtension(id,
							version);
					extensions.remove(extension);
					continue;
				}
			}
		}
		// The same map decides here and in outputTermLocatorFile, so the import of executors.xml
		// appears exactly when that file was written.
		if (!extensions.isEmpty()) {
			PrintWriter out = new PrintWriter(new File(extDir, executorsFileName), "UTF-8");
			try {
				out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				out
						.println("<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:aop=\"http://www.springframework.org/schema/aop\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\" http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd http://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.0.xsd\">");
				for (InstalledExtension extension : extensions.keySet()) {
					out.print("  <bean id=\"");
					out.print(extension.outName);
					out
							.println("\" class=\"com.ibm.teamz.supa.sjx.engine.search.action.ExtensionQueryExecutor\">");
					out
							.println("    <constructor-arg><value>"
									+ extension.id + "</value></constructor-arg>");
					out.println("    <constructor-arg><value>"
							+ extension.version
							+ "</value></constructor-arg>");
					out.println("  </bean>");
				}
				out.println("</beans>");
			} finally {
				out.flush();
				out.close();
			}
		}
		outputTermLocatorFile(extDir, extensions, "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:aop=\"http://www.springframework.org/schema/aop\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\" http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd http://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.0.xsd\">", executorsFileName);
	}

	/**
	 * Writes term-locator.xml into the parent of extDir (config/supa). It imports the default
	 * executors and, if extensions exist, executor-extensions/executors.xml. It then registers the
	 * built-in query executor keys, plus one entry per extension whose key and bean reference are
	 * both its outName, so the bean ids in executors.xml must match.
	 */
	private static void outputTermLocatorFile(File extDir,
			Map<InstalledExtension, String> extensions, String beansStart, String executorsFileName)
			throws IOException {
		PrintWriter out = new PrintWriter(new File(extDir.getParentFile(), "term-locator.xml"), "UTF-8");
		try {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println(beansStart);
			out
					.println("\t<import resource=\"default-query-executors.xml\"/>");
			if (!extensions.isEmpty()) {
				out.println("\t<import resource=\""
						+ EXECUTOR_EXTENSIONS_DIR + END_OF_PATH + executorsFileName + "\"/>");
			}
			out.println();
			out
					.println("<bean class=\"com.ibm.supa.search.TermLocatorImpl\" id=\"TermLocator\">");
			out.println("  <property name=\"queryExecutors\">");
			out.println("    <map>");

			out
					.println("\t\t<entry key=\"WorkAdvisor\" value-ref=\"workAdvisorCombined\"/>");
			out.println("\t\t<entry key=\"Text\" value-ref=\"textQEBean\"/>");
			out.println("\t\t<entry key=\"File\">");
			out
					.println("\t\t\t<bean class=\"com.ibm.supa.search.queries.WrappedTextQueryExecutor\">");
			out
					.println("\t\t\t    <!-- the query patterns are $spanQuery and $docQuery -->");
			out.println("\t\t\t    <property name=\"spanQueryModel\" value=\"\"/>");
			out.println("\t\t\t    <property name=\"maxLocalSlop\" value=\"20\"/>");
			out
					.println("\t\t\t    <property name=\"docQueryModel\" value=\"$spanQuery $docQuery\"/>");
			out
					.println("\t\t\t\t<property name=\"description\" value=\"Searches at the file (or document) level\"/>");
			out.println("\t\t\t</bean>");
			out.println("\t\t</entry>");
			out.println("\t\t<entry key=\"Comment\" value-ref=\"commentQEBean\"/>");
			out.println("\t    <entry key=\"Code\">");
			out
					.println("\t\t\t<bean class=\"com.ibm.supa.search.queries.WrappedTextQueryExecutor\">");
			out
					.println("\t\t\t    <!-- the query patterns are $spanQuery and $docQuery -->");

			out
					.println("\t\t\t\t<property name=\"spanQueryModel\" value=\"$spanQuery -{comment}\"/>");
			out.println("\t\t\t\t<property name=\"maxLocalSlop\" value=\"20\"/>");
			out
					.println("\t\t\t\t<property name=\"docQueryModel\" value=\"$docQuery (categorization: code*)\"/>");
			out
					.println("\t\t\t\t<property name=\"description\" value=\"Code search (excluding comments)\"/>");
			out.println("\t\t\t</bean>");
			out.println("\t\t</entry>");
			out.println("\t    <entry key=\"Function\" value-ref=\"functionQEBean\"/>");
			out.println("       <entry key=\"Class\" value-ref=\"classQEBean\"/>");

			// items from extensions
			for (InstalledExtension extension : extensions.keySet()) {
				out.println("      <entry key=\"" + extension.outName
						+ "\" value-ref=\"" + extension.outName + "\"/>");
			}

			out.println("    </map>");
			out.println("  </property>");
			// Text is the executor used when no other is named.
			out.println("  <property name=\"defaultQueryExecutorName\" value=\"Text\"/>");
			out
					.println("  <property name=\"linkerExecutorName\" value=\"Documentation\"/>");
			out
					.println("  <property name=\"linkerSupportOracle\" ref=\"codeQEBean\"/>");

			out.println("</bean>");
			out.println("</beans>");
		} finally {
			out.flush();
			out.close();
		}
	}

	/**
	 * Writes translations.txt as groups of three lines: language code, name and description. The
	 * first group holds the default code with the English attributes. Each NL fragment then adds
	 * groups for nl/<lang>/ and nl/<lang>/<country>/ directories that contain
	 * executor-extensions/<id>/<version>/info.properties.
	 */
	private static void outputTranslationFile(File outFile, Bundle bundle,
			String fragmentPrefix, String id, String version, String defaultName, String defaultDescription)
			throws UnsupportedEncodingException, FileNotFoundException,
			IOException {
		PrintWriter out = new PrintWriter(outFile, "UTF-8");
		String filePath = EXECUTOR_EXTENSIONS_DIR + END_OF_PATH + id + END_OF_PATH + version + END_OF_PATH + "info.properties";
		try {
			out.println(ExecutorsNLFactory.defaultNlCode);
			out.println(defaultName);
			out.println(defaultDescription);

			Bundle[] fragments = Platform.getFragments(bundle);
			// The return runs the finally block, so the file is still closed and holds just the
			// default group.
			if (fragments == null) {
				// no NL packs...
				return;
			}
			for (Bundle fragment : fragments) {
				// check if name matches
				if (fragment.getSymbolicName().startsWith(fragmentPrefix)) {
					Enumeration<String> paths = fragment.getEntryPaths(NL_ROOT);
					while (paths != null && paths.hasMoreElements()) {
						String path = paths.nextElement();
						if (path.endsWith(END_OF_PATH)) {
							// The listing can include the root itself; only language
							// subdirectories are looked into.
							if (!path.equals(NL_ROOT)) {
								URL fileUrl = fragment.getEntry(path + filePath);
								if (fileUrl != null) {
									outputTranslations(out, path, null, fileUrl);
								}
								Enumeration<String> subPaths = fragment.getEntryPaths(path);
								while (subPaths != null && subPaths.hasMoreElements()) {
									String subPath = subPaths.nextElement();
									// Only directories one level below the language count as
									// country variants, and the language directory itself is
									// excluded.
									if (subPath.endsWith(END_OF_PATH) && !subPath.equals(path)) {
										fileUrl = fragment.getEntry(subPath + filePath);
										if (fileUrl != null) {
											outputTranslations(out, path, subPath, fileUrl);
										}
									}
								}
							}
						}
					}
				}
			}
		} finally {
			out.flush();
			out.close();
		}
	}

	/**
	 * Derives the language code from the directory path and appends one three-line group when
	 * info.properties has both name and description. Skipping incomplete files keeps the groups
	 * aligned for the reader in loadSupportedExecutors.
	 */
	private static void outputTranslations(PrintWriter out, String path,
			String subPath, URL fileUrl) throws IOException {
		// For path "nl/de/" (length 6), lastIndexOf('/', 4) is 2, so the substring from 3 to 5 is
		// "de".
		String language = path.substring(path.lastIndexOf(END_OF_PATH, path.length() - 2) + 1, path.length() - 1);
		if (subPath != null) {
			// For subPath "nl/de/CH/" the suffix runs from index 6 to 8, giving "CH", so the
			// language becomes "de_CH".
			language += '_'
					+ subPath.substring(path.length(), subPath.length() - 1);
		}
		Properties properties = new Properties();
		InputStream in = fileUrl.openStream();
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		String name = properties.getProperty("name");
		String description = properties.getProperty("description");
		if (language != null && language.length() != 0 && name != null
				&& description != null) {
			out.println(language);
			out.println(name);
			out.println(description);
		}
	}
	
	/**
	 * Maps each executor's id and version to its "operation" attribute; a duplicate id and version
	 * keeps the last operation read. The key set drives change detection, and the values supply
	 * the operation for loadSupportedExecutors.
	 */
	private static Map<InstalledExtension, String> loadPluginSearchExtensions() {
		Map<InstalledExtension, String> result = new TreeMap<InstalledExtension, String>();
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.ibm.teamz.supa.sjx.engine.extensions.queryexecutor");
		for (IConfigurationElement element : elements) {
			if ("executor".equals(element
					.getName())) {
				String id = element
						.getAttribute("id");
				String version = element
						.getAttribute("version");
				result.put(new InstalledExtension(id, version), element
						.getAttribute("operation"));
			}
		}
		return result;
	}

	/**
	 * Prints to standard error only; load failures do not reach SJXLogger.
	 */
	private static void logLoadError(Throwable t) {
		t.printStackTrace();
	}

	/**
	 * Highest declared classifier version in the registry, whether or not that classifier can be
	 * instantiated; null if none is declared.
	 */
	private static Version getLatestPluginLanguageClassifiers() {
		Version latestVersion = null;
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.ibm.teamz.supa.sjx.extensions.languageclassifier");
		for (IConfigurationElement element : elements) {
			if ("languageClassifier"
					.equals(element.getName())) {
				
				String version = element.getAttribute("version"); //$NON-NLS-1$
				Version currentVersion = Version
						.parseVersion(version);
				if (latestVersion == null) {
					latestVersion = currentVersion;
				} else if (latestVersion.compareTo(currentVersion) < 0) {
					latestVersion = currentVersion;
				}
			}
		}
		return latestVersion;
	}

	/**
	 * Elements without an id or a version are skipped, which keeps compareTo safe; duplicates
	 * collapse into one entry.
	 */
	private static Set<InstalledExtension> loadPluginIndexExtensions() {
		Set<InstalledExtension> result = new TreeSet<InstalledExtension>();
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.ibm.teamz.supa.sjx.engine.extensions.indexing");
		for (IConfigurationElement element : elements) {
			if ("indexer".equals(element.getName())) {
				String id = element
						.getAttribute("id");
				String version = element
						.getAttribute("version");
				if (id == null || version == null) {
					continue;
				}
				result.add(new InstalledExtension(id, version));
			}
		}
		return result;
	}

	/**
	 * For example, "supa/executor-extensions" becomes "supa\executor-extensions" where the
	 * separator is a backslash.
	 */
	private static String getLegalPath(String path) {
		return path.replace('/', File.separatorChar);
	}

	/**
	 * Reads the installed set from directory names: each subdirectory is an id, and every name
	 * inside it, whether file or directory, is taken as a version.
	 */
	private static Set<InstalledExtension> loadInstalledSearchExtensions(File configDir) {
		Set<InstalledExtension> result = new TreeSet<InstalledExtension>();
		File extDir = new File(configDir, getLegalPath(EXECUTOR_EXTENSIONS_PATH));
		if (!extDir.exists()) {
			return result;
		}
		for (File idDir : extDir.listFiles()) {
			if (idDir.isFile()) {
				continue;
			}
			for (String version : idDir.list()) {
				result
						.add(new InstalledExtension(idDir.getName(), version));
			}
		}
		return result;
	}

	/**
	 * For each installed version directory that has translations.txt, parses it into NL triples,
	 * builds the NL map and pairs it with the operation from the registry. The operation is null
	 * if the extension is no longer registered. Results are keyed by outName, matching the
	 * term-locator keys.
	 */
	private static Map<String, IExtendedExecutorMetaInf> loadSupportedExecutors(
			File configDir) throws IOException {
		Map<String, IExtendedExecutorMetaInf> result = new HashMap<String, IExtendedExecutorMetaInf>();
		Map<InstalledExtension, String> extensions = loadPluginSearchExtensions();
		File extDir = new File(configDir, getLegalPath(EXECUTOR_EXTENSIONS_PATH));
		if (!extDir.exists()) {
			return result;
		}
		for (File idDir : extDir.listFiles()) {
			if (idDir.isFile()) {
				continue;
			}
			for (File versionDir : idDir.listFiles()) {
				File translationFile = new File(versionDir,
						"translations.txt");
				if (!translationFile.exists()) {
					continue;
				}
				List<String> lines = FileUtils.readLines(translationFile, "UTF-8");
				// Guarantees constant-time get(i) for the indexed loop below.
				if (!(lines instanceof RandomAccess)) {
					lines = new ArrayList<String>(lines);
				}
				List<ExecutorsNLFactory.ExecutorNLTriple> executorNLTriples = new ArrayList<ExecutorsNLFactory.ExecutorNLTriple>();
				// Reads complete groups of three only: 7 lines give groups at 0 and 3, and the
				// last line is ignored; fewer than 3 lines give no groups.
				for (int i = 0; i <= lines.size() - 3; i+=3) {
					String language = lines.get(i);
					String name = lines.get(i + 1);
					String desc = lines.get(i + 2);
					executorNLTriples.add(ExecutorsNLFactory.createNLTriple(language, name, desc));
				}
				Map<String, IExecutorMetaInf> nlExecutorsMetaInf = ExecutorsNLFactory.createNLMap(executorNLTriples);
				
				InstalledExtension extension = new InstalledExtension(idDir
						.getName(), versionDir.getName());
				String operation = extensions.get(extension);
				ExtendedExecutorMetaInf inf = new ExtendedExecutorMetaInf(
							nlExecutorsMetaInf,
							operation);
				
				result.put(extension.outName, inf);
			}
		}

		return result;
	}

	/**
	 * Parses every name below the classifier extension directory as a Version and returns the
	 * highest, or null when the directory is missing or empty. A name that does not parse makes
	 * parseVersion throw.
	 */
	private static Version getLatestInstalledLanguageClassifiersVersion(File configDir) {
		File extDir = new File(configDir, getLegalPath(LANGUAGE_CLASSIFIER_EXTENSIONS_PATH));
		if (!extDir.exists()) {
			return null;
		}
		Version latestVersion = null;
		for (File idDir : extDir.listFiles()) {
			if (idDir.isFile()) {
				continue;
			}
			for (String version : idDir.list()) {
				Version currentVersion = Version.parseVersion(version);
				if (latestVersion == null) {
					latestVersion = currentVersion;
				} else if (latestVersion.compareTo(currentVersion) < 0) {
					latestVersion = currentVersion;
				}
			}
		}
		return latestVersion;
	}
	
	private static Set<InstalledExtension> loadInstalledIndexExtensions(
			File configDir) {
		Set<InstalledExtension> result = new TreeSet<InstalledExtension>();
		File extDir = new File(configDir, getLegalPath(INDEXER_EXTENSIONS_PATH));
		if (!extDir.exists()) {
			return result;
		}
		for (File idDir : extDir.listFiles()) {
			if (idDir.isFile()) {
				continue;
			}
			for (String version : idDir.list()) {
				result
						.add(new InstalledExtension(idDir.getName(), version));
			}
		}
		return result;
	}

	/**
	 * Set equality through compareTo, so any added, removed or re-versioned executor, or a
	 * leftover directory, counts as a change.
	 */
	private static boolean areThereSearchChanges(File configDir) {
		return !loadInstalledSearchExtensions(configDir).equals(
				loadPluginSearchExtensions().keySet());
	}

	/**
	 * A change is reported when exactly one side has a classifier, or both have one with different
	 * versions; with neither side having one there is no change.
	 */
	private static boolean areThereLanguageClassifierChanges(File configDir) {
		Version installedVersion = getLatestInstalledLanguageClassifiersVersion(configDir);
		Version latestPluginVersion = getLatestPluginLanguageClassifiers();
		if (installedVersion == null && latestPluginVersion == null) {
			return false;
		}
		if (installedVersion == null && latestPluginVersion != null) {
			return true;
		}
		if (installedVersion != null && latestPluginVersion == null) {
			return true;
		}
		if (installedVersion.compareTo(latestPluginVersion) != 0) {
			return true;
		}
		return false;
	}

	private static boolean areThereIndexerChanges(File configDir) {
		return !loadInstalledIndexExtensions(configDir).equals(
				loadPluginIndexExtensions());
	}
	
	/**
	 * Returns true when the file is missing, has no "version:" marker or holds a different number.
	 * For "warning: don't modify file content\nversion: 9\n" the text after the marker trims to
	 * "9", which equals diskLayoutVersion, so the result is false. Text after the number, as in "9
	 * x", throws NumberFormatException, which start treats as a rebuild.
	 */
	private static boolean isThereADiskLayoutVersionProblem(File diskLayoutFile)
			throws IOException {
		if (!diskLayoutFile.exists()){
			return true;
		}
		
		InputStreamReader diskLayoutFileReader = null;
		String fileContent = null;
		try {
			diskLayoutFileReader = new InputStreamReader(new FileInputStream(
					diskLayoutFile), "UTF-8");
			StringBuilder sb = new StringBuilder();
			int curCharAsInt = diskLayoutFileReader.read();
			while (curCharAsInt != -1) {
				sb.append((char) curCharAsInt);
				curCharAsInt = diskLayoutFileReader.read();
			}
			fileContent = sb.toString();
		} finally {
			if (diskLayoutFileReader != null) {
				diskLayoutFileReader.close();
			}
		}

		// The first occurrence is used, so the warning line must not contain "version:".
		int versionCharPlace = fileContent.indexOf("version:");

		if (versionCharPlace != -1) {
			versionCharPlace = versionCharPlace + "version:".length();

			int currentVersion = new Integer(fileContent.substring(
					versionCharPlace).trim());

			if (currentVersion != diskLayoutVersion) {
				return true;
			}

		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes the two-line format that isThereADiskLayoutVersionProblem parses; the version line
	 * must stay the only one containing "version:".
	 */
	private static void createDiskLayoutFile(File diskLayoutFile)
			throws IOException {
		diskLayoutFile.createNewFile();
		PrintWriter diskLayoutFileWriter = new PrintWriter(new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(diskLayoutFile), "UTF-8")));
		diskLayoutFileWriter.println("warning: don't modify file content");
		diskLayoutFileWriter.println("version: " + diskLayoutVersion);
		diskLayoutFileWriter.flush();
		diskLayoutFileWriter.close();
	}
	
	/**
	 * Schedules the running indicator file for deletion when the JVM exits.
	 */
	public static void removeRunningIndicatorFile() {
		// Resolves the base directory the same way start does. deleteOnExit only runs on a normal
		// JVM exit, so a crash leaves the marker, and the next start(true) reports an abnormal
		// shutdown.
		try {
			final String baseOuputDirPath = SearchEnginePlugin
					.getBaseOutputDir();
			File baseDir = null;
			if (baseOuputDirPath == null) {
				baseDir = new File(BASE_DIR);
			} else {
				baseDir = new File(baseOuputDirPath);
			}
			final File runningFile = new File(baseDir, RUNNING_FILENAME);
			runningFile.deleteOnExit();
			
		} catch (Exception e) {
			// log the exception
			SJXLogger.logGeneralErrors(ServerController.class.getName(), e, null);
		}
	}
	
	/**
	 * gets called with every start and sets the service-handle
	 */
	public static void initilizeIndexService() {
		// Replaces the factory on every call. If getIndexService fails, indexService keeps its
		// earlier value, which may be null, and getIndexService will try again later.
		indexFactory = new IndexFactoryImpl();
		try {
			indexService = indexFactory.getIndexService(null);
		} catch (Exception e) {
			// log the exception
			SJXLogger.logIndexErrors(ServerController.class.getName(), e,
					null);
		}
	}
	
	public static IndexService getIndexService() {
		if (indexService == null) {
			initilizeIndexService();
		}
		return indexService;
	}
	
	public static IndexFactory getIndexFactory() {
		if (indexFactory == null) {
			initilizeIndexService();
		}
		return indexFactory;
	}
	
	/**
	 * method used to stop all services / instances and connections.
	 * 
	 * @throws InterruptedException
	 */
	public static synchronized void stop() throws InterruptedException {
		// Does nothing until GlobalSystem has an instance; a shutdown already in progress is not
		// started a second time.
		GlobalSystem instance = GlobalSystem.getSingleInstance();
		if (instance == null) {
			return;
		}
		if (!instance.isShutdownInProgress()) {
			instance.shutdown(false, true, null, Locale.getDefault(), false,
					false);
		}
		// Forgetting the singleton lets the next start build a new GlobalSystem instead of reusing
		// the stopped one.
		GlobalSystem.forgetSingleton();
	}

	/**
	 * will call the restart method of the SUPAServiceLoop
	 */
	public static synchronized void restartServiceLoop() {
		// try to restart the ServiceLoop
		SUPAServiceLoop serviceLoop = SearchEngineApplication.getServiceLoop();
		if (serviceLoop != null) {
			serviceLoop.restart();
		}
	}

	public static boolean doesSJXNeedARestartDueToAMajorError() {
		return doesSJXNeedARestartDueToAMajorError;
	}

	public static void setSJXNeedARestartDueToAMajorErrorToTrue() {
		ServerController.doesSJXNeedARestartDueToAMajorError = true;
	}

	/**
	 * Method used to completely restart SJX.
	 * 
	 * A soft restart ({@link #stop()} followed by a start) is attempted in a
	 * separate thread; if it does not finish successfully within five
	 * minutes, a hard restart is done.
	 */
	public static synchronized void restartSupa() {

		// Runs softRestartSupa on its own thread so that the caller can give up after a fixed
		// wait; success stays false if the attempt throws or never finishes.
		final class SoftRestart extends Thread {
			private boolean success = false;

			public SoftRestart() {
				super();
			}

			@Override
			public void run() {
				success = softRestartSupa();
			}

			public boolean doneWithSuccess() {
				return success;
			}

		}
		SoftRestart softRestart = new SoftRestart();
		// A daemon thread does not keep the JVM alive if the restart attempt is still running when
		// the JVM shuts down.
		softRestart.setDaemon(true);
		softRestart.start();
		try {
			// HARDCODED to five minutes
			softRestart.join(1000 * 60 * 5);
		} catch (InterruptedException e1) {
			// ignore the exception in this case
		}
		// A hard restart follows when the attempt is still running after the wait or finished with
		// failure.
		if (softRestart.isAlive() || !softRestart.doneWithSuccess()) {
			hardRestartSupa();
		}

	}

	/**
	 * start(false) skips the running marker and the lock check, so OutputDirAlreadyInUseException
	 * cannot come from it; any exception from stop or start turns into false.
	 */
	private static synchronized boolean softRestartSupa() {

		try {

			// try a soft restart...
			stop();
			start(false);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static synchronized void hardRestartSupa() {
	}

	/**
	 * This method will ensure that the AdminManagers are active and that they
	 * are synchronized with the server. It does nothing if the managers are
	 * already active.
	 */
	private static synchronized void activateManagersAndSynchronizeWithServer() {
		// Order matters: the configuration manager is activated, synchronized and timed first, and
		// the index manager only after a 2-second pause. Both server synchronizations are skipped
		// when isRestart is set. The flag is set only at the end, so an exception part way through
		// leaves it false and a later call starts again from the top.
		if (managersAreActive) {
			return;
		}
		// prepare Configuration-Manager
		SearchAdminConfigurationManager.getInstance().activate();
		// synchronize the configurations with the server unless this is a restart
		if (!isRestart) {
			SearchAdminConfigurationManager.getInstance()
					.synchronizeConfigurationsWithServer(4, true);
		}
		// start validating the configurations
		SearchAdminConfigurationManager.getInstance()
				.startConfigurationsValidationTimerTask();

		// now we will start the synchronization timer task
		SearchAdminConfigurationManager.getInstance()
				.startSynchronizationTimerTask();

		try {
			Thread.sleep(2 * 1000); // give the configuration-manager
			// time to at least do something before activating the index manager
		} catch (InterruptedException e) {
			// ignore interruption
		}

		// prepare Index-Manager
		SearchAdminIndexManager.getInstance().activate();
		// synchronize the indices with the server unless this is a restart
		if (!isRestart) {
			SearchAdminIndexManager.getInstance().synchronizeIndicesWithServer();
		}

		// now we will start the index synchronization timer task
		SearchAdminIndexManager.getInstance().startIndexSynchronizationTimerTask();

		// finally this guarantees that it will not be called anymore
		managersAreActive = true;
	}

	public static synchronized void deactivateManagersAndCancelAllOutstandingTasks() {
		if (!managersAreActive) {
			return;
		}
		// cancel all remaining time tasks
		SearchAdminConfigurationManager.getInstance().cancelAllFutureTask(true,
				true);
		// Only the timer tasks are cancelled; nothing here deactivates the managers, and the next
		// activation calls activate on them again.
		SearchAdminIndexManager.getInstance().cancelAllFutureTask(true);

		// flag this in the end to be sure that the above statements are done
		managersAreActive = false;
	}

	/**
	 * method called to trigger the activation of the managers
	 * if they are not active yet
	 */
	public static synchronized void activateManagersIfNotActive() {
		// Safe to call repeatedly, because the private method returns at once while
		// managersAreActive is true.
		activateManagersAndSynchronizeWithServer();
	}

	/**
	 * @return <true> if the last server shut down was exceptional or
	 *         <false> if the last server shut down was normal
	 */
	public static Boolean isLastShutDownWasAbnormal() {
		// Reflects the marker check made by the first start in this process.
		return lastShutDownWasAbnormal;
	}


	/**
	 * Returns the map built by the most recent start, or null before any start has reached that
	 * step.
	 */
	public static Map<String, IExtendedExecutorMetaInf> getSupportedExecutors() {
		return supportedExecutors;
	}

}
