/*
 * Keeps automatic links in the rich text editor up to date while editing, and unwraps them in the
 * HTML the editor outputs. init attaches an EditorLinkDetector. Once the editor is ready, that
 * detector reruns the given LinkDetector's updateLinks over the editable DOM after commands, data
 * loads, key releases and inserts. It does so only when the content changed and no pause reason is
 * active. afterInit adds an output filter rule that replaces anchors marked data-cke-rtc-autolink
 * with their children. Composition input and snapshot locking pause detection through a stack of
 * reasons.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.fenmevo.stubs.dom.Range;
import com.fenmevo.stubs.dom.Walker;
import com.fenmevo.stubs.htmlParser.Element;
import com.fenmevo.stubs.htmlParser.Filter;
import com.fenmevo.stubs.htmlParser.Fragment;
import com.fenmevo.stubs.htmlParser.Node;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetector;

public class LinkDetectionEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature {

    private LinkDetector _linkDetector;

    public LinkDetectionEditorFeature(LinkDetector linkDetector) {
        _linkDetector = linkDetector;
    }

    @Override
    public void init(EditorProxy editor) {
        // The detector object is not stored anywhere. The listeners it registers on the editor
        // keep it reachable.
        new EditorLinkDetector(editor, _linkDetector);
    }

    @Override
    public void afterInit(EditorProxy editor) {
        // This filter acts on the HTML the data processor produces, so marked anchors are
        // unwrapped in that output while the editing DOM keeps them.
        Filter htmlFilter = editor.dataProcessor.htmlFilter;
        htmlFilter.addRules(
            new Filter.Rules().elements(
                new JSMap<Filter.IRuleFunction>(new JSMap.Entry[] {
                    new JSMap.Entry<Filter.IRuleFunction>("a", new Filter.IRuleFunction() {
                        public Node apply(Node node) {
                            Element element = (Element) node;
                            if (element.attributes.get("data-cke-rtc-autolink") != null) {
                                // A fragment holding the anchor's children takes the anchor's
                                // place, so the link text stays and the anchor goes. Unmarked
                                // anchors are returned unchanged.
                                Fragment fragment = new Fragment();
                                fragment.children = element.children;
                                fragment.type = CkEditor.NODE_ELEMENT;
                                return (Node) (Object) fragment;
                            }
                            return element;
                        }
                    })
                })
            )
        );

    }

    static class EditorLinkDetector extends DojoObject {

        protected LinkDetector _linkDetector;
        EditorProxy _editor;
        /**
         * The editable innerHTML after the last detection pass. It is null at first, so the first
         * check counts as dirty.
         */
        private String _lastState;
        /**
         * Reasons that currently pause detection, each held at most once, and detection runs only
         * while the stack is empty. For example, a composition start followed by lockSnapshot
         * gives ["Composition", "SnapShot"]. A compositionend alone then leaves detection paused
         * until unlockSnapshot.
         */
        private String[] _disableStack = new String[0];

        public EditorLinkDetector(final EditorProxy editor, LinkDetector linkDetector) {
            _editor = editor;
            _linkDetector = linkDetector;
            // Registration waits for instanceReady because several listeners attach to editable().
            editor.on(CKEditorEvent.instanceReady, new Event.IEventListenerFunction() {
                public void handleEvent(EventInfo eventInfo) {
                    final Event.IEventListenerFunction eventListener = new Event.IEventListenerFunction() {
                        public void handleEvent(EventInfo eventInfo) {
                            _updateAutoLinks();
                        }
                    };

                    // The key workaround is registered only on Internet Explorer.
                    if (dojo.isIE()) {
                        _editor.on(CKEditorEvent.key, _ieFix());
                    }
                    _editor.on(CKEditorEvent.afterCommandExec, eventListener);
                    _editor.on(CKEditorEvent.afterSetData, eventListener);
                    _editor.editable().on(CKEditorEvent.keyup, eventListener);
                    _editor.on(CKEditorEvent.insertElement, eventListener);
                    _editor.on(CKEditorEvent.insertHtml, eventListener);
                    _editor.on(CKEditorEvent.insertText, eventListener);
                    _editor.editable().on("compositionstart", _enableFunction("Composition", false));
                    _editor.editable().on("compositionend", _enableFunction("Composition", true));
                    _editor.on(CKEditorEvent.lockSnapshot, _enableFunction("SnapShot", false));
                    _editor.on(CKEditorEvent.unlockSnapshot, _enableFunction("SnapShot", true));

                    // One initial pass, so content present when the editor becomes ready is
                    // processed without waiting for an event.
                    _updateAutoLinks();
                }
            });

        }

        final Event.IEventListenerFunction _enableFunction(final String reason, final boolean enabled) {
            return new Event.IEventListenerFunction() {
                @Override
                public void handleEvent(EventInfo eventInfo) {
                    _setEnabled(reason, enabled);
                }
            };
        }

        final void _setEnabled(String reason, boolean enabled) {
            // Re-enabling an absent reason or disabling a present one does nothing, so repeated
            // events do not stack up.
            int index = JSArrays.indexOf(_disableStack, reason);
            if (enabled && index != -1) {
                JSArrays.splice(_disableStack, index, 1);
            } else if (!enabled && index == -1) {
                JSArrays.push(_disableStack, reason, new String[0]);
            }
        }

        private boolean _isEnabled() {
            if (_disableStack.length == 0) return true;
            else return false;
        }

        // re-run link detection when the content changed and detection is not disabled
        final void _updateAutoLinks() {
            if (_isDirty() && _isEnabled()) {
                // fire is synchronous, so this also reaches the lockSnapshot listener above. That
                // adds "SnapShot" to the stack until the matching unlockSnapshot, which keeps
                // events raised during the update from starting another pass.
                _editor.fire(CKEditorEvent.lockSnapshot);
                Range[] ranges = _editor.getSelection(false).getRanges();
                Range range = ranges[0];
                // The caret is bookmarked before updateLinks may rewrite the DOM, and restored
                // from the bookmark afterwards.
                Object bookmark = ranges.length > 0 ? range.createBookmark(true) : null;
                boolean changedDom = _linkDetector.updateLinks(_editor.editable().$);

                if (bookmark != null) {
                    range.moveToBookmark(bookmark);

                    // The restored range is reselected only when updateLinks reports that it
                    // changed the DOM.
                    if (changedDom) {
                        range.select();
                        if (range.collapsed) {
                            _webkitFix();
                        }
                    }
                }
                _editor.fire(CKEditorEvent.unlockSnapshot);
                // Records the HTML after the update, so the next event skips the pass if nothing
                // changed since.
                _resetDirty();
            }
        }

        private boolean _isDirty() {
            if (_lastState != ((HTMLElement)_editor.editable().$).innerHTML) {
                return true;
            } else {
                return false;
            }
        }

        private void _resetDirty() {
            _lastState = ((HTMLElement)_editor.editable().$).innerHTML;
        }

        /**
         * On WebKit, insert a span at the cursor and remove it again right away,
         * with link detection disabled meanwhile.
         */
        private void _webkitFix() {
            if (dojo.isWebKit()) {
                // Disabled under its own reason so that the insert below does not start another
                // detection pass.
                _setEnabled("webkitWorkaround", false);
                com.fenmevo.stubs.dom.Element element = new com.fenmevo.stubs.dom.Element("span", null);
                _editor.insertElement(element);
                element.remove();
                _setEnabled("webkitWorkaround", true);
            }
        }

        final Event.IEventListenerFunction _ieFix() {
            return new Event.IEventListenerFunction() {
                @Override
                public void handleEvent(EventInfo eventInfo) {
                    EventInfo.KeyEventInfoData keyEventInfo = (EventInfo.KeyEventInfoData) eventInfo.data;
                    // unwrap an autolink anchor right before the cursor
                    if ((keyEventInfo.keyCode & 8) != 0) {
                        Range[] ranges = _editor.getSelection(false).getRanges();
                        Range range = ranges[0];

                        // The evaluator accepts any node, so this returns the node immediately
                        // before the range.
                        com.fenmevo.stubs.dom.Element anchor = range.getPreviousNode(new Walker.IEvaluator() {
                            @Override
                            public boolean evaluate(com.fenmevo.stubs.dom.Node node) {
                                return true;
                            }
                        });
                        if (anchor == null) return;
                        if (dojo.hasAttr(((com.ibm.jdojo.dom.Element)anchor.$), "data-cke-rtc-autolink")) {
                            // remove(true) keeps the anchor's children in place, so the text stays
                            // but is no longer an automatic link.
                            anchor.remove(true);
                        }
                    }

                }
            };
        }
    }
}
