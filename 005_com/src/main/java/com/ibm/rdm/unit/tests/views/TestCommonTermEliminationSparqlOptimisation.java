/*
 * Checks that common-term elimination on a SPARQL WHERE clause drops a repeated triple pattern.
 * The input states "?R1 rdf:type rm:Artifact ." twice, once at the top and again just before the
 * FILTER. The expected text keeps only the first one and leaves the OPTIONAL blocks, the FILTER
 * and the last triple in their original order.
 */
package com.ibm.rdm.unit.tests.views;

import com.ibm.rdm.fronting.server.rrs.views.execution.Optimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.CommonTermEliminationSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Query;

public class TestCommonTermEliminationSparqlOptimisation extends OptimisationTestCase<Query> {
	/**
	 * Builds the optimisation over the query's WHERE part alone, with a generation context made
	 * from null.
	 */
	protected Optimisation createOptimisation(Query query) {
		return new CommonTermEliminationSparqlOptimisation(new GenContext(
				null), query.getWhere());
	}

	public void test() {
		// The expected text indents by two spaces while the input indents by three, so the
		// optimised clause is compared as re-rendered text rather than as the input string with
		// one line removed.
		assertEquals("WHERE {\n"
				+ "  ?R1 rdf:type rm:Artifact .\n"
				+ "  ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n"
				+ "  OPTIONAL {\n"
				+ "    ?R1 rm:hasAttrVal ?R1_fav1 .\n"
				+ "    ?R1_fav1 rm:hasAttrDef <https://localhost:9443/rdm/types/p1/artifactFormat> .\n"
				+ "    ?R1_fav1 rdf:value ?R1_fv1 .\n"
				+ "    ?R1_fv1 rdf:value ?R1_fvv1 .\n" + "  }\n"
				+ "  OPTIONAL {\n"
				+ "    ?R1 <http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceMimeType> ?R1_mtv1 .\n"
				+ "  }\n"
				+ "  FILTER ((?R1_fvv1 != \"Text\"^^xsd:string && ?R1_fvv1 != \"Collection\"^^xsd:string) && (?R1_fvv1 != \"WrapperResource\" || ?R1_mtv1 != \"image/jpeg\")) .\n"
				+ "  ?R1 jfs:resourceContext ?R1_resourceContext .\n" + "}\n",

				optimise(new Query(
						"WHERE {\n"
								+ "   ?R1 rdf:type rm:Artifact .\n"
								+ "   ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n"
								+ "   OPTIONAL {\n"
								+ "     ?R1 rm:hasAttrVal ?R1_fav1 .\n"
								+ "     ?R1_fav1 rm:hasAttrDef <https://localhost:9443/rdm/types/p1/artifactFormat> .\n"
								+ "     ?R1_fav1 rdf:value ?R1_fv1 .\n"
								+ "     ?R1_fv1 rdf:value ?R1_fvv1 .\n"
								+ "   }\n"
								+ "   OPTIONAL {\n"
								+ "     ?R1 <http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceMimeType> ?R1_mtv1 .\n"
								+ "   }\n"
								+ "   ?R1 rdf:type rm:Artifact .\n"
								+ "   FILTER ((?R1_fvv1 != \"Text\"^^xsd:string && ?R1_fvv1 != \"Collection\"^^xsd:string) && (?R1_fvv1 != \"WrapperResource\" || ?R1_mtv1 != \"image/jpeg\")) .\n"
								+ "   ?R1 jfs:resourceContext ?R1_resourceContext .\n"
								+ "}\n")));
	}
}
