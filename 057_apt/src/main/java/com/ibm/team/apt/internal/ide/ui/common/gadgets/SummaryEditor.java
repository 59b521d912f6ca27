/*
 * Provides a single-line text editor laid over a plan item's summary gadget so the summary can be
 * edited in place. startEditSession positions the StyledText, fills it from the item's summary and
 * attaches modify and focus listeners. Losing focus or calling stopEditSession writes the text
 * back as the item's summary, while cancelEditSession puts the stored summary back into the owner.
 * The owner and entry are shared session state, set when a session starts and cleared when it
 * ends.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.AbstractTextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Transformation;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class SummaryEditor extends AbstractTextEditor {
	
	private IViewEntry<PlanItem> fEntry;
	
	public SummaryEditor(Composite parent, int style) {
		// SINGLE and BORDER are always added to whatever style the caller passes.
		super(parent, style | SWT.SINGLE | SWT.BORDER);
	}

	@Override
	public IViewEntry<?> getEntry() {
		return fEntry;
	}

	@Override
	protected StyledText createStyledText(Composite parent, int style) {
		StyledText ret = new StyledText(parent, style);
		ret.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// When the only modifier is MOD2 and the key is Tab, traversal is cancelled and
				// focus stays in the editor.
				if(SWT.MOD2 == e.stateMask && SWT.TAB == e.keyCode) {
					e.doit = false;
				}
			}
		});
		ret.addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent event) {
				// disallow multi-line input
				if(event.keyCode == SWT.CR && (event.stateMask == 0 || (event.stateMask & SWT.ALT) != 0)) {
					// Enter alone or with Alt is blocked, while other modifier combinations reach
					// the control.
					event.doit = false;
				} else if(event.keyCode == 16777296 && ((event.stateMask & SWT.SHIFT) != 0 || (event.stateMask & SWT.ALT) != 0)) {
					// The second key code is likewise blocked when Shift or Alt is held.
					event.doit = false;
				}
			}
		});
		return ret;
	}
	
	@Override
	protected String getTextContent() {
		return fEditControl.getText();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void transferOwnership(PlanItemGadget gadget) {
		// Hands the running session to another gadget's summary without touching the text. The
		// entry is taken from that gadget's outline item data.
		setOwner(gadget.getSummary());
		fEntry = (IViewEntry<PlanItem>)gadget.getOutlineItem().getData();
	}

	@Override
	public boolean isOwner(PlanItemGadget gadget) {
		// Ownership is decided by identity with the gadget's summary object.
		if(getOwner() == gadget.getSummary()) {
			return true;
		}
		return false;
	}

	private ModifyListener fModifyListener = new ModifyListener() {
		
		@Override
		public void modifyText(ModifyEvent e) {
			// Each text change during a session is reported as a content change.
			fireContentChanged();
		}
	};
	
	private FocusListener fFocusListener = new FocusListener() {
		
		@Override
		public void focusLost(FocusEvent e) {
			// Losing focus commits the edit, because stopEditSession stores the data.
			stopEditSession();
		}
		
		@Override
		public void focusGained(FocusEvent e) {
		}
	};
	
	/**
	 * @param entry must be a plan item
	 */
	@Override
	public void startEditSession(GText owner, IViewEntry<?> entry, Transformation transformation) {
		// Any session still running is ended and stored before a new one begins.
		stopEditSession();
		// When the input is invalid, the control is hidden and no owner is set, so a later stop
		// does nothing.
		if(owner == null || entry == null || !(entry.getElement() instanceof PlanItem)) {
			fEditControl.removeModifyListener(fModifyListener);
			fEditControl.removeFocusListener(fFocusListener);
			fEditControl.setVisible(false);
			return;
		}
		setOwner(owner);
		fEntry = (IViewEntry<PlanItem>) entry;
		Rectangle bounds = transformation.toViewPort(getOwner().getBounds());
		setBounds(bounds);
		fMaximumWidth = getOwner().getMaximumWidth();
		// The editor shows the plain-text form of the HTML summary.
		fEditControl.setText(getPlanItem().getHTMLSummary().getPlainText());
		getOwner().startEditSession(this);
		fEditControl.setVisible(true);
		fEditControl.setFocus();
		// The listeners are added after setText, so loading the initial text does not fire a
		// content change.
		fEditControl.addModifyListener(fModifyListener);
		fEditControl.addFocusListener(fFocusListener);
	}

	@Override
	public void storeData() {
		PlanItem planItem = getPlanItem();
		// Nothing is written when there is no item or the item is not connected.
		if (planItem != null && planItem.isConnected()) {
			planItem.setHTMLSummary(XMLString.createFromPlainText(fEditControl.getText()));
		}
	}
	
	@Override
	public void cancelEditSession() {
		stopEditSession(false);
	}
	
	@Override
	public void stopEditSession() {
		stopEditSession(true);
	}
	
	private void stopEditSession(boolean store) {
		// With no owner this does nothing, so a second stop call has no effect.
		if(getOwner() != null) {
			// The listeners are removed before hiding, so the resulting focus loss and the
			// clearing setText do not call back into this method or fire content changes.
			fEditControl.removeModifyListener(fModifyListener);
			fEditControl.removeFocusListener(fFocusListener);
			fEditControl.setVisible(false);
			if(store) {
				storeData();
			} else {
				// On cancel, the owner's text is reset from the item's stored summary, dropping
				// the typed text.
				getOwner().setText(getPlanItem().getHTMLSummary().getPlainText());
			}
			if(getOwner() != null) {
				getOwner().stopEditSession(this);
			}
			// Owner and entry are cleared only after the owner has been told the session ended.
			setOwner(null);
			fEntry = null;
			fEditControl.setText(""); //$NON-NLS-1$
		}
	}

	private PlanItem getPlanItem() {
		// Returns null when no session is active.
		return fEntry != null ? (PlanItem)fEntry.getElement() : null;
	}
}
