/*
 * Tests how RootActivity dispatches path intents. RootActivity.startActivity starts an intent for
 * RootActivity, and creating the activity from that intent starts the screen registered for the
 * path, or for its nearest registered ancestor, passing on the caller's extras and the full path.
 * A path with no registered ancestor starts nothing. LobiRankingModule.overrideRouting claims only
 * VIEW intents whose scheme carries this app's client id and whose host is external_bind.
 */
package com.melvodor.lobi.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvodor.lobi.ServerTestCase;
import com.melvodor.lobi.sdk.ranking.LobiRankingModule;
import com.melvodor.lobi.sdk.ranking.activity.RankingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RootActivityTest extends ServerTestCase {

    private static RootActivity create(Intent intent) {
        // Runs only create(), which is enough here because the routing decision happens during
        // creation.
        return Robolectric.buildActivity(RootActivity.class, intent).create().get();
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void aPathOpensTheScreenOfItsNearestRegisteredAncestorWithTheExtras() throws Exception {
        final Bundle extras = new Bundle();
        extras.putString("EXTRA_RANKING_ID", "stage2");
        // "/ranking/x" has no screen of its own, so the lookup falls back to "/ranking" and
        // reaches the ranking screen.
        RootActivity.startActivity("/ranking/x", extras);
        // The intent just started is for RootActivity itself. Creating RootActivity from it
        // triggers the second hop.
        create(started());
        final Intent routed = started();
        assertEquals(RankingActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("stage2", routed.getStringExtra("EXTRA_RANKING_ID"));
        // The path extra holds the requested path, not the ancestor that matched.
        assertEquals("/ranking/x", routed.getStringExtra("path"));

        RootActivity.startActivity("/nowhere");
        create(started());
        // "/nowhere" has no registered ancestor, so RootActivity starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theRankingModuleOpensTheRankingScreenForExternalBindOnly() throws Exception {
        // The scheme includes the client id given at setup. A VIEW intent to external_bind is
        // claimed by the ranking module, which opens the ranking screen at "/ranking".
        final RootActivity root = create(view("nakamapapp-client-id://external_bind"));
        final Intent opened = started();
        assertEquals(RankingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/ranking", opened.getStringExtra("path"));

        // Each refusal changes one thing: the scheme's client id, the host, or the intent action.
        // All three must match for the module to claim the intent.
        assertFalse(LobiRankingModule.overrideRouting(root, view("nakamapapp-other://external_bind")));
        assertFalse(LobiRankingModule.overrideRouting(root, view("nakamapapp-client-id://bind")));
        assertFalse(LobiRankingModule.overrideRouting(root, new Intent("other", Uri.parse("nakamapapp-client-id://external_bind"))));
    }
}
