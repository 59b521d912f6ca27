/*
 * Tracks whether the browser is printing and publishes it as a Boolean event. activate subscribes
 * to the window beforeprint and afterprint events, firing true and false. Where matchMedia is
 * supported, it also subscribes to the print media query and fires its matches value. destroy
 * unsubscribes all of these and drops every listener of the event, leaving the event field null
 * afterwards.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.dojo.io.MediaQueryList;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;

public class PrintEventMonitor extends DojoObject implements IDestroyable {
    
    /**
     * Listeners can receive the same state twice for one print when both the window events and the
     * media query are active.
     */
    public EventSource<Boolean> onPrintStatusChanged = new EventSource<Boolean>();
    
    private MediaQueryListListener fMediaQueryListListener = null;
    private IEventHandler<Event> fBeforePrintHandler = null;
    private IEventHandler<Event> fAfterPrintHandler = null;
    
    private MediaQueryList fMediaQueryList = null;
    
    public void activate() {
        // The handlers are kept in fields because removeEventListener needs the same function
        // objects that were added.
        fAfterPrintHandler = new IEventHandler<Event>() {
            public void handle(Event event) {
                onPrintStatusChanged.fire(false);
            }
        };
        fBeforePrintHandler = new IEventHandler<Event>() {
            public void handle(Event event) {
                onPrintStatusChanged.fire(true);
            }
        };
        BrowserEnvironment.window.addEventListener(EventType.BEFOREPRINT, fBeforePrintHandler, false);
        BrowserEnvironment.window.addEventListener(EventType.AFTERPRINT, fAfterPrintHandler, false);
        if(HTML5Features.MatchMedia.isSupported()) {
            fMediaQueryList = BrowserEnvironment.window.matchMedia("print");
            this.fMediaQueryListListener = new MediaQueryListListener() {
                public void handleMediaChange(MediaQueryList mediaQueryList) {
                    onPrintStatusChanged.fire(mediaQueryList.matches);
                }
            };
            fMediaQueryList.addListener(this.fMediaQueryListListener);
        }
    }
    
    public void destroy() {
        BrowserEnvironment.window.removeEventListener(EventType.BEFOREPRINT, fBeforePrintHandler, false);
        BrowserEnvironment.window.removeEventListener(EventType.AFTERPRINT, fAfterPrintHandler, false);
        // Only set when matchMedia was supported during activate, so the media listener is removed
        // only in that case.
        if(fMediaQueryList != null) {
            fMediaQueryList.removeListener(fMediaQueryListListener);
        }
        // The event source is nulled below, so this check keeps a second destroy from calling into
        // null.
        if(onPrintStatusChanged != null) {
            onPrintStatusChanged.removeAllListeners();
        }
        fMediaQueryList = null;
        fMediaQueryListListener = null;
        fBeforePrintHandler = null;
        fAfterPrintHandler = null;
        onPrintStatusChanged = null;
    }
    
    private interface MediaQueryListListener extends IJSFunction {
        void handleMediaChange(MediaQueryList mediaQueryList);
    }
    
}
