/*
 * Supplies the team navigator with a domain whose members are team repository objects, plus a tree
 * content provider and label provider that are built on first request and cached in fields. The
 * content provider is given this domain so it can treat the domain as the parent node of the
 * repositories. dispose releases both providers before the superclass cleanup.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;

public class RepositoryDomain extends Domain {
	
	private ITreePathLabelProvider fLabelProvider;
	private ITreePathContentProvider fContentProvider;
	
	@Override
	public boolean contains(Object element) {
		return element instanceof ITeamRepository;
	}

	@Override
	public ITreePathContentProvider getContentProvider() {
		// The provider is built once and reused until dispose clears the field.
		if (fContentProvider == null) {
			fContentProvider = new RepositoryDomainContentProvider(this);
		}
		return fContentProvider;
	}
	
	@Override
	public ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = new DecoratingLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()), null);
		}
		return fLabelProvider;
	}
	
	@Override
	public void dispose() {
		if (fLabelProvider != null) {
			fLabelProvider.dispose();
			// Clearing the field lets a later getter call build a fresh provider instead of
			// returning a disposed one.
			fLabelProvider = null;
		}
		if (fContentProvider != null) {
			fContentProvider.dispose();
			fContentProvider = null;
		}
		super.dispose();
	}
}
