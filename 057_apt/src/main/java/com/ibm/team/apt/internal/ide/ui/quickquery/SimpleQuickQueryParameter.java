/*
 * Holds an immutable keyword, description and icon, and serves as the proposal value the
 * quick-query attributes return.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.ImageDescriptor;

public class SimpleQuickQueryParameter implements IQuickQueryParameter {

	private final String fKeyword;
	private final String fDescripton;
	private final ImageDescriptor fIcon;

	/**
	 * Uses the shared quick-filter parameter image as the icon.
	 */
	public SimpleQuickQueryParameter(String keyword, String descripton) {
		this(keyword, descripton, ImagePool.QUICKFILTER_PARAMETER);
	}

	public SimpleQuickQueryParameter(String keyword, String descripton, ImageDescriptor icon) {
		fKeyword = keyword;
		fDescripton = descripton;
		fIcon = icon;
	}

	public String getKeyword() {
		return fKeyword;
	}

	public String getDescription() {
		return fDescripton;
	}

	public ImageDescriptor getIcon() {
		return fIcon;
	}
}
