/*
 * Checks, as an Ant task, the files and directories a packaging run depends on, reading every
 * input from project properties and stopping the build with a BuildException at the first failed
 * check. When the build template id does not contain "nonseq", it checks one ship list: the
 * optional z/OS ship list for work item packages on a zos file system, or the common ship list
 * otherwise. It may also validate that ship list against the manifest schema. It then checks the
 * package root directory, and finally the restore mapping file. For non-sequential templates the
 * ship list checks are skipped, and a restore mapping path is derived under the package root and
 * published only if that file exists.
 */
package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.enterprise.automation.parsers.ContainerMappingDocument;
import com.ibm.team.enterprise.automation.taskdefs.ValidateManifestTask;
import com.ibm.team.enterprise.packaging.toolkit.util.CheckPackagingVersions;

import java.io.File;
import java.io.FileInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * This class is responsible for checking attributes of the package.
 */
public class CheckPackagePropertiesTask extends Task {

	/**
	 * Execute the task to check required properties of the package.
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() throws BuildException 
	{
		Project proj = getProject();
		String workItemOption = proj.getProperty("team.package.common.workitem.option"); //$NON-NLS-1$
		String bldToolkit = proj.getProperty("BLD_TOOLKIT"); //$NON-NLS-1$
		String packageLabel = proj.getProperty("buildLabel"); //$NON-NLS-1$
		String templateId = proj.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
		// The template id property must be set, because contains is called on it directly; any id
		// containing "nonseq" selects the non-sequential path.
		boolean isNonSequential = templateId.contains("nonseq"); //$NON-NLS-1$
		
		if (!isNonSequential){
			// This branch needs the work item option to parse as true and the filesystem property
			// to equal "zos". For example, option "true" with filesystem "zos" comes here, while
			// option "false" or an absent option falls to the common ship list check.
			if(workItemOption != null && workItemOption.length() != 0 && Boolean.parseBoolean(workItemOption) && proj.getProperty("team.package.common.filesystem").equals("zos")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
	
				if (Boolean.parseBoolean(workItemOption) && proj.getProperty("team.package.common.filesystem").equals("zos")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					String optionalShipListFilePath = proj.getProperty("team.package.zos.optional.shiplistFilePath"); //$NON-NLS-1$
					
					// The optional ship list is checked only when its property holds non-blank
					// text; an unset or blank value skips all checks on it.
					if (optionalShipListFilePath != null && optionalShipListFilePath.trim().length() > 0){
						File optionalShipListFile = new File(optionalShipListFilePath);
						
						// The checks run in this order (exists, regular file, readable,
						// non-empty), so the error message names the first problem found.
						if (!optionalShipListFile.exists()){
							throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_OPTIONAl_SHIP_LIST_DOES_NOT_EXIST_ERROR_MSG, optionalShipListFile));
						}
			
						if (!optionalShipListFile.isFile()){
							throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_OPTIONAL_SHIP_LIST_IS_NOT_A_FILE_ERROR_MSG, optionalShipListFile));
						}
			
						if (!optionalShipListFile.canRead()){
							throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_DO_NOT_HAVE_READ_ACCESS_TO_OPT_SHIP_LIST_ERROR_MSG, optionalShipListFile));
						}
			
						if (optionalShipListFile.length() <= 0){
							throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_OPTIONAL_SHIP_LIST_IS_EMPTY_ERROR_MSG, optionalShipListFile));
						}
			
			            // Validate against the manifest schema if the definition version is greater than 30
						if (CheckPackagingVersions.isDefinitionVersionGreaterThan30(proj)) {
						    // The schema path is the BLD_TOOLKIT value plus a fixed suffix; for
						    // example "/opt/tk" gives "/opt/tk/scripts/enterprise/manifest.xsd".
						    ValidateManifestTask shiplistValidateTask = new ValidateManifestTask();
						    shiplistValidateTask.setManifestPath(optionalShipListFilePath);
						    shiplistValidateTask.setSchemaPath(bldToolkit+"/scripts/enterprise/manifest.xsd"); //$NON-NLS-1$
						    shiplistValidateTask.execute();
						}
					}
				}	
			} else {
				//get path of ship list file
				String shipListFilePath = proj.getProperty("team.package.common.shiplistFilePath"); //$NON-NLS-1$
		
				// In this branch the common ship list is required, so its property must be set. It
				// gets the same four checks as the optional list, but the messages carry the path
				// string.
				File shipListFile = new File(shipListFilePath);
		
				if (!shipListFile.exists()){
					throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_SHIP_LIST_DOES_NOT_EXIST_ERROR_MSG, shipListFilePath));
				}
				
		
				if (!shipListFile.isFile()){
					throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_SHIP_LIST_IS_NOT_A_FILE_ERROR_MSG, shipListFilePath));
				}
		
				if (!shipListFile.canRead()){
					throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_NO_ACCESS_TO_SHIP_LIST_FILE_ERROR_MSG, shipListFilePath));
				}
		
				if (shipListFile.length() == 0){
					throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_SHIP_LIST_FILE_IS_EMPTY_ERROR_MSG, shipListFilePath));
				}
		
		        // Validate against the manifest schema if the definition version is greater than 30
		        if (CheckPackagingVersions.isDefinitionVersionGreaterThan30(proj)) {
		            ValidateManifestTask shiplistValidateTask = new ValidateManifestTask();
		            shiplistValidateTask.setManifestPath(shipListFilePath);
		            shiplistValidateTask.setSchemaPath(bldToolkit+"/scripts/enterprise/manifest.xsd"); //$NON-NLS-1$
		            shiplistValidateTask.execute();
		        }
			}
		}
		
		//get the package root directory
		String packageRootDirPath = proj.getProperty("team.package.common.packageRoot.dir"); //$NON-NLS-1$

		// The package root property must be set. A root that does not exist yet passes, but an
		// existing one must be a directory that is both readable and writable.
		File packageRootDir = new File(packageRootDirPath);
		
		if (packageRootDir.exists()){
			if (!packageRootDir.isDirectory()){
				throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_PACKAGE_ROOT_IS_NOT_A_DIR_ERROR_MSG, packageRootDirPath));
			}
			if (!packageRootDir.canRead()){
				throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_NO_READ_ACCESS_TO_PACKAGE_ROOT_DIR_ERROR_MSG, packageRootDirPath));
			}
	
			if (!packageRootDir.canWrite()){
				throw new BuildException(NLS.bind(Messages.CheckPackagePropertiesTask_NO_WRITE_ACCESS_TO_PACKAGE_ROOT_DIR_ERROR_MSG, packageRootDirPath));
			}
		}
		if (!isNonSequential){
			String restoreMappingPath = proj.getProperty("team.package.common.restoreMappingPath"); //$NON-NLS-1$
			if (restoreMappingPath != null && restoreMappingPath.trim().length() > 0){
				File restoreMappingFile = new File(restoreMappingPath);
				
				// Only existence is checked here; a file that cannot be opened or parsed is
				// reported by the validation step below.
				if (!restoreMappingFile.exists())
					throw new BuildException( NLS.bind( Messages.CheckPackagePropertiesTask_RESTORE_MAPPING_FILE_DOES_NOT_EXIST_ERROR_MSG, restoreMappingPath));
	        
		        // Validate the restore mapping file if the definition version is greater than 30
		        if (CheckPackagingVersions.isDefinitionVersionGreaterThan30(proj)) {
					ContainerMappingDocument parser = new ContainerMappingDocument();
					FileInputStream fileInput;
		            // Both open and parse failures become one BuildException that carries the
		            // cause's message and the cause itself.
		            try {
		                fileInput = new FileInputStream(restoreMappingFile);
						parser.validate(fileInput);
						fileInput.close();
					} catch (Exception e) {
						throw new BuildException(
						        NLS.bind(Messages.CheckPackagePropertiesTask_RESTORE_MAPPING_FILE_VALIDATION_ERROR_MSG, e.getMessage()), e);
					}
				}	
			}
		} else {
			String packageDefUUID = proj.getProperty("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$
        	boolean isConcurrentSafe = false;
        	String isConcurrentSafeProperty = proj.getProperty("team.package.common.isConcurrentSafe"); //$NON-NLS-1$
        	// Only the exact lowercase string "true" enables concurrent-safe naming.
        	if (isConcurrentSafeProperty != null && isConcurrentSafeProperty.equals("true")) { //$NON-NLS-1$
        		isConcurrentSafe = true;
        	}
			String restoreMappingFilePath;
			// packageRootDir is a File, so the path uses its string form. With root /pkg, UUID U1
			// and label L, the result is /pkg/U1/restore-mapping-U1.xml when not concurrent safe,
			// and /pkg/restore-mapping-U1_L.xml when concurrent safe.
			if (!isConcurrentSafe){
				restoreMappingFilePath = packageRootDir + File.separator + packageDefUUID
				                + File.separator + "restore-mapping-" + packageDefUUID + ".xml"; //$NON-NLS-1$//$NON-NLS-2$
			} else {
				restoreMappingFilePath = packageRootDir + File.separator + "restore-mapping-" + packageDefUUID + "_" + packageLabel + ".xml"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}
			File file = new File(restoreMappingFilePath);
			// When the file is absent, the restoreMappingPath property is left as it was.
			if (file.exists()) {
				proj.setProperty("team.package.common.restoreMappingPath", restoreMappingFilePath); //$NON-NLS-1$
			}
		}

	}

}
