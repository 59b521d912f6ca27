package com.ibm.team.enterprise.metadata.scanner;

/**
 * A general metadata property of a scanned file.
 */
public interface IGeneralProperty {
}
