package com.ibm.team.dashboard.service.internal.registry;

/**
 * Plain holder for one dashboard template. The type constants are compared with equals against the
 * type attribute of dashboard-template elements, so the case must match.
 */
public class Template {
	
	/**
	 * The template applies to contributor scoped dashboards.
	 */
	public static final String TYPE_CONTRIBUTOR = "contributor"; //$NON-NLS-1$
	
	/**
	 * The template applies to team scoped dashboards.
	 */
	public static final String TYPE_TEAM = "team"; //$NON-NLS-1$
	
	/**
	 * The template applies to project scoped dashboards.
	 */
	public static final String TYPE_PROJECT = "project"; //$NON-NLS-1$
	
	/**
	 * The template applies to mini dashboards.
	 */
	public static final String TYPE_MINI = "mini"; //$NON-NLS-1$
	
	// Following are various template variables that can be used when supplying the content for a template.
	
	/** dashboard url */
	public static final String VAR_DASHBOARD = "dashboard"; //$NON-NLS-1$
	
	/** project area item id for the project scope */ 
	public static final String VAR_PROJECT_ITEM_ID = "project-item-id"; //$NON-NLS-1$
	
	/** the item id for the scope */
	public static final String VAR_SCOPE = "scope"; //$NON-NLS-1$
	
	/** the scope name path */ 
	public static final String VAR_SCOPE_PATH = "scope-path"; //$NON-NLS-1$
	
	/** viewlet definition url */
	public static final String VAR_VIEWLET_DEFINITION_URL = "viewlet-definition-url"; //$NON-NLS-1$
	
	/** viewlet definition jts url */
	public static final String VAR_VIEWLET_DEFINITION_JTS_URL = "viewlet-definition-jts-url"; //$NON-NLS-1$ 
	
	/** viewlet icon url */
	public static final String VAR_VIEWLET_ICON_URL = "viewlet-icon-url"; //$NON-NLS-1$
	
	/** viewlet icon jts url */
	public static final String VAR_VIEWLET_ICON_JTS_URL = "viewlet-icon-jts-url"; //$NON-NLS-1$
	
	/** The scope url */ 
	public static final String VAR_SCOPE_URL = "scope-url"; //$NON-NLS-1$
	
	/**
	 * All three stay null until set. Nothing here checks them.
	 */
	private String name, id, content;

	public String getContent() {
		return this.content;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Set the <code>content</code> for the template.
	 * 
	 * @param content
	 *            The new content to use for this template
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Set the <code>id</code> for the template extension.
	 * 
	 * @param id
	 *            The new id to use for this template
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Set the <code>name</code> for the template extension.
	 * 
	 * @param name
	 *            The new name to use for this template
	 */
	public void setName(String name) {
		this.name = name;
	}
}
