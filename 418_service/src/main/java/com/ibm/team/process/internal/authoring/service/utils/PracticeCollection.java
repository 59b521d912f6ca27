package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.PracticeView;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.IPractices;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeCollectionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelReferenceRepresentation;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.eclipse.emf.common.util.UniqueEList;
import org.w3c.dom.Document;

/**
 * Abstract practice whose storage model lists other practices by URL. It exposes those references
 * in its public representations.
 */
public abstract class PracticeCollection extends Practice {

	/**
	 * Create a new practice collection object.
	 * 
	 * @param resourceId
	 *            The resource id of the practice collection to be created.
	 * @param jfsClient
	 * @param lang
	 *            The language in which this collection will be initially created
	 * @throws ProcessAuthoringException
	 */
	public PracticeCollection(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang)
			throws ProcessAuthoringException {
		super(resourceId, jfsClient, lang);
	}

	/**
	 * Create a practice collection from an XML.
	 * 
	 * @param xml
	 *            - XML from authoring format
	 * @param jfsClient
	 *            - The jfsClient that provides access to the underlying JAZZ API
	 * @throws ProcessAuthoringException
	 */
	public PracticeCollection(String xml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException,
			HttpResponseException {
		super(xml, jfsClient);
	}

	/**
	 * Create a practice collection from a DOM document.
	 * 
	 * @param doc
	 *            - XML document from authoring format
	 * @param jfsClient
	 *            - The jfsClient that provides access to the underlying JAZZ API
	 * @throws ProcessAuthoringException
	 */
	public PracticeCollection(Document doc, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		super(doc, jfsClient);
	}

	/**
	 * Returns the referenced practice URLs in model order, or an empty list when the model has
	 * none. UniqueEList drops repeated URLs, so each practice is looked up once. The cast requires
	 * a PracticeCollectionModelRepresentation model.
	 */
	protected List<String> getPracticesURLs() {
		PracticeCollectionModelRepresentation model = (PracticeCollectionModelRepresentation) modelRepresentation;
		List<String> list = new UniqueEList();
		if (model.practices != null) {
			for (PracticeModelReferenceRepresentation practiceReference : model.practices) {
				list.add(practiceReference.resource);
			}
		}
		return list;
	}

	/**
	 * Returns null, not an empty array, when there are no references. A URL with no view is logged
	 * and skipped, so the array can be shorter than the URL list.
	 */
	protected PracticeReferenceRepresentation[] getPracticeReferences() throws ProcessAuthoringException {
		List<String> practiceURLs = getPracticesURLs();
		Map<String, PracticeView> practiceUriToViewMap = QueryHelper.getPracticeViews(practiceURLs, getLanguage(),
				defaultLanguage, jfsClient);
		// Looping over the URL list instead of the map keeps the model order of the references.
		final int len = practiceURLs.size();
		if (len > 0) {
			List<PracticeReferenceRepresentation> practiceReferences = new ArrayList<PracticeReferenceRepresentation>(
					practiceUriToViewMap.size());
			for (int i = 0; i < len; i++) {
				String uri = practiceURLs.get(i);
				PracticeView view = practiceUriToViewMap.get(uri);
				if (view != null) {
					PracticeReferenceRepresentation ref = new PracticeReferenceRepresentation();
					ref.title = view.getTitle();
					ref.shared = view.isShared();
					ref.resource = jfsClient.getURIConverter().toFrontSideURI(uri);
					// A view without an archived flag is reported as "false".
					if (view.isArchived() != null) {
						ref.archived = view.isArchived().toString();
					} else {
						ref.archived = Boolean.FALSE.toString();
					}
					practiceReferences.add(ref);
				} else {
					logger.error(NLS.bind(Messages.getServerString("PracticeCollection.0"), uri)); //$NON-NLS-1$
				}
			}
			return practiceReferences
					.toArray(new PracticeReferenceRepresentation[practiceReferences.size()]);
		}
		return null;

	}

	/**
	 * Practice references are added only to representations that implement IPractices.
	 */
	@Override
	protected void addToRepresentation(AbstractAuthoringRepresentation representation) throws ProcessAuthoringException {
		super.addToRepresentation(representation);
		if (representation instanceof IPractices) {
			((IPractices) representation).setPractices(getPracticeReferences());
		}
	}

	/**
	 * The collection is serialized through its "description" presentation.
	 */
	@Override
	public String toXML() throws ProcessAuthoringException {
		return this.toXML("description"); //$NON-NLS-1$
	}
}
