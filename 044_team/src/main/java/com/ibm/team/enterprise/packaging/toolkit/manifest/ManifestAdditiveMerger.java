package com.ibm.team.enterprise.packaging.toolkit.manifest;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.Project;

/**
 * It merges the primary manifest - currently a complete manifest 
 * containing the ship list/delete list and containers/resources.
 * 
 * With an manifest contain a possible secondary ship list/delete list
 * 
 * It create an output manifest containing the merge of both.
 */
public class ManifestAdditiveMerger extends AbstractManifestMerger{
	
	/**
	 * Constructor for all attributes
	 * @param project Ant Project
	 * @param inputFileName Input file name
	 * @param inputPropertiesFileName Input properties file name
	 * @param outputFileName Output file name
	 * @param outputCodePage Codepage of outputfile
	 * @throws BuildException 
	 */
	public ManifestAdditiveMerger(Project project,
								  String inputFileName,
								  String inputPropertiesFileName,
								  String outputFileName,
								  String outputCodePage){

		super(project,inputFileName,inputPropertiesFileName,outputFileName,outputCodePage);
		
		// Run the generic merge code.
		execute(); // This calls mergeManifest method for the sub class
	}
	
	
	/**
	 * Merge the primary and secondary manifest source files
	 */
	@Override
	protected Manifest mergeManifest(Manifest primaryInputManifest, Manifest secondaryInputManifest) {
		
		Manifest outputManifest = new Manifest();
		// The output is always a ship list, whatever the types of the inputs.
		outputManifest.setType("MANIFEST_SHIPLIST");
		List<Container> primaryInputContainers = primaryInputManifest.getContainers();

		List<Container> secondaryInputContainers = secondaryInputManifest.getContainers();

		// Primary containers go into the output first. Secondary containers can then only add
		// containers or resources with new names.
		mergeContainers(primaryInputContainers, secondaryInputContainers, outputManifest, false);

		// Perform the same operation for the delete containers and resources
		List<Container> primaryDeletedContainers = primaryInputManifest.getDeletedContainers();
		List<Container> secondaryDeletedContainers = secondaryInputManifest.getDeletedContainers();
		// Deleted containers are merged into a separate list, so a container named in both lists
		// stays in both.
		mergeContainers(primaryDeletedContainers, secondaryDeletedContainers, outputManifest, true);

		return outputManifest;
	}

	/**
	 * Copies the primary containers to the output, leaving out resources whose names
	 * contain a wildcard, containers left without resources and sequential containers.
	 * Then adds the secondary containers: a container with no equivalent in the output
	 * is added as a whole, otherwise its resources not already present are added.
	 * @param sourceContainers
	 * @param secondarySourceContainers
	 * @param output the manifest object to add the given containers to, can be either the deleted or ship list containers
	 * @param delete if true containers will be added to the output manifest object as delete
	 *        containers, otherwise they'll be added to the ship list container set.
	 */
	private void mergeContainers(List<Container> sourceContainers, List<Container> secondarySourceContainers,
			Manifest output, boolean delete) {
		for (Container container : sourceContainers) {
			Container clonedOutputContainer = new Container(container);
			Iterator<Resource> resourceIterator = clonedOutputContainer.getResourcesIterator();
			while(resourceIterator.hasNext()) {
				Resource resource = resourceIterator.next();
				// Resource names that contain "*" anywhere are left out of the output.
				if (resource.getName().contains("*")) {
					clonedOutputContainer.removeResource(resource);
				}
			}

			// if the cloned container still has at least one resource assigned to it then
			// add it to the output
			if (clonedOutputContainer.hasResources() && !"sequential".equals(clonedOutputContainer.getType())) {
				if (delete) {
					output.addDeletedContainer(clonedOutputContainer);
				} else {
					output.addContainer(clonedOutputContainer);
				}
			}
		}

		for (Container secondaryContainer : secondarySourceContainers) {
			Container clonedSecondaryContainer = null;
			// The lookup searches the output built so far, by name and type, in the list matching
			// the delete flag.
			Container outputContainer = findEquivalentContainer(
					secondaryContainer, output, delete);
			if (outputContainer == null) {
				clonedSecondaryContainer = new Container(secondaryContainer);
				if (delete) {
					output.addDeletedContainer(secondaryContainer);
				} else {
					output.addContainer(clonedSecondaryContainer);
				}
			} else {
				for (Iterator resources = secondaryContainer.getResourcesIterator(); resources.hasNext();) {
					Resource resource = (Resource) resources.next();
					// Resources whose names are already in the output are left as they are. Only
					// resources with new names are added.
					Resource outputResource = findExactMatch(output,
							outputContainer, resource, delete);
					
					// outputResource null means no exact match
					if (outputResource == null) {
						outputContainer.addResourceWithProperties(resource);
					}
				}
			}
		}
	}
}
