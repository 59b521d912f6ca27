/*
 * Checks TermReorderingSparqlOptimisation by optimising a parsed WHERE block and comparing the
 * printed result with fixed expected text. Each expected string records the ordering the
 * optimisation must produce. Patterns with a fixed subject or a folder parent move ahead, and each
 * FILTER follows the triple that binds its variable. Repeated triples are all kept, and the
 * contents of OPTIONAL blocks stay in their original order.
 */
package com.ibm.rdm.fronting.server.rrs.views.tests;

import com.ibm.rdm.fronting.server.rrs.views.execution.Optimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.TermReorderingSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Query;

public class TestTermReorderingSparqlOptimisation extends OptimisationTestCase<Query> {

	@Override
	protected Optimisation createOptimisation(Query query) {
		// Only the query's WHERE block is given to the optimisation, and the first constructor
		// argument is null in these tests.
		return new TermReorderingSparqlOptimisation(null, query.getWhere());
	}
	
	/**
	 * Prefixed predicates: the collection-membership triple with a constant subject goes first,
	 * then rrmNav:parent and its FILTER on ?R1_v2. The three resourceContext triples and the
	 * rdf:type triple before the OPTIONAL keep their relative order. The OPTIONAL body and the
	 * closing rdf:type triple are not changed.
	 */
	public void test() { 
		assertEquals("WHERE {\n" + 
				"  <https://localhost:9443/rdm/resources/c1> rrmCollection:artifact ?R1 .\n" + 
				"  ?R1 rrmNav:parent ?R1_v2 .\n" + 
				"  FILTER (?R1_v2 = <https://localhost:9443/rdm/folders/r3Folder>) .\n" + 
				"  ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
				"  ?R1 rdf:type rm:Artifact .\n" + 
				"  ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
				"  ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
				"  OPTIONAL {\n" + 
				"    ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
				"    ?R1 rm:hasAttrVal ?R1_av1 .\n" + 
				"    ?R1_av1 rm:hasAttrDef <https://localhost:9443/rdm/types/p1/dayswork> .\n" + 
				"    ?R1 rdf:type rm:Artifact .\n" + 
				"    ?R1_av1 rdf:value ?R1_v1 .\n" + 
				"    ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
				"  }\n" + 
				"  ?R1 rdf:type rm:Artifact .\n" + 
				"}\n", optimise(new Query("WHERE {\n" + 
						"  ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
						"  ?R1 rdf:type rm:Artifact .\n" + 
						"  <https://localhost:9443/rdm/resources/c1> rrmCollection:artifact ?R1 .\n" + 
						"  ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
						"  ?R1 rrmNav:parent ?R1_v2 .\n" + 
						"  ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
						"  FILTER (?R1_v2 = <https://localhost:9443/rdm/folders/r3Folder>) .\n" + 
						"  OPTIONAL {\n" + 
						"    ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
						"    ?R1 rm:hasAttrVal ?R1_av1 .\n" + 
						"    ?R1_av1 rm:hasAttrDef <https://localhost:9443/rdm/types/p1/dayswork> .\n" + 
						"    ?R1 rdf:type rm:Artifact .\n" + 
						"    ?R1_av1 rdf:value ?R1_v1 .\n" + 
						"    ?R1 jfs:resourceContext <https://localhost:9443/rdm/resources/project1> .\n" + 
						"  }\n" + 
						"  ?R1 rdf:type rm:Artifact .\n" + 
						"}\n")));
	}

	/**
	 * Full IRI predicates: the navigation parent triple and its FILTER on ?R1_v16 move to the
	 * front. ArtifactFormat, the mime-type OPTIONAL and the FILTER that uses both stay together in
	 * their order, followed by resourceContext. The trailing OPTIONAL blocks and rdf:type are
	 * unchanged.
	 */
	public void testWithFullNamespace() {
		assertEquals("WHERE {\n" + 
				"  ?R1 <http://com.ibm.rdm/navigation#parent> ?R1_v16 .\n" + 
				"  FILTER (?R1_v16 = <https://rm-server.example:9444/rdm/folders/_HpRQkfvQEd-iou05652Fqw>) .\n" + 
				"  ?R1 <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat> ?R1_fv1 .\n" + 
				"  OPTIONAL {\n" + 
				"    ?R1 <http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceMimeType> ?R1_mtv1 .\n" + 
				"  }\n" + 
				"  FILTER ((?R1_fv1 = <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat#Text> || ?R1_fv1 = <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat#Collection>) || (?R1_fv1 != <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat#WrapperResource> || ?R1_mtv1 = \"image/jpeg\")) .\n" + 
				"  ?R1 jfs:resourceContext <https://rm-server.example:9443/jts/process/project-areas/_OXKeMvvLEd-iou05652Fqw> .\n" + 
				"  OPTIONAL {\n" + 
				"    ?R1 <http://purl.org/dc/terms/contributor> ?R1_v1 .\n" + 
				"  }\n" + 
				"  OPTIONAL {\n" + 
				"    ?R1 <https://rm-server.example:9444/rdm/types/_O-zF8vvLEd-iou05652Fqw> ?R1_v5 .\n" + 
				"    ?R1_v5 rdf:value ?R1_uv3 .\n" + 
				"  }\n" + 
				"  OPTIONAL {\n" + 
				"    ?R1 <https://rm-server.example:9444/rdm/types/_PB75gPvLEd-iou05652Fqw> ?R1_v9 .\n" + 
				"  }\n" + 
				"  ?R1 rdf:type rm:Artifact .\n" + 
				"}\n", optimise(new Query("WHERE {\n" + 
						"  ?R1 <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat> ?R1_fv1 .\n" + 
						"  OPTIONAL {\n" + 
						"    ?R1 <http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceMimeType> ?R1_mtv1 .\n" + 
						"  }\n" + 
						"  FILTER ((?R1_fv1 = <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat#Text> || ?R1_fv1 = <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat#Collection>) || (?R1_fv1 != <http://www.ibm.com/xmlns/rdm/types/ArtifactFormat#WrapperResource> || ?R1_mtv1 = \"image/jpeg\")) .\n" + 
						"  ?R1 <http://com.ibm.rdm/navigation#parent> ?R1_v16 .\n" + 
						"  ?R1 jfs:resourceContext <https://rm-server.example:9443/jts/process/project-areas/_OXKeMvvLEd-iou05652Fqw> .\n" + 
						"  FILTER (?R1_v16 = <https://rm-server.example:9444/rdm/folders/_HpRQkfvQEd-iou05652Fqw>) .\n" + 
						"  OPTIONAL {\n" + 
						"    ?R1 <http://purl.org/dc/terms/contributor> ?R1_v1 .\n" + 
						"  }\n" + 
						"  OPTIONAL {\n" + 
						"    ?R1 <https://rm-server.example:9444/rdm/types/_O-zF8vvLEd-iou05652Fqw> ?R1_v5 .\n" + 
						"    ?R1_v5 rdf:value ?R1_uv3 .\n" + 
						"  }\n" + 
						"  OPTIONAL {\n" + 
						"    ?R1 <https://rm-server.example:9444/rdm/types/_PB75gPvLEd-iou05652Fqw> ?R1_v9 .\n" + 
						"  }\n" + 
						"  ?R1 rdf:type rm:Artifact .\n" + 
						"}\n")));
	}
}
