/*
 * One points record: points earned, points balance, source, title, creation time, linked object
 * id, user id and nickname. Every field, the point amounts included, is a string, so sums and
 * comparisons need parsing first.
 */
package com.aldania.app.android.entity;

public class PointDto {

  private String id;
  private String userId;
  private String pointsEarned;
  private String pointsBalance;
  private String source;
  private String title;
  private String createTime;
  private String objectId;
  private String nickName;

  public String getTitle() {
    return title;
  }

  public String getCreateTime() {
    return createTime;
  }

  public String getPointsEarned() {
    return pointsEarned;
  }

  public String getPointsBalance() {
    return pointsBalance;
  }

  public String getNickName() {
    return nickName;
  }

  public String getId() {
    return id;
  }

  public String getSource() {
    return source;
  }

  public String getUserId() {
    return userId;
  }

  public String getObjectId() {
    return objectId;
  }
}
