/*
 * Runs the server side of a TLS handshake. a(byte,int) checks the order of each incoming client
 * message and sends it to processClientHello, processCertificate, processCertificateVerify, the
 * key exchange step or processFinished, and these write their replies to g. processClientHello
 * either resumes a cached session or runs selectCipherSuite, which calls trySuite on each client
 * suite to pick a server key and a key exchange object. When n is set, costly steps are queued as
 * Runnable tasks in o_2 and pendingTasks, and k() and l() step through the value i to return the
 * engine status each step needs. Fields such as serverPrivateKey, serverCerts, supportedGroups and
 * m are shared across these calls, so they must be filled in handshake order.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Extends bc and overrides the message hook a(byte,int), the alert hook a(byte) and the engine
 * steps k() and l(). Each inner class is a deferred task or verifier that reads and writes this
 * handshaker's fields through ServerHandshaker.this.
 */
final class ServerHandshaker extends bc
{

	/*
	 * Ephemeral RSA key pair, used when the certificate key can't be used
	 * directly for the key exchange.
	 */
	private PrivateKey ephemeralPrivateKey;
	/**
	 * Sent to the client inside a db.l_ message. The matching ephemeralPrivateKey then replaces
	 * serverPrivateKey, so the later ClientKeyExchange is decrypted with the ephemeral key.
	 */
	private PublicKey ephemeralPublicKey;

	/*
	 * Set when a ServerKeyExchange with the ephemeral RSA key must be sent.
	 */
	private boolean exportKeyPending = false;

	/**
	 * Read by many checks. 0 means no certificate is requested and an arriving one is reported
	 * with code 10. 1 accepts an empty client list and ignores alert 41. 2 skips anonymous DH
	 * suites and requires a verified peer both for resumption and in processFinished.
	 */
	private byte clientAuthMode;

	/**
	 * Set once by the constructor. It chooses between the two branches of processClientHello. It
	 * gates every checkNewSessionAllowed and checkResumptionAllowed call there, and in
	 * processCertificate it decides whether a leaf digest is compared or stored.
	 */
	private boolean sessionResume;

	/**
	 * Filled once by the static block below, in slot order 0 to 93; every message and debug key in
	 * this class indexes into it.
	 */
	private static final String[] strings;

	final boolean trueFlag = true;

	final boolean falseFlag = false;

	/**
	 * Built by initRsaKeyExchange for K_DHE_RSA, K_DHE_DSS and K_DH_ANON. It is passed to the
	 * server key exchange message and derives the premaster in computeRsaSecret.
	 */
	private t rsaKeyExchange;

	/**
	 * Either a fresh object on a chosen curve (initEcdheKeyExchange) or one built from the
	 * certificate's own key pair (initEcdhKeyExchange). computeEcdhSecret reads it.
	 */
	private w ecdhKeyAgreement;

	/**
	 * The version the client sent in its hello, kept unclamped. It is later passed to a(preMaster,
	 * ...) and used by the key tasks, while the version actually agreed is capped separately.
	 */
	private ac negotiatedVersion;

	/**
	 * Set only by chooseServerKey after all its checks pass. In the export paths it is overwritten
	 * with ephemeralPrivateKey once the signed key exchange has been built.
	 */
	private PrivateKey serverPrivateKey;

	/**
	 * The chain returned with serverPrivateKey. It is null for anonymous suites and non-empty for
	 * every other suite trySuite accepts.
	 */
	private X509Certificate[] serverCerts;

	/**
	 * Taken from the client's ab.j extension and null when the client sent none. Both curve
	 * selection and the EC key check in chooseServerKey treat null as no client restriction.
	 */
	private rb supportedCurves;

	/**
	 * Despite its name, checkSignatureAlgorithm and the TLS 1.2 defaults in trySuite treat this as
	 * the signature-algorithm list. It is null until the client's ab.l extension or a default
	 * fills it.
	 */
	lc supportedGroups;

	/**
	 * Postponed checks kept apart from o_2: a SignatureVerifier under strings[80] and a
	 * FinishedVerifier under strings[46]. Each is removed right after it runs, so it runs once.
	 */
	private HashMap pendingTasks = new HashMap<>();

	static {
		// Fills the 94 slots in order. Each pass of the decode loop turns source into a char array
		// and rewrites every char in place by XOR with one of five keys chosen by index % 5. It
		// then interns the result, and the switch on current stores it and picks the next slot.
		// Tracing the counters: the first pass has current -1, takes the default case and fills
		// slot 0. Case 0 then fills slot 1, and so on, until case 92 fills slot 93 and publishes
		// the table as strings.
		String[] table = new String[94];
		String[] target = table;
		int slot = 0;
		String source = "";
		int next = -1;
		decode: while (true) {
			int current = next;
			char[] chars = source.toCharArray();
			int length = chars.length;
			int index = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			// State 1 only compares index with limit. State 0 rewrites one character per visit, so
			// the two states alternate until index reaches limit.
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int position = index;
					while (true) {
						char c = work[position];
						int key;
						switch (index % 5) {
						case 0:
							key = 54;
							break;
						case 1:
							key = 8;
							break;
						case 2:
							key = 13;
							break;
						case 3:
							key = 73;
							break;
						default:
							key = 96;
							break;
						}
						work[position] = (char) (c ^ key);
						index++;
						// A non-zero limit ends the inner loop after a single character, handing
						// control back to the limit check in state 1.
						if (limit != 0) {
							break;
						}
						work = buffer;
						position = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= index) {
					// Interning makes each stored entry the canonical String instance for its
					// text.
					String decoded = new String(buffer).intern();
					switch (current) {
					case 0: target[slot] = decoded; target = table; slot = 2; source = ""; next = 1; continue decode;
					case 1: target[slot] = decoded; target = table; slot = 3; source = ""; next = 2; continue decode;
					case 2: target[slot] = decoded; target = table; slot = 4; source = ""; next = 3; continue decode;
					case 3: target[slot] = decoded; target = table; slot = 5; source = ""; next = 4; continue decode;
					case 4: target[slot] = decoded; target = table; slot = 6; source = ""; next = 5; continue decode;
					case 5: target[slot] = decoded; target = table; slot = 7; source = ""; next = 6; continue decode;
					case 6: target[slot] = decoded; target = table; slot = 8; source = ""; next = 7; continue decode;
					case 7: target[slot] = decoded; target = table; slot = 9; source = ""; next = 8; continue decode;
					case 8: target[slot] = decoded; target = table; slot = 10; source = ""; next = 9; continue decode;
					case 9: target[slot] = decoded; target = table; slot = 11; source = ""; next = 10; continue decode;
					case 10: target[slot] = decoded; target = table; slot = 12; source = ""; next = 11; continue decode;
					case 11: target[slot] = decoded; target = table; slot = 13; source = ""; next = 12; continue decode;
					case 12: target[slot] = decoded; target = table; slot = 14; source = ""; next = 13; continue decode;
					case 13: target[slot] = decoded; target = table; slot = 15; source = ""; next = 14; continue decode;
					case 14: target[slot] = decoded; target = table; slot = 16; source = ""; next = 15; continue decode;
					case 15: target[slot] = decoded; target = table; slot = 17; source = ""; next = 16; continue decode;
					case 16: target[slot] = decoded; target = table; slot = 18; source = ""; next = 17; continue decode;
					case 17: target[slot] = decoded; target = table; slot = 19; source = ""; next = 18; continue decode;
					case 18: target[slot] = decoded; target = table; slot = 20; source = ""; next = 19; continue decode;
					case 19: target[slot] = decoded; target = table; slot = 21; source = ""; next = 20; continue decode;
					case 20: target[slot] = decoded; target = table; slot = 22; source = ""; next = 21; continue decode;
					case 21: target[slot] = decoded; target = table; slot = 23; source = ""; next = 22; continue decode;
					case 22: target[slot] = decoded; target = table; slot = 24; source = ""; next = 23; continue decode;
					case 23: target[slot] = decoded; target = table; slot = 25; source = ""; next = 24; continue decode;
					case 24: target[slot] = decoded; target = table; slot = 26; source = ""; next = 25; continue decode;
					case 25: target[slot] = decoded; target = table; slot = 27; source = ""; next = 26; continue decode;
					case 26: target[slot] = decoded; target = table; slot = 28; source = ""; next = 27; continue decode;
					case 27: target[slot] = decoded; target = table; slot = 29; source = ""; next = 28; continue decode;
					case 28: target[slot] = decoded; target = table; slot = 30; source = ""; next = 29; continue decode;
					case 29: target[slot] = decoded; target = table; slot = 31; source = ""; next = 30; continue decode;
					case 30: target[slot] = decoded; target = table; slot = 32; source = ""; next = 31; continue decode;
					case 31: target[slot] = decoded; target = table; slot = 33; source = ""; next = 32; continue decode;
					case 32: target[slot] = decoded; target = table; slot = 34; source = ""; next = 33; continue decode;
					case 33: target[slot] = decoded; target = table; slot = 35; source = ""; next = 34; continue decode;
					case 34: target[slot] = decoded; target = table; slot = 36; source = ""; next = 35; continue decode;
					case 35: target[slot] = decoded; target = table; slot = 37; source = ""; next = 36; continue decode;
					case 36: target[slot] = decoded; target = table; slot = 38; source = ""; next = 37; continue decode;
					case 37: target[slot] = decoded; target = table; slot = 39; source = ""; next = 38; continue decode;
					case 38: target[slot] = decoded; target = table; slot = 40; source = ""; next = 39; continue decode;
					case 39: target[slot] = decoded; target = table; slot = 41; source = ""; next = 40; continue decode;
					case 40: target[slot] = decoded; target = table; slot = 42; source = ""; next = 41; continue decode;
					case 41: target[slot] = decoded; target = table; slot = 43; source = ""; next = 42; continue decode;
					case 42: target[slot] = decoded; target = table; slot = 44; source = ""; next = 43; continue decode;
					case 43: target[slot] = decoded; target = table; slot = 45; source = ""; next = 44; continue decode;
					case 44: target[slot] = decoded; target = table; slot = 46; source = ""; next = 45; continue decode;
					case 45: target[slot] = decoded; target = table; slot = 47; source = ""; next = 46; continue decode;
					case 46: target[slot] = decoded; target = table; slot = 48; source = ""; next = 47; continue decode;
					case 47: target[slot] = decoded; target = table; slot = 49; source = ""; next = 48; continue decode;
					case 48: target[slot] = decoded; target = table; slot = 50; source = ""; next = 49; continue decode;
					case 49: target[slot] = decoded; target = table; slot = 51; source = ""; next = 50; continue decode;
					case 50: target[slot] = decoded; target = table; slot = 52; source = ""; next = 51; continue decode;
					case 51: target[slot] = decoded; target = table; slot = 53; source = ""; next = 52; continue decode;
					case 52: target[slot] = decoded; target = table; slot = 54; source = ""; next = 53; continue decode;
					case 53: target[slot] = decoded; target = table; slot = 55; source = ""; next = 54; continue decode;
					case 54: target[slot] = decoded; target = table; slot = 56; source = ""; next = 55; continue decode;
					case 55: target[slot] = decoded; target = table; slot = 57; source = ""; next = 56; continue decode;
					case 56: target[slot] = decoded; target = table; slot = 58; source = ""; next = 57; continue decode;
					case 57: target[slot] = decoded; target = table; slot = 59; source = ""; next = 58; continue decode;
					case 58: target[slot] = decoded; target = table; slot = 60; source = ""; next = 59; continue decode;
					case 59: target[slot] = decoded; target = table; slot = 61; source = ""; next = 60; continue decode;
					case 60: target[slot] = decoded; target = table; slot = 62; source = ""; next = 61; continue decode;
					case 61: target[slot] = decoded; target = table; slot = 63; source = ""; next = 62; continue decode;
					case 62: target[slot] = decoded; target = table; slot = 64; source = ""; next = 63; continue decode;
					case 63: target[slot] = decoded; target = table; slot = 65; source = ""; next = 64; continue decode;
					case 64: target[slot] = decoded; target = table; slot = 66; source = ""; next = 65; continue decode;
					case 65: target[slot] = decoded; target = table; slot = 67; source = ""; next = 66; continue decode;
					case 66: target[slot] = decoded; target = table; slot = 68; source = ""; next = 67; continue decode;
					case 67: target[slot] = decoded; target = table; slot = 69; source = ""; next = 68; continue decode;
					case 68: target[slot] = decoded; target = table; slot = 70; source = ""; next = 69; continue decode;
					case 69: target[slot] = decoded; target = table; slot = 71; source = ""; next = 70; continue decode;
					case 70: target[slot] = decoded; target = table; slot = 72; source = ""; next = 71; continue decode;
					case 71: target[slot] = decoded; target = table; slot = 73; source = ""; next = 72; continue decode;
					case 72: target[slot] = decoded; target = table; slot = 74; source = ""; next = 73; continue decode;
					case 73: target[slot] = decoded; target = table; slot = 75; source = ""; next = 74; continue decode;
					case 74: target[slot] = decoded; target = table; slot = 76; source = ""; next = 75; continue decode;
					case 75: target[slot] = decoded; target = table; slot = 77; source = ""; next = 76; continue decode;
					case 76: target[slot] = decoded; target = table; slot = 78; source = ""; next = 77; continue decode;
					case 77: target[slot] = decoded; target = table; slot = 79; source = ""; next = 78; continue decode;
					case 78: target[slot] = decoded; target = table; slot = 80; source = ""; next = 79; continue decode;
					case 79: target[slot] = decoded; target = table; slot = 81; source = ""; next = 80; continue decode;
					case 80: target[slot] = decoded; target = table; slot = 82; source = ""; next = 81; continue decode;
					case 81: target[slot] = decoded; target = table; slot = 83; source = ""; next = 82; continue decode;
					case 82: target[slot] = decoded; target = table; slot = 84; source = ""; next = 83; continue decode;
					case 83: target[slot] = decoded; target = table; slot = 85; source = ""; next = 84; continue decode;
					case 84: target[slot] = decoded; target = table; slot = 86; source = ""; next = 85; continue decode;
					case 85: target[slot] = decoded; target = table; slot = 87; source = ""; next = 86; continue decode;
					case 86: target[slot] = decoded; target = table; slot = 88; source = ""; next = 87; continue decode;
					case 87: target[slot] = decoded; target = table; slot = 89; source = ""; next = 88; continue decode;
					case 88: target[slot] = decoded; target = table; slot = 90; source = ""; next = 89; continue decode;
					case 89: target[slot] = decoded; target = table; slot = 91; source = ""; next = 90; continue decode;
					case 90: target[slot] = decoded; target = table; slot = 92; source = ""; next = 91; continue decode;
					case 91: target[slot] = decoded; target = table; slot = 93; source = ""; next = 92; continue decode;
					case 92: target[slot] = decoded; strings = table; break decode;
					default: target[slot] = decoded; target = table; slot = 1; source = ""; next = 0; continue decode;
					}
				}
				state = 0;
			}
		}
	}

	ServerHandshaker (ec enginex,
                          sc socket,
                          zb conn,
                          byte clientAuth,
                          boolean sessionResume)
	{

		// The superclass only learns whether client authentication is on at all. The exact mode
		// stays in clientAuthMode, which later checks compare with 1 and 2.
		super(enginex, socket, conn, clientAuth != ((byte)0), false);
		this.clientAuthMode = clientAuth;
		this.sessionResume = sessionResume;
	}


	/**
	 * Later checks read clientAuthMode when they run (processCertificate, the alert hook,
	 * selectCipherSuite, processFinished and the certificate-request steps), so a change only
	 * affects messages handled afterwards.
	 */
	void setClientAuthMode(byte clientAuth)
	{
		this.clientAuthMode = clientAuth;
	}


    /**
     * Handles one handshake message of the given type read from f. It rejects the message if it is
     * out of order, parses and processes it, then raises h so the next call can check ordering.
     */
    @Override
	void a(byte type, int message_len)
            throws IOException
    {

		// A message passes only when its type is above h, with two exceptions: type 15 always
		// passes, and any type passes while h is 16. Example: after a type 11 message h is 11, so
		// a second type 11 fails (11 >= 11), while type 16 passes and sets h to 16.
		if (h >= type && h != ((byte)16) && type != ((byte)15)) {
			throw new SSLProtocolException(strings[53] + h +
					strings[52] + type);
		}
		db.d_ clientHello = null;

		switch (type) {
		case ((byte)11):
			// With clientAuthMode 0 no certificate was requested, so an arriving certificate is
			// reported to d.a with code 10 before it is parsed.
			switch (clientAuthMode)
			{
				case 0:
					d.a((byte)10,
						strings[51]);
					break;
			}
			processCertificate(
			   new db.a_(f));
			break;
		case ((byte)1):
			// A parse failure is passed to d.a with code 50 and the parser's message.
			try {
				clientHello = new db.d_(f,
							message_len);
			} catch (SSLProtocolException e) {
				d.a((byte) 50, e.getMessage());
			}

			processClientHello(clientHello);
			break;
        case ((byte) 15):
            // The collection from kc.e() and the field a are handed to the db.c_ parser together
            // with the input f.
            Collection clientAlgorithms = kc.e();

            processCertificateVerify(
                    new db.c_(f, clientAlgorithms, a));
            break;
        case ((byte) 16):
            SecretKey preMaster;
            // The premaster is derived according to the suite's key exchange type s. The RSA types
            // decrypt with serverPrivateKey, which may already have been swapped for the ephemeral
            // key. DHE and anonymous DH go through rsaKeyExchange, and the ECDH family through
            // ecdhKeyAgreement. Any other type is a protocol error.
            switch (s)
            {
                case K_RSA:
                case K_RSA_EXPORT:
                    jb keyx = new jb(a,
                            ac.n,
                            vb.f(),
                            f,
                            message_len,
                            serverPrivateKey);
                    preMaster = extractPremasterSecret(keyx);
                    break;
                case K_DHE_RSA:
                case K_DHE_DSS:
                case K_DH_ANON:
                    eb eng =
                            new eb(f);
                    preMaster = computeRsaSecret(eng);

                    // With n set, a DeferredKeyTask holding the premaster is also stored under
                    // strings[59]. processCertificateVerify later reads that entry to decide
                    // whether to postpone the signature check.
                    if (n) {
                        DeferredKeyTask rsaKeyTask =
                                new DeferredKeyTask(preMaster, negotiatedVersion);
                        o_2.put(strings[59], rsaKeyTask);
                        if (Debug.isOn(strings[43])) {
                            Debug.println(Debug.c, strings[58]);
                        }
                    }

                    break;
                case K_ECDH_RSA:
                case K_ECDH_ECDSA:
                case K_ECDHE_RSA:
                case K_ECDHE_ECDSA:
                case K_ECDH_ANON:
                    fb ecdhMsg =
                            new fb(
                                    f);
                    preMaster = computeEcdhSecret(ecdhMsg);

                    // The ECDH branch stores an RsaKeyTask under strings[57] instead. Only the
                    // strings[59] entry is looked up by processCertificateVerify.
                    if (n) {
                        RsaKeyTask ecdhTask =
                                new RsaKeyTask(preMaster, negotiatedVersion);
                        o_2.put(strings[57], ecdhTask);
                        if (Debug.isOn(strings[43])) {
                            Debug.println(Debug.c, strings[56]);
                        }
                    }

                    break;
                default:
                    throw new SSLProtocolException(strings[55] + s);
            }

            // Every branch that does not throw reaches this call with the derived premaster and
            // the client's unclamped version, whether or not a task was also queued.
            a(preMaster, negotiatedVersion);
            break;
        case ((byte) 20):
            // r_2 is passed so the Finished parser sees the current suite value.
            processFinished(
                    new db.e_(a, f, r_2));
            break;
        default:
            throw new SSLProtocolException(strings[54] + type);
        }

        /*
         * Move state machine forward if the message handling code didn't do
         * it for us.
         */
        if (h < type) {
            // Type 15 moves h to 17, one past 16. A ClientKeyExchange (16) sent after a
            // CertificateVerify then fails the check at the top (17 >= 16, h is not 16, type is
            // not 15), while Finished (20) still passes.
            if (type == 15) {
                h = type + 2;
            } else {
                h = type;
            }
        }
    }


	/*
	 * Process the initial client HELLO message.
	 */
	private void processClientHello(db.d_ mesg)
	throws IOException
	{

		ac agreedVersion;
		boolean requestCC;

		if ((D != null) && Debug.isOn (strings[0]))
			mesg.a (System.out);

		f.a ();

		/*
		 * Create the server hello message.
		 */

		db.g_ helloMesg = new db.g_ ();

        // negotiatedVersion keeps the client's own version. Only agreedVersion is capped below.
        this.negotiatedVersion = mesg.p;
		// Versions outside b.f to b.g are handled asymmetrically: one whose y is under b.f.y is
		// refused with an SSLHandshakeException, and one whose y exceeds b.g.y is answered with
		// b.g. A version inside the range is echoed back.
		if (negotiatedVersion.y < b.f.y) {
			throw new SSLHandshakeException(
				strings[42] + negotiatedVersion +
				strings[8]);
		}

		/*
		 * select protocol version.
		 */
		if (negotiatedVersion.y > b.g.y) {
			agreedVersion = b.g;
		} else {
			agreedVersion = negotiatedVersion;
		}


		// The hello's version is read back from field a after a(agreedVersion) has run.
		a (agreedVersion);
		helloMesg.p = a;

		// k takes mesg.q, and l gets a fresh fc built from j.a(). Both are passed to every signed
		// server key exchange message (k.a, l.a or k, l), so they must be set before that step.
		k = mesg.q;

		l = new fc (j.a ());
		helloMesg.q = l;

		// Without sessionResume, checkNoCertificate decides requestCC from the client's suites and
		// ab.m extension, and the result is handed to d.d.
		if (!sessionResume) {
			requestCC = checkNoCertificate (mesg);
			d.d (requestCC);
			// A true result adds ob.e to the server hello's extensions. A false one is tolerated
			// only while J is 0 or 1; any other J ends the handshake through d.a with code 40.
			if (requestCC) {
				helloMesg.u.a (ob.e);
			} else if (J != 0 && J != 1) {
				if ((D != null)
						&& Debug.isOn (strings[0])) {
					System.out.println (strings[17]);
				}
				d.a ((byte)40, strings[19]);
			} else if ((D != null)
					&& Debug.isOn (strings[0])) {
				System.out.println (strings[12]);
			}

		} else {
			// In the sessionResume branch, E equal to 3 is refused at once. From version ac.f
			// upward a d.a(100) call comes before the code 40 call, the same two-step pattern used
			// for E equal to 0 and in checkNewSessionAllowed.
			if (E == 3) {
				if (a.y >= ac.f.y) {
					d.a ((byte)100);
					d.a ((byte)40, strings[16]);
				} else {
					d.a ((byte)40, strings[16]);
				}
			}
			// Here requestCC comes from d.u() rather than from the hello. When it is true, a
			// client listing r.J among its suites is rejected, a(mesg) runs, and an ob built from
			// d.v() and d.w() is added to the reply.
			requestCC = d.u ();
			if (requestCC) {
				if (mesg.c ().a (r.J)) {
					if ((D != null)
							&& Debug.isOn (strings[0])) {
						System.out.println (strings[23]);
					}
					d.a ((byte)40, strings[23]);
				}
				a (mesg);
				helloMesg.u.a (new ob (
						d.v (),
						d.w ()));
			} else if (E != 0) {
				// With requestCC false and E non-zero, offering r.J or sending the ab.m extension
				// is rejected. With E zero the branch below rejects the hello outright.
				if (mesg.s.a (r.J)
						|| (mesg.u.a (ab.m) != null)) {
					d.a ((byte)40, strings[27]);
				}
				if ((D != null)
						&& Debug.isOn (strings[0])) {
					System.out.println (strings[31]);
				}
			} else {
				if ((D != null) && Debug.isOn (strings[0])) {
					System.out.println (strings[35]);
				}
				if (a.y >= ac.f.y) {
					d.a ((byte)100);
					d.a ((byte)40, strings[44]);
				} else {
					d.a ((byte)40, strings[44]);
				}
			}
		}

		/*
		 * Choose a session to resume, or a cipher suite and the
		 * corresponding private key for a new session.
		 */

		m = null;

		/*
		 * Check if we can use session resume
		 */
		if ((mesg.r.a () != 0)) {
			// A non-zero mesg.r.a() means the client named a session, which is looked up by
			// mesg.r.b() in the server session context. After t = session.b() the gates below can
			// only clear t: an f() value other than a, no verified peer under clientAuthMode 2, or
			// a suite that b(...) rejects or the client no longer offers.
			SSLSessionImpl session =
				((nc) j.engineGetServerSessionContext ())
				.a (mesg.r.b ());
			// A miss clears t. Like every such call in this method, checkNewSessionAllowed runs
			// only when sessionResume is true and requestCC is false.
			if (session == null) {
				t = false;

				/*
				 * We can't resume the session; we will have
				 * to start a new one.
				 */
				if (sessionResume && !requestCC) {
					if ((D != null)
							&& Debug.isOn (strings[0])) {
						System.out.println (strings[9]);
					}
					checkNewSessionAllowed ();
				}
			}
			// Under the same sessionResume and requestCC condition, the named id must also equal
			// d.t(); a different id drops the cached session and is treated as a request for a new
			// one.
			jc sessionID = d.t ();
			if (!mesg.r.equals (sessionID)
					&& sessionResume
					&& !requestCC) {
				session = null;
				t = false;
				if ((D != null)
						&& Debug.isOn (strings[0])) {
					System.out.println (strings[13]);
				}
				checkNewSessionAllowed ();
			}
			if (session != null) {
				t = session.b ();
				if (t && (session.f () != a)) {
					if (sessionResume
							&& !requestCC
							&& (D != null)
							&& Debug.isOn (
									strings[0])) {
						System.out.println (strings[20]);
					}
					t = false;
				}
				// Under clientAuthMode 2, a session whose getPeerPrincipal throws
				// SSLPeerUnverifiedException has no verified peer and is not resumed.
				if (t && (clientAuthMode == 2)) {
					try {
						session.getPeerPrincipal ();
					} catch (SSLPeerUnverifiedException e) {
						if (sessionResume
								&& !requestCC) {
							if ((D != null)
									&& Debug.isOn (strings[0])) {
								System.out.println (strings[18]);
							}
						}
						t = false;
					}
				}
				if (t) {
					r sessionSuite = session.e ();

					// The cached suite must pass b(...) and still appear in the client's list.
					// checkResumptionAllowed may then veto, and a(sessionSuite) fixes the suite
					// for this handshake.
					if (b (sessionSuite)
							&& mesg.c ().a (sessionSuite)) {
						if (sessionResume
								&& !requestCC) {
							if ((D != null)
									&& Debug.isOn (
											strings[0])) {
								System.out.println (
										strings[28]);
							}
							checkResumptionAllowed ();
						}
						a (sessionSuite);
					} else {
						if (sessionResume
								&& !requestCC) {
							if ((D != null)
									&& Debug.isOn (
											strings[0])) {
								System.out.println (strings[24]);
							}
						}
						t = false;
					}
				}
				if (t) {
					// From here on, a non-null m with t true means resumption, so certificates and
					// key exchange are skipped below.
					m = session;
					if ((D != null)
							&& (Debug.isOn (strings[0])
									|| Debug.isOn (strings[32]))) {
						System.out.println (strings[36] + m);
					}
				} else {
					if (sessionResume
							&& !requestCC) {
						if ((D != null)
								&& Debug.isOn (strings[0])) {
							System.out.println (strings[39]);
						}
						checkNewSessionAllowed ();
					}
				}
			}
		} else {
			if (sessionResume
					&& !requestCC) {
				if ((D != null)
						&& Debug.isOn (strings[0])) {
					System.out.println (strings[41]);
				}
				checkNewSessionAllowed ();
			}
		}

		/*
		 * If client hasn't specified a session we can resume, start a
		 * new one and choose its cipher suite and key exchange type.
		 */
		if (m == null) {
			// A false u stops a new session here with an SSLException, before any suite is chosen.
			if (!u) {
				throw new SSLException (
					strings[7]);
			}

			// The cast assumes the ab.j entry is an rb. The value stays null when the client sent
			// no such extension.
			supportedCurves =
				(rb) mesg.u.a(ab.j);
			// Only at TLS 1.2 (771) is the ab.l extension read. It must be a qb, and its list
			// passes through kc.e and vb.a to become supportedGroups, which
			// checkSignatureAlgorithm then consults.
			if (agreedVersion.y == 771) {
				nb ext =
					mesg.u.a(
						ab.l);
				if (ext != null) {
					if (!(ext instanceof qb)) {
						throw new IOException(
							strings[11]);
					}

					qb namedGroups =
						(qb)ext;
					supportedGroups = kc.e(namedGroups.b());
					supportedGroups =
						vb.a(supportedGroups);
				}
			}
			// With n set, suite selection and session creation move into a HandshakeTask under
			// strings[15]. i becomes 2 so k() can finish the hello once that task has run, and
			// nothing is written yet.
			if (n) {
				HandshakeTask handshakeTask =
					new HandshakeTask(mesg, helloMesg, agreedVersion);
				o_2.put(strings[15], handshakeTask);
				i = 2;
				if (Debug.isOn(strings[43])) {
					Debug.println(Debug.c,
						strings[22]);
				}
				return;
			}
			// selectCipherSuite must come first: trySuite sets serverPrivateKey and may fill
			// supportedGroups, and both are read just below by kc.a and m.a(serverPrivateKey).
			selectCipherSuite(mesg, agreedVersion);
			Collection clientAlgorithms = kc.a(supportedGroups);
			m = new SSLSessionImpl (a,
					r_2,
					clientAlgorithms,
					j.a (),
					d.q (),
					d.n ());
			/*
			 * Store the server private key in the session.
			 */
			m.a(serverPrivateKey);
		}

		// The suite and the session's d() and g() values are filled in only now that m is fixed,
		// for resumed and new sessions alike.
		helloMesg.s = r_2;
		helloMesg.r_2 = m.d ();
		helloMesg.t = m.g ();

		if ((D != null) && Debug.isOn (strings[0])) {
			helloMesg.a (System.out);
			System.out.println (
				strings[26]
					     + m.e ());
		}
		helloMesg.a (g);
		// A resumed session skips certificates and key exchange; the server's Finished follows the
		// hello directly. With n set, the bc.b_ task under strings[30] runs first, and k() sends
		// the Finished from state 3 onward.
		if (t) {
			if (n) {
				bc.b_ resumeTask =
					new bc.b_(
						m.a());
				o_2.put(strings[30], resumeTask);
				i = 3;
				if (Debug.isOn(strings[43])) {
					Debug.println(Debug.c,
						strings[34]);
				}
				return;
			}
			a (m.a ());
			sendFinished (false);
		} else {

		/*
		 * The server certificate is sent for all non-anonymous
		 * key exchanges.
		 */
		if ((s == r.c_.K_DH_ANON)
				|| (s == r.c_.K_ECDH_ANON)) {
			// trySuite sets a chain for exactly the non-anonymous types, so a mismatch here ends
			// with a RuntimeException rather than an alert.
			if (serverCerts != null) {
				throw new RuntimeException(strings[40]);
			}
		} else {
			if (serverCerts == null) {
				throw new RuntimeException(strings[38]);
			}
			db.a_ certMesg =
					new db.a_ (serverCerts);
			// The chain is recorded in the session before the Certificate message is written.
			m.b (serverCerts);
			if ((D != null) && Debug.isOn (strings[0])) {
				certMesg.a (System.out);
			}
			certMesg.a (g);
		}


		// keyMesg stays null when no server key exchange is due: for static ECDH, and for RSA
		// without an ephemeral key.
		db.i_ keyMesg = null;
		switch (s) {
		case K_DHE_RSA:
		case K_DHE_DSS:
			try {
				String keyAlgName = null;
				// At TLS 1.2 the algorithm name comes from the leaf certificate's getSigAlgName(),
				// or, with no chain, from the first supportedGroups entry via lc.a, and it is
				// passed as a name to gb. Older versions turn the same name into a kc through cc.b
				// and build db.j_ with a.
				if (a.y == 771)
				{
					if (serverCerts != null)
					{
						if ((D != null)
								&& Debug.isOn (strings[0])) {
							D.println (strings[10]);
						}
						keyAlgName = serverCerts[0].getSigAlgName();
					}
					else
					{
						if ((D != null)
								&& Debug.isOn (strings[0])) {
							D.println (strings[14]);
						}
						// With no chain and no supportedGroups there is nothing to name a signing
						// algorithm from, so an IOException is thrown.
						if (supportedGroups == null) {
							throw new IOException(
								strings[21]);
						}
						keyAlgName = lc.a(
							(byte[]) supportedGroups.a().iterator().next());
					}

					if (D != null) {
						if (Debug.isOn (strings[0])) {
							D.println (strings[25]
								+ keyAlgName);
						}
					}
					keyMesg =
						new gb(
							rsaKeyExchange,
							serverPrivateKey,
							k.a,
							l.a,
							j.a(),
							keyAlgName);
				} else {
					if (serverCerts != null)
					{
						if ((D != null)
								&& Debug.isOn (strings[0])) {
							D.println (strings[10]);
						}
						keyAlgName = serverCerts[0].getSigAlgName();
					}
					else
					{
						if ((D != null)
								&& Debug.isOn (strings[0])) {
							D.println (strings[14]);
						}
						if (supportedGroups == null) {
							throw new IOException(
								strings[21]);
						}
						keyAlgName = lc.a(
							(byte[]) supportedGroups.a().iterator().next());
					}
					kc algorithm =
						cc.b(keyAlgName);
					keyMesg =
						new db.j_(
							rsaKeyExchange,
							serverPrivateKey,
							k.a,
							l.a,
							j.a(),
							algorithm,
							a);
				}
			} catch (GeneralSecurityException e) {
				// A GeneralSecurityException while building the message is handed to
				// a(strings[29], e).
				a(strings[29], e);
			}
			break;
		case K_ECDHE_RSA:
		case K_ECDHE_ECDSA:
			// ECDHE at TLS 1.2 gets an hb message. Other versions fall into the K_ECDH_ANON case
			// and its db.k_ message.
			if (a.y == 771)
			{
				try {
					String keyAlgName = null;
					if (serverCerts != null)
					{
						if ((D != null)
								&& Debug.isOn (strings[0])) {
							D.println (strings[10]);
						}
						keyAlgName = serverCerts[0].getSigAlgName();
					}
					else
					{
						if ((D != null)
								&& Debug.isOn (strings[0])) {
							D.println (strings[14]);
						}
						if (supportedGroups == null) {
							throw new IOException(
								strings[21]);
						}
						keyAlgName = lc.a(
							(byte[]) supportedGroups.a().iterator().next());
					}

					if (D != null) {
						if (Debug.isOn (strings[0])) {
							D.println (strings[25]
								+ keyAlgName);
						}
					}
					keyMesg =
						new hb(
							ecdhKeyAgreement,
							serverPrivateKey,
							k.a,
							l.a,
							j.a(),
							keyAlgName);
				} catch (GeneralSecurityException e) {
					a (strings[33], e);
				}
				break;
			}
			// other protocol versions continue with the anonymous ECDH handling
		case K_ECDH_ANON:
			try {
				String keyAlgName = null;
				if (serverCerts != null)
				{
					if ((D != null)
							&& Debug.isOn (strings[0])) {
						D.println (strings[10]);
					}
					keyAlgName = serverCerts[0].getSigAlgName();
				}
				else
				{
					if ((D != null)
							&& Debug.isOn (strings[0])) {
						D.println (strings[14]);
					}
					if (supportedGroups == null) {
						throw new IOException(
							strings[21]);
					}
					keyAlgName = lc.a(
						(byte[]) supportedGroups.a().iterator().next());
				}
				// The name is turned into a kc by cc.b before db.k_ is built, as in the pre-1.2
				// DHE path.
				kc algorithm =
					cc.b(keyAlgName);
				keyMesg =
					new db.k_(
						ecdhKeyAgreement,
						serverPrivateKey,
						k.a,
						l.a,
						j.a(),
						algorithm,
						a);
			} catch (GeneralSecurityException e) {
				a(strings[33], e);
			}
			break;
		// Static ECDH uses the certificate's own key through initEcdhKeyExchange, so no server key
		// exchange is sent.
		case K_ECDH_RSA:
		case K_ECDH_ECDSA:
			break;
		// An ephemeral RSA key is offered when trySuite's second pass asked for one, or when the
		// certificate key is longer than 512 bits. Example: a 1024-bit certificate key gives 1024
		// > 512, so db.l_ carries ephemeralPublicKey signed with the certificate's private key.
		case K_RSA_EXPORT:
			if (exportKeyPending ||
				vb.a(serverCerts[0].getPublicKey()) > 512) {
				try {
					keyMesg =
						new db.l_(
							ephemeralPublicKey,
							serverPrivateKey,
							k,
							l,
							j.a());
					// The swap comes only after db.l_ has been built with the certificate key, so
					// the ClientKeyExchange handled in a(byte,int) is decrypted with
					// ephemeralPrivateKey.
					serverPrivateKey = ephemeralPrivateKey;
				} catch (GeneralSecurityException e) {
					a(strings[6], e);
				}
			}
			break;
		case K_RSA:
			// Plain RSA sends a key exchange only after trySuite's second pass set
			// exportKeyPending; otherwise the client encrypts to the certificate key.
			if (exportKeyPending) {
				try {
					keyMesg =
						new db.l_(
							ephemeralPublicKey,
							serverPrivateKey,
							k,
							l,
							j.a());
					serverPrivateKey = ephemeralPrivateKey;
				} catch (GeneralSecurityException e) {
					a(strings[6], e);
				}
			}
			break;
		case K_DH_ANON:
			// The anonymous message gets no private key, so nothing is signed.
			keyMesg =
				new db.j_(
					rsaKeyExchange,
					a);
			break;
		default:
			throw new RuntimeException (
				strings[37] + s);
		}

		if (keyMesg != null) {
			if ((D != null) && Debug.isOn(strings[0])) {
				keyMesg.a (System.out);
			}
			keyMesg.a(g);
		}

		// Skipped for mode 0 and anonymous exchanges. The issuer list comes straight from the
		// trust manager j.c(), whereas k() waits for an AcceptedIssuersTask to supply it.
		if (clientAuthMode != 0 &&
			s != r.c_.K_DH_ANON &&
			s != r.c_.K_ECDH_ANON) {

			X509Certificate[] caList =
				j.c()
				.getAcceptedIssuers ();
			Collection clientAlgorithms = kc.a(supportedGroups);
			db.b_ certMesg =
				new db.b_ (caList, s, clientAlgorithms, a);
			if ((D != null) && Debug.isOn (strings[0])) {
				certMesg.a (System.out);
			}
			certMesg.a (g);
		}

		/*
		 * Always send HelloDone
		 */
		db.h_ doneMesg =
				new db.h_ ();
		if ((D != null) && Debug.isOn (strings[0])) {
			doneMesg.a (System.out);
		}
		doneMesg.a (g);

		/*
		 * Flush any buffered messages so the client will see them.
		 */
		g.flush ();
	}
	}

	private void selectCipherSuite(db.d_ mesg,
                                       ac agreedVersion)
	throws IOException
	{
		// Two passes over the client's suites in the client's order. The first (preferLocal true)
		// runs trySuite's full per-type checks; the second only tries RSA with a freshly generated
		// key pair, or anonymous DH. Example: a client offering only an RSA suite, against a key
		// manager with no strings[61] key, fails pass one at chooseServerKey. It can still succeed
		// in pass two if a strings[72] key and an ephemeral pair are available.
		boolean preferLocal = true;
		for (int i = 0; i <= 1; i++) {
		    Iterator clientSuites = mesg.s.b();
		    while (clientSuites.hasNext()) {
			r clientSuite = (r) clientSuites.next();
			// Under clientAuthMode 2 anonymous DH suites are skipped, since the certificate
			// request steps exclude K_DH_ANON.
			if (a(clientSuite, agreedVersion)
			&& ((clientAuthMode != 2)
				|| (clientSuite.i != r.c_.K_DH_ANON))
			&& trySuite(clientSuite, preferLocal, agreedVersion)) {
				return;
			}
		    }
		    preferLocal = false;
		}
		// no cipher in common between client and server
		d.a ((byte)40, strings[91]);
	}

	boolean trySuite(r clientSuite,
				boolean skipCertificateCheck,
                                ac agreedVersion)
	throws IOException
	{
		if ((D != null) && Debug.isOn (strings[0])) {
		    D.println (strings[87]);
		}
		// While resuming (t true) the suite is already fixed, so the first candidate that reaches
		// this call is accepted.
		if (t) {
			return true;
		}
		if (!clientSuite.a()) {
			return false;
		}
		r.c_ type = clientSuite.i;
		// Clears the key fields a previously rejected suite may have filled, so each candidate
		// starts from null keys and chains.
		serverPrivateKey = null;
		serverCerts = null;
		this.rsaKeyExchange = null;
		this.ephemeralPrivateKey = null;
		this.ephemeralPublicKey = null;
		if (skipCertificateCheck) {

			if ((D != null) && Debug.isOn (strings[0])) {
				D.println (strings[85]);
			}
			// Each signed type checks the signature algorithm (1 for RSA, 2 for DSS, 3 for ECDSA),
			// picks a key of the matching type, then sets up its key exchange object. Any false
			// return rejects the suite before a(clientSuite) runs.
			switch (type) {
			case K_ECDHE_RSA:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)1)) {
					return false;
				}
				if (!chooseServerKey(strings[61])) {
					return false;
				}
				if (!initEcdheKeyExchange()) {
					return false;
				}

				/*
				 * Default signature algorithm list for TLS 1.2
				 * when the client sent none.
				 */
				if (agreedVersion.y
					    == 771) {
					// Defaults are filled only when the client sent none, and only after the suite
					// is otherwise usable. A rejected suite therefore leaves supportedGroups null
					// for the next candidate's checkSignatureAlgorithm.
					if (supportedGroups == null) {
						supportedGroups =
							new lc(
								new int[] {513});
					}
				}
				break;
			case K_ECDHE_ECDSA:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)3)) {
					return false;
				}
				if (!chooseServerKey(strings[88])) {
					return false;
				}
				if (!initEcdheKeyExchange()) {
					return false;
				}
				if (agreedVersion.y
					    == 771) {
					if (supportedGroups == null) {
						supportedGroups =
						new lc(new int[] {515});
					}
				}
				break;
			case K_ECDH_RSA:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)1)) {
					return false;
				}
				if (!chooseServerKey(strings[86])) {
					return false;
				}
				// initEcdhKeyExchange reads serverCerts and serverPrivateKey, so it must follow
				// the successful chooseServerKey call above.
				initEcdhKeyExchange();
				if (agreedVersion.y
					    == 771) {
					if (supportedGroups == null) {
						supportedGroups =
						new lc(new int[] {513});
					}
				}
				break;
			case K_ECDH_ECDSA:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)3)) {
					return false;
				}
				if (!chooseServerKey(strings[88])) {
					return false;
				}
				initEcdhKeyExchange();
				if (agreedVersion.y
					    == 771) {
					if (supportedGroups == null) {
						supportedGroups =
						new lc(new int[] {515});
					}
				}
				break;
			// Anonymous ECDH needs no server key, only a curve both sides accept.
			case K_ECDH_ANON:
				if (!initEcdheKeyExchange()) {
					return false;
				}
				break;
			case K_RSA_EXPORT:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)1)) {
					return false;
				}
				if (!chooseServerKey(strings[61])) {
					return false;
				}
				/*
				 * A certificate key longer than 512 bits needs
				 * an ephemeral RSA key pair.
				 */
				try {
					// The pair is generated only when the certificate key exceeds 512 bits. A
					// RuntimeException from the length check or key generation rejects the suite
					// instead of failing the handshake. Example: a 512-bit key skips generation
					// entirely.
					if (vb.a(
					serverCerts[0].getPublicKey()) > 512
							&& !generateKeyPair(
							clientSuite.o)) {
						return false;
					}
				} catch (RuntimeException e) {
					return false;
				}
				if (agreedVersion.y
					    == 771) {
					if (supportedGroups == null) {
						supportedGroups =
							new lc(
								new int[] {513});
					}
				}
				break;
			case K_RSA:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)1)) {
					return false;
				}
				if (!chooseServerKey(strings[61])) {
					return false;
				}
				if (agreedVersion.y
					    == 771) {
					if (supportedGroups == null) {
						supportedGroups =
							new lc(
								new int[] {513});
					}
				}
				break;
			case K_DHE_RSA:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)1)) {
					return false;
				}
				if (!chooseServerKey(strings[61])) {
					return false;
				}
				initRsaKeyExchange(clientSuite.o);
				if (agreedVersion.y
				    == 771) {
					if (supportedGroups == null) {
						supportedGroups =
							new lc(
								new int[] {513});
					}
				}
				break;
			case K_DHE_DSS:
				if (!checkSignatureAlgorithm(agreedVersion,
                                        (byte)2)) {
					return false;
				}
				if (!chooseServerKey(strings[72])) {
					return false;
				}
				initRsaKeyExchange(clientSuite.o);
				if (agreedVersion.y
				    == 771) {
					if (supportedGroups == null) {
						supportedGroups =
							new lc(
								new int[] {514});
					}
				}
				break;
			// Anonymous DH needs neither a signature check nor a server key.
			case K_DH_ANON:
				initRsaKeyExchange(clientSuite.o);
				break;
			default:
				throw new RuntimeException(
					strings[84] +
					clientSuite);
			}
		} else {
			/*
			 * Second pass: RSA with an ephemeral key, or anonymous DH.
			 */
			if (!(type == r.c_.K_RSA
				    || type == r.c_.K_RSA_EXPORT
				    || type == r.c_.K_DH_ANON)) {
				return false;
			}
			if (type == r.c_.K_DH_ANON) {
				initRsaKeyExchange(clientSuite.o);
			} else {
				// ensure to select a usable certificate
				if (!chooseServerKey(strings[72])) {
					return false;
				}
				if (!generateKeyPair(clientSuite.o)) {
					return false;
				}
				exportKeyPending = true;
			}
		}
		// The suite is recorded only on success; every rejection returns before this call.
		a(clientSuite);
		return true;
	}

	/**
	 * Asks j.d() for a pair, passing the export flag and j.a(). A null result rejects the suite.
	 * Both halves are stored together so the key sent and the key used to decrypt come from the
	 * same pair.
	 */
	private boolean generateKeyPair(boolean export) {
		KeyPair newPair = j.d ().a (
				export, j.a ());
		if (newPair == null) {
			return false;
		}
		ephemeralPublicKey = newPair.getPublic ();
		ephemeralPrivateKey = newPair.getPrivate ();
		return true;
	}

	/**
	 * trySuite passes 1 for RSA-signed suites, 2 for K_DHE_DSS and 3 for ECDSA suites. At TLS 1.2
	 * the client's list in supportedGroups decides when present, otherwise the list from vb.h()
	 * does. A type that neither accepts yields false.
	 */
	private boolean checkSignatureAlgorithm(ac agreedVersion,
		byte type) {

		/*
		 * Only TLS 1.2 negotiates signature algorithms; any other
		 * version accepts the algorithm.
		 */
		if (agreedVersion.y != 771) {
			return true;
		}

		if ((D != null) && Debug.isOn (strings[0])) {
			D.println (strings[74]);
		}

		if (supportedGroups != null) {
			if ((D != null) && Debug.isOn (strings[0])) {
				D.println (strings[77]);
			}
			if (supportedGroups.a(type)) {
				if ((D != null) && Debug.isOn(strings[0])) {
					D.println(strings[76] + type);
				}
				return true;
			}
		} else {
			if ((D != null) && Debug.isOn (strings[0])) {
				D.println (strings[75]);
			}

			if (vb.h().a(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds rsaKeyExchange for the DHE and anonymous DH suites. The flag passed is the negation
	 * of the suite's export flag.
	 */
	private void initRsaKeyExchange(boolean export) {
		rsaKeyExchange = new t(!export, j.a());
	}

	/**
	 * Takes the first curve, in the client's order, that rb.b accepts. Example: for a client list
	 * [x, y] where only y passes rb.b, y is chosen; if neither passes the suite is rejected. With
	 * no client extension, the first entry of rb.b.b() is used. The chosen id is mapped to a name
	 * by rb.c and a new w is generated for it.
	 */
	private boolean initEcdheKeyExchange() {
		int namedGroupId = -1;
		int[] curvesIds;

		if (supportedCurves != null) {

			for (int gid : supportedCurves.b()) {
				if (rb.b(gid)) {
					namedGroupId = gid;
					break;
				}
			}

			if (namedGroupId < 0) {
				return false; // No supported group
			}
		} else {
			/*
			 * Without a supported curves extension, use the first
			 * default curve.
			 */
			curvesIds = rb.b.b();
			namedGroupId = curvesIds[0];
		}

		// Generate ECDHE key
		String curveName = rb.c(namedGroupId);
		ecdhKeyAgreement = new w(curveName, j.a());

		return true;
	}

	/*
	 * Static ECDH key agreement using the server certificate's key.
	 */
	private void initEcdhKeyExchange() {
		// Reads serverPrivateKey and the leaf's public key, so chooseServerKey must have succeeded
		// first.
		ecdhKeyAgreement =
				new w(serverPrivateKey,
					serverCerts[0].getPublicKey());
	}

	/**
	 * Asks the key manager for an alias of the given key type, with no issuer list or socket, then
	 * requires a private key and a non-empty chain. The fields are written only after every check
	 * passes, so a rejected alias leaves them as trySuite reset them.
	 */
	private boolean chooseServerKey(String serverKeyType)
	{
		X509ExtendedKeyManager xKeyManager = j.b();
		String serverKeyAlias =
			xKeyManager.chooseServerAlias(serverKeyType, null, null);
		if (serverKeyAlias == null) {
			return false;
		}

		PrivateKey thePrivateKey =
			xKeyManager.getPrivateKey(serverKeyAlias);
		if (thePrivateKey == null) {
			return false;
		}

		X509Certificate[] theServerCerts =
			xKeyManager.getCertificateChain(serverKeyAlias);
		if ((theServerCerts == null) || theServerCerts.length == 0) {
			return false;
		}
		String keyAlgorithm = serverKeyType.split("")[0];
		PublicKey publicKey = theServerCerts[0].getPublicKey();

		// Both the private key and the leaf public key must report keyAlgorithm from
		// getAlgorithm(), so an alias whose two keys disagree is refused.
		if (!(thePrivateKey.getAlgorithm().equals(keyAlgorithm)
				&& publicKey.getAlgorithm().equals(keyAlgorithm))) {
			return false;
		}

		// When keyAlgorithm equals strings[66], the leaf key must be an ECPublicKey on a curve
		// rb.b accepts, and, if the client sent a curve list, on one of those curves.
		if (keyAlgorithm.equals(strings[66])) {
			if (!(publicKey instanceof ECPublicKey)) {
				return false;
			}

			// Check whether the ECDSA cert is supported or not
			ECPublicKey ecPubKey = (ECPublicKey)publicKey;
			int id = rb.a(ecPubKey.getParams());
			if (!rb.b(id)) {
				return false;  // curve not supported
			}

			if (supportedCurves != null) {
				if (!supportedCurves.a(id)) {
					return false; // curve not offered by the client
				}
			}
		}

		serverPrivateKey = thePrivateKey;
		serverCerts = theServerCerts;
		return true;
	}

	/**
	 * Reads the bytes from message.c() and lets rsaKeyExchange derive the secret, passing false.
	 */
	private SecretKey computeRsaSecret(eb message)
				throws IOException
	{
		if ((D != null) && Debug.isOn (strings[0])) {
			message.a (System.out);
		}
		byte[] preMaster = message.c();
		return rsaKeyExchange.a(preMaster, false);
	}

	/**
	 * ecdhKeyAgreement must already exist from initEcdheKeyExchange or initEcdhKeyExchange, set
	 * during trySuite.
	 */
	private SecretKey computeEcdhSecret(fb message)
				throws IOException {

		if ((D != null) && Debug.isOn (strings[0])) {
			message.a (System.out);
		}
		byte[] encodedPoint = message.c();
		return ecdhKeyAgreement.a(encodedPoint);
	}

	private void processCertificateVerify(db.c_ mesg)
	throws IOException
	{
		if ((D != null) && Debug.isOn (strings[0]))
			mesg.a (System.out);

		boolean valid;
		try {
			// The verifying key is the public key of the first peer certificate of session m.
			PublicKey publicKey = m.getPeerCertificates()[0].
				getPublicKey();
			// Without n the check runs immediately, and a failed signature reaches d.a with code
			// 42.
			if (!n) {
				valid = mesg.a(
					a,
					e,
					publicKey,
					m.a());
				if (!valid) {
					d.a ((byte)42,
							strings[79]);
				}
			} else {
				DeferredKeyTask keyTask =
						(DeferredKeyTask) o_2.get(strings[59]);
				// The strings[59] entry comes from the key exchange step in a(byte,int). While its
				// a() is 0 the check is postponed: a SignatureVerifier captures the inputs now,
				// and k() or l() runs it later. Otherwise it runs at once.
				if (keyTask.a() == 0) {
					SignatureVerifier verifier =
							new SignatureVerifier(mesg, e, publicKey);
					pendingTasks.put(strings[80], verifier);
					if (Debug.isOn(strings[43])) {
						Debug.println(Debug.c, strings[89]);
					}
				} else {
					valid = mesg.a(
							a,
							e,
							publicKey,
							m.a());
					if (!valid) {
						d.a ((byte)42,
								strings[79]);
					}
				}
			}
		} catch (GeneralSecurityException e) {
			// A GeneralSecurityException from the key lookup or verification is also reported with
			// code 42.
			d.a ((byte)42,
					strings[90], e);
		}
		// Clearing the flag set by processCertificate shows the certificate was followed by this
		// message. Example: Certificate, ClientKeyExchange, then Finished with no
		// CertificateVerify leaves the flag true, and processFinished calls d.a with code 40.
		clientCertVerified = false;
	}


	/*
	 * Process the client's Finished message.
	 */
	private void processFinished(db.e_ pFinished) throws IOException {
		if ((D != null) && Debug.isOn(strings[0])) {
			pFinished.a(System.out);
		}
		// getPeerPrincipal is called only for its exception: SSLPeerUnverifiedException, an
		// IOException, ends the handshake when the session has no verified peer.
		if (clientAuthMode == 2)
		{
			m.getPeerPrincipal();
		}
		if (clientCertVerified) {
			d.a(
				(byte)40, strings[49]);
		}

		boolean finishedCheckOk;
		// The check uses m.a(), with sender value 1 for the client's message; sendFinished uses 2
		// for the server's own. The bytes from pFinished.c() go to d.a after the check.
		if (m.a() != null) {
			if (a.y != ac.h.y) {
				finishedCheckOk = pFinished.a(e, 1, m.a());
			} else {
				String  saveAlgorithmName = r_2.k.a;
				finishedCheckOk = pFinished.a(e, 1, m.a());
			}
			d.a(pFinished.c());
			if (finishedCheckOk == false) {
				d.a((byte)40, strings[47]);
			}

			// In engine mode, a resumed session ends at state 20, since its server Finished
			// already went out. A new one moves to 19 so k() sends the server Finished.
			if (n) {
				if (t) {
					i = 20;
					m.a(System.currentTimeMillis());
				} else {
					i = 19;
				}
				return;
			}
		} else {
			// When m.a() is null, engine mode postpones the whole check to a FinishedVerifier;
			// otherwise the Finished is refused.
			if (n) {
				FinishedVerifier pendingTask =
						new FinishedVerifier(pFinished);
				pendingTasks.put(strings[46], pendingTask);
				i = 19;
				if (Debug.isOn(strings[43])) {
					Debug.println(Debug.c,
							strings[45]);
				}
				return;
			}
			d.a((byte)40, strings[47]);
		}
		// A new session replies with its Finished only now, after f.a(); a resumed one sent it
		// right after the hello.
		if (t == false) {
			f.a ();
			sendFinished(true);
		}
		m.a(System.currentTimeMillis());
		// Only new sessions whose m.b() is true are added to the server session context, where
		// later hellos can look them up by id.
		if ((t == false) && m.b()) {
			((nc) j
					.engineGetServerSessionContext())
					.a(m);
			if ((D != null) && Debug.isOn(strings[32])) {
				System.out.println(strings[50]
						+ m);
			}
		} else if ((t == false) && (D != null) && Debug.isOn(strings[32])) {
			System.out.println(strings[48]
					+ m);
		}
	}

	/**
	 * Flushes earlier buffered messages first so they go out before the Finished. The message is
	 * built with sender value 2, its bytes go to d.b, and it is handed on with the flag; a true
	 * flag also raises h to 20.
	 */
	private void sendFinished(boolean finishedFirstFromServer) throws IOException {
		g.flush();
		db.e_ cFinMesg;
		if (this.a.y != ac.h.y) {
			cFinMesg = new db.e_(a, e, 2, m.a(), r_2);
		} else {
			String  saveAlgorithmName = r_2.k.a;
			cFinMesg = new db.e_(a, e, 2, m.a(), r_2);
		}
		d.b(cFinMesg.c());
		a(cFinMesg, finishedFirstFromServer);
		if (finishedFirstFromServer) {
			h = 20;
		}
	}

	@Override
    db i() {
		return new db.f_();
	}

	/**
	 * Turns an incoming alert into an SSLProtocolException, except that code 41 is ignored under
	 * clientAuthMode 1, the mode that also accepts an empty certificate list.
	 */
	@Override
    void a(byte alertByte) throws SSLProtocolException {
		String alert = o.a(alertByte);
		if ((D != null) && Debug.isOn(strings[0])) {
			System.out.println(strings[5] + alert);
		}
		if (alertByte == ((byte) 41)
				&& clientAuthMode == 1) {
			return;
		}
		throw new SSLProtocolException(strings[4] + alert);
	}

	/**
	 * Returns q from the parsed jb, which received serverPrivateKey when it was constructed in
	 * a(byte,int).
	 */
	private SecretKey extractPremasterSecret(jb mesg)
	throws IOException
	{
		if ((D != null) && Debug.isOn (strings[0])) {
			mesg.a (System.out);
		}
		return mesg.q;
	}

	/**
	 * True from a processed client certificate until its CertificateVerify; processFinished
	 * refuses the handshake while it is still true.
	 */
	private boolean clientCertVerified;

	/*
	 * Process the client's certificate message.
	 */
	private void processCertificate(db.a_ mesg)
	throws IOException
	{

		if ((D != null) && Debug.isOn (strings[0])) {
			mesg.a (System.out);
		}
		X509Certificate [] clientCerts = mesg.c ();
		// An empty list is accepted only under mode 1. With O set, a sessionResume handshake may
		// not drop a certificate while d.x() is non-null, and otherwise null is passed to d.c.
		if (clientCerts.length == 0) {
			switch (clientAuthMode) {
			case 1:
				if (O) {
					if (sessionResume) {
						if (d.x () != null) {
							d.a ((byte)40,
								strings[65]);
						}
					} else {
						d.c (null);
					}
				}
				return;
			default:
				d.a ((byte)40,
					strings[64]);
			}
		}
		// With O set, the SHA-style digest from vb.e() over the leaf's encoding is compared with
		// d.x() under sessionResume, or otherwise handed to d.c. Example: if d.x() holds the
		// digest of certificate A and the client now sends B, MessageDigest.isEqual fails and d.a
		// gets code 40.
		if (O) {
			MessageDigest clientCertDigest =
				vb.e ();
			byte [] cldigest = null;
			try {
				cldigest =
					clientCertDigest.digest(clientCerts[0].getEncoded());
			} catch (CertificateEncodingException e) {
				d.a ((byte)40,
					strings[63]);
			}
			if (sessionResume) {
				if ((d.x () == null) ||
					!MessageDigest.isEqual(d.x(), cldigest)) {
					d.a ((byte)40,
						strings[62]);
				}
			} else {
				d.c (cldigest);
			}
		}

		// Engine mode queues the trust check as a ClientCertCheck under strings[60]; otherwise it
		// runs here against j.c().
		if (n) {
			ClientCertCheck cltrustmgr =
				new ClientCertCheck(clientCerts);
			o_2.put(strings[60], cltrustmgr);
			if (Debug.isOn(strings[43])) {
				Debug.println(Debug.c,
					strings[73]);
			}
		} else {
			X509TrustManager tm =
				j.c();
			try {
			    PublicKey asn1key =
				clientCerts[0].getPublicKey();
			    String algorithm =
				asn1key.getAlgorithm();
			    String keytypeold = null;
			    // The auth type follows the leaf key. RSAPublicKey maps to strings[61] and
			    // DSAPublicKey to strings[72], the strings trySuite uses for RSA and DSS keys. An
			    // algorithm named strings[66] keeps that name, and anything else gets strings[71].
			    if (asn1key instanceof RSAPublicKey) {
				keytypeold = strings[61];
			    } else if (asn1key instanceof DSAPublicKey) {
				keytypeold = strings[72];
			    } else if (algorithm.equals(strings[66])) {
				keytypeold = strings[66];
			    } else {
				keytypeold = strings[71];
			    }
			    String keytype = d.r ();
			    // A trust manager of type oc also receives d.m() and d.r(). A plain
			    // X509TrustManager has no way to take d.r(), so a non-null value there is a
			    // RuntimeException. Both calls get a clone, so the trust manager cannot alter the
			    // array later stored with m.a(clientCerts).
			    if (tm instanceof oc) {
				    ((oc) tm)
					    .a(clientCerts != null ? clientCerts.clone()
						    : null,
							    keytypeold, d.m (), keytype);
			    } else {
				    if (keytype != null) {
					    throw new RuntimeException(strings[70]);
				    }
				    tm.checkClientTrusted(
					    clientCerts != null ? clientCerts.clone()
						    : clientCerts,
							    keytypeold);
			    }
			} catch (CertificateException e) {
			    /*
			     * This will provide more information to the peer
			     * which couldn't verify my certificate.
			     */
			    String msg = e.getMessage();
			    // The exception text selects a more specific code: strings[69] or strings[68] lead
			    // to 45, and strings[67] to 44. Code 46 is the fallback if d.a returns from those
			    // calls.
			    if (msg != null) {
				if (msg.contains(strings[69])
				|| msg.contains(strings[68])) {
					d.a ((byte)45, e);
				}
				if (msg.contains(strings[67])) {
					d.a ((byte)44, e);
				}
			    }
			    d.a ((byte)46, e);
			}
		}

		// Set even when the trust check is still queued in ClientCertCheck;
		// processCertificateVerify clears it.
		clientCertVerified = true;
		m.a (clientCerts);
	}

	/*
	 * Advances the delegated-task handshake state and returns the next
	 * engine status, or null if the state is unknown.
	 */
	@Override
    ProtoSSLEngineResult.Status k()
			throws IOException {
		ProtoSSLEngineResult.Status status = null;
		boolean finishedFirstFromServer;

		// The two labeled blocks let one call resume mid-sequence. Breaking sendServerCertificate
		// jumps to the certificate and key exchange, breaking sendCertificateRequest jumps to the
		// request, and a plain break runs the resume wait right after the switch. Example for a
		// new session: i goes 2, 11 after the hello, 12 after the key exchange, then 14 after
		// HelloDone.
		sendCertificateRequest: {
			sendServerCertificate: {
				switch (i) {
				case 2:
					/*
					 * Send the server hello once the handshake
					 * task has chosen the session.
					 */
					if (a(strings[15])) {
						HandshakeTask handshakeTask =
								(HandshakeTask) o_2
										.get(strings[15]);
						db.g_ serverHello = handshakeTask.getServerHello();
						serverHello.s = r_2;
						serverHello.r_2 = m.d();
						serverHello.t = m.g();
						if (Debug.isOn(strings[43])) {
							serverHello.a(System.out);
							Debug.println(Debug.c, strings[26]
											+ m.e());
						}
						serverHello.a(g);
						i = 11;
						break sendServerCertificate;
					}
					return ProtoSSLEngineResult.Status.HS_NEED_TASK;
				case 3:
					// i moves to 18 before the task check, so the next call does the resume wait
					// below whichever status is returned.
					g.flush();
					i = 18;
					if (a(strings[30])) {
						return ProtoSSLEngineResult.Status.HS_NEED_WRAP;
					}
					return ProtoSSLEngineResult.Status.HS_NEED_TASK;
				case 11:
					break sendServerCertificate;
				case 12:
					break sendCertificateRequest;
				case 14:
					// In state 14 a waiting task falls through to the resume wait below; otherwise
					// more client input is needed.
					if (j() != null) {
						break;
					}
					return ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
				case 18:
					break;
				case 19:
				{
					// Runs any postponed CertificateVerify and Finished checks once each, then
					// sends the server's Finished, stamps the session time, caches a new cacheable
					// session and reports HS_FINISHED with i at 20.
					if (t) {
						return ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
					} else if (j() != null) {
						return ProtoSSLEngineResult.Status.HS_NEED_TASK;
					}
					Object pendingTask;
					pendingTask = pendingTasks.get(strings[80]);
					if (pendingTask != null) {
						boolean certificateOk =
								((SignatureVerifier) pendingTask).verify();
						pendingTasks.remove(strings[80]);
						if (!certificateOk) {
							d.a(
									(byte) 42, strings[79]);
						}
					}
					pendingTask =
							pendingTasks.get(strings[46]);
					if (pendingTask != null) {
						boolean finishedOk = ((FinishedVerifier) pendingTask).verify();
						pendingTasks.remove(strings[46]);
						if (!finishedOk) {
							d.a((byte) 40,
									strings[47]);
						}
					}
					f.a();
					finishedFirstFromServer = false;
					sendFinished(finishedFirstFromServer);
					m.a(System.currentTimeMillis());
					if ((t == false) && m.b()) {
						((nc) j
								.engineGetServerSessionContext())
								.a(m);
						if (Debug.isOn(strings[43])) {
							Debug.println(Debug.c,
									strings[50] + m);
						}
					} else if ((t == false) && Debug.isOn(strings[43])) {
						Debug.println(Debug.c,
								strings[48]
										+ m);
					}
					status = ProtoSSLEngineResult.Status.HS_FINISHED;
					i = 20;
					return status;
				}
				default:
					// Any other state returns null, leaving the status to the caller.
					return status;
				}

				/*
				 * Wait for the resume task, then send Finished first.
				 */
				if (((p) o_2.get(strings[30]))
						.a() == 0) {
					return ProtoSSLEngineResult.Status.HS_NEED_TASK;
				}
				finishedFirstFromServer = true;
				sendFinished(finishedFirstFromServer);
				status = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
				i = 19;
				return status;
			}

			/*
			 * New session: send the server certificate and the key
			 * exchange for the chosen cipher suite.
			 */
			if (s != r.c_.K_DH_ANON) {
				// Certificate first, then the key exchange for RSA, export RSA, DHE or anonymous
				// DH, built as in processClientHello.
				if (serverCerts == null) {
					throw new RuntimeException(
							strings[38]);
				}
				db.a_ certMesg =
						new db.a_(serverCerts);
				m.b(serverCerts);
				if (Debug.isOn(strings[43])) {
					Debug.print(Debug.c, "");
					certMesg.a(System.out);
				}
				certMesg.a(g);
			} else {
				if (serverCerts != null) {
					throw new RuntimeException(strings[40]);
				}
			}

			db.i_ keyExch = null;
			if (s == r.c_.K_RSA) {
				if (exportKeyPending) {
					try {
						keyExch = new db.l_(
								ephemeralPublicKey,
								serverPrivateKey, k,
								l,
								j.a());
						serverPrivateKey = ephemeralPrivateKey;
					} catch (GeneralSecurityException e) {
						a(strings[6], e);
					}
				}
			} else if (s == r.c_.K_RSA_EXPORT) {
				PublicKey publicKey = serverCerts[0].getPublicKey();
				// The modulus length is read directly here. Example: a 2048-bit modulus exceeds
				// 512, so the ephemeral key is offered even without exportKeyPending.
				if (exportKeyPending
						|| ((RSAPublicKey) publicKey).getModulus().bitLength() > 512) {
					try {
						keyExch = new db.l_(
								ephemeralPublicKey,
								serverPrivateKey,
								k,
								l,
								j.a());
						serverPrivateKey = ephemeralPrivateKey;
					} catch (GeneralSecurityException e) {
						a(strings[6], e);
					}
				}
			} else if ((s == r.c_.K_DHE_RSA) ||
					(s == r.c_.K_DHE_DSS)) {
                        try {
					String keyAlgName = null;
					if (a.y == 771) {
						if (serverCerts != null) {
							if ((D != null) && Debug.isOn(strings[0])) {
								D.println(strings[10]);
							}
							keyAlgName = serverCerts[0].getSigAlgName();
						} else {
							if ((D != null) && Debug.isOn(strings[0])) {
								D.println(strings[14]);
							}
							if (supportedGroups == null) {
								throw new IOException(strings[21]);
							}
							keyAlgName = lc.a((byte[]) supportedGroups.a().iterator().next());
						}

						if (D != null) {
							if (Debug.isOn(strings[0])) {
								D.println(strings[25]
										+ keyAlgName);
							}
						}
						keyExch = new gb(
								rsaKeyExchange,
								serverPrivateKey, k.a,
								l.a,
								j.a(),
								keyAlgName);

					} else {
						if (serverCerts != null) {
							if ((D != null) && Debug.isOn(strings[0])) {
								D.println(strings[10]);
							}
							keyAlgName = serverCerts[0].getSigAlgName();
						} else {
							if ((D != null) && Debug.isOn(strings[0])) {
								D.println(strings[14]);
							}
							if (supportedGroups == null) {
								throw new IOException(strings[21]);
							}
							keyAlgName = lc.a((byte[]) supportedGroups.a().iterator().next());
						}
						kc algorithm =
								cc.b(keyAlgName);
						keyExch = new db.j_(
								rsaKeyExchange,
								serverPrivateKey, k.a,
								l.a,
								j.a(),
								algorithm,
								a);
					}
				} catch (GeneralSecurityException e) {
					a(strings[29], e);
				}
			} else if (s == r.c_.K_DH_ANON) {
				keyExch = new db.j_(
						rsaKeyExchange, a);
			} else {
				throw new RuntimeException(strings[37]
								+ s);
			}

			if (keyExch != null) {
				if (Debug.isOn(strings[43])) {
					Debug.print(Debug.c, "");
					keyExch.a(System.out);
				}
				keyExch.a(g);
			}
			// i becomes 12 before the request, so a task wait there resumes at case 12 without
			// resending the certificate and key exchange.
			i = 12;
		}

		/*
		 * Request a certificate if client auth is needed.
		 */
		if (clientAuthMode != 0 &&
				s != r.c_.K_DH_ANON) {
			// The AcceptedIssuersTask queued by HandshakeTask must report 1 before the request can
			// be built. Until then the engine is asked to run it and this step repeats.
			p cltrustmgr =
					(p) o_2.get(strings[78]);
			if (cltrustmgr.a() != 1) {
				return ProtoSSLEngineResult.Status.HS_NEED_TASK;
			}
			Collection certificateTypes =
					kc.e();
			db.b_ certReq =
					new db.b_(
							((AcceptedIssuersTask) cltrustmgr)
									.getAcceptedIssuers(),
							s, certificateTypes, a);
			if (Debug.isOn(strings[43])) {
				Debug.print(Debug.c, "");
				certReq.a(System.out);
			}
			certReq.a(g);
		}

		/*
		 * Always send HelloDone
		 */
		db.h_ doneMesg =
				new db.h_();
		if (Debug.isOn(strings[43])) {
			Debug.print(Debug.c, "");
			doneMesg.a(System.out);
		}
		doneMesg.a(g);

		/*
		 * Flush any buffered messages so the client will see
		 * them.
		 */
		g.flush();
		// State 14 hands control to the read side, where l() maps h to the next status.
		i = 14;
		status = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
		return status;
	}

	/**
	 * Reports the next engine action without sending anything, except that a postponed
	 * CertificateVerify (when h is 15) or Finished (in state 19) check is run and removed here. A
	 * true m() overrides all with HS_NEED_UNWRAP, and a non-null j() means a task waits.
	 */
	@Override
    ProtoSSLEngineResult.Status l()
			throws IOException {
		ProtoSSLEngineResult.Status status = null;
		if (m()) {
			status = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
		} else {
			Object pendingTask;
			boolean finishedOk;
			switch (i) {
			case -1:
				status = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
				break;
			case 14: // can get client certificate and key exchange
				if (j() != null) {
					status = ProtoSSLEngineResult.Status.HS_NEED_TASK;
				} else {
					// In state 14, h decides. After 1, 11 or 16 more client messages are expected;
					// after 15 the queued signature check runs first; any other value asks for a
					// wrap.
					switch (h) {
					case 11:
					case 16:
					case 1:
						status = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
						break;
					case 15:
						pendingTask =
								pendingTasks.get(strings[80]);
						if (pendingTask != null) {
							boolean certificateOk =
									((SignatureVerifier) pendingTask).verify();
							pendingTasks.remove(strings[80]);
							if (!certificateOk) {
								d.a(
										(byte) 42, strings[79]);
							}
						}
						status = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
						break;
					default:
						status = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
					}
				}
				break;
			case 12:
			case 2:
			case 11:
				if (j() != null) {
					status = ProtoSSLEngineResult.Status.HS_NEED_TASK;
				} else {
					status = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
				}
				break;
			case 18:
				if (j() != null) {
					status = ProtoSSLEngineResult.Status.HS_NEED_TASK;
				} else {
					status = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
				}
				break;
			case 3:
				status = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
				break;
			case 19:
				if (j() != null) {
					status = ProtoSSLEngineResult.Status.HS_NEED_TASK;
				} else if (t) {
					status = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
				} else {
					pendingTask =
							pendingTasks.get(strings[46]);
					if (pendingTask != null) {
						finishedOk = ((FinishedVerifier) pendingTask).verify();
						pendingTasks.remove(strings[46]);
						if (!finishedOk) {
							d.a((byte) 40,
									strings[47]);
						}
					}
					status = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
				}
				break;
			case 20:
				status = ProtoSSLEngineResult.Status.HS_FINISHED;
				break;
			default:
				status = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
			}
		}
		// The trace shows the chosen status with the name that a(i) gives the current state.
		if (Debug.isOn(strings[43])) {
			Debug.println(Debug.c,
					strings[82] + status + strings[81] + a(i));
		}
		return status;
	}


	/**
	 * Only E equal to 1 allows a fresh session here. Any other value ends the handshake with code
	 * 40, preceded by code 100 from version ac.f upward. Example: E = 2 passes
	 * checkResumptionAllowed but fails here, so it permits resuming but not starting over.
	 */
	private void checkNewSessionAllowed() throws IOException {
		switch (E) {
		case 1:
			if ((D != null) && Debug.isOn(strings[0])) {
				System.out.println(strings[93]);
			}
			return;
		}
		if ((D != null) && Debug.isOn(strings[0])) {
			System.out.println(strings[92]);
		}
		if (a.y >= ac.f.y) {
			d.a((byte) 100);
			d.a((byte) 40, strings[3]);
		} else {
			d.a((byte) 40, strings[3]);
		}
	}

	/**
	 * E equal to 1 or 2 allows resuming. Other values get the same two-step refusal as
	 * checkNewSessionAllowed.
	 */
	private void checkResumptionAllowed() throws IOException {
		switch (E) {
		case 1:
		case 2:
			if ((D != null) && Debug.isOn(strings[0])) {
				System.out.println(strings[2]);
			}
			return;
		}
		if ((D != null) && Debug.isOn(strings[0])) {
			System.out.println(strings[1]);
		}
		if (a.y >= ac.f.y) {
			d.a((byte) 100);
			d.a((byte) 40, strings[3]);
		} else {
			d.a((byte) 40, strings[3]);
		}
	}

	/**
	 * Returns true when the client lists r.J among its suites or sends the ab.m extension with d
	 * equal to 0. An ab.m extension with non-zero d is refused with code 40. Example: a hello with
	 * neither r.J nor ab.m returns false.
	 */
	private boolean checkNoCertificate(db.d_ mesg)
			throws IOException {
		boolean noCertificate = false;
		if (mesg.s.a(r.J)) {
			noCertificate = true;
		}
		ob sni = (ob) mesg.u
				.a(ab.m);
		if (sni == null) {
			return noCertificate;
		}
		if (sni.d == 0) {
			noCertificate = true;
		} else {
			if ((D != null) && Debug.isOn(strings[0])) {
				System.out.println(strings[83]);
			}
			d.a(
					(byte) 40, strings[83]);
		}
		return noCertificate;
	}

	/**
	 * Captures the inputs of a CertificateVerify check when the message arrives. The byte array
	 * from ephem.d() is copied, so later changes to that array do not affect the check run from
	 * k() or l().
	 */
	class SignatureVerifier {
		private db.c_ cvm;
		private MessageDigest md2;
		private MessageDigest sha1;
		private byte[] md5Digest;
		private PublicKey preferred;
		static final String TEXT;

		static {
			// Produces TEXT by the same per-character XOR rewrite as the outer table, using this
			// class's own five keys.
			char[] chars = "".toCharArray();
			int length = chars.length;
			int index = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int position = index;
					while (true) {
						char c = work[position];
						int key;
						switch (index % 5) {
						case 0:
							key = 33;
							break;
						case 1:
							key = 56;
							break;
						case 2:
							key = 55;
							break;
						case 3:
							key = 47;
							break;
						default:
							key = 22;
							break;
						}
						work[position] = (char) (c ^ key);
						index++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						position = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= index) {
					TEXT = new String(buffer).intern();
					break;
				}
				state = 0;
			}
		}

		SignatureVerifier(db.c_ verifyCertificate,
				cb ephem,
				PublicKey peerPublic) {
			cvm = verifyCertificate;
			preferred = peerPublic;
			md2 = ephem.b();
			sha1 = ephem.c();
			byte[] oldDigest = ephem.d();
			if (oldDigest != null) {
				md5Digest = new byte[ephem.d().length];
				System.arraycopy(
						ephem.d(),
						0, md5Digest,
						0, oldDigest.length);
			}
		}

		/**
		 * Returns false instead of throwing on GeneralSecurityException. Callers treat false as a
		 * failed check and report code 42.
		 */
		boolean verify() {
			try {
				return cvm.a(
					ServerHandshaker.this.a,
					md2,
					sha1,
					md5Digest,
					preferred,
					ServerHandshaker.this.m.a());
			} catch (GeneralSecurityException e) {
			}
			return false;
		}
	}

	/**
	 * Holds the client's Finished until k() or l() runs the check in state 19.
	 */
	class FinishedVerifier {
		private db.e_ msgCheckFinished;
		static final String TEXT;

		static {
			// Fills TEXT once, rewriting each character with one of five keys cycled by index % 5.
			char[] chars = "".toCharArray();
			int length = chars.length;
			int index = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int position = index;
					while (true) {
						char c = work[position];
						int key;
						switch (index % 5) {
						case 0:
							key = 32;
							break;
						case 1:
							key = 70;
							break;
						case 2:
							key = 100;
							break;
						case 3:
							key = 43;
							break;
						default:
							key = 74;
							break;
						}
						work[position] = (char) (c ^ key);
						index++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						position = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= index) {
					TEXT = new String(buffer).intern();
					break;
				}
				state = 0;
			}
		}

		FinishedVerifier(db.e_ checkFinished) {
			msgCheckFinished = checkFinished;
		}

		/**
		 * Feeds the message bytes to ServerHandshaker.this.d, then checks them with sender value 1
		 * and the session's m.a().
		 */
		boolean verify() {
			ServerHandshaker.this.d.a(msgCheckFinished.c());
			return msgCheckFinished.a(ServerHandshaker.this.e, 1, ServerHandshaker.this.m.a());
		}
	}

	/**
	 * Runs the client certificate trust check as a task. Inside it, d and e are the task's own
	 * fields from p, while codes are sent through ServerHandshaker.this.d.
	 */
	class ClientCertCheck extends p implements Runnable {
		private X509Certificate[] peer;
		static String TEXT;
		private static final String[] localStrings;

		static {
			// Eight decode passes. The first (next = 6) sets TEXT, the second takes the default
			// case and fills slot 0, and cases 0 to 5 then fill slots 1 to 6, with case 5
			// publishing localStrings.
			String[] table = new String[7];
			String[] target = table;
			int slot = 0;
			String source = "";
			int next = 6;
			decode: while (true) {
				int current = next;
				char[] chars = source.toCharArray();
				int length = chars.length;
				int index = 0;
				int limit = length;
				char[] buffer = chars;
				int state;
				if (length <= 1) {
					state = 0;
				} else {
					state = 1;
				}
				while (true) {
					if (state == 0) {
						char[] work = buffer;
						int position = index;
						while (true) {
							char c = work[position];
							int key;
							switch (index % 5) {
							case 0:
								key = 6;
								break;
							case 1:
								key = 2;
								break;
							case 2:
								key = 46;
								break;
							case 3:
								key = 72;
								break;
							default:
								key = 1;
								break;
							}
							work[position] = (char) (c ^ key);
							index++;
							if (limit != 0) {
								break;
							}
							work = buffer;
							position = limit;
						}
						state = 1;
						continue;
					}
					if (limit <= index) {
						String decoded = new String(buffer).intern();
						switch (current) {
						case 0: target[slot] = decoded; target = table; slot = 2; source = ""; next = 1; continue decode;
						case 1: target[slot] = decoded; target = table; slot = 3; source = ""; next = 2; continue decode;
						case 2: target[slot] = decoded; target = table; slot = 4; source = ""; next = 3; continue decode;
						case 3: target[slot] = decoded; target = table; slot = 5; source = ""; next = 4; continue decode;
						case 4: target[slot] = decoded; target = table; slot = 6; source = ""; next = 5; continue decode;
						case 5: target[slot] = decoded; localStrings = table; break decode;
						case 6: TEXT = decoded; source = ""; next = -1; continue decode;
						default: target[slot] = decoded; target = table; slot = 1; source = ""; next = 0; continue decode;
						}
					}
					state = 0;
				}
			}
		}

		public ClientCertCheck(X509Certificate[] clientCerts) {
			peer = clientCerts;
		}

		@Override
        public void run() {
			// Acts only while d is 0. Success sets 1; failure sets 2 and stores the
			// CertificateException, wrapped in an IOException, in e, after trying the same code
			// selection as processCertificate.
			if (d == 0) {
				X509TrustManager tm =
						ServerHandshaker.this.j.c();
				try {
					PublicKey peerPublicKey =
							peer[0].getPublicKey();
					String authType = null;
					// Here only RSA and DSA keys get their own auth type; every other key gets
					// localStrings[2].
					if (peerPublicKey instanceof RSAPublicKey) {
						authType = localStrings[6];
					} else if (peerPublicKey instanceof DSAPublicKey) {
						authType = localStrings[4];
					} else {
						authType = localStrings[2];
					}
					tm.checkClientTrusted(peer, authType);
					d = 1;
				} catch (CertificateException e) {
					if (Debug.isOn(localStrings[3])) {
						Debug.println(Debug.c,
								e.toString());
					}
					/*
					 * This will provide more information to the peer
					 * which couldn't verify my certificate.
					 */
					try {
						String msg = e.getMessage();
						if (msg != null) {
							if (msg.contains(localStrings[1])
									|| msg.contains(localStrings[0])) {
								ServerHandshaker.this.d.a(
										(byte) 45, e);
							}
							if (msg.contains(localStrings[5])) {
								ServerHandshaker.this.d.a(
										(byte) 44, e);
							}
						}
						// IOExceptions from these d.a calls are dropped, so the failed status and
						// e are still recorded.
						ServerHandshaker.this.d.a((byte) 46, e);
					} catch (IOException e1) {
					}
					d = 2;
					this.e = (IOException) new IOException(
							e.getMessage()).initCause(e);
				}
			}
		}
	}

  /**
   * Repeats the a(premaster, negotiatedVersion) call as a task, once: run() acts only while d is 0
   * and then sets it to 1.
   */
  class RsaKeyTask extends p implements Runnable {
	  SecretKey premaster;
	  ac clientVersion;
	  static final String TEXT;

	  static {
		  // Decodes TEXT in a single pass with this class's key cycle.
		  char[] chars = "".toCharArray();
		  int length = chars.length;
		  int index = 0;
		  int limit = length;
		  char[] buffer = chars;
		  int state;
		  if (length <= 1) {
			  state = 0;
		  } else {
			  state = 1;
		  }
		  while (true) {
			  if (state == 0) {
				  char[] work = buffer;
				  int position = index;
				  while (true) {
					  char c = work[position];
					  int key;
					  switch (index % 5) {
					  case 0:
						  key = 20;
						  break;
					  case 1:
						  key = 26;
						  break;
					  case 2:
						  key = 86;
						  break;
					  case 3:
						  key = 28;
						  break;
					  default:
						  key = 105;
						  break;
					  }
					  work[position] = (char) (c ^ key);
					  index++;
					  if (limit != 0) {
						  break;
					  }
					  work = buffer;
					  position = limit;
				  }
				  state = 1;
				  continue;
			  }
			  if (limit <= index) {
				  TEXT = new String(buffer).intern();
				  break;
			  }
			  state = 0;
		  }
	  }

	  public RsaKeyTask(SecretKey preMaster,
			  ac clientVersion) {
		  premaster = preMaster;
		  this.clientVersion = clientVersion;
	  }

	  @Override
      public void run() {
		  if (d == 0) {
			  ServerHandshaker.this.a(premaster,
					  ServerHandshaker.this.negotiatedVersion);
			  d = 1;
		  }
	  }
  }

  /**
   * Queued after DHE key exchange. processCertificateVerify polls its a() to decide whether to
   * postpone the signature check, and run() does the a(premaster, negotiatedVersion) call once.
   */
  class DeferredKeyTask extends p implements Runnable {
	  SecretKey premaster;
	  ac clientVersion;
	  static final String TEXT;

	  static {
		  // Decodes TEXT with this class's five-key cycle.
		  char[] chars = "".toCharArray();
		  int length = chars.length;
		  int index = 0;
		  int limit = length;
		  char[] buffer = chars;
		  int state;
		  if (length <= 1) {
			  state = 0;
		  } else {
			  state = 1;
		  }
		  while (true) {
			  if (state == 0) {
				  char[] work = buffer;
				  int position = index;
				  while (true) {
					  char c = work[position];
					  int key;
					  switch (index % 5) {
					  case 0:
						  key = 73;
						  break;
					  case 1:
						  key = 27;
						  break;
					  case 2:
						  key = 85;
						  break;
					  case 3:
						  key = 39;
						  break;
					  default:
						  key = 104;
						  break;
					  }
					  work[position] = (char) (c ^ key);
					  index++;
					  if (limit != 0) {
						  break;
					  }
					  work = buffer;
					  position = limit;
				  }
				  state = 1;
				  continue;
			  }
			  if (limit <= index) {
				  TEXT = new String(buffer).intern();
				  break;
			  }
			  state = 0;
		  }
	  }

	  public DeferredKeyTask(SecretKey preMaster,
			  ac clientVersion) {
		  premaster = preMaster;
		  this.clientVersion = clientVersion;
	  }

	  @Override
      public void run() {
		  if (d == 0) {
			  ServerHandshaker.this.a(premaster,
					  ServerHandshaker.this.negotiatedVersion);
			  d = 1;
		  }
	  }
  }

  /**
   * Fetches the trust manager's accepted issuers as a task. getAcceptedIssuers() returns null
   * until run() has finished, which is why k() waits for status 1 first.
   */
  class AcceptedIssuersTask extends p implements Runnable {
	  private X509Certificate[] acceptedIssuers;
	  static final String TEXT;

	  static {
		  // Decodes TEXT with the same rewrite loop and this class's keys.
		  char[] chars = "".toCharArray();
		  int length = chars.length;
		  int index = 0;
		  int limit = length;
		  char[] buffer = chars;
		  int state;
		  if (length <= 1) {
			  state = 0;
		  } else {
			  state = 1;
		  }
		  while (true) {
			  if (state == 0) {
				  char[] work = buffer;
				  int position = index;
				  while (true) {
					  char c = work[position];
					  int key;
					  switch (index % 5) {
					  case 0:
						  key = 123;
						  break;
					  case 1:
						  key = 16;
						  break;
					  case 2:
						  key = 14;
						  break;
					  case 3:
						  key = 107;
						  break;
					  default:
						  key = 125;
						  break;
					  }
					  work[position] = (char) (c ^ key);
					  index++;
					  if (limit != 0) {
						  break;
					  }
					  work = buffer;
					  position = limit;
				  }
				  state = 1;
				  continue;
			  }
			  if (limit <= index) {
				  TEXT = new String(buffer).intern();
				  break;
			  }
			  state = 0;
		  }
	  }

	  @Override
      public void run() {
		  if (d == 0) {
			  acceptedIssuers = ServerHandshaker.this.j.c()
					  .getAcceptedIssuers();
			  d = 1;
		  }
	  }

	  public X509Certificate[] getAcceptedIssuers() {
		  return acceptedIssuers;
	  }
  }

  class HandshakeTask extends p implements Runnable {
	  private db.d_ mesg;
	  private db.g_ helloMesg;
	  private ac agreedVersion;
	  static final String TEXT;
	  private static String acceptedIssuersKey;

	  static {
		  // Two passes: the first (next = -1) takes the default case and fills acceptedIssuersKey,
		  // and the second fills TEXT and stops.
		  String source = "";
		  int next = -1;
		  decode: while (true) {
			  int current = next;
			  char[] chars = source.toCharArray();
			  int length = chars.length;
			  int index = 0;
			  int limit = length;
			  char[] buffer = chars;
			  int state;
			  if (length <= 1) {
				  state = 0;
			  } else {
				  state = 1;
			  }
			  while (true) {
				  if (state == 0) {
					  char[] work = buffer;
					  int position = index;
					  while (true) {
						  char c = work[position];
						  int key;
						  switch (index % 5) {
						  case 0:
							  key = 113;
							  break;
						  case 1:
							  key = 90;
							  break;
						  case 2:
							  key = 86;
							  break;
						  case 3:
							  key = 127;
							  break;
						  default:
							  key = 88;
							  break;
						  }
						  work[position] = (char) (c ^ key);
						  index++;
						  if (limit != 0) {
							  break;
						  }
						  work = buffer;
						  position = limit;
					  }
					  state = 1;
					  continue;
				  }
				  if (limit <= index) {
					  String decoded = new String(buffer).intern();
					  switch (current) {
					  case 0:
						  TEXT = decoded;
						  break decode;
					  default:
						  acceptedIssuersKey = decoded;
						  source = "";
						  next = 0;
						  continue decode;
					  }
				  }
				  state = 0;
			  }
		  }
	  }

	  HandshakeTask(db.d_ message,
			  db.g_ helloResponse,
			  ac agreedVersion) {
		  mesg = message;
		  helloMesg = helloResponse;
		  this.agreedVersion = agreedVersion;
	  }

	  /**
	   * Does the suite selection and session creation that processClientHello skips when n is set,
	   * then sets d to 1. When a certificate request will follow, it also queues an
	   * AcceptedIssuersTask. An IOException, including one from selectCipherSuite, is kept in e
	   * with d set to 2.
	   */
	  @Override
      public void run() {
		  if (d == 0) {
			  try {
				  ServerHandshaker.this.selectCipherSuite(mesg, agreedVersion);
				  ServerHandshaker.this.m = new SSLSessionImpl(
						  ServerHandshaker.this.a,
						  ServerHandshaker.this.r_2,
						  kc
								  .e(),
						  ServerHandshaker.this.j.a(),
						  ServerHandshaker.this.d
								  .q(),
						  ServerHandshaker.this.d.n());
				  d = 1;
				  if (ServerHandshaker.this.clientAuthMode != 0
						  && (ServerHandshaker.this.s != r.c_.K_DH_ANON)) {
					  AcceptedIssuersTask acceptedIssuers =
							  new AcceptedIssuersTask();
					  // k() reads this entry back under strings[78], so that key and
					  // acceptedIssuersKey must hold the same text for the request step to find
					  // the task.
					  ServerHandshaker.this.o_2.put(acceptedIssuersKey, acceptedIssuers);
				  }
			  } catch (IOException e) {
				  this.e = e;
				  d = 2;
			  }
		  }
	  }

	  /**
	   * Returns the hello built by processClientHello; k() fills in its suite and session values
	   * before writing it.
	   */
	  public db.g_ getServerHello() {
		  return helloMesg;
	  }

  }

}
