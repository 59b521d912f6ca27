/*
 * Lists the sample's work item categories as predefined artifacts, each with a path-style id built
 * from its parent's id and a localized name from Messages. isInstance matches a repository
 * category by comparing that path with the category's id string.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.constants;

import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.sample.money.internal.constants.Messages;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.IPredefinedArtifact;

public enum Category implements IPredefinedArtifact<ICategory> {
	
	/**
	 * JKE is the root and must stay declared first, because the other constants read its id in
	 * their constructors.
	 */
	JKE("JKE", Messages.Category_JKE_NAME, null), //$NON-NLS-1$
	DATABASE("Database", Messages.Category_DATABASE_NAME, JKE), //$NON-NLS-1$
	BANKING_LOGIC("Banking Logic", Messages.Category_BANKING_LOGIC_NAME, JKE), //$NON-NLS-1$
	C_UI("C# UI", Messages.Category_C_SHARP_UI_NAME, JKE), //$NON-NLS-1$
	JAVA_UI("Java UI", Messages.Category_JAVA_UI_NAME, JKE), //$NON-NLS-1$
	WEB_UI("Web UI", Messages.Category_WEB_UI_NAME, JKE), //$NON-NLS-1$
	BUILD("Build", Messages.Category_BUILD_NAME, JKE), //$NON-NLS-1$
	PREREQUISITES("Prerequisites", Messages.Category_PREREQUISITES_NAME, JKE), //$NON-NLS-1$
	BRM("BRM", Messages.Category_BRM_NAME, JKE), //$NON-NLS-1$
	EEM("EEM", Messages.Category_EEM_NAME, JKE), //$NON-NLS-1$
	RELENG("RelEng", Messages.Category_RELENG_NAME, JKE), //$NON-NLS-1$
	MOBILE("Mobile", Messages.Category_MOBILE, JKE); //$NON-NLS-1$

	private final static String CATEGORY_SEPARATOR= "/"; //$NON-NLS-1$
	
	private final String fId;
	private final String fName;

	Category(String id, String name, Category parent) {
		// A child id joins the parent id, the separator and its own id, so DATABASE becomes
		// JKE/Database and C_UI becomes JKE/C# UI; a constant without a parent keeps its id
		// unchanged.
		this.fId= parent != null ? new StringBuilder(String.valueOf(parent.getId()))
			.append(CATEGORY_SEPARATOR)
			.append(id).toString() : id;
		this.fName= name;
	}

	public String getId() {
		return fId;
	}
	
	@Override
	public String getName() {
		return fName;
	}

	@Override
	public boolean isInstance(ICategory artifact) {
		return fId.equals(artifact.getCategoryId().toString());
	}
}
