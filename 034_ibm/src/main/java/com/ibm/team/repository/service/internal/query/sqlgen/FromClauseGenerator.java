/*
 * Writes the FROM clause by emitting " from " and then letting each join step render itself,
 * passing this generator in as the callback. A step can call back into
 * addQualifiedTableForReadAccessControl, which replaces a plain table name with a parenthesized
 * subselect aliased r1. That subselect keeps only rows whose contextId column passes a read-access
 * test. The test takes one of three forms: an explicit list of user-supplied context ids, a lookup
 * in a ctx table, or lists of bound arguments sized from the current service context's contributor
 * identities.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

public class FromClauseGenerator extends AbstractSqlGenerator {

    public FromClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService) {
        super(cmpms, mappingService);
    }
    
    /**
     * Steps are rendered in the order joins() returns them, and this loop writes nothing between
     * them, so each step's toSqlOn must supply its own join keywords and conditions.
     */
    public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException {
        b.append(" from ");
        for (IJoinStep s : tableJoins().joins()) {
            s.toSqlOn(this, tableJoins(), b);
        }
    }

    /**
     * The checks run in a fixed order: user-supplied context info wins even when temp tables are
     * supported, and the argument-list form is used only when neither of the other two applies.
     */
    protected void addQualifiedTableForReadAccessControl(Table aTable, JazzStringBuilder b) throws InternalRepositoryException{
        if (userSuppliedContextInfo() != null) {
            addQualifiedTableForReadAccessWithContextIds(aTable, b);
        } else if (supportsTempTableQuery()) {
            addQualifiedTableForReadAccessControlTempTable(aTable, b);        
        } else {
            addQualifiedTableForReadAccessControlNoTempTable(aTable, b);
        }    	
    }
    
    /**
     * Produces (select * from T r1 where r1.contextId in(select ctx_uuid from ctx)), so the
     * statement needs a table named ctx with a ctx_uuid column to be visible when it runs. This
     * form binds no arguments.
     */
    private void addQualifiedTableForReadAccessControlTempTable(Table aTable, JazzStringBuilder b){
        b.openParen().
			append("select ").
			append("*").
			append(" from ").
			append(toQualifiedName(aTable)).space().append("r1").
			append(" where ").
			append(toQualifiedName("r1", aTable.getColumnName("contextId"))).
               append(" in").
               openParen().
               	   append("select ").
               	   append("ctx_uuid").
               	   append(" from ").
               	   append("ctx").
		    closeParen().
	    closeParen();            
    }
	
    /**
     * A row passes if its contextId is one of the supplied ids, or if a context-subcontext pair
     * has that context as its parent and a supplied id among the subcontext's members, or if a
     * supplied id is a direct member of that context. Every id list holds one placeholder per
     * entry of userSuppliedContextInfo. With two entries, for example, the three lists bind six
     * arguments in total.
     */
    private void addQualifiedTableForReadAccessWithContextIds(Table aTable, JazzStringBuilder b) throws MappingException
	{
		Table contextMemberTable = getRepoTable("CONTEXT_MEMBERS");
		Table subContextTable = getRepoTable("CONTEXT_SUBCONTEXTS");
		
		String contextUuidCol = contextMemberTable.getColumnName("CONTEXT_UUID");
		String memberUuidCol = contextMemberTable.getColumnName("MEMBER_UUID");
		String contextIdCol = aTable.getColumnName("contextId");
		String subContextUuidCol = subContextTable.getColumnName("SUBCONTEXT_UUID");
		
	    b.openParen().			
	    append("select ").
		append("*").
		append(" from ").
		append(toQualifiedName(aTable)).space().append("r1").
	    append(" where ").
		append(toQualifiedName("r1", aTable.getColumnName("contextId"))).
	       append(" in").
	       openParen();	
	    
		// A comma is written after every placeholder except the last, so three entries yield "?,
		// ?, ?" (assuming addInputArg writes a single marker).
		for (int i = 0; i < userSuppliedContextInfo().length; i++)
		{
			// The code 4 matches the query type code that DataType.newUUID assigns, so every
			// context or member argument is typed as a UUID.
			addInputArg(newInputArg(4), b);
			if (i < userSuppliedContextInfo().length - 1 )
			{
			   b.commaSpace();
			}			
		}
        
	    // This closes the direct-id list and opens the exists branch, which joins subcontexts to
	    // members on the subcontext's uuid and ties the subcontext row back to r1's context.
	    b.closeParen().
		append(" or ").append(" exists (").append("select ").append("distinct ").
		append(subContextTable.getQualifiedName()).append(".").append(contextUuidCol);		
	    b.append(" from ").
	        append(subContextTable.getQualifiedName()).
	        append(" join ").
	        append(contextMemberTable.getQualifiedName()).
	        append(" on ").
	        append(contextMemberTable.getQualifiedName()).append(".").append(contextUuidCol).
	            append(" = ").append(subContextTable.getQualifiedName()).append(".").append(subContextUuidCol).
	        append(" where ").
	        append(toQualifiedName("r1", contextIdCol)).
	            append( " = ").append(subContextTable.getQualifiedName()).append(".").append(contextUuidCol).
	        append(" and ").append(contextMemberTable.getQualifiedName()).append(".").append(memberUuidCol).append(" in").
	    openParen();
	    
		for (int i = 0; i < userSuppliedContextInfo().length; i++)
		{
			addInputArg(newInputArg(4), b);
			if (i < userSuppliedContextInfo().length - 1 )
			{
			   b.commaSpace();
			}			
		}
		// The union inside the same exists adds the direct-membership route, so one exists covers
		// both the subcontext route and the member route.
		b.closeParen().
		append().
		space().
		append(" union ").
		space().
	    append("select ").
		append("distinct ").
	    append(contextUuidCol).
		append(" from ").
		append(contextMemberTable.getQualifiedName()).
		append(" where ").
		append(toQualifiedName("r1", contextIdCol)).
			append(" = ").
           append(contextMemberTable.getQualifiedName()).append(".").append(contextUuidCol).
		append(" and ").append(memberUuidCol).append(" in");		
		
	    b.openParen(); 

		for (int i = 0; i < userSuppliedContextInfo().length; i++)	
		{
			addInputArg(newInputArg(4), b);
			if (i< userSuppliedContextInfo().length - 1 )
			{
			   b.commaSpace();
			}			
		}
		
	    // The three parens close, in order, the member list, the exists, and the outer subselect
	    // opened before select *.
	    b.closeParen().
		closeParen().
		closeParen();	
	}

    /**
     * Builds the same SQL shape as the user-supplied form, but the list lengths come from the
     * contributor identities of the current TeamServiceContext, not from userSuppliedContextInfo.
     */
    private void addQualifiedTableForReadAccessControlNoTempTable(Table aTable, JazzStringBuilder b) throws MappingException{    	

        Table contextMemberTable = getRepoTable("CONTEXT_MEMBERS");
        Table subContextTable = getRepoTable("CONTEXT_SUBCONTEXTS");
        
        String contextUuidCol = contextMemberTable.getColumnName("CONTEXT_UUID");
        String memberUuidCol = contextMemberTable.getColumnName("MEMBER_UUID");
        String contextIdCol = aTable.getColumnName("contextId");
        String subContextUuidCol = subContextTable.getColumnName("SUBCONTEXT_UUID");
        // The same count is used for all three lists, so they always hold the same number of
        // placeholders.
        int argCnt = TeamServiceContext.getCurrent().getContributorIdentities().length;
        
        b.openParen().			
            append("select ").
    		append("*").
    		append(" from ").
    		append(toQualifiedName(aTable)).space().append("r1").
               append(" where ").
    		append(toQualifiedName("r1", contextIdCol)).
               append(" in").
               openParen();
            
        // One placeholder is written before the loop and each iteration adds a comma and one more,
        // so each list holds argCnt + 1 markers. For example, two identities give three per list
        // and nine in total, and zero identities still give one per list.
        addInputArg(newInputArg(4), b);
        for (int i = 0; i < argCnt; i++)
        {
            b.commaSpace();
            addInputArg(newInputArg(4), b);
        }
        b.closeParen().
    	append(" or ").append(" exists (").append("select ").append("distinct ").
    	append(subContextTable.getQualifiedName()).append(".").append(contextUuidCol);		
        b.append(" from ").
            append(subContextTable.getQualifiedName()).
            append(" join ").
            append(contextMemberTable.getQualifiedName()).
            append(" on ").
            append(contextMemberTable.getQualifiedName()).append(".").append(contextUuidCol).
                append(" = ").append(subContextTable.getQualifiedName()).append(".").append(subContextUuidCol).
            append(" where ").
            append(toQualifiedName("r1", contextIdCol)).
                append( " = ").append(subContextTable.getQualifiedName()).append(".").append(contextUuidCol).
            append(" and ").append(contextMemberTable.getQualifiedName()).append(".").append(memberUuidCol).append(" in").
        openParen();
        
        addInputArg(newInputArg(4), b);
        for (int i = 0; i < argCnt; i++)
        {
            b.commaSpace();
            addInputArg(newInputArg(4), b);
        }
        
        b.closeParen().
    	append().
    	space().
    	append(" union ").
    	space().
    	append("select ").
    	append("distinct ").
    	append(contextUuidCol).
    	append(" from ").
    	append(contextMemberTable.getQualifiedName()).
    	append(" where ").
    	append(toQualifiedName("r1", contextIdCol)).
    		append(" = ").
    		append(contextMemberTable.getQualifiedName()).append(".").append(contextUuidCol).
    	append(" and ").append(memberUuidCol).append(" in");		
    	
        b.openParen();
        
        addInputArg(newInputArg(4), b);
        for (int i = 0; i < argCnt; i++)
    	{
    	    b.commaSpace();
        	addInputArg(newInputArg(4), b);
    	}
        b.closeParen().
    	closeParen().
    	closeParen();
    }
    
}
