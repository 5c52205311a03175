/*
 * Downloads one image over HTTP in the background, optionally shrinks it, and hands its pixels to
 * native code. A task is built with createTask or the two-argument constructor, then started once
 * with start or start(w, h). doInBackground runs downloadBitmap and resizeBitmap on a worker
 * thread. onPostExecute then runs on the UI thread and turns the result into a success or failure
 * callback. Each native callback receives mCallbackPeer unchanged, and cancelForced leads to the
 * cancel callback.
 */
package com.dalritra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.dalritra.gof2d.sys.MyLog;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    public static final String TAG = "ImageDownloadTask";

    /**
     * Target size for resizeBitmap; 0 in either field means the downloaded size is kept.
     */
    int dest_width = 0;
    int dest_height = 0;

    private String url;
    Bitmap destBitmap = null;
    /**
     * Passed back unchanged as the first argument of every native callback.
     */
    int mCallbackPeer = 0;

    public ImageDownloadTask() {

    }

    public ImageDownloadTask(String inUrl,  int peer) {
        url = inUrl;
        mCallbackPeer = peer;
    }

    static ImageDownloadTask createTask(String inUrl, int peer) {
        MyLog.d(TAG, "createTask :" + inUrl);
        return new ImageDownloadTask(inUrl, peer);
    }

    public void start() {
        MyLog.d(TAG, "start :" + url);
        // AsyncTask allows one execute per instance, so starting the same task twice throws
        // IllegalStateException.
        this.execute(url);
    }

    public void start(int inW, int inH) {
        MyLog.d(TAG, "__start :" + url);
        // The size must be set before execute, because the worker thread reads it in resizeBitmap.
        dest_width = inW;
        dest_height = inH;
        this.execute(url);
    }

    public void cancelForced() {
        MyLog.d(TAG, "cancelForced :" + url);
        // cancel(true) may interrupt the download; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        cancel(true);
    }

    @Override
    protected Bitmap doInBackground(String... arg0) {

        return downloadBitmap(arg0[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // If the task was cancelled, the bitmap is discarded and the cancel callback fires. The
        // null bitmap then also reaches the failure callback below.
        if (isCancelled()) {
            bitmap = null;
            onTaskCancelled();
        }

        if (destBitmap != null) {
            destBitmap.recycle();
            destBitmap = null;
        }

        if (bitmap != null) {
            destBitmap = bitmap;
            onCompeletSuccess(bitmap);
        } else {
            onCompleteFail("Error!!");
        }
    }

    @Override
    protected void onCancelled() {
        MyLog.d(TAG, "onCancelled :");
        onTaskCancelled();
    }

    protected Bitmap downloadBitmap(String url) {

        Bitmap _bitmap = null;

        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 yields null, which onPostExecute reports as a failure.
            if (statusCode != HttpStatus.SC_OK) {
                MyLog.d(TAG, "Error :" + statusCode + "while downloading Form " + url);
                return _bitmap;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {

                InputStream inputStream = null;
                try {

                    inputStream = entity.getContent();
                    // decodeStream returns null for data it cannot decode, and resizeBitmap passes
                    // null through unchanged.
                    Bitmap tempBit = BitmapFactory.decodeStream(inputStream);
                    _bitmap = resizeBitmap(tempBit);
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                    // Consumes the rest of the entity even when decoding failed; the client is
                    // closed afterwards in the outer finally.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Any exception, such as an IOException from the request or the stream, aborts the
            // request and yields null.
            getRequest.abort();
            MyLog.d(TAG, "Error :while downloading Form " + url);
            _bitmap = null;
        } finally {
            if (client != null)
                client.close();
        }

        return _bitmap;
    }

    private void onCompeletSuccess(Bitmap bitmap) {
        MyLog.d(TAG, "onCompeletSuccess");
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int bRow = bitmap.getRowBytes();
        // Bytes per pixel, used only for logging: an ARGB_8888 bitmap 64 pixels wide has 256 row
        // bytes, giving 4.
        int bpp = (bRow / bw);

        MyLog.d(TAG, "bitmap info >>bw=" + bw + ", bh=" + bh + ", bRow=" + bRow + ", bytePerPixel=" + bpp);
        int[] pixels;
        // The native side receives one packed ARGB int per pixel, row by row.
        pixels = getBitmapBuffer2(bitmap);

        onResultSuccess(mCallbackPeer, bw, bh, pixels);
    }

    private void onCompleteFail(String errMsg) {
        MyLog.d(TAG, "onCompleteFail :" + errMsg);
        onResultFail(mCallbackPeer, errMsg);
    }

    private void onTaskCancelled() {
        MyLog.d(TAG, "onTaskCancelled");
        onReslutCancelled(mCallbackPeer);
    }

    /*
     * setter & getter
     */

    public void setSize(int inW, int inH) {
        dest_width = inW;
        dest_height = inH;
    }

    public int getDestWidth() {
        return dest_width;
    }

    public int getDestHeight() {
        return dest_height;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return destBitmap;
    }

    /**
     * Returns the raw pixel bytes in the bitmap's own format, bh * bRow bytes long, or null for a
     * null bitmap or a zero size; the download path uses getBitmapBuffer2 instead.
     */
    public byte[] getBitmapBuffer(Bitmap bitmap) {
        ByteBuffer b_buffer;
        b_buffer = null;
        byte[] retArray = null;

        if (bitmap != null) {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            int bRow = bitmap.getRowBytes();

            MyLog.d(TAG, "getBitmapBuffer >>bw=" + bw + ", bh=" + bh + ", bRow=" + bRow);

            if (bw > 0 && bh > 0) {
                b_buffer = ByteBuffer.allocate(bh * bRow);
                b_buffer.rewind();
                bitmap.copyPixelsToBuffer(b_buffer);
                retArray = b_buffer.array();
            } else {
                MyLog.d(TAG, "getBitmapBuffer Error : mBitmap ERROR Size = 0");
            }
        }
        return retArray;
    }

    public int[] getBitmapBuffer2(Bitmap bitmap) {

        int[] arrayB;

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // One int per pixel with a stride of bw, so a 64x64 bitmap gives 4096 ints; the bitmap
        // must not be null.
        arrayB = new int[bw * bh];
        bitmap.getPixels(arrayB, 0, bw, 0, 0, bw, bh);

        return arrayB;
    }

    private Bitmap resizeBitmap(Bitmap inBitmap) {
        Bitmap resizedBitmap = null;

        // The image is only ever shrunk: the original is kept when either target is 0 or not
        // smaller than the source. For a 200x100 source, a 64x64 target scales to 64x64 without
        // keeping the aspect ratio. A 300x50 target keeps 200x100, because 300 >= 200.
        if (dest_width == 0 || dest_height == 0) {
            resizedBitmap = inBitmap;
        } else if (inBitmap == null || dest_width >= inBitmap.getWidth() || dest_height >= inBitmap.getHeight()) {
            resizedBitmap = inBitmap;
        } else {
            resizedBitmap = Bitmap.createScaledBitmap(inBitmap, dest_width, dest_height, true);
        }

        return resizedBitmap;
    }

    /*------------------------------
     	native 함수 영역 
    ------------------------------*/
    private native void onResultSuccess(int peer, int width, int height, int[] pixels);

    private native void onResultFail(int peer, String errMsg);

    private native void onReslutCancelled(int peer);
}
