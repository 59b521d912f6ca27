package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.CDRInputStream;
import com.ibm.CORBA.iiop.ClientRequest;
import com.ibm.CORBA.iiop.ClientResponse;
import com.ibm.CORBA.iiop.DynamicStub;
import com.ibm.CORBA.iiop.IIOPInputStream;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.PMIPlugin;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.WLMPlugin;
import com.ibm.CORBA.ras.Trc;
import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.iiop.ClientRequestImpl;
import com.ibm.rmi.iiop.ClientResponseReader;
import com.ibm.rmi.iiop.Connection;
import com.ibm.rmi.iiop.EncoderInputStream;
import com.ibm.rmi.pi.ClientRequestInfoImpl;
import com.ibm.rmi.pi.CurrentImpl;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.util.PartnerVersionUtil;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.UserException;
import org.omg.CORBA.WrongTransaction;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableInterceptor.ForwardRequest;

/*******************************************************************************
 * Implements sub-contract to provide CORBA client-based functionality.
 * </p>
 * Contains information related to the object reference and some internal ORB
 * stuff like handling locate requests and whatnot.
 * </p>
 * ClientSubcontract</code> instances are "soft caches" of IORs and contain
 * everything that you need to invoke operations on an object.
 * </p>
 * Does not handle SystemException or UserException out of the invoke(), the
 * stubs must do this before returning.
 ******************************************************************************/
public class ClientDelegate extends ClientSubcontract implements com.ibm.CORBA.iiop.ClientSubcontract
{
    private static final String CLASS = ClientDelegate.class.getName();
    /**
     * The ORB this delegate uses.
     */
    protected ORB orb;
    /**
     * Second half of an object reference. Used in createRequest and in
     * is_equivalent.
     */
    protected IOR ior; // The initial IOR used to find this object.
    /**
     * This is set to ior at the beginning, and changed to the IOR listed in a
     * LocateReply after a LocateRequest is invoked the first time. (Also set to
     * target if a LOCATION_FORWARD is received.) It is used everywhere, rather
     * than target. When needLocateRequest is true, the next request is
     * preceded by a locate request.
     */
    protected IOR locatedIOR;
    /**
     * 0 = no old-repository-id retry yet, 1 = retried once, 2 = no more such retries.
     */
    private int suidRetry;
    private WLMPlugin WLMClient = null;
    private CurrentImpl piCurrent;
    /**
     * When true, the next request creation sends a LocateRequest first; locate clears it.
     */
    private boolean needLocateRequest = false;
    /**
     * True once a LocateReply pointed back to the initial IOR; while true, locate requests are not
     * re-armed.
     */
    private boolean isDirect = false;
    /** repository ids that have either passed or failed is_a checks */
    private static Vector isACache = new Vector<>();
    // Indexes into isACache of the repository ids that passed or failed the
    // server is_a check, to avoid going over-the-wire twice.
    private int[] isATrues = new int[10];
    /**
     * Number of valid entries at the front of isATrues; numFalses plays the same role for
     * isAFalses.
     */
    private int numTrues = 0;
    private int[] isAFalses = new int[10];
    private int numFalses = 0;
    /**
     * Each lock guards growth and appends of its own array.
     */
    private Object syncObjectTrue = new Object();
    private Object syncObjectFalse = new Object();
    private PMIPlugin pmiServer;
    /** Requests waiting to be retried, keyed by the invoking thread. */
    private Hashtable threadCache = new Hashtable<>(1);
    /**
     * Loaded from the ORB by setRetries; the delay is in milliseconds.
     */
    private int requestRetriesCount = 0;
    private int requestRetriesDelay = 0;
    /**
     * Taken from Object.toString, since this class's toString returns the stringified IOR or null.
     */
    private final String traceThis = super.toString();
    /**
     * States of the retry loops in invoke and _createRequest_WLM.
     */
    private static final int REQUEST = 0;
    private static final int HANDLE_EXCEPTION = 1;
    private static final int END = 2;
    /**
     * Cause attached to the TRANSIENT thrown when no request can be created.
     */
    private Throwable initial_Cause = null;

    @Override
    public IOR marshal()
    {
        return ior;
    }

    @Override
    public void unmarshal(IOR ior)
    {
        // isDirect is reset so the next setOrb arms a locate request for the new IOR.
        this.ior = ior;
        locatedIOR = ior;
        isDirect = false;
        if (Trc.enabled(1))
        {
            Trc.info(Trc.FINE, traceThis, "ior and locatedIOR=", ((ior == null) ? null : ior.stringify()), ior, CLASS, "unmarshal:286");
        }
    }
    public IOR getInitialIOR()
    {
        return ior;
    }
    @Override
    public final IOR locatedIOR()
    {
        // With WLM, the IOR associated with the current thread takes precedence.
        IOR ior = null;
        // piCurrent is set whenever WLMClient is non-null, because setOrb clears WLMClient when
        // initialize fails.
        if (null != WLMClient)
        {
            ior = piCurrent.getIOR(this);
            if (Trc.enabled(1))
            {
                Trc.info(Trc.FINE, "<piCurrent.getIOR", ior, CLASS, "locatedIOR:313");
            }
        } //if
        if (ior == null)
        {
            ior = locatedIOR;
        }
        return ior;
    } //getIOR
    // GROUP_INFO_SERVICE.
    /**
     * ORB's place where we can plug in the WLM runtime library. This method
     * should be called during initialization, after ior has been set to the
     * first IOR in the invoke chain, and before any client requests are made.
     * The orb.getWLMPlugin() call will return null if there is no wlm support
     * available.
     */
    @Override
    public void setOrb(com.ibm.CORBA.iiop.ORB orb)
    {
        this.orb = orb;
        if (Trc.enabled(1))
        {
            Trc.begin(Trc.FINEST, CLASS, "setOrb (ORB):338");
        }
        // WLM is set up only once an ior exists, so unmarshal must run before setOrb for WLM to
        // apply.
        if (ior != null) // GROUP_INFO_SERVICE
        {
            if (WLMClient == null) // Perform wlm initialization when
            // ready.
            {
                // GROUP_INFO_SERVICE
                WLMClient = orb.getWLMPlugin();
                if (WLMClient != null) {
                    if (Trc.enabled(1))
                    {
                        Trc.info(Trc.FINER, ">WLMClient.initialize", CLASS, "setOrb (ORB):351");
                    }
                    if (WLMClient.initialize(this, ior))
                    { // remote tag found.
                        piCurrent = ((InterceptorManager) orb.getInterceptorManager()).getPICurrent();
                    }
                    else
                    { // No remote tag, avoid calling wlm again.
                        WLMClient = null;
                    }
                    if (Trc.enabled(1))
                    {
                        Trc.info(Trc.FINER, "<WLMClient.initialize", piCurrent, CLASS, "setOrb (ORB):361");
                    }
                } // nonnull plugin.
            } //null WLM.
            else { //skip extra init attempt on double setORB.
                if (Trc.enabled(1))
                {
                    Trc.info(Trc.FINER, "WLMClient already initialized", CLASS, "setOrb (ORB):371");
                }
            } //else
            // The locate request is armed only while the target is not known to be direct.
            if (!isDirect)
            {
                needLocateRequest = orb.getLocateRequest();
            }
        } // if ioR
        // Retry settings are reloaded on every setOrb, with or without an ior.
        pmiServer = orb.getPMIServer();
        setRetries();
        if (Trc.enabled(1))
        {
            Trc.complete(Trc.FINEST, CLASS, "setOrb (ORB):386");
        }
    } //setOrb
    /**
     * Just re-get those items from ORB.
     */
    private final void setRetries()
    {
        requestRetriesCount = orb.getRequestRetriesCount();
        requestRetriesDelay = orb.getRequestRetriesDelay();
    } // setRetries
    /**
     * Send the request to the server. This is the only method of the client
     * subcontract that does anything special with RemarshalException. When a
     * RemarshalException is thrown, the request holds the retry IOR and is
     * cached for the current thread. Does not handle SystemException or
     * UserException out of this method, the stubs must do this before
     * returning.
     * 
     * @return ClientResponse
     */
    @Override
    public ClientResponse invoke(ClientRequest request) throws RemarshalException
    {
        Throwable e = null;
        ClientResponse response = null;
        ClientRequestImpl impl = (ClientRequestImpl) request; // PI
        IOR ior;
        int case_no = REQUEST;
        if (Trc.enabled(1))
        {
            Trc.begin(Trc.FINE, CLASS, "invoke:420");
        }
        // The loop condition never turns false, because case_no is only ever REQUEST or
        // HANDLE_EXCEPTION in this method. The loop is left by the break when no retry IOR was
        // chosen, by a return, or by a throw; each pass with a non-null ior either resends the
        // same request or throws RemarshalException.
        do
        {
            ior = null;
            try
            { // req loop
                try
                {
                    impl.throwCachedException();
                    response = request.invoke();
                }// try
                catch (Throwable e1)
                {
                    // Failures from the send are held in e rather than thrown, so that client
                    // interceptors see them first. ThreadDeath alone skips the interceptors.
                    e = e1;
                    if (Trc.enabled())
                    {
                        Trc.warn("Caught Throwable_1", e1, CLASS, "invoke:435");
                    }
                    if (e1 instanceof ThreadDeath) {
                        throw (ThreadDeath) e1;
                    }
                }//catch
                // Interceptors run before the one-way check, so one-way calls are reported too. A
                // pending RuntimeException or ForwardRequest is rethrown from inside intercept;
                // any other Throwable comes back as UNKNOWN.
                intercept(request, response, e);// PI
                if (request.isOneWay())
                {
                    if (WLMClient != null)
                    {
                        // Even one-way messages should be included in the
                        // postInvoke stats.
                        IOR ior1 = piCurrent.getIOR(this);
                        if (Trc.enabled(1))
                        {
                            Trc.info(Trc.FINER, ">WLMClient.postInvoke", ior1, CLASS, "invoke:447");
                        }
                        WLMClient.postInvoke(this, ior1);
                    } // WLMClient
                    if (Trc.enabled(1))
                    {
                        Trc.complete(Trc.FINE, "one-way", CLASS, "invoke:452");
                    }
                    // A one-way call returns here before response is touched, so a null response
                    // for a one-way request is never dereferenced below.
                    return null;
                }
                consumeServiceContexts(response);
                if (!orb.useChannelFramework()) {
                    try
                    {
                        Connection conn = ((IIOPInputStream) response).getConnection();
                        // The connection is marked only after a reply that is not a forward, not
                        // an addressing-mode switch, and not a system exception unless that
                        // exception is COMPLETED_YES. It is never marked for a bootstrap
                        // reference.
                        if (
                        conn != null &&
                        !conn.isPostInitialRequestContexts() && // post init contexts not sent
                        !response.isLocationForward() && // not a locate forward
                        !((ClientResponseReader) response).isNeedsAddressingMode() // not
                        // switching
                        // address
                        // mode
                        && (!response.isSystemException() || (response.getSystemException().completed == CompletionStatus.COMPLETED_YES)) // not a
                        // non-completed sys
                        // ex
                        && !this.ior.isBootstrap() // not bootstrap
                        ) {
                            conn.setPostInitialRequestContexts();
                        }// if
                    } // try
                    catch (Throwable e1) // be lenient with obscure errors, but preserve ThreadDeath
                    {
                        if (Trc.enabled())
                        {
                            Trc.warn("Caught Throwable_2", e1, CLASS, "invoke:482");
                        }
                        if (e1 instanceof ThreadDeath)
                        {
                            throw (ThreadDeath) e1;
                        }
                    }
                }
                // Under WLM the forward target is kept per thread in piCurrent. Otherwise it
                // replaces locatedIOR for every later request made through this delegate.
                if (response.isLocationForward())
                {
                    ior = response.getForwardedIOR();
                    if (Trc.enabled(1))
                    {
                        Trc.info(Trc.FINER, "isLocationForward to", ((ior == null) ? null : ior.stringify()), ior, CLASS, "invoke:493");
                    }
                    if (WLMClient != null)
                    {
                        // set group IOR.
                        if (Trc.enabled())
                        {
                            Trc.warn(">piCurrent.setIOR", CLASS, "invoke:497");
                        }
                        piCurrent.setIOR(this, ior);
                    }
                    else
                    {
                        locatedIOR = ior;
                    }
                } // isLocationForward
                else // addressing mode
                {
                    if (((ClientResponseReader) response).isNeedsAddressingMode())
                    {
                        ((IIOPInputStream) response).getConnection().setAddressingDisposition(((ClientResponseReader) response).getAddressingDisposition());
                        // Setting HANDLE_EXCEPTION forces the remarshal branch below, since the
                        // request was built for the old addressing disposition. The retry goes to
                        // the thread's IOR or to locatedIOR.
                        case_no = HANDLE_EXCEPTION;
                        ior = locatedIOR();
                        if (Trc.enabled(1))
                        {
                            Trc.info(Trc.FINER, "isNeedsAddressingMode", ior, CLASS, "invoke:511");
                        }
                    } // NeedsAddressingMode
                    else
                    {
                        // this case analysis looks at the signature
                        // of the exception to think about retrying
                        if (response.isSystemException())
                        {
                            SystemException se = response.getSystemException();
                            if (Trc.enabled())
                            {
                                Trc.warn("isSystemException", se.toString(), CLASS, "invoke:515");
                            }
                            // The WLM plugin picks the next target. If the plugin throws or
                            // returns null, the reply is returned with its system exception and
                            // the caller raises it.
                            if (WLMClient != null)
                            {
                                IOR ior2 = piCurrent.getIOR(this);
                                if (Trc.enabled())
                                {
                                    Trc.warn(">WLMClient.handleRemoteException", ior2, CLASS, "invoke:521");
                                }
                                try
                                {
                                    ior = WLMClient.handleRemoteException(this, ior2, se);
                                }
                                catch (Exception e1)
                                {
                                    if (Trc.enabled(1))
                                    {
                                        Trc.complete(Trc.FINE, CLASS, "invoke:528");
                                        Trc.warn(e1, CLASS, "invoke:529");
                                    }
                                    return response;
                                } //try
                                if (Trc.enabled())
                                {
                                    Trc.warn("<WLMClient.handleRemoteException", ((ior == null) ? null : ior.stringify()), ior, CLASS, "invoke:535");
                                }
                                if (ior == null)
                                {
                                    if (Trc.enabled(1))
                                    {
                                        Trc.complete(Trc.FINE, CLASS, "invoke:539");
                                    }
                                    return response; //no retry
                                }
                                if (Trc.enabled())
                                {
                                    Trc.warn(">piCurrent.setIOR", ior, CLASS, "invoke:543");
                                }
                                piCurrent.setIOR(this, ior);
                            } // retry in WLM env
                            else
                            {
                                // Outside WLM, a reply carrying a system exception is retried only
                                // while under the ORB's retry count, and only if it is
                                // COMPLETED_NO COMM_FAILURE, TRANSIENT or NO_RESOURCES. The retry
                                // goes to the initial ior, not locatedIOR, and re-arms the locate
                                // request unless the target is known to be direct. Otherwise ior
                                // stays null and the reply is returned.
                                if ((request.getRetryCount() < requestRetriesCount) && exceptionIsRetryable(se))
                                {
                                    request.incRetryCount();
                                    ior = this.ior;
                                    if ((this.ior != null) && !isDirect)
                                    {
                                        needLocateRequest = orb.getLocateRequest();
                                    }
                                    if (requestRetriesDelay > 0)
                                    {
                                        if (Trc.enabled())
                                        {
                                            Trc.warn("Sleeping: Delay(" + requestRetriesDelay + ")", CLASS, "invoke:562");
                                        }
                                        // The delay, in milliseconds, is spent in the calling
                                        // thread before the retry.
                                        _CDSleep(requestRetriesDelay);
                                    }
                                }
                            } // retry without WLM
                        } // isSystem Exception
                    } // no NeedsAddressingMode
                } // else of not LocationForward
            }// try
            catch (ForwardRequest f)
            {
                if (Trc.enabled())
                {
                    Trc.warn(f.toString(), CLASS, "invoke:573");
                }
                // A ForwardRequest from an interceptor redirects only this request; locatedIOR is
                // left unchanged.
                ior = orb.objectToIOR(f.forward);
                if (Trc.enabled())
                {
                    Trc.warn("ForwardRequest to", ((ior == null) ? null : ior.stringify()), ior, CLASS, "invoke:578");
                }
            }
            catch (SystemException e1)
            {
                Trc.warn(e1, CLASS, "invoke:582");
                // This one COMM_FAILURE minor is retried against the initial ior whatever its
                // completion status, with no delay and no new locate request.
                if ((request.getRetryCount() < requestRetriesCount) && (e1 instanceof COMM_FAILURE) && (((COMM_FAILURE) e1).minor == 1229124368))
                {
                    request.incRetryCount();
                    ior = this.ior;
                }
                else
                {
                    // Without WLM, every other SystemException propagates unchanged. With WLM, a
                    // null target from the plugin rethrows the original exception.
                    if (WLMClient == null)
                    {
                        throw e1;
                    }
                    IOR ior2 = piCurrent.getIOR(this);
                    if (Trc.enabled())
                    {
                        Trc.warn(">WLMClient.handleRemoteException", ior2, CLASS, "invoke:593");
                    }
                    ior = WLMClient.handleRemoteException(this, ior2, e1);
                    if (Trc.enabled())
                    {
                        Trc.warn("<WLMClient.handleRemoteException", ((ior == null) ? null : ior.stringify()), ior, CLASS, "invoke:599");
                    }
                    if (ior == null)
                    {
                        throw e1;
                    }
                    piCurrent.setIOR(this, ior);
                } // Retry in WLM env
            } // catch SystemException
            if (ior != null)
            {
                // If retrying to a lower ORB version that does not do GIOP
                // fragmentation, or if the ORB requires a locate request, or
                // if the addressing mode changed, or if the first fragment is
                // already out, or if the last full blob has not been
                // marshalled yet, then remarshal the request.
                if (!(ior.getProfile().getMinor() < request.getGIOPMinor() || needLocateRequest || case_no != REQUEST || !impl.isMarshalComplete() || (impl.isFragmentable() && impl.isFirstFragSent())))
                {
                    request.reInvoke(ior);
                }
                else
                {
                    // The retry IOR must be stored and the request cached under the current thread
                    // before throwing. The stub's next createRequest on this thread removes the
                    // entry and uses its IOR and retry count, so the retry limit holds across
                    // remarshals.
                    request.setRetryIOR(ior);
                    // register retry request for this thread
                    threadCache.put(Thread.currentThread(), request);
                    throw new RemarshalException();
                } // needs to retry
            } // ior != null
            else
            {
                break;
            } // ior == null
        }// while
        while (case_no != END);
        // postInvoke is reached only when the loop ends through the break; returns and throws
        // inside the loop skip it.
        if (WLMClient != null)
        {
            IOR ior2 = piCurrent.getIOR(this);
            if (Trc.enabled(1))
            {
                Trc.info(Trc.FINE, ">WLMClient.postInvoke", ior2, CLASS, "invoke:652");
            }
            WLMClient.postInvoke(this, ior2);
        }
        if (Trc.enabled(1))
        {
            Trc.complete(Trc.FINE, CLASS, "invoke:657");
        }
        return response;
    } // invoke(ClientRequest)
    /**
     * An old invocation method that is still required by the basis stubs.
     * 
     * @return InputStream
     */
    @Override
    public InputStream invoke(org.omg.CORBA.Object self,
                              OutputStream output) throws org.omg.CORBA.portable.ApplicationException,
                                                          org.omg.CORBA.portable.RemarshalException
    {
        if (Trc.enabled(1))
        {
            Trc.begin2(Trc.FINE, (self == null ? null : self.getClass()), (output == null ? null : output.getClass()), CLASS, "invoke:692");
        }
        ClientRequest request = (ClientRequest) output; // cast output
        // invoke it
        ClientResponse response = invoke(request);
        // Marshalled the request - PMI
        if (pmiServer != null)
        {
            // The elapsed time runs from the start time set in createRequest to the return of
            // invoke.
            long sys_time = System.currentTimeMillis();
            pmiServer.postRequestMarshalling(sys_time - request.getMarshalStartTime());
        }
        // look at it
        if (request.isOneWay())
        {
            // One-way calls have no reply stream, so the buffer is released and null returned.
            if (Trc.enabled(1))
            {
                Trc.complete(Trc.FINE, "one-way", CLASS, "invoke:707");
            }
            ((ClientRequestImpl) output).releaseBuffer();
            return null;
        }
        else if (response.isSystemException())
        {
            SystemException se = response.getSystemException();
            if (Trc.enabled())
            {
                Trc.warn("Received SystemException ", se, CLASS, "invoke:718");
            }
            // If a UnknownExceptionInfo service context (id 9) is present,
            // then generate UnknownException
            ServiceContext scon = response.getServiceContext(9);
            // This context holds an encapsulated Java Throwable that is rethrown wrapped in
            // UnknownException. If it cannot be read, the SystemException itself is thrown
            // instead.
            if (scon != null)
            {
                byte[] data = scon.getContextData();
                // If fetching the connection fails, conn stays null and the stream is built
                // without connection information.
                Connection conn = null;
                try
                {
                    conn = ((IIOPInputStream) response).getConnection();
                }
                catch (Throwable e)
                {
                    if (Trc.enabled())
                    {
                        Trc.warn("Caught Throwable ", e, CLASS, "invoke:732");
                    }
                    if (e instanceof ThreadDeath)
                    {
                        throw (ThreadDeath) e;
                    }
                }
                // keep connection info with InputStream
                CDRInputStream value_in = com.ibm.CORBA.iiop.ORB.createCDRInputStream((com.ibm.CORBA.iiop.ORB) orb,
                                                                                       data,
                                                                                       data.length,
                                                                                       conn);
                // Set the GIOP version of the stream from the response
                ((EncoderInputStream) value_in).setGIOPVersion(response.getGIOPMajor(), response.getGIOPMinor(), true);
            
                ((EncoderInputStream) value_in).setMode((byte) 1);
                // The encapsulation starts with its own byte-order flag, which must be consumed
                // before the value is read.
                value_in.consumeEndian();
                java.lang.Throwable ex = null;
                try
                {
                    ex = (java.lang.Throwable) value_in.read_value();
                    if (ex != null) {
                        if (Trc.enabled()) {
                            Trc.warn("Throwable from UnknownExceptionInfo ", ex, CLASS, "invoke:756");
                        }
                    }
                    // set the detailed message text in java.lang.Throwable to the value from SystemException
                    String msgText = se.getMessage();
                    // The SystemException's text replaces the detail message only when it is
                    // non-empty.
                    if ((msgText != null) && (msgText.length() > 0)) {
                        setDetailMessage(ex, msgText);
                    }
                } catch (ThreadDeath d) {
                    if (Trc.enabled()) {
                        Trc.warn("Caught ThreadDeath", d, CLASS, "invoke:771");
                    }
                    throw d;
                } catch (Throwable t) {
                    Trc.warn("Caught Throwable ", t, CLASS, "invoke:775");
                    throw se;
                }
                throw new UnknownException(ex);
            }
            // A MARSHAL with minor 0 may trigger one remarshal for partners that need old
            // repository ids. suidRetry is kept per delegate, not per request: 0 means not yet
            // tried, 1 means retried once, 2 means never again for this delegate.
            if (((se instanceof MARSHAL) && se.minor == 0) && (suidRetry < 2))
            {
                PartnerVersion pv = null;
                try
                {
                    pv = ((IIOPInputStream) response).getConnection();
                }
                catch (Exception e)
                {
                    Trc.warn(e, CLASS, "invoke:796");
                    suidRetry = 2;
                }
                if (pv != null)
                {
                    // The second MARSHAL with minor 0 after a retry, or any partner that does not
                    // need old ids, sets suidRetry to 2, so the exception is thrown from then on.
                    if ((suidRetry == 0) && PartnerVersionUtil.useOldRepID(pv.getPartnerMajor(), pv.getPartnerMinor()))
                    {
                        suidRetry = 1;
                        throw new RemarshalException();
                    }
                    else
                    {
                        suidRetry = 2;
                    }
                }
            }
            throw se;
        }
        else if (response.isUserException())
        {
            // The reply stream is handed to the stub, so the user exception id is peeked rather
            // than consumed.
            throw new org.omg.CORBA.portable.ApplicationException(response.peekUserExceptionId(), (InputStream) response);
        }
        else if (response.isLocationForward())
        {
            // we throw remarshal rather than settling for LocationForward which
            // would be translated to ApplicationException; with RemarshalException,
            // the stub retries the request
            throw new RemarshalException();
        }
        else
        {
            if (Trc.enabled(1))
            {
                Trc.complete(Trc.FINE, CLASS, "invoke:822");
            }
            // successful case
            ((ClientRequestImpl) output).releaseBuffer();
            return (InputStream) response;
        }
    } // invoke(org.omg.CORBA.Object, OutputStream)
    /**
     * Set the detailed message of the exception.
     */
    private void setDetailMessage(final java.lang.Throwable th,
                                  final String newMessage) {
        // The private detailMessage field of Throwable is written reflectively under a privileged
        // action, and its accessible flag is restored afterwards. Any failure, including a null
        // th, is only traced, and the exception keeps its own message.
        AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                try {
                    // set the detailed message text in java.lang.Throwable to the value from SystemException
                    Field msgField = Throwable.class.getDeclaredField("detailMessage"); //$NON-NLS-1$
                    boolean setAccessible = msgField.isAccessible();
                    msgField.setAccessible(true);
                    msgField.set(th, newMessage);
                    msgField.setAccessible(setAccessible);
                } catch (Exception e) {
                    Trc.warn("Caught Exception ", e, CLASS, "setDetailMessage:845"); //$NON-NLS-1$//$NON-NLS-2$
                }
                return null;
            }
        });
    }

    /**
     * Handle interception if needed, then rethrow a pending exception.
     */
    private void intercept(ClientRequest request,
                           ClientResponse response,
                           Throwable exception) throws ForwardRequest
    {
        InterceptorManager interceptorManager = (InterceptorManager) orb.getInterceptorManager();
        if (interceptorManager.haveClientInterceptors())
        {
            ClientRequestInfoImpl requestInfoImpl = ((ClientRequestImpl) request).getClientRequestInfo();
            requestInfoImpl.setReply(response);
            Throwable current = exception;
            // Each pass ends in a break unless an interceptor throws. The thrown exception then
            // becomes current, and receive_exception runs again with it.
            while (true)
            {
                // Remote system and user exceptions are taken from the reply so interceptors see
                // them. They do not set exception, so they are not rethrown at the end; the reply
                // still carries them.
                if (current == null && response != null)
                {
                    if (response.isSystemException())
                    {
                        current = response.getSystemException();
                    }
                    else if (response.isUserException())
                    {
                        current = response.getUserException();
                    }
                } // get proper exception from reply
                try
                {
                    if (current == null)
                    {
                        // A location-forward reply goes to receive_other with no forward object
                        // set.
                        if (response != null && response.isLocationForward())
                        {
                            requestInfoImpl.setLocationForward(null);
                            interceptorManager.iterateReceiveOther(requestInfoImpl);
                            break;
                        }
                        else if (request.isOneWay())
                        {
                            interceptorManager.iterateReceiveOther(requestInfoImpl);
                            break;
                        }
                        else
                        {
                            interceptorManager.iterateReceiveReply(requestInfoImpl);
                            break;
                        }
                    }
                    else
                    {
                        if (current instanceof ForwardRequest)
                        {
                            requestInfoImpl.setLocationForward(((ForwardRequest) current).forward);
                            interceptorManager.iterateReceiveOther(requestInfoImpl);
                            break;
                        }
                        else
                        {
                            requestInfoImpl.setException(current);
                            interceptorManager.iterateReceiveException(requestInfoImpl);
                            break;
                        }
                    }
                }
                catch (Throwable t)
                {
                    // An interceptor's SystemException inherits the completion status of a pending
                    // SystemException. After a user exception it is COMPLETED_YES, since the
                    // server finished the call.
                    if (current != null && t instanceof SystemException)
                    {
                        if (current instanceof SystemException)
                        {
                            ((SystemException) t).completed = ((SystemException) current).completed;
                        }
                        else if (current instanceof UserException)
                        {
                            ((SystemException) t).completed = CompletionStatus.COMPLETED_YES;
                        }
                    }
                    // an interceptor exception replaces the pending one
                    current = t;
                    // Setting exception makes the interceptor's exception the one rethrown after
                    // the loop.
                    exception = t;
                }
            } // while
        } // if is Global PI interceptors
        // SystemException and other RuntimeExceptions, and ForwardRequest, are rethrown unchanged;
        // anything else is wrapped in UNKNOWN with COMPLETED_MAYBE.
        if (exception != null)
        {
            if (exception instanceof java.lang.RuntimeException)
            {
                throw (java.lang.RuntimeException) exception;
            }
            else if (exception instanceof ForwardRequest) // sanity check
            {
                throw (ForwardRequest) exception;
            }
            else
            {
                Trc.warn(exception.toString(), exception, CLASS, "intercept:933");
                throw new UNKNOWN("Unexpected exception found while rethrowing pending exception " +
                                  "after processing client-side response interceptor: " + exception.getMessage(),
                                  1229127331, CompletionStatus.COMPLETED_MAYBE);
            }
        } // exception not null
    } // intercept
    /**
     * Consume the service contexts so that the connection knows whether or not
     * to use the CodeBase service context or not.
     */
    public final void consumeServiceContexts(ClientResponse response)
    {
        ServiceContext[] sc = response.getServiceContextList();
        // response must be an IIOPInputStream; the connection is null when no connection backs the
        // reply.
        Connection conn = ((IIOPInputStream) response).getConnection();
        // With the channel framework and a live connection nothing is consumed. With no connection
        // the contexts are still read, so the stream format can still switch.
        if (conn != null && orb.useChannelFramework())
            return; // bypass when the channel framework is used
        for (int i = 0; i < sc.length; i++)
        {
            switch (sc[i].getId())
            {
                case 6: // code base
                    {
                        // if this is a response, the connection will be non-null
                        byte[] csData = sc[i].getContextData();
                        if (conn != null)
                            conn.setCodeBaseRefByteArray(csData);
                        break;
                    }
                // The body is an encapsulation: a byte-order flag, a ushort stream format version,
                // then a ulong packing the partner major and minor.
                case 1229081874: // partner version and stream format
                    {
                        byte[] csData = sc[i].getContextData();
                        CDRInputStream is = orb.newInputStream(csData, csData.length);
                        is.consumeEndian();
                        short streamFormatVersion = is.read_ushort();
                        int foo = is.read_ulong();
                        short major = PartnerVersionUtil.unpackMajor(foo);
                        short minor = PartnerVersionUtil.unpackMinor(foo);
                        // Set the stream format regardless of fvd. This may
                        // require forcibly renegotiating the stream format over an
                        // established connection.
                        if (response instanceof com.ibm.rmi.iiop.IIOPInputStream)
                        {
                            ((com.ibm.rmi.iiop.IIOPInputStream) response).switchIfSchemaEnabled(streamFormatVersion);
                        } // if
                        if (conn != null)
                        {
                            // A packed value of 0 means the partner sent no version properties, so
                            // ORB11 with minor 0 is recorded until a later reply supplies real
                            // ones.
                            if (foo == 0)
                            {
                                // No version properties in the response: set
                                // default version properties on the connection.
                                // Later responses with version properties
                                // override them.
                                conn.setPartnerVersion(PartnerVersionUtil.getORB11(),
                                                       (short) 0,
                                                       streamFormatVersion);
                            }
                            else
                            {
                                conn.setPartnerVersion(major, minor, streamFormatVersion);
                            }
                        } //if
                        break;
                    }
                default:
                    break;
            } // switch
        } // for sc
    } // consumeServiceContexts
    ////////////////////////////// internal things
    /**
     * Create and return a <code>ClientRequest</code>.
     * 
     * @return ClientRequest
     */
    @Override
    public ClientRequest createRequest(org.omg.CORBA.Object self, // basis stub
                                       String operation, // method name
                                       boolean responseExpected)
    {
        return createRequest(self, operation, responseExpected, null);
    } // createRequest(org.omg.CORBA.Object, String, boolean)
    /**
     * <p>
     * Convenient support method for createRequest.
     * </p>
     * Returns null if the request cannot be created, remembering the cause.
     * 
     * @return ClientRequest
     */
    private ClientRequest createRequest(org.omg.CORBA.Object stub,
                                        IOR ior,
                                        String operation,
                                        boolean responseExpected,
                                        org.omg.CORBA.Request request_for_pi, // PI
                                        boolean isRetry)//PI
    {
        // Any Exception yields null instead of a throw. For TRANSIENT only its non-null cause is
        // recorded, otherwise the exception itself. initial_Cause is not reset between calls, so
        // the cause used by the public createRequest is the latest one recorded.
        ClientRequest req = null;
        try
        {
            if (WLMClient != null)
            {
                req = _createRequest_WLM(stub, ior, operation, responseExpected, request_for_pi, isRetry); //PI
            }
            else
            {
                req = _createRequest(stub, ior, operation, responseExpected, request_for_pi);
            }
        }
        catch (Exception e)
        {
            Trc.warn(e.toString(), " for ", ior, CLASS, "createRequest:1062");
            if (e instanceof org.omg.CORBA.TRANSIENT)
            {
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    this.initial_Cause = cause;
                }
            }
            else
            {
                this.initial_Cause = e;
            }
        }
        return req;
    } // createRequest(org.omg.CORBA.Object, IOR, String, boolean, org.omg.CORBA.Request, boolean)
    /**
     * Obtains the target IOR to use in the next request to the object
     * represented by the passed stub and creates the request. If a retry is
     * pending for the current thread, its retry IOR and retry count are used.
     * 
     * @return ClientRequest
     */
    @Override
    public ClientRequest createRequest(org.omg.CORBA.Object stub,
                                       String operation,
                                       boolean responseExpected,
                                       org.omg.CORBA.Request request_for_pi)
    { //PI start
        if (Trc.enabled(1))
        {
            Trc.begin2(Trc.FINE, (stub == null ? null : stub.getClass()), operation, CLASS, "createRequest:1109");
        }
        int retry_cnt = 0;
        // The default target is the field locatedIOR; the per-thread WLM IOR is consulted inside
        // _createRequest_WLM.
        IOR ior = locatedIOR;
        boolean isRetry = false;
        // A request is cached for this thread only if invoke() asked for a retry.
        ClientRequest request = (ClientRequest) threadCache.remove(Thread.currentThread());
        // A cached request means invoke asked for a retry on this thread. Its retry IOR and retry
        // count carry over to the new request.
        if (null != request) // PI
        { // retrieve last request from this thread cache
            retry_cnt = request.getRetryCount();
            ior = request.getRetryIOR(); // get retry ior
            isRetry = true;
        }
        ClientRequest ret = createRequest(stub, ior, operation, responseExpected, request_for_pi, isRetry);
        // If the located or retry IOR fails, the initial ior is tried once more, even when it is
        // the same IOR. Two failures end in TRANSIENT with COMPLETED_NO.
        if (ret == null)
        { // try original ior
            if (Trc.enabled(1))
            {
                Trc.info(Trc.FINE, "retry with ior ", this.ior, CLASS, "createRequest:1135");
            }
            ret = createRequest(stub, this.ior, operation, responseExpected, request_for_pi, isRetry);
        }
        if (ret == null)
        {
            org.omg.CORBA.TRANSIENT exception = new org.omg.CORBA.TRANSIENT("initial and forwarded IOR inaccessible",
                                                                            1229127175,
                                                                            CompletionStatus.COMPLETED_NO);
            if (this.initial_Cause != null)
            {
                exception.initCause(this.initial_Cause);
            }
            throw exception;
        }
        ret.setRetryCount(retry_cnt);  // PI
            if (pmiServer != null) {
                // This value will get reset for every re-marshalling.
                //This case gets hit each time the client creates a request, so
                //it may be hit several times...but each resetting makes the PMI
                //data a little more accurate...
                ret.setMarshalStartTime(System.currentTimeMillis());
            }
            if (Trc.enabled(1)) {
                Trc.complete(Trc.FINE, CLASS, "createRequest:1160");
            }
            return ret;
    }
    /**
     * Release a server reply. Actually, does nothing.
     */
    @Override
    public final void releaseReply(ClientResponse response,
                                   String ops,
                                   Exception ex) throws WrongTransaction,
                                                        SystemException
    {
    }
    /**
     * Used by co-resident servers. Does nothing.
     */
    @Override
    public void releaseReply(org.omg.CORBA.Object self,
                             InputStream input)
    {
    }
    /**
     * Compare objects for equivalence. Just uses the IOR's.
     * 
     * @return boolean
     */
    @Override
    public final boolean is_equivalent(org.omg.CORBA.Object self,
                                       org.omg.CORBA.Object other)
    {
        if (Trc.enabled(1)) {
            Trc.begin2(Trc.FINEST, self == null ? null : self.getClass(), other == null ? null : other.getClass(), CLASS, "is_equivalent:1212");
        }
        if (other == null) {
            if (Trc.enabled(1)) {
                Trc.complete(Trc.FINEST, "false", CLASS, "is_equivalent:1216");
            }
            return false;
        }
        ObjectImpl impl;
        // A DynamicStub is unwrapped to its stub; any other object must be an ObjectImpl.
        if (other instanceof DynamicStub) {
            impl = ((DynamicStub) other).getStub();
        } else {
            impl = (ObjectImpl) other;
        }
        ClientSubcontract sc = (ClientSubcontract) impl._get_delegate();
        if (sc == this) {
            if (Trc.enabled(1)) {
                Trc.complete(Trc.FINEST, "true", CLASS, "is_equivalent:1229");
            }
            return true;
        }
        if (!(sc instanceof ClientDelegate)) {
            if (Trc.enabled(1)) {
                Trc.complete(Trc.FINEST, "false", CLASS, "is_equivalent:1234");
            }
            return false;
        }
        // Both sides compare their initial IORs, not their located ones.
        boolean retVal = ior.isEquivalent(sc.marshal());
        if (Trc.enabled(1)) {
            Trc.complete(Trc.FINEST, String.valueOf(retVal), CLASS, "is_equivalent:1240");
        }
        return retVal;
    } // is_equivalent
    /**
     * Object's hash method. Uses the IOR's hash.
     * 
     * @return int
     */
    @Override
    public final int hash(org.omg.CORBA.Object o,
                          int maximum)
    {
        // For example, a string hash of -12345 with maximum 9 becomes 12345 % 10 = 5. A negative
        // maximum is treated as 0.
        int hash_value = ior.stringify().hashCode();
        if (maximum < 0)
            maximum = 0;
        if (hash_value < 0)
            hash_value = -hash_value;
        return hash_value % (maximum + 1);
    } // hash
    /**
     * Obj ref duplication is done on the stub end of things, so this doesn't
     * actually do anything.
     * 
     * @return org.omg.CORBA.Object
     */
    @Override
    public final org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self)
    {
        return self;
    }
    @Override
    public final void release(org.omg.CORBA.Object self)
    {
        //does nothing
    }
    /**
     * Create a <code>RequestImpl</code> for the given operation, arguments and
     * result.
     * 
     * @return Request
     */
    @Override
    public final Request create_request(org.omg.CORBA.Object self,
                                        Context ctx,
                                        String operation,
                                        NVList arg_list,
                                        NamedValue result)
    {
        return new RequestImpl(orb, self, ctx, operation, arg_list, result, null, null);
    }
    /**
     * Create a <code>RequestImpl</code> described with only an operation name.
     * </p>
     * Same as create_request except that arguments, context, result and
     * exceptions are missing.
     * 
     * @return Request
     */
    @Override
    public Request request(org.omg.CORBA.Object obj, String operation)
    {
        if (Trc.enabled(1))
        {
            Trc.begin2(Trc.FINE, (obj == null ? null : obj.getClass()), operation, CLASS, "request:1329");
        }
        if (Trc.enabled(1))
        {
            Trc.complete(Trc.FINE,CLASS, "request:1332");
        }
        return new RequestImpl(orb, obj, null, operation, null, null, null, null);
    }

    /**
     * <p>
     * Returns a reference to the ORB that this client subcontract uses.
     * </p>
     * 
     * @return org.omg.CORBA.ORB
     */
    @Override
    public final org.omg.CORBA.ORB orb(org.omg.CORBA.Object self)
    {
        return orb;
    }
    /**
     * <p>
     * Create a <code>RequestImpl</code>.
     * </p>
     * This version has exceptions and ContextList.
     * 
     * @return Request
     */
    @Override
    public final Request create_request(org.omg.CORBA.Object self,
                                        Context ctx,
                                        String operation,
                                        NVList parameters,
                                        NamedValue returns,
                                        ExceptionList exceptions,
                                        ContextList ctxlist)
    {
        return new RequestImpl(orb, self, ctx, operation, parameters, returns, exceptions, ctxlist);
    }
    /**
     * <p>
     * Obtains the interface definition object for the <code>Object</code> by
     * sending an "_interface" request. The request is sent again after a
     * RemarshalException.
     * </p>
     * 
     * @return org.omg.CORBA.Object
     */
    @Override
    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self)
    {
        if (Trc.enabled(1)) {
            Trc.begin1(Trc.FINEST, self == null ? null : self.getClass(), CLASS, "get_interface_def:1388");
        }
        ClientRequest request = createRequest(self, "_interface", false);
        try {
            ClientResponse response = invoke(request);
            if (response.isSystemException()) {
                throw response.getSystemException();
            }
            if (Trc.enabled(1)) {
                Trc.complete(Trc.FINEST, CLASS, "get_interface_def:1401");
            }
            return response.read_Object(); // read out return object
        } catch (RemarshalException e) {
            if (Trc.enabled()) {
                Trc.warn(e.toString(), CLASS, "get_interface_def:1407");
            }
        }
        // recover from remarshal
        return get_interface_def(self);
    }
    /**
     * Helper function to identify whether this object is an instance of the
     * given repository id, judging by the IOR type id and the stub's ids.
     * 
     * It need not be accurate since it will be backed up by a remote check.
     * 
     * @return boolean
     */
    protected final boolean is_a_byRepid(org.omg.CORBA.Object self, String repId)
    {
        String[] implIdarray = ((org.omg.CORBA.portable.ObjectImpl) self)._ids();
        // self must be an ObjectImpl. The IOR type id is checked before the stub's own ids.
        if (repId.equals(ior.getTypeId()))
            return true;
        for (int i = 0; i < implIdarray.length; ++i) {
            if (repId.equals(implIdarray[i]))
                return true;
        }
        return false;
    }
    /**
     * <p>
     * Tests whether this object is basically the same as the interface
     * identified by a particular RepositoryId.
     * </p>
     * Uses is_a_byRepid first, else does a remote call is_a_byServer.
     * 
     * @return boolean
     */
    @Override
    public boolean is_a(org.omg.CORBA.Object self, String repId)
    {
        if (Trc.enabled(1)) {
            Trc.begin2(Trc.FINEST, repId, self == null ? null : self.getClass(), CLASS, "is_a:1444");
        }
        if (is_a_byRepid(self, repId)) {
            if (Trc.enabled(1)) {
                Trc.complete(Trc.FINEST, "true", CLASS, "is_a:1451");
            }
            return true;
        }
        //Perform a remote call.
        boolean result = is_a_byServer(self, repId);
        if (Trc.enabled(1)) {
            Trc.complete(Trc.FINEST, String.valueOf(result), CLASS, "is_a:1457");
        }
        return result;
    }

    /**
     * <p>
     * Actual request type helper method for "is_a".
     * </p>
     * "over-the-wire" is_a.
     * 
     * @return boolean
     */
    protected final boolean is_a_byServer(org.omg.CORBA.Object self, String repId)
    {
        // First check if these parameters are in the cache already
        int destIndex = isACache.indexOf(repId);
        // isACache is static, so a repository id has the same index in every delegate, while the
        // true and false index lists belong to this delegate.
        if (destIndex > -1) {
            // check if this repId returned true previously
            for (int i = 0; i < numTrues; i++) {
                if (destIndex == isATrues[i]) {
                    if (Trc.enabled(1)) {
                        Trc.info(Trc.FINEST, "cached true", CLASS, "is_a_byServer:1475");
                    }
                    return true;
                }
            }
            // check cached results for false result
            for (int i = 0; i < numFalses; i++) {
                if (destIndex == isAFalses[i]) {
                    if (Trc.enabled(1)) {
                        Trc.info(Trc.FINEST, "cached false", CLASS, "is_a_byServer:1482");
                    }
                    return false;
                }
            }
        }
        // not in the cache so commit an over-the-wire and try again
        ClientRequest request = createRequest(self, "_is_a", false);
        request.write_string(repId); // write parameter
        try {
            ClientResponse response = invoke(request);
            if (response.isSystemException()) {
                throw response.getSystemException();
            }
            boolean retVal = response.read_boolean();
            // Only a successful reply is cached; system exceptions are thrown and nothing is
            // recorded.
            addDestStringToCache(repId,retVal,destIndex);
            return retVal;
        } catch (RemarshalException e) {
            if (Trc.enabled()) {
                Trc.warn(e.toString(), CLASS, "is_a_byServer:1507");
            }
        }
        // After a remarshal is_a runs again, so the local id check is repeated before a new remote
        // call.
        return is_a(self, repId); // recover from remarshal
    }
    private void addDestStringToCache(String destString,boolean result,int destIndex) {
        // -1 means the id was not in the shared cache, so it is appended and its index is the last
        // position.
        if (destIndex == -1) {  // new string, add to the cache
            isACache.addElement(destString);
            destIndex = isACache.size()-1;
        }

        if (result) {  // store the result in one of the two arrays
            synchronized (syncObjectTrue) {

                if (numTrues == isATrues.length) {
                    // Growth is by half plus one: 10 entries become 16, then 25.
                    int temp[] = new int[(numTrues * 3 / 2) + 1];
                    System.arraycopy(isATrues, 0, temp, 0,isATrues.length);
                    isATrues = temp;  // increase size of array
                }
                isATrues[numTrues++] = destIndex;
            }
        } else {
            synchronized (syncObjectFalse) {
               if (numFalses == isAFalses.length) {
                   int temp[] = new int[(numFalses * 3 / 2) + 1];
                    System.arraycopy(isAFalses, 0, temp, 0,isAFalses.length);
                    isAFalses = temp; // increase size of array
                }
                isAFalses[numFalses++] = destIndex;
            }
        }
    }

    /**
     * Inquire on the implementation state of the server represented by the
     * object. OBJECT_NOT_EXIST and OBJ_ADAPTER are reported as non-existent.
     * 
     * @return boolean
     */
    @Override
    public boolean non_existent(org.omg.CORBA.Object self)
    {
        if (Trc.enabled(1)) {
            Trc.begin1(Trc.FINEST, self == null ? null : self.getClass(), CLASS, "non_existent:1563");
        }
        try {
            // OBJECT_NOT_EXIST and OBJ_ADAPTER mean non-existent whether they arrive in the reply
            // or are thrown. Other system exceptions are recorded and rethrown.
            ClientResponse response = invoke(createRequest(self, "_non_existent", false));
            if (response.isSystemException()) {
                SystemException se = response.getSystemException();
                if (se instanceof OBJECT_NOT_EXIST) {
                    if (Trc.enabled()) {
                        Trc.warn(se.toString(), CLASS, "non_existent:1575");
                    }
                    return true;
                } else if (se instanceof OBJ_ADAPTER) {
                    if (Trc.enabled()) {
                        Trc.warn(se.toString(), CLASS, "non_existent:1581");
                    }
                    return true;
                } else {
                    Trc.ffdc(se, CLASS, "non_existent:1585");
                    throw se;
                }
            } else {
                boolean retVal = response.read_boolean();
                if (Trc.enabled(1)) {
                    Trc.complete(Trc.FINEST, String.valueOf(retVal), CLASS, "non_existent:1591");
                }
                return retVal;
            }
        } catch (org.omg.CORBA.portable.RemarshalException e) {
            if (Trc.enabled()) {
                Trc.warn(e.toString(), CLASS, "non_existent:1596");
            }
            // A remarshal repeats the whole call; createRequest picks up the cached retry target.
            boolean retVal = non_existent(self);
            if (Trc.enabled(1)) {
                Trc.complete(Trc.FINEST, String.valueOf(retVal), CLASS, "non_existent:1600");
            }
            return retVal;
        } catch (SystemException e) {
            if (e instanceof OBJECT_NOT_EXIST) {
                if (Trc.enabled()) {
                    Trc.warn(e.toString(), CLASS, "non_existent:1607");
                }
                return true;
            } else if (e instanceof OBJ_ADAPTER) {
                if (Trc.enabled()) {
                    Trc.warn(e.toString(), CLASS, "non_existent:1613");
                }
                return true;
            } else {
                Trc.ffdc(e, CLASS, "non_existent:1617");
                throw e;
            }
        }
    }
    /**
     * <p>
     * Create a request for the operation identified by <code>operation</code>.
     * </p>
     * This method is part of the Dynamic Invocation Interface. See the
     * CORBA/IIOP specifications for more information.
     * 
     * @return OutputStream
     */
    @Override
    public OutputStream request(org.omg.CORBA.Object self,
                                String operation,
                                boolean responseExpected)
    {
        if (Trc.enabled(1)) {
            Trc.begin2(Trc.FINEST, operation, self == null ? null : self.getClass(), CLASS, "request:1652");
        }
        if (Trc.enabled(1)) {
            Trc.complete(Trc.FINEST, CLASS, "request:1655");
        }
        return (OutputStream) createRequest(self, operation, !responseExpected);
    }
    /**
     * Simply return false as this class simply represents a subcontract.
     * 
     * @return boolean
     */
    @Override
    public boolean is_local(org.omg.CORBA.Object self)
    {
        if (Trc.enabled(1)) {
            Trc.begin1(Trc.FINEST, self == null ? null : self.getClass(), CLASS, "is_local:1677");
        }
        if (Trc.enabled(1)) {
            Trc.complete(Trc.FINEST, "false", CLASS, "is_local:1680");
        }
        return false;
    }
    /**
     * Tells the ORB whether or not this is a CallbackSubcontract.
     * 
     * @return boolean
     */
    @Override
    public boolean isClientCallback()
    {
        return false;
    }
    /**
     * Return codebase string from IOR.
     * 
     * @return String
     */
    @Override
    public final String get_codebase(org.omg.CORBA.Object self)
    {
        if (Trc.enabled(1)) {
            Trc.begin1(Trc.FINEST, self == null ? null : self.getClass(), CLASS, "get_codebase:1706");
        }
        String result = null;
        if (ior != null) {
            result = ior.getCodebase();
        }
        if (Trc.enabled(1)) {
            Trc.complete(Trc.FINEST, result, CLASS, "get_codebase:1715");
        }
        return result;
    }
    /**
     * Return the <code>stringified</code> representation of the delegate.
     * 
     * @return String
     */
    @Override
    public final String toString()
    {
        // Returns null while no ior is set.
        String result;
        if (ior != null)
        {
            result = ior.stringify();
        }
        else
        {
            result = null;
        }
        return result;
    }
    // ///////////////////////////////////////////////////////////////////////////
    // Methods used privately
    //
    /** locate - domain must be synchronized */
    private final synchronized IOR locate(ClientGIOP clientGIOP, IOR initialIOR)
    {
        // Synchronized, so concurrent callers send at most one LocateRequest per arming of
        // needLocateRequest. isDirect becomes true when the located IOR equals the initial one;
        // from then on setOrb, invoke and _createRequest stop re-arming locate requests.
        if (needLocateRequest)
        {
            isDirect = false;
            locatedIOR = clientGIOP.locate(initialIOR, this);
            isDirect = initialIOR.isEquivalent(locatedIOR);
            needLocateRequest = false;
            return locatedIOR;
        }
        // Without a pending locate, the IOR passed in is used as-is, even if locatedIOR differs.
        return initialIOR;
    }
    /**
     * Ordinary ClientRequest creation cycle. Sends a LocateRequest first if
     * required and retries retryable failures.
     * 
     * @return ClientRequest
     */
    private final ClientRequest _createRequest(org.omg.CORBA.Object stub,
                                               IOR initialIOR,
                                               String operation,
                                               boolean responseExpected,
                                               org.omg.CORBA.Request request_for_pi)
    {
        ClientGIOP clientGIOP = orb.getClientGIOP();
        int i = 0;
        // At most requestRetriesCount + 1 attempts are made; with a count of 2 the attempts are i
        // = 0, 1 and 2, and the third failure is thrown. The INTERNAL below is reached only when
        // the count is negative and the loop never runs.
        while (i <= requestRetriesCount)
        {
            try
            {
                if (needLocateRequest)
                {
                    initialIOR = locate(clientGIOP, initialIOR);
                }
                return clientGIOP.createRequest(initialIOR, operation, responseExpected, stub, this, request_for_pi);
            }
            catch (RuntimeException e)
            {
                if ((i < requestRetriesCount) && exceptionIsRetryable(e))
                {
                    if (Trc.enabled()) {
                        Trc.warn(e.toString(), CLASS, "_createRequest:1771");
                    }
                    // A retryable failure re-arms the locate request unless the target is known to
                    // be direct.
                    needLocateRequest = !isDirect && orb.getLocateRequest();
                    if (requestRetriesDelay > 0)
                    {
                        if (Trc.enabled())
                        {
                            Trc.warn("Sleeping: Delay(" + requestRetriesDelay + ")", CLASS, "_createRequest:1777");
                        }
                        _CDSleep(requestRetriesDelay);
                    }
                    ++i;
                }
                else
                {
                    if (Trc.enabled()) {
                        Trc.ffdc(e, CLASS, "_createRequest:1786");
                    }
                    throw e;
                }
            }
        }
        INTERNAL ie = new INTERNAL("Reached unreachable code: requestRetriesCount=" + requestRetriesCount);
        Trc.ffdc(ie, CLASS, "_createRequest:1796");
        throw ie;
    }
    /**
     * * GROUP_INFO_SERVICE
     * <p>
     * This is like _createRequest except it handles remote retries for objects
     * using the group service.
     * <p>
     * If isRetry is false, the next group member is obtained from the WLM and
     * stored in piCurrent. If no target is found, targetIOR is used. When
     * creating the request fails, the WLM is asked for another target.
     * 
     * @return ClientRequest
     * @param stub
     *            The org.omg.CORBA.Object that this call is being made to.
     * @param targetIOR
     *            The IOR of the first attempt of the call.
     * @param operation
     *            The method name.
     * @param responseExpected
     *            If false then it represents a oneway method.
     * @param request_for_pi
     *            A CORBA Request object. This is null if the call did not
     *            arrive here using the CORBA Request interface. PI
     * @param isRetry
     *            This is true if this call is the result of an exception
     *            occurence.
     */
    private final ClientRequest _createRequest_WLM(org.omg.CORBA.Object stub,
                                                   IOR targetIOR,
                                                   String operation,
                                                   boolean responseExpected,
                                                   org.omg.CORBA.Request request_for_pi,
                                                   boolean isRetry)
    {
        if (Trc.enabled(1)) {
            Trc.begin2(Trc.FINEST, "operation=", operation, "targetIOR=", targetIOR.stringify(), CLASS, "_createRequest_WLM:1809");
        }
        int case_no = REQUEST; //init
        Exception initialEx = null;
        ClientRequest request = null;
        ClientGIOP clientGIOP = orb.getClientGIOP();
        IOR targetIOR1 = piCurrent.getIOR(this);
        // if not a retry, then choose from group
        if (!isRetry)
        {
            // On a first attempt the WLM picks the next group member, starting from the thread's
            // IOR or from locatedIOR. The pick is stored in piCurrent even when null.
            if (targetIOR1 != null)
            { // choose from group
                targetIOR1 = WLMClient.getNextTarget(this, targetIOR1);
            }
            else
            { // set group IOR to context of this request
                targetIOR1 = WLMClient.getNextTarget(this, locatedIOR);
            }
            piCurrent.setIOR(this, targetIOR1);
        } //isRetry
        // On a retry the thread's IOR from piCurrent takes precedence over targetIOR; targetIOR is
        // the fallback whenever no member was found.
        if (targetIOR1 == null)
        {
            targetIOR1 = targetIOR;
            
        }
        // REQUEST moves to END on success. A failed create moves to HANDLE_EXCEPTION, which asks
        // the WLM for a new target given the failed one. A null target ends the loop.
        while (case_no != END)
        {
            // The state and target are saved before the switch so the catch can tell which step
            // failed, and which IOR failed.
            int current_case_no = case_no;
            IOR current_targetIOR = targetIOR1;
            try
            {
                switch (current_case_no)
                {
                    case REQUEST:
                        {
                            request = clientGIOP.createRequest(targetIOR1,
                                                               operation,
                                                               responseExpected,
                                                               stub,
                                                               this,
                                                               request_for_pi);
                            case_no = END;
                            initialEx = null;
                            break; // end of REQUEST case
                        }
                    case END:
                        {
                            break; // end of END case
                        }
                    // The retry exception handler
                    case HANDLE_EXCEPTION:
                        {
                            // Clearing the target first means that if handleRemoteException
                            // throws, targetIOR1 is null and the catch ends the loop. A throw from
                            // locate after a target was chosen goes back to HANDLE_EXCEPTION.
                            targetIOR1 = null;
                            targetIOR1 = WLMClient.handleRemoteException(this,
                                                                         current_targetIOR,
                                                                         (SystemException) initialEx);
                            // The WLM decided not to retry.
                            if (targetIOR1 == null)
                            {
                                case_no = END;
                                break;
                            }
                            // Reenters in the new IOR
                            needLocateRequest = !isDirect && orb.getLocateRequest();
                            if (needLocateRequest)
                            {
                                locatedIOR = locate(clientGIOP, targetIOR1);
                                targetIOR1 = locatedIOR;
                            }
                            piCurrent.setIOR(this, targetIOR1);
                            case_no = REQUEST;
                            break; // end of HANDLE_EXCEPTION
                        }
                } // case_no switch
            }// try
            catch (SystemException e)
            {
                initialEx = e;
                case_no = (current_case_no == HANDLE_EXCEPTION && targetIOR1 == null) ? END : HANDLE_EXCEPTION;
            }
        }// while
        // If no request was made, the last SystemException is thrown; the caller turns it into
        // null and falls back to the initial ior.
        if (request == null && initialEx != null)
        {
            throw (SystemException) initialEx;
        }
        if (Trc.enabled(1)) {
            Trc.complete(Trc.FINEST, "operation=", operation, CLASS, "_createRequest_WLM:1882");
        }
        return request;
    }
    private void _CDSleep(int delay)
    {
        try
        {
            // An interrupt is traced and the retry goes on; Thread.sleep has cleared the
            // interrupted status by then.
            Thread.sleep(delay);
        }
        catch (java.lang.InterruptedException e)
        {
            if (Trc.enabled())
            {
                Trc.warn("Interrupted Sleep", e.toString(), CLASS, "_CDSleep:1898");
            }
        }
    }
    private static boolean exceptionIsRetryable(RuntimeException e)
    {
        // Only failures known not to have reached the servant are retried: COMPLETED_NO together
        // with COMM_FAILURE, TRANSIENT or NO_RESOURCES.
        return (e instanceof SystemException) && (((SystemException) e).completed == CompletionStatus.COMPLETED_NO) && ((e instanceof COMM_FAILURE) || (e instanceof TRANSIENT) || (e instanceof NO_RESOURCES));
    }
}
