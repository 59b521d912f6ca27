/*
 * Serves a fixed text body, status code and extra headers as an OSLC resource with no URI.
 * getRepresentation is the only method that yields content: delete does nothing, post, update and
 * asJenaResource return null, and property lookup throws. The shorter constructors chain to the
 * full one with empty headers and, for the status-only form, an empty message.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.rtc.service.internal.oslc.representations.SimpleRepresentation;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.Pair;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public final class MessageResource implements IOslcResource {

    private final String message;
    private final int statusCode;
    /**
     * Read-only view of the caller's collection, handed unchanged to every representation this
     * resource builds.
     */
    private final Collection<Pair<String, String>> headers;

    public MessageResource( String msg, int statusCode, Collection<Pair<String, String>> headers ) {
        this.message = msg;
        this.statusCode = statusCode;
        // Wrapping a null headers collection throws NullPointerException here, before the message
        // check below runs.
        this.headers = Collections.unmodifiableCollection( headers );
        // A null message is rejected even though the field was already assigned, so no instance
        // ever holds a null message.
        if (msg == null) {
        	throw new NullPointerException();
        }
    }

    public MessageResource( String msg, int statusCode ) {
        // An empty set means the representation carries no extra headers.
        this( msg, statusCode, Collections.<Pair<String, String>>emptySet() );
    }

    public MessageResource( int statusCode ) {
    	this( "", statusCode ); //$NON-NLS-1$
    }

    @Override
    public void delete() throws OslcException {
    }

    @Override
    public URI getResourceUri() {
        return null;
    }

    @Override
    public IOslcResource post( HttpServletRequest request ) throws OslcException {
        return null;
    }

    @Override
    public IOslcResource update( HttpServletRequest request ) throws OslcException {
        return null;
    }

    public IOslcRepresentation getRepresentation( HttpServletRequest request ) throws OslcException {
        return new SimpleRepresentation( message, statusCode, headers );
    }

    @Override
    public Resource asJenaResource( Model model, HttpServletRequest request ) throws OslcException {
        return null;
    }

    @Override
    public Object getPropertyValue( IOslcProperty property, HttpServletRequest request ) throws OslcException {
        // Any property lookup throws UnsupportedOperationException, so callers must read the
        // content through getRepresentation.
        throw new UnsupportedOperationException( "MessageResource.getPropertyValue not yet implemented" );
    }

}
