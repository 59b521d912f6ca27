/*
 * Package-private contract for savers of single features. A saver writes its feature's value into
 * a prepared statement, either without or with an explicit index, emits nested rows for the
 * feature under a parent id, and reports its feature and any collections embedded in it.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * All Savers extend this. This is not a public interface.
 *
 */
interface ISaveFeature {

    void save(PreparedStatement jdbcStmt, EObject eObject) throws InternalRepositoryException;

    int save(PreparedStatement jdbcStmt, EObject eObject, int index) throws InternalRepositoryException;

    void saveNestedRows(EObject eObject, UUID parentUUID, IRowReceiver rr) throws TeamRepositoryException;
    
    EStructuralFeature getFeature();
    
    ISaveCollection[] getEmbeddedCollections();
    
}
