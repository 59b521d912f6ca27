/*
 * Builds and runs one Kerberos AS exchange for a principal that signs in with either a password or
 * a keytab, then hands out the resulting credentials and the password-derived keys. A RequestState
 * field controls which calls are allowed: the setters work only before action, getKeys, getCreds
 * and getCCreds work only after it, and destroy closes all of them. action calls sendAndRetry,
 * which retries once with a pre-authentication key when the KDC answers with return code 24 or 25.
 * handlePreAuth then decrypts the reply and merges its pre-authentication data with any kept from
 * the error, and getKeys later reads salts from that merged data.
 */
package com.ibm.security.krb5;

import com.ibm.security.jgss.mech.krb5.Krb5Util;
import com.ibm.security.krb5.internal.Config;
import com.ibm.security.krb5.internal.KRBError;
import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.PAData;
import com.ibm.security.krb5.internal.ccache.CredentialsCache;
import com.ibm.security.krb5.internal.crypto.EncryptionTypes;

import java.io.IOException;
import java.util.Arrays;

import javax.security.auth.kerberos.KeyTab;

public class KrbAsReqBuilder {

    /**
     * Options, target and addresses may be set only while the state is INIT, and they pass
     * unchanged into every KrbAsReq that createAsReq builds.
     */
    private KDCOptions options;
    private PrincipalName principal;
    private PrincipalName serverName;
    private KerberosTime startTime;
    private KerberosTime endTime;
    private KerberosTime renewTill;
    private HostAddresses addresses;
    /**
     * Each constructor sets one of password and keyTab and nulls the other. Methods test password
     * != null (or keyTab != null in handlePreAuth) to choose the key source.
     */
    private final char[] password;
    private final KeyTab keyTab;
    /**
     * Pre-authentication data from the KDC. A retry replaces it with the error's list,
     * handlePreAuth extends it with the reply's list, and getKeys reads salts from it.
     */
    private PAData[] preAuthData;
    int[] etypes;
    /**
     * The last request sent and the reply received; the getters read asRep once the state is
     * REQ_OK.
     */
    private KrbAsReq asReq;
    private KrbAsRep asRep;
    /**
     * Shared by all instances and created once in the static block.
     */
    private static Krb5Debug debug;
    /**
     * Moves from INIT to REQ_OK in action and to DESTROYED in destroy; checkState compares it with
     * the state each public method needs.
     */
    private RequestState state;
    private static final String[] strings;

    /**
     * Fills in the default realm from Config when the principal has none, so KdcComm later has a
     * realm to contact. This changes the caller's PrincipalName object itself.
     */
    private void initPrincipal(final PrincipalName principal) throws KrbException {
        try {
            if (principal.getRealm() == null) {
                principal.setRealm(Config.getInstance().getDefaultRealm());
            }
        }
        catch (KrbException exc) {
            throw exc;
        }
        this.principal = principal;
        this.state = RequestState.INIT;
    }
    
    /**
     * Keytab keys are not read here; createAsReq and sendAndRetry load them when needed and
     * destroy them afterwards.
     */
    public KrbAsReqBuilder(PrincipalName principal, KeyTab keyTab) throws KrbException {
        this.initPrincipal(principal);
        this.keyTab = keyTab;
        this.password = null;
    }
    
    public KrbAsReqBuilder(final PrincipalName principal, final char[] password) throws KrbException {
        this.initPrincipal(principal);
        // The clone keeps later changes to the caller's array from reaching this builder; a null
        // array throws NullPointerException here.
        this.password = password.clone();
        this.keyTab = null;
    }
    
    /**
     * Derives one key per default etype from the password, using salts the KDC sent where it gave
     * them. Example: for etypes [A, B, C] with a salt only for B, the first loop keys B with that
     * salt, and the second loop keys A and C with the same salt. When several etypes carry salts,
     * the last one found becomes the fallback, and the principal's own salt applies only if none
     * had one. With a keytab this throws IllegalStateException.
     */
    public EncryptionKey[] getKeys() throws KrbException {
        this.checkState(RequestState.REQ_OK, KrbAsReqBuilder.strings[11]);
        if (this.password != null) {
            final int[] etypes = EncryptionTypes.getDefaults(KrbAsReqBuilder.strings[12]);
            final EncryptionKey[] result = new EncryptionKey[etypes.length];
            String salt = null;
            for (int i = 0; i < etypes.length; ++i) {
                final PAData.SaltAndParams sp = PAData.getSaltAndParams(etypes[i], this.preAuthData);
                if (sp.salt != null) {
                    salt = sp.salt;
                    result[i] = EncryptionKey.acquireSecretKey(this.password, sp.salt, etypes[i], sp.params);
                }
            }
            if (salt == null) {
                salt = this.principal.getSalt();
            }
            try {
                for (int i = 0; i < etypes.length; ++i) {
                    if (result[i] == null) {
                        // Params are looked up again for each etype, even though the salt is
                        // shared.
                        final PAData.SaltAndParams sp2 = PAData.getSaltAndParams(etypes[i], this.preAuthData);
                        result[i] = EncryptionKey.acquireSecretKey(this.password, salt, etypes[i], sp2.params);
                    }
                }
            }
            catch (KrbException exc) {
                throw exc;
            }
            return result;
        }
        throw new IllegalStateException(KrbAsReqBuilder.strings[13]);
    }
    
    /**
     * Like setTarget and setAddresses, this is allowed only while the state is INIT, so it must be
     * called before action.
     */
    public void setOptions(final KDCOptions options) {
        this.checkState(RequestState.INIT, KrbAsReqBuilder.strings[14]);
        this.options = options;
    }
    
    public void setTarget(final PrincipalName serverName) {
        this.checkState(RequestState.INIT, KrbAsReqBuilder.strings[8]);
        this.serverName = serverName;
    }
    
    public void setAddresses(final HostAddresses addresses) {
        this.checkState(RequestState.INIT, KrbAsReqBuilder.strings[7]);
        this.addresses = addresses;
    }
    
    /**
     * Builds a request whose etype list comes from the defaults. With a keytab, the keys are read
     * only to inform that list and are destroyed right after. key is null on the first attempt and
     * holds the pre-authentication key on a retry.
     */
    private KrbAsReq createAsReq(final EncryptionKey key) throws KrbException, IOException {
        int[] etypes;
        if (this.password != null) {
            etypes = EncryptionTypes.getDefaults(KrbAsReqBuilder.strings[4]);
        }
        else {
            final EncryptionKey[] keys = Krb5Util.keysFromJavaxKeyTab(this.keyTab, this.principal);
            etypes = EncryptionTypes.getDefaults(KrbAsReqBuilder.strings[3], keys);
            for (final EncryptionKey k : keys) {
                k.destroy();
            }
        }
        return new KrbAsReq(key, this.options, this.principal, this.serverName, this.startTime, this.endTime, this.renewTill, etypes, this.addresses);
    }
    
    /**
     * Decrypts the reply with the same secret source the request used, then appends the reply's
     * pre-authentication entries after any already held. Example: 2 entries from the error plus 3
     * from the reply give an array of 5, with the error's entries first.
     */
    private KrbAsReqBuilder handlePreAuth() throws KrbException, Asn1Exception, IOException {
        try {
            if (this.keyTab != null) {
                this.asRep.decrypt(this.keyTab, this.asReq, this.principal);
            }
            else {
                this.asRep.decrypt(this.password, this.asReq, this.principal);
            }
        }
        catch (KrbException e) {
            throw e;
        }
        if (this.asRep.getPA() != null) {
            try {
                if (this.preAuthData == null || this.preAuthData.length == 0) {
                    this.preAuthData = this.asRep.getPA();
                }
                else {
                    final int length = this.asRep.getPA().length;
                    if (length > 0) {
                        final int oldLen = this.preAuthData.length;
                        this.preAuthData = Arrays.copyOf(this.preAuthData, this.preAuthData.length + length);
                        System.arraycopy(this.asRep.getPA(), 0, this.preAuthData, oldLen, length);
                    }
                }
            }
            catch (KrbException e2) {
                throw e2;
            }
        }
        return this;
    }
    
    /**
     * Sends the request and retries at most once on failure. The retry flag is set before the
     * second attempt, so a second error of any code is rethrown, as is a first error with a code
     * other than 24 or 25.
     */
    private KrbAsReqBuilder sendAndRetry() throws KrbException, IOException {
        boolean retry = false;
        // The KDC is located by the principal's realm, which initPrincipal made sure is set.
        final KdcComm comm = new KdcComm(this.principal.getRealmAsString());
        EncryptionKey preAuthKey = null;
        while (true) {
            try {
                this.asReq = this.createAsReq(preAuthKey);
                final byte[] asRepBytes = comm.send(this.asReq.asn1Encode());
                this.asRep = new KrbAsRep(asRepBytes);
                break;
            }
            catch (KrbException krbException) {
                final KrbException e = krbException;
                try {
                    if (retry || (e.returnCode() != 24 && e.returnCode() != 25)) {
                        throw e;
                    }
                }
                catch (KrbException ex) {
                    throw ex;
                }
                KrbAsReqBuilder.debug.out(4, KrbAsReqBuilder.strings[9]);
                retry = true;
                final KRBError krbErr = e.getError();
                if (this.password == null) {
                    final EncryptionKey[] keys = Krb5Util.keysFromJavaxKeyTab(this.keyTab, this.principal);
                    // Only the keytab key matching the error's etype is kept. It is cloned before
                    // every loaded key is destroyed, and if none matches, the retry goes out with
                    // a null key.
                    preAuthKey = EncryptionKey.findKey(krbErr.getEType(), keys);
                    if (preAuthKey != null) {
                        preAuthKey = (EncryptionKey)preAuthKey.clone();
                    }
                    for (final EncryptionKey k : keys) {
                        k.destroy();
                    }
                }
                else {
                    final PAData.SaltAndParams sp = PAData.getSaltAndParams(krbErr.getEType(), krbErr.getPA());
                    try {
                        // When the error carries etype 0, the key is made for the first default
                        // etype with null params instead. In both branches the salt falls back to
                        // the principal's salt.
                        if (krbErr.getEType() == 0) {
                            preAuthKey = EncryptionKey.acquireSecretKey(this.password, (sp.salt == null) ? this.principal.getSalt() : sp.salt, EncryptionTypes.getDefaults(KrbAsReqBuilder.strings[10])[0], null);
                        }
                        else {
                            preAuthKey = EncryptionKey.acquireSecretKey(this.password, (sp.salt == null) ? this.principal.getSalt() : sp.salt, krbErr.getEType(), sp.params);
                        }
                    }
                    catch (KrbException exc) {
                        throw exc;
                    }
                }
                // Kept so that handlePreAuth and getKeys see the salts the KDC offered in the
                // error.
                this.preAuthData = krbErr.getPA();
            }
        }
        return this;
    }
    
    /**
     * The state moves to REQ_OK before the exchange, so a second call fails the check even when
     * this one throws.
     */
    public KrbAsReqBuilder action() throws KrbException, Asn1Exception, IOException {
        this.checkState(RequestState.INIT, KrbAsReqBuilder.strings[5]);
        this.state = RequestState.REQ_OK;
        return this.sendAndRetry().handlePreAuth();
    }
    
    /**
     * getCreds and getCCreds both read asRep, so they need the state REQ_OK.
     */
    public Credentials getCreds() throws Exception {
        this.checkState(RequestState.REQ_OK, KrbAsReqBuilder.strings[6]);
        return this.asRep.getCreds();
    }
    
    public CredentialsCache getCCreds() {
        this.checkState(RequestState.REQ_OK, KrbAsReqBuilder.strings[2]);
        return this.asRep.getCCreds();
    }
    
    /**
     * After this, every checkState call fails, since no method moves the state out of DESTROYED.
     */
    public void destroy() {
        this.state = RequestState.DESTROYED;
    }
    
    /**
     * Throws IllegalStateException when the current state differs from the required one, with both
     * msg and s in its text.
     */
    private void checkState(final RequestState s, final String msg) {
        try {
            if (this.state != s) {
                throw new IllegalStateException(msg + KrbAsReqBuilder.strings[1] + s + KrbAsReqBuilder.strings[0]);
            }
        }
        catch (IllegalStateException exc) {
            throw exc;
        }
    }
    
    static {
        // Strings are stored XOR-masked with a repeating five-value key.
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        // Each character is XORed with a key chosen by its index mod 5; for example, index 7 uses
        // the key for remainder 2, which is 22. Each result is interned.
        final String[] s = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n) {
            final char[] chars = encoded[n].toCharArray();
            for (int c = 0; c < chars.length; ++c) {
                final int key;
                switch (c % 5) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[c] = (char)(chars[c] ^ key);
            }
            s[n] = new String(chars).intern();
        }
        strings = s;
        // The debug label holds the name of the thread that loads this class, not the names of
        // later callers.
        KrbAsReqBuilder.debug = new Krb5Debug(KrbAsReqBuilder.strings[16] + Thread.currentThread().getName() + KrbAsReqBuilder.strings[15]);
    }
}
