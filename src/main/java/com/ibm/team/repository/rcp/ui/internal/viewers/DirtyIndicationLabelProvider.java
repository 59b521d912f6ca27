package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * Labels the elements of a tree through another label provider, and shows in italics (the
 * control's font) each element whose children the content provider is still fetching. When the
 * content provider reports a change of its dirty state, every label is updated.
 * <p>
 * Replacing the label provider does not dispose the one replaced; disposing this provider disposes
 * the current one.
 */
public class DirtyIndicationLabelProvider extends BaseLabelProvider {

	private final Control control;
	private ConcurrentTreeContentProvider contentProvider;
	private IViewerLabelProvider labelProvider;
	private Object elementToIgnore;

	private final ILabelProviderListener labelListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			if (event.getElements() == null) {
				fireAllElementsChangedEvent();
			} else {
				fireLabelProviderChangedEvent(new LabelProviderChangedEvent(DirtyIndicationLabelProvider.this, event.getElements()));
			}
		}
	};

	private final IChangeListener dirtyListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			if (!control.isDisposed()) {
				fireAllElementsChangedEvent();
			}
		}
	};

	/**
	 * @param control the control that shows the labels: its font is the one made italic
	 * @param contentProvider tells which elements are dirty
	 * @param labelProvider gives the labels; may be null (labels are then left as they are)
	 */
	public DirtyIndicationLabelProvider(Control control, ConcurrentTreeContentProvider contentProvider, IViewerLabelProvider labelProvider) {
		this.control = control;
		this.contentProvider = contentProvider;
		contentProvider.addDirtyListener(dirtyListener);
		this.labelProvider = labelProvider;
		if (labelProvider != null) {
			labelProvider.addListener(labelListener);
		}
	}

	/**
	 * The given element (such as the pending node) is never shown as dirty.
	 */
	public void setElementToIgnore(Object element) {
		this.elementToIgnore = element;
	}

	public void setContentProvider(ConcurrentTreeContentProvider newProvider) {
		if (newProvider == contentProvider) {
			return;
		}
		contentProvider.removeDirtyListener(dirtyListener);
		contentProvider = newProvider;
		contentProvider.addDirtyListener(dirtyListener);
		fireAllElementsChangedEvent();
	}

	public void setLabelProvider(IViewerLabelProvider newProvider) {
		if (newProvider == labelProvider) {
			return;
		}
		if (labelProvider != null) {
			labelProvider.removeListener(labelListener);
		}
		labelProvider = newProvider;
		if (labelProvider != null) {
			labelProvider.addListener(labelListener);
		}
		fireAllElementsChangedEvent();
	}

	public void updateLabel(ViewerLabel label, Object element) {
		if (labelProvider != null) {
			labelProvider.updateLabel(label, element);
		}
		if (control.isDisposed()) {
			return;
		}
		if (element != elementToIgnore && contentProvider.isDirty(element)) {
			label.setFont(getFont(FontDescriptor.createFrom(control.getFont()).setStyle(SWT.ITALIC)));
		} else if (label.getFont() == null) {
			// An item keeps the font it was given last, so one shown dirty before gets the plain font back.
			label.setFont(control.getFont());
		}
	}

	public void dispose() {
		contentProvider.removeDirtyListener(dirtyListener);
		if (labelProvider != null) {
			labelProvider.removeListener(labelListener);
			labelProvider.dispose();
			labelProvider = null;
		}
		super.dispose();
	}
}
