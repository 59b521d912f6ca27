/*
 * Creates the metrics history data partition and its default history jobs in the config store,
 * then answers with a JSON status. doPost first checks that the app state in the servlet context
 * is READY_FOR_BUSINESS. It then adds the partition record and waits until the indexer lists it as
 * a target. Last, it adds one record for each default job built from the default and history
 * partition names. An add whose key is already present is skipped, so repeating the request leaves
 * existing records as they are, and any exception becomes a 500 with the error message in JSON.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.core.common.http.HttpConstants;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfigKey;
import com.ibm.team.jis.lqe.history.PartitionConfigFactory;
import com.ibm.team.jis.lqe.history.jobs.JobConfigFactory;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SetupHistoryServlet extends AbstractServlet {


    private static final long serialVersionUID = 2858493360756389981L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET takes the same path as POST, so either method creates the configuration;
        // getAllowedMethods lists both.
        doPost(req, resp);
    }
    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            ServletContext sc = getServletContext();

            //Make sure that we are ready
            Constants.AppState appState = (Constants.AppState) sc.getAttribute("lqe.appState");
            // A missing state, or any state other than READY_FOR_BUSINESS, ends the request with
            // 503 and no body before any store is touched.
            if (appState == null || !appState.equals(Constants.AppState.READY_FOR_BUSINESS)) {
                response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                return;
            }

            IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");

            //Update the configuration
            String partitionName = DataPartitionConfigKey.HISTORY_KEY.getName();
            String defaultPartition = DataPartitionConfigKey.DEFAULT_KEY.getName();

            // The partition is created first, and this call returns only once the indexer targets
            // it, so the job records below are written after the partition is in place.
            createPartition(lqeConfigStore, 
                            partitionName, 
                            indexer);

            for(HistoryJobConfig job : JobConfigFactory.getDefaultJobConfigs(defaultPartition, partitionName)) {
                createJob(lqeConfigStore, job);
            }

            //Indicate that the new configuration has been created
            JSONObject resp = new JSONObject();
            resp.put("status", "OK");
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            response.getWriter().write(resp.toString(false));
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            // Status and content type are set before the writer is used; a JSONException while
            // writing the error is rethrown as IOException.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            JSONObject resp = new JSONObject();
            try {
                resp.put("error", e.getMessage());
                resp.write(response.getWriter());
            } catch (JSONException e2) {
                throw new IOException(e2);
            }
        }
    }

    private void createJob(IKeyValueStore<ConfigStoreId> lqeConfigStore,
                           HistoryJobConfig job) throws IOException, JSONException {
        try {
            // The store key is derived from the job id, so two jobs with the same id map to one
            // record and only the first of them is stored.
            HistoryJobConfigKey jobKey = new HistoryJobConfigKey(job.getId());
            String key = jobKey.toString();
            lqeConfigStore.add(key.toString(), job.toBytes());
        } catch (KeyAlreadyExistsException e) {
            //Nothing to do, assume already set up correctly
        }
    }

    private void createPartition(IKeyValueStore<ConfigStoreId> lqeConfigStore,
                                 String partitionName,
                                 IIndexer indexer) throws IOException, JSONException, InterruptedException {

        try {
            DataPartitionConfig partitionConfig = PartitionConfigFactory.newMetricsHistoryPartitionConfig(partitionName);
            DataPartitionConfigKey key = new DataPartitionConfigKey(partitionName);
            // Unlike forceSet, add throws KeyAlreadyExistsException for a present key; that jumps
            // to the catch and also skips the wait below.
            lqeConfigStore.add(key.toString(), partitionConfig.toBytes());

            // Polls the indexer once a second and holds the request thread until the history
            // partition name appears among its targets; an interrupt propagates to doPost and ends
            // as a 500.
            while(!indexer.getTargets().contains(partitionName)) {
                Thread.sleep(1000);
            }
        } catch (KeyAlreadyExistsException e) {
            //Nothing to do, assume already set up correctly
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[]{HttpConstants.HttpMethod.POST.name(), HttpConstants.HttpMethod.GET.name()};
    }
}
