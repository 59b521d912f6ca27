/*
 * Describes one algorithm implementation for a JCA provider. The constructor hands type,
 * algorithm, class name and aliases to Provider.Service. newInstance builds the implementation
 * class by reflection, and supportsParameter decides from a key's interface, encoding format and
 * sensitivity whether the service accepts it. Literal text comes from a string table decoded once
 * when the class loads.
 */
package com.ibm.crypto.provider;

import com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey;
import com.ibm.crypto.pkcs11impl.provider.PKCS11SecretKey;

import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Provider service that creates its implementation class through the
 * no-argument constructor and checks key formats for supportsParameter.
 */
class JCEProviderService extends Provider.Service {
	
	private final Provider provider;
	private final String serviceType;
	private final boolean debugEnabled;

	JCEProviderService( Provider provider, String type, String algorithm, String className, String [] aliases) {
		super(provider, type, algorithm, className, toList(aliases),null);
		this.provider = provider;
		
		// serviceType holds the algorithm name, not the service type, and toString prints it.
		serviceType = algorithm;
		
		if(System.getProperty(strings[11]).equals(strings[10])) debugEnabled = true;
		else debugEnabled = false;
		
	}

	/**
	 * A null alias array stays null; otherwise Arrays.asList gives a fixed-size list view of the
	 * array.
	 */
	private static List<String> toList(String[] aliases) {
		return (aliases == null) ? null :
		        Arrays.asList(aliases);
	}

	/**
	 * The argument is ignored: the class named at registration is loaded and its public
	 * no-argument constructor invoked. Any failure, including a missing class or constructor, is
	 * rethrown wrapped in NoSuchAlgorithmException.
	 */
	@Override
	public Object newInstance(Object arg0)  throws NoSuchAlgorithmException {
		try {
			getAlgorithm();
			getType();
			Class<?> c=Class.forName(getClassName());
		c.getConstructors();
		Class<?>[] paramTypes = new Class[1];
		paramTypes[0] =Class.forName(strings[0]);
		return  c.getConstructor().newInstance();
    
		 } catch (Exception nsae) {
	    	
			 throw new NoSuchAlgorithmException(nsae);
	    } 
	}

	/**
	 * A null parameter returns false, but a non-null non-Key throws InvalidParameterException.
	 */
	@Override
	public boolean supportsParameter(Object arg0) {
		if (arg0 == null) {
			return false;
		} else if (!(arg0 instanceof Key)) {
			throw new InvalidParameterException(strings[7]);
		} else {
			getAlgorithm();
			getType();
			Key key = (Key)(arg0);
			key.getAlgorithm();		
			if ( key instanceof SecretKey) {
			String format=((SecretKey)key).getFormat();
			if (format==null)
				return true;
			if (format.equalsIgnoreCase(strings[4]) ||
					format.equalsIgnoreCase(strings[2]) ||
					format.equalsIgnoreCase(strings[5])) {
				return true;
			} else if(!format.equalsIgnoreCase(strings[1])) {
				return false;
			}
				if( key instanceof PKCS11SecretKey) {
					if (((PKCS11SecretKey)key).getSensitive())
						return false;
					else {
						return true;
					}
				}
					
			} else if (key instanceof PrivateKey) {
				String format = ((PrivateKey)key).getFormat();
				if (format==null) {
					return true;
				} else if (format.equalsIgnoreCase(strings[3])) {
					return true;
				} else if(!format.equalsIgnoreCase(strings[1])) {
					return false;
				}
				if( key instanceof PKCS11PrivateKey) {
					if (((PKCS11PrivateKey)key).getSensitive())
						return false;
					else {
						return true;
					}
				}
			} else if (key instanceof PublicKey) {
				String format = ((PublicKey)key).getFormat();
				if (format==null) {
					return true;
				} else if (format.equalsIgnoreCase(strings[6])) {
					return true;
				} else if(format.equalsIgnoreCase(strings[1])) {
					return true;
				}
				return false;
			}
				
				// Keys that are not secret, private or public keys are rejected.
				return false;
		}
	}
	
	@Override
	public String toString() {
		return super.toString() + "\n" + strings[8] +
		                               provider + "\n" + strings[9] + serviceType ;
	}

private static final String[] strings = { 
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
		decode("")   };

	/* Strings are stored XOR-masked */
	private static String decode(String s) {
		// Each character is XORed with a mask chosen by its position modulo 5, so the same call
		// both masks and unmasks.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 89;
					break;
				default:
					mask = 88;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
