/*
 * Lets the user choose an SVN dump file and decide whether to store it compressed. A previously
 * remembered path is copied from the dialog settings into the import configuration before the
 * areas are built. The page then validates that the name is non-empty and that the file exists.
 * The compressed-store option is disabled when the chosen name ends in ".tar". Reading the name
 * through getDumpFileName also writes it back to the dialog settings, so every validation or
 * enablement pass saves the latest entry.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.ui.AbstractImportWizardPage;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class SVNConfigureImportPage extends AbstractImportWizardPage {
	private ImportConfiguration configuration;
	private SVNDumpFileArea dumpFileArea;
	private SVNStoreCompressedDumpArea storeCompressedDumpArea;

	public SVNConfigureImportPage(String pageName, String title, ImageDescriptor titleImage, ImportConfiguration configuration) {
		super(pageName, title, titleImage);
		this.configuration = configuration;
	}

	protected void createPageAreas(Composite composite) {
		IDialogSettings dialogSettings = getDialogSettings();
		if (dialogSettings != null) {
			String path = dialogSettings.get(SVNDumpFileArea.DUMP_FILE_NAME_PROPERTY);
			// The saved path is used only if the configuration has no value yet, so an existing
			// value wins; this must run before the area is built because its constructor reads the
			// property.
			if (path != null && getConfiguration().getProperty(SVNDumpFileArea.DUMP_FILE_NAME_PROPERTY) == null ) {
				getConfiguration().setProperty(SVNDumpFileArea.DUMP_FILE_NAME_PROPERTY, path);
			}
		}
		dumpFileArea = new SVNDumpFileArea(composite, getConfiguration());
		addArea(dumpFileArea);
		
		storeCompressedDumpArea = new SVNStoreCompressedDumpArea(composite, getConfiguration());
		addArea(storeCompressedDumpArea);
		
	}
	
	/**
	 * Each call also stores the current text in the dialog settings under the same key used when
	 * the page is created.
	 */
	public String getDumpFileName() {
		String result = dumpFileArea.getDumpFileName();
		IDialogSettings dialogSettings = getDialogSettings();
		if (dialogSettings != null) {
			dialogSettings.put(SVNDumpFileArea.DUMP_FILE_NAME_PROPERTY, result);
		}
		return result;
	}
	
	private boolean isCompressedDumpFile() {
		String dumpFileName = getDumpFileName();
		// For example, "repo.tar" returns true and "repo.dump" returns false; the check is
		// case-sensitive, so "repo.TAR" returns false.
		if (dumpFileName == null || !dumpFileName.endsWith(".tar")) {  //$NON-NLS-1$
			return false;
		}
		return true;
	}

	protected IStatus validatePageState() {
		String dfn = getDumpFileName();
		// An empty field is reported before any file lookup, so File is never built from an empty
		// path.
		if (dfn.length() == 0) {
			return StatusUtil.newStatus(this, IStatus.ERROR, SVNImportMessages.SVNConfigureImportPage_1);
		}
		File file = new File(dfn);
		if (!file.exists()) {
			return StatusUtil.newStatus(this, IStatus.ERROR, NLS.bind(SVNImportMessages.SVNConfigureImportPage_2, dfn));
		}
		// The superclass checks run only once a non-empty, existing path has been confirmed.
		return super.validatePageState();
	}
	
	protected String getHelpContextId() {
		return "com.ibm.team.scm.client.importz.svn.configureImportPage"; //$NON-NLS-1$
	}
	
	protected ImportConfiguration getConfiguration() {
		return configuration;
	}

	public void updateEnablements() {
		storeCompressedDumpArea.setEnabled(!isCompressedDumpFile());
		super.updateEnablements();
	}
	
}
