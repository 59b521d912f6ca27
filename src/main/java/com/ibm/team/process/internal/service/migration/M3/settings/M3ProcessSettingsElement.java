/*
 * Root element of a parsed settings document; it answers queries by scanning its direct children
 * for section elements and flattening what they hold. Each array getter walks getChildElements in
 * order, picks children of one section type with instanceof and concatenates their arrays. Several
 * matching sections therefore merge, and a missing section yields an empty array.
 * getInitialization returns the first match or null instead. createElement rebuilds a DOM element
 * from the name, attributes and children so that the model can serialise it.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class M3ProcessSettingsElement extends AbstractElement {

    public M3ProcessSettingsElement(AbstractElement parent, String namespaceURI, String localName, Attributes attributes, BuildContext context) {
        super(parent, namespaceURI, localName, attributes, context);
    }

    /**
     * Merges the lines of every development-lines child in child order; for example, sections
     * holding 2 and 3 lines give an array of 5.
     */
    public M3DevelopmentLineConfiguration[] getDevelopmentLines() {
        List lines = new ArrayList();
        
        // Find M3DevelopmentLinesConfiguration and collect and return its lines
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3DevelopmentLinesConfiguration) {
                M3DevelopmentLineConfiguration[] lineConfigs = ((M3DevelopmentLinesConfiguration)element).getDevelopmentLines();
                for (int i = 0; i < lineConfigs.length; i++) {
                    lines.add(lineConfigs[i]);
                }                
            }
        }
        
        return (M3DevelopmentLineConfiguration[])lines.toArray(new M3DevelopmentLineConfiguration[lines.size()]);        
    }
   
    /**
     * Takes role elements from the development-lines sections only; those in static configurations
     * come from getStaticRoleElements.
     */
    public M3RoleElement[] getRoleElements() {
        List allRoleElements = new ArrayList();
        
        // Find M3DevelopmentLinesConfiguration and collect and return its role elements
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3DevelopmentLinesConfiguration) {
                M3RoleElement[] roleElements = ((M3DevelopmentLinesConfiguration)element).getRoleElements();
                for (int i = 0; i < roleElements.length; i++) {
                    allRoleElements.add(roleElements[i]);
                }                
            }
        }
        
        return (M3RoleElement[])allRoleElements.toArray(new M3RoleElement[allRoleElements.size()]);        
    }
   
    /**
     * Collects definitions from all role-definitions children; the result is empty, not null, when
     * none are present.
     */
    public M3RoleDefinition[] getRoles() {
        List allRoles = new ArrayList();
        
        // Find M3RoleDefinitions and collect and return its roles
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3RoleDefinitions) {
                M3RoleDefinition[] roles = ((M3RoleDefinitions)element).getRoleDefinitions();
                for (int i = 0; i < roles.length; i++) {
                    allRoles.add(roles[i]);
                }                
            }
        }
        
        return (M3RoleDefinition[])allRoles.toArray(new M3RoleDefinition[allRoles.size()]);        
    }
 
    /**
     * Only the first initialization child counts and any later ones are ignored; null means none
     * was parsed.
     */
    public M3Initialization getInitialization() {
        // Find M3Initialization and returns it
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3Initialization) {
               return (M3Initialization)element;
            }
        }
        return null;        
    }
 
    /**
     * Gathers configurations that sit directly in static-configurations sections; configurations
     * held inside their role elements are reached through getStaticRoleElements instead.
     */
    public M3ProcessConfiguration[] getStaticProcessConfigurations() {
        List allConfigurations = new ArrayList();
        
        // Find M3StaticConfigurations and collect and return its configurations
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3StaticConfigurations) {
                M3ProcessConfiguration[] configuration = ((M3StaticConfigurations)element).getProcessConfigurations();
                for (int i = 0; i < configuration.length; i++) {
                    allConfigurations.add(configuration[i]);
                }                
            }
        }
        
        return (M3ProcessConfiguration[])allConfigurations.toArray(new M3ProcessConfiguration[allConfigurations.size()]);        
    }
    
    /**
     * Role elements that are direct children of static-configurations sections, merged across
     * sections in child order.
     */
    public M3RoleElement[] getStaticRoleElements() {
        List allRoleElements = new ArrayList();
        
        // Find M3StaticConfigurations and collect and return its role elements
        for (Iterator iter = getChildElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof M3StaticConfigurations) {
                M3RoleElement[] roleElements = ((M3StaticConfigurations)element).getRoleElements();
                for (int i = 0; i < roleElements.length; i++) {
                    allRoleElements.add(roleElements[i]);
                }                
            }
        }
        
        return (M3RoleElement[])allRoleElements.toArray(new M3RoleElement[allRoleElements.size()]);        
    }
    

    /**
     * Builds an element owned by the given document: the tag from getName, the attributes through
     * addAttributes, then each child through appendElement. The returned element is not attached
     * to the document here.
     */
    public Element createElement(Document document) {
        Element element = document.createElement(getName());
        addAttributes(element);
        for (Iterator childIter = getChildElements().iterator(); childIter.hasNext();) {
            ((AbstractElement)childIter.next()).appendElement(element, document);    
        }
        return element;
    }

}
