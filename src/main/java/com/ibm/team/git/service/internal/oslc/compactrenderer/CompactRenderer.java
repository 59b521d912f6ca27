/*
 * Builds the compact-rendering XML for a Git commit and writes it as the HTTP response. serialize
 * parses a fixed template through OSLCDocument and finds each element with a namespaced XPath
 * query. It fills in the item URI, the commit comment as title and abbreviation, an icon URI built
 * from publicUri, and small and large preview URIs built from itemUri. xmlNodeToString turns the
 * filled DOM back into text, which is written using the request's charset. Parse and transform
 * failures reach the caller as IOException with the original exception as cause.
 */
package com.ibm.team.git.service.internal.oslc.compactrenderer;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompactRenderer {
	private static final Log _trace = GitCommonPlugin.getComponentLogger();
	
	/**
	 * Query parameter name and its two accepted values; getPreviewURI rejects any other value.
	 */
	public static final String PREVIEW_ARG 	 = "preview";
	public static final String SMALL_PREVIEW_VALUE = "small";
	public static final String LARGE_PREVIEW_VALUE = "large";
	    	
	/**
	 * Localized label resolved once at class load and shown when a commit comment is null or
	 * empty.
	 */
	static final String NO_COMMENT_LABEL = Messages.getClientString("CompactRenderer.CommitSetNoComment"); //$NON-NLS-1$

	
    /**
     * Only request, response and commitInfo are checked for null; itemUri and publicUri go
     * unchecked into rdf:about and the URI helpers.
     */
    public void serialize(HttpServletRequest request, HttpServletResponse response, CommitInfo commitInfo, String itemUri, String publicUri) throws IOException {
        if (request == null) {
        	_trace.error("CompactRenderer.serialize(): invalid request");
        	throw new IllegalArgumentException("request must not be null");
        }
        
        if (response == null) {
        	_trace.error("CompactRenderer.serialize(): invalid response");
        	throw new IllegalArgumentException("response must not be null");
        }
        
        if (commitInfo == null) {
        	_trace.error("CompactRenderer.serialize(): invalid commit info");
        	throw new IllegalArgumentException("item must not be null");
        }
        
        if (_trace.isDebugEnabled()) {
        	_trace.debug(String.format("CompactRenderer.serialize(): itemUri = %s, publicUri = %s", itemUri, publicUri));
        }

        // Skeleton whose empty rdf:about, title, icon, abbreviation and preview elements are
        // filled below; preview sizes are fixed here at 200 by 600 and 400 by 600 (height by
        // width). Its namespace URIs must match OSLCDocument's prefix table, because the XPath
        // queries resolve prefixes through that table and not through these declarations.
        String template = 
        		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
        		"<jp:CompactRendering " +
            		"xmlns:dcterms=\"http://purl.org/dc/terms/\" " +
            		"xmlns:jp=\"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/\" " +
            		"xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" " +
            		"rdf:about=\"\">" +
            	"<dcterms:title></dcterms:title>" +
            	"<jp:icon/>" + 
            	"<jp:abbreviation></jp:abbreviation>" +
            	"<jp:smallPreview " +
            		"jp:preferred_height=\"200\" jp:preferred_width=\"600\"/>" +
            	"<jp:largePreview " +
            		"jp:preferred_height=\"400\" jp:preferred_width=\"600\"/>" +
            "</jp:CompactRendering>";
        
        OSLCDocument document = null;
        String result = null;

		try {
			document = new OSLCDocument(template);
			
			NodeList nodes = document.getNodes("jp:CompactRendering"); //$NON-NLS-1$
			
			// item(0) is taken without a length check here and below; the template holds exactly
			// one element for each query.
			Element jpCompactRendering = (Element) nodes.item(0);
			jpCompactRendering.setAttribute("rdf:about", itemUri);
			
			nodes = document.getNodes("jp:CompactRendering/dcterms:title"); //$NON-NLS-1$
			
			Element dcTitle = (Element) nodes.item(0);
			// Title and abbreviation both use the same fallback-aware comment, so an empty commit
			// comment shows NO_COMMENT_LABEL in both.
			dcTitle.setTextContent(XMLString.createFromPlainText(getComment(commitInfo.getCommitComment())).getXMLText());
									
			nodes = document.getNodes("jp:CompactRendering/jp:icon");
			Element jpIcon = (Element) nodes.item(0);
			jpIcon.setAttribute("rdf:resource", getIconURI(publicUri));
			
			nodes = document.getNodes("jp:CompactRendering/jp:abbreviation");
			Element jpAbbreviation = (Element) nodes.item(0);
			jpAbbreviation.setTextContent(XMLString.createFromPlainText(getComment(commitInfo.getCommitComment())).getXMLText());
			
			nodes = document.getNodes("jp:CompactRendering/jp:smallPreview");
			Element jpSmallPreview = (Element) nodes.item(0);
			jpSmallPreview.setAttribute("rdf:resource", getPreviewURI(itemUri, SMALL_PREVIEW_VALUE));
			
			nodes = document.getNodes("jp:CompactRendering/jp:largePreview");
			Element jpLargePreview = (Element) nodes.item(0);
			jpLargePreview.setAttribute("rdf:resource", getPreviewURI(itemUri, LARGE_PREVIEW_VALUE));

			// The whole Document is serialized, not only the root element, so the namespace
			// declarations from the template are kept.
			result = xmlNodeToString(document.getDocument());
    	} catch (OSLCDocument.DocumentParseException e) {
			_trace.error("CompactRenderer.serialize(): error parsing document", e);
			// Both checked failures become an IOException with no message, so callers see the
			// detail only through getCause().
			IOException e2 = new IOException();
			e2.initCause(e);
			throw e2;
    	} catch (TransformerException e) {
			_trace.error("CompactRenderer.serialize(): transform exception", e);
			IOException e2 = new IOException();
			e2.initCause(e);
			throw e2;		
		}
        		
 		if (_trace.isDebugEnabled()) {
 			_trace.debug(String.format("CompactRenderer.serialize(): result = %s", result));
 		}

		// Get a writer with which to write to the response stream...
    	HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);
        OutputStream oStream = new BufferedOutputStream(response.getOutputStream());
        Writer writer = HttpUtil.createWriter(oStream, charset);
        
        // Content type and status are set before anything is written, because servlet headers
        // cannot change once output is committed.
        response.setContentType(ContentType.COMPACT_RENDERING.getValue());
        response.setStatus(HttpServletResponse.SC_OK);
        writer.write(result);
        // Closing the writer flushes the BufferedOutputStream; without it the buffered tail of the
        // document could stay unsent.
        writer.close();
    }

    
    /**
     * Returns commitComment unchanged unless it is null or has length zero; a comment made only of
     * spaces is kept.
     */
    private String getComment(String commitComment) {
		return (commitComment != null && commitComment.length() != 0) ? commitComment : NO_COMMENT_LABEL;
	}

	String getIconURI(String publicUri) throws MalformedURLException {
        StringBuilder sb = new StringBuilder(String.valueOf(publicUri));
        sb.append("web/com.ibm.team.git.web/ui/internal/images/page/git_commit_desc_16.gif");
        
        return sb.toString();
    }
    
    /**
     * @param itemUri the base URI that should be round-tripped.
     * @param previewValue 'large' or 'small'.
     * 
     * @return the preview URI for the given URI.
     */
    String getPreviewURI(String itemUri, String previewValue) {
		// The value must equal one of the two constants exactly; the comparison is case-sensitive,
		// so "Small" is rejected.
		if (previewValue == null) {
			_trace.error("CompactRenderer.getPreviewURI(): invalid preview value");
			throw new IllegalArgumentException("preview arg should not be null");
		}
		
		if (!previewValue.equals(SMALL_PREVIEW_VALUE) && !previewValue.equals(LARGE_PREVIEW_VALUE)) {
			_trace.error(String.format("CompactRenderer.getPreviewURI(): unknown preview value; %s", previewValue));
			throw new IllegalArgumentException(String.format("unexpected value for preview: %s", previewValue));
		}
		
		StringBuilder sb = new StringBuilder(String.valueOf(itemUri));
        sb.append("&");
        sb.append(PREVIEW_ARG);
        sb.append("=");
        sb.append(previewValue);

        String previewURI = sb.toString();
		
		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("CompactRenderer.getPreviewURI(): previewURI = %s", previewURI));
		}

        return previewURI;
    }
	
    
	/**
	 * Runs an identity Transformer from a new TransformerFactory on each call and writes the
	 * markup into an in-memory StringWriter. No output properties are set, so the implementation's
	 * defaults for declaration and indentation apply.
	 */
	static String xmlNodeToString(Node node) throws TransformerException {
        Source source = new DOMSource(node);
        StringWriter stringWriter = new StringWriter();
        Result result = new StreamResult(stringWriter);
        
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.transform(source, result);
        return stringWriter.getBuffer().toString();
	}
}
