/*
 * Checks that CacheManager leaves no file open after a failed read and a failed write. The read is
 * of a three-byte file that holds no serialized object, and the write is of a plain Object, which
 * is not Serializable. Open descriptors are listed through /proc/self/fd, so the check needs a
 * Linux host.
 */
package com.obvaro.cache;

import com.obvaro.AppTestCase;
import com.obvaro.util.Configure;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CacheManagerTest extends AppTestCase {

    @Test
    public void aCorruptFileAndAnUnserializableObjectLeaveNoFileOpen() throws Exception {
        File file = new File(Configure.getCachePath() + "broken.pro");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertNull(CacheManager.readObject("broken.pro"));
        CacheManager.writeObject(new Object(), "broken.pro");

        StringBuilder open = new StringBuilder();
        // Each entry links to the file it holds open. An entry closed between listing and reading
        // throws and is skipped.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    open.append(Files.readSymbolicLink(fd)).append('\n');
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        // The canonical path is compared because the links resolve to real paths. On failure, the
        // message lists every file still open.
        assertFalse(open.toString(), open.toString().contains(file.getCanonicalPath()));
    }
}
