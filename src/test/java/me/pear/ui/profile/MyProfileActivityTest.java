/*
 * Drives the profile screen through Robolectric against the Backend test helpers, both as the
 * signed-in user's own profile and as another user's profile opened from a comparison or a chat.
 * Each test signs in and prepares backend state with the helpers at the bottom (upload, patch). It
 * then calls start, which waits for the pager's adapter as the sign of the first load. Taps,
 * dialog choices and permission results go through slot, click and choose, each of which idles the
 * main looper so the screen's posted work settles before the next step. Results are checked on
 * screen and by reading the user back from the backend with me.
 */
package me.pear.ui.profile;

import static me.pear.network.Backend.me;
import static me.pear.network.Backend.nearby;
import static me.pear.network.Backend.newEmail;
import static me.pear.network.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import me.pear.R;
import me.pear.network.Backend;
import me.pear.network.Backend.Result;
import me.pear.network.actions.ComparisonActions;
import me.pear.network.actions.ImageUploader;
import me.pear.network.actions.MatchesFetcher;
import me.pear.network.actions.UserRepository;
import me.pear.network.models.comparisons.ComparisonResponse;
import me.pear.network.models.matches.MatchesResponse;
import me.pear.network.models.profile.images.upload.UploadSuccessResponse;
import me.pear.network.models.user.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyProfileActivityTest {

    /**
     * The application context, used both to start screens and to call the backend helpers and
     * storage as the app would.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start; each test works on the latest screen it started.
     */
    private MyProfileActivity activity;

    @Test
    public void theOwnProfileShowsNameAgeAndDescriptionFromTheBackend() {
        // Kept so the second sign-in below uses the same account.
        String email = newEmail("ann");
        signIn(context, email);
        User update = new User();
        update.setAge(31);
        update.setDescription("Likes long walks");
        // Age and description are written straight to the backend, not through the screen, so the
        // screen has to read them back.
        patch(update);
        // name and age show as the sign-in cached them
        signIn(context, email);

        start(null);

        assertEquals("Ann", text(R.id.profile_info_name_text));
        assertEquals("31", text(R.id.profile_info_age_text));
        assertEquals("Likes long walks", text(R.id.profile_description_edit));
        // The own profile offers five photo slots although the new user has uploaded none.
        assertEquals(5, activity.viewPager.getAdapter().getCount());
        // Distance and the more menu show only on someone else's profile; the own one shows the
        // settings button instead.
        assertEquals(View.GONE, activity.userDistanceText.getVisibility());
        assertEquals(View.GONE, activity.more.getVisibility());
        assertEquals(View.VISIBLE, activity.settings.getVisibility());
    }

    @Test
    public void savingTheDescriptionPatchesTheUserAndCancelRestoresIt() {
        signIn(context, newEmail("ann"));
        start(null);
        EditText edit = activity.userDescriptionEdit;

        // The leading and trailing spaces check that saving trims: the backend receives "Reads a
        // lot". Any change to the text brings up the save and cancel layout.
        edit.setText("  Reads a lot ");
        assertEquals(View.VISIBLE, activity.editLayout.getVisibility());
        click(R.id.profile_save_button);
        // Saving is asynchronous; the default layout coming back marks the backend's answer.
        Backend.waitFor(() -> activity.defaultLayout.getVisibility() == View.VISIBLE);
        assertEquals("Reads a lot", me(context).getDescription());

        edit.setText("Never mind");
        // Cancel puts back the last saved text and hides the edit layout without patching, so the
        // backend keeps the earlier description.
        click(R.id.profile_cancel_button);
        assertEquals("Reads a lot", edit.getText().toString());
        assertEquals(View.GONE, activity.editLayout.getVisibility());
        assertEquals("Reads a lot", me(context).getDescription());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptySlotTakesAPickedPhotoCroppedToASquareOfAtMost1080() throws IOException {
        signIn(context, newEmail("ann"));
        // With camera and storage already granted, tapping a slot opens the picker chooser instead
        // of asking for permissions.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(null);
        ShadowActivity profile = shadowOf(activity);

        ImageView slot = slot(0);
        Intent chooser = profile.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A 1600×1200 picture is larger than 1080 on both sides, so it must come back shrunk to a
        // 1080×1080 square.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2BB5A0);
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = profile.getNextStartedActivityForResult().intent;
        // The crop screen from the cropping library runs for real, and its result code and intent
        // are handed back to the profile as if it had returned.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        clickButton(cropper, "Crop");
        profile.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The slot's drawable appears only after the upload finishes, so the backend then holds
        // the new image.
        Backend.waitFor(() -> slot.getDrawable() != null);
        String url = me(context).getImages().get(0).getUrl();
        Bitmap stored;
        // Downloads the stored image by its url to check the size that reached the backend, not
        // just what the slot shows.
        try (InputStream in = new URL(url).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertEquals(1080, stored.getWidth());
        assertEquals(1080, stored.getHeight());
        assertEquals(View.VISIBLE, slot.getVisibility());
    }

    @Test
    public void aPhotoCanBeDeletedOnlyWhileAnotherIsUploaded() throws IOException {
        signIn(context, newEmail("ann"));
        // Both photos are uploaded before the screen starts, so it loads them together.
        upload(0);
        upload(1);
        start(null);

        slot(0);
        MaterialDialog options = latestDialog();
        // With two photos the options dialog has two items; item 1 is chosen here as the delete
        // action.
        assertEquals(2, options.getItems().size());
        options.onItemSelected(options, new View(activity), 1, null, false);
        // the screen has the backend's answer once its "deleting" dialog closes
        MaterialDialog deleting = latestDialog();
        // Polls until the deleting dialog has closed; only then is the backend checked for a
        // single image left.
        Backend.waitFor(() -> !deleting.isShowing());
        assertEquals(1, me(context).getImages().size());

        slot(1);
        // With one photo left its options drop to a single item, so the last photo cannot be
        // deleted.
        assertEquals(1, latestDialog().getItems().size());
    }

    @Test
    public void aDeniedCameraPermissionAsksAgainOrSaysPhotosNeedIt() {
        signIn(context, newEmail("ann"));
        start(null);
        ShadowActivity profile = shadowOf(activity);
        // Both requested permissions are answered as denied.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        slot(0);
        ShadowActivity.PermissionsRequest request = profile.getLastRequestedPermission();
        // The screen must ask with request code 4, because the results below are fed back under
        // that code.
        assertEquals(4, request.requestCode);
        // With a rationale allowed, a denial shows the explanation dialog, and its positive button
        // asks again, which leaves a new request object.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(4, request.requestedPermissions, denied);
        MaterialDialog rationale = latestDialog();
        assertEquals(context.getString(R.string.dialog_image_permissions), rationale.getContentView().getText().toString());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotSame(request, profile.getLastRequestedPermission());

        // Once the system would show no rationale, a further denial only tells that photos need
        // the permissions.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(4, request.requestedPermissions, denied);
        assertEquals(context.getString(R.string.dialog_permissions_denied), latestDialog().getContentView().getText().toString());
    }

    @Test
    public void anotherUsersProfileFromAComparisonShowsDistanceHidesEditingAndReports() {
        // Two users 0.1 degree of latitude apart, which is about 11 km, the distance the profile
        // shows.
        User bob = nearby(context, "bob", -39.9, 120);
        nearby(context, "ann", -40, 120);
        // Permissions are granted so that a tap that started the photo picker would do so at once
        // and be caught by the loop below.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Result<ComparisonResponse> pair = new Result<>();
        ComparisonActions.fetchComparisons(context, pair);
        // The first user of the fetched comparison must be bob, whose data the profile below is
        // opened with.
        User shown = pair.ok().getComparisonUsers().get(0);
        assertEquals(bob.getId(), shown.getId());

        Intent intent = intent(shown).putExtra("me.pear.StartedFromComparison", true);
        start(intent);

        assertEquals(context.getString(R.string.profile_distance, "11"), text(R.id.profile_info_distance_text));
        assertEquals(View.GONE, activity.userDescriptionEdit.getVisibility());
        assertEquals(View.GONE, activity.settings.getVisibility());
        // Someone else's profile has one page here, not the five slots of the own profile.
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        slot(0);
        // Drains every started activity; none may be the chooser, so tapping another user's photo
        // never starts picking one.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }

        // The more menu's first item reports; its confirmation, then the response dialog's OK,
        // finish the screen.
        click(R.id.profile_more_button);
        choose(0);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The response title appears only after the backend has answered the report.
        Backend.waitFor(() -> latestDialog().getTitleView().getText().toString()
                .equals(context.getString(R.string.dialog_response_title)));
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        ComparisonActions.fetchComparisons(context, pair = new Result<>());
        // Once reported, bob no longer appears in a fresh comparison.
        assertTrue(pair.ok().getComparisonUsers().stream().noneMatch(user -> user.getId().equals(bob.getId())));
    }

    @Test
    public void unmatchingFromAProfileOpenedFromTheChatEndsTheMatchAndTellsTheChat() {
        User bob = signIn(context, newEmail("bob"));
        User ann = signIn(context, newEmail("ann"));
        // Each chooses the other, signing in as each in turn, which makes a match; the app ends
        // signed in as ann.
        Backend.choose(context, bob);
        signIn(context, bob.getEmail());
        Backend.choose(context, ann);
        signIn(context, ann.getEmail());
        Result<MatchesResponse> matches = new Result<>();
        MatchesFetcher.fetchMatches(context, matches);
        // A new match sits in the expiring list; its first entry is bob as ann sees him.
        User matched = matches.ok().getMatches().getExpiring().get(0).getUser();

        start(intent(matched).putExtra("me.pear.StartedFromChat", true));
        click(R.id.profile_more_button);
        // The first choose picks the more menu's first item and the second the first item of the
        // dialog that follows, which unmatches.
        choose(0);
        choose(0);

        // Finishing is waited for because the unmatch goes to the backend first.
        Backend.waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Started from the chat, the screen returns OK with the WasUnmatched flag so the chat can
        // react.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("me.pear.WasUnmatched", false));
        MatchesFetcher.fetchMatches(context, matches = new Result<>());
        // The match is gone from the backend, not just from the screen.
        assertTrue(matches.ok().getMatches().getExpiring().isEmpty());
    }

    /** Starts the screen (the own profile without an intent) and waits for the own user to load. */
    private void start(Intent intent) {
        // A null intent opens the signed-in user's own profile; setup takes the activity through
        // create, start and resume.
        activity = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        // The adapter is set once the user is loaded, so tests may tap slots as soon as start
        // returns.
        Backend.waitFor(() -> activity.viewPager.getAdapter() != null);
    }

    private Intent intent(User other) {
        // Opens someone else's profile with the extras the profile screen builds for that user.
        return new Intent(context, MyProfileActivity.class).putExtras(MyProfileActivity.buildArguments(other));
    }

    /** Taps a photo slot; answers its image view. */
    private ImageView slot(int position) {
        View page = activity.viewPager.getChildAt(position);
        page.performClick();
        // Idling runs what the tap posted, such as dialogs and permission requests, before the
        // caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return page.findViewById(R.id.iv_profile_image);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // lets ButterKnife's debouncing (shared by all tests) take clicks again
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickButton(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views showing the label and clicks the first, so a button
        // can be found by its text alone.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void choose(int item) {
        MaterialDialog dialog = latestDialog();
        // Selects the item as a tap would, passing a throwaway view and no text; idling then lets
        // the selection's work run.
        dialog.onItemSelected(dialog, new View(activity), item, null, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void upload(int position) throws IOException {
        File file = new File(context.getCacheDir(), "photo" + position + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds three bytes, not a decodable image; the test only needs the upload to
            // be stored.
            out.write(new byte[]{1, 2, 3});
        }
        Result<UploadSuccessResponse> result = new Result<>();
        // Uploads straight to the backend into the given slot and blocks in ok until it answers.
        ImageUploader.uploadImage(context, null, position, file, result);
        result.ok();
    }

    private void patch(User update) {
        Result<User> result = new Result<>();
        // Sends the partial user to the backend and blocks in ok until it answers.
        UserRepository.updateUser(context, update, result);
        result.ok();
    }
}
