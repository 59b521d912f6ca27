/*
 * Serves the notification settings held in the servlet context attribute "lqe.notificationConfig"
 * as a small JSON resource. GET reports the recipients, the enabled notification categories, and
 * the enabled state and admin URL of the mailer in "lqe.mailer". POST and DELETE add or remove the
 * single recipient named in a UTF-8 JSON body. PUT replaces the whole category set, first
 * expanding some categories into related ones. Each handler fetches the shared config object again
 * on every request, and a body that parses to null or lacks the expected field gets a 400 with a
 * localized JSON error from send400Response.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.INotificationConfig;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.notifications.IMailer;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("unchecked")
public class NotificationsConfigServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;
	
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		INotificationConfig config = (INotificationConfig)sc.getAttribute("lqe.notificationConfig");
		IMailer mailer = (IMailer)sc.getAttribute("lqe.mailer");

		JSONObject json = new JSONObject();
		
		// The recipients are copied into a new list, so sorting it leaves the order of the
		// config's own collection unchanged.
		ArrayList<String> recipientList = new ArrayList(config.getRecipients());
		Collections.sort(recipientList, new Comparator<String>(){

			public int compare(String object1, String object2) {
				// The lowercased forms are compared so that case does not affect order: "alice"
				// sorts before "Bob", whereas a plain compareTo would put "Bob" first because
				// uppercase letters sort before lowercase ones.
				return object1.toLowerCase().compareTo(object2.toLowerCase());
			}});
		JSONArray ra = new JSONArray(recipientList.size());
		JSONArray na = new JSONArray(config.getCategories().size());
		ra.addAll(recipientList);
		// Categories are written in the config's own iteration order and are not sorted.
		na.addAll(config.getCategories());
		json.put("recipients", ra);
        // A missing mailer, or one whose check throws, is reported as disabled so that GET still
        // succeeds.
        try
        {
            json.put("jtsMailerEnabled", mailer != null && mailer.isMailerEnabled());
        }
        catch (Exception e)
        {
            json.put("jtsMailerEnabled", false);
        }
        try
        {
            // The URL is an empty string, not null, when there is no mailer or the lookup throws,
            // so clients always receive a string.
            json.put("jtsNotificationUrl", mailer != null ? mailer.getMailerAdminUrl() : "");
        }
        catch (Exception e)
        {
            json.put("jtsNotificationUrl", "");
        }
		json.put("notifications", na);
		response.setStatus(200);
		response.setContentType("text/json");
		response.getWriter().write(json.toString(false));
		response.flushBuffer();		
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		INotificationConfig config = (INotificationConfig)sc.getAttribute("lqe.notificationConfig");
		
		// The body is always decoded as UTF-8, whatever charset the request declares.
		JSONObject json = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));
		if (json != null) {
			
			String email = (String)json.get("recipient");
			if (email != null) {
				config.addRecipient(email);
				// A successful add returns 200 with no body.
				response.setStatus(200);
			} else
				send400Response(Messages.getClientString("NotificationsConfigServlet.noRecipient", request), response);
		} else
			send400Response(Messages.getClientString("NotificationsConfigServlet.noRecipient", request), response);
	}

	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		INotificationConfig config = (INotificationConfig)sc.getAttribute("lqe.notificationConfig");
		
		JSONObject json = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));
		if (json != null) {
			Object object = json.get("notifications");
			// Anything other than a JSON array, including a missing "notifications" field, is
			// rejected with a 400.
			if (object instanceof JSONArray) {
				JSONArray na = (JSONArray)object;
				// A TreeSet keeps the result sorted and drops duplicates, so adding a derived
				// category that was also submitted has no effect. The set then replaces the stored
				// categories, so every category left out of the request is switched off.
				Set<String> cList = new TreeSet();
				cList.addAll(na);
				// The loop walks the submitted array, not the growing set, so derived categories
				// are never expanded again. For example, ["initialindex:failed","backup:success"]
				// becomes backup:success, changelog:failed, initialindex:failed, reindex:failed,
				// remove:failed, restore:success.
				for (Object key : na) {
					String s = (String)key;
					if ("initialindex:failed".equals(s)) {
						cList.add("changelog:failed");
						cList.add("reindex:failed");
						cList.add("remove:failed");
					} else if ("initialindex:warnings".equals(s)) {
						cList.add("changelog:warnings");
						cList.add("reindex:warnings");
						cList.add("remove:warnings");
					} else if ("initialindex:success".equals(s)) {
						cList.add("changelog:success");
						cList.add("reindex:success");
						cList.add("remove:success");
					} else if ("backup:failed".equals(s))
						cList.add("restore:failed");
					else if ("backup:warnings".equals(s))
						cList.add("restore:warnings");
					else if ("backup:success".equals(s))
						cList.add("restore:success");
				}
				
				//
				// The initialindex and backup categories are expanded into their related categories
				//
				
				config.setCategories(cList);
				response.setStatus(200);
			} else
				send400Response(Messages.getClientString("NotificationsConfigServlet.invalidEventConfiguration", request), response);
		} else
			send400Response(Messages.getClientString("NotificationsConfigServlet.invalidEventConfiguration", request), response);
	}

	@Override
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		INotificationConfig config = (INotificationConfig)sc.getAttribute("lqe.notificationConfig");
		
		JSONObject json = JSONObject.parse(new InputStreamReader(request.getInputStream(), "UTF-8"));
		if (json != null) {
			
			String email = (String)json.get("recipient");
			if (email != null) {
				config.removeRecipient(email);
				response.setStatus(200);
			} else
				send400Response(Messages.getClientString("NotificationsConfigServlet.invalidRecipientRemoval", request), response);
		} else
			send400Response(Messages.getClientString("NotificationsConfigServlet.invalidRecipientRemoval", request), response);
	}
	
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET", "POST", "PUT", "DELETE" };
	}
	
	/**
	 * Writes {"error": message} with status 400, then flushes the buffer, which commits the
	 * response.
	 */
	private void send400Response(String message, HttpServletResponse response) throws IOException {
		response.setStatus(400);
		response.setContentType("text/json");
		JSONObject errObj = new JSONObject();
		errObj.put("error", message);
		response.getWriter().write(errObj.toString(false));
		response.flushBuffer();		
	}
}
