package com.fensalia.oneimageengine;

import com.fensalia.oneimageengine.activities.MainMenuActivity;
import com.fensalia.oneimageengine.data.LevelsDataParser;
import com.fensalia.oneimageengine.storage.GameProgressStorage;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Starts the app as a user does, from its launcher activity, with the process-wide singletons
 * dropped so that each test begins on a fresh install.
 */
public final class TestApp {
    private TestApp() {
    }

    public static MainMenuActivity startMainMenu() throws Exception {
        LevelsDataParser.instance = null;
        Field storage = GameProgressStorage.class.getDeclaredField("instance");
        storage.setAccessible(true);
        storage.set(null, null);
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }
}
