/*
 * Describes one queued request to the Lucene indexing task: an add carrying uri, content, format,
 * scope, optional project area and boosted properties; a delete by uri; an optimize; or a
 * terminate. Instances go onto the work queue that LuceneIndexingTask.runTask drains, switching on
 * getOperation.
 */
package com.ibm.team.jrs.service.internal.lucene;

import com.ibm.team.repository.common.UUID;

import java.util.List;

class LuceneOperation {
	/**
	 * runTask counts adds and deletes toward its optimize interval, runs OP_OPTIMIZE at once, and
	 * ends its drain loop on OP_TERMINATE.
	 */
	public static final int OP_DELETE = 1;
	public static final int OP_ADD    = 2;
	public static final int OP_OPTIMIZE = 3;
	public static final int OP_TERMINATE = -1;
	
	private String uri;
	private String scope;
    private String projectArea;
    private String content;
    private String format;
    private List<LuceneProperty> properties;
    private int operation;
    
	/**
	 * A no-argument instance is an optimize request.
	 */
	public LuceneOperation(){
    		this.operation = OP_OPTIMIZE;
    }
    
	/**
	 * Scope is not set here, but add() lowercases it, so setScope must be called before an add is
	 * queued.
	 */
	public LuceneOperation(String uri, String content, String format, List<LuceneProperty> properties ){
    	this.setUri(uri);
    	this.setContent(content);
    	this.setFormat(format);
    	this.setProperties(properties);
    	this.setOperation(OP_ADD);
	}

	public LuceneOperation(String uri){
    	this.setUri(uri);
    	this.setOperation(OP_DELETE);
	}
	
	public String getUri() {
		return uri;
	}
	public void setUri(String url) {
		// The URI uniquely identifies a document in the Lucene index
		this.uri = url;
	}

	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		// The UUID of the containing scope of the content
		this.scope = scope;
	}
	public void setScope(UUID scope){
		// Lucene doesn't like some characters in queries
		this.scope = uuidSafe(scope.getUuidValue());
	}
	/**
	 * For example "_x-y" becomes "AAxBBy"; other characters are kept.
	 */
	private String uuidSafe(String uuid){
		String s = uuid.replace("_", "AA");
		s = s.replace("-", "BB");
		return s;
	}
	
	public String getProjectArea() {
		return projectArea;
	}
	public void setProjectArea(String projectArea) {
		this.projectArea = projectArea;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public List<LuceneProperty> getProperties() {
		return properties;
	}
	public void setProperties(List<LuceneProperty> properties) {
		this.properties = properties;
	}
	
	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

}
