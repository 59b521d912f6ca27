/*
 * Collects Notes database change data by running ExtractDBPreCrawlInfo in a child JVM and reading
 * its results over a loopback socket. runTask builds the child's command line, library path and
 * environment for the platform, then listens on a local port and starts the child. A daemon thread
 * reads the results while runTask waits for the child to exit. Failures clear the results and
 * leave canConnect false.
 */
package com.ibm.supa.notes.db;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.GlobalConfiguration;
import com.ibm.es.nuvo.util.Encryption;
import com.ibm.es.nuvo.util.uri.FSURIUtil;
import com.ibm.supa.notes.NotesConfigManager;

import java.io.File;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;

public class NotesDBPreCrawlInfo {
	
	public static final int SOCKET_ACCEPT_MAX_TIMEOUT = 200000; // 200secs, used to force timeout on accept if not in 200secs + database iteration timeout we exit
	private final String javaMainClass = "com.ibm.supa.notes.db.ExtractDBPreCrawlInfo";
	public final String JAVA_EXE = "java.exe";
	private final String JAVA_UNIX_EXE = "java";
	
	private Map<String, String> urlsModifiedDate = null;
	private Long lastDBModifiedDate = null;
	private boolean canConnect = false;
	private Boolean onlyDBModifiedDate;
	private ObjectInputStream dis;
	private ServerSocket serverSocket;
			
	public NotesDBPreCrawlInfo() {}	
	
	public void runTask(String databasePath, String userIdPath, String userPass, Boolean tempOnlyDBModifiedDate) {
		
		Process process = null;
		onlyDBModifiedDate = tempOnlyDBModifiedDate;
		// Let's get the Java executable file
		try {
			GlobalConfiguration config = GlobalConfiguration.getConfiguration();
			File executableFile = null;
			Properties prop = System.getProperties();
			String java_home = prop.getProperty("java.home"); 
			String java_classpath = prop.getProperty("java.class.path");
			String java_libpath = prop.getProperty("java.library.path");
			
			
			File installPathFile = new File(config.getInstallPath());
			String installPath = installPathFile.getCanonicalPath();
			String notesLibPath;
			String notesPath;
			// Example: on Linux with install path /opt/es, notesLibPath is /opt/es/notes.linux. It
			// is appended to java.library.path and put first in the child's PATH. On AIX, PATH
			// also gets the notesdata directory.
			if (config.isWindows()) {
				notesLibPath = installPath + "\\notes.windows";
				notesPath = notesLibPath;
			} else if (config.isAIX()) {
				notesLibPath = installPath + "/domino.aix/notes/70030/ibmpow";
				notesPath = notesLibPath + File.pathSeparator + installPath + "/domino.aix/notesdata";
			} else { //unix_family
				notesLibPath = installPath + "/notes.linux";
				notesPath = notesLibPath;
			}
			// add notesLibPath to java.library.path
			if (java_libpath.length() > 0) {
				java_libpath = java_libpath + File.pathSeparator + notesLibPath;
			} else {
				java_libpath = notesLibPath;
			}
			if (config.isWindows()) {
				executableFile = new File(java_home + File.separator + "bin" + File.separator + JAVA_EXE);
			} else {
				executableFile = new File(java_home + File.separator + "bin" + File.separator + JAVA_UNIX_EXE);
			}
			
			// ProcessBuilder passes each argument without shell parsing, so quote characters would
			// reach the child as literal text.
			java_classpath = java_classpath.replaceAll("\"", "");
			java_libpath = java_libpath.replaceAll("\"", "");
			
			File dbp = FSURIUtil.getFileObject(databasePath);
			
			String dbFullPath = dbp.getCanonicalPath();
			String decryptedUserPass = null;
			
			if (userPass != null) {
				try {
					decryptedUserPass = Encryption.decrypt(userPass, NotesConfigManager.secKey);
				} catch (ExtendedException e) {
					decryptedUserPass = null;
				}
			}
			int portNumber = 0;
			// Port 0 lets the system pick a free loopback port. The real number is read back and
			// passed to the child.
			serverSocket = new ServerSocket(portNumber, 50, InetAddress.getByName("127.0.0.1"));
			if (serverSocket != null) {
				portNumber = serverSocket.getLocalPort();
			}
			// The order must match what ExtractDBPreCrawlInfo.main reads: database path, ID path,
			// password, port, date-only flag.
			String[] processArgs = new String[] {executableFile.getCanonicalPath(), "-cp", java_classpath, "-Djava.library.path=" + java_libpath, javaMainClass,dbFullPath, userIdPath, decryptedUserPass,String.valueOf(portNumber), String.valueOf(onlyDBModifiedDate) };
			ProcessBuilder builder = new ProcessBuilder(processArgs);
			Map<String, String> envMap = builder.environment();
			String pathVar = "PATH";
			// Tries "PATH" and then "Path". If neither exists, a new "PATH" holding only notesPath
			// is set.
			String envPath = envMap.get(pathVar);
			if (envPath == null) {
				pathVar = "Path";
				envPath = envMap.get(pathVar);
				if (envPath == null) {
					pathVar = "PATH";
				}
			}
			if (envPath != null && envPath.length() > 0) {
				envPath = notesPath + File.pathSeparator + envPath;
			} else {
				envPath = notesPath;
			}
			builder.environment().put(pathVar, envPath);
			if (config.isAIX()){
				builder.environment().put("LIBPATH", java_libpath);
			} else if (config.isLinux()) {
				String ldlibpath = System.getenv("LD_LIBRARY_PATH");
				ldlibpath = ldlibpath == null ? notesPath : ldlibpath + File.pathSeparator + notesPath;
				builder.environment().put("LD_LIBRARY_PATH", ldlibpath);
			}
			process = builder.start();
			
			// If no child connects within SOCKET_ACCEPT_MAX_TIMEOUT, accept throws, and the catch
			// below clears the results.
			serverSocket.setSoTimeout(SOCKET_ACCEPT_MAX_TIMEOUT);
			Socket socket = serverSocket.accept();
			dis = new ObjectInputStream(socket.getInputStream());
			// Reads follow the child's write order: the marker, the Long, then the map unless only
			// the date was requested. canConnect is set only when a non-null date arrives, and any
			// read error resets all three results.
			Thread readInfo = new Thread() {
				public void run() {
					try {
						String startSignal = (String)dis.readObject();
						lastDBModifiedDate = (Long)dis.readObject();
						if (lastDBModifiedDate != null) {
							canConnect = true;
						}
						if (!onlyDBModifiedDate) {
							urlsModifiedDate = (Map<String,String>)dis.readObject();
						}
						dis.close();
						serverSocket.close();
					} catch (Exception e) {
						urlsModifiedDate = null;
						lastDBModifiedDate = null;
						canConnect = false;
					}
				}
			};;
			readInfo.setDaemon(true);
			readInfo.start();
			process.waitFor(); // the child process exits on its own timeouts; read failures leave canConnect false
			 
		} catch (Exception e) {
			urlsModifiedDate = null;
			lastDBModifiedDate = null;
			canConnect = false;
		} finally {
			// Runs on every path, so the child is ended even when an exception skipped waitFor.
			if (process != null) {
				process.destroy();
				process = null;
			}
		}
	}
	public Map<String, String> getUrlsModifiedDate() {
		return urlsModifiedDate;
	}

	public Long getLastDBModifiedDate() {
		return lastDBModifiedDate;
	}
	
	public boolean canConnect() {
		return this.canConnect;
	}
}
