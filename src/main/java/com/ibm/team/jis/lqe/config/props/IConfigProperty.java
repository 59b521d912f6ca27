package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;

import java.util.Map;

/**
 * A configuration property of a {@link PropertiesConfig}: its description and the value it holds
 * now.
 */
public interface IConfigProperty<T> {

    ConfigPropertyId<T> getId();

    IConfigPropertyInfo.Type getType();

    String getStorageKey();

    T getDefaultValue();

    Map<T, String> getValidValues();

    /**
     * @return the value the property holds now
     */
    T getValue();

    void setValue(T value);
}
