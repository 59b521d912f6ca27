/*
 * Converts packages to and from RDF/XML. toRDFXML writes one rdf:Description whose rdf:about is
 * the package slug, with one property element per package field and a manifest literal that holds
 * the containers. toJFSResource reads the first rdf:Description back into a new Package through
 * createPackage. The property names written and read correspond one to one, so a new field must be
 * added to both directions. Building the document, writing properties, reading element values,
 * parsing containers and transforming to text are inherited from AbstractJFSParser.
 */
package com.ibm.team.enterprise.internal.packaging.common.jfs;

import com.ibm.team.enterprise.automation.common.helper.DataTypeConverter;
import com.ibm.team.enterprise.automation.common.jfs.AbstractJFSParser;
import com.ibm.team.enterprise.automation.common.jfs.IJFSParser;
import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.PackageJFSConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A serialization parser for IPackage items.
 */
public class PackageJFSParser extends AbstractJFSParser implements IJFSParser, PackageJFSConstants{
	public IJFSResource toJFSResource(String rdfXml) throws TeamRepositoryException {
		// Null or empty input yields null rather than an error, as does a document with no
		// rdf:Description.
		if(rdfXml == null || "".equals(rdfXml)) return null;
		try{
			Document doc = newDocument(new ByteArrayInputStream(rdfXml.getBytes("UTF-8")));
			NodeList rdfDescriptionElements = doc.getElementsByTagName("rdf:Description");
			if(rdfDescriptionElements.getLength() <= 0) return null;
			// Only the first description is read; any later ones are ignored.
			Element rdfDescriptionElement = (Element)rdfDescriptionElements.item(0);
			return createPackage(rdfDescriptionElement);
		}
		catch(Exception e){
			// Parse errors, encoding errors and number format errors from createPackage all reach
			// the caller wrapped in this exception type.
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public String toRDFXML(IJFSResource jfsResource) throws TeamRepositoryException {
		try{
			// The cast means a resource that is not an IPackage ends up as a
			// TeamRepositoryException through the catch below.
			IPackage pkg = (IPackage) jfsResource;
			Document doc = newDocument();
			Element rdfElement = doc.createElement("rdf:RDF");
			doc.appendChild(rdfElement);
			//add namespaces
			rdfElement.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			rdfElement.setAttribute("xmlns:package", "http://www.ibm.com/team/enterprise/package/");
			rdfElement.setAttribute("xmlns:manifest", "http://www.ibm.com/team/enterprise/package/manifest/");
			
			Element rdfDescriptionElement = doc.createElement("rdf:Description");
			rdfDescriptionElement.setAttribute("rdf:about", pkg.getSlug()); //add slug
			rdfElement.appendChild(rdfDescriptionElement);
			
			createPropertyNode(doc, rdfDescriptionElement, "package:packageResultUUID", pkg.getBuildResultUUID().getUuidValue());
			createPropertyNode(doc, rdfDescriptionElement, "package:packageDefinitionUUID", pkg.getBuildDefinitionUUID().getUuidValue());
			createPropertyNode(doc, rdfDescriptionElement, "package:label", pkg.getLabel());
			// Numbers and booleans are written as their string forms, which createPackage reads
			// back with Long.parseLong, Integer.parseInt and Boolean.valueOf.
			createPropertyNode(doc, rdfDescriptionElement, "package:timestamp", pkg.getTimestamp() + "");
			createPropertyNode(doc, rdfDescriptionElement, "package:location", pkg.getLocation());
			createPropertyNode(doc, rdfDescriptionElement, "package:markedForDeletion", pkg.isMarkedForDeletion() + "");
			
			//create ITEM_ID tags
			createPropertyNode(doc, rdfDescriptionElement, "package:summaryWorkItemId", pkg.getSummaryWorkItemId() + "");
			
			//create ITEM_UUID tags
			createPropertyNode(doc, rdfDescriptionElement, "package:summaryWorkItemUUID", DataTypeConverter.toString(pkg.getSummaryWorkItemUUID()));

			
			//create manifest tag
			Element manifestElement = createXMLLiteralElement(doc, rdfDescriptionElement, "package:manifest");
			// Containers go inside the manifest literal element rather than as separate properties
			// of the description.
			createContainerElements(doc, pkg.getContainers(), manifestElement);
			
			return transform(doc);
		}
		catch(Exception e){
			throw new TeamRepositoryException(e);
		}
	}
	
	//parse an IPackage from RDFXML
	private IPackage createPackage(Element packageElement) {
		String buildResultUUID = getElementValue(packageElement, "package:packageResultUUID");
		String buildDefinitionUUID = getElementValue(packageElement, "package:packageDefinitionUUID");
		// The two UUID strings must be present and valid, since they are converted before any
		// other field is read.
		IPackage pkg = new Package(UUID.valueOf(buildResultUUID), UUID.valueOf(buildDefinitionUUID));
		pkg.setLabel(getElementValue(packageElement, "package:label"));
		// A missing or non-numeric timestamp or work item id throws NumberFormatException, which
		// toJFSResource wraps.
		pkg.setTimestamp(Long.parseLong(getElementValue(packageElement, "package:timestamp")));
		pkg.setSummaryWorkItemId(Integer.parseInt(getElementValue(packageElement, "package:summaryWorkItemId")));
		pkg.setSummaryWorkItemUUID(DataTypeConverter.toUUID(getElementValue(packageElement, "package:summaryWorkItemUUID")));
		// Any text other than "true", ignoring case, gives false.
		pkg.setMarkForDeletion(Boolean.valueOf(getElementValue(packageElement, "package:markedForDeletion")));
		pkg.setLocation(getElementValue(packageElement, "package:location"));
		// getElementsByTagName searches all descendants, so containers nested anywhere under the
		// description are collected.
		NodeList containerNodes = packageElement.getElementsByTagName("manifest:container");
		Element containerElement;
		for(int i   = 0; i < containerNodes.getLength(); i++){
			containerElement = (Element)containerNodes.item(i);
			// Goes through addContainer, so a parsed container that repeats an earlier name and
			// change type is dropped.
			pkg.addContainer(parseContainer(containerElement));
		}
		return pkg;
	}
	
	
	
	
	//TEST ONLY
	public static void main(String[] args){
		String file = "/Users/exampleuser/workspace/sample.xml";
		try{
			// Reads a package from a local file, writes it back out as RDF/XML and prints the
			// result, which exercises both directions of the conversion.
			FileInputStream fis = new FileInputStream(file);
			IJFSParser parser = new PackageJFSParser();
		 	IPackage pkg = (IPackage) parser.toJFSResource(fis);
			String xml = parser.toRDFXML(pkg);
			System.out.println(xml);
			fis.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	
}
