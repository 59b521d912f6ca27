/*
 * Checks that storage area content parses as RDF in its declared type, and that it describes
 * exactly one storage area whose indexer settings are valid. Every failure is reported as
 * StorageAreaBadContentException carrying the cause's message.
 */
package com.ibm.team.jfs.sdk.storage.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.indexing.service.internal.rdf.RDFUtil;
import com.ibm.team.jfs.indexing.service.internal.rdf.StorageAreaDescription;
import com.ibm.team.jfs.internal.http.ContentType;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.sdk.common.StorageAreaBadContentException;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.XMLReader;

public class StorageAreaContentValidator 
{
	/**
	 * Shared instance used by StorageArea. Its fields are never changed after construction.
	 */
	public final static StorageAreaContentValidator INSTANCE = new StorageAreaContentValidator();
	
	private ContentType xmlContentType        = new ContentType(ContentTypes.CT_APP_XML);
	private ContentType rdfXmlContentType     = new ContentType(ContentTypes.CT_APP_RDF_XML);
	private ContentType ntriplesContentType   = new ContentType(ContentTypes.CT_APP_NTRIPLES);
    private ContentType turtleContentType     = new ContentType(ContentTypes.CT_APP_TURTLE); 
	 
	/**
	 * Parses the content with the storage area URI as base. The model is released and the stream
	 * closed whether validation passes or fails.
	 */
	public void validate(InputStream in, String contentType, String encoding, String storageAreaURI) throws StorageAreaBadContentException
	{
		Model model = null;
	    try
	    {
	        if (xmlContentType.matches(contentType) || rdfXmlContentType.matches(contentType))
	        {
	    		// The reader comes from a newly created pool, not from the storage service's pool.
	    		XMLReader reader = RDFUtil.createReaderPool().getReader();
	    		model = RDFUtil.readRDFXml(in, storageAreaURI, encoding, reader);
	        }
	        else if (ntriplesContentType.matches(contentType))
	    	{
	    		model  = RDFUtil.readNTriples(in, storageAreaURI, encoding);
	    	}
	        else if (turtleContentType.matches(contentType))
	    	{
	    		model  = RDFUtil.readTurtle(in, storageAreaURI, encoding);
	    	}
	        else
	        {
	        	// Like every other failure, this exception is caught below and thrown again with
	        	// the same message.
	        	throw new StorageAreaBadContentException(Messages.getServerString("StorageAreaContentValidator.BadStorageAreaContentType"));
	        }
	        
	        if (model != null)
	        	doModelValidation(model);
	    }
	    catch (Exception e)
	    {
	    	throw new StorageAreaBadContentException(e.getMessage());
	    }
	    finally
	    {
	    	if (model != null)
	    		model.close();
	    	
	    	if (in != null)
	    	{
	    		try  
	    		{
	    			in.close();
	    		}
	    		catch (IOException e) 
	    		{
	    			// ignored
	    		} 
	    	}
	    }
	}
	    
	private void doModelValidation(Model model) throws StorageAreaBadContentException
	{
	    // Exactly one statement may type a subject as a storage area, so zero such statements fail
	    // and so do two.
	    if (!RDFUtil.hasOnlyOneMatchingStatement(model, null,  
	    	model.createProperty(JFSConstants.RDF_TYPE), model.createResource(JFSConstants.JAZZ_STORAGE_AREA_UPPERCASE)))
	    {
	    	throw new StorageAreaBadContentException(Messages.getServerString("StorageAreaContentValidator.BadStorageAreaContent"));
	    }
	    
	    if (!StorageAreaDescription.validateIndexers(model))
	    {
	    	throw new StorageAreaBadContentException(Messages.getServerString("StorageAreaContentValidator.BadStorageAreaSystemIndexerScope"));
	    }
	}
}
