/*
 * Wizard that recreates a link file from an existing one. It swaps in a first page that prefills
 * its fields from the selected file. On finish, it checks the settings against the system again
 * and passes createLinkFile a file name and an introspection object for the chosen program or
 * service program.
 */
package com.ibm.team.enterprise.ibmi.build.ui.wizard;

import com.ibm.as400.access.AS400;
import com.ibm.team.enterprise.ibmi.build.client.IBMiIntrospectPGM;
import com.ibm.team.enterprise.ibmi.build.client.IBMiIntrospectSRVPGM;

import java.io.IOException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class RecreateLinkFileWizard extends NewLinkFileWizard implements IWorkbenchWizard{

	@Override
	public void addPages() {
		fFirstPage = new RecreateLinkFileWizardFirstPage(Messages.RecreateLinkFileWizard_PageName);
		fFirstPage.setTitle(Messages.NewLinkFileWizard_PageTitle);
		fFirstPage.setDescription(Messages.RecreateLinkFileWizard_PageDescription);
		addPage(fFirstPage);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.RecreateLinkFileWizard_WindowTitle);
		// Kept so the first page can read its settings from the selected resource when it builds
		// its controls.
		this.selection = selection;
	}
	
	@Override
	public boolean performFinish() {
		try {
			// testSettings connects and checks the objects; finishing is refused while it fails,
			// and its error stays on the page.
			if (!fFirstPage.testSettings()) {
				return false;
			}
			
			AS400 connection = new AS400(fFirstPage.getHostName(), fFirstPage.getUserId(), fFirstPage.getPassword());
			
			// The file name is the object name plus the type suffix and .eelnk, for example
			// MYPGM.PGM.eelnk. Both introspection objects get the same connection, library, object
			// and temporary library.
			if(fFirstPage.getType() == NewLinkFileWizardFirstPage.TYPE.PGM){
				createLinkFile(fFirstPage.getObjectName() + ".PGM.eelnk", new IBMiIntrospectPGM(connection, fFirstPage.getLibraryName(), fFirstPage.getObjectName(), fFirstPage.getTemporaryLibraryName()), false); //$NON-NLS-1$
			} else if (fFirstPage.getType() == NewLinkFileWizardFirstPage.TYPE.SRVPGM) {
				createLinkFile(fFirstPage.getObjectName() + ".SRVPGM.eelnk", new IBMiIntrospectSRVPGM(connection, fFirstPage.getLibraryName(), fFirstPage.getObjectName(), fFirstPage.getTemporaryLibraryName()), false); //$NON-NLS-1$
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
}
