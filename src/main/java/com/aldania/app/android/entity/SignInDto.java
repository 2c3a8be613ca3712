/*
 * One sign-in record: user id and nickname, the day, the points earned as a string, and
 * nonStopDays, an int count of consecutive sign-in days.
 */
package com.aldania.app.android.entity;

public class SignInDto {

  private String id;
  private String userId;
  /**
   * 签到获取的积分
   */
  private String pointsEarned;
  private String day;
  private String nickName;
  private int nonStopDays;

  public String getPointsEarned() {
    return pointsEarned;
  }

  public String getNickName() {
    return nickName;
  }

  public String getId() {
    return id;
  }

  public int getNonStopDays() {
    return nonStopDays;
  }

  public String getUserId() {
    return userId;
  }

  public String getDay() {
    return day;
  }
}
