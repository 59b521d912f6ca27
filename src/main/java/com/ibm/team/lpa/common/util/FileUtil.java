package com.ibm.team.lpa.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class to perform simple operations on files.
 */
public class FileUtil {

    /**
     * Copies the content of one file into another, which is created or overwritten.
     */
    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[4096];
                int cnt;
                while ((cnt = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, cnt);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
