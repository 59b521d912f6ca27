package com.ibm.team.repository.rcp.ui.internal.utils;

import java.util.ArrayList;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Gets notified when the layout within a composite needs to change. If a child
 * change affects the size of the composite, layouts are deferred and re-enabled
 * in a later iteration of the event loop.
 *
 *
 */
public class CompositeLayoutInfo extends LayoutInfo {

	/**
	 * True from the first size-affecting change until the deferred layout runs; this keeps the
	 * composite queued once and deferred once.
	 */
	private boolean isDirty = false;
	
	/**
	 * Static, so the queue and its runnable are shared by every instance.
	 */
	private static ArrayList queuedLayouts = new ArrayList();
	
	private static Runnable asyncLayoutRunnable = new Runnable() {
		public void run() {
			runDeferredLayouts();
		}
	};
	
	public CompositeLayoutInfo(Composite control) {
		super(control);
	}
	
	protected Composite getComposite() {
		return (Composite)theControl;
	}
	
	public void childChanged(Control child) {
		Composite composite = getComposite();
		if (affectsSize(composite, child)) {
			composite.changed(new Control[]{child});
			if (!isDirty) {
				isDirty = true;
				queuedLayouts.add(this);
				// SWT counts calls to setLayoutDeferred(true); each one must be matched by exactly
				// one false, which the isDirty guard and undeferLayouts ensure.
				composite.setLayoutDeferred(true);
				controlChanged();
				composite.layout(false);
				scheduleAsyncLayout();
			}
		}
	}

	private void scheduleAsyncLayout() {
		SWTUtil.runOnce(theControl.getDisplay(), asyncLayoutRunnable);
	}
	
	public static void runDeferredLayouts() {
		// Repeats until the queue is empty, because undeferring runs layouts that can queue
		// further composites.
		while (!queuedLayouts.isEmpty()) {
			CompositeLayoutInfo[] dirtyShells = (CompositeLayoutInfo[])queuedLayouts.toArray(new CompositeLayoutInfo[queuedLayouts.size()]);
			queuedLayouts.clear();
			for (int i = 0; i < dirtyShells.length; i++) {
				CompositeLayoutInfo next = dirtyShells[i];
				next.undeferLayouts();
			}
		}
	}

	private void undeferLayouts() {
		if (theControl.isDisposed()) {
			return;
		}
		Composite c = getComposite();
		isDirty = false;
		c.setLayoutDeferred(false);
	}

	/**
	 * Returns a boolean value indicating whether removal or addition of the
	 * specified child could affect the size of the parent. If <code>true</code>,
	 * then the layout is performed right before the main thread is 
	 * allowed to repaint. If false, then the update may occur incrementally.
	 */
	private static boolean affectsSize(Composite parent, Control child) {
		if (parent instanceof IAffectsSizeProvider) {
			IAffectsSizeProvider provider = (IAffectsSizeProvider) parent;
			return provider.affectsSize(child);
		}
		Layout layout = parent.getLayout();
		if (layout instanceof IAffectsSizeProvider) {
			IAffectsSizeProvider provider = (IAffectsSizeProvider) layout;
			return provider.affectsSize(child);
		} else if (layout instanceof GridLayout) {
			GridData data = (GridData) child.getLayoutData();
			if (data != null) {
				// -1 is SWT.DEFAULT; a child with both a fixed width and a fixed height cannot
				// change the parent's size.
				if (data.widthHint != -1 && data.heightHint != -1) {
					return false;
				}
			}
		} else if (layout instanceof FormLayout) {
			FormData data = (FormData) child.getLayoutData();
			if (data != null) {
				if (data.width != -1 && data.height != -1) {
					return false;
				}
			}
		}
		// An exact class check: a plain Composite or ScrolledComposite without a layout does not
		// size itself from its children, while subclasses might.
		if (layout == null) {
			if (parent.getClass() == Composite.class || parent.getClass() == ScrolledComposite.class) {
				return false;
			}
		}
		return true;
	}
}
