/*
 * Turns the result Intent of an image pick into a Uri, falling back to saving a returned Bitmap
 * into the media store when the Intent carries no data Uri.
 */
package android.library.base.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 机型兼容工具
 */
public class DeviceCompatibleUtil {

    /**
     * 取相册选图返回的图片Uri。
     * 多数机型放在data.getData()里；有的机型只在extras的"data"里返回Bitmap，这时把它存入媒体库再取其Uri。
     *
     * @return 取不到时为null
     */
    public static Uri getUri(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            return uri;
        }
        Bundle extras = data.getExtras();
        if (extras != null && extras.get("data") instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) extras.get("data");
            // Each call in this branch adds a new picture to the shared gallery. insertImage
            // returns the new item's Uri as a string, or null when the insert fails, which then
            // ends in the null return below.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            if (url != null) {
                return Uri.parse(url);
            }
        }
        return null;
    }
}
