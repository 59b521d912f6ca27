/*
 * Ant task that, only when the work-item option property is true, filters the ship list against an
 * exclude file by constructing FilterXMLShipList, whose constructor does the filtering. Paths come
 * from the shiplist and excludelist properties and fall back to the team.package defaults when
 * these are unset or empty.
 */
package com.ibm.team.mvs.packaging.taskdefs;

import com.ibm.team.mvs.packaging.toolkit.shiplist.FilterXMLShipList;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class FilterXMLShipListTask extends Task {
    protected String baseDir;

    public void setBaseDir(String dir) {
        baseDir= dir;
    }

    
    
    /**
     * Main entrance point for the Ant task 
     */
    public void execute() throws BuildException {
        Project proj = getProject();
        // check for option that indicates we need to filter the ship list based
        // on work item data
        // do this only when package selection is based on work items
        // if no package selection based on work items, then don't do any
        // filtering
        String option = proj.getProperty("team.package.common.workitem.option");
        // Boolean.parseBoolean accepts only "true", ignoring case, so "TRUE" runs the filter while
        // "yes" or "1" skips the whole task.
        if (option != null && option.length() != 0 && Boolean.parseBoolean(option) == true) {
            String shipListFilePath = proj.getProperty("shiplist");
            String excludeFilePath = proj.getProperty("excludelist");
            if (shipListFilePath == null || shipListFilePath.length() == 0) {
                shipListFilePath = proj.getProperty("team.package.zos.shiplistFilePath");
            }
            if (excludeFilePath == null || excludeFilePath.length() == 0) {
                excludeFilePath = proj.getProperty("team.package.common.excludeFilePath");
            }
            
            File shipListFile = new File(shipListFilePath);
            // A missing ship list is logged at error level but does not fail the build; the task
            // simply ends.
            if (!shipListFile.exists()) {
                proj.log(Messages.FilterXMLShipListTask_SHIP_LIST_FILE_DOES_NOT_EXIST_ERROR_MSG, Project.MSG_ERR);
                return;
            }
            // With no exclude path configured there is nothing to filter against, so nothing runs;
            // a configured but missing exclude file, by contrast, fails the build.
            if ( excludeFilePath != null && !"".equals(excludeFilePath)) {
                File excludeFile = new File(excludeFilePath);
                if (!excludeFile.exists()) {
                    throw new BuildException(NLS.bind(Messages.FilterXMLShipListTask_EXCLUDE_FILE_DOES_NOT_EXIST_ERROR_MSG, excludeFilePath));
                } else {
                    try {
                        String filesystem = proj.getProperty("isZOSFileSystem");
                        boolean isZOS = false;
                        // When isZOSFileSystem is unset the files are treated as not being on a
                        // z/OS file system.
                        if (filesystem != null) {
                            isZOS = Boolean.parseBoolean(filesystem);
                        }
                        // The object is not kept, because constructing it performs the filtering;
                        // any exception it raises is rethrown as a BuildException that keeps its
                        // message and cause.
                        new FilterXMLShipList(shipListFilePath, excludeFilePath, isZOS);
                    }catch (Exception e) {
                        throw new BuildException(e.getMessage(), e);
                    }
                }
            }
        }
    }
}
