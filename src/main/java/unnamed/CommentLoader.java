/*
 * Coroutine body that fetches the comments for an article and turns the JSON reply into a list of
 * CommentItem objects. invokeSuspend builds a GET request with the encoded article URL, a user
 * header taken from the activity's preferences and a User-Agent, then runs it synchronously on the
 * shared AppNetwork client. It walks the "comments" array, hiding flagged text when moderation is
 * on and nesting entries that carry "pi" under the preceding top-level comment. The result is null
 * when the call is unsuccessful, the body is missing or any exception occurs while reading.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

import us.garvevan.daily.free.CommentActivity;
import us.garvevan.daily.free.model.CommentItem;

public final class CommentLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String articleUrl;
    public final CommentActivity activity;

    public CommentLoader(String articleUrl, CommentActivity activity, Continuation completion) {
        super(2, completion);
        this.articleUrl = articleUrl;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke builds a fresh instance bound to the given continuation and runs it at once
        // with Unit as the resumed value.
        return ((CommentLoader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CommentLoader(this.articleUrl, this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // The article URL is URL-encoded as UTF-8 so reserved characters cannot break the query
            // string.
            String url = "https://comments.example/comment?u=" + URLEncoder.encode(this.articleUrl, "utf-8");
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            String userHeader = AppNetwork.userHeader(activity.getPreferences());
            builder.header("X-U", userHeader);
            String userAgent = "us.garvevan.daily:".concat(AppNetwork.userAgentSuffix(activity));
            builder.header("User-Agent", userAgent);
            Request request = builder.build();
            // Stays null unless a successful response with a body is fully parsed, so callers get
            // null on every failure path inside the try below.
            ArrayList list = null;
            // The response is closed however the load ends.
            try (Response response = AppNetwork.client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    ArrayList comments = new ArrayList<>();
                    ResponseBody body = response.body();
                    if (body != null) {
                        String text = body.string();
                        JSONObject object = new JSONObject(text);
                        // Moderation defaults to on when the preference was never written.
                        boolean moderate = activity.getPreferences().getBoolean("comments_moderate", true);
                        JSONArray array = object.optJSONArray("comments");
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                CommentItem item = new CommentItem(jsonObject);
                                if (moderate && item.getFlag()) {
                                    item.setText("* HIDDEN *");
                                }
                                // entries with a "pi" key are attached as replies to the last top-level comment
                                if (jsonObject.has("pi")) {
                                    // A reply that comes before any top-level comment throws here;
                                    // the catch below swallows it, list is still null, and the
                                    // whole load yields null rather than a partial list.
                                    if (comments.isEmpty()) {
                                        throw new NoSuchElementException("List is empty.");
                                    }
                                    ((CommentItem) comments.get(comments.size() - 1)).addReply(item);
                                } else {
                                    comments.add(item);
                                }
                            }
                        }
                        // Set only after the loop ends, so a parse error partway through never
                        // returns a half-built list; a reply without a "comments" array gives an
                        // empty list.
                        list = comments;
                    }
                }
            } catch (Exception e) {
            }
            return list;
        } catch (Throwable thrown) {
            // Rethrows anything from outside the inner try, such as an encoding failure from
            // URLEncoder, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
     * return type only lets callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
