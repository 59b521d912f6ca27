/*
 * Represents one joined table in a query's from clause, linked to the step before it, and writes
 * its own inner or left outer join text. A step can be made only through a builder. Builder takes
 * the target table and join relation as given, while MapBasedBuilder derives them from a
 * single-valued reference mapping just before building. Building links the step to its predecessor
 * and marks that predecessor as not a leaf. If the step has been marked as not included, toSqlOn
 * writes nothing. Otherwise it writes the join with the previous step's alias on one side of the
 * condition.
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

/**
 * <p>Implementation class of {@link IJoinStep}.</p>
 */
public class JoinStep extends AbstractJoinStep {
    /**
     * State copied from the builder. include decides whether toSqlOn writes anything,
     * forceInclusion keeps markInclusion from reaching the superclass, and isInnerJoin chooses
     * inner rather than left outer join.
     */
    private IJoinStep previousJoinStep;
    private JoinRelation relation;
    private boolean include = true;
    private boolean isInnerJoin = false;
    private boolean forceInclusion = false;
    private boolean includeCommonConfiguration = false;

    /**
     * Shared builder state, filled by the subclass constructors. versionTable stays null unless
     * MapBasedBuilder sets it. prevJoinStep must be non-null because the JoinStep constructor
     * calls setNotLeaf on it.
     */
    public static abstract class AbstractBuilder {
    	protected IMappingService mappingService;
    	protected String alias;
    	protected String path;
    	protected IJoinStep prevJoinStep;
    	protected Table table;
    	protected Table versionTable;
    	protected JoinRelation joinRelation;
    	
        private boolean include = true;
        private boolean isInnerJoin = false;
        private boolean forceInclusion = false;
        private boolean includeCommonConfiguration = false;
        /**
         * Setters return this so calls chain before buildIt; by default the step is included,
         * joins as a left outer join, is not forced and leaves out common configuration.
         */
        public AbstractBuilder setInclude(boolean value) { include = value; return this; }
        public AbstractBuilder setIsInnerJoin(boolean value) { isInnerJoin = value; return this; }
        public AbstractBuilder setForceInclusion(boolean value) { forceInclusion = value; return this; }
        public AbstractBuilder setIncludeCommonConfiguration(boolean value) { includeCommonConfiguration = value; return this; }
        
        public JoinStep buildIt() {
        	return new JoinStep(this);
        }
    }
    
	public static class Builder extends AbstractBuilder {
	    public Builder(IMappingService mappingService, String alias, String path, IJoinStep prevJoinStep, Table table, JoinRelation joinRelation) {
	    	this.mappingService = mappingService;
	    	this.alias = alias;
	    	this.path = path;
	    	this.prevJoinStep = prevJoinStep;
	    	this.table = table;
	    	this.joinRelation = joinRelation;
	    }
	}

	public static class MapBasedBuilder extends AbstractBuilder {
	    private SingleValuedFeatureMap map;
	    private boolean joinWithVersionTable;
	    private EClass cast;
	    
	    public MapBasedBuilder(IMappingService mappingService, String anAlias, String aPath, IJoinStep prevJoinStep, SingleValuedFeatureMap map, boolean joinWithVersionTable) {
	    	this.mappingService = mappingService;
	        this.alias = anAlias;
	        this.path = aPath;
	        this.prevJoinStep = prevJoinStep;
	        this.map = map;
	        this.joinWithVersionTable = joinWithVersionTable;
	    }
	    
	    public MapBasedBuilder setCast(EClass value) { cast = value; return this; }
	    
	    /**
	     * Resolves the target from the reference: it uses the cast class if one is given, or else
	     * the item class of the referenced type, and looks up its table map through the mapping
	     * service. The join condition pairs the reference's item-id column with the target table's
	     * item-id column.
	     */
	    private void constructTableAndRelation() {
	        if (map.isHelperRef()) {
	            throw new IllegalArgumentException("No need to join on single valued helpers."); //$NON-NLS-1$
	        }
	        // Built-in literal kinds are rejected only without a cast; with a cast the join is
	        // built against the cast class.
	        if (cast == null && map.getKind() == FeatureKind.ITEM_BUILTIN_LITERAL) {
	            throw new IllegalArgumentException("No need to join built-in types."); //$NON-NLS-1$
	        }
	        if (cast == null) cast = ItemUtil.getItemEClass(map.getEReferenceType()); 
	        ItemTableMap tableMap = mappingService.getTableMapForEClass(cast);
	        this.table = tableMap.getTable();
	        this.versionTable = joinWithVersionTable ? tableMap.getVersionTable() : null;
	
	        Column refId = map.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
	        Column joinId = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId()).getFirstAttributeColumn().getColumn();
	        this.joinRelation = new JoinRelation(refId, joinId);
	    }

		@Override
		public JoinStep buildIt() {
			// Must run first: the base buildIt copies table, versionTable and joinRelation, which
			// stay unset until this fills them.
			constructTableAndRelation();
			return super.buildIt();
		}
	}
    
    private JoinStep(AbstractBuilder builder) {
        this(builder.mappingService, builder.alias, builder.path);
        table(builder.table);
        versionTable(builder.versionTable);
        previous(builder.prevJoinStep);
        // The predecessor learns it has a successor; a null prevJoinStep fails here with a
        // NullPointerException.
        builder.prevJoinStep.setNotLeaf();
        relation(builder.joinRelation);
        this.include = builder.include;
        this.isInnerJoin = builder.isInnerJoin;
        this.forceInclusion = builder.forceInclusion;
        this.includeCommonConfiguration = builder.includeCommonConfiguration;
    }
    
	protected JoinStep(IMappingService mappingService, String alias, String path) {
		super(mappingService, alias, path);
	}
    
    @Override
    public IJoinStep previous() { 
        return previousJoinStep; 
    }

    protected void previous(IJoinStep t) { 
        previousJoinStep = t; 
    }

    public List columns() { 
        return relation.columns(); 
    }

    public List targetColumns() { 
        return relation.targetColumns(); 
    }
    
    protected JoinRelation relation() { return relation; }
    
    protected void relation(JoinRelation r) { this.relation = r; }
    
    public Table targetTable() { 
        return relation.targetTable(); 
    }
    
    /**
     * The relation writes the condition, taking the previous step's alias first and this step's
     * alias second, so previous() must be set.
     */
    public void equiJoinOn(JazzStringBuilder b) {
        relation.equiJoinOn(b, previous().alias(), alias());
    }
    
	@Override
	public String toString() {
		JazzStringBuilder b = new JazzStringBuilder();
		
		// Produces text such as JoinStep(owner, t2 - <condition>), where the condition is whatever
		// equiJoinOn writes.
		b.append(this.getClass().getSimpleName())
			.append("(")
			.append(path())
		    .append(", ")
			.append(alias())
			.append(" ")
			.append(HYPHEN)
			.append(" ");
		equiJoinOn(b);	
		b.append(")");
		return b.toString();
	}

	/**
	 * Turns inclusion off; the class has no method that turns it back on.
	 */
	public void doNotInclude() {
	    include = false;
	}
	
	public boolean isIncluded() {
	    return include;
	}
	
    public boolean isRoot() { return false; }

    /**
     * Same condition as equiJoinOn, but with x1 in place of this step's alias, for a subselect
     * that names the target table x1.
     */
    public void equiJoinForSubselectOn(JazzStringBuilder b) {
        relation.equiJoinOn(b, previous().alias(), SUBSELECT_ALIAS1);
    }
    
    @Override
    public boolean isInnerJoin() {
        return isInnerJoin;
    }
    
    @Override
    public void setToInnerJoin() {
    	this.isInnerJoin = true;
    }
    
    /**
     * Forced steps return before the superclass marking runs, so their include flag keeps the
     * builder's value.
     */
    public void markInclusion(IItemType start, List paths, AstQuery aQuery) throws InternalRepositoryException {
    	if (forceInclusion)
    		return;
    	super.markInclusion(start, paths, aQuery);
    }
    
    public boolean includeCommonConfiguration() {
    	return includeCommonConfiguration;
    }

    /**
     * For a left join with alias t2 this writes " left outer join ", then the table text from
     * joinTableOn, then " t2 on (", the condition and ")".
     */
    public void toSqlOn(FromClauseGenerator callback, TableJoins tableJoins, JazzStringBuilder b) throws InternalRepositoryException {
        if (!isIncluded())
            return;

        if ( isInnerJoin() )
            b.append(INNER_JOIN);
        else
            b.append(LOJ);

        joinTableOn(callback, false, b); 

        //t1 on 
        b.space().append(alias()).append(ON).openParen();

        //condition
        equiJoinOn(b);
        b.closeParen();
    }
}
