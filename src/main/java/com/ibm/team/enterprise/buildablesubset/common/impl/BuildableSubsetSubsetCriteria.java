/*
 * Holds a labelled group of child criteria identified by a slug. reconcile merges another group's
 * children into this one when their slugs match. deref resolves a reference that begins with the
 * uuidAsString field, returning the slug or handing the remainder to each child.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;

import java.util.ArrayList;
import java.util.List;

public class BuildableSubsetSubsetCriteria extends AbstractBuildableSubsetCriteria implements IBuildableSubsetSubsetCriteria {

	private String label;
	private String slug;
	private List<IBuildableSubsetCriteria> children = new ArrayList<IBuildableSubsetCriteria>();
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getSlug() {
		return slug;
	}
	
	public void setSlug(String slug) {
		this.slug = slug;
	}
	
	public List<IBuildableSubsetCriteria> getChildCriteria() {
		return children;
	}

	/**
	 * Returns false when the slugs differ or when anything throws, such as a ClassCastException
	 * for a criterion of another kind or a NullPointerException for a null slug.
	 */
	public boolean reconcile(IBuildableSubsetCriteria thatCriterion) {
		boolean result = false;
		
		try {
			if (getSlug().equals(((IBuildableSubsetSubsetCriteria)thatCriterion).getSlug())) {
				BuildableSubsetUtil.mergeCriteria( ((IBuildableSubsetSubsetCriteria)thatCriterion).getChildCriteria(), getChildCriteria(), false);
				result = true;
			}
		} catch (Exception e) {
			result = false;
		} 
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria#deref(java.lang.String)
	 */
	@Override
	public Object deref(String reference) {
		if(uuidAsString == null || reference == null)
			return null;
		if(reference.startsWith(uuidAsString)) {
			int start = uuidAsString.length();
			// With uuid "abc", the reference "abc/x" gives sub-reference "x", while "abc" alone
			// gives "" and yields the slug.
			if(reference.length() > start && reference.charAt(start) == '/') {
				start += 1;
			}
			String subReference = reference.substring(start);
			if(subReference.isEmpty())
				return slug;
			if(children == null)
				return null;
			// Children are tried in list order, and the first non-null result is returned.
			for(IBuildableSubsetCriteria criterion : getChildCriteria()) {
				Object result = criterion.deref(subReference);
				if(result != null)
					return result;
			}
		}
		return null;
	}
}
