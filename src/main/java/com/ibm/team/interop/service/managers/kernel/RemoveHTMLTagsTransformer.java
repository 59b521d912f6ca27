/*
 * Moves string values between an external system and Jazz. External values pass to Jazz unchanged,
 * while Jazz values are read as XML text and reduced to plain text before going out. In both
 * directions a null or empty property name or value gives null.
 */
package com.ibm.team.interop.service.managers.kernel;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Map;

public class RemoveHTMLTagsTransformer extends AbstractService implements IValueTransformer {

	public Object transformExternalToJazz(String externalPropertyName,
			Map<String, ?> externalState, String jazzPropertyName,
			Map<String, ?> currentJazzState, Map<String, ?> newJazzState,
			IExternalProxy workingProxy, ISyncRule syncRule,
			IProcessArea processArea) throws TeamRepositoryException {

		if (externalPropertyName == null || externalPropertyName.length() == 0) {
			return null;
		}
		// The cast expects a String, so a value of any other type throws ClassCastException.
		String externalPropValue = (String) externalState.get(externalPropertyName);
		// An empty string comes back as null, so the Jazz side gets no value rather than "".
		if (externalPropValue == null || externalPropValue.length() == 0) {
			return null;
		}
		return externalPropValue;
	}

	public Object transformJazzToExternal(String jazzPropertyName,
			Map<String, ?> jazzState, String externalPropertyname,
			Map<String, ?> currentExternalState,
			Map<String, ?> newExternalState, IExternalProxy workingProxy,
			ISyncRule syncRule, IProcessArea processArea)
			throws TeamRepositoryException {

		if (jazzPropertyName == null || jazzPropertyName.length() == 0) {
			return null;
		}
		String jazzPropValue = (String) jazzState.get(jazzPropertyName);
		if (jazzPropValue == null || jazzPropValue.length() == 0) {
			return null;
		}

		// The stored value is parsed as XML markup, and getPlainText returns its text without the
		// tags.
		XMLString xmlString = XMLString.createFromXMLText(jazzPropValue);
		return xmlString.getPlainText();
	}

}
