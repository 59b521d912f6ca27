/*
 * Holds the metadata of one configuration property and turns its dependency links into
 * string-keyed maps for display. A property is built by one of the constructors, then filled
 * through addValidValue, addDependency and addValueForDependency, and the getters read that state
 * back. Dependencies point at other ConfigPropertyInfo objects, whose own valid values supply the
 * labels used by getDependsOnStrings and getDependsDefaults. The collections are concurrent maps,
 * so they can be iterated while entries are still being added without a
 * ConcurrentModificationException.
 */
package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

class ConfigPropertyInfo<T> implements IConfigPropertyInfo<T> {
    private final String storageKey;
    private final ConfigPropertyId<T> id;
    private final String categoryNlsKey;
    private final String nameNlsKey;
    private final Type type;
    private final Visibility visibility;
    private final String regex;
    /**
     * min and max stay null unless the eleven-argument constructor sets them, and nothing else
     * assigns them after construction.
     */
    private Integer min;
    private Integer max;
    /**
     * Kept in the natural order of the values, so T must be mutually comparable; as a
     * ConcurrentSkipListMap it rejects null values and null labels.
     */
    private final Map<T, String> validValues;
    /**
     * Maps each property this one depends on to the values of that property under which this one
     * applies; a ConcurrentHashMap, so a null key or a null array is rejected.
     */
    private final Map<ConfigPropertyInfo<?>, Object[]> dependsOn;
    private final Integer displayOrder;
    /**
     * Per dependency, maps a value of that dependency to the value this property takes when the
     * dependency holds it.
     */
    private final Map<ConfigPropertyInfo<?>, Map<Object, T>> dependsDefaults;
    private final PropertiesConfigType storageConfig;

    ConfigPropertyInfo(String storageKey, ConfigPropertyId<T> id, String categoryNlsKey, String nameNlsKey,
                       Type type, Visibility visibility, String regex, Integer displayOrder, PropertiesConfigType storageConfig) {
        this.storageKey = storageKey;
        this.id = id;
        this.categoryNlsKey = categoryNlsKey;
        this.nameNlsKey = nameNlsKey;
        this.type = type;
        this.visibility = visibility;
        this.regex = regex;
        this.min = null;
        this.max = null;
        this.validValues = new ConcurrentSkipListMap<T, String>();
        this.dependsOn = new ConcurrentHashMap<ConfigPropertyInfo<?>, Object[]>();
        this.dependsDefaults = new ConcurrentHashMap<ConfigPropertyInfo<?>, Map<Object, T>>();
        this.displayOrder = displayOrder;
        this.storageConfig = storageConfig;
    }

    ConfigPropertyInfo(String storageKey, ConfigPropertyId<T> id, String categoryNlsKey, String nameNlsKey,
                       Type type, Visibility visibility, Integer displayOrder, PropertiesConfigType storageConfig) {
        // Same as the full constructor with no validation pattern.
        this(storageKey, id, categoryNlsKey, nameNlsKey, type, visibility, null, displayOrder, storageConfig);
    }

    ConfigPropertyInfo(String storageKey, ConfigPropertyId<T> id, String categoryNlsKey, String nameNlsKey,
                       Type type, Visibility visibility, String regex, Integer min, Integer max, Integer displayOrder, PropertiesConfigType storageConfig) {
        // Chains to the full constructor, which leaves min and max null, then overwrites them.
        this(storageKey, id, categoryNlsKey, nameNlsKey, type, visibility, regex, displayOrder, storageConfig);
        this.min = min;
        this.max = max;
    }

    void addValidValue(T value, String stringValue) {
        // Adding the same value again replaces its earlier label.
        validValues.put(value, stringValue);
    }

    <D> void addDependency(ConfigPropertyInfo<D> dependsOn, D... dependsOnValue) {
        // Replaces any earlier value list for the same dependency; calling with no values stores
        // an empty array, which getDependsOnStrings then leaves out.
        this.dependsOn.put(dependsOn, dependsOnValue);
    }

    <D> void addValueForDependency(ConfigPropertyInfo<D> dependsOn, D dependsOnValue, T value) {
        // Reuses the inner map when the dependency already has one, so calls with different
        // dependency values accumulate; a repeated dependency value overwrites its earlier target,
        // and the put below registers a newly created map.
        Map<Object, T> map = dependsDefaults.containsKey(dependsOn) ? dependsDefaults.get(dependsOn) : new ConcurrentHashMap<Object, T>();
        map.put(dependsOnValue, value);
        dependsDefaults.put(dependsOn, map);
    }

    @Override
    public String getStorageKey() {
        return storageKey;
    }

    @Override
    public T getDefaultValue() {
        // Unchecked cast of the id's default value to T.
        return (T) id.getDefaultValue();
    }

    @Override
    public ConfigPropertyId<T> getId() {
        return id;
    }

    @Override
    public String getCategoryNlsKey() {
        return categoryNlsKey;
    }

    @Override
    public String getNlsKey() {
        return nameNlsKey;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Visibility getVisibility() {
    	return visibility;
    }

    @Override
    public String getValidationRegex() {
        return regex;
    }

    @Override
    public Integer getMin() {
        return min;
    }

    @Override
    public Integer getMax() {
        return max;
    }

    @Override
    public Map<T, String> getValidValues() {
        return validValues;
    }

    @Override
    public Map<String, String[]> getDependsOnStrings() {
        // For each dependency, every accepted value is looked up in that dependency's valid values
        // and replaced by its label; unlabelled values are dropped, and a dependency left with
        // none is omitted. Example: dependency D with valid values {A: "a.nls", B: "b.nls"} added
        // with values (A, C) yields {D's id string: ["a.nls"]}. Entry order follows the
        // ConcurrentHashMap iteration, not the order of addDependency calls.
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        if (dependsOn != null) {
            for (Map.Entry<ConfigPropertyInfo<?>, Object[]> entry : dependsOn.entrySet()) {
                String valueLabel = null;
                ConfigPropertyInfo<?> info = entry.getKey();
                Object[] values = entry.getValue();
                Map<?, String> vv = info.getValidValues();
                if ((vv != null) && (values != null) && (info.getId() != null)) {
                    List<String> strings = new ArrayList<String>(values.length);
                    for (Object value : values) {
                    	if ((valueLabel = vv.get(value)) != null) {
                    		strings.add(valueLabel.toString());
                    	}
                    }
                    if (!strings.isEmpty()) {
                        map.put(info.getId().toString(), strings.toArray(new String[strings.size()]));
                    }
                }
            }
            return map;
        }
        return map;
    }

    @Override
    public Map<String, Map<String, Object>> getDependsDefaults() {
        // Each dependency value is replaced by its label from the dependency's valid values, while
        // this property's value is kept unchanged. Example: dependency D with valid values {X:
        // "x.nls"} and defaults {X: 5, Y: 7} gives {D's id string: {"x.nls": 5}}; Y has no label
        // and is dropped, and a dependency with no labelled values is left out.
        Map<String, Map<String, Object>> deps = new LinkedHashMap<String, Map<String, Object>>();
        if (dependsDefaults != null) {
            for (Map.Entry<ConfigPropertyInfo<?>, Map<Object, T>> entry : dependsDefaults.entrySet()) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                ConfigPropertyInfo<?> prop = entry.getKey();
                Map<?, String> vv = prop.getValidValues();
                for (Map.Entry<Object, T> defs : entry.getValue().entrySet()) {
                    Object depObj = defs.getKey();
                    String depString = vv.get(depObj);
                    if (depString != null) {
                        map.put(depString, defs.getValue());
                    }
                }
                if (!map.isEmpty()) {
                    deps.put(prop.getId().toString(), map);
                }
            }
            return deps;
        }
        return deps;
    }

    @Override
    public Map<ConfigPropertyId<?>, Object[]> getDependsOn() {
        // Unlike the string forms, keeps every dependency, keyed by its id, and hands out the
        // stored value arrays themselves rather than copies, so changing a returned array changes
        // this property's state.
        Map<ConfigPropertyId<?>, Object[]> map = new LinkedHashMap<ConfigPropertyId<?>, Object[]>();
        if (dependsOn != null) {
            for (Map.Entry<ConfigPropertyInfo<?>, Object[]> entry : dependsOn.entrySet()) {
                ConfigPropertyInfo<?> info = entry.getKey();
                Object[] value = entry.getValue();
                Map<?, String> vv = info.getValidValues();
                if (vv != null) {
                    map.put(info.getId(), value);
                }
            }
            return map;
        }
        return map;
    }

    @Override
    public Integer getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public PropertiesConfigType getStorageConfig() {
        return storageConfig;
    }

    @Override
    public int hashCode() {
        // Combines every field except dependsDefaults, matching equals; dependsOn and validValues
        // hash their whole contents, so the result changes as entries are added, and a dependency
        // key's hash includes its own dependencies in turn.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((categoryNlsKey == null) ? 0 : categoryNlsKey.hashCode());
        result = prime * result + ((dependsOn == null) ? 0 : dependsOn.hashCode());
        result = prime * result
                + ((displayOrder == null) ? 0 : displayOrder.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((max == null) ? 0 : max.hashCode());
        result = prime * result + ((min == null) ? 0 : min.hashCode());
        result = prime * result
                + ((nameNlsKey == null) ? 0 : nameNlsKey.hashCode());
        result = prime * result + ((regex == null) ? 0 : regex.hashCode());
        result = prime * result
                + ((storageConfig == null) ? 0 : storageConfig.hashCode());
        result = prime * result
                + ((storageKey == null) ? 0 : storageKey.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result
                + ((validValues == null) ? 0 : validValues.hashCode());
        result = prime * result + ((visibility == null) ? 0 : visibility.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConfigPropertyInfo other = (ConfigPropertyInfo) obj;
        if (categoryNlsKey == null) {
            if (other.categoryNlsKey != null)
                return false;
        } else if (!categoryNlsKey.equals(other.categoryNlsKey))
            return false;
        if (dependsOn == null) {
            if (other.dependsOn != null)
                return false;
        } else if (!dependsOn.equals(other.dependsOn))
            return false;
        if (displayOrder == null) {
            if (other.displayOrder != null)
                return false;
        } else if (!displayOrder.equals(other.displayOrder))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (max == null) {
            if (other.max != null)
                return false;
        } else if (!max.equals(other.max))
            return false;
        if (min == null) {
            if (other.min != null)
                return false;
        } else if (!min.equals(other.min))
            return false;
        if (nameNlsKey == null) {
            if (other.nameNlsKey != null)
                return false;
        } else if (!nameNlsKey.equals(other.nameNlsKey))
            return false;
        if (regex == null) {
            if (other.regex != null)
                return false;
        } else if (!regex.equals(other.regex))
            return false;
        // storageConfig, type and visibility are compared by reference rather than with equals.
        if (storageConfig != other.storageConfig)
            return false;
        if (storageKey == null) {
            if (other.storageKey != null)
                return false;
        } else if (!storageKey.equals(other.storageKey))
            return false;
        if (type != other.type)
            return false;
        if (validValues == null) {
            if (other.validValues != null)
                return false;
        } else if (!validValues.equals(other.validValues))
            return false;
        if (visibility != other.visibility)
            return false;
        return true;
    }
}
