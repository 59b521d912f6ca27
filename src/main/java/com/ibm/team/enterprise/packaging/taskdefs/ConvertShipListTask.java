/*
 * Rewrites a packaging ship list (manifest) in the IBM-1047 encoding and publishes the ship list
 * path for later z/OS steps in team.package.zos.shiplistFilePath. When the package definition
 * version is above 30, it picks a source manifest, reads it with ManifestReader, writes it to the
 * agent-convert ship list name and deletes the source. Otherwise the common ship list path is
 * passed through unchanged.
 */
package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.enterprise.automation.common.helper.ShipListFileNameHelper;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.packaging.toolkit.util.CheckPackagingVersions;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This class converts the shipList file into a file encoded in EBCDIC 1047.
 */
public class ConvertShipListTask extends Task {

	/**
	 * The method executing the shiplist conversion
	 */
	@Override
	public void execute() throws BuildException {
		Project proj = getProject();
		String packageDefUUID = proj.getProperty("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$
		String workItemOption = proj.getProperty("team.package.common.workitem.option"); //$NON-NLS-1$
		String packageLabel = proj.getProperty("buildLabel"); //$NON-NLS-1$
		boolean isConcurrentSafe = false;
		String isConcurrentSafeProperty = proj.getProperty("team.package.common.isConcurrentSafe"); //$NON-NLS-1$
		// Only the exact lowercase string "true" switches on concurrent-safe naming.
		if (isConcurrentSafeProperty != null && isConcurrentSafeProperty.equals("true")) { //$NON-NLS-1$
			isConcurrentSafe = true;
		}
		
        boolean isDefinitionVersionGreaterThan30 = CheckPackagingVersions.isDefinitionVersionGreaterThan30(proj);
        if (isDefinitionVersionGreaterThan30) {
    		
    		String packageRootDir = proj.getProperty("team.package.common.packageRoot.dir"); //$NON-NLS-1$
    		
            // Both names come from ShipListFileNameHelper with the same inputs and differ only in
            // phase: AGENT_INIT for the source, AGENT_CONVERT for the converted output.
            String unconvertedWiShipList =
    			ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.WORKITEM, 
    														 ShipListFileNameHelper.Phase.AGENT_INIT, 
    														 isConcurrentSafe, 
    														 packageRootDir, 
    														 packageDefUUID,
    			                                             packageLabel);
        
    		String wiShipList = 
    			ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.WORKITEM, 
    														 ShipListFileNameHelper.Phase.AGENT_CONVERT, 
    														 isConcurrentSafe, 
    														 packageRootDir, 
    														 packageDefUUID,
    			                                             packageLabel);
            
            // A missing or empty option counts as false, which sends the task to the common ship
            // list.
            boolean isWorkItemPackage = workItemOption != null && workItemOption.length() != 0 && Boolean.parseBoolean(workItemOption);
        	File file;
        	
			if (isWorkItemPackage) {
			    String manualShiplistPath = proj.getProperty("team.package.manual.shiplist"); //$NON-NLS-1$
			    // A non-empty manual ship list path takes precedence over the generated work item
			    // ship list.
			    if (manualShiplistPath != null && !"".equals(manualShiplistPath)) { //$NON-NLS-1$
                    file = new File(manualShiplistPath);
                } else {
                    file = new File(unconvertedWiShipList);
                }
			} else {
    		    file = new File(proj.getProperty("team.package.common.shiplistFilePath")); //$NON-NLS-1$
			}
			File convertedFile = new File(wiShipList);
			
			try {
				Manifest manifest = ManifestReader.getInstance().getManifest(file);
				ManifestWriter.getInstance().write(convertedFile, "IBM-1047", manifest); //$NON-NLS-1$
				// The source is deleted only after the write returns; any exception from reading
				// or writing skips the delete.
				file.delete();
			} catch (Exception e) {
				// Conversion errors are logged at error level and are not rethrown, so the build
				// continues.
				proj.log(Messages.ConvertShipListTask_ERROR, e, Project.MSG_ERR);
			}		    
            // This property is set whether or not the conversion above succeeded.
            proj.setProperty("team.package.zos.shiplistFilePath", wiShipList); //$NON-NLS-1$
        } else {
            proj.setProperty("team.package.zos.shiplistFilePath", proj.getProperty("team.package.common.shiplistFilePath")); //$NON-NLS-1$ //$NON-NLS-2$
        }
	}
}
