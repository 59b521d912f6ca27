/*
 * Declares how a DESCRIBE is carried out: build a SPARQL query for a resource, fill a model from a
 * result set and dataset, bind a query execution, and abort.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

public interface DescribeStrategy {

	void abort();

	void describe(Resource ctx, ResultSet result, Model model,
			Dataset dataset);

	void setExecutionQuery(QueryExecution qExec);

	String sparqlQuery(Resource describeResource);
}
