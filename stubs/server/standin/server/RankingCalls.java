/*
 * STAND-IN (part of the stand-in server): the ranking calls at the paths of ApiUrls: one-time
 * nonces, the server's date, signed score posts, ranking reads, a user's rankings and ad-click
 * tracking, with their state in memory.
 */
package standin.server;

import standin.server.StandInServer.Refusal;
import standin.server.StandInServer.Request;
import standin.server.StandInServer.User;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.StandInServer.json;

public class RankingCalls {

    /** A ranking, made by the first score post to its key. */
    static class Ranking {
        final String id;
        /** Period ("day:<date>", "week:<its Monday>", "all") to uid to the user's best score. */
        final Map<String, Map<String, Long>> best = new HashMap<>();

        Ranking(String id) {
            this.id = id;
        }

        /** The period's scores, best first; equal scores in the order they were first posted. */
        List<Map.Entry<String, Long>> order(String period) {
            List<Map.Entry<String, Long>> order =
                    new ArrayList<>(best.getOrDefault(period, Collections.emptyMap()).entrySet());
            order.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            return order;
        }

        /** The user's {ranking{id,name,icon}, order{rank,score}}; order is empty when unranked. */
        Map<String, Object> standing(String period, String uid) {
            List<Map.Entry<String, Long>> order = order(period);
            int i = indexOf(order, uid);
            Map<String, Object> standing = i < 0 ? json() : json("rank", rank(order, i), "score", order.get(i).getValue());
            return json("ranking", json("id", id, "name", id, "icon", ""), "order", standing);
        }
    }

    /** Nonce to the uid of the user it was issued to. */
    public final Map<String, String> nonces = new HashMap<>();
    public final Set<String> usedNonces = new HashSet<>();
    /** Each recorded ad click: uid and ad_id. */
    public final List<Map<String, Object>> clicks = new ArrayList<>();
    final Set<String> dates = new HashSet<>();
    final Map<String, Ranking> rankings = new LinkedHashMap<>();

    /** The ranking state of a server. */
    public static RankingCalls of(StandInServer server) {
        return server.ranking;
    }

    static RankingCalls register(StandInServer server) {
        RankingCalls calls = new RankingCalls();
        server.on("GET", "1/nonce", request -> {
            String nonce = StandInServer.newId();
            calls.nonces.put(nonce, request.user().uid);
            return json("nonce", nonce);
        });
        server.on("GET", "1/ping", request -> {
            String date = String.valueOf(System.currentTimeMillis() / 1000);
            calls.dates.add(date);
            return json("date", date);
        });
        server.on("POST", "1/ranking/*/score", request -> {
            User user = request.user();
            String nonce = request.require("key");
            if (!user.uid.equals(calls.nonces.get(nonce))) {
                throw new Refusal(403, "nonce was not issued to this user");
            }
            if (!calls.usedNonces.add(nonce)) {
                throw new Refusal(403, "nonce was already used");
            }
            if (!calls.dates.contains(request.require("date"))) {
                throw new Refusal(403, "date was not given by this server");
            }
            // The hash is checked for presence only: it signs the params together with a digest of
            // the game's own app package, which this server does not have.
            request.require("hash");
            long score = number(request, "score", Long.MIN_VALUE);
            Ranking ranking = calls.rankings.computeIfAbsent(request.segments[2], Ranking::new);
            for (String type : new String[] {"today", "week", "all"}) {
                ranking.best.computeIfAbsent(period(type), period -> new LinkedHashMap<>())
                        .merge(user.uid, score, Math::max);
            }
            return ranking.standing("all", user.uid);
        });
        server.on("GET", "1/ranking/*", request -> {
            User self = request.user();
            Ranking ranking = calls.rankings.get(request.segments[2]);
            if (ranking == null) {
                throw new Refusal(404, "no such ranking");
            }
            List<Map.Entry<String, Long>> order = ranking.order(period(request.require("type")));
            long start;
            if ("top".equals(request.require("origin"))) {
                start = 0;
            } else if ("self".equals(request.params.get("origin"))) {
                int i = indexOf(order, self.uid);
                start = i < 0 ? order.size() : i;
            } else {
                throw new Refusal(400, "origin must be top or self");
            }
            start = Math.min(order.size(), start + Math.min(order.size(), number(request, "cursor", 0)));
            long end = Math.min(order.size(), start + Math.min(order.size(), number(request, "limit", 0)));
            List<Object> entries = new ArrayList<>();
            for (int i = (int) start; i < end; i++) {
                Map<String, Object> entry = json("uid", order.get(i).getKey(),
                        "name", server.users.get(order.get(i).getKey()).name);
                entry.put("score", order.get(i).getValue());
                entry.put("rank", rank(order, i));
                entries.add(entry);
            }
            return json("entries", entries);
        });
        server.on("GET", "1/rankings", request -> {
            User user = request.user();
            String uid = request.params.getOrDefault("uid", user.uid);
            if (!server.users.containsKey(uid)) {
                throw new Refusal(404, "no such user");
            }
            String period = period(request.require("type"));
            List<Object> list = new ArrayList<>();
            for (Ranking ranking : calls.rankings.values()) {
                list.add(ranking.standing(period, uid));
            }
            return json("rankings", list);
        });
        server.on("POST", "1/ad/tracking/click", request -> {
            Map<String, Object> click = json("uid", request.user().uid, "ad_id", request.require("ad_id"));
            calls.clicks.add(click);
            return click;
        });
        return calls;
    }

    /** The key of the type's period by the server's clock; weeks start on Monday. */
    static String period(String type) throws Refusal {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        switch (type) {
            case "today":
                return "day:" + today;
            case "week":
                return "week:" + monday;
            case "last_week":
                return "week:" + monday.minusWeeks(1);
            case "all":
                return "all";
            default:
                throw new Refusal(400, "type must be today, week, all or last_week");
        }
    }

    static int indexOf(List<Map.Entry<String, Long>> order, String uid) {
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).getKey().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /** Rank of the i-th of the ordered scores: one more than the number of better scores. */
    static int rank(List<Map.Entry<String, Long>> order, int i) {
        int rank = i;
        while (rank > 0 && order.get(rank - 1).getValue().equals(order.get(i).getValue())) {
            rank--;
        }
        return rank + 1;
    }

    static long number(Request request, String name, long min) throws Refusal {
        try {
            long value = Long.parseLong(request.require(name));
            if (value >= min) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(400, name + " must be a number" + (min == 0 ? " of 0 or more" : ""));
    }
}
