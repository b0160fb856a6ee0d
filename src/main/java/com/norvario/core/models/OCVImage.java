/*
 * Wraps one image given either as a content Uri or as a Base64 string with raw bytes. getB64Image
 * turns a Uri-backed image into Base64 JPEG on first demand and caches the result, while getBitmap
 * decodes only the stored bytes.
 */
package com.norvario.core.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;

//Custom Class to handle images across the entire library
public class OCVImage implements Serializable {
    /*** Variables ***/
    private Uri filePath;
    private String b64Image = "";
    private byte[] bytes;

    /*** Constructors ***/
    public OCVImage(Uri filePath) {
        this.filePath = filePath;
    }

    public OCVImage(String b64, byte[] bytes){
        this.b64Image = b64;
        this.bytes = bytes;
    }

    /*** Methods ***/
    public String getB64Image(CoordinatorActivity  activity) {
        //If it needs to be converted
        if (activity.isNullOrEmpty(b64Image))
            convertFileToB64(activity);

        // The lazy conversion runs whenever the activity's isNullOrEmpty check reports b64Image as
        // empty. A failed decode is therefore retried on the next call, and until then the
        // unchanged value is returned.
        return b64Image;
    }
    private void convertFileToB64(CoordinatorActivity  activity) {
        try {
            InputStream is = activity.getContentResolver().openInputStream(filePath);
            Bitmap imageInput = BitmapFactory.decodeStream(is);
            if (imageInput == null) {
                OCVLog.e("Image Decode Failed", String.valueOf(filePath));
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encoding as JPEG at quality 100 gives one format whatever the source was;
            // Base64.DEFAULT output includes line breaks.
            imageInput.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            b64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        catch (FileNotFoundException ex) {
            OCVLog.e("File Not Found", ex.toString());
        }
    }
    //region Accessors

    public Uri getFilePath() {
        return filePath;
    }

    /**
     * Decodes from bytes only, so an image built from a Uri has no bytes and this throws
     * NullPointerException.
     */
    public Bitmap getBitmap() {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        return bmp;
    }

    //endregion
    //region Overrides

    @Override
    public boolean equals(Object other) {
        // filePath and bytes are compared by reference and b64Image by content, so equality can
        // change after getB64Image fills in the Base64 string.
        if (!(other instanceof OCVImage )) return false;

        OCVImage that = (OCVImage ) other;

        // Compare the data members and return accordingly
        return ((this.filePath == that.filePath) &&
                (this.bytes == that.bytes) &&
                (this.b64Image.equals(that.b64Image)));
    }

    @Override
    public int hashCode() {
            return (filePath != null ? filePath.hashCode() : 0) * 31 + Arrays.hashCode(bytes);
    }

    //endregion
}
