/*
 * Migrates old build maps, found by SPARQL queries over two RDF namespaces, into the new build map
 * service one build definition at a time, recording progress in MigrationInfo items so a restarted
 * run resumes. migrate prepares the infos, counts old maps per definition, orders definitions with
 * PriorityMatcher and turns off indexing on the old storage areas; doMigration then walks each
 * definition's slugs in blocks that migrateBlock converts in a transaction. Every processed slug
 * goes on deletionQueue, drained by a BuildMapMigrationDeleter thread until POISON_SLUG arrives.
 * Sleeps between blocks keep migration near LOAD percent of wall time, and component names are
 * resolved to UUIDs through per-workspace caches.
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
import com.ibm.team.enterprise.build.buildmap.common.model.util.BuildMapSerializer;
import com.ibm.team.enterprise.build.buildmap.common.model.util.InListIteratorAdapter;
import com.ibm.team.enterprise.build.buildmap.compatability.migration.internal.PriorityMatcher;
import com.ibm.team.enterprise.build.buildmap.compatability.util.BuildMapConversionUtil;
import com.ibm.team.enterprise.build.buildmap.compatability.util.Messages;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInput;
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
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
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
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.PastComponent;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.URI;

/**
 * The deletion queue and the component caches are instance fields, so they live for the whole run
 * and are shared by all definitions that the run processes.
 */
public class BuildMapMigration extends AbstractMigrationTask {
	
	
    /**
     * Returns one row per build definition UUID with the number of old build map resources naming
     * it through either the 1.0 or the 3.x buildDefinitionUUID predicate; BuildMapCounter turns
     * these rows into a map.
     */
    protected static final String OLD_BUILD_MAP_COUNT_QUERY =
		"PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> "
		+ "PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> "
		+ "PREFIX dcterms: <http://purl.org/dc/terms/> "
		+ "SELECT ?buildDefinition (COUNT(?resource) as ?count)"
		+ "WHERE { "
		+ "{ ?resource buildmap:buildDefinitionUUID ?buildDefinition. } "
		+ "UNION "
		+ "{ ?resource buildmap3x:buildDefinitionUUID ?buildDefinition. } "
		+ "} "
		+ "GROUP BY ?buildDefinition ";

    
	public static Log logger = LogFactory.getLog(BuildMapMigration.class);

	/**
	 * Migration configuration property read by initLoad; only an Integer from 1 to 100 changes
	 * LOAD.
	 */
	public static final String LOAD_VAR = "buildMapLoad";
	/**
	 * Migration configuration property holding the path of the priorities file that
	 * sortBuildDefinitions feeds to PriorityMatcher.
	 */
	public static final String PRIORITIES_FILE_VAR = "buildMapPriorityFile";
	
	/**
	 * Number of slugs between pauses in doMigration; the pause check uses the running count across
	 * all definitions, so a block can end partway through a definition.
	 */
	protected static final int BLOCK_SIZE = 1000;
	
	/**
	 * Target share of wall time, in percent, spent migrating; it is static, so a value set by
	 * initLoad also stays for later instances of this class.
	 */
	protected static int LOAD = 75;
	
	/**
	 * Separates a slug from its revision in the V5 slug stored on new build maps, e.g. slug "abc"
	 * with revision "3" becomes "abc?revision=3".
	 */
	static final String REVISION_TAG="?revision=";
	
	/**
	 * Sentinel put on deletionQueue after migration; the deleter stops when it takes this value
	 * instead of deleting it.
	 */
	protected static final String POISON_SLUG = "P";
	
	/**
	 * Unbounded FIFO of old slugs awaiting deletion, filled by migrateBlock and drained by
	 * BuildMapMigrationDeleter, so producers are not slowed by the deleter.
	 */
	protected BlockingQueue<String> deletionQueue = new LinkedBlockingQueue<String>();

	/**
	 * Deletes old build maps on its own thread while conversion continues, so deletion time is not
	 * added to the block timings used for pacing.
	 */
	protected class BuildMapMigrationDeleter extends Thread {
		protected IInternalBuildMapService oldBMs;
		protected TeamServiceContext context;
		protected BuildMapMigrationDeleter(IInternalBuildMapService oldBuildMapService, TeamServiceContext context, String name) {
			super(name);
			this.oldBMs = oldBuildMapService;
			this.context = context;
		}
		
		public void run() {
			// Installs the context passed in by migrate, a duplicate of the migration thread's
			// context, so service calls from this thread run under it.
			TeamServiceContext.setCurrent(context);
			try {
				while (true) {
					String slug = null;
					// Blocks until a slug arrives; slugs are handled in the order migrateBlock
					// queued them, and the poison comes last.
					slug = deletionQueue.take();
					if (POISON_SLUG.equals(slug)) {
						break;
					}
					try {
						// A failed deletion is only logged, so one bad slug does not stop the
						// thread.
						oldBMs.deleteBuildMapFromSlugThrowingException(slug);
					} catch (Exception e) {
						if (logger.isInfoEnabled()) {
							logger.info("Failure deleting old buildmap: " + slug);
						}
					}
				}
			} catch (InterruptedException e) {
				// Interruption ends the loop and leaves any queued slugs undeleted; the logged
				// size is what remained.
				logger.warn("BuildMapMigrationDeleter was interrupted, exiting.  There are " + deletionQueue.size() + " items left in queue");
			}
		}
		
	}
	
	/**
	 * Per workspace UUID, maps each component name to every component UUID that ever carried it;
	 * filled lazily by initTrustedComponents and kept for the whole run.
	 */
	protected Map<UUID, Map<String, Set<UUID>>> trustedComponentMap = new HashMap<UUID, Map<String, Set<UUID>>>();
	/**
	 * Workspaces whose components could not be fetched; convertComponentUUID skips build maps of
	 * these workspaces from then on.
	 */
	protected Set<UUID> unresolvedWorkspaces = new HashSet<UUID>();
	/**
	 * Per workspace, input component names that no current or past workspace component ever had;
	 * reported by buildComponentUUIDInfoString.
	 */
	protected Map<UUID, Set<String>> unresolvedComponents = new HashMap<UUID, Set<String>>();
	/**
	 * Per workspace, component names shared by more than one component, for which no UUID was set.
	 */
	protected Map<UUID, Set<String>> conflictingComponents = new HashMap<UUID, Set<String>>();
	
	/**
	 * Collects the rows of OLD_BUILD_MAP_COUNT_QUERY into a map from build definition UUID to its
	 * old build map count.
	 */
	@SuppressWarnings("rawtypes")
	protected class BuildMapCounter implements ISparqlCollector {

		private Map<UUID, Integer> countMap = new HashMap<UUID, Integer>();
		
		public Map<UUID, Integer> getCounts() {
			return countMap;
		}
		
		/**
		 * Reads the count and buildDefinition bindings of one row; the row is kept only when both
		 * parse and the count is positive, so a count of "0" or a UUID rejected by UUID.valueOf
		 * drops it. Returning true keeps collection going.
		 */
		public boolean acceptResult(ISparqlSelectResult bindings) {
			int count  = -1;
			UUID buildDef = null;
            Iterator itr = bindings.getBindings().iterator();
            while (itr.hasNext()) {
                ISparqlBinding aBinding = (ISparqlBinding) itr.next();
                final String name = aBinding.getName();

				if ("count".equals(name)) {
					try {
						count = Integer.valueOf(aBinding.getLiteralLexicalForm());
				    } catch (NumberFormatException e) {
				    	// The continue only moves on to the next binding; count stays -1, so the
				    	// check below drops the row.
				    	logger.warn("Count returned bad number format, skipping buildDefintion", e);
				    	continue;
				    }
				} else if ("buildDefinition".equals(name)) {
					String temp = aBinding.getLiteralLexicalForm();
					try {
						buildDef = UUID.valueOf(temp);
					} catch (Exception e) {
						logger.warn("Invalid Build Definition UUID: " + temp);
					}
				}
            }

			if (count > 0 && buildDef != null) {
				countMap.put(buildDef, count);
			}

			return true;
		}

		/**
		 * Returning false declines RDF models; only select rows are used.
		 */
		@SuppressWarnings("rawtypes")
		public boolean acceptModel(Model model) {
			// we are not interested in models - ignore
			return false;
		}

	}

	
	/**
	 * Collects the last path segment of each row's resource URI as a slug; getBuildMapsToMigrate
	 * uses it for one definition's build maps.
	 */
	@SuppressWarnings("rawtypes")
	protected class BuildMapCollector  implements ISparqlCollector {

		private List<String> slugs = new ArrayList<String>();

		public List<String> getSlugs() {
			return slugs;
		}

		/**
		 * Returns true in every case, so a row without a usable resource is skipped and collection
		 * goes on.
		 */
		public boolean acceptResult(ISparqlSelectResult bindings) {
			
			String slug = null;

            Iterator itr = bindings.getBindings().iterator();
            while (itr.hasNext()) {
                ISparqlBinding aBinding = (ISparqlBinding) itr.next();
                final String name = aBinding.getName();

                if ("resource".equals(name)) {
					slug = aBinding.getURI();

					if (slug == null || slug.isEmpty()) {
						logger.debug("Null slug, skipping");
						return true;
					}
					
					// Keeps the text after the last slash, e.g. ".../resources/abc" gives "abc"; a
					// URI with no slash is kept whole, and one ending in "/" gives an empty slug
					// that is skipped.
					slug = slug.substring(slug.lastIndexOf("/")+1);

					if (slug == null || slug.isEmpty()) {
						logger.warn("slug: " + slug + " is in unrecognized format, skipping");
						return true;
					}

					// Ends this iteration only; later bindings are still examined, but only one
					// named "resource" sets the slug.
					continue;
                }
            }

			if (slug != null && !slug.isEmpty()) {
				this.slugs.add(slug);
			}

			return true;
		}

		@SuppressWarnings("rawtypes")
		public boolean acceptModel(Model model) {
			// we are not interested in models - ignore
			return false;
		}
	}

	/**
	 * Get the Priorities file specified as a vendor property "buildMapPriorityFile" 
	 * @return the file specified or null if it doesn't exist or can't be read
	 */
	protected File getPriorities() {
		// Reads the path from the migration configuration; null for an unset, empty or missing
		// path makes sortBuildDefinitions fall back to an empty PriorityMatcher.
		String priorityFile  = (String) context.getMigrationConfigurationProperty(PRIORITIES_FILE_VAR);
		if (priorityFile == null || priorityFile.isEmpty()) {
			logger.info("no priority file specified");
			return null;
		} else {
			final File file = new File(priorityFile);
			if (!file.exists()) {
				logger.warn("Specified Priority File " + file.getPath() + " does not exist");
				return null;
			} else {
				return file;
			}
		}
	}
	
	/**
	 * Sets the indexer of a storage area
	 * @param storageAreaName The storage area name 
	 * @return The old content of the storage area
	 * @throws JfsException 
	 * @throws IOException 
	 */
	protected String setStorageAreaIndexing(String storageAreaName,IStorageArea.Indexer indexer) throws JfsException, IOException {
		// Reads the area's whole content before changing the indexer and saving, so the caller can
		// later restore it with setStorageAreaContent; a gone, missing or deleted area yields null
		// and nothing is changed.
		final IStorageService storageService = (IStorageService) getService(IStorageService.class);

		IStorageArea storageArea;
		try {
			storageArea = (IStorageArea) storageService
					.fetchResource(null, storageAreaName, StorageOptions
							.fetchWithContent());
		} catch (ResourceGoneException e1) {
			return null;
		} catch (ResourceNotFoundException e2) {
			return null;
		}

		if (storageArea != null && !storageArea.isDeleted()) {
			InputStream contentStream = storageArea.getContent();
			StringBuilder contentBuilder = new StringBuilder();
			try {
				InputStreamReader reader = new InputStreamReader(contentStream,
						storageArea.getCharacterEncoding());
				int length;
				char[] chars = new char[8096];
				// Reads in chunks until read returns -1, decoding with the area's own character
				// encoding.
				while ((length = reader.read(chars)) >= 0) {
					contentBuilder.append(chars, 0, length);
				}
			} finally {
				// Closes the content stream even when decoding throws, before the indexer is
				// touched.
				contentStream.close();
			}

			// The indexer is changed only after the content is captured; save then writes the
			// change.
			storageArea.setIndexer(indexer);

			final IStorageService service = (IStorageService) getService(IStorageService.class);
			service.save(storageArea);
			return contentBuilder.toString();
		} else {
			return null;
		}

	}
	
	/**
	 * set the specified storage area's content to the provided string
	 * @param storageAreaName
	 * @param content
	 * @throws JfsException
	 * @throws IOException
	 */
	protected void setStorageAreaContent(String storageAreaName, String content) throws JfsException, IOException {

		// Overwrites the area's content with the UTF-8 bytes of the string and sets length and
		// encoding to match, so later reads decode it correctly.
		final IStorageService storageService = (IStorageService) getService(IStorageService.class);

		final IStorageArea storageArea = (IStorageArea) storageService.fetchResource(null, storageAreaName, StorageOptions.DEFAULT);
		
		final byte[] contentBytes = content.getBytes("UTF-8");
		storageArea.setContent(new ByteArrayInputStream(contentBytes));
		storageArea.setContentLength(contentBytes.length);
		storageArea.setCharacterEncoding("UTF-8");

		final IStorageService service = (IStorageService) getService(IStorageService.class);
		service.save(storageArea);
		
	}
	
	/**
	 * Overrides LOAD only when the LOAD_VAR property is an Integer in 1..100, e.g. 50 sets LOAD to
	 * 50, while 0 or 150 logs a warning and keeps the current LOAD, and a String such as "50" is
	 * ignored.
	 */
	protected void initLoad() {
		final Object load = context.getMigrationConfigurationProperty(LOAD_VAR);
		
		if (load == null || !(load instanceof Integer)) return;
		
		try {
			int i = (Integer)load;			
			if (i > 0 && i <= 100) {
				logger.debug("Using " + i + " as LOAD");
				LOAD = i;
			} else {
				logger.warn("Read load env as " + i + " but value must be > 0 and <= 100, using " + LOAD);
			}
		} catch (NumberFormatException e) {
			logger.warn("buildMapLoad was not a valid double > 0 and <= 100, using " + LOAD);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#init(com.ibm.team.enterprise.services.common.migration.IMigrationTaskContext)
	 */
	public void init(IMigrationTaskContext context) {
		super.init(context);
	}
	
	/**
	 * Prepares per-definition MigrationInfo, runs doMigration and cleans up; returns false when
	 * the count query fails or doMigration reports a definition whose slugs could not be read.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean migrate() throws TeamRepositoryException {

		// bogusInfo is the MigrationInfo without a build definition and marks the setup phase,
		// PENDING while infos are prepared and COMPLETE once definitions are sorted; a stored one
		// from a previous run replaces this new one.
		MigrationInfo bogusInfo = (MigrationInfo) createMigrationInfo();
		
		boolean successful = true;
		MigrationInfo[] infos = getMigrationInfos();
		HashMap<UUID, MigrationInfo> infoMap = new HashMap<UUID, MigrationInfo>();

		// A non-empty list means a previous run stopped; working copies of its infos are reused so
		// counters, start times and states carry on.
		if (infos.length != 0){
			logger.info("Completing previously started migration");
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getBuildDefinition() == null) {
					bogusInfo = (MigrationInfo) infos[i].getWorkingCopy();
				} else {
					UUID uuid = infos[i].getBuildDefinition() == null ? null : infos[i].getBuildDefinition().getItemId();
					infoMap.put(uuid, (MigrationInfo) infos[i].getWorkingCopy());
				}
			}
		}
				
		//get all the DependencyBuild definitions so we can set status for all that don't exist
		final BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel defQueryModel = (BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
		// Matches every build definition carrying any of the three dependency build configuration
		// element ids.
		IItemQuery allDepBuildsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(defQueryModel);
		IPredicate one = defQueryModel.configurationElements().elementId()._eq("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement");
		IPredicate two = defQueryModel.configurationElements().elementId()._eq("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement");
		IPredicate three = defQueryModel.configurationElements().elementId()._eq("com.ibm.teamz.build.dependency");
		allDepBuildsQuery.filter(one._or(two)._or(three));
		
		// Pages 512 results at a time; each dependency definition without an info gets one in
		// PROCESSING state, so every dependency build has an info even when it has no old maps.
		IItemQueryPage depBuildDefs = ((IQueryService) getService(IQueryService.class))
				.queryItems(allDepBuildsQuery, new Object[0], 512);
		while (true) {
			for (IItemHandle bldHandle : depBuildDefs.handlesAsArray()) {
				if (!infoMap.containsKey(bldHandle.getItemId())) {
					MigrationInfo info = (MigrationInfo) createMigrationInfo();
					info.setBuildDefinition((IBuildDefinitionHandle)bldHandle);
					info.setState(MigrationState.PROCESSING_LITERAL);
					info = storeMigrationInfo(info);
					infoMap.put(bldHandle.getItemId(), info);
				}
			}
			if (!depBuildDefs.hasNext()) break;
			depBuildDefs = (IItemQueryPage) ((IQueryService) getService(IQueryService.class))
					.fetchPage(depBuildDefs.getToken(), depBuildDefs.getNextStartPosition(), 512);
		}
		
		// Stored PENDING before the count query so setup in progress is visible.
		bogusInfo.setState(MigrationState.PENDING_LITERAL);
		bogusInfo = storeMigrationInfo(bogusInfo);

		IInternalBuildMapService oldBMs = (IInternalBuildMapService) getService(IInternalBuildMapService.class);
		IBuildMapService newBMs = (IBuildMapService) getService(IBuildMapService.class);
		
		// Counts old maps per definition across both namespaces at the current time; a failure
		// ends migrate with false before indexing is changed or the deleter starts.
		BuildMapCounter buildMapCounter = new BuildMapCounter();
		try {
			logger.debug("Getting count for old buildmaps to migrate");
			executeQuery(OLD_BUILD_MAP_COUNT_QUERY, buildMapCounter,ISparqlQuery.CURRENT_TIME);
		} catch (JfsException e1) {
			logger.error("Failure to query old buildmap counts to migrate",e1);
			return false;
		}
				
		// Builds bare handles for every counted definition so their items can be fetched in one
		// call.
		IBuildDefinitionHandle[] bldDefHndls = new IBuildDefinitionHandle[buildMapCounter.getCounts().keySet().size()];
		int pos = 0;
		for (UUID uuid : buildMapCounter.getCounts().keySet()) {
			bldDefHndls[pos++] = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(uuid,null);
		}
			
		logger.debug("Retrieving relevant build Definitions");
		
		// Fetches only the listed properties; the loop below relies on items[i] matching
		// bldDefHndls[i], with null for a definition that could not be fetched.
		IItem[] items = Utils.getItemsFromRepository((IRepositoryItemService) getService(IRepositoryItemService.class),
				bldDefHndls,new String[]{IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS, IBuildDefinition.PROPERTY_ID, 
				IBuildDefinition.PROPERTY_PROCESS_AREA,IBuildDefinition.ITEM_ID_PROPERTY});
		
		IBuildDefinitionHandle[] bldDefs = new IBuildDefinitionHandle[items.length];
		
		HashSet<UUID> processAreas = new HashSet<UUID>();
		HashSet<UUID> bldDefsToMigrate = new HashSet<UUID>();
		
		// Decides per counted definition: an unfetched one keeps its bare handle and is still
		// processed so its old maps get queued for deletion; a fetched one missing from infoMap
		// was not found by the dependency query and is marked COMPLETE and ignored; an existing
		// info in state 3 with remaining 0 and migrated 0 or at least the count is skipped; the
		// rest become PENDING.
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				bldDefs[i] = bldDefHndls[i];
				if (logger.isInfoEnabled()) logger.info("Build Definition " + printableName(bldDefHndls[i]) + " could not be retieved, all related buildmaps will be deleted");
			} else {
				IBuildDefinition bd = (IBuildDefinition) items[i];
				// Process area ids feed the priority pre-calculation in sortBuildDefinitions.
				if (bd.getProcessArea() != null && bd.getProcessArea().getItemId() != null) {
					processAreas.add(bd.getProcessArea().getItemId());
				}
				
				bldDefs[i] = bd;
			}
			
			UUID uuid = bldDefs[i].getItemId();
			MigrationInfo info;

			if (!infoMap.containsKey(uuid)) {
				info = (MigrationInfo) createMigrationInfo();
				info.setBuildDefinition(bldDefs[i]);
				if (bldDefs[i] instanceof IBuildDefinition) { //definitions that could not be retrieved are plain handles
					logger.warn("Found buildmaps for build definition " + printableName(bldDefs[i]) + " that " +
							"wasn't found to be a dependency build, and has unrecognized configuration: " +
							((IBuildDefinition) bldDefs[i]).getConfigurationElements() + ", ignoring");
					info.setState(MigrationState.COMPLETE_LITERAL);
					info.setMigrated(0);
					info.setRemaining(0);
					info = storeMigrationInfo(info);
					infoMap.put(uuid, info);
					continue;
				}
			} else {
				info = infoMap.get(uuid);
				// E.g. an info in state 3 with remaining 0, migrated 120 and a current count of
				// 100 is skipped, while the same info with migrated 80 is set PENDING again.
				if (1 < info.getState().getValue()) {
					if ((info.getRemaining() == 0)
							&& (info.getMigrated() == 0 || info.getMigrated() >= buildMapCounter.getCounts().get(uuid))
							&& 3 == info.getState().getValue()) {
						if (logger.isInfoEnabled()) logger.info("Build Definition " + printableName(bldDefs[i]) + " is still reporting build maps to migrate, but is COMPLETE and has migrated all items.  Skipping build Definition");
						continue;
					}
					logger.info("Build Definition " + printableName(bldDefs[i]) + " had already started migration " +
							"and is in state: " + info.getState() + " but sill has items to migrate");
				}
			}
			
			bldDefsToMigrate.add(uuid);
			// remaining starts at the counted number and migrateBlock lowers it by one per
			// processed slug.
			info.setRemaining(buildMapCounter.getCounts().get(uuid));
			info.setState(MigrationState.PENDING_LITERAL);
			info = (MigrationInfo) storeMigrationInfo(info);
			infoMap.put(uuid, info);
		}
		
		//Build Definitions without old buildmaps left to migrate are marked as complete
		for (UUID key : infoMap.keySet()) {
			// Infos not chosen above, such as dependency definitions with no old maps, become
			// COMPLETE unless already in state 3.
			if (!bldDefsToMigrate.contains(key)) {
				MigrationInfo info = infoMap.get(key);
				if (info.getState().getValue() != 3) {
					info.setState(MigrationState.COMPLETE_LITERAL);
					info = storeMigrationInfo(info);
					infoMap.put(key, info);
				}
			}
		}
		
		// Sorting reorders bldDefs in place and Arrays.asList wraps that same array, so defs keeps
		// the sorted order and still holds definitions that doMigration will skip.
		sortBuildDefinitions(bldDefs, processAreas);		
		final List<IBuildDefinitionHandle> defs = Arrays.asList(bldDefs);
		
		// Setup is over once definitions are sorted, so bogusInfo becomes COMPLETE before the long
		// migration phase.
		bogusInfo.setState(MigrationState.COMPLETE_LITERAL);
		bogusInfo = (MigrationInfo) storeMigrationInfo(bogusInfo);
		
		// LOAD is read just before doMigration uses it for estimates and sleep times.
		initLoad();
		
		String content1 = null;
		String content2 = null;
		
		try {
			//keep the old content so indexing can be restored afterwards
			content1 = setStorageAreaIndexing("enterprise_buildmap", IStorageArea.Indexer.NONE);
			content2 = setStorageAreaIndexing("teamz_buildmap", IStorageArea.Indexer.NONE);
			setStorageAreaIndexing("enterprise_buildmap_temporaryPromotion", IStorageArea.Indexer.NONE);

		} catch (Exception e) {
			logger.warn("Exception caught while disabling indexing on old buildmap storage areas, " +
					"this may affect performance of migration", e);
		}

		// The deleter starts before conversion so deletions overlap with it, using a duplicate of
		// the current service context.
		BuildMapMigrationDeleter deleter = new BuildMapMigrationDeleter((IInternalBuildMapService) getService(IInternalBuildMapService.class),
				TeamServiceContext.duplicateContext(),"BuildMap Migration Deleter");
		deleter.start();
		
		if (logger.isInfoEnabled())
			logger.info("Build Map Migration work is starting for " + defs.size() + " build definitions");

		try {
			// The finally restores enterprise_buildmap content only when doMigration returned
			// false, while teamz_buildmap content is restored whenever it was captured; null
			// content means the area was missing or capture failed.
			successful = doMigration(defs, infoMap, oldBMs, newBMs);
		} finally {
			if (!successful && content1 != null) {
				try {
					setStorageAreaContent("enterprise_buildmap", content1);
				} catch (Exception e) {
					logger.warn("Exception caught trying to re-enable indexing on enterprise_buildmap");
				}
			}
			if (content2 != null) {
				try {
					setStorageAreaContent("teamz_buildmap", content2);
				} catch (Exception e) {
					logger.warn("Exception caught trying to re-enable indexing on teamz_buildmap");
				}
			}
		}

		// The component report is built only when info logging is on; an empty string means no
		// problems were recorded.
		if (logger.isInfoEnabled()) {
			final String componentUUIDConversionInfo = buildComponentUUIDInfoString();
			if (!componentUUIDConversionInfo.isEmpty()) {
				logger.info(componentUUIDConversionInfo);
			}
		}
		
		try {
			//tell the deleter to stop once the queue is drained
			deletionQueue.put(POISON_SLUG);
			// join waits until the deleter has taken every slug queued before the poison, so
			// migrate returns only after all queued deletions were attempted.
			deleter.join();
		} catch (InterruptedException e) {
			logger.warn("Interrupted before I could join with BuildMap Migration Deleter");
		}
		
		return successful;
	}
	
	/**
	 * Migrates definitions in the given order, skipping those in state 3; returns false if any
	 * definition's slug query failed, while conversion errors inside blocks are only logged.
	 * count, blockStart and totalDuration span all definitions, so pacing and estimates use the
	 * whole run.
	 */
	@SuppressWarnings("unchecked")
	private boolean doMigration(Collection<IBuildDefinitionHandle> defs,
			Map<UUID, MigrationInfo> infoMap, IInternalBuildMapService oldBMs,
			IBuildMapService newBMs) {

		boolean successful = true;
		int count = 0; long blockStart = System.currentTimeMillis();
		long totalDuration = 0;
		
		for (IBuildDefinitionHandle bldDef : defs) {
			UUID uuid = bldDef.getItemId();
			MigrationInfo info = infoMap.get(uuid);
			
			if (info.getState().getValue() == 3) continue;

			List<String> slugs;
			try {
				// The slug list is queried now and can differ from the earlier count; on failure
				// this definition is skipped and its info stays PENDING for a later run.
				slugs = getBuildMapsToMigrate(uuid, null);
			} catch (JfsException e) {
				logger.warn("Failure to retrieve slugs for migrating " + printableName(bldDef) + ", skipping and trying next buildDefinition", e);
				successful = false;
				continue;
			}

			info.setState(MigrationState.MIGRATING_LITERAL);
			long infoStartTime = System.currentTimeMillis();
			// An existing startTime from an earlier run is kept, so the reported start covers
			// resumed work.
			if (info.getStartTime() == null) {
				info.setStartTime(new Timestamp(infoStartTime));
			}
			// fireChangeEvent picks its title and description from the state just set.
			fireChangeEvent(info,bldDef);
			info = storeMigrationInfo(info);
			
			if (logger.isInfoEnabled()) {
				if (count > 0) {
					// Average ms per build map so far, counting earlier blocks plus the current
					// block's elapsed time; the estimate scales by 100/LOAD for sleeps, e.g. 3000
					// slugs at 20ms with LOAD 75 gives 100*3000*20/(60000*75), about 1.33 minutes.
					double average = 1.0 * (System.currentTimeMillis() + totalDuration - blockStart) / count;
					logger.info("Beginning migration of " + slugs.size() + " buildmaps for buildDefinition: " +
							printableName(bldDef) + ", we expect this to take approximately " +
							(100*slugs.size()*average/(60*1000*LOAD)) + " minutes (" + average + "ms per buildmap)");
				} else {
					logger.info("Beginning migration of " + slugs.size() + " buildmaps for buildDefinition: " + printableName(bldDef));
				}
			}

			List<String> migrationBlock = new ArrayList<String>(BLOCK_SIZE);
						
			for (String slug : slugs) {
				
				// A block is flushed when the global count reaches a multiple of BLOCK_SIZE,
				// before the current slug is added; count > 1 stops a flush at zero, and because
				// count spans definitions the first flush in a definition may hold fewer slugs.
				if (count % BLOCK_SIZE == 0 && count > 1) {
					info = migrateBlock(bldDef,migrationBlock,info,oldBMs,newBMs);
					migrationBlock.clear(); //to allow garbage collection and reuse
					long blockDuration = System.currentTimeMillis() - blockStart;
					long blockAverage = 0;
					// After the first block, a block longer than ten times the mean of earlier
					// blocks counts as that mean, e.g. totalDuration 50000ms at count 6000 gives
					// 1000*50000/5000 = 10000ms, so a 120000ms block adds only 10000ms.
					if (totalDuration > 0 && count > BLOCK_SIZE && blockDuration > 10*(blockAverage = Math.round(1.0*BLOCK_SIZE*totalDuration/(count - BLOCK_SIZE)))) {
						logger.info("Detected outlier blockDuration of " + blockDuration + "ms using " + blockAverage + "ms instead");
						totalDuration += blockAverage;
					} else {
						totalDuration += blockDuration;
					}
					// Only time spent in this definition is added, from the later of the block
					// start and the definition start.
					info.setDuration(info.getDuration() + (System.currentTimeMillis() - Math.max(blockStart,infoStartTime)));
					info = storeMigrationInfo(info);
					// Sleeps so work is about LOAD percent of time, (100-LOAD)/LOAD times the mean
					// block time, capped at 1800000ms; e.g. LOAD 75, totalDuration 60000ms and
					// count 2000 give (25/75)*1000*60000/2000 = 10000ms.
					Long sleep_time = Math.min(Math.round(((100.0-LOAD)/LOAD) * 1.0 * BLOCK_SIZE * totalDuration / count), 1800000L);
					try {
						if (logger.isDebugEnabled()) logger.debug("Buildmap migration sleeping for " + sleep_time + "ms");
						Thread.sleep(sleep_time);
					} catch (InterruptedException e) {
						logger.info("Sleep time Inturrupted",e);
					}
					// Reset after the sleep, so sleep time never counts as block duration.
					blockStart = System.currentTimeMillis();
				}
				
				migrationBlock.add(slug);
				++count;
			}
			
			// Flushes this definition's remaining slugs, possibly a short block, before marking
			// the definition complete.
			info = migrateBlock(bldDef, migrationBlock,info,oldBMs,newBMs);
			info.setDuration(info.getDuration() + (System.currentTimeMillis() - Math.max(blockStart,infoStartTime)));
			info.setState(MigrationState.COMPLETE_LITERAL);
			info = storeMigrationInfo(info);
			fireChangeEvent(info,bldDef);
			
			if (logger.isInfoEnabled()) {
				logger.info("Completed migration of buildmaps for buildDefinition " + printableName(bldDef) + 
				" processed " + info.getProcessed() + " buildmaps, of which " + info.getMigrated() + " were migrated in " + info.getDuration() + "ms starting at " + info.getStartTime().toLocaleString());
			}
		}

		// Adds the last partial block so the total covers all blocks of the run.
		totalDuration += System.currentTimeMillis() - blockStart;
		if (logger.isInfoEnabled())
			logger.info("Completed migration of buildmaps.  Processed " + count + " buildmaps in " + totalDuration + "ms");
		
		return successful;
	}
	
	/**
	 * This method migrates a block of buildmaps
	 * @param bldDef the Build Definition to which they belong
	 * @param slugs the list of slugs to convert
	 * @param info the migration info for the Build Definition
	 * @param oldBMs the old Build Map service
	 * @param newBMs the new Build Map service
	 * @return the updated migration info (after conversion and queuing the old buildmaps for deletion)
	 */
	protected MigrationInfo migrateBlock(final IBuildDefinitionHandle bldDef, final List<String> slugs, 
			MigrationInfo info, final IInternalBuildMapService oldBMs, final IBuildMapService newBMs) {
		
		// An empty block returns at once, so nothing is converted or queued for deletion.
		if (slugs.isEmpty()) return info;

		// Records each old map saved inside the transaction so they can be saved again one by one
		// if the transaction as a whole fails.
		final Map<String,IBuildMap> oldBuildMaps = new HashMap<String,IBuildMap>(slugs.size());
		try {
			((ITransactionService) getService(ITransactionService.class)).runInTransaction(false,
					new ITransactionRunnable<MigrationInfo>() {

				/* (non-Javadoc)
				 * @see com.ibm.team.repository.service.ITransactionRunnable#run()
				 */
				public MigrationInfo run() throws TeamRepositoryException {

					final BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
					final IItemQuery buildmapQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
					// Looks for a non-temporary new build map with the same buildable file and
					// definition; any match means this slug was already migrated, and one result
					// per query is enough.
					buildmapQuery.filter(
							model.temporary()._isFalse()
							._and(model.buildableFile().itemId()._eq(buildmapQuery.newUUIDArg()))
							._and(model.buildDefinition().itemId()._eq(buildmapQuery.newUUIDArg()))
							);
					buildmapQuery.distinct();

					for (String slug : slugs) {
						try {

							// Slugs of definitions that could not be fetched are not converted,
							// but are still counted and queued for deletion.
							if (bldDef instanceof  IBuildDefinition) {

								IBuildMap oldBuildMap = oldBMs
										.getUnserializedBuildMapForSlug(slug);
								if (oldBuildMap == null) {
									logger.warn("Skipping slug " + slug + " in "
											+ printableName(bldDef) + " because we cannot find the old buildmap");
								} else if (oldBuildMap.isPersonalBuild() || oldBuildMap.isTemporaryForPromotion() || oldBuildMap.isRebuild()) {
									// Old maps for personal builds, temporary promotion or
									// rebuilds are never converted, yet like every slug in the
									// block they are queued for deletion.
									if (logger.isDebugEnabled()) {
										logger.debug("Skipping slug " + slug + " in " + printableName(bldDef) +
												" because it was temporary, for a personal build, or from a rebuild");
									}
								} else {
									IItemQueryPage results = ((IQueryService)getService(IQueryService.class)).queryItems(buildmapQuery,
											new Object[] {UUID.valueOf(oldBuildMap.getBuildableFile()), bldDef.getItemId()},1);
									if (results.getResultSize() == 0) {
										if (logger.isDebugEnabled()) logger.debug("Converting buildmap " + slug + " in " + printableName(bldDef) + " to new buildmap");

										try {
											// Component UUIDs are filled in on the old map before
											// conversion so the new map carries them; a failure
											// only logs and conversion goes on.
											convertComponentUUID(oldBuildMap);
										} catch (Exception e) {
											logger.warn("Uncaught exception attemping to convert Component UUIDs for buildmap " + slug + " in " + printableName(bldDef));
										}

										com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap updatedBuildMap = BuildMapConversionUtil.convert(oldBuildMap);

										// The V5 slug records the old map it came from, with the
										// revision appended when the old service reports one, e.g.
										// "abc" and revision "7" give "abc?revision=7"; a slug
										// already holding the tag is kept as is.
										if (!slug.contains(REVISION_TAG)) {
											String tempSlug = slug;
											String revision = oldBMs.getBuildMapRevision(slug);
											if (revision != null && !revision.isEmpty()) {
												tempSlug += REVISION_TAG + revision;
											}
											((BuildMap)updatedBuildMap).setV5slug(tempSlug);
										} else {
											((BuildMap)updatedBuildMap).setV5slug(slug);
										}
										newBMs.save(updatedBuildMap);

										// Recorded only after save returns, so the recovery loop
										// re-saves exactly the maps saved in this transaction.
										oldBuildMaps.put(slug, oldBuildMap);
										info.setMigrated(info.getMigrated()+1);
									} else if (logger.isDebugEnabled()) {
										logger.debug("Skipping slug " + slug + " in " + printableName(bldDef) +
												" because we found an existing buildmap, " +
												Location.itemLocation((IItemHandle) results.getItemHandles().get(0),null).toRelativeUri().toString() + 
												", for this item");
									}
								}
							} else if (logger.isDebugEnabled()) {
								logger.debug("Skipping slug " + slug + " in " + printableName(bldDef) + " because build definition did not exist");
							}
						} catch (Exception e) {
							// An error on one slug is logged and the loop goes on; being caught
							// here, it does not end the transaction.
							logger.error("Error converting buildmap: " + slug + " in " + printableName(bldDef) + " " + e.getMessage());
						} finally {
							// processed rises and remaining falls by one for every slug, whether
							// converted, skipped or failed.
							info.setProcessed(info.getProcessed()+1);
							info.setRemaining(info.getRemaining()-1);
						}
					}

					return info;
				}});
		} catch (TeamRepositoryException e) {
			// When the whole transaction fails, each recorded old map is converted again and saved
			// outside a transaction; info keeps the counts set inside, and migrated drops by one
			// for each save that fails here.
			logger.warn("Error running batch update of size " + slugs.size(), e);
			logger.warn("Attempting to recover from failed batch update");
			int failCount = 0;
			for (Map.Entry<String,IBuildMap> entry : oldBuildMaps.entrySet()) {
				String slug = entry.getKey();
				com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap updatedBuildMap = BuildMapConversionUtil.convert(entry.getValue());
				try {
					if (!slug.contains(REVISION_TAG)) {
						String tempSlug = slug;
						String revision = oldBMs.getBuildMapRevision(slug);
						if (revision != null && !revision.isEmpty()) {
							tempSlug += REVISION_TAG + revision;
						}
						((BuildMap)updatedBuildMap).setV5slug(tempSlug);
					} else {
						((BuildMap)updatedBuildMap).setV5slug(slug);
					}
					newBMs.save(updatedBuildMap);
				} catch (Exception e1) {
					logger.error("Error saving buildmap outside of transaction: " + slug + " in " + printableName(bldDef) + " " + e1.getMessage());
					if (logger.isInfoEnabled()) {
						try {
							// Writes the new map that could not be saved to a temp XML file for
							// inspection, only when info logging is on.
							logger.info("Offending buildmap is stored at " + buildMapToFile(updatedBuildMap));
						} catch (Exception e2) {
							logger.info("Unable to store offending buildmap to temporary storage " + e2.getMessage());
						}
					}
					++failCount;
					info.setMigrated(info.getMigrated()-1);
				}
			}
			logger.warn("Was able to recover " + (slugs.size() - failCount) + " of " + slugs.size() + " buildmaps from failed transaction");
		}	
		
		//add to queue to be deleted
		try {
			// All slugs of the block are queued for deletion, whether converted or not, in block
			// order.
			deletionQueue.addAll(slugs);
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.info("Failure queueing old buildmaps for deletion in " + printableName(bldDef));
			}
		}
		
		return info;
	}
	
	/**
	 * Serializes a new build map to a temp file named after its item UUID and returns the file's
	 * canonical path; used only to log a map that failed to save.
	 */
	private String buildMapToFile(com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap map) throws IOException {
		final BuildMapSerializer serializer = new BuildMapSerializer();
		final File temp = File.createTempFile("buildMap" + map.getItemId().getUuidValue() + "_", ".xml");
		final URI uri = URI.createURI(temp.toURI().toString());
		serializer.serialize(uri, map);
		return temp.getCanonicalPath();
	}
	
	/**
	 * Orders bldDefs in place with PriorityMatcher as the comparator; when more than one process
	 * area is known, their project areas are loaded first so the matcher can pre-compute
	 * priorities and paths once per project area.
	 */
	protected void sortBuildDefinitions(IBuildDefinitionHandle[] bldDefs,  HashSet<UUID> processAreas) throws TeamRepositoryException {
		PriorityMatcher matcher;
		final File file = getPriorities();
		
		if (file == null) {
			// An empty description is used when no file is given or the file cannot be opened.
			matcher = new PriorityMatcher("");
		} else {
			try {
				matcher = new PriorityMatcher(new FileInputStream(file));
			} catch (IOException e) {
				logger.warn("Exception reading specified priorities file " + file.getPath(),e);
				matcher = new PriorityMatcher("");
			}
		}
		
		//this is so that any hierarchy information used by the priority file
		//needs only be fetched once
		if (processAreas.size() > 1) {
			// Team areas among the ids yield their project area ids, which are added to
			// processAreas; the set then holds both kinds of id, and the project area query below
			// matches only project areas.
			logger.debug("Querying project areas...");

			final BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaQueryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
			IDataQuery procQuery = (IDataQuery)IDataQuery.FACTORY.newInstance(teamAreaQueryModel);
			IPredicate procAreaFilter = null;
			// From 100 ids upward the filter uses _inLargeList fed by an iterator; below that a
			// plain _in array.
			if (processAreas.size() >= 100) {
				procAreaFilter = teamAreaQueryModel.itemId()._inLargeList(new InListIteratorAdapter(processAreas.iterator()));
			} else {
				procAreaFilter = teamAreaQueryModel.itemId()._in(processAreas.toArray(new UUID[]{}));
			}
			procQuery.filter(procAreaFilter);
			procQuery.select(teamAreaQueryModel.projectArea().itemId());
			procQuery.distinct();
			
			IDataQueryPage page = ((IQueryService) getService(IQueryService.class)).queryData(procQuery, new Object[0],
					512);
			
			//get unique list of project areas
			while (true){
				for (int i =0; i < page.getSize(); i ++) {
					final UUID uuid = page.getRow(i).getUUID(0);
					// Null project area ids are ignored, and the HashSet drops duplicates.
					if (uuid != null) processAreas.add(uuid);
				}
				if (page.hasNext()) {
					page = (IDataQueryPage) ((IQueryService) getService(IQueryService.class)).
							fetchPage(page.getToken(), page.getNextStartPosition(), 512);
				} else {
					break;
				}
			}
			
			final BaseProjectAreaQueryModel.ProjectAreaQueryModel projectAreaQueryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
			IItemQuery projQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(projectAreaQueryModel);
			IPredicate projAreaFilter = null;
			if (processAreas.size() >= 100) {
				projAreaFilter = projectAreaQueryModel.itemId()._inLargeList(new InListIteratorAdapter(processAreas.iterator()));
			} else {
				projAreaFilter = projectAreaQueryModel.itemId()._in(processAreas.toArray(new UUID[]{}));
			}
			projQuery.filter(projAreaFilter);
			projQuery.distinct();
			IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IItemQueryPage itemPage = ((IQueryService) getService(IQueryService.class)).
					queryItems(projQuery, new Object[0], 512);
			if (logger.isDebugEnabled()) {
				logger.debug("Found " +itemPage.getResultSize() + " matching Project Areas");
			}
			//now prefill priorities if possible
			while (true) {

				// Fetches full project areas page by page; null entries, items that could not be
				// fetched, are skipped.
				for (IItem item : Utils.getItemsFromRepository(repoService,
						itemPage.handlesAsArray(), IRepositoryItemService.COMPLETE)) {
					if (item != null) {
						if (logger.isDebugEnabled())
							logger.debug("pre-calculating builddefinition priorities and paths in project area " + ((IProjectArea)item).getName());
						matcher.preFillProjectArea((IProjectArea) item, repoService);
					}
				}
				
				if (itemPage.hasNext()) {
					itemPage = (IItemQueryPage) ((IQueryService) getService(IQueryService.class)).
							fetchPage(itemPage.getToken(), itemPage.getNextStartPosition(), 512);
				} else {
					break;
				}
			}

		} else {
			logger.debug("Only 0 or 1 known process areas, skipping pre-calculation");
		}

		logger.debug("Sorting build Definitions...");
		Arrays.sort(bldDefs, matcher);
	}	

	/**
	 * Prints either the id or the UUID of a build definition, depending on how much state it has
	 * @param handle
	 * @return
	 */
	private String printableName(IBuildDefinitionHandle handle) {
		// Full state means the handle is a fetched IBuildDefinition, which the cast relies on;
		// bare handles of definitions that could not be fetched fall back to their UUID string.
		if (handle == null) {
			return "buildDef: NULL";
		}
		if (handle.hasFullState()) {
			return ((IBuildDefinition)handle).getId();
		} else {
			return handle.getItemId().getUuidValue();
		}
	}

	/**
	 * Old maps were already handed to the deleter within migrate, so nothing remains for this
	 * step.
	 */
	public void completeMigration() throws TeamRepositoryException {
		//do nothing
	}

	public boolean hasMigrationCompleted() {
		try {
			// True only when the lowest state over all stored infos has value 3; a null state or a
			// failed query gives false.
			final MigrationState state = ((IBuildMapMigrationInfoService) getService(IBuildMapMigrationInfoService.class)).getMinimumMigrationState();
			if (state != null && state.getValue() == 3) {
				return true;
			} else {
				return false;
			}
		} catch (TeamRepositoryException e) {
			logger.warn("Failed to execute query to judge migration completion, assuming false",e);
			return false;
		}
	}
	
	protected MigrationInfo createMigrationInfo() {
		// Creates the item from the type registered under the MigrationInfo EMF class name in the
		// buildmap namespace.
		return (MigrationInfo) IItemType.IRegistry.INSTANCE.getItemType(BuildmapPackage.eINSTANCE.getMigrationInfo().getName(),
				"com.ibm.team.enterprise.build.buildmap").createItem();
	}
	
	protected MigrationInfo storeMigrationInfo(MigrationInfo status) {
		try {
			if (logger.isDebugEnabled()) logger.debug("Storing BuildmapMigrationInfo: " + status);
			// Returns a working copy of the saved item so later changes apply to the fresh
			// version; on failure the unsaved object comes back and the run goes on.
			return (MigrationInfo) ((IBuildMapMigrationInfoService) getService(IBuildMapMigrationInfoService.class)).saveMigrationInfo(status).getWorkingCopy();
		} catch (TeamRepositoryException e) {
			logger.warn("Failed to store buildmap migration info",e);
			return status;
		}
	}
	
    @SuppressWarnings("rawtypes")
	protected void fireChangeEvent(MigrationInfo info, IBuildDefinitionHandle handle) {
		// Skipped for handles without full state, i.e. definitions that could not be fetched.
		if (handle == null || !handle.hasFullState()) return;
		try {
			final Properties props = new Properties();
			props.put("duration", Long.toString(info.getDuration()));
			props.put("migrated", Integer.toString(info.getMigrated()));
			props.put("processed", Integer.toString(info.getProcessed()));
			props.put("remaining", Integer.toString(info.getRemaining()));
			props.put("state", info.getState().getLiteral());
			if (info.getStartTime() != null) props.put("startTime", info.getStartTime().toLocaleString());

			String title, desc;
			// State value 3 uses the ending message with migrated count, duration and start time,
			// which doMigration sets before reaching that state; value 2 uses the starting message
			// with remaining; any other state uses its literal as description.
			if (info.getState().getValue() == 3) {
				title = Messages.bind(Messages.Migration_ChangeEvent_Title_ending, printableName(handle));
				desc = Messages.bind(Messages.Migration_ChangeEvent_Desc_ending, 
						new Object[]{printableName(handle),info.getMigrated(), info.getDuration(), info.getStartTime().toLocaleString()});
			} else if (info.getState().getValue() == 2) {
				title = Messages.bind(Messages.Migration_ChangeEvent_Title_starting, printableName(handle));
				desc = Messages.bind(Messages.Migration_ChangeEvent_Desc_starting,printableName(handle),info.getRemaining());
			} else {
				desc = info.getState().getLiteral();
				title = Messages.bind(Messages.Migration_ChangeEvent_Title, printableName(handle));
			}
			
			// Publishes under the same event type for every state, with the info counters in props
			// and the definition as the event's item.
			ChangeEventHelper.createChangeEvent("com.ibm.team.enterprise.build.buildmap.migration.item.complete",
					title,desc, info.getBuildDefinition(), props,
					(IChangeEventService) getService(IChangeEventService.class)
			);
			
		} catch (TeamRepositoryException e) {
			logger.warn("Exception caught while attempting to publish change event", e);
		}
    }
    
	protected MigrationInfo[] getMigrationInfos() {
		try {
			// On any failure returns an empty array, which migrate handles like a first run and
			// creates fresh infos.
			return ((IBuildMapMigrationInfoService) getService(IBuildMapMigrationInfoService.class)).fetchAllMigrationInfo();
		} catch (Exception e) {
			logger.warn("Failed to retrieve buildmap migration info", e);
			return new MigrationInfo[0];
		}		
	}
	
	/**
	 * Queries the old buildmaps store to retrieve the list of buildmaps to perform
	 * @param buildDefinition
	 * @return the list of slugs to migrate
	 * @throws JfsException 
	 */
	protected List<String> getBuildMapsToMigrate(UUID buildDefinition, Date indexingTime) throws JfsException {
		// doMigration passes null as indexingTime; the collector's slugs come back in the order
		// the query delivered them.
		BuildMapCollector collector = new BuildMapCollector();
		executeQuery(getBuildMapQuery(buildDefinition), collector, indexingTime);
		return collector.getSlugs();
	}

	
	/**
	 * Execute the provided query, retrying up to 7 times while the indexer is still catching up
	 * @param queryString
	 * @param collector
	 * @throws JfsException 
	 */
	protected void executeQuery(String queryString, ISparqlCollector collector, Date indexingTime) throws JfsException {
		// Retries only on IndexingInProgressException, seven attempts in all; any other
		// JfsException propagates at once, and the last indexing exception is rethrown after the
		// seventh.
		final ISparqlQueryService queryService = (ISparqlQueryService) getService(ISparqlQueryService.class);
		ISparqlQuery query = queryService.newQuery(queryString);
		query.setIndexTime(indexingTime);
		query.setRetryFrequency(30000L,3600000L);
		int count = 0;
		IndexingInProgressException exception = null;
		do {
			count++;
			exception = null;
			try {
				queryService.execute(query, collector);
			} catch (IndexingInProgressException e) {
				exception = e;
				logger.warn("BuildMapMigration is still waiting for the indexer to catch up, have been waiting: " + count + " hour(s) so far.");
			}
		} while(count < 7 && exception != null);
		if (exception != null) throw exception;
	}

	/**
	 * Selects every resource whose buildDefinitionUUID under either namespace equals the given
	 * UUID as a quoted plain literal, one triple pattern per namespace joined by UNION.
	 */
	protected String getBuildMapQuery(UUID buildDefinition){
	    final StringBuilder builder = new StringBuilder();
	    builder.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> ");
	    builder.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> ");
	    builder.append("PREFIX dcterms: <http://purl.org/dc/terms/> ");
	    builder.append("SELECT ?resource ");
	    builder.append("WHERE { ");
	    builder.append("{ ?resource buildmap:buildDefinitionUUID '" + buildDefinition.getUuidValue() + "'. ");
	    builder.append("} ");
	    builder.append("UNION ");
	    builder.append("{ ");
	    builder.append("?resource buildmap3x:buildDefinitionUUID '" + buildDefinition.getUuidValue() + "'. ");
	    builder.append("} ");
	    builder.append("} ");

	    return builder.toString();
	}
	
	/**
	 * Resolves the component names of the buildmap's inputs to component UUIDs of the buildmap's workspace
	 * @param buildMap the old buildmap
	 * The results are set as a side effect on map
	 */
	private void convertComponentUUID(IBuildMap buildMap) {
		// Workspaces that failed once are skipped for the rest of the run, so the SCM lookup is
		// not repeated.
		UUID workspaceUUID = UUID.valueOf(buildMap.getWorkspaceUUID());

		// We've had an issue with this workspace already
		if (unresolvedWorkspaces.contains(workspaceUUID)) {
			return;
		}

		Set<IInput> inputs = buildMap.getInputs();
		Iterator<IInput> itr = inputs.iterator();
		while (itr.hasNext()) {
			IBuildFile buildFile = (IBuildFile) itr.next().getArtifact();
			String componentName = buildFile.getComponentName();

			// if a UUID already exists, then there's nothing to do for this component
			if (buildFile.getComponentUUID() != null && buildFile.getComponentUUID().length() > 1) {
				// Returns rather than continuing when an input already has a UUID longer than one
				// character, so inputs after it are left unchanged.
				return;
			}

			// empty component name so let's move on
			if (componentName == null || componentName.length() == 0) {
				continue;
			}

			// use componentNameMap to resolve componentName to componentUUID
			Map<String, Set<UUID>> componentNameMap;
			try {
				// Fetched once per workspace and then cached; the first failure marks the
				// workspace unresolved and ends conversion for this map.
				componentNameMap = initTrustedComponents(workspaceUUID);

			} catch (final TeamRepositoryException e) {
				logger.debug("Unable to resolve workspace component information for Workspace " + workspaceUUID.getUuidValue() + " " + e.getMessage());
				unresolvedWorkspaces.add(workspaceUUID);
				return;
			} 

			// if we have a match, let's convert
			if (componentNameMap.containsKey(componentName)) {

			    // A name held by exactly one component gets that UUID; a name held by several is
			    // recorded as conflicting and left without a UUID.
			    if (componentNameMap.get(componentName).size() != 1)  {
			        if (!conflictingComponents.containsKey(workspaceUUID)) {
	                    conflictingComponents.put(workspaceUUID, new HashSet<String>());
			        }
			        conflictingComponents.get(workspaceUUID).add(componentName);
			    } else {
			        buildFile.setComponentUUID(componentNameMap.get(componentName).iterator().next().getUuidValue());
			    }
			    
			} else {

				// input component is not mapped to workspace
				if (!unresolvedComponents.containsKey(workspaceUUID)) {
					unresolvedComponents.put(workspaceUUID, new HashSet<String>());
				}
				unresolvedComponents.get(workspaceUUID).add(componentName);
			}
		}
	}

	/**
	 * Map all current and past Components in a Workspace based on their name. 
	 * A name shared by several components maps to all of them
	 * @param workspaceUUID
	 * @return a Map containing all of the workspace component UUID
	 */
	private Map<String, Set<UUID>> initTrustedComponents(UUID workspaceUUID) throws TeamRepositoryException {

		// if this workspace has been converted, we've already done the work
		if (trustedComponentMap.containsKey(workspaceUUID)) {
			return trustedComponentMap.get(workspaceUUID);
		}

		// The entry is created before the SCM calls, so if they throw, a later call finds a cached
		// empty or partial map; convertComponentUUID avoids reaching it by marking the workspace
		// unresolved.
		trustedComponentMap.put(workspaceUUID, new HashMap<String, Set<UUID>>());

		IComponentHandle[] comps = ((IScmService)getService(IScmService.class)).getComponentsForWorkspace(
				(IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(workspaceUUID, null), null);
		
		//also get past components
		PastComponent[] pastComps = ((IScmService)getService(IScmService.class)).getPastComponents((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(workspaceUUID, null), null, null);

		List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
		for (IComponentHandle compHandle : comps) {
			componentHandles.add(compHandle);
		}
		for (PastComponent pastComp : pastComps) {
			componentHandles.add(pastComp.getComponent());
		}
		
		for (IComponentHandle componentHandle : componentHandles) {
			// Every historical state of each component is read, so a renamed component is found
			// under each name it had, e.g. one named A and later B maps from both A and B.
			IAuditableHandle[] componentStateHandles = ((IRepositoryItemService) 
					getService(IRepositoryItemService.class)).fetchAllStates(componentHandle);
			IAuditable[] componentStates = ((IRepositoryItemService) getService(IRepositoryItemService.class))
					.fetchStates(componentStateHandles, IRepositoryItemService.COMPLETE);
			for (IAuditable auditableState : componentStates) {
				IComponent componentState = (IComponent) auditableState;
				String compName = componentState.getName();

				// Build map of component name to set of component UUIDs
				if (!trustedComponentMap.get(workspaceUUID).containsKey(compName)) {
					trustedComponentMap.get(workspaceUUID).put(compName, new HashSet<UUID>());
				}			
				trustedComponentMap.get(workspaceUUID).get(compName).add(componentHandle.getItemId());	
			}
		}
		
		return trustedComponentMap.get(workspaceUUID);
	}
	
	/**
	 * Build the Information string reporting any workspace and component name issues encountered during conversion.
	 * Issues detected are unresolved Workspaces, unresolved Component names and conflicting Component names.
	 */
	private String buildComponentUUIDInfoString() {
		// Builds up to three sections: one line listing unresolved workspaces, then one line per
		// workspace for unresolved and for conflicting names, comma-separated and ended by a
		// newline; an empty string means all three collections are empty.
		String componentUUIDConversionInfo = "";

		if (!unresolvedWorkspaces.isEmpty()) {
			componentUUIDConversionInfo += "The following Workspace UUIDs were unable to be resolved: ";

			Iterator<UUID> it = unresolvedWorkspaces.iterator();
			while (it.hasNext()) {
				componentUUIDConversionInfo += (it.next().getUuidValue());
				if (it.hasNext()) {
					componentUUIDConversionInfo += ", ";
				} else {
					componentUUIDConversionInfo += "\n";
				}
			}
		}

		if (!unresolvedComponents.isEmpty()) {
			Iterator<UUID> it = unresolvedComponents.keySet().iterator();
			while (it.hasNext()) {
				UUID w = it.next();
				componentUUIDConversionInfo += "Workspace " + w.getUuidValue() + " has the following unresolved Component names: ";

				Iterator<String> nameIt = unresolvedComponents.get(w).iterator();
				while (nameIt.hasNext()) {
					componentUUIDConversionInfo += (nameIt.next());
					if (nameIt.hasNext()) {
						componentUUIDConversionInfo += ", ";
					} else {
						componentUUIDConversionInfo += "\n";
					}
				}
			}
		}

		if (!conflictingComponents.isEmpty()) {
			Iterator<UUID> it = conflictingComponents.keySet().iterator();
			while (it.hasNext()) {
				UUID w = it.next();
				componentUUIDConversionInfo += "Workspace " + w.getUuidValue() + " has the following conflicting Component names: ";

				Iterator<String> nameIt = conflictingComponents.get(w).iterator();
				while (nameIt.hasNext()) {
					componentUUIDConversionInfo += (nameIt.next());
					if (nameIt.hasNext()) {
						componentUUIDConversionInfo += ", ";
					} else {
						componentUUIDConversionInfo += "\n";
					}
				}
			}
		}

		return componentUUIDConversionInfo;
	}
	
}
