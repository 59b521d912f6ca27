/*
 * Holds the metadata for one configuration property: typed id, storage key, NLS keys for category
 * and name, type, visibility, optional regex and numeric bounds, display order and storage config.
 * The constructors set these fixed attributes, and package-level code then fills three maps
 * through addValidValue, addDependency and addValueForDependency. The getters turn those maps into
 * views for callers, replacing another property's raw values with that property's valid-value
 * labels, keyed by its id string. equals and hashCode cover the attributes and two of the maps, so
 * both change while those maps are still being filled.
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

	private final PropertiesConfigType storageConfig;
	
	private final String storageKey;
	private final ConfigPropertyId<T> id;
	
	private final String categoryNlsKey;
	private final String nameNlsKey;
	private final Type type;
	private final Visibility visibility;
	private final String regex;
	
	/**
	 * min and max are not final because the bounded constructor delegates first and assigns them
	 * afterwards; both stay null when no bounds are given.
	 */
	private Integer min;
	private Integer max;
	
	/**
	 * Maps each allowed typed value to its display label; as a ConcurrentSkipListMap it keeps keys
	 * sorted by natural order, so keys must be mutually comparable, and it rejects null keys and
	 * null labels.
	 */
	private final Map<T, String> validValues;
	private final Map<ConfigPropertyInfo<?>, Object[]> dependsOn;
	
	private final Integer displayOrder;
	
	/**
	 * For each dependency property, maps one value of that property to the value this property
	 * should take when the dependency holds it.
	 */
	private final Map<ConfigPropertyInfo<?>, Map<Object, T>> dependsDefaults;
	
	
	
	// package access to this class
    ConfigPropertyInfo(
            final String storageKey,
            final ConfigPropertyId<T> id,
            final String categoryNlsKey,
            final String nameNlsKey,
            final Type type,
            final Visibility visibility,
            final String regex,
            final Integer displayOrder,
            final PropertiesConfigType storageConfig) {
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
        this.dependsDefaults = new ConcurrentHashMap<ConfigPropertyInfo<?>, Map<Object,T>>();
        this.displayOrder = displayOrder;
        this.storageConfig = storageConfig;
    }

    // package access to this class
    ConfigPropertyInfo(
            final String storageKey,
            final ConfigPropertyId<T> id,
            final String categoryNlsKey,
            final String nameNlsKey,
            final Type type,
            final Visibility visibility,
            final Integer displayOrder,
            final PropertiesConfigType storageConfig) {
        // Passes a null regex, so getValidationRegex returns null for properties built this way.
        this(storageKey, id, categoryNlsKey, nameNlsKey, type, visibility, null, displayOrder, storageConfig);
    }

    // package access to this class
    ConfigPropertyInfo(
            final String storageKey,
            final ConfigPropertyId<T> id,
            final String categoryNlsKey,
            final String nameNlsKey,
            final Type type,
            final Visibility visibility,
            final String regex,
            final Integer min,
            final Integer max,
            final Integer displayOrder,
            final PropertiesConfigType storageConfig) {
        this(storageKey, id, categoryNlsKey, nameNlsKey, type, visibility, regex, displayOrder, storageConfig);
        this.min = min;
        this.max = max;
    }
	

    /**
     * A second call with the same value replaces its label.
     */
    void addValidValue(T value, String stringValue) {
        this.validValues.put(value, stringValue);
    }
    
    <D> void addDependency(ConfigPropertyInfo<D> dependsOn, D ... dependsOnValue) {
        // Stores the varargs array itself and replaces any earlier array for the same property, so
        // repeated calls do not accumulate; a null array fails because ConcurrentHashMap rejects
        // null values.
        this.dependsOn.put(dependsOn, dependsOnValue);
    }
    
    @SuppressWarnings("unchecked")
    <D> void addValueForDependency(ConfigPropertyInfo<D> dependsOn, D dependsOnValue, T value) {
        Map<Object, T> map;
        // Gets or creates the inner map for this dependency; for example, calls with dependency
        // values A then B leave two entries, while a second call with A overwrites A's earlier
        // value.
        if (this.dependsDefaults.containsKey(dependsOn)) {
            map = this.dependsDefaults.get(dependsOn);
        } else {
            map = new ConcurrentHashMap<Object, T>();
        }
        map.put(dependsOnValue, value);
        this.dependsDefaults.put(dependsOn, map);
    }

	@Override
	public String getStorageKey() {
		return this.storageKey;
	}
	
	@Override
	public T getDefaultValue() {
		// The default comes from the id, not from this object, so every info sharing an id shares
		// its default.
		return this.id.getDefaultValue();
	}
	
	@Override
	public ConfigPropertyId<T> getId() {
		return this.id;
	}

	@Override
	public String getCategoryNlsKey() {
		return this.categoryNlsKey;
	}

	@Override
	public String getNlsKey() {
		return this.nameNlsKey;
	}

	@Override
	public Type getType() {
		return this.type;
	}

	@Override
	public Visibility getVisibility() {
		return this.visibility;
	}
	
	@Override
	public String getValidationRegex() {
	    return this.regex;
	}

	@Override
	public Integer getMin() {
		return this.min;
	}

	@Override
	public Integer getMax() {
		return this.max;
	}
	
	@Override
	public Map<T, String> getValidValues() {
		// Returns the live internal map, so changes made by a caller are seen by this object,
		// including its equals and hashCode.
		return this.validValues;
	}
	
	@Override
	public Map<String, String[]> getDependsOnStrings() {
	    // Example: for a dependency whose valid values map true to on and false to off, required
	    // with true, the result holds one entry under that dependency's id string with the single
	    // label on.
	    Map<String, String[]> map = new LinkedHashMap<String, String[]>();
	    
	    if (this.dependsOn != null) {
		    for (Map.Entry<ConfigPropertyInfo<?>, Object[]> entry : this.dependsOn.entrySet()) {
		        String valueLabel = null;
		        final ConfigPropertyInfo<?> info = entry.getKey();
		        final Object[] values = entry.getValue();
		        final Map<?, String> vv = info.getValidValues();
		        if (vv != null && values != null && info.getId() != null) {
		            final List<String> strings = new ArrayList<String>(values.length);
		            for (Object value : values) {
		                // A required value with no label in the dependency's valid values is
		                // skipped, and a dependency left with no labels is omitted entirely.
		                valueLabel = vv.get(value);
		                if (valueLabel != null) {
		                    strings.add(valueLabel.toString());
		                }
		            }
		            
		            if (!strings.isEmpty()) {
		                // Entry order follows iteration of the ConcurrentHashMap, which defines no
		                // order; the LinkedHashMap only keeps that order for the caller.
		                map.put(info.getId().toString(), strings.toArray(new String[strings.size()]));
		            }
		        }
		    }
	    }
		
		return map;
	}

    @Override
    public Map<String, Map<String, Object>> getDependsDefaults() {
        // Same translation as getDependsOnStrings, applied to the keys of dependsDefaults: a
        // dependency value becomes its label while the default stays a typed T, unlabelled pairs
        // are dropped, and dependencies left empty are omitted.
        Map<String, Map<String, Object>> deps = new LinkedHashMap<String, Map<String, Object>>();
        
        if (this.dependsDefaults != null) {
            for (Map.Entry<ConfigPropertyInfo<?>, Map<Object, T>> entry : this.dependsDefaults.entrySet()) {
                final Map<String, Object> map = new LinkedHashMap<String, Object>();
                final ConfigPropertyInfo<?> prop = entry.getKey();
                final Map<?, String> vv = prop.getValidValues();
                
                for (Map.Entry<Object, T> defs : entry.getValue().entrySet()) {
                    final Object depObj = defs.getKey();
                    final String depString = vv.get(depObj);
                    if (depString != null) {
                        map.put(depString, defs.getValue());
                    }
                }
                
                if (!map.isEmpty()) {
                    deps.put(prop.getId().toString(), map);
                }
            }
        }
        
        return deps;
    }
    
	@SuppressWarnings("unchecked")
    @Override
	public Map<ConfigPropertyId<?>, Object[]> getDependsOn() {
	   // Unlike getDependsOnStrings, this keeps the raw values and the stored arrays themselves,
	   // keyed by the dependency's id object rather than its string.
	   Map<ConfigPropertyId<?>, Object[]> map = new LinkedHashMap<ConfigPropertyId<?>, Object[]>();
       
       if (this.dependsOn != null) {
           for (Map.Entry<ConfigPropertyInfo<?>, Object[]> entry : this.dependsOn.entrySet()) {
               final ConfigPropertyInfo<?> info = entry.getKey();
               final Object [] value = entry.getValue();
               final Map<?, String> vv = info.getValidValues();
               if (vv != null) {
                   map.put(info.getId(), value);
               }
           }
       }
	   
	   return map;
	}

	@Override
	public Integer getDisplayOrder() {
		return this.displayOrder;
	}

	@Override
	public PropertiesConfigType getStorageConfig() {
		return this.storageConfig;
	}

	@Override
	public int hashCode() {
		// dependsDefaults is left out, matching equals; because validValues and dependsOn are
		// included, the hash changes as entries are added, so an instance should be fully
		// populated before it is used as a key in another property's dependsOn.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((categoryNlsKey == null) ? 0 : categoryNlsKey.hashCode());
		result = prime * result + ((dependsOn == null) ? 0 : dependsOn.hashCode());
		result = prime * result + ((displayOrder == null) ? 0 : displayOrder.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((max == null) ? 0 : max.hashCode());
		result = prime * result + ((min == null) ? 0 : min.hashCode());
		result = prime * result + ((nameNlsKey == null) ? 0 : nameNlsKey.hashCode());
		result = prime * result + ((regex == null) ? 0 : regex.hashCode());
		result = prime * result + ((storageConfig == null) ? 0 : storageConfig.hashCode());
		result = prime * result + ((storageKey == null) ? 0 : storageKey.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((validValues == null) ? 0 : validValues.hashCode());
		result = prime * result + ((visibility == null) ? 0 : visibility.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ConfigPropertyInfo other = (ConfigPropertyInfo) obj;
		if (categoryNlsKey == null) {
			if (other.categoryNlsKey != null) {
				return false;
			}
		} else if (!categoryNlsKey.equals(other.categoryNlsKey)) {
			return false;
		}
		// Map equality compares the Object[] values by reference, so two infos match here only
		// when they hold the very same arrays.
		if (dependsOn == null) {
			if (other.dependsOn != null) {
				return false;
			}
		} else if (!dependsOn.equals(other.dependsOn)) {
			return false;
		}
		if (displayOrder == null) {
			if (other.displayOrder != null) {
				return false;
			}
		} else if (!displayOrder.equals(other.displayOrder)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (max == null) {
			if (other.max != null) {
				return false;
			}
		} else if (!max.equals(other.max)) {
			return false;
		}
		if (min == null) {
			if (other.min != null) {
				return false;
			}
		} else if (!min.equals(other.min)) {
			return false;
		}
		if (nameNlsKey == null) {
			if (other.nameNlsKey != null) {
				return false;
			}
		} else if (!nameNlsKey.equals(other.nameNlsKey)) {
			return false;
		}
		if (regex == null) {
			if (other.regex != null) {
				return false;
			}
		} else if (!regex.equals(other.regex)) {
			return false;
		}
		// storageConfig, type and visibility are compared by reference rather than with equals.
		if (storageConfig != other.storageConfig) {
			return false;
		}
		if (storageKey == null) {
			if (other.storageKey != null) {
				return false;
			}
		} else if (!storageKey.equals(other.storageKey)) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		if (validValues == null) {
			if (other.validValues != null) {
				return false;
			}
		} else if (!validValues.equals(other.validValues)) {
			return false;
		}
		if (visibility != other.visibility) {
			return false;
		}
		return true;
	}

}
