/*
 * Sets up the process by enabling MultiDex, reading a section-index threshold from resources and
 * loading the installed version code. After that it acts as one access point for preferences kept
 * in the private file named by APP_PREF_KEY. The rating prompt works through a per-version open
 * counter in canRatingNowShown, while setUserRated and setUserDenied record the user's answer and
 * stop further prompts. The font face is stored as an index and turned into a name through a
 * string array. The content path and image flag are held only in memory and are lost when the
 * process restarts.
 */
package com.sylanix.apps.tamil.kalki.s13;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

/**
 * An Application class to capture initial params and
 * unique information about each application.
 *
 */

public class ReaderApplication extends Application
{
    /**
     * Stays 0 if the package lookup fails. Stored versions then default to 0 as well, so
     * canRatingNowShown never treats the app as a new version.
     */
    private int versionNo = 0;
    /**
     * True below API 16. getFontFaceName uses it to choose between an explicit default font name
     * and null.
     */
    public boolean isOlderAndroidVersion;
    private int bmlPartIndexForNativeTamil = 0;
    private String contentPath;
    private boolean imgsExist;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Integer.parseInt throws if the resource text is not a plain integer, which would abort
        // startup.
        bmlPartIndexForNativeTamil = Integer.parseInt(getResources().getString(R.string.bml_part_index_for_native_text));
        isOlderAndroidVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

        try
        {
            // A lookup failure is swallowed, and versionNo keeps its initial value.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNo = pInfo.versionCode;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns false until markAppOpenedOnce has written true.
     */
    public boolean hasAppOpenedOnce()
    {
        SharedPreferences mPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(AppConstants.APP_OPENED_FIRST_TIME, false);
    }

    public void markAppOpenedOnce()
    {
        SharedPreferences mPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(AppConstants.APP_OPENED_FIRST_TIME, true);
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        mEditor.apply();
    }

    /**
     * With a threshold of 3, sections 0 to 2 return false and sections 3 and up return true.
     */
    public boolean isSectionInTamilFormat(int sectionIndex)
    {
        return (sectionIndex >= bmlPartIndexForNativeTamil);
    }

    public String getContentPath()
    {
        return contentPath;
    }

    public void setContentPath(String contentPath)
    {
        this.contentPath = contentPath;
    }

    public boolean isImgsExist()
    {
        return imgsExist;
    }

    public void setImgsExist(boolean imgsExist)
    {
        this.imgsExist = imgsExist;
    }

    /**
     * Example: stored version 0 and versionNo 5 resets the counter to 1 and returns false. The
     * next call raises it to 2 and returns false. The call after that resets it to 0 and returns
     * true. Until the user rates or denies, the prompt therefore comes on every third call.
     */
    public boolean canRatingNowShown()
    {
        Log.d("WHIREADER", "canRatingNowShown Invoked");
        boolean ratingNeedToBeShown = true;
        SharedPreferences mPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        int versionChecking = mPrefs.getInt("GAME_CURRENT_VERSION_NO", 0);
        // resetRateusParams stores the current version, so the next call falls into the
        // same-version branch.
        if (versionChecking < versionNo)
        {
            // next version
            Log.d("WHIREADER", "New Version, resetting the param");
            resetRateusParams();
            // Both edits go to the same preferences, and this later write of 1 overrides the 0 set
            // during the reset.
            setTotalTimesPlayed(1);
            ratingNeedToBeShown = false;
        }
        else
        {
            boolean hasUserRated = mPrefs.getBoolean("RATEUS_HAS_USER_RATED", false);
            boolean hasUserDenied = mPrefs.getBoolean("RATEUS_HAS_USER_DENIED", false);
            int totalTimesUserPlayedGame = mPrefs.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);
            // same version
            Log.d("WHIREADER", "Same version, checking the params ["+hasUserRated+"]["+hasUserDenied+"]["+totalTimesUserPlayedGame+"]");
            // The counter must exceed 1, which means at least two earlier calls since the last
            // reset.
            if ((!hasUserRated) && (!hasUserDenied) && (totalTimesUserPlayedGame > 1))
            {
                // User has neither rated nor denied yet
                resetTotalTimesPlayed();
                // show r&p
                ratingNeedToBeShown = true;
            }
            else
            {
                // Once the user has rated or denied, this branch keeps raising the counter until a
                // new version resets everything.
                setTotalTimesPlayed(mPrefs.getInt("RATEUS_TOTAL_TIMES_OPENED", 0) + 1);
                ratingNeedToBeShown = false;
            }
        }
        return ratingNeedToBeShown;
    }

    public int getFontFaceIndex()
    {
        SharedPreferences sharedPReferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        return sharedPReferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
    }

    /**
     * An index outside the font_type array throws, because no range check is made.
     */
    public String getFontFaceName()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        int fontTypeFace = sharedPreferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);

        // The font face names from the resources.
        String fontTypeFaceValues[] = this.getResources().getStringArray(R.array.font_type);

        // Pick the default font name
        if (fontTypeFace == 0)
        {
            if (isOlderAndroidVersion)
            {
                return fontTypeFaceValues[1];
            }
            else
            {
                return null;
            }
        }
        else
        {
            return fontTypeFaceValues[fontTypeFace];
        }
    }

    /**
     * Stores the index without validating it. getFontFaceName later uses it as an array position.
     */
    public void setFontFace(int fontFace)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();

        sharedPreferenceEditor.putInt(AppConstants.LAST_READ_FONT_FACE, fontFace);
        sharedPreferenceEditor.apply();
    }

    public void resetTotalTimesPlayed()
    {
        SharedPreferences sharedPReferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPReferences.edit();
        editor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
        editor.apply();
    }

    public int getTotalTimesPlayed()
    {
        SharedPreferences mPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        return mPrefs.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);
    }

    public void setUserRated()
    {
        SharedPreferences mPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("RATEUS_HAS_USER_RATED", true);
        editor.apply();
    }

    public void setUserDenied()
    {
        SharedPreferences mPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("RATEUS_HAS_USER_DENIED", true);
        editor.apply();
    }

    public void setTotalTimesPlayed(int totalTimesPlayedCount)
    {
        SharedPreferences mPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("RATEUS_TOTAL_TIMES_OPENED", totalTimesPlayedCount);
        editor.apply();
    }

    /**
     * All fields are written in one edit: the current version is recorded, both answer flags and
     * the asked flag are cleared, and the counter is set to 0.
     */
    private void resetRateusParams()
    {
        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("GAME_CURRENT_VERSION_NO", versionNo);
        editor.putBoolean("RATEUS_HAS_USER_RATED", false);
        editor.putBoolean("RATEUS_HAS_USER_DENIED", false);
        editor.putBoolean("RATEUS_HAS_USER_ASKED_FIRST_TIME", false);
        editor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
        editor.apply();
    }

    /**
     * Stays false until userHadShownSettingsHelp sets the flag. The gestures pair below works the
     * same way under its own key.
     */
    public boolean hasShownSettingsHelp()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("USER_HAD_SHOWN_SETTINGS_HELP", false);
    }

    public void userHadShownSettingsHelp()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("USER_HAD_SHOWN_SETTINGS_HELP", true);
        editor.apply();
    }

    public boolean hasShownGesturesHelp()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("USER_HAD_SHOWN_GESTURES_HELP", false);
    }

    public void userHadShownGesturesHelp()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("USER_HAD_SHOWN_GESTURES_HELP", true);
        editor.apply();
    }
}
