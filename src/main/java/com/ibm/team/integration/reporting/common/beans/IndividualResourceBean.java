/*
 * Extends the resource bean with an integer identifier, a de-duplicated tag list, a visibility
 * that is either "public" or "private", and a lazily created set of language-tagged literals. When
 * filled from RDF, assignBeanPropertyFromTriple first lets the parent claim title, description and
 * ownership statements, then reads the dcterms identifier and subject.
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

public abstract class IndividualResourceBean extends ResourceBean{
	protected int identifier;
	protected List<String> tags = new ArrayList<>();
	protected String inList = "";	
	protected Set<Literal> allLangTagLiterals;
	protected String visibility = "public";

	/**
	 * Tags go into a new list so later edits to either bean do not affect the other.
	 */
	public IndividualResourceBean(IndividualResourceBean copyFrom) {
		super(copyFrom);
		if(copyFrom.tags != null)
			this.tags = new ArrayList<>(copyFrom.tags);
		this.inList = copyFrom.inList;
		this.visibility = copyFrom.visibility;
	}

	public IndividualResourceBean(String title, String description, int index, String creator) {
		super(title, description, creator);
		this.identifier = index;
	}

	public IndividualResourceBean() {
		super((Model)null);
	}
	
	protected IndividualResourceBean(Map<String, Object> atts){
		super(atts);
	}

	protected IndividualResourceBean(Model model) {
		super(model);
	}

	public int getIndex() {
		return identifier;
	}
	
	public void setIndex(int index) {
		identifier = index;
	}
	
	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		// A null argument becomes an empty list; a non-null list is stored as is, so the caller's
		// later changes show through.
		if(tags == null) tags = new ArrayList<>();
		this.tags = tags;
	}

	public void addAndUpdateTags(List<String> tagsToAdd, String localeStr) {}
	public void removeAndUpdateTags(List<String> tagsToRemove, String localeStr) {}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		// Case-insensitive: "PRIVATE" becomes "private"; any other value, including null, becomes
		// "public".
		if("private".equalsIgnoreCase(visibility))
			this.visibility = "private";
		else
			this.visibility = "public";
	}

	protected boolean assignBeanPropertyFromTriple(Statement stmt) {
		if(super.assignBeanPropertyFromTriple(stmt)) return true;
		final String p = stmt.getPredicate().getURI();

		if(DCTerms.identifier.getURI().equals(p)) {
			// parseInt throws NumberFormatException for a non-numeric literal such as "12a"; it is
			// not caught here.
			identifier = Integer.parseInt(stmt.getObject().asLiteral().getString());
			return true;
		}

		else if(DCTerms.subject.getURI().equals(p)){
			// Each subject triple adds one tag, and the method then returns false for it.
			String tag = stmt.getObject().asLiteral().getString();
			addTag(tag);
		}
		return false;
	}

	public void addTag(String newTag) {
		// Null, empty and already present tags are ignored, so adding "a", "a", "" leaves ["a"].
		if(newTag == null || newTag.isEmpty() || tags.contains(newTag)) return;
		tags.add(newTag);
	}
	
	public Set<Literal> getAllLangTagLiterals() {
		// Created on first access and keeps insertion order.
		if(allLangTagLiterals==null)
			allLangTagLiterals = new LinkedHashSet<Literal>();
		return allLangTagLiterals;
	}

	public void setAllLangTagLiterals(LinkedHashSet<Literal> allLangTagLiterals) {
		this.allLangTagLiterals =  allLangTagLiterals;
	}
}
