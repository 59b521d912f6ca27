/*
 * Abstract base for REST services that routes each incoming request to one handler method per HTTP
 * verb. service upper-cases the method name, looks it up in a static table of verb codes and
 * switches on the code; names missing from the table go to perform_other. Every handler defaults
 * to answering 501 Not Implemented, so a subclass overrides only the verbs it supports and the
 * rest are rejected. The table is filled once in the static initializer and only read afterwards.
 */
package com.ibm.team.repository.common.transport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * A zealous ITeamRestService implementation which dispatch HTTP methods of GET, PUT, POST, MOVE, DELETE and such to perform_* methods.
 * </p>
 */
@Deprecated
public abstract class TeamRestService implements ITeamRestService {

    /**
     * Maps each upper-case verb name to its code; it holds 13 entries, which fit within the
     * initial capacity of 19 without resizing.
     */
    private static HashMap<String, Short> httpMethods = new HashMap<String, Short>(19);

    /**
     * These codes must stay compile-time constants, distinct from each other and from -1, because
     * they serve as switch case labels and -1 marks an unknown verb.
     */
    private final static short OPTIONS = 0;

    private final static short GET = 1;

    private final static short HEAD = 2;

    private final static short POST = 3;

    private final static short PUT = 4;

    private final static short PATCH = 5;

    private final static short COPY = 6;

    private final static short MOVE = 7;

    private final static short DELETE = 8;

    private final static short LINK = 9;

    private final static short UNLINK = 10;

    private final static short TRACE = 11;

    private static final short WRAPPED = 12;

    static {
        httpMethods.put("OPTIONS", OPTIONS); //$NON-NLS-1$
        httpMethods.put("GET", GET); //$NON-NLS-1$
        httpMethods.put("HEAD", HEAD); //$NON-NLS-1$
        httpMethods.put("POST", POST); //$NON-NLS-1$
        httpMethods.put("PUT", PUT); //$NON-NLS-1$
        httpMethods.put("PATCH", PATCH); //$NON-NLS-1$
        httpMethods.put("COPY", COPY); //$NON-NLS-1$
        httpMethods.put("MOVE", MOVE); //$NON-NLS-1$
        httpMethods.put("DELETE", DELETE); //$NON-NLS-1$
        httpMethods.put("LINK", LINK); //$NON-NLS-1$
        httpMethods.put("UNLINK", UNLINK); //$NON-NLS-1$
        httpMethods.put("TRACE", TRACE); //$NON-NLS-1$
        httpMethods.put("WRAPPED", WRAPPED); //$NON-NLS-1$
    }

    /**
     * Final so subclasses can change the handlers but not the routing. Locale.ENGLISH keeps
     * upper-casing independent of the server's default locale, where a Turkish locale would map
     * "i" to a dotted capital and "link" would miss the table. Example: "get" becomes "GET", maps
     * to 1 and reaches perform_GET; "PROPFIND" is absent, yields -1 and reaches perform_other.
     */
    final public void service(final String method, final String uri, final ITeamServiceContext teamServiceContext) throws IOException {
        final String methodUpper = method.toUpperCase(Locale.ENGLISH);
        final Short methodmap = httpMethods.get(methodUpper);
        // Unboxing a null Short would throw, so an unknown verb is given -1 explicitly.
        final short methodShort = (methodmap != null) ? methodmap.shortValue() : -1;
        switch(methodShort) {
            case OPTIONS:
                perform_OPTIONS(uri, teamServiceContext);
                break;

            case GET:
                perform_GET(uri, teamServiceContext);
                break;

            case HEAD:
                perform_HEAD(uri, teamServiceContext);
                break;

            case POST:
                perform_POST(uri, teamServiceContext);
                break;

            case PUT:
                perform_PUT(uri, teamServiceContext);
                break;

            case PATCH:
                perform_PATCH(uri, teamServiceContext);
                break;

            case COPY:
                perform_COPY(uri, teamServiceContext);
                break;

            case MOVE:
                perform_MOVE(uri, teamServiceContext);
                break;

            case DELETE:
                perform_DELETE(uri, teamServiceContext);
                break;

            case LINK:
                perform_LINK(uri, teamServiceContext);
                break;

            case UNLINK:
                perform_UNLINK(uri, teamServiceContext);
                break;

            case TRACE:
                perform_TRACE(uri, teamServiceContext);
                break;

            case WRAPPED:
                perform_WRAPPED(uri, teamServiceContext);
                break;

            default:
                // The upper-cased name is passed on so an override can recognise further verbs
                // itself.
                perform_other(methodUpper, uri, teamServiceContext);
                break;
        }
    }

    /**
     * Default for each verb handler: answer 501 unless a subclass overrides the method.
     */
    public void perform_OPTIONS(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_GET(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_HEAD(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_POST(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_PUT(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_PATCH(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_COPY(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_MOVE(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_DELETE(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_LINK(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_UNLINK(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_TRACE(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_WRAPPED(String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    public void perform_other(String method, String uri, ITeamServiceContext teamServiceContext) throws IOException {
        http501return(teamServiceContext);
    }

    /**
     * Only sets the status code and writes no response body.
     */
    private void http501return(ITeamServiceContext teamServiceContext) {
        teamServiceContext.getHttpServletResponse().setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }
}
