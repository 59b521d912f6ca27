/*
 * Serves system-wide server messages over REST by delegating each handler to the
 * IServerMessageService returned by getServerMessageService, and turning ItemNotFoundException
 * into a 404 carrying the localized "MessageNotFound" text. Reads are unguarded, while create,
 * update, delete-all, delete and cancel require JazzAdminsGuard. The active-messages read answers
 * 304 when the client's If-Modified-Since is not older than the active messages' create time.
 * Clients whose reported foundation version is below 4.0.3 get that same conditional active list,
 * converted by toPre403, instead of the general listing. Options fills the OPTIONS page, and
 * getJavadoc streams bundled doc files from the classpath.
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

//-------------------------------------------------------------------------------------------------------------------
// Class level annotations
//-------------------------------------------------------------------------------------------------------------------

@RestResource(
	label="Server Message REST Service",
	description="Juno REST service for system-wide messages. See <a href='./service?serviceUrl=com.ibm.team.repository.service.servermsg.ServerMessageService'>ServerMessageService</a>",
	path="/serverMessages",
	messages="nls/ServerMessageRestService",
	defaultRequestHeaders={"Content-Type: text/json"},
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="lastToken"),
		@Property(name="HtmlDocSerializer.links", value="{options:'?method=OPTIONS',doc:'doc',active:'active'}"),
		@Property(name="RestServlet.allowMethodParam", value="*"),
	},
	filters=DateFilter.ISO8601DTZ.class
)
public class ServerMessageRestService extends JazzDefaultRestResource implements IServerMessageRestService {

	//-----------------------------------------------------------------------------------------------------------------
	// Static fields
	//-----------------------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	//-----------------------------------------------------------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------------------------------------------------------

	private static final String
		NLS_MessageNotFound = "MessageNotFound";


	//-----------------------------------------------------------------------------------------------------------------
	// REST methods
	//-----------------------------------------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/", rc=200)
	public Object getAllMessages(RestRequest req, RestResponse res,
		@HasParam("activeOnly") boolean activeOnly,
		@Param("maxCount") int maxCount,
		@Param("subType") String subType
		) throws Exception {
		IServerMessageService sms = getServerMessageService();

		// Clients older than 4.0.3 get the active messages in the pre-4.0.3 format.
		Map<String,Version> versions = JazzRestResourceUtils.getClientVersions(req);
		// The version comes from the client-reported versions under this key; a client that
		// reports none (v is null) is treated as current and gets the full listing.
		Version v = versions.get("com.ibm.team.jazz.foundation");
		// For example, a client at 4.0.2 fails isAtLeast(4, 0, 3) and takes this branch, so
		// activeOnly, maxCount and subType are ignored for it.
		if (v != null && ! v.isAtLeast(4, 0, 3)) {
			ActiveServerMessages m = getServerMessageService().getActiveServerMessages();
			long headerDate = req.getDateHeader("If-Modified-Since");
			// A header time at or after the create time means the client's copy is current, so 304
			// is set and no body is returned; e.g. header 5000 ms and create time 5000 ms gives
			// 304, while create time 5001 ms returns the messages.
			if (headerDate >= m.getCreateTime().getTime()) {
				res.setStatus(304);
				return null;
			}
			return m.toPre403();
		}

		// Only clients at 4.0.3 or later, or with no reported foundation version, reach the
		// filtered query.
		return sms.getMessages(activeOnly, maxCount, subType);
	}

	@RestMethod(name="GET", path="/{uuid}/*", converters=Traversable.class, rc={200,404})
	public ServerMessage getMessage(RestRequest req, @Attr("uuid") UUID uuid) throws Exception {
		try {
			return getServerMessageService().getMessage(uuid);
		} catch (ItemNotFoundException e) {
			throw new RestException(404, req.getMessage(NLS_MessageNotFound));
		}
	}

	// Same If-Modified-Since rule as the legacy branch of getAllMessages, but the current-format
	// object is returned.
	@RestMethod(name="GET", path="/active", rc={200,304})
	public ActiveServerMessages getActiveMessages(RestRequest req, RestResponse res) throws Exception {
		ActiveServerMessages m = getServerMessageService().getActiveServerMessages();
		long headerDate = req.getDateHeader("If-Modified-Since");
		if (headerDate >= m.getCreateTime().getTime()) {
			res.setStatus(304);
			return null;
		}
		return m;
	}

	@RestMethod(name="GET", path="/doc/*")
	public InputStream getJavadoc(RestResponse res, @PathRemainder String docPath) throws Exception {
		// An empty remainder redirects to the doc index page rather than failing the resource
		// lookup.
		if (docPath.isEmpty()) {
			res.sendRedirect("serverMessages/doc/package2.html");
			return null;
		}
		// Rejects absolute paths, backslashes and any ".." segment; wrapping in slashes catches
		// ".." at either end, e.g. "../x" becomes "/../x/" and "a/.." becomes "/a/../", both
		// containing "/../".
		if (docPath.startsWith("/") || docPath.indexOf('\\') != -1 || ("/" + docPath + "/").contains("/../"))
			throw new RestException(404, docPath);
		InputStream is = null;
		is = ServerMessageRestService.class.getResourceAsStream(docPath);
		if (is == null)
			throw new RestException(404, docPath);
		return is;
	}

	@RestMethod(name="POST", path="/", guards=JazzAdminsGuard.class, rc={200,302})
	public Redirect createMessage(RestResponse res, @Content CreateServerMessage cm) throws Exception {
		ServerMessage m = getServerMessageService().createMessage(cm);
		// The redirect target is the new message's UUID, so following the 302 lands on GET
		// /{uuid}.
		return new Redirect(m.getItemId().getUuidValue());
	}

	@RestMethod(name="PUT", path="/{uuid}", guards=JazzAdminsGuard.class, rc={200,404})
	public ServerMessage updateMessage(RestRequest req, RestResponse res, @Attr("uuid") UUID uuid, @Content CreateServerMessage cm) throws Exception {
		try {
			return getServerMessageService().updateMessage(uuid, cm);
		} catch (ItemNotFoundException e) {
			throw new RestException(404, req.getMessage(NLS_MessageNotFound));
		}
	}

	@RestMethod(name="DELETE", path="/", guards=JazzAdminsGuard.class, rc=200)
	public String deleteAllMessages(RestRequest req) throws Exception {
		try {
			getServerMessageService().deleteAllMessages();
			return "OK";
		} catch (ItemNotFoundException e) {
			throw new RestException(404, req.getMessage(NLS_MessageNotFound));
		}
	}

	@RestMethod(name="DELETE", path="/{uuid}", guards=JazzAdminsGuard.class, rc={200,404})
	public String deleteMessage(RestRequest req, @Attr("uuid") UUID uuid) throws Exception {
		try {
			getServerMessageService().deleteMessage(uuid);
			return "OK";
		} catch (ItemNotFoundException e) {
			throw new RestException(404, req.getMessage(NLS_MessageNotFound));
		}
	}

	// CANCEL is not a standard HTTP verb; the class-level allowMethodParam value "*" lets clients
	// name it, or any method, in the method query parameter, as the POST example in Options does.
	@RestMethod(name="CANCEL", path="/{uuid}", guards=JazzAdminsGuard.class, rc={200,404})
	public String cancelMessage(RestRequest req, @Attr("uuid") UUID uuid) throws Exception {
		try {
			getServerMessageService().cancelMessage(uuid);
			return "OK";
		} catch (ItemNotFoundException e) {
			throw new RestException(404, req.getMessage(NLS_MessageNotFound));
		}
	}

	/**
	 * Sub-class for serving up the OPTIONS page.
	 */
	public class Options extends ResourceOptions {
		/**
		 * Kept so getOtherNotes can look up localized text for the current request.
		 */
		private RestRequest req;

		/**
		 * Constructor.
		 *
		 * @param req The servlet request object.
		 */
		Options(RestRequest req) {
			super(ServerMessageRestService.this, req);
			this.req = req;
		}

		public BeanDescription getBeanDTO() {
			return new BeanDescription(ServerMessage.class);
		}

		public String getExamplePostContent() {
			return "https://localhost:9443/jazz/serverMessages?method=POST&content={description:'Test message',startDate:'2012-01-01T12:30:45Z',endDate:'2013-01-01T12:30:45Z'}";
		}

		public String[] getOtherNotes() {
			// Splits the localized text at each period plus following whitespace into separate
			// notes; "A. B." gives ["A", "B"] because split drops the trailing empty string.
			return req.getMessage("otherNotes").split("\\.\\s*");
		}
	}

	private IServerMessageService getServerMessageService() {
		// Looked up on every call rather than cached, so each handler uses whatever service
		// instance is current.
		return getService(IServerMessageService.class);
	}
}
