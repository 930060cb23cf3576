/*
 * Hosts the app's main browsing screen: a custom WebView showing the mobile site, with a toolbar,
 * four icon tabs, an avatar, a progress bar and a banner ad. onCreate configures the WebView and
 * hands this activity to helper listeners, ChromeClient and the session manager. Long-pressing an
 * image stores its address in downloadUrl, which the context menu, the permission callback and
 * downloadImage then share; downloadImage sets it back to null when it finishes. Results for
 * request code 222 go to uploadCallback below Lollipop, or to ChromeClient's file-path callback
 * from Lollipop on. Two broadcast receivers, registered in onResume and removed in onPause,
 * rebuild the screen or open the bookmarks page.
 */
package com.privabex.litef.myactivities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.lite.client.main.AvatarClickListener;
import app.lite.client.main.CancelClickListener;
import app.lite.client.main.HideProgressRunnable;
import app.lite.client.main.MainWebViewClient;
import app.lite.client.main.PageAdListener;
import app.lite.client.main.PageLongClickListener;
import app.lite.client.main.PermissionRequestListener;
import app.lite.client.main.TabSelectListener;
import app.lite.client.tasks.AvatarLoader;
import app.lite.client.web.ChromeClient;
import app.lite.client.web.DownloadManagerDialogListener;
import app.lite.client.web.LinkCleaner;
import app.lite.client.web.SessionManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.privabex.litef.MyApplication;
import com.privabex.litef.R;
import com.privabex.litef.mycustom.MyWV;
import com.privabex.litef.notisync.NotificationService;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Its fields are public and several helper objects are built with a reference to this activity, so
 * the state here can be read or changed from outside the class.
 */
public class Main extends AppCompatActivity {
    public TabLayout tabLayout;
    /**
     * Icons for the four tabs built in onCreate, in the same order as quickLinks; onCreate selects
     * tab index 1 for a pending messages URL and index 3 for a pending notifications URL.
     */
    public int[] tabIcons = {
                R.drawable.ic_home,
                R.drawable.ic_message,
                R.drawable.ic_friend,
                R.drawable.ic_notification
    };
    public MyWV webView;
    public ChromeClient chromeClient;
    public ImageView avatar;
    /**
     * Address of the image last long-pressed. onCreateContextMenu sets it, the menu and permission
     * handlers read it, and downloadImage resets it to null.
     */
    public String downloadUrl;
    public ProgressBar progressBar;
    public SessionManager sessionManager;
    /**
     * Fallback result on pre-Lollipop devices when the chooser returns with a null data Intent.
     */
    public Uri cameraUri;
	/**
	 * One-shot callback for pre-Lollipop uploads. onActivityResult answers it once and then sets
	 * it to null, so a later result with no pending callback is ignored.
	 */
	public ValueCallback<Uri> uploadCallback;
	/**
	 * Four start URLs in tab order. Three are scripts that click the page's own header link and
	 * fall back to navigating directly; the third entry is a plain friend-requests URL.
	 */
	public List<String> quickLinks = new ArrayList<String>();
    public boolean reloading = false;
	public SharedPreferences prefs;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        //Initiate prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        //Setup WebView
        webView = (MyWV) findViewById(R.id.webView);
        chromeClient = new ChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new MainWebViewClient(this));

        String customUserAgent = "Mozilla/5.0 (X11; Linux ARM) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36";

        webView.getSettings().setUserAgentString(customUserAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale and goes to the
        // network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Exposes this activity to page scripts as window.Vid. Only methods marked
        // @JavascriptInterface, here LoadVideo, can be called from the page.
        webView.addJavascriptInterface(Main.this, "Vid");
        webView.getSettings().setAllowContentAccess(true);
        try 
		{
			// text_size is stored as a string. Values from 100 up to 999 become the zoom
			// percentage, and any other number falls back to 110. For example, "150" gives 150%
			// and "90" gives 110%.
			int textSize = Integer.valueOf(prefs.getString("text_size", "110"));
			if (textSize >= 100 && textSize < 1000) 
			{
				webView.getSettings().setTextZoom(textSize);
			} else {
				webView.getSettings().setTextZoom(110);
			}		
		} catch (NumberFormatException e) {
			// An unparsable value is deleted so the next start reads the default "110". On this
			// run the zoom stays at the WebView default.
			prefs.edit().remove("text_size").apply();
		}
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setOnLongClickListener(new PageLongClickListener(this));
        // Opens the feed by clicking the page's feed link, or navigates to the home page if that
        // element is missing. A valid pending_url handled below loads after this and replaces it.
        webView.loadUrl("javascript:try{document.querySelector('#feed_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/home.php';}");
		registerForContextMenu(webView);
        
        //Setup AppBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        
        //Setup ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        //Quick links
        quickLinks.add("javascript:try{document.querySelector('#feed_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/home.php';}");
        quickLinks.add("javascript:try{document.querySelector('#messages_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/messages';}");
        quickLinks.add("https://m.facebook.com/friends/center/requests");
        quickLinks.add("javascript:try{document.querySelector('#notifications_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/notifications';}");
        
        //Setup TabLayout
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        
        int numTab = tabIcons.length;
        
        // Each pass creates a tab, takes its owning TabLayout from tab.parent, and loads the icon
        // with that view's context. The throw guards against a tab that has no parent.
        for(int i=0;i<numTab;i+=1) {
            TabLayout.Tab tab = tabLayout.newTab();
            int iconRes = tabIcons[i];
            HorizontalScrollView parent = tab.parent;
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.setIcon(AppCompatResources.getDrawable(parent.getContext(), iconRes));
            tabLayout.addTab(tab);
        }
        
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this));
        
        //Initialize sessionManager
        sessionManager = new SessionManager(); 
        
        //Get intent
        try {
            // Any failure here is swallowed by the catch below and leaves the default feed load in
            // place. For example, a launch Intent with no extras makes extras null, and the
            // getString call then throws.
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            String url = extras.getString("pending_url");
            // Only http or https addresses are loaded. The exact messages and notifications URLs
            // also move the tab selection to index 1 or 3; any other URL keeps the first tab.
            if ((url != null) && isWebUrl(url)) {
                if (url.equals("https://m.facebook.com/messages"))
                    tabLayout.getTabAt(1).select();
                else if (url.equals("https://m.facebook.com/notifications.php"))
                    tabLayout.getTabAt(3).select();
                webView.loadUrl(url);
            }
        } catch(Exception e) {
            // No pending url was passed
        }
        
        //Setup Avatar
        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(new AvatarClickListener(this));

        //Add Admob
		RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner);
        // Initializes the Mobile Ads SDK before the banner in R.id.ad_view loads its request. The
        // same request object is also passed to the listener.
        MobileAds.initialize(this);
        AdView adView = (AdView) findViewById(R.id.ad_view);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new PageAdListener(this, banner, adView, adRequest));
        
        adView.loadAd(adRequest);
		
		//Start services
		if (prefs.getBoolean("msg_notify", false) || prefs.getBoolean("fb_notify", false)) {
			Intent service = new Intent(MyApplication.appContext, NotificationService.class);
			startService(service);
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Below Lollipop the chooser answers uploadCallback with a single Uri. It uses the
        // returned data Uri, or cameraUri when no data Intent came back. A cancelled result, or an
        // exception while reading the data, passes null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if(requestCode == 222) {
				if (uploadCallback == null) return;
				Uri result;
				if (resultCode == RESULT_OK) {
					try{
						result = data == null ? cameraUri : data.getData();
					} catch (Exception e) {
						result = null;
					}
				} else {
					result = null;
				}
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;
			}
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any other request code, or no pending ChromeClient callback, goes to the default
            // handling.
            if (requestCode != 222 || chromeClient.getFilePathCallback() == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                // With no data Uri the result is treated as a capture, and the photo path is
                // preferred over the video path. Otherwise the data string is parsed. On cancel,
                // results stays null and is still delivered.
                if (data == null || data.getData() == null) {
                    //If there is not data, then we may have taken a photo
                    if (chromeClient.getCapturedPhotoPath() != null) {
                        results = new Uri[] { Uri.parse(chromeClient.getCapturedPhotoPath()) };
                    } else if (chromeClient.getCapturedVideoPath() != null) {
                        results = new Uri[] { Uri.parse(chromeClient.getCapturedVideoPath()) };
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[] { Uri.parse(dataString) };
                    }
                }
            }
            // The callback is answered, even with null, and then cleared. The WebView needs this
            // answer before it can open the file chooser again.
            chromeClient.getFilePathCallback().onReceiveValue(results);
            chromeClient.setFilePathCallback(null);
            return;
        }
    }
    
    @Override
	public void onBackPressed() {
		// Back first steps through WebView history and leaves the activity only when no earlier
		// page remains.
		if (webView.canGoBack()) 
		{
			webView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}
    
    /**
     * Turns a message carrying a "url" string into a share chooser. It holds the activity weakly,
     * so a queued message cannot keep a finished activity alive, and it does nothing once the
     * activity is gone.
     */
    public static class ShareHandler extends Handler {
        public final WeakReference<Main> activityRef;
            
        public ShareHandler(Main activity) {
            activityRef = new WeakReference<Main>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            Main activity = activityRef.get();
            if (activity != null) {
                Bundle data = msg.getData();
                String urlShare = (String) data.get("url");
                if (urlShare != null) {
                    // The shared text is the result of LinkCleaner.clean, not the raw address. A
                    // message without "url" is ignored.
                    String modUrl = LinkCleaner.clean(urlShare);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, modUrl);
                    sendIntent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(sendIntent, "Share link"));
                }
            }
        }
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar actions: scroll to the top by script, show the session manager, open search by
        // clicking the page's search link with a fallback URL, or reload. Unknown ids go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.at_to_top:
                webView.loadUrl("javascript:scroll(0,0)");
                return true;
            case R.id.at_settings:
                sessionManager.show(this);
                return true;
            case R.id.at_search:
                webView.loadUrl("javascript:try{document.querySelector('#search_jewel > a').click();}catch(e){window.location.href='https://m.facebook.com/search/';}");
                return true;
            case R.id.at_refresh:
                reloadPage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Shows the progress bar, restarts the load, and hides the bar after a fixed 1000 ms, whether
     * or not the page has finished loading.
     */
    public void reloadPage() {
        progressBar.setVisibility(View.VISIBLE);
        webView.stopLoading();
        webView.reload();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 1000);   
    }
    
    /**
     * Called from page JavaScript as Vid.LoadVideo(url). It runs on a WebView background thread
     * rather than the UI thread, and it opens VideoPlayer with the link as the video_url extra.
     */
    @JavascriptInterface
    public void LoadVideo(String link) {
        Intent intent = new Intent(Main.this, VideoPlayer.class);
        intent.putExtra("video_url", link);
        startActivity(intent);
    }
    
    /**
     * On onTextSizeChanged, closes the session manager and relaunches Main with CLEAR_TOP and
     * NEW_TASK. The text zoom is read from preferences only in onCreate.
     */
    public BroadcastReceiver textSizeReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {
            Main.this.sessionManager.close();
            Intent refresh = new Intent(Main.this, Main.class);
            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Main.this.startActivity(refresh);
        }
    };
    
    /**
     * On onSettingsClicked, hides the session manager and opens the bookmarks page with the timed
     * spinner.
     */
    public BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {
                Main.this.sessionManager.setVisible(false);
                loadUrlWithSpinner(Main.this, "https://m.facebook.com/bookmarks");
            }
    };

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the avatar every time the activity resumes, running the task on the shared
            // thread pool. Any exception while starting the task is ignored.
            if (avatar != null) {
                new AvatarLoader(Main.this, avatar)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }
        } catch(Exception e) {
		
		}
        // Both receivers are registered here and unregistered in onPause. Keeping this pairing
        // matters, because unregistering a receiver that was never registered throws.
        registerReceiver(textSizeReceiver, new IntentFilter("onTextSizeChanged"));
        registerReceiver(settingsReceiver, new IntentFilter("onSettingsClicked"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(textSizeReceiver);
        unregisterReceiver(settingsReceiver);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    // (Create a context menu for long click)
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only image hits get a menu: IMAGE_TYPE or SRC_IMAGE_ANCHOR_TYPE. The hit result's extra
        // holds the image source URL, which is stored for the item handlers. Ids 68 and 86 are
        // matched in onContextItemSelected.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null) {
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // Set downloadURL to the stringExtra of the hit result
                downloadUrl = result.getExtra();
                // Add menu items
                menu.add(0, 68, 0, "Download Photo");
                menu.add(0, 86, 1, "Share link");
            }
        }
    }
    
    // Handle context menu item selection
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 68: {
                // If write permission is already granted, the image downloads at once. Otherwise a
                // rationale dialog appears when shouldShowRequestPermissionRationale returns true,
                // or permission is requested directly with code 10, and the answer arrives in
                // onRequestPermissionsResult.
                int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            
                boolean hasWritePermission = (writePermission == PackageManager.PERMISSION_GRANTED);

                if (hasWritePermission) {
                    downloadImage(downloadUrl);
                } else {
                    String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

                    boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                    if (!permissionGranted) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                        if (showRationale) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setTitle("Permission Needed");
                            alertDialogBuilder.setMessage("Permission is needed to access storage from your device in order to download photo.");
                            alertDialogBuilder.setPositiveButton("OK", new PermissionRequestListener(this, permissions));
                            alertDialogBuilder.setNegativeButton("Cancel", new CancelClickListener(this));
                            alertDialogBuilder.create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, permissions, 10);
                        }
                    } else {
                        if (downloadUrl != null) {
                            downloadImage(downloadUrl);
                        }
                    }
                }
                break;
            }
            case 86: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the stored image address as plain text. Unlike ShareHandler, it does not
                // pass the address through LinkCleaner.
                sendIntent.putExtra(Intent.EXTRA_TEXT, downloadUrl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share link"));
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: {
                // Code 10 carries the answer to the storage request. A denial or an empty result,
                // such as a cancelled request, shows a dialog whose OK opens this app's system
                // settings. A grant starts the download for the stored address.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if(downloadUrl != null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle("Permission Needed");
                        alertDialogBuilder.setMessage("Permission is needed to access storage from your device in order to download photo.");
                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //next time user needs to manually release denied permission
                                openSettingsFromDialog(Main.this);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.create().show();
                    }
                } else if (downloadUrl != null) {
                    downloadImage(downloadUrl);
                }
            }
        }
    }
    
    /**
     * Opens this package's details page in system settings, using request code 168. The NEW_TASK
     * flag puts the settings page in its own task.
     */
    public final void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 168);
    }

    public static void openSettingsFromDialog(Main context) {
        context.openAppSettings();
    }
    
    /**
     * Returns true only for http or https schemes, ignoring case. A string with no scheme gives a
     * null scheme and returns false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * Shows the progress bar while loading and posts HideProgressRunnable after 1500 ms. The
     * Handler binds to the calling thread's Looper, so this must run on a thread that has one,
     * such as the UI thread.
     */
    public static void loadUrlWithSpinner(Main main, String url) {
        main.progressBar.setVisibility(View.VISIBLE);
        main.webView.loadUrl(url);
        Handler handler = new Handler();
        handler.postDelayed(new HideProgressRunnable(main), 1500);
    }
    
    /**
     * Checks that the system download provider is not disabled, and if it is, shows a dialog and
     * stops. Otherwise it builds a DownloadManager request that saves to the public Pictures
     * folder. The downloadUrl field is cleared on every exit after that check, so each long-press
     * must supply a fresh address.
     */
    public final void downloadImage(String downloadUrl) {
        boolean isEnable;

        int dmManGranted = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            isEnable = (dmManGranted != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                        dmManGranted != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                        dmManGranted != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        } else {
            isEnable = true; 
        }

        // The dialog cannot be cancelled, so it closes only through its OK button, which
        // DownloadManagerDialogListener handles.
        if (!isEnable) { // When download manager has been disabled or cannot detected
            AppCompatTextView tx = new AppCompatTextView(this);
            tx.setTextSize(16);
            tx.setText("DownloadManager is disabled. Please enable it.");
            tx.setPadding(50, 50, 50, 0);
            tx.setTextColor(ContextCompat.getColor(Main.this, R.color.BlackColor));

            AlertDialog.Builder transparentContainer = new AlertDialog.Builder(this);
            transparentContainer.setView(tx);
            transparentContainer.setPositiveButton("ok", new DownloadManagerDialogListener(this));
            transparentContainer.setCancelable(false);

            AlertDialog alert = transparentContainer.create();
            alert.show();

            Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextColor(ContextCompat.getColor(Main.this, R.color.PrimaryColor));
        }

        if(!isEnable) {
            this.downloadUrl = null;
            return;
        }
        
        try {
            // Picks the filename extension from the url

            String ext;

            // The extension comes from the first match anywhere in the URL, checked in the order
            // gif, png, 3gp, with .jpg as the default. For example, a URL containing both .png and
            // .gif gets .gif.
            if (downloadUrl.contains(".gif")) {
                ext = ".gif";
            } else if (downloadUrl.contains(".png")) {
                ext = ".png";
            } else if (downloadUrl.contains(".3gp")) {
                ext = ".3gp";
            } else {
                ext = ".jpg";
            }
            
            // Create logic files name with datetime attached

            DateFormat df = DateFormat.getDateTimeInstance();
            // The locale's date-time text has its spaces, colons and dots removed to form the file
            // name; any other characters in the formatted text stay.
            String dateStr = df.format(new Date());
            dateStr = dateStr.replace(" ","");
            dateStr = dateStr.replace(":","");
            dateStr = dateStr.replace(".","");
            String fileName = "LiteFBFaster_" + dateStr + ext;
            // Get the DownloadManager and parse the download url

            DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(downloadUrl);
            // Define a download request

            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            // Restrict the types of networks over which this download may proceed.

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            // Set the local destination for the downloaded file to a path
            // within the public external storage directory.

            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_PICTURES,
                fileName
            );

            // Set the title of this download, to be displayed in notifications (if enabled)

            request .setTitle(fileName);

            // Set a description of this download, to be displayed in notifications (if enabled)

            request.setDescription("Download Photo");

            // From HONEYCOMB on, the notification shows progress while downloading and also a
            // notice when the download completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE |
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                );
            } else {
                request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE
                );
            }

            // Enqueue the download

            dManager.enqueue(request);

            Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException ils) {
            // An IllegalStateException comes from the request when the external storage
            // destination cannot be used. Any other failure gets a generic message.
            Toast.makeText(this,"Cannot access to external storage.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this,"This file cannot be saved.", Toast.LENGTH_SHORT).show();
        } finally {
            this.downloadUrl = null;
        }
    }
}
