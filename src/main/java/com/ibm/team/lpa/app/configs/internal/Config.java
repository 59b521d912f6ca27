package com.ibm.team.lpa.app.configs.internal;

import com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService;
import com.ibm.team.jfs.app.xml.binding.BindingFactory;
import com.ibm.team.lpa.common.jfs.resources.AbstractResource;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;

/**
 * The string form is captured at construction, so later changes made to the document returned by
 * getContent do not reach the content string or the response.
 */
public class Config extends AbstractResource {

    private final Document fConfigXml;
    private final String fConfigXmlString;
    private final String fId;
    private String jpiXMLString;

    /**
     * A conversion failure surfaces as an unchecked IllegalArgumentException, not the IOException
     * that create declares.
     */
    private Config(String id, Document configXml) {
        super(id);
        fConfigXml = configXml;
        try {
            fConfigXmlString = XmlUtil.xmlDocToString(fConfigXml);
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Unable to convert configXml to String"); //$NON-NLS-1$
        }
        fId = id;
    }

    public static Config create(String id, Document xmlDoc) throws IOException {
        return new Config(id, xmlDoc);
    }

    public Document getContent() {
        return fConfigXml;
    }

    /**
     * The bytes are the UTF-8 encoding of the string cached at construction.
     */
    public InputStream getContentInputStream() throws UnsupportedEncodingException {
        return new ByteArrayInputStream(fConfigXmlString.getBytes("UTF-8")); //$NON-NLS-1$
    }


    public String getContentString() {
        return fConfigXmlString;
    }

    public String getId() {
        return fId;
    }

    /**
     * Responses carry the URL form held in memory, while getStorageEntity writes the JPI form.
     */
    public HttpEntity getResponseEntity(HttpRequest request) throws HttpException, IOException {
        StringEntity entity = new StringEntity(fConfigXmlString, "UTF-8"); //$NON-NLS-1$
        entity.setContentType("application/xml;charset=UTF-8"); //$NON-NLS-1$

        return entity;
    }

    @Override
    public HttpEntity getStorageEntity(String baseUri) throws IOException {
        // Store server references in the JPI format; the mapped document is
        // computed once and then reused
        StringEntity entity = new StringEntity(getJPIXmlString(), "UTF-8"); //$NON-NLS-1$
        entity.setContentType("application/xml;charset=UTF-8"); //$NON-NLS-1$

        return entity;
    }

    /**
     * The result is computed once and cached. The conversion runs on a deep clone so that
     * fConfigXml keeps its URL-form references. There is no locking, so concurrent first calls may
     * each compute the same string.
     */
    private String getJPIXmlString() {
        if (jpiXMLString == null) {
            Document configXmlClone = (Document) fConfigXml.cloneNode(true);
            XmlUtil.convertRenamedServerReferences(configXmlClone, IRdfJPIMappingService.MappingDirection.TO_JPI);
            try {
                jpiXMLString = XmlUtil.xmlDocToString(configXmlClone);
            } catch (TransformerException e) {
                throw new IllegalArgumentException("Unable to convert configXml to String"); //$NON-NLS-1$
            }
        }
        return jpiXMLString;
    }

    /**
     * Every document is accepted; nothing is checked.
     */
    @Override
    public void validate() throws IOException {
    }

    /**
     * Each call builds a new binding over fConfigXml itself, not over a copy.
     */
    public IConfig getBinding() throws ParserConfigurationException {
        BindingFactory bindingFactory = new BindingFactory();
        IConfig binding = (IConfig) bindingFactory.createBinding(IConfig.class, fConfigXml);
        return binding;
    }

}
