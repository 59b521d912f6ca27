/*
 * Adds per-item data on top of ResourceBean's shared metadata: a numeric identifier, a tag list, a
 * list label, a visibility and a lazily built set of tag literals. When reading RDF,
 * assignBeanPropertyFromTriple lets the parent claim its predicates first and only then checks the
 * identifier and subject predicates here. Visibility is stored as exactly "private" or "public",
 * and getComputedVisibility combines it with the parent's published flag.
 */
package com.ibm.team.integration.reporting.common.beans;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IndividualResourceBean extends ResourceBean {
	
	protected int identifier;
	protected List<String> tags = new ArrayList<String>();
	protected String inList = "";
	protected String visibility = "public";
	
	protected Set<Literal> allLangTagLiterals;
	
	/**
	 * Tags go into a new list so later edits on one bean do not show in the other.
	 */
	public IndividualResourceBean(IndividualResourceBean clone) {
		super(clone);
		if(clone.tags != null) {
			this.tags = new ArrayList<String>(clone.tags);
		}
		this.inList = clone.inList;
		this.visibility = clone.visibility;
	}
		
	public IndividualResourceBean(String title, String description, int identifier, String creator) {
		super(title, description, creator);
		this.identifier = identifier;
	}
	
		
	public IndividualResourceBean() {
		super((Model)null);
	}
	
	protected IndividualResourceBean(Map<String, Object> resourceAttributes) {
		super(resourceAttributes);
	}

	protected IndividualResourceBean(Model rdfModel) {
		super(rdfModel);
	}
	
	public int getIndex(){
		return identifier;
	}
	
	public void setIndex(int index) {
		identifier = index;
	}
	
	public List<String> getTags() {
		return tags;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy; null becomes an empty list.
	 */
	public void setTags(List<String> _tags) {
		if(_tags == null) {
			_tags = new ArrayList<String>();
		}
		this.tags = _tags;
	}
	
	public boolean isPrivatePublished() {
		if("private".equals(getVisibility()) && isPublished) {
			return true;
		}
		return false;
	}
	
	/**
	 * For example, "private" with isPublished true gives "private-published"; in every other case
	 * the stored visibility is returned.
	 */
	public String getComputedVisibility() {
		if(isPrivatePublished()) {
			return "private-published";
		}
		return visibility;
	}
	
	public String getVisibility() {
		return visibility;
	}
	
	public boolean isVisibilityPrivate() {
		if("private".equalsIgnoreCase(visibility)) {
			return true;
		}
		return false;
	}
	
	/**
	 * "Private" in any letter case is stored as "private"; anything else, null included, becomes
	 * "public".
	 */
	public void setVisibility(String newVisibility) {
		if("private".equalsIgnoreCase(newVisibility)) {
			this.visibility = "private";
		} else {
			visibility = "public";
		}
	}
			
	@Override
	protected boolean assignBeanPropertyFromTriple(Statement statement) {
		boolean handled = super.assignBeanPropertyFromTriple(statement);
		if(handled) {
			return true;
		}
		String predicate = statement.getPredicate().getURI();
		// A non-numeric literal makes Integer.parseInt throw NumberFormatException.
		if(DCTerms.identifier.getURI().equals(predicate)) {
			identifier = Integer.parseInt(statement.getObject().asLiteral().getString());
			handled = true;
		} else if(DCTerms.subject.getURI().equals(predicate)) {
			String tag = statement.getObject().asLiteral().getString();
			addTag(tag);
			handled = false; // tags are collected but not reported as an assigned property
		}
		return handled;
	}
	
	/**
	 * Skips null, empty and already present tags, keeping first-seen order.
	 */
	public void addTag(String newTag) {
		if(newTag != null && !newTag.isEmpty() && !this.tags.contains(newTag)) {
			tags.add(newTag);
		}
	}
		
	public void addAndUpdateTags(List<String> newTags, String newTagsLangCode) {
	}

	public void removeAndUpdateTags(List<String> tagsToRemove, String removedTagsLangCode) {
	}
	
	/**
	 * Created on first use as a LinkedHashSet, which keeps insertion order.
	 */
	public Set<Literal> getAllLangTagLiterals() {
		if(allLangTagLiterals == null) {
			allLangTagLiterals = new LinkedHashSet<Literal>();
		}
		return allLangTagLiterals;
	}

	public void setAllLangTagLiterals(LinkedHashSet<Literal> allTagLiterals) {
		this.allLangTagLiterals = allTagLiterals;
	}

}
