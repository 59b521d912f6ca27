/*
 * Rebuilds the contributor view in the repository database by dropping it and then recreating it
 * from schema metadata. The constructor looks up the view definition once, by the logical name of
 * the Contributor EClass, in the schema of the "com.ibm.team.repository" package. repairTables
 * then runs the drop step and the create step in that order inside one transaction callback, using
 * that callback's connection and database provider. SQL errors are rethrown as
 * TeamRepositoryException.
 */
package com.ibm.team.repository.migration.internal.repair;

import com.ibm.team.repository.common.ForVersion;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.emf.ecore.EClass;

@ForVersion("4.0")
public class Defect305892Repairer {
    
    /**
     * The view name is put into the statement text with String.format, not bound as a parameter.
     */
    private static final String DROP_VIEW_SQL = "drop view %s";
    
    private final IInternalTransactionService transactionService;
    private final View contributorView;
    private JazzLog log = JazzLog.getLog(Defect305892Repairer.class);

    public Defect305892Repairer(IInternalTransactionService transactionService,
            IComponentMetadataProviderManagerService componentMetadataProviderManagerService) 
            throws TeamRepositoryException {
        this.transactionService = transactionService;
        // The view is resolved once here, so the drop step and the create step both use the same
        // definition.
        this.contributorView = getContributorView(componentMetadataProviderManagerService);
    }

    public void repairTables() throws TeamRepositoryException {
        transactionService.runInTransaction(false,  new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator)
                    throws TeamRepositoryException {
               log.debug("Running Defect305892Repairer");
        
                // This cast assumes the transaction's mediator is the relational one; any other
                // mediator type throws ClassCastException.
                IRdbRepositoryDataMediator mediator = ((IRdbRepositoryDataMediator)txMediator);
                Connection conn = mediator.getTxConnection();
                IDbProvider provider = mediator.getProvider();
                // The drop must come first so the create statements do not collide with the
                // existing view. If the drop fails, its exception escapes before any create
                // statement runs.
                dropContributorView(conn, provider);
                addContributorView(conn, provider);
                return null;
            }
           
        });
    }

    private View getContributorView(
            IComponentMetadataProviderManagerService cmpms) 
            throws TeamRepositoryException {
        View view = null;
        EClass contributorCls = RepositoryPackage.eINSTANCE.getContributor();
        String viewLogicalName = contributorCls.getName();
        // The loop takes the first view whose logical name matches and stops there.
        Iterator itr = cmpms.getProviderForPackage("com.ibm.team.repository").getSchemaMap().getSchema().getViews().iterator();
        while(itr.hasNext()) {
            View v = (View)itr.next();
            if (v.getLogicalName().equals(viewLogicalName)) {
                view = v;
                break;
            }
        }
        // Returns null when no view in the schema matches.
        return view;
    }

    private void dropContributorView(Connection conn, IDbProvider provider) 
            throws TeamRepositoryException {

        // Locale.ENGLISH keeps the formatted SQL independent of the JVM's default locale.
        String sql = String.format(Locale.ENGLISH,DROP_VIEW_SQL, 
                provider.getQualifiedName(contributorView));
        
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            try {
                provider.executeUpdate(ps);
            } finally {
                // Closing in finally releases the statement even if the update throws. The outer
                // catch wraps errors from prepare, execute or close.
                ps.close();
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
        
    }

    private void addContributorView(Connection conn, IDbProvider provider) 
            throws TeamRepositoryException {
        PreparedStatement ps = null;
        try {
            // The provider may return several statements. Each one is prepared, executed and
            // closed in turn, and the first failure stops the loop.
            for (String q : provider.getCreateViewStatements(contributorView)) {
                ps = conn.prepareStatement(q);
                try {
                    provider.executeUpdate(ps);
                } catch (SQLException e) {
                    // This catch covers execution errors. Errors from prepareStatement or from
                    // close in the finally block reach the outer catch instead.
                    throw new TeamRepositoryException(e);
                } finally {
                    ps.close();
                }
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }
}
