/*
 * Reads a component mapping XML document whose root component_mapping holds component elements,
 * each holding includePackage elements, and records which component owns each package. The base
 * class drives the SAX callbacks: getContextForElement maps tag names to states, the two validity
 * checks enforce the nesting, and startChildElement runs only for elements that pass them.
 * Starting a component records its name, and each includePackage inside it uses that name as the
 * owner, so the result depends on this order. addPackageMapping sends each package name to an
 * exact-name table, a prefix table or the single default component.
 */
package com.ibm.team.build.internal.parser;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a component mapping file into package-to-component mappings.
 */
public class ComponentMapParser extends AbstractParserHandlerBase {

    /**
     * Set when a component starts and kept until the next one; each includePackage is mapped to
     * whatever value this holds at that moment.
     */
    private String fCurrentComponentName = null;

    /**
     * Exact names and wildcard prefixes are kept apart: for example, a.b lands in the first table,
     * while a.b.* lands in the second under the key a.b.
     */
    Hashtable<String, String> fPackageNameToComponentMappings = new Hashtable<String, String>();
    Hashtable<String, String> fPackagePrefixToComponentMappings = new Hashtable<String, String>();
    private String fDefaultComponentName = null;

    /**
     * XML Tag name constants
     */
    public static final String TAG_COMPONENT_MAPPING = "component_mapping"; //$NON-NLS-1$
    public static final String TAG_COMPONENT = "component"; //$NON-NLS-1$
    public static final String TAG_NAME = "name"; //$NON-NLS-1$

	public static final String TAG_INCLUDE_PACKAGE = "includePackage"; //$NON-NLS-1$
    
	/**
	 * The states of component mapping parsing
	 */
	protected enum MappingContextType implements ContextType {
		PARSING_COMPONENT_MAPPING, PARSING_COMPONENT, PARSING_INCLUDE_PACKAGE
	}

    public ComponentMapParser(File mappingFile) {
		super(mappingFile);
	}

	public String getDefaultComponentName() {
        return fDefaultComponentName;

    }

    /**
     * Returns the parser's own table, so later parsing or caller changes show through.
     */
    public Hashtable<String, String> getPackageNameToComponentMappings() {
        return fPackageNameToComponentMappings;
    }

    public Hashtable<String, String> getPackagePrefixToComponentMappings() {
        return fPackagePrefixToComponentMappings;
    }

	@Override
	public void startChildElement(Attributes attributes) throws SAXException, SkipElementException {

        // The base class reaches this only for elements that passed the nesting checks, so the
        // cast holds; the root needs no work and has no case.
        switch ((MappingContextType)getCurrentContext()) {
        case PARSING_COMPONENT: {
            // Because necessary is set, a missing or empty name throws SkipElementException, so
            // the base class ignores this component and its packages instead of mapping them to
            // the previous name.
            fCurrentComponentName = getRequiredAttribute(attributes, TAG_NAME, true);
            break;
        } case PARSING_INCLUDE_PACKAGE: {
            // An empty name is accepted and becomes an exact mapping for the empty package name;
            // only a missing attribute skips the element.
            String packageName = getRequiredAttribute(attributes, TAG_NAME, true, true);
            addPackageMapping(packageName);
            break;
        }}

	}

    protected String getCurrentComponentName() {
        return fCurrentComponentName;
    }

    @Override
    protected ContextType getValidChildElementContext(ContextType childContext, ContextType parentContext) {
        // Allowed nesting is component_mapping, then component, then includePackage; any other
        // pair yields null, which the base class reports as unexpected and then ignores.
        switch ((MappingContextType)parentContext) {
        case PARSING_COMPONENT_MAPPING: {
            if (childContext != MappingContextType.PARSING_COMPONENT) {
                return null;
            }
            break;
        } case PARSING_COMPONENT: {
            if (childContext != MappingContextType.PARSING_INCLUDE_PACKAGE) {
                return null;
            }
            break;
        } case PARSING_INCLUDE_PACKAGE: {
            return null;
        }}
        return childContext;
    }

    @Override
    protected ContextType getValidRootElementContext(ContextType rootContext) throws SAXParseException {
        if (rootContext != MappingContextType.PARSING_COMPONENT_MAPPING) {
            return null;
        }
        return rootContext;
    }

    @Override
    protected ContextType getContextForElement(String elementName) {
        if (elementName.equals(TAG_COMPONENT)) {
            return MappingContextType.PARSING_COMPONENT;
        } else if (elementName.equals(TAG_COMPONENT_MAPPING)) {
            return MappingContextType.PARSING_COMPONENT_MAPPING;
        } else if (elementName.equals(TAG_INCLUDE_PACKAGE)) {
            return MappingContextType.PARSING_INCLUDE_PACKAGE;
        }
        return null;
    }

    protected void addPackageMapping(String packageName) throws SAXException {
        boolean prefix = false;
        // Both a.b.* and a.b* reduce to the prefix key a.b; this check comes first so the dot is
        // trimmed as well.
        if (packageName.endsWith(".*")) { //$NON-NLS-1$
            // Trim the .* and make it a prefix
            packageName = packageName.substring(0, packageName.length() - 2);
            prefix = true;
        } else if (packageName.endsWith("*")) { //$NON-NLS-1$
            if (packageName.length() == 1) {
                // The default component - check it's not already set to another component
                if (fDefaultComponentName != null && !getCurrentComponentName().equals(fDefaultComponentName)) {
                    throw new SAXException(NLS.bind(ParserMessages.ComponentMapRegistry_DUPLICATE_PACKAGE, new String[]{packageName, fDefaultComponentName, getCurrentComponentName()}));
                }
                // Just set default and return
                fDefaultComponentName = getCurrentComponentName();
                return;
            } else {
                // Trim the * and make it a prefix
                packageName = packageName.substring(0, packageName.length() - 1);
                prefix = true;
            }
        }
        
        if (prefix) {
            // A key already owned by the current component is a harmless repeat; a different owner
            // is a conflict and aborts parsing.
            if (fPackagePrefixToComponentMappings.containsKey(packageName)) {
                if (!fPackagePrefixToComponentMappings.get(packageName).equals(getCurrentComponentName())) {
                    throw new SAXException(NLS.bind(ParserMessages.ComponentMapRegistry_DUPLICATE_PACKAGE, new String[]{packageName + ".*", fPackagePrefixToComponentMappings.get(packageName), getCurrentComponentName()})); //$NON-NLS-1$ 
                }
            } else {
                fPackagePrefixToComponentMappings.put(packageName, getCurrentComponentName());
            }
        } else {
            if (fPackageNameToComponentMappings.containsKey(packageName)) {
                if (!fPackageNameToComponentMappings.get(packageName).equals(getCurrentComponentName())) {
                    throw new SAXException(NLS.bind(ParserMessages.ComponentMapRegistry_DUPLICATE_PACKAGE, new String[]{packageName, fPackageNameToComponentMappings.get(packageName), getCurrentComponentName()}));
                }
            } else {
                fPackageNameToComponentMappings.put(packageName, getCurrentComponentName());
            }
        }
    }

    @Override
    public void endChildElement() {
        // Nothing to do at the end of an element
    }
}
