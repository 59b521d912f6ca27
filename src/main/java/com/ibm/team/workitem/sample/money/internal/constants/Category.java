/*
 * Defines the sample's fixed category tree as constants. Each constant holds a slash-separated
 * path id, built from its parent's path, and a localized display name read from Messages.
 * isInstance links a constant to an existing ICategory by comparing that path with the string form
 * of the category's id.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;

public enum Category implements IPredefinedArtifact<ICategory> {
	/**
	 * JKE is the only root and must stay declared before its children, because each child's
	 * constructor reads parent.getId().
	 */
	JKE("JKE", Messages.Category_JKE_NAME, null), //$NON-NLS-1$
	DATABASE("Database", Messages.Category_DATABASE_NAME, JKE), //$NON-NLS-1$
	BANKING_LOGIC("Banking Logic", Messages.Category_BANKING_LOGIC_NAME, JKE), //$NON-NLS-1$
	C_UI("C# UI", Messages.Category_C_SHARP_UI_NAME, JKE), //$NON-NLS-1$
	JAVA_UI("Java UI", Messages.Category_JAVA_UI_NAME, JKE), //$NON-NLS-1$
	WEB_UI ("Web UI", Messages.Category_WEB_UI_NAME, JKE), //$NON-NLS-1$
	BUILD("Build", Messages.Category_BUILD_NAME, JKE), //$NON-NLS-1$
	PREREQUISITES("Prerequisites", Messages.Category_PREREQUISITES_NAME, JKE), //$NON-NLS-1$
	BRM("BRM", Messages.Category_BRM_NAME, JKE), //$NON-NLS-1$
	EEM("EEM", Messages.Category_EEM_NAME, JKE), //$NON-NLS-1$
	RELENG("RelEng", Messages.Category_RELENG_NAME, JKE), //$NON-NLS-1$
	MOBILE("Mobile", Messages.Category_MOBILE, JKE); //$NON-NLS-1$

	private final static String CATEGORY_SEPARATOR = "/";
	private final String fId;
	private final String fName;

	private Category(String id, String name, Category parent) {
		// Example: DATABASE takes JKE's id, adds the separator and its own id, and gets
		// JKE/Database; a root keeps its own id unchanged.
		fId = parent != null ? new StringBuilder(parent.getId()).append(CATEGORY_SEPARATOR).append(id).toString() : id;
		fName = name;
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
