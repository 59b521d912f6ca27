package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

/**
 * Common base of every clause and sub part. Each part is given its own prefix and URI resolvers.
 */
public interface IQueryPart {

	/**
	 * This method return the query part 
	 * of the supplied sparql
	 * @return
	 */
	public String resolve();
	
	/**
	 * A query part has an internal state
	 * after specifying each part
	 * the sparql query can be recreated from it 
	 * @return
	 */
	public String construct();
	
	public void setPrefixResolver(IPrefixResolver resolver);
	
	public void setUriResolver(IUriResolver uriResolver);
	
	public void getPrefixResolver();
	
	public void getUriResolver();
	
}
