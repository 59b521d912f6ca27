/*
 * Converts subset-based build subset rules to and from JSON, storing the entries as an array of
 * label and slug objects next to an optional target slug. canParseRule decides by rule type or by
 * the id field whether this parser applies. parseRule builds a SubsetBuildSubsetRule through
 * addEntry and setTargetSubsetSlug, and toJSON reads the same data back through the getters.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser;
import com.ibm.team.enterprise.buildablesubset.common.ISubsetBuildSubsetRule;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

public class SubsetBuildSubsetRuleParser implements IBuildSubsetRuleParser {

    @Override
    public boolean canParseRule(IBuildSubsetRule rule) {
        return (rule instanceof ISubsetBuildSubsetRule);
    }

    @Override
    public boolean canParseRule(String ruleContent) {
        try {
            JSONObject jsonObj = JSONObject.parse(new StringReader(ruleContent));
            String id = (String) jsonObj.get("id"); //$NON-NLS-1$
            // Calling equals on the constant makes a missing id return false without relying on
            // the exception handler.
            if (!ISubsetBuildSubsetRule.ID.equals(id)) {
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
            ISubsetBuildSubsetRule rule = new SubsetBuildSubsetRule();
            JSONObject jsonObj = JSONObject.parse(new StringReader(content));

            JSONArray jsonArray = (JSONArray) jsonObj.get("entries"); //$NON-NLS-1$
            // A missing or empty entries array leaves the rule with no entries, which isValid
            // reports as invalid.
            if (jsonArray != null && !jsonArray.isEmpty()) {
                for (Iterator<JSONObject> iterator = jsonArray.iterator(); iterator.hasNext();) {
                    JSONObject nextObj = iterator.next();
                    // Each element must be a JSON object. Label and slug are copied even when they
                    // are absent, so checking them is left to isValid.
                    String label = (String) nextObj.get("label"); //$NON-NLS-1$
                    String slug  = (String) nextObj.get("slug"); //$NON-NLS-1$
                    rule.addEntry(label, slug);
                }
            }
            String targetSlug = (String) jsonObj.get("targetSlug"); //$NON-NLS-1$
            rule.setTargetSubsetSlug(targetSlug);

            return rule;

        } catch (Exception e) {
            // Parse errors, and elements or values of the wrong JSON type, are all rethrown
            // wrapped in TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public String toJSON(IBuildSubsetRule rule) {
        JSONObject jsonObject = new JSONObject();

        if (rule instanceof ISubsetBuildSubsetRule) {
            ISubsetBuildSubsetRule subsetRule = (ISubsetBuildSubsetRule) rule;
           
            // subset rule id value
            jsonObject.put("id", ISubsetBuildSubsetRule.ID); //$NON-NLS-1$

            // target subset slug
            String targetSlug = subsetRule.getTargetSubsetSlug();
            // An empty target slug is left out, so after a round trip it comes back as null rather
            // than empty.
            if (targetSlug != null && !targetSlug.isEmpty()) {
                jsonObject.put("targetSlug", subsetRule.getTargetSubsetSlug()); //$NON-NLS-1$
            }
            
            // entries
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, String> entry : subsetRule.getEntries().entrySet()) {
                JSONObject jsonEntry = new JSONObject();
                jsonEntry.put("label", entry.getKey()); //$NON-NLS-1$
                jsonEntry.put("slug", entry.getValue()); //$NON-NLS-1$
                jsonArray.add(jsonEntry);
            }
            // The entries array is written even when empty, so the key is always present for a
            // subset rule.
            jsonObject.put("entries", jsonArray); //$NON-NLS-1$

        }

        return jsonObject.toString();
    }

}
