/*
 * Generates the SQL join for one step of a query path. It holds the step's table, an optional
 * version table, the step's alias and path, a leaf flag and optional discriminators. markInclusion
 * decides whether the step's join can be left out. The joinTableOn overloads write the step's
 * FROM-clause fragment. When a version table is set, dynamicVersionTableJoinOn wraps the table in
 * a derived select that keeps only the rows visible in the query's configuration scope. Subclasses
 * must call table, and optionally versionTable and discriminators, before joinTableOn runs,
 * because it reads those fields directly.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.vvc.InvalidConfigurationException;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

abstract public class AbstractJoinStep implements ISqlGenerator,IJoinStep {
	
	/**
	 * Used to build Path objects in newPath and to look up the Configuration table maps in
	 * dynamicVersionTableJoinOn.
	 */
	final protected IMappingService mappingService;

	// alias must be unique in the sql
	private final String alias;
	// dot separated attribute names, from itemtop -> target
	private final String path;
	/**
	 * Null until a subclass calls table(Table), and joinTableOn dereferences it, so it must be set
	 * first.
	 */
	private Table table;

	/**
	 * A non-null value is the only thing that sends joinTableOn to dynamicVersionTableJoinOn
	 * instead of a plain table reference.
	 */
	private Table versionTable;

	/**
	 * Starts true, and setNotLeaf is the only writer, so once cleared it stays false.
	 */
	private boolean isLeaf = true;
	/**
	 * Null means joinTableOn adds no discriminator filter.
	 */
	private DiscriminatorCollection discriminators;
	
	protected AbstractJoinStep(IMappingService mappingService, String alias, String path) {
		this.mappingService = mappingService;
		this.alias = alias;
		this.path = path;
	}

	protected void table(Table t) {
		table = t;
	}
	
	/**
	 * Set the version table if this step is a content join
	 * @param t
	 */
	protected void versionTable(Table t) {
		versionTable = t;
	}
	
	public Table table() {
		return table;
	}

	protected Table versionTable(){
		return versionTable;
	}

	public String alias() {
		return alias;
	}

	public String path() {
		return path;
	}
	
	public DiscriminatorCollection discriminators() {
		return discriminators;
	}
	
	public void discriminators(DiscriminatorCollection c) {
		discriminators = c;
	}

	/**
	 * Produces text such as "SomeStep(owner.name, t2)" from the class's simple name, path and
	 * alias.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(getClass().getSimpleName());
		b.append("(").append(path()).append(", ").append(alias()).append(")"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		return b.toString();
	}
	
	/**
	 * Together with the no-op doNotInclude below, this keeps the base step always included, so
	 * markInclusion has no effect unless a subclass overrides both methods.
	 */
	public boolean isIncluded() {
		return true;
	}

	public void doNotInclude() {
	    // the default implementation is always included
	}

	public boolean isLeaf() {
	    return isLeaf;
	}

	public void setNotLeaf() {
	    isLeaf = false;
	}

	public boolean isRoot() {
	    return false;
	}
	
    /**
     * Returns as soon as any path needs this join, which leaves the step included. doNotInclude
     * runs only when every path passes one of the `continue` branches, and an empty list reaches
     * it at once. The list's elements are cast to String.
     */
    public void markInclusion(IItemType start, List paths, AstQuery aQuery) throws InternalRepositoryException {
        for (Iterator it = paths.iterator(); it.hasNext();) {
            Path p = newPath((String)it.next(), start);
            // An attribute path needs no join only if it is a primary key, is not preceded by a
            // many step and is not a generic primary key.
            if (p.isAttribute()) {
                if (!p.isPrimaryKey()) return;    // non-key attribute
                if (p.isPreviousManyStep()) return;
                if (p.isGenericPrimaryKey()) return;
                continue;
			} else if (aQuery.isPathUsedInOrderBy(p.path())) {
				return; // this path is used in an order by statement
            } else if (!p.isMany()) {
            	if(!p.isInLinedRef())
            		return; // non-inline ref
            	else if(isTargetPathForItemQuery(aQuery, p))
            		return; // target path for an item query
            	else if(p.isGeneric())
            		return; // generic inline ref
                continue;
            } else if (aQuery.isOnlyInPredicateThatDoesntNeedJoins(p.path())) {
                continue;
            } else if (aQuery.isOnlyInStateExtensionPredicates(p.path())) {
                continue;
            }
            // Any other many-valued path keeps the join.
            return;
        }
        doNotInclude();
    }
    
	/**
	 * A query counts as an item query here only when its select list is empty. It is then true
	 * just when a target path exists and p matches it.
	 */
	private boolean isTargetPathForItemQuery(AstQuery q, Path p) {
		if(!q.getSelectList().isEmpty())
			return false;
		if(q.getTargetPath() != null)
			return p.isSameAs(q.getTargetPath().getPath());
		return false;
	}


    /**
     * Drops everything up to and including the first dot, so "item.owner.name" becomes
     * "owner.name". With no dot, indexOf gives -1 and substring(0) keeps the whole string.
     */
    private Path newPath(String complexPath, IItemType start) {
        int beginIndex = complexPath.indexOf("."); //$NON-NLS-1$
        String simplePath = complexPath.substring(beginIndex+1);
        return new Path(mappingService,simplePath,start);
    }

    /**
     * Defaults to a non-inner join, and the base setToInnerJoin below changes nothing.
     */
    public boolean isInnerJoin() {
        return false;
    }

    public void setToInnerJoin() {
    }

	/**
	 * When a subclass returns true, the stream and baseline filters also accept versions whose
	 * config id is the common configuration id.
	 */
	public boolean includeCommonConfiguration() {
		return false;
	}

	/**
	 * Helper method to generate appropriate from clause join syntax.
	 *
	 * @param callback - the from clause generator calling this helper
	 * @param ignoreDiscriminator - ignore the discriminator when forming the from statement.
	 */
	protected void joinTableOn(FromClauseGenerator callback, boolean ignoreDiscriminator, JazzStringBuilder b) throws InternalRepositoryException {
		// ignoreDiscriminator passes null, so the version subselect then adds no type filter.
		if(versionTable != null) {
			dynamicVersionTableJoinOn(callback, table, versionTable, alias, (ignoreDiscriminator ? null : discriminators()), includeCommonConfiguration(), mappingService, b);
		}
		else {
			// Without a version table, discriminators wrap the table as "(select * from <table>
			// <discriminator alias> where <discriminator>)" so the filter applies inside the
			// subselect.
			if(!ignoreDiscriminator && discriminators() != null) {
				b.openParen().append("select ").append("*").append(" from ");
				joinTableOn(table(), callback, b);
				b.space().append(discriminators().alias()).append(" where ");
				discriminators().addDiscriminator(b);
				b.closeParen();
			}else { 
				joinTableOn(table(), callback, b);	
			}
		}
	}
	
	/**
	 * A table is routed through the read-access-control writer only when that control is on and
	 * the callback reports a context id for the table; otherwise the bare qualified name is
	 * written.
	 */
	protected void joinTableOn(Table tableToUse, FromClauseGenerator callback, JazzStringBuilder b) throws InternalRepositoryException {
		if (callback.readAccessControl()) {
			if (callback.hasContextId(tableToUse)) {
				callback.addQualifiedTableForReadAccessControl(tableToUse, b);
			}else {
				b.append(tableToUse.getQualifiedName());
			}
		}else {
			b.append(tableToUse.getQualifiedName());
		}
	}

	/**
	 * Opens "(select <alias>q.* from <query table> <alias>q inner join <version table> <alias>v on
	 * stateId = STATE_ID". Every branch below must close that parenthesis or throw. Aliases come
	 * from the step alias, so "t1" gives t1q, t1v, t1s and t1cfg. When discriminators are applied,
	 * their alias is reset to qAlias, which changes the collection the caller passed in.
	 */
	protected static void dynamicVersionTableJoinOn(AbstractSqlGenerator gen, Table queryTable, Table versionTable, String alias, DiscriminatorCollection discriminators, boolean includeCommonConfig, IMappingService mappingService, JazzStringBuilder b) throws InternalRepositoryException {
		String qAlias = alias + "q";
		String vAlias = alias + "v";
		String sAlias = alias + "s";
        String configAlias= alias + "cfg";
        String qStateIdCol = queryTable.getColumnName("stateId");
		String vStateIdCol = versionTable.getColumnName("STATE_ID");
		String vConfigIdCol = versionTable.getColumnName("CONFIG_ID");
		String vIsCurrentCol = versionTable.getColumnName("IS_CURRENT");

		Table subconfigTable = null;
		String sItemIdCol = null;
		String sParentIdCol = null;

		b.append("(select ").append(qAlias).append(".* from ").append(queryTable.getQualifiedName())
		  .append(" ").append(qAlias).append(" inner join ").append(versionTable.getQualifiedName())
		  .append(" ").append(vAlias).append(" on ").append(qAlias).append(".").append(qStateIdCol).append(" = ").append(vAlias).append(".").append(vStateIdCol);
	
		// Subconfigurations table only required for fine grain components
		if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			// With fine-grained components on, the child table of Configuration whose feature is
			// named "subconfigurations" is found, and the build fails if there is none. Versions
			// join on CONFIG_ID = s.itemId, and the later filters compare s.JZ_PARENT_ID with the
			// configuration id.
			EClass configEClass = ItemUtil.getEClass("Configuration", "com.ibm.team.vvc");
			ItemTableMap configTableMap = mappingService.getTableMapForEClass(configEClass);
			List<ChildTableMap> configChildTableMaps = new ArrayList<ChildTableMap>(3);
			configTableMap.collectChildTables(configChildTableMaps);
			for (ChildTableMap configChildTableMap : configChildTableMaps) {
				if ("subconfigurations".equals(configChildTableMap.getFeatureMap().getFeature().getName())) {
					subconfigTable = configChildTableMap.getTable();
					break;
				}
			}
			if (subconfigTable == null) {
				throw new InternalRepositoryException("Could not find subconfigTable");
			}
			
			sItemIdCol = subconfigTable.getColumnName("itemId");
			sParentIdCol = subconfigTable.getColumnName("JZ_PARENT_ID");
			// join to the subconfigurations table
	    	b.append(" inner join ").append(subconfigTable.getQualifiedName()).append(" ").append(sAlias)
	  			.append(" on ").append(vAlias).append(".").append(vConfigIdCol)
	  			.append(" = ").append(sAlias).append(".").append(sItemIdCol);
		}
		
		// Builds two selects joined by UNION ALL, and each gets its own discriminator filter. The
		// second select repeats the query and version joins but not the subconfigurations join,
		// and it is the one with the NOT EXISTS test on versions of the same item and config.
		if(gen.query().getQueryAgainstAllStreamsAndBaselines()) {
            // Current versions in streams, plus versions in streams that were current when a
            // child baseline of that stream was created.
			String v2Alias = vAlias+"2";
			EClass configEClass = ItemUtil.getEClass("Configuration", "com.ibm.team.vvc");
			Table configTable = mappingService.getTableMapForEClass(configEClass).getTable();
			String configTableName = configTable.getQualifiedName();
			String configCreationTimeCol=configTable.getColumnName("creationTime");
			String configParentItemIdCol=configTable.getColumnName("parent.itemId");
			String configTypeCol=configTable.getColumnName("type");
			String configItemIdCol=configTable.getColumnName("itemId");
			String queryTableName = queryTable.getQualifiedName();
			String versionTableName = versionTable.getQualifiedName();
			String vCreatedCol = versionTable.getColumnName("CREATED");
			String vItemIdCol = versionTable.getColumnName("ITEM_ID");
			b.append(new String[]{//
					" inner join ",// 		
						configTableName," ",configAlias,//
						" on ",vAlias, "." , vConfigIdCol, "=",configAlias,".",configItemIdCol,//
				    " where ",configAlias,".",configTypeCol,"=0",//
					" and ",vAlias,".",vIsCurrentCol,"=1"});//
				if(discriminators!=null) {
					b.append(" and ");
					discriminators.alias(qAlias);
					discriminators.addDiscriminator(b);
				}
				b.append(" union all ");
				b.append(new String[]{//
					"select ",qAlias, ".* ",//
						" from "+queryTableName," ",qAlias, //
							" inner join "+versionTableName," ",vAlias,
							" on ",qAlias,".",qStateIdCol,"=",vAlias,".",vStateIdCol,//
							" inner join ",configTableName," ",configAlias,//
								" on ",configAlias,".",configParentItemIdCol,"=",vAlias,".",vConfigIdCol,//
					" where ",configAlias,".",configTypeCol,"=1",//
						" and ",configAlias,".",configCreationTimeCol,">",vAlias,".",vCreatedCol,//
						" and ",vAlias,".",vIsCurrentCol,"= 1",//
						" and "+"not"+" exists (","select ","1"+" from ",versionTableName," ",v2Alias,
							" where ",v2Alias,".",vItemIdCol,"=",vAlias,".",vItemIdCol, 
							 " and ",v2Alias,".",vConfigIdCol,"=",vAlias,".",vConfigIdCol,//
						     " and ",v2Alias,".",vIsCurrentCol,"=2",// 
						     " and ",v2Alias,".",vCreatedCol,">",vAlias,".",vCreatedCol,//
						     " and ",v2Alias,".",vCreatedCol,"<",configAlias,".",configCreationTimeCol,")"});
						if(discriminators!=null) {
							b.append(" and ");
							discriminators.alias(qAlias);
							discriminators.addDiscriminator(b);
						}
				b.append(")");
		}else if(gen.query().getQueryAgainstAllStreams()){
			EClass configEClass = ItemUtil.getEClass("Configuration", "com.ibm.team.vvc");
			Table configTable = mappingService.getTableMapForEClass(configEClass).getTable();
			String configTableName = configTable.getQualifiedName();
		
			String configItemIdCol=configTable.getColumnName("itemId");
			String configTypeCol=configTable.getColumnName("type");

			b.append(new String[]{//
					" inner join ",// 		
						configTableName," ",configAlias,//
						" on ",vAlias, "." , vConfigIdCol, "=",configAlias,".",configItemIdCol,//
				    " where ",configAlias,".",configTypeCol,"=0",//
					" and ",vAlias,".",vIsCurrentCol,"=1"});//
				if(discriminators!=null) {
					b.append(" and ");
					discriminators.alias(qAlias);
					discriminators.addDiscriminator(b);
				}
			b.append(")");

		}else{
			// Every other case takes its scope from the current team service context, and a
			// missing configuration is an error.
			IConfiguration config = TeamServiceContext.getCurrent().getConfiguration();
			if (config == null) {
				throw new InternalRepositoryException("Attempt to query config-aware type with no configuration set in the team service context.");
			}

			// With includeCommonConfig false and fine-grained components off, this yields " where
			// (t1v.CONFIG_ID = ? and t1v.IS_CURRENT = 1))". The first parenthesis closes the where
			// group and the second closes the derived select. The extra "(" and "')" pair groups
			// the OR with the common config id.
			if (config.isStreamOrAggregateStream()) {
				UUID configId = config.getItemId();
				b.append(" where (");
				
				if (includeCommonConfig) {
					b.append("(");
				}
				
				if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
					b.append(sAlias).append(".").append(sParentIdCol).append(" = ").addInputArgWithValue(gen, 4, configId);
				} else {
					// Fine grain components not enabled
					b.append(vAlias).append(".").append(vConfigIdCol).append(" = ").addInputArgWithValue(gen, 4, configId);
				}

				if (includeCommonConfig) {
					//common config appended to common types OR statements
					b.append(" or ").append(vAlias).append(".").append(vConfigIdCol).append(" = '").append(TeamServiceContext.COMMON_CONFIG_ID.getUuidValue()).append("')");
				}

				b.append(" and ").append(vAlias).append(".").append(vIsCurrentCol).append(" = 1)");

				if(discriminators!=null) {
					b.append(" and ");
					discriminators.alias(qAlias);
					discriminators.addDiscriminator(b);
				}

				
				b.append(")");
			}else if (config.isBaselineOrAggregateBaseline()) {
				String vCreatedCol = versionTable.getColumnName("CREATED");
				String vItemIdCol = versionTable.getColumnName("ITEM_ID");
				String qItemIdCol = queryTable.getColumnName("itemId");

				UUID configId = config.getParent().getItemId();
				Timestamp baselineTime = config.getCreationTime();

				b.append(" where (");

				if (includeCommonConfig) {
					b.append("(");
				}
				
				if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
					b.append(sAlias).append(".").append(sParentIdCol).append(" = ").addInputArgWithValue(gen, 4, configId);
				} else {
					// Fine grain components not enabled
					b.append(vAlias).append(".").append(vConfigIdCol).append(" = ").addInputArgWithValue(gen, 4, configId);
				}
				
				if (includeCommonConfig) {
					//common config appended to common types OR statements
					b.append(" or ").append(vAlias).append(".").append(vConfigIdCol).append(" = '").append(TeamServiceContext.COMMON_CONFIG_ID.getUuidValue()).append("')");
				}

				b.append(" and ").append(vAlias).append(".").append(vCreatedCol).append(" < ").addInputArgWithValue(gen, 3, baselineTime)
				 .append(" and not exists(")
				 .append("select * from ").append(versionTable.getQualifiedName()).append(" where ").append(vItemIdCol).append(" = ").append(qAlias).append(".").append(qItemIdCol)
				 .append(" and ").append(vConfigIdCol).append(" = ").append(vAlias).append(".").append(vConfigIdCol)
				 .append(" and ").append(vCreatedCol).append(" > ").append(vAlias).append(".").append(vCreatedCol)
				 .append(" and ").append(vCreatedCol).append(" < ").addInputArgWithValue(gen, 3, baselineTime).append("))");
				 

				if(discriminators!=null) {
					b.append(" and ");
					discriminators.alias(qAlias);
					discriminators.addDiscriminator(b);
				}
				
				b.append(")");
				
			} else if (config.isChangeSet()) {
				if (SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
					throw new InvalidConfigurationException("Change sets are not supported when FGC is enabled");
				}
				UUID configId = config.getItemId();
				UUID targetStreamId = config.getParent().getItemId();

				String vItemIdCol = versionTable.getColumnName("ITEM_ID");
				String qItemIdCol = queryTable.getColumnName("itemId");
				// Current versions from the change set, or current versions from the target stream
				// for items that have no version in the change set.
				b.append(" where ((");
				b.append(vAlias).append(".").append(vConfigIdCol).append(" = ").addInputArgWithValue(gen, 4, configId);
				b.append(" and ").append(vAlias).append(".").append(vIsCurrentCol).append(" = 1)");
				b.append(" or (").append(vAlias).append(".").append(vConfigIdCol).append(" = ").addInputArgWithValue(gen, 4, targetStreamId);
				b.append(" and ").append(vAlias).append(".").append(vIsCurrentCol).append(" = 1");
				b.append(" and not exists(")
				.append("select * from ").append(versionTable.getQualifiedName()).append(" where ").append(vItemIdCol).append(" = ").append(qAlias).append(".").append(qItemIdCol)
				.append(" and ").append(vConfigIdCol).append(" = ").addInputArgWithValue(gen, 4, configId).append(" and ").append(vIsCurrentCol).append(" in (1,2)))");

				b.append(")");

				if(discriminators!=null) {
					b.append(" and ");
					discriminators.alias(qAlias);
					discriminators.addDiscriminator(b);
				}
				
				b.append(")");
			} else {
				throw InvalidConfigurationException.unsupportedType(config);
			}
		}
	}
}
