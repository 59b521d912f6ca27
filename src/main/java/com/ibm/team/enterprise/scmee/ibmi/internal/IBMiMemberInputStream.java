/*
 * Presents an IBM i member as a byte stream of text lines. The member is opened on the first read,
 * using the first record format of its file. Each record is then read in turn, decoded from the
 * member CCSID, stripped of trailing spaces, re-encoded in serverEncoding and followed by the
 * platform line separator in that same encoding. Bytes come from a buffer that holds at most one
 * record and is refilled only when empty. close releases the sequential file if it was opened.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400FileRecordDescription;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.RecordFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class IBMiMemberInputStream extends InputStream
{

	/**
	 * Bytes of the platform line separator in serverEncoding, appended after every record.
	 */
	private final List<Byte> newline = new ArrayList<Byte>();

	private final QSYSObjectPathName filePathName;

	private final AS400 as400;

	/**
	 * Stays null until the first read opens the member.
	 */
	private ISequentialFile seqFile;

	/**
	 * Set once readNext returns null; after that the buffer is not refilled.
	 */
	private boolean eof;

	private final int ccsid;
	
	private final String serverEncoding;

	private final List<Byte> buf = new ArrayList<Byte>();

	/**
	 * Create an InputStream buffer for an AS/400 Member.
	 * 
	 * @param as400
	 * @param library
	 * @param file
	 * @param member
	 * @param ccsid
	 * @param serverEncoding is the encoding of the AS/400 Member
	 *            (ie 'CP037')
	 * @throws UnsupportedEncodingException
	 */
	public IBMiMemberInputStream(AS400 as400, String library, String file, String member, int ccsid,
			String serverEncoding) throws UnsupportedEncodingException
	{
		this.as400 = as400;
		this.filePathName = new QSYSObjectPathName(library, file, member, "MBR"); //$NON-NLS-1$
		this.eof = false;
		this.ccsid = ccsid;
		this.serverEncoding = serverEncoding;
		
		final String nl = System.getProperty("line.separator"); //$NON-NLS-1$
		// An unknown encoding name makes getBytes throw UnsupportedEncodingException, so a bad
		// encoding fails at construction rather than on the first read.
		final byte[] nlbyte = nl.getBytes(serverEncoding);
		for (int i = 0; i < nlbyte.length; ++i)
		{
			newline.add(nlbyte[i]);
		}
	}

	/**
	 * Protected factory; subclasses can override it to supply a different ISequentialFile for the
	 * path.
	 */
	protected ISequentialFile createSequentialFile(String path) throws UnsupportedEncodingException
	{
		return new SequentialFileWrapper(as400, path);
	}

	protected RecordFormat getRecordFormat(String path) throws IOException, InterruptedException,
			AS400SecurityException, AS400Exception
	{
		final AS400FileRecordDescription recordDesc = new AS400FileRecordDescription(as400, path);
		final RecordFormat[] formats = recordDesc.retrieveRecordFormat();
		// Only the first record format returned for the file is used.
		return formats[0];
	}

	/**
	 * Open the member for reading
	 * 
	 * @throws IOException
	 */
	private void open() throws IOException
	{
		final String path = filePathName.getPath();
		seqFile = createSequentialFile(path);
		final RecordFormat rf;
		try
		{
			rf = getRecordFormat(path);
			seqFile.setRecordFormat(rf);
			seqFile.open(0, 100, 3);
		}
		catch (Exception e)
		{
			// Any failure while getting the format or opening is rethrown as IOException with the
			// cause kept.
			throw new IOException(e);
		}
	}

	protected String byteArrayToString(byte[] bytes) throws UnsupportedEncodingException
	{
		return CharConverter.byteArrayToString(ccsid, as400, bytes);
	}

	@Override
	public int read() throws IOException
	{
		if (seqFile == null)
		{
			open();
		}

		// One record is read per refill, and only when every byte of the previous record has been
		// consumed.
		if (buf.isEmpty() && !eof)
		{
			try
			{
				final IAS400Record rec = seqFile.readNext();

				if (rec != null)
				{
					// Convert from IBM i CCSID to a string
					final String utfString = trimTrailing(byteArrayToString(rec.getContents()));
					// Convert from string to server encoding bytes
					final byte[] contents = utfString.getBytes(serverEncoding);

					for (int i = 0; i < contents.length; ++i)
					{
						buf.add(contents[i]);
					}

					// For example, a record "AB  " with separator CRLF yields the bytes for A, B,
					// CR, LF in serverEncoding.
					buf.addAll(newline);
				}
				else
				{
					eof = true;
				}
			}
			catch (Exception e)
			{
				throw new IOException(e);
			}
		}

		if (buf.isEmpty())
		{
			return -1;
		}

		// Masking turns the signed byte into 0 to 255, for example byte -15 returns 241, so -1
		// stays reserved for end of stream.
		return buf.remove(0).byteValue() & 0xFF;
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			super.close();
		}
		finally
		{
			// This runs in finally, so the sequential file is closed even if super.close throws.
			if (seqFile != null && seqFile.isOpen())
			{
				try
				{
					seqFile.close();
				}
				catch (Exception e)
				{
					throw new IOException(e);
				}
			}
		}
	}

	/**
	 * Remove trailing spaces from a string.
	 * 
	 * @param s Source string
	 * @return Adjusted string.
	 */
	public static String trimTrailing(final String s)
	{
		if (s == null)
		{
			return null;
		}

		int i = s.length() - 1;
		// Only the space character is trimmed; tabs and other whitespace remain, and an all-space
		// string becomes "".
		while (i >= 0 && s.charAt(i) == ' ')
		{
			i--;
		}

		return i >= 0 ? s.substring(0, i + 1) : ""; //$NON-NLS-1$
	}

}
