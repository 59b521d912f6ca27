/*
 * Builds a form editor page that shows and edits the Jazz-side settings of a synchronized stream
 * held in a SyncStreamWorkingCopy. createFormContent lays out four sections in a two-column grid,
 * and each section fills its text parts or hyperlinks from the working copy as it is built. The
 * page then registers those controls for busy disablement and subscribes m_changeListener, so
 * model changes refresh the matching widgets. Edits flow the other way through modify and
 * hyperlink listeners that write to the working copy, each detaching m_changeListener around the
 * write, and the images made for the work item links are released in dispose.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.common.WorkItemWrapper;
import com.ibm.team.connector.scm.cc.ide.ui.properties.JazzCloneWorkspacePart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.JazzInternalWorkspacePart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.JazzMergeWorkspacePart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.JazzStreamPart;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Provides the UI for editing Jazz specific sync stream properties.
 */
public class SyncStreamJazzPage extends SyncStreamAbstractPage implements AssociateWorkItemHyperlinkListener.IUpdateHyperlinkListener {
	
	/**
	 * Identifier handed to the superclass constructor for this editor page.
	 */
	public final static String PAGE_ID = "com.ibm.team.connector.scm.cc.ide.ui.SyncStreamEditorPart.jazz"; //$NON-NLS-1$
	/**
	 * Taken from the SyncStreamEditorInput in the constructor; read for the sync-host check in
	 * createUserSection and passed to the associate and change-sync-host hyperlink listeners.
	 */
	private final ISynchronizedStream m_syncStream;

	/**
	 * These parts stay null until createFormContent runs, so the update methods, the change
	 * listener and setFocus all depend on the form content having been created first.
	 */
	private JazzStreamPart m_streamPart;
	private JazzMergeWorkspacePart m_mergeWorkspacePart;
	private JazzInternalWorkspacePart m_internalWorkspacePart;
	private JazzCloneWorkspacePart m_cloneWorkspacePart;
	private JazzSyncUserIdPart m_syncUserIdPart;
	
	private JazzSyncUserIdPwPart m_syncUserIdPwPart;
	/**
	 * Created in createTemplateSection and freed in dispose; SWT images hold native resources and
	 * are not released by their widgets.
	 */
	private Image m_currWorkItemImage;
	private Image m_attachWorkItemImage;
	private Image m_removeWorkItemImage;
	private ImageHyperlink m_workItemLink;
	private ImageHyperlink m_attachWorkItemLink;
	private ImageHyperlink m_changeSyncHostLink;
	private ImageHyperlink m_removeWorkItemLink;
	/**
	 * The listener currently attached to m_workItemLink, or null when the link has no target; it
	 * is kept so it can be detached before a replacement is attached, which stops one click from
	 * opening several work items.
	 */
	private OpenWorkItemHyperlinkListener m_openWorkItemHyperlinkListener;

	/**
	 * Four sections, each spanning one cell, so the grid wraps them into two rows of two.
	 */
	private static final int NUM_SECTION_COLUMNS = 2;
	
	public SyncStreamJazzPage(FormEditor editor, SyncStreamWorkingCopy workingCopy) {
		super(editor, PAGE_ID, Messages.SyncStreamJazzPage_JAZZ_PAGE_TITLE, workingCopy);
		final IEditorInput input = editor.getEditorInput();
		// Only a SyncStreamEditorInput is accepted; any other input makes construction fail with
		// IllegalArgumentException, so every later use of m_syncStream can assume a value.
		if(input instanceof SyncStreamEditorInput) {
			m_syncStream = ((SyncStreamEditorInput)input).getSyncStream();
		} else {
			m_syncStream = null;
			throw(new IllegalArgumentException("unknown editor input type passed to SyncStreamClearCasePage")); //$NON-NLS-1$
		}

	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		final Composite body = createCompositeFromForm(managedForm, NUM_SECTION_COLUMNS);
		final Control mainSection = createMainSection(body);
		// Each section grabs spare width but not height, so the columns share the page width while
		// sections keep their natural height.
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(mainSection);
		final Control userSection = createUserSection(body);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(userSection);
		final Control templateSection = createTemplateSection(body);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(templateSection);
		final Control changeSyncHostSection = createChangeSyncHostSection(body);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(changeSyncHostSection);
		// Register for automatic disablement while the model is busy.
		registerControlForBusyDisablement(m_mergeWorkspacePart.getTextWithLabelsPart().getTextControl());
		registerControlForBusyDisablement(m_cloneWorkspacePart.getTextWithLabelsPart().getTextControl());
		registerControlForBusyDisablement(m_syncUserIdPart.getTextWithLabelsPart().getTextControl());
		registerControlForBusyDisablement(m_syncUserIdPwPart.getTextWithLabelsPart().getTextControl());
		registerControlForBusyDisablement(m_workItemLink);
		registerControlForBusyDisablement(m_attachWorkItemLink);
		registerControlForBusyDisablement(m_removeWorkItemLink);
		registerControlForBusyDisablement(m_changeSyncHostLink);
		// Listen for model changes so we can update the UI.
		m_workingCopy.addListener(m_changeListener);
		// Apply initial values to disablement.
		if(m_workingCopy.isBusy()) {
			updateBusyEnablement();
		}
	
		
		// Attaches the context help ID to the page body so help requests on this page resolve to
		// the Jazz page topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(body, "com.ibm.team.connector.scm.cc.ide.ui.sync_stream_editor_jazz_page"); //$NON-NLS-1$
	}
	
	/**
     * Creates the main section of the UI for editing Jazz properties.
     * @param body The UI parent for the section's controls.
     */
	private Control createMainSection(final Composite body) {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		final Section mainSection = createSection(toolkit, body, Section.DESCRIPTION | Section.TITLE_BAR, Messages.SyncStreamJazzPage_DETAILS_SECTION_TITLE);
		mainSection.setDescription(Messages.SyncStreamJazzPage_DETAILS_SECTION_DESCRIPTION);
		
		// The stream part is also built with 3, matching this three-column section composite.
		final Composite composite = createCompositeForSection(mainSection, toolkit, 3);

		m_streamPart = new JazzStreamPart(composite, toolkit, InteropConstants.EMPTY_STRING , 3);
		// Fills the stream field from the working copy right after the part is created, before its
		// layout data is applied.
		updateJazzStream();
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, SWT.DEFAULT).span(1, 1).applyTo(
				m_streamPart.getTextWithLabelsPart().getControl(TextWithLabelsPart.getTextEnum()));
		
		m_mergeWorkspacePart = new JazzMergeWorkspacePart(composite, toolkit, InteropConstants.EMPTY_STRING , false);
		updateJazzMergeWorkspace();
		// Typing writes straight into the working copy; m_changeListener is detached for the write
		// so that, if the working copy reports the change, updateJazzMergeWorkspace is not called
		// to set text back into the field being edited.
		m_mergeWorkspacePart.getTextWithLabelsPart().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				m_workingCopy.removeListener(m_changeListener);
				m_workingCopy.setJazzMergeWorkspace(m_mergeWorkspacePart.getTextWithLabelsPart().getTextContents());
				m_workingCopy.addListener(m_changeListener);
			}
		});
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, SWT.DEFAULT).span(1, 1).applyTo(
				m_mergeWorkspacePart.getTextWithLabelsPart().getControl(TextWithLabelsPart.getTextEnum()));
		
		// No update call follows this part; its text is filled by updateJazzCloneWorkspace a few
		// steps below, which sets both the clone and internal workspace fields.
		m_internalWorkspacePart = new JazzInternalWorkspacePart(composite, toolkit, InteropConstants.EMPTY_STRING , 3);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, SWT.DEFAULT).span(1, 1).applyTo(
				m_internalWorkspacePart.getTextWithLabelsPart().getControl(TextWithLabelsPart.getTextEnum()));
		
		m_cloneWorkspacePart = new JazzCloneWorkspacePart(composite, toolkit, InteropConstants.EMPTY_STRING , 3);
		updateJazzCloneWorkspace();		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, SWT.DEFAULT).span(1, 1).applyTo(
				m_cloneWorkspacePart.getTextWithLabelsPart().getControl(TextWithLabelsPart.getTextEnum()));
		
		return mainSection;
	}

	private Control createUserSection(final Composite body) {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		final Section userSection = createSection(toolkit, body, Section.DESCRIPTION | Section.TITLE_BAR, Messages.SyncStreamJazzPage_SYNC_USER_SECTION_TITLE);
		userSection.setDescription(Messages.SyncStreamJazzPage_SYNC_USER_SECTION_DESCRIPTION);
		
		final Composite composite = createCompositeForSection(userSection, toolkit, 2);
		m_syncUserIdPart = new JazzSyncUserIdPart(composite, toolkit, null , m_syncStream);
		updateSyncUserId();
		m_syncUserIdPart.getTextWithLabelsPart().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				m_workingCopy.removeListener(m_changeListener);
				m_workingCopy.setJazzUserId(m_syncUserIdPart.getTextWithLabelsPart().getTextContents());
				m_workingCopy.addListener(m_changeListener);
			}
		});
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, SWT.DEFAULT).span(1, 1).applyTo(
				m_syncUserIdPart.getTextWithLabelsPart().getControl(TextWithLabelsPart.getTextEnum()));
		
		// The password field is never filled from the model; it only carries typed text into the
		// working copy through the listener below.
		m_syncUserIdPwPart = new JazzSyncUserIdPwPart(composite, toolkit);
		m_syncUserIdPwPart.getTextWithLabelsPart().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				m_workingCopy.removeListener(m_changeListener);
				m_workingCopy.setJazzUserIdPw(m_syncUserIdPwPart.getTextWithLabelsPart().getTextContents());
				m_workingCopy.addListener(m_changeListener);
			}
		});

		// disable the user/password if we're not the sync host.
		final boolean bIsSyncHost = m_syncStream.isCurrMachineCurrSyncHost();
		// On a machine that is not the current sync host, only the text controls of the user ID
		// and password parts are disabled; their labels stay as they are.
		if(!bIsSyncHost) {
			m_syncUserIdPart.getTextWithLabelsPart().setEnabled(false, TextWithLabelsPart.ControlsEnum.TEXT_CONTROL);
			m_syncUserIdPwPart.getTextWithLabelsPart().setEnabled(false, TextWithLabelsPart.ControlsEnum.TEXT_CONTROL);
		}
		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, SWT.DEFAULT).span(1, 1).applyTo(
				m_syncUserIdPwPart.getTextWithLabelsPart().getControl(TextWithLabelsPart.getTextEnum()));
		
		return userSection;
	}
	
	private Control createTemplateSection(final Composite body) {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		final Section templateSection = createSection(toolkit, body, Section.DESCRIPTION | Section.TITLE_BAR, Messages.SyncStreamJazzPage_WORK_ITEM_TEMPLATE_SECTION_TITLE);
		templateSection.setDescription(Messages.SyncStreamJazzPage_WORK_ITEM_TEMPLATE_SECTION_DESCRIPTION);
		
		final Composite composite = createCompositeForSection(templateSection, toolkit, 1);
		
		// Each descriptor is resolved from another plug-in and turned into an image that this page
		// owns and must dispose.
		m_currWorkItemImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.common", "icons/obj16/wi_task.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
		m_attachWorkItemImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.build.ui", "icons/obj16/attach_obj.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
		m_removeWorkItemImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.rcp.ui", "icons/dlcl16/remove.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$

		
		// WI "ID: Summary" link
		m_workItemLink = toolkit.createImageHyperlink(composite, SWT.WRAP);
		m_workItemLink.setImage(m_currWorkItemImage);
		// Sets the link text, tooltip and open-listener from the model's current work item, so
		// setImage must already have run for the first pack to size correctly.
		updateWorkItemHyperlink(m_workingCopy.getJazzWorkItem());
		// A 300-pixel width hint together with SWT.WRAP lets a long "ID: Summary" text wrap
		// instead of widening the section.
		GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).applyTo(m_workItemLink);
		
		// Set the link
		m_attachWorkItemLink = toolkit.createImageHyperlink(composite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).applyTo(m_attachWorkItemLink);
		m_attachWorkItemLink.setText(Messages.SyncStreamJazzPage_ASSOCIATE_WORK_ITEM_ID_HYPERLINK);
		m_attachWorkItemLink.setImage(m_attachWorkItemImage);
		// Passing this as the IUpdateHyperlinkListener means a chosen work item comes back through
		// updateHyperlink, which refreshes the link and stores it in the model.
		m_attachWorkItemLink.addHyperlinkListener(new AssociateWorkItemHyperlinkListener(getStatusLineManager(), this, body.getShell(), m_syncStream));

  
		// Clear the link
		m_removeWorkItemLink = toolkit.createImageHyperlink(composite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).applyTo(m_removeWorkItemLink);
        m_removeWorkItemLink.setText(Messages.SyncStreamJazzPage_REMOVE_WORK_ITEM_ID_HYPERLINK);
		m_removeWorkItemLink.setImage(m_removeWorkItemImage);
	    // The remove listener also calls back through updateHyperlink, the same path used when a
	    // work item is associated.
	    m_removeWorkItemLink.addHyperlinkListener(new RemoveWorkItemHyperlinkListener(getStatusLineManager(), this));
	    

		return templateSection;
	}
	
	private Control createChangeSyncHostSection(final Composite body) {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		final Section changeSyncHostSection = createSection(toolkit, body, Section.DESCRIPTION | Section.TITLE_BAR, Messages.SyncStreamJazzPage_CHANGE_SYNC_HOST_SECTION_TITLE);
		changeSyncHostSection.setDescription(Messages.SyncStreamJazzPage_CHANGE_SYNC_HOST_SECTION_DESCRIPTION);
		
		final Composite composite = createCompositeForSection(changeSyncHostSection, toolkit, 1);
		
		m_changeSyncHostLink = toolkit.createImageHyperlink(composite, SWT.NONE);
		m_changeSyncHostLink.setLayoutData(new GridData(32, 6, false, true));
		m_changeSyncHostLink.setText(Messages.SyncStreamJazzPage_CHANGE_SYNC_HOST_HYPERLINK);
		// This listener receives the working copy itself, so changing the sync host writes to the
		// model directly rather than through this page.
		m_changeSyncHostLink.addHyperlinkListener(new ChangeSyncHostHyperlinkListener(getStatusLineManager(), m_syncStream, m_workingCopy, body.getShell()));

		return changeSyncHostSection;
	}
	
	
	/**
	 * Gets the status line manager for this page.
	 * @return A status line manager.
	 */
	protected SubStatusLineManager getStatusLineManager() {
		// The cast requires the editor site's status line manager to be a SubStatusLineManager;
		// any other type fails with ClassCastException when a hyperlink listener is built.
		return (SubStatusLineManager) getEditorSite().getActionBars().getStatusLineManager();
	}
 
	// Listener for model changes.
	private IChangeListener<?, ?> m_changeListener = new IChangeListener<Object, Object>() {
		public void changed(Object source, Object property) {
			if(property == SyncStreamWorkingCopy.PROPERTY.BUSY) {
				updateBusyEnablement();
			}
			if(property == SyncStreamWorkingCopy.PROPERTY.JAZZ_STREAM) {
				updateJazzStream();
			}
			if(property == SyncStreamWorkingCopy.PROPERTY.JAZZ_MERGE_WORKSPACE) {
				updateJazzMergeWorkspace();
			}
			if(property == SyncStreamWorkingCopy.PROPERTY.JAZZ_CLONE_WORKSPACE) {
				updateJazzCloneWorkspace();
			}
			if(property == SyncStreamWorkingCopy.PROPERTY.JAZZ_SYNC_USERID) {
				updateSyncUserId();
			}
			if(property == SyncStreamWorkingCopy.PROPERTY.JAZZ_WORK_ITEM_ID) {
				updateWorkItem();
			}

		}
	};

	private void updateJazzStream() {
		// Each update method skips the refresh when the text control is not valid, so model events
		// that arrive without a usable control do not touch it.
		if (m_streamPart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_streamPart.getTextWithLabelsPart().setText(m_workingCopy.getJazzStream());
		}
	}
		

	private void updateJazzMergeWorkspace() {
		if (m_mergeWorkspacePart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_mergeWorkspacePart.getTextWithLabelsPart().setText(m_workingCopy.getJazzMWorkspace());
			// The stream field is refreshed along with the merge workspace, so a
			// JAZZ_MERGE_WORKSPACE event also shows the model's current stream.
			m_streamPart.getTextWithLabelsPart().setText(m_workingCopy.getJazzStream());
		}
	}

	private void updateJazzCloneWorkspace() {
		if (m_cloneWorkspacePart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_cloneWorkspacePart.getTextWithLabelsPart().setText(m_workingCopy.getJazzCWorkspace());
			// This is the only place that sets the internal workspace text, so it changes only
			// when a clone workspace update runs.
			m_internalWorkspacePart.getTextWithLabelsPart().setText(m_workingCopy.getJazzIWorkspace());
		}
	}
	private void updateSyncUserId() {
		if (m_syncUserIdPart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum())) {
			m_syncUserIdPart.getTextWithLabelsPart().setText(m_workingCopy.getJazzUserId());
		}
	}
	
	private void updateWorkItem() {
		updateWorkItemHyperlink(m_workingCopy.getJazzWorkItem());
	}
	
	/**
	 * Updates the content of the work item hyperlink.
	 * @param workItem		The work item in the model.
	 */
	private void updateWorkItemHyperlink(final WorkItemWrapper workItem) {
		// Model events can arrive after the page's widgets are gone; returning early avoids
		// touching a disposed link.
		if (m_workItemLink.isDisposed()) {
			return;
		}
		
		// Get the work item attributes.
		String workItemSummary = workItem.getWorkItemSummary();
		int workItemId = workItem.getWorkItemId();
		String workItemIdString = String.valueOf(workItemId);
		
		// If we had a previously assigned hyperlink listener, remove it now.
		if (m_openWorkItemHyperlinkListener != null) {
			m_workItemLink.removeHyperlinkListener(m_openWorkItemHyperlinkListener);
			m_openWorkItemHyperlinkListener = null;
		}

		// Check to see if we have a reference to a work item that should exist.
		if ((workItemId != WorkItemWrapper.getDefaultWorkItemId()) && (workItem.getWorkItemHandle() == null))
		{
			// The work item ID field contains an ID value, but no corresponding work item handle is available.
			// Just indicate that there is a problem.
			workItemSummary = Messages.SyncStreamJazzPage_ERROR_WORK_ITEM_HYPERLINK_TOOLTIP;
			m_workItemLink.setUnderlined(false);
		}
		else
		{
			if ( (workItemSummary == null) || (workItemSummary.length() == 0) )
			{
				workItemSummary = Messages.SyncStreamJazzPage_NO_WORK_ITEM_HYPERLINK_TOOLTIP;
				m_workItemLink.setUnderlined(false);
			}
			else
			{
			    // We have some amount of valid work item data at this point (the work item SUMMARY will have something in it).
			    
				m_openWorkItemHyperlinkListener = new OpenWorkItemHyperlinkListener(getStatusLineManager(), getEditorSite().getPage(), workItem.getWorkItemHandle());
				m_workItemLink.addHyperlinkListener(m_openWorkItemHyperlinkListener);
				m_workItemLink.setUnderlined(true);
			}
		}
			
		// Update the text string.
		if (m_workItemLink.isUnderlined()) {
			m_workItemLink.setText(workItemIdString + ": " +  workItemSummary); //$NON-NLS-1$
		} else {
			m_workItemLink.setText(workItemSummary);
		}
		m_workItemLink.setToolTipText(workItemSummary);
		// Packing both the link and its parent makes the section resize to the new text length
		// instead of clipping or leaving a gap.
		m_workItemLink.pack(true);
		m_workItemLink.getParent().pack(true);
	}

	
	@Override
	public void setFocus() {
		// Focus always goes to the merge workspace field, which therefore needs createFormContent
		// to have run.
		m_mergeWorkspacePart.getTextWithLabelsPart().setFocus();
	}
	
	@Override
	public void dispose() {
		// The null checks cover a page disposed before createTemplateSection ran, when no images
		// were ever created.
		super.dispose();
		if(m_attachWorkItemImage != null) {
			m_attachWorkItemImage.dispose();
		}
		if(m_currWorkItemImage != null) {
			m_currWorkItemImage.dispose();
		}
		if(m_removeWorkItemImage != null) {
			m_removeWorkItemImage.dispose();
		}
	}
	
	@Override
	public void updateHyperlink(WorkItemWrapper workItem) {
		// Update the hyperlink and the model
		updateWorkItemHyperlink(workItem);
		m_workingCopy.removeListener(m_changeListener);
		m_workingCopy.setWorkItem(workItem);
		m_workingCopy.addListener(m_changeListener);
	}
	
}
