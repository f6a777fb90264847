package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import kotlinx.coroutines.Dispatchers

typealias DialogBuilder = AlertDialog.Builder
typealias CoroutineDispatchers = Dispatchers
typealias ContentReceiver = AppCompatEditText
