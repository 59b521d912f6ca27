/*
 * Builds a Jena model from an incoming RDF or JSON entity, or takes a model given directly, and
 * exposes it as an entity in a requested output type. The output entity either reuses the input
 * entity, when the input and output types match, or is made by serializing the model with
 * RDFEntity or JSONEntity. Every HttpEntity method delegates to that output entity, so it must be
 * set before any of them is called. The model is kept as well and returned by getModel.
 */
package com.ibm.team.jfs.app.resource.entity;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.http.error.HttpUnsupportedMediaTypeException;
import com.ibm.team.jis.lqe.resource.InputProcessingFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;

public class RdfJsonEntity extends AbstractHttpEntity
{
	/**
	 * Holds the RDF ranges first, then the JSON ranges, so RDF types come first in this list.
	 */
	public static final ArrayList<MediaRange> SUPPORTED_MEDIA_RANGES = new ArrayList<MediaRange>();
    static {
        SUPPORTED_MEDIA_RANGES.addAll(RDFEntity.SUPPORTED_MEDIA_RANGES);
        SUPPORTED_MEDIA_RANGES.addAll(JSONEntity.SUPPORTED_MEDIA_RANGES);
    }
    
    private HttpEntity outputentity;
    private Model model;


    public RdfJsonEntity(HttpEntity entity, String outputContentType) throws IOException
    {
        this(entity, null, outputContentType);
    }

    public RdfJsonEntity(HttpMessage message, String outputContentType) throws IOException
    {
        this(message, null, outputContentType);
    }

    public RdfJsonEntity(HttpEntity entity, String baseUri, String outputContentType) throws IOException
    {
        init(entity, baseUri, outputContentType);
    }

    /**
     * init runs only for entity-enclosing requests and responses; for any other message, neither
     * the model nor the output entity is set.
     */
    public RdfJsonEntity(HttpMessage message, String baseUri, String outputContentType) throws IOException
	{
    	if (message instanceof HttpEntityEnclosingRequest) {
    		// A request or response without an entity reaches init as null, which init rejects
    		// with IllegalArgumentException.
    		init(((HttpEntityEnclosingRequest) message).getEntity(), baseUri, outputContentType);
		} else if (message instanceof HttpResponse) {
			init(((HttpResponse) message).getEntity(), baseUri, outputContentType);
		}
	}


    /**
     * Creates an entity of the outputContentType that serializes the
     * specified model.
     * @param model
     * @param baseUri
     * @param outputContentType
     * @param rdfWriterProperties
     * @throws IOException 
     */
    public RdfJsonEntity(Model model, String baseUri, String outputContentType, Map<String, Object> rdfWriterProperties) throws IOException
    {
        if (model == null) {
            throw new IllegalArgumentException("The model argument must not be null"); //$NON-NLS-1$
       }
        this.model = model;
        // An unsupported type throws HttpUnsupportedMediaTypeException before anything is
        // serialized. RDF types are checked before JSON types, so a type accepted by both classes
        // is written by RDFEntity.
        validateOutputContentType(outputContentType);
        if (RDFEntity.isValidContentType(outputContentType))
            outputentity = RDFEntity.createRDFEntity(model, baseUri, outputContentType, rdfWriterProperties);
        else if (JSONEntity.isValidContentType(outputContentType))
            outputentity = JSONEntity.createJSONEntity(model);
    }

    /* (non-Javadoc)
     * @see org.apache.http.entity.AbstractHttpEntity#getContentType()
     */
    public Header getContentType()
    {
        // The header comes from the output entity, for example "text/turtle;charset=UTF-8" when
        // RDFEntity built it, not from the value set by setContentType in init.
        return outputentity.getContentType();
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#getContent()
     */
    public InputStream getContent() throws IOException, IllegalStateException
    {
        return outputentity.getContent();
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#getContentLength()
     */
    public long getContentLength()
    {
        return outputentity.getContentLength();
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#isRepeatable()
     */
    public boolean isRepeatable()
    {
        return outputentity.isRepeatable();
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#isStreaming()
     */
    public boolean isStreaming()
    {
        return outputentity.isStreaming();
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#writeTo(java.io.OutputStream)
     */
    public void writeTo(OutputStream outstream) throws IOException
    {
        outputentity.writeTo(outstream);
    }
    
    public Model getModel() {
        return model;
    }

    private void validateInputContentType(String contentType) throws HttpUnsupportedMediaTypeException {
        if (! RDFEntity.isValidContentType(contentType) && ! JSONEntity.isValidContentType(contentType))
            throw new HttpUnsupportedMediaTypeException(contentType);
    }

    /**
     * Output types are accepted by the same rule as input types: RDFEntity or JSONEntity must
     * support them.
     */
    private void validateOutputContentType(String contentType) throws HttpUnsupportedMediaTypeException {
        validateInputContentType(contentType);
    }

    private void init(HttpEntity entity, String baseUri, String outputContentType) throws IOException
    {
        if (entity == null) 
            throw new IllegalArgumentException("entity must not be null");

        // The input entity must carry a Content-Type header, because getValue is called on it
        // directly.
        String inputContentType = entity.getContentType().getValue();
        validateInputContentType(inputContentType);
        validateOutputContentType(outputContentType);
        setContentType(outputContentType);
        boolean conversionNeeded = false;
        // if the input type matches the desired output type, we can just
        // set the outputentity to the input entity.
        if (! HttpParseUtil.isMimeTypeMatchesContentType(inputContentType, outputContentType, null)) {
            conversionNeeded = true;
        }

        if (RDFEntity.isValidContentType(inputContentType)) {
            // RDFEntity buffers a non-repeatable entity, so rdfe can still be returned as the
            // output entity after getModel has read its content.
            RDFEntity rdfe = new RDFEntity(entity);
            model = rdfe.getModel((baseUri != null) ? baseUri : "");
            outputentity = (conversionNeeded) ? JSONEntity.createJSONEntity(model) : rdfe;
        } else if (JSONEntity.isValidContentType(inputContentType)) {
            JSONEntity jse = new JSONEntity(entity);
            model = jse.getModel();
            // When baseUri is null here, it is passed on as null to the RDF writer; the RDF branch
            // above substitutes "" when reading.
            outputentity = (conversionNeeded) ? RDFEntity.createRDFEntity(model, baseUri, outputContentType) : jse;
        }
        
        // RDFEntity.getModel returns null when the entity has no content stream, so an entity with
        // no content ends up here.
        if (model == null)
            throw new InputProcessingFailedException("unable to create a model"); //$NON-NLS-1$ 
    }
}
