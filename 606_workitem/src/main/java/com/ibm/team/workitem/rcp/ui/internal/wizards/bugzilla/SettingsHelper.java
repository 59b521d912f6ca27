package com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla;

import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Keeps each wizard's last entries as an XMLMemento string in the plugin's dialog settings, one
 * section per wizard.
 */
public class SettingsHelper {

	/**
	 * Save option settings of Work Item Import Wizard. The setting will be restored when user triggers
	 * Work Item Import Wizard next time.
	 * 
	 * @param update
	 *            Import mode (update or insert)
	 * @param file
	 *            CSV file to import
	 * @param fileList
	 *            CSV file to import history list
	 * @param delimiter
	 *            CSV file delimiter.
	 * @param isUseCustom
	 *            whether using custom mapping file.
	 * @param mappingFile
	 *            Mapping file name
	 * @param mappingFileList
	 *            Mapping file list history
	 */
	public static void saveWorkItemImportWizardSettings(String projectArea, String update, String file, String[] fileList,
			String delimiter, boolean isUseCustom, String mappingFile, String[] mappingFileList) {
		// The root type is also used as the dialog settings key in save below. Readers must pass
		// that same key as dialogKey.
		XMLMemento memento = XMLMemento.createWriteRoot("workitemimport"); //$NON-NLS-1$
		memento.putString("projectarea", projectArea); //$NON-NLS-1$
		memento.putString("isupdate", update); //$NON-NLS-1$
		memento.putString("importfile", file); //$NON-NLS-1$
		// Each history entry becomes its own child, with the child type also used as its attribute
		// name. restoreListSettings depends on that by using one key for both. The arrays must be
		// non-null, though empty arrays are fine.
		for (int i = 0; i < fileList.length; i++) {
			XMLMemento child = (XMLMemento) memento.createChild("importfilelistcsv"); //$NON-NLS-1$
			child.putString("importfilelistcsv", fileList[i]); //$NON-NLS-1$
		}
		memento.putString("delimiter", delimiter); //$NON-NLS-1$
		memento.putString("usecustommapping", String.valueOf(isUseCustom)); //$NON-NLS-1$
		memento.putString("custommappingfile", mappingFile); //$NON-NLS-1$
		for (int i = 0; i < mappingFileList.length; i++) {
			XMLMemento child = (XMLMemento) memento.createChild("custommappingfilelist"); //$NON-NLS-1$
			child.putString("custommappingfilelist", mappingFileList[i]); //$NON-NLS-1$
		}
		// Replaces any earlier value, so only the latest settings are kept.
		save(memento, "workitemimport", "workitemimportsection"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Save option settings of Bugzilla Import Wizard. The setting will be restored when user triggers
	 * Bugzilla Import Wizard next time.
	 * 
	 * @param url
	 *            Bugzilla URL
	 * @param from
	 *            Start bug Id
	 * @param to
	 *            End bug Id
	 * @param product
	 *            Product name
	 * @param user
	 *            User name
	 * @param isNeedAuthentication
	 *            Whether need authentication
	 * @param isBasicHTTPAuthentication
	 *            Whether basic HTTP authentication
	 * @param isSaveXML
	 *            Export XML or not
	 * @param projectArea
	 *            Target project area
	 * @param saveFile
	 *            Target file
	 * @param overwrite
	 *            Overwrite target file or not
	 * @param fileList
	 *            Directory list history
	 * @param importFile
	 *            Import file from
	 * @param importFileList
	 *            import directory list history
	 * @param isUseCustom
	 *            whether using custom mapping file.
	 * @param mappingFile
	 *            Mapping file name
	 * @param mappingFileList
	 *            Mapping file list history
	 */
	public static void saveImportWizardSettings(String url, String from, String to, String product, String user,
			boolean isNeedAuthentication, boolean isBasicHTTPAuthentication, boolean isSaveXML, String projectArea, String saveFile,
			boolean overwrite, String[] fileList, String importFile, String[] importFileList, boolean isBugzillaImport,
			boolean isUseCustom, String mappingFile, String[] mappingFileList) {

		// Boolean options are stored as the strings "true" and "false", so readers must parse them
		// back.
		XMLMemento memento = XMLMemento.createWriteRoot("bugzillaimport"); //$NON-NLS-1$

		memento.putString("url", url); //$NON-NLS-1$
		memento.putString("isbugzillaimport", String.valueOf(isBugzillaImport)); //$NON-NLS-1$
		memento.putString("from", from); //$NON-NLS-1$
		memento.putString("to", to); //$NON-NLS-1$
		memento.putString("product", product); //$NON-NLS-1$
		memento.putString("user", user); //$NON-NLS-1$
		memento.putString("needsauth", String.valueOf(isNeedAuthentication)); //$NON-NLS-1$
		// Despite the key name, this holds the basic HTTP authentication flag, not a method name.
		memento.putString("authmethod", String.valueOf(isBasicHTTPAuthentication)); //$NON-NLS-1$
		memento.putString("usecustommapping", String.valueOf(isUseCustom)); //$NON-NLS-1$
		memento.putString("projectarea", projectArea); //$NON-NLS-1$
		memento.putString("savexml", String.valueOf(isSaveXML)); //$NON-NLS-1$
		memento.putString("savexmlfile", saveFile); //$NON-NLS-1$
		memento.putString("importfile", importFile); //$NON-NLS-1$
		memento.putString("overwrite", String.valueOf(overwrite)); //$NON-NLS-1$
		memento.putString("custommappingfile", mappingFile); //$NON-NLS-1$		

		// History order is preserved, because restoreListSettings returns children in the order
		// they were written.
		for (int i = 0; i < fileList.length; i++) {
			XMLMemento child = (XMLMemento) memento.createChild("savexmlfilelist"); //$NON-NLS-1$
			child.putString("savexmlfilelist", fileList[i]); //$NON-NLS-1$
		}
		
		for (int i = 0; i < importFileList.length; i++) {
			XMLMemento child = (XMLMemento) memento.createChild("importfilelist"); //$NON-NLS-1$
			child.putString("importfilelist", importFileList[i]); //$NON-NLS-1$
		}

		for (int i = 0; i < mappingFileList.length; i++) {
			XMLMemento child = (XMLMemento) memento.createChild("custommappingfilelist"); //$NON-NLS-1$
			child.putString("custommappingfilelist", mappingFileList[i]); //$NON-NLS-1$
		}
		
		save(memento, "bugzillaimport", "bugzillaimportsection"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Creates the section on first use. An IOException is only logged, so the settings are
	 * silently not saved.
	 */
	private static void save(XMLMemento memento, String key, String dialogSectionName) {
		StringWriter writer = new StringWriter();
		try {
			memento.save(writer);
			IDialogSettings settings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().getSection(dialogSectionName);
			if (settings == null) {
				settings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().addNewSection(dialogSectionName);
			}
			settings.put(key, writer.getBuffer().toString());
		} catch (IOException e) {
			WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the section, the stored XML or the key is missing. A missing dialogKey
	 * value makes the StringReader throw NullPointerException, which is caught. Malformed XML
	 * raises WorkbenchException.
	 */
	public static String restoreSettings(String key, String dialogSectionName, String dialogKey) {
		IDialogSettings settings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().getSection(dialogSectionName);
		if (settings == null) {
			return null;
		} else {
			XMLMemento memento = null;
			try {
				memento = XMLMemento.createReadRoot(new StringReader(settings.get(dialogKey)));
				return memento.getString(key);
			} catch (WorkbenchException e) {
				return null;
			} catch (NullPointerException e) {
				return null;
			}
		}
	}

	/**
	 * Restore list settings for importWizard.
	 * 
	 * @param key
	 *            it describes the child node in settings
	 * @return settings in string array
	 */
	public static String[] restoreListSettings(String key, String dialogSectionName, String dialogKey) {
		IDialogSettings settings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().getSection(dialogSectionName);
		if (settings == null) {
			return null;
		} else {
			String[] resultList = null;
			XMLMemento memento = null;
			try {
				memento = XMLMemento.createReadRoot(new StringReader(settings.get(dialogKey)));
				IMemento[] children = memento.getChildren(key);
				// An empty history yields null rather than an empty array, so callers must handle
				// null.
				if (children == null || children.length == 0) {
					return null;
				}
				resultList = new String[children.length];
				for (int i = 0; i < children.length; i++) {
					// Can be null for a child that has no attribute of the same name.
					String file = children[i].getString(key);
					resultList[i] = file;
				}
				return resultList;
			} catch (WorkbenchException e) {
				return null;
			} catch (NullPointerException e) {
				return null;
			}
		}
	}
	
}
