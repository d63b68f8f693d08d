// Stand-in for rxhttp.RxHttpPlugins: the OkHttpClient, the common params/headers callback and debug logging.
package rxhttp

import okhttp3.OkHttpClient

object RxHttpPlugins {
    internal var client = OkHttpClient()
    internal var assembly: ((RxHttp) -> Unit)? = null
    internal var debug = false

    fun init(client: OkHttpClient) = apply { this.client = client }
    fun setOnParamAssembly(block: (RxHttp) -> Unit) = apply { assembly = block }
    fun setDebug(debug: Boolean) = apply { this.debug = debug }
}
