package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;

/**
 * Base class for a widget that contains embedded iframes. It handles messages posted by an
 * iframe that ask to change the height of the iframe or to open a URL in it. Where postMessage()
 * is not available, changes of the window hash are watched and published instead.
 */
public abstract class AbstractFrameContainerWidget extends _Widget {

    /**
     * Parameters parsed from a message posted by an iframe.
     */
    public static final class MessageEventParameters {
        public String frameId;
        public String height;
        public String openUrl;
    }

    /**
     * Set when the message listener is registered, and released in destroy.
     */
    private WindowContext.IDestroyableHandle _windowContextHandle;
    private String _currentHash;

    @Override
    public void postCreate() {
        super.postCreate();
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Null until _addFrameMessageEventHandler has run, so destroy also works on a widget that
        // never registered a listener.
        if (_windowContextHandle != null) {
            _windowContextHandle.destroy(preserveDom);
        }
        super.destroy(preserveDom);
    }

    protected void _addFrameMessageEventHandler() {
        final AbstractFrameContainerWidget self = this;

        IEventHandler<WindowContext.MessageEvent> _postMessageListener = new IEventHandler<WindowContext.MessageEvent>() {
            public void handle(WindowContext.MessageEvent me) {
                // For example "#frameId=f1&height=300" becomes "&frameId=f1&height=300", so that
                // queryToObject does not read a key starting with '#'.
                if (me.data.indexOf("#") == 0) {
                    // Treat a leading hash as a parameter separator
                    me.data = "&" + me.data.substring(1);
                }

                MessageEventParameters parms = (MessageEventParameters) dojo.queryToObject(me.data);
                if (parms.height != null) {
                    // Set the height of the specified iframe
                    self._setHeightInFrame(parms.frameId, parms.height);
                }
                if (parms.openUrl != null) {
                    // Take everything after the openUrl key as the URL, unparsed
                    int i = me.data.indexOf("&openUrl=");
                    // 9 is the length of "&openUrl=". The URL keeps its own '&' and '='
                    // characters, so "...&openUrl=/a?x=1&y=2" yields "/a?x=1&y=2".
                    String url = me.data.substring(i + 9);

                    // The URL is opened only if neither the raw text nor the parsed value starts
                    // with a script or data scheme.
                    if (!AbstractFrameContainerWidget._isScriptUrl(url)
                            && !AbstractFrameContainerWidget._isScriptUrl(parms.openUrl)) {
                        // The URL always opens in the iframe itself, never in a new window.
                        self._openUrlInFrame(parms.frameId, url, false);
                    }
                }
            }
        };

        String origin = BrowserEnvironment.window.location.href;

        _windowContextHandle = WindowContext.addMessageEventHandler(this, _postMessageListener, origin);

        _watchHashChanges();
    }

    /**
     * Every character at or below a space is dropped and the rest is lowercased before matching,
     * so " JavaScript:" and "java\tscript:" both match. A null URL counts as not a script URL.
     */
    private static boolean _isScriptUrl(String url) {
        if (url == null) {
            return false;
        }
        String normalized = "";
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ') {
                normalized += c;
            }
        }
        normalized = normalized.toLowerCase();
        return normalized.indexOf("javascript:") == 0 || normalized.indexOf("vbscript:") == 0
                || normalized.indexOf("data:") == 0;
    }

    private void _watchHashChanges() {
        // The hash is polled every 250 ms only where postMessage is unavailable.
        if (!WindowContext.isPostMessageAvailable()) {
            BrowserEnvironment.window.setInterval(new Window.IDeferredRunnable() {
                public void run() {
                    // The first tick only records the hash, so the initial hash is never
                    // published.
                    if (_currentHash == null) {
                        _currentHash = BrowserEnvironment.window.location.hash;
                    } else if (_currentHash != BrowserEnvironment.window.location.hash) {
                        _currentHash = BrowserEnvironment.window.location.hash;
                        WindowContext.publishHashChange(_currentHash);
                    }

                }
            }, 250);
        }
    }

    /**
     * Sets the height of the specified window.
     *
     * @param frameId
     * @param height
     */
    protected abstract void _setHeightInFrame(String frameId, String height);

    /**
     * Opens a URL in the specified iframe.
     *
     * @param frameId
     * @param url
     * @param newWindow
     */
    protected abstract void _openUrlInFrame(String frameId, String url, boolean newWindow);
}
