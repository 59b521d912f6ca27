/*
 * Mutable holder for one entry in a process hierarchy: the process description, the practice, the
 * practice element, the description owner, and a shared flag. All values start as null or false
 * and are set through plain setters.
 */
package com.ibm.team.process.internal.authoring.jfs.views;

public class HierarchyView {

	private String processDescription;
	private String practice;
	private String practiceElement;
	private String descriptionOwner;
	private boolean shared;
	
	public HierarchyView() {
			
	}
	
	public String getProcessDescription() {
		return processDescription;
	}
	
	public void setProcessDescription(String processDescription) {
		this.processDescription = processDescription;
	}
	
	public String getPractice() {
		return practice;
	}

	public void setPractice(String practice) {
		this.practice = practice;
	}

	public String getPracticeElement() {
		return practiceElement;
	}

	public void setPracticeElement(String practiceElement) {
		this.practiceElement = practiceElement;
	}

	public String getDescriptionOwner() {
		return descriptionOwner;
	}

	public void setDescriptionOwner(String descriptionOwner) {
		this.descriptionOwner = descriptionOwner;
	}

	public boolean isShared() {
		return shared;
	}
	
	/**
	 * True only when the entry is shared and no process description is set; for example
	 * shared=true with processDescription "x" gives false.
	 */
	public boolean isPracticeShared() {
		if (shared && processDescription == null) { 
			return true;
		} else  {
			return false;
		}
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}	
}
