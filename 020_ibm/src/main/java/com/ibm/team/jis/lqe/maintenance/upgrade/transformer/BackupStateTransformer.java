/*
 * Turns a stored backup state in RDF form into BackupState bytes. After the key type is checked to
 * be backupstate, the running and preparing flags, last start time and last location are read from
 * the model's single backup-state resource. The caller's nodeId is added as the last field.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.BackupStateEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import org.apache.wink.json4j.JSONException;

public class BackupStateTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type == null || !type.equals("backupstate")) //$NON-NLS-1$
				throw new TransformException(MessageFormat.format(Messages.getServerString("BackupStateTransformer.error.key"), key)); //$NON-NLS-1$
			
			Model model = ModelUtil.deserializeModel(value);
			BackupStateEntity entity = new BackupStateEntity(model);
			// A null last location is replaced by an empty string before it reaches BackupState.
			String loc = entity.getLastLocation();
			
			// The two fields after the location are not read from the entity; they are always
			// passed as null and false.
			BackupState state = new BackupState(entity.isRunning(), 
												entity.isPreparing(),
												entity.getLastStartTime(),
												loc != null ? loc : "", //$NON-NLS-1$
												null, 
												false, 
												nodeId);
			return state.toBytes();
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
