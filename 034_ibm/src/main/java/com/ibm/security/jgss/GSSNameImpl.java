package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.spi.GSSNameSpi;
import com.ibm.security.krb5.internal.util.EncodingSupport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class represents a generic GSS-APIName
 */
public class GSSNameImpl implements GSSName {

    /**
     * Message table; entries are stored encoded.
     */
    private static final String[] msgs = {
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode("")
    };

    private String name = null;
    private Oid nameType = null;
    private Oid defaultMech = GSSManagerImpl.getDefaultMech();
    private GSSNameSpi nameSpi = null;
    private GSSManagerImpl manager = null;
    private Hashtable mechNames = new Hashtable(4);
    private Debug debug = new Debug();

    private static Charset charset;

    /**
     * OID for NT_HOSTBASED_SERVICE as specified in GSS 2743
     */
    public static Oid NT_HOSTBASED_SERVICE_RFC2743;

    static byte exportHeader[] = {0x04, 0x01};

    /**
     * Restores an entry of the message table.
     */
    private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 59;
		break;
	    case 1:
		key = 124;
		break;
	    case 2:
		key = 46;
		break;
	    case 3:
		key = 56;
		break;
	    default:
		key = 43;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	}
	return new String(chars).intern();
    }

    /**
     * Constructs a name from a string.
     */
    GSSNameImpl(GSSManagerImpl manager, String nameStr, Oid nameType) 
	throws GSSException {
	
	if (nameStr == null) 
	    I18NException.throwGSSException(GSSException.BAD_NAME, 0,
					    msgs[2]);

	this.nameType = nameType;
	this.manager = manager;
	name = nameStr;
    }

    /**
     * Constructs a name from a byte array; an exported name is
     * parsed into its mechanism name.
     */
    GSSNameImpl(GSSManagerImpl manager, byte[] name, Oid nameType) 
	throws GSSException {
	
	if (name == null) 
	    I18NException.throwGSSException(GSSException.BAD_NAME, 0,
					    msgs[2]);

	this.nameType = nameType;
	this.manager = manager;
	if (nameType != null && nameType.equals(NT_EXPORT_NAME)) {
	    GSSNameSpi nameSpi = parseExportName(name);
	    Oid mech = nameSpi.getMechanism();
	    this.name = nameSpi.toString();
	    mechNames.put(mech, nameSpi);
	    this.nameSpi = nameSpi;
	} else {
            try {
                if (EncodingSupport.isAlternateEncoding()) {
                    charset = Charset.forName(msgs[1]);                    
                } else {
                    charset = Charset.forName(msgs[0]);                    
                }
                this.name =  new String(name, charset);
            } catch (Exception e) {
                this.name =  new String(name);
            }
            
            
        }
    }

    /** 
     * Constructs a name and canonicalizes it for the given mechanism.
     */
    GSSNameImpl(GSSManagerImpl manager, String nameStr, 
                Oid nameType, Oid mech) throws GSSException {
	this(manager, nameStr, nameType);
	canonicalize((mech == null? defaultMech : mech)); //canonicalize resolves the mech name
    }

    /**
     * Constructs a name and canonicalizes it for the given mechanism.
     */
    GSSNameImpl(GSSManagerImpl manager, byte[] name, 
                Oid nameType, Oid mech) throws GSSException {
	this(manager, name, nameType);
	canonicalize((mech == null? defaultMech : mech)); //canonicalize resolves the mech name
    }

    /**
     * Compares two MN.
     */
    public boolean equals(GSSName other) throws GSSException {
	boolean result = false;

	if (this == other)
	    return true;

	if (other == null)
	    return result;

	if (this.isAnonymous() || other.isAnonymous())
	    return result;

	// compare the canonical forms for the default mechanism
	GSSName canonicalOther = other.canonicalize(defaultMech);
	canonicalize(defaultMech);

	if (canonicalOther instanceof GSSNameImpl) {
	    result = buildKeyString().equals(
		((GSSNameImpl) canonicalOther).buildKeyString());
	} else if (hashCode() == canonicalOther.hashCode()) {
	    result = true;
	}

	return result;
    }


    /**
     * Compares two MN.
     */
    public boolean equals(Object another) {
	boolean result = false;

	try {
	    result = equals((GSSName) another);
	} catch (Exception ex) {
        /* Ignore */
	}
	return result;
    }

    /**
     * Returns a hash code value for the MN
     */
    public int hashCode() {
 
	return buildKeyString().hashCode();
    }


    /**
     * Build the string which can be used for creating a
     * hashCode.
     */
    private String buildKeyString() {

 	String key = "";
	int num = mechNames.size();
	if (num > 0) {
	    key = key + num + "";
	    Enumeration enum2 = null;
	    Vector nameStrings = new Vector(num);
	    String[] nameStrArr = null;
	    GSSNameSpi mnSPI;
	    enum2 = mechNames.elements();
	    while (enum2.hasMoreElements()) {
		mnSPI = (GSSNameSpi) enum2.nextElement();
		String mechStr = mnSPI.getMechanism() + "";
		String nameStr = mnSPI.toString();
		nameStrings.add(mechStr + nameStr);
	    }
	    nameStrArr = (String[])nameStrings.toArray(new String[0]);
	    Arrays.sort(nameStrArr);
	    for (int i = 0; i < nameStrArr.length; i++) {
		key = key + "" + nameStrArr[i];
	    }
	} else {
	    // No mechanism names yet: use the plain name.
	    if (nameType != null) {
		key = key + "" + name;
	    } else {
		key = key + "" + name;
	    }
	}
	
	return key;
    }

    /** 
     * Canonicalize submits the triplet to mech to get a mech
     * specific name.
     */
    public GSSName canonicalize(Oid mech) throws GSSException {

	if (mech == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH, 
					    0, msgs[4]);

	//check if the cache has it.
	GSSNameSpi element = (GSSNameSpi)mechNames.get(mech);
	if (element == null) {
	    debug.out(5, msgs[3]);
	    element = importMechName(name, nameType, mech);
	    mechNames.put(mech, element);
	    this.nameSpi = element;
	}
	return new GSSNameImpl(manager, element);

    }


    /** 
     * Mechanism independent export call.
     */
    public byte[] export() throws GSSException {

	if (isMN()) {

		 
	    try {
		GSSNameSpi element = 
		    (GSSNameSpi)mechNames.elements().nextElement();

		byte[] oid = element.getMechanism().getDER();
		byte[] name = element.export();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(exportHeader, 0, exportHeader.length);
		bos.write((oid.length >>> 8) & 0xFF);
		bos.write((oid.length >>> 0) & 0xFF);
		bos.write(oid, 0, oid.length);
		bos.write((name.length >>> 24) & 0xFF);
		bos.write((name.length >>> 16) & 0xFF);
		bos.write((name.length >>> 8) & 0xFF);
		bos.write((name.length >>> 0) & 0xFF);
		bos.write(name, 0, name.length);
		
		return bos.toByteArray();	    
	    } catch (Exception e) {
		I18NException.throwGSSException
		    (GSSException.BAD_NAME, 
		     0, msgs[5],
		     new String[] {e.toString()});
		return null;
	    }
	} else 
	    I18NException.throwGSSException(GSSException.NAME_NOT_MN, 
					    0, msgs[6]);

	// should not reach here 
	return null;
    }


    /** 
     * Returns a printable name.
     */
    public String toString() {
	return (nameSpi != null? nameSpi.toString(): name);
    }


    public Oid getStringNameType()
	throws GSSException {

	return (nameSpi != null?  nameSpi.getStringNameType()
		: nameType);
    }

    public boolean isAnonymous() {
	/* Due to delayed initialization of MN, 
	 * explicitly check whether nametype is null
	 * and see if it is NT_ANONYMOUS 
	 */
	if (nameType != null)
	    return nameType.equals(NT_ANONYMOUS);
	else if (nameSpi != null)
	    return nameSpi.isAnonymousName();
	else
	    return false;
    }

    /** 
     * Returns true if the name is mechanism specific.
     */
    public boolean isMN() {
	/* MN is true if the size of the cache is 1.
	 * if size of cache is 0, then it is not MN.
	 */
	if (mechNames.size() == 1)
	    return true;
	else
	    return false;
    }

    /** 
     * This is used by GSSContextImpl to get the mech specific call.
     */
    public GSSNameSpi getMechName(Oid mech) {
	return (GSSNameSpi)mechNames.get(mech);
    }


    private GSSNameSpi parseExportName(byte[] exportedName) 
	throws GSSException {

	int pos = 0;
	byte[] mech = null;
	byte[] exName = null;

	if (exportedName.length < 2)
	    I18NException.throwGSSException(GSSException.BAD_NAME, 0,
					    msgs[8],
					    new Integer[] {new Integer(exportedName.length)});

	// ensure TOK_ID is correct
	if (exportedName[pos] != exportHeader[0] || 
	    exportedName[pos+1] != exportHeader[1]) {
	    
	    String bs1 = "";
	    bs1 += (Integer.toHexString(exportedName[0]));
	    bs1 += ("");
		    
	    bs1 += (Integer.toHexString(exportedName[1]));
	    bs1 += ("");
		    
	    String bs2 = "";
	    bs2 += (Integer.toHexString(exportHeader[0]));
	    bs2 += ("");
		    
	    bs2 += (Integer.toHexString(exportHeader[1]));
	    bs2 += ("");
	 
	    I18NException.throwGSSException
		(GSSException.BAD_NAME, 0,
		 msgs[9],
		 new String[] {bs1, bs2});
	}
	pos += 2; // skip over the TOK_ID
		
	if (exportedName.length < pos+2)
	    I18NException.throwGSSException(GSSException.BAD_NAME, 0,
					    msgs[8],
					    new Integer[] {new Integer(exportedName.length)});

	// get the length of the mech oid
	int length = (((exportedName[pos] & 0xFF) << 8) +
		      ((exportedName[pos+1] & 0xFF) << 0));
		
	pos += 2; // skip over the mech oid-length
		
	if (exportedName.length < pos+length)
	    I18NException.throwGSSException(GSSException.BAD_NAME, 0,
					    msgs[8],
					    new Integer[] {new Integer(exportedName.length)});
		
	// get the mech oid
	mech = new byte[length];
	System.arraycopy(exportedName, pos, mech, 0, mech.length);		    
	pos += length;
	Oid mechOid = new Oid(mech);
	if (mechOid == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH, 
					    0, msgs[7]);
		
	if (exportedName.length < pos+4)
	    I18NException.throwGSSException(GSSException.BAD_NAME, 0,
					    msgs[8],
					    new Integer[] {new Integer(exportedName.length)});

	// get the length of the export name
	length = (((exportedName[pos] & 0xFF) << 24) +
		  ((exportedName[pos+1] & 0xFF) << 16) +
		  ((exportedName[pos+2] & 0xFF) << 8) +
		  ((exportedName[pos+3] & 0xFF) << 0));
	pos += 4; // skip over the length of the export name
		
	if (exportedName.length < pos+length)
	    I18NException.throwGSSException(GSSException.BAD_NAME, 0,
					    msgs[8],
					    new Integer[] {new Integer(exportedName.length)});
		
	// get export name
	exName = new byte[length];
	System.arraycopy(exportedName, pos, exName, 0, exName.length);
	return importExportName(exName, mechOid);		    
    }


    private GSSNameSpi importExportName(byte[] exportedName, Oid mech) 
	throws GSSException {

	return manager.createNameElementFromBytes(exportedName, NT_EXPORT_NAME, mech);
    }



    private GSSNameSpi importMechName(String pname, Oid ntype, Oid mech)
	throws GSSException {

	return manager.createNameElement(pname, ntype, mech);
    }



    /** 
     * Constructs a name from a mechanism specific name element.
     */

    GSSNameImpl(GSSManagerImpl manager, GSSNameSpi mechName)  {

	this.manager = manager;
	Oid mech = mechName.getMechanism();
	mechNames.put(mech, mechName);
	this.nameSpi = mechName;
	this.nameType = mechName.getStringNameType();
	this.name = mechName.toString();
    }

    static {
	charset = Charset.forName(msgs[0]);
	try {
	    NT_HOSTBASED_SERVICE_RFC2743 = new Oid(msgs[11]);
	} catch (Exception e) {
	    Debug d = new Debug();
	    d.out(5, msgs[10] + e);
	}
    }

}
