package com.ibm.team.enterprise.systemdefinition.common.mapping;

import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMappingPair;
import com.ibm.team.repository.common.UUID;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads and writes system definition mappings as XML:
 * 
 * <pre>
 * &lt;systemDefinitionMappings&gt;
 *   &lt;mapping type="ResourceDefinition"&gt;
 *     &lt;pair srcUUID="..." srcName="..." targetUUID="..." targetName="..."/&gt;
 *   &lt;/mapping&gt;
 * &lt;/systemDefinitionMappings&gt;
 * </pre>
 * 
 * A pair with no target has no targetUUID and targetName attributes.
 */
public class SystemDefinitionMappingParser {

	private static final String ROOT = "systemDefinitionMappings"; //$NON-NLS-1$
	private static final String MAPPING = "mapping"; //$NON-NLS-1$
	private static final String PAIR = "pair"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String SRC_UUID = "srcUUID"; //$NON-NLS-1$
	private static final String SRC_NAME = "srcName"; //$NON-NLS-1$
	private static final String TARGET_UUID = "targetUUID"; //$NON-NLS-1$
	private static final String TARGET_NAME = "targetName"; //$NON-NLS-1$

	/**
	 * @param xmlContent a mapping document.
	 * @param types the names of the types to read.
	 * @return the mappings of the document whose type is one of types, in document order.
	 * @throws ParserConfigurationException if no XML parser can be made.
	 * @throws SAXException if the document is not well-formed.
	 * @throws java.io.IOException if the document can't be read.
	 */
	public List<ISystemDefinitionMapping> parse(String xmlContent, List<String> types)
			throws ParserConfigurationException, SAXException, java.io.IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(xmlContent)));

		List<ISystemDefinitionMapping> mappings = new ArrayList<ISystemDefinitionMapping>();
		NodeList mappingNodes = document.getDocumentElement().getElementsByTagName(MAPPING);
		for (int i = 0; i < mappingNodes.getLength(); i++) {
			Element mappingElement = (Element) mappingNodes.item(i);
			String type = mappingElement.getAttribute(TYPE);
			if (!types.contains(type)) {
				continue;
			}
			ISystemDefinitionMapping mapping = new SystemDefinitionMapping(type);
			NodeList pairNodes = mappingElement.getChildNodes();
			for (int j = 0; j < pairNodes.getLength(); j++) {
				Node node = pairNodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE && PAIR.equals(node.getNodeName())) {
					Element pair = (Element) node;
					mapping.addPair(new SystemDefinitionMappingPair(toUUID(pair, SRC_UUID), toString(pair, SRC_NAME),
							toUUID(pair, TARGET_UUID), toString(pair, TARGET_NAME)));
				}
			}
			mappings.add(mapping);
		}
		return mappings;
	}

	/**
	 * @param mappings the mappings to write.
	 * @return the mapping document holding them, in their order.
	 * @throws ParserConfigurationException if no XML document can be made.
	 * @throws TransformerException if the document can't be written.
	 */
	public String toXML(List<ISystemDefinitionMapping> mappings) throws ParserConfigurationException, TransformerException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement(ROOT);
		document.appendChild(root);
		for (ISystemDefinitionMapping mapping : mappings) {
			Element mappingElement = document.createElement(MAPPING);
			mappingElement.setAttribute(TYPE, mapping.getType());
			for (ISystemDefinitionMappingPair pair : mapping.getPairs()) {
				Element pairElement = document.createElement(PAIR);
				setAttribute(pairElement, SRC_UUID, pair.getSrcUUID());
				setAttribute(pairElement, SRC_NAME, pair.getSrcName());
				setAttribute(pairElement, TARGET_UUID, pair.getTargetUUID());
				setAttribute(pairElement, TARGET_NAME, pair.getTargetName());
				mappingElement.appendChild(pairElement);
			}
			root.appendChild(mappingElement);
		}

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	private static void setAttribute(Element element, String name, Object value) {
		if (value instanceof UUID) {
			element.setAttribute(name, ((UUID) value).getUuidValue());
		} else if (value != null) {
			element.setAttribute(name, value.toString());
		}
	}

	private static String toString(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static UUID toUUID(Element element, String name) {
		String value = toString(element, name);
		return value == null || value.length() == 0 ? null : UUID.valueOf(value);
	}
}
