/*
 * Gives each process state node an icon and a text label for the outline tree. Images come from a
 * LocalResourceManager layered over the JFace shared resources, so they are created on demand and
 * released together when dispose runs. Text is the id for development lines and iterations, a
 * localized message around the type id for iteration type definitions, and the name for any other
 * AbstractElement. A fixed placeholder replaces an id that is null or blank.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinition;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinitions;
import com.ibm.team.process.internal.common.model.state.ProcessStateElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class ProcessStateModelLabelProvider extends LabelProvider {
	
	/**
	 * Shown instead of an id that is null or only whitespace, for example an iteration whose id is
	 * "  ".
	 */
	private final static String MISSING_ID = "<missing id>"; //$NON-NLS-1$
	
	/**
	 * Owns every image returned by getImage; it is set to null on dispose so a second dispose does
	 * nothing.
	 */
	private ResourceManager fResourceManager;

	public ProcessStateModelLabelProvider() {
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}
	
	/**
	 * Branches are tested in order, so an element of several listed types gets the first matching
	 * icon; an iteration marked current gets its own icon.
	 */
	public Image getImage(Object element) {
		if (element instanceof ProcessStateElement) {
			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_STATE);
		}else if (element instanceof IDevelopmentLineState) {
			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_DEVELOPMENT_LINE);
		}else if (element instanceof IIterationState) {
			IIterationState state = (IIterationState) element;
			if(state.isCurrent()) {
				return fResourceManager.createImageWithDefault(ImagePool.PROCESS_CURRENT_ITERATION);
			}else {
				return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ITERATION);
			}
		}else if (element instanceof IterationTypeDefinitions) {
			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ITERATION_TYPE_DEFINITIONS);
		}else if (element instanceof IterationTypeDefinition) {
			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ITERATION_TYPE_DEFINITION);
		}
		return super.getImage(element);
	}

	public String getText(Object element) {
		// An element caught by an earlier id-based branch never reaches the AbstractElement
		// branch, so it is labelled by its id rather than its name.
		if (element instanceof IDevelopmentLineState) {
			IDevelopmentLineState e = (IDevelopmentLineState) element;
			String id = e.getId();
			
			if (id == null || id.trim().equals("")) { //$NON-NLS-1$
				return MISSING_ID;
			}else {
				return id;				
			}
		}else if (element instanceof IIterationState) {
			IIterationState e = (IIterationState) element;
			String id = e.getId();
			
			if (id == null || id.trim().equals("")) { //$NON-NLS-1$
				return MISSING_ID;
			}else {
				return id;				
			}
		}else if (element instanceof IterationTypeDefinition) {
			IterationTypeDefinition e = (IterationTypeDefinition) element;
			String id = e.getTypeId();
			
			if (id == null || id.trim().equals("")) { //$NON-NLS-1$
				return MISSING_ID;
			}else {
				// The type id fills the first argument of the localized message pattern.
				return NLS.bind(Messages.ProcessStateModelLabelProvider_0, new Object[] {id});				
			}
		}else if (element instanceof AbstractElement) {
			AbstractElement e = (AbstractElement) element;
			return e.getName();
		}

		return super.getText(element);
	}

	public void dispose() {
		super.dispose();
		
		// The guard keeps a repeated dispose from touching the already released manager.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}
}
