/*
 * Typed accessors over the inherited ServiceParams parameter map for the core request settings:
 * project context, local and global configuration URIs, concept URI, mapping change set,
 * configuration-control flags, batch and partition sizes, component and authorization flags. Each
 * setter writes one named parameter, and most return this for chaining; getters read the value and
 * cast it back, and several boolean getters accept either a string or a Boolean. The global
 * configuration URI is resolved lazily through a registered service and memoized in gcURI, which
 * is cleared when that parameter is set or the whole map is replaced. init and initOauth copy
 * selected settings onto another params object, and internalHeaderNames adds this class's header
 * names to the superclass's.
 */
package com.ibm.rdm.fronting.server.core;

import com.google.common.base.Optional;
import com.google.common.collect.Iterators;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.core.spi.ReflectionUtil;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.services.vvc.IGlobalConfigurationService;
import com.ibm.rdm.fronting.server.util.CharUtil;

import java.util.Iterator;
import java.util.Map;

public class CoreParams extends ServiceParams {

    private static final long serialVersionUID = 1L;
    protected static final String OAUTH_KEY = "oauth";
    /**
     * Map key behind the ignore-concept-from-mapping-context flag, shared by its setter and getter
     * so the two always use the same name.
     */
    private static final String KEY_IGNORECONCEPTCONTEXT = "ignoreConceptFromMappingContext";

    /**
     * Parameter names added to the superclass's header names by internalHeaderNames. It includes
     * the legacy owning-context key that internalSetParameters renames, alongside the keys read
     * and written by the accessors below.
     */
    private static final String[] CORE_HEADERS = new String[] {
            "net.galbenia.jfs.owning-context",
            "X-Jazz-Owning-Context", "Content-Type", "X-com-ibm-rdm-request-correlation-id",
            "vvc.configuration", "vvc.concept.uri",
            "vvc.dontversion",
            "Configuration-Context", "vvc.notmapped",
            "vvc.mapping.changeset", "vvc.mapping.changeset.description",
            "JfsQueryScopeConfiguration", "configurationControl",
            "versionLocation", "creationWithFixedConceptUri",
            "X-Component" };

    public CoreParams() {
    }

    protected CoreParams(ServiceParams rhs) {
        super(rhs);
    }

    /**
     * utility function to assist in copying initialization information e.g., project context from one
     * ServiceParams to another
     * 
     * @param <T>
     * @param other
     * @return the other ServiceParams that was passed in with copied data
     */
    @SuppressWarnings("deprecation")
    public <T extends ServiceParams> T init(T other) {
        // The preauthorized flag is set through the CoreParams setter rather than copied by
        // property name, so only a CoreParams target receives it. Any other ServiceParams gets
        // only the reflective copies below.
        if (this.isPreauthorizedUser() && other instanceof CoreParams) {
            ((CoreParams) other).setPreauthorizedUser();
        }
        // The property names passed here are not the map keys this class's setters use. For
        // example, projectContext is stored under the owning-context header key, and
        // storageChangeSet is stored directly as a map key.
        ReflectionUtil.copyProperty(other, "projectContext", getProjectContext());
        ReflectionUtil.copyProperty(other, "configurationUri", getConfigurationUri());
        // Copies the result of getGlobalConfigurationUri, not the raw parameter. A value the
        // global configuration service rejects therefore arrives on the target as null, and this
        // call may trigger that service lookup.
        ReflectionUtil.copyProperty(other, "globalConfigurationUri", getGlobalConfigurationUri());
        // isApplyImplicitGc returns false when the flag is unset, so the target always receives an
        // explicit boolean.
        ReflectionUtil.copyProperty(other, "shouldApplyImplicitGc", isApplyImplicitGc());
        ReflectionUtil.copyProperty(other, "conceptUri", getConceptUri());
        ReflectionUtil.copyProperty(other, "mappingChangeSet", getMappingChangeSet());
        ReflectionUtil.copyProperty(other, "mappingChangeSetDescription", getMappingChangeSetDescription());
        // Sends the parsed boolean, so a string "true" on this object reaches the target as the
        // boolean true.
        ReflectionUtil.copyProperty(other, "vvc.notmapped", isNotMapped());
        ReflectionUtil.copyProperty(other, "configurationControl", getConfigurationControl());
        ReflectionUtil.copyProperty(other, "versionLocation", getVersionLocation());
        ReflectionUtil.copyProperty(other, "storageChangeSet", this.getChangeSet());
        ReflectionUtil.copyProperty(other, "creationWithFixedConceptUri", this.getIsCreationWithFixedConcept());
        ReflectionUtil.copyProperty(other, "component", this.getComponent());
        // Returns the same object that was passed in, typed as T, so the caller can keep chaining
        // calls on the concrete subclass.
        return other;
    }

    /**
     * utility function to assist in copying initialization information about authorization type
     */
    @SuppressWarnings("deprecation")
    public <T extends CoreParams> T initOauth(T other) {
        // Copies only the preauthorized flag. Context and configuration values are left to init.
        if (this.isPreauthorizedUser()) {
            other.setPreauthorizedUser();
        }
        return other;
    }

    public CoreParams setPreauthorizedUser() {
        // Stored as a Boolean under functionalUser. isPreauthorizedUser reads it with a default of
        // false, so an absent key means the user is not preauthorized.
        setParameter("functionalUser", true);
        return this;
    }

    public boolean isPreauthorizedUser() {
        return getBoolean("functionalUser", false);
    }

    public CoreParams setChangeSet(ChangeSet changeSet) {
        setParameter("storageChangeSet", changeSet);
        return this;
    }

    public ChangeSet getChangeSet() {
        // Returns null when no change set was stored; the cast fails if another type was put under
        // this key.
        return (ChangeSet) getParameter("storageChangeSet");
    }

    public String getContentType() {
        return (String) getParameter("Content-Type");
    }

    public CoreParams setContentType(final String contentType) {
        setParameter("Content-Type", contentType);
        return this;
    }

    public CoreParams setProjectContext(final String projectContext) {
        // The same key that internalSetParameters fills from the legacy owning-context key, so
        // both routes end up in one place.
        setParameter("X-Jazz-Owning-Context", projectContext);
        return this;
    }

    public String getProjectContext() {
        return (String) getParameter("X-Jazz-Owning-Context");
    }

    public CoreParams setConfigurationUri(final String configurationUri) {
        setParameter("vvc.configuration", configurationUri);
        return this;
    }

    public String getConfigurationUri() {
        return (String) getParameter("vvc.configuration");
    }

    public CoreParams setGlobalConfigurationUri(String globalConfigurationUri) {
        // Resetting the memo forces the next getGlobalConfigurationUri call to validate the new
        // value again.
        setParameter("Configuration-Context", globalConfigurationUri);
        // clear cache version of the value
        gcURI = null;
        return this;
    }

    /**
     * Has three states: null means the value has not been resolved yet, present holds the accepted
     * URI, and absent records that the current parameter is not a global configuration.
     */
    private Optional<String> gcURI = null;

    public String getGlobalConfigurationUri() {
        // A memoized answer skips both the parameter read and the service call.
        if (gcURI != null)
            return gcURI.isPresent() ? gcURI.get() : null;
        String cc = (String) getParameter("Configuration-Context");
        // A null or blank value returns null without being memoized, so later calls read the
        // parameter again.
        if (CharUtil.isNullOrBlank(cc))
            return null;
        // The fixed default value is accepted and memoized without asking the service.
        if ("http://DEFAULT.GC".equals(cc)) {
            gcURI = Optional.of(cc);
            return cc;
        }
        // The service is fetched from the Activator on every call that reaches this point, which
        // only happens while the memo is unset.
        IGlobalConfigurationService gcService = (IGlobalConfigurationService) Activator.getInstance().getService(
                IGlobalConfigurationService.class);
        Optional<Boolean> isGC = gcService.isGlobalConfigationUri(cc);
        // Only a present true answer accepts the URI. An absent or false answer memoizes absent,
        // so later calls return null without asking the service again until the memo is cleared.
        if (isGC.isPresent() && isGC.get()) {
            gcURI = Optional.of(cc);
            return cc;
        }
        gcURI = Optional.absent();
        return null;
    }

    /**
     * return whether strict version control is turned off
     * 
     * @return
     */
    public boolean getDontVersion() {
        // Handles both string and Boolean values. A string "true" or "false" is matched directly,
        // and any other object, such as Boolean.TRUE, falls through to getBoolean. For example,
        // the string "false" returns false before getBoolean is reached.
        Object param = getParameter("vvc.dontversion");
        if (param == null || param.equals("false"))
            return false;
        if (param.equals("true"))
            return true;
        return getBoolean("vvc.dontversion", false);
    }

    public CoreParams setDontVersion(final boolean dontversion) {
        setParameter("vvc.dontversion", dontversion);
        return this;
    }

    public boolean isNotMapped() {
        // Same parsing as getDontVersion: a null or string "false" gives false, a string "true"
        // gives true, and anything else is decided by getBoolean with a default of false.
        Object param = getParameter("vvc.notmapped");
        if (param == null || param.equals("false"))
            return false;
        if (param.equals("true"))
            return true;
        return getBoolean("vvc.notmapped", false);
    }

    public CoreParams setNotMapped(final boolean notmapped) {
        setParameter("vvc.notmapped", notmapped);
        return this;
    }

    public CoreParams setConceptUri(final String uri) {
        setParameter("vvc.concept.uri", uri);
        return this;
    }

    public String getConceptUri() {
        return (String) getParameter("vvc.concept.uri");
    }

    public CoreParams setIsCreationWithFixedConcept(final boolean icwfc) {
        setParameter("creationWithFixedConceptUri", icwfc);
        return this;
    }
    public boolean getIsCreationWithFixedConcept() {
        // Same parsing as getDontVersion, so init copies a real boolean even when the value
        // arrived as a string.
        Object param = getParameter("creationWithFixedConceptUri");
        if (param == null || param.equals("false"))
            return false;
        if (param.equals("true"))
            return true;
        return getBoolean("creationWithFixedConceptUri", false);
    }

    /**
     * Sets the change set to use in mapping.
     * 
     * @param changeset
     */
    public void setMappingChangeSet(final String changeset) {
        setParameter("vvc.mapping.changeset", changeset);
    }

    public String getMappingChangeSet() {
        return (String) getParameter("vvc.mapping.changeset");
    }

    /**
     * Sets the description of the mapping change set.
     * 
     * @param description
     */
    public void setMappingChangeSetDescription(final String description) {
        setParameter("vvc.mapping.changeset.description", description);
    }

    public String getMappingChangeSetDescription() {
        return (String) getParameter("vvc.mapping.changeset.description");
    }

    /**
     * return whether this the version page for a given artifact
     * 
     * @return
     */
    public boolean getIsVvcVersion() {
        // Unlike the other flag getters, a string "true" is not matched here; any value other than
        // null or "false" is decided by getBoolean.
        Object param = getParameter("vvc.version");
        if (param == null || param.equals("false"))
            return false;
        return getBoolean("vvc.version", false);
    }

    public void setIsVvcVersion(final boolean isVvcVersion) {
        this.setParameter("vvc.version", isVvcVersion);
    }

    @Override
    public void internalSetParameters(final ServiceParams src, final Map<String, Object> params, final boolean sharing) {
        // The superclass stores the incoming map first, and the legacy key is then resolved on
        // that same map.
        super.internalSetParameters(src, params, sharing);
        /* fix mapped names */
        if (params.get("net.galbenia.jfs.owning-context") != null) {
            if (params.get("X-Jazz-Owning-Context") == null)
                params.put("X-Jazz-Owning-Context", params.get("net.galbenia.jfs.owning-context"));
            params.remove("net.galbenia.jfs.owning-context");
        }
        // clear global config cache just in case since parameters can be overloaded here!
        gcURI = null;
    }

    @Override
    public Iterator<String> internalHeaderNames() {
        // Superclass names come first, followed by this class's names in array order.
        return Iterators.concat(super.internalHeaderNames(), Iterators.<String> forArray(CORE_HEADERS));
    }

    @Override
    public CoreParams setExceptionStrategy(final ExecutionExceptionStrategy strategy) {
        super.setExceptionStrategy(strategy);
        return this;
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    protected void transferToNew(ServiceParams p) {
        super.transferToNew(p);
        // Copies the preauthorized flag the same way init does, and only when the target is a
        // CoreParams.
        if (p instanceof CoreParams && isPreauthorizedUser()) {
            ((CoreParams) p).setPreauthorizedUser();
        }
    }

    @Override
    protected Map<String, Object> transformToStringParams(final Map<String, Object> params) {
        // Passes the map to the superclass unchanged.
        return super.transformToStringParams(params);
    }

    /**
     * Returns the text after the last slash, ignoring one trailing slash. For example, " a/b/c/ "
     * becomes "a/b/c" and then "c", and "abc" is returned whole. Only one trailing slash is
     * removed, so "a/b//" yields "". A null or blank input returns null.
     */
    protected String extractLastSegment(String configurationUri) {

        if (configurationUri == null) return null;

        configurationUri = configurationUri.trim();

        if (configurationUri.length() == 0) return null;

        // The char is widened to an int, which still compares correctly with '/'.
        int lastChar = configurationUri.charAt(configurationUri.length() - 1);
        if (lastChar == '/') {
            configurationUri = configurationUri.substring(0, configurationUri.length() - 1);
        }
        int lastSegmentIndex = configurationUri.lastIndexOf('/');
        if (lastSegmentIndex != -1)
            configurationUri = configurationUri.substring(lastSegmentIndex + 1, configurationUri.length());
        return configurationUri;
    }

    /**
     * 
     * @param size the number of rows to return in a JFS JSON paged response
     * @return
     */
    public CoreParams setBatchSize(int size) {
        setParameter("batchsize", size);
        return this;
    }

    public int getBatchSize() {
        // Returns -1 when no batch size has been set.
        return getInt("batchsize", -1);
    }

    /**
     * 
     * @param size the number of rows processed before of the memory is freed
     * @return this
     */
    public CoreParams setPartitionSize(int size) {
        setParameter("partitionsize", size);
        return this;
    }

    /**
     * @return the number of requests to be processed before memory is freed
     */
    public int getPartitionSize() {
        // Returns -1 when unset, so callers cannot tell an explicit -1 from an absent value;
        // isPartitionSizeSet makes that distinction.
        return getInt("partitionsize", -1);
    }

    public boolean isPartitionSizeSet() {
        if (getParameter("partitionsize") != null) {
            return true;
        }
        return false;
    }

    public boolean getNoMappingUpdate() {
        // Matches by substring, so one configurationControl value such as
        // "noMappingUpdate,updateVersion" makes both this getter and getUpdateVersion return true.
        // A non-string value is matched through toString.
        Object param = getParameter("configurationControl");
        if (param == null)
            return false;
        if (param.toString().contains("noMappingUpdate"))
            return true;
        return false;

    }

    public boolean getUpdateVersion() {
        // Uses the same substring test as getNoMappingUpdate on the same parameter.
        Object param = getParameter("configurationControl");
        if (param == null)
            return false;
        if (param.toString().contains("updateVersion"))
            return true;
        return false;

    }

    public String getVersionLocation() {
        return (String) getParameter("versionLocation");
    }

    public CoreParams setVersionLocation(String versionLocationUrl) {
        setParameter("versionLocation", versionLocationUrl);
        return this;
    }

    public String getConfigurationControl() {
        return (String) getParameter("configurationControl");
    }

    public CoreParams setConfigurationControl(String configurationControlValue) {
        setParameter("configurationControl", configurationControlValue);
        return this;
    }

    public boolean isApplyImplicitGc() {
        // Returns false when the flag is unset.
        return getBoolean("shouldApplyImplicitGc", false);
    }

    public CoreParams setShouldApplyImplicitGc(boolean shouldApplyImplicitGc) {
        setParameter("shouldApplyImplicitGc", shouldApplyImplicitGc);
        return this;
    }

    /**
     * Defaults to false when not set.
     * 
     * @param ignore
     * @return
     */
    public CoreParams setIgnoreConceptFromMappingContext(boolean ignore) {
        setParameter(KEY_IGNORECONCEPTCONTEXT, ignore);
        return this;
    }

    /**
     * Defaults to false when not set.
     * 
     * @return
     */
    public boolean getIgnoreConceptFromMappingContext() {
        // Read with a false default, so an absent key means the concept from the mapping context
        // is not ignored.
        return getBoolean(KEY_IGNORECONCEPTCONTEXT, false);
    }

    /**
     * Whether authentication should be skipped.
     * 
     * @param shouldSkipAuth
     * @return
     */
    public CoreParams setSkipAuth(boolean shouldSkipAuth) {
        setParameter("Skip.Authentication", shouldSkipAuth);
        return this;
    }

    public boolean shouldSkipAuth() {
        // Returns false when the flag is unset, so authentication is performed unless it was
        // explicitly disabled.
        return getBoolean("Skip.Authentication", false);
    }

    /**
     * Only used if component based context is used (this is a URI)
     * @return
     */
    public String getComponent() {
        // Returns null when unset. The value is read from the same X-Component key that
        // internalHeaderNames lists among the headers.
        return (String) getParameter("X-Component");
    }

    /**
     * set the component uri
     * @param componentUri
     * @return
     */
    public CoreParams setComponent(String componentUri) {
        setParameter("X-Component", componentUri);
        return this;
    }
}
