package com.ibm.team.enterprise.metadata.scanner;

/**
 * A dependency of a scanned file on another file.
 */
public interface IDependencyProperty {
}
