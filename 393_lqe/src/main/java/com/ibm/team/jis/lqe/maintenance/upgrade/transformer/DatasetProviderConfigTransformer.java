/*
 * Migrates the legacy appconfig record into the dataset provider settings entry. The key becomes
 * DatasetProviderConfig.KEY, and the parent's final transformValue fills every config pojo from
 * the legacy properties, then stores the one this class picks.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Map;

public class DatasetProviderConfigTransformer extends PropertiesConfigTransformer {

	@Override
	public String transformKey(String nodeId, String capacityName, String oldKey) throws TransformException {
    	String type = StorageKeyFactory.getTypeFromKey(oldKey);
    	if (type != null && type.equals("appconfig")) {
    		return DatasetProviderConfig.KEY;
    	} else {
    		throw new TransformException(MessageFormat.format(Messages.getServerString("AppConfigTransformer.error.key"), oldKey));
    	}
	}

	@Override
	protected IPropertiesConfig getPropertiesConfigToSave(IAppConfig appConfig, IInboundAuthConfig inboundAuthConfig, IIndexerConfig indexerConfig, IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig, Map<String, String> props) {
		return datasetProviderConfig;
	}

}
