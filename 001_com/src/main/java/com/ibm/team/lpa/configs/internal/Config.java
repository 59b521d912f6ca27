/*
 * Holds one configuration as a DOM document together with its id, and turns it into HTTP entities
 * for responses and for storage. The XML text is produced once by getContentString and then reused
 * by the input-stream, response-entity and storage-entity methods. Instances come only from
 * create, which runs validate right after construction. getBinding unmarshals the same document
 * into an IConfig.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.lpa.common.jfs.resources.AbstractResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import unnamed.HttpEntity;
import unnamed.HttpException;
import unnamed.HttpRequest;

public class Config extends AbstractResource
{
	/**
	 * The live document; getContent returns this same object, so callers share it.
	 */
	private Document fConfigXml;
	private String fId;
	/**
	 * Filled on the first getContentString call and never reset, so later edits to the document do
	 * not show in the text.
	 */
	private String fConfigXmlString;
	
	private static final String REQUEST_PARAM = "${request.param.";
	
    private Config(String id, Document configXml)
    {
        fId = id;
        fConfigXml = configXml;
    }
    
    public static Config create(String id, Document xmlDoc) throws IOException
    {
    	Config config = new Config(id, xmlDoc);
    	
    	config.validate();
    	
    	return config;
    }
	
	public Document getContent()
	{
		return fConfigXml;		
	}	
	
	public InputStream getContentInputStream() throws UnsupportedEncodingException
	{
		return HTTP.toInputStream(this.getContentString());    		
	}	
	
	public String getContentString()
	{
    	if (this.fConfigXmlString == null){
    		this.fConfigXmlString = HTTP.toString(fConfigXml);
    	}
    	
    	return this.fConfigXmlString;
	}

	public String getId()
	{
		return fId;
	}

    /**
     * The content type comes from the request's content-type parameter when the request is a
     * RequestParams and that parameter is set, otherwise TEXT_XML.
     */
    @Override
    public HttpEntity getResponseEntity(HttpRequest request) throws HttpException, IOException
    {
        String contentType = null;
        if(request instanceof RequestParams){
            contentType = ((RequestParams) request).getParameterValue(HttpConstants.PARAM_CONTENT_TYPE);    	
        }
        
        return new StringEntity(getContentString(),
        		contentType != null ? contentType : ContentType.TEXT_XML);    	
        
    }

    /**
     * baseUri is not used; the stored entity is always text/xml, created with a null charset
     * argument.
     */
    @Override
    public HttpEntity getStorageEntity(String baseUri) throws HttpException, IOException
    {
    	ContentType xmlContentType = ContentType.create("text/xml", null);
    	
		return new StringEntity(getContentString(), xmlContentType);
    }

	@Override
	public void validate() throws IOException 
	{
		//TODO: Validate config for syntax and known variables
	}

	/**
	 * Builds a new binding factory on every call and unmarshals the current document.
	 */
	public IConfig getBinding() throws ParserConfigurationException {
		IBindingFactory bfact = BindingFactory.newFactory();
		return bfact.createBinding().createConfig().unmarshal(fConfigXml);
	}

}
