/*
 * Contract for savers of non-item collections: each emits the rows for a collection owned by a
 * given object under the given parent and root ids, and exposes the feature map for its table.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import org.eclipse.emf.ecore.EObject;

/**
 * Non-Item collections extend this interface on their savers
 *
 */
public interface ISaveCollection {

    public void generateSaveRows(EObject eObject, UUID parentUUID, UUID rootUUID, IRowReceiver rr) throws TeamRepositoryException; 
    
    public MultivaluedFeatureMap getFeatureMap();
    
}
