package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Process-wide daemon pool. All state is static, so every task shares the same daemons, the shared
 * file area and the throttle semaphore. The map is keyed by each daemon's managed file area.
 */
public class ScmDaemonManager
{
	private static ScmDaemonManager manager = null;
	private static ConcurrentHashMap<String, IScmDaemon> scmDaemonMap = new ConcurrentHashMap<String, IScmDaemon>();
	private static Boolean daemonsLock = false;
	private static Integer daemonsCount = 0;
	private static Integer daemonInstance = 0;
	private static String rootFileArea = null;
	private static Semaphore newDaemonQueue;
	private static Integer newDaemonPermits;
	private static int MAX_PROCESSES;
	private static LogLevel THREAD_MGMT_LOG_LEVEL = LogLevel.FINER;

	private ScmDaemonManager()
	{
	}

	/**
	 * Returns the single manager. On first creation it reads SCM_DAEMON_MAX_PROCESSES and builds
	 * the throttle semaphore, and any configuration failure is rethrown unchecked.
	 */
	public static ScmDaemonManager Instance()
	{
		if (manager == null)
		{
			manager = new ScmDaemonManager();
			try
			{
				// Creates a fair throttle queue for daemon acquisition, limited to
				// at most 4 permits (or fewer if fewer daemon processes are allowed).
				MAX_PROCESSES = RTCConfiguration.getInteger("SCM_DAEMON_MAX_PROCESSES");
				// The permit count is the smaller of the maximum and 4, so a maximum of 10 gives 4
				// permits and a maximum of 2 gives 2.
				newDaemonPermits = MAX_PROCESSES < 4 ? MAX_PROCESSES : 4;
				newDaemonQueue = new Semaphore(newDaemonPermits, true);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		return manager;
	}

	/**
	 * Hands out a daemon and adds one user to it. Callers are throttled by the fair semaphore, and
	 * the permit is released before returning. Until the pool is full, selection and creation run
	 * under the global lock.
	 */
	public IScmDaemon acquireDaemon(RTCBaseTask task, RTCUserState.RepositoryDetails details, IProgressMonitor m_monitor) throws Exception
	{
		IScmDaemon daemon = null;
		long time = System.currentTimeMillis();
        task.infoLog(THREAD_MGMT_LOG_LEVEL,
        		"Daemon acquire_thread: Queue Length (" + newDaemonQueue.getQueueLength() + ") " +
        		"Permits Available (" + newDaemonQueue.availablePermits() + " of " + newDaemonPermits + ")");
		newDaemonQueue.acquire();
        task.infoLog(THREAD_MGMT_LOG_LEVEL,
        		"Daemon acquire_thread permit acquisition time (ms): " + (System.currentTimeMillis() - time));

        //If this is an already initialized daemon manager at maximum num of processes, take least loaded existing daemon
		if (rootFileArea != null && scmDaemonMap.size() >= MAX_PROCESSES)
		{
	        task.infoLog(THREAD_MGMT_LOG_LEVEL, "Daemon acquire_thread entering trivial case");
			//Run without lock
			Enumeration<IScmDaemon> daemons = scmDaemonMap.elements();
			if (daemonsCount >= MAX_PROCESSES)
			{
				// Get the element who has the least amount of users (load balancing)
				while (daemons.hasMoreElements()) 
				{
					IScmDaemon d = daemons.nextElement();
					// The strict comparison keeps the first daemon found among equally loaded
					// ones.
					if (daemon == null || daemon.getUserCount() > d.getUserCount())
					{
						daemon = d;
					}
				}
			}
		}
		//Otherwise need to acquire global lock to insure we (a) don't end with more daemons than maxProcs and (b) are able to safely initialize fileArea
		else
		{
	        task.infoLog(THREAD_MGMT_LOG_LEVEL, "Daemon acquire_thread entering synchronized");
			synchronized (daemonsLock)
			{
    	        task.infoLog(THREAD_MGMT_LOG_LEVEL, "Daemon acquire_thread inside synchronized");
				// The first caller kills leftover scm processes and empties the shared file area
				// before any daemon starts, because all daemons use that directory.
				if (rootFileArea == null)
				{
					// Only done once (on the first daemon acquisition method call),
					// inside synchronized before initializing the first daemon for this manager.
					// Kills any scm process already running on this system.
					killRunningDaemons(task);

					//Daemon instances share the file area directory, so delete ALL files before
					//using the first daemon
					rootFileArea = Configuration.getString("PATH_FILEAREA_DIR");
					File rootFileAreaFile = new File(rootFileArea);
					if (rootFileAreaFile.exists())
					{
						// If the file area cannot be deleted, the first acquisition fails, and
						// rootFileArea stays set for later callers.
						if (!FileSystemUtils.deleteDir(rootFileAreaFile))
						{
							throw new Exception("Cannot delete file area prior to tests being run. " + rootFileAreaFile.getAbsolutePath() + "\n" +
									"Probably means previous run left scm.exe is " +
									"still running against this area");
						}
					}
				}

				//Enumeration of current daemons for either acquiring most eligible daemon OR starting a new one
				Enumeration<IScmDaemon> daemons = scmDaemonMap.elements();

				//Once the maximum number of daemons exists, reuse an existing one
				if (daemonsCount >= MAX_PROCESSES)
				{
					// Get the element who has the least amount of users (load balancing)
					while (daemons.hasMoreElements())
					{
						IScmDaemon d = daemons.nextElement();
						if (daemon == null || daemon.getUserCount() > d.getUserCount())
						{
							daemon = d;
						}
					}
				}
				// No daemon has been elected, so start a new one and add it to the map
				if (daemon == null)
				{
					// The thread id plus a counter taken under the lock keeps daemon names
					// distinct.
					daemon = new ScmDaemon("daemon_" + Thread.currentThread().getId() + "_" + daemonInstance++, details, rootFileArea);
					try
					{
						daemon.start();
					}
					catch (java.lang.NumberFormatException e)
					{
						task.infoLog(LogLevel.ALWAYS, "ScmDaemonMgr - NumberFormatException - try again");
						daemon.start();
					}
					daemonsCount++;
					// releaseDaemon removes entries by details.rootFileArea, so that value must
					// equal getManagedFileArea() for removal to work.
					scmDaemonMap.put(daemon.getManagedFileArea(), daemon);
				}
			}
		}
		// The user count added here is what the least-loaded selection compares.
		daemon.addUser();
        task.infoLog(THREAD_MGMT_LOG_LEVEL,
        		"Daemon acquire_thread: " + daemon.getDaemonName() + " now has " + daemon.getUserCount() + " users");
		newDaemonQueue.release();
		return daemon;
	}

	/**
	 * Removes one user from the caller's daemon. At zero users the daemon is stopped, deleting its
	 * file area if SCM_DELETE_FILEAREA_ON_SHUTDOWN is set, and it is dropped from the map. A null
	 * daemon does nothing.
	 */
	public void releaseDaemon(RTCUserState.RepositoryDetails details) throws Exception
	{
		synchronized (daemonsLock)
		{
			Boolean deleteFA = RTCConfiguration.getBoolean("SCM_DELETE_FILEAREA_ON_SHUTDOWN");
			IScmDaemon daemon = details.daemon;
			if (daemon != null)
			{
				daemon.deleteUser();
				if (daemon.getUserCount() <= 0)
				{
					daemon.stop(deleteFA);
					scmDaemonMap.remove(details.rootFileArea);
					BaseTask.taskInfoLog(LogLevel.ALWAYS, daemon.daemonReport());
				}
			}
		}
	}
	
	/**
	 * releaseDaemon never lowers daemonsCount, so a new daemon can only be created after this is
	 * called.
	 */
	public void decrementDaemonCount() 
	{
		daemonsCount--;
	}
	
	/**
	 * Runs a command with stderr merged into stdout and reads until end of stream. It returns the
	 * output prefixed by a "Runtime Output" header. On failure it logs the partial output and
	 * rethrows.
	 */
	public String execCommand(BaseTask task, String [] argsToRun) throws Exception {
		
		StringBuffer outBuffer=new StringBuffer();
		ProcessBuilder pb = new ProcessBuilder(argsToRun);
		pb.redirectErrorStream(true);
		try
		{
			Process process = pb.start();
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(process.getInputStream()));
            String inputLine;
            outBuffer.append("\nRuntime Output:\n");
            while ((inputLine = reader.readLine()) != null) {
            	outBuffer.append(inputLine + "\n");
            }
		} catch (Exception e) 
		{
			task.infoLog(LogLevel.ALWAYS,outBuffer.toString());
			throw e;
		}
		return outBuffer.toString();
	}
	/**
	 * Force-kills every process whose listing line contains the scm executable name, then waits 10
	 * seconds if any were found.
	 */
	public void killRunningDaemons(BaseTask task) throws Exception
	{

		task.infoLog(LogLevel.FINER, "Starting killRunningDaemons");
		Boolean isLinux = Configuration.IsLinux();
		Boolean foundDaemons = false;		
		
		// eol is a regex for newline, used by split below. The Linux match string keeps its
		// trailing space.
		String eol = "\\n", scm = isLinux ? "scmtools/eclipse/scm " : "scm.exe";
		// The PID is token 3 of a "ps -eflw" line and token 1 of a tasklist line after splitting.
		int pidColumn = isLinux ? 3 : 1;
		
		String buffer;
		// Runs of commas and whitespace count as a single separator, so aligned columns yield no
		// empty tokens.
		Pattern p = Pattern.compile("[,\\s]+");  // split on comma or space
		if (isLinux) {
			buffer = execCommand(task,new String[]{"ps", "-eflw"});
		} else {
			buffer = execCommand(task,new String[] {"tasklist"});			
		} 
		String[] lines = buffer.split(eol);
		for (int i=0; i<lines.length; i++)
        {
			if (lines[i].contains(scm))
			{
				String[] tokens = p.split(lines[i]);
				String pid = tokens[pidColumn];
				foundDaemons = true;
				
				task.infoLog(LogLevel.ALWAYS,"Found scm process: " + lines[i] + "\n" +
						"processid = " + pid);
				String killResults;
				if (isLinux)
				{
					killResults = execCommand(task, new String[] {"kill", "-9", pid});
				}
				else
				{
					killResults = execCommand(task, new String[] {"taskkill", "/pid", pid, "/F"});
				}
				task.infoLog(LogLevel.ALWAYS,"Results of killing task " + killResults);
			}
		}
		
		if (foundDaemons)
		{
			//Have processes, better wait for them to shutdown
			BaseTask.sleepSeconds(10);
		}

	}
	
}
