package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Loads the {@link IQueryByBlocksFactory} implementation and delegates
 * queries whose parameter list is run in blocks to it.
 */
public class QueryByBlocksFactory {

    final static String JDBC4QUERYBYBLOCKS = "com.ibm.team.repository.service.internal.dataaccess.JDBC4QueryByBlocksFactory"; //$NON-NLS-1$
    final static String DOT = "."; //$NON-NLS-1$
                
    /**
     * This must stay above factory: static fields initialize in textual order, and createFactory
     * reads this message when it fails.
     */
    final static String UNABLE_TO_LOAD_IMPLEMENTATION_MSG = Messages.getServerString("QueryByBlocksFactory.unableToLoad"); //$NON-NLS-1$
    
    /**
     * Built once, at class initialization. If no candidate loads, the IllegalStateException
     * surfaces as ExceptionInInitializerError, and any later use of this class fails with
     * NoClassDefFoundError.
     */
    private final static IQueryByBlocksFactory factory = createFactory();    
        
    /**
     * Executes the query through the loaded factory implementation.
     * 
     * @param conn
     *            SQL Connection
     * @param queryBeforeParamList
     *            The SQL text that comes before the parameter list.
     * @param paramsBeforeParamList
     *            Parameters that occur before the list.
     * @param params
     *            The parameter list.
     * @param queryAfterParamList
     *            The SQL text that comes after the parameter list.
     * @return the result set of the query
     * @throws InternalRepositoryException
     */
    public static ResultSet exec(Connection conn, String queryBeforeParamList, Object[] paramsBeforeParamList, Object[] params,
            String queryAfterParamList) throws InternalRepositoryException 
    {

        ResultSet rs= factory.exec(conn, queryBeforeParamList, paramsBeforeParamList, params, queryAfterParamList);
        return rs;
    }   

    /**
     * Create and return an appropriate factory, trying each known
     * implementation class in turn.
     */
    private static IQueryByBlocksFactory createFactory() {
        Class cls = QueryByBlocksFactory.class;
        ClassLoader clsLdr = cls.getClassLoader();
        // Candidates are tried in order. The first class that loads, has a public no-argument
        // constructor and implements IQueryByBlocksFactory is used.
        String USABLE_DB_SERVERS[] = { JDBC4QUERYBYBLOCKS };
        
        Exception lastEx = null;
        for ( String userClassName : USABLE_DB_SERVERS ) {
            
            try { 
                Class userClass= clsLdr.loadClass(userClassName);  
                
                Constructor baseCons = userClass.getConstructor();
                Object baseObj = baseCons.newInstance();
                
                // A ClassCastException here is caught below like any other failure, and the next
                // candidate is tried.
                IQueryByBlocksFactory retval  = (IQueryByBlocksFactory) baseObj;
                return retval;
            } catch ( Exception e ) { 
                lastEx = e;
                continue;
            } 
        }
    
        // Only the last candidate's failure is kept as the cause; earlier failures are discarded.
        throw new IllegalStateException(UNABLE_TO_LOAD_IMPLEMENTATION_MSG, lastEx);
    }

}
