/*
 * Puts CropFragment's pickImage and cropImage behind runtime storage permissions: read access for
 * picking and write access for cropping. Each WithCheck method runs the action at once if the
 * permission is held. If the system says a rationale is due, it hands the fragment a
 * PermissionRequest to show one. Otherwise it asks for the permission with a request code. The
 * fragment must forward its permission results to onRequestPermissionsResult, which maps the code
 * back to the action and runs it only when the permission was granted.
 */
package net.zalralio.moon.ui.photos;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CropFragmentPermissionsDispatcher {

    /**
     * Request codes link a permission result back to the action that asked for it, so the two
     * codes must differ.
     */
    private static final int REQUEST_PICKIMAGE = 1;

    private static final int REQUEST_CROPIMAGE = 2;

    private static final String[] PERMISSION_PICKIMAGE = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_CROPIMAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private CropFragmentPermissionsDispatcher() {
    }

    static void pickImageWithCheck(CropFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKIMAGE)) {
            target.pickImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_PICKIMAGE)) {
            // In the rationale branch nothing is requested yet, and the fragment decides whether
            // to call proceed on the request object, which then asks for the permission.
            target.showRationaleForPick(new CropFragmentPermissionsDispatcher.PickImagePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_PICKIMAGE, REQUEST_PICKIMAGE);
        }
    }

    static void cropImageWithCheck(CropFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CROPIMAGE)) {
            target.cropImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CROPIMAGE)) {
            target.showRationaleForCrop(new CropFragmentPermissionsDispatcher.CropImagePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_CROPIMAGE, REQUEST_CROPIMAGE);
        }
    }

    static void onRequestPermissionsResult(CropFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PICKIMAGE:
                // For apps targeting below API 23 the permission is checked again directly instead
                // of relying on grant results alone. A missing permission or any denied grant
                // skips pickImage without notice.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKIMAGE))
                        || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.pickImage();
                break;
            case REQUEST_CROPIMAGE:
                // This uses the same rule as the pick case, applied to the write permission before
                // cropImage runs.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CROPIMAGE))
                        || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.cropImage();
                break;
            default:
                break;
        }
    }

    /**
     * The fragment is held weakly so a pending rationale does not keep a destroyed fragment alive,
     * and proceed does nothing once it has been collected.
     */
    private static final class PickImagePermissionRequest implements PermissionRequest {
        private final WeakReference<CropFragment> weakTarget;

        private PickImagePermissionRequest(CropFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            CropFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_PICKIMAGE, REQUEST_PICKIMAGE);
        }

        /**
         * Cancel takes no action, so declining the rationale just leaves the image unpicked.
         */
        @Override
        public void cancel() {
        }
    }

    /**
     * This mirrors PickImagePermissionRequest but asks for the write permission under the crop
     * request code.
     */
    private static final class CropImagePermissionRequest implements PermissionRequest {
        private final WeakReference<CropFragment> weakTarget;

        private CropImagePermissionRequest(CropFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            CropFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CROPIMAGE, REQUEST_CROPIMAGE);
        }

        @Override
        public void cancel() {
        }
    }
}
