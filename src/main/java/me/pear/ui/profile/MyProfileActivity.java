/*
 * Shows a profile screen in one of two modes chosen by an intent extra: another user's profile
 * passed in as a parcel, read-only with report or unmatch actions, or the signed-in user's own
 * profile fetched from the server and editable. For the own profile, tapping an image slot either
 * offers change and delete or starts picking, which runs through a permission check, a system
 * chooser, a square crop and an upload that writes the new URL and id back into the user's image
 * list. Editing the description swaps the default buttons for a save and cancel layout, and saving
 * sends a copy of the user to the server and caches the response. The user field is shared by
 * every path and is replaced once the own profile arrives.
 */
package me.pear.ui.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.pear.R;
import me.pear.analytics.Analytics;
import me.pear.analytics.AnalyticsConstants.EventCategory;
import me.pear.analytics.AnalyticsConstants.EventField;
import me.pear.analytics.AnalyticsConstants.ProfileSection;
import me.pear.data.AppCache;
import me.pear.data.models.UserLocation;
import me.pear.network.actions.ImageUploader;
import me.pear.network.actions.UserActions;
import me.pear.network.actions.UserRepository;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.callbacks.SimpleErrorCallback;
import me.pear.network.models.profile.images.upload.UploadSuccessResponse;
import me.pear.network.models.user.ProfileImage;
import me.pear.network.models.user.User;
import me.pear.network.status.NetworkError;
import me.pear.ui.base.LocationActivity;
import me.pear.ui.dialogs.ImageLoader;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.ui.imageload.ImageLoadListener;
import me.pear.ui.matches.MatchesActivity;
import me.pear.ui.models.SelectedImage;
import me.pear.ui.policy.KeyboardResizer;
import me.pear.ui.policy.UserUtils;
import me.pear.ui.dialogs.DialogUtils;
import me.pear.ui.report.listener.ReportListener;
import me.pear.ui.report.model.ReportReason;
import me.pear.ui.settings.SettingsActivity;
import me.pear.util.CommonUtils;
import me.relex.circleindicator.CircleIndicator;

import org.parceler.Parcels;

public class MyProfileActivity extends LocationActivity implements ReportListener {

  /* Bottom navigation */
  @BindView(R.id.profile_back_button)
  ImageView back;
  @BindView(R.id.profile_chat_button)
  ImageView chatting;
  @BindView(R.id.profile_settings_button)
  ImageView settings;
  @BindView(R.id.profile_more_button)
  ImageView more;
  /* Profile data */
  @BindView(R.id.profile_circle_indicator)
  CircleIndicator circleIndicator;
  @BindView(R.id.profile_view_pager)
  ViewPager viewPager;
  @BindView(R.id.profile_info_name_text)
  TextView userNameText;
  @BindView(R.id.profile_info_age_text)
  TextView userAgeText;
  @BindView(R.id.profile_info_distance_text)
  TextView userDistanceText;
  @BindView(R.id.profile_description_edit)
  EditText userDescriptionEdit;
  @BindView(R.id.profile_info_description_text)
  TextView userDescriptionText;
  /* Screen navigation */
  @BindView(R.id.profile_default_buttons_space)
  Space defaultButtonsSpace;
  @BindView(R.id.profile_default_layout)
  RelativeLayout defaultLayout;
  @BindView(R.id.profile_edit_layout)
  RelativeLayout editLayout;
  @BindView(R.id.profile_edit_buttons_space)
  Space editButtonsSpace;

  /**
   * Lets the first description change, made when the loaded text is filled in, pass without
   * entering edit mode.
   */
  private boolean descriptionTextChangeSeen = false;
  private boolean isOtherUser;
  private boolean startedFromChat;
  private boolean startedFromMatches;
  private boolean startedFromComparison;
  private MyProfileActivity.ProfileImagesAdapter imagesAdapter;
  /**
   * Set by selectImageSlot and read later by delete, upload and image loading, after dialogs and
   * other activities return.
   */
  private SelectedImage selectedImage;
  /**
   * The profile shown: the cached user at first, then the parcelled other user or the fetched own
   * profile.
   */
  private User user;

  /**
   * Intent extras for opening another user's profile, under the same keys onCreate reads back.
   */
  public static Bundle buildArguments(User otherUser) {
    Bundle arguments = new Bundle();
    arguments.putBoolean("me.pear.OtherUser", true);
    arguments.putParcelable("me.pear.User", Parcels.wrap(otherUser));

    return arguments;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 200 is the one pickImage uses; a picked image goes straight into the crop
    // activity, fixed at 1:1, resized to fit within 1080x1080 and refused below 720x720.
    if (requestCode == 200 && resultCode == RESULT_OK) {
      CropImage.activity(CropImage.getPickImageResultUri(this, data))
          .setGuidelines(CropImageView.Guidelines.ON)
          .setAspectRatio(1, 1)
          .setRequestedSize(1080, 1080, CropImageView.RequestSizeOptions.RESIZE_FIT)
          .setMinCropResultSize(720, 720)
          .setFixAspectRatio(true)
          .setAllowRotation(false)
          .start(this);
    } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImage.ActivityResult result = CropImage.getActivityResult(data);
      // Only a successful crop with a URI is uploaded; a cancel shows nothing, while a missing
      // result or URI, or the crop error code, shows the general error snackbar.
      if (resultCode == RESULT_OK && result != null && result.getUri() != null) {
        uploadImage(result.getUri());
      } else if (resultCode != RESULT_CANCELED && (result == null || result.getUri() == null || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)) {
        CommonUtils.showSnackbar(this, R.string.dialog_general_error);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_profile);
    bindViews();

    user = AppCache.getUser(this);

    if (getIntent() != null) {
      isOtherUser = getIntent().getBooleanExtra("me.pear.OtherUser", false);
    }

    // Initialize profile text fields
    if (isOtherUser) {
      // In other-user mode the extra must be present, because the lines below dereference this
      // user straight away.
      user = Parcels.unwrap(getIntent().getParcelableExtra("me.pear.User"));

      userDescriptionEdit.setVisibility(View.GONE);
      userDescriptionText.setText(user.getDescription());
      userDescriptionText.setVisibility(View.VISIBLE);

      if (user.getDistance() != null) {
        userDistanceText.setText(getString(R.string.profile_distance, user.getDistance()));
        userDistanceText.setVisibility(View.VISIBLE);
      } else {
        userDistanceText.setVisibility(View.GONE);
      }

      imagesAdapter = new MyProfileActivity.ProfileImagesAdapter(user.getImages());
      // Keeps up to five pages on each side alive, so swiping does not re-inflate pages and reload
      // their images.
      viewPager.setOffscreenPageLimit(5);
      viewPager.setAdapter(imagesAdapter);
      circleIndicator.setViewPager(viewPager);

      more.setVisibility(View.VISIBLE); // reveal more button
      back.setVisibility(View.VISIBLE); // reveal back button
      settings.setVisibility(View.GONE);
      chatting.setVisibility(View.GONE);
    } else { // my profile
      more.setVisibility(View.GONE); // hide more
      back.setVisibility(View.GONE);
      settings.setVisibility(View.VISIBLE);
      chatting.setVisibility(View.VISIBLE);

      userDistanceText.setVisibility(View.GONE);
      // Asynchronous: until the fetch returns, name and age below come from the cached user and
      // the pager has no adapter, so no image slot can be tapped yet.
      fetchOwnProfile();
    }

    if (user.getName() != null && ! user.getName().equals("")) {
      // Only the first space-separated word is shown, for example "Ann Lee" displays as "Ann".
      String [] nameParts = user.getName().split(" ");
      userNameText.setText(nameParts[0]);
    }

    if (user.getAge() != null) {
      userAgeText.setText(String.valueOf(user.getAge()));
    }

    userDescriptionEdit.clearFocus();
    // Gives focus somewhere other than the description field to land when the screen opens.
    userNameText.setFocusable(true);
    setupDescriptionCursor();

    if (getIntent() != null) {
      // These flags steer later navigation: comparison selects the report-only dialog, chat makes
      // an unmatch return a result, and matches makes the chat button just finish.
      startedFromComparison = getIntent().getBooleanExtra("me.pear.StartedFromComparison", false);
      startedFromChat = getIntent().getBooleanExtra("me.pear.StartedFromChat", false);
      startedFromMatches = getIntent().getBooleanExtra("me.pear.StartedFromMatches", false);
    }

    setupTranslucentStatusBar();
  }

  @OnTextChanged(value = R.id.profile_description_edit,
      callback = OnTextChanged.Callback.TEXT_CHANGED)
  protected void onDescriptionTextChanged(CharSequence s, int start, int before, int count) {
    // don't switch to edit mode on page init
    if (descriptionTextChangeSeen) {
      // False shows the edit layout in place of the default buttons.
      showDefaultLayout(false);
    }
    descriptionTextChangeSeen = true;
  }

  @OnClick({
      R.id.profile_back_button,
      R.id.profile_chat_button,
      R.id.profile_settings_button,
      R.id.profile_more_button,
      R.id.profile_save_button,
      R.id.profile_cancel_button,
  })
  protected void onNavigationClick(View view) {
    switch (view.getId()) {
      case R.id.profile_back_button:
        finish();
        break;

      case R.id.profile_chat_button: {
        userDescriptionEdit.setCursorVisible(false);
        // Opened from the matches screen, finishing returns there instead of stacking another copy
        // of it.
        if (startedFromMatches) {
          finish();
        } else {
          Intent intent = new Intent(this, MatchesActivity.class);
          intent.putExtra("me.pear.StartedFromProfile", true);
          startActivity(intent);
        }
      }
      break;

      case R.id.profile_settings_button: {
        userDescriptionEdit.setCursorVisible(false);
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("me.pear.StartedFromProfile", true);
        startActivity(intent);
      }
      break;

      case R.id.profile_more_button:
        // From the comparison screen only reporting is offered; otherwise the dialog offers report
        // or unmatch.
        if (startedFromComparison) {
          DialogUtils.showReportUser(this, this);
        } else {
          DialogUtils.showReportOrUnmatch(this, this);
        }
        break;

      case R.id.profile_save_button:
        clearDescriptionFocus();

        // The description is trimmed before being stored on user, and that trimmed value is what
        // cancel restores later.
        user.setDescription(userDescriptionEdit.getText().toString().trim());
        Analytics.track(this, EventCategory.PROFILE_EDITING,
            Analytics.createEntry(EventField.TYPE, ProfileSection.BIOGRAPHY.getValue()),
            Analytics.createEntry(EventField.LAST_DATE_PROFILE_COMPLETED,
                String.valueOf(System.currentTimeMillis())));
        // Shows progress and returns to the default layout only once the server accepts the
        // change; on an error the edit layout stays open.
        saveProfile(true, true);
        break;

      case R.id.profile_cancel_button:
        CommonUtils.hideKeyboard(this);
        // Restores the last saved description; this text change also fires
        // onDescriptionTextChanged, which flips to edit mode before showDefaultLayout(true)
        // restores the default layout.
        userDescriptionEdit.setText(user.getDescription());
        clearDescriptionFocus();
        showDefaultLayout(true);
        break;
    }
  }

  @Override
  public void onLocationAvailable(UserLocation userLocation) {
    // Update server whenever location has changed
    if (!isOtherUser) {
      // Coordinates are stored as strings and saved without a progress dialog and without leaving
      // edit mode.
      user.setLat(String.valueOf(userLocation.getLatitude()));
      user.setLng(String.valueOf(userLocation.getLongitude()));
      saveProfile(false, false);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 4 is the one checkImagePermissions requests with.
    if (requestCode == 4) {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0) {
        // Every permission must be granted; a single denial takes the denied branch.
        boolean permissionsGranted = true;
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = false;
            break;
          }
        }

        if (permissionsGranted) {
          pickImage();
        } else {
          // Permission denied
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
              || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MessageDialogs.showResponseDialog(this, R.string.dialog_image_permissions, R.string.general_ok,
                R.string.general_cancel, (dialog, which) -> checkImagePermissions(), null);
          } else {
            MessageDialogs.showErrorDialog(this, R.string.dialog_permissions_denied);
          }
        }
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void report(DialogUtils.ReportAction action, ReportReason reason) {
    switch (action) {
      case REPORT:
        // The user here is the profile being viewed, whose numeric id is sent as a string together
        // with the chosen reason id.
        reportUser(String.valueOf(user.getId()), reason.getId());
        break;
      case UNMATCH:
        unmatchUser(String.valueOf(user.getId()), reason.getId());
        break;
    }
  }

  /**
   * Relies on selectedImage having been set by selectImageSlot for a filled slot, since its id
   * names the server image to delete.
   */
  private void deleteImage() {
    showProgressResDialog(R.string.dialog_image_deleting);

    ImageUploader.deleteImage(this, selectedImage.getId(), new SimpleErrorCallback() {
      // onSuccess is where this callback clears the slot; the slot is marked empty with a null URL
      // and id 0.
      @Override
      public void onSuccess() {
        // change status
        user.getImages().get(selectedImage.getPosition()).setUrl(null);
        user.getImages().get(selectedImage.getPosition()).setId(0);

        // notify data set changed
        imagesAdapter.notifyDataSetChanged();

        // remove image
        selectedImage.getImageView().setImageBitmap(null);

        dismissDialog();
      }

      @Override
      public void onError(NetworkError networkError) {
        CommonUtils.handleNetworkError(MyProfileActivity.this, networkError);
        dismissDialog();
      }
    });
  }

  /**
   * Returns true only when camera and storage are both granted; otherwise it requests only the
   * missing ones under code 4 and returns false, so the caller stops and
   * onRequestPermissionsResult takes over.
   */
  private boolean checkImagePermissions() {
    int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    List<String> deniedPermissions = new ArrayList<>();

    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
      deniedPermissions.add(Manifest.permission.CAMERA);
    }

    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
      deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    if (!deniedPermissions.isEmpty()) {
      ActivityCompat.requestPermissions(this,
          deniedPermissions.toArray(new String[deniedPermissions.size()]),
          4);
      return false;
    }

    return true;
  }

  private void clearDescriptionFocus() {
    userDescriptionEdit.clearFocus();
    userNameText.setFocusable(true);
    userDescriptionEdit.setCursorVisible(false);
  }

  /**
   * Only when launched from chat is RESULT_OK returned with the unmatched flag, letting the caller
   * react to the removed match.
   */
  private void finishAfterUnmatch() {
    if (startedFromChat) {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("me.pear.WasUnmatched", true);
      setResult(RESULT_OK, returnIntent);
    }
    finish();
  }

  private void loadSelectedImage(String imageUrl) {
    try {
      // Dismisses the upload progress dialog on both outcomes of the load, and the catch dismisses
      // it too, so an exception cannot leave it open.
      ImageLoader.loadImageWithCallback(this, selectedImage.getImageView(), imageUrl, new ImageLoadListener() {
        @Override
        public void onImageLoaded() {
          MyProfileActivity.this.dismissDialog();
        }

        @Override
        public void onImageLoadFailed() {
          MyProfileActivity.this.dismissDialog();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      dismissDialog();
    }
  }

  private void pickImage() {
    if (checkImagePermissions()) {
      Intent imageIntent = CropImage.getPickImageChooserIntent(this);
      // Its result comes back to onActivityResult under request code 200.
      startActivityForResult(imageIntent, 200);
    }
  }

  private void reportUser(String userId, String blockReasonId) {
    showProgressDialog(getString(R.string.dialog_report_message));
    UserActions.reportUser(this, userId, blockReasonId, new SimpleErrorCallback() {
      @Override
      public void onSuccess() {
        MyProfileActivity.this.dismissDialog();

        // The screen closes when the confirmation dialog's button is pressed.
        DialogUtils.showResponseDialog(MyProfileActivity.this, (dialog, which) -> {
          MyProfileActivity.this.finish();
        });
      }

      @Override
      public void onError(NetworkError networkError) {
        CommonUtils.handleNetworkError(MyProfileActivity.this, networkError);
        MyProfileActivity.this.dismissDialog();
      }
    });
  }

  /**
   * The cursor stays hidden until the field is tapped, and clearDescriptionFocus hides it again.
   */
  private void setupDescriptionCursor() {
    userDescriptionEdit.setOnClickListener((view) -> {
      userDescriptionEdit.setCursorVisible(true);
    });

    userDescriptionEdit.setCursorVisible(false);
  }

  /**
   * A save from the user shows progress and leaves edit mode on success, while a location save
   * does neither; a copy of user made by UserUtils.copyProfile is what gets sent.
   */
  private void saveProfile(boolean showProgressDialog, boolean leaveEditMode) {
    if (showProgressDialog) {
      CommonUtils.hideKeyboard(this);
      showProgressResDialog(R.string.dialog_saving);
    }

    UserRepository.updateUser(this, UserUtils.copyProfile(user), new ResponseCallback<User>() {
      @Override
      public void onError(NetworkError error) {
        MyProfileActivity.this.dismissDialog();
        CommonUtils.handleNetworkError(MyProfileActivity.this, error);
      }

      @Override
      public void onSuccess(User user) {
        // The parameter shadows the field, so only the cache receives the server copy and the
        // field keeps its local state.
        AppCache.saveUser(MyProfileActivity.this, user);

        if (leaveEditMode) {
          showDefaultLayout(true);
        }

        MyProfileActivity.this.dismissDialog();
      }
    });
  }

  private void selectImageSlot(ImageView imageView, int imagePosition) {
    if (isOtherUser) {
      return;
    }

    selectedImage = new SelectedImage(imagePosition, imageView);
    // A slot counts as filled only if it exists in the list and has a URL; its id is then stored
    // as a string, which makes isImageSet true, so a tap on position 3 of a two-image list goes to
    // the picker.
    if (imagePosition < user.getImages().size() && !TextUtils.isEmpty(user.getImages().get(imagePosition).getUrl())) {
      selectedImage.setId(String.valueOf(user.getImages().get(imagePosition).getId()));
    }

    if (selectedImage.isImageSet()) {
      // Delete is offered only when UserUtils.countUploadedImages reports more than one image.
      boolean showDeleteOption = UserUtils.countUploadedImages(user.getImages()) > 1;
      showImageOptions(showDeleteOption);
    } else {
      pickImage();
    }
  }

  /**
   * True shows the default buttons and hides the edit layout; false does the reverse.
   */
  private void showDefaultLayout(boolean show) {
    editLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    defaultLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void setupTranslucentStatusBar() {
    // On KitKat and later the status bar becomes translucent, and the two spacer views and the
    // keyboard resizer are turned on with it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      defaultButtonsSpace.setVisibility(View.VISIBLE);
      editButtonsSpace.setVisibility(View.VISIBLE);

      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      KeyboardResizer.attach(this);
    }
  }

  private void showImageOptions(boolean showDeleteOption) {
    List<String> options = new ArrayList<>();
    options.add(getString(R.string.dialog_image_delete_choose_change));

    if (showDeleteOption) {
      options.add(getString(R.string.dialog_image_delete_choose_delete));
    }

    new MaterialDialog.Builder(this)
        .title(R.string.dialog_image_delete_choose_title)
        .items(options)
        .itemsCallback((dialog, itemView, which, text) -> {
          // Index 0 is always the change option, while index 1 exists only when delete was added,
          // so any other index means delete.
          if (which == 0) {
            pickImage();
          } else {
            deleteImage();
          }
        }).negativeText(R.string.general_cancel)
        .show();
  }

  private void fetchOwnProfile() {
    showProgressResDialog(R.string.dialog_loading);
    UserRepository.fetchUser(this, new ResponseCallback<User>() {
      @Override
      public void onError(NetworkError error) {
        MyProfileActivity.this.dismissDialog();
        CommonUtils.handleNetworkError(MyProfileActivity.this, error);
      }

      @Override
      public void onSuccess(User user) {
        AppCache.saveUser(MyProfileActivity.this, user);

        // Empty image slots are filled up to five, so a user without images can add the first.
        if (user.getImages() != null) {
          user.setImages(UserUtils.fillImageSlots(user.getImages()));
        }

        // Replaced before the images are shown, so the new adapter and later slot taps use the
        // server copy.
        MyProfileActivity.this.user = user;
        showProfileImages();
        MyProfileActivity.this.dismissDialog();
      }
    });
  }

  private void showProfileImages() {
    // In own-profile mode this is the first change to the description field, so
    // onDescriptionTextChanged only sets its flag here rather than switching to edit mode.
    userDescriptionEdit.setText(user.getDescription());
    imagesAdapter = new MyProfileActivity.ProfileImagesAdapter(user.getImages());
    viewPager.setAdapter(imagesAdapter);
    circleIndicator.setViewPager(viewPager);
  }

  private void unmatchUser(String userId, String blockReasonId) {
    showProgressDialog(getString(R.string.dialog_submit_message));
    UserActions.unmatchUser(this, userId, blockReasonId, new SimpleErrorCallback() {
      @Override
      public void onSuccess() {
        MyProfileActivity.this.dismissDialog();
        MyProfileActivity.this.finishAfterUnmatch();
      }

      @Override
      public void onError(NetworkError networkError) {
        CommonUtils.handleNetworkError(MyProfileActivity.this, networkError);
        MyProfileActivity.this.dismissDialog();
      }
    });
  }

  private void uploadImage(Uri imageUri) {
    showProgressResDialog(R.string.dialog_image_uploading);
    // The cropped image's URI path becomes the file sent to the server.
    selectedImage.setFile(new File(imageUri.getPath()));

    // Passes the slot's existing id, which is null for an empty slot, with its pager position.
    ImageUploader.uploadImage(this, selectedImage.getId(), selectedImage.getPosition(), selectedImage.getFile(), new ResponseCallback<UploadSuccessResponse>() {
      @Override
      public void onError(NetworkError error) {
        CommonUtils.handleNetworkError(MyProfileActivity.this, error);
        MyProfileActivity.this.dismissDialog();
      }

      @Override
      public void onSuccess(UploadSuccessResponse response) {
        user.getImages().get(selectedImage.getPosition()).setUrl(response.getNewImageUrl());
        // The new id arrives as a string and is parsed, so a non-numeric id throws a
        // NumberFormatException inside this callback.
        user.getImages().get(selectedImage.getPosition()).setId(Integer.parseInt(response.getNewImageId()));
        imagesAdapter.notifyDataSetChanged();

        // The progress dialog opened for the upload is dismissed once this load finishes or fails.
        loadSelectedImage(response.getNewImageUrl());
        Analytics.track(MyProfileActivity.this, EventCategory.PROFILE_EDITING,
            Analytics.createEntry(EventField.TYPE, ProfileSection.PHOTOS.getValue()),
            Analytics.createEntry(EventField.LAST_DATE_PROFILE_COMPLETED, String.valueOf(System.currentTimeMillis())));
      }
    });
  }

  /**
   * Pages the profile images, one inflated slot view per position, each of which routes taps to
   * selectImageSlot.
   */
  public class ProfileImagesAdapter extends PagerAdapter {

    private ArrayList<ProfileImage> images;

    private LayoutInflater inflater;

    public ProfileImagesAdapter(List<ProfileImage> images) {
      // The list is copied but its ProfileImage objects are shared with user, so URL and id
      // changes made by upload and delete show here after notifyDataSetChanged.
      this.images = new ArrayList<>(images);
    }

    /**
     * Create page view
     *
     * @param container - view group containing views added to this adapter
     * @param position  - position of instantiated item inside the adapter
     * @return view that represents object associated with its position
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
      inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      View imageLayout = inflater.inflate(R.layout.fragment_add_picture, container, false);
      final ImageView imageView = imageLayout.findViewById(R.id.iv_profile_image);

      // Pages beyond the list or without a URL stay as empty slots; the image view is revealed
      // only once a load succeeds.
      if (position < images.size() && !TextUtils.isEmpty(images.get(position).getUrl())) {
        ImageLoader.loadImageWithCallback(MyProfileActivity.this, imageView, images.get(position).getUrl(),
                new ImageLoadListener() {
                  @Override
                  public void onImageLoaded() {
                    if (imageView != null) {
                      imageView.setVisibility(View.VISIBLE);
                    }
                  }

                  @Override
                  public void onImageLoadFailed() {}
                });
      }

      container.addView(imageLayout);
      // Tapping any page reveals its image view and passes it to selectImageSlot, which ignores
      // taps on other users' profiles.
      imageLayout.setOnClickListener((v) -> {
        imageView.setVisibility(View.VISIBLE);
        selectImageSlot(imageView, position);
      });

      return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The inflated page view itself is the key instantiateItem returns.
      return view == object;
    }

    @Override
    public int getCount() {
      // Other users get one page per image but at least one, so zero images gives 1 page and three
      // give 3; the own profile always shows five slots.
      return isOtherUser
          ? images.size() == 0
          ? 1 : images.size()
          : 5;
    }
  }
}
