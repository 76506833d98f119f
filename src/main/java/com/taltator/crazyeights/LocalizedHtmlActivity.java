/*
 * Shows one of two HTML pages from the app assets in a WebView, chosen by the page name passed in
 * the starting intent. The about page is read in full and its placeholders are filled from string
 * resources, version info, two base64-encoded images and a page URL picked by whether a given app
 * is installed. The help page uses a language-prefixed asset as is for three languages when it
 * exists; otherwise help.html is filled from string resources. Each page is loaded with a base URL
 * inside the assets folder.
 */
package com.taltator.crazyeights;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.taltator.addapptr.AATKit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class LocalizedHtmlActivity extends Activity 
{
	//
	// Constants
	// ------------------------------------------------------------------------
	public static final String EXTRA_HTML_BASE_NAME = "htmlBaseName";
	private static final String TAG = "LocalizedHtmlActivity";
	private static final String DEFAULT_LANGUAGE = "en";
	
	/**
	 * Placed in the page when the package checked below is installed; faceWebUrl is used when it
	 * is not.
	 */
	private static final String faceAppUrl = 
			"fb://page/000000000000000";
	
	private static final String faceWebUrl = 
			"http://www.facebook.com/example";
	

	//
	// Members
	// ------------------------------------------------------------------------
	String app_ver = "";
	/**
	 * Library version with a suffix marking test or production mode, shown on the about page.
	 */
	String aatkit_ver = "";


	//
	// Public methods
	// ------------------------------------------------------------------------
	public static String encodeTobase64(Bitmap image)
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument has no effect on the output.
	    image.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte[] b = baos.toByteArray();
	    // The encoded text replaces an image placeholder in the about page.
	    String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

	    Log.e("LOOK", imageEncoded);
	    return imageEncoded;
	}
	
	public static Bitmap decodeBase64(String input)
	{
	    byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
	    // Inverse of encodeTobase64: base64 text to bytes, then to a bitmap.
	    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length); 
	}
	

	//
	// Activity life cycle events
	// ------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.html);

		final Intent intent = this.getIntent();
		// The page name must be set; only "about" and "help" load anything, and any other name
		// leaves the WebView empty.
		String htmlBaseName = intent.getStringExtra(EXTRA_HTML_BASE_NAME);

		String language = Locale.getDefault().getLanguage();
		
		WebView webView = (WebView)this.findViewById(R.id.webview);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String fileName;
		if (htmlBaseName.equals("about"))
		{
			String packageName=getApplicationContext().getPackageName();
			// A package name containing this marker selects the prefixed asset and the matching
			// more-games URL below.
			if (packageName.contains("amazon"))
			{
				fileName = String.format("amazon_%s.html", htmlBaseName);
			}
			else
			{
				fileName = String.format("%s.html", htmlBaseName);
			}
			String fileContents;

			
			try 
			{
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				app_ver=pInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e) 
			{
				// If the app's own package info cannot be found, the page shows "!" as the app
				// version.
				app_ver="!";
			}
			try 
			{
				InputStream inputStream = this.getAssets().open(fileName);
				// Copies the asset one byte at a time into baos; toString later decodes those
				// bytes with the platform default charset.
				int i = inputStream.read();
				while (i != -1) 
				{
					baos.write(i);
					i = inputStream.read();
				}
				inputStream.close();
			
				if (CrazyEightsApplication.TESTMODE_ENABLED)
					aatkit_ver = AATKit.getFullVersion()+"-T";
				else
					aatkit_ver = AATKit.getFullVersion()+"-P";
				
				//Generate base64 images
				Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.litegames_logo);
				Bitmap fb = BitmapFactory.decodeResource(getResources(), R.drawable.fb);
				String logo_base64=encodeTobase64(logo);
				String fb_base64=encodeTobase64(fb);
				// String.replace swaps every occurrence of each placeholder, so a placeholder may
				// appear several times in the asset.
				fileContents = baos.toString()
						.replace("LITEGAMES_BASE", logo_base64)
						.replace("FACEBOOK_BASE", fb_base64)
						.replace("%about_header%", getString(R.string.about_header))
						.replace("%abouthtml_aboutmaumau%", getString(R.string.abouthtml_aboutmaumau))
						.replace("%copyright%", getString(R.string.copyright))
						.replace("%playingcards%", getString(R.string.playingcards))
						.replace("%ratethisgame%", getString(R.string.rate_this_game_dialog_message))
						.replace("%aatkit-version%", "AATKit version: "+aatkit_ver)
						.replace("%app-version%", "App version: "+app_ver)
						.replace("%package%", getPackageName())
						.replace("%impressum_title%", getString(R.string.impressum_title))
						.replace("%impressum%", getString(R.string.impressum))
						//Amazon builds link to the Amazon store
						.replace("%moregames_url%", packageName.contains("amazon")?UrlConstants.GMG_AMAZ_URL:UrlConstants.GMG_PLAY_URL );
						
				
				try {
					// Throws when that package is not installed, and the catch then falls back to
					// the web URL.
					this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					fileContents = fileContents.replace("%faceurl%", faceAppUrl);
				} catch (Exception e) 
				{
					fileContents = fileContents.replace("%faceurl%", faceWebUrl);
				}
				// A base URL inside the assets folder lets relative links and resources in the
				// page resolve against the packaged files.
				webView.loadDataWithBaseURL("file:///android_asset/" + fileName, fileContents, "text/html", "utf-8", null);
			}
			catch (IOException e) 
			{
				// A missing or unreadable asset is only logged, leaving the WebView blank.
				e.printStackTrace();
			}
		}
		else if (htmlBaseName.equals("help"))
		{
			// Languages other than de, fr and nl use help.html, filled from string resources.
			// Those three load a language-prefixed file as is, or help.html when it is missing.
			if ((!language.equals("de") && !language.equals("fr") && !language.equals("nl"))
					|| !assetFileExists(this.getAssets(), String.format("%s.%s.html", language, htmlBaseName)))
			{
				// Fallback used for all languages but the three listed, and for those three when
				// their file is absent.
				fileName = String.format("%s.html", htmlBaseName);
				String fileContents;
				try 
				{
					InputStream inputStream = this.getAssets().open(fileName);
					int i = inputStream.read();
					while(i != -1)
					{
						baos.write(i);
						i = inputStream.read();
					}
					inputStream.close();
				
					fileContents = baos.toString()
							.replace("%help_header%", getString(R.string.help_header))
						.replace("%help_point1_title%", getString(R.string.help_point1_title))
						.replace("%help_point1_1%", getString(R.string.help_point1_1))
						.replace("%help_point1_2%", getString(R.string.help_point1_2))
						.replace("%help_point1_3%", getString(R.string.help_point1_3))
						.replace("%help_point1_4%", getString(R.string.help_point1_4))
						.replace("%help_point1_5%", getString(R.string.help_point1_5))
						.replace("%help_point2_title%", getString(R.string.help_point2_title))
						//Line breaks in the resource text become <br/>
						.replace("%help_point2_1%", getString(R.string.help_point2_1).replace("\n", "<br/>"))
						.replace("%help_point2_2%", getString(R.string.help_point2_2))
						.replace("%help_point3_title%", getString(R.string.help_point3_title))
						.replace("%help_point3_1%", getString(R.string.help_point3_1))
						.replace("%help_point4_title%", getString(R.string.help_point4_title))
						.replace("%help_point4_1%", getString(R.string.help_point4_1));

					// Loaded under help.html's own asset path, so relative references resolve the
					// same for every language.
					webView.loadDataWithBaseURL("file:///android_asset/" + fileName, fileContents, "text/html", "utf-8", null);
				}
				catch(IOException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				// This localized file is shown as stored, with no placeholder substitution.
				fileName = String.format("%s.%s.html", language, htmlBaseName);
				String fileContents;
				try 
				{
					InputStream inputStream = this.getAssets().open(fileName);
					int i = inputStream.read();
					while(i != -1)
					{
						baos.write(i);
						i = inputStream.read();
					}
					inputStream.close();
					
					fileContents = baos.toString();
					webView.loadDataWithBaseURL("file:///android_asset/" + fileName, fileContents, "text/html", "utf-8", null);
				}
				catch(IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

	}


	//
	// Private methods
	// ------------------------------------------------------------------------
	private boolean assetFileExists(AssetManager assetManager, String fileName)
	{
		// An asset counts as present if it can be opened; the stream is closed at once and any
		// IOException means absent.
		boolean exists;
		
		try 
		{
			InputStream inputStream = assetManager.open(fileName);
			inputStream.close();
			exists = true;
		}
		catch (IOException e) 
		{
			exists = false;
		}
		
		return exists;
	}
}
