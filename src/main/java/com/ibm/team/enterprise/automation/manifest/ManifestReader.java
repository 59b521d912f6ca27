package com.ibm.team.enterprise.automation.manifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for reading the manifest file. It's functionality is to parse the XML document, handle
 * the events, and return a Manifest object with the given (or not) attributes.
 *
 */
public class ManifestReader {

	/**
	 * Built once in the constructor and reused for every parse; the same instance also holds the
	 * manifest and current list of the parse in progress.
	 */
	private SAXParser parser;
	private Manifest manifest;
	private static ManifestReader instance;
	private List<Container> currentContainerList;
	
	
	/**
	 * Inner class that is actually handling the parsing events and creating the Manifest object 
	 *
	 */
	private class ManifestHandler extends DefaultHandler {
		
		/**
		 * Elements are matched by qName, the name the writer emits.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
			// Create manifest 
			if (qName.equalsIgnoreCase(IManifestXMLConstants.MANIFEST_ELEMENT_NAME)) {
				
				// Only the manifest element is matched case-insensitively; each one met replaces
				// the manifest built so far.
				manifest = new Manifest();
				
				// Set document attributes
				manifest.setType(attributes.getValue(IManifestXMLConstants.MANIFEST_ELEMENT_TYPE_ATTRIBUTE_NAME));
			}

			// Set reference to one of the container lists if we are in the created/updated/deleted sections,
			// otherwise set the reference to the main container list
			// TODO: can we get rid of this series of "if" statements?
			if (qName.equals(IManifestXMLConstants.CREATED_ELEMENT_NAME)) {
				// Section lists are the manifest's live lists, so containers added through
				// currentContainerList land in the manifest.
				currentContainerList = manifest.getCreatedContainers();
			} else if (qName.equals(IManifestXMLConstants.UPDATED_ELEMENT_NAME)) {
				currentContainerList = manifest.getUpdatedContainers();
			} else if (qName.equals(IManifestXMLConstants.DELETED_ELEMENT_NAME)) {
				currentContainerList = manifest.getDeletedContainers();
			}
			
			// Create container
			if (qName.equals(IManifestXMLConstants.CONTAINER_ELEMENT_NAME)) {

				// Null means outside any section, either at the start or after a section ended;
				// top-level containers then go to the main list, which stays current until a
				// section begins.
				if (currentContainerList == null) {
					// If the current container list has not yet been initialized, then it should reference
					// the main container list
					currentContainerList = manifest.getContainers();
				}
				
				Container container = new Container();
				
				// Set required attributes
				container.setName(attributes.getValue(IManifestXMLConstants.CONTAINER_ELEMENT_NAME_ATTRIBUTE_NAME));
				container.setType(attributes.getValue(IManifestXMLConstants.CONTAINER_ELEMENT_TYPE_ATTRIBUTE_NAME));

				// Set optional attributes if they exist
				String changeType = attributes.getValue(IManifestXMLConstants.CONTAINER_ELEMENT_CHANGE_TYPE_ATTRIBUTE_NAME);
				// Empty attribute values are treated like absent ones, so the setter is never
				// called with "".
				if (changeType != null && !changeType.equals("")) { //$NON-NLS-1$
					container.setChangeType(changeType);
				}

				// Set optional attributes if they exist
				String workItemId = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME);
				// Containers read workItemId and workItemUUID whatever their type, though the
				// writer emits them only for "sequential" containers.
				if (workItemId != null && !workItemId.equals("")) { //$NON-NLS-1$
					container.setWorkItemId(workItemId);
				}

				// Set optional attributes if they exist
				String workItemUUID = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME);
				if (workItemUUID != null && !workItemUUID.equals("")) { //$NON-NLS-1$
					container.setWorkitemUUID(workItemUUID);
				}

				// Set optional attributes if they exist
				String missing = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME);
				if (missing != null && !missing.isEmpty()) {
					container.setMissing(missing);
				}

				//  Add the container to the appropriate list
				currentContainerList.add(container);
			} else if (qName.equals(IManifestXMLConstants.RESOURCE_ELEMENT_NAME)) {
				
				// A resource belongs to the last container added to the current list, so it must
				// follow its container in the document.
				Resource resource = new Resource();
				
				// Set required attributes
				resource.setName(attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_NAME_ATTRIBUTE_NAME));
				resource.setType(attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_TYPE_ATTRIBUTE_NAME));
				
				// Set optional attributes if they exist
				String creationTimestamp = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_CREATION_TIMESTAMP_NAME);
				if (creationTimestamp != null && !creationTimestamp.equals("")) { //$NON-NLS-1$
					resource.setCreationTimestamp(creationTimestamp);
				}
				
				String lastModifiedTimestamp = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_LAST_MODIFIED_TIMESTAMP_NAME);
				if (lastModifiedTimestamp != null && !lastModifiedTimestamp.equals("")) { //$NON-NLS-1$
					resource.setLastModifiedTimestamp(lastModifiedTimestamp);
				}
				
				String IBMiType = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_TYPE);
				if (IBMiType != null && !IBMiType.equals("")) { //$NON-NLS-1$
					resource.setIbmiType(IBMiType);
				}
				
				String IBMiAttribute = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_ATTRIBUTE);
				if (IBMiAttribute != null && !IBMiAttribute.equals("")) { //$NON-NLS-1$
					resource.setIbmiAttrribute(IBMiAttribute);
				}
				
				String size = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_SIZE);
				if (size != null && !size.equals("")) { //$NON-NLS-1$
					resource.setSize(size);
				}
				
				String tag = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_TAG);
				if (tag != null && !tag.equals("")) { //$NON-NLS-1$
					resource.setTag(tag);
				}
				
				String workItemId = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME);
				if (workItemId != null && !workItemId.equals("")) { //$NON-NLS-1$
					resource.setWorkItemId(workItemId);
				}

				String workItemUUID = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME);
				if (workItemUUID != null && !workItemUUID.equals("")) { //$NON-NLS-1$
					resource.setWorkitemUUID(workItemUUID);
				}

				String languageDefinitionName = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_NAME);
				if (languageDefinitionName != null && !languageDefinitionName.equals("")) { //$NON-NLS-1$
					resource.setLanguageDefinitionName(languageDefinitionName);
				}
				
				String languageDefinitionUUID = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_UUID_NAME);
				if (languageDefinitionUUID != null && !languageDefinitionUUID.equals("")) { //$NON-NLS-1$
					resource.setLanguageDefinitionUUID(languageDefinitionUUID);
				}

				String deployType = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_DEPLOY_TYPE);
				if (deployType != null && !deployType.equals("")) { //$NON-NLS-1$
					resource.setDeployType(deployType);
				}

				String missing = attributes.getValue(IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME);
				if (missing != null && !missing.isEmpty()) {
					resource.setMissing(missing);
				}
				
				// Add the corresponding resource to the corresponding container
				currentContainerList.get(currentContainerList.size() - 1).addResource(resource);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)  throws SAXException {

			// If we are exiting the created/updated/deleted sections, remove the reference to the container list.
			if (IManifestXMLConstants.CREATED_ELEMENT_NAME.equals(qName) 
			 || IManifestXMLConstants.UPDATED_ELEMENT_NAME.equals(qName)
			 || IManifestXMLConstants.DELETED_ELEMENT_NAME.equals(qName)) {
				// Reset so a container after the section's end goes to the main list, not back
				// into the section.
				currentContainerList = null;
			}
		}

	}
	
	
	/**
	 * Creates a new ManifestReader able to parse the manifest.xml file
	 * @throws Exception
	 */
	private ManifestReader() throws Exception {
		
		// Prepare parsing objects
		SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$
		Schema schema = schemaFactory.newSchema(ManifestUtils.getInstance().getSchemaURL());
		// Get a SAXParserFactory
        SAXParserFactory factory = SAXParserFactory.newInstance();
        
        // Set schema, validation, and namespace awareness options
	    factory.setSchema(schema);
	    factory.setValidating(true);
	    // Schema validation of an XSD-based document needs namespace awareness.
	    factory.setNamespaceAware(true);

	    // Do not resolve external entities or load external DTDs
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
	    // Together with the two settings around it, this stops the parser from reading files or
	    // URLs referenced by a DOCTYPE or entity declaration.
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
	    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
	    
	    parser = factory.newSAXParser();
	}
	
	/**
	 * Retrieves a ManifestReader instance
	 * @return Manifest Reader instance.
	 * @throws Exception
	 */
	public final static ManifestReader getInstance() throws Exception {
		// Created on first call; if loading the schema throws, instance stays null and the next
		// call tries again.
		if (instance == null) {
			instance = new ManifestReader();
		}
		
		return instance;
	}
	
	/**
	 * Opens the file and parses its contents to build a Manifest object.
	 * @param file the manifest file
	 * @throws SAXException
	 * @throws IOException
	 */
	public void read(File file) throws SAXException, IOException {

		Reader reader;
		InputStream inputStream;
		inputStream = new FileInputStream(file);
		// Closing the underlying stream in finally releases the file even when parsing throws.
		try {
			reader = new InputStreamReader(inputStream);
			
			// Initially this will be null to indicate that we are NOT inside one of the
			// created/updated/deleted sections
			currentContainerList = null;
			
			InputSource is = new InputSource(reader);
			parser.parse(is, new ManifestHandler());
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * Retrieves the manifest from an existing file
	 * @param xmlFile the xml file to be parsed.
	 * @return the corresponding Manifest object, null if the file does not exist.
	 * @throws SAXException
	 * @throws IOException
	 */
	public Manifest getManifest(File xmlFile) throws SAXException, IOException {
		// Cleared first so a missing file, or a document with no manifest element, yields null
		// rather than the previous result.
		manifest = null;
		if (xmlFile.exists()) {
			read(xmlFile);
		}
		
		return manifest;
	}

	/**
	 * Retrieves the manifest from an InputStream
	 * @param inputStream the inputStream to be parsed
	 * @return the corresponding Manifest object
	 * @throws SAXException
	 * @throws IOException
	 */
	public Manifest getManifest(InputStream inputStream) throws SAXException, IOException {
		
		// The caller owns the stream; this method never closes it.
		manifest = null;
		Reader reader = new InputStreamReader(inputStream);
		
		// Initially this will be null to indicate that we are NOT inside one of the
		// created/updated/deleted sections
		currentContainerList = null;
		
		InputSource is = new InputSource(reader);
		parser.parse(is, new ManifestHandler());

		return manifest;
	}
	
	
}
