/*
 * Extracts a zip archive packaged as a classpath resource into a folder on disk and reports
 * success as a boolean. Entries are read in order from one ZipInputStream: each file entry is
 * copied through a fixed buffer into a file of the same relative name, and each directory entry
 * becomes a folder. Any exception during extraction, or an IOException while closing, yields
 * false. The method is synchronized, so concurrent calls run one at a time.
 */
package com.syvitro.emulator.bios;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
    /**
     * Size in bytes of both the read buffer and the output stream's internal buffer.
     */
    static final int BUFFER = 2048;

    /**
     * Extracts the bundled zip resource of the given name into the given folder.
     */
    public static synchronized boolean unzip(final String zipName, final String saveFolderPath) {

        BufferedOutputStream dest = null;
        ZipInputStream zipIn = null;
        ZipEntry zipEntry = null;
        int count;
        try {
            try {
                // A relative resource name resolves against this class's package, so "PlayStation
                // 1 Bios" is looked up as com/syvitro/emulator/bios/resources/PlayStation 1
                // Bios.zip.
                zipIn = new ZipInputStream(Utils.class
                        .getResourceAsStream("resources/" + zipName + ".zip"));

                // getNextEntry positions the stream at the start of the next entry's data, so the
                // read loop below ends with -1 at the end of the current entry, not the end of the
                // archive.
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    // check if zipEntry is directory
                    if (!zipEntry.isDirectory()) {
                        System.out.println("Extracting: " + zipEntry);

                        byte data[] = new byte[BUFFER];
                        // write the file to the disk
                        File decompressedFile = new File(saveFolderPath + File.separator
                                + zipEntry.getName());
                        // An existing file of the same name is deleted and recreated after a 100
                        // ms pause, so each run overwrites earlier output.
                        if (decompressedFile.exists()) {
                            decompressedFile.delete();
                            Thread.sleep(100);
                        }
                        decompressedFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(decompressedFile);
                        dest = new BufferedOutputStream(fos,
                                BUFFER);
                        while ((count = zipIn.read(data, 0,
                                BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        // close the OuputStream
                        dest.flush();
                        dest.close();
                    } else {
                        File decompressedFolder = new File(saveFolderPath + File.separator
                                + zipEntry.getName());
                        // mkdir creates a single level, so a nested folder is created only when
                        // its parent entry appears earlier in the archive.
                        decompressedFolder.mkdir();
                    }
                }


            } catch (Exception e) {
                Log.e(Utils.class.toString(), "Extraction Error Occured", e);
                // Returning here still runs the finally block, which closes the streams.
                return false;
            }

        } finally {
            try {
                if (zipIn != null) {
                    // close ZipinputStream
                    zipIn.close();
                }
                if (dest != null) {
                    // close the OutputStream of an entry that failed before it was closed
                    dest.close();
                }
            } catch (IOException e) {
                Log.e(Utils.class.toString(), "IO Error", e);
                // A close failure in finally returns false, replacing the true that would
                // otherwise be returned.
                return false;
            }
        }
        return true;
    }
}
