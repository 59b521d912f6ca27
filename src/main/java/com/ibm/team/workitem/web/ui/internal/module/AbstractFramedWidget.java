/*
 * Runs a page inside an iframe and talks to its parent window through posted messages. On creation
 * it reads the origin and frameId parameters from its own URL hash; every later message goes to
 * that origin and carries that frameId. Subclasses opt in to three links by calling the _add
 * methods: body clicks forwarded to the parent, resize events that post the new height and width
 * 250 ms later, and hash-change topics routed to _navigateToHash. Each link keeps a handle that
 * destroy releases.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.annotations.Inline;

/**
 * Base class for framed pages that communicate with their parent window through WindowContext
 * messages.
 */
public abstract class AbstractFramedWidget extends _Widget implements WindowContext.IBodyClickHandler {

    /**
     * Parameters parsed from the hash query string; validateParameters copies only origin and
     * frameId from it into the widget.
     */
    public static final class FramedWidgetParameters {
        public String frameId;
        public String origin;
        public String targetFrameId;
    }

    /**
     * Each handle is set only by its matching _add method and stays null otherwise.
     */
    private WindowContext.IDestroyableHandle _bodyClickHandle;
    private WindowContext.IDestroyableHandle _resizeHandle;
    private WindowContext.IDestroyableHandle _hashChangeSubscribeHandle;

    /**
     * Target origin for every message sent to the parent; while it is null the size methods post
     * nothing.
     */
    protected String                         parentOrigin;
    protected String                         frameId;

    abstract protected int _getFrameHeight();

    abstract protected int _getFrameWidth();

    abstract protected void _navigateToHash(String hash);

    @Override
    public void postCreate() {
        _setPlatformUIProxy();

        String hash = BrowserEnvironment.window.location.hash;
        if (hash.indexOf("#") == 0) {
            hash = hash.substring(1);
        }
        validateParameters(hash);

        super.postCreate();
    }

    /**
     * Checks that a valid hash of parameters are passed in. Displays an appropriate alert and
     * returns false if not valid.
     *
     * @param hash
     * @return boolean indicating that the hash was valid enough to use.
     */
    public boolean validateParameters(String hash) {
        // A key missing from the hash leaves the current field value in place, so an origin or
        // frameId set by an earlier call is kept.
        FramedWidgetParameters parms = (FramedWidgetParameters) dojo.queryToObject(hash);

        if (parms.origin != null) {
            parentOrigin = parms.origin;
        }
        if (parms.frameId != null) {
            this.frameId = parms.frameId;
        }

        // Make sure we have an origin specified, otherwise we cannot post messages to it!
        if (!dojo.isString(parentOrigin) || parentOrigin.length() == 0) {
            BrowserEnvironment.window.alert("The argument 'origin=' was not specified!");
            return false;
        } else if (!dojo.isString(frameId) || frameId.length() == 0) {
            BrowserEnvironment.window.alert("The argument 'frameId=' was not specified!");
            return false;
        }

        return true;

    }

    /**
     * Releases the handles held by this widget.
     */
    @Override
    public void destroy(boolean preserveDom) {
        // The null checks cover widgets whose subclass never called the matching _add method.
        if (_bodyClickHandle != null) {
            _bodyClickHandle.destroy(preserveDom);
        }
        if (_resizeHandle != null) {
            _resizeHandle.destroy(preserveDom);
        }
        if (_hashChangeSubscribeHandle != null) {
            _hashChangeSubscribeHandle.destroy(preserveDom);
        }

        super.destroy(preserveDom);
    }

    protected void _addFramedBodyClickRedirectionListener() {
        this._bodyClickHandle = WindowContext.addBodyClickRedirectionListener(this);
    }

    public boolean handleBodyClick(WindowContext.IBodyClickHandlerEvent e) {
        {
            // Hands the clicked element, the parent origin and the frameId to WindowContext with
            // the parent window as target; the result is true for every click.
            WindowContext.forwardUrlToParentWindow(WindowContext.windowParent(), e.target, this.parentOrigin,
                    this.frameId);
        }

        return true;
    }

    protected void _addFramedResizeListener() {
        Window.IDeferredRunnable resizeHandler = new Window.IDeferredRunnable() {
            public void run() {
                _handleResize();
            }
        };

        this._resizeHandle = WindowContext.addResizeListener(this, resizeHandler);
    }

    private void _handleResize() {
        // The size is measured and posted 250 ms after the resize event rather than at once.
        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                _setFrameSize();
            }
        }, 250);
    }

    public void _addFramedHashChangeListener() {
        dojo.ITopicListener hashChangeHandler = new dojo.ITopicListener() {
            public void topicInvoked(Object... args) {
                // The first topic argument is taken as the new hash; concatenating with "" passes
                // it on as a string.
                String context = (String) args[0];
                _navigateToHash("" + context);
            }
        };

        this._hashChangeSubscribeHandle = WindowContext.subscribeToHashChange(this, hashChangeHandler);

    }

    protected void _setFrameSize() {
        int height = this._getFrameHeight();
        int width  = this._getFrameWidth();

        // A negative height from the subclass skips the post entirely; zero is still sent.
        if (height >= 0) {
            _setSizeInParent(height, width);
        }
    }

    protected void _setHeightInParent(int height) {
        if (this.parentOrigin == null) {
            return;
        }

        // Gives e.g. "frameId=f1&height=300", the key=value form the container widget's message
        // handler parses for its frameId and height keys.
        String message = "frameId=" + this.frameId + "&height=" + height;
        WindowContext.postMessage(WindowContext.windowParent(), message, this.parentOrigin);
    }

    protected void _setSizeInParent(int height, int width) {
        if (this.parentOrigin == null) {
            return;
        }

        // For frame f1 at height 300 and width 500 this gives "frameId=f1&height=300&width=500";
        // _setFrameSize posts this form.
        String message = "frameId=" + this.frameId + "&height=" + height + "&width=" + width;
        WindowContext.postMessage(WindowContext.windowParent(), message, this.parentOrigin);
    }

    /**
     * Inline script that stores a PlatformUIProxy instance as the global
     * net.galbenia.ajax.ui.PlatformUI.
     */
    @Inline("dojo.setObject('net.galbenia.ajax.ui.PlatformUI',new com.ibm.team.workitem.web.ui.internal.page.PlatformUIProxy());")
    private static native void _setPlatformUIProxy();

}
