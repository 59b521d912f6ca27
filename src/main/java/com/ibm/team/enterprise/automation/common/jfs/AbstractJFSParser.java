package com.ibm.team.enterprise.automation.common.jfs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.IManifestXMLConstants;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The DOM work shared by the JFS parsers: documents in and out, property elements, RDF resource
 * and XML literal elements, and the manifest containers (with their resources) that packages and
 * deployments carry inside an XML literal, as "manifest:container" elements holding
 * "manifest:resource" elements. Container and resource values are written as attributes under
 * the names of {@link IManifestXMLConstants}; a value that is null is left out and reads back as
 * null.
 */
public abstract class AbstractJFSParser implements IJFSParser {

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	private static final String MANIFEST_CONTAINER = "manifest:" + IManifestXMLConstants.CONTAINER_ELEMENT_NAME; //$NON-NLS-1$
	private static final String MANIFEST_RESOURCE = "manifest:" + IManifestXMLConstants.RESOURCE_ELEMENT_NAME; //$NON-NLS-1$
	private static final String RDF_PARSE_TYPE = "rdf:parseType"; //$NON-NLS-1$

	public IJFSResource toJFSResource(InputStream rdfXml) throws TeamRepositoryException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = rdfXml.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			return toJFSResource(new String(bytes.toByteArray(), ENCODING));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * @return a new, empty document
	 */
	protected Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * @return the document parsed from the stream
	 */
	protected Document newDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * @return the document as XML text, encoded for UTF-8
	 */
	protected String transform(Document doc) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
		transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	/**
	 * Appends an element with the value as its text to the parent; a null value leaves the element
	 * empty.
	 *
	 * @return the new element
	 */
	protected Element createPropertyNode(Document doc, Element parent, String name, String value) {
		Element element = doc.createElement(name);
		if (value != null) {
			element.setTextContent(value);
		}
		parent.appendChild(element);
		return element;
	}

	/**
	 * @return the text of the first child element of the parent with that name, or null when the
	 *         parent has no such child; an empty element gives ""
	 */
	protected String getElementValue(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return child.getTextContent();
			}
		}
		return null;
	}

	/**
	 * Appends a property element whose content is a nested resource (rdf:parseType="Resource"), to
	 * hold property elements of its own.
	 *
	 * @return the new element
	 */
	protected Element createRDFResourceElement(Document doc, Element parent, String name) {
		Element element = doc.createElement(name);
		element.setAttribute(RDF_PARSE_TYPE, "Resource"); //$NON-NLS-1$
		parent.appendChild(element);
		return element;
	}

	/**
	 * Appends a property element whose content is XML kept as it is (rdf:parseType="Literal").
	 *
	 * @return the new element
	 */
	protected Element createXMLLiteralElement(Document doc, Element parent, String name) {
		Element element = doc.createElement(name);
		element.setAttribute(RDF_PARSE_TYPE, "Literal"); //$NON-NLS-1$
		parent.appendChild(element);
		return element;
	}

	/**
	 * Appends one "manifest:container" element for each container, in order, each holding one
	 * "manifest:resource" element for each of its resources.
	 */
	protected void createContainerElements(Document doc, List<Container> containers, Element parent) {
		if (containers == null) {
			return;
		}
		for (Container container : containers) {
			Element containerElement = doc.createElement(MANIFEST_CONTAINER);
			setAttribute(containerElement, IManifestXMLConstants.CONTAINER_ELEMENT_NAME_ATTRIBUTE_NAME, container.getName());
			setAttribute(containerElement, IManifestXMLConstants.CONTAINER_ELEMENT_TYPE_ATTRIBUTE_NAME, container.getType());
			setAttribute(containerElement, IManifestXMLConstants.CONTAINER_ELEMENT_CHANGE_TYPE_ATTRIBUTE_NAME, container.getChangeType());
			setAttribute(containerElement, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME, container.getWorkItemId());
			setAttribute(containerElement, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME, container.getWorkitemUUID());
			setAttribute(containerElement, IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME, container.getMissing());
			for (Iterator<Resource> it = container.getResourcesIterator(); it.hasNext();) {
				containerElement.appendChild(createResourceElement(doc, it.next()));
			}
			parent.appendChild(containerElement);
		}
	}

	/**
	 * @return the container a "manifest:container" element describes, with its resources in
	 *         order; each resource's container is set to it
	 */
	protected Container parseContainer(Element containerElement) {
		Container container = new Container();
		container.setName(getAttribute(containerElement, IManifestXMLConstants.CONTAINER_ELEMENT_NAME_ATTRIBUTE_NAME));
		container.setType(getAttribute(containerElement, IManifestXMLConstants.CONTAINER_ELEMENT_TYPE_ATTRIBUTE_NAME));
		container.setChangeType(getAttribute(containerElement, IManifestXMLConstants.CONTAINER_ELEMENT_CHANGE_TYPE_ATTRIBUTE_NAME));
		container.setWorkItemId(getAttribute(containerElement, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME));
		container.setWorkitemUUID(getAttribute(containerElement, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME));
		container.setMissing(getAttribute(containerElement, IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME));
		NodeList resourceElements = containerElement.getElementsByTagName(MANIFEST_RESOURCE);
		for (int i = 0; i < resourceElements.getLength(); i++) {
			Resource resource = parseResource((Element) resourceElements.item(i));
			resource.setContainer(container);
			container.addResource(resource);
		}
		return container;
	}

	private Element createResourceElement(Document doc, Resource resource) {
		Element element = doc.createElement(MANIFEST_RESOURCE);
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_NAME_ATTRIBUTE_NAME, resource.getName());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_TYPE_ATTRIBUTE_NAME, resource.getType());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_SIZE, resource.getSize());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_CREATION_TIMESTAMP_NAME, resource.getCreationTimestamp());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_LAST_MODIFIED_TIMESTAMP_NAME, resource.getLastModifiedTimestamp());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_TYPE, resource.getIbmiType());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_ATTRIBUTE, resource.getIbmiAttrribute());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME, resource.getWorkItemId());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME, resource.getWorkitemUUID());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_TAG, resource.getTag());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_DEFINITION_ID_NAME, resource.getPackageDefinitionId());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_DEFINITION_UUID_NAME, resource.getPackageDefinitionUUID());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_NAME, resource.getPackageName());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_RESULT_LABEL_NAME, resource.getPackageResultLabel());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_RESULT_UUID_NAME, resource.getPackageResultUUID());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_UUID_NAME, resource.getLanguageDefinitionUUID());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_NAME, resource.getLanguageDefinitionName());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_DEPLOY_TYPE, resource.getDeployType());
		setAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME, resource.getMissing());
		return element;
	}

	private Resource parseResource(Element element) {
		Resource resource = new Resource();
		resource.setName(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_NAME_ATTRIBUTE_NAME));
		resource.setType(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_TYPE_ATTRIBUTE_NAME));
		resource.setSize(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_SIZE));
		resource.setCreationTimestamp(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_CREATION_TIMESTAMP_NAME));
		resource.setLastModifiedTimestamp(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_LAST_MODIFIED_TIMESTAMP_NAME));
		resource.setIbmiType(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_TYPE));
		resource.setIbmiAttrribute(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_IBMI_ATTRIBUTE));
		resource.setWorkItemId(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_ID_NAME));
		resource.setWorkitemUUID(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_WORKITEM_UUID_NAME));
		resource.setTag(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_TAG));
		resource.setPackageDefinitionId(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_DEFINITION_ID_NAME));
		resource.setPackageDefinitionUUID(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_DEFINITION_UUID_NAME));
		resource.setPackageName(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_NAME));
		resource.setPackageResultLabel(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_RESULT_LABEL_NAME));
		resource.setPackageResultUUID(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_PACKAGE_RESULT_UUID_NAME));
		resource.setLanguageDefinitionUUID(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_UUID_NAME));
		resource.setLanguageDefinitionName(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_LANGUAGE_DEFINITION_NAME));
		resource.setDeployType(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_DEPLOY_TYPE));
		resource.setMissing(getAttribute(element, IManifestXMLConstants.RESOURCE_ELEMENT_MISSING_NAME));
		return resource;
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	private static String getAttribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
