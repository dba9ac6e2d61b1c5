/*
 * Holds the state of a two-user comparison: the list of candidate users, the pair currently shown
 * at top and bottom, and the ids of the pair shown before them. Current ids are read through the
 * stored users, while previous ids are kept as separate nullable Integers that callers set
 * themselves.
 */
package me.pear.ui.models;

import java.util.List;

import me.pear.network.models.user.User;

public class ComparisonsState {

  private List<User> comparisonObjects;
  private User topComparisonObject;
  private User bottomComparisonObject;
  /**
   * Null until set; replacing the top or bottom object does not update these.
   */
  private Integer previousTopComparisonId;
  private Integer previousBottomComparisonId;

  /**
   * Dereferences the bottom object, so calling this before setBottomComparisonObject throws a
   * NullPointerException.
   */
  public Integer getBottomComparisonId() {
    return bottomComparisonObject.getId();
  }

  public User getBottomComparisonObject() {
    return bottomComparisonObject;
  }

  public List<User> getComparisonObjects() {
    return comparisonObjects;
  }

  public Integer getPreviousBottomComparisonId() {
    return previousBottomComparisonId;
  }

  public Integer getPreviousTopComparisonId() {
    return previousTopComparisonId;
  }

  public Integer getTopComparisonId() {
    return topComparisonObject.getId();
  }

  public User getTopComparisonObject() {
    return topComparisonObject;
  }

  public void setBottomComparisonObject(User bottomComparisonObject) {
    this.bottomComparisonObject = bottomComparisonObject;
  }

  public void setComparisonObjects(List<User> comparisonObjects) {
    this.comparisonObjects = comparisonObjects;
  }

  public void setPreviousBottomComparisonId(Integer previousBottomComparisonId) {
    this.previousBottomComparisonId = previousBottomComparisonId;
  }

  public void setPreviousTopComparisonId(Integer previousTopComparisonId) {
    this.previousTopComparisonId = previousTopComparisonId;
  }

  public void setTopComparisonObject(User topComparisonObject) {
    this.topComparisonObject = topComparisonObject;
  }
}
