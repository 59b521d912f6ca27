/*
 * Turns an AST query into an SqlQuery holding the SQL text, output shape, parameter types and
 * argument position map. The constructors and setters only store state: the query, the read-access
 * flag, the context ids, the in-list temp-table manager and the locale. generate() builds a new
 * QueryGenerator from that state on each call, so setters must run before generate() to take
 * effect.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;

import java.util.Locale;

public class SqlQueryGenerator {

    private IMappingService mappingService;
    private IComponentMetadataProviderManagerService cmpms;
    private AstQuery fQuery;
    private boolean fReadAccessControl = false;
    private Object[] fUserSuppliedContextInfo;
    private InListValueTempTableManager fTempTables;
    private Locale fLocale;

    public SqlQueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService,AstQuery q) throws InternalRepositoryException {
        this.mappingService = mappingService;
        this.cmpms = cmpms;
        // A null query is rejected here, before any generator can be built.
        if (q == null)
            throw new InternalRepositoryException(
                    "AST query cannot be null");
        query(q);
    }
    
    public SqlQueryGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService,
                AstQuery q,
                boolean readAccessFlag,
                Object[] contextIds)
                throws InternalRepositoryException {
        
        this.mappingService = mappingService;
        this.cmpms = cmpms;
        
        if (q == null)
            throw new InternalRepositoryException("ST query cannot be null"); 
        
        // The flag and context ids are stored before the query, but all three are only read later,
        // when generate() runs.
        readAccessControl(readAccessFlag);
        userSuppliedContextInfo(contextIds);
        query(q);
    }
    
    public AstQuery query() {
        return fQuery;
    }

    public void query(AstQuery q) {
        fQuery = q;
    }

    /**
     * This is optional. If it is never set, the generator gets a null manager.
     */
    public void inListTempTables(InListValueTempTableManager m) {
        fTempTables = m;
    }

    private InListValueTempTableManager tempTables() {
        return fTempTables;
    }

    /**
     * Each call makes a new generator that copies the current state, so no generator state carries
     * over between generate() calls.
     */
    private QueryGenerator queryGen() {

        QueryGenerator g = new QueryGenerator(
                this.cmpms, this.mappingService, locale());
        g.query(query());
        g.readAccessControl(readAccessControl());
        g.userSuppliedContextInfo(userSuppliedContextInfo());
        g.tempTables(tempTables());
        return g;
    }

    public SqlQuery generate() throws InternalRepositoryException {

        SqlQuery q = new SqlQuery();
        QueryGenerator g = queryGen();
        // The SQL text is built before the arg position map is read, which may let building the
        // text fill that map.
        q.query(g.toSqlQuery());
        q.outputShape(g.outputTypes());
        // Parameter types come straight from the AST query, not from the generator.
        q.parmTypes(query().getParameterTypes());
        q.inputArgMap(g.argPositionMap());
        
        return q;
    }

    private boolean readAccessControl() {
        return this.fReadAccessControl;
    }
    
    private void readAccessControl(boolean aFlag) {
        this.fReadAccessControl = aFlag;
    }
    
    public Object[] userSuppliedContextInfo() {
        return this.fUserSuppliedContextInfo;
    }    
    
    private void userSuppliedContextInfo(Object[] uuids) {
        this.fUserSuppliedContextInfo = uuids;
    }  
    
    public Locale locale() {
        // The first locale from ClientMessages.getLocales() is used only when none was set. It is
        // cached, so later changes to that list have no effect here.
        if (this.fLocale == null)
            this.fLocale = (Locale)ClientMessages.getLocales().nextElement();
        return this.fLocale;
    }
    
    public void locale(Locale l) {
        this.fLocale = l;
    }
}
