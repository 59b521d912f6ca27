package com.ibm.team.process.internal.ide.ui.editors.form;

/**
 * Node that represents the "server initialization" aspect.
 */
public class ServerInitializationAspect extends AbstractInitializationAspect {
	/**
	 * The identifiers are fixed here. Callers supply only the model and the
	 * ProjectInitializationAspect parent.
	 */
	protected ServerInitializationAspect(ProjectInitializationModel model, ProjectInitializationAspect parent) {
		super(model, "server.initialization", "server-initialization", "com.ibm.team.process.server.initializeProjectArea", parent); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
