/*
 * Static probes of the Windows machine used by the selection checks, combining registry reads
 * through the platform operations provider with file-system tests. The .NET checks chain, each
 * newer version requiring the older one, so the 3.5 SP1 test walks 2.0, 3.0 and 3.5 before reading
 * the service pack value. Process checks locate executables from registry paths and treat a file
 * that cannot be opened for writing as running. The probes catch exceptions, print them and answer
 * false, so a missing key or provider failure reads as absent.
 */
package com.ibm.team.concert.msscci.im.selector;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

@SuppressWarnings("nls")
public class Util {

	/**
	 * Plug-in identifier used for the statuses this package creates.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.concert.msscci.im.selector"; //$NON-NLS-1$

    private static final String NET_FRAMEWORK_3_5_VERSION = "v3.5"; //$NON-NLS-1$

    private static final String NET_FRAMEWORK_3_0_VERSION = "v3.0"; //$NON-NLS-1$

    private static final String FRAMEWORK_2_0_VERSION = "v2.0.50727"; //$NON-NLS-1$

	public static final String PROCESS_SCM = "scm.exe";
	public static final String PROCESS_HELP = "help.exe";
	/**
	 * Placed between process names in the message built by listOfRunningProcesses.
	 */
	public static final String SEPERATOR = ", ";
	
    /**
     * Reads the .NET install root from the registry and reports 2.0 present when regasm.exe exists
     * as a file in its v2.0.50727 folder.
     */
    private static boolean isVS20FrameworkAvailable() {
        try {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
            String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);
            String vsFrameworkInstallDir = vsFrameworkRootInstallDir
                    + "\\" + FRAMEWORK_2_0_VERSION; //$NON-NLS-1$
            return (new File(vsFrameworkInstallDir, "regasm.exe")).isFile(); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires the 2.0 check to pass and a v3.0 directory under the same install root; no file
     * inside that directory is checked.
     */
    private static boolean isVS30FrameworkAvailable() {
        try {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
            String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);
            if (!isVS20FrameworkAvailable())
                return false;
            String vsFrameworkInstallDir = vsFrameworkRootInstallDir
                    + "\\" + NET_FRAMEWORK_3_0_VERSION; //$NON-NLS-1$
            File f = new File(vsFrameworkInstallDir);
            return f.isDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fails early on a missing install root, then needs the 3.0 chain, a v3.5 directory and an
     * MSBuild.exe file inside it.
     */
    private static boolean isVS35FrameworkAvailable() {
        try {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
            String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);
            if (vsFrameworkRootInstallDir == null)
                return false;
            if (!isVS30FrameworkAvailable())
                return false;
            String vsFrameworkInstallDir = vsFrameworkRootInstallDir
                    + "\\" + NET_FRAMEWORK_3_5_VERSION; //$NON-NLS-1$
            File f = new File(vsFrameworkInstallDir);
            if (!f.isDirectory()) {
                return false;
            }
            return (new File(vsFrameworkInstallDir, "MSBuild.exe")).isFile(); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs the 3.5 chain plus the NDP v3.5 SP registry value parsed as an integer of at least 1:
     * "1" gives true, "0" false; a null or non-numeric value makes parseInt throw
     * NumberFormatException, which answers false.
     */
    public static boolean isVS35SP1FrameworkAvailable() {
        try {
            if (!isVS35FrameworkAvailable())
                return false;
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String spVer = provider
                    .regRead("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v3.5\\SP"); //$NON-NLS-1$
            try {
                if (Integer.parseInt(spVer) >= 1)
                    return true;
                else
                    return false;
            } catch (java.lang.NumberFormatException e) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists entries of the install root whose names start with "v4." (for instance v4.0.30319) and
     * answers true at the first one that is a directory holding MSBuild.exe. A root that is not a
     * readable directory makes list return null, which answers false; a null root makes the File
     * constructor throw, caught as false.
     */
    public static boolean isVS40FrameworkAvailable() {
        try {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String vsFrameworkRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot"; //$NON-NLS-1$
            String vsFrameworkRootInstallDir = provider.regRead(vsFrameworkRegHive);
            String[] possibleDotNet40Folders = getPossibleDotNet40Folders(new File(
                    vsFrameworkRootInstallDir));
            if (possibleDotNet40Folders == null)
                return false;
            for (int i = 0; i < possibleDotNet40Folders.length; i++) {
                String vsFrameworkInstallDir = vsFrameworkRootInstallDir
                        + "\\" + possibleDotNet40Folders[i]; //$NON-NLS-1$
                File f = new File(vsFrameworkInstallDir);
                if (f.isDirectory() && (new File(vsFrameworkInstallDir, "MSBuild.exe")).isFile())
                    return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prefix match only, so any v4.x folder qualifies.
     */
    private static String[] getPossibleDotNet40Folders(File root) {
        return root.list(new FilenamePatternFilter("v4."));
    }

    /**
     * The minimum accepted framework is 3.5 SP1; the 4.0 probe takes no part here.
     */
    public static boolean isMinDotNetFrameworkAvailable() {
        return isVS35SP1FrameworkAvailable();
    }

    /**
     * True only when SCCServerPath holds a non-empty path naming an existing regular file; a null
     * or empty value, a missing file or a directory all give false.
     */
    public static boolean isJazzMsScciAlreadyInstalled() {
        try {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String msscciDll = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\JazzMsScciProvider\\SCCServerPath"; //$NON-NLS-1$
            String msscciDLLPath = provider.regRead(msscciDll);
            if (msscciDLLPath == null)
                return false;
            if (msscciDLLPath.length() <= 0) {
                return false;
            }
            File msscciFile = new File(msscciDLLPath);
            if (msscciFile.exists() && msscciFile.isFile()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

	/**
	 * Reads the same SCCServerPath value and asks whether that DLL is held open by another
	 * process.
	 */
	public static boolean isMsScciBeingUsed()
	{
		try {
            IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
            String dllRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\JazzMsScciProvider\\SCCServerPath"; //$NON-NLS-1$
            String dllPath = provider.regRead(dllRegHive);
            if (dllPath == null)
                return false;
    		if (dllPath.length() <= 0) {
    			return false;
    		}
            return isApplicationRunning(dllPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}
	
	/**
	 * Returns a comma-separated list of blocking processes, e.g. "help.exe, scm.exe" when both run
	 * or just "scm.exe", and null rather than an empty string when none run. The separator goes in
	 * only once something is already in the buffer.
	 */
	public static String listOfRunningProcesses(){

		StringBuffer listOfProcesses = new StringBuffer();
		if( isHelpRunning()  ){
			if( listOfProcesses.length() > 0 )
				listOfProcesses.append( Util.SEPERATOR );
			listOfProcesses.append( Util.PROCESS_HELP );
		}

		if( isScmRunning() ){
			if( listOfProcesses.length() > 0 )
				listOfProcesses.append( Util.SEPERATOR );
			listOfProcesses.append( Util.PROCESS_SCM );
		}

		if( listOfProcesses.length() > 0 ){
			return listOfProcesses.toString();
		}
		else
			return null;
	}
	
	/**
	 * 
	 * @return true if help.exe is running
	 */
	private static boolean isHelpRunning(){

		// Builds a path from the HelpExePath value with help.exe appended, then checks help.exe
		// under it; any exception is printed and reported as not running.
		try{
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String helpInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\JazzMsScciProvider\\HelpExePath"; //$NON-NLS-1$
			String helpDirectory = provider.regRead(helpInstallRegHive) + "\\" + PROCESS_HELP; 
			if( helpDirectory == null )
				return false;
			if( helpDirectory.length() <= 0 )
				return false;
			return Util.isApplicationRunning(helpDirectory, PROCESS_HELP);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;

	}
	
	
	/**
	 * Check if scm.exe is running
	 * 
	 * @return true if running
	 *         false otherwise
	 */
	private static boolean isScmRunning(){

		// Looks for scm.exe inside the eclipse folder under the ScmToolsPath value; exceptions
		// count as not running.
		try{
		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		String  scmInstallRegHive = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\JazzMsScciProvider\\ScmToolsPath"; //$NON-NLS-1$
		String scmInstallDirectory = provider.regRead(scmInstallRegHive) + "\\eclipse"; 
		if( scmInstallDirectory == null )
			return false;
		if( scmInstallDirectory.length() <= 0 )
			return false;
		return Util.isApplicationRunning(scmInstallDirectory, PROCESS_SCM);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Generic form of the probes above: reads an install folder from the given key and checks the
	 * named executable there, with null or empty values answering false.
	 */
	private static boolean checkForARunningProcess(String regkey, String processName){
		try{
		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		String processInstallDir = provider.regRead(regkey); 
		if( processInstallDir == null )
			return false;
		if( processInstallDir.length() <= 0 )
			return false;
		return Util.isApplicationRunning(processInstallDir, processName);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Joins folder and file name and hands the absolute path to the single-path check.
	 */
	private static boolean isApplicationRunning(String path, String filename){
		File file = new File(path, filename);	   
		return isApplicationRunning(file.getAbsolutePath());
	}
	
    /**
     * Check if the file is running. 
     * The logic is to see if we can open the file with RandomAccessFile, 
     * if the file is already open then it will fail.
     * 
     * @param filepath
     * 		Full path to a file to check
     * 
     * @return
     *       "true" if the file is running
     *       "false" if it cannot be confirmed
     */
    private static boolean isApplicationRunning(String filepath)
    {
	   RandomAccessFile randomFile = null;
  	   FileLock lock = null;
    	try {
    		
    		File file = new File(filepath);	
    		// A missing path or a directory is never reported as running; the method falls through
    		// to false.
    		if( file.isFile() ){
		    	try{
		    		randomFile = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
		    	}
		    	catch(FileNotFoundException ex){
		    		ex.printStackTrace();
		    		return true;
		    	}
		    	
	            // The lock only follows a successful open; the finally block releases it and
	            // closes the file, and the result stays false.
	            lock = randomFile.getChannel().tryLock();
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
    	finally{
    		try{
    			
	            if( lock != null )
	            	lock.release();
	            if(randomFile != null)
	            	randomFile.close();
    		}
    		catch(IOException ex){
    			ex.printStackTrace();
    		}
    	}
    	
    	return false;
    }
	
	
	/**
	 * True only for an InstallJob context that reports itself as an install; any other context,
	 * including null, gives false.
	 */
	public static boolean isInstall(ISelectionExpression.EvaluationContext context){
		if( context instanceof InstallJob)
			return ((InstallJob)context).isInstall();
		return false;
	}

	/**
	 * Mirror of isInstall for UninstallJob contexts.
	 */
	public static boolean isUninstall(ISelectionExpression.EvaluationContext context){
		if( context instanceof UninstallJob)
			return ((UninstallJob)context).isUninstall();
		return false;
	}
	/**
	 * Accepts names starting with the given prefix; null names are rejected.
	 */
	private static class FilenamePatternFilter implements FilenameFilter{
		String pattern;
		public FilenamePatternFilter(String pattern){
			this.pattern = pattern;
		}

		public boolean accept(File dir, String name) {
		      if ((name != null) && name.startsWith(pattern)) {
		          return true;
		      } 
		      return false;
		}
	}
}
