/*
 * Part of the host stand-in (see Host.java): Android hands a receiver the context that registered
 * it, so a screen's receiver gets that screen; Robolectric hands it the sender's context and runs
 * every screen on the application's one base context. This shadow, named in
 * robolectric.properties, hands a receiver declared inside a screen (an activity, or a fragment's
 * activity) that screen, and any other the application.
 */
package com.solnolix.standin;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(BroadcastReceiver.class)
public class ReceiverContextShadow extends ShadowBroadcastReceiver {
    @RealObject
    BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        super.onReceive(registeringContext(), intent, abort);
    }

    private Context registeringContext() {
        for (Field field : real.getClass().getDeclaredFields()) {
            if (!field.getName().startsWith("this$")) continue;
            try {
                field.setAccessible(true);
                Object owner = field.get(real);
                if (owner instanceof Activity) return (Activity) owner;
                if (owner instanceof Fragment && ((Fragment) owner).getActivity() != null) return ((Fragment) owner).getActivity();
            } catch (IllegalAccessException e) {
                break;
            }
        }
        return RuntimeEnvironment.getApplication();
    }
}
