/*
 * Read-only view of a user's identity: nickname, id, numeric user type and avatar, supplied by
 * whichever class implements it.
 */
package com.aldania.app.common.net;

public interface UserHolder {

  String nickName();

  String userId();

  int getUserType();

  String userAvatar();

}
