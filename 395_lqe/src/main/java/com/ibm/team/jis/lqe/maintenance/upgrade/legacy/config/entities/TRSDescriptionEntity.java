/*
 * Holds the settings of a TRS provider description as typed field objects, all bound to one RDF
 * type, so legacy configuration can be read during upgrade. Each field is created with this
 * entity, the type resource and a property name, and every getter and setter delegates to its
 * field. The Model constructor passes an existing Jena model to the superclass, while the
 * no-argument one passes only the type. Setters box primitives and turn arrays into sets.
 * setAuthProperties also normalizes three OAuth URL entries before storing the map.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.BooleanField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.IntegerField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.IntegerSetField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.LongField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.StringField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.StringMapField;
import com.ibm.team.jis.lqe.util.UriUtil;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *         This class represents a TRS provider description while it is loaded from the config index. DO NOT MODIFY
 *         THIS FILE UNLESS YOU KNOW WHAT YOU ARE DOING
 *
 *         Only needed for the upgrade
 *
 */
public class TRSDescriptionEntity extends AbstractEntity {

    private static final Log logger = LogFactory.getLog(TRSDescriptionEntity.class);

    /**
     * The same _type goes to super and to every field below, so the entity and its fields share
     * one RDF type.
     */
    static final Resource _type = TRSDescriptionEntity;

    /**
     * Instance field initializers run after the super constructor returns, so AbstractEntity's
     * constructor runs before any of these field objects exist.
     */
    final StringField _label = new StringField(this, _type, "label");

    final IntegerField _maxThreadsBase = new IntegerField(this, _type, "maxThreadsBase");

    final IntegerField _maxThreadsChangeLog = new IntegerField(this, _type, "maxThreadsChangeLog");

    final StringMapField _authProperties = new StringMapField(this, _type, "authProperties");

    final LongField _refreshRate = new LongField(this, _type, "refreshRate");

    final IntegerSetField _skippableErrorTypes = new IntegerSetField(this, _type, "skippableErrorTypes");

    final IntegerSetField _retryableErrorTypes = new IntegerSetField(this, _type, "retryableErrorTypes");

    final StringMapField _retryParams = new StringMapField(this, _type, "retryParams");

    final BooleanField _isSkipAll = new BooleanField(this, _type, "isSkipAll");

    final BooleanField _isContinueWithUpdate = new BooleanField(this, _type, "isContinueWithUpdate");

    final StringField _url = new StringField(this, _type, "url");

    public TRSDescriptionEntity(Model source) {
        super(_type, source);
    }

    public TRSDescriptionEntity() {
        super(_type);
    }

    public String getLabel() {
        return _label.get();
    }

    public int getMaxThreadsBase() {
        // intValue() unboxes the stored Integer; if get returns null this throws
        // NullPointerException, as does getMaxThreadsChangeLog.
        return _maxThreadsBase.get().intValue();
    }

    public int getMaxThreadsChangeLog() {
        return _maxThreadsChangeLog.get().intValue();
    }

    public Map<String, String> getAuthProperties() {
        return _authProperties.get();
    }

    /**
     * Returns the wrapper as stored, so unlike the int getters an absent value comes back as null
     * instead of being unboxed.
     */
    public Long getRefreshRate() {
        return _refreshRate.get();
    }

    public String getUrl() {
        return _url.get();
    }

    public void setUrl(String uri) {
        _url.set(uri);
    }

    public void setLabel(String label) {
        this._label.set(label);
    }

    public void setMaxThreadsBase(int maxThreadsBase) {
        this._maxThreadsBase.set(Integer.valueOf(maxThreadsBase));
    }

    public void setMaxThreadsChangeLog(int maxThreadsChangeLog) {
        this._maxThreadsChangeLog.set(Integer.valueOf(maxThreadsChangeLog));
    }

    public void setAuthProperties(Map<String, String> authProperties) {
        if (authProperties != null) {
            try {
                // Each of the three OAuth URLs is read, normalized with UriUtil and written back
                // into the caller's map, so the argument itself is changed.
                authProperties.put("oAuth.requestTokenURL", UriUtil.normalize(authProperties.get("oAuth.requestTokenURL")));
                // On URISyntaxException the puts already done stay applied: if the authorization
                // URL fails, the request token URL is normalized but the access token URL is left
                // as it was.
                authProperties.put("oAuth.userAuthorizationURL",
                        UriUtil.normalize(authProperties.get("oAuth.userAuthorizationURL")));
                authProperties.put("oAuth.accessTokenURL", UriUtil.normalize(authProperties.get("oAuth.accessTokenURL")));
            } catch (URISyntaxException e) {
                // Normalization failures are only logged; the properties are stored anyway
                TRSDescriptionEntity.logger.debug("An exception occured while normalizing URIs", e);
            }
        }
        // A null map skips normalization and is handed to the field as is.
        _authProperties.set(authProperties);
    }

    public Integer[] getRetryableErrorTypes() {
        // toArray(new Integer[0]) lets the set allocate an array of the right size; element order
        // follows the set, not the order given to the setter.
        return _retryableErrorTypes.get().toArray(new Integer[0]);
    }

    public void setRetryableErrorTypes(Integer[] retryableErrorTypes) {
        // Copying into a HashSet drops duplicates, so {3, 3, 5} is stored as {3, 5}; a null array
        // stores an empty set rather than null.
        Set<Integer> values = new HashSet<Integer>();
        if (retryableErrorTypes != null) {
            for (Integer type : retryableErrorTypes) {
                values.add(type);
            }
        }
        _retryableErrorTypes.set(values);
    }

    public Map<String, String> getRetryParams() {
        return _retryParams.get();
    }

    public void setRetryParams(Map<String, String> retryParams) {
        _retryParams.set(retryParams);
    }

    public Integer[] getSkippableErrorTypes() {
        return _skippableErrorTypes.get().toArray(new Integer[0]);
    }

    public void setSkippableErrorTypes(Integer[] skippableErrorTypes) {
        // Same conversion as setRetryableErrorTypes: duplicates collapse and a null array becomes
        // an empty set.
        Set<Integer> values = new HashSet<Integer>();
        if (skippableErrorTypes != null) {
            for (Integer type : skippableErrorTypes) {
                values.add(type);
            }
        }
        _skippableErrorTypes.set(values);
    }

    public boolean isSkipAll() {
        // The stored Boolean is auto-unboxed to the primitive return, as in isContinueWithUpdate.
        return _isSkipAll.get();
    }

    public void setSkipAll(boolean skipAllKnown) {
        _isSkipAll.set(Boolean.valueOf(skipAllKnown));
    }

    public void setRefreshRate(long refreshRate) {
        _refreshRate.set(Long.valueOf(refreshRate));
    }

    public boolean isContinueWithUpdate() {
        return _isContinueWithUpdate.get();
    }

    public void setContinueWithUpdate(boolean continueWithUpdate) {
        _isContinueWithUpdate.set(Boolean.valueOf(continueWithUpdate));
    }
}
