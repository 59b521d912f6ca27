/*
 * An exception for Kerberos failures that carries a numeric return code, a message resolved from
 * property resources, an optional KRBError from the KDC, and a class-name label used by toString.
 * Public constructors fill className from the static strings table and build the message from a
 * resource key, with or without format args, or from a literal. The protected constructors
 * delegate to a public one and then swap in a caller-supplied class name when it is non-null.
 * Equality and hash code depend only on the return code and the KRBError, never on the message.
 */
package com.ibm.security.krb5;

import com.ibm.security.jgss.i18n.I18NResource;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.internal.KRBError;
import com.ibm.security.krb5.internal.Krb5;

public class KrbException extends Exception {
    /**
     * Fixed so that serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 2128533996461728859L;
    /**
     * Stays 0 for constructors that take no return code.
     */
    private int returnCode;
    private String message;
    private KRBError krbError = null;
    private String className;
    private static final String[] strings;

    /**
     * A null cName keeps the label that the delegated constructor chose.
     */
    protected KrbException(final String cName, final int returnCode) {
        this(returnCode);
        if (cName != null) {
            this.className = cName;
        }
    }
    
    protected KrbException(final String cName, final String theStr, final Object[] args) {
        this(theStr, args);
        if (cName != null) {
            this.className = cName;
        }
    }
    
    protected KrbException(final String cName, final int returnCode, final String theStr, final Object[] args) {
        this(returnCode, theStr, args);
        if (cName != null) {
            this.className = cName;
        }
    }
    
    protected KrbException(final String cName, final String theStr, final boolean isLiteral) {
        this(theStr, isLiteral);
        if (cName != null) {
            this.className = cName;
        }
    }
    
    /**
     * When theStr is null the message stays null. Otherwise theStr is looked up as a key in the
     * exception resources and formatted with args when they are given.
     */
    public KrbException(final String theStr, final Object[] args) {
        this.className = KrbException.strings[6];
        if (theStr != null) {
            final PropertyResource mf = PropertyResource.getExceptionInstance();
            if (args != null) {
                this.message = mf.getFormattedString(theStr, args);
            }
            else {
                this.message = mf.getString(theStr);
            }
        }
    }
    
    public KrbException(final int returnCode) {
        this.className = KrbException.strings[1];
        this.returnCode = returnCode;
        this.message = errorMessage(returnCode);
    }
    
    /**
     * The only constructor that stores a KRBError, which KrbAsReqBuilder.sendAndRetry reads
     * through getError.
     */
    public KrbException(final int returnCode, final KRBError error) {
        this.className = KrbException.strings[4];
        this.returnCode = returnCode;
        this.message = errorMessage(returnCode);
        this.krbError = error;
    }
    
    public KrbException(final int returnCode, final String key, final Object[] args) {
        this(key, args);
        this.returnCode = returnCode;
    }
    
    /**
     * isLiteral decides whether key is used as the message text itself or looked up as a resource
     * key.
     */
    public KrbException(final int returnCode, final String key, final boolean isLiteral) {
        this.className = KrbException.strings[5];
        if (isLiteral) {
            this.message = key;
        }
        else {
            this.message = PropertyResource.getExceptionInstance().getString(key);
        }
        this.returnCode = returnCode;
    }
    
    public KrbException(final String key, final boolean isLiteral) {
        this.className = KrbException.strings[0];
        if (isLiteral) {
            this.message = key;
        }
        else {
            this.message = PropertyResource.getExceptionInstance().getString(key);
        }
    }
    
    /**
     * Like the String, Object[] constructor but with a resource the caller supplies; if either
     * theStr or mfR is null, the message stays null.
     */
    public KrbException(final String theStr, final Object[] args, final I18NResource mfR) {
        this.className = KrbException.strings[7];
        if (theStr != null && mfR != null) {
            if (args != null) {
                this.message = mfR.getFormattedString(theStr, args);
            }
            else {
                this.message = mfR.getString(theStr);
            }
        }
    }
    
    public KrbException(final int returnCode, final String theStr, final Object[] args, final I18NResource mfR) {
        this(theStr, args, mfR);
        this.returnCode = returnCode;
    }
    
    /**
     * The message becomes the return code's resource message, one space, then theStr.
     */
    protected KrbException(final String cName, final int returnCode, final String theStr) {
        this(returnCode);
        if (cName != null) {
            this.className = cName;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(this.message);
        sb.append(" ");
        sb.append(theStr);
        this.message = sb.toString();
        this.returnCode = returnCode;
    }
    
    public int returnCode() {
        return this.returnCode;
    }
    
    /**
     * Recomputed from the code on each call, so it can differ from getMessage when a constructor
     * set a custom message.
     */
    public String returnCodeMessage() {
        return errorMessage(this.returnCode);
    }
    
    /**
     * Maps the code to a resource key through Krb5 and returns null when no key exists for it.
     */
    public static String errorMessage(final int rCode) {
        final PropertyResource mf = PropertyResource.getExceptionInstance();
        final String message = Krb5.getErrorMessageKey(rCode);
        if (message != null) {
            return mf.getString(message);
        }
        return null;
    }
    
    @Override
    public String toString() {
        // Chooses one of two format patterns depending on whether a message is present; both
        // patterns receive className and returnCode.
        final PropertyResource mf = PropertyResource.getGeneralInstance();
        if (this.message != null) {
            return mf.getFormattedString(KrbException.strings[2], new Object[] { this.className, new Integer(this.returnCode), this.message });
        }
        return mf.getFormattedString(KrbException.strings[3], new Object[] { this.className, new Integer(this.returnCode) });
    }
    
    @Override
    public String getMessage() {
        return this.message;
    }
    
    public KRBError getError() {
        return this.krbError;
    }
    
    @Override
    public int hashCode() {
        // Example: returnCode 25 with no KRBError gives 37*17+25 = 654; with a KRBError, the
        // result is 654*37 plus its hash.
        int result = 37 * 17 + this.returnCode;
        if (this.krbError != null) {
            result = 37 * result + this.krbError.hashCode();
        }
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KrbException)) {
            return false;
        }
        final KrbException ke = (KrbException)obj;
        if (this.returnCode != ke.returnCode) {
            return false;
        }
        // Consistent with hashCode: two exceptions with the same code and equal (or both null)
        // KRBErrors are equal whatever their messages.
        return (this.krbError == null) ? (ke.krbError == null) : this.krbError.equals(ke.krbError);
    }
    
    static {
        // Strings are stored XOR-masked with a repeating five-value key.
        final String[] encoded = { "", "", "", "", "", "", "", "" };
        // Same decoding as the static block in KrbAsReqBuilder, but with this class's own five
        // keys; for example, index 3 uses 71.
        final String[] s = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n) {
            final char[] chars = encoded[n].toCharArray();
            for (int c = 0; c < chars.length; ++c) {
                final int key;
                switch (c % 5) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 71;
                        break;
                    default:
                        key = 31;
                        break;
                }
                chars[c] = (char)(chars[c] ^ key);
            }
            s[n] = new String(chars).intern();
        }
        strings = s;
    }
}
