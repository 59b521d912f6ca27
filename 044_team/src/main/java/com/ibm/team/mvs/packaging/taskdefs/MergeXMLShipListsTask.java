/*
 * Ant task that, only when the work-item option property is true, merges an optional ship list
 * into the main ship list by constructing MergeXMLShipLists. The optional list comes from the
 * shiplist property or its default, and the merge target comes from mergeshiplist or the main ship
 * list path. The task ends quietly when the optional list is absent.
 */
package com.ibm.team.mvs.packaging.taskdefs;

import com.ibm.team.mvs.packaging.toolkit.shiplist.MergeXMLShipLists;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class MergeXMLShipListsTask extends Task {
    protected String baseDir;

    public void setBaseDir(String dir) {
        baseDir= dir;
    }

    
    
    /**
     * Main entrance point for the Ant task 
     */
    public void execute() throws BuildException {
        Project proj = getProject();
        // check for option that indicates we need to merge the ship lists
        // do this only when package selection is based on work items
        // if no package selection based on work items, then don't do any
        // merging
        String option = proj.getProperty("team.package.common.workitem.option");
        if (option != null && option.length() != 0 && Boolean.parseBoolean(option) == true) {
            String optionalShipListFilePath = proj.getProperty("shiplist");
            String mergeShipListFilePath = proj.getProperty("mergeshiplist");
            if (optionalShipListFilePath == null  || optionalShipListFilePath.length() == 0) {
                optionalShipListFilePath = proj.getProperty("team.package.zos.optional.shiplistFilePath");
                // With no optional ship list configured anywhere there is nothing to merge, so the
                // task returns without logging anything.
                if (optionalShipListFilePath == null || optionalShipListFilePath.length() == 0)
                    return;
            }
            if (mergeShipListFilePath == null  || mergeShipListFilePath.length() == 0) {
                mergeShipListFilePath = proj.getProperty("team.package.zos.shiplistFilePath");
                // Reports the fallback merge target path, so the build log shows which file will
                // receive the merge.
                proj.log(NLS.bind(Messages.MergeXMLShipListsTask_MERGE_SHIPLIST_FILE_INFO_MSG, mergeShipListFilePath),Project.MSG_ERR);
            }
            
            File optionalShipListFile = new File(optionalShipListFilePath);
            // A missing optional list is logged with its absolute path and skipped rather than
            // failing the build.
            if (!optionalShipListFile.exists()) {
                proj.log(NLS.bind(Messages.MergeXMLShipListsTask_OPTIONAL_SHIP_LIST_DOES_NOT_EXIST_INFO_MSG, optionalShipListFile.getAbsolutePath()), Project.MSG_ERR);
                return;
            }
            try {
                String filesystem = proj.getProperty("isZOSFileSystem");
                boolean isZOS = false;
                if (filesystem != null) {
                    isZOS = Boolean.parseBoolean(filesystem);
                }               
                // Argument order matters: the merge target goes first as shiplistFilePath and the
                // optional list second; constructing the object performs the merge.
                new MergeXMLShipLists(mergeShipListFilePath, optionalShipListFilePath, isZOS);
            }catch (Exception e) {
                throw new BuildException(e.getMessage(), e);
            }
        }
    }
}
