/*
 * Process-wide singleton that tracks the current UI scene and tells registered SceneListeners when
 * it changes. onUiChanged is the single place the scene is updated. Listeners are called
 * synchronously on the caller's thread, after currentScene already holds the new value. The is*
 * helpers group scenes, for example treating home, music, hall and setting as the main page.
 */
package com.ixvotec.game;

import java.util.ArrayList;
import java.util.List;

public class GameSceneHolder {
    public static enum GameScene {
        UI_HOME, UI_MUSIC, UI_HALL, UI_SETTING, UI_GAMEING, UI_RESULT;

        /**
         * Maps 0 to 5 onto the constants in declaration order. Any other int returns null, for
         * example 6 or -1.
         */
        public static GameScene valueOf(int value) {
            GameScene ret = null;
            switch (value) {
                case 0:
                    ret = UI_HOME;
                    break;
                case 1:
                    ret = UI_MUSIC;
                    break;
                case 2:
                    ret = UI_HALL;
                    break;
                case 3:
                    ret = UI_SETTING;
                    break;
                case 4:
                    ret = UI_GAMEING;
                    break;
                case 5:
                    ret = UI_RESULT;
                    break;
            }
            return ret;
        }
    }

    public static interface SceneListener {
        void onGameSceneChanged(GameScene newScene);
    }

    private static GameSceneHolder instance;

    public static synchronized GameSceneHolder getInstance() {
        if (instance == null) {
            instance = new GameSceneHolder();
        }
        return instance;
    }

    /**
     * Null until the first onUiChanged call, so every is* query returns false before then.
     */
    private GameScene currentScene = null;
    private List<SceneListener> listeners = new ArrayList<SceneListener>();

    private GameSceneHolder() {
    }

    public void addGameSceneListener(SceneListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice. Removing it takes away
        // one occurrence per call.
        listeners.add(listener);
    }

    public GameScene getCurrentScene() {
        return currentScene;
    }

    public boolean isGaming() {
        return currentScene == GameScene.UI_GAMEING;
    }

    public boolean isMainPageShow() {
        return currentScene == GameScene.UI_HOME || currentScene == GameScene.UI_MUSIC
                || currentScene == GameScene.UI_HALL || currentScene == GameScene.UI_SETTING;
    }

    public boolean isResultScene() {
        return currentScene == GameScene.UI_RESULT;
    }

    public void onUiChanged(GameScene newScene) {
        // Repeating the current scene notifies nobody. Only a real change reaches listeners.
        if(currentScene != newScene) {
            currentScene = newScene;
            notifyListeners(newScene);
        }
    }

    public void removeGameSceneListener(SceneListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(GameScene newScene) {
        if (listeners != null) {
            // A listener must not add or remove listeners inside its callback, because the
            // for-each iterator would then throw ConcurrentModificationException.
            for (SceneListener listener : listeners) {
                listener.onGameSceneChanged(newScene);
            }
        }
    }
}
