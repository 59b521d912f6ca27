/*
 * Turns the JSON object in a request's filters parameter into restrictions on a WorkItemCriteria.
 * addFilters parses the text, then walks a fixed table of providers. Each provider accepts the
 * filter when its key is present and applies that key's value to the criteria through the matching
 * setter. Most values are JSON arrays of strings, which the helpers at the end convert to strings,
 * integers or item handles. excludeResolved is read as a boolean.
 */
package com.ibm.team.qp.server.internal.data.renderers;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.internal.IRequest;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for computing work item filter criteria from the filter parameter of a request
 */
public class WorkItemFilters {

    /**
     * Name of the request parameter that holds the JSON filter object; SprintPlanRootsData calls
     * addFilters only when it is set.
     */
    public static final String PARAM_FILTER = "filters"; //$NON-NLS-1$

    // the Filters contained in the request
    public static final String FILTER_ID = "id"; // valid values are work item ids in String
    // form
    public static final String FILTER_SUMMARY = "summary"; // valid values are a String to search for
    public static final String FILTER_TYPE = "wiType"; // valid values are the Ids of the selected
    // item types as Strings
    public static final String FILTER_TAGS = "tags"; // valid values are selected tags as Strings
    public static final String FILTER_CATEGORY = "wiCategory"; // valid values are an array
    // containing the Ids of the selected
    // categories in String form
    public static final String FILTER_OWNER = "owner"; // valid values are the Id of the selected
    // users in String form
    public static final String FILTER_PRIORITY = "priority"; // valid values are the Id of the
    // selected priorities in String
    // form
    public static final String FILTER_SEVERITY = "severity"; // valid values are the Id of the
    // selected severities in String form
    public static final String FILTER_EXCLUDE_RESOLVED = "excludeResolved"; // valid values are
    // true/false
    public static final String FILTER_STATE_GROUPS = "stateGroups"; // valid values are
    // state groups as Strings

    private static final class IdCriteriaProvider implements WorkItemCriteriaProvider {

        /**
         * Each accepts method checks only that its key exists, so a key with an empty array still
         * reaches apply.
         */
        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_ID);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray ids = (JSONArray) filter.get(FILTER_ID);
            // Ids arrive as strings, for example ["12","40"], and become the Integers 12 and 40.
            workItemCriteria.id(toIntegerArray(ids));
        }
    }

    private static final class SummaryCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_SUMMARY);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray summary = (JSONArray) filter.get(FILTER_SUMMARY);
            // Only the first string of the array is used as the search text; an empty array throws
            // ArrayIndexOutOfBoundsException.
            workItemCriteria.summary(toStringArray(summary)[0]);
        }
    }

    private static final class TypeCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_TYPE);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray types = (JSONArray) filter.get(FILTER_TYPE);
            workItemCriteria.types(toStringArray(types));
        }
    }

    private static final class TagsCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_TAGS);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray tags = (JSONArray) filter.get(FILTER_TAGS);
            workItemCriteria.tags(toStringArray(tags));
        }
    }

    private static final class CategoryCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_CATEGORY);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray categories = (JSONArray) filter.get(FILTER_CATEGORY);
            // Each string must be in UUID form; it becomes a category handle for the filed-against
            // restriction.
            ArrayList<IItemHandle> categoriesHandles =
                toItemHandles(categories, ICategory.ITEM_TYPE);
            workItemCriteria.filedAgainstIn(categoriesHandles.toArray(new ICategoryHandle[categoriesHandles.size()]));
        }
    }

    private static final class OwnerCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_OWNER);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray ownerUuids = (JSONArray) filter.get(FILTER_OWNER);
            // Owner ids are passed on as strings, not turned into handles.
            workItemCriteria.ownedBy(toStringArray(ownerUuids));
        }
    }

    private static final class PriorityCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_PRIORITY);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray priorities = (JSONArray) filter.get(FILTER_PRIORITY);
            workItemCriteria.priority(toStringArray(priorities));
        }
    }

    private static final class SeverityCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_SEVERITY);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray severities = (JSONArray) filter.get(FILTER_SEVERITY);
            workItemCriteria.severity(toStringArray(severities));
        }
    }

    private static final class ExcludeResolvedCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_EXCLUDE_RESOLVED);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            // the value is read through its string form
            Boolean excludeResolved =
                Boolean.parseBoolean(filter.get(FILTER_EXCLUDE_RESOLVED).toString());
            // Unlike the other keys, this one holds a single value. Boolean.parseBoolean gives
            // true only for "true" in any letter case and false for anything else.
            workItemCriteria.excludeResolved(excludeResolved);
        }
    }

    private static final class StateGroupsCriteriaProvider implements WorkItemCriteriaProvider {

        public boolean accepts(JSONObject filter) {
            return filter.containsKey(FILTER_STATE_GROUPS);
        }

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter) {
            JSONArray stateGroups = (JSONArray) filter.get(FILTER_STATE_GROUPS);
            workItemCriteria.stateGroup(toStringArray(stateGroups));
        }
    }

    /**
     * Each filter key is handled by an implementation that reports whether the parsed filter holds
     * its key and, if so, copies that key's value into the criteria.
     */
    private static interface WorkItemCriteriaProvider {
        public boolean accepts(JSONObject filter);

        public void apply(WorkItemCriteria workItemCriteria, JSONObject filter);
    }

    /**
     * Providers are tried in this order on each call; they hold no fields, so this one static
     * table serves every request.
     */
    private final static WorkItemCriteriaProvider fgCriteriaProviders[] =
        new WorkItemCriteriaProvider[] { new IdCriteriaProvider(),
            new SummaryCriteriaProvider(),
            new TypeCriteriaProvider(),
            new TagsCriteriaProvider(),
            new CategoryCriteriaProvider(),
            new OwnerCriteriaProvider(),
            new PriorityCriteriaProvider(),
            new SeverityCriteriaProvider(),
            new ExcludeResolvedCriteriaProvider(),
            new StateGroupsCriteriaProvider() };

    /**
     * Keys that no provider knows are ignored. An IOException from parsing is wrapped in a
     * TeamRepositoryException, while a value of the wrong JSON type fails with a
     * ClassCastException inside apply.
     */
    public static void addFilters(IRequest request, WorkItemCriteria workItemCriteria) throws TeamRepositoryException {

        JSONObject filter;

        try {
            filter = JSONObject.parse(new StringReader(request.getParameter(PARAM_FILTER)));

            for (WorkItemCriteriaProvider provider : fgCriteriaProviders) {
                if (provider.accepts(filter)) {
                    provider.apply(workItemCriteria, filter);
                }
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Every element must be a JSON string; any other element type makes the cast throw
     * ClassCastException.
     */
    private static String[] toStringArray(JSONArray array) {
        List<String> result = new ArrayList<String>();
        for (Object each : array) {
            result.add((String) each);
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns a list rather than an array so the caller chooses the array type; each element must
     * be a string in UUID form.
     */
    private static ArrayList<IItemHandle> toItemHandles(JSONArray array, IItemType type) {
        ArrayList<IItemHandle> result = new ArrayList<IItemHandle>();
        for (Object each : array) {
            result.add(type.createItemHandle(UUID.valueOf((String) each), null));
        }
        return result;
    }

    /**
     * Each element must be a string holding a decimal integer. A JSON number such as 12 fails the
     * String cast, and text such as "x" makes Integer.parseInt throw NumberFormatException.
     */
    private static Integer[] toIntegerArray(JSONArray array) {
        List<Integer> result = new ArrayList<Integer>();
        for (Object each : array) {
            result.add(Integer.parseInt((String) each));
        }
        return result.toArray(new Integer[result.size()]);
    }
}
