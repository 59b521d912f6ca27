/*
 * Implements the SPNEGO pseudo-mechanism as a GSS context provider: it negotiates one real
 * mechanism between initiator and acceptor, then passes every per-message call to that mechanism's
 * context. The initiator sends a [0] NegTokenInit from initNegotiate, and acceptTarg handles each
 * [1] reply; the acceptor handles every [0] token in acceptInit. Both sides pick credentials and
 * create the real context through initMechContext. The two sides share the ordered mechs array,
 * which setNegMechs must set before the first token call. They also share requestFlags,
 * mechContext and negMech, and the established flag, which switches every getter from requested
 * values to the mechanism's values.
 */
package com.ibm.security.jgss.mech.spnego;

import com.ibm.security.jgss.Debug;
import com.ibm.security.jgss.GSSCredentialImpl;
import com.ibm.security.jgss.GSSManagerImpl;
import com.ibm.security.jgss.GSSNameImpl;
import com.ibm.security.jgss.TokenHeader;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * The role (initiator or acceptor) is fixed by the constructor used. Only the matching token
 * method, initSecContext for the initiator or acceptSecContext for the acceptor, works on a given
 * instance.
 */
public class SPNEGOContext implements GSSContextSpi {

    // Provider
    private Provider provider;
    /**
     * Set only by the initiator constructor; dispose clears it to null.
     */
    private GSSNameSpi targetName;
    private GSSCredentialSpi credential;
    /**
     * Lifetime in seconds: the requested lifetime on the initiator, the credential's accept
     * lifetime on the acceptor. Combined with startTime in getLifetime.
     */
    private int lifetime;
    /**
     * Creation time in whole seconds since the epoch, used to count down the remaining lifetime.
     */
    private long startTime;
    private boolean initiator;
    private boolean disposed;
    private boolean established;
    /**
     * True until the first initSecContext or acceptSecContext call; after that every request*
     * setter throws.
     */
    private boolean optionsOpen = true;

    private static Debug debug;
    private final String markerOid = strings[2];
    /**
     * OID string used to build the mechanism context, and to re-wrap its tokens, when the
     * initiator's first offered entry equals strings[2].
     */
    private final String substituteMechOid = strings[1];
    /**
     * Caches the debug level-4 check once per instance; only verifyMechListMIC reads it, while
     * other methods call debug.on(4) each time.
     */
    private boolean debugEnabled = debug.on(4);

    /**
     * An array of requested service options.
     * Index: 0 anonymity, 1 confidentiality, 2 delegation, 3 integrity,
     * 4 mutual authentication, 5 replay detection, 6 sequence detection.
     */
    private boolean[] requestFlags = new boolean[7];

    /**
     * A copy of requested service options to backup the first flags
     */
    private boolean[] savedRequestFlags = new boolean[7];

    /**
     * A reference to the underlying mechanisms to be negotiated
     */
    private Oid[] mechs;
    /**
     * The mech type list received by the acceptor, kept so that a MIC arriving on a later leg can
     * be checked against the same encoding.
     */
    private MechTypeList mechTypeList;
    /**
     * Credential given through setNegMechs; initMechContext casts it to GSSCredentialImpl to pull
     * a per-mechanism credential, and findCredential reads names from it.
     */
    private GSSCredential negCredential;
    /**
     * Created lazily by the first initMechContext call and then reused for every later mechanism
     * attempt.
     */
    private GSSManagerImpl manager;

    /**
     * The context of the mechanism currently being tried or negotiated. initMechContext replaces
     * it, dispose releases it, and every wrap, unwrap and MIC call is passed to it once
     * established.
     */
    private GSSContextSpi mechContext;
    /**
     * The negotiated mechanism, returned by getMech only after establishment; the acceptor sets it
     * in acceptInit and the initiator sets it through setNegMech.
     */
    private Oid negMech;

    /**
     * Whether the substitute mechanism was used because the first offered
     * oid matched the marker oid.
     */
    private boolean substituteMechUsed = false;

    /**
     * Parent context handed to the mechanism context on the acceptor side
     */
    private GSSContext parentContext = null;
    /**
     * When not -1, passed to the GSSManagerImpl constructor instead of using
     * GSSManager.getInstance().
     */
    private int caller = -1; // -1: no caller set

    /**
     * Initialize a context as the acceptor.
     */
    public
    SPNEGOContext(GSSCredentialSpi cred) throws GSSException {
        // Acceptor setup: the credential must exist and have a positive accept lifetime, checked
        // before the role check below.
        if (cred == null)
            throw new GSSException(13); // NO_CRED
        if (cred.getAcceptLifetime() <= 0)
            throw new GSSException(8);  // CREDENTIALS_EXPIRED

        // A credential marked as initiator-only cannot accept, so the acceptor constructor rejects
        // it.
        if (cred.isInitiatorCredential()) {
            throw new GSSException(13, 0, strings[0]); // NO_CRED
        }
        credential = cred;
        initiator = false;
        // The acceptor's lifetime starts as the credential's accept lifetime; a later
        // requestLifetime call throws on an acceptor.
        lifetime = cred.getAcceptLifetime();
        startTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Intialize an acceptor Context with a parent context
     */
    public
    SPNEGOContext(GSSCredentialSpi cred, GSSContext parentCtx) throws GSSException {
        // Same checks as the acceptor constructor; the parent context is later handed to
        // createMechContext when the acceptor builds its mechanism context.
        this(cred);
        parentContext = parentCtx;
    }

    public
    SPNEGOContext(GSSNameSpi name, GSSCredentialSpi cred, int lifetime) throws GSSException {
        // Initiator setup: a target name and a credential are required, and the credential must
        // have a positive initiate lifetime.
        if (name == null)    throw new GSSException(3,0,strings[12]); // BAD_NAME
        if (cred == null)
            throw new GSSException(13); // NO_CRED

        credential = cred;
        if (credential.getInitLifetime() <= 0) {
                 throw new GSSException(8); // CREDENTIALS_EXPIRED
        }

        // An acceptor-only credential cannot start a context, so it is refused for the initiator
        // role.
        if (!credential.isInitiatorCredential()) {
            throw new GSSException(13, 0, strings[11]); // NO_CRED
        }

        targetName = name;
        // The caller-supplied lifetime is stored as given, with no check of its range; getLifetime
        // counts down from it once established.
        this.lifetime = lifetime;
        startTime = System.currentTimeMillis() / 1000;
        initiator = true;
    }

    /**
     * Create a context using an exported context.
     * this is not supported by SPNEGO
     */
    public
    SPNEGOContext(byte[] interProcessToken) throws GSSException {
            // Always throws, so no instance can be rebuilt from an exported token; export on an
            // established context goes to the mechanism context instead.
            throw new GSSException(16, 0, strings[7]); // UNAVAILABLE
    }

    /**
     * Must be called before the first token call, because the manager is created only once and the
     * caller value is read only at that point.
     */
    public void setCaller(int caller) {
        this.caller = caller;
    }

    @Override
    public Provider
    getProvider() {
        // Null unless setProvider has been called.
        return provider;
    }

    @Override
    public void
    requestMutualAuth(boolean state) throws GSSException {
        // Each request* setter writes one slot of requestFlags, and only on the initiator before
        // negotiation begins. The slots are later offered to the mechanism context by
        // applyRequestFlags and put on the wire as ContextFlags.
        if (initiator && optionsOpen)
        requestFlags[4] = state;
        else
            throw new GSSException(16);
    }

    @Override
    public void
    requestReplayDet(boolean state) throws GSSException {
        if (initiator && optionsOpen)
        requestFlags[5] = state;
        else
            throw new GSSException(16);
    }

    @Override
    public void
    requestSequenceDet(boolean state) throws GSSException {
        if (initiator && optionsOpen)
        requestFlags[6] = state;
        else
            throw new GSSException(16);
    }

    @Override
    public void
    requestCredDeleg(boolean state) throws GSSException {
        if (initiator && optionsOpen)
        requestFlags[2] = state;
        else
            throw new GSSException(16);
    }

    @Override
    public void
    requestAnonymity(boolean state) throws GSSException {
        if (initiator && optionsOpen)
        requestFlags[0] = state;
        else
            throw new GSSException(16);
    }

    @Override
    public void
    requestConf(boolean state) throws GSSException {
        if (initiator && optionsOpen)
        requestFlags[1] = state;
        else
            throw new GSSException(16);
    }

    @Override
    public void
    requestInteg(boolean state) throws GSSException {
        if (initiator && optionsOpen)
        requestFlags[3] = state;
        else
            throw new GSSException(16);
    }

    @Override
    public void
    requestLifetime(int lifetime) throws GSSException {
        // Same gate as the flag setters, but it throws UNAUTHORIZED instead of major code 16.
        if (initiator && optionsOpen)
        this.lifetime = lifetime;
        else
            throw new GSSException(GSSException.UNAUTHORIZED);
    }

    @Override
    public void
    setChannelBinding(ChannelBinding cb) throws GSSException {

        // Bindings can only be set on the mechanism context, so they are accepted only after
        // establishment, when mechContext is present.
        if (!established)
            // Unsupported until the context is established
            throw new GSSException(GSSException.UNAVAILABLE, 0, strings[7]);
        else
            mechContext.setChannelBinding(cb);
    }

    @Override
    public void
    setNegMechs(Oid[] mechs, GSSCredential negCreds) throws GSSException {
        // The array is cloned because initNegotiate swaps its entries in place; the Oid objects
        // themselves are shared with the caller.
        this.mechs = mechs.clone(); //does not clone the individual Oids
        negCredential = negCreds;
    }

    @Override
    public boolean
    getCredDelegState() {
        // Each state getter returns the requested flag before establishment and the mechanism's
        // actual state afterwards. On the acceptor, the requested flags are the ones copied from
        // the initiator's token in acceptInit.
        if (!established)
            return requestFlags[2];
        else
            return mechContext.getCredDelegState();
    }

    @Override
    public boolean
    getMutualAuthState() {
        if (!established)
            return requestFlags[4];
        else
            return mechContext.getMutualAuthState();
    }

    @Override
    public boolean
    getReplayDetState() {
        if (!established)
            return requestFlags[5];
        else
            return mechContext.getReplayDetState();
    }

    @Override
    public boolean
    getSequenceDetState() {
        if (!established)
            return requestFlags[6];
        else
            return mechContext.getSequenceDetState();
    }

    @Override
    public boolean
    getAnonymityState() {
        if (!established)
            return requestFlags[0];
        else
            return mechContext.getAnonymityState();
    }

    @Override
    public boolean
    isTransferable() throws GSSException {
        if (!established)
            return false;
        else
            return mechContext.isTransferable();
    }

    @Override
    public boolean
    isProtReady() {
        if (!established)
            return false;
        else
            return mechContext.isProtReady();
    }

    @Override
    public boolean
    getConfState() {
        if (!established)
            return requestFlags[1];
        else
            return mechContext.getConfState();
    }

    @Override
    public boolean
    getIntegState() {
        if (!established)
            return requestFlags[3];
        else
            return mechContext.getIntegState();
    }

    @Override
    public int
    getLifetime() {
        // Before establishment this is the requested lifetime. Afterwards it is the smaller of the
        // mechanism's lifetime and the time left on this context: with startTime 1000, lifetime
        // 3600 and now 1600, 3000 seconds remain, so a mechanism lifetime of 2000 gives 2000.
        if (!established)
            return lifetime;
        else
            return Math.min(mechContext.getLifetime(),
                            (int)(startTime + lifetime
                                  - System.currentTimeMillis() / 1000));
    }

    @Override
    public boolean
    isEstablished() {
        return established;
    }

    @Override
    public GSSNameSpi
    getSrcName() throws GSSException {
        // Before establishment only the initiator can name its source, which is its own
        // credential's name; the acceptor learns the peer only from the mechanism.
        if (established)
            return mechContext.getSrcName();
        else if (!initiator) // No source name at acceptor side until established
            throw new GSSException(GSSException.FAILURE);
         return credential.getName();
    }

    @Override
    public GSSNameSpi
    getTargName() throws GSSException {
        // Before establishment the initiator reports the name it was given and the acceptor
        // reports its own credential's name.
        if (established)
            return mechContext.getTargName();
        else if (initiator)
            return targetName;
        else return credential.getName();
    }

    @Override
    public Oid getMech() throws GSSException {
        // Reports the SPNEGO OID while negotiating and the chosen real mechanism once established.
        if (established)
            return negMech;
        else
            return GSSManagerImpl.MECH_TYPE_SPNEGO;
    }

    @Override
    public GSSCredentialSpi
    getDelegCred() throws GSSException {
        // Delegated credentials exist only on the acceptor side of an established context.
        if (!established || initiator)
            throw new GSSException(GSSException.UNAVAILABLE);
        else
            return mechContext.getDelegCred();
    }

    @Override
    public byte[]
    initSecContext(InputStream is, int len) throws GSSException {
        // Closing options here makes every later request* call throw, so flags cannot change after
        // the first token is built.
        optionsOpen = false;

        // A null stream marks the first leg. It is valid only on a live initiator, and the token
        // is built by initNegotiate.
        if (is == null) {
            // first Leg
             if (initiator && !disposed) {
                try {
                    return initNegotiate();
                } catch (IOException ie) {
                    throw new GSSException(GSSException.NO_CONTEXT, 0,
                                           ie.getMessage());
                } catch (GSSException ge) {
                    throw ge ;
                }
             } else {
                throw new GSSException(GSSException.NO_CONTEXT);
             }
        } else {
            byte[] recvToken;
            try {
                // The whole stream is read into memory; fewer bytes than len are rejected, while
                // extra bytes are kept and passed on.
                recvToken = readAll(is);
            } catch (IOException ie) {
                throw new GSSException(GSSException.FAILURE, 0, strings[6]);
            }
            if (recvToken.length < len) {
                throw new GSSException(GSSException.FAILURE, 0, strings[5]);
            }
            // OK we got the token
            try {
                // Every later leg is a reply from the acceptor, which acceptTarg decodes and
                // answers.
                return acceptTarg(recvToken);
            } catch (IOException ie) {
                throw new GSSException(GSSException.FAILURE, 0, strings[6]);
            } catch (GSSException ge) {
                throw ge;
            }
        }
    }

    @Override
    public byte[]
    acceptSecContext(InputStream is, int len) throws GSSException {

        // Closes options as initSecContext does, although the acceptor setters already refuse
        // because initiator is false.
        optionsOpen = false;

        // A disposed context or an initiator instance cannot accept tokens.
        if (initiator || disposed)
            throw new GSSException(GSSException.NO_CONTEXT);
        // Retrieve the NegTokenInit
        byte[] recvToken;
        try {
            recvToken = readAll(is);
        } catch (IOException ie) {
                throw new GSSException(GSSException.FAILURE, 0, strings[6]);
        }

        if (recvToken.length < len) {
            throw new GSSException(GSSException.FAILURE, 0, strings[5]);
        }

        try {
            DerValue subToken = new DerValue(recvToken);
            // The low five tag bits hold the context-specific tag number, which must be 0
            // (NegTokenInit) for every token arriving from the initiator, including continuation
            // legs.
            if ((subToken.getTag() & (byte)0x1f) != 0) {
                throw new GSSException(GSSException.FAILURE, 0, strings[45]);
            } else {
                // The DER contents of the [0] wrapper are parsed into an InitNegToken and handled
                // by acceptInit, which builds the reply.
                return acceptInit(new InitNegToken(subToken.getData()));
            }
        } catch (IOException ie) {
                throw new GSSException(GSSException.FAILURE, 0, strings[6]);
        } catch (GSSException ge) {
                throw ge;
        }
    }

    @Override
    public int getWrapSizeLimit(int qop, boolean confReq, int outputSize)
        throws GSSException{
        // This and the wrap, unwrap, MIC and export methods below all pass through to the
        // negotiated mechanism context and refuse with UNAVAILABLE until establishment.
        if (established)
            return mechContext.getWrapSizeLimit(qop, confReq, outputSize);
        else
            throw new GSSException(GSSException.UNAVAILABLE) ;
    }

    /**
     * Wrap a stream using this security context and the requested
     * quality of protection.
     */
    @Override
    public void
    wrap(InputStream is, OutputStream os, MessageProp msgProp)
    throws GSSException {
        if (established)
            mechContext.wrap(is, os, msgProp);
        else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    /**
     * Wrap a byte array using this security context and the requested
     * quality of protection.
     */
    @Override
    public byte[]
    wrap(byte inBuf[], int offset, int len, MessageProp msgProp)
    throws GSSException  {
        if (established)
        return mechContext.wrap(inBuf, offset, len, msgProp);
        else
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public int
    wrap(byte[] inBuf, int inOffset, int len, byte[] outBuf, int outOffset,
         MessageProp msgProp) throws GSSException {
        if (established) {
            debug.out(4, strings[42]);
            byte[] mechWrap =  mechContext.wrap(inBuf, inOffset, len, msgProp);
            // A null wrapped token or a null output buffer writes nothing and reports zero bytes.
            if (mechWrap == null || outBuf == null) {
                debug.out(4, strings[41]);
                return 0;
            }
            // Space is checked before copying: with outBuf of length 100, outOffset 90 and a
            // 16-byte token, only 10 bytes remain, so this throws instead of copying part of the
            // token.
            if (outBuf.length - outOffset < mechWrap.length)
                throw new GSSException(GSSException.FAILURE, 0, strings[40]+ mechWrap+ strings[44]+ strings[43]);
            System.arraycopy(mechWrap, 0, outBuf, outOffset, mechWrap.length);
            return mechWrap.length;

        } else
        throw new GSSException(GSSException.UNAVAILABLE, 0, strings[7]);
    }

    @Override
    public void
    wrap(byte[] inBuf, int inOffset, int len, OutputStream outStr,
         MessageProp msgProp) throws GSSException {
        if (established) {
            byte[] mechWrap = mechContext.wrap(inBuf, inOffset, len, msgProp);
            // Nothing is written when the mechanism returns null or the stream is null; the stream
            // is flushed after each token.
            if (mechWrap != null && outStr != null) {
                try {
                    outStr.write(mechWrap);
                    outStr.flush();
                } catch (IOException ie) {
                    throw new GSSException(GSSException.FAILURE, 0, (strings[50]+ ie.toString()));
                }
            }
        } else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public void
    unwrap(InputStream in, OutputStream os, MessageProp msgProp)
        throws GSSException  {
        if (established)
            mechContext.unwrap(in, os, msgProp);
        else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public byte[]
    unwrap(byte in[], int offset, int len, MessageProp msgProp)
    throws GSSException {
        if (established)
        return mechContext.unwrap(in, offset, len, msgProp);
        else
        throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public int
    unwrap(byte[] inBuf, int inOffset, int len, byte[] outBuf, int outOffset,
           MessageProp msgProp) throws GSSException {
        if (established) {
            byte[] result = mechContext.unwrap(inBuf, inOffset, len, msgProp);
            // Same zero-result and space rules as the buffer form of wrap.
            if (result == null || outBuf == null) return 0;
            if (outBuf.length - outOffset < result.length)
                throw new GSSException(GSSException.FAILURE, 0, (strings[40]+ result + strings[44]+ strings[43]));
            System.arraycopy(result, 0, outBuf, outOffset, result.length);
            return result.length;
        } else
            throw new GSSException(GSSException.UNAVAILABLE);

    }

    @Override
    public int
    unwrap(InputStream inStream, byte[] outBuf, int outOffset,
           MessageProp msgProp) throws GSSException{
        if (established) {
            byte[] inBuf = null;
            try {
                // The whole input stream is taken as one token and then handled by the byte-array
                // unwrap overload.
                inBuf = readAll(inStream);
            } catch (IOException ioe) {
                throw new GSSException(GSSException.FAILURE, 0, strings[39]);
            }
            return unwrap(inBuf, 0, inBuf.length, outBuf, outOffset, msgProp);
        } else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public void
    getMIC(InputStream is, OutputStream os, MessageProp msgProp)
    throws GSSException  {
        if (established)
            mechContext.getMIC(is, os, msgProp);
        else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public byte[]
    getMIC(byte inMsg[], int offset, int len, MessageProp msgProp)
            throws GSSException  {
        if (established)
            return mechContext.getMIC(inMsg, offset, len, msgProp);
        else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public void
    verifyMIC(InputStream msgStr, InputStream micStr,MessageProp msgProp)
        throws GSSException  {
        if (established)
            mechContext.verifyMIC(msgStr, micStr, msgProp);
        else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public void
    verifyMIC(byte inMsg[], int msgOff, int msgLen, byte inMic[], int micOff,
              int micLen, MessageProp msgProp) throws GSSException {
        if (established)
            mechContext.verifyMIC(inMsg, msgOff, msgLen, inMic, micOff, micLen,
                                  msgProp);
        else
            throw new GSSException(GSSException.UNAVAILABLE);
    }

    @Override
    public byte[] export() throws GSSException {
        if (established)
        return mechContext.export();
        else
        throw new GSSException(GSSException.UNAVAILABLE, 0, strings[38]);
   }

    @Override
    public void
    dispose() throws GSSException {
        // Marks the instance unusable for further token calls and drops the credential and target
        // name before releasing the mechanism context.
        disposed = true;
        credential = null;
        targetName = null;
        established = false;
        if(mechContext != null) {
            mechContext.dispose();
            mechContext = null;
        }
    }

    void
    setProvider(Provider newprovider) {
        provider = newprovider;
    }

    /**
     * Read all data from an InputStream and return a byte array of the data.
     */
    private byte[]
    readAll(InputStream is)
    throws IOException {
        byte[] answer;
        byte[] buf = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        int bytesRead;

        baos.reset();
        // Reads in 8192-byte chunks until end of stream; an empty stream gives a zero-length
        // array.
        while ((bytesRead = is.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, bytesRead);
        }
        answer = baos.toByteArray();

        return answer;
    }

    /*
     * routine to initialize a mechContext.
     */
    private void initMechContext(Oid oid) throws GSSException {
        // The manager is built once; any failure creating or casting it becomes a FAILURE with the
        // same message.
        if(manager == null) {
            try {
                if (caller != -1)
                    manager = new GSSManagerImpl(caller);
                else
                    manager = (GSSManagerImpl)GSSManager.getInstance();

            } catch(ClassCastException cce) {
                throw new GSSException(GSSException.FAILURE, 0, strings[10]);
            } catch(Exception e) {
                throw new GSSException(GSSException.FAILURE, 0, strings[10]);
            }
        }

        // get rid of the old mechContext
        if (mechContext != null) {
            mechContext.dispose();
            mechContext = null;
        }

        GSSCredentialImpl implCred = null;
        try {
            // negCredential must be a GSSCredentialImpl, because getCred is called on it below.
            implCred= (GSSCredentialImpl)negCredential;
        } catch(ClassCastException cce) {
                throw new GSSException(GSSException.FAILURE, 0, strings[9]);
        }

        GSSCredentialSpi gssCred = null;
        GSSNameImpl negName = null;
        if (initiator) {
            try {
                // The target name is converted for the chosen mechanism only if it has no element
                // for that OID yet.
                negName = manager.createName(targetName);
                if (negName.getMechName(oid) == null) {
                    negName.canonicalize(oid);
                }
            } catch(GSSException ge) {
                throw new GSSException(GSSException.FAILURE, 1, strings[3]);
            }
            /* we're initiator */
            // 1st Leg: check for Initiate Credential
            try {
                // The initiator tries an initiate-only credential first, then the getCred call
                // below, and finally findCredential. A GSSException at either getCred step just
                // moves on to the next step.
                gssCred = implCred.getCred(oid, GSSCredential.INITIATE_ONLY);
                if (gssCred != null) {
                    mechContext = manager.createMechContext(negName.getMechName(oid), gssCred, getLifetime(), oid);
                    return;
                }
            } catch(GSSException ge) {
                gssCred = null; // try next credential
            }

            // 1st Leg: check for default Credential
            try {
                if (gssCred == null) {
                    // Second lookup; its outcome is handled exactly like the first, returning as
                    // soon as a context is created.
                    gssCred = implCred.getCred(oid,
                                              GSSCredential.DEFAULT_LIFETIME);
                    if (gssCred != null) {
                        mechContext = manager.createMechContext(negName.getMechName(oid), gssCred, getLifetime(), oid);
                        return;
                    }
                }
            } catch(GSSException ge) {
                gssCred = null; // try next credential
            }
        } else {
            /* we're the acceptor */

            // 1st Leg: check for Accept Credential
            try {
                // The acceptor tries the same sequence, starting with an accept-only credential.
                gssCred = implCred.getCred(oid, GSSCredential.ACCEPT_ONLY);
                if (gssCred != null) {
                    // Parent context creation
                    if (parentContext != null) {
                        // With a parent context set by the two-argument constructor, the mechanism
                        // context is created under that parent.
                        mechContext = manager.createMechContext(gssCred, oid, parentContext);
                    } else {
                        mechContext = manager.createMechContext(gssCred, oid);
                    }
                    return;
                }
            } catch(GSSException ge) {
                gssCred = null; // try next credential
            }

            // 1st Leg: check for default Credential
            try {
                if (gssCred == null) {
                    gssCred = implCred.getCred(oid,
                                               GSSCredential.DEFAULT_LIFETIME);
                    if (gssCred != null) {
                        // Parent context creation
                        if (parentContext != null) {
                           mechContext = manager.createMechContext(gssCred, oid, parentContext);
                        } else {
                            mechContext = manager.createMechContext(gssCred, oid);
                        }
                        return;
                    }
                }
            } catch(GSSException ge) {
                gssCred = null; // try next credential
            }

        }
        //Can't find default credential.
        // Let's find one
        if (gssCred == null)
            gssCred = findCredential(manager, oid);
        // The credential from findCredential is used the same way as the earlier lookups; if none
        // is produced, the mechanism is reported unusable.
        if (gssCred != null) {
            if (initiator)
                mechContext = manager.createMechContext(negName.getMechName(oid), gssCred, getLifetime(), oid);
            else if (parentContext != null)
                mechContext = manager.createMechContext(gssCred, oid, parentContext);
            else
                mechContext = manager.createMechContext(gssCred, oid);
            return;

        } else {
            throw new GSSException(GSSException.FAILURE, 0, strings[8]);
        }
    }

    /*
     * No usable credential was found for the mechanism, so create one
     * from the name held by the negotiation credential.
     */
    private GSSCredentialSpi findCredential(GSSManagerImpl manager, Oid oid)
          throws GSSException {
        GSSNameSpi gssName = null;
        try {
            try {
                // First tries the name the negotiation credential holds for this mechanism; a
                // non-GSSNameImpl name ends in the ClassCastException handler.
                gssName = ((GSSNameImpl)negCredential.getName(oid)).getMechName(oid);
                return createMechCredential(manager, gssName, oid);
            } catch (GSSException ge)  {
                // only the first mechanism of the credential is tried
                Oid mechtypes[] = negCredential.getMechs();
                // Takes the name of the credential's first mechanism, canonicalized to the target
                // OID; any failure there is thrown at once, so later entries are not reached.
                for (int i = 0; i < mechtypes.length ; i++) {
                    try {
                        gssName = ((GSSNameImpl)negCredential.getName(mechtypes[i]).canonicalize(oid)).getMechName(oid);
                        return createMechCredential(manager, gssName, oid);
                    } catch(GSSException ge2) {
                        throw ge2;
                    }
                }
            }
        } catch (ClassCastException cce) {
            throw new GSSException(GSSException.FAILURE, 0, strings[47]);
        }
        // Reached only when the credential lists no mechanisms after the first lookup failed.
        throw new GSSException(GSSException.FAILURE, 0, strings[46]);
    }

    /*
     * Create mech credential based on the role of this context
     */
    private GSSCredentialSpi createMechCredential(GSSManagerImpl manager,
                                        GSSNameSpi gssName, Oid oid)
                       throws GSSException {
        // Both lifetimes come from getLifetime, which is the requested lifetime while the context
        // is still negotiating.
        int initLife = getLifetime();
        int acceptLife = getLifetime();

        if (initiator)
            return manager.createMechCredential(gssName, initLife, acceptLife,
                                         GSSCredential.INITIATE_ONLY, oid);
        else
            return  manager.createMechCredential(gssName, initLife, acceptLife,
                                         GSSCredential.ACCEPT_ONLY, oid);

    }

    /**
     * Creates mechContext and initializes them
     */
    private void createMechContextFor(GSSManagerImpl manager, Oid mech,
                                      GSSCredentialSpi cred)
        throws GSSException {
        if (initiator){
            GSSNameImpl negName = null;
            try {
                negName = manager.createName(targetName);
                if (negName.getMechName(mech) == null) {
                    negName.canonicalize(mech);
                }
            } catch(GSSException ge) {
                throw new GSSException(GSSException.FAILURE, 1, strings[3]);
            }
            try {
               mechContext = manager.createMechContext(negName.getMechName(mech), cred, getLifetime(), mech);
            } catch(GSSException ge) {
                throw new GSSException(GSSException.FAILURE, 0, strings[4]);
            }
        } else {
            try {
               mechContext = manager.createMechContext(cred, mech);
            } catch(GSSException ge) {
                throw new GSSException(GSSException.FAILURE, 0, strings[4]);
            }
        } // Close if-initiator

    }

    /**
     * Step one of negotiation from initiator side
     */
    private byte[] initNegotiate() throws GSSException , IOException {
        byte[] mechToken = null;
        byte[] mechListMIC = null;
        DerValue targToken = null;
        int tried = -1;
        boolean retried;
        boolean failed;

        // save all requested service options
        savedRequestFlags = requestFlags.clone();

        // retried is true when applyRequestFlags removed flags on the previous pass, so the full
        // saved set is offered again to the next mechanism.
        retried = false;
        do {
            failed = false;
            if (retried) {
                requestFlags = savedRequestFlags.clone();
            }

            // find the first mech from the next position that can be used
            tried = findFirstUsableMech(tried+1);
            // -1 means no remaining mechanism yields a context, so negotiation fails before any
            // token is sent.
            if (tried == -1) {
                throw new GSSException(GSSException.FAILURE, 0,
                                       strings[35]);
            } else if(tried > 0) {
                // The usable mechanism is swapped to the front, so mechs[0] is always the one
                // whose optimistic token goes out. Example: with [A,B,C] and A unusable, B at
                // index 1 gives [B,A,C]; if B's token then fails, the search resumes at index 2,
                // and C gives [C,A,B].
                Oid temp = mechs[tried];
                mechs[tried] = mechs[0];
                mechs[0] = temp;
            }
            // Flags the mechanism refuses are cleared in requestFlags itself, so the ContextFlags
            // sent below match what the mechanism accepted.
            retried = applyRequestFlags(requestFlags);

            try {
                // The mechanism's first token is wrapped in a header carrying its OID. If it
                // throws, failed makes the loop try the next mechanism.
                mechToken = mechContext.initSecContext(null,0);
                if (mechToken != null)
                    mechToken = new TokenHeader(mechs[0], mechToken).asn1Encode();
            } catch(GSSException ge ) {
                failed = true;
            }

            //Create the NegTokenInit
            ContextFlags cflags = new ContextFlags(requestFlags);
            // The list is encoded in the reordered form, and the same order is used later by
            // getMechListMIC and verifyMechListMIC, so both sides sign the same bytes.
            MechTypeList mechList = new MechTypeList(mechs);
            // the MIC is computed over the mech list
            if (mechContext.isEstablished() && getIntegState())
                mechListMIC = getMechListMIC();
            try {
                // The NegTokenInit is wrapped in a constructed context-specific [0] tag. An
                // encoding failure also retries with the next mechanism.
                InitNegToken negTokenInit = new InitNegToken(mechList, cflags, mechToken, mechListMIC);
                targToken = new DerValue(DerValue.createTag((byte)0x80, true, (byte)0x00), negTokenInit.encode());

            } catch(IOException ie) {
                failed = true;
            }
        } while (failed);

        // Logs the final order of the offered mechanisms at debug level 4.
        if (debug.on(4)) {
            StringBuffer sBuf = new StringBuffer();
            sBuf.append(strings[37]);
            for (int i = 0; i < mechs.length ; i++)
                sBuf.append(strings[36]+ mechs[i].toString());
            debug.out(4, sBuf.toString());
        }
        return targToken.toByteArray();
    }

    /**
     * Finds the first mech from pos on for which a mech context can be
     * created; -1 if there is none.
     */

    private int findFirstUsableMech(int pos) {
        int idx = -1;

        // Each attempt goes through initMechContext, which disposes the previous context first. On
        // success the new context stays in mechContext for initNegotiate to use; a pos at or past
        // the end returns -1.
        for (int i = pos; i < mechs.length; i++) {
             try {
                 initMechContext(mechs[i]);
                 idx = i;
                 //Implies we have a credential, keep this context as we can re-use it
                 break;
             } catch(GSSException ge) {
                 if (debug.on(4)) ge.printStackTrace() ;
                 continue;
             }
        }
        return idx;
    }

    /**
     * Process the InitNegToken
     */
    private byte[] acceptInit(InitNegToken isb) throws IOException, GSSException {
        byte[] recvToken;
        byte[] recvMIC;
        Oid[] recvMechs;

        // Both the optimistic mechanism token and the initiator's MIC may be absent.
        recvToken = isb.getMechToken();
        recvMIC = isb.getMicToken();

        ContextFlags cFlags = isb.getContextFlags();
        MechTypeList mTypes = isb.getMechTypeList();

        // The initiator's requested flags replace the acceptor's, so the state getters report them
        // until establishment.
        if (cFlags != null) {
            /* Take over the flags requested by the initiator */
            for (int k = 0; k < requestFlags.length; k++) {
                requestFlags[k] = cFlags.isSet(k);
            }
        }

        // A mech type list marks a first leg, where a mechanism is chosen; without it the token
        // continues an earlier accept-incomplete exchange.
        if (mTypes != null) {
            int i = -1;
            // Stored for the continuation branch, which checks or computes the MIC over this same
            // encoding.
            mechTypeList = mTypes;
            recvMechs = mTypes.getMechs();

            if (debug.on(4)) {
                debug.out(4, strings[34]);
                for (i = 0; i < mechs.length; i++) {
                    debug.out(4, mechs[i].toString());
                }
                debug.out(4, strings[33]);
                for (i = 0; i < recvMechs.length; i++) {
                    debug.out(4, recvMechs[i].toString());
                }
            }

            //Find the intersection set between two mechanisms
            i = -1;
            // Each pass starts the search just after the last index tried. A continue from a
            // failed attempt at index i resumes at i+1, so the offered mechanisms are tried in the
            // initiator's order of preference.
            while (i < recvMechs.length) {
                List mechList;
                int start = i + 1;
                i = -1;

                // mechs here is the acceptor's own supported list from setNegMechs, so it must be
                // set before the first token arrives.
                mechList = Arrays.asList(mechs);
                /* If the first offered oid is the marker oid, the first
                 * offered entry is used with the substitute mech;
                 * otherwise look for the next offered mech we support.
                 */
                if (recvMechs[0].toString().equals(strings[2]) && start == 0 ) {
                     if (debug.on(4)) {
                         debug.out(4, strings[32]);
                     }
                     i = 0; //first gss mech
                } else {
                    // Takes the first offered mechanism from start onward that the acceptor
                    // supports, skipping SPNEGO itself so negotiation cannot nest.
                    for (int j = start; j < recvMechs.length; j++) {
                        if (mechList.contains(recvMechs[j]) && !recvMechs[j].equals(GSSManagerImpl.MECH_TYPE_SPNEGO)) {
                            i = j;
                            break;
                        }
                    }
                }
                // Index 0 means the initiator's first choice is usable, so any optimistic token
                // sent with it can be processed now.
                if (i == 0) {
                    // create a context for the mech type
                    // then try to accept the mech
                    byte[] rspToken = null;
                    byte[] init_mic = null;
                    try {
                        // With the marker entry, the context is built for the substitute OID and
                        // substituteMechUsed stays set, which makes later responses and
                        // continuation tokens use the substitute OID's header.
                        if (recvMechs[0].toString().equals(strings[2])) {
                             debug.out(4,strings[31]);
                             substituteMechUsed = true;
                             initMechContext(new Oid(substituteMechOid));
                        } else {
                             initMechContext(recvMechs[0]);
                        }
                        // No optimistic token was sent, so the acceptor asks its mechanism for an
                        // opening token. A defective token or failure here turns the exchange into
                        // a reject, and any other error just leaves rspToken null.
                        if (recvToken == null) {
                            try {
                                //try to get the mechtoken
                                rspToken = mechContext.acceptSecContext(null, 0);
                                if (rspToken != null) {
                                    if (substituteMechUsed) {
                                        rspToken = new TokenHeader(new Oid(substituteMechOid), rspToken).asn1Encode();
                                    } else {
                                        rspToken = new TokenHeader(recvMechs[0], rspToken).asn1Encode();
                                    }
                                }
                            } catch(GSSException ge) {
                                if (debug.on(4))  ge.printStackTrace();
                                if (ge.getMajor() == GSSException.DEFECTIVE_TOKEN || ge.getMajor() == GSSException.FAILURE) {
                                     i = -1;
                                }
                                rspToken = null;
                            }
                        } else { //response is available
                            // The optimistic token carries a header with the mechanism OID; only
                            // the inner token goes to the mechanism, and its answer is re-wrapped
                            // under the matching OID.
                            TokenHeader th = new TokenHeader(recvToken,true);
                            byte[] mechToken = th.getMechToken();
                            debug.out(4, strings[30]);
                            rspToken = mechContext.acceptSecContext(new ByteArrayInputStream(mechToken), mechToken.length);
                            debug.out(4, strings[29]);
                            if (rspToken != null) {
                                if (substituteMechUsed) {
                                    rspToken = new TokenHeader(new Oid(substituteMechOid), rspToken).asn1Encode();
                                } else {
                                    rspToken = new TokenHeader(recvMechs[0], rspToken).asn1Encode();
                                }
                            } else
                                debug.out(4, strings[28]);
                        }

                        // Records the initiator's first entry as negotiated, even when the context
                        // was built for the substitute OID.
                        negMech = recvMechs[0];   // negotiated mech found
                    } catch(GSSException ge) {
                        if (debug.on(4)) ge.printStackTrace() ;
                        // Errors other than a defective token or general failure move on to the
                        // next offered mechanism; those two majors mark the exchange for
                        // rejection.
                        if (ge.getMajor() != GSSException.DEFECTIVE_TOKEN && ge.getMajor() != GSSException.FAILURE) {
                             // try for the next applicable mech
                             continue;
                        }
                        i = -1;
                    }
                    // if mech context is established then check whether
                    // integrity protection was done on mechList.
                    if (mechContext.isEstablished()) {
                        // With integrity, the mech list must be protected: the initiator's MIC is
                        // checked over the received list's encoding, or the acceptor computes its
                        // own MIC to send back. A failed check or MIC computation ends this pass
                        // without a response.
                        if (mechContext.getIntegState()) {
                            debug.out(4, strings[27]);
                            byte[] mechListBytes = mTypes.encode();
                            if(recvMIC != null) {
                                // check the MIC
                                try {
                                    mechContext.verifyMIC(recvMIC, 0, recvMIC.length, mechListBytes, 0, mechListBytes.length,
                                                          new MessageProp(true));
                                } catch(GSSException ge) {
                                    if (debug.on(4)) ge.printStackTrace() ;
                                    if (ge.getMajor() == GSSException.DEFECTIVE_TOKEN || ge.getMajor() == GSSException.FAILURE) {
                                        i = -1;
                                    }
                                    continue;
                                }
                            } else { //generate our own MIC on the received mech list
                                try {
                                    init_mic = mechContext.getMIC(mechListBytes, 0, mechListBytes.length,null);
                                } catch(Exception e) {
                                    if (debug.on(4)) e.printStackTrace() ;
                                    continue;
                                }
                            }
                        }
                        // OK: the mech context has been established.
                        established = true;
                    }
                    byte[] targRsp = null;
                    int nmechStatus = -1;
                    // negResult 0 means accept-completed and 1 means accept-incomplete, so the
                    // initiator knows whether more legs follow.
                    if (established) {
                        nmechStatus = 0;
                        debug.out(4, strings[26]);
                    } else {
                        nmechStatus = 1;
                        debug.out(4, strings[25]);
                    }

                    // We have a response as well.
                    try {
                        // The reply names recvMechs[0] as the supported mechanism, which the
                        // initiator's acceptTarg compares with its own first entry.
                        TargNegToken targToken = new TargNegToken(new Integer(nmechStatus), recvMechs[0], rspToken, init_mic);
                        targRsp = targToken.encode();
                        // Replies to the initiator use a constructed context-specific [1] tag,
                        // which acceptTarg checks for.
                        DerValue tmp = new DerValue(DerValue.createTag((byte)0x80, true, (byte)0x01), targRsp);
                        debug.out(4, strings[24]);
                        return tmp.toByteArray();

                    } catch(IOException ie) {
                        // Keep trying to look for even 1 mech
                        continue;
                    }
                }
                // A later offered mechanism was chosen, so the optimistic token is ignored. The
                // acceptor answers accept-incomplete with that mechanism, which makes the
                // initiator's acceptTarg start over with it.
                if (i > 0) {
                   // the preferred mech is not the first one offered by
                   // the initiator: answer accept-incomplete with that mech
                   try {
                        initMechContext(recvMechs[i]);
                        byte initToke[] = null;

                        try {
                            // The acceptor asks for an opening token without input; failure just
                            // sends none.
                            initToke = mechContext.acceptSecContext(null,0);
                            //try to get the mechtoken
                            if(initToke != null && substituteMechUsed) {
                               initToke = new TokenHeader(new Oid(substituteMechOid), initToke).asn1Encode();
                            }
                        } catch(GSSException ge) {
                             initToke = null;
                        }
                        TargNegToken ntr = new TargNegToken(new Integer(1), recvMechs[i], initToke, null);
                        byte[] targRsp = ntr.encode();
                        DerValue tmp = new DerValue(DerValue.createTag((byte)0x80, true, (byte)0x01), targRsp);
                        negMech = recvMechs[i];
                        debug.out(4, strings[23]+ recvMechs[i]);
                        return tmp.toByteArray();
                   } catch(Exception e) {
                       continue;
                   }
                }

                // All applicable mechanisms exhausted.
                // return reject token and free up all resources.
                if (i == -1) {
                    // negResult 2 is a reject with no mechanism, token or MIC; the mechanism
                    // context is released and the context stays unestablished.
                    TargNegToken ret = new TargNegToken(new Integer(2),null, null, null);
                    byte[] targRsp = ret.encode();
                    // Could not negotiate any mechs
                    DerValue tmp = new DerValue(DerValue.createTag((byte)0x80, true, (byte)0x01), targRsp);
                    negMech = null;
                    if(mechContext != null) {
                        mechContext.dispose();
                        mechContext = null;
                    }
                    established = false;
                    debug.out(4, strings[22]);
                    return tmp.toByteArray();
                }
            }
        } else { // No mech types present
            //We must be coming from an accept-incomplete stage
            if (negMech == null) {
                // A continuation is valid only after a mechanism was chosen on an earlier leg.
                throw new GSSException(GSSException.FAILURE, 0, strings[21]);
            }
            byte[] ntr = null;
            byte[] mechToken = null;
            // Under the substitute mechanism the header is stripped before the token reaches the
            // mechanism and added again to its reply; otherwise the raw token goes through
            // unchanged.
            if (substituteMechUsed) {
                TokenHeader th = new TokenHeader(recvToken, true);
                mechToken = th.getMechToken();
                ntr = mechContext.acceptSecContext(new ByteArrayInputStream(mechToken), mechToken.length);
                ntr = new TokenHeader(new Oid(substituteMechOid), ntr).asn1Encode();
            } else {
                ntr = mechContext.acceptSecContext(new ByteArrayInputStream(recvToken), recvToken.length);
            }
            byte[] mic_token = null;
            if (mechContext.isEstablished()) {
                if (mechContext.getIntegState()) {
                    // If the initiator sent a MIC, it is checked against the stored list, and no
                    // token is returned once it verifies. Otherwise the acceptor computes its own
                    // MIC for the reply.
                    if (recvMIC != null) {
                        //check the mic on the stored mech list
                        byte[] mechListBytes = mechTypeList.encode();
                        mechContext.verifyMIC(recvMIC, 0, recvMIC.length, mechListBytes, 0, mechListBytes.length,
                                              new MessageProp(true));
                        established = true;
                        return null;
                    } else {
                        //compute the mic
                        mic_token = mechTypeList.encode();
                        mic_token = mechContext.getMIC(mic_token, 0, mic_token.length, null);
                    }
                }
                //we are done
                established = true;
            }
            // The continuation reply carries no negResult or mechanism, only the next token and
            // any MIC; with neither, nothing is sent.
            if ((ntr != null) || (mic_token != null)) {
                byte[] tempRsp = (new TargNegToken(null, null, ntr, mic_token)).encode();
                DerValue tmp=new DerValue(DerValue.createTag((byte)0x80, true, (byte)0x01), tempRsp);
                return tmp.toByteArray();
            } else {
                return null;
            }
        }

        // Reached only if the offer loop ends without building a reply.
        return null;
    }

    /**
     * initiator eval result of the negotiation
     */
    private byte[]
    acceptTarg(byte[] recvBuf) throws IOException, GSSException {

        // Read the NegTokenTarg
        DerValue targTokens = new DerValue(recvBuf);
        // Replies from the acceptor must carry context-specific tag number 1 (NegTokenTarg);
        // anything else is reported as an IOException, which initSecContext turns into FAILURE.
        if ((targTokens.getTag() & (byte)0x1f) != 1) {
            throw new IOException(strings[14]);
        }
        // Read in the NegTokenTarg DerInputStream
        DerInputStream targderin = targTokens.getData();
         // Read and extract the NegTokenTarg
        TargNegToken ntr = new TargNegToken(targderin);

        // The response token may be null, for instance on a reject or a MIC-only reply.
        byte[] rspToken = ntr.getResponseToken() ; // Retrieve the response token

        byte[] acc_mic = null;
        Integer statusCode = null;
        // A null negResult means a continuation reply from the acceptor, handled in the else
        // branch below.
        if ((statusCode = ntr.getNegResult()) != null) {
            //First decide with the status of the NegTokenTarg
            // 0 : completed  ; 1: incomplete ; 2: reject
            switch(statusCode.intValue()) {
                // setNegMech first requires the acceptor's choice to be one of ours; completion is
                // then accepted only when it is the mechanism whose optimistic token was sent.
                case 0: //StatCompleted
                    // Check the supported mech of the response
                    setNegMech(ntr.getSupportedMech());

                    if (!negMech.equals(mechs[0])) {
                        // Did not get the first mech
                        throw new GSSException(GSSException.FAILURE, 0, strings[20]);
                    } else {
                        if(rspToken != null) {
                            TokenHeader th = new TokenHeader(rspToken, true);
                            byte[] mechToken = th.getMechToken();
                            // The acceptor's final token is unwrapped from its header and must
                            // complete the mechanism context.
                            mechContext.initSecContext(new ByteArrayInputStream(mechToken), mechToken.length);
                            if (!mechContext.isEstablished()) {
                                throw new GSSException(GSSException.FAILURE, 0, strings[15]);
                            }
                            // The acceptor's MIC over the mech list is checked whenever integrity
                            // is on; a missing MIC is let through by verifyMechListMIC.
                            if (getIntegState()) {
                                debug.out(4, strings[18] + ntr);
                                verifyMechListMIC(ntr.getMicToken());
                            }
                            debug.out(4, strings[16]);
                            established = true;
                        } else {
                                established = true;
                        }
                    }
                    // All is done so just return
                    return null;
                case 2: // StatReject
                    // The acceptor rejected every offered mechanism.
                    throw new GSSException(GSSException.FAILURE, 0, strings[13]);
                case 1: //StatIncomplete
                    ContextFlags cflags = null; // set context flags only when the mech changed
                    byte[] newToken = null;

                    setNegMech(ntr.getSupportedMech());

                    // When the acceptor chose a different mechanism, the optimistic context is
                    // dropped and a fresh one is started with the full saved flags. ContextFlags
                    // are resent only if that mechanism refused some of them.
                    if (!negMech.equals(mechs[0])) {
                        initMechContext(negMech);
                        // Restore the originally requested service options
                        // since the mech has been changed
                        requestFlags = savedRequestFlags.clone();
			if (applyRequestFlags(savedRequestFlags)){
                            cflags = new ContextFlags(requestFlags);
			}
                        newToken = mechContext.initSecContext(null, 0);
                    } else {
                        // Same mechanism: its next token is produced from the acceptor's response
                        // token, which is passed without removing a header.
                        newToken = mechContext.initSecContext(new ByteArrayInputStream(rspToken), rspToken.length);
                    }
                    // Once the mechanism finishes on this leg with integrity on, the initiator
                    // adds its own MIC over the mech list.
                    if (mechContext.isEstablished() && getIntegState())
                         acc_mic = getMechListMIC();

                    //Assemble the response since we are incomplete
                    DerValue inner = new DerValue(DerValue.createTag((byte)0x80, true, (byte)0x00),(new InitNegToken(null, cflags, newToken, acc_mic).encode()));
                    // The continuation is an InitNegToken without a mech list, wrapped in tag [0]
                    // as acceptSecContext requires.
                    return inner.toByteArray();
                default :
                    // Any negResult other than 0, 1 or 2 is refused as BAD_STATUS.
                    throw new GSSException(GSSException.BAD_STATUS, 0, strings[19]);
            }
        } else {
            //If there is a targToken, init could have completed processing or
            // it may still have to send the next token.
            if (rspToken != null) {
                // The reply's token is fed to the mechanism; a non-null result means another leg
                // must go to the acceptor.
                byte[] ret = mechContext.initSecContext(new ByteArrayInputStream(rspToken), rspToken.length);

                byte[] nextToken = null;
                if(ret != null) {
                    // send the next token
                    if (mechContext.isEstablished() && getIntegState())
                         acc_mic = getMechListMIC();
                    nextToken = new InitNegToken(null, null, ret, acc_mic).encode() ;
                    DerValue inner = new DerValue(DerValue.createTag((byte)0x80, true, (byte)0x00),nextToken);
                   return inner.toByteArray();
                } else {
                    // With no further token, the mechanism must be finished. If integrity is on,
                    // the acceptor's MIC is required here rather than optional.
                    if (mechContext.isEstablished()) {
                        if (getIntegState()) {
                            byte recvMIC[] ;
                            // init did not send a token back so a mic must
                            // have been sent
                            if((recvMIC = ntr.getMicToken()) != null) {
                                verifyMechListMIC(recvMIC);
                            }  else {
                                throw new GSSException(GSSException.FAILURE, 0, strings[17]);
                            }
                        }
                        established = true;
                        return null;
                    }
                    throw new GSSException(GSSException.FAILURE, 0, strings[15]);
                }
            } else {
                // Neither a token nor a status: only the MIC is left to check
                if (!mechContext.isEstablished()) {
                    // A reply with neither status nor token only completes the exchange if the
                    // mechanism has already finished.
                    throw new GSSException(GSSException.FAILURE, 0, strings[15]);
                }
                if (mechContext.getIntegState()) {
                    byte[] recvMIC = ntr.getMicToken();
                    if (recvMIC == null) {
                        throw new GSSException(GSSException.FAILURE, 0, strings[17]);
                    }
                    verifyMechListMIC(recvMIC);
                }
                established = true;
                return null;
            }
        }
    }

    private void verifyMechListMIC(byte MIC[]) throws GSSException {
        // A missing MIC is silently accepted here; callers that need one check for null
        // themselves.
        if(MIC == null) {
            if (debugEnabled) {
                debug.out(4, strings[52]);
            }
            return;
        }

        // Without integrity on the mechanism, no MIC check is possible, so it is skipped.
        if(!mechContext.getIntegState()) {
            if (debugEnabled) {
                debug.out(4, strings[51]);
            }
            return;
        }

            byte[] recvMechsBA = null;
            try {
                // Re-encodes the local mechs array in its current order to reproduce the bytes the
                // acceptor signed; a mismatch makes verifyMIC throw.
                recvMechsBA = (new MechTypeList(mechs).encode());
            } catch (IOException e) {
                throw new GSSException(GSSException.FAILURE, 0, e.toString());
            }
            mechContext.verifyMIC(MIC, 0, MIC.length, recvMechsBA, 0, recvMechsBA.length, new MessageProp(true));
    }

    private byte[] getMechListMIC() throws GSSException {
        //Get the mech type list
        byte[] mechsListBA = null;
        try {
            // Signs the same encoding that verifyMechListMIC checks; the null MessageProp asks for
            // the mechanism's default protection.
            mechsListBA = (new MechTypeList(mechs).encode());
        } catch (IOException e) {
            throw new GSSException(GSSException.FAILURE, 0, e.toString());
        }
        return mechContext.getMIC(mechsListBA, 0, mechsListBA.length, null);
    }

    /**
     * Passes the flags on to the mech context; flags the mech context
     * refuses are cleared. Returns true if any flag was cleared.
     */
    private boolean applyRequestFlags(boolean flags[]) {

        // Each flag is offered separately, so one refused flag does not stop the rest. The array
        // passed in is changed in place: with flags[1] true and requestConf throwing, flags[1]
        // becomes false and the result is true, while a throw on a false flag changes nothing.
        boolean result = false;

        try {
            mechContext.requestAnonymity(flags[0]);
        } catch(GSSException ignoreMe) {
            if(flags[0]) {
                flags[0] = false;
                result = true;
            }
        }
        try {
            mechContext.requestConf(flags[1]);
        } catch(GSSException ignoreMe) {
            if(flags[1]) {
                flags[1] = false;
                result = true;
            }
        }
        try {
            mechContext.requestCredDeleg(flags[2]);
        } catch(GSSException ignoreMe) {
            if(flags[2]) {
                flags[2] = false;
                result = true;
            }
        }
        try {
            mechContext.requestInteg(flags[3]);
        } catch(GSSException ignoreMe) {
            if(flags[3]) {
                flags[3] = false;
                result = true;
            }
        }
        try {
            mechContext.requestMutualAuth(flags[4]);
        } catch(GSSException ignoreMe) {
            if(flags[4]) {
                flags[4] = false;
                result = true;
            }
        }
        try {
            mechContext.requestReplayDet(flags[5]);
        } catch(GSSException ignoreMe) {
            if(flags[5]) {
                flags[5] = false;
                result = true;
            }
        }
        try {
            mechContext.requestSequenceDet(flags[6]);
        } catch(GSSException ignoreMe) {
            if(flags[6]) {
                flags[6] = false;
                result = true;
            }
        }
        return result;
    }

    private void setNegMech(Oid mechOid) throws GSSException {
        // negMech is assigned before the checks, so it keeps the rejected value when this throws.
        negMech = mechOid;
        if (negMech == null) {
            throw new GSSException(GSSException.FAILURE, 0, strings[49]);
        }
        // Membership uses Oid equality against the local list; an unknown mechanism fails with
        // BAD_MECH.
        ArrayList list = new ArrayList(Arrays.asList(mechs));
        if (!list.contains(negMech)) {
            throw new GSSException(GSSException.BAD_MECH, 0, strings[48]);
        }
    }


    /**
     * Message table indexed throughout the class for exception and debug texts, and for the two
     * OID strings read into instance fields.
     */
    private static final String strings[];

    // decode the obfuscated message strings
    static {
        // Fills all 53 entries; each character is XORed with one of five keys chosen by its
        // position modulo 5, and every result is interned.
        String[] decoded = new String[53];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = "".toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 30;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // debug is assigned after the table, before any instance exists, so the instance field
        // initializers that call debug.on(4) can use it.
        debug = new Debug();
    }
}
