package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.config.entities.VocabularyManifestEntity;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.VocabularyJsonEntity;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.VocabularyManifestJsonEntity;

public class VocabTransformerTest {

	@Test
	public void aLegacyManifestModelBecomesAJsonManifest() throws Exception {
		VocabularyManifestEntity legacy = new VocabularyManifestEntity();
		legacy.putVocabulary(legacy.createNamespaceEntity("http://example.org/ns#", "Example", "ex"));
		byte[] stored = new VocabTransformer().transformValue("node1", "config", "namespacemanifest",
				new ByteArrayInputStream(ModelUtil.serializeModel(legacy.getModel())));

		VocabularyManifestJsonEntity manifest = new VocabularyManifestJsonEntity(stored);
		VocabularyJsonEntity vocab = manifest.getVocabulary("http://example.org/ns#");
		assertNotNull(vocab);
		assertEquals(new VocabularyJsonEntity("http://example.org/ns#", "Example", null, "ex"), vocab);
		assertEquals(1, manifest.getVocabularies().size());
	}
}
