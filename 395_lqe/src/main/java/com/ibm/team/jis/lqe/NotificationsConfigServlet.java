/*
 * Serves reads and edits of the notification settings, which are stored as one JSON value under
 * INotificationConfig.KEY in the config store. Every handler first loads that value, falling back
 * to a default-constructed NotificationConfig when the key is absent. The write handlers then
 * change the config in memory and write it back through save. save relies on the version read at
 * the start of the request: a config that was never stored is added, and an existing one is set
 * only against that version, so a concurrent change comes back as a 400 conflict message. Client
 * errors are written by send400Response as a JSON object with an error field.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.notify.IMailer;
import com.ibm.team.integration.lqe.lib.notify.INotificationConfig;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * CRUD for the notifications configuration. GET returns the config in JSON.
 * <ul>
 * <li><strong>POST</strong>: adds a new element. Example JSON element:
 * 
 * <pre>
 * {@code
 *      {
 *          "recipient" : "<email address>"
 *      }
 * }
 * </pre>
 * 
 * </li>
 * <li><strong>DELETE</strong>: removes an element. Example JSON element is the same as when creating</li>
 * <li><strong>PUT</strong>: updates the notification levels. Example JSON:
 * 
 * <pre>
 * {@code
 *      {
 *          "notifications" : [
 *              "loadEvt:success",
 *              "loadEvt:warnings",
 *              "loadEvt:failed",
 *              "index:success",
 *              ...
 *          ]
 *      }
 * }
 * </pre>
 * 
 * </li>
 * </ul>
 * 
 */
@SuppressWarnings( "nls" )
public class NotificationsConfigServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doGet( final HttpServletRequest request, final HttpServletResponse response )
        throws ServletException, IOException {
        final ServletContext sc = getServletContext();
        final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName( sc, StoreIdFactory.Config );
        KeyValuePair kvp = null;
        NotificationConfig config = null;
        try {
            // A missing key is not an error here, and the default config is returned. Stored JSON
            // that cannot be parsed fails the request with an IOException.
            kvp = store.get( INotificationConfig.KEY );
            config = new NotificationConfig( kvp.value );
        }
        catch ( final JSONException e ) {
            throw new IOException( "An internal error occured while deserializing metadata.", e );
        }
        catch ( final KeyNotFoundException e ) {
            config = new NotificationConfig();
        }

        // The mailer comes from a servlet context attribute and may be null; in that case
        // jtsMailerEnabled is false and jtsNotificationUrl is an empty string.
        final IMailer mailer = (IMailer)sc.getAttribute( "lqe.mailer" );

        final JSONObject json = new JSONObject();
        final ArrayList<String> recipientList = new ArrayList<String>( config.getRecipients() );
        // Recipients are sorted case-insensitively by comparing lower-cased copies, so b, A, c is
        // returned as A, b, c.
        Collections.sort( recipientList, new Comparator<String>() {
            @Override
            public int compare( final String object1, final String object2 ) {
                return object1.toLowerCase().compareTo( object2.toLowerCase() );
            }
        } );
        final JSONArray ra = new JSONArray( recipientList.size() );
        final JSONArray na = new JSONArray( config.getNotifications().size() );
        ra.addAll( recipientList );
        na.addAll( config.getNotifications() );
        try {
            json.put( "recipients", ra );
            try {
                // Each mailer call is wrapped on its own, so an exception from one still lets the
                // other field and the rest of the JSON be written, with the same fallbacks as a
                // null mailer.
                json.put( "jtsMailerEnabled", ( null == mailer ) ? false : mailer.isMailerEnabled() );
            }
            catch ( final Exception e ) {
                // in case the mailer setup has some problems
                json.put( "jtsMailerEnabled", false );
            }
            try {
                json.put( "jtsNotificationUrl", ( null == mailer ) ? "" : mailer.getMailerAdminUrl() );
            }
            catch ( final Exception e ) {
                // in case the mailer setup has some problems
                json.put( "jtsNotificationUrl", "" );
            }
            json.put( "notifications", na );
        }
        catch ( final JSONException e ) {
            throw new IOException( e );
        }
        response.setStatus( HttpServletResponse.SC_OK );
        response.setContentType( ContentType.APPLICATION_JSON.toString() );
        response.getWriter().write( json.toString( false ) );
        response.flushBuffer();
    }

    @Override
    public void doPost( final HttpServletRequest request, final HttpServletResponse response )
        throws ServletException, IOException {
        final ServletContext sc = getServletContext();
        final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName( sc, StoreIdFactory.Config );
        // kvp stays null when no config is stored yet. save then receives version 0 and adds the
        // key instead of updating it.
        KeyValuePair kvp = null;
        NotificationConfig config = null;
        try {
            kvp = store.get( INotificationConfig.KEY );
            config = new NotificationConfig( kvp.value );
        }
        catch ( final JSONException e ) {
            throw new IOException( "An internal error occured while deserializing metadata.", e );
        }
        catch ( final KeyNotFoundException e ) {
            config = new NotificationConfig();
        }
        try {
            // Whether a missing recipient makes get return null or throw, the client gets the same
            // noRecipient message.
            final JSONObject json = new JSONObject( request.getInputStream() );
            final String email = (String)json.get( "recipient" );
            if ( null != email ) {
                // An address already present is rejected with a 400 that names it, and nothing is
                // saved.
                if ( !config.containsRecipient( email ) ) {
                    config.addRecipient( email );
                    // save uses the version read at the start of this request. If another request
                    // changed the config in between, the store rejects the write and the catch
                    // below sends the conflict message.
                    save( store, ( null == kvp ) ? 0 : kvp.version, config );
                    response.setStatus( HttpServletResponse.SC_OK );
                }
                else {
                    send400Response( MessageFormat.format(
                        Messages.getClientString( "NotificationsConfigServlet.error.emailAlreadyExists", request ), //$NON-NLS-1$
                        email ), response );
                }
            }
            else {
                send400Response( Messages.getClientString( "NotificationsConfigServlet.noRecipient", request ), //$NON-NLS-1$
                    response );
            }
        }
        catch ( final JSONException e ) {
            send400Response( Messages.getClientString( "NotificationsConfigServlet.noRecipient", request ), //$NON-NLS-1$
                response );
        }
        catch ( final KeyAlreadyExistsException e ) {
            // Reached when save took the add path because no config had been read, but the store
            // already held the key at write time.
            send400Response( Messages.getClientString( "NotificationsConfigServlet.error.exists", request ), response ); //$NON-NLS-1$
        }
        catch ( final KeyNotFoundException e ) {
            send400Response( Messages.getClientString( "NotificationsConfigServlet.error.notfound", request ), //$NON-NLS-1$
                response );
        }
        catch ( final VersionMismatchException e ) {
            send400Response( Messages.getClientString( "NotificationsConfigServlet.error.conflict", request ), //$NON-NLS-1$
                response );
        }
    }

    @Override
    public void doPut( final HttpServletRequest request, final HttpServletResponse response )
        throws ServletException, IOException {
        final ServletContext sc = getServletContext();
        final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName( sc, StoreIdFactory.Config );
        KeyValuePair kvp = null;
        NotificationConfig config = null;
        try {
            kvp = store.get( INotificationConfig.KEY );
            config = new NotificationConfig( kvp.value );
        }
        catch ( final JSONException e ) {
            throw new IOException( "An internal error occured while deserializing metadata.", e );
        }
        catch ( final KeyNotFoundException e ) {
            config = new NotificationConfig();
        }
        try {
            // The notifications are cleared before the body is parsed, so a PUT replaces the whole
            // list. save is reached only after the loop, so a rejected body changes nothing in the
            // store.
            config.clearNotifications();
            final JSONObject json = new JSONObject( request.getInputStream() );
            final JSONArray na = json.getJSONArray( "notifications" );
            for ( final Object key : na ) {
                final String notif = (String)key;
                // Each entry is split at colons into event and level, so index:success adds event
                // index with level success.
                final String v[] = notif.split( ":" );
                // Besides its own entry, an initialindex selection also sets changelog, reindex
                // and remove to the same level. For example, initialindex:warnings leaves four
                // entries at warnings.
                config.addNotification( v[0], v[1] );
                
                // the initial index level also applies to change log, reindex and remove
                if ( "initialindex:failed".equals( notif ) ) {
                    config.addNotification( "changelog", "failed" );
                    config.addNotification( "reindex", "failed" );
                    config.addNotification( "remove", "failed" );
                }
                else if ( "initialindex:warnings".equals( notif ) ) {
                    config.addNotification( "changelog", "warnings" );
                    config.addNotification( "reindex", "warnings" );
                    config.addNotification( "remove", "warnings" );
                }
                else if ( "initialindex:success".equals( notif ) ) {
                    config.addNotification( "changelog", "success" );
                    config.addNotification( "reindex", "success" );
                    config.addNotification( "remove", "success" );
                } 
                // if we have backups enabled, restores use the same status
                else if ( "backup:failed".equals( notif ) ) {
                    // A backup selection also sets restore to the same level, so backup:failed
                    // leaves both backup and restore at failed.
                    config.addNotification( "restore", "failed" );
                }
                else if ( "backup:warnings".equals( notif ) ) {
                    config.addNotification( "restore", "warnings" );
                }
                else if ( "backup:success".equals( notif ) ) {
                    config.addNotification( "restore", "success" );
                } 
                else if ( "loadEvt:failed".equals( notif ) ) {
                    config.addNotification( "loadEvt", "failed" );
                }
                else if ( "loadEvt:warnings".equals( notif ) ) {
                    config.addNotification( "loadEvt", "warnings" );
                }
                else if ( "loadEvt:success".equals( notif ) ) {
                    config.addNotification( "loadEvt", "success" );
                }
            }
            // The rebuilt list is saved with the same version rule as POST: add when nothing was
            // read, otherwise a version-checked set.
            save( store, ( null == kvp ) ? 0 : kvp.version, config );
            response.setStatus( HttpServletResponse.SC_OK );
        }
        catch ( final JSONException e ) {
            // A body that cannot be parsed, or whose notifications array cannot be read, gets the
            // invalid event configuration message.
            send400Response(
                Messages.getClientString( "NotificationsConfigServlet.invalidEventConfiguration", request ), //$NON-NLS-1$
                response );
        }
        catch ( final KeyAlreadyExistsException e ) {
            send400Response(
                Messages.getClientString( "NotificationsConfigServlet.error.exists", request ), response ); //$NON-NLS-1$
        }
        catch ( final KeyNotFoundException e ) {
            send400Response( Messages.getClientString( "NotificationsConfigServlet.error.notfound", request ), //$NON-NLS-1$
                response );
        }
        catch ( final VersionMismatchException e ) {
            send400Response(
                Messages.getClientString( "NotificationsConfigServlet.error.conflict", request ), response ); //$NON-NLS-1$
        }
    }

    @Override
    public void doDelete( final HttpServletRequest request, final HttpServletResponse response )
        throws ServletException, IOException {
        final ServletContext sc = getServletContext();
        final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName( sc, StoreIdFactory.Config );

        KeyValuePair kvp = null;
        NotificationConfig config = null;
        try {
            kvp = store.get( INotificationConfig.KEY );
            config = new NotificationConfig( kvp.value );
        }
        catch ( final JSONException e ) {
            throw new IOException( "An internal error occured while deserializing metadata.", e );
        }
        catch ( final KeyNotFoundException e ) {
            config = new NotificationConfig();
        }
        try {
            final JSONObject json = new JSONObject( request.getInputStream() );
            final String email = (String)json.get( "recipient" );
            if ( null != email ) {
                // save runs whether or not the address was listed, so deleting an unknown
                // recipient still rewrites the config and answers 200.
                config.removeRecipient( email );
                save( store, ( null == kvp ) ? 0 : kvp.version, config );
                response.setStatus( HttpServletResponse.SC_OK );
            }
            else {
                // Whether a missing recipient makes get return null or throw, the client gets the
                // same invalidRecipientRemoval message.
                send400Response( Messages.getClientString( "NotificationsConfigServlet.invalidRecipientRemoval",
                    request ), response );
            }
        }
        catch ( final JSONException e ) {
            send400Response(
                Messages.getClientString( "NotificationsConfigServlet.invalidRecipientRemoval", request ), //$NON-NLS-1$
                response );
        }
        catch ( final KeyAlreadyExistsException e ) {
            send400Response(
                Messages.getClientString( "NotificationsConfigServlet.error.exists", request ), response ); //$NON-NLS-1$
        }
        catch ( final KeyNotFoundException e ) {
            send400Response(
                Messages.getClientString( "NotificationsConfigServlet.error.notfound", request ), response ); //$NON-NLS-1$
        }
        catch ( final VersionMismatchException e ) {
            send400Response(
                Messages.getClientString( "NotificationsConfigServlet.error.conflict", request ), response ); //$NON-NLS-1$
        }
    }

    /**
     * Status and content type are set before anything is written, because they must be in place
     * before the writer commits the response. The body is a single object of the form {"error":
     * message}.
     */
    private void send400Response( final String message, final HttpServletResponse response ) throws IOException {
        response.setStatus( HttpServletResponse.SC_BAD_REQUEST );
        response.setContentType( ContentType.APPLICATION_JSON.toString() );
        try {
            final JSONObject errObj = new JSONObject();
            errObj.put( "error", message );
            errObj.write( response.getWriter() );
            response.flushBuffer();
        }
        catch ( final JSONException e ) {
            throw new IOException( e );
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "GET", "POST", "PUT", "DELETE" };
    }

    /**
     * Chooses between creating and updating by the version the caller read. Zero or less means
     * nothing was stored, so add is used; a positive version goes to set, which the store checks
     * against its current version. A null store is rejected with IllegalArgumentException before
     * any write.
     */
    private static void save( final IKeyValueStore<ConfigStoreId> store, final long expectedVersion,
        final NotificationConfig notif ) throws KeyValueStoreException, KeyAlreadyExistsException, JSONException,
        KeyNotFoundException, VersionMismatchException {
        if ( null == store ) {
            throw new IllegalArgumentException( "store can not be null" ); //$NON-NLS-1$
        }
        if ( expectedVersion <= 0 ) {
            store.add( INotificationConfig.KEY, notif.toBytes() );
        }
        else {
            store.set( INotificationConfig.KEY, notif.toBytes(), expectedVersion );
        }
    }
}
