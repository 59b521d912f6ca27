/*
 * Hands out a new SvnLabelProvider for each request, from one lazily created factory instance.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.view;

import com.ibm.team.jface.labelProviders.ITypeLabelProviderFactory;

import org.eclipse.jface.viewers.IViewerLabelProvider;

public class SvnLabelProviderFactory implements ITypeLabelProviderFactory {
	private static SvnLabelProviderFactory instance;

	public static SvnLabelProviderFactory getInstance() {
		if (instance == null) {
			instance = new SvnLabelProviderFactory();
		}
		return instance;
	}

	/**
	 * Each provider keeps its own listener registrations, so each must be disposed separately.
	 */
	public IViewerLabelProvider createTypeLabeler() {
		return new SvnLabelProvider();
	}
}
