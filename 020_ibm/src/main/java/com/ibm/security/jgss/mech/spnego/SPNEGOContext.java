/*
 * Runs SPNEGO negotiation on top of another GSS mechanism and exposes it as a GSSContextSpi. An
 * initiator first calls setNegMechs and any request* methods. It then calls initSecContext with a
 * null stream, which makes buildInitToken pick a mechanism and emit a [0] init token. Each
 * acceptor reply then goes back through initSecContext into handleTargToken. An acceptor passes
 * every incoming token to acceptSecContext, which hands it to acceptInitToken to choose,
 * counter-propose or reject a mechanism. Both sides share mechs, requestedFlags, mechContext and
 * established; once established is true, every per-message and query call is forwarded to
 * mechContext.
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
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

public class SPNEGOContext
  implements GSSContextSpi
{
  /**
   * Table of strings used for exception messages, debug output and the two OID comparisons,
   * addressed everywhere by fixed index; it is filled once by the static initializer at the end of
   * the class.
   */
  private static final String[] common_local_names;
  private static Debug debug = new Debug();
  /**
   * These fields hold the same entries (4 and 2) that acceptInitToken reads straight from
   * common_local_names when it tests for the alias OID and builds the substitute OID.
   */
  private final String aliasOidString = common_local_names[4];
  private final String substituteOidString = common_local_names[2];
  /**
   * Sampled once per instance and read only by verifyMechListMIC; every other debug branch calls
   * debug.on(4) at the moment it logs.
   */
  private boolean debugOn = debug.on(4);

  private boolean initiator;
  private GSSNameSpi targetName;
  private GSSCredentialSpi credential;
  private int lifetime;
  private long startTime;
  private boolean[] requestedFlags = new boolean[7];
  /**
   * Snapshot of requestedFlags taken at the start of buildInitToken, so flags cleared by one
   * mechanism can be restored before another is tried.
   */
  private boolean[] savedFlags = new boolean[7];
  /**
   * Mechanisms offered or accepted, set by setNegMechs; on the initiator buildInitToken reorders
   * it so mechs[0] is the mechanism whose token was sent first, and later checks compare against
   * mechs[0].
   */
  private Oid[] mechs;
  /**
   * On the acceptor, the mechanism list received in the first token, kept so later rounds can sign
   * or verify that same list.
   */
  private MechTypeList mechTypeList;
  private GSSCredential callerCredential;
  private GSSManagerImpl manager;
  /**
   * Context of the underlying mechanism; selectMechContext disposes the previous one before
   * creating a replacement, and dispose clears it.
   */
  private GSSContextSpi mechContext;
  private Oid negotiatedMech;
  private Provider provider;
  private boolean disposed;
  private boolean established;
  /**
   * Set when the acceptor swaps the alias OID for the substitute OID; reply tokens are then
   * wrapped with the substitute OID instead of the initiator's first preference.
   */
  private boolean mechSubstituted = false;
  /**
   * Cleared by the first initSecContext or acceptSecContext call, after which every request*
   * method throws.
   */
  private boolean requestable = true;

  private GSSContext parentContext;

  /**
   * -1 makes selectMechContext use the default GSSManager; any other value is passed to a new
   * GSSManagerImpl.
   */
  private int caller = -1;

  /**
   * Acceptor constructor: a null credential gives NO_CRED (13); an accept lifetime of zero or less
   * gives CREDENTIALS_EXPIRED (8); a credential reporting isInitiatorCredential() is refused.
   */
  public SPNEGOContext(GSSCredentialSpi cred)
    throws GSSException
  {
    if (cred == null) {
      throw new GSSException(13);
    }
    if (cred.getAcceptLifetime() <= 0) {
      throw new GSSException(8);
    }

    if (cred.isInitiatorCredential()) {
      throw new GSSException(13, 0, common_local_names[28]);
    }

    this.credential = cred;
    this.initiator = false;
    this.lifetime = this.credential.getAcceptLifetime();
    // Start time is kept in whole seconds, the unit getLifetime uses when subtracting from the
    // current time.
    this.startTime = (System.currentTimeMillis() / 1000L);
  }

  /**
   * Same checks as the acceptor constructor; the parent context is later handed to
   * createMechContext for acceptor mechanism contexts.
   */
  public SPNEGOContext(GSSCredentialSpi cred, GSSContext p_context)
    throws GSSException
  {
    this(cred);

    this.parentContext = p_context;
  }

  /**
   * Initiator constructor: the target name is required (BAD_NAME, 3), and the credential must be
   * non-null, have a positive init lifetime and be an initiator credential.
   */
  public SPNEGOContext(GSSNameSpi name, GSSCredentialSpi cred, int lifetime)
    throws GSSException
  {
    if (name == null) {
      throw new GSSException(3, 0, common_local_names[46]);
    }

    if (cred != null) {
      this.credential = cred;
      if (this.credential.getInitLifetime() <= 0) {
        throw new GSSException(8);
      }

      if (!this.credential.isInitiatorCredential()) {
        throw new GSSException(13, 0, common_local_names[45]);
      }

      this.targetName = name;
      // The lifetime comes from the argument, not from the credential, and getLifetime reports it
      // until establishment.
      this.lifetime = lifetime;
      this.startTime = (System.currentTimeMillis() / 1000L);

      this.initiator = true;
    } else {
      throw new GSSException(13);
    }
  }

  /**
   * Importing a context from an interprocess token is not supported: this constructor always
   * throws UNAVAILABLE (16).
   */
  public SPNEGOContext(byte[] interProcessToken)
    throws GSSException
  {
    throw new GSSException(16, 0, common_local_names[3]);
  }

  public void setCaller(int caller)
  {
    this.caller = caller;
  }

  public Provider getProvider()
  {
    return this.provider;
  }

  /**
   * Each request* method only records the wish in requestedFlags; applyFlags pushes it to a
   * mechanism context later. Only an initiator may call them, and only before the first token
   * call.
   */
  public void requestMutualAuth(boolean state)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(16);
    }

    this.requestedFlags[4] = state;
  }

  public void requestReplayDet(boolean state)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(16);
    }

    this.requestedFlags[5] = state;
  }

  public void requestSequenceDet(boolean state)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(16);
    }

    this.requestedFlags[6] = state;
  }

  public void requestCredDeleg(boolean state)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(16);
    }

    this.requestedFlags[2] = state;
  }

  public void requestAnonymity(boolean state)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(16);
    }

    this.requestedFlags[0] = state;
  }

  public void requestConf(boolean state)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(16);
    }

    this.requestedFlags[1] = state;
  }

  public void requestInteg(boolean state)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(16);
    }

    this.requestedFlags[3] = state;
  }

  /**
   * Same preconditions as the flag setters, but the failure uses major code 15 (UNAUTHORIZED)
   * rather than 16.
   */
  public void requestLifetime(int lifetime)
    throws GSSException
  {
    if ((!this.initiator) || (!this.requestable)) {
      throw new GSSException(15);
    }

    this.lifetime = lifetime;
  }

  /**
   * Channel bindings can only be forwarded once a mechanism context is established; before that
   * the call fails with UNAVAILABLE.
   */
  public void setChannelBinding(ChannelBinding channelBindings)
    throws GSSException
  {
    if (this.established) {
      this.mechContext.setChannelBinding(channelBindings);
    } else {
      throw new GSSException(16, 0, common_local_names[3]);
    }
  }

  /**
   * The array is cloned, so later changes to the caller's array do not affect negotiation.
   * buildInitToken reorders only this copy. The credential is resolved against each candidate
   * mechanism in selectMechContext.
   */
  public void setNegMechs(Oid[] mechs, GSSCredential credentials)
    throws GSSException
  {
    this.mechs = ((Oid[])mechs.clone());
    this.callerCredential = credentials;
  }

  public boolean getCredDelegState()
  {
    // Each state getter reports the requested flag before establishment and the underlying
    // mechanism's actual state afterwards.
    return !this.established ? this.requestedFlags[2] : this.mechContext.getCredDelegState();
  }

  public boolean getMutualAuthState()
  {
    return !this.established ? this.requestedFlags[4] : this.mechContext.getMutualAuthState();
  }

  public boolean getReplayDetState()
  {
    return !this.established ? this.requestedFlags[5] : this.mechContext.getReplayDetState();
  }

  public boolean getSequenceDetState()
  {
    return !this.established ? this.requestedFlags[6] : this.mechContext.getSequenceDetState();
  }

  public boolean getAnonymityState()
  {
    return !this.established ? this.requestedFlags[0] : this.mechContext.getAnonymityState();
  }

  public boolean isTransferable()
    throws GSSException
  {
    return !this.established ? false : this.mechContext.isTransferable();
  }

  public boolean isProtReady()
  {
    return !this.established ? false : this.mechContext.isProtReady();
  }

  public boolean getConfState()
  {
    return !this.established ? this.requestedFlags[1] : this.mechContext.getConfState();
  }

  public boolean getIntegState()
  {
    return !this.established ? this.requestedFlags[3] : this.mechContext.getIntegState();
  }

  /**
   * After establishment the result is the smaller of the mechanism's lifetime and the seconds left
   * in this context. For example, lifetime 3600 and a start at second 1000, checked at second
   * 1600, leave 3000; a mechanism lifetime of 2500 then gives 2500.
   */
  public int getLifetime()
  {
    return !this.established ? this.lifetime : Math.min(this.mechContext.getLifetime(), (int)(this.startTime + this.lifetime - System.currentTimeMillis() / 1000L));
  }

  public boolean isEstablished()
  {
    return this.established;
  }

  /**
   * Before establishment only the initiator knows its own name, taken from its credential; an
   * acceptor throws FAILURE (11).
   */
  public GSSNameSpi getSrcName()
    throws GSSException
  {
    if (this.established)
      return this.mechContext.getSrcName();
    if (!this.initiator) {
      throw new GSSException(11);
    }
    return this.credential.getName();
  }

  /**
   * Before establishment the initiator reports the requested target and the acceptor reports its
   * own credential's name.
   */
  public GSSNameSpi getTargName()
    throws GSSException
  {
    if (this.established)
      return this.mechContext.getTargName();
    if (this.initiator) {
      return this.targetName;
    }
    return this.credential.getName();
  }

  /**
   * Reports the SPNEGO OID until the context is established, then the mechanism chosen during
   * negotiation.
   */
  public Oid getMech()
    throws GSSException
  {
    return this.established ? this.negotiatedMech : GSSManagerImpl.MECH_TYPE_SPNEGO;
  }

  /**
   * A delegated credential exists only on the accepting side of an established context.
   */
  public GSSCredentialSpi getDelegCred()
    throws GSSException
  {
    if ((!this.established) || (this.initiator)) {
      throw new GSSException(16);
    }
    return this.mechContext.getDelegCred();
  }

  /**
   * A null stream means "produce the first token" and is allowed only for a live initiator. A
   * non-null stream carries the acceptor's reply, read in full and parsed by handleTargToken. Both
   * paths clear requestable first.
   */
  public byte[] initSecContext(InputStream inputStream, int bytesToRead)
    throws GSSException
  {
    this.requestable = false;
    byte[] inTok = null;
    byte[] outTok = null;

    if (inputStream == null) {
      if ((this.initiator) && (!this.disposed)) {
        try {
          outTok = buildInitToken();
        } catch (IOException ioe) {
          throw new GSSException(12, 0, ioe.getMessage());
        } catch (GSSException gsse) {
          throw gsse;
        }
      } else {
        throw new GSSException(12);
      }
    }
    else {
      try {
        inTok = readAll(inputStream);
      } catch (IOException e) {
        throw new GSSException(11, 0, common_local_names[43]);
      }

      // readAll consumes the stream to its end, so this only rejects input that supplies fewer
      // bytes than the caller announced.
      if (inTok.length < bytesToRead) {
        throw new GSSException(11, 0, common_local_names[42]);
      }

      try
      {
        outTok = handleTargToken(inTok);
      } catch (IOException ioe) {
        throw new GSSException(11, 0, common_local_names[43]);
      }
      catch (GSSException e) {
        throw e;
      }
    }

    return outTok;
  }

  /**
   * Acceptor entry point for each incoming token. The whole stream is read, the outer DER tag must
   * be number 0 (the init-token choice), and the contents are parsed as an InitNegToken.
   */
  public byte[] acceptSecContext(InputStream inputStream, int bytesToRead)
    throws GSSException
  {
    this.requestable = false;

    if ((this.initiator) || (this.disposed)) {
      throw new GSSException(12);
    }

    byte[] inToken = null;

    byte[] outToken = null;

    InitNegToken nti = null;
    try {
      inToken = readAll(inputStream);
    } catch (IOException ioe) {
      throw new GSSException(11, 0, common_local_names[43]);
    }

    if (inToken.length < bytesToRead) {
      throw new GSSException(11, 0, common_local_names[42]);
    }

    DerValue derIn = null;
    try {
      derIn = new DerValue(inToken);

      // The low five bits of the tag byte give the tag number; 0xA0, a constructed context tag
      // [0], yields 0.
      int tagNumber = derIn.getTag() & 0x1F;
      if (tagNumber != 0)
        throw new GSSException(11, 0, common_local_names[44]);
      nti = new InitNegToken(derIn.getData());

      outToken = acceptInitToken(nti);
    }
    catch (IOException ioe) {
      throw new GSSException(11, 0, common_local_names[43]);
    } catch (GSSException gsse) {
      throw gsse;
    }
    return outToken;
  }

  public int getWrapSizeLimit(int qop, boolean confReq, int maxTokSize)
    throws GSSException
  {
    if (this.established) {
      return this.mechContext.getWrapSizeLimit(qop, confReq, maxTokSize);
    }
    throw new GSSException(16);
  }

  public void wrap(InputStream inputStream, OutputStream outputStream, MessageProp msgProp)
    throws GSSException
  {
    if (this.established)
      this.mechContext.wrap(inputStream, outputStream, msgProp);
    else
      throw new GSSException(16);
  }

  public byte[] wrap(byte[] data, int offset, int len, MessageProp msgProp)
    throws GSSException
  {
    if (this.established) {
      return this.mechContext.wrap(data, offset, len, msgProp);
    }
    throw new GSSException(16);
  }

  /**
   * Wraps through the mechanism and copies the result into the caller's buffer, returning the byte
   * count. A null result or null outBuf returns 0 without copying.
   */
  public int wrap(byte[] inBuf, int inOffset, int inLen, byte[] outBuf, int outOffset, MessageProp msgProp)
    throws GSSException
  {
    if (!this.established) {
      throw new GSSException(16, 0, common_local_names[3]);
    }

    debug.out(4, common_local_names[39]);
    byte[] result = this.mechContext.wrap(inBuf, inOffset, inLen, msgProp);

    if ((result == null) || (outBuf == null)) {
      debug.out(4, common_local_names[38]);
      return 0;
    }

    // With outBuf length 100 and outOffset 90, only 10 bytes are free, so a 20-byte result raises
    // FAILURE instead of overflowing.
    if (outBuf.length - outOffset < result.length) {
      throw new GSSException(11, 0, common_local_names[37] + result + common_local_names[41] + common_local_names[40]);
    }

    System.arraycopy(result, 0, outBuf, outOffset, result.length);

    return result.length;
  }

  /**
   * Writes and flushes the wrapped bytes; a null result or null stream silently writes nothing,
   * and an IOException becomes FAILURE.
   */
  public void wrap(byte[] inBuf, int inOffset, int inLen, OutputStream os, MessageProp msgProp)
    throws GSSException
  {
    if (this.established) {
      byte[] result = this.mechContext.wrap(inBuf, inOffset, inLen, msgProp);

      if ((result == null) || (os == null)) return;
      try {
        os.write(result);
        os.flush();
      } catch (IOException io_e) {
        throw new GSSException(11, 0, common_local_names[52] + io_e.toString());
      }
    } else {
      throw new GSSException(16);
    }
  }

  public void unwrap(InputStream inputStream, OutputStream outputStream, MessageProp msgProp)
    throws GSSException
  {
    if (this.established)
      this.mechContext.unwrap(inputStream, outputStream, msgProp);
    else
      throw new GSSException(16);
  }

  public byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp)
    throws GSSException
  {
    if (this.established) {
      return this.mechContext.unwrap(inBuf, offset, len, msgProp);
    }
    throw new GSSException(16);
  }

  /**
   * Mirrors the buffer form of wrap: 0 for a null result or buffer, FAILURE when the space from
   * outOffset is too small, otherwise the copied length.
   */
  public int unwrap(byte[] inBuf, int inOffset, int inLen, byte[] outBuf, int outOffset, MessageProp msgProp)
    throws GSSException
  {
    if (this.established) {
      byte[] result = this.mechContext.unwrap(inBuf, inOffset, inLen, msgProp);

      if ((result == null) || (outBuf == null)) return 0;

      if (outBuf.length - outOffset < result.length) {
        throw new GSSException(11, 0, common_local_names[37] + result + common_local_names[41] + common_local_names[40]);
      }

      System.arraycopy(result, 0, outBuf, outOffset, result.length);

      return result.length;
    }

    throw new GSSException(16);
  }

  /**
   * Reads the whole stream first, so the entire remaining input is treated as one token before
   * delegating to the buffer form.
   */
  public int unwrap(InputStream is, byte[] outBuf, int outOffset, MessageProp msgProp)
    throws GSSException
  {
    byte[] inBuf = null;

    if (this.established) {
      try {
        inBuf = readAll(is);
      } catch (IOException io_e) {
        throw new GSSException(11, 0, common_local_names[36]);
      }

      return unwrap(inBuf, 0, inBuf.length, outBuf, outOffset, msgProp);
    }

    throw new GSSException(16);
  }

  public void getMIC(InputStream inputStream, OutputStream outputStream, MessageProp msgProp)
    throws GSSException
  {
    if (this.established)
      this.mechContext.getMIC(inputStream, outputStream, msgProp);
    else
      throw new GSSException(16);
  }

  public byte[] getMIC(byte[] inBuf, int offset, int len, MessageProp msgProp)
    throws GSSException
  {
    if (this.established) {
      return this.mechContext.getMIC(inBuf, offset, len, msgProp);
    }
    throw new GSSException(16);
  }

  public void verifyMIC(InputStream inputStream1, InputStream inputStream2, MessageProp msgProp)
    throws GSSException
  {
    if (this.established)
      this.mechContext.verifyMIC(inputStream1, inputStream2, msgProp);
    else
      throw new GSSException(16);
  }

  public void verifyMIC(byte[] inTok, int tokOffset, int tokLen, byte[] inMsg, int msgOffset, int msgLen, MessageProp msgProp)
    throws GSSException
  {
    if (this.established)
      this.mechContext.verifyMIC(inTok, tokOffset, tokLen, inMsg, msgOffset, msgLen, msgProp);
    else
      throw new GSSException(16);
  }

  /**
   * Exporting works only after establishment and returns the mechanism context's export, not a
   * SPNEGO-level token.
   */
  public byte[] export()
    throws GSSException
  {
    if (this.established) {
      return this.mechContext.export();
    }
    throw new GSSException(16, 0, common_local_names[13]);
  }

  /**
   * After dispose, initSecContext with a null stream and acceptSecContext both fail with
   * NO_CONTEXT, and established is false, so every per-message call fails.
   */
  public void dispose()
    throws GSSException
  {
    this.disposed = true;
    this.credential = null;
    this.targetName = null;

    this.established = false;

    if (this.mechContext != null)
    {
      this.mechContext.dispose();
      this.mechContext = null;
    }
  }

  void setProvider(Provider provider) {
    this.provider = provider;
  }

  /**
   * Reads 8192-byte chunks until read returns -1 and concatenates them; an empty stream yields an
   * empty array.
   */
  private byte[] readAll(InputStream is) throws IOException {
    byte[] buff = new byte[8192];

    ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
    baos.reset();
    int len;
    while ((len = is.read(buff, 0, buff.length)) != -1) {
      baos.write(buff, 0, len);
    }

    return baos.toByteArray();
  }

  /**
   * Replaces mechContext with a fresh context for mechOID. It tries the caller credential's
   * element for the needed usage, then for usage 0, then findCredential; it throws FAILURE only
   * when no credential is found.
   */
  private void selectMechContext(Oid mechOID)
    throws GSSException
  {
    // The manager is created once and reused for later mechanisms; any failure while obtaining or
    // casting it becomes FAILURE.
    if (this.manager == null) {
      try {
        if (this.caller != -1)
          this.manager = new GSSManagerImpl(this.caller);
        else
          this.manager = ((GSSManagerImpl)GSSManager.getInstance());
      }
      catch (ClassCastException cce) {
        throw new GSSException(11, 0, common_local_names[51]);
      }
      catch (Exception e) {
        throw new GSSException(11, 0, common_local_names[51]);
      }

    }

    // Any earlier mechanism context is disposed first, so a failed attempt on one mechanism never
    // leaves its context behind.
    if (this.mechContext != null)
    {
      this.mechContext.dispose();
      this.mechContext = null;
    }

    GSSCredentialSpi cred = null;

    GSSCredentialImpl callerCredImpl = null;
    try {
      callerCredImpl = (GSSCredentialImpl)this.callerCredential;
    } catch (ClassCastException cce) {
      throw new GSSException(11, 0, common_local_names[50]);
    }

    GSSNameImpl targetNameImpl = null;

    // The target name is converted for this mechanism; a name that cannot be canonicalized aborts
    // the choice of this mechanism with FAILURE.
    if (this.initiator) {
      try {
        targetNameImpl = this.manager.createName(this.targetName);
        if (targetNameImpl.getMechName(mechOID) == null) {
          targetNameImpl.canonicalize(mechOID);
        }
      } catch (GSSException e) {
        throw new GSSException(11, 1, common_local_names[0]);
      }

      try
      {
        // Usage codes tried here are 1 then 0, matching GSSCredential's INITIATE_ONLY and
        // INITIATE_AND_ACCEPT values; a GSSException from lookup or context creation just moves on
        // to the next attempt.
        cred = callerCredImpl.getCred(mechOID, 1);
        if (cred != null) {
          this.mechContext = this.manager.createMechContext(targetNameImpl.getMechName(mechOID), cred, getLifetime(), mechOID);

          return;
        }
      }
      catch (GSSException e) {
        cred = null;
      }
      try
      {
        if (cred == null) {
          cred = callerCredImpl.getCred(mechOID, 0);
          if (cred != null) {
            this.mechContext = this.manager.createMechContext(targetNameImpl.getMechName(mechOID), cred, getLifetime(), mechOID);

            return;
          }
        }
      }
      catch (GSSException e) {
        cred = null;
      }
    } else {
      // Acceptors try usage 2 (ACCEPT_ONLY) then 0; the parent context, when present, is passed
      // through to the mechanism context.
      try {
        cred = callerCredImpl.getCred(mechOID, 2);
        if (cred != null) {
          if (this.parentContext != null)
            this.mechContext = this.manager.createMechContext(cred, mechOID, this.parentContext);
          else {
            this.mechContext = this.manager.createMechContext(cred, mechOID);
          }

          return;
        }
      }
      catch (GSSException e) {
        cred = null;
      }
      try
      {
        if (cred == null) {
          cred = callerCredImpl.getCred(mechOID, 0);
          if (cred != null) {
            if (this.parentContext != null)
              this.mechContext = this.manager.createMechContext(cred, mechOID, this.parentContext);
            else {
              this.mechContext = this.manager.createMechContext(cred, mechOID);
            }

            return;
          }
        }
      } catch (GSSException e) {
        cred = null;
      }
    }

    // Reached only when neither usage lookup produced a context; the credential is then acquired
    // afresh for this mechanism by name.
    if (cred == null) {
      cred = findCredential(this.manager, mechOID);
    }

    if (cred != null) {
      if (this.initiator)
        this.mechContext = this.manager.createMechContext(targetNameImpl.getMechName(mechOID), cred, getLifetime(), mechOID);
      else if (this.parentContext != null)
        this.mechContext = this.manager.createMechContext(cred, mechOID, this.parentContext);
      else {
        this.mechContext = this.manager.createMechContext(cred, mechOID);
      }
    }
    else
      throw new GSSException(11, 0, common_local_names[49]);
  }

  /**
   * Acquires a mechanism credential under the caller credential's name for mechOID. If that name
   * is unavailable, it canonicalizes the name held for the caller credential's first mechanism to
   * mechOID and acquires with that.
   */
  private GSSCredentialSpi findCredential(GSSManagerImpl manager, Oid mechOID)
    throws GSSException
  {
    GSSCredentialSpi cred = null;
    GSSName callerName = null;

    GSSNameImpl callerNameImpl = null;

    GSSCredentialSpi retVal = null;
    try {
      try
      {
        callerName = this.callerCredential.getName(mechOID);
        callerNameImpl = (GSSNameImpl)callerName;
        retVal = acquireMechCredential(manager, callerNameImpl.getMechName(mechOID), mechOID); return retVal;
      }
      catch (GSSException e) {
        // Errors raised inside this fallback propagate to the caller; only a ClassCastException is
        // turned into the FAILURE below.
        if (cred == null)
        {
          // only the first mechanism of the caller credential is tried
          Oid[] callerMechs2 = this.callerCredential.getMechs();
          if (callerMechs2.length > 0) {
            callerName = this.callerCredential.getName(callerMechs2[0]).canonicalize(mechOID);
            callerNameImpl = (GSSNameImpl)callerName;
            retVal = acquireMechCredential(manager, callerNameImpl.getMechName(mechOID), mechOID);
            return retVal;
          }
        }
      }
    }
    catch (ClassCastException cce) {
      throw new GSSException(11, 0, common_local_names[48]);
    }

    throw new GSSException(11, 0, common_local_names[47]);
  }

  /**
   * Both lifetimes use getLifetime(), so before establishment they equal the requested context
   * lifetime; usage 1 is passed for initiators and 2 for acceptors.
   */
  private GSSCredentialSpi acquireMechCredential(GSSManagerImpl manager, GSSNameSpi name, Oid mechOID)
    throws GSSException
  {
    GSSCredentialSpi retVal = null;
    int initLifetime = getLifetime();
    int acceptLifetime = getLifetime();
    if (this.initiator) {
      retVal = manager.createMechCredential(name, initLifetime, acceptLifetime, 1, mechOID);
    }
    else {
      retVal = manager.createMechCredential(name, initLifetime, acceptLifetime, 2, mechOID);
    }

    return retVal;
  }

  /**
   * Builds the mechanism context directly from a given credential, mapping any creation error to
   * FAILURE. Unlike selectMechContext, it ignores parentContext on the accepting side.
   */
  private void initMechContextWithCred(GSSManagerImpl manager, Oid mechOID, GSSCredentialSpi cred)
    throws GSSException
  {
    if (this.initiator) {
      GSSNameImpl targetNameImpl = null;
      try {
        targetNameImpl = manager.createName(this.targetName);
        if (targetNameImpl.getMechName(mechOID) == null) {
          targetNameImpl.canonicalize(mechOID);
        }
      } catch (GSSException e) {
        throw new GSSException(11, 1, common_local_names[0]);
      }
      try
      {
        this.mechContext = manager.createMechContext(targetNameImpl.getMechName(mechOID), cred, getLifetime(), mechOID);
      }
      catch (GSSException e) {
        throw new GSSException(11, 0, common_local_names[1]);
      }
    }
    else
    {
      try {
        this.mechContext = manager.createMechContext(cred, mechOID);
      } catch (GSSException e) {
        throw new GSSException(11, 0, common_local_names[1]);
      }
    }
  }

  /**
   * Loops over candidate mechanisms until one yields an encodable init token, wraps it as DER tag
   * [0] and returns its bytes. It throws FAILURE when every candidate has been tried.
   */
  private byte[] buildInitToken()
    throws GSSException, IOException
  {
    DerValue derToken = null;

    int mechIndex = -1;

    // Snapshot before any mechanism clears unsupported flags, so each retry starts from the
    // caller's original requests.
    this.savedFlags = ((boolean[])this.requestedFlags.clone());
    boolean flagsModified = false;
    byte[] featureMIC = null;
    byte[] mechToken = null;

    while (true) {
      ContextFlags flags = null;
      boolean tokenFailed = false;

      if (flagsModified) {
        this.requestedFlags = ((boolean[])this.savedFlags.clone());
      }
      // Searching resumes after the last chosen index; selectMech returns -1 when no remaining
      // mechanism gets a context.
      mechIndex = selectMech(mechIndex + 1);

      if (mechIndex == -1) {
        throw new GSSException(11, 0, common_local_names[31]);
      }

      // The chosen mechanism is moved to the front so the list sent and later MIC checks name it
      // first. With mechs [A,B,C] and A unusable, B is chosen at index 1, giving [B,A,C]; a retry
      // then starts at index 2.
      if (mechIndex > 0) {
        Oid tmpOID = this.mechs[mechIndex];
        this.mechs[mechIndex] = this.mechs[0];
        this.mechs[0] = tmpOID;
      }

      // Unsupported flags are cleared in requestedFlags itself, so the ContextFlags sent below
      // reflect what this mechanism accepted.
      flagsModified = applyFlags(this.requestedFlags);

      try {
        // The mechanism's first token is wrapped in a header carrying mechs[0]. A failure only
        // marks this round as failed, and the loop tries the next mechanism.
        mechToken = this.mechContext.initSecContext(null, 0);

        if (mechToken != null)
        {
          TokenHeader tok = new TokenHeader(this.mechs[0], mechToken);
          mechToken = tok.asn1Encode();
        }
      }
      catch (GSSException gsse) {
        tokenFailed = true;
      }

      flags = new ContextFlags(this.requestedFlags);

      MechTypeList mechTypeList = new MechTypeList(this.mechs);

      // established is still false here, so getIntegState returns requestedFlags[3], the integrity
      // request after applyFlags.
      if ((this.mechContext.isEstablished()) && (getIntegState())) {
        featureMIC = computeMechListMIC();
      }

      try
      {
        InitNegToken negInitToken = new InitNegToken(mechTypeList, flags, mechToken, featureMIC);

        // Tag class 0x80 with the constructed bit and number 0 yields the [0] wrapper that
        // acceptSecContext checks for.
        derToken = new DerValue(DerValue.createTag((byte)-128, true, (byte)0), negInitToken.encode());
      }
      catch (IOException ioe)
      {
        tokenFailed = true;
      }

      if (!tokenFailed) {
        break;
      }
    }

    if (debug.on(4)) {
      StringBuffer sb = new StringBuffer();
      sb.append(common_local_names[33]);
      for (int i = 0; i < this.mechs.length; i++)
        sb.append(new StringBuilder().append(common_local_names[32]).append(this.mechs[i].toString()).toString());
      debug.out(4, sb.toString());
    }

    return derToken.toByteArray();
  }

  /**
   * Returns the first index at or after startIndex whose mechanism gets a context from
   * selectMechContext, or -1; with startIndex at or past the end it returns -1 at once.
   */
  private int selectMech(int startIndex) {
    int index = -1;
    int i = startIndex;
    while (i < this.mechs.length) {
      try {
        selectMechContext(this.mechs[i]);
        index = i;
      }
      catch (GSSException gsse)
      {
        if (debug.on(4)) gsse.printStackTrace();
        i++; continue;
      }

      break;
    }
    return index;
  }

  /**
   * Handles the acceptor side. A token carrying a mechanism list starts negotiation; one without
   * it continues the mechanism already chosen. The initiator's context flags, when present,
   * overwrite requestedFlags so the get*State methods report them before establishment.
   */
  private byte[] acceptInitToken(InitNegToken initToken)
    throws IOException, GSSException
  {
    byte[] mechToken = initToken.getMechToken();
    byte[] genToken = initToken.getMechListMIC();
    ContextFlags contextFlags = initToken.getContextFlags();
    MechTypeList mechList = initToken.getMechTypeList();

    if (contextFlags != null) {
      for (int i = 0; i < this.requestedFlags.length; i++) {
        this.requestedFlags[i] = contextFlags.getFlag(i);
      }
    }

    Oid[] preference = null;
    // First round: the received list is kept for later MIC work, and the initiator's order is used
    // as preference.
    if (mechList != null) {
      this.mechTypeList = mechList;

      preference = mechList.getMechs();

      if (debug.on(4)) {
        debug.out(4, common_local_names[16]);
        for (int i = 0; i < this.mechs.length; i++) {
          debug.out(4, this.mechs[i].toString());
        }
        debug.out(4, common_local_names[15]);
        for (int i = 0; i < preference.length; i++) {
          debug.out(4, preference[i].toString());
        }
      }

      // Each pass searches preference from one past the last candidate for a mechanism that is in
      // this side's mechs and is not SPNEGO. Index 0 means the initiator's optimistic token can be
      // used, a higher index means a counter-proposal, and -1 means rejection.
      int nextPreference = -1;

      while (nextPreference < preference.length)
      {
        int i = nextPreference + 1;
        nextPreference = -1;

        List mechList2 = Arrays.asList(this.mechs);

        // When the first preference matches the alias OID, index 0 is taken on the first pass
        // without checking this side's list; later passes search the rest of the preferences as
        // usual.
        if (preference[0].toString().equals(common_local_names[4])) {
          if (i == 0) {
            if (debug.on(4)) debug.out(4, common_local_names[14]);
            nextPreference = 0;
          } else {
            for (int j = i; j < preference.length; j++) {
              if ((!mechList2.contains(preference[j])) || (preference[j].equals(GSSManagerImpl.MECH_TYPE_SPNEGO))) continue;
              nextPreference = j;
              break;
            }
          }

        }
        else
        {
          for (int j = i; j < preference.length; j++)
            if ((mechList2.contains(preference[j])) && (!preference[j].equals(GSSManagerImpl.MECH_TYPE_SPNEGO))) {
              nextPreference = j;
              break;
            }
        }
        // Optimistic case: the context is built for the first preference (or the substitute OID),
        // and the initiator's mechanism token, if any, is processed right away.
        if (nextPreference == 0) {
          byte[] responseToken = null;
          byte[] responseMIC = null;
          try
          {
            if (preference[0].toString().equals(common_local_names[4])) {
              debug.out(4, common_local_names[27]);
              this.mechSubstituted = true;
              selectMechContext(new Oid(common_local_names[2]));
            } else {
              selectMechContext(preference[0]);
            }
            // With no mechanism token from the initiator, the acceptor asks its mechanism for a
            // token itself. DEFECTIVE_TOKEN (10) or FAILURE (11) from that call sets
            // nextPreference to -1, and the reply carries no token.
            if (mechToken == null)
            {
              try {
                responseToken = this.mechContext.acceptSecContext(null, 0);
                if (responseToken != null) {
                  if (this.mechSubstituted) {
                    TokenHeader tok = new TokenHeader(new Oid(common_local_names[2]), responseToken);
                    responseToken = tok.asn1Encode();
                  } else {
                    TokenHeader tok = new TokenHeader(preference[0], responseToken);
                    responseToken = tok.asn1Encode();
                  }
                }
              } catch (GSSException gsse) {
                if (debug.on(4)) gsse.printStackTrace();
                if ((gsse.getMajor() == 10) || (gsse.getMajor() == 11)) {
                  nextPreference = -1;
                }
                responseToken = null;
              }
            }
            else {
              // The received token carries a header naming its mechanism; only the inner bytes go
              // to the mechanism, and its reply is re-wrapped with the substitute OID or with
              // preference[0].
              TokenHeader tok = new TokenHeader(mechToken, true);
              byte[] innerToken = tok.getMechToken();
              try
              {
                debug.out(4, common_local_names[26]);
                responseToken = this.mechContext.acceptSecContext(new ByteArrayInputStream(innerToken), innerToken.length);
                debug.out(4, common_local_names[25]);
              }
              catch (GSSException gsse) {
                throw gsse;
              }
              if (responseToken != null) {
                if (this.mechSubstituted) {
                  TokenHeader tokHeader = new TokenHeader(new Oid(common_local_names[2]), responseToken);
                  responseToken = tokHeader.asn1Encode();
                } else {
                  tok = new TokenHeader(preference[0], responseToken);
                  responseToken = tok.asn1Encode();
                }
              } else {
                debug.out(4, common_local_names[24]);
              }
            }
            this.negotiatedMech = preference[0];
          }
          catch (GSSException gsse)
          {
            if (debug.on(4)) gsse.printStackTrace();

            // Any major code other than DEFECTIVE_TOKEN or FAILURE restarts the search after index
            // 0; those two set nextPreference to -1 and fall through to the reply below.
            if ((gsse.getMajor() != 10) && (gsse.getMajor() != 11))
            {
              continue;
            }
            nextPreference = -1;
          }

          // When integrity is available on the completed mechanism, the encoded list as received
          // is the signed data: the initiator's MIC is verified if sent, otherwise one is produced
          // for the reply. Failures there restart the search loop.
          if (this.mechContext.isEstablished()) {
            if (this.mechContext.getIntegState()) {
              debug.out(4, common_local_names[23]);

              byte[] tmp = mechList.encode();

              if (genToken != null)
                try {
                  this.mechContext.verifyMIC(genToken, 0, genToken.length, tmp, 0, tmp.length, new MessageProp(true));
                }
                catch (GSSException ge) {
                  if (debug.on(4)) ge.printStackTrace();

                  if ((ge.getMajor() == 10) || (ge.getMajor() == 11))
                  {
                    nextPreference = -1;
                  }
                  continue;
                }
              else {
                try {
                  responseMIC = this.mechContext.getMIC(tmp, 0, tmp.length, null);
                } catch (Exception ge) {
                  if (debug.on(4)) ge.printStackTrace();
                  continue;
                }
              }

            }

            this.established = true;
          }

          // negState 0 signals accept-completed and 1 accept-incomplete; the reply names
          // preference[0] as the supported mechanism and goes out as DER tag [1].
          int negState = (this.established ? 0 : 1);

          if (this.established)
            debug.out(4, common_local_names[22]);
          else {
            debug.out(4, common_local_names[21]);
          }
          try
          {
            TargNegToken targToken = new TargNegToken(new Integer(negState), preference[0], responseToken, responseMIC);

            byte[] tmp = targToken.encode();

            DerValue result = new DerValue(DerValue.createTag((byte)-128, true, (byte)1), tmp);

            debug.out(4, common_local_names[20]);
            return result.toByteArray();
          } catch (IOException ioe) {
            continue;
          }
        }
        else
        {
          // Counter-proposal: a context for the chosen preference is created, and any token it
          // produces is sent with negState 1 and that mechanism as supportedMech. Any exception
          // restarts the search after this index.
          if (nextPreference > 0) {
            try {
              selectMechContext(preference[nextPreference]);
              byte[] responseToken = null;
              try {
                responseToken = this.mechContext.acceptSecContext(null, 0);

                if ((responseToken != null) && (this.mechSubstituted)) {
                  TokenHeader tok = new TokenHeader(new Oid(common_local_names[2]), responseToken);
                  responseToken = tok.asn1Encode();
                }
              } catch (GSSException gsse) {
                responseToken = null;
              }

              TargNegToken targToken = new TargNegToken(new Integer(1), preference[nextPreference], responseToken, null);

              byte[] tmp = targToken.encode();

              DerValue result = new DerValue(DerValue.createTag((byte)-128, true, (byte)1), tmp);

              this.negotiatedMech = preference[nextPreference];

              debug.out(4, new StringBuilder().append(common_local_names[19]).append(preference[nextPreference]).toString());

              return result.toByteArray();
            } catch (Exception e) {
              continue;
            }
          }
          // No usable mechanism: a reject token (negState 2) is returned, and the negotiated
          // mechanism and its context are dropped.
          if (nextPreference == -1) {
            TargNegToken targToken = new TargNegToken(new Integer(2), null, null, null);

            byte[] tmp = targToken.encode();

            DerValue result = new DerValue(DerValue.createTag((byte)-128, true, (byte)1), tmp);

            this.negotiatedMech = null;

            if (this.mechContext != null)
            {
              this.mechContext.dispose();
              this.mechContext = null;
            }

            this.established = false;

            debug.out(4, common_local_names[18]);

            return result.toByteArray();
          }
        }
      }
    }
    else {
      // Later rounds require a mechanism agreed earlier; the inner token is unwrapped and the
      // reply re-wrapped only when the substitute mechanism is in use.
      if (this.negotiatedMech != null) {
        byte[] responseToken = null;
        byte[] responseMIC = null;
        if (this.mechSubstituted) {
          TokenHeader tok = new TokenHeader(mechToken, true);
          byte[] innerToken = tok.getMechToken();
          mechToken = this.mechContext.acceptSecContext(new ByteArrayInputStream(innerToken), innerToken.length);

          TokenHeader tok2 = new TokenHeader(new Oid(common_local_names[2]), mechToken);
          responseToken = tok2.asn1Encode();
        } else {
          responseToken = this.mechContext.acceptSecContext(new ByteArrayInputStream(mechToken), mechToken.length);
        }

        if (this.mechContext.isEstablished()) {
          byte[] tmp = null;
          if (this.mechContext.getIntegState()) {
            // If the initiator sent a MIC and it verifies, the context is complete and no reply is
            // returned; otherwise the acceptor's own MIC over the stored list is attached.
            if (genToken != null) {
              tmp = this.mechTypeList.encode();

              this.mechContext.verifyMIC(genToken, 0, genToken.length, tmp, 0, tmp.length, new MessageProp(true));

              this.established = true;
              return null;
            }
            tmp = this.mechTypeList.encode();

            responseMIC = this.mechContext.getMIC(tmp, 0, tmp.length, null);
          }

          this.established = true;
        }

        // Nothing to send back once the mechanism produced no token and no MIC was made; otherwise
        // a [1] token without negState or supportedMech is returned.
        if ((responseToken == null) && (responseMIC == null)) {
          return null;
        }
        DerValue derTmp = new DerValue(DerValue.createTag((byte)-128, true, (byte)1), new TargNegToken(null, null, responseToken, responseMIC).encode());

        return derTmp.toByteArray();
      }throw new GSSException(11, 0, common_local_names[17]);
    }

    return null;
  }

  /**
   * Initiator side: parses the acceptor's [1] token and acts on its negState. It returns the next
   * [0] token to send, or null once the context is complete.
   */
  private byte[] handleTargToken(byte[] targToken) throws IOException, GSSException
  {
    DerValue tmp = new DerValue(targToken);

    // The outer tag must be number 1, the reply choice; anything else is reported as an
    // IOException, which initSecContext turns into FAILURE.
    if ((tmp.getTag() & 0x1F) != 1)
      throw new IOException(common_local_names[6]);
    DerInputStream targTokenDerIn = tmp.getData();

    TargNegToken tempTargetToken = new TargNegToken(targTokenDerIn);

    byte[] genToken = tempTargetToken.getResponseToken();

    byte[] mechToken = null;
    byte[] responseToken = null;
    byte[] mechListMIC = null;

    Integer state = null;
    if ((state = tempTargetToken.getNegResult()) != null) {
      switch (state.intValue()) {
      // Accept-incomplete: if the acceptor picked a mechanism other than the one the optimistic
      // token was sent for, a new context starts with the original flags and its first token is
      // sent. Otherwise the acceptor's token continues the current mechanism.
      case 1:
        setNegotiatedMech(tempTargetToken.getSupportedMech());

        ContextFlags newFlags = null;

        if (!this.negotiatedMech.equals(this.mechs[0]))
        {
          selectMechContext(this.negotiatedMech);

          this.requestedFlags = ((boolean[])this.savedFlags.clone());

          // ContextFlags are resent only when the new mechanism refused at least one requested
          // flag.
          if (applyFlags(this.savedFlags)) {
            newFlags = new ContextFlags(this.requestedFlags);
          }

          byte[] initToken = null;
          try {
            initToken = this.mechContext.initSecContext(null, 0);
            responseToken = initToken;
          }
          catch (GSSException gsse) {
            throw gsse;
          }

        }
        else
        {
          try
          {
            responseToken = this.mechContext.initSecContext(new ByteArrayInputStream(genToken), genToken.length);
          }
          catch (GSSException gsse)
          {
            throw gsse;
          }

        }

        // A MIC over the offered list is attached once the mechanism completes with integrity
        // requested or granted.
        if ((this.mechContext.isEstablished()) && 
          (getIntegState())) {
          mechListMIC = computeMechListMIC();
        }

        DerValue derOut = new DerValue(DerValue.createTag((byte)-128, true, (byte)0), new InitNegToken(null, newFlags, responseToken, mechListMIC).encode());

        return derOut.toByteArray();
      // Accept-completed is valid only for the mechanism sent first. With no final token the
      // context is done at once; otherwise the header is stripped, the token must complete the
      // mechanism, and the MIC is checked when integrity is on.
      case 0:
        setNegotiatedMech(tempTargetToken.getSupportedMech());
        if (!this.negotiatedMech.equals(this.mechs[0])) {
          throw new GSSException(11, 0, common_local_names[12]);
        }

        if (genToken == null) {
          this.established = true;
          return null;
        }
        TokenHeader tok = new TokenHeader(genToken, true);
        mechToken = tok.getMechToken();
        try
        {
          this.mechContext.initSecContext(new ByteArrayInputStream(mechToken), mechToken.length);

          if (!this.mechContext.isEstablished()) {
            throw new GSSException(11, 0, common_local_names[7]);
          }

          if (getIntegState()) {
            debug.out(4, new StringBuilder().append(common_local_names[10]).append(tempTargetToken).toString());
            verifyMechListMIC(tempTargetToken.getMechListMIC());
          }

          debug.out(4, common_local_names[8]);
          this.established = true;
        } catch (GSSException gsse) {
          throw gsse;
        }
        return null;
      // Rejection ends negotiation with FAILURE; any negState other than 0, 1 or 2 gives
      // BAD_STATUS (5).
      case 2:
        throw new GSSException(11, 0, common_local_names[5]);
      }
      throw new GSSException(5, 0, common_local_names[11]);
    }

    // No negState means a later round: a produced token is sent back; otherwise the mechanism must
    // now be established, and with integrity on the acceptor's MIC is mandatory.
    if (genToken != null) {
      try {
        mechToken = this.mechContext.initSecContext(new ByteArrayInputStream(genToken), genToken.length);

        if (mechToken != null) {
          if ((this.mechContext.isEstablished()) && 
            (getIntegState())) {
            mechListMIC = computeMechListMIC();
          }

          DerValue derOut = new DerValue(DerValue.createTag((byte)-128, true, (byte)0), new InitNegToken(null, null, mechToken, mechListMIC).encode());

          return derOut.toByteArray();
        }if (this.mechContext.isEstablished())
        {
          if (getIntegState()) {
            byte[] receivedMIC = tempTargetToken.getMechListMIC();
            if (receivedMIC != null)
              verifyMechListMIC(receivedMIC);
            else {
              throw new GSSException(11, 0, common_local_names[9]);
            }
          }

          this.established = true;
          return null;
        }
        throw new GSSException(11, 0, common_local_names[7]);
      } catch (GSSException gsse) {
        throw gsse;
      }
    }
    // With neither negState nor a token, only the MIC remains to check before the context is
    // marked established.
    verifyMechListMIC(tempTargetToken.getMechListMIC());

    this.established = true;
    return null;
  }

  /**
   * Checks the acceptor's MIC over the initiator's encoded mechanism list.
   */
  private void verifyMechListMIC(byte[] mechListMIC)
    throws GSSException
  {
    if (mechListMIC == null) {
      // A missing MIC is an error only when a mechanism other than the first offered was
      // negotiated and integrity is available; otherwise it is accepted.
      if ((this.negotiatedMech != null) && (!this.negotiatedMech.equals(this.mechs[0])) && (this.mechContext.getIntegState())) {
        throw new GSSException(11, 0, common_local_names[9]);
      }
      if (this.debugOn) debug.out(4, common_local_names[30]);
      return;
    }

    // Without integrity on the mechanism there is nothing to verify against, so any supplied MIC
    // is ignored.
    if (!this.mechContext.getIntegState()) {
      if (this.debugOn) debug.out(4, common_local_names[29]);
      return;
    }

    byte[] tmp = null;
    try {
      tmp = new MechTypeList(this.mechs).encode();
    } catch (IOException ioe) {
      throw new GSSException(11, 0, ioe.toString());
    }

    this.mechContext.verifyMIC(mechListMIC, 0, mechListMIC.length, tmp, 0, tmp.length, new MessageProp(true));
  }

  /**
   * Signs the encoded current mechs list with the mechanism's getMIC. Because buildInitToken has
   * moved the chosen mechanism to index 0, this matches the list the initiator sent.
   */
  private byte[] computeMechListMIC()
    throws GSSException
  {
    byte[] result = null;

    byte[] tmp = null;
    try {
      tmp = new MechTypeList(this.mechs).encode();
    } catch (IOException ioe) {
      throw new GSSException(11, 0, ioe.toString());
    }

    result = this.mechContext.getMIC(tmp, 0, tmp.length, null);
    tmp = null;

    return result;
  }

  /**
   * Pushes each of the seven flags to mechContext in index order. A refused flag that was true is
   * set to false in the given array, so the caller sees what survived. The result is true if any
   * flag was cleared; for example, a refused confidentiality request sets flags[1] false and
   * returns true.
   */
  private boolean applyFlags(boolean[] flags)
  {
    boolean modified = false;
    try {
      this.mechContext.requestAnonymity(flags[0]);
    }
    catch (GSSException e) {
      if (flags[0]) { flags[0] = false; modified = true; }
    }
    try
    {
      this.mechContext.requestConf(flags[1]);
    }
    catch (GSSException e) {
      if (flags[1]) { flags[1] = false; modified = true; }
    }
    try
    {
      this.mechContext.requestCredDeleg(flags[2]);
    }
    catch (GSSException e) {
      if (flags[2]) { flags[2] = false; modified = true; }
    }
    try
    {
      this.mechContext.requestInteg(flags[3]);
    }
    catch (GSSException e) {
      if (flags[3]) { flags[3] = false; modified = true; }
    }
    try
    {
      this.mechContext.requestMutualAuth(flags[4]);
    }
    catch (GSSException e) {
      if (flags[4]) { flags[4] = false; modified = true; }
    }
    try
    {
      this.mechContext.requestReplayDet(flags[5]);
    }
    catch (GSSException e) {
      if (flags[5]) { flags[5] = false; modified = true; }
    }
    try
    {
      this.mechContext.requestSequenceDet(flags[6]);
    }
    catch (GSSException e) {
      if (flags[6]) { flags[6] = false; modified = true; }
    }
    return modified;
  }

  /**
   * The acceptor's chosen mechanism must be present and must be one this initiator offered; a
   * missing one gives FAILURE, an unknown one BAD_MECH (2).
   */
  private void setNegotiatedMech(Oid negOid)
    throws GSSException
  {
    this.negotiatedMech = negOid;
    if (this.negotiatedMech == null) {
      throw new GSSException(11, 0, common_local_names[35]);
    }

    List mechs2 = new ArrayList(Arrays.asList(this.mechs));
    if (!mechs2.contains(this.negotiatedMech))
      throw new GSSException(2, 0, common_local_names[34]);
  }

  /**
   * Fills common_local_names at class load. Each of the 53 strings is transformed character by
   * character, and the table is assigned only after every entry is built.
   */
  static
  {
    // each entry is XOR-encoded with a repeating five-value key
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", ""
    };
    String[] temp = new String[53];
    for (int index = 0; index < 53; index++)
    {
      char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++)
      {
        int key;
        // The key cycles with the character position; for example, position 6 gives 6 % 5 = 1, so
        // that character is XORed with 18.
        switch (pos % 5)
        {
        case 0:
          key = 82;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 54;
          break;
        case 3:
          key = 44;
          break;
        default:
          key = 26;
          break;
        }
        chars[pos] = (char)(chars[pos] ^ key);
      }
      // Interning lets identical entries share one String instance.
      temp[index] = new String(chars).intern();
    }
    common_local_names = temp;
  }
}
