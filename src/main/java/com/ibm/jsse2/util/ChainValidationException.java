package com.ibm.jsse2.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Used to indicate a certificate chain verification error.
 * 
 * When a ChainValidationException is reported, the type of chain
 * failure is indicated, as well as the particular certificate that caused
 * the failure.
 */
public class ChainValidationException extends CertificateException {
    private static final long serialVersionUID = -2752173582448460967L;

    // Possible error conditions

    public static final Object NO_PATH;

    public static final Object UNKNOWN_ERROR;

    public static final Object INVALID_EXTENSION;

    public static final Object EXPIRED;

    public static final Object NOT_YET_VALID;

    public static final Object BAD_SIGNATURE;

    public static final Object ISSUER_MISMATCH;

    // Decodes the error condition names.
    static {
        NO_PATH = unmask("");
        UNKNOWN_ERROR = unmask("");
        INVALID_EXTENSION = unmask("");
        EXPIRED = unmask("");
        NOT_YET_VALID = unmask("");
        BAD_SIGNATURE = unmask("");
        ISSUER_MISMATCH = unmask("");
    }

    // Reverses the rotating XOR mask and interns the result.
    private static String unmask(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private Object type;

    private X509Certificate cert;

    /**
     * Constructs a ChainValidationException with the specified detail message.
     *
     * @param  msg   message string
     */
    public ChainValidationException(String msg)
    {
        super(msg);
    }

    /**
     * Constructs a ChainValidationException with the specified detail message.
     *
     * @param  msg   message string
     * @param  cause throwable preceding the ChainValidationException
     */
    public ChainValidationException(String msg, Throwable cause)
    {
        super(msg);
        initCause(cause);
    }

    /**
     * Constructs a ChainValidationException in which only the failure type
     * is specified
     * 
     * @param  obj  the failure type
     */
    public ChainValidationException(Object obj)
    {
        this(obj, null);
    }

    /**
     * Constructs a ChainValidationException given the type of failure and 
     * the Certificate at which the validation error occurred.
     * 
     * @param  obj   the failure type
     * @param  cert  Certificate for which the failure occurred
     */
    public ChainValidationException(Object obj, X509Certificate cert)
    {
        super( (String) obj);
        this.type = obj;
        this.cert = cert;
    }

    /**
     * Constructs a ChainValidationException from a cause, given the type 
     * of failure and the Certificate at which the validation error occurred.
     * 
     * @param  obj   the failure type
     * @param  cert  Certificate for which the failure occurred
     * @param  cause throwable preceding the ChainValidationException
     */
    public ChainValidationException(Object obj, X509Certificate cert,
                                    Throwable cause)
    {
        this(obj, cert);
        initCause(cause);
    }

    /**
     * Constructs a ChainValidationException with the given msg, type of 
     * failure and the Certificate at which the validation error occurred.
     * 
     * @param  msg   message string
     * @param  type  the failure type
     * @param  cert  Certificate for which the failure occurred
     */
    public ChainValidationException(String msg, Object type,
                                    X509Certificate cert)
    {
        super(msg);
        this.type = type;
        this.cert = cert;
    }

    /**
     * Constructs a ChainValidationException given a message, 
     * the type of failure, and the Certificate at which the validation 
     * error occurred.
     * 
     * @param  msg   message string
     * @param  type  the failure type
     * @param  cert  Certificate for which the failure occurred
     * @param  cause throwable preceding the ChainValidationException
     */
    public ChainValidationException(String msg, Object type,
                                    X509Certificate cert, Throwable cause)
    {
        this(msg, type, cert);
        initCause(cause);
    }

    /**
     * Gets the type of Chain error associated with this exception.
     * 
     * @return Object which is the failure type 
     */
    public Object getType()
    {
        return type;
    }

    /**
     * Gets the certificate the Chain error occurred on
     * 
     * @return Certificate that had the error
     */
    public X509Certificate getCertificate()
    {
        return cert;
    }
}
