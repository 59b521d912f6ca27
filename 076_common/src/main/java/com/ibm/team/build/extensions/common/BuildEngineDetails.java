package com.ibm.team.build.extensions.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder for information about engine templates.
 */
@SuppressWarnings("nls")
public class BuildEngineDetails implements
        IBuildEngineDetails {

    /** Holds the mapping of engine template id's to engine templates. */
    private static final Map<String, IBuildEngineDetailsEnumeration.EngineTemplate> templateMap;
    static {
        // Only these five templates are registered. A new EngineTemplate constant is unknown to
        // getTemplate, isTemplateValid and the instance getters until it is added here. Keys are
        // each template's getId(), so two templates sharing an id would leave only the later one.
        final Map<String, IBuildEngineDetailsEnumeration.EngineTemplate> loadMap = new HashMap<String, IBuildEngineDetailsEnumeration.EngineTemplate>();
        loadMap.put(IBuildEngineDetailsEnumeration.EngineTemplate.DEFAULT.getId(), IBuildEngineDetailsEnumeration.EngineTemplate.DEFAULT);
        loadMap.put(IBuildEngineDetailsEnumeration.EngineTemplate.HUDSON.getId(), IBuildEngineDetailsEnumeration.EngineTemplate.HUDSON);
        loadMap.put(IBuildEngineDetailsEnumeration.EngineTemplate.JBE.getId(), IBuildEngineDetailsEnumeration.EngineTemplate.JBE);
        loadMap.put(IBuildEngineDetailsEnumeration.EngineTemplate.RBA.getId(), IBuildEngineDetailsEnumeration.EngineTemplate.RBA);
        loadMap.put(IBuildEngineDetailsEnumeration.EngineTemplate.RBF.getId(), IBuildEngineDetailsEnumeration.EngineTemplate.RBF);
        // The map is read-only, so callers of getTemplateMap cannot add or remove templates.
        templateMap = Collections.unmodifiableMap(loadMap);
    }

    /**
     * Get the engine template for a given id.
     * 
     * @param id The engine template id to get the build engine template for.
     * @return The engine template or null.
     */
    public static final IBuildEngineDetailsEnumeration.EngineTemplate getTemplate(
            final String id) {
        // Returns null both for a null id and for an id that is not registered. Aliases are not
        // resolved here.
        return id == null ? null : BuildEngineDetails.templateMap.containsKey(id) ? BuildEngineDetails.templateMap.get(id) : null;
    }

    /**
     * Get the engine template id for a given alias.
     * 
     * @param id The engine template alias to get the engine template id for.
     * @return The engine template id or null.
     */
    public static final String getTemplateIdFromAlias(
            final String id) {
        String result = null;
        if (id != null) {
            // Scans every EngineTemplate constant in declaration order, not only the registered
            // five. The first template whose alias list contains the id wins, so an alias shared
            // by two templates resolves to the earlier one. Matching uses equals, so it is exact
            // and case-sensitive.
            for (final IBuildEngineDetailsEnumeration.EngineTemplate bt : IBuildEngineDetailsEnumeration.EngineTemplate.values()) {
                if (bt.getAliasList().contains(id)) {
                    result = bt.getId();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Get the map of the engine templates.
     * 
     * @return The templat map.
     */
    public static final Map<String, IBuildEngineDetailsEnumeration.EngineTemplate> getTemplateMap() {
        return BuildEngineDetails.templateMap;
    }

    /** The id for the engine template. */
    private final String id;

    /**
     * Constructor.
     * 
     * @param id The engine template id to get the build engine template for.
     */
    public BuildEngineDetails(
            final String id) {
        // The id is not checked here. Every getter below looks it up in templateMap, so an
        // unregistered or null id makes them throw NullPointerException. Check it with
        // isTemplateValid first.
        this.id = id;
    }
    @Override
    public final String getId() {
        return BuildEngineDetails.templateMap.get(this.id).getId();
    }

    /**
     * Returns the same template id as getId.
     */
    @Override
    public final String getElementId() {
        return BuildEngineDetails.templateMap.get(this.id).getId();
    }

    @Override
    public final String getName() {
        return BuildEngineDetails.templateMap.get(this.id).getName();
    }

    @Override
    public final String getDescription() {
        return BuildEngineDetails.templateMap.get(this.id).getDescription();
    }

    @Override
    public final IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate() {
        return BuildEngineDetails.templateMap.get(this.id).getEngineTemplate();
    }

    @Override
    public final List<String> getAliasList() {
        return BuildEngineDetails.templateMap.get(this.id).getAliasList();
    }

    @Override
    public final boolean isDefinitionDataRequired() {
        return BuildEngineDetails.templateMap.get(this.id).isDefinitionDataRequired();
    }

    @Override
    public final boolean isHdsn() {
        return BuildEngineDetails.templateMap.get(this.id).isHdsn();
    }

    @Override
    public final boolean isJbe() {
        return BuildEngineDetails.templateMap.get(this.id).isJbe();
    }

    @Override
    public final boolean isRba() {
        return BuildEngineDetails.templateMap.get(this.id).isRba();
    }

    @Override
    public final boolean isRbf() {
        return BuildEngineDetails.templateMap.get(this.id).isRbf();
    }

    @Override
    public final IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement getRequiredElement() {
        return BuildEngineDetails.templateMap.get(this.id).getRequiredElement();
    }

    @Override
    public final List<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement> getSupportedElements() {
        return BuildEngineDetails.templateMap.get(this.id).getSupportedElements();
    }

    /**
     * @param   id              the Id to lookup
     * 
     * @return  boolean         true if the input id is a template alias
     */
    public static final boolean isTemplateAlias(
            final String id) {
        boolean result = false;
        if (id != null) {
            // Uses the same scan as getTemplateIdFromAlias but only reports whether a match
            // exists. A null id gives false.
            for (final IBuildEngineDetailsEnumeration.EngineTemplate bt : IBuildEngineDetailsEnumeration.EngineTemplate.values()) {
                if (bt.getAliasList().contains(id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @param   id              the Id to lookup
     * 
     * @return  boolean         true if the input id is a known template
     */
    public static final boolean isTemplateValid(
            final String id) {
        // Checks registered ids only, not aliases. Resolve an alias with getTemplateIdFromAlias
        // before calling this.
        return id != null ? BuildEngineDetails.templateMap.containsKey(id) : false;
    }
}
