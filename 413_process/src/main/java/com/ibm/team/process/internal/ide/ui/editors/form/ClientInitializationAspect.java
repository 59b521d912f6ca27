/*
 * Client-side project initialization aspect; it only fixes the three identifier strings passed to
 * the shared initialization base, under its parent.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

public class ClientInitializationAspect extends AbstractInitializationAspect {

	protected ClientInitializationAspect(ProjectInitializationModel model, ProjectInitializationAspect parent) {
		super(model, "client.initialization", "client-initialization", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.team.process.client.initializeProjectArea", parent); //$NON-NLS-1$
	}

}
