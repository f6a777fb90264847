package unnamed

import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicInteger

/** The app's screens: AppCompat activities with a counter for result-registry keys. */
open class BaseActivity : AppCompatActivity() {
    val nextRequestCode = AtomicInteger()
}
