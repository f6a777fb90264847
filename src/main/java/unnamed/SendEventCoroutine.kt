/*
 * Runs, as a resumable state machine, a two-argument suspend lambda that registers a source for
 * one uri and input event with the repository client. Each invoke builds a fresh copy bound to the
 * given continuation and runs it from label 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package unnamed

import android.net.Uri
import android.view.InputEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class SendEventCoroutine(
    val source: Repository,
    val uri: Uri,
    val event: InputEvent,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as SendEventCoroutine).invokeSuspend(Result.success(Unit))
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SendEventCoroutine(source, uri, event, completion as Continuation<Any?>) as Continuation<Unit>
    override fun invokeSuspend(result: Result<Any?>): Any {
        when (this.label) {
            0 -> {
                result.throwOnFailure()
                source.client.registerSource(
                    uri, event, this.apply { label = 1 }
                ).run { if(this == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED }
            }
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
