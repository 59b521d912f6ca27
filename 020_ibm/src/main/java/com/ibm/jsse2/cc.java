/*
 * Runs the client side of a TLS handshake, from building the ClientHello to checking the server's
 * Finished. i() builds and records the ClientHello, a(byte,int) routes each incoming server
 * message to a handler by type, and those handlers fill fields P, Q and R with server keys and S
 * and T with our own key pairs. On ServerHelloDone the client flight (certificate,
 * ClientKeyExchange, CertificateVerify, Finished) is written at once, or, when n is set, queued as
 * tasks in o_2 that k() turns into messages step by step while l() reports the status. Field Y
 * switches the certificate and renegotiation checks from recording values through d to comparing
 * against values d already holds.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Client side of the SSL/TLS handshake.
 */
final class cc extends bc {
    // server public key, taken from the server certificate
    private PublicKey P;
    // key sent by the server in its ServerKeyExchange message
    private PublicKey Q;

    // server DH public value
    private BigInteger R;
    // our DH key pair
    private t S;

    // our ECDH key pair
    private w T;

    // CertificateRequest received from the server
    private db.b_ U;

    // signature algorithms listed in the CertificateRequest
    lc V = null;

    // first certificate of the client chain that was sent
    X509Certificate W = null;

    // set once a ServerKeyExchange message has been received
    private boolean X;

    // when set, the server certificate and renegotiation data must match the earlier handshake
    private boolean Y;

    // extensions of the ClientHello that was sent
    private ub Z;

    /**
     * The two true flags go to the bc constructor unchanged. needCliAuth is stored in Y, and every
     * later use of Y selects the compare-with-earlier-handshake path rather than the record path.
     */
    cc(
            ec context,
            sc output,
            zb input,
            boolean needCliAuth) {
        super(context, output, input, true, true);
        Y = needCliAuth;
    }

    /*
     * Process an incoming handshake message of the given type and length.
     */
    @Override
    void a(byte type, int len)
            throws IOException {

        // messages must arrive in increasing type order
        if (h >= type && type != 0) {
            // h holds the highest message type handled so far, so a type equal to or below it is
            // rejected. For example, after Certificate (11) a repeated ServerHello (2) fails 11 >=
            // 2. HelloRequest (0) is the only type let through at any point.
            throw new SSLProtocolException(ab_2[65] + type);
        }

        // Each case parses its message from the input f and hands it to a handler. Only after the
        // handler returns normally does the code below raise h.
        switch (type) {
            case 0: /* HelloRequest */
                // A HelloRequest is parsed and passed to a(db.f_), which may restart the
                // handshake.
                db.f_ hrorg = new db.f_(f);
                a(hrorg);
                break;

            case 2: /* ServerHello */
                // serverHello parses the version, random, session id, suite, compression and
                // extensions that every later step depends on.
                serverHello(new db.g_(f, len));
                break;

            case 11: /* Certificate */
                // Anonymous DH and ECDH suites carry no server certificate, so a Certificate
                // message under them gets the unexpected_message alert.
                if (s == r.c_.K_DH_ANON || s == r.c_.K_ECDH_ANON) {
                    d.a(
                            (byte) 10, // unexpected_message alert
                            ab_2[64]);
                }

                // With n set, the trust check runs later in an f_ task. Without it, a(db.a_)
                // checks the chain inline before returning.
                if (n) {

                    db.a_ certMsg = new db.a_(f);

                    X509Certificate[] chain = certMsg.c();
                    if (D != null && Debug.isOn(ab_2[26])) {
                        certMsg.a(System.out);
                    }

                    // A zero-length chain has no leaf to take a key from, so it is refused before
                    // chain[0] is read below.
                    if (chain.length == 0) {
                        d.a(
                                (byte) 42, // bad_certificate alert
                                ab_2[63]);
                    }

                    // 0x0303 is the TLS 1.2 version number. Only at that version must each
                    // certificate's signature algorithm be one the ClientHello offered, as checked
                    // by a(X509Certificate[]).
                    if (a.y == 0x0303
                            && !a(chain)) {
                        d.a(
                                (byte) 42, // bad_certificate alert
                                ab_2[62]);
                    }

                    // Kick off verification of the cert chain with a separate task
                    f_ task = new f_(chain);
                    // The task goes into o_2 under ab_2[49]. In state 14, k() tests this key along
                    // with four others before it builds the client's messages.
                    o_2.put(
                            ab_2[49],
                            task);

                    // When O is set, a digest of the leaf certificate's encoding is either
                    // compared or recorded. This mirrors the inline path in a(db.a_).
                    if (O) {
                        byte encodedCert[] = null;
                        MessageDigest digest = vb.e();


                        try {
                            // If getEncoded fails, encodedCert stays null and the
                            // handshake_failure alert is raised.
                            encodedCert = digest.digest(chain[0].getEncoded());
                        } catch (CertificateEncodingException cee) {
                            d.a(
                                    (byte) 40, // handshake_failure alert
                                    ab_2[61]);
                        }

                        // With Y set, d.x() must already hold a digest equal to this one. A
                        // missing earlier digest fails the same way as a different one.
                        if (Y) {
                            // the certificate must match the one recorded earlier
                            if (d.x() == null || !MessageDigest.isEqual(
                                    d.x(),
                                    encodedCert)) {
                                d.a(
                                        (byte) 40, // handshake_failure alert
                                        ab_2[60]);
                            }
                        } else {
                            // Without Y, the digest is handed to d.c so a later handshake with Y
                            // set can compare against it.
                            d.c(encodedCert);
                        }
                    }
                    // The chain goes into m and the leaf key into P now, before the queued trust
                    // task runs. Later steps, such as ServerKeyExchange signature checks, need P
                    // straight away.
                    m.a(chain);
                    P = chain[0].getPublicKey();

                    if (Debug.isOn(ab_2[19])) {
                        Debug.println(Debug.c, ab_2[59]);
                    }
                } else {

                    a(new db.a_(f));
                    // The inline handler stores the chain in m, so the leaf key is read back from
                    // there rather than from a local array.
                    P = m.getPeerCertificates()[0].getPublicKey();
                }
                break;

            case 12: /* ServerKeyExchange */
                // X changes two later choices. RSA key exchange encrypts to the ServerKeyExchange
                // key Q instead of the certificate key P, and f_ reports an RSA_EXPORT suite under
                // its own name instead of K_RSA's.
                this.X = true; // a ServerKeyExchange message was received

                // The parse depends on the negotiated key exchange s. Signed forms get the
                // certificate key P and both randoms (client k.a, server l.a) so the message
                // constructor can check the signature. A GeneralSecurityException from parsing
                // goes to a(String, Throwable) with the same message ab_2[58].
                switch (s) {
                    case K_RSA:
                    case K_RSA_EXPORT:
                        try {
                            // A temporary RSA key is parsed against P. a(db.l_) then checks its
                            // signature and keeps the key in Q.
                            a(new db.l_(f, P));
                        } catch (GeneralSecurityException e) {
                            a(ab_2[58], e);
                        }
                        break;
                    case K_DH_ANON:
                        try {
                            // DH_anon parameters arrive unsigned, so neither P nor the randoms are
                            // passed, only the version a and r_2.o.
                            a(new db.j_(f, a,
                                    r_2.o));
                        } catch (GeneralSecurityException e) {
                            a(ab_2[58], e);
                        }
                        break;
                    case K_DHE_DSS:
                    case K_DHE_RSA:
                        try {
                            // Signed DHE parameters also take len and q, plus the version and
                            // r_2.o, so the signed part can be checked against P.
                            a(new db.j_(
                                    f,
                                    P,
                                    k.a,
                                    l.a,
                                    len,
                                    q,
                                    a, r_2.o));
                        } catch (GeneralSecurityException e) {
                            a(ab_2[58], e);
                        }
                        break;
                    case K_ECDHE_ECDSA:
                    case K_ECDHE_RSA:
                    case K_ECDH_ANON:
                        try {
                            // ECDHE and ECDH_anon share one message form. For the anonymous case P
                            // may be null, since that suite has no Certificate message.
                            a(new db.k_(
                                    f,
                                    P,
                                    k.a,
                                    l.a,
                                    q,
                                    a));
                        } catch (GeneralSecurityException e) {
                            a(ab_2[58], e);
                        }
                        break;
                    case K_KRB5_EXPORT:
                    case K_KRB5:
                        // The Kerberos suites have no ServerKeyExchange, so this message under
                        // them is a protocol error.
                        throw new SSLProtocolException(ab_2[56]);
                    case K_ECDH_RSA:
                    case K_ECDH_ECDSA:
                        // With fixed ECDH the server's key comes from its certificate, so a
                        // ServerKeyExchange here is refused with the suite named in the message.
                        throw new SSLProtocolException(ab_2[57] + s);
                    default:
                        // Any other s value, including the fixed DH suites, has no
                        // ServerKeyExchange form here.
                        throw new SSLProtocolException(ab_2[55] + s);
                }
                break;

            case 13: /* CertificateRequest */
                if (s == r.c_.K_DH_ANON || s == r.c_.K_ECDH_ANON) {
                    // Anonymous suites leave the server unauthenticated, so a request for a client
                    // certificate under them throws.
                    throw new SSLHandshakeException(ab_2[54]);
                }

                // U keeps the request for a(db.h_) and k(), which read its certificate types U.C
                // and issuers U.c().
                U = new db.b_(f, a);
                V = U.E;
                // V first takes the request's signature algorithm list, then the result of vb.a on
                // it. At TLS 1.2 that filtered list is what a(db.h_) searches for the
                // CertificateVerify algorithm.
                V = vb.a(V);
                if (D != null && Debug.isOn(ab_2[26])) {
                    U.a(System.out);
                }
                break;


            case 14: /* ServerHelloDone */
                // ServerHelloDone is the point at which the client sends its own flight, inline or
                // through tasks.
                a(new db.h_(f));

                break;


            case 20: /* Finished */
                // The server's Finished is checked with the version, the input f and the suite
                // r_2.
                a(new db.e_(a, f, r_2));

                break;

            default:
                // Types other than the seven handled above, such as a ClientHello (1), are
                // protocol errors.
                throw new SSLProtocolException(ab_2[53] + type);
        }


        // update the last message type

        if (h < type) {
            // Because HelloRequest is 0, it never raises h, so a HelloRequest mid-handshake leaves
            // the ordering check as it was.
            h = type;
        }
    }

    /*
     * A HelloRequest starts a new handshake unless one is already under way.
     */
    private void a(db.f_ msg) throws IOException {

        // The message has no content the client uses; it is only printed when handshake tracing is
        // on.
        if (D != null && Debug.isOn(ab_2[26])) {
            msg.a(System.out);
        }

        // Ignore if Server Hello has been received
        if (h < 1) {
            // Start the handshake protocol
            h();
        }
    }


    private void serverHello(db.g_ mesg)
            throws IOException {

        // A new ServerHello starts a fresh exchange. Clearing X keeps a ServerKeyExchange flag
        // left from an earlier handshake from steering RSA key exchange to a stale Q.
        this.X = false; // reset

        if (D != null && Debug.isOn(ab_2[26])) {
            mesg.a(System.out);
        }

        // At TLS 1.2 the server's extensions are matched against Z, the ClientHello's.
        // Renegotiation info (ab.m) is always let through; see a(db.g_).
        if (mesg.p.y == 0x0303) {

            // every extension the server sent must have been offered in the ClientHello
            if (mesg.u != null) {
                List extensions = mesg.u.a();
                if (extensions != null) {
                    // The cases work out as follows. With Z holding {ab.l, x}, a returned x
                    // passes, a returned ab.l draws alert ab_2[92], and an extension not in Z
                    // draws ab_2[70]. If Z is null or empty, any non-ab.m extension draws
                    // ab_2[89].
                    for (nb ext : (List<nb>) extensions) {
                        if (ext.a.equals(ab.m)) {
                            if (D != null && Debug.isOn(ab_2[26])) {
                                D.println(ab_2[86]);
                            }
                        } else {
                            if (Z != null && !Z.a().isEmpty()) {
                                if (Z.a(ext.a) != null) {
                                    if (ext.a.equals(ab.l)) {
                                        d.a(
                                                (byte) 110, // unsupported_extension alert
                                                ab_2[92]);
                                    }
                                } else {
                                    d.a(
                                            (byte) 110, // unsupported_extension alert
                                            ab_2[70]);
                                }
                            } else {
                                d.a(
                                        (byte) 110, // unsupported_extension alert
                                        ab_2[89]);
                            }
                        }
                    }
                }
            }
        } else {
            // Only a few extension types are accepted here
            for (nb nbExtn : mesg.u.a()) {
                // At other versions the offered list is not consulted. Only the three fixed types
                // ab.j, ab.k and ab.m are allowed, and the alert text names the first type that
                // breaks this.
                ab typeExtn = nbExtn.a;
                if (typeExtn != ab.j
                        && typeExtn != ab.k
                        && typeExtn != ab.m) {
                    d.a(
                            (byte) 110, // unsupported_extension alert
                            ab_2[72] + typeExtn);
                }
            }
        }


        // Anonymous DH: the trust manager is asked about a null chain
        if (mesg.s.i == r.c_.K_DH_ANON) {
            // An anonymous DH server sends no certificate, so the application's trust manager is
            // asked about a null chain with the suite name. That lets it accept or refuse
            // unauthenticated servers. A trust manager that is an instance of pc is refused
            // outright.
            X509TrustManager trustManager = j.c();
            if (trustManager instanceof pc) {
                throw new SSLHandshakeException(ab_2[75] + mesg.s);
            }
            String keyAlg = mesg.s.i.name;
            if (!n) {
                try {
                    // Both failure kinds become the same SSLHandshakeException naming the trust
                    // manager's class and the suite.
                    trustManager.checkServerTrusted(null, keyAlg);
                } catch (IllegalArgumentException e) {
                    throw new SSLHandshakeException(ab_2[77] + trustManager.getClass().getName() + ab_2[80] + mesg.s);
                } catch (CertificateException e) {
                    throw new SSLHandshakeException(ab_2[77] + trustManager.getClass().getName() + ab_2[80] + mesg.s);
                }
            } else {
                // Kick off verification of the cert chain with a separate task
                f_ task = new f_(null);
                // The task is given keyAlg ahead of time, so run() skips working out the name from
                // s. A null chain reaches checkServerTrusted just as on the inline path.
                task.a(keyAlg);
                // This queues under ab_2[51], a different key from the Certificate task's
                // ab_2[49], and k() waits on both.
                o_2.put(
                        ab_2[51],
                        task);
                if (Debug.isOn(ab_2[19])) {
                    Debug.println(Debug.c, ab_2[85]);
                }
            }

            // Under Y, a digest recorded by the earlier handshake means it had a server
            // certificate, so a switch to an anonymous suite is refused. Otherwise null is
            // recorded, so a later Y handshake sees no certificate.
            if (O) {
                // an anonymous suite must not follow a handshake that recorded a certificate
                if (Y) {
                    if (d.x() != null) {
                        d.a(
                                (byte) 40, // handshake_failure alert
                                ab_2[88]);
                    }
                } else {
                    d.c(null);
                }
            }
        }

        // validate the negotiated version, random, cipher suite and compression
        ac version = mesg.p;
        // The server's version must pass b.a. A version outside that set ends the handshake before
        // any key material is used.
        if (!b.a(version)) {
            throw new SSLHandshakeException(ab_2[91] + version);
        }

        // The version is adopted, and from here on checks such as a.y == 0x0303 use it.
        a(version);

        byte[] rndVal = mesg.q;
        // l keeps the server random. ServerKeyExchange signature checks use it together with the
        // client random k stored by i().
        l = rndVal;

        // The server's suite must pass b(...). Otherwise the illegal_parameter alert names r_2.
        if (!b(mesg.s)) {
            d.a(
                    (byte) 47, // illegal_parameter alert
                    ab_2[69] + r_2);
        }

        a(mesg.s);


        //
        // Check if the compression was proper, else send alert.
        //
        if (mesg.t != 0) {
            // Only method 0, the null compression method, is allowed. Any other value gets
            // illegal_parameter with the value in the message.
            d.a(
                    (byte) 47, // illegal_parameter alert
                    ab_2[71] + mesg.t);
        }

        // Without Y, a(db.g_) decides whether the server supports secure renegotiation, and the
        // answer is handed to d.d.
        if (!Y) {

            // Check the renegotiation_info extension sent by the server.
            boolean secureRenegotiation = a(mesg);
            d.d(secureRenegotiation);

            // Insecure renegotiation is fatal in either of the secure-only modes
            if (secureRenegotiation == false) {
                // With J at 1 or 3 the missing extension is fatal. With other J values it is only
                // traced and the handshake goes on.
                if (J == 1 || J == 3) {
                    d.a((byte) 40, ab_2[74]);
                } else {
                    if (D != null && Debug.isOn(ab_2[26])) {
                        System.out.println(ab_2[76]);
                    }
                }
            }
        } else {
            // With Y set and d.u() true, checking the server's renegotiation data is left to the
            // inherited a(db). Otherwise the E == 1 branch refuses a server that sends
            // renegotiation info anyway.
            if (d.u()) {
                a((db) mesg);
            } else {
                if (E == 1) {
                    if (mesg.u.a(ab.m) != null) {
                        d.a(
                                (byte) 40, // handshake_failure alert
                                ab_2[79]);
                    }
                    if (D != null && Debug.isOn(ab_2[26])) {
                        System.out.println(ab_2[82]);
                    }
                } else {
                    if (D != null && Debug.isOn(ab_2[26])) {
                        System.out.println(ab_2[84]);
                    }
                    // For versions at or above ac.f a no_renegotiation alert goes out first. Both
                    // branches then end with the same handshake_failure message ab_2[87].
                    if (a.y >= ac.f.y) {
                        d.a((byte) 100); // no_renegotiation alert
                        d.a(
                                (byte) 40, // handshake_failure alert
                                ab_2[87]);
                    } else {
                        d.a(
                                (byte) 40, // handshake_failure alert
                                ab_2[87]);
                    }
                }
            }
        }

        // Resume the offered session if the server echoed its id, else start a new one

        if (m != null) {

            // The offered session is resumed only if the server echoed its id m.d(). Resumption
            // also needs the session's suite and version to match the ones just negotiated, and
            // either mismatch throws.
            if (m.d().equals(mesg.r_2)) {

                r r = m.e();
                if (r_2 != r) {
                    throw new SSLProtocolException(ab_2[90]);
                }

                ac ver = m.f();
                if (a != ver) {
                    throw new SSLProtocolException(ab_2[68]);
                }

                // t marks resumption. Setting h to 19 means the ordering check in a(byte,int) now
                // accepts only Finished (20); a Certificate (11) would fail 19 >= 11.
                t = true;
                h = 19;

                // derive new keys from the stored master secret
                if (n) {
                    // Keys are derived from the stored master secret m.a() in a bc.b_ task under
                    // ab_2[48]. Setting i to 19 makes k() wait on that task before expecting the
                    // server's Finished.
                    bc.b_ task = new bc.b_(m.a());
                    o_2.put(ab_2[48],
                            task);
                    i = 19;
                    if (Debug.isOn(ab_2[19])) {
                        Debug.println(Debug.c, ab_2[73]);
                    }
                } else {
                    a(m.a());
                }

                if (D != null && Debug.isOn(ab_2[40])) {
                    System.out.println(ab_2[78] + m);
                }

                // Returning here skips creating a new session below, because m already holds the
                // resumed one.
                return;
            } else {
                // unable to resume - throw old session away
                m = null;
                // When the ids differ the cached session is dropped. If u is false, the method
                // throws rather than going on with a fresh session.
                if (!u) {
                    throw new SSLException(ab_2[81]);
                }
            }
        }

        // The new session takes the negotiated version a, suite r_2, the value of n(), the
        // server's session id and the pair d.m(), d.n(). i() uses that same pair as the key when
        // it looks up cached sessions.
        m = new SSLSessionImpl(
                a,
                r_2,
                n(),
                mesg.r_2,
                d.m(),
                d.n());

        if (D != null && Debug.isOn(ab_2[26])) {
            System.out.println(ab_2[83] + r_2);
        }
    }

    /*
     * ServerKeyExchange carrying a temporary RSA key.
     */
    private void a(db.l_ mesg) throws IOException, GeneralSecurityException {
        if (D != null && Debug.isOn(ab_2[26])) {
            mesg.a(System.out);
        }
        // verify the server's signature over the key
        if (!mesg.a(P, k, l)) {
            // The server's signature over the temporary key must verify against the certificate
            // key P and both randoms. Otherwise the handshake_failure alert is raised.
            d.a((byte) 40, ab_2[66]); // handshake_failure alert
        }
        // Q then holds the temporary key. a(db.h_) and b_ encrypt the premaster secret to Q
        // instead of P because X is set.
        Q = mesg.c();
    }

    /*
     * ServerKeyExchange carrying DH parameters.
     */
    private void a(db.j_ mesg) throws IOException {
        if (D != null && Debug.isOn(ab_2[26])) {
            mesg.a(System.out);
        }
        // Deferred: the d_ task under ab_2[47] builds S from the prime and generator. R, the
        // server's public value, is stored at once so the premaster can be computed once S exists.
        if (n) {
            // generate the DH key pair in a separate task
            d_ task = new d_(mesg.c(), mesg.d());
            o_2.put(ab_2[47], task);
            R = mesg.e();
            if (Debug.isOn(ab_2[19])) {
                Debug.println(Debug.c, ab_2[52]);
            }
        } else {
            // Inline: S is built from the prime mesg.c(), the generator mesg.d() and j.a(). Later,
            // S.a(R, true) yields the premaster secret.
            S = new t(mesg.c(), mesg.d(), j.a());
            R = mesg.e();
        }
    }

    /*
     * ServerKeyExchange carrying an ECDH public key.
     */
    private void a(db.k_ mesg) throws IOException {
        if (D != null && Debug.isOn(ab_2[26])) {
            mesg.a(System.out);
        }
        // The server's ephemeral key fixes the curve. Our key pair T must be on the same curve, so
        // its parameters are copied from it.
        ECPublicKey key = mesg.c();
        if (n) {
            // generate the ECDH key pair in a separate task
            a_ task = new a_(key.getParams(), j.a());
            o_2.put(ab_2[46], task);
            if (Debug.isOn(ab_2[19])) {
                Debug.println(Debug.c, ab_2[67]);
            }
        } else {
            // Inline: T is generated on the server's curve and Q keeps the server key. a(db.h_)
            // then computes the premaster as T.a(Q).
            T = new w(key.getParams(), j.a());
            Q = key;
        }
    }

    /*
     * ServerHelloDone: send the client certificate if one was requested,
     * the ClientKeyExchange, a CertificateVerify when a client key is used,
     * and finally the Finished message.
     */
    private void a(db.h_ mesg) throws IOException {
        if (D != null && Debug.isOn(ab_2[26])) {
            mesg.a(System.out);
        }
        f.a();
        // fixedEcdh becomes 1 when the client certificate and the requested types allow fixed
        // ECDH. Here it only turns on a trace line.
        int fixedEcdh = 0;
        PrivateKey privateKey = null;
        // U is non-null only if a CertificateRequest arrived, so without one no Certificate or
        // CertificateVerify is sent.
        if (U != null) {
            X509ExtendedKeyManager keyManager = j.b();
            if (D != null && Debug.isOn(ab_2[26])) {
                System.out.println(ab_2[14] + keyManager.getClass().getName());
            }
            // key types matching the requested certificate types
            ArrayList<String> keyTypeList = new ArrayList<>(4);
            // Requested types map to key type names: 1 (rsa_sign) to ab_2[13], 2 (dss_sign) to
            // ab_2[31]. 64 and any other code add nothing. Repeats collapse, so U.C = {1, 1, 64}
            // gives a one-entry list holding ab_2[13].
            for (int index = 0; index < U.C.length; index++) {
                String keyType;
                switch (U.C[index]) {
                    case 1:
                        keyType = ab_2[13];
                        break;
                    case 2:
                        keyType = ab_2[31];
                        break;
                    case 64:
                        keyType = null;
                        break;
                    default:
                        keyType = null;
                        break;
                }
                if (keyType != null && !keyTypeList.contains(keyType)) {
                    keyTypeList.add(keyType);
                }
            }
            String alias = null;
            int size = keyTypeList.size();
            // With no usable key type no alias is chosen, so the code below falls back to an empty
            // Certificate message or the no_certificate alert.
            if (size != 0) {
                String[] keyTypes = keyTypeList.toArray(new String[size]);
                // Deferred: the alias is chosen in an e_ task under ab_2[30]. An IOException while
                // reading the issuers U.c() is only traced, and no task is queued.
                if (n) {
                    // choose the client alias in a separate task
                    e_ aliasTask = null;
                    try {
                        aliasTask = new e_(keyTypes, U.c());
                    } catch (IOException e) {
                        if (Debug.isOn(ab_2[19])) {
                            Debug.print(Debug.c, e.toString());
                            e.printStackTrace();
                        }
                    }
                    if (aliasTask != null) {
                        o_2.put(ab_2[30], aliasTask);
                    }
                } else {
                    // Inline: the key manager picks an alias from the key types and the issuers
                    // the server accepts, with no socket given.
                    alias = keyManager.chooseClientAlias(keyTypes, U.c(), null);
                }
            }
            db.a_ certMsg = null;
            if (!n) {
                if (alias != null) {
                    X509Certificate[] chain = keyManager.getCertificateChain(alias);
                    if (chain != null && chain.length != 0) {
                        W = chain[0];
                        PublicKey publicKey = chain[0].getPublicKey();
                        // An EC key is checked with rb.b on its curve, and a failing curve nulls
                        // publicKey so the chain is not sent. The scan then stops at the first 64
                        // entry if the signature name contains ab_2[29]. Before that, 66 with
                        // ab_2[29] or 65 with ab_2[13] sets fixedEcdh. For example, U.C = {66}
                        // gives 1, while {64, 66} stops at index 0 and gives 0.
                        if (publicKey instanceof ECPublicKey) {
                            if (!rb.b(rb.a(((ECPublicKey) publicKey).getParams()))) {
                                publicKey = null;
                            }
                            String sigAlgName = chain[0].getSigAlgName().toUpperCase();
                            for (int index = 0; index < U.C.length && (U.C[index] != 64 || !sigAlgName.contains(ab_2[29])); index++) {
                                if (U.C[index] == 66 && sigAlgName.contains(ab_2[29])) {
                                    fixedEcdh = 1;
                                    break;
                                }
                                if (U.C[index] == 65 && sigAlgName.contains(ab_2[13])) {
                                    fixedEcdh = 1;
                                    break;
                                }
                            }
                            if (fixedEcdh != 0 && D != null && Debug.isOn(ab_2[26])) {
                                System.out.println(ab_2[28]);
                            }
                        }
                        // The chosen chain and private key go into the session m through m.a and
                        // m.b. W already holds the leaf, whose key decides the CertificateVerify
                        // algorithm below.
                        if (publicKey != null) {
                            certMsg = new db.a_(chain);
                            privateKey = keyManager.getPrivateKey(alias);
                            m.a(privateKey);
                            m.b(chain);
                        }
                    }
                }
                // With no usable certificate, versions at or above ac.f send an empty Certificate
                // message. Earlier versions send the no_certificate alert (41) instead, and
                // certMsg stays null.
                if (certMsg == null) {
                    if (a.y >= ac.f.y) {
                        certMsg = new db.a_(new X509Certificate[0]);
                    } else {
                        d.a((byte) 41); // no_certificate alert
                    }
                }
                if (certMsg != null) {
                    if (D != null && Debug.isOn(ab_2[26])) {
                        certMsg.a(System.out);
                    }
                    // The Certificate message is written to g before the ClientKeyExchange, in the
                    // order the flight needs.
                    certMsg.a(g);
                }
            }
        }
        // Deferred: the b_ task under ab_2[27] and state 14 hand the rest of the flight to k(). On
        // this path certMsg is never built here, because k() builds it from the e_ task's chain.
        if (n) {
            // the key exchange is completed by a separate task
            cc.b_ keyTask = new cc.b_();
            o_2.put(ab_2[27], keyTask);
            this.i = 14;
            if (Debug.isOn(ab_2[19])) {
                Debug.println(Debug.c, ab_2[25]);
            }
            return;
        }
        db keyExchange;
        switch (s) {
            case K_RSA:
            case K_RSA_EXPORT:
                {
                    // Without a ServerKeyExchange the premaster is encrypted to the certificate
                    // key P. With one, as recorded by X, it is encrypted to the temporary key Q.
                    PublicKey key = !X ? P : Q;
                    keyExchange = new jb(a, b.g, j.a(), key);
                    break;
                }
            case K_DH_ANON:
            case K_DHE_DSS:
            case K_DHE_RSA:
                // S exists only if a DH ServerKeyExchange was handled, so a server that skipped it
                // ends the handshake here.
                if (S == null) {
                    throw new SSLProtocolException(ab_2[24]);
                }
                keyExchange = new eb(S.c());
                break;
            case K_ECDHE_ECDSA:
            case K_ECDHE_RSA:
            case K_ECDH_ANON:
                if (T == null) {
                    throw new SSLProtocolException(ab_2[23]);
                }
                keyExchange = new fb(T.a());
                break;
            // Fixed ECDH takes its curve from the server certificate's EC key P. A fresh client
            // pair T is generated on that curve, and the public half is sent.
            case K_ECDH_ECDSA:
            case K_ECDH_RSA:
                {
                    if (P == null) {
                        throw new SSLProtocolException(ab_2[22]);
                    }
                    if (!(P instanceof ECPublicKey)) {
                        throw new SSLProtocolException(ab_2[21]);
                    }
                    ECParameterSpec params = ((ECPublicKey) P).getParams();
                    T = new w(params, j.a());
                    keyExchange = new fb(T.a());
                    break;
                }
            // For these suites the message is built from eb's no-argument constructor.
            case K_DH_RSA:
            case K_DH_DSS:
                keyExchange = new eb();
                break;
            default:
                throw new RuntimeException(ab_2[20] + s);
        }
        if (D != null && Debug.isOn(ab_2[26])) {
            keyExchange.a(System.out);
        }
        // The ClientKeyExchange is written to g, g.a() runs, and g is flushed so the message
        // leaves before the Finished is computed.
        keyExchange.a(g);
        g.a();
        g.flush();
        SecretKey preMasterSecret;
        // The premaster comes from the same exchange as the message just sent. RSA uses the secret
        // jb generated, DH uses S with R, ECDHE uses T with Q, and fixed ECDH uses T with the
        // certificate key P.
        switch (s) {
            case K_RSA:
            case K_RSA_EXPORT:
                preMasterSecret = ((jb) keyExchange).q;
                break;
            case K_DH_ANON:
            case K_DHE_DSS:
            case K_DHE_RSA:
                preMasterSecret = S.a(R, true);
                break;
            case K_ECDHE_ECDSA:
            case K_ECDHE_RSA:
            case K_ECDH_ANON:
                preMasterSecret = T.a(Q);
                break;
            case K_ECDH_ECDSA:
            case K_ECDH_RSA:
                preMasterSecret = T.a(P);
                break;
            default:
                throw new IOException(ab_2[18] + s);
        }
        // The premaster is passed to the inherited a(SecretKey, ...) with a null second argument.
        a(preMasterSecret, null);
        // privateKey is set only on the inline path where a certificate was chosen, so only then
        // is a CertificateVerify sent.
        if (privateKey != null) {
            db.c_ verifyMsg;
            try {
                // 771 is 0x0303, TLS 1.2. At that version the client key maps to the TLS signature
                // code (1 RSA, 2 DSA, 3 ECDSA), and the first V entry whose second byte matches is
                // chosen. For example, V = [{4,1}, {4,3}] with an EC key picks the second entry,
                // which lc.a names and b() turns into a kc.
                if (a.y >= 771) {
                    // pick the first requested signature algorithm matching the client key type
                    PublicKey publicKey = W.getPublicKey();
                    int keyType;
                    if (publicKey instanceof RSAPublicKey) {
                        keyType = 1;
                    } else if (publicKey instanceof DSAPublicKey) {
                        keyType = 2;
                    } else {
                        if (!(publicKey instanceof ECPublicKey)) {
                            throw new GeneralSecurityException(ab_2[17]);
                        }
                        keyType = 3;
                    }
                    String sigAlgName = null;
                    List algorithms = V.a();
                    for (int index = 0; index < algorithms.size(); index++) {
                        byte[] algorithm = (byte[]) algorithms.get(index);
                        if (algorithm[1] == keyType) {
                            sigAlgName = lc.a(algorithm);
                            break;
                        }
                    }
                    if (sigAlgName == null) {
                        throw new GeneralSecurityException(ab_2[16]);
                    }
                    verifyMsg = new db.c_(a, this.e, privateKey, m.a(), j.a(), b(sigAlgName));
                } else {
                    verifyMsg = new db.c_(a, this.e, privateKey, m.a(), j.a(), null);
                }
            } catch (GeneralSecurityException e) {
                // A key-type or algorithm mismatch, or failure to build the message, raises the
                // handshake_failure alert with the cause attached.
                d.a((byte) 40, ab_2[15], e); // handshake_failure alert
                verifyMsg = null;
            }
            if (D != null && Debug.isOn(ab_2[26])) {
                verifyMsg.a(System.out);
            }
            verifyMsg.a(g);
            g.a();
        }
        // The client's Finished follows the key exchange and any CertificateVerify, with false
        // because this is not a resumed session.
        b(false);
    }

    /*
     * Server's cert chain: check it with the trust manager before accepting it.
     */
    private void a(db.a_ mesg) throws IOException {

        if (D != null && Debug.isOn(ab_2[26])) {
            mesg.a(System.out);
        }

        // This is the inline counterpart of the Certificate case in a(byte,int). It makes the same
        // empty-chain and TLS 1.2 algorithm checks, then calls the trust manager directly.
        X509Certificate[] serverCerts = mesg.c();
        if (serverCerts.length == 0) {
            d.a(
                    (byte) 42, // bad_certificate alert
                    ab_2[63]);
        }

        if (a.y == 0x0303
                && !a(serverCerts)) {
            d.a(
                    (byte) 42, // bad_certificate alert
                    ab_2[62]);
        }

        X509TrustManager xm = j.c();
        try {
            // This runs when the Certificate arrives, before any ServerKeyExchange, and
            // serverHello cleared X. So an RSA_EXPORT suite is always checked here under K_RSA's
            // name.
            String keyAlg = (s == r.c_.K_RSA_EXPORT && !X) ? r.c_.K_RSA.name : s.name;

            String peerHost = d.r();

            // An oc trust manager also gets d.m() and the peer host. A plain X509TrustManager is
            // used only when d.r() gave no host, and a known host with one throws. The chain is
            // cloned so the trust manager cannot change the array stored below.
            if (xm instanceof oc) {
                ((oc) xm).b((serverCerts != null ? serverCerts.clone() : null),
                        keyAlg,
                        d.m(),
                        peerHost);
            } else {
                if (peerHost != null) {
                    throw new RuntimeException(ab_2[96]);
                }
                xm.checkServerTrusted((serverCerts != null ? serverCerts.clone() : serverCerts),
                        keyAlg);
            }
        } catch (CertificateException e) {
            // Substrings of the exception message choose certificate_expired (45) or
            // certificate_revoked (44). Those specific alerts come before the general
            // certificate_unknown (46).
            String msg = e.getMessage();
            if (msg != null) {
                if (msg.contains(ab_2[95])
                        || msg.contains(ab_2[94])) {
                    d.a((byte) 45, e); // certificate_expired alert
                }

                if (msg.contains(ab_2[93])) {
                    d.a((byte) 44, e); // certificate_revoked alert
                }
            }

            d.a((byte) 46, e); // certificate_unknown alert
        }

        // When O is set, the leaf digest is compared with d.x() under Y or recorded with d.c
        // otherwise, as in the deferred case.
        if (O) {
            byte encodedCert[] = null;
            MessageDigest digest = vb.e();

            try {
                encodedCert = digest.digest(serverCerts[0].getEncoded());
            } catch (CertificateEncodingException cee) {
                d.a(
                        (byte) 40, // handshake_failure alert
                        ab_2[61]);
            }

            if (Y) {
                // the certificate must match the one recorded earlier
                if (d.x() == null || !MessageDigest.isEqual(
                        d.x(),
                        encodedCert)) {
                    d.a(
                            (byte) 40, // handshake_failure alert
                            ab_2[60]);
                }
            } else {
                d.c(encodedCert);
            }
        }

        // The chain is stored in m only after the trust check and digest rules have run. The
        // Certificate case then reads the leaf key back from m into P.
        m.a(serverCerts);
    }

    /*
     * Task that checks the server chain with the trust manager.
     */
    class f_ extends p implements Runnable {

        /**
         * f is the server chain to check, which is null for anonymous DH. g is the authentication
         * type string passed to checkServerTrusted.
         */
        private X509Certificate[] f;
        private String g;
        static final String h;
        static final String i;
        private static final String[] z;

        static {
            // decode the string table
            String[] decoded = new String[4];
            // The strings are built one per pass, each character XORed with one of five keys
            // chosen by its position modulo 5. Following next through 3, 4, -1, 0, 1 and 2 sets
            // valueI, then valueH, then z[0] to z[3], and z is published in case 2.
            String[] target = decoded;
            int index = 0;
            String encoded = "";
            int next = 3;
            String valueI = null;
            String valueH = null;
            outer: while (true) {
                int current = next;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos = 0;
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
                        int at = pos;
                        while (true) {
                            char c = work[at];
                            int key;
                            switch (pos % 5) {
                                case 0:
                                    key = 126;
                                    break;
                                case 1:
                                    key = 95;
                                    break;
                                case 2:
                                    key = 88;
                                    break;
                                case 3:
                                    key = 73;
                                    break;
                                default:
                                    key = 6;
                                    break;
                            }
                            work[at] = (char) (c ^ key);
                            pos++;
                            if ((limit = limit) != 0) {
                                break;
                            }
                            work = buffer;
                            at = limit;
                        }
                        state = 1;
                        continue;
                    }
                    if ((limit = limit) <= pos) {
                        String value = new String(buffer).intern();
                        int end = limit;
                        switch (current) {
                            case 0:
                                target[index] = value;
                                target = decoded;
                                index = 2;
                                encoded = "";
                                next = 1;
                                continue outer;
                            case 1:
                                target[index] = value;
                                target = decoded;
                                index = 3;
                                encoded = "";
                                next = 2;
                                continue outer;
                            case 2:
                                target[index] = value;
                                z = decoded;
                                break outer;
                            case 3:
                                valueI = value;
                                encoded = "";
                                next = 4;
                                continue outer;
                            case 4:
                                valueH = value;
                                encoded = "";
                                next = -1;
                                continue outer;
                            default:
                                target[index] = value;
                                target = decoded;
                                index = 1;
                                encoded = "";
                                next = 0;
                                continue outer;
                        }
                    }
                    state = 0;
                }
            }
            i = valueI;
            h = valueH;
        }

        /**
         * The serverHello path passes a null chain for anonymous DH so that checkServerTrusted
         * sees no certificates.
         */
        f_(X509Certificate[] chain) {
            this.f = chain;
        }

        /**
         * This presets g, the type string for checkServerTrusted, so run() does not work it out
         * from s and X.
         */
        void a(String peerName) {
            this.g = peerName;
        }

        @Override
        public void run() {
            // Once d is nonzero the task has already finished, so a second run does not repeat the
            // trust check.
            if (d != 0) {
                return; // already done
            }
            X509TrustManager xm = cc.this.j.c();

            // Unlike a(db.a_), this may run after a ServerKeyExchange has set X. In that case
            // RSA_EXPORT keeps its own name instead of K_RSA's.
            if (g == null) {
                g = (cc.this.s == r.c_.K_RSA_EXPORT &&
                        !cc.this.X) ? r.c_.K_RSA.name : cc.this.s.name;
            }
            try {
                // This call has no peer host, unlike the inline path's oc branch.
                xm.checkServerTrusted(f, g);

            } catch (CertificateException e) {
                if (Debug.isOn(z[0])) {
                    Debug.print(Debug.c, e.toString());
                    e.printStackTrace();
                }

                // Raising the alert can throw an IOException. It is caught and only traced so that
                // the lines below still record the failure.
                try {
                    String msg = e.getMessage();
                    if (msg != null) {
                        if (msg.contains(z[3])
                                || msg.contains(z[2])) {
                            cc.this.d.a((byte) 45, e); // certificate_expired alert
                        }

                        if (msg.contains(z[1])) {
                            cc.this.d.a((byte) 44, e); // certificate_revoked alert
                        }
                    }

                    cc.this.d.a((byte) 46, e); // certificate_unknown alert
                } catch (IOException e1) {
                    if (Debug.isOn(z[0])) {
                        Debug.print(Debug.c, e1.toString());
                        e1.printStackTrace();
                    }
                }

                // e keeps a new IOException carrying the certificate error as its cause. d = 2
                // marks failure, which k() and the task's a() report.
                this.e = (IOException) new IOException(e.getMessage()).initCause(e);
                d = 2;
                return;
            }
            // d = 1 is reached only when checkServerTrusted returns without an exception.
            d = 1;
        }
    }

    /*
     * Task that generates the DH key pair.
     */
    class d_ extends p implements Runnable {

        /**
         * f and g hold the DH prime and generator from the server's ServerKeyExchange.
         */
        BigInteger f;
        BigInteger g;
        boolean h;
        static final String i;

        static {
            // decode the string table
            char[] chars = "".toCharArray();
            // A single string is built, each character XORed with one of five keys chosen by its
            // position modulo 5, and interned into i.
            int length = chars.length;
            int pos = 0;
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
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 121;
                                break;
                            case 1:
                                key = 119;
                                break;
                            case 2:
                                key = 37;
                                break;
                            case 3:
                                key = 28;
                                break;
                            default:
                                key = 74;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    i = value;
                    break;
                }
                state = 0;
            }
        }

        d_(BigInteger dhP, BigInteger dhG) {
            this.f = dhP;
            this.g = dhG;
        }

        @Override
        public void run() {
            if (d != 0) {
                return; // already done
            }
            // S is written into the enclosing handshaker. k() reads S.c() for the
            // ClientKeyExchange, and b_ combines S with R for the premaster.
            cc.this.S = new t(f, g, cc.this.j.a());
            d = 1;
        }
    }

    /*
     * Task that generates the ECDH key pair.
     */
    class a_
            extends p
            implements Runnable {

        /**
         * f holds the server's curve parameters and g the random source given to the key pair.
         */
        ECParameterSpec f;
        SecureRandom g;
        boolean h;
        static final String i;

        static {
            // decode the string table
            char[] chars = "".toCharArray();
            // A single string is built by XOR with one of five keys chosen by position modulo 5,
            // then interned into i.
            int length = chars.length;
            int pos = 0;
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
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 21;
                                break;
                            case 1:
                                key = 35;
                                break;
                            case 2:
                                key = 85;
                                break;
                            case 3:
                                key = 127;
                                break;
                            default:
                                key = 8;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    i = value;
                    break;
                }
                state = 0;
            }
        }

        a_(ECParameterSpec ecParams, SecureRandom random) {
            this.f = ecParams;
            this.g = random;
        }

        @Override
        public void run() {
            if (d != 0) {
                return; // already done
            }

            // T is written into the enclosing handshaker, and k() takes T.a() from it for the
            // ClientKeyExchange.
            cc.this.T = new w(f, g);

            d = 1;
        }
    }

    /*
     * Task that chooses the client certificate and its private key.
     */
    class e_ extends p implements Runnable {

        /**
         * f holds the chosen chain, g its private key, h and i the requested key types and
         * issuers, k the fixed-ECDH flag, and l the leaf's upper-cased signature algorithm name.
         */
        private X509Certificate[] f;
        private PrivateKey g;
        private String h[];
        private X500Principal i[];
        static final String j;
        private boolean k;
        private String l;
        private static final String[] z;

        static {
            // decode the string table
            String[] decoded = new String[4];
            // Following next through 3, -1, 0, 1 and 2 sets valueJ and then z[0] to z[3]. Each
            // value is XORed by position modulo 5 and interned, and z is published in case 2.
            String[] target = decoded;
            int index = 0;
            String encoded = "";
            int next = 3;
            String valueJ = null;
            outer: while (true) {
                int current = next;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos = 0;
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
                        int at = pos;
                        while (true) {
                            char c = work[at];
                            int key;
                            switch (pos % 5) {
                                case 0:
                                    key = 12;
                                    break;
                                case 1:
                                    key = 50;
                                    break;
                                case 2:
                                    key = 104;
                                    break;
                                case 3:
                                    key = 120;
                                    break;
                                default:
                                    key = 115;
                                    break;
                            }
                            work[at] = (char) (c ^ key);
                            pos++;
                            if ((limit = limit) != 0) {
                                break;
                            }
                            work = buffer;
                            at = limit;
                        }
                        state = 1;
                        continue;
                    }
                    if ((limit = limit) <= pos) {
                        String value = new String(buffer).intern();
                        int end = limit;
                        switch (current) {
                            case 0:
                                target[index] = value;
                                target = decoded;
                                index = 2;
                                encoded = "";
                                next = 1;
                                continue outer;
                            case 1:
                                target[index] = value;
                                target = decoded;
                                index = 3;
                                encoded = "";
                                next = 2;
                                continue outer;
                            case 2:
                                target[index] = value;
                                z = decoded;
                                break outer;
                            case 3:
                                valueJ = value;
                                encoded = "";
                                next = -1;
                                continue outer;
                            default:
                                target[index] = value;
                                target = decoded;
                                index = 1;
                                encoded = "";
                                next = 0;
                                continue outer;
                        }
                    }
                    state = 0;
                }
            }
            j = valueJ;
        }

        e_(String[] keyTypes, X500Principal[] issuers) {
            this.h = keyTypes;
            this.i = issuers;
        }

        @Override
        public void run() {
            if (d != 0) {
                return; // already done
            }
            X509ExtendedKeyManager xm = cc.this.j.b();
            // The task makes the same key manager call as the inline path, with a null socket.
            String alias = xm.chooseClientAlias(h, i, null);

            if (alias != null) {
                f = xm.getCertificateChain(alias);
                // Only an EC leaf goes through the curve check, the certificate-type scan, and the
                // private key lookup and storage in m.
                PublicKey pubKey = f[0].getPublicKey();
                if (pubKey instanceof ECPublicKey) {
                    // the curve check result is not used here
                    rb.b(rb.a(((ECPublicKey) pubKey).getParams()));

                    l = f[0].getSigAlgName().toUpperCase();
                    // The same rule as the inline scan applies. A 64 entry with z[3] in the name
                    // stops the scan with k false, while 66 with z[3] or 65 with z[2] sets k. For
                    // example, U.C = {65} and an l containing z[2] gives true.
                    for (int index = 0, count = cc.this.U.C.length; index < count; index++) {
                        if (cc.this.U.C[index] == 64
                                && l.contains(z[3])) {
                            break;
                        } else if (cc.this.U.C[index] == 66
                                && l.contains(z[3])) {
                            k = true;
                            break;
                        } else if (cc.this.U.C[index] == 65
                                && l.contains(z[2])) {
                            k = true;
                            break;
                        }
                    }

                    if (k) {
                        if (bc.D != null && Debug.isOn(z[1])) {
                            System.out.println(z[0]);
                        }
                    }
                    g = xm.getPrivateKey(alias);
                    cc.this.m.a(g);
                }
                // d is set to 1 only inside the alias branch, after the chain and any private key
                // are stored.
                d = 1;
            }
        }

        /**
         * k() reads this at state 16. A null private key means no CertificateVerify is sent.
         */
        public PrivateKey c() {
            return g;
        }

        /**
         * k() reads this at state 14 to build the Certificate message, or to fall back when it is
         * null.
         */
        public X509Certificate[] d() {
            return f;
        }

        public boolean e() {
            return k;
        }

        /**
         * This is the upper-cased signature algorithm name that k() passes to b() for the
         * CertificateVerify.
         */
        public String f() {
            return l;
        }
    }

    /*
     * Task that builds the ClientKeyExchange and derives the shared secret.
     */
    class b_
            extends p
            implements Runnable {

        /**
         * f holds the ClientKeyExchange only for RSA suites, built in the constructor. It stays
         * null for other suites, whose message k() builds instead.
         */
        db f;
        static final String g;
        private static final String[] z;

        static {
            // decode the string table
            String[] decoded = new String[2];
            // Following next through 1, -1 and 0 sets valueG and then z[0] and z[1], each XORed by
            // position modulo 5. z is published in case 0.
            String[] target = decoded;
            int index = 0;
            String encoded = "";
            int next = 1;
            String valueG = null;
            outer: while (true) {
                int current = next;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos = 0;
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
                        int at = pos;
                        while (true) {
                            char c = work[at];
                            int key;
                            switch (pos % 5) {
                                case 0:
                                    key = 69;
                                    break;
                                case 1:
                                    key = 93;
                                    break;
                                case 2:
                                    key = 52;
                                    break;
                                case 3:
                                    key = 55;
                                    break;
                                default:
                                    key = 34;
                                    break;
                            }
                            work[at] = (char) (c ^ key);
                            pos++;
                            if ((limit = limit) != 0) {
                                break;
                            }
                            work = buffer;
                            at = limit;
                        }
                        state = 1;
                        continue;
                    }
                    if ((limit = limit) <= pos) {
                        String value = new String(buffer).intern();
                        int end = limit;
                        switch (current) {
                            case 0:
                                target[index] = value;
                                z = decoded;
                                break outer;
                            case 1:
                                valueG = value;
                                encoded = "";
                                next = -1;
                                continue outer;
                            default:
                                target[index] = value;
                                target = decoded;
                                index = 1;
                                encoded = "";
                                next = 0;
                                continue outer;
                        }
                    }
                    state = 0;
                }
            }
            g = valueG;
        }

        b_() throws IOException {
            // This runs while a(db.h_) handles ServerHelloDone, when X and Q are already final, so
            // the choice between P and Q is fixed here. The jb message and its secret are created
            // on the calling thread.
            if (cc.this.s == r.c_.K_RSA || cc.this.s == r.c_.K_RSA_EXPORT) {

                PublicKey key = (!cc.this.X) ? cc.this.P : cc.this.Q;
                f = new jb(cc.this.a, cc.this.b.g, cc.this.j.a(), key);
            }
        }

        db c() {
            return f;
        }

        @Override
        public void run() {
            if (d != 0) {
                return; // we're already done
            }
            SecretKey tmp = null;

            // With an RSA message the premaster is the secret jb generated. Otherwise it is the DH
            // agreement of S with the server value R.
            if (f != null) {
                tmp = ((jb) f).q;
            } else {
                try {
                    tmp = cc.this.S.a(
                            cc.this.R,
                            true);
                } catch (IOException ioe) {
                    // A failed DH agreement is stored in e and marked d = 2, and k() turns that
                    // state into an SSLException.
                    this.e = (IOException) new IOException(ioe.getMessage()).initCause(ioe);
                    d = 2;
                    if (bc.D != null && Debug.isOn(z[1])) {
                        Debug.print(Debug.c, z[0]);
                    }
                }
            }
            // The premaster goes to a(SecretKey, ...) and d becomes 1, which lets k() send the
            // client's Finished.
            if (tmp != null) {
                cc.this.a(tmp, null);
                d = 1; // success
            }
        }
    }

    /* Returns true if the server's renegotiation_info extension is present and empty */
    private boolean a(db.g_ mesg)
            throws IOException {
        // Only the renegotiation info extension ab.m is inspected. An absent extension returns
        // false.
        ob newServerInfo =
                (ob) mesg.u.a(ab.m);
        boolean result = false;

        if (newServerInfo == null) {
            return result;
        }

        // A d value of 0 counts as support for secure renegotiation. Any other value raises the
        // handshake_failure alert before returning.
        if (newServerInfo.d == 0) {
            result = true;
        } else {
            if (D != null && Debug.isOn(ab_2[26])) {
                System.out.println(ab_2[41]);
            }
            d.a(
                    (byte) 40, // handshake_failure alert
                    ab_2[41]);
        }

        return result;
    }

    private void a(db.e_ mesg)
            throws IOException {

        if (D != null && Debug.isOn(ab_2[26])) {
            mesg.a(System.out);
        }

        boolean okFinished;
        if (this.a.y != ac.h.y) {
            // The server's Finished is checked with e, the value 2 and the master secret m.a().
            // b(boolean) builds the client's Finished with 1.
            okFinished = mesg.a(e, 2, m.a());
        } else {
            String suiteKeyName = r_2.k.a;
            okFinished = mesg.a(e, 2, m.a());
        }

        // The message's c() value is handed to d.b before the check result is acted on.
        d.b(mesg.c());

        if (!okFinished) {
            // A Finished that fails the check gets the illegal_parameter alert.
            d.a((byte) 47, ab_2[97]); // illegal_parameter alert
        }

        // A resumed session sends its own Finished after the server's
        if (t) {
            // On resumption the server's Finished comes first, so only now does the client send
            // its own with b(true). i then moves to 20, which k() and l() treat as done.
            f.a();
            b(true);
            this.i = 20; // finished
        }

        // The session is stamped with the current time after the Finished has been checked.
        m.a(
                System.currentTimeMillis());

        // only new sessions are added to the session cache
        if (!t) {
            // Only a new session that m.b() reports valid goes into the client session context,
            // where i() can find it by the d.m(), d.n() key.
            if (m.b()) {
                if (D != null && Debug.isOn(ab_2[40])) {
                    System.out.println(ab_2[99]);
                }
                ((nc) j.engineGetClientSessionContext()).a(m);

            } else {
                if (D != null && Debug.isOn(ab_2[40])) {
                    System.out.println(ab_2[98] + m);
                }
            }
        }
    }

    private void b(boolean resumingSession) throws IOException {
        db.e_ finMsg;

        // The client's Finished is built with the value 1, the master secret m.a() and the suite
        // m.e().
        if (this.a.y != ac.h.y) {
            finMsg =
                    new db.e_(
                            a,
                            e,
                            1,
                            m.a(),
                            m.e());
        } else {
            String suiteKeyName = r_2.k.a;
            finMsg =
                    new db.e_(
                            a,
                            e,
                            1,
                            m.a(),
                            m.e());
        }

        // finMsg.c() is handed to d.a before the message is sent.
        d.a(
                finMsg.c());

        // send it encrypted
        a(finMsg, resumingSession);

        // Setting h to 19 leaves the server's Finished (20) as the only message type the ordering
        // check still accepts.
        h = 19;
    }

    /**
     * Builds the ClientHello, offering a cached session when one can be resumed.
     */
    @Override
    db i()
            throws SSLException {
        // The ClientHello is built with j.a(), the version a and two null arguments. A session id
        // and suite list are added below.
        db.d_ mesg =
                new db.d_(j.a(), a, null, null);

        // Z keeps the offered extensions so serverHello and a(X509Certificate[]) can compare the
        // server's replies against them.
        Z = mesg.u;

        // k keeps the client random, which ServerKeyExchange signature checks combine with the
        // server random l.
        k = mesg.q;

        // The cache is searched by the pair d.m(), d.n(), the same pair a new session is created
        // with in serverHello.
        m = ((nc) j.engineGetClientSessionContext()).a(d.m(), d.n());

        // Verbose output
        if (D != null && Debug.isOn(ab_2[40])) {
            if (m != null) {
                System.out.println(ab_2[39] + m + (m.b() ? "" : ab_2[38]));
            } else {
                System.out.println(ab_2[37]);
            }
        }

        // an invalid session is not resumed
        if (m != null) {
            // A cached session that m.b() reports invalid is not offered.
            if (!m.b()) {
                m = null;
            }
        }

        if (m != null) {

            r suite = m.e();
            ac ver = a;

            // the session's cipher suite and version must still be enabled
            if (!b(suite)) {
                if (D != null && Debug.isOn(ab_2[40])) {
                    System.out.println(ab_2[36]);
                }
                m = null;
            }
            if (m != null && !b.a(ver)) {
                if (D != null && Debug.isOn(ab_2[40])) {
                    System.out.println(ab_2[35]);
                }
                m = null;
            }

            if (m != null) {
                if (D != null
                        && (Debug.isOn(ab_2[26]) || Debug.isOn(ab_2[40]))) {
                    System.out.println(ab_2[34] + m);
                }
                // The ClientHello carries the cached session id and the current version, which
                // serverHello later compares with the session's stored version.
                mesg.r = m.d();
                mesg.p = ver;
                a(ver);
            }

            // When u is false, resumption is the only choice. The method throws if no session
            // remains, and otherwise offers only the session's suite.
            if (!u) {
                if (m == null) {
                    throw new SSLException(ab_2[33]);
                }

                mesg.a(
                        new s(suite));

                if (Y) {
                    // With Y, renegotiation info built from d.v() is added. Otherwise ob.e is
                    // added unless the suite list already contains r.J.
                    mesg.u.a(
                            new ob(d.v()));
                } else if (!mesg.c().a(r.J)) {
                    mesg.u.a(
                            ob.e);
                }

                Z = mesg.u;

                // On this branch the ClientHello is returned without the full suite list p.
                return mesg;
            }
        }

        // no session is resumed: start a new one
        if (m == null) {
            if (!u) {
                // When u is false and no session can be offered, the method throws instead of
                // starting a new session.
                throw new SSLException(ab_2[32]);
            }

            // A new handshake offers the id from SSLSessionImpl.a.d() in place of a cached one.
            mesg.r = SSLSessionImpl.a.d();
        }

        // A new handshake offers the full suite list p. When u is true, a resumption attempt also
        // reaches this line, after its session id and version were set above.
        mesg.a(p);

        if (Y) {
            mesg.u.a(
                    new ob(d.v()));
        } else if (!mesg.c().a(
                r.J)) {
            mesg.u.a(
                    ob.e);
        }

        // Z is taken again from mesg.u after the renegotiation extension is added, so the server's
        // echo of ab.m is checked against the final list.
        Z = mesg.u;

        return mesg;
    }

    /*
     * An alert received during the handshake is fatal.
     */
    @Override
    void a(byte level) throws SSLProtocolException {
        // o.a turns the alert value into the text used in both the trace and the exception. Every
        // call ends in an SSLProtocolException.
        String message = o.a(level);

        if (D != null && Debug.isOn(ab_2[26])) {
            System.out.println(ab_2[43] + message);
        }

        throw new SSLProtocolException(ab_2[42] + message);
    }

    @Override
    ProtoSSLEngineResult.Status k()
            throws IOException {
        // The numbered states here are values of i. 14 follows ServerHelloDone with tasks queued,
        // 16 follows the ClientKeyExchange, 15 follows CertificateVerify, 19 waits for the
        // server's Finished on resumption, and 20 is done.
        p task;
        switch (i) {
            case 14: // ServerHelloDone processed

                // wait until all pending tasks are done
                if (a(ab_2[49]) && a(ab_2[47])
                        && a(ab_2[46]) && a(ab_2[30])
                        && a(ab_2[51])) {

                    // Once the five task keys pass a(String), the certificate and key exchange are
                    // built. Until then HS_NEED_TASK is returned so the caller runs tasks.
                    db.a_ cmsg = null;
                    // create a certificate message from the chain the user selected
                    if (U != null) {
                        e_ cat = (e_) o_2.get(ab_2[30]);
                        // A null chain from e_ falls back as on the inline path: an empty
                        // Certificate message at or above ac.f, the no_certificate alert below it.
                        X509Certificate[] chain = cat.d();
                        if (chain != null) {
                            cmsg = new db.a_(chain);
                            m.b(chain);
                        } else if (a.y >= ac.f.y) {
                            cmsg = new db.a_(new X509Certificate[0]);
                        } else {
                            d.a(
                                    (byte) 41); // no_certificate alert
                        }
                    }

                    db keyExchange = null;
                    if (s == r.c_.K_RSA
                            || s == r.c_.K_RSA_EXPORT) {
                        task = (b_) o_2.get(ab_2[27]);
                        // For RSA the ClientKeyExchange was already built in the b_ constructor,
                        // so it is taken from there.
                        keyExchange = ((b_) task).c();
                    } else if (s == r.c_.K_DHE_RSA
                            || s == r.c_.K_DHE_DSS
                            || s == r.c_.K_DH_ANON) {
                        task = (d_) o_2.get(ab_2[47]);
                        // For DH and ECDH the public half of the key pair made by the d_ or a_
                        // task becomes the message.
                        keyExchange = new eb(S.c());
                    } else if (s == r.c_.K_DH_RSA
                            || s == r.c_.K_DH_DSS) {
                        keyExchange = new eb();
                    } else if (s == r.c_.K_ECDHE_RSA
                            || s == r.c_.K_ECDHE_ECDSA
                            || s == r.c_.K_ECDH_ANON) {
                        task = (a_) o_2.get(ab_2[46]);
                        keyExchange = new fb(T.a());
                    } else if (s == r.c_.K_ECDH_RSA
                            || s == r.c_.K_ECDH_ECDSA) {
                        // no key exchange message is built for fixed ECDH here
                    } else {
                        throw new RuntimeException(ab_2[20] + s);
                    }

                    // write the cert and key exchange
                    if (cmsg != null) {
                        if (D != null && Debug.isOn(ab_2[26])) {
                            cmsg.a(System.out);
                        }

                        cmsg.a(g);
                    }

                    if (D != null && Debug.isOn(ab_2[26])) {
                        keyExchange.a(System.out);
                    }
                    keyExchange.a(g);
                    g.a();
                    g.flush();
                    // Moving to 16 and returning HS_NEED_WRAP lets the caller wrap the flight
                    // before the next step.
                    i = 16; // client key exchange sent
                    return ProtoSSLEngineResult.Status.HS_NEED_WRAP;
                } else {
                    return ProtoSSLEngineResult.Status.HS_NEED_TASK;
                }

            case 16: // client key exchange sent
                // In state 16 a CertificateVerify is sent only if the e_ task found a private key.
                // It is signed with the algorithm b() makes from the name that task recorded.
                e_ cat = (e_) o_2.get(ab_2[30]);
                // send a CertificateVerify when a client private key was chosen
                if (cat != null) {
                    PrivateKey privKey = cat.c();
                    String sigAlgName = cat.f();
                    if (privKey != null) {
                        db.c_ cmsg2 = null;
                        try {
                            cmsg2 = new db.c_(
                                    a, e,
                                    privKey, m.a(),
                                    j.a(),
                                    b(
                                            sigAlgName));
                        } catch (GeneralSecurityException e) {
                            if (Debug.isOn(ab_2[19])) {
                                Debug.print(Debug.c, e.toString());
                                e.printStackTrace();
                            }
                            // A failure to build CertificateVerify is traced and raises the
                            // handshake_failure alert with its cause.
                            d.a(
                                    (byte) 40, // handshake_failure alert
                                    ab_2[15],
                                    e);
                        }
                        if (D != null && Debug.isOn(ab_2[26])) {
                            cmsg2.a(System.out);
                        }
                        cmsg2.a(g);
                        g.a();
                        g.flush();
                        // Moving to 15 makes the next call wait on the b_ task, then send the
                        // Finished.
                        i = 15; // certificate verify sent
                        return ProtoSSLEngineResult.Status.HS_NEED_WRAP;
                    }
                }
                // With no private key there is nothing to verify, so i jumps to 15 and the same
                // call goes straight on to the Finished step.
                i = 15;
            case 15:
                // The b_ task's a() gives 0 while pending, 1 once the premaster has been used and
                // 2 after a failure. Only 1 lets the client's Finished be sent.
                b_ keTask = (b_) o_2.get(ab_2[27]);

                switch (keTask.a()) {
                    case 0: // task still pending
                        return ProtoSSLEngineResult.Status.HS_NEED_TASK;
                    case 1: // task done
                        b(false);
                        i = 20; // done
                        return ProtoSSLEngineResult.Status.HS_NEED_WRAP;
                    case 2: // task failed
                        throw new SSLException(ab_2[50]);
                }

            case 19:
            case 20:
                // In state 20 nothing is left to send. In state 19 (resumption) the bc.b_ task
                // under ab_2[48] must be absent or finished before the server's Finished is read.
                if (i == 20) {
                    return ProtoSSLEngineResult.Status.OK;
                } else {
                    // wait for a pending key generation task
                    task = (p) o_2.get(ab_2[48]);
                    if (task == null || task.a() != 0) {
                        return ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
                    } else {
                        return ProtoSSLEngineResult.Status.HS_NEED_TASK;
                    }
                }

            default:
                return ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
        }
    }

    /**
     * Returns the current handshake status.
     *
     * @return the handshake status
     */
    @Override
    ProtoSSLEngineResult.Status l() {
        // The checks run in order: m() comes first, then any pending task from j(), and only then
        // state i. For example, i = 16 with no task gives HS_NEED_WRAP.
        ProtoSSLEngineResult.Status ret = null;

        if (m()) {
            ret = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
        } else {
            // pending tasks come first
            @SuppressWarnings("static-access")
            p task = j();
            if (task != null) {
                ret = ProtoSSLEngineResult.Status.HS_NEED_TASK;
            } else {

                switch (i) {
                    case -1:
                        // -1 is also a state that reports HS_NEED_WRAP.
                        ret = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
                        break;
                    case 14:
                    case 15:
                    case 16:
                        ret = ProtoSSLEngineResult.Status.HS_NEED_WRAP;
                        break;

                    case 19:
                        ret = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
                        break;
                    case 20: // exchange is done
                        ret = ProtoSSLEngineResult.Status.HS_FINISHED;
                        break;
                    default:
                        ret = ProtoSSLEngineResult.Status.HS_NEED_UNWRAP;
                        break;
                }
            }
        }
        // The trace shows the result together with a(i) for the current state.
        if (Debug.isOn(ab_2[19])) {
            Debug.println(Debug.c, ab_2[45] + ret + ab_2[44] + a(i));
        }

        return ret;
    }

    /*
     * Checks that every certificate of the chain is signed with an algorithm
     * offered in the signature_algorithms extension of our ClientHello.
     */
    private boolean a(X509Certificate[] chain) {
        // This is called only at TLS 1.2. It returns true when the ClientHello offered no
        // extensions, no signature_algorithms extension or no list in it.
        if (D != null && Debug.isOn(ab_2[26])) {
            D.println(ab_2[103]);
        }
        if (Z == null || Z.a().isEmpty()) {
            return true;
        }
        qb sigAlgsExt = (qb) Z.a(ab.l);

        if (sigAlgsExt == null) {
            // no signature_algorithms extension was sent, so any algorithm is acceptable
            return true;
        }
        Collection sigAlgsList = sigAlgsExt.b();
        if (sigAlgsList == null) {
            return true;
        }

        // Each certificate's Java signature name must equal, ignoring case, some kc.c() in the
        // offered list. If the names cover the leaf's algorithm but not the issuer's, the loop
        // returns false at index 1.
        for (int i = 0; i < chain.length; i++) {
            String upperCaseSigAlgName = chain[i].getSigAlgName();
            boolean algNameHasBeenFound = false;
            Iterator sigAlgsIter = sigAlgsList.iterator();
            while (sigAlgsIter.hasNext()) {
                kc currentSignatureAlg =
                        (kc) sigAlgsIter.next();

                if (currentSignatureAlg.c()
                        .equalsIgnoreCase(upperCaseSigAlgName)) {
                    algNameHasBeenFound = true;
                    break;
                }
            }
            if (algNameHasBeenFound == false) {
                if (D != null && Debug.isOn(ab_2[26])) {
                    D.println(ab_2[102]);
                    D.println(
                            ab_2[101]
                                    + upperCaseSigAlgName
                                    + ab_2[100]);
                }
                return false;
            }
        }

        return true;
    }

    public static kc b(String sigAlg)
            throws GeneralSecurityException {
        kc result = null;
        kc.b_ hashAlgorithm;
        kc.a_ signatureAlgorithm;
        String javaAlgName;
        // Each ab_2 entry from 12 down to 1 pairs a hash with RSA, DSA or ECDSA, all built with
        // the same 0xF0. The kc gets the table spelling, not the caller's, and names not listed
        // throw with ab_2[0] and the name.
        if (sigAlg.equalsIgnoreCase(ab_2[12])) {
            hashAlgorithm = kc.b_.MD5;
            signatureAlgorithm = kc.a_.RSA;
            javaAlgName = ab_2[12];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[11])) {
            hashAlgorithm = kc.b_.SHA1;
            signatureAlgorithm = kc.a_.RSA;
            javaAlgName = ab_2[11];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[10])) {
            hashAlgorithm = kc.b_.SHA1;
            signatureAlgorithm = kc.a_.DSA;
            javaAlgName = ab_2[10];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[9])) {
            hashAlgorithm = kc.b_.SHA1;
            signatureAlgorithm = kc.a_.ECDSA;
            javaAlgName = ab_2[9];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[8])) {
            hashAlgorithm = kc.b_.SHA224;
            signatureAlgorithm = kc.a_.RSA;
            javaAlgName = ab_2[8];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[7])) {
            hashAlgorithm = kc.b_.SHA224;
            signatureAlgorithm = kc.a_.ECDSA;
            javaAlgName = ab_2[7];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[6])) {
            hashAlgorithm = kc.b_.SHA256;
            signatureAlgorithm = kc.a_.RSA;
            javaAlgName = ab_2[6];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[5])) {
            hashAlgorithm = kc.b_.SHA256;
            signatureAlgorithm = kc.a_.ECDSA;
            javaAlgName = ab_2[5];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[4])) {
            hashAlgorithm = kc.b_.SHA384;
            signatureAlgorithm = kc.a_.RSA;
            javaAlgName = ab_2[4];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[3])) {
            hashAlgorithm = kc.b_.SHA384;
            signatureAlgorithm = kc.a_.ECDSA;
            javaAlgName = ab_2[3];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[2])) {
            hashAlgorithm = kc.b_.SHA512;
            signatureAlgorithm = kc.a_.RSA;
            javaAlgName = ab_2[2];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else if (sigAlg.equalsIgnoreCase(ab_2[1])) {
            hashAlgorithm = kc.b_.SHA512;
            signatureAlgorithm = kc.a_.ECDSA;
            javaAlgName = ab_2[1];
            result = new kc(hashAlgorithm, signatureAlgorithm, javaAlgName, 0xF0);
        } else {
            throw new GeneralSecurityException(ab_2[0] + sigAlg);
        }
        return result;
    }

    /**
     * This table holds the trace, alert and exception texts used throughout the handshaker,
     * indexed 0 to 103.
     */
    private static final String[] ab_2;

    static {
        // decode the string table
        String[] decoded = new String[104];
        // Each pass builds one string, XORing every character with one of five keys chosen by
        // position modulo 5, then interns it. next starts at -1, so the default case fills index 0
        // and case k fills index k + 1. Case 102 fills index 103 and publishes all 104 entries
        // into ab_2.
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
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
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 3;
                                break;
                            case 1:
                                key = 71;
                                break;
                            case 2:
                                key = 99;
                                break;
                            case 3:
                                key = 83;
                                break;
                            default:
                                key = 95;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            next = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            next = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            next = 9;
                            continue outer;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            next = 10;
                            continue outer;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            next = 11;
                            continue outer;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            next = 12;
                            continue outer;
                        case 12:
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            encoded = "";
                            next = 13;
                            continue outer;
                        case 13:
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            encoded = "";
                            next = 14;
                            continue outer;
                        case 14:
                            target[index] = value;
                            target = decoded;
                            index = 16;
                            encoded = "";
                            next = 15;
                            continue outer;
                        case 15:
                            target[index] = value;
                            target = decoded;
                            index = 17;
                            encoded = "";
                            next = 16;
                            continue outer;
                        case 16:
                            target[index] = value;
                            target = decoded;
                            index = 18;
                            encoded = "";
                            next = 17;
                            continue outer;
                        case 17:
                            target[index] = value;
                            target = decoded;
                            index = 19;
                            encoded = "";
                            next = 18;
                            continue outer;
                        case 18:
                            target[index] = value;
                            target = decoded;
                            index = 20;
                            encoded = "";
                            next = 19;
                            continue outer;
                        case 19:
                            target[index] = value;
                            target = decoded;
                            index = 21;
                            encoded = "";
                            next = 20;
                            continue outer;
                        case 20:
                            target[index] = value;
                            target = decoded;
                            index = 22;
                            encoded = "";
                            next = 21;
                            continue outer;
                        case 21:
                            target[index] = value;
                            target = decoded;
                            index = 23;
                            encoded = "";
                            next = 22;
                            continue outer;
                        case 22:
                            target[index] = value;
                            target = decoded;
                            index = 24;
                            encoded = "";
                            next = 23;
                            continue outer;
                        case 23:
                            target[index] = value;
                            target = decoded;
                            index = 25;
                            encoded = "";
                            next = 24;
                            continue outer;
                        case 24:
                            target[index] = value;
                            target = decoded;
                            index = 26;
                            encoded = "";
                            next = 25;
                            continue outer;
                        case 25:
                            target[index] = value;
                            target = decoded;
                            index = 27;
                            encoded = "";
                            next = 26;
                            continue outer;
                        case 26:
                            target[index] = value;
                            target = decoded;
                            index = 28;
                            encoded = "";
                            next = 27;
                            continue outer;
                        case 27:
                            target[index] = value;
                            target = decoded;
                            index = 29;
                            encoded = "";
                            next = 28;
                            continue outer;
                        case 28:
                            target[index] = value;
                            target = decoded;
                            index = 30;
                            encoded = "";
                            next = 29;
                            continue outer;
                        case 29:
                            target[index] = value;
                            target = decoded;
                            index = 31;
                            encoded = "";
                            next = 30;
                            continue outer;
                        case 30:
                            target[index] = value;
                            target = decoded;
                            index = 32;
                            encoded = "";
                            next = 31;
                            continue outer;
                        case 31:
                            target[index] = value;
                            target = decoded;
                            index = 33;
                            encoded = "";
                            next = 32;
                            continue outer;
                        case 32:
                            target[index] = value;
                            target = decoded;
                            index = 34;
                            encoded = "";
                            next = 33;
                            continue outer;
                        case 33:
                            target[index] = value;
                            target = decoded;
                            index = 35;
                            encoded = "";
                            next = 34;
                            continue outer;
                        case 34:
                            target[index] = value;
                            target = decoded;
                            index = 36;
                            encoded = "";
                            next = 35;
                            continue outer;
                        case 35:
                            target[index] = value;
                            target = decoded;
                            index = 37;
                            encoded = "";
                            next = 36;
                            continue outer;
                        case 36:
                            target[index] = value;
                            target = decoded;
                            index = 38;
                            encoded = "";
                            next = 37;
                            continue outer;
                        case 37:
                            target[index] = value;
                            target = decoded;
                            index = 39;
                            encoded = "";
                            next = 38;
                            continue outer;
                        case 38:
                            target[index] = value;
                            target = decoded;
                            index = 40;
                            encoded = "";
                            next = 39;
                            continue outer;
                        case 39:
                            target[index] = value;
                            target = decoded;
                            index = 41;
                            encoded = "";
                            next = 40;
                            continue outer;
                        case 40:
                            target[index] = value;
                            target = decoded;
                            index = 42;
                            encoded = "";
                            next = 41;
                            continue outer;
                        case 41:
                            target[index] = value;
                            target = decoded;
                            index = 43;
                            encoded = "";
                            next = 42;
                            continue outer;
                        case 42:
                            target[index] = value;
                            target = decoded;
                            index = 44;
                            encoded = "";
                            next = 43;
                            continue outer;
                        case 43:
                            target[index] = value;
                            target = decoded;
                            index = 45;
                            encoded = "";
                            next = 44;
                            continue outer;
                        case 44:
                            target[index] = value;
                            target = decoded;
                            index = 46;
                            encoded = "";
                            next = 45;
                            continue outer;
                        case 45:
                            target[index] = value;
                            target = decoded;
                            index = 47;
                            encoded = "";
                            next = 46;
                            continue outer;
                        case 46:
                            target[index] = value;
                            target = decoded;
                            index = 48;
                            encoded = "";
                            next = 47;
                            continue outer;
                        case 47:
                            target[index] = value;
                            target = decoded;
                            index = 49;
                            encoded = "";
                            next = 48;
                            continue outer;
                        case 48:
                            target[index] = value;
                            target = decoded;
                            index = 50;
                            encoded = "";
                            next = 49;
                            continue outer;
                        case 49:
                            target[index] = value;
                            target = decoded;
                            index = 51;
                            encoded = "";
                            next = 50;
                            continue outer;
                        case 50:
                            target[index] = value;
                            target = decoded;
                            index = 52;
                            encoded = "";
                            next = 51;
                            continue outer;
                        case 51:
                            target[index] = value;
                            target = decoded;
                            index = 53;
                            encoded = "";
                            next = 52;
                            continue outer;
                        case 52:
                            target[index] = value;
                            target = decoded;
                            index = 54;
                            encoded = "";
                            next = 53;
                            continue outer;
                        case 53:
                            target[index] = value;
                            target = decoded;
                            index = 55;
                            encoded = "";
                            next = 54;
                            continue outer;
                        case 54:
                            target[index] = value;
                            target = decoded;
                            index = 56;
                            encoded = "";
                            next = 55;
                            continue outer;
                        case 55:
                            target[index] = value;
                            target = decoded;
                            index = 57;
                            encoded = "";
                            next = 56;
                            continue outer;
                        case 56:
                            target[index] = value;
                            target = decoded;
                            index = 58;
                            encoded = "";
                            next = 57;
                            continue outer;
                        case 57:
                            target[index] = value;
                            target = decoded;
                            index = 59;
                            encoded = "";
                            next = 58;
                            continue outer;
                        case 58:
                            target[index] = value;
                            target = decoded;
                            index = 60;
                            encoded = "";
                            next = 59;
                            continue outer;
                        case 59:
                            target[index] = value;
                            target = decoded;
                            index = 61;
                            encoded = "";
                            next = 60;
                            continue outer;
                        case 60:
                            target[index] = value;
                            target = decoded;
                            index = 62;
                            encoded = "";
                            next = 61;
                            continue outer;
                        case 61:
                            target[index] = value;
                            target = decoded;
                            index = 63;
                            encoded = "";
                            next = 62;
                            continue outer;
                        case 62:
                            target[index] = value;
                            target = decoded;
                            index = 64;
                            encoded = "";
                            next = 63;
                            continue outer;
                        case 63:
                            target[index] = value;
                            target = decoded;
                            index = 65;
                            encoded = "";
                            next = 64;
                            continue outer;
                        case 64:
                            target[index] = value;
                            target = decoded;
                            index = 66;
                            encoded = "";
                            next = 65;
                            continue outer;
                        case 65:
                            target[index] = value;
                            target = decoded;
                            index = 67;
                            encoded = "";
                            next = 66;
                            continue outer;
                        case 66:
                            target[index] = value;
                            target = decoded;
                            index = 68;
                            encoded = "";
                            next = 67;
                            continue outer;
                        case 67:
                            target[index] = value;
                            target = decoded;
                            index = 69;
                            encoded = "";
                            next = 68;
                            continue outer;
                        case 68:
                            target[index] = value;
                            target = decoded;
                            index = 70;
                            encoded = "";
                            next = 69;
                            continue outer;
                        case 69:
                            target[index] = value;
                            target = decoded;
                            index = 71;
                            encoded = "";
                            next = 70;
                            continue outer;
                        case 70:
                            target[index] = value;
                            target = decoded;
                            index = 72;
                            encoded = "";
                            next = 71;
                            continue outer;
                        case 71:
                            target[index] = value;
                            target = decoded;
                            index = 73;
                            encoded = "";
                            next = 72;
                            continue outer;
                        case 72:
                            target[index] = value;
                            target = decoded;
                            index = 74;
                            encoded = "";
                            next = 73;
                            continue outer;
                        case 73:
                            target[index] = value;
                            target = decoded;
                            index = 75;
                            encoded = "";
                            next = 74;
                            continue outer;
                        case 74:
                            target[index] = value;
                            target = decoded;
                            index = 76;
                            encoded = "";
                            next = 75;
                            continue outer;
                        case 75:
                            target[index] = value;
                            target = decoded;
                            index = 77;
                            encoded = "";
                            next = 76;
                            continue outer;
                        case 76:
                            target[index] = value;
                            target = decoded;
                            index = 78;
                            encoded = "";
                            next = 77;
                            continue outer;
                        case 77:
                            target[index] = value;
                            target = decoded;
                            index = 79;
                            encoded = "";
                            next = 78;
                            continue outer;
                        case 78:
                            target[index] = value;
                            target = decoded;
                            index = 80;
                            encoded = "";
                            next = 79;
                            continue outer;
                        case 79:
                            target[index] = value;
                            target = decoded;
                            index = 81;
                            encoded = "";
                            next = 80;
                            continue outer;
                        case 80:
                            target[index] = value;
                            target = decoded;
                            index = 82;
                            encoded = "";
                            next = 81;
                            continue outer;
                        case 81:
                            target[index] = value;
                            target = decoded;
                            index = 83;
                            encoded = "";
                            next = 82;
                            continue outer;
                        case 82:
                            target[index] = value;
                            target = decoded;
                            index = 84;
                            encoded = "";
                            next = 83;
                            continue outer;
                        case 83:
                            target[index] = value;
                            target = decoded;
                            index = 85;
                            encoded = "";
                            next = 84;
                            continue outer;
                        case 84:
                            target[index] = value;
                            target = decoded;
                            index = 86;
                            encoded = "";
                            next = 85;
                            continue outer;
                        case 85:
                            target[index] = value;
                            target = decoded;
                            index = 87;
                            encoded = "";
                            next = 86;
                            continue outer;
                        case 86:
                            target[index] = value;
                            target = decoded;
                            index = 88;
                            encoded = "";
                            next = 87;
                            continue outer;
                        case 87:
                            target[index] = value;
                            target = decoded;
                            index = 89;
                            encoded = "";
                            next = 88;
                            continue outer;
                        case 88:
                            target[index] = value;
                            target = decoded;
                            index = 90;
                            encoded = "";
                            next = 89;
                            continue outer;
                        case 89:
                            target[index] = value;
                            target = decoded;
                            index = 91;
                            encoded = "";
                            next = 90;
                            continue outer;
                        case 90:
                            target[index] = value;
                            target = decoded;
                            index = 92;
                            encoded = "";
                            next = 91;
                            continue outer;
                        case 91:
                            target[index] = value;
                            target = decoded;
                            index = 93;
                            encoded = "";
                            next = 92;
                            continue outer;
                        case 92:
                            target[index] = value;
                            target = decoded;
                            index = 94;
                            encoded = "";
                            next = 93;
                            continue outer;
                        case 93:
                            target[index] = value;
                            target = decoded;
                            index = 95;
                            encoded = "";
                            next = 94;
                            continue outer;
                        case 94:
                            target[index] = value;
                            target = decoded;
                            index = 96;
                            encoded = "";
                            next = 95;
                            continue outer;
                        case 95:
                            target[index] = value;
                            target = decoded;
                            index = 97;
                            encoded = "";
                            next = 96;
                            continue outer;
                        case 96:
                            target[index] = value;
                            target = decoded;
                            index = 98;
                            encoded = "";
                            next = 97;
                            continue outer;
                        case 97:
                            target[index] = value;
                            target = decoded;
                            index = 99;
                            encoded = "";
                            next = 98;
                            continue outer;
                        case 98:
                            target[index] = value;
                            target = decoded;
                            index = 100;
                            encoded = "";
                            next = 99;
                            continue outer;
                        case 99:
                            target[index] = value;
                            target = decoded;
                            index = 101;
                            encoded = "";
                            next = 100;
                            continue outer;
                        case 100:
                            target[index] = value;
                            target = decoded;
                            index = 102;
                            encoded = "";
                            next = 101;
                            continue outer;
                        case 101:
                            target[index] = value;
                            target = decoded;
                            index = 103;
                            encoded = "";
                            next = 102;
                            continue outer;
                        case 102:
                            target[index] = value;
                            ab_2 = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
