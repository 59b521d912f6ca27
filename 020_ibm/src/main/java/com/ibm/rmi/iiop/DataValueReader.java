/*
 * Base class for the ORB's GIOP input streams. It holds the state that the concrete readers share:
 * code sets and their converters, GIOP and partner versions, value-type chunking flags, the
 * code-base reference and the stream class loader. It declares the primitive, array and value read
 * operations as abstract. Most version and code-set getters resolve their value from the
 * Connection on first use and cache it in a field whose -1 or 0 means "not yet known". newObjRef
 * turns an IOR read from the stream into an object reference: it tries a local object first, then
 * a stub class, then a generic stub. Static thread-locals pair pushes and pops of class loaders
 * across nested reads on one thread.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.ras.Trc;
import com.ibm.jtc.orb.map.DataValueListEntry;
import com.ibm.jtc.orb.map.Value;
import com.ibm.jtc.orb.map.WeakDataValueListEntry;
import com.ibm.jtc.orb.nio.Aligner;
import com.ibm.jtc.orb.nio.BufferHandler;
import com.ibm.org.omg.CORBA._ObjectStub;
import com.ibm.org.omg.SendingContext.CodeBase;
import com.ibm.rmi.Profile;
import com.ibm.rmi.SubcontractRegistry;
import com.ibm.rmi.corba.TypeCodeImpl;
import com.ibm.rmi.io.ValueHandlerImpl;
import com.ibm.rmi.util.ClassInfo;
import com.ibm.rmi.util.Interop;
import com.ibm.rmi.util.JVMVersionCheck;
import com.ibm.rmi.util.LoaderRetriever;
import com.ibm.rmi.util.LoaderRetrieverFactory;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.Store;
import com.ibm.rmi.util.TreeStore;
import com.ibm.rmi.util.Utility;
import com.ibm.wsspi.buffermgmt.WsByteBuffer;
import com.ibm.wsspi.buffermgmt.WsByteBufferUtils;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DataInputStream;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Principal;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.ValueInputStream;
import org.omg.PortableServer.Servant;
import org.omg.stub.java.rmi._Remote_Stub;

import sun.reflect.CallerSensitive;

/**
 * Implements PartnerVersion through the cached getPartnerMajor, getPartnerMinor and
 * getPartnerExtended below, which subclasses and PartnerVersionUtil checks rely on.
 */
public abstract class DataValueReader implements DataInputStream, ValueInputStream, PartnerVersion {

    private static final String CLASS = DataValueReader.class.getName();

    protected EncoderInputStream encoderStream;
    protected org.omg.CORBA.ORB orb;

    /**
     * -1 means the code set is not yet resolved, so getTcsC and getTcsW will ask the Connection;
     * setCodeSets may overwrite both at any time.
     */
    int tcsChar = -1;
    int tcsWChar = -1;
    TcsToCharConverter tcsCConverter = null;
    TcsToCharConverter tcsWConverter = null;
    /**
     * One shared zero-length array that callers can return instead of allocating a new one for
     * empty sequences.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    boolean littleEndian;

    static final String kReadMethod = "read";

    /**
     * The largest block length allowed: 2147483647 - 255 = 2147483392. blockLength starts at this
     * value until setBlockLength changes it.
     */
    static final int maxBlockLength = Integer.MAX_VALUE - 255;
    long blockLength = maxBlockLength;

    /**
     * One static instance shared by every stream, so its popLudcl flag is also shared by all users
     * of this marker.
     */
    public static final Serializable PENDING_READ = new PendingReadMarker();

    // Cache for type ids that miss their stubs so that we don't try to load them again
    static Set missStubCache = Collections.synchronizedSet(new HashSet());

    /**
     * Holds the TypeCodeImpl objects recorded by addTypeAtPosition, keyed by their stream
     * position, so that getTypeAtPosition can find them again.
     */
    Store typeStore = new TreeStore();

    // boolean indicating collocation
    boolean collocated = false;

    //A table used to keep track of value types so as to handle marshalling of cyclical structures.
    IdentityHashMap deepCopyMap = new IdentityHashMap();
    // Serializable fields info for this stream
    HashMap serializedFieldsInfo = new HashMap();

    /**
     * A code base server for this stream
     */

    IOR codeBaseServerIOR = null;
    /**
     * Raw encapsulated IOR bytes, kept only when no Connection exists at setCodeBaseRefBytes time;
     * getCodeBaseRef decodes them on first use.
     */
    WsByteBuffer[] codeBaseServerIORBytes = null;
    FVDCodeBaseDelegate cbDelegate = null;

    /*
     * Value type for end flag
     */
    int end_flag = 0;
    /**
     * The value type indirection
     */
    int valueIndirection = 0;

    /*
     * Boolean flag to indicate the start of a chunk
     */
    boolean isChunked = false;
    /**
     * Only read back through getPrevIsChunked here; subclasses set it alongside isChunked.
     */
    boolean prevIsChunked = false;

    /*
     * Flag to indicate an end tag for the value
     */
    boolean customStreamEnd = false;

    /*
     * Flag to indicate the level of the custom marshal
     */
    int customStreamLevel = 0;
    /**
     * Stays null until a subclass creates it, so code that reads it must check for null first.
     */
    Stack customStreamStack = null;

    /*
     * Cached result of the partner's old SUID check (-1 = not yet checked)
     */
    int oldSUID = -1;

    /*
     * Value handler
     */
    ValueHandlerImpl valueHandler = null;

    /*
     * Connection types
     */

    public static final byte CON_TYPE_UNSPECIFIED = 0;
    public static final byte CON_TYPE_CLIENT = 1;
    public static final byte CON_TYPE_SERVER = 2;
    /**
     * Chooses which MARSHAL minor code raiseWCharMarshal throws; it stays unspecified until
     * setConnectionType is called.
     */
    byte connectionType = CON_TYPE_UNSPECIFIED;

    byte GIOPMajor = 1;
    byte GIOPMinor = 2;
    /**
     * True for GIOP 1.0 and 1.1; setGIOPVersion keeps it in step with fragmentable.
     */
    boolean preGIOP12_CDR = false;
    /**
     * -1 marks an unread partner version. The getters fill each field from the Connection, or with
     * 0 when there is none, and cache that value.
     */
    short partnerMajor = -1;
    short partnerMinor = -1;
    short partnerExtended = -1;
    /**
     * 0 means unknown. getStreamFormatVersion keeps asking the Connection while the value is still
     * 0.
     */
    byte streamFormatVersion = 0;
    boolean fragmentable = false;

    /*
     * The code base that is associated with this stream
     */
    CodeBase runTimeCodeBase = null;

    /*
     * The following fields constitute the information about the
     * value that is determined during the reading of the tag
     * and the associated value type modeling information
     */

    String repositoryIDString = null;
    /**
     * Set while a value tag and its type information are read, and exposed through
     * getRepositoryIDString and getValueClass.
     */
    Class valueClass = null;

    ClassLoader streamClassLoader = null;
    /**
     * A ClassNotFoundException recorded during reading, kept for callers to inspect through
     * getClassNotFound rather than thrown at once.
     */
    ClassNotFoundException classNotFound = null;

    /**
     * Binds the stream to its encoder and empties this thread's class-loader stack, so loaders
     * left by an earlier read on the same thread are not reused; recurseCounter is not reset here.
     */
    DataValueReader(EncoderInputStream encoderStream) {
        this.encoderStream = encoderStream;
        // Drop any class loaders left on this thread's stack
        Stack stack = (Stack) threadLocalStack.get();
        if (!stack.empty()) {
            if (Trc.enabled(2)) {
                Trc.info(Trc.FINEST, "Clearing the stack.", CLASS, "DataValueReader:234");
            }
            stack.removeAllElements();
        }
    }

    /**
     * An abstract method to get the current offset in the buffer
     */
    abstract public int get_offset();

    abstract public int getSize();

    abstract public boolean isAtEnd();

    abstract public Interop getInterop();

    abstract public int getValueIndirection();

    abstract public void setValueIndirection(int indirection);

    abstract public void toAlign(Aligner aligner, int boundary);

    abstract public void skip(int number);

    abstract public int getBufferStart();

    abstract public int getBufferIndex();

    abstract public void closeBuffer();

    abstract public void close() throws IOException;

    abstract public Connection getConnection();

    public int getCharCodeSet() {
        return tcsChar;
    }

    public int getWCharCodeSet() {
        return tcsWChar;
    }

    /**
     * Replaces both code sets and drops the cached converters, so the next getTcsCConverter or
     * getTcsWConverter builds a converter for the new sets.
     */
    public void setCodeSets(int char_TCS, int wchar_TCS) {
        tcsChar = char_TCS;
        tcsWChar = wchar_TCS;
        tcsCConverter = null;
        tcsWConverter = null;
    }

    /**
     * Returns the char code set, resolving it once from the Connection. Without a connection it
     * caches the default 0x00010001. A connection result of 0 is cached as 0, and getTcsCConverter
     * then maps it to the same default.
     */
    public int getTcsC() {
        if (tcsChar != -1)
            return tcsChar;

        Connection con = getConnection();
        if (con != null)
            tcsChar = con.getCharCodeSet();
        else
            tcsChar = 0x00010001;
        return tcsChar;
    }

    /**
     * Returns the wchar code set. Without a connection it caches 0x00010100. With a connection, a
     * result of 0 is replaced by the ORB's wchar default when that is non-zero. This requires orb
     * to be this package's ORB.
     */
    public int getTcsW() {
        if (tcsWChar != -1)
            return tcsWChar;

        Connection con = getConnection();
        if (con != null) {
            tcsWChar = con.getWCharCodeSet();
            if (tcsWChar == 0) {
                if (((ORB) orb).getWCharDefault() != 0)
                    tcsWChar = ((ORB) orb).getWCharDefault();
            }
        } else {
            tcsWChar = 0x00010100;
        }
        // Example: the connection reports 0 and the ORB default is 0. If PartnerVersionUtil says
        // this partner version sends no wchar code set, UTF-16 is assumed; otherwise 0 stays and
        // getTcsWConverter throws BAD_PARAM.
        if ((tcsWChar == 0) && PartnerVersionUtil.noWCharCodeset(getPartnerMajor(), getPartnerMinor())) {
            tcsWChar = 0x00010100; // UTF-16
        }
        return tcsWChar;
    }

    /**
     * Builds the char converter lazily from getTcsC and caches it until setCodeSets clears it. A
     * code set of 0 falls back to 0x00010001 here.
     */
    public TcsToCharConverter getTcsCConverter() {
        if (tcsCConverter == null) {
            int tcs = getTcsC();

            if (tcs == 0)
                tcs = 0x00010001;

            tcsCConverter = TcsToCharConverter.getConverter(tcs);

            // char data must use a byte-oriented code set; a multi-byte set raises INTERNAL with
            // COMPLETED_NO before anything is read.
            if (!tcsCConverter.isByteOriented()) {
                throw new INTERNAL("non-byte-oriented char code set " + tcs + " specified", 1229125043, CompletionStatus.COMPLETED_NO);
            }
        }
        return tcsCConverter;
    }

    /**
     * Builds the wchar converter lazily. Unlike the char case, 0 has no fallback here and raises
     * BAD_PARAM, and a byte-oriented set is refused with INTERNAL.
     */
    public TcsToCharConverter getTcsWConverter() {
        if (tcsWConverter == null) {
            int tcs = getTcsW();
            if (tcs == 0)
                throw new BAD_PARAM("wchar transmission code not set in service context - Tcs wchar", 1330446359,
                                    CompletionStatus.COMPLETED_NO);

            tcsWConverter = TcsToCharConverter.getConverter(tcs);
            if (tcsWConverter.isByteOriented()) {
                throw new INTERNAL("byte-oriented wchar code set " + tcs + " specified", 1229125045, CompletionStatus.COMPLETED_NO);
            }
        }
        return tcsWConverter;
    }

    public org.omg.CORBA.ORB getORB() {
        return orb;
    }

    public ORB getOrb() {
        return (ORB) orb;
    }

    public org.omg.CORBA.ORB orb() {
        return orb;
    }

    abstract Principal read_Principal();

    abstract String peekUserExceptionId();

    public abstract int alignAndCheck(Aligner aligner, int boundary, int n);

    abstract int availableData(int next, int currentIndex, int pos);

    abstract long read_longlong_from_long();

    abstract Object fast_readAnyOpt();

    abstract Object readAnyOpt();

    abstract org.omg.CORBA.Object read_Object(Class stubcl);

    abstract Object read_abstract_interface(Class clazz);

    abstract Serializable read_value();

    abstract Serializable fast_read_value();

    abstract void addToValueCache(Object deser);

    abstract void addToValueCache(int start, Object deser);

    /**
     * Three-state cache: -1 means not checked, 1 means use the old SUID computation, and 0 means
     * do not. PartnerVersionUtil is consulted only on the first call.
     */
    public boolean getOldSUID() {
        if (oldSUID == -1) {
            boolean useold = PartnerVersionUtil.useOldSUID(getPartnerMajor(), getPartnerMinor());
            oldSUID = (useold) ? 1 : 0;
        }
        return (oldSUID == 1) ? true : false;
    }

    public boolean getPrevIsChunked() {
        return prevIsChunked;
    }

    public String getRepositoryIDString() {
        return repositoryIDString;
    }

    public Class getValueClass() {
        return valueClass;
    }

    abstract void post_fast_read_value(boolean replaceEncoder);

    abstract void post_fast_read_value2(boolean readEndTag);

    abstract Object fast_read_abstract_interface(Class clazz);

    abstract Serializable fast_read_value(Class clz);

    abstract Serializable read_value(Class clz);

    abstract Serializable read_value(final BoxedValueHelper helper);

    abstract Serializable read_value(Serializable value);

    abstract Serializable read_value(String repository_id);

    abstract CodeBase getFVDCodeBase();

    abstract void read_boolean_array(boolean[] boolean_array, int offset, int length);

    abstract void read_char_array(char[] char_array, int offset, int length);

    abstract void read_wchar_array(char[] wchar_array, int offset, int length);

    abstract void read_short_array(short[] short_array, int offset, int length);

    abstract void read_long_array(int[] int_array, int offset, int length);

    abstract void read_longlong_array(long[] long_array, int offset, int length);

    abstract void read_float_array(float[] float_array, int offset, int length);

    abstract void read_double_array(double[] double_array, int offset, int length);

    abstract void read_any_array(Any[] any_array, int offset, int length);

    /**
     * Reads one boolean as the byte-order flag and applies it with setEndian. getCodeBaseRef calls
     * this first on a fresh encapsulation stream, before any aligned data is read.
     */
    public final void consumeEndian() {
        littleEndian = read_boolean();
        setEndian(littleEndian);
    }

    public abstract byte fast_read_byte();

    /**
     * Sets the cached partner versions directly, so the lazy Connection lookups are skipped, and
     * then applies the GIOP version with fragmentation off.
     */
    public void setGIOPVersions(byte val1, byte val2,
                                short val3, short val4, short val5) {
        partnerMajor = val3;
        partnerMinor = val4;
        partnerExtended = val5;
        setGIOPVersion(val1, val2, false);
    }

    public void setGIOPVersion(byte val1, byte val2) {
        setGIOPVersion(val1, val2, false);
    }

    /**
     * Example: 1.1 gives preGIOP12_CDR=true and fragmentable=false even when frag is true; 1.2
     * with frag=true gives preGIOP12_CDR=false and fragmentable=true. Versions with a major other
     * than 1 take the second branch.
     */
    public void setGIOPVersion(byte val1, byte val2, boolean frag) {
        GIOPMajor = val1;
        GIOPMinor = val2;
        if (GIOPMajor == 1 && GIOPMinor <= 1) {
            preGIOP12_CDR = true;
            fragmentable = false;
        } else {
            preGIOP12_CDR = false;
            fragmentable = frag;
        }
    }

    public void setConnectionType(byte val) {
        connectionType = val;
    }

    public abstract void setEndian(boolean flag);

    /**
     * Throws MARSHAL with COMPLETED_NO and a minor code chosen by connection side: client and
     * server use distinct OMG codes, and unspecified uses a vendor code.
     */
    protected void raiseWCharMarshal(String reason) {
        switch (connectionType) {

            case CON_TYPE_UNSPECIFIED:
                throw new MARSHAL(reason, 1229125870,
                                  CompletionStatus.COMPLETED_NO);
            case CON_TYPE_CLIENT:
                throw new MARSHAL(reason, 0x4F4D0006, // 1330446342
                                  CompletionStatus.COMPLETED_NO); // OMGVMCID | 6
            case CON_TYPE_SERVER:
                throw new MARSHAL(reason, 0x4F4D0005, // 1330446341
                                  CompletionStatus.COMPLETED_NO); // OMGVMCID | 5
            // An unknown connectionType only records an FFDC entry, and the method returns without
            // throwing.
            default:
                Trc.ffdc("Invalid connectionType encountered: "
                         + Integer.toString((int) connectionType),
                         CLASS,
                         "raiseWCharMarshal:1461");
        }
    }

    public byte getGIOPMajor() {
        return GIOPMajor;
    }

    public byte getGIOPMinor() {
        return GIOPMinor;
    }

    /**
     * Resolved once: a missing Connection caches 0, so a connection attached later is not
     * consulted. getPartnerMinor and getPartnerExtended follow the same pattern.
     */
    public short getPartnerMajor() {
        if (partnerMajor == -1) {
            Connection con = getConnection();
            if (con != null)
                partnerMajor = con.getPartnerMajor();
            else
                partnerMajor = 0;
        }
        return partnerMajor;
    }

    public short getPartnerMinor() {
        if (partnerMinor == -1) {
            Connection con = getConnection();
            if (con != null)
                partnerMinor = con.getPartnerMinor();
            else
                partnerMinor = 0;
        }
        return partnerMinor;
    }

    public short getPartnerExtended() {
        if (partnerExtended == -1) {
            Connection con = getConnection();
            if (con != null)
                partnerExtended = con.getPartnerExtended();
            else
                partnerExtended = 0;
        }
        return partnerExtended;
    }

    /**
     * Unlike the partner getters, no value is cached when there is no connection, so each call
     * retries until a non-zero version is found.
     */
    public byte getStreamFormatVersion() {
        if (streamFormatVersion == 0) {
            Connection con = getConnection();
            if (con != null)
                streamFormatVersion = con.getStreamFormatVersion();

        }
        return streamFormatVersion;
    }

    public void setCodeBaseRef(IOR ref) {
        codeBaseServerIOR = ref;
    }

    /**
     * With a Connection the bytes go to that connection and the local field stays unset; only
     * without one are they kept for getCodeBaseRef to decode.
     */
    public void setCodeBaseRefBytes(WsByteBuffer[] ref) {
        Connection con = getConnection();
        if (con != null)
            con.setCodeBaseRefBytes(ref, false);
        else
            codeBaseServerIORBytes = ref;
    }

    /**
     * Decodes the stored IOR bytes into an IOR on first call, caches it through setCodeBaseRef,
     * and returns the cached reference afterwards. It returns null when neither a reference nor
     * bytes were set.
     */
    IOR getCodeBaseRef() {
        if (codeBaseServerIOR == null && codeBaseServerIORBytes != null) {
            final byte[] codeBaseServerIORByteArray = WsByteBufferUtils.asByteArray(codeBaseServerIORBytes);
            // The EncoderInputStream is constructed inside doPrivileged, so the construction runs
            // with this code's own permissions rather than its callers'.
            EncoderInputStream newEncapsStream = AccessController.doPrivileged(new PrivilegedAction<EncoderInputStream>() {
                public EncoderInputStream run() {
                    return new EncoderInputStream(orb, codeBaseServerIORByteArray, codeBaseServerIORByteArray.length);
                }
            });
            // The bytes form an encapsulation whose first octet is the byte-order flag, so it must
            // be consumed before ior.read parses the rest.
            newEncapsStream.consumeEndian();
            com.ibm.rmi.IOR ior = new com.ibm.rmi.IOR((ORB) orb);
            ior.read(newEncapsStream);
            if (Trc.enabled(1))
                Trc.info(Trc.FINEST, ior.stringify(), CLASS, "getCodeBaseRef:851");
            setCodeBaseRef(ior);
        }
        return codeBaseServerIOR;
    }

    public void setClassLoader(ClassLoader cl) {
        this.streamClassLoader = cl;
    }

    public ClassLoader getClassLoader() {
        return streamClassLoader;
    }

    /**
     * Each call returns a new empty IOR bound to this stream's ORB, ready for a subclass to fill
     * from the stream.
     */
    protected com.ibm.rmi.IOR getIOR() {
        return new com.ibm.rmi.IOR((com.ibm.rmi.ORB) orb);
    }

    /**
     * A nil reference yields null. Otherwise the ORB is asked for a local object with the same
     * object key, and a hit is adapted by loadLocalStub. A miss is passed to loadStub with the
     * client subcontract's delegate for the IOR.
     */
    public org.omg.CORBA.Object newObjRef(com.ibm.rmi.IOR ref,
                                          Class stubcl,
                                          Class expectedType) {
        org.omg.CORBA.Object obj;

        // if ref is nil object then return null
        if (ref.is_nil()) {
            return null;
        }

        // The object key comes from the IOR's profile and is used only for the local lookup. A nil
        // IOR has already returned, so a profile is expected here.
        ObjectKey objectKey = ((Profile) ref.getProfile()).getObjectKeyObject();

        // Prefer an object that lives in this ORB
        if (orb instanceof ORB) {
            obj = ((ORB) orb).lookupLocalObject(
                    stubcl, expectedType, ref, objectKey);

            if (obj != null)
                return loadLocalStub(obj, stubcl, expectedType, ref);
        }

        // The remote path: stubcl may be null, in which case loadStub finds a class from the type
        // id or falls back to a generic stub.
        return loadStub(ref,
                        stubcl,
                        ((SubcontractRegistry) ((com.ibm.rmi.ORB) orb).getSubcontractRegistry()).getClientSubcontract(ref),
                        expectedType);

    }

    /**
     * Returns a usable reference for an object found in this ORB. A compatible stub is returned
     * unchanged; otherwise a stub is loaded over the underlying servant. When no stub loads, a Tie
     * raises MARSHAL and any other servant is returned as is.
     */
    protected org.omg.CORBA.Object loadLocalStub(org.omg.CORBA.Object servant,
                                                 Class stubcl,
                                                 Class expectedType,
                                                 IOR iorBytes) {
        /*
         * A local object that is not a servant is returned as is when it is a
         * compatible stub; otherwise stub loading uses the servant behind its delegate.
         */
        if (!(servant instanceof InvokeHandler) && !(servant instanceof DynamicImplementation) && !(servant instanceof Servant)) {
            if (servant.getClass() == stubcl || ClassInfo.isCompatible(servant.getClass(), expectedType, streamClassLoader)) {
                if (Trc.enabled(1) || Trc.enabled(4))
                    Trc.info(Trc.FINEST, "returning compatible stub:" + servant.getClass().getName() + ", CL:" + servant.getClass().getClassLoader(), CLASS, "loadLocalStub:946");
                return servant;
            }
            // A local stub of the wrong type is replaced by the servant its delegate holds, so
            // that Utility.loadStub can build a stub of the expected type.
            servant = (org.omg.CORBA.Object) ((com.ibm.CORBA.iiop.Delegate) ((ObjectImpl) servant)._get_delegate()).getCorbaServant();
        }

        org.omg.CORBA.Object obj = Utility.loadStub(servant, stubcl, expectedType, iorBytes.getCodebase(), false);
        if (obj != null) {
            if (Trc.enabled(1) || Trc.enabled(4))
                Trc.complete(Trc.FINEST, "returning stub:" + obj.getClass().getName() + ", CL:" + obj.getClass().getClassLoader(), CLASS, "loadLocalStub:969");
            return obj;
        }
        // No stub could be loaded: a Tie is an error, any other servant is returned itself.
        if (servant instanceof Tie) {
            if (Trc.enabled())
                Trc.warn("failed to load stub, throwing MARSHAL", CLASS, "loadLocalStub:975");
            throw new MARSHAL(
                    "Read Object Exception (2)",
                    1229125828,
                    CompletionStatus.COMPLETED_NO);
        }
        if (Trc.enabled())
            Trc.warn("failed to load stub, returning IDL servant:" + servant.getClass(), CLASS, "loadLocalStub:988");
        return servant;
    }

    /**
     * Tries, in order: the given stub class, which raises MARSHAL on failure; a class found from
     * the IOR's type id; then a generic stub. _Remote_Stub is used for RMI: ids and _ObjectStub
     * for any other id. Every returned stub carries the given delegate.
     */
    protected org.omg.CORBA.portable.ObjectImpl loadStub(com.ibm.rmi.IOR ref,
                                                         Class stubcl,
                                                         org.omg.CORBA.portable.Delegate delegate,
                                                         Class expectedType) {
        if (stubcl != null) {
            try {
                return newStub(stubcl, delegate);
            } catch (Throwable ex) {
                // ThreadDeath is rethrown unchanged so that stopping a thread is not turned into a
                // MARSHAL.
                if (ex instanceof ThreadDeath) {
                    throw (ThreadDeath) ex;
                }
                if (ex instanceof ClassNotFoundException) {
                    if (Trc.enabled()) {
                        Trc.info(Trc.FINEST, ex.toString(), CLASS, "loadStub:1011");
                    }
                } else if (ex instanceof Exception) {
                    Trc.ffdc((Exception) ex, CLASS, "loadStub:1016");
                } else {
                    if (Trc.enabled()) {
                        Trc.warn(ex.toString(), ex, CLASS, "loadStub:1020");
                    }
                }
                // Any failure with an explicit stub class ends here, with no fallback to the type
                // id or a generic stub.
                throw new MARSHAL(
                        "READ_OBJECT_EXCEPTION (1) for stub class " + stubcl,
                        1229125827,
                        CompletionStatus.COMPLETED_NO);
            }
        }

        // Does this type id have a known stub?
        String id = ref.getTypeId();
        // Skips type ids that failed before, and empty ids. The set is static and shared by all
        // streams, so one failure suppresses lookups for that id everywhere; entries are only
        // added here.
        if (!missStubCache.contains(id) && id.length() > 0) {
            try {
                stubcl = Utility.loadStubClass(
                        id,
                        ref.getCodebase(),
                        expectedType,
                        streamClassLoader);
                return newStub(stubcl, delegate);
            } catch (Throwable ex) {
                if (ex instanceof ThreadDeath) {
                    throw (ThreadDeath) ex;
                }
                if (ex instanceof ClassNotFoundException) {
                    if (Trc.enabled()) {
                        Trc.warn(ex.toString(), CLASS, "loadStub:1042");
                    }
                } else if (ex instanceof Exception) {
                    Trc.ffdc((Exception) ex, CLASS, "loadStub:1045");
                } else {
                    if (Trc.enabled()) {
                        Trc.warn(ex.toString(), ex, CLASS, "loadStub:1049");
                    }
                }
                // Any failure, including a missing class, marks the id so that later references of
                // this type go straight to the generic stub.
                missStubCache.add(id);
            }
        }

        // No stub loaded: fall back to a generic stub
        org.omg.CORBA.portable.ObjectImpl obj;
        // Example: an id starting "RMI:" gets a _Remote_Stub; an "IDL:" id or an empty id gets an
        // _ObjectStub.
        if (id.startsWith("RMI:")) {
            obj = new _Remote_Stub();
        } else {
            obj = new _ObjectStub();
        }
        // Initialize stub with delegate.
        obj._set_delegate(delegate);

        return obj;
    }

    /**
     * Parameter types for a stub constructor that takes a single Delegate, used by the fallback in
     * newStub.
     */
    private static Class[] intArgsClass = new Class[]{Delegate.class};

    /**
     * Creates a stub with its no-argument constructor and sets the delegate. For classes that are
     * not Remote, a failure is traced and retried with the Delegate constructor, and exceptions
     * from that retry propagate to loadStub.
     */
    protected static org.omg.CORBA.portable.ObjectImpl newStub(Class stubcl, org.omg.CORBA.portable.Delegate delegate)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (Remote.class.isAssignableFrom(stubcl)) {
            org.omg.CORBA.portable.ObjectImpl s = (org.omg.CORBA.portable.ObjectImpl) stubcl.newInstance();
            s._set_delegate(delegate);
            return s;
        } else {
            try {
                org.omg.CORBA.portable.ObjectImpl s = (org.omg.CORBA.portable.ObjectImpl) stubcl.newInstance();
                s._set_delegate(delegate);
                return s;
            } catch (Throwable ejb) {
                if (ejb instanceof ThreadDeath) {
                    throw (ThreadDeath) ejb;
                }
                if (Trc.enabled()) {
                    Trc.warn(ejb.toString(), CLASS, "newStub:1112");
                }
                // Fall back to a constructor taking the delegate
                Object[] args = new Object[1];
                args[0] = delegate;
                // The delegate is passed to the constructor, so _set_delegate is not called on
                // this path.
                return (org.omg.CORBA.portable.ObjectImpl) stubcl.getConstructor(intArgsClass).newInstance(args);
            }
        }
    }

    /**
     * Replaces the map by reference, so this stream and the caller share the same map afterwards.
     */
    public void setSerializedFieldsInfo(HashMap sfi) {
        serializedFieldsInfo = sfi;
    }

    //A table used to keep track of value types so as to handle marshalling of cyclical structures.
    public void setDeepCopyMap(IdentityHashMap pm) {
        deepCopyMap = pm;
    }

    private static String _id = "IDL:omg.org/CORBA/DataInputStream:1.0";
    private static String _ids[] = {_id};

    /**
     * Returns the same static array on every call, so callers must not modify it.
     */
    public String[] _truncatable_ids() {
        return _ids;
    }

    /**
     * Returns a boolean indicating whether we have a partnerVersion where old nesting depths
     * are used.
     */
    protected boolean haveCheckedOldNestingDepths = false;
    protected boolean useOldNestingDepths = false;

    /**
     * Computes the nesting-depth rule once from the partner version and caches it; later calls
     * return the cached flag even if the partner version changes.
     */
    protected boolean useOldNestingDepths() {
        if (!haveCheckedOldNestingDepths) {
            useOldNestingDepths = PartnerVersionUtil.useOldNestingDepths(getPartnerMajor(), getPartnerMinor());
            haveCheckedOldNestingDepths = true;
        }
        return useOldNestingDepths;
    }

    /**
     * No range check is done here; the field starts at maxBlockLength.
     */
    public void setBlockLength(long length) {
        blockLength = length;
    }

    public long getBlockLength() {
        return blockLength;
    }

    /**
     * This and the following defaults throw NO_IMPLEMENT naming the concrete class, so calling one
     * on a subclass that does not override it fails at run time rather than compile time.
     */
    int getStreamOffset() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    void setStreamOffset(int offset) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    void setByteBuffer(byte[] buffer) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    byte[] getByteBuffer() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    void setStart(int start) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    void setSize(int size) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    /**
     * Only records the flag; unlike setEndian it does not change how later reads decode bytes.
     */
    void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
    }

    protected void setOrb(org.omg.CORBA.ORB orb) {
        this.orb = orb;
    }

    int getStart() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    void setBufferIndex(int bufferIndex) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    void ignoreReserved() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public BufferHandler getBufferHandler() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public BufferHandler setDataHandler(BufferHandler paramBufferHandler) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public void addNextBuffer(WsByteBuffer[] buffer) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public Object getData() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public void setConnection(Connection connection) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public int alignAndCheck(int alignment, int dataSize) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public void unsetDataHandler() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public boolean wasCreatedFrom(EncoderOutputStream encoderOutputStream) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    /**
     * Set and read only through these two accessors, separately from the collocated field declared
     * above.
     */
    boolean isCollocated;

    public void setIsCollocated(boolean isc) {
        isCollocated = isc;
    }

    public boolean getIsCollocated() {
        return isCollocated;
    }

    com.ibm.rmi.io.IIOPInputStream getIOInputStream() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    Object readValueTagOrIndirection() {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    public void setOffset(int offset) {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    /**
     * Mode is ignored here: setMode does nothing and getMode always reports 1.
     */
    void setMode(byte mode) {
    }

    byte getMode() {
        return 1;
    }


    /**
     * No chunk handling at this level; it does nothing unless a subclass overrides it.
     */
    void end_block() {

    }

    /**
     * Reads a fixed-size long; the Varint variants here just delegate to the fixed-width reads.
     */
    protected int read_longInVarint() {
        return read_long();
    }

    protected long read_longlongInVarint() {
        return read_longlong();
    }

    /**
     * The exception stored by setClassNotFound, or null when none has been recorded.
     */
    public ClassNotFoundException getClassNotFound() {
        return classNotFound;
    }

    public void setClassNotFound(ClassNotFoundException classNotFound) {
        this.classNotFound = classNotFound;
    }

    /**
     * Serializable marker type with a fixed serialVersionUID of 1; its only state is the popLudcl
     * flag.
     */
    static final class PendingReadMarker implements Serializable {
        private static final long serialVersionUID = 1;

        boolean popLudcl = false;
    }

    /**
     * Per-thread stack of class loaders. Each entry records the recurseCounter value at push time,
     * so a pop only removes the loader that belongs to the current nesting level.
     */
    static protected ThreadLocal<Stack<LUDCLWrapper>> threadLocalStack = new ThreadLocal<Stack<LUDCLWrapper>>() {
        protected Stack<LUDCLWrapper> initialValue() {
            return new Stack<LUDCLWrapper>();
        }
    };

    // Per-thread nesting depth used to pair pushes and pops of class loaders
    private static ThreadLocal<Integer> recurseCounter = new ThreadLocal<Integer>() {
        protected Integer initialValue() {
            return 0;
        }
    };

    /**
     * Raises this thread's nesting counter by one and then returns the top loader, or null when
     * the stack is empty. It must be balanced by a popLUDCL, which lowers the counter again.
     */
    public static ClassLoader peekLUDCL() {
        if (Trc.enabled(2)) {
            Trc.begin(Trc.FINEST, CLASS, "peekLUDCL:1209");
        }

        incrementRecursiveCallCounter();

        return peekLUDCLNoIncrement();
    } // peekLUDCL

    /**
     * Returns the top loader without changing the counter or the stack.
     */
    public static ClassLoader peekLUDCLNoIncrement() {
        if (Trc.enabled(2)) {
            Trc.begin(Trc.FINEST, CLASS, "peekLUDCLNoIncrement:1217");
        }

        Stack stack = (Stack) threadLocalStack.get();
        ClassLoader cl;

        if (Trc.enabled(2)) {
            Trc.info(Trc.FINEST, "stack size=" + stack.size(), CLASS, "peekLUDCLNoIncrement:1221");
        }

        if (!stack.empty()) {
            cl = ((LUDCLWrapper) stack.peek()).getLudcl();

            if (Trc.enabled(2)) {
                Trc.info(Trc.FINEST, "cl=" + cl, CLASS, "peekLUDCLNoIncrement:1227");
            }
        } else {
            cl = null;

            if (Trc.enabled(2)) {
                Trc.info(Trc.FINEST, "cl=null", CLASS, "peekLUDCLNoIncrement:1232");
            }
        }

        return cl;
    }

    /**
     * Returns the new count. The counter starts at 0 for each thread and can go negative if
     * decrements outnumber increments.
     */
    public static int incrementRecursiveCallCounter() {
        int count = ((Integer) recurseCounter.get()).intValue();
        recurseCounter.set(++count);

        return count;
    }

    public static int decrementRecursiveCallCounter() {
        int count = ((Integer) recurseCounter.get()).intValue();
        recurseCounter.set(--count);

        return count;
    }

    /**
     * Example: counter 0, then pushLUDCL(A,true) gives counter 1 and entry (A,1). A nested
     * peekLUDCL gives counter 2; popLUDCL sees 1 != 2, pops nothing and drops the counter to 1.
     * The next popLUDCL sees 1 == 1, pops A and drops the counter to 0.
     */
    public static ClassLoader popLUDCL() {
        if (Trc.enabled(2)) {
            Trc.begin(Trc.FINEST, CLASS, "popLUDCL:1252");
        }

        Stack stack = (Stack) threadLocalStack.get();
        ClassLoader retVal = null;

        if (!stack.empty() && ((LUDCLWrapper) stack.peek()).getRecursiveCount() == ((Integer) recurseCounter.get()).intValue()) {
            retVal = ((LUDCLWrapper) stack.pop()).getLudcl();
        }

        decrementRecursiveCallCounter();

        if (Trc.enabled(2)) {
            Trc.info(Trc.FINEST, "cl=" + retVal, CLASS, "popLUDCL:1264");
            Trc.info(Trc.FINEST, "stack size=" + stack.size(), CLASS, "popLUDCL:1265");
        }

        return retVal;
    }

    /**
     * Despite its name, this decrements the counter when the stack is non-empty, whether or not it
     * pops; with an empty stack the counter is left alone.
     */
    public static ClassLoader popLUDCLNoDecrement() {
        if (Trc.enabled(2)) {
            Trc.begin(Trc.FINEST, CLASS, "popLUDCLNoDecrement:1273");
        }

        Stack stack = (Stack) threadLocalStack.get();
        ClassLoader retVal = null;

        if (!stack.empty()) {
            if (((LUDCLWrapper) stack.peek()).getRecursiveCount() == ((Integer) recurseCounter.get()).intValue()) {
                retVal = ((LUDCLWrapper) stack.pop()).getLudcl();
            }

            decrementRecursiveCallCounter();
        }

        if (Trc.enabled(2)) {
            Trc.info(Trc.FINEST, "cl=" + retVal, CLASS, "popLUDCLNoDecrement:1285");
            Trc.info(Trc.FINEST, "stack size=" + stack.size(), CLASS, "popLUDCLNoDecrement:1286");
        }

        return retVal;
    }

    /**
     * With incrementCounter true the loader opens a new nesting level; with false it is tagged
     * with the current level. Either way, only a pop at that same level removes it.
     */
    public static void pushLUDCL(ClassLoader ludcl, boolean incrementCounter) {
        if (Trc.enabled(2)) {
            Trc.info(Trc.FINEST, "cl=" + ludcl, CLASS, "pushLUDCL:1293");
        }

        Stack stack = (Stack) threadLocalStack.get();

        if (incrementCounter) {
            incrementRecursiveCallCounter();
        }

        stack.push(new LUDCLWrapper(ludcl, ((Integer) recurseCounter.get()).intValue()));

        if (Trc.enabled(2)) {
            Trc.info(Trc.FINEST, "stack size=" + stack.size(), CLASS, "pushLUDCL:1302");
        }
    }

    /**
     * Per-interface cache of the stub classes previously produced by createNewObjRef. The map is
     * weakly keyed by the interface class, and each value heads a linked list of ClassInfo entries
     * for different type ids, codebases and loaders.
     */
    static final class InterfaceClassToStubClassInfoCache {
        // Only accessed from the synchronized createNewObjRef
        private static final Map map = new WeakHashMap();
        private static final ReferenceQueue queue = new ReferenceQueue();

        /**
         * Drains every reference already enqueued and passes the map and the referent of that
         * entry's key to the entry's remove.
         */
        private static void processQueue() {
            Value v;

            while ((v = (Value) queue.poll()) != null) {
                v.remove(map, ((Reference) v.getKey()).get());
            }
        }

        /**
         * Looks for a cached stub class matching the type id, codebase and stream loader, and
         * builds the reference with it. On a miss, or when that yields null, it builds the
         * reference without a stub class and caches the class of the result. Being static
         * synchronized, it serialises all callers.
         */
        static synchronized org.omg.CORBA.Object createNewObjRef(Class interfaceClazz,
                                                                 com.ibm.rmi.IOR ior,
                                                                 String typeID,
                                                                 String codebase,
                                                                 DataValueReader vtreader) {
            ClassLoader streamLoader = vtreader.streamClassLoader;
            DataValueListEntry head = (DataValueListEntry) map.get(interfaceClazz);
            DataValueListEntry current;
            ClassInfo ci, result = null;

            // Only the first matching entry is used, and newer entries sit at the head of the
            // list.
            for (current = head; current != null; current = current.getNext()) {
                ci = (ClassInfo) current.getData();

                if (ci.matches(null, typeID, codebase, streamLoader)) {
                    result = ci;

                    break;
                }
            }

            org.omg.CORBA.Object retObj = null;
            Class c;

            if (result != null) {
                c = result.getActualClass();

                if (c != null) {
                    retObj = vtreader.newObjRef(ior, c, interfaceClazz);
                }
            }

            // Stale entries are purged before the list is extended, so the map.get below sees the
            // cleaned list.
            processQueue();

            // Note that the cached class is the class of whatever newObjRef returned, which may be
            // a generic stub or a local object. A nil IOR returns null, and nothing is cached.
            if (retObj == null) {
                retObj = vtreader.newObjRef(ior, null, interfaceClazz);

                if (retObj != null) {
                    c = retObj.getClass();

                    ci = new ClassInfo(c, null, typeID, codebase, streamLoader);

                    // All entries for one interface share one WeakReference key, reusing the
                    // head's key when a list already exists.
                    Reference classRef =
                            (null == head)
                            ? new WeakReference(interfaceClazz)
                            : (Reference) head.getKey();

                    // The new entry links to the current head and replaces it, so the list grows
                    // at the front.
                    WeakDataValueListEntry newEntry = new WeakDataValueListEntry(classRef, ci,
                            (DataValueListEntry) map.get(interfaceClazz), c, queue);

                    map.put(interfaceClazz, newEntry);
                }
            }

            return retObj;
        } // createNewObjRef
    }

    /*
     * Serialization of this stream is not supported.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // Serializing a stream is refused: an FFDC entry is recorded and NotSerializableException
        // is thrown.
        NotSerializableException t =
                new NotSerializableException(getClass().getName());

        Trc.ffdc(t, CLASS, "writeObject:1423");

        throw t;
    }


    /**
     * Records a TypeCode by its stream position so that getTypeAtPosition can look it up again.
     */
    public void addTypeAtPosition(TypeCodeImpl tc, int pos) {
        typeStore.add(pos, tc);
    }

    /**
     * An unknown position is logged as FFDC and returns null rather than throwing, so callers must
     * handle null.
     */
    public TypeCodeImpl getTypeAtPosition(int pos) {
        try {
            return (TypeCodeImpl) typeStore.get(pos);
        } catch (Store.NoSuchElementException nsree) {
            Trc.ffdc(nsree, CLASS, "getTypeAtPosition:1483");
        }
        return null;
    }

    Store getTypeStore() {
        return typeStore;
    }

    /**
     * The retriever is obtained once at class initialization under doPrivileged and shared by all
     * streams.
     */
    private static final LoaderRetriever latestLoaderRetriever =
            (LoaderRetriever) AccessController.doPrivileged(LoaderRetrieverFactory.ACCESS_ACTION).getLatest();

    private static final long serialVersionUID = 0L;

    /**
     * Return the user-defined class loader that is on the execution stack
     * and closest to the current stack frame, or <code>null</code> if
     * no such loader exists.
     */
    @CallerSensitive
    public static ClassLoader latestUserDefinedLoader() {
        // Delegates to the retriever. The @CallerSensitive annotation marks the stack-walking
        // lookup as dependent on its caller.
        return latestLoaderRetriever.getUserDefinedLoader();
    }

    abstract protected void read_octet_array(byte[] octetArray, int offset, int length);

    abstract protected void reset(int offset);

    abstract protected int getCurrentRemaining();

    abstract protected int mark();

    abstract protected void rewind();

    abstract protected int available() throws IOException;

    abstract protected int checkSize(int length);

    abstract protected void printBuffer();

    /**
     * Default that throws NO_IMPLEMENT; the MARSHAL and TypeCode arguments are not used at this
     * level.
     */
    Object skipFieldsUsingTypeCode(MARSHAL m, TypeCode tc)
            throws ClassNotFoundException {
        throw new NO_IMPLEMENT("Not implemented for " + this.getClass().getName());
    }

    /**
     * Serializable holder for an int cross-reference position. The field is package-private, so
     * only code in this package can set it; others can read it through the getter.
     */
    public static class COLLOCATED_REF_VALUE implements Serializable {
        int crossRefPointer;

        public int getCrossRefPointer() {
            return crossRefPointer;
        }
    }

    /**
     * Copied per instance from JVMVersionCheck when the stream is created.
     */
    boolean isJ9VM = JVMVersionCheck.isIBMJ9VM;

    /**
     * An immutable pair of a class loader and the nesting level at which it was pushed; popLUDCL
     * compares that level with the current counter.
     */
    private static class LUDCLWrapper {
        private ClassLoader ludcl;
        private int recursiveCount;

        public LUDCLWrapper(ClassLoader ldcl, int rc) {
            this.ludcl = ldcl;
            this.recursiveCount = rc;
        }

        public ClassLoader getLudcl() {
            return ludcl;
        }

        public int getRecursiveCount() {
            return recursiveCount;
        }
    }
}
