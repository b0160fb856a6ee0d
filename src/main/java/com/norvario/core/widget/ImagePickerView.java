/*
 * Lets the user take a photo or pick one from the gallery, then hands the result to a
 * ReturnDelegate as an OCVImage. inflate() loads the picker layout and makes this view the click
 * listener for it and its children. onClick dismisses the dialog and starts the camera or gallery
 * activity from mAct with its request code. onActivityResult maps that code back to a URI and then
 * calls mAct.removeDelegate with this view. For the camera, createImageFile must run first so that
 * currentPhotoPath names the file the camera writes into.
 */
package com.norvario.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.FileProvider;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.PermissionCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVImage;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.File;

public class ImagePickerView extends BaseView implements View.OnClickListener {
    /**
     * The two codes must differ so onActivityResult can tell which activity returned.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int PICKER_REQUEST_CODE = 20;

    /**
     * Stays null for the XML and context-only constructors; only the CoordinatorActivity
     * constructor sets it.
     */
    private ReturnDelegate<OCVImage> delegate = null;
    /**
     * Written by createImageFile and read when the camera returns; it is reset to "" if file
     * creation fails.
     */
    private String currentPhotoPath = "";

    public ImagePickerView(Context context) {
        super(context);
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImagePickerView(CoordinatorActivity mAct, ReturnDelegate<OCVImage> delegate) {
        super(mAct);
        this.delegate = delegate;
    }

    @Override
    protected void inflate() {
        inflate(mAct, R.layout.image_picker, this);
        // Routes clicks on any child in the layout to onClick, which then branches on the view id.
        setOnClickRecursive(this, this);
    }

    @Override
    public void onClick(View view) {
        OCVDialog.dismiss();

        if (view.getId() == R.id.image_picker_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File image = createImageFile();
            // If the file could not be created, the camera is not launched; createImageFile has
            // already shown a toast.
            if (image != null) {
                // The authority, package name plus ".provider", must match a FileProvider declared
                // for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(mAct, mAct.getPackageName() + ".provider", image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                mAct.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
        } else if (view.getId() == R.id.image_picker_gallery) {
            try {
                // Exceptions such as having no activity for the intent are only logged; no result
                // will arrive then.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                mAct.startActivityForResult(intent, PICKER_REQUEST_CODE);
            } catch (Exception ex) {
                OCVLog.d("OCV - Gallery Load Error", ex.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unknown codes and cancelled results deliver nothing to the delegate, but still reach
        // removeDelegate below.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The URI is built from the stored path, not from data, because
                        // EXTRA_OUTPUT made the camera write into that file.
                        File imgFile = new File(currentPhotoPath);
                        Uri selectedImageUri = Uri.fromFile(imgFile);
                        delegate.receive(new OCVImage(selectedImageUri));
                    } catch (Exception ex) {
                        mAct.displayToast("There was an issue getting the image from the camera.");
                    }
                }

                break;
            } case PICKER_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        delegate.receive(new OCVImage(uri));
                    } else {
                        delegate.error("Result returned a null data set");
                    }
                }

                break;
            }
        }

        // Runs after every result, whatever the code or result.
        mAct.removeDelegate(this);
    }

    private File createImageFile() {
        File tempFile;
        try {
            // Asks for write-storage permission before touching storage; anything thrown here
            // leads to the catch block.
            mAct.permissionCoordinator.requestPermissionWithForce(PermissionCoordinator.WRITE_STORAGE);

            // createTempFile inserts random characters between prefix and suffix, giving a name
            // like FORM_<millis>_<random>.png.
            String imageFileName = "FORM_" + System.currentTimeMillis() + "_";

            File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            tempFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
            );

            currentPhotoPath = tempFile.getAbsolutePath();
        } catch (Exception ex) {
            OCVLog.d("OCV - Camera Image Error", ex.getMessage());
            tempFile = null;
            // On failure, the path is cleared and null is returned, which onClick treats as "do
            // not launch".
            currentPhotoPath = "";
            mAct.displayToast("Camera permissions denied. Image file could not be created");
        }

        return tempFile;
    }
}
