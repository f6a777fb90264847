/*
 * Holds one comment read from a JSON object: an id, text, optional pseudonym, a presence-only flag
 * and a seconds timestamp, plus a mutable list of nested replies. The constructor reads the fields
 * by short keys, while replies start null and are created on first use by addReply, which appends,
 * or unShiftReply, which prepends.
 */
package us.garvevan.daily.free.model;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class CommentItem {
    private final int commentId;
    /**
     * True whenever key "f" exists, whatever its value.
     */
    private final boolean flag;
    /**
     * Null until a reply is added or setReplies is called, so getReplies may return null.
     */
    private List<CommentItem> replies;
    private final String pseudonym;
    private String text;
    private final long updated;

    public CommentItem(JSONObject jsonObject) {
        try {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // Missing or non-numeric required keys make org.json throw a JSONException, which the
            // catch block passes on.
            this.commentId = jsonObject.getInt("ci");
            String text = jsonObject.getString("c");
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
            this.text = text;
            this.flag = jsonObject.has("f");
            // Null rather than an empty string when "ps" is absent.
            this.pseudonym = jsonObject.optString("ps", null);
            this.updated = jsonObject.getLong("ts");
        } catch (Throwable thrown) {
            // JSONException is checked, so sneakyThrow lets it leave the constructor without a
            // throws clause; the return value is never produced.
            throw sneakyThrow(thrown);
        }
    }

    public final String getAge() {
        // The timestamp is in seconds, hence the multiplication by 1000. Spans round to whole
        // minutes.
        return DateUtils.getRelativeTimeSpanString(this.updated * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    public final int getCommentId() {
        return this.commentId;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    public final String getPseudonym() {
        return this.pseudonym;
    }

    public final List<CommentItem> getReplies() {
        return this.replies;
    }

    public final String getText() {
        return this.text;
    }

    public final void setReplies(List<CommentItem> replies) {
        this.replies = replies;
    }

    public final void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text = text;
    }

    public final void addReply(CommentItem commentItem) {
        Intrinsics.checkNotNullParameter(commentItem, "commentItem");
        if (this.replies == null) {
            // Sized for the usual single first reply.
            this.replies = new ArrayList(1);
        }
        List<CommentItem> list = this.replies;
        if (list != null) {
            list.add(commentItem);
        }
    }

    /**
     * Inserts at index 0, so replies [a, b] become [c, a, b].
     */
    public final void unShiftReply(CommentItem commentItem) {
        Intrinsics.checkNotNullParameter(commentItem, "commentItem");
        if (this.replies == null) {
            this.replies = new ArrayList(1);
        }
        List<CommentItem> list = this.replies;
        if (list != null) {
            list.add(0, commentItem);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
