/*
 * Tracks the image slot the user tapped: its pager position and ImageView are fixed at
 * construction, while the server id and local file are filled in later.
 */
package me.pear.ui.models;

import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

public class SelectedImage {

  private File file;
  /**
   * Doubles as the filled-slot marker: isImageSet is true only for a non-null, non-empty id.
   */
  private String id;
  private ImageView imageView;
  private int position;

  public SelectedImage(int position, ImageView imageView) {
    this.position = position;
    this.imageView = imageView;
  }

  public File getFile() {
    return file;
  }

  public String getId() {
    return id;
  }

  public ImageView getImageView() {
    return imageView;
  }

  public int getPosition() {
    return position;
  }

  /**
   * @return false if image slot is empty
   */
  public boolean isImageSet() {
    return !TextUtils.isEmpty(this.id);
  }

  public void setFile(File file) {
    this.file = file;
  }

  public void setId(String id) {
    this.id = id;
  }
}
