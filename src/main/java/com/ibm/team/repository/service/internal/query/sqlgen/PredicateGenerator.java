package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.BasicComparison;
import com.ibm.team.repository.common.internal.queryast.BasicComparisonStateExtension;
import com.ibm.team.repository.common.internal.queryast.BinaryConditionalExpression;
import com.ibm.team.repository.common.internal.queryast.BinaryOp;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.FilterElement;
import com.ibm.team.repository.common.internal.queryast.InList;
import com.ibm.team.repository.common.internal.queryast.InListStateExtension;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.common.internal.queryast.IsEmpty;
import com.ibm.team.repository.common.internal.queryast.IsMemberOf;
import com.ibm.team.repository.common.internal.queryast.IsMissing;
import com.ibm.team.repository.common.internal.queryast.IsNull;
import com.ibm.team.repository.common.internal.queryast.IsNullStateExtension;
import com.ibm.team.repository.common.internal.queryast.IsTypeOf;
import com.ibm.team.repository.common.internal.queryast.Like;
import com.ibm.team.repository.common.internal.queryast.Literal;
import com.ibm.team.repository.common.internal.queryast.Not;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.internal.queryast.SimplePredicate;
import com.ibm.team.repository.common.internal.queryast.UnaryConditonalExpression;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.query.crud.util.UnderConstruction;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generates the SQL predicate for the where clause for a query.
 * 
 * We must generate SQL for:
 * 
 * A Basic comparison: <data element (Feature or input arg)> <Math Operator> <data element (Feature or input arg)>, ex
 * some.feature = ? ex some.feature = some.otherfeature ex some.feature < ?
 * 
 * A in list: <data element (Feature or input arg)> [NOT] IN ( <data element (Feature or input arg)>, ... )
 * 
 * as well as like, is null, is empty, is member of, is type of and is missing predicates, and and / or / not
 * combinations of these.
 */
public class PredicateGenerator extends AbstractSqlGenerator {

	static final String ISTYPE_ERROR_MSG = Messages.getServerString("PredicateGenerator.FilterElementCannotBeType");
	static final String UNKNOWN_PREDICATE_MSG = Messages.getServerString("PredicateGenerator.UnknownPredicate");

	static final String ESCAPE_CHAR_AS_INPUT_ARG_MSG = Messages.getServerString("PredicateGenerator.SqlServerEscapeCharAsInputArg");

	/** Our predicate to translate to SQL. */
	private Predicate fPredicate;

	/**
	 * Construct me so I can generate predicates.
	 * 
	 * @param cmpms
	 * @param mappingService
	 * @param aQuery
	 * @param joins
	 * @param argPositions the positions for the input args
	 * @param p the predicate to translate
	 */
	public PredicateGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, AstQuery aQuery, TableJoins joins, List argPositions, Predicate p) {
		super(cmpms, mappingService, aQuery, joins);

		// The predicate and arg positions are only stored here; SQL is produced later by toSqlOn.
		predicate(p);
		argPositionMap(argPositions);
	}

	/**
	 * Generate SQL for the predicate; either a simple comparison, "like" predicate, etc, or a complex predicate in the
	 * form of a and, or, or not.
	 * 
	 * @param b
	 * @throws InternalRepositoryException
	 */
	@Override
	public void toSqlOn(StringBuffer b) throws InternalRepositoryException {
		addPredicate(predicate(), b);
	}

	/**
	 * Sets the predicate field
	 * 
	 * @param p
	 */
	public void predicate(Predicate p) {
		fPredicate = p;
	}

	public Predicate predicate() {
		return fPredicate;
	}

	/**
	 * Generate the SQL for a predicate.
	 * 
	 * From the query grammar: 
	 * <pre>
	 * predicate :
	 *     predicate AND predicate
	 *   | predicate OR predicate
	 *   | NOT predicate
	 *   | term;
	 * </pre>
	 * 
	 * @param p
	 * @param b
	 */
	private void addPredicate(Predicate p, StringBuffer b) throws InternalRepositoryException {
		// The state extension check must stay ahead of the BasicComparison branch so an extension
		// node is never handled as a plain comparison.
		if (p instanceof BasicComparisonStateExtension) {
			addBasicComparisonStateExtension((BasicComparisonStateExtension) p, b);
		} else if (p instanceof BasicComparison) {
			addBasicComparison((BasicComparison) p, b);
		} else if (p instanceof BinaryConditionalExpression) {
			addBinaryConditional((BinaryConditionalExpression) p, b);
		} else if (p instanceof SimplePredicate) {
			addSimplePredicate((SimplePredicate) p, b);
		} else if (p instanceof UnaryConditonalExpression) {
			addUnaryConditional((UnaryConditonalExpression) p, b);
		} else {
			// Predicate kinds not listed above cannot be translated.
			throw new InternalRepositoryException(UNKNOWN_PREDICATE_MSG);
		}
	}

	/**
	 * Construct the SQL for a simple predicate; 
	 * 
	 * <pre>
	 * simple_predicate
	 * :    inlist_predicate
	 *    | ext_inlist_predicate
	 *    | null_predicate
	 *    | ext_null_predicate
	 *    | empty_predicate
	 *    | like_predicate
	 *    | ismemberof_predicate
	 *    | istypeof_predicate
	 *    | ismissing_predicate;
	 * </pre>
	 */
	private void addSimplePredicate(SimplePredicate p, StringBuffer b) throws InternalRepositoryException {
		// The state extension checks must stay ahead of InList and IsNull for the same reason as
		// in addPredicate.
		if (p instanceof InListStateExtension) {
			addInListStateExtension((InListStateExtension) p, b);
		} else if (p instanceof IsNullStateExtension) {
			addIsNullStateExtension((IsNullStateExtension) p, b);
		} else if (p instanceof InList) {
			addInList((InList) p, b);
		} else if (p instanceof IsEmpty) {
			addIsEmpty((IsEmpty) p, b);
		} else if (p instanceof IsMemberOf) {
			addIsMemberOf((IsMemberOf) p, b);
		} else if (p instanceof IsNull) {
			addIsNull((IsNull) p, b);
		} else if (p instanceof IsTypeOf) {
			addIsOfType((IsTypeOf) p, b);
		} else if (p instanceof Like) {
			addLike((Like) p, b);
		} else if (p instanceof IsMissing) {
			addIsMissing((IsMissing) p, b);
		} else {
			throw new InternalRepositoryException(UNKNOWN_PREDICATE_MSG);
		}
	}

	/**
	 * Construct the SQL for the isEmpty predicate as a (not) exists subselect on the target join table.
	 * 
	 * Generated SQL, for example:
	 * <pre>
	 *      not exists (select 1 from Table x1 where ...)
	 * </pre>
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addIsEmpty(IsEmpty p, StringBuffer b) throws InternalRepositoryException {

		// An empty collection has no rows in the target join table, so the positive form emits
		// "not exists" and the negated form emits "exists".
		if (!p.isNot()) {
			b.append(" ").append("not");
		}

		IJoinStep s = tableJoins().joinStepFor(p.getFeature().getPath());

		b.append(" exists (").append("select ").append(1).append(" from ").append(toQualifiedName(tableJoins().targetJoinTable(p.getFeature().getPath()))).append(" ")
				.append("x1");

		if (s instanceof JoinStepWithJoinTable) {
			b.append(", ").append(toQualifiedName(s.table())).append(" ").append("x2");
		}

		b.append(" where ");

		((JoinStep) s).equiJoinForSubselectOn(b);

		b.append(")");

	}

	private void addIsMissing(IsMissing p, StringBuffer b) throws InternalRepositoryException {
		// Missing means no ITEM_TYPES row for the item, so the positive form is "not exists"; in
		// the else branch the negated form becomes "not (1 <> 1)", which is always true.
		if (!p.isNot()) {
			b.append(" ").append("not");
		}
		Path aPath = toPath(p.getFeature().getPath());
		// Only a real, non-helper feature path can be checked against ITEM_TYPES; anything else is
		// treated as never missing.
		if (p.getFeature().hasPath() && !aPath.isHelper()) {

			Schema schema;
			try {
				schema = cmpms.getSchema("com.ibm.team.repository");
			} catch (MappingException e) {
				throw TeamRepositoryExceptionHelper.wrapInternalException(e);
			}

			Table itemTypesTable = schema.getTable("ITEM_TYPES");

			IJoinStep s = tableJoins().joinStepFor(p.getFeature().getPath());

			b.append(" exists (").append("select ").append(1).append(" from ").append(itemTypesTable.getQualifiedName()).append(" ").append("x1").append(" where ")
					.append(toQualifiedName("x1", "ITEM_UUID")).append(" = ").append(
							toQualifiedName(s.previous().alias(), ((Column) ((JoinStep) s).columns().get(0)).getDbName())).append(")");
		} else {
			// always false
			b.append(" ").append("(1 <> 1)");
		}

	}

	/**
	 * Construct the Sql for the isMemberOf predicate:
	 * 
	 * This predicate tests whether the element identified by the element expression is a member of the collection
	 * identified by the collection expression.
	 * 
	 * Generated SQL, for example:
	 * <pre>
	 *      not exists (select 1 from table2 x1 where ...)
	 * </pre>
	 * 
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addIsMemberOf(IsMemberOf p, StringBuffer b) throws InternalRepositoryException {

		if (p.isNot()) {
			b.append(" ").append("not");
		}

		b.append(" exists (").append("select ").append(1).append(" from ");

		// Unlike isEmpty, the positive form emits "exists", so "not" is added only when the node
		// is negated.
		IJoinStep s = tableJoins().joinStepFor(p.getCollectionPath().getPath());

		if (s instanceof JoinStepWithJoinTable) {
			JoinStepWithJoinTable sj = (JoinStepWithJoinTable) s;
			b.append(toQualifiedName(sj.joinTable())).append(" ").append("x1").append(" where ");

			sj.equiJoinForSubselectInIsMemberOn(b, isMemberOfSingleValueColumn(p));
		} else {
			b.append(toQualifiedName(((JoinStep) s).targetTable())).append(" ").append("x1").append(" where ");

			// table has no join table
			String collectionPath = p.getCollectionPath().getPath();
			Column collectionCol = getColumn(collectionPath);
			// Without a join table, the collection column is joined directly against the element
			// SQL on alias x1.
			JoinStep.JoinRelation rel = new JoinStep.JoinRelation(collectionCol, null);
			rel.equiJoinOn(b, "x1", isMemberOfSingleValueColumn(p));
		}

		b.append(")");
	}

	/**
	 * Return the SQL for the element to test if it is a member of the isMemberOf collection path.
	 * @param p the is member of node of our query AST
	 * @return a single element list holding the SQL for the element
	 * @throws InternalRepositoryException if the feature path is not found in our model.
	 */
	private List isMemberOfSingleValueColumn(IsMemberOf p) throws InternalRepositoryException {
		StringBuffer b = new StringBuffer(20);
		List element = new ArrayList();

		if (p.getElementPath() instanceof FeaturePath) {
			FeaturePath fp = (FeaturePath) p.getElementPath();
			IJoinStep aStep = tableJoins().joinStepFor(fp.getPath());

			// The element column is read from the step before its own, and the subselect refers to
			// that outer alias, so it is recorded in aliasesUsed().
			String a = aStep.previous().alias();
			aliasesUsed().add(a);
			b.append(toQualifiedName(a, getColumnName(fp.getPath())));
		} else {
			addQueryDataElement(p.getElementPath(), b);
		}

		// Returned as a one-element list because the equi-join helpers take a list of column SQL.
		element.add(b.toString());
		return element;
	}

	private void addIsNull(IsNull p, StringBuffer b) throws InternalRepositoryException {

		// special case for in-line attrs
		if (isInLinedRef(p.getFeature().getPath())) {
			addInLinedRefFieldColumn(p.getFeature(), b);
		} else {
			addQueryDataElement(p.getFeature(), b);
		}

		b.append(" is");
		if (p.isNot()) {
			b.append(" ").append("not");
		}
		b.append(" null").append(" ");
	}

	/**
	 * Generate the is of type predicate, comparing the type discriminator (or the fixed DB id of the type) with the
	 * DB id of the requested item type.
	 * @param p the isOfType predicate to translate
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addIsOfType(IsTypeOf p, StringBuffer b) throws InternalRepositoryException {

		// handle base ETYPE filters
		if (p.getFeature().getPath().length() == 0) {
			IItemType rootType = p.getFeature().getPathRootItemType();
			ItemTableMap itemMap = mappingService.getTableMapFor(rootType);
			ColumnMap discrimCol = itemMap.getInheritanceDiscriminatorColumn();
			if (discrimCol != null) {
				b.append(toQualifiedName(tableJoins().tableAlias(""), discrimCol.getDbName()));
			} else {
				// Without a discriminator both sides are DB ids, so the comparison reduces to a
				// constant such as "id = id" or "id <> id".
				b.append(ItemTypesToDBIDs.INSTANCE.getDBID(rootType));
			}

			if (p.isNot()) {
				b.append(" <> ");
			} else {
				b.append(" = ");
			}

			addIsOfTypeItemType(p, b);
			return;
		}

		Path aPath = toPath(p.getFeature().getPath());
		// An abstract terminal type is rejected unless the path is generic.
		if (aPath.isAbstract() && !aPath.isGeneric()) {
			throw new InternalRepositoryException(NLS.bind(ISTYPE_ERROR_MSG, new Object[] { aPath.getPathTerminal().getEType().getName() }));
		}

		// short circuit for single attribute if no discriminator
		if (aPath.isSingle()) {
			FeatureMap featureMap = aPath.getPathTerminalMap();
			ColumnMap discrimCol = aPath.getPathTerminalMap().getReferenceDiscriminatorColumn();

			if (discrimCol == null) {
				b.append(ItemTypesToDBIDs.INSTANCE.getDBID(featureMap.getEReferenceType()));
			} else {
				b.append(toQualifiedName(tableJoins().tableAlias(discrimCol.getColumn().getTable()), discrimCol.getDbName()));
			}

			if (p.isNot()) {
				b.append(" <> ");
			} else {
				b.append(" = ");
			}

			addIsOfTypeItemType(p, b);
			return; 
		}

		if (p.isNot()) {
			b.append(" ").append("not");
		}

		b.append(" exists (").append("select ").append(1).append(" from ");

		IJoinStep s = tableJoins().joinStepFor(p.getFeature().getPath());

		if (s instanceof JoinStepWithJoinTable) {
			JoinStepWithJoinTable sj = (JoinStepWithJoinTable) s;
			b.append(toQualifiedName(sj.joinTable())).append(" ").append("x1").append(" where ");

			sj.hiddenTableEquiJoinOn(b, "x1");

			b.append(" and ");
			FeatureMap featureMap = aPath.getPathTerminalMap();
			ColumnMap discrimCol = aPath.getPathTerminalMap().getReferenceDiscriminatorColumn();

			if (discrimCol == null) {
				b.append(ItemTypesToDBIDs.INSTANCE.getDBID(featureMap.getEReferenceType()));
			} else {
				b.append(toQualifiedName("x1", discrimCol.getDbName()));
			}

			b.append(" = ");
			addIsOfTypeItemType(p, b);
		} else {
			// Only multi-valued paths through a join table are supported here.
			throw new UnderConstruction();
		}
		b.append(")");
	}

	/**
	 * Append the DB id of the item type a type of predicate tests for, or its input arg.
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	@SuppressWarnings("deprecation")
	private void addIsOfTypeItemType(IsTypeOf p, StringBuffer b) throws InternalRepositoryException {
		FilterElement type = p.getType();
		if (type instanceof Literal) {
			ItemType aType = ItemUtil.string2ItemType(((Literal) p.getType()).getStringValue());
			// Abstract literal types are rejected; only concrete types are looked up in
			// ItemTypesToDBIDs.
			if (aType.isAbstract()) {
				throw new InternalRepositoryException(NLS.bind(ISTYPE_ERROR_MSG, new Object[] { aType.getClass() }));
			} else {
				int id = ItemTypesToDBIDs.INSTANCE.getDBID(aType);
				b.append(id);
			}
		} else if (type instanceof InputArg) {
			addInputArg((InputArg) type, b);
		} else {
			throw new InternalRepositoryException(NLS.bind(ISTYPE_ERROR_MSG, new Object[] { type.getClass() }));
		}
	}

	/**
	 * @return the name of the itemId column name.
	 * @throws InternalRepositoryException
	 */
	protected String itemIdColumnName() throws InternalRepositoryException {
		// Resolves "itemId" on the root item type and uses the first mapped column.
		Path p = new Path(mappingService, "itemId", query().getRootItemType()); //$NON-NLS-1$
		List colMaps = p.getColumnMapsForPath();
		return ((ColumnMap) colMaps.get(0)).getColumn().getDbName();
	}
	
	/**
	 * Generate the like predicate; case insensitive likes and SQL Server are handled separately.
	 * 
	 * @param p
	 * @param b
	 */
	private void addLike(Like p, StringBuffer b) throws InternalRepositoryException {
		// Ignore-case likes return here on every database, SQL Server included, so the bracket
		// replacement below applies only to case-sensitive likes.
		if (p.isIgnoreCase()) {
			addIgnoreCaseLike(p, b);
			return;
		}

		addQueryDataElement(p.getExpression(), b);
		if (p.isNot()) {
			b.append(" ").append("not");
		}

		b.append(" ").append("like").append(" ");

		if (isSqlServer()) {
			addSqlServerPatternAndEscape(p, b);
		} else {
			addQueryDataElement(p.getPattern(), b);
			addEscape(p.getEscape(), b);
		}
	}

	/**
	 * SqlServer: [ is special in like patterns, so it is escaped in the pattern with the escape char (default [).
	 * The escape char must be a literal.
	 * 
	 * @param p
	 * @param b
	 */
	private void addSqlServerPatternAndEscape(Like p, StringBuffer b) throws InternalRepositoryException {
		b.append("REPLACE(");
		String es;
		if (p.getEscape() != null) {
			if (p.getEscape() instanceof Literal) {
				es = ((Literal) p.getEscape()).getStringValue();
			} else {
				throw new InternalRepositoryException(ESCAPE_CHAR_AS_INPUT_ARG_MSG);
			}
		} else {
			// When no escape is given, "[" itself is used as the escape char.
			es = "[";
		}
		// the escape char is written into a SQL string literal
		if (es != null) {
			// The escape char is inlined into N'...' literals rather than bound, which is why it
			// must be a Literal; a quote is doubled, so "'" is written as "''".
			es = es.replace("'", "''");
		}

		addQueryDataElement(p.getPattern(), b);

		// With the default escape "[", a pattern "a[b" becomes "a[[b" with ESCAPE N'[', so the
		// bracket is matched literally rather than opening a character class.
		b.append(", N'[', N'").append(es).append("[') ESCAPE N'").append(es).append("'");
	}

	/**
	 * Add an escape clause to the predicate; on Oracle the escape is wrapped in substr(..., 2, 1).
	 * 
	 * @param anElement the escape, may be null
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addEscape(QueryDataElement anElement, StringBuffer b) throws InternalRepositoryException {
		if (anElement != null) {
			b.append(" escape ");
			
			if(isOracle()){
				b.append(" substr(");
			}
			
			addQueryDataElement(anElement, b);

			if(isOracle()){
				// substr(x, 2, 1) takes the single character at position 2, so an escape value of
				// "ab" yields "b".
				b.append(", 2, 1)");
			}
		}
	}
	
	/**
	 * Generate the case in-sensitive like predicate by comparing upper case values.
	 * 
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addIgnoreCaseLike(Like p, StringBuffer b) throws InternalRepositoryException {
		addUpper(p.getExpression(), b);
		if (p.isNot()) {
			b.append(" ").append("not");
		}
		b.append(" ").append("like").append(" ");
		
		if (p.getPattern() instanceof InputArg) {
			addUpperForIgnoreCaseLike((InputArg) p.getPattern(), b);
		} else {
			addUpper(p.getPattern(), b);
		}

		addEscape(p.getEscape(), b);
	}

	/**
	 * Wrap an input arg pattern in upper(); on DB2 the arg is cast to a 32k string first.
	 * @param arg
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addUpperForIgnoreCaseLike(InputArg arg, StringBuffer b) throws InternalRepositoryException {
		b.append("upper(");

		// On DB2 the bound pattern is cast to a 32k string before upper() is applied to it.
		if (isDB2()) {
			addString32kCastOnInputArg(arg, b);
		} else {
			addInputArg(arg, b);
		}

		b.append(")");
	}

	/**
	 * Generate SQL for the "in list" predicate.
	 * 
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addInList(InList p, StringBuffer b) throws InternalRepositoryException {
		addQueryDataElement(p.getField(), b);

		if (p.isNot()) {
			b.append(" ").append("not");
		}

		b.append(" ").append(" in").append("(");
		for (Iterator it = p.getValues().iterator(); it.hasNext();) {
			QueryDataElement each = (QueryDataElement) it.next();

			/**
			 * if the value is a null then we transform from:
			 * 
			 * State = null
			 * 
			 * to something like:
			 * 
			 * State = cast( null as character(13))
			 */
			if ((each instanceof Literal) && ((Literal) each).getStringValue() == null) {
				addNullCast(p.getField(), b);
			} else {
				addQueryDataElement(each, b);
			}
			if (it.hasNext()) {
				b.append(", ");
			}
		}
		b.append(")");
	}

	/**
	 * Generate a null cast to the db type of the column of the feature path.
	 * 
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addNullCast(FeaturePath p, StringBuffer b) throws InternalRepositoryException {
		b.append("cast(").append(" null").append(" as ").append(getColumn(p.getPath()).getDbType()).append(")");
	}

	/**
	 * Generate the SQL for the basic comparison.
	 * 
	 * <pre>
	 * basic_predicate:
	 *       LPAREN basic_predicate RPAREN      
	 *     | lhs_data_element math_operator data_element_or_input_arg;
	 * </pre>
	 * If both sides are input args, the left one is cast to a 32k string.
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addBasicComparison(BasicComparison p, StringBuffer b) throws InternalRepositoryException {
		b.append("(");
		// With parameters on both sides no column fixes the operand type, so the left one gets a
		// 32k string type through a cast.
		if ((p.getLhs() instanceof InputArg) && (p.getRhs() instanceof InputArg)) {
			addString32kCastOnInputArg((InputArg) p.getLhs(), b);
			b.append(" ").append(p.getOperator().getMathematicalOperator()).append(" ");
			addInputArg((InputArg) p.getRhs(), b);
		} else {
			addQueryDataElement(p.getLhs(), b);
			b.append(" ").append(p.getOperator().getMathematicalOperator()).append(" ");
			addQueryDataElement(p.getRhs(), b);
		}
		b.append(")");
	}

	/**
	 * Special case for state extensions, compares the value for a key:
	 * 
	 * exists (select 1 from Table x1 where ... and x1.key = ... and x1.value = ...)
	 * 
	 * @param p
	 * @param b
	 */
	private void addBasicComparisonStateExtension(BasicComparisonStateExtension p, StringBuffer b) throws InternalRepositoryException {
		// The lhs must be a FeaturePath; any other element fails this cast.
		FeaturePath aFeaturePath = (FeaturePath) p.getLhs();
		String aPath = aFeaturePath.getPath();

		StringBuffer b1 = new StringBuffer();
		// The key and value columns are found by extending the path, so "a.b" uses "a.b.key" and
		// "a.b.value".
		b1.append(aPath).append(".key");
		String keyPath = b1.toString();

		b1.setLength(0);
		b1.append(aPath).append(".value");
		String valuePath = b1.toString();

		JoinStep s = (JoinStep) tableJoins().joinStepFor(aFeaturePath.getPath());

		// The subselect restricts the extension table to the outer row, to rows with the given
		// key, and then applies the operator to the value column.
		b.append(" exists (").append("select ").append(1).append(" from ").append(toQualifiedName(s.table())).append(" ").append("x1").append(" where ");

		s.equiJoinForSubselectOn(b);

		b.append(" and ").append(toQualifiedName("x1", getColumn(keyPath).getDbName())).append(" = ");

		addQueryDataElement(p.getKey(), b);

		b.append(" and ").append(toQualifiedName("x1", getColumn(valuePath).getDbName()));

		b.append(" ").append(p.getOperator().getMathematicalOperator()).append(" ");

		addQueryDataElement(p.getRhs(), b);
		b.append(")");
	}

	/**
	 * Construct the sql for a isnull on a state extension
	 * @param p isnull on a state extension node from our ast
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addIsNullStateExtension(IsNullStateExtension p, StringBuffer b) throws InternalRepositoryException {
		String aPath = p.getFeature().getPath();

		StringBuffer b1 = new StringBuffer();
		b1.append(aPath).append(".key");
		String keyPath = b1.toString();

		b1.setLength(0);
		b1.append(aPath).append(".value");
		String valuePath = b1.toString();

		JoinStep s = (JoinStep) tableJoins().joinStepFor(aPath);

		// A row for the key must exist; only its value column is tested for null, so a key with no
		// row makes the positive and the negated form both false.
		b.append(" exists (").append("select ").append(1).append(" from ").append(toQualifiedName(s.table())).append(" ").append("x1").append(" where ");

		s.equiJoinForSubselectOn(b);

		b.append(" and ").append(toQualifiedName("x1", getColumn(keyPath).getDbName())).append(" = ");

		addQueryDataElement(p.getKey(), b);

		b.append(" and ").append(toQualifiedName("x1", getColumn(valuePath).getDbName()));
		b.append(" is");

		if (p.isNot()) {
			b.append(" ").append("not");
		}
		b.append(" null");

		b.append(")");
	}

	/**
	 * Construct the sql for a inlist on a state extension
	 * @param p inlist on a state extension node from our ast
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addInListStateExtension(InListStateExtension p, StringBuffer b) throws InternalRepositoryException {
		String aPath = p.getField().getPath();

		StringBuffer b1 = new StringBuffer();
		b1.append(aPath).append(".key");
		String keyPath = b1.toString();

		b1.setLength(0);
		b1.append(aPath).append(".value");
		String valuePath = b1.toString();

		JoinStep s = (JoinStep) tableJoins().joinStepFor(aPath);

		// A row for the key must exist, and only its value is tested against the list, so a key
		// with no row makes both forms false.
		b.append(" exists (").append("select ").append(1).append(" from ").append(toQualifiedName(s.table())).append(" ").append("x1").append(" where ");

		s.equiJoinForSubselectOn(b);

		b.append(" and ").append(toQualifiedName("x1", getColumn(keyPath).getDbName())).append(" = ");

		addQueryDataElement(p.getKey(), b);

		b.append(" and ").append(toQualifiedName("x1", getColumn(valuePath).getDbName()));

		if (p.isNot()) {
			b.append(" ").append("not");
		}

		b.append(" ").append(" in").append("(");
		for (Iterator it = p.getValues().iterator(); it.hasNext();) {
			QueryDataElement each = (QueryDataElement) it.next();
			addQueryDataElement(each, b);

			if (it.hasNext()) {
				b.append(", ");
			}
		}
		b.append(")").append(")");

	}

	/**
	 * Handles and / or combinations:
	 * x1.uuid = x2.uuid and x2.uuid = x3.uuid and x3.uuid = x4.uuid
	 * which is represented as:
	 *               and
	 *               / \
	 *              /  op4
	 *            and
	 *            / \
	 *           /  op3
	 *          and
	 *          /  \
	 *         op1  op2
	 * so we do:
	 * op1 and op2 and op3 and op4
	 * and put parens around the whole.
	 * @param p
	 * @param b
	 * @throws InternalRepositoryException
	 */
	private void addBinaryConditional(BinaryConditionalExpression p, StringBuffer b) throws InternalRepositoryException {
		BinaryOp op = p.getOperator();

		List<Predicate> terms = new ArrayList();
		gatherANDorORTerms(p.getLhs(), op, terms);
		gatherANDorORTerms(p.getRhs(), op, terms);

		String opName = op.getOperatorName();

		b.append("(");
		// The lhs and rhs each add at least one term, so the list always holds two or more and
		// get(0) is safe.
		addPredicate(terms.get(0), b);
		for (int ndx = 1; ndx < terms.size(); ndx++) {
			b.append(" ").append(opName).append(" ");
			addPredicate(terms.get(ndx), b);
		}
		b.append(")");
	}

	/**
	 * Flatten nested binary conditionals with the same operator into a list of terms:
	 * <pre>
	 * if 'p' has the same operator, recursively gather its lhs and rhs,
	 *      else save 'p' as a term
	 * </pre>
	 * @param p
	 * @param op
	 * @param terms
	 */
	private void gatherANDorORTerms(Predicate p, BinaryOp op, List<Predicate> terms) {
		// Only nested nodes with the same operator are flattened; a node with another operator
		// stays one term and adds its own parens, e.g. (a and b) and (c or d) gives "(a and b and
		// (c or d))".
		if (!(p instanceof BinaryConditionalExpression)) {
			terms.add(p);
			return;
		}

		BinaryConditionalExpression bce = (BinaryConditionalExpression) p;
		if (bce.getOperator().equals(op)) {
			gatherANDorORTerms(bce.getLhs(), op, terms);
			gatherANDorORTerms(bce.getRhs(), op, terms);
		} else {
			terms.add(p);

		}
	}

	/**
	 * not predicate, or a parenthesized predicate
	 */
	private void addUnaryConditional(UnaryConditonalExpression p, StringBuffer b) throws InternalRepositoryException {
		if (p instanceof Not) {
			// Operands like basic comparisons and and/or groups bring their own parens, so "not"
			// applies to the whole term.
			b.append("not").append(" ");
			addPredicate(p.getPredicate(), b);
		} else {
			// A non-Not unary node is a parenthesized predicate, so the parens are kept in the
			// SQL.
			b.append("(");
			addPredicate(p.getPredicate(), b);
			b.append(")");
		}
	}
}
