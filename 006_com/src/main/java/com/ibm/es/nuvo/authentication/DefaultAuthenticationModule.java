package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.jvm.JvmSupportManager;
import com.ibm.es.nuvo.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Base class for Authentication modules.
 * 
 */
public abstract class DefaultAuthenticationModule implements AuthenticationModule
{
	/**
	 * Gets the default user id.
	 * 
	 * @return the default user id
	 */
    public String getDefaultUserId ()
    {
		// Subclasses may override; isDefaultLogin compares against whatever this returns.
		return "admin";
	}

	/**
	 * Gets the default password.
	 * 
	 * @return the default password
	 */
	public String getDefaultPassword ()
	{
		return "";
	}


	/**
	 * Checks if is default login set.
	 * 
	 * @return true, if is default login set
	 * @throws ExtendedException the extended exception
	 */
	public boolean isDefaultLogin () throws ExtendedException
	{
		// Calling equals on the default values means a null stored password or user id gives false
		// instead of a NullPointerException.
		return getDefaultPassword ().equals (getPassword ()) && getDefaultUserId ().equals (getUserId ());
	}

	/**
	 * Generate password.
	 * 
	 * @param userId the user id
	 * @param seed the seed
	 * @return the string
	 * @throws ExtendedException the extended exception
	 */
	public String generatePassword (String userId, String seed) throws ExtendedException
	{
		String pwd = null;

		try
		{
			SecureRandom secureRandom = JvmSupportManager.getJvmSupportInterface ().getSecureRandom ();
			Random random = new Random ();

			// From a seed
			if (seed != null && seed.length () > 0)
			{
				byte[] seedBytes = seed.getBytes ();
				secureRandom.setSeed (seedBytes);
				// The plain Random is seeded from the first seed byte only, so it fixes just the
				// length; equal seeds give equal lengths.
				random.setSeed (seedBytes[0]);
			}		

			// Either 4 or 5 random bytes before encoding.
			int pwdSize = 4 + random.nextInt (2);
			byte[] randomBytes = new byte[pwdSize];
			secureRandom.nextBytes (randomBytes);

			pwd = Base64.encode (randomBytes);
		}
		catch (Exception e)
		{
			// Any failure, including obtaining the SecureRandom, reaches callers as an
			// ExtendedException.
			throw new ExtendedException (e);
		}

		return pwd;
	}

	/**
	 * Gets the server host name.
	 * 
	 * @return the server host name
	 */
	public String getServerHostName ()
	{
		// HostPortException puts this value, and the port, into its message.
		return null;
	}

	/**
	 * Gets the server port.
	 * 
	 * @return the server port
	 */
	public int getServerPort ()
	{
		return 0;
	}
}
