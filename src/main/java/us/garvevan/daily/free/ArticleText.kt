package us.garvevan.daily.free

import okhttp3.Request
import unnamed.AppNetwork

/** The text at the article's URL, or none ("") when it cannot be loaded. */
fun loadArticleText(url: String?, activity: ArticleActivity): String = try {
    val request = Request.Builder().url(url!!)
        .header("User-Agent", "us.garvevan.daily:" + AppNetwork.userAgentSuffix(activity))
        .build()
    AppNetwork.client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() ?: "" else "" }
} catch (e: Exception) {
    ""
}
