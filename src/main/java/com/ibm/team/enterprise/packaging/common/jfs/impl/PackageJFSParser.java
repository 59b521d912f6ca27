/*
 * Converts a package to and from RDF/XML. toRDFXML writes a single rdf:Description, whose
 * rdf:about is the package slug, with one property element per Package field and the containers
 * nested under an XML-literal package:manifest element. toJFSResource parses the text, takes the
 * first rdf:Description, and createPackage rebuilds a Package from the same property names.
 * Document creation, property and literal elements, value lookup, container parsing and
 * serialization come from inherited AbstractJFSParser helpers. Both directions wrap any exception
 * in TeamRepositoryException.
 */
package com.ibm.team.enterprise.packaging.common.jfs.impl;

import com.ibm.team.enterprise.automation.common.helper.DataTypeConverter;
import com.ibm.team.enterprise.automation.common.jfs.AbstractJFSParser;
import com.ibm.team.enterprise.automation.common.jfs.IJFSParser;
import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.PackageJFSConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a rdf/xml representation of a Package into a IPackage
 * object and vice versa.
 * 
 *
 */
public class PackageJFSParser extends AbstractJFSParser implements IJFSParser, PackageJFSConstants 
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.automation.common.jfs.IJFSParser#toJFSResource
	 * (java.lang.String)
	 */
	public IJFSResource toJFSResource(String rdfXml) throws TeamRepositoryException 
	{
		// Null or empty input yields null rather than an exception.
		if (rdfXml == null || "".equals(rdfXml))
		{
			return null;
		}
			
		try 
		{
			Document doc = newDocument(new ByteArrayInputStream(rdfXml.getBytes("UTF-8"))); //$NON-NLS-1$
			// The lookup matches the literal prefixed name, so the source text must use the rdf
			// prefix for its description element.
			NodeList rdfDescriptionElements = doc.getElementsByTagName("rdf:Description"); //$NON-NLS-1$

			if (rdfDescriptionElements.getLength() > 0) 
			{
				
				// Only the first description is read, and any later ones are ignored.
				Element rdfDescriptionElement = (Element) rdfDescriptionElements.item(0);
				return createPackage(rdfDescriptionElement);	
			}
				
			// The text parsed but held no rdf:Description.
			return null;
		} 
		catch (Exception e) 
		{
			// Parse failures and bad field values from createPackage, for example a non-numeric
			// timestamp rejected by Long.parseLong, all reach the caller as
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.automation.common.jfs.IJFSParser#toRDFXML
	 * (com.ibm.team.enterprise.automation.common.jfs.IJFSResource)
	 */
	public String toRDFXML(IJFSResource jfsResource) throws TeamRepositoryException
	{
		try
		{
			// Any resource that is not an IPackage throws ClassCastException here, and the catch
			// below wraps it.
			IPackage pkg = (IPackage) jfsResource;
			Document doc = newDocument();
	
			// The root RDF node
			Element rdfElement = doc.createElement("rdf:RDF");
			doc.appendChild(rdfElement);
	
			// These prefixes must match the ones used in the element names below and in the tag
			// names createPackage searches for.
			rdfElement.setAttribute("xmlns:rdf",
					"http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			rdfElement.setAttribute("xmlns:package", "http://www.ibm.com/team/enterprise/package/");
			rdfElement.setAttribute("xmlns:manifest", "http://www.ibm.com/team/enterprise/package/manifest/");
	
			// The RDF descriptor node
			Element rdfDescriptionElement = doc.createElement("rdf:Description");
			// The slug is written as the resource identifier, but createPackage never reads it and
			// rebuilds the UUIDs from the two property elements instead.
			rdfDescriptionElement.setAttribute("rdf:about", pkg.getSlug());
			rdfElement.appendChild(rdfDescriptionElement);
	
			// Add the package properties
			createPropertyNode(doc, rdfDescriptionElement,
					"package:packageResultUUID", pkg.getBuildResultUUID()
							.getUuidValue());
			createPropertyNode(doc, rdfDescriptionElement,
					"package:packageDefinitionUUID", pkg
							.getBuildDefinitionUUID().getUuidValue());
			createPropertyNode(doc, rdfDescriptionElement, "package:label",
					pkg.getLabel());
			// The timestamp, the id and the flag are written as decimal or "true"/"false" text so
			// that createPackage can read them back with Long.parseLong, Integer.parseInt and
			// Boolean.valueOf.
			createPropertyNode(doc, rdfDescriptionElement,
					"package:timestamp", ""+pkg.getTimestamp());
			createPropertyNode(doc, rdfDescriptionElement,
					"package:location", pkg.getLocation());
			createPropertyNode(doc, rdfDescriptionElement,
					"package:markedForDeletion",
					""+pkg.isMarkedForDeletion());
			createPropertyNode(doc, rdfDescriptionElement,
					"package:summaryWorkItemId",
					""+pkg.getSummaryWorkItemId());
			// Converted with DataTypeConverter, and createPackage reverses it with
			// DataTypeConverter.toUUID.
			createPropertyNode(doc, rdfDescriptionElement,
					"package:summaryWorkItemUUID",
					DataTypeConverter.toString(pkg.getSummaryWorkItemUUID()));
			
	
			// Add the manifest properties
			Element xmlLiteralElement = createXMLLiteralElement(doc,
					rdfDescriptionElement, "package:manifest");
			// Containers are written in list order.
			createContainerElements(doc, pkg.getContainers(), xmlLiteralElement);
	
			return transform(doc);
		}
		catch (Exception e)
		{
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Creates a IPackage from the rdf:Description element.
	 * 
	 * @param packageElement
	 * @return
	 */
	private IPackage createPackage(Element packageElement) 
	{
		String buildResultUUID = getElementValue(packageElement,
				"package:packageResultUUID");
		String buildDefinitionUUID = getElementValue(packageElement,
				"package:packageDefinitionUUID");

		// The tag names say "package" where Package's fields say "build". They only have to match
		// the names written by toRDFXML.
		IPackage pkg = new Package(UUID.valueOf(buildResultUUID),
				UUID.valueOf(buildDefinitionUUID));

		pkg.setLabel(getElementValue(packageElement, "package:label"));
		pkg.setTimestamp(Long.parseLong(getElementValue(packageElement, "package:timestamp")));
		pkg.setSummaryWorkItemId(Integer.parseInt(getElementValue(packageElement,
				"package:summaryWorkItemId")));
		pkg.setSummaryWorkItemUUID(DataTypeConverter.toUUID(getElementValue(packageElement,
				"package:summaryWorkItemUUID")));
		// Boolean.valueOf yields true only for "true" in any letter case, and any other text gives
		// false.
		pkg.setMarkForDeletion(Boolean.valueOf(getElementValue(
				packageElement, "package:markedForDeletion")));
		pkg.setLocation(getElementValue(packageElement, "package:location"));

		// getElementsByTagName searches all descendants, so containers are found in document order
		// anywhere under the description. addContainer then drops any container that repeats a
		// name and change type.
		NodeList containerNodes = packageElement
				.getElementsByTagName("manifest:container");

		for (int i = 0; i < containerNodes.getLength(); i++) 
		{
			Element containerElement = (Element) containerNodes.item(i);
			pkg.addContainer(parseContainer(containerElement));
		}

		return pkg;
	}
	
}
