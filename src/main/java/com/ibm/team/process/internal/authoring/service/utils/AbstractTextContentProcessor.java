/*
 * Walks a stored text-content representation and passes each URI and each piece of text to
 * subclass hooks, which may rewrite them. URIs (about, owner) go through prepareURI, and texts go
 * through prepareText with a key naming their place: "dc:title", "dc:description", "field." or
 * "nlsentry." followed by the identifier. The Document form parses the XML, applies the same pass
 * and returns a newly built document.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.representations.storage.EntryRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldStorageRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentRepresentation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Properties;

import org.w3c.dom.Document;

public abstract class AbstractTextContentProcessor {
    
    protected IURIConverter converter;
    protected Properties externalizedStrings;

    public AbstractTextContentProcessor(IURIConverter converter, Properties externalizedStrings) {
        this.converter = converter;
        this.externalizedStrings = externalizedStrings;
    }

    /**
     * Returns the text to store for the given key; the value returned replaces the original, even
     * when it is null.
     */
    protected abstract String prepareText(String key, String text) throws ProcessAuthoringException;

    /**
     * Converts a storage or front-side URI; the result replaces the original value.
     */
    protected abstract String prepareURI(String storageOrFrontSideURI) throws ProcessAuthoringException;

    /**
     * Parse errors are rethrown as ProcessAuthoringException, and the input document is left
     * untouched.
     */
    public Document prepareTextContent(Document doc) throws ProcessAuthoringException {
        TextContentRepresentation representation = new TextContentRepresentation();
        try {
            representation.fromXml(doc.getDocumentElement());
            prepareTextContent(representation);
            return representation.toXmlDocument();
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }
    
    public void prepareTextContent(TextContentRepresentation textContent) throws ProcessAuthoringException {

        // The about URI is passed to prepareURI even when it is null.
        textContent.about = prepareURI(textContent.about);
        if (textContent.owner != null) {
        	textContent.owner.resource = prepareURI(textContent.owner.resource);
        }

        // TITLE, DESCRIPTION
        textContent.title = prepareText("dc:title", textContent.title);
        textContent.description = prepareText("dc:description", textContent.description);

        if (textContent.fields != null && textContent.fields.fields != null && textContent.fields.fields.length > 0) {
            // FIELD DESCRIPTION
            for (FieldStorageRepresentation field : textContent.fields.fields) {
                // Fields with an empty identifier are skipped, since their key would have no
                // identifier part.
                if (!StringUtils.isEmpty(field.identifier)) {
                    field.description = prepareText("field." + field.identifier, field.description);
                }
            }
        }

        // NLS entries are processed only when externalized strings were supplied, while fields are
        // processed in every case.
        if (externalizedStrings != null && textContent.nls != null && textContent.nls.entries != null && textContent.nls.entries.length > 0) {
            // ENTRY
            for (EntryRepresentation entry : textContent.nls.entries) {
                if (!StringUtils.isEmpty(entry.identifier)) {
                    entry.description = prepareText("nlsentry." + entry.identifier, entry.description);
                }
            }
        }
    }
}
