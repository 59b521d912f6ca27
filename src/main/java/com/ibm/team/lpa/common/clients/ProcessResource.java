/*
 * Common contract for the process resource views: access to the owning ProcessModel, copying from
 * another resource of the same kind, and typed get and set helpers that treat one property as
 * holding a single value.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Generic marker interface for all the other resource interfaces.
 */
public interface ProcessResource extends Resource {
    /**
     * @return ProcessModel instance associated with the resource.
     */
    public ProcessModel getProcessModel();

	/**
	 * MemberResource and MembersResource copy the fields of their own kind and return the
	 * receiver, leaving it unchanged when the source is another kind.
	 */
	public abstract <T extends ProcessResource> T copy(T from);

    public void setStringProperty(Property property, String value);

	public String getStringProperty(Property property);
	
    public String getResourcePropertyURI(Property property);

	public void setResourceProperty(Property property, String value);

	public Boolean getBooleanProperty(Property property);

	public void setBooleanProperty(Property property, Boolean value);
	
	public Integer getIntegerProperty(Property property);

	public void setIntegerProperty(Property property, Integer value);
    
}
