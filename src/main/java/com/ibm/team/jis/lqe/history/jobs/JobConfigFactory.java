/*
 * Builds the built-in set of history job configurations. Each job reads its SPARQL query and its
 * shape from classpath resources named after the job id, beside this class, and gets a
 * DailySchedule covering every WeekDay value. The caller's query and storage partitions are
 * applied to every job.
 */
package com.ibm.team.jis.lqe.history.jobs;

import com.ibm.team.integration.lqe.lib.history.schedule.DailySchedule;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class JobConfigFactory {

	public static List<HistoryJobConfig> getDefaultJobConfigs(String queryPartition, String storagePartition) throws IOException {
		// Fifteen jobs are added; ArrayList grows past the initial capacity as needed.
		List<HistoryJobConfig> configs = new ArrayList<HistoryJobConfig>(13);

		// The id is also the resource base name, so "Date" loads Date.sparql and Date.ttl; the
		// display name comes from the server message bundle.
		configs.add(newJobConfig("HistoryStats", Messages.getServerString("JobConfigFactory.historystats"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("Date", Messages.getServerString("JobConfigFactory.date"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("CrOpenCount", Messages.getServerString("JobConfigFactory.cropen"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("CrCreatedCount", Messages.getServerString("JobConfigFactory.crcreated"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("CrClosedCount", Messages.getServerString("JobConfigFactory.crclosed"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("CrBlocksCount", Messages.getServerString("JobConfigFactory.crblocking"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("ReqNoTcCount", Messages.getServerString("JobConfigFactory.reqnotc"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("ReqNoTerCount", Messages.getServerString("JobConfigFactory.reqnoter"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("ReqOpenCrCount", Messages.getServerString("JobConfigFactory.reqopencr"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("ReqValTcCount", Messages.getServerString("JobConfigFactory.reqvaltc"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("TcInTpCount", Messages.getServerString("JobConfigFactory.tcintp"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("TcInTpStateCount", Messages.getServerString("JobConfigFactory.tcintpstate"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("TcNoTpCount", Messages.getServerString("JobConfigFactory.tcnotp"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("TcStateCount", Messages.getServerString("JobConfigFactory.tcstate"), queryPartition, storagePartition)); //$NON-NLS-1$
		configs.add(newJobConfig("TrCreatedCount", Messages.getServerString("JobConfigFactory.trcreated"), queryPartition, storagePartition)); //$NON-NLS-1$

		return configs;
	}

	/**
	 * Resource names have no leading slash, so getResourceAsStream resolves them in this class's
	 * package; IOUtils.toString reads each stream whole, using the platform's default charset.
	 */
	public static HistoryJobConfig newJobConfig(String id, String name, String queryPartition, String storagePartition) throws IOException{
		// The global configuration and cloudant id are left null, and the DailySchedule lists all
		// values of DailySchedule.WeekDay through EnumSet.allOf.
		return new HistoryJobConfig(
				id,
				name,
				IOUtils.toString(JobConfigFactory.class.getResourceAsStream(id + ".sparql")),
				IOUtils.toString(JobConfigFactory.class.getResourceAsStream(id + ".ttl")),
				queryPartition,
				storagePartition,
				null,
				new DailySchedule(true, 0,0,EnumSet.allOf(DailySchedule.WeekDay.class)),
				null);
	}
}
