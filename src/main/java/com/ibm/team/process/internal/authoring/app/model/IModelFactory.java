/*
 * Declares an empty interface type with no methods to implement.
 */
package com.ibm.team.process.internal.authoring.app.model;

public interface IModelFactory {
}
