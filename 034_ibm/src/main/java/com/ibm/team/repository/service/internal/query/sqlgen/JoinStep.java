/*
 * Builds one hop of a chain of SQL joins derived from a query path, pairing the previous step's
 * alias with this step's alias through a JoinRelation. The builders gather the alias, path,
 * predecessor, target table, relation and flags; the private constructor copies them and marks the
 * predecessor as a non-leaf. MapBasedBuilder derives the table and relation from a single-valued
 * item reference by matching the reference's item id column to the target item table's item id
 * column. During SQL generation, toSqlOn writes an inner or left outer join with its on condition
 * unless the step has been excluded, and forceInclusion makes markInclusion skip the inherited
 * inclusion marking.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class JoinStep extends AbstractJoinStep
{
    /**
     * Its alias is the left side of every on condition written by equiJoinOn and
     * equiJoinForSubselectOn, so it must be set before either runs.
     */
    private IJoinStep previousJoinStep;
    private JoinRelation relation;
    /**
     * Starts true; once doNotInclude clears it, toSqlOn writes nothing for this step.
     */
    private boolean include = true;
    /**
     * False gives a left outer join in toSqlOn; setToInnerJoin can switch it after construction.
     */
    private boolean isInnerJoin = false;
    /**
     * When true, markInclusion returns before the inherited logic, so the include flag keeps
     * whatever value it already has.
     */
    private boolean forceInclusion = false;
    private boolean isVersionTableJoin = false;
    private boolean includeCommonConfiguration = false;
    
    /**
     * Flag setters return this for chaining; table, joinRelation and prevJoinStep must be filled
     * before buildIt, because the constructor calls prevJoinStep.setNotLeaf and would throw
     * NullPointerException on a null predecessor.
     */
    public static abstract class AbstractBuilder {
        protected IMappingService mappingService;
        protected String alias;
        protected String path;
        protected IJoinStep prevJoinStep;
        protected Table table;
        protected JoinRelation joinRelation;
        private boolean include = true;
        private boolean isInnerJoin = false;
        private boolean forceInclusion = false;
        private boolean isVersionTableJoin = false;
        private boolean includeCommonConfiguration = false;
        
        public AbstractBuilder setInclude(boolean value) {
            this.include = value;
            return this;
        }
        
        public AbstractBuilder setIsInnerJoin(boolean value) {
            this.isInnerJoin = value;
            return this;
        }
        
        public AbstractBuilder setForceInclusion(boolean value) {
            this.forceInclusion = value;
            return this;
        }
        
        public AbstractBuilder setIsVersionTableJoin(boolean value) {
            this.isVersionTableJoin = value;
            return this;
        }
        
        public AbstractBuilder setIncludeCommonConfiguration(boolean value) {
            this.includeCommonConfiguration = value;
            return this;
        }
        
        /**
         * The flags are copied into the new step here, so setter calls made on the builder
         * afterwards do not affect a step already built.
         */
        public JoinStep buildIt() {
            return new JoinStep(this);
        }
    }
    
    public static class Builder extends AbstractBuilder {
        /**
         * The caller supplies the target table and the join relation ready-made, unlike
         * MapBasedBuilder, which derives them.
         */
        public Builder(IMappingService mappingService, String alias, String path, IJoinStep prevJoinStep, Table table, JoinRelation joinRelation) {
            this.mappingService = mappingService;
            this.alias = alias;
            this.path = path;
            this.prevJoinStep = prevJoinStep;
            this.table = table;
            this.joinRelation = joinRelation;
        }
    }
    
    /**
     * This builder uses a feature map for a single valued item reference and
     * produces a join step that connects through that reference.
     */
    public static class MapBasedBuilder extends AbstractBuilder {
        SingleValuedFeatureMap map;
        /**
         * When set, replaces the reference's declared type as the class whose item table is
         * joined, and also lets built-in item kinds through.
         */
        private EClass cast;
        public MapBasedBuilder(IMappingService mappingService, String anAlias, String aPath, IJoinStep prevJoinStep, SingleValuedFeatureMap map) {
            this.mappingService = mappingService;
            this.alias = anAlias;
            this.path = aPath;
            this.prevJoinStep = prevJoinStep;
            this.map = map;
        }
        public MapBasedBuilder setCast(EClass value) {
            this.cast = value;
            return this;
        }
        /**
         * Rejects helper references, and built-in item kinds unless a cast was given; the relation
         * then reads as previousAlias.<reference item id column> = alias.<target item id column>.
         */
        private void constructTableAndRelation() {
            if (map.isHelperRef()) {
                throw new IllegalArgumentException("No need to join on single valued helpers.");
            }
            if (cast == null && map.getKind() == FeatureKind.ITEM_BUILTIN_LITERAL) {
                throw new IllegalArgumentException("No need to join built-in types.");
            }
            // Reached with a null cast only for non-built-in kinds; the item EClass of the
            // reference type picks the table map.
            if (cast == null) {
                cast = ItemUtil.getItemEClass(map.getEReferenceType());
            }
            ItemTableMap tableMap = mappingService.getTableMapForEClass(cast);
            this.table = tableMap.getTable();
            Column refId = map.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
            Column joinId = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
            this.joinRelation = new JoinRelation(refId, joinId);
        }
        @Override
        public JoinStep buildIt() {
            // Must run before super.buildIt, since the constructor copies table and joinRelation
            // straight from the builder.
            constructTableAndRelation();
            return super.buildIt();
        }
    }
    
    private JoinStep(AbstractBuilder builder) {
        this(builder.mappingService, builder.alias, builder.path);
        table(builder.table);
        previous(builder.prevJoinStep);
        // Side effect on the shared predecessor step, done by every step built through a builder.
        builder.prevJoinStep.setNotLeaf();
        relation(builder.joinRelation);
        this.include = builder.include;
        this.isInnerJoin = builder.isInnerJoin;
        this.forceInclusion = builder.forceInclusion;
        this.isVersionTableJoin = builder.isVersionTableJoin;
        this.includeCommonConfiguration = builder.includeCommonConfiguration;
    }
    
    /**
     * Leaves previous, table and relation unset; callers such as JoinStepWithJoinTable must set
     * them before any SQL or toString call.
     */
    protected JoinStep(IMappingService mappingService, String anAlias,
			String aPath) {
		super(mappingService, anAlias, aPath);
	}

	@Override
	public IJoinStep previous() {
        return previousJoinStep;
    }

    protected void previous(IJoinStep t) {
        previousJoinStep = t;
    }

    public List columns()
    {
        return relation.columns();
    }

    public List targetColumns()
    {
        return relation.targetColumns();
    }

    protected JoinRelation relation() {
        return relation;
    }

    protected void relation(JoinRelation r) {
        this.relation = r;
    }

    public Table targetTable()
    {
        return relation.targetTable();
    }

    /**
     * Writes each column pair of the relation with the previous step's alias on the left and this
     * step's alias on the right, joined by " and ".
     */
    public void equiJoinOn(JazzStringBuilder b)
    {

        this.relation.equiJoinOn(b, previous().alias(), alias());
    }

    @Override
    public String toString()
    {
        JazzStringBuilder b = new JazzStringBuilder();
        b.append(getClass().getSimpleName()).append("(").append(path()).append(", ").append(alias()).append(" ")
                .append("-").append(" ");
        equiJoinOn(b);
        b.append(")");
        return b.toString();
    }

    @Override
    public void doNotInclude()
    {
        include = false;
    }

    @Override
    public boolean isIncluded()
    {
        return include;
    }

    @Override
    public boolean isRoot()
    {
        return false;
    }

    /**
     * The target side always uses the fixed alias "x1", so the surrounding subselect must name its
     * table x1.
     */
    public void equiJoinForSubselectOn(JazzStringBuilder b)
    {
        this.relation.equiJoinOn(b, previous().alias(), "x1");
    }

    @Override
    public boolean isInnerJoin() {
        return isInnerJoin;
    }

    @Override
    public void setToInnerJoin() {
        isInnerJoin = true;
    }
    
    @Override
    public void markInclusion(IItemType start, List paths,
    		AstQuery aQuery) throws InternalRepositoryException {
    	if (forceInclusion)
    		return;
    	super.markInclusion(start, paths, aQuery);
    }
    
	@Override
	public boolean isVersionTableJoin() {
		return isVersionTableJoin;
	}

    @Override
    public boolean includeCommonConfiguration() {
        return includeCommonConfiguration;
    }

    /**
     * The text written has the form " left outer join <table text> <alias> on (<condition>)", with
     * " inner join " when isInnerJoin is set; the table text comes from the inherited joinTableOn.
     */
    @Override
    public void toSqlOn(FromClauseGenerator callback, TableJoins tableJoins, JazzStringBuilder b)
            throws InternalRepositoryException
    {
        if (!isIncluded())
        {
            return;
        }
        if (isInnerJoin) {
            b.append(" inner join ");
        } else {
            b.append(" left outer join ");
        }
        joinTableOn(callback, false, b);
        b.space().append(alias()).append(" on ").openParen();
        
        equiJoinOn(b);
        b.closeParen();
    }

}
