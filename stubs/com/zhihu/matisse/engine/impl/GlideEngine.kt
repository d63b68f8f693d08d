// Stand-in for Matisse's com.zhihu.matisse.engine.impl.GlideEngine: the picker's image loader.
package com.zhihu.matisse.engine.impl

/**
 * Empty here; Matisse's GlideEngine implements ImageEngine and loads images with Glide.
 */
class GlideEngine
