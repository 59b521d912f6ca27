/*
 * Looks up dashboard template elements by their type attribute and, for contributor templates, by
 * their id. Two sources feed the lookup: the elements of a process configuration and the elements
 * contributed to an extension point in the platform extension registry. Both are wrapped into
 * IStructuredElement arrays, so the same private search loops serve either source. The scoped
 * lookup searches the configuration first and uses the registry only when the configuration yields
 * nothing.
 */
package com.ibm.team.dashboard.service.internal.legacy;

import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.service.internal.registry.ProcessConfigurationElementWrapper;
import com.ibm.team.process.common.IProcessConfigurationData;

import java.util.ArrayList;

import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;
import net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;

public final class LegacyTemplateRegistry
{
    /**
     * Values compared against a template's "type" attribute; the scoped search matches
     * contributor, team and project, while the public lookup by type accepts any of these strings.
     */
    public static final String TYPE_CONTRIBUTOR = "contributor"; //$NON-NLS-1$
    public static final String TYPE_TEAM = "team"; //$NON-NLS-1$
    public static final String TYPE_PROJECT = "project"; //$NON-NLS-1$
    public static final String TYPE_MINI = "mini"; //$NON-NLS-1$

    /**
     * Attribute names read from template elements; a contributor template is told apart from its
     * siblings by its id.
     */
    public static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    public static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

    /**
     * Extension point whose contributed configuration elements form the fallback source of
     * templates.
     */
    private static final String EXTENSION_POINT = "com.ibm.team.dashboard.common.templates"; //$NON-NLS-1$
    private static final String ELEMENT_TEMPLATE = "dashboard-template"; //$NON-NLS-1$
    private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$

    /**
     * Searches only the extension registry and returns the first template whose type equals the
     * argument, or null when none does; type must be non-null because equals is called on it.
     */
    public static final IStructuredElement getTemplate(String type)
    {
        IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();
        IConfigurationElement[] configElems = registry.getConfigurationElementsFor(EXTENSION_POINT);
        IStructuredElement[] elems = RegistryElementWrapper.wrap(configElems);
        return findTemplate(type, elems);
    }

    /**
     * A configuration match wins even if the registry holds one too; for example, a
     * TEAM_AREA_LITERAL request with no team template in configData returns the registry's team
     * template, or null if the registry has none either.
     */
    public static final IStructuredElement getTemplate(Scope scope, String templateId, IProcessConfigurationData configData)
    {
        // Try the configuration first
        if (configData != null)
        {
            IStructuredElement[] elems = ProcessConfigurationElementWrapper.wrap(configData.getElements());
            IStructuredElement elem = findTemplate(scope, templateId, elems);
            if (elem != null)
            {
                return elem;
            }
        }

        // Fall back to the extension
        IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();
        IConfigurationElement[] configElems = registry.getConfigurationElementsFor(EXTENSION_POINT);
        IStructuredElement[] elems = RegistryElementWrapper.wrap(configElems);
        return findTemplate(scope, templateId, elems);
    }

    /**
     * Expects a non-null configData; only the configuration is searched, never the registry.
     */
    public static final IStructuredElement[] getNamedTemplates(IProcessConfigurationData configData)
    {
        IStructuredElement[] elems = ProcessConfigurationElementWrapper.wrap(configData.getElements());
        ArrayList templates = new ArrayList();
        for (int i = 0; i < elems.length; i++)
        {
            IStructuredElement elem = elems[i];
            if (elem.getName().equals(ELEMENT_TEMPLATE))
            {
                String type = elem.getAttribute(ATTRIBUTE_TYPE);
                if (TYPE_CONTRIBUTOR.equals(type))
                {
                    String id = elem.getAttribute(ATTRIBUTE_ID);
                    // A contributor template without an id cannot be picked by name, so it is left
                    // out of the named list.
                    if (id != null)
                    {
                        templates.add(elem);
                    }
                }
            }
        }

        // Only return named templates if there is more than one to
        // choose from.
        if (templates.size() < 2)
        {
            templates.clear();
        }

        return (IStructuredElement[]) templates.toArray(new IStructuredElement[templates.size()]);
    }

    /**
     * Returns the first match in array order, so when several elements share a type the earlier
     * one is used.
     */
    private static final IStructuredElement findTemplate(String type, IStructuredElement[] elems)
    {
        for (int i = 0; i < elems.length; i++)
        {
            IStructuredElement elem = elems[i];
            if (elem.getName().equals(ELEMENT_TEMPLATE))
            {
                String templateType = elem.getAttribute(ATTRIBUTE_TYPE);
                if (type.equals(templateType))
                {
                    return elem;
                }
            }
        }

        return null;
    }

    /**
     * Other scopes, or a type with no rule for the given scope, never match, and the loop ends
     * with null.
     */
    private static final IStructuredElement findTemplate(Scope scope, String templateId,
        IStructuredElement[] elems)
    {
        for (int i = 0; i < elems.length; i++)
        {
            IStructuredElement elem = elems[i];
            if (elem.getName().equals(ELEMENT_TEMPLATE))
            {
                String type = elem.getAttribute(ATTRIBUTE_TYPE);
                if (type != null)
                {
                    if ((scope == Scope.CONTRIBUTOR_LITERAL)
                        && (type.equals(TYPE_CONTRIBUTOR)))
                    {
                        String id = elem.getAttribute(ATTRIBUTE_ID);
                        if (templateId == null)
                        {
                            // The request is for a template that doesn't have
                            // an ID so return the first one that is found.
                            return elem;
                        }
                        else if ((id != null) && (templateId.equals(id)))
                        {
                            return elem;
                        }
                    }
                    else if (((scope == Scope.TEAM_AREA_LITERAL) && (type.equals(TYPE_TEAM)))
                        || ((scope == Scope.PROJECT_AREA_LITERAL) && (type.equals(TYPE_PROJECT))))
                    {
                        return elem;
                    }
                }
            }
        }
        return null;
    }

}
