package tms.social.yixin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.doctor2.yxapi.YXEntryActivity;

import im.yixin.sdk.api.SendAuthToYX;

/**
 * Web sign-in for when the Yixin app is not installed: a WebView on the OAuth page. The redirect
 * to REDIRECT_URL ends it; its code goes to YXEntryActivity as the auth response the Yixin app
 * would send (errCode 0 with the code, -1 without one).
 */
public class AuthDialog extends Dialog 
{
	private final String url;
	private final SendAuthToYX.Req req;

	public AuthDialog(Context context, String url, SendAuthToYX.Req req)
	{
		super(context, android.R.style.Theme_NoTitleBar);
		this.url = url;
		this.req = req;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (!url.startsWith(YixinHelper.REDIRECT_URL))
				{
					return false;
				}
				SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
				resp.code = Uri.parse(url).getQueryParameter("code");
				resp.errCode = resp.code == null ? -1 : 0;
				resp.transaction = req.transaction;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				getContext().startActivity(new Intent(getContext(), YXEntryActivity.class).putExtras(extras));
				dismiss();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
}
