/*
 * Shows a list dialog for picking file metadata scanners, with each entry named by a scanner label
 * provider, and returns the picked scanners as a typed array once the dialog closes.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.MetadataScannerLabelProvider;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ScannerSelectionDialog extends ElementListSelectionDialog {

	public ScannerSelectionDialog(Shell parent, IProjectArea projectArea) {
		super(parent, new MetadataScannerLabelProvider(null) {
			protected MetadataScannerLabelProvider.ScannerLabelHelper getLabelHelper(Object element) {
				return new ScannerLabelHelper() {

					// Labels reported through this callback are discarded, and the list is not
					// refreshed with them.
					public void labelAvailable(String text, String id) {
					}};
			};
		});
		setTitle(Messages.ScannerSelectionDialog_TITLE);
		setMessage(Messages.ScannerSelectionDialog_DESCRIPTION);
	}

	public IFileMetadataScanner[] getSelectedScanners() {
		// Copies the dialog's Object[] result into a scanner array, because arraycopy throws
		// ArrayStoreException if any element is not a scanner.
		IFileMetadataScanner[] scanners = new IFileMetadataScanner[getResult().length];
		System.arraycopy(getResult(), 0, scanners, 0, scanners.length);
		return scanners;
	}
}
