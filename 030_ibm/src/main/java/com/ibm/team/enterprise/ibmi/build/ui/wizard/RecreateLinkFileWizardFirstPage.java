/*
 * First page for recreating a link file. It reuses the parent page's fields and fills them from
 * the header of the selected link file. The header is every line before the first one containing
 * _header_end_, read as KEY=value lines. Each value goes through the parent's setters, so it is
 * trimmed, upper-cased where they do so, and revalidated. A key that is missing or empty leaves
 * its field blank and shows a warning.
 */
package com.ibm.team.enterprise.ibmi.build.ui.wizard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

public class RecreateLinkFileWizardFirstPage extends NewLinkFileWizardFirstPage {

	public RecreateLinkFileWizardFirstPage(String pageName) {
		super(pageName);
		setPageComplete(false);
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		loadSettings();
		password.setFocus();
		setErrorMessage(null);
	}

	/**
	 * Does nothing unless the selection resolves to a file. Read errors are printed, and fields
	 * already loaded keep their values.
	 */
	protected void loadSettings(){
		IResource sel = ((RecreateLinkFileWizard)getWizard()).getResourceFromSelection();
		if(sel instanceof IFile){
			try {
				InputStream contents = ((IFile)sel).getContents();
				BufferedReader reader = new BufferedReader(new InputStreamReader(contents));
				String line = null;
				String header = ""; //$NON-NLS-1$
				while((line = reader.readLine()) != null && line.indexOf("_header_end_") < 0) { //$NON-NLS-1$
					header += line + "\n"; //$NON-NLS-1$
				}
				setHostName(getLinkPropertyValue("HOST_NAME=", header)); //$NON-NLS-1$
				setUserId(getLinkPropertyValue("USER_ID=", header)); //$NON-NLS-1$
				setTemporaryLibraryName(getLinkPropertyValue("TEMP_LIBRARY=", header)); //$NON-NLS-1$
				setLibraryName(getLinkPropertyValue("OBJECT_LIBRARY=", header)); //$NON-NLS-1$
				setObjectName(getLinkPropertyValue("OBJECT_NAME=", header)); //$NON-NLS-1$
				String type = getLinkPropertyValue("OBJECT_TYPE=", header); //$NON-NLS-1$
				// An unknown or empty type leaves both radio buttons as they were.
				if(type.equals(TYPE.SRVPGM.toString())){
					setType(TYPE.SRVPGM);
				} else if (type.equals(TYPE.PGM.toString())){
					setType(TYPE.PGM);
				}
				contents.close();
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the text from the end of property up to the next newline; for example, HOST_NAME= in
	 * "HOST_NAME=sys1\n" gives sys1. The first occurrence is used, and the last header line still
	 * ends in a newline because each line is stored with one. A missing key, or one followed
	 * directly by a newline, yields an empty string and sets a warning.
	 */
	private String getLinkPropertyValue(String property, String source){
		int strIndex = source.indexOf(property);
		if(strIndex >= 0){
			int endIndex = source.indexOf("\n", strIndex + property.length()); //$NON-NLS-1$
			if((strIndex + property.length()) < endIndex) {
				return source.substring(strIndex + property.length(),endIndex);
			} else {
				setMessage(Messages.RecreateLinkFileWizardFirstPage_WarningValueNotLoaded, IMessageProvider.WARNING);
				return ""; //$NON-NLS-1$
			}
		} else {
			setMessage(Messages.RecreateLinkFileWizardFirstPage_WarningValueNotLoaded,IMessageProvider.WARNING);
			return ""; //$NON-NLS-1$
		}
	}
	
	@Override
	protected String getContextHelpId(){
		return "com.ibm.team.build.ui.wizard_recreateLinkFile"; //$NON-NLS-1$
	}
}
