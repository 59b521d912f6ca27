/*
 * Copies up to three generated ship lists (work item, include and exclude) from their AGENT_INIT
 * file names to their AGENT_CONVERT file names, rewriting them in the target encoding with
 * ManifestReader and ManifestWriter. It then sets project properties to the converted paths so
 * that later packaging steps can find them. ShipListFileNameHelper builds every name from the same
 * package root, package definition UUID, build label and concurrent-safe flag, which are read once
 * at the start. A read or write failure is logged as an error rather than thrown, so the build
 * goes on.
 */
package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.enterprise.automation.common.helper.ShipListFileNameHelper;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Custom Ant task that converts generated ship list files and sets
 * the properties pointing to them.
 */
public class CopyAndSetGeneratedFilePropertiesTask extends Task {
    
    /**
     * Rewrites the generated ship lists with the target encoding
     * and sets common properties.
     */
    public void execute() throws BuildException {
        
        // None of these property values is checked for null here; they go as they are into every
        // ShipListFileNameHelper call below.
        Project proj = getProject();
        String packageDefUUID = proj.getProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_DEFINITION_UUID);
        String packageRootDir = proj.getProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_COMMON_PACKAGEROOT_DIR);
        String encoding = "UTF-8"; //$NON-NLS-1$
        // The encoding becomes IBM-1047 whenever this property is present, whatever its value,
        // while isZOS follows the parsed value; for example, "false" gives isZOS false with
        // IBM-1047 output.
        String isZOSString = proj.getProperty("isZOSFileSystem"); //$NON-NLS-1$
        boolean isZOS = false;
        if (isZOSString != null){
            isZOS = Boolean.parseBoolean(isZOSString);
            encoding = "IBM-1047"; //$NON-NLS-1$
        }
        
		String packageLabel = proj.getProperty("buildLabel");
        
        boolean isConcurrentSafe = false;
        String isConcurrentSafeProperty = proj.getProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_COMMON_PREFIX + ".isConcurrentSafe");
        // Only the exact string "true" sets the flag; unlike Boolean.parseBoolean above, "TRUE"
        // leaves it false.
        if(isConcurrentSafeProperty != null && isConcurrentSafeProperty.equals("true")){
        	isConcurrentSafe = true;
        }
        
        // The work item ship list is handled only when not on z/OS; the include and exclude lists
        // below are handled on both.
        if(!isZOS){
        	String manualShiplistPath = proj.getProperty("team.package.manual.shiplist");
            String unconvertedWiShipList = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.WORKITEM, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
            String wiShipList = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.WORKITEM, ShipListFileNameHelper.Phase.AGENT_CONVERT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
            /* -------------------
             * Sets ship list
             * ------------------- */   
            File file;
            // When a non-empty manual ship list path is given, it replaces the generated
            // AGENT_INIT file as the source.
            if(manualShiplistPath != null && !"".equals(manualShiplistPath)){
            	file = new File(manualShiplistPath);
            } else {
            	file = new File(unconvertedWiShipList);
            }
            File convertedFile = new File(wiShipList);
            try{
            	Manifest manifest = ManifestReader.getInstance().getManifest(file);
            	
                ManifestWriter.getInstance().write(convertedFile, encoding, manifest);
                // Only the generated source is deleted after conversion; a manual ship list is
                // left in place.
                if(manualShiplistPath == null || "".equals(manualShiplistPath)){
                	file.delete();
                }	
            } catch (Exception e){
            	// Because the error is only logged, the property below is still set even if the
            	// converted file was never written.
            	proj.log(Messages.CopyAndSetGeneratedFilePropertiesTask_ERROR, e, Project.MSG_ERR);
            }
            
            proj.setProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_WORKITEM_FILE, wiShipList);
        }

        /* -------------------
         * Sets include ship list
         * ------------------- */
        String unconvertedIncludeShiplist = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.INCLUDE, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
        String includeShiplist = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.INCLUDE, ShipListFileNameHelper.Phase.AGENT_CONVERT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
        String unconvertedExcludeShiplist = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.EXCLUDE, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
        String excludeShiplist = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.EXCLUDE, ShipListFileNameHelper.Phase.AGENT_CONVERT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
        
        // The include list is processed only if its unconverted file exists; if it does not,
        // neither include property is set.
        File file = new File(unconvertedIncludeShiplist);
        if (file.exists()){
        	
        	File convertedFile = new File(includeShiplist);
        	
        	try{
            	Manifest manifest = ManifestReader.getInstance().getManifest(file);
            	
	            ManifestWriter.getInstance().write(convertedFile, encoding, manifest);
	            // The delete runs only after the write returns, because an exception skips it and
	            // leaves the source in place.
	            file.delete();
	                  
            } catch (Exception e){
            	proj.log(Messages.CopyAndSetGeneratedFilePropertiesTask_ERROR, e, Project.MSG_ERR);
            }
        	
        	// The same converted path is published under two property names, the z/OS optional
        	// ship list and the common include file.
        	proj.setProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_ZOS_OPTIONAL_SHIP_LIST, includeShiplist);
        	proj.setProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_INCLUDE_FILE,includeShiplist);
        }
        
        
        /* -------------------
         * Sets exclude ship list
         * ------------------- */
        file = new File(unconvertedExcludeShiplist);
        // The exclude list follows the same rule: it is converted and its property set only if the
        // unconverted file exists.
        if (file.exists()) {
 
        	File convertedFile = new File(excludeShiplist);
        	
        	try{
            	Manifest manifest = ManifestReader.getInstance().getManifest(file);
            	
                ManifestWriter.getInstance().write(convertedFile, encoding, manifest);
                file.delete();
                
            } catch (Exception e){
            	proj.log(Messages.CopyAndSetGeneratedFilePropertiesTask_ERROR, e, Project.MSG_ERR);
            }
            
            proj.setProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_EXCLUDE_FILE, excludeShiplist);
        }
    }
}
