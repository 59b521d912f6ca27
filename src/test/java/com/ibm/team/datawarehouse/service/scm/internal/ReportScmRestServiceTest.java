package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.scm.IReportScmRestService.ParamsPostSaveStreams;

import org.junit.Test;

public class ReportScmRestServiceTest {

	@Test(expected = IllegalArgumentException.class)
	public void savingStreamsWithUnequalListsIsRefused() throws Exception {
		ParamsPostSaveStreams params = new ParamsPostSaveStreams();
		params.streamItemId = new String[] { "_a", "_b" };
		params.streamName = new String[] { "a", "b" };
		params.streamEnabled = new boolean[] { true };
		new ReportScmRestService().postSaveStreams(params);
	}
}
