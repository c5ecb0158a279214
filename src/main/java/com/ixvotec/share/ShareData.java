package com.ixvotec.share;

/**
 * What the game hands over before it opens the share screen.
 */
public class ShareData {
    public static String sScore = "";
    public static String sSongName = "";
    /** The score's rank level: 1-3 stars, from 4 on crowns. */
    public static int sScoreLevel = 0;
    public static boolean sShareAddDiamond = false;
    /** The recorded notes, see TrackPlayer. */
    public static String sTrackJson = "";
    /** The GameScene ordinal the result page was reached from. */
    public static int sResultSceneType = -1;

    public static int getSceneTypeOfResultPage() {
        return sResultSceneType;
    }
}
