/*
 * Adds a help button and a Ctrl+H shortcut to the rich text editor, both of which open a hover
 * popup of help content below the button. configure adds a "Help" toolbar group holding the
 * command. init creates one popup per editor and registers the command, icon, button and
 * keystroke. It also closes or destroys the popup on the editor's blur and beforeDestroy events.
 * Each time the command runs, it looks up its own button in the rendered toolbar to anchor the
 * popup.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.CommandDefinition;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.fenmevo.stubs.dom.Element;
import com.fenmevo.stubs.ui.ButtonDefinition;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.jazz.app.ua.internal.HelpHoverPopup;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.richtext.ImagePool;

public class HelpEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {

    public static final String SHOW_HELP_COMMAND = "workitem.help";
    private static final String TOOLBAR_NAME = "Help";

    public HelpEditorFeature() {
    }

    @Override
    public void configure(Config config) {
        Config.Toolbar toolBar = new Config.Toolbar(TOOLBAR_NAME, new String[] {
            SHOW_HELP_COMMAND
            });
        // The Help group is appended after any groups already present in config.toolbar.
        JSArrays.push(config.toolbar, toolBar, new Config.Toolbar[0]);
    }

    @Override
    public void init(final EditorProxy editor) {
        final HelpHoverPopup popUp =
            new HelpHoverPopup((HelpHoverPopup.HelpHoverPopupConstructorParameters)(Object)new HelpHoverPopup.HelpHoverPopupConstructorParameters()
            .uaKey("com.ibm.team.workitem.web.wi_rich_text_editor")
            .orientation(HoverPopup.Orientation.BOTTOM));

        // canUndo(false) keeps opening help out of the undo history.
        editor.addCommand(SHOW_HELP_COMMAND, new CommandDefinition().canUndo(false).exec(new CommandDefinition.IExecFunction() {
            @Override
            public boolean exec(Editor e, Object data) {
                HTMLElement button = _findHelpButton(e);
                // When the button cannot be found, the command does nothing but still reports
                // success.
                if (button != null) {
                    popUp.open(button);
                }
                return true;
            }
        }));

        editor.on(CKEditorEvent.blur, new Event.IEventListenerFunction() {
            @Override
            public void handleEvent(EventInfo eventInfo) {
                popUp.close();
            }
        });

        editor.on(CKEditorEvent.beforeDestroy, new Event.IEventListenerFunction() {
            @Override
            public void handleEvent(EventInfo eventInfo) {
                // The popup is captured by these listeners, so it is destroyed together with the
                // editor.
                popUp.destroy(false);
            }
        });

        // The icon and the button are both keyed by the command name, and the button is placed in
        // the Help group added in configure.
        CkEditorUI.addIcon(SHOW_HELP_COMMAND, ImagePool.HELP);
        editor.ui.addButton(SHOW_HELP_COMMAND, new ButtonDefinition()
        .label(Messages.labelShowHelp)
        .command(SHOW_HELP_COMMAND)
        .toolbar(TOOLBAR_NAME));

        // 72 is the key code of H.
        editor.setKeystroke(CkEditor.CTRL+72 /*CTRL-H*/, SHOW_HELP_COMMAND);
    }

    private HTMLElement _findHelpButton(Editor e) {
        // The editor's outer container has the id "cke_" plus the editor name. Only anchors inside
        // it are searched, so with several editors on one page each finds its own button.
        Element ele = CkEditor.document.getById("cke_"+e.name);
        if (ele != null) {
            NodeList nodes = ele.$.getElementsByTagName("a");
            for (int i = 0; i < nodes.length; i++) {
                // The button is identified by the class "cke_button__" plus the command name, that
                // is "cke_button__workitem.help".
                if (dojo.hasClass((com.ibm.jdojo.dom.Element)nodes.item(i), "cke_button__"+SHOW_HELP_COMMAND)) {
                    return (HTMLElement)nodes.item(i);
                }
            }
        }
        return null;
    }
}
