/*
 * Walks FileUtil's age-limited list cache through one file under Constants.CACHE_DIR, each step
 * building on the state the last one left. A missing file cannot be opened, a save without refresh
 * leaves fresh content alone, and a save with refresh overwrites it. An outdated file is written
 * over, and delAllFile clears the folder.
 */
package com.inter.sharesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.inter.sharesdk.config.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 30-minute list cache the share screens read before asking the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1800000.
     */
    private static final int AGE = 1800000;

    @Test
    public void cacheKeepsFreshDataUnlessRefreshedAndExpiresAfterThirtyMinutes() throws Exception {
        String path = Constants.CACHE_DIR + File.separator + "hot";
        assertFalse(FileUtil.canOpenFile(path, AGE));

        FileUtil.saveFile(Constants.CACHE_DIR, "hot", list("a"), AGE, false);
        assertTrue(FileUtil.canOpenFile(path, AGE));
        FileUtil.saveFile(Constants.CACHE_DIR, "hot", list("b"), AGE, false);
        assertEquals(list("a"), FileUtil.getFile(path));
        FileUtil.saveFile(Constants.CACHE_DIR, "hot", list("c"), AGE, true);
        assertEquals(list("c"), FileUtil.getFile(path));

        // Backdating the file to AGE plus one second ago makes it older than the limit, so the
        // next non-refresh save is written.
        new File(path).setLastModified(System.currentTimeMillis() - AGE - 1000);
        assertFalse(FileUtil.canOpenFile(path, AGE));
        FileUtil.saveFile(Constants.CACHE_DIR, "hot", list("d"), AGE, false);
        assertEquals(list("d"), FileUtil.getFile(path));

        FileUtil.delAllFile(Constants.CACHE_DIR);
        assertFalse(FileUtil.canOpenFile(path, AGE));
    }

    private static ArrayList<String> list(String s) {
        return new ArrayList<String>(Arrays.asList(s));
    }
}
