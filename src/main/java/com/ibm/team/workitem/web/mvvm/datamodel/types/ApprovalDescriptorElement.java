package com.ibm.team.workitem.web.mvvm.datamodel.types;

import com.ibm.jdojo.lang.DojoObject;

/**
 * A placeholder of the model type describing approval descriptors.
 */
public class ApprovalDescriptorElement extends DojoObject {

}
