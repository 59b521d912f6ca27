/*
 * Converts old buildmaps, stored as RDF resources and found through SPARQL, into buildmap items,
 * handling one build definition at a time. migrate loads or creates a MigrationInfo per build
 * definition and one with no build definition for the run as a whole, counts old buildmaps per
 * definition and sorts the definitions by priority. It then turns off indexing on two storage
 * areas and calls doMigration. doMigration converts each eligible old buildmap, puts every handled
 * slug on deletionQueue for a separate deleter thread, saves progress to MigrationInfo items and
 * sleeps so the work stays busy about LOAD percent of the time. A poison slug stops the deleter
 * once the work is done.
 */
package com.ibm.team.enterprise.build.buildmap.compatability.migration;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.internal.IBuildMapMigrationInfoService;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationState;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.util.InListIteratorAdapter;
import com.ibm.team.enterprise.build.buildmap.compatability.migration.internal.PriorityMatcher;
import com.ibm.team.enterprise.build.buildmap.compatability.util.BuildMapConversionUtil;
import com.ibm.team.enterprise.build.buildmap.compatability.util.Messages;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
import com.ibm.team.enterprise.feed.common.ChangeEventHelper;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTaskContext;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.jfs.sdk.common.IndexingInProgressException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.query.ISparqlBinding;
import com.ibm.team.jfs.sdk.query.ISparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlQuery;
import com.ibm.team.jfs.sdk.query.ISparqlQueryService;
import com.ibm.team.jfs.sdk.query.ISparqlSelectResult;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Migrates buildmaps stored as RDF to buildmap items.
 * 
 */
@SuppressWarnings("nls")
public class BuildMapMigration extends AbstractMigrationTask {

	/**
	 * Returns one row per build definition UUID with the number of resources that name it under
	 * either of two predicate namespaces. BuildMapCounter reads the rows, and the set of UUIDs it
	 * keeps decides which definitions migrate works on.
	 */
	protected static final String OLD_BUILD_MAP_COUNT_QUERY = 
            "PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> " + 
            "PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> " + 
            "PREFIX dcterms: <http://purl.org/dc/terms/> " +
            "SELECT ?buildDefinition (COUNT(?resource) as ?count)" +
            "WHERE { " +
                "{ ?resource buildmap:buildDefinitionUUID ?buildDefinition. } " + 
                "UNION " +
                "{ ?resource buildmap3x:buildDefinitionUUID ?buildDefinition. } " +
            "} " +
            "GROUP BY ?buildDefinition ";


	/**
	 * Public and static, so the inner collector and deleter classes log through the same logger.
	 */
	public static Log logger = LogFactory.getLog(BuildMapMigration.class);

	/**
	 * Key read from the migration configuration by initLoad; only an Integer value is used.
	 */
	public static final String LOAD_VAR = "buildMapLoad";
	/**
	 * Key read from the migration configuration by getPriorities; its value is taken as a file
	 * path.
	 */
	public static final String PRIORITIES_FILE_VAR = "buildMapPriorityFile";
	/**
	 * Number of buildmaps, counted over all definitions together, between progress saves and
	 * throttle sleeps in doMigration.
	 */
	protected static final int BLOCK_SIZE = 1000;
	/**
	 * Percent of wall time the migration should spend working. It is static and initLoad
	 * overwrites it, so a value set once stays for later instances in the same class loader.
	 */
	protected static int LOAD = 75;
	/**
	 * Marks a slug that already carries a revision; doMigration also appends it with a revision to
	 * build the v5 slug.
	 */
	static final String REVISION_TAG = "?revision=";
	/**
	 * Sentinel put on deletionQueue after all real slugs; the deleter thread returns when it takes
	 * this value instead of deleting.
	 */
	protected static final String POISON_SLUG = "P";
	/**
	 * Unbounded FIFO queue shared by doMigration, which adds slugs, and BuildMapMigrationDeleter,
	 * which takes them, so deleting old buildmaps overlaps with converting the next ones.
	 */
	protected BlockingQueue<String> deletionQueue = new LinkedBlockingQueue<String>();

	/**
	 * Thread that drains deletionQueue and deletes the old buildmap for each slug until it takes
	 * POISON_SLUG or is interrupted.
	 */
	protected class BuildMapMigrationDeleter extends Thread {
		protected IInternalBuildMapService oldBMs;
		protected TeamServiceContext context;

		protected BuildMapMigrationDeleter(IInternalBuildMapService oldBuildMapService, 
										TeamServiceContext context, String name) {
			super (name);
			this.oldBMs = oldBuildMapService;
			this.context = context;
		}

		public void run() {
			// A new thread needs its own service context before it calls services; migrate passes
			// a duplicate of its own context.
			TeamServiceContext.setCurrent(this.context);
			String slug;
			while (true) {
				try {
					// Blocks until a slug is available, so the thread idles between conversions
					// instead of spinning.
					slug = deletionQueue.take();
					// Because the queue is FIFO and migrate puts the poison last, every slug
					// queued before it has been handled by the time the thread returns.
					if (POISON_SLUG.equals(slug)) {
						return;
					}
					try {
						// A failed delete is logged and the loop goes on, so one bad slug does not
						// stop later deletions; the old buildmap simply stays.
						oldBMs.deleteBuildMapFromSlugThrowingException(slug);
					} catch (Exception e) {
						if (logger.isInfoEnabled()) {
							logger.info("Failure deleting old buildmap: " + slug);
						}
					}
				} catch (InterruptedException e) {
					// Interruption ends the thread, and whatever is still queued is left
					// undeleted; the count is logged.
					logger.warn("BuildMapMigrationDeleter was interrupted, exiting.  There are " + 
								deletionQueue.size() + " items left in queue");
					return;
				}
			}
		}

	}

	/**
	 * Collects the rows of OLD_BUILD_MAP_COUNT_QUERY into a map from build definition UUID to
	 * buildmap count.
	 */
	protected class BuildMapCounter implements ISparqlCollector {

		private Map<UUID, Integer> countMap = new HashMap<UUID, Integer> ();

		public Map<UUID, Integer> getCounts()
		{
			return countMap;
		}

		public boolean acceptResult(ISparqlSelectResult result)
		{
			// Starts at -1 so that a row whose count is missing or unparsable fails the check
			// below and is dropped.
			int count = -1;
			UUID buildDef = null;
			for(ISparqlBinding b : result.getBindings()) {
				if("count".equals(b.getName())) {
					try {
						// Parses the literal's lexical form, for example "42" gives 42; a bad
						// number logs a warning and leaves count at -1.
						count = Integer.valueOf(b.getLiteralLexicalForm());
					} catch(NumberFormatException e) {
						logger.warn("Count returned bad number format, skipping buildDefintion", e);;
					}
				} else if ("buildDefinition".equals(b.getName())) {
					String temp = b.getLiteralLexicalForm();
					try {
						// Any parse failure is logged and buildDef stays null, which drops the
						// row.
						buildDef = UUID.valueOf(temp);
					} catch (Exception e) {
						logger.warn("Invalid Build Definition UUID: " + temp);
					}
				}
			}
			// Only rows with a positive count and a valid UUID are kept; a second row for the same
			// UUID replaces the earlier count.
			if(count > 0 && buildDef != null) {
				countMap.put(buildDef, count);
			}
			// Returns true for every row, bad rows included.
			return true;
		}

		public boolean acceptModel(Model model)
		{
			return false;
		}
	}
	
	/**
	 * Collects the slug of each row of the per-definition query, which is the text after the last
	 * "/" of the resource URI.
	 */
	protected class BuildMapCollector implements ISparqlCollector {

		private List<String> slugs = new ArrayList<String>();
		
		public List<String> getSlugs() {
			return slugs;
		}
		public boolean acceptResult(ISparqlSelectResult result) {
			String slug = null;
			for(ISparqlBinding b : result.getBindings()) {
				if("resource".equals(b.getName())) {
					slug = b.getURI();
					// A row with no URI, or an empty one, is skipped without adding anything.
					if( slug == null || slug.isEmpty() ) {
						logger.debug("Null slug, skipping");
						return true;
					}
					// For example a URI ending in "/buildmap/abc" gives "abc"; a URI with no "/"
					// is kept whole, and one ending in "/" gives an empty slug that the next check
					// skips.
					slug = slug.substring(slug.lastIndexOf("/") + 1);
					if(slug == null || slug.isEmpty()) {
						logger.warn("slug: " + slug + " is in unrecognized format, skipping");
						return true;
					}
				}
			}
			// A row with no "resource" binding leaves slug null and adds nothing.
			if( slug != null && ! slug.isEmpty()) {
				slugs.add( slug );
			}
			return true;
		}

		public boolean acceptModel(Model model) {
			return false;
		}
		
	}

	/**
	 * Returns the priority file named in the migration configuration if it exists, otherwise null;
	 * sortBuildDefinitions then falls back to a matcher built from an empty string.
	 */
	protected File getPriorities() {
		String priorityFile = (String) context.getMigrationConfigurationProperty(PRIORITIES_FILE_VAR);
		if(priorityFile != null && !priorityFile.isEmpty()) {
			File file = new File (priorityFile);
			if(file.exists()) {
				return file;
			} else {
				logger.warn("Specified Priority File " + file.getPath() + " does not exist");
			}
		} else {
			logger.info("no priority file specified");
		}
		return null;
	}

	/**
	 * Fetches the named storage area with its content, reads that content into a string, sets the
	 * given indexer and saves the area. The string is returned so migrate can later hand it to
	 * setStorageAreaContent. Returns null when the area is gone, not found or marked deleted, and
	 * migrate treats null as nothing to write back.
	 */
	protected String setStorageAreaIndexing(String storageAreaName, IStorageArea.Indexer indexer) throws JfsException, IOException {
		IStorageArea sa;
        try {
			sa = (IStorageArea) getService(IStorageService.class).fetchResource(
					null, storageAreaName, StorageOptions.fetchWithContent());
		} catch (ResourceGoneException e) {
			return null;
        } catch (ResourceNotFoundException e) {
        	return null;
        }
        if (sa == null || sa.isDeleted()) {
        	return null;
		}

        // The content is read before setIndexer and save, so the returned text is the area as it
        // was fetched.
        InputStream is = sa.getContent();
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader reader = new InputStreamReader(is, sa.getCharacterEncoding());
			// Reads in 8096-character chunks and appends until read returns -1.
			char[] chars = new char[8096];
			for (int length; (length = reader.read(chars)) >= 0; sb.append(chars, 0, length));
		} finally {
			// Closes the stream in finally, so it is released even if decoding or reading fails.
			is.close();
		}

        sa.setIndexer(indexer);
    	getService(IStorageService.class).save(sa);

        return sb.toString();
    }
	
	/**
	 * Writes the given string back as the area's content, encoded as UTF-8 and with the encoding
	 * recorded to match, then saves the area. It is fetched without content because the content is
	 * replaced here.
	 */
	protected void setStorageAreaContent(String storageAreaName, String content) throws JfsException, IOException {
        IStorageArea sa = (IStorageArea) getService(IStorageService.class).fetchResource(null, storageAreaName, StorageOptions.DEFAULT);
        sa.setContent(new ByteArrayInputStream(content.getBytes("UTF-8")));
		sa.setContentLength(content.length());
		sa.setCharacterEncoding("UTF-8");
		getService(IStorageService.class).save(sa);
    }
	
	/**
	 * Overrides LOAD only with an Integer from 1 to 100; for example 50 makes the migration aim
	 * for half busy, half sleeping. A missing property, a non-Integer or an out-of-range value
	 * keeps the current LOAD.
	 */
	protected void initLoad() {
		Object load = context.getMigrationConfigurationProperty(LOAD_VAR);
		if(load != null && load instanceof Integer) {
			try {
				int i = (Integer) load;
				if(i > 0 && i <= 100) {
					logger.debug("Using " + i + " as LOAD");
					LOAD=i;
				} else {
					logger.warn("Read load env as " + i + " but value must be > 0 and <= 100, using " + LOAD);
				}
			} catch (NumberFormatException e) {
				logger.warn(LOAD_VAR + " was not a valid double > 0 and <= 100, using " + LOAD);
			}		
		}
	}

	@Override
	public void init(IMigrationTaskContext context) {
		super.init(context);
	}

	/**
	 * Returns false if the count query fails, before any indexing change or deleter thread;
	 * otherwise returns what doMigration returns. The order matters: infos are prepared,
	 * definitions sorted, the run info marked COMPLETE, indexing turned off, then the deleter is
	 * started before conversion and stopped after.
	 */
	@Override
	public boolean migrate() throws TeamRepositoryException {

		// The run-level info has no build definition; a stored one found below replaces this fresh
		// item so a rerun updates the same record.
		MigrationInfo bogusInfo = createMigrationInfo();
		boolean successful = true;
		MigrationInfo[] infos = getMigrationInfos();
		HashMap<UUID, MigrationInfo> infoMap = new HashMap<UUID, MigrationInfo> ();

		// On a rerun, stored infos are turned into working copies keyed by build definition UUID
		// so they can be changed and saved again.
		if(infos.length != 0) {
			logger.info("Completing previously started migration");
			for(int i = 0; i < infos.length; i++) {
				if(infos[i].getBuildDefinition() == null) {
					bogusInfo = (MigrationInfo) infos[i].getWorkingCopy();
				} else {
					UUID uuid = infos[i].getBuildDefinition() == null ? null : infos[i].getBuildDefinition().getItemId();
					infoMap.put(uuid, (MigrationInfo) infos[i].getWorkingCopy());
				}
			}
		}
		/* Add a MigrationInfo in PROCESSING state for every dependency build definition
			that does not have one yet. */

		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel defQueryModel = (BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
        // Selects every build definition whose configuration elements include any of three element
        // IDs; these are the dependency builds that get a PROCESSING info.
        IItemQuery allDepBuildsQuery = IItemQuery.FACTORY.newInstance(defQueryModel);
        IPredicate one = defQueryModel.configurationElements().elementId()._eq("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement");
        IPredicate two = defQueryModel.configurationElements().elementId()._eq("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement");
        IPredicate three = defQueryModel.configurationElements().elementId()._eq("com.ibm.teamz.build.dependency");
        allDepBuildsQuery.filter(one._or(two)._or(three));
        // Pages hold 512 handles; the loop handles the current page and then fetches the next one
        // with the page token until hasNext is false.
        IItemQueryPage depBuildDefs = getService(IQueryService.class).queryItems(allDepBuildsQuery, new Object[0], 512);
        
        while (true) {
        	IItemHandle[] handles;
            int length = (handles = depBuildDefs.handlesAsArray()).length;
            for(int i = 0; i < length; i++) {
                IItemHandle bldHandle = handles[i];
                // Only definitions without an info get a new one, so states kept from an earlier
                // run are not reset here.
                if( ! infoMap.containsKey(bldHandle.getItemId())) {
                	MigrationInfo info = createMigrationInfo();
                	info.setBuildDefinition((IBuildDefinitionHandle) bldHandle);
                	info.setState(MigrationState.PROCESSING_LITERAL);
                	// The saved working copy replaces the local object; if saving fails
                	// storeMigrationInfo returns the unsaved one.
                	info = storeMigrationInfo(info);
                	infoMap.put(bldHandle.getItemId(), info); 
                }
            }
            if(! depBuildDefs.hasNext()) {
            	break;
            }
        	depBuildDefs = (IItemQueryPage) getService(IQueryService.class).fetchPage(depBuildDefs.getToken(), depBuildDefs.getNextStartPosition(), 512);
        }
		
		bogusInfo.setState (MigrationState.PENDING_LITERAL);
		bogusInfo = storeMigrationInfo(bogusInfo);
		IInternalBuildMapService oldBMs = getService(IInternalBuildMapService.class);
		IBuildMapService newBMs = getService(IBuildMapService.class);

		/* Get count of buildmaps to migrate by buildDefinition (also provides distinct set of build definitions to deal with) */
		BuildMapCounter buildMapCounter = new BuildMapCounter();
		try {
			logger.debug("Getting count for old buildmaps to migrate");
		    // Uses ISparqlQuery.CURRENT_TIME as the index time, while doMigration passes null for
		    // its per-definition queries.
		    executeQuery(OLD_BUILD_MAP_COUNT_QUERY, buildMapCounter, ISparqlQuery.CURRENT_TIME);
		} catch (JfsException e) {
			logger.error("Failure to query old buildmap counts to migrate", e);
			return false;
		}
		
		// Handles are built from the keys of the count map. The loop below pairs items[i] with
		// bldDefHndls[i], so it relies on the fetch keeping the order of the handles.
		IBuildDefinitionHandle[] bldDefHndls = new IBuildDefinitionHandle[buildMapCounter.getCounts().keySet().size()];

		int pos = 0;
		for (UUID uuid : buildMapCounter.getCounts().keySet()) {
			bldDefHndls[pos++] = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(uuid, null);
		}

		/* fetch the build definitions; a null entry means the build definition could not be retrieved */
		logger.debug("Retrieving relevant build Definitions");
		IItem[] items = Utils.getItemsFromRepository(getService(IRepositoryItemService.class), bldDefHndls,
				new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS, IBuildDefinition.PROPERTY_ID, 
					IBuildDefinition.PROPERTY_PROCESS_AREA, IBuildDefinition.ITEM_ID_PROPERTY});

		IBuildDefinitionHandle[] bldDefs = new IBuildDefinitionHandle[items.length];
		HashSet<UUID> processAreas = new HashSet<UUID> ();
		HashSet<UUID> bldDefsToMigrate = new HashSet<UUID> ();
		for (int i = 0; i < items.length; i++) {
			// A definition that cannot be fetched keeps its bare handle; because that handle is
			// not an IBuildDefinition, doMigration only queues its buildmaps for deletion.
			if (items[i] == null) {
				bldDefs[i] = bldDefHndls[i];
				if (logger.isInfoEnabled()) {
					logger.info("Build Definition " + printableName(bldDefHndls[i]) + " could not be retieved, " + 
								"all related buildmaps will be deleted");
				}
			} else {
				IBuildDefinition bd = (IBuildDefinition) items[i];
				// Process areas of the fetched definitions feed sortBuildDefinitions, which only
				// looks them up when there is more than one.
				if (bd.getProcessArea()!=null && bd.getProcessArea().getItemId()!=null) {
					processAreas.add(bd.getProcessArea().getItemId());
				}

				bldDefs[i] = (IBuildDefinitionHandle) items[i];
			}
			UUID uuid = bldDefs[i].getItemId();
			MigrationInfo info;
			// A fetched definition with old buildmaps but no info was not found by the dependency
			// query, so it is marked COMPLETE with zero counts and never migrated. A bare handle
			// with no info falls through to PENDING so its buildmaps are deleted.
			if (!infoMap.containsKey(uuid)) {
				info = createMigrationInfo();
				info.setBuildDefinition(bldDefs[i]);
				/* An existing build definition that is not a dependency build is not migrated */
				if (bldDefs[i] instanceof IBuildDefinition) {
					logger.warn("Found buildmaps for build definition " + printableName(bldDefs[i]) + " that wasn't found "  +
							"to be a dependency build, and has unrecognized configuration: " + 
							((IBuildDefinition) bldDefs[i]).getConfigurationElements() + ", ignoring" );
					info.setState(MigrationState.COMPLETE_LITERAL);
					info.setMigrated(0);
					info.setRemaining(0);
					info = storeMigrationInfo(info);
					infoMap.put(uuid, info);
					continue;
				}
			} else {
				info = infoMap.get(uuid);
		
				// State values above 1 cover MIGRATING and COMPLETE. A COMPLETE info with nothing
				// remaining is skipped when it migrated none or at least the current count; for
				// example migrated 120 with 30 still found is skipped, but migrated 10 with 30
				// found is migrated again. Every other case is reset to PENDING below.
				if (1 < info.getState().getValue()) {
					/* 3 is COMPLETE */
					if(info.getRemaining() == 0 &&
						(info.getMigrated() == 0 || info.getMigrated() >= buildMapCounter.getCounts().get(uuid)) &&
						3 == info.getState().getValue()) {
						if (logger.isInfoEnabled()) {
							logger.info("Build Definition " + printableName(bldDefs[i]) + 
										" is still reporting build maps to migrate, but is COMPLETE and has migrated all items, "+
										"maybe problem with deletion / indexing?  Skipping build Definition");
						}
						continue;
					}
					logger.info("Build Definition " + printableName(bldDefs[i]) + 
								" had already started migration and is in state: " + 
								info.getState() + " but sill has items to migrate");
				}
			}
			bldDefsToMigrate.add(uuid);
			// Remaining is reset to the current count, for example 30, and doMigration counts it
			// down by one per slug handled.
			info.setRemaining(buildMapCounter.getCounts().get(uuid));
			info.setState(MigrationState.PENDING_LITERAL);
			info = storeMigrationInfo(info);

			infoMap.put(uuid, info);
		}
		// Infos for definitions not being migrated this run, such as dependency builds with no old
		// buildmaps or skipped COMPLETE ones, are marked COMPLETE so hasMigrationCompleted can
		// become true.
		for (UUID key : infoMap.keySet()) {
			if (!bldDefsToMigrate.contains(key)) {
				MigrationInfo info = infoMap.get(key);
				if (info.getState().getValue() != 3) {
					info.setState(MigrationState.COMPLETE_LITERAL);
					info = storeMigrationInfo(info);
					infoMap.put(key, info);
				}
			}
		}
		
		/* sort the build definitions in priority */
		sortBuildDefinitions(bldDefs, processAreas);
		// The list is a view of the array after sorting, so doMigration walks the definitions in
		// priority order.
		List<IBuildDefinitionHandle> defs = Arrays.asList(bldDefs);

		/* Ready to do work, mark the overall migration info as COMPLETE */
		bogusInfo.setState(MigrationState.COMPLETE_LITERAL);
		bogusInfo = storeMigrationInfo(bogusInfo);

	    // Must run before doMigration, which reads LOAD for its sleeps and time estimates.
	    initLoad();

		/* Disable indexing on buildmap storage area before processing */
        String content1 = null, content2 = null;
        try {
	        // The returned contents are kept so the finally block below can write them back. If
	        // the first call throws, content2 stays null and teamz_buildmap is not written back.
	        content1 = setStorageAreaIndexing("enterprise_buildmap", IStorageArea.Indexer.NONE);
	        content2 = setStorageAreaIndexing("teamz_buildmap", IStorageArea.Indexer.NONE);
        } catch (Exception e) {
        	logger.warn("Exception caught while disabling indexing on old buildmap storage areas, "
        			  + "this may affect performance of migration", e);
		} 
        
        // Start up deletion thread for buildmaps after conversion
        BuildMapMigrationDeleter deleter = new BuildMapMigrationDeleter(getService(IInternalBuildMapService.class),
        																TeamServiceContext.duplicateContext(),
        																"BuildMap Migration Deleter");
        // Started before conversion so deletions run while later buildmaps convert; it gets a
        // duplicated context because it runs on its own thread.
        deleter.start();
        
        if(logger.isInfoEnabled()) {
        	logger.info("Build Map Migration work is starting for " + defs.size() + " build definitions");
        }
            
        try {
        	// The finally block runs even if doMigration throws.
        	successful = doMigration(defs, infoMap, oldBMs, newBMs);
        } finally {
	        /* Re-Enable indexing on buildmap storage area */
	        if (!successful && content1 != null) {
		        try {
			        setStorageAreaContent("enterprise_buildmap", content1);
		        } catch (Exception e) {
		        	logger.warn("Exception caught trying to re-enable indexing on enterprise_buildmap");
		        }
	        }
	         /* unlike enterprise_buildmap above, indexing on teamz_buildmap is
	         	restored whatever the outcome of the migration. */
	       
	         if (content2 != null) {
	         	try {
	         		setStorageAreaContent("teamz_buildmap", content2);
	        	} catch (Exception e) {
	         		logger.warn("Exception caught trying to re-enable indexing on teamz_buildmap");
	         	}
	        }
        }
        try {
	        // The poison goes in after every real slug has been queued, and join waits until the
	        // deleter has handled all of them and returned.
	        deletionQueue.put(POISON_SLUG); /* Kill thread, we're done */
	        deleter.join();
        } catch (InterruptedException e) {
        	// If interrupted, migrate returns without waiting, and the deleter may still be
        	// working through the queue.
        	logger.warn("Interrupted before I could join with BuildMap Migration Deleter");
        }
		return successful;
	}


	/**
	 * Handle the actual migration work
	 * @param defs
	 * @param infoMap
	 * @param oldBMs
	 * @param newBMs
	 */
	private boolean doMigration(Collection<IBuildDefinitionHandle> defs, 
								Map<UUID, MigrationInfo> infoMap, 
								IInternalBuildMapService oldBMs, 
								IBuildMapService newBMs) {
		// Returns false if the slug query failed for any definition; errors on single buildmaps
		// are logged but do not change the result.
		boolean successful = true;
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		// Looks for an existing non-temporary buildmap item for a buildable file and build
		// definition. The two UUID arguments are bound in that order on each call below.
		IItemQuery buildmapQuery = IItemQuery.FACTORY.newInstance(model);
		// Non-temporary buildmaps for a given buildable file and build definition
		buildmapQuery.filter  (model.temporary()._isFalse()._and(
							   model.buildableFile().itemId()
										  ._eq(buildmapQuery.newUUIDArg())._and(
								model.buildDefinition().itemId()
										  ._eq(buildmapQuery.newUUIDArg()))));
		buildmapQuery.distinct();
		
		// count is the total number of slugs handled across all definitions, totalDuration sums
		// the busy time of finished blocks, and blockStart marks when the current block began.
		int count = 0;
		long totalDuration = 0;
		long blockStart = System.currentTimeMillis();
		for (IBuildDefinitionHandle bldDef : defs) {
			UUID uuid = bldDef.getItemId();
			MigrationInfo info = infoMap.get(uuid);
			if (info.getState().getValue() == 3) {
				continue;	/* COMPLETE: already migrated or ignored */
			}
			List<String> slugs;
			try {
				// A null index time is passed; a JfsException skips this definition and makes the
				// whole result false.
				slugs = getBuildMapsToMigrate(uuid, null);
			} catch (JfsException e) {
				logger.warn("Failure to retrieve slugs for migrating " + printableName(bldDef) + 
						", skipping and trying next buildDefinition", e);
				successful = false;
				continue;
			}

			info.setState(MigrationState.MIGRATING_LITERAL);
			long infoStartTime = System.currentTimeMillis();
			// An existing start time from an earlier run is kept, so the reported start is when
			// migration of this definition first began.
			if (info.getStartTime() == null) {
				info.setStartTime(new Timestamp (infoStartTime));
			}
			// Fired while the state is MIGRATING, so the event uses the starting title and the
			// remaining count.
			fireChangeEvent(info, bldDef);
			info = storeMigrationInfo(info);
			if (logger.isInfoEnabled()) {
				if (count > 0) {
					// Average milliseconds per buildmap over all work so far. For example with
					// 9000 ms of finished blocks, 1000 ms in the current one and count 2000,
					// average is 5 ms. For 6000 slugs at LOAD 75 the estimate is
					// 100*6000*5/(75*60000), about 0.67 minutes, since dividing by LOAD allows for
					// the sleeps.
					double average = 1.0 * (System.currentTimeMillis() + totalDuration - blockStart) / count;
					logger.info("Beginning migration of " + slugs.size() + " buildmaps for buildDefinition: " 
						+ printableName(bldDef) +	", we expect this to take approximately "
						+ 100 * slugs.size() * average / (LOAD * 1000 * 60) + " minutes (" + average + "ms per buildmap)");
				} else {
					logger.info("Beginning migration of " + slugs.size() + " buildmaps for buildDefinition: "
						+ printableName(bldDef));
				}
			}

			/* For each buildmap in build definition */
			for (String slug : slugs) {

				// Fires at count 1000, 2000 and so on (count > 1 excludes the start). count is
				// global, so a block boundary can fall in the middle of a definition.
				if (count % BLOCK_SIZE == 0 && count > 1) {
					/* Every BLOCK_SIZE items, save progress and sleep so that the migration
					   is busy roughly LOAD percent of the time. */
					long blockDuration = System.currentTimeMillis() - blockStart;
					totalDuration +=  blockDuration;
					// Charges only the time since the later of the block start and this
					// definition's start, so work done for an earlier definition in the same block
					// is not counted here.
					info.setDuration(info.getDuration() + (System.currentTimeMillis() - Math.max(blockStart, infoStartTime)) );
					info = storeMigrationInfo(info);

					// Sleep is the busy time of one block scaled by (100-LOAD)/LOAD. For example
					// LOAD 75, totalDuration 20000 ms and count 2000 give 10 ms per item, 10000 ms
					// per block and a 3333 ms sleep, so about 75% of the time is busy.
					Long sleep_time = Math.round ((100.0 - LOAD)/LOAD * 1000.0 * totalDuration/count);
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("Buildmap migration sleeping for " + sleep_time + "ms");
						}
						Thread.sleep(sleep_time);
					} catch (InterruptedException e) {
						// An interrupted sleep is only logged, and migration goes on.
						logger.info("Sleep time Inturrupted", e);
					}					
					// Reset after the sleep so sleeping time is never counted as busy time.
					blockStart = System.currentTimeMillis();
				}

				try {
					// Only fetched definitions are converted; for a bare handle the slug is just
					// queued for deletion.
					if (bldDef instanceof IBuildDefinition) {
						IBuildMap oldBuildMap = oldBMs.getUnserializedBuildMapForSlug (slug);
						if (oldBuildMap == null) {
							logger.warn("Skipping slug " + slug + " in " + printableName(bldDef) + 
									" because we cannot find the old buildmap");
							// This continue is inside the try, so the finally block still updates
							// the counters, but the slug is not queued for deletion.
							continue;
						}

						/* temporary, personal build and rebuild buildmaps are not converted, only deleted */
						if(oldBuildMap.isPersonalBuild() || oldBuildMap.isTemporaryForPromotion() || oldBuildMap.isRebuild()){
							if (logger.isDebugEnabled()) {
								logger.debug("Skipping slug " + slug + " in " + printableName(bldDef) + 
										" because it was temporary, for a personal build, or from a rebuild");
							}
						} else {
							
							// check RTC for buildMap item with same buildable file in build def
							IItemQueryPage results = getService(IQueryService.class).queryItems(buildmapQuery, new Object[] { UUID.valueOf(oldBuildMap.getBuildableFile()), uuid }, 1);
							if (results.getResultSize() == 0) {
								if (logger.isDebugEnabled()) {
									logger.debug("Converting buildmap " + slug + " in " + printableName(bldDef) + " to new buildmap");
								}
								com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap updatedBuildMap = BuildMapConversionUtil.convert(oldBuildMap);
								// A slug without a revision asks the old service for one and
								// appends it, for example "abc" with revision "3" gives
								// "abc?revision=3". A null or empty revision leaves "abc".
								if(! slug.contains(REVISION_TAG)) { 
									String tempSlug = slug;
									// try to deduce most probable slug
									String revision = oldBMs.getBuildMapRevision(slug);
									if(revision!=null && !revision.isEmpty()) {
										tempSlug += REVISION_TAG + revision;
									}
									((BuildMap) updatedBuildMap).setV5slug(tempSlug);
								} else {
									// the slug already carries its revision
									((BuildMap) updatedBuildMap).setV5slug(slug);
								}
								newBMs.save(updatedBuildMap);
								// Incremented only after save returns, so migrated counts
								// converted buildmaps while processed counts every slug handled.
								info.setMigrated(info.getMigrated() + 1);								
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("Skipping slug " + slug + " in " + printableName(bldDef) + 
											" because we found an existing buildmap, " + 
											Location.itemLocation((IItemHandle) results.getItemHandles().get(0), null).toRelativeUri().toString() + 
											", for this item");
								}
							}
						}
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("Skipping slug " + slug + " in " + printableName(bldDef) + 
									" because build definition did not exist");
						}
					}
					try {
						// Reached for converted slugs, skipped temporary, personal or rebuild
						// ones, ones with an existing item, and ones whose definition is missing,
						// so all of their old buildmaps are deleted.
						deletionQueue.add(slug);
					} catch (Exception e) {
						if (logger.isInfoEnabled()) {
							logger.info("Failure queueing old buildmap " + slug + " for deletion in " + printableName(bldDef));
						}
					}
				} catch (Exception e) {
					// Any failure while converting is logged and the slug is not queued for
					// deletion, so the old buildmap stays and a later count can find it again.
					logger.error("Error converting buildmap: " + slug + " in " + printableName(bldDef));
				} finally {
					// Runs for every slug, even failed ones. These counters change in memory and
					// are saved only at block boundaries and at the end of the definition.
					info.setProcessed(info.getProcessed() + 1);
					info.setRemaining(info.getRemaining() - 1);
					count++;
				}
			} /* end for buildmap in build def */

			info.setDuration(info.getDuration() + (System.currentTimeMillis() - Math.max(blockStart, infoStartTime)) );
			// Marked COMPLETE even when some slugs failed; a rerun's count query finds old
			// buildmaps that remain, and the check in migrate decides whether to go again.
			info.setState(MigrationState.COMPLETE_LITERAL);
			info = storeMigrationInfo(info);
			fireChangeEvent(info, bldDef);
			if (logger.isInfoEnabled()) {
				logger.info("Completed migration of buildmaps for buildDefinition " + printableName(bldDef) + 
							" processed " + info.getProcessed() + " buildmaps, of which " +
							info.getMigrated() + " were migrated in " + info.getDuration() + "ms starting at " +
							info.getStartTime().toLocaleString());
			}
		} /* end for build def */
		return successful;
	}

	/**
	 * Builds a PriorityMatcher from the configured file, or from an empty string if there is none
	 * or it cannot be read. With more than one process area, it adds their project areas and
	 * pre-fills the matcher with each one, then sorts the caller's array in place with the matcher
	 * as comparator.
	 */
	protected void sortBuildDefinitions(IBuildDefinitionHandle[] bldDefs, HashSet<UUID> processAreas) throws TeamRepositoryException {
		File file = getPriorities();

		PriorityMatcher matcher;
		if(file == null) {
			matcher = new PriorityMatcher ("");
		} else {
			try {
				matcher = new PriorityMatcher ( new FileInputStream(file));
			} catch (IOException e) {
				logger.warn("Exception reading specified priorities file " + file.getPath(), e);
				matcher = new PriorityMatcher ("");
			}
		}

		/* Only pre-calculate paths and priorities if at least two process areas are known. */
		if (processAreas.size() > 1) {
			IRepositoryItemService repoService = getService(IRepositoryItemService.class);
			logger.debug("Querying project areas...");
            BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaQueryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
	        IDataQuery procQuery = IDataQuery.FACTORY.newInstance(teamAreaQueryModel);
	        IPredicate procAreaFilter = null;
	        // With 100 or more IDs the filter uses _inLargeList over an iterator adapter; smaller
	        // sets use a plain _in over an array.
	        if(processAreas.size() >= 100) {
	        	procAreaFilter = teamAreaQueryModel.itemId()._inLargeList(new InListIteratorAdapter(processAreas.iterator()));
	        } else {
	        	procAreaFilter = teamAreaQueryModel.itemId()._in(processAreas.toArray(new UUID[0]));            
	        }
	        procQuery.filter(procAreaFilter);
	        procQuery.select(teamAreaQueryModel.projectArea().itemId());
	        procQuery.distinct();
	        IDataQueryPage page = getService(IQueryService.class).queryData(procQuery, new Object[0], 512);
	        while (true) {
	        	for (int i = 0; i < page.getSize(); i++) {
	        		// Column 0 is the selected project area ID; null values are not added.
	        		UUID uuid = page.getRow(i).getUUID(0);
	         		if (uuid != null) {
	        			processAreas.add(uuid);
	        		}
	        	}
	        	if (!page.hasNext()) {
	        		break;
	        	}
	        	page = (IDataQueryPage) getService(IQueryService.class).fetchPage(page.getToken(), page.getNextStartPosition(), 512);
	        }
            
            BaseProjectAreaQueryModel.ProjectAreaQueryModel projectAreaQueryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
	        IItemQuery projQuery = IItemQuery.FACTORY.newInstance(projectAreaQueryModel);
	        IPredicate projAreaFilter;
	        if(processAreas.size() >= 100) {
	        	projAreaFilter = projectAreaQueryModel.itemId()._inLargeList(new InListIteratorAdapter(processAreas.iterator()));
	        } else {
	        	projAreaFilter = projectAreaQueryModel.itemId()._in(processAreas.toArray(new UUID[0]));            
	        }
	        projQuery.filter(projAreaFilter);
	        projQuery.distinct();
	        
	        IItemQueryPage itemPage = getService(IQueryService.class).queryItems(projQuery, new Object[0], 512);
	        if(logger.isDebugEnabled()) {
	        	logger.debug("Found " + itemPage.getResultSize() + " matching Project Areas");
	        }

	        while (true) {
	        	// Fetches full project area items for the page; null entries are skipped.
	        	IItem[] items = Utils.getItemsFromRepository(repoService, itemPage.handlesAsArray(), IRepositoryItemService.COMPLETE);
	        	// pre-fill the matcher with the project areas before sorting
	        	for (IItem item : items) {
	        		if (item != null) {
	        			if (logger.isDebugEnabled()) {
	        				logger.debug("pre-calculating builddefinition priorities and paths in project area " + ((IProjectArea) item).getName());
	        			}
	        			matcher.preFillProjectArea((IProjectArea) item, repoService);
	        		}
	        	}
	        	if (!itemPage.hasNext()) {
	        		break;
	        	}
	        	itemPage = (IItemQueryPage) getService(IQueryService.class).fetchPage(itemPage.getToken(), itemPage.getNextStartPosition(), 512);
	        }
		} else {
			// With at most one process area the matcher is not pre-filled, but the sort below
			// still runs.
			logger.debug("Only 0 or 1 known process areas, skipping pre-calculation");
		}

		logger.debug("Sorting build Definitions...");
		// Sorts in place, so the caller's array and the list migrate builds from it follow the new
		// order.
		Arrays.sort (bldDefs, matcher); /* Sort the list to migrate in order of build def priority*/
	}

	/**
	 * Returns a fixed text for null, the definition ID when the handle has full state, and
	 * otherwise the UUID string.
	 */
	private String printableName(IBuildDefinitionHandle handle) {
		if(handle == null ) {
			return "buildDef: NULL";
		}
		if(handle.hasFullState() ) {
			return ((IBuildDefinition) handle).getId();
		}
		return handle.getItemId().getUuidValue();
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		// nothing to do
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			MigrationState state = getService(IBuildMapMigrationInfoService.class).getMinimumMigrationState();
			/* 3 is COMPLETE */
			if(state != null && state.getValue() == 3) {
				return true;
			}
		} catch (TeamRepositoryException e) {
			logger.warn("Failed to execute query to judge migration completion, assuming false", e);
		}
		return false;
	}

	/**
	 * Creates an empty migration info instance
	 */
	protected MigrationInfo createMigrationInfo() {
		// Creates a new, unsaved MigrationInfo from the item type registered for the model class
		// name under the buildmap namespace.
		return (MigrationInfo) IItemType.IRegistry.INSTANCE.getItemType(BuildmapPackage.eINSTANCE.getMigrationInfo().getName(),
				"com.ibm.team.enterprise.build.buildmap").createItem();
	}

	/**
	 * Stores a migration info and returns a working copy of the saved item
	 * @param status
	 * @return the saved working copy, or the given info if saving failed
	 */
	protected MigrationInfo storeMigrationInfo(MigrationInfo status) {
		// Callers must keep the returned working copy for further changes; on failure the given
		// object comes back unsaved and the warning is logged.
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Storing BuildmapMigrationInfo: " + status);
			}
			return (MigrationInfo) getService(IBuildMapMigrationInfoService.class).saveMigrationInfo(status).getWorkingCopy();
		} catch (TeamRepositoryException e) {
			logger.warn("Failed to store buildmap migration info", e);
		}
		return status;
	}

	/**
	 * Fire a change event
	 * @param info
	 * @param handle
	 */
	protected void fireChangeEvent(MigrationInfo info, IBuildDefinitionHandle handle) {
		// Events are only published for fully fetched definitions, so definitions that could not
		// be retrieved produce none.
		if(handle == null || ! handle.hasFullState()) {
			return;
		}
		try {
			Properties props = new Properties();
			props.put("duration", Long.toString(info.getDuration()));
			props.put("migrated", Integer.toString(info.getMigrated()));
			props.put("processed", Integer.toString(info.getProcessed()));
			props.put("remaining", Integer.toString(info.getRemaining()));
			props.put("state", info.getState().getLiteral());
			if(info.getStartTime() != null) {
				props.put("startTime", info.getStartTime().toLocaleString());
			}
			String title;
			String desc;
			/* 3 is COMPLETE, 2 is MIGRATING */
			if (info.getState().getValue() == 3) {
				title = Messages.bind(Messages.Migration_ChangeEvent_Title_ending, printableName(handle));
				desc  = Messages.bind(Messages.Migration_ChangeEvent_Desc_ending, new Object[] { printableName(handle), 
																								 info.getMigrated(),
																								 info.getDuration(),
																								 info.getStartTime().toLocaleString()});
			} else if (info.getState().getValue() == 2) {
				title = Messages.bind(Messages.Migration_ChangeEvent_Title_starting, printableName(handle));
				desc  = Messages.bind(Messages.Migration_ChangeEvent_Desc_starting, printableName(handle), info.getRemaining());
			} else {
				desc  = info.getState().getLiteral();
				title = Messages.bind(Messages.Migration_ChangeEvent_Title, printableName(handle));
			}

			// Sends the title, description, build definition and the counter properties through
			// the change event service; a failure is logged and migration continues.
			ChangeEventHelper.createChangeEvent("com.ibm.team.enterprise.build.buildmap.migration.item.complete", 
												title, desc,
												info.getBuildDefinition(), props,
												getService(IChangeEventService.class));
		} catch (TeamRepositoryException e) {
			logger.warn("Exception caught while attempting to publish change event", e);
		}
	}

	protected MigrationInfo[] getMigrationInfos() {
		// On any failure an empty array is returned, so migrate acts as if no earlier run had
		// happened.
		try {
			return getService( IBuildMapMigrationInfoService.class ).fetchAllMigrationInfo();
		} catch (Exception e) {
			logger.warn("Failed to retrieve buildmap migration info", e);
		}
		return new MigrationInfo[0];
	}

	/**
	 * Get list of SLUGS to be migrated
	 * @return
	 */
	protected List<String> getBuildMapsToMigrate (UUID buildDefinition, Date indexingTime) throws JfsException {
    	// Runs the per-definition query and returns the slugs the collector gathered, in the order
    	// the rows arrived.
    	BuildMapCollector collector = new BuildMapCollector();
		executeQuery(getBuildMapQuery(buildDefinition), collector, indexingTime);
    	return collector.getSlugs();
    }

	/**
	 * Execute the given query, 
	 * @param queryBody
	 * @param collector
	 * @param indexingTime
	 * @throws JfsException
	 */
	protected void executeQuery(String queryBody, ISparqlCollector collector, Date indexingTime) throws JfsException {
		// Runs the query, repeating while the indexer is behind. Up to 7 attempts are made; other
		// JfsExceptions propagate at once.
		ISparqlQueryService queryService = getService(ISparqlQueryService.class);
        ISparqlQuery query = queryService.newQuery(queryBody);
        query.setIndexTime(indexingTime);

        //retry frequently at first, rarely later
        query.setRetryFrequency(30000L, 3600000L); //between 30 seconds and an hour apart
        // up to 7 attempts while indexing is in progress
        int count = 0;
        IndexingInProgressException exception = null;
        // Each attempt clears the stored exception first, so the loop ends on the first success or
        // after the seventh IndexingInProgressException, which is then rethrown.
        do {
        	count++;
        	exception = null;
        	try {
        		queryService.execute(query, collector);
        	} catch(IndexingInProgressException e) {
        		exception = e;
        		logger.warn("BuildMapMigration is still waiting for the indexer to catch up, have been waiting: " + 
        				count + " hour(s) so far." );
        	}
        } while(count < 7 && exception != null);
        if(exception != null) {
        	throw exception;
        }        
	}

	/**
	 * Create the SPARQL query for getting the buildmaps
	 * @param buildDefinition
	 * @return
	 */
	protected String getBuildMapQuery(UUID buildDefinition) {
		// Puts the definition's UUID string as a literal into both branches of the union, so
		// resources that name it under either namespace are returned as ?resource.
		StringBuilder result = new StringBuilder(
    		"PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> " + 
    		"PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> " +
            "PREFIX dcterms: <http://purl.org/dc/terms/> " +
    		"SELECT ?resource " +
    		"WHERE { " + 
    			"{ " +
	    		    "?resource buildmap:buildDefinitionUUID '").append(buildDefinition.getUuidValue()).append("'. ")
            	    .append("} ")
            	    .append("UNION ")
            	    .append("{ ")
            	    .append("?resource buildmap3x:buildDefinitionUUID '").append(buildDefinition.getUuidValue()).append("'. ")
            	    .append("} ")
            	.append("} ");
		return result.toString();
	}
}
