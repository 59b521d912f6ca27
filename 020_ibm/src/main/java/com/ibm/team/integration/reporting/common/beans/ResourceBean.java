/*
 * Base bean for stored resources, keeping title, description, creator, created and modified dates,
 * last modifier, contributors, a published flag, an entity tag and a modifiable flag. Values
 * arrive through constructors and setters or, from RDF, one statement at a time through
 * assignBeanPropertyFromTriple, which subclasses extend and call first. An empty creator or
 * modifiedBy is reported as the everyone-ownership constant, and the display getters map the
 * ownership constants to display forms. Editing, deleting and contributor checks compare a user
 * URI or id with the creator and contributors.
 */
package com.ibm.team.integration.reporting.common.beans;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.constants.ServletConstants;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.common.vocabulary.GW;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ResourceBean {
	
	protected String description = "";
	protected String created = "";
	protected String creator = "";
	protected String modified = "";
	protected String modifiedBy = "";
	protected List<String> contributors = new ArrayList<String>();
	protected boolean isPublished = false;
	protected String etag;
	private boolean modifiable = true;
	
	
	protected String title;
	
	public ResourceBean(String title, String description, String creator) {
		this.title = title;
		this.description = description;
		this.creator = creator;
	}
	
	/**
	 * Only title and description are taken from the source; every other field keeps its initial
	 * value.
	 */
	public ResourceBean(ResourceBean clone) {
		this.title = clone.title;
		this.description = clone.description;
	}

	/**
	 * Uses the runtime class, so each subclass reports its own simple name.
	 */
	public String getType() {
		String type = this.getClass().getSimpleName();
		return type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getTitle4UI() {
		return Utils.getSafeHTMLStr(getTitle());
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}
	
	public String getDescription4UI() {
		return Utils.getSafeHTMLStr(getDescription());
	}
	public void setDescription(String description) {
		this.description = description;
	}
		
	
	/**
	 * Null or empty falls back to EVERYONE_OWNERSHIP, which getDisplayModifiedBy then maps to its
	 * display form.
	 */
	public String getModifiedBy() {
		if((modifiedBy == null) || (modifiedBy.length() <= 0)) {
			return ServletConstants.EVERYONE_OWNERSHIP;
		}
		return modifiedBy;
	}
	
	public void setPublished(boolean flag) {
		this.isPublished = flag;
	}
	
	public boolean getPublished() {
		return isPublished;
	}
	
	public void setETag(String _etag) {
		etag = _etag;
	}
	
	public String getETag() {
		return etag;
	}
	    
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	public boolean isCreatorAFunctionalUser() {
		if(UserAccountBean.checkIsFunctionalUser(this.getCreator())) {
			return true;
		}
		return false;
	}
	
	public void addContributor(String userURI) {
		contributors.add(userURI);
	}
	
	/**
	 * Exact, case-sensitive match against each contributor URI; a null userUri gives false.
	 */
	public boolean isContributor(String userUri) {
		if(userUri == null) return false;
		List<String> contributors = getContributors();
		for(String contributor : contributors) {
			if(userUri.equals(contributor)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * getCreator substitutes the ownership constant for an empty creator, so a null userUri yields
	 * false here instead of throwing.
	 */
	public boolean isContributorOrCreator(String userUri) {
		if(isContributor(userUri)) {
			return true;
		}
		return getCreator().equals(userUri);
	}
	
	/**
	 * With the flag set, only the part after the last slash is compared, ignoring case, for the
	 * user, each contributor and the creator. For example, "a/users/Bob" matches contributor
	 * "b/users/bob". Without the flag the exact check above is used, and a null or empty userId
	 * gives false.
	 */
	public boolean isContributorOrCreator(String userId, boolean includeUserNameOnlyCheck) {
		
		if(!includeUserNameOnlyCheck) {
			return isContributorOrCreator(userId);
		}
		
		// extract user id from userId, if needed
		if(userId == null || userId.isEmpty()) return false;
		String userIdOnly = userId;
		int lastIndex = userId.lastIndexOf("/");
		if(lastIndex != -1) {
			userIdOnly = userIdOnly.substring(lastIndex + 1);
		}
		
		// iterate through contributors and return true if any one of them matches above user id
		List<String> contributors = getContributors();
		for(String contributor : contributors) {
			String contributorIdOnly = contributor;
			lastIndex = contributor.lastIndexOf("/");
			if(lastIndex != -1) {
				contributorIdOnly = contributorIdOnly.substring(lastIndex + 1);
			}
			if(userIdOnly.equalsIgnoreCase(contributorIdOnly)) {
				return true;
			}
		}
				
		// check if creator matches user id and return true if they do match
		String creator = getCreator();
		lastIndex = creator.lastIndexOf("/");
		if(lastIndex != -1) {
			creator = creator.substring(lastIndex + 1);
		}
		
		return creator.equalsIgnoreCase(userIdOnly);
	}
	
	public String getDisplayModifiedBy() {
		String modifiedBy = getModifiedBy();

		if(ServletConstants.EVERYONE_OWNERSHIP.equals(modifiedBy)) {
			return ServletConstants.DISPLAY_EVERYONE_OWNERSHIP;
		}
		if(ServletConstants.APPLICATION_OWNERSHIP.equals(modifiedBy)) {
			return ServletConstants.SHORT_APPLICATION_OWNERSHIP;
		}
		
		return modifiedBy;
	}
	
	public String getCreator() {
		if((creator == null) || (creator.length() <= 0)) {
			return ServletConstants.EVERYONE_OWNERSHIP;
		}
		return creator;
	}
	
	public List<String> getContributors() {
		return contributors;
	}
	
	/**
	 * EVERYONE_OWNERSHIP and APPLICATION_OWNERSHIP map to their display constants; any other
	 * creator is returned unchanged.
	 */
	public String getDisplayCreator() {
		String creator = getCreator();

		if(ServletConstants.EVERYONE_OWNERSHIP.equals(creator)) {
			return ServletConstants.DISPLAY_EVERYONE_OWNERSHIP;
		}
		if(ServletConstants.APPLICATION_OWNERSHIP.equals(creator)) {
			return ServletConstants.SHORT_APPLICATION_OWNERSHIP;
		}
		
		return creator;
	}
	
	protected ResourceBean(Map<String, Object> resourceAttributes) {
	}
	
	protected ResourceBean(Model rdfModel) {
		super();
	}

	
	protected abstract void populateFromMap(Map<String, Object> resourceAttributes);

	public String getCreated() {
		return created;
	}
	
	public void setCreated(String created) {
		this.created = created;
	}
	
	public String getModified() {
		return modified;
	}
	
	public void setModified(String modified) {
		this.modified = modified;
	}
	
	/**
	 * Reads the raw creator field rather than getCreator. An empty creator, either shared
	 * ownership constant, or a creator exactly equal to sessionUserId allows editing.
	 */
	public boolean editable(String sessionUserId) {
		if((this.creator == null) || (this.creator.length() == 0))
			return true;
		
		if(ServletConstants.EVERYONE_OWNERSHIP.equals(this.creator))
			return true;
		
		if(ServletConstants.APPLICATION_OWNERSHIP.equals(this.creator))
			return true;
		
		if(this.creator.equals(sessionUserId))
			return true;
		
		return false;
	}
	
	/**
	 * Same rules as editable, except that application-owned resources are not deletable.
	 */
	public boolean deletable(String sessionUserId) {
		if((this.creator == null) || (this.creator.length() == 0))
			return true;
		
		if(ServletConstants.EVERYONE_OWNERSHIP.equals(this.creator))
			return true;
		
		if(this.creator.equals(sessionUserId))
			return true;
		
		return false;
	}
	
	/**
	 * Returns true when a common predicate was consumed and false otherwise, so a subclass can try
	 * its own predicates. Title, description and dates are read as literal strings, while creator
	 * and modifiedBy are read as resource URIs, so the object must be of the matching kind.
	 */
	protected boolean assignBeanPropertyFromTriple(Statement statement) {

		boolean handled = true;
		String predicate = statement.getPredicate().getURI();
		RDFNode object = statement.getObject();

		if(DCTerms.title.getURI().equals(predicate)) {
			title = object.asLiteral().getString();
		} else if(DCTerms.description.getURI().equals(predicate)) {
			description = object.asLiteral().getString();
		} else if(DCTerms.creator.getURI().equals(predicate)) {
			creator = object.asResource().getURI();
		} else if(DCTerms.created.getURI().equals(predicate)) {
			created = object.asLiteral().getString();
		} else if(DCTerms.modified.getURI().equals(predicate)) {
			modified = object.asLiteral().getString();
		} else if((GW.getURI() + "modifiedBy").equals(predicate)) {
			modifiedBy = object.asResource().getURI();
		} else {
			handled = false;
		}
		return handled;
	}
	
	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}
	
	
}
