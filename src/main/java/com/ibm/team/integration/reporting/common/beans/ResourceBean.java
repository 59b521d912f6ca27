/*
 * Holds metadata shared by resource beans: title, description, creator, creation and modification
 * stamps and the modifier. It fills them one RDF statement at a time through
 * assignBeanPropertyFromTriple, which subclasses call first before handling their own predicates.
 * Empty creator or modifier values read back as the everyone-ownership constant, and the Display
 * getters map that and the application-ownership constant to their display forms. editable and
 * deletable decide access by comparing the stored creator with the caller's user URL.
 */
package com.ibm.team.integration.reporting.common.beans;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.constants.ServletConstants;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.common.vocabulary.GW;

import java.util.Map;

public abstract class ResourceBean{
	protected String title;
	protected String description= "";
	protected String created="";
	protected String creator="";
	protected String modified="";
	protected String modifiedBy="";
	
	private boolean modifiable = true;

	/**
	 * The map constructor here does not call it, so subclasses decide when to apply it.
	 */
	protected abstract void populateFromMap(Map<String, Object> atts) ;
	/**
	 * Copies only title and description; creator, stamps and the modifiable flag keep their
	 * declared defaults.
	 */
	public ResourceBean(ResourceBean copyFrom) {		
		this.title = copyFrom.title;
		this.description = copyFrom.description;
	}

	public ResourceBean(String title, String description, String creator) {
		this.title = title;
		this.description = description;
		this.creator = creator;
	}

	/**
	 * Leaves every field at its declared default; title stays null since it has no initializer.
	 */
	protected ResourceBean(Map<String, Object> atts){

	}

	protected ResourceBean(Model model) {

	}
	
	public String getType() {
		// Uses the runtime class, so a subclass reports its own simple name.
		return this.getClass().getSimpleName();
	}

	public String getTitle() {
		return title;
	}

	public String getTitle4UI() {
	 // Passes the title through Utils.getSafeHTMLStr for UI output; title may be null for beans
	 // built from a map or model.
	 return Utils.getSafeHTMLStr(getTitle());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getDescription4UI() {return Utils.getSafeHTMLStr(getDescription());}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getModifiedBy() {
		// Null and "" both fall back to EVERYONE_OWNERSHIP, so callers never get an empty
		// modifier.
		if (modifiedBy != null && modifiedBy.length() > 0){
			return modifiedBy;
		}
		return ServletConstants.EVERYONE_OWNERSHIP;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	public String getDisplayModifiedBy() {
	    // Maps the stored ownership constants to UI forms; any other value, such as a user URL, is
	    // returned unchanged.
	    String displayModifiedBy = getModifiedBy();
	    if ( ServletConstants.EVERYONE_OWNERSHIP.equals(displayModifiedBy) ) {
	        displayModifiedBy = ServletConstants.DISPLAY_EVERYONE_OWNERSHIP;
	    } else if ( ServletConstants.APPLICATION_OWNERSHIP.equals(displayModifiedBy) ) {
	        displayModifiedBy = ServletConstants.SHORT_APPLICATION_OWNERSHIP;
	    }
	    return displayModifiedBy;
	}

	public String getCreator() {
		if (creator != null && creator.length() > 0 )
			return creator;
		
		return ServletConstants.EVERYONE_OWNERSHIP;
	}
	
	public String getDisplayCreator() {
	    String displayCeator = getCreator();
	    if ( ServletConstants.EVERYONE_OWNERSHIP.equals(displayCeator) ) {
	        displayCeator = ServletConstants.DISPLAY_EVERYONE_OWNERSHIP;
	    } else if ( ServletConstants.APPLICATION_OWNERSHIP.equals(displayCeator) ) {
	        displayCeator = ServletConstants.SHORT_APPLICATION_OWNERSHIP;
	    }
	    return displayCeator;
	}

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

	public boolean editable(String currentUserURL) {
		// Reads the raw field rather than getCreator, so the empty case is handled here directly.
		if ( creator == null || creator.length() == 0 ) {
			// no creator recorded, allow to edit
			return true;
		}
		
		if ( ServletConstants.EVERYONE_OWNERSHIP.equals(creator) ) {
			return true;
		} else if ( ServletConstants.APPLICATION_OWNERSHIP.equals(creator) ) {
			// Application-owned resources are editable by anyone, but deletable has no matching
			// branch, so they can only be deleted by a caller whose URL equals the creator.
			return true;
		} else if (creator.equals(currentUserURL)){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean deletable(String currentUserURL) {
		if ( creator == null || creator.length() == 0 ) {
			// no creator recorded, allow to delete
			return true;
		}
		
		if ( ServletConstants.EVERYONE_OWNERSHIP.equals(creator) ) {
			return true;
		} else if(creator.equals(currentUserURL)) {
			// A null currentUserURL makes equals return false.
			return true;
		} else {
			return false;
		}
	}

	/* assignBeanPropertyFromTriple
	 * given a statement assigns an element to the matching bean variable
	 * */
	protected boolean assignBeanPropertyFromTriple(Statement stmt) {
		final String p = stmt.getPredicate().getURI();
		// rc starts true and is cleared only in the final else, so any of the six predicates
		// returns true.
		boolean rc = true;
		final RDFNode o = stmt.getObject();
		// creator and modifiedBy come from a resource's URI, the other properties from a literal's
		// string; a statement of the other node kind makes the conversion throw.
		if(DCTerms.title.getURI().equals(p))
			title = o.asLiteral().getString();

		else if(DCTerms.description.getURI().equals(p))
			description = o.asLiteral().getString();

		else if(DCTerms.creator.getURI().equals(p))
			creator = o.asResource().getURI();
	
		else if(DCTerms.created.getURI().equals(p))
			created = o.asLiteral().getString();

		else if(DCTerms.modified.getURI().equals(p))
			modified = o.asLiteral().getString();
		
		else if((GW.getURI()+"modifiedBy").equals(p))
			modifiedBy = o.asResource().getURI();
		
		else 
			rc = false;
		return rc;
	}
	
	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}
}
