/*
 * Copies a stored notification setup from RDF into a NotificationConfig. The key type must be
 * notificationconfig. The model's one notification-config resource then yields category strings,
 * each turned into a notification entry, and its recipients, which are set unchanged before the
 * config is serialized.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.NotificationConfigEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import org.apache.wink.json4j.JSONException;

public class NotificationConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type == null || !type.equals("notificationconfig")) //$NON-NLS-1$
				throw new TransformException(MessageFormat.format(Messages.getServerString("NotificationsTransformer.error.key"), key)); //$NON-NLS-1$

			Model model = ModelUtil.deserializeModel(value);
			NotificationConfigEntity entity = new NotificationConfigEntity(model);
			NotificationConfig notif = new NotificationConfig();
			// Each category is split on colons and only its first two parts are passed on; for
			// example "x:y" becomes addNotification("x", "y"), and any text after a second colon
			// is dropped.
			for (String notification : entity.getCategories()) {
				String[] n = notification.split(":"); //$NON-NLS-1$
				notif.addNotification(n[0], n[1]);
			}
			notif.setRecipients(entity.getRecipients());
			return notif.toBytes();
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
