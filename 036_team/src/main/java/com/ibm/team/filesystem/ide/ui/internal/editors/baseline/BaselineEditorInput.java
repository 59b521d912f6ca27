/*
 * Identifies a baseline for an editor and gives the editor its title, tooltip and icon. The public
 * factory only makes inputs for editing an existing baseline. For these, the constructor keeps a
 * copy of the given wrapper with folder actions turned off. When there is no wrapper, as in
 * creation mode, the getters return null and the name falls back to the new-baseline message. Two
 * inputs are equal when their repository URIs match and their component and baseline item ids
 * match. Two inputs with no wrapper are always equal.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaseline;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BaselineEditorInput implements IEditorInput {
	

	private BaselineWrapper fBaseline;
	private boolean fIsCreation;
	
	public static BaselineEditorInput newForEdit(BaselineWrapper baselineWrapper) {
		return new BaselineEditorInput(false, baselineWrapper);
	}
	
	private BaselineEditorInput(boolean isCreation, BaselineWrapper baselineWrapper) {
		if (!isCreation) {
			// A null wrapper in edit mode fails here with an illegal-argument assertion, before
			// the copy can dereference it.
			Assert.isLegal(baselineWrapper != null);
			// work on a copy of the wrapper, with folder actions disabled
			BaselineWrapper newWrapper = new BaselineWrapper(baselineWrapper.getRepository(), baselineWrapper.getBaseline(), baselineWrapper.getComponent());
			newWrapper.setAllowFolderActions(false);
			fBaseline = newWrapper;
		}
		// In creation mode fBaseline stays null. Every method below checks for that case.
		fIsCreation = isCreation;
	}

	public ITeamRepository getRepository() {
		return fBaseline != null ? fBaseline.getRepository() : null;
	}
	
	public IBaseline getBaseline() {
		return fBaseline != null ? fBaseline.getBaseline() : null;
	}
	
	public BaselineWrapper getBaselineWrapper() {
		return fBaseline;
	}
	
	public boolean isCreation() {
		return fIsCreation;
	}

	public String getName() {
		if (fBaseline != null) {
			return fBaseline.getBaseline().getName();
		} else {
			return Messages.BaselineEditorInput_NewBaseline;
		}
	}

	public String getToolTipText() {
		if (fBaseline != null) {
			return fBaseline.getBaseline().getName();
		} else {
			return Messages.BaselineEditorInput_NewBaseline;
		}
	}

	public ImageDescriptor getImageDescriptor() {
		return ImagePool.BASELINE;
	}

	public boolean exists() {
		return true;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a wrapper, result is 31*(31*(31+uriHash)+componentHash)+baselineHash. Without one,
		// it stays 1, which matches equals treating all wrapper-less inputs as equal.
		if (fBaseline != null) {
			result = prime * result + fBaseline.getRepository().getRepositoryURI().hashCode();
			result = prime * result + fBaseline.getComponent().getItemId().hashCode();
			result = prime * result + fBaseline.getBaseline().getItemId().hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final BaselineEditorInput other = (BaselineEditorInput) obj;
		// If exactly one side has no wrapper, the inputs differ. If both lack one, they are equal.
		if (fBaseline == null) {
			if (other.fBaseline != null)
				return false;
		} else if (other.fBaseline == null)
			return false;
		if (fBaseline != null && other.fBaseline != null) {
			if (!fBaseline.getRepository().getRepositoryURI().equals(other.fBaseline.getRepository().getRepositoryURI()))
				return false;
			if (!fBaseline.getComponent().sameItemId(other.fBaseline.getComponent()))
				return false;
			if (!fBaseline.getBaseline().sameItemId(other.fBaseline.getBaseline()))
				return false;
		}
		return true;
	}
	
}
