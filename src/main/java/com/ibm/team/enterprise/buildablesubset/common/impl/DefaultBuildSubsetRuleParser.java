/*
 * Converts default build subset rules, which hold a component, a language definition id and a name
 * pattern, to and from JSON text. canParseRule checks either a rule's type or a JSON string's id
 * field, parseRule rebuilds a DefaultBuildSubsetRule from JSON, and toJSON writes the reverse.
 * UUIDs travel in their string form, so a string written by toJSON parses back to the same handle
 * and id.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleParser;
import com.ibm.team.enterprise.buildablesubset.common.IDefaultBuildSubsetRule;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.StringReader;

public class DefaultBuildSubsetRuleParser implements IBuildSubsetRuleParser {

    @Override
    public boolean canParseRule(IBuildSubsetRule rule) {
        return (rule instanceof IDefaultBuildSubsetRule);
    }

    @Override
    public boolean canParseRule(String ruleContent) {
        // Unparsable text and a missing id both give false: a missing id leaves id null, and the
        // equals call then throws inside the try.
        try {
            JSONObject jsonObj = JSONObject.parse(new StringReader(ruleContent));
            String id = (String) jsonObj.get("id"); //$NON-NLS-1$
            if (!id.equals(IDefaultBuildSubsetRule.ID)) {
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
            IDefaultBuildSubsetRule rule = new DefaultBuildSubsetRule();
            JSONObject jsonObj = JSONObject.parse(new StringReader(content));

            String componentValue = (String) jsonObj.get("component"); //$NON-NLS-1$
            // A missing, empty or malformed UUID is skipped and leaves the handle unset, rather
            // than failing the whole parse.
            if (isValidUUID(componentValue)) {
                rule.setComponentHandle((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentValue), null));
            }

            String langdefValue = (String) jsonObj.get("languageDefinition"); //$NON-NLS-1$
            if (isValidUUID(langdefValue)) {
                rule.setLanguageDefinitionId(UUID.valueOf(langdefValue));
            }

            String namePattern = (String) jsonObj.get("namePattern"); //$NON-NLS-1$
            if (namePattern != null) {
                rule.setNamePattern(namePattern);
            }

            return rule;

        } catch (Exception e) {
            // Parse errors and values of the wrong JSON type, which fail the String cast, are all
            // rethrown wrapped in TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }

    }

    @Override
    public String toJSON(IBuildSubsetRule rule) {
        JSONObject jsonObj = new JSONObject();
        // A rule of any other type yields an object with no keys, which canParseRule(String) then
        // rejects because it has no id.
        if (rule instanceof IDefaultBuildSubsetRule) {
            IDefaultBuildSubsetRule defaultRule = (IDefaultBuildSubsetRule) rule;
            if (defaultRule.getComponentHandle() != null) {
                jsonObj.put("component", defaultRule.getComponentHandle().getItemId().getUuidValue()); //$NON-NLS-1$
            }
            if (defaultRule.getLanguageDefinitionId() != null) {
                jsonObj.put("languageDefinition", defaultRule.getLanguageDefinitionId().getUuidValue()); //$NON-NLS-1$
            }

            if (defaultRule.getNamePattern() != null) {
                jsonObj.put("namePattern", defaultRule.getNamePattern()); //$NON-NLS-1$
            }
            jsonObj.put("id", IDefaultBuildSubsetRule.ID); //$NON-NLS-1$
        }

        return jsonObj.toString();
    }

    /**
     * Accepts a string only if UUID.valueOf takes it without throwing; null and empty strings are
     * refused before that call.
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
