package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeLibraryDescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeLibraryStructureRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeLibraryModelRepresentation;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;

/**
 * Practice collection kept in the practice library storage area. It offers "description" and
 * "structure" presentations.
 */
public class PracticeLibrary extends PracticeCollection {

	/**
	 * Resource id of the default shared library.
	 */
	public final static String DEFAULT_SHARED_LIBRARY_ID = "shared"; //$NON-NLS-1$

	/**
	 * Create a new practice library object.
	 * 
	 * @param resourceId
	 *            The (initial) resource id of the practice object to be created.
	 * @param jfsClient
	 * @param lang
	 *            The language in which this practice object will be initially created
	 * @throws ProcessAuthoringException
	 */
	public PracticeLibrary(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang)
			throws ProcessAuthoringException {
		super(resourceId, jfsClient, lang);
	}

	/**
	 * Create a practice library from a DOM document
	 * 
	 * @param doc
	 * @param jfsClient
	 * @throws ProcessAuthoringException
	 */
	public PracticeLibrary(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		super(doc, jfsClient);
	}

	/**
	 * Create a practice library from a xml string
	 * 
	 * @param xml
	 * @param jfsClient
	 * @throws ProcessAuthoringException
	 */
	public PracticeLibrary(String xml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException,
			HttpResponseException {
		super(xml, jfsClient);
	}

	@Override
	protected String getStorageAreaURL() {
		// Libraries are stored under the client's practice library storage URL, not the generic
		// practice area.
		return jfsClient.getPracticeLibraryStorageURL();
	}

	@Override
	public String getDocumentRootTag() {
		// Name of the root element of a practice library XML document.
		return "PracticeLibrary";
	}

	/**
	 * These classes match the two presentation types created by newPublicRepresentation.
	 */
	@Override
	protected Class<? extends AbstractRepresentation>[] getPublicReprentationClasses() {
		return new Class[] { PracticeLibraryDescriptionRepresentation.class, PracticeLibraryStructureRepresentation.class };
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.AbstractAuthoringObject#getModelRepresentationClass
	 * ()
	 */
	@Override
	protected Class<? extends ModelRepresentation> getModelRepresentationClass() {
		return PracticeLibraryModelRepresentation.class;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm
	 * .team.process.internal.authoring.service.utils.AbstractAuthoringObject#newPublicRepresentation(java.lang
	 * .String)
	 */
	@Override
	protected AbstractAuthoringRepresentation newPublicRepresentation(String presentationType) {
		// The presentation type must be exactly "description" or "structure". Any other value,
		// including null, yields null.
		if ("description".equals(presentationType)) { //$NON-NLS-1$
			 return new PracticeLibraryDescriptionRepresentation();
		} else if ("structure".equals(presentationType)) { //$NON-NLS-1$
			return new PracticeLibraryStructureRepresentation();
		}
		return null;
	}

}
