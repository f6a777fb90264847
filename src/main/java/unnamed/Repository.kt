package unnamed

import android.net.Uri
import android.view.InputEvent
import kotlin.coroutines.Continuation

/** Holds the measurement client that the coroutines call. */
class Repository(val client: MeasurementClient)

/**
 * The measurement client that a caller hands in. Each call either returns its result or returns
 * COROUTINE_SUSPENDED and later resumes the continuation.
 */
interface MeasurementClient {
    fun registerSource(uri: Uri, event: InputEvent, continuation: Continuation<Any?>): Any?

    fun registerTrigger(uri: Uri, continuation: Continuation<Any?>): Any?

    fun fetchStatus(continuation: Continuation<Any?>): Any?
}
