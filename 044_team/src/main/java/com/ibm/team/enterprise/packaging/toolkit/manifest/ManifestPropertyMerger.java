package com.ibm.team.enterprise.packaging.toolkit.manifest;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * Merges the manifest containing the list of container and its properties with
 * the manifest containing the list of resources and its properties. The
 * resources and containers are the 'tangible' objects that may have
 * dependencies throughout the build process whereas the properties provide more
 * information of the object.
 * 
 */
public class ManifestPropertyMerger extends AbstractManifestMerger {

	private String attributesToProperties; // comma separated list of attribute names

	@Override
	public Project getAntProject() {
		return antProject;
	}

	@Override
	public void setAntProject(Project antProject) {
		this.antProject = antProject;
	}

	/**
	 * Constructor for all attributes
	 * @param project Ant Project
	 * @param inputFileName
	 *            Input file name
	 * @param inputPropertiesFileName
	 *            Input properties file name
	 * @param outputFileName
	 *            Output file name
	 * @param outputCodePage
	 * @param attributesToProperties
	 *            comma separated list of attribute names
	 * @throws BuildException 
	 */
	public ManifestPropertyMerger(Project project, String inputFileName,
			String inputPropertiesFileName, String outputFileName,
			String outputCodePage, String attributesToProperties) {
		super(project, inputFileName, inputPropertiesFileName, outputFileName, outputCodePage);
		setAttributesToProperties(attributesToProperties);
		// Attributes are stored before execute runs the merge, so the merge sees them.
		execute(); // This calls mergeManifest method for the sub class	
	}

	
	public String getAttributesToProperties() {
		return attributesToProperties;
	}


	public void setAttributesToProperties(String attributesToProperties) {
		this.attributesToProperties = attributesToProperties;
	}


	/**
	 * Copies the input manifest and merges it with the properties from the
	 * property manifest
	 */
	@Override
	protected Manifest mergeManifest(Manifest inputManifest, Manifest inputPropertyManifest) {
		// Only the shipped containers of the input manifest are carried over. Deleted containers,
		// and property containers with no input match, do not reach the output.
		Manifest outputPropertyManifest = new Manifest();
		outputPropertyManifest.setType("MANIFEST_SHIPLIST");
		List<Container> inputContainers = inputManifest.getContainers();
		for (Container container : inputContainers) {

			// Add a copy of the container to the property manifest
			Container outputContainer = new Container(container);

			// A container matches by name and type. With no match, the output container keeps only
			// its own properties.
			Container propertyContainer = findEquivalentContainer(
					container, inputPropertyManifest);

			if (propertyContainer != null) {
				outputContainer.setProperties(mergeProperties(container.getProperties(), propertyContainer.getProperties()));
			}
			for (Iterator resources = container.getResourcesIterator(); resources
					.hasNext();) {
				Resource inputResource = (Resource) resources.next();
				Resource outputResource = new Resource(inputResource);
				// Matching is by container name and resource name. With no match the map is empty,
				// so only the input's own properties remain.
				HashMap<String, String> resourceProperties = findProperties(
						inputPropertyManifest, outputContainer, outputResource);
				outputResource.setProperties(mergeProperties(inputResource
						.getProperties(), resourceProperties));
				outputContainer.addResourceWithProperties(outputResource);
			}
			outputPropertyManifest.addContainer(outputContainer);
		}

		return outputPropertyManifest;
	}

	/**
	 * finds the properties of the resource from the resource of the same name
	 * in the property manifest.
	 * 
	 * @param inputPropertyManifest
	 * @param container
	 * @param resource
	 * @return the found properties, empty if there is no match
	 */
	private HashMap<String, String> findProperties(
			Manifest inputPropertyManifest, Container container,
			Resource resource) {
		HashMap<String, String> resourceProperties = findExactMatchProperties(
				inputPropertyManifest, container, resource);
		return resourceProperties;
	}

	/**
	 * Find the exact match of the properties from the input property manifest.
	 * 
	 * @param inputPropertyManifest
	 * @param container
	 * @param resource
	 * @return the found properties, empty if there is no match
	 */
	private HashMap<String, String> findExactMatchProperties(
			Manifest inputPropertyManifest, Container container,
			Resource resource) {
		HashMap<String, String> resourceProperties = new HashMap<String, String>();
		Resource exactMatchResource = findExactMatch(inputPropertyManifest, container,
				resource);
		if (exactMatchResource != null) {
			resourceProperties.putAll(exactMatchResource.getProperties());
		}
		return resourceProperties;
	}

	/**
	 * Create the attribute table that contains the list of attributes name to
	 * be converted to properties.
	 * 
	 * @return the attribute table, or null if no attributes are defined
	 */
	HashMap<String, String> createAttributeTable() {
		// Returns null, not an empty map, for a null or blank list. Names are split on commas
		// without trimming, so "a, b" gives the keys "a" and " b", each mapped to itself.
		HashMap<String, String> attributesForProperties = null;
		String attributesString = getAttributesToProperties();

		if (attributesString != null
				&& (!"".equals(attributesString.trim()))) {
			attributesForProperties = new HashMap<String, String>();
			List<String> attributes = Arrays.asList(attributesString.split(","));
			for (Iterator iter = attributes.iterator(); iter.hasNext();) {
				String attribute = (String) iter.next();
				attributesForProperties.put(attribute, attribute);
			}
		}

		return attributesForProperties;
	}

	/**
	 * Merge all the properties from the original attributes and the input from
	 * the property fields. Properties already present in the original are kept;
	 * only additional properties of a new name are added.
	 * 
	 * @param originalProperties
	 * @param additionalProperties
	 * @return the merged properties
	 */
	private HashMap<String, String> mergeProperties(
			Map<String, String> originalProperties,
			Map<String, String> additionalProperties) {
		HashMap<String, String> mergedProperties = new HashMap<String, String>(
				originalProperties);
		for (Map.Entry<String, String> additionalProperty : additionalProperties
				.entrySet()) {
			// Existing keys are never overwritten. Example: original {x=1} with additional {x=2,
			// y=3} gives {x=1, y=3}.
			if (!mergedProperties.containsKey(additionalProperty.getKey())) {
				mergedProperties.put(additionalProperty.getKey(),
						additionalProperty.getValue());
			}
		}
		return mergedProperties;
	}

}
