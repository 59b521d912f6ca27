/*
 * Supplies the Subversion-specific pieces of an import wizard: a banner image loaded from a
 * plug-in bundle and the label naming the source repository kind.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.ui.AbstractImportFromOtherWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractImportFromSVNWizard extends AbstractImportFromOtherWizard {

	protected ImageDescriptor getBanner() {
		// The image is looked up by plug-in id and a path relative to that bundle, and the call
		// yields null if it is not found.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.scm.client.importz.svn", "icons/wizban/imprt_svn_dmp_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String getSourceRepositoryKind() {
		return SVNImportMessages.AbstractImportFromSVNWizard_0;
	}
}
