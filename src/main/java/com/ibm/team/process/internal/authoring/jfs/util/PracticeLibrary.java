/*
 * PracticeLibrary is a PracticeCollection that differs in two things only: its own storage area
 * and its PracticeLibrary root tag. Everything else is inherited, including how practice
 * references are written.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;

public class PracticeLibrary extends PracticeCollection {
	
	public PracticeLibrary(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException,
			HttpResponseException {
		super(resourceId, jfsClient, lang);
	}

	public PracticeLibrary(Document doc,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException,
			HttpResponseException {
		super(doc, jfsClient);
	}

	public PracticeLibrary(String xml, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException, HttpResponseException {
		super(xml, jfsClient);
	}

	public static final String DEFAULT_SHARED_LIBRARY_ID = "shared";
	
	/**
	 * Replaces the practice collection storage area with the library area for loading and saving.
	 */
	protected String getStorageAreaURL() {
		return jfsClient.getPracticeLibraryStorageURL();
	}

	public String getDocumentRootTag() {
		return "PracticeLibrary";
	}
}
