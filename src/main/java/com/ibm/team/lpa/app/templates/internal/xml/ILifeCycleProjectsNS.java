package com.ibm.team.lpa.app.templates.internal.xml;

/**
 * Define constants representing namespace and values of lifecycle project metadata definitions. 
 */
public interface ILifeCycleProjectsNS {
    
    /** namespace */
    static final public String LPA_NS = "http://galbenia.net/xmlns/foundation/lpa/1.0/"; //$NON-NLS-1$
    
    /** id assigned to the element meant to be referenced by other elements */
    static final public String LPA_ID = "id"; //$NON-NLS-1$
    
    /** reference to another element previously defined */
    static final public String LPA_REF = "ref"; //$NON-NLS-1$

    /** reference to another element previously defined */
    static final public String LPA_RELATION = "relation"; //$NON-NLS-1$

    /** Root element that holds a project and team area element. */
    static final public String LPA_TEMPLATE = "template"; //$NON-NLS-1$

    /** Description of template */
    static final public String LPA_DESCRIPTION = "description"; //$NON-NLS-1$

    /** Root element that holds translations of templates (name, description, etc..) */
    static final public String LPA_LOCALES = "locales"; //$NON-NLS-1$

    /** Element for a specific locale */
    static final public String LPA_LOCALE = "locale"; //$NON-NLS-1$

    /** Version of a template */
    static final public String LPA_VERSION = "version"; //$NON-NLS-1$

    /** Domain that a template applies to */
    static final public String LPA_DOMAIN = "domain"; //$NON-NLS-1$

    /** Root element that holds project area description */
    static final public String LPA_PROJECT_AREAS = "projectAreas"; //$NON-NLS-1$

    /** Element that holds details for a single project area */
    static final public String LPA_PROJECT_AREA = "projectArea"; //$NON-NLS-1$
    
    /** Root element that holds team area description */
    static final public String LPA_TEAM_AREAS = "teamAreas"; //$NON-NLS-1$

    /** Element that holds details for a single team area */
    static final public String LPA_TEAM_AREA = "teamArea"; //$NON-NLS-1$

    /** Root element that holds the life cycle project context */
    static final public String LPA_CONTEXT = "lifeCycleProjectContext";  //$NON-NLS-1$
    
    /** The context of an linked element */
    static final public String LPA_CONTEXT_ATTR = "context"; //$NON-NLS-1$

    /** Root element that holds projects description */
    static final public String LPA_PROJECTS = "lifeCycleProjects"; //$NON-NLS-1$

    /** Element that holds details for a single project */
    static final public String LPA_PROJECT = "lifeCycleProject"; //$NON-NLS-1$

    /** Root element that holds process template entries */
    static final public String LPA_PROCESS_TEMPLATES = "processTemplates"; //$NON-NLS-1$

    /** Element that holds a process template entry */
    static final public String LPA_PROCESS_TEMPLATE = "processTemplate"; //$NON-NLS-1$

    /** Root element that holds project template entries */
    static final public String LPA_PROJECT_TEMPLATES = "projectTemplates"; //$NON-NLS-1$

    /** Element that holds a project template entry */
    static final public String LPA_PROJECT_TEMPLATE = "projectTemplate"; //$NON-NLS-1$

    /** Root element that holds project area association entries */
    static final public String LPA_PROJECT_AREA_ASSOCIATIONS = "projectAreaAssociations"; //$NON-NLS-1$
 
    /** Element that holds project area association entry */
    static final public String LPA_PROJECT_AREA_ASSOCIATION = "projectAreaAssociation"; //$NON-NLS-1$

    /** SourceDomain of a project area association */
    static final public String LPA_SOURCE_DOMAIN = "sourceDomain"; //$NON-NLS-1$
    
    /** TargetDomain of a project area association */
    static final public String LPA_TARGET_DOMAIN = "targetDomain"; //$NON-NLS-1$
    
    /** LinkType of a project area association */
    static final public String LPA_LINK_TYPE = "linkType"; //$NON-NLS-1$
    
    /** Root element that holds user role entries */
    static final public String LPA_MEMBERS = "members"; //$NON-NLS-1$

    /** Element that holds user role entry or simply references to a role entry. */
    static final public String LPA_MEMBER = "member"; //$NON-NLS-1$
    
    /** Root element that holds administrator entries */
    static final public String LPA_ADMINISTRATORS = "administrators"; //$NON-NLS-1$

    /** Element that holds administrator entry or simply references to a administrator entry. */
    static final public String LPA_ADMINISTRATOR = "administrator"; //$NON-NLS-1$

    /** Root element that holds role entries */
    static final public String LPA_ROLES = "roles"; //$NON-NLS-1$
    
    /** Element that holds role entry or simply references to a role entry. */
    static final public String LPA_ROLE = "role"; //$NON-NLS-1$

    /** Element that holds the configuration of a entry. It may combine roleRules. */
    static final public String LPA_CONFIG = "configuration"; //$NON-NLS-1$

    /** Basic Role rule that defines a new rule (using source and target roles) */
    static final public String LPA_ROLE_RULE = "roleRule"; //$NON-NLS-1$

    /** sourceRole of a member, administrator or roleRule entry */
    static final public String LPA_SOURCE_ROLE = "sourceRole"; //$NON-NLS-1$
    
    /** targetRole of a member, administrator or roleRule entry */
    static final public String LPA_TARGET_ROLE = "targetRole"; //$NON-NLS-1$
    
    /** count of iterations a global default configuration is tried to be started */
    static final public String LPA_GC_COUNT = "count"; //$NON-NLS-1$
}
