package com.ibm.team.lpa.configs.internal;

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
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;

public class
    Config
    extends AbstractResource
{
    public
    static
    Config
    create(
        String id,
        Document configXml )
        throws IOException
    {
        return new Config( id, configXml );
    }

    /// Config Interface

    public
    Document
    getContent()
    {
        return fConfigXml;
    }

    public
    String
    getId()
    {
        return fId;
    }
    
    public HttpEntity getResponseEntity(HttpRequest request)
			throws HttpException, IOException {
		StringEntity entity = new StringEntity(this.fConfigXmlString, HTTP.UTF_8);
		entity.setContentType("application/xml" + ";charset=" + HTTP.UTF_8);
		return entity;
	}

	@Override
	public HttpEntity getStorageEntity(String s) throws IOException {
        StringEntity entity = new StringEntity(getJPIXmlString(), HTTP.UTF_8);
        entity.setContentType("application/xml" + ";charset=" + HTTP.UTF_8);
        return entity;
	}

    private String jpiXMLString = null;
    private String getJPIXmlString()
    {
    	if (jpiXMLString == null) {
    		Document configXmlClone = (Document) fConfigXml.cloneNode(true);
    		XmlUtil.convertRenamedServerReferences(configXmlClone, IRdfJPIMappingService.MappingDirection.TO_JPI);
    		try {
    			jpiXMLString = XmlUtil.xmlDocToString(configXmlClone);
    		} catch (TransformerException e) {
    			throw new IllegalArgumentException("Unable to convert configXml to String");
    		}
    	}
    	return jpiXMLString;
    }

    @Override
    public void validate()
    		throws IOException
    {
    	// no validation rules
    }

    private Config(
        String id,
        Document configXml )
    {
        super( id );
        fConfigXml = configXml;

        try {
            fConfigXmlString = XmlUtil.xmlDocToString( fConfigXml );
        } catch( TransformerException e ) {
            throw new IllegalArgumentException( "Unable to convert configXml to String" );
        }

        fId = id;
    }

	/**
	 * @return the stream to the content, not canonicalized.
	 */
	public InputStream getContentInputStream()
	throws UnsupportedEncodingException
	{
		return new ByteArrayInputStream( fConfigXmlString.getBytes("UTF-8") );
	}

	/**
	 * @return the string to the content, not canonicalized.
	 */
	public String getContentString()
	{
		return fConfigXmlString;
	}

    public IConfig getBinding() throws ParserConfigurationException {
        BindingFactory bindingFactory = new BindingFactory();
        IConfig binding = (IConfig) bindingFactory.createBinding(IConfig.class, fConfigXml);
        return binding;
    }

    private final String fId;
    private final Document fConfigXml;
    private final String fConfigXmlString;

    @SuppressWarnings("unused")
    private static final String REQUEST_PARAM = "${request.param.";

}
