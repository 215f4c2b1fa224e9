package jp.zalvirio.retroroulette;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the game's state in SharedPreferences, so it survives closing and reopening the app. A
 * value never saved reads as 0, and sound reads as on.
 */
public class AppBean extends Application
{
    // The folder, with a trailing slash, that holds the copied sound files.
    private static String writeablePath;

    private String keyValue;

    public static void setWriteablePath(String path)
    {
        writeablePath = path;
    }

    public static String getWriteablePath()
    {
        return writeablePath;
    }

    private SharedPreferences getPref()
    {
        return getSharedPreferences("RetroRouletteZ", Context.MODE_PRIVATE);
    }

    private void putInt(String key, int value)
    {
        getPref().edit().putInt(key, value).commit();
    }

    public int getCoinNum()
    {
        return getPref().getInt("coinNum", 0);
    }

    public void putCoinNum(int coinNum)
    {
        putInt("coinNum", coinNum);
    }

    public int getMaxCoins()
    {
        return getPref().getInt("maxCoins", 0);
    }

    public void putMaxCoins(int maxCoins)
    {
        putInt("maxCoins", maxCoins);
    }

    public int getGameOverTimes()
    {
        return getPref().getInt("gameOverTimes", 0);
    }

    public void putGameOverTimes(int times)
    {
        putInt("gameOverTimes", times);
    }

    public int getLastPosition()
    {
        return getPref().getInt("lastPosition", 0);
    }

    public void putLastPosition(int position)
    {
        putInt("lastPosition", position);
    }

    // The bonus count is saved with putKakuhenNum and read with getKakuhenCount: one entry.
    public int getKakuhenCount()
    {
        return getPref().getInt("kakuhenCount", 0);
    }

    public void putKakuhenNum(int count)
    {
        putInt("kakuhenCount", count);
    }

    public boolean isSoundOn()
    {
        return getPref().getBoolean("isSoundOn", true);
    }

    public void putIsSoundOn(boolean isSoundOn)
    {
        getPref().edit().putBoolean("isSoundOn", isSoundOn).commit();
    }

    public byte[] getApplicationKey(Context context)
    {
        return context.getPackageName().getBytes();
    }

    public void setKeyValue(String key)
    {
        keyValue = key;
    }
}
