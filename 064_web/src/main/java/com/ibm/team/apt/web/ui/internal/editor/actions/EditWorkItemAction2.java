/*
 * Builds and opens the modal editor for a plan element's work item, given only a view model.
 * getDialogFactory returns a factory that assembles an inline work item editor, a toolbar with
 * commit and save actions, and a Dialog titled with the action name. Opening detaches the
 * inherited unsaved-changes listener, and the dialog's close callback re-attaches it, raises the
 * proxy's use count and destroys the inline editor, so both steps must stay paired. Save is
 * enabled only while the inline editor reports it can complete, and a one-shot topic subscription
 * repositions the dialog when this proxy's editor changes.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent;

/**
 * Action for plan editors that handles the opening of a work item
 * in a dialog with the inline editor and handling the save logic.
 * 
 *
 */
public class EditWorkItemAction2 extends AbstractEditWorkItemAction {

	/**
	 * Reflective name of this class, returned by getId.
	 */
	public static final String ID = Types.getName(EditWorkItemAction2.class);
	

	/**
	 * Creates the action for opening a work item editor for a given plan element.
	 * 
	 * @param viewModel The view model the action is being executed in.
	 * @param planElement The {@link IPlanElement} proxy instance being edited.
	 * @param sp The service provider.
	 */
	public EditWorkItemAction2(IViewModel viewModel, IPlanElement planElement, IServiceProvider sp) {
		super(viewModel,planElement, sp);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	protected IDialogFactory getDialogFactory() {
		// Created once per factory, so every dialog the returned factory opens shares these two
		// action instances.
		final CommitWorkItemAction commitAction = new CommitWorkItemAction(this);
		final SaveWorkItemAction saveAction = new SaveWorkItemAction(this);

		return new IDialogFactory() {
			@Override
			public Dialog openWorkItemCreationDialog() {
				// The listener stays detached while the dialog is open; the dialog's onClose
				// callback adds it back.
				removeUnsavedChangesStateListener();
				
				final SimpleToolbarManager manager = new SimpleToolbarManager();
				manager.addAction(commitAction);
				// Must be registered because the okEnabled callback below fetches it from this
				// manager by SaveWorkItemAction.ID.
				manager.addAction(saveAction);
				
				InlineWorkItemContent.InlineWorkItemContentParameters contentParams = new InlineWorkItemContent.InlineWorkItemContentParameters();
				contentParams.workingCopy = fWorkItemProxy;
				contentParams.presentation = "com.ibm.team.apt.ui.internal.previewPane";
				contentParams.onClose = new InlineWorkItemContent.IResultCallback() {
					public void invoke(InlineWorkItemContent.WorkItemInfo info, WorkItemProxy.Attribute[] changedAttributes) {
					}
				};
				
				// Save's canHandle follows the inline editor's enablement.
				contentParams.okEnabled = new InlineWorkItemContent.IOkEnablementCallback() {
					public void okEnabled(boolean isEnabled) {
						((AbstractAction)manager.getAction(SaveWorkItemAction.ID)).setCanHandle(isEnabled);
					}
				};

				HTMLElement content = (HTMLElement)dojo.create(HTMLTags.DIV, null);
				dojo.addClass(content, "com-ibm-team-apt-web-ui-internal-editor-actions-EditWorkItemAction");
				
				// Holder that lets the listener unsubscribe itself with a handle assigned only
				// after subscribe returns.
				final ScopeVariable<dojo.SubscribeHandle> handle = new ScopeVariable<dojo.SubscribeHandle>(null);
				handle.value = dojo.subscribe("workitem/editorChanged", this, new dojo.ITopicListener() {
					public void topicInvoked(Object... args) {
						// Matches this proxy by identity and unsubscribes on the first match, so
						// repositioning happens once and only when fDialog is already set.
						if( args.length > 0 && args[0] == fWorkItemProxy) {
							dojo.unsubscribe(handle.value);
							if( fDialog != null) {
								fDialog.updatePosition(null);
							}
						}
					}
				});

				// Kept in the inherited field so the close callback can destroy it.
				fInlineWorkItemContent = new InlineWorkItemContent(contentParams);
				dojo.place(fInlineWorkItemContent.domNode, content);

			    // Appended after the editor node, so the toolbar renders below the editor.
			    HTMLElement toolbar = (HTMLElement)dojo.create(HTMLTags.DIV, null, content);
			    dojo.addClass(toolbar, "toolbar");
				
			    manager.createToolbar(toolbar);
			    
				// The title is the action name alone, with no text-direction wrapping.
				String primaryTitle = getName();

				Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
				dialogParams.contentNode = content;
				dialogParams.closeOnEsc = false;
				dialogParams.closable = false;
				dialogParams.primaryTitle = primaryTitle;
				dialogParams.width = "75%";
				dialogParams.closable = true;
				// Returning true lets the dialog close; the listener is re-added before the editor
				// is destroyed.
				dialogParams.onClose = new StyledBox.IStyledBoxCallback() {
					@Override
					public boolean invoke() {
						addUnsavedChangesStateListener();
						fWorkItemProxy.incrementUseCount();
						fInlineWorkItemContent.destroy(false);
						return true;
					}
				};
				
				return new Dialog(dialogParams);
			}
		};
	}

	
}
