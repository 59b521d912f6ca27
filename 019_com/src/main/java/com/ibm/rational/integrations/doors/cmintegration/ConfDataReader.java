/*
 * Reads and saves change-management data in a DOORS database through the ERS server by building
 * and running DXL scripts. Each request copies its parameters into instance fields and checks the
 * session credentials against the "userid" parameter. It then opens a fresh ErsComms with
 * createERSComms from those fields, runs one DXL command and writes the result into the response.
 * GET picks the DXL function from the "modeid" parameter, and POST always calls saveActionData
 * with the "DATA" parameter. Both handlers are synchronized because they share the per-request
 * fields and the single ersComms connection, which destroy closes.
 */
package com.ibm.rational.integrations.doors.cmintegration;

import com.telelogic.festival.adapter.ers.DxlCommand;
import com.telelogic.festival.adapter.ers.ErsComms;
import com.telelogic.festival.generalservices.PublicContextHolder;
import com.telelogic.festival.generalservices.authentication.Credentials;
import com.telelogic.festival.generalservices.identity.TelelogicUrn;
import com.telelogic.festival.generalservices.logging.LogContext;
import com.telelogic.festival.generalservices.user.UserSession;
import com.telelogic.festival.generalservices.util.UrnUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfDataReader extends HttpServlet {

	// Connection to the ERS server used to run DXL
	private ErsComms ersComms;

	/**
	 * Request parameters copied in by doGet or doPost. They stay set until the next request
	 * overwrites them, and createERSComms and the DXL builders read them from here.
	 */
	private String moduleId;
	private String crId;
	private String templateId;
	private String doorsdbId;

	/**
	 * password never comes from the request. It is taken from the single session Credentials
	 * entry, whose username must equal userId.
	 */
	private String modeId;
	private String userId;
	private String password;
	private String oleFile;

	/**
	 * Read only by the GET modes for object, attribute, group and bulk access control.
	 */
	private String objectId;
	private String attributeName;
	private String groupName;
	private String objectIdList;

	private static Log log = LogFactory.getLog(ConfDataReader.class);

	/**
	 * Mode names compared with the "modeid" parameter in doGet. The checks there are independent
	 * ifs, but since the names all differ, at most one of them adds a DXL call.
	 */
	String GET_ORIG_DATA = "orig_data";
	String GET_NEW_DATA = "new_data";
	String GET_ACTION_DATA = "action_data";
	String GET_ORIG_OLE_DATA = "orig_ole_data";
	String GET_NEW_OLE_DATA = "new_ole_data";

	String GET_MODULE_ACCESS_CONTROL = "module_access_control";
	String GET_GROUP_ACCESS_CONTROL = "group_access_control";
	String GET_OBJECT_ACCESS_CONTROL = "object_access_control";
	String GET_ATTRIBUTE_ACCESS_CONTROL = "attribute_access_control";
	String GET_IS_REJECT_ENABLED = "is_reject_enabled";
	String GET_OBJECT_ACCESS_CONTROL_BULK = "object_access_control_bulk";

	String GET_ORIG_OLE_DATA_ZIP = "orig_ole_data_zip";
	String GET_NEW_OLE_DATA_ZIP = "new_ole_data_zip";

	String GET_ORIG_OLE_DATA_LIGHT = "orig_ole_data_light";
	String GET_NEW_OLE_DATA_LIGHT = "new_ole_data_light";

	/**
	 * Starts every field as an empty string and with no connection. doGet and doPost replace the
	 * fields with getParameter results, which are null for absent parameters.
	 */
	public ConfDataReader() {
		super();
		log.debug("Calling constructor of servlet ConfDataReader.");
		this.moduleId = "";
		this.crId = "";
		this.templateId = "";
		this.doorsdbId = "";

		this.modeId = "";
		this.userId = "";
		this.password = "";
		this.oleFile = "";

		this.objectId = "";
		this.attributeName = "";
		this.groupName = "";
		this.objectIdList = "";

		this.ersComms = null;
	}

	public String getServletName() {
		return "ConfDataReader";
	}

	/**
	 * Both init overloads are empty, so nothing is prepared at load time; each request builds its
	 * own connection in createERSComms.
	 */
	public void init(ServletConfig config) throws ServletException {
	}

	public void init() throws ServletException {
	}

	/**
	 * Closes the connection left open by the last request, since createERSComms closes a previous
	 * connection only when it replaces it.
	 */
	public void destroy() {
		log.debug("Inside destroy().");

		// Close the ersComms object
		if (null != this.ersComms) {
			this.ersComms.close();
			log.debug("Closing ERSComms.");
		} else {
			log.debug("ErsComms is already null");
		}
		log.debug("Exiting destroy()");
	}

	/**
	 * Installs a DEBUG-level log context tagged with the HTTP session id; only doPost calls it.
	 */
	private static void setLogSystem(String sessionId) {
		LogContext logger = new LogContext("ConfDataReader", sessionId, LogContext.Level.DEBUG);
		PublicContextHolder.setLogContext(logger);
	}

	/*
	 * Escapes a value for use inside a quoted DXL string literal.
	 */
	private static String escapeDxl(String value) {
		// Null passes through, so string concatenation puts the text null between the quotes for a
		// missing parameter.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped; the other order would also double the
		// backslash added in front of each quote. Example: a"b\ becomes a"b\\ and then a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/*
	 * Creates the ERSComms object
	 */
	private boolean createERSComms() {
		log.debug("Inside createERSComms()");

		// Drops any connection from an earlier request first, so each call starts from a new
		// ErsComms built with the current doorsdbId, userId and password.
		if (null != ersComms) {
			log.debug("Closing previous ERSComms.");
			ersComms.close();
			ersComms = null;
		}

		// get url of doors from dbid
		String urlStr = null;
		String arg;
		Object[] args;
		// repId only mirrors doorsdbId for log and message text; an empty repository id or user id
		// returns false before any URN parsing and leaves ersComms null.
		String repId = this.doorsdbId;

		// check if repository id is not empty
		if (this.doorsdbId == null || this.doorsdbId.isEmpty()) {
			arg = CmIntMessageHandler.getString("nullOrEmptyRepositoryId");
			log.error(arg);
			ersComms = null;
			log.debug("Exiting createERSComms()");
			return false;
		}

		// check if user id is not empty
		if (this.userId == null || this.userId.isEmpty()) {
			arg = CmIntMessageHandler.getString("nullOrEmptyUserId");
			log.error(arg);
			ersComms = null;
			log.debug("Exiting createERSComms()");
			return false;
		}

		try {
			log.debug("Getting URL of the repository " + repId);
			// The repository id is parsed as a URN and turned into the server URL. Any exception
			// from parsing or conversion is reported as urlToRepositoryCreateError and ends with
			// false.
			TelelogicUrn repUrl = new TelelogicUrn(repId);
			if (repUrl == null) {
				args = new Object[1];
				args[0] = repId;
				arg = CmIntMessageHandler.getString("urlToRepositoryCreateError", args);
				log.error(arg);
				log.debug("Exiting createERSComms()");
				return false;
			}

			urlStr = UrnUtils.getUrlFromUrn(repUrl);
			args = new Object[2];
			args[0] = repId;
			args[1] = urlStr;
			arg = CmIntMessageHandler.getString("urlToRepository", args);
			log.info(arg);

		} catch (Exception ex) {
			args = new Object[1];
			args[0] = ex.toString();
			arg = CmIntMessageHandler.getString("urlToRepositoryCreateError", args);
			log.error(arg);
			log.debug("Exiting createERSComms()");
			return false;
		}

		// Create an ErsComms object, this gives a connection to the ERS server
		this.ersComms = new ErsComms(urlStr, userId, password);
		if (null == this.ersComms) {
			// error creating the ersComms object
			arg = CmIntMessageHandler.getString("crearteErsCommsError");
			log.error(arg);
			log.debug("Exiting createERSComms()");
			return false;
		}

		log.debug("Successfully created ErsComms object.");
		// true means ersComms now holds a new connection for the caller to use.
		return true;
	}


	/**
	 * Handles a read. A failed credentials check returns before any response body is written,
	 * while a failed connection writes an empty line; otherwise the DXL result is the body.
	 */
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		log.debug("Inside doGet()");
		String arg;
		Object[] args;
		// get the parameter passed to the servlet
		this.moduleId = request.getParameter("mid");
		this.crId = request.getParameter("crid");
		this.templateId = request.getParameter("tid");
		this.doorsdbId = request.getParameter("dbid");
		this.userId = request.getParameter("userid");
		this.modeId = request.getParameter("modeid");
		this.oleFile = request.getParameter("olefile");
		this.objectId = request.getParameter("oid");
		this.attributeName = request.getParameter("aname");
		this.groupName = request.getParameter("gname");
		// oidlist is passed whole as one DXL string argument in the bulk mode.
		this.objectIdList = request.getParameter("oidlist");

		arg = "Get: ModuleId=" + this.moduleId + ", CrId=" + this.crId
				+ ", TemplateId=" + this.templateId + ", DatabaseId="
				+ this.doorsdbId + ", UserId=" + this.userId + ", Mode="
				+ this.modeId + ", OleFile=" + this.oleFile + ", Object Id ="
				+ this.objectId + ", Attribute Name=" + this.attributeName
				+ ", Object Id List=" + this.objectIdList;
		log.info(arg);

		// The session must hold exactly one credential; zero or several ends the request with
		// getUserDataFailed.
		List sessionInfo = UserSession.getUserSessionContext().getCredentials();
		String user = "";
		if (sessionInfo != null && sessionInfo.size() == 1) {
			// get user id and password
			log.debug("Getting user ID and password from sessionCredentials");
			// Stored in the field because createERSComms reads the password from there.
			this.password = ((Credentials) sessionInfo.get(0)).getPassword();
			user = ((Credentials) sessionInfo.get(0)).getUsername();

			// compareTo is case-sensitive, so the userid parameter must match the session username
			// exactly.
			if (user.compareTo(this.userId) != 0) {
				args = new Object[2];
				args[0] = user;
				args[1] = this.userId;
				arg = CmIntMessageHandler.getString("userMismatchOnGet", args);
				log.error(arg);
				log.debug("Exiting doGet()");
				return;
			}
		} else {
			arg = CmIntMessageHandler.getString("getUserDataFailed");
			log.error(arg);
			return;
		}

		// Prepare the response writer
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		// The writer is obtained after setCharacterEncoding, so it encodes in UTF-8.
		PrintWriter out = response.getWriter();

		// attempt to create the ERS server communication object
		if (!this.createERSComms()) {
			// We could not create the ers communication
			out.println("");
			out.close();
			log.debug("Exiting doGet()");
			return;
		}
		// Stays empty unless runDXL is reached.
		String ret = "";

		if (null != this.ersComms) {
			// Clear the dxl cache inside ersComms in order to get the latest
			// result from dxl code
			this.ersComms.clearCache();

			// Every mode builds the same script shape: include the library, create Buffer b, call
			// one function that fills b, and return tempStringOf(b) as the DXL result.
			DxlCommand cmd = new DxlCommand();
			log.info("Mode ID = " + this.modeId);
			if (this.modeId.equals(GET_ORIG_DATA)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				// Example: mid=M1, crid=C2, tid=T3 gives the line getOrigData("M1", "C2", "T3",
				// b).
				cmd.appendLine("getOrigData(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_NEW_DATA)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getNewData(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_ACTION_DATA)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getActionData(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			// The OLE modes pass the olefile parameter as a fourth argument after the module,
			// change request and template ids.
			if (this.modeId.equals(GET_ORIG_OLE_DATA)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getOrigOleData(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", \""
						+ escapeDxl(this.oleFile) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_NEW_OLE_DATA)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getNewOleData(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", \""
						+ escapeDxl(this.oleFile) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_ORIG_OLE_DATA_ZIP)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getOrigOleDataZip(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", \""
						+ escapeDxl(this.oleFile) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_NEW_OLE_DATA_ZIP)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getNewOleDataZip(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", \""
						+ escapeDxl(this.oleFile) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			// The light modes call the AsBitmaps DXL functions.
			if (this.modeId.equals(GET_ORIG_OLE_DATA_LIGHT)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getOrigOleDataAsBitmaps(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", \""
						+ escapeDxl(this.oleFile) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_NEW_OLE_DATA_LIGHT)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getNewOleDataAsBitmaps(\"" + escapeDxl(this.moduleId) + "\", \""
						+ escapeDxl(this.crId) + "\", \"" + escapeDxl(this.templateId) + "\", \""
						+ escapeDxl(this.oleFile) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_MODULE_ACCESS_CONTROL)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getModuleAccessControl(\"" + escapeDxl(this.moduleId)
						+ "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			// Asks isMemberOf about the group name and the request's userId; the module id is not
			// passed.
			if (this.modeId.equals(GET_GROUP_ACCESS_CONTROL)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("isMemberOf(\"" + escapeDxl(this.groupName) + "\",  \""
						+ escapeDxl(this.userId) + "\", b )");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_OBJECT_ACCESS_CONTROL)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getObjectAccessControl(\"" + escapeDxl(this.moduleId)
						+ "\", \"" + escapeDxl(this.objectId) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_ATTRIBUTE_ACCESS_CONTROL)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getAttributeAccessControl(\"" + escapeDxl(this.moduleId)
						+ "\", \"" + escapeDxl(this.attributeName) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			if (this.modeId.equals(GET_IS_REJECT_ENABLED)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getIsRejectEnabled(\""
						+ escapeDxl(this.moduleId) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}
			// The whole comma-or-otherwise formatted oidlist string is handed to DXL as it
			// arrived, after escaping.
			if (this.modeId.equals(GET_OBJECT_ACCESS_CONTROL_BULK)) {
				cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
				cmd.appendLine("Buffer b = create");
				cmd.appendLine("getObjectAccessControlBulk(\"" + escapeDxl(this.moduleId)
						+ "\", \"" + escapeDxl(this.objectIdList) + "\", b)");
				cmd.appendReturnLine("tempStringOf(b)");
			}

			// execute dxl
			arg = "Calling dxl code " + cmd.getCommand();
			log.info(arg);
			log.debug(arg);

			// The string returned by runDXL is written to the response unchanged.
			ret = this.ersComms.runDXL(cmd);
			log.debug("Dxl call returned value: " + ret);

		} else {
			// We could not recreate the ERS communication object.
			arg = CmIntMessageHandler.getString("nullErsCommsObject");
			log.error(arg);
			out.println("");
			out.close();
			log.debug("Exiting doGet()");
			return;
		}

		out.println(ret);
		out.close();

		log.debug("Exiting doGet()");
	}

	/**
	 * Handles a save. The DATA parameter goes to saveActionData, and the time taken on entry
	 * appears only in the success log entry.
	 */
	public synchronized void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Taken before any work, so the logged time is the request's arrival, formatted like
		// 2000-01-31 13:05:09.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStamp = sdf.format(cal.getTime());

		// Set the context for the logging system
		setLogSystem(request.getSession().getId());
		String arg;
		log.debug("Calling doPost() on the servlet ConfDataReader");

		// get the parameter passed to the servlet
		this.moduleId = request.getParameter("mid");
		this.crId = request.getParameter("crid");
		this.templateId = request.getParameter("tid");
		this.doorsdbId = request.getParameter("dbid");
		// Only these five parameters are read; modeid, olefile and the access-control fields keep
		// whatever the previous request set.
		this.userId = request.getParameter("userid");

		arg = "Post: ModuleId=" + this.moduleId + ", CrId=" + this.crId
				+ ", TemplateId=" + this.templateId + ", DatabaseId="
				+ this.doorsdbId + ", UserId=" + this.userId;
		log.info(arg);

		// Prepare the response writer
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		// Unlike doGet, the writer is obtained before the credentials check.
		PrintWriter out = response.getWriter();

		// Get the user input
		String userInputString = request.getParameter("DATA");

		// Same single-credential and exact-username rule as doGet, reported as userMismatchOnPost
		// on mismatch.
		List sessionInfo = UserSession.getUserSessionContext().getCredentials();
		String user = "";
		if (sessionInfo != null && sessionInfo.size() == 1) {
			// get user id and password
			log.debug("Getting user ID and password from sessionCredentials");
			this.password = ((Credentials) sessionInfo.get(0)).getPassword();
			user = ((Credentials) sessionInfo.get(0)).getUsername();

			if (user.compareTo(this.userId) != 0) {
				Object[] args = new Object[2];
				args[0] = user;
				args[1] = this.userId;
				arg = CmIntMessageHandler.getString("userMismatchOnPost", args);
				log.error(arg);
				log.debug("Exiting doPost()");
				return;
			}
		} else {
			arg = CmIntMessageHandler.getString("getUserDataFailed");
			log.error(arg);
			return;
		}

		// attempt to create the ERS server communication object
		if (!this.createERSComms()) {
			// We could not create the ers communication
			out.println("");
			out.close();
			log.debug("Exiting doPost()");
			return;
		}

		String ret = "";
		if (null != this.ersComms) {
			// Clear the dxl cache inside ersComms in order to get the latest
			// result from dxl code
			this.ersComms.clearCache();

			DxlCommand cmd = new DxlCommand();
			cmd.appendLine("#include <standard/changemgnt/getDWAData.inc>");
			// saveActionData is the returned expression, so its value becomes the DXL result. DATA
			// is escaped like the ids, so say "hi" is sent as "say \"hi\"" and stays one string
			// literal.
			cmd.appendReturnLine("saveActionData(\"" + escapeDxl(this.moduleId)
					+ "\", \"" + escapeDxl(this.crId)	+ "\", \"" + escapeDxl(this.templateId)
					+ "\", \"" + escapeDxl(userInputString)	+ "\" )");

			// execute dxl
			arg = "Calling dxl code " + cmd.getCommand();
			log.debug(arg);

			ret = this.ersComms.runDXL(cmd);
			arg = "Dxl call returned value: " + ret;
			log.info(arg);

			// Only a case-insensitive "true" counts as saved, and any other text logs
			// rejectObjectFailed. The response body is the same in both cases: Post succeeded.
			// followed by ret.
			if (ret.compareToIgnoreCase("true") == 0) {
				Object[] args = new Object[4];
				args[0] = this.crId;
				args[1] = userInputString;
				args[2] = this.userId;
				args[3] = timeStamp;
				// Arguments fill the message placeholders 0 to 3 in this order: change request id,
				// user data, user id, timestamp.
				arg = CmIntMessageHandler.getString("rejectedObjectDetail", args);
				log.info(arg);
			} else {
				Object[] args = new Object[2];
				args[0] = userInputString;
				args[1] = this.crId;
				arg = CmIntMessageHandler.getString("rejectObjectFailed", args);
				log.error(arg);
			}
		} else {
			// We could not create the ers communication
			arg = CmIntMessageHandler.getString("nullErsCommsObject");
			log.error(arg);
			out.println("");
			out.close();
			log.debug("Exiting doPost()");
			return;
		}

		out.println("Post succeeded. " + ret);
		out.close();

		log.debug("Exiting doPost() on the servlet ConfDataReader");
	}
}
