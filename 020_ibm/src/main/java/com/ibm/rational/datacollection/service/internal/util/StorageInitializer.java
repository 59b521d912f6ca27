/*
 * Sets up the server-side storage this service needs and checks whether that setup is done. A
 * static pass creates each missing storage area from a fixed descriptor list. An instance, bound
 * to a JfsClient, imports the TTL mapping files from the configured folders through one Importer
 * and creates three scheduled data collections. It also reports whether those collections and
 * every storage area exist. The same descriptor list drives both creation and the existence check,
 * so a new entry is created and checked with no further change.
 */
package com.ibm.rational.datacollection.service.internal.util;

import com.ibm.rational.datacollection.common.exception.GeneralException;
import com.ibm.rational.datacollection.model.utils.MapGroupConstants;
import com.ibm.rational.datacollection.service.exception.ServiceException;
import com.ibm.rational.datacollection.service.internal.nls.ServiceMessages;
import com.ibm.rational.datacollection.service.internal.schedule.DayTimesRecurringSchedule;
import com.ibm.rational.datacollection.service.internal.schedule.IntervalRecurringSchedule;
import com.ibm.rational.datacollection.service.internal.schedule.RecurringSchedule;
import com.ibm.rational.datacollection.service.internal.schedule.ScheduledDataCollection;
import com.ibm.rational.datacollection.service.internal.schedule.ScheduledTaskService;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.resource.entity.StorageAreaEntity;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;

public class StorageInitializer {
	/**
	 * Static data for one storage area: name is its id in the storage service, label its display
	 * label, and frontSidePath the part appended to the repository URL.
	 */
	private static class StorageAreaDescriptor {
		public String name;
		public String label;
		public String frontSidePath;
		
		public StorageAreaDescriptor(String name, String label, String frontSidePath) {
			this.name = name;
			this.label = label;
			this.frontSidePath = frontSidePath;
		}
	}
	
	/**
	 * Thirteen areas; their order sets only the order of creation and of the existence checks.
	 */
	private static final StorageAreaDescriptor[] storageAreaDescriptors = new StorageAreaDescriptor[] {
		new StorageAreaDescriptor("com.ibm.rational.datacollection.resourceGroup", 
				"Resource Group", "datacollection/resource/resourceGroup"), 
		new StorageAreaDescriptor("com.ibm.rational.datacollection.baseResourceGroup", 
				"Basic Resource Group", "datacollection/resource/baseResourceGroup"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.ODSTableMap", "ODS Table Map",
				"datacollection/resource/ODSTableMap"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.mapGroup", "Map Group",
				"datacollection/resource/mapGroup"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.tableInfo", "Table Info",
				"datacollection/resource/tableInfo"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.DBInfo", "DB Info",
				"datacollection/resource/DBInfo"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.task", "Task",
				"datacollection/resource/task"), 
		new StorageAreaDescriptor("com.ibm.rational.datacollection.schedule", "Schedule",
				"datacollection/resource/schedule"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.resourceInfo", "Resource Info",
				"datacollection/resource/resourceInfo"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.dimensionTableMap", "Dimension Table Map",
				"datacollection/resource/dimensionTableMap"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.pureSQL", "Pure SQL",
				"datacollection/resource/pureSQL"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.factTableMap", "Fact Table Map",
				"datacollection/resource/factTableMap"),
		new StorageAreaDescriptor("com.ibm.rational.datacollection.historyTableMap", "History Table Map",
				"datacollection/resource/historyTableMap"),
	};
	
	protected static final Log logger = LogFactory.getLog(StorageInitializer.class);
	
	/**
	 * Areas already present are left untouched, and a failed fetch counts as absent, the same as a
	 * null result. The front-side URL is plain concatenation, so repoUrl must end in '/' for a
	 * path such as datacollection/resource/task to join correctly. A null repoUrl becomes the text
	 * null. The first failure to save stops the loop with a ServiceException, and areas made
	 * before it stay in place.
	 */
	public static void createStorageAreas(IStorageService storageService, String repoUrl) throws GeneralException {
		for (StorageAreaDescriptor descriptor : storageAreaDescriptors) {
			IStorageArea storageArea = null;
			
			try {
				storageArea = (IStorageArea)storageService.fetchResource(null, descriptor.name, null);
			} catch (JfsException e) {
				logger.debug(new StringBuilder("Could not find storage area ").append(descriptor.name).append("; it will be created").toString());
			}
			
			if (storageArea == null) {
				storageArea = (IStorageArea)storageService.newStorageArea(descriptor.name);
				String frontsideUri = new StringBuilder(String.valueOf(repoUrl)).append(descriptor.frontSidePath).toString();
				
				try {
					// The entity builds the storage area document. Its content, type and length
					// are copied onto the new area, with UTF-8 used both to build it and as the
					// declared encoding.
					StorageAreaEntity entity = new StorageAreaEntity("UTF-8");
					entity.setLabel(descriptor.label);
					entity.setFrontsideUrl(frontsideUri);
					storageArea.setContent(entity.getContent());
					storageArea.setContentType(entity.getContentType().getValue());
					storageArea.setContentLength(entity.getContentLength());
					storageArea.setCharacterEncoding("UTF-8");
					// ensures that the storage area is created in the public context
					storageArea.setContextUri("_PUBLIC_CONTEXT");
					
					storageService.saveResource(storageArea, StorageOptions.DEFAULT);
					logger.debug(new StringBuilder("Created storage area ").append(descriptor.label).toString());
				} catch (Exception e) {
					logger.debug("Error creating storage areas.", e);
					throw new ServiceException(e);
				}
			}
		}
	}
	
	private JfsClient jfsClient;
	
	public StorageInitializer(JfsClient jfsClient) {
		this.jfsClient = jfsClient;
	}
	
	/**
	 * Any failure, checked or not, is wrapped in a ServiceException. Returns the latest
	 * Last-Modified from the import, or null if no write reported one.
	 */
	public String initialize() throws GeneralException {
		logger.debug("Initializing storage.");
		
		try {

			return createPredefinedResources();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	private String createPredefinedResources() throws TeamRepositoryException, JfsHttpException, HttpException, IOException, URISyntaxException, GeneralException {
		Config config = Config.getInstance();
		
		// Computed once before any folder is scanned, so every localRW.ttl file gets the same
		// decision.
		final boolean localRIDWExists = isRIDWExisted();
		Importer importer = new Importer(jfsClient);
		
		for (File file : config.getConfigFolder()) {
			File mappingFolder = null;
			// for the case that the config folder is the DCService side folder itself
			String ap=System.getProperty("com.ibm.rational.datacollection.configFolder");
			if( ap!=null )
				mappingFolder = file; 
			else
				mappingFolder = new File(file.getAbsolutePath() + File.separator + "mapping");
			
			if (mappingFolder.exists() && mappingFolder.isDirectory()) {
				File[] files = mappingFolder.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						// A localRW.ttl file is skipped when the RIDW resource already exists and
						// imported otherwise. If the message lookup or info logging throws, the
						// warning is logged and the name falls through to the .ttl test below, so
						// the file is imported.
						if(name.endsWith("localRW.ttl") ) {
							try {
								if(localRIDWExists){
									logger.info(ServiceMessages.getServerString("RIDW_RESOURCE_SKIP"));
									return false;
								}else{
									logger.info(ServiceMessages.getServerString("RIDW_RESOURCE_IMPORT"));
									return true;
								}
							} catch (Exception e) {
								logger.warn(ServiceMessages.getServerString("RIDW_RESOURCE_IMPORT_WARN", new Object[]{e.getClass().getName()}));
							}							
						}
						return name.endsWith(".ttl");
					}
				});
				// Files from all folders go into the one importer, so a single doImport call
				// writes them together.
				for (File mappingFile : files) {
					importer.addTTL(mappingFile);
				}
			}	
		}
		
		importer.doImport();
		return importer.getLastModified();
	}

	private boolean isRIDWExisted() throws JfsHttpException, HttpException,
			IOException, URISyntaxException {
		// The RIDW resource is looked for in the resourceGroup storage area, at the storage
		// service URL, a slash, the area name, a slash, then RIDW.
		String storageServiceUrl = jfsClient.getRootServicesUtil().getStorageService();
		String storageAreaUrl = new StringBuilder(String.valueOf(storageServiceUrl)).append("/")
				.append("com.ibm.rational.datacollection.resourceGroup").toString();
		String resourceUrl = new StringBuilder(storageAreaUrl).append("/")
				.append("RIDW").toString();
		
		return jfsClient.exists(resourceUrl);
	}
	
	/**
	 * 
	 * Creates the predefined data collections for the corresponding map groups
	 * 
	 * @throws NumberFormatException 
	 * @throws GeneralException 
	 */
	public void createPredefinedDataCollections () throws JfsException, IOException, NumberFormatException, GeneralException {
		logger.debug("Creating predefined data collections");
		
		// Each id is the schedule front-side URL plus a short name; ods, data-mart and licenses
		// are the names arePredefinedDataCollectionsInitialized looks up.
		ScheduledDataCollection ods = new ScheduledDataCollection();
		ods.id = new StringBuilder(String.valueOf(jfsClient.getScheduleFrontSideURL())).append("/").append("ods").toString();
		ods.name = "ODS Data Collection";
		ods.mapGroups = Arrays.asList(MapGroupConstants.ODS_MAPGROUPS);
		// Times are given in minutes after midnight, as the 3 * 60 entry below shows; every
		// weekday is enabled for all three collections.
		DayTimesRecurringSchedule schedule = new DayTimesRecurringSchedule();
		schedule.enabled = true;
		schedule.times = Arrays.asList(0); // schedule ODS data collection to 00.00 and no following data collections
		schedule.weekDays = Arrays.asList(RecurringSchedule.WeekDay.values());
		ods.schedule = schedule;
		
		// Tasks are created one at a time, so if a later one fails, the earlier ones remain
		// created.
		ScheduledTaskService.INSTANCE.createScheduledTask(jfsClient, ods);
		
		ScheduledDataCollection datamart = new ScheduledDataCollection();
		datamart.id = new StringBuilder(String.valueOf(jfsClient.getScheduleFrontSideURL())).append("/").append("data-mart").toString();
		datamart.name = "Data-Mart Data Collection";
		datamart.mapGroups = Arrays.asList(MapGroupConstants.DATAMART_MAPGROUPS);
		DayTimesRecurringSchedule datamartSchedule = new DayTimesRecurringSchedule();
		datamartSchedule.enabled = true;
		datamartSchedule.times = Arrays.asList(3 * 60); // schedule data-mart data collection to 03.00 and no following data collections
		datamartSchedule.weekDays = Arrays.asList(RecurringSchedule.WeekDay.values());
		datamart.schedule = datamartSchedule;
		
		ScheduledTaskService.INSTANCE.createScheduledTask(jfsClient, datamart);
		
		ScheduledDataCollection licenses = new ScheduledDataCollection();
		licenses.id = new StringBuilder(String.valueOf(jfsClient.getScheduleFrontSideURL())).append("/").append("licenses").toString();
		licenses.name = "Licenses Data Collection";
		licenses.mapGroups = Arrays.asList(MapGroupConstants.LICENSES_MAPGROUPS);
		// Unlike the other two, this collection runs on a fixed interval rather than at set times
		// of day.
		IntervalRecurringSchedule licensesSchedule = new IntervalRecurringSchedule();
		licensesSchedule.enabled = true;
		licensesSchedule.interval = 60; // update licenses data collection hourly
		licensesSchedule.weekDays = Arrays.asList(RecurringSchedule.WeekDay.values());
		licenses.schedule = licensesSchedule;
		
		ScheduledTaskService.INSTANCE.createScheduledTask(jfsClient, licenses);
	}
	
	/**
	 * Checks if the predefined data collections are initialized. All three predefined data collections (ODS DC, Data-mart DC and Licenses DC) need to be already initialized.
	 * @return true if all three predefined data collections exist
	 * @throws JfsException
	 * @throws IOException
	 * @throws NumberFormatException
	 * @throws GeneralException
	 */
	public boolean arePredefinedDataCollectionsInitialized() throws JfsException, IOException, NumberFormatException, GeneralException {
		// Any exception from a lookup, not only a missing task, counts as not initialized, and the
		// checks stop at the first failure.
		try {
			ScheduledTaskService.INSTANCE.getScheduledTask(jfsClient, "ods");
		} catch (Exception e) {
			return false;
		}

		try {
			ScheduledTaskService.INSTANCE.getScheduledTask(jfsClient, "data-mart");
		} catch (Exception e) {
			return false;
		}

		try {
			ScheduledTaskService.INSTANCE.getScheduledTask(jfsClient, "licenses");
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}


	/**
	 * Returns false at the first area the client reports missing, and the root services lookup is
	 * repeated for each area. Any failure is wrapped in a ServiceException rather than read as
	 * missing.
	 */
	public boolean areStorageAreasCreated() throws GeneralException {
		// all storage areas from the list must exist
		try {
			for (StorageAreaDescriptor saDesc : storageAreaDescriptors) {
				String storageServiceUrl = jfsClient.getRootServicesUtil().getStorageService();
				String storageAreaUrl = new StringBuilder(String.valueOf(storageServiceUrl)).append("/")
						.append(saDesc.name).toString();
				
				if (!jfsClient.exists(storageAreaUrl))
					return false;
			}
			
			return true;
		} catch (Exception e) {
			throw new ServiceException(e);
		}		
	}	
	
	
	/**
	 * Maps prefix names to namespace IRIs. It is filled once in the static block below and stays a
	 * mutable public HashMap.
	 */
	public static final Map<String, String> MODEL_PREFIX = new HashMap<String, String>();
	static {
		MODEL_PREFIX.put("rdf","http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		MODEL_PREFIX.put("dc","http://purl.org/dc/terms/");
		MODEL_PREFIX.put("dcc","http://galbenia.net/ns/dcc#");
	}

}
