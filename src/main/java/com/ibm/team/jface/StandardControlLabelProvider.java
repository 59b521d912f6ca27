package com.ibm.team.jface;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Shows the label of one element in a control (a label, hyperlink or button) and keeps it up to
 * date when the label provider reports a change. Which parts of the label the control takes (text,
 * image, foreground color, font) is chosen with the set...Aware methods; none is taken until
 * chosen.
 * <p>
 * Unless another label provider is set, a {@link StandardLabelProvider} made for the control is
 * used; it is disposed with the control.
 * </p>
 */
public class StandardControlLabelProvider {

	private final Control fControl;

	private IViewerLabelProvider fLabelProvider;

	private boolean fOwnsLabelProvider;

	private Object fElement;

	private Image fImage;

	private boolean fTextAware;

	private boolean fImageAware;

	private boolean fForegroundAware;

	private boolean fFontAware;

	private final ILabelProviderListener fListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			Object[] elements = event.getElements();
			boolean affected = elements == null;
			if (!affected && fElement != null) {
				for (Object element : elements) {
					if (fElement.equals(element)) {
						affected = true;
						break;
					}
				}
			}
			if (affected && !fControl.isDisposed()) {
				fControl.getDisplay().asyncExec(new Runnable() {
					public void run() {
						update();
					}
				});
			}
		}
	};

	public StandardControlLabelProvider(Control control) {
		fControl = control;
		fControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				releaseLabelProvider();
			}
		});
	}

	public Control getControl() {
		return fControl;
	}

	public Object getElement() {
		return fElement;
	}

	/**
	 * Shows the label of the given element (<code>null</code> for none) in the control.
	 */
	public void setElement(Object element) {
		fElement = element;
		update();
	}

	/**
	 * Uses the given label provider in place of the current one; the caller keeps ownership of it.
	 */
	public void setLabelProvider(IViewerLabelProvider labelProvider) {
		releaseLabelProvider();
		fLabelProvider = labelProvider;
		fOwnsLabelProvider = false;
		if (fLabelProvider != null) {
			fLabelProvider.addListener(fListener);
		}
		update();
	}

	public void setTextAware(boolean aware) {
		fTextAware = aware;
		update();
	}

	public void setImageAware(boolean aware) {
		fImageAware = aware;
		update();
	}

	public void setForegroundAware(boolean aware) {
		fForegroundAware = aware;
		update();
	}

	public void setFontAware(boolean aware) {
		fFontAware = aware;
		update();
	}

	private IViewerLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
			fOwnsLabelProvider = true;
			fLabelProvider.addListener(fListener);
		}
		return fLabelProvider;
	}

	private void releaseLabelProvider() {
		if (fLabelProvider != null) {
			fLabelProvider.removeListener(fListener);
			if (fOwnsLabelProvider) {
				fLabelProvider.dispose();
			}
			fLabelProvider = null;
			fOwnsLabelProvider = false;
		}
	}

	private void update() {
		if (fControl.isDisposed()) {
			return;
		}
		ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
		if (fElement != null) {
			getLabelProvider().updateLabel(label, fElement);
		}
		fImage = label.getImage();
		if (fTextAware) {
			setText(label.getText() == null ? "" : label.getText()); //$NON-NLS-1$
		}
		if (fImageAware) {
			setImage(fImage);
		}
		if (fForegroundAware) {
			fControl.setForeground(label.getForeground());
		}
		if (fFontAware) {
			fControl.setFont(label.getFont());
		}
	}

	private void setText(String text) {
		if (fControl instanceof Hyperlink) {
			((Hyperlink) fControl).setText(text);
		} else if (fControl instanceof Label) {
			((Label) fControl).setText(text);
		} else if (fControl instanceof CLabel) {
			((CLabel) fControl).setText(text);
		} else if (fControl instanceof Button) {
			((Button) fControl).setText(text);
		}
	}

	private void setImage(Image image) {
		if (fControl instanceof ImageHyperlink) {
			((ImageHyperlink) fControl).setImage(image);
		} else if (fControl instanceof Label) {
			((Label) fControl).setImage(image);
		} else if (fControl instanceof CLabel) {
			((CLabel) fControl).setImage(image);
		} else if (fControl instanceof Button) {
			((Button) fControl).setImage(image);
		}
	}
}
