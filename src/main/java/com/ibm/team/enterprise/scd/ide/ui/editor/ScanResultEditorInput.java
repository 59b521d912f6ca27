package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input of the scan result editor: the handle of the scan result to show. The editor
 * fetches the result through the handle's origin repository.
 */
public class ScanResultEditorInput implements IEditorInput {

	private final IScanResultHandle scanResult;

	public ScanResultEditorInput(IScanResultHandle scanResult) {
		this.scanResult = scanResult;
	}

	public IScanResultHandle getScanResult() {
		return scanResult;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		// The result's label is known only once the editor has fetched it.
		return NLS.bind(Messages.ScanResultEditor_TITLE, ""); //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IScanResultHandle.class) {
			return scanResult;
		}
		return null;
	}

	/**
	 * Inputs on the same scan result are equal, so the workbench reuses an editor already open on it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScanResultEditorInput)) {
			return false;
		}
		return scanResult.sameItemId(((ScanResultEditorInput) obj).scanResult);
	}

	@Override
	public int hashCode() {
		return scanResult.getItemId().hashCode();
	}
}
