package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.LabelHelper;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.representations.LabelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.LabelModelRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Representation;

import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Helper class to map labels from {@link LabelRepresentation} to
 * {@link LabelModelRepresentation}.
 */
public class RepresentationLabelHelper extends LabelHelper{

	/**
	 * Constructor for the utility.
	 * @param externalizedStrings a map used to copy and store the labels (URI and label map) related to the element
	 * @param language the default language to be used for multi-language labels
	 */
	public RepresentationLabelHelper(Map<String, String> externalizedStrings, String language){
		super(externalizedStrings, language);
	}

	/**
	 * Method to copy label to the model representation. In case, the
	 * input representation doesn't have a UUID set for the element,
	 * a new UUID is self generated and added to the map of strings.
	 *
	 * @param element the representation to be copied
	 * @param modelElement the model representation
	 */
	public void copyLabel(LabelRepresentation element, LabelModelRepresentation modelElement) {
		// The tag comes from the model element's class annotation, not from the input element, so
		// the key matches what getLabelKey later computes for the stored model.
		String elementTag = getElementTag(modelElement);
		if(StringUtils.isEmpty(element.id)) {
			modelElement.id=EcoreUtil.generateUUID();

			if(language != null) {
				// set first language
				modelElement.firstLanguage = language;
			}
			// add new UUID
			addNewUUID(elementTag, modelElement.id);
		} else {
			modelElement.id=element.id;
		}
		// The key is the element tag followed by the id, e.g. tag "role" and id "_x1" give
		// "role_x1". The model keeps only this key; the label text goes into externalizedStrings
		// under it.
		String labelKey=new StringBuilder(elementTag).append(modelElement.id).toString();
		modelElement.label=labelKey;
		externalizedStrings.put(labelKey,element.label);
	}

	/**
	 * Utility method to get the tag name associated to the labeled item
	 *
	 * @param labeledItem Labeled item
	 *
	 * @return the tag name
	 */
	private static String getElementTag(LabelRepresentation labeledItem) {
		// The runtime class must carry @Representation; without it getAnnotation returns null and
		// rep.value() throws NullPointerException.
		Representation rep=labeledItem.getClass().getAnnotation(Representation.class);
		return rep.value();
	}

	/**
	 * Get the String key for the label of the {@link LabelRepresentation}.
	 * It is the element tag followed by the UUID
	 * @param labeledItem the labeled item
	 *
	 * @return the computed key, null if the UUID is blank
	 */
	public static String getLabelKey(LabelRepresentation labeledItem) {
		// A null or empty id yields null rather than a key made of the tag alone.
		return StringUtils.isEmpty(labeledItem.id) ? null :
			new StringBuilder(getElementTag(labeledItem)).append(labeledItem.id).toString();
	}
}
