/*
 * Base for generators of helper rows, which hold a non-item object nested under a parent in a
 * multivalued-feature table. The generator owns the insert statement, the feature savers and
 * collection savers for the helper's own columns, and fixed parameter indices for the parent, root
 * and position columns, where -1 marks a column that is absent. Subclasses build AbstractHelperRow
 * instances in generateSaveRows. Each row binds the bookkeeping columns at those indices and then
 * lets every ISaveFeature bind its own columns into the same statement.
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

public abstract class AbstractHelperRowGenerator implements IRowGenerator {
	final String insertStmt;
	final ISaveFeature[] saveFeatures;
	final ISaveCollection[] saveCollections;
	final MultivaluedFeatureMap featureTableMap;
	final int parentIdIndex;
	final int rootIdIndex;
	final int positionIndex;

	public AbstractHelperRowGenerator(String insertStmt, MultivaluedFeatureMap featureTableMap, List saveFeatures, List saveCollections, int parentIdIndex,
			int rootIdIndex, int positionIndex) {
		this.insertStmt = insertStmt;
		this.featureTableMap = featureTableMap;
		// The raw lists are copied into typed arrays once at construction. A list element that is
		// not of the array's type makes toArray throw ArrayStoreException here.
		this.saveFeatures = (ISaveFeature[]) saveFeatures.toArray(new ISaveFeature[saveFeatures.size()]);
		this.saveCollections = (ISaveCollection[]) saveCollections.toArray(new ISaveCollection[saveCollections.size()]);
		this.parentIdIndex = parentIdIndex;
		this.rootIdIndex = rootIdIndex;
		this.positionIndex = positionIndex;
	}

	protected String getFeaturePath() {
		return featureTableMap.computeFeaturePath();
	}

	@Override
	public abstract void generateSaveRows(EObject src, EObject obj, UUID myUUID, UUID rootUUID, int orderingKey, IRowReceiver rr) throws TeamRepositoryException;

	/**
	 * Unlike the root and position indices, the parent index has no -1 case. setParameters always
	 * binds the parent.
	 */
	public int getParentColumnIndex() {
		return parentIdIndex;
	}

	/**
	 * return the root id column index.
	 * If it's -1, it means no root id column.
	 */
	public int getRootIdIndex() {
		return rootIdIndex;
	}

	/**
	 * return the position column index.
	 * If it's -1, it means no position column.
	 */
	public int getPositionIndex() {
		return positionIndex;
	}

	/**
	 * Carries one helper object together with its parent, root, own UUID and position. The
	 * generator supplies the SQL and the column indices.
	 */
	protected static class AbstractHelperRow extends AbstractRow {

		static final String PARENT = "parent"; //$NON-NLS-1$
		static final String POSITION = "position"; //$NON-NLS-1$
		static final String ROOT = "root"; //$NON-NLS-1$
		final static String FAILED_SETTING_PARM_MSG = Messages.getServerString("HelperRowGenerator.failedSettingParm"); //$NON-NLS-1$
		final static String FAILED_INSERT_MSG = Messages.getServerString("HelperRowGenerator.failedInsert"); //$NON-NLS-1$

		private final EObject dataSource;
		private final AbstractHelperRowGenerator saver;
		final UUID parentUUID;
		final UUID rootUUID;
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

		@Override
		public String getSQL() {
			return saver.insertStmt;
		}

		@Override
		public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
			try {
				super.setUUID(ps, PARENT, saver.getParentColumnIndex(), parentUUID);
				int rootIndex = saver.getRootIdIndex();
				// Root is bound only if the generator has a root column. It must then be present
				// and differ from the parent, otherwise an unchecked IllegalStateException escapes
				// the catch below.
				if (rootIndex != -1) {
					if (rootUUID == null || rootUUID.equals(parentUUID))
						throw new IllegalStateException("The root UUID should not be null and should be distinct from the parent id."); //$NON-NLS-1$
					super.setUUID(ps, ROOT, rootIndex, rootUUID);
				}
				int positionIndex = saver.getPositionIndex();
				if (positionIndex != -1)
					super.setInt(ps, POSITION, positionIndex, position);
			}
			catch (InternalRepositoryException e) {
				// This wrap keeps only the position and feature path. Unlike the failure paths
				// below it attaches no handle.
				throw new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, position, saver.getFeaturePath()), e);
			}
			// The feature savers run after the try block, so an exception thrown by one of them
			// propagates as thrown, without the message above. Each saver is expected to write to
			// its own parameter indices, separate from the parent, root and position indices.
			for (int i = 0; i < saver.saveFeatures.length; i++) {
				ISaveFeature element = saver.saveFeatures[i];
				element.save(ps, dataSource);
			}

		}

		@Override
		public void validateResult(int result) throws InternalRepositoryException {
			if (result == 1)
				return;
			InternalRepositoryException ire = new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, position, saver.getFeaturePath()));
			ire.setData(getHandle());
			throw ire;
		}

		public void handleExecuteException(SQLException ex) throws TeamRepositoryException {
			InternalRepositoryException ire = TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(FAILED_INSERT_MSG, position, saver.getFeaturePath()), ex);
			ire.setData(getHandle());
			throw ire;
		}

		/**
		 * The hash uses the same fields as equals, including the generator's insert statement
		 * rather than the generator itself. Two rows from different generators that share the same
		 * SQL can therefore be equal.
		 */
		@Override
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

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class match is required, so instances of two different subclasses are never
			// equal, even with identical fields.
			if (getClass() != obj.getClass())
				return false;
			AbstractHelperRow other = (AbstractHelperRow) obj;
			if (dataSource == null) {
				if (other.dataSource != null)
					return false;
			} else if (!dataSource.equals(other.dataSource))
				return false;
			if (myUUID == null) {
				if (other.myUUID != null)
					return false;
			} else if (!myUUID.equals(other.myUUID))
				return false;
			if (parentUUID == null) {
				if (other.parentUUID != null)
					return false;
			} else if (!parentUUID.equals(other.parentUUID))
				return false;
			if (position != other.position)
				return false;
			if (rootUUID == null) {
				if (other.rootUUID != null)
					return false;
			} else if (!rootUUID.equals(other.rootUUID))
				return false;
			if (saver.insertStmt == null) {
				if (other.saver.insertStmt != null)
					return false;
			} else if (!saver.insertStmt.equals(other.saver.insertStmt))
				return false;
			return true;
		}
	}

}
