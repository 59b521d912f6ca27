/*
 * Empty marker interface that declares no methods and imposes no contract on implementers.
 */
package com.ibm.team.process.internal.authoring.common.model;

public interface IModelFactory {

}
