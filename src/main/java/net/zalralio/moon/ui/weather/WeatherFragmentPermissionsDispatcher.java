/*
 * Runs WeatherFragment.refresh only when fine location is granted, asking for it otherwise, and
 * completes the call once the user answers.
 */
package net.zalralio.moon.ui.weather;

import permissions.dispatcher.PermissionUtils;

final class WeatherFragmentPermissionsDispatcher {
    /**
     * Request code that matches the answer back to the refresh request.
     */
    private static final int REQUEST_REFRESH = 0;
    private static final String[] PERMISSION_REFRESH = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    private WeatherFragmentPermissionsDispatcher() {
    }

    static void refreshWithCheck(WeatherFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REFRESH)) {
            target.refresh();
        } else {
            target.requestPermissions(PERMISSION_REFRESH, REQUEST_REFRESH);
        }
    }

    static void onRequestPermissionsResult(WeatherFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REFRESH:
                // On a target SDK below 23, a result arriving while the permission is still
                // missing is ignored.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REFRESH)) {
                    return;
                }
                // Refreshes only when every requested permission was granted; otherwise nothing
                // happens.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.refresh();
                }
                break;
            default:
                break;
        }
    }
}
