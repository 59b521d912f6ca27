package com.ibm.team.enterprise.scmee.ibmi;

import com.ibm.team.enterprise.scmee.common.SCMEEMetadataFactory;

/**
 * IBM i metadata factory
 * 
 */
public class IBMiMetadataFactory extends SCMEEMetadataFactory {

}
