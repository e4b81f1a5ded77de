/*
 * STAND-IN (part of the stand-in server): a user's profile, the call of the SDK's profile screen:
 * the user and the rankings the user has a score in, each with the user's standing of all time.
 */
package standin.server;

import standin.server.StandInServer.Refusal;
import standin.server.StandInServer.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.json;

public class ProfileCalls {

    static void register(StandInServer server) {
        server.on("GET", "1/user/*", request -> {
            request.user();
            User user = server.users.get(request.segments[2]);
            if (user == null) {
                throw new Refusal(404, "no such user");
            }
            List<Object> rankings = new ArrayList<>();
            for (RankingCalls.Ranking ranking : RankingCalls.of(server).rankings.values()) {
                Map<String, Long> best = ranking.best.get("all");
                if (best != null && best.containsKey(user.uid)) {
                    rankings.add(ranking.standing("all", user.uid));
                }
            }
            return json("user", user.toJson(), "rankings", rankings);
        });
    }
}
