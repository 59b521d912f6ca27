/*
 * Shared helper that prints through SimpleOut only when showing is enabled. It hands out a log
 * list, creating an empty one on first use if none was given.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.tests.util.SimpleOut;

import java.util.ArrayList;
import java.util.List;

public class TestHelper
{
	private SimpleOut logger = new SimpleOut();
	private List<String> fLog;

	private boolean fShowingData = false;

	public TestHelper( List<String> aList, boolean showDataFlag )
	{
		fLog = aList;
		fShowingData = showDataFlag;
	}

	public TestHelper( List<String> aList )
	{
		fLog = aList;
	}

	public TestHelper()
	{ }

	public void showData() {
		fShowingData = true;
	}

	public void print(Object... args) {
		if(fShowingData)
			logger.print( args );
	}


	/**
	 * A list passed to a constructor is returned as is, so entries added by tasks land in the
	 * caller's list.
	 */
	public List<String> log()
	{
		if(fLog == null)
			fLog = new ArrayList<String>();
		return fLog;
	}

}
