/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.ibm.team.serversplit.common.dto;

public class CopyResult {
}
