/*
 * Extracts a zip archive entry by entry into a root folder, creating folders as needed. It refuses
 * any entry whose resolved path lands outside that root.
 */
package com.eldatia.activity.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a downloaded music package. */
public class ZipUtils {

    /** Extracts zipPath into destDir/name (destDir itself when name is empty). */
    public static void unzip(String zipPath, String destDir, String name) throws IOException {
        File root = name == null || name.isEmpty() ? new File(destDir) : new File(destDir, name);
        // The trailing separator keeps a sibling like "music2" from passing a prefix test meant
        // for "music".
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buf = new byte[8192];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File out = new File(root, e.getName());
                // Canonical paths resolve ".." segments, so an entry such as "../x" fails the
                // whole call; files already extracted stay on disk.
                if (!out.getCanonicalPath().startsWith(rootPath)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent always exists as a path, because out sits under root; this covers
                // entries that arrive without their directory entry.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // read returns -1 at the end of the current entry, so the loop copies exactly
                    // one entry.
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
        }
    }
}
