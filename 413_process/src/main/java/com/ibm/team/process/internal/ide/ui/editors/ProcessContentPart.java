/*
 * Builds a form part with a link that opens the process description in a browser and an area
 * holding a content selector, and keeps that area in step with the working copy passed to
 * setInput. setInput stores the working copy and then does one of two things: it disposes the
 * selector container, or it reloads the selector from the copy's content path and attachments.
 * commit runs the same check again. It either hides the area and lays out the enclosing section
 * again, or rebuilds the area when content is needed but was hidden earlier. The link's click
 * handler reads the working copy that setInput stored.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ProcessContentPart extends TeamFormPart {
	/**
	 * Set by setInput; null when the input is not a ProcessDefinitionEditorInput.
	 */
	private IProcessDefinitionWorkingCopy fProcessDefinitionWorkingCopy;
	private ProcessContentSelector fSelector;
	private Composite fParent;
	private Composite fContentContainer;
	/**
	 * Null after hideStaticContent disposed it; commit relies on that null to know the field must
	 * be built again.
	 */
	private Composite fStaticDescriptionContainer;
	
	@Override
	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());

		// getSection walks upward from this composite to find the enclosing Section.
		fParent = new WidthConstrainedComposite(parent, SWT.NONE);
		fParent.setLayout(new FillLayout());
		FormToolkit toolkit = getSite().getToolkit();
		fContentContainer = toolkit.createComposite(fParent, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		fContentContainer.setLayout(layout);
		createAuthoringDescriptionField(fContentContainer);
		createStaticDescriptionField(fContentContainer);
		fParent.layout(true);
		// Works only if setInput already ran; otherwise the guard in initProcessContentSelector
		// makes this call do nothing.
		initProcessContentSelector();
	}

	private void createStaticDescriptionField(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		fStaticDescriptionContainer = toolkit.createComposite(parent, SWT.NONE);
		fStaticDescriptionContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Each build replaces any earlier selector, so callers must initialise it again
		// afterwards, as commit does.
		fSelector = new ProcessContentSelector();
		fSelector.createContent(fStaticDescriptionContainer, getSite().getToolkit());
	}

	private void createAuthoringDescriptionField(Composite parent) {
		Link authoringDescriptionLink = new Link(parent, SWT.NONE);
		authoringDescriptionLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		authoringDescriptionLink.setText(ProcessContentUtil.getDescriptionEditorText());
		authoringDescriptionLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProcessContentUtil.openBrowser(ProcessContentUtil.getDescriptionEditorUrl(fProcessDefinitionWorkingCopy.getUnderlyingProcessDefinition()));
			}
		});
		// Applies the toolkit's form styling to the link, with keyboard tracking on and focus
		// tracking off.
		getSite().getToolkit().adapt(authoringDescriptionLink, false, true);
	}

	@Override
	public void commit() {
		// When content is needed and the field already exists, neither branch runs and nothing
		// changes.
		if(!ProcessContentUtil.needShowStaticContent(fProcessDefinitionWorkingCopy)) {
			hideStaticContent();
			Section section = getSection();
			// getSection returns null when no ancestor is a Section, so layout is skipped in that
			// case.
			if(section != null && section.getParent() != null) {
				section.getParent().layout(true);
			}
		}else if(fStaticDescriptionContainer == null){
			createStaticDescriptionField(fContentContainer);
			initProcessContentSelector();
		}
	}
	
	/*
	 * initialize the content selector from the working copy
	 */
	protected void initProcessContentSelector() {
		// Both guards are needed: setInput may run before createContent builds the selector, and a
		// non-definition input leaves the working copy null.
		if (fProcessDefinitionWorkingCopy != null && fSelector != null) {			
			fSelector.initialize(fProcessDefinitionWorkingCopy.getProcessContentPath(), fProcessDefinitionWorkingCopy.getProcessAttachments());
		}
	}
	
	private void hideStaticContent(){
		if(fStaticDescriptionContainer != null) {
			fStaticDescriptionContainer.dispose();
			fStaticDescriptionContainer = null;
			initProcessContentSelector();
		}
	}
	
	private Section getSection() {
		Composite current = fParent;
		while(current != null && !(current instanceof Section)) {
			current = current.getParent();
		}
		return (Section) current;
	}
	
	@Override
	public void setInput(Object input) {
		if (input instanceof ProcessDefinitionEditorInput) {
			ProcessDefinitionEditorInput pdei = (ProcessDefinitionEditorInput) input;
			fProcessDefinitionWorkingCopy = pdei.getProcessDefinitionWorkingCopy();
			if(!ProcessContentUtil.needShowStaticContent(fProcessDefinitionWorkingCopy)) {
				hideStaticContent();
			}else {
				initProcessContentSelector();
			}
		} else {
			fProcessDefinitionWorkingCopy = null;
			if (fSelector != null) {
				// A non-definition input clears the selector with nulls rather than hiding it.
				fSelector.initialize(null, null);
			}
		}
	}

	@Override
	public boolean stretchHorizontally() {
		return true;
	}
}
