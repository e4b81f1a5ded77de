/*
 * Lets any code start an SDK screen by path from the application context. Then, in onCreate, each
 * module may claim the intent before PathRouter gets its extras.
 */
package com.melvodor.lobi.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.sdk.LobiCore;

/**
 * Entry screen of the SDK's paths: it offers its intent to the ranking module, then to the chat
 * module, routes it through PathRouter when neither handles it, and finishes.
 */
public class RootActivity extends Activity {

    public static void startActivity(String path) {
        startActivity(path, null);
    }

    public static void startActivity(String path, Bundle extras) {
        // LobiCore.setup must have run first, or sharedInstance is null and this throws.
        final Context context = LobiCore.sharedInstance().getContext();
        final Intent intent = new Intent(context, RootActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The path is put after the extras, so it replaces any "path" the extras already held.
        intent.putExtra("path", path);
        // The context is the application context, not an Activity, and starting an activity from
        // it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Class<?>[] types = new Class[] { RootActivity.class, Intent.class };
        // callModule gives null for an absent module, which counts as not handled. The chat module
        // is only asked when ranking did not return TRUE.
        if (!Boolean.TRUE.equals(LobiCore.callModule(LobiCore.RANKING_MODULE, "overrideRouting", types, this, intent))
                && !Boolean.TRUE.equals(LobiCore.callModule(LobiCore.CHAT_MODULE, "overrideRouting", types, this, intent))
                && intent.getExtras() != null) {
            PathRouter.startPath(intent.getExtras());
        }
        // The activity only forwards, so it always finishes, handled or not.
        finish();
    }
}
