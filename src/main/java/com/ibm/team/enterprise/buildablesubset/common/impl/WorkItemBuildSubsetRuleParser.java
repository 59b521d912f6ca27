/*
 * Converts work item build subset rules to and from JSON: a list of work item UUIDs plus
 * include-children and dynamic flags. canParseRule decides by rule type or by the id field,
 * parseRule rebuilds a WorkItemBuildSubsetRule, and toJSON writes the matching form. The flags are
 * stored as the strings true or false, and parseRule expects exactly that, so both methods must
 * change together.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.StringReader;
import java.util.Iterator;

public class WorkItemBuildSubsetRuleParser implements IBuildSubsetRuleParser {

    @Override
    public boolean canParseRule(IBuildSubsetRule rule) {
        return (rule instanceof IWorkItemBuildSubsetRule);
    }

    @Override
    public boolean canParseRule(String ruleContent) {
        // Unparsable text or a missing id gives false, since calling equals on a null id throws
        // inside the try.
        try {
            JSONObject jsonObj = JSONObject.parse(new StringReader(ruleContent));
            String id = (String) jsonObj.get("id"); //$NON-NLS-1$
            if (!id.equals(IWorkItemBuildSubsetRule.ID)) {
                return false;
            }

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public IBuildSubsetRule parseRule(String content) throws TeamRepositoryException {
        try {
            IWorkItemBuildSubsetRule rule = new WorkItemBuildSubsetRule();
            JSONObject jsonObj = JSONObject.parse(new StringReader(content));

            JSONArray jsonArray = (JSONArray) jsonObj.get("workItems"); //$NON-NLS-1$
            // A missing or empty workItems array yields a rule with no work items rather than an
            // error.
            if (jsonArray != null && !jsonArray.isEmpty()) {
                for (Iterator<JSONObject> iterator = jsonArray.iterator(); iterator.hasNext();) {
                    JSONObject nextObj = iterator.next();
                    String workItem = (String) nextObj.get("workItem"); //$NON-NLS-1$
                    // Entries whose workItem is absent, empty or not a UUID are dropped silently.
                    // The rest are added one by one in array order.
                    if (isValidUUID(workItem)) {
                        rule.addWorkItem((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItem), null));
                    }

                }
            }

            // The flags must be JSON strings. A missing key gives null and so false, the text TRUE
            // in any letter case gives true, and a JSON boolean fails the String cast.
            boolean isIncludeChildren = Boolean.parseBoolean((String) jsonObj.get("isIncludeChildren")); //$NON-NLS-1$
            boolean isDynamic = Boolean.parseBoolean((String) jsonObj.get("isDynamic")); //$NON-NLS-1$

            //Assign the params in the rule
            rule.setIncludeChildren(isIncludeChildren);
            rule.setDynamic(isDynamic);

            return rule;

        } catch (Exception e) {
            // Parse failures and wrong JSON types, such as a non-object element in workItems, are
            // rethrown wrapped in TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public String toJSON(IBuildSubsetRule rule) {
        JSONObject jsonObject = new JSONObject();

        if (rule instanceof IWorkItemBuildSubsetRule) {
            JSONArray jsonArray = new JSONArray();
            IWorkItemBuildSubsetRule workItemRule = (IWorkItemBuildSubsetRule) rule;
            for (IWorkItemHandle workItemHandle : workItemRule.getWorkItemHandles()) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("workItem", workItemHandle.getItemId().getUuidValue()); //$NON-NLS-1$
                jsonArray.add(jsonObj);
            }

            jsonObject.put("workItems", jsonArray); //$NON-NLS-1$
            jsonObject.put("id", IWorkItemBuildSubsetRule.ID); //$NON-NLS-1$
            // Concatenating with an empty string turns each flag into the text true or false,
            // which is the form parseRule reads back.
            jsonObject.put("isIncludeChildren", "" + workItemRule.isIncludeChildren()); //$NON-NLS-1$ //$NON-NLS-2$
            jsonObject.put("isDynamic", "" + workItemRule.isDynamic()); //$NON-NLS-1$ //$NON-NLS-2$

        }

        return jsonObject.toString();
    }

    /**
     * Same check as in the default rule parser: null or empty is refused, and otherwise
     * UUID.valueOf must not throw.
     */
    private boolean isValidUUID(String uuidValue) {
        if (uuidValue == null || uuidValue.equals("")) {
            return false;
        }

        try {
            UUID.valueOf(uuidValue);
            return true;

        } catch (Exception e) {
            return false;
        }

    }

}
