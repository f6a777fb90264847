package unnamed

import android.view.View

object Checks {
    /** The view with this id in the inflated layout, or null. */
    fun <T : View> findChildViewById(id: Int, view: View): T? = view.findViewById(id)
}
