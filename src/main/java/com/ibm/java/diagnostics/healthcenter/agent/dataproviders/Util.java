package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Health Center utility class.
 * Provides common features supporting Health Center work.
 * 
 */
public class Util {
	
	private static String javaLevel = System.getProperty("java.runtime.version");
	private static String specLevel = System.getProperty("java.specification.version");
	private static String vmVersion = System.getProperty("java.vm.version");
	
	private static String vmLevel = System.getProperty("java.fullversion");
	
	private static String osName = System.getProperty("os.name");
	
	private static final String REALTIME_IDENTIFIER = "real-time";
	private static final String SOFT_REALTIME_IDENTIFER = "srt";
	
	private static final String ZOS = "z/OS";

	public static final int JAVA6_SR4 = 20090330;
	public static final int JAVA5_SR10 = 20090601;
	public static final int JAVA626_SR1 = 20110921;

	private static final Pattern VM_DATE_PATTERN = Pattern.compile("(.*)(\\d{8})(.*)");
	private static final String BLANK = "";

	// Overrides the detected spec and runtime versions
	public static void overrideJavaVersion(String newSpecLevel, String newJavaLevel){
		// Later calls to getJavaLevel and getServiceRefreshNumber use these values.
		specLevel = newSpecLevel;
		javaLevel = newJavaLevel;
	}
	
	/*
	 * Checks if VM is J9 real-time VM
	 */
	public static boolean isRealTimeVM(){
		boolean returnValue = false;
 		
		if (vmLevel.contains(REALTIME_IDENTIFIER)){
			// Real-time VM 
			returnValue = true;
		} else {
			// See if the real-time property flag is set
			if (System.getProperty("com.ibm.jvm.realtime") != null){
				returnValue = System.getProperty("com.ibm.jvm.realtime").contains("hard");
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Unlike isRealTimeVM, this needs an IBM vendor string and excludes soft real-time level
	 * strings.
	 */
	public static boolean isHardRealTimeVM(){
		boolean returnValue = false;
		
		if (!System.getProperty("java.vm.vendor").contains("IBM")){
			// Not an IBM VM!
			return returnValue;
		}
		
		if (vmLevel.contains(REALTIME_IDENTIFIER) && !vmLevel.contains(SOFT_REALTIME_IDENTIFER)){
			// Real-time VM 
			returnValue = true;
		} else {
			// See if the real-time property flag is set
			if (System.getProperty("com.ibm.jvm.realtime") != null){
				returnValue = System.getProperty("com.ibm.jvm.realtime").contains("hard");
			}
		}
		
		return returnValue;
	}
	
	public static boolean vmHasLOATracePoints(){
		int currentVMLevel = convertStringDateToInt(getVMLevel(vmLevel));
		
		if (getJavaLevel() > 6){
			return true;
		}
		// Java 6 must be strictly past its threshold, while Java 5 may equal its own.
		if (getJavaLevel() == 6 && currentVMLevel > JAVA6_SR4){
			return true;
		}
		if (getJavaLevel() == 5 && currentVMLevel >= JAVA5_SR10){
			return true;
		}
		return false;
	}
	
	public static boolean vmHasJ9MethodLookup(){
		int currentVMLevel = convertStringDateToInt(getVMLevel(vmLevel));
		return is26VMOrLater() && currentVMLevel >= JAVA626_SR1;
	}
	
	public static boolean j9DmpTrcAvailable(){
		int currentVMLevel = convertStringDateToInt(getVMLevel(vmLevel));
		// Java 7 passes regardless of service level.
		if (is26VMOrLater()){
			// If we're on Java 26+ still need to check the service level but can accept Java 7 right away
			return currentVMLevel >= JAVA626_SR1 || Util.getJavaLevel() == 7;
		} else {
			return false;
		}
		
	}
	
	public static boolean canGetThreads() {
		int currentVMLevel = convertStringDateToInt(getVMLevel(vmLevel));
		
		if (is26VMOrLater()){
			// 2.6+ VMs need a recent enough service level
			return currentVMLevel >= JAVA626_SR1; 
		} else {
			// VMs older than 2.6 need no service-level check.
			return true;
		}
	}

	public static boolean is26VMOrLater(){
		return getVMVersion() >= 2.6f;
	}
	
	public static boolean is27VMOrLater(){
		return getVMVersion() >= 2.7f;
	}
	
	/**
	 * Blank or non-numeric input gives 0, which fails every service-level threshold.
	 */
	private static int convertStringDateToInt(String dateString){
		int dateInt = 0;
		
		try {
			dateInt = Integer.parseInt(dateString);
		} catch (Exception e){
			// ignored - defaults to 0
		}
		
		return dateInt;
	}
	
	private static String getVMLevel(String vmLevel){
		String vmDate = BLANK;
		
		// The greedy first group makes the match take the last run of eight digits. For example,
		// "abc 123456789" gives "23456789". With no match the result is blank.
		Matcher matcher = VM_DATE_PATTERN.matcher(vmLevel);
		
		if (matcher.find() && matcher.groupCount() >= 3){
			vmDate = matcher.group(2);
		}
		
		return vmDate;
		
	}

	/*
	 * Support real-time
	 * Returns true if RC is recognized real-time RC; false otherwise
	 */
	public static boolean isOkConsideringRealtime(int rc) {
		// On 2.6+ real-time VMs only the listed codes count as OK. On older real-time VMs only
		// 279–282 do. On other VMs every code is OK except those real-time codes.
		boolean ok = true;
		if (Util.isRealTimeVM()) {
			if (Util.is26VMOrLater()) {
				ok = (rc == 285) || (rc == 286) || (rc == 467) || (rc == 468) || (rc == 474) || (rc == 475) || (rc >= 54 && rc <= 57);
			} else {
				ok = (rc >= 279) && (rc <= 282);
			}
		} else {
			ok = !((rc == 285) || (rc == 286) || (rc == 467) || (rc == 468) || ((rc >= 279) && (rc <= 282)));
		}

		return ok;
	}

	/**
	 * Returns the Java spec major version number. e.g. "6" for JDK6
	 */
	public static int getJavaLevel() {
		// This takes the second dotted part, so "1.6" gives 6. A version with no dot, or a
		// non-numeric part, gives -1.
		int javaLevel = -1;
		String version = specLevel;
		String[] versionParts = version.split("\\.");
		if (versionParts.length >= 2) {
			try {
				javaLevel = Integer.parseInt(versionParts[1]);
			} catch (NumberFormatException e) {
			}
		}
		return javaLevel;
	}

	/**
	 * Returns the service refresh number parsed from the java.runtime.version
	 * system property, or -1 if it cannot be found.
	 */
	public static int getServiceRefreshNumber() {
		int serviceLevel = -1;
		// The whole string must match. For example, "...(SR3 ...)" gives 3. The prefix may be SR,
		// SA, ER or EA.
		Pattern p = Pattern.compile("(.*\\([SE][RA])(\\d+)(.*)");
		Matcher matcher = p.matcher(javaLevel);
		if(matcher.matches() && matcher.groupCount() > 2)
		{
			try{
			serviceLevel = Integer.parseInt(matcher.group(2));
			} catch(Exception ex){ex.printStackTrace();}
		}

		return serviceLevel;
	}

	/**
	 * Returns the value of the "java.vm.version" system property for this JVM.
	 */
	public static float getVMVersion() {
		// An unparseable or absent version gives -1, so the 2.6 and 2.7 checks return false.
		float returnVal = -1.0f;
		if (vmVersion != null) {
			try {
				returnVal = Float.parseFloat(vmVersion);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} 
		return returnVal;
	}

	/**
	 * Returns the provided path (if it can be written to); else returns the
	 * current directory (if it can be written to); else returns the empty
	 * path (if it can be written to); else returns java.io.tmpdir (if
	 * it can be written to); else returns <b>null</b>.
	 * 
	 * @param path
	 */
	public static String findWriteableDirectory(String path) {
		// Candidates are tried in this order: the given path, the working directory, the empty
		// path, then java.io.tmpdir.
		if (canWrite(path)) {
			return path;
		}
		String dir = System.getProperty("user.dir");
		if (canWrite(dir)) {
			return dir;
		}
		dir = "";
		if (canWrite(dir)) {
			return dir;
		}
		dir = System.getProperty("java.io.tmpdir");
		if (canWrite(dir)) {
			return dir;
		}
		return null;
	}

	/*
	 * Determine whether the directory given by dir exists and can be written to
	 */
	public static boolean canWrite(String dir) {
		// invalid directory given!
		if (dir == null) {
			return false;
		}

		File testDir = new File(dir);

		// check directory exists
		if (!testDir.isDirectory()) {
			return false;
		}

		// try finding a unique file name to use
		File testFile = null;
		// The first unused hctest_N name is chosen, so existing files are never overwritten.
		for (int index = 0;; index++) {
			testFile = new File(testDir, "hctest_" + index);
			if (!testFile.exists()) {
				break;
			}
		}

		// now attempt to write a file to the directory
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(testFile);
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// yes - really do nothing
				}
				// The probe file is deleted only when it was opened, so a failed open leaves
				// nothing to remove.
				if (testFile.exists()) {
					try {
						testFile.delete();
					} catch (SecurityException e) {
						// yes - really do nothing
					}
				}
			}
		}
	}
	
	public static boolean isZOS(){
		return osName.contains(ZOS);
	}
	
	
}
