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
 * Provides capabilities for editing an aspect of a process container, as defined by
 * {@link ProcessAspect}.
 */

public abstract class ProcessAspectEditor {

	/**
	 * Property id reported to the site when the dirty state changes.
	 */
	public static final String PROP_DIRTY= "dirty"; //$NON-NLS-1$

	private IProcessAspectEditorSite fSite;
	private boolean fDirty= false;
	private ProcessAspect fAspect;
	
	
	/**
	 * Default implementation delegates to {@link #init(IProcessAspectEditorSite, ProcessAspect)}.
	 * @param processContainerEditorSite
	 * @param aspect
	 */
	public void initAll(IProcessAspectEditorSite processContainerEditorSite, ProcessAspect aspect) {
		init(processContainerEditorSite, aspect);
	}

	/**
	 * Initializes the editor with its site and aspect.
	 * @param processAspectEditorSite
	 * @param aspect
	 */
	public void init(IProcessAspectEditorSite processAspectEditorSite, ProcessAspect aspect) {
		fSite= processAspectEditorSite;
		fAspect = aspect;
	}
	
	/**
	 * Returns the site of this process aspect editor.
	 * 
	 * @return the site of this editor
	 */
	public IProcessAspectEditorSite getSite() {
		return fSite;
	}

	/**
	 * Returns the process aspect inputs.
	 * 
	 * @return the inputs.
	 */
	public ProcessAspect getAspect() {
		return fAspect;
	}
	
	/**
	 * Saves the XML state and updates the resource
	 */
	protected void saveState() {
		
		// The tag names the memento's root, so the aspect must have been supplied through init and
		// must give a non-null tag; otherwise the assertion fails.
		String xmlTag = getAspect().getXmlTag();
		Assert.isNotNull( xmlTag );
		XMLMemento memento = XMLMemento.createWriteRoot(xmlTag);
		
		// A false return means the editor has no state, so the aspect receives a null value marked
		// invalid instead of an empty root element.
		if ( saveAllState(memento) ) {
			String xmlString = XMLUtil.asXMLString( memento, getLineDelimiter() );
			getAspect().update( xmlString, true );
		} else {
			getAspect().update( null, false );
		}
		
		// Dirty is cleared in both branches, so an editor with nothing to save still counts as
		// applied.
		setDirty(false);
	}

	/**
	 * Saves the all XML state and updates the resource
	 */
	protected boolean saveAllState(IMemento memento) {
		return saveState(memento);
	}

	
	/**
	 * Answers the line delimiter to use in generated XML text.
	 * The line delimiter of the document or we use a default if there is not one.
	 * 
	 * @return the line delimiter to use
	 */
	protected final String getLineDelimiter() {

		if (getAspect() != null) {
			
			IProcessContainerWorkingCopy workingCopy = getAspect().getProcessContainerWorkingCopy();
			IDocument document = null;
			// A process area's customization document takes precedence, and the specification is
			// used only when the customization is null or the container is not an area.
			if ( workingCopy instanceof IProcessAreaWorkingCopy ) {
				IProcessAreaWorkingCopy processAreaWorkingCopy = (IProcessAreaWorkingCopy)workingCopy;
				document = processAreaWorkingCopy.getProcessCustomization();
			}
			if ( document==null ) {
				document = workingCopy.getProcessSpecification();
			}
			
			// Line 0's delimiter is taken as the delimiter for the whole document.
			if ( document!=null && document.getNumberOfLines()>=1 ) {
				try {
					return document.getLineDelimiter( 0 );
				} catch ( BadLocationException ignore ) {
					// fall back to the default delimiter
				}
			}
		}
		// This default applies when there is no aspect, no document with lines, or the delimiter
		// lookup fails.
		return "\n"; //$NON-NLS-1$
	}
	
	/**
	 * Saves the editor's XML state into the memento.
	 * 
	 * @return <code>true</code> if there is state to save, <code>false</code> otherwise
	 */
	protected abstract boolean saveState(IMemento memento);

	/**
	 * @return <code>true</code> if the editor is dirty, and <code>false</code> 
	 * otherwise
	 */
	public boolean isDirty() {
		return fDirty;
	}

	/**
	 * Marks the editor dirty iff the given boolean is <code>true</code>
	 */
	protected void setDirty(boolean dirty) {
		// The site is notified only on an actual change, so repeated setDirty() calls send one
		// event; init must have set the site first.
		if (fDirty != dirty) {
			fDirty= dirty;
			getSite().propertyChanged(this, PROP_DIRTY);
		}		
	}
	
	/**
	 * Marks the editor dirty
	 */
	public void setDirty() {
		setDirty(true);
	}

	/**
	 * Creates all of the controls for the editor and puts them under the parent.
	 */
	public void createControls(Composite parent, FormToolkit toolkit) {
		createControl(parent, toolkit);
	}

	/**
	 * Creates all of the controls for the editor and puts them under the parent.
	 */
	public abstract void createControl(Composite parent, FormToolkit toolkit);

	/**
	 * Answers a flag indicating that the editor would like Apply and Revert buttons.
	 * 
	 * @return a flag indicating that the editor would like Apply and Revert buttons
	 */
	public abstract boolean needsApplyAndRevertButtons();
	
	/**
	 * Applies the editor's changes
	 */
	public void apply() {
		saveState();
	}
	
	/**
	 * Reverts the editor's changes back to the last saved state.
	 */
	public void revert() {
		// nothing done;
	}
	
	/**
	 * Reverts all changes in all editors
	 */
	public void revertAll() {
		revert();
	}
	
	/**
	 * Disposes all of the controls for the editor
     * The receiver must remove any resources/listeners it has added to itself
     * or any of the controls.
	 */
	public abstract void dispose();
	
}
