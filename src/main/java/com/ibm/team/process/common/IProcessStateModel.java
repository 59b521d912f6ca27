package com.ibm.team.process.common;

/**
 * The state of the development lines and iterations a process specification declares.
 */
public interface IProcessStateModel {

	IDevelopmentLineState[] getDevelopmentLineStates();
}
