/*
 * Runs the one-time TRS setup step: it registers the preferred data sources in the config store,
 * then writes SETUP_KEY so that later calls report the step as finalized. doPost is a chain of
 * early exits, each answering 200 with status OK and a localized message: no JDBC data source, app
 * not ready, setup already recorded, or the setup wizard switched off in the file configuration.
 * Only when none of these applies does it register the sources and report how many were
 * registered. Any exception becomes a 500 with the exception message in JSON.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.core.common.http.HttpConstants;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Sets up TRS once the application is ready: registers the preferred data sources
 * and records that the setup step has completed.
 */
public class SetupTrsServlet extends AbstractServlet {


    private static final long serialVersionUID = 2858493360756389981L;
    /**
     * This config store key marks TRS setup as done. doPost writes it with forceSet at the end and
     * reads it at the start of each later call.
     */
    public static final String SETUP_KEY = StorageKeyFactory.createStorageKey("setupTrsStepComplete", null);

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            ServletContext sc = getServletContext();
            
            
            //Determine if JDBC is configured and exit if it is not set up
            Object ds = sc.getAttribute("lqe.jdbcDataSource");
            // This check comes before the readiness check, so without a JDBC data source the reply
            // is the jdbc message even while the app is not ready.
            if(ds == null) {
                JSONObject resp = new JSONObject();
                resp.put("status", "OK");
                resp.put("message", Messages.getClientString("SetupTrsServlet.jdbc", request));
                response.setContentType(ContentType.APPLICATION_JSON.toString());
                response.getWriter().write(resp.toString(false));
                response.setStatus(HttpServletResponse.SC_OK);
                return;
            }

            //Make sure that we are ready
            Object appState = sc.getAttribute("lqe.appState");
            // The comparison is by reference, so only the READY_FOR_BUSINESS instance itself
            // passes; the not-ready message is formatted with the app title.
            if(appState == null || appState != Constants.AppState.READY_FOR_BUSINESS) {
                JSONObject resp = new JSONObject();
                resp.put("status", "OK");
                resp.put("message", MessageFormat.format(Messages.getClientString("SetupTrsServlet.notready", request), SCUtil.getAppTitle(sc)));
                response.setContentType(ContentType.APPLICATION_JSON.toString());
                response.getWriter().write(resp.toString(false));
                response.setStatus(HttpServletResponse.SC_OK);
                return;
            }
            
            IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            
            try {
                //If a configuration already exists indicate that it is already configured and exit.
                KeyValuePair setupKvp = lqeConfigStore.get(SETUP_KEY);
                
                // Any stored value counts as finished, whatever its bytes. A null result and
                // KeyNotFoundException both fall through to registration, but only the exception
                // path consults the file configuration.
                if (setupKvp != null) {
                    JSONObject resp = new JSONObject();
                    resp.put("status", "OK");
                    resp.put("message", Messages.getClientString("SetupTrsServlet.finalized", request));
                    response.setContentType(ContentType.APPLICATION_JSON.toString());
                    response.getWriter().write(resp.toString(false));
                    response.setStatus(HttpServletResponse.SC_OK);
                    return;
                }
            }
            catch(KeyNotFoundException e) {
                
                //When we can't find the key and we have file configuration that sets skip setup wizard to true exit.
                FileConfiguration fileConfig = (FileConfiguration)getServletContext().getAttribute("lqe.fileconfig");
                
                // The wizard is skipped only when lqe.noSetupWizard is present and reads as true.
                // With no file configuration, or with the key absent or false, setup continues; a
                // value that cannot be read as a boolean throws and ends in a 500.
                if(fileConfig != null) {
                    if (fileConfig.containsKey("lqe.noSetupWizard") && fileConfig.getBoolean("lqe.noSetupWizard")) {
                        JSONObject resp = new JSONObject();
                        resp.put("status", "OK");
                        resp.put("message", Messages.getClientString("SetupTrsServlet.nosetup", request));
                        response.setContentType(ContentType.APPLICATION_JSON.toString());
                        response.getWriter().write(resp.toString(false));
                        response.setStatus(HttpServletResponse.SC_OK);
                        return;
                    }
                }
            }
            
            //Update the configuration
            int storeCount = DataSourceSetupUtil.registerPreferredDataSources(sc, lqeConfigStore, false);
             
            //Indicate that the new configuration has been created
            lqeConfigStore.forceSet(SETUP_KEY, Boolean.TRUE.toString().getBytes());

            // The marker is written only after registration returns, so a failure while
            // registering leaves it unset and a later call runs setup again; storeCount fills the
            // count message.
            JSONObject resp = new JSONObject();
            resp.put("status", "OK");
            resp.put("message", MessageFormat.format(Messages.getClientString("SetupTrsServlet.trs.count", request),storeCount));
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            response.getWriter().write(resp.toString(false));
            response.setStatus(HttpServletResponse.SC_OK);
        }

        catch (Exception e) {
            // Error replies use status 500 with the exception message under "error"; a
            // JSONException while writing that reply is rethrown as IOException.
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

    @Override
    protected String[] getAllowedMethods() {
        // Only POST is accepted here, while SetupHistoryServlet also accepts GET.
        return new String[]{HttpConstants.HttpMethod.POST.name()};
    }
}
