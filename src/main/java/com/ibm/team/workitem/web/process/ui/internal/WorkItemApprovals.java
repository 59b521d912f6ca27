/*
 * Groups two small value types, one for approval types and one for approval states. Each holds an
 * id, a label and an icon URL, all set once in its constructor and then exposed only through
 * getters.
 */
package com.ibm.team.workitem.web.process.ui.internal;

import com.ibm.jdojo.lang.DojoObject;

public class WorkItemApprovals extends DojoObject {
		public static class ApprovalType extends DojoObject {
			public ApprovalType(String id, String label, String iconURL){
				_approvalId = id;
				_label = label;
				_iconUrl = iconURL;
				
			}
			
			public String 		getApprovalId(){
				return _approvalId;
			}
			
			public String 		getLabel(){
				return _label;
			}
			
			public String 		getIconUrl(){
				return _iconUrl;
			}
			
			private String		_approvalId;
			private String		_label;
			private String      _iconUrl;
		};
		
		public static class ApprovalState extends DojoObject {
			public ApprovalState(String id, String label, String iconURL){
				_stateId = id;
				_label = label;
				_iconUrl = iconURL;
				
			}
			
			/**
			 * Even in the state class this getter is named getApprovalId, and it returns the state
			 * id, so callers read ids the same way from both types.
			 */
			public String 		getApprovalId(){
				return _stateId;
			}
			
			public String 		getLabel(){
				return _label;
			}
			
			public String 		getIconUrl(){
				return _iconUrl;
			}
			
			private String		_stateId;
			private String		_label;
			private String      _iconUrl;
		};
	}
