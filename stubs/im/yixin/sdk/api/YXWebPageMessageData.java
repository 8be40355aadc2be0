/*
 * Stand-in for the Yixin SDK's web-page message content: not the real SDK.
 */
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;
}
