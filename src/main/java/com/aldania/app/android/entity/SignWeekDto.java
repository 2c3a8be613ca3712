/*
 * Sign-in summary: total points as a string, whether today is already signed, the consecutive
 * sign-in count, and the list of SignInDto records.
 */
package com.aldania.app.android.entity;

import java.util.List;

public class SignWeekDto {
  private String totalPoint;
  private boolean toDaySignin;
  private int nonStopSign;
  private List<SignInDto> signRecordVoList;

  public String getTotalPoint() {
    return totalPoint;
  }

  public boolean isToDaySignin() {
    return toDaySignin;
  }

  public int getNonStopSign() {
    return nonStopSign;
  }

  public List<SignInDto> getSignRecordVoList() {
    return signRecordVoList;
  }
}
