/*
 * Turns on list and table editing. configure adds the table, tabletools and list plugins and
 * appends Strike and Underline to the toolbar named Format. It also inserts a FormattedObjects
 * group with list and table buttons right after that toolbar. init binds Ctrl+Shift shortcuts to
 * those commands, applies all-false writer rules to each supported tag and clears the writer's
 * indentation. afterInit lets any HTML paste feature accept the supported tags and attributes.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.HtmlWriter;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.api.common.ExtendedRichTextSupport;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

public class ExtendedRichTextFeature extends RichTextEditorFeature implements IRichTextEditorFeature{
    
    @Override
    public void configure(Config $config) {
        super.configure($config);
        Config.Toolbar formatToolBar = null;
        int index = 0;
        // The loop does not break, so if several toolbars are named Format the last one is used
        // and index points at it.
        for (int i = 0; i < $config.toolbar.length; i++) {
            Config.Toolbar current = $config.toolbar[i];
            if (current.name == "Format") {
                formatToolBar = current;
                index = i;
            }
        }
        // Enable the table, tabletools and list plugins
        $config.plugins = $config.plugins + ",table,tabletools,list";
        
        $config.browserContextMenuOnCtrl = true;
        JSArrays.push(formatToolBar.items, "Strike", new String[] { "Underline" });
        Config.Toolbar formattedObject = new Config.Toolbar("FormattedObjects", new String[] { "NumberedList", "BulletedList", "Table" });
        // Splicing at index + 1 with nothing deleted puts the new group right after Format, e.g.
        // [A, Format, B] becomes [A, Format, FormattedObjects, B].
        JSArrays.splice($config.toolbar,
                          index + 1,
                          0,
                          new Config.Toolbar[] { formattedObject });
    }

    @Override
    public void init(final EditorProxy $editor) {
        super.init($editor);
        // Each key value is the sum of the modifier flags and a key code, the form setKeystroke
        // takes; the commands named come from the list and table plugins enabled in configure and
        // from the strike and underline buttons added there.
        $editor.setKeystroke(CkEditor.CTRL + CkEditor.SHIFT + 66, "bulletedlist");
        $editor.setKeystroke(CkEditor.CTRL + CkEditor.SHIFT + 78, "numberedlist");
        $editor.setKeystroke(CkEditor.CTRL + CkEditor.SHIFT + 83, "strike");
        $editor.setKeystroke(CkEditor.CTRL + CkEditor.SHIFT + 84, "table");
        $editor.setKeystroke(CkEditor.CTRL + CkEditor.SHIFT + 85, "underline");
        
        HtmlWriter.RuleData rules = new HtmlWriter.RuleData(false, false, false, false, false);
        // The same RuleData object is shared by every tag in ExtendedRichTextSupport.TAGS.
        for (String tagName : ExtendedRichTextSupport.TAGS) {
            $editor.dataProcessor.writer.setRules(tagName, rules);
        }
        // Write the HTML without indentation
        $editor.dataProcessor.writer.indentationChars = "";
    }
    
    @Override
    public void afterInit(EditorProxy $editor) {
        // The inherited afterInit runs first; the loop then changes only features that are
        // HTMLPasteEditorFeature instances.
        super.afterInit($editor);
        for (IRichTextEditorFeature feature : $editor._features) {
            if (feature instanceof HTMLPasteEditorFeature) {
                ((HTMLPasteEditorFeature)feature).addAllowedTags(ExtendedRichTextSupport.TAGS);
                ((HTMLPasteEditorFeature)feature).addAllowedAttributes(ExtendedRichTextSupport.ATTRIBUTES);
            }
        }
    }
}
