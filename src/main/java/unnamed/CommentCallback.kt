package unnamed

import androidx.lifecycle.LifecycleOwner

/** What the comment list asks of its screen. */
interface CommentCallback : LifecycleOwner {
    /** True while the comment field writes a reply. */
    var flag: Boolean
    val binding: ActivityCommentBinding

    /** Posts a comment, a reply (parentId) or an action on the comment parentId, and shows the answer. */
    suspend fun postComment(comment: String, parentId: String, action: String = "post")
}
