// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.common.core.model;

/**
 * The identity of an offering or a feature.
 */
public interface IIdentity {

	String getId();
}
