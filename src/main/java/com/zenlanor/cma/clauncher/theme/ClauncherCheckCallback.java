/*
 * SwitchConfigCallback calls this once for each response or failure, through
 * SwitchService.switchListener.
 */
package com.zenlanor.cma.clauncher.theme;

/**
 * 灰度开关结果回调：true 展示ULauncher
 */
public interface ClauncherCheckCallback
{
    void onCheckResult(boolean result);
}
