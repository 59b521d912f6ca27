/*
 * Per-entry callback for ZIPStreamProcessor; returning true counts toward its entry limit.
 */
package com.ibm.team.rmm.client.common.security;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public interface IZIPEntryProcessor {

    public boolean process(ZipInputStream zis, ZipEntry entry);
}
