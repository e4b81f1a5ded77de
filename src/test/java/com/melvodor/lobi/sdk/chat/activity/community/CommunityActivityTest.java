/*
 * Exercises CommunityActivity and SearchCommunityActivity against a category tree seeded through
 * chats(), where most tests change the server after the screen has loaded to tell fetched data
 * from data held in memory. Helpers flatten a screen into one string, the action bar title, a
 * colon, then each listed category title or group name. A whole screen then compares in one
 * assertEquals such as "Community: Guilds Games". Taps add the list's header count to the item
 * index, and Back clicks the action bar's back control. Most steps wait on that string before
 * asserting, since loads finish off the main thread.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.ads.ApiRequest;
import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.components.ListRow;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.components.SearchBox;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.libnakamap.value.TopicsValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.chat.ChatTestCase;
import com.melvodor.lobi.sdk.chat.R;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.server.ChatCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community screens against the stand-in server's category tree: the category browser with
 * its topics, paging and Back, a group's chat, the public group search and links to a category.
 */
public class CommunityActivityTest extends ChatTestCase {

    /** The community screen the intent opens, once its first category shows. */
    private static CommunityActivity open(Intent intent) throws Exception {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        // A title with nothing after the colon means no item is listed yet, so the first category
        // must have items or this wait never ends; a finishing activity also ends it, because a
        // failed first load closes the screen.
        waitFor(() -> community.isFinishing() || !shown(community).endsWith(":"));
        return community;
    }

    private static Intent at(String categoryId) {
        // A null categoryId opens the root, which these tests see titled "Community".
        return new Intent().putExtra("path", "/community").putExtra(CommunityActivity.EXTRA_CATEGORY_ID, categoryId);
    }

    private static CommunityActivity.CategoryFragment fragment(CommunityActivity community) {
        // Null until the category fragment has been added under FRAGMENT_TAG.
        return (CommunityActivity.CategoryFragment) community.getSupportFragmentManager()
                .findFragmentByTag(CommunityActivity.FRAGMENT_TAG);
    }

    /** The list of the category that shows. */
    private static ListView list(CommunityActivity community) {
        CommunityActivity.CategoryFragment fragment = fragment(community);
        // The fragment's root view is the ListView itself; null while no fragment exists, which
        // shown() tolerates.
        return fragment == null ? null : (ListView) fragment.getView();
    }

    /** The bar's title, then the titles of the categories and names of the groups listed. */
    private static String shown(CommunityActivity community) {
        ListView list = list(community);
        StringBuilder shown = new StringBuilder(title(community)).append(':');
        // A missing list or adapter leaves only "Title:", which is what open() waits to move past.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items that are not Pairs, for example rows that are not categories or
            // groups, add nothing; a Pair's second is a group item or a category value.
            if (item instanceof Pair) {
                Object value = ((Pair) item).second;
                shown.append(' ').append(value instanceof GroupItem ? ((GroupItem) value).getName()
                        : ((PublicCategoryValue) value).getTitle());
            }
        }
        return shown.toString();
    }

    private static void tap(CommunityActivity community, int item) {
        ListView list = list(community);
        // Headers come first in the list, so with the topics header present, item 0 sits at list
        // position 1.
        int position = list.getHeaderViewsCount() + item;
        // The row view comes straight from the adapter, so the click works whether or not that row
        // is on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void back(CommunityActivity community) throws Exception {
        ((ActionBar.BackableContent) ((ActionBar) community.findViewById(R.id.lobi_action_bar)).getContent())
                .getChildAt(0).performClick();
        waitFor(() -> true);
    }

    /** Alice's icon on the server: its URL. */
    private String icon() throws Exception {
        // Uploads a three-byte temp file as alice's icon so the server holds a real icon URL that
        // rows can load; the call must report code 0 and the URL is read back from alice's server
        // record.
        File file = File.createTempFile("icon", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Result result = new Result();
        LobiCoreAPI.updateUserIcon(file, result);
        assertEquals(0, result.await().code);
        return alice.icon;
    }

    /** The category row at the list's position. */
    private static ListRow row(ListView list, int position) {
        // Builds the row afresh from the adapter and returns its title row.
        return (ListRow) list.getAdapter().getView(position, null, list).findViewById(R.id.lobi_community_title_row);
    }

    private static ImageView rowIcon(ListView list, int position) {
        // Slot 0 of the title row is a FramedImageLoader whose inner ImageView holds the loaded
        // drawable, or null when nothing loaded.
        return ((FramedImageLoader) row(list, position).getContent(0)).getImageLoaderView();
    }

    @Test
    public void theCommunityOpensOnTheRootWithItsCategoriesTheirIconsAndTheTopics() throws Exception {
        ChatCalls.Category guilds = chats().seedCategory(chats().root, "Guilds");
        ChatCalls.Group hall = chats().seedPublicGroup(guilds, "Hall", icon(), bob);
        chats().seedCategory(chats().root, "Games");
        chats().seedTopic("group", "Pick of the week", "A group to try", hall);
        PathRouter.startPath("/community");
        CommunityActivity community = open(started());
        assertEquals("Community: Guilds Games", shown(community));
        ListView list = list(community);
        // List position 0 is the topics header, so positions 1 and 2 are Guilds and Games; Guilds
        // takes the icon of its group Hall, while Games has no group and keeps a null drawable.
        ImageView guildsIcon = rowIcon(list, 1);
        waitFor(() -> guildsIcon.getDrawable() != null);
        assertNull(rowIcon(list, 2).getDrawable());

        ViewGroup topics = (ViewGroup) shadowOf(list).getHeaderViews().get(0);
        // The one "group" topic fills the header with a single child; tapping it lists Hall under
        // the topic's title, and Back returns to the root as it was.
        assertEquals(1, topics.getChildCount());
        topics.getChildAt(0).performClick();
        waitFor(() -> true);
        assertEquals("Pick of the week: Hall", shown(community));
        back(community);
        assertEquals("Community: Guilds Games", shown(community));
    }

    @Test
    public void theTopicsHeaderTakesOneGroupTopicOrTwoOfTheOthers() throws Exception {
        ChatCalls.Group hall = chats().seedPublicGroup(chats().seedCategory(chats().root, "Guilds"), "Hall", "", bob);
        chats().seedTopic("groups", "Busy", "", hall);
        chats().seedTopic("ad_communities", "Sponsored", "", hall);
        chats().seedTopic("news", "Other", "", hall);
        CommunityActivity community = open(at(null));
        // With "groups", "ad_communities" and "news" seeded, the header shows two topics.
        assertEquals(2, ((ViewGroup) shadowOf(list(community)).getHeaderViews().get(0)).getChildCount());

        List<TopicsValue> topics = new ArrayList<>();
        for (String type : new String[] {"group", "groups", "ad_communities", "news"}) {
            topics.add(new TopicsValue(new JSONObject().put("type", type)));
        }
        Set<String> chosen = new HashSet<>();
        // chooseTopics draws at random, so it runs 100 times and each sorted result is collected;
        // from group, groups, ad_communities and news only [group] alone or the pair groups plus
        // ad_communities may come out, never news.
        for (int i = 0; i < 100; i++) {
            List<String> types = new ArrayList<>();
            for (Object topic : CommunityActivity.chooseTopics(topics)) {
                types.add(((TopicsValue) topic).getType());
            }
            Collections.sort(types);
            chosen.add(types.toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("[group]", "[ad_communities, groups]")), chosen);
        // groups on its own cannot make the pair, so nothing is chosen.
        assertTrue(CommunityActivity.chooseTopics(topics.subList(1, 2)).isEmpty());
    }

    @Test
    public void officialAndPrizeCategoriesShowTheirMarksAndHeaders() throws Exception {
        ChatCalls.Category official = chats().seedCategory(chats().root, "Official");
        official.authorizedRoot = true;
        chats().seedCategory(official, "Sub");
        ChatCalls.Category prizes = chats().seedCategory(chats().root, "Prizes");
        prizes.prize = true;
        chats().seedPublicGroup(prizes, "Winners", "", bob);
        CommunityActivity community = open(at(null));
        ListView list = list(community);
        // Header at 0 puts Official at 1 and Prizes at 2: an authorized root row shows the
        // official drawable and an arrow in slot 2, and a prize row reads "Prize" there.
        assertEquals(R.drawable.lobi_category_official, shadowOf(rowIcon(list, 1).getDrawable()).getCreatedFromResId());
        assertEquals("›", ((TextView) row(list, 1).getContent(2)).getText().toString());
        assertEquals("Prize", ((TextView) row(list, 2).getContent(2)).getText().toString());

        // tap() skips headers, so item 1 is Prizes and item 0 is Official.
        tap(community, 1);
        waitFor(() -> shown(community).equals("Prizes: Winners"));
        // A prize category's header is a plain TextView holding the prize groups string.
        assertEquals(community.getString(R.string.lobi_prize_groups),
                ((TextView) shadowOf(list(community)).getHeaderViews().get(0)).getText().toString());
        back(community);
        tap(community, 0);
        waitFor(() -> shown(community).equals("Official: Sub"));
        // The authorized-root header button routes to /ad_prize_groups; no screen is registered
        // for it, so the router's log line is the only trace checked.
        shadowOf(list(community)).getHeaderViews().get(0).findViewById(R.id.lobi_authorized_root_header_btn).performClick();
        assertTrue(ShadowLog.getLogsForTag("PathRouter").toString().contains("no screen for path /ad_prize_groups"));
    }

    @Test
    public void aCategoryWithLoadedIconedItemsEntersFromMemoryOthersAreFetchedAndBackClimbs() throws Exception {
        ChatCalls.Category guilds = chats().seedCategory(chats().root, "Guilds");
        chats().seedPublicGroup(guilds, "Hall", server.url() + "/icons/none", bob);
        ChatCalls.Category plain = chats().seedCategory(chats().root, "Plain");
        chats().seedPublicGroup(plain, "Bare", "", bob);
        ChatCalls.Category games = chats().seedCategory(chats().root, "Games");
        chats().seedCategory(games, "RPG");
        CommunityActivity community = open(at(null));
        // Groups added after the root loaded show whether a later tap fetches again: only a
        // fetched category lists them.
        chats().seedPublicGroup(guilds, "Late A", "", bob);
        chats().seedPublicGroup(plain, "Late B", "", bob);

        tap(community, 0);
        // Guilds must still show only Hall, so its items came from memory; settle() first gives
        // any fetch the chance to show up.
        settle();
        assertEquals("Guilds: Hall", shown(community));
        back(community);
        assertEquals("Community: Guilds Plain Games", shown(community));

        tap(community, 1);
        // Plain's only group has no icon, so Plain is fetched and Late B appears.
        waitFor(() -> shown(community).equals("Plain: Bare Late B"));
        back(community);
        tap(community, 2);
        waitFor(() -> shown(community).equals("Games: RPG"));
        back(community);
        assertEquals("Community: Guilds Plain Games", shown(community));
        assertFalse(community.isFinishing());
        back(community);
        // Back on the root closes the screen instead of climbing further.
        assertTrue(community.isFinishing());
    }

    private static void scrollToTheEnd(ListView list) {
        // Feeds the list's own scroll listener a touch scroll and a window whose last three items
        // end at the list's end, as a user reaching the bottom would; getCount includes any header
        // and footer views.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        listener.onScroll(list, list.getCount() - 3, 3, list.getCount());
    }

    @Test
    public void aCategoryOfGroupsPagesAtItsFooterWithoutDuplicatesUntilTheLastPage() throws Exception {
        ChatCalls.Category crowd = chats().seedCategory(chats().root, "Crowd");
        StringBuilder all = new StringBuilder("Crowd:");
        for (int i = 0; i < 45; i++) {
            chats().seedPublicGroup(crowd, String.format("G%02d", i), "", bob);
            all.append(String.format(" G%02d", i));
        }
        CommunityActivity community = open(at(crowd.uid));
        // Each " Gnn" is 4 characters, so the prefix plus 4 * 20 characters is G00 to G19, the
        // first page of 20.
        assertEquals(all.substring(0, "Crowd:".length() + 4 * 20), shown(community));
        View footer = fragment(community).getFooter();

        // With the category gone from the server the next page fails: the footer shows while
        // loading and hides when the load ends, and the category is then restored.
        chats().categories.remove(crowd.uid);
        scrollToTheEnd(list(community));
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        chats().categories.put(crowd.uid, crowd);

        // Late is moved to the front of the server's list, shifting every group one place, so the
        // page from offset 20 now starts with G19 again; the expected text after it runs only to
        // G38, 39 groups and no repeat, and Late never shows.
        ChatCalls.Group late = chats().seedPublicGroup(crowd, "Late", "", bob);
        crowd.groups.remove(late);
        crowd.groups.add(0, late);
        scrollToTheEnd(list(community));
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(all.substring(0, "Crowd:".length() + 4 * 39), shown(community));

        scrollToTheEnd(list(community));
        waitFor(() -> footer.getVisibility() == View.GONE);
        // The third page brings G39 to G44 and ends the category, so a further scroll to the end
        // must not show the footer.
        assertEquals(all.toString(), shown(community));
        scrollToTheEnd(list(community));
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void aTappedGroupIsFetchedAndItsChatOpensAsPublicWithTheCategory() throws Exception {
        ChatCalls.Category guilds = chats().seedCategory(chats().root, "Guilds");
        ChatCalls.Group hall = chats().seedPublicGroup(guilds, "Hall", "", bob);
        CommunityActivity community = open(at(null));
        tap(community, 0);
        waitFor(() -> shown(community).equals("Guilds: Hall"));
        // Renaming after the list loaded: the stored group detail carrying the new name proves the
        // tap fetched the group before opening it.
        hall.name = "Great Hall";
        tap(community, 0);
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hall.uid, chat.getStringExtra("gid"));
        assertEquals("Public", chat.getStringExtra("type"));
        // The chat intent carries the category uid under EXTRA_CATEGORY_ID.
        assertEquals(guilds.uid, chat.getStringExtra("EXTRA_CATEGORY_ID"));
        assertEquals("Great Hall", TransactionDatastore.getGroupDetail(hall.uid, alice.uid).getName());
    }

    @Test
    public void theSearchBoxSearchesTheCategoryForTheLastTextTypedAndATappedResultOpens() throws Exception {
        ChatCalls.Category guilds = chats().seedCategory(chats().root, "Guilds");
        ChatCalls.Group hall = chats().seedPublicGroup(guilds, "Guild Hall", "", bob);
        chats().seedPublicGroup(guilds, "Guide Post", "", bob);
        chats().seedPublicGroup(guilds, "Gumbo", "", bob);
        chats().seedPublicGroup(chats().root, "Guild Two", "", bob);
        // Guild Two sits in the root, not Guilds, so a search within Guilds must not find it.
        CommunityActivity community = open(at(null));
        tap(community, 0);
        settle();
        ((SearchBox) community.findViewById(R.id.lobi_search_box)).getEditText().performClick();
        Intent intent = started();
        assertEquals(SearchCommunityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(guilds.uid, intent.getStringExtra("gid"));

        SearchCommunityActivity search = Robolectric.buildActivity(SearchCommunityActivity.class, intent).setup().get();
        EditText text = ((SearchBox) search.findViewById(R.id.lobi_search_box)).getEditText();
        ListView results = (ListView) search.findViewById(R.id.lobi_search_friend_list);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiRequest.executor;
        // The executor's task count before typing is the baseline for counting the searches sent.
        long sent = requests.getTaskCount();
        text.setText("gu");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> results.getCount() == 3);
        // Typing in 100 ms steps then idling 200 ms: only "gu" and "guild" reach the executor,
        // sent + 2, so "gui" is dropped for newer text and the empty text sends nothing while the
        // "guild" results stay.
        for (String typed : new String[] {"gui", "guild", ""}) {
            text.setText(typed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> results.getCount() == 1);
        settle();
        assertEquals(sent + 2, requests.getTaskCount());
        assertEquals("Guild Hall", ((GroupItem) results.getItemAtPosition(0)).getName());

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent chat = started();
        assertEquals(hall.uid, chat.getStringExtra("gid"));
        assertEquals("Public", chat.getStringExtra("type"));
        // A result opened from search carries no category extra, unlike a tap in the category
        // list.
        assertFalse(chat.hasExtra("EXTRA_CATEGORY_ID"));

        // One request thread that takes the newest request first: "gu" is answered after "guide".
        ThreadPoolExecutor newestFirst = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable task) {
                // ThreadPoolExecutor.execute queues through offer once its one core thread is
                // busy, so this makes the queue last in, first out.
                return offerFirst(task);
            }
        });
        CountDownLatch hold = new CountDownLatch(1);
        // The first task blocks the only thread on the latch, so both searches queue behind it and
        // the deque decides their order.
        newestFirst.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        ApiRequest.executor = newestFirst;
        try {
            search.searchPublicGroups("gu");
            search.searchPublicGroups("guide");
            hold.countDown();
            // Three completed tasks are the blocker and both searches, with "guide" run before
            // "gu".
            waitFor(() -> newestFirst.getCompletedTaskCount() == 3);
        } finally {
            // Restored in finally, so a failure here does not leave later tests on this executor.
            ApiRequest.executor = requests;
            newestFirst.shutdown();
        }
        // Although "gu" is answered last, the list keeps "guide"'s single match, so an answer to
        // an older query does not replace newer results.
        assertEquals(1, results.getCount());
        assertEquals("Guide Post", ((GroupItem) results.getItemAtPosition(0)).getName());
    }

    @Test
    public void aFailedLoadGoesBackClosingTheScreenOnTheFirst() throws Exception {
        // An unknown category id fails the very first load, which closes the screen.
        assertTrue(open(at("gone")).isFinishing());

        ChatCalls.Category games = chats().seedCategory(chats().root, "Games");
        ChatCalls.Category rpg = chats().seedCategory(games, "RPG");
        chats().seedCategory(rpg, "Old school");
        CommunityActivity community = open(at(null));
        tap(community, 0);
        waitFor(() -> shown(community).equals("Games: RPG"));
        chats().categories.remove(rpg.uid);
        tap(community, 0);
        settle();
        // With RPG removed from the server, tapping it fails; as a later load, the screen stays on
        // the list that holds RPG and does not close.
        assertTrue(shown(community).endsWith(": RPG"));
        assertFalse(community.isFinishing());
    }

    @Test
    public void aLinkToACategoryOpensItWhereBackLoadsTheParents() throws Exception {
        chats().seedCategory(chats().root, "Guilds");
        ChatCalls.Category games = chats().seedCategory(chats().root, "Games");
        ChatCalls.Category rpg = chats().seedCategory(games, "RPG");
        chats().seedPublicGroup(rpg, "Quest", "", bob);
        CommunityActivity link = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.example/public_groups_tree/" + rpg.uid))).create().get();
        assertTrue(link.isFinishing());
        Intent intent = started();
        assertTrue(intent.getBooleanExtra(CommunityActivity.EXTRAS_LOAD_PARENT_VALUE, false));
        CommunityActivity community = open(intent);
        assertEquals("RPG: Quest", shown(community));
        // Opened from the link, Back climbs one fetched parent at a time, RPG to Games to the
        // root, instead of closing.
        back(community);
        waitFor(() -> shown(community).equals("Games: RPG"));
        back(community);
        waitFor(() -> shown(community).equals("Community: Guilds Games"));
        // Re-entering Games from the root and backing out lands on the root again, and a final
        // Back closes the screen.
        tap(community, 1);
        waitFor(() -> shown(community).equals("Games: RPG"));
        back(community);
        assertEquals("Community: Guilds Games", shown(community));
        back(community);
        assertTrue(community.isFinishing());
    }
}
