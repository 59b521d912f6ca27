/*
 * Chooses a database directory and opens a store in it, which is kept in the servlet context under
 * the "model2" attribute. buildContext prefers the configured location if it exists or can be
 * created, and otherwise falls back to a "db" folder under the application's configuration
 * location. The store is opened right away only when an application URL is configured and no
 * server rename is in progress; otherwise updateServletContextByJTSRegistration opens it later.
 * cleanupContext closes the shared store and removes it, so a later setup starts fresh.
 */
package com.ibm.team.integration.reporting.model.extensions;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.common.configs.ThreadSafeServletContextHandler;
import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.extensions.IBaseContextBuilderExtender;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameStatus;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.rename.ServerRenameUtil;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBResourceStore;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class ModelContextBuilderExtender implements IBaseContextBuilderExtender {

	private static Logger logger = Logger.getLogger(ModelContextBuilderExtender.class.getName());
	/**
	 * Holds the chosen directory between buildContext and setupDB; it is null only if setupDB runs
	 * before buildContext.
	 */
	private String dbLocation = null;


	public ModelContextBuilderExtender() {
	}

	@Override
    public void buildContext(String customizedConfigDir, String appName, ServletContext servletContext)
            throws ConfigurationException, ModelHandleException {
        File configLocation = BaseContextBuilder.getConfigurationLocation(customizedConfigDir, appName);
        File dbDefaultDir = new File(configLocation, "db");
        String defaultDBLocation = dbDefaultDir.getAbsolutePath();
        String configeredDBLocation = AppConfiguration.getInstance().getDBLocation();
        // A configured path is accepted only if it is non-empty and either already exists or
        // mkdirs creates it; otherwise dbLocation stays null and the default below is used.
        if(configeredDBLocation != null && configeredDBLocation.length()>0) {
            File dbFile = new File(configeredDBLocation);
            if(dbFile.exists()) {
                dbLocation = configeredDBLocation;
            } else {
                if(dbFile.mkdirs()) {
                    logger.info(SGSMessages.getString("BaseContextBuilder_createDBDir",new String[]{configeredDBLocation}));
                    dbLocation = configeredDBLocation;
                } else {
                    logger.error(ErrorMsgWithCode.getExceptionMsg("BaseContextBuilder_dbDirCreationErr", new String[]{configeredDBLocation}));
                }
            }
        }
        
        // The default location is assigned even when mkdirs reports false, so dbLocation is never
        // null after this block.
        if(dbLocation == null) {
            dbLocation = defaultDBLocation;
            File dbFile = new File(dbLocation);
            if(dbFile.mkdirs()) {
                logger.info(SGSMessages.getString("BaseContextBuilder_createDBDir",new String[]{dbLocation}));
            } else {
                logger.error(ErrorMsgWithCode.getExceptionMsg("BaseContextBuilder_dbDirCreationErr", new String[]{dbLocation}));
            }
        }
        // Both conditions must hold to open the store here; when the URL is missing the store
        // waits for the registration callback.
        if(AppConfiguration.getInstance().getAppURL()!=null && !ServerRenameStatus.getInstance().isInProgress()) {
            setupDB(servletContext);
        }
    }

	@Override
	public void updateServletContextByJTSRegistration(ServletContext servletContext) throws ModelHandleException {
		// Relies on setupDB's attribute check, so calling this after buildContext has already
		// opened the store does not create a second one.
		setupDB(servletContext);
	}

	@Override
	public void cleanupContext(ServletContext servletContext) {
	    ITDBResourceStore model = (ITDBResourceStore) ThreadSafeServletContextHandler.getAttribute(servletContext, "model2");
        logger.info(SGSMessages.getString("BaseContextBuilder_shuttingModel"));
        // The store is absent when setupDB never ran
        if (model != null) {
            model.close();
        }
        // Removing the attribute after closing lets a later setupDB call open a new store instead
        // of reusing the closed one.
        ThreadSafeServletContextHandler.removeAttribute(servletContext, "model2");
	}

	@Override
	public void processServerRename(ServletContext ctx, ServerRenameConfig renameConfig) throws IOException {
		// Only the rename config is passed on; the servlet context is not used.
		ServerRenameUtil.updateTDB(renameConfig);
	}

	private void setupDB(ServletContext servletContext) throws ModelHandleException {
	    if(dbLocation==null) {
	        return;
        }
        // The attribute acts as a once-per-context guard, so repeated calls reuse the existing
        // store.
        if (ThreadSafeServletContextHandler.getAttribute(servletContext, "model2") == null) {
            logger.info(SGSMessages.getString("BaseContextBuilder_setupDBAt", new String[] { dbLocation }));
            // The servlet API returns null here when the container cannot map the path to a real
            // directory, and that null is passed on to the store.
            String queryStorepath = servletContext.getRealPath("WEB-INF/queryStore");
            logger.info(SGSMessages.getString("BaseContextBuilder_obtainQueryStoreDir", new String[] { queryStorepath }));
            ITDBResourceStore model = new TDBResourceStore(dbLocation, queryStorepath);
            logger.trace( "created tdb at " + dbLocation + " with query store " + queryStorepath );
            ThreadSafeServletContextHandler.setAttribute(servletContext, "model2", model);
        }
	}


}
