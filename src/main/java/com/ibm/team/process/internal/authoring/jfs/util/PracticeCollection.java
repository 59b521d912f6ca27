/*
 * PracticeCollection is a practice element whose model refers to practices under the practice key.
 * addToXML resolves those URIs to views in one query. It writes a practice element for each with
 * its title, front-side URI and an optional shared flag. Each is placed before the presentation
 * element when one exists, otherwise at the end of the root.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.views.PracticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PracticeCollection extends PracticeElement {
	public PracticeCollection(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException,
			HttpResponseException {
		super(resourceId, jfsClient, lang);
	}

	public PracticeCollection(String xml, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException, HttpResponseException {
		super(xml, jfsClient);
	}

	public PracticeCollection(Document doc,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException,
			HttpResponseException {
		super(doc, jfsClient);
	}

	/**
	 * The practice value may be a single URIString or a List. Output keeps the input order, and
	 * URIs with no matching view are logged and skipped.
	 */
	protected void addToXML(Document doc) throws ProcessAuthoringException {
		Object value = getModelPropertyMap().get("practice");
		if (value == null) {
			return;
		}
		List<String> practiceURIs = new ArrayList<String>();
		if (value instanceof List) {
			for (Object obj : (List) value) {
				practiceURIs.add(((URIString) obj).getUri());
			}
		}
		else {
			practiceURIs.add(((URIString) value).getUri());
		}
		// An empty List in the model map leaves the document unchanged.
		if (!practiceURIs.isEmpty()) {
			Map<String, PracticeView> uriToTitleMap = QueryHelper.getPracticeViews(practiceURIs,
					getLanguage(), jfsClient);
			Element presentationElement = (Element) doc.getElementsByTagName("presentation").item(0);

			for (String uri : practiceURIs) {
				PracticeView view = uriToTitleMap.get(uri);
				if (view != null) {
					Element element = doc.createElement("practice");
					element.setAttribute("dc:title", view.getTitle());
					element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", jfsClient.getURIConverter().toFrontSideURI(uri));
					if (view.isShared()) {
						element.setAttribute("shared", String.valueOf(true));
					}
					if (presentationElement != null) {
						// insertBefore keeps every practice entry ahead of the presentation in
						// document order.
						presentationElement.getParentNode().insertBefore(element, presentationElement);
					}
					else {
						doc.getFirstChild().appendChild(element);
					}
				}
				else {
					logger.error(NLS.bind(Messages.getServerString("PracticeCollection.0"), uri));
				}
			}
		}
	}
}
