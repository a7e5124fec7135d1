/*
 * Shows a splash screen that requests one native ad, downloads the ad's screenshot image and
 * displays it with a short countdown before closing itself. onCreate starts the ad load and arms a
 * 5-second timeout. The native listener parses the returned JSON, and a shared background looper
 * thread downloads the screenshot. The bitmap is then handed back to the main-thread handler,
 * which swaps the spinner for the image and cancels the timeout. After 2 seconds that handler runs
 * a 3-2-1 countdown ending in finish(); a failed ad load finishes at once, and the back key is
 * swallowed.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private ImageView mIvSplash;
    private ProgressBar mLoadingProgress;
    private TextView mTvAdTimeKeeping;
    /**
     * When false, no ad is requested, and only the PMSG_LOADINGEND timeout closes the page.
     */
    private boolean mIsUseInmobi = true; // use Inmobi ad or not
    private InMobiInterstitial mInterstitialInMobi;
    private static final long DELAY = 20000;
    /**
     * Milliseconds the splash waits for an ad image before PMSG_LOADINGEND closes it; the pending
     * message is removed once an image is shown.
     */
    private static final long LOADING_DELAY = 5000;
    /**
     * Static, so one worker thread is created at class load and shared by every instance of this
     * activity.
     */
    private static LooperThread mWorkingThread = new LooperThread();
    private Handler delayHandler;
    private InMobiNative mInMobiNative;
    /**
     * Next value the countdown displays; it is decremented each second, and the page finishes on
     * the tick where it is already 0.
     */
    private int mAdTimeKeepingCount = 3;//ad keep on screen 3s
    private String mLandingUrl;
    /**
     * Fetched from the worker thread in the static block; screenshot downloads are posted to it so
     * network I/O stays off the main thread.
     */
    private static Handler mLooperThreadHandler;
    /**
     * Message codes handled by mHandler: the load timeout, a downloaded screenshot in msg.obj, and
     * one countdown tick.
     */
    public static final int PMSG_LOADINGEND = 1;
    public static final int PMSG_UPDATE_AD_CONTENT = 2;
    public static final int PMSG_AD_PRESENT_TIMEKEEPING = 3;
    static {
        // Runs during class initialization, so the worker thread is started and its handler stored
        // before any onCreate posts work to it.
        mWorkingThread.start();
        mLooperThreadHandler = mWorkingThread.getHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        mIvSplash = (ImageView) this.findViewById(R.id.launch_image);
        mIvSplash.setOnClickListener(mImgClickListener);
        mTvAdTimeKeeping = (TextView) this.findViewById(R.id.ad_timekeeping);
        mLoadingProgress = (ProgressBar) this.findViewById(R.id.loading_progress);
        if (mIsUseInmobi) {
            //init Inmobi ad platform
            InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
            //InMobi placement id
            long placementId = 0L;
            //create a new Native Ad instance with the given placement id and the ad listener
            InMobiNative nativeAd = new InMobiNative(placementId, nativeListener);
            //start the ad fetch with the nativeAd instance that you created above
            nativeAd.load();
        }
        // start the timer,
        // if time out, finish the splash page
        mHandler.sendEmptyMessageDelayed(PMSG_LOADINGEND, LOADING_DELAY);
    }

    /**
     * Only a successful load continues the flow toward showing an image; a failed load ends the
     * splash immediately.
     */
    InMobiNative.NativeAdListener nativeListener = new InMobiNative.NativeAdListener() {

        @Override
        public void onUserLeftApplication(InMobiNative nativeAd) {
            //ad is leaving the application
            Log.i(TAG,"onUserLeftApplication ");
        }

        @Override
        public void onAdLoadSucceeded(InMobiNative nativeAd) {
            //ad load succeeded callback
            String nativeContent = nativeAd.getAdContent().toString();
            Log.i(TAG, "nativeContent: " + nativeContent);
            // Kept so the PMSG_UPDATE_AD_CONTENT step can bind the image view to this ad and
            // clickLink can report the click against it.
            mInMobiNative = nativeAd;
            // parse json
            updateJsonContent(nativeContent);
        }

        @Override
        public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status) {
            Log.i(TAG,"onAdLoadFailed --- arg1: " + status.getMessage());
            //ad failed to load. Inspect status to know the error for failure.
            finish();
        }

        @Override
        public void onAdDisplayed(InMobiNative nativeAd) {
            Log.i(TAG,"onAdDisplayed ");
            //ad displayed callback
        }

        @Override
        public void onAdDismissed(InMobiNative nativeAd) {
            Log.i(TAG,"onAdDismissed ");
            //ad dismissed callback
        }
    };

    /**
     * On load, shows the interstitial right away if it reports ready; every other callback only
     * logs.
     */
    InMobiInterstitial.InterstitialAdListener mInterstitialAdListener = new InMobiInterstitial.InterstitialAdListener() {
        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {
            Log.i(TAG,"onAdRewardActionCompleted ");
            // params can be used to identify if the respective reward item was completed
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial ad) {
            Log.i(TAG,"onAdDisplayed ");
        }

        @Override
        public void onAdDismissed(InMobiInterstitial ad) {
            Log.i(TAG,"onAdDismissed ");
        }

        @Override
        public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
            Log.i(TAG,"onAdInteraction ");

        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial ad) {
            if (ad.isReady()) {
                ad.show();
                Log.i(TAG, "onAdLoadSucceeded ");
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
            Log.i(TAG,"Unable to load interstitial ad (error message: " + status.getMessage() + ")");
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial ad) {
            Log.i(TAG,"onUserLeftApplication ");
        }
    };

    //click image listener
    public View.OnClickListener mImgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // jump link
            if(!mLandingUrl.isEmpty()) {
                // mLandingUrl is filled in by updateJsonContent; clickLink hands the click to the
                // SDK through the stored native ad.
                clickLink(mLandingUrl);
            }
        }
    };

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so the
     * timeout, image update and countdown all run on the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PMSG_LOADINGEND:
                    finish();
                    break;
                case PMSG_UPDATE_AD_CONTENT:
                    Bitmap bmp = (Bitmap) msg.obj;
                    if (mIvSplash != null && bmp != null){
                        Log.i(TAG, "show screenshots");
                        mIvSplash.setImageBitmap(bmp);
                        mIvSplash.setVisibility(View.VISIBLE);
                        InMobiNative.bind(mIvSplash, mInMobiNative);
                        // Once an image is shown, the load timeout is cancelled, so only the
                        // countdown decides when the page closes.
                        mHandler.removeMessages(PMSG_LOADINGEND);
                        mLoadingProgress.setVisibility(View.GONE);
                        // open ad timekeeping after 2s
                        mHandler.sendEmptyMessageDelayed(PMSG_AD_PRESENT_TIMEKEEPING, 2000);
                    }
                    break;
                case PMSG_AD_PRESENT_TIMEKEEPING:
                    // countdown finished, leave the splash page
                    if (mAdTimeKeepingCount == 0) {
                        finish();
                        break;
                     }
                    // Trace with count 3: the image appears at t, "3" shows at t+2s, "2" at t+3s,
                    // "1" at t+4s, and at t+5s the count is 0 and the page finishes.
                    mTvAdTimeKeeping.setText(String.valueOf(mAdTimeKeepingCount));
                    mTvAdTimeKeeping.setVisibility(View.VISIBLE);
                    mAdTimeKeepingCount--;
                    mHandler.sendEmptyMessageDelayed(PMSG_AD_PRESENT_TIMEKEEPING, 1000);
                    break;
                default:
                    break;
            }

        }
    };

    //function:parse json back, get the info from the json and update ui
    private void updateJsonContent(String jsonContent) {
        // A missing key makes getString, getInt or getDouble throw JSONException, which is only
        // printed. The screenshot is then never downloaded, so the 5-second timeout closes the
        // page.
        try {
            JSONTokener jsonParser = new JSONTokener(jsonContent);
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
            // get basic information from the json
            String title = jsonObj.getString("title");
            String description = jsonObj.getString("description");
            mLandingUrl = jsonObj.getString("landingURL");
            String cta = jsonObj.getString("cta");
            // get icon info
            JSONObject iconObj = jsonObj.getJSONObject("icon");
            int iconWidth = iconObj.getInt("width");
            int iconHeight = iconObj.getInt("height");
            String iconUrl = iconObj.getString("url");
            double iconAspectRatio = iconObj.getDouble("aspectRatio");
            // get screenshotsObj info
            JSONObject screenshotsObj = jsonObj.getJSONObject("screenshots");
            int screenshotsWidth = screenshotsObj.getInt("width");
            int screenshotsHeight = screenshotsObj.getInt("height");
            final String screenshotsUrl = screenshotsObj.getString("url");
            double screenshotsAspectRatio = screenshotsObj.getDouble("aspectRatio");
            Log.i(TAG, "title: " + title);
            Log.i(TAG, "description: " + description);
            Log.i(TAG, "mLandingUrl: " + mLandingUrl);
            Log.i(TAG, "cta: " + cta);
            Log.i(TAG, "iconUrl: " + iconUrl);
            Log.i(TAG, "screenshotsUrl: " + screenshotsUrl);
            //get screenshots bmp
            mLooperThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmpScreenshots = getBitmapByURL(screenshotsUrl);
                    Log.i(TAG, "bmpScreenshots: " + bmpScreenshots);
                    if (bmpScreenshots != null) {
                        Message msg = new Message();
                        msg.what = PMSG_UPDATE_AD_CONTENT;
                        msg.obj = bmpScreenshots;
                        mHandler.sendMessageDelayed(msg, 0);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the picture by URL
     *
     * @param url picture address
     * @return bitmap
     */
    private static Bitmap getBitmapByURL(String url) {
        // Returns null on a malformed URL, an I/O error, or a stream BitmapFactory cannot decode.
        Bitmap bitmap = null;
        try {
            URL picUrl = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) picUrl
                    .openConnection();
            // A connect timeout of 0 means the connection attempt waits without limit.
            urlConn.setConnectTimeout(0);
            urlConn.setDoInput(true);
            urlConn.connect();
            InputStream is = urlConn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
                urlConn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * report the ad click and open the ad landing page.
     *
     */
    private void clickLink(String url) {
        // Depends on mInMobiNative having been set in onAdLoadSucceeded; the SDK call reports the
        // click and opens the ad's landing page itself.
        mInMobiNative.reportAdClickAndOpenLandingPage(null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key so the user cannot leave the splash early;
            // other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:// ignore back key
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
