/*
 * Serves the stored notification settings over HTTP: GET returns the email recipients and the
 * chosen event notifications as JSON, POST adds one recipient, PUT replaces the notification list,
 * and DELETE removes one recipient. Every handler first reads the settings from the config
 * key-value store under a single key, and starts from an empty configuration when that key is
 * absent. The writing handlers then change the settings in memory and write them back through
 * save. The version read at the start is passed to save, so a write fails with a conflict if
 * another writer changed the entry in between. Client errors are answered with a 400 JSON body
 * built by send400Response.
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
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class NotificationsConfigServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		final ServletContext sc = getServletContext();
		final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc,
				StoreIdFactory.Config);
		KeyValuePair kvp = null;
		NotificationConfig config = null;
		try {
			// A missing key means nothing has been saved yet, so the empty configuration built in
			// the catch block is used and GET on a fresh server returns empty lists.
			kvp = store.get(INotificationConfig.KEY);
			config = new NotificationConfig(kvp.value);
		} catch (final JSONException e) {
			// shouldn't occur
			throw new IOException(
					"An internal error occured while deserializing metadata.", //$NON-NLS-1$
					e);
		} catch (final KeyNotFoundException e) {
			config = new NotificationConfig(); // first time
		}
		// The mailer is an optional servlet context attribute; when it is absent, the response
		// reports mail as disabled and gives an empty admin URL instead of failing.
		final IMailer mailer = (IMailer) sc.getAttribute("lqe.mailer");
		final JSONObject json = new JSONObject();
		final ArrayList<String> recipientList = new ArrayList<String>(
				config.getRecipients());
		// Recipients are sorted case-insensitively on a copy, for output only, so the stored order
		// is untouched; for example ["Beta", "alpha"] comes out as ["alpha", "Beta"], whereas
		// plain compareTo would keep "Beta" first because 'B' (66) sorts before 'a' (97).
		Collections.sort(recipientList, new Comparator<String>() {
			@Override
			public int compare(final String object1, final String object2) {
				return object1.toLowerCase().compareTo(
						object2.toLowerCase());
			}
		});
		final JSONArray ra = new JSONArray(recipientList.size());
		final JSONArray na = new JSONArray(config.getNotifications().size());
		ra.addAll(recipientList);
		na.addAll(config.getNotifications());
		try {
			json.put("recipients", ra);
			/*
			 * We might get an exception if no mailing provider has been 
			 * started/configured.  If so, just assume email notifications are disabled.
			 */
			try {
				// Each mailer call has its own guard, so an exception from one still lets the
				// other field and the rest of the response be written.
				json.put("jtsMailerEnabled", mailer != null && mailer.isMailerEnabled());
			} catch (final Exception e) {
				json.put("jtsMailerEnabled", false);
			}
			try {
				json.put("jtsNotificationUrl", mailer != null ? mailer.getMailerAdminUrl() : "");
			} catch (final Exception e) {
				json.put("jtsNotificationUrl", "");
			}
			json.put("notifications", na);
		} catch (final JSONException e) {
			// cant occur
			throw new IOException(e);
		}
		// write out the json
		response.setStatus(200);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		response.getWriter().write(json.toString(false));
		response.flushBuffer();
	}

	@Override
	public void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		final ServletContext sc = getServletContext();
		final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc,
				StoreIdFactory.Config);
		KeyValuePair kvp = null;
		NotificationConfig config = null;
		try {
			// kvp stays null when the key is missing, and that is what later makes save create the
			// entry instead of updating it.
			kvp = store.get(INotificationConfig.KEY);
			config = new NotificationConfig(kvp.value);
		} catch (final JSONException e) {
			// shouldnt occur
			throw new IOException(
					"An internal error occured while deserializing metadata.", //$NON-NLS-1$
					e);
		} catch (final KeyNotFoundException e) {
			config = new NotificationConfig(); // first time
		}
		try {
			final JSONObject json = new LqeJsonObject(request.getInputStream());
			// The body must be a JSON object with a recipient field; a body that cannot be parsed
			// lands in the JSONException handler and gets the same missing-recipient message as an
			// absent field.
			final String email = (String) json.get("recipient");
			if (email != null) {
				// validates the address, throws AddressException if malformed
				new InternetAddress(email);
				// A duplicate address is answered with a 400 that names the address, and nothing
				// is saved.
				if (!config.containsRecipient(email)) {
					config.addRecipient(email);
					// Version 0 tells save to add the key because none existed when it was read;
					// otherwise the version read earlier is the expected version for the update.
					save(store, kvp == null ? 0 : kvp.version, config);
					response.setStatus(200);
				} else {
					send400Response(
							MessageFormat
									.format(
											Messages
													.getClientString(
															"NotificationsConfigServlet.error.emailAlreadyExists", request), //$NON-NLS-1$
											email), response);
				}
			} else {
				send400Response(
						Messages.getClientString(
								"NotificationsConfigServlet.noRecipient", //$NON-NLS-1$
								request), response);
			}
		} catch (final JSONException e) {
			send400Response(
					Messages
							.getClientString(
									"NotificationsConfigServlet.noRecipient", request), response); //$NON-NLS-1$
		} catch (final KeyAlreadyExistsException e) {
			// Raised when the key was absent at read time but was created by another request
			// before this add.
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.exists", //$NON-NLS-1$
							request), response);
		} catch (final KeyNotFoundException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.notfound", //$NON-NLS-1$
							request), response);
		} catch (final VersionMismatchException e) {
			// The stored entry changed after this request read it; the client gets the conflict
			// message with status 400 and can send the request again.
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.conflict", //$NON-NLS-1$
							request), response);
		} catch (final AddressException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.invalidEmail", //$NON-NLS-1$
							request), response);
		}
	}

	@Override
	public void doPut(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		final ServletContext sc = getServletContext();
		final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc,
				StoreIdFactory.Config);
		KeyValuePair kvp = null;
		NotificationConfig config = null;
		try {
			kvp = store.get(INotificationConfig.KEY);
			config = new NotificationConfig(kvp.value);
		} catch (final JSONException e) {
			// shouldnt occur
			throw new IOException(
					"An internal error occured while deserializing metadata.", //$NON-NLS-1$
					e);
		} catch (final KeyNotFoundException e) {
			config = new NotificationConfig(); // first time
		}
		try {
			// Notifications are cleared before the body is parsed, so PUT replaces the whole list;
			// if parsing fails, the cleared copy is never saved and the stored list stays as it
			// was.
			config.clearNotifications();
			final JSONObject json = new LqeJsonObject(request.getInputStream());
			final JSONArray na = json.getJSONArray("notifications");
			for (final Object key : na) {
				final String notif = (String) key;
				// Each entry is an event and a level joined by a colon, and the two parts are
				// passed to addNotification as they are.
				final String[] v = notif.split(":");
				config.addNotification(v[0], v[1]);
				// Some events imply others at the same level: initialindex also turns on
				// changelog, reindex and remove, and backup also turns on restore. For example,
				// the array ["initialindex:failed"] stores initialindex, changelog, reindex and
				// remove, each with level failed.
				if ("initialindex:failed".equals(notif)) {
					config.addNotification("changelog", "failed");
					config.addNotification("reindex", "failed");
					config.addNotification("remove", "failed");
				} else if ("initialindex:warnings".equals(notif)) {
					config.addNotification("changelog", "warnings");
					config.addNotification("reindex", "warnings");
					config.addNotification("remove", "warnings");
				} else if ("initialindex:success".equals(notif)) {
					config.addNotification("changelog", "success");
					config.addNotification("reindex", "success");
					config.addNotification("remove", "success");
				} else if ("backup:failed".equals(notif)) {
					config.addNotification("restore", "failed");
				} else if ("backup:warnings".equals(notif)) {
					config.addNotification("restore", "warnings");
				} else if ("backup:success".equals(notif)) {
					config.addNotification("restore", "success");
				} else if ("loadEvt:failed".equals(notif)) {
					config.addNotification("loadEvt", "failed");
				} else if ("loadEvt:warnings".equals(notif)) {
					config.addNotification("loadEvt", "warnings");
				} else if ("loadEvt:success".equals(notif)) {
					config.addNotification("loadEvt", "success");
				}
			}
			// The rebuilt configuration is saved even when the array is empty, which stores an
			// empty notification list.
			save(store, kvp == null ? 0 : kvp.version, config);
			response.setStatus(200);
		} catch (final JSONException e) {
			// A body that is not a JSON object with a notifications array ends here with the
			// invalid-configuration message, and nothing is saved.
			send400Response(
					Messages
							.getClientString(
									"NotificationsConfigServlet.invalidEventConfiguration", request), response); //$NON-NLS-1$
		} catch (final KeyAlreadyExistsException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.exists", //$NON-NLS-1$
							request), response);
		} catch (final KeyNotFoundException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.notfound", //$NON-NLS-1$
							request), response);
		} catch (final VersionMismatchException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.conflict", //$NON-NLS-1$
							request), response);
		}
	}

	@Override
	public void doDelete(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		final ServletContext sc = getServletContext();
		final IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc,
				StoreIdFactory.Config);
		KeyValuePair kvp = null;
		NotificationConfig config = null;
		try {
			kvp = store.get(INotificationConfig.KEY);
			config = new NotificationConfig(kvp.value);
		} catch (final JSONException e) {
			// shouldnt occur
			throw new IOException(
					"An internal error occured while deserializing metadata.", //$NON-NLS-1$
					e);
		} catch (final KeyNotFoundException e) {
			config = new NotificationConfig(); // first time
		}
		try {
			final JSONObject json = new LqeJsonObject(request.getInputStream());
			final String email = (String) json.get("recipient");
			if (email != null) {
				config.removeRecipient(email);
				// The shortened configuration is written back at once, with the same versioned
				// write as POST, so a concurrent change gives the conflict response.
				save(store, kvp == null ? 0 : kvp.version, config);
				response.setStatus(200);
			} else {
				send400Response(
						Messages
								.getClientString(
										"NotificationsConfigServlet.invalidRecipientRemoval", request), response); //$NON-NLS-1$
			}
		} catch (final JSONException e) {
			send400Response(
					Messages
							.getClientString(
									"NotificationsConfigServlet.invalidRecipientRemoval", request), response); //$NON-NLS-1$
		} catch (final KeyAlreadyExistsException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.exists", //$NON-NLS-1$
							request), response);
		} catch (final KeyNotFoundException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.notfound", //$NON-NLS-1$
							request), response);
		} catch (final VersionMismatchException e) {
			send400Response(
					Messages.getClientString(
							"NotificationsConfigServlet.error.conflict", //$NON-NLS-1$
							request), response);
		}
	}

	/**
	 * Sets status 400 and writes a JSON object whose single error field holds the localized
	 * message, then flushes the buffer so the response is committed.
	 */
	private void send400Response(final String message,
			final HttpServletResponse response) throws IOException {
		response.setStatus(400);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		try {
			final JSONObject errObj = new JSONObject();
			errObj.put("error", message);
			errObj.write(response.getWriter());
			response.flushBuffer();
		} catch (final JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		// Names exactly the four request handlers that this class overrides.
		return new String[] { "GET", "POST", "PUT", "DELETE" };
	}

	/** save to metadata store */
	private static void save(final IKeyValueStore<ConfigStoreId> store,
			final long expectedVersion, final NotificationConfig notif)
			throws KeyValueStoreException, KeyAlreadyExistsException,
			JSONException, KeyNotFoundException, VersionMismatchException {
		// A null store raises IllegalArgumentException, which none of the handlers catch, so it is
		// never turned into a 400.
		if (store == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		// A version of zero or less means no entry was read, so the key is created with add; a
		// positive version is passed to set as the expected version, and a mismatch surfaces as
		// VersionMismatchException.
		if (expectedVersion <= 0) {
			store.add(INotificationConfig.KEY, notif.toBytes());
		} else {
			store.set(INotificationConfig.KEY, notif.toBytes(), expectedVersion);
		}
	}

}
