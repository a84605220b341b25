package com.alridor.DangdutTarlingCirebonan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part for a screen under Robolectric: the app's own AudioService and AudioCacheService,
 * handed to the screen's binds and sent the intents the screen starts, as Android would.
 */
final class ScreenHost {
    static final String P = "com.alridor.DangdutTarlingCirebonan";
    final Application app = RuntimeEnvironment.getApplication();
    final AudioCacheService cache;
    final AudioService audio;
    /** Started intents for other components (managers, ringtone, loader ...), in order. */
    final List<Intent> others = new ArrayList<Intent>();

    ScreenHost() {
        // Robolectric's MediaPlayer needs to know every source: each one lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bind(new Intent(app, AudioCacheService.class), cache);
        audio = Robolectric.buildService(AudioService.class).create().get();
        bind(new Intent(P + ".audio.action.START", null, app, AudioService.class), audio);
        bind(new Intent(P + ".audio.action.PLAY", null, app, AudioService.class), audio);
    }

    private void bind(Intent intent, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, intent.getComponent(), service.onBind(intent));
    }

    /**
     * Runs posted work and delivers started intents until nothing is left (bounded). Robolectric
     * also records each bind as a started intent: binds come with START or no action and are not
     * delivered, as Android only starts a service for startService.
     */
    void pump() {
        for (int n = 1; n < 100; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            String name = intent.getComponent().getClassName();
            boolean bind = intent.getAction() == null || intent.getAction().endsWith(".action.START");
            if (bind && (name.equals(AudioService.class.getName())
                    || name.equals(AudioCacheService.class.getName()))) {
                continue;
            } else if (name.equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, n);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, n);
            } else {
                others.add(intent);
            }
        }
    }

    /** The last started intent for the given component, or null. */
    Intent last(Class<?> component) {
        for (int i = others.size() - 1; i >= 0; i--) {
            if (others.get(i).getComponent().getClassName().equals(component.getName())) {
                return others.get(i);
            }
        }
        return null;
    }
}
