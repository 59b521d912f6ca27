/*
 * Builds a work-item query condition by collecting one predicate per filter call and joining them
 * with AND in build(). Each filter method takes the query model from the shared
 * WorkItemQueryContext, creates argument placeholders on its query and adds the matching values
 * with addParameter in the same order, so predicates and parameters grow together. Multi-value
 * filters become IN predicates split into chunks no larger than the context's IN limit and joined
 * with OR, while a single value becomes an equality test. criteria() maps a WorkItemCriteria onto
 * these methods in a fixed order, using the context's category and workflow managers to resolve
 * categories and states first.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.INumeric;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.StateResolutionPair;
import com.ibm.team.workitem.service.internal.query.ASTTransformer;
import com.ibm.team.workitem.service.internal.query.InListArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WorkItemPredicateBuilder implements IPredicateBuilder {

    /**
     * Supplies the query model, the query that creates argument placeholders, the parameter list
     * and the IN-size limit used by every filter method.
     */
    private final WorkItemQueryContext fQueryContext;
    /**
     * One entry per filter call, in call order; build() joins them with AND.
     */
    private final List<IPredicate> fPredicates = new ArrayList<IPredicate>();

    public WorkItemPredicateBuilder(WorkItemQueryContext queryContext) {
        fQueryContext = queryContext;
    }

    /**
     * Returns null when no filter was added; otherwise folds left, so predicates p1, p2, p3 give
     * (p1 and p2) and p3. A later call rebuilds the chain over the same list, including any
     * filters added since.
     */
    public IPredicate build() throws TeamRepositoryException {
        if (fPredicates.isEmpty()) {
            return null;
        }

        Iterator<IPredicate> itr = fPredicates.iterator();
        IPredicate param = itr.next();
        while (itr.hasNext()) {
            param = param._and(itr.next());
        }

        return param;
    }

    public WorkItemPredicateBuilder itemId(List<UUID> uuids) {
        return itemId(uuids.toArray(new UUID[uuids.size()]));
    }

    public WorkItemPredicateBuilder itemId(UUID... uuids) {
        return addPredicate(fQueryContext.getModel().itemId(), uuids);
    }

    public WorkItemPredicateBuilder projectArea(IProjectAreaHandle... scopes) {
        return addPredicate(fQueryContext.getModel().projectArea(), Arrays.asList(scopes));
    }

    /**
     * Several ids all go into a single IN predicate, without the split by the IN limit that the
     * list helpers apply; one id gives an equality test. Each placeholder is followed at once by
     * its value, so parameters stay in placeholder order.
     */
    public WorkItemPredicateBuilder id(Integer... ids) {
        if (ids.length != 1) {
            INumeric[] inputs = new INumeric[ids.length];
            for (int i = 0; i < inputs.length; ++i) {
                inputs[i] = fQueryContext.getQuery().newIntegerArg();
                fQueryContext.addParameter(ids[i]);
            }
            fPredicates.add(fQueryContext.getModel().id()._in(inputs));
        } else {
            fPredicates.add(fQueryContext.getModel().id()._eq(fQueryContext.getQuery().newIntegerArg()));
            fQueryContext.addParameter(ids[0]);
        }

        return this;
    }

    public WorkItemPredicateBuilder summary(String summary) {
        // Case-insensitive like with backslash as the escape character; in the format %% is a
        // literal %, so the summary is wrapped in % wildcards and matches anywhere, e.g. bug gives
        // a pattern of the form %bug%.
        fPredicates.add(fQueryContext.getModel().summary()._ignoreCaseLike(fQueryContext.getQuery().newStringArg(), '\\'));
        fQueryContext.addParameter(ASTTransformer.computeLikeParameter("%%%s%%", summary)); //$NON-NLS-1$
        return this;
    }

    public WorkItemPredicateBuilder type(String... typeIds) {
        return addPredicate(fQueryContext.getModel().workItemType(), Arrays.asList(typeIds));
    }

    public WorkItemPredicateBuilder tags(String... tags) {
        IPredicate param = null;

        for (String tag : tags) {
            // The escaped tag is placed between | characters inside % wildcards, so tag ab matches
            // an entry |ab| but not |abc|; tags a and b give (like %|a|%) or (like %|b|%). With no
            // tags, param stays null and null is added to the list.
            IPredicate tagParam = fQueryContext.getModel().internalTags()._like(fQueryContext.getQuery().newStringArg(), '\\');
            fQueryContext.addParameter(ASTTransformer.computeLikeParameter("%%|%s|%%", SeparatedStringList.escape(tag))); //$NON-NLS-1$
            param = (param != null) ? param._or(tagParam) : tagParam;
        }

        fPredicates.add(param);
        return this;
    }

    public WorkItemPredicateBuilder plannedFor(IIterationHandle... iteration) {
        return addPredicate(fQueryContext.getModel().target(), Arrays.asList(iteration));
    }

    public WorkItemPredicateBuilder filedAgainst(ICategoryHandle... category) {
        return addPredicate(fQueryContext.getModel().category(), Arrays.asList(category));
    }

    /**
     * Specifies filtering on work items that are filed against a category in or IN the specified category handles.
     *
     * @param categoryHandles the handles of the categories where they or their subcategories must match work items' category.
     */
    public WorkItemPredicateBuilder filedAgainstIn(ICategoryHandle... categoryHandles) throws TeamRepositoryException {
        // Resolve the categories
        CategoryId[] rootPaths = fQueryContext.getWorkItemServerContext().getCategoriesManager().getNormalizedCategories(Arrays.asList(categoryHandles));

        IPredicate param = null;
        for (CategoryId rootPath : rootPaths) {
            // Each normalized category adds a like test against its subtree pattern, so a given
            // category also matches work items filed against its subcategories; the tests are
            // joined with OR. This like call passes no escape character, unlike summary and tags.
            IPredicate category = fQueryContext.getModel().category().internalCategoryId()._like(fQueryContext.getQuery().newStringArg());
            fQueryContext.addParameter(rootPath.getSubtreePattern());
            param = (param != null) ? param._or(category) : category;
        }

        fPredicates.add(param);

        return this;
    }

    public WorkItemPredicateBuilder ownedBy(String... owners) throws TeamRepositoryException {
        return addPredicate(fQueryContext.getModel().owner().userId(), Arrays.asList(owners));
    }

    /**
     * Converts each identifier to its string form and delegates to the String overload, so both
     * overloads filter on internalPriority.
     */
    public WorkItemPredicateBuilder priority(Identifier<IPriority>... priorities) throws TeamRepositoryException {
        String[] ids = new String[priorities.length];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = priorities[i].getStringIdentifier();
        }
        return priority(ids);
    }

    public WorkItemPredicateBuilder priority(String... priorityIds) throws TeamRepositoryException {
        return addPredicate(fQueryContext.getModel().internalPriority(), Arrays.asList(priorityIds));
    }

    public WorkItemPredicateBuilder severity(Identifier<ISeverity>... severities) throws TeamRepositoryException {
        String[] ids = new String[severities.length];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = severities[i].getStringIdentifier();
        }
        return severity(ids);
    }

    public WorkItemPredicateBuilder severity(String... severityIds) throws TeamRepositoryException {
        return addPredicate(fQueryContext.getModel().internalSeverity(), Arrays.asList(severityIds));
    }

    /**
     * Takes every state the workflow manager reports as unresolved for the area and filters on
     * them through states().
     */
    public WorkItemPredicateBuilder unResolved(IProjectAreaHandle projectArea) throws TeamRepositoryException {
        return states(fQueryContext.getWorkItemServerContext().getWorkflowManager().getAllUnResolvedStates(projectArea));
    }

    public WorkItemPredicateBuilder states(Identifier<IState>... stateIds) {
        return states(Arrays.asList(stateIds));
    }

    public WorkItemPredicateBuilder states(Collection<Identifier<IState>> stateIds) {
        ArrayList<String> strStateIds = new ArrayList<String>(stateIds.size());
        for (Identifier<IState> stId : stateIds) {
            strStateIds.add(stId.getStringIdentifier());
        }
        return addPredicate(fQueryContext.getModel().internalState(), strStateIds);
    }

    /**
     * The workflow manager expands the group ids into state and resolution pairs for the area,
     * which stateResolutionPair() turns into predicates.
     */
    public WorkItemPredicateBuilder stateGroup(IProjectAreaHandle projectArea, String... stateGroupIds) throws TeamRepositoryException {
        return stateResolutionPair(fQueryContext.getWorkItemServerContext().getWorkflowManager().getStateResolutionPairs(projectArea, stateGroupIds));
    }

    public WorkItemPredicateBuilder stateResolutionPair(Collection<StateResolutionPair> stateResolutions) {
        IPredicate param = null;

        for (StateResolutionPair stateResolution: stateResolutions) {
            // add state category queries
            IPredicate stateCategory = null;
            // The state placeholder and its value come before the resolution ones, keeping
            // parameters in placeholder order. Pairs (s1, none) and (s2, r2) give (state = s1) or
            // (state = s2 and resolution = r2); a pair without a resolution matches any resolution
            // of that state.
            stateCategory = fQueryContext.getModel().internalState()._eq(fQueryContext.getQuery().newStringArg());
            fQueryContext.addParameter(stateResolution.getStateId().getStringIdentifier());
            IStringInputArg resolutionInputArg = null;
            if (stateResolution.getResolutionId() != null){
                resolutionInputArg = fQueryContext.getQuery().newStringArg();
                fQueryContext.addParameter(stateResolution.getResolutionId().getStringIdentifier());
                stateCategory = stateCategory._and(fQueryContext.getModel().internalResolution()._eq(resolutionInputArg));
            }
            param = (param != null) ? param._or(stateCategory) : stateCategory;
        }
        fPredicates.add(param);
        return this;
    }

    public WorkItemPredicateBuilder parent(IWorkItemHandle... parentWorkItems) {
        // ROOT is the link query model on which the name, archive flag and target are tested; the
        // exists clause below ties it to the work item.
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel link = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;

        // Only links of the parent work item link type count; the archive test from
        // ArchivedLinkAdapter is added only when the link model has archived(), and it adds no
        // parameter.
        IPredicate params = link.name()._eq(fQueryContext.getQuery().newStringArg());
        fQueryContext.addParameter("com.ibm.team.workitem.linktype.parentworkitem"); //$NON-NLS-1$

        // filter out archived links, if the link model supports it
        params = ArchivedLinkAdapter.archivedLink(params, link);


        if (parentWorkItems.length != 1) {
            IPredicate resolvedParent = null;

            int index = 0;
            while (index < parentWorkItems.length) {
                // Parents are split into IN chunks of at most the context's limit, and the chunks
                // are joined with OR; with a limit of 100, 250 parents give IN(100) or IN(100) or
                // IN(50).
                int limit = (parentWorkItems.length - index) > fQueryContext.getInPredicateLimit() ?
                                fQueryContext.getInPredicateLimit() :
                                (parentWorkItems.length - index);
                IItemHandleInputArg[] inputs = new IItemHandleInputArg[limit];

                for (int i = 0; i < inputs.length; ++i, ++index) {
                    inputs[i] = fQueryContext.getQuery().newItemHandleArg();
                    fQueryContext.addParameter(parentWorkItems[index]);
                }

                IPredicate resolvedParentPart = link.targetRef().referencedItem()._in(inputs);
                resolvedParent = (resolvedParent != null) ? resolvedParent._or(resolvedParentPart) : resolvedParentPart;
            }

            params = params._and(resolvedParent);

        } else {
            params = params._and(link.targetRef().referencedItem()._eq(fQueryContext.getQuery().newItemHandleArg()));
            fQueryContext.addParameter(parentWorkItems[0]);
        }

        // Wraps the link conditions in an exists subquery that pairs the work item's itemId with
        // the link source's item ID, so a work item matches when it is the source of a parent link
        // to one of the given items.
        params = fQueryContext.getModel()._exists(
                link, fQueryContext.getModel().itemId(),
                link.sourceRef().referencedItem().itemId(),
                params);
        fPredicates.add(params);

        return this;
    }

    /**
     * Applies each non-null criterion in a fixed order, so parameters are added in that order too.
     * scope serves both as the project-area filter and as the area for resolving unresolved states
     * and state groups.
     */
    public WorkItemPredicateBuilder criteria(WorkItemCriteria criteria) throws TeamRepositoryException {
        if (criteria.scope != null) {
            projectArea(criteria.scope);
        }
        if (criteria.ids != null) {
            id(criteria.ids);
        }
        if (criteria.summary != null) {
            summary(criteria.summary);
        }
        if (criteria.types != null) {
            type(criteria.types);
        }
        if (criteria.tags != null) {
            tags(criteria.tags);
        }
        if (criteria.plannedFor != null) {
            plannedFor(criteria.plannedFor);
        }
        if (criteria.filedAgainst != null) {
            filedAgainst(criteria.filedAgainst);
        }
        if (criteria.filedAgainstIn != null) {
            filedAgainstIn(criteria.filedAgainstIn);
        }
        if (criteria.ownerIds != null) {
            ownedBy(criteria.ownerIds);
        }
        if (criteria.priorities != null) {
            priority(criteria.priorities);
        }
        if (criteria.severities != null) {
            severity(criteria.severities);
        }
        if (criteria.excludeResolved) {
            // Thrown when excludeResolved has no scope; predicates from earlier criteria remain in
            // the list when this happens.
            if(criteria.scope == null)
            {
                // project id scope need to set if 'excludeResolved' is specified
                throw new TeamRepositoryException(NLS.bind(com.ibm.team.qp.data.queries.Messages.getString("WorkItemCriteria.SCOPE_MANDATORY"), "Exclude Resolved", new Object[0])); //$NON-NLS-1$ //$NON-NLS-2$
            }
            unResolved(criteria.scope);
        }
        if (criteria.stateGroups != null) {
            // Same scope requirement for state groups, checked only after all earlier filters were
            // added.
            if(criteria.scope == null)
            {
                // project id scope need to set if 'stateGroup' is specified
                throw new TeamRepositoryException(NLS.bind(com.ibm.team.qp.data.queries.Messages.getString("WorkItemCriteria.SCOPE_MANDATORY"), "State Groups", new Object[0])); //$NON-NLS-1$ //$NON-NLS-2$
            }
            stateGroup(criteria.scope, criteria.stateGroups);
        }
        if (criteria.parents != null) {
            parent(criteria.parents);
        }

        return this;
    }

    /**
     * Several values become IN predicates of at most the IN limit each, joined with OR; index
     * counts values consumed, so the last chunk takes the remainder. For a limit of 1000, 2500
     * values give IN(1000) or IN(1000) or IN(500). An empty list skips the loop and adds null; one
     * value gives an equality test.
     */
    private WorkItemPredicateBuilder addPredicate(IStringField field, List<String> values) {
        if (values.size() != 1) {
            IPredicate param = null;
            Iterator<?> itr = values.iterator();

            int index = 0;
            while (itr.hasNext()) {
                int limit = (values.size() - index) > fQueryContext.getInPredicateLimit() ?
                                fQueryContext.getInPredicateLimit() :
                                (values.size() - index);
                IStringInputArg[] inputs = new IStringInputArg[limit];

                for (int i = 0; i < inputs.length; ++i, ++index) {
                    inputs[i] = fQueryContext.getQuery().newStringArg();
                    fQueryContext.addParameter(itr.next());
                }

                IPredicate jtPredicate = field._in(inputs);
                param = (param != null) ? param._or(jtPredicate) : jtPredicate;
            }

            fPredicates.add(param);
        } else {
            fPredicates.add(field._eq(fQueryContext.getQuery().newStringArg()));
            fQueryContext.addParameter(values.get(0));
        }

        return this;
    }

    /**
     * Same chunking as the string overload, with item handle placeholders; used for project area,
     * planned-for iteration and category references.
     */
    private WorkItemPredicateBuilder addPredicate(ISingleItemQueryModel reference, List<? extends IItemHandle> references) {
        if (references.size() != 1) {
            IPredicate param = null;
            Iterator<?> itr = references.iterator();

            int index = 0;
            while (itr.hasNext()) {
                int limit = (references.size() - index) > fQueryContext.getInPredicateLimit() ?
                                fQueryContext.getInPredicateLimit() :
                                (references.size() - index);
                IItemHandleInputArg[] inputs = new IItemHandleInputArg[limit];

                for (int i = 0; i < inputs.length; ++i, ++index) {
                    inputs[i] = fQueryContext.getQuery().newItemHandleArg();
                    fQueryContext.addParameter(itr.next());
                }

                IPredicate jtPredicate = reference._in(inputs);
                param = (param != null) ? param._or(jtPredicate) : jtPredicate;
            }

            fPredicates.add(param);
        } else {
            fPredicates.add(reference._eq(fQueryContext.getQuery().newItemHandleArg()));
            fQueryContext.addParameter(references.get(0));
        }

        return this;
    }

    /**
     * unchecked and rawtypes are suppressed because InListArrayAdapter is built without a type
     * argument.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private WorkItemPredicateBuilder addPredicate(IUUIDField field, UUID[] values) {
        // One UUID gives an equality test, and a count below the IN limit gives one IN. At or
        // above the limit, all values go into a large-list predicate that adds no parameters
        // through addParameter. With a limit of 1000, 999 UUIDs use IN and 1000 use the large
        // list.
        if (values.length == 1) {
            fPredicates.add(field._eq(fQueryContext.getQuery().newUUIDArg()));
            fQueryContext.addParameter(values[0]);
        } else {
            if (values.length < fQueryContext.getInPredicateLimit()) {
                IUUIDInputArg[] inputs = new IUUIDInputArg[values.length];
                for (int i = 0; i < inputs.length; ++i) {
                    inputs[i] = fQueryContext.getQuery().newUUIDArg();
                    fQueryContext.addParameter(values[i]);
                }
                fPredicates.add(field._in(inputs));
                return this;
            }
            // too many values for an IN predicate, use a large list instead
            InListArrayAdapter<UUID> inList = new InListArrayAdapter(values);
            fPredicates.add(field._inLargeList(inList));
        }

        return this;
    }
}
