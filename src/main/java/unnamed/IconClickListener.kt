package unnamed

import us.garvevan.daily.free.CommentActivity

/** The listener of the comment field's send icon. */
fun interface IconListener {
    fun onIconClick()
}

/** The send icon's listener on a comments screen, the owner that the field posts for. */
class IconClickListener(val owner: CommentActivity, val onClick: () -> Unit) : IconListener {
    override fun onIconClick() = onClick()
}
