/*
 * Mutable bundle for one socket request: its payload, the callback that parses the reply, an id
 * that marks the reply, and timeout and heartbeat flags. timeOutDuration defaults to 30 000 ms.
 */
package com.aldania.app.common.net;

import com.aldania.app.common.entity.SocketInfo;

public class TgTask<T> {

   /** 发送Text，文件等信息 */
   public SocketInfo request;

   /** Json转换对象 */
   public JsonCallback<T> resultBlock;

   /** 服务器回调标志，表示唯一标志 */
   public int rtId;

   /** 是否开启超时检测 */
   public boolean nonTimeout = false;

   /** 超时时间 */
   public long timeOutDuration = 30 * 1000;

   /** 是否是心跳包 */
   public boolean isPingPong = false;
}
