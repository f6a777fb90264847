package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import us.garvevan.daily.free.CommentActivity;
import us.garvevan.daily.free.model.CommentItem;

public final class CommentLoader extends SuspendBlock implements BinaryFunction {

    public final String username;
    public final CommentActivity activity;

    public CommentLoader(String str, CommentActivity commentActivity, Completion completion) {
        super(completion);
        this.username = str;
        this.activity = commentActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh copy bound to the given completion and runs it with the unit value.
        return ((CommentLoader) create((TaskScope) scope, (Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Completion create(Object obj, Completion completion) {
        return new CommentLoader(this.username, this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // The username is URL-encoded as UTF-8 so reserved characters cannot break the query
            // string.
            String url = "https://comments.example/comment?u=" + URLEncoder.encode(this.username, "utf-8");
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setUrl(url);
            CommentActivity activity = this.activity;
            String userHeader = AppNetwork.userHeader(activity.getPreferences());
            HeaderList headers = (HeaderList) builder.headers;
            // Each header is validated before it is put into the request's header list.
            HeaderList.validate("X-U", userHeader);
            headers.put("X-U", userHeader);
            String userAgent = "us.garvevan.daily:".concat(AppNetwork.userAgentSuffix(activity));
            HeaderList agentHeaders = (HeaderList) builder.headers;
            HeaderList.validate("User-Agent", userAgent);
            agentHeaders.put("User-Agent", userAgent);
            HttpRequest request = builder.build();
            // Stays null unless a successful response with a body is fully parsed. Callers get
            // null rather than an empty list on failure.
            ArrayList list = null;
            try {
                HttpResponse response = HttpCall.create(AppNetwork.client, request).execute();
                if (response.isSuccessful()) {
                    ArrayList comments = new ArrayList<>();
                    HttpBody body = response.body;
                    if (body != null) {
                        String text = body.readText();
                        JSONObject object = new JSONObject(text);
                        // Moderation is on when the preference has never been set.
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
                                    // A reply that arrives before any top-level comment throws
                                    // here. The surrounding catch turns that into a null result.
                                    if (comments.isEmpty()) {
                                        throw new NoSuchElementException("List is empty.");
                                    }
                                    ((CommentItem) comments.get(comments.size() - 1)).addReply(item);
                                } else {
                                    comments.add(item);
                                }
                            }
                        }
                        response.close();
                        list = comments;
                    }
                }
            } catch (Exception e) {
            }
            return list;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions, such as the encoding one from URLEncoder, unchanged and
            // without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast is erased, so the original throwable is thrown as is. The return type only lets
     * callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
