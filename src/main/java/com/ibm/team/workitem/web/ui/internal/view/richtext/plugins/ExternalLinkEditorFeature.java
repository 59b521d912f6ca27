/*
 * Adds a command for inserting or editing an external link. configure puts its button first in the
 * toolbar named RTC, creating that toolbar at the end if it is missing. init registers the
 * command, its icon, its button and a Ctrl shortcut. Running the command opens a ButtonDialog
 * filled from the link around the selection, or from the selected text. Its OK handler then
 * leaves, removes, replaces or inserts an anchor depending on what was entered.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.CommandDefinition;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.dom.Document;
import com.fenmevo.stubs.dom.Element;
import com.fenmevo.stubs.dom.Selection;
import com.fenmevo.stubs.ui.ButtonDefinition;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.common.ButtonDialog;
import com.ibm.team.workitem.web.ui.internal.view.richtext.ImagePool;

public class ExternalLinkEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature{
    
    public static final String ADD_LINK_COMMAND = "workitem.addLink";

    private static final String TOOLBAR_NAME = "RTC";
    
    @Override
    public void configure(Config $config) {
        // Find (or create) the toolbar that we are going to pre-pend with our new button(s)
        Config.Toolbar toolBar = null;
        // The loop does not break, so if several toolbars share the name the last one gets the
        // button.
        for (Config.Toolbar t : $config.toolbar) {
            if (t.name == TOOLBAR_NAME) {
                toolBar = t;
            }
        }
        if (toolBar == null) {
            toolBar = new Config.Toolbar(TOOLBAR_NAME, new String[0]);
            JSArrays.push($config.toolbar, toolBar, new Config.Toolbar[0]);
        }
        
        // Splicing at index 0 with nothing deleted puts the link button before any existing items,
        // e.g. [X, Y] becomes [workitem.addLink, X, Y].
        JSArrays.splice(toolBar.items, 0, 0, new String[] {
                ADD_LINK_COMMAND
        });
    }

    @Override
    public void init(final EditorProxy $editor) {
        _addLinkButton($editor);
    }
    
    private void _addLinkButton(final Editor $editor) {
        $editor.addCommand(ADD_LINK_COMMAND, new CommandDefinition().exec(new CommandDefinition.IExecFunction() {
            public boolean exec(Editor $editor, Object $data) {
                _openDialog($editor);
                // Returns true once the dialog has been opened; the link itself is changed later
                // by the OK handler.
                return true;
            }
        }));
        // CkEditorUI derives the icon's CSS class from the command name, so the same name must be
        // used for the button.
        CkEditorUI.addIcon(ADD_LINK_COMMAND, ImagePool.ADD_LINK);
        $editor.ui.addButton(ADD_LINK_COMMAND, new ButtonDefinition()
                                .label("Insert/Edit External Link")
                                .command(ADD_LINK_COMMAND)
                                .toolbar(TOOLBAR_NAME));
        $editor.setKeystroke(CkEditor.CTRL + 76, ADD_LINK_COMMAND);
    }
    
    private void _openDialog(Editor $editor) {
        // No reference to the dialog is kept; the content widget and the OK handler in the
        // parameters carry what is needed later.
        new ButtonDialog(_createButtonParameters($editor));
    }
    
    private ButtonDialog.ButtonDialogParameters _createButtonParameters(Editor $editor) {
        // The link is looked up here and again when building the content parameters; both read the
        // same selection, so the title and the prefilled fields describe the same link.
        Element selectedLink = _getLinkElement($editor);
        final ExternalLinkDialogContent content = new ExternalLinkDialogContent(_createDialogContentParameters($editor));
        ButtonDialog.ButtonDialogParameters parameters = ButtonDialog.createParameters();
        parameters.dialogContent = content;
        parameters.primaryTitle = selectedLink != null ? "Edit External Link" : "Insert External Link";
        parameters.onOk = _getOkHandler($editor, selectedLink, content);
        return parameters;
    }
    
    private ExternalLinkDialogContent.ExternalLinkDialogContentParameters _createDialogContentParameters(Editor $editor) {
        Element selectedLink = _getLinkElement($editor);
        Selection selection = $editor.getSelection(false);
        // With a link selected, its full text replaces the selected text, so editing a partly
        // selected link shows its whole label.
        String text = selection != null ? selection.getSelectedText() : "";
        if (selectedLink != null) {
            text = selectedLink.getText();
        }
        return new ExternalLinkDialogContent.ExternalLinkDialogContentParameters()
                        .text(text)
                        .url(selectedLink != null ? ((HTMLAnchorElement)selectedLink.$).href : "");
    }
    
    private ButtonDialog.IOKHandler _getOkHandler(final Editor $editor, final Element $linkElement, final ExternalLinkDialogContent $content) {
        return new ButtonDialog.IOKHandler() {
            @Override
            public void handle() {
                ExternalLinkDialogContent.Link link = $content.getResult();
                // Outcomes: an unchanged existing link does nothing; an empty URL with an existing
                // link unwraps it, keeping its contents because remove gets true; a non-empty URL
                // replaces any existing anchor with a new one; an empty URL with no link does
                // nothing.
                if ($linkElement != null && $linkElement.getText() == link.text && ((HTMLAnchorElement)$linkElement.$).href == link.url) {
                    // nothing to do if the user did not do anything.
                    return;
                } else if (link.url == "" && $linkElement != null) {
                    $linkElement.remove(true);
                } else if (link.url != "" && link.text != null) {
                    // lockSnapshot and unlockSnapshot bracket the removal and insertion so the
                    // undo snapshot is not updated between them.
                    $editor.fire(CKEditorEvent.lockSnapshot);
                    if ($linkElement != null) {
                        $linkElement.remove();
                    }
                    Element element = CkEditor.document.createElement(
                            HTMLTags.A,
                            new Document.AttributesAndStyles().attributes(new HTMLAnchorElement.HTMLAnchorElementAttrs().href(link.url)));
                    // Whitespace-only text falls back to the URL as the visible label, e.g. text "
                    // " gives an anchor showing its URL; other text is used untrimmed.
                    element.setText(dojo.trim(link.text).length() != 0 ? link.text : link.url);
                    $editor.insertElement(element);
                    // A space follows the new anchor, so the caret ends up in plain text after the
                    // link.
                    $editor.insertText(" ");
                    $editor.fire(CKEditorEvent.unlockSnapshot);
                }
            }

        };
    }
    
    /**
     * Starts at the common ancestor of the first selection range and walks up through parents
     * until it reaches an anchor, the editable root or null; the final _isLink test turns the root
     * or null into null.
     */
    private Element _getLinkElement(Editor $editor) {
        Selection selection = $editor.getSelection(false);
        if (selection == null) {
            return null;
        }
        Element element = selection.getRanges()[0].getCommonAncestor(false, true);
        while (element != null && !_isLink(element) && element != $editor.editable()) {
            element = element.getParent();
        }
        return _isLink(element) ? element : null;
    }
    
    private boolean _isLink(Element $element) {
        // A null element gives false; otherwise the lowercased nodeName is compared with
        // HTMLTags.A.
        if ($element != null && $element.$.nodeName.toLowerCase().equals(HTMLTags.A)) {
            return true;
        } else {
            return false;
        }
    }
    
}
