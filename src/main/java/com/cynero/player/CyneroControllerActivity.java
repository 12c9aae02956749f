/*
 * Decides, for each key and motion event, whether the native engine code, the superclass or
 * neither handles it. Static flags shared by every instance record whether the Cynero UI is
 * active, whether gamepad input is grabbed and whether game mode is on. Grabbing takes effect only
 * while the UI is active, and deactivating the UI releases it. ConvertKeycode rewrites key codes
 * from two named remote devices through lookup tables, and the game-mode flag chooses which table
 * applies to the Fire TV remote. GameMode and UIMode post window-flag changes to the UI thread
 * through the most recently constructed instance.
 */
package com.cynero.player;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.cocos2dx.lib.Log;

public abstract class CyneroControllerActivity extends Cocos2dxActivity
{
	/**
	 * Each constructor call overwrites this, so it points at the newest instance; GameMode and
	 * UIMode need it to be non-null.
	 */
	private static CyneroControllerActivity 	s_cyneroActivity;
	private static boolean						sm_grabGamepadInput;
	private static boolean						sm_cyneroUIActive;
	private static boolean						sm_isGameMode;
	
	/**
	 * Keys absent from these maps come back unchanged from ConvertKeycode, because
	 * SparseIntArray.get yields 0 for a missing key.
	 */
	SparseIntArray								m_amazonRemoteKeyMapGame;
	SparseIntArray								m_amazonRemoteKeyMapUI;
	SparseIntArray								m_waysunMobileRemoteKeyMap;
	
	private static final String TAG = "CyneroControllerActivity";
	
	public CyneroControllerActivity()
	{
	    s_cyneroActivity = this;
	    
		m_amazonRemoteKeyMapGame = new SparseIntArray(9);
		
		// game navigation, rotate dpad and map select to start
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_START);
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BUTTON_THUMBR);
		// mirror play/pause to A button
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_BUTTON_A);
		// mirror fast forward/rewind to X/B buttons
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_BUTTON_X);
		m_amazonRemoteKeyMapGame.put(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_BUTTON_B);
	
		
		// ui navigation, play/pause and rewind act as A and B
		m_amazonRemoteKeyMapUI = new SparseIntArray(3);
		// With only these two entries, the dpad, center and menu keys keep their own codes in UI
		// mode.
		m_amazonRemoteKeyMapUI.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_BUTTON_A);
		m_amazonRemoteKeyMapUI.put(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_BUTTON_B);
		
		// Here we have some translation that we do to allow existing UI code to support Winsun and generic mobile remote controls
		m_waysunMobileRemoteKeyMap = new SparseIntArray(8);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_BUTTON_X);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_BUTTON_A);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_BUTTON_Y);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_BUTTON_B);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_BUTTON_THUMBL);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_BUTTON_THUMBR);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_BUTTON_L1);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_BUTTON_R1);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_BUTTON_START);
		
		// Remaining remote keys map to start
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_BUTTON_START);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_BUTTON_START);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_BUTTON_START);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_BUTTON_START);
		m_waysunMobileRemoteKeyMap.put(KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_BUTTON_START);

		
	}

	public int ConvertKeycode(KeyEvent event)
	{
		final int originalKeyEvent = event.getKeyCode();
		// Names are compared ignoring case. An event with no input device gets this placeholder
		// name, which matches neither remote, so its code passes through unchanged.
		String deviceName = "Unnamed Device"; 
		if (event.getDevice() != null)
		{
			deviceName = event.getDevice().getName();
		}
		
		if (deviceName.equalsIgnoreCase("Amazon Fire TV Remote"))
		{
			int newKey = 0;
			// Example: in game mode, DPAD_UP from this remote returns DPAD_LEFT. In UI mode the UI
			// map has no DPAD_UP, so get returns 0 and the original code is returned.
			if (sm_isGameMode)
			{
				newKey = m_amazonRemoteKeyMapGame.get(event.getKeyCode());
			}
			else
			{
				newKey = m_amazonRemoteKeyMapUI.get(event.getKeyCode());
			}
			
			if (newKey == 0)
				return originalKeyEvent;
			
			return newKey;
		}
		else if (deviceName.equalsIgnoreCase("Hi keyboard"))
		{
			int newKey = m_waysunMobileRemoteKeyMap.get(event.getKeyCode());
			if (newKey == 0)
				return originalKeyEvent;
			
			return newKey;
		}
		
		return originalKeyEvent;
	
	}
	
	public static void CyneroUIActive()
	{
		sm_cyneroUIActive = true;
		Cocos2dxWebViewHelper.setScrollingEnabled( false );
		
		// The active flag is set first because GrabGamepad does nothing while the UI is inactive.
		GrabGamepad();
	}
	
	public static void CyneroUIInactive()
	{
		sm_cyneroUIActive = false;
		Cocos2dxWebViewHelper.setScrollingEnabled( true );
		
		// Releasing here means the grab flag is never left true after the UI is deactivated.
		ReleaseGamepad();
	}
	
	public static void GrabGamepad()
	{
		// Only this method sets the grab flag to true, and only while the UI is active, so input
		// is never grabbed without an active UI.
		if (sm_cyneroUIActive)
		{
			sm_grabGamepadInput = true;
		}
	}
	
	public static void ReleaseGamepad()
	{
		sm_grabGamepadInput = false;
	}
	
	public static boolean IsGrabGamepadInput()
	{
		return sm_grabGamepadInput;
	}
	
	public static boolean IsCyneroActive()
	{
		return sm_cyneroUIActive; 
	}
	
	public static boolean IsGameMode()
	{
		return sm_isGameMode; 
	}
	
	public void SetGameMode()
	{
		sm_isGameMode = true; 
		// These flags dismiss the keyguard, keep the screen on and withdraw permission to lock
		// while it is on; SetUIMode reverses each of them.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON); 
		setKeepScreenOn(true);
	}
	
	public static void GameMode()
	{
		// Window flags are changed on the UI thread, so the change is posted; IsGameMode keeps its
		// old answer until the posted task runs.
		s_cyneroActivity.runOnUiThread
		(
			new Runnable()
			{
			    @Override
			        public void run()
			    {
			    	s_cyneroActivity.SetGameMode();
			    }
			}
		);			
	}
	
	public void SetUIMode()
	{
		sm_isGameMode = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON); 
		setKeepScreenOn(false); 

	}
	
	public static void UIMode()
	{
		s_cyneroActivity.runOnUiThread
		(
			new Runnable()
			{
			    @Override
			        public void run()
			    {
			    	s_cyneroActivity.SetUIMode();
			    }
			}
		);			
	}
	
	/**
	 * Implemented in native code. isGamepadKey decides which keys are forwarded to native code
	 * outside game mode.
	 */
	public native void onKeyDownNative(int keyCode);
	public native void onKeyUpNative(int keyCode);
	public native boolean isGamepadKey(int keyCode);
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// While the Cynero UI is inactive, every key goes straight to the superclass.
		if (!IsCyneroActive())
		{
			Log.i("CyneroActivity", "Key event externally handled (inactive)");
			return super.dispatchKeyEvent(event);
		}
			
		if (!IsGrabGamepadInput())
		{
			// Back and escape are consumed here and never reach the superclass while input is not
			// grabbed.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)
			{
                return true;
			}
			
			if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)
			{
				// Button B is reported as unhandled and is also withheld from the superclass.
				return false; 
			}
		}
		else
		{
			// Example: outside game mode, a key accepted by isGamepadKey is sent to native code
			// and consumed. In game mode, every key is sent to native code and still reaches the
			// superclass. When isAmazonFireTV is true, native forwarding is skipped and the key
			// falls through.
			if ((IsGameMode() || isGamepadKey(event.getKeyCode())) && !isAmazonFireTV())
			{
				// Any action other than ACTION_DOWN is forwarded as a key up.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					onKeyDownNative(event.getKeyCode());
				}
				else
				{
					onKeyUpNative(event.getKeyCode());
				}
			
				// Outside game mode the key is consumed once the native code has it
				if (!IsGameMode())
				{
					return true;
				}
			}
		}
		
		if (!isAmazonFireTV())
		{
			Log.i("CyneroActivity", "Key event externally handled (not interested)");
		}
		// Keys not consumed above end here, including every key that arrives while isAmazonFireTV
		// is true.
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev)
	{
		// skip if grabbing game pad or it isn't a keyboard suitable device
		if (sm_grabGamepadInput || !deviceSupportsGamepadKeyboardNavigation())
        {
			return super.dispatchGenericMotionEvent(ev);
        }
		
		// Otherwise the motion event is dropped and reported as unhandled.
		return false;
	}
}
