package com.aldania.app.android.entity

//登录事件外发
data class LoginEvent(val login : Boolean)
