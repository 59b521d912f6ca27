/*
 * Implements GSSContext on top of a mechanism-specific GSSContextSpi, which it gets from
 * GSSManagerImpl and to which it hands token processing, message protection and state queries. An
 * initiator builds its mech context in the constructor from a credential element and a
 * mech-specific peer name. An acceptor only stores its credential and builds the mech context when
 * the first token arrives, taking the mech from that token's header. Establishment tokens pass
 * through TokenHeader, which frames outgoing mech tokens with the mech OID and strips the header
 * from incoming ones, except in places for SPNEGO when GSSUtil.is2478Behavior() is false. Most
 * operations first call checkUsable, which rejects disposed contexts, contexts with no mech
 * context and, for most calls, contexts whose lifetime has run out; negotiation lists and acceptor
 * channel bindings wait in fields until the mech context can take them.
 */
package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 *   The GSSContextImpl class is a platform independent implementation
 *   of the GSSContext interface. It contains a mech specific
 *   context object and converts mech dependent types to generic objects
 *   for both initiators and acceptors. It also wraps delegated credentials
 *   from the mech and the source and target names.
 *   <p>
 *   Lifetime specification: period of validity in seconds. A requested
 *   value of zero takes the lifetime available from the credential.
 *   <p>
 *   The state queries return false or 0 instead of throwing when the
 *   context is not usable.
 */
public class GSSContextImpl implements GSSContext 
{

    /**
     * Either the caller's credential or a default one created in initContext; its mech-specific
     * element is copied into credentialSpi once the mech is known.
     */
    private GSSCredentialImpl   credential = null;
    /**
     * Credential element for the chosen mech, found by preferring the single-role usage and
     * falling back to INITIATE_AND_ACCEPT; its remaining lifetime caps the context lifetime.
     */
    private GSSCredentialSpi    credentialSpi = null;
    /**
     * Peer name as a mech-specific name; only initiators fill it, and it is passed to
     * createMechContext.
     */
    private GSSNameSpi          mechName = null;
    /**
     * Source of credentials, names, mech contexts and the manager-wide mech list used by
     * allNegMechs; dispose clears it.
     */
    private GSSManagerImpl      manager = null;
    /**
     * Null until created: in initContext for an initiator, on the first acceptSecContext for an
     * acceptor. checkUsable treats null as unusable.
     */
    private GSSContextSpi       mechContext = null;
    /**
     * Held only for acceptors and read only while ctxState is stateNone, so a binding set after
     * the first token never reaches the mech context.
     */
    private ChannelBinding      channelBinding = null;
    /**
     * Granted lifetime in seconds from effectiveLifetime; -1 until computed, which for an acceptor
     * happens on the first token. Integer.MAX_VALUE (INDEFINITE_LIFETIME) means remainingLifetime
     * never counts down.
     */
    private int                 lifetime = -1;
    /**
     * Seconds since the epoch, set at the end of initContext, so an acceptor's lifetime is counted
     * from construction, not from its first token.
     */
    private long                startTime = 0;
    /**
     * For an initiator the requested or default mech; for an acceptor null until taken from the
     * first token header. Compared against incoming header mechs and used to choose framing.
     */
    private Oid                 mech =  null;
    /**
     * Used by the initiator constructor when the caller passes no mech.
     */
    private final Oid           defaultMech = GSSManagerImpl.getDefaultMech();
    private boolean             initiator = true;
    /**
     * Set by dispose and never reset; checkUsable and isInitiator test it first.
     */
    private boolean             disposed = false;


    // Whether the mech context has been created
    private final int stateNone = 0;
    private final int stateSet = 1;
    /**
     * acceptSecContext branches on this: stateNone means the next token is the first and must
     * create the mech context. Initiators reach stateSet inside initContext.
     */
    private int ctxState = stateNone;

    // Debug switch
    private static Debug debug = new Debug();


    // Negotiation mech list and the credential it was checked against,
    // as given to setNegMechs
    private GSSCredential mechCred;
    private Oid[] negMechs;
    /**
     * Read and incremented only inside synchronized(this) in initSecContext; it goes from 0 to 1
     * on the first call, so exactly one caller sends the initial token without input.
     */
    private int initCount = 0;

    /**
     * Message texts and resource keys used by index throughout the class; the static block below
     * rewrites every entry before any use.
     */
    private static final String strings[] = (new String[] {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", ""});
    /**
     * Runs once at class load: each character is XORed with one of five values chosen by its
     * position modulo 5, and the rewritten string is interned back into the same slot.
     */
    static
    {
        // Loop through the strings and decode them
        for (int mm = 0; mm < strings.length; mm++)
        {
            char[] result = strings[mm].toCharArray();
            for (int ii = 0; ii < result.length; ii++)
            {
                if ((ii%5) == 0) result[ii] = (char)(result[ii] ^ 'I');
                else if ((ii%5) == 1) result[ii] = (char)(result[ii] ^ 'n');
                else if ((ii%5) == 2) result[ii] = (char)(result[ii] ^ '`');
                else if ((ii%5) == 3) result[ii] = (char)(result[ii] ^ 23);
                else result[ii] = (char)(result[ii] ^ '^');
            }
            strings[mm] = (new String(result)).intern();
        }
    }

    /**
     * Initiator context.
     */
    GSSContextImpl(   GSSManagerImpl    mgr, 
                    GSSName          peer,
                    Oid              mech, 
                    GSSCredential    myCred, 
                    int lifetime) throws GSSException
    {
        // initContext looks up credential elements and builds names for this mech, so a null
        // argument is replaced by the manager's default mech.
        if (mech == null)
            mech = defaultMech;
        initContext(mgr, true, peer, mech, myCred, lifetime);
    }

    /**
     *  Acceptor context build.
     */
    GSSContextImpl(GSSManagerImpl mgr, GSSCredential acceptorCred) 
        throws GSSException
    {
        // An acceptor passes no peer, no mech and lifetime 0; mech, lifetime and mechContext are
        // settled on the first token in acceptSecContext.
        initContext(mgr, false, null, null, acceptorCred, 0);
    }

    /**
     * Context import - not supported.
     */
    GSSContextImpl(GSSManagerImpl mgr, byte[] handle) throws GSSException
    {
       // Context import is not offered; the handle is ignored and a GSSException with major code
       // 16 is raised through I18NException.
       I18NException.throwGSSException(16, 0, strings[6]);
    }
    
    /**
     * Method to set mech and mechContext.
     */
    private void initContext(   GSSManagerImpl mgr,
                  boolean            init,
                  GSSName            peer,
                  Oid                thisMech,
                  GSSCredential      myCred,
                  int                initInitiatorLifetime) throws GSSException
    {
        // Stored first because manager.createName below and allNegMechs both go through this
        // field.
        manager = mgr; // set the ptr only

        debug.out(4, strings[53] +
                  (init ? strings[52] : strings[51]) +
                  strings[50] +
                  (myCred != null ? strings[49] : strings[48]));

        // With no credential a default one is created: an initiator asks for an INITIATE_ONLY
        // credential for thisMech with the requested lifetime, an acceptor asks for a default
        // ACCEPT_ONLY one for no particular mech.
        if (myCred == null)
        {

             GSSCredential myCredAuto = null;
             if (init)
             {
                debug.out(4, strings[47]);
                myCredAuto = mgr.createCredential(null,
                                                  initInitiatorLifetime, 
                                                  thisMech,
                                                  GSSCredential.INITIATE_ONLY);
             }
             else
             {
                 // Get a credential that will be a placeholder
                 debug.out(4, strings[46]);
                 myCredAuto = mgr.createCredential(GSSCredential.ACCEPT_ONLY);
             }

             // The cast relies on the manager returning GSSCredentialImpl; getCred below needs
             // that type.
             this.credential = (GSSCredentialImpl) myCredAuto;
     
        } else {    // User provided credential

           // A caller's credential must be this package's implementation, carry a name, and fit
           // the role: an initiator rejects ACCEPT_ONLY, an acceptor rejects INITIATE_ONLY, and
           // INITIATE_AND_ACCEPT passes both. Each failure is DEFECTIVE_CREDENTIAL.
           if (!(myCred instanceof GSSCredentialImpl))
           {
               I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, 
                                               0, 
                                               strings[45]);
            
           }

           this.credential = (GSSCredentialImpl) myCred;

           if (this.credential.getName() == null)
           {
               I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, 
                                               0, 
                                               strings[61]);
            
           }

           int ccUsage = this.credential.getUsage();

           if ((init) && (ccUsage == GSSCredential.ACCEPT_ONLY))
           {
               I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, 
                                               0, 
                                               strings[60]);
           }
           else if ((!init) && (ccUsage == GSSCredential.INITIATE_ONLY))
           {
               I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL, 
                                               0, 
                                               strings[59]);
           }
         }

         debug.out(4, strings[58] + credential.getUsage());

         if ( init )
         {
               // An element made only for initiating is preferred and one usable for both roles is
               // the fallback; no element for thisMech gives NO_CRED naming the mech.
               credentialSpi = credential.getCred(thisMech, 
                                                  GSSCredential.INITIATE_ONLY);

               // Fall back to a credential usable for both
               if (credentialSpi == null)
                   credentialSpi = credential.getCred(thisMech, 
                                                      GSSCredential.INITIATE_AND_ACCEPT);

               if (credentialSpi == null)
               {
                  I18NException.throwGSSException(GSSException.NO_CRED,
                                                  0, strings[35],
                                                  new String[]{thisMech.toString()});
               }

               // Zero or negative remaining initiate lifetime counts as an expired credential.
               int timeLeft = credentialSpi.getInitLifetime();
       
               if (timeLeft <= 0)
                   I18NException.throwGSSException(GSSException.CREDENTIALS_EXPIRED,
                                                   0, strings[34]);

               // A request of 0 takes timeLeft; otherwise the smaller wins, e.g. request 600 with
               // timeLeft 3600 gives 600, request 7200 gives 3600.
               lifetime = effectiveLifetime(initInitiatorLifetime, timeLeft);  

               // Initiators must name a target; there is no default peer.
               if (peer == null)
               {
                  I18NException.throwGSSException(GSSException.BAD_NAME, 
                                                  0, strings[57]);
               }
               // Get the mech specific name from a GSSNameImpl
               if (peer instanceof GSSNameImpl)
                   mechName  =  ((GSSNameImpl)peer).getMechName(thisMech);
 
               // No mech name yet - create one for the given mech
               if (mechName == null)
               {
                   // A peer with no element for thisMech is rebuilt through the manager for that
                   // mech from its string form and name type, and the element is then read back.
                   String goodString = peer.toString();
                   Oid ntype = peer.getStringNameType();
                   debug.out(4, strings[56] + goodString + strings[55] + ntype + strings[54] + thisMech);

                   GSSNameImpl mechNameParent = 
                       (GSSNameImpl)null;

                   // Null and ordinary name types both pass the printable form; only
                   // NT_EXPORT_NAME is rebuilt from peer.export(), because an exported name is a
                   // byte encoding rather than text.
                   if (ntype == null)
                   {
                       mechNameParent =
                       (GSSNameImpl) manager.createName(goodString,
                                                        ntype, thisMech);
                   }
                   else if (ntype.equals(GSSName.NT_EXPORT_NAME))
                   {
                       // Export names are created from their exported bytes
                       mechNameParent =
                           (GSSNameImpl) manager.createName(peer.export(),
                                                            ntype, thisMech);
                   }                

                   else
                   {                    
                         mechNameParent =                                    
                         (GSSNameImpl)manager.createName(goodString,
                                                              ntype, thisMech);
                   }

                   // createName was given thisMech, so the returned name is expected to hold an
                   // element for it.
                   mechName = mechNameParent.getMechName(thisMech);
               }

               // Load the mech specific context.
         mechContext = mgr.createMechContext(mechName, 
                                             credentialSpi, 
                                             lifetime, 
                                             thisMech);
         // A manager that cannot build a context for this mech yields null, reported as
         // NO_CONTEXT.
         if (mechContext == null)
         {
            I18NException.throwGSSException(GSSException.NO_CONTEXT, 
                                            0, strings[33],
                                            new String[]{thisMech.toString()});
         }

         // Offers the credential's mechs followed by the manager's other mechs; a GSSException
         // here is swallowed so a mech without negotiation support still works. A later
         // setNegMechs call replaces this list on the first initSecContext.
         try {
             mechContext.setNegMechs(allNegMechs(this.credential), this.credential);

         } catch (GSSException ex) {

             // ignore unsupported neg mech.
         }
              
         // Only the initiator path sets this here; an acceptor stays at stateNone until its first
         // token.
         ctxState = stateSet;

        }  // end of init case.

        // Runs for both roles; for an acceptor thisMech is null, so mech stays null until the
        // first token.
        mech = thisMech;
        startTime = System.currentTimeMillis() / 1000;
        this.initiator = init;

    }

    /** 
     * Byte array version of initSecContext; runs the stream version
     * with byte array streams.
     *
     * @exception GSSException with the appropriate mech error.
     */
    public byte[] initSecContext(byte[] InputToken, int offset, int len)
        throws GSSException
    {

        // Runs the stream version over byte array streams and converts the written bytes back to
        // an array.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteArrayInputStream bais = null;

        // Null or empty input leaves bais null; the stream version reads no input on its first
        // call, so the first call may pass null.
        if ((InputToken != null) && (len > 0)) {

            // Rejects a range running past the array, e.g. length 10, offset 4, len 8 gives 6 < 8,
            // reported as DEFECTIVE_TOKEN with all three values.
            if ((InputToken.length - offset) < len)
            {
                Integer dat1 = new Integer(InputToken.length);
                Integer dat2 = new Integer(offset);
                Integer dat3 = new Integer(len);
                I18NException.throwGSSException( GSSException.DEFECTIVE_TOKEN,
                                                 0, 
                                                 strings[31],
                                                 new Integer[]{dat1, dat2, dat3});
            }
            debug.out(4, strings[29] + len + strings[26] + offset + "");
            debug.out(4, InputToken);
            bais = new ByteArrayInputStream(InputToken,offset,len);
        }

        initSecContext(bais, os);

        byte[] outToken = null;

        // Null rather than an empty array means the mech produced nothing to send.
        if (os.size()>0) 
        {
           outToken = os.toByteArray();
           debug.out(4, strings[32] + outToken.length);
        }
        else debug.out(4, strings[30]);

        return outToken;
    }


    /**
     *  Stream version of initSecContext. Only enabled for the
     *  initiator context.
     *
     * @exception GSSException with the appropriate mech error.
     */
    public int initSecContext(InputStream is, OutputStream os)
        throws GSSException
    {
        byte[]  outToken =  null;
        // Runs before the role check and includes the expiry check, so an expired initiator fails
        // here with CONTEXT_EXPIRED.
        checkUsable(false);

        if (!initiator) {
           I18NException.throwGSSException(GSSException.UNAVAILABLE,
                            0, strings[2]);

        }

        boolean doMechContext = false;

        // The lock covers only the counter; the mech calls below run outside it.
        synchronized(this) {
          if (initCount == 0) {
             
             doMechContext = true;  

             initCount++;
          }
        }
        debug.out(4, strings[0] + doMechContext);
        // On the first call a list given to setNegMechs replaces the one offered at construction,
        // and the mech is asked for its initial token with no input.
        if (doMechContext) {
           // Pass on a negotiation list set before the first token
           if (negMechs != null) {
              try { 
                  this.mechContext.setNegMechs(negMechs, this.mechCred);

              } catch (GSSException ex) {
              }
           }

           outToken = mechContext.initSecContext(null, 0);
        } else {
            int mechTokenLen = 0;
            // Later tokens have their header stripped and the mech checked; a mismatch is BAD_MECH
            // naming both OIDs. For SPNEGO with is2478Behavior() false the stream goes to the mech
            // unparsed with length 0.
            if (!GSSUtil.isSpNegoMech(mech) ||
                (GSSUtil.isSpNegoMech(mech) &&
                 GSSUtil.is2478Behavior())) { 
                                         
                // Skip mech token header check for spnego mech if it is a resp.
                // Every other token gets the check done.
                TokenHeader e = new TokenHeader(is);
                Oid tokenMech = e.getMechanism();
                if (!tokenMech.equals(mech))
                {
                    I18NException.throwGSSException(GSSException.BAD_MECH,
                                                    0,strings[5],
                                                    new String[]{tokenMech.toString(),
                                                                 mech.toString()});
                }
                mechTokenLen = e.getMechTokenLen();
            }
            outToken = mechContext.initSecContext(is, mechTokenLen);
        }

        // A null token means the mech has nothing to send; 0 is returned below.
        if (outToken != null)
        {
            debug.out(4, strings[4] + outToken.length);

            int byteCount = 0;
          
              // The first token is always framed with the mech OID, later ones too except SPNEGO
              // when is2478Behavior() is false. The return value counts the bytes written, header
              // included when framed.
              if (doMechContext ||
                 !GSSUtil.isSpNegoMech(mech) ||
                 (GSSUtil.isSpNegoMech(mech) &&
                  GSSUtil.is2478Behavior())) { 

                // Form total header

                TokenHeader hdr = new TokenHeader(mech, outToken);

                hdr.asn1Encode(os);
                byteCount = hdr.getEncodedLength();
              }
              else
              {
                // Stream errors become FAILURE carrying the exception text.
                try {
                      os.write(outToken, 0, outToken.length);
                      os.flush();
                } catch (Exception ex) {
                         I18NException.throwGSSException(GSSException.FAILURE, 0, strings[3], new String[]{ex.toString()});
                }

                byteCount = outToken.length;
              }

           return byteCount;
          }
          else debug.out(4, strings[1]);

          return 0;
    }


    /**
     * Accept a single secContext.
     *
     * @exception GSSException with the appropriate mech error.
     */
    public byte[] acceptSecContext(   byte[]  InToken, 
                                       int     offset, 
                                       int     len)
        throws GSSException
    {
        // Same bounds rule as initSecContext, but a null token is rejected outright since an
        // acceptor always needs input.
        if (InToken == null) {
           I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
                                           0, strings[43]);
        }
        if ((InToken.length - offset) < len)
        {
           Integer dat1 = new Integer(InToken.length);
           Integer dat2 = new Integer(offset);
           Integer dat3 = new Integer(len);
           I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
                                           0, 
                                           strings[31],
                                           new Integer[]{dat1, dat2, dat3});
        }
        ByteArrayInputStream bais = 
            new ByteArrayInputStream(InToken, offset, len);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        acceptSecContext(bais, os);
        // Null instead of an empty array when no reply token was produced.
        if (os.size() > 0) return os.toByteArray();
        else return null;
    }

    /** 
     * Accept a secContext. Unwrap the token header and create
     * the mech context on the first token.
     * @exception GSSException with the appropriate mech error.
     */
    public void acceptSecContext(InputStream is, OutputStream os)
                  throws GSSException
    {

        // Rejected for initiators before reading anything from the stream.
        if (initiator)
           I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[36]);

        Oid       incomingMech = null;

        TokenHeader e = new TokenHeader(is);

        // Every incoming token, SPNEGO included, is parsed as a framed token here; its mech
        // decides the context mech on the first token and must match it afterwards.
        incomingMech   = e.getMechanism();

       // ------------------------------
       // Check for issues, locate mech
       // ------------------------------

       if (ctxState == stateNone)
       {
            // Very first token: the mech comes from the token

            mech = incomingMech;

            // Same lookup as the initiator path but preferring ACCEPT_ONLY, with
            // INITIATE_AND_ACCEPT as fallback.
            credentialSpi = credential.getCred(mech, GSSCredential.ACCEPT_ONLY);
          
            if (credentialSpi == null)
               credentialSpi = credential.getCred(mech, GSSCredential.INITIATE_AND_ACCEPT);

            if (credentialSpi == null)
            {
               I18NException.throwGSSException(GSSException.NO_CRED,
                                               0, strings[35],
                                               new String[]{mech.toString()});
            }

            // Requesting 0 makes effectiveLifetime return the remaining accept lifetime unchanged,
            // e.g. availLifetime 28800 gives lifetime 28800, counted from startTime set at
            // construction.
            int requestedLifetime = 0; // use default for acceptor
            int availLifetime = credentialSpi.getAcceptLifetime();
            if (availLifetime <= 0) 
                I18NException.throwGSSException(GSSException.CREDENTIALS_EXPIRED,
                                                0, strings[34]);

            lifetime = effectiveLifetime(requestedLifetime, availLifetime);

            // This context is passed along with the credential element and mech; a null result is
            // reported as NO_CRED.
            mechContext = manager.createMechContext(credentialSpi, 
                                                      mech, 
                                                      this);

            if (mechContext == null)
            {
                I18NException.throwGSSException(GSSException.NO_CRED, 
                                                0, strings[33],
                                                new String[]{mech.toString()});
            }

            // A list from setNegMechs wins, with its credential; otherwise the
            // credential-then-manager list from allNegMechs. Rejection by the mech is ignored.
            try {
                if (negMechs != null) {
                    mechContext.setNegMechs(negMechs, mechCred);
                } else {
                  mechContext.setNegMechs(allNegMechs(credential), credential);
                }
            } catch (GSSException ex) {
            }
            
            // The binding stored by setChannelBinding is applied now that a mech context exists;
            // rejection is ignored.
            if (channelBinding != null) {
               try {    
                  mechContext.setChannelBinding(channelBinding);
               } catch (GSSException ex) {
                  // ignore unsupported channel bindings
               }
            }                 
            // From here on tokens take the else branch, which requires a usable, unexpired context
            // and the same mech.
            ctxState = stateSet;

     } else  {

            // Already got at least one mech.
            checkUsable(false);

            // Both should be of same mech
            if (!incomingMech.equals(mech))
               I18NException.throwGSSException(GSSException.BAD_MECH,
                                               0, strings[5],
                                               new String[]{incomingMech.toString(),
                                                            mech.toString()});
     }

     // --------------------------------------
     // Use the module specific mech context(s)
     // --------------------------------------

     byte[] realToken = mechContext.acceptSecContext(is, e.getMechTokenLen());
     // The reply is framed with the incoming mech unless it is SPNEGO with is2478Behavior() false,
     // then written raw; stream errors become FAILURE.
     if (realToken != null)
     {
         if (!GSSUtil.isSpNegoMech(mech) ||
             (GSSUtil.isSpNegoMech(mech) &&
              GSSUtil.is2478Behavior())) 
         {     
             TokenHeader fh = new TokenHeader(incomingMech, realToken);
             fh.asn1Encode(os);
         } else {
            try {
                os.write(realToken);
                os.flush();
            } catch (Exception ex) {
                   I18NException.throwGSSException(GSSException.FAILURE, 0, strings[3], new String[]{ex.toString()});
            }
         }                                                                   
     }
   }

    /**
     *  Test is the context is complete and usable. 
     *  This does not cause an exception. 
     */
  public boolean isEstablished()
  {
     // Disposed, not yet created or expired contexts report false rather than throwing.
     try {
         checkUsable(false);        
     } 
     catch (Exception ex)
     {
        return false;
     }

     return mechContext.isEstablished();
  }

    /**
     *  Release the mech context and all references.
     */
  public void dispose( )
         throws GSSException
  {
     // Set first so every later checkUsable fails even if the mech dispose below throws.
     disposed  = true;

     // A second dispose finds mechContext null and skips the mech call.
     if (mechContext != null) 
     {
        mechContext.dispose();
        mechContext = null;
     }

     // Dropped references leave the object unusable; checkUsable rejects calls on the disposed
     // flag before touching them.
     manager = null;
     mech = null;
     credential = null;
     credentialSpi = null;
     mechName = null;

     mechCred = null;
     negMechs = null;
  }

    /**
     * Return the maximum number of bytes to wrap to keep result less
     * than the useLimit. 
     * @param qop qop to be applied to ensure future wrap calls are ok.
     */
  public int getWrapSizeLimit(int qop, 
                    boolean confReq, 
                    int useLimit)
                    throws GSSException
  {
     checkUsable(false);

     // The mech computes its own input limit for useLimit, then the framing cost from
     // TokenHeader.headerOverhead is taken from useLimit; e.g. useLimit 1000 with overhead 20
     // gives 980.
     int maxMechTokens = mechContext.getWrapSizeLimit(qop, confReq, useLimit);

     // Subtract the token header overhead
     int out = TokenHeader.headerOverhead(mech, maxMechTokens);
     return (useLimit - out);
  }

    /**
     * Wrap the bytes.
     */
  public byte[] wrap(byte[] input, 
                       int offset, 
                       int len,
                       MessageProp msgProp)
                throws GSSException 
  {
     // Per-message tokens go straight to the mech with no TokenHeader framing; checkUsable(false)
     // also rejects expired contexts.
     checkUsable(false);
     return mechContext.wrap(input, offset, len, msgProp);
  }

    /**
     * Wrap the bytes.
     */
  public void wrap(   InputStream is,
                        OutputStream os,
                        MessageProp mp )
                  throws GSSException 
  {
     checkUsable(false);
     mechContext.wrap(is, os, mp);
  }

    /**
     * Unwrap the bytes. 
     */
  public byte[] unwrap(   byte[]  inject,
                           int     offset, 
                           int     len,
                           MessageProp msgProp )
                        throws GSSException
  {
     checkUsable(false);
     // At debug level 9 the length, offset and raw input bytes are logged before the mech sees
     // them.
     debug.out(9, strings[27] + len + strings[26] + offset + strings[25]);
     debug.out(9, inject);

     return mechContext.unwrap(inject, offset, len, msgProp);
  }

   /**
     * UnWrap the bytes. 
     */
  public void unwrap(InputStream is,
                     OutputStream os,
                     MessageProp msgProp)
              throws GSSException
  {
      // Stream form of unwrap, same preconditions, no logging.
      checkUsable(false);
      mechContext.unwrap(is, os, msgProp);
  }

    /**
     * GetMic, msg bytes. 
     */
  public byte[] getMIC(byte[] msg, 
                       int offset, 
                       int len, 
                       MessageProp msgProp)
                throws GSSException
  {
     // Like wrap, the MIC token is the mech's output unchanged.
     checkUsable(false);
     return mechContext.getMIC(msg, offset, len, msgProp);
  }

  /**
     * GetMic, stream. 
     */
  public void getMIC( InputStream is, 
                      OutputStream os, 
                      MessageProp mp)
               throws GSSException
  {
      checkUsable(false);
      mechContext.getMIC(is, os, mp);
  }

    /**
     * Verify the mic, msg bytes. 
     */
  public  void verifyMIC( byte[]  token, 
                           int    toffset, 
                           int    tlen, 
                           byte[] msg, 
                           int    moffset, 
                           int    mlen, 
                           MessageProp msgProp )
                       throws GSSException
  {
      // Verification is entirely the mech's; this layer only checks usability and expiry.
      checkUsable(false);
      mechContext.verifyMIC(token, toffset, tlen, msg, moffset, mlen, msgProp);
  }

  /**
     * Verify the mic, stream. 
     */
  public  void verifyMIC( InputStream tis, 
                          InputStream mis, 
                          MessageProp msgProp)
                     throws GSSException
  {
     checkUsable(false);
     mechContext.verifyMIC(tis, mis, msgProp);
  }

  /**
     * Context export - not supported.
     */
   public byte[] export( )
           throws GSSException
   {
      // Export is not offered; the return below only satisfies the compiler path after the raise.
      I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[6]);
      return null;
   }

   /**
     * Switch to Mutual Authentication.
     *
     */
  public void requestMutualAuth(boolean state)
                            throws GSSException
  {
      // checkUsable runs before the role test, so an acceptor before its first token fails on the
      // missing mech context and afterwards on the role; both are UNAVAILABLE.
      checkUsable(false);

      // Only for initiators
      if (initiator)
          mechContext.requestMutualAuth(state);
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);
  }

  /**
     * Switch to ReplayDetection.
     *
     */
  public void requestReplayDet(boolean state)
                            throws GSSException
  {
      checkUsable(false);
    
      // Same pattern as requestMutualAuth: initiators pass the flag to the mech, acceptors get
      // UNAVAILABLE.
      if (initiator)
          mechContext.requestReplayDet(state);
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);
  }

  /**
     * Switch to Sequence Detection.
     *
     */
  public void requestSequenceDet(boolean state)
                            throws GSSException
  {
      checkUsable(false);

      // Sequence flag is forwarded only for initiators.
      if (initiator)
          mechContext.requestSequenceDet(state);
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);
  }

  /**
     * Switch to Credential Delegation.
     *
     */
  public void requestCredDeleg(boolean state)
                            throws GSSException
  {
      checkUsable(false);

      // Delegation request reaches the mech only from the initiator side; getDelegCred is its
      // acceptor counterpart.
      if (initiator)
          mechContext.requestCredDeleg(state);
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);
  }

  /**
     * Switch to Anonymity.
     *
     */
  public void requestAnonymity(boolean state)
                            throws GSSException
  {
      checkUsable(false);
      if (initiator)
      {
          // Anonymity request forwarded as-is; the mech decides whether it can be met.
          mechContext.requestAnonymity(state);
      }
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);
  }

  /**
     * Switch to Protection.
     *
     */
  public void requestConf(boolean state)
                            throws GSSException
  {
      checkUsable(false);

      // Confidentiality request is initiator-only, like the other request methods.
      if (initiator)
          mechContext.requestConf(state);
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);

  }

  /**
     * Switch to Integrity.
     *
     */
  public void requestInteg(boolean state)
                            throws GSSException
  {
      checkUsable(false);

      if (initiator)
          mechContext.requestInteg(state);
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);
  }

  /**
     * Change the context lifetime.
     *
     */
  public void requestLifetime(int seconds)
                            throws GSSException
  {
      checkUsable(false);
          
      // The new lifetime goes to the mech context only; the lifetime field used by the expiry
      // check is not changed.
      if (initiator)
          mechContext.requestLifetime(seconds);
      else 
          I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[2]);
  }

  /**
     * Set the channel binding; an acceptor keeps it until its mech
     * context is created.
     */
  public void setChannelBinding(ChannelBinding cb)
                  throws GSSException
  {
      // An initiator's mech context exists since construction, so the binding goes straight to it;
      // an acceptor keeps it for the first token.
      if (initiator) {
          mechContext.setChannelBinding(cb);
      } else {
          channelBinding = cb;
      }
  }

  public void setNegMechs(Oid[] negMechs, GSSCredential mechCred)
                            throws GSSException
  {
      // A null or empty list is FAILURE.
      if ((negMechs == null) || (negMechs.length == 0))
      {
          I18NException.throwGSSException(GSSException.FAILURE, 0, strings[7]);
      }

      // A list holding only SPNEGO is ignored.
      if (negMechs.length == 1 && negMechs[0].equals(GSSManagerImpl.MECH_TYPE_SPNEGO)) 
          return;

      // Builds the de-duplicated list in the caller's order, dropping SPNEGO entries; a longer
      // list of only SPNEGO entries ends up empty.
      LinkedList mechList = new LinkedList();
      Oid[] allMechs = null;
      // Without a credential argument the context's own credential is both the check source and
      // the stored credential.
      if (mechCred == null) {
          allMechs = credential.getMechs();
          mechCred = credential;
      } else {
          allMechs = mechCred.getMechs();
      }

      List mechListOfCred = Arrays.asList(allMechs);

      // Each entry must be one of the credential's mechs, else FAILURE; e.g. request [A, SPNEGO,
      // A, B] against credential mechs {A, B, SPNEGO} stores [A, B].
      for (int i=0; i<negMechs.length; i++) {
         if (!mechListOfCred.contains(negMechs[i])) {
                         I18NException.throwGSSException(GSSException.FAILURE, 
                                                         0, strings[8]);
         } else {
             if (!negMechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO) &&
                 !mechList.contains(negMechs[i])) {
                 mechList.addLast(negMechs[i]);
             }
         }
      }

      // Stored for use on the first initSecContext or first acceptSecContext; later calls do not
      // reach an existing mech context.
      this.negMechs = new Oid[mechList.size()]; 
      mechList.toArray(this.negMechs);

      if (mechCred != null)
          this.mechCred = mechCred;
      else
          this.mechCred = credential;
  }  

  /**
     * Return the credential deleg state. TRUE, FALSE.
     */
  public boolean getCredDelegState()
  {
     // checkUsable(true) skips the expiry check, so flags stay readable after expiry; any failure,
     // including no mech context yet, reads as false.
     try {
         checkUsable(true);
         return mechContext.getCredDelegState();
     } catch (Exception ex) {
         return false;  // no exception
     }
  }

  /**
     * Return the mutual auth state. TRUE, FALSE.
     */
  public boolean getMutualAuthState(  ) 
  {
     // Same pattern: false when disposed or not yet created, otherwise the mech's answer.
     try {
         checkUsable(true);
         return mechContext.getMutualAuthState();
     } catch (Exception ex) {
         return false;  // no exception
     }

  }

  /**
     * Return the replay detection state. TRUE, FALSE.
     */
  public boolean getReplayDetState(  ) 
  {
     // Replay flag from the mech, false when unusable.
     try {
         checkUsable(true);
         return mechContext.getReplayDetState();
     } catch (Exception ex) {
         return false;  // no exception
     }
  }

  /**
     * Return the sequence detection state. TRUE, FALSE.
     */
   public boolean getSequenceDetState(  ) 
  {
     // Sequence flag from the mech, false when unusable.
     try{
         checkUsable(true);
         return mechContext.getSequenceDetState();
     } catch (Exception ex) {
         return false;  // no exception
     }
  }

  /**
     * Return the context anonymity state.
     */
  public boolean getAnonymityState(  ) 
  {
     // Anonymity flag from the mech, false when unusable.
     try {
        checkUsable(true);
        return mechContext.getAnonymityState();
     } catch (Exception ex) {
        return false;  // no exception
     }
  }

  /**
     * Return the context transferable state. TRUE, FALSE.
     */
  public boolean isTransferable(  ) 
                throws GSSException
  {
     // Unlike the other queries, failures here propagate as GSSException.
     checkUsable(true);
     return mechContext.isTransferable();
  }

  /**
     * Return the context protection ready state. TRUE, FALSE.
     *
     */
  public boolean isProtReady(  ) 
  {
     // Protection-ready flag; toString relies on this returning false instead of throwing.
     try {
         checkUsable(true);
         return mechContext.isProtReady(); 
     } catch (Exception ex) {
         return false;
     }
  }

  /**
     * Return the context confidential state. TRUE, FALSE.
     *
     */
  public boolean getConfState(  ) 
  {
     // Confidentiality flag, false when unusable.
     try{
         checkUsable(true);
         return mechContext.getConfState();
     } catch (Exception ex) {
         return false;
     }
  }

  /**
     * Return the context integrity state. TRUE, FALSE.
     *
     */
  public boolean getIntegState(  ) 
  {
     // Integrity flag, false when unusable.
     try{
         checkUsable(true);
         return mechContext.getIntegState();
     } catch (Exception ex) {
         return false;
     }
  }

  /**
     * Return the context lifetime available.
     */
  public int getLifetime(  ) 
  {
     // Reports the mech context's lifetime, not remainingLifetime; 0 when unusable.
     try {
         checkUsable(true);
         return mechContext.getLifetime();
     } catch (Exception ex) {
         return 0;
     }
  }

  /**
     * Return the initiator name associated with the context.
     */
  public GSSName getSrcName( ) 
                      throws GSSException
  {
      checkUsable(true);

      // A mech without an initiator name yet gives BAD_NAME; otherwise the mech name is wrapped as
      // a generic GSSName by the manager.
      GSSNameSpi returnName = mechContext.getSrcName();
      if (returnName == null)
          I18NException.throwGSSException(GSSException.BAD_NAME, 
                                          0, strings[37]);
 
      return manager.createName(returnName);
  }

  /**
     * Return the acceptor name associated with the context.
     */
  public GSSName getTargName( ) 
                      throws GSSException
  {
      checkUsable(true);

      // Same conversion for the acceptor name; toString catches its failures.
      GSSNameSpi returnName = mechContext.getTargName();
      if (returnName == null)
         I18NException.throwGSSException(GSSException.BAD_NAME,
                                         0, strings[44]);
      
      return manager.createName(returnName);
  }

  /**
     * Return the security mechanism associated with the context.
     */
  public Oid getMech( ) throws GSSException
  {
      checkUsable(true);
          
      // Read from the mech context rather than the mech field, so an acceptor before its first
      // token throws instead of returning null.
      Oid r =  mechContext.getMech();
      return r;
  }

  /**
   * Needs no mech context: returns the credential's mechs minus SPNEGO, ignoring both the list
   * from setNegMechs and the manager's mechs.
   */
  public Oid[] getNegMechs(GSSCredential mechCred)
                       throws GSSException
  {
      LinkedList mechList = null;
      if (mechCred == null) {
         mechList = credentialMechs(credential);    
      } else {
         mechList = credentialMechs(mechCred);
      }

      Oid[] oidList = new Oid[mechList.size()];
      mechList.toArray(oidList);
      return oidList;
  }

  /**
     * Return a cred representing the delegated credential from the peer.
     */
  public GSSCredential getDelegCred( )
                      throws GSSException
  {
      // The role is checked before usability, so an initiator gets UNAVAILABLE even after dispose.
      if (initiator)
      {
         I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, strings[36]);
      }

      checkUsable(true);

      GSSCredentialSpi outCred = mechContext.getDelegCred();

      // Null when the peer delegated nothing; otherwise the element is wrapped as a generic
      // credential.
      if (outCred == null) return null;
      return manager.wrapCredential(outCred);
  }

  /**
     * Return true if this is the initiator.
     */
  public boolean isInitiator( )
                      throws GSSException
  {
      // Stays answerable without a mech context, so an acceptor can ask before its first token.
      if (disposed)
      {
          I18NException.throwGSSException(GSSException.UNAVAILABLE,
                                          0, strings[38]);
      }

      return initiator;
  }

  /**
     * Check to see if the context is past the expire date.
     */
  private boolean isExpired()
  {
     // Lifetime < or = 0
     if (remainingLifetime() <=0 ) return true;
     // Zero remaining seconds counts as expired, so a context expires in the second its lifetime
     // ends.
     return false;
   }

    /**
     * Pre condition checks before any method call.
     * The expiry check is skipped when mech_check is true.
     */
  private void checkUsable(boolean mech_check) throws GSSException
  {
        // Order matters: disposed first, then missing mech context, then expiry, so each state
        // reports its own message.
        if (disposed) 
           I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, 
                                           strings[38]);

        if (mechContext == null) 
           I18NException.throwGSSException(GSSException.UNAVAILABLE, 0, 
                                           strings[40]);

        // Callers passing true (state queries and names) skip expiry; operations that produce or
        // consume tokens pass false.
        if (!mech_check) {
            if (isExpired()) 
                I18NException.throwGSSException(GSSException.CONTEXT_EXPIRED, 0, 
                                                strings[39]);
        }
  }


  /**
     * Combine a requested lifetime with the available one.
     * A request of zero takes the available lifetime; a negative
     * request is rejected.
     * @param requestedLife requested lifetime.
     * @param availLife available lifetime.
     */
  private int effectiveLifetime(int requestedLife, int availLife) throws GSSException
  {

    // Zero means "whatever the credential allows", matching GSSContext.DEFAULT_LIFETIME.
    if (requestedLife == 0) {
      return availLife;
    }

    if (requestedLife < 0) {
       I18NException.throwGSSException(GSSException.FAILURE, 0, 
                                       strings[28]);
    }

    // The credential's remaining lifetime is an upper bound; e.g. min(7200, 3600) is 3600.
    int newLifetime =  Math.min(requestedLife,  availLife);

    return newLifetime;
 }

   /** 
    *  Return the remaining lifetime of this context accurate to the
    *  current second.
    */
   private int remainingLifetime()
   {
      // INDEFINITE_LIFETIME is returned as is and never counts down.
      if (lifetime == Integer.MAX_VALUE)
          return lifetime;

      long nowSecs = System.currentTimeMillis()/1000; 
   
      // Computed in long to avoid int overflow; e.g. startTime 1000, lifetime 3600, now 4000
      // leaves 600. Past the end the value is clamped to 0, and the unset -1 of a new acceptor
      // also gives 0.
      long life = startTime + lifetime - nowSecs;
   
      if (life < 0) life = 0;
   
      return (int) life;    
   }
   

  /**
     * Returns the context as a string, debug formatting only.
     */
  public String toString()
  {
     // Gathers each field through the guarded queries so a context in any state can be printed,
     // then fills two localized templates.
     StringBuffer outputValue = null;
     String output = null;

     try
     {
         PropertyResource prop = 
                   PropertyResource.getGeneralInstance();

        // Pre gather all the info.

        String NoExist = prop.getString(strings[24]);
        String aHolder = null;

        aHolder = NoExist;
        // Taken from this side's credential name whatever the role, or the "not present" text when
        // no credential is held.
        if (credential != null)
            aHolder = credential.getName().toString();
         String InitiatorName = aHolder;
     
         GSSName testName = null;
       // getTargName throws before a mech context exists or after dispose; that is caught and
       // shown as not present.
       try {
             testName = getTargName();
       } catch (Exception ex) {}

         if (testName != null)
           aHolder = testName.toString();
         else
           aHolder = NoExist;

         String TargName = aHolder;
         
         aHolder = null;
         // ctxState is tested before isEstablished, so any context with a created mech context
         // gets the first text.
         if (ctxState == stateSet)
            aHolder = prop.getString(strings[23]);
         else if (isEstablished())
            aHolder = prop.getString(strings[22]);
         else 
            aHolder = prop.getString(strings[21]);

         String ContextState = aHolder;

         aHolder = null;
         // Indefinite, a positive count formatted with the seconds, or a fallback text for 0 and
         // the unset -1.
         if (lifetime == INDEFINITE_LIFETIME)
         {
            aHolder = prop.getString(strings[20]);
         }   
         else if (lifetime > 0)
         {
            aHolder = prop.getFormattedString(strings[19],
                                     new Integer[]{new Integer(lifetime)});
              
         }
         else
              aHolder = prop.getString(strings[18]);
     
         String Lifetime = aHolder;
         aHolder = null;

         // Keys are chosen first and resolved through PropertyResource afterwards.
         String SeeInit = strings[17];
         if (!isProtReady()) SeeInit = strings[16];

         SeeInit = prop.getString(SeeInit);

         String ProtReady = SeeInit;

         // Shared localized yes/no texts for the boolean states below.
         String YesString = prop.getString(strings[15]);
         String NoNoString = prop.getString(strings[14]);

         String ConfState = NoNoString;
         if (getConfState()) ConfState = YesString;
         aHolder = null;

         String CredentialDelegationState = NoNoString;
         if (getCredDelegState()) CredentialDelegationState = YesString;
         aHolder = null;

         String MICState = NoNoString;
         if (getIntegState()) MICState = YesString;
         aHolder = null;
     
         String MutualAuthenticationState = NoNoString;
         if (getMutualAuthState()) MutualAuthenticationState = YesString;
         aHolder = null;
     
         String ReplayDetState = NoNoString;
         if (getReplayDetState()) ReplayDetState = YesString;
         aHolder = null;
     
         String SequenceDetState = NoNoString;
         if (getSequenceDetState()) SequenceDetState = YesString;
         aHolder = null;
    
         String Delegation = null; 
         // getDelegCred throws for initiators, so an initiator always shows not present; an
         // acceptor without delegation shows a separate text.
         try {
             GSSCredential dCred = getDelegCred();
             if (dCred != null)
                 Delegation = dCred.toString(); 
          if (Delegation == null)
            Delegation = prop.getString(strings[13]);
         } catch (Exception ex) { Delegation = NoExist; }

         // The first template takes ten values and the second the remaining two; their order must
         // match the templates' placeholders.
         outputValue = 
       new StringBuffer(prop.getFormattedString(strings[12],
                                     new Object[]
                                     {InitiatorName, TargName, ContextState, 
                                      Lifetime, ProtReady, 
                                      ConfState, CredentialDelegationState,
                                      MICState, MutualAuthenticationState, 
                                      ReplayDetState}));

       outputValue.append(prop.getFormattedString(strings[11],
                                     new Object[]
                                     {SequenceDetState,
                                      Delegation}
                                      ));         
       output = outputValue.toString();

     } catch (Exception ex) {

              // Any failure while building the text is logged and printed, and a fixed fallback
              // string is returned instead.
              debug.out(4, strings[10] + ex.toString());

              ex.printStackTrace();

              output = strings[9];
     }

     return output;
  }


    /**
     * Mechs of the given credential, without SPNEGO.
     */
     private LinkedList credentialMechs(GSSCredential cred) 
               throws GSSException {

        Oid[] allCredMechs = null;
        LinkedList mechList = new LinkedList();

        try {
            // The GSSException is rethrown unchanged.
            allCredMechs = cred.getMechs();
        } catch (GSSException e) {
            throw e;
        }

        // A null mech list yields an empty list; order is kept and SPNEGO entries are dropped.
        if (allCredMechs != null)
        {
            for (int i=0; i<allCredMechs.length; i++) {
                if (!allCredMechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO))
                    mechList.addLast(allCredMechs[i]);
            }
        }

        return mechList;
    }

    /**
     * Mechs of the given credential followed by the remaining mechs
     * of the manager, without SPNEGO.
     */
    private Oid[] allNegMechs(GSSCredential cred)
                   throws GSSException {
        // Credential mechs come first so they lead the negotiation order.
        LinkedList mechList = credentialMechs(cred);
        Oid[] allMgrMechs = null;

        allMgrMechs = manager.getMechs();

        if (allMgrMechs != null)
        {      
          // Manager mechs are appended unless already present or SPNEGO; e.g. credential [K,
          // SPNEGO] and manager [S, K, N] give [K, S, N].
          for (int i=0; i<allMgrMechs.length; i++) {    
            if (!mechList.contains(allMgrMechs[i]) &&      
                !allMgrMechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO))           
            {
                 mechList.addLast(allMgrMechs[i]);
            }
          }
        } 

        Oid[] mechNegOids = new Oid[mechList.size()];

        // An empty result is a zero-length array, never null.
        if (mechNegOids.length > 0) {
            mechList.toArray(mechNegOids);
        }

        // At debug level 4 the final list is logged one OID per line.
        if (debug.on(4)) 
        { 
           StringBuffer temp = new StringBuffer();   
           temp.append(strings[42]);
           
           for (int i=0; i<mechNegOids.length; i++)   
           {
               temp.append(strings[41] + mechNegOids[i].toString() + "\n");
           }

           debug.out(4, temp.toString());
        }
           return mechNegOids;
    }   
}
