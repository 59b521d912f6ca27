/*
 * Serves server messages over REST under /serverMessages. Any caller can read them, and only
 * callers passing JazzAdminsGuard can create, update, delete or cancel them. Each handler gets the
 * message service through getServerMessageService and hands the work to it, turning
 * ItemNotFoundException into a 404 with the localized MessageNotFound text. The list and active
 * reads compare If-Modified-Since with the active messages' create time so they can answer 304.
 * Clients that report a foundation version below 4.0.3 get the older single active message format
 * from the list endpoint. The inner Options class describes the message bean, gives an example
 * POST and lists notes.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.HasParam;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.PathRemainder;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.juno.server.labels.BeanDescription;
import com.ibm.juno.server.labels.ResourceOptions;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.Version;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.JazzRestResourceUtils;
import com.ibm.team.repository.service.rest.JazzAdminsGuard;
import com.ibm.team.repository.service.servermsg.dto.ActiveServerMessages;
import com.ibm.team.repository.service.servermsg.dto.CreateServerMessage;
import com.ibm.team.repository.service.servermsg.dto.ServerMessage;

import java.io.InputStream;
import java.util.Map;

/**
 * With allowMethodParam set to "*", a request can name its HTTP method in the method query
 * parameter, as the example POST URL in Options does. The date filter renders dates as ISO 8601
 * strings.
 */
@RestResource(
	path="/serverMessages",
	messages="nls/ServerMessageRestService",
	defaultRequestHeaders={"Content-Type: text/json"},
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="lastToken"),
		@Property(name="HtmlDocSerializer.links", value="{options:'?method=OPTIONS',doc:'doc',active:'active'}"),
		@Property(name="RestServlet.allowMethodParam", value="*")
	},
	filters={DateFilter.ISO8601DTZ.class}
)
public class ServerMessageRestService extends JazzDefaultRestResource implements IServerMessageRestService {
	private static final long serialVersionUID = 1L;

	//--------------------------------------------------------------------------------
	// Private fields
	//--------------------------------------------------------------------------------

	private static final String NLS_MessageNotFound = "MessageNotFound";

	//--------------------------------------------------------------------------------
	// Request/Response methods
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/", rc={200})
	public Object getAllMessages(RestRequest rr, RestResponse res, @HasParam("activeOnly") boolean activeOnly, @Param("maxCount") int maxCount, @Param("subType") String subType) throws Exception {
		IServerMessageService messageService = getServerMessageService();
		Map<String,Version> versions = JazzRestResourceUtils.getClientVersions(rr);
		// The version is null when the client reports no foundation version, and such clients fall
		// through to the 4.0.3 behaviour below.
		Version jfv = versions.get("com.ibm.team.jazz.foundation");

		// Prior to 4.0.3, get the active server message.
		if (jfv != null && ! jfv.isAtLeast(4,0,3)) {
			ActiveServerMessages active = getServerMessageService().getActiveServerMessages();

			// getDateHeader returns -1 when the header is absent, so any later create time fails
			// the test and the content is sent. For example, a header of 1000 ms with a create
			// time of 900 ms gives 304, while a create time of 1500 ms sends the messages.
			long headerDate = rr.getDateHeader("If-Modified-Since");
			if (headerDate >= active.getCreateTime().getTime()) {
				// A 304 carries no body, so null is returned.
				res.setStatus(304);
				return null;
			}

			// Send the server message to the client.
			return active.toPre403();
		}

		// From 4.0.3 on, send the requested server messages.
		return messageService.getMessages(activeOnly, maxCount, subType);
	}

	// The Traversable converter applies any path remainder after the uuid to the returned message.
	@RestMethod(name="GET", path="/{uuid}/*", converters=Traversable.class, rc={200,404})
	public ServerMessage getMessage(RestRequest rr, @Attr("uuid")UUID uuid) throws Exception {
		try {
			return getServerMessageService().getMessage(uuid);
		} catch (ItemNotFoundException e) {
			// The item was not found, so the 404 carries the localized MessageNotFound text rather
			// than the service's exception.
			throw new RestException(404, rr.getMessage(NLS_MessageNotFound));
		}
	}

	@RestMethod(name="GET", path="/active", rc={200,304})
	public ActiveServerMessages getActiveMessages(RestRequest rr, RestResponse res) throws Exception {

		// Get the active server message.
		ActiveServerMessages active = getServerMessageService().getActiveServerMessages();

		// Return 304 if the messages haven't changed since the If-Modified-Since date.
		long headerDate = rr.getDateHeader("If-Modified-Since");
		// Same freshness test as the pre-4.0.3 branch of getAllMessages: a missing header (-1)
		// always sends the messages.
		if (headerDate >= active.getCreateTime().getTime()) {
			res.setStatus(304);
			return null;
		}

		// Send the server message to the client.
		return active;
	}

	@RestMethod(name="GET", path="/doc/*")
	public InputStream getJavadoc(RestResponse res, @PathRemainder String docPath) throws Exception {
		if (docPath.isEmpty()) {
			// An empty remainder means the bare doc path was requested, so the client is
			// redirected to the documentation start page.
			res.sendRedirect("serverMessages/doc/package2.html");
			return null;
		}
		InputStream is = null;
		is = ServerMessageRestService.class.getResourceAsStream(docPath);
		// getResourceAsStream resolves a path without a leading slash relative to this class's
		// package, and returns null when nothing matches, which becomes a 404 naming the path.
		if (is == null)
			throw new RestException(404, docPath);
		return is;
	}

	//--------------------------------------------------------------------------------
	// Admin REST methods
	//--------------------------------------------------------------------------------

	@RestMethod(name="POST", path="/", guards=JazzAdminsGuard.class, rc={200,302})
	public Redirect createMessage(RestResponse res, @Content CreateServerMessage newMessage) throws Exception {
		ServerMessage sm = getServerMessageService().createMessage(newMessage);
		// The redirect target is the new message's UUID. Relative to the collection path it points
		// at the getMessage endpoint, which is why 302 is a declared result.
		return new Redirect(sm.getItemId().getUuidValue());
	}

	@RestMethod(name="PUT", path="/{uuid}", guards=JazzAdminsGuard.class, rc={200,404})
	public ServerMessage updateMessage(RestRequest rr, RestResponse res, @Attr("uuid")UUID uuid, @Content CreateServerMessage newMessage) throws Exception {
		try {
			return getServerMessageService().updateMessage(uuid, newMessage);
		} catch (ItemNotFoundException e) {
			throw new RestException(404, rr.getMessage(NLS_MessageNotFound));
		}
	}

	@RestMethod(name="DELETE", path="/", guards=JazzAdminsGuard.class, rc=200)
	public String deleteAllMessages(RestRequest rr) throws Exception {
		try {
			// A failed lookup during the bulk delete is reported as a 404, the same as for a
			// single message.
			getServerMessageService().deleteAllMessages();
			return "OK";
		} catch (ItemNotFoundException e) {
			throw new RestException(404, rr.getMessage(NLS_MessageNotFound));
		}
	}

	@RestMethod(name="DELETE", path="/{uuid}", guards=JazzAdminsGuard.class, rc={200,404})
	public String deleteMessage(RestRequest rr, @Attr("uuid")UUID uuid) throws Exception {
		try {
			getServerMessageService().deleteMessage(uuid);
			return "OK";
		} catch (ItemNotFoundException e) {
			throw new RestException(404, rr.getMessage(NLS_MessageNotFound));
		}
	}

	@RestMethod(name="CANCEL", path="/{uuid}", guards=JazzAdminsGuard.class, rc={200,404})
	public String cancelMessage(RestRequest rr, @Attr("uuid")UUID uuid) throws Exception {
		try {
			getServerMessageService().cancelMessage(uuid);
			return "OK";
		} catch (ItemNotFoundException e) {
			throw new RestException(404, rr.getMessage(NLS_MessageNotFound));
		}
	}

	//--------------------------------------------------------------------------------
	// OPTIONS resource information
	//--------------------------------------------------------------------------------

	//------------------------------------------------------------------------------------------------------------------
	// Options
	//------------------------------------------------------------------------------------------------------------------

	public class Options extends ResourceOptions {
		private RestRequest req;

		/**
		 * Keeps the request so getOtherNotes can read localized text for the caller.
		 */
		Options(RestRequest req) {
			super(ServerMessageRestService.this, req);
			this.req = req;
		}

		@Override /* ResourceOptions */
		public BeanDescription getBeanDTO() {
			return new BeanDescription(ServerMessage.class);
		}

		@Override /* ResourceOptions */
		public String getExamplePostContent() {
			// The content parameter carries the JSON body because the method parameter is used in
			// place of a real POST.
			return "https://localhost:9443/jazz/serverMessages?method=POST&content={description:'Test message',startDate:'2012-01-01T12:30:45Z',endDate:'2013-01-01T12:30:45Z'}";
		}

		@Override
		public String[] getOtherNotes() {
			// Splits the localized notes into sentences at each period and the spaces after it.
			// "A. B." gives ["A", "B"] because split drops the trailing empty string.
			return req.getMessage("otherNotes").split("\\.\\s*");
		}
	}

	//--------------------------------------------------------------------------------
	// Helper methods
	//--------------------------------------------------------------------------------

	private IServerMessageService getServerMessageService() {
		// Looks up the service on each call instead of caching it in a field.
		return getService(IServerMessageService.class);
	}
}
