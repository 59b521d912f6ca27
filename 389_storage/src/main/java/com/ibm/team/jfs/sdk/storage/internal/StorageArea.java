/*
 * Represents a storage area resource whose settings (frontside URL, indexer, system indexer and
 * history mode) are stored inside its RDF content. It offers two ways to change them that exclude
 * each other: raw content setters, or typed helper setters. The first time a setting is read,
 * getters parse the current content through StorageAreaDescription. While parsing, they keep a
 * copy of the raw stream so the content can still be read afterwards. When helper setters were
 * used, or the area is new and no content was supplied, the content is generated as RDF/XML. It is
 * built from scratch, or by patching a model of the stored content. The bits in flags are the
 * shared state that decides which of these paths runs.
 */
package com.ibm.team.jfs.sdk.storage.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.ibm.team.jfs.cache.service.CachedContent;
import com.ibm.team.jfs.indexing.service.internal.rdf.RDFUtil;
import com.ibm.team.jfs.indexing.service.internal.rdf.StorageAreaDescription;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.service.internal.util.CopyInputStream;
import com.ibm.team.jfs.sdk.common.ConcurrentModificationException;
import com.ibm.team.jfs.sdk.common.IllegalOperationException;
import com.ibm.team.jfs.sdk.common.IllegalResourceException;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.StorageAreaBadContentException;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressWarnings("nls")
public class StorageArea extends Resource implements IStorageArea 
{
    private final static String GENERATED_CONTENT_ENCODING = "UTF-8";
    private final static String GENERATED_CONTENT_TYPE     = "application/rdf+xml";
    private final static String GENERATED_CONTENT_LANG     = "RDF/XML";
    
    /**
     * Bits kept in flags. Bit 1 means the helper values must be parsed again from content before
     * the next read. 0x10 records that a raw content setter was used. Each of the other bits
     * records that one particular setter was called.
     */
    private final static long F_EXTRACT_FROM_CONTENT = 1;
    private final static long F_IS_SET_FRONTSIDE_URL = 2;
    private final static long F_IS_SET_INDEXER       = 4;
    private final static long F_IS_SET_HISTORY_MODE  = 8;
    private final static long F_USED_CONTENT_METHODS = 0x10;
    private final static long F_IS_SET_CONTENT       = 0x20;
    private final static long F_IS_SET_CONTENTYPE    = 0x40;
    private final static long F_IS_SET_SYSTEM_INDEXER= 0x80;
    
    /**
     * Mask of every helper setter bit. If any of these bits is set, content is generated and the
     * raw content setters are refused.
     */
    private final static long USED_HELPER_METHODS = 
    	F_IS_SET_FRONTSIDE_URL
	       | F_IS_SET_INDEXER
	       | F_IS_SET_HISTORY_MODE
	       | F_IS_SET_SYSTEM_INDEXER;
    
    private long flags;
    /**
     * Helper values. Null means the value was neither set nor found in content, and the getters
     * then apply their own defaults.
     */
    private String frontSideUrl;
    private Indexer indexer;
    private Indexer systemIndexer;
    private HistoryMode historyMode;
    /**
     * Copy of the raw content stream, filled while that stream is parsed so the content can be
     * read again. It is expired when content is replaced or this object is finalized.
     */
    private CachedContent cachedContent;
    
    public StorageArea(com.ibm.team.jfs.resource.internal.Resource item, boolean isNew, StorageService storageService)
    {
        super(item, isNew, storageService);
        
    	flags = 0;
        // An existing resource already has stored content, so its helper values are parsed lazily
        // on the first read.
        if (!isNew)
        	flags |= F_EXTRACT_FROM_CONTENT;
    }
    
    private InputStream checkContentAndContentType(InputStream content, String contentType) throws IOException
    {
    	// Buffers the whole stream in memory because validation consumes and closes the stream it
    	// is given. The caller gets back a fresh stream over the same bytes.
    	byte[] bytes = getBytesFromStream(content);
    	StorageAreaContentValidator.INSTANCE.validate(new ByteArrayInputStream(bytes), contentType, getCharacterEncoding(),
        	storageService.completeStorageURI(getUri()));
    	
    	return new ByteArrayInputStream(bytes);
    }
    
    private void checkContentMethodOnly()
    {
    	// Raw content setters are refused once any helper setter was called, since the helpers
    	// then decide the generated content.
    	if ((flags & USED_HELPER_METHODS) != 0)
    		throw new IllegalOperationException(Messages.getClientString("StorageArea.SetterOnly")); //$NON-NLS-1$
    }
    
    private void checkHelperMethodOnly()
    {
    	// Helper setters are refused once any raw content setter was called.
    	if ((flags & F_USED_CONTENT_METHODS) != 0)
    		throw new IllegalOperationException(Messages.getClientString("StorageArea.ContentOnly")); //$NON-NLS-1$
    }
    
    private InputStream computeContent()
    {
    	byte[] bytes = computeContentBytes();
    	return new ByteArrayInputStream(bytes);
    }
    
    /**
     * Produces the generated bytes. Both content and length call this, so each call regenerates
     * the whole document.
     */
    private byte[] computeContentBytes()
    {
    	// A new area, or one with no stored content, gets a fresh document built only from the
    	// helper fields.
    	if (isNew() || itemContent == null)
    	{
    		String encoding = getCharacterEncoding();
	    	try
	    	{
	    		return toRDFXml().getBytes(encoding);
	    	}
	    	catch (UnsupportedEncodingException e)
	    	{
	    		throw new InternalServerErrorException(NLS.bind(Messages.getClientString("StorageArea.UnsupportedEncoding"), encoding), e); //$NON-NLS-1$
	    	}
    	}
    	else
    	{
            // Otherwise the stored content is parsed into an RDF model, using the completed
            // storage URI as base. The helper properties that were set are replaced in that model,
            // and it is written back as RDF/XML.
            InputStream input = null;
            try 
    		{
            	input = storageService.retrieveContent(itemContent);	
    		} 
    		catch (Exception e) 
    		{
    			throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotRetrieveContent"), e); //$NON-NLS-1$
    		}
    		
    		try
    		{
	            // Parsing uses the stored content's own encoding, not the UTF-8 that
	            // getCharacterEncoding reports for generated content.
	            String encoding 	= itemContent.getCharacterEncoding();
	            String rootSubject 	= storageService.completeStorageURI(getUri());
	            String contentType  = getContentType();
	            
	    	    if (ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_APP_RDF_XML) ||
	    	        ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_APP_XML))
	    	    {
	    	    	Model model  = null;
	    	    	
	    	    	try
	                {
	    	    		// RDF/XML and plain XML are both parsed with a reader taken from the
	    	    		// storage service's pool. The finally block closes the model whether
	    	    		// parsing or patching fails.
	    	    		XMLReader reader = storageService.getReaderPool().getReader();
	    	    		model = RDFUtil.readRDFXml(input, rootSubject, encoding, reader);
	                    return updateContent(model, rootSubject);
	                } 
	    	    	catch (SAXException e) 
	                {
	                	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotParseStorageAreaContent"), e); //$NON-NLS-1$
	                }
	    	    	catch (ParserConfigurationException e) 
	                {
	                	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotParseStorageAreaContent2"), e); //$NON-NLS-1$
	                }    
	    	    	finally
	    	    	{
	    	    		if (model != null)
	    	    			model.close();
	    	    	}
	    	    }
	    	    else if (ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_APP_NTRIPLES))
	            {
	    	    	Model model  = RDFUtil.readNTriples(input, rootSubject, encoding);
	    	    	
	                try
	                {
	                    return updateContent(model, rootSubject);
	                }
	                finally
	                {
	                	model.close();
	                }
	            }
	    	    else if (ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_APP_TURTLE) ||
	    	    		 ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_TEXT_TURTLE))
	            {
	    	    	Model model  = RDFUtil.readTurtle(input, rootSubject, encoding);
	    	    	
	                try
	                {
	                    return updateContent(model, rootSubject);
	                }
	                finally
	                {
	                	model.close();
	                }
	            }
	            else
	            {
	            	// Content of any other type cannot be patched, so generation fails.
	            	throw new InternalServerErrorException(NLS.bind(Messages.getClientString("StorageArea.UnsupportedContentType"), contentType)); //$NON-NLS-1$
	            }
    		} 
    		catch (IOException e) 
    		{
    			throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotParseStorageAreaContent3"), e); //$NON-NLS-1$
    		}
    	}
    }   
    
    private int computeContentLength()
    {
    	// The length is the size of the fully generated document, so asking for it costs a full
    	// generation.
    	byte[] bytes = computeContentBytes();
    	return bytes.length;
    }   

    private void extractDataFomContent() throws JfsException, IOException 
    {
    	// The base class checks run before any parsing starts.
    	super.validateContent();
    	
    	Object content = getContent();
    	try
    	{
    		synchronized (this)
    		{
		    	// Only the raw stream held by the base class is copied into a cache, and only
		    	// once. The lock keeps two concurrent readers from both creating a cache.
		    	if (content == contentStream && cachedContent == null)
		    	{    
		            cachedContent   = storageService.getCachedContentService().createCachedContent(contentLength);
		            
		            OutputStream cachedOutputStream = cachedContent.getOutputStream();
		            // Reading through this wrapper while parsing copies every byte into the cache.
		            // Later, getContent can return that cached copy instead of the stream this
		            // parse consumes.
		            content = new CopyInputStream((InputStream)content, cachedOutputStream);
		        }
    		}
            
	        StorageAreaDescription description = new StorageAreaDescription((InputStream)content, getContentType(), getCharacterEncoding(), getUri(), storageService, false);
	        frontSideUrl  = description.getFrontsideURL();
	        
	        // scope 1 = text, 2 = rdf, 3 = both
	        int indexScope = description.getIndexScope();
	        // For example, scope code 3 gives ALL, and any code outside 1 to 3 gives NONE.
	        switch (indexScope)
	        {
	        case 1: 
	        	indexer = Indexer.TEXT;
	        	break;
	        	
	        case 2: 
	        	indexer = Indexer.RDF;
	        	break;
	        	
	        case 3: 
	        	indexer = Indexer.ALL;
	        	break;
	        	
	        default: 
	        	indexer = Indexer.NONE;
	        	break;
	        }
	        
	        // The system scope uses the same mapping as the index scope.
	        int noSystemIndexScope = description.getSystemIndexScope();
	        switch (noSystemIndexScope)
	        {
	        case 1: 
	        	systemIndexer = Indexer.TEXT;
	        	break;
	        	
	        case 2: 
	        	systemIndexer = Indexer.RDF;
	        	break;
	        	
	        case 3: 
	        	systemIndexer = Indexer.ALL;
	        	break;
	        	
	        default: 
	        	systemIndexer = Indexer.NONE;
	        	break;
	        }
	        
	        String mode = description.getHistoryMode();
	        // Only the literals single and none are recognized. Any other value leaves historyMode
	        // unchanged; after setItem that value is null, which reads as SINGLE.
	        if ("single".equals(mode))
	        	historyMode = HistoryMode.SINGLE;
	        else if ("none".equals(mode))
	        	historyMode = HistoryMode.NONE;
    	}
        finally
        {
	        ((InputStream)content).close();
        }
        
        // The flag is cleared only after a successful parse, so a failed parse is retried on the
        // next getter call.
        flags &= ~F_EXTRACT_FROM_CONTENT;
    }
    
    @Override
    protected void finalize () throws Throwable 
    {
    	super.finalize ();
    	// Releases the cached copy when this object is collected.
    	if (cachedContent != null)
    		cachedContent.expired();
    }
    

    @Override
    public String getCharacterEncoding()
    {
        // Generated content is always written as UTF-8.
        if (hasToGenerateContent())
            return GENERATED_CONTENT_ENCODING;
            
        return super.getCharacterEncoding();
    }
    
    public String getConsumerKey() 
    {
        String authKey=((IApplicationStorageArea)getWorkingCopy()).getAuthKey();   
        // This literal key is reported as no consumer key.
        if("internal_consumer".equals(authKey)) return null;
        return authKey;     
    }
    
    @Override
	public InputStream getContent() throws ConcurrentModificationException
	{
    	// Generated content comes first. Otherwise a copy cached during parsing replaces the base
    	// stream, which that parse has already consumed.
    	if (hasToGenerateContent())
            return computeContent();
    	
    	if (cachedContent != null)
    		return cachedContent.getInputStream();
    	
    	return super.getContent();
	}
    
    @Override
    public long getContentLength()
    {
    	if (hasToGenerateContent())
            return computeContentLength();
            
        return super.getContentLength();
    }
    
    @Override
    public String getContentType()
    {
    	if (hasToGenerateContent())
            return GENERATED_CONTENT_TYPE;
    	
    	return super.getContentType();
    }
    
    @Override
    protected String getDefaultContentType()
    {
        return null; // null means there's no default value
    }

    
    private String getDefautFrontsideURL()
    {
    	// Used when neither the content nor a setter supplied a frontside URL.
    	return storageService.completeStorageJPI(getUri());
    }
    
    public String getFrontsideUrl() throws JfsException
    {
        // Content is parsed on the first read after creation or after any content change. Bad
        // content is passed on as IllegalResourceException, and any other failure becomes an
        // internal server error.
        if ((flags & F_EXTRACT_FROM_CONTENT) != 0)
        {
	        try
	        {
	        	extractDataFomContent();
	        }
	        catch (IllegalResourceException e)
	        {
	        	throw e;
	        }
	        catch (JfsException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeFrontsideURL"), e); //$NON-NLS-1$	
	        }
	        catch (IOException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeFrontsideURL2"), e); //$NON-NLS-1$	
	        } 
        }
        
        return frontSideUrl == null ? getDefautFrontsideURL() : frontSideUrl;
    }
    
    public HistoryMode getHistoryMode() throws JfsException 
    {
        // Same lazy parse and error mapping as getFrontsideUrl.
        if ((flags & F_EXTRACT_FROM_CONTENT) != 0)
        {
	        try
	        {
	        	extractDataFomContent();
	        }
	        catch (IllegalResourceException e)
	        {
	        	throw e;
	        }
	        catch (JfsException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeHistoryMode"), e); //$NON-NLS-1$	
	        }
	        catch (IOException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeHistoryMode2"), e); //$NON-NLS-1$	
	        } 
        }
        
        // Defaults to SINGLE
        return historyMode == null ? HistoryMode.SINGLE : historyMode;
	}
    
    public Indexer getIndexer() throws JfsException 
    {
        // Same lazy parse and error mapping as getFrontsideUrl.
        if ((flags & F_EXTRACT_FROM_CONTENT) != 0)
        {
	        try
	        {
	        	extractDataFomContent();
	        }
	        catch (IllegalResourceException e)
	        {
	        	throw e;
	        }
	        catch (JfsException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeIndexerMode"), e); //$NON-NLS-1$	
	        }
	        catch (IOException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeIndexerMode2"), e); //$NON-NLS-1$	
	        } 
        }
        
        // Defaults to ALL
        return indexer == null ? Indexer.ALL : indexer;
    }
    
    @Override
    public IStorageArea getPredecessor()
    {
    	com.ibm.team.jfs.resource.internal.Resource predecessor = getCachedPredecessor();
    	if (predecessor == null)
    		return null; 
    	
    	// The predecessor is wrapped as an existing area, so its helper values are parsed from its
    	// own content when read.
    	return new StorageArea(predecessor, false, storageService);
    }
    
    public String getStorageAreaName()
	{
		return null;
	}
    
    @Override
    boolean hasContent()
    {
    	// A new area with no supplied content still counts as having content, because that content
    	// is generated.
    	if (super.hasContent())
    		return true;

    	return hasToGenerateContent();
    }
    
    private boolean hasToGenerateContent() 
    {
    	// For example, a new area after only setIndexer(RDF) generates its content. An existing
    	// area whose content was just set does not.
    	return (flags & USED_HELPER_METHODS) != 0 
    		|| (isNew() && (flags & F_USED_CONTENT_METHODS) == 0);
    }

    
    @Override
    public void setCharacterEncoding(String encoding)
    {
    	checkContentMethodOnly();
    	    	        
        super.setCharacterEncoding(encoding);
        // Choosing raw content locks out the helper setters.
        flags |= F_USED_CONTENT_METHODS;

        // the helper values have to be re-read from the content
        flags |= F_EXTRACT_FROM_CONTENT;
    }
    
    @Override
    public void setContent(InputStream content) throws StorageAreaBadContentException
    {
    	try
    	{
	    	checkContentMethodOnly();
	    	
	    	InputStream newContent = content;
	    	// Content and type are validated together only once both are known. If the type
	    	// arrives later, setContentType validates the stored stream at that point.
	    	if ((flags & F_IS_SET_CONTENTYPE) > 0)
	    		newContent = checkContentAndContentType(newContent, getContentType());

	        super.setContent(newContent);
	    	flags |= F_IS_SET_CONTENT  | F_USED_CONTENT_METHODS;
	    	flags |= F_EXTRACT_FROM_CONTENT;
    	}
    	catch (IOException e)
    	{
    		// I/O failures while reading or validating are reported as bad content.
    		throw new StorageAreaBadContentException(e.getMessage());
    	}
    }
    
    private byte[] getBytesFromStream(InputStream in) throws IOException
    {
    	// Reads to the end of the stream in 1024-byte chunks. The input is closed even when
    	// reading fails.
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	try
    	{
	    	byte[] bytes = new byte[1024];
	    	int numBytesRead;
	    	while ((numBytesRead = in.read(bytes)) != -1)
	    		out.write(bytes, 0, numBytesRead);
	    	
	    	return out.toByteArray();
    	}
    	finally
    	{
    		out.flush();
    		out.close();
    		
    		in.close();
    	}
    }
    
    @Override
    synchronized void setContentInternal(InputStream content)
    {
    	super.setContentInternal(content);
    	
    	// A cached copy of the old content is stale once the content is replaced, so it is expired
    	// and dropped. This method is synchronized with cache creation in extractDataFomContent.
    	if (cachedContent != null)
        {
        	cachedContent.expired();
        	cachedContent = null;
        }
    }
    
    @Override
    public void setContentLength(long length)
    {
    	checkContentMethodOnly();
    	
        super.setContentLength(length);
    	flags |= F_USED_CONTENT_METHODS;

    	// the helper values have to be re-read from the content
    	flags |= F_EXTRACT_FROM_CONTENT;
    }
    
    @Override
    public void setContentType(String contentType) throws StorageAreaBadContentException
    {
    	try
    	{
	    	checkContentMethodOnly();
	    	
	    	if ((flags & F_IS_SET_CONTENT) > 0)
	    		contentStream = checkContentAndContentType(contentStream, contentType);
	    
	        super.setContentType(contentType);
	    	flags |= F_IS_SET_CONTENTYPE  | F_USED_CONTENT_METHODS;
	    	flags |= F_EXTRACT_FROM_CONTENT;
    	}
    	catch (IOException e)
    	{
    		throw new StorageAreaBadContentException(e.getMessage());
    	}
    }
    
    public void setFrontsideUrl(String frontSideUrl)
    {
    	checkHelperMethodOnly();

    	// Each helper setter marks the resource modified and sets its own bit. That bit also
    	// switches the content to the generated path.
    	setHasBeenModified();
    	flags |= F_IS_SET_FRONTSIDE_URL;
        this.frontSideUrl = frontSideUrl;
    }

    public void setHistoryMode(HistoryMode historyMode)
    {
    	checkHelperMethodOnly();

    	setHasBeenModified();
    	flags |= F_IS_SET_HISTORY_MODE;
        this.historyMode = historyMode;
    }

    public void setIndexer(Indexer indexer)
    {
    	checkHelperMethodOnly();
    	
    	setHasBeenModified();
    	flags |= F_IS_SET_INDEXER;
        this.indexer = indexer;
    }
      
    @Override
     void setItem(IResourceHandle item, boolean isNew)
    {
        super.setItem(item, isNew);

        // Binding a new item discards all helper state. A new item starts clean, and an existing
        // one is parsed again on demand.
        flags = isNew ? 0 : F_EXTRACT_FROM_CONTENT;
        
        frontSideUrl = null;
        indexer      = null;
        systemIndexer= null;
        historyMode  = null;
    }
    
    String toRDFXml()
    {
    	return toRDFXml(frontSideUrl, indexer, historyMode, systemIndexer);
    }
  
    public final static String toRDFXml(String frontSideUrl, Indexer indexer, HistoryMode historyMode, Indexer systemIndexer)
    {
    	// The empty rdf:about makes the root element describe the document's base URI. Each null
    	// value leaves out its element, so with all values null the result is an empty StorageArea
    	// element.
    	return new StringBuilder(
	    	"<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
	        "      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
	        "      xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
	        "      rdf:about=\"\">\n")
	    .append(frontSideUrl == null ? "" : new StringBuilder("<frontsideURL>").append(frontSideUrl).append("</frontsideURL>\n").toString())
	    .append(indexer == null ? "" : new StringBuilder("<indexer>").append(indexer.getRdfLiteral()).append("</indexer>\n").toString())
	    .append(systemIndexer == null ? "" : new StringBuilder("<systemIndexer>").append(systemIndexer.getRdfLiteral()).append("</systemIndexer>\n").toString())
	    .append(historyMode == null ? "" : new StringBuilder("<historyMode>").append(historyMode.getRdfLiteral()).append("</historyMode>\n").toString())
	    .append(
	     	"</StorageArea> \n")
	    .toString();
    }
    
    private byte[] updateContent(Model model, String rootSubject)
    {
        Property frontsideURLProperty = model.createProperty("http://galbenia.net/xmlns/foundation/1.0/frontsideURL");
        Property indexerProperty = model.createProperty("http://galbenia.net/xmlns/foundation/1.0/indexer");
        Property systemIndexerProperty = model.createProperty("http://galbenia.net/xmlns/foundation/1.0/systemIndexer");
        Property historyModeProperty = model.createProperty("http://galbenia.net/xmlns/foundation/1.0/historyMode");
        
        // Only properties whose setter was called are touched. All existing values on the root
        // subject are removed, then one literal is added unless the new value is null, so setting
        // null deletes the property. For example, setIndexer(TEXT) leaves exactly one indexer
        // literal, text.
        if ((flags & F_IS_SET_FRONTSIDE_URL) != 0)
    	{
    		model.removeAll(model.getResource(rootSubject), frontsideURLProperty, null);
    	    if (frontSideUrl != null)
    	    	model.add(model.getResource(rootSubject), frontsideURLProperty, model.createLiteral(frontSideUrl));
    	}
        
        if ((flags & F_IS_SET_INDEXER) != 0)
    	{
    		model.removeAll(model.getResource(rootSubject), indexerProperty, null);
    	    if (indexer != null)
    	    	model.add(model.getResource(rootSubject), indexerProperty, model.createLiteral(indexer.name().toLowerCase()));
    	}
        
        if ((flags & F_IS_SET_SYSTEM_INDEXER) != 0)
    	{
    		model.removeAll(model.getResource(rootSubject), systemIndexerProperty, null);
    	    if (systemIndexer != null)
    	    	model.add(model.getResource(rootSubject), systemIndexerProperty, model.createLiteral(systemIndexer.name().toLowerCase()));
    	}
        
        if ((flags & F_IS_SET_HISTORY_MODE) != 0)
    	{
    		model.removeAll(model.getResource(rootSubject), historyModeProperty, null);
    	    if (historyMode != null)
    	    	model.add(model.getResource(rootSubject), historyModeProperty, model.createLiteral(historyMode.name().toLowerCase()));
    	}
        
        RDFWriter writer = model.getWriter(GENERATED_CONTENT_LANG);
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	// The root subject is passed as the base for writing.
    	writer.write(model, out, rootSubject);
    	
    	return out.toByteArray();
    }
    
    public void setSystemIndexer(Indexer indexer)
    {
    	checkHelperMethodOnly();
    	
    	setHasBeenModified();
    	flags |= F_IS_SET_SYSTEM_INDEXER;
    	systemIndexer = indexer;
    }
 
    /**
     * Checks that the system indexer indexes no more than the indexer. NONE accepts only NONE, RDF
     * and TEXT reject ALL and each other, and ALL accepts anything. For example, indexer RDF with
     * system indexer TEXT is incompatible.
     */
    private boolean isCompatible(Indexer indexer, Indexer systemIndexer)
    {
    	if (indexer == Indexer.NONE && systemIndexer != Indexer.NONE)
    		return false;
    	
    	if (indexer == Indexer.RDF && (systemIndexer == Indexer.TEXT || systemIndexer == Indexer.ALL))
    		return false;
    	
    	if (indexer == Indexer.TEXT && (systemIndexer == Indexer.RDF || systemIndexer == Indexer.ALL))
    		return false;
    	
    	return true;
    }
    
    public Indexer getSystemIndexer() throws JfsException 
    {
        if ((flags & F_EXTRACT_FROM_CONTENT) != 0)
        {
	        try
	        {
	        	extractDataFomContent();
	        }
	        catch (IllegalResourceException e)
	        {
	        	throw e;
	        }
	        catch (JfsException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeIndexerMode"), e); //$NON-NLS-1$	
	        }
	        catch (IOException e)
	        {
	        	throw new InternalServerErrorException(Messages.getClientString("StorageArea.CannotComputeIndexerMode2"), e); //$NON-NLS-1$	
	        } 
        }
        
        // The indexer is read after parsing, so its default of ALL applies when none was found.
        Indexer indexer = getIndexer();
        // Compatibility is enforced only for a system indexer set through the setter, not for one
        // read from content.
        if ((flags & F_IS_SET_SYSTEM_INDEXER) != 0)
        {
	        if (!isCompatible(indexer, systemIndexer))
	        	throw new IllegalResourceException(Messages.getServerString("StorageAreaContentValidator.BadStorageAreaSystemIndexerScope"));
        }
        
        // When there is no system indexer, the indexer itself is returned.
        return systemIndexer == null ? indexer : systemIndexer;
    }
    
    @Override
    public void validateContent() throws IllegalResourceException
    {
    	super.validateContent();
    	
    	try
    	{
    		// Reading the system indexer parses the content and checks compatibility. Any failure
    		// is reported as an illegal resource.
    		getSystemIndexer();
    	}
    	catch (Exception e)
    	{
    		throw new IllegalResourceException(e.getMessage(), e);
    	}
    }
    
}
