/*
 * Shows a centered logo over a background drawable for one second, then replaces itself with the
 * main game activity. While the logo is up, a background thread reads screen size, OS version, MAC
 * address, model, CPU core count, maximum CPU frequency, hardware name and network type into
 * static fields of DoctorTheGame. A main-thread Handler schedules the switch, and pressing Back
 * cancels it and also closes the game activity if one exists. The static instance, set in the
 * constructor, gives the background thread a Context for the network helpers.
 */
package com.netease.doctor2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class Splash extends Activity {

    /**
     * Delay in milliseconds before enterGame runs and the game activity is opened.
     */
    private static final int APLASH_DISPLAY_LENGTH = 1000;
    private Handler handler;
    private Runnable enterGame;
    /**
     * Normally built by the background thread; enterGame creates its own if it runs before that
     * thread has assigned one.
     */
    private Intent mainIntent;
    private Runnable nextAplash;
    /**
     * Points to the most recently constructed Splash and is read from the background thread to
     * obtain a Context.
     */
    private static Splash instance;

    public Splash(){
        super();
        instance = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The pending callbacks are removed first so the game is not launched after the splash
            // has been closed.
            handler.removeCallbacks(enterGame);
            if (nextAplash != null) {
                handler.removeCallbacks(nextAplash);
            }


            // If the game activity already exists it is finished too, so Back closes it along with
            // the splash.
            DoctorTheGame app = DoctorTheGame.getApp();
            if (app != null) {
                app.finish();
            }

            finish();

        }

        // Returning false reports the key as unhandled, and super.onKeyDown is not called here.
        return false;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        String packageName = this.getPackageName();
        System.out.print(packageName);
        // The drawable is resolved by name at runtime, and getIdentifier returns 0 if no drawable
        // named bkcolor exists in the package.
        int id = getResources().getIdentifier("bkcolor", "drawable", getPackageName());
        Resources rss = getResources();
        Drawable draw = rss.getDrawable(id);
        getWindow().setBackgroundDrawable(draw);


        //设置logo图的尺寸
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The logo is scaled against a 750 by 1000 reference screen, using the smaller ratio so it
        // fits both ways; on 1080x1920, w is 1.44 and h is 1.92, so m is 1.44 and a 200x100 bitmap
        // becomes 288x144.
        float w = (float) (dm.widthPixels * 1.0 / 750);
        float h = (float) (dm.heightPixels * 1.0 / 1000);
        float m = w < h ? w : h;

        int logoid = getResources().getIdentifier("logo", "drawable", getPackageName());
        ImageView logo = new ImageView(getApplicationContext());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), logoid);
        int logoW, logoH;
        logoW = (int) (bitmap.getWidth() * m);
        logoH = (int) (bitmap.getHeight() * m);

        // Max sizes together with adjustViewBounds keep the image's aspect ratio inside the scaled
        // box.
        logo.setMaxWidth(logoW);
        logo.setMaxHeight(logoH);
        logo.setAdjustViewBounds(true);
        logo.setImageBitmap(bitmap);

        LinearLayout back = new LinearLayout(this);
        back.setOrientation(LinearLayout.VERTICAL);
        // Centers the logo vertically within the full-screen vertical layout.
        back.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoW, logoH);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;
        back.addView(logo,logoParams);



        // Runs on the main thread after the delay, and finish is called before startActivity so
        // that the splash leaves the back stack.
        enterGame = new Runnable() {
            @Override
            public void run() {
                // Covers the case where the background thread has not yet assigned mainIntent.
                if (mainIntent == null)
                    mainIntent = new Intent(Splash.this, DoctorTheGame.class);
                finish();
                startActivity(mainIntent);
            }
        };

        // The constructor set instance to this object, so the layout is added to this activity's
        // window at full size.
        instance.addContentView(back, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Because it is created in onCreate, the Handler is bound to the main thread's looper and
        // enterGame runs on the UI thread.
        handler = new Handler();
        handler.postDelayed(enterGame, APLASH_DISPLAY_LENGTH);

        // Device probing runs off the main thread so that file reads and system-service calls do
        // not hold up the splash, and results go straight into static fields of DoctorTheGame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainIntent = new Intent(Splash.this, DoctorTheGame.class);
                // 获取手机信息
                try
                {
                    Display display = Splash.this.getWindowManager().getDefaultDisplay();
                    DoctorTheGame.width = display.getWidth();
                    DoctorTheGame.height = display.getHeight();

                    DoctorTheGame.osVer = android.os.Build.VERSION.RELEASE;
                    DoctorTheGame.osName = "android";

                    // mac
                    WifiManager wifiMan = (WifiManager) Splash.this.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInf = wifiMan.getConnectionInfo();
                    // Any exception here, such as a null WifiInfo, jumps to the outer catch and
                    // leaves every later field unassigned.
                    DoctorTheGame.mac = wifiInf.getMacAddress();

                    // model
                    DoctorTheGame.model = android.os.Build.MODEL;

                    // cpu core
                    int cpucore = 1;
                    // Counts entries named cpu followed by digits. Pattern.matches needs the whole
                    // name to match, so cpufreq and cpuidle are skipped and cpu0 to cpu7 give 8.
                    // If listFiles returns null or anything throws, the count falls back to 1.
                    try
                    {
                        //Get the Number of CPU cores
                        cpucore = new File("/sys/devices/system/cpu").listFiles(new FileFilter()
                        {
                            public boolean accept(File pathname)
                            {
                                if (Pattern.matches("cpu[0-9]+", pathname.getName()))
                                {
                                    return true;
                                }
                                return false;
                            }

                        }).length;
                    }
                    catch(Exception e)
                    {
                        cpucore = 1;
                    }
                    DoctorTheGame.cpuCores = cpucore;

                    // cpu hz
                    int cpufreq = 0;
                    RandomAccessFile reader = null;
                    try
                    {
                        // The file holds the maximum frequency in kHz, and dividing by 1000 gives
                        // MHz, so 1800000 becomes 1800. Any read or parse failure leaves 0.
                        reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
                        String hzsize = reader.readLine();
                        cpufreq = (int)(Long.parseLong(hzsize) / 1000);
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        // Closing in finally releases the file even when parsing fails, and errors
                        // from close are ignored.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e1) {
                            }
                        }
                    }

                    DoctorTheGame.cpuFreq = cpufreq;

                    // cpu name
                    String cpuname = "";
                    try
                    {
                        // reader is reused for a second file; the earlier finally has already
                        // closed the previous one.
                        reader = new RandomAccessFile("/proc/cpuinfo", "r");
                        String tmp = reader.readLine();
                        while (tmp != null)
                        {
                            // The first four prefixes fall through to the next read just like any
                            // other line, and only a line starting with Hardware is used.
                            if (tmp.startsWith("Processor")) {}
                            else if (tmp.startsWith("Features")) {}
                            else if (tmp.startsWith("CPU architecture")) {}
                            else if (tmp.startsWith("Chip name")) {}
                            else if (tmp.startsWith("Hardware"))
                            {
                                // Keeps the trimmed text after the first colon, so "Hardware\t:
                                // ABC" yields "ABC".
                                cpuname = tmp.substring(tmp.indexOf(":") + 1).trim();
                                break;
                            }

                            tmp = reader.readLine();
                        }
                        // Also reached when the file ends without a Hardware line, in which case
                        // cpuname keeps its initial value.
                        DoctorTheGame.cpuHardware = cpuname;
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e1) {
                            }
                        }
                    }

                    // getNetWorkType is static, so the Splash instance is passed in as its
                    // Context.
                    DoctorTheGame.network = getNetWorkType(Splash.instance);
                }
                catch (Exception e)
                {

                }
            }
        }).start();

    }

    /**
     * Maps the active connection to wifi, wap, 3g, 2g or none. A missing or disconnected network,
     * or any type other than WIFI or MOBILE, gives none. On mobile, a non-empty default proxy host
     * gives wap; otherwise the radio type picks 3g or 2g.
     */
    private static String getNetWorkType(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected())
        {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("WIFI"))
            {
                return "wifi";
            }
            else if (type.equalsIgnoreCase("MOBILE"))
            {
                String proxyHost = Proxy.getDefaultHost();

                return TextUtils.isEmpty(proxyHost)
                        ? (isFastMobileNetwork(context) ? "3g" : "2g")
                                : "wap";
            }
        }

        return "none";
    }

    /**
     * EVDO, the HSPA family, UMTS, EHRPD and LTE count as fast. 1xRTT, CDMA, EDGE, GPRS, IDEN,
     * UNKNOWN and any unlisted code count as slow.
     */
    private static boolean isFastMobileNetwork(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }


    /**
     * The body of this native method comes from a native library, which must be loaded before the
     * call or it throws UnsatisfiedLinkError.
     */
    private static native void onBack();
}
