package com.ai.ipu.basic.file;

import java.io.File;

/**
 * Stand-in for the IPU framework's file helper: only the path join that the helpers call.
 */
public class FileUtil {

    /** Joins a folder and a file name with one separator between them. */
    public static String connectFilePath(String home, String fileName) {
        return new File(home, fileName).getPath();
    }
}
