/*
 * Labels tree elements by trying sources in turn: pending-update placeholders supply their own
 * text, then the standard provider, then the process provider, and last the plain JFace defaults.
 * Each per-attribute getter for text, image, colors and font builds a single-segment tree path and
 * runs the same updateLabel chain, so all attributes agree. Change events from both delegate
 * providers are re-fired with this provider as source. dispose unhooks and disposes both
 * delegates.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Project area label provider for the project area explorer.
 */
public class ProjectAreaExplorerLabelProvider extends LabelProvider implements ITreePathLabelProvider, IColorProvider, IFontProvider,
	ILabelProviderListener {

	/**
	 * Both delegates are owned here: the constructor registers this object as their listener, and
	 * dispose removes it and disposes them.
	 */
	private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
	private ProcessLabelProvider fProcessLabelProvider = new ProcessLabelProvider();
	
	public ProjectAreaExplorerLabelProvider() {
		super();
		fStandardLabelProvider.addListener(this);
		fProcessLabelProvider.addListener(this);
	}
	
	public void updateLabel(ViewerLabel label, TreePath elementPath) {
		Object element = elementPath.getLastSegment();
		// Placeholder nodes only get text; image, colors and font stay as the incoming label held
		// them.
		if (element instanceof ProcessPendingUpdateAdapter) {
			label.setText(((ProcessPendingUpdateAdapter)element).getLabel(element));
			return;
		}
		
		fStandardLabelProvider.updateLabel(label, element);
		// The standard provider writes into the label before we know whether it handles the
		// element, so when it does not, the later steps overwrite only some fields.
		if (fStandardLabelProvider.hasLabelForObject(element)) {
			return;
		}
		
		// A fresh label keeps a miss by the process provider from touching the caller's label; a
		// non-null image is taken as the sign that it recognised the element.
		ViewerLabel newLabel = new ViewerLabel(null, null);
		fProcessLabelProvider.updateLabel(newLabel, element);
		if (newLabel.getImage() != null) {
			label.setText(newLabel.getText());
			label.setImage(newLabel.getImage());
			label.setForeground(newLabel.getForeground());
			label.setBackground(newLabel.getBackground());
			label.setFont(newLabel.getFont());
			return;
		} 
			
		// Fallback to LabelProvider's defaults: the element's toString text, or an empty string
		// for null, and no image.
		label.setText(super.getText(element));
		label.setImage(super.getImage(element));
	}
	
	public void dispose() {
		fStandardLabelProvider.removeListener(this);
		fProcessLabelProvider.removeListener(this);
		fProcessLabelProvider.dispose();
		fStandardLabelProvider.dispose();
	}
	
	/**
	 * Every property change counts as affecting the label, so viewers always refresh it on update.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return true;
	}
	
	public String getText(Object element) {
		// Text and image start from an empty string, while the color and font getters start from
		// null so an unhandled element keeps the viewer default.
		ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
		updateLabel(label, new TreePath(new Object[] {element}));
		return label.getText();
	}
	
	public Image getImage(Object element) {
		ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
		updateLabel(label, new TreePath(new Object[] {element}));
		return label.getImage();
	}
	
	public Color getBackground(Object element) {
		ViewerLabel label = new ViewerLabel(null, null);
		updateLabel(label, new TreePath(new Object[] {element}));
		return label.getBackground();
	}
	
	public Color getForeground(Object element) {		
		ViewerLabel label = new ViewerLabel(null, null);
		updateLabel(label, new TreePath(new Object[] {element}));
		return label.getForeground();
	}
	
	public Font getFont(Object element) {
		ViewerLabel label = new ViewerLabel(null, null);
		updateLabel(label, new TreePath(new Object[] {element}));
		return label.getFont();
	}
	
	/**
	 * Re-firing with this object as source lets viewers that listen only here hear events from
	 * either delegate.
	 */
	public void labelProviderChanged(LabelProviderChangedEvent event) {
		fireLabelProviderChanged(new LabelProviderChangedEvent(this, event.getElements()));
	}
}
