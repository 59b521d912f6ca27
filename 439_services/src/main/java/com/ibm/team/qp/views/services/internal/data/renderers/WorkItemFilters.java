/*
 * Turns the JSON text in the request's "filters" parameter into conditions on a WorkItemCriteria.
 * addFilters parses the text into a JSONObject and walks its keys, looking each one up in the
 * static fgCriteriaProviders map. The matched provider reads its own key from the whole filters
 * object and calls the matching WorkItemCriteria setter. Values arrive as JSON arrays of strings,
 * which the private helpers turn into strings, integers or item handles built from UUID strings.
 * The map is filled once when the class loads, and an unregistered key makes the whole call fail
 * with TeamRepositoryException.
 */
package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkItemFilters {
    /**
     * Request parameter whose value must be JSON object text whose keys are the FILTER_* names
     * below.
     */
    public static final String PARAM_FILTER = "filters";
    
    /**
     * Filter keys; a key is accepted only if it is also registered in fgCriteriaProviders,
     * otherwise addFilters rejects the request.
     */
    public static final String FILTER_ID = "id";
    public static final String FILTER_SUMMARY = "summary";
    public static final String FILTER_TYPE = "wiType";
    public static final String FILTER_TAGS = "tags";
    public static final String FILTER_CATEGORY = "wiCategory";
    public static final String FILTER_OWNER = "owner";
    public static final String FILTER_PRIORITY = "priority";
    public static final String FILTER_SEVERITY = "severity";
    public static final String FILTER_TARGET = "target";
    public static final String FILTER_TEAM_AREA = "teamArea";
    public static final String FILTER_PARENT = "parent";
    public static final String FILTER_PARENT_ID = "parentId";
    public static final String FILTER_FOUND_IN = "foundIn";
    public static final String FILTER_EXCLUDE_RESOLVED = "excludeResolved";
    public static final String FILTER_STATE_GROUPS = "stateGroup";
    
    /**
     * Each implementation is handed the complete filters object but reads only its own key, so
     * providers do not depend on one another or on the order they run in.
     */
    private interface WorkItemCriteriaProvider {
        
        /**
         * Apply the given filters to the specified criteria
         */
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters);
    }
    
    private static class IdCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            // The value must be a JSON array of numeric strings, e.g. ["12","40"] gives ids 12 and
            // 40; a JSON number element fails the String cast in toIntegerArray.
            JSONArray filterValue = (JSONArray) filters.get(FILTER_ID);
            workItemCriteria.id(toIntegerArray(filterValue));
        }
    }
    
    private static class SummaryCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_SUMMARY);
            
            // Only the first element is used, so ["fix"] and ["fix","crash"] give the same summary
            // condition; an empty array throws ArrayIndexOutOfBoundsException.
            workItemCriteria.summary(toStringArray(filterValue)[0]);
        }
    }
    
    private static class TypeCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_TYPE);
            
            workItemCriteria.types(toStringArray(filterValue));
        }
    }
    
    private static class TagsCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_TAGS);
            
            workItemCriteria.tags(toStringArray(filterValue));
        }
    }
    
    private static class CategoryCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_CATEGORY);
            // Each element is a UUID string turned into a category handle with no state id.
            ArrayList<IItemHandle> categories = toItemHandles(filterValue,ICategory.ITEM_TYPE);
            
            // Passing a typed ICategoryHandle array to toArray gives the result that runtime type,
            // which is what lets the cast succeed.
            workItemCriteria.filedAgainstIn((ICategoryHandle[]) categories
                    .toArray(new ICategoryHandle[categories.size()]));
        }
    }
    
    private static class OwnerCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_OWNER);
            
            workItemCriteria.ownedBy(toStringArray(filterValue));
        }
    }
    
    private static class PriorityCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_PRIORITY);
            
            workItemCriteria.priority(toStringArray(filterValue));
        }
    }
    
    private static class SeverityCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_SEVERITY);
            
            workItemCriteria.severity(toStringArray(filterValue));
        }
    }
    
    private static class TargetCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_TARGET);
            IIterationHandle[] iterations = new IIterationHandle[filterValue.size()];
            for (int i = 0; i < filterValue.size(); i++) {
                String theIt = (String) filterValue.get(i);
                // An empty string becomes a null entry and is not parsed as a UUID, so ["",
                // "<uuid>"] yields {null, handle}; IncomingWorkData passes the same one-null
                // shape.
                iterations[i] = ("".equals(theIt)) ? null
                        : (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf(theIt),
                        null);
            }
            
            workItemCriteria.plannedFor((IIterationHandle[]) iterations);
        }
    }
    
    private static class ParentCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_PARENT);
            IWorkItemHandle[] parents = new IWorkItemHandle[filterValue.size()];
            for (int i = 0; i < filterValue.size(); i++) {
                String parentUuid = (String) filterValue.get(i);
                // Unlike the target filter, there is no empty-string case here: every element is
                // parsed as a UUID.
                parents[i] = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(parentUuid),
                        null);
            } 
            workItemCriteria.parent((IWorkItemHandle[]) parents);
        }
    }
    
    private static class FoundInCriteriaProvider implements WorkItemCriteriaProvider {
        
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_FOUND_IN);
            ArrayList<IItemHandle> deliverables = toItemHandles(filterValue,IDeliverable.ITEM_TYPE);
            
            workItemCriteria.foundIn((IDeliverableHandle[]) deliverables
                    .toArray(new IDeliverableHandle[deliverables.size()]));
            
        }
    }
    
    private static class ParentIdCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_PARENT_ID);
            // The strings are work item numbers, not UUIDs; "abc" makes Integer.valueOf throw
            // NumberFormatException. This feeds the Integer[] overload of parent, while the
            // "parent" key uses the handle overload.
            Integer[] parents = new Integer[filterValue.size()];
            for (int i = 0; i < filterValue.size(); i++) {
                String parentId = (String) filterValue.get(i);
                parents[i] = Integer.valueOf(parentId);
            }
            
            workItemCriteria.parent(parents);
        }
    }
    
    private static class TeamAreaCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_TEAM_AREA);
            ITeamAreaHandle[] areas = new ITeamAreaHandle[filterValue.size()];
            for (int i = 0; i < filterValue.size(); i++) {
                String teamAreaUuid = (String) filterValue.get(i);
                areas[i] = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID
                        .valueOf(teamAreaUuid),null);
            }
            
            workItemCriteria.teamArea((ITeamAreaHandle[]) areas);
        }
    }
    
    private static class ExcludeResolvedCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            // Accepts a JSON boolean or a string, since the value goes through toString: true or
            // "TRUE" give true, while any other text such as "yes" gives false.
            workItemCriteria.excludeResolved(Boolean.parseBoolean(filters.get(FILTER_EXCLUDE_RESOLVED)
                    .toString()));
        }
    }
    
    private static class StateGroupsCriteriaProvider implements WorkItemCriteriaProvider {
        public void apply(WorkItemCriteria workItemCriteria, JSONObject filters) {
            JSONArray filterValue = (JSONArray) filters.get(FILTER_STATE_GROUPS);
            workItemCriteria.stateGroup(toStringArray(filterValue));
        }
    }
    
    /**
     * Key-to-provider lookup built once at class load in the initializer block of an anonymous
     * HashMap subclass, hence the serialVersionUID; nothing writes to it afterwards.
     */
    private static final Map<String, WorkItemCriteriaProvider> fgCriteriaProviders = new HashMap<String, WorkItemCriteriaProvider>() {
        private static final long serialVersionUID = 1L;
        {
            put(FILTER_ID, new IdCriteriaProvider());
            put(FILTER_SUMMARY, new SummaryCriteriaProvider());
            put(FILTER_TYPE, new TypeCriteriaProvider());
            put(FILTER_TAGS, new TagsCriteriaProvider());
            put(FILTER_CATEGORY, new CategoryCriteriaProvider());
            put(FILTER_OWNER, new OwnerCriteriaProvider());
            put(FILTER_PRIORITY, new PriorityCriteriaProvider());
            put(FILTER_SEVERITY, new SeverityCriteriaProvider());
            
            put(FILTER_EXCLUDE_RESOLVED, new ExcludeResolvedCriteriaProvider());
            put(FILTER_STATE_GROUPS, new StateGroupsCriteriaProvider());
            
            put(FILTER_TARGET, new TargetCriteriaProvider());
            put(FILTER_TEAM_AREA, new TeamAreaCriteriaProvider());
            put(FILTER_PARENT_ID, new ParentIdCriteriaProvider());
            put(FILTER_PARENT, new ParentCriteriaProvider());
            put(FILTER_FOUND_IN, new FoundInCriteriaProvider());
        }
    };
    
    /**
     * Applies every key of the parsed filters to workItemCriteria in place. Keys are handled in
     * keySet order, so if an unknown key is met, providers for keys before it have already changed
     * the criteria when the exception is thrown.
     */
    public static void addFilters(IRequest request, WorkItemCriteria workItemCriteria)
            throws TeamRepositoryException {
        try {
            JSONObject filters = JSONObject.parse(new StringReader(request.getParameter(PARAM_FILTER)));
            
            for (Object filterKey : filters.keySet()) {
                WorkItemCriteriaProvider criteriaFiller = (WorkItemCriteriaProvider) fgCriteriaProviders
                        .get(filterKey);
                // Any key without a provider, e.g. {"status":[...]}, aborts the whole call instead
                // of being ignored.
                if (criteriaFiller == null)
                    throw new TeamRepositoryException("Unknown filter key value: " + filterKey);
                criteriaFiller.apply(workItemCriteria, filters);
            }
        } catch (IOException e) {
            // Parse failures reported as IOException are rethrown wrapped, so callers deal with a
            // single exception type.
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Every element must be a String, or the cast throws ClassCastException; an empty array gives
     * an empty String[].
     */
    private static String[] toStringArray(JSONArray filterValue) {
        List<String> l = new ArrayList<String>();
        
        for (Object o : filterValue)
            l.add((String) o);
        
        return l.toArray(new String[l.size()]);
    }
    
    /**
     * Returns untyped handles; callers copy them into a typed array for the matching
     * WorkItemCriteria setter.
     */
    private static ArrayList<IItemHandle> toItemHandles(JSONArray filterValue, IItemType itemType) {
        ArrayList<IItemHandle> handles = new ArrayList<IItemHandle>();
        for (Object o : filterValue)
            handles.add( itemType.createItemHandle(UUID.valueOf((String) o),null) );
        return handles;
    }
    
    /**
     * Parses each string as a decimal int: "7" gives 7, while "3000000000" overflows int and
     * throws NumberFormatException.
     */
    private static Integer[] toIntegerArray(JSONArray filterValue) {
        List<Integer> l = new ArrayList<Integer>();
        
        for (Object o : filterValue)
            l.add(Integer.parseInt((String) o));
        
        return l.toArray(new Integer[l.size()]);
    }
    
}
