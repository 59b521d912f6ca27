/*
 * Decides from a registry value string whether to run the bundled MDAC installer, and if so runs
 * it silently from a given directory. run stores its two arguments in static fields that the
 * parsing helpers read, so those fields must be set before either helper is called. All results
 * and errors go to the supplied PrintWriter; nothing is returned to the caller.
 */
package com.ibm.team.mdac.install;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class MDACInstall {
	
	public static void main(String[] args) {
		run(args);
	}
	
	private static String installLocation = "";
	private static String MDACRegistryValue = "";
	/**
	 * Compared as a double against the parsed installed version, so "2.7" and "2.70" are equal.
	 */
	private static double MINIMUM_MDAC_Version = 2.70;

	public static void run(String[] args) {
		run(args, new PrintWriter(System.out, true));
	}
	
	
	/**
	 * Needs at least two arguments: the installer directory and the registry value; fewer throws
	 * ArrayIndexOutOfBoundsException before anything is logged.
	 */
	public static void run(String [] args, PrintWriter outLog){
		installLocation = args[0];
		MDACRegistryValue = args[1];
		if(isMDACInstalled()){
			// A value that fails to parse comes back as 0, so it counts as below the minimum and
			// triggers an install.
			if(getMDACVersionInstalled()<MINIMUM_MDAC_Version){
				outLog.println("The current version of MDAC that is found on the system is "+getMDACVersionInstalled());
				outLog.println("This is below the minimum required MDAC version of "+MINIMUM_MDAC_Version);
				installMDAC(outLog);
			}else{
				outLog.println("The current version of MDAC that is found on the system is "+getMDACVersionInstalled());
				outLog.println("This is equal or above the minimum required MDAC version of "+MINIMUM_MDAC_Version+".  Skipping MDAC Installation.");
			}
		}else{
			outLog.println("No MDAC version was found on the system.");
			installMDAC(outLog);
		}
	}
	
	/******************************************************************************
	 * Checks whether MDAC is installed
	 * @return true if MDAC is installed, false if MDAC is not installed
	 ******************************************************************************/
	private static boolean isMDACInstalled(){
		if(MDACRegistryValue.startsWith("MDACVer.Version")){
			return true;
		}else{
			return false;
		}
	}
	
	/******************************************************************************
	 * Gets the currently installed version of MDAC and returns it as a double
	 * @return Double version of MDAC.  Returns 0 if error occurred.
	 ******************************************************************************/
	private static double getMDACVersionInstalled(){
		// For "MDACVer.Version.2.81" this leaves "2.81", which parses to 2.81 and is not below
		// 2.70, so installation is skipped.
		String MDACCurrentVersion = MDACRegistryValue.replaceFirst("MDACVer.Version.","");
		try{
			if(isMDACInstalled() && Double.valueOf(MDACCurrentVersion) != null){
				return Double.valueOf(MDACCurrentVersion);
			}else{
				return 0;
			}
		}catch(NumberFormatException e){
			return 0;
		}
	}
	
	/**************************************************************************************
	 * Install MDAC Package through the MDAC_TYP executable
	 * Assumes the file is executable
	 * 
	 **************************************************************************************/
	private static void installMDAC(PrintWriter outLog){
		
		outLog.println("Installing MDAC package");
		String [] cmdLine = {"cmd", "/c", "mdac_typ.exe /Q /C:\"setup /QNT\""};
		try {
			// cmd resolves mdac_typ.exe relative to this working directory, so installLocation
			// must contain it.
			Process process = Runtime.getRuntime().exec(cmdLine,null,new File(installLocation));
			// Blocks until the installer exits so that its exit code can be read.
			process.waitFor();
			int exitCode = process.exitValue();
			if(exitCode!=0){
				outLog.println("Error installing MDAC. Exit Code: "+String.valueOf(exitCode));
			}else{
				outLog.println("MDAC Installation Successful.");
			}
		} catch (IOException e) {
			outLog.println("IOException was produced");
			e.printStackTrace(outLog);
		} catch (InterruptedException e) {
			outLog.println("InterruptedException was produced");
			e.printStackTrace(outLog);
		}
	}	
}
