/*
 * Converts subset-based build subset rules to and from JSON strings. The two canParseRule
 * overloads decide whether this parser applies, by the rule's interface type or by a JSON "id"
 * that matches the rule ID. parseRule rebuilds a rule from an "entries" array of labelled subset
 * handles plus a target subset, and toJSON writes the same keys back. The key names in both
 * directions must stay identical, or a written rule will not read back.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser;
import com.ibm.team.enterprise.buildablesubset.common.ISubsetBuildSubsetRule2;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.ModelFactoryImpl;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

public class SubsetBuildSubsetRuleParser2 implements IBuildSubsetRuleParser
{

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser#canParseRule(com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule)
	 */
	@Override
	public boolean canParseRule(IBuildSubsetRule rule)
	{
		return (rule instanceof ISubsetBuildSubsetRule2);
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser#canParseRule(java.lang.String)
	 */
	@Override
	public boolean canParseRule(String json)
	{
		try {
			// Any failure here returns false instead of propagating: a null or malformed string,
			// or an "id" that is not a string and fails the cast.
			JSONObject jsonObj = JSONObject.parse(new StringReader(json));
			String id = (String)(jsonObj.get("id")); //$NON-NLS-1$
			// A missing "id" gives null, which never equals the ID, so the string is rejected.
			if (!ISubsetBuildSubsetRule2.ID.equals(id)){
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser#parseRule(java.lang.String)
	 */
	@Override
	public IBuildSubsetRule parseRule(String json) throws TeamRepositoryException
	{
		try {
			ISubsetBuildSubsetRule2 r = new SubsetBuildSubsetRule2();
			JSONObject jsonObj = JSONObject.parse(new StringReader(json));
			JSONArray jentries = (JSONArray) jsonObj.get("entries"); //$NON-NLS-1$
			// A missing or empty "entries" array leaves the new rule with no entries.
			if (jentries!=null && !jentries.isEmpty()){
				Iterator<JSONObject> it = jentries.iterator();
				while(it.hasNext()){
					JSONObject jo1 = it.next();
					String label = (String)jo1.get("label"); //$NON-NLS-1$
					String uuid = (String)jo1.get("itemUUID");					 //$NON-NLS-1$
					String suuid = (String)jo1.get("stateUUID");	 //$NON-NLS-1$
					// This handle is only used to get the subset item type, which then creates the
					// handle that is actually stored from the two UUID strings.
					ISubsetHandle h = ModelFactoryImpl.eINSTANCE.createSubsetHandle();
					IItemType s1 = h.getItemType();
					ISubsetHandle s2 =(ISubsetHandle) s1.createItemHandle(UUID.valueOf(uuid), UUID.valueOf(suuid));
					r.addEntry(label, s2);
				}
			}			
			String uuid = (String)jsonObj.get("targetSubsetItemUUID"); //$NON-NLS-1$
			String suuid = (String)jsonObj.get("targetSubsetStateUUID"); //$NON-NLS-1$
			ISubsetHandle h = ModelFactoryImpl.eINSTANCE.createSubsetHandle();
			IItemType s1 = h.getItemType();
			// The target state UUID is optional; a null string gives a handle with a null state,
			// matching the null that toJSON may write.
			ISubsetHandle s2 =(ISubsetHandle) s1.createItemHandle(UUID.valueOf(uuid), suuid!=null ? UUID.valueOf(suuid) : null);
			r.setTargetSubset(s2);
			return r;
		} catch (Exception e) {
			// Casts, UUID conversion and JSON errors all reach callers as TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser#toJSON(com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule)
	 */
	@Override
	public String toJSON(IBuildSubsetRule rule)
	{
		JSONObject result = new JSONObject();
		
		// Rules of any other type produce the text of an empty JSON object.
		if (rule instanceof ISubsetBuildSubsetRule2) {
			ISubsetBuildSubsetRule2 r = (ISubsetBuildSubsetRule2)rule;
			result.put("id", ISubsetBuildSubsetRule2.ID); //$NON-NLS-1$
			// Without a target subset, both target keys are left out of the output.
			if (r.getTargetSubset()!=null){
				ISubsetHandle h = r.getTargetSubset(); 
				result.put("targetSubsetItemUUID", h.getItemId().getUuidValue()); //$NON-NLS-1$
				result.put("targetSubsetStateUUID", h.getStateId()!=null ? h.getStateId().getUuidValue(): null); //$NON-NLS-1$
			}			
			JSONArray jsonArray = new JSONArray();
			// Each map entry becomes one object keyed by its label, in the map's iteration order.
			for(Map.Entry<String, ISubsetHandle> entry: r.getEntries().entrySet()){
				JSONObject jo = new JSONObject();
				jo.put("label", entry.getKey()); //$NON-NLS-1$
				jo.put("itemUUID", entry.getValue().getItemId().getUuidValue()); //$NON-NLS-1$
				jo.put("stateUUID", entry.getValue().getStateId().getUuidValue()); //$NON-NLS-1$
				jsonArray.add(jo);
			}
			// The array is written even when empty, which parseRule treats the same as no entries.
			result.put("entries", jsonArray); //$NON-NLS-1$
		}
		return result.toString();
	}

}
