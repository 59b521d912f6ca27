/*
 * Rewrites a stored vocabulary manifest from an RDF model into the JSON manifest entity.
 * transformValue parses the value into a VocabularyManifestEntity and copies each vocabulary's
 * URI, title, local path and prefix into a VocabularyJsonEntity added to a new manifest, whose
 * bytes are returned. No key transformation is overridden here, so key handling is whatever
 * AbstractKeyValueTransformer provides.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.config.entities.VocabularyEntity;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.VocabularyJsonEntity;
import com.ibm.team.jis.lqe.config.entities.VocabularyManifestEntity;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.VocabularyManifestJsonEntity;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

public class VocabTransformer extends AbstractKeyValueTransformer {

    @Override
    public byte[] transformValue (String nodeId, String name,
        String key, ByteArrayInputStream value) throws TransformException {
        try {
            Model model = ModelUtil.deserializeModel(value);
            VocabularyManifestEntity entity = new VocabularyManifestEntity(model);
            VocabularyManifestJsonEntity manifest = new VocabularyManifestJsonEntity();
            Map<String, VocabularyEntity> vocabs = entity.getVocabularies();
            // Only the map's values are copied; its keys are not carried over, and an empty map
            // yields a manifest with no vocabularies.
            for(VocabularyEntity vocab: vocabs.values()) {
                VocabularyJsonEntity newVocab = new VocabularyJsonEntity(
                    vocab.getUri(),
                    vocab.getTitle(),
                    vocab.getLocalPath(),
                    vocab.getPrefix());
                manifest.addVocabulary(newVocab);
            }
            return manifest.toBytes();
        }
        catch(JenaException e) {
            throw new TransformException(e);
        }
        catch(JSONException e) {
            throw new TransformException(e);
        }
    }
}
