// Stand-in for Matisse's com.zhihu.matisse.internal.entity.CaptureStrategy: where camera captures go.
package com.zhihu.matisse.internal.entity

/**
 * The arguments are dropped here; Matisse's CaptureStrategy keeps them as public fields.
 */
class CaptureStrategy(isPublic: Boolean, authority: String)
