package com.ibm.team.repository.service.servermsg.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ChangeEventHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.util.StringUtils;
import com.ibm.team.repository.service.servermsg.ActiveMessages;
import com.ibm.team.repository.service.servermsg.IServerMessageRestService;
import com.ibm.team.repository.service.servermsg.IServerMessageService;
import com.ibm.team.repository.service.servermsg.ServerMessageUtils;
import com.ibm.team.repository.service.servermsg.internal.nls.Messages;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

/**
 * Implements the Server Message REST Service.  Provides RESTful access to retrieve and modify Server Message data and metadata.
 * 
 * <ul>
 * <li>/
 *  <ul>
 *  <li>GET - <b>200</b> Returns all Server Messages for the active query parameters.
 *  <ul>
 *  <li><b>active</b> - When not equal to <i>true</i>, all server messages will be returned. (default = <i>false</i>) </li>
 *  <li><b>count</b> - The maximum number of events to return.  The maximum number must be a positive integer and when it is set to 0, it is unbounded. (default = 0)</li>
 *  </ul>
 *  </li>
 *  <li>POST - <b>200</b> Creates a server message.</li>
 * </ul>
 *  
 *  </li>
 *  
 *  <li>/{itemId}
 *  <ul>
 *  <li>GET - <b>200</b> Returns a Server Message for the provided item ID.</li>
 *  <li>DELETE - <b>200</b> Deletes the Server Message for the provided item ID.</li>
 *  </ul>
 *  </li>
 * 
 */
public class ServerMessageRestService extends TeamRawService implements IServerMessageRestService {

	private static final int MAX_ACTIVE = 3;
	
	//POST Attributes
	private static final String ATTR_description = "description";

	private static final String ATTR_startDate = "startDate";

	private static final String ATTR_endDate = "endDate";

	//Parameter IDs
	private static final String PARAM_active = "active";

	private static final String PARAM_count = "count";

	//Resources
	private static final String NLS_invalidServerMessageID = "ServerMessageRestService.invalidServerMessageID";//$NON-NLS-1$

	private static final String NLS_invalidInputValue = "ServerMessageRestService.invalidInputValue";//$NON-NLS-1$

	private final static Logger LOGGER = Logger.getLogger(ServerMessageRestService.class);

	@Override
	public void perform_GET(String uri, HttpServletRequest request,	HttpServletResponse response) throws IOException {
		IServerMessageService messageService = getServerMessageService();

		try {
			JSONObject out = null;
			//Single Message?
			if (!uri.isEmpty()){
				try {
					IChangeEvent e = messageService.getMessage(UUID.valueOf(uri));
					out = ServerMessageUtils.toJSONObject(e);
				} catch (IllegalArgumentException e) {
					sendError(response, HttpServletResponse.SC_BAD_REQUEST, NLS_invalidServerMessageID);
					return;
				} catch (ItemNotFoundException e) {
					sendError(response, HttpServletResponse.SC_NOT_FOUND);
					return;
				}				
			}
			else{//Not a single message
				try{
					//Are we looking for only active messages or all messages
					boolean active = (request.getParameter(PARAM_active) == null)?false:Boolean.parseBoolean(request.getParameter(PARAM_active)); 
					int count = (request.getParameter(PARAM_count) == null)?0:Integer.parseInt(request.getParameter(PARAM_count));					
					//Serve the cached active messages, answering 304 if unchanged since If-Modified-Since
					if(active && (count == 0 || count == MAX_ACTIVE)){
						long headerDate = request.getDateHeader("If-Modified-Since");
						if (headerDate > -1 && headerDate >= messageService.getActiveMessages().getCreateTime()) {
							response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
							return;
						}
						ActiveMessages m = messageService.getActiveMessages();					
						out = ServerMessageUtils.toJSONObject(m.getItems(), m.getCreateTime(), m.getExpireTime());
					}
					else{
						//No cache matches
						out = ServerMessageUtils.toJSONObject(messageService.getMessages(active, count), -1, -1);
					}

				}
				catch(NumberFormatException e){
					sendError(response, HttpServletResponse.SC_BAD_REQUEST, NLS_invalidInputValue, PARAM_count);
					return;
				}			
			}	

			sendResponse(request, response, out);
		} catch (Exception e) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			LOGGER.warn(e.getLocalizedMessage(), e);
		}
	}
	
	@Override
	public void perform_POST(String uri, HttpServletRequest request,	HttpServletResponse response) throws IOException {
		//TODO: should only be service owners?
		
		try {
			JSONObject in = JSONObject.parse(request.getReader());	
			
			String description = (String)in.get(ATTR_description);
			Object startDate = in.get(ATTR_startDate);
			Object endDate = in.get(ATTR_endDate);
			
			if(StringUtils.isEmpty(description)){
				sendError(response, HttpServletResponse.SC_BAD_REQUEST, NLS_invalidInputValue, ATTR_description);
				return;
			}
			if(!StringUtils.isNumeric(startDate)){
				sendError(response, HttpServletResponse.SC_BAD_REQUEST, NLS_invalidInputValue, ATTR_startDate);
				return;
			}
			if(!StringUtils.isNumeric(endDate)){
				sendError(response, HttpServletResponse.SC_BAD_REQUEST, NLS_invalidInputValue, ATTR_endDate);
				return;
			}
			
			IChangeEvent changeEvent = getServerMessageService().createMessage(description, Long.parseLong(startDate.toString()), Long.parseLong(endDate.toString()));		
			JSONObject out = ServerMessageUtils.toJSONObject(changeEvent);
			sendResponse(request, response, out);
		} catch (TeamRepositoryException e) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			LOGGER.warn(e.getLocalizedMessage(), e);
		}
		catch(ClassCastException e){
			sendError(response, HttpServletResponse.SC_BAD_REQUEST);
			LOGGER.warn(e.getLocalizedMessage(), e);
		}
	}
	
	
	@Override
	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		//TODO: should only be service owners?
		try {			
			ChangeEventHandle h = RepositoryFactory.eINSTANCE.createChangeEventHandle();;			
			h.setItemId(UUID.valueOf(uri));			
			getServerMessageService().deleteMessage(h);

			// Send back a simple response
			sendResponse(request, response, null);
			response.setStatus(HttpServletResponse.SC_OK);
			response.setHeader("Content-Type", "text/plain");
			Writer w = ServerHttpUtil.negotiateWriter(request, response);
			w.write("OK"); //$NON-NLS-1$
			w.flush();
			w.close();

		}catch (IllegalArgumentException e) {
			sendError(response, HttpServletResponse.SC_BAD_REQUEST, NLS_invalidServerMessageID);
		} catch (ItemNotFoundException e) {
			sendError(response, HttpServletResponse.SC_NOT_FOUND);
		} 	catch (TeamRepositoryException e) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			LOGGER.warn(e.getLocalizedMessage(), e);
		}
	}

	private void sendResponse(HttpServletRequest request,
			HttpServletResponse response, JSONObject out) throws IOException {
		response.setStatus(HttpServletResponse.SC_OK);
		if(out != null){
			response.setHeader("Content-Type", "text/json");
			Writer w = ServerHttpUtil.negotiateWriter(request, response);
			out.serialize(w);
			w.flush();
			w.close();
		}
	}

	private void sendError(HttpServletResponse response, int code, String messageKey, Object... vars){
		String message = Messages.getClientString(messageKey);
		if(vars.length > 0)
			message = NLS.bind(message, vars);
		ServerHttpUtil.sendError(response, code, message);
	}

	private void sendError(HttpServletResponse response, int code) throws IOException {
		ServerHttpUtil.sendError(response, code);
	}
	
	private IServerMessageService getServerMessageService() {
		return getService(IServerMessageService.class);
	}

	public static void main(String[] args){
		System.err.println(System.currentTimeMillis());
	}
}
