/*
 * Builds a relational storage model (a SchemaMap of tables, columns, keys, indices and
 * parent-child relationships) for the item types of one EMF package, and hands out a cached
 * mediator service per EClass for storing instances. getSchemaMap builds the map lazily under a
 * lock. doTopDownMapping creates the schema, then walks the package's managed item classes through
 * doMapItemType and doMapItemHierarchy, which map the built-in root features and then each type's
 * own features. mapFeature sends each persisted feature to mapAttribute or mapReference;
 * many-valued references get child tables and relationships, and helper references nest their
 * features recursively. All table, column and index helpers add to the shared schemaMap field, so
 * initSchemaMap must run before any of them.
 */
package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.Adoptions;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.DocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.FullORMappingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.QueryableDocumentMediatorService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnKind;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapFactory;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.DataTypeMapper;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.schemagen.IndexDescriptor;
import com.ibm.team.repository.service.internal.schemagen.TableCreationHelper;
import com.ibm.team.repository.service.internal.schemagen.util.ServerCodeGenUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Besides the storage model, serves package-level naming (the generated client Java package and
 * EMF package path) from "teamPackage" annotations and the component version from the component
 * registry.
 */
public class ComponentORMProvider implements IComponentMetadataProvider {

	private static final RdbFactory RDB_FACTORY = RdbFactory.eINSTANCE;
	private static final RdbmapFactory RDBMAP_FACTORY = RdbmapFactory.eINSTANCE;
	private static final RepositoryPackage REPO_PKG = RepositoryPackage.eINSTANCE;
	/**
	 * Item ID attribute of ItemHandle; it becomes the primary key of every item table and the
	 * stored column of each item reference.
	 */
	private static final EAttribute ITEM_ID_FEATURE = REPO_PKG.getItemHandle_ItemId();
	/**
	 * Internal ID attribute of Helper; it keys rows of helper collection tables and is the parent
	 * side of relationships nested under a helper.
	 */
	public static final EAttribute INTERNAL_ID_FEATURE = REPO_PKG.getHelper_InternalId();

	/**
	 * Each root list holds the built-in handle classes followed by the built-in item classes for
	 * one item kind, supertypes before subtypes. It is used both to test whether a class's
	 * supertype is a root and as the list of types whose features every item table of that kind
	 * receives.
	 */
	private static final List<EClass> AUDITABLE_ROOTS = new ArrayList<EClass>();
	private static final List<EClass> VERSIONABLE_ROOTS = new ArrayList<EClass>();
	private static final List<EClass> SIMPLE_ITEM_ROOTS = new ArrayList<EClass>();
	private static final EClass HELPER = REPO_PKG.getHelper();
	private static final Log LOG = LogFactory.getLog(ComponentORMProvider.class);



	// START REPOSITORY ROOT INITIALIZATION

	static {
		// Runs once per class load, so the root lists are filled before any instance maps a type.
		initializeRoots();
	}

	private static void initializeRoots() {
		// Each kind pushes its handle chain and then its item chain, so a list ends with that
		// kind's item class, e.g. AUDITABLE_ROOTS ends with AuditableHandle's chain followed by
		// Auditable's.
		pushHierarchy(AUDITABLE_ROOTS, REPO_PKG.getAuditableHandle(), true);
		pushHierarchy(AUDITABLE_ROOTS, REPO_PKG.getAuditable(), false);
		pushHierarchy(VERSIONABLE_ROOTS, REPO_PKG.getUnmanagedItemHandle(), true);
		pushHierarchy(VERSIONABLE_ROOTS, REPO_PKG.getUnmanagedItem(), false);
		pushHierarchy(SIMPLE_ITEM_ROOTS, REPO_PKG.getSimpleItemHandle(), true);
		pushHierarchy(SIMPLE_ITEM_ROOTS, REPO_PKG.getSimpleItem(), false);
	}

	/**
	 * Depth-first: supertypes are added before eClass, and the walk stops at ItemHandle or Item.
	 * Only supertypes on the same side (handles when handle is true, non-handles otherwise) are
	 * followed, so an item class's handle supertypes never enter the item chain.
	 */
	private static void pushHierarchy(List<EClass> list, EClass eClass, boolean handle) {
		EClass root = (handle ? REPO_PKG.getItemHandle() : REPO_PKG.getItem());

		if (eClass != root) {
			List supertypes = eClass.getESuperTypes();
			EClass supertype = null;

			for (int i = 0; i < supertypes.size(); i++) {
				supertype = (EClass)supertypes.get(i);

				if (isHandle(supertype) && handle) {
					pushHierarchy(list, supertype, handle);
				} else if (!isHandle(supertype) && !handle) {
					pushHierarchy(list, supertype, handle);
				}
			}
		}

		list.add(eClass);
	}

	/**
	 * A class that is under both ItemHandle and Item counts as not a handle.
	 */
	private static boolean isHandle(EClass eClass) {
		if (REPO_PKG.getItemHandle().isSuperTypeOf(eClass) && !REPO_PKG.getItem().isSuperTypeOf(eClass)) {
			return true;
		}

		return false;
	}

	// END REPOSITORY ROOT INITIALIZATION



	//START MEDIATOR SERVICE
	private final ConcurrentMap<EClass, IMediatorService> mediatorServices = new ConcurrentHashMap<EClass, IMediatorService>();
	private final boolean flushOnWrite = true;

	/**
	 * Fast path reads the cache without locking; on a miss a service is built outside any lock.
	 */
	public IMediatorService getMediatorService(EClass eClass) {

		// quickstep, given an EClass return a mediation service for it
		IMediatorService svc = mediatorServices.get(eClass);
		if (svc != null) {
			return svc;
		}

		// slowstep, create a new one.
		svc = createMediatorService(eClass);
		// A null result is not cached, so later calls for the same class try again.
		if (svc == null) {
			return null;
		}

		// If another thread stored a service first, that one is returned and the one just built is
		// dropped, so every caller for a class gets the same instance.
		IMediatorService oldSvc = mediatorServices.putIfAbsent(eClass, svc);
		if (oldSvc != null) {
			return oldSvc;
		}

		return svc;
	}

	/**
	 * Hook for subclasses; by default every class gets a document mediator.
	 */
	protected IMediatorService createMediatorService(EClass eClass) {
		return createDocumentMediatorService(eClass);
	}

	/**
	 * Checks the dynamically set server property to see if FlushOnWrite is turned on for this server.
	 * It is always off while the repository is being migrated.
	 */
	private boolean isFlushOnWriteOn() {
		// Read on every call, so a property change affects only mediators created afterwards;
		// services already cached keep whatever wrapping they were built with.
		boolean state = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
				"com.ibm.team.repository.service.internal.flushOnWrite", true);
		if (state) {
			boolean migratingRepository = RepositoryServiceProperties.INSTANCE
					.getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository");
			// A migration in progress turns flushing off even when the flushOnWrite property is
			// true.
			if (migratingRepository) {
				return false;
			} else {
				return true;
			}
		}

		return state;
	}

	/**
	 * Create a mediator service that will be used when storing and mediation instances of the
	 * specified type.
	 * 
	 * @param eClass
	 *            The type being serviced
	 * @return The mediation serivce
	 */
	protected IMediatorService createDocumentMediatorService(EClass eClass) {
		try {
			IMediatorService svc;
			GenericDocumentMediatorService genericMediator = cmpms.getGenericMediatorService();

			// Unmanaged types have no table map (mapItemTypes skips them), so they get a plain
			// document mediator; other types need their table map from the mapping service to
			// support queries.
			if (genContext.isUnmanaged(eClass)) {
				svc = new DocumentMediatorService(eClass, cmpms.getQueryRewriter(), genericMediator);
			} else {
				ItemTableMap map = mappingService.getTableMapForEClass(eClass);
				svc = new QueryableDocumentMediatorService(cmpms.getQueryRewriter(), genericMediator, map, eClass,
						cmpms.getDbProvider());
			}
			boolean flushOnWrite = isFlushOnWriteOn();
			if (flushOnWrite) {
				// The flushing service wraps the base service, so callers only ever see the
				// decorator when flushing is on.
				svc = new FlushingMediatorService(svc);

			}
			return svc;
		} catch (Exception ex) {
			// Any failure, checked or not, reaches getMediatorService callers as an unchecked
			// RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Create a mediator service for full OR mapping models that will be used when storing and mediation instances of the
	 * specified type.
	 *
	 * @param eClass
	 *            The type being serviced
	 * @return The mediation serivce
	 */
	protected IMediatorService createObjectRelationalMediatorService(EClass eClass) {
		// The table map lookup is outside the try, so only InternalRepositoryException from
		// construction is wrapped.
		ItemTableMap map = mappingService.getTableMapForEClass(eClass);

		try {
			IMediatorService svc;

			svc = new FullORMappingMediatorService(map, cmpms.getQueryRewriter(), cmpms.getDbProvider());
			// Unlike the document path, this wrapping does not consult isFlushOnWriteOn.
			svc = new FlushingMediatorService(svc);
			return svc;
		} catch (InternalRepositoryException ex) {
			throw new RuntimeException(ex);
		}
	}

	//END MEDIATOR SERVICE

	//START STEREOTYPE UTIL METHODS 

	public String getTeamPackageStereoTypeProperty(String propertyName) {
		return getPackageStereoTypeProperty("teamPackage", propertyName);
	}

	/**
	 * Searches verticalPackage and then each enclosing package for an annotation with the given
	 * source, returning the first non-empty detail value found. An empty value does not stop the
	 * search, so a parent's value can win; null means no package on the chain supplies one.
	 */
	private String getPackageStereoTypeProperty(String stereoType, String propertyName) {
		EPackage parent = verticalPackage;
		String result = null;

		do {
			EAnnotation ann = parent.getEAnnotation(stereoType);
			if (ann != null) {
				String value = ann.getDetails().get(propertyName);
				if ((value != null) && (value.length() > 0)) {
					result = value;
					break;
				}
			}
			parent = parent.getESuperPackage();
		} while (parent != null);

		return result;
	}

	//END STEREOTYPE UTIL METHODS

	//START STORAGE MODEL GENERATION

	protected IComponentMetadataProviderManagerService cmpms;

	/**
	 * Decides which classes are items, unmanaged, auditable or simple, which features are
	 * queryable or unique, and how names and data types map to the database.
	 */
	protected GenerationContext genContext;

	/**
	 * Null until the first getSchemaMap call; set by initSchemaMap and then filled in place by
	 * every mapping helper.
	 */
	private SchemaMap schemaMap;

	protected IMappingService mappingService;

	public ComponentORMProvider(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService,
			String packageURI) {
		// The URI must be registered in the global EPackage registry; otherwise the other
		// constructor receives null and fails on epackage.getName().
		this(cmpms, mappingService, EPackage.Registry.INSTANCE.getEPackage(packageURI));
	}

	public ComponentORMProvider(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService,
			EPackage epackage) {
		this.cmpms = cmpms;
		this.mappingService = mappingService;
		this.verticalPackage = epackage;
		// The generation context is keyed by the package's name and namespace URI, and the table
		// helper shares it, so column and index creation follow the same naming and type rules.
		this.genContext = cmpms.getGenerationContext(epackage.getName(), epackage.getNsURI());
		tableHelper = new TableCreationHelper(genContext);
	}

	public EPackage getEPackage() {
		return verticalPackage;
	}

	public IRepositoryInitializer getInitializer() {
		return null;
	}

	public String getComponentVersion() {
		// The version comes from the component registry entry for this package's namespace URI.
		String version = getModelVersion();
		return version;
	}

	private String getModelVersion() {
		EPackage pkg = getEPackage();
		String modelUri = pkg.getNsURI();
		String version = ComponentRegistry.INSTANCE.getModelVersion(modelUri);

		return version;
	}

	private final EPackage verticalPackage;
	/**
	 * Guards the lazy build of schemaMap so concurrent callers never run the mapping twice.
	 */
	private final Object generationLock = new Object();
	private final TableCreationHelper tableHelper;

	/**
	 * Turns the generated client package into a path and appends the EMF package class name; e.g.
	 * with base package "a.b", package "foo" and no prefix or suffix properties, the result begins
	 * "a/b/foo/foo/" and ends with the type-name form of "foo" followed by "Package".
	 */
	public String getJavaURI() {
		// The trailing dot becomes a trailing slash after the replace, separating the path from
		// the class name.
		String generatedBasePackageName = getGeneratedClientPackageName() + '.';
		generatedBasePackageName = generatedBasePackageName.replace('.', '/');
		String clientPackagePrefix = getClientPackagePrefix();
		String emfPackageName = ServerCodeGenUtilities.INSTANCE.asValidJavaTypeName(clientPackagePrefix) + "Package";
		return generatedBasePackageName + emfPackageName;
	}

	public String getGeneratedClientPackageName() {
		// Builds "<base>.<package name>.<suffix>" and drops the base part when no
		// clientBasePackage is annotated; the whole string is then normalised into a valid Java
		// package name.
		String clientBasePackageName = getTeamPackageStereoTypeProperty("clientBasePackage");
		if (clientBasePackageName == null) {
			clientBasePackageName = "";
		} else {
			clientBasePackageName += '.';
		}

		clientBasePackageName += verticalPackage.getName() + '.';
		String clientPackageSuffix = getClientPackageSuffix();
		if (clientPackageSuffix != null)
			clientBasePackageName += clientPackageSuffix;

		return ServerCodeGenUtilities.INSTANCE.asValidJavaPackageName(clientBasePackageName);
	}

	private String getClientPackagePrefix() {
		// Falls back to the package's own name when the property is missing or empty.
		String clientPackagePrefix = getTeamPackageStereoTypeProperty("clientPackagePrefix");
		if (clientPackagePrefix == null || clientPackagePrefix.length() == 0)
			clientPackagePrefix = verticalPackage.getName();
		return clientPackagePrefix;
	}

	private String getClientPackageSuffix() {
		// Falls back to the package's own name when the property is missing or empty, so the
		// package name normally appears twice in the generated client package.
		String clientPackagePrefix = getTeamPackageStereoTypeProperty("clientPackageSuffix");
		if (clientPackagePrefix == null || clientPackagePrefix.length() == 0)
			clientPackagePrefix = verticalPackage.getName();
		return clientPackagePrefix;
	}

	/**
	 * Entry point of the mapping code.
	 * 
	 * @throws MappingException
	 */
	private void doTopDownMapping() throws MappingException {
		// For a package with no classifiers schemaMap stays null, so getSchemaMap returns null and
		// repeats this check on every call.
		if (verticalPackage.getEClassifiers().isEmpty()) {
			return;
		}

		// Must precede mapItemTypes because createNewTable and the other helpers add to
		// schemaMap's schema.
		initSchemaMap();
		LOG.info(NLS.bind("***Beginning mapping for package {0}***", new Object[] { verticalPackage }));
		mapItemTypes();
		LOG.info(NLS.bind("***Finished mapping for package {0}***", new Object[] { verticalPackage }));
		// Runs after all item types are mapped, so an overriding subclass sees the complete map.
		addCustomTables();

	}

	/**
	 * Hook for subclasses to add tables not derived from item types; does nothing here.
	 */
	protected void addCustomTables() throws MappingException {

	}

	private void initSchemaMap() throws MappingException {
		SchemaMap map = RDBMAP_FACTORY.createSchemaMap();
		Schema schema = genContext.createSchema();
		map.setSchema(schema);
		map.setEPackage(getEPackage());
		schemaMap = map;
	}

	private void mapItemTypes() throws MappingException {
		EClassifier classifier = null;
		// Iterates by index over the package's own classifiers; classes from other packages are
		// reached only as supertypes inside doMapItemHierarchy.
		List classifiers = verticalPackage.getEClassifiers();

		for (int i = 0; i < classifiers.size(); i++) {
			classifier = (EClassifier)classifiers.get(i);

			if (classifier instanceof EClass) {
				EClass clazz = (EClass)classifier;

				// Unmanaged items get no table here, matching the plain document mediator they
				// receive.
				if (genContext.isItem(clazz) && !genContext.isUnmanaged(clazz)) {
					mapItemType(clazz);
				}
			}
		}
	}

	protected ItemTableMap getExistingTableMap(EClass itemClass) {
		// Returns null while the class has no table map of its own yet.
		return schemaMap.getTableMap(itemClass);
	}

	protected void mapItemType(EClass itemClass) throws MappingException {
		ItemTableMap existing = getExistingTableMap(itemClass);
		// A class may already be mapped, for example as the supertype pulled in while mapping one
		// of its subclasses, so this skips a second table.
		if (existing == null) {
			doMapItemType(itemClass);
		}
	}

	protected ItemTableMap doMapItemType(EClass eClass) throws MappingException {
		ItemKind itemKind = null;
		List<EClass> roots = null;

		// The checks run in order and the first match decides, so a class satisfying more than one
		// gets the auditable kind first, then unmanaged, then simple.
		if (genContext.isAuditable(eClass)) {
			itemKind = ItemKind.AUDITABLE_LITERAL;
			roots = AUDITABLE_ROOTS;
		} else if (genContext.isUnmanaged(eClass)) {
			itemKind = ItemKind.UNMANAGED_LITERAL;
			roots = VERSIONABLE_ROOTS;
		} else if (genContext.isSimple(eClass)) {
			itemKind = ItemKind.SIMPLE_LITERAL;
			roots = SIMPLE_ITEM_ROOTS;
		} else {
			throw new MappingException(NLS.bind("Item subclasses should extend one of {0}, {1} or {2}: {3}",
					new Object[] { GenerationContext.AUDITABLE.getName(), GenerationContext.SIMPLEITEM.getName(),
							GenerationContext.UNMANAGED_ITEM.getName(), eClass.getName() }));
		}

		// The logical supertype, not a raw EMF supertype, decides where the class sits in the
		// two-level hierarchy.
		EClass supertype = genContext.getLogicalSupertype(eClass);

		return doMapItemHierarchy(null, supertype, eClass, itemKind, roots);
	}

	/**
	 * Maps an item type onto a table. A direct subtype of one of the roots gets its own table; a subtype
	 * one level further down is mapped as a subclass contribution to its supertype's table, which then
	 * gets an inheritance discriminator column.
	 * 
	 * @param tableMap
	 * @param superclass
	 * @param subclass
	 * @param kind
	 * @param roots
	 * @throws MappingException
	 */
	protected ItemTableMap doMapItemHierarchy(ItemTableMap tableMap, EClass superclass, EClass subclass,
			ItemKind kind, List<EClass> roots) throws MappingException {

		// Callers pass null, so this also returns an already-mapped subclass unchanged; the
		// recursive call below also passes null, so an already-mapped supertype table is reused
		// rather than recreated.
		if (tableMap == null) {
			tableMap = getExistingTableMap(subclass);
			if (tableMap != null) {
				return tableMap;
			}
		}

		EClass grandParentType = null;
		// Example: A extends Auditable, so A gets its own table with the built-in columns first
		// and then A's features.
		if (roots.contains(superclass)) {
			tableMap = createItemTableMap(subclass, kind);
			mapBuiltinFeatures(roots, tableMap);
			mapType(subclass, tableMap);
		} else {
			// The supertype must come from the same package, since its table and this class's
			// columns must land in this provider's schema.
			if (!superclass.getEPackage().equals(subclass.getEPackage())) {
				throw new MappingException(NLS.bind("A the superclass ({0}) of ({1}) is not in the same package",
						new Object[] { superclass.getName(), subclass.getName() }));
			}

			// Example: B extends A extends Auditable; B's grandparent is a root, so B joins A's
			// table, which is created first if needed.
			grandParentType = genContext.getLogicalSupertype(superclass);

			if (roots.contains(grandParentType)) {

				//two levels of hierarchy, so the subclass shares the table of its supertype
				tableMap = doMapItemHierarchy(tableMap, grandParentType, superclass, kind, roots);

				//we need to add a discriminator column to the table if needed
				if (tableMap.getSubclassContributions().isEmpty()) {
					// Only the first contribution adds the discriminator: after B, a later C
					// extending A finds the contributions list non-empty and reuses the same
					// column.
					addInheritanceDiscriminatorColumn(tableMap);
				}

				// B's features are mapped into the contribution map, so their columns land in A's
				// table.
				SubclassContributionMap childMap = createSubclassContribution(tableMap, subclass);

				//map the features of the subclass
				mapType(subclass, childMap);
			} else {
				// Example: D extends B extends A extends Auditable; D's grandparent A is not a
				// root, so mapping fails here.
				throw new MappingException(NLS.bind(
						"Item hierarchies are only allowed to be two levels below the root types: {0}",
						new Object[] { subclass.getName() }));
			}
		}

		return tableMap;
	}

	protected SubclassContributionMap createSubclassContribution(ItemTableMap tableMap, EClass subclass) {
		SubclassContributionMap child = RDBMAP_FACTORY.createSubclassContributionMap();
		child.setSubClass(subclass);
		tableMap.getSubclassContributions().add(child);
		return child;
	}

	protected ItemTableMap createItemTableMap(EClass eClass, ItemKind kind) {
		// The table is named after the class, and the map is registered as a schema root at depth
		// 1; child tables count their depth from here.
		Table aTable = createNewTable(eClass.getName());

		ItemTableMap map = RDBMAP_FACTORY.createItemTableMap();
		schemaMap.getRoots().add(map);
		map.setItemClass(eClass);
		map.setTable(aTable);
		map.setDepth(1);
		map.setKind(kind);

		return map;
	}

	//START FEATURE MAPPING

	protected String getDesiredNameForAttributeColumn(FeatureMap featureMap, EAttribute attr) {
		// Strips the owning table's feature path and its dot from the front of the feature's path;
		// if the feature path is "T.x.y" under a table whose path is "T", the column is named
		// "x.y". A path without that prefix is used whole.
		TableMap owningTable = featureMap.getTableMap();
		String owningTablePath = owningTable.computeFeaturePath();

		String featurePath = featureMap.computeFeaturePath();
		if (featurePath.startsWith(owningTablePath + '.')) {
			featurePath = featurePath.substring(owningTablePath.length() + 1);
		}

		return featurePath;
	}

	/**
	 * Item references are built-in, hierarchy (the target has subclasses in this package) or
	 * plain; non-item references are helper hierarchy or plain helper by the same subclass test.
	 */
	protected FeatureKind getFeatureKind(EReference ref) {
		boolean isItemRef = genContext.isItemOrHandle(ref);
		if (isItemRef) {

			if (genContext.isBuiltInItemType(ref)) {
				return FeatureKind.ITEM_BUILTIN_LITERAL;
			} else if (genContext.hasSubclassesInSamePackage(ItemUtil.getTargetClassIfFacade(ref))) {
				return FeatureKind.ITEM_HIERARCHY_LITERAL;
			}
			return FeatureKind.ITEM_LITERAL;
		}

		if (genContext.hasSubclassesInSamePackage(ItemUtil.getTargetClassIfFacade(ref))) {
			return FeatureKind.HELPER_HIERARCHY_LITERAL;
		}

		return FeatureKind.HELPER_LITERAL;
	}

	protected MultivaluedFeatureMap createMultiValuedFeatureMap(EReference ref, AbstractORMap parentMap)
			throws MappingException {
		FeatureKind kind = getFeatureKind(ref);
		return createMultiValuedFeatureMap(ref, parentMap, kind);
	}

	protected MultivaluedFeatureMap createMultiValuedFeatureMap(EAttribute attr, AbstractORMap parentMap)
			throws MappingException {
		return createMultiValuedFeatureMap(attr, parentMap, FeatureKind.ATTRIBUTE_LITERAL);
	}

	protected MultivaluedFeatureMap createMultiValuedFeatureMap(EStructuralFeature feature, AbstractORMap parentMap,
			FeatureKind kind) throws MappingException {
		MultivaluedFeatureMap featureMap = RDBMAP_FACTORY.createMultivaluedFeatureMap();
		featureMap.setFeature(feature);
		featureMap.setKind(kind);
		// The feature map is attached to its parent before the child table is made, because
		// createChildTableMap reads the parent's table map for depth and system columns.
		parentMap.getFeatureMaps().add(featureMap);
		createChildTableMap(parentMap, featureMap);
		return featureMap;
	}

	protected Table createNewTable(String baseName) {
		Table table = RDB_FACTORY.createTable();
		// Adds to schemaMap's schema, so schemaMap must already exist.
		schemaMap.getSchema().getTables().add(table);

		// The logical name keeps the raw base name while the database name is what the generation
		// context accepts as a table name.
		String uniqueName = genContext.asValidTableName(baseName);

		table.setLogicalName(baseName);
		table.setDbName(uniqueName);

		return table;
	}

	protected ChildTableMap primCreateChildTableMap(AbstractORMap parentMap, MultivaluedFeatureMap featureMap) {
		// A child table is named after the collection's feature path.
		Table childTable = createNewTable(featureMap.computeFeaturePath());

		ChildTableMap childTableMap = RDBMAP_FACTORY.createChildTableMap();
		childTableMap.setTable(childTable);
		// Depth counts nesting: a collection on an item table is depth 2, and a collection inside
		// a helper stored in that collection is depth 3.
		childTableMap.setDepth(parentMap.getTableMap().getDepth() + 1);

		featureMap.setChildTableMap(childTableMap);

		return childTableMap;
	}

	protected ChildTableMap createChildTableMap(AbstractORMap parentMap, MultivaluedFeatureMap featureMap)
			throws MappingException {

		ChildTableMap childTableMap = primCreateChildTableMap(parentMap, featureMap);
		addSystemColumns(childTableMap, parentMap.getTableMap());

		return childTableMap;
	}

	protected void createRelationship(AbstractORMap parentMap, MultivaluedFeatureMap childMap) {
		TableMap parentTableMap = parentMap.getTableMap();
		ChildTableMap childTableMap = childMap.getChildTableMap();
		List parentColumns;
		// When the parent is itself a helper reference, its rows are identified by the helper's
		// internal ID columns; otherwise the parent table's primary key columns are used.
		if (parentMap instanceof FeatureMap && ((FeatureMap)parentMap).isHelperRef()) {
			parentColumns = parentMap.getFeatureMap(RepositoryPackage.eINSTANCE.getHelper_InternalId()).getColumnMaps();
		} else {
			parentColumns = parentTableMap.getPrimaryKeyColumns();
		}
		Relationship relationship = RDBMAP_FACTORY.createRelationship();

		childMap.setOwningRelationship(relationship);

		relationship.setParent(parentTableMap);
		relationship.getParentColumns().addAll(parentColumns);
		relationship.setChild(childTableMap);
		// The child side is the single parent key column added by addSystemColumns.
		relationship.getChildColumns().add(childTableMap.getParentKeyColumn());

	}

	private static final String PARENT_ID = "JZ_PARENT_ID";

	protected void addSystemColumns(ChildTableMap childTableMap, TableMap parentTableMap) throws MappingException {
		// Every child table gets a parent ID column, which the relationship and the parent key
		// index rely on.
		addParentIDColumn(childTableMap);

		// Depth above 2 means the table hangs below another child table, so a root ID column links
		// rows directly to the top-level item row.
		if (childTableMap.getDepth() > 2) {
			addRootIDColumn(childTableMap);
		}

		// shouldPersistPosition returns false here, so position columns and their unique (parent,
		// position) index appear only in subclasses that override it.
		if (shouldPersistPosition(childTableMap)) {
			addPositionColumn(childTableMap);
			addIndex(childTableMap, new ColumnMap[] { childTableMap.getParentKeyColumn(),
					childTableMap.getPositionColumn() }, "POSITION_INDX", true);
		}
	}

	protected boolean shouldPersistPosition(ChildTableMap childTableMap) {
		return false;
	}

	private static final String ROOT_ID = "JZ_ROOT_ID";

	protected void addParentIDColumn(AbstractORMap ownerMap) throws MappingException {
		// Non-nullable UUID column; the PARENT_KEY kind marks it as the parent key column used by
		// relationships, keys and indices.
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, DataTypeMapper.UUID, PARENT_ID, false);
		discrimColMap.setKind(ColumnKind.PARENT_KEY_LITERAL);
	}

	protected void addRootIDColumn(ChildTableMap ownerMap) throws MappingException {
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, DataTypeMapper.UUID, ROOT_ID, false);
		discrimColMap.setKind(ColumnKind.ROOT_KEY_LITERAL);
	}

	private static final String POSITION = "JZ_POSITION";

	protected void addPositionColumn(ChildTableMap ownerMap) throws MappingException {
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, EcorePackage.eINSTANCE.getEInt(), POSITION, false);
		discrimColMap.setKind(ColumnKind.POSITION_LITERAL);
	}

	/**
	 * The reference's own feature map holds the referenced item's ID as a nested attribute
	 * mapping.
	 */
	protected ColumnMap getTargetIdColumnForReference(AbstractORMap ownerMap, EReference ref) {
		FeatureMap featureMap = ownerMap.getFeatureMap(ref);

		return getAttributeColumn(featureMap, ITEM_ID_FEATURE);
	}

	/**
	 * The feature must already be mapped under ownerMap; the first column of its mapping is
	 * returned.
	 */
	protected ColumnMap getAttributeColumn(AbstractORMap ownerMap, EAttribute keyAttr) {
		FeatureMap featureMap = ownerMap.getFeatureMap(keyAttr);
		ColumnMap colMap = featureMap.getFirstAttributeColumn();
		return colMap;
	}

	/**
	 * Needs the item ID column to exist, so the item ID feature must already be mapped on this
	 * table.
	 */
	protected void addPrimaryKey(ItemTableMap tableMap) {
		ColumnMap colMap = getAttributeColumn(tableMap, ITEM_ID_FEATURE);
		addPrimaryKey(tableMap, new ColumnMap[] { colMap });
	}

	protected void addPrimaryKey(Table table, Column[] columns) {
		tableHelper.addPrimaryKey(table, columns);
	}

	protected void addPrimaryKey(TableMap tableMap, ColumnMap[] colMaps) {
		Column[] cols = new Column[colMaps.length];
		for (int i = 0; i < cols.length; ++i) {
			// A column map without a column stops key creation with an IllegalStateException.
			if (colMaps[i].getColumn() == null) {
				throw new IllegalStateException("Column should not be null");
			}
			cols[i] = colMaps[i].getColumn();
		}
		addPrimaryKey(tableMap.getTable(), cols);
	}

	protected void addPrimaryKeyForHelper(ChildTableMap tableMap) {
		// Helper collection rows are keyed by their internal ID alone.
		ColumnMap colMap = getAttributeColumn(tableMap.getFeatureMap(), INTERNAL_ID_FEATURE);
		addPrimaryKey(tableMap, new ColumnMap[] { colMap });
	}

	protected void addPrimaryKeyForHandle(ChildTableMap tableMap) {
		// Item reference collections use (parent key, item ID), so a given item can appear at most
		// once per parent row.
		ColumnMap parentKey = tableMap.getParentKeyColumn();
		ColumnMap childKey = getAttributeColumn(tableMap.getFeatureMap(), ITEM_ID_FEATURE);
		addPrimaryKey(tableMap, new ColumnMap[] { parentKey, childKey });
	}

	private static final String DISCRIMINATOR_BASE_NAME = "JZ_DISCRIMINATOR";
	private static final String JZ = "JZ_";
	private static final String DISCRIMINATOR = "_DISCRIMINATOR";

	protected void addInheritanceDiscriminatorColumn(AbstractORMap ownerMap) throws MappingException {
		// The column is nullable exactly when the owning map is inlined.
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, EcorePackage.eINSTANCE.getEInt(),
				DISCRIMINATOR_BASE_NAME, ownerMap.isInlined());
		discrimColMap.setKind(ColumnKind.INHERITANCE_DISCRIMINATOR_LITERAL);
	}

	protected void addReferenceDiscriminatorColumn(FeatureMap ownerMap) throws MappingException {
		String discrimName;
		// A many-valued reference owns its child table, so the fixed name cannot clash; a
		// single-valued one shares the parent table, so the name includes the feature, e.g.
		// "owner" gives "JZ_owner_DISCRIMINATOR".
		if (ownerMap.isMany()) {
			discrimName = DISCRIMINATOR_BASE_NAME;
		} else {
			discrimName = JZ + ownerMap.getFeature().getName() + DISCRIMINATOR;
		}
		// Passing no feature counts as required, so the column is nullable only when the reference
		// map itself is not required in its table.
		boolean nullable = getIsNullableNecessary(ownerMap, null);
		ColumnMap discrimColMap = primCreateColumnMap(ownerMap, EcorePackage.eINSTANCE.getEInt(), discrimName,
				nullable);
		discrimColMap.setKind(ColumnKind.REFERENCE_TARGET_DISCRIMINATOR_LITERAL);
	}

	protected void mapBuiltinFeatures(List<EClass> roots, ItemTableMap tableMap) throws MappingException {
		// Maps each root type in list order and adds the item ID primary key after each;
		// pushHierarchy puts ItemHandle, which declares the item ID, at the front of its chain.
		for (EClass builtInType : roots) {
			mapType(builtInType, tableMap);
			addPrimaryKey(tableMap);
		}
	}

	protected void mapType(EClass eClass, AbstractORMap parentMap) throws MappingException {
		try {
			// Features are mapped before declared indices, because index creation looks up the
			// columns those features produced.
			mapFeatures(eClass, parentMap);
			addDeclaredIndices(eClass, parentMap);
			addCustomIndices(eClass, parentMap);
		} catch (MappingException exp) {
			// Each level re-wraps the failure with its type name, so a nested helper error carries
			// the chain of types as causes.
			String msg = NLS.bind("Mapping the \"{0}\" type failed", new Object[] { eClass.getName() });
			throw new MappingException(msg, exp);
		}
	}

	protected void mapFeatures(EClass eClass, AbstractORMap parentMap) throws MappingException {
		// Only the class's own features are taken; inherited ones come from mapping the supertypes
		// or roots separately.
		List features = eClass.getEStructuralFeatures();
		mapFeatures(parentMap, features);
	}

	protected void mapFeatures(AbstractORMap parentMap, List features) throws MappingException {
		EStructuralFeature feature = null;

		for (int i = 0; i < features.size(); i++) {
			feature = (EStructuralFeature)features.get(i);
			mapFeature(feature, parentMap);
		}
	}

	protected void mapHelperFeatures(EClass helperClass, FeatureMap childMap) throws MappingException {

		{
			EList list = helperClass.getESuperTypes();
			// Only direct supertypes are checked, so Helper must be an immediate supertype of the
			// helper class.
			if (!list.contains(RepositoryPackage.eINSTANCE.getHelper())) {
				throw new MappingException(
						NLS.bind("All helper classes must have Helper as a supertype: \"{0}\" at \"{1}\"", new Object[] {
								helperClass.getName(), childMap.computeFeaturePath() }));
			}
		}

		if (genContext.hasSubclassesInSamePackage(helperClass)) {
			throw new MappingException(
					NLS.bind("Inheritance is not supported in helper types:  \"{0}\" at \"{1}\"", new Object[] {
							helperClass.getName(), childMap.computeFeaturePath() }));
		}

		// A helper that contains itself, directly or through other helpers, would otherwise make
		// mapping recurse without end.
		verifyNoCircularReferences(helperClass, childMap);

		// The Helper features, including the internal ID, are mapped first because the collection
		// primary key below needs that column.
		mapType(HELPER, childMap); // Map the IDs

		if (childMap.isMany()) {
			addPrimaryKeyForHelper(((MultivaluedFeatureMap)childMap).getChildTableMap());
		}

		mapType(helperClass, childMap);
	}

	private void verifyNoCircularReferences(EClass helperClass, FeatureMap childMap) throws MappingException {
		// Verify no circular references
		AbstractORMap parent = childMap.getParent();
		// Walks up through enclosing reference maps only, stopping at the first ancestor that is
		// not a feature map, which is the table level.
		while (parent != null) {
			if (parent instanceof FeatureMap) {
				FeatureMap parentFeatureMap = (FeatureMap)parent;
				EStructuralFeature feature = parentFeatureMap.getFeature();
				if (feature instanceof EReference && ItemUtil.getTargetClassIfFacade((EReference)feature).equals(helperClass)) {
					throw new MappingException(NLS.bind("A recursive helper reference was detected: {0}",
							new Object[] { childMap.computeFeaturePath() }));
				}
				parent = parentFeatureMap.getParent();
			} else {
				parent = null;
			}
		}
	}

	protected void mapFeatures(EReference reference, FeatureMap childMap, boolean isItemRef) throws MappingException {
		// An item reference stores only handle columns; a helper reference inlines the helper's
		// own features.
		if (isItemRef) {
			mapHandleFeatures(childMap);
		} else {
			EClass helperClass = ItemUtil.getTargetClassIfFacade(reference);
			mapHelperFeatures(helperClass, childMap);
		}
	}

	protected void mapHandleFeatures(FeatureMap childMap) throws MappingException {
		// The referenced item's ID is the stored value of an item reference.
		mapAttribute(ITEM_ID_FEATURE, childMap);

		// When the target can be subclassed, a discriminator records the concrete target type, and
		// it is indexed only if the reference is queryable.
		boolean usesDiscrimintor = genContext.isSubclassable((EReference)childMap.getFeature());
		if (usesDiscrimintor) {
			addReferenceDiscriminatorColumn(childMap);
			if (isQueryable(childMap.getFeature(), childMap)) {
				addDiscrimintatorIndexForHandle(childMap);
			}
		}

		// For a collection of item references the child table gets its composite key and an (item
		// ID, parent) index for lookups by the referenced item.
		if (childMap.isMany()) {
			addPrimaryKeyForHandle(((MultivaluedFeatureMap)childMap).getChildTableMap());
			addChildIdIndex(((MultivaluedFeatureMap)childMap).getChildTableMap());
		}

	}

	private static final String HANDLE_IDX = "_HNDL_IDX";

	protected void addChildIdIndex(ChildTableMap tableMap) {

		ColumnMap parentKey = tableMap.getParentKeyColumn();
		ColumnMap childKey = getAttributeColumn(tableMap.getFeatureMap(), ITEM_ID_FEATURE);

		String baseName = tableMap.getDbName() + HANDLE_IDX;
		// The item ID leads, so the index serves searches for rows that point at a given item,
		// which the (parent, item ID) key does not.
		addIndex(tableMap, new ColumnMap[] { childKey, parentKey }, baseName, false);
	}

	protected void addRootKeyIndex(ChildTableMap childMap) {
		// Matches addSystemColumns, which adds the root key column only below depth 2.
		if (childMap.getDepth() > 2) {
			ColumnMap rootKey = childMap.getRootKeyColumn();
			addIndex(childMap, rootKey, false);
		}
	}

	protected void addParentKeyIndex(ChildTableMap childMap) {
		// Only helper collections get this index; item reference collections already have a
		// primary key led by the parent key.
		if (childMap.getFeatureMap().isHelperRef()) {
			ColumnMap parentKey = childMap.getParentKeyColumn();
			addIndex(childMap, parentKey, false);
		}
	}

	protected String generateIndexBaseName(TableMap tableMap, ColumnMap aCol) {
		// E.g. table "T" and column "C" give "T_C_IDX".
		String baseName = tableMap.getDbName() + '_' + aCol.getDbName() + _IDX;
		return baseName;
	}

	private static final String DISCRIM_IDX = "_DISC_IDX";

	protected void addDiscrimintatorIndexForHandle(FeatureMap childMap) {
		ColumnMap discrim = childMap.getReferenceDiscriminatorColumn();
		String baseName = null;
		TableMap tableMap = childMap.getTableMap();

		// A collection's discriminator lives in its own child table, so the table name suffices; a
		// single reference's column shares the parent table and needs the column name too.
		if (childMap.isMany()) {
			baseName = tableMap.getDbName() + DISCRIM_IDX;
		} else {
			baseName = generateIndexBaseName(tableMap, discrim);
		}

		addIndex(tableMap, new ColumnMap[] { discrim }, baseName, false);
	}

	protected void addIndex(TableMap tableMap, ColumnMap col, boolean unique) {
		String baseName = generateIndexBaseName(tableMap, col);
		addIndex(tableMap, new ColumnMap[] { col }, baseName, unique);
	}

	protected void addIndexForQueryableAttribute(AbstractORMap parentMap, boolean isUnique, ColumnMap qpCol) {
		String baseName = generateIndexBaseName(parentMap.getTableMap(), qpCol);
		addIndexForQueryableProperty(parentMap, isUnique, qpCol, baseName);
	}

	protected void addIndexForQueryableProperty(AbstractORMap parentMap, boolean isUnique, ColumnMap qpCol,
			String baseName) {

		TableMap tblMap = parentMap.getTableMap();
		ColumnMap[] cols = null;

		// A unique property inside a helper collection is unique per parent row: the index covers
		// (parent key, column), so two parents may each hold the same value.
		if (isUnique && tblMap.isHelperCollection()) {
			ColumnMap parentKey = ((ChildTableMap)tblMap).getParentKeyColumn();
			cols = new ColumnMap[] { parentKey, qpCol };
		} else {
			cols = new ColumnMap[] { qpCol };
		}
		addIndex(parentMap.getTableMap(), cols, baseName, isUnique);
	}

	protected void addIndexForQueryableReference(FeatureMap childMap, boolean unique) {
		// Indexes the item ID column nested inside the reference map.
		FeatureMap idMap = childMap.getFeatureMap(ITEM_ID_FEATURE);
		ColumnMap fkMap = idMap.getFirstAttributeColumn();
		String baseName = generateIndexBaseName(childMap.getTableMap(), fkMap);
		addIndexForQueryableProperty(childMap, unique, fkMap, baseName);
	}

	protected void addDeclaredIndices(EClass eClass, AbstractORMap parentMap) throws MappingException {
		IndexDescriptor[] descriptors = genContext.getDeclaredIndices(eClass);
		// Null or empty descriptor arrays add nothing.
		if (descriptors == null || descriptors.length == 0) {
			return;
		}

		for (int i = 0; i < descriptors.length; ++i) {
			addDeclaredIndex(descriptors[i], eClass, parentMap);
		}
	}

	protected void addCustomIndices(EClass eClass, AbstractORMap parentMap) {
		// do nothing
	}

	/**
	 * Helper for subclasses' addCustomIndices; every feature must already be mapped on parentMap,
	 * and their columns are indexed in array order.
	 */
	protected void addCustomIndex(AbstractORMap parentMap, EStructuralFeature[] features, String baseName,
			boolean unique) {
		FeatureMap featureMap = null;
		List<ColumnMap> allCols = new ArrayList<ColumnMap>(features.length);

		for (EStructuralFeature feature : features) {
			featureMap = parentMap.getFeatureMap(feature);
			collectColumnsForIndexableFeature(featureMap, parentMap, allCols);
		}

		ColumnMap[] indexedCols = allCols.toArray(new ColumnMap[allCols.size()]);
		addIndex(parentMap.getTableMap(), indexedCols, baseName, unique);
	}

	protected void addDeclaredIndex(IndexDescriptor descriptor, EClass eClass, AbstractORMap parentMap)
			throws MappingException {
		List<String> colNames = descriptor.getColumns();
		FeatureMap featureMap = null;
		List<ColumnMap> allCols = new ArrayList<ColumnMap>(colNames.size());

		// Columns follow the descriptor's order, and an item reference contributes all of its
		// nested columns.
		for (String name : colNames) {
			featureMap = findMapForIndexableFeature(name, eClass, parentMap);
			collectColumnsForIndexableFeature(featureMap, parentMap, allCols);
		}

		ColumnMap[] indexedCols = allCols.toArray(new ColumnMap[allCols.size()]);
		addIndex(parentMap.getTableMap(), indexedCols, descriptor.getName(), descriptor.isUnique());
	}

	protected void collectColumnsForIndexableFeature(FeatureMap featureMap, AbstractORMap parentMap,
			List<ColumnMap> columnMaps) {
		// For an item reference the columns sit on nested feature maps such as the item ID, not on
		// the reference's own map, so a reference discriminator is not collected.
		if (featureMap.isItemRef()) {
			List childMaps = featureMap.getFeatureMaps();
			FeatureMap childMap = null;
			for (int i = 0; i < childMaps.size(); i++) {
				childMap = (FeatureMap)childMaps.get(i);
				columnMaps.addAll(childMap.getColumnMaps());
			}
		} else {
			columnMaps.addAll(featureMap.getColumnMaps());
		}
	}

	protected FeatureMap findMapForIndexableFeature(String name, EClass eClass, AbstractORMap parentMap)
			throws MappingException {
		// Rejects names that are unknown, many-valued, transient, derived or not queryable, since
		// none of these yield columns on this table.
		EStructuralFeature feature = eClass.getEStructuralFeature(name);

		if (feature == null) {
			throw new MappingException(NLS.bind("Feature for indexable column not found: {0}",
					new Object[] { NLS.bind("{0}#{1}", new Object[] { eClass.getName(), name }) }));
		} else if (feature.isMany()) {
			throw new MappingException(NLS.bind("Invalid many valued feature referenced in index: {0}",
					new Object[] { getFeatureMessageLabel(eClass, feature) }));
		} else if (!shouldMapFeature(feature)) {
			throw new MappingException(NLS.bind("Invalid non-persistent feature referenced in index: {0}",
					new Object[] { getFeatureMessageLabel(eClass, feature) }));
		}

		FeatureMap result = parentMap.getFeatureMap(feature);
		if (result == null) {
			throw new MappingException(NLS.bind("The indexable feature did not get mapped: {0}",
					new Object[] { getFeatureMessageLabel(eClass, feature) }));
		}

		// Helper references spread over several columns and nested maps, so they cannot be indexed
		// by name.
		if (result.isHelperRef()) {
			throw new MappingException(NLS.bind("Invalid helper reference in index: {0}",
					new Object[] { getFeatureMessageLabel(eClass, feature) }));
		}

		return result;
	}

	protected void addIndex(Table table, Column[] cols, String baseName, boolean unique) {
		tableHelper.addIndex(table, cols, baseName, unique);
	}

	protected void addIndex(TableMap tableMap, ColumnMap[] colMaps, String baseName, boolean unique) {
		// A null base name falls back to the table's database name.
		if (baseName == null) {
			baseName = tableMap.getDbName();
		}
		Column[] cols = new Column[colMaps.length];
		for (int i = 0; i < cols.length; ++i) {
			// A missing column map or column stops index creation with an IllegalStateException.
			if (colMaps[i] == null || colMaps[i].getColumn() == null) {
				throw new IllegalStateException("Column should not be null");
			}
			cols[i] = colMaps[i].getColumn();
		}
		addIndex(tableMap.getTable(), cols, baseName, unique);
	}

	protected void mapFeature(EStructuralFeature feature, AbstractORMap parentMap) throws MappingException {
		// State extension features are dropped unless the item class of the owning item table
		// allows them.
		if (ItemUtil.isStateExtensionsFeature(feature)
				&& !allowsStateExtensions(parentMap)) {
			return;
		}

		// Transient, derived and features not tagged queryable get no columns at all.
		if (!shouldMapFeature(feature)) {
			return;
		}

		if (feature instanceof EAttribute) {
			mapAttribute((EAttribute)feature, parentMap);
		} else {
			mapReference((EReference)feature, parentMap);
		}
	}

	protected boolean shouldMapFeature(EStructuralFeature feature) {
		// Transient and derived values are never persisted, so they get no storage.
		if (feature.isTransient() || feature.isDerived()) {
			return false;
		}

		return genContext.isQueryable(feature);
	}

	protected void setColumnTypes(Column column, EDataType type) throws MappingException {
		String dbType = genContext.getMapper().getColumnType(type);
		// Both a database type and a JDBC type are required; missing either fails the mapping with
		// the type's name.
		if (dbType == null) {
			throw new MappingException(NLS.bind("Unable to map type to DB type: {0}", new Object[] { type.getName() }));
		}
		column.setDbType(dbType);

		Integer jdbcType = genContext.getMapper().getJDBCType(type);
		if (jdbcType == null) {
			throw new MappingException(NLS.bind("Unable to map type to DB type: {0}", new Object[] { type.getName() }));
		}
		column.setJdbcType(jdbcType);
	}

	private boolean allowsStateExtensions(AbstractORMap parentMap) {
		ItemTableMap tableMap = (ItemTableMap)parentMap.getTableMap();
		EClass eClass = tableMap.getItemClass();
		return ItemUtil.allowsStateExtensions(eClass);
	}

	protected void mapAttribute(EAttribute attr, AbstractORMap parentMap) throws MappingException {

		boolean isUnique = genContext.isUnique(attr);
		boolean isQueryable = isQueryable(attr, parentMap);

		// Validation runs before anything is added, so an invalid attribute leaves no feature map
		// behind.
		validateMappedAttribute(attr, isUnique, isQueryable);

		FeatureMap featureMap = createSingleValuedFeatureMap(attr, parentMap);

		// Every attribute gets its own single-valued feature map under parentMap, and its column
		// is named from that map's path.
		String desiredName = getDesiredNameForAttributeColumn(featureMap, attr);
		boolean nullable = getIsNullableNecessary(featureMap, attr);

		//create the column
		ColumnMap colMap = primCreateColumnMap(featureMap, EcorePackage.eINSTANCE.getEInt(), desiredName, nullable);
		colMap.setKind(ColumnKind.ATTRIBUTE_LITERAL);

		//set the real column types for the attribute
		setTypes(attr, colMap);

		if (isQueryable) {
			// Item ID and internal ID already serve as keys, and the mapper may refuse to index
			// some database types, e.g. large values.
			if (!isKeyAttribute(attr) && genContext.getMapper().okToIndex(colMap.getColumn().getDbType())) {
				addIndexForQueryableAttribute(parentMap, isUnique, colMap);
			}
		}

	}

	protected boolean isQueryable(EStructuralFeature feature, AbstractORMap map) {

		// A feature is queryable only if it and every enclosing reference are tagged queryable;
		// e.g. an attribute inside a non-queryable helper reference is not.
		boolean isTaggedQueryable = genContext.isQueryable(feature);
		if (!isTaggedQueryable) {
			return false;
		}

		// The item ID counts as queryable without checking the enclosing references.
		if (feature == RepositoryPackage.eINSTANCE.getItemHandle_ItemId()) {
			return true;
		}

		if (map instanceof FeatureMap) {
			// Recurses with the enclosing reference and its parent until the table level, which
			// ends with true.
			return isQueryable(((FeatureMap)map).getFeature(), ((FeatureMap)map).getParent());
		}

		return true;
	}

	protected boolean isKeyAttribute(EAttribute attr) {
		if (ITEM_ID_FEATURE == attr || INTERNAL_ID_FEATURE == attr) {
			return true;
		}

		return false;
	}

	protected void setTypes(EAttribute attr, ColumnMap colMap) throws MappingException {

		String type = genContext.getMapper().getColumnType(attr);
		if (type == null) {
			// The handle methods always throw, so a null type never reaches the column setters.
			handleInvalidDataType(attr);
		}

		Integer jdbcType = genContext.getMapper().getJDBCType(attr);
		if (jdbcType == null) {
			handleInvalidJDBCType(attr);
		}

		colMap.getColumn().setJdbcType(jdbcType);
		colMap.getColumn().setDbType(type);
	}

	private void validateMappedAttribute(EAttribute attr, boolean isUnique, boolean isQueryable)
			throws MappingException {
		// Uniqueness is enforced through an index, which is only built for queryable attributes.
		if (isUnique && !isQueryable) {
			throw new MappingException(NLS.bind("Unique properties must be queryable: {0}",
					new Object[] { getFeatureMessageLabel(attr.getEContainingClass(), attr) }));
		}
		if (attr.isMany()) {
			throw new MappingException(NLS.bind("Multi-valued attributes are not supported: {0}",
					new Object[] { getAttributeMessageLabel(attr) }));
		}

		// Queryable LARGE strings are logged as errors but only fail mapping when
		// Adoptions.shouldFailForNonAdoptions is true.
		if (isQueryable && attr.getEType() == EcorePackage.eINSTANCE.getEString()) {
			ItemUtil.StringSize size = ItemUtil.getStringSize(attr);
			if (size == ItemUtil.StringSize.LARGE) {
				String msg = "LARGE string attribute \"{0}\" can not be queryable.\n  The storage model for package \"{1}\" must be updated and regenerated.";
				msg = NLS.bind(msg, new Object[] { getAttributeMessageLabel(attr), getEPackage().getNsURI() });
				LOG.error(msg);

				if (Adoptions.shouldFailForNonAdoptions()) {
					throw new MappingException(msg);
				}
			}
		}
	}

	private void handleInvalidJDBCType(EAttribute attr) throws MappingException {
		throw new MappingException(NLS.bind(
				"Unable to map attribute because the data type is not mapped to a JDBC type: {0}",
				new Object[] { getAttributeMessageLabel(attr) }));
	}

	private void handleInvalidDataType(EAttribute attr) throws MappingException {

		throw new MappingException(NLS.bind("Unable to map attribute because the data type"
				+ " is not recognized or supported: {0}", new Object[] { getAttributeMessageLabel(attr) }));
	}

	protected FeatureMap createSingleValuedFeatureMap(EReference ref, AbstractORMap parentMap) {
		return createSingleValuedFeatureMap(ref, parentMap, getFeatureKind(ref));
	}

	protected FeatureMap createSingleValuedFeatureMap(EAttribute attr, AbstractORMap parentMap) {
		return createSingleValuedFeatureMap(attr, parentMap, FeatureKind.ATTRIBUTE_LITERAL);
	}

	protected FeatureMap createSingleValuedFeatureMap(EStructuralFeature feature, AbstractORMap parentMap,
			FeatureKind kind) {
		// A single-valued map gets no child table; its columns go into the parent's table.
		FeatureMap featureMap = RDBMAP_FACTORY.createSingleValuedFeatureMap();
		featureMap.setFeature(feature);
		featureMap.setKind(kind);
		parentMap.getFeatureMaps().add(featureMap);
		return featureMap;
	}

	protected ColumnMap primCreateColumnMap(AbstractORMap parentMap, EDataType type, String columnName,
			boolean nullable) throws MappingException {
		// The column goes into the table owning parentMap, while the column map is registered on
		// parentMap itself, so lookups through the feature map find it.
		Table owningTable = parentMap.getTableMap().getTable();
		Column aCol = createColumn(owningTable, type, columnName, nullable);
		ColumnMap colMap = RDBMAP_FACTORY.createColumnMap();
		colMap.setColumn(aCol);
		parentMap.getColumnMaps().add(colMap);
		return colMap;
	}

	protected Column createColumn(Table owningTable, EDataType type, String columnName, boolean nullable)
			throws MappingException {
		return tableHelper.createColumn(owningTable, type, columnName, nullable);
	}

	protected Column createStringColumn(Table table, String string, int i, boolean nullable) throws MappingException {
		return tableHelper.createStringColumn(table, string, i, nullable);
	}

	protected boolean getIsNullableNecessary(AbstractORMap parentMap, EStructuralFeature feature) {
		// An optional feature is nullable; a required one is nullable only when its map is not
		// required in the table, e.g. a required attribute inside an optional single helper, whose
		// row may lack the helper.
		boolean featureRequired = feature == null || feature.isRequired();
		if (!featureRequired) {
			return true;
		}
		return !parentMap.isRequiredInTable();
	}

	protected void mapReference(EReference reference, AbstractORMap parentMap) throws MappingException {
		boolean isItemRef = genContext.isItemOrHandle(reference);

		// validate either throws or returns true, so this early return is only a hook for
		// overrides.
		if (!validate(reference, isItemRef)) {
			return;
		}

		FeatureMap childMap = null;

		if (reference.isMany()) {
			childMap = createMultiValuedFeatureMap(reference, parentMap);
		} else {
			childMap = createSingleValuedFeatureMap(reference, parentMap);
		}

		// Nested features are mapped before the relationship, so a helper's internal ID exists
		// when nested collections link to it.
		mapFeatures(reference, childMap, isItemRef);

		if (reference.isMany()) {
			// Collections get the relationship to their parent, plus parent and root key indices
			// where the child table has those columns.
			createRelationship(parentMap, (MultivaluedFeatureMap)childMap);
			addParentKeyIndex(((MultivaluedFeatureMap)childMap).getChildTableMap());
			addRootKeyIndex(((MultivaluedFeatureMap)childMap).getChildTableMap());
		} else if (isQueryable(reference, childMap) && childMap.isItemRef()) {
			addIndexForQueryableReference(childMap, genContext.isUnique(reference));
		}
	}

	protected boolean validate(EReference reference, boolean isItemRef) throws MappingException {
		// Item references must be plain (non-containment) references, while helpers must be
		// contained; any other combination fails the mapping.
		if (reference.isContainment()) {
			if (isItemRef) {
				throw new MappingException(NLS.bind("A reference to an Item must not be containment: {0}",
						new Object[] { getFeatureMessageLabel(reference.getEContainingClass(), reference) }));
			}
		} else {
			if (!isItemRef) {
				throw new MappingException(NLS.bind("A reference to a helper must be containment: {0}",
						new Object[] { getFeatureMessageLabel(reference.getEContainingClass(), reference) }));
			}
		}

		// Only a warning: a non-unique collection still maps.
		if (reference.isMany() && !reference.isUnique()) {
			LOG.warn("Reference should be marked unique, because duplicates will cause runtime exceptions: "
					+ getFeatureMessageLabel(reference.getEContainingClass(), reference));
		}

		return true;
	}

	public String getAttributeMessageLabel(EAttribute attribute) {
		EClass containingClass = attribute.getEContainingClass();
		// Produces "Class#feature (Type)" for error messages.
		return NLS.bind("{0} ({1})", new Object[] { getFeatureMessageLabel(containingClass, attribute),
				attribute.getEAttributeType().getName() });
	}

	private String getFeatureMessageLabel(EClass eClass, EStructuralFeature feature) {
		return NLS.bind("{0}#{1}", new Object[] { eClass.getName(), feature.getName() });
	}

	public SchemaMap getSchemaMap() throws MappingException {
		// The whole build runs under the lock, so a concurrent caller waits and then gets the
		// finished map.
		synchronized (generationLock) {
			if (schemaMap == null) {
				doTopDownMapping();
			}
			return schemaMap;
		}
	}

	private static final String _IDX = "_IDX";

	@Override
	public String toString() {
		// Identified by namespace URI, so each package's provider prints distinctly.
		return NLS.bind("ComponentORMProvider({0})", new Object[] { verticalPackage.getNsURI() });
	}
}
