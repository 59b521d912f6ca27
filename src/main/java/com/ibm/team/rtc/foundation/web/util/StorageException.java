/*
 * Thrown by Store when a write exceeds the browser storage quota.
 */
package com.ibm.team.rtc.foundation.web.util;

public class StorageException extends RuntimeException {
}
