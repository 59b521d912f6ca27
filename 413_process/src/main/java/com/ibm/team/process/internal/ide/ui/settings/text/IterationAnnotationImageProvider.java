package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

/**
 * Provides images for iteration annotations for the source editor.
 *
 */
public class IterationAnnotationImageProvider implements IAnnotationImageProvider {

	/**
	 * Constant id for the current iteration plan text image descriptor.
	 */
	private static final String CURRENT_ITERATION_DESCRIPTOR_ID = "com.ibm.team.process.internal.CurrentIterationImageDescriptor";//$NON-NLS-1$

	/**
	 * Every annotation gets the same id, so the id argument is not consulted.
	 */
	public ImageDescriptor getImageDescriptor(String imageDescriptorId) {
		return ImagePool.PROCESS_CURRENT_ITERATION;
	}

	public String getImageDescriptorId(Annotation annotation) {
		return CURRENT_ITERATION_DESCRIPTOR_ID;
	}

	/**
	 * No managed image is kept, so the image always comes from the descriptor returned for the id.
	 */
	public Image getManagedImage(Annotation annotation) {
		return null;
	}
}
