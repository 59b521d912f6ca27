package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Makes the nodes of a query's syntax tree. Besides a plain maker for each node class, it turns
 * the values a query is built from (fields and models of a query, arguments, and Java values
 * that become literals) into nodes, and builds predicates from them. A node that already
 * belongs to a tree is copied when it is put into another.
 */
public class QueryastFactory {

	public static final QueryastFactory eINSTANCE = new QueryastFactory();

	protected QueryastFactory() {
		super();
	}

	public AggregateFunction createAggregateFunction() {
		return new AggregateFunction();
	}

	public BasicComparison createBasicComparison() {
		return new BasicComparison();
	}

	public BasicComparisonStateExtension createBasicComparisonStateExtension() {
		return new BasicComparisonStateExtension();
	}

	public BinaryConditionalExpression createBinaryConditionalExpression() {
		return new BinaryConditionalExpression();
	}

	public Count createCount() {
		return new Count();
	}

	public Exists createExists() {
		return new Exists();
	}

	public FeaturePath createFeaturePath() {
		return new FeaturePath();
	}

	public InConfiguration createInConfiguration() {
		return new InConfiguration();
	}

	public InList createInList() {
		return new InList();
	}

	public InListStateExtension createInListStateExtension() {
		return new InListStateExtension();
	}

	public IsEmpty createIsEmpty() {
		return new IsEmpty();
	}

	public IsMemberOf createIsMemberOf() {
		return new IsMemberOf();
	}

	public IsMissing createIsMissing() {
		return new IsMissing();
	}

	public IsNull createIsNull() {
		return new IsNull();
	}

	public IsNullStateExtension createIsNullStateExtension() {
		return new IsNullStateExtension();
	}

	public IsTypeOf createIsTypeOf() {
		return new IsTypeOf();
	}

	public ItemTypePseudoVariable createItemTypePseudoVariable() {
		return new ItemTypePseudoVariable();
	}

	public KeyExists createKeyExists() {
		return new KeyExists();
	}

	public Like createLike() {
		return new Like();
	}

	public LikeStateExtension createLikeStateExtension() {
		return new LikeStateExtension();
	}

	public Literal createLiteral() {
		return new Literal();
	}

	public Not createNot() {
		return new Not();
	}

	public NumericLiteral createNumericLiteral() {
		return new NumericLiteral();
	}

	public NumericScalarFunction createNumericScalarFunction() {
		return new NumericScalarFunction();
	}

	public OrderBy createOrderBy() {
		return new OrderBy();
	}

	public OrderByStateExtensions createOrderByStateExtensions() {
		return new OrderByStateExtensions();
	}

	public StringScalarFunction createStringScalarFunction() {
		return new StringScalarFunction();
	}

	// ---- elements

	/**
	 * @return the feature path of a model or field of a query
	 */
	public FeaturePath createFeaturePath(Object aModelOrField) {
		FilterElement element = createFilterElement(aModelOrField);
		if (!(element instanceof FeaturePath)) {
			throw new IllegalArgumentException("Not a field or model of a query: " + aModelOrField); //$NON-NLS-1$
		}
		return (FeaturePath) element;
	}

	/**
	 * @return a feature path with the given values
	 */
	public FeaturePath createFeaturePath(String aPath, IItemType aRootType, ElementType aKind, IItemType anItemType, boolean isMany) {
		FeaturePath path = new FeaturePath();
		path.setPath(aPath);
		path.setPathRootItemType(aRootType);
		path.setKind(aKind);
		path.setItemType(anItemType);
		path.setMany(isMany);
		return path;
	}

	/**
	 * @return a literal of the given kind and string form
	 */
	public Literal createLiteral(ElementType aKind, String aValue) {
		Literal literal;
		switch (aKind) {
		case STRING_LITERAL:
			literal = new StringLiteral();
			break;
		case UUID_LITERAL:
		case ITEM_HANDLE_LITERAL:
			literal = new UUIDLiteral();
			break;
		case DATE_TIME_LITERAL:
			literal = new DateTimeLiteral();
			break;
		case INTEGER_LITERAL:
		case LONG_LITERAL:
		case BIG_DECIMAL_LITERAL:
			literal = new NumericLiteral();
			break;
		case BOOLEAN_LITERAL:
			literal = new BooleanLiteral();
			break;
		case ENUM_LITERAL:
			literal = new EnumLiteral();
			break;
		case ITEM_TYPE_LITERAL:
			literal = new ItemTypeLiteral();
			break;
		default:
			literal = new Literal();
		}
		literal.setKind(aKind);
		literal.setStringValue(aValue);
		return literal;
	}

	/**
	 * @return a numeric literal of the number
	 */
	public NumericLiteral createNumericLiteral(Number aValue) {
		return (NumericLiteral) createFilterElement(aValue);
	}

	/**
	 * @return the string form of an item type in a literal: its namespace URI and its name
	 */
	public static String itemTypeToString(IItemType aType) {
		return aType.getNamespaceURI() + "#" + aType.getName(); //$NON-NLS-1$
	}

	/**
	 * @return the item type of the string form {@link #itemTypeToString(IItemType)} writes, or
	 *         null if no such type is registered
	 */
	public static IItemType itemTypeFromString(String aString) {
		int hash = aString.lastIndexOf('#');
		if (hash < 0) {
			throw new IllegalArgumentException("Not an item type: " + aString); //$NON-NLS-1$
		}
		return IItemType.IRegistry.INSTANCE.getItemType(aString.substring(hash + 1), aString.substring(0, hash));
	}

	/**
	 * Turns a value into an element of a query: a field, model, argument, literal or function
	 * as it is, and a Java value (String, Number, Boolean, Timestamp, UUID, enumerator, item
	 * handle or item type) into a literal.
	 */
	public FilterElement createFilterElement(Object aValue) {
		if (aValue instanceof FilterElement) {
			return AstNode.adopt((FilterElement) aValue);
		}
		if (aValue instanceof IFilterElementSource) {
			return AstNode.adopt(((IFilterElementSource) aValue).toFilterElement());
		}
		if (aValue == null || aValue instanceof String) {
			return createLiteral(ElementType.STRING_LITERAL, (String) aValue);
		}
		if (aValue instanceof Character) {
			return createLiteral(ElementType.STRING_LITERAL, aValue.toString());
		}
		if (aValue instanceof Integer || aValue instanceof Short || aValue instanceof Byte) {
			return createLiteral(ElementType.INTEGER_LITERAL, aValue.toString());
		}
		if (aValue instanceof Long) {
			return createLiteral(ElementType.LONG_LITERAL, aValue.toString());
		}
		if (aValue instanceof BigDecimal) {
			return createLiteral(ElementType.BIG_DECIMAL_LITERAL, ((BigDecimal) aValue).toPlainString());
		}
		if (aValue instanceof Number) {
			return createLiteral(ElementType.BIG_DECIMAL_LITERAL, new BigDecimal(aValue.toString()).toPlainString());
		}
		if (aValue instanceof Boolean) {
			return createLiteral(ElementType.BOOLEAN_LITERAL, aValue.toString());
		}
		if (aValue instanceof Timestamp) {
			return createLiteral(ElementType.DATE_TIME_LITERAL, aValue.toString());
		}
		if (aValue instanceof java.util.Date) {
			return createLiteral(ElementType.DATE_TIME_LITERAL, new Timestamp(((java.util.Date) aValue).getTime()).toString());
		}
		if (aValue instanceof UUID) {
			return createLiteral(ElementType.UUID_LITERAL, ((UUID) aValue).getUuidValue());
		}
		if (aValue instanceof IItemHandle) {
			return createLiteral(ElementType.UUID_LITERAL, ((IItemHandle) aValue).getItemId().getUuidValue());
		}
		if (aValue instanceof IItemType) {
			return createLiteral(ElementType.ITEM_TYPE_LITERAL, itemTypeToString((IItemType) aValue));
		}
		if (aValue instanceof Enumerator) {
			return createLiteral(ElementType.ENUM_LITERAL, String.valueOf(((Enumerator) aValue).getValue()));
		}
		throw new IllegalArgumentException("A query cannot hold a value of " + aValue.getClass().getName()); //$NON-NLS-1$
	}

	/**
	 * Turns an element to select into a node: an aggregate as it is, anything else as a filter
	 * element.
	 */
	public SelectionElement createSelectionElement(ISelectionElement anElement) {
		if (anElement instanceof AggregateFunction) {
			return AstNode.adopt((AggregateFunction) anElement);
		}
		return createFilterElement(anElement);
	}

	public StringScalarFunction createStringScalarFunction(ScalarFunctionType aType, FilterElement... args) {
		StringScalarFunction function = new StringScalarFunction();
		function.setFunction(aType);
		for (FilterElement each : args) {
			function.getArgs().add(AstNode.adopt(each));
		}
		return function;
	}

	public NumericScalarFunction createNumericScalarFunction(ScalarFunctionType aType, FilterElement... args) {
		NumericScalarFunction function = new NumericScalarFunction();
		function.setFunction(aType);
		for (FilterElement each : args) {
			function.getArgs().add(AstNode.adopt(each));
		}
		return function;
	}

	public AggregateFunction createAggregateFunction(AggregateFunctionType aType, ISelectionElement aField) {
		AggregateFunction function = aType == AggregateFunctionType.COUNT_LITERAL ? new Count() : new AggregateFunction();
		function.setFunction(aType);
		if (aField != null) {
			function.setField((QueryDataElement) createSelectionElement(aField));
		}
		return function;
	}

	// ---- predicates

	public BasicComparison createBasicComparison(ComparisonOp anOperator, FilterElement aLhs, FilterElement aRhs) {
		BasicComparison comparison = new BasicComparison();
		comparison.setOperator(anOperator);
		comparison.setLhs(aLhs);
		comparison.setRhs(aRhs);
		return comparison;
	}

	/**
	 * @return a comparison of the value of the entry with the given key, among the entries at the
	 *         feature path, with the given value
	 */
	public BasicComparisonStateExtension createBasicComparisonStateExtension(ComparisonOp anOperator, FilterElement aKey, FeaturePath aField, FilterElement aValue) {
		BasicComparisonStateExtension comparison = new BasicComparisonStateExtension();
		comparison.setOperator(anOperator);
		comparison.setKey(aKey);
		comparison.setLhs(aField);
		comparison.setRhs(aValue);
		return comparison;
	}

	public BinaryConditionalExpression createBinaryConditionalExpression(BinaryOp anOperator, Predicate aLhs, Predicate aRhs) {
		BinaryConditionalExpression expression = new BinaryConditionalExpression();
		expression.setOperator(anOperator);
		expression.setLhs(aLhs);
		expression.setRhs(aRhs);
		return expression;
	}

	public Not createNot(Predicate aPredicate) {
		Not not = new Not();
		not.setPredicate(aPredicate);
		return not;
	}

	public Like createLike(FilterElement anExpression, FilterElement aPattern, FilterElement anEscape, boolean ignoreCase) {
		Like like = new Like();
		like.setExpression(anExpression);
		like.setPattern(aPattern);
		like.setEscape(anEscape);
		like.setIgnoreCase(ignoreCase);
		return like;
	}

	/**
	 * @return a test of whether the element is one of the values. On a feature path this is an
	 *         in-list; on any other element, the or of equality tests.
	 */
	public Predicate createInList(FilterElement anElement, Object[] values) {
		if (anElement instanceof FeaturePath) {
			InList inList = new InList();
			inList.setField((FeaturePath) anElement);
			for (Object each : values) {
				inList.getValues().add(createFilterElement(each));
			}
			return inList;
		}
		if (values.length == 0) {
			// nothing is in an empty list
			return createNot(createBasicComparison(ComparisonOp.EQUALS_LITERAL, createFilterElement(Integer.valueOf(1)), createFilterElement(Integer.valueOf(1))));
		}
		Predicate result = null;
		for (Object each : values) {
			Predicate eq = createBasicComparison(ComparisonOp.EQUALS_LITERAL, AstNode.adopt(anElement), createFilterElement(each));
			result = result == null ? eq : createBinaryConditionalExpression(BinaryOp.OR_LITERAL, result, eq);
		}
		return result;
	}

	/**
	 * @return an in-list whose values are read from the source when the query runs
	 */
	public InList createLargeInList(FilterElement aField, IInListValueSource<?> aSource) {
		if (!(aField instanceof FeaturePath)) {
			throw new IllegalArgumentException("A large in-list tests a field of the query"); //$NON-NLS-1$
		}
		InList inList = new InList();
		inList.setField((FeaturePath) aField);
		inList.setInputValueSource(aSource);
		return inList;
	}

	public IsNull createIsNull(FeaturePath aFeature) {
		IsNull isNull = new IsNull();
		isNull.setFeature(aFeature);
		return isNull;
	}

	public IsEmpty createIsEmpty(FeaturePath aFeature) {
		IsEmpty isEmpty = new IsEmpty();
		isEmpty.setFeature(aFeature);
		return isEmpty;
	}

	public IsMissing createIsMissing(FeaturePath aFeature) {
		IsMissing isMissing = new IsMissing();
		isMissing.setFeature(aFeature);
		return isMissing;
	}

	public IsTypeOf createIsTypeOf(FeaturePath aFeature, FilterElement aType) {
		IsTypeOf isTypeOf = new IsTypeOf();
		isTypeOf.setFeature(aFeature);
		isTypeOf.setType(aType);
		return isTypeOf;
	}

	public IsMemberOf createIsMemberOf(FilterElement anElement, FeaturePath aCollection) {
		IsMemberOf isMemberOf = new IsMemberOf();
		isMemberOf.setElementPath(anElement);
		isMemberOf.setCollectionPath(aCollection);
		return isMemberOf;
	}

	public Exists createExists(IItemQueryModel aModel, FilterElement aLhs, FilterElement aRhs, Predicate aPredicate) {
		Exists exists = new Exists();
		exists.setModel(aModel);
		exists.setLhs(aLhs);
		exists.setRhs(aRhs);
		exists.setPredicate(aPredicate);
		return exists;
	}

	public InConfiguration createInConfiguration(FeaturePath aFeature, FilterElement aConfiguration) {
		InConfiguration inConfiguration = new InConfiguration();
		inConfiguration.setFeature(aFeature);
		inConfiguration.setConfiguration(aConfiguration);
		return inConfiguration;
	}

	public KeyExists createKeyExists(FeaturePath aFeature, FilterElement aKey) {
		KeyExists keyExists = new KeyExists();
		keyExists.setFeature(aFeature);
		keyExists.setKey(aKey);
		return keyExists;
	}

	public IsNullStateExtension createIsNullStateExtension(FeaturePath aFeature, FilterElement aKey) {
		IsNullStateExtension isNull = new IsNullStateExtension();
		isNull.setFeature(aFeature);
		isNull.setKey(aKey);
		return isNull;
	}

	public InListStateExtension createInListStateExtension(FeaturePath aFeature, FilterElement aKey, Object[] values) {
		InListStateExtension inList = new InListStateExtension();
		inList.setField(aFeature);
		inList.setKey(aKey);
		for (Object each : values) {
			inList.getValues().add(createFilterElement(each));
		}
		return inList;
	}

	public ItemTypePseudoVariable createItemTypePseudoVariable(FeaturePath aFeature) {
		ItemTypePseudoVariable variable = new ItemTypePseudoVariable();
		variable.setFeature(aFeature);
		return variable;
	}
}
