/*
 * Connects a Lua script running in the Corona runtime to the Appnext ad SDK. invoke registers one
 * named Lua function for each Lua-facing method into a module table. Each function reads its
 * arguments from the Lua stack, looks up an Ad by its string key in PluginAppnextAdsManager, and
 * calls the matching SDK getter or setter. An ad must first be made with createAd; the key it
 * returns is the handle for every later call, and an optional parameter table is routed through
 * performSetForAd into the same internalSet helpers the single setters use. Type-specific settings
 * are checked against Interstitial, Video or RewardedVideo before casting, and SDK exceptions are
 * logged instead of raised into Lua, so getters fall back to empty or default values. The runtime
 * listener hands the CoronaRuntime to the manager's event helper and releases the Lua listener
 * that init stored, while load and show errors reach that listener through the main-thread
 * Handler.
 */
package plugin.appnext;

import android.os.Handler;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.fullscreen.Video;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.Ad;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance owns one ad manager and one main-thread Handler, and every Lua function and
 * runtime callback on it works through those two fields, so state set by one call, such as a
 * created ad or the listener, is seen by the others.
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
    /**
     * init keeps argument 1 only when CoronaLua.isListener accepts it for this event name; the
     * same constant is package-visible for the rest of the plugin.
     */
    static final String EVENT_NAME = "adEvent";
    /**
     * Holds the created Ads by key together with the event helper, which carries the runtime and
     * the Lua listener reference; every Lua function, onLoaded and onExiting go through this one
     * manager.
     */
    private PluginAppnextAdsManager adsManager;
    /**
     * Bound to the main looper, so anything runOnUIThread posts runs on the main thread no matter
     * which thread posted it.
     */
    private final Handler mainHandler;

    public LuaLoader()
    {
        adsManager = new PluginAppnextAdsManager();
        // Registered once the manager exists, so that onLoaded, which a loaded runtime calls at
        // once, can hand the runtime to the event helper. Without the runtime, ad events would
        // have nowhere to go.
        CoronaEnvironment.addRuntimeListener(this);
        // Built from the application context's main looper rather than the current thread's
        // looper, so posts reach the main thread even if the loader is constructed on another
        // thread.
        mainHandler = new Handler(CoronaEnvironment.getApplicationContext().getMainLooper());
    }

    @Override
    public int invoke(LuaState L)
    {
        // Lua sees only what is in this array: each entry is stored under the name its getName
        // returns, so a new Lua function needs both a wrapper class and an entry here, and the
        // order of entries does not matter.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {

                // static functions
                new InitWrapper(),
                new GetApiVersionWrapper(),
                new CreateAdWrapper(),
                new LoadAdWrapper(),
                new ShowAdWrapper(),
                new AdIsLoadedWrapper(),
                new SetCategoriesWrapper(),
                new GetCategoriesWrapper(),
                new SetPostbackWrapper(),
                new GetPostbackWrapper(),
                new SetButtonTextWrapper(),
                new GetButtonTextWrapper(),
                new SetButtonColorWrapper(),
                new GetButtonColorWrapper(),
                new SetPreferredOrientationWrapper(),
                new GetPreferredOrientationWrapper(),
                new SetMuteWrapper(),
                new GetMuteWrapper(),
                new SetBackButtonCanCloseWrapper(),
                new GetBackButtonCanCloseWrapper(),
                new SetCreativeTypeWrapper(),
                new GetCreativeTypeWrapper(),
                new SetSkipTextWrapper(),
                new GetSkipTextWrapper(),
                new SetAutoPlayWrapper(),
                new GetAutoPlayWrapper(),
                new SetProgressTypeWrapper(),
                new GetProgressTypeWrapper(),
                new SetProgressColorWrapper(),
                new GetProgressColorWrapper(),
                new SetVideoLengthWrapper(),
                new GetVideoLengthWrapper(),
                new SetCloseDelayWrapper(),
                new GetCloseDelayWrapper(),
                new SetShowCloseWrapper(),
                new GetShowCloseWrapper(),
                new SetRewardsTransactionIdWrapper(),
                new GetRewardsTransactionIdWrapper(),
                new SetRewardsUserIdWrapper(),
                new GetRewardsUserIdWrapper(),
                new SetRewardsRewardTypeCurrencyWrapper(),
                new GetRewardsRewardTypeCurrencyWrapper(),
                new SetRewardsAmountRewardedWrapper(),
                new GetRewardsAmountRewardedWrapper(),
                new SetRewardsCustomParameterWrapper(),
                new GetRewardsCustomParameterWrapper(),
        };

        // Argument 1 is taken as the module name; register places every function above in a table
        // under that name and leaves the table on the stack.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // One result: the module table that register left on the stack is handed back to Lua.
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime)
    {
        // Overwrites whatever runtime the event helper held, so after a reload the newest runtime
        // is the one stored.
        adsManager.adsEventHelper.runtime = runtime;
    }

    @Override
    public void onStarted(CoronaRuntime runtime)
    {
        // empty
    }

    @Override
    public void onSuspended(CoronaRuntime runtime)
    {
        // empty
    }

    @Override
    public void onResumed(CoronaRuntime runtime)
    {
        // empty
    }

    @Override
    public void onExiting(CoronaRuntime runtime)
    {
        // The reference is a slot in the registry of the exiting runtime's Lua state, so it is
        // released against that state before the state goes away.
        CoronaLua.deleteRef(runtime.getLuaState(), adsManager.adsEventHelper.adListener);
        // Clears the stored reference so that the released reference is not held after exit.
        adsManager.adsEventHelper.adListener = CoronaLua.REFNIL;
    }

    // [Lua] init(listener)
    public int init(LuaState L)
    {
        // Only argument 1 is looked at; a missing value or one that isListener rejects leaves the
        // stored listener as it was and raises no error.
        int listenerIndex = 1;
        if (CoronaLua.isListener(L, listenerIndex, LuaLoader.EVENT_NAME))
        {
            // Releases the earlier listener's reference, so that a second init does not pin it.
            CoronaLua.deleteRef(L, adsManager.adsEventHelper.adListener);
            // newRef keeps the listener alive in the Lua registry after this call returns; only
            // the integer reference is stored on the event helper.
            adsManager.adsEventHelper.adListener = CoronaLua.newRef(L, listenerIndex);
        }

        return 0;
    }

    // [Lua] getApiVersion()
    public int getApiVersion(LuaState L)
    {
        // Fixed text handed to Lua as is; it is not read from the SDK.
        String version = "1.7.0";
        L.pushString(version);
        return 1;
    }

    // [Lua] createAd(adType, placementID, parameters)
    public int createAd(LuaState L)
    {
        // get the arguments
        String adType = L.checkString(1);
        // checkString raises a Lua error if argument 1 or 2 is absent, so nothing is created in
        // that case.
        String placementID = L.checkString(2);
        // Stays null when argument 3 is absent, nil or not a table, and then no configuration step
        // runs.
        HashMap<String, Object> configHashMap = null;

        // process optional configuration hashmap of objects
        if (!L.isNoneOrNil(3) && L.isTable(3))
        {
            // Index 3 is an absolute stack position, which luaTableToHashMap relies on because it
            // pushes keys and values while it walks the table.
            configHashMap = luaTableToHashMap(L, 3);
        }

        // A type the manager does not accept comes back as null, and then no ad is created.
        adType = PluginAppnextAdsManager.getNormalizedAdType(adType);

        // create the ad
        String adKey = "";
        // adKey starts as the empty string, so a rejected type hands "" to Lua rather than nil;
        // callers test for the empty string.
        if (adType != null && placementID != null)
        {
            // The manager builds the Ad and returns the key under which it is stored; later calls
            // look the ad up by that key.
            adKey = adsManager.createAd(adType, placementID);
        }

        // parse the configuration hashmap
        if (configHashMap != null && configHashMap.size() > 0 && !adKey.isEmpty())
        {
            // Configuration runs only when the table had entries and a key was made. For example,
            // {mute = true, buttonText = "Go"} arrives as mute -> "true" and buttonText -> "Go",
            // and both are applied in HashMap order through performSetForAd.
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                for (Map.Entry<String, Object> entry : configHashMap.entrySet())
                {
                    String paramKey = entry.getKey();
                    Object paramValue = entry.getValue();

                    performSetForAd(ad, paramKey, paramValue);
                }
            }
        }

        // The key is returned even when some table entries failed or were ignored, since those
        // failures are only logged.
        L.pushString(adKey);
        return 1;
    }

    // [Lua] loadAd(adKey)
    public int loadAd(LuaState L)
    {
        // final so that the anonymous Runnable in the catch block can capture it.
        final String adKey = L.checkString(1);

        if (adKey != null)
        {
            // An unknown key gives no Ad, and the call then does nothing and sends no event.
            final Ad ad = adsManager.getAdForKey(adKey);
            if (ad != null) {
                try {
                    // Only an exception thrown by this call is caught, and it becomes an error
                    // event for this key.
                    ad.loadAd();
                } catch (final Exception ex) {
                    // The error callback is queued on the main looper rather than sent from inside
                    // this Lua call, so the listener sees it after the post runs, not while loadAd
                    // is still executing.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // ex is captured by the Runnable; its message is passed on as is, and
                            // for an exception without a message that is null.
                            adsManager.adsEventHelper.sendAdErrorCallback(adKey, ex.getMessage());
                        }
                    });
                }
            }
        }

        // Nothing is returned, so Lua learns of a thrown load error only through the posted error
        // event.
        return 0;
    }

    // [Lua] showAd(adKey)
    public int showAd(LuaState L)
    {
        // Same flow as loadAd: the key is looked up and a thrown error is posted to the main
        // looper as an error event.
        final String adKey = L.checkString(1);

        if (adKey != null)
        {
            final Ad ad = adsManager.getAdForKey(adKey);
            if (ad != null) {
                try {
                    // An unknown key makes the call a no-op with no event, just as in loadAd.
                    ad.showAd();
                } catch (final Exception ex) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later on the main thread, so the listener receives the error
                            // after showAd has returned to Lua.
                            adsManager.adsEventHelper.sendAdErrorCallback(adKey, ex.getMessage());
                        }
                    });
                }
            }
        }

        return 0;
    }

    // [Lua] adIsLoaded(adKey)
    public int adIsLoaded(LuaState L)
    {
        // Starts at false, which Lua also receives for an unknown key or when isAdLoaded throws,
        // so false alone does not tell these cases apart.
        boolean isLoaded = false;
        String adKey = L.checkString(1);
        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            if (ad != null)
            {
                try
                {
                    isLoaded = ad.isAdLoaded();
                }
                catch (Exception ex)
                {
                    // The exception is logged and dropped so that the Lua call still returns a
                    // boolean.
                    log("adIsLoaded: " + ex.getMessage());
                }
            }
        }

        L.pushBoolean(isLoaded);
        return 1;
    }

    // [Lua] setCategories(adKey, categories)
    public int setCategories(LuaState L)
    {
        String adKey = L.checkString(1);
        // checkString raises a Lua error when the categories argument is absent, so an empty value
        // must be passed as "" explicitly.
        String categories = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // internalSetCategories checks the Ad for null, so an unknown key is ignored without
            // any error or log.
            internalSetCategories(ad, categories);
        }

        return 0;
    }

    // [Lua] getCategories(adKey)
    public int getCategories(LuaState L)
    {
        String adKey = L.checkString(1);
        // The empty string is what Lua receives for an unknown key or when the SDK getter throws.
        String categories = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                try
                {
                    categories = ad.getCategories();
                }
                catch (Exception ex)
                {
                    // Logged and dropped, so Lua still receives the empty default.
                    log("getCategories: " + ex.getMessage());
                }
            }
        }

        L.pushString(categories);
        return 1;
    }

    // [Lua] setPostback(adKey, postback)
    public int setPostback(LuaState L)
    {
        String adKey = L.checkString(1);
        // Same shape as setCategories: both arguments are required strings and an unknown key is a
        // silent no-op.
        String postback = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetPostback(ad, postback);
        }

        return 0;
    }

    // [Lua] getPostback(adKey)
    public int getPostback(LuaState L)
    {
        String adKey = L.checkString(1);
        // Empty default for an unknown key or a failing SDK call.
        String postback = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                try
                {
                    postback = ad.getPostback();
                }
                catch (Exception ex)
                {
                    log("getPostback: " + ex.getMessage());
                }
            }
        }

        L.pushString(postback);
        return 1;
    }

    // [Lua] setButtonText(adKey, buttonText)
    public int setButtonText(LuaState L)
    {
        String adKey = L.checkString(1);
        String buttonText = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // Forwarded with no check on the text; any SDK failure is logged inside the helper.
            internalSetButtonText(ad, buttonText);
        }

        return 0;
    }

    // [Lua] getButtonText(adKey)
    public int getButtonText(LuaState L)
    {
        String adKey = L.checkString(1);
        // Returned as "" when no ad matches the key.
        String buttonText = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                try
                {
                    buttonText = ad.getButtonText();
                }
                catch (Exception ex)
                {
                    log("getButtonText: " + ex.getMessage());
                }
            }
        }

        L.pushString(buttonText);
        return 1;
    }

    // [Lua] setButtonColor(adKey, buttonColor)
    public int setButtonColor(LuaState L)
    {
        String adKey = L.checkString(1);
        String buttonColor = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // The colour text is passed to the SDK unchanged; no format is checked here.
            internalSetButtonColor(ad, buttonColor);
        }

        return 0;
    }

    // [Lua] getButtonColor(adKey)
    public int getButtonColor(LuaState L)
    {
        String adKey = L.checkString(1);
        // Empty default returned when the key is unknown or the SDK throws.
        String buttonColor = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                try
                {
                    buttonColor = ad.getButtonColor();
                }
                catch (Exception ex)
                {
                    log("getButtonColor: " + ex.getMessage());
                }
            }
        }

        L.pushString(buttonColor);
        return 1;
    }

    // [Lua] setPreferredOrientation(adKey, preferredOrientation)
    public int setPreferredOrientation(LuaState L)
    {
        String adKey = L.checkString(1);
        String preferredOrientation = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // Goes to the SDK's setOrientation through the helper, under the Lua name
            // preferredOrientation.
            internalSetPreferredOrientation(ad, preferredOrientation);
        }

        return 0;
    }

    // [Lua] getPreferredOrientation(adKey)
    public int getPreferredOrientation(LuaState L)
    {
        String adKey = L.checkString(1);
        String preferredOrientation = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                try
                {
                    // The SDK getter is getOrientation, read back under the Lua name
                    // getPreferredOrientation.
                    preferredOrientation = ad.getOrientation();
                }
                catch (Exception ex)
                {
                    log("getPreferredOrientation: " + ex.getMessage());
                }
            }
        }

        L.pushString(preferredOrientation);
        return 1;
    }

    // [Lua] setMute(adKey, mute)
    public int setMute(LuaState L)
    {
        String adKey = L.checkString(1);

        // Argument 2 must be a real boolean: a missing value or a string such as "true" is ignored
        // with no error, unlike the createAd table, where the text "true" is accepted.
        if (adKey != null && L.isBoolean(2))
        {
            // Cannot fail here, because isBoolean was tested just above.
            boolean mute = L.checkBoolean(2);
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetMute(ad, mute);
        }

        return 0;
    }

    // [Lua] getMute(adKey)
    public int getMute(LuaState L)
    {
        String adKey = L.checkString(1);
        // Starts at false, so an unknown key or a thrown error reports the ad as not muted.
        boolean mute = false;

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                try
                {
                    mute = ad.getMute();
                }
                catch (Exception ex)
                {
                    log("getMute: " + ex.getMessage());
                }
            }
        }

        L.pushBoolean(mute);
        return 1;
    }

    // [Lua] setBackButtonCanClose(adKey, backButtonCanClose)
    public int setBackButtonCanClose(LuaState L)
    {
        String adKey = L.checkString(1);

        // Like setMute, a non-boolean second argument leaves the setting unchanged without an
        // error.
        if (adKey != null && L.isBoolean(2))
        {
            boolean backButtonCanClose = L.checkBoolean(2);
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetBackButtonCanClose(ad, backButtonCanClose);
        }

        return 0;
    }

    // [Lua] getBackButtonCanClose(adKey)
    public int getBackButtonCanClose(LuaState L)
    {
        String adKey = L.checkString(1);
        boolean backButtonCanClose = false;

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null)
            {
                try
                {
                    // The SDK getter name is isBackButtonCanClose; false is returned when it
                    // throws or when no ad matches.
                    backButtonCanClose = ad.isBackButtonCanClose();
                }
                catch (Exception ex)
                {
                    log("getBackButtonCanClose: " + ex.getMessage());
                }
            }
        }

        L.pushBoolean(backButtonCanClose);
        return 1;
    }

    // [Lua] setCreativeType(adKey, creativeType)
    public int setCreativeType(LuaState L)
    {
        String adKey = L.checkString(1);
        String creativeType = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // The helper applies this only when the Ad is an Interstitial; for any other ad type
            // the value is dropped without a log.
            internalSetCreativeType(ad, creativeType);
        }

        return 0;
    }

    // [Lua] getCreativeType(adKey)
    public int getCreativeType(LuaState L)
    {
        String adKey = L.checkString(1);
        String creativeType = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            // Creative type exists only on Interstitial ads; for every other type Lua gets the
            // empty default.
            if (ad != null && ad instanceof Interstitial)
            {
                try
                {
                    creativeType = ((Interstitial) ad).getCreativeType();
                }
                catch (Exception ex)
                {
                    log("getCreativeType: " + ex.getMessage());
                }
            }
        }

        L.pushString(creativeType);
        return 1;
    }

    // [Lua] setSkipText(adKey, skipText)
    public int setSkipText(LuaState L)
    {
        String adKey = L.checkString(1);
        String skipText = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // Passed through the helper, which keeps only Interstitial ads.
            internalSetSkipText(ad, skipText);
        }

        return 0;
    }

    // [Lua] getSkipText(adKey)
    public int getSkipText(LuaState L)
    {
        String adKey = L.checkString(1);
        String skipText = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            // Skip text is read only from Interstitial ads; other ads give "".
            if (ad != null && ad instanceof Interstitial)
            {
                try
                {
                    skipText = ((Interstitial) ad).getSkipText();
                }
                catch (Exception ex)
                {
                    log("getSkipText: " + ex.getMessage());
                }
            }
        }

        L.pushString(skipText);
        return 1;
    }

    // [Lua] setAutoPlay(adKey, autoPlay)
    public int setAutoPlay(LuaState L)
    {
        String adKey = L.checkString(1);

        // Non-boolean second arguments are ignored, as in the other boolean setters.
        if (adKey != null && L.isBoolean(2))
        {
            boolean autoPlay = L.checkBoolean(2);
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetAutoPlay(ad, autoPlay);
        }

        return 0;
    }

    // [Lua] getAutoPlay(adKey)
    public int getAutoPlay(LuaState L)
    {
        String adKey = L.checkString(1);
        // Starts at true, unlike the other boolean getters: an unknown key, a non-Interstitial ad
        // or a thrown error all report autoplay as on.
        boolean autoPlay = true;

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null && ad instanceof Interstitial)
            {
                try
                {
                    autoPlay = ((Interstitial) ad).isAutoPlay();
                }
                catch (Exception ex)
                {
                    log("getAutoPlay: " + ex.getMessage());
                }
            }
        }

        L.pushBoolean(autoPlay);
        return 1;
    }

    // [Lua] setProgressType(adKey, progressType)
    public int setProgressType(LuaState L)
    {
        String adKey = L.checkString(1);
        String progressType = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // The helper keeps only Video ads, so on other ad types this is a silent no-op.
            internalSetProgressType(ad, progressType);
        }

        return 0;
    }

    // [Lua] getProgressType(adKey)
    public int getProgressType(LuaState L)
    {
        String adKey = L.checkString(1);
        String progressType = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            // Progress settings exist only on Video ads; other ad types return "".
            if (ad != null && ad instanceof Video)
            {
                try
                {
                    progressType = ((Video) ad).getProgressType();
                }
                catch (Exception ex)
                {
                    log("getProgressType: " + ex.getMessage());
                }
            }
        }

        L.pushString(progressType);
        return 1;
    }

    // [Lua] setProgressColor(adKey, progressColor)
    public int setProgressColor(LuaState L)
    {
        String adKey = L.checkString(1);
        String progressColor = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetProgressColor(ad, progressColor);
        }

        return 0;
    }

    // [Lua] getProgressColor(adKey)
    public int getProgressColor(LuaState L)
    {
        String adKey = L.checkString(1);
        String progressColor = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            // Read only from Video ads, with "" for any other type.
            if (ad != null && ad instanceof Video)
            {
                try
                {
                    progressColor = ((Video) ad).getProgressColor();
                }
                catch (Exception ex)
                {
                    log("getProgressColor: " + ex.getMessage());
                }
            }
        }

        L.pushString(progressColor);
        return 1;
    }

    // [Lua] setVideoLength(adKey, videoLength)
    public int setVideoLength(LuaState L)
    {
        String adKey = L.checkString(1);
        String videoLength = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // The length is passed as text, unchanged, to the Video setter.
            internalSetVideoLength(ad, videoLength);
        }

        return 0;
    }

    // [Lua] getVideoLength(adKey)
    public int getVideoLength(LuaState L)
    {
        String adKey = L.checkString(1);
        String videoLength = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            // Only a Video ad has a video length to read; other ads give "".
            if (ad != null && ad instanceof Video)
            {
                try
                {
                    videoLength = ((Video) ad).getVideoLength();
                }
                catch (Exception ex)
                {
                    log("getVideoLength: " + ex.getMessage());
                }
            }
        }

        L.pushString(videoLength);
        return 1;
    }

    // [Lua] setCloseDelay(adKey, closeDelay)
    public int setCloseDelay(LuaState L)
    {
        String adKey = L.checkString(1);

        // Argument 2 must be a number in seconds; anything else is ignored without error, and the
        // conversion to milliseconds happens in internalSetCloseDelay.
        if (adKey != null && L.isNumber(2))
        {
            double closeDelay = L.checkNumber(2);
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetCloseDelay(ad, closeDelay);
        }

        return 0;
    }

    // [Lua] getCloseDelay(adKey)
    public int getCloseDelay(LuaState L)
    {
        String adKey = L.checkString(1);
        // Zero seconds is what Lua receives for an unknown key, a non-Video ad or a thrown error.
        double closeDelay = 0;

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null && ad instanceof Video)
            {
                try
                {
                    long closeDelayMili = ((Video) ad).getCloseDelay();
                    // The SDK holds milliseconds; dividing by 1000.0 keeps the fraction, so 2500
                    // ms comes back as 2.5, the same seconds unit setCloseDelay takes.
                    closeDelay = closeDelayMili / 1000.0;
                }
                catch (Exception ex)
                {
                    log("getCloseDelay: " + ex.getMessage());
                }
            }
        }

        L.pushNumber(closeDelay);
        return 1;
    }

    // [Lua] setShowClose(adKey, showClose)
    public int setShowClose(LuaState L)
    {
        String adKey = L.checkString(1);

        // The show-close flag must be a real boolean, otherwise the call does nothing.
        if (adKey != null && L.isBoolean(2))
        {
            boolean showClose = L.checkBoolean(2);
            Ad ad = adsManager.getAdForKey(adKey);
            // The helper sets only the flag; any delay is set separately through setCloseDelay.
            internalSetShowClose(ad, showClose);
        }

        return 0;
    }

    // [Lua] getShowClose(adKey)
    public int getShowClose(LuaState L)
    {
        String adKey = L.checkString(1);
        boolean showClose = false;

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null && ad instanceof Video)
            {
                try
                {
                    // false is returned for non-Video ads and for a failing SDK call.
                    showClose = ((Video) ad).isShowClose();
                }
                catch (Exception ex)
                {
                    log("getShowClose: " + ex.getMessage());
                }
            }
        }

        L.pushBoolean(showClose);
        return 1;
    }

    // [Lua] setRewardsTransactionId(adKey, rewardsTransactionId)
    public int setRewardsTransactionId(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsTransactionId = L.checkString(2);

        // Reward settings apply only to RewardedVideo ads; the helper drops them for any other ad
        // type.
        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetRewardsTransactionId(ad, rewardsTransactionId);
        }

        return 0;
    }

    // [Lua] getRewardsTransactionId(adKey)
    public int getRewardsTransactionId(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsTransactionId = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            // Reward fields are read only from RewardedVideo ads; every other type returns "".
            if (ad != null && ad instanceof RewardedVideo)
            {
                try
                {
                    rewardsTransactionId = ((RewardedVideo) ad).getRewardsTransactionId();
                }
                catch (Exception ex)
                {
                    log("getRewardsTransactionId: " + ex.getMessage());
                }
            }
        }

        L.pushString(rewardsTransactionId);
        return 1;
    }

    // [Lua] setRewardsUserId(adKey, rewardsUserId)
    public int setRewardsUserId(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsUserId = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // Forwarded as text; a non-RewardedVideo ad ignores it.
            internalSetRewardsUserId(ad, rewardsUserId);
        }

        return 0;
    }

    // [Lua] getRewardsUserId(adKey)
    public int getRewardsUserId(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsUserId = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            // Empty default unless the ad is a RewardedVideo and the SDK call succeeds.
            if (ad != null && ad instanceof RewardedVideo)
            {
                try
                {
                    rewardsUserId = ((RewardedVideo) ad).getRewardsUserId();
                }
                catch (Exception ex)
                {
                    log("getRewardsUserId: " + ex.getMessage());
                }
            }
        }

        L.pushString(rewardsUserId);
        return 1;
    }

    // [Lua] setRewardsRewardTypeCurrency(adKey, rewardsRewardTypeCurrency)
    public int setRewardsRewardTypeCurrency(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsRewardTypeCurrency = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // The currency text is passed to the SDK as given.
            internalSetRewardsRewardTypeCurrency(ad, rewardsRewardTypeCurrency);
        }

        return 0;
    }

    // [Lua] getRewardsRewardTypeCurrency(adKey)
    public int getRewardsRewardTypeCurrency(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsRewardTypeCurrency = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null && ad instanceof RewardedVideo)
            {
                try
                {
                    rewardsRewardTypeCurrency = ((RewardedVideo) ad).getRewardsRewardTypeCurrency();
                }
                catch (Exception ex)
                {
                    log("getRewardsRewardTypeCurrency: " + ex.getMessage());
                }
            }
        }

        L.pushString(rewardsRewardTypeCurrency);
        return 1;
    }

    // [Lua] setRewardsAmountRewarded(adKey, rewardsAmountRewarded)
    public int setRewardsAmountRewarded(LuaState L)
    {
        String adKey = L.checkString(1);
        // The amount is taken as a string, not a number, and handed to the SDK in that form.
        String rewardsAmountRewarded = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            internalSetRewardsAmountRewarded(ad, rewardsAmountRewarded);
        }

        return 0;
    }

    // [Lua] getRewardsAmountRewarded(adKey)
    public int getRewardsAmountRewarded(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsAmountRewarded = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null && ad instanceof RewardedVideo)
            {
                try
                {
                    // The amount comes back as the SDK's string, so Lua receives text, not a
                    // number.
                    rewardsAmountRewarded = ((RewardedVideo) ad).getRewardsAmountRewarded();
                }
                catch (Exception ex)
                {
                    log("getRewardsAmountRewarded: " + ex.getMessage());
                }
            }
        }

        L.pushString(rewardsAmountRewarded);
        return 1;
    }

    // [Lua] setRewardsCustomParameter(adKey, rewardsCustomParameter)
    public int setRewardsCustomParameter(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsCustomParameter = L.checkString(2);

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);
            // Forwarded as text; only a RewardedVideo ad keeps it.
            internalSetRewardsCustomParameter(ad, rewardsCustomParameter);
        }

        return 0;
    }

    // [Lua] getRewardsCustomParameter(adKey)
    public int getRewardsCustomParameter(LuaState L)
    {
        String adKey = L.checkString(1);
        String rewardsCustomParameter = "";

        if (adKey != null)
        {
            Ad ad = adsManager.getAdForKey(adKey);

            if (ad != null && ad instanceof RewardedVideo)
            {
                try
                {
                    // Read only from RewardedVideo ads, with "" for every other case.
                    rewardsCustomParameter = ((RewardedVideo) ad).getRewardsCustomParameter();
                }
                catch (Exception ex)
                {
                    log("getRewardsCustomParameter: " + ex.getMessage());
                }
            }
        }

        L.pushString(rewardsCustomParameter);
        return 1;
    }

    // Public Utilities

    void runOnUIThread(Runnable runnable)
    {
        // post queues the runnable and returns at once; it does not wait for the runnable to run.
        mainHandler.post(runnable);
    }

    static void log(String log)
    {
        // Every plugin message goes out at verbose level under this one tag, which is the filter
        // to use when reading them.
        Log.v("coronaplugin.appnext", log);
    }

    // Private Helpers

    /**
     * Converts a Lua table to a Java Hash Map object
     *
     * @param L Lua State
     * @param luaTableStackIndex The index position in the Lua stack where the Lua table is at
     * @return Returns a hash map of objects. Note, keys are always string, but values can be of any type
     */
    private HashMap<String, Object> luaTableToHashMap(LuaState L, int luaTableStackIndex)
    {
        // create the hash map
        HashMap<String, Object> hashMapObj = new HashMap<String, Object>();

        // first key is nil
        L.pushNil();
        // next pops the previous key and pushes the next key and value, and returns false once the
        // table is exhausted; the nil pushed above starts the walk at the first pair. Because the
        // stack grows during the walk, the table index has to be absolute, as the 3 passed by
        // createAd is.
        while (L.next(luaTableStackIndex))
        {
            // Keys that are neither strings nor numbers, such as booleans or tables, leave keyName
            // null, and their pair is skipped.
            String keyName = null;
            LuaType luaType = L.type(-2);

            // parse the key and cast it into the correct format
            switch (luaType)
            {
                case STRING:
                    keyName = L.toString(-2);
                    break;
                case NUMBER:
                    // Numeric keys become integer text, so the array part of {"a", "b"} yields the
                    // keys "1" and "2".
                    keyName = Integer.toString(L.toInteger(-2));
                    break;
                default:
                    // nothing
                    break;
            }

            // only bother if a key was found
            if (keyName != null)
            {
                String valueString = null;
                // Starts empty so that for any value other than a table, the check further down
                // leaves the string entry in place.
                HashMap<String, Object> valueHash = new HashMap<String, Object>();

                luaType = L.type(-1);

                // parse the value
                switch (luaType)
                {
                    case STRING:
                        valueString = L.toString(-1);
                        break;
                    case NUMBER:
                        // Numbers are always stored as Double text, so 5 becomes "5.0"; this is
                        // why performSetForAd parses closeDelay from a string.
                        valueString = Double.toString(L.toNumber(-1));
                        break;
                    case BOOLEAN:
                        // Stored as "true" or "false", which the setters read back with
                        // Boolean.valueOf.
                        valueString = Boolean.toString(L.toBoolean(-1));
                        break;
                    case TABLE:
                        valueHash = luaTableToHashMap(L, -2);
                        break;
                    default:
                        // Other types, for example functions, are stored as the name of their
                        // type, not their content.
                        valueString = luaType.displayText();
                        break;
                }

                // Null at this point means the table branch ran; the empty string keeps a null
                // value out of the map.
                if (valueString == null)
                {
                    valueString = "";
                }

                // set into the hash map
                hashMapObj.put(keyName, valueString);

                // A non-empty map overwrites the string entry under the same key, while an empty
                // one leaves "" as the value.
                if (!valueHash.isEmpty())
                {
                    hashMapObj.put(keyName, valueHash);
                }
            }

            // pop the value and leave the key
            L.pop(1);
        }

        // Every value in the returned map is either a String or a HashMap.
        return hashMapObj;
    }

    /**
     * Generic function that performs setter based on passed in objects
     *
     * @param ad The ad controller that is acted upon
     * @param paramKey The field to set
     * @param paramValue The value to assign to the field
     */
    private void performSetForAd(Ad ad, String paramKey, Object paramValue)
    {

        // A null Ad, a null or empty key, or a null value makes the whole call a no-op.
        if (ad != null && paramKey != null && !paramKey.isEmpty() && paramValue != null)
        {
            // Keys are matched after lowercasing, so "buttonText", "ButtonText" and "buttontext"
            // all reach the same setter. If a table holds two of these spellings, both are applied
            // in HashMap order and whichever comes last wins.
            switch (paramKey.toLowerCase())
            {
                /// Common
                case "categories":
                    // A value of another class is ignored without a log; since createAd supplies
                    // only Strings or maps, a nested table given here is dropped.
                    if (paramValue instanceof String)
                    {
                        internalSetCategories(ad, (String) paramValue);
                    }
                    break;

                case "postback":
                    if (paramValue instanceof String)
                    {
                        internalSetPostback(ad, (String) paramValue);
                    }
                    break;

                case "buttontext":
                    if (paramValue instanceof String)
                    {
                        internalSetButtonText(ad, (String) paramValue);
                    }
                    break;

                case "buttoncolor":
                    if (paramValue instanceof String)
                    {
                        internalSetButtonColor(ad, (String) paramValue);
                    }
                    break;

                case "preferredorientation":
                    if (paramValue instanceof String)
                    {
                        internalSetPreferredOrientation(ad, (String) paramValue);
                    }
                    break;

                case "mute":
                    // A Boolean is used as is; text goes through Boolean.valueOf, which gives true
                    // only for "true" in any letter case, so "yes" or "1" turn mute off.
                    if (paramValue instanceof Boolean)
                    {
                        internalSetMute(ad, (Boolean) paramValue);
                    }
                    else if (paramValue instanceof String)
                    {
                        internalSetMute(ad, Boolean.valueOf((String) paramValue));
                    }
                    break;

                case "backbuttoncanclose":
                    // Same rule as mute: only text equal to "true", ignoring case, turns the
                    // setting on.
                    if (paramValue instanceof Boolean)
                    {
                        internalSetBackButtonCanClose(ad, (Boolean) paramValue);
                    }
                    else if (paramValue instanceof String)
                    {
                        internalSetBackButtonCanClose(ad, Boolean.valueOf((String) paramValue));
                    }
                    break;

                /// Interstitial Specific
                case "creativetype":
                    // Interstitial-only keys are passed on for any ad; the helper drops them when
                    // the Ad is not an Interstitial.
                    if (paramValue instanceof String)
                    {
                        internalSetCreativeType(ad, (String) paramValue);
                    }
                    break;

                case "skiptext":
                    if (paramValue instanceof String)
                    {
                        internalSetSkipText(ad, (String) paramValue);
                    }
                    break;

                case "autoplay":
                    // Text such as "TRUE" enables autoplay, and any other text disables it.
                    if (paramValue instanceof Boolean)
                    {
                        internalSetAutoPlay(ad, (Boolean) paramValue);
                    }
                    else if (paramValue instanceof String)
                    {
                        internalSetAutoPlay(ad, Boolean.valueOf((String) paramValue));
                    }
                    break;

                /// Video Specific
                case "progresstype":
                    // Video-only keys reach the helper for every ad, and the helper keeps them
                    // only for Video ads.
                    if (paramValue instanceof String)
                    {
                        internalSetProgressType(ad, (String) paramValue);
                    }
                    break;

                case "progresscolor":
                    if (paramValue instanceof String)
                    {
                        internalSetProgressColor(ad, (String) paramValue);
                    }
                    break;

                case "videolength":
                    if (paramValue instanceof String)
                    {
                        internalSetVideoLength(ad, (String) paramValue);
                    }
                    break;

                case "closedelay":
                    // Coming from createAd the delay arrives as text: "3.0" parses to 3.0 seconds
                    // and is then set as 3000 ms.
                    if (paramValue instanceof Double)
                    {
                        internalSetCloseDelay(ad, (Double) paramValue);
                    }
                    else if (paramValue instanceof String)
                    {
                        // Text that is not a number, such as "abc", is logged and skipped, so
                        // it does not escape createAd and the other parameters still apply.
                        try
                        {
                            internalSetCloseDelay(ad, Double.valueOf((String) paramValue));
                        }
                        catch (NumberFormatException ex)
                        {
                            log("setCloseDelay: " + ex.getMessage());
                        }
                    }
                    break;

                case "showclose":
                    // Boolean or text values are accepted, using the same Boolean.valueOf rule as
                    // mute.
                    if (paramValue instanceof Boolean)
                    {
                        internalSetShowClose(ad, (Boolean) paramValue);
                    }
                    else if (paramValue instanceof String)
                    {
                        internalSetShowClose(ad, Boolean.valueOf((String) paramValue));
                    }
                    break;

                // Rewarded Video Specific

                case "rewardstransactionid":
                    // Rewards keys take effect only when the Ad is a RewardedVideo; for other ads
                    // the helper ignores them.
                    if (paramValue instanceof String)
                    {
                        internalSetRewardsTransactionId(ad, (String) paramValue);
                    }
                    break;

                case "rewardsuserid":
                    if (paramValue instanceof String)
                    {
                        internalSetRewardsUserId(ad, (String) paramValue);
                    }
                    break;

                case "rewardsrewardtypecurrency":
                    if (paramValue instanceof String)
                    {
                        internalSetRewardsRewardTypeCurrency(ad, (String) paramValue);
                    }
                    break;

                case "rewardsamountrewarded":
                    if (paramValue instanceof String)
                    {
                        internalSetRewardsAmountRewarded(ad, (String) paramValue);
                    }
                    break;

                case "rewardscustomparameter":
                    if (paramValue instanceof String)
                    {
                        internalSetRewardsCustomParameter(ad, (String) paramValue);
                    }
                    break;

                // Unknown keys, for example a misspelled "mutee", end here and are ignored without
                // any log.
                default:
                    break;
            }
        }
    }

    /// Internal setters

    /// Common

    private void internalSetCategories(Ad ad, String categories)
    {
        // Shared by setCategories and the createAd table path, so both handle SDK failures the
        // same way: the exception is logged and not raised into Lua.
        if (ad != null)
        {
            try
            {
                ad.setCategories(categories);
            }
            catch (Exception ex)
            {
                log("setCategories: " + ex.getMessage());
            }
        }
    }

    private void internalSetPostback(Ad ad, String postback)
    {
        if (ad != null)
        {
            try
            {
                // Same pattern: a null Ad from an unknown key is skipped, and SDK exceptions are
                // logged.
                ad.setPostback(postback);
            }
            catch (Exception ex)
            {
                log("setPostback: " + ex.getMessage());
            }
        }
    }

    private void internalSetButtonText(Ad ad, String buttonText)
    {
        if (ad != null)
        {
            try
            {
                ad.setButtonText(buttonText);
            }
            catch (Exception ex)
            {
                log("setButtonText: " + ex.getMessage());
            }
        }
    }

    private void internalSetButtonColor(Ad ad, String buttonColor)
    {
        if (ad != null)
        {
            try
            {
                ad.setButtonColor(buttonColor);
            }
            catch (Exception ex)
            {
                log("setButtonColor: " + ex.getMessage());
            }
        }
    }

    private void internalSetPreferredOrientation(Ad ad, String preferredOrientation)
    {
        if (ad != null)
        {
            try
            {
                // The Lua name preferredOrientation maps onto the SDK's setOrientation.
                ad.setOrientation(preferredOrientation);
            }
            catch (Exception ex)
            {
                log("setPreferredOrientation: " + ex.getMessage());
            }
        }
    }

    private void internalSetMute(Ad ad, boolean mute)
    {
        if (ad != null)
        {
            try
            {
                // Reached from both setMute and the createAd table, with the text form already
                // turned into a boolean.
                ad.setMute(mute);
            }
            catch (Exception ex)
            {
                log("setMute: " + ex.getMessage());
            }
        }
    }

    private void internalSetBackButtonCanClose(Ad ad, boolean backButtonCanClose)
    {
        if (ad != null)
        {
            try
            {
                ad.setBackButtonCanClose(backButtonCanClose);
            }
            catch (Exception ex)
            {
                log("setBackButtonCanClose: " + ex.getMessage());
            }
        }
    }

    // Interstitial

    private void internalSetCreativeType(Ad ad, String creativeType)
    {
        // The instanceof test guards the cast; for an Ad of another type the value is dropped
        // without a log.
        if (ad != null && ad instanceof Interstitial)
        {
            try
            {
                ((Interstitial) ad).setCreativeType(creativeType);
            }
            catch (Exception ex)
            {
                log("setCreativeType: " + ex.getMessage());
            }
        }
    }

    private void internalSetSkipText(Ad ad, String skipText)
    {
        if (ad != null && ad instanceof Interstitial)
        {
            try
            {
                ((Interstitial) ad).setSkipText(skipText);
            }
            catch (Exception ex)
            {
                log("setSkipText: " + ex.getMessage());
            }
        }
    }

    private void internalSetAutoPlay(Ad ad, boolean autoPlay)
    {
        // Applies only to Interstitial ads, so autoplay set on a Video or RewardedVideo key has no
        // effect here.
        if (ad != null && ad instanceof Interstitial)
        {
            try
            {
                ((Interstitial) ad).setAutoPlay(autoPlay);
            }
            catch (Exception ex)
            {
                log("setAutoPlay: " + ex.getMessage());
            }
        }
    }

    // Video
    private void internalSetProgressType(Ad ad, String progressType)
    {
        // Only Video ads take progress settings; other types fall through silently.
        if (ad != null && ad instanceof Video)
        {
            try
            {
                ((Video) ad).setProgressType(progressType);
            }
            catch (Exception ex)
            {
                log("setProgressType: " + ex.getMessage());
            }
        }
    }

    private void internalSetProgressColor(Ad ad, String progressColor)
    {
        if (ad != null && ad instanceof Video)
        {
            try
            {
                ((Video) ad).setProgressColor(progressColor);
            }
            catch (Exception ex)
            {
                log("setProgressColor: " + ex.getMessage());
            }
        }
    }

    private void internalSetVideoLength(Ad ad, String videoLength)
    {
        if (ad != null && ad instanceof Video)
        {
            try
            {
                ((Video) ad).setVideoLength(videoLength);
            }
            catch (Exception ex)
            {
                log("setVideoLength: " + ex.getMessage());
            }
        }
    }

    private void internalSetCloseDelay(Ad ad, double closeDelay)
    {
        // needs to be multiplied by 1000 to give milliseconds to the Video.setShowClose method
        long closeDelayMili = (long) (closeDelay * 1000.0);

        // closeDelayMili is computed before the type check but is used only for Video ads. The
        // cast truncates toward zero, so 1.9999 s becomes 1999 ms.
        if (ad != null && ad instanceof Video)
        {
            try
            {
                // The current showClose flag is read back and passed with the new delay through
                // the two-argument setShowClose, so changing the delay does not change whether the
                // close button is shown.
                boolean showClose = ((Video) ad).isShowClose();
                ((Video) ad).setShowClose(showClose, closeDelayMili);
            }
            catch (Exception ex)
            {
                log("setCloseDelay: " + ex.getMessage());
            }
        }
    }

    private void internalSetShowClose(Ad ad, boolean showClose)
    {
        if (ad != null && ad instanceof Video)
        {
            // Only the flag is passed here; a delay goes through the two-argument form in
            // internalSetCloseDelay.
            try
            {
                ((Video) ad).setShowClose(showClose);
            }
            catch (Exception ex)
            {
                log("setShowClose: " + ex.getMessage());
            }
        }
    }

    // Rewarded Video

    private void internalSetRewardsTransactionId(Ad ad, String rewardsTransactionId)
    {
        // Reward settings are applied only to RewardedVideo ads; any other type drops the value
        // without a log.
        if (ad != null && ad instanceof RewardedVideo)
        {
            try
            {
                ((RewardedVideo) ad).setRewardsTransactionId(rewardsTransactionId);
            }
            catch (Exception ex)
            {
                log("setRewardsTransactionId: " + ex.getMessage());
            }
        }
    }

    private void internalSetRewardsUserId(Ad ad, String rewardsUserId)
    {
        if (ad != null && ad instanceof RewardedVideo)
        {
            try
            {
                ((RewardedVideo) ad).setRewardsUserId(rewardsUserId);
            }
            catch (Exception ex)
            {
                log("setRewardsUserId: " + ex.getMessage());
            }
        }
    }

    private void internalSetRewardsRewardTypeCurrency(Ad ad, String rewardsRewardTypeCurrency)
    {
        // The same RewardedVideo guard as the other reward setters; failures are logged under this
        // setter's name.
        if (ad != null && ad instanceof RewardedVideo)
        {
            try
            {
                ((RewardedVideo) ad).setRewardsRewardTypeCurrency(rewardsRewardTypeCurrency);
            }
            catch (Exception ex)
            {
                log("setRewardsRewardTypeCurrency: " + ex.getMessage());
            }
        }
    }

    private void internalSetRewardsAmountRewarded(Ad ad, String rewardsAmountRewarded)
    {
        if (ad != null && ad instanceof RewardedVideo)
        {
            try
            {
                ((RewardedVideo) ad).setRewardsAmountRewarded(rewardsAmountRewarded);
            }
            catch (Exception ex)
            {
                log("setRewardsAmountRewarded: " + ex.getMessage());
            }
        }
    }

    private void internalSetRewardsCustomParameter(Ad ad, String rewardsCustomParameter)
    {
        if (ad != null && ad instanceof RewardedVideo)
        {
            try
            {
                ((RewardedVideo) ad).setRewardsCustomParameter(rewardsCustomParameter);
            }
            catch (Exception ex)
            {
                log("setRewardsCustomParameter: " + ex.getMessage());
            }
        }
    }

    // Wrappers
    private class InitWrapper implements NamedJavaFunction
    {
        /**
         * getName supplies the key under which L.register stores this function in the module
         * table, so it must match the name Lua scripts call. invoke forwards to the outer method,
         * whose return value is the number of results it left on the stack.
         */
        @Override
        public String getName()
        {
            return "init";
        }

        @Override
        public int invoke(LuaState L)
        {
            // init leaves no results on the stack.
            return init(L);
        }
    }

    private class GetApiVersionWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getApiVersion";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getApiVersion(L);
        }
    }

    private class CreateAdWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "createAd";
        }

        @Override
        public int invoke(LuaState L)
        {
            // One result is left: the ad key string, which is empty when no ad was made.
            return createAd(L);
        }
    }

    private class LoadAdWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "loadAd";
        }

        @Override
        public int invoke(LuaState L)
        {
            // No results: a thrown load error reaches Lua only as an event.
            return loadAd(L);
        }
    }

    private class ShowAdWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "showAd";
        }

        @Override
        public int invoke(LuaState L)
        {
            return showAd(L);
        }
    }

    private class AdIsLoadedWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "adIsLoaded";
        }

        @Override
        public int invoke(LuaState L)
        {
            // One boolean result.
            return adIsLoaded(L);
        }
    }

    private class SetCategoriesWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setCategories";
        }

        @Override
        public int invoke(LuaState L)
        {
            // Each set wrapper returns zero results and each get wrapper one, matching what the
            // outer method pushes.
            return setCategories(L);
        }
    }

    private class GetCategoriesWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getCategories";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getCategories(L);
        }
    }

    private class SetPostbackWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setPostback";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setPostback(L);
        }
    }

    private class GetPostbackWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getPostback";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getPostback(L);
        }
    }

    private class SetButtonTextWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setButtonText";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setButtonText(L);
        }
    }

    private class GetButtonTextWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getButtonText";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getButtonText(L);
        }
    }

    private class SetButtonColorWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setButtonColor";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setButtonColor(L);
        }
    }

    private class GetButtonColorWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getButtonColor";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getButtonColor(L);
        }
    }

    private class SetPreferredOrientationWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setPreferredOrientation";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setPreferredOrientation(L);
        }
    }

    private class GetPreferredOrientationWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getPreferredOrientation";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getPreferredOrientation(L);
        }
    }

    private class SetMuteWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setMute";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setMute(L);
        }
    }

    private class GetMuteWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getMute";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getMute(L);
        }
    }

    private class SetBackButtonCanCloseWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setBackButtonCanClose";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setBackButtonCanClose(L);
        }
    }

    private class GetBackButtonCanCloseWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getBackButtonCanClose";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getBackButtonCanClose(L);
        }
    }

    private class SetCreativeTypeWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setCreativeType";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setCreativeType(L);
        }
    }

    private class GetCreativeTypeWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getCreativeType";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getCreativeType(L);
        }
    }

    private class SetSkipTextWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setSkipText";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setSkipText(L);
        }
    }

    private class GetSkipTextWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getSkipText";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getSkipText(L);
        }
    }

    private class SetAutoPlayWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setAutoPlay";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setAutoPlay(L);
        }
    }

    private class GetAutoPlayWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getAutoPlay";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getAutoPlay(L);
        }
    }

    private class SetProgressTypeWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setProgressType";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setProgressType(L);
        }
    }

    private class GetProgressTypeWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getProgressType";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getProgressType(L);
        }
    }

    private class SetProgressColorWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setProgressColor";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setProgressColor(L);
        }
    }

    private class GetProgressColorWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getProgressColor";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getProgressColor(L);
        }
    }

    private class SetVideoLengthWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setVideoLength";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setVideoLength(L);
        }
    }

    private class GetVideoLengthWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getVideoLength";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getVideoLength(L);
        }
    }

    private class SetCloseDelayWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setCloseDelay";
        }

        @Override
        public int invoke(LuaState L)
        {
            // Lua passes seconds here, which the helper turns into milliseconds.
            return setCloseDelay(L);
        }
    }

    private class GetCloseDelayWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getCloseDelay";
        }

        @Override
        public int invoke(LuaState L)
        {
            // Pushes one number, in seconds, which may be fractional.
            return getCloseDelay(L);
        }
    }

    private class SetShowCloseWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setShowClose";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setShowClose(L);
        }
    }

    private class GetShowCloseWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getShowClose";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getShowClose(L);
        }
    }

    private class SetRewardsTransactionIdWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setRewardsTransactionId";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setRewardsTransactionId(L);
        }
    }

    private class GetRewardsTransactionIdWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getRewardsTransactionId";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getRewardsTransactionId(L);
        }
    }

    private class SetRewardsUserIdWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setRewardsUserId";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setRewardsUserId(L);
        }
    }

    private class GetRewardsUserIdWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getRewardsUserId";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getRewardsUserId(L);
        }
    }

    private class SetRewardsRewardTypeCurrencyWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setRewardsRewardTypeCurrency";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setRewardsRewardTypeCurrency(L);
        }
    }

    private class GetRewardsRewardTypeCurrencyWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getRewardsRewardTypeCurrency";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getRewardsRewardTypeCurrency(L);
        }
    }

    private class SetRewardsAmountRewardedWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setRewardsAmountRewarded";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setRewardsAmountRewarded(L);
        }
    }

    private class GetRewardsAmountRewardedWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getRewardsAmountRewarded";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getRewardsAmountRewarded(L);
        }
    }

    private class SetRewardsCustomParameterWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setRewardsCustomParameter";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setRewardsCustomParameter(L);
        }
    }

    private class GetRewardsCustomParameterWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getRewardsCustomParameter";
        }

        @Override
        public int invoke(LuaState L)
        {
            // Like every get wrapper, it leaves one value on the stack, here a string that may be
            // empty.
            return getRewardsCustomParameter(L);
        }
    }
}
