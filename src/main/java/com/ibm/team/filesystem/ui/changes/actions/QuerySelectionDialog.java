/*
 * Provides a list selection dialog that can be maximized, closed and resized, filled from an
 * ISetWithListeners through a ConcurrentStructuredContentProvider. The static create methods build
 * the content provider themselves, and one also derives the label provider from that provider's
 * known elements.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.repository.rcp.ui.internal.viewers.ConcurrentStructuredContentProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * A resizable list selection dialog whose elements come from
 * a concurrently populated set.
 */
public class QuerySelectionDialog extends ListSelectionDialog {

	/**
	 * Uses a new content provider, so the supplied label provider has no tie to that provider's
	 * known elements.
	 */
	public QuerySelectionDialog(Shell parentShell, ISetWithListeners<?> input, ILabelProvider labelProvider, String message) {
		super(parentShell, input, new ConcurrentStructuredContentProvider(), labelProvider, message);
		setShellStyle(SWT.MAX | SWT.CLOSE | SWT.RESIZE);
	}

	/**
	 * Lets a caller pass a content provider that a label provider was built on, as the first
	 * create method does.
	 */
	public QuerySelectionDialog(Shell parentShell, ISetWithListeners<?> input, ConcurrentStructuredContentProvider cp, ILabelProvider labelProvider, String message) {
		super(parentShell, input, cp, labelProvider, message);
		setShellStyle(SWT.MAX | SWT.CLOSE | SWT.RESIZE);
	}

	/**
	 * Replaces the inherited message area with a wrapping label spanning one column, left blank
	 * when no message is set.
	 */
	@Override
	protected Label createMessageArea(Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		if (getMessage() != null) {
			label.setText(getMessage());
		}
		label.setFont(composite.getFont());
		GridDataFactory.generate(label, 1, 1);
		return label;
	}

	public static QuerySelectionDialog create(Shell parentShell, ISetWithListeners<?> input, String message) {
		ConcurrentStructuredContentProvider cp = new ConcurrentStructuredContentProvider();
		// The label provider reads the content provider's known elements, so both must come from
		// the same cp instance.
		ILabelProvider lp = LabelProviders.createLabelProvider(cp.getKnownElements());
		return new QuerySelectionDialog(parentShell, input, cp, lp, message);
	}

	/**
	 * Here the label provider is the caller's own and is not linked to the new content provider.
	 */
	public static QuerySelectionDialog create(Shell parentShell, ISetWithListeners<?> input, ILabelProvider lp, String message) {
		ConcurrentStructuredContentProvider cp = new ConcurrentStructuredContentProvider();
		return new QuerySelectionDialog(parentShell, input, cp, lp, message);
	}

}
