/*
 * Migration handler that filters contributor records on import and alters the contributor schema
 * after tables are added. preSave passes any item that is not a contributor record through
 * unchanged, and drops a contributor record when any of its identity IDs was created during
 * database initialization. postAddTables runs three steps in order: it adds the position column
 * (and its index, when the table model has one) to the contributor identity child table, drops and
 * recreates the contributor view in a transaction, then unescapes OAuth consumer names. postImport
 * also calls that last step before delegating to the superclass.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.View;
import com.ibm.team.repository.service.migration.nls.Messages;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class RepositoryMigrationHandlerM7 extends AbstractRepositoryMigrationHandler {

	/**
	 * Returns either the given item itself or null, so a record is never rebuilt here; returning
	 * null drops the record from the import.
	 */
	public IItem preSave(IItem toSave, boolean isCopy,
			IUnknownProperties unkownProperties) throws TeamRepositoryException {
		if (!isContributorRecord(toSave))
			return toSave;
		return preSaveContributorRecordForRegularImport((IContributorRecord)toSave);
	}

	private IContributorRecord preSaveContributorRecordForRegularImport(IContributorRecord contributorRecordToSave) {
		List<IContributorIdentity> identities = contributorRecordToSave.getIdentities();
		// The loop stops at the first flagged identity. For example, if a record has three
		// identities and the second is flagged, the result is null and the third is never checked.
		// A record with no identities is always kept.
		for (Iterator iterator = identities.iterator(); iterator.hasNext();) {
			IContributorIdentity identity = (IContributorIdentity) iterator.next();
			UUID identityId = identity.getId();
			boolean itemCreatedDuringDbInitialization = isItemCreatedDuringDBInitialization(identityId);
			if (itemCreatedDuringDbInitialization)
				// Skip records having an identity that was created during DB initialization
				return null;
		}
		return contributorRecordToSave;
	}

	@Override
	public IStatus postImport() throws TeamRepositoryException {
		// Runs before the superclass's post-import work, so the base class sees the names only
		// after they have been unescaped.
		unescapeOAuthConsumerNames();
		return super.postImport();
	}

	/**
	 * Adds no behaviour of its own; it only delegates to the superclass.
	 */
	@Override
	public void postProcessChangeEvents() {
		super.postProcessChangeEvents();
	}

	@Override
	public IStatus postAddTables() throws TeamRepositoryException {
		// The column and its index are in place before the view is dropped and recreated. The
		// unescape step runs last.
		addPositionColumnToContributorIdentity();
		rebuildContributorView();
		unescapeOAuthConsumerNames();
		// Returns an OK status directly instead of delegating to super.postAddTables(). Any
		// failure in the steps above surfaces as a thrown exception rather than as a status.
		return createOKStatus();
	}

	/**
	 * The matching index is found in the table model before the column is added. It is applied
	 * only afterwards, so the index is created once the column it covers exists.
	 */
	private void addPositionColumnToContributorIdentity() throws TeamRepositoryException {
		ChildTableMap childTableMap = getContributorIdentitiesChildTableMap();
		ColumnMap columnMap = childTableMap.getPositionColumn();
		String positionColumnDBName = columnMap.getColumn().getDbName();
		Index indexToAdd = null;
		EList<Index> indices = childTableMap.getTable().getIndices();
		for (Index index : indices) {
			if (isPositionColumnIndex(index, positionColumnDBName)) {
				indexToAdd = index;
				break;
			}
		}
		// The column is added even when no matching index was found.
		addNewColumn(columnMap);
		if (indexToAdd != null) {
			getDatabaseMaintenanceService().addIndex(indexToAdd);
		}
	}

	/**
	 * Checks whether the specified index is intended for the JZ_POSITION
	 * column of some parent table.
	 *
	 * @param index The tested index
	 * @param positionColumnDBName The DB name of the JZ_POSITION column
	 * 			of the specified parent table.
	 */
	private boolean isPositionColumnIndex(Index index, String positionColumnDBName) {
		EList<Column> indexColumns = index.getColumns();
		for (Column indexColumn : indexColumns) {
			// Both the logical name and the DB name must match. An index that covers the position
			// column among other columns still counts.
			if (indexColumn.getLogicalName().equals("JZ_POSITION") //$NON-NLS-1$
					&& indexColumn.getDbName().equals(positionColumnDBName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the map of the contributor identity child table.
	 */
	private ChildTableMap getContributorIdentitiesChildTableMap() {
		EClass contributorRecordEClass = RepositoryPackage.eINSTANCE.getContributorRecord();
		EStructuralFeature contributorIdentitiesFeature = RepositoryPackage.eINSTANCE.getContributorRecord_Identities();
		ItemTableMap tableMap = getMappingService().getTableMapForEClass(contributorRecordEClass);
		FeatureMap featureMap = tableMap.getFeatureMap(contributorIdentitiesFeature);
		// The cast assumes the identities feature is mapped as multivalued. Any other mapping
		// fails here with a ClassCastException.
		ChildTableMap childTableMap = ((MultivaluedFeatureMap) featureMap).getChildTableMap();
		return childTableMap;
	}

	private void addNewColumn(final ColumnMap columnMap) throws TeamRepositoryException {
		getTransactionService().runExclusive(new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// The cast requires a relational-database mediator; the column is added on that
				// transaction's connection.
				Connection connection = ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
				Integer _zeroInt = new Integer(0);
				getProvider().addColumn(columnMap.getColumn(), _zeroInt, _zeroInt.toString(), false, connection);
				return null;
			}
		});
	}

	private void rebuildContributorView() throws TeamRepositoryException {
		IInternalTransactionService tsvc = (IInternalTransactionService) getService(IInternalTransactionService.class);
		tsvc.runInTransaction(false, new IRepositoryRunnable<Object>() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
				Connection conn = mediator.getTxConnection();

				logRebuildingContributorView();
				View contributorView = getContributorView();
				// A missing view model aborts before anything is dropped, so the existing view
				// stays untouched.
				if (contributorView == null)
					throw new IllegalStateException("Contributor view not found"); //$NON-NLS-1$
				// Drop and create share one connection inside the same transaction, in that order,
				// so the create never meets the old view.
				dropContributorView(conn, contributorView);
				createContributorView(conn, contributorView);
				return null;
			}
		});
	}

	private void logRebuildingContributorView() {
		String message = Messages.getServerString("RepositoryMigrationHandlerM7.RebuildingContributorView"); //$NON-NLS-1$
		logger.info(message);
	}


	/**
	 * Drops the specified contributor view, logging any failure
	 * @param conn Connection to use when dropping the view
	 * @param contributorView Model of the view to drop
	 * @throws TeamRepositoryException if view-dropping fails
	 */
	protected void dropContributorView(Connection conn, View contributorView) throws TeamRepositoryException {
		IDbProvider provider = getProvider();
		String contributorViewSchema;
		try {
			// In single-schema mode the provider's schema name replaces the schema recorded in the
			// view model.
			if (provider.useSingleSchema())
				contributorViewSchema = provider.getSingleSchemaName();
			else
				contributorViewSchema = contributorView.getSchema().getDbName();
			provider.dropView(contributorViewSchema, contributorView.getDbName(), conn);
		}
		catch (TeamRepositoryException e) {
			String message = Messages.getServerString("RepositoryMigrationHandlerM7.ErrorDroppingContributorView"); //$NON-NLS-1$
			logger.error(message, e);
			throw e;
		}
	}

	/**
	 * Services are looked up on every call rather than cached in fields.
	 */
	private IMappingService getMappingService() {
		return (IMappingService) getService(IMappingService.class);
	}

	private IDatabaseMaintenanceService getDatabaseMaintenanceService() {
		return (IDatabaseMaintenanceService) getService(IDatabaseMaintenanceService.class);
	}

	/**
	 * Unlike the private lookups, this one is protected, so subclasses can override it.
	 * addNewColumn obtains its exclusive runner through this method.
	 */
	protected IInternalTransactionService getTransactionService()
	throws TeamRepositoryException {
		return (IInternalTransactionService) getService(IInternalTransactionService.class);
	}
}
