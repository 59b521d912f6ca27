/*
 * Static helpers that inspect the Windows machine by reading registry values through the platform
 * operations provider and confirming them against files and folders on disk. The .NET Framework
 * checks chain downward: 3.5 SP1 requires 3.5, which requires 3.0, which requires 2.0, while 4.0
 * and 4.5 are checked on their own. Process checks find an executable from an install-location
 * registry value and treat it as running when it cannot be opened for read-write. Most methods
 * catch exceptions, print the stack trace and return a fixed fallback, usually false;
 * isWindows8AndAbove falls back to true.
 */
package com.ibm.team.concert.winshell.im.selector;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.eclipse.core.runtime.CoreException;

public class Util {

	public static final String PLUGIN_ID = "com.ibm.team.concert.dotnet.im.selector";	 //$NON-NLS-1$
	
    /**
     * The "v"-prefixed values are folder names appended to the .NET InstallRoot path, while
     * display names such as NET_FRAMEWORK_4_0_VERSION go into the message strings.
     */
    private static final String NET_FRAMEWORK_3_5_VERSION = "v3.5"; //$NON-NLS-1$
    private static final String NET_FRAMEWORK_3_5_SP1_VERSION = "Microsoft .NET Framework 3.5 SP1"; //$NON-NLS-1$
    private static final String NET_FRAMEWORK_4_0_VERSION = "Microsoft .NET Framework 4.0"; //$NON-NLS-1$
    private static final String NET_FRAMEWORK_4_5_VERSION = "Microsoft .NET Framework 4.5"; //$NON-NLS-1$
    private static final String NET_FRAMEWORK_3_0_VERSION = "v3.0"; //$NON-NLS-1$
    /**
     * Folder under the .NET InstallRoot where isVS20FrameworkAvailable looks for regasm.exe.
     */
    private static final String FRAMEWORK_2_0_VERSION = "v2.0.50727";	 //$NON-NLS-1$
    private static final String RTC_WIN_INSTALL_LOC_REGKEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC Winshell Client\\InstallLocation";	 //$NON-NLS-1$
    /**
     * Parent key whose subkeys CanSupportOverlayIcons counts as registered overlay handlers.
     */
    private static final String SHELLOVERLAYS_REGKEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\ShellIconOverlayIdentifiers"; //$NON-NLS-1$
    /**
     * Visual Studio version numbers inserted into
     * HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\VisualStudio\<version>\InstallDir.
     */
    public static final String VS_2005_VERSION = "8.0";	 //$NON-NLS-1$
    public static final String VS_2008_VERSION = "9.0";		 //$NON-NLS-1$
    public static final String VS_2010_VERSION = "10.0";		 //$NON-NLS-1$
    /**
     * Lowest value of the v4 Full Release registry entry that isVS45FrameworkAvailable accepts, so
     * 378388 fails and 378389 passes.
     */
    public static final Integer NET_FRAMEWORK_4_5_VERSION_NUMBER = 378389; 
	public static final Double Windows7Ver = 6.1;
	/**
	 * Compared with the CurrentVersion registry string parsed as a double, so "6.2" and "6.3"
	 * count as Windows 8 and above while "6.1" does not.
	 */
	public static final Double Windows8Ver = 6.2;
    
	/**
	 * Executable names passed to isApplicationRunning and joined into the listOfRunningProcesses
	 * result.
	 */
	public static final String PROCESS_VS = "devenv.exe";	 //$NON-NLS-1$
	public static final String PROCESS_SCM = "scm.exe";	 //$NON-NLS-1$
	public static final String PROCESS_HELP = "help.exe";	 //$NON-NLS-1$
	public static final String PROCESS_EXPLORER = "explorer.exe";	 //$NON-NLS-1$
	
	/**
	 * Inserted between names in listOfRunningProcesses, for example "devenv.exe, scm.exe".
	 */
	public static final String SEPERATOR = ", "; //$NON-NLS-1$
 
	/**
	 * True only when the InstallDir value for the given version is non-empty and devenv.exe exists
	 * there as a regular file; a provider CoreException is printed and gives false.
	 */
	public static boolean isVsVersionAvailable(String version){
		try
		{
		    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		    String vsnetRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\VisualStudio\\" + version + "\\InstallDir"; //$NON-NLS-1$ //$NON-NLS-2$
		    String vsnetInstallDir = provider.regRead(vsnetRegHive);
		    if (vsnetInstallDir != null && vsnetInstallDir.length() > 0){
		        File file = new File(vsnetInstallDir, "devenv.exe"); //$NON-NLS-1$

		    	if(file.isFile())
		    		return true;
		    	return false;
		    }
		}
		catch (CoreException e)
		{
		    e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Checks .Net Framework v2.0 is available
	 * @return returns true if v2.0 is available
	 */
	private static boolean isVS20FrameworkAvailable() {
		try
		{
		    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		    String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
		    String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);
		    
		    // The 2.0 folder is appended to the install root, and regasm.exe must be a regular
		    // file inside it.
		    String vsFrameworkInstallDir = vsFrameworkRootInstallDir + "\\" + FRAMEWORK_2_0_VERSION;
	        File file = new File(vsFrameworkInstallDir, "regasm.exe");

	    	if(file.isFile())
	    		return true;
	    	return false;
		}
		catch (CoreException e)
		{
		    e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Checks .Net Framework v3.0 is available
	 * @return returns true if v3.0 is available
	 */
	private static boolean isVS30FrameworkAvailable()  
	{ 
		try
		{
		    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		    String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
		    String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);	    
		    
		    // 3.0 fails whenever 2.0 fails; for 3.0 itself only the v3.0 directory has to exist,
		    // and no file inside it is checked.
		    if(!isVS20FrameworkAvailable())
		    	return false;
		    
		    
		    String vsFrameworkInstallDir = vsFrameworkRootInstallDir + "\\" + NET_FRAMEWORK_3_0_VERSION;
	        File f = new File(vsFrameworkInstallDir);
	        if(f.isDirectory())
	        	return true;
	        
		}
		catch (CoreException e)
		{
		    e.printStackTrace();
		}
		return false;
	} 
	
	/**
	 * Checks .Net Framework v3.5 is available
	 * @return returns true if v3.5 is available
	 */
	private static boolean isVS35FrameworkAvailable()  
	{ 
		try
		{
		    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		    String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
		    String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);	    
		    // Unlike the 2.0 and 3.0 checks, a missing install root is rejected before any path is
		    // built.
		    if(vsFrameworkRootInstallDir == null)
		    	return false;
		    
		    if(!isVS30FrameworkAvailable())
		    	return false;
		    
		    // Both the v3.5 directory and MSBuild.exe inside it must exist.
		    String vsFrameworkInstallDir = vsFrameworkRootInstallDir + "\\" + NET_FRAMEWORK_3_5_VERSION;
	        File f = new File(vsFrameworkInstallDir);
	        if(!f.isDirectory())
	        	return false;
	        
		    File file = new File(vsFrameworkInstallDir, "MSBuild.exe");

	    	if(file.isFile())
	    		return true;
	    }
		catch (CoreException e)
		{
		    e.printStackTrace();
		}
	    return false;
	} 

	public static boolean isVS35SP1FrameworkAvailable()  
	{ 
		try
		{
			// The whole 3.5, 3.0 and 2.0 chain must pass before the service pack value is read.
			if(!isVS35FrameworkAvailable())
				return false;
			
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			
			// HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\NET Framework Setup\NDP\v3.5, SP, (Dword : 00000001)
			String spVer = provider.regRead("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v3.5\\SP"); //$NON-NLS-1$
			if(spVer == null)
				return false;
			// The SP value must parse to an integer of at least 1: "1" passes, "0" fails, and a
			// non-numeric string is swallowed by the empty catch and falls through to false.
			try {
				 if( Integer.parseInt(spVer) >= 1)
					 return true;
			}
			catch(NumberFormatException nfex)
			{
			}
		}
		catch (CoreException e)
		{
		    e.printStackTrace();
		}
		return false;
	} 
	
	
	public static boolean isVS40FrameworkAvailable()  
	{ 
		try
		{
		    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		    String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
		    String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);	    
		    // Collects the folders under the install root whose names start with "v4.", such as
		    // "v4.0.30319"; a null install root makes the File constructor throw
		    // NullPointerException, which the generic catch turns into false.
		    String possibleDotNet40Folders[] = getPossibleDotNet40Folders(new File(vsFrameworkRootInstallDir));
		    
		    if(possibleDotNet40Folders != null)
		    {
			    // The first listed folder that is a directory holding MSBuild.exe is enough; a
			    // null listing skips the loop and gives false.
			    for(int i = 0; i < possibleDotNet40Folders.length; i++ )
			    {
			    	String vsFrameworkInstallDir = vsFrameworkRootInstallDir + "\\" + possibleDotNet40Folders[i];
			        File f = new File(vsFrameworkInstallDir);
			        if(f.isDirectory())
			        {
			        	File file = new File(vsFrameworkInstallDir, "MSBuild.exe"); //$NON-NLS-1$
	
			        	if(file.isFile())
			        		return true;
			        }
			    }
		    }
		    return false;
	    }
		catch (CoreException e)
		{
		    e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	} 

	
	//check for 4.5
	public static boolean isVS45FrameworkAvailable()  
	{ 
		try
		{
		    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		    String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full\\Release"; //$NON-NLS-1$
		    String frameworkVerAsString = provider.regRead(vsFrameworkRegHive, 512);
		    
		    if(frameworkVerAsString == null)
		    	return false;
		    
		    // A non-numeric Release value throws NumberFormatException, which is caught below so
		    // the method returns false.
		    int frameworkVer = Integer.parseInt(frameworkVerAsString);
		    if(frameworkVer < NET_FRAMEWORK_4_5_VERSION_NUMBER)
		    	return false;
		    	
		    return true;
		}
		catch (CoreException e)
		{
		    e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Case-sensitive prefix match on the entry name; the directory argument is not used.
	 */
	private static class FilenamePatternFilter implements FilenameFilter
	{
		String pattern;
		public FilenamePatternFilter(String pattern_)
		{
			pattern = pattern_;
		}
		
		public boolean accept(File dir, String name) {
			if(name == null || !name.startsWith(pattern))
				return false;
			return true;
		}
	}
	
	/**
	 * Returns bare names, not full paths, so callers must prefix the root themselves; File.list
	 * returns null when root is not a readable directory.
	 */
	private static String[] getPossibleDotNet40Folders(File root)
	{
		 return root.list(new FilenamePatternFilter("v4."));
	}
	
	/**
	 * Returns the 4.0 display name followed by a newline when 4.0 is detected, otherwise an empty
	 * string.
	 */
	public static String getAvailableDotNetFrameworks()
	{
		String message = ""; //$NON-NLS-1$
		
		if(isVS40FrameworkAvailable())
			message = message + NET_FRAMEWORK_4_0_VERSION + "\n"; //$NON-NLS-1$
		
		return message;
	}
	
	/**
	 * Always returns the 4.0 display name plus a newline, whatever is installed.
	 */
	public static String getRequiredDotNetFrameworks()
	{
		String message = ""; //$NON-NLS-1$
		message = message + NET_FRAMEWORK_4_0_VERSION + "\n"; //$NON-NLS-1$

		return message;
	}
	
	
	/**
	 * 4.0 is the only requirement; neither the 3.x chain nor the 4.5 check is consulted.
	 */
	public static boolean isMinDotNetFrameworkAvailable()
	{
		return isVS40FrameworkAvailable();
	}
	
	public static boolean isWindows8AndAbove()
	{
		try
		{
		    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		    String windowsVersionHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\CurrentVersion"; //$NON-NLS-1$
		    String windowsVersionAsString = provider.regRead(windowsVersionHive, 256);
		    
		    // A missing version value counts as Windows 8 or later, as does any exception below,
		    // including a version string that does not parse.
		    if(windowsVersionAsString == null)
		    	return true;
		    
		    // Example: "6.1" parses to 6.1, which is below 6.2, so the method returns false; "6.3"
		    // returns true.
		    Double windowsVersion = Double.parseDouble(windowsVersionAsString);
		    if(windowsVersion >= Windows8Ver)
		     	return true;
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			return true;
		}
		return false;
	}
		
    /**
     * @return True if RTC.NET is installed
     */
    public static boolean isRtcNetAlreadyInstalled() {
        try
        {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\InstallLocation"; //$NON-NLS-1$
            String rtcNetInstallDirectory = provider.regRead(rtcNetInstallRegHive);
            // Only a non-empty install location is examined further; if neither bin nor 3rd Party
            // exists as a directory, the method returns false.
            if (rtcNetInstallDirectory != null && rtcNetInstallDirectory.length() > 0){
                File bin = new File(rtcNetInstallDirectory, "bin"); //$NON-NLS-1$
                if (bin.exists() && bin.isDirectory()) {
                    // If bin exists, its contents alone decide the result
                    if (bin.list().length > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
                // If there is no bin directory, check for the 3rd party directory
                File thirdParty = new File(rtcNetInstallDirectory, "3rd Party"); //$NON-NLS-1$
                if (thirdParty.exists() && thirdParty.isDirectory()) {
                    // 3rd party exists and isn't empty, so consider as installed
                    if (thirdParty.list().length > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch(Exception e) {
            // Any exception, including a NullPointerException when File.list returns null, is
            // printed and the method returns false.
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * Checks Visual Studio, then help, then scm in that order and joins the names of those found
     * running with SEPERATOR. With Visual Studio and scm running the result is "devenv.exe,
     * scm.exe". Returns null, not an empty string, when none are running.
     */
    public static String listOfRunningProcesses()
    {
		StringBuffer listOfProcesses = new StringBuffer();
		
		if(isVsRunning())
		{
			listOfProcesses.append(PROCESS_VS);
		}
		
		if(isVsHelpRunning())
		{
			// The separator is added only after a name already present, so the result never starts
			// with ", ".
			if(listOfProcesses.length() > 0)
				listOfProcesses.append(SEPERATOR);
			listOfProcesses.append(PROCESS_HELP);
		}
		
		if(isScmRunning())
		{
			if(listOfProcesses.length() > 0)
				listOfProcesses.append(SEPERATOR);
			listOfProcesses.append(PROCESS_SCM);
		}
		
		if(listOfProcesses.length() > 0)
			return listOfProcesses.toString();
		else
			return null;
    }
    
    /**
     * Looks for help.exe under the RTC.NET install location followed by \Help\eclipse.
     */
    private static boolean isVsHelpRunning()
    {
        try
        {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\InstallLocation"; //$NON-NLS-1$
            String rtcNetHelpDirectory = provider.regRead(rtcNetInstallRegHive);
            rtcNetHelpDirectory += "\\Help\\eclipse"; //$NON-NLS-1$
            if (rtcNetHelpDirectory != null && rtcNetHelpDirectory.length() > 0){
					return isApplicationRunning(rtcNetHelpDirectory, PROCESS_HELP);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Looks for scm.exe under the RTC.NET install location followed by \3rd
     * Party\scmtools\eclipse.
     */
    private static boolean isScmRunning()
    {
        try
        {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String rtcNetInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC.NET Client\\InstallLocation"; //$NON-NLS-1$
            String rtcNetInstallDirectory = provider.regRead(rtcNetInstallRegHive);
            rtcNetInstallDirectory += "\\3rd Party\\scmtools\\eclipse"; //$NON-NLS-1$
            if (rtcNetInstallDirectory != null && rtcNetInstallDirectory.length() > 0){
				return isApplicationRunning(rtcNetInstallDirectory, PROCESS_SCM);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return false;

    }


	/**
	 * Visual Studio counts as running when devenv.exe is in use for 8.0 or 9.0, or for 10.0 while
	 * isInstallationIntoVS2010Supported returns true, which it always does.
	 */
	private static boolean isVsRunning()
	{
		if(isVsRunning(VS_2005_VERSION) || isVsRunning(VS_2008_VERSION) || 
				(isInstallationIntoVS2010Supported() && isVsRunning(VS_2010_VERSION)))
			return true;
		else
			return false;
	}
	
	private static boolean isVsRunning(String version){
        String vsnetRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\VisualStudio\\" + version + "\\InstallDir"; //$NON-NLS-1$ //$NON-NLS-2$
        return checkForARunningProcess(vsnetRegHive, PROCESS_VS);
	}
	
	/**
	 * Reads an install directory from regkey and tests processName inside it; an empty or missing
	 * value, or any exception, gives false.
	 */
	private static boolean checkForARunningProcess(String regkey, String processName){
        try
        {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            //HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\VisualStudio\8.0\InstallDir
            String processInstallDir = provider.regRead(regkey);
            if (processInstallDir != null && processInstallDir.length() > 0){
               return isApplicationRunning(processInstallDir, processName);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * Uses the Winshell client install location rather than the RTC.NET one; a CoreException from
	 * ScmRunning is printed here and gives false.
	 */
	public static boolean isWinScmRunning()
	{
        try
        {
            String rtcWinInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC Winshell Client\\InstallLocation"; //$NON-NLS-1$
    		return ScmRunning(rtcWinInstallRegHive);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * Appends \3rd Party\scmtools\eclipse to the registry value and tests scm.exe there; a
	 * CoreException from the provider propagates to the caller.
	 */
	private static boolean ScmRunning(String installRegistryHive) throws CoreException
	{
        IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
        String winexpIntegrationInstDir = provider.regRead(installRegistryHive);
        winexpIntegrationInstDir = winexpIntegrationInstDir + "\\3rd Party\\scmtools\\eclipse"; //$NON-NLS-1$
        if (winexpIntegrationInstDir != null && winexpIntegrationInstDir.length() > 0){
			return isApplicationRunning(winexpIntegrationInstDir, PROCESS_SCM);
        }
        return false;
    }
	
	/**
	 * Uses the fixed path C:\Windows, so only explorer.exe in that folder is inspected.
	 */
	public static boolean isWinExplorerRunning()
	{
		return isApplicationRunning("C:\\Windows", PROCESS_EXPLORER); //$NON-NLS-1$
	}
	
    /**
     * Returns true only when path\filename is a regular file that cannot be opened for read-write,
     * which the code takes to mean the executable is in use. If the file opens, the result is
     * false whether or not tryLock gets a lock. A missing file also gives false.
     */
    private static boolean isApplicationRunning(String path, String filename) {
		
		RandomAccessFile randomFile = null;
		FileLock lock = null;
       
		try
        {
    		File file = new File(path, filename);

            if(file.isFile())
            {
                try {
					randomFile = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
				} catch (FileNotFoundException e) {
					// The file cannot be opened for writing, so treat it as in use
					e.printStackTrace();
					return true;
				}
                // Any lock obtained here is released, and the file closed, in the finally block
                // before the method returns.
                lock = randomFile.getChannel().tryLock();
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            try {
                if (lock != null) {
                    lock.release();
                }
                if (randomFile != null) {
                    randomFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        return false;
    }
    
    /**
     * This method and the next two delegate to the job when the context is an IAgentJob; any other
     * context, including null, gives false.
     */
    public static boolean isInstall(ISelectionExpression.EvaluationContext context) {
    	if (context instanceof IAgentJob) {
    		IAgentJob job = (IAgentJob)context;
    		return job.isInstall();
    	}
    	return false;
    }

    public static boolean isUpdate(ISelectionExpression.EvaluationContext context) {
    	if (context instanceof IAgentJob) {
    		IAgentJob job = (IAgentJob)context;
    		return job.isUpdate();
    	}
    	return false;
    }
    
    public static boolean isUninstall(ISelectionExpression.EvaluationContext context) {
    	if (context instanceof IAgentJob) {
    		IAgentJob job = (IAgentJob)context;
    		return job.isUninstall();
    	}
    	return false;
    }

	/**
	 * Uses the same version rule as isVsRunning, but checks that devenv.exe is installed rather
	 * than running.
	 */
	public static boolean isSupportedVsInstalled() {
		if (isVsVersionAvailable(VS_2005_VERSION) || isVsVersionAvailable(VS_2008_VERSION) || 
				(isInstallationIntoVS2010Supported() && isVsVersionAvailable(VS_2010_VERSION))) {
			return true;
		}
		return false;
	}

    public static boolean isInstallationIntoVS2010Supported() {
        return true;
    }	

    /**
     * Only the presence of a non-empty install location value is checked; the folder itself is not
     * examined.
     */
    public static boolean isWinShellIntgAlreadyInstalled() {
        try
        {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            // Read install location from registry
            String installRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\RTC Winshell Client\\InstallLocation"; //$NON-NLS-1$
            String installDirectory = provider.regRead(installRegHive, 256);

            if (installDirectory != null && installDirectory.length() > 0){
            		return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
	/**
	 * Counts the subkeys of the overlay identifiers key, and a null subkey list gives false.
	 * Example: four registered handlers give true only on Windows 8 and above, and five give false
	 * on any version.
	 */
	static boolean CanSupportOverlayIcons() {		
		 try
	    {
	        IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
	        //HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\Explorer\ShellIconOverlayIdentifiers
	        String[] shellExtensionGuids = provider.regGetSubkeys(SHELLOVERLAYS_REGKEY, 3, 256);
	        if (shellExtensionGuids == null){
	        	return false;
	        }
	        // Overlays are supported only while the number of registered overlay
	        // handlers stays at or below the limit (four on Windows 8 and above, three otherwise).
	        if (isWindows8AndAbove()) {
	        	if (shellExtensionGuids.length <= 4)
	        		return true;
	        }
	        else {
	        	if (shellExtensionGuids.length <= 3)
		        	return true;
	        }
	    }
	    catch (CoreException e)
	    {
	        // Only CoreException is caught here; isWindows8AndAbove handles its own failures by
	        // answering true, which selects the limit of four.
	        e.printStackTrace();
	    }
		return false; 
	}
}
