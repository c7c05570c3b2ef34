/*
 * Checks Utils.unzip(name, destination) on fresh TemporaryFolder roots: extraction of nested
 * entries, overwriting an existing file, and failure for an unknown name.
 */
package com.syvitro.emulator.bios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void directoryEntriesBecomeFolders() throws Exception {
        // The "nested" archive puts rom.txt under bios/jp, so those folders must be made before
        // the file is written.
        assertTrue(Utils.unzip("nested", folder.getRoot().getPath()));
        File rom = new File(folder.getRoot(), "bios/jp/rom.txt");
        assertEquals("nested entry\n", new String(Files.readAllBytes(rom.toPath())));
    }

    @Test
    public void existingFileIsReplaced() throws Exception {
        File old = folder.newFile("psx-bios.txt");
        // 4096 zero bytes are longer than the placeholder text. The length check therefore proves
        // the file was cut down rather than overwritten in place.
        Files.write(old.toPath(), new byte[4096]);
        assertTrue(Utils.unzip("PlayStation 1 Bios", folder.getRoot().getPath()));
        assertTrue(new String(Files.readAllBytes(old.toPath())).startsWith("Placeholder for the PlayStation 1 BIOS."));
        assertTrue(old.length() < 4096);
    }

    @Test
    public void missingArchiveFails() {
        assertFalse(Utils.unzip("No Such Console", folder.getRoot().getPath()));
        // A failed lookup must leave the destination empty.
        assertEquals(0, folder.getRoot().list().length);
    }
}
