package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import us.garvevan.daily.free.CommentActivity

/**
 * Posts a comment of the screen's article to the comments server (a reply when parentId is not
 * empty; with another action, that action on the comment parentId). The server's JSON answer, or
 * null when there is none.
 */
fun PostCommentRequest(comment: String, activity: CommentActivity, parentId: String, action: String): JSONObject? {
    val prefs = activity.getPreferences()
    val data = JSONObject()
        .put("url", activity.url)
        .put("pn", prefs.getString("pname", "Anonymous"))
        .put("comment", comment)
        .put("action", action)
    if (parentId.isNotEmpty()) data.put("pid", parentId)
    val request = Request.Builder()
        .url("https://comments.example/comment")
        .header("X-U", AppNetwork.userHeader(prefs))
        .header("User-Agent", "us.garvevan.daily:" + AppNetwork.userAgentSuffix(activity))
        .post(data.toString().toRequestBody("application/json".toMediaType()))
        .build()
    return try {
        AppNetwork.client.newCall(request).execute().use { JSONObject(it.body!!.string()) }
    } catch (e: Exception) {
        null
    }
}
