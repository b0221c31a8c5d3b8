// Stand-in for the Sohu Changyan comment SDK's CyanSdk: keeps topics, comments, likes and the signed-in account in a file of the app; answers on the main thread.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.entity.ReplyRcvComment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserReplyResp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CyanSdk {

    public enum CommentActionType {
        DING
    }

    private static CyanSdk instance;

    private final File file;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Store store;

    private CyanSdk(Context context) {
        // An unreadable or missing file silently gives an empty store. Comments, likes and the
        // account live only in this app's own file, never on the Changyan service.
        file = new File(context.getFilesDir(), "cyan_comments.dat");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            store = (Store) in.readObject();
        } catch (Exception e) {
            store = new Store();
        }
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null) {
            instance = new CyanSdk(context.getApplicationContext());
        }
        return instance;
    }

    public String getAccessToken() {
        synchronized (store) {
            return store.token;
        }
    }

    public void setAccountInfo(final AccountInfo info, final CallBack callBack) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (store) {
                        store.userId = info.isv_refer_id;
                        store.nickname = info.nickname;
                        store.imgUrl = info.img_url;
                        // The token is a random UUID made on the device, not one issued by the
                        // Changyan service. It only marks that an account has been set.
                        store.token = UUID.randomUUID().toString();
                        save();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.success();
                        }
                    });
                } catch (final CyanException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.error(e);
                        }
                    });
                }
            }
        });
    }

    public void logOut() throws CyanException {
        synchronized (store) {
            store.userId = null;
            store.nickname = null;
            store.imgUrl = null;
            store.token = null;
            save();
        }
    }

    /**
     * category, orderBy, style and depth are ignored. Hot comments are simply those with at least
     * one like, sorted by like count. An unknown key makes a new topic here instead of asking the
     * service.
     */
    public void loadTopic(final String topicSourceId, final String topicUrl, final String title, String category,
                          final int pageSize, final int hotSize, String orderBy, String style, int depth,
                          final int subSize, CyanRequestListener<TopicLoadResp> listener) {
        request(listener, new Callable<TopicLoadResp>() {
            @Override
            public TopicLoadResp call() throws CyanException {
                String key = topicSourceId != null && topicSourceId.length() > 0 ? topicSourceId : topicUrl;
                Topic topic = null;
                for (Topic t : store.topics) {
                    if (key != null && (key.equals(t.sourceId) || key.equals(t.url))) {
                        topic = t;
                    }
                }
                if (topic == null) {
                    topic = new Topic();
                    topic.id = ++store.lastId;
                    topic.sourceId = topicSourceId;
                    topic.url = topicUrl;
                    topic.title = title;
                    store.topics.add(topic);
                    save();
                }
                List<Record> hot = new ArrayList<>();
                for (Record r : topic.comments) {
                    if (r.support > 0) {
                        hot.add(r);
                    }
                }
                Collections.sort(hot, (a, b) -> b.support - a.support);
                TopicLoadResp resp = new TopicLoadResp();
                resp.topic_id = topic.id;
                resp.hots = toComments(topic, hot.subList(0, Math.min(hotSize, hot.size())), subSize);
                resp.comments = page(topic, 1, pageSize, subSize);
                return resp;
            }
        });
    }

    public void getTopicComments(final long topicId, final int pageSize, final int pageNo, String orderBy, String style,
                                 int depth, final int subSize, CyanRequestListener<TopicCommentsResp> listener) {
        request(listener, new Callable<TopicCommentsResp>() {
            @Override
            public TopicCommentsResp call() throws CyanException {
                TopicCommentsResp resp = new TopicCommentsResp();
                resp.topic_id = topicId;
                resp.comments = page(topic(topicId), pageNo, pageSize, subSize);
                return resp;
            }
        });
    }

    /**
     * topicUrl and topicSourceId are ignored; only topicId is looked up. The count is the stored
     * comments of that topic on this device.
     */
    public void getCommentCount(String topicUrl, String topicSourceId, final long topicId,
                                CyanRequestListener<TopicCountResp> listener) {
        request(listener, new Callable<TopicCountResp>() {
            @Override
            public TopicCountResp call() throws CyanException {
                TopicCountResp resp = new TopicCountResp();
                resp.count = topic(topicId).comments.size();
                return resp;
            }
        });
    }

    /**
     * attachUrl, cmtSpSize, score and metadata are ignored. The comment is stored only in the
     * local file and gets the next local id.
     */
    public void submitComment(final long topicId, final String content, final long replyId, String attachUrl,
                              int cmtSpSize, float score, String metadata, CyanRequestListener<SubmitResp> listener)
            throws CyanException {
        request(listener, new Callable<SubmitResp>() {
            @Override
            public SubmitResp call() throws CyanException {
                if (store.token == null) {
                    throw new CyanException("not signed in");
                }
                Record record = new Record();
                record.id = ++store.lastId;
                record.replyId = replyId;
                record.content = content;
                record.time = System.currentTimeMillis();
                record.userId = store.userId;
                record.nickname = store.nickname;
                record.imgUrl = store.imgUrl;
                topic(topicId).comments.add(0, record);
                save();
                SubmitResp resp = new SubmitResp();
                resp.id = record.id;
                return resp;
            }
        });
    }

    /**
     * The action type is ignored: every call adds one like to the comment, with no check that the
     * same user liked it before.
     */
    public void commentAction(final long topicId, final long commentId, CommentActionType type,
                              CyanRequestListener<CommentActionResp> listener) throws CyanException {
        request(listener, new Callable<CommentActionResp>() {
            @Override
            public CommentActionResp call() throws CyanException {
                Record record = find(topic(topicId), commentId);
                if (record == null) {
                    throw new CyanException("comment not found: " + commentId);
                }
                record.support++;
                save();
                return new CommentActionResp();
            }
        });
    }

    public void getUserNewReply(final int pageNo, final int pageSize, CyanRequestListener<UserReplyResp> listener)
            throws CyanException {
        request(listener, new Callable<UserReplyResp>() {
            @Override
            public UserReplyResp call() throws CyanException {
                if (store.token == null) {
                    throw new CyanException("not signed in");
                }
                List<ReplyRcvComment> all = new ArrayList<>();
                for (Topic topic : store.topics) {
                    for (Record r : topic.comments) {
                        Record replied = find(topic, r.replyId);
                        if (replied != null && store.userId != null && store.userId.equals(replied.userId)
                                && !store.userId.equals(r.userId)) {
                            ReplyRcvComment reply = new ReplyRcvComment();
                            reply.topic_title = topic.title;
                            reply.topic_source_id = topic.sourceId;
                            reply.topic_url = topic.url;
                            reply.replied_content = replied.content;
                            reply.content = r.content;
                            reply.create_time = r.time;
                            reply.passport = passport(r);
                            all.add(reply);
                        }
                    }
                }
                Collections.sort(all, (a, b) -> Long.compare(b.create_time, a.create_time));
                UserReplyResp resp = new UserReplyResp();
                resp.total_num = all.size();
                int from = Math.min(Math.max(pageNo - 1, 0) * pageSize, all.size());
                resp.replies = new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
                return resp;
            }
        });
    }

    /** Runs the task on the worker thread under the store's lock and hands its result to the listener on the main thread. */
    private <T> void request(final CyanRequestListener<T> listener, final Callable<T> task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result;
                    synchronized (store) {
                        result = task.call();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestSucceeded(result);
                        }
                    });
                } catch (Exception e) {
                    final CyanException error = e instanceof CyanException ? (CyanException) e : new CyanException(e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(error);
                        }
                    });
                }
            }
        });
    }

    private void save() throws CyanException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(store);
        } catch (Exception e) {
            throw new CyanException(e.toString());
        }
    }

    private Topic topic(long topicId) throws CyanException {
        for (Topic t : store.topics) {
            if (t.id == topicId) {
                return t;
            }
        }
        throw new CyanException("topic not found: " + topicId);
    }

    private static Record find(Topic topic, long commentId) {
        for (Record r : topic.comments) {
            if (r.id == commentId) {
                return r;
            }
        }
        return null;
    }

    /** Newest first; pageNo counts from 1. */
    private static List<Comment> page(Topic topic, int pageNo, int pageSize, int subSize) {
        int from = Math.min(Math.max(pageNo - 1, 0) * pageSize, topic.comments.size());
        return toComments(topic, topic.comments.subList(from, Math.min(from + pageSize, topic.comments.size())), subSize);
    }

    /** Each comment carries the comments it answers: the one replied to first, then that one's own target, up to subSize. */
    private static List<Comment> toComments(Topic topic, List<Record> records, int subSize) {
        List<Comment> list = new ArrayList<>();
        for (Record r : records) {
            Comment comment = toComment(r);
            comment.comments = new ArrayList<>();
            for (Record p = find(topic, r.replyId); p != null && comment.comments.size() < subSize; p = find(topic, p.replyId)) {
                comment.comments.add(toComment(p));
            }
            list.add(comment);
        }
        return list;
    }

    private static Comment toComment(Record r) {
        Comment comment = new Comment();
        comment.comment_id = r.id;
        comment.content = r.content;
        comment.create_time = r.time;
        comment.support_count = r.support;
        comment.passport = passport(r);
        return comment;
    }

    private static Passport passport(Record r) {
        Passport passport = new Passport();
        passport.nickname = r.nickname;
        passport.img_url = r.imgUrl;
        return passport;
    }

    private static class Store implements Serializable {
        String userId;
        String nickname;
        String imgUrl;
        String token;
        long lastId;
        ArrayList<Topic> topics = new ArrayList<>();
    }

    private static class Topic implements Serializable {
        long id;
        String sourceId;
        String url;
        String title;
        ArrayList<Record> comments = new ArrayList<>();
    }

    private static class Record implements Serializable {
        long id;
        long replyId;
        String content;
        long time;
        int support;
        String userId;
        String nickname;
        String imgUrl;
    }
}
