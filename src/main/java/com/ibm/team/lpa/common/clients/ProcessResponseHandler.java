/*
 * XML response handler that parses an HTTP response body with one ProcessXmlParser and returns the
 * resource it builds. The parser serves as the content, DTD, entity and error handler alike, so
 * every SAX callback reaches the same object, and getDerivedObject hands back its root resource
 * cast to the requested type.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.lpa.common.http.clients.XmlResponseHandler;

import org.apache.http.HttpRequest;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public class ProcessResponseHandler<T extends ProcessResource> extends XmlResponseHandler<T> {

    /**
     * Created once per handler, so the parse state belongs to this handler instance.
     */
    protected final ProcessXmlParser _parser = new ProcessXmlParser();

    public ProcessResponseHandler(HttpRequest request) {
        super(request);
    }
 
    @Override
    public T getDerivedObject() {
        // Unchecked cast; a root of another type surfaces only where the caller uses it as T.
        return (T) this._parser.getRootResource();
    }

    @Override
    protected ContentHandler getContentHandler() {
        return _parser;
    }

    @Override
    protected DTDHandler getDTDHandler() {
        return _parser;
    }

    @Override
    protected EntityResolver getEntityResolver() {
        return _parser;
    }

    @Override
    protected ErrorHandler getErrorHandler() {
        return _parser;
    }
}
