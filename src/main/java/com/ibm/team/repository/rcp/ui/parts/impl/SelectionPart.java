/*
 * Builds a dialog-like part that hosts another part made by a factory and hands the nested part's
 * selection to an IPartResult. The constructor stacks an optional message label, a composite for
 * the nested part and a right-aligned button bar in one grid column. The nested part gets a
 * decorated site, so when it registers its selection provider this part also listens to it and
 * copies each selection into currentSelection. The OK button's enablement is computed from that
 * value. OK sends the stored selection to the result and closes the site; Cancel sends null and
 * closes it.
 */
package com.ibm.team.repository.rcp.ui.parts.impl;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.parts.EnhancedFillLayout;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.ControlUpdater;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.ControlSiteDecorator;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

class SelectionPart extends AbstractPart implements IAdaptable{

	/**
	 * Latest selection from the nested part's provider. It starts as null, which the OK rule
	 * treats as disabled.
	 */
	private WritableValue currentSelection=new WritableValue(null);
	private IPartResult result;
	private AbstractPart part;

	public SelectionPart(final IControlSite site, IPartFactory contents, Object nestedInput, IPartResult outerResult, String titleMsg, String msg) {
		super(site, outerResult);
		Composite parent=site.getParent();
		this.result=outerResult;
		
		GridLayoutFactory.fillDefaults().applyTo(parent);
		if (msg!=null) {
			Label msgLabel=new Label(parent,SWT.NONE);
			msgLabel.setText(msg);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(msgLabel);
		}
		final Composite nested=new Composite(parent,SWT.NONE);
		nested.setLayout(new EnhancedFillLayout());
		// The decorator gives the nested part the nested composite as its parent. It also
		// intercepts setSelectionProvider so this part hooks the provider before the call reaches
		// the wrapped site.
		part=contents.createPart(new ControlSiteDecorator(site) {
			public void setSelectionProvider(ISelectionProvider selectionProvider) {
				doSetSelectionProvider(selectionProvider);
				super.setSelectionProvider(selectionProvider);
			}
			public Composite getParent() {
				return nested;
			}
		}, nestedInput);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(nested);
		
		// Button results are compared by identity against the OKAY and CANCEL values; any other
		// result is ignored.
		ButtonBar buttons=new ButtonBar(parent, MessageDialogFactory.getChoicesForType(5),
				new IPartResult() {
					public void setResult(Object _result) {
						if(_result==MessageDialogFactory.OKAY.getValue()) {
							doOkay();
						} else if(_result==MessageDialogFactory.CANCEL.getValue()) {
							doCancel();
						}
					}});
		
		
		// OK is enabled only for a non-empty IStructuredSelection, so null or a non-structured
		// selection leaves it disabled.
		new ControlUpdater() {
			protected void updateControl(Control theControl) {
				ISelection sel=(ISelection)currentSelection.getValue();
				theControl.setEnabled(sel instanceof IStructuredSelection && !((IStructuredSelection)sel).isEmpty());
			}
		}.setControl(buttons.getButton(MessageDialogFactory.OKAY.getValue()));
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(buttons.getControl());
		
		site.setDefaultButton(buttons.getButton(MessageDialogFactory.OKAY.getValue()));
		
		site.getNameable().setName(titleMsg);
	}
	protected void handleSelectionChanged(ISelection selection) {
		currentSelection.setValue(selection);
	}
	/**
	 * Detaches from the previous provider before attaching to the new one, so only one provider
	 * feeds currentSelection. The new provider's current selection is read at once. A null
	 * provider resets to the empty selection, which disables OK.
	 */
	protected void doSetSelectionProvider(ISelectionProvider newSelectionProvider) {
		if (selectionProvider!=null) {
			selectionProvider.removeSelectionChangedListener(listener);
		}
		selectionProvider=newSelectionProvider;
		if (selectionProvider!=null) {
			selectionProvider.addSelectionChangedListener(listener);
			handleSelectionChanged(selectionProvider.getSelection());
		} else {
			handleSelectionChanged(StructuredSelection.EMPTY);
		}
	}
	
	private void doOkay() {
		// Passes the stored ISelection object itself, not its elements.
		result.setResult(currentSelection.getValue());
		this.getControlSite().close();
	}
	
	private void doCancel() {
		result.setResult(null);
		this.getControlSite().close();
	}
	private ISelectionProvider selectionProvider;
	/**
	 * Field initializers run before the constructor body, so the listener exists when createPart
	 * triggers doSetSelectionProvider.
	 */
	private ISelectionChangedListener listener=new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			handleSelectionChanged(event.getSelection());
		}};
	/**
	 * Adapter requests are answered by the nested part.
	 */
	public Object getAdapter(Class adapter) {
		return Adapters.getAdapter(part, adapter);
	}
}
