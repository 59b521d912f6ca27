/*
 * Stores typed configuration values in a map keyed by each property id's string, kept in
 * declaration order, and converts them to and from JSON bytes. Construction creates one property
 * per info entry at its default; the byte-array constructor then overrides each value found in
 * JSON under its storage key, converting by property type. set and get look up the property by id,
 * rejecting unknown ids, and coerce values through ConfigUtil by type; enum values are matched
 * against the valid-value map by key or label. Serialisation writes every property under its
 * storage key as UTF-8 JSON.
 */
package com.ibm.team.jis.lqe.config.props;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public abstract class PropertiesConfig implements IPropertiesConfig {
	private final String type;
	/**
	 * Keyed by the id's toString, which set and get also use, so two ids with equal strings would
	 * share one entry.
	 */
	private final Map<String, IConfigProperty<?>> props	= new LinkedHashMap<String, IConfigProperty<?>>();
	private final String STG_ERR = "Property ({0}) is not stored in the {1} config";
	
	public PropertiesConfig(String type, List<IConfigPropertyInfo<?>> info) {
		if(type == null) throw new IllegalArgumentException("type must not be null");
		if(info == null) throw new IllegalArgumentException("props must not be null");
		
		this.type = type;
		
		for(IConfigPropertyInfo<?> i: info) {
			IConfigProperty<?> p = createProperty(i);
			// The default is set through set, so it passes the same type conversion as any later
			// value.
			props.put(p.getId().toString(), p);
			set(i.getId(), i.getDefaultValue());
		}
	}
	
	/**
	 * Keys missing from the JSON keep the defaults set by the delegated constructor.
	 */
	public PropertiesConfig(String type, List<IConfigPropertyInfo<?>> info, byte[] serialized) throws JSONException {
		this(type, info);
		
		if(serialized == null) throw new IllegalArgumentException("serialized must not be null");
		
		JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		
		for(IConfigPropertyInfo<?> p: info) {
			if(json.containsKey(p.getStorageKey())) {
				Object value = json.get(p.getStorageKey());

				switch(p.getType()) {
				case STRING:
				case PASSWORD:
					set(p.getId(), ConfigUtil.getString(json, p.getStorageKey(), (String) p.getDefaultValue()));
					break;
				case INTEGER:
					set(p.getId(), ConfigUtil.getInteger(json, p.getStorageKey(), (Integer) p.getDefaultValue()));
					break;
				case LONG:
					set(p.getId(), ConfigUtil.getLong(json, p.getStorageKey(), (Long) p.getDefaultValue()));
					break;
				case BOOLEAN:
					set(p.getId(), ConfigUtil.getBoolean(json, p.getStorageKey(), (Boolean) p.getDefaultValue()));
					break;
				case FLOAT:
					set(p.getId(), ConfigUtil.getFloat(json, p.getStorageKey(), (Float) p.getDefaultValue()));
					break;
				case ENUM:
					// An enum is matched against both the value and the key of each valid entry,
					// so either form round-trips; with no match the default is used.
					Map<?, String> vv = p.getValidValues();
					boolean set = false;
					
					if(vv != null && value != null) {
						for(Map.Entry<?, String> e: vv.entrySet()) {
							if(e.getValue().toString().equals(value.toString()) || e.getKey().toString().equals(value.toString())) {
								set(p.getId(), e.getKey());
								set = true;
								break;
							}
						}
					}
					
					if(!set) {
						set(p.getId(), p.getDefaultValue());
					}
					
					break;
				default:
					break;
				}
				
			}
		}
	}
	
	public byte[] toBytesWithDefaults() throws JSONException {
		return constructByteArray(true);
	}
	
	@Override
	public byte[] toStorageBytes() throws JSONException {
		return constructByteArray(false);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected byte[] constructByteArray(boolean includeDefaultValues) throws JSONException {
		JSONObject json = new JSONObject();
		
		for(IConfigProperty<?> p: props.values()) {
			Object value = p.getValue();
			if(p.getType().equals(IConfigPropertyInfo.Type.ENUM)) {
				ConfigUtil.put(json, p.getStorageKey(), value == null ? null : value.toString(), p.getDefaultValue() == null ? null : p.getDefaultValue().toString(), includeDefaultValues);
			} else {
				ConfigUtil.put(json, p.getStorageKey(), value, p.getDefaultValue(), includeDefaultValues);
			}
		}
		
		return json.toString().getBytes(Consts.UTF_8);
	}
	
	public String getType() {
		return type;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> void 	set(ConfigPropertyId<T> id, Object value) {
		// An unknown id throws IllegalArgumentException naming the id and this config's type.
		IConfigProperty<T> p = (IConfigProperty<T>) props.get(id.toString());
		
		if(p == null) {
			throw new IllegalArgumentException(MessageFormat.format(STG_ERR, new Object[]{id, type}));
		}
		
		switch(p.getType()) {
		case STRING:
		case PASSWORD:
			p.setValue((T) ConfigUtil.toString(value));
			break;
		case INTEGER:
			p.setValue((T) ConfigUtil.toInt(value));
			break;
		case LONG:
			p.setValue((T) ConfigUtil.toLong(value));
			break;
		case BOOLEAN:
			p.setValue((T) ConfigUtil.toBoolean(value));
			break;
		case FLOAT:
			p.setValue((T) ConfigUtil.toFloat(value));
			break;
		// An enum value matching no entry, or a null value, leaves the current value unchanged
		// rather than failing.
		case ENUM:
			Map<T, String> vv = p.getValidValues();
			
			if(vv != null && value != null) {
				for(Map.Entry<T, String> e: vv.entrySet()) {
					if(e.getValue().toString().equals(value.toString()) || e.getKey().toString().equals(value.toString())) {
						p.setValue(e.getKey());
						break;
					}
				}
			}
			break;
		default:
			throw new IllegalArgumentException(MessageFormat.format("Can not set property ({0}) because it has an unknown type, {1}", new Object[]{id, p.getType()}));
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T		get(ConfigPropertyId<T> id) {
		IConfigProperty<T> p = (IConfigProperty<T>) props.get(id.toString());

		if(p == null) {
			throw new IllegalArgumentException(MessageFormat.format(STG_ERR, new Object[]{id, type}));
		}

		Object value = p.getValue();
		
		switch(p.getType()) {
		case STRING:
		case PASSWORD:
			return (T) ConfigUtil.toString(value);
		case INTEGER:
			return (T) ConfigUtil.toInt(value);
		case LONG:
			return (T) ConfigUtil.toLong(value);
		case BOOLEAN:
			return (T) ConfigUtil.toBoolean(value);
		case FLOAT:
			return (T) ConfigUtil.toFloat(value);
		case ENUM:
			return p.getValue();
		default:
			throw new IllegalArgumentException(MessageFormat.format("Can not cast property ({0}) because it has an unknown type, {1}", new Object[]{id, p.getType()}));
		}
	}
	
	private static <T> ConfigProperty<T> createProperty(IConfigPropertyInfo<T> info) {
		return new ConfigProperty<T>(info);
	}
}
