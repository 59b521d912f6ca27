package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Reads the value of one feature of the objects of a table: a single-valued feature from the
 * columns of the owner's row ({@link ISingleValuedFeatureReader}), or a many-valued feature from
 * the rows of its own table ({@link ManyValuedFeatureReader}).
 */
public interface IFeatureReader {

    EStructuralFeature getFeature();

    /**
     * A code for the kind of reader: 0 for a plain value, 0x01 for a helper, 0x02 for content,
     * 4 for a many-valued feature.
     */
    int getType();

    /**
     * Fetches the many-valued features for the owners in the map, keyed by the value their rows
     * are joined on.
     */
    void getManyValuedFeatures(Connection connection, Map fkToOwner) throws InternalRepositoryException;
}
