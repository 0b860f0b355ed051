/*
 * Stand-in for com.alibaba.sdk.android.oss.storage.OSSData (Aliyun OSS Android SDK), not the real
 * library: an upload writes the bytes to a local folder instead of the cloud. The folder is the
 * system property "oss.dir" (default: <java.io.tmpdir>/oss); the object key is the path under it,
 * so "photo/1.png" becomes <oss.dir>/photo/1.png. The bucket name is not part of the path.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OSSData {
    private static final int CHUNK = 8 * 1024;

    private final String objectKey;
    private byte[] data;

    /** The bucket is not used: every bucket shares the one folder. */
    public OSSData(OSSBucket bucket, String objectKey) {
        this.objectKey = objectKey;
    }

    /** The content type is not kept; the file holds only the bytes. */
    public void setData(byte[] data, String contentType) {
        this.data = data;
    }

    /** Stores the data now; throws when there is no data or it cannot be written. */
    public void upload() throws OSSException {
        write(null);
    }

    /**
     * Stores the data on a background thread. The callback is called on that thread: onProgress
     * after each chunk, then onSuccess with the object key, or onFailure.
     */
    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    write(callback);
                } catch (OSSException e) {
                    callback.onFailure(objectKey, e);
                    return;
                }
                callback.onSuccess(objectKey);
            }
        }).start();
    }

    private void write(SaveCallback progress) throws OSSException {
        if (data == null) {
            throw new OSSException("no data to upload for " + objectKey, null);
        }
        File file = new File(storeDir(), objectKey);
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new OSSException("cannot create folder " + parent, null);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                int done = 0;
                do {
                    int n = Math.min(CHUNK, data.length - done);
                    out.write(data, done, n);
                    done += n;
                    if (progress != null) {
                        progress.onProgress(objectKey, done, data.length);
                    }
                } while (done < data.length);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new OSSException("cannot write " + file, e);
        }
    }

    /** The folder of the objects, where the portal stand-in serves them from. */
    public static File storeDir() {
        String dir = System.getProperty("oss.dir");
        if (dir == null || dir.length() == 0) {
            return new File(System.getProperty("java.io.tmpdir"), "oss");
        }
        return new File(dir);
    }
}
