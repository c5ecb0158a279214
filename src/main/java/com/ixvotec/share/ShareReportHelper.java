package com.ixvotec.share;

import com.ixvotec.game.GameSceneHolder.GameScene;

public class ShareReportHelper {
    /** The share screen's function in the report tables. */
    private static final int FUNCTION_SHARE = 6350;

    /**
     * The report tab of the scene the result page was reached from: 1 for the music list, 2 for
     * the hall, 0 for any other.
     */
    public static int getTabByScene(int sceneType) {
        GameScene scene = GameScene.valueOf(sceneType);
        if (scene == GameScene.UI_MUSIC) {
            return 1;
        }
        return scene == GameScene.UI_HALL ? 2 : 0;
    }

    public static int getFunction1() {
        return FUNCTION_SHARE;
    }
}
