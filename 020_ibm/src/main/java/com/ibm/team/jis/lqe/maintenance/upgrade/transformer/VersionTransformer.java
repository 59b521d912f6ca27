/*
 * Converts the legacy stored data version into a Version value. transformValue accepts only a
 * releaseversion key. It reads the value as a Jena model through DataVersionEntity and builds a
 * Version from its release, milestone and build id, returned by toBytes. Key handling is not
 * overridden here.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.Version;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.DataVersionEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import org.apache.wink.json4j.JSONException;

public class VersionTransformer extends AbstractKeyValueTransformer {

    @Override
    public byte[] transformValue (String nodeId, String name, String key,
        ByteArrayInputStream value) throws TransformException {
        try {
            String type = StorageKeyFactory.getTypeFromKey(key);
            if(type == null || !type.equals("releaseversion")) {
                throw new TransformException(MessageFormat.format(Messages.getServerString("VersionTransformer.error.key"), key)); //$NON-NLS-1$
            }
            // Jena parse errors, and JSON errors from toBytes, are both rethrown as
            // TransformException by the catch clauses below.
            Model model = ModelUtil.deserializeModel(value);
            DataVersionEntity entity = new DataVersionEntity(model);

            Version ver = new Version(entity.getRelease(), entity.getMilestone(), entity.getBuildId());

            return ver.toBytes();
        }
        catch(JenaException e) {
            throw new TransformException(e);
        }
        catch(JSONException e) {
            throw new TransformException(e);
        }
    }
}
