/*
 * Small UTF-8 file helpers: read a whole file to a string, write or append text, delete a file and
 * extract a zip archive into a directory. Every stream, including the zip file, is closed through
 * j.a, which swallows close errors, so a failed write still releases its handle.
 */
package com.cydenia.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class d {

    // 读取文件内容
    public static String a(final File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // 写入文件, append 为 true 时追加
    public static void a(final File file, final String text, final boolean append) throws IOException {
        final OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            j.a(out);
        }
    }

    /**
     * Returns false both for a null file and when deletion fails.
     */
    public static boolean b(final File file) {
        return file != null && file.delete();
    }

    // 解压 zip 到 dir
    public static void d(final File zip, final File dir) throws IOException {
        final ZipFile zipFile = new ZipFile(zip);
        try {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                final File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created first because an archive may hold a file such as
                // dir/inner.txt without a separate entry for dir.
                file.getParentFile().mkdirs();
                final InputStream in = zipFile.getInputStream(entry);
                try {
                    Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    j.a(in);
                }
            }
        } finally {
            j.a(zipFile);
        }
    }
}
