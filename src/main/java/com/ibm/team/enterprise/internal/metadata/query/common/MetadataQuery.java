/*
 * Holds a named query's statement, repository URL and project area UUID. It derives an id by
 * URL-encoding the name and a slug from the project area plus that id, and serializes itself to
 * RDF/XML for storage. Listeners are kept here and also registered on the statement present when
 * they are added, so statement changes reach them, while name changes are sent through notify.
 * Copies from newMetadataQuery get a new statement from newStatement and start with no listeners.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.common.query.util.RdfXmlConverter2;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQueryChangeListener;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Prefix;
import com.ibm.team.enterprise.metadata.query.common.SelectClause;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.common.Term;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MetadataQuery implements IMetadataQuery {

	private String name;
	private Statement statement;
	private String projectAreaUUID;

	private String repositoryUrl;   

	/**
	 * Stays null until the first addListener call; notify and removeListener treat null as having
	 * no listeners.
	 */
	private List<IMetadataQueryChangeListener> listeners;

	/**
	 * Creates a new metadata query.
	 * 
	 * @param name
	 *            the query name
	 * @param repositoryUrl
	 * 			  the repository URL
	 * @param projectAreaUUID
	 *            the project area UUID
	 * @param statement
	 *            the query's statement
	 */
	public MetadataQuery(String name, String repositoryUrl, String projectAreaUUID, Statement statement) {
		this.name = name;
		this.statement = statement;
		this.repositoryUrl = repositoryUrl;
		this.projectAreaUUID = projectAreaUUID;
	}

	/**
	 * Get the query ID in encoded format
	 * 
	 * @return the query Id
	 */
	@Override
    public String getId() {
		// Worked out again from the current name on every call, so setName also changes the id and
		// the slug.
		return generateId(this.name);

	}

	/**
	 * @return Return the query name.
	 */
	@Override
    public String getName() {
		return this.name;
	}

	/**
	 * @return Return the query's Statement.
	 */
	@Override
    public Statement getStatement() {
		return this.statement;
	}
    
    /**
     * @return Returns the repositoryUrl of this query
     */
    @Override
    public String getRepositoryUrl() {
        return this.repositoryUrl;
    }

	/**
	 * @param name
	 *            the query name to set
	 */
	@Override
    public void setName(String name) {
		this.name = name;
		// The event is sent after the field is assigned, so a listener that reads getName sees the
		// new name.
		notify(new MetadataQueryChangeEvent(MetadataQueryChangeEvent.Type.NAME_CHANGED, name));
	}

	/**
	 * Update the query's statement
	 * 
	 * @param statement
	 *            the query's statement to be updated
	 */
	@Override
    public void setStatement(Statement statement) {
		// Sends no event. Listeners that addListener registered on the old statement are not added
		// to this one; only later addListener calls reach it.
		this.statement = statement;
	}

    /**
     * @param repositoryUrl The repositoryUrl to set.
     */
    @Override
    public void setRepositoryUrl(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    private static String generateId(String name) {
		try {
			// Uses form encoding, so "My Query" becomes "My+Query". UTF-8 is a charset every Java
			// platform must support, so the fallback to the raw name is not expected to run.
			return URLEncoder.encode(name, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}
	
	/**
	 * Generate the slug based on project area UUID and query name
	 * 
	 * @param projectAreaUUID
	 * @param queryName
	 * @return the slug
	 */
	public static String generateSlug(String projectAreaUUID, String queryName) {
		// For project area "P" and query "a b", the result is "_projectAreaUUID=P_queryId=a+b".
		StringBuffer slugBuffer = new StringBuffer("_projectAreaUUID="); //$NON-NLS-1$
		slugBuffer.append(projectAreaUUID).append("_queryId=").append(generateId(queryName)); //$NON-NLS-1$
		return slugBuffer.toString();
	}
	
	@Override
    public String getSlug() {
		return generateSlug(this.projectAreaUUID, this.name);
	}
	
	@Override
    public String getStoragePresentation()  {
		try {
			// Any exception from the converter is caught, and the method then returns null.
			return RdfXmlConverter2.toRdfXml(this);
		} catch (Exception e) {
			// conversion failure yields no storage presentation
		}
		return null;
	}

	@Override
    public void addListener(IMetadataQueryChangeListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<IMetadataQueryChangeListener>();
		}
		this.listeners.add(listener);
		// When the statement is null at this point, the listener is only stored here and hears
		// name changes alone.
		if (this.statement != null) {
			this.statement.addListener(listener);
		}
	}

	@Override
    public void removeListener(IMetadataQueryChangeListener listener) {
		// Only removes the listener from this object's list; the registration on the statement
		// stays in place.
		if (this.listeners != null) {
			this.listeners.remove(listener);
		}
	}

	public void notify(MetadataQueryChangeEvent event) {
		if (this.listeners == null) {
			return;
		}
		for (IMetadataQueryChangeListener listener : listeners) {
			listener.queryChanged(event);
		}
	}

	@Override
    public String getProjectAreaUUID() {
		return this.projectAreaUUID;
	}
	
	@Override
    public void setProjectArea(String projectAreaUUID) {
	    this.projectAreaUUID = projectAreaUUID;
	}
	
	@Override
    public IMetadataQuery newMetadataQuery() {
		try {
			return (IMetadataQuery)this.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Needs a non-null statement, because newStatement is called on it; the name, URL and
		// project area are the same references.
		return new MetadataQuery(this.name, this.repositoryUrl, this.projectAreaUUID, this.statement.newStatement());
	}
	
	@Override
	public String toString() {
		// Needs a statement, select clause, stream scope and term that are not null, and casts
		// every expression to AttributeExpression.
		String nl = System.getProperty("line.separator");
		
		StringBuffer buffer = new StringBuffer("Query Name: " + getName()).append(nl);
		buffer.append("Query Id: " + getId()).append(nl);
		Statement statement = getStatement();
		List<Prefix> prefixes = statement.getPrefixes();
		for (Prefix prefix : prefixes) {
			buffer.append("Prefix: " + prefix.getName()).append(',')
				.append(prefix.getUri()).append(nl);
		}
		
		SelectClause select = statement.getSelectClause();
		
		List<AttributeColumn> cols = select.getColumns();
		for (AttributeColumn col : cols) {
			buffer.append("AttributeColumn: ").append(col.getAttribute().getAttributeId().getUuidValue()).append(',')
				.append(col.getAttribute().getDisplayName());
			buffer.append(',').append(col.getAttribute().getNamespace()).append(nl);
		}
		
		StreamScope scope = statement.getStreamScope();
		// The all-streams flag and the stream UUID are written with no separator between them.
		buffer.append("Scope: ").append(scope.isAllStreams()).append(scope.getStreamUUID()).append(nl);
		
		Term term = statement.getTerm();
		List<Expression> expressions = term.getExpressions();
		for (Expression expression : expressions) {
			AttributeExpression attrExpression = (AttributeExpression)expression;
			IAttribute attr = attrExpression.getAttribute();
			buffer.append("Expression: ").append(attr.getAttributeId().getUuidValue()).append(',')
				.append(attr.getDisplayName()).append(',');
			buffer.append(attr.getNamespace()).append(',').append(attr.getType()).append(',').append(expression.getValue()).append(nl);
			
			if (attr.getParent() != null) {
				IAttribute parentAttr = attr.getParent();
				buffer.append("Parent: ").append(parentAttr.getAttributeId().getUuidValue()).append(',')
					.append(parentAttr.getDisplayName());
				buffer.append(',').append(parentAttr.getNamespace()).append(nl);
			}
			List<Object> predefinedValues = attr.getPredefinedValues();
			buffer.append("PredefinedValues: {");
			for (Object obj : predefinedValues) {
				// Each value is followed by a comma, so the last one is also followed by one,
				// before the closing brace.
				buffer.append(obj).append(',');
			}
			buffer.append('}').append(nl);
		}
		
		return buffer.toString();
	}

}
