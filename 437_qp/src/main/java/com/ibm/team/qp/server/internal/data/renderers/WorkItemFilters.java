/*
 * Turns the JSON held in a request's "filters" parameter into a WorkItemCriteria.
 * getWorkItemCriteria parses that parameter into one JSON object and passes it, together with a
 * single shared criteria object, to a fixed array of providers, one per accepted key. Each
 * provider first checks whether its key is present and, only if it is, converts the value and
 * calls the matching setter. Keys with no provider are ignored, and absent keys leave their setter
 * uncalled. Array values go through the static helpers at the end, which turn JSON arrays into
 * strings, integers or category handles.
 */
package com.ibm.team.qp.server.internal.data.renderers;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.IRequest;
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

public class WorkItemFilters {
	
	/**
	 * Name of the request parameter whose value must be the JSON filter object.
	 */
	public static final String PARAM_FILTER = "filters";
	
	// accepted filters
	public final static String FILTER_ID = "id";
	public final static String FILTER_SUMMARY = "summary";
	public final static String FILTER_TYPE = "wiType";
	public final static String FILTER_TAGS = "tags";
	public final static String FILTER_CATEGORY = "wiCategory";
	public final static String FILTER_OWNER = "owner";
	public final static String FILTER_PRIORITY = "priority";
	public final static String FILTER_SEVERITY = "severity";
	public final static String FILTER_EXCLUDE_RESOLVED = "excludeResolved";
	public final static String FILTER_STATE_GROUPS = "stateGroups";
	
	/**
	 * Each provider handles one top-level JSON key: accepts tests only that the key is present,
	 * and apply is called only after accepts returns true, so apply can assume the key exists.
	 */
	private interface WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json);
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json);
	}
	
	private static class IdCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_ID);
		}
		/**
		 * The ids must be JSON strings of decimal digits, for example ["12","40"] becomes the
		 * Integers 12 and 40; a non-numeric string makes parseInt throw NumberFormatException.
		 */
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray itemIds = (JSONArray) json.get(FILTER_ID);
			workItemCriteria.id(toIntegerArray(itemIds));
		}
	}
	
	private static class SummaryCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_SUMMARY);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray summaries = (JSONArray) json.get(FILTER_SUMMARY);
			// Only the first element is used, so ["login","logout"] filters on "login" alone; an
			// empty array throws ArrayIndexOutOfBoundsException.
			workItemCriteria.summary(toStringArray(summaries)[0]);
		}
	}
	
	private static class TypeCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_TYPE);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray workItemTypes = (JSONArray) json.get(FILTER_TYPE);
			workItemCriteria.types(toStringArray(workItemTypes));
		}
	}
	
	private static class TagsCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_TAGS);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray categoryUuids = (JSONArray) json.get(FILTER_TAGS);
			workItemCriteria.tags(toStringArray(categoryUuids));
		}
	}

	private static class CategoryCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_CATEGORY);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray categoryUuids = (JSONArray) json.get(FILTER_CATEGORY);
			// Each element must be a UUID string; the handles are created for the category item
			// type and then stored into the ICategoryHandle array passed to filedAgainstIn.
			ArrayList<IItemHandle> categoryHandles = toItemHandles(categoryUuids, ICategory.ITEM_TYPE);
			workItemCriteria.filedAgainstIn(categoryHandles.toArray(new ICategoryHandle[categoryHandles.size()]));
		}
	}

	private static class OwnerCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_OWNER);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray emails = (JSONArray) json.get(FILTER_OWNER);
			workItemCriteria.ownedBy(toStringArray(emails));
		}
	}

	private static class PriorityCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_PRIORITY);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray priorities = (JSONArray) json.get(FILTER_PRIORITY);
			workItemCriteria.priority(toStringArray(priorities));
		}
	}

	private static class SeverityCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_SEVERITY);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray severities = (JSONArray) json.get(FILTER_SEVERITY);
			workItemCriteria.severity(toStringArray(severities));
		}
	}

	private static class ExcludeResolvedCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_EXCLUDE_RESOLVED);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			// Unlike the other keys this value is a scalar: its toString is parsed, so JSON true
			// or the string "true" in any letter case gives true, and any other value gives false.
			boolean excludeResolved = Boolean.parseBoolean((String) json.get(FILTER_EXCLUDE_RESOLVED).toString());
			workItemCriteria.excludeResolved(excludeResolved);
		}
	}

	private static class StateGroupsCriteriaProvider implements WorkItemCriteriaProvider {
		public boolean accepts(JSONObject json) {
			return json.containsKey(FILTER_STATE_GROUPS);
		}
		public void apply(WorkItemCriteria workItemCriteria, JSONObject json) {
			JSONArray stateGroups = (JSONArray) json.get(FILTER_STATE_GROUPS);
			workItemCriteria.stateGroup(toStringArray(stateGroups));
		}
	}

	/**
	 * Providers are tried in this order against the same JSON object; a key is honoured only if a
	 * provider for it is listed here.
	 */
	private static final WorkItemCriteriaProvider[] fgCriteriaProviders = new WorkItemCriteriaProvider[] {
		new IdCriteriaProvider(),
		new SummaryCriteriaProvider(),
		new TypeCriteriaProvider(),
		new TagsCriteriaProvider(),
		new CategoryCriteriaProvider(),
		new OwnerCriteriaProvider(),
		new PriorityCriteriaProvider(),
		new SeverityCriteriaProvider(),
		new ExcludeResolvedCriteriaProvider(),
		new StateGroupsCriteriaProvider()
	};

	/**
	 * Builds a new criteria on each call. For example {"wiType":["defect"],"excludeResolved":true}
	 * leads to types(["defect"]) and excludeResolved(true), with no other setter called; an empty
	 * object {} returns a criteria on which no setter was called.
	 */
	public static WorkItemCriteria getWorkItemCriteria(final IRequest req) throws TeamRepositoryException {
		try {
			final WorkItemCriteria workItemCriteria = new WorkItemCriteria();
			
			// The top-level JSON value must be an object or the cast fails; an IOException from
			// reading is rewrapped below as TeamRepositoryException, the only checked exception
			// this method declares.
			final JSONObject json = (JSONObject)JSONObject.parse(new StringReader(req.getParameter(PARAM_FILTER)));
			
			for (WorkItemCriteriaProvider criteriaProvider : fgCriteriaProviders) {
				if (criteriaProvider.accepts(json))
					criteriaProvider.apply(workItemCriteria, json);
			}
			return workItemCriteria;		
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
	}
	
	/**
	 * Every element must be a JSON string or the cast throws ClassCastException; order is kept,
	 * and an empty array gives an empty String array.
	 */
	private static String[] toStringArray(JSONArray jsonArray) {
		List<String> uuids = new ArrayList<String>();
		
		for (Object object : jsonArray) {
			uuids.add((String) object);
		}
		
		return uuids.toArray(new String[uuids.size()]);
	}

	/**
	 * Returns one handle per UUID string, in array order; UUID.valueOf parses each element.
	 */
	private static ArrayList<IItemHandle> toItemHandles(JSONArray jsonArray, IItemType type) {
		ArrayList<IItemHandle> handles = new ArrayList<IItemHandle> ();
		
		for (Object object : jsonArray) {
			handles.add(type.createItemHandle(UUID.valueOf((String) object), null));
		}
		
		return handles;
	}

	/**
	 * Elements are parsed from strings, so ["7"] gives 7, while a numeric JSON element fails the
	 * String cast.
	 */
	private static Integer[] toIntegerArray(JSONArray jsonArray) {
		List<Integer> uuids = new ArrayList<Integer>();
		
		for (Object object : jsonArray) {
			uuids.add(Integer.parseInt((String) object));
		}
		
		return uuids.toArray(new Integer[uuids.size()]);
	}

}
