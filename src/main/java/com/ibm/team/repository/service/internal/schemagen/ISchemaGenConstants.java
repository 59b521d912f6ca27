package com.ibm.team.repository.service.internal.schemagen;

/**
 * Marks the classes of schema generation: the generation context of a component and the checks
 * that the database providers run on a new schema. The constants those classes use are declared
 * in the classes themselves.
 */
public interface ISchemaGenConstants {
}
