/*
 * Runs, as a resumable state machine, a two-argument suspend lambda that passes the holder's
 * string and the web view's current page title to the activity's shareArticle. Label 0 makes the
 * call and returns the suspended marker if it suspends. Label 1 rethrows any failure delivered on
 * resume. Both paths finish with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import us.garvevan.daily.free.ArticleActivity

class TitleSaveCoroutine(
    val activity: ArticleActivity,
    val holder: ValueHolder,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as TitleSaveCoroutine).invokeSuspend(Result.success(Unit))
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        TitleSaveCoroutine(activity, holder, completion as Continuation<Any?>) as Continuation<Unit>
    override fun invokeSuspend(result: Result<Any?>): Any {
        when (label) {
            0 -> {
                result.throwOnFailure()
                ArticleActivity.shareArticle(
                    activity, holder.value as String, activity.binding.webView.title, this.apply {
                        label = 1
                    }
                ).run { if(this == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED }
            }
            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
