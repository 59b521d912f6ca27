package com.ibm.rdm.fronting.server.services.vvc.deliver.nls;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(MessagesCompareDeliver.class).
 */
public class MessagesCompareDeliver extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.services.vvc.deliver.nls.messagesCompareDeliver"; //$NON-NLS-1$

	private MessagesCompareDeliver() {
	}

	public String ChangesetContents_ModuleStructure;
	public String ChangesetContents_ModuleStructureRoot;
	public String CouldNotLockResourcesInTarget;
	public String DeliveryChangeSetTitle;
}
