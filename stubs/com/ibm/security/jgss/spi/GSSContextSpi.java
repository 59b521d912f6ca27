// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.jgss.spi;

import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * A security context as one GSS mechanism runs it.
 */
public interface GSSContextSpi {

	Oid getMech() throws GSSException;

	void requestLifetime(int seconds) throws GSSException;

	void requestMutualAuth(boolean state) throws GSSException;

	void requestReplayDet(boolean state) throws GSSException;

	void requestSequenceDet(boolean state) throws GSSException;

	void requestCredDeleg(boolean state) throws GSSException;

	void requestAnonymity(boolean state) throws GSSException;

	void requestConf(boolean state) throws GSSException;

	void requestInteg(boolean state) throws GSSException;

	void setChannelBinding(ChannelBinding cb) throws GSSException;

	/** Offers other mechanisms to negotiate, for mechanisms that negotiate. */
	void setNegMechs(Oid[] mechs, GSSCredential cred) throws GSSException;

	boolean getCredDelegState();

	boolean getMutualAuthState();

	boolean getReplayDetState();

	boolean getSequenceDetState();

	boolean getAnonymityState();

	boolean isTransferable() throws GSSException;

	boolean isProtReady();

	boolean getConfState();

	boolean getIntegState();

	int getLifetime();

	boolean isEstablished();

	GSSNameSpi getSrcName() throws GSSException;

	GSSNameSpi getTargName() throws GSSException;

	GSSCredentialSpi getDelegCred() throws GSSException;

	/** The next token to send; the input token (null at first) has the given length. */
	byte[] initSecContext(InputStream is, int mechTokenSize) throws GSSException;

	byte[] acceptSecContext(InputStream is, int mechTokenSize) throws GSSException;

	int getWrapSizeLimit(int qop, boolean confReq, int maxTokenSize) throws GSSException;

	void wrap(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException;

	byte[] wrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException;

	void unwrap(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException;

	byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException;

	void getMIC(InputStream is, OutputStream os, MessageProp msgProp) throws GSSException;

	byte[] getMIC(byte[] inMsg, int offset, int len, MessageProp msgProp) throws GSSException;

	void verifyMIC(InputStream is, InputStream msgStr, MessageProp msgProp) throws GSSException;

	void verifyMIC(byte[] inTok, int tokOffset, int tokLen, byte[] inMsg, int msgOffset, int msgLen, MessageProp msgProp) throws GSSException;

	byte[] export() throws GSSException;

	void dispose() throws GSSException;
}
