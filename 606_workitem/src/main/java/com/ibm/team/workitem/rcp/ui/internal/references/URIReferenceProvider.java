/*
 * Opens a dialog for a generic URI and a comment, and on OK builds a reference from the two; any
 * other dialog result gives null.
 */
package com.ibm.team.workitem.rcp.ui.internal.references;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.workitem.rcp.ui.internal.URIReferenceDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides the references added by the URI picker (generic URIs)
 */

class URIReferenceProvider implements IReferenceProvider {

	@Override
	public IReference createReference(Shell parent) {
		final URIReferenceDialog uriReferenceDialog = new URIReferenceDialog(parent, URIReferenceDialog.ADD_URI_REFERENCE);
		if (uriReferenceDialog.open() == Window.OK) {
			// The dialog's comment becomes the reference's label text.
			return IReferenceFactory.INSTANCE.createReferenceFromURI(uriReferenceDialog.getURI(), uriReferenceDialog.getComment());
		}
		return null;
	}

}
