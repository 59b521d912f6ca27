/*
 * Fits CVS into the generic change-archive import wizard by supplying the CVS migration factory, a
 * banner image from the plug-in's icons, a localized source repository label, and a CVS import
 * operation.
 */
package com.ibm.team.filesystem.ccvs.ui;

import com.ibm.team.filesystem.ccvs.internal.CVSImportMessages;
import com.ibm.team.filesystem.ccvs.internal.CVSMigrationFactory;
import com.ibm.team.filesystem.ccvs.ui.internal.CVSImportOperation;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.ui.ChangeArchiveImportWizard;
import com.ibm.team.scm.client.importz.ui.ImportOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CVSChangeArchiveImportWizard extends ChangeArchiveImportWizard {

	protected IMigrationFactory getMigrationFactory() {
		return new CVSMigrationFactory();
	}

	protected ImageDescriptor getBanner() {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.ibm.team.scm.client.importz.cvs", //$NON-NLS-1$
                "icons/wizban/cvschange_archi_import_wizban.gif"); //$NON-NLS-1$
	}

	protected String getSourceRepositoryKind() {
		return CVSImportMessages.CVSChangeArchiveImportWizard_0;
	}

	protected ImportOperation createImportOperation() {
		// The operation takes a localized name, null as its second argument, and the wizard's
		// configuration as read at the time of this call.
		return new CVSImportOperation(CVSImportMessages.CVSChangeArchiveImportWizard_1, null, getConfiguration());
	}
}
