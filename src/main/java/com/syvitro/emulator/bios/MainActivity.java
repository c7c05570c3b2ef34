/*
 * Lets the user pick a console from a spinner and a target folder, then extracts that console's
 * bundled archive into the folder through Utils.unzip. The spinner listener writes the static
 * SELECTED_CONSOLE, and the save handler reads it. The browse button opens FileDialog, whose
 * result reaches onActivityResult and replaces the static SAVE_DIR_PATH. The save handler then
 * checks that storage is mounted and that the path lies under the external storage root, creates
 * the folder, runs the extraction and reports the outcome through notifyUser.
 */
package com.syvitro.emulator.bios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitro.emulator.bios.explorer.FileDialog;

import java.io.File;

public class MainActivity extends Activity {
	
	// path where the bios will be generated
    public static String SAVE_DIR_PATH = Environment.getExternalStorageDirectory().getPath();
    // selected console
    public static String SELECTED_CONSOLE = "";
    private static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        final TextView pathTextView = findViewById(R.id.dirPath);
        // Shows the starting target folder; onActivityResult refreshes this text after browsing.
        pathTextView.setText(SAVE_DIR_PATH);
// Spinner

        Spinner spinner = findViewById(R.id.consolesSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.console_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                ImageView iv = findViewById(R.id.consoleImg);
                SELECTED_CONSOLE = parent.getItemAtPosition(pos).toString();
                // Labels are compared by exact text with the console_array entries; a label that
                // matches none of these branches leaves the previously shown image in place.
                if ("PlayStation 1 Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.psx);
                } else if ("NeoGeo Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.neogeo);
                } else if ("Game Boy Advance Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.gba);
                } else if ("Gameboy Color Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.gbc);
                } else if ("Sega Game Gear Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.segagamegear);
                } else if ("Sega Genesis Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.segagenesis);
                } else if ("Atari Lynx Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.atari);
                } else if ("Amiga Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.amiga);
                } else if ("Atari Jaguar Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.atarijaguar);
                } else if ("Atari ST Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.atarist);
                } else if ("Panasonic 3DO Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.panasonic3do);
                } else if ("Sega CD Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.segacd);
                } else if ("Sega DreamCast Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.dreamcast);
                } else if ("Sega Saturn Bios".equals(SELECTED_CONSOLE)) {
                    iv.setImageResource(R.drawable.segasaturn);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
//Button        
//Browse
        Button browseButton = findViewById(R.id.browseButton);
        browseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),
                        FileDialog.class);
                // The picker opens at the current target, limited to directories, and sends its
                // choice back as the RESULT_PATH extra to onActivityResult under request code 1.
                intent.putExtra("START_PATH", SAVE_DIR_PATH);
                //can user select directories or not
                intent.putExtra("CAN_SELECT_DIR", true);
                intent.putExtra("FORMAT_FILTER", new String[]{"showOnlyDirectories"});
                startActivityForResult(intent, 1);
            }
        });
//Save
        Button saveButton = findViewById(R.id.downloadButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                // check if external storage is available
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    // Nothing can be written without mounted external storage, so a dialog the
                    // user must dismiss is shown instead.
                    notifyUser(getString(R.string.warning), getString(R.string.error_message_3), true);
                } else {
                    // check if path is valid
                    // SAVE_DIR_PATH should be Environment.getExternalStorageDirectory().getAbsolutePath() or a folder in it
                    String validPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Appending the separator to both sides makes the prefix test match whole path
                    // segments: with root "/sdcard", "/sdcard/Bios/" and "/sdcard/" pass, while
                    // "/sdcardX/" fails.
                    if ((SAVE_DIR_PATH + File.separator).startsWith(validPath + File.separator)) {
                        File saveFolder = new File(SAVE_DIR_PATH);
                        // create the save folder if it doesn't exist
                        if (!saveFolder.exists()) {
                            // mkdir creates only the last path segment and its result is ignored;
                            // if a parent is also missing the folder stays absent, and the unzip
                            // call below then reports failure.
                            saveFolder.mkdir();
                        }
                        // progress
                        ProgressDialog progressDialog = ProgressDialog.show(
                                MainActivity.this, getString(R.string.wait_message), getString(R.string.generate_message), true);
                        // generating the bios
                        boolean success = Utils.unzip(SELECTED_CONSOLE, SAVE_DIR_PATH);
                        // The extraction runs synchronously inside this click handler, and the
                        // dialog is dismissed once Utils.unzip returns, whatever the outcome.
                        progressDialog.dismiss();
                        // user message
                        if (success) {
                            // Both outcomes are shown as toasts, and the success message names the
                            // target folder; only the storage and path checks use dialogs.
                            notifyUser(getString(R.string.info), getString(R.string.success_message) + " " + SAVE_DIR_PATH, false);
                        } else {
                            notifyUser(getString(R.string.error), getString(R.string.error_message_2), false);
                        }
                    } else {
                        notifyUser(getString(R.string.warning), getString(R.string.error_message_1) + " " + Environment.getExternalStorageDirectory().getAbsolutePath(), true);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Only the result code is checked, not requestCode, so any OK result replaces the save
        // path with its RESULT_PATH extra.
        if (resultCode == Activity.RESULT_OK) {
            // Get the file path.
            SAVE_DIR_PATH = data.getStringExtra("RESULT_PATH");
            // Set the file path text box.
            TextView pathTextView = findViewById(R.id.dirPath);
            pathTextView.setText(SAVE_DIR_PATH);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling keeps the previous path and only writes to standard output.
            System.out.println("No directory selected");
        }

    }

    /**
     * With warning true, a dialog shows both title and message and stays until dismissed;
     * otherwise a long toast shows the message alone, so the title is not displayed.
     */
    public void notifyUser(String title, String message, boolean warning) {
        if (warning) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
}
