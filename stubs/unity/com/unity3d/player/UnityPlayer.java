/*
 * STAND-IN for Unity's player (the engine that hosts a Unity game), which is not rebuilt here.
 * It keeps and prints each message that the SDK sends to the game's objects. On the test and run
 * class path only; the SDK reaches it by class name.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as "object.method message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        String line = objectName + "." + methodName + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
