package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IMappingService;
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
 * Strategy for computing joins
 * For a ast query, this computes the table join to be inserted into the from clause 
 * and provides information about the table expressions.
 */
public class TableJoins implements ISqlGenerator {

	static final String NO_FEATURE_MAP_MSG = Messages.getServerString("TableJoins.NoFeatureMapForPath");
	static final String NO_ALIAS_MSG = Messages.getServerString("TableJoins.NoAliasForTable");
	
	private IMappingService mappingService;

	// assignment to table number and alias
	private int fTableNo = 1;
	private int fJoinTableNo = 1;
	// list of steps, which hold tables
	private List fJoins = new ArrayList();
	// target aql query
	private AstQuery fQuery;
	
	// map from path to table (step)
	private Map fPathsToAliases;
	
	public TableJoins(IMappingService mappingService, AstQuery q)
			throws InternalRepositoryException {
		this.mappingService = mappingService;

		initialize(q);
	}

	/**
	 * structure: if the query root item is A with discrim on generic type B
	 * 
	 * 	 A --> prop1 t1 --> relToB1 t2 --> rel t2 --> rel longIdentifier t3
	 * 
	 * @param q
	 * @throws InternalRepositoryException 
	 */
	private void initialize(AstQuery q) throws InternalRepositoryException {
		query(q);

		// The root step is created first so it always sits at joins().get(0), takes alias "t1" and
		// is the step that rootTableExpression() and attributes on the root item resolve to.
		RootJoinStep r = new RootJoinStep(mappingService, rootTableMap(), nextTableAlias(), query().getRootName());
		joins().add(r);
		addDiscriminators(r, rootTableMap().getInheritanceDiscriminatorColumn(), q.getRootEClass());

		// processedPaths map paths to joins
		Map steps = new HashMap();  
		// Seeding with the root path lets the first step of every query path find its previous
		// step under the root.
		steps.put(r.path(), r);

		for (Iterator it = q.allPaths().iterator(); it.hasNext();) {
			addTablesFromPath((String) it.next(), steps);
		}
		
		// The path-to-step map built here is what joinStepFor() and pathsForJoinStep() read later.
		pathsToAliases(steps);
		
		// This has to run after every path is added, because leaf status and the paths owned by
		// each step depend on the complete set of joins.
		markUnnecessaryInLinedJoins();
	}

	/**
	 * 
	 * Update the cached data for 
	 * all steps to indicate 
	 * whether they can be inlined
	 * and which paths (projections)
	 * belong to each join step.
	 * 
	 * any join step, which 
	 *   -- has no projection and 
	 *   -- which is the leaf in the tree of non inlined join steps  (check path from root to each leaf)
	 * can be 'inlined
	 * 
	 * @throws InternalRepositoryException 
	 * 
	 */
	private void markUnnecessaryInLinedJoins() throws InternalRepositoryException {
		// Only non-root leaves are considered, so the root step is never inlined.
		for (Iterator it = allLeafJoinSteps().iterator(); it.hasNext();) {
			IJoinStep each = (IJoinStep) it.next();
			if (each.isIncluded()) {
				each.markInclusion(query().getRootItemType(), pathsForJoinStep(each), query());
			}
		}
	}
	
	/**
	 * 
	 * All paths that map to aStep.
	 * 
	 * @param aStep
	 * @return the paths mapped to aStep
	 */
	private List pathsForJoinStep(IJoinStep aStep) {
		
		// Several paths can share one step, so this collects every key whose step equals aStep. It
		// is a linear scan over all paths.
		Iterator it = pathsToAliases().entrySet().iterator();
		List aList = new ArrayList();
		while (it.hasNext()) {
			Map.Entry each = (Map.Entry) it.next();
			IJoinStep eachJoin = (IJoinStep) each.getValue();
			if (eachJoin.equals(aStep)) {
				aList.add(each.getKey());
			}
		}
		return aList;
		
		
	}
	
	public void query(AstQuery aQuery) {
		fQuery = aQuery;
	}
	public AstQuery query() {
		return fQuery;
	}
	public List joins() {
		return fJoins;
	}
	
	/**
	 * Post-increment, so the first call returns 1.
	 */
	private int nextTableNumber() { return fTableNo ++; }

	private int nextJoinTableNumber() { return fJoinTableNo ++; }

	public String nextTableAlias() {
		StringBuffer b = new StringBuffer();
		// Gives "t1", "t2" and so on, in order of creation.
		b.append("t").append(nextTableNumber());
		return b.toString();
	}
	public String nextJoinTableAlias() {
		StringBuffer b = new StringBuffer();
		// The separate counter gives join-table aliases "j1", "j2" and so on, which never clash
		// with the "t" aliases.
		b.append("j").append(nextJoinTableNumber());
		return b.toString();
	}
	
	private TableMap rootTableMap() throws InternalRepositoryException {
		IItemType aType = query().getRootItemType();
		TableMap m = mappingService.getTableMapFor(aType);
		return m;
	}
	
	public String tableAlias(Table t) throws InternalRepositoryException {
		
		for (Iterator it = joins().iterator(); it.hasNext();) {
			AbstractJoinStep each = (AbstractJoinStep) it.next();
			// Matches on qualified table name. If a table is joined more than once, the earliest
			// step in join order wins.
			if (each.table().getQualifiedName().equals(t.getQualifiedName())){
				return each.alias();
			}
		}
		throw new InternalRepositoryException(NO_ALIAS_MSG);
	}

	/**
	 * For example, addStep("Foo", "name") returns "Foo.name".
	 */
	private String addStep(String path, String step) {
		StringBuffer b = new StringBuffer();
		b.append(path).append(".").append(step).toString();
		return b.toString();
	}
	
	/**
	 * this does the main path processing logic
	 * 
	 * @param targetPath path name that references the target table alias
	 * @param steps map (aql path) to join steps (which contain the alias and table)
	 * @throws InternalRepositoryException 
	 */
	private void addTablesFromPath(String targetPath, Map steps) throws InternalRepositoryException {
		
		Iterator<String> tok = Path.parsePath(targetPath).iterator();
		//	com.ibm.xxx.Class setState
		//	com.ibm.xxx.Class setState.name
		//	com.ibm.xxx.Class setState.name.id

		// this is needed to distinguish the item id columns from same features
		// step for class
		EClass currentClass = ItemUtil.getTypeEClass((Type) query().getRootItemType());

		// map of current class
		AbstractORMap targetMap = mappingService.getTableMapFor(query().getRootItemType());
		// previous map
		AbstractORMap prevMap = targetMap;
		
		EStructuralFeature prevFeature = null;
		EStructuralFeature result = null;

		// current path string
		String path = currentClass.getName();

		// Set when itemId is the last step and the previous step is not many-valued. The id then
		// comes from the referencing table's key column instead of a join.
		boolean isItemId = false;
		
		while (tok.hasNext()) {
			prevFeature = result;
			String nextStep = tok.next();
			String nextStepPath = addStep(path, nextStep);
			result = currentClass.getEStructuralFeature(Path.pathStepName(nextStep));

			// check for item id which is not required to join
			isItemId = ((result == RepositoryPackage.eINSTANCE.getItemHandle_ItemId()) &&
					!tok.hasNext() && ((prevFeature == null) || !prevFeature.isMany()));

			// The itemId feature is looked up in the referencing map, not in the map of the
			// referenced class.
			if (isItemId) {
				targetMap = prevMap;
			}
	
			// map the next feature (as given by the id)
			FeatureMap f = targetMap.getFeatureMap(result);
			
			if (f == null) {
				throw new InternalRepositoryException(NLS.bind(NO_FEATURE_MAP_MSG, new Object[]{targetPath}));
			}
			// Paths that share a prefix reuse the step made for the first of them, so each prefix
			// yields at most one join.
			if (steps.get(nextStepPath) == null) {
				// only process each join once
				// multiple items in the select list 
				// can reference the same table column
				addJoinForFeature(f, result, targetMap, prevMap, steps, nextStep,
						path, nextStepPath, isItemId);
			}

			EClass aCast = Path.pathStepClassCast(nextStep);
			// References move navigation to the referenced class, and a cast in the step replaces
			// the declared type. After an attribute, currentClass is null, so an attribute has to
			// be the last step of a path.
			if (f.isHelperRef() || f.isItemRef()) {
				if (aCast == null) {
					currentClass = ItemUtil.resolveReferenceTypeCompletely((EReference) f.getFeature());
				}
				else {
					// even if the return type is interface the specific type is given by the return type
					currentClass = aCast;
				}
			} else {
				// done with path
				currentClass = null;
			}
			path = nextStepPath;
		
			// prepare for next element
			prevMap = f;
			// This is the inverse of the join condition in addJoinForFeature. When no join was
			// made, the next feature is looked up in the feature map itself. The two conditions
			// must stay in step.
			if (!f.isItemRef() ||
				  (f.getKind() == FeatureKind.ITEM_BUILTIN_LITERAL && aCast == null))
			{
				targetMap = f;
			} else {
				targetMap = mappingService.getTableMapForEClass(currentClass);
			}
		}
	}

	private void addJoinForFeature(FeatureMap f, EStructuralFeature result,
			AbstractORMap targetMap, AbstractORMap prevMap, Map steps,
			String nextStep, String path, String nextStepPath, boolean isItemId)
			throws InternalRepositoryException {
		// references may need a join to the other table
		if (result instanceof EReference) {

			if (targetMap == null) {
				throw new InternalRepositoryException(NLS.bind(NO_FEATURE_MAP_MSG, new Object[]{result}));
			}
			// Many-valued references always get their own join step.
			if (f.isMany()) {
				addNewManyJoin((MultivaluedFeatureMap) f, targetMap, path, nextStepPath, steps);
			} else {
				EClass aCast = Path.pathStepClassCast(nextStep);
				// need to join if
				// - not a value type
				//  or
				// - a value type but we have a cast
				if (f.isItemRef() && (f.getKind() != FeatureKind.ITEM_BUILTIN_LITERAL || aCast != null)) {
					addNewSingleJoin((SingleValuedFeatureMap) f, targetMap, aCast, path, nextStepPath, steps);
				} else {
					// With no join, the child path shares its parent's step and table.
					steps.put(nextStepPath, steps.get(path));
				}
			}
		// attributes are mapped to columns of the current step's table
		} else {
			// Attributes directly on the query root map to the root step.
			if (path.equals(query().getRootName())) { // this is a feature on the argument item
				steps.put(nextStepPath, joins().get(0)); // the root table
			} else {
				IJoinStep step = (IJoinStep) steps.get(path);
				if (isItemId) {
					// don't create primary key for the target class mapped to the reference attribute; 
					// instead, just send the primary key for the source class to the database.
					// (and that saves us a join)
					// if we are dealing with nested target item types (Foo.target.source.id)
					// skip two steps to go to the original one (Foo.target), bypassing the extra source fields (source.id)
					if (step.previous() != null && 
						(prevMap == null || prevMap instanceof FeatureMap && ((FeatureMap)prevMap).getKind() != FeatureKind.ITEM_BUILTIN_LITERAL))
					{
						step = step.previous();
					}
				} 
				steps.put(nextStepPath, step);
			}
		}
	}

	private void addNewSingleJoin(SingleValuedFeatureMap m,
			AbstractORMap targetMap, EClass aCast, String path, String nextStepPath, Map steps)
			throws InternalRepositoryException {
		JoinStep j;
		if (aCast == null) {
			j = new JoinStep(mappingService, m, targetMap, (IJoinStep) steps.get(path), nextStepPath, nextTableAlias());
		} else {
			j = new JoinStep(mappingService, m, targetMap, (IJoinStep) steps.get(path), nextStepPath, nextTableAlias(), aCast);
		}
		joins().add(j);
		steps.put(j.path(), j);
		addDiscriminators(j, m);
	}

	private void addNewManyJoin(MultivaluedFeatureMap m, AbstractORMap targetMap,
			String path, String nextStepPath, Map steps) throws InternalRepositoryException {
		JoinStep j;
		// Helper references join their table directly. Item references go through a join table and
		// use both a "t" and a "j" alias.
		if (m.isHelperRef()) {
			j = new JoinStep(mappingService, m, (IJoinStep) steps.get(path), nextStepPath, nextTableAlias());
		} else {
			// find target of the reference
			EClass targetClass = ItemUtil.resolveReferenceTypeCompletely((EReference) m.getFeature());
			ItemTableMap tableMap = mappingService.getTableMapForEClass(targetClass);
			j = new JoinStepWithJoinTable(mappingService, m, tableMap, (IJoinStep) steps.get(path), nextStepPath, nextTableAlias(), nextJoinTableAlias());
			addDiscriminators(j, m);
		}
		joins().add(j);
		steps.put(j.path(), j);
	}

	private Map pathsToAliases() { return fPathsToAliases; }

	private void pathsToAliases(Map m) { fPathsToAliases = m; }
	
	
	public String tableAlias(String path) {
		IJoinStep aStep = joinStepFor(path);
		// An inlined step has no table of its own, so its columns are qualified with the previous
		// step's alias.
		if (aStep.isIncluded()) {
			return aStep.alias();
		} else  {
			return aStep.previous().alias(); // for instance t0.someID since we know the join for someID becomes the fk column in t0."someAttribute"
		}
	}

	public Table targetJoinTable(String path) {
		IJoinStep s = joinStepFor(path);
		// Non-JoinStep steps, such as the root, give null.
		if (s instanceof JoinStep) {
			return ((JoinStep) s).targetTable();
		}
		return null;
	}

	public void addJoinPredicateForSubselect(String path, StringBuffer b) {
		// The path must map to a JoinStep, or the cast fails.
		IJoinStep s = joinStepFor(path);
		((JoinStep) s).equiJoinForSubselectOn(b);
	}

	/**
	 * 
	 * Adds the discriminators of the referenced type;
	 * nothing to do for abstract reference types.
	 * 
	 * @param s
	 * @param featureMap
	 * @throws InternalRepositoryException 
	 */
	private void addDiscriminators(
			IJoinStep s,
			FeatureMap featureMap)
			throws InternalRepositoryException {
		if (featureMap.isAbstractReferenceType()) {
			return;
		}
		EClass targetClass = ItemUtil.getItemEClass(featureMap.getEReferenceType());
		ColumnMap discrimColumn = featureMap.getReferenceDiscriminatorColumn();
		
		addDiscriminators(s, discrimColumn, targetClass);
	}

	private void addDiscriminators(IJoinStep s, ColumnMap discrimColumn, EClass clazz) throws InternalRepositoryException {
		if (discrimColumn == null) {
			return;
		}
		DiscriminatorCollection c = new DiscriminatorCollection(mappingService, discrimColumn, clazz, "z1");
		// Discriminators are attached only when present, so a step without any keeps a null
		// collection. hasDiscriminatorInWhereClause() relies on that null.
		if (c.hasDiscriminator()) {
			s.discriminators(c);
		}
	}

	public boolean hasJoins() {
		// The root step is always present, so more than one entry means at least one real join.
		if (joins().size() > 1) {
			return true;
		}
		return false;
	}
	
	public RootJoinStep rootTableExpression() {
		return (RootJoinStep) joins().get(0);
	}

	public boolean hasDiscriminatorInWhereClause() {
		// With joins, the root's discriminators are not written into the where clause here.
		if (hasJoins()) {
			// where clause from join already processed
			return false;
		} else {
			if (rootTableExpression().discriminators() != null) { // discrim
				return true;
			}
		}
		return false;
	}

	/**
	 * all non-root join steps that are leaves
	 * 
	 * @return the leaf join steps
	 */
	private List allLeafJoinSteps() {
		List aList = new ArrayList();
		for (Iterator it = joins().iterator(); it.hasNext();) {
			IJoinStep each = (IJoinStep) it.next();
			if (!each.isRoot() && each.isLeaf()) {
				aList.add(each);
			}
		}
		return aList;
	}

	/**
	 * path here is not path
	 * it is the foo.somerel.someattribute
	 * 
	 * @param path
	 * @return the join step mapped to the path
	 */
	public IJoinStep joinStepFor(String path) {
		StringBuffer b = new StringBuffer();
		// With root name "Foo", path "owner.name" gives "Foo.owner.name", and a null or empty path
		// gives "Foo".
		if (!query().getRootName().equals(path)) {
			b.append(query().getRootName());
		}
		if (path != null && !(path.equals(new String()))) {
			b.append(".").append(path);
		}
		
		return (IJoinStep) pathsToAliases().get(b.toString());
	}
	
	
	public Column getPKColumnFor(String path) throws InternalRepositoryException {
		Path p = new Path(mappingService, path, query().getRootItemType());
		// Non-key paths never give a column.
		if (!p.isPrimaryKey()) {
			return null;
		}
		// could be an implict join to the table returned indirectly
		// in case of inheritance
		IJoinStep s = joinStepFor(path);
		// primary key
		if (!s.isIncluded()) {
			return (Column) ((JoinStep) s).columns().get(0); // must be the first column in the join
		}
		return null;
	}

	public List aliases() {
		List l = new ArrayList();
		// Aliases come in join order, so the root's alias is first.
		for (Iterator it = joins().iterator(); it.hasNext();) {
			l.add(((IJoinStep) it.next()).alias());
		}
		return l;
	}
}
