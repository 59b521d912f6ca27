/*
 * Keeps validation findings in three separate lists: change set entries, build map entries and gap
 * change set entries. An entry in any list counts as an error. The has* checks only test whether a
 * list is non-empty and never look at what an entry holds, and hasErrors combines all three.
 * Entries are only ever added, never removed, so once a check returns true it stays true.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ValidationInfo
 *
 * Records input validation messages 
 */
public class ValidationInfo {
    /**
     * These package-private lists are also returned live by their getters, so entries added
     * through either route are seen by the has* checks.
     */
    List<ChangeSetValidationInfo> changeSetValidationInfos;
    List<BuildMapValidationInfo> buildMapValidationInfos;
    List<GapChangeSetInfo> gapChangeSetInfos;

    public ValidationInfo() {
        this.changeSetValidationInfos = new ArrayList<ChangeSetValidationInfo>();
        this.buildMapValidationInfos = new ArrayList<BuildMapValidationInfo>();
        this.gapChangeSetInfos = new ArrayList<GapChangeSetInfo>();
    }
    public void addChangeSetValidationInfo(ChangeSetValidationInfo changeSetValidationInfo) {
        changeSetValidationInfos.add(changeSetValidationInfo);
    }
    
    /**
     * Scans the list in insertion order and returns the first entry whose change set has the same
     * item id as the argument, or null if none matches. If two entries share a change set, only
     * the earlier one is ever returned.
     */
    public ChangeSetValidationInfo getChangeSetValidationInfo(IChangeSet changeSet) {
        for (Iterator<ChangeSetValidationInfo> iterator = changeSetValidationInfos.iterator(); iterator.hasNext();) {
            ChangeSetValidationInfo changeSetValidationInfo = (ChangeSetValidationInfo) iterator.next();
            if (changeSetValidationInfo.getChangeSet().sameItemId(changeSet)) {
                return changeSetValidationInfo;
            }
        }
        return null;
    }

    public List<ChangeSetValidationInfo> getChangeSetValidationInfos() {
        return changeSetValidationInfos;
    }

    public void addBuildMapValidationInfo(BuildMapValidationInfo buildMapValidationInfo) {
        buildMapValidationInfos.add(buildMapValidationInfo);
    }
    
    public List<BuildMapValidationInfo> getBuildMapValidationInfos() {
        return buildMapValidationInfos;
    }

    public List<GapChangeSetInfo> getGapChangeSetInfos() {
        return gapChangeSetInfos;
    }

    public void addGapChangeSetInfo(GapChangeSetInfo gapChangeSetInfo) {
        gapChangeSetInfos.add(gapChangeSetInfo);
    }
    
    /**
     * True as soon as one entry exists; an entry with empty error details still counts.
     */
    public boolean hasChangeSetErrors() {
        if (changeSetValidationInfos.size()>0) {
            return true;
        }
        return false;
    }
    
    public boolean hasBuildMapErrors() {
        if (buildMapValidationInfos.size()>0) {
            return true;
        }
        return false;
    }
    public boolean hasGapErrors() {
        if (gapChangeSetInfos.size()>0) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks change set, build map, then gap entries, stopping at the first non-empty list; for
     * example, one gap entry alone makes this true.
     */
    public boolean hasErrors() {
        if (hasChangeSetErrors() || hasBuildMapErrors() || hasGapErrors()) {
            return true;
        }
        return false;
    }
}
