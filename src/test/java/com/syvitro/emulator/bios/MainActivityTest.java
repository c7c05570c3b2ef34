/*
 * Drives MainActivity through its widgets under Robolectric, using the emulated external storage
 * root as the save folder. The tests read and change the static fields SAVE_DIR_PATH and
 * SELECTED_CONSOLE directly. For that reason setUp resets SAVE_DIR_PATH before each activity
 * starts. After each click or selection the main looper is idled, so queued callbacks run before
 * the assertions. Results are checked through the latest toast or alert dialog.
 */
package com.syvitro.emulator.bios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private String root;

    @Before
    public void setUp() {
        // Reports storage as mounted, so the root is treated as available. The last failure case
        // switches this to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Set before the activity starts, which is why dirPath shows root in the first test.
        MainActivity.SAVE_DIR_PATH = root;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int imageOf(MainActivity activity) {
        ImageView image = activity.findViewById(R.id.consoleImg);
        // The resource id the drawable was created from lets the tests compare it with R.drawable
        // constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void save(MainActivity activity) {
        activity.findViewById(R.id.downloadButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsStorageRootConsolesAndFirstImage() {
        MainActivity activity = start();
        assertEquals(root, ((TextView) activity.findViewById(R.id.dirPath)).getText().toString());
        // The spinner holds 14 consoles, and position 0 is PlayStation 1 with the psx image.
        assertEquals(14, ((Spinner) activity.findViewById(R.id.consolesSpinner)).getCount());
        assertEquals(R.drawable.psx, imageOf(activity));
        assertEquals("PlayStation 1 Bios", MainActivity.SELECTED_CONSOLE);
    }

    @Test
    public void pickingConsoleShowsItsImageAndSelectsIt() {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.consolesSpinner)).setSelection(13);
        // The spinner's selection listener only runs once the looper is idled. Position 13 is the
        // last entry, Sega Saturn.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.segasaturn, imageOf(activity));
        assertEquals("Sega Saturn Bios", MainActivity.SELECTED_CONSOLE);
    }

    @Test
    public void saveExtractsChosenConsoleIntoNewFolder() throws Exception {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.consolesSpinner)).setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        // This folder does not exist yet, so the save must create it before extracting.
        MainActivity.SAVE_DIR_PATH = root + "/bios";
        save(activity);
        // Position 11 extracts segacd-bios.txt, whose text names the console.
        File extracted = new File(root + "/bios/segacd-bios.txt");
        assertTrue(new String(Files.readAllBytes(extracted.toPath())).contains("Sega CD"));
        assertEquals(activity.getString(R.string.success_message) + " " + root + "/bios",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveFailuresAreReported() {
        MainActivity activity = start();
        // An unknown console name makes the archive lookup fail, which is reported as a toast.
        MainActivity.SELECTED_CONSOLE = "No Such Console";
        save(activity);
        assertEquals(activity.getString(R.string.error_message_2), ShadowToast.getTextOfLatestToast());

        // A save path outside the storage root produces an alert naming the root, and nothing is
        // created there. SELECTED_CONSOLE is still unknown here, so this alert shows the path
        // check runs before the archive lookup.
        MainActivity.SAVE_DIR_PATH = "/outside";
        save(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_message_1) + " " + root,
                shadowOf(dialog).getMessage().toString());
        assertFalse(new File("/outside").exists());

        // SAVE_DIR_PATH goes back to root so that only the storage state differs. Removed storage
        // then gives the third alert.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity.SAVE_DIR_PATH = root;
        save(activity);
        assertEquals(activity.getString(R.string.error_message_3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
