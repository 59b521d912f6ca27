/*
 * Works out where the TDB store and the metadata files live, makes those folders if needed, and,
 * once the application URL is known, opens the store and loads the metamodels into the servlet
 * context. buildContext first fills dbLocation and metadataLocation. For each, it tries the
 * configured path and falls back to a "db" or "metadata" subfolder of the configuration location.
 * It then calls setupDB, which stores the TDBResourceStore under "model2", and
 * initializeMetaModel, which stores the manager under "metamodel". cleanupContext and
 * addDataSourceApplicationURLs read those same attributes back, so buildContext must run before
 * them.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.common.configs.ThreadSafeServletContextHandler;
import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.extensions.IBaseContextBuilderExtender;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameStatus;
import com.ibm.team.integration.reporting.data.cache.ExportDataCache;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.rename.ServerRenameUtil;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBResourceStore;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class ModelContextBuilderExtender implements IBaseContextBuilderExtender{

	private static Logger logger = Logger.getLogger(ModelContextBuilderExtender.class.getName());
	
	/**
	 * Stays null until buildContext runs; after that it always holds a path, because the default
	 * folder is used even when creating it fails.
	 */
	private String dbLocation = null;
	/**
	 * Set by buildContext using the same rules as dbLocation, and never read inside this class
	 * except by its getter.
	 */
	private String metadataLocation = null;
	
	@Override
	public void buildContext(String customizedConfigDir, String appName, ServletContext servletContext) throws ConfigurationException, ModelHandleException {
		
        File configLocation = BaseContextBuilder.getConfigurationLocation(customizedConfigDir, appName);
        
		boolean result;
		
		String configeredDBLocation = AppConfiguration.getInstance().getDBLocation();
		// A configured path is used if it exists or mkdirs succeeds; if mkdirs fails, the field
		// stays null and the default block below takes over.
		if(configeredDBLocation != null && configeredDBLocation.length() > 0)
		{
			File dbFile = new File(configeredDBLocation);
			if(dbFile.exists())
			{
				dbLocation = configeredDBLocation;
			}
			else
			{
				result = dbFile.mkdirs();
				if(result)
				{
					logger.info(SGSMessages.getString("BaseContextBuilder_createDBDir", new String[]{configeredDBLocation})); //$NON-NLS-1$
					dbLocation = configeredDBLocation;
				}
				else
				{
					logger.error(ErrorMsgWithCode.getExceptionMsg("BaseContextBuilder_dbDirCreationErr", new String[]{configeredDBLocation})); //$NON-NLS-1$
					
				}
			}
		} 
		// The default is taken even when mkdirs fails below, so a failure is only logged and setup
		// goes on with a folder that may not exist.
		if(dbLocation == null) 
		{
	        File dbDefaultDir =  new File(configLocation, "db"); //$NON-NLS-1$
	        String defaultDBLocation = dbDefaultDir.getAbsolutePath();	
			dbLocation = defaultDBLocation;
			File dbFile = new File(dbLocation);
			if(!dbFile.exists())
				{
					result = dbFile.mkdirs();
					if(result)
					{
						logger.info(SGSMessages.getString("BaseContextBuilder_createDBDir", new String[]{dbLocation})); //$NON-NLS-1$
					}
					else
					{
						logger.error(ErrorMsgWithCode.getExceptionMsg("BaseContextBuilder_dbDirCreationErr", new String[]{dbLocation})); //$NON-NLS-1$
					}
				}
		}


		String configeredMetadataLocation = AppConfiguration.getInstance().getMetadataLocation();
		if(configeredMetadataLocation != null && configeredMetadataLocation.length() > 0)
		{
			File metadataFile = new File(configeredMetadataLocation);
			if(metadataFile.exists())
			{
				metadataLocation = configeredMetadataLocation;
			}
			else
			{
				result = metadataFile.mkdirs();
				if(result)
				{
					logger.info(SGSMessages.getString("BaseContextBuilder_createMetadataDir", new String[]{configeredMetadataLocation})); //$NON-NLS-1$
					metadataLocation = configeredMetadataLocation;
				}
				else
				{
					logger.error(ErrorMsgWithCode.getExceptionMsg("BaseContextBuilder_metadataDirCreationErr", new String[]{configeredMetadataLocation})); //$NON-NLS-1$
				}
			}
		} 
		if(metadataLocation == null)
		{
	        File metadataDefaultDir =  new File(configLocation, "metadata"); //$NON-NLS-1$
	        String defaultMetadataLocation = metadataDefaultDir.getAbsolutePath();
			metadataLocation = defaultMetadataLocation;
			File metadataFile = new File(defaultMetadataLocation);
			if(!metadataFile.exists())
				{
					result = metadataFile.mkdirs();
					if(result)
					{
						logger.info(SGSMessages.getString("BaseContextBuilder_createMetadataDir", new String[]{defaultMetadataLocation})); //$NON-NLS-1$
					}
					else
					{
						logger.error(ErrorMsgWithCode.getExceptionMsg("BaseContextBuilder_metadataDirCreationErr", new String[]{defaultMetadataLocation})); //$NON-NLS-1$
					}
				}		
		}
	
        // The store and metamodels are opened only when an application URL is set and no server
        // rename is running. Otherwise the same work can be done later through
        // updateServletContextByJTSRegistration.
        if(AppConfiguration.getInstance().getAppURL() != null && !ServerRenameStatus.getInstance().isInProgress()){
        	
			this.setupDB(servletContext);
			this.initializeMetaModel(servletContext);		
        }
        
        // Clear the export data cache on webapp startup
        ExportDataCache.INSTANCE.clear();
	}
	

	/**
	 * Repeats the deferred setup. setupDB does nothing if a store is already registered, but
	 * initializeMetaModel loads the metamodels again on every call.
	 */
	public void updateServletContextByJTSRegistration(ServletContext servletContext) throws ModelHandleException{
		
		setupDB(servletContext);
		initializeMetaModel(servletContext);
	}
	
	
	/*
	 * Initialize the Metamodel
	 */
	private void initializeMetaModel(ServletContext servletContext){
		
		// Loads the metamodels before publishing the manager, so readers of "metamodel" never see
		// a manager that has not been loaded.
		IMetaModelManager metaModelManager = MetaModelManager.getInstance();	
		metaModelManager.loadMetaModels();
		servletContext.setAttribute("metamodel", metaModelManager); //$NON-NLS-1$
	}
	
	@Override
	public void cleanupContext(ServletContext servletContext){
		// Closes the store before removing its attribute, then stops the metamodel auto-refresh
		// task. Either step is skipped if its attribute was never set.
		ITDBResourceStore model2 = (ITDBResourceStore)ThreadSafeServletContextHandler.getAttribute(servletContext, "model2"); //$NON-NLS-1$
        logger.info(SGSMessages.getString("BaseContextBuilder_shuttingModel"));//$NON-NLS-1$
        if(model2 != null){
        	model2.close();
        }
        ThreadSafeServletContextHandler.removeAttribute(servletContext, "model2"); //$NON-NLS-1$
        IMetaModelManager metamodelManager = (IMetaModelManager)servletContext.getAttribute("metamodel"); //$NON-NLS-1$
        if(metamodelManager != null){
        	metamodelManager.shutdownAutoRefreshTask();
        }
	}
	
	/*
	 * Handle a server rename request by updating the TDB
	 */
	@Override
	public void processServerRename(ServletContext context, ServerRenameConfig renameConfig) throws IOException {
		// Renames are handled entirely by ServerRenameUtil.updateTDB; the servlet context is not
		// touched.
		ServerRenameUtil.updateTDB(renameConfig);
	}
	
	/*
	 * Intialize TDB
	 */
	private void setupDB(ServletContext servletContext) throws ModelHandleException
	{
		
		// Initialize the dbStore
		if(dbLocation == null) {
			return;
		}
		// If a store is already registered, it is returned early so that a second store is never
		// opened on the same TDB directory.
		ITDBResourceStore model2 = (ITDBResourceStore)ThreadSafeServletContextHandler.getAttribute(servletContext, "model2"); //$NON-NLS-1$
		if(model2 != null)
			return;
		
		logger.info(SGSMessages.getString("BaseContextBuilder_setupDBAt", new String[]{dbLocation}));
		
		// The query store path is resolved from the web app's WEB-INF/queryStore folder through
		// the container's real path.
		String queryStorepath = servletContext.getRealPath("WEB-INF/queryStore");
		logger.info(SGSMessages.getString("BaseContextBuilder_obtainQueryStoreDir", new String[]{queryStorepath}));

		model2 = new TDBResourceStore(dbLocation, queryStorepath);
		logger.trace("created tdb at " + dbLocation + " with query store " + queryStorepath);

		ThreadSafeServletContextHandler.setAttribute(servletContext, "model2", model2); //$NON-NLS-1$
	}
	
	/*
	 * Add jts root url of LDXs to the friends' list
	 */
	@Override
	public void addDataSourceApplicationURLs(List<String> applicationURLs, ServletContext servletContext){
		try {
			ITDBResourceStore model2 = (ITDBResourceStore)servletContext.getAttribute("model2"); //$NON-NLS-1$
			// Any ModelHandleException from the store ends the scan at once, and the list keeps
			// whatever URLs were added before it.
			for(ResourceBean bean: model2.getEndpointList(null).getMembers()) {				
				if(bean instanceof EndpointBean) {
					EndpointBean dataSource = (EndpointBean) bean;
					// The list entry is used only for its index. The full endpoint is fetched
					// again, and entries that no longer resolve are skipped.
					dataSource = model2.getEndpoint(dataSource.getIndex());
					if(dataSource == null) {
						continue;
					}
					// Only "ds.sparql.lqe" data sources add URLs: their endpoint URL and their JTS
					// discovery URL, each turned into a rootservices URL.
					if("ds.sparql.lqe".equals(dataSource.getDataSourceType())) { //$NON-NLS-1$
						addRootservicesUrlToList(dataSource.getEndpointURL(), applicationURLs);
						addRootservicesUrlToList(dataSource.getJts_discovery(), applicationURLs);
					}
				} 
			}
		} catch (ModelHandleException e) {}
	}
	
	/*
	 * Parse the input url and add the rootservices url to the list
	 */
	private void addRootservicesUrlToList(String url, List<String> friendServiceURLs){
		
		// Null or empty URLs add nothing.
		if(url != null && url.length() > 0){
			URI uri = URI.create(url);
			String path = uri.getPath();
			int sep = path.indexOf('/', 1);
			path = path.substring(0, sep + 1) + "rootservices";//$NON-NLS-1$
			String rootservicesUrl = uri.getScheme() + "://" + uri.getAuthority() + path; //$NON-NLS-1$
			
			// Duplicates are skipped, so an endpoint and a discovery URL on the same server add
			// only one entry.
			if(!friendServiceURLs.contains(rootservicesUrl)){
				friendServiceURLs.add(rootservicesUrl);
			}
		}
	}

	public String getDbLocation() {
		return dbLocation;
	}

	public String getMetadataLocation() {
		return metadataLocation;
	}
	
}
