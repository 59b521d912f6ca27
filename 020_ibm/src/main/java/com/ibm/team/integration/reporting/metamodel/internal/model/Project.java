/*
 * Models a reporting project as an id, a name, a config-support setting and a set of project type
 * codes. The constructors and addProjectType turn a class or domain name into one of four type
 * codes by prefix or suffix matching, and drop names that match none. The type set then feeds the
 * list copy, the comma-joined string and the localized display name.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Project implements IProject {
    private String id;
    private String name;
    /**
     * Holds only codes returned by convertClassNameOrDomainNameToTypeName. Because it is a
     * HashSet, repeats collapse and iteration order, which both string methods follow, is
     * unspecified.
     */
    private Set<String> projectTypes = new HashSet<String>();
    
    private ConfigSupport configSupport;
    
    public Project(String id, String name, String classOrDomainName) {
        this(id, name, classOrDomainName, ConfigSupport.Compatible);
        
    }
    
    public Project(String id, String name, String classOrDomainName, ConfigSupport configSupport) {
        this.id = id;
        this.name = name;
        // A null argument falls back to Compatible, so getConfigSupport never returns null,
        // because the field is set only here.
        this.configSupport = configSupport != null ? configSupport : ConfigSupport.Compatible;
        // A null or unmatched name adds no type and leaves the set empty, which the string methods
        // report as unknown.
        if (classOrDomainName != null) {
            String projectType = convertClassNameOrDomainNameToTypeName(classOrDomainName);
            if (projectType != null) {
                projectTypes.add(projectType);
            }
        }
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name=name;
    }
    
    public ConfigSupport getConfigSupport() {
        return configSupport;
    }
    
    public List<String> getProjectTypes() {
        // Returns a fresh list each call, so changes made by callers do not reach the internal
        // set.
        List<String> types = new ArrayList<String>();
        types.addAll(projectTypes);
        return types;
    }
    
    public String getProjectTypesAsString() {
        StringBuilder buf = new StringBuilder();
        // An empty set yields the PROJECT_TYPE_UNKNOWN constant rather than an empty string. Two
        // types give both codes joined by a bare comma in set order.
        if (projectTypes.size() != 0) {
            for (String projectType : projectTypes) {
                if (buf.length() > 0) {
                    buf.append(',');
                }
                buf.append(projectType);
            }
        } else {
            buf.append(QueryBuilderConstants.PROJECT_TYPE_UNKNOWN);
        }
        return buf.toString();
    }


    /**
     * Uses the same mapping as the constructor. Adding a name that maps to a type already present
     * changes nothing.
     */
    public void addProjectType(String classOrDomainName) {
        if (classOrDomainName != null) {
            String projectType = convertClassNameOrDomainNameToTypeName(classOrDomainName);
            if (projectType != null) {
                projectTypes.add(projectType);
            }
        }
    }
    
    public String getDisplayName(Locale locale) {
        // The name must be non-null, because the StringBuilder(String) constructor throws
        // NullPointerException on null. Output looks like "Alpha - " followed by the labels.
        StringBuilder displayName = new StringBuilder(name).append(" - "); //$NON-NLS-1$      
        if (projectTypes.size() != 0) {
            boolean addSeparator = false;
            for (String projectType : projectTypes) {
                if (addSeparator) {
                    displayName.append(", "); //$NON-NLS-1$
                }
                // Each type picks its message key, defaulting to the unknown label when the code
                // matches none of the four constants.
                String key = "WebUI_Project_Unknown"; //$NON-NLS-1$
                if (projectType.equals(QueryBuilderConstants.PROJECT_TYPE_CM)) {
                    key = "WebUI_Project_CM"; //$NON-NLS-1$
                } else {
                    if (projectType.equals(QueryBuilderConstants.PROJECT_TYPE_QM)) {
                        key = "WebUI_Project_QM"; //$NON-NLS-1$
                    } else {
                        if (projectType.equals(QueryBuilderConstants.PROJECT_TYPE_RM)) {
                            key = "WebUI_Project_RM"; //$NON-NLS-1$
                        } else {
                            if(projectType.equals(QueryBuilderConstants.PROJECT_TYPE_GC)) {
                                key = "WebUI_Project_GC"; //$NON-NLS-1$    
                            }
                        }
                    }
                }
                // Labels are joined with ", ", unlike the bare comma in getProjectTypesAsString.
                displayName.append(SGSMessages.getClientString(key, locale));       
                addSeparator = true;
            }
        } else {
            displayName.append(SGSMessages.getClientString("WebUI_Project_Unknown", locale)); //$NON-NLS-1$
        }
        return displayName.toString();
    }
    
    private String convertClassNameOrDomainNameToTypeName(String classOrDomainName) {
        // Tests run in the order CM, QM, RM, GC, and the first match wins, so a name fitting
        // several patterns gets the earliest type. For example, a domain ending in "/qm#" maps to
        // PROJECT_TYPE_QM. Matching is case-sensitive.
        if (classOrDomainName.startsWith(QueryBuilderConstants.PROJECT_TYPE_CM) || classOrDomainName.endsWith("/cm#")) { //$NON-NLS-1$
            return QueryBuilderConstants.PROJECT_TYPE_CM;
        } else {
            if (classOrDomainName.startsWith(QueryBuilderConstants.PROJECT_TYPE_QM) || classOrDomainName.endsWith("/qm#")) { //$NON-NLS-1$
                return QueryBuilderConstants.PROJECT_TYPE_QM;
            } else {
                if (classOrDomainName.startsWith(QueryBuilderConstants.PROJECT_TYPE_RM) || classOrDomainName.endsWith("/rm#")) { //$NON-NLS-1$
                    return QueryBuilderConstants.PROJECT_TYPE_RM;
                } else {
                    if (classOrDomainName.startsWith(QueryBuilderConstants.PROJECT_TYPE_GC) || classOrDomainName.endsWith("/config#")) { //$NON-NLS-1$
                        return QueryBuilderConstants.PROJECT_TYPE_GC;    
                    }
                }
            }
        }
        return null;
    }

}
