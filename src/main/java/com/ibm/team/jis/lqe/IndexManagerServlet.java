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
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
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

/**
 * A servlet for managing LQE asynchronous jobs like re-indexing TRS data sources
 * This servlet will take any requests posted to it and set operations within appropriate TRS definitions
 * so that these operations can be picked up by all LQE nodes and can be centrally managed.
 * 
 */
public class IndexManagerServlet extends AbstractServlet {

    private static final String ACTION                                      = "action";       //$NON-NLS-1$
    private static final String PAUSE                                       = "pause";        //$NON-NLS-1$
    private static final String REINDEX                                     = "reindex";      //$NON-NLS-1$
    private static final String RESUME                                      = "resume";       //$NON-NLS-1$
    private static final String TRS                                         = "trs";          //$NON-NLS-1$
    private static final String NODEID                                      = "nodeId";       //$NON-NLS-1$
    private static final String SCHEDULE                                    = "schedule";     //$NON-NLS-1$
    private static final String IGNORE_WARNINGS                             = "ignore-warnings"; //$NON-NLS-1$
    private static final String CLEAR_WARNINGS                              = "clear-warnings"; //$NON-NLS-1$
    private static final String RETRY_SKIPPED                               = "retry-skipped"; //$NON-NLS-1$
    private static final long serialVersionUID = 1L;

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String action = request.getParameter(ACTION);
        final String trsUri = request.getParameter(TRS);
        final String actionNodeId = request.getParameter(NODEID);
        final String schedule = request.getParameter(SCHEDULE);

        if (trsUri != null && action != null) {
            Date scheduleDate = null;
            if (schedule != null) {
                try {
                    long parseLong = Long.parseLong(schedule);
                    if (parseLong > -1) {
                        scheduleDate = new Date(parseLong);
                    }
                } catch (NumberFormatException e) {
                    String clientString = Messages.getClientString("IndexManagerServlet.scheduleError", request); //$NON-NLS-1$
                    send500Response(clientString, response);
                    return;
                }
            }
            // Prepare to update config data
            TrsConfig trsDescription = null;
            final ServletContext sc = getServletContext();
            final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            final IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
            KeyValuePair trsDescKvp;

            // Update TRS description for the specified URI
            try {
                trsDescKvp = lqeConfigStore.get(new TrsConfigKey(trsUri).toString());
                trsDescription = new TrsConfig(trsDescKvp.value);
            } catch (KeyNotFoundException e) {
                // The TRS does not exist, return a 400.
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            } catch (JSONException e) {
                throw new IOException(e);
            }
            try {
                // If we need pause, set the pause operation on all nodes for the given TRS, then try to commit
                // the config. If the stored version of the data differs from the one we read, the attempt fails.
                if (action.equals(PAUSE)) {
                    for (String nodeId : NodeUtil.getNodes(lqeConfigReader).keySet()) {
                        trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.PAUSE_INDEXING));
                    }
                    lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
                    response.setStatus(HttpServletResponse.SC_OK);
                    return;
                } // If we need to resume, do the same thing as above, except the RESUME operation
                else if (action.equals(RESUME)) {
                    for (String nodeId : NodeUtil.getNodes(lqeConfigReader).keySet()) {
                        trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.RESUME_INDEXING));
                    }
                    lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
                    response.setStatus(HttpServletResponse.SC_OK);
                    return;
                } // If we need to reindex, check the nodeId to see if this is a global or node-level request.
                // Global requests are set at the top level of the TRS config; node-level requests are set
                // directly on the given node.
                else if (action.equals(REINDEX)) {
                    if (actionNodeId == null) {
                        trsDescription.setRequestedOperation(new Operation(IOperation.OpType.REINDEX, scheduleDate == null ? null : scheduleDate.getTime()));
                    } else {
                        trsDescription.setRequestedNodeOperation(actionNodeId, new NodeOperation(INodeOperation.NodeOpType.REINDEX));
                    }
                    lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else if (action.equals(IGNORE_WARNINGS)) {
                    final String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
                    trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.CONTINUE_CHANGELOG));
                    lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else if (action.equals(CLEAR_WARNINGS)) {
                    final String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
                    trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.CLEAR_SKIPPED));
                    lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else if (action.equals(RETRY_SKIPPED)) {
                    final String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
                    trsDescription.setRequestedNodeOperation(nodeId, new NodeOperation(INodeOperation.NodeOpType.REPLAY_SKIPPED));
                    lqeConfigStore.set(new TrsConfigKey(trsUri).toString(), trsDescription.toBytes(), trsDescKvp.version);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else {
                    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            } catch (VersionMismatchException e) {
                response.setStatus(HttpServletResponse.SC_CONFLICT);
            } catch (KeyNotFoundException e) {
                // The TRS does not exist, return a 409.
                response.setStatus(HttpServletResponse.SC_CONFLICT);
            }
            return;
        } else {
            // Bad params, return a 400
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
    }

    /**
     * Sends a 500 response whose contents are a JSON object with an "error" key mapped to the given message.
     * 
     * @param message
     *            the error message to include
     * @param response
     *            the response to send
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

        response.flushBuffer();
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "POST" }; //$NON-NLS-1$
    }

}
