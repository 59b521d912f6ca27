/*
 * Wraps an HTTP status code and an optional message as an OSLC Error resource with no URI. Each
 * constructor stores its values as fixed property evaluators, and getRepresentation reads them
 * back to build a plain representation carrying that status. getStatusCode falls back to 500
 * whenever the stored status cannot be read as an Integer.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.internal.oslc.representations.SimpleRepresentation;
import com.ibm.team.rtc.service.oslc.FixedPropertyEvaluator;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.ResourceType;
import com.ibm.team.rtc.service.oslc.ValueTypes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ErrorResource extends AbstractResource {

    /**
     * Shared resource type for every error instance, created once in the OSLC core namespace under
     * the local name "Error".
     */
    public static final IOslcResourceType ERROR_TYPE = ResourceType.create( "Error", Namespaces.OSLC_CORE ); //$NON-NLS-1$

    /**
     * Registers only the status code, so no message evaluator exists for instances built this way.
     */
    public ErrorResource( int statusCode ) {
        super( null, ERROR_TYPE );
        getPropertyEvaluators().put( Properties.STATUS_CODE, new FixedPropertyEvaluator( ValueTypes.STRING, Integer.valueOf( statusCode ) ) );
    }

    public ErrorResource( int statusCode, String message ) {
        super( null, ERROR_TYPE );
        getPropertyEvaluators().put( Properties.STATUS_CODE, new FixedPropertyEvaluator( ValueTypes.STRING, Integer.valueOf( statusCode ) ) );
        // A null message is stored as an empty string, so this constructor never keeps a null
        // message.
        getPropertyEvaluators().put( Properties.MESSAGE, new FixedPropertyEvaluator( ValueTypes.STRING, message == null ? "" : message ) ); //$NON-NLS-1$
    }

    @Override
    protected String getETag() {
        return null;
    }

    @Override
    public IOslcRepresentation getRepresentation( HttpServletRequest request ) throws OslcException {
        int statusCode = getStatusCode();
        // The request is passed through to the evaluator, unlike getStatusCode, which reads its
        // property without one.
        Object message = getPropertyValue( Properties.MESSAGE, request );
        // Without this check String.valueOf would render a null message as the four letters "null"
        // instead of an empty body.
        if (message == null) {
            return new SimpleRepresentation( "", statusCode ); //$NON-NLS-1$
        }
        return new SimpleRepresentation( String.valueOf( message ), statusCode );
    }

    /**
     * Expects the stored status to come back as an Integer; any other value, or an OslcException
     * from the lookup, yields 500, so callers always get a usable code.
     */
    public int getStatusCode() {
        try {
            Object value = getPropertyValue( Properties.STATUS_CODE, null );
            if (!(value instanceof Integer)) {
                return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            }
            return ((Integer)value).intValue();
        }
        catch (OslcException e) {
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
    }

}
