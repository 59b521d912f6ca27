/*
 * Collects the contributors of a comparison and any resources locked by other users. Contributors
 * are found by a case-insensitive id lookup, with fixed ids for ancestor, descendant, other
 * descendant and merge. The presence of a merge contributor marks a merge session. toRdf hands the
 * whole object to RdfSerializer.
 */
package com.ibm.team.vvc.shared.core.models;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompareResult extends AbstractModel {

	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc#contributors", contentType=CompareContributor.class)
	public List<CompareContributor> contributors = new ArrayList<CompareContributor>();
	
	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc#lockedByOtherUserResources", contentType=LockedResourceInfo.class)
	public List<LockedResourceInfo> lockedByOtherUserResources = new ArrayList<LockedResourceInfo>();
	
	/**
	 * Drops null contributors silently but keeps duplicates.
	 */
	public void addContributor(CompareContributor contributor) {
		if (contributor != null) {
			contributors.add(contributor);
		}
	}
		
	/**
	 * Returns the first contributor whose id matches ignoring case, so "MERGE" finds "merge", or
	 * null if none matches. id must be non-null, because equalsIgnoreCase is called on it.
	 */
	public CompareContributor getContributor(String id) {
		for (CompareContributor c : contributors) {
			if (id.equalsIgnoreCase(c.getContributorId())) {
				return c;
			} 
		}
		return null;
	}
	
	public CompareContributor getAncestor() {
		return getContributor("ancestor");
	}
	
	public CompareContributor getDescendant() {
		return getContributor("descendant");
	}
	
	public CompareContributor getOtherDescendant() {
		return getContributor("otherDescendant");
	}
	
	public CompareContributor getMerge() {
		return getContributor("merge");
	}
	
	public boolean isMergeSession(){
		
		if (getMerge() != null){
			return true;
		}
		
		return false;
	}

	public List<CompareContributor> getContributors() {
		return contributors;
	}
	
	public List<LockedResourceInfo> getLockedByOtherUserResources() {
		return lockedByOtherUserResources;
	}


	public Model toRdf(){
        return RdfSerializer.serialize(this);
	}

	/**
	 * Takes the union over all contributors, so a diff reported by two of them appears once when
	 * ResourceDiff equality matches.
	 */
	public Set<ResourceDiff> getChangedResources(){
		
		Set<ResourceDiff> changedResources = new HashSet<ResourceDiff>();
		
		for (CompareContributor contributor : contributors){
			
			changedResources.addAll(contributor.getChangedResources());
			
		}
		
		return changedResources;
	}
}
