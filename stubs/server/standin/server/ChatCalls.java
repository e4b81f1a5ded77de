/*
 * STAND-IN for the chat side of the SDK's server, which cannot be had: groups (by uid and by
 * external id), membership, leaders, friends, stamps, chats and unread counts, in memory, with the
 * calls the SDK's CoreAPI and NakamapApi make. Registered by StandInServer's constructor.
 */
package standin.server;

import standin.server.StandInServer.Refusal;
import standin.server.StandInServer.Request;
import standin.server.StandInServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static standin.server.StandInServer.json;

public class ChatCalls {

    /** A member counts as online for this long after the member's last call. */
    static final long ONLINE_MILLIS = 5 * 60 * 1000;

    private static final Map<StandInServer, ChatCalls> CHATS = Collections.synchronizedMap(new WeakHashMap<>());

    public static class Group {
        public final String uid = StandInServer.newId();
        public String exId;
        public String name;
        public String description = "";
        public String icon = "";
        /** "Private" or "Public" */
        public String type = "Private";
        public boolean official;
        public boolean authorized;
        public User leader;
        public final Map<String, User> members = new LinkedHashMap<>();
        /** member uid -> when the member last read the group's chats */
        public final Map<String, Long> lastReadAt = new HashMap<>();
        public final List<Chat> chats = new ArrayList<>();

        public long lastChatAt() {
            return chats.isEmpty() ? 0 : chats.get(chats.size() - 1).createdAt;
        }

        public int unread(User user) {
            long read = lastReadAt.getOrDefault(user.uid, 0L);
            return (int) chats.stream().filter(chat -> chat.createdAt > read).count();
        }
    }

    public static class Chat {
        public final String id = StandInServer.newId();
        public final User user;
        public final String message;
        public final byte[] image;
        public final long createdAt;

        public Chat(User user, String message, byte[] image, long createdAt) {
            this.user = user;
            this.message = message;
            this.image = image;
            this.createdAt = createdAt;
        }
    }

    final StandInServer server;
    /** uid -> group */
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** the two users' uids, sorted and joined by ":" -> their 1on1 group's uid */
    public final Map<String, String> oneOnOnes = new HashMap<>();
    /** user uid -> the uids of the user's friends */
    public final Map<String, Set<String>> friends = new HashMap<>();
    /** user uid -> the stamps unlocked for the user */
    public final Map<String, Set<String>> unlockedStamps = new HashMap<>();
    final Map<String, Long> seenAt = new HashMap<>();
    private long clock;

    ChatCalls(StandInServer server) {
        this.server = server;
    }

    /** The chat state of a running server. */
    public static ChatCalls of(StandInServer server) {
        return CHATS.get(server);
    }

    static void register(StandInServer server) {
        ChatCalls chat = new ChatCalls(server);
        CHATS.put(server, chat);
        chat.register();
    }

    private void register() {
        server.on("GET", "1/group/*", request -> reply(byUid(request), request));
        server.on("POST", "1/group/*/join", request -> {
            User me = me(request);
            Group group = byUid(request);
            group.members.put(me.uid, me);
            return reply(group, request);
        });
        server.on("GET", "1/group/*/chats", request -> chats(byUid(request), request));
        server.on("POST", "1/group/*/chats", request -> post(byUid(request), request));
        server.on("GET", "chat_images/*/*", request -> {
            Group group = groups.get(request.segments[1]);
            for (Chat chat : group == null ? new ArrayList<Chat>() : group.chats) {
                if (chat.id.equals(request.segments[2]) && chat.image != null) {
                    return chat.image;
                }
            }
            throw new Refusal(404, "no such image");
        });
        server.on("GET", "1/ex_group", request -> reply(byExId(request), request));
        server.on("POST", "1/ex_group/join", request -> {
            User me = me(request);
            Group group = find(request.require("group_ex_id"));
            if (group == null) {
                group = create(request.require("name"), me);
                group.exId = request.params.get("group_ex_id");
            }
            group.members.put(me.uid, me);
            return reply(group, request);
        });
        server.on("POST", "1/ex_group/update", request -> {
            Group group = member(byExId(request), me(request));
            group.name = request.params.getOrDefault("name", group.name);
            group.description = request.params.getOrDefault("description", group.description);
            return reply(group, request);
        });
        server.on("POST", "1/ex_group/delete", request -> {
            groups.remove(leader(byExId(request), me(request)).uid);
            return json();
        });
        server.on("POST", "1/ex_group/part", request -> {
            User me = me(request);
            Group group = member(byExId(request), me);
            group.members.remove(me.uid);
            if (group.members.isEmpty()) {
                groups.remove(group.uid);
            } else if (group.leader == me) {
                group.leader = group.members.values().iterator().next();
            }
            return json();
        });
        server.on("POST", "1/ex_group/members", request -> {
            Group group = leader(byExId(request), me(request));
            for (User user : byUserExIds(request)) {
                group.members.put(user.uid, user);
            }
            return reply(group, request);
        });
        server.on("POST", "1/ex_group/kick", request -> {
            Group group = leader(byExId(request), me(request));
            User user = inGroup(group, byUserExId(request.require("user_ex_id")));
            if (user == group.leader) {
                throw new Refusal(400, "the leader cannot be kicked");
            }
            group.members.remove(user.uid);
            return reply(group, request);
        });
        server.on("POST", "1/ex_group/leader", request -> {
            Group group = leader(byExId(request), me(request));
            group.leader = inGroup(group, byUserExId(request.require("user_ex_id")));
            return reply(group, request);
        });
        server.on("POST", "1/ex_group/chats", request -> post(byExId(request), request));
        server.on("GET", "1/ex_group/unread", request -> {
            User me = me(request);
            return json("count", member(byExId(request), me).unread(me));
        });
        server.on("GET", "1/me/unread", request -> {
            User me = me(request);
            return json("count", groups.values().stream()
                    .filter(group -> group.members.containsKey(me.uid)).mapToInt(group -> group.unread(me)).sum());
        });
        server.on("POST", "1/1on1", request -> {
            User me = me(request);
            User other = byUserExId(request.require("user_ex_id"));
            if (other == me) {
                throw new Refusal(400, "a 1on1 group needs another user");
            }
            String pair = me.uid.compareTo(other.uid) < 0 ? me.uid + ":" + other.uid : other.uid + ":" + me.uid;
            Group group = groups.get(oneOnOnes.get(pair));
            if (group == null) {
                group = create(me.name + ", " + other.name, me);
                group.members.put(other.uid, other);
                oneOnOnes.put(pair, group.uid);
            }
            return toJson(group, request);
        });
        server.on("POST", "1/me/friends", request -> {
            List<User> users = byUserExIds(request);
            Set<String> mine = friends.computeIfAbsent(me(request).uid, uid -> new LinkedHashSet<>());
            for (User user : users) {
                mine.add(user.uid);
            }
            return friends(mine);
        });
        server.on("POST", "1/me/friends/remove", request -> {
            Set<String> mine = friends.computeIfAbsent(me(request).uid, uid -> new LinkedHashSet<>());
            if (!mine.remove(byUserExId(request.require("user_ex_id")).uid)) {
                throw new Refusal(404, "not a friend");
            }
            return friends(mine);
        });
        server.on("POST", "1/me/stamps/unlock", request -> {
            String stamp = request.require("stamp_id");
            unlockedStamps.computeIfAbsent(me(request).uid, uid -> new LinkedHashSet<>()).add(stamp);
            return json("stamp_id", stamp, "unlocked", true);
        });
        server.on("GET", "1/me/stamps", request -> {
            String stamp = request.require("stamp_id");
            return json("stamp_id", stamp, "unlocked",
                    unlockedStamps.getOrDefault(me(request).uid, Collections.emptySet()).contains(stamp));
        });
    }

    /** A new group led by the user, who is its first member. */
    public Group create(String name, User leader) {
        Group group = new Group();
        group.name = name;
        group.leader = leader;
        group.members.put(leader.uid, leader);
        groups.put(group.uid, group);
        return group;
    }

    /** The group with the external id, or null. */
    public Group find(String exId) {
        for (Group group : groups.values()) {
            if (exId.equals(group.exId)) {
                return group;
            }
        }
        return null;
    }

    /** Times that only go forward, so that a later chat or read never has an earlier time. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private User me(Request request) throws Refusal {
        User user = request.user();
        seenAt.put(user.uid, System.currentTimeMillis());
        return user;
    }

    private Group byUid(Request request) throws Refusal {
        Group group = groups.get(request.segments[2]);
        if (group == null) {
            throw new Refusal(404, "no such group");
        }
        return group;
    }

    private Group byExId(Request request) throws Refusal {
        Group group = find(request.require("group_ex_id"));
        if (group == null) {
            throw new Refusal(404, "no group with external id " + request.params.get("group_ex_id"));
        }
        return group;
    }

    private User byUserExId(String exId) throws Refusal {
        for (User user : server.users.values()) {
            if (exId.equals(user.externalId)) {
                return user;
            }
        }
        throw new Refusal(404, "no user with external id " + exId);
    }

    /** The users of the comma-separated user_ex_ids, all of them or a refusal. */
    private List<User> byUserExIds(Request request) throws Refusal {
        List<User> users = new ArrayList<>();
        for (String exId : request.require("user_ex_ids").split(",")) {
            users.add(byUserExId(exId));
        }
        return users;
    }

    private static Group member(Group group, User user) throws Refusal {
        inGroup(group, user);
        return group;
    }

    private static User inGroup(Group group, User user) throws Refusal {
        if (!group.members.containsKey(user.uid)) {
            throw new Refusal(403, user.name + " is not a member of the group");
        }
        return user;
    }

    private static Group leader(Group group, User user) throws Refusal {
        if (group.leader != user) {
            throw new Refusal(403, "only the leader can do this");
        }
        return group;
    }

    /** The chats, oldest first; reading them marks them read for a member. */
    private Object chats(Group group, Request request) throws Refusal {
        User me = me(request);
        if (group.members.containsKey(me.uid)) {
            group.lastReadAt.put(me.uid, tick());
        }
        List<Object> chats = new ArrayList<>();
        for (Chat chat : group.chats) {
            chats.add(toJson(group, chat, request));
        }
        return json("chats", chats);
    }

    private Object post(Group group, Request request) throws Refusal {
        User me = me(request);
        member(group, me);
        String message = request.params.getOrDefault("message", "");
        byte[] image = request.files.get("image");
        if (message.isEmpty() && image == null) {
            throw new Refusal(400, "message or image is required");
        }
        Chat chat = new Chat(me, message, image, tick());
        group.chats.add(chat);
        group.lastReadAt.put(me.uid, chat.createdAt);
        return json("chat", toJson(group, chat, request));
    }

    private Map<String, Object> reply(Group group, Request request) {
        return json("group", toJson(group, request));
    }

    public Map<String, Object> toJson(Group group, Request request) {
        List<Object> members = new ArrayList<>();
        int online = 0;
        for (User user : group.members.values()) {
            Map<String, Object> member = user.toJson();
            boolean isOnline = System.currentTimeMillis() - seenAt.getOrDefault(user.uid, 0L) < ONLINE_MILLIS;
            member.put("online", isOnline);
            online += isOnline ? 1 : 0;
            members.add(member);
        }
        return json("uid", group.uid, "ex_id", group.exId == null ? "" : group.exId, "name", group.name,
                "description", group.description, "icon", group.icon, "type", group.type,
                "official", group.official, "authorized", group.authorized,
                "leader", group.leader.toJson(), "members", members, "total_users", members.size(),
                "online_users", online, "online", online > 0, "last_chat_at", group.lastChatAt(),
                "stream_host", request.base());
    }

    private Map<String, Object> toJson(Group group, Chat chat, Request request) {
        return json("id", chat.id, "message", chat.message, "user", chat.user.toJson(), "created_at", chat.createdAt,
                "image", chat.image == null ? "" : request.base() + "/chat_images/" + group.uid + "/" + chat.id);
    }

    private Object friends(Set<String> uids) {
        List<Object> list = new ArrayList<>();
        for (String uid : uids) {
            list.add(server.users.get(uid).toJson());
        }
        return json("friends", list);
    }
}
