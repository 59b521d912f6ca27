/*
 * Turns a query descriptor's internal expression back into RDF/XML text, and builds a new query
 * descriptor from RDF/XML text. The internal expression is the RDF/XML encoded as UTF-8 bytes,
 * then gzip-compressed, then Base64-encoded. toRdfXml undoes exactly the encoding that
 * toIScdQueryDescriptor applies at its end. I/O and parsing failures are rethrown as
 * TeamRepositoryException.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.common.query.util.RdfXmlConverter2;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.emf.ecore.xml.type.internal.DataValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EMFRdfXmlConverter2 extends RdfXmlConverter2 {
	public static String toRdfXml(IScdQueryDescriptor scdQuerydescriptor)  
		throws TeamRepositoryException {
		String zipEncodedXml = scdQuerydescriptor.getInternalExpression();
		
		// This is a Base64-encoded String of the ZIPed RDF/XML
		byte[] zipBytes = DataValue.Base64.decode(zipEncodedXml);
		
		String outStr = "";
		try {
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(zipBytes));
			BufferedReader bf = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
			String line;
			// readLine strips line terminators, so the result is every decompressed line joined
			// with no line breaks; an empty payload yields the initial "".
			while ((line = bf.readLine()) != null) {
				outStr += line;
			}
			return outStr;
		} catch (IOException e) {
			// Input that is not gzip data already fails in the GZIPInputStream constructor and
			// ends up here.
			throw new TeamRepositoryException(e);
		}
	}
	
	public static IScdQueryDescriptor toIScdQueryDescriptor(String rdfxml) 
		throws TeamRepositoryException {
		try {
			Document doc = RdfXmlConverter2.newDocument(new ByteArrayInputStream(rdfxml.getBytes("UTF-8")));
			NodeList descriptionNodes = doc.getElementsByTagName("rdf:Description");
			
			// Only the first match of each tag is used, and the tags are matched by their literal
			// qualified names, so the input must use these exact prefixes.
			Element element = (Element) descriptionNodes.item(0);
			// When a tag is absent, item(0) returns null and the later getTextContent call throws;
			// the catch below turns that into a TeamRepositoryException.
			NodeList queryNameNodes = doc.getElementsByTagName("ns1:queryName");
			Element queryName = (Element) queryNameNodes.item(0);
			
			NodeList projectAreaNodes = doc.getElementsByTagName("ns1:projectAreaUUID");
			Element projectAreaElement = (Element) projectAreaNodes.item(0);
			
			IScdQueryDescriptor scdQueryDescriptor = (IScdQueryDescriptor)IScdQueryDescriptor.ITEM_TYPE.createItem();
			
			scdQueryDescriptor.setName(queryName.getTextContent());
			String projectAreaUUID = projectAreaElement.getTextContent();
			// The project area is referenced only by a handle built from the parsed UUID; the
			// project area item itself is not fetched.
			IProjectAreaHandle projectAreahandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
			
			scdQueryDescriptor.setProjectArea(projectAreahandle);
			
			String streamUUID = getElementValue(doc, "ns1:streamUUID");
			
			if (streamUUID != null && streamUUID.length() > 0) {
				IWorkspaceHandle handle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null);
			}
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(rdfxml.getBytes("UTF-8"));
			// Closing first writes the remaining compressed data and the gzip trailer; reading the
			// buffer before this would give a truncated stream that toRdfXml could not decompress.
			gzip.close();
			byte[] bytes = out.toByteArray();
			// The whole input text is stored, not a reserialized DOM, so toRdfXml returns the same
			// characters without the line breaks.
			String zipEncodedXml = DataValue.Base64.encode(bytes);
			
			// Base64-encoding the internal expression
			scdQueryDescriptor.setInternalExpression(zipEncodedXml);
			
			return scdQueryDescriptor;
		} catch (Exception e) {
			// Catching Exception also wraps the null-element and UUID parsing failures raised
			// above.
			throw new TeamRepositoryException(e);
		}
	}
	
}
