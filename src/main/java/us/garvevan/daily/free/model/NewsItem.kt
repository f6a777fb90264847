/*
 * Holds one news entry built from a JSON object: link, optional picture, styled text runs, layout
 * section and headline and last flags. The JSON constructor reads "href", "p", "l", "txts" and
 * "h", and maps an order index to a section. The second constructor builds a one-text entry from a
 * URL and an optional title.
 */
package us.garvevan.daily.free.model

import android.util.Log
import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
class NewsItem {
    lateinit var section: Section
    var isHeadLine: Boolean = false
    var id: Long = 0
    var url: String
    var isRead: Boolean = false
    var texts: MutableList<Text>
    var img: Img? = null
    var isLast: Boolean = false

    @Keep
    constructor(jsonObject: JSONObject, order: Int, id: Long) {
        url = jsonObject.getString("href")
        if (jsonObject.has("p")) {
            img = Img(
                jsonObject.getJSONObject("p").getString("src"),
                jsonObject.getJSONObject("p").getJSONObject("d").getInt("w"),
                jsonObject.getJSONObject("p").getJSONObject("d").getInt("h"))
        }
        if (jsonObject.has("l")) {
            isLast = jsonObject.getBoolean("l")
        }
        val txts = jsonObject.getJSONArray("txts")
        texts = MutableList(txts.length()) { Text(txts.getJSONObject(it)) }
        // An order outside 0 to 3 leaves section unset, so reading it throws
        // UninitializedPropertyAccessException; ALL is never picked here.
        when(order) {
            0 -> section = Section.TOP
            1 -> section = Section.LEFT
            2 -> section = Section.MIDDLE
            3 -> section = Section.RIGHT
        }
        // Only the presence of "h" counts; its value is ignored.
        isHeadLine = jsonObject.has("h")
        this.id = id
    }

    @Keep
    constructor(url: String, title: String?) {
        this.url = url
        val list = ArrayList<Text>(1)
        // texts is assigned before the put, so a failed put leaves an empty list.
        texts = list
        try {
            list.add(Text(JSONObject()
                .put("t", title ?: "LIBERTY")
                .put("c", "")))
        } catch (e: JSONException) {
            Log.w("LIBERTY", e)
        }
    }

    @Keep
    class Text {
        var title: String
        var textColor: TextColor?
        var italics: Boolean = false

        @Keep
        enum class TextColor() {
            BLACK,
            RED,
            BLUE
        }

        constructor(jsonObject: JSONObject) {
            title = jsonObject.getString("t")
            // A missing "c", or an unmatched value such as "green" or "", gives BLACK.
            textColor = when(jsonObject.optString("c", "black")) {
                "red" -> TextColor.RED
                "blue" -> TextColor.BLUE
                else -> TextColor.BLACK
            }
            italics = jsonObject.has("i")
        }
    }

    @Keep
    class Img(
        val src: String,
        val width: Int,
        val height: Int) {
    }

    @Keep
    enum class Section() {
        TOP,
        LEFT,
        MIDDLE,
        RIGHT,
        ALL
    }

    companion object {
        /**
         * Companion fields are shared by all instances.
         */
        var forceOpen = false
        var hopUrl = "https://news-hop.example/article/"
    }
}
