// Stand-in for rxhttp.wrapper.entity.Progress: download progress.
package rxhttp.wrapper.entity

class Progress(val currentSize: Long, val totalSize: Long) {
    val progress get() = if (totalSize > 0) (currentSize * 100 / totalSize).toInt() else 0
}
