/*
 * Exercises FileDialog the way MainActivity launches it from Browse, then feeds the picker's
 * result back into MainActivity. setUp makes two nested folders and a plain file under the storage
 * root before MainActivity starts. The listing shows no plain file, which proves MainActivity asks
 * for folders only. Robolectric does not return activity results on its own, so finish passes the
 * picker's result code and intent to main by hand.
 */
package com.syvitro.emulator.bios.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitro.emulator.bios.MainActivity;
import com.syvitro.emulator.bios.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
    private String root;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // emu/psx gives two levels to walk down. notes.txt is there to check that plain files are
        // left out.
        new File(root, "emu/psx").mkdirs();
        new File(root, "notes.txt").createNewFile();
        MainActivity.SAVE_DIR_PATH = root;
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Browse and starts the picker with the intent that MainActivity sent. */
    private FileDialog browse() {
        main.findViewById(R.id.browseButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FileDialog.class.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume, so onCreate has already filled the list.
        return Robolectric.buildActivity(FileDialog.class, intent).setup().get();
    }

    private static List<String> names(FileDialog dialog) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < dialog.getListAdapter().getCount(); i++) {
            // Each adapter item is a map built by FileDialog.row, with the label under "name".
            names.add((String) ((Map<?, ?>) dialog.getListAdapter().getItem(i)).get("name"));
        }
        return names;
    }

    private static void open(FileDialog dialog, String name) {
        ListView list = dialog.getListView();
        shadowOf(list).performItemClick(names(dialog).indexOf(name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the picker's result back to MainActivity, as Android does. */
    private void finish(FileDialog dialog, int button) {
        dialog.findViewById(button).performClick();
        ShadowActivity picker = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        // Sends the picker's result code and intent on to MainActivity's result handling, as the
        // system would.
        shadowOf(main).receiveResult(new Intent(main, FileDialog.class), picker.getResultCode(), picker.getResultIntent());
    }

    private String dirPath() {
        return ((TextView) main.findViewById(R.id.dirPath)).getText().toString();
    }

    @Test
    public void browseSelectsOpenedFolderAndSaveUsesIt() {
        FileDialog dialog = browse();
        // notes.txt is missing, so MainActivity asked for folders only.
        assertEquals(List.of("..", "emu"), names(dialog));
        open(dialog, "emu");
        open(dialog, "psx");
        finish(dialog, R.id.fdButtonSelect);
        // MainActivity shows the returned RESULT_PATH in dirPath.
        assertEquals(root + "/emu/psx", dirPath());

        main.findViewById(R.id.downloadButton).performClick();
        // The default console, PlayStation 1, extracts psx-bios.txt into the chosen folder.
        assertTrue(new File(root, "emu/psx/psx-bios.txt").exists());
    }

    @Test
    public void cancelKeepsFolder() {
        FileDialog dialog = browse();
        open(dialog, "emu");
        finish(dialog, R.id.fdButtonCancel);
        // Cancel sends no result intent, so dirPath keeps the storage root.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals(root, dirPath());
    }

    @Test
    public void upEntryOpensParentAndRootHasNone() {
        FileDialog dialog = browse();
        open(dialog, "..");
        TextView path = dialog.findViewById(R.id.path);
        // One step up from the storage root is its parent folder.
        assertEquals(dialog.getString(R.string.location, new File(root).getParent()), path.getText().toString());

        // "/" has no parent, so no ".." row is built. With no filter given, files are listed too.
        Intent intent = new Intent().putExtra("START_PATH", "/");
        assertTrue(!names(Robolectric.buildActivity(FileDialog.class, intent).setup().get()).contains(".."));
    }

    @Test
    public void unreadableFolderStaysPut() {
        FileDialog dialog = browse();
        // The folders are deleted after the listing was built, so entries still holds emu. Since
        // emu is not a file, the click calls showDir, where listFiles returns null.
        new File(root, "emu/psx").delete();
        new File(root, "emu").delete();
        open(dialog, "emu");
        assertEquals(dialog.getString(R.string.cant_read_folder), ShadowToast.getTextOfLatestToast());
        // The failed open leaves the old rows in place.
        assertEquals(List.of("..", "emu"), names(dialog));
    }
}
