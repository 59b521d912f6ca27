package com.ibm.team.enterprise.internal.build.preprocess.service.exceptions;

import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Because this extends MissingPropertyException, a handler for the parent also catches it.
 */
public class MissingTranslatorPropertyException extends MissingPropertyException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param languageDefinitionName
     *            The name of the language definition that references the property.
     * @param translatorPropertyName
     *            The name of the translator property that is missing.
     * @param buildDefinitionId
     *            The id of the build definition that does not have the property.
     */
    public MissingTranslatorPropertyException(String languageDefinitionName, String translatorPropertyName, String buildDefinitionId) {
        // Formats here and passes the finished text to the message-only parent constructor.
        // Placeholders are filled in this order: language definition name, property name, build
        // definition id.
        super(NLS.bind(Messages.MissingTranslatorPropertyException_MISSING_PROPERTY, new String[] {
                languageDefinitionName, translatorPropertyName, buildDefinitionId }));
    }
}
