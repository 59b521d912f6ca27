/*
 * Nested plain data holders describe the settings of several operation preconditions: required
 * estimates, required approvals, electronic signatures and implied attributes. Each holder with an
 * array field fills it from JSArrays.create() in its constructor, so callers can add entries
 * without first checking for null. Outer holders nest inner ones; for example, a feature lists
 * properties by work item type, and Property is shared by signatures and features.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class PreConditionOperationData extends DojoObject {
	
	public static class RequiredEstimatePreConditionData{
		public Estimates[] estimates;
		
		public RequiredEstimatePreConditionData(){
			this.estimates = JSArrays.create();
		}
	}
	
	public static class Estimates {
		public String workItemType;
		public String workItemTypeCategory;
		public Estimate[] estimate;
		
		public Estimates(){
			this.estimate = JSArrays.create();
		}
	}
	
	public static class Estimate {
		public String id;
	}
	
	public static class RequiredApprovalsPreConditionData {
		public Approval[] approval;
		/**
		 * Unlike the approval array, options is not created by the constructor and stays null
		 * until assigned.
		 */
		public Options options;
		
		public RequiredApprovalsPreConditionData(){
			this.approval = JSArrays.create();
		}
	}
	
	public static class Approval {
		public String workItemType;
		public String approvalState;
		public String approvalType;
		public String stateId;
	}
	
	public static class Options {
		public String onlyIfPresent;
	}
	
	public static class ESignaturePreConditionData {
		public WorkItemType[] workItemType;
		
		public ESignaturePreConditionData(){
			this.workItemType = JSArrays.create();
		}
	}
	
	public static class WorkItemType {
		public String id;
		public Property[] property;
		
		public WorkItemType(){
			this.property = JSArrays.create();
		}
	} 
	
	public static class Property {
		public String id;
	}
	
	public static class ImpliedAttributesOperationData {
		public Features features;
		
		public ImpliedAttributesOperationData() {
			// Features is built at once, so its nested feature array exists as soon as this object
			// does.
			features = new Features();
		}
	}
	
	public static class Features {
		public Feature[] feature;
		
		public Features() {
			
			this.feature = JSArrays.create();
		}
	}
	
	public static class Feature {
		public String id;
		/**
		 * skipIfSameOwner is kept as a String rather than a boolean, like onlyIfPresent in
		 * Options.
		 */
		public String skipIfSameOwner;
		public Properties[] properties;
		public Feature() {
			this.properties = JSArrays.create();
		}
	}
	
	public static class Properties {
		public String workItemType;
		public String workItemTypeCategory;
		public Property[] property;
		public Properties() {
			
			this.property = JSArrays.create();
		}
	}
}
