/*
 * Activity that shows one web page or HTML string in a WebView under an optional navigation bar
 * with back and close buttons. onCreate reads its settings through a WebViewIntent wrapper, then
 * applies orientation, bar color and height, and button images, configures the WebView, and loads
 * the content. WebViewBaseClient passes each URL change first to the Listener and then to the
 * WebProtocol from the intent, and refreshes the back button after each page. WebChromeBaseClient
 * feeds page titles to the title view and starts file pickers whose results come back through
 * onActivityResult.
 */
package com.pridalio.android.gamebase.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.web.WebProtocol;

public class WebViewActivity extends Activity {
	public static final String TAG = WebViewActivity.class.getSimpleName();
	protected WebView mWebView;
	protected View mBackButton;
	protected View mCloseButton;
	protected TextView mTitleView;
	protected boolean mIsBackButtonVisible;
	protected Listener mListener;
	
	private WebProtocol mWebProtocol;

	protected String mTitleText;

	/**
	 * Single-Uri upload callback used by the openFileChooser methods; it is answered and cleared
	 * on request code 38600.
	 */
	private ValueCallback<Uri> mUploadMessage;   // 하위 버전용
	/**
	 * Multi-Uri callback from onShowFileChooser; it is answered and cleared on request code 38601.
	 */
	public ValueCallback<Uri[]> uploadMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebViewIntent intent = new WebViewIntent(getIntent());
		String url = intent.getUrl();

		// A custom layout must still contain webview and title_view, which are used without null
		// checks, while the navigation bar and buttons are optional.
		int layoutResourceId = intent.getLayoutResourceId(R.layout.activity_web_browser);
		setContentView(layoutResourceId);
		
		mWebProtocol = intent.getWebProtocol();
		
		mWebView = (WebView)findViewById(R.id.webview);
		mBackButton = findViewById(R.id.back_button);
		mCloseButton = findViewById(R.id.close_button);
		mTitleView = (TextView)findViewById(R.id.title_view);
		
		View navigationBar = findViewById(R.id.navigation_bar);		
		mTitleText = intent.getTitleText();
		
		// 화면 방향 설정		
		int screenOrientationConstant = intent.getScreenOrientation(0);

		// 1 : PORTRAIT
		// 4 : LANDSCAPE
		// 8 : REVERSE_LANDSCAPE
		// 12 : SENSOR_LANDSCAPE
		// 13 : FULL_SENSOR
		
		// NAVIGATION BAR Customizing Section
		int navigationBarColor = intent.getNavigationBarColor(0xFFFFFFFF);
		int navigationBarHeightDp = intent.getNavigationBarHeight(-1); // -1 : 레이아웃 높이 유지
		mIsBackButtonVisible = intent.isBackButtonVisible(true);
		int backButtonImageResId = intent.getBackButtonImageResource(0);
		int closeButtonBackImageResId = intent.getCloseButtonImageResource(0);
		
		// Set Screen Orientation
		switch(screenOrientationConstant) {
		// An orientation code outside these five, including the default 0, leaves the requested
		// orientation unchanged.
		case 1:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 4:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 8:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case 12:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case 13:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			break;
		default:
			break; // Do nothing
		}
		
		if(navigationBar != null) {
			// The default 0xFFFFFFFF equals -1 as an int, so without an explicit color the
			// layout's own bar color is kept.
			if (navigationBarColor != -1) {
				navigationBar.setBackgroundColor(navigationBarColor); 	// Set Navigation Bar Color
			}
			if (navigationBarHeightDp != -1) {
				ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
				// Example: 48 dp at 480 dpi becomes 48 × 3 = 144 px.
				params.height = (int) WebViewActivity.convertDpToPixel(navigationBarHeightDp, this);
				navigationBar.setLayoutParams(params); // Set Navigation Bar Height
			}
		}

		if (mBackButton != null) {
			if (backButtonImageResId != 0) {
				// A custom back image needs a back_button_image ImageView in the layout.
				ImageView backButtonImage = (ImageView)findViewById(R.id.back_button_image);
				backButtonImage.setImageResource(backButtonImageResId);
			}
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Goes through onBackPressed so the button steps back in page history before
					// it closes the activity.
					WebViewActivity.this.onBackPressed();
				}
			});
		}
		
		if(mCloseButton != null) {
			if (closeButtonBackImageResId != 0) {
				ImageView closeButtonImage = (ImageView)findViewById(R.id.close_button_image);
				closeButtonImage.setImageResource(closeButtonBackImageResId);
			}
			mCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The close button always reports RESULT_OK, whereas finishing through the
					// system back key leaves the default RESULT_CANCELED.
					WebViewActivity.this.onFinishRequest(RESULT_OK);
				}
			});
		}

		// The title starts empty unless a fixed title was passed, and the page title arrives later
		// through onReceivedTitle.
		updateTitleTextView(null);
		// Before any page has loaded, canGoBack is false, so the back button starts invisible.
		updateBackButtonVisibility();
		
		setUpWebView(mWebView);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
		    boolean isGamebaseDebugable = intent.getIsDebugMode();
		    // Remote debugging applies to every WebView in the process and follows the intent's
		    // debug flag; versions before KitKat skip it.
		    WebView.setWebContentsDebuggingEnabled(isGamebaseDebugable);
		}

		String pageTypeCode = intent.getPageTypeCode();

		// Any code other than DEFAULT_HTML loads the URL, while DEFAULT_HTML loads the intent's
		// HTML with no base URL.
		if (pageTypeCode.equalsIgnoreCase("DEFAULT")) {
			mWebView.loadUrl(url);
		} else if(pageTypeCode.equalsIgnoreCase("DEFAULT_HTML")) {
			String html = intent.getHTML();
			mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			mWebView.loadUrl(url);
		}
	}

	private void onFinishRequest(int resultCode) {
		Logger.d(TAG,"onFinishRequest" + resultCode);
		// setResult must come before finish so the caller receives the code.
		setResult(resultCode);
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView(WebView web) {
		// Both clients are inner classes that read and update this activity's fields.
		web.setWebViewClient(new WebViewBaseClient());
		web.setWebChromeClient(new WebChromeBaseClient());
		
		WebSettings webSettings = web.getSettings();
		web.getSettings().setJavaScriptEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);  // LocalStorage 사용
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(true);

		// The page may not read local files or content providers, while scripts and DOM storage
		// stay enabled.
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowContentAccess(false);
	}
	
	@Override
	public void onBackPressed() {
		// Goes back inside the WebView while history exists; only when there is none does the
		// activity handle back itself, which normally finishes it.
		if(mWebView.canGoBack()) {
			mWebView.stopLoading();
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}
	
	private void updateBackButtonVisibility() {
		if (mBackButton != null) {
			// INVISIBLE rather than GONE keeps the button's space in the bar when it toggles.
			if (mIsBackButtonVisible == true && mWebView.canGoBack()) {
				mBackButton.setVisibility(View.VISIBLE);
			} else {
				mBackButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateTitleTextView(String title) {
		// A fixed title from the intent always takes precedence over the page title.
		if (TextUtils.isEmpty(mTitleText)) {
			mTitleView.setText(title);
		} else {
			mTitleView.setText(mTitleText);
		}
	}
	
	/**
	 * 커스텀 스킴 처리를 설정된 WebProtocol에 위임합니다.
	 * WebProtocol이 없으면 처리하지 않습니다.
	 */
	protected boolean shouldHandleCustomScheme(WebView view, String url) {
		Log.d(TAG, "shouldOverrideUrlLoading(" + url + ")");

		// Without a protocol from the intent, every custom scheme falls through to the WebView.
		if (mWebProtocol != null) {
			return mWebProtocol.shouldHandleCustomScheme(this, view, url);
		}

		return false;
	}

	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline at which one dp equals one pixel.
		return dp * (metrics.densityDpi / 160f);
	}
	
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 144 px at 480 dpi is 48 dp.
		return px / (metrics.densityDpi / 160f);
	}
	
	public class WebViewBaseClient extends WebViewClient {
		/**
		 * Set at each page start so that onPageFinished can subtract it to log the load time.
		 */
		private long mPageStartedTime;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading(" + url + ")");

			// 리스너가 먼저 처리하고, 처리되지 않은 경우 Custom Scheme 처리를 한다.
			if (mListener != null && mListener.shouldOverrideUrlLoading(view, url)) {
				// A true result from either step stops the WebView from loading the URL itself.
				return true;
			}
			
			if (WebViewActivity.this.shouldHandleCustomScheme(view, url) == true) {
				return true;
			}
	
			// Falling through to the base client lets the WebView load the URL normally.
			return super.shouldOverrideUrlLoading(view, url);			
		}
	
		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			Log.d(TAG, "onPageStarted()");
	
			mPageStartedTime = System.currentTimeMillis();
			
			if (mListener != null) {
				mListener.onPageStarted(view, url, favicon);
			}	
			super.onPageStarted(view, url, favicon);
		}
	
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished()");
			long pageFinishedTime = System.currentTimeMillis();
			// Wall-clock milliseconds from the start to the finish of the page load.
			long pageLoadingTime = pageFinishedTime - mPageStartedTime;
			Log.d(TAG, "Page loading time: " + pageLoadingTime + "ms");
			// Refreshed after every page so the button appears once there is history to go back
			// to.
			updateBackButtonVisibility();
			if (mListener != null) {
				mListener.onPageFinished(view, url);
			}
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		    Log.d(TAG, "onReceivedError(" + error + ")");
		    super.onReceivedError(view, request, error);
		}
	}

	public class WebChromeBaseClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			updateTitleTextView(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		// For Lollipop 5.0+ Devices
		@Override
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			boolean ret;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Double check that we don't have any existing callbacks
				if (uploadMessage != null) {
					// Answering the earlier callback with null settles any pending request before
					// the new one is stored.
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				uploadMessage = filePathCallback;

				// The intent reflects the page's accepted types and multiple-selection settings.
				Intent intent = fileChooserParams.createIntent();

				try {
					// onActivityResult matches 38601 to the multi-Uri callback.
					startActivityForResult(intent, 38601);
					ret = true;
				} catch (ActivityNotFoundException e) {
					// Returning false with the callback cleared tells the WebView that no chooser
					// was opened.
					uploadMessage = null;
					e.printStackTrace();
					Logger.w(TAG, "Exception while opening file chooser activity : " + e.getMessage());
					SimpleToast.showToast(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG);
					ret = false;
				}
			} else {
				ret = false;
			}

			return ret;
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), 38600);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), 38600);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 38600);
		}
	}
		
	public interface Listener {
		/**
		 * Returning true claims the URL and skips the custom-scheme step.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url);
		public void onPageStarted(WebView view, final String url, final Bitmap favicon);
		public void onPageFinished(WebView view, String url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data != null ? data.toString() : "null)"));
		super.onActivityResult(requestCode, resultCode, data);

		// 38600 belongs to the openFileChooser paths and 38601 to onShowFileChooser.
		if (requestCode == 38600) {
			if (mUploadMessage == null) {
				// result is invalid
			} else {
				// If the user cancels or no data comes back, the page is answered with null.
				Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
		else if (requestCode == 38601) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (uploadMessage == null) {
					// result is invalid
				} else {
					// parseResult turns the result code and data into a Uri array, or null when
					// the user cancelled.
					uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					// Clearing the callback ensures it is answered at most once.
					uploadMessage = null;
				}
			}
		}
	}
}
