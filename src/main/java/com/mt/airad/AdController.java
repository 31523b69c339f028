/*
 * Drives one shared banner ad controller from key check to display and shutdown. initialize checks
 * the app key and puts a RequestTask on mainTimer. requestUntilReady retries the config fetch and
 * hands the first non-empty reply to processResult. On CF "1", processResult sets the online flag,
 * starts the refresh timer and arms a ReadyTask on bannerTimer. updateBanner posts WebViews from a
 * two-slot pool to showBannerHandler and rearms that task. Timer tasks and handlers reach private
 * state through the static accessors, and every failure path ends in the one-shot close().
 */
package com.mt.airad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

class AdController {
    private Context context;
    private static AdController instance = null; //单例
    private AdRequestHelper requester;
    private SettingsStore preferences;
    protected AdConfig config;
    private Handler resultHandler;
    protected Handler showBannerHandler;
    private Handler closeHandler;
    private Handler errorHandler;
    private TimerTask bannerTask = null;
    private Timer refreshTimer;
    protected Timer mainTimer;
    protected Timer bannerTimer = null;
    private LocationHelper tracker;
    private AdImageStore imageStore;
    /**
     * Set by refreshResult from the most recent fetched ad and passed to BannerView.showAd by
     * bindBanner, so a bind shows the last result that reached resultHandler.
     */
    private HashMap<String, String> lastResult = null;
    private WebView bannerView = null;
    /**
     * Set by deferRefresh when updateBanner had no WebView ready; flushPending clears it and runs
     * exactly one more updateBanner.
     */
    private boolean pendingRefresh = false;
    private Queue<WebView> webViewPool; //WebView的池子
    private WebView currentWebView;
    /**
     * Guards close() so closeHandler gets at most one message for the controller's life.
     */
    protected boolean closed = false;

    private AdController(Context context) {
        this.context = context;
        preferences = SettingsStore.getInstance(context);
        config = AdConfig.getInstance();
        tracker = new LocationHelper(context);
        mainTimer = new Timer();
        bannerTimer = new Timer(true);
        resultHandler = new ResultHandler(this);
        showBannerHandler = new BannerHandler(this);
        closeHandler = new AdDismissHandler(this);
        errorHandler = new AdVisibilityHandler(this);
        // Runs last because initialize can call close(), which sends on closeHandler; built any
        // earlier, that handler would still be null.
        initialize();
    }

    //供定时任务和Handler调用的访问方法
    static AdRequestHelper getRequester(AdController controller) {
        return controller.requester;
    }

    static void bindBanner(AdController controller, WebView view) {
        controller.bindBanner(view);
    }

    static void requestUntilReady(AdController controller, boolean reinitialize) {
        controller.requestUntilReady(reinitialize);
    }

    static WebView setBannerView(AdController controller, WebView view) {
        controller.bannerView = view;
        return view;
    }

    static void flushPending(AdController controller) {
        controller.flushPending();
    }

    static void refreshResult(AdController controller) {
        controller.refreshResult();
    }

    static void updateBanner(AdController controller) {
        controller.updateBanner();
    }

    static LocationHelper getTracker(AdController controller) {
        return controller.tracker;
    }

    static void restart(AdController controller) {
        controller.restart();
    }

    /**
     * Replaces the singleton that getInstance and peekInstance return; storing null makes the next
     * getInstance build a fresh controller.
     */
    static AdController setInstance(AdController controller) {
        instance = controller;
        return controller;
    }

    static WebView getBannerView(AdController controller) {
        return controller.bannerView;
    }

    static WebView nextWebView(AdController controller) {
        return controller.nextWebView();
    }

    //发送通知
    private void notifyListener(int code) {
        // Only the ad at the top of config's stack gets the code; with no active ad the message is
        // dropped.
        Message message = new Message();
        message.what = code;
        AirAD active = config.peekAd();
        if (active != null)
            active.listenerHandler.sendMessage(message);
    }

    protected static AdController getInstance(Context context) {
        // Builds lazily on first call and keeps that first Context; later calls return the same
        // controller and ignore their argument.
        if (instance == null) {
            instance = new AdController(context);
        }
        return instance;
    }

    private void bindBanner(WebView view) {
        // With no active ad there is nowhere to show the view, so the controller shuts down
        // instead.
        BannerView banner = getBanner();
        if (banner != null)
            banner.showAd(view, lastResult);
        else
            close();
    }

    private void handleCode(String code) {
        // A null code and "1" leave state alone, "2" goes to errorHandler, and every other value
        // closes the controller.
        if (code == null || code.equals("1")) return;
        if (code.equals("2")) {
            errorHandler.sendEmptyMessage(0);
        } else close();
    }

    //提交统计数据
    private void reportStat(String metric, String adId) {
        // Sends the stat from mainTimer's thread with no delay, so the caller never waits on it;
        // nothing is sent once mainTimer is null.
        if (mainTimer != null)
            mainTimer.schedule(new StatReportTask(this, metric, adId), 0L);
    }

    //处理返回结果，提示信息
    private void handleResponse(HashMap<String, Object> responseMap) {
        if (responseMap != null) {
            String code = (String) responseMap.get("CF");
            handleCode(code);
        }
    }

    /**
     * Blocks the calling timer thread. It retries fetchConfig, sleeping retryInterval ms between
     * tries, until a non-empty reply arrives or no live activity remains.
     */
    private void requestUntilReady(boolean reinitialize) {
        while (true) {
            HashMap<String, String> responseMap = requester
                    .fetchConfig(reinitialize);
            if (!responseMap.isEmpty()) {
                processResult(responseMap);
                break;
            } else {
                try {
                    AdLogger.logOnlineFailed();
                    Thread.sleep(config.retryInterval);
                } catch (InterruptedException ignored) {
                }
            }

            // Reached only after an empty reply. It drops finishing activities from the top of the
            // ad stack and retries only while a live ad remains; otherwise it closes and leaves
            // the loop.
            if (config == null) close();
            else {
                while (config.peekAd() != null
                        && config.peekAd().activity.isFinishing())
                    config.popAd();
                if (config.peekAd() == null)
                    close();
                else
                    continue;
            }
            break;
        }
    }

    //刷新定时
    private void scheduleBannerCheck() {
        if (bannerTimer != null)
            bannerTimer.schedule(new BannerCheckTask(this), 2000L);
    }

    private void deferRefresh() {
        pendingRefresh = true;
        refreshResult();
    }

    private void updateBanner() {
        // Pops every finishing activity first, so the checks below only ever see a live ad or
        // none.
        while (config.peekAd() != null && config.peekAd().activity.isFinishing())
            config.popAd();

        if (config.peekAd() == null)
            close();
        else {
            WebView banner = bannerView;
            // Without window focus it clears bannerView and posts a null view, but still rearms
            // the cycle further down.
            if (!isActivityFocused()) {
                banner = null;
                bannerView = null;
                Message message = new Message();
                message.obj = banner;
                showBannerHandler.sendMessage(message);
            } else if (banner != null) {
                // A tagged view is posted and bannerView is cleared; an untagged one is discarded,
                // and a null view is posted instead. Both cases recheck after 2000 ms.
                if (banner.getTag() != null) {
                    Message message = new Message();
                    message.obj = banner;
                    showBannerHandler.sendMessage(message);
                    scheduleBannerCheck();
                    bannerView = null;
                } else {
                    banner = bannerView = null;
                    Message message = new Message();
                    message.obj = banner;
                    showBannerHandler.sendMessage(message);
                    scheduleBannerCheck();
                }
            } else {
                // No prepared view: it posts null and marks pendingRefresh, so the next
                // flushPending runs updateBanner again.
                Message message = new Message();
                message.obj = banner;
                showBannerHandler.sendMessage(message);
                deferRefresh();
            }
            // Rearms the ready cycle every bannerInterval ms, whichever branch ran.
            scheduleBanner(config.bannerInterval);
        }
    }

    //初始化参数设置
    private void initialize() {
        // Both a disabled config and a missing key end in close(), so no timers or helpers are set
        // up.
        if (!AdConfig.enabled)
            close();
        else {
            String appKey = AdConfig.appKey;
            if (appKey == null) {
                AdLogger.logError("没有设置APPID！");
                close();
            } else if (appKey.indexOf(0x2d) == 1 && appKey.indexOf(0x31) != 0) {
                AdLogger.logError("APPID不合法！");
                close();
            } else {
                AdLogger.logStart();
                imageStore = AdImageStore.getInstance(context);
                requester = new AdRequestHelper(context);
                // false is the reinitialize flag; restart passes true.
                scheduleRequest(false);
            }
        }
    }

    protected static AdController peekInstance() {
        return instance;
    }

    private void restart() {
        // Drops the banner timer so scheduleBanner makes a fresh one later, and clears online so
        // RefreshTask stops reporting until processResult sets it again.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        AdConfig.online = false;
        scheduleRequest(true);
    }

    private void scheduleRequest(boolean reinitialize) {
        if (mainTimer != null)
            mainTimer.schedule(new RequestTask(this, reinitialize), 0);
    }

    private void scheduleBanner(int interval) {
        // Cancelling the previous ReadyTask keeps at most one pending on bannerTimer; a null timer
        // is replaced by a daemon Timer.
        if (bannerTimer == null)
            bannerTimer = new Timer(true);
        if (bannerTask != null)
            bannerTask.cancel();
        bannerTask = new ReadyTask(this);
        bannerTimer.schedule(bannerTask, interval);
    }

    private boolean hasValidResult() {
        HashMap<String, Object> responseMap = requester.fetchAdList();
        return processResponse(responseMap);
    }

    private HashMap<String, String> fetchResult() {
        HashMap<String, String> result = config.pollPendingAd();
        // Uses a queued ad first and calls the network only when the queue is empty. A failed
        // fetch leaves the result null.
        if (result == null && hasValidResult())
            result = config.pollPendingAd();
        return result;
    }

    /**
     * Fires at once, then every interval ms. 600000 from processResult means every 10 minutes.
     * A previous refresh timer is cancelled first, so only one runs.
     */
    private void startRefreshTimer(int interval) {
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(this), 0L, interval);
    }

    /**
     * False when no ad is active, so callers need no null check of their own.
     */
    private boolean isActivityFocused() {
        AirAD activeAd = config.peekAd();
        return !(activeAd == null) && activeAd.activity.hasWindowFocus();
    }

    private BannerView getBanner() {
        AirAD activeAd = config.peekAd();
        return activeAd == null ? null : activeAd.banner;
    }

    //从池中取出或新建WebView
    private WebView nextWebView() {
        // The pool grows to two views, then rotates. The first call creates A, the second creates
        // B (pool [A,B]), the third polls A and requeues it ([B,A]), and the fourth returns B.
        if (webViewPool == null)
            webViewPool = new LinkedList<WebView>();
        if (webViewPool.size() < 2) {
            currentWebView = new WebView(context);
            currentWebView.setBackgroundDrawable(new BitmapDrawable(
                    AdConfig.bannerBackgroundBitmap));
            currentWebView.setVisibility(View.INVISIBLE);
            WebSettings webSettings = currentWebView.getSettings();
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);
            currentWebView.setHorizontalScrollBarEnabled(false);
            currentWebView.setWebViewClient(new BannerWebViewClient(this,
                    currentWebView));
            webViewPool.offer(currentWebView);
        } else {
            currentWebView = webViewPool.poll();
            webViewPool.offer(currentWebView);
        }
        return currentWebView;
    }

    private void refreshResult() {
        // Skips fetching while the host window lacks focus; a null fetch leaves lastResult and
        // resultHandler untouched.
        if (isActivityFocused()) {
            HashMap<String, String> fetchedResult = fetchResult();
            if (fetchedResult != null) {
                lastResult = fetchedResult;
                Message message = new Message();
                message.obj = fetchedResult;
                resultHandler.sendMessage(message);
            }
        }
    }

    private void flushPending() {
        // Clearing the flag before updateBanner means the deferred update runs only once, even if
        // updateBanner defers again.
        if (pendingRefresh) {
            pendingRefresh = false;
            updateBanner();
        }
    }

    //关闭banner小贴士
    protected void close() {
        if (!closed) {
            closed = true;
            closeHandler.sendEmptyMessage(0);
        }
    }

    protected void reschedule(int milliseconds) {
        // Does nothing once restart has nulled bannerTimer. Otherwise it swaps in a new non-daemon
        // Timer, dropping every task queued on the old one, and arms ReadyTask after the given
        // delay.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = new Timer();
            scheduleBanner(milliseconds);
        }
    }

    protected void handleResult(HashMap<String, String> responseMap) {
        if (responseMap != null)
            handleCode(responseMap.get("CF"));
    }

    protected boolean processResponse(HashMap<String, Object> responseMap) {
        // An empty map counts as a failed request: it logs, sends code 3 and reports no ads.
        if (responseMap.isEmpty()) {
            AdLogger.logRequestFailed();
            notifyListener(3);
            return false;
        }

        notifyListener(2);
        String msg = (String) responseMap.get("MSG");
        if (msg != null)
            AdLogger.logInfo(msg);
        String cf = (String) responseMap.get("CF");
        if ("1".equals(cf)) {
            // CF "1" replaces the pending queue with the IDL list. An empty list still returns
            // true but also sends code 3, so fetchResult's second poll can still yield null.
            config.setPendingAds((List) responseMap.get("IDL"));
            if (((List) responseMap.get("IDL")).isEmpty())
                notifyListener(3);
            return true;
        } else {
            handleResponse(responseMap);
            return false;
        }
    }

    //判断能否初始化广告
    protected void processResult(HashMap<String, String> responseMap) {
        if (responseMap.get("MSG") != null)
            AdLogger.logInfo(responseMap.get("MSG"));
        // Any CF but "1" sends code 1 and closes; the "5" branch behaves the same as the general
        // case.
        if ("1".equals(responseMap.get("CF"))) {
            AdConfig.online = true;
            startRefreshTimer(600000);
            imageStore.parseImageResponse(responseMap.get("FV"), responseMap
                    .get("RL"), responseMap.get("HN"));
            preferences.setValue("NU", responseMap.get("NU"));
            scheduleBanner(0);
        } else if ("5".equals(responseMap.get("CF"))) {
            notifyListener(1);
            close();
        } else {
            notifyListener(1);
            close();
        }
    }

    protected void adShowCount(String adId) {
        reportStat("adShow", adId);
    }

    protected void adShowFinishedCount(String adId) {
        reportStat("adShowFinished", adId);
    }

    protected void bannerShowCount(String adId) {
        reportStat("bannerShow", adId);
    }

}
