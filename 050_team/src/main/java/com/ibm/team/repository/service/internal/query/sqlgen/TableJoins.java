package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * For a given feature path of the form "x.y.x1"
 * determine the table joins needed to reach each
 * step in the path.  Keep track of the path string
 * with each table reference so that later when filtering
 * we can iterate through the path steps to determine
 * the table and column being referenced.
 */
public class TableJoins implements ISqlGenerator {
	/**
	 * Appended to the root name by joinStepFor, so rootVersionTableAlias looks up the key
	 * "<rootName>.version".
	 */
	private static final String VERSION_PATH = "version";

	private final IMappingService mappingService;
	private final boolean hasJPIMappings;
	/**
	 * Both counters start at 1 and the root step takes the first table alias, so the root is
	 * always "t1" with the default prefix.
	 */
	private int tableNo = 1;
    private int joinTableNo = 1;
    private final List<IJoinStep> joins = new ArrayList<IJoinStep>();
    private final AstQuery query;
    private final Map<String,IJoinStep> pathsToAliases = new HashMap<String,IJoinStep>();
    private final String aliasPrefix;
    private final boolean useUrlHashes;

    /**
     * @param mappingService
     * @param hasJPIMappings indicates if join data needs to represent
     * a join to a URI attribute table
     * @param astQuery
     * @param extraPaths are paths to add to the joins object
     * @param anAlias is the table alias prefix to use or null to use the default
     * which is "t". "Table 1" becomes "t1" and so on
     * @param useUrlHashes flag indicating if the db uses column tuples for hashed URLs
     * @throws InternalRepositoryException
     */
	public TableJoins(final IMappingService mappingService, final boolean hasJPIMappings, final AstQuery astQuery, List extraPaths, final String anAlias, final boolean useUrlHashes) throws InternalRepositoryException {
        this.mappingService = mappingService;
        this.hasJPIMappings = hasJPIMappings;
        this.query = astQuery;
        this.useUrlHashes = useUrlHashes;
        // if we don't have anyone telling us the alias to use then use the default prefix of 't' (t1, t2, t3...)
        if (anAlias == null) {
            this.aliasPrefix = "t";
        }
        else {
            this.aliasPrefix = anAlias;
        }
		initialize(astQuery, extraPaths);
	}

	
	private void initialize(AstQuery astQuery, List extraPaths) throws InternalRepositoryException {
        // The root step must be created before any other step so that it holds the first alias and
        // index 0 of joins; rootTableExpression and the root-name case in addJoinForFeature rely
        // on joins.get(0).
        IJoinStep rootStep = isVersionTableRootJoin() ?
            new VersionTableRootJoinStep(mappingService,
                    rootTableMap(), nextTableAlias(), query.getRootName(), query.getRootItemType().isStoreableInCommonConfiguration())
        : new RootJoinStep(mappingService,
                  rootTableMap(), nextTableAlias(), query.getRootName());
		joins.add(rootStep);
		addDiscriminators(rootStep, rootTableMap().getInheritanceDiscriminatorColumn(), astQuery.getRootEClass());
		pathsToAliases.put(rootStep.path(), rootStep);
		
		List allPaths = astQuery.allPaths();
		// extraPaths must not be null, since addAll rejects a null collection.
		allPaths.addAll(extraPaths);
        for (Iterator it = allPaths.iterator(); it.hasNext();) {
            addTablesFromPath((String)it.next(), false);
        }
        
        // There is special handling for the URI mapping here.
        if (hasJPIMappings) {
            // Add extra join information if we have JPI information to be queried
            allPaths = astQuery.allPathsForURIAttrubute();
            for (Iterator it = allPaths.iterator(); it.hasNext();) {
                addTablesFromPath((String)it.next(), true);
            }
        }
        
        // call this now as we should have discovered all the possible inlined join steps
        markUnnecessaryInLinedJoins();
	}
    
    /**
     * Determine if any of the leaf (beyond the root step) can be removed
     * if their features are INCLUDED in the tables
     * (target or specified path) 
     * @throws InternalRepositoryException
     */
    private void markUnnecessaryInLinedJoins() throws InternalRepositoryException {
	    for (IJoinStep each : allLeafJoinSteps() ) {
	        if (each.isIncluded()) {
	            each.markInclusion(query.getRootItemType(), pathsForJoinStep(each), query);
	        }
	    }
	}    
    /**
     * Several paths can share one step (attributes map to the step that owns them), so this
     * collects every key whose value is aStep.
     */
    private List<String> pathsForJoinStep(IJoinStep aStep) {
        List<String> aList = new ArrayList<String>();
        for (Map.Entry<String, IJoinStep> entry : pathsToAliases.entrySet()) {
            IJoinStep eachJoin = entry.getValue();
            if (eachJoin.equals(aStep)) {
                aList.add(entry.getKey());
            }
        }
        return aList;
    }


    public List<IJoinStep> joins() { return joins; }
    
	/**
	 * Post-increment hands out the current number and then advances, so the first alias ends in 1.
	 */
	private int getNextTableNumber() { return tableNo++; }
    private int getNextJoinTableNumber() { return joinTableNo++; }

    private String nextTableAlias()
	{
	    JazzStringBuilder b = new JazzStringBuilder();
	    b.append(aliasPrefix).append(getNextTableNumber());
		return b.toString();
	}
	
    /**
     * Join-table aliases use their own counter and always use the "j" prefix, whatever aliasPrefix
     * is.
     */
    private String nextJoinTableAlias()
    {
        JazzStringBuilder b = new JazzStringBuilder();
        b.append("j").append(getNextJoinTableNumber());
        return b.toString();
    }
	
	private TableMap rootTableMap() throws InternalRepositoryException {
	    IItemType aType = query.getRootItemType();
		TableMap aMap = this.mappingService.getTableMapFor(aType);
		if (aMap == null) {
		    InternalRepositoryException e = 
		        new InternalRepositoryException(NLS.bind("Missing table map for item type named \"{0}\".", aType.getName(), new Object[0]));
		    throw e;
		}
		return aMap;
	}
		
	/**
	 * Returns the first step whose table has the same qualified name, so a table joined twice
	 * always resolves to its earliest alias. Throws when no step uses the table.
	 */
	public String tableAlias(Table t) throws InternalRepositoryException
	{
		for (Iterator it = joins.iterator(); it.hasNext(); )
		{
			IJoinStep each = (IJoinStep)it.next();
			if (each.table().getQualifiedName().equals(t.getQualifiedName()))
				return each.alias();
		}
		throw new InternalRepositoryException(
            NLS.bind("No alias for table \"{0}\"", 
                t.getQualifiedName(), new Object[0]));
	}
	
	public String rootVersionTableAlias() 
	{
	    return tableAlias(VERSION_PATH);
	}
	
	private String addStep(String path, String step)
	{
	    JazzStringBuilder b = new JazzStringBuilder();
	    b.append(path).append(".").append(step);
		return b.toString();
	}
	
	/**
	 * Walks targetPath one step at a time and registers a key for every prefix. For example,
	 * target "a.b" on root class C registers "C.a" and then "C.a.b". Prefixes that already exist
	 * are not joined again.
	 */
	private void addTablesFromPath(String targetPath, boolean forURIAttribute) throws InternalRepositoryException
	{
		EClass currentClass = ItemUtil.getTypeEClass((Type)query.getRootItemType());
		AbstractORMap targetMap = this.mappingService.getTableMapFor(query.getRootItemType());
		AbstractORMap prevMap = targetMap;
		EStructuralFeature result = null;
		EStructuralFeature prevFeature = null;
		
		// Joins need to have their paths built up from root item type
		String path = currentClass.getName();

		final Iterator tok = Path.parsePath(targetPath).iterator();
		while (tok.hasNext())
		{
			final String nextStep = (String)tok.next();
			prevFeature = result;
			final String nextStepPath = addStep(path, nextStep); 
			result = currentClass.getEStructuralFeature(Path.pathStepName(nextStep));
			
			// This is true only for an itemId that is the final step and does not follow a
			// many-valued step. In that case the lookup uses the referencing feature's map, so the
			// id is read from the reference column instead of the target table.
			boolean isItemId = result == RepositoryPackage.eINSTANCE.getItemHandle_ItemId() && !tok.hasNext() && (prevFeature == null || !prevFeature.isMany());

			if (isItemId) {
				   targetMap = prevMap;
			}
			
			FeatureMap featureMap = targetMap.getFeatureMap(result);
			if (featureMap == null)
				throw new InternalRepositoryException(
                    NLS.bind("No feature map for the path \"{0}\"", targetPath, new Object[0]));
			
			if (forURIAttribute) {
                if (ItemUtil.isURLAttribute(result) && this.hasJPIMappings) {
                    addJoinForURIAttribute(nextStepPath, featureMap);
                }
            }
            else if (pathsToAliases.get(nextStepPath) == null) {
                addJoinForFeature(featureMap, result, targetMap, prevMap, nextStep, path, nextStepPath, isItemId);
            }

			EClass aCast = Path.pathStepClassCast(nextStep);
			if (featureMap.isHelperRef() || featureMap.isItemRef() ) {
				if (aCast == null) {
				    currentClass = ItemUtil.resolveReferenceTypeCompletely((EReference)featureMap.getFeature());
				}
				else {
					currentClass = aCast;
				}
			}
			else {
				// An attribute step leaves no class to continue from, so only a reference step may
				// be followed by further steps.
				currentClass = null;
			}
			prevMap = featureMap;
			// This must stay in step with the condition in addJoinForFeature. An item reference
			// moves to the referenced item's table unless it is a built-in literal without a cast;
			// every other step keeps resolving inside featureMap.
			if (featureMap.isItemRef() && (featureMap.getKind() != FeatureKind.ITEM_BUILTIN_LITERAL || aCast != null)) {
				targetMap = mappingService.getTableMapForEClass(currentClass);
			} else {
				targetMap = featureMap;
			}
			path = nextStepPath;
		}
	}

    /**
     * As we need to join to another table for URI attribute, we add info to make that
     * happen here.
     * @param nextStepPath has to be the path for the feature map we wish to join from
     * @param featureMap the feature map for the Item Reference whose URL attribute we are interested in.
     * (AKA the next step in the query path) 
     */
    private void addJoinForURIAttribute(String nextStepPath, FeatureMap featureMap) {
        // The ".uri" key names no real feature. It only gives the URI table join a unique key, and
        // that key also prevents a second join for the same attribute.
        String imaginaryPath = getPathForURIMappingTableJoin(nextStepPath);
        if (this.pathsToAliases.containsKey(imaginaryPath)) {
            // we already have this information
            return;
        }
        Table uriQueryTable = AbstractSqlGenerator.findURIQueryTable(mappingService);
        String columnName;
        // With URL hashes enabled, attributes marked for hashing match on JPI_SHA1 and the rest
        // match on JPI_TRUN. Without URL hashes, the plain JPI column is used.
        if (useUrlHashes) {
            if (featureMap.isURLStringAttributeToHash()) { 
                columnName = "JPI_SHA1";
            }
            else {
                columnName = "JPI_TRUN";
            }
        }
        else {
            columnName = "JPI";
        }
        String jpiColumn = uriQueryTable.getColumnName(columnName);          
        String uriAttributeColumnName = featureMap.getFirstAttributeColumn().getDbName();
        JoinRelation relation = new JoinRelation(uriAttributeColumnName, jpiColumn);
        IJoinStep uriJoinStep = new JoinStep.Builder(mappingService, 
                                                    nextTableAlias(), 
                                                    imaginaryPath, 
                                                    this.pathsToAliases.get(nextStepPath), 
                                                    uriQueryTable, 
                                                    relation).setForceInclusion(true).buildIt();
        this.pathsToAliases.put(imaginaryPath, uriJoinStep);
        this.joins.add(uriJoinStep);
    }

	/**
	 * For example, "C.link" becomes "C.link.uri". A null argument becomes "null.uri".
	 */
	public String getPathForURIMappingTableJoin(String urlAttributePath) {
	    return new StringBuilder(String.valueOf(urlAttributePath)).append(".uri").toString();
	}

    private void addJoinForFeature(FeatureMap featureMap, EStructuralFeature result, AbstractORMap targetMap, AbstractORMap prevMap, String nextStep, final String path, final String nextStepPath, boolean isItemId) throws InternalRepositoryException {
        if (result instanceof EReference) { 
            if (targetMap == null)
                throw new InternalRepositoryException(
                    NLS.bind("No feature map for the path \"{0}\"", result, new Object[0]));

            if (featureMap.isMany()) {
                addNewManyJoin((MultivaluedFeatureMap)featureMap, path, nextStepPath);
            } else {
                // We don't need joins for features that are in the same table and not built-in items.
                EClass aCast = Path.pathStepClassCast(nextStep);
                // A built-in item reference without a cast, or a helper reference, is stored in
                // the owning table. No join is added, and the path shares the owner's step.
                if (featureMap.isItemRef() && (featureMap.getKind() != FeatureKind.ITEM_BUILTIN_LITERAL || aCast != null)) {
                    addNewSingleJoin((SingleValuedFeatureMap)featureMap, aCast, path, nextStepPath);
                } else {
                    pathsToAliases.put(nextStepPath, pathsToAliases.get(path));
                }
            }
        } else {
            // Standard (non-EReference) feature
        	if (path.equals(query.getRootName())) {
        		// pick up the root join step if we are querying on root...
        		pathsToAliases.put(nextStepPath, joins.get(0));
        	} else {
                IJoinStep step = pathsToAliases.get(path);
                // The step is only redirected when prevMap is null or is a FeatureMap that is not
                // a built-in literal. Any other map keeps the current step.
                if (isItemId && step.previous() != null && (prevMap == null || prevMap instanceof FeatureMap && ((FeatureMap) prevMap).getKind() != FeatureKind.ITEM_BUILTIN_LITERAL)) {
                    // Strip out redundant version table join with item table join.
                    step = step.previous();
                }
                pathsToAliases.put(nextStepPath, step);
            }
        }
    }

    private void addNewSingleJoin(SingleValuedFeatureMap featureMap, EClass aCast, String path, String nextStepPath)
	{
		JoinStep join = new JoinStep.MapBasedBuilder(
            mappingService, nextTableAlias(), nextStepPath, this.pathsToAliases.get(path), featureMap, isVersionTableJoin(featureMap)).setCast(aCast).buildIt();	
		joins.add(join);
		pathsToAliases.put(join.path(), join);
	}
	
	private void addNewManyJoin(MultivaluedFeatureMap featureMap, String path, String nextStepPath) {
		JoinStep join;

		// Helper references and built-in items join their child table directly through the owning
		// relationship. Other item references need a join table ("j" alias) plus the target item
		// table.
		if (featureMap.isHelperRef() || FeatureKind.ITEM_BUILTIN_LITERAL.equals(featureMap.getKind())) {
		    Table table = featureMap.getChildTableMap().getTable(); 
		    JoinRelation relation = new JoinRelation(featureMap.getOwningRelationship());
		    IJoinStep prevJoinStep = pathsToAliases.get(path);
		    
		    join = new JoinStep.Builder(mappingService,
                                 nextTableAlias(),
                                 nextStepPath,
                                 prevJoinStep,
                                 table,
                                 relation).buildIt();
		    
		} else {
	        EClass targetClass = ItemUtil.resolveReferenceTypeCompletely((EReference)featureMap.getFeature());
	        ItemTableMap tableMap = mappingService.getTableMapForEClass(targetClass);
			// Arguments are evaluated left to right, so the table alias number is taken before the
			// join-table number.
			join = new JoinStepWithJoinTable(mappingService, featureMap, tableMap, pathsToAliases.get(path), nextStepPath, nextTableAlias(), nextJoinTableAlias(), isVersionTableJoin(featureMap));
		}
		
		joins.add(join);
		pathsToAliases.put(join.path(), join);
	}
	
	/**
	 * The path must already be registered, because joinStepFor returns null otherwise. A step that
	 * is not included resolves to the alias of its previous step.
	 */
	public String tableAlias(String path)
	{
		final IJoinStep aStep = joinStepFor(path);
		if (aStep.isIncluded()) {
			return aStep.alias();
		} else {
			return aStep.previous().alias();
		}
	}
	
	/**
	 * The name match ignores case. Returns null when no pivot step has that CTE name.
	 */
	public String tableAliasForCTE(String cteTableName)
    {
        // Returns the alias of the first pivot table join step with a matching CTE name.
        for (Iterator it = joins.iterator(); it.hasNext(); )
        {
            IJoinStep each = (IJoinStep)it.next();
            if (each instanceof PivotTableJoinStep && ((PivotTableJoinStep) each).cteName().equalsIgnoreCase(cteTableName))
                return each.alias();
        }
        
        return null;
    }
	
	/**
	 * Returns null for steps that are not JoinStep instances.
	 */
	public Table targetJoinTable(String path)
	{
		IJoinStep step = joinStepFor(path);
		if (step instanceof JoinStep) {
			return ((JoinStep) step).targetTable();
		}
		return null;
	}

    private void addDiscriminators(IJoinStep step, ColumnMap discrimColumn, EClass clazz) throws InternalRepositoryException
    {
    	if (discrimColumn == null) {
            return;
        }
        // "z1" is only a placeholder alias. WhereClauseGenerator sets the root alias on the
        // collection before writing the discriminator.
        DiscriminatorCollection collection = new DiscriminatorCollection(mappingService, discrimColumn, clazz, "z1");
    	
        if (collection.hasDiscriminator()) {
            step.discriminators(collection);
        }
    }
    
	/**
	 * @return true iff there are in fact joins that can be used to 
	 * generate the FROM clause.  If false, then we need to query
	 * solely off WHERE clause predicates.
	 */
    public boolean hasJoins()
    {
        // The root step alone does not count as a join.
        if (joins.size() > 1) {
            return true;
        } 
        return false;
    }
    
    public IJoinStep rootTableExpression()
    {
        return joins.get(0);
    }
    
    public boolean hasDiscriminatorInWhereClause() {
        // The discriminator is written in the WHERE clause only when the root is the sole step.
        if (!hasJoins() && rootTableExpression().discriminators() != null) {
            return true;
        }
        return false;
    }
    
    private List<IJoinStep> allLeafJoinSteps() {
        List<IJoinStep> aList = new ArrayList<IJoinStep>();
        for (IJoinStep each : joins) {
            if (!each.isRoot() && each.isLeaf()) {
                aList.add(each);
            }
        }
        return aList;
    }
    
    /**
     * The lookup key is the root name plus "." plus the path. For example, root "R" and path "a.b"
     * give "R.a.b". A null or empty path gives just the root name.
     */
    public IJoinStep joinStepFor(String path) {
       JazzStringBuilder b = new JazzStringBuilder();

        if (!query.getRootName().equals(path)) {
            b.append(query.getRootName());
        }
        if (path != null && !path.equals("")) {
            b.append(".").append(path);
        }

        return pathsToAliases.get(b.toString());
    }
    
    /**
     * Supply the primary key column for the given path, if its join step is not included.
     * @param path
     * @return the column, or null
     * @throws InternalRepositoryException
     */
    public Column getPKColumnFor(String path) throws InternalRepositoryException {
        Path parsedPath = new Path(this.mappingService, path, query.getRootItemType());
        if (!parsedPath.isPrimaryKey())
            return null;
        IJoinStep s = joinStepFor(path);
        
        // Only give back a prefixed column if the column is not part of the table already.
        // If so, it will not be prefixed.
        if (!s.isIncluded()) {
            // A step that is not included is cast to JoinStep, and its first column is returned.
            return (Column) ((JoinStep)s).columns().get(0);
        }
        
        // null return is OK on this call
        return null;
    }
    
    public List<String> aliases() {
    	final List<String> list = new ArrayList<String>();
    	for (final Iterator<IJoinStep> it=joins.iterator(); it.hasNext();) {
    		list.add(it.next().alias());
    	}
    	return list;
    }

    private Path newPath(String aPath) {
        return new Path(mappingService, aPath, query.getRootItemType());
    }
    
    /**
     * Pivot steps are added to joins but not to pathsToAliases, so they are only reachable through
     * tableAliasForCTE.
     */
    public void addCTEJoin(OrderByPivotTable cteTable) throws InternalRepositoryException {
        // Need to find item table join that the CTE table is attached to.
        Path prevPath = newPath(cteTable.path()).toPreviousStepPath();
        // If no join found to attach, it must be attached to the root item table.
        IJoinStep prev = null;
        if (prevPath == null) {
        	prev = this.rootTableExpression();
        } else {
        	prev = this.joinStepFor(prevPath.path());
        }
        MultivaluedFeatureMap f = (MultivaluedFeatureMap)newPath(cteTable.path()).getPathTerminalMap();
        
        PivotTableJoinStep cteJoin = new PivotTableJoinStep(mappingService, f, cteTable, prev, nextTableAlias());
        this.joins.add(cteJoin);
    }
    
    /**
     * Are the version tables currently being populated?
     * @return the value of the populatingVersionTables service property
     */
    private boolean isVersionTablePopulationInProgress() {
        // The property is read on every call, so a change takes effect on the next query built.
        final boolean populatingVersionTables = 
            RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.populatingVersionTables", false);
        return populatingVersionTables;
    }
    
    /**
     * Is the root type of the query a configuration aware Item that should be joined via its version table
     * @return true if the root join goes through the version table
     */
    private boolean isVersionTableRootJoin() {
    	if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
    		return false;
    	}
    	
    	if (!query.isRootItemTypeConfigurationAware()) { 
            return false;
        }
    
        // While the version tables are being populated, don't use the version table root join
        // for queries against all streams (and baselines).
        if (isVersionTablePopulationInProgress() &&
                (query.getQueryAgainstAllStreams() || query.getQueryAgainstAllStreamsAndBaselines()) ) {
            return false;
        }
        
		return true;
    }
    
    /**
     * Is the current join against sourceTableAttribMap able to participate in a join against
     * the version table of the target associated with sourceTableAttribMap.  Returns true if this is
     * the case.
     * @param sourceTableAttribMap
     * @return true if the join goes through the version table
     */
    private boolean isVersionTableJoin(FeatureMap sourceTableAttribMap) {
    	// The checks run in order, and each non-qualifying case returns false. Only a
    	// configuration-aware, non-built-in item reference reaches the common-configuration check
    	// below.
    	if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
    		return false;
    	}
    	
        if (!sourceTableAttribMap.isItemRef()) {
            return false;
        }
        EClass attribTargetClass = sourceTableAttribMap.getEReferenceType();
        if (ItemUtil.isBuiltinItem(attribTargetClass)) {
            return false;
        }
        ItemType attribTargetType = ItemUtil.itemTypeFor(attribTargetClass);
        if (!attribTargetType.isConfigurationAware()) {
            return false;
        }		
        // While the version tables are being populated, don't use the version table join
        // for queries against all streams (and baselines).
        if (isVersionTablePopulationInProgress() &&
                (query.getQueryAgainstAllStreams() || query.getQueryAgainstAllStreamsAndBaselines()) ) {
            return false;
        }
        
        boolean includeCommonConfiguration = query.getRootItemType().isStoreableInCommonConfiguration();
        // This is reached only when a version-table join would otherwise be used. In that case a
        // root type storable in the common configuration is rejected outright.
        if (includeCommonConfiguration) throw new IllegalStateException("Should not query joining against types that can be stored in the common configuration");

        return true;
    }

    @Override
    public String toString()
    {
        if (joins == null)
            return "TableJoins[null]";

        StringBuilder sb = new StringBuilder();
        sb.append("TableJoins[").append(joins.size()).append("] : {");
        boolean first = true;
        for (IJoinStep join : joins)
        {
            if (first)
                first = false;
            else
                sb.append(", ");
            sb.append(join);
        }
        sb.append("}");
        return sb.toString();    	
    }
}
