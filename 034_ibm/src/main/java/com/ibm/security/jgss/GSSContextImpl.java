package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

public class GSSContextImpl implements GSSContext
{
	private GSSCredentialImpl credentialImpl			= null;
	private GSSCredentialSpi credentialSpi				= null;
	private GSSNameSpi nameSpi							= null;
	private GSSManagerImpl manager						= null;
	private GSSContextSpi contextSpi					= null;
	private ChannelBinding channelBinding				= null;
	private int lifetime								= -1;
	private long startTime								= 0;
	private Oid mech									= null;
	private final Oid defaultMech						= GSSManagerImpl.getDefaultMech();
	private boolean initiator							= true;
	private boolean disposed							= false;
	private final int usageBoth							= 0;
	private final int usageInitiate						= 1;
	private int initState								= usageBoth;
	private static Debug debug							= new Debug();
	private GSSCredential mechCredential				= null;
	private Oid[] negMechs								= null;
	private int initCalls								= 0;

	GSSContextImpl(GSSManagerImpl manager, GSSName name,
				   				   Oid mech,
				   				   GSSCredential credential,
								   int lifetime)
		throws GSSException
	{
		if (mech == null)
			mech = defaultMech;

		init(manager, true, name, mech, credential, lifetime);
	}

	GSSContextImpl(GSSManagerImpl manager, GSSCredential credential)
		throws GSSException
	{
		init(manager, false, null, null, credential, 0);
	}

	GSSContextImpl(GSSManagerImpl manager, byte[] buffer)
		throws GSSException
	{
		I18NException.throwGSSException(GSSException.UNAVAILABLE,
										0,
										strings[46]);
	}

	private void init(GSSManagerImpl manager,
					  		 boolean initiator,
					  		 GSSName name,
					  		 Oid mech,
					  		 GSSCredential credential,
							 int lifetime)
		throws GSSException
	{
		this.manager = manager;

		debug.out(4, new StringBuilder(strings[36]).
							append(initiator ? strings[35] : strings[34]).
							append(strings[33]).
							append((credential != null ? strings[32] : strings[31])).
							toString());

		if (credential == null)
		{
			if (initiator)
			{
				debug.out(4, strings[30]);
				credential = manager.createCredential((GSSName)null,
													  lifetime,
													  mech,
													  usageInitiate);
			}
			else
			{
				debug.out(4, strings[29]);
				credential = manager.createCredential(GSSCredential.ACCEPT_ONLY);
			}

			credentialImpl = (GSSCredentialImpl)credential;
		}
		else
		{
			if (credential instanceof GSSCredentialImpl)
				credentialImpl = (GSSCredentialImpl)credential;
			else
				I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL,
												0,
												strings[28]);

			if (credentialImpl.getName() == null)
				I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL,
												0,
												strings[27]);

			int usage = credentialImpl.getUsage();
			if (initiator && usage == GSSCredential.ACCEPT_ONLY)
				I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL,
												0,
												strings[26]);
			if (!initiator && usage == GSSCredential.INITIATE_ONLY)
				I18NException.throwGSSException(GSSException.DEFECTIVE_CREDENTIAL,
												0,
												strings[25]);
		}

		debug.out(4, new StringBuilder(strings[24]).
							append(credentialImpl.getUsage()).
							toString());

		if (initiator)
		{
			// First try to get an InitSecContext specific credential.
			credentialSpi = credentialImpl.getCred(mech, usageInitiate);

			// If the returned credential if null, try to get an
			// InitAndAcceptSecContext specific credential.
			if (credentialSpi == null)
				credentialSpi = credentialImpl.getCred(mech, usageBoth);

			// If the returned credential is still null, throw an exception.
			if (credentialSpi == null)
				I18NException.throwGSSException(GSSException.NO_CRED,
												0,
												strings[23],
												new String[] {mech.toString()});

			// Check initiator lifetime.
			int initLifetime = credentialSpi.getInitLifetime();
			if (initLifetime <= 0)
				I18NException.throwGSSException(GSSException.CREDENTIALS_EXPIRED,
												0,
												strings[22]);

			this.lifetime = negotiateLifetime(lifetime, initLifetime);

			if (name == null)
				I18NException.throwGSSException(GSSException.BAD_NAME,
												0,
												strings[41]);

			if (name instanceof GSSNameImpl)
				nameSpi = ((GSSNameImpl)name).getMechName(mech);

			// If a mechanism name could not be obtained, obtain it now.
			if (nameSpi == null)
			{
				String nameStr = name.toString();
				Oid nameType = name.getStringNameType();
				GSSNameImpl nameImpl = null;
				debug.out(4, new StringBuilder(strings[40]).
									append(nameStr).
									append(strings[39]).
									append(nameType).
									append(strings[38]).
									append(mech).
									toString());
				if (nameType == null)
				{
					nameImpl = (GSSNameImpl)manager.createName(nameStr,
															   nameType,
															   mech);
				}
				else if (nameType.equals(GSSName.NT_EXPORT_NAME))
				{
					nameImpl = (GSSNameImpl)manager.createName(name.export(),
															   nameType,
															   mech);
				}
				else
				{
					nameImpl = (GSSNameImpl)manager.createName(nameStr,
															   nameType,
															   mech);
				}

				nameSpi = nameImpl.getMechName(mech);
			}

			contextSpi = manager.createMechContext(nameSpi,
												   credentialSpi,
												   this.lifetime,
												   mech);

			// Check that the mechanism to be used is available.
			if (contextSpi == null)
				I18NException.throwGSSException(GSSException.NO_CONTEXT,
												0,
												strings[37],
												new String[] {mech.toString()});

			try { contextSpi.setNegMechs( getNegotiableMechs(credentialImpl), credentialImpl); }
			catch (GSSException e) { }

			initState = usageInitiate;
		}

		this.mech = mech;
		startTime = System.currentTimeMillis()/1000;
		this.initiator = initiator;
	}

	/**
	 * Initiates a security context between the context initiator
	 * and a target peer. When this method is called by the context acceptor,
	 * an exception is thrown.
	 */
	@Override
	public byte[] initSecContext(byte[] buffer,
								 int offset,
								 int len)
		throws GSSException
	{
		// Allocate store for newly generated token.
		ByteArrayOutputStream newTokenStore
			= new ByteArrayOutputStream();

		ByteArrayInputStream inputTokenStream = null;

		if (buffer != null && len > 0)
		{
			// Check that the specified buffer is long enough.
			if (buffer.length - offset < len)
				I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
												0,
												strings[5],
												new Integer[] {
													new Integer(buffer.length),
													new Integer(offset),
													new Integer(len)});

			debug.out(4, new StringBuilder(strings[8]).
								append(len).
								append(strings[7]).
								append(offset).
								append("").toString());
			debug.out(4, buffer);

			// Wrap the buffer in an InputStream.
			inputTokenStream = new ByteArrayInputStream(buffer, offset, len);
		}

		initSecContext(inputTokenStream, newTokenStore);

		if (newTokenStore.size() > 0)
		{
			// Get the newly generated token.
			byte[] newToken = newTokenStore.toByteArray();

			debug.out(4, new StringBuilder(strings[10]).
								  append(newToken.length).
								  toString());

			return newToken;
		}
		else
		{
			debug.out(4, strings[9]);
			return null;
		}
	}

	/**
	 * Initiates a security context between the context initiator
	 * and a target peer. When this method is called by the context acceptor,
	 * an exception is thrown.
	 */
	@Override
	public int initSecContext(InputStream inputTokenStream,
							  OutputStream outputTokenStream)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (!initiator) I18NException.throwGSSException(GSSException.UNAVAILABLE,
														0,
														strings[0]);

		// The buffer which will store the new token upon return.
		byte[] newToken = null;

		// Determine if this is the first call of initSecContext for the
		// context initiator.
		boolean initializing = false;
		synchronized(this) {
			if (initCalls == 0) {
				initCalls++;
				initializing = true;
			}
		}
		debug.out(4, new StringBuilder(strings[21]).
							append(initializing).
							toString());

		if (initializing)
		{
			if (negMechs != null){
				try {	contextSpi.setNegMechs(negMechs, mechCredential); }
				catch (GSSException e) { }
			}

			// Generate the returned token from the context's first call
			// of initSecContext.
			newToken = contextSpi.initSecContext(null, 0);
		}
		else
		{
			// The length of the mechanism token.
			int length = 0;

			// Unless the context mechanism is SPNEGO without RFC 2478
			// behaviour, read and check the context's mechanism
			// OID and mechanism token length.
			if (!GSSUtil.isSpNegoMech(mech) ||
				(GSSUtil.isSpNegoMech(mech) && GSSUtil.is2478Behavior()) ) {

				// Read the supplied token's header.
				TokenHeader header
					= new TokenHeader(inputTokenStream);

				Oid mechId = header.getMechanism();
				if (!mechId.equals(mech))
					I18NException.throwGSSException(GSSException.BAD_MECH,
													0,
													strings[20],
													new String[] {
														mechId.toString(),
														mech.toString()});

				length = header.getMechTokenLen();
			}

			// Pass the inputTokenStream to the context.
			newToken = contextSpi.initSecContext(inputTokenStream, length);
		}

		// If a new token has been generated, return it to the caller.
		if (newToken != null)
		{

			debug.out(4, new StringBuilder(strings[19]).
								  append(newToken.length).
								  toString());

			// Write the newly generated token to the caller's stream.
			if (!initializing && GSSUtil.isSpNegoMech(mech) &&
				(!GSSUtil.isSpNegoMech(mech) || !GSSUtil.is2478Behavior() )) {
				try
				{
					outputTokenStream.write(newToken, 0, newToken.length);
					outputTokenStream.flush();
				}
				catch (Exception e)
				{
					I18NException.throwGSSException(GSSException.FAILURE,
													0,
													strings[18],
													new String[] {e.toString()});
				}
				return newToken.length;
			}
			else {
				// Write a token header.
				TokenHeader header = new TokenHeader(mech, newToken);
				header.asn1Encode(outputTokenStream);
				return header.getEncodedLength();
			}
		}
		else
		{
			debug.out(4, strings[17]);
			return 0;
		}
	}

	/**
	 * Accepts a security context created by a peer
	 * wishing to authenticate itself. When a caller who is not the context acceptor
	 * calls this method, an exception is thrown.
	 */
	@Override
	public byte[] acceptSecContext(byte[] buffer,
								   int offset,
								   int len)
		throws GSSException
	{
			// Check that the supplied buffer is not null.
			if (buffer == null)
				I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
												0,
												strings[6]);

			// Check that the specified buffer is long enough.
			if (buffer.length - offset < len)
				I18NException.throwGSSException(GSSException.DEFECTIVE_TOKEN,
												0,
												strings[5],
												new Integer[] {
													new Integer(buffer.length),
													new Integer(offset),
													new Integer(len)});

			// Wrap the buffer in an InputStream.
			ByteArrayInputStream inputTokenStream
				= new ByteArrayInputStream(buffer, offset, len);

			ByteArrayOutputStream outputTokenStream
				= new ByteArrayOutputStream();

			acceptSecContext(inputTokenStream,	outputTokenStream);

			// Check the state of outputTokenStream.
			if (outputTokenStream.size() > 0)
				return outputTokenStream.toByteArray();
			else
				return null;
	}

	/**
	 * @see org.ietf.jgss.GSSContext#acceptSecContext(java.io.InputStream, java.io.OutputStream)
	 */
	@Override
	public void acceptSecContext(InputStream inputTokenStream, OutputStream outputTokenStream)
		throws GSSException
	{
		// Throw an exception if the caller is not the context acceptor.
		if (initiator) I18NException.throwGSSException(GSSException.UNAVAILABLE,
														0,
														strings[13]);

		// Read the supplied token's header.
		TokenHeader header
			= new TokenHeader(inputTokenStream);

		Oid mechId = header.getMechanism();

		if (initState == usageBoth)
		{
			// Set the context's mechanism and get the acceptor credentials from the
			// credential, based on the mechanism and usage.
			mech = mechId;
			credentialSpi = credentialImpl.getCred(mech, GSSCredential.ACCEPT_ONLY);

			// If a credential could not be obtained for the mechanism,
			// try again searching for an InitAndAcceptSecContext credential.
			if (credentialSpi == null)
				credentialSpi = credentialImpl.getCred(mech, usageBoth);

			// If a credential could not be obtained for the mechanism,
			// throw an exception.
			if (credentialSpi == null)
				I18NException.throwGSSException(GSSException.NO_CRED,
												0,
												strings[23],
												new String[] {mech.toString()});

			// Get the context's acceptor lifetime and
			// compute its actual lifetime for the acceptor.
			int acceptLifetime = credentialSpi.getAcceptLifetime();

			// Check that the credential has not expired.
			if (acceptLifetime <= 0)
				I18NException.throwGSSException(GSSException.CREDENTIALS_EXPIRED,
					0, strings[22]);

			lifetime = negotiateLifetime(0, acceptLifetime);

			// Create the context's SPI now that the mechanism is known.
			contextSpi = manager.createMechContext(credentialSpi,
												   mech,
												   this);

			// Check that the mechanism to be used is available.
			if (contextSpi == null)
				I18NException.throwGSSException(GSSException.NO_CRED,
												0,
												strings[37],
												new String[] {mech.toString()});

			try
			{
				if (negMechs != null )
					contextSpi.setNegMechs( negMechs, mechCredential );
				else
					contextSpi.setNegMechs( getNegotiableMechs(credentialImpl), credentialImpl );
			}
			catch (GSSException e) { }

			try
			{
				// Set the channel binding if one had been set by the caller.
				if (channelBinding != null)
					contextSpi.setChannelBinding(channelBinding);
			}
			catch (GSSException e) { }

			initState = usageInitiate;
		}
		else
		{
			checkValid(false);

			if (!mechId.equals(mech))
				I18NException.throwGSSException(GSSException.BAD_MECH,
												0,
												strings[20],
												new String[] {mechId.toString(), mech.toString()});
		}


		byte[] newToken =
			contextSpi.acceptSecContext(inputTokenStream, header.getMechTokenLen());

		// If a new token has been generated, return it to the caller.
		if (newToken != null)
		{
			// Write the newly generated token to the caller's stream.
			if (!GSSUtil.isSpNegoMech(mech) ||
				(GSSUtil.isSpNegoMech(mech) && GSSUtil.is2478Behavior()) ) {
				// Write a token header.
				TokenHeader tokenHead = new TokenHeader(mechId, newToken);
				tokenHead.asn1Encode(outputTokenStream);
			}
			else {
				try
				{
					outputTokenStream.write(newToken);
					outputTokenStream.flush();
				}
				catch (Exception e)
				{
					I18NException.throwGSSException(GSSException.FAILURE,
													0,
													strings[18],
													new String[] {e.toString()});
				}
			}
		}

	}

	/**
	 * Indicates whether the context has been fully established
	 * for use.
	 */
	@Override
	public boolean isEstablished()
	{
		try
		{
			checkValid(false);
		}
		catch (Exception e)
		{
			return false;
		}

		return contextSpi.isEstablished();
	}

	/**
	 * Frees any resources used by the context.
	 */
	@Override
	public void dispose()
		throws GSSException
	{
		disposed = true;

		if (contextSpi != null)
		{
			contextSpi.dispose();
			contextSpi = null;
		}

		manager			= null;
		mech			= null;
		credentialImpl	= null;
		credentialSpi	= null;
		nameSpi			= null;
		mechCredential  = null;
		negMechs		= null;
	}

	/**
	 * Returns the maximum allowable size of a message to be wrapped
	 * in a token returned from a call to the <i>wrap</i>
	 * method.
	 */
	@Override
	public int getWrapSizeLimit(int qop,
								boolean confReq,
								int outputSizeLimit)
		throws GSSException
	{
		checkValid(false);

		int internalSizeLimit = contextSpi.getWrapSizeLimit(qop,
															confReq,
															outputSizeLimit);

		int headerLen = TokenHeader.computeHeaderLength(mech,
														internalSizeLimit);

		if (outputSizeLimit < headerLen)
			I18NException.throwGSSException(GSSException.FAILURE,
											0,
											strings[45],
											new Object[] {
												new Integer(outputSizeLimit),
												new Integer(headerLen)});

		return outputSizeLimit - headerLen;
	}


	/**
	 * Applies per-message security services over an array of bytes.
	 */
	@Override
	public byte[] wrap(byte[] inputBuf,
					   int offset,
					   int len,
					   MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		return contextSpi.wrap(inputBuf,
							   offset,
							   len,
							   connectProperties);
	}

	/**
	 * @see org.ietf.jgss.GSSContext#wrap(java.io.InputStream, java.io.OutputStream,
	 * org.ietf.jgss.MessageProp)
	 */
	@Override
	public void wrap(InputStream inputBuf,
					 OutputStream outBuf,
					 MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		contextSpi.wrap(inputBuf, outBuf, connectProperties);
	}

	/**
	 * Applies per-message security services over an array of bytes.
	 */
	@Override
	public byte[] unwrap(byte[] inputBuf,
						 int offset,
						 int len,
						 MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		debug.out(9, new StringBuilder(strings[42]).
							 append(len).
							 append(strings[7]).
							 append(offset).
							 append(strings[43]).toString());
		debug.out(9, inputBuf);

		return contextSpi.unwrap(inputBuf,
								 offset,
								 len,
								 connectProperties);
	}

	/**
	 * @see org.ietf.jgss.GSSContext#unwrap(java.io.InputStream, java.io.OutputStream,
	 * org.ietf.jgss.MessageProp)
	 */
	@Override
	public void unwrap(InputStream inputBuf,
					   OutputStream outBuf,
					   MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		contextSpi.unwrap(inputBuf, outBuf, connectProperties);
	}


	/**
	 * Calculates the Message Integrity Code (MIC) over an array of
	 * bytes to be sent to a peer.
	 */
	@Override
	public byte[] getMIC(byte[] inputBytes,
						 int offset,
						 int len,
						 MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		return contextSpi.getMIC(inputBytes,
								 offset,
								 len,
								 connectProperties);
	}

	/**
	 * @see org.ietf.jgss.GSSContext#getMIC(java.io.InputStream, java.io.OutputStream,
	 * org.ietf.jgss.MessageProp)
	 */
	@Override
	public void getMIC(InputStream inputMessageStream,
					   OutputStream outBuf,
					   MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		contextSpi.getMIC(inputMessageStream,outBuf,connectProperties);
	}

	/**
	 * Verifies the Message Integrity Code (MIC) for incoming
	 * array of bytes.
	 */
	@Override
	public void verifyMIC(byte[] inputBytes,
						  int inputBytesOffset,
						  int inputBytesLen,
						  byte[] inputToken,
						  int inputTokenOffset,
						  int inputTokenLen,
						  MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		contextSpi.verifyMIC(inputBytes,
							 inputBytesOffset,
							 inputBytesLen,
							 inputToken,
							 inputTokenOffset,
							 inputTokenLen,
							 connectProperties);
	}

	/**
	 * @see org.ietf.jgss.GSSContext#verifyMIC(java.io.InputStream,
	 * java.io.InputStream,
	 * org.ietf.jgss.MessageProp)
	 */
	@Override
	public void verifyMIC(InputStream inputMessageStream,
						  InputStream inputToken,
						  MessageProp connectProperties)
		throws GSSException
	{
		checkValid(false);

		contextSpi.verifyMIC(inputMessageStream, inputToken,
							 connectProperties);
	}

	@Override
	public byte[] export()
		throws GSSException
	{
		I18NException.throwGSSException(GSSException.UNAVAILABLE,
										0,
										strings[46]);
		return null;
	}

	@Override
	public void requestMutualAuth(boolean state)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestMutualAuth(state);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void requestReplayDet(boolean state)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestReplayDet(state);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void requestSequenceDet(boolean state)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestSequenceDet(state);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void requestCredDeleg(boolean state)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestCredDeleg(state);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void requestAnonymity(boolean state)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestAnonymity(state);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void requestConf(boolean state)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestConf(state);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void requestInteg(boolean state)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestInteg(state);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void requestLifetime(int lifetime)
		throws GSSException
	{
		checkValid(false);

		// Throw an exception if the caller is not the context initiator.
		if (initiator)
			contextSpi.requestLifetime(lifetime);
		else
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[0]);
	}

	@Override
	public void setChannelBinding(ChannelBinding channelBinding)
		throws GSSException
	{
		// Pass the channel-binding information to the mechanism context.
		if (initiator)
			contextSpi.setChannelBinding(channelBinding);

		// Save the channel-binding to be bound later to the newly
		// established context.
		else
			this.channelBinding = channelBinding;
	}

	public void setNegMechs(Oid[] mechs, GSSCredential cred) throws GSSException {

		if (mechs == null || mechs.length == 0)
			I18NException.throwGSSException( GSSException.FAILURE,
										0, strings[12] );

		if ( mechs.length == 1 && mechs[0].equals( GSSManagerImpl.MECH_TYPE_SPNEGO )) {
			return;
		}

		LinkedList temp = new LinkedList();
		Oid[] suppMechOids = null;

		if ( cred == null ) {
			suppMechOids = credentialImpl.getMechs();
		} else {
			suppMechOids = cred.getMechs();
		}

		List mechSet = Arrays.asList(suppMechOids);
		for (int i = 0; i < mechs.length; i++){
			if ( mechSet.contains(mechs[i]) == false)
				I18NException.throwGSSException( GSSException.FAILURE, 0, strings[11]);

			// Build proposed list of mechs to use. Duplicates and SPNEGO not allowed.
			if ( ! mechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO) &&
				true != temp.contains(mechs[i]) ){ temp.addLast(mechs[i]); }
		}

		negMechs = new Oid[temp.size()];
		temp.toArray(negMechs);
		if ( cred != null ){
			mechCredential = cred;
		} else
			mechCredential = credentialImpl;

		return;
	}

	@Override
	public boolean getCredDelegState()
	{
		try
		{
			checkValid(true);
			return contextSpi.getCredDelegState();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public boolean getMutualAuthState()
	{
		try
		{
			checkValid(true);
			return contextSpi.getMutualAuthState();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public boolean getReplayDetState()
	{
		try
		{
			checkValid(true);
			return contextSpi.getReplayDetState();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public boolean getSequenceDetState()
	{
		try
		{
			checkValid(true);
			return contextSpi.getSequenceDetState();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public boolean getAnonymityState()
	{
		try
		{
			checkValid(true);
			return contextSpi.getAnonymityState();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public boolean isTransferable()
		throws GSSException
	{
		checkValid(true);
		return contextSpi.isTransferable();
	}

	@Override
	public boolean isProtReady()
	{
		try
		{
			checkValid(true);
			return contextSpi.isProtReady();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public boolean getConfState()
	{
		try
		{
			checkValid(true);
			return contextSpi.getConfState();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public boolean getIntegState()
	{
		try
		{
			checkValid(true);
			return contextSpi.getIntegState();
		}
		catch (Exception e) { return false; }
	}

	@Override
	public int getLifetime()
	{
		try
		{
			checkValid(true);
			return contextSpi.getLifetime();
		}
		catch (Exception e) { return 0; }
	}

	@Override
	public GSSName getSrcName()
		throws GSSException
	{
		checkValid(true);

		GSSNameSpi nameSpi = contextSpi.getSrcName();

		if (nameSpi == null) I18NException.throwGSSException(GSSException.BAD_NAME,
															 0,
															 strings[4]);

		return manager.createName(nameSpi);
	}

	@Override
	public GSSName getTargName()
		throws GSSException
	{
		checkValid(true);

		GSSNameSpi nameSpi = contextSpi.getTargName();

		if (nameSpi == null) I18NException.throwGSSException(GSSException.BAD_NAME,
															 0,
															 strings[14]);

		return manager.createName(nameSpi);
	}

	@Override
	public Oid getMech()
		throws GSSException
	{
		checkValid(true);

		return contextSpi.getMech();
	}

	public Oid[] getNegMechs(GSSCredential cred ) throws GSSException {

		LinkedList l = null;
		if ( cred == null ) {
			l = getCredentialMechs(credentialImpl);
		}
		else {
			l = getCredentialMechs(cred);
		}
		Oid[] mechs = new Oid[l.size()];
		l.toArray(mechs);
		return mechs;
	}

	@Override
	public GSSCredential getDelegCred()
		throws GSSException
	{
		if (initiator)
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[13]);

		checkValid(true);

		GSSCredentialSpi credSpi = contextSpi.getDelegCred();

		if (credSpi == null)
			return null;
		else
			return manager.wrapCredential(credSpi);
	}

	@Override
	public boolean isInitiator()
		throws GSSException
	{
		if (disposed) I18NException.throwGSSException(GSSException.UNAVAILABLE,
													  0,
													  strings[3]);
		return initiator;
	}

	/**
	 * Indicates whether the context has expired.
	 */
	private boolean isExpired()
	{
		if (getRemainingLifetime() <= 0)
			return true;
		else
			return false;
	}

	/**
	 * Throws a GSSException if this context is unable to process
	 * GSSContextSpi calls.
	 * @param inquiringState
	 *            When true, the check that the context has not expired
	 *            is skipped.
	 */
	private void checkValid(boolean inquiringState)
		throws GSSException
	{
		if (disposed)
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[3]);

		if (contextSpi == null)
			I18NException.throwGSSException(GSSException.UNAVAILABLE,
											0,
											strings[2]);

		if ( ! inquiringState )
		{
			if (isExpired())
				I18NException.throwGSSException(GSSException.CONTEXT_EXPIRED,
												0,
												strings[1]);
		}
	}


	/**
	 * Determines the life time that should be given to a context and its underlying mechanism contexts.
	 * @param desiredLifetime
	 * 			  Desired lifetime in seconds as specified by the caller.
	 * @param credLifetime
	 *            Creator initiator or acceptor credential lifetime in
	 *            seconds.
	 * @return The actual lifetime for the context.
	 */
	private int negotiateLifetime(int desiredLifetime, int credLifetime)
		throws GSSException
	{
		// If the desired lifetime is 0, make it the same as the credential.
		int lifetime;

		if (desiredLifetime == GSSContext.DEFAULT_LIFETIME)
		{
			lifetime = credLifetime;
		}
		else
		{
			if (desiredLifetime < 0)
				I18NException.throwGSSException(GSSException.FAILURE,
												0,
												strings[44]);

			// Use the shorter of the desired and the credential's lifetime.
			lifetime = Math.min(desiredLifetime, credLifetime);
		}

		return lifetime;
	}

	/**
	 * Returns the number of seconds for which this context will
	 * remain valid.
	 */
	private int getRemainingLifetime()
	{
		long endTime;
		if (lifetime == GSSContext.INDEFINITE_LIFETIME)
			return GSSContext.INDEFINITE_LIFETIME;
		endTime = startTime + lifetime - (System.currentTimeMillis()/1000);
		if (endTime < 0)
			endTime = 0;

		return (int)endTime;
	}

	/**
	 * Returns a string describing the state of the context.
	 * @return String
	 */
	@Override
	public String toString() {
		String toString = null;

		try {
			PropertyResource pr = PropertyResource.getGeneralInstance();
			String nullName = pr.getString(strings[62]);
			String credName = nullName;
			if (null != credentialImpl) {
				credName = credentialImpl.getName().toString();
			}
			String targName = nullName;
			GSSName name = null;
			try {
				name = getTargName();
			} catch (Exception e) {
				// Ignore
			}
			if (null != name) {
				targName = name.toString();
			}
			String state = null;
			if (initState == usageInitiate) {
				state = pr.getString(strings[61]);
			} else if (isEstablished()) {
				state = pr.getString(strings[60]);
			} else {
				state = pr.getString(strings[59]);
			}
			String life;
			if (lifetime == GSSContext.INDEFINITE_LIFETIME) {
				life = pr.getString(strings[58]);
			} else if (lifetime > 0) {
				Integer lifeInt = new Integer(lifetime);
				life = pr.getFormattedString(strings[57],
										 new Integer[] { lifeInt });
			} else {
				life = pr.getString(strings[56]);
			}
			String prot = null;
			if (isProtReady()) {
				prot = pr.getString(strings[55]);
			} else {
				prot = pr.getString(strings[54]);
			}

			String yes = pr.getString(strings[53]);
			String no = pr.getString(strings[52]);
			String conf = null;
			if (getConfState()) {
				conf = yes;
			} else {
				conf = no;
			}
			String cd = null;
			if (getCredDelegState()) {
				cd = yes;
			} else {
				cd = no;
			}
			String inte = null;
			if (getIntegState()) {
				inte = yes;
			} else {
				inte = no;
			}
			String ma = null;
			if (getMutualAuthState()) {
				ma = yes;
			} else {
				ma = no;
			}
			String rep = null;
			if (getReplayDetState()) {
				rep = yes;
			} else {
				rep = no;
			}
			String seq = null;
			if (getSequenceDetState()) {
				seq = yes;
			} else {
				seq = no;
			}
			String del = null;
			try {
				GSSCredential cred = getDelegCred();
				if (null != cred) {
					del = cred.toString();
				}
				if (null == del) {
					del = pr.getString(strings[51]);
				}
			} catch (Exception e) {
				del = nullName;
			}
			String s1 = pr.getFormattedString(strings[50],
										  new Object[] { credName, targName,
													 state, life, prot,
													 conf, cd, inte, ma,
													 rep });
			toString = s1 + pr.getFormattedString(strings[49],
											  new Object[] { seq, del });
		} catch (Exception e) {
			debug.out(4, new StringBuilder(strings[48]).
							  append(e.toString()).
							  toString());
			e.printStackTrace();
			toString = strings[47];
		}

		return toString;
	}

	private LinkedList getCredentialMechs(GSSCredential cred)  throws GSSException {

	    LinkedList temp = new LinkedList();

	    Oid[] mechs = null;

		try
		{
			mechs = cred.getMechs();
		}
		catch (GSSException e) { throw e; }

		if ( mechs != null )
		{
			for (int i = 0; i < mechs.length; i++){
				if ( ! mechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO) ){ temp.addLast(mechs[i]); }
			}
		} else
			return temp;

		return temp;
	}

	private Oid[] getNegotiableMechs( GSSCredential cred ) throws GSSException {

	    LinkedList temp = getCredentialMechs(cred);
		Oid[] mechs = null;

		mechs = manager.getMechs();

		// Build proposed list of mechs to use. Duplicates are not allowed.
		if ( mechs != null ){
			for (int i = 0; i < mechs.length; i++){
				if ( ( false == temp.contains(mechs[i]) )  && !mechs[i].equals(GSSManagerImpl.MECH_TYPE_SPNEGO) )
					temp.addLast(mechs[i]);
			}
		}

		mechs = new Oid[temp.size()];
		if (mechs.length > 0)
			temp.toArray(mechs);

		/* Debug the mech list */
	 	if (debug.on(4)) {
			StringBuffer mechList = new StringBuffer();
			mechList.append( strings[15] );

			for ( int i = 0; i < mechs.length; i++ ) {
				mechList.append( strings[16] + mechs[i].toString() + "\n");
			}

			debug.out(4, mechList.toString());
		}
		/* End Debug */

	    return mechs;
	}

	/* String Table */
	private static final String[] strings;
	static {
		// Encoded message texts and resource keys, decoded below.
		String[] tmp = new String[63];
		tmp[0] = "";
		tmp[1] = "";
		tmp[2] = "";
		tmp[3] = "";
		tmp[4] = "";
		tmp[5] = "";
		tmp[6] = "";
		tmp[7] = "";
		tmp[8] = "";
		tmp[9] = "";
		tmp[10] = "";
		tmp[11] = "";
		tmp[12] = "";
		tmp[13] = "";
		tmp[14] = "";
		tmp[15] = "";
		tmp[16] = "";
		tmp[17] = "";
		tmp[18] = "";
		tmp[19] = "";
		tmp[20] = "";
		tmp[21] = "";
		tmp[22] = "";
		tmp[23] = "";
		tmp[24] = "";
		tmp[25] = "";
		tmp[26] = "";
		tmp[27] = "";
		tmp[28] = "";
		tmp[29] = "";
		tmp[30] = "";
		tmp[31] = "";
		tmp[32] = "";
		tmp[33] = "";
		tmp[34] = "";
		tmp[35] = "";
		tmp[36] = "";
		tmp[37] = "";
		tmp[38] = "";
		tmp[39] = "";
		tmp[40] = "";
		tmp[41] = "";
		tmp[42] = "";
		tmp[43] = "";
		tmp[44] = "";
		tmp[45] = "";
		tmp[46] = "";
		tmp[47] = "";
		tmp[48] = "";
		tmp[49] = "";
		tmp[50] = "";
		tmp[51] = "";
		tmp[52] = "";
		tmp[53] = "";
		tmp[54] = "";
		tmp[55] = "";
		tmp[56] = "";
		tmp[57] = "";
		tmp[58] = "";
		tmp[59] = "";
		tmp[60] = "";
		tmp[61] = "";
		tmp[62] = "";
		for (int index = 0; index < tmp.length; index++) {
			char[] chars = tmp[index].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 8;
						break;
					case 1:
						key = 25;
						break;
					case 2:
						key = 69;
						break;
					case 3:
						key = 107;
						break;
					default:
						key = 104;
						break;
				}
				chars[i] = (char)(chars[i] ^ key);
			}
			tmp[index] = (new String(chars)).intern();
		}
		strings = tmp;
	}
	/* End String Table */

}
