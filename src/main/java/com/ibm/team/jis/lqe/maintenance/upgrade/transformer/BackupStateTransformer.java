/*
 * Converts a legacy backup status record, stored as an RDF model under a "backupstate" key, into a
 * BackupState value tagged with the given nodeId. transformValue copies the running and preparing
 * flags, the last start time and the last location from BackupStateEntity, then returns the
 * serialized state.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.config.entities.BackupStateEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;

public class BackupStateTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type != null && type.equals("backupstate")) {
				Model model = ModelUtil.deserializeModel(value);		
				BackupStateEntity entity = new BackupStateEntity(model);
				// A null last location is stored as an empty string. The two arguments after it
				// are not read from the legacy model and are always passed as null and false.
				String loc = entity.getLastLocation();
				BackupState state = new BackupState(
					entity.isRunning(),
					entity.isPreparing(),
					entity.getLastStartTime(),
					loc == null ? "" : loc,
					null,
					false,
					nodeId
				);
				
				return state.toBytes();
					
			}else{
				throw new TransformException(MessageFormat.format(Messages.getServerString("BackupStateTransformer.error.key"), new Object[]{key})); 
			}
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}

}
