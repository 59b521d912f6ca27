/*
 * Converts a legacy app-config value, a flat map of string properties held in RDF, into the
 * current split configuration objects, and lets a subclass pick which one to store. transformValue
 * is final and fixes the order: check that the key type is appconfig, parse the model, push every
 * property into five fresh config objects, then call getPropertiesConfigToSave and serialize its
 * result with toStorageBytes(false). Subclasses supply only that last choice, so all of them share
 * the same parsing and key handling.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.AppConfigEntity;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

abstract class PropertiesConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public final byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type == null || !type.equals("appconfig")) //$NON-NLS-1$
				throw new TransformException(MessageFormat.format(Messages.getServerString("AppConfigTransformer.error.key"), key)); //$NON-NLS-1$

			Model model = ModelUtil.deserializeModel(value);
			AppConfigEntity entity = new AppConfigEntity(model);
			Map<String, String> props = entity.getProperties();
			AppConfig appConfig = new AppConfig();
			InboundAuthConfig inboundAuthConfig = new InboundAuthConfig();
			IndexerConfig indexerConfig = new IndexerConfig();
			DatasetProviderConfig datasetProviderConfig = new DatasetProviderConfig();
			QueryConfig queryConfig = new QueryConfig();
			// Each property is passed to ConfigUtil.setValueForKey together with its key, its
			// value and all five config objects, so one pass over the map fills them all.
			for (String k : props.keySet()) {
				Object v = props.get(k);
				// The legacy quad-filter key is renamed to the current query-config key before it
				// is applied, so its value is set under the new name.
				if (k.equals("lqe.quadFilter.ignoreAccessControl")) //$NON-NLS-1$
					k = IQueryConfig.LQE_IGNORE_ACCESS_CONTROL.toString();
				ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, v);
			}
			// The hook runs only after every property has been applied, and it also receives the
			// raw property map.
			IPropertiesConfig config = getPropertiesConfigToSave(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, props);
			return config.toStorageBytes(false);
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}

	protected abstract IPropertiesConfig getPropertiesConfigToSave(IAppConfig appConfig, IInboundAuthConfig inboundAuthConfig, IIndexerConfig indexerConfig, IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig, Map<String, String> props);
}
