/*
 * Fronts a protocol-context implementation whose class name is decoded at class load and then
 * loaded, under privilege, through the bootstrap loader. A direct ProtocolContext instance creates
 * one instance of that class as impl and forwards status, message, dump and session calls to it.
 * Instances of subclasses, the loaded class included, get a null impl. In that case the two
 * initializing constructors throw IllegalStateException and the init methods do nothing.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.io.PrintStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.SecureRandom;

import javax.crypto.SecretKey;

/**
 * Protocol context that forwards every operation to an implementation class
 * loaded by name through the bootstrap class loader.
 */
public class ProtocolContext extends ContextBase {

    private final static String strings;
    private final static String reservedString;
    private final static String className;
    static {
        // strings is the message used by both initializing constructors' exceptions; className
        // names the class loaded below.
        strings = decode("", 51, 69, 16, 41, 49);
        reservedString = decode("", 51, 69, 16, 41, 49);
        className = decode("", 35, 98, 50, 108, 55);
    }

    private final ProtocolContext impl;

    /**
     * Loading runs in a privileged block so it does not depend on the caller's permissions; a null
     * loader selects the bootstrap loader, and the class is initialized at once.
     */
    private static final Class<?> implClass = AccessController.doPrivileged(
            new PrivilegedAction<Class<?>>() {

        public Class<?> run() {
            try {
                return Class.forName(className, true, null);
            } catch (ClassNotFoundException e) {
                // A missing class leaves implClass null instead of failing class initialization.
                return null;
            }
        }

    });

    // XOR every char with a five-value rotating key.
    private static String decode(String s, int k0, int k1, int k2, int k3, int k4) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = k0;
                    break;
                case 1:
                    k = k1;
                    break;
                case 2:
                    k = k2;
                    break;
                case 3:
                    k = k3;
                    break;
                default:
                    k = k4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    /**
     * Only an exact ProtocolContext gets a delegate. The delegate is itself a subclass, so its own
     * constructor gets null here, which stops delegates from creating delegates without end.
     */
    private ProtocolContext createImpl() {
        if (getClass() == ProtocolContext.class) {
            try {
                return (ProtocolContext) implClass.newInstance();
            } catch (InstantiationException e) {
                // Reflection failures become AssertionError.
                throw new AssertionError(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        } else {
            return null;
        }
    }

    public ProtocolContext() {
        impl = createImpl();
    }

    public ProtocolContext(String host, boolean isServer, AccessControlContext acc,
            ProtocolVersion helloVersion, SecureRandom sr) throws IOException
    {
        this();
        // This is reached only when a subclass runs this constructor, because a direct instance
        // always gets a delegate or fails in createImpl.
        if (impl == null) {
            throw new IllegalStateException(strings);
        }
        initSession(host, isServer, acc, helloVersion, sr);
    }

    public ProtocolContext(ProtocolVersion cProtocolVersion,
            ProtocolVersion sProtocolVersion, SecureRandom sr,
            HandshakeParams paramsCache, SecretKey[] rc) throws IOException
    {
        this();
        if (impl == null) {
            throw new IllegalStateException(strings);
        }
        initFromParams(cProtocolVersion, sProtocolVersion, sr, paramsCache, rc);
    }

    @Override
    int getBufferSize() {
        // Returns a fixed 16 rather than asking the delegate.
        return 16;
    }

    @Override
    public int getStatus() {
        return impl.getStatus();
    }

    @Override
    public void sendMessage(Record rec) throws IOException {
        impl.sendMessage(rec);
    }

    @Override
    public void receiveMessage(Message msg) throws IOException {
        impl.receiveMessage(msg);
    }

    @Override
    public void dump(PrintStream ps) throws IOException {
        impl.dump(ps);
    }

    public void initSession(String host, boolean isServer, AccessControlContext acc,
            ProtocolVersion helloVersion, SecureRandom sr) throws IOException
    {
        // The null check makes this a no-op when there is no delegate.
        if (impl != null) {
            impl.initSession(host, isServer, acc, helloVersion, sr);
        }
    }

    public void initFromParams(ProtocolVersion cProtocolVersion,
            ProtocolVersion sProtocolVersion, SecureRandom sr,
            HandshakeParams params, SecretKey[] rc) throws IOException
    {
        if (impl != null) {
            impl.initFromParams(cProtocolVersion, sProtocolVersion, sr, params, rc);
        }
    }

    /**
     * There is no null check here, unlike the init methods.
     */
    public byte[] getSessionId() {
        return impl.getSessionId();
    }

    public Principal getLocalPrincipal() {
        return impl.getLocalPrincipal();
    }

    public Principal getPeerPrincipal() {
        return impl.getPeerPrincipal();
    }
}
