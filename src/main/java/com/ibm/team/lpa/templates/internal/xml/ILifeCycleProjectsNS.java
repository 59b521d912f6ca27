/*
 * Defines the namespace URI and the attribute and element local names of the life cycle project
 * template vocabulary. Most element names come in pairs: a plural container and its singular
 * child. TemplateParser matches an element by its namespace URI followed directly by its local
 * name, so a name such as description here stays distinct from the same local name in the Dublin
 * Core namespace.
 */
package com.ibm.team.lpa.templates.internal.xml;

public interface ILifeCycleProjectsNS
{

    /* Name Space of Life Cycle Projects */
    public static final String LPA_NS = "http://galbenia.net/xmlns/foundation/lpa/1.0/"; //$NON-NLS-1$

    // Ids of attributes
    public static final String LPA_ID = "id"; //$NON-NLS-1$
    public static final String LPA_REF = "ref"; //$NON-NLS-1$
    public static final String LPA_RELATION = "relation"; //$NON-NLS-1$

    // Ids of elements
    public static final String LPA_TEMPLATE = "template"; //$NON-NLS-1$
    public static final String LPA_DESCRIPTION = "description"; //$NON-NLS-1$
    public static final String LPA_LOCALES = "locales"; //$NON-NLS-1$
    public static final String LPA_LOCALE = "locale"; //$NON-NLS-1$
    public static final String LPA_VERSION = "version"; //$NON-NLS-1$
    public static final String LPA_DOMAIN = "domain"; //$NON-NLS-1$

    /**
     * For example, a projectAreas element is keyed as LPA_NS followed directly by projectAreas,
     * with no separator, because LPA_NS already ends in a slash.
     */
    public static final String LPA_PROJECT_AREAS = "projectAreas"; //$NON-NLS-1$
    public static final String LPA_PROJECT_AREA = "projectArea"; //$NON-NLS-1$

    public static final String LPA_TEAM_AREAS = "teamAreas"; //$NON-NLS-1$
    public static final String LPA_TEAM_AREA = "teamArea"; //$NON-NLS-1$

    /**
     * LPA_CONTEXT is an element name and LPA_CONTEXT_ATTR is an attribute name, even though the
     * constants look alike.
     */
    public static final String LPA_CONTEXT = "lifeCycleProjectContext"; //$NON-NLS-1$
    public static final String LPA_CONTEXT_ATTR = "context"; //$NON-NLS-1$

    public static final String LPA_PROJECTS = "lifeCycleProjects"; //$NON-NLS-1$
    public static final String LPA_PROJECT = "lifeCycleProject"; //$NON-NLS-1$

    public static final String LPA_PROCESS_TEMPLATES = "processTemplates"; //$NON-NLS-1$
    public static final String LPA_PROCESS_TEMPLATE = "processTemplate"; //$NON-NLS-1$

    public static final String LPA_PROJECT_TEMPLATES = "projectTemplates"; //$NON-NLS-1$
    public static final String LPA_PROJECT_TEMPLATE = "projectTemplate"; //$NON-NLS-1$

    public static final String LPA_PROJECT_AREA_ASSOCIATIONS = "projectAreaAssociations"; //$NON-NLS-1$
    public static final String LPA_PROJECT_AREA_ASSOCIATION = "projectAreaAssociation"; //$NON-NLS-1$
    public static final String LPA_SOURCE_DOMAIN = "sourceDomain"; //$NON-NLS-1$
    public static final String LPA_TARGET_DOMAIN = "targetDomain"; //$NON-NLS-1$
    public static final String LPA_LINK_TYPE = "linkType"; //$NON-NLS-1$

    public static final String LPA_MEMBERS = "members"; //$NON-NLS-1$
    public static final String LPA_MEMBER = "member"; //$NON-NLS-1$

    public static final String LPA_ADMINISTRATORS = "administrators"; //$NON-NLS-1$
    public static final String LPA_ADMINISTRATOR = "administrator"; //$NON-NLS-1$

    public static final String LPA_ROLES = "roles"; //$NON-NLS-1$
    public static final String LPA_ROLE = "role"; //$NON-NLS-1$

    /**
     * The role-rule names sit beside LPA_ROLES and LPA_ROLE but are separate constants with
     * different values, so each must be used for its own element.
     */
    public static final String LPA_CONFIG = "configuration"; //$NON-NLS-1$
    public static final String LPA_ROLE_RULE = "roleRule"; //$NON-NLS-1$
    public static final String LPA_SOURCE_ROLE = "sourceRole"; //$NON-NLS-1$
    public static final String LPA_TARGET_ROLE = "targetRole"; //$NON-NLS-1$

}
