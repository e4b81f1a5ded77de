/*
 * Shows one user's profile. onCreate sets the title from the parcelled target user and adds an
 * empty fragment. It then fetches the profile with the current user's token. When the reply comes,
 * it lets the chat and then the ranking module fill that fragment on the UI thread.
 */
package com.melvodor.lobi.sdk.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.components.ActionBar;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.APIRes;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.ProfileValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The profile screen of the user in EXTRA_TARGET_USER: it fetches the user's profile and hands it,
 * with its fragment, to each module's getProfileView (the chat module's shows the user, the
 * ranking module's the user's rankings).
 */
public class ProfileActivity extends PathRoutedActivity {

    public static final String PATH = "/profile";

    public static final String EXTRA_TARGET_USER = "EXTRA_TARGET_USER";

    /**
     * Holds the views that the modules' profile views fill.
     */
    public static class ProfileFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.lobi_profile_fragment, container, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lobi_profile_activity);
        // The extra must be a UserValue parcelled through its CREATOR. Without it, target is null
        // and the next line throws.
        final UserValue target = getIntent().getParcelableExtra(EXTRA_TARGET_USER);
        final ActionBar.BackableContent title = new ActionBar.BackableContent(this);
        title.setText(target.getName());
        title.setOnBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ActionBar) findViewById(R.id.lobi_action_bar)).setContent(title);
        final Fragment fragment = new ProfileFragment();
        // commitNow runs the add at once instead of queueing it, so the fragment is attached
        // before the request below starts.
        getSupportFragmentManager().beginTransaction().add(R.id.lobi_profile_container, fragment).commitNow();

        final String uid = target.getUid();
        final Map<String, String> params = new HashMap<String, String>();
        // A signed-in current user is required. Its token makes the request, and uid names the
        // profile asked for.
        params.put("token", AccountDatastore.getCurrentUser().getToken());
        params.put("uid", uid);
        CoreAPI.getUserV2(params, new CoreAPI.DefaultAPICallback(this) {
            @Override
            public void onResponse(Object response) {
                final ProfileValue profile = ((APIRes.GetUserV2) response).profileValue;
                // The modules' views are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null view means the fragment has no view to fill, for example after
                        // the screen has closed, so the reply is dropped.
                        if (fragment.getView() == null) {
                            return;
                        }
                        // Whether the profile is the viewer's own is decided when the reply
                        // arrives, against the current user at that moment.
                        final boolean mine = uid.equals(AccountDatastore.getCurrentUser().getUid());
                        final Class<?>[] types = {ProfileValue.class, Fragment.class, Context.class, boolean.class, String.class};
                        // Each module gets the same five arguments. An absent module is skipped by
                        // callModule, so the profile shows whatever the present modules add.
                        for (String module : new String[] {LobiCore.CHAT_MODULE, LobiCore.RANKING_MODULE}) {
                            LobiCore.callModule(module, "getProfileView", types, profile, fragment, ProfileActivity.this, mine, uid);
                        }
                    }
                });
            }
        });
    }
}
