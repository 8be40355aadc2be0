/*
 * Builds resize-service URLs for images. An image URL plus a requested width becomes a URL on one
 * of two resize hosts, with a quality value chosen by whether the network is Wi-Fi. isResizeUrl
 * recognises URLs that already point at either host, so they are never wrapped twice. The overload
 * without newFlg uses the older host unless the image is a GIF; passing newFlg true switches to
 * the newer host.
 */
package com.netease.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.util.net.NetUtils;

public class ImgUtil {

    // 最大高度
    public static final int IMG_HEIGHT = 100000;
    // imagersize
    public static final String IMAGERESIZE_HOST_HEADER = "http://s.cimg.163.com/i/";
    public static final String IMAGERESIZE_HOST_HEADER_NEW = "http://imgsize.ph.126.net/";
    public static final String IMAGERESIZE_HOST = "http://s.cimg.163.com/i/%s.%dx%d.%s.auto.jpg";
    public static final String IMAGERESIZE_HOST_NEW = "http://imgsize.ph.126.net/?imgurl=%s_%dx%dx0x%s.%s";
    /**
     * WIFI_QUALITY is used when NetUtils.isWifi reports true, and NON_WIFI_QUALITY otherwise. Both
     * are inserted as text into the URL formats.
     */
    public static final String WIFI_QUALITY = "75";
    public static final String NON_WIFI_QUALITY = "50";

    public static String getResizeImgUrl(Context context, String imgUrl, int w, int h) {
        return getResizeImgUrl(context, imgUrl, w, h, false);
    }

    /**
     * 根据尺寸获取图片及URL
     */
    public static String getResizeImgUrl(Context context, String imgUrl, int w, int h,
            boolean newFlg) {
        String imgResizeUrl = "";
        // Already-resized URLs are checked first and returned unchanged. A null or empty URL falls
        // through to the next branch and gives "", since isResizeUrl is false for both.
        if (isResizeUrl(imgUrl)) { //  imgurl已经是 resize URL
            imgResizeUrl = imgUrl;
        } else if (TextUtils.isEmpty(imgUrl)) {
            imgResizeUrl = "";
        } else if (w > 0 && h > 0) {
            String imgQuality = WIFI_QUALITY;
            if (!NetUtils.isWifi(context)) {
                imgQuality = NON_WIFI_QUALITY;
            }

            boolean gifFlg = imgUrl.endsWith(".gif");
            // gif 或重试时走新的 imgsize 服务
            boolean oimgFlg = (gifFlg || newFlg) ? true : false;

            if (!oimgFlg) {
                imgUrl = imgUrl.startsWith("http://") ? imgUrl.substring("http://".length(),
                        imgUrl.length()) : imgUrl;
                imgResizeUrl = String.format(IMAGERESIZE_HOST, imgUrl, w, IMG_HEIGHT, imgQuality);
            } else {
                imgUrl = imgUrl.startsWith("http://") ? imgUrl : "http://" + imgUrl;
                // A GIF with newFlg set is returned as the plain URL, with no resizing.
                if (gifFlg && newFlg) { // gif 先不走imgsize
                    imgResizeUrl = imgUrl;
                } else {
                    int index = imgUrl.lastIndexOf(".");
                    String extName = ""; // .png
                    if (index > 0) {
                        extName = imgUrl.substring(index + 1); // 略过 .
                    }
                    imgResizeUrl = String.format(IMAGERESIZE_HOST_NEW, imgUrl, w, IMG_HEIGHT,
                            imgQuality, extName);
                }
            }
        } else {
            // A width or height of zero or less returns the original URL unchanged.
            imgResizeUrl = imgUrl;
        }
        return imgResizeUrl;
    }

    /**
     * 判断图片URL是否已经是 resize Url
     * 
     * @param imgUrl 图片URL
     */
    public static boolean isResizeUrl(String imgUrl) {
        boolean reFlg = false;
        // Detection is a plain prefix match against the two host header constants.
        if (!TextUtils.isEmpty(imgUrl) && (imgUrl.startsWith(IMAGERESIZE_HOST_HEADER) || imgUrl
                .startsWith(IMAGERESIZE_HOST_HEADER_NEW))) {
            reFlg = true;
        }
        return reFlg;
    }

}
