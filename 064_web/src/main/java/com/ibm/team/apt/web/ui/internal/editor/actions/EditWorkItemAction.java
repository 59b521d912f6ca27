/*
 * Builds and opens the modal editor for a plan element's work item. getDialogFactory returns a
 * factory whose openWorkItemCreationDialog assembles an inline work item editor, a toolbar holding
 * commit and save actions, and a Dialog around both. Opening detaches the inherited
 * unsaved-changes listener, and the dialog's close callback re-attaches it, raises the proxy's use
 * count and destroys the inline editor, so the two steps must stay paired. The save action is
 * enabled only while the inline editor reports it can complete. When the grid viewer has a base
 * text direction, the title wraps the work item summary in direction-aware separators.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent;

/**
 * Action for plan editors that handles the opening of a work item
 * in a dialog with the inline editor and handling the save logic.
 * 
 *
 */
public class EditWorkItemAction extends AbstractEditWorkItemAction {

	/**
	 * Reflective name of this class, returned by getId.
	 */
	public static final String ID = Types.getName(EditWorkItemAction.class);
	

	/**
	 * Kept to supply the view model, the inline editor's parent widget and the base text direction
	 * used for BiDi support and the title.
	 */
	private final GridViewer fViewer;

	/**
	 * Creates the action for opening a work item editor for a given plan element.
	 * 
	 * @param viewer The {@link GridViewer} instance the action is being executed in.
	 * @param planElement The {@link IPlanElement} proxy instance being edited.
	 * @param sp The service provider.
	 */
	public EditWorkItemAction(GridViewer viewer, IPlanElement planElement, IServiceProvider sp) {
		// The superclass receives only the viewer's view model; the viewer itself is stored
		// separately.
		super(viewer.getViewModel(),planElement, sp);
		fViewer = viewer;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	protected IDialogFactory getDialogFactory() {
		// Both actions are built once per factory and receive this action, so every dialog the
		// returned factory opens shares these two instances.
		final CommitWorkItemAction commitAction = new CommitWorkItemAction(this);
		final SaveWorkItemAction saveAction = new SaveWorkItemAction(this);
		// Final local so the anonymous factory can read the viewer's text direction when it builds
		// the title.
		final GridViewer viewer = fViewer;
 
		return new IDialogFactory() {
			@Override
			public Dialog openWorkItemCreationDialog() {
				// The listener stays detached for as long as the dialog is open; the dialog's
				// onClose callback adds it back.
				removeUnsavedChangesStateListener();
				
				final SimpleToolbarManager manager = new SimpleToolbarManager();
				manager.addAction(commitAction);
				// The save action must be registered here because the okEnabled callback below
				// looks it up in this manager by SaveWorkItemAction.ID.
				manager.addAction(saveAction);
				
				InlineWorkItemContent.InlineWorkItemContentParameters contentParams = new InlineWorkItemContent.InlineWorkItemContentParameters();
				contentParams.workingCopy = fWorkItemProxy;
				contentParams.presentation = "com.ibm.team.apt.ui.internal.previewPane";
				contentParams.parentWidget = fViewer;
				// true if the parent widget is in BiDi mode
				contentParams.bidiSupport= fViewer.getBaseTextDir() != null;
				contentParams.onClose = new InlineWorkItemContent.IResultCallback() {
					public void invoke(InlineWorkItemContent.WorkItemInfo info, WorkItemProxy.Attribute[] changedAttributes) {
					}
				};
				
				// The save action's canHandle follows the inline editor's enablement, so Save is
				// available only when the editor reports it can complete.
				contentParams.okEnabled = new InlineWorkItemContent.IOkEnablementCallback() {
					public void okEnabled(boolean isEnabled) {
						((AbstractAction)manager.getAction(SaveWorkItemAction.ID)).setCanHandle(isEnabled);
					}
				};

				HTMLElement content = (HTMLElement)dojo.create(HTMLTags.DIV, null);
				dojo.addClass(content, "com-ibm-team-apt-web-ui-internal-editor-actions-EditWorkItemAction");
				
				// A mutable holder lets the listener reach its own subscription handle, which
				// exists only after subscribe returns.
				final ScopeVariable<dojo.SubscribeHandle> handle = new ScopeVariable<dojo.SubscribeHandle>(null);
				handle.value = dojo.subscribe("workitem/editorChanged", this, new dojo.ITopicListener() {
					public void topicInvoked(Object... args) {
						// Reacts only when the first argument is this very proxy (identity check);
						// it unsubscribes on the first match, so the dialog is repositioned once,
						// and only if fDialog is already set.
						if( args.length > 0 && args[0] == fWorkItemProxy) {
							dojo.unsubscribe(handle.value);
							if( fDialog != null) {
								fDialog.updatePosition(null);
							}
						}
					}
				});

				// Stored in the inherited field so the dialog's close callback can destroy it.
				fInlineWorkItemContent = new InlineWorkItemContent(contentParams);
				dojo.place(fInlineWorkItemContent.domNode, content);

			    // Created as a child of content after the editor node was placed, so the toolbar
			    // sits below the editor.
			    HTMLElement toolbar = (HTMLElement)dojo.create(HTMLTags.DIV, null, content);
			    dojo.addClass(toolbar, "toolbar");
				
			    manager.createToolbar(toolbar);
			    
				String dir = viewer.getBaseTextDir();
				String primaryTitle = getName();
				// Example: with direction "auto", the direction is derived from the summary text,
				// with the body's CSS direction as the fallback; with null or "none", or no
				// summary, the title stays the plain action name.
				if (fSummaryForTitle != null && dir!= null && !dir.equals("none")) {
					String defDir = dojo.style(dojo.body(), "direction");
					if( dir.equals("auto") ) {
						dir = WorkItemUtil.getStringBaseTextDir(fSummaryForTitle, defDir);
					}
					String separator = WorkItemUtil.getSegmentSeparator(defDir);
					// The separators on both sides keep the summary a separate segment, so its
					// direction does not mix with the surrounding title text.
					String wrappedSummary = separator + WorkItemUtil.setSegmentBaseTextDir(fSummaryForTitle, dir, null) + separator;
					primaryTitle = NLS.bind("Edit '${0}'...", wrappedSummary);
				}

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
