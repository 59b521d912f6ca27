/*
 * Migrates the stored release version record from RDF into a Version object holding the release,
 * milestone and build id, and returns its byte form.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.Version;
import com.ibm.team.jis.lqe.config.entities.DataVersionEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;

public class VersionTransformer extends AbstractKeyValueTransformer {
	@Override
	public byte[] transformValue(String nodeId, String locationName, String key, ByteArrayInputStream data) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			// The key type is checked before parsing, so data stored under any key other than
			// releaseversion is rejected without being read.
			if (type == null || !type.equals("releaseversion"))
				throw new TransformException(MessageFormat.format(Messages.getServerString("VersionTransformer.error.key"), key)); //$NON-NLS-1$
			Model model = ModelUtil.deserializeModel(data);
			DataVersionEntity entity = new DataVersionEntity(model);
			Version ver = new Version(entity.getRelease(), entity.getMilestone(), entity.getBuildId());
			return ver.toBytes();
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
