package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This servlet represents a collection of all the current nodes in the system and status of each node relative to the current node.
 * Supports HEAD and GET
 * 	- Will return the collection representation of nodes that are in the system
 */
public class NodeStatusServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;
	
	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		handleHeadOrGet(req, resp, true);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		handleHeadOrGet(req, resp, false);
	}

	/**
	 * Shared by HEAD and GET. HEAD sets the same headers but writes no body.
	 */
	private void handleHeadOrGet(HttpServletRequest req, HttpServletResponse resp, boolean isHead) throws IOException {
		// The Accept check comes before any store read, and a client that can't take JSON gets
		// 406.
		if (!RestUtils.verifyAcceptsJson(req)) {
			HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable", req));
			return;
		}
		
		ServletContext sc = getServletContext();
		//reads the nodes from the storage and turns the JSON format into a java object
		try {
			Map<String, INode> nodes = NodeUtil.getNodesFromStorage(SCUtil.lookupStoreByName(sc, StoreIdFactory.Config));
			//INodeStatusProvider provides information about the status of nodes
			INodeStatusProvider nsp = (INodeStatusProvider)sc.getAttribute("lqe.nodeStatusProvider");
			// Sorted ids keep the array order stable between calls. Each id comes from the same
			// map, so the name lookup below finds an entry.
			String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);
			//generate a JSON array with all the node IDs
			JSONArray nodesJson = new JSONArray();
			for(String nodeId : nodeIds) {
				JSONObject nodeJson = new JSONObject();
				nodeJson.put("id", nodeId);
				nodeJson.put("name", nodes.get(nodeId).getName());
				nodeJson.put("isAlive", nsp.isAlive(nodeId));
				nodesJson.add(nodeJson);
			}
			
			resp.setContentType(ContentType.APPLICATION_JSON.toString());
			
			if (!isHead) {
				nodesJson.write(resp.getWriter());
			}
			// This commits the response, which for HEAD carries only the headers.
			resp.flushBuffer();
			
		} catch (JSONException e) {
			throw new IOException(e);
		}
		
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[] {"HEAD", "GET"};
	}
}
