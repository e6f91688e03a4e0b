/*
 * Starts the app by reading the installed version name and creating the ad controller, which it
 * keeps in a static field that other screens read through getHelperInstance. A background task
 * then fetches the app's store listing and pulls a version string from it. onPostExecute either
 * offers an update dialog or opens Main and finishes, so Main is opened only once the version
 * check completes.
 */
package com.normedor.calndr;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.normedor.calndr.helper.AdController;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class MainActivity extends AppCompatActivity {

	/**
	 * Stays "" if the package lookup fails.
	 */
	private String versionName = "";

	public static final AdController getHelper() {
		return helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		try {
			versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Each onCreate replaces the shared static controller with a new one bound to this
		// activity.
		helper = new AdController(this);
		if (helper == null) {
			Intrinsics.throwNpe();
			throw null;
		}

		helper.load();

		new VersionCheckTask().execute();
	}

	// Compares the installed version with the one listed on the store page
	private final class VersionCheckTask extends AsyncTask<Void, String, String> {
		/**
		 * Returns the text of the last sibling of the last element whose own text contains
		 * "Current Version". It returns null on an IOException or when no such element exists. The
		 * request times out after 30 seconds.
		 */
		protected String doInBackground(Void... voids) {
			Intrinsics.checkNotNullParameter(voids, "voids");
			Element doc;
			String newVersion = null;
			try {
				doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();

				if (doc != null) {
					for (Element element : doc.getElementsContainingOwnText("Current Version")) {
						if (element.siblingElements() != null) {
							Iterator<Element> versionElements = element.siblingElements().iterator();

							while(versionElements.hasNext()) {
								Element versionElement = versionElements.next();
								newVersion = versionElement.text();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return newVersion;
		}

		/**
		 * A null or empty result goes straight to Main. Otherwise versionName is compared to the
		 * online string with String.compareTo, character by character, and a lower installed value
		 * shows the dialog.
		 */
		protected void onPostExecute(String onlineVersion) {
			super.onPostExecute(onlineVersion);
			Intent intent;
			if (onlineVersion != null && onlineVersion.length() != 0) {
				if (versionName == null) {
					Intrinsics.throwNpe();
					throw null;
				}

				if (versionName.compareTo(onlineVersion) < 0) {
					final View dialogView = MainActivity.this.getLayoutInflater().inflate(R.layout.dialogtitel, null);
					final Button btn_no = (Button) dialogView.findViewById(R.id.btnno);
					final Button btn_yes = (Button) dialogView.findViewById(R.id.btnyes);
					final AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
					builder1.setView(dialogView);
					// The dialog cannot be cancelled, so the user must press one of the two
					// buttons. "No" continues to Main, while "yes" opens the market listing and
					// leaves this activity open.
					builder1.setCancelable(false);
					final AlertDialog dialog = builder1.create();
					dialog.show();
					if (btn_no != null) {
						btn_no.setOnClickListener(new View.OnClickListener() {
							public final void onClick(View it) {
								dialog.dismiss();

								Intent intent = new Intent(MainActivity.this, Main.class);
								startActivity(intent);
								finish();
							}
						});
					}

					if (btn_yes != null) {
						btn_yes.setOnClickListener(new View.OnClickListener() {
							public final void onClick(View it) {
								dialog.dismiss();
								MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
							}
						});
					}
				} else {
					intent = new Intent(MainActivity.this, Main.class);
					startActivity(intent);
					finish();
				}
			} else {
				intent = new Intent(MainActivity.this, Main.class);
				startActivity(intent);
				finish();
			}

			Log.d("update", "Current version " + versionName + "playstore version " + onlineVersion);
		}
	}

	private static AdController helper;

	public static final AdController getHelperInstance() {
		return helper;
	}

	/**
	 * Its getHelper only forwards to the static MainActivity.getHelper, and the public constructor
	 * delegates to the private one.
	 */
	public static final class Companion {
		private Companion() {
		}

		public final AdController getHelper() {
			return MainActivity.getHelper();
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}

	public static final MainActivity.Companion Companion;

	static {
		Companion = new MainActivity.Companion(null);
	}

	public static final String getVersionName(MainActivity activity) {
		return activity.versionName;
	}
}
