package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.enterprise.packaging.common.util.CreateShiplistUtil;
import com.ibm.team.enterprise.packaging.toolkit.manifest.ManifestAdditiveMerger;
import com.ibm.team.enterprise.packaging.toolkit.manifest.ManifestPropertyMerger;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task that writes the ship list named by inputFileName to outputFileName with UCD attributes
 * removed, after an optional z/OS merge and an optional property-manifest merge.
 */
public class ConvertShipListToUcdTask extends Task {

	private String inputFileName;
	private String outputFileName;
	public final String POSIX_SEPARATOR = "/";
	

	/**
	 * @return Returns the input file name.
	 */
	public String getInputFileName() {
		return inputFileName;
	}

	/**
	 * @param fileName
	 *            The input file name to set.
	 */
	public void setInputFileName(String fileName) {
		this.inputFileName = fileName;
	}

	/**
	 * @return Returns the output file name.
	 */
	public String getOutputFileName() {
		return outputFileName;
	}

	/**
	 * @param fileName
	 *            The output file name to set.
	 */
	public void setOutputFileName(String fileName) {
		this.outputFileName = fileName;
	}

	/**
	 * Both file names must be set and non-blank before any file is touched; otherwise the build
	 * fails.
	 */
	public void execute() throws BuildException {
		Project proj = this.getProject();
		if (inputFileName == null || outputFileName == null || inputFileName.trim().isEmpty()
				|| outputFileName.trim().isEmpty()) {
			throw new BuildException(Messages.ConvertShipListToUcdTask_MissingFileName);
		}
		boolean isZos = false;
		String outputCCSID = "UTF-8";
		String fileSystem = proj.getProperty(IPackagingTaskConstants.PROPERTY_NAME_FILESYSTEM);
		
		// Only the exact value "zos" selects z/OS. It switches the final output encoding to
		// IBM-1047, while the intermediate files stay UTF-8.
		if("zos".equals(fileSystem)) {
			isZos = true;
			outputCCSID = "IBM-1047";
		}
		
		// Merges the z/OS ship list into the input manifest only on z/OS
		// and only when package generation is not skipped.
		String isBlzpkgzpRexxSkipped = proj.getProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_COMMON_PREFIX + ".skipPackageGeneration");
		if(isZos && (isBlzpkgzpRexxSkipped == null || !Boolean.parseBoolean(isBlzpkgzpRexxSkipped))) {
			// On this path the z/OS ship list property is required, and a missing or blank value
			// fails the build.
			String preBlzpkgzpFileName = proj.getProperty(IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_ZOS_SHIP_LIST);
			if(preBlzpkgzpFileName == null || preBlzpkgzpFileName.trim().isEmpty()) {
				throw new BuildException("@@@bab: " + IPackagingTaskConstants.PROPERTY_NAME_PACKAGE_ZOS_SHIP_LIST + " was not set!");
			}
			
			File postBlzpkgzpFile = new File(inputFileName);
			// The intermediate file is placed in the input file's directory and then takes the
			// input's name, so later steps read the merged list from inputFileName.
			String intermediateBuildMapInfoFileName = postBlzpkgzpFile.getParent() + POSIX_SEPARATOR + "tempPackageManifest1.xml";			

			File intermediateBuildMapInfoFile = new File(intermediateBuildMapInfoFileName);
			// Only the constructor is called and the instance is not kept. Its arguments are the
			// z/OS ship list, then the input, then the intermediate target.
			new ManifestAdditiveMerger(this.getProject(), preBlzpkgzpFileName, inputFileName, intermediateBuildMapInfoFileName, "UTF-8");
			
			// deletes the input file and renames the intermediate file back to the input file.
			postBlzpkgzpFile.delete();
			intermediateBuildMapInfoFile.renameTo(postBlzpkgzpFile);			
		} 
		
		
		
		File inputFile = new File(inputFileName);
		File outputFile = new File(outputFileName);
		// Sets intermediate file
		String intermediateFileName2 = outputFile.getParent() + POSIX_SEPARATOR + "tempPackageManifest2.xml";
		
		File intermediatePropertyFile = new File(intermediateFileName2);
		
		// if property manifest is specified, updates ship list and stores in the intermediate file 2.
		String inputPropertyManifestFileNameString = proj.getProperty("team.package.ucd.propertyManifestFile");
		
		boolean isPropertyManifestUsed = false;
		
		// The property manifest applies only when the property is set and non-blank. Its value is
		// trimmed before use, and a missing file only logs a warning.
		if(inputPropertyManifestFileNameString != null && !inputPropertyManifestFileNameString.trim().isEmpty()) {
		
			// gets inputPropertyManifestFile
			String inputPropertyManifestFileName = inputPropertyManifestFileNameString.trim();
			File inputPropertyManifestFile = new File(inputPropertyManifestFileName);
	
			// if inputPropertyManifestFile does not exist, displays warning message and ignores.
			if (!inputPropertyManifestFile.exists()) {
				// displays warning message (but it does not fail the build)
				proj.log(NLS.bind(
						Messages.ConvertShipListToUcdTask_PROPERTY_MANIFEST_NOT_FOUND_IGNORED_WARNING_MSG, 
						inputPropertyManifestFileName),
						Project.MSG_WARN);
							
			} else {
		
				// merges the property manifest into the ship list
				try {
					new ManifestPropertyMerger(this.getProject(), inputFileName, inputPropertyManifestFileName, intermediateFileName2, "UTF-8", "");
					// The flag is set only after the merge returns, so the removal step reads
					// intermediate 2 only when the merge succeeded.
					isPropertyManifestUsed = true;
				} catch (Exception e) {
		        	throw new BuildException(e);		
				}
			} 
		} 
		
	    try {
	        // If the build root property is unset, null is passed through.
	        String outputsDir = getProject().getProperty("team.enterprise.packaging.hfs.buildRoot.dir");
	        // Intermediate 2 is deleted only after a successful removal; if removal throws, the
	        // file is left in place.
	        if(isPropertyManifestUsed) {
		        // removes UCD attributes and writes the result to the output file.
		        CreateShiplistUtil.removeUcdAttributesFromManifest(intermediatePropertyFile, outputFile, outputCCSID, outputsDir);
		        
		        // delete intermediate 2 file
		        intermediatePropertyFile.delete();		        	
	        } else {
		        // removes UCD attributes and writes the result to the output file.
		        CreateShiplistUtil.removeUcdAttributesFromManifest(inputFile, outputFile, outputCCSID, outputsDir);
	        }

	        
	    } catch (Exception e) {
	        throw new BuildException(e);    
	    }

	    
	}  
	
	

}
