package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.CommandDefinition;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.ui.ButtonDefinition;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;
import com.ibm.team.workitem.web.ui.internal.view.richtext.ImagePool;

/**
 * Adds an RTC toolbar with buttons that insert user mentions and work item references as plain
 * text.
 */
public class WorkItemLinkEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {
	/**
	 * These strings serve both as command names and as button names. configure lists them in the
	 * toolbar, and init registers them.
	 */
	public static final String ADD_USER_LINK_COMMAND = "workitem.addUserLink"; //$NON-NLS-1$
	public static final String ADD_WORK_ITEM_LINK_COMMAND = "workitem.addWorkItemLink"; //$NON-NLS-1$
	
	private static final String TOOLBAR_NAME= "RTC"; //$NON-NLS-1$
	
    /**
     * {@inheritDoc}
     */
	@Override
    public void configure(Config config) {
		/* Search config for toolbar with name.*/
		Config.Toolbar toolBar= null;
		// When several toolbars match, the last one found is used.
		for (Config.Toolbar t : config.toolbar) if (t.name == TOOLBAR_NAME) { toolBar= t; }
		
		/* If we didn't find the toolbar then create one attach.*/
		if (toolBar == null) {
			// A new toolbar starts empty and is appended after the existing toolbars.
			toolBar= new Config.Toolbar(TOOLBAR_NAME, new String[] {});
			JSArrays.push(config.toolbar, toolBar, new Config.Toolbar[] {});
		}
		
		/* Add the new buttons to toolbar.*/
		JSArrays.push(toolBar.items, ADD_USER_LINK_COMMAND, new String[] { ADD_WORK_ITEM_LINK_COMMAND });
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
    public void init(final EditorProxy editor) {
		/* Add the buttons.*/
		_addUserLinkButton(editor);
		_addWorkItemLinkButton(editor);
    }
	
	/* PRIVATE: Add user link button.*/
	private void _addUserLinkButton(final Editor editor) {
		/* Add the command to perform when clicked.*/
		editor.addCommand(ADD_USER_LINK_COMMAND, new CommandDefinition().exec(new CommandDefinition.IExecFunction() {
            // This reports success as soon as the dialog is created. Text is inserted later, and
            // only if the user confirms.
            public boolean exec(final Editor editor, Object data) {
                /* Prepare the dialog.*/
                TeamContributorSelectionDialog contributorDialog= new TeamContributorSelectionDialog(
            		new TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters().allowMultiple(true)
                );
                
                /* Apply styles to the dialog.*/
                DialogDefaults.applyDefaultDialogStyles(contributorDialog.dialog);

                /* Reset the onOK callback.*/
                Properties.setProperty(contributorDialog, "onOK", new TeamContributorSelectionDialog.IOnOkCallback() { //$NON-NLS-1$
                	// Each selected user becomes "@" + userId + " ". For example, user id u1 gives
                	// "@u1 ". An empty selection inserts nothing.
                	public void onOk(TeamContributorSelectionDialog.SelectedUsers[] users) {
                		for(int i= 0; i < users.length; ++i) {
                			TeamContributorSelectionDialog.SelectedUsers user= users[i];
                			editor.insertText("@" + user.userId + " "); //$NON-NLS-1$ //$NON-NLS-2$
                		}
                	}
                });
                
                /* Return true, since the command action was a success.*/
                return true;
            }
		}));

		/* Add the icons.*/
		CkEditorUI.addIcon(ADD_USER_LINK_COMMAND, ImagePool.ADD_USER_LINK);
		
		/* Add the buttons.*/
		editor.ui.addButton(ADD_USER_LINK_COMMAND, new ButtonDefinition()
        	.label("Insert User Link") //$NON-NLS-1$
            .command(ADD_USER_LINK_COMMAND)
            .toolbar(TOOLBAR_NAME)
        );
		
		/* Add associated keyboard shortcut.*/ 
		editor.setKeystroke(CkEditor.CTRL + 85, ADD_USER_LINK_COMMAND);
	}
	
	/* PRIVATE: Add the workitem link button.*/
	private void _addWorkItemLinkButton(final Editor editor) {
		/* Add the command to perform when clicked.*/
		editor.addCommand(ADD_WORK_ITEM_LINK_COMMAND, new CommandDefinition().exec(new CommandDefinition.IExecFunction() {
            // This reports success as soon as the dialog is created. Text is inserted only when OK
            // is pressed.
            public boolean exec(final Editor editor, Object data) {
                /* Prepare the dialog.*/
                new SelectWorkItemDialog(
            		new SelectWorkItemDialog.SelectWorkItemDialogParameters().allowsMultiple(true).exclusionList(new String[] {}).onOk(new SelectWorkItemDialog.IOnOkCallback() {
            			@Override
                        public void onOk(SelectWorkItemContent.WorkItemResult[] result, Object key) {
            				for(SelectWorkItemContent.WorkItemResult workItem : result) {
                    			// Each work item becomes its type name, a space, its id and a
                    			// space. For example, type Defect with id 42 gives "Defect 42 ".
                    			editor.insertText(workItem.typeName + " " + workItem.id + " "); //$NON-NLS-1$ //$NON-NLS-2$
                    		}
                        }
            		})
                );
                
                /* Return true, since the command action was a success.*/
                return true;
            }
		}));
		
		/* Add the icons.*/
		CkEditorUI.addIcon(ADD_WORK_ITEM_LINK_COMMAND, ImagePool.ADD_WORKITEM_LINK);
		
		/* Add the buttons.*/
		editor.ui.addButton(ADD_WORK_ITEM_LINK_COMMAND, new ButtonDefinition()
        	.label("Insert Work Item Link") //$NON-NLS-1$
            .command(ADD_WORK_ITEM_LINK_COMMAND)
            .toolbar(TOOLBAR_NAME)
        );
		
		/* Add associated keyboard shortcut.*/ 
		editor.setKeystroke(CkEditor.CTRL + 69, ADD_WORK_ITEM_LINK_COMMAND);
	}
}
