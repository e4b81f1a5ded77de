/*
 * STAND-IN for the chat side of the SDK's server, which cannot be had: groups (by uid and by
 * external id), membership, leaders, friends, stamps, chats and unread counts, the user's group
 * lists with invitations, notifications, and the community's public category tree with its topics
 * and search, in memory, with the calls the SDK's CoreAPI, APISync and NakamapApi make. What no SDK
 * call creates (categories, public groups in them, topics, invitations, notifications) is made by
 * the seed methods. Registered by StandInServer's constructor.
 */
package standin.server;

import standin.server.StandInServer.Refusal;
import standin.server.StandInServer.Request;
import standin.server.StandInServer.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.StandInServer.json;

public class ChatCalls {

    /** A member counts as online for this long after the member's last call. */
    static final long ONLINE_MILLIS = 5 * 60 * 1000;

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
        /** given in an authorized group's join conditions */
        public final String analyticsToken = StandInServer.newId();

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

    /** A category of the community: the root, or one below it holding categories or public groups. */
    public static class Category {
        public final String uid = StandInServer.newId();
        public final String title;
        public String description = "";
        public String icon = "";
        public final Category parent;
        public boolean prize;
        public boolean authorizedRoot;
        public final List<Category> children = new ArrayList<>();
        public final List<Group> groups = new ArrayList<>();

        Category(String title, Category parent) {
            this.title = title;
            this.parent = parent;
        }
    }

    /** A topic of the root category: type "group", "groups" or "ad_communities", with its groups. */
    public static class Topic {
        public final String type;
        public final String title;
        public final String description;
        public final List<Group> groups;

        Topic(String type, String title, String description, List<Group> groups) {
            this.type = type;
            this.title = title;
            this.description = description;
            this.groups = groups;
        }
    }

    /** Groups per page of a category in the community tree. */
    public static final int TREE_PAGE = 20;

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
    /** user uid -> the uids of the groups the user is invited to -> the inviter */
    public final Map<String, Map<String, User>> invitations = new HashMap<>();
    /** user uid -> the user's unread notifications, oldest first: id, message, created_at */
    public final Map<String, List<Map<String, Object>>> notifications = new HashMap<>();
    public final Category root = new Category("Community", null);
    /** uid -> category, the root included */
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final List<Topic> topics = new ArrayList<>();
    private long clock;

    ChatCalls(StandInServer server) {
        this.server = server;
        categories.put(root.uid, root);
    }

    /** The chat state of a running server. */
    public static ChatCalls of(StandInServer server) {
        return server.chat;
    }

    static ChatCalls register(StandInServer server) {
        ChatCalls chat = new ChatCalls(server);
        chat.register();
        return chat;
    }

    /** A deleted group leaves the lists, the categories and the topics. */
    private void remove(Group group) {
        groups.remove(group.uid);
        for (Category category : categories.values()) {
            category.groups.remove(group);
        }
        for (Topic topic : topics) {
            topic.groups.remove(group);
        }
    }

    private void register() {
        server.on("GET", "1/group/*", request -> {
            me(request);
            return reply(byUid(request), request);
        });
        server.on("POST", "1/group/*/join", request -> {
            User me = me(request);
            Group group = byUid(request);
            group.members.put(me.uid, me);
            invitations.getOrDefault(me.uid, new HashMap<>()).remove(group.uid);
            return reply(group, request);
        });
        server.on("GET", "1/group/*/v2", request -> {
            me(request);
            Group group = byUid(request);
            Map<String, Object> json = toJson(group, request);
            List<?> members = (List<?>) json.get("members");
            json.put("members", members.subList(0, Math.min(members.size(), number(request, "members_count", members.size()))));
            json.put("join_conditions", group.authorized
                    ? json("type", joinType(group), "analytics_token", group.analyticsToken) : json("type", joinType(group)));
            return json("group", json);
        });
        server.on("GET", "1/me/groups", request -> myGroups(request));
        server.on("GET", "1/me/notifications", request -> {
            List<Map<String, Object>> mine = new ArrayList<>(notifications.getOrDefault(me(request).uid, new ArrayList<>()));
            Collections.reverse(mine);
            return json("notifications", mine);
        });
        server.on("GET", "1/public_groups/tree", request -> {
            me(request);
            String uid = request.params.get("category");
            Category category = uid == null ? root : categories.get(uid);
            if (category == null) {
                throw new Refusal(404, "no such category");
            }
            return json("category", toJson(category, number(request, "page", 1), false, request));
        });
        server.on("GET", "1/public_groups/search", request -> {
            me(request);
            String q = request.require("q").toLowerCase();
            String uid = request.params.get("category");
            List<Object> found = new ArrayList<>();
            for (Group group : uid == null ? publicGroups() : within(categories.get(uid), new ArrayList<>())) {
                if (group.name.toLowerCase().contains(q)) {
                    found.add(toJson(group, request));
                }
            }
            return json("groups", found);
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
        server.on("GET", "1/ex_group", request -> {
            me(request);
            return reply(byExId(request), request);
        });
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
            remove(leader(byExId(request), me(request)));
            return json();
        });
        server.on("POST", "1/ex_group/part", request -> {
            User me = me(request);
            Group group = member(byExId(request), me);
            group.members.remove(me.uid);
            if (group.members.isEmpty()) {
                remove(group);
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

    /** A category below the parent (the root or another category). */
    public Category seedCategory(Category parent, String title) {
        Category category = new Category(title, parent);
        parent.children.add(category);
        categories.put(category.uid, category);
        return category;
    }

    /** A public group led by the leader, listed in the category. */
    public Group seedPublicGroup(Category category, String name, String icon, User leader) {
        Group group = create(name, leader);
        group.type = "Public";
        group.icon = icon;
        category.groups.add(group);
        return group;
    }

    /** A topic of the root category. */
    public Topic seedTopic(String type, String title, String description, Group... groups) {
        Topic topic = new Topic(type, title, description, new ArrayList<>(Arrays.asList(groups)));
        topics.add(topic);
        return topic;
    }

    /** The inviter invites the user to the group; it lists as invited until the user joins it. */
    public void seedInvitation(Group group, User inviter, User user) {
        invitations.computeIfAbsent(user.uid, uid -> new LinkedHashMap<>()).put(group.uid, inviter);
    }

    /** An unread notification for the user. */
    public void seedNotification(User user, String message) {
        notifications.computeIfAbsent(user.uid, uid -> new ArrayList<>())
                .add(json("id", StandInServer.newId(), "message", message, "created_at", tick()));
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

    /**
     * One page (count, page from 1) of each of the user's lists: "private" (the groups the user is
     * invited to, then the private groups the user is in, newest chat first) and "public" (the
     * public groups the user is in, newest chat first), each group with the user's last_read_at.
     */
    private Object myGroups(Request request) throws Refusal {
        User me = me(request);
        int count = number(request, "count", 20);
        int from = (number(request, "page", 1) - 1) * count;
        List<Map<String, Object>> invited = new ArrayList<>();
        for (Map.Entry<String, User> invitation : invitations.getOrDefault(me.uid, new HashMap<>()).entrySet()) {
            Group group = groups.get(invitation.getKey());
            if (group != null && !group.members.containsKey(me.uid)) {
                Map<String, Object> json = toJson(group, request);
                json.put("invited", true);
                json.put("inviter_name", invitation.getValue().name);
                invited.add(json);
            }
        }
        List<Group> mine = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(me.uid)) {
                mine.add(group);
            }
        }
        mine.sort((a, b) -> Long.compare(b.lastChatAt(), a.lastChatAt()));
        List<Map<String, Object>> privates = new ArrayList<>(invited);
        List<Map<String, Object>> publics = new ArrayList<>();
        for (Group group : mine) {
            Map<String, Object> json = toJson(group, request);
            json.put("last_read_at", group.lastReadAt.getOrDefault(me.uid, 0L));
            ("Public".equals(group.type) ? publics : privates).add(json);
        }
        return json("categories", Arrays.asList(json("type", "private", "groups", page(privates, from, count)),
                json("type", "public", "groups", page(publics, from, count))));
    }

    private static <T> List<T> page(List<T> list, int from, int count) {
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }

    /** A number parameter, the default when it is missing; 400 when it is not a positive number. */
    private static int number(Request request, String name, int missing) throws Refusal {
        String value = request.params.get(name);
        try {
            int number = value == null ? missing : Integer.parseInt(value);
            if (number < 1 && value != null) {
                throw new NumberFormatException();
            }
            return number;
        } catch (NumberFormatException e) {
            throw new Refusal(400, name + " must be a positive number");
        }
    }

    private static String joinType(Group group) {
        return "Public".equals(group.type) ? "anyone" : "invitation";
    }

    private List<Group> publicGroups() {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if ("Public".equals(group.type)) {
                list.add(group);
            }
        }
        return list;
    }

    /** The groups of the category and of the categories below it. */
    private static List<Group> within(Category category, List<Group> found) throws Refusal {
        if (category == null) {
            throw new Refusal(404, "no such category");
        }
        found.addAll(category.groups);
        for (Category child : category.children) {
            within(child, found);
        }
        return found;
    }

    /**
     * A category with one page of its items: its categories (on the first page), then a page of its
     * groups, and the next page's token ("-1" after the last). A category listed inside another
     * comes with its items only when it holds no categories; the root comes with its topics.
     */
    private Map<String, Object> toJson(Category category, int page, boolean listed, Request request) {
        Category parent = category.parent;
        Map<String, Object> json = json("uid", category.uid, "title", category.title,
                "description", category.description, "type", parent == null ? "root" : "category",
                "order", String.valueOf(parent == null ? 0 : parent.children.indexOf(category)),
                "parent", parent == null ? "-1" : parent.uid, "icon", category.icon,
                "has_prize", category.prize, "authorized_root", category.authorizedRoot);
        if (listed && !category.children.isEmpty()) {
            return json;
        }
        List<Object> items = new ArrayList<>();
        for (Category child : page == 1 ? category.children : new ArrayList<Category>()) {
            items.add(json("category", toJson(child, 1, true, request)));
        }
        int from = (page - 1) * TREE_PAGE;
        for (Group group : page(category.groups, from, TREE_PAGE)) {
            items.add(json("group", toJson(group, request)));
        }
        json.put("items", items);
        json.put("next_page", from + TREE_PAGE < category.groups.size() ? String.valueOf(page + 1) : "-1");
        if (parent == null && !listed) {
            List<Object> list = new ArrayList<>();
            for (Topic topic : topics) {
                List<Object> topicGroups = new ArrayList<>();
                for (Group group : topic.groups) {
                    topicGroups.add(toJson(group, request));
                }
                list.add(json("type", topic.type, "title", topic.title, "description", topic.description,
                        "groups", topicGroups));
            }
            json.put("topics", list);
        }
        return json;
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
