/*
 * Creates threads whose names are prefixed with the path of the server's public URI root, so that
 * threads can be told apart by server; the overloads taking a configuration service read that root
 * and pass it to the string overload, which does the parsing.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.service.IBaseServerDescriptionService;

import java.net.URI;

public class ThreadHelper {

	public static Thread createThread(ThreadGroup tg, Runnable r, String name, IBaseServerDescriptionService configurationService)
	{
		name = getThreadNameForURIRoot(name, configurationService);
		return new Thread(tg, r, name);
	}
	
	public static Thread createThread(Runnable r, String name, IBaseServerDescriptionService configurationService)
	{
		// A null thread group lets the Thread constructor choose the group, as it does when no
		// group is given.
		return createThread(null, r, name, configurationService);
	}
	
	public static String getThreadNameForURIRoot(String name, IBaseServerDescriptionService configurationService)
	{
		if (configurationService != null)
		{
			String uriRoot = configurationService.getPublicUriRoot();
			name = getThreadNameForURIRoot(name, uriRoot);
		}
		return name;
	}

	public static String getThreadNameForURIRoot(String name, String uriRoot)
	{
		if (uriRoot != null)
		{
			// Any failure while parsing the root falls to the catch below, and the name is then
			// returned unchanged.
			try
			{
				URI uri = new URI(uriRoot);
				String path = uri.getPath();
				//trim off leading /
				while (path.startsWith("/"))
					path = path.substring(1);
				path = path.trim();
				if (path.length() > 0)
				{
					// Every leading slash is stripped first, so a root whose path is "/ccm" turns
					// the name "Worker" into "ccm: Worker"; an empty path leaves the name as is.
					name = path + ": " + name;
				}
			}
			catch (Throwable t)
			{
				//just use name
			}
		}
		return name;
	
	}
}
