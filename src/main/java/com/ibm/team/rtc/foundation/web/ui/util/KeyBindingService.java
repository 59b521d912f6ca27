/*
 * Routes document-level keyboard events to listeners registered for particular key codes and event
 * types. The constructor connects the document's key-down, key-press and key-up events to private
 * handlers, which all funnel into onKey. onKey looks up the listener table for the event type,
 * then the entry for the event's keyCode. registerKeys creates one KeyListenerHandle and files it
 * under every requested key. The handle later deactivates itself, which only suppresses callbacks,
 * or deregisters itself through the service, which removes it from every key and drops key entries
 * that become empty.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;

public class KeyBindingService extends DojoObject implements IKeyBindingService 
{

    /**
     * Two-level table: the outer map is keyed by the key code as a string, and each inner map
     * holds handles keyed by the handle itself, so a handle appears at most once per key. The two
     * fields below have the same shape for their event types.
     */
    private JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> fOnKeyDownListeners;

    private JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> fOnKeyUpListeners;

    private JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> fOnKeyPressListeners;

    public KeyBindingService()
    {
        super();
        this.fOnKeyDownListeners = new TypedJSMap();
        this.fOnKeyUpListeners = new TypedJSMap();
        this.fOnKeyPressListeners = new TypedJSMap();

        // The handlers are looked up by method name, so renaming onKeyDown, onKeyPress or onKeyUp
        // silently breaks dispatch.
        dojo.connect(dojo.doc, KeyboardEventType.KEY_DOWN, Functions
            .<IEventHandler>getFunction(this, "onKeyDown")); //$NON-NLS-1$ 
        dojo.connect(dojo.doc, KeyboardEventType.KEY_PRESS, Functions
            .<IEventHandler>getFunction(this, "onKeyPress")); //$NON-NLS-1$ 
        dojo.connect(dojo.doc, KeyboardEventType.KEY_UP, Functions
            .<IEventHandler>getFunction(this, "onKeyUp")); //$NON-NLS-1$ 

    }

    @Override
    public IKeyListenerHandle registerKey(int key, KeyboardEventType type, IKeyListener listener)
    {
        return registerKeys(new int[]
            { key }, type, listener);
    }

    @Override
    public IKeyListenerHandle registerKeys(int[] keys, KeyboardEventType type, IKeyListener listener)
    {
        // Assertions only; with assertions off, an empty key array yields a handle that is
        // registered nowhere.
        assert keys != null && keys.length > 0 && type != null && listener != null;

        // One shared handle for all keys, so a single deregister removes every key. For example,
        // registering keys 13 and 27 for KEY_DOWN stores the same handle under "13" and "27" in
        // the key-down table.
        KeyListenerHandle listenerHandle = new KeyListenerHandle(this, keys, type, listener);

        for (int key : keys)
        {
            addListener(key, listenerHandle);
        }

        return listenerHandle;
    }

    private void onKeyDown(KeyboardEvent event)
    {
        onKey(KeyboardEventType.KEY_DOWN, event);
    }

    private void onKeyUp(KeyboardEvent event)
    {
        onKey(KeyboardEventType.KEY_UP, event);
    }

    private void onKeyPress(KeyboardEvent event)
    {
        onKey(KeyboardEventType.KEY_PRESS, event);
    }

    /**
     * Listeners are called in the inner map's iteration order; an event whose keyCode has no entry
     * is ignored.
     */
    private void onKey(KeyboardEventType eventType, KeyboardEvent event)
    {
        JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> eventTypeListeners = getEventTypeListeners(eventType);

        TypedJSMap<IKeyListenerHandle, KeyListenerHandle> listeners = getListeners(eventTypeListeners, event.keyCode);

        if (listeners != null)
        {
            for (KeyListenerHandle listenerHandle : listeners.values())
            {
                // Deactivated handles stay registered and are skipped here until activate is
                // called again.
                if (listenerHandle.isActive())
                {
                    listenerHandle.fListener.handle(event);
                }
            }
        }
    }

    /**
     * Walks the handle's own key array, so it removes exactly the entries that registerKeys added.
     * A second call finds nothing and does nothing.
     */
    protected void deregisterListener(KeyListenerHandle listenerHandle)
    {
        for (int key : listenerHandle.fKeys)
        {
            removeListener(key, listenerHandle);
        }
    }

    protected void addListener(int key, KeyListenerHandle listenerHandle)
    {
        JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> eventTypeListeners = getEventTypeListeners(listenerHandle.fEventType);
        TypedJSMap<IKeyListenerHandle, KeyListenerHandle> listeners = getListeners(eventTypeListeners, key);

        // Creates the inner map lazily on the first listener for this key and event type.
        if (listeners == null)
        {
            listeners = new TypedJSMap<IKeyListenerHandle, KeyListenerHandle>();
            eventTypeListeners.put(str(key), listeners);
        }

        // Because the handle is its own key, putting it again for a repeated key has no further
        // effect.
        listeners.put(listenerHandle, listenerHandle);
    }

    protected void removeListener(int key, KeyListenerHandle listenerHandle)
    {
        JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> eventTypeListeners = getEventTypeListeners(listenerHandle.fEventType);
        TypedJSMap<IKeyListenerHandle, KeyListenerHandle> listeners = getListeners(eventTypeListeners, key);

        if (listeners != null)
        {
            listeners.remove(listenerHandle);

            // Drops the key entry once its last handle is gone, so the lookup in onKey returns
            // null for that key again.
            if (listeners.keys().length == 0)
            {
                eventTypeListeners.remove(str(key));
            }
        }
    }

    /**
     * Has no Java body; the Inline template consists of the key argument alone, and callers use
     * the result as the string key of the outer map.
     */
    @Inline("${key}")
    private static native String str(int key);

    /**
     * Chooses one of the three tables by event type; registration, removal and dispatch all go
     * through here, so each handle lives in the table for its fEventType.
     */
    private JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> getEventTypeListeners(KeyboardEventType eventType)
    {
        switch (eventType)
        {
        case KEY_DOWN:
            return this.fOnKeyDownListeners;

        case KEY_UP:
            return this.fOnKeyUpListeners;

        case KEY_PRESS:
            return this.fOnKeyPressListeners;
        default:
            assert false : "Invalid keyboard event type"; //$NON-NLS-1$ 
            return null;
        }
    }

    private TypedJSMap<IKeyListenerHandle, KeyListenerHandle> getListeners(
        JSMap<TypedJSMap<IKeyListenerHandle, KeyListenerHandle>> eventTypeListeners, int key)
    {
        return eventTypeListeners.get(str(key));
    }

    /**
     * Registration token that IKeyBindingService callers hold to toggle or remove their listener;
     * it keeps the key array and event type that removal needs.
     */
    public static class KeyListenerHandle extends DojoObject implements IKeyListenerHandle 
    {
        /**
         * Static counter shared by all handles; each construction takes the next value, so ids are
         * distinct within the page.
         */
        private static int fgIdPool = 0;

        private final int fId;

        protected boolean fActive;

        protected int[] fKeys;

        protected KeyboardEventType fEventType;

        protected IKeyListener fListener;

        protected KeyBindingService fService;

        public KeyListenerHandle(KeyBindingService service, int[] keys, KeyboardEventType type,
            IKeyListener listener)
        {
            super();
            this.fActive = true;
            this.fId = fgIdPool++;
            this.fService = service;
            this.fKeys = keys;
            this.fEventType = type;
            this.fListener = listener;
        }

        @Override
        public String getIdentifier()
        {
            // The identifier is the class's type name followed by the numeric id.
            return new StringBuilder().append(Types.getName(KeyListenerHandle.class)).append(this.fId).toString();
        }

        @Override
        public void activate()
        {
            this.fActive = true;
        }

        @Override
        public void deactivate()
        {
            this.fActive = false;
        }

        @Override
        public void deregister()
        {
            this.fService.deregisterListener(this);
        }

        public boolean isActive()
        {
            return this.fActive;
        }

    }

}
