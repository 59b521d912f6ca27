package com.ibm.team.repository.service.mapping.resource.format;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.resource.format.ILiteralJPIConverter;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The direction parameter is fully qualified because its enclosing interface has the same simple
 * name as this one.
 */
public interface IRdfJPIMappingService {

    /**
     * Replace declared URIs with their corresponding JPIs. 
     * @param   model A Jena RDF Model.
     * @param   direction JPI mapping direction.
     * @param   literalJPIConverter provides an ILiteralJPIConverter to assist 
     * conversion of specific literals to JPIs.
     * @param   filterUnmappedValues Remove declared properties if they do not map to a JPI.
     */
    void convertRdfModel(Model model, com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection direction, ILiteralJPIConverter literalJPIConverter, boolean filterUnmappedValues) throws TeamRepositoryException;
}
