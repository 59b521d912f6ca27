/*
 * Converts a legacy notification setup, stored as an RDF model under a "notificationconfig" key,
 * into a NotificationConfig value. transformValue turns each legacy category string into one
 * notification entry, copies the recipients across, and returns the serialized config.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.config.entities.NotificationConfigEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;

public class NotificationConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type != null && type.equals("notificationconfig")) {
				Model model = ModelUtil.deserializeModel(value);		
				NotificationConfigEntity entity = new NotificationConfigEntity(model);
				
				NotificationConfig notif = new NotificationConfig();
								
				for(String notification : entity.getCategories()) {
					// Each category needs at least one colon. "a:b" adds ("a", "b"), and "a:b:c"
					// also adds ("a", "b") with the rest dropped. "a" alone makes n[1] throw
					// ArrayIndexOutOfBoundsException, which is not wrapped.
					String [] n = notification.split(":");
					notif.addNotification(n[0], n[1]);
				}
				notif.setRecipients(entity.getRecipients());
				
				return notif.toBytes();
				
			}else{
				throw new TransformException(MessageFormat.format(Messages.getServerString("NotificationsTransformer.error.key"), new Object[]{key})); 
			}
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}

}
