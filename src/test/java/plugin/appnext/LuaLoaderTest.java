/*
 * Each test gets a fresh runtime and the Lua helpers in start, and exits that runtime afterwards.
 * Ad callbacks and event dispatch are posted to the main looper rather than run at once. So a test
 * runs a Lua chunk, calls idle to drain the queue, then checks the events in a later chunk.
 * Globals such as key and events persist between chunks of one test.
 */
package plugin.appnext;

import android.os.Looper;

import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs Lua through the Corona stand-in runtime, which loads the plugin by require as the engine
 * does. The Lua asserts; a failed assert fails the test. Events that reach the listener given to
 * init are kept in the Lua table events.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest
{
    private CoronaRuntime runtime;

    @Before
    public void start()
    {
        // Building the runtime sets the application context that createAd uses, installs the
        // plugin searcher and marks the runtime loaded. Any runtime listener added later, during
        // require, therefore hears onLoaded at once.
        runtime = new CoronaRuntime(RuntimeEnvironment.getApplication());
        // listener appends every event and eq names the failing check. phases joins, in arrival
        // order, the phases of events for one key, for example "loaded opened closed".
        lua("appnext = require 'plugin.appnext'\n"
                + "events = {}\n"
                + "function listener(event) events[#events + 1] = event end\n"
                + "function eq(actual, expected, what)\n"
                + "  assert(actual == expected, tostring(what) .. ': ' .. tostring(actual) .. ' ~= ' .. tostring(expected))\n"
                + "end\n"
                + "function phases(key)\n"
                + "  local list = {}\n"
                + "  for _, e in ipairs(events) do if e.adKey == key then list[#list + 1] = e.phase end end\n"
                + "  return table.concat(list, ' ')\n"
                + "end");
    }

    @After
    public void exit()
    {
        // Exiting tells the listeners onExiting, then clears them and the loaded runtime. Both are
        // static, so without this they would carry into the next test.
        runtime.exit();
    }

    private void lua(String chunk)
    {
        LuaState L = runtime.getLuaState();
        // The chunk name "=test" makes Lua errors read "test:N: ...". call rethrows a Lua error,
        // so a failed assert fails the test.
        L.load(chunk, "=test");
        L.call(0, 0);
    }

    private void idle()
    {
        // Runs everything queued on the main looper, including tasks posted while it runs. An ad
        // callback posts the event task, and both must run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requireReturnsEveryFunction()
    {
        // The module has six plain functions plus twenty settings with a set and a get each, 46
        // names in all. The pairs count must equal that, so a function added to the module without
        // being listed here fails.
        lua("eq(package.loaded['plugin.appnext'], appnext, 'loaded')\n"
                + "local names = { 'init', 'getApiVersion', 'createAd', 'loadAd', 'showAd', 'adIsLoaded' }\n"
                + "for _, n in ipairs({ 'Categories', 'Postback', 'ButtonText', 'ButtonColor',\n"
                + "    'PreferredOrientation', 'Mute', 'BackButtonCanClose', 'CreativeType', 'SkipText',\n"
                + "    'AutoPlay', 'ProgressType', 'ProgressColor', 'VideoLength', 'CloseDelay', 'ShowClose',\n"
                + "    'RewardsTransactionId', 'RewardsUserId', 'RewardsRewardTypeCurrency',\n"
                + "    'RewardsAmountRewarded', 'RewardsCustomParameter' }) do\n"
                + "  names[#names + 1] = 'set' .. n\n"
                + "  names[#names + 1] = 'get' .. n\n"
                + "end\n"
                + "local count = 0\n"
                + "for _ in pairs(appnext) do count = count + 1 end\n"
                + "eq(count, #names, 'functions')\n"
                + "for _, n in ipairs(names) do eq(type(appnext[n]), 'function', n) end");
    }

    @Test
    public void initStoresOnlyAListener()
    {
        // No listener yet: the event is dropped.
        lua("silent = appnext.createAd('interstitial', 'p')\n"
                + "appnext.loadAd(silent)");
        // No listener is held yet, so the loaded event is dropped and events stays empty.
        idle();
        // The test expects init(42) and init({}) to leave the function listener in place, since
        // neither is a function nor a table with an adEvent field.
        lua("eq(#events, 0, 'events before init')\n"
                + "appnext.init(listener)\n"
                + "appnext.init(42)\n"
                + "appnext.init({})\n"
                + "key = appnext.createAd('interstitial', 'p')\n"
                + "appnext.loadAd(key)");
        idle();
        lua("eq(#events, 1, 'events')\n"
                + "eq(events[1].name, 'adEvent', 'name')\n"
                + "eq(events[1].adKey, key, 'adKey')\n"
                + "eq(events[1].phase, 'loaded', 'phase')\n"
                + "eq(events[1].isError, nil, 'isError')\n"
                // A table listener gets its adEvent method called with itself.
                + "local tableListener = {}\n"
                + "function tableListener:adEvent(event) self.phase = event.phase end\n"
                + "appnext.init(tableListener)\n"
                + "appnext.loadAd(key)\n"
                + "got = tableListener");
        // The second loaded event must go to the table listener only, so events keeps its one
        // entry.
        idle();
        lua("eq(got.phase, 'loaded', 'table listener')\n"
                + "eq(#events, 1, 'events of the replaced listener')");
    }

    @Test
    public void getApiVersion()
    {
        lua("eq(appnext.getApiVersion(), '1.7.0', 'version')");
    }

    @Test
    public void createAdOfEachKindWithParameters()
    {
        // Type names and parameter keys are accepted in any case. A number key or a nested table
        // must not make createAd fail, the string 'TRUE' must read as true, and a number placement
        // is allowed. An unknown type gives '', and a missing placement raises a bad argument #2
        // error.
        lua("local i = appnext.createAd('Interstitial', 'p', { BUTTONTEXT = 'Go', mute = true,\n"
                + "    autoplay = false, [1] = 'listed', nested = { a = 1 } })\n"
                + "local f = appnext.createAd('FULLSCREEN', 'p', { closeDelay = 2.5, showClose = true,\n"
                + "    backButtonCanClose = 'TRUE' })\n"
                + "local r = appnext.createAd('rewarded', 12, { rewardsUserId = 'u' })\n"
                + "assert(i ~= '' and f ~= '' and r ~= '', 'keys')\n"
                + "assert(i ~= f and f ~= r and i ~= r, 'distinct keys')\n"
                + "eq(appnext.getButtonText(i), 'Go', 'buttonText')\n"
                + "eq(appnext.getMute(i), true, 'mute')\n"
                + "eq(appnext.getAutoPlay(i), false, 'autoPlay')\n"
                + "eq(appnext.getCloseDelay(f), 2.5, 'closeDelay')\n"
                + "eq(appnext.getShowClose(f), true, 'showClose')\n"
                + "eq(appnext.getBackButtonCanClose(f), true, 'backButtonCanClose')\n"
                + "eq(appnext.getProgressType(f), '', 'fullscreen is a video')\n"
                + "eq(appnext.getRewardsUserId(r), 'u', 'rewardsUserId')\n"
                + "eq(appnext.createAd('banner', 'p'), '', 'unknown type')\n"
                + "local ok, err = pcall(appnext.createAd, 'interstitial')\n"
                + "assert(not ok and err:find('bad argument #2'), tostring(err))");
    }

    @Test
    public void loadAdBringsLoadedEvent()
    {
        // adIsLoaded stays false until idle runs the posted load, since Ad sets its flag only in
        // that runnable. An unknown key answers false instead of raising.
        lua("appnext.init(listener)\n"
                + "key = appnext.createAd('fullscreen', 'p')\n"
                + "appnext.loadAd(key)\n"
                + "eq(appnext.adIsLoaded(key), false, 'before loaded')\n"
                + "eq(appnext.adIsLoaded('unknown'), false, 'unknown key')");
        idle();
        lua("eq(phases(key), 'loaded', 'phases')\n"
                + "eq(appnext.adIsLoaded(key), true, 'after loaded')");
    }

    @Test
    public void showAdReportsOpenedEndedClosedOrAnError()
    {
        // showAd before any load makes Ad throw "Ad not loaded", and the test expects that to
        // arrive as an error event. Its task is queued ahead of both load runnables, so it becomes
        // events[1].
        lua("appnext.init(listener)\n"
                + "video = appnext.createAd('rewarded', 'p')\n"
                + "interstitial = appnext.createAd('interstitial', 'p')\n"
                + "appnext.showAd(video)\n"
                + "appnext.loadAd(video)\n"
                + "appnext.loadAd(interstitial)");
        idle();
        lua("local error = events[1]\n"
                + "eq(error.phase, 'error', 'phase')\n"
                + "eq(error.isError, true, 'isError')\n"
                + "eq(error.message, 'Ad not loaded', 'message')\n"
                + "appnext.showAd(video)\n"
                + "appnext.showAd(interstitial)");
        idle();
        // The order follows the queue: opened, the video's ended report, then closed, each posted
        // in turn by showAd. The interstitial has no ended report.
        lua("eq(phases(video), 'error loaded opened videoEnded closed', 'video')\n"
                + "eq(phases(interstitial), 'loaded opened closed', 'interstitial')");
    }

    @Test
    public void commonSettings()
    {
        // setMute(key, 'false') must leave mute true, so a string there does not turn it off. On
        // an unknown key, a setter does nothing and a getter gives ''.
        lua("for _, kind in ipairs({ 'interstitial', 'fullscreen', 'rewarded' }) do\n"
                + "  local key = appnext.createAd(kind, 'p')\n"
                + "  for _, name in ipairs({ 'Categories', 'Postback', 'ButtonText', 'ButtonColor',\n"
                + "      'PreferredOrientation' }) do\n"
                + "    appnext['set' .. name](key, name .. 1)\n"
                + "    eq(appnext['get' .. name](key), name .. 1, kind .. ' ' .. name)\n"
                + "  end\n"
                + "  appnext.setMute(key, true)\n"
                + "  appnext.setMute(key, 'false')\n"
                + "  eq(appnext.getMute(key), true, kind .. ' mute')\n"
                + "  appnext.setBackButtonCanClose(key, true)\n"
                + "  eq(appnext.getBackButtonCanClose(key), true, kind .. ' backButtonCanClose')\n"
                + "end\n"
                + "appnext.setButtonText('unknown', 'x')\n"
                + "eq(appnext.getButtonText('unknown'), '', 'unknown key')");
    }

    @Test
    public void interstitialSettings()
    {
        // Interstitial-only setters must be ignored on a fullscreen key, whose getters give ''
        // and, for autoPlay, true.
        lua("local i = appnext.createAd('interstitial', 'p')\n"
                + "local v = appnext.createAd('fullscreen', 'p')\n"
                + "for _, key in ipairs({ i, v }) do\n"
                + "  appnext.setCreativeType(key, 'static')\n"
                + "  appnext.setSkipText(key, 'Skip')\n"
                + "  appnext.setAutoPlay(key, false)\n"
                + "end\n"
                + "eq(appnext.getCreativeType(i), 'static', 'creativeType')\n"
                + "eq(appnext.getSkipText(i), 'Skip', 'skipText')\n"
                + "eq(appnext.getAutoPlay(i), false, 'autoPlay')\n"
                + "eq(appnext.getCreativeType(v), '', 'video creativeType')\n"
                + "eq(appnext.getSkipText(v), '', 'video skipText')\n"
                + "eq(appnext.getAutoPlay(v), true, 'video autoPlay')");
    }

    @Test
    public void videoSettings()
    {
        // The "kept by" checks require setShowClose and setCloseDelay each to pass on the other's
        // current value, as Video's two-argument setShowClose sets both. getCloseDelay must give
        // back 2.5 although Video stores a long. An interstitial gives '', 0 and false.
        lua("local v = appnext.createAd('fullscreen', 'p')\n"
                + "local i = appnext.createAd('interstitial', 'p')\n"
                + "for _, key in ipairs({ v, i }) do\n"
                + "  appnext.setProgressType(key, 'bar')\n"
                + "  appnext.setProgressColor(key, '#ff0000')\n"
                + "  appnext.setVideoLength(key, '15')\n"
                + "  appnext.setShowClose(key, true)\n"
                + "  appnext.setCloseDelay(key, 2.5)\n"
                + "end\n"
                + "eq(appnext.getProgressType(v), 'bar', 'progressType')\n"
                + "eq(appnext.getProgressColor(v), '#ff0000', 'progressColor')\n"
                + "eq(appnext.getVideoLength(v), '15', 'videoLength')\n"
                + "eq(appnext.getCloseDelay(v), 2.5, 'closeDelay')\n"
                + "eq(appnext.getShowClose(v), true, 'showClose kept by setCloseDelay')\n"
                + "appnext.setShowClose(v, false)\n"
                + "eq(appnext.getShowClose(v), false, 'showClose')\n"
                + "eq(appnext.getCloseDelay(v), 2.5, 'closeDelay kept by setShowClose')\n"
                + "eq(appnext.getProgressType(i), '', 'interstitial progressType')\n"
                + "eq(appnext.getCloseDelay(i), 0, 'interstitial closeDelay')\n"
                + "eq(appnext.getShowClose(i), false, 'interstitial showClose')");
    }

    @Test
    public void rewardedSettings()
    {
        // Rewards settings must land only on the rewarded ad. On a plain fullscreen video they are
        // ignored and read as ''.
        lua("local r = appnext.createAd('rewarded', 'p')\n"
                + "local v = appnext.createAd('fullscreen', 'p')\n"
                + "for _, name in ipairs({ 'RewardsTransactionId', 'RewardsUserId',\n"
                + "    'RewardsRewardTypeCurrency', 'RewardsAmountRewarded', 'RewardsCustomParameter' }) do\n"
                + "  appnext['set' .. name](r, name .. 1)\n"
                + "  appnext['set' .. name](v, name .. 1)\n"
                + "  eq(appnext['get' .. name](r), name .. 1, name)\n"
                + "  eq(appnext['get' .. name](v), '', 'video ' .. name)\n"
                + "end");
    }

    @Test
    public void exitReleasesTheListener()
    {
        lua("appnext.init(listener)\n"
                + "key = appnext.createAd('interstitial', 'p')\n"
                + "appnext.loadAd(key)");
        // Exit comes before idle, so the queued load callback runs after the listener is released
        // and must not reach it. The second exit in the After method only loops over an empty
        // list.
        runtime.exit();
        idle();
        lua("eq(#events, 0, 'events after exit')");
    }
}
