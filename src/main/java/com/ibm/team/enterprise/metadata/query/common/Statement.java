/*
 * Builds a SPARQL SELECT query over source-file metadata from a term of filter expressions, a
 * select clause of columns and sort columns, a stream scope and a list of namespace prefixes.
 * getSPARQLString writes the prefix lines, then SELECT, then WHERE with the scope triples and a
 * GRAPH block holding the term's own SPARQL and OPTIONAL triples for each column, then ORDER BY.
 * Term and StreamScope hold a back reference to this statement and call its notify methods on
 * every change, which forward one MetadataQueryChangeEvent to each registered listener. Listeners
 * are not copied by newStatement.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn.Direction;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.SubType;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.Type;
import com.ibm.team.enterprise.metadata.query.common.Term.Operator;

import java.util.ArrayList;
import java.util.List;

public class Statement implements ISPARQLQuery
{
	/**
	 * These five prefixes are added by the no-argument constructor; the query text refers to
	 * prefixScm directly, so that name must stay registered.
	 */
	private static Prefix scm = new Prefix("prefixScm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");		//$NON-NLS-1$ //$NON-NLS-2$
	private static Prefix dep = new Prefix("prefixDep", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/");	//$NON-NLS-1$ //$NON-NLS-2$
	private static Prefix def = new Prefix("prefixDef", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scanner/default/");	//$NON-NLS-1$ //$NON-NLS-2$
	private static Prefix fn  = new Prefix("fn", "http://www.w3.org/2005/xpath-functions#");		//$NON-NLS-1$ //$NON-NLS-2$
	private static Prefix xsd = new Prefix("xsd", "http://www.w3.org/2001/XMLSchema#");		//$NON-NLS-1$ //$NON-NLS-2$

private Term term;
	private SelectClause selectClause;
	/**
	 * Created on the first addListener call; every notify method returns at once while it is still
	 * null.
	 */
	private List<IMetadataQueryChangeListener> listeners;
	private List<Prefix> prefixes;
	private StreamScope streamScope;
	
	public Statement(){
		// A new statement starts with an empty GROUP term, so the query has no filter until
		// expressions are added.
		term = new Term(this, Operator.GROUP);
		selectClause = new SelectClause(this, true);
		prefixes =  new ArrayList<Prefix>();
		prefixes.add(scm);
		prefixes.add(dep);
		prefixes.add(def);
		prefixes.add(fn);
		prefixes.add(xsd);
		streamScope = new StreamScope(this);
	}
	
	/**
	 * Reparents the given term so that its change notifications reach this statement; the default
	 * prefix list is not built here.
	 */
	public Statement(Term term) {
		this.term = term;
		this.term.setParent(this);
		this.selectClause = new SelectClause(this, true); 
		streamScope = new StreamScope(this);
	}
	
	public SelectClause getSelectClause() {
		return selectClause;
	}
	
	public void setSelectClause(SelectClause selectClause){
		this.selectClause = selectClause;
	}

	/**
	 * Unlike the constructor, this does not call setParent, so the term keeps notifying whichever
	 * statement it already names.
	 */
	public void setTerm(Term term) {
		this.term = term;
	}
	
	public Term getTerm() {
		return term;
	}
	
	public List<Prefix> getPrefixes(){
		return prefixes;
	}
	
	/**
	 * Prefixes are matched by name only: a second prefix with an existing name is dropped even if
	 * its URI differs, and the first one stays.
	 */
	public void addPrefix(Prefix prefix){
		for(Prefix s:prefixes){
			if(s.getName().equals(prefix.getName()))
				return;
		}
		prefixes.add(prefix);
	}
	
	/**
	 * Returns the name of the first prefix whose URI equals the namespace exactly, or null when
	 * none matches.
	 */
	public String getPrefix(String namespace){
		for(Prefix s:prefixes){
			if(s.getUri().equals(namespace))
				return s.getName();
		}
		return null;
	}

	/**
	 * The four flags record which of filePath, componentId, streamId and fileItemId are already
	 * selected, so each is selected exactly once. For example, a single column named filePath
	 * gives SELECT ?index ?streamResource ?filePath ?componentId ?streamId ?fileItemId.
	 */
	public String getSPARQLStringFromBasicMode() {
		StringBuffer buffer = new StringBuffer();
		
		for(Prefix p:prefixes){
			buffer.append(p.getSPARQLString()).append('\n');
		}
		boolean bFilePath = false;
		boolean bComponentId = false;
		boolean bStreamId = false;
		boolean bFileItemId = false;
		String spxArqVariablePrefix = "?";  //$NON-NLS-1$
		String spxStreamResourcePrefix = "<http://www.ibm.com/xmlns/prod/rational/rtc/scd/stream/_itemId="; //$NON-NLS-1$
		
		buffer.append("SELECT").append("    ").append(spxArqVariablePrefix).append("index").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(spxArqVariablePrefix).append("streamResource").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
		
		List<AttributeColumn> cols = selectClause.getColumns();
		// The column's display name is used unchanged as the SPARQL variable name.
		for(AttributeColumn col:cols){
			String s = col.getAttribute().getDisplayName();
			buffer.append(spxArqVariablePrefix).append(s).append("    "); //$NON-NLS-1$
			if(s.equals("filePath"))  //$NON-NLS-1$
				bFilePath = true;
			else if(s.equals("componentId"))  //$NON-NLS-1$
				bComponentId = true;
			else if(s.equals("streamId"))  //$NON-NLS-1$
				bStreamId = true;
			else if(s.equals("fileItemId")) //$NON-NLS-1$
				bFileItemId = true;
		}
		// The four standard attributes are always selected, whether or not the user chose them as
		// columns.
		if(!bFilePath)
			buffer.append(spxArqVariablePrefix).append("filePath").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
		if(!bComponentId)
			buffer.append(spxArqVariablePrefix).append("componentId").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
		if(!bStreamId)
			buffer.append(spxArqVariablePrefix).append("streamId").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
		if(!bFileItemId)
			buffer.append(spxArqVariablePrefix).append("fileItemId").append("    "); //$NON-NLS-1$ //$NON-NLS-2$

		buffer.append('\n');

		buffer.append("WHERE\n{\n"); //$NON-NLS-1$
		
		StreamScope scope = getStreamScope();
		// A single-stream scope puts the stream's own resource, built from its UUID, in the
		// subject position; the all-streams scope uses the ?streamResource variable so any stream
		// matches.
		if(!scope.isAllStreams()){
			String scopeStreamId = scope.getStreamUUID();
			String tscope = spxStreamResourcePrefix+scopeStreamId+"> "; //$NON-NLS-1$
			buffer.append(tscope).append("prefixScm").append(":fragment ").append(spxArqVariablePrefix).append("fragment.\n");   //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append(tscope).append("prefixScm").append(":streamId ").append(spxArqVariablePrefix).append("streamId.\n");   //$NON-NLS-1$ //$NON-NLS-2$
		}
		else{
			buffer.append(spxArqVariablePrefix).append("streamResource").append(" prefixScm").append(":fragment ").append(spxArqVariablePrefix).append("fragment.\n");   //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append(spxArqVariablePrefix).append("streamResource").append(" prefixScm").append(":streamId ").append(spxArqVariablePrefix).append("streamId.\n");   //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Every attribute triple below is matched inside the named graph bound to ?fragment by the
		// scope triples above.
		buffer.append("GRAPH").append(' ').append(spxArqVariablePrefix).append("fragment").append(' ').append('\n');
		buffer.append(" {\n");   //$NON-NLS-1$
		
		if(term!=null)
			buffer.append(term.getSPARQLString());
		
		// The flags are now also set by attributes the term already matches, so a standard
		// attribute found in the columns or the term gets no extra OPTIONAL triple from
		// addAttributeToWhereClause.
		Term f_term = this.term;
		List<Expression> list = f_term.getExpressions();
		for(Expression expr:list){
			if(expr instanceof AttributeExpression){
				String s = ((AttributeExpression)expr).getAttribute().getDisplayName();
				if(s.equals("filePath"))  //$NON-NLS-1$
					bFilePath = true;
				else if(s.equals("componentId"))  //$NON-NLS-1$
					bComponentId = true;
				else if(s.equals("streamId"))  //$NON-NLS-1$
					bStreamId = true;
				else if(s.equals("fileItemId")) //$NON-NLS-1$
					bFileItemId = true;
			}
		}
		
		if(!bFilePath){
			addAttributeToWhereClause(buffer, "filePath");
		}
		if(!bComponentId){
			addAttributeToWhereClause(buffer, "componentId");
		}
		
		if(!bStreamId){
			addAttributeToWhereClause(buffer, "streamId");
		}
		
		if(!bFileItemId){
			addAttributeToWhereClause(buffer, "fileItemId");
		}
		
		// Each column becomes an OPTIONAL triple, so rows that lack the attribute still appear
		// with the variable unbound.
		for(AttributeColumn col:cols){
			if(col.getAttribute().getParent()==null){   //the attribute is not from dependencyItem
				buffer.append("OPTIONAL").append(" {"); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(' ').append(spxArqVariablePrefix).append("index").append("    ");	 //$NON-NLS-1$ //$NON-NLS-2$
				// When no prefix name is found, the full namespace is written as an IRI in angle
				// brackets, with a '/' added when the namespace does not end in one, before the
				// display name.
				String prefix = Util.getPredefinedPrefix(col.getAttribute().getNamespace(), this);
				if(prefix!=null){
					buffer.append(prefix).append(':').append(col.getAttribute().getDisplayName());
				}
				else{
					buffer.append('<').append(col.getAttribute().getNamespace());
					if(!col.getAttribute().getNamespace().endsWith("/"))   //$NON-NLS-1$
						buffer.append('/');
					buffer.append(col.getAttribute().getDisplayName()).append('>');
				}
				buffer.append("    ").append(spxArqVariablePrefix).append(col.getAttribute().getDisplayName()).append("    ").append(". }\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else{   //the attribute is from depdencyItem
				// An attribute with a parent takes two hops: ?index links through the parent
				// attribute to ?index2, which carries the attribute. Here the namespaces are
				// written straight in front of ':' as prefix names.
				buffer.append("OPTIONAL").append(" {"); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(' ').append(spxArqVariablePrefix).append("index").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(col.getAttribute().getParent().getNamespace()).append(':');
				buffer.append(col.getAttribute().getParent().getDisplayName()).append("    ").append(spxArqVariablePrefix).append("index2").append("    ").append(".\n");   //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(spxArqVariablePrefix).append("index2").append("    ").append(col.getAttribute().getNamespace()).append(':');  //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(col.getAttribute().getDisplayName()).append("    ").append("    ").append(spxArqVariablePrefix);   //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(col.getAttribute().getDisplayName()).append("    ").append(". }\n");   //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}
		
		buffer.append(" }\n");   //$NON-NLS-1$
		buffer.append("}\n");   //$NON-NLS-1$
		List<AttributeSortColumn> scols = selectClause.getSortColumns();
		// The ORDER BY keyword is written only when at least one sort column exists; each sort
		// column then adds ASC(?name) or DESC(?name) in list order.
		if(scols.size()>0)
			buffer.append("ORDER BY ");   //$NON-NLS-1$
		for(AttributeSortColumn scol:scols){
			if(scol.getDirection()== Direction.ASCENDING){
				buffer.append("ASC");   //$NON-NLS-1$
			}
			else{
				buffer.append("DESC");   //$NON-NLS-1$
			}
			buffer.append("(").append(spxArqVariablePrefix).append(scol.getAttribute().getDisplayName()).append(") ");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		buffer.append('\n');
		return buffer.toString();
	}

	/**
	 * Adds an OPTIONAL triple for one standard attribute, always in the prefixScm namespace; for
	 * example "componentId" becomes OPTIONAL { ?index prefixScm:componentId ?componentId.}.
	 */
	private void addAttributeToWhereClause(StringBuffer buffer, String attrName) {
		buffer.append("OPTIONAL").append(" {"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(' ').append("?").append("index").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("prefixScm").append(':').append(attrName).append("    "); //$NON-NLS-1$
		buffer.append("?").append(attrName).append("    ").append(".}\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public String getSPARQLString()
	{
		return getSPARQLStringFromBasicMode();
	}

	/**
	 * Adding the same listener twice makes it receive every event twice.
	 */
	public void addListener(IMetadataQueryChangeListener listener)
	{
		if(listeners==null)
			listeners = new ArrayList<IMetadataQueryChangeListener>();
		
		listeners.add(listener);
	}
	
	public void removeListener(IMetadataQueryChangeListener listener)
	{
		if(listeners!=null)
			listeners.remove(listener);
	}

	/**
	 * Every listener gets the same event object, in the order the listeners were added.
	 */
	public void notifyExpressionChanged(Type type, SubType subType, Expression expression)
	{
		if(listeners==null)
			return;
		
		MetadataQueryChangeEvent event = new MetadataQueryChangeEvent(type, subType, expression);
		
		for(IMetadataQueryChangeListener listener:listeners){
			listener.queryChanged(event);
		}
		
	}
	
	public void notifyStatementChange(Type type, SubType subType)
	{
		if(listeners==null)
			return;
		
		MetadataQueryChangeEvent event = new MetadataQueryChangeEvent(type, subType, this);
		
		for(IMetadataQueryChangeListener listener:listeners){
			listener.queryChanged(event);
		}
		
	}
	
	public void notifySortColumnChange(SubType subType, List<AttributeSortColumn> scols)
	{
		if(listeners==null)
			return;
		
		MetadataQueryChangeEvent event = new MetadataQueryChangeEvent(Type.SELECT_SORT_COLUMN_CHANGED, subType, this, scols);
		
		for(IMetadataQueryChangeListener listener:listeners){
			listener.queryChanged(event);
		}
		
	}
	
	public void notifyColumnChange(SubType subType, List<AttributeColumn> cols)
	{
		if(listeners==null)
			return;
		
		MetadataQueryChangeEvent event = new MetadataQueryChangeEvent(Type.SELECT_COLUMN_CHANGED, subType, this, cols);
		
		for(IMetadataQueryChangeListener listener:listeners){
			listener.queryChanged(event);
		}
		
	}
	
	/**
	 * The new scope is stored as given; its own setters keep notifying the statement it was
	 * created with.
	 */
	public void setStreamScope(StreamScope scope){
		this.streamScope = scope;
		notifyStatementChange(Type.STREAM_SCOPE_CHANGED, null);
	}
	
	public StreamScope getStreamScope()
	{
		return this.streamScope;
	}
	
	/**
	 * Returns null only when clone throws CloneNotSupportedException.
	 */
	public Statement newStatement(){
		try {
			return (Statement)clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		
	}
	
	/**
	 * The copy gets the default prefixes and a new empty select clause from the no-argument
	 * constructor, not this statement's columns or added prefixes. Every expression is cast to
	 * AttributeExpression, so the term must hold only those; each one gets a new attribute from
	 * newAttribute and the same operator and value.
	 */
	protected Object clone() throws CloneNotSupportedException{
		Statement st = new Statement();
		Term term = new Term(st, this.term.getOperator());
		
		List<Expression> exprs = this.term.getExpressions();
		for(Expression e:exprs){
			AttributeExpression ae = (AttributeExpression)e;
			AttributeExpression ae2 = new AttributeExpression(term, ae.getAttribute().newAttribute(), ae.getOperator());
			ae2.setValue(ae.getValue());
			
			term.addExpression(ae2);
			
		}
		
		st.setTerm(term);
		// The StreamScope object is shared, not copied, and it still points back to this
		// statement.
		st.setStreamScope(this.getStreamScope());
		
		return st;
	}

}
