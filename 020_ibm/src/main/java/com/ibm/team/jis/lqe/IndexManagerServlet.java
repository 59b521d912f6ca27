/*
 * Takes a POST that names a TRS and an action, and records the requested indexing operation in
 * that TRS's configuration entry in the config key-value store. The entry is read along with its
 * version, changed in memory, and written back with that same version, so a concurrent change
 * makes the write fail and the response is 409 Conflict. Some actions apply to every known node,
 * some to one node given in the request, and some to the node id held in the servlet context.
 * Nothing is written for missing parameters, unknown keys or unknown actions.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.NodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class IndexManagerServlet extends AbstractServlet {

	/**
	 * Request parameter names, followed by the action values the dispatch below recognizes;
	 * matching is exact and case-sensitive.
	 */
	private static final String ACTION = "action";
	private static final String PAUSE = "pause";
	private static final String REINDEX = "reindex";
	private static final String RESUME = "resume";
	private static final String UPDATE = "update";
	private static final String TRS = "trs";
	private static final String NODEID = "nodeId";
	private static final String SCHEDULE = "schedule";
	private static final String IGNORE_WARNINGS = "ignore-warnings";
	private static final String CLEAR_WARNINGS = "clear-warnings";
	private static final String CLEAR_PATCHES = "clear-patches";
	private static final String RETRY_SKIPPED = "retry-skipped";
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		final String action = request.getParameter(ACTION);
		final String trsUri = request.getParameter(TRS);
		// nodeId and schedule are optional and are used only by some actions.
		final String actionNodeId = request.getParameter(NODEID);
		final String schedule = request.getParameter(SCHEDULE);
		
		// A missing trs or action gives 400 with no body, before any store access.
		if (trsUri == null || action == null) {
			//trs or action was missing or null
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		Date scheduleDate = null;
		// The schedule is epoch milliseconds. "0" becomes the epoch start, while "-1" or any other
		// negative number leaves scheduleDate null, meaning no schedule. A non-numeric value gives
		// a JSON 500 instead of 400.
		if (schedule != null) {
			try {
				final long parseLong = Long.parseLong(schedule);
				if (parseLong > -1) {
					scheduleDate = new Date(parseLong);
				}
			} catch (NumberFormatException e) {
				final String clientString = Messages.getClientString("IndexManagerServlet.scheduleError", request);
				send500Response(clientString, response);
				return;
			}
		}
		
		//get TrsDescription
		TrsConfig trsDescription = null;
		final ServletContext sc = getServletContext();
		// The store is used for the read-modify-write of the TRS entry; the reader is used only to
		// list the known nodes.
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		final IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		KeyValuePair trsDescKvp = null;
		try {
			// trsDescKvp keeps the version that was read; every later set passes it back so the
			// store can detect a concurrent update.
			trsDescKvp = lqeConfigStore.get(new TrsConfigKey(trsUri).toString());
			trsDescription = new TrsConfig(trsDescKvp.value);
		} catch (KeyNotFoundException e) {
			//The trs ID was not a valid key to send
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} catch (JSONException e) {
			// A stored value that is not valid JSON is surfaced as an IOException rather than an
			// HTTP status.
			throw new IOException(e);
		}
		
		try {
			if (action.equals(PAUSE)) {
				//set node operation in trsDescription
				for (final String nodeId : NodeUtil.getNodes(lqeConfigReader).keySet()) {
					trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.PAUSE_INDEXING));
				}
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else if (action.equals(RESUME)) {
				//set node operation in trsDescription
				for (final String nodeId : NodeUtil.getNodes(lqeConfigReader).keySet()) {
					trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.RESUME_INDEXING));
				}
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else if (action.equals(REINDEX)) {
				//set operation in trsDescription (using nodeId if non-null)
				if (actionNodeId == null) {
					trsDescription.setRequestedOperation(new Operation(IOperation.OpType.REINDEX, scheduleDate == null ? null : scheduleDate.getTime()));
				} else {
					trsDescription.setRequestedNodeOperation(actionNodeId, new NodeOperation(INodeOperation.NodeOpType.REINDEX));
				}
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else if (action.equals(IGNORE_WARNINGS)) {				
				// This action and the three after it target the node id stored in the servlet
				// context attribute, not the nodeId request parameter.
				final String nodeId = (String)sc.getAttribute("lqe.node.id");
			
				trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.CONTINUE_CHANGELOG));
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else if (action.equals(CLEAR_WARNINGS)) {
				final String nodeId = (String)sc.getAttribute("lqe.node.id");
				
				trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.CLEAR_SKIPPED));
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else if (action.equals(CLEAR_PATCHES)) {
			
				final String nodeId = (String)sc.getAttribute("lqe.node.id");
				
				trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.CLEAR_INVALID));
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else if (action.equals(RETRY_SKIPPED)) {
				final String nodeId = (String)sc.getAttribute("lqe.node.id");
				
				trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.REPLAY_SKIPPED));
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else if (action.equals(UPDATE)) {
				//set operation in trsDescription (using nodeId if non-null)
				if (actionNodeId == null) {
					for (final String nodeId : NodeUtil.getNodes(lqeConfigReader).keySet()) {
						trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.FORCE_UPDATE));
					}
				} else {
					trsDescription.setRequestedNodeOperation(actionNodeId, new NodeOperation(INodeOperation.NodeOpType.FORCE_UPDATE));
				}
				
				//save to store
				lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				//The action was not recognized
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		} catch (VersionMismatchException e) {
			// The entry changed between the read and this write, so the whole request is rejected
			// and the client may retry.
			response.setStatus(HttpServletResponse.SC_CONFLICT);
		} catch (KeyNotFoundException e) {
			// A KeyNotFoundException from the write is also reported as 409, unlike the 400
			// returned when the key is missing at read time.
			response.setStatus(HttpServletResponse.SC_CONFLICT);
		}
	}
	
	/**
	 * Writes a 500 response whose body is a JSON object with a single "error" field holding the
	 * message.
	 */
	private void send500Response(String message, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setContentType(ContentType.APPLICATION_JSON.toString());

        JSONObject errObj = new JSONObject();
        try {
            errObj.put("error", message); //$NON-NLS-1$
            errObj.write(response.getWriter());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Flushing commits the status, headers and body, so nothing written later can change them.
        response.flushBuffer();
    }
	
	@Override
    protected String[] getAllowedMethods() {
        // POST is declared as the only method this servlet accepts.
        return new String[]{"POST"};
    }

}
