package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;

import java.util.Map;

/**
 * Holds the value of one configuration property; everything else is read from its
 * {@link IConfigPropertyInfo}. The value is null until it is set.
 */
public class ConfigProperty<T> implements IConfigProperty<T> {

    private final IConfigPropertyInfo<T> info;

    private T value;

    public ConfigProperty(IConfigPropertyInfo<T> info) {
        this.info = info;
    }

    @Override
    public ConfigPropertyId<T> getId() {
        return info.getId();
    }

    @Override
    public IConfigPropertyInfo.Type getType() {
        return info.getType();
    }

    @Override
    public String getStorageKey() {
        return info.getStorageKey();
    }

    @Override
    public T getDefaultValue() {
        return info.getDefaultValue();
    }

    @Override
    public Map<T, String> getValidValues() {
        return info.getValidValues();
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }
}
