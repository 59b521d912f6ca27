/*
 * Edits a plan item's HTML description in place, using a source viewer laid over the description
 * text of the row being edited. startEditSession first ends any running session, then sizes the
 * control to the owner's bounds in view-port coordinates, loads the description into a new
 * document and listens for changes, which it forwards as content-changed events. Losing focus or
 * calling stopEditSession writes the document back to the plan item, while cancelEditSession
 * discards it. Both detach the listeners and clear the owner and the entry.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.AbstractTextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextConverter;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Transformation;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.internal.text.DocumentSupport;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.ide.ui.internal.editor.SourceViewerSupport;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A text editor for plan items which positions itself on top of the plan item
 * description on demand.
 */
public class DescriptionEditor extends AbstractTextEditor {

	private IViewEntry<PlanItem> fEntry;
	private SourceViewerSupport fSourceViewerSupport;
	/**
	 * Forwards each document edit as a content change of this editor.
	 */
	private IDocumentListener fDocumentListener = new IDocumentListener() {
		public void documentChanged(DocumentEvent event) {
			fireContentChanged();
		}

		public void documentAboutToBeChanged(DocumentEvent event) {
		}
	};
	private FocusListener fFocusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {
		}

		// Leaving the editor commits the edit.
		public void focusLost(FocusEvent e) {
			stopEditSession();
		}
	};

	public DescriptionEditor(Composite parent, int style) {
		super(parent, style | SWT.SINGLE | SWT.BORDER);
	}

	@Override
	public IViewEntry<?> getEntry() {
		return fEntry;
	}

	@Override
	public void transferOwnership(PlanItemGadget gadget) {
		setOwner(gadget.getDescription());
		// Switches owner and entry only; the open document is neither stored nor reloaded here.
		fEntry = (IViewEntry<PlanItem>) gadget.getOutlineItem().getData();
	}

	@Override
	public boolean isOwner(PlanItemGadget gadget) {
		// An identity check: this editor belongs to a gadget only when its owner is that gadget's
		// own description text.
		if (getOwner() == gadget.getDescription()) {
			return true;
		}
		return false;
	}

	@Override
	protected StyledText createStyledText(Composite parent, int style) {
		fSourceViewerSupport = new SourceViewerSupport(parent, false, false, new Point(
				0, 0), style);
		return fSourceViewerSupport.getSourceViewer().getTextWidget();
	}

	@Override
	protected String getTextContent() {
		return TextConverter.fromText2HTML(fSourceViewerSupport
				.getSourceViewer().getDocument());
	}

	@Override
	public void dispose() {
		// Only the source viewer support is disposed here.
		fSourceViewerSupport.dispose();
	}

	@Override
	public void startEditSession(GText newOwner, IViewEntry<?> entry,
			Transformation transformation) {
		// Ending the previous session first stores its text into its own plan item before the
		// entry is replaced.
		stopEditSession();

		// Without an owner or a plan item entry, the editor is detached and hidden, and no owner
		// is set.
		if (newOwner == null || entry == null
				|| !(entry.getElement() instanceof PlanItem)) {
			IDocument document = fSourceViewerSupport.getSourceViewer()
					.getDocument();
			if (document != null) {
				document.removeDocumentListener(fDocumentListener);
			}
			fSourceViewerSupport.getSourceViewer().setInput(null);
			fEditControl.removeFocusListener(fFocusListener);
			fEditControl.setVisible(false);
			return;
		}
		setOwner(newOwner);
		fEntry = (IViewEntry<PlanItem>) entry;
		fMaximumWidth = getOwner().getMaximumWidth();

		Rectangle bounds = Rectangles.create(transformation.toViewPort(getOwner()
				.getBounds()));
		// Single-line editors are widened to the owner's maximum width, e.g. bounds 120 wide with
		// a maximum of 300 become 300 wide; wider bounds are kept.
		if (bounds.width < fMaximumWidth && (getStyle() & SWT.SINGLE) != 0) {
			bounds.width = fMaximumWidth;
		}
		setBounds(bounds);

		DocumentSupport support = new DocumentSupport(getPlanItem()
				.getHTMLDescription());
		IDocument document = support.getDocument();
		fSourceViewerSupport.getSourceViewer().setInput(document);
		getOwner().startEditSession(this);
		fEditControl.setVisible(true);
		fEditControl.setFocus();
		fEditControl.addFocusListener(fFocusListener);

		// Attached last, so only edits made after the session has started are reported.
		document.addDocumentListener(fDocumentListener);
	}

	@Override
	public void storeData() {
		IDocument document = fSourceViewerSupport.getSourceViewer().getDocument();
		// Styled documents give their HTML; any other document is wrapped as plain text.
		XMLString description = document instanceof IStyledDocument ? ((IStyledDocument) document)
				.getHTML2() : XMLString.createFromPlainText(document.get());

		PlanItem planItem = getPlanItem();
		// The description is written only while the plan item is present and connected.
		if (planItem != null && planItem.isConnected()) {
			planItem.setHTMLDescription(description);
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
		if (getOwner() != null) {
			// The focus listener is removed first, so a focus loss caused by hiding the control
			// cannot re-enter this method while the owner is still set.
			fEditControl.removeFocusListener(fFocusListener);
			fEditControl.setVisible(false);
			if (store) {
				// Stored before the entry is cleared, because storeData finds the plan item
				// through it.
				storeData();
			}
			getOwner().stopEditSession(this);
			setOwner(null);
			fEntry = null;

			IDocument document = fSourceViewerSupport.getSourceViewer().getDocument();
			document.removeDocumentListener(fDocumentListener);
			fSourceViewerSupport.getSourceViewer().setInput(null);
		}
	}

	private PlanItem getPlanItem() {
		return fEntry != null ? fEntry.getElement() : null;
	}

}
