/*
 * Builds and parses an elliptic-curve Diffie-Hellman key exchange handshake message. A producer
 * writes the local EC public key, and signs it when a signing credential is present. A consumer
 * reads the key back, checks any signature against a certificate key, applies algorithm
 * constraints and records the peer key. Both sides share ServerKeyExchangeMessage, whose two
 * constructors mirror each other. The wire layout is curve type, group id, length-prefixed point,
 * then an optional scheme id and a length-prefixed signature. Both constructors read the hello
 * randoms from the context, so those must be set before the message is built.
 */
package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.CryptoPrimitive;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one stateless consumer and one stateless producer, exposed as shared singletons; all
 * per-connection state lives in the context passed to each call.
 */
final class HandshakeKeyExchanges {
    static final HandshakeConsumer CLIENT_KEY_EXCHANGE_CONSUMER = new ClientKeyExchangeConsumer();
    static final HandshakeProducer SERVER_KEY_EXCHANGE_PRODUCER = new ServerKeyExchangeProducer();

    /**
     * Parses an incoming EC key exchange message, enforces key agreement constraints on the peer
     * key, and stores the peer key with its group as a credential.
     */
    private final static class ClientKeyExchangeConsumer implements HandshakeConsumer {
        private static final String[] strings;

        // Decodes the strings used by this class.
        static {
            // The array size caps how many segments can be decoded; a further segment would
            // overflow it and abort class initialisation.
            String[] decoded = new String[3];
            int count = 0;
            String encoded = "";
            int encodedLength = ""
                    .length();
            int segmentLength = '2';
            int pos = -1;
            // The first segment length comes from the initial value; after each segment, the char
            // at the new position holds the next segment's length, and the pos++ at the top of the
            // loop steps over that length char.
            while (true) {
                pos++;
                char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
                int j = 0;
                do {
                    int mask;
                    // The mask cycles with period 7 over the position within the segment and is
                    // combined with a fixed constant; XOR undoes itself, so the same step both
                    // encodes and decodes.
                    switch (j % 7) {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 97;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 79;
                            break;
                        default:
                            mask = 64;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (42 ^ mask));
                    j++;
                } while (j < chars.length);
                // Interning lets equal strings share one instance across the class.
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= encodedLength) {
                    break;
                }
                segmentLength = encoded.charAt(pos);
            }
            strings = decoded;
        }

        @Override
        public void consume(SSLConnectionContext context, ByteBuffer message) throws IOException {
            final ServerHandshakeContext shc = (ServerHandshakeContext) context;
            final ServerKeyExchangeMessage cke = new ServerKeyExchangeMessage(shc, message);
            // The static flag is tested first, so the per-category lookup and the message's
            // toString are skipped when logging is off.
            if (SSLLogger.isOn && SSLLogger.isOn(strings[1])) {
                SSLLogger.fine(strings[0], cke);
            }

            // Check constraints of ECDH public key.
            if (!shc.algorithmConstraints.permits(
                    EnumSet.of(CryptoPrimitive.KEY_AGREEMENT),
                    cke.publicKey)) {
                throw shc.connection.fatal(
                        Alert.INSUFFICIENT_SECURITY,
                        strings[2]);
            }

            // The peer key and its named group go into shc.credentials, where other handshake code
            // can find them.
            shc.credentials.add(new ECKeyExchange.ECPeerCredentials(cke.publicKey, cke.namedGroup));
        }
    }


    /**
     * Builds the outgoing EC key exchange message from the local possessions, logs it, and writes
     * it straight to the handshake output.
     */
    private final static class ServerKeyExchangeProducer implements HandshakeProducer {
            private static final String[] strings;

            // Decodes the strings used by this class.
            static {
                // Same length-prefixed segment scheme as the other decoder, with its own mask
                // table, constant and a two-entry array.
                String[] decoded = new String[2];
                int count = 0;
                String encoded = "";
                int encodedLength = ""
                        .length();
                int segmentLength = '\r';
                int pos = -1;
                while (true) {
                    pos++;
                    char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
                    int j = 0;
                    do {
                        int mask;
                        switch (j % 7) {
                            case 0:
                                mask = 44;
                                break;
                            case 1:
                                mask = 57;
                                break;
                            case 2:
                                mask = 22;
                                break;
                            case 3:
                                mask = 31;
                                break;
                            case 4:
                                mask = 52;
                                break;
                            case 5:
                                mask = 41;
                                break;
                            default:
                                mask = 77;
                                break;
                        }
                        chars[j] = (char) (chars[j] ^ (59 ^ mask));
                        j++;
                    } while (j < chars.length);
                    decoded[count++] = new String(chars).intern();
                    pos += segmentLength;
                    if (pos >= encodedLength) {
                        break;
                    }
                    segmentLength = encoded.charAt(pos);
                }
                strings = decoded;
            }

            @Override
            public byte[] produce(SSLConnectionContext context, HandshakeType.ConnectionContext message) throws IOException {
                ClientHandshakeContext chc = (ClientHandshakeContext) context;
                ServerKeyExchangeMessage skem = new ServerKeyExchangeMessage(chc);
                if (SSLLogger.isOn && SSLLogger.isOn(strings[0])) {
                    SSLLogger.fine(strings[1], skem);
                }

                // The flush pushes the bytes out now; the method returns null, so the message
                // leaves only through handshakeOutput and not through the return value.
                skem.write(chc.handshakeOutput);
                chc.handshakeOutput.flush();
                return null;
            }
        }

    /**
     * One EC key exchange message in either direction: the producer constructor fills it from
     * local keys, the consumer constructor from received bytes, and messageLength and send
     * serialise it.
     */
    private final static class ServerKeyExchangeMessage extends HandshakeType.ConnectionContext {
        /**
         * Curve type value meaning named_curve; it is both written and checked on read, and also
         * fed into the signed data.
         */
        private static final byte namedCurveType = (byte)0x03;

        private final SupportedGroups.NamedGroup namedGroup;    // server public key parameters
        private final byte[] ecPoint;           // encoded ECPoint
        /**
         * Null marks an unsigned message; messageLength, send and toString then emit nothing after
         * the point.
         */
        private final byte[] signature;         // signature bytes, or null if there is none
        private final ECPublicKey publicKey;    // public key object
        /**
         * True only when signatureScheme is also non-null, since both constructors either set a
         * scheme or throw when this is true; toString relies on that.
         */
        private final boolean useSignature;     // whether a signature scheme id is sent

        private final SignatureScheme signatureScheme;  // signature scheme

        private static final String[] strings;

        // Decodes the strings used by this class; they come from two blocks with different keys.
        static {
            // Decodes two blocks into one 39-entry array. When the first block runs out, the loop
            // reloads the encoded text, changes the key and restarts at position -1; running out
            // of the second block ends the loop.
            String[] decoded = new String[39];
            int count = 0;
            String encoded = "";
            int encodedLength = ""
                    .length();
            int segmentLength = '\u0097';
            int key = 73;
            boolean firstBlock = true;
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 125;
                            break;
                        case 1:
                            mask = 61;
                            break;
                        case 2:
                            mask = 80;
                            break;
                        case 3:
                            mask = 87;
                            break;
                        case 4:
                            mask = 6;
                            break;
                        case 5:
                            mask = 66;
                            break;
                        default:
                            mask = 31;
                            break;
                    }
                    // The per-position mask is combined with the current block's key, so the same
                    // position decodes differently in the two blocks.
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos < encodedLength) {
                    segmentLength = encoded.charAt(pos);
                    continue;
                }
                if (!firstBlock) {
                    break;
                }
                firstBlock = false;
                encoded = "";
                encodedLength = ""
                        .length();
                segmentLength = '\t';
                key = 12;
                pos = -1;
            }
            strings = decoded;
        }

        // ECDH producer
        ServerKeyExchangeMessage(HandshakeContext context) throws IOException {
            // Producer constructor: takes the EC key from the possessions, encodes its point and
            // group, and signs them when a signing credential exists.
            super(context);

            final ClientHandshakeContext chc = (ClientHandshakeContext) context;

            // Find the EC possession and the signing possession.
            ECKeyExchange.ECCredentials chosenCredentials = null;
            CertificateAuthentication.SignatureCredentials chosenX509Credentials = null;
            // Each EC possession found overwrites the previous one, and the loop stops once both
            // kinds are seen. So [EC1, EC2, X509] picks EC2, while [EC1, X509, EC2] stops at X509
            // with EC1.
            for (final Possession credential : chc.possessions) {
                if (credential instanceof ECKeyExchange.ECCredentials) {
                    chosenCredentials = (ECKeyExchange.ECCredentials) credential;
                    if (chosenX509Credentials != null) {
                        break;
                    }
                } else if (credential instanceof CertificateAuthentication.SignatureCredentials) {
                    chosenX509Credentials = (CertificateAuthentication.SignatureCredentials) credential;
                    if (chosenCredentials != null) {
                        break;
                    }
                }
            }
            // An EC possession is mandatory; a signing credential is optional and only decides
            // whether a signature is produced.
            if (chosenCredentials == null) {
                throw chc.connection.fatal(Alert.ILLEGAL_PARAMETER, strings[26]);
            }

            this.publicKey = chosenCredentials.publicKey;

            final ECParameterSpec params = this.publicKey.getParams();
            final ECPoint point = this.publicKey.getW();

            // Encode the ECPoint data
            this.ecPoint = CryptoUtils.encodePoint(point, params.getCurve());

            // Determine corresponding group from public key parameters.
            this.namedGroup = SupportedGroups.NamedGroup.valueOf(params);
            // The group must be known and carry an OID, since the consumer rebuilds the curve from
            // that OID; a group without one could not be read back.
            if ((this.namedGroup == null) || (this.namedGroup.oid == null)) {
                throw chc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[11] + params);
            }

            // Unsigned case: every final field is assigned before the early return, as Java
            // requires.
            if (chosenX509Credentials == null) {
                this.signature = null;
                this.signatureScheme = null;
                this.useSignature = false;
                return;
            }

            // Select the signature scheme if the protocol uses one,
            // else the signer is chosen from the key algorithm.
            this.useSignature = (chc.negotiatedProtocol.useSignatureSchemes());
            SignatureCipher verifier = null;
            if (this.useSignature) {
                final Map.Entry<SignatureScheme, SignatureCipher> schemeAndSign =
                        SignatureScheme.selectSigner(
                                chc.algorithmConstraints,
                                chc.peerSignatureSchemes,
                                chosenX509Credentials,
                                chc.negotiatedProtocol);
                // Finding no scheme that fits the constraints, the peer's schemes and the key is
                // treated as a local failure, so the alert is INTERNAL_ERROR, not a handshake
                // failure.
                if (schemeAndSign == null) {
                    throw chc.connection.fatal(Alert.INTERNAL_ERROR,
                            strings[22]
                                    + chosenX509Credentials.key.getAlgorithm()
                                    + strings[20]);
                }
                this.signatureScheme = schemeAndSign.getKey();
                verifier = schemeAndSign.getValue();
            } else {
                this.signatureScheme = null;
                try {
                    // The key here is the credential's private key, so createSignature takes its
                    // initSign branch.
                    verifier = createSignature(
                            chosenX509Credentials.key.getAlgorithm(),
                            chosenX509Credentials.key);
                } catch (final NoSuchAlgorithmException | InvalidKeyException ex) {
                    throw chc.connection.fatal(Alert.INTERNAL_ERROR,
                            strings[7]
                                    + chosenX509Credentials.key.getAlgorithm(), ex);
                }
            }

            // Generate the signature.
            try {
                // Signed data is client random, then server random, then the EC parameters; the
                // consumer must feed the same order or verification fails.
                updateSignature(verifier,
                        chc.clientHelloRandom.bytes, chc.serverHelloRandom.bytes,
                        this.namedGroup.id, this.ecPoint);
                this.signature = verifier.sign();
            } catch (final SignatureException ex) {
                throw chc.connection.fatal(Alert.INTERNAL_ERROR,
                        strings[28]
                                + chosenX509Credentials.key.getAlgorithm(), ex);
            }
        }

        // ECDH consumer
        ServerKeyExchangeMessage(HandshakeContext context, ByteBuffer message) throws IOException {
            // Consumer constructor: parses curve type, group and point, rebuilds the peer public
            // key, and verifies a signature when a certificate key credential is present.
            super(context);

            final ServerHandshakeContext shc = (ServerHandshakeContext) context;

            // Get the encoded point for the public key.
            //
            // ECCurveType ...
            final byte curveType = (byte) BufferReader.getInt8(message);
            // Only the named-curve form is accepted; any other curve type value is rejected before
            // reading further.
            if (curveType != namedCurveType) {
                throw shc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[10] + curveType);
            }

            // NamedCurve ...
            final int namedGroupId = BufferReader.getInt16(message);
            this.namedGroup = SupportedGroups.NamedGroup.valueOf(namedGroupId);
            if (this.namedGroup == null) {
                throw shc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[31] + namedGroupId);
            }
            // Checks run in order: known id, supported locally, has an OID, and parameters
            // resolvable from that OID. Each step needs the result of the previous one.
            if (!SupportedGroups.GroupSupport.isSupported(this.namedGroup)) {
                throw shc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[1] + this.namedGroup);
            }
            if (this.namedGroup.oid == null) {
                throw shc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[3] + this.namedGroup);
            }
            final ECParameterSpec parameters = CryptoUtils.getECParameterSpec(this.namedGroup.oid);
            if (parameters == null) {
                throw shc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[19] + this.namedGroup);
            }

            // Read public ECPoint
            this.ecPoint = BufferReader.getBytes8(message);
            if (this.ecPoint.length == 0) {
                throw shc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[32]
                                + this.namedGroup);
            }

            // Parse public ECPoint
            ECPublicKey peerPublicKey = null;
            // Decoding or key-building errors, including an unavailable key factory, are reported
            // as ILLEGAL_PARAMETER, blaming the received point.
            try {
                final ECPoint externalPoint =
                        CryptoUtils.decodePoint(this.ecPoint, parameters.getCurve());
                final PublicKey pubKey = CryptoUtils.getKeyFactory(strings[4]).generatePublic(
                        new ECPublicKeySpec(externalPoint, parameters));
                peerPublicKey = (ECPublicKey) pubKey;
            } catch (final NoSuchAlgorithmException | InvalidKeySpecException | IOException ex) {
                throw shc.connection.fatal(Alert.ILLEGAL_PARAMETER,
                        strings[23] + this.namedGroup,
                        ex);
            }
            this.publicKey = (ECPublicKey) peerPublicKey;

            // Read the signature if we are using the certificate.
            CertificateAuthentication.EcdhPublicKeyInfo ecdhpubKeyInfo = null;
            // The first certificate key credential found decides whether a signature must follow;
            // without one, the message is expected to end after the point.
            for (final Credential credential : shc.credentials) {
                if (credential instanceof CertificateAuthentication.EcdhPublicKeyInfo) {
                    ecdhpubKeyInfo = (CertificateAuthentication.EcdhPublicKeyInfo) credential;
                    break;
                }
            }

            if (ecdhpubKeyInfo == null) {
                // No credential: the message contains only the public key.
                if (message.hasRemaining()) {
                    throw shc.connection.fatal(Alert.HANDSHAKE_FAILURE,
                            strings[25]);
                }

                this.signature = null;
                this.signatureScheme = null;
                this.useSignature = false;
                return;
            }

            // The message contains the public key and a signature.
            this.useSignature = (shc.negotiatedProtocol.useSignatureSchemes());
            SignatureCipher verifier = null;
            if (useSignature) {
                // The scheme id precedes the signature and must be both known and one this side
                // offered in localSignatureSchemes.
                final int schemeID = BufferReader.getInt16(message);
                this.signatureScheme = SignatureScheme.valueOf(schemeID);
                if (this.signatureScheme == null) {
                    throw shc.connection.fatal(Alert.HANDSHAKE_FAILURE,
                            strings[18]
                                    + schemeID + strings[5]);
                }
                if (!shc.localSignatureSchemes.contains(this.signatureScheme)) {
                    throw shc.connection.fatal(Alert.HANDSHAKE_FAILURE,
                            strings[16] + this.signatureScheme.name
                                    + strings[35]);
                }
            } else {
                this.signatureScheme = null;
            }
            // The signature carries a two-byte length prefix; it is read before the verifier is
            // built, so the buffer position moves past it either way.
            this.signature = BufferReader.getBytes16(message);
            if (useSignature) {
                try {
                    verifier = this.signatureScheme.getVerifier(ecdhpubKeyInfo.key);
                } catch (final NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException ex) {
                    throw shc.connection.fatal(Alert.INTERNAL_ERROR,
                            strings[12]
                                    + this.signatureScheme.name, ex);
                }
            } else {
                try {
                    // The certificate key here is a public key, so createSignature takes its
                    // initVerify branch.
                    verifier = createSignature(
                            ecdhpubKeyInfo.key.getAlgorithm(), ecdhpubKeyInfo.key);
                } catch (final NoSuchAlgorithmException | InvalidKeyException ex) {
                    throw shc.connection.fatal(Alert.INTERNAL_ERROR,
                            strings[12]
                                    + ecdhpubKeyInfo.key.getAlgorithm(), ex);
                }
            }
            try {
                updateSignature(verifier,
                        shc.clientHelloRandom.bytes,
                        shc.serverHelloRandom.bytes,
                        this.namedGroup.id,
                        this.ecPoint);
                // A false result and a SignatureException both end in HANDSHAKE_FAILURE, since
                // either means the signature does not match the received data.
                if (!verifier.verify(this.signature)) {
                    throw shc.connection.fatal(Alert.HANDSHAKE_FAILURE,
                            strings[24]);
                }
            } catch (final SignatureException ex) {
                throw shc.connection.fatal(Alert.HANDSHAKE_FAILURE,
                        strings[34], ex);
            }
        }

        @Override
        public HandshakeType handshakeType() {
            return HandshakeType.SERVER_KEY_EXCHANGE;
        }

        @Override
        public int messageLength() {
            int len = 0;
            if (signature != null) {
                len += 2 + signature.length;
                if (useSignature) {
                    len += SignatureScheme.idSize();
                }
            }

            return 4 + ecPoint.length + len;
        }

        @Override
        public void send(HandshakeOutput output) throws IOException {
            output.putInt8(namedCurveType);  // ECCurveType: named_curve
            output.putInt16(namedGroup.id);   // NamedCurve
            // ECPoint public
            output.putBytes8(ecPoint);
            if (signature != null) {
                if (useSignature) {
                    output.putInt16(signatureScheme.id);
                }
                output.putBytes16(signature);
            }
        }

        @Override
        public String toString() {
            // Three layouts: with scheme and signature, signature only, and point only. The first
            // branch may use signatureScheme because useSignature implies it is set.
            if (useSignature) {
                final MessageFormat messageFormat = new MessageFormat(strings[38],
                        Locale.ENGLISH);
                final HexDumpEncoder hd = new HexDumpEncoder();

                final Object[] messageFields = {
                        namedGroup.name,
                        HexUtil.indent(hd.encodeBuffer(ecPoint),
                                strings[13]),
                        signatureScheme.name,
                        HexUtil.indent(hd.encodeBuffer(signature),
                                strings[36])
                };
                return messageFormat.format(messageFields);
            } else if (signature != null) {
                final MessageFormat messageFormat = new MessageFormat(strings[0],
                        Locale.ENGLISH);
                final HexDumpEncoder hd = new HexDumpEncoder();

                final Object[] messageFields = {
                        namedGroup.name,
                        HexUtil.indent(hd.encodeBuffer(ecPoint),
                                strings[36]),
                        HexUtil.indent(hd.encodeBuffer(signature),
                                strings[2])
                };
                return messageFormat.format(messageFields);
            } else {
                final MessageFormat messageFormat = new MessageFormat(strings[14],
                        Locale.ENGLISH);
                final HexDumpEncoder hd = new HexDumpEncoder();

                final Object[] messageFields = {
                        namedGroup.name,
                        HexUtil.indent(hd.encodeBuffer(ecPoint),
                                strings[36])
                };
                return messageFormat.format(messageFields);
            }
        }

        /**
         * Picks one of two signature algorithms from the key's algorithm name and throws
         * NoSuchAlgorithmException for any other. A public key prepares verification; any other
         * key is cast to PrivateKey and prepares signing.
         */
        private static SignatureCipher createSignature(
                String keyAlgorithm,
                Key key) throws NoSuchAlgorithmException, InvalidKeyException {
            SignatureCipher verifier = null;
            if (keyAlgorithm.equals(strings[27])) {
                verifier = new SignatureCipher(strings[6]);
            } else if (keyAlgorithm.equals(strings[15])) {
                verifier = new SignatureCipher(strings[37]);
            } else {
                throw new NoSuchAlgorithmException(
                        strings[29] + keyAlgorithm);
            }

            if (verifier != null) {
                if (key instanceof PublicKey) {
                    verifier.initVerify((PublicKey) key);
                    if (SSLLogger.isOn && SSLLogger.isOn(strings[8])) {
                        SSLLogger.fine(
                                strings[33] + verifier + strings[21] +
                                        verifier.getProvider());
                    }
                } else {
                    verifier.initSign((PrivateKey) key);
                    if (SSLLogger.isOn && SSLLogger.isOn(strings[30])) {
                        SSLLogger.fine(
                                strings[9] + verifier + strings[17] +
                                        verifier.getProvider());
                    }
                }
            }

            return verifier;
        }

        /**
         * Feeds the data shared by signer and verifier. After the two randoms, the bytes match
         * what send writes before the signature: curve type, group id high byte then low byte
         * (0x0017 gives 0x00, 0x17), the point's one-byte length, then the point.
         */
        private static void updateSignature(
                SignatureCipher verifier,
                byte[] clntNonce, byte[] svrNonce, int encodedPointId,
                byte[] encodedPoint) throws SignatureException {
            verifier.update(clntNonce);
            verifier.update(svrNonce);

            verifier.update((byte) namedCurveType);                               // curve_type
            verifier.update((byte) ((encodedPointId >> 8) & 0xFF));           // named_curve
            verifier.update((byte) (encodedPointId & 0xFF));
            verifier.update((byte) encodedPoint.length);                          // ECPoint
            verifier.update(encodedPoint);
        }
    }
}
