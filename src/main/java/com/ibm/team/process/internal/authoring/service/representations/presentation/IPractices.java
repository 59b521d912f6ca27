/*
 * Lets callers read or replace the practice reference array of a representation without knowing
 * its concrete class.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

public interface IPractices
{
  PracticeReferenceRepresentation[] getPractices();
  void setPractices(PracticeReferenceRepresentation[] value);
}
