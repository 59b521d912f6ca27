/*
 * Rebuilds a backup schedule value in four steps. The key must have type backupconfig, and the
 * stream is parsed as an RDF model. The one backup-config resource in that model supplies the
 * enabled flag, hour, minute, seven weekday flags, directory path and compression flag. These go
 * into a BackupConfig whose bytes are returned, and the caller's nodeId becomes the new config's
 * first field.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.BackupConfigEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import org.apache.wink.json4j.JSONException;

public class BackupConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type == null || !type.equals("backupconfig")) //$NON-NLS-1$
				throw new TransformException(MessageFormat.format(Messages.getServerString("BackupConfigTransformer.error.key"), key)); //$NON-NLS-1$
			
			Model model = ModelUtil.deserializeModel(value);
			BackupConfigEntity entity = new BackupConfigEntity(model);
			// A missing directory path is stored as an empty string, so the new config is never
			// built with a null path.
			String path = entity.getBackupDirectoryPath();
			BackupConfig config = new BackupConfig(nodeId, 
											   entity.getEnabled(), 
											   entity.getHour(), 
											   entity.getMinute(), 
											   entity.getSunday(), 
											   entity.getMonday(), 
											   entity.getTuesday(),
											   entity.getWednesday(), 
											   entity.getThursday(), 
											   entity.getFriday(), 
											   entity.getSaturday(),
											   path != null ? path : "", //$NON-NLS-1$
											   entity.getCompressed());
			return config.toBytes();
		} catch (JenaException e) {
			// Jena parse errors and JSON serialization errors are both wrapped, so they surface to
			// the caller as TransformException.
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
