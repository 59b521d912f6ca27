package com.ibm.team.rtc.service.oslc;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

/**
 * An OSLC resource
 */
public interface IOslcResource {

    /**
     * The unique URI identifying the resource
     * @return the unique URI for the resource (may be either relative or absolute)
     */
    public URI getResourceUri();

    /**
     * Get the representation of the resource
     * @param request the HTTP request 
     * @return the representation
     * @throws OslcException if an error occurs generating the representation of the resource
     */
    public IOslcRepresentation getRepresentation(HttpServletRequest request) throws OslcException;

    /**
     * Get the representation of the resource as a Jena resource
     * @param model model that will contain the resource 
     * @param request the HTTP request 
     * @return the new resource added to the specified model
     * @throws OslcException if an error occurs generating the representation of the resource
     */
    public Resource asJenaResource(Model model, HttpServletRequest request) throws OslcException;

    /**
     * Handle PUT update of a resource
     * @param request the HTTP request
     * @return the updated resource (not {@code null})
     * @throws OslcException if an error occurs updating the resource
     */
    public IOslcResource update(HttpServletRequest request) throws OslcException;

    /**
     * Handle POST to the resource
     * @param request which contains properties of the resource that hasn't been created
     * @return the created resource (not {@code null})
     * @throws OslcException if an error occurs creating the resource
     */
    public IOslcResource post(HttpServletRequest request) throws OslcException;


    /**
     * Delete the resource
     * @throws OslcException if an error occurs deleting the resource
     */
    public void delete() throws OslcException;
    
    /**
     * Get the value of a resource property (enabling query of properties)
     * @param property the property of the resource
     * @param request the HTTP request
     * @return an Object that is the value of the specified property
     * @throws OslcException if an error occurs evaluating the property value
     */
    public Object getPropertyValue(IOslcProperty property, HttpServletRequest request) throws OslcException;
}
