/*
 * Holds a rule made of label-to-slug entries plus a target subset slug, checks that the entries
 * are complete, and renders the labels as readable text.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.ISubsetBuildSubsetRule;
import com.ibm.team.enterprise.internal.buildablesubset.common.helper.Messages;

import java.util.HashMap;
import java.util.Map;

public class SubsetBuildSubsetRule implements ISubsetBuildSubsetRule {

    /**
     * Subset entries, mapping each label to its slug
     */
    private Map<String, String> entries = new HashMap<String, String>();
    private String targetSubsetSlug;

    public SubsetBuildSubsetRule() {
    }

    @Override
    public void addEntry(String label, String slug) {
        // A repeated label replaces the slug stored for it. A null label or slug is accepted here
        // and is only rejected later by isValid.
        entries.put(label, slug);
    }

    @Override
    public Map<String, String> getEntries() {
        // Returns the live map, so changes made by the caller alter this rule.
        return entries;
    }

    @Override
    public String getTargetSubsetSlug() {
        return targetSubsetSlug;
    }

    @Override
    public void setTargetSubsetSlug(String slug) {
        this.targetSubsetSlug = slug;
    }

    @Override
    public boolean isValid() {
        // need at least one entry specified
        if (entries.isEmpty()) {
            return false;
        }

        // all specified entries need a valid label and slug
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            String label = entry.getKey();
            if (label == null || label.isEmpty()) {
                return false;
            }

            String slug = entry.getValue();
            if (slug == null || slug.isEmpty()) {
                return false;
            }
        }

        // valid
        return true;
    }

    @Override
    public String getCriteriaSummary() {
        StringBuilder buffer = new StringBuilder(200);
        buffer.append(Messages.getCommonString("SubsetBuildSubsetRule_SUBSETS")).append('\n'); //$NON-NLS-1$
        // HashMap order is unspecified, so labels appear in no fixed order. With one entry
        // labelled Lib, the output is the heading line followed by three spaces and Lib, each line
        // ending in a newline. Slugs are not shown.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            buffer.append("   ").append(entry.getKey()).append('\n');
        }
        return buffer.toString();
    }

}
