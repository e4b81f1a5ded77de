package com.melvodor.lobi.sdk;

import android.content.Context;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.sdk.profile.ProfileActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The SDK's start: the host calls setup once with its context and client id; setup registers the
 * paths of every module that is present and of the core.
 */
public class LobiCore {

    public static final String RANKING_MODULE = "com.melvodor.lobi.sdk.ranking.LobiRankingModule";

    public static final String CHAT_MODULE = "com.melvodor.lobi.sdk.chat.LobiChatModule";

    private static LobiCore sInstance;

    private final Context mContext;

    private final String mClientId;

    private LobiCore(Context context, String clientId) {
        mContext = context;
        mClientId = clientId;
    }

    public static void setup(Context context, String clientId) {
        sInstance = new LobiCore(context.getApplicationContext(), clientId);
        callModule(RANKING_MODULE, "registerPath", new Class[0]);
        callModule(CHAT_MODULE, "registerPath", new Class[0]);
        PathRouter.registerPath(ProfileActivity.PATH, ProfileActivity.class);
    }

    public static LobiCore sharedInstance() {
        return sInstance;
    }

    /**
     * Throws IllegalStateException until setup has been called.
     */
    public static void assertSetup() {
        if (sInstance == null) {
            throw new IllegalStateException("LobiCore.setup(context, clientId) has not been called");
        }
    }

    public static boolean isSignedIn() {
        return AccountDatastore.getCurrentUser() != null;
    }

    public Context getContext() {
        return mContext;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * The modules ship as separate parts, so the core reaches them by class name. Returns what the
     * static method returns, or null when the module is not present.
     */
    public static Object callModule(String className, String methodName, Class<?>[] types, Object... args) {
        final Method method;
        try {
            method = Class.forName(className).getMethod(methodName, types);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        try {
            return method.invoke(null, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }
}
