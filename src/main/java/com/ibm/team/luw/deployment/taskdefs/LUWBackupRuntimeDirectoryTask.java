/*
 * Compares the package manifest with what already sits under the deploy destination, so that
 * existing files can be backed up before they are overwritten. For definition versions above 3.0
 * it reads packageManifest.xml and sorts each resource into updated containers (target exists) or
 * created containers (target missing). It writes these as deltaDeployed.xml, lists the updated
 * paths in backupFiles.asLUWFileSet, and publishes that list and a timestamped rollback directory
 * as properties. For 3.0 or earlier it only sets team.deploy.common.30BuildDef.
 * setDeployDestination must be called before execute.
 */
package com.ibm.team.luw.deployment.taskdefs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class LUWBackupRuntimeDirectoryTask extends Task {
	private String deployDestination = null;
	private String manifest = null;
	private String deployPackageDir = null;

	/**
	 * This method is called by the ant script
	 */
	public void execute() throws BuildException {
		Project project = getProject();
		PrintWriter out = null;
		
		try {

			
			deployPackageDir = project.getProperty("team.deploy.common.deployPackage.dir");

			String zipCompatibleBackupFileName = deployPackageDir + File.separator + "backupFiles.asLUWFileSet";
			
			// The property is compared as a string with compareTo, and an unset property takes the
			// else branch; 3.0.1 is above 3.0.0, so it runs the scan.
			if(CheckDeploymentVersions.isDefinitionVersionGreaterThan30(project)){
				out = new PrintWriter(new BufferedWriter( new OutputStreamWriter(new FileOutputStream(zipCompatibleBackupFileName), "UTF-8")));
				manifest = deployPackageDir + File.separator + "packageManifest.xml";		
				
				// Removes any backup.zip left in the rollback directory by an earlier run before a
				// new backup is prepared.
				File rollbackBackup = new File(project.getProperty("team.deploy.common.rollback.dir") + File.separator + "backup.zip");
				if(rollbackBackup.exists()){
					rollbackBackup.delete();
				}
				
			
				File manifestFile = new File(manifest);
					
				/***********************
				 * Beginning of loop to build manifest of delta folders and files that need to be backed up
				 ***********************/
				
				Manifest deltaManifest= new Manifest();
				deltaManifest.setType("MANIFEST_REPORT");
				// Keyed by folder name, so all resources of one folder land in a single Container
				// in each delta list, even when they come from several manifest entries.
				Hashtable<String, Container> updatedContainers = new Hashtable<String, Container>();
				Hashtable<String, Container> createdContainers = new Hashtable<String, Container>();
		
				ManifestReader mr = ManifestReader.getInstance();

				if (manifestFile.exists() == true) {

					Manifest mf = mr.getManifest(manifestFile);
					List<Container> containers = mf.getContainers();
					for (Container c : containers) {
						if (c.getType().equalsIgnoreCase("directory")) {
							String folder = c.getName();
							Iterator<Resource> iter = c.getResourcesIterator();
							while (iter.hasNext()) {
								Resource resourceFilter = iter.next();
								// Resources of any other type, and containers whose type is not
								// directory, are skipped and neither backed up nor recorded.
								if (resourceFilter.getType().equalsIgnoreCase("file") || resourceFilter.getType().equalsIgnoreCase("directory")) {									
									File resourceFile = new File(deployDestination
											+ File.separator + folder
											+ File.separator
											+ resourceFilter.getName());
									// A target that already exists will be overwritten, so it is
									// recorded as updated and its relative path is listed for
									// backup; for example, an existing destination/bin/run.sh
									// gives an UPDATE container bin and the list line bin/run.sh.
									if (resourceFile.exists() == true) { //UPDATE
										Container updateContainer = updatedContainers
										.get(folder);
										if (updateContainer == null) {
											updateContainer = new Container();
											updateContainer.setName(folder);
											updateContainer
													.setType("directory");
											File containerFile = new File(
													deployDestination
															+ File.separator
															+ folder);
											if (containerFile.exists() == true) {
												updateContainer.setChangeType("UPDATE");
											}
											else {
												updateContainer.setChangeType("ADD");
											}
											deltaManifest
													.getUpdatedContainers().add(
															updateContainer);
											updatedContainers.put(folder,
													updateContainer);

										}

										updateContainer.addResource(resourceFilter);
										out.println(folder + File.separator + resourceFilter.getName());

									}
									else { //CREATE
										// A missing target is only recorded as created; nothing
										// goes into the list because there is no existing copy to
										// save.
										Container createdContainer = createdContainers
										.get(folder);
										if (createdContainer == null) {
											createdContainer = new Container();
											createdContainer.setName(folder);
											createdContainer
													.setType("directory");
											
											File containerFile = new File(
													deployDestination
															+ File.separator
															+ folder);
											// The container is marked UPDATE when its folder
											// already exists and ADD when the whole folder will be
											// new.
											if (containerFile.exists() == true) {
												createdContainer.setChangeType("UPDATE");
											}
											else {
												createdContainer.setChangeType("ADD");
											}

											
											deltaManifest
													.getCreatedContainers().add(
															createdContainer);
											createdContainers.put(folder,
													createdContainer);

										}

										createdContainer.addResource(resourceFilter);
									}
								}

							}

						}

					}

					/************* End of loop ************/

					/**********
					 * creates and writes the delta manifest
					 **********/

					String deltaDeployFilepath = project.getProperty("team.deploy.common.deployPackage.dir") + File.separator + "deltaDeployed.xml";
					
					ManifestWriter writer = ManifestWriter.getInstance();
					writer.write(new File(deltaDeployFilepath),deltaManifest);		
					
					// The writer must be flushed and closed before the file is read back, or
					// buffered lines would not be on disk yet.
					out.flush();
					out.close();
					
					FileInputStream is = new FileInputStream(new File(zipCompatibleBackupFileName));
					int firstByte;
					try {
						firstByte = is.read();
					} finally {
						is.close();
					}
					// A first read of -1 means the list is empty, so the backupFiles property is
					// set only when at least one existing resource was listed.
					if(firstByte != -1){
						project.setProperty("team.deploy.luw.temp.backupFiles", zipCompatibleBackupFileName);
					}
					
					String timestamp = null;
					String isCompletePackageValue = project.getProperty("team.deploy.common.isCompletePackage");
					// parseBoolean yields false for an unset or non-true value, so the update
					// timestamp is used unless the package is marked complete.
					boolean isCompletePackage = Boolean.parseBoolean(isCompletePackageValue);
					if(isCompletePackage){
						timestamp = project.getProperty("team.deploy.common.newDeployTimeStamp");
					}
					else {
						timestamp = project.getProperty("team.deploy.common.newUpdateDeployTimeStamp");
					}
					String backupFileLocation = project.getProperty("team.deploy.common.rollback.dir") + File.separator + timestamp;
					File timstampDir = new File(backupFileLocation);
					// mkdir creates only the final level, so the rollback directory itself is
					// expected to exist already.
					if(!timstampDir.exists()){
						timstampDir.mkdir();
					}
					
					project.setProperty("team.deploy.luw.temp.backupFileLocation", backupFileLocation);
					
					return;	
					
					
				} else {
					throw new BuildException(NLS.bind(
							com.ibm.team.enterprise.deployment.hfs.Messages.BackUpHFSFilesTask_PACKAGE_MANIFEST_NOT_FOUND_ERROR_MSG, manifest));
				}
				
			}
			
			// If Definition version is 3.0 or earlier
			else{
				project.setProperty("team.deploy.common.30BuildDef", "true");
			}


		} catch (Exception e) {
			// Every failure, including the missing-manifest BuildException, is rewrapped with its
			// original message and cause.
			throw new BuildException(e.getMessage(), e);
		}finally {
			if(out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * 
	 * @param deployDestination base runtime directory
	 */
	public void setDeployDestination(String deployDestination) {
		this.deployDestination = deployDestination;
	}
	
	
}
