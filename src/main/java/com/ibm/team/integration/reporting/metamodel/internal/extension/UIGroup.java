/*
 * Models a named group with a hidden flag, false unless set, and an ordered list of metamodel URI
 * strings. The display name is the stored name for every locale unless a subclass overrides it.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension;

import com.ibm.team.integration.reporting.common.metamodel.IUIGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UIGroup implements IUIGroup {

	protected String name;
	private boolean isHidden = false;
	private List<String> metaModelURIs = new ArrayList<>();

	
	public UIGroup(String name) {
		this.name = name;
	}
	
	public UIGroup(String name, boolean isHidden) {
		this.name = name;
		this.isHidden = isHidden;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDisplayName(Locale locale) {
		return getName();
	}
	
	
	public boolean isHidden() {
		return isHidden;
	}

	
	public void setHidden(boolean hidden){
		this.isHidden = hidden;
	}
	
	@Override
	public List<String> getMetaModelURIs() {
		return metaModelURIs;
	}

	/**
	 * Stores the given list itself rather than a copy, so later addMetaModelURI calls write into
	 * the caller's list.
	 */
	public void setMetaModelURIs(List<String> metaModelURIs) {
		this.metaModelURIs = metaModelURIs;
	}

	public void addMetaModelURI(String metaModelURI) {
		this.metaModelURIs.add(metaModelURI);
	}

}
