package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation failures grouped by kind. Any entry in any list counts as an error. Fields are
 * package-private.
 */
public class ValidationInfo {
	
	// List of Change Set Validation Info
	List<ChangeSetValidationInfo> changeSetValidationInfos;

	// List of Build Map Validation Info
	List<BuildMapValidationInfo> buildMapValidationInfos;
		
	// List of Gap Change Set Info
	List<GapChangeSetInfo> gapChangeSetInfos;
	
	/**
	 * Constructor
	 */
	public ValidationInfo() {
		this.changeSetValidationInfos = new ArrayList<ChangeSetValidationInfo>();
		this.buildMapValidationInfos = new ArrayList<BuildMapValidationInfo>();
		this.gapChangeSetInfos = new ArrayList<GapChangeSetInfo>();
	}
	
	/**
	 * Add a Change Set to the Validation info
	 */
	public void addChangeSetValidationInfo(ChangeSetValidationInfo changeSetValidInfo) {
		// Entries are appended without a duplicate check. A lookup by change set returns the first
		// matching entry.
		changeSetValidationInfos.add(changeSetValidInfo);
	}
	
	/**
	 * Return the Change Set Info for the given Change Set (if it is available).
	 */
	public ChangeSetValidationInfo getChangeSetValidationInfo(IChangeSet changeSet) {

		// Search the Change Set Validation Infos for a matching entry.
		for (ChangeSetValidationInfo changeSetValidationInfo : changeSetValidationInfos) {
			IChangeSet inputChangeSet = changeSetValidationInfo.getChangeSet();
			// Compares by item id, so handles and full items of the same change set match. An
			// entry with a null change set makes this throw.
			if (inputChangeSet.sameItemId(changeSet)) {
				return changeSetValidationInfo;
			}
		}
		return null;
	}

	/**
	 * Return the list of Change Set Validation Info.
	 * @return list of Change Set Validation Info
	 */
	public List<ChangeSetValidationInfo> getChangeSetValidationInfos() {
		return changeSetValidationInfos;
	}
	
	/**
	 * Add a Build Map to the Validation info
	 */
	public void addBuildMapValidationInfo(BuildMapValidationInfo buildMapValidInfo) {
		buildMapValidationInfos.add(buildMapValidInfo);
	}
	
	/**
	 * Return the list of Build Map Validation Info.
	 * @return list of Build Map Validation Info
	 */
	public List<BuildMapValidationInfo> getBuildMapValidationInfos() {
		return buildMapValidationInfos;
	}
		
	
	/**
	 * Return the list of Gap Change Set Info
	 */
	public List<GapChangeSetInfo> getGapChangeSetInfos() {
		return gapChangeSetInfos;
	}

	/**
	 * Add a Gap Change Set to the Validation info
	 */
	public void addGapChangeSetInfo(GapChangeSetInfo gapChangeSetInfo) {
		this.gapChangeSetInfos.add(gapChangeSetInfo);
	}
	
	/** 
	 * @return true if there is any Change Set errors
	 */
	public boolean hasChangeSetErrors() {
		// An entry counts as an error whatever its message says, including a null errorInfo.
		if (changeSetValidationInfos.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @return true if there is any Build Map Errors
	 */
	public boolean hasBuildMapErrors() {
		if (buildMapValidationInfos.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
		 * @return true if there is any Gap Errors
	 */
	public boolean hasGapErrors() {
		// Gap change sets are recorded as validation errors, so any gap makes hasErrors true.
		if (gapChangeSetInfos.size() > 0) {
			return true;
		}
		return false;
	}

	/** 
	 * @return true if there is any Change Set, Build Map or Gap errors
	 */
	public boolean hasErrors() {
		// Covers only validation entries. Precondition failures and general errors held in
		// ReportInfo are not counted.
		if (hasChangeSetErrors() || hasBuildMapErrors() || hasGapErrors()) {
			return true;
		}
		return false;
	}
}
