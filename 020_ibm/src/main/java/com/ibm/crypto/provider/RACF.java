package com.ibm.crypto.provider;

import java.util.Hashtable;

/**
 * ICSF for RACF Key Retrieval Class
 * 
 * This class is responsible for invoking the native ICSF library
 * for putting records to RACF.
 */
public class RACF {

    public static final int  RACF_SOFTWARE_KEY = 1;
    public static final int  RACF_ICSF_KEY  = 2;
    public static final int  RACF_PCICC_KEY   = 3;
    public static final int  RACF_DSA_KEY    = 4;  
    public static final int  RACF_DH_KEY    = 6;
    public static final int  RACF_SOFTWARE_ECC_KEY    = 7;
    public static final int  RACF_PKDS_ECC_KEY    = 9;
    public static final int  RACF_TKDS_RSA_KEY     = 11;
    public static final int  RACF_TKDS_ECC_KEY     = 13;
    public static final int  RACF_TKDS_DSA_KEY     = 14;
    
    public static final int  RACF_CERTAUTH    = 2;
    public static final int  RACF_PERSONAL    = 8;

    public static boolean IsAvailable;
    static
    {
        String libname = decode("");
        libname = libname.intern();
        try {
            System.loadLibrary(libname);
            IsAvailable = true;
        } catch (Throwable t) {
            IsAvailable = false;
        }
    }

    /*
     * The library name is stored XOR-masked with a five-byte cycle.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars);
    }
    
    private byte mycert[] = null;
    private byte mykey[] = null;
    private int mykeytype = 0;
    private Hashtable certentries = new Hashtable();
    private Hashtable keyentries = new Hashtable();
	private Hashtable RACFentries = new Hashtable();
	
    public boolean debug = false;
    /**
     *  This is a test native method to check if the native library is loaded.
     */
    public native void TestLibrary();

    /**
     *  This is a native method that returns the number of
     *  certificates identified based on the input values.
     *
     * @param id - This is the pair of servid/password
     * @param type - This is the container type (i.e. CERTAUTH / PERSONAL)
     * @param asnkey - This is the access key password
     *
     * @return int - certificate count.
     */
    public native int  getRecords(String  id, String  type, String  asnkey);
	
	/**
     *  This is a native method that puts records into
     *  the ICSF RACF Keystore
     * @param racfHashtable - Results holder for the put operation.
     *
     * @return int - put status
     */
	public native int putRecords(RACFResults racfHashtable, byte[] cert, byte[] key, int keytype, int LabelType, byte[] labelname);
	
	
    public Hashtable getRACFHashtable(){
        return RACFentries;
    }   
	
	
    /**
     *  This is a native method that invokes ICSF/CCA to verify the certificate provided.
     * @param id - This is the pair of servid/password
     * @param asnkey - This is the access key password
     * @param cert - This is the certificate to verify
     *
     * @return boolean - true if trusted, false is untrusted.
     */
    public native boolean isTrusted(String  id, String  asnkey, byte[] cert);
    /*
     * Turns debugging on or off.
     * @param onoff - set true if debug is on, false if not.
     */
    public void setDebug(boolean onoff){
        debug = onoff;          
    }
}
