// Stand-in for rxhttp.wrapper.parse.SimpleParser: parses a body with Gson as the anonymous subclass's type argument.
package rxhttp.wrapper.parse

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.ParameterizedType

abstract class SimpleParser<T> {
    private val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    fun parse(body: String): T = Gson().fromJson<T>(body, type) ?: throw JsonParseException("empty body")
}
