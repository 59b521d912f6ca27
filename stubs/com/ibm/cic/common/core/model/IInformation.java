// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.common.core.model;

/**
 * What an offering shows a person: its name and its version as text.
 */
public interface IInformation {

	String getName();

	String getVersion();
}
