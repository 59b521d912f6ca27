/*
 * Exposes the name from an RDF/XML user entity. The constructor only sets the content type, so an
 * entity must be set before getName is called. The first call parses the entity and caches a User
 * binding, and later calls reuse it.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.binding.User;
import com.ibm.team.dashboard.service.internal.util.XmlUtil;
import com.ibm.team.jfs.app.xml.DocumentBuilderPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class UserResource extends Resource {

    public static final String CONTENT_TYPE = "application/rdf+xml";

	private User binding;
	
	public UserResource() throws UnsupportedEncodingException {
		setContentType(CONTENT_TYPE);
    }

	public String getName() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getName();
    }
    
    /**
     * Only the binding is kept, not the parsed document, so the entity is parsed at most once.
     */
    private User getBinding() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
    	if (binding == null) {
			DocumentBuilderPool builderPool = XmlUtil.getDocumentBuilderPool();
			DocumentBuilder builder = builderPool.getBuilder();
			try {
				InputStream in = getEntity().getContent();
				try {
					Document document = builder.parse(in);
		    		binding = new User(document);
				} finally {
					in.close();
				}
			} finally {
				// The pooled builder is returned even when parsing fails.
				builderPool.returnBuilder(builder);
			}
    	}
    	return binding;
    }

	
}
