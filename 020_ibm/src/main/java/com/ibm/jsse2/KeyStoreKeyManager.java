/*
 * Loads each private key that has an X.509 certificate chain from a KeyStore once, at
 * construction, and answers JSSE key-manager queries by filtering those entries. Every alias query
 * ends in findAliases, which checks each entry's key algorithm, an optional signer algorithm, the
 * crypto-policy mode, the peer's signature algorithms and the requested issuers. The choose
 * methods then return the first alias that passes. Socket and engine variants differ only in how
 * they read the peer's signature algorithms and connection mode from the handshake session. Server
 * lookups without issuers are cached per key type in aliasCache; entries is written only by the
 * constructor, and the cache is only ever added to.
 */
package com.ibm.jsse2;

import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.security.auth.x500.X500Principal;

/**
 * Built-in key-manager for local keystores.
 */
final class KeyStoreKeyManager extends X509ExtendedKeyManager {

    /**
     * Every trace below first checks this for null and then calls Debug.isOn before printing.
     */
    private static final Debug debug = Debug.getInstance(fromXorChars(toXorChars("")));

    /* Map of KeyEntry elements indexed by alias. */
    private Map entries = new HashMap();

    /* Map of alias arrays indexed by key type. Used for server aliases */
    private Map aliasCache = new HashMap();

    /*
     * Stores alias, key, and certificate chain into this KeyStoreKeyManager.
     * Keys and chains are stored in entries, indexed by the alias that is
     * associated with them in the original KeyStore.
     */
    KeyStoreKeyManager(KeyStore keystore, char[] pw) throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException
    {
        // Without a keystore the manager stays empty.
        if (keystore == null) {
            return;
        }

        // Aliases are skipped without error when they are not key entries, when their key is not a
        // PrivateKey, when the chain is null or empty, or when the leaf certificate is not X.509.
        for (Enumeration e = keystore.aliases(); e.hasMoreElements();) {
            String alias = (String) e.nextElement();
            if (!keystore.isKeyEntry(alias)) {
                continue;
            }
            // The same password is used for every alias; an UnrecoverableKeyException from any one
            // of them propagates and aborts construction.
            Key key = keystore.getKey(alias, pw);
            if (key instanceof PrivateKey == false) {
                continue;
            }
            Certificate[] chain = keystore.getCertificateChain(alias);
            if ((chain == null) || (chain.length == 0)) {
                continue;
            }
            if (chain[0] instanceof X509Certificate == false) {
                continue;
            }
            // getCertificateChain may return a plain Certificate[] holding X.509 certificates, so
            // the chain is copied into a typed array to make the cast below valid.
            if (!(chain instanceof X509Certificate[])) {
                X509Certificate[] x509chain;
                x509chain = new X509Certificate[chain.length];
                System.arraycopy(chain, 0, x509chain, 0, chain.length);
                chain = x509chain;
            }
            KeyEntry entry = new KeyEntry((PrivateKey) key, (X509Certificate[])chain);
            // entries is a HashMap, so later searches visit aliases in hash order, not in keystore
            // order.
            entries.put(alias, entry);

            // The trace prints a separator, the alias, and each chain certificate with its index,
            // then a closing separator.
            if ((debug != null) && Debug.isOn(decoded[9])) {
                System.out.println(decoded[15]);
                System.out.println(decoded[14] + alias);
                for (int i = 0; i < chain.length; i++) {
                    System.out.println(decoded[13] + i + decoded[12] + chain[i]);
                }
                System.out.println(decoded[15]);
            }
        }
    }

    public X509Certificate[] getCertificateChain(String alias) {
        if (alias == null) {
            return null;
        }
        KeyEntry entry = (KeyEntry) entries.get(alias);
        if (entry == null) {
            return null;
        }
        // The array is cloned so callers cannot reorder or replace the stored chain; the
        // certificate objects themselves are shared.
        return (X509Certificate[]) entry.chain.clone();
    }

    public PrivateKey getPrivateKey(String alias) {
        if (alias == null) {
            return null;
        }
        KeyEntry entry = (KeyEntry) entries.get(alias);
        if (entry == null) {
            return null;
        }
        // This returns the stored key object itself, not a copy.
        return entry.privateKey;
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers,
            Socket socket)
    {
        if (keyType == null) {
            return null;
        }
        // Key types are tried in the caller's order; the first type with any match wins, and
        // within it the first alias in hash order.
        for (int i = 0; i < keyType.length; i++) {
            String[] validAliases = findAliases(keyType[i], issuers,
                    getPeerSigAlgs(socket), getConnectionMode(socket));
            if (validAliases != null && validAliases.length > 0) {
                return validAliases[0];
            }
        }
        return null;
    }

    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers,
            SSLEngine engine)
    {
        if (keyType == null) {
            return null;
        }
        for (int i = 0; i < keyType.length; i++) {
            String[] validAliases = findAliases(keyType[i], issuers,
                    getEnginePeerSigAlgs(engine), getEngineConnectionMode(engine));
            if (validAliases != null && validAliases.length > 0) {
                return validAliases[0];
            }
        }
        return null;
    }

    public String chooseServerAlias(String keyType, Principal[] issuers,
            Socket socket)
    {
        if (keyType == null) {
            return null;
        }
        String[] validAliases;
        // With no issuer hints the result is cached under the key type alone, so later calls with
        // the same key type reuse it even if they come from another socket.
        if (issuers == null || issuers.length == 0) {
            validAliases = (String[]) aliasCache.get(keyType);
            if (validAliases == null) {
                validAliases = findAliases(keyType, issuers, getPeerSigAlgs(socket), getConnectionMode(socket));
                if (validAliases == null) {
                    // A miss is stored as the shared empty array rather than null, so a type with
                    // no usable alias is not searched again.
                    validAliases = emptyAliases;
                }
                aliasCache.put(keyType, validAliases);
            }
        } else {
            // Issuer-restricted lookups are never cached, because the result depends on the
            // issuers.
            validAliases = findAliases(keyType, issuers, getPeerSigAlgs(socket), getConnectionMode(socket));
        }

        if (validAliases != null && validAliases.length > 0) {
            // If findAliases returns null, this falls through and the method returns null.
            return validAliases[0]; // Always return first alias in the list
        }
        return null;
    }

    public String chooseEngineServerAlias(String keyType, Principal[] issuers,
            SSLEngine engine)
    {
        if (keyType == null) {
            return null;
        }

        String[] validAliases;
        if (issuers == null || issuers.length == 0) {
            // This is the same cache that chooseServerAlias uses, so socket and engine lookups for
            // one key type share a single entry.
            validAliases = (String[]) aliasCache.get(keyType);
            if (validAliases == null) {
                validAliases = findAliases(keyType, issuers, getEnginePeerSigAlgs(engine),
                        getEngineConnectionMode(engine));
                if (validAliases == null) {
                    validAliases = emptyAliases;
                }
                aliasCache.put(keyType, validAliases);
            }
        } else {
            validAliases = findAliases(keyType, issuers, getEnginePeerSigAlgs(engine),
                    getEngineConnectionMode(engine));
        }

        if (validAliases != null && validAliases.length > 0) {
            return validAliases[0]; //Always return first alias in the list
        }
        return null;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // A null peer list turns off both the peer-signature check and the curve check in
        // findAliases.
        return findAliases(keyType, issuers, null, -1);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return findAliases(keyType, issuers, null, -1);
    }

    /* Empty alias array, cached for key types without suitable aliases */
    private final static String[] emptyAliases = {};

    /**
     * Returns null, never an empty array, when no entry passes every filter; all filters run in
     * sequence and any failure skips the alias.
     */
    private String[] findAliases(String keyType, Principal[] issuers,
            String[] peerSigAlgs, int connectionMode)
    {
        if (keyType == null) {
            return null;
        }
        // Null issuers are treated the same as an empty array: no issuer restriction.
        if (issuers == null) {
            issuers = new X500Principal[0];
        }
        // Non-X500 principals are rebuilt from their names; see toX500Principals for what happens
        // to names that fail to parse.
        if (issuers instanceof X500Principal[] == false) {
            issuers = toX500Principals(issuers);
        }

        String sigType = null;
        if (keyType.contains("")) {
            int index = keyType.indexOf("");
            sigType = keyType.substring(index + 1);
            keyType = keyType.substring(0, index);
        }

        Set peerSigAlgSet = null;
        // Peer algorithms are upper-cased with Locale.ENGLISH so the later lookups ignore case and
        // are not affected by locale-specific case rules.
        if (peerSigAlgs != null) {
            peerSigAlgSet = new HashSet(peerSigAlgs.length);
            for (int j = 0; j < peerSigAlgs.length; j++) {
                peerSigAlgSet.add(peerSigAlgs[j].toUpperCase(Locale.ENGLISH));
            }
        }

        X500Principal[] principals = (X500Principal[]) issuers;

        List aliases = new ArrayList();
        for (Iterator t = entries.entrySet().iterator(); t.hasNext();) {
            Map.Entry entry = (Map.Entry) t.next();
            String alias = (String) entry.getKey();
            KeyEntry keyEntry = (KeyEntry) entry.getValue();

            X509Certificate[] chain = keyEntry.chain;

            // The leaf's public key algorithm must equal keyType exactly, including case.
            if (!keyType.equals(chain[0].getPublicKey().getAlgorithm())) {
                continue;
            }

            // With an issuing certificate in the chain, its key algorithm must equal sigType; a
            // lone certificate must instead have decoded[10] followed by sigType inside its
            // signature algorithm name, compared in upper case.
            if (sigType != null) {
                if (chain.length > 1) {
                    if (!sigType.equals(((X509Certificate) chain[1]).getPublicKey()
                            .getAlgorithm()))
                    {
                        continue;
                    }
                } else {
                    if (!chain[0].getSigAlgName().toUpperCase(Locale.ENGLISH)
                            .contains(decoded[10] + sigType.toUpperCase(Locale.ENGLISH)))
                    {
                        continue;
                    }
                }
            }

            // SP800 mode 1 takes precedence; Suite B checks run only when it is off. Suite B mode
            // 1 accepts either the 128 or the 192 level, mode 2 only the 192 level, and any other
            // value passes.
            if (CryptoPolicy.getSP800Mode() == 1) {
                if (!com.ibm.jsse2.util.SuiteBChecker.isCompliant(chain,
                        com.ibm.jsse2.util.SuiteBChecker.SuiteLevel.SP800_131))
                {
                    if ((debug != null) && Debug.isOn(decoded[9])) {
                        debug.println(decoded[6] + alias +
                                decoded[5] + decoded[4]);
                    }
                    continue;
                }
            } else if (CryptoPolicy.getSuiteBMode() != 0) {
                switch (CryptoPolicy.getSuiteBMode()) {
                    case 1:
                        if (!com.ibm.jsse2.util.SuiteBChecker.isCompliant(chain,
                                com.ibm.jsse2.util.SuiteBChecker.SuiteLevel.SUITEB_128) &&
                                !com.ibm.jsse2.util.SuiteBChecker.isCompliant(chain,
                                        com.ibm.jsse2.util.SuiteBChecker.SuiteLevel.SUITEB_192))
                        {
                            if ((debug != null) && Debug.isOn(decoded[9])) {
                                debug.println(decoded[6] + alias +
                                        decoded[5] + decoded[3]);
                            }
                            continue;
                        }
                        break;
                    case 2:
                        if (!com.ibm.jsse2.util.SuiteBChecker.isCompliant(chain,
                                com.ibm.jsse2.util.SuiteBChecker.SuiteLevel.SUITEB_192))
                        {
                            if ((debug != null) && Debug.isOn(decoded[9])) {
                                debug.println(decoded[6] + alias +
                                        decoded[5] + decoded[7]);
                            }
                            continue;
                        }
                        break;
                }
            }

            // Every certificate in the chain, the leaf included, must have a signature algorithm
            // from the peer's list; the first mismatch stops the scan.
            if (peerSigAlgs != null) {
                boolean isSigAlgSupported = true;
                for (X509Certificate cert : chain) {
                    if (!peerSigAlgSet.contains(cert.getSigAlgName()
                            .toUpperCase(Locale.ENGLISH)))
                    {
                        isSigAlgSupported = false;
                    }
                    if (!isSigAlgSupported) {
                        if ((debug != null) && Debug.isOn(decoded[9])) {
                            debug.println(decoded[6] + alias +
                                    decoded[2] + decoded[1]);
                        }
                        break;
                    }
                }
                if (!isSigAlgSupported) {
                    continue;
                }
            }

            // For EC leaf keys under Suite B, curve id 23 requires decoded[0] and id 24 requires
            // decoded[8] in the peer list; other ids and non-EC keys pass.
            if (CryptoPolicy.getSuiteBMode() != 0 && peerSigAlgs != null) {
                PublicKey key = chain[0].getPublicKey();
                if (key instanceof ECPublicKey) {
                    ECParameterSpec param = ((ECPublicKey) key).getParams();
                    int fieldSize = CurveUtil.getCurveId(param);
                    if ((fieldSize == 23 && !peerSigAlgSet.contains(decoded[0]
                                    .toUpperCase(Locale.ENGLISH))) ||
                            (fieldSize == 24 && !peerSigAlgSet.contains(decoded[8]
                                    .toUpperCase(Locale.ENGLISH))))
                    {
                        continue;
                    }
                }
            }

            // With no issuer restriction, every entry that got this far is accepted.
            if (principals.length == 0) {
                aliases.add(alias);
                if ((debug != null) && Debug.isOn(decoded[9])) {
                    System.out.println(decoded[11] + alias);
                }
                continue;
            }

            // An alias matches if any requested principal equals the issuer of any certificate in
            // its chain, not only the issuer of the root.
            Set certIss = keyEntry.getIssuers();
            for (int i = 0; i < principals.length; i++) {
                if (certIss.contains(issuers[i])) {
                    aliases.add(alias);
                    if ((debug != null) && Debug.isOn(decoded[9])) {
                        System.out.println(decoded[11] + alias);
                    }
                    break;
                }
            }
        }

        // toArray allocates a new array of the right size because the zero-length template is too
        // small, so the shared empty array is never filled.
        String[] returnValue = (String[]) aliases.toArray(emptyAliases);
        return (returnValue.length == 0 ? null : returnValue);
    }

    /**
     * Names that X500Principal cannot parse are dropped, so the result can be shorter than the
     * input; if every name fails, findAliases sees zero issuers and applies no issuer restriction.
     */
    private static X500Principal[] toX500Principals(Principal[] principals) {
        List list = new ArrayList(principals.length);
        for (int i = 0; i < principals.length; i++) {
            Principal p = principals[i];
            if (p instanceof X500Principal) {
                list.add((X500Principal) p);
            } else {
                try {
                    list.add(new X500Principal(p.getName()));
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        }
        return (X500Principal[]) list.toArray(new X500Principal[list.size()]);
    }

    /**
     * Yields null unless the socket is a connected SSLSocketImpl whose handshake session is an
     * SSLSessionImpl at TLS 1.2 or higher; a null result disables peer-signature filtering.
     */
    private String[] getPeerSigAlgs(Socket socket) {
        String[] peerSigAlgs = null;
        if (socket != null && socket.isConnected()) {
            if (socket instanceof SSLSocket) {
                SSLSocket sock = (SSLSocket) socket;
                SSLSession session = null;
                if (sock instanceof SSLSocketImpl) {
                    session = ((SSLSocketImpl) sock).getHandshakeSession();
                }
                if (session != null) {
                    ProtocolVersion version = ProtocolVersion.forName(
                            session.getProtocol());
                    if (version.code >= ProtocolVersion.TLS12.code) {
                        SSLSessionImpl sessionImpl = null;
                        if (session instanceof SSLSessionImpl) {
                            sessionImpl = (SSLSessionImpl) session;
                            peerSigAlgs = sessionImpl.getPeerSupportedSignatureAlgorithms();
                        }
                    }
                }
            }
        }
        return peerSigAlgs;
    }

    /**
     * Same rules as getPeerSigAlgs, but engines have no connected state to check.
     */
    private String[] getEnginePeerSigAlgs(SSLEngine engine) {
        String[] peerSigAlgs = null;
        if (engine != null) {
            SSLEngine eng = engine;
            SSLSession session = null;
            if (eng instanceof SSLEngineImpl) {
                session = ((SSLEngineImpl) eng).getHandshakeSession();
            }
            if (session != null) {
                ProtocolVersion version = ProtocolVersion.forName(
                        session.getProtocol());
                if (version.code >= ProtocolVersion.TLS12.code) {
                    SSLSessionImpl sessionImpl = null;
                    if (session instanceof SSLSessionImpl) {
                        sessionImpl = (SSLSessionImpl) session;
                        peerSigAlgs = sessionImpl.getPeerSupportedSignatureAlgorithms();
                    }
                }
            }
        }
        return peerSigAlgs;
    }

    /**
     * Stays -1 unless Suite B mode is on and the socket is a connected SSLSocketImpl.
     */
    private int getConnectionMode(Socket socket) {
        int connectionMode = -1;

        if (CryptoPolicy.getSuiteBMode() != 0 && socket != null && socket.isConnected()) {
            if (socket instanceof SSLSocketImpl) {
                ConnectionState conState = ((SSLSocketImpl) socket).connectionState;
                if (conState instanceof DtlsConnectionState) {
                    connectionMode = ((DtlsConnectionState) conState).connectionMode;
                } else {
                    // Any connection state that is not DTLS is cast to the TLS type.
                    connectionMode = ((TlsConnectionState) conState).connectionMode;
                }

            }
        }
        return connectionMode;
    }

    /**
     * Stays -1 unless Suite B mode is on and the engine is an SSLEngineImpl.
     */
    private int getEngineConnectionMode(SSLEngine engine) {
        int connectionMode = -1;

        if (CryptoPolicy.getSuiteBMode() != 0 && engine != null &&
                engine instanceof SSLEngineImpl)
        {
            ConnectionState conState = ((SSLEngineImpl) engine).connectionState;
            if (conState instanceof DtlsConnectionState) {
                connectionMode = ((DtlsConnectionState) conState).connectionMode;
            } else {
                connectionMode = ((TlsConnectionState) conState).connectionMode;
            }
        }
        return connectionMode;
    }

    /**
     * Private class to store a private key and a certificate chain associated
     * with this key. This class also caches the issuer names of the chain.
     */
    private static class KeyEntry {

        /**
         * The key and chain are assigned once by the constructor; chain is the typed array built
         * when the keystore was loaded.
         */
        PrivateKey privateKey;

        X509Certificate[] chain;

        private Set issuers;

        KeyEntry(PrivateKey privateKey, X509Certificate[] chain) {
            this.privateKey = privateKey;
            this.chain = chain;
        }

        /**
         * The issuer set is built lazily on first use and then reused; the method is synchronized
         * because concurrent alias searches may reach the same entry. Callers get the internal
         * set, not a copy.
         */
        synchronized Set getIssuers() {
            if (issuers == null) {
                issuers = new HashSet();
                for (int i = 0; i < chain.length; i++) {
                    issuers.add(chain[i].getIssuerX500Principal());
                }
            }
            return issuers;
        }

    }

    /**
     * Sixteen strings built once at class load; the constructor's trace and findAliases use them
     * by index.
     */
    private static final String[] decoded;
    static {
        String[] tmp = new String[16];
        String fld = "";
        tmp[0] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[1] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[2] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[3] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[4] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[5] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[6] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[7] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[8] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[9] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[10] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[11] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[12] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[13] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[14] = fromXorChars(toXorChars(fld));
        fld = "";
        tmp[15] = fromXorChars(toXorChars(fld));
        decoded = tmp;
    }

    // First decoding step: strings shorter than two chars get their first char flipped.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 11);
        }
        return chars;
    }

    // Second decoding step: XOR every char with a five-value rotating key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Index i modulo 5 selects the XOR value, so the key repeats every five characters.
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 30);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 70);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 118);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 19);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 11);
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
