package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import us.garvevan.daily.free.CommentActivity

/** The terms question: 0 Accept, 1 Read & Accept (also opens the terms), 2 Cancel (closes the screen). */
class DialogClickListener(val activity: CommentActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 2) {
            activity.finish()
            return
        }
        activity.getPreferences().edit().putBoolean("tac", true).apply()
        if (kind == 1) activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/article/terms-and-conditions.html"))
        )
    }
}
