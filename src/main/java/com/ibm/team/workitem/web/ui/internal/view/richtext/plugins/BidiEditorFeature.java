/*
 * Adds left-to-right and right-to-left direction controls to the rich text editor. configure
 * registers the plugin name and appends a two-button toolbar group. init waits for the editor to
 * be ready, then ties the Ctrl shortcuts and that group's visibility to the page text direction.
 * afterInit widens the paste filter to keep direction markup and strips invisible direction
 * control characters from pasted content. The Destroyable made in init is shared by the readiness
 * listener, which fills it, and the beforeDestroy listener, which releases it.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.fenmevo.stubs.ui.ButtonDefinition;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.app.I18n;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.ui.Bidi;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

/**
 * A feature to support bidi text 
 */
public class BidiEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature{
    
    /**
     * Serves both as the plugin name put into config.plugins and as the name of the toolbar group
     * created in configure.
     */
    @Inline("\"bidi\"")
    private static final String TOOLBAR_NAME = "bidi";
    
    @Inline("\"BidiLtr\"")
    public static final String BIDI_LEFT_BUTTON = "BidiLtr";
    
    @Inline("\"BidiRtl\"")
    public static final String BIDI_RIGHT_BUTTON = "BidiRtl";
    
    /**
     * The two command names match the literals bound to the Ctrl shortcuts in init;
     * BIDI_RIGHT_COMMAND is also used there to find the toolbar button.
     */
    @Inline("\"bidiltr\"")
    public static final String BIDI_LEFT_COMMAND = "bidiltr";
    
    @Inline("\"bidirtl\"")
    public static final String BIDI_RIGHT_COMMAND = "bidirtl";

    public BidiEditorFeature() {
    }
    
    /**
     * An empty plugins string becomes just "bidi"; otherwise "bidi" is prefixed, e.g. "a,b"
     * becomes "bidi,a,b", so no stray comma appears.
     */
    @Override
    public void configure(final Config config) {
        // Add the bidi skill to the instance
        config.plugins = config.plugins == "" ? TOOLBAR_NAME : TOOLBAR_NAME + "," + config.plugins;
        // The new group goes at the end of config.toolbar, after any groups set up earlier.
        JSArrays.push(
                config.toolbar,
                new Config.Toolbar(
                        TOOLBAR_NAME, new String[] {
                            BIDI_LEFT_BUTTON, BIDI_RIGHT_BUTTON
                        }),
                new Config.Toolbar[0]);
    }
    
    @Override
    public void init(final EditorProxy editor) {
        // Holds the text-direction binding created once the editor is ready, so the beforeDestroy
        // listener can release it.
        final Destroyable destroyable = new Destroyable();
        // Binding waits for instanceReady because the handler looks up the rendered toolbar button
        // element by id in the document.
        editor.on(CKEditorEvent.instanceReady, new Event.IEventListenerFunction() {
            public void handleEvent(final EventInfo $evt) {
                // Update the keystrokes and the toolbar visibility whenever the text direction changes
                destroyable.own(Bindings.bindWithHandler(Bidi.textDirection, new Bindings.IHandler<I18n.TextDirection>() {
                    @Override
                    public void handle(I18n.TextDirection t) {
                        // Both shortcuts are cleared with null when the direction is NONE and
                        // point at the direction commands otherwise, so they follow each change of
                        // Bidi.textDirection.
                        editor.setKeystroke(CkEditor.CTRL + 188, t == I18n.TextDirection.NONE ? null : "bidiltr");
                        editor.setKeystroke(CkEditor.CTRL + 190, t == I18n.TextDirection.NONE ? null : "bidirtl");
                        // The first UI item of the RTL command is taken as its toolbar button; the
                        // grandparent of its element is treated as the toolbar group, so hiding it
                        // hides both direction buttons.
                        ButtonDefinition button = (ButtonDefinition)editor.getCommand(BIDI_RIGHT_COMMAND).uiItems[0];
                        if (button != null) {
                            HTMLElement toolbar = (HTMLElement)dojo.doc.getElementById(button.__.id).parentNode.parentNode;
                            // An empty string drops the inline value and lets the stylesheet's
                            // display apply again.
                            toolbar.style.display = t == I18n.TextDirection.NONE ? "none" : "";
                        }
                    }
                }));
            }
        });
        // Release the bindings when the editor is destroyed
        editor.on(CKEditorEvent.beforeDestroy, new Event.IEventListenerFunction() {
            public void handleEvent(final EventInfo $evt) {
                destroyable.destroy();
            }
        });
    }

    @Override
    public void afterInit(final EditorProxy editor) {
        // Only features that are HTMLPasteEditorFeature instances are adjusted: they accept dir
        // and div, and turn pasted p elements into div. With no such feature the character
        // stripping below still runs.
        for (IRichTextEditorFeature feature : editor._features) {
            // Tell the paste service to accept the direction attribute and div elements.
            if (feature instanceof HTMLPasteEditorFeature) {
                ((HTMLPasteEditorFeature)feature).addAllowedAttributes("dir");
                ((HTMLPasteEditorFeature)feature).addAllowedTags("div");
                // Convert pasted P elements into DIV elements
                ((HTMLPasteEditorFeature)feature).addRules(
                        new JSMap<HTMLPasteEditorFeature.Replacement>(new JSMap.Entry<HTMLPasteEditorFeature.Replacement>("p", new HTMLPasteEditorFeature.Replacement().withNode(dojo.<HTMLElement>create(HTMLTags.DIV)))));
            }
        }
        
        // Strip the LTR/RTL embedding and mark characters out of pasted content
        editor.on(CKEditorEvent.paste, new Event.IEventListenerFunction() {
            public void handleEvent(EventInfo $evt) {
                EventInfo.PasteEventInfoData data = (EventInfo.PasteEventInfoData)$evt.data;
                // The global flag removes every occurrence, and the cleaned string replaces
                // dataValue on the paste event data.
                data.dataValue = JSStrings.replace(data.dataValue,
                                                   new JSRegExp("[\u202A\u200E\u202D\u202C\u202B\u200F\u202E]", "g"),
                                                   "");
            }
        });
    }
}
