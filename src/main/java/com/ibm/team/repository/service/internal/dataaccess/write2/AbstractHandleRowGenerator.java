/*
 * Base for generators of rows that link a parent object to an item handle in a multivalued-feature
 * table. The feature map decides which optional columns the insert carries: a root id when the
 * child table is deeper than 2, a position when the map has a position column, and a target type
 * id when the reference type is abstract. Subclasses create AbstractHandleRow instances in
 * generateSaveRows. Each row binds its parameters in a fixed order that must match the column
 * order of insertStmt, and turns a wrong update count or SQL failure into an
 * InternalRepositoryException carrying the row's handle.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public abstract class AbstractHandleRowGenerator implements IRowGenerator {
	final MultivaluedFeatureMap featureMap;
	final String insertStmt;

	public AbstractHandleRowGenerator(MultivaluedFeatureMap featureTableMap, String insertStmt) {
		this.featureMap = featureTableMap;
		this.insertStmt = insertStmt;
	}

	@Override
	public abstract void generateSaveRows(EObject src, EObject obj, UUID rootUUID, UUID parentUUID, int orderingKey, IRowReceiver rr) throws TeamRepositoryException;

	/**
	 * True exactly when the feature map defines a position column, which adds a position parameter
	 * to every row.
	 */
	protected boolean isOrdered() {
		if (featureMap.getPositionColumn() != null)
			return true;
		return false;
	}

	protected boolean isConcrete() {
		return !featureMap.isAbstractReferenceType();
	}

	protected String featurePath() {
		return featureMap.computeFeaturePath();
	}

	/**
	 * Depth 3 or more adds a root UUID parameter. At depth 1 or 2 only the parent UUID is bound.
	 */
	protected boolean usesRootId() {
		if (featureMap.getChildTableMap().getDepth() > 2)
			return true;
		return false;
	}

	/**
	 * One insert for one handle value. The parameter indices depend on the generator's flags, so
	 * the insert statement must list the columns in the same order that setParameters binds them.
	 */
	protected static abstract class AbstractHandleRow extends AbstractRow {
		static final String PARENT = "parent"; //$NON-NLS-1$
		static final String TARGET_ITEMID = "target itemId"; //$NON-NLS-1$
		static final String TARGET_TYPE_DBID = "target type dbid"; //$NON-NLS-1$
		static final String POSITION = "position"; //$NON-NLS-1$
		static final String ROOT = "root"; //$NON-NLS-1$
		final static String FAILED_SETTING_PARM_MSG = Messages.getServerString("HandleRowGenerator.faildSettingParm"); //$NON-NLS-1$
		final static String FAILED_INSERT_MSG = Messages.getServerString("HandleRowGenerator.faildInsert"); //$NON-NLS-1$
		private final EObject dataSource;
		protected final AbstractHandleRowGenerator saver;
		private final UUID parentUUID;
		private final UUID rootUUID;
		private final int position;
		final static EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();

		public AbstractHandleRow(EObject dataSource, AbstractHandleRowGenerator saver, UUID parentUUID, UUID rootUUID, int position) {
			super(dataSource);
			this.dataSource = dataSource;
			this.saver = saver;
			this.parentUUID = parentUUID;
			this.rootUUID = rootUUID;
			this.position = position;
		}

		@Override
		public String getSQL() {
			return saver.insertStmt;
		}

		@Override
		public void setParameters(PreparedStatement ps) throws InternalRepositoryException {
			// Worked order for depth 3, ordered and abstract: parent is 1, root is 2, position is
			// 3, type dbid is 4, target itemId is 5. For depth 2, unordered and concrete: parent
			// is 1, itemId is 2.
			int parameterIndex = 1;
			try {
				super.setUUID(ps, PARENT, parameterIndex++, parentUUID);
				if (saver.usesRootId()) {
					// This IllegalStateException is unchecked, so it is not caught below and is
					// not wrapped with the feature path.
					if (rootUUID == null || rootUUID.equals(parentUUID))
						throw new IllegalStateException("The root UUID should not be null and should be distinct from the parent id."); //$NON-NLS-1$
					super.setUUID(ps, ROOT, parameterIndex++, rootUUID);
				}
				if (saver.isOrdered())
					super.setInt(ps, POSITION, parameterIndex++, position);
				// For an abstract reference type the concrete EClass of the handle is stored as
				// its database type id, so the target's type can be recovered later.
				if (!saver.isConcrete()) {
					Integer type = ItemTypesToDBIDs.INSTANCE.getDBID(dataSource.eClass());
					super.setInt(ps, TARGET_TYPE_DBID, parameterIndex++, type);
				}
				UUID itemId = (UUID) dataSource.eGet(ITEM_ID_ATTR);
				super.setUUID(ps, TARGET_ITEMID, parameterIndex++, itemId);
			}
			catch (InternalRepositoryException e) {
				// Each index is post-incremented while the call's arguments are evaluated, so the
				// parameterIndex in this message is the one after the parameter that failed.
				InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(FAILED_SETTING_PARM_MSG, parameterIndex, position, saver.featurePath()), e);
				ex.setData(getHandle());
				throw ex;
			}
		}

		@Override
		public void validateResult(int result) throws InternalRepositoryException {
			// A single-row insert must report exactly one affected row. Any other count, 0
			// included, is raised as an error tagged with the handle.
			if (result == 1)
				return;

			InternalRepositoryException ex = new InternalRepositoryException(NLS.bind(FAILED_INSERT_MSG, position, saver.featurePath()));
			ex.setData(getHandle());
			throw ex;
		}

		public void handleExecuteException(SQLException ex) throws TeamRepositoryException {
			InternalRepositoryException ire = TeamRepositoryExceptionHelper.wrapInternalException(NLS.bind(FAILED_INSERT_MSG, position, saver.featurePath()), ex);
			ire.setData(getHandle());
			throw ire;
		}
	}
}
