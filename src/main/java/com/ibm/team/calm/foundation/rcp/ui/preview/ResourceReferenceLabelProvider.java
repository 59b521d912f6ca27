/*
 * Builds viewer labels for elements that implement IResourceReference by resolving each one. A
 * resolved ResourcePreview supplies the label text from its title and an icon loaded from its icon
 * URI. Any other resolved object goes to a StandardLabelProvider, except a project area handle
 * with a null origin, which leaves the label as it was. An unresolved reference shows its comment,
 * or its URI when the comment is empty, plus a default image.
 */
package com.ibm.team.calm.foundation.rcp.ui.preview;

import com.ibm.team.calm.foundation.client.preview.IResourceReference;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.calm.foundation.rcp.ui.internal.ImagePool;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

/**
 * A <em>LabelProvider</em> to be used in combination with a 
 * <em>ResourceReferenceContentProvider</em>.
 * 
 */
public class ResourceReferenceLabelProvider extends TypeLabelProvider {

	private StandardLabelProvider fStandardLabelProvider;
	
	public ResourceReferenceLabelProvider() {
		fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
	}
	
	public void updateLabel(ViewerLabel label, Object element) {
		if (label == null) return;
		
		if (element instanceof IResourceReference) {
			IResourceReference ref = (IResourceReference)element;
			Object resource = ref.resolve();
			if (resource != null) {
				if (resource instanceof ResourcePreview) {
					ResourcePreview details = (ResourcePreview)resource;
					updateText(label, details);
					updateImage(label, details);
				} else {
					// Returning here sets neither text nor image on the label.
					if (resource instanceof IProjectAreaHandle && ((IProjectAreaHandle)resource).getOrigin() == null) {
						return;
					}
					//
					// if there is no preview available we fall back to the standard
					// label provider; this makes sure that e.g. project area names
					// can be displayed.
					//
					fStandardLabelProvider.updateLabel(label, resource);
				}
			} else {
				// This branch runs when resolve() returns null.
				updateText(label, ref.getURI(), ref.getComment());
				updateImageWithDefault(label);
				
			}
		}
	}
	
	public void dispose() {
		if (fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			// Clearing the field makes a second dispose call skip this block.
			fStandardLabelProvider = null;
		}
		super.dispose();
	}
	
	private void updateText(ViewerLabel label, ResourcePreview resource) {
		XMLString title = resource.getTitle();
		if (title != null) {
			String text = title.getPlainText();
			if (isValidString(text)) {
				label.setText(text);
			}
		}
	}
	
	private void updateText(ViewerLabel label, URI uri, String comment) {
		String text = comment;
		// A null or empty comment falls back to the URI. For example, comment "" and URI x gives
		// text "x", while a null comment and a null URI set no text.
		if (uri != null && !isValidString(text)) {
			text = uri.toString();
		}
		
		if (isValidString(text)) {
			label.setText(text);
		}
	}

	private void updateImage(ViewerLabel label, ResourcePreview resource) {
		// Get the icon from the details object
		// The URI can be directly translated to an URL
		Image image = null;
		// Any exception from toURL or image creation leaves image null, so the label keeps its
		// previous image.
		try {
			URI icon = resource.getIconURI();
			if (icon != null) {
				ImageDescriptor desc = ImageDescriptor.createFromURL(icon.toURL());
				image = getResources().createImage(desc);
			}
			
		} catch (Exception e) {}
		
		if (image != null) {
			label.setImage(image);
		}
	}
	
	private void updateImageWithDefault(ViewerLabel label) {
		Image defaultImage = JazzResources.getImageWithDefault(getResources(), ImagePool.RELATED_ARTIFACT_OBJ);
		label.setImage(defaultImage);
	}
	
	
	/**
	 * Both null and "" count as invalid, so callers never set an empty label text.
	 */
	private boolean isValidString(String str) {
		if (str != null && str.length() > 0) {
			return true;
		}
		return false;
	}

}
