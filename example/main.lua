local appnext = require "plugin.appnext"

local ads = {}

local function listener(event)
    local fields = {}
    for k, v in pairs(event) do
        fields[#fields + 1] = k .. "=" .. tostring(v)
    end
    table.sort(fields)
    print(ads[event.adKey] .. ": " .. table.concat(fields, " "))
    if event.phase == "loaded" then
        appnext.showAd(event.adKey)
    end
end

appnext.init(listener)
print("api version " .. appnext.getApiVersion())

local interstitial = appnext.createAd("interstitial", "placement-1", { buttonText = "Install", autoPlay = false })
local video = appnext.createAd("fullscreen", "placement-2", { closeDelay = 2.5, mute = true })
local rewarded = appnext.createAd("rewarded", "placement-3", { rewardsUserId = "player-7" })
ads[interstitial], ads[video], ads[rewarded] = "interstitial", "fullscreen", "rewarded"

print("buttonText " .. appnext.getButtonText(interstitial))
print("autoPlay " .. tostring(appnext.getAutoPlay(interstitial)))
print("closeDelay " .. appnext.getCloseDelay(video))
print("mute " .. tostring(appnext.getMute(video)))
print("rewardsUserId " .. appnext.getRewardsUserId(rewarded))

for _, key in ipairs({ interstitial, video, rewarded }) do
    appnext.loadAd(key)
end
