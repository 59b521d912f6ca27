/*
 * Wraps an IConfiguration so script-facing code reads it through the ConfigurationParameters
 * interface, forwarding string and identifier lookups straight to the wrapped object. Child
 * configurations are wrapped on the first request and cached. Lookups by type then scan that
 * cached list, matching on each child's element name.
 */
package com.ibm.team.workitem.shared.common.internal.scripting.facades;

import com.ibm.team.workitem.api.common.providers.ConfigurationParameters;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationAPIType implements ConfigurationParameters {

    private final IConfiguration fSubject;
    /**
     * Cached wrappers for the subject's children. It stays null until the first getChildren()
     * call, and after that the list is built once and never rebuilt.
     */
    private List<ConfigurationParameters> fChildren;

    public ConfigurationAPIType(IConfiguration subject) {
        fSubject = subject;
    }

    @Override
    public ConfigurationParameters getChild(String type) {
        List<ConfigurationParameters> children = getChildren(type);
        // Returns the first child in the subject's order whose element name matches, or null when
        // none matches.
        return children.size() > 0 ? children.get(0) : null;
    }

    @Override
    public List<ConfigurationParameters> getChildren(String type) {
        List<ConfigurationParameters> children = new ArrayList<ConfigurationParameters>();
        for (ConfigurationParameters configuration : getChildren()) {
            // The cast holds because getChildren() fills the list only with ConfigurationAPIType
            // instances.
            if (((ConfigurationAPIType) configuration).getSubject().getElementName().equals(type)) {
                children.add(configuration);
            }
        }
        return children;
    }

    @Override
    public List<ConfigurationParameters> getChildren() {
        if (fChildren == null) {
            List<ConfigurationParameters> children = new ArrayList<ConfigurationParameters>();
            for (IConfiguration configuration : getSubject().getChildren()) {
                children.add(new ConfigurationAPIType(configuration));
            }
            fChildren = children;
        }
        return fChildren;
    }

    @Override
    public String getString(String parameter) {
        return getSubject().getString(parameter);
    }

    @Override
    public String getStringDefault(String parameter, String defaultValue) {
        String value = getSubject().getString(parameter);
        // Only a null result falls back to defaultValue; any non-null string from the subject is
        // returned unchanged.
        return value == null ? defaultValue : value;
    }

    @Override
    public String getIdentifier() {
        return getSubject().getIdentifier();
    }

    protected IConfiguration getSubject() {
        return fSubject;
    }

}
