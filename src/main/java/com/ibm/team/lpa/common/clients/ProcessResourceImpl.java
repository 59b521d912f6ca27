/*
 * Base class for the process resource views, letting each treat an RDF property as holding at most
 * one value. Setters first remove every statement for the property and then add one, or none when
 * the value is null, so null clears it. Getters read one statement for the property and return
 * null when it is missing or its object is of the wrong kind.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Abstract implementation of the ProcessResource interface. Intended to be the
 * superclass of all implementation classes.
 */
public abstract class ProcessResourceImpl extends ResourceImpl implements ProcessResource {

    /**
     * Constructor
     */
    public ProcessResourceImpl(Node n, EnhGraph g) {
        super(n, g);
    }

    /**
     * @return ProcessModel associated with this resource, or null if the
     *         resource's model is not a ProcessModel
     * @see com.ibm.team.lpa.common.clients.ProcessResource#getProcessModel()
     */
    @Override
    public ProcessModel getProcessModel() {
        Model m = getModel();
        // A null here makes setResourceProperty(Property, String) and the create helpers used by
        // subclasses fail, so those need a resource living in a ProcessModel.
        return (m instanceof ProcessModel) ? (ProcessModel) m : null;
    }

    // Resource implementation

    /**
     * Copies the properties of the given resource into this resource and
     * returns this resource.
     * 
     * @see com.ibm.team.lpa.common.clients.ProcessResource#copy(com.ibm.team.lpa.common.clients.ProcessResource)
     */
    @Override
    public abstract <T extends ProcessResource> T copy(T from);
    
    @Override
	public void setStringProperty(Property p, String value){
    	removeAll(p);
		if(value != null){
			addProperty(p, value);
		}
    }
    
    @Override
	public String getStringProperty(Property p){
		String value = null;
		if(hasProperty(p)){
			// If several values exist, getProperty returns one of them, so single-valued reads
			// depend on writing through these setters.
			Statement stmt = getProperty(p);
			if(stmt.getObject().isLiteral()){
				// A literal of any datatype is read as its lexical string.
				value = stmt.getString();
			}
		}
		return value;
    }
    
    @Override
	public String getResourcePropertyURI(Property p){
		String value = null;
		if(hasProperty(p)){
			Statement stmt = getProperty(p);
			// A blank-node object counts as absent and yields null.
			if(stmt.getObject().isURIResource()){
				value = stmt.getResource().getURI();
			}
		}
		return value;
    }

	@Override
	public void setResourceProperty(Property property, String value) {
		removeAll(property);
		if(value != null){
			addProperty(property, getProcessModel().createResource(value));
		}
	}
	
	@Override
	public Boolean getBooleanProperty(Property p){
		Boolean value = null;
		if(hasProperty(p)){
			Statement stmt = getProperty(p);
			if(stmt.getObject().isLiteral()){
				value = stmt.getBoolean();
			}
		}
		return value;
	}

	@Override
	public void setBooleanProperty(Property property, Boolean value) {
		removeAll(property);
		if(value != null){
			addLiteral(property, value);
		}
	}
	
	@Override
	public Integer getIntegerProperty(Property p){
		Integer value = null;
		if(hasProperty(p)){
			Statement stmt = getProperty(p);
			if(stmt.getObject().isLiteral()){
				value = stmt.getInt();
			}
		}
		return value;
	}

	@Override
	public void setIntegerProperty(Property property, Integer value) {
		removeAll(property);
		if(value != null){
			addLiteral(property, value);
		}
	}
	
	/**
	 * Overload for a node object: if the value comes from another model, that whole model is
	 * merged into this one first so the value's own statements come along.
	 */
	public void setResourceProperty(Property property, RDFNode value){
		removeAll(property);
		if(value != null){
			if(!getModel().equals(value.getModel())){
				getModel().add(value.getModel());
			}
			addProperty(property, value);
		}
	}
}
