package com.ibm.team.workitem.web.mvvm.datamodel.types;

import com.ibm.jdojo.lang.DojoObject;

/**
 * A dummy placeholder of the model type describing approvals.
 * 
 */
public class ApprovalElement extends DojoObject {

}
