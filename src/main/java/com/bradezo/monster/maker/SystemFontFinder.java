/*
 * Collects the fonts installed on the device by checking three fixed font directories and reading
 * each file's name with one shared TtfNameReader. The map goes from each file's absolute path to
 * its font name, and files that give no name are left out.
 */
package com.bradezo.monster.maker;

import java.io.File;
import java.util.HashMap;

public class SystemFontFinder {

    public static HashMap<String, String> getSystemFontNames() {
        String[] paths = new String[]{"/system/fonts", "/system/font", "/data/fonts"};
        HashMap<String, String> res = new HashMap<>();
        TtfNameReader reader = new TtfNameReader();

        for (String path : paths) {

            File d = new File(path);
            if (d.exists()) {

                File[] files = d.listFiles();

                if(files != null) {
                    for (File f : files) {
                        String fontName = reader.findFontName(f.getAbsolutePath());
                        if (fontName != null) {
                            res.put(f.getAbsolutePath(), fontName);
                        }
                    }
                }
            }
        }

        // When no directory gives a named font, the result is null rather than an empty map.
        return res.isEmpty() ? null : res;
    }

}
