/*
 * Models an SQL statement as a monitored resource whose name holds the statement text. In the
 * "problem" context its object name is built from its type, phase, quoted SQL and ID. Subclasses
 * supply the phase, and every other context uses the parent's registration naming.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;
import com.ibm.team.server.monitoring.resources.IDBConnectionResource;
import com.ibm.team.server.monitoring.resources.ISQLStatementResource;

import javax.management.ObjectName;

public abstract class AbstractSQLStatementResource extends ActiveResource implements
		ISQLStatementResource {

	private static final long serialVersionUID = 1L;
    private String connectionResourceUri = null;
    private static final String DEFAULT_CATEGORY = "JDBC";

    public AbstractSQLStatementResource(IDBConnectionResource conn, String sql) {
		super(sql);
	}
	
	public void setSQL(String sql) {
		// Replacing the name also changes the resourceName key in any object name computed after
		// this call.
		this.name = sql;
	}
   
    public String getSQL() {
        return this.name;
    }

    public String getConnection() {
        return this.connectionResourceUri;
    }

	public String getType() {
		return "DB Statement";
	}

    public Resource getResourceType() {
        return SmarterServer.ActiveSQL;
    }
   
    @Override
    public abstract String getPhase();
   
    @Override
    public String computeRegistrationName(String context) {
        if(context.equals("problem")) {
            // With no name there is nothing to register, so null is returned instead of an object
            // name.
            if(getName() == null)return null;
            // for example: resourceType=DB Statement,phase=Abnormal,resourceName=some sql statement,resourceId=ID of resource string ( 0938409023 )
            StringBuffer buffer = new StringBuffer();
            String contextName = getName();
            buffer.append("resourceType=");
            buffer.append(getType());
            buffer.append(",");
            if(contextName != null) {
                buffer.append("phase=");
                buffer.append(getPhase() + ",");
                buffer.append("resourceName=");               
                // ObjectName.quote wraps the SQL in double quotes and escapes characters such as
                // quotes and asterisks. This keeps commas, equals signs and colons in the
                // statement from splitting or breaking the key list.
                buffer.append(ObjectName.quote(contextName));  
                buffer.append(",resourceId=");
                buffer.append(getID());
            }        
           
            String addProps = getAdditionalPropertiesForRegistration();
            String regName = buffer.toString();
            // append additional properties if needed
            if(addProps!=null && addProps.length() > 0) {
                // Extra key=value pairs from the subclass hook follow resourceId after a comma;
                // the default hook returns an empty string, which adds nothing.
                regName += "," + addProps;
            }
            return regName;            
        } else {
        	return super.computeRegistrationName(context);
        }
    }

    @Override
    protected String getDefaultCategory() {
        return DEFAULT_CATEGORY;
    }

	
}
