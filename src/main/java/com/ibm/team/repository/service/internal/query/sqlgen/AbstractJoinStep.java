package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for one table in the generated from clause, named by its alias and reached by its path.
 * isIncluded and doNotInclude are no-ops here, so the step is always kept unless a subclass
 * overrides them.
 */
abstract public class AbstractJoinStep implements ISqlGenerator, IJoinStep {

    private final IMappingService mappingService;
    
    private String alias;
    private String path;
    private Table table;
    /**
     * The steps joined from this one. A step with none is a leaf.
     */
    private final List next = new ArrayList();
    private DiscriminatorCollection discriminators;
    
    protected AbstractJoinStep(IMappingService mappingService, String alias, String path) {
        this.mappingService = mappingService;
        this.alias=alias;
        this.path=path;
    }

    /**
     * The alias and path are set by the subclass once it has made the step.
     */
    protected AbstractJoinStep(IMappingService mappingService) {
        this.mappingService = mappingService;
    }
    
    protected void table(Table aTable) {
        this.table = aTable;
    }

    public Table table() {
        return table;
    }
    
    public String alias() {
        return alias;
    }

    protected void alias(String anAlias) {
        this.alias = anAlias;
    }

    public String path() {
        return path;
    }

    protected void path(String aPath) {
        this.path = aPath;
    }

    public List next() {
        return next;
    }

    public DiscriminatorCollection discriminators() {
        return this.discriminators;
    }
    
    public void discriminators(DiscriminatorCollection aCollection) {
        this.discriminators = aCollection;
    }
    
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(getClass().getSimpleName()).append("(").
            append(path()).append(", ").append(alias()).append(")");
        return b.toString();
    }

    public boolean isIncluded() { return true; }
    
    public void doNotInclude() { }
    
    public boolean isLeaf() { return next.isEmpty(); }
    
    public boolean isRoot() { return false; }
    
    /**
     * Decides whether this alias can be left out. Any path that still needs the table returns at
     * once and leaves the step included. doNotInclude runs only when every path was skipped with
     * continue, and that includes an empty paths list.
     */
    public void markInclusion(IItemType start, List paths, AstQuery aQuery) throws InternalRepositoryException {
        for (Iterator it = paths.iterator(); it.hasNext(); ) {
            String complexPath = (String)it.next();
            Path p = newPath(complexPath, start);
            if (p.isAttribute()) {
                if (! p.isPrimaryKey()) {
                    // any scalar information needs to be included
                    return;
                }
                if (p.isPreviousManyStep()) {
                    // any scalar information needs to be included here, for primary key
                    // selection we will need to use the parallel column in another table
                    return;
                }
                if (p.isGenericPrimaryKey()){
                    // we normally don't include generic primary keys - just include even if
                    // scalar information only that is queried, dont use alt table in its place
                    // unless necessary - drawback is the ref_ items will show up in select list
                    return;
                }
                // else, primary key at this level
                // means we might not need to include anything since
                // maybe another primary key is in play from another path
                // or the primary key is used as a parallel primary key in
                // another table - we'll have to see when we get to those tables
                // in the analysis
                continue;
            }
            // else ref or collection

            if (aQuery.isPathUsedInOrderBy(p.path())) {
                // Ordering by the reference needs its column in the join, so the table is kept.
                return;
            }
            
            if (!p.isMany()) {
                if (! p.isInLinedRef()) {
                    // non-inlined refs ONLY use this alias
                    // to access the version... version selected out
                    // of repository table... for def ref table
                    return;
                }
                // else, its inlined

                // are we retrieving items?
                if (isTargetPathForItemQuery(aQuery, p)) {
                    // return since uuid is in def ref table
                    return;
                }
                // else, we are not quering items, we are querying
                // items repr (our fields & ref attributes) for type X
                if (p.isGeneric()) {
                    // some or all selected is not inline, return since
                    // some information from non-inline ref
                    return;
                }
                // the only use of this alias is for the foreign key
                // in the inlined ref containment structure
                continue;
            }
            // else many
            
            if (! (aQuery.isOnlyInPredicateThatDoesntNeedJoins(p.path()) ||
                       aQuery.isOnlyInStateExtensionPredicates(p.path()))) {
                // A many path used anywhere other than join-free or state extension predicates
                // keeps the table.
                return;
            }
            // else it can be excluded
        }
        doNotInclude();
    }
    
    /**
     * True only for an item query: the select list is empty and the target path is the same as p.
     * With a select list or no target path it is false.
     */
    private boolean isTargetPathForItemQuery(AstQuery q, Path p) {
        if (!q.getSelectList().isEmpty()) {
            return false;
        }
        if (q.getTargetPath() != null) {
            return p.isSameAs(q.getTargetPath().getPath());
        }
        return false;
    }
    
    /**
     * Drops everything up to and including the first dot, so "a.b.c" becomes "b.c". With no dot,
     * indexOf gives -1 and the whole string is kept.
     */
    private Path newPath(String complexPath, IItemType start) {
        // this is a bit of a hack since all visitors should be updated to
        // use different paths and visit() programming model
        String simplePath = complexPath.substring(complexPath.indexOf(".")+1);
        return new Path(mappingService, simplePath, start);
    }

    public void setToInnerJoin() { return; }
    
    public boolean isInnerJoin() { return false; }
}
