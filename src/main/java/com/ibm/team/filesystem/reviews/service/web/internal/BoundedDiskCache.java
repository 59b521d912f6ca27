/*
 * Keeps serializable values as one file each under a root directory, named by a hash of the
 * caller's name, and generates and stores a value on a miss. find turns the name into a file,
 * waits up to a time limit while another thread holds that key, then reads the file or calls the
 * generator, writes the result and trims the directory. lockedValues is both the set of held keys
 * and the monitor: find and purgeOldEntries add a key before touching its file and remove it with
 * notifyAll afterwards.
 */
package com.ibm.team.filesystem.reviews.service.web.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

public class BoundedDiskCache<Value extends Serializable>
{

	/**
	 * Runs while the key is held, so other callers for the same name wait instead of generating it
	 * again.
	 */
	public static interface ICacheValueGenerator<Value extends Serializable>
	{
		public Value generate()
			throws TeamRepositoryException;
	}

	private int MAX_PATH_LEN = 256;

	private final long maxSize;
	private final File root;
	private final HashSet<String> lockedValues = new HashSet<String>();
	private final ClassLoader loader;
	private final Log log;

	public BoundedDiskCache(long maxSize, File root, ClassLoader loader, Log log)
	{
		this.maxSize = maxSize;
		this.root = root;
		this.loader = loader;
		this.log = log;
	}

	/**
	 * Returns null if another caller still holds the key after maxWait milliseconds; with maxWait
	 * 500 and a holder taking 800 ms, this gives up after about 500 ms. A hit refreshes the file's
	 * modification time, which purgeOldEntries treats as its age.
	 */
	@SuppressWarnings("unchecked")
	public Value find(String dangerousName, int maxWait, ICacheValueGenerator<Value> gen)
		throws InterruptedException, IOException, TeamRepositoryException
	{

		File f = makeSafeNameForFilesystem(dangerousName);
		String key = f.getName();

		long until = System.currentTimeMillis() + maxWait;
		synchronized (lockedValues)
		{
			while (lockedValues.contains(key))
			{
				long curWait = until - System.currentTimeMillis();
				if (curWait < 0)
				{
					return null;
				}

				lockedValues.wait(curWait);
			}

			lockedValues.add(key);
		}

		try
		{
			if (f.exists())
			{
				f.setLastModified(System.currentTimeMillis());

				return deserialize(f);
			}

			Value value = gen.generate();

			try
			{
				serializeToCache(f, value);
				purgeOldEntries();
				return value;
			}
			catch (IOException e)
			{
				// A value that cannot be written is still returned; only the caching is lost.
				log.error("Exception serializing " + dangerousName + " (" + f + ")", e);
				return value;
			}
		}
		finally
		{
			synchronized (lockedValues)
			{
				lockedValues.remove(key);
				lockedValues.notifyAll();
			}
		}
	}

	/**
	 * Orders files by modification time followed by name and deletes oldest first until the total
	 * is within maxSize. Keys held by a find are skipped, and a size is subtracted only once the
	 * file is really gone.
	 */
	private void purgeOldEntries()
	{
		TreeMap<String, File> filesSortedByAge = new TreeMap<String, File>();

		long totalSize = 0;

		for (final File candidate : root.listFiles())
		{
			filesSortedByAge.put(candidate.lastModified() + candidate.getName(), candidate);

			totalSize += candidate.length();
		}

		while (totalSize > this.maxSize)
		{
			Map.Entry<String, File> victim = filesSortedByAge.pollFirstEntry();
			if (victim == null)
			{
				return;
			}
			String key = victim.getValue().getName();
			synchronized (lockedValues)
			{
				if (lockedValues.contains(key))
				{
					continue;
				}
				lockedValues.add(key);
			}
			try
			{
				long len = victim.getValue().length();
				victim.getValue().delete();
				if (!victim.getValue().exists())
				{
					totalSize -= len;
				}
			}
			finally
			{
				synchronized (lockedValues)
				{
					lockedValues.remove(key);
					lockedValues.notifyAll();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Value deserialize(File f)
		throws IOException
	{
		// Classes resolve through the supplied loader; an unresolvable class deletes the entry and
		// is rethrown as IOException.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
			{
				return BoundedDiskCache.this.loader.loadClass(desc.getName());
			}
		};
		try
		{
			return (Value) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			log.error("Exception deserializing " + f, e);
			f.delete();
			throw new IOException(e);
		}
		finally
		{
			in.close();
		}
	}

	private void serializeToCache(File f, Value value)
		throws IOException
	{
		// Creates the root directory on first write, so it need not exist at construction.
		root.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		try
		{
			out.writeObject(value);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * SHA-256 digest in Base64 with '/' and '+' replaced gives a single path segment. Falls back
	 * to String.hashCode when the algorithm is missing or root path plus name reaches
	 * MAX_PATH_LEN, where names with equal hashCode share one file.
	 */
	private File makeSafeNameForFilesystem(String key)
	{
		String newKey;
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(key.getBytes());
			byte[] encoded = Base64.encode(messageDigest.digest());
			for (int i = 0; i < encoded.length; i++)
			{
				if (encoded[i] == '/')
				{
					encoded[i] = '_';
				}
				else if (encoded[i] == '+')
				{
					encoded[i] = '=';
				}
			}
			newKey = new String(encoded);
		}
		catch (NoSuchAlgorithmException e)
		{
			newKey = null;
		}

		if (newKey == null)
		{
			log.error("Can't find hash algo");
			newKey = "hash-" + Integer.toString(key.hashCode());
		}
		else if (newKey.length() + root.getAbsolutePath().length() >= MAX_PATH_LEN)
		{
			log.error("Path length too long");
			newKey = "hash-" + Integer.toString(key.hashCode());
		}

		return new File(root, newKey);
	}
}
