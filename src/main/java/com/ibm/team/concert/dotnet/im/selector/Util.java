/*
 * Static helpers that probe a Windows machine for the installer's selection checks: Visual Studio
 * versions, the .NET Framework release, existing RTC.NET installs and running executables.
 * Registry values are read through the agent's platform operations provider. Visual Studio "15"
 * and "16" are instead queried by running the bundled Setup.Configuration.CS.exe, while other
 * versions use their registry InstallDir. A running executable is detected by trying to open it
 * for writing under an install directory. Most methods print and swallow exceptions and then
 * answer false, so a failed probe reads as "not present" or "not running".
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileLock;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class Util {
	public static final String PLUGIN_ID = "com.ibm.team.concert.dotnet.im.selector"; //$NON-NLS-1$
	private static final String RTC_WIN_INSTALL_LOC_REGKEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC Winshell Client\\InstallLocation"; //$NON-NLS-1$
	public static final String VS_2015_VERSION = "14.0"; //$NON-NLS-1$
    public static final String VS_2017_VERSION = "15"; //$NON-NLS-1$
    public static final String VS_2019_VERSION = "16"; //$NON-NLS-1$
    public static final String PROCESS_VS = "devenv.exe"; //$NON-NLS-1$
    public static final String PROCESS_SCM = "scm.exe"; //$NON-NLS-1$
    public static final String PROCESS_HELP = "help.exe"; //$NON-NLS-1$
    public static final String SEPERATOR = ", ";
    /**
     * Threshold for the registry Release value read in isVS46FrameworkAvailable; a value equal to
     * or above it passes.
     */
    public static final Integer NET_FRAMEWORK_4_6_VERSION_NUMBER = 393295;
    
       
    /**
     * The two newer versions are compared with ==, which matches these constants and equal string
     * literals because literals are interned. Such a version is checked by running the bundled
     * tool with "query". Any other version, such as "14.0", needs an InstallDir registry value
     * with devenv.exe present as a file there.
     */
    public static boolean isVsVersionAvailable(String vsVersion) {
    	try{
    	if((vsVersion == Util.VS_2017_VERSION) || (vsVersion == Util.VS_2019_VERSION)){
	    	try {
				Bundle agentCoreBundle = Platform.getBundle(Util.PLUGIN_ID);
				URL bundleUrl = agentCoreBundle.getEntry("/files/Setup.Configuration.CS.exe"); //$NON-NLS-1$
				// toFileURL yields a local file path for the bundled entry, which ProcessBuilder
				// needs to start it.
				bundleUrl = FileLocator.toFileURL(bundleUrl);
				String bundleAbsoluteExePath = bundleUrl.getFile();
				ProcessBuilder pb = new ProcessBuilder(bundleAbsoluteExePath, "query", vsVersion); //$NON-NLS-1$
				Process process = pb.start();
				// waitFor blocks until the tool exits and returns its exit code; exitValue reads
				// the same code, so only exit code 0 gives true.
				int retValue = process.waitFor();
				if (retValue != 0) {
					return false;
				} else {
					int exitValue = process.exitValue();
					if (exitValue == 0) {
					return true;
					} else {
						return false;
					}
				}
				} catch (Exception s) {
				// A failure to locate, start or wait for the tool falls through to the final
				// return false.
				s.printStackTrace();
				}
    	}else{
	    	IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String vsnetRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\VisualStudio\\" + vsVersion + "\\InstallDir"; //$NON-NLS-1$ //$NON-NLS-2$
			String strInstallDir = provider.regRead(vsnetRegHive);
			// A null or empty InstallDir means the version is not registered.
			if (strInstallDir != null && strInstallDir.length() > 0) {
				File f = new File(strInstallDir, Util.PROCESS_VS);
				return f.isFile();
			}
		}
		} catch (CoreException e) {
			e.printStackTrace();
		}    	
		return false;
    }

	public static boolean isVS46FrameworkAvailable() {
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full\\Release"; //$NON-NLS-1$
			String strReleaseVersion = provider.regRead(vsFrameworkRegHive, 512);
			if (strReleaseVersion == null) {
				return false;
			}
			// A missing value has already returned false. The text is parsed as a decimal int and
			// compared with the threshold: 393295 passes, 393294 fails.
			int releaseValue = Integer.parseInt(strReleaseVersion); 
			if (releaseValue < NET_FRAMEWORK_4_6_VERSION_NUMBER.intValue()) {
				return false;
			} else {
				return true;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Single entry point the selectors use for the framework requirement; it delegates to the 4.6
	 * check.
	 */
	public static boolean isMinDotNetFrameworkAvailable(){
		return isVS46FrameworkAvailable();
	}
	
	/**
	 *  Return true if an older RTC.NET is installed, or if RTC.NET is installed for
	 *  exactly those supported Visual Studio versions that are available.
	 */
	public static boolean isRtcNetAlreadyInstalled() {
		// Each term is true when Visual Studio availability and the per-version RTC.NET install
		// agree, both present or both absent. Example: VS 2019 and 2017 are available, but RTC.NET
		// is registered only for 2019. The 2017 term is then false and && stops, so only an older
		// install can make the result true. With no Visual Studio and no per-version install, all
		// three terms are true.
		boolean isRtcNetInstalled =
				!(Util.isVsVersionAvailable(Util.VS_2019_VERSION) ^ Util.isRtcNetAlreadyInstalledforVS2019())
				&& !(Util.isVsVersionAvailable(Util.VS_2017_VERSION) ^ Util.isRtcNetAlreadyInstalledforVS2017())
				&& !(Util.isVsVersionAvailable(Util.VS_2015_VERSION) ^ Util.isRtcNetAlreadyInstalledforVS2015());
		return  (isOlderRtcNetAlreadyInstalled() || isRtcNetInstalled);
	}
	
	/*
	 *  Return true if an older RTC.NET is installed.
	 */
	public static boolean isOlderRtcNetAlreadyInstalled(){
		// Reads the version-independent install location. "3rd Party" is checked only when "bin"
		// is absent, so an existing but empty "bin" returns false without looking further. A
		// missing location, or neither folder present, gives false.
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\InstallLocation"; //$NON-NLS-1$
			String rtcNetInstallDirectory = provider.regRead(rtcNetInstallRegHive);
			if (rtcNetInstallDirectory != null && rtcNetInstallDirectory.length() > 0) {
				File f = new File(rtcNetInstallDirectory, "bin");
				if(f.exists() && f.isDirectory()) { 
					if(f.list().length > 0){
						return true;
					} else {
						return false;
					}
				} else {
					f = new File(rtcNetInstallDirectory, "3rd Party");
					if(f.exists() && f.isDirectory()){
						if(f.list().length > 0){
							return true;
						} else {
							return false;
						}
					}
			 }
		  }
		  }
		 catch (Exception e) {
		  e.printStackTrace();
		 }
		return false;		
	}
	
    /*
     *  Return true if RTC.NET is installed for Visual Studio 2017.
     */
	
	public static boolean isRtcNetAlreadyInstalledforVS2017(){
		// Same bin-then-"3rd Party" test as isOlderRtcNetAlreadyInstalled, against the VS2017
		// location key.
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\VS2017\\InstallLocation"; //$NON-NLS-1$
			String rtcNetInstallDirectory = provider.regRead(rtcNetInstallRegHive);
			if (rtcNetInstallDirectory != null && rtcNetInstallDirectory.length() > 0) {
				File f = new File(rtcNetInstallDirectory, "bin");
				if(f.exists() && f.isDirectory()) { 
					if(f.list().length > 0){
						return true;
					} else {
						return false;
					}
				} else {
					f = new File(rtcNetInstallDirectory, "3rd Party");
					if(f.exists() && f.isDirectory()){
						if(f.list().length > 0){
							return true;
						} else {
							return false;
						}
					}
				}
			 }
		  }
		 catch (Exception e) {
		  e.printStackTrace();
		 }
		return false;	
	}

	/*
	 *  Return true if RTC.NET is installed for Visual Studio 2019.
	 */
	public static boolean isRtcNetAlreadyInstalledforVS2019(){
		// Same bin-then-"3rd Party" test, against the VS2019 location key.
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\VS2019\\InstallLocation"; //$NON-NLS-1$
			String rtcNetInstallDirectory = provider.regRead(rtcNetInstallRegHive);
			if (rtcNetInstallDirectory != null && rtcNetInstallDirectory.length() > 0) {
				File f = new File(rtcNetInstallDirectory, "bin");
				if(f.exists() && f.isDirectory()) { 
					if(f.list().length > 0){
						return true;
					} else {
						return false;
					}
				} else {
					f = new File(rtcNetInstallDirectory, "3rd Party");
					if(f.exists() && f.isDirectory()){
						if(f.list().length > 0){
							return true;
						} else {
							return false;
						}
					}
				}
			 }
		  }
		 catch (Exception e) {
		  e.printStackTrace();
		 }
		return false;	
	}
	
	
	/*
     *  Return true if RTC.NET is installed for Visual Studio 2015.
     */
	public static boolean isRtcNetAlreadyInstalledforVS2015(){
		// Same bin-then-"3rd Party" test, against the VS2015 location key.
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\VS2015\\InstallLocation"; //$NON-NLS-1$
			String rtcNetInstallDirectory = provider.regRead(rtcNetInstallRegHive);
			if (rtcNetInstallDirectory != null && rtcNetInstallDirectory.length() > 0) {
				File f = new File(rtcNetInstallDirectory, "bin");
				if(f.exists() && f.isDirectory()) { 
					if(f.list().length > 0){
						return true;
					} else {
						return false;
					}
				} else {
					f = new File(rtcNetInstallDirectory, "3rd Party");
					if(f.exists() && f.isDirectory()){
						if(f.list().length > 0){
							return true;
						} else {
							return false;
						}
					}
				}
			 }
		  }
		 catch (Exception e) {
		  e.printStackTrace();
		 }
		return false;		
	}
	
	
	public static String listOfRunningProcesses() {
		// Names are added in the fixed order devenv.exe, help.exe, scm.exe, with SEPERATOR only
		// between names. Example: Visual Studio and SCM running gives "devenv.exe, scm.exe".
		StringBuffer processes = new StringBuffer();
		if (isVsRunning()) {
			processes.append(Util.PROCESS_VS);
		}
		if (isVsHelpRunning()) {
			if (processes.length() > 0) {
				processes.append(Util.SEPERATOR);
			}
			processes.append(Util.PROCESS_HELP);
		}

		if (isScmRunning()) {
			if (processes.length() > 0) {
				processes.append(Util.SEPERATOR);
			}
			processes.append(Util.PROCESS_SCM);
		}

		if (processes.length() > 0) {
			return (processes.toString());
		} else {
			// null rather than an empty string signals that nothing runs; callers test for null.
			return null;
		}
	}

  /*
   * Check if the help.exe is running. Return false on any exception.
   */
	private static boolean isVsHelpRunning() {
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\InstallLocation"; //$NON-NLS-1$
			// The Help\eclipse suffix is appended to the regRead result, and help.exe is looked
			// for in that folder.
			String rtcNetHelpDirectory = provider.regRead(rtcNetInstallRegHive) + "\\Help\\eclipse"; //$NON-NLS-1$
			if (rtcNetHelpDirectory != null && rtcNetHelpDirectory.length() > 0) {
				return isApplicationRunning(rtcNetHelpDirectory, Util.PROCESS_HELP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/*
	 * Check if the scm.exe is running. Return false on any exception.
	 */
	private static boolean isScmRunning() {
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\InstallLocation"; //$NON-NLS-1$
			// scm.exe is looked for under 3rd Party\scmtools\eclipse of the RTC.NET install
			// location.
			String rtcNetInstallDirectory = provider.regRead(rtcNetInstallRegHive) + "\\3rd Party\\scmtools\\eclipse"; //$NON-NLS-1$

			if (rtcNetInstallDirectory != null && rtcNetInstallDirectory.length() > 0) {
				return isApplicationRunning(rtcNetInstallDirectory, Util.PROCESS_SCM);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/*
	 * Check if devenv.exe from any supported Visual Studio version is running. Return false on any exception.
	 */
	private static boolean isVsRunning() {
		// A version counts only when installation into it is supported and its devenv.exe looks in
		// use. || stops probing once one version is found running.
		if ((isInstallationIntoVS2015Supported() && isVsRunning(Util.VS_2015_VERSION)) 
				|| (isInstallationIntoVS2017Supported() && isVsRunning(Util.VS_2017_VERSION)) || (isInstallationIntoVS2019Supported() && isVsRunning(Util.VS_2019_VERSION))) {
			return true;
		} else {
			return false;
		}
	}
	
	
	private static boolean isVsRunning(String vsVersion) {
		if ((vsVersion == Util.VS_2017_VERSION) || (vsVersion == Util.VS_2019_VERSION)) {
			try {
	        	Bundle agentCoreBundle = Platform.getBundle(Util.PLUGIN_ID);
				URL bundleUrl = agentCoreBundle.getEntry("/files/Setup.Configuration.CS.exe"); //$NON-NLS-1$
				bundleUrl = FileLocator.toFileURL(bundleUrl);
				String bundleAbsoluteExePath = bundleUrl.getFile();
        	    // The tool's standard output is read as install directories, one per line, by
        	    // checkForRunningProcesses.
        	    Process process = new ProcessBuilder(bundleAbsoluteExePath, "paths", vsVersion).start();//$NON-NLS-1$
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
				return checkForRunningProcesses(br, PROCESS_VS);
			} catch (Exception s) {
				s.printStackTrace();
			}
		} else {
			String vsnetRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\VisualStudio\\" + vsVersion + "\\InstallDir"; //$NON-NLS-1$ //$NON-NLS-2$
			return checkForARunningProcess(vsnetRegHive, Util.PROCESS_VS);
		}
		return false;
	}
	
	private static boolean checkForRunningProcesses(BufferedReader reader, String processname) {
		try {
			String strInstallDir = null;
			// Reading stops at end of stream or at the first empty line; the first directory whose
			// executable looks in use returns true.
			while ((strInstallDir = reader.readLine()) != null && strInstallDir.length() > 0) {
				if (isApplicationRunning(strInstallDir, processname)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Registry variant: reads a single InstallDir and tests the executable there; a missing or
	 * empty value gives false.
	 */
	private static boolean checkForARunningProcess(String regkey, String processname){
		try {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String strInstallDir = provider.regRead(regkey);
			if (strInstallDir != null && strInstallDir.length() > 0) {
				return isApplicationRunning(strInstallDir, processname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Checks whether scm.exe under the Winshell client's install location looks in use; any error
	 * gives false.
	 */
	public static boolean isWinScmRunning() {
		try {
			String rtcWinInstallRegHive = RTC_WIN_INSTALL_LOC_REGKEY;
			return ScmRunning(rtcWinInstallRegHive);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean ScmRunning(String path) throws CoreException {
		IPlatformOperationsProvider provider =  PlatformOperationsProvider.getProvider();
		String winexpIntegrationInstDir = provider.regRead(path) + "\\3rd Party\\scmtools\\eclipse"; //$NON-NLS-1$
		if(winexpIntegrationInstDir != null && winexpIntegrationInstDir.length() > 0) {// check if scm.exe is running
			return isApplicationRunning(winexpIntegrationInstDir, PROCESS_SCM);
		} else {
			return false;
		}
	}
	
	/*
	 * A running executable cannot be opened for writing, so failing to open it means it is running.
	 */
	private static boolean isApplicationRunning(String installDir, String processName) {
		// Kept outside the try so the finally block can release and close whatever was opened.
		RandomAccessFile shellLockFile = null;
		FileLock shellLock = null;
		try {
			File f = new File(installDir, processName);
			// An executable that does not exist is not counted as running.
			if (f.isFile()) {
				try {
					// A FileNotFoundException from the "rw" open is taken to mean a process holds
					// the file, so the method returns true.
					shellLockFile = new RandomAccessFile(f, "rw");  //$NON-NLS-1$
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
					return true;
				}
				// The lock is only released in finally; once the open succeeds, the method returns
				// false whether or not a lock was obtained.
				shellLock = shellLockFile.getChannel().tryLock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The lock is released before the file is closed; both stay null when the file was
			// absent, and close errors are only printed.
			try {
				if (shellLock != null)
					shellLock.release();
				if (shellLockFile != null)
					shellLockFile.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * A context that is not an IAgentJob is never treated as an install; isUpdate and isUninstall
	 * follow the same rule.
	 */
	public static boolean isInstall(ISelectionExpression.EvaluationContext context) {
		if (context instanceof IAgentJob) {
			return ((IAgentJob) context).isInstall();
		}
		return false;
	}

	public static boolean isUpdate(ISelectionExpression.EvaluationContext context) {
		if (context instanceof IAgentJob) {
			return ((IAgentJob) context).isUpdate();
		}
		return false;
	}

	public static boolean isUninstall(ISelectionExpression.EvaluationContext context) {
		if (context instanceof IAgentJob) {
			return ((IAgentJob) context).isUninstall();
		}
		return false;
	}
	
	/**
	 * Accepts file names that start with the given prefix; null names are rejected.
	 */
	private static class FilenamePatternFilter implements FilenameFilter{
		String pattern;

		public FilenamePatternFilter(String pattern) {
			this.pattern = pattern;
		}

		public boolean accept(File dir, String name) {
			if ((name != null) && (name.startsWith(pattern))) {	
				return true;
			}
			return false;
		 }
	}

 /**
  * True when at least one of 2015, 2017 and 2019 is both supported and available. || stops at the
  * first match, so a 2015 registry hit skips the tool queries for the later versions.
  */
 public static boolean isSupportedVsInstalled(){
   if((isInstallationIntoVS2015Supported() && isVsVersionAvailable(Util.VS_2015_VERSION)) ||
		   (isInstallationIntoVS2017Supported() && isVsVersionAvailable(Util.VS_2017_VERSION)) || (isInstallationIntoVS2019Supported() && isVsVersionAvailable(Util.VS_2019_VERSION)))
   {
     return true;
   } else{
	   return false;
   }
 }
 
 /**
  * Returns true unconditionally, as do the 2017 and 2019 checks, so these checks never exclude a
  * version in isVsRunning or isSupportedVsInstalled.
  */
 public static boolean isInstallationIntoVS2015Supported() {
     return true;
 }
 
 public static boolean isInstallationIntoVS2017Supported() {
     return true;
 }
 
/*
  * Returns true if installation into Visual Studio 2019 is supported.
  */
 public static boolean isInstallationIntoVS2019Supported() {
	return true;
 }

 /**
  * Function to return true if the environment variable is set to true.
  */
private static boolean isEnvironmentVariableSet(String environmentVariable) {
    try {
        // Boolean.valueOf returns the shared Boolean.TRUE only for a case-insensitive "true", so
        // the identity test works. An unset variable gives null and therefore false.
        Boolean isVar = Boolean.valueOf(System.getenv(environmentVariable));
        if (isVar == Boolean.TRUE) {
            return true;
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return false;
}
}
