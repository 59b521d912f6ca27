package com.ibm.team.process.ide.ui;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.internal.ide.ui.editors.form.XMLUtil;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for {@link ProcessAspect}.
 */
public abstract class ProcessAspectEditor2 extends ProcessAspectEditor {

	/**
	 * Used by the {@link IProcessAspectEditorSite} as property listener id.
	 */
	public static final String PROP_DIRTY = "dirty"; //$NON-NLS-1$
	
	private IProcessAspectEditorSite fSite;
	private boolean fDirty = false;
	private ProcessAspect fAspect;
	
	/**
	 * Constructor. Callers must call
	 * {@link #init(IProcessAspectEditorSite, ProcessAspect)} before using the
	 * part.
	 */
	public ProcessAspectEditor2(){
		super();
		
	}
	
	/**
	 * @param site The {@link IProcessAspectEditorSite} this editor shall use. Must not be <b>null</b>.
	 * @param inputAspect the {@link ProcessAspect} to edit. Must not be <b>null</b>.
	 */
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect){
		fSite = site;
		fAspect = inputAspect;
	}
	
	/**
	 * Not supported; the input is set with
	 * {@link #init(IProcessAspectEditorSite, ProcessAspect)}.
	 * 
	 * @throws UnsupportedOperationException always
	 * @see #init(IProcessAspectEditorSite, ProcessAspect)
	 */
	@Override
	public final void setInput(ProcessAspect aspect) {
		throw new UnsupportedOperationException();
    }
	
	/**
	 * @return the {@link IProcessAspectEditorSite} set with
	 *         {@link #init(IProcessAspectEditorSite, ProcessAspect)};
	 * 
	 * @see #init(IProcessAspectEditorSite, ProcessAspect)
	 */
	public IProcessAspectEditorSite getSite(){
		return fSite;
	}
	
	/**
	 * @return The {@link ProcessAspect} input set with
	 *         {@link #init(IProcessAspectEditorSite, ProcessAspect)}.
	 */
	public ProcessAspect getAspect(){
		return fAspect;
	}
	
	/**
	 * Saves the editor content to the aspect.
	 */
	protected void saveState() {
		// A null XML tag fails this assert before any memento is created, so the aspect is left
		// unchanged.
		final String xmlTag = getAspect().getXmlTag();
		Assert.isNotNull(xmlTag);
		final XMLMemento memento = XMLMemento.createWriteRoot(xmlTag);
		
		// On failure the aspect gets null and false instead of XML, so no partial content from the
		// memento is written to it.
		if (saveState(memento)) {
			String xmlString = XMLUtil.asXMLString(memento, getLineDelimiter());
			getAspect().update(xmlString, true);
		} else {
			getAspect().update(null, false);
		}
		// The editor is marked clean in both branches, so a failed save also clears the dirty
		// state.
		setDirty(false);
	}
	
	/**
	 * @return The line delimiter of the document used.
	 */
	protected final String getLineDelimiter() {
		// Before init there is no aspect, and "\n" is used.
		if (getAspect() != null) {
			final IProcessContainerWorkingCopy workingCopy = getAspect().getProcessContainerWorkingCopy();
			IDocument document = null;
			// A process area's customization document is preferred. The specification is used when
			// the container is not an area or the area has no customization document.
			if (workingCopy instanceof IProcessAreaWorkingCopy) {
				final IProcessAreaWorkingCopy processAreaWorkingCopy = (IProcessAreaWorkingCopy) workingCopy;
				document = processAreaWorkingCopy.getProcessCustomization();
			}
			if (document == null) {
				document = workingCopy.getProcessSpecification();
			}
			// The first line's delimiter is reused so the generated XML matches the document. An
			// empty document falls back to "\n".
			if (document != null && document.getNumberOfLines() >= 1) {
				try {
					return document.getLineDelimiter(0);
				} catch (BadLocationException e) {
					// ignore the exception, just use the default delimiter
				}
			}
		}
		return "\n"; //$NON-NLS-1$
	}
	
	/**
	 * @param memento to save the state to, never <b>null</b>.
	 * @return true if the state was saved successfully, otherwise false.
	 */
	protected abstract boolean saveState(IMemento memento);
	
	/**
	 * @return <b>true</b> if there are unsaved changes, <b>false</b> if not.
	 */
	public boolean isDirty(){
		return fDirty;
	}
	
	/**
	 * Sets the dirty state.
	 * 
	 * @param dirty <b>true</b> if there are unsaved changes, <b>false</b> if not.
	 */
	protected void setDirty(boolean dirty){
		// Listeners are notified only on a real change, so repeated setDirty(true) calls fire one
		// event.
		if(fDirty != dirty){
			fDirty = dirty;
			// This uses the site, so it requires init to have run.
			getSite().propertyChanged(this, PROP_DIRTY);
		}
	}
	
	/**
	 * Sets the dirty state to <b>true</b>.
	 * @see #setDirty(boolean)
	 */
	public void setDirty(){
		setDirty(true);
	}
	
	/**
	 * Use {@link Composite#setLayout(org.eclipse.swt.widgets.Layout)} to layout
	 * your controls.
	 * 
	 * @param parent
	 * @param toolkit
	 */
	@Override
	public abstract void createControl(Composite parent, FormToolkit toolkit);

	/**
	 * @return <b>true</b> if the owner of this editor shall show Apply and
	 *         Revert buttons, <b>false</b> if the owner shall not render those
	 *         buttons.
	 */
	public abstract boolean needsApplyAndRevertButtons();
	
	/**
	 * Calls {@link #saveState()} by default.
	 */
	public void apply(){
		saveState();
	}
	
	/**
	 * Does nothing by default.
	 */
	public void revert(){
	}
	
	/**
	 * Dispose all controls allocated.
	 */
	@Override
	public abstract void dispose();
}
