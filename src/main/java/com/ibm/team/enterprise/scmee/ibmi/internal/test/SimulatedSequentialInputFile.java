/*
 * Read side of the simulated sequential file: open creates a reader over the local file in the
 * given charset, and each readNext turns one text line into a fixed-length record whose tail is
 * padded with the charset's space bytes. open must run before readNext or close, since both use
 * the reader it creates.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.team.enterprise.scmee.ibmi.internal.IAS400Record;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SimulatedSequentialInputFile extends SimulatedSequentialFile
{
	private BufferedReader in;
	private final byte[] spaceBytes;

	public SimulatedSequentialInputFile(int reclen, String encoding, File file) throws UnsupportedEncodingException
	{
		super(reclen, encoding, file);
		// Encoded once here because the byte form of a space depends on the charset.
		spaceBytes = " ".getBytes(encoding);
	}
	
	@Override
	public void open(int openType, int blockingFactor, int commitLockLevel) throws IOException
	{
		super.open(openType, blockingFactor, commitLockLevel);

		in = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
	}

	@Override
	public IAS400Record readNext() throws IOException, InterruptedException, AS400SecurityException, AS400Exception
	{
		String line = in.readLine();
		if (line == null)
		{
			return null;
		}
		else
		{
			byte[] lineBytes = line.getBytes(encoding);
			// Length is measured in encoded bytes, not characters; a line exactly recordLength
			// bytes long gets no padding.
			if (lineBytes.length > recordLength)
			{
				throw new IllegalStateException("Line too long: " + line);
			}
			else
			{
				// Example with recordLength 6 and a one-byte space: line "AB" copies 2 bytes, then
				// 4 space bytes fill indexes 2 to 5.
				int idx = 0;
				byte[] bytes = new byte[recordLength];

				for (; idx < lineBytes.length; idx++)
				{
					bytes[idx] = lineBytes[idx];
				}

				// Pad the rest of the record with spaces
				while (idx < recordLength)
				{
					for (int j = 0; j < spaceBytes.length; j++)
					{
						bytes[idx] = spaceBytes[j];
						idx++;
					}
				}

				SimulatedIAS400Record rec = new SimulatedIAS400Record(recordLength);
				rec.setContents(bytes);
				return rec;
			}

		}
	}
	
	@Override
	public void write(IAS400Record[] records) throws IOException
	{
		throw new IllegalStateException("Can't write to a SimulatedSequentialInputFile. Use SimulatedSequentialFile instead.");
	}

	@Override
	public void close() throws IOException, InterruptedException, AS400SecurityException, AS400Exception
	{
		super.close();
		in.close();
	}
}
