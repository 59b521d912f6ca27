/*
 * Ant task that deletes temporary build maps, reading the promotion info file named by the
 * team.enterprise.promotionInfo project property. It follows the same two paths as the promotion
 * toolkit task: a blocking call under an optional connection timeout override, or an asynchronous
 * request polled every five seconds by request ID.
 */
package com.ibm.teamz.build.ant.tasks.zos;

import com.ibm.team.enterprise.promotion.client.IPromotionClient;
import com.ibm.teamz.build.ant.internal.utils.ZOS;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.Project;

public class DeleteTemporaryBuildMaps extends AbstractRTCzTeamBuildTask {

	String PROPERTY_PROMOTION_INFO = "team.enterprise.promotionInfo"; //$NON-NLS-N$
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-N$

	@Override
	protected void collectAntAttributes(List attributes) {
		// We have no Ant attributes

	}

	@Override
	protected void doExecute() throws Exception {

		boolean doNotCreateNewThread = Boolean.parseBoolean(getProject().getProperty("team.enterprise.promotion.finalizePromotedBuildMaps.doNotCreateNewThread"));
		// -1 means no override was applied, so the finally block leaves the timeout alone.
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

		String promotionFile = getProject().getProperty(PROPERTY_PROMOTION_INFO);
		// The property must be set, since new File(null) throws NullPointerException.
		File f = new File(promotionFile);

		IPromotionClient fPromotionClient = (IPromotionClient) getTeamRepository().getClientLibrary(IPromotionClient.class);
		String content = ZOS.fileToString(f, UTF_8);

		try {
			if (doNotCreateNewThread) {
				fPromotionClient.deleteTemporaryBuildMaps(content, null);
			} else {
				// Poll every 5 seconds, up to maxDelay seconds
				int result = -1;
				// For example, maxDelay=30 gives 6 polls of 5 seconds. An unset value, a
				// non-numeric value or anything below 5 ends up 0 or less and removes the limit.
				int maxLoop = parseInt(getProject().getProperty("team.enterprise.promotion.finalizePromotedBuildMaps.maxDelay")) / 5;
				if (maxLoop <= 0) {
					maxLoop = Integer.MAX_VALUE; // Loop forever
				}
				int count = 0;
				String requestId = fPromotionClient.deleteTemporaryBuildMaps2(content, null);
				// count is checked before it is incremented, so there are at most maxLoop status
				// calls, and the loop exits as soon as the status differs from -1.
				while (result == -1 && count++ < maxLoop) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException inter) {
						// Do nothing
					}
					result = fPromotionClient.getDeletingTemporaryBuildMapsStatus(requestId);
				}
			}
		} finally {
			if (doNotCreateNewThread && previousConnectionTimeout > -1) {
				// Restore originals
				getTeamRepository().setConnectionTimeout(previousConnectionTimeout);
			}
		}
	}

	/**
	 * Maps null or non-numeric text to -1, so a missing maxDelay falls into the unlimited case.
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
