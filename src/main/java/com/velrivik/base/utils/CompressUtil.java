package com.velrivik.base.utils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressUtil {
    private static final String RN_BUNDLE = "index.android.jsbundle";

    /**
     * Extracts a .tar.gz (a React Native bundle) into a directory beside it, named after it, and
     * returns the directory that holds index.android.jsbundle (the extraction directory when the
     * archive has none). A file that is not a tar.gz throws.
     */
    public static String unCompressArchiveGz(String gzPath) throws IOException {
        File archive = new File(gzPath);
        // This strips one archive suffix: x.tar.gz and x.tgz both give x, and the leftmost match
        // takes .tar.gz whole.
        String name = archive.getName().replaceFirst("(\\.tar\\.gz|\\.tgz|\\.gz)$", "");
        File dir = new File(archive.getParentFile(), name);
        String bundleDir = dir.getAbsolutePath();
        try (InputStream in = new BufferedInputStream(new FileInputStream(archive));
             TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(in))) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) {
                File target = new File(dir, entry.getName());
                // The entry's canonical path must stay inside dir, so a name like ../x is rejected
                // before anything is written. The added separator keeps a sibling such as x2 from
                // passing as inside x.
                String dirPath = dir.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Entry outside extraction directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here because an archive may list a file before, or without,
                // its directory entry.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // tar.read stops at the end of the current entry, so this copies exactly one
                    // file.
                    while ((n = tar.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // When several entries are named index.android.jsbundle, the last one extracted
                // wins.
                if (RN_BUNDLE.equals(target.getName())) {
                    bundleDir = target.getParentFile().getAbsolutePath();
                }
            }
        }
        return bundleDir;
    }
}
