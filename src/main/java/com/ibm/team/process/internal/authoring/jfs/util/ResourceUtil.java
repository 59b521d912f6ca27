/*
 * Helpers for process-authoring resources: they load a classpath text resource, add or remove a
 * practice reference in a process description held on a server, and find a language-specific
 * text-content element in a parsed model. Both practice methods take the same path. They fetch the
 * description through the client and compare the server's ETag with the first ETag token in the
 * client's current request, throwing a 417 ServiceException on a mismatch. They then parse the
 * body, edit the root's direct children, serialize it and write it back conditioned on the fetched
 * ETag. They return the resulting ETag, plus Last-Modified when a write happened.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.resources.BaseResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceUtil {

	/**
	 * Reads the whole resource, resolved relative to this class, into one string using the
	 * platform default charset, 1024 chars at a time; the stream is closed even when reading
	 * throws.
	 */
	public static String readFile(String resourcePath) 
		throws IOException {

		InputStream in = ResourceUtil.class.getResourceAsStream(resourcePath);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer result = new StringBuffer();

			char[] buffer = new char[1024];

			int size;
			while ((size = reader.read(buffer, 0, 1024)) > 0) {
				result.append(buffer, 0, size);
			}
			return result.toString();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public static Map<String,String> savePracticeReference(String processDescriptionURL, String practiceURL, AbstractProcessAuthoringJfsClient jfsClient) 
		throws ProcessAuthoringException {

		HttpResponse httpResponse = jfsClient.getResponse(processDescriptionURL);
		String eTag = httpResponse.getFirstHeader("ETag").getValue();

		String eTagStr = jfsClient.getRequest().getHeader("ETag");
		// Only the first space-separated token is compared; a request header of "abc def" is
		// checked as "abc".
		String[] eTags = eTagStr.split(" ");
		String providedETag = (eTags.length > 0) ? eTags[0] : null;

		// The edit is refused before any parsing or writing when the caller's ETag differs from
		// the server's current one.
		if (!eTag.equals(providedETag)) {
			throw new ServiceException(com.ibm.team.process.internal.authoring.jfs.resources.Messages.getClientString("BaseResource.5"), 417);
		}

		BaseResource.checkResponse(httpResponse, jfsClient);

		InputStream is;
		try {
			is = httpResponse.getEntity().getContent();
		} catch (IllegalStateException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}

		Document doc = XmlUtil.getXmlDocument(is);
		{
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			int len = nodes.getLength();

			// Only direct children of the root are searched. If the practice is already
			// referenced, the document is not rewritten and only the current ETag is returned, so
			// repeated calls add no duplicate reference.
			for (int i = 0; i < len; ++i) {
				Node node = nodes.item(i);
				if (node instanceof Element) {
					if ("practice".equals(node.getLocalName())) {
						Element element = (Element) node;
						String uri = element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
						if (practiceURL.equals(uri)) {
							return Collections.singletonMap("ETag", eTag);
						}
					}
				}
			}
		}

		// The new reference goes last under the root, carrying the practice URL in the same
		// rdf:resource attribute the loop above matches on.
		Element element = doc.createElement("practice");
		element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", practiceURL);

		doc.getDocumentElement().appendChild(element);

		String xml;
		try {
			xml = XmlUtil.toXML(doc);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}

		// The write is conditioned on the ETag just fetched; the new ETag and Last-Modified are
		// taken from this update's response.
		httpResponse = jfsClient.updateResource(processDescriptionURL, null, xml, null, eTag);
		eTag = httpResponse.getFirstHeader("ETag").getValue();
		String lastModified = httpResponse.getFirstHeader("Last-Modified").getValue();
		BaseResource.checkResponse(httpResponse, jfsClient);

		Map<String,String> headers = new HashMap<String,String>();
		headers.put("ETag", eTag);
		headers.put("Last-Modified", lastModified);

		return headers;
	}
	
	public static Map<String,String> deletePracticeReference(String processDescriptionURL, String practiceURL, AbstractProcessAuthoringJfsClient jfsClient) 
		throws ProcessAuthoringException {
	
		HttpResponse httpResponse = jfsClient.getResponse(processDescriptionURL);
		String eTag = httpResponse.getFirstHeader("ETag").getValue();

		String eTagStr = jfsClient.getRequest().getHeader("ETag");
		String[] eTags = eTagStr.split(" ");
		String providedETag = (eTags.length > 0) ? eTags[0] : null;

		if (!eTag.equals(providedETag)) {
			throw new ServiceException(com.ibm.team.process.internal.authoring.jfs.resources.Messages.getClientString("BaseResource.5"), 417);
		}

		BaseResource.checkResponse(httpResponse, jfsClient);

		InputStream is;
		try {
			is = httpResponse.getEntity().getContent();
		} catch (IllegalStateException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}

		Document doc = XmlUtil.getXmlDocument(is);
		{
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			int len = nodes.getLength();

			// Matches are gathered first and removed after the walk, because removing children
			// while iterating would shift the live NodeList and skip nodes; every duplicate
			// reference to the practice is removed.
			ArrayList<Element> deleteList = new ArrayList<Element>();
			
			for (int i = 0; i < len; ++i) {
				Node node = nodes.item(i);
				if (node instanceof Element) {
					if ("practice".equals(node.getLocalName())) {
						Element element = (Element) node;
						String uri = element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
						if (practiceURL.equals(uri)) {
							deleteList.add(element);
						}
					}
				}
			}
			
			// With no match, no update is sent and only the current ETag is returned, without
			// Last-Modified.
			if (deleteList.isEmpty()) {
				return Collections.singletonMap("ETag", eTag);
			}
			
			for (Element element : deleteList) {
				doc.getDocumentElement().removeChild(element);
			}
		}

		String xml;
		try {
			xml = XmlUtil.toXML(doc);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}

		httpResponse = jfsClient.updateResource(processDescriptionURL, null, xml, null, eTag);
		eTag = httpResponse.getFirstHeader("ETag").getValue();
		String lastModified = httpResponse.getFirstHeader("Last-Modified").getValue();
		BaseResource.checkResponse(httpResponse, jfsClient);

		Map<String,String> headers = new HashMap<String,String>();
		headers.put("ETag", eTag);
		headers.put("Last-Modified", lastModified);

		return headers;
	}

	/**
	 * Returns the first direct child of the root named text-content in the jazz process namespace
	 * whose xml:lang attribute equals the language exactly, or null when none matches.
	 */
	public static Element getTextContentElement(Document model, String language) {
		NodeList nodes = model.getDocumentElement().getChildNodes();
		int len = nodes.getLength();
		for (int i = 0; i < len; ++i) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				if (node.getLocalName().equals("text-content") && node.getNamespaceURI().equals("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")) {
					Element element = (Element) node;
					String lang = element.getAttribute("xml:lang");
					if (lang.equals(language)) {
						return element;
					}
				}
			}
		}
		return null;
	}
}
