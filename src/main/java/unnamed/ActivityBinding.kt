package unnamed

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** The views of the main screen that the activity keeps. */
class ActivityBinding(val rootView: CoordinatorLayout, val toolbar: Toolbar, val kind: Int)
