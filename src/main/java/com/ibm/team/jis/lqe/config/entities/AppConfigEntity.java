/*
 * Stores application settings as two string maps, general properties and retry parameters, plus a
 * set of skippable error type names, all on one AppConfigEntity resource. The model constructor
 * needs exactly one such resource in the model, while the no-argument one starts a fresh model.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.StringMapField;
import com.ibm.team.jis.lqe.config.entities.fields.StringSetField;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppConfigEntity extends AbstractEntity {

    final static Resource _type = AppConfigEntity;

    public AppConfigEntity(Model model) {
        super(_type, model);
    }

    public AppConfigEntity() {
        super(_type);
    }

    final StringMapField _props = new StringMapField(this, _type, "props");
    final StringMapField _retryParams = new StringMapField(this, _type, "retryParams");
    final StringSetField _skippableErrorTypes = new StringSetField(this, _type, "skippableErrorTypes");

    public Map<String, String> getProperties() {
        return _props.get();
    }

    public void setProperties(Map<String, String> props) {
        _props.set(props);
    }

    /**
     * The array order follows the set's iteration order, not the order given to
     * setSkippableErrorTypes.
     */
    public String[] getSkippableErrorTypes() {
        return _skippableErrorTypes.get().toArray(new String[0]);
    }

    public boolean isSkippable(String type) {
        return _skippableErrorTypes.get().contains(type);
    }

    /**
     * The array is copied into a HashSet, so duplicates collapse and order is lost; a null array
     * throws NullPointerException in the loop.
     */
    public void setSkippableErrorTypes(String[] types) {
        Set<String> values = new HashSet<>();
        for (String type : types) {
            values.add(type);
        }
        _skippableErrorTypes.set(values);
    }

    public void setRetryParams(Map<String, String> params) {
        _retryParams.set(params);
    }

    public Map<String, String> getRetryParams() {
        return _retryParams.get();
    }
}
