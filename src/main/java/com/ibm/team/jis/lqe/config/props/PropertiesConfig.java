/*
 * Keeps a set of typed configuration values, keyed by property id, and moves them to and from JSON
 * bytes. The first constructor builds one property per info entry and gives each its default
 * through set. The second constructor then reads serialized JSON and replaces values found under
 * each storage key. set and get convert values with ConfigUtil according to each property's
 * declared type. constructByteArray writes every property back under its storage key, in the order
 * the info list gave them.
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

/**
 * Holds typed configuration properties that are serialized to and from JSON. This implementation intended to be extended and not as
 * general purpose.
 *
 */
public abstract class PropertiesConfig implements IPropertiesConfig {

    private final String type;

    /**
     * Insertion order follows the info list, so serialization walks properties in that same order.
     * Keys are the id's toString form, which is also how set and get look them up.
     */
    private final Map<String/* id */, IConfigProperty<?>> props = new LinkedHashMap<>();

    /**
     * {0} is the property id and {1} is this config's type name.
     */
    private final String STG_ERR = "Property ({0}) is not stored in the {1} config";

    /**
     * @param type
     *            The name of the config, used in
     *            error messages, etc.
     * @param info
     *            All the known properties
     *            for this config and their constraints.
     */
    public PropertiesConfig(String type, List<IConfigPropertyInfo<?>> info) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }

        if (info == null) {
            throw new IllegalArgumentException("props must not be null");
        }

        this.type = type;

        // Defaults go through set rather than straight into the property, so a default is
        // converted the same way as any later value. If an id repeats, put replaces the earlier
        // property and the later default wins.
        for (IConfigPropertyInfo<?> i : info) {
            IConfigProperty<?> p = createProperty(i);
            // The set call below finds the property by this same string form of the id.
            props.put(p.getId().toString(), p);
            set(i.getId(), i.getDefaultValue());
        }

    }

    /**
     * @param type
     *            the name of the config, used in
     *            error messages, etc.
     * @param info
     *            all the known properties
     *            for this config and their constraints.
     * @param serialized
     *            the serialized values to
     *            initialize with. This can contain former schema elements.
     * @throws JSONException
     */
    public PropertiesConfig(String type, List<IConfigPropertyInfo<?>> info, byte[] serialized) throws JSONException {
        // Defaults are applied first, so any property missing from the JSON keeps its default.
        this(type, info);

        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }

        JSONObject json;
        // Malformed input is not caught here; the JSONException goes to the caller.
        json = new JSONObject(new ByteArrayInputStream(serialized));

        for (IConfigPropertyInfo<?> p : info) {
            // Only keys named by the info list are read. Any other keys in the JSON are ignored.
            if (json.containsKey(p.getStorageKey())) {
                Object value = json.get(p.getStorageKey());

                // A type with no case here keeps the default it got in the delegated constructor.
                switch (p.getType()) {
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
                // Stored text may be a valid-value key or its label. For example, with valid
                // values {A -> "Alpha"}, both "A" and "Alpha" set key A. The first match in the
                // map's order wins.
                case ENUM:
                    Map<?, String> vv = p.getValidValues();
                    boolean set = false;
                    // When valid values are missing, the stored value is null, or nothing matches,
                    // the loop sets nothing and the fallback below restores the default.
                    if (vv != null && value != null) {
                        for (Map.Entry<?, String> e : vv.entrySet()) {
                            // either match on the key or value
                            if (e.getValue().toString().equals(value.toString()) || e.getKey().toString().equals(value.toString())) {
                                set(p.getId(), e.getKey());
                                set = true;
                                break;
                            }
                        }
                    }

                    // set to default in an unknown value or unknown state
                    if (set == false) {
                        set(p.getId(), p.getDefaultValue());
                    }

                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Passes true to constructByteArray. toStorageBytes below passes false.
     */
    public byte[] toBytesWithDefaults() throws JSONException {
        return constructByteArray(true);
    }

    @Override
    public byte[] toStorageBytes() throws JSONException {
        return constructByteArray(false);
    }

    /**
     * Both the value and the default go to ConfigUtil.put together with the flag, which decides
     * how defaults are written. ENUM values and defaults are written as their toString form, so a
     * stored key matches again in the constructor's key comparison.
     */
    protected byte[] constructByteArray(boolean includeDefaultValues) throws JSONException {
        JSONObject json = new JSONObject();

        for (IConfigProperty<?> p : props.values()) {
            Object value = p.getValue();
            if (p.getType().equals(IConfigPropertyInfo.Type.ENUM)) {
                ConfigUtil.put(json, p.getStorageKey(), value == null ? null : value.toString(), p.getDefaultValue() == null ? null : p
                        .getDefaultValue().toString(), includeDefaultValues);
            } else {
                ConfigUtil.put(json, p.getStorageKey(), value, p.getDefaultValue(), includeDefaultValues);
            }
        }
        // The JSON text is encoded as UTF-8.
        return json.toString().getBytes(Consts.UTF_8);
    }

    public String getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void set(ConfigPropertyId<T> id, Object value) {
        // The cast is unchecked. T is not compared with the property's declared type, so a
        // mismatched id type shows up only when the caller uses the result.
        IConfigProperty<T> p = (IConfigProperty<T>) props.get(id.toString());

        // An id that was not in the info list at construction is rejected rather than added.
        if (p == null) {
            throw new IllegalArgumentException(MessageFormat.format(STG_ERR, id, type));
        }

        switch (p.getType()) {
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
        case ENUM:
            // Unlike the constructor, an unmatched or null value here leaves the current value
            // unchanged. This set does not fall back to the default.
            Map<T, String> vv = p.getValidValues();
            if (vv != null && value != null) {
                for (Map.Entry<T, String> e : vv.entrySet()) {
                    // either match on the key or value
                    if (e.getValue().toString().equals(value.toString()) || e.getKey().toString().equals(value.toString())) {
                        p.setValue(e.getKey());
                        break;
                    }
                }
            }
            break;

        default:
            // Only a type without a case above gets here.
            throw new IllegalArgumentException(MessageFormat.format("Can not set property ({0}) because it has an unknown type, {1}", id,
                    p.getType()));
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(ConfigPropertyId<T> id) {
        IConfigProperty<T> p = (IConfigProperty<T>) props.get(id.toString());

        if (p == null) {
            throw new IllegalArgumentException(MessageFormat.format(STG_ERR, id, type));
        }

        // The stored value is converted again on every read. ENUM returns the stored key as it is.
        Object value = p.getValue();

        switch (p.getType()) {

        case STRING:
        case PASSWORD: {
            return (T) ConfigUtil.toString(value);
        }
        case INTEGER:
            return (T) ConfigUtil.toInt(value);
        case LONG:
            return (T) ConfigUtil.toLong(value);
        case BOOLEAN:
            return (T) ConfigUtil.toBoolean(value);
        case FLOAT:
            return (T) ConfigUtil.toFloat(value);
        case ENUM: {
            return p.getValue();
        }
        default:
            break;
        }

        // Reached only when the switch matched no case.
        throw new IllegalArgumentException(MessageFormat.format("Can not cast property ({0}) because it has an unknown type, {1}", id, p.getType()));
    }

    /**
     * @param info
     * @return The property implementation
     */
    private static <T> ConfigProperty<T> createProperty(IConfigPropertyInfo<T> info) {
        // Each call builds a new ConfigProperty, so no two ids share a property object.
        return new ConfigProperty<>(info);
    }

}
