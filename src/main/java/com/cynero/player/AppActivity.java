/*
 * Android activity that hosts the Cocos2d-x GL view and SDL controller input, detects which app
 * store the build came from, and routes native purchase, push, vibration, share and encryption
 * calls to the matching Java helpers. onCreate assigns the static s_this, resets the keystore key,
 * sets up SDL, installs a layout listener that reports size changes to native code, then calls
 * GetStoreInternal and SetStore. s_Store and the billing and push fields are static, so the static
 * entry points act on whatever SetStore last created and need onCreate to have run first. Key and
 * motion events go to SDLControllerManager only while the inherited Cynero checks allow it, and
 * onDestroy always ends the process.
 */
package com.cynero.player;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.cocos2dx.lib.Log;
import org.libsdl.app.HIDDeviceManager;
import org.libsdl.app.SDL;
import org.libsdl.app.SDLControllerManager;

public class AppActivity extends CyneroControllerActivity
{
	/**
	 * Store ids run from 0 to 5, and SetStore ignores any id above HIGHEST_VALID_STORE_ID.
	 */
	public static final int STORE_NOT_SET = -1;
	public static final int STORE_SIDELOADED = 0;
	public static final int STORE_AMAZON = 1;
	public static final int STORE_GOOGLE = 2;
	public static final int STORE_SAMSUNG = 3;
	public static final int STORE_CHINA_MOBILE = 4;
	public static final int STORE_TRUE_ID_TV = 5;
	
	public static final int HIGHEST_VALID_STORE_ID = STORE_TRUE_ID_TV;

	/**
	 * At most one of the two billing managers is non-null, the one for s_Store; the store methods
	 * below call it without a null check, so they depend on SetStore having run for that store.
	 */
	private static GPBillingManager m_gpBillingManager = null;
	private static IapManager m_amznIapManager = null;
	private static Vibrator m_vibrator = null;
	private static int s_Store = STORE_NOT_SET;
	private static String s_startupParams = null;
	/**
	 * Assigned in onCreate and tested by isRunning; the static helpers reach the activity through
	 * it.
	 */
	public static AppActivity s_this = null;
	private static View s_glSurfaceView = null;
	public static boolean s_inForeground = false;
	private static PushService m_pushService;
	private ServiceInfo m_serviceInfo;


	/**
	 * These start at -1 so the first layout pass always differs from them and always reaches
	 * nativeLayoutChange.
	 */
	private int m_lastWidth = -1;
	private int m_lastHeight = -1;
	private int m_lastDisplayHeight = -1;
	private int m_lastFrameWidth = -1;
	/**
	 * Set by SetCustomBack; onBackPressed never calls the default handler, so while this is false
	 * a back press is only logged.
	 */
	private static boolean m_overrideBackNavigation = false;

	private HIDDeviceManager mHIDDeviceManager;
	private boolean m_isNeoLegend = false;

	public static int GetStore()			{ return s_Store; 		}
	public static String GetStartupParams() { return s_startupParams; }

	public static void FakeStore(int forcedStore)	{ s_this.SetStore(forcedStore); }
	/**
	 * SetStore rebuilds both billing managers on every real change. For example, onCreate with
	 * STORE_GOOGLE creates a GPBillingManager and starts PushService; a later
	 * FakeStore(STORE_AMAZON) replaces it with an IapManager but keeps the running PushService,
	 * because it is only created when the field is null.
	 */
	public void SetStore(int store)
	{
		// Already set
		if(store == s_Store)
			return;

		// Don't set the store if it's out of range
		if(store > HIGHEST_VALID_STORE_ID) {
			return;
		}

		s_Store = store;

		m_gpBillingManager = (s_Store == STORE_GOOGLE) ? new GPBillingManager(this) : null;
		m_amznIapManager   = (s_Store == STORE_AMAZON) ? new IapManager(this) : null;

		// Connect service info
		if(s_Store == STORE_CHINA_MOBILE)
		{
			m_serviceInfo = new ServiceInfo();
			m_serviceInfo.ConnectToService(getContext());
			// With the push field null, RemovePushService and the other push entry points do
			// nothing on this store.
			m_pushService = null;
		}
		// Start our push service
		else if(m_pushService == null)
		{
			// if s_Store is different we may create it already before store is set. We should properly check for this and startup
			// and switch stores.
			m_serviceInfo = null;
			m_pushService = new PushService();
			m_pushService.Startup(getApplicationContext(), this);
		}
	}

	public static boolean isRunning()
	{
		return (s_this != null);
	}

	/**
	 * True only between onResume and onPause of a live activity.
	 */
	public static boolean isInForeground()
	{
		if (!isRunning())
			return false;
		return s_inForeground;
	}

	/**
	 * Build.getSerial needs a phone-state permission; without it a SecurityException is caught.
	 * Below API 26 the method does not try at all, so both cases return "unknown".
	 */
	public static String getBuildHardwareID()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			try {
				String serialNumber = Build.getSerial();
				Log.i("DeviceInfo", "Retrieved serial number: " + serialNumber);
				return serialNumber;
			} catch (SecurityException e) {
				Log.i("DeviceInfo", "Cannot get serial number for security reasons. Returning default.");
				return "unknown";
			}
		}
		return "unknown";
	}

	/**
	 * The result is cached in m_isNeoLegend, which DisallowGamepad reads, and is also passed to
	 * native code.
	 */
	private boolean isNeoLegendFilePresent()
	{

		File file = new File("/storage/emulated/0", "neoconfig.txt");
		return file.exists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// s_this is set before super.onCreate, so static helpers reached during the base setup
		// already see this activity.
		s_this = this;
		super.onCreate(savedInstanceState);

		// Initialize SDL controller manager
		SDL.setupJNI();
		SDL.initialize();
		SDL.setContext(this);
		mHIDDeviceManager = HIDDeviceManager.acquire(this);

        /**
         * We reset the RSA key. encrypt() generates a new one when needed.
         */
        try
        {
            // Because the alias is deleted on each launch, text encrypted in an earlier launch can
            // no longer be decrypted; decrypt returns "" until encrypt makes a new key, and then
            // fails on the old data.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(s_keyAlias);
        }
        catch (Exception e)
        {
            //Nothing to do
        }

		// Enable hardware acceleration
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// May be null on devices without a vibrator; DoVibration checks for that.
		m_vibrator = (Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);
		Log.i("Vibration", "Device vibration support = " + (m_vibrator != null) );

		ViewGroup vg = (ViewGroup) getWindow().getDecorView();
		// If no matching view is found, s_glSurfaceView stays null and no layout listener is
		// installed.
		FindGLView(vg,  " ");
		if(s_glSurfaceView != null)
		{
			// Track window resizes manually here, with a call-back to nativeLayoutChange (which the C++ will have to react to):
			s_glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// r is the visible window frame, which shrinks for system bars or a keyboard,
					// while the metrics give the full physical display.
					Rect r = new Rect();
					s_glSurfaceView.getWindowVisibleDisplayFrame(r);

					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

					int height = metrics.heightPixels;
					int width = r.width();
					// This runs on every layout pass, before the change check, using the visible
					// width and the full display height.
					Cocos2dxWebViewHelper.setWebViewRect(0, 0, 0, width, height);

					// Ensure the new dimensions are different from the original:
					if (m_lastWidth != r.width() || m_lastHeight != r.height() || m_lastDisplayHeight != height || m_lastFrameWidth != width) {
						m_lastWidth = r.width();
						m_lastHeight = r.height();
						m_lastDisplayHeight = height;
						m_lastFrameWidth = width;
						// Example: a 1920x1080 landscape display with a keyboard leaving a
						// 1920x600 frame gives nativeLayoutChange(1920, 600, 1920, 1080).
						nativeLayoutChange(r.width(), r.height(), Math.max(height, width), Math.min(height, width));
					}
				}
			});
		}

		// The store is detected once per onCreate, and FakeStore can override it later.
		int store = GetStoreInternal();
		SetStore(store);

        m_isNeoLegend = isNeoLegendFilePresent();
        setNeoLegendDetectionFlag(m_isNeoLegend);

		/**
		 * Keep the intent data the activity was launched with
		 */

		Intent intent = getIntent();
		// s_startupParams stays null when the launch intent carries no data URI.
		if(intent != null )
		{
			Uri dataUri = intent.getData();
			if( dataUri != null)
				s_startupParams = intent.getData().toString();
		}
	}

	private void AllowGamepad()
	{

	}
	/**
	 * When this exits the process, the rest of onStop (super.onStop and the store check) never
	 * runs.
	 */
	private void DisallowGamepad()
	{
		// On Neo Legend, stopping while the Cynero UI is active ends the whole process.
		// finishAndRemoveTask, API 21 and up, also drops the task from recents.
		if(m_isNeoLegend && IsCyneroActive())
		{
			releaseControllersPermanently();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAndRemoveTask();
			} else {
				finish();
			}
			System.exit(0);
		}

	}

	@Override
	protected void onStart()
	{
		Log.v("AppActivity", "onStart()");
		// Native code is unfrozen before the base onStart runs, the reverse of the order used in
		// onStop.
		OnOSUnfreeze();
		AllowGamepad();
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each resume clears every notification this app has posted, including any that arrived
		// while it was in the background.
		notificationManager.cancelAll();
		Log.v("AppActivity", "onResume()");
		AllowGamepad();
		s_inForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		Log.v("AppActivity", "onPause()");
		s_inForeground = false;
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		Log.d("AppActivity", "onStop()");
		// The native freeze happens first, because DisallowGamepad may end the process right after
		// it.
		OnOSFreeze();
		DisallowGamepad();
		super.onStop();

		// On these stores the whole process is shut down together with the activity.
		if(GetStore() == STORE_CHINA_MOBILE || GetStore() == STORE_TRUE_ID_TV) {
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.v("AppActivity", "onDestroy()");
		super.onDestroy();
		// Ending the process here means the static fields never carry over into a later activity
		// instance.
		System.exit(0);

	}

	@Override
	public void onBackPressed()  {
		if(m_overrideBackNavigation) {
			Log.i("AppActivity", "Back press detected: Handling internally via goBack()");
			Cocos2dxWebViewHelper.goBack();
		}
		else {
			Log.i("AppActivity", "Back press detected: Not handling internally");
		}
	}

	/**
	 * Does nothing when no PushService exists, as on the China Mobile store. A non-null service
	 * implies SetStore ran, so s_this is already set.
	 */
	public static void RemovePushService()
	{
		Log.w("AppActivity", "Device push service removal requested! This will hard-reset the service (and stop it)");

		AppActivity app = s_this;
		PushService ps = m_pushService;

		if(ps != null)
			ps.Reset(app.getApplicationContext());
	}

	/**
	 * The push service reports the details back through the activity passed in.
	 */
	public static void GetDevicePushNotificationDetails()
	{
		Log.i("AppActivity", "Requested device push service details");

		AppActivity app = s_this;
		PushService ps = m_pushService;

		if(ps != null)
			ps.GetRegistrationDetails(app.getApplicationContext(), app);
	}

	/**
	 * Same as PushGroupUnsubscribe except for the true flag; both do nothing without a push
	 * service.
	 */
	public static void PushGroupSubscribe(String groupName)
	{
		AppActivity app = s_this;
		PushService ps = m_pushService;

		if(ps != null)
			ps.GroupSubscriptionChange(app.getApplicationContext(), app, groupName, true);
	}

	public static void PushGroupUnsubscribe(String groupName)
	{
		AppActivity app = s_this;
		PushService ps = m_pushService;

		if(ps != null)
			ps.GroupSubscriptionChange(app.getApplicationContext(), app, groupName, false);
	}

	/**
	 * Checks run in order: the True ID TV test, then the installer package, then a scan of
	 * installed packages. For example, installer "com.google.android.packageinstaller" returns
	 * STORE_GOOGLE through the prefix test, and any other non-empty installer returns
	 * STORE_SIDELOADED without scanning.
	 */
	private int GetStoreInternal()
	{
		// Recognise the device as a special store device if it is a TIDTV platform
		if (isTrueIDTV()) {
			Log.i("AppStore", "Device is a recognised True ID TV device");
			return STORE_TRUE_ID_TV;
		}

		// Check the installer package first, then fall back to looking at installed store packages.
		PackageManager pm = getPackageManager();
		String pkg = null;
		if(pm != null) {
			pkg = pm.getInstallerPackageName("com.cynero.player");
		}

        // If the installer cannot be reported, look at the installed packages instead
        if(pkg == null || pkg.isEmpty()) {
            Log.i("AppStore", "Installer package unavailable, looking for packages");
        }
        else {
            Log.i("AppStore", "Installer package name is '" + pkg + "'" );
            if (pkg.equals("com.amazon.venezia")) {
                Log.i("AppStore", "App came from the Amazon store");
                return STORE_AMAZON;
            }
            if (pkg.equals("com.android.vending") || pkg.startsWith("com.google.android")) {
                Log.i("AppStore", "App came from the Google store");
                return STORE_GOOGLE;
            }
            Log.i("AppStore", "App came from an unrecognised store '" + pkg + "', so acting as if sideloaded");
            return STORE_SIDELOADED;
        }

        int result = STORE_SIDELOADED;
		// This scan is reached only when the installer name is null or empty.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		for(int i=0; i < packages.size(); ++i)
		{
			PackageInfo pi = packages.get(i);
			if(pi.packageName.equals("cn.gd.snm.snmcm")) {
				Log.i("AppStore", "China Mobile store is installed");
				return STORE_CHINA_MOBILE;
			}
			else if(pi.packageName.equals("com.sec.android.app.samsungapps")) {
				// Samsung only records a result, so a China Mobile package found later in the list
				// still wins.
				if(result == STORE_SIDELOADED)
					result = STORE_SAMSUNG;
			}
		}

		if(result == STORE_SIDELOADED) {
			Log.i("ApPStore", "Assuming side loaded");
		}
		else if(result == STORE_SAMSUNG) {
			Log.i("AppStore", "Samsung store is installed");
		}
		else {
			Log.i("AppStore", "Using unknown store " + result);
		}
		return result;
	}

	/*****************************IO Streams w/Encryption********************************/

	static String s_keyAlias = "com.android.player";
	/**
	 * Creates a one-year RSA key pair under s_keyAlias if none exists (using s_this as the builder
	 * context), then encrypts the UTF-8 bytes with the public key and returns Base64 text. PKCS#1
	 * padding limits input to the key's byte length minus 11; longer input throws
	 * IllegalBlockSizeException, and any listed exception yields "".
	 */
	public static String encrypt(String input)
	{
		try
		{
			String alias = s_keyAlias;
			KeyStore ks = KeyStore.getInstance( "AndroidKeyStore");
			ks.load(null);

			boolean containsKey = ks.containsAlias(alias);

			if (!containsKey)
			{
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				end.add(Calendar.YEAR, 1);
				KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(s_this)
						.setAlias(alias)
						.setSubject(new X500Principal("CN=" + alias))
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(start.getTime())
						.setEndDate(end.getTime())
						.build();

				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
				gen.initialize(spec);
				gen.generateKeyPair();
			}

			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)ks.getEntry(alias, null);
			Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
			inCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

			byte[] enc = inCipher.doFinal(input.getBytes("UTF-8"));
			return Base64.encodeToString(enc, Base64.DEFAULT);
		}
		catch (UnrecoverableEntryException |
				NoSuchAlgorithmException |
				NoSuchProviderException |
				KeyStoreException |
				IOException|
				InvalidKeyException |
				InvalidAlgorithmParameterException |
				CertificateException|
				BadPaddingException |
				NoSuchPaddingException |
				IllegalBlockSizeException ret )
		{
		}
		return "";
	}

	/**
	 * Uses the same alias string that s_keyAlias holds, and never creates a key: with no key it
	 * returns "", and a failed decode or decrypt also returns "". The result is decoded with the
	 * platform default charset.
	 */
	public static String decrypt(String input)
	{
		try
		{
			String alias  = "com.android.player";
			KeyStore ks = KeyStore.getInstance( "AndroidKeyStore");
			ks.load(null);

			boolean containsKey = ks.containsAlias(alias);
			if (!containsKey)
			{
				return "";
			}

			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)ks.getEntry(alias, null);
			// From API 23 a keystore-held private key works only with the keystore's own cipher.
			Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "AndroidKeyStoreBCWorkaround" : "AndroidOpenSSL");
			inCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
			byte[] enc = Base64.decode(input, Base64.DEFAULT);
			byte[] ret =  inCipher.doFinal(enc);
			return new String(ret);
		}
		catch (UnrecoverableEntryException |
				NoSuchAlgorithmException |
				NoSuchProviderException |
				KeyStoreException |
				IOException|
				InvalidKeyException |
				CertificateException|
				BadPaddingException |
				NoSuchPaddingException |
				IllegalBlockSizeException ret )
		{
		}
		return "";
	}

	/**
	 * A fixed 50 ms pulse; any exception from the vibrator is swallowed.
	 */
	public static void DoVibration()
	{
		try {
			if (m_vibrator == null)
				return;

			m_vibrator.vibrate(50);
		}
		catch (Exception ret)
		{

		}
	}

	/**************************STORES**********************************/

	public static int GetSkuCount()
	{
		// Stores other than Google and Amazon report zero SKUs and log a warning.
		switch(s_Store)
		{
			case STORE_GOOGLE :		return m_gpBillingManager.GetSkuCount();
			case STORE_AMAZON: 		return m_amznIapManager.GetSkuCount();
			default: {
				Log.w("AppActivity", "[GetSkuCount] Unsupported store requested:" + s_Store);
				return 0;
			}
		}
	}

	/**
	 * Returns "" on stores without billing; the index is passed through to the manager unchecked.
	 */
	public static String GetSkuDetails(int index)
	{
		switch(s_Store)
		{
			case STORE_GOOGLE:		return m_gpBillingManager.GetSkuDetails(index);
			case STORE_AMAZON:		return m_amznIapManager.GetSkuDetails(index);
			default: {
				Log.w("AppActivity", "[GetSkuDetails] Unsupported store requested:" + s_Store);
				return "";
			}
		}
	}

	/**
	 * On unsupported stores the request is only logged.
	 */
	public static void PurchaseSku(String sku)
	{
		Log.i("AppActivity", "[PurchaseSku] sku:" + sku);
		switch(s_Store)
		{
			case STORE_GOOGLE:		m_gpBillingManager.PurchaseSku(sku); 	return;
			case STORE_AMAZON:		m_amznIapManager.PurchaseSku(sku); 		return;
			default: {
				Log.w("AppActivity", "[PurchaseSku] Unsupported store requested:" + s_Store);
				return;
			}
		}
	}

	public static void SetCustomBack(final boolean newVal) {
		m_overrideBackNavigation = newVal;
	}

	/**
	 * Only Amazon needs a post-initialize step; Google returns without work.
	 */
	public static void SetupStore()
	{
		Log.i("AppActivity", "[SetupStore] Called");
		switch(s_Store)
		{
			case STORE_AMAZON:		m_amznIapManager.PostInitialize(); return;
			case STORE_GOOGLE: return;
			default: {
				Log.w("AppActivity", "[SetupStore] Unsupported store requested:" + s_Store);
				return;
			}
		}
	}

	/******** Callback From C++ ********************/

	public static void CyneroUI()
	{
		// Callback from native code that switches on the inherited Cynero UI state, which the
		// input dispatch methods below read.
		Log.i("AppActivity", "[CyneroUI] Called");
		CyneroUIActive();
	}

	public static void ExternalUI()
	{
		Log.i("AppActivity", "[ExternalUI] Called");
		CyneroUIInactive();
	}

	/** Util **/

	public boolean FindGLView(View v, String offset)
	{
		if (v.getClass().getName().contains("Cocos2dxGLSurfaceView"))
		{
			Log.i("AppActivity", "SET!");
			s_glSurfaceView = v;
			return true;
		}
		else if(v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup)v;
			for(int i = 0; i < vg.getChildCount(); ++i)
			{
				FindGLView(vg.getChildAt(i), offset + " ");
			}
		}
		return false;
	}

	/******************* INPUT ******************/

	public native void nativeProcessURL(String url);

	/**
	 * Receives the visible frame width and height, then the larger and smaller of the full display
	 * height and the frame width.
	 */
	public native void nativeLayoutChange(int width, int height, int largestDimension, int smallestDimension);

	public native void OnOSFreeze();

	public native void OnOSUnfreeze();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Outside the Cynero UI every key takes the normal path.
		if (!IsCyneroActive()) //Not in game
		{
			return super.dispatchKeyEvent(event); //Normal event handling
		}

		boolean bHandled = false;
		if (IsGrabGamepadInput())
		{
			int keyCode = event.getKeyCode();
			// Volume, camera and zoom keys are returned as unhandled, without reaching SDL or the
			// default dispatch.
			if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
					keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
					keyCode == KeyEvent.KEYCODE_CAMERA ||
					keyCode == KeyEvent.KEYCODE_ZOOM_IN ||
					keyCode == KeyEvent.KEYCODE_ZOOM_OUT)
			{
				return false;
			}
			// The copy keeps every field of the original except the key code, which ConvertKeycode
			// supplies.
			KeyEvent translatedEvent = new KeyEvent(event.getDownTime(), event.getEventTime(),
					event.getAction(), ConvertKeycode(event), event.getRepeatCount(), event.getMetaState(),
					event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
			bHandled = SDLControllerManager.handleKey(translatedEvent);
		}

		// On Fire TV outside game mode, the centre D-pad release always gets default handling,
		// even if SDL took it.
		if(!IsGameMode() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && isAmazonFireTV())
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				return super.dispatchKeyEvent(event);
			}
		}

		return bHandled || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {

		// Motion events are dropped unless gamepad input is grabbed or the device lacks gamepad
		// keyboard navigation.
		boolean JoystickEvent = IsGrabGamepadInput() || !deviceSupportsGamepadKeyboardNavigation();
		if(!JoystickEvent)
			return false;

		if (!IsCyneroActive()) //Not in game
		{

			return super.dispatchGenericMotionEvent(event); //Normal event handling
		}

		if (IsCyneroActive() && IsGrabGamepadInput())
		{
			int nSource = event.getSource();
			// The source is compared with ==, so only events whose source is exactly one of these
			// three values reach SDL.
			if( nSource == InputDevice.SOURCE_DPAD    ||
			 nSource == InputDevice.SOURCE_GAMEPAD    ||
			 nSource == InputDevice.SOURCE_JOYSTICK)
			{
				return SDLControllerManager.handleJoystickMotionEvent(event);
			}
		}

		return super.dispatchGenericMotionEvent(event);
	}

    @Override
    public void messageToNative(String p_string)
    {
        // Hands any message string straight to the native URL handler.
        nativeProcessURL(p_string);
    }

	/**
	 * Shares the type and the text joined by a newline through a system chooser, and only logs
	 * when no activity exists.
	 */
	public static void socialShare(String _textType, String _textToShare)
	{
		if(s_this != null) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, _textType + "\n" + _textToShare);
			Intent chooserIntent = Intent.createChooser(sharingIntent, "Share");
			s_this.startActivity(chooserIntent);
		}
		else {
			Log.w("AppActivity", "[socialShare] AppActivity is null");
		}
	}

	public native void releaseControllersPermanently();

	public native void setNeoLegendDetectionFlag(boolean neoLegendPresent);
}
