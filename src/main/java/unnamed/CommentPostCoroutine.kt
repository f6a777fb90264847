package unnamed

import org.json.JSONObject
import us.garvevan.daily.free.CommentActivity

/** Posts the comment (or reply, with pid) that the comment field wrote as JSON. */
class CommentPostCoroutine(val activity: CommentActivity, val json: String) {
    suspend fun run() {
        val data = JSONObject(json)
        activity.postComment(data.getString("comment"), data.optString("pid"))
    }
}
