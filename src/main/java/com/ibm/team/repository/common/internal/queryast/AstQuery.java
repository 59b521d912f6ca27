package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQuery.RedactionRule;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IAggregateFunction;
import com.ibm.team.repository.common.query.ast.IBooleanInputArg;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IEnumInputArg;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The syntax tree of a query: its root item type, the path of the items it returns (null for
 * the root items), its filter, select list, grouping, ordering and limits. An item query has an
 * empty select list.
 */
public class AstQuery extends AstNode implements IItemQuery, IDataQuery {

	/** the input arguments by number (as a string), filled in by the query service */
	private transient EMap<String, InputArg> inputArgs;

	/** the data type codes of the selected values as the SQL generator found them, or null */
	private transient int[] returnTypes;

	public AstQuery() {
		super();
	}

	/**
	 * @return a new query of the items of the given model, a query root or a reference from one
	 */
	public static AstQuery newQuery(IQueryModel aModel) {
		AbstractQueryPathModel.Implementation impl = AbstractQueryPathModel.getImplementation(aModel);
		AstQuery query = new AstQuery();
		query.setRootItemType(((AbstractQueryPathModel.Implementation) impl.getRoot()).getItemType());
		if (impl.getParent() != null) {
			query.setTargetPath(QueryastFactory.eINSTANCE.createFeaturePath(aModel));
		}
		return query;
	}

	public Predicate getFilter() {
		return (Predicate) get("filter"); //$NON-NLS-1$
	}

	public AstQuery filter(IPredicate aPredicate) {
		set("filter", adopt((Predicate) aPredicate)); //$NON-NLS-1$
		return this;
	}

	public EList<SelectionElement> getSelectList() {
		return getList("selectList"); //$NON-NLS-1$
	}

	public AstQuery select(ISelectionElement... elements) {
		EList<SelectionElement> list = getSelectList();
		list.clear();
		for (ISelectionElement each : elements) {
			list.add(adopt(QueryastFactory.eINSTANCE.createSelectionElement(each)));
		}
		return this;
	}

	public EList<QueryDataElement> getGroupBys() {
		return getList("groupBys"); //$NON-NLS-1$
	}

	public AstQuery groupBy(ISelectionElement... elements) {
		EList<QueryDataElement> list = getGroupBys();
		for (ISelectionElement each : elements) {
			list.add(adopt((QueryDataElement) QueryastFactory.eINSTANCE.createSelectionElement(each)));
		}
		return this;
	}

	public IAggregateFunction count() {
		return QueryastFactory.eINSTANCE.createAggregateFunction(AggregateFunctionType.COUNT_LITERAL, null);
	}

	public IAggregateFunction count(ISelectionElement anElement) {
		return QueryastFactory.eINSTANCE.createAggregateFunction(AggregateFunctionType.COUNT_LITERAL, anElement);
	}

	public IAggregateFunction countDistinct(ISelectionElement anElement) {
		AggregateFunction function = QueryastFactory.eINSTANCE.createAggregateFunction(AggregateFunctionType.COUNT_LITERAL, anElement);
		function.setDistinct(true);
		return function;
	}

	public IAggregateFunction max(ISelectionElement anElement) {
		return QueryastFactory.eINSTANCE.createAggregateFunction(AggregateFunctionType.MAX_LITERAL, anElement);
	}

	public IAggregateFunction min(ISelectionElement anElement) {
		return QueryastFactory.eINSTANCE.createAggregateFunction(AggregateFunctionType.MIN_LITERAL, anElement);
	}

	public IAggregateFunction sum(ISelectionElement anElement) {
		return QueryastFactory.eINSTANCE.createAggregateFunction(AggregateFunctionType.SUM_LITERAL, anElement);
	}

	public IAggregateFunction avg(ISelectionElement anElement) {
		return QueryastFactory.eINSTANCE.createAggregateFunction(AggregateFunctionType.AVG_LITERAL, anElement);
	}

	public Predicate getHaving() {
		return (Predicate) get("having"); //$NON-NLS-1$
	}

	public AstQuery having(IPredicate aPredicate) {
		set("having", adopt((Predicate) aPredicate)); //$NON-NLS-1$
		return this;
	}

	public EList<OrderBy> getOrderBys() {
		return getList("orderBys"); //$NON-NLS-1$
	}

	private AstQuery orderBy(IField aField, boolean asc) {
		OrderBy orderBy = QueryastFactory.eINSTANCE.createOrderBy();
		orderBy.setField((FeaturePath) QueryastFactory.eINSTANCE.createFilterElement(aField));
		orderBy.setAsc(asc);
		getOrderBys().add(orderBy);
		return this;
	}

	private AstQuery orderBy(IStateExtensions anExtensions, String aKey, boolean asc) {
		OrderByStateExtensions orderBy = QueryastFactory.eINSTANCE.createOrderByStateExtensions();
		orderBy.setField(QueryastFactory.eINSTANCE.createFeaturePath(anExtensions));
		orderBy.setKey(QueryastFactory.eINSTANCE.createFilterElement(aKey));
		orderBy.setAsc(asc);
		getOrderBys().add(orderBy);
		return this;
	}

	public AstQuery orderByAscUsingLocale(IStringField aField) {
		orderBy(aField, true);
		getOrderBys().get(getOrderBys().size() - 1).setUseLocale(true);
		return this;
	}

	public AstQuery orderByDscUsingLocale(IStringField aField) {
		orderBy(aField, false);
		getOrderBys().get(getOrderBys().size() - 1).setUseLocale(true);
		return this;
	}

	private Predicate join(BinaryOp anOperator, IPredicate[] predicates) {
		if (predicates.length == 0) {
			throw new IllegalArgumentException("No predicates to join"); //$NON-NLS-1$
		}
		Predicate result = (Predicate) predicates[0];
		for (int i = 1; i < predicates.length; i++) {
			result = QueryastFactory.eINSTANCE.createBinaryConditionalExpression(anOperator, result, (Predicate) predicates[i]);
		}
		return result;
	}

	public IPredicate and(IPredicate... predicates) {
		return join(BinaryOp.AND_LITERAL, predicates);
	}

	public IPredicate or(IPredicate... predicates) {
		return join(BinaryOp.OR_LITERAL, predicates);
	}

	public IPredicate not(IPredicate aPredicate) {
		return QueryastFactory.eINSTANCE.createNot((Predicate) aPredicate);
	}

	public void setMaxQueryTime(int seconds) {
		set("maxQueryTime", Integer.valueOf(seconds)); //$NON-NLS-1$
	}

	public int getMaxQueryTime() {
		return getInt("maxQueryTime"); //$NON-NLS-1$
	}

	public AstQuery orderByAsc(IField aField) {
		return orderBy(aField, true);
	}

	public AstQuery orderByDsc(IField aField) {
		return orderBy(aField, false);
	}

	public AstQuery orderByAsc(IStateExtensions anExtensions, String aKey) {
		return orderBy(anExtensions, aKey, true);
	}

	public AstQuery orderByDsc(IStateExtensions anExtensions, String aKey) {
		return orderBy(anExtensions, aKey, false);
	}

	/**
	 * @return the orderings by extension entry values
	 */
	public List<OrderByStateExtensions> getStateExtensionOrderBys() {
		List<OrderByStateExtensions> result = new ArrayList<OrderByStateExtensions>();
		for (OrderBy each : getOrderBys()) {
			if (each instanceof OrderByStateExtensions) {
				result.add((OrderByStateExtensions) each);
			}
		}
		return result;
	}

	/**
	 * @return whether an ordering uses the given path
	 */
	public boolean isPathUsedInOrderBy(String aPath) {
		for (OrderBy each : getOrderBys()) {
			if (each.getField() != null && aPath.equals(each.getField().getPath())) {
				return true;
			}
		}
		return false;
	}

	public AstQuery distinct() {
		set("distinct", Boolean.TRUE); //$NON-NLS-1$
		return this;
	}

	public boolean isDistinct() {
		return getBoolean("distinct"); //$NON-NLS-1$
	}

	public AstQuery setResultLimit(int aLimit) {
		set("resultLimit", Integer.valueOf(aLimit)); //$NON-NLS-1$
		return this;
	}

	public int getResultLimit() {
		return getInt("resultLimit"); //$NON-NLS-1$
	}

	public void setQueryAgainstAllStreams(boolean value) {
		set("queryAgainstAllStreams", Boolean.valueOf(value)); //$NON-NLS-1$
	}

	public boolean getQueryAgainstAllStreams() {
		return getBoolean("queryAgainstAllStreams"); //$NON-NLS-1$
	}

	public void setQueryAgainstAllStreamsAndBaselines(boolean value) {
		set("queryAgainstAllStreamsAndBaselines", Boolean.valueOf(value)); //$NON-NLS-1$
	}

	public boolean getQueryAgainstAllStreamsAndBaselines() {
		return getBoolean("queryAgainstAllStreamsAndBaselines"); //$NON-NLS-1$
	}

	public void setRedactionRule(RedactionRule aRule) {
		set("redactionRule", aRule); //$NON-NLS-1$
	}

	public RedactionRule getRedactionRule() {
		RedactionRule rule = (RedactionRule) get("redactionRule"); //$NON-NLS-1$
		return rule == null ? RedactionRule.USE_QUERY_SERVICE_RULES : rule;
	}

	public IItemType getRootItemType() {
		return (IItemType) get("rootItemType"); //$NON-NLS-1$
	}

	public void setRootItemType(IItemType aType) {
		set("rootItemType", aType); //$NON-NLS-1$
	}

	/**
	 * @return the path of the items the query returns, or null where it returns root items
	 */
	public FeaturePath getTargetPath() {
		return (FeaturePath) get("targetPath"); //$NON-NLS-1$
	}

	public void setTargetPath(FeaturePath aPath) {
		set("targetPath", adopt(aPath)); //$NON-NLS-1$
	}

	/**
	 * @return the name of the query's root in paths: the name of the root item type's class, the
	 *         first step of each path from the root
	 */
	public String getRootName() {
		return getRootItemType().getName();
	}

	/**
	 * @return whether the items of the root item type are kept in configurations
	 */
	public boolean isRootItemTypeConfigurationAware() {
		return getRootItemType().isConfigurationAware();
	}

	/**
	 * @return the namespace URI of the root item type
	 */
	public String getRootNsURI() {
		return getRootItemType().getNamespaceURI();
	}

	/**
	 * @return the EMF class of the root item type
	 */
	public EClass getRootEClass() {
		return (EClass) getRootItemType().getAdapter(EClass.class);
	}

	/**
	 * @return the item type of the items the query returns
	 */
	public IItemType getReturnItemType() {
		FeaturePath target = getTargetPath();
		if (target != null && target.getItemType() != null) {
			return target.getItemType();
		}
		return getRootItemType();
	}

	public IItemType getReturnType() {
		return getReturnItemType();
	}

	// ---- input arguments

	private <T extends InputArg> T newArg(T anArg, ElementType aKind) {
		int num = getInt("argCount") + 1; //$NON-NLS-1$
		set("argCount", Integer.valueOf(num)); //$NON-NLS-1$
		anArg.setNum(num);
		anArg.setKind(aKind);
		return anArg;
	}

	public IStringInputArg newStringArg() {
		return newArg(new StringInputArg(), ElementType.STRING_LITERAL);
	}

	public IUUIDInputArg newUUIDArg() {
		return newArg(new UUIDInputArg(), ElementType.UUID_LITERAL);
	}

	public IItemHandleInputArg newItemHandleArg() {
		return newArg(new ItemHandleInputArg(), ElementType.ITEM_HANDLE_LITERAL);
	}

	public IDateTimeInputArg newDateTimeArg() {
		return newArg(new DateTimeInputArg(), ElementType.DATE_TIME_LITERAL);
	}

	public INumericInputArg newIntegerArg() {
		return newArg(new NumericInputArg(), ElementType.INTEGER_LITERAL);
	}

	public INumericInputArg newLongArg() {
		return newArg(new NumericInputArg(), ElementType.LONG_LITERAL);
	}

	public INumericInputArg newBigDecimalArg() {
		return newArg(new NumericInputArg(), ElementType.BIG_DECIMAL_LITERAL);
	}

	public IBooleanInputArg newBooleanArg() {
		return newArg(new BooleanInputArg(), ElementType.BOOLEAN_LITERAL);
	}

	public IEnumInputArg newEnumArg() {
		return newArg(new EnumInputArg(), ElementType.ENUM_LITERAL);
	}

	public IItemTypeInputArg newItemTypeArg() {
		return newArg(new ItemTypeInputArg(), ElementType.ITEM_TYPE_LITERAL);
	}

	/**
	 * @return the input arguments of the query by their number as a string; the query service
	 *         fills this from the tree
	 */
	public EMap<String, InputArg> getInputArgs() {
		if (inputArgs == null) {
			inputArgs = new BasicEMap<String, InputArg>();
		}
		return inputArgs;
	}

	/**
	 * @return the input arguments in the tree, one for each number, in the order of their numbers
	 */
	private List<InputArg> argsInOrder() {
		int count = getInt("argCount"); //$NON-NLS-1$
		InputArg[] byNum = new InputArg[count];
		for (Iterator<EObject> it = eAllContents(); it.hasNext();) {
			EObject each = it.next();
			if (each instanceof InputArg) {
				InputArg arg = (InputArg) each;
				if (arg.getNum() >= 1 && arg.getNum() <= count && byNum[arg.getNum() - 1] == null) {
					byNum[arg.getNum() - 1] = arg;
				}
			}
		}
		List<InputArg> result = new ArrayList<InputArg>();
		for (InputArg each : byNum) {
			if (each != null) {
				result.add(each);
			}
		}
		return result;
	}

	/**
	 * @return the data type codes of the query's parameters, in order (see {@link #typeCode})
	 */
	public int[] getParameterTypes() {
		List<InputArg> args = argsInOrder();
		int[] result = new int[args.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = typeCode(args.get(i).getKind());
		}
		return result;
	}

	/**
	 * @return the data type code of values of the kind: 0 Integer, 1 Boolean, 2 String, 3
	 *         Timestamp, 4 UUID, 5 BigDecimal, 6 Long, 7 item type
	 */
	public static int typeCode(ElementType aKind) {
		if (aKind == null) {
			return 2;
		}
		switch (aKind) {
		case STRING_LITERAL:
			return 2;
		case DATE_TIME_LITERAL:
			return 3;
		case INTEGER_LITERAL:
		case ENUM_LITERAL:
			return 0;
		case UUID_LITERAL:
		case ITEM_HANDLE_LITERAL:
			return 4;
		case LONG_LITERAL:
			return 6;
		case BIG_DECIMAL_LITERAL:
			return 5;
		case BOOLEAN_LITERAL:
			return 1;
		case ITEM_TYPE_LITERAL:
			return 7;
		default:
			return 2;
		}
	}

	/**
	 * @return the data type codes of the selected values, in order
	 */
	public int[] getReturnTypes() {
		if (returnTypes != null) {
			return returnTypes.clone();
		}
		EList<SelectionElement> list = getSelectList();
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = typeCode(kindOf(list.get(i)));
		}
		return result;
	}

	/**
	 * Sets the data type codes of the selected values, as the SQL that runs the query gives them.
	 */
	public void setReturnTypes(int[] types) {
		this.returnTypes = types == null ? null : types.clone();
	}

	/**
	 * @return the root item type and the item types on the paths the query names
	 */
	public Set<IItemType> getQueriedItemTypes() {
		Set<IItemType> result = new LinkedHashSet<IItemType>();
		if (getRootItemType() != null) {
			result.add(getRootItemType());
		}
		for (Iterator<EObject> it = eAllContents(); it.hasNext();) {
			EObject each = it.next();
			if (each instanceof FeaturePath && ((FeaturePath) each).getAllItemTypes() != null) {
				result.addAll(((FeaturePath) each).getAllItemTypes());
			}
		}
		return result;
	}

	/**
	 * Checks that the query can run: it has a root item type, its input arguments are numbered
	 * from 1 without gaps, and every path it names starts at its root.
	 * 
	 * @throws IllegalArgumentException if the query is not well formed
	 */
	public void isWellFormedCheck() {
		if (getRootItemType() == null) {
			throw new IllegalArgumentException("The query has no root item type"); //$NON-NLS-1$
		}
		int count = getInt("argCount"); //$NON-NLS-1$
		boolean[] seen = new boolean[count + 1];
		for (Iterator<EObject> it = eAllContents(); it.hasNext();) {
			EObject each = it.next();
			if (each instanceof InputArg) {
				int num = ((InputArg) each).getNum();
				if (num < 1 || num > count) {
					throw new IllegalArgumentException("The query has no input argument " + num); //$NON-NLS-1$
				}
				seen[num] = true;
			} else if (each instanceof FeaturePath && !isInOtherModel(each)) {
				FeaturePath path = (FeaturePath) each;
				if (path.getPathRootItemType() != null && !path.getPathRootItemType().equals(getRootItemType())) {
					throw new IllegalArgumentException("The path " + path.getPath() + " does not start at the query's root " + getRootItemType().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		for (int i = 1; i <= count; i++) {
			if (!seen[i]) {
				throw new IllegalArgumentException("The input argument " + i + " is made but not used in the query"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * @return whether the node belongs to the other model of an exists test: its join path or
	 *         its condition
	 */
	private static boolean isInOtherModel(EObject aNode) {
		for (EObject child = aNode, parent = aNode.eContainer(); parent != null; child = parent, parent = parent.eContainer()) {
			if (parent instanceof Exists && child != ((Exists) parent).getLhs()) {
				return true;
			}
		}
		return false;
	}

	private static ElementType kindOf(SelectionElement anElement) {
		if (anElement instanceof FeaturePath) {
			return ((FeaturePath) anElement).getKind();
		}
		if (anElement instanceof InputArg) {
			return ((InputArg) anElement).getKind();
		}
		if (anElement instanceof Literal) {
			return ((Literal) anElement).getKind();
		}
		if (anElement instanceof NumericScalarFunction) {
			return ElementType.INTEGER_LITERAL;
		}
		if (anElement instanceof ScalarFunction) {
			return ElementType.STRING_LITERAL;
		}
		if (anElement instanceof ItemTypePseudoVariable) {
			return ElementType.ITEM_TYPE_LITERAL;
		}
		if (anElement instanceof AggregateFunction) {
			AggregateFunction function = (AggregateFunction) anElement;
			if (function.getFunction() == AggregateFunctionType.COUNT_LITERAL || function.getField() == null) {
				return ElementType.INTEGER_LITERAL;
			}
			return kindOf(function.getField());
		}
		return ElementType.STRING_LITERAL;
	}

	/**
	 * @return the names of the selected values, in order: the path of a feature, or the query's
	 *         form of any other element
	 */
	public List<String> getDataFieldNames() {
		List<String> result = new ArrayList<String>();
		for (SelectionElement each : getSelectList()) {
			result.add(each.toSelectionNameString());
		}
		return result;
	}

	/**
	 * @return the paths of every feature the query names, each once, in the order they are met
	 */
	public List<String> allPaths() {
		Set<String> result = new LinkedHashSet<String>();
		for (Iterator<EObject> it = eAllContents(); it.hasNext();) {
			EObject each = it.next();
			if (each instanceof FeaturePath) {
				result.add(((FeaturePath) each).getPath());
			}
		}
		return new ArrayList<String>(result);
	}

	/**
	 * @return whether the path is named only by predicates on extension entries
	 */
	public boolean isOnlyInStateExtensionPredicates(String aPath) {
		boolean found = false;
		for (Iterator<EObject> it = eAllContents(); it.hasNext();) {
			EObject each = it.next();
			if (each instanceof FeaturePath && aPath.equals(((FeaturePath) each).getPath())) {
				EObject container = each.eContainer();
				boolean inExtension = container instanceof BasicComparisonStateExtension || container instanceof InListStateExtension
						|| container instanceof IsNullStateExtension || container instanceof LikeStateExtension || container instanceof KeyExists;
				if (!inExtension) {
					return false;
				}
				found = true;
			}
		}
		return found;
	}

	/**
	 * @return whether the path is named only by predicates that test it in a subselect of their
	 *         own (is empty, is member of, is type of), so the query needs no join along it
	 */
	public boolean isOnlyInPredicateThatDoesntNeedJoins(String aPath) {
		boolean found = false;
		for (Iterator<EObject> it = eAllContents(); it.hasNext();) {
			EObject each = it.next();
			if (each instanceof FeaturePath && aPath.equals(((FeaturePath) each).getPath())) {
				EObject container = each.eContainer();
				boolean ownSubselect = container instanceof IsEmpty || (container instanceof IsMemberOf && ((IsMemberOf) container).getCollectionPath() == each)
						|| (container instanceof IsTypeOf && ((IsTypeOf) container).getFeature() == each);
				if (!ownSubselect) {
					return false;
				}
				found = true;
			}
		}
		return found;
	}

	/**
	 * @return the query in the form of the Java calls that build it
	 */
	public String toJavaString() {
		return QueryJavaString.toJavaString(this);
	}

	/**
	 * @return the query in the form of the calls that build it on a dynamic query model
	 */
	public String toDynamicJavaString() {
		return QueryJavaString.toDynamicJavaString(this);
	}

	/**
	 * @return the query as text, for logs
	 */
	public String getQueryString() {
		return toJavaString();
	}
}
