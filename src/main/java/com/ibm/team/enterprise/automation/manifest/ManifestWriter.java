package com.ibm.team.enterprise.automation.manifest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class is responsible for writing the manifest file. It's functionality is to parse a manifest
 * object and to write standard events into the chosen output.
 *
 */
public class ManifestWriter {

	/**
	 * The writer holds no state beyond this instance, so one instance serves every call.
	 */
	private static ManifestWriter instance;
	
	/**
	 * Creates a new ManifestWriter able to generate the manifest.xml file
	 */
	private ManifestWriter() {
	}
	
	/**
	 * Retrieves a ManifestWriter instance
	 * @return the existing ManifestWriter instance
	 */
	public final static ManifestWriter getInstance() {
		if (instance == null) {
			instance = new ManifestWriter();
		}
		
		return instance;
	}

	/**
	 * Writes the content of the Manifest object into the specified file following the chosen encoding.
	 * @param file the file manifest.xml
	 * @param encoding the manifest file encoding
	 * @param manifest the manifest object
	 * @throws Exception
	 */
	public void write(File file, String encoding, Manifest manifest) throws Exception {
		
		// Creates the file, or truncates it if it already exists.
		FileOutputStream stream = new FileOutputStream(file);

		this.write(stream, encoding, manifest);
		
		stream.close();		
	}
	
	/**
	 * This is a convenience method to create the manifest.xml file with UTF-8 encoding.
	 * @param file the file manifest.xml
	 * @param manifest the manifest object
	 * @throws Exception
	 */
	public void write(File file, Manifest manifest) throws Exception {
		
		FileOutputStream stream = new FileOutputStream(file);
		
		this.write(stream, "UTF-8", manifest); //$NON-NLS-1$
		
		stream.close();
	}
	
	/**
	 * This is a convenience method to create the manifest.xml file to an {@link OutputStream} using UTF-8 encoding.
	 * @param stream the {@link OutputStream}
	 * @param manifest the manifest object
	 * @throws Exception
	 */
	public void write(OutputStream stream, Manifest manifest) throws Exception {
		
		this.write(stream, "UTF-8", manifest);		 //$NON-NLS-1$
	}
	
	/**
	 * Writes manifest to an {@link OutputStream} following the chosen encoding.
	 * @param stream the {@link OutputStream}
	 * @param encoding the manifest file encoding
	 * @param manifest the manifest object
	 * @throws Exception
	 */
	public void write(OutputStream stream, String encoding, Manifest manifest) throws Exception {
		
		StreamResult streamResult = new StreamResult(stream);
		
		// Prepare stream
		SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		// A TransformerHandler serializes the SAX events below; output properties are set before
		// startDocument, when the XML declaration with the chosen encoding is written.
		TransformerHandler hd = tf.newTransformerHandler();
		Transformer serializer = hd.getTransformer();
		serializer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		serializer.setOutputProperty(OutputKeys.ENCODING, encoding);
		hd.setResult(streamResult);
		hd.startDocument();
		
		// Start writing
		AttributesImpl atts = new AttributesImpl();
		
		// Write manifest
		atts.clear();
		// Namespace URI and local name are left empty; only the qualified name is written, which
		// is what the reader matches on.
		atts.addAttribute("", "", IManifestXMLConstants.MANIFEST_ELEMENT_TYPE_ATTRIBUTE_NAME, "CDATA", manifest.getType()); //$NON-NLS-1$ //$NON-NLS-2$
		hd.startElement("", "", IManifestXMLConstants.MANIFEST_ELEMENT_NAME, atts); //$NON-NLS-1$

		// Write legacy containers if available
		Iterator<Container> containerIterator = manifest.getContainersIterator();
		
		// Top-level containers go directly under manifest with no wrapper; the reader puts such
		// containers back into the main list.
		if (containerIterator.hasNext()) {
			atts.clear();
			writeContainers(hd, containerIterator);
		}
		
		// Write created containers if any
		containerIterator = manifest.getCreatedContainersIterator();
		// Empty sections are omitted rather than written as empty elements; reading the file back
		// still yields empty lists.
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", IManifestXMLConstants.CREATED_ELEMENT_NAME, atts); //$NON-NLS-1$
			writeContainers(hd, containerIterator);
			hd.endElement("", "", IManifestXMLConstants.CREATED_ELEMENT_NAME); //$NON-NLS-1$			
		}

		// Write updated containers if any
		containerIterator = manifest.getUpdatedContainersIterator();
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", IManifestXMLConstants.UPDATED_ELEMENT_NAME, atts); //$NON-NLS-1$
			writeContainers(hd, containerIterator);
			hd.endElement("", "", IManifestXMLConstants.UPDATED_ELEMENT_NAME); //$NON-NLS-1$			
		}

		// Write deleted containers if any
		containerIterator = manifest.getDeletedContainersIterator();
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", IManifestXMLConstants.DELETED_ELEMENT_NAME, atts); //$NON-NLS-1$
			writeContainers(hd, containerIterator);
			hd.endElement("", "", IManifestXMLConstants.DELETED_ELEMENT_NAME); //$NON-NLS-1$			
		}
		
		
		// Finish writing manifest
		hd.endElement("", "", IManifestXMLConstants.MANIFEST_ELEMENT_NAME); //$NON-NLS-1$
		// Output is complete after endDocument; the stream itself is not closed here.
		hd.endDocument();
	}

	
	/**
	 * Helper method to write a list of containers (iterator) to the supplied TransFormarHandler
	 * @param hd the TransformerHandler.
	 * @param containerIterator the iterator for the list of containers.
	 * @throws SAXException
	 */
	private void writeContainers(TransformerHandler hd, Iterator<Container> containerIterator) throws SAXException {
		
		// Each container gets a fresh AttributesImpl; its resources reuse that object after the
		// container's start tag has been written.
		while(containerIterator.hasNext()) {
			// Write container
			
			AttributesImpl atts = new AttributesImpl();
			
			Container container = containerIterator.next();
			
			atts.addAttribute("", "", IManifestXMLConstants.CONTAINER_ELEMENT_NAME_ATTRIBUTE_NAME, "CDATA", container.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			atts.addAttribute("", "", IManifestXMLConstants.CONTAINER_ELEMENT_TYPE_ATTRIBUTE_NAME, "CDATA", container.getType()); //$NON-NLS-1$ //$NON-NLS-2$

			String changeType = container.getChangeType(); 
			// A null change type omits the attribute; the reader likewise leaves it unset when
			// absent.
			if (changeType != null) {
				atts.addAttribute("", "", IManifestXMLConstants.CONTAINER_ELEMENT_CHANGE_TYPE_ATTRIBUTE_NAME, "CDATA", container.getChangeType()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// We only write the workItemID and UUID attributes if the container's type is "sequential"
			if ("sequential".equals(container.getType())) { //$NON-NLS-1$
				String workItemID = container.getWorkItemId();
				if (workItemID != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME, "CDATA", workItemID); //$NON-NLS-1$ //$NON-NLS-2$
				}
				String workItemUUID = container.getWorkitemUUID();
				if (workItemUUID != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME, "CDATA", workItemUUID); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			// Written for any container type, unlike the work item attributes above.
			String missing = container.getMissing(); 
			if (missing != null) {
				atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME, "CDATA", missing); //$NON-NLS-1$ //$NON-NLS-2$
			}

			hd.startElement("", "", IManifestXMLConstants.CONTAINER_ELEMENT_NAME, atts); //$NON-NLS-1$
			
			// Write resources
			Iterator<Resource> resourcesIterator = container.getResourcesIterator();
		
			while(resourcesIterator.hasNext()) {
		
				// Cleared per resource so the container's attributes and the previous resource's
				// do not carry over.
				atts.clear();
				
				Resource resource = resourcesIterator.next();
				
				atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_NAME_ATTRIBUTE_NAME, "CDATA", resource.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_TYPE_ATTRIBUTE_NAME, "CDATA", resource.getType()); //$NON-NLS-1$ //$NON-NLS-2$
				
				String size = resource.getSize();
				if (size != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_SIZE, "CDATA", size); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				String creationTimestamp = resource.getCreationTimestamp();
				if (creationTimestamp != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_CREATION_TIMESTAMP_NAME, "CDATA", creationTimestamp); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				String lastModifiedTimestamp = resource.getLastModifiedTimestamp();
				if (lastModifiedTimestamp != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_LAST_MODIFIED_TIMESTAMP_NAME, "CDATA", lastModifiedTimestamp); //$NON-NLS-1$ //$NON-NLS-2$
				}
		
				String IBMiType = resource.getIbmiType();
				if (IBMiType != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_TYPE, "CDATA", IBMiType); //$NON-NLS-1$ //$NON-NLS-2$
				}
						
				String IBMiAttribute = resource.getIbmiAttrribute();
				if (IBMiAttribute != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_ATTRIBUTE, "CDATA", IBMiAttribute); //$NON-NLS-1$ //$NON-NLS-2$
				}					
				
				// Set optional attributes if they exist
				String workItemID = resource.getWorkItemId();
				// Resources carry work item attributes regardless of container type.
				if (workItemID != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME, "CDATA", workItemID); //$NON-NLS-1$ //$NON-NLS-2$
				}

				String workItemUUID = resource.getWorkitemUUID();
				if (workItemUUID != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME, "CDATA", workItemUUID); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				String packageDefinitionId = resource.getPackageDefinitionId();
				if (packageDefinitionId != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_DEFINITION_ID_NAME, "CDATA", packageDefinitionId); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				String packageDefinitionUUId = resource.getPackageDefinitionUUID();
				if (packageDefinitionUUId != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_DEFINITION_UUID_NAME, "CDATA", packageDefinitionUUId); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				String packagename = resource.getPackageName();
				if (packagename != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_NAME, "CDATA", packagename); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				String packageResultLabel = resource.getPackageResultLabel();
				if (packageResultLabel != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_RESULT_LABEL_NAME, "CDATA", packageResultLabel); //$NON-NLS-1$ //$NON-NLS-2$
				}

				String packageResultUUID = resource.getPackageResultUUID();
				if (packageResultUUID != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_RESULT_UUID_NAME, "CDATA", packageResultUUID); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// Set optional attributes if they exist
				String languageDefinitionUUID = resource.getLanguageDefinitionUUID();
				if (languageDefinitionUUID != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_UUID_NAME, "CDATA", languageDefinitionUUID); //$NON-NLS-1$ //$NON-NLS-2$
				}

				String languageDefinitionName = resource.getLanguageDefinitionName();
				if (languageDefinitionName != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_NAME, "CDATA", languageDefinitionName); //$NON-NLS-1$ //$NON-NLS-2$
				}

				String deployType = resource.getDeployType();
				// Unlike the other optional attributes, an empty deploy type is dropped too; for
				// the rest only null is skipped, and the reader treats empty values as absent.
				if (deployType != null && !"".equals(deployType)) { //$NON-NLS-1$
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_DEPLOY_TYPE, "CDATA", deployType); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Reuses the container's local variable; the container's value was already
				// consumed by its start tag.
				missing = resource.getMissing(); 
				if (missing != null) {
					atts.addAttribute("", "", IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME, "CDATA", missing); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Resources are written as empty elements, with no content between start and end.
				hd.startElement("", "", IManifestXMLConstants.RESOURCE_ELEMENT_NAME, atts); //$NON-NLS-1$
				hd.endElement("", "", IManifestXMLConstants.RESOURCE_ELEMENT_NAME); //$NON-NLS-1$
			}
			
			// Closes the container after all its resources, keeping them nested inside it for the
			// reader.
			hd.endElement("", "", IManifestXMLConstants.CONTAINER_ELEMENT_NAME); //$NON-NLS-1$			
		}
	}
	
	
}
