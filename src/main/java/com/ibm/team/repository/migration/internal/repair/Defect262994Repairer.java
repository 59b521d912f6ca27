package com.ibm.team.repository.migration.internal.repair;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Repair the CONTEXT_MEMBERS table, adding a row that makes a context a member of itself 
 * for those contexts that do not have one. 
 * <p>
 * For more details see comments in updateContexts method.
 */
public class Defect262994Repairer {
    IInternalTransactionService fInternalTransactionService;
    IInternalContextManagerService fContextService;
    
    /**
     * Selects every CONTEXT_MEMBERS row whose context UUID is absent from the subquery. The
     * subquery lists contexts that have the public context as a member, or that contain
     * themselves.
     */
    private static final String SQL_FIND_PRIVATE_CONTEXTS_SELECT = "SELECT {X.CONTEXT_UUID} FROM {REPOSITORY.CONTEXT_MEMBERS X} WHERE {X.CONTEXT_UUID} NOT IN "; //$NON-NLS-1$
    private static final String SQL_FIND_PRIVATE_CONTEXTS_IN =  "(SELECT {Y.CONTEXT_UUID} FROM {REPOSITORY.CONTEXT_MEMBERS Y} WHERE {Y.MEMBER_UUID} = ? OR {Y.MEMBER_UUID} = {Y.CONTEXT_UUID})"; //$NON-NLS-1$
    /**
     * There is no DISTINCT, so a context is returned once per member row. For example, a context
     * with three member rows, none of them public or itself, comes back three times.
     */
    private static final String SQL_FIND_PRIVATE_CONTEXTS =
    		SQL_FIND_PRIVATE_CONTEXTS_SELECT  + SQL_FIND_PRIVATE_CONTEXTS_IN;
    private static final String NLS_REPAIRED_CONTEXTS = "Defect262994Repairer.updatedContexts"; //$NON-NLS-1$
    private static final Logger LOGGER = Logger.getLogger(Defect262994Repairer.class);
    
    static {
        // The level is set only when none is configured, so the summary is logged at INFO by
        // default.
        if (null == LOGGER.getLevel()) {
            LOGGER.setLevel(Level.INFO);
        }
    }
    
    /**
     * Construct an instance.
     * 
     * @param internalTransactionService the transaction service, from which a data mediator will 
     *        be used to access the repository database
     * @param contextService the service used to add the missing context members
     */
    public Defect262994Repairer(IInternalTransactionService internalTransactionService, 
    		IInternalContextManagerService contextService) {
        fInternalTransactionService = internalTransactionService;
        fContextService = contextService;
    }

    /**
     * @return the number of context rows found and updated
     * @throws TeamRepositoryException
     */
    public int updateContexts() throws TeamRepositoryException {
        /*
         * Find contexts in the context members table that contain neither the public context
         * nor themselves as members. For those found, add the context itself as a member in the
         * CONTEXT_MEMBERS table.
         */
        IRepositoryRunnable<Object> runnable = new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator repoMediator = (IRdbRepositoryDataMediator)txMediator;
                RepositoryQueryRewriter rewriter = repoMediator.getDependencies().getQueryRewriter();
                
                String sql = rewriter.rewriteQuery(SQL_FIND_PRIVATE_CONTEXTS);

                IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
                Connection c = rdbMediator.getTxConnection();
                if (c == null) {
                    throw new IllegalStateException("Unexpected null connection"); //$NON-NLS-1$
                }
                int rsCount = 0;
                try {
                    PreparedStatement ps = c.prepareStatement(sql);
                    try {
    					// Binds the single placeholder in the subquery to the public context UUID.
    					String publicContextBinding= IContext.PUBLIC.getUuidValue();
                    	ps.setString(1, publicContextBinding);
    					// The elapsed time covers the query and every member addition, and is
    					// logged in milliseconds.
    					long startTime = System.currentTimeMillis();
                        ResultSet rs = ps.executeQuery();
                        try {    					
                            while (rs.next()) {
                                // This counts result rows, not distinct contexts. A context
                                // returned three times counts three, and addMembersToContext is
                                // called three times for it.
                                ++rsCount;
                                
                                String contextString = rs.getString(1);
                                if (contextString == null) {
                                    throw new IllegalStateException("Unexpected null contextUUID"); //$NON-NLS-1$
                                }
                                UUID contextUUID = UUID.valueOf(contextString);
                                
                                // Makes the context a member of itself, using the CONTRIBUTOR
                                // member type.
                                ContextMember selfMember = new ContextMember(contextUUID, ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR);
                                fContextService.addMembersToContext(new ContextMember[] { selfMember }, contextUUID);
                            }
    						long stopTime = System.currentTimeMillis();
    						String pattern = Messages.getServerString(NLS_REPAIRED_CONTEXTS);
    						String message = NLS.bind(pattern, rsCount, (stopTime - startTime));
    						LOGGER.info(message);
                		} finally {
                			rs.close();
                        }
                    } finally {
                        ps.close();
                    }
                    
                } catch (SQLException e) {
                    throw new TeamRepositoryException(e);
                }
                // The count is returned through runInTransaction as an Object, then cast back to
                // Integer and unboxed by updateContexts.
                return rsCount;
            }
        };
        return (Integer) fInternalTransactionService.runInTransaction(false, runnable);
    }
    
}
