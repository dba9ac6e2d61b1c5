/*
 * Checks LocationActivity's permission and location flow through Located, a subclass that keeps
 * the last location handed to it. The test enables the GPS provider and lets the activity request
 * fine location. It then denies with a rationale due, accepts the explanation dialog and grants.
 * Finally it feeds a simulated fix, expecting it both in the subclass and in AppCache.
 */
package me.pear.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.pear.R;
import me.pear.data.AppCache;
import me.pear.data.models.UserLocation;
import me.pear.network.Backend;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    public static class Located extends LocationActivity {
        /**
         * Package-private so the test can read it directly; null until the first location arrives.
         */
        UserLocation last;

        @Override
        protected void onLocationAvailable(UserLocation userLocation) {
            last = userLocation;
        }
    }

    @Test
    public void aDeniedPermissionIsExplainedAndAskedAgainThenEachFixIsCachedAndHandedOn() {
        Backend.server();
        Application app = RuntimeEnvironment.getApplication();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Located activity = Robolectric.buildActivity(Located.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Object first = shadowOf(activity).getLastRequestedPermission();
        // The request code asserted here is the one onRequestPermissionsResult is called with
        // below.
        assertEquals(117, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With a rationale due, a denial must show the explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(fine[0], true);
        activity.onRequestPermissionsResult(117, fine, new int[]{PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_location_permission), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A different request object after the click shows the permission was asked for again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(fine);
        activity.onRequestPermissionsResult(117, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper delivers the fix before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The same fix must reach onLocationAvailable and the cached last location.
        assertEquals(52.52, activity.last.getLatitude(), 1e-9);
        assertEquals(13.40, AppCache.getLastLocation(app).getLongitude(), 1e-9);
    }
}
