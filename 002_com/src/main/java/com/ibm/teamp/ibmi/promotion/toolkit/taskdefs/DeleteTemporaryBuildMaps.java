/*
 * Ant task that sends the text of the promotion info file to the promotion client to delete
 * temporary build maps. With doNotCreateNewThread set to true it makes one blocking call under any
 * connection timeout override, which the finally block restores. Otherwise it starts a request and
 * polls its status by request ID.
 */
package com.ibm.teamp.ibmi.promotion.toolkit.taskdefs;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.enterprise.promotion.client.IPromotionClient;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.Assert;

/**
 * Reads the promotion info file and calls the deleteTemporaryBuildMaps promotion API operation.
 * 
 */
public class DeleteTemporaryBuildMaps extends AbstractTeamBuildTask {

	/**
	 * Set through setPromotionInfoFile and must be non-null before doExecute runs.
	 */
	private File promotionInfoFile;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doExecute() throws Exception {
		
		// Fails with an assertion error before any file read or repository call when the attribute
		// was not given.
		Assert.isNotNull(promotionInfoFile);
			
		String content = Util.fileToString(promotionInfoFile, "UTF-8");
		
		IPromotionClient promotionClient = (IPromotionClient) getTeamRepository().getClientLibrary(IPromotionClient.class);
		boolean doNotCreateNewThread = Boolean.parseBoolean(getProject().getProperty("team.enterprise.promotion.finalizePromotedBuildMaps.doNotCreateNewThread"));
		
		// Stays -1 unless an override was applied, which tells the finally block whether to
		// restore anything.
		int previousConnectionTimeout = -1;
		if (doNotCreateNewThread) {
			int connectionTimeoutOverride = retrieveConnectionTimeoutOverride();
			if (connectionTimeoutOverride > -1) {
				previousConnectionTimeout = getTeamRepository().getConnectionTimeout();
				getTeamRepository().setConnectionTimeout(connectionTimeoutOverride);
			}
		}
		log("Options:", Project.MSG_VERBOSE);
		log("  Donot create new thread=" + doNotCreateNewThread, Project.MSG_VERBOSE);
		log("  Repository connection timeout=" + getTeamRepository().getConnectionTimeout(), Project.MSG_VERBOSE);
		
		try {
			if (doNotCreateNewThread) {
				promotionClient.deleteTemporaryBuildMaps(content, null);
			} else {
				// Poll every 5 seconds, up to maxDelay seconds
				int result = -1;
				// A maxDelay of 60 gives 12 polls. A missing or non-numeric value parses to -1,
				// and -1 / 5 truncates to 0, so it removes the limit, as does any value under 5.
				int maxLoop = parseInt(getProject().getProperty("team.enterprise.promotion.finalizePromotedBuildMaps.maxDelay")) / 5;
				if (maxLoop <= 0) {
					maxLoop = Integer.MAX_VALUE; // Loop forever
				}
				int count = 0;
				String requestId = promotionClient.deleteTemporaryBuildMaps2(content, null);
				// count is compared before it is incremented, so there are at most maxLoop status
				// calls, and the loop stops as soon as a status other than -1 comes back.
				while (result == -1 && count++ < maxLoop) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException inter) {
						// Do nothing
					}
					result = promotionClient.getDeletingTemporaryBuildMapsStatus(requestId);
				}
			}
		} finally {
			if (doNotCreateNewThread && previousConnectionTimeout > -1) {
				// Restore originals
				getTeamRepository().setConnectionTimeout(previousConnectionTimeout);
			}
		}
		
	}
	
	@Override
	protected void collectAntAttributes(List attributes) {
		// We have no Ant attributes
		
	}

	/**
	 * Sets the promotionInfoFile attribute.
	 * @param promotionInfoFile
	 */
	public void setPromotionInfoFile(File promotionInfoFile) {
		this.promotionInfoFile = promotionInfoFile;
	}
	
	private int retrieveConnectionTimeoutOverride() {
		String value = getProject().getProperty("team.enterprise.promotion.connectionTimeoutOverride");
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Returns -1 for null or non-integer text, which the caller treats as no delay limit.
	 */
	private int parseInt(String aString) {
		try {
			if (aString == null) {
				return -1;
			} else {
				return Integer.parseInt(aString);
			}
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

}
