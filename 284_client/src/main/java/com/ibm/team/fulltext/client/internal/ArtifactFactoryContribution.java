/*
 * Creates the artifact factory named by this extension element's "class" attribute on first use
 * and keeps it. If creation fails, the error is logged and the contribution is disabled, so later
 * calls return null without trying again.
 */
package com.ibm.team.fulltext.client.internal;

import com.ibm.team.fulltext.client.IInformationArtifactFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ArtifactFactoryContribution {
	private IInformationArtifactFactory fFactory;
	private final IConfigurationElement fElement;
	private boolean fDisableContribution = false;
	
	public ArtifactFactoryContribution(IConfigurationElement element) {
		fElement = element;
	}
	
	public synchronized IInformationArtifactFactory getFactory() {
		if (!fDisableContribution && fFactory == null) {
			try {
				fFactory = (IInformationArtifactFactory) fElement.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException ex) {
				fDisableContribution = true;
			    FullTextClientPlugin.getDefault().log(ex);
			}
		}
		
		return fFactory;
	}
}
