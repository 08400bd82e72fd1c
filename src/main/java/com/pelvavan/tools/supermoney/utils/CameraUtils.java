/*
 * Starts the camera app so that it saves a full-size photo into savePath under a random UUID name
 * ending in ".jpg". The path is returned as soon as the intent is sent, before any photo exists,
 * and the caller reads the file after onActivityResult delivers requestCode. An IOException while
 * creating the file yields null. A missing SD card propagates as SDCardNotFoundExcetpion.
 */
package com.pelvavan.tools.supermoney.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvavan.tools.supermoney.utils.SDCardUtils.SDCardNotFoundExcetpion;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class CameraUtils {
    public static String startCamera(Activity activity, int requestCode,
            String savePath) throws SDCardNotFoundExcetpion {
        String imagePath = null;
        try {
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            SDCardUtils.makeSureDirExist(savePath);
            String newFilePath = createFileName();
            File newFile = new File(savePath, newFilePath);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            Uri uri = Uri.fromFile(newFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Per MediaStore, quality 0 asks for low quality and 1 for high.
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            activity.startActivityForResult(openCameraIntent, requestCode);
            imagePath=newFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    private static String createFileName() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString() + ".jpg";
    }

}
