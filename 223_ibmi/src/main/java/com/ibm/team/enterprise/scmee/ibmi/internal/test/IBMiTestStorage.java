/*
 * Test subclass of IBMiFileStorage that counts calls to updateMemberContents in a static counter
 * and otherwise hands each call to its parent.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.team.enterprise.common.common.utils.LoadTracing;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiFileStorage;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.IFileStorage;

import java.io.InputStream;

public class IBMiTestStorage extends IBMiFileStorage
{
	/**
	 * Shared by all instances and never reset here, so a test must zero it before the steps it
	 * measures.
	 */
	public static int UPDATE_MEMBER_CONTENTS_CALLS = 0;

	public IBMiTestStorage(IFileStorage actualStorage, LoadTracing loadTracing)
	{
		super(actualStorage, loadTracing);
	}
	
	@Override
	protected boolean updateMemberContents(InputStream inputStream, String serverEncoding, boolean isBinary) throws FileSystemException
	{
		UPDATE_MEMBER_CONTENTS_CALLS++;
		return super.updateMemberContents(inputStream, serverEncoding, isBinary);
	}
}
