/*
 * Translates a query-AST predicate tree into SQL WHERE-clause text appended to a
 * JazzStringBuilder. toSqlOn starts at the predicate set through predicate(Predicate), and
 * addPredicate dispatches on node type, recursing through AND/OR and unary nodes down to leaf
 * predicates. Each leaf writes either a comparison or a correlated "exists (select 1 ...)"
 * subquery. Table aliases and join columns come from the inherited tableJoins() and mapping
 * service, and every alias a predicate references is recorded in aliasesUsed(). Exists predicates
 * are delegated to a nested SubqueryGenerator, and database-specific branches handle LIKE
 * escaping, URL hash columns and parameter casts.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.BasicComparison;
import com.ibm.team.repository.common.internal.queryast.BasicComparisonStateExtension;
import com.ibm.team.repository.common.internal.queryast.BinaryConditionalExpression;
import com.ibm.team.repository.common.internal.queryast.BinaryOp;
import com.ibm.team.repository.common.internal.queryast.Exists;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.FilterElement;
import com.ibm.team.repository.common.internal.queryast.InConfiguration;
import com.ibm.team.repository.common.internal.queryast.InList;
import com.ibm.team.repository.common.internal.queryast.InListStateExtension;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.common.internal.queryast.IsEmpty;
import com.ibm.team.repository.common.internal.queryast.IsMemberOf;
import com.ibm.team.repository.common.internal.queryast.IsMissing;
import com.ibm.team.repository.common.internal.queryast.IsNull;
import com.ibm.team.repository.common.internal.queryast.IsNullStateExtension;
import com.ibm.team.repository.common.internal.queryast.IsTypeOf;
import com.ibm.team.repository.common.internal.queryast.KeyExists;
import com.ibm.team.repository.common.internal.queryast.Like;
import com.ibm.team.repository.common.internal.queryast.LikeStateExtension;
import com.ibm.team.repository.common.internal.queryast.Literal;
import com.ibm.team.repository.common.internal.queryast.Not;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.internal.queryast.SimplePredicate;
import com.ibm.team.repository.common.internal.queryast.UnaryConditonalExpression;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;

/**
 * Generates SQL for one predicate at a time. Callers set the predicate, and for Exists support the
 * parent query generator, before calling toSqlOn.
 */
public class PredicateGenerator extends AbstractSqlGenerator {
	/**
	 * The root predicate rendered by toSqlOn; it stays null until predicate(Predicate) is called.
	 */
	private Predicate fPredicate;
	/**
	 * Passed on unchanged to each SubqueryGenerator created for an Exists predicate; it is not
	 * otherwise read here.
	 */
	private QueryGenerator fParentQueryGenerator;

	public PredicateGenerator(final IComponentMetadataProviderManagerService cmpms, final IMappingService mappingService) {
		super(cmpms, mappingService);
	}

	/**
	 * Adds no SQL of its own. If no predicate was set, the null fails every instanceof test in
	 * addPredicate and ends in the "Unknown predicate" exception.
	 */
	@Override
	public void toSqlOn(final JazzStringBuilder b) throws InternalRepositoryException {
		addPredicate(predicate(), b);
	}

	public void predicate(final Predicate p) {
		fPredicate = p;
	}

	public Predicate predicate() {
		return fPredicate;
	}

	public QueryGenerator parentQueryGenerator() {
		return fParentQueryGenerator;
	}

	public void parentQueryGenerator(final QueryGenerator g) {
		fParentQueryGenerator = g;
	}

	/**
	 * The state-extension comparison is tested before BasicComparison so that, should it also be a
	 * BasicComparison, it still gets its key/value subquery rather than a plain comparison. Any
	 * other type, including null, raises InternalRepositoryException.
	 */
	private void addPredicate(final Predicate p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (p instanceof BasicComparisonStateExtension)
			addBasicComparisonStateExtension((BasicComparisonStateExtension) p, b);
		else if (p instanceof BasicComparison)
			addBasicComparison((BasicComparison) p, b);
		else if (p instanceof BinaryConditionalExpression)
			addBinaryConditional((BinaryConditionalExpression) p, b);
		else if (p instanceof SimplePredicate)
			addSimplePredicate((SimplePredicate) p, b);
		else if (p instanceof UnaryConditonalExpression)
			addUnaryConditional((UnaryConditonalExpression) p, b);
		else
			throw new InternalRepositoryException(NLS.bind("Unknown predicate \"{0}\".", p));
	}

	/**
	 * As in addPredicate, the four key/value state-extension types are tested ahead of the general
	 * kinds (InList, IsNull, Like) so the more specific handler wins whenever a node matches both.
	 */
	private void addSimplePredicate(final SimplePredicate p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (p instanceof InListStateExtension)
			addInListStateExtension((InListStateExtension) p, b);
		else if (p instanceof IsNullStateExtension)
			addIsNullStateExtension((IsNullStateExtension) p, b);
		else if (p instanceof LikeStateExtension)
			addLikeStateExtension((LikeStateExtension) p, b);
		else if (p instanceof KeyExists)
			addKeyExists((KeyExists) p, b);
		else if (p instanceof InList)
			addInList((InList) p, b);
		else if (p instanceof IsEmpty)
			addIsEmpty((IsEmpty) p, b);
		else if (p instanceof IsMemberOf)
			addIsMemberOf((IsMemberOf) p, b);
		else if (p instanceof IsNull)
			addIsNull((IsNull) p, b);
		else if (p instanceof IsTypeOf)
			addIsOfType((IsTypeOf) p, b);
		else if (p instanceof Like)
			addLike((Like) p, b);
		else if (p instanceof IsMissing)
			addIsMissing((IsMissing) p, b);
		else if (p instanceof Exists)
			addExists((Exists) p, b);
		else if (p instanceof InConfiguration)
			addInConfiguration((InConfiguration) p, b);
		else
			throw new InternalRepositoryException(NLS.bind("Unknown predicate \"{0}\".", p));
	}

	/**
	 * An empty collection is one with no rows, so the non-negated predicate becomes "not exists
	 * (select 1 ...)" and the negated one a plain "exists". The subselect reads the collection's
	 * target table as x1 and is correlated to the outer row by the join step.
	 */
	private void addIsEmpty(final IsEmpty p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (!p.isNot()) {
			b.space().append("not");
		}

		IJoinStep s = tableJoins().joinStepFor(p.getFeature().getPath());
		b.append(" exists (").append("select ").append(1).append(" from ").append(
			toQualifiedName(tableJoins().targetJoinTable(p.getFeature().getPath()))).space().append("x1");

		// A join-table step also lists its own table, as x2, so the subselect can read both the
		// target table and the join table.
		if (s instanceof JoinStepWithJoinTable) {
			b.commaSpace().append(toQualifiedName(s.table())).space().append("x2");
		}

		b.append(" where ");

		((JoinStep) s).equiJoinForSubselectOn(b);
		b.closeParen();
	}

	/**
	 * Uses the same inverted prefix as addIsEmpty: a non-negated IsMissing emits "not exists"
	 * against the ITEM_TYPES table, matching on the item id of the referenced item.
	 */
	private void addIsMissing(final IsMissing p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (!p.isNot()) {
			b.space().append("not");
		}

		Path aPath = toPath(p.getFeature().getPath());
		// With no path, or a helper path, there is nothing to look up, so a constant condition is
		// written. A non-negated IsMissing here yields "not (1 <> 1)", which is true, and a
		// negated one yields "(1 <> 1)", which is false.
		if (!(p.getFeature().hasPath()) || aPath.isHelper()) { // a reference or
																// xml helper
			b.space().append("(1 <> 1)");
		} else {
			Table itemTypesTable = getRepoTable("ITEM_TYPES");

			// Takes the mapped column that holds the item id of the handle at the end of the path;
			// its first attribute column is matched against x1.ITEM_UUID.
			FeatureMap map = aPath.getPathTerminalMap().getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());

			String tableAlias = getTableAlias(p.getFeature());

			b.append(" exists (").append("select ").append(1).append(" from ").append(itemTypesTable.getQualifiedName()).
				space().append("x1").
				append(" where ").append(toQualifiedName("x1", "ITEM_UUID")).append(" = ").
				append(toQualifiedName(tableAlias, map.getFirstAttributeColumn().getDbName())).
				closeParen();
		}
	}

	/**
	 * Chooses which join alias owns the column of the path's last feature. Feature kind values 1
	 * and 3 use the alias of the previous join step, and 2, 4 and 5 use the step's own alias; any
	 * other kind raises InternalRepositoryException.
	 */
	private String getTableAlias(final FeaturePath featurePath) throws InternalRepositoryException {
		Path aPath = toPath(featurePath.getPath());

		IJoinStep s = tableJoins().joinStepFor(featurePath.getPath());
		FeatureKind featureKind = aPath.getPathTerminalMap().getKind();
		switch ((featureKind).getValue()) {
		case 1:
		case 3:
			return s.previous().alias();

		case 2:
		case 4:
		case 5:
			return s.alias();

		default:
			throw new InternalRepositoryException(MessageFormat.format("Unsupported feature kind \"{0}\"", featureKind));
		}
	}

	/**
	 * Unlike IsEmpty, the "not" here follows isNot() directly. The nested query is produced by a
	 * SubqueryGenerator and wrapped in "exists ( ... )".
	 */
	private void addExists(final Exists p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (p.isNot()) {
			b.space().append("not");
		}

		b.append(" exists (");
		SubqueryGenerator g;
		// The root types are compared by reference. When the left side's root type is not the
		// query's root type, the roles swap, and the right side becomes the outer (parent)
		// correlation.
		if (p.joinLHS().getPathRootItemType() == query().getRootItemType())
			g = generatorFor(p, p.joinLHS(), p.joinRHS());
		else
			g = generatorFor(p, p.joinRHS(), p.joinLHS());
		g.toSqlOn(b);
		b.closeParen();
	}

	/**
	 * Builds the subquery generator for an Exists node. It gets a fresh AstQuery carrying the
	 * node's filter and the outer query's all-streams and all-streams-and-baselines flags, with
	 * correlation paths set so the subquery can join back to the outer row.
	 */
	private SubqueryGenerator generatorFor(final Exists p, final FeaturePath corrParentVar,
			final FeaturePath corrVarTarget) {
		SubqueryGenerator g = new SubqueryGenerator(cmpms, mappingService, locale());
		AstQuery q = (AstQuery) p.createQuery();
		q.filter(p.filter());
		q.setQueryAgainstAllStreams(query().getQueryAgainstAllStreams());
		q.setQueryAgainstAllStreamsAndBaselines(query().getQueryAgainstAllStreamsAndBaselines());
		g.parentCorrelation(corrParentVar);
		g.correlation(corrVarTarget);
		g.parentQueryGenerator(parentQueryGenerator());
		// The correlated path is added as an extra path so the subquery's joins include the column
		// it must compare with the outer query.
		g.extraPaths().add(corrVarTarget.getPath());
		// Receives this generator's argument position map, so the subquery's input arguments are
		// positioned by the same map as the outer query's.
		g.argPositionMap(argPositionMap());
		g.query(q);
		return g;
	}

	/**
	 * Emits "exists (select 1 from ... x1 where ...)" testing whether the element value appears in
	 * the collection. With a join table, the join step writes both the correlation and the element
	 * match. Otherwise the target table is correlated, and an extra equi-join compares x1's
	 * collection column with the element value.
	 */
	private void addIsMemberOf(final IsMemberOf p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (p.isNot()) {
			b.space().append("not");
		}

		b.append(" exists (").append("select ").append(1).append(" from ");

		IJoinStep s = tableJoins().joinStepFor(p.getCollectionPath().getPath());
		if (s instanceof JoinStepWithJoinTable) {
			JoinStepWithJoinTable sj = (JoinStepWithJoinTable) s;
			b.append(toQualifiedName(sj.joinTable())).space().append("x1").append(" where ");
			sj.equiJoinForSubselectInIsMemberOn(b, isMemberOfSingleValueColumn(p));
		} else {
			b.append(toQualifiedName(((JoinStep) s).targetTable())).space().append("x1").append(" where ");
			((JoinStep) s).equiJoinForSubselectOn(b);
			b.append(" and ");

			String collectionPath = p.getCollectionPath().getPath();
			Column collectionCol = getColumn(collectionPath);
			// Only the left column is given; the element SQL from isMemberOfSingleValueColumn
			// supplies the other side of the equality.
			JoinRelation rel = new JoinRelation(collectionCol, (Column) null);

			rel.equiJoinOn(b, "x1", isMemberOfSingleValueColumn(p));
		}

		b.closeParen();
	}

	/**
	 * Renders the element side of IsMemberOf as SQL text and returns it as a one-entry list. A
	 * feature path becomes "alias.column" via getTableAlias, and that alias is recorded in
	 * aliasesUsed() so the outer query keeps the join. Any other element is rendered by
	 * addQueryDataElement.
	 */
	private List<String> isMemberOfSingleValueColumn(final IsMemberOf p) throws InternalRepositoryException {
		JazzStringBuilder b = new JazzStringBuilder(20);
		List<String> element = new ArrayList<String>();
		if (p.getElementPath() instanceof FeaturePath) {
			FeaturePath fp = (FeaturePath) p.getElementPath();
			String tableAlias = getTableAlias(fp);
			aliasesUsed().add(tableAlias);
			Column column = getColumn(fp.getPath());
			b.append(toQualifiedName(tableAlias, column.getDbName()));
		} else {
			addQueryDataElement(p.getElementPath(), b);
		}
		element.add(b.toString());
		return element;
	}

	/**
	 * Produces "<column> is [not] null". Inlined reference paths get their own column rendering;
	 * every other feature goes through addQueryDataElement with the extra true flag.
	 */
	private void addIsNull(final IsNull p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (isInLinedRef(p.getFeature().getPath())) {
			addInLinedRefFieldColumn(p.getFeature(), b);
		} else {
			addQueryDataElement(p.getFeature(), b, true);
		}
		b.append(" is");
		if (p.isNot()) {
			b.space().append("not");
		}
		b.append(" null").space();
	}

	/**
	 * Handles three shapes. An empty path tests the root item's type, a single-valued path tests
	 * the referenced item's type in the current row, and a multi-valued path tests through an
	 * exists subquery over the collection rows. In each case the left side is the discriminator
	 * column when the mapping has one, otherwise the database id of the mapped type; the right
	 * side comes from addIsOfTypeItemType.
	 */
	private void addIsOfType(final IsTypeOf p, final JazzStringBuilder b) throws InternalRepositoryException {
		if (p.getFeature().getPath().length() == 0) {
			IItemType rootType = p.getFeature().getPathRootItemType();
			ItemTableMap itemMap = mappingService.getTableMapFor(rootType);
			ColumnMap discrimCol = itemMap.getInheritanceDiscriminatorColumn();
			if (discrimCol != null) {
				// The empty path "" names the root table alias.
				b.append(toQualifiedName(tableJoins().tableAlias(""), discrimCol.getDbName()));
			} else {
				// Without a discriminator column a constant id is emitted, so the comparison
				// becomes constant against constant.
				b.append(ItemTypesToDBIDs.INSTANCE.getDBID(rootType));
			}

			if (p.isNot())
				b.append(" <> ");
			else
				b.append(" = ");

			addIsOfTypeItemType(p, b);
		} else {
			Path aPath = toPath(p.getFeature().getPath());
			if (aPath.isSingle()) {
				FeatureMap featureMap = aPath.getPathTerminalMap();
				ColumnMap discrimCol = aPath.getPathTerminalMap().getReferenceDiscriminatorColumn();
				if (discrimCol == null) {
					b.append(ItemTypesToDBIDs.INSTANCE.getDBID(featureMap.getEReferenceType()));
				} else {
					b.append(toQualifiedName(tableJoins().tableAlias(discrimCol.getColumn().getTable()), discrimCol
						.getDbName()));
				}
				if (p.isNot())
					b.append(" <> ");
				else
					b.append(" = ");

				addIsOfTypeItemType(p, b);
			} else {
				// For multi-valued paths the negation is placed before "exists", so the negated
				// form means no element of the collection has the given type.
				if (p.isNot()) {
					b.space().append("not");
				}

				b.append(" exists (").append("select ").append(1).append(" from ");

				IJoinStep s = tableJoins().joinStepFor(p.getFeature().getPath());
				if (s instanceof JoinStep) {
					JoinStep sj = (JoinStep) s;
					Table targetTable;
					if (s instanceof JoinStepWithJoinTable) {
						// A join-table step's rows live in its join table, so that table is
						// scanned as x1 and correlated through hiddenTableEquiJoinOn instead of
						// the usual subselect join.
						targetTable = ((JoinStepWithJoinTable) s).joinTable();
					} else {
						targetTable = sj.table();
					}
					b.append(toQualifiedName(targetTable)).space().append("x1").append(" where ");
					if (s instanceof JoinStepWithJoinTable)
						((JoinStepWithJoinTable) s).hiddenTableEquiJoinOn(b, "x1");
					else
						sj.equiJoinForSubselectOn(b);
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
					b.closeParen();
				} else {
					throw new RuntimeException("not yet implemented");
				}
			}
		}
	}

	/**
	 * Writes the type operand. A literal type name is converted to its database id, an input
	 * argument becomes a parameter, and any other element is rejected. Abstract literal types are
	 * refused with InternalRepositoryException.
	 */
	private void addIsOfTypeItemType(final IsTypeOf p, final JazzStringBuilder b) throws InternalRepositoryException {
		final FilterElement type = p.getType();

		if (type instanceof Literal) {
			ItemType aType = ItemUtil.string2ItemType(((Literal) p.getType()).getStringValue());

			if (aType.isAbstract()) {
				throw new InternalRepositoryException(NLS.bind("The IItemType parameter ''{0}'' cannot be used as the argument to an _isTypeOf predicate because ''{0}'' is an abstract type", aType.getName()));
			}

			final int id = ItemTypesToDBIDs.INSTANCE.getDBID(aType);

			b.append(id);
		} else if (type instanceof InputArg) {
			addInputArg((InputArg) type, b);
		} else {
			throw new InternalRepositoryException(NLS.bind("The filter element type \"{0}\" cannot be used as the type element in a IsTypeOf predicate.", type.getClass()));
		}
	}

	/**
	 * Resolves the "itemId" path on the root item type and returns the column name of its first
	 * column map; an empty list would raise IndexOutOfBoundsException.
	 */
	protected String itemIdColumnName() throws InternalRepositoryException {
		final Path p = new Path(mappingService, "itemId", query().getRootItemType());
		List colMaps = p.getColumnMapsForPath();
		return ((ColumnMap) colMaps.get(0)).getColumn().getDbName();
	}

	/**
	 * Case-insensitive patterns go through addIgnoreCaseLike. Otherwise a prefix test on the
	 * truncated URL column may be written first, followed by the normal "<expr> [not] like
	 * <pattern>" test.
	 */
	private void addLike(final Like p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		if (p.isIgnoreCase()) {
			addIgnoreCaseLike(p, b);
		} else {
			// The truncated URL column is only checked when the DB provider
			// needs URL hashes, JPI mappings are available and the expression
			// is a hashed URL feature.
			if (checkUriTruncatedColumn(p)) {
				addCheckUriTruncatedColumn(p,b);
			}

			addQueryDataElement(p.getExpression(), b);
			if (p.isNot())
				b.space().append("not");
			b.space().append("like").space();
			addPatternAndEscape(p, b);
		}
	}

	/**
	 * Check if the truncated URL columns needs to be added on where-clause.
	 * This happens if and only if the DB provider needs URL hashes,
	 * JPI mappings are available and the queried expression is a hashed URL.
	 */
	private boolean checkUriTruncatedColumn(final Like p) throws InternalRepositoryException {
		if (!getDbProvider().needsUrlHashes()) {
			return false;
		}

		if (!hasJPIMappings()) {
			return false;
		}

		return isUrlFeaturePath(p.getExpression());
	}

	/**
	 * Writes "alias.URL_TRUN [not] like <prefix of pattern> and ". The prefix is left(pattern, n),
	 * where n is the truncation limit if the first '%' is absent or at or beyond the limit, and
	 * otherwise that '%''s 1-based position. Example: limit 250 and pattern 'abc%x' give charindex
	 * 4, so the prefix is 'abc%'. Pattern 'abc' gives charindex 0 and left('abc', 250).
	 */
	private void addCheckUriTruncatedColumn(final Like p, final JazzStringBuilder b) throws InternalRepositoryException {
		FeaturePath path = (FeaturePath) p.getExpression();

		// get the table join path
		String mappingTablePath = tableJoins().getPathForURIMappingTableJoin(path.getPath());

		Table uriQueryTable = AbstractSqlGenerator.findURIQueryTable(mappingService);

		String urlTrunColumn = uriQueryTable.getColumnName("URL_TRUN");

		// The alias of the URI mapping table join is recorded so that join is kept in the outer
		// query.
		String alias = getAlias(mappingTablePath);
		aliasesUsed().add(alias);
		String qualifiedName = toQualifiedName(alias, urlTrunColumn);

		b.append(qualifiedName);

		if (p.isNot()) {
			b.space().append("not");
		}
		b.space().append("like").space();

		// The limit comes from the database provider and is written into the SQL as a number
		// literal.
		String truncationLimit = Integer.toString(getDbProvider().getQueryableStringColumnTruncationLimit());
		JazzStringBuilder tempBuilder = new JazzStringBuilder();

		tempBuilder.append("left(");
		// The pattern SQL is rendered once for each use inside the expression, four times in all.
		addQueryDataElement(p.getPattern(), tempBuilder);
		tempBuilder.append(", case when charindex('%', ");
		addQueryDataElement(p.getPattern(), tempBuilder);
		tempBuilder.append(") >= ").append(truncationLimit).space().append(" then ").space().
	        append(truncationLimit).space();
		tempBuilder.append("when charindex('%', ");
		addQueryDataElement(p.getPattern(), tempBuilder);
		tempBuilder.append(") = 0 ").append(" then ").
		    space().append(truncationLimit).space();
		tempBuilder.append("else charindex('%', ");
		addQueryDataElement(p.getPattern(), tempBuilder);
		tempBuilder.append(") end)");

		addPatternAndEscape(p, b, tempBuilder.toString());
		// The trailing " and " joins this prefix test to the like test that addLike writes next.
		b.space().append(" and ");
	}

	/**
	 * Renders the pattern into a separate builder first so the SQL Server branch can embed it
	 * inside REPLACE(...).
	 */
	private void addPatternAndEscape(final Like p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		JazzStringBuilder tempBuilder = new JazzStringBuilder();
		addQueryDataElement(p.getPattern(), tempBuilder);
		addPatternAndEscape(p, b, tempBuilder.toString());
	}

	/**
	 * SQL Server gets its own escaping; every other database gets the pattern followed by an
	 * optional escape clause.
	 */
	private void addPatternAndEscape(
		final Like p,
		final JazzStringBuilder b,
		final String enclosedSql)
		throws InternalRepositoryException {
		if (isSqlServer()) {
			addSqlServerPatternAndEscape(p, b, enclosedSql);
		} else {
			b.append(enclosedSql);
			addEscape(p.getEscape(), b);
		}
	}

	/**
	 * Wraps the pattern as REPLACE(pattern, N'[', N'<es>[') ESCAPE N'<es>' so each '[' in the
	 * value is matched literally. With no escape element es is "[", so pattern 'a[b' becomes
	 * 'a[[b' with escape '['. A single-quote escape is doubled to keep the N'...' literal well
	 * formed, and an input argument as escape raises InternalRepositoryException.
	 */
	private void addSqlServerPatternAndEscape(
		final Like p,
		final JazzStringBuilder b,
		final String enclosedSql)
		throws InternalRepositoryException {
		String es = null;
		b.append("REPLACE(");
		if (p.getEscape() != null) {
			if (!(p.getEscape() instanceof Literal)) {
				throw new InternalRepositoryException("An input argument as an escape char in the SQL server is not yet supported.");
			}

			es = ((Literal) p.getEscape()).getStringValue();
			if (es.equals("'"))
				es = "''";
		} else {
			es = "[";
		}

		b.append(enclosedSql).
			append(", N'[', N'").
			append(es).
			append("[') ESCAPE N'").
			append(es).
			append("'");
	}

	/**
	 * Adds nothing when no escape element is given. On Oracle the escape operand is wrapped as
	 * substr(value, 2, 1), taking only the character at position 2 of the rendered value.
	 */
	private void addEscape(final QueryDataElement anElement, final JazzStringBuilder b)
		throws InternalRepositoryException {
		if (anElement != null) {
			b.append(" escape ");
			if (isOracle()) {
				b.append(" substr(");
			}
			addQueryDataElement(anElement, b);
			if (isOracle())
				b.append(", 2, 1)");
		}
	}

	/**
	 * Upper-cases both the expression and the pattern; input-argument patterns use
	 * addUpperForIgnoreCaseLike so DB2 gets its cast. The escape clause is the plain one, with no
	 * SQL Server REPLACE handling.
	 */
	private void addIgnoreCaseLike(final Like p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		addUpper(p.getExpression(), b);
		if (p.isNot())
			b.space().append("not");
		b.space().append("like").space();
		if (p.getPattern() instanceof InputArg) {
			addUpperForIgnoreCaseLike((InputArg) p.getPattern(), b);
		} else {
			addUpper(p.getPattern(), b);
		}
		addEscape(p.getEscape(), b);
	}

	/**
	 * Upper case an argument in a like clause. This is used only by the ignore
	 * case like operators. On DB2 the parameter marker is cast to a 32k string.
	 *
	 * @param arg
	 *            input argument to upper case
	 * @param b
	 *            Java Stringbuilder to add SQL to
	 */
	private void addUpperForIgnoreCaseLike(final InputArg arg, final JazzStringBuilder b)
		throws InternalRepositoryException {
		b.append("upper(");
		if (isDB2()) {
			addString32kCastOnInputArg(arg, b);
		} else {
			addInputArg(arg, b);
		}
		b.closeParen();
	}

	/**
	 * A list without an input value source is written inline. One with a source is matched against
	 * a temporary table of the input values.
	 */
	private void addInList(final InList p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		if (p.getInputValueSource() == null) {
			// c.field in (:value1, :value2)
			// Null literals are cast to the data type of the field's column.

			addQueryDataElement(p.getField(), b);
			if (p.isNot())
				b.space().append("not");
			b.space().append(" in").openParen();
			Iterator it = p.getValues().iterator();
			while(it.hasNext()) {
				QueryDataElement each = (QueryDataElement) it.next();

				// A null literal is written as "cast( null as <type>)", where the type is the
				// database type of the field's column.
				if (each instanceof Literal && ((Literal)each).getStringValue() == null) {
					addNullCast(p.getField(), b);
				} else
					addQueryDataElement(each, b);

				if (it.hasNext())
					b.commaSpace();
			}
			b.closeParen();
		} else {
			addInListAsTempTable(p, b);
		}
	}

	/**
	 * The negation is placed before "exists". tempTables() supplies the table name for this input
	 * value source, and its INPUT_ARG_COL column is compared with the field.
	 */
	private void addInListAsTempTable(final InList p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		// exists (select 1 from qual_temp_table where qual_temp_table.input_arg_col = c.field)

		if (p.isNot())
			b.space().append("not");
		b.append(" exists (").
			append("select ").append(1).append(" from ").
			append(tempTables().get(p.getInputValueSource())).space().append("x1").
			append(" where ").
			append(toQualifiedName("x1", "INPUT_ARG_COL")).
			append(" = ");
		addQueryDataElement(p.getField(), b);
		b.closeParen();
	}

	private void addNullCast(final FeaturePath p, final JazzStringBuilder b) throws InternalRepositoryException {
		b.append("cast(")
			.append(" null")
			.append(" as ")
			.append(getColumn(p.getPath()).getDbType())
		.closeParen();
	}

	/**
	 * Key/value comparison. The key and value column paths are derived by appending ".key" and
	 * ".value" to the path, so path "props" gives "props.key" and "props.value". The output is an
	 * exists subquery over those rows, correlated by the join step, requiring key = the given key
	 * and value <op> the right side; no "not" is emitted here.
	 */
	private void addBasicComparisonStateExtension(
		final BasicComparisonStateExtension p,
		final JazzStringBuilder b) throws InternalRepositoryException {
		FeaturePath aFeaturePath = (FeaturePath) p.getLhs();
		final String aPath = aFeaturePath.getPath();
		JazzStringBuilder b1 = new JazzStringBuilder();
		b1.append(aPath).append(".key");
		final String keyPath = b1.toString();
		// Resets the builder so the same instance can build the value path.
		b1.setLength(0);
		b1.append(aPath).append(".value");
		final String valuePath = b1.toString();
		JoinStep s = (JoinStep) tableJoins().joinStepFor(aFeaturePath.getPath());
		b.append(" exists (")
			.append("select ").append(1).append(" from ")
			.append(toQualifiedName(s.table())).space().append("x1")
			.append(" where ");
		s.equiJoinForSubselectOn(b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(keyPath)).getDbName()))
			.append(" = ");
		addQueryDataElement(p.getKey(), b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(valuePath)).getDbName()));
		b.space().append(p.getOperator().getMathematicalOperator())
			.space();
		addQueryDataElement(p.getRhs(), b);
		b.closeParen();
	}

	/**
	 * Builds the same key/value subquery as the comparison variant, but tests the value column
	 * with "is [not] null". The negation applies to the value test inside the subquery, not to the
	 * exists.
	 */
	private void addIsNullStateExtension(final IsNullStateExtension p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		final String aPath = p.getFeature().getPath();
		JazzStringBuilder b1 = new JazzStringBuilder();
		b1.append(aPath).append(".key");
		final String keyPath = b1.toString();
		b1.setLength(0);
		b1.append(aPath).append(".value");
		final String valuePath = b1.toString();
		JoinStep s = (JoinStep) tableJoins().joinStepFor(aPath);
		b.append(" exists (")
			.append("select ").append(1).append(" from ")
			.append(toQualifiedName(s.table())).space().append("x1")
			.append(" where ");
		s.equiJoinForSubselectOn(b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(keyPath)).getDbName()))
			.append(" = ");
		addQueryDataElement(p.getKey(), b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(valuePath)).getDbName()));
		b.append(" is");
		if (p.isNot())
			b.space().append("not");
		b.append(" null").closeParen();
	}

	/**
	 * Tests only that a row with the given key exists; the value column is not read. Here isNot()
	 * negates the exists itself.
	 */
	private void addKeyExists(final KeyExists p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		final String aPath = p.getFeature().getPath();
		JazzStringBuilder b1 = new JazzStringBuilder();
		b1.append(aPath).append(".key");
		final String keyPath = b1.toString();
		JoinStep s = (JoinStep) tableJoins().joinStepFor(aPath);
		if (p.isNot())
			b.space().append("not");
		b.append(" exists (")
			.append("select ").append(1).append(" from ")
			.append(toQualifiedName(s.table())).space().append("x1")
			.append(" where ");
		s.equiJoinForSubselectOn(b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(keyPath)).getDbName()))
			.append(" = ");
		addQueryDataElement(p.getKey(), b);
		b.closeParen();
	}

	/**
	 * Key/value form of InList: the value column of the matching key row must be [not] in the
	 * listed values. Unlike addInList, null literals get no cast and there is no temporary-table
	 * form.
	 */
	private void addInListStateExtension(final InListStateExtension p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		final String aPath = p.getField().getPath();
		JazzStringBuilder b1 = new JazzStringBuilder();
		b1.append(aPath).append(".key");
		final String keyPath = b1.toString();
		b1.setLength(0);
		b1.append(aPath).append(".value");
		final String valuePath = b1.toString();
		JoinStep s = (JoinStep) tableJoins().joinStepFor(aPath);
		b.append(" exists (")
			.append("select ").append(1).append(" from ")
			.append(toQualifiedName(s.table())).space().append("x1")
			.append(" where ");
		s.equiJoinForSubselectOn(b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(keyPath)).getDbName()))
			.append(" = ");
		addQueryDataElement(p.getKey(), b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(valuePath)).getDbName()));
		if (p.isNot())
			b.space().append("not");
		b.space().append(" in").openParen();
		Iterator it = p.getValues().iterator();
		while (it.hasNext()) {
			addQueryDataElement((QueryDataElement) it.next(), b);
			if (it.hasNext())
				b.commaSpace();
		}
		// One paren closes the in-list and the other closes the exists subquery.
		b.closeParen().closeParen();
	}
	/**
	 * Key/value form of Like: the key row must match, and then the value column is tested by a
	 * case-insensitive or plain like. Both helpers below use alias x1.
	 */
	private void addLikeStateExtension(final LikeStateExtension p, final JazzStringBuilder b)
		throws InternalRepositoryException {
		final String aPath = ((FeaturePath) p.getExpression()).getPath();
		JazzStringBuilder b1 = new JazzStringBuilder();
		b1.append(aPath).append(".key");
		final String keyPath = b1.toString();
		b1.setLength(0);
		b1.append(aPath).append(".value");
		final String valuePath = b1.toString();
		JoinStep s = (JoinStep) tableJoins().joinStepFor(aPath);
		b.append(" exists (")
			.append("select ").append(1).append(" from ")
			.append(toQualifiedName(s.table())).space().append("x1")
			.append(" where ");
		s.equiJoinForSubselectOn(b);
		b.append(" and ")
			.append(toQualifiedName("x1", (getColumn(keyPath)).getDbName()))
			.append(" = ");
		addQueryDataElement(p.getKey(), b);
		b.append(" and ");
		if (p.isIgnoreCase()) {
			addIgnoreCaseLikeStateExtension("x1", valuePath, p, b);
		} else {
			addLikeStateExtension("x1", valuePath, p, b);
		}
		b.closeParen();
	}

	/**
	 * Upper-cases the value column and the pattern, mirroring addIgnoreCaseLike.
	 */
	private void addIgnoreCaseLikeStateExtension(
		final String alias,
		final String valuePath,
		final LikeStateExtension p,
		final JazzStringBuilder b)
		throws InternalRepositoryException {
		b.append("upper(").
		append(toQualifiedName(alias, (getColumn(valuePath)).getDbName())).append(")");
		if (p.isNot())
			b.space().append("not");
		b.space().append("like").space();
		if (p.getPattern() instanceof InputArg) {
			addUpperForIgnoreCaseLike((InputArg) p.getPattern(), b);
		} else {
			addUpper(p.getPattern(), b);
		}
		addEscape(p.getEscape(), b);
	}

	/**
	 * Plain like on the value column. The pattern and escape go through addPatternAndEscape, so
	 * SQL Server escaping applies, but the truncated URL column check does not.
	 */
	private void addLikeStateExtension(
		final String alias,
		final String valuePath,
		final LikeStateExtension p,
		final JazzStringBuilder b) throws InternalRepositoryException {
		b.append(toQualifiedName(alias, (getColumn(valuePath)).getDbName()));
		if (p.isNot())
			b.space().append("not");
		b.space().append("like").space();
		addPatternAndEscape(p, b);
	}


	/**
	 * Flattens a chain of the same operator into one parenthesised list, so nesting depth does not
	 * add parentheses. AND(AND(a, b), c) gives terms [a, b, c] and "(a and b and c)", while
	 * OR(AND(a, b), c) gives terms [AND(a, b), c] and "((a and b) or c)". At least one term is
	 * gathered from each side, so terms.get(0) always exists.
	 */
	private void addBinaryConditional(
		final BinaryConditionalExpression p,
		final JazzStringBuilder b)
		throws InternalRepositoryException {
		BinaryOp op = p.getOperator();
		List<Predicate> terms = new ArrayList<Predicate>();
		gatherANDorORTerms(p.getLhs(), op, terms);
		gatherANDorORTerms(p.getRhs(), op, terms);
		String opName = op.getOperatorName();
		b.openParen();
		addPredicate(terms.get(0), b);
		for (int ndx = 1; ndx < terms.size(); ndx++) {
			b.space();
			b.append(opName);
			b.space();
			addPredicate(terms.get(ndx), b);
		}
		b.closeParen();
	}

	/**
	 * Recurses only while the nested node has the same operator, compared with equals. A node with
	 * another operator, or a leaf, is kept whole and rendered later by addPredicate.
	 */
	private void gatherANDorORTerms(
		final Predicate p,
		final BinaryOp op,
		final List<Predicate> terms) {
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
	 * Not prefixes "not " without parentheses of its own; every other unary node is rendered
	 * inside parentheses.
	 */
	private void addUnaryConditional(
		final UnaryConditonalExpression p,
		final JazzStringBuilder b)
		throws InternalRepositoryException {
		if (p instanceof Not) {
			b.append("not").space();
			addPredicate(p.getPredicate(), b);
		} else {
			b.openParen();
			addPredicate(p.getPredicate(), b);
			b.closeParen();
		}
	}

	/**
	 * Two input arguments need a cast on the left one. When exactly one side is a hashed URL
	 * feature, the output is "((alias.URL_SHA1 <op> hash(other side)) and (lhs <op> rhs))", with
	 * the hash-column test placed before the ordinary comparison on the full values.
	 */
	private void addBasicComparison(
		final BasicComparison p,
		final JazzStringBuilder b)
		throws InternalRepositoryException {
		if (p.getLhs() instanceof InputArg && p.getRhs() instanceof InputArg) {
			addBasicComparisonTwoStringInputArgs(p, b);
			return;
		}

		if (useHashedComparison(p)) {
			b.openParen();
			// useHashedComparison is true only when exactly one side is a URL feature, so only one
			// of this block and the next one runs.
			if (isUrlFeaturePath(p.getLhs())) {
				FeaturePath lhs = (FeaturePath)p.getLhs();
				b.openParen();
				String path = tableJoins().getPathForURIMappingTableJoin(lhs.getPath());
				String alias = getAlias(path);
				aliasesUsed().add(alias);
				b.append(alias).dot();
				Table uriQueryTable = AbstractSqlGenerator.findURIQueryTable(mappingService);
				String urlColumn = uriQueryTable.getColumnName("URL_SHA1");
				b.append(urlColumn).
				  append(p.getOperator().getMathematicalOperator());

				JazzStringBuilder rhsBuilder = new JazzStringBuilder();
				addQueryDataElement(p.getRhs(), rhsBuilder);

				// The other side's SQL is wrapped in the database provider's hash conversion so it
				// can be compared with the stored hash column.
				b.append(getDbProvider().getSqlConvertToHash(rhsBuilder.toString(), true));
				b.closeParen();

				b.space().append("and").space();
			}

			if (isUrlFeaturePath(p.getRhs())) {
				FeaturePath rhs = (FeaturePath)p.getRhs();
				b.openParen();
				String path = tableJoins().getPathForURIMappingTableJoin(rhs.getPath());
				String alias = getAlias(path);
				aliasesUsed().add(alias);
				b.append(alias).dot();
				Table uriQueryTable = AbstractSqlGenerator.findURIQueryTable(mappingService);
				String urlColumn = uriQueryTable.getColumnName("URL_SHA1");
				b.append(urlColumn).
				  append(p.getOperator().getMathematicalOperator());

				JazzStringBuilder rhsBuilder = new JazzStringBuilder();
				// Mirror of the left-side case: here the left operand is hashed and compared with
				// the right feature's hash column.
				addQueryDataElement(p.getLhs(), rhsBuilder);

				b.append(getDbProvider().getSqlConvertToHash(rhsBuilder.toString(), true));
				b.closeParen();

				b.space().append("and").space();
			}

			addRegularBasicComparison(p,b);

			b.closeParen();
		} else {
			addRegularBasicComparison(p,b);
		}
	}

	/**
	 * True only when the provider needs URL hashes, JPI mappings exist, and exactly one side is a
	 * URL feature to hash. When both sides are such features, the plain comparison is used.
	 */
	private boolean useHashedComparison(final BasicComparison p) throws InternalRepositoryException {
		if (!getDbProvider().needsUrlHashes()) {
			return false;
		}
		if (!hasJPIMappings()) {
			return false;
		}

		boolean lhsIsUrlFeature = isUrlFeaturePath(p.getLhs());
		boolean rhsIsUrlFeature =  isUrlFeaturePath(p.getRhs());

		if (lhsIsUrlFeature && rhsIsUrlFeature) {
		    return false;
		}
		if (lhsIsUrlFeature) {
			return true;
		}

		if (rhsIsUrlFeature) {
			return true;
		}


		return false;
	}

	/**
	 * True only for feature paths whose feature passes ItemUtil.isURLAttributeToHash; input
	 * arguments and literals always give false.
	 */
	private boolean isUrlFeaturePath(final FilterElement element) {
		if (!(element instanceof FeaturePath)) {
			return false;
		}

		FeaturePath path = (FeaturePath) element;
		if (!ItemUtil.isURLAttributeToHash(path.getEFeature())) {
			return false;
		}

		return true;
	}

	/**
	 * If lhs and rhs are both InputArgs, the lhs argument is cast to a 32k string.
	 */
	private void addBasicComparisonTwoStringInputArgs(final BasicComparison p, final JazzStringBuilder b)
			throws InternalRepositoryException {
		b.openParen();
		addString32kCastOnInputArg((InputArg)p.getLhs(), b);
		b.space().append(p.getOperator().getMathematicalOperator())
		.space();
		addInputArg((InputArg)p.getRhs(), b);
		b.closeParen();
	}
	/**
	 * Writes "(lhs <op> rhs)". When an attribute is compared with an input argument, the
	 * attribute's column and the attribute's data type for the parameter are used. All other
	 * operand combinations go through addQueryDataElement on both sides.
	 */
	private void addRegularBasicComparison(
		final BasicComparison p,
		final JazzStringBuilder b) throws InternalRepositoryException {
		b.openParen();
		if (p.getLhs() instanceof FeaturePath
			&& ((FeaturePath) p.getLhs()).getEFeature() instanceof EAttribute
			&& p.getRhs() instanceof InputArg) {
			// attribute compared to an input argument: the argument is typed by the attribute's type
			FeaturePath featurePath = (FeaturePath) p.getLhs();
			EAttribute attribute = (EAttribute) featurePath.getEFeature();
			addFieldColumn(featurePath, b, false);
			b.space().append(p.getOperator().getMathematicalOperator())
			.space();
			InputArg arg = (InputArg) p.getRhs();
			addInputArg(arg, attribute.getEAttributeType(), b);
		} else {
			addQueryDataElement(p.getLhs(), b);
			b.space().append(p.getOperator().getMathematicalOperator())
				.space();
			addQueryDataElement(p.getRhs(), b);
		}
		b.closeParen();
	}

	/**
	 * Emits a condition only when the server is configuration aware and the root item type has a
	 * version table; otherwise it writes "1=1", which is always true. The condition is "(exists A
	 * or exists B)", and its negation is "( not exists A and not exists B)".
	 */
	private void addInConfiguration(final InConfiguration predicate, final JazzStringBuilder queryString) throws InternalRepositoryException {
		Table versionTable = mappingService.getTableMapFor(query().getRootItemType()).getVersionTable();
		if (SimpleServerDescription.INSTANCE.isConfigurationAware() && versionTable != null) {
			// Alias of the root table; its ITEM_ID column correlates both subqueries.
			String rootAlias = tableJoins().joinStepFor("").alias();

			String vtName = versionTable.getQualifiedName();
			String vtAlias = "vt1";
			String vtAlias2 = "vt2";

			Table configTable = getConfigurationTable();
			String configName = configTable.getQualifiedName();
			String configAlias = "cfg";

			queryString.space().openParen();
			if (predicate.isNot())
				queryString.space().append("not");
			queryString.append(" exists (");
			// Subquery A looks for a version row of this item with IS_CURRENT = 1 whose CONFIG_ID
			// equals the configuration argument.
			queryString.append("select ").append(1).append(" from ").append(vtName).space().append(vtAlias).append(" where ").
				openParen().
					append(vtAlias).dot().append(versionTable.getColumnName("IS_CURRENT")).append(" = ").append("1").append(" and ").
					append(vtAlias).dot().append(versionTable.getColumnName("ITEM_ID")).append(" = ").append(rootAlias).dot().append("ITEM_ID").append(" and ").
					append(vtAlias).dot().append(versionTable.getColumnName("CONFIG_ID")).append(" = ");
			addInputArg((InputArg) predicate.getConfiguration(), queryString);
			queryString.closeParen().closeParen();
			if (predicate.isNot())
				queryString.append(" and ").append("not");
			else
				queryString.append(" or ");

			queryString.append(" exists (");
			// Subquery B joins version rows to configuration rows whose parent.itemId equals the
			// version's CONFIG_ID. It keeps a row where the configuration has type 1 and the given
			// id, was created after the version, and the version's IS_CURRENT is not 2. No vt2 row
			// of the same item and configuration with IS_CURRENT = 2 may have been created between
			// the version and the configuration.
			queryString.append("select ").append(1).append(" from ").append(vtName).space().append(vtAlias)
				.append(" inner join ").append(configName).space().append(configAlias).append(" on ").append(
					configAlias).dot().append(configTable.getColumnName("parent.itemId")).append(" = ").append(vtAlias).dot().append(
						versionTable.getColumnName("CONFIG_ID"))
				.append(" where ")
				.openParen()
					.append(configAlias).dot().append(configTable.getColumnName("type")).append(" = ").append(1).append(" and ")
					.append(vtAlias).dot().append(versionTable.getColumnName("ITEM_ID")).append(" = ").append(rootAlias).dot().append("ITEM_ID").append(" and ")
					.append(configAlias).dot().append(configTable.getColumnName("itemId")).append(" = ");
				// The configuration argument is rendered a second time, once for each subquery.
				addInputArg((InputArg) predicate.getConfiguration(), queryString);
				queryString.append(" and ")
					.append(configAlias).dot().append(configTable.getColumnName("creationTime")).append(" > ").append(vtAlias).dot().append(versionTable.getColumnName("CREATED"))
					.append(" and ")
					.append(vtAlias).dot().append(versionTable.getColumnName("IS_CURRENT")).append(" <> ").append(2)
					.append(" and ")
					.append("not").append(" exists ")
						.append("(").append("select ").append(1).append(" from ").append(vtName).space().append(vtAlias2).append(" where ")
							.append(vtAlias2).dot().append(versionTable.getColumnName("ITEM_ID")).append(" = ").append(vtAlias).dot().append(versionTable.getColumnName("ITEM_ID"))
							.append(" and ")
							.append(vtAlias2).dot().append(versionTable.getColumnName("CONFIG_ID")).append(" = ").append(vtAlias).dot().append(versionTable.getColumnName("CONFIG_ID"))
							.append(" and ")
							.append(vtAlias2).dot().append(versionTable.getColumnName("IS_CURRENT")).append(" = ").append(2)
							.append(" and ")
							.append(vtAlias2).dot().append(versionTable.getColumnName("CREATED")).append(" > ").append(vtAlias).dot().append(versionTable.getColumnName("CREATED"))
							.append(" and ")
							.append(vtAlias2).dot().append(versionTable.getColumnName("CREATED")).append(" < ").append(configAlias).dot().append(configTable.getColumnName("creationTime"))
						.closeParen()
					.closeParen()
				.closeParen();
			// Closes the outer paren opened before the first exists.
			queryString.closeParen();
		} else {
			queryString.append("1=1");
		}
	}

	/**
	 * Looks up the metadata provider registered for the "com.ibm.team.vvc" package and returns the
	 * table mapped for the Configuration class.
	 */
	private Table getConfigurationTable() throws MappingException {
		IComponentMetadataProvider vvcMetadataProvider = cmpms.getProviderForPackage("com.ibm.team.vvc");
		return vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getConfiguration()).getTable();
	}
}
