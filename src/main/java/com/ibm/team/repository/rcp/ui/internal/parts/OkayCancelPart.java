/*
 * Wraps a body part, built from a factory, in a child site that records each working copy the body
 * registers as input, and puts a button bar with OK, Cancel and an optional apply button under it.
 * A shared listener on each recorded working copy refreshes the buttons when dirty or validity
 * state changes: OK needs every input valid, and apply also needs at least one input dirty. OK
 * saves all recorded inputs and closes the site only if the save succeeds; Cancel closes without
 * saving. Enter and Escape on the parent act as OK and Cancel, and adapter lookups go to the body
 * part.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.ControlSiteDecorator;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.WorkingCopies;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A part that passes along the input to an embedded part, yet provides an okay and cancel button.
 * When okay is pressed, all added 'inputs' are saved.
 */
public class OkayCancelPart extends AbstractPart implements IAdaptable {

	/**
	 * One listener instance is shared by every recorded input; it is attached in inputAdded and
	 * detached in inputRemoved and dispose.
	 */
	private IChangeListener inputListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			handleInputEvent(property);
		}
	};
	private Composite bbar;
	private AbstractPart part;
	/**
	 * A set, so a working copy the body adds twice is recorded and listened to once.
	 */
	private Set<IWorkingCopy> inputs = new HashSet<IWorkingCopy>();
	private IControlSite site;
	private PushAction applyAction;
	private PushAction okayAction;
	private PushAction cancelAction;

	public OkayCancelPart(IControlSite site, IPartFactory body, Object initialInput, boolean applyButton) {
		super(site, initialInput);
		WidgetToolkit toolkit = site.getToolkit();
		this.site = site;
		
		/*
		 * Layout
		 *  |---------------------|
		 *  |        body         |
		 *  |---------------------|
		 *  |     button bar      |
		 *  |---------------------|
		 */
		Composite parent = site.getParent();
		// The decorated child site intercepts the body's input calls so this part sees every
		// working copy, while still passing each call on to the outer site.
		IControlSite childSite = ControlSiteDecorator.createDynamicDecorator(new ControlSiteDecorator(site) {
			@Override
			public void addInput(IWorkingCopy newInput) {
				// A repeated add returns early, so neither the listener nor the outer site
				// registers the same copy twice.
				if (inputs.contains(newInput)) {
					return;
				}
				inputAdded(newInput);
				super.addInput(newInput);
			}
			
			@Override
			public boolean removeInput(IWorkingCopy oldInput, boolean force) {
				boolean result = super.removeInput(oldInput, force);
				// The copy is dropped only when the outer site accepted the removal; a refused
				// removal leaves it recorded and listened to.
				if (result) {
					inputRemoved(oldInput);
				}
				return result;
			}
			
		}, site);
		
		part = body.createPart(childSite, initialInput);
		bbar = toolkit.createComposite(parent);
		
		okayAction = new PushAction(IDialogConstants.OK_LABEL, new Runnable() {
			public void run() {
				doOkay();
			}
		});
		applyAction = new PushAction(Messages.OkayCancelPart_0, new Runnable() {
			public void run() {
				doApply();
			}
		});
		cancelAction = new PushAction(IDialogConstants.CANCEL_LABEL, new Runnable() {
			public void run() {
				doCancel();
			}
		});
		
		ToolkitUtil.createButton(toolkit, bbar, okayAction);
		ToolkitUtil.createButton(toolkit, bbar, cancelAction);
		// applyAction is created even without its button, so updateButtonEnablement can set its
		// enablement in both cases.
		if (applyButton) {
			ToolkitUtil.createButton(toolkit, bbar, applyAction);
		}
		
		// The column count comes from the buttons just made, giving a single row of 2 or 3.
		GridLayoutFactory.fillDefaults().numColumns(bbar.getChildren().length).generateLayout(bbar);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(bbar);
		
		// Enter goes through doOkay, which does nothing while any input is invalid.
		parent.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.character == SWT.CR) {
					doOkay();
				}
				if (e.keyCode == SWT.ESC) {
					doCancel();
				}
			}
		});
		
		GridLayoutFactory.fillDefaults().generateLayout(parent);
		updateButtonEnablement();
	}

	protected void inputRemoved(IWorkingCopy oldInput) {
		oldInput.removeListener(inputListener);
		inputs.remove(oldInput);
		updateButtonEnablement();
	}
	
	protected void inputAdded(IWorkingCopy newInput) {
		inputs.add(newInput);
		newInput.addListener(inputListener);
		if (bbar != null) {
			updateButtonEnablement();
		}
	}
	
	protected void handleInputEvent(Object property) {
		// Properties are compared by identity with the IWorkingCopy constants.
		if (property == IWorkingCopy.PROP_DIRTY || property == IWorkingCopy.PROP_VALID) {
			updateButtonEnablement();
		}
	}

	protected void doApply() {
		WorkingCopies.performSave(getSite().getShell(), inputs, new NullProgressMonitor());
	}
	
	protected IControlSite getSite() {
		return site;
	}

	private void updateButtonEnablement() {
		if (bbar != null) {
			boolean dirty = isDirty();
			boolean valid = isValid();
			okayAction.setEnabled(valid);
			// Example: two valid inputs with one dirty enables both; with both clean, OK stays
			// enabled and apply is disabled.
			applyAction.setEnabled(valid && dirty);
		}
	}

	/**
	 * With no recorded inputs this returns true, so OK is enabled.
	 */
	private boolean isValid() {
		for (Iterator iter = inputs.iterator(); iter.hasNext();) {
			IWorkingCopy next = (IWorkingCopy) iter.next();
			if (!next.isValid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True if any input is dirty, false for an empty set; the loop never stops early.
	 */
	private boolean isDirty() {
		boolean isDirty = false;
		for (Iterator iter = inputs.iterator(); iter.hasNext();) {
			IWorkingCopy next = (IWorkingCopy) iter.next();
			if (next.isDirty()) {
				isDirty = true;
			}
		}
		return isDirty;
	}

	protected void doOkay() {
		if (isValid()) {
			// A failed or declined save leaves the dialog open with its edits.
			boolean ok = WorkingCopies.performSave(getSite().getShell(), inputs, new NullProgressMonitor());
			if (ok) {
				getSite().close();
			}
		}
	}
	
	protected void doCancel() {
		getSite().close();
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return Adapters.getAdapter(part, adapter);
	}
	
	/**
	 * Detaches the shared listener so working copies that outlive this part no longer call back
	 * into it.
	 */
	protected void dispose() {
		for (Iterator iter = inputs.iterator(); iter.hasNext();) {
			IWorkingCopy next = (IWorkingCopy) iter.next();
			next.removeListener(inputListener);
		}
		super.dispose();
	}
}
