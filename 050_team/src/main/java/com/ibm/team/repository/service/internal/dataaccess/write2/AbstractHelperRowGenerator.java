/*
 * Builds insert rows for objects kept in a helper table, where each row points to a row in the
 * parent's table through a foreign key column and may also hold a root id and a position.
 * Subclasses implement generateSaveRows and create AbstractHelperRow instances. Each row refers
 * back to its generator for the insert SQL, the column indexes, the per-feature savers and the
 * feature path used in error messages. When the statement runs, setParameters binds the parent,
 * root and position columns first and then each saved feature. validateResult accepts exactly one
 * affected row, and every failure message carries the row's position and the feature path.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/*
 * Row generator for objects stored in a helper table.
 * The object is stored in one row associated via a FK field to a row in the parent's table,
 * optionally together with a root id and a position.
 */
public abstract class AbstractHelperRowGenerator implements IRowGenerator {

    /**
     * The one insert statement shared by every row this generator creates; rows return it from
     * getSQL, and row equality and hashing compare it rather than the generator itself.
     */
    final String insertStmt;
    /**
     * Feature savers bind the helper object's own columns in array order after the fixed columns,
     * while collection savers are used by subclasses to queue rows for nested collections.
     */
    final ISaveFeature[] saveFeatures;
    final ISaveCollection[] saveCollections;
    final MultivaluedFeatureMap featureTableMap;
    /**
     * Parameter indexes in insertStmt. The parent index is always bound, while a root or position
     * index of -1 means that column is absent and setParameters skips it.
     */
    final int parentIdIndex;
    final int rootIdIndex;
    final int positionIndex;

    public AbstractHelperRowGenerator(String insertStmt, MultivaluedFeatureMap featureTableMap, List saveFeatures,  // NOSONAR
                              List saveCollections, int parentIdIndex, int rootIdIndex, int positionIndex) {  //NOSONAR
        this.insertStmt = insertStmt;
        this.featureTableMap = featureTableMap;
        // Copies each list into a typed array. An element of another type makes toArray throw
        // ArrayStoreException, and a null list fails with NullPointerException.
        this.saveFeatures = (ISaveFeature[]) saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
        this.saveCollections = (ISaveCollection[]) saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
        this.parentIdIndex = parentIdIndex;
        this.rootIdIndex = rootIdIndex;
        this.positionIndex = positionIndex;
    }

    /**
     * Returns a String representation of the feature path.
     *
     * @return the String path.
     */
    protected String getFeaturePath() {
        // Recomputed on every call; within this class it is only used to build exception messages.
        return featureTableMap.computeFeaturePath();
    }

    /**
     * Generates the rows to save for the specified data source and
     * parent object id.
     *
     * @param dataSource The data source.
     * @param parentObject The parent object.
     * @param parentUUID The parent object's unique id.
     * @param workspaceID The root id.
     * @param position The position of the row to be saved.
     * @param saveReceiver The receiver in which to save the generated IRows.
     *
     * @throws TeamRepositoryException .
     */
    public abstract void generateSaveRows(EObject dataSource, EObject parentObject, UUID parentUUID, UUID workspaceID, int position, IRowReceiver saveReceiver)
            throws TeamRepositoryException;

	/**
	 * Read by AbstractHelperRow.setParameters to decide where, and whether, to bind the parent,
	 * root and position values.
	 */
	public int getParentColumnIndex() {
		return parentIdIndex;
	} /* getParentColumnIndex() */

	public int getRootIdIndex() {
		return rootIdIndex;
	} /* getRootIdIndex() */
	
	public int getPositionIndex() {
		return positionIndex;
	} /* getPositionIndex() */


    /**
     * An insert row for a helper table.
     */
    protected static class AbstractHelperRow extends AbstractRow {
        
        /**
         * Column labels passed along with each fixed value to the AbstractRow setters.
         */
        static final String PARENT = "parent";  // NON-NLS-1
        static final String POSITION = "position";  // NON-NLS-1
        static final String ROOT = "root";  // NON-NLS-1

        // Exception messages
        static final String FAILED_SETTING_PARM_MSG = Messages.getServerString("HelperRowGenerator.failedSettingParm");
        /**
         * Both templates are bound with the row position and the generator's feature path.
         */
        static final String FAILED_INSERT_MSG = Messages.getServerString("HelperRowGenerator.failedInsert");

        private final EObject dataSource;
        private final AbstractHelperRowGenerator saver;
        final UUID parentUUID;
        final UUID rootUUID;
        /**
         * Takes part in equals and hashCode but is not bound as a statement parameter here.
         */
        final UUID myUUID;
        final int position;

        public AbstractHelperRow(EObject dataSource, AbstractHelperRowGenerator saver, UUID parentUUID, UUID rootUUID, UUID myUUID, int position) {
            super(dataSource);
            this.dataSource = dataSource;
            this.saver = saver;
            this.parentUUID = parentUUID;
            this.rootUUID = rootUUID;
            this.myUUID = myUUID;
            this.position = position;
        }

        public String getSQL() {
            return saver.insertStmt;
        }

        public void setParameters(PreparedStatement ps) throws InternalRepositoryException {

            // Set UUID params first (FK parent followed by optional root and position)
        	try {
                // The foreign key is bound unconditionally. In the configuration-aware subclasses,
                // this value is a computed collection id rather than the parent's own id.
                super.setUUID(ps, PARENT, saver.getParentColumnIndex(), parentUUID);            
                int rootIndex = saver.getRootIdIndex();
                if (rootIndex != -1) {            
                    // With a root column present, a null root or a root equal to the parent is
                    // rejected. This IllegalStateException is not caught by the catch below, so it
                    // leaves without the position and path message.
                    if (rootUUID == null || rootUUID.equals(parentUUID))
                        throw new IllegalStateException("The root UUID should not be null and should be distinct from the parent id.");
                    super.setUUID(ps, ROOT, rootIndex, rootUUID);
                }
                int positionIndex = saver.getPositionIndex();
                if (positionIndex != -1)
            		super.setInt(ps, POSITION, positionIndex, position);
            }
            catch (InternalRepositoryException e) {
                // Rewraps a binding failure so the message names which element failed; for
                // example, position 2 of a list feature reports 2 together with that feature's
                // path.
                throw new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, Integer.valueOf(position), new Object[] { saver.getFeaturePath() }), e);
            }

            // Set features
            for (int i = 0; i < saver.saveFeatures.length; i++) {
                ISaveFeature element = saver.saveFeatures[i];
                element.save(ps, dataSource);
            }
            
        }
        
        public void validateResult(int result) throws InternalRepositoryException {
            // Any count other than 1, including 0 or 2, fails. The row handle is attached as
            // exception data so callers can tell which object failed.
            if (result == 1)
                return;
            InternalRepositoryException ire = new InternalRepositoryException(NLS.bind(
                    FAILED_INSERT_MSG, Integer.valueOf(position), new Object[] { saver.getFeaturePath() }));
            ire.setData(getHandle());
            throw ire;
        }
        
        public void handleExecuteException(SQLException ex) throws TeamRepositoryException {
            // Driver errors get the same position and path message as a bad update count, with the
            // SQLException kept as the cause.
            InternalRepositoryException ire = TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(
                    FAILED_INSERT_MSG, Integer.valueOf(position), new Object[] { saver.getFeaturePath() }), ex);
            ire.setData(getHandle());
            throw ire;
        }

        /**
         * Hashes the same six values that equals compares, so equal rows hash equally. Two
         * generators with identical insert SQL therefore yield rows that can be equal.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
            result = prime * result + ((myUUID == null) ? 0 : myUUID.hashCode());
            result = prime * result + ((parentUUID == null) ? 0 : parentUUID.hashCode());
            result = prime * result + position;
            result = prime * result + ((rootUUID == null) ? 0 : rootUUID.hashCode());
            result = prime * result + ((saver.insertStmt == null) ? 0 : saver.insertStmt.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class comparison means a subclass row is never equal to a base row, even with
            // identical values.
            if (getClass() != obj.getClass())
                return false;
            final AbstractHelperRow other = (AbstractHelperRow) obj;
            if (dataSource == null) {
                if (other.dataSource != null)
                    return false;
            }
            else if (!dataSource.equals(other.dataSource))
                return false;
            if (myUUID == null) {
                if (other.myUUID != null)
                    return false;
            }
            else if (!myUUID.equals(other.myUUID))
                return false;
            if (parentUUID == null) {
                if (other.parentUUID != null)
                    return false;
            }
            else if (!parentUUID.equals(other.parentUUID))
                return false;
            if (position != other.position)
                return false;
            if (rootUUID == null) {
                if (other.rootUUID != null)
                    return false;
            }
            else if (!rootUUID.equals(other.rootUUID))
                return false;
            if (saver.insertStmt == null) {
                if (other.saver.insertStmt != null)
                    return false;
            }
            else if (!saver.insertStmt.equals(other.saver.insertStmt))
                return false;
            return true;
        }
    }
}
