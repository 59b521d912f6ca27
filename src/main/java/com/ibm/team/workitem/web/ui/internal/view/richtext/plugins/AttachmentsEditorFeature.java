package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CommandDefinition;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.fenmevo.stubs.ui.ButtonDefinition;
import com.ibm.jdojo.file.FileList;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.FileInputDelegate;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.richtext.ImagePool;

/**
 * Editor feature that provides the ability to add attachments directly to a rich text field.
 */
public class AttachmentsEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature
{
	private FileInputDelegate _fileInputDelegate;
	
	private static final String ADD_ATTACHMNET_COMMAND = "workitem.addAttachment";
	private static final String TOOLBAR_NAME = "Attachments";

	/**
	 * Construct the object with a callback that will be invoked when attachments are selected
	 * via the UI.
	 * 
	 * @param addAttachmentsCallback Callback to be invoked when attachment files are selected via the UI.  The callback argument
	 * will be a {@link FileList} containing the selected files.
	 */
	public AttachmentsEditorFeature(CallBacks.ICallback<FileList> addAttachmentsCallback)
	{
		_fileInputDelegate = new FileInputDelegate(addAttachmentsCallback);
	}
	
	@Override
	public void configure(Config config)
	{		
		// Registers a toolbar group holding only this command. The button added in init names the
		// same toolbar and command, so both constants must stay in step.
		JSArrays.push(config.toolbar, new Config.Toolbar(TOOLBAR_NAME, new String[] { ADD_ATTACHMNET_COMMAND }));
	}

	@Override
	public void init(final EditorProxy editor)
	{
		// Releases the delegate together with the editor, so it does not outlive the editor
		// instance.
		editor.on(CKEditorEvent.beforeDestroy, new Event.IEventListenerFunction()
		{
			@Override
			public void handleEvent(EventInfo eventInfo)
			{
				_fileInputDelegate.destroy();
			}
		});
		
		// The command only opens the file chooser and changes no content, so it records no undo
		// step. Returning true reports it as executed.
		editor.addCommand(ADD_ATTACHMNET_COMMAND, new CommandDefinition().canUndo(false).exec(new CommandDefinition.IExecFunction()
		{
			@Override
			public boolean exec(Editor editor, Object data)
			{
				_fileInputDelegate.perform();
				return true;
			}}));
		
		// The icon is registered under the command name, which is also the button name below; that
		// shared name is what ties the icon to the button.
		CkEditorUI.addIcon(ADD_ATTACHMNET_COMMAND, ImagePool.ADD_ATTACHMENT);
		
		editor.ui.addButton(ADD_ATTACHMNET_COMMAND, new ButtonDefinition()
				.label("Add Attachment")
				.command(ADD_ATTACHMNET_COMMAND)
				.toolbar(TOOLBAR_NAME));
	}
}
