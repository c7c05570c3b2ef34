/*
 * Lists one folder at a time and lets the user walk up and down the tree until Select hands back
 * the folder on screen. showDir fills two lists in the same order: entries holds the File for each
 * row, and rows feeds the adapter. Because of that order, onListItemClick turns a clicked position
 * straight back into a File. currentDir changes only after a folder lists successfully, so a
 * failed open leaves both the title and the rows as they were.
 */
package com.syvitro.emulator.bios.explorer;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitro.emulator.bios.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder picker. Opens at START_PATH and lists the folder shown, only its folders when
 * FORMAT_FILTER holds "showOnlyDirectories". Select (when CAN_SELECT_DIR is true) returns
 * RESULT_OK with the folder shown in RESULT_PATH; Cancel and Back return RESULT_CANCELED.
 */
public class FileDialog extends ListActivity {

    /**
     * Folder whose listing is on screen. Select returns its path, and showDir replaces it only
     * after listFiles succeeds.
     */
    private File currentDir;
    private boolean onlyDirectories;
    /**
     * Has the same order as the adapter rows, so row i is entries.get(i). Index 0 is the parent
     * folder whenever a ".." row exists.
     */
    private final List<File> entries = new ArrayList<File>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog_main);

        String[] filter = getIntent().getStringArrayExtra("FORMAT_FILTER");
        // A missing FORMAT_FILTER shows both files and folders.
        onlyDirectories = filter != null && Arrays.asList(filter).contains("showOnlyDirectories");

        Button selectButton = findViewById(R.id.fdButtonSelect);
        // The button stays disabled unless the caller passes true, because the default is false.
        selectButton.setEnabled(getIntent().getBooleanExtra("CAN_SELECT_DIR", false));
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Puts RESULT_PATH on the intent that started this activity, so the caller gets
                // its own extras back as well.
                getIntent().putExtra("RESULT_PATH", currentDir.getPath());
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        Button cancelButton = findViewById(R.id.fdButtonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        currentDir = new File(getIntent().getStringExtra("START_PATH"));
        showDir(currentDir);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File entry = entries.get(position);
        // files are only shown, not chosen
        if (!entry.isFile()) {
            // A folder deleted since it was listed is not a file either, so it ends up here.
            // listFiles then returns null and the toast keeps the old listing.
            showDir(entry);
        }
    }

    private void showDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory. Returning here
        // leaves currentDir, entries and the adapter unchanged and still in step.
        if (files == null) {
            Toast.makeText(this, R.string.cant_read_folder, Toast.LENGTH_LONG).show();
            return;
        }
        currentDir = dir;
        ((TextView) findViewById(R.id.path)).setText(getString(R.string.location, dir.getPath()));

        entries.clear();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // getParentFile is null at "/", so the root gets no ".." row.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            rows.add(row("..", R.drawable.folder));
        }
        // File sorts by pathname, and every entry shares this folder, so rows come out in name
        // order.
        Arrays.sort(files);
        for (File file : files) {
            boolean isDirectory = file.isDirectory();
            // With onlyDirectories set, a folder holding emu/ and notes.txt lists only "..",
            // "emu".
            if (isDirectory || !onlyDirectories) {
                entries.add(file);
                rows.add(row(file.getName(), isDirectory ? R.drawable.folder : R.drawable.file));
            }
        }
        // The keys "name" and "image" fill each row's text and icon views.
        setListAdapter(new SimpleAdapter(this, rows, R.layout.file_dialog_row,
                new String[]{"name", "image"}, new int[]{R.id.fdrowtext, R.id.fdrowimage}));
    }

    private static Map<String, Object> row(String name, int image) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("name", name);
        row.put("image", image);
        return row;
    }
}
