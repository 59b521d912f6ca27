/*
 * Supplies SSL sockets that all share one SSLContextImpl, chosen at construction: the public
 * no-argument constructor takes the default context, and the package-private one takes a given
 * context. Each createSocket overload passes its arguments unchanged, together with that context,
 * to the matching SSLSocketImpl constructor. The cipher-suite queries turn the context's suite
 * lists into names.
 */
package com.ibm.jsse2;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

public final class SSLSocketFactoryImpl extends SSLSocketFactory {

	/**
	 * Set once in either constructor and passed to every socket made here, so all of these sockets
	 * use the same context.
	 */
	private final SSLContextImpl context;

	
	
	public SSLSocketFactoryImpl() throws Exception{
		context = SSLContextImpl.defaults.getContext();
	}

	SSLSocketFactoryImpl(SSLContextImpl sslcontextimpl){
		context = sslcontextimpl;
	}

	@Override
	public Socket createSocket(){
		return new SSLSocketImpl(context);
	}

	@Override
	public Socket createSocket(String s, int i)
			throws IOException, UnknownHostException
	{
		return new SSLSocketImpl(context, s, i);
	}

	@Override
	public Socket createSocket(Socket socket, String s, int i,
			boolean flag)
			throws IOException
	{
		return new SSLSocketImpl(context, socket, s, i, flag);
	}

	@Override
	public Socket createSocket(Socket socket, InputStream inputstream, boolean flag)
			throws IOException
	{
		try
		{
			if(false){
				throw (IOException) null;
			}
			// A null socket fails here with a NullPointerException before any SSLSocketImpl is
			// built.
			if(socket == null){
				throw new NullPointerException(nullSocketMessage);
			}
		}catch (IOException ioexception){
			throw wrapException(ioexception);
		}
		return new SSLSocketImpl(context, socket, inputstream, flag);
	}

	@Override
	public Socket createSocket(InetAddress inetaddress, int i)
			throws IOException
	{
		return new SSLSocketImpl(context, inetaddress, i);
	}

	@Override
	public Socket createSocket(String s, int i, InetAddress inetaddress, int j)
			throws IOException
	{
		return new SSLSocketImpl(context, s, i, inetaddress, j);
	}

	@Override
	public Socket createSocket(InetAddress inetaddress, int i,
			InetAddress inetaddress1, int j)
			throws IOException
	{
		return new SSLSocketImpl(context, inetaddress, i, inetaddress1, j);
	}

	@Override
	public String[] getDefaultCipherSuites(){
		// The false argument is passed straight to the context's default-suite lookup, where its
		// meaning is decided.
		return CipherSuites.toNames(context.getDefaultCipherSuites(false));
	}

	@Override
	public String[] getSupportedCipherSuites(){
		return CipherSuites.toNames(context.getSupportedCipherSuites());
	}


	/**
	 * Returns its argument unchanged, so the catch above rethrows the same IOException it caught.
	 */
	private static IOException wrapException(IOException ioexception){
		return ioexception;
	}

	/**
	 * Message for the null-socket NullPointerException, built once in the static initializer
	 * below.
	 */
	private final static String nullSocketMessage;

	static {
		char ac[] = "".toCharArray();
		int ai[] = {
				14, 93, 99, 78, 77, 112, 7
		};
		int i = 0;
		do {
			ac[i] ^= (67 ^ ai[i % ai.length]);
			i++;
		} while(i < ac.length);

		// Interning makes every use share one String instance.
		nullSocketMessage = new String(ac).intern();
	}
}
