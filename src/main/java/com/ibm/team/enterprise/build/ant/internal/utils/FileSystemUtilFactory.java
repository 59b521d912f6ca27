package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;

import org.apache.tools.ant.BuildException;

/**
 * Singleton factory to determine correct file system util.
 */
public final class FileSystemUtilFactory implements IStaticReset {
	
	private static final String IBMI_FILE_SYSTEM_UTIL = "com.ibm.teamp.build.ant.ibmi.utils.FileSystemUtil"; //$NON-NLS-1$
	private static final String ZOS_FILE_SYSTEM_UTIL = "com.ibm.team.enterprise.zos.build.ant.internal.utils.FileSystemUtil"; //$NON-NLS-1$
	private static final String GET_INSTANCE_METHOD = "getInstance"; //$NON-NLS-1$
	private static final String PLATFORM_Z = "z/OS"; //$NON-NLS-1$
	
	private static IFileSystemUtil util = null;
	
	/*
	 * Prevent instantiation
	 */
	private FileSystemUtilFactory(){
		
	}
	
	/**
	 * Create a file system util for the specific platform.
	 * @return created file system util.
	 * @throws BuildException if the file system util cannot be created.
	 */
	public static IFileSystemUtil createFileSystemUtil(){
		// The instance is created once and cached until deleteFileSystemUtil or staticMemoryReset
		// clears it. This is not synchronized, so threads making the first call together may each
		// run the lookup, and the last assignment is kept.
		if(util == null){
			try{
				if(isRunningOnZ()){
					// Loaded by name through its static no-argument getInstance. A missing class,
					// a missing method or a failing call is rethrown as a BuildException.
					util = (IFileSystemUtil) Class.forName(ZOS_FILE_SYSTEM_UTIL).getMethod(GET_INSTANCE_METHOD, (Class[])null).invoke(null, (Object[])null);
				} else {
					util = (IFileSystemUtil) Class.forName(IBMI_FILE_SYSTEM_UTIL).getMethod(GET_INSTANCE_METHOD, (Class[])null).invoke(null, (Object[])null);
				}
			} catch(Exception e){
				throw new BuildException(e);
			}
		}
		return util;
	}
	
	/**
	 * Delete the FileSystemNative util.
	 */
    public static void deleteFileSystemUtil(){
        util = null;
    }
	
	/**
	 * Determine if running on z/OS.
	 * @return true if running on z/OS.
	 */
	public static boolean isRunningOnZ(){
		try {
			// When set, this property takes precedence over os.name.
			String osOverride = System.getProperty("junit.os.override"); //$NON-NLS-1$
			String osName = osOverride == null ? System.getProperty("os.name") : osOverride; //$NON-NLS-1$
			// This is an exact match against "z/OS", ignoring case. Any other name, or a null one,
			// selects the IBM i utility.
			return PLATFORM_Z.equalsIgnoreCase(osName);
		} catch (Exception ignored) {
		}
		return false;
	}
	
    public static void staticMemoryReset() {
        util = null;
    }
}
