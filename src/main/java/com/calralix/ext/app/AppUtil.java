/*
 * Prepares app storage and a cached status bar height. InitFromLorsaNixActivity runs
 * MakeBasicFile, which stores the base path in the static local_dir, creates the subfolders and
 * extracts the bundled basic.zip asset into them. Then, like InitActivityTitleBar, it writes the
 * system status bar height into the LORSANIX_SETTING preferences unless a STATUS_HIGHT entry
 * already exists.
 */
package com.calralix.ext.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.calralix.core.jcore.MyBuilderCoreView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppUtil {
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    static String local_dir;
    /**
     * Subfolders created under local_dir before extraction.
     */
    static String[] arrDirs = {"Data", "View", "Image", "Work"};

    public static void InitActivityTitleBar(Activity ma) {
        try {
            SharedPreferences prefs = ma.getSharedPreferences("LORSANIX_SETTING", 0);
            Map<String, ?> keys = prefs.getAll();

            // Any existing STATUS_HIGHT entry, whatever its value, means the height was already
            // stored, so the method returns without writing.
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                String key = entry.getKey();
                if (key.equals("STATUS_HIGHT")) {
                    return;
                }
            }
        } catch (Exception ex) {
        }

        // Reached when the key is absent or reading the preferences threw; the height is measured
        // and committed synchronously.
        SharedPreferences.Editor ed = ma.getSharedPreferences("LORSANIX_SETTING", 0).edit();
        ed.putInt("STATUS_HIGHT", AppUtil.getStatusBarSizeOnCreate(ma));
        ed.commit();
    }

    public static void InitFromLorsaNixActivity(Activity ma)
    {
        MakeBasicFile(ma);

        try {
            SharedPreferences prefs = ma.getSharedPreferences("LORSANIX_SETTING", 0);
            Map<String, ?> keys = prefs.getAll();

            // Same check as in InitActivityTitleBar. MakeBasicFile has already run, so folder
            // creation and extraction happen on every call even when the height is cached.
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                String key = entry.getKey();
                if (key.equals("STATUS_HIGHT")) {
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SharedPreferences.Editor ed = ma.getSharedPreferences("LORSANIX_SETTING", 0).edit();
        ed.putInt("STATUS_HIGHT", AppUtil.getStatusBarSizeOnCreate(ma));
        ed.commit();
    }

    private static void MakeBasicFile(Activity ma) {
        // The activity is handed to Util before local_dir is resolved, then each arrDirs entry
        // becomes a folder.
        Util.SetActivity(ma);

        local_dir = MyBuilderCoreView.GetLocalDir(ma, true);

        for (int i = 0; i < arrDirs.length; i++) {
            File dirs = new File(local_dir + "/" + arrDirs[i]);
            dirs.mkdirs();
        }

        unzip(local_dir + "/", ma); //zip파일 풀기
    }

    private static int getStatusBarSizeOnCreate(final Activity act) {
        // Looks up the platform's status_bar_height dimension; an id of 0 means it is absent,
        // giving 0.
        int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return act.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static void unzip(String path, Activity ma) {
        try {

                /* Open a stream on the ZIP file */
            InputStream fin;
            // The archive is read from the app's assets; a failure to open it ends extraction
            // through the outer catch.
            fin = ma.getAssets().open("basic.zip", AssetManager.ACCESS_BUFFER);
            ZipInputStream zin = new ZipInputStream(fin);

            ZipEntry ze;

                /* Process each entry */
            while ((ze = zin.getNextEntry()) != null) {
                /* Get the entryName of the entry */
                String entryName = ze.getName();
                try {
                    File outputFile = new File(path + entryName);
                    // Entries whose canonical path does not start with path are rejected. The
                    // thrown exception is caught below, so only that entry is skipped.
                    if (!outputFile.getCanonicalPath().startsWith(path)) {
                        throw new SecurityException();
                    }

                    // Files already on disk are never overwritten, so repeated launches only add
                    // missing entries.
                    if (outputFile.exists()) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                          /* if the entry is a directory, make the directory */
                        File dir = new File(path + entryName);
                        dir.mkdirs();
                    } else {
                        // Copies the entry in 4096-byte chunks until read returns -1 at the
                        // entry's end.
                        byte[] buffer = new byte[4096];
                    /* Open output streams */
                        FileOutputStream fout = new FileOutputStream(outputFile);
                        BufferedOutputStream out = new BufferedOutputStream(fout, 4096);

                        int pos = 0;
                        while ((pos = zin.read(buffer, 0, 4096)) != -1) {
                            out.write(buffer, 0, pos);
                        }
                        out.flush();
                        out.close();
                        // Every extracted file gets the same fixed modification time, built from
                        // Date(100, 0, 1).
                        outputFile.setLastModified((new Date(100, 0, 1)).getTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
