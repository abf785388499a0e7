/*
 * Runs a two-step chain. onCreate asks the @RuntimePermissions dispatcher for read access, which
 * leads to pickImage and the system picker. onActivityResult keeps the chosen Uri and asks for
 * write access, which leads to cropImage. mPickedImage is the only state shared between the steps
 * and must be set before cropImage runs. Every exit goes through finish, which sets the host
 * activity's result and closes it.
 */
package net.zalralio.moon.ui.photos;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.ConfirmationCallback;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.util.LogHelper;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * Picks an image and crops its centre to a square, written as a PNG file whose Uri is handed
 * back as the activity's result data. Cancelling at any step gives RESULT_CANCELED.
 */
@RuntimePermissions
public class CropFragment extends Fragment {

    private static final String TAG = LogHelper.makeLogTag(CropFragment.class);
    /**
     * Lets onActivityResult ignore results that belong to other requests.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private Uri mPickedImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated fragment does not open the picker a second time.
        if (savedInstanceState == null) {
            CropFragmentPermissionsDispatcher.pickImageWithCheck(this);
        }
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void cropImage() {
        Bitmap image = ImageUtils.getImageResized(getActivity(), mPickedImage);
        // A null bitmap from getImageResized ends the flow as cancelled.
        if (image == null) {
            finish(Activity.RESULT_CANCELED, null);
            return;
        }
        // Centre crop: for 1200x800, side is 800 and the offsets are (1200-800)/2 = 200 and 0.
        // Integer division rounds down, so for 801x800 the x offset is 0 and the extra column is
        // dropped on the right.
        int side = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        // A random UUID gives each crop its own file, so an earlier result is not overwritten.
        File file = new File(getActivity().getExternalCacheDir(), "crop-" + UUID.randomUUID() + ".png");
        // Try-with-resources closes the stream even when writing fails; PNG is lossless, so the
        // quality value 100 has no effect.
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            finish(Activity.RESULT_CANCELED, null);
            return;
        }
        finish(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    void showRationaleForPick(PermissionRequest request) {
        showRationale(R.string.crop_rationale_pick, request);
    }

    void showRationaleForCrop(PermissionRequest request) {
        showRationale(R.string.crop_rationale_crop, request);
    }

    private void showRationale(int messageId, final PermissionRequest request) {
        DialogBuilder.showConfirmationDialog(getActivity(), getString(R.string.crop_rationale_title), getString(messageId), new ConfirmationCallback() {
            @Override
            public void onYes(DialogInterface dialog) {
                request.proceed();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Declining the rationale also ends the flow, so the caller still gets a result.
                request.cancel();
                finish(Activity.RESULT_CANCELED, null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher runs the pending pick or crop only when access is granted; any denied
        // permission ends the whole flow as cancelled.
        CropFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        if (!PermissionUtils.verifyPermissions(grantResults)) {
            finish(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // Needs RESULT_OK and a Uri; a cancelled pick, or a result without data, ends the flow.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            mPickedImage = data.getData();
            CropFragmentPermissionsDispatcher.cropImageWithCheck(this);
        } else {
            finish(Activity.RESULT_CANCELED, null);
        }
    }

    private void finish(int resultCode, Intent data) {
        // The result is set before finishing so the calling activity receives it.
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }
}
