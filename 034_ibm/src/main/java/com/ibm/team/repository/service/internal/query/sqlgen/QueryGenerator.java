/*
 * Generates the SQL text and output column types for a query AST, handing the from, where and
 * group/order-by clauses to sub-generators that share this object's table joins, input-arg
 * position map and read-access flag. toSqlOn first builds any common table expressions, a
 * read-access context table and state-extension order-by pivot tables, and emits them after
 * "with". It then writes the select list and the remaining clauses. The projection must be written
 * before setInnerOuterJoins, because that step reads the aliases the projection marked as used.
 * extraPaths and tableAliasPrefix must be set before the first tableJoins call, since the cached
 * TableJoins is built from them.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.OrderBy;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.internal.queryast.SelectionElement;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.emf.ecore.EClass;

public class QueryGenerator extends AbstractSqlGenerator
{



	/**
	 * Entries already placed in the select list; addExtraOrderByColumns skips order-by columns
	 * found here. For data queries it starts as the selected feature paths, and item queries add
	 * the qualified item id and state id columns.
	 */
	private HashSet fItemProjection;
	private List fExtraPaths;

	private String fTableAliasPrefix;
	private GroupAndOrderByClauseGenerator fGroupAndOrderByGen;


	public QueryGenerator(IComponentMetadataProviderManagerService cmpms,
			IMappingService mappingService, Locale aLocale)
	{
		super(cmpms, mappingService);
		locale(aLocale);
	}



	/**
	 * Returns the live, lazily created list; paths added here reach TableJoins only if added
	 * before tableJoins() first builds it.
	 */
	public List extraPaths()
	{
		if (fExtraPaths == null)
		{
			fExtraPaths = new ArrayList();
		}
		return fExtraPaths;
	}




	public HashSet itemProjection()
	{

		if (fItemProjection == null)
		{
			fItemProjection = defaultItemProjection();
		}
		return fItemProjection;
	}



	public String toSqlQuery() throws InternalRepositoryException
	{
		JazzStringBuilder b = new JazzStringBuilder();
		toSqlOn(b);
		return b.toString();

	}



	/**
	 * An empty select list means an item query, whose types come from the item columns; otherwise
	 * each select element gives one output type.
	 */
	public List outputTypes() throws InternalRepositoryException
	{
		if (query().getSelectList().isEmpty())
		{
			return outputTypesForItemQuery();
		}
		return outputTypesForDataQuery();

	}



	/**
	 * DB2 and SQL Server name the CTE column in its header, ctx(ctx_uuid); Oracle gets the bare
	 * name and readAccessControlTempTableOn aliases the selected column to ctx_uuid instead.
	 */
	private void contextTableDefOn(JazzStringBuilder b)
			throws InternalRepositoryException
	{

		if (isDB2() || isSqlServer())
		{
			b.append("ctx").openParen().append("ctx_uuid").closeParen();
		}
		if (isOracle())
		{
			b.append("ctx");
		}

	}



	/**
	 * Appends one single-arg row per contributor identity plus one more, in each database's row
	 * syntax: a values list on DB2 UDB, unioned selects from sysibm.sysdummy1 cast to char(23) on
	 * DB2 z and i, selects from dual on Oracle, and bare selects on SQL Server. With 2 identities
	 * each form yields 3 rows, joined by two commas or two unions.
	 */
	private void readAccessConstantValuesConstructionOn(JazzStringBuilder b)
			throws InternalRepositoryException
	{

		UUID[] userIdentities = TeamServiceContext.getCurrent()
				.getContributorIdentities();

		if (isDB2UDB())
		{
			b.append(" values ");

			for (int i = 0; i < userIdentities.length; i++)
			{
				b.openParen();
				addInputArg(newInputArg(4), b);
				b.closeParen().comma();

			}
			b.openParen();
			addInputArg(newInputArg(4), b);
			b.closeParen();
			return;
		}

		if (isDB2z() || isDB2i())
		{
			for (int i = 0; i < userIdentities.length + 1; i++)
			{
				b.openParen().append("select ").append("cast(");
				addInputArg(newInputArg(4), b);
				b.append(" as ").append("char(23)").closeParen();
				b.append(" from ").append(" sysibm.sysdummy1 ").closeParen();
				if (i < userIdentities.length)
				{
					b.append(" union ");
				}
			}
			return;

		}
		if (isOracle())
		{
			for (int i = 0; i < userIdentities.length + 1; i++)
			{
				b.openParen().append("select ");
				addInputArg(newInputArg(4), b);
				b.append(" from ").append(" dual ").closeParen();
				if (i < userIdentities.length)
				{
					b.append(" union ");
				}
			}
			return;

		}

		if (isSqlServer())
		{
			for (int i = 0; i < userIdentities.length + 1; i++)
			{
				b.openParen().append("select ");
				addInputArg(newInputArg(4), b);
				b.closeParen();
				if (i < userIdentities.length)
				{
					b.append(" union ");
				}
			}
			return;

		}

	}



	/**
	 * Builds the read-access CTE text: contexts reached through subcontexts whose members match
	 * the given args, unioned with contexts that directly have those members, unioned with the
	 * constant rows. Returns null when no such CTE is needed.
	 */
	private String readAccessControlTempTableOn()
			throws InternalRepositoryException
	{
		if (!hasReadAccessControlTempTable())
		{
			return null;
		}

		Table contextMemberTable = getRepoTable("CONTEXT_MEMBERS");

		Table subContextTable = getRepoTable("CONTEXT_SUBCONTEXTS");

		String contextUuidCol = contextMemberTable
				.getColumnName("CONTEXT_UUID");

		String memberUuidCol = contextMemberTable.getColumnName("MEMBER_UUID");

		String subContextUuidCol = subContextTable
				.getColumnName("SUBCONTEXT_UUID");

		UUID[] userIdentities = TeamServiceContext.getCurrent()
				.getContributorIdentities();

		JazzStringBuilder b = new JazzStringBuilder();



		contextTableDefOn(b);
		b.append(" as ").openParen();

		b
				.append("select ")
				.append("distinct ")
				.append(subContextTable.getQualifiedName())
				.append(".")
				.append(contextUuidCol);

		if (isOracle())
		{
			b.append(" as ").append("ctx_uuid");
		}

		b
				.append(" from ")
				.append(subContextTable.getQualifiedName())
				.append(" join ")
				.append(contextMemberTable.getQualifiedName())
				.append(" on ")
				.append(contextMemberTable.getQualifiedName())
				.append(".")
				.append(contextUuidCol)
				.append(" = ")
				.append(subContextTable.getQualifiedName())
				.append(".").append(subContextUuidCol).append(" where ")
				.append(contextMemberTable.getQualifiedName()).append(".")
				.append(memberUuidCol).append(" in").openParen();

		// Each member list gets one arg before the loop and one per identity, so 2 identities give
		// 3 args; with the constant rows the CTE creates three such groups, 9 args for 2
		// identities.
		addInputArg(newInputArg(4), b);
		b.commaSpace();
		for (int i = 0; i < userIdentities.length; i++)
		{
			addInputArg(newInputArg(4), b);
			if (i < userIdentities.length - 1)
			{
				b.commaSpace();
			}
		}
		b.closeParen().append().space().append(" union ").space();

		b.append("select ").append("distinct ").append(contextUuidCol).append(
				" from ").append(contextMemberTable.getQualifiedName())
				.append(" where ").append(memberUuidCol).append(" in")
				.openParen();

		addInputArg(newInputArg(4), b);
		b.commaSpace();
		for (int i = 0; i < userIdentities.length; i++)
		{
			addInputArg(newInputArg(4), b);
			if (i < userIdentities.length - 1)
			{
				b.commaSpace();
			}
		}
		b.closeParen().space().append(" union ");

		readAccessConstantValuesConstructionOn(b);

		b.closeParen();

		return b.toString();
	}



	/**
	 * Each call builds a fresh generator wired to the shared table joins, read-access flag, user
	 * context info, arg map and query.
	 */
	protected FromClauseGenerator fromClause()
			throws InternalRepositoryException
	{
		FromClauseGenerator f = new FromClauseGenerator(cmpms, mappingService);
		f.tableJoins(tableJoins());
		f.readAccessControl(readAccessControl());
		f.userSuppliedContextInfo(userSuppliedContextInfo());
		f.argPositionMap(argPositionMap());
		f.query(query());
		return f;
	}



	protected WhereClauseGenerator whereClause()
			throws InternalRepositoryException
	{
		WhereClauseGenerator w = new WhereClauseGenerator(cmpms, mappingService);
		w.query(query());
		w.tableJoins(tableJoins());
		w.argPositionMap(argPositionMap());
		w.readAccessControl(readAccessControl());
		w.parentQueryGenerator(this);
		w.tempTables(tempTables());
		return w;
	}



	/**
	 * Cached so toSqlOn, addJoinsForOrderByPivotTables and addExtraOrderByColumns all use one
	 * instance, including the positions recorded through addPosition.
	 */
	protected GroupAndOrderByClauseGenerator groupAndOrderBy()
			throws InternalRepositoryException
	{
		if (fGroupAndOrderByGen == null)
		{
			fGroupAndOrderByGen = defaultGroupAndOrderBy();
		}
		return fGroupAndOrderByGen;
	}



	private GroupAndOrderByClauseGenerator defaultGroupAndOrderBy()
			throws InternalRepositoryException
	{
		GroupAndOrderByClauseGenerator aClause = new GroupAndOrderByClauseGenerator(
				cmpms, mappingService, locale());
		aClause.query(query());
		aClause.tableJoins(tableJoins());
		aClause.readAccessControl(readAccessControl());
		return aClause;
	}



	private void beginTempTableQuery(JazzStringBuilder b)
			throws InternalRepositoryException
	{
		if (isTempTableQuery())
		{
			b.append("with ");
		}
	}



	private boolean isTempTableQuery() throws InternalRepositoryException
	{
		// True when either kind of CTE will be produced; toSqlOn reaches beginTempTableQuery only
		// when at least one CTE string exists.
		if (!hasReadAccessControlTempTable() && !hasStateExtensionOrderByTempTable())
			return false;
		return true;
	}



	private boolean hasReadAccessControlTempTable()
			throws InternalRepositoryException
	{
		// When the caller supplies context info, no read-access CTE is generated.
		if (readAccessControl() && supportsTempTableQuery()
				&& userSuppliedContextInfo() == null)
		{
			return true;
		}
		return false;
	}



	private boolean hasStateExtensionOrderByTempTable()
			throws InternalRepositoryException
	{
		if (supportsTempTableQuery()
				&& !query().getStateExtensionOrderBys().isEmpty())
		{
			return true;
		}
		return false;
	}



	public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException
	{

		// The CTE strings are built before any select text, so their input args are created first,
		// in the same order their text appears at the front of the statement.
		List tempTables = new ArrayList();

		String readAccessTempTable = readAccessControlTempTableOn();
		if (readAccessTempTable != null)
		{
			tempTables.add(readAccessTempTable);
		}
		List stateExtensionTempTables = groupAndOrderBy().stateExtensionOrderByPivotTables();
		tempTables.addAll(stateExtensionTempTables);
		// Pivot tables are registered as CTE joins here, before fromClause() reads the table
		// joins.
		addJoinsForOrderByPivotTables();


		if (tempTables.size() > 0)
		{
			beginTempTableQuery(b);
			b.commaList(tempTables.iterator());
			b.space();
		}

		b.append("select ");
		if (query().isDistinct())
		{
			b.append("distinct ");
		}

		// Aliases are cleared before the projection so setInnerOuterJoins sees only those the
		// projection used, then cleared again before the from clause.
		resetAliasesUsed();

		createProjectionClause(b);

		setInnerOuterJoins();
		resetAliasesUsed();
		fromClause().toSqlOn(b);
		whereClause().toSqlOn(b);
		groupAndOrderBy().toSqlOn(b);
		addHavingClause(b);
	}



	private void addJoinsForOrderByPivotTables() throws InternalRepositoryException
	{
		for (Iterator iter = groupAndOrderBy().pivotTables().iterator(); iter.hasNext();)
		{
			OrderByPivotTable pivotTable = (OrderByPivotTable) iter.next();
			tableJoins().addCTEJoin(pivotTable);
		}
	}



	private void addHavingClause(JazzStringBuilder b) throws InternalRepositoryException
	{
		if (query().getHaving() == null) {
			return;
		}
		b.append(" having ");
		predicateGen(query().getHaving()).toSqlOn(b);
	}



	/**
	 * For data queries, turns the leading joins, up to the earliest join whose alias the
	 * projection used, into inner joins. Example: aliases t0..t3 with t2 and t3 used give min 2,
	 * so joins 0 to 2 become inner. Nothing changes for an item query, a single alias, or when the
	 * first alias was used; an alias not in the list gives index -1, so the loop sets no join.
	 */
	private void setInnerOuterJoins() throws InternalRepositoryException
	{
		if (query().getSelectList().isEmpty()) {
			return;
		}
		List l = tableJoins().aliases();
		int min = l.size() - 1;
		if (min == 0) {
			return;
		}
		for (Iterator iter = aliasesUsed().iterator(); iter.hasNext();)
		{
			String each = (String) iter.next();
			min = Math.min(min, l.indexOf(each));
			if (min == 0) {
				return;
			}
		}

		for (int i = 0; i < min + 1; i++)
		{
			((IJoinStep) tableJoins().joins().get(i)).setToInnerJoin();
		}
	}



	private void createProjectionClause(JazzStringBuilder b)
			throws InternalRepositoryException
	{
		int n;
		if (query().getSelectList().isEmpty())
		{
			n = createItemProjectionClause(b);
		}
		else
		{
			n = createDataProjectionClause(b);
		}
		addExtraOrderByColumns(n, b);
		checkGroupByColumns();
	}



	/**
	 * A distinct query must also select its order-by columns, so each one not already projected is
	 * appended after the select list. n counts columns on from selectListSize; a DB2 locale-aware
	 * order-by records its column number through addPosition. Example: 2 selected columns and one
	 * unprojected order-by append ", col" and n becomes 3.
	 */
	private void addExtraOrderByColumns(int selectListSize, JazzStringBuilder b)
			throws InternalRepositoryException
	{

		if (!query().isDistinct() || query().getOrderBys().isEmpty())
		{
			return;
		}


		int n = selectListSize;
		for (Iterator iter = query().getOrderBys().iterator(); iter.hasNext();)
		{
			OrderBy eachOrderBy = (OrderBy) iter.next();
			String aCol = groupAndOrderBy().getQualifiedColumnNameForOrderBy(eachOrderBy);
			if (isDB2() && eachOrderBy.isUseLocale())
			{
				n++;
				b.commaSpace();
				groupAndOrderBy().addPosition(eachOrderBy, n);
				groupAndOrderBy().addLanguageAwareDB2 (eachOrderBy, b);
				continue;
			}
			else if (isSqlServer() && eachOrderBy.isUseLocale())
			{
				n++;
				b.commaSpace();
				groupAndOrderBy().addLanguageAwareSqlServer(eachOrderBy, b);
				continue;
			}
			else if (itemProjection().contains(aCol))
			{
				continue;
			}
			n++;
			b.commaSpace();
			b.append(aCol);
		}
	}



	/**
	 * Data queries must select every group-by path, else an exception is thrown; item queries and
	 * queries without group-bys are not checked.
	 */
	private void checkGroupByColumns() throws InternalRepositoryException
	{
		if (query().getGroupBys().isEmpty())
		{
			return;
		}

		if (query().getSelectList().isEmpty())
		{
			return;
		}
		for (Iterator iter = query().getGroupBys().iterator(); iter.hasNext();)
		{
			FeaturePath eachPath = (FeaturePath) iter.next();
			if (!itemProjection().contains(eachPath.getPath()))
			{
				throw new InternalRepositoryException(
						"A data query with \"group bys\" must include them in the select list.");
			}
		}

	}



	private HashSet defaultItemProjection()
	{
		HashSet aSet = new HashSet();
		for (Iterator iter = query().getSelectList().iterator(); iter.hasNext();)
		{
			Object each = iter.next();
			if (each instanceof FeaturePath)
			{
				aSet.add(((FeaturePath) each).getPath());
			}

		}
		return aSet;
	}



	/**
	 * When the query redacts, each redactable element is replaced by its redaction literal before
	 * being written; returns the number of columns written, which addExtraOrderByColumns counts on
	 * from.
	 */
	protected int createDataProjectionClause(JazzStringBuilder b)
			throws InternalRepositoryException
	{
		boolean redacting = query().getRedactionRule() == IDataQuery.RedactionRule.REDACT;
		int n = 0;
		for (Iterator iter = query().getSelectList().iterator(); iter.hasNext();)
		{
			Object o = (SelectionElement) iter.next();
			if (redacting && ((SelectionElement)o).isRedactable() )
			{
				o = ((SelectionElement)o).getRedactionLiteral();
			}

			addQueryDataElement((QueryDataElement) o, b);
			n++;
			if (iter.hasNext())
			{
				b.append(", ");
			}
		}
		return n;
	}



	protected List outputTypesForDataQuery() throws InternalRepositoryException
	{
		Iterator it = query().getSelectList().iterator();
		List out = new ArrayList();

		while (it.hasNext()) {
			QueryDataElement each = (QueryDataElement) it.next();
			out.add(getJdbcType(each));
		}

		return out;
	}



	/**
	 * A set target path selects the target class and table map in place of the root; types are
	 * listed as state id, item id, then the discriminator for inheritance hierarchies.
	 */
	private List outputTypesForItemQuery() throws InternalRepositoryException
	{

		EClass aClass = query().getTargetPath() == null ? query()
				.getRootEClass()  : targetEClass();

		ItemTableMap aTableMap = query().getTargetPath() == null ? rootTableMap()
				: targetTableMap();

		List out = new ArrayList();
		out.add(getJdbcType(aClass, "stateId"));
		out.add(getJdbcType(aClass, "itemId"));
		if (aTableMap.isInheritanceHierarchy()) {
			out.add(getJdbcType(aTableMap
					.getInheritanceDiscriminatorColumn().getJdbcType()));
		}
		return out;
	}



	/**
	 * Writes the item id and state id columns of the root or target alias, plus the discriminator
	 * for inheritance hierarchies, and returns the count, 2 or 3. Only the two id columns are
	 * recorded in itemProjection.
	 */
	private int createItemProjectionClause(JazzStringBuilder b)
			throws InternalRepositoryException
	{
		int n = 0;

		ItemTableMap aTableMap = query().getTargetPath() == null ? rootTableMap()
				: targetTableMap();

		String alias = getAlias(query().getTargetPath() == null ? ""
				: query().getTargetPath().getPath());

		String aCol = toQualifiedName(alias, resultItemIdColumnName());
		b.append(aCol);
		n++;
		itemProjection().add(aCol);



		aCol = toQualifiedName(alias, resultStateIdColumnName());
		b.append(", ").append(aCol);
		n++;
		itemProjection().add(aCol);

		if (aTableMap.isInheritanceHierarchy()) {
			b.append(", ").append(
					toQualifiedName(alias, aTableMap
							.getInheritanceDiscriminatorColumn().getDbName()));
			n++;
		}

		return n;
	}



	protected String tableAliasPrefix()
	{
		return fTableAliasPrefix;
	}



	public void tableAliasPrefix(String anAlias)
	{
		fTableAliasPrefix = anAlias;
	}



	/**
	 * Uses the first column mapped for the stateId path of the query's return type.
	 */
	private String resultStateIdColumnName()
			throws InternalRepositoryException
	{

		Path p = new Path(mappingService, "stateId", query()
				.getReturnType());
		List colMaps = p.getColumnMapsForPath();
		return ((ColumnMap) colMaps.get(0)).getColumn().getDbName();
	}

	/**
	 * Built once from extraPaths and tableAliasPrefix, so setting the prefix after this first call
	 * does not reach the cached joins.
	 */
	protected TableJoins tableJoins() throws InternalRepositoryException
	{
		if (super.tableJoins() == null)
		{
			tableJoins(new TableJoins(mappingService, cmpms.getMediatorDependencies().hasJPIMappings(), query(),
					        extraPaths(), tableAliasPrefix(), cmpms.getDbProvider().needsUrlHashes()));

		}

		return super.tableJoins();
	}


}
