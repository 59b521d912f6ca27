/*
 * Integer codes for database status, from 1 to 7, covering success, errors, missing tables and
 * stages of schema creation.
 */
package com.ibm.team.repository.service.internal;

public interface IDbStatusIds {
    public static final int OK_CODE = 1;
    public static final int EXCEPTION_CODE = 2;
    public static final int TABLES_DONT_EXIST_CODE = 3;
    public static final int DB_CREATION_IN_PROGRESS = 4;
    public static final int DB_CREATION_NOT_REQUESTED = 5;
    public static final int DB_CREATION_COMPLETED = 6;
    public static final int DB_PARTIALLY_CREATED = 7;
    
}
