/*
 * Accepts a Kerberos AP-REQ, either bare or wrapped in a GSS-API token header, and writes the keys
 * it yields into a caller-supplied map. It finds the service key in a JAAS Subject, a keytab or
 * the default credential source, decrypts the ticket and then the authenticator, and checks the
 * client name and the ticket times. It also parses the authenticator checksum. init must run
 * before invoke, because invoke reads the token and login settings that init stores in fields.
 * invoke ends by calling populateMap, and instance fields carry the state between these steps, so
 * an instance handles one token at a time. The package-level static accessors give classes that
 * receive this instance (the callback handler and the privileged actions) access to its Subject,
 * flag and Debug.
 */
package com.ibm.security.krb5;

import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.Debug;
import com.ibm.security.jgss.TokenHeader;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.krb5.internal.APOptions;
import com.ibm.security.krb5.internal.APReq;
import com.ibm.security.krb5.internal.Authenticator;
import com.ibm.security.krb5.internal.EncTicketPart;
import com.ibm.security.krb5.internal.KerberosTime;
import com.ibm.security.krb5.internal.Ticket;
import com.ibm.security.krb5.internal.TicketFlags;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class KerberosTokenConsumer {

	private static final String tag;

	/**
	 * Two bytes that must open the mechanism token inside a GSS-wrapped AP-REQ; invoke compares
	 * them with Arrays.equals before parsing the rest.
	 */
	private static final byte[] tokenPrefix;

	/**
	 * Key usage number passed when decrypting the ticket's encrypted part, for every encryption
	 * type tried first.
	 */
	private static final int usageTicket = 2;
	
	private static final int usageTicketPart = 1;
	
	private static final int usageNone = 0;
	
	/**
	 * Value that the leading 4-byte length field of the authenticator checksum must hold; any
	 * other value makes invoke throw.
	 */
	public static final int CB_SIZE = 16;

	public static final int CKSUMTYPE_KRB = 0x8003;
	
	// Minimum checksum length: length field (4), channel binding (16), flags (4)
	public static final int CKSUM_SIZE_MIN = 24;

	private static final int usageApReq = 2;
	private static final int usageServiceKey = 2;
	private static final int usageAuthReply = 2;
	private static final int usageEncTicket = 2; 

	/**
	 * Key usage number used to decrypt the authenticator with the ticket's session key.
	 */
	private static final int usageAuthenticator = 11;
	
	private static final int usageAuthSubkey = 11;
	
	private static final int usageAuthChecksum = 11;
	
	private static final int usageAuthReplyKey = 11;

	/**
	 * Second key usage tried for the ticket, only for encryption types other than DES and the two
	 * AES kinds, and only after usage 2 throws a KrbException.
	 */
	private static final int usageAltTicket = 8;

	/**
	 * Set in the static block; it stays null if the Oid constructor throws there. invoke uses it
	 * to check the mechanism of GSS-wrapped tokens.
	 */
	public static Oid MECH_TYPE_KRB5;

	/**
	 * Becomes true only when invoke meets a token starting with 0x60; populateMap turns it into
	 * the integer 1 or 0.
	 */
	private boolean gssToken = false;

	/**
	 * Keytab used for the service credentials when the Subject lookup yields none or is skipped.
	 */
	private String keytabPath;

	private String serverName;

	private String realm;

	private String encoding;

	/**
	 * Either taken from init's map or produced by a JAAS login in invoke; it is echoed back into
	 * the output map when non-null.
	 */
	private Subject subject;

	/**
	 * Gates lookupServiceCredentials in invoke; it is set by the login outcome or by a supplied
	 * Subject.
	 */
	private boolean useSubjectCreds;

	/**
	 * Raw bytes of the authenticator subkey; left null when the authenticator carries no subkey.
	 */
	private byte[] sessionKeyBytes;

	/**
	 * Raw bytes of the key that decrypted the authenticator: the ticket session key, or the
	 * credentials' session key when AP option bit 1 is set.
	 */
	private byte[] keyBytes;
	/**
	 * Bytes following the fixed 28-byte head of a long authenticator checksum; it is only assigned
	 * when such bytes exist.
	 */
	private byte[] checksumExtra;

	/**
	 * Key that decrypts the authenticator; its type chooses the decrypt branch and is reported in
	 * the output map.
	 */
	private EncryptionKey encryptionKey;
	
	private EncryptionKey subKey;
	
	/**
	 * Long-term key of the service, chosen by the ticket's encryption type; buildKerberosKey wraps
	 * it for the output map.
	 */
	private EncryptionKey serviceKey;
	
	private Authenticator authenticator = null;

	private Credentials credentials = null;

	private Debug debug = new Debug();

	private String base64Token;

	private String clientName;

	private String password;

	private String clientRealm;

	private String loginConfig;

	/**
	 * Base64 text held as bytes; it takes precedence over the other two token inputs.
	 */
	private byte[] tokenBase64;

	/**
	 * Undecoded token bytes; init reads this key only when no base64 bytes were given.
	 */
	private byte[] tokenRaw;

	/**
	 * Message and map-key constants built once in the static block. Code throughout the class
	 * indexes this array by position, so the order of entries must not change.
	 */
	private static final String[] strings;

	static {

		// Holds 68 entries, indices 0 to 67; index 67 feeds the mechanism Oid below.
		String[] s0 = new String[68];
		tag = unmask(toChars(""));
		s0[0] = unmask(toChars(""));
		s0[1] = unmask(toChars(""));
		s0[2] = unmask(toChars(""));
		s0[3] = unmask(toChars(""));
		s0[4] = unmask(toChars(""));
		s0[5] = unmask(toChars(""));
		s0[6] = unmask(toChars(""));
		s0[7] = unmask(toChars(""));
		s0[8] = unmask(toChars(""));
		s0[9] = unmask(toChars(""));
		s0[10] = unmask(toChars(""));
		s0[11] = unmask(toChars(""));
		s0[12] = unmask(toChars(""));
		s0[13] = unmask(toChars(""));
		s0[14] = unmask(toChars(""));
		s0[15] = unmask(toChars(""));
		s0[16] = unmask(toChars(""));
		s0[17] = unmask(toChars(""));
		s0[18] = unmask(toChars(""));
		s0[19] = unmask(toChars(""));
		s0[20] = unmask(toChars(""));
		s0[21] = unmask(toChars(""));
		s0[22] = unmask(toChars(""));
		s0[23] = unmask(toChars(""));
		s0[24] = unmask(toChars(""));
		s0[25] = unmask(toChars(""));
		s0[26] = unmask(toChars(""));
		s0[27] = unmask(toChars(""));
		s0[28] = unmask(toChars(""));
		s0[29] = unmask(toChars(""));
		s0[30] = unmask(toChars(""));
		s0[31] = unmask(toChars(""));
		s0[32] = unmask(toChars(""));
		s0[33] = unmask(toChars(""));
		s0[34] = unmask(toChars(""));
		s0[35] = unmask(toChars(""));
		s0[36] = unmask(toChars(""));
		s0[37] = unmask(toChars(""));
		s0[38] = unmask(toChars(""));
		s0[39] = unmask(toChars(""));
		s0[40] = unmask(toChars(""));
		s0[41] = unmask(toChars(""));
		s0[42] = unmask(toChars(""));
		s0[43] = unmask(toChars(""));
		s0[44] = unmask(toChars(""));
		s0[45] = unmask(toChars(""));
		s0[46] = unmask(toChars(""));
		s0[47] = unmask(toChars(""));
		s0[48] = unmask(toChars(""));
		s0[49] = unmask(toChars(""));
		s0[50] = unmask(toChars(""));
		s0[51] = unmask(toChars(""));
		s0[52] = unmask(toChars(""));
		s0[53] = unmask(toChars(""));
		s0[54] = unmask(toChars(""));
		s0[55] = unmask(toChars(""));
		s0[56] = unmask(toChars(""));
		s0[57] = unmask(toChars(""));
		s0[58] = unmask(toChars(""));
		s0[59] = unmask(toChars(""));
		s0[60] = unmask(toChars(""));
		s0[61] = unmask(toChars(""));
		s0[62] = unmask(toChars(""));
		s0[63] = unmask(toChars(""));
		s0[64] = unmask(toChars(""));
		s0[65] = unmask(toChars(""));
		s0[66] = unmask(toChars(""));
		s0[67] = unmask(toChars(""));
		strings = s0;

		tokenPrefix = new byte[] { 0x01, 0x00 };
		// A failed Oid build is only logged, so class loading still succeeds.
		try {
			MECH_TYPE_KRB5 = new Oid(strings[67]);
		} catch (Exception localException) {
			new Debug().out(5, unmask(toChars("")) + localException);
		}
	}

	/**
	 * Parses the input parameters and populates the class variables.
	 */
	public void init(Map map) throws Exception {

		// Every map key comes from the strings table; each missing key yields a null field.
		this.keytabPath = (String) 		map.get(strings[25]);
		this.subject = (Subject) 		map.get(strings[24]);
		this.encoding = (String) 		map.get(strings[23]);
		this.tokenBase64 = (byte[]) 	map.get(strings[22]);

		// These resets clear values left by an earlier init on the same instance, so a later call
		// cannot inherit a stale token.
		this.tokenRaw = null;
		if (tokenBase64 == null) {
			tokenRaw = (byte[]) map.get(strings[21]);
		}

		this.base64Token = null;
		if (tokenRaw == null) {
			base64Token = (String) map.get(strings[20]);
		}

		// At least one of the three token forms is required. Note that base64Token is read
		// whenever tokenRaw is null, but invoke still prefers tokenBase64 when both exist.
		if (tokenBase64 == null && tokenRaw == null && base64Token == null) {
			throw new RuntimeException(strings[19]);
		}


		// Optional login inputs; invoke logs in only when all four are usable and no Subject was
		// supplied.
		this.clientName = (String) map.get(strings[18]);
		this.password = 	(String) map.get(strings[17]);
		this.clientRealm = (String) map.get(strings[16]);
		this.loginConfig = (String) map.get(strings[15]);
	}

	/**
	 * Core logic for processing the  Kerberos AP-REQ and
	 * populating the output map with the session keys.
	 */
	public void invoke(Map<String, Object> map) throws Exception {

		// The output map is required up front, because populateMap writes into it after all
		// processing.
		if (map == null) {
			throw new RuntimeException(strings[38]);
		}

		// authName is built only when both the client name and the realm are present; otherwise no
		// login is tried.
		String authName = null;
		if (clientName != null && clientRealm != null) {
			authName = clientName + "" + clientRealm;
		}

		// A failed login is logged and leaves useSubjectCreds false, so the credentials then come
		// from the keytab or the default lookup. If neither branch runs, the flag keeps its
		// previous value.
		if (subject == null && loginConfig != null && authName != null && password != null) {

			debug.out(5, strings[43] + authName);

			try {
				LoginContext loginContext = new LoginContext(loginConfig, new PasswordCallbackHandler(this, authName, password.toCharArray()));
				loginContext.login();
				subject = loginContext.getSubject();
				setUseSubjectCreds(true);
			} catch (Exception lce) {
				debug.out(5, strings[46] + authName);
				setUseSubjectCreds(false);
			}			
			
		} else if (subject != null) {
			
			debug.out(5, strings[49]);
			setUseSubjectCreds(true);
		}

		try {			
			byte[] krb5TokenBytes = null;

			if (tokenBase64 != null) {

				debug.out(5, strings[52]);

				String base64EncodedToken = null;
				// The byte form is turned into text using the supplied charset, or a fixed default
				// from the strings table, before base64 decoding.
				if (encoding != null)
					base64EncodedToken = new String(tokenBase64, encoding);
				else
					base64EncodedToken = new String(tokenBase64, strings[28]);

				krb5TokenBytes = new BASE64Decoder().decodeBuffer(base64EncodedToken);
			} else if (tokenRaw != null) {

				debug.out(5, strings[31]);

				krb5TokenBytes = tokenRaw;
			} else if (base64Token != null) {

				debug.out(5, strings[34]);

				krb5TokenBytes = new BASE64Decoder().decodeBuffer(base64Token);
			}
			
			// The hex dump needs krb5TokenBytes to be non-null; init guarantees that at least one
			// source was present.
			debug.out(5, strings[37] + new HexDumpEncoder().encodeBuffer(krb5TokenBytes));

			APReq localAPReq = null;

			// The first byte picks the format: 0x6e is parsed directly as an AP-REQ, 0x60 is a GSS
			// token header wrapping one, and anything else is rejected. An empty decoded token
			// fails here with an index error, which is wrapped like any other failure.
			if (krb5TokenBytes[0] == 0x6e) {
				
				debug.out(5, strings[40]);
				
				localAPReq = new APReq(krb5TokenBytes);
			} else if (krb5TokenBytes[0] == 0x60) {
				
				debug.out(5, strings[42]);
				
				byte[] krb5TokenBytesWithoutTokenPrefix;
				this.gssToken = true;

				ByteArrayInputStream bin = new ByteArrayInputStream(krb5TokenBytes);
				TokenHeader localTokenHeader = new TokenHeader(bin);
				Oid mechType = localTokenHeader.getMechanism();
				debug.out(5, strings[45] + mechType.toString());
				// A header naming any mechanism other than MECH_TYPE_KRB5 raises a GSSException
				// carrying both OIDs.
				if (!mechType.equals(MECH_TYPE_KRB5)) {
					I18NException.throwGSSException(2, 0, strings[48], new String[] { mechType.toString(), MECH_TYPE_KRB5.toString() });
				}

				// readFully returns exactly length bytes or throws. For example, a mechanism token
				// of 100 bytes gives 2 prefix bytes and a 98-byte AP-REQ. A length below 2 makes
				// the array copies below throw.
				int length = localTokenHeader.getMechTokenLen();
				byte[] preAPReqBytesWithTokenPrefix = readFully(bin, length);
				byte[] preAPReqBytesFull = new byte[length];
				System.arraycopy(preAPReqBytesWithTokenPrefix, 0, preAPReqBytesFull, 0, length);

				// Chop off TokenPrefix {0x01, 0x00}
				byte[] tokenPrefixBytes = new byte[2];
				System.arraycopy(preAPReqBytesFull, 0, tokenPrefixBytes, 0, 2);
				krb5TokenBytesWithoutTokenPrefix = new byte[(preAPReqBytesFull.length - 2)];
				System.arraycopy(preAPReqBytesFull, 2, krb5TokenBytesWithoutTokenPrefix, 0, krb5TokenBytesWithoutTokenPrefix.length);

				// The prefix is checked only after copying, so a wrong prefix throws before APReq
				// parsing starts.
				if (!Arrays.equals(tokenPrefixBytes, tokenPrefix))
					throw new RuntimeException(strings[51]);
				localAPReq = new APReq(krb5TokenBytesWithoutTokenPrefix);
			} else {
				throw new RuntimeException(strings[27]);
			}

			Ticket lticket = localAPReq.getTicket();
			APOptions localAPOptions = localAPReq.getOptions();
			EncryptedData leData = lticket.getEncryptedPart();

			// The ticket's server name and realm form the principal name used to find service
			// credentials and to build the output KerberosKey.
			this.realm = lticket.getRealm().toString();
			debug.out(5, strings[30] + this.realm);
			this.serverName = lticket.getServer().getNameString();
			debug.out(5, strings[33] + this.serverName);

			String spn = this.serverName + "" + this.realm;
			
			// Any error in the Subject lookup is printed and swallowed, so the keytab or the
			// default lookup below still gets a chance.
			try {
				if(isUseSubjectCreds()) {
					credentials = lookupServiceCredentials(spn);
					if (credentials != null) {
						debug.out(5, strings[36] + spn);
					}
				}
			}
			catch ( Exception e) {
				e.printStackTrace();
				debug.out(5, strings[39]);
				credentials = null;
			}			

			// With no keytab path, getServiceCreds receives a null File.
			if(credentials == null && keytabPath != null) {
				debug.out(5, strings[41]);
				credentials = Credentials.getServiceCreds(spn, new File(keytabPath));	
			}
			else if (credentials == null) {
				debug.out(5, strings[44]);
				credentials = Credentials.getServiceCreds(spn, null);
			}
			
			// The ticket's encryption type selects which of the service's keys is used.
			serviceKey = credentials.getServiceKey(leData.getEType());
			
			byte[] arrayOfByte = null;
			// DES and both AES kinds decrypt with usage 2 and then pass the result through
			// reset(..., true). All other types get the raw decrypt result and may fall back to
			// usage 8.
			if (leData.isDesEncType()) {
				arrayOfByte = leData.reset(leData.decrypt(serviceKey, usageTicket), true);
				
			} else if  (leData.isAES128EncType()){
				arrayOfByte = leData.reset(leData.decrypt(serviceKey, usageTicket), true);
				
			} else if  (leData.isAES256EncType()){
				arrayOfByte = leData.reset(leData.decrypt(serviceKey, usageTicket), true);
				
			} else {
				try {
					arrayOfByte = leData.decrypt(serviceKey, usageTicket);
				} catch (KrbException localKrbException) {
					arrayOfByte = leData.decrypt(serviceKey, usageAltTicket);
				}
			}
			
			
			EncTicketPart lEncTicketPart = new EncTicketPart(arrayOfByte);

			encryptionKey = lEncTicketPart.getEncryptionKey();
			// When AP option bit 1 is set, the ticket's own session key is replaced by the
			// credentials' session key.
			if (localAPOptions.get(1)) {
				encryptionKey = this.credentials.getSessionKey();
			}

			debug.out(5, strings[47]);

			EncryptedData authenticatorED = localAPReq.getEncryptedAuthenticator();
			
			subKey = null;
			byte[] authenticatorBytes;
			
			// The branch is chosen by the key's type, not the authenticator's; DES and AES results
			// go through reset like the ticket.
			if (EncryptedData.isDesEncType(encryptionKey.getEType())){			
				authenticatorBytes = authenticatorED.reset( authenticatorED.decrypt(encryptionKey, usageAuthenticator), true);			
			}
			else if (EncryptedData.isAES128EncType(encryptionKey.getEType())){			
				authenticatorBytes = authenticatorED.reset( authenticatorED.decrypt(encryptionKey, usageAuthenticator), true);			
			}
			else if (EncryptedData.isAES256EncType(encryptionKey.getEType())){			
				authenticatorBytes = authenticatorED.reset( authenticatorED.decrypt(encryptionKey, usageAuthenticator), true);			
			}
			else {
				authenticatorBytes = authenticatorED.decrypt(encryptionKey, usageAuthenticator);
			}

			authenticator = new Authenticator(authenticatorBytes);
			subKey = authenticator.getSubKey();
			// The client name and the ticket times are checked before the checksum is read, so a
			// rejected authenticator never reaches checksum parsing.
			verifyAuthenticator(this.authenticator, lEncTicketPart);
			
			if (authenticator.getChecksum() != null) {
				
				try {
					// Checksum layout: a 4-byte little-endian length that must be 16, 16 bytes of
					// channel binding, then 4 flag bytes, totalling 24. Optionally 2 skipped
					// bytes, a 2-byte little-endian length and that many extra bytes follow.
					int offset = 0;

					byte[] krb5APOptionChecksum = null;
					krb5APOptionChecksum = authenticator.getChecksum().getBytes();
					
					// checksumLength
					int cksumLength = readLeInt(krb5APOptionChecksum);
					// A checksum shorter than 4 bytes fails inside readLeInt with an index error.
					if (cksumLength != CB_SIZE) {

						throw new RuntimeException(strings[50] + cksumLength +  strings[26] + CB_SIZE);
					}
					offset += 4;
	
					// * checksum
					byte[] bs1 = new byte[cksumLength]; 
					// Bytes 4 to 19 are copied into bs1 and are not used afterwards.
					System.arraycopy(krb5APOptionChecksum, offset, bs1, 0, bs1.length);
					offset += cksumLength;
					
					// * "flags" - 4 bytes
					byte[] bs2 = new byte[4];
					// Bytes 20 to 23 are the flags; offset ends at 24.
					System.arraycopy(krb5APOptionChecksum, offset, bs2, 0, bs2.length);
					offset += bs2.length;
					
					// Lengths 25 to 27 cannot hold the 2 skipped bytes plus the 2-byte length, so
					// they are rejected. A length below 24 already failed in the copies above.
					if (krb5APOptionChecksum.length == CKSUM_SIZE_MIN) {
						// OK - no extra data follows
	
					} else if (krb5APOptionChecksum.length < (CKSUM_SIZE_MIN + 4)) {
						throw new RuntimeException(strings[29]);
						
					} else {
						// skip 2 bytes, then Len - 2 bytes
						offset += 2;
						// offset is 26 here, so bs3 takes bytes 26 and 27. For a 40-byte checksum,
						// Len must be 40 - 24 - 4 = 12.
						byte[] bs3 = new byte[2];
						System.arraycopy(krb5APOptionChecksum, offset, bs3, 0, bs3.length);
						int Len = readLeIntLimited(bs3, 2);
						offset += bs3.length;
						
						if (Len != krb5APOptionChecksum.length - CKSUM_SIZE_MIN - 4) {
							throw new RuntimeException(strings[32]);
						}
		
						// * Delegation Field
						checksumExtra = new byte[Len];
						// The extra bytes start at offset 28 and run to the end of the checksum,
						// since Len was checked against exactly that span.
						System.arraycopy(krb5APOptionChecksum, offset, checksumExtra, 0, checksumExtra.length);
					}				
				} catch (Exception e) {
					throw e;
				}
			}

			// keyBytes is always set on success; sessionKeyBytes only when a subkey exists.
			keyBytes = encryptionKey.getBytes();
			sessionKeyBytes = null;
			
			if (subKey != null) {
				sessionKeyBytes = subKey.getBytes();
				debug.out(5, strings[35]);
			}
	
		} catch (Exception localException2) {
			localException2.printStackTrace();
			
			throw new RuntimeException(localException2);
		}

		// * Populate Output Map
		populateMap(map);
	}

	/**
	 * Populates the output Map that contains the Kerberos Session Keys.
	 */
	private void populateMap(Map<String, Object> localMap) {
		
		// Each value put in the map is paired with a second key holding its class name; the format
		// flag is 1 for a GSS-wrapped token and 0 for a bare AP-REQ.
		if (isGssToken()) {
			
			Integer localInteger0 = new Integer(1);
			localMap.put(strings[5], localInteger0);
			String str = localInteger0.getClass().getName();
			localMap.put(strings[4], new String(str));
			
		} else {			
			Integer localInteger0 = new Integer(0);
			localMap.put(strings[5], localInteger0);
			String str = localInteger0.getClass().getName();
			localMap.put(strings[4], new String(str));
		}
		
		if (keyBytes != null) {
			localMap.put(strings[3], keyBytes);
			String str = keyBytes.getClass().getName();
			localMap.put(strings[2], new String(str));
		}			
		if (sessionKeyBytes != null) {
			localMap.put(strings[1], sessionKeyBytes);
			String str = sessionKeyBytes.getClass().getName();
			localMap.put(strings[0], new String(str));
		}

		// Extra data that follows the fixed part of the authenticator checksum
		if (checksumExtra != null) {
			localMap.put(strings[9], checksumExtra);
		}
		
		// buildKerberosKey returns null when there is no service key or construction fails; in
		// that case both KerberosKey entries are omitted.
		KerberosKey localKerberosKey = buildKerberosKey();
		if (localKerberosKey != null) {
			localMap.put(strings[14], localKerberosKey);
			String str = localKerberosKey.getClass().getName();
			localMap.put(strings[13], new String(str));
		}
		if (encryptionKey != null) {
			Integer localInteger2 = new Integer( getEncryptionKeyType() );
			localMap.put(strings[12], localInteger2);
			String str = localInteger2.getClass().getName();
			localMap.put(strings[11], new String(str));
		}
		if (subKey != null) {
			Integer localInteger2 = new Integer( getSubKeyType() );
			localMap.put(strings[10], localInteger2);
			String str = localInteger2.getClass().getName();
			localMap.put(strings[8], new String(str));
		}
		
		if (subject != null) {
			localMap.put(strings[7], subject);
			String str = subject.getClass().getName();
			localMap.put(strings[6], new String(str));
		}
	}

	/**
	 * Sets whether the service credentials held in the Subject should be used.
	 */
	public void setUseSubjectCreds(boolean useSubjectCreds) {
		this.useSubjectCreds = useSubjectCreds;		
		
	}

	/**
	 * isUseSubjectCreds. Whether the service credentials held in the Subject should be used.
	 */
	private boolean isUseSubjectCreds() {
		return useSubjectCreds;
	}

	private boolean isGssToken() {
		return gssToken;
	}

	// Decode 4 bytes into an Integer (Little Endian)
	static int readLeInt(byte[] buffer) {
		
		// Reads buffer[0..3] as little-endian by walking from index 3 down and shifting. For
		// example, bytes {0x10, 0, 0, 0} give 16. The buffer needs at least 4 bytes.
		int sum = 0;
		
		for (int i = 4;  --i >= 0; ) {
            sum = (sum << 8) | (buffer[i] & 0xFF);
        }
		return sum;		
	}	

	// Decode limited bytes into an Integer (Little Endian)
	static int readLeIntLimited(byte[] buffer, int length) {
		
		// Lengths above 4 are clamped so the int cannot overflow, and a negative length yields 0.
		// For example, {0x0c, 0x00} with length 2 gives 12.
		int sum = 0;
		
		if (length > 4) {
			length = 4;	// overflow		
		} else if (length < 0) {
			return 0;
		}
		
		for (int i = length;  --i >= 0; ) {
            sum = (sum << 8) | (buffer[i] & 0xFF);
        }
		return sum;		
	}	
	
	/**
	 * Builds the output variable "KerberosKey".
	 * @return the Kerberos key
	 */
	private KerberosKey buildKerberosKey() {
		// The principal is built from the ticket's server name and realm read in invoke. A null
		// key version becomes 0, and any exception is printed and turned into a null result.
		KerberosKey localKerberosKey = null;
		try {
			if (serviceKey != null) {
				Integer keyVersionNumber;
				keyVersionNumber = serviceKey.getKeyVersionNumber();
				localKerberosKey = new KerberosKey(new KerberosPrincipal(this.serverName + "" + this.realm), serviceKey.getBytes(),
				serviceKey.getEType(), keyVersionNumber != null ? ((Integer) keyVersionNumber).intValue() : 0);	
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			localKerberosKey = null;
		}
		return localKerberosKey;
	}

	/**
	 * Returns 0 when no session key was established, so callers get a number in every case.
	 */
	private int getEncryptionKeyType() {
		
		if (encryptionKey != null) {
			return encryptionKey.getEType();
		}
		else return 0;
	}

	private int getSubKeyType() {
		
		if (subKey!= null) {
			return subKey.getEType();
		}
		return 0;
	}

	/**
	 * Verifies that the Authenticator is for the client.
	 *
	 * <p>The following is done to verify the authenticator:
	 *
	 * <ol>
	 * <li>Check the client names
	 * <li>Check the client times
	 * </ol>
	 *
	 * <p>An exeption is thrown if any of the checks fail.
	 */
	private void verifyAuthenticator(Authenticator authenticator,
									 EncTicketPart inTicketPart)
		throws GSSException {
		// The authenticator's realm and microseconds are merged into its time and names first,
		// because the later comparisons depend on them.
		KerberosTime authTime = authenticator.getTime();
		PrincipalName authClientName = authenticator.getClient();
		PrincipalName ticketClientName = inTicketPart.getClient();

		try {

			// make sure the microseconds are included
			int micro = authenticator.getMicroSeconds();
			authTime.setMicroSeconds(micro);

			// update the realm for the client principal names
			if (authClientName.getRealm() == null) {
				authClientName.setRealm(authenticator.getRealm());
			}
			if (ticketClientName.getRealm() == null) {
				ticketClientName.setRealm(inTicketPart.getClientRealm());
			}

		} catch (KrbException e) {
			I18NException.throwGSSException(11, e.returnCode(), strings[54], new String[] { e.toString() });
		} catch (Exception e) {
			I18NException.throwGSSException(11, 0, strings[60], new String[] { e.toString() });
		}

		// A client-name mismatch raises major code 10, minor 36; the message includes the ticket's
		// client name when it has a string form.
		if (!authClientName.equals(ticketClientName)) {
			String ticketClientNameName = null;
			if (ticketClientName != null)
				ticketClientNameName = ticketClientName.toString();
			if (ticketClientNameName != null) {
				I18NException.throwGSSException(10, 36, strings[58], new String[] { authClientName.toString(), ticketClientName.toString() });
			} else
				I18NException.throwGSSException(10, 36, strings[56], new String[] { authClientName.toString() });
		}

		// The authenticator time must fall within the allowed clock skew of now.
		if (!authTime.inClockSkew()) {
			I18NException.throwGSSException(10, 37, strings[55], new Date[] { authTime.toDate() });
		}

		// A ticket without a start time is treated as starting at its auth time. It is rejected if
		// that start lies beyond now plus the skew, or if now lies beyond its end time plus the
		// skew.
		KerberosTime startTime = inTicketPart.getStartTime();

		if (startTime == null) {
			startTime = inTicketPart.getAuthTime();
		}
		KerberosTime casTime = new KerberosTime(true);
		if (startTime.greaterThanWRTClockSkew(casTime)) {
			I18NException.throwGSSException(10, 33, strings[53], new Date[] { startTime.toDate(), casTime.toDate() });
		}

		if (casTime.greaterThanWRTClockSkew(inTicketPart.getEndTime())) {
			I18NException.throwGSSException(10, 32, strings[59], new Date[] { casTime.toDate(), inTicketPart.getEndTime().toDate() });
		}

		TicketFlags lTicketFlags = inTicketPart.getTicketFlags();
		// A ticket with flag bit 7 set is rejected even when all its times are valid.
		if ((lTicketFlags != null) && (lTicketFlags.get(7))) {
			I18NException.throwGSSException(10, 33, strings[57]);
		}

	}

	/**
	 * Uses a single read call, so fewer bytes than requested (or -1 at end of stream) raise a
	 * GSSException reporting both counts.
	 */
	private byte[] readFully(InputStream paramInputStream, int paramInt) throws GSSException {

		byte[] arrayOfByte = new byte[paramInt];
		int i = 0;
		try {
			i = paramInputStream.read(arrayOfByte, 0, paramInt);
		} catch (Exception localException) {
			I18NException.throwGSSException(10, 0, strings[66], new String[] { localException.toString() });
		}
		if (i != paramInt) {
			I18NException.throwGSSException(10, 0, strings[65], new Integer[] { new Integer(paramInt), new Integer(i) });
		}
		return arrayOfByte;
	}

	/**
	 * Authenticating servers use this to aquire credentials for themselves.
	 *
	 * <p>A JAAS Subject was supplied.
	 *
	 */
	private Credentials lookupServiceCredentials(String inName) throws GSSException {

		// Keys and ticket are fetched through privileged actions, and a PrivilegedActionException
		// is unwrapped to the GSSException its action threw. With a ticket, credentials are built
		// from it, with the keys attached as service keys. Without one, they are built from the
		// keys alone under the first key's principal. With neither, a GSSException naming the
		// principal is raised.
		final String name = inName;

		Credentials publicObj = null;
		KerberosKey[] keyAry = null;
		EncryptionKey[] encKeyAry = null;

		try {
			keyAry = (KerberosKey[]) AccessController.doPrivileged(new ServiceKeysAction(this, name));
		} catch (PrivilegedActionException e) {
			throw (GSSException) e.getException();
		}

		KerberosTicket ticket;
		try {
			ticket = (KerberosTicket) AccessController.doPrivileged(new ServiceTicketAction(this, name));
		} catch (PrivilegedActionException e) {
			throw (GSSException) e.getException();
		}

		if (ticket != null) {
			if (keyAry != null) {
				encKeyAry = new EncryptionKey[keyAry.length];
				for (int i = 0; i < keyAry.length; i++) {
					encKeyAry[i] = new EncryptionKey(keyAry[i].getEncoded(), keyAry[i].getKeyType(), new Integer(keyAry[i].getVersionNumber()));
				}
			}

			// creds are in the subject
			try {
				publicObj = new Credentials(ticket.getEncoded(), ticket.getClient().getName(), ticket.getServer().getName(), ticket.getSessionKey().getEncoded(),
						ticket.getSessionKeyType(), ticket.getFlags(), ticket.getAuthTime(), ticket.getStartTime(), ticket.getEndTime(), ticket.getRenewTill(),
						ticket.getClientAddresses());
			} catch (KrbException localKrb) {
				I18NException.throwGSSException(13, 0, strings[64], new String[] { localKrb.toString() });
			} catch (Exception localException) {
				I18NException.throwGSSException(13, 0, strings[63], new String[] { localException.toString() });
			}

			if ((publicObj != null) && (encKeyAry != null))
				try {
					publicObj.setServiceKeys(encKeyAry);
				} catch (Exception localKrb) {
					I18NException.throwGSSException(11, 0, strings[62], new String[] { localKrb.toString() });
				}
		} else {
			if (keyAry != null) {
				// only keys are in the Subject
				encKeyAry = new EncryptionKey[keyAry.length];
				for (int i = 0; i < keyAry.length; i++) {
					encKeyAry[i] = new EncryptionKey(keyAry[i].getEncoded(), keyAry[i].getKeyType(), new Integer(keyAry[i].getVersionNumber()));
				}
				try {
					publicObj = new Credentials(keyAry[0].getPrincipal().getName(), encKeyAry);
				} catch (KrbException localKrb) {
					I18NException.throwGSSException(13, 0, strings[64], new String[] { localKrb.toString() });
				}
			}
		}

		if (publicObj == null) {
			I18NException.throwGSSException(13, 0, strings[61], new String[] { name });
		}

		return publicObj;
	}

	/**
	 * Static package-level accessors into private state; setSubject returns the Subject it just
	 * stored.
	 */
	static Subject getSubject(KerberosTokenConsumer kh) {
		return kh.subject;
	}

	static boolean isUseSubjectCredsOf(KerberosTokenConsumer kh) {
		return kh.useSubjectCreds;
	}

	static Subject setSubject(KerberosTokenConsumer kh, Subject subject) {
		kh.subject = subject;
		return kh.subject;
	}

	static Debug getDebug(KerberosTokenConsumer kh) {
		return kh.debug;
	}

	// First step of decoding a string constant: a single char is masked with 0x6E.
	private static char[] toChars(String paramString) {
		// Arrays of two or more chars are returned unchanged, and a one-char array is altered in
		// place and returned.
		char[] arrayOfChar1 = paramString.toCharArray();
		char[] arrayOfChar2 = arrayOfChar1;
		int i;
	    while ((i = arrayOfChar2.length) < 2) {
	      if (i != 0) {
	        arrayOfChar2[0] = (char) (arrayOfChar2[0] ^ 0x6E);
	        break;
	      }
	      arrayOfChar2 = arrayOfChar1;
	    }
	    return arrayOfChar2;
	}

	// Decodes a string constant by XOR-ing each char with a rotating five-value key.
	private static String unmask(char[] paramArrayOfChar) {
		
		// The key index is the position mod 5, so positions 0, 5 and 10 share a key. The chars are
		// changed in the passed array itself, and the result is interned so equal constants share
		// one String.
		char[] arrayOfChar = paramArrayOfChar;
		int i = 0;
		do {
	        int key;
	        switch (i % 5) {
	        case 0:
	          key = 5;
	          break;
	        case 1:
	          key = 21;
	          break;
	        case 2:
	          key = 53;
	          break;
	        case 3:
	          key = 94;
	          break;
	        default:
	          key = 110;
	        }
	        arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
	        i++;
	    } while (i < arrayOfChar.length);
	    
	    return new String(arrayOfChar).intern();
	}
}
