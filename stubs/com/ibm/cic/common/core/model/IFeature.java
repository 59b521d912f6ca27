// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.common.core.model;

/**
 * A part of an offering that can be selected for install.
 */
public interface IFeature {

	IIdentity getIdentity();
}
