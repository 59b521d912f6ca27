/*
 * Declares the lookups for configuration property metadata: lists of properties for a storage
 * configuration, for query, app, advanced, internal and JDBC use, several of them taking a
 * configMode flag, a List<String> from getAllowed per storage configuration type, and single
 * lookups either by string key or by typed ConfigPropertyId.
 */
package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;

import java.util.List;

public interface IConfigPropertyFactory {
    public List<IConfigPropertyInfo<?>> getStorageProperties(PropertiesConfigType config);

    public List<IConfigPropertyInfo<?>> getQueryProperties(boolean configMode);

    public List<IConfigPropertyInfo<?>> getDefaultQueryProperties(boolean configMode);

    public List<IConfigPropertyInfo<?>> getAppProperties(boolean configMode);

    public List<IConfigPropertyInfo<?>> getAdvancedProperties(boolean configMode);

    public List<IConfigPropertyInfo<?>> getDefaultAdvancedProperties(boolean configMode);

    public List<IConfigPropertyInfo<?>> getInternalProperties(boolean configMode);

    public List<IConfigPropertyInfo<?>> getDefaultInternalProperties();

    public IConfigPropertyInfo<?> getProperty(String key);

    public <T> IConfigPropertyInfo<T> getProperty(ConfigPropertyId<T> id);

    public List<String> getAllowed(PropertiesConfigType type);

	public List<IConfigPropertyInfo<?>> getJdbcProperties();
}
