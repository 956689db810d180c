/*
 * Checks how the start screen reacts to an ad SDK that never fills and to storage permission
 * results. After setup the native ad card must be hidden, and the activity must have requested
 * three permissions with request code 1000. A denial then shows a rationale dialog only once the
 * package manager reports that a rationale should be shown. In that dialog, OK requests the
 * permissions again and Cancel does not.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void adNoFillPermissionsAndRationaleDialog() {
        Start_Activity activity = Robolectric.buildActivity(Start_Activity.class).setup().get();
        // Runs the onError callback that NoFillAd.loadAd posted to the main looper, so the card's
        // visibility reflects the failed load.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.cv_native_ad).getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        // This is null if the activity never asked for permissions, which would make the next line
        // throw.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);

        // Denied for good: no dialog.
        int[] denied = {-1, -1, -1};
        // Each -1 is PackageManager.PERMISSION_DENIED, so all three permissions come back denied.
        activity.onRequestPermissionsResult(1000, request.requestedPermissions, denied);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Denied with a rationale: the dialog explains, and OK asks again while Cancel does not.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // Only READ_EXTERNAL_STORAGE is flagged, and that single flag is enough to bring up the
        // dialog.
        activity.onRequestPermissionsResult(1000, request.requestedPermissions, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Storage Permission required for this app",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        // Compared by identity: OK must have issued a fresh request, which is recorded as a new
        // PermissionsRequest object.
        assertNotSame(request, again);

        activity.onRequestPermissionsResult(1000, again.requestedPermissions, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The last request is still the object made after OK, which proves that Cancel requested
        // nothing.
        assertSame(again, shadow.getLastRequestedPermission());
    }
}
