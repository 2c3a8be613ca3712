/*
 * Holds a client handle and a map of pending tasks keyed by request id. Every read and write of
 * that state goes through one read-write lock, so lookups can run together while changes are
 * exclusive. Callers take an id from getNextRequestId, register the task with addTgTask, find it
 * by id or by response code, and remove it by id when done.
 */
package com.aldania.app.common.net

import java.util.HashMap
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

class TgData {

  private val readWriteLock: ReadWriteLock = ReentrantReadWriteLock()

  var tdClient: Long = 0
    public get() {
        readWriteLock.readLock().lock()
        val res = field
        readWriteLock.readLock().unlock()
        return res
    }
    public set(client) {
        readWriteLock.writeLock().lock()
        field = client
        readWriteLock.writeLock().unlock()
    }

  /**
   * Starts at 1 and is handed out post-increment, so the first call returns 1 and the second
   * returns 2.
   */
  private var requestId = 1

  private val requestQueue = HashMap<Int, TgTask<*>>()

  /**
   * Zero means no client is set; the check reads tdClient through its locked getter.
   */
  val isValid: Boolean
    get() = tdClient != 0L


  fun getNextRequestId(): Int {
    readWriteLock.writeLock().lock()
    val result = requestId++
    readWriteLock.writeLock().unlock()
    return result
  }

  fun getTgTask(rtId: Int): TgTask<*>? {
    readWriteLock.readLock().lock()
    val result = requestQueue[rtId]
    readWriteLock.readLock().unlock()
    return result
  }

  // Scans all tasks; the last one whose return or failure code matches wins.
  fun getTgTaskByCode(code: Int): TgTask<*>? {
    var result: TgTask<*>? = null
    readWriteLock.readLock().lock()
    requestQueue.entries.forEach { entry ->
      val value = entry.value
      if (value.request.returnCode == code || (value.request.failureCode != null && code == value.request.failureCode)) {
        result = value
      }
    }
    readWriteLock.readLock().unlock()
    return result
  }

  fun addTgTask(tg: TgTask<*>?) {
    // A null task is ignored; a task whose rtId is already present replaces the old entry.
    tg?.also {
      readWriteLock.writeLock().lock()
      requestQueue[it.rtId] = it
      readWriteLock.writeLock().unlock()
    }
  }

  fun removeTgTask(rtId: Int) {
    readWriteLock.writeLock().lock()
    requestQueue.remove(rtId)
    readWriteLock.writeLock().unlock()
  }
}
