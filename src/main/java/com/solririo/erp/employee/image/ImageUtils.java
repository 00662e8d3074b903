/*
 * Prepares images for display and upload. It shrinks a local image file into a smaller bitmap
 * chosen by the file's byte size, and writes a bitmap back to disk as JPEG. It also builds OSS
 * image-processing URLs sized to the screen, with a quality level picked from the network type and
 * the session setting. display reads a stored preference and hands a built URL and a placeholder
 * drawable to a GlideImageView, and highQuality is static state that each display call overwrites.
 */
package com.solririo.erp.employee.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sunfusheng.glideimageview.GlideImageView;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.session.SharedPrefs;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseActivity;
import com.solririo.module.base.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Holds the last imagequality preference read by display and is shared by every caller.
     */
    private static boolean highQuality;
    /**
     * Query prefix appended to each image URL; the processing steps follow it, separated by
     * slashes.
     */
    private static String ossStyleSuffix = "?x-oss-process=image/";

    /**
     * Decodes the file twice, once for dimensions only and once at inSampleSize, then rescales to
     * a target taken from the full-size width and height by file-size tier. A 5 MiB 4000x3000 file
     * is decoded at 2000x1500 and returned at 1000x750; a 1.5 MiB 1200x900 file keeps sample 1 and
     * becomes 1000x750.
     */
    public static Bitmap decodeSampledBitmap(String path){
        int width,height,inSample=1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight without
        // allocating pixels, so the returned bitmap is not used.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
        long size = new File(path).length();
        Logger.verbose("size:"+size);
        int scaledWidth=0,scaledHeight=0;
        // Tiers are tested from the largest down, so the first threshold the file length reaches
        // decides both sample size and target.
        if(size >= 1024*1024*4){
            inSample = 2;
            scaledWidth = width/4;
            scaledHeight = height/4;
        }else if(size >= 1024*1024*3){
            inSample = 2;
            scaledWidth = width/3;
            scaledHeight = height/3;
        }else if(size >= 1024*1024*2){
            inSample = 2;
            scaledWidth = width/inSample;
            scaledHeight = height/inSample;
        }else if(size >= 1024*1024){
            scaledWidth = (int) (width/1.2);
            scaledHeight = (int) (height/1.2);
        }else{
            scaledWidth = width;
            scaledHeight = height;
        }
        Logger.verbose("width:"+width+" height:"+height);
        Logger.verbose("width2:"+scaledWidth+" height2:"+scaledHeight);
        options.inJustDecodeBounds = false;

        options.inSampleSize = inSample < 0 ? 1:inSample;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Targets come from the original dimensions, not the sampled ones, so for the 2 MiB tier
        // the target equals the decoded size and the 3 and 4 MiB tiers shrink further.
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

        return bitmap;
    }



    /**
     * Writes the bitmap as JPEG at quality 100, replacing any file at filePath. Returns false only
     * when the file cannot be opened or the flush fails; a failure on close is printed and true is
     * still returned.
     */
    public static boolean saveBitmap(Bitmap bitmap,String filePath){
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }




    /**
     * The URL is built from the network type, the session quality flag, the screen size and
     * platform. Example: a 1080x1920 display on network type 1 with an empty platform gives
     * imageUrl?x-oss-process=image/resize,w_1080,h_1920/quality,Q_80.
     */
    public static String buildOssUrl(BaseActivity context, String imageUrl, int xDimenRes, int yDimenRes, String platform) {
        String style = "quality,Q_";
        // Network type 1 always gets quality 80; on any other type the session's high-quality flag
        // picks 100 or 80.
        if(context.getNetworkType() == 1){
            style += "80";
        }else{
            if(UserSession.getInstance().isImageQualityHigh()){
                style += "100";
            }else{
                style += "80";
            }
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // A non-empty platform adds limit_0 to the resize step and appends a watermark step
        // carrying the platform value.
        if(!TextUtils.isEmpty(platform)){
            return imageUrl+ossStyleSuffix+
                    "resize,limit_0,w_"+width+",h_"+height+"/"+style+
                    "/watermark,image_"+platform;
        }else{
            return imageUrl+ossStyleSuffix+
                    "resize,w_"+width+",h_"+height+"/"+style;
        }
    }

	/**
	 * The view's context must be a BaseActivity, because it is cast to that type for buildOssUrl;
	 * id is the drawable passed to the view along with the URL.
	 */
	public static void display(GlideImageView imageView,String imageUrl,@DrawableRes int id){
        highQuality = SharedPrefs.getBoolean("imagequality", false);
        imageView.a(
                highQuality ?
                        ImageUtils.buildOssUrl((BaseActivity) imageView.getContext(), imageUrl, R.dimen.x100, R.dimen.y100, "") :
                        ImageUtils.buildOssUrl((BaseActivity) imageView.getContext(), imageUrl, R.dimen.x50, R.dimen.y50, ""),
                id);
    }
}
