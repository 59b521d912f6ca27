package com.ibm.team.repository.migration.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmodel.View;
import com.ibm.team.repository.service.internal.repair.RepairMarker;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;

import org.eclipse.emf.ecore.EClass;

/**
 * <p>
 * Drops and re-creates the Contributor view.
 * 
 * The goal is for the repair to be idempotent, so that it can be run repeatedly without causing problems.
 * 
 * To do this, a RepairMarker is used to determine whether the repair has been done already.
 */
public class Defect193999Repairer {
	/**
	 * Repair is still needed only while this first marker is set and REPAIR_MARKER_2 is not. This
	 * class never writes this marker; it only reads it.
	 */
	protected final static String REPAIR_MARKER_1 = "com.ibm.team.repository.defect193999.repaired";
	/**
	 * This is the only marker this class writes. Once it is set, hasRepairBeenDone returns true
	 * whatever REPAIR_MARKER_1 holds.
	 */
	protected final static String REPAIR_MARKER_2 = "com.ibm.team.repository.defect193999.repaired.2";
	private final static String DROP_VIEW_SQL = "drop view %s";
    private final RepairMarker repairMarker1;
    private final RepairMarker repairMarker2;
    private final IInternalTransactionService transactionService;
    private final View contributorView;

    /**
     * Construct an instance
     * 
     * @param transactionService
     * @param persistentMappingService
     * @param componentMetadataProviderManagerService 
     */
    public Defect193999Repairer(IInternalTransactionService transactionService,
    							IPersistentMappingService persistentMappingService,
    							IComponentMetadataProviderManagerService componentMetadataProviderManagerService) throws TeamRepositoryException {
        this.repairMarker1 = new RepairMarker(REPAIR_MARKER_1, transactionService, persistentMappingService);
        this.repairMarker2 = new RepairMarker(REPAIR_MARKER_2, transactionService, persistentMappingService);
        this.transactionService = transactionService;
        // The view is resolved once, here, and is used by both the drop and the create. It is null
        // when no schema view has the Contributor logical name.
        this.contributorView = getContributorView(componentMetadataProviderManagerService);
    }

    /**
     * Repair the tables.
     * 
     * @throws TeamRepositoryException if a database error occurs
     */
    public void repairTables() throws TeamRepositoryException {
        transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                Connection conn = mediator.getTxConnection();
                IDbProvider provider = mediator.getProvider();
                
                // The drop runs before the create, inside the same runInTransaction call, so the
                // view is rebuilt from the current schema definition.
                dropContributorView(conn, provider);
                addContributorView(conn, provider);

                return null;
            }
        });
    }

    private View getContributorView(IComponentMetadataProviderManagerService cmpms) throws TeamRepositoryException {
    	View view = null;
        final EClass contributorCls = RepositoryPackage.eINSTANCE.getContributor();
    	final String viewLogicalName = contributorCls.getName();
        for (Object o : cmpms.getProviderForPackage("com.ibm.team.repository").getSchemaMap().getSchema().getViews()) {
            final View v = (View)o;
            if( v.getLogicalName().equals(viewLogicalName) ) {
            	view = v;
            	break;
            }
        }
        
		return view;
	}

	private void dropContributorView(Connection conn, IDbProvider provider) throws TeamRepositoryException {
		// The format has a single %s holding the provider-qualified view name. Locale.ENGLISH
		// keeps formatting independent of the default locale.
		final String sql = String.format(Locale.ENGLISH, DROP_VIEW_SQL, provider.getQualifiedName(contributorView));

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			provider.executeUpdate(ps);
			ps.close();
			// Nulling after a successful close stops the finally block from closing the statement
			// a second time.
			ps = null;
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (ps != null) {
				try {
					// Close failures are swallowed here so they cannot replace the exception
					// already being thrown.
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	private void addContributorView(Connection conn, IDbProvider provider) throws TeamRepositoryException {
		PreparedStatement ps = null;
		try {
			// Each create statement is prepared, run and closed before the next one. If a
			// statement fails, only that one is still open for the finally block.
			for (String q : provider.getCreateViewStatements(contributorView)) {
				ps = conn.prepareStatement(q);
				provider.executeUpdate(ps);
				ps.close();
				ps = null;
			}
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
     * Determine whether the repair has been done already.  The repair is only still needed when
     * REPAIR_MARKER_1 is set and REPAIR_MARKER_2 is not.
     * 
     * @return <code>true</code> if and only if the repair has already been done.
     * @throws TeamRepositoryException
     */
    public boolean hasRepairBeenDone() throws TeamRepositoryException {
		// Outcomes: marker 2 set means done. Marker 2 unset and marker 1 unset also counts as
		// done, since there is nothing to repair. Only marker 1 set with marker 2 unset returns
		// false.
		if (repairMarker2.hasRepairBeenDone()) {
			return true;
		}
		if (!repairMarker1.hasRepairBeenDone()) {
			return true;
		}
		return false;
    }

    /**
     * Mark the repair as having been completed (or not).
     * 
     * @param repairDone <code>true</code> if and only if the repair has already been done.
     * @throws TeamRepositoryException
     */
    public void markRepairDone(boolean repairDone) throws TeamRepositoryException {
        // Only the second marker is written; the first marker is left as it is.
        repairMarker2.markRepairDone(repairDone);
    }

}
