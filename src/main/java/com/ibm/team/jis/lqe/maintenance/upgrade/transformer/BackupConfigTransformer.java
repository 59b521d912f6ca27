/*
 * Converts a legacy backup schedule, stored as an RDF model under a "backupconfig" key, into a
 * BackupConfig value. transformValue reads each setting through BackupConfigEntity and unboxes it.
 * It passes the settings by position to the BackupConfig constructor together with the nodeId
 * argument, then returns the serialized result.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.entities.BackupConfigEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;

public class BackupConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type != null && type.equals("backupconfig")) {
				Model model = ModelUtil.deserializeModel(value);		
				BackupConfigEntity entity = new BackupConfigEntity(model);
				// A missing directory path becomes an empty string, so the new value never holds a
				// null path.
				String path = entity.getBackupDirectoryPath();
				
				// Every other entity getter must return non-null, because booleanValue and
				// intValue on a null wrapper throw NullPointerException, which neither catch
				// clause turns into TransformException. The argument order must match the
				// constructor exactly, since the seven day flags share one type.
				BackupConfig config = new BackupConfig(
						nodeId, //nodeId
						entity.getEnabled().booleanValue(), // enabled
						entity.getHour().intValue(), //hour
						entity.getMinute().intValue(), //minute
						entity.getSunday().booleanValue(), //backupSunday
						entity.getMonday().booleanValue(), //backupMonday
						entity.getTuesday().booleanValue(), //backupTuesday
						entity.getWednesday().booleanValue(), //backupWednesday
						entity.getThursday().booleanValue(), //backupThursday
						entity.getFriday().booleanValue(), //backupFriday
						entity.getSaturday().booleanValue(), //backupSaturday
						path == null ? "" : path, //backupDirectoryPath
						entity.getCompressed().booleanValue() //compressed
				);
				
				return config.toBytes();
				
			}else{
				throw new TransformException(MessageFormat.format(Messages.getServerString("BackupConfigTransformer.error.key"), new Object[]{key})); 
			}
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}

}
