/*
 * Gives the images folder under the app's internal files folder, as a path a file name can be
 * appended to directly.
 */
package com.solririo.module.base.util;

import com.solririo.module.base.BaseApplication;

import java.io.File;

public class FileUtils {

    /**
     * Folder for saved images, created when missing; the path ends with a separator.
     */
    public static String getImageDirectory() {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "images");
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
