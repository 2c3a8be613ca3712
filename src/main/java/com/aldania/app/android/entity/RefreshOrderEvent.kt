package com.aldania.app.android.entity

/***
 *
 *
 * refresh orderlist
 */
class RefreshOrderEvent()
