package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.types.ObjectType;
import com.ibm.rdm.fronting.server.common.vvc.ComponentProjectUris;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.nav.folder.IFolderHelper;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configurations.RepositoryVersion;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.ITypeService;
import com.ibm.rdm.fronting.server.services.types.TypeParams;
import com.ibm.rdm.fronting.server.services.types.internal.ProjectTypesFeed;
import com.ibm.rdm.fronting.server.services.vvc.ComponentParams;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IRMComponentService;
import com.ibm.rdm.service.folders.internal.dngfolders.query.BaseDBFolderQueryModel;
import com.ibm.rdm.service.folders.model.IFolderHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concurrent maps and atomic counters sit beside plain ArrayList, HashSet and HashMap fields; only
 * the former are built for access from several threads.
 */
public class ComponentInfo  {
    /**
     * componentName is filled by the constructor from the component service's title, and
     * projectName from the projectTitle argument; both are used in log messages.
     */
    public String componentName = "";
    public String projectName = "";
	/**
	 * Each of these maps holds, per configuration node, only the URLs recorded for that node
	 * itself. The matching get methods build the inherited view by also reading the ancestors or
	 * the root.
	 */
	private Map<ConfigurationTreeNode,List<String>> moduleUrls;
	private Map<ConfigurationTreeNode,List<String>> collectionUrls;
	private Map<ConfigurationTreeNode,List<String>> artifactUrls;
	private Map<ConfigurationTreeNode,List<String>> bindings;
	private Map<ConfigurationTreeNode,List<String>> boundArtifacts;
	private Map<ConfigurationTreeNode,List<String>> privateTags;
	private Map<ConfigurationTreeNode,List<String>> publicTags;
	
	/**
	 * Module bindings per node: the root's come from DatagenViewQueries in configureData, and
	 * others from addModuleBindings. getModuleBindings merges them in the same way as the URL
	 * maps.
	 */
	private Map<ConfigurationTreeNode,List<Binding>> moduleBindingList;
	
	/**
	 * Type URL lists. loadTypes fills the module, collection, artifact and link lists by default
	 * format. initialize resets the enumeration and multi-value lists, which then grow through
	 * addToEnumTypeList and addToMvTypeList.
	 */
	protected List<String> moduleTypesList;
	/**
	 * initialize adds the localized Large, Medium and Small labels for each size whose count is
	 * positive, and configureData draws from them at random. The decrement methods remove the
	 * entry equal to the large, medium or small constant once that count runs out.
	 */
	protected List<String> moduleSizeList;
	protected List<String> linkTypesList;
	protected List<String> artifactTypesList;
	protected List<String> collectionTypesList;
	protected List<String> collectionSizeList;
	protected List<String> enumTypesList;
	protected List<String> multiValueTypesList;
		
	/**
	 * Size labels in the random order built by configureData, one entry per module or collection
	 * to generate, held in concurrent queues so more than one worker thread can take from them.
	 */
	protected ConcurrentLinkedQueue<String> collectionSizeIt;
	protected ConcurrentLinkedQueue<String> moduleSizeIt;
	
	/**
	 * True only when loadTypes found object types and every type list required by a positive count
	 * is non-empty; areTypesLoaded returns it.
	 */
	private boolean typesLoaded;
	/**
	 * Copied from TestProperties. When true, the merged getters add only the root's lists to a
	 * node's own lists instead of walking the whole parent chain, and tags are generated only in
	 * the root configuration.
	 */
	private boolean genConfigsFirst;
	/**
	 * Remaining amounts to generate. Each starts at its TestProperties value in initialize and is
	 * lowered through the add and decrement methods; the can checks test whether it is still
	 * positive.
	 */
	private AtomicInteger totalBaselines;
	private AtomicInteger changesetCount;
	
	private AtomicInteger largeModCount;
	private AtomicInteger mediumModCount;
	private AtomicInteger smallModCount;
	private AtomicInteger totalModCount;
	
	private AtomicInteger largeCollectionCount;
	private AtomicInteger mediumCollectionCount;
	private AtomicInteger smallCollectionCount;
	private AtomicInteger totalCollectionCount;
	
	private AtomicInteger reportCount;
	private AtomicInteger requirementCount;
	private AtomicInteger privateTagCount;
	private AtomicInteger publicTagCount;

	private AtomicInteger enumTypeCount;
	private AtomicInteger enumResourceCount;
	private AtomicInteger multiValueTypeCount;
	private AtomicInteger multiValueResourceCount;
	private AtomicInteger customAttributeCount;
	private AtomicInteger dataTypeValueCount;
	
	// resource url, comment url
	private Map<String, String> commentUrls;
	/**
	 * Reset to an empty set by initialize and grown by addToLinkedResources.
	 */
	private Set<String> linkedResources;
	/**
	 * Folder URLs that setAndGetNextLeafFolder cycles through. folderIterator walks this set and
	 * is recreated whenever the set grows or the walk is exhausted.
	 */
	private Set<String> folderHierarchy;
	private Iterator<String> folderIterator;
	
	/**
	 * URLs of the default folders that initialize finds under the root folder or creates. Each
	 * stays null when no count calls for that folder.
	 */
	protected String defaultModuleFolder = null;
	protected String defaultCollectionFolder = null;
	protected String defaultEnumFolder = null;
	protected String defaultMvFolder = null;
	
	/**
	 * Number of streams that configureData spreads its latch tasks over. initialize forces it to
	 * at least 1 because getPropertyPerStream divides by it.
	 */
	protected int streamCount = 0;
	protected int streamDepth = 0;
	protected int streamBreath = 0;
	
	/**
	 * Artifact counts for a module of each size. configureData sums them to estimate how many
	 * latch tasks a stream's modules need.
	 */
	protected int largeModSize = 0;
	protected int mediumModSize = 0;
	protected int smallModSize = 0;
	
	protected int largeCollSize = 0;
	protected int mediumCollSize = 0;
	protected int smallCollSize = 0;
	
	protected int totalRequests = 0;
	protected int modPerDepth = 0;
	protected int requestsPerBaseline = 0;
	
	/**
	 * Maps each tag URL to the set of resources carrying it. When a tag is new, the caller's set
	 * is stored itself, so later additions for that tag change that same set.
	 */
	private HashMap<String, Set<String>> taggedResourceMap;
	
	/**
	 * projectComponentUrl is derived from the project and component URLs. It is the context for
	 * the default-configuration lookup, the type system and the view queries.
	 */
	protected final String projectUrl;
	protected final String componentUrl;
	protected final String projectComponentUrl;
	/**
	 * The constructor argument, or the component's default configuration when that argument is
	 * null or empty.
	 */
	protected String rootConfig;
	protected String rootFolder;
	/**
	 * The configuration being generated into. It starts at rootConfig and is moved by
	 * getNextConfiguration, setCurrentConfig and setConfigurationTree; it becomes null once
	 * getNextConfiguration finds no further node.
	 */
	protected String currentConfig;
	protected String currentConfigTitle;
	protected String currentFolder;
	
	/**
	 * Labels that the decrement methods look for when removing a size from moduleSizeList or
	 * collectionSizeList.
	 */
	protected static final String large = "Large";
	protected static final String medium = "Medium";
	protected static final String small = "Small";
	
	/**
	 * Default format names that loadTypes compares each object type against to place it in the
	 * module or collection list; any other format counts as an artifact type.
	 */
	protected static final String module = "Module";
	protected static final String collection = "Collection";
	
	/**
	 * Counters that initialize resets to zero; they stay null before it runs.
	 */
	protected AtomicInteger artifactIndex;
	protected AtomicInteger smallModuleIndex;
	protected AtomicInteger mediumModuleIndex;
	protected AtomicInteger largeModuleIndex;
	protected AtomicInteger smallCollectionIndex;
	protected AtomicInteger mediumCollectionIndex;
	protected AtomicInteger largeCollectionIndex;
	
	private static final Log logger = LogFactory.getLog(ComponentInfo.class);
	
	/**
	 * Walks the latch list built by configureData. Each move to another configuration takes the
	 * next latch, so latches pair with configurations in the order they are visited.
	 */
	private Iterator<CountDownLatch> latchIterator = null;
	/**
	 * configureData replaces this with the first stream latch, or with null when nothing is
	 * planned, so this initial one-count latch only stands until then.
	 */
	protected CountDownLatch currentConfigLatch = new CountDownLatch(1);
	
	/**
	 * Titles looked up as direct children of the root folder. A missing one is created through
	 * DatagenUtils with rootFolder as the folder parameter.
	 */
	private final String defaultModuleFolderName = "Modules";
	private final String defaultCollectionFolderName = "Collections";
	private final String defaultMVArtifactFolderName = "Artifacts with Multi Value Attributes";
	private final String defaultEnumArtifactFolderName = "Artifacts with Enumeration Attribute";
	
	/**
	 * Starts empty. configureData adds a root node if none exists, and setConfigurationTree swaps
	 * in a full tree.
	 */
	private ConfigurationTree configurationTree;
	
	/**
	 * Resolves rootConfig, componentName and rootFolder straight away through services obtained
	 * from the Activator. It expects the component service to return an entry for componentUrl,
	 * because its title is read without a check.
	 */
	public ComponentInfo(String projectUrl, String componentUrl, String config, String projectTitle) {
		this.configurationTree = new ConfigurationTree();
		this.moduleUrls = Maps.newConcurrentMap();
		this.collectionUrls = Maps.newConcurrentMap();
		this.artifactUrls = Maps.newConcurrentMap();
		this.bindings = Maps.newConcurrentMap();
		this.boundArtifacts = Maps.newConcurrentMap();
		this.privateTags = Maps.newConcurrentMap();
		this.publicTags = Maps.newConcurrentMap();
		this.moduleBindingList = Maps.newConcurrentMap();
		this.moduleTypesList = Lists.newArrayList();
		this.moduleSizeList = Lists.newArrayList();
		this.linkTypesList = Lists.newArrayList();
		this.artifactTypesList = Lists.newArrayList();
		this.collectionTypesList = Lists.newArrayList();
		this.collectionSizeList = Lists.newArrayList();
		this.enumTypesList = Lists.newArrayList();
		this.multiValueTypesList = Lists.newArrayList();
		this.collectionSizeIt = new ConcurrentLinkedQueue<String>();
		this.moduleSizeIt = new ConcurrentLinkedQueue<String>();
		this.typesLoaded = false;
		this.genConfigsFirst = false;
		// The counters stay null until initialize creates them. The count getters, can checks,
		// decrements and loadTypes therefore must not run before initialize.
		this.totalBaselines = null;
		this.changesetCount = null;
		this.largeModCount = null;
		this.mediumModCount = null;
		this.smallModCount = null;
		this.totalModCount = null;
		this.largeCollectionCount = null;
		this.mediumCollectionCount = null;
		this.smallCollectionCount = null;
		this.totalCollectionCount = null;
		this.reportCount = null;
		this.requirementCount = null;
		this.privateTagCount = null;
		this.publicTagCount = null;
		this.enumTypeCount = null;
		this.enumResourceCount = null;
		this.multiValueTypeCount = null;
		this.multiValueResourceCount = null;
		this.customAttributeCount = null;
		this.dataTypeValueCount = null;
		this.commentUrls = new HashMap<String,String>();
		this.linkedResources = Sets.newHashSet();
		this.folderHierarchy = Sets.newHashSet();
		this.folderIterator = null;
		this.defaultModuleFolder = null;
		this.defaultCollectionFolder = null;
		this.defaultEnumFolder = null;
		this.defaultMvFolder = null;
		this.streamCount = 0;
		this.streamDepth = 0;
		this.streamBreath = 0;
		this.largeModSize = 0;
		this.mediumModSize = 0;
		this.smallModSize = 0;
		this.largeCollSize = 0;
		this.mediumCollSize = 0;
		this.smallCollSize = 0;
		this.totalRequests = 0;
		this.modPerDepth = 0;
		this.requestsPerBaseline = 0;
		this.taggedResourceMap = new HashMap<String, Set<String>>();
		this.rootFolder = null;
		
		this.artifactIndex = null;
		this.smallModuleIndex = null;
		this.mediumModuleIndex = null;
		this.largeModuleIndex = null;
		this.smallCollectionIndex = null;
		this.mediumCollectionIndex = null;
		this.largeCollectionIndex = null;
		
		this.projectUrl = projectUrl;
		this.componentUrl = componentUrl;
		this.projectComponentUrl = ComponentProjectUris.componentProjectUriFromJtsProjectArea(projectUrl, componentUrl);
		this.rootConfig = config;
		this.projectName = projectTitle;
		// Falls back to the component's default configuration, using the project-component URL as
		// the context.
		if (Strings.isNullOrEmpty(rootConfig)) {
			IDefaultConfigurationService defaultConfigurationService = Activator.getInstance().getService(IDefaultConfigurationService.class);
			rootConfig = defaultConfigurationService.getDefaultProjectConfiguration(new RestParams()
					.setProjectContext(projectComponentUrl));
			logger.info("Found configuration " + rootConfig);
		}
		currentConfig = rootConfig;
		
		IRMComponentService componentService = Activator.getInstance().getService(IRMComponentService.class);
		com.ibm.rdm.fronting.server.common.vvc.ComponentInfo otherComponentInfo = componentService.getComponent(new ComponentParams()
				.setComponentUrl(URIUtil.parse(componentUrl)));
		this.componentName = otherComponentInfo.componentTitle;
		
		
		// rootFolder was set to null above, so this lookup always runs here. It needs both a
		// component URL and a configuration; a failed lookup only logs a warning, because
		// initialize tries again.
		if (Strings.isNullOrEmpty(rootFolder)) {
			Folder root = !Strings.isNullOrEmpty(componentUrl) && !Strings.isNullOrEmpty(rootConfig) 
					? Activator.getInstance().getService(IFolderHelper.class).getRootFolder(componentUrl, rootConfig)
					: null;
			rootFolder = root != null ? root.getUri() : null;
			if (Strings.isNullOrEmpty(rootFolder)) {
				logger.warn("Failed to find root folder for " + componentName + ": " + componentUrl);
			}
		}
		
	}
	
	/**
	 * Must run before generation. It resets the per-run state, copies every count from
	 * testProperties, loads types, prepares the default folders and finishes in configureData,
	 * which queries the root configuration and sets up the latches. The order matters: loadTypes
	 * and configureData both read the counts and size lists set earlier in this method.
	 */
	public void initialize(TestProperties testProperties) {
		logger.info("Initialzing " + projectName + "." + componentName);
		// Repeats the constructor's fallback for the case where rootConfig is still empty.
		if (Strings.isNullOrEmpty(rootConfig)) {
			IDefaultConfigurationService defaultConfigurationService = Activator.getInstance().getService(IDefaultConfigurationService.class);
			rootConfig = defaultConfigurationService.getDefaultProjectConfiguration(new RestParams()
					.setProjectContext(projectComponentUrl));
		}
		
		// Generation starts at the root configuration, whose title is "root", matching the node
		// that configureData creates when the tree has no root.
		currentConfig = rootConfig;
		currentConfigTitle = "root";
		enumTypesList = Lists.newArrayList();
		multiValueTypesList = Lists.newArrayList();
		
		artifactIndex = new AtomicInteger(0);
		smallModuleIndex = new AtomicInteger(0);
		mediumModuleIndex = new AtomicInteger(0);
		largeModuleIndex = new AtomicInteger(0);
		smallCollectionIndex = new AtomicInteger(0);
		mediumCollectionIndex = new AtomicInteger(0);
		largeCollectionIndex = new AtomicInteger(0);
		linkedResources = Sets.newHashSet();
		taggedResourceMap = new HashMap<String, Set<String>>();
		
		genConfigsFirst = testProperties.shouldGenerateConfigurationsFirst();
		
		streamCount = testProperties.getStreamTotal();
		streamDepth = testProperties.getStreamDepth();
		streamBreath = testProperties.getStreamBreadth();
		
		// Clamped so getPropertyPerStream never divides by zero; a total of 0 or below therefore
		// plans a single stream.
		if (streamCount <= 0) {
			streamCount = 1;
		}
		totalBaselines = new AtomicInteger(testProperties.getBaselineCount());
		
		changesetCount = new AtomicInteger(testProperties.getChangesetCount());
		
		//ENUM ATTR
		enumTypeCount = new AtomicInteger(testProperties.getEnumCount());
		enumResourceCount = new AtomicInteger(testProperties.getEnumResourceCount());
		//MV ATTR
		multiValueTypeCount = new AtomicInteger(testProperties.getMultiAttributeCount());
		multiValueResourceCount = new AtomicInteger(testProperties.getMultiAttributeResourceCount());
		
		customAttributeCount = new AtomicInteger(testProperties.getCustomAttributeCount());
		dataTypeValueCount = new AtomicInteger(testProperties.getDataTypeValueCount());
			
		requirementCount = new AtomicInteger(testProperties.getRequirementCount());
		
		privateTagCount = new AtomicInteger(testProperties.getPrivateTagCount());
		publicTagCount = new AtomicInteger(testProperties.getPublicTagCount());
		
		commentUrls = new HashMap<String,String>();
		
		largeModCount = new AtomicInteger(testProperties.getLargeModCount());
		mediumModCount = new AtomicInteger(testProperties.getMediumModCount());
		smallModCount = new AtomicInteger(testProperties.getSmallModCount());
		totalModCount = new AtomicInteger(testProperties.getModuleCount());
		modPerDepth = testProperties.getModPerDepth();
		
		// One label is added per size with a positive count, and only when the total is positive.
		// For example, large 0, medium 4 and small 6 with a total of 10 give the list [Medium,
		// Small].
		if (totalModCount.get() > 0) {
			if (largeModCount.get() > 0) {
				moduleSizeList.add(((Messages)RRSNLS.getNLS(Messages.class)).large);
			}
			
			if (mediumModCount.get() > 0) {
				moduleSizeList.add(((Messages)RRSNLS.getNLS(Messages.class)).medium);
			}
			
			if (smallModCount.get() > 0) {
				moduleSizeList.add(((Messages)RRSNLS.getNLS(Messages.class)).small);
			}
		}
		
		largeModSize = testProperties.getLargeModSize();
		mediumModSize = testProperties.getMediumModSize();
		smallModSize = testProperties.getSmallModSize();
		
		largeCollectionCount = new AtomicInteger(testProperties.getLargeCollectionCount());
		mediumCollectionCount = new AtomicInteger(testProperties.getMediumCollectionCount());
		smallCollectionCount = new AtomicInteger(testProperties.getSmallCollectionCount());
		totalCollectionCount = new AtomicInteger(testProperties.getCollectionCount());
		
		if (totalCollectionCount.get() > 0) {
			if (largeCollectionCount.get() > 0) {
				collectionSizeList.add(((Messages)RRSNLS.getNLS(Messages.class)).large);
			}
			
			if (mediumCollectionCount.get() > 0) {
				collectionSizeList.add(((Messages)RRSNLS.getNLS(Messages.class)).medium);
			}
			
			if (smallCollectionCount.get() > 0) {
				collectionSizeList.add(((Messages)RRSNLS.getNLS(Messages.class)).small);
			}
		}
			
		largeCollSize = testProperties.getLargeCollectionSize();
		mediumCollSize = testProperties.getMediumCollectionSize();
		smallCollSize = testProperties.getSmallCollectionSize();
		
		reportCount = new AtomicInteger(testProperties.getReportCount());
			
		// Retried here because the constructor may have left rootFolder null; this call has no
		// guard for an empty component URL, and the result can still be null.
		if (Strings.isNullOrEmpty(rootFolder)) {
		    IFolderHelper folderHelper = Activator.getInstance().getService(IFolderHelper.class);
		    Folder folder = folderHelper.getRootFolder(componentUrl, this.rootConfig);
		    rootFolder = folder != null ? folder.getUri(): null;
		}
		currentFolder = rootFolder;
		// New default folders are created with these parameters: the project, the component, the
		// root configuration and rootFolder as the folder.
		DatagenParams datagenParams = new DatagenParams();
		datagenParams
		        .setProjectContext(projectUrl)
		        .setComponent(componentUrl)
		        .setConfigurationUri(rootConfig);
		datagenParams.setFolder(rootFolder);
		long begin = System.currentTimeMillis();
		// loadTypes runs only after the counts and size lists exist, because it uses them to
		// decide which missing types to create.
		loadTypes();
        logger.info(System.currentTimeMillis() - begin + " ms to load the types");
		logger.debug("Finding default folders");
		// The module folder is needed both for new modules and for module structure updates. An
		// existing folder with that title is reused before a new one is created.
		if (totalModCount.get() > 0 || testProperties.getModuleStructureUpdatePercent() > 0) {
			defaultModuleFolder = findIfFolderExist(defaultModuleFolderName);
			if (Strings.isNullOrEmpty(defaultModuleFolder)) {
				logger.debug("Generating folder " + defaultModuleFolderName);
				defaultModuleFolder = DatagenUtils.createFolder(datagenParams, defaultModuleFolderName);
			}
		}
		
		// Likewise, the collection folder is needed for new collections or for collection
		// versioning.
		if (totalCollectionCount.get() > 0 || testProperties.getCollectionVersionPercent() > 0) {
			defaultCollectionFolder = findIfFolderExist(defaultCollectionFolderName);
			if (Strings.isNullOrEmpty(defaultCollectionFolder)) {
				logger.debug("Generating folder " + defaultCollectionFolderName);
				defaultCollectionFolder = DatagenUtils.createFolder(datagenParams, defaultCollectionFolderName);
			}
		}
		
		if (enumResourceCount.get() > 0) {
			defaultEnumFolder = findIfFolderExist(defaultEnumArtifactFolderName);
			if (Strings.isNullOrEmpty(defaultEnumFolder)) {
				logger.debug("Generating folder " + defaultEnumArtifactFolderName);
				defaultEnumFolder = DatagenUtils.createFolder(datagenParams, defaultEnumArtifactFolderName);
			}
		}
		
		if (multiValueResourceCount.get() > 0) {
			defaultMvFolder = findIfFolderExist(defaultMVArtifactFolderName);
			if (Strings.isNullOrEmpty(defaultMvFolder)) {
				logger.debug("Generating folder " + defaultMVArtifactFolderName);
				defaultMvFolder = DatagenUtils.createFolder(datagenParams, defaultMVArtifactFolderName);
			}
		}

		
		// Runs last because it reads the size lists and counts prepared above.
		configureData();	
		
	}

	/**
	 * Rebuilds the link, module, collection and artifact type lists from the project type system
	 * of rootConfig. Type systems are invalidated and indexing is awaited first, so that types
	 * created earlier are visible. When a needed list is empty, it creates one type through
	 * GenerateObjectTypes and confirms that the type exists before adding it.
	 */
	private void loadTypes() {
		logger.info("Attempting to load types for " + projectName + "." + componentName + " ...");
		linkTypesList.clear();
		moduleTypesList.clear();
		collectionTypesList.clear();
		artifactTypesList.clear();
		
		IProjectTypeSystemProvider typeSystemProvider = Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IIndexingHelper indexingHelper = Activator.getInstance().getService(IIndexingHelper.class);
		List<String> objectTypes = Lists.newArrayList();

		typeSystemProvider.invalidateTypeSystems(rootConfig);
		indexingHelper.waitForIndexing();
		IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(projectComponentUrl, rootConfig);
		ProjectTypesFeed projectTypesFeed = typeSystem.getTypesFeed();
		// Object types are sorted into lists below, while link types go straight into
		// linkTypesList.
		objectTypes = projectTypesFeed.getTypeUrlsForRdfType(new String[] {RRMType.ObjectType.getURI()});
		linkTypesList = projectTypesFeed.getTypeUrlsForRdfType(new String[] {RRMType.LinkType.getURI()});
		logger.debug(String.format(((Messages)RRSNLS.getNLS(Messages.class)).linkTypesFound, linkTypesList.size()));
		logger.debug(String.format(((Messages)RRSNLS.getNLS(Messages.class)).objectTypesFound, objectTypes.size()));
		
		// Each object type goes into one list according to its default format. The contains checks
		// keep each URL only once, and types with an empty URL are skipped.
		if (!objectTypes.isEmpty()) {
			typesLoaded = true;
			for (String objectType : objectTypes) {
				ObjectType type = typeSystem.getObjectType(objectType);
				String format = type.getDefaultFormat();
				String url = type.getUrl();
				if (format.equals(module) && !Strings.isNullOrEmpty(url) && !moduleTypesList.contains(url)) {
					moduleTypesList.add(url);
					logger.debug(String.format(((Messages)RRSNLS.getNLS(Messages.class)).moduleTypeAdded));
				} else if (format.equals(collection) && !Strings.isNullOrEmpty(url) && !collectionTypesList.contains(url)) {
					collectionTypesList.add(url);
					logger.debug(String.format(((Messages)RRSNLS.getNLS(Messages.class)).collectionTypeAdded));
				} else if (!Strings.isNullOrEmpty(url) && !artifactTypesList.contains(url)) {
					artifactTypesList.add(url);
					logger.debug(String.format(((Messages)RRSNLS.getNLS(Messages.class)).artifactTypeAdded));
				}
			}
		} else {
			typesLoaded = false;
			logger.debug("Failed to find object types");
		}
		
		// URLs of types created below. Each stays null when nothing had to be created or when
		// creation failed.
		String newlyCreatedModuleType = null;
		String newlyCreatedCollectionType = null;
		String newlyCreatedTextType = null;
		// A type is created only when its list is empty and the matching count asks for resources
		// of that kind.
		if (moduleTypesList.isEmpty() && totalModCount.get() > 0) {
			logger.info("There is not a module type found so generating one now.");
			Map<String, List<String>> emptyMap = Maps.newHashMap();
			GenerateObjectTypes objectGen = new GenerateObjectTypes(this, emptyMap);
			newlyCreatedModuleType = objectGen.generateSingularObjectType("Module", RRMType.ArtifactFormats.Module);
			if (Strings.isNullOrEmpty(newlyCreatedModuleType)) {
				logger.warn("Failed to generate module type. No modules will be created.");
			}
		} 
		
		if (collectionTypesList.isEmpty() && totalCollectionCount.get() > 0) {
			logger.info("No collection types found. Generating one now.");
			Map<String, List<String>> emptyMap = Maps.newHashMap();
			GenerateObjectTypes objectGen = new GenerateObjectTypes(this, emptyMap);
			newlyCreatedCollectionType = objectGen.generateSingularObjectType("Collection", RRMType.ArtifactFormats.Collection);
			if (Strings.isNullOrEmpty(newlyCreatedCollectionType)) {
				logger.warn("Failed to generate collection type. No collections will be created.");
			}
		}
		if (artifactTypesList.isEmpty() && requirementCount.get() > 0) {
			logger.info("No artifact types found. Generating a text artifact format now.");
			Map<String, List<String>> emptyMap = Maps.newHashMap();
			GenerateObjectTypes objectGen = new GenerateObjectTypes(this, emptyMap);
			newlyCreatedTextType = objectGen.generateSingularObjectType("Text", RRMType.ArtifactFormats.Text);
			if (Strings.isNullOrEmpty(newlyCreatedTextType)) {
				logger.warn("Failed to generate text artifact format.");
			}
		}
		
		// The new module type is confirmed against a freshly loaded type system after indexing.
		// Any exception here marks types as not loaded.
		if (!Strings.isNullOrEmpty(newlyCreatedModuleType)) {
			try {
				typeSystemProvider.invalidateTypeSystems(rootConfig);
				indexingHelper.waitForIndexing();
				typeSystem = typeSystemProvider.getProjectTypesystem(componentUrl, rootConfig);
				projectTypesFeed = typeSystem.getTypesFeed();
				
		        boolean found = typeSystem.containsType(newlyCreatedModuleType);
		        typeSystem.getType(newlyCreatedModuleType);
		        if (found) {
		        	logger.info("Retrieved type from type service " + newlyCreatedModuleType);
		            moduleTypesList.add(newlyCreatedModuleType);
		        }
			} catch (Exception e1) {
		        logger.info("Cant retrieve type from type service: " + e1);
		        typesLoaded = false;
			}
		}
		
		// The collection and text types are confirmed through the type service's CHECK request, as
		// a revisioned type and a preauthorized user. A non-empty server path in the response
		// counts as found.
		if (!Strings.isNullOrEmpty(newlyCreatedCollectionType)) {
			TypeParams typeParams = new TypeParams();
			typeParams.setProjectContext(projectUrl).setComponent(componentUrl);
			typeParams.setConfigurationUri(rootConfig).setConceptUri(newlyCreatedCollectionType);
			typeParams.setIsRevisioned(true).setPreauthorizedUser();
			try {
			    IServiceResponse typeResponse = ITypeService.CHECK.create(typeParams).execute();
			    if (!Strings.isNullOrEmpty(typeResponse.getServerPathURI())) {
			    	logger.info("Retrieved type from type service " + newlyCreatedCollectionType);
			    	collectionTypesList.add(newlyCreatedCollectionType);
			    }
			} catch (Exception e1) {
			    logger.info("Cant retrieve type from type service: " + e1);
			    typesLoaded = false;
			}
		}
		
		if (!Strings.isNullOrEmpty(newlyCreatedTextType)) {
			TypeParams typeParams = new TypeParams();
			typeParams.setProjectContext(projectUrl).setComponent(componentUrl);
			typeParams.setConfigurationUri(rootConfig).setConceptUri(newlyCreatedTextType);
			typeParams.setIsRevisioned(true).setPreauthorizedUser();
			try {
			    IServiceResponse typeResponse = ITypeService.CHECK.create(typeParams).execute();
			    if (!Strings.isNullOrEmpty(typeResponse.getServerPathURI())) {
			    	logger.info("Retrieved type from type service " + newlyCreatedTextType);
			    	artifactTypesList.add(newlyCreatedTextType);
			    }
			} catch (Exception e1) {
				logger.info("Cant retrieve type from type service: " + e1);
			    typesLoaded = false;
			}
		}
		
		// Final verdict: types count as not loaded when artifacts, modules or collections are
		// requested but no type of that kind is available. The module and collection tests use the
		// size lists, which initialize fills only for sizes with positive counts and the decrement
		// methods shrink.
		if ((artifactTypesList.isEmpty() && requirementCount.get() > 0) 
				|| (moduleTypesList.isEmpty() && moduleSizeList.size() > 0)
				|| collectionTypesList.isEmpty() && collectionSizeList.size() > 0) {
			typesLoaded = false;
		}			
	}

	/**
	 * Turns the counts into work plans. It builds random size queues for modules and collections,
	 * one CountDownLatch per stream sized by the tasks that stream should complete, and the root
	 * node's existing modules, collections, bindings and free artifacts read from the root
	 * configuration.
	 */
	private void configureData() {
		
		Random random = new Random();
		List<String> tempModuleList = Lists.newArrayList(); 
		if (totalModCount.get() > 0) {
			// create separate list of modules
			int tempLarge = largeModCount.get();
			int tempMedium = mediumModCount.get();
			int tempSmall = smallModCount.get();
			// Draws random sizes until the list holds totalModCount entries; a size whose
			// remaining quota is zero is dropped and drawn again. For example, large 1, medium 2
			// and a total of 3 with the list [Large, Medium] can give [Medium, Large, Medium];
			// after the single Large has been taken, any further Large draw is rejected.
			while (tempModuleList.size() < totalModCount.get()) {
				int index = random.nextInt(moduleSizeList.size());
				String size = moduleSizeList.get(index);
				if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).large) && tempLarge > 0) {
					tempModuleList.add(size);
					tempLarge--;
				} else if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).medium) && tempMedium > 0) {
					tempModuleList.add(size);
					tempMedium--;
				} else if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).small) && tempSmall > 0) {
					tempModuleList.add(size);
					tempSmall--;
				} 
			}			
			// The whole sequence is added to the concurrent queue only once it is complete.
			moduleSizeIt.addAll(tempModuleList);
		}
		
		if (totalCollectionCount.get() > 0) {
			List<String> tempCollectionList = Lists.newArrayList();
			int tempLarge = largeCollectionCount.get();
			int tempMedium = mediumCollectionCount.get();
			int tempSmall = smallCollectionCount.get();
			// Same drawing scheme as for modules, using the collection quotas and
			// collectionSizeList.
			while (tempCollectionList.size() < totalCollectionCount.get()) {
				int index = random.nextInt(collectionSizeList.size());
				String size = collectionSizeList.get(index);
				if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).large) && tempLarge > 0) {
					tempCollectionList.add(size);
					tempLarge--;
				} else if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).medium) && tempMedium > 0) {
					tempCollectionList.add(size);
					tempMedium--;
				} else if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).small) && tempSmall > 0) {
					tempCollectionList.add(size);
					tempSmall--;
				} 
			}
			
			collectionSizeIt.addAll(tempCollectionList);
		}
				
		List<CountDownLatch> latchList = Lists.newArrayList();
		int erCount = enumResourceCount.get();
		int mvrCount = multiValueResourceCount.get();
		int rCount = requirementCount.get();
		int cCount = totalCollectionCount.get();
		
		// Latches are built only when some work is planned. Otherwise the list stays empty and
		// currentConfigLatch ends up null.
		if (erCount > 0 || mvrCount > 0 || rCount > 0 || cCount > 0 || !tempModuleList.isEmpty()) {
			// set total number of latches needed
			// each latch will signal completion of a single configuration amongst all the streams
			int erPerStream = getPropertyPerStream(erCount);
			int mvrPerStream = getPropertyPerStream(mvrCount);
			int rPerStream = getPropertyPerStream(rCount);
			int cPerStream = getPropertyPerStream(cCount);
			
			for (int index=0; index<streamCount; index++) {
				int tasks = 0;
				// Enumeration resources add a task only while the running remainder erCount is
				// still positive. For example, 8 over 5 streams gives shares of 2 and remainders
				// 8, 6, 4, 2, 0 before each stream, so the fifth stream adds no task; 10 over 3
				// streams gives shares of 4 and remainders 10, 6, 2, so all three streams add one.
				if (erCount > 0) {
					erCount -= erPerStream;
					tasks++;
				}
				// The other kinds test their unchanged totals rather than the remainders, so each
				// adds one task on every stream whenever its total is positive.
				if (multiValueResourceCount.get() > 0) {
					mvrCount -= mvrPerStream;
					tasks++;
				}
				if (requirementCount.get() > 0) {
					rCount -= rPerStream;
					tasks++;
				}
				if (totalCollectionCount.get() > 0) {
					cCount -= cPerStream;
					tasks++;
				}
				
				if (totalModCount.get() > 0) {
					// take up to modPerDepth modules for this configuration
					// every 5000 artifacts of module content count as one task
					int lastIndex = tempModuleList.size() > modPerDepth ? modPerDepth : tempModuleList.size();
					List<String> sublist = tempModuleList.subList(0, lastIndex);
					int cummulative = 0;
					int moduleTasks = 0;
					for (String size : sublist) {
						if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).large)) {
							cummulative += largeModSize;
						} else if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).medium)) {
							cummulative += mediumModSize;
						} else if (size.equals(((Messages)RRSNLS.getNLS(Messages.class)).small)) {
							cummulative += smallModSize;
						} 
						
						// For example, with modPerDepth 3, largeModSize 4000, mediumModSize 2000,
						// smallModSize 500 and sublist [Large, Medium, Small]: the sum reaches
						// 4000, then 6000, which counts one task and resets to 0, then 500, which
						// is left uncounted. moduleTasks is 1.
						if (cummulative >= 5000) {
							cummulative = 0;
							moduleTasks++;
						}

					}
					
					tasks += moduleTasks;
					tempModuleList.removeAll(sublist);
				}
				
				// A latch created with zero tasks is already open, so waiting on it returns at
				// once.
				CountDownLatch tempLatch = new CountDownLatch(tasks);
				latchList.add(tempLatch);
				
				
			}
		}
		// The first latch belongs to the root configuration, which is current at this point. Later
		// latches are taken in the order in which configurations are visited.
		latchIterator = latchList.iterator();
		currentConfigLatch = latchIterator.hasNext() ? latchIterator.next() : null;
		
		// A tree without a root gets one for rootConfig with the title "root" and depth 0. When
		// rootConfig is empty, only a message is logged.
		ConfigurationTreeNode rootNode = configurationTree.getRootNode();
		if (rootNode == null && !Strings.isNullOrEmpty(rootConfig)) {
			logger.info("Root node in the configuration tree has not been set. Generating now.");
		    rootNode = new ConfigurationTreeNode(rootConfig, "root", 0, null);
		    configurationTree.setRootNode(rootNode);
		} else if (Strings.isNullOrEmpty(rootConfig)) {
			logger.info("Root configuration is unknown.");
		}
		
		// The existing content of the root configuration is read through DatagenViewQueries and
		// stored under the root node, so later generation can build on it.
		List<Binding> moduleBindingTempList = DatagenViewQueries.getModulesAndContentInConfig(projectComponentUrl, 
				rootConfig);
		moduleBindingList.put(rootNode, moduleBindingTempList);
		
		List<String> collectionTempList = DatagenViewQueries.getCollectionsInConfig(projectComponentUrl, 
				rootConfig);
		collectionUrls.put(rootNode, collectionTempList);
		
		List<String> tempArtifacts = DatagenViewQueries.getArtifactsInConfig(projectComponentUrl, rootConfig);
		
		int currentBindingSize = bindings.size();
		List<String> moduleTempList = Lists.newArrayList();
		// Each module URL is recorded once, while each module's child bindings feed the root
		// node's binding and bound-artifact lists through addBindingInfo.
		for (Binding key : moduleBindingTempList) {
			String moduleUrl = key.getModule();
			if (!moduleTempList.contains(moduleUrl)) {
				moduleTempList.add(moduleUrl);
			}
			
			// process bindings & bound artifacts
			addBindingInfo(rootNode, key.getChildren());
						
			int allBindings = bindings.size();
			logger.info(moduleUrl + " has " + (allBindings - currentBindingSize) + " artifacts");
			currentBindingSize = allBindings;
		}	
		
		moduleUrls.put(rootNode, moduleTempList);
		
		// Artifacts bound into modules, and binding URLs, are removed so that artifactUrls keeps
		// only the artifacts that stand outside modules.
		if (!tempArtifacts.isEmpty() && boundArtifacts.containsKey(rootNode)) {
			tempArtifacts.removeAll(boundArtifacts.get(rootNode));
		}
			
		//remove bound artifacts from the total artifact list
		if (!tempArtifacts.isEmpty() && bindings.containsKey(rootNode)) {
			tempArtifacts.removeAll(bindings.get(rootNode));
		}	
		artifactUrls.put(rootNode, tempArtifacts);
		
		if (!tempArtifacts.isEmpty()) {
			logger.info(tempArtifacts.size() + " artifacts set for the root config");
		}
		
		if (!collectionTempList.isEmpty()) {
			logger.info(collectionTempList.size() + " collections set for the root config");
		}
		
		if (!moduleTempList.isEmpty()) {
			logger.info(moduleTempList.size() + " modules set for the root config");
		}
		
		if (boundArtifacts.containsKey(rootNode) && !boundArtifacts.get(rootNode).isEmpty()) {
			logger.info(boundArtifacts.get(rootNode).size() + " bound artifacts set for the root config");
		}
		
		if (bindings.containsKey(rootNode) && !bindings.get(rootNode).isEmpty()) {
			logger.info(bindings.get(rootNode).size() + " bindings set for the root config");
		}
				
	}
	
	/**
	 * Merges the binding URLs and bound-artifact URLs of the given bindings into the node's lists.
	 * The existing lists are copied first, and empty or already present URLs are skipped. Nested
	 * children are handed to a recursive call with the same node. A null node only logs a warning.
	 */
	private void addBindingInfo(ConfigurationTreeNode treeNode, List<Binding> bindingList) {
		if (treeNode == null) {
			logger.warn("Configuration node was null when trying to add binding info.");
			return;
		}
		
		List<String> containedBindings = Lists.newArrayList();
		List<String> containedBoundArtifacts = Lists.newArrayList();
		
		if (bindings.containsKey(treeNode)) {
			containedBindings.addAll(bindings.get(treeNode));
		}
		
		if (boundArtifacts.containsKey(treeNode)) {
			containedBoundArtifacts.addAll(boundArtifacts.get(treeNode));
		}
		
		for (Binding binding : bindingList) {
			String bindingUrl = binding.getUrl();
			String boundArtifactUrl = binding.getBoundArtifact();
			if (!Strings.isNullOrEmpty(bindingUrl) && !containedBindings.contains(bindingUrl)) {
				containedBindings.add(bindingUrl);
			}
			
			if (!Strings.isNullOrEmpty(boundArtifactUrl) && !containedBoundArtifacts.contains(boundArtifactUrl)) {
				containedBoundArtifacts.add(boundArtifactUrl);
			}
			
			if (binding.hasChildren()) {
				addBindingInfo(treeNode, binding.getChildren());
			}
		}
		
		// The merged lists replace the node's previous map entries rather than changing them in
		// place.
		bindings.put(treeNode, containedBindings);
		boundArtifacts.put(treeNode, containedBoundArtifacts);
	}
	
	/**
	 * Looks for a folder with the given title directly under rootFolder and returns its URL. It
	 * returns null when the title is empty, when nothing matches or when the lookup fails, and
	 * initialize then creates the folder.
	 */
	private String findIfFolderExist(String folderName) {
		if (Strings.isNullOrEmpty(folderName)) {
			return null;
		}
		String folderUri = null;
		// Repositories for which RepositoryVersion.is06Aware is false are searched with a SPARQL
		// query on parent and title; the others through the folder item query in the root
		// configuration.
		if (!RepositoryVersion.is06Aware()){
	        // The root folder URL and the title are inserted into the query as quoted string
	        // literals.
	        String folderQuerySparql = new StringBuilder(
	                "PREFIX nav:<http://com.ibm.rdm/navigation#>\n")
	                .append("PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n")
	                .append("PREFIX jfs:<http://galbenia.net/xmlns/foundation/1.0/>\n")
	                .append("PREFIX dc:<http://purl.org/dc/terms/>\n")
	                .append("SELECT ?folder ?parent\n")
	                .append("WHERE{\n\t")
	                .append("?folder nav:parent \"").append(rootFolder).append("\".\n")
	                .append("\t?folder dc:title \"").append(folderName).append("\".\n")
	                .append("}")
	                .toString();
	
	        IQueryService queryService = Activator.getInstance().getService(IQueryService.class);
	        QueryParams qp = new QueryParams();
	        qp.setQuery(folderQuerySparql);
	        IServiceResponse queryResponse = queryService.query(qp);
	        QueryResults queryResults = queryResponse.getAdapter(QueryResults.class);        
            try {
	        	// Only the first result is used; any further folders with the same title are
	        	// ignored.
	        	if (queryResults != null && !queryResults.getResults().isEmpty()) {
		            List<Result> results = queryResults.getResults();
		            Result res = results.get(0);
	                folderUri = res.getBindingByName("folder").getUri();
	                logger.info("Found folder " + folderName);
	        	}
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }
		}
		else{
			try{
				// The folder UUID is taken from the last path segment of rootFolder and the
				// configuration UUID from the last segment of rootConfig, so both must end in a
				// UUID. Any parsing or query failure is logged and null is returned.
				UUID folderId = UUID.valueOf(rootFolder.substring(rootFolder.lastIndexOf("/") + 1));
				IConfigurationHandle configurationHandle =
					(IConfigurationHandle)IConfiguration.ITEM_TYPE.createItemHandle(UUID.valueOf(URIUtil.parse(rootConfig).toLastSegment()), null);
				List<UUID> folderList = getFoldersByName(folderName, folderId, configurationHandle);
				UUID folderUUID = !folderList.isEmpty() ? folderList.get(0) : null;
				if(folderUUID != null){
					// The fronting folder URL is built from the UUID value.
					folderUri = RRCConstants.Service.Folders.getFrontingUrl(folderUUID.getUuidValue());
				}
			}catch(Exception e){
				logger.warn(e.getMessage());
            }
			
		}
        return folderUri;
	}
	
	/**
	 * Runs an item query, as administrator, for folders whose title equals folderName, whose
	 * parent is parentFolder and which belong to the given configuration, and returns the matching
	 * item IDs. Any failure is rethrown as a RuntimeException, which findIfFolderExist catches and
	 * logs.
	 */
	private List<UUID> getFoldersByName(final String folderName, final UUID parentFolder, final IConfigurationHandle configuration) {
		List<UUID> folderIds = Lists.newArrayList();
		try{
		    BaseDBFolderQueryModel.DBFolderQueryModel folderQueryModel = BaseDBFolderQueryModel.DBFolderQueryModel.ROOT;
		    final IItemQuery itemQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(folderQueryModel);
		    IPredicate titleRootPredicate = folderQueryModel.title()._eq(folderName);
		    // Each newItemHandleArg call adds a positional argument, so the order parent then
		    // configuration must match the params array below.
		    IPredicate parentPredicate = folderQueryModel._parent()._eq(itemQuery.newItemHandleArg());
		    IPredicate configPredicate = folderQueryModel._inConfiguration(itemQuery.newItemHandleArg());

		    final Object[] params = {parentFolder, configuration};
		    
		    itemQuery.filter(titleRootPredicate._and(parentPredicate)._and(configPredicate));
	    
			folderIds = TeamServiceContext.runAsAdmin(
				new ITransactionRunnable<List<UUID>>() {
					public List<UUID> run() throws TeamRepositoryException {
						IServerQueryService queryService = Activator.getInstance().getService(IServerQueryService.class);
						IItemQueryResult queryResult = queryService.queryItems(itemQuery, params);		            
						List<UUID> resultItemId = Lists.newArrayList();
						// Every result handle is read as a folder handle, and only its item ID is
						// kept.
						while (queryResult.hasNext()) {
							IFolderHandle thisResult =
								(IFolderHandle) queryResult.nextHandle();
							resultItemId.add(thisResult.getItemId());
						}
						return resultItemId;
					}
				});
	    
		}catch(Exception e){
			throw new RuntimeException(e);
		}

	    return folderIds;
	}
	
	/**
	 * Divides a count among the streams, rounding up. For example, 10 over 3 streams gives 10 % 3
	 * = 1, so 3 + 1 = 4, while 9 over 3 gives exactly 3. A count of 0 returns 0 directly. It
	 * depends on initialize having made streamCount at least 1.
	 */
	private int getPropertyPerStream(int property) {
		if (property == 0) {
			return 0;
		}
		
		int returnVal = property % streamCount > 0 ? 
				property / streamCount + 1 
				: property / streamCount;
		return returnVal;
	}
	
	public boolean areTypesLoaded() {
		return typesLoaded;
	}
	
	/**
	 * Reruns loadTypes, so it needs initialize to have created the counters. It rebuilds the link,
	 * module, collection and artifact lists but leaves the enumeration and multi-value lists
	 * alone.
	 */
	public void reloadTypes() {
        long begin = System.currentTimeMillis();
        loadTypes();
        logger.info(System.currentTimeMillis() - begin + " ms to load the types");
	}
	
	/******************************************************************************************
	 *  Getters and Setters
	 ******************************************************************************************/
	/**********************************************************
	 *  Getters
	 **********************************************************/
	public List<String> getPrivateTagsForConfig(String streamUrl) {
	
		// Collects the stream node's own private tags and, unless genConfigsFirst is set, those of
		// each ancestor reached through getParent; with genConfigsFirst only the root's tags are
		// added. A stream that is not in the tree gives an empty list.
		List<String> returnList = Lists.newArrayList();
		ConfigurationTreeNode treeNode = configurationTree.getNode(streamUrl);
		if (treeNode != null) {
			if (privateTags.containsKey(treeNode)) {
				returnList.addAll(privateTags.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				// The walk ends at the first node whose parent is null or empty, normally the
				// root.
				while (!Strings.isNullOrEmpty(parentNode)) {
					ConfigurationTreeNode nextNode = configurationTree.getNode(parentNode);
					if (privateTags.containsKey(nextNode)) {
						returnList.addAll(privateTags.get(nextNode));
					}
					parentNode = nextNode.getParent();
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (privateTags.containsKey(rootNode)) {
					returnList.addAll(privateTags.get(rootNode));
				}
			}
		}
		
		return returnList;
	}
	
	public List<String> getPublicTagsForConfig(String streamUrl) {
		// Same merge as getPrivateTagsForConfig, applied to publicTags.
		List<String> returnList = Lists.newArrayList();
		ConfigurationTreeNode treeNode = configurationTree.getNode(streamUrl);
		if (treeNode != null) {
			if (publicTags.containsKey(treeNode)) {
				returnList.addAll(publicTags.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				while (!Strings.isNullOrEmpty(parentNode)) {
					ConfigurationTreeNode nextNode = configurationTree.getNode(parentNode);
					if (publicTags.containsKey(nextNode)) {
						returnList.addAll(publicTags.get(nextNode));
					}
					parentNode = nextNode.getParent();
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (publicTags.containsKey(rootNode)) {
					returnList.addAll(publicTags.get(rootNode));
				}
			}
		}
		return returnList;
	}
	

	/**
	 * Returns the list itself, so changes made by callers affect later checks such as
	 * canGenerateEnumResources.
	 */
	public List<String> getEnumTypeList() {
		return this.enumTypesList;
	}

	public List<String> getMVTypeList() {
		return this.multiValueTypesList;
	}

	public List<String> getArtifactTypesList() {
		return artifactTypesList;
	}

	public List<String> getModuleTypesList() {
		return moduleTypesList;
	}
	
	public List<String> getCollectionTypesList() {
		return collectionTypesList;
	}
	
	public List<String> getLinkTypesList() {
	    return linkTypesList;
	}

	public Set<String> getLinkedResources() {
	    return linkedResources;
	}

	/**
	 * The number of additional baselines still to create, lowered through
	 * decrementAdditionalBaselines.
	 */
	public int getAdditionalBaselines() {
	    return totalBaselines.get();
	}

	public int getChangesetCount() {
	    return changesetCount.get();
	}

	public int getLargeModCount() {
        return largeModCount.get();
    }

    public int getMediumModCount() {
        return mediumModCount.get();
    }

    public int getSmallModCount() {
        return smallModCount.get();
    }
    
    public int getTotalModCount() {
        return totalModCount.get();
    }

    public int getLargeCollectionCount() {
        return largeCollectionCount.get();
    }

    public int getMediumCollectionCount() {
        return mediumCollectionCount.get();
    }

    public int getSmallCollectionCount() {
        return smallCollectionCount.get();
    }

    public int getTotalCollectionCount() {
        return totalCollectionCount.get();
    }

    public int getReportCount() {
	    return reportCount.get();
	}

	public int getRequirementCount() {
	    return requirementCount.get();
	}

	public int getPrivateTagCount() {
	    return privateTagCount.get();
	}

	public int getPublicTagCount() {
	    return publicTagCount.get();
	}

	/**
	 * Returns the map itself, so changes made by callers are seen here.
	 */
	public HashMap<String, Set<String>> getTaggedResourceMap() {
	    return taggedResourceMap;
	}

	public int getEnumTypeCount() {
	    return enumTypeCount.get();
	}

	public int getEnumResourceCount() {
	    return enumResourceCount.get();
	}

	public int getMultiValueTypeCount() {
	    return multiValueTypeCount.get();
	}

	public int getMultiValueResourceCount() {
	    return multiValueResourceCount.get();
	}

	public int getCustomAttributeCount(){
		return customAttributeCount.get();
	}

	public int getDataTypeValueCount(){
		return dataTypeValueCount.get();
	}

	public Map<String, String> getCommentUrls() {
	    return commentUrls;
	}

	public List<String> getArtifactUrls(String configUrl) {
		// Returns the configuration's own artifacts plus the inherited ones: each ancestor's until
		// getNode finds no parent node, or only the root's when genConfigsFirst is set. An unknown
		// configuration falls back to the root's list. configCount only feeds the log line; for
		// example, a grandchild of the root gathers three lists and logs 3.
		List<String> returnUrls = Lists.newArrayList();
		int configCount = 1;
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		
		if (treeNode != null) {
			if (artifactUrls.containsKey(treeNode)) {
				returnUrls.addAll(artifactUrls.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				ConfigurationTreeNode parent = configurationTree.getNode(parentNode);
				while (parent != null) {
					configCount++;
					if (artifactUrls.containsKey(parent)) {
						returnUrls.addAll(artifactUrls.get(parent));
					}
					parentNode = parent.getParent();
					parent = configurationTree.getNode(parentNode);
					
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (artifactUrls.containsKey(rootNode)) {
					returnUrls.addAll(artifactUrls.get(rootNode));
				}
				configCount++;
			}
			
		} else {
			ConfigurationTreeNode rootNode = configurationTree.getRootNode();
			if (artifactUrls.containsKey(rootNode)) {
				returnUrls.addAll(artifactUrls.get(rootNode));
			}
		}
		
		logger.info(configCount + " configurations had " + returnUrls.size() + " artifacts");
		return returnUrls;
	}
	
	public List<String> getCollectionUrls(String configUrl) {
		// Same merge as getArtifactUrls, applied to collectionUrls, with the same fallback to the
		// root for an unknown configuration.
		List<String> returnUrls = Lists.newArrayList();
		int configCount = 1;
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		
		if (treeNode != null) {
			if (collectionUrls.containsKey(treeNode)) {
				returnUrls.addAll(collectionUrls.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				ConfigurationTreeNode parent = configurationTree.getNode(parentNode);
				while (parent != null) {
					configCount++;
					if (collectionUrls.containsKey(parent)) {
						returnUrls.addAll(collectionUrls.get(parent));
					}
					parentNode = parent.getParent();
					parent = configurationTree.getNode(parentNode);
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (collectionUrls.containsKey(rootNode)) {
					returnUrls.addAll(collectionUrls.get(rootNode));
				}
				configCount++;
			}
		} else {
			ConfigurationTreeNode rootNode = configurationTree.getRootNode();
			if (collectionUrls.containsKey(rootNode)) {
				returnUrls.addAll(collectionUrls.get(rootNode));
			}
		}

		logger.info(configCount + " configurations had " + returnUrls.size() + " collections");
		if (returnUrls.size() == 0) {
			logger.debug("wft");
		}
		return returnUrls;
	}

	public List<String> getModuleUrls(String configUrl) {
		// Same merge as getArtifactUrls, applied to moduleUrls.
		List<String> returnUrls = Lists.newArrayList();
		int configCount = 1;
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		
		if (treeNode != null) {
			if (moduleUrls.containsKey(treeNode)) {
				returnUrls.addAll(moduleUrls.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				ConfigurationTreeNode parent = configurationTree.getNode(parentNode);
				while (parent != null) {
					configCount++;
					if (moduleUrls.containsKey(parent)){
						returnUrls.addAll(moduleUrls.get(parent));
					}
					parentNode = parent.getParent();
					parent = configurationTree.getNode(parentNode);
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (moduleUrls.containsKey(rootNode)){
					returnUrls.addAll(moduleUrls.get(rootNode));
				}
				configCount++;
			}
		} else {
			ConfigurationTreeNode rootNode = configurationTree.getRootNode();
			if (moduleUrls.containsKey(rootNode)){
				returnUrls.addAll(moduleUrls.get(rootNode));
			}
		}
		
		logger.info(configCount + " configurations had " + returnUrls.size() + " modules");
		return returnUrls;
	}
	
	public List<Binding> getModuleBindings(String configUrl) {
		// Same merge as getArtifactUrls, applied to the module bindings, without counting
		// configurations or logging.
		List<Binding> returnUrls = Lists.newArrayList();
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		
		if (treeNode != null) {
			if (moduleBindingList.containsKey(treeNode)) {
				returnUrls.addAll(moduleBindingList.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				ConfigurationTreeNode parent = configurationTree.getNode(parentNode);
				while (parent != null) {
					if (moduleBindingList.containsKey(parent)){
						returnUrls.addAll(moduleBindingList.get(parent));
					}
					parentNode = parent.getParent();
					parent = configurationTree.getNode(parentNode);
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (moduleBindingList.containsKey(rootNode)){
					returnUrls.addAll(moduleBindingList.get(rootNode));
				}
			}
		} else {
			ConfigurationTreeNode rootNode = configurationTree.getRootNode();
			if (moduleBindingList.containsKey(rootNode)){
				returnUrls.addAll(moduleBindingList.get(rootNode));
			}
		}
		
		return returnUrls;
	}
	
	
	public List<String> getBindingUrls(String configUrl) {
		// Same merge as getArtifactUrls, applied to the binding URLs.
		List<String> returnUrls = Lists.newArrayList();
		int configCount = 1;
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
						
		if (treeNode != null) {
			if (bindings.containsKey(treeNode)) {
				returnUrls.addAll(bindings.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				ConfigurationTreeNode parent = configurationTree.getNode(parentNode);
				while (parent != null) {
					configCount++;
					if (bindings.containsKey(parent)){
						returnUrls.addAll(bindings.get(parent));
					}
					parentNode = parent.getParent();
					parent = configurationTree.getNode(parentNode);
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (bindings.containsKey(rootNode)){
					returnUrls.addAll(bindings.get(rootNode));
				}
				configCount++;
			}
		} else {
			ConfigurationTreeNode rootNode = configurationTree.getRootNode();
			if (bindings.containsKey(rootNode)){
				returnUrls.addAll(bindings.get(rootNode));
			}
		}
		logger.info(configCount + " configurations had " + returnUrls.size() + " bindings");
		return returnUrls;
	}
	
	public List<String> getBoundArtifactUrls(String configUrl) {
		// Same merge as getArtifactUrls, applied to the bound-artifact URLs.
		List<String> returnUrls = Lists.newArrayList();
		int configCount = 1;
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		
		if (treeNode != null) {
			if (boundArtifacts.containsKey(treeNode)) {
				returnUrls.addAll(boundArtifacts.get(treeNode));
			}
			if (!genConfigsFirst) {
				String parentNode = treeNode.getParent();
				ConfigurationTreeNode parent = configurationTree.getNode(parentNode);
				while (parent != null) {
					configCount++;
					if (boundArtifacts.containsKey(parent)){
						returnUrls.addAll(boundArtifacts.get(parent));
					}
					parentNode = parent.getParent();
					parent = configurationTree.getNode(parentNode);
				}
			} else {
				ConfigurationTreeNode rootNode = configurationTree.getRootNode();
				if (boundArtifacts.containsKey(rootNode)){
					returnUrls.addAll(boundArtifacts.get(rootNode));
				}
				configCount++;
			}
		} else {
			ConfigurationTreeNode rootNode = configurationTree.getRootNode();
			if (boundArtifacts.containsKey(rootNode)){
				returnUrls.addAll(boundArtifacts.get(rootNode));
			}
		}
		
		logger.info(configCount + " configurations had " + returnUrls.size() + " bound artifacts");
		return returnUrls;
	}

	public List<String> getMACurls(String configUrl) {
		// Joins the artifacts, modules and collections visible in the configuration, in that
		// order. Each getter logs its own count, and duplicates are not removed.
		List<String> returnUrls = Lists.newArrayList();
		returnUrls.addAll(getArtifactUrls(configUrl));
		returnUrls.addAll(getModuleUrls(configUrl));
		returnUrls.addAll(getCollectionUrls(configUrl));
		return returnUrls;
	}
		
	public ConfigurationTree getConfigurationTree() {
		return configurationTree;
	}
	
	/**********************************************************
	 *  Setters
	 **********************************************************/
	public String getNextConfiguration() {
		// Moves currentConfig to the next configuration and returns its URL. It returns null when
		// none is left or when the current configuration is not in the tree. The order is: the
		// node's sibling; otherwise the first child of the parent's sibling; otherwise, when the
		// parent has no sibling, the first child of the first node at the current depth, reached
		// from the root through first children; a node without a parent goes to its first child.
		ConfigurationTreeNode node = configurationTree.getNode(currentConfig);
		ConfigurationTreeNode currentNode = null;
		if (node == null) {
			logger.warn("The current configuration, " + currentConfig + ", was not in the configuration tree.");
			// Returning here leaves currentConfig and the latch unchanged.
			return null;
		} else {
			logger.debug("Current configuration is " + node.getIdentifier() + ": " + node.getConfigurationUrl() 
					+ " finding next configuration....");
			
			// Searching order up front
			String siblingUri = node.getSibling();
			// For example, take root R at depth 0 with first child A at depth 1, A having sibling
			// B and first child A1. R gives A, A gives B, and B, which has no sibling while R has
			// none either, descends from R to A and gives A1.
			if (!Strings.isNullOrEmpty(siblingUri) && configurationTree.hasNode(siblingUri)) {
				currentNode = configurationTree.getNode(siblingUri);
			}else if(!Strings.isNullOrEmpty(siblingUri) && !configurationTree.hasNode(siblingUri)){
				// A sibling that is not in the tree leaves currentNode null, which ends the walk.
				logger.warn(siblingUri + " is not in the configuration tree");
			} else {
				// 1. Check if there's an aunt configuration
				String parent = node.getParent();
				if (!Strings.isNullOrEmpty(parent) && configurationTree.hasNode(parent)) {
					ConfigurationTreeNode parentNode = configurationTree.getNode(parent);
					String aunt = parentNode.getSibling();
					if (!Strings.isNullOrEmpty(aunt) && configurationTree.hasNode(aunt)) {
						ConfigurationTreeNode auntNode = configurationTree.getNode(aunt);
						// An aunt without children also leaves currentNode null.
						if (auntNode.hasChildren()) {
							currentNode = auntNode.getFirstChild();
						} else {
							logger.warn("Aunt configuration does not have children");
						}
					} else if(Strings.isNullOrEmpty(aunt)) { //No aunt exists
						// descend from the root along first children to the current depth
						// and continue with the first child found there
						int currentDepth = node.getDepth();
						ConfigurationTreeNode tNode = configurationTree.getRootNode();
						// When the descent reaches a node without children before the current
						// depth, the loop ends and no next configuration is found, as happens
						// after the deepest level.
						while (tNode.hasChildren()) {
							int tNodeDepth = tNode.getDepth();
							if (tNodeDepth < currentDepth) {
								tNode = tNode.getFirstChild();
								continue;
							} else if (tNodeDepth == currentDepth) {
								ConfigurationTreeNode cousinNode = tNode.getFirstChild();
								currentNode = cousinNode;
								break;
							} else {
								logger.warn("Somehow we've gotten past the expected depth while looking for the next configuration");
								break;
							}
						}
					} else {
						logger.warn("Aunt configuration exists but is not in the configuration tree");
					}
				} else if (!Strings.isNullOrEmpty(parent)) {
					logger.warn("configuration tree does not have the parent node for " + node.getIdentifier());
				}else if (node.hasChildren()) {
					currentNode = node.getFirstChild();
				}
			}			
		}
		
		// A null currentNode clears currentConfig and its title, which tells the caller that no
		// configuration is left.
		if (currentNode != null) {
			currentConfig = currentNode.getConfigurationUrl();
			currentConfigTitle = currentNode.getIdentifier();
			logger.info("Next found configuration is " + currentConfigTitle);
		} else {
			currentConfig = null;
			currentConfigTitle = null;
		}
		// The latch advances on every call that gets this far, even when no next configuration was
		// found. It becomes null once the latches run out.
		currentConfigLatch = latchIterator.hasNext() ? latchIterator.next() : null;
		
		return currentConfig;
	}
	
	public boolean canGenerateEnumResources() {
		// Needs at least one recorded enumeration type as well as a positive remaining resource
		// count.
		if (enumTypesList.size() > 0  && enumResourceCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateMVResources() {
		if (multiValueTypesList.size() > 0  && multiValueResourceCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateArtifacts() {
		if (requirementCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateModules() {
		if (totalModCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateCollections() {
		if (totalCollectionCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateReport() {
		if (reportCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * With genConfigsFirst, tags go only into the root configuration. Otherwise a non-root
	 * configuration qualifies whenever tags remain, and the root qualifies only when the component
	 * properties enable root generation. streamUrl must not be null, because equals is called on
	 * it.
	 */
	public boolean canGeneratePublicTags(String streamUrl) {
		if (genConfigsFirst) {
			if (streamUrl.equals(rootConfig) && publicTagCount.get() > 0) {
				return true;
			}
		} else if ((DatagenCreateTask.componentProperties.rootGenEnabled && streamUrl.equals(rootConfig)) 
				&& publicTagCount.get() > 0){
			return true;
		} else if (!streamUrl.equals(rootConfig) && publicTagCount.get() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same rule as canGeneratePublicTags, applied to the private tag count.
	 */
	public boolean canGeneratePrivateTags(String streamUrl) {
		if (genConfigsFirst) {
			if (streamUrl.equals(rootConfig) && privateTagCount.get() > 0) {
				return true;
			}
		} else if ((DatagenCreateTask.componentProperties.rootGenEnabled && streamUrl.equals(rootConfig)) 
				&& privateTagCount.get() > 0){
			return true;
		} else if (!streamUrl.equals(rootConfig) && privateTagCount.get() > 0) {
			return true;
		}
		
		return false;
	}
	
	public boolean canAddTagsToResources(String streamUrl) {
		// True only for a stream in the tree that is either not the root or is the root with root
		// generation enabled, and that already has public or private tags, its own or inherited
		// through the merged getters.
		if (!Strings.isNullOrEmpty(streamUrl)) {
			ConfigurationTreeNode treeNode = configurationTree.getNode(streamUrl);
			boolean isCorrectStream = (streamUrl.equals(rootConfig) && DatagenCreateTask.componentProperties.rootGenEnabled) 
					|| (!streamUrl.equals(rootConfig));
			boolean tagsExistForStream = (getPublicTagsForConfig(streamUrl).size() > 0 || getPrivateTagsForConfig(streamUrl).size() > 0);
			if (treeNode != null && isCorrectStream && tagsExistForStream) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean canGenerateEnumTypes() {
		if (enumTypeCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateMVTypes() {
		if (multiValueTypeCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateAdditionalBaseline() {
		if (totalBaselines.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGenerateChangeset() {
		if (changesetCount.get() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setFolderHierarchy(Set<String> folders) {
		// Adds the folders to the existing set rather than replacing it, then restarts the
		// iterator, because an iterator over a HashSet must not be used after the set changes.
		// Null or empty input changes nothing.
		if (folders == null || folders.isEmpty()) {
			return;
		}

		folderHierarchy.addAll(folders);
		folderIterator = folderHierarchy.iterator();
		logger.debug("Folder hierarchy size = " + folderHierarchy.size());
		if (folderIterator == null || !folderIterator.hasNext()) {
			logger.warn("Folder iterator is not set");
		}
	}
	
	public String setAndGetNextLeafFolder() {
		// Returns the next folder in round-robin order over folderHierarchy and makes it
		// currentFolder. It restarts from the beginning when the iterator is exhausted and returns
		// null when no folders have been set. The order follows the HashSet's iteration; with two
		// folders, successive calls return them alternately.
		String temp = null;
		if (folderHierarchy != null && !folderHierarchy.isEmpty()) {
			if (!folderIterator.hasNext()) {
				folderIterator = folderHierarchy.iterator();
				logger.debug("Folder iterator was not set. Setting it now with the folder hierarchy");
			}
		} else {
			return temp;
		}
		
		if (folderIterator.hasNext()) {
			temp = folderIterator.next();
			if (temp != null) {
				this.currentFolder = temp;
			}
		}
		return temp;
	}
	
	public void setCurrentConfig(String config, String title) {
	    // Sets the configuration directly and, like getNextConfiguration, takes the next latch. It
	    // assumes configureData has already built latchIterator.
	    currentConfig = config;
	    currentConfigTitle = title;
	    currentConfigLatch = latchIterator.hasNext() ? latchIterator.next() : null;
	}
	
	public void setConfigurationTree(ConfigurationTree componentConfigurations) {
		// Swaps in a new tree and makes its root current, without advancing the latch.
		// configureData stored the root configuration's lists under a node object of the old tree.
		// For each map, the first key is moved to the new root object when it is a different
		// object with the same configuration URL, so lookups through the new tree find those
		// lists. Only that first key is examined, which is enough while the map holds just the
		// root entry.
		this.configurationTree = componentConfigurations;
		
		ConfigurationTreeNode rootNode = configurationTree.getRootNode();
		// The new tree must have a root node.
		currentConfig = rootNode.getConfigurationUrl();
		currentConfigTitle = rootNode.getIdentifier();

		if (!privateTags.isEmpty()) {
			ConfigurationTreeNode node = privateTags.keySet().iterator().next();
			if (rootNode != node 
					&& rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<String> values = privateTags.remove(node);
				privateTags.put(rootNode, values);
			}
		}
		
		if (!publicTags.isEmpty()) {
			ConfigurationTreeNode node = publicTags.keySet().iterator().next();
			if (rootNode != node	&& rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<String> values = publicTags.remove(node);
				publicTags.put(rootNode, values);
			}
		}
		
		if (!artifactUrls.isEmpty()) {
			ConfigurationTreeNode node = artifactUrls.keySet().iterator().next();
			if (rootNode != node && rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<String> values = artifactUrls.remove(node);
				artifactUrls.put(rootNode, values);
			}
		}
		
		if (!collectionUrls.isEmpty()) {
			ConfigurationTreeNode node = collectionUrls.keySet().iterator().next();
			if (rootNode != node && rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<String> values = collectionUrls.remove(node); 
				collectionUrls.put(rootNode, values);
			}
		}
		
		if (!moduleUrls.isEmpty()) {
			ConfigurationTreeNode node = moduleUrls.keySet().iterator().next();
			if (rootNode != node && rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<String> values = moduleUrls.remove(node);
				moduleUrls.put(rootNode, values);
			}
		}
		
		if (!bindings.isEmpty()) {
			ConfigurationTreeNode node = bindings.keySet().iterator().next();
			if (rootNode != node && rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<String> values = bindings.remove(node);
				bindings.put(rootNode, values);
			}
		}
		
		if (!boundArtifacts.isEmpty()) {
			ConfigurationTreeNode node = boundArtifacts.keySet().iterator().next();
			if (rootNode != node && rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<String> values = boundArtifacts.remove(node);
				boundArtifacts.put(rootNode, values);
			}
		}
		
		if (!moduleBindingList.isEmpty()) {
			ConfigurationTreeNode node = moduleBindingList.keySet().iterator().next();
			if (rootNode != node && rootNode.getConfigurationUrl().equals(node.getConfigurationUrl())) {
				List<Binding> values = moduleBindingList.remove(node);
				moduleBindingList.put(rootNode, values);
			}
		}
		
	}
	
	/**********************************************************
	 *  Adders
	 **********************************************************/
	
	public void addArtifactUrls(String configUrl, List<String> artifacts) {
		// Appends to the node's list, or stores the given list itself when the node has none, so
		// later additions for that node change the caller's list. An unknown configuration is only
		// logged.
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		if (treeNode == null) {
			logger.info("Failed to find configuration node in tree: " + configUrl);
		} else {
			if (artifacts == null || artifacts.isEmpty()) {
				// Do nothing for now
			} else {
				if (artifactUrls.containsKey(treeNode)) {
					artifactUrls.get(treeNode).addAll(artifacts);
				} else {
					artifactUrls.put(treeNode, artifacts);
				}
			}
		}

		// The remaining requirement count drops by the list size even when the node was not found
		// or the list was empty.
		requirementCount.set(requirementCount.get() - artifacts.size());

	}
	
	public void addModuleBindings(String configUrl, List<Binding> moduleBindings) {
		// Same storage rule as addArtifactUrls, without any count change; the same applies to the
		// module, binding, bound-artifact and collection adders below.
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		if (treeNode == null) {
			logger.info("Failed to find configuration node in tree: " + configUrl);
		} else {
			if (moduleBindings == null || moduleBindings.isEmpty()) {
				// Do nothing for now
			} else {
				if (moduleBindingList.containsKey(treeNode)) {
					moduleBindingList.get(treeNode).addAll(moduleBindings);
				} else {
					moduleBindingList.put(treeNode, moduleBindings);
				}
			}
		}
	}
	
	public void addModuleUrls(String configUrl, List<String> modules) {
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		if (treeNode == null) {
			logger.info("Failed to find configuration node in tree: " + configUrl);
		} else {
			if (modules == null || modules.isEmpty()) {
				// Do nothing for now
			} else {
				if (moduleUrls.containsKey(treeNode)) {
					moduleUrls.get(treeNode).addAll(modules);
				} else {
					moduleUrls.put(treeNode, modules);
				}
			}
		}
	}
	
	/**
	 * The parameter shadows the field, so the map is reached through this.bindings.
	 */
	public void addBindingUrls(String configUrl, List<String> bindings) {
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		if (treeNode == null) {
			logger.info("Failed to find configuration node in tree: " + configUrl);
		} else {
			if (bindings == null || bindings.isEmpty()) {
				// Do nothing for now
			} else {
				if (this.bindings.containsKey(treeNode)) {
					this.bindings.get(treeNode).addAll(bindings);
				} else {
					this.bindings.put(treeNode, bindings);
				}
			}
		}
	}
	
	public void addBoundArtifactUrls(String configUrl, List<String> boundArtifacts) {
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		if (treeNode == null) {
			logger.info("Failed to find configuration node in tree: " + configUrl);
		} else {
			if (boundArtifacts == null || boundArtifacts.isEmpty()) {
				// Do nothing for now
			} else {
				if (this.boundArtifacts.containsKey(treeNode)) {
					this.boundArtifacts.get(treeNode).addAll(boundArtifacts);
				} else {
					this.boundArtifacts.put(treeNode, boundArtifacts);
				}
			}
		}
	}
	
	public void addCollectionUrls(String configUrl, List<String> collections) {
		ConfigurationTreeNode treeNode = configurationTree.getNode(configUrl);
		if (treeNode == null) {
			logger.info("Failed to find configuration node in tree: " + configUrl);
		} else {
			if (collections == null || collections.isEmpty()) {
				// Do nothing for now
			} else {
				if (collectionUrls.containsKey(treeNode)) {
					collectionUrls.get(treeNode).addAll(collections);
				} else {
					collectionUrls.put(treeNode, collections);
				}
			}
		}
	}
	
	public void addToPrivateTagUrlList(String streamUrl, List<String> values) {
		// Tags for a stream that is not in the tree are dropped, but privateTagCount is still
		// lowered by their number.
		ConfigurationTreeNode treeNode = configurationTree.getNode(streamUrl);
		
		if (treeNode != null) {
			if (privateTags.containsKey(treeNode)) {
				privateTags.get(treeNode).addAll(values);
			} else {
				privateTags.put(treeNode, values);
			}
		} else {
			logger.warn("The stream is not in the configuration tree. Looked for adding private tags");
		}
		
		privateTagCount.set(privateTagCount.get() - values.size());
	}
	
	public void addToPublicTagUrlList(String streamUrl, List<String> values) {
		ConfigurationTreeNode treeNode = configurationTree.getNode(streamUrl);
		
		if (treeNode != null) {
			if (publicTags.containsKey(treeNode)) {
				publicTags.get(treeNode).addAll(values);
			} else {
				publicTags.put(treeNode, values);
			}
		} else {
			logger.warn("The stream is not in the configuration tree. Looked for adding public tags");
		}

		// As with private tags, the count drops even when the stream was not found.
		publicTagCount.set(publicTagCount.get() - values.size());
	}
	
	public void addToEnumTypeList(Set<String> values) {
		// Appends to the current list; values already present are added again rather than skipped.
		enumTypesList.addAll(values);
	}
	
	public void addToMvTypeList(Set<String> values) {
		multiValueTypesList.addAll(values);
	}
	
		
	public void addToLinkedResources(Set<String> values) {
	    linkedResources.addAll(values);
	}

	public void addToCommentUrls(Map<String, String> valueMap) {
	    commentUrls.putAll(valueMap);
	}

	public void addTagToTaggedResourceMap(String tagUrl, Set<String> resources) {
		// Merges into an existing tag's set; a new tag stores the caller's set itself.
		if (taggedResourceMap.containsKey(tagUrl)){
			taggedResourceMap.get(tagUrl).addAll(resources);
		}else{
			taggedResourceMap.put(tagUrl, resources);
		}
	}
	
	/* adds all resources into the map
	 */
	public void addAllToTaggedResourcesMap(Map<String, Set<String>> map){
	    // Tags already present get the new sets in place of their old ones rather than a merge.
	    taggedResourceMap.putAll(map);
	}

	/* adds resources to the resource list in the map while preserving the tag
	 * assumes the tagUrl and the resources are not null
	 */
	public void addResourcesToTaggedResourceMap(String tagUrl, Set<String> resources){
	    Set<String> taggedResources = taggedResourceMap.get(tagUrl);
	    taggedResources.addAll(resources);
	    taggedResourceMap.put(tagUrl, taggedResources);
	}

	/**********************************************************
	 *  Decrements
	 **********************************************************/
	public void decrementAdditionalBaselines(int i) {
		// Nothing stops the count from going below zero; the matching can check then reports
		// false.
		totalBaselines.set(totalBaselines.get() - i);
	}

	public void decremementChangesetCount(int i) {
		changesetCount.set(changesetCount.get() - i);
	}

	public void decrementLargeModCount(int i) {
        // Once the large count is exactly zero, the entry equal to the large constant is removed
        // from moduleSizeList. It then drops out of the module check in loadTypes.
        largeModCount.set(largeModCount.get() - i);
        if (largeModCount.get() == 0 && moduleSizeList.contains(large)) {
            moduleSizeList.remove(large);
        }
    }

    public void decrementMediumModCount(int i) {
        mediumModCount.set(mediumModCount.get() - i);
        if (mediumModCount.get() == 0 && moduleSizeList.contains(medium)) {
            moduleSizeList.remove(medium);
        }
    }

    public void decrementSmallModCount(int i) {
        smallModCount.set(smallModCount.get() - i);
        if (smallModCount.get() == 0 && moduleSizeList.contains(small)) {
            moduleSizeList.remove(small);
        }
    }
    
    public void decrementTotalModCount(int i) {
        totalModCount.set(totalModCount.get() - i);
    }

    public void decrementLargeCollectionCount(int i) {
        largeCollectionCount.set(largeCollectionCount.get() - i);
        // Collections remove their label at zero or below, whereas modules remove theirs only at
        // exactly zero.
        if (largeCollectionCount.get() <= 0 && collectionSizeList.contains(large)) {
        	collectionSizeList.remove(large);
        }
    }

    public void decrementMediumCollectionCount(int i) {
        mediumCollectionCount.set(mediumCollectionCount.get() - i);
        if (mediumCollectionCount.get() <= 0 && collectionSizeList.contains(medium)) {
        	collectionSizeList.remove(medium);
        }
    }

    public void decrementSmallCollectionCount(int i) {
        smallCollectionCount.set(smallCollectionCount.get() - i);
        if (smallCollectionCount.get() <= 0 && collectionSizeList.contains(small)) {
        	collectionSizeList.remove(small);
        }
    }
    
    public void decremementTotalCollectionCount(int i) {
        totalCollectionCount.set(totalCollectionCount.get() - i);
    }

    public void decrementEnumResourceCount(int i) {
		// Lowers the enumeration resource count; once it is no longer positive,
		// canGenerateEnumResources reports false.
		enumResourceCount.set(enumResourceCount.get() - i);
	}

	public void decrementMultiValueResourceCount(int i) {
		multiValueResourceCount.set(multiValueResourceCount.get() - i);
	}
	
}
