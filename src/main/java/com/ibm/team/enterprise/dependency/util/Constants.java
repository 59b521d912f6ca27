package com.ibm.team.enterprise.dependency.util;

/**
 * The constants that the queries of dependency data share.
 */
public interface Constants {
}
