// Stand-in for Umeng share's platform list (share stand-in).
package com.umeng.socialize.bean

enum class SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE }
