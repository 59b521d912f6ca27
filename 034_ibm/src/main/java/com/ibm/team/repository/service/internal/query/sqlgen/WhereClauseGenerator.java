package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.util.List;

/**
 * Generate WHERE clause of the generated query.
 * 
 * The "where" keyword is emitted only once, and only when at least one condition follows it. The
 * actual boolean expressions of the WHERE clause are represented by
 * <code>sqlgen.PredicateGenerator</code>. <code>WhereClauseGenerator</code> is just the manager and
 * generates the where keyword and any filters imposed on the query automatically. These include the
 * discriminator filter and configuration-aware type filters.
 * 
 * An instance of <code>WhereClauseGenerator</code> is also responsible for adding the join
 * condition, which is AND-ed to any predicate defined by the query if the query is a subquery. The
 * join condition uses column/table names of the parent query.
 * 
 * For non-subqueries returning an item other than the root item type without a select list, rows
 * whose result item id is null are removed.
 * 
 * TODO This WhereClauseGenerator should immediately process pseudo-constants and treat them as
 * constants, even if they contain arguments.
 */
public class WhereClauseGenerator extends AbstractSqlGenerator {
    /**
     * Whether the where keyword has already been emitted
     **/
    private boolean whereFlag = false;

    private QueryGenerator parentQueryGenerator;
    private FeaturePath parentCorrelation;
    private FeaturePath correlation;

    public WhereClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService) {
        super(cmpms, mappingService);
    }

    @Override
    public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException {
        // The order of these steps matters. The discriminator filter calls addWhere rather than
        // addWhereOrAnd, so it must run first, while nothing has been written yet. Each later step
        // writes " and " once the keyword is out. The query's own filter comes last and is skipped
        // when absent, so with no automatic condition and no filter no WHERE clause is written at
        // all.
        addDiscriminatorFilterIfNecessary(b);
        addNullResultRowRemovalForItemQueryIfNecessary(b);
        addJoinConditionIfNecessary(b);
        addConfigurationFilterIfNecessary(b);
        if (query().getFilter() == null) {
            return;
        }
        addFilter(b);
    }

    /**
     * TODO: How do we know that this kind of query was translated into a subquery in the process of
     * table expression generation?
     */

    private void addNullResultRowRemovalForItemQueryIfNecessary(JazzStringBuilder b)
            throws InternalRepositoryException {
        // Subqueries never get the not-null check, whatever their return type.
        if (isSubquery()) {
            return; // TODO: What if subquery comes from non-scalar path?
        }
        // Applies only when there is no select list and the return type differs from the root item
        // type. It writes "<alias>.<result item id column> is not null", using the alias of the
        // target path's table.
        if (query().getSelectList().isEmpty() && !query().getReturnType().equals(query().getRootItemType())) {
            addWhereOrAnd(b);
            String alias = tableJoins().tableAlias(query().getTargetPath().getPath());
            b.append( //
                    toQualifiedName(
                        alias,
                        resultItemIdColumnName()
                    )
                ).append(
                    " is"
                ).space(
                ).append(
                    "not"
                ).append(
                    " null"
                );
        }
    }

    private void addDiscriminatorFilterIfNecessary(JazzStringBuilder b) throws InternalRepositoryException {
        // The discriminator goes here only when the table joins report it belongs in WHERE.
        if (!tableJoins().hasDiscriminatorInWhereClause()) {
            return; // Everything is in the FROM clause
        }
        // addWhere, not addWhereOrAnd, relies on this being the first condition written by
        // toSqlOn.
        addWhere(b);
        DiscriminatorCollection dc = tableJoins().rootTableExpression().discriminators();
        // Aliasing to the root table expression qualifies the discriminator columns with the root
        // alias.
        dc.alias(tableJoins().rootTableExpression().alias());
        dc.addDiscriminator(b);
    }

    /**
     * Writes one AND-ed condition per version-table join; other joins add nothing. Querying
     * against all streams keeps only current rows, whatever the configuration. Otherwise the
     * context configuration decides, and having none set throws.
     */
    private void addConfigurationFilterIfNecessary(JazzStringBuilder b) throws InternalRepositoryException {
        for (final IJoinStep joinStep : tableJoins().joins()) {
            if (!joinStep.isVersionTableJoin()) {
                continue;
            }
            addWhereOrAnd(b);
            String versionTableAlias = joinStep.alias();
            if (query().getQueryAgainstAllStreams()) {
                addAllWorkspaceFilter(b, versionTableAlias);
            } else {
                IConfiguration config = TeamServiceContext.getCurrent().getConfiguration();
                if (config == null) {
                    throw new InternalRepositoryException(
                            "Attempt to query config-aware type with no configuration set in the team service context."); //$NON-NLS-1$
                }
                if (config.isStream()) {
                    addStreamConfigurationFilter(b, versionTableAlias, joinStep.includeCommonConfiguration());
                } else if (config.isBaseline()) {
                    // The baseline filter needs the version table's name for its correlated
                    // subquery, and the alias of the preceding join step for the item id it
                    // correlates on.
                    String qualifiedTableName = joinStep.table().getQualifiedName();
                    String queryableTableAlias = joinStep.previous().alias();
                    addBaselineConfigurationFilter(b, versionTableAlias, qualifiedTableName, queryableTableAlias,
                            joinStep.includeCommonConfiguration());
                }
            }
        }
    }

    private void addAllWorkspaceFilter(JazzStringBuilder b, String versionTableAlias) {
        b.append(
            toQualifiedName(
                versionTableAlias,
                "IS_CURRENT"
            )
        ).append(
            " = "
        ).append(
            "1"
        );
    }

    /**
     * Writes "((CONFIG_ID = ? and IS_CURRENT = 1) or CONFIG_ID is null)". With the common
     * configuration, the first test becomes "(CONFIG_ID = ? or CONFIG_ID = '<common id>')". The
     * outer parentheses keep the OR from leaking into the surrounding ANDs.
     */
    private void addStreamConfigurationFilter(JazzStringBuilder b, String versionTableAlias, boolean includeCommonConfiguration) {
        IConfiguration config = TeamServiceContext.getCurrent().getConfiguration();
        b.append(
            "(" //$NON-NLS-1$
        ).append(
            "("  //$NON-NLS-1$
        );
        if (includeCommonConfiguration) {
            b.append(
               "(" //$NON-NLS-1$
            ).append(
                toQualifiedName(
                    versionTableAlias,
                    "CONFIG_ID"
                )
            ).append(
                " = "
            );
            // The configuration item id is bound as an input argument. The common configuration id
            // is written inline as a quoted literal.
            addInputArg(
                newInputArgWithValue(
                    4, 
                    config.getItemId()
                ), 
                b
            );
            b.append(
                " or " //$NON-NLS-1$
            ).append(
                toQualifiedName(
                    versionTableAlias,
                    "CONFIG_ID"
                )
            ).append(
                " = "
            ).append(
                "'"
            ).append(
                TeamServiceContext.COMMON_CONFIG_ID.getUuidValue()
            ).append(
                "'"
            ).append(
                ")" //$NON-NLS-1$
            );
        }
        else {
            b.append(
                toQualifiedName(
                    versionTableAlias,
                    "CONFIG_ID"
                )
            ).append(
                " = "
            );
            addInputArg(
                newInputArgWithValue(
                    4, 
                    config.getItemId()
                ), 
                b
            );
        }
        b.append(
            " and " //$NON-NLS-1$
        ).append(
            toQualifiedName(
                versionTableAlias,
                "IS_CURRENT"
            )
        ).append(
            " = "
        ).append(
            "1"
        ).append(
            ")" //$NON-NLS-1$
        )
        .append(
            " or " //$NON-NLS-1$
        ).append(
            toQualifiedName(
                versionTableAlias,
                "CONFIG_ID"
            )
        ).append(
            " is"
        ).append(
            " null"
        ).append(
            ")" //$NON-NLS-1$
        );
    }

    /**
     * A row qualifies when it belongs to the baseline's parent configuration and was created
     * before the baseline. No other row of the same item in that configuration may be created
     * after it and still before the baseline. So this picks the newest version as of the baseline.
     * With versions created at t1 < t2 < t3 and the baseline created between t2 and t3, only the
     * t2 row passes. Rows with a null CONFIG_ID also pass.
     */
    private void addBaselineConfigurationFilter(JazzStringBuilder b, String versionTableAlias, String qualifiedTableName, String queryableTableAlias, boolean includeCommonConfiguration)
            throws InternalRepositoryException {
        IConfiguration config = TeamServiceContext.getCurrent().getConfiguration();

        // This extra parenthesis is opened only with the common configuration and closed after the
        // common branch. Either way the whole filter stays one parenthesized term.
        if (includeCommonConfiguration) {
            b.append(
                "("
            );
        }

        b.append(
            "(" //$NON-NLS-1$
        ).append(
            "(" //$NON-NLS-1$
        ).append(
            toQualifiedName(
                versionTableAlias,
                "CONFIG_ID"
            )
        ).append(
            " = "
        );
        addInputArg(
            newInputArgWithValue(
                4, 
                config.getParent().getItemId()
            ),
            b
        );
        b.append(
            " and " //$NON-NLS-1$
        ).append(
            toQualifiedName(
                versionTableAlias,
                "CREATED"
            )
        ).append(
            " < "
        );
        addInputArg(
            newInputArgWithValue(
                3, 
                config.getCreationTime()
            ), 
            b
        );
        // Columns inside the subquery are unqualified, so they refer to its own table. The outer
        // side is qualified by alias: the item id column on the preceding join step and
        // CONFIG_ID/CREATED on the version table.
        b.append(
            " and " //$NON-NLS-1$
        ).append(
            "not"
        ).append(
            " exists (" //$NON-NLS-1$
        ).append(
            "select " //$NON-NLS-1$
        ).append(
            "*" //$NON-NLS-1$
        ).append(
            " from " //$NON-NLS-1$
        ).append(
            qualifiedTableName
        ).append(
            " where " //$NON-NLS-1$
        ).append(
            "ITEM_ID"
        ).append(
            " = "
        ).append(
            toQualifiedName(
                queryableTableAlias,
                itemIdColumnName()
            )
        ).append(
            " and " //$NON-NLS-1$
        ).append(
            "CONFIG_ID"
        ).append(
            " = "
        ).append(
            toQualifiedName(
                versionTableAlias,
                "CONFIG_ID"
            )
        ).append(
            " and " //$NON-NLS-1$
        ).append(
            "CREATED"
        ).append(
            " > "
        ).append(
            toQualifiedName(
                versionTableAlias,
                "CREATED"
            )
        ).append(
            " and " //$NON-NLS-1$
        ).append(
            "CREATED"
        ).append(
            " < "
        );
        // The same creation time is bound a second time as a separate input argument.
        addInputArg(
            newInputArgWithValue(
                3, 
                config.getCreationTime()
            ), 
            b
        );
        b.append(
            ")" //$NON-NLS-1$
        ).append(
            ")" //$NON-NLS-1$
        );

        // Common configuration rows qualify only when current, as in the stream filter.
        if (includeCommonConfiguration) {
        b.append(
            " or "
        ).append(
            "(" //$NON-NLS-1$
        ).append(
            toQualifiedName(
                versionTableAlias,
                "CONFIG_ID"
            )
        ).append(
            " = " //$NON-NLS-1$
        ).append(
            "'"
        ).append(
            TeamServiceContext.COMMON_CONFIG_ID.getUuidValue()
        ).append(
            "'"
        ).append(
            " and " //$NON-NLS-1$
        ).append(
            toQualifiedName(
                versionTableAlias,
                "IS_CURRENT"
            )
        ).append(
            " = "
        ).append(
            "1"
        ).append(
            ")" //$NON-NLS-1$
        ).append(
            ")" //$NON-NLS-1$
        );
        }

        b.append(
                " or "         //$NON-NLS-1$
            ).append(
                toQualifiedName(
                    versionTableAlias,
                    "CONFIG_ID"
                )
            ).append(
                " is"
            ).append(
                " null"
            ).append(
                ")"    //$NON-NLS-1$
            );
        
    }

    private String itemIdColumnName() throws InternalRepositoryException {
        // Column name of the itemId feature of the root item type
        Path p = new Path(mappingService, "itemId", query().getRootItemType());
        List colMaps = p.getColumnMapsForPath();
        // Only the first column map of the root type's itemId path is used.
        return ((ColumnMap) colMaps.get(0)).getColumn().getDbName(); // we know query is from root
    }

    /**
     * Add filter (boolean predicate), preceded by the where keyword or an and as needed.
     */
    protected void addFilter(JazzStringBuilder b) throws InternalRepositoryException {
        // toSqlOn calls this only when the filter is non-null.
        addWhereOrAnd(b);
        if (query().getFilter() != null) {
            predicateGen(query().getFilter()).toSqlOn(b);
        }
    }

    private void addWhere(JazzStringBuilder b) {
        // whereFlag is never cleared, so an instance writes the keyword at most once over its
        // lifetime.
        if (!whereFlag) {
            b.append(" where ");
            whereFlag = true;
        }
    }

    private void addWhereOrAnd(JazzStringBuilder b) {
        if (!whereFlag) {
            addWhere(b);
        } else {
            b.append(" and ");
        }
    }

    /**
     * <code>WhereClauseGenerator</code> gets a reference to the query generator of the parent query
     * if the query being translated is a subquery. It is used to generate the join condition that
     * correlates the subquery with the parent table expression.
     */
    public void parentQueryGenerator(QueryGenerator g) {
        parentQueryGenerator = g;
    }

    /**
     * The join condition is set if the query being translated is a subquery. Serves as a signal
     * to generate the join condition that correlates the subquery with the parent table
     * expression.
     */
    protected void joinCondition(FeaturePath parent, FeaturePath target) {
        // Both paths must be non-null for isSubquery to report true and for the join condition to
        // be written.
        parentCorrelation = parent;
        correlation = target;
    }

    /**
     * Tell whether query is subquery, which is true if join condition has been set
     */
    public boolean isSubquery() {
        if ((parentCorrelation != null) && (correlation != null)) {
            return true;
        }
        return false;
    }

    private void addJoinConditionIfNecessary(JazzStringBuilder b) throws InternalRepositoryException {
        if (!isSubquery()) {
            return;
        }
        // Writes "<subquery alias>.<column> = <parent alias>.<column>". The parent side is
        // resolved through the parent generator, because its aliases belong to the parent query's
        // table joins.
        addWhereOrAnd(b);
        b.append( //
            toQualifiedName(
                tableJoins().tableAlias(correlation.getPath()),
                getColumnName(correlation.getPath())
            )
        ).append(" = "
        );
        b.append(
            parentQueryGenerator.toQualifiedName(
                parentQueryGenerator.tableJoins().tableAlias(parentCorrelation.getPath()),
                parentQueryGenerator.getColumnName(parentCorrelation.getPath())
            )
        );
    }

    @Override
    protected PredicateGenerator predicateGen(Predicate aPred) throws InternalRepositoryException {
        // A new generator is made per predicate. It shares this query, table joins, argument
        // position map, temp tables and parent generator, so the predicate SQL uses the same
        // aliases and argument map as the conditions above.
        PredicateGenerator p = new PredicateGenerator(cmpms, mappingService);
        p.query(query());
        p.tableJoins(tableJoins());
        p.argPositionMap(argPositionMap());
        p.predicate(aPred);
        p.readAccessControl(readAccessControl());
        p.parentQueryGenerator(parentQueryGenerator);
        p.tempTables(tempTables());
        return p;
    }
}
