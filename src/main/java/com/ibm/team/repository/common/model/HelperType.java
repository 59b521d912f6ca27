package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IHelperType;

/**
 * A kind of helper, named by the name of its class and the namespace URI of its package.
 */
public interface HelperType extends Type, IHelperType {
}
