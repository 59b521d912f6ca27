/*
 * Serializes a DOM node to XML bytes with a default JAXP identity transformer, then stores those
 * bytes through the content service and returns the stored content. Transformer errors are wrapped
 * in TeamRepositoryException, while IO and repository errors pass through unchanged.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XmlResourceUtil {
    public static IContent createContentFor(Node doc,
			String characterEncoding, String contentType,
			IContentService contentService) throws IOException,
			TeamRepositoryException {
		try {
            // A null encoding is replaced with an empty string before it reaches storeContent2.
            if (characterEncoding == null) {
                characterEncoding = "";
            }
            // The 8 KB initial capacity is only a starting size, because the buffer grows as the
            // transform writes.
            ByteArrayOutputStream os = new ByteArrayOutputStream(8 * 1024);
            DOMSource domSource = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();
            StreamResult result = new StreamResult(os);
            // No output properties are set, so the transformer writes with its own defaults;
            // characterEncoding is only passed along to storeContent2.
            transformer.transform(domSource, result);
            os.close();
            byte[] bytes = os.toByteArray();
            // The declared length is the exact byte count of the serialized document.
            IContent content = contentService.storeContent2(contentType,
                    characterEncoding, new ByteArrayInputStream(bytes),
                    bytes.length, null);
    		return content;
		} catch (TransformerException e) {
			throw new TeamRepositoryException(e);
		}
	}

}
