// Stand-in for Umeng's com.umeng.socialize.bean.SHARE_MEDIA: the share platforms.
package com.umeng.socialize.bean

enum class SHARE_MEDIA { QQ, QZONE, WEIXIN, WEIXIN_CIRCLE }
