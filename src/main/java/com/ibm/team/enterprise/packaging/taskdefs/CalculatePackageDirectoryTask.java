package com.ibm.team.enterprise.packaging.taskdefs;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * This class is responsible for calculating dynamically the package directory.
 * The algorithm for calculating the package directory is as follows:
 * If the complete package flag has been set then use packageRootDir/applicationName/version/C<Timestamp>.
 * Otherwise if there are any existing C-directories then use the latest one available as the package directory, namely:
 * packageRootDir/applicationName/version/C<Timestamp>/U<Timestamp>.
 * Otherwise, if there are no complete packages then create a package directory as follows:
 * packageRootDir/applicationName/version/C<Timestamp>/U<Timestamp>.
 */
public class CalculatePackageDirectoryTask extends Task {

    /**
     * (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    @Override
    public void execute() throws BuildException 
    {
        Project proj = getProject();
        proj.log(NLS.bind(Messages.CalculatePackageDirectoryTask_EXCUTING_TASK_DEBUG_MSG, CalculatePackageDirectoryTask.class.getName()), Project.MSG_DEBUG);
        
        String packageRootDirValue = proj.getProperty("team.package.common.packageRoot.dir"); //$NON-NLS-1$
        String applicatioNameValue = proj.getProperty("team.package.common.applicationName"); //$NON-NLS-1$
        String versionValue = proj.getProperty("team.package.common.version"); //$NON-NLS-1$
        String isCompletePackageValue = proj.getProperty("team.package.common.isCompletePackage"); //$NON-NLS-1$
        
        // The root property must be set, since a null path throws a NullPointerException here. A
        // trailing separator is added so the application name can be appended directly.
        packageRootDirValue = addFileSeparatorIfNeeded(packageRootDirValue);
        // With root "/pkg", application "App" and version "1.0", this gives "/pkg/App/1.0", with
        // no trailing separator.
        String appVersionDirString = new String(new StringBuilder(packageRootDirValue).append(applicatioNameValue).append(File.separator).append(versionValue));
        proj.log(NLS.bind(Messages.CalculatePackageDirectoryTask_APP_VERSION_DIR_PATH_LOG_MSG, appVersionDirString));
        
        String packageDirString = null;
        // The timestamp is computed once, so a new C directory and its U directory carry the same
        // value.
        String timeStamp = getTimeStamp();
        
        // parseBoolean treats an unset property, or anything but "true" in any case, as false.
        if (Boolean.parseBoolean(isCompletePackageValue)){
            //if the complete package flag has been set so create a package directory as follows:
            //packageRootDir/applicationName/version/C<Timestamp>
            packageDirString = new StringBuilder(appVersionDirString).append(File.separator).append("C").append(timeStamp).toString(); //$NON-NLS-1$
        } else {
            File appVersionDir = new File(appVersionDirString);
            if (appVersionDir.exists()){
                FileFilter dirFilter = new FileFilter(){
                    /* (non-Javadoc)
                     * @see java.io.FileFilter#accept(java.io.File)
                     */
                    public boolean accept(File file) {
                        // Only C directories directly under the version directory are candidates.
                        // U directories sit one level deeper and are never listed here.
                        if (file.isDirectory() && file.getName().startsWith("C")){ //$NON-NLS-1$
                            return true;
                        }
                        return false;
                    }
                };
                File[] allFiles = appVersionDir.listFiles(dirFilter);
                //if there are any already existing complete packages then sort the package directories to get the latest available
                //so that we can create an update package directory under it
                if (allFiles.length > 0){
                    // File sorts by path string, not by number. The last entry is the C directory
                    // with the greatest name.
                    Arrays.sort(allFiles);
                    File latestCompletePackageDir = allFiles[allFiles.length - 1];
                    
                    //construct a package directory as follows:
                    //packageRootDir/applicationName/version/C<Timestamp>/U<Timestamp>
                    packageDirString = new StringBuilder(addFileSeparatorIfNeeded(latestCompletePackageDir.toString())).append("U").append(timeStamp).toString(); //$NON-NLS-1$
                } else {
                    //if there are no complete packages in the application version directory, construct a package directory as follows:
                    //packageRootDir/applicationName/version/C<Timestamp>/U<Timestamp>
                    proj.log(NLS.bind(Messages.CalculatePackageDirectoryTask_NO_COMPLETE_PACKAGE_DIR_FOUND_IN_APP_VERSION_LOG_MSG, appVersionDirString)); 
                    // Both levels use the same timestamp, for example
                    // ".../1.0/C1700000000000/U1700000000000".
                    packageDirString = new StringBuilder(appVersionDirString).append(File.separator).append("C").append(timeStamp).append(File.separator).append("U").append(timeStamp).toString();
                }
            } else {
                proj.log(NLS.bind(Messages.CalculatePackageDirectoryTask_APP_VERSION_DIR_DOES_NOT_EXIST_LOG_MSG, appVersionDirString));
                //construct a package directory as follows:
                //packageRootDir/applicationName/version/C<Timestamp>/U<Timestamp>
                packageDirString = new StringBuilder(appVersionDirString).append(File.separator).append("C").append(timeStamp).append(File.separator).append("U").append(timeStamp).toString();
            }
        }
        
        proj.log(NLS.bind(Messages.CalculatePackageDirectoryTask_CALCULATED_PACKAGE_DIR_LOG_MSG, packageDirString));
        //calculated package dir
        proj.setProperty("team.package.common.package.dir", packageDirString); //$NON-NLS-1$
    }

    /**
     * Get the time stamp for the build.
     * @return the build label time in milliseconds
     */
    public String getTimeStamp() {
        // env.buildLabel must be at least 15 characters and laid out as yyyyMMdd, one skipped
        // character, HHmmss, then optional milliseconds. A missing property throws a
        // NullPointerException, and a shorter label throws a StringIndexOutOfBoundsException.
        String time = getProject().getProperty("env.buildLabel"); //$NON-NLS-1$
        // The calendar uses the JVM default time zone, so the same label can give different
        // millisecond values on differently configured machines.
        Calendar  cal = Calendar.getInstance();
        // Calendar months are zero-based, so a month field of "01" becomes 0 (January).
        cal.set( Integer.parseInt(time.substring(0,4)), 
                Integer.parseInt(time.substring(4, 6)) - 1, 
                    Integer.parseInt(time.substring(6, 8)), 
                        Integer.parseInt(time.substring(9, 11)),
                            Integer.parseInt(time.substring(11, 13)), 
                                Integer.parseInt(time.substring(13, 15)));
        // The six-argument set leaves the milliseconds from the current time untouched, so they
        // are always overwritten here. Everything from index 15 on must parse as an integer, so a
        // label of exactly 15 characters fails on the empty string.
        cal.set(Calendar.MILLISECOND, Integer.parseInt(time.substring(15)));
        // The result is epoch milliseconds as a decimal string, which becomes the C and U
        // directory suffix.
        return String.valueOf(cal.getTimeInMillis());
    }
    
    /**
     * If the supplied path does not have a file separator as its ending character then add one.
     * @param path
     * @return the path ending with a file separator
     */
    private String addFileSeparatorIfNeeded(String path){
        // For example "/pkg" becomes "/pkg/" and "/pkg/" is returned unchanged. A null path throws
        // a NullPointerException.
        if (!path.endsWith(File.separator)){
           return path.concat(File.separator); 
        }
        return path;
        
    }
    
}
