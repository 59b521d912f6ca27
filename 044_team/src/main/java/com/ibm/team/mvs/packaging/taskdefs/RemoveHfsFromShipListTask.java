/*
 * Ant task that strips HFS containers from a package manifest in place. CreateShiplistUtil writes
 * the filtered manifest to a sibling temp file, then the original is deleted and the temp file is
 * renamed over it. The fileName attribute is required and must name an existing file.
 */
package com.ibm.team.mvs.packaging.taskdefs;

import com.ibm.team.enterprise.packaging.common.util.CreateShiplistUtil;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class RemoveHfsFromShipListTask extends Task {

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String inputFileName) {
        this.fileName = inputFileName;
    }
    
    public final String POSIX_SEPARATOR = "/";
    

    
    public void execute() throws BuildException {
        Project proj = getProject();

        if (fileName == null || fileName.trim().isEmpty()){
            throw new BuildException(com.ibm.team.enterprise.packaging.taskdefs.Messages.ConvertShipListToUcdTask_MissingFileName);
        }
        
        File inputFile = new File(fileName);
        
        
        // For a fileName of pkg.xml the intermediate output is pkg.xml.temp in the same directory,
        // so the later rename stays within one folder.
        final String tempOutputFileName = fileName+".temp";
        File tempOutputFile = new File(tempOutputFileName);
        
        // Output is UTF-8 unless team.package.common.filesystem is exactly "zos", compared
        // case-sensitively.
        String outputCCSID = "UTF-8";
        
        final String fileSystem = proj.getProperty("team.package.common.filesystem");
        // on a z/OS file system the output is written in IBM-1047
        if("zos".equals(fileSystem)){
            outputCCSID = "IBM-1047";
        }
        
        if (!inputFile.exists()) {
            throw new BuildException("The package manifest was not found: "+fileName);
        }
        
        try {
            CreateShiplistUtil.removeHfsContainersFromManifest(inputFile, tempOutputFile, outputCCSID);
            // Deletion happens only after the utility returns without an exception, so a failed
            // conversion leaves the original manifest in place.
            inputFile.delete();
            tempOutputFile.renameTo(inputFile);
            
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }    
}
