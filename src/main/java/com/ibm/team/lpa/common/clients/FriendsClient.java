package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.lpa.common.util.FileUtil;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for friends.rdf. Provides access and updating for friends.rdf config file.
 * 
 */
public class FriendsClient {

	/**
	 * Keep a reference to a common logger that is available.
	 */
	private static final ILog _logger = LoggingConcerns.CONFIG;
	private static final String FRIENDS_FILENAME = "friends.rdf";
	private static final String FRIENDS_SHARED_VALUE_NAME = "com.ibm.team.lpa.friendsConfig";

	// flag whether the friends config has already been loaded from file
	private boolean initialized = false;

	/**
	 * Friends configuration file.
	 */
	private File fFriendsFile;
	/**
	 * Directory to configuration stuff.
	 */
	private File fFriendsDir;

	/**
	 * Singleton instance.
	 */
	private static FriendsClient instance;

	/**
	 * Private Constructor
	 */
	private FriendsClient(IAppStaticContext context) {
		FriendsFiles friendsFiles = FriendsFiles.newInstance(context);
		this.fFriendsDir = friendsFiles.friendsDir;
		this.fFriendsFile = friendsFiles.friendsFile;
	}

	public static class FriendsFiles {
		public File friendsFile;
		public File friendsDir;

		public static FriendsFiles newInstance(IAppStaticContext context) {
			FriendsFiles instance = new FriendsFiles();
			// look for the rdf file and set the directory
			File[] appConfigDirs = context.getAppDirs();
			// The app directories are searched in order and the first one holding friends.rdf
			// wins. If none holds it, both fields stay null.
			for (File dir : appConfigDirs) {
				File file = new File(dir, FRIENDS_FILENAME);
				if (file.exists()) {
					instance.friendsDir = dir;
					instance.friendsFile = new File(dir, FRIENDS_FILENAME);
					break;
				}
			}
			return instance;
		}
	}

	/**
	 * Get the instance of this client.
	 * 
	 * @return the singleton instance, or null if it has not been created yet
	 */
	public static FriendsClient instance() {
		return instance;
	}

	/**
	 * Get instance of this client. If not already instantiated then it locates the friends config file in the
	 * application directories of the given context.
	 * 
	 * @param context application context to search for the friends config file
	 * @return the singleton instance
	 */
	public static FriendsClient instance(IAppStaticContext context) {
		// Only the first call's context is used. Later contexts are ignored.
		if (instance == null) {
			instance = new FriendsClient(context);
		}
		return instance;
	}

	/**
	 * Loads the friends config. The first call reads it from the friends config file and registers a notification
	 * that writes changes back to the file; later calls return the already loaded config.
	 * 
	 * @return Friends Config object
	 * @throws IOException if problems reading or parsing the friends config file
	 */
	public FriendsConfig loadFriendsConfig() throws IOException {
		try {
			FriendsConfig friendsConfig;
			// The flag is set before the file is read, so the file is read and the notification
			// registered on the first call only. If that read throws, later calls take the else
			// branch and return whatever FriendsConfig.getFriendsConfig() already holds.
			if (!this.initialized) {
				this.initialized = true;
				FileInputStream in = new FileInputStream(this.fFriendsFile);
				friendsConfig = FriendsConfig.getFriendsConfig(in, FRIENDS_SHARED_VALUE_NAME);
				// Every change notification rewrites the friends file. run() cannot throw
				// IOException, so a failed write is logged and not passed on.
				friendsConfig.setUpdateNotification(new Runnable() {
					@Override
					public void run() {
						try {
							updateFriendsConfig(friendsConfig);
						} catch (IOException e) {
							_logger.error(e);
						}
					}
				});
			} else {
				friendsConfig = FriendsConfig.getFriendsConfig();
			}
			return friendsConfig;
		} catch (Exception e) {
			// Other exceptions are wrapped so callers handle only IOException. The original
			// exception stays reachable as the cause.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				IOException e2 = new IOException();
				e2.initCause(e);
				throw e2;
			}
		}
	}

	/**
	 * Get cached friends configuration object or load one.
	 * 
	 * @return Friends Config object
	 * @throws IOException if problems finding or reading the friends config file.
	 */
	public FriendsConfig getFriendsConfig() throws IOException {
		FriendsConfig friendsConfig = FriendsConfig.getFriendsConfig();
		// A null fFriendsFile means no app directory held friends.rdf, so null is returned and
		// nothing is loaded.
		if ((friendsConfig == null) && (fFriendsFile != null)) {
			friendsConfig = loadFriendsConfig();
		}
		return friendsConfig;
	}

	/**
	 * updateFriendsConfig: Update friends config file.
	 * 
	 * @param newFriendsStream - new friends config to set
	 * @throws IOException - Problem reading or writing friends config file.
	 */
	public synchronized void updateFriendsConfig(InputStream newFriendsStream) throws IOException {

		// When no file was found at construction, fFriendsDir is null too, so this names
		// friends.rdf relative to the working directory.
		if (fFriendsFile == null) {
			fFriendsFile = new File(fFriendsDir, FRIENDS_FILENAME);
		}

		String friendsPath = this.fFriendsFile.getAbsolutePath();

		// create backup friends file
		File backupFile = new File(friendsPath + '.' + System.currentTimeMillis());
		backupFile.createNewFile();
		// The old content is copied to a timestamped sibling, e.g. /dir/friends.rdf.12345, before
		// the file is deleted, so it survives a failed write below.
		FileUtil.copyFile(this.fFriendsFile, backupFile);

		// re-create friends file
		this.fFriendsFile.delete();
		this.fFriendsFile.createNewFile();

		// setup destination stream
		FileOutputStream friendsOuputStream = new FileOutputStream(this.fFriendsFile);

		// copy from source to dest
		int bytesRead;
		byte[] buffer = new byte[4 * 1024]; // rather arbitrary size
		try {
			// read returns -1 at end of stream. The caller's input stream is not closed here.
			while ((bytesRead = newFriendsStream.read(buffer)) > 0) {
				friendsOuputStream.write(buffer, 0, bytesRead);
			}
		} finally {
			friendsOuputStream.close();
		}
	}

	/**
	 * updateFriendsConfig: Update friends config.
	 * 
	 * @param friendsConfig - friends config to write to the friends config file
	 * @throws IOException - Problem reading or writing friends config file.
	 */
	public void updateFriendsConfig(FriendsConfig friendsConfig) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		friendsConfig.emitPrivateDocument(os);
		InputStream is = new ByteArrayInputStream(os.toByteArray());
		// This goes through the singleton rather than this, so the synchronized write locks on
		// instance(), which is null until instance(context) has run.
		instance().updateFriendsConfig(is);
	}
}
