package com.ibm.team.enterprise.packaging.toolkit.manifest;

import com.ibm.team.enterprise.automation.manifest.BuildMapInputGroup;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Input;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * Merges two input manifest files to an output manifest file
 *
 * There are two implementions. A parent class provides
 * common functions
 */
public abstract class AbstractManifestMerger {

	protected String primaryInputFileName;
	protected String secondaryInputFileName;
	protected String outputFileName;
	protected String outputCodepage;
	protected Project antProject; //ANT project we are running in.

	/**
	 * Only execute sets this, to true. Nothing shown sets it back to false.
	 */
	protected boolean MERGE_DEBUG = false;

	public Project getAntProject() {
		return antProject;
	}

	public void setAntProject(Project antProject) {
		this.antProject = antProject;
	}


	/**
	 * Constructor for all attributes
	 * @param project Ant project
	 * @param inputFileName Input file name
	 * @param inputPropertiesFileName Input properties file name
	 * @param outputFileName Output file name
	 * @param outputCodePage Codepage of the output file
	 */
	public AbstractManifestMerger(Project project,
			String inputFileName,
			String inputPropertiesFileName,
			String outputFileName,
			String outputCodePage) {

		// The properties file name becomes the secondary input. Subclasses call execute right
		// after this constructor, so every value must be set here.
		setPrimaryInputFileName(inputFileName);
		setSecondaryInputFileName(inputPropertiesFileName);
		setOutputFileName(outputFileName);
		setOutputCodepage(outputCodePage);
		setAntProject(project);
	}

	public String getOutputCodepage() {
		return outputCodepage;
	}
	public void setOutputCodepage(String outputCodepage) {
		this.outputCodepage = outputCodepage;
	}
	public String getSecondaryInputFileName() {
		return secondaryInputFileName;
	}
	public void setSecondaryInputFileName(String inputPropertiesFileName) {
		this.secondaryInputFileName = inputPropertiesFileName;
	}

	public String getPrimaryInputFileName() {
		return primaryInputFileName;
	}

	public void setPrimaryInputFileName(String fileName) {
		this.primaryInputFileName = fileName;
	}
	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String fileName) {
		this.outputFileName = fileName;
	}

	/**
	 * Exeute the manifest merge
	 * @throws BuildException
	 */
	public void execute() throws BuildException {

		// Check to see if debug level logging wanted.
		// This one property allows us to turn on extra debug
		// for all merges of the Ant Manifest tasks
		String debugManifest = antProject.getProperty("team.package.common.debugManifestMerge");

		// Any non-empty value turns debugging on, including "false".
		if ((debugManifest != null) && (!debugManifest.isEmpty())){
			MERGE_DEBUG = true;
		}

		// All three names are required. Null, empty or whitespace-only names fail the build before
		// any file is touched.
		if (primaryInputFileName == null || outputFileName == null || secondaryInputFileName == null
				|| ("".equals(primaryInputFileName.trim())) || ("".equals(outputFileName.trim())) || ("".equals(secondaryInputFileName.trim()))) {
			throw new BuildException(Messages.ManifestPropertyMerger_INVALID_MANIFEST_FILENAME);
		}
		File primaryInputFile = new File(primaryInputFileName);
		// A missing primary input is not an error. Nothing is read and no output file is written.
		if (!primaryInputFile.exists()) {
			return;
		}
		File outputFile = new File(outputFileName);
		Manifest primaryInputManifest = getManifest(primaryInputFile);

		// Log what we are going to merge in debug mode
		logManifest(primaryInputManifest, "===PrimaryInputManifest: " + this.primaryInputFileName + " ===");

		// Stays null when the secondary file is absent, and mergeManifest receives that null.
		Manifest secondaryInputManifest = null;

		File secondaryInputFile = new File (secondaryInputFileName);
		//We allow the secondary input file to not exist
		// Sub Classes should handle this null manifest coming in
		if (secondaryInputFile.exists()) {
			secondaryInputManifest = getManifest(secondaryInputFile);
			// Log what we are going to merge in debug mode
			logManifest(secondaryInputManifest, "===secondaryInputManifest: " + this.secondaryInputFileName + " ===");
		}
		// Both inputs are read and logged before merging. The output file is written only after
		// the merge returns.
		Manifest outputManifest = mergeManifest(primaryInputManifest, secondaryInputManifest);
		// Log the merged manifest in debug mode
		logManifest(outputManifest,"===OutputManifest: " + this.outputFileName + " ===");

		try{
			// Any write failure becomes a BuildException whose message names only the output file.
			ManifestWriter.getInstance().write(outputFile, getCodepage(), outputManifest);
		} catch (Exception ex) {
			throw new BuildException(NLS.bind(Messages.ManifestPropertyMerger_WRITING_PROPERTY_MANIFEST_ERROR_MSG,outputFileName));
		}
	}

	/**
	 * Merges the provided manifests together.
	 * @param primaryInputManifest
	 * @param inputPropertyManifest
	 * @return the merged manifest
	 */
	protected abstract Manifest mergeManifest(Manifest primaryInputManifest, Manifest inputPropertyManifest);

	/**
	 * Find an equivalent container name and type in a list.
	 * @param container
	 * @param deleted
	 *            indicates whether the delete container list are getting
	 *            searched.
	 */
	protected Container findEquivalentContainer(Container container,
			Manifest manifest, boolean deleted) {
		// Chooses between the shipped and the deleted container list of the manifest.
		if (deleted) {
			return findEquivalentDeletedContainer(container, manifest);
		} else {
			return findEquivalentContainer(container, manifest);
		}
	}

	/**
	 * Find an equivalent container name and type in the container list
	 * @param container
	 * @param manifest
	 * @return equivalent container or null
	 */
	protected Container findEquivalentContainer(Container container, Manifest manifest) {
		List<Container> containers = manifest.getContainers();
		return findEquivalentContainer(container, containers);
	}

	/**
	 * Find an equivalent container name and type in the deleted container list.
	 * @param container
	 * @param manifest
	 * @return equivalent container or null
	 */
	protected Container findEquivalentDeletedContainer(Container container,
			Manifest manifest) {
		List<Container> deletedContainers = manifest.getDeletedContainers();
		return findEquivalentContainer(container, deletedContainers);
	}
	/**
	 * Find an equivalent container name and type in the list
	 * @param container
	 * @param containers
	 * @return equivalent container or null
	 */
	protected Container findEquivalentContainer(Container container, List<Container> containers) {

		// Both name and type must be equal. The first match in list order is returned.
		for (Iterator iter = containers.iterator(); iter.hasNext();) {
			Container secondaryInputContainer = (Container) iter.next();
			if (secondaryInputContainer.getName().equals(container.getName())
					&& secondaryInputContainer.getType().equals(container.getType())) {
				return secondaryInputContainer;
			}
		}
		return null;
	}

	/**
	 * Find an exact match for a resource in the deleted or non-deleted container. The resource is
	 * considered an exact match if the names are equal.
	 * @param manifest
	 * @param container
	 * @param resource
	 * @param deleted indicates whether the list is deleted or non-deleted
	 *        resources.
	 */
	protected Resource findExactMatch(Manifest manifest, Container container,Resource resource,boolean deleted) {
		if (deleted) {
			return findExactDeletedMatch(manifest, container, resource);
		} else {
			return findExactMatch(manifest, container, resource);
		}
	}
	/**
	 * Find an exact match for a resource in the non-deleted container. The resource is
	 * considered an exact match if the names are equal.
	 * @param manifest
	 * @param container
	 * @param resource
	 * @return exact match or null
	 */
	protected Resource findExactMatch(Manifest manifest, Container container,
			Resource resource) {
		List<Container> manifestContainers = manifest.getContainers();
		return findExactMatch(manifestContainers, container, resource);
	}

	/**
	 * Find an exact match for a resource in the deleted-container list. The
	 * resource is considered an exact match if the names are equal.
	 * @param manifest
	 * @param container
	 * @param resource
	 * @return exact match or null
	 */
	protected Resource findExactDeletedMatch(Manifest manifest, Container container,
			Resource resource) {
		List<Container> manifestContainers = manifest.getDeletedContainers();
		return findExactMatch(manifestContainers, container, resource);
	}

	/**
	 * Find an exact match in the list of containers. The resource is considered
	 * an exact match if the names are equal.
	 * @param manifestContainers
	 * @param container
	 * @param resource
	 * @return exact match or null
	 */
	protected Resource findExactMatch(List<Container> manifestContainers, Container container,
			Resource resource) {
		// Containers match by name only here, unlike findEquivalentContainer. Every container with
		// that name is searched, in list order.
		for (Container manifestConainer : manifestContainers) {
			if (container.getName().equals(manifestConainer.getName())) {

				Iterator<Resource> resourceIterator = manifestConainer.getResourcesIterator();
				while(resourceIterator.hasNext()) {
					Resource outputResource = resourceIterator.next();
					// Resources match on name alone. Type and properties are ignored.
					if (outputResource.getName().equals(resource.getName())) {
						return outputResource;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Log debug information to ant project
	 * @param logString
	 */
	protected void debugLog(String logString){

		// Project.log without a level logs at INFO, so debug output shows in a normal Ant run.
		antProject.log(logString);
	}


	/**
	 * Log the manifest object to the ant Project for debug purposes
	 * @param inputManifest
	 * @param logString
	 */
	private void logManifest(Manifest inputManifest,String logString) {

		// Does nothing unless the debug property was set before execute.
		if (!MERGE_DEBUG) return;

		List<Container> containers = inputManifest.getContainers();



		debugLog("*********************************************");
		debugLog(logString);
		debugLog("*********************************************");

		for (Container container : containers) {

			debugLog("+ Container: "+container.getName());

			// Log container buildmap inputs
			BuildMapInputGroup containerBuildMapInputGroup = container.getBuildMapInputGroup();
			// A container with no build map group is logged as NONE rather than skipped.
			if (containerBuildMapInputGroup==null) {
				debugLog("+  Container Buildmap inputs: NONE");
			} else {
				debugLog("+  Container Buildmap inputs: BuildMap URL "+containerBuildMapInputGroup.getUrl());
				List<Input> inputs = containerBuildMapInputGroup.getInputs();
				if (inputs!=null) {
					for (Input input:inputs) {
						debugLog("+   Input:"+input.getName());
					}
				}
			}

			// Log container Properties
			Map<String,String> containerProperties = container.getProperties();
			for (Map.Entry<String, String> containerproperty : containerProperties.entrySet()) {
				debugLog("++ Container Property: "+containerproperty.getKey()+"="+containerproperty.getValue());
			}

			for (Iterator res = container.getResourcesIterator(); res.hasNext();) {
				Resource resource = (Resource) res.next();

				// The IBMi type is printed only when it is non-empty.
				if ((resource.getIbmiType()!=null) && (!resource.getIbmiType().isEmpty()) ) {
					debugLog("+++ Resource: "+resource.getName()+ " Type: "+resource.getType()+" IBMiType: "+resource.getIbmiType());
				} else {
					debugLog("+++ Resource: "+resource.getName()+ " Type: "+resource.getType());
				}

				// Log resource buildmap inputs
				BuildMapInputGroup resourceBuildMapInputGroup=resource.getBuildMapInputGroup();
				if (resourceBuildMapInputGroup==null) {
					debugLog("++++ Resource Buildmap inputs: NONE");
				} else {
					debugLog("+  Resource Buildmap inputs: BuildMap URL "+resourceBuildMapInputGroup.getUrl());
					List<Input> inputs = resourceBuildMapInputGroup.getInputs();
					if (inputs!=null) {
						for (Input input:inputs) {
							debugLog("+   Input:"+input.getName());
						}
					}
				}

				// Log resource properties
				Map<String,String> resourceProperties = resource.getProperties();
				for (Map.Entry<String, String> resourceproperty : resourceProperties.entrySet()) {
					debugLog("++++ Resource Property: "+resourceproperty.getKey()+"="+resourceproperty.getValue());
				}
			}
			debugLog("*********************************************");
		}
	}

	/**
	 * 	Helper method to get Codepage, defaulting to UTF-8
	 * @return the output codepage
	 */
	private String getCodepage() {
		// Null, empty or whitespace-only codepages fall back to UTF-8.
		if (getOutputCodepage() == null || ("".equals(getOutputCodepage().trim()))) {
			return "UTF-8";
		}
		return getOutputCodepage();
	}
	

	/**
	 * Get a manifest from a file
	 * @param inputFile
	 * @return The manifest file created from the give input file 
	 * @throws BuildException
	 */
	protected Manifest getManifest(File inputFile) throws BuildException {
		Manifest inputManifest;
		try {
			// Any reader failure is wrapped in a BuildException that keeps the original cause.
			inputManifest = ManifestReader.getInstance().getManifest(inputFile);
		} catch (Exception ex) {
			throw new BuildException(ex);
		}
		return inputManifest;
	}

}
