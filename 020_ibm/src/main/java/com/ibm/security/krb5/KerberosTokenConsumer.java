/*
 * Reads a Kerberos AP-REQ that a client sent to a service, accepting it bare or inside a GSS-API
 * token header, and puts the keys and details it recovers into a caller's map. init must run
 * first: it stores the token and the login settings from a configuration map in fields. invoke
 * then optionally logs in to get a Subject, decodes the token, and loads service credentials from
 * the Subject, a keytab or the default source, in that order. With the service key it decrypts the
 * ticket; with the ticket's session key it decrypts and checks the authenticator, then it parses
 * the authenticator checksum. populateMap and buildKerberosKey read the fields that invoke set,
 * and the package-level static accessors expose the subject, flag and debug to code holding a
 * consumer.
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
	/**
	 * Keytab file used for the service key when no credentials came from the Subject.
	 */
	private String keytabPath;
	/**
	 * Either passed in through init's map or filled by the login in invoke; populateMap returns it
	 * to the caller.
	 */
	private javax.security.auth.Subject subject;

	private String charsetName;
	/**
	 * tokenBytes, rawApReq and base64Token are three forms of the same token; invoke uses the
	 * first non-null one in this order.
	 */
	private byte [] tokenBytes;
	private byte [] rawApReq;
	private String base64Token;
	private String userName;
	private String password;
	private String clientRealm;
	private String loginContextName;
	/**
	 * Decides whether invoke tries loadCredentials before the keytab and default sources.
	 */
	private boolean useSubjectCreds;
	/**
	 * Set by invoke when the token had a GSS-API header; populateMap reports it as 1, otherwise 0.
	 */
	private boolean gssWrapped = false;
	private boolean isGssToken() {
		return gssWrapped;
	}
	private String serverName;
	private String realm;
	private byte[] subKeyBytes;
	private byte[] sessionKeyBytes;
	/**
	 * Delegation bytes cut from the authenticator checksum; only set when that checksum is longer
	 * than 24 bytes.
	 */
	private byte[] checksumExtra;
	private EncryptionKey sessionKey;
	private EncryptionKey subKey;
	/**
	 * Key that decrypted the ticket, chosen by the ticket's encryption type; buildKerberosKey
	 * wraps it for the map.
	 */
	private EncryptionKey serviceKey;
	private Authenticator authenticator = null;
	private Credentials credentials = null;
	
	private com.ibm.security.jgss.Debug debug = new com.ibm.security.jgss.Debug();

	/**
	 * Every map key comes from stringTable, so this method depends on the static block having
	 * filled indices 25 to 35.
	 */
	public void init(Map map) throws Exception {
		
		keytabPath = (String)map.get(stringTable[35]);
		subject = (Subject)map.get(stringTable[34]);
		charsetName = (String)map.get(stringTable[33]);
		
		tokenBytes = (byte [])map.get(stringTable[32]);
		
		// Cleared first so a value from an earlier init call does not survive when tokenBytes is
		// present.
		rawApReq = null;
		if (tokenBytes == null) {
			rawApReq = (byte [])map.get(stringTable[31]);
		}
		
		base64Token = null;
		if (rawApReq == null) {
			base64Token = (String)map.get(stringTable[30]);
		}
		
		// At least one of the three token forms must be supplied, or setup fails before invoke can
		// run.
		if (tokenBytes == null && rawApReq == null && base64Token == null) {
			throw new RuntimeException(stringTable[29]);
		}
		
		userName = (String)map.get(stringTable[28]);
		password = (String)map.get(stringTable[27]);
		clientRealm = (String)map.get(stringTable[26]);
		loginContextName = (String)map.get(stringTable[25]);
	}
	
	/**
	 * Requires init to have run; the caller's map receives the results, and any failure after the
	 * login step comes out as a RuntimeException wrapping the cause.
	 */
	public void invoke(Map<String, Object> map) throws Exception {
		if (map == null) {
			throw new RuntimeException(stringTable[48]);
		}
		
		String principalName = null;
		if (userName != null && clientRealm != null) {
			principalName = userName + "" + clientRealm;
		}
		
		// Login happens only when no Subject was supplied and a context name, user, realm and
		// password all exist; a failed login is logged and leaves useSubjectCreds false, so
		// credentials later come from the keytab or the default source.
		if (subject == null && loginContextName != null && principalName != null && password != null) {
			debug.out(5, stringTable[53] + principalName);
			
			try {
        		LoginContext ctx = new LoginContext(loginContextName
								, new TokenConsumerCallbackHandler(this, principalName, password.toCharArray()));
				ctx.login();
				subject = ctx.getSubject();
				setUseSubjectCreds(true);
    		}
			catch (Exception exception) {
				debug.out(5, stringTable[56] + principalName);
    			setUseSubjectCreds(false);
    		}
		}
		else if (subject != null) {
			debug.out(5, stringTable[59]);
			setUseSubjectCreds(true);
		}
		
		try 
		{
			byte [] apReqBytes = null;
			// tokenBytes holds base64 text, decoded to a string with the configured charset or a
			// default one before the base64 step.
			if (tokenBytes != null) {
				debug.out(5, stringTable[62]);
				String token = null;
				if (charsetName != null) {
					token = new String(tokenBytes, charsetName);
				}
				else {
					token = new String(tokenBytes, stringTable[38]);
				}
				
				BASE64Decoder decoder = new BASE64Decoder();
				apReqBytes = decoder.decodeBuffer(token);
			}
			else if (rawApReq != null) {
				debug.out(5, stringTable[41]);
				apReqBytes = rawApReq;
			}
			else if (base64Token != null) {
				debug.out(5, stringTable[44]);
				BASE64Decoder decoder = new BASE64Decoder();
				apReqBytes = decoder.decodeBuffer(base64Token);
			}
			
			HexDumpEncoder encoder = new HexDumpEncoder();
			debug.out(5, stringTable[47] + encoder.encodeBuffer(apReqBytes));
			
			APReq apReq = null;
			// 0x6E: bare AP-REQ, 0x60: GSS-API framed token
			if (apReqBytes[0] == 110) {
				debug.out(5, stringTable[50]);
				apReq = new APReq(apReqBytes);
			}
			else if (apReqBytes[0] == 96) {
				debug.out(5, stringTable[52]);

				gssWrapped = true;
				ByteArrayInputStream stream = new ByteArrayInputStream(apReqBytes);
				// Building the TokenHeader reads the header from the stream, so available() below
				// counts only the bytes after it.
				TokenHeader tokenHdr = new TokenHeader(stream);
				
				Oid mechType = tokenHdr.getMechanism();
				debug.out(5, stringTable[55] + mechType.toString());
				
				if (!mechType.equals(MECH_TYPE_KRB5)) {
					I18NException.throwGSSException(2, 0
							, stringTable[58]
							, new String[] { mechType.toString(), MECH_TYPE_KRB5.toString() });
				}			

				int mechTokenLen = tokenHdr.getMechTokenLen();
				int remaining = stream.available();
				// The inner token must hold at least the two-byte token id and fit in what
				// remains; for example a header claiming 300 bytes with 250 left is rejected.
				if (mechTokenLen < apReqTokenId.length || mechTokenLen > remaining) {
					I18NException.throwGSSException(10, 0
							, stringTable[15]
							, new Integer[] { new Integer(mechTokenLen), new Integer(remaining) });
				}
				byte [] apreqToken = this.readFully(stream, mechTokenLen);
				byte[] mechToken = new byte[mechTokenLen];
				System.arraycopy(apreqToken, 0, mechToken, 0, mechTokenLen);
				
				// The inner token is the id {0x01, 0x00} followed by the AP-REQ; with mechTokenLen
				// 300, netMsg gets the last 298 bytes.
				byte[] idBytes = new byte[2];
				System.arraycopy(mechToken, 0, idBytes, 0, 2);

				byte[] netMsg = new byte[mechToken.length - 2];
				System.arraycopy(mechToken, 2, netMsg, 0, netMsg.length);

				if (!Arrays.equals(idBytes, apReqTokenId)) {
					throw new RuntimeException(stringTable[61]);
				}
				
				apReq = new APReq(netMsg);
			}
			else {
				throw new RuntimeException(stringTable[37]);
			}
			
			// The ticket's realm and server name form serviceName, the key under which credentials
			// are looked up.
			Ticket ticket = apReq.getTicket();
			APOptions apOptions = apReq.getOptions();
			EncryptedData ticketEncData = ticket.getEncryptedPart();
			realm = ticket.getRealm().toString();
			debug.out(5, stringTable[40] + realm);
			PrincipalName sname = ticket.getServer();
			serverName = sname.getNameString();
			debug.out(5, stringTable[43] + serverName);
			
			String serviceName = serverName + "" + realm;
			try 
		    {
		    	// Subject credentials are tried first; any exception there is logged and treated
		    	// as not found, so the keytab or default lookup below still runs.
		    	if (isUseSubjectCreds()) {
		    		credentials = loadCredentials(serviceName);
		    		if (credentials != null) {
		    			debug.out(5, stringTable[46] + serviceName);
		    		}
		    	}
		    }
			catch (Exception exception)
			{
				exception.printStackTrace();
		        debug.out(5, stringTable[49]);
		        credentials = null;
			}      
		      
		    // Without Subject credentials, the keytab is used if one was configured, else
		    // getServiceCreds is called with a null file.
		    if (credentials == null && keytabPath != null) 
		    {
		    	debug.out(5, stringTable[51]);
		        credentials = Credentials.getServiceCreds(serviceName, new File(keytabPath));
		    }
		    else if (credentials == null)  
		    {
		    	debug.out(5, stringTable[54]);
		        credentials = Credentials.getServiceCreds(serviceName, null);
		    }
			
		    // The service key must match the ticket's encryption type, since it decrypts that
		    // ticket.
		    serviceKey = credentials.getServiceKey(ticketEncData.getEType());
		    
			byte[] plainBytes = null;
			// DES and both AES types decrypt with key usage 2 and pass the result through reset;
			// any other type tries usage 2 and retries with usage 8 only if that throws
			// KrbException.
			if (ticketEncData.isDesEncType()) 
			{
				plainBytes = ticketEncData.decrypt(serviceKey, DES_KEY_USAGE);
				plainBytes = ticketEncData.reset(plainBytes, true);
			}
			else if (ticketEncData.isAES128EncType()) 
			{
				plainBytes = ticketEncData.decrypt(serviceKey, AES_TICKET_USAGE);
				plainBytes = ticketEncData.reset(plainBytes, true);
			}
			else if (ticketEncData.isAES256EncType()) 
			{
				plainBytes = ticketEncData.decrypt(serviceKey, AES_TICKET_USAGE);
				plainBytes = ticketEncData.reset(plainBytes, true);
			}
			else
			{
				try 
				{
					plainBytes = ticketEncData.decrypt(serviceKey, SERVICE_TICKET_USAGE);
				}
				catch (KrbException exc)
				{
			        plainBytes = ticketEncData.decrypt(serviceKey, FALLBACK_USAGE);
				}
			}
					
			EncTicketPart encTicketPart = new EncTicketPart(plainBytes);
			// The ticket's own session key is used unless AP option bit 1 is set, in which case
			// the credentials' session key replaces it.
			sessionKey = encTicketPart.getEncryptionKey();
			if (apOptions.get(AP_OPT_USE_SESSION_KEY)) 
			{
				sessionKey = credentials.getSessionKey();		
			}
			
			debug.out(5, stringTable[57]);
			
			// The authenticator is encrypted with the session key, so its type picks the branch;
			// all branches use key usage 11, and only DES and AES add the reset step.
			EncryptedData encData = apReq.getEncryptedAuthenticator();
			subKey = null;
			if (EncryptedData.isDesEncType(sessionKey.getEType())) 
			{
				plainBytes = encData.decrypt(sessionKey, AP_REQ_AUTH_USAGE);
				plainBytes = encData.reset(plainBytes, true);		 
			}
			else if (EncryptedData.isAES128EncType(sessionKey.getEType())) 
			{
				plainBytes = encData.decrypt(sessionKey, AES_REQBODY_USAGE);
				plainBytes = encData.reset(plainBytes, true);
			}
			else if (EncryptedData.isAES256EncType(sessionKey.getEType())) 
			{      			
				plainBytes = encData.decrypt(sessionKey, AES_REQBODY_USAGE);
				plainBytes = encData.reset(plainBytes, true);
			}
			else
			{
				plainBytes = encData.decrypt(sessionKey, AP_REQ_AUTH_USAGE);       			
			}
						
			authenticator = new Authenticator(plainBytes);
			// The subkey is optional, so subKey stays null when the authenticator has none.
			subKey = authenticator.getSubKey();		      
			// Validation comes before checksum parsing, so a mismatched or stale authenticator
			// fails before any delegation data is read.
			validateAuthenticator(authenticator, encTicketPart);		       
			Checksum checksum = authenticator.getChecksum();
			
			if (checksum != null) 
			{
				try {
					// Checksum layout: 4-byte length of the channel binding hash, the 16-byte hash,
					// 4-byte flags, then optionally 2-byte DlgOpt, 2-byte DlgLen and the
					// delegated credential of DlgLen bytes.
					int max_checksum_len = 24;
					
					int pos = 0;
					byte[] checksumBytes = null;
					checksumBytes = checksum.getBytes();
					// The first four bytes, read little-endian, must equal CB_SIZE 16; bytes
					// {0x10,0,0,0} give 16.
					int len = readLittleEndianInt(checksumBytes);
					
					if (len != CB_SIZE)  {
						throw new RuntimeException(stringTable[60] + len + stringTable[36] + CB_SIZE);
					}
					
					pos += 4;
					byte[] cbDigest = new byte[len];
					System.arraycopy(checksumBytes, pos, cbDigest, 0, cbDigest.length);
					pos += len;

					byte[] bytes = new byte[4];
					System.arraycopy(checksumBytes, pos, bytes, 0, bytes.length);

					pos += 4;
					// a checksum of the minimum size carries no delegated credential
					if (checksumBytes.length != max_checksum_len) {
						if (checksumBytes.length < (max_checksum_len + 4)) {
							throw new RuntimeException(stringTable[39]);
						}
						
						// pos moves from 24 past the two DlgOpt bytes to 26, reads DlgLen from
						// bytes 26 and 27, and the credential starts at 28.
						pos += 2;
						bytes = new byte[2];
						System.arraycopy(checksumBytes, pos, bytes, 0, bytes.length);
						int dlgLength = readLittleEndianIntN(bytes, 2);
						
						pos += 2;					
						if (dlgLength != (checksumBytes.length - max_checksum_len - 4)) { 
							throw new RuntimeException(stringTable[42]);
						}
						
						checksumExtra = new byte[dlgLength];
						System.arraycopy(checksumBytes, pos, checksumExtra, 0, checksumExtra.length);
					}
				}
				catch (Exception exception) {
					throw exception;
				}
			}
			
			// On success the session key bytes always exist; subkey bytes only when the
			// authenticator carried a subkey.
			sessionKeyBytes = sessionKey.getBytes();
			subKeyBytes = null;
			if (subKey != null) {
				subKeyBytes = (byte[]) subKey.getBytes();
				debug.out(5, stringTable[45]);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException(exception);
		}
		
		populateMap(map);
	}
	
	/**
	 * Most values go in with a second entry holding the value's class name; checksumExtra is put
	 * without one.
	 */
	private void populateMap(Map<String, Object> map) {
		Integer msgSet = null;
		if (isGssToken() == true) {
			msgSet = new Integer(1);
			map.put(stringTable[14], msgSet);
			map.put(stringTable[13], new String(msgSet.getClass().getName()));

		}
		else {
			msgSet = new Integer(0);
			map.put(stringTable[14], msgSet);
			map.put(stringTable[13], new String(msgSet.getClass().getName()));
		}
		
		if (sessionKeyBytes != null) {
			map.put(stringTable[12], sessionKeyBytes);
			map.put(stringTable[11], new String(sessionKeyBytes.getClass().getName()));
		}
		
		if (subKeyBytes != null) {
			map.put(stringTable[10], subKeyBytes);
			map.put(stringTable[9], new String(subKeyBytes.getClass().getName()));
		}
		
		if (checksumExtra != null) {
			map.put(stringTable[8], checksumExtra);
		}
		
		// The service key is added only when buildKerberosKey could wrap it; otherwise both its
		// entries are left out.
		KerberosKey kk = buildKerberosKey();
		if (kk != null) {
			map.put(stringTable[7], kk);
			map.put(stringTable[6], new String(kk.getClass().getName()));
		}
		
		// Key types are published as Integer values from the getters below, which return 0 for an
		// absent key.
		if (sessionKey != null) {
			msgSet = new Integer(getSessionKeyEType());
			map.put(stringTable[5], msgSet);
			map.put(stringTable[4], new String(msgSet.getClass().getName()));

		}
		
		if (subKey != null) {
			msgSet = new Integer(getSubKeyEType());
			map.put(stringTable[3], msgSet);
			map.put(stringTable[2], new String(msgSet.getClass().getName()));

		}
		
		if (subject != null) {
			map.put(stringTable[1], subject);
			map.put(stringTable[0], new String(subject.getClass().getName()));

		}
	}

	/**
	 * Public, so a caller can force the Subject lookup on or off, though invoke overwrites it when
	 * it logs in or finds a Subject.
	 */
	public void setUseSubjectCreds(boolean pUseSubjectCreds) {
		useSubjectCreds = pUseSubjectCreds;
	}

	private boolean isUseSubjectCreds() {
		return useSubjectCreds;
	}

	/**
	 * Reads the first n bytes as a little-endian value, with n capped at 4 and a negative n giving
	 * 0; for {0x34, 0x12} and n 2 the loop yields 0x12, then 0x12 << 8 | 0x34 = 0x1234 (4660).
	 */
	static int readLittleEndianIntN(byte[] b, int bytes) {
		int value = 0;
		
		int n = bytes;
		if (n > 4) {
			n = 4;
		}
		else if (n < 0) {
			return 0;
		}
		do {
			--n;
			if (n < 0) {
				break;
			}
			value = value << 8 | b[n] & 0xff;
		} while (true);
		
		return value;
	}

	/**
	 * Reads exactly four bytes little-endian, b[3] most significant; {0x10,0,0,0} gives 16.
	 */
	static int readLittleEndianInt(byte[] b) {
		int value;
		int n = 4 - 1;
		value = 0;
		do {
			if (n < 0) {
				break;
			}
			value = value << 8 | b[n] & 0xff;
			n--;
		} while (true);
		return value;
	}

	/**
	 * The principal joins serverName and realm as invoke does, and a missing key version becomes
	 * 0; any exception yields null so populateMap leaves the key out.
	 */
	private KerberosKey buildKerberosKey() {
		KerberosKey kk;
		kk = null;
		try {
			if (serviceKey != null) {
				Integer x = serviceKey.getKeyVersionNumber();
				kk = new KerberosKey(new KerberosPrincipal(serverName + "" + realm), serviceKey
						.getBytes(), serviceKey.getEType(), x != null ? x.intValue() : 0);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			kk = null;
		}
		return kk;
	}

	private int getSessionKeyEType() {
		int etype = 0;
		if (sessionKey != null) etype = sessionKey.getEType();
		return etype;
	}

	private int getSubKeyEType() {
		int etype = 0;
		if (subKey != null) etype = subKey.getEType();
		return etype;
	}

	/**
	 * Fills in the authenticator time's microseconds and any missing realms before comparing, then
	 * checks in order: matching client names, authenticator time within clock skew, ticket start
	 * not in the future, ticket not expired, and ticket flag 7 clear.
	 */
	private void validateAuthenticator(Authenticator authenticator, EncTicketPart encTicketPart)
			throws org.ietf.jgss.GSSException {
		KerberosTime ktime = authenticator.getTime();
		PrincipalName cname = authenticator.getClient();
		PrincipalName ename = encTicketPart.getClient();
		try {
			ktime.setMicroSeconds(authenticator.getMicroSeconds());
			if (cname.getRealm() == null) {
				cname.setRealm(authenticator.getRealm());
			}
			if (ename.getRealm() == null) {
				ename.setRealm(encTicketPart.getClientRealm());
			}
		} catch (KrbException krbException) {
			// Failures while completing the time or realms are turned into GSSExceptions, keeping
			// the KrbException return code when there is one.
			I18NException.throwGSSException(11, krbException.returnCode()
					, stringTable[19]
					, new String[] { krbException.toString() });
		} catch (Exception exception) {
			I18NException.throwGSSException(11, 0
					, stringTable[17]
					, new String[] { exception.toString() });
		}
		if (!cname.equals(ename)) {
			String str = null;
			if (ename != null) str = ename.toString();
			if (str != null) {
				I18NException.throwGSSException(10, 36
						, stringTable[23]
						, new String[] { cname.toString(), str });
			} else {
				I18NException.throwGSSException(10, 36
						, stringTable[21]
						, new String[] { cname.toString() });
			}
		}
		if (!ktime.inClockSkew()) {
			I18NException.throwGSSException(10, 37
					, stringTable[20]
					, new Date[] { ktime.toDate() });
		}
		KerberosTime start = encTicketPart.getStartTime();
		// A ticket without a start time is judged from its auth time.
		if (start == null) {
			start = encTicketPart.getAuthTime();
		}
		// The start and end checks use the current time, allowing the clock skew that
		// greaterThanWRTClockSkew applies on both sides.
		KerberosTime now = new KerberosTime(true);
		if (start.greaterThanWRTClockSkew(now)) {
			I18NException.throwGSSException(10, 33
					, stringTable[18]
					, new Date[] { start.toDate(), now.toDate() });
		}
		if (now.greaterThanWRTClockSkew(encTicketPart.getEndTime())) {
			I18NException.throwGSSException(10, 32
					, stringTable[24]
					, new Date[] { now.toDate(), encTicketPart.getEndTime().toDate() });
		}
		TicketFlags ticketFlags = encTicketPart.getTicketFlags();
		if (ticketFlags != null
				&& ticketFlags.get(7)) {
			I18NException.throwGSSException(10, 33
					, stringTable[22]);
		}
	}

	/**
	 * Uses a single read call and fails unless it returns exactly len bytes; for the
	 * ByteArrayInputStream in invoke this holds because len was already checked against
	 * available().
	 */
	private byte[] readFully(InputStream in, int len) throws GSSException {
		byte[] data = new byte[len];
		int n = 0;
		try {
			n = in.read(data, 0, len);
		} catch (Exception exception) {
			I18NException.throwGSSException(10, 0
					, stringTable[16]
					, new String[] { exception.toString() });
		}
		if (n != len) {
			I18NException.throwGSSException(10, 0
					, stringTable[15]
					, new Integer[] { new Integer(len), new Integer(n) });
		}
		return data;
	}

	 /**
	  * Runs two privileged actions, one for the service's key table and one for its ticket; a
	  * PrivilegedActionException is unwrapped and its cause rethrown as GSSException.
	  */
	 private Credentials loadCredentials(String serviceName) throws GSSException
	    {
	        Credentials   credentials = null;

	        String        localServiceName = serviceName;
	        EncryptionKey[]      eks = null;

	        KerberosKey[] service_secret_key_table = null; 
	        try {
	        	service_secret_key_table = (KerberosKey[])
				AccessController.doPrivileged(new TokenConsumerServiceKeysAction(this, localServiceName));
	        }
			catch (PrivilegedActionException exception) {
				throw (GSSException)exception.getException();
			}

	        KerberosTicket service_ticket = null;
	        try {
				service_ticket = (KerberosTicket)
				AccessController.doPrivileged(new TokenConsumerServiceTicketAction(this, localServiceName));
	        }
			catch (PrivilegedActionException exception) {
				throw (GSSException)exception.getException();
			}
	        
	       // With a ticket, credentials are built from the ticket's fields and then given the
	       // service keys if any were found.
	       if (service_ticket != null) {
	           if (service_secret_key_table != null) {
	                // Each KerberosKey becomes an EncryptionKey with the same bytes, type and
	                // version number.
	                eks = new EncryptionKey[service_secret_key_table.length];
	                for (int i = 0; i < service_secret_key_table.length; i++) {
	                        eks[i] = new EncryptionKey(service_secret_key_table[i].getEncoded(),
	                                        service_secret_key_table[i].getKeyType(),
	                                        new Integer(service_secret_key_table[i].getVersionNumber()));
	                }
	            }
	            try {
	                credentials = new Credentials(service_ticket.getEncoded(),
	                service_ticket.getClient().getName(),
	                service_ticket.getServer().getName(),
	                service_ticket.getSessionKey().getEncoded(),
	                service_ticket.getSessionKeyType(),
	                service_ticket.getFlags(),
	                service_ticket.getAuthTime(),
	                service_ticket.getStartTime(),
	                service_ticket.getEndTime(),
	                service_ticket.getRenewTill(),
	                service_ticket.getClientAddresses());
	            }
	            catch (KrbException ke) {
	                I18NException.throwGSSException(13, 0,
	                        stringTable[63],
	                        new String[] { ke.toString() });
	            }
	            catch (Exception e) {
	                I18NException.throwGSSException(13, 0,
	                        stringTable[66],
	                        new String[] { e.toString() });

	            }
	            if ((credentials != null) && (eks != null)) {
	                try {
	                    credentials.setServiceKeys(eks);
	                }
	                catch (Exception e) {
	                    I18NException.throwGSSException(11, 0,
	                            stringTable[65],
	                            new String[] { e.toString() });

	                }
	            }
	        }
	        else if (service_secret_key_table != null){  // no ticket, only the service keys
	            eks = new EncryptionKey[service_secret_key_table.length];
	            for (int i = 0; i < service_secret_key_table.length; i++) {
	                eks[i] = new EncryptionKey(service_secret_key_table[i].getEncoded(),
	                                service_secret_key_table[i].getKeyType(),
	                                new Integer(service_secret_key_table[i].getVersionNumber()));
	            }

	            try {
					credentials = new Credentials(service_secret_key_table[0].getPrincipal().getName(), eks);
	            } catch (KrbException e) {
					I18NException.throwGSSException(13, 0,
							stringTable[63],
							new String [] {e.toString()});
	            }
	        }
	        
	        // Finding neither a ticket nor keys is reported as a GSSException naming the service.
	        if (credentials == null) {
	        	I18NException.throwGSSException(13, 0,
						stringTable[64],
						new String [] {localServiceName});
	        }

			return credentials;
	    }

	 // strings shorter than two characters get their single character masked
	 private static char[] toXoredChars(String value)
	    {
	        // toCharArray returns a new array, so decodeString can change it in place without
	        // touching the literal.
	        char[] charArray = value.toCharArray();

	        if (charArray.length == 1) {
	            charArray[0] = (char)(charArray[0] ^ 44);
	        }

	        return charArray;
	    }

		// xors each character with a five-value repeating key
		private static String decodeString(char [] chars)
	    {
	       for (int i = 0; i < chars.length; i++) {
	           chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 76 : (i % 5 == 1 ? 95 : (i % 5 == 2 ? 21 : (i % 5 == 3 ? 15 : 44)))));
	       }
	      
	       // Interned, so equal decoded strings share one instance.
	       return new String(chars).intern();
	    }
	    
	/**
	 * These package-level statics let code holding a consumer read or set its private subject,
	 * flag and debug object.
	 */
	static Subject getSubject(KerberosTokenConsumer consumer) {
		return consumer.subject;
	}
	
	static boolean readUseSubjectCreds(KerberosTokenConsumer consumer) {
		return consumer.useSubjectCreds;
	}
		
	static Subject setSubject(KerberosTokenConsumer consumer, Subject subject) {
		consumer.subject = subject;
		return subject;
	}

	static com.ibm.security.jgss.Debug getDebug(KerberosTokenConsumer consumer) {
		return consumer.debug;
	}
	
	private static final int AP_OPT_MUTUAL_REQUIRED = 2;
	/**
	 * Bit index checked in invoke to take the session key from the credentials instead of the
	 * ticket.
	 */
	private static final int AP_OPT_USE_SESSION_KEY = 1;
	private static final int AP_OPT_RESERVED = 0;
	
	/**
	 * Expected length of the channel binding hash at the start of the authenticator checksum.
	 */
	public static final int CB_SIZE = 16;
	public static final int CKSUMTYPE_KRB = 32771;
	public static final int CKSUM_SIZE_MIN = 24;
	
	/**
	 * Key usage 2 decrypts the ticket, usage 11 the authenticator, and usage 8 is the ticket retry
	 * for types other than DES and AES.
	 */
	private static final int DES_KEY_USAGE = 2;
	private static final int AES_TICKET_USAGE = 2;
	private static final int SERVICE_TICKET_USAGE = 2;
	private static final int TGS_REP_USAGE = 2;
	
	private static final int AUTHENTICATOR_USAGE = 11;
	private static final int AP_REQ_USAGE = 11;
	private static final int AP_REQ_AUTH_USAGE = 11;
	private static final int AES_REQBODY_USAGE = 11;
	
	private static final int FALLBACK_USAGE = 8;
	private static final String staticLabel;
	/**
	 * Filled in order by the static block below and read by fixed index for map keys, log prefixes
	 * and error messages, so adding or moving an entry shifts every later index.
	 */
	private static final String[] stringTable;
	static {
		int x = 0;
		String[] table = new String[68];

	    // staticLabel is decoded before the table and does not use an index.
	    staticLabel = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		table[x++] = decodeString(toXoredChars(""));
		
		stringTable = table;
	}
	
	/**
	 * Left null when the Oid in the static block below cannot be built; invoke compares GSS token
	 * mechanisms against it.
	 */
	public static Oid MECH_TYPE_KRB5 = null; 
	
	/**
	 * Two-byte id that must start the inner token of a GSS-framed AP-REQ.
	 */
	private static final byte [] apReqTokenId = new byte [] { 0x01, 0x00 };
	
	static {

		// initialize oids
		try {
			// This block must stay after the one that builds stringTable, because static
			// initializers run in source order and stringTable would still be null here.
			MECH_TYPE_KRB5 = new Oid(stringTable[67]);
		}
		catch (Exception exception) {
			com.ibm.security.jgss.Debug d = new com.ibm.security.jgss.Debug();
			d.out(5, decodeString(toXoredChars("")) + exception);
		}
	}
}
