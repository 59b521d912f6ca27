package com.ibm.team.jis.lqe.espresso.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSVersion;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_1_0_Vocabulary;
import com.ibm.team.jis.lqe.espresso.common.ITRS_2_0_Vocabulary;

import org.junit.Test;

/**
 * TRSFactory picks the parser of a tracked resource set by the version its rdf:type tells.
 */
public class TRSVersionTest {

	private static Resource trs(Resource... types) {
		Model model = ModelFactory.createDefaultModel();
		Resource trs = model.createResource("http://example.org/trs");
		for (Resource type : types) {
			trs.addProperty(RDF.type, type);
		}
		return trs;
	}

	@Test
	public void version1TypeGivesTrs10() {
		assertEquals(TRSVersion.TRS_1_0, TRSVersion.get(trs(ITRS_1_0_Vocabulary.TRS_RESOURCE)));
	}

	@Test
	public void version2TypeGivesTrs20() {
		assertEquals(TRSVersion.TRS_2_0, TRSVersion.get(trs(ITRS_2_0_Vocabulary.TRS_RESOURCE)));
	}

	@Test
	public void bothTypesGiveTrs20() {
		assertEquals(TRSVersion.TRS_2_0, TRSVersion.get(trs(ITRS_1_0_Vocabulary.TRS_RESOURCE, ITRS_2_0_Vocabulary.TRS_RESOURCE)));
	}

	@Test
	public void otherTypeGivesUnknown() {
		assertEquals(TRSVersion.UNKNOWN, TRSVersion.get(trs(RDF.Bag)));
	}
}
