/*
 * Static client for the snapshot REST service. Each public method pairs a fixed operation name
 * with a parameter object and hands both to _invokeSnapshotService. That method wraps them with
 * the snapshot service name in a ServiceRequest and sends it through the team server client, and
 * results and errors go to the given handler. The nested Params classes are the argument shapes
 * that callers fill in.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSArray;

public class SnapshotClient extends DojoObject {
	public final static class ParamsCreateSnapshot {
		public String jsonValue;
	}

	public final static class ParamsCompareSnapshot {
		public String firstSnapshotId;

		public String secondSnapshotId;

		public String jsonValue;
	}

	public final static class ParamsDeleteSnapshot {
		/**
		 * Several snapshots are named in one request sent by deleteSnapshot.
		 */
		public JSArray<String> snapshotIds;
	}

	public final static class ParamsUpdateSnapshot {
		public String snapshotId;
		public String name;
		public String comment;
		public String type;
		public String stateId;
		public String jsonValue;
	}

	public final static class ParamsGetWorkItemInSnapshot {
		public int workItemId;
		public String typeId;
	}

	public static class ParamsGetSnapshot {
		public String planId;
	}

	/**
	 * Shared by setProcessDate and validateIterationSchedule, so both operations receive the same
	 * fields.
	 */
	public static final class ParamsUpdateIterationSchedule {
		public long rolledUpStartDate;
		public long rolledUpEndDate;
		public String itemId;
		public String stateId;
	}

	/**
	 * Builds the argument from the plan id alone; getSnapshotNamesForPlan sends the same shape
	 * under a different operation name.
	 */
	public static void getSnapshotsForPlan(ServiceResponseHandler<?> responseHandler, String planId) {
		ParamsGetSnapshot args = new ParamsGetSnapshot();
		args.planId = planId;
		_invokeSnapshotService("getSnapshotsForPlan", args, responseHandler);
	}

	public static void createSnapshot(ServiceResponseHandler<?> responseHandler, ParamsCreateSnapshot params) {
		SnapshotClient._invokeSnapshotService("postCreateSnapshot", params, responseHandler);
	}

	public static void deleteSnapshot(ServiceResponseHandler<?> responseHandler, ParamsDeleteSnapshot params) {
		_invokeSnapshotService("postDeleteSnapshots", params, responseHandler);
	}

	public static void updateSnapshot(ServiceResponseHandler<?> responseHandler, ParamsUpdateSnapshot params) {
		_invokeSnapshotService("postUpdateSnapshot", params, responseHandler);
	}

	public static void compareSnapshot(ServiceResponseHandler<?> responseHandler, ParamsCompareSnapshot params) {
		_invokeSnapshotService("postCompareSnapshot", params, responseHandler);
	}
	
	public static void getSnapshotNamesForPlan(ServiceResponseHandler<?> responseHandler, String planId) {
		ParamsGetSnapshot args = new ParamsGetSnapshot();
		args.planId = planId;
		_invokeSnapshotService("getSnapshotNamesForPlan", args, responseHandler);
	}

	/**
	 * Sends the schedule to the postUpdateIterationDates operation; validateIterationSchedule
	 * sends identical parameters to its own operation.
	 */
	public static void setProcessDate(ServiceResponseHandler<?> responseHandler, ParamsUpdateIterationSchedule params) {
		_invokeSnapshotService("postUpdateIterationDates", params, responseHandler);
	}

	public static void validateIterationSchedule(ServiceResponseHandler<?> responseHandler, ParamsUpdateIterationSchedule params) {
		_invokeSnapshotService("getValidateIterationSchedule", params, responseHandler);
	}
	
	public static void getWorkItemInSnapshotOfType(ServiceResponseHandler<?> responseHandler, ParamsGetWorkItemInSnapshot params) {
		_invokeSnapshotService("getWorkItemInSnapshotOfType", params, responseHandler);
	}

	/**
	 * Calls TeamServerClient directly, so these requests bypass ServiceClient's guard and trace
	 * flag.
	 */
	private static void _invokeSnapshotService(String method, Object param, ServiceResponseHandler<?> responseHandler) {
		ServiceRequest request = new ServiceRequest(Services.SNAPSHOT_SVC, method, param);
		TeamServerClient.invokeService(request, responseHandler);
	}
}
