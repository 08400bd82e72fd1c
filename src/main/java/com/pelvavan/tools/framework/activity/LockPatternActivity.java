/*
 * Activity that either checks a drawn lock pattern against a password passed in the Intent, or
 * lets the user set a new one by drawing it twice. onCreate reads the extras into fields and binds
 * the pattern view with this activity as its listener. Each detected pattern is turned into a
 * string, length-checked, optionally hashed with the configured digest, and then handled as
 * authentication or setting. The result code is kept alongside setResult so that finish() can pass
 * it, with the extras Bundle, to an annotated method on a listener found in the extras. A Handler
 * timer finishes the activity once no input has arrived for the auto-finish time.
 */
package com.pelvavan.tools.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelvavan.tools.framework.R;
import com.pelvavan.tools.framework.view.LockPatternUtils;
import com.pelvavan.tools.framework.view.LockPatternView;
import com.pelvavan.tools.supermoney.utils.HashUtils;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码验证&设置  
 */
public class LockPatternActivity extends Activity implements LockPatternView.OnPatternListener
{
	private static final String TAG = "LockPatternActivity";
	
	/* Intent Extra-Data 说明（开始） */
	/**密码输入类型，值为{@link #INPUT_TYPE_AUTHENTICATE}表示验证密码时, 值为{@link #INPUT_TYPE_SETTING}表示设置密码时*/	
	public static final String INPUT_TYPE = "input_type";
	/**密码输入总次数，超过此总次数时激活冷却期*/
	public static final String COOL_DOWN_COUNT = "cool_down_count";
	/**冷却期激活后的冷却时间, 单位：ms*/
	public static final String COOL_DOWN_TIME = "cool_down_time";
	/**显示内容*/
	public static final String TITLE = "title";
	/**上方显示的图标，为一个Icon的id*/
	public static final String ICON = "icon";
	/**下方显示的文本，为null时根据输入类型使用默认的验证或设置说明文本*/
	public static final String DESCRIPTION = "description";
	/**password-密码，值为一个String, 当INPUT_TYPE的值为INPUT_TYPE_AUTHENTICATE时需要传入*/
	public static final String PASSWORD = "password";
	/**自动结束时间，单位：ms，距最后一次输入超过此时长时主动结束此Activity，为0时不自动结束*/
	public static final String AUTO_FINISH_TIME = "auto_finish_time";
	/**4-有效输入的最少点数，手势次数小于此值时为无效操作*/
	public static final String MIN_INPUT_COUNT = "min_input_count";
	/**指定密码生成的加密类型，值为以下值：{@link #DIGEST_TYPE_NONE},{@link #DIGEST_TYPE_MD5},{@link #DIGEST_TYPE_SHA1},
	 * {@link #DIGEST_TYPE_SHA256}，任何不合法的值都表示{@link #DIGEST_TYPE_NONE}*/ 
	public static final String DIGEST_TYPE = "digest_type";
	/**false-是否在验证期间自动保持屏幕高亮不变暗*/
	public static final String IS_KEEP_SCREEN_UNLOCK = "is_keep_screen_unlock";
	/**false-是否隐藏手势密码的显示，如果值为true则输入完成后不显示固定密码*/
	public static final String IS_IN_STEALTH_MODE = "is_in_stealth_mode";
	/**on_finish_listener-完成监听器，当此Activity结束后会回调此监听器*/
	public static final String ON_FINISH_LISTENER = "on_finish_listener";
	/* Intent Extra-Data 说明（结束） */
	
	/**默认最小点数*/
	private static final int DEFAULT_MIN_INPUT_COUNT = 4;
	/**默认冷却期激活次数*/
	private static final int DEFAULT_COOL_DOWN_COUNT = 5;
	/**默认冷却期时间10min*/
	private static final int DEFAULT_COOL_DOWN_TIME = 10*60*1000;
	/**默认时间为0，永远不会超时*/
	private static final int DEFAULT_AUTO_FINISH_TIME = 0;
	
	/**不加密*/
	public static final int DIGEST_TYPE_NONE = 0;
	/**MD5加密类型*/
	public static final int DIGEST_TYPE_MD5 = 1;
	/**SHA1加密类型*/
	public static final int DIGEST_TYPE_SHA1 = 2;
	/**SHA256加密类型*/
	public static final int DIGEST_TYPE_SHA256 = 3;
	
	/**按返回键退出时的结果码*/
	private static final int RESULT_VALUE = 5;
	
	/**验证状态*/
	public static final int INPUT_TYPE_AUTHENTICATE = 1;
	/**设置状态*/
	public static final int INPUT_TYPE_SETTING = 2;
	
	/**
	 * Looked up from the inflated layout in initLockPatternView, so setContentView must run first.
	 */
	private LockPatternView mLockPatternView;
	
	//////////////////////  输入状态相关的值  ////////////////////////
	private int mMinInputCount;
	/**
	 * Decides between handleSettingPassword and handleAuth; every value other than
	 * INPUT_TYPE_SETTING takes the authentication branches.
	 */
	private int mInputType;
	private String description;
	/**
	 * In authentication this is the expected value, compared with the input after any digest. In
	 * setting mode it starts null, holds the first drawing until the confirmation, and is reset to
	 * null on a mismatch.
	 */
	private String mPassword;
	private int mCoolDownCount;
	//引整型溢出将此成员变量定义为int时需要注意冷却时间的度量
	private int mCoolDownTime;
	/**
	 * Time of the last pattern start or added cell; finishIfTimeOut measures inactivity from it.
	 */
	private long mInputTime;
	/**
	 * Zero disables the auto-finish timer entirely.
	 */
	private long mAutoFinishTime;
	
	///////////////////////// 交互设置 ////////////////////////////
	private int mOrientation;
	
	/**
	 * Mirrors the last code passed to setResult, because finish() has to hand it to onFinish.
	 */
	private int mResultCode;
	
	private int mDigestType;
	
	private boolean mInStealthMode;
	
	/** 输入过程中是否保持屏幕常亮 */
	private boolean mIsKeepScreenUnlock;
	
	/**
	 * Null means no hashing, so passwords are compared as raw pattern strings.
	 */
	private MessageDigest mMessageDigest;
	
	///////////////////////////返回数据及回调////////////////////////////
	private Bundle mData;
	/**
	 * Object whose LockPatternFinishListener-annotated public method is invoked reflectively from
	 * onFinish.
	 */
	private Serializable mListener; 
	/**
	 * Created during construction, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		// Cancelled is the default, so a finish without success (missing extras, timeout) reports
		// RESULT_CANCELED to the caller and to onFinish.
		setResultEx(RESULT_CANCELED);
		Bundle bundle = getIntent().getExtras();
		
		// Without extras, mData and mListener stay null, so onFinish receives a null Bundle and
		// invokes nothing.
		if (bundle == null)
		{
			Log.w(TAG, "There is no extra-data in Intent");
			finish();
		}
		else
		{
			// Order matters: the layout must exist before the view lookup, and initData must set
			// the description and stealth flag before initLockPatternView uses them.
			initActivity();
			initData(bundle);
			initLockPatternView();
			refreshInputTime();
			// Started at creation as well, so a screen that is never touched also times out.
			startAutoFinishTimerIfNeed();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending timeout runnables so none of them fire after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void initActivity()
	{
		setContentView(R.layout.lock_pattern);
	}
	
	private void initData(Bundle bunlde)
	{
		mData = bunlde;
		
		mMinInputCount = bunlde.getInt(MIN_INPUT_COUNT, DEFAULT_MIN_INPUT_COUNT);
		mDigestType = bunlde.getInt(DIGEST_TYPE, DIGEST_TYPE_NONE);
		mInputType = bunlde.getInt(INPUT_TYPE, INPUT_TYPE_AUTHENTICATE);
		// The password is read only when authenticating; setting mode starts from null so that the
		// first valid drawing becomes the candidate.
		mPassword = mInputType == INPUT_TYPE_AUTHENTICATE ? bunlde.getString(PASSWORD)
				: null;
		mCoolDownCount = bunlde.getInt(COOL_DOWN_COUNT, DEFAULT_COOL_DOWN_COUNT);
		// Milliseconds held in an int; the default is 600000.
		mCoolDownTime = bunlde.getInt(COOL_DOWN_TIME, DEFAULT_COOL_DOWN_TIME);
		mAutoFinishTime = bunlde.getLong(AUTO_FINISH_TIME, DEFAULT_AUTO_FINISH_TIME);
		//默认为不保持屏幕常亮
		mIsKeepScreenUnlock = bunlde.getBoolean(IS_KEEP_SCREEN_UNLOCK, false);
		mInStealthMode = bunlde.getBoolean(IS_IN_STEALTH_MODE, false);
		
		description = bunlde.getString(DESCRIPTION);
		if (description == null)
		{
			// Only INPUT_TYPE_SETTING gets the setting text; every other type gets the
			// authentication text.
			switch(mInputType)
			{
				case INPUT_TYPE_SETTING:
					description = getString(R.string.lock_pattern_setting_description);
					break;
				default:
					description = getString(R.string.lock_pattern_auth_description);
			}
		}
		
		// Authentication with no expected password cannot succeed, so the activity finishes with
		// the cancelled result, and the digest and listener are left unset.
		if (mInputType == INPUT_TYPE_AUTHENTICATE && mPassword == null)
		{
			Log.w(TAG, "the input-type of INPUT_TYPE_AUTHENTICATE need a password");
			finish();
		}
		else
		{
			String digestName = null;
			// Maps the digest type to an algorithm name for MessageDigest.getInstance; any unknown
			// type means no hashing.
			switch(mDigestType)
			{
				case DIGEST_TYPE_MD5:
				{
					digestName = "md5";
					break;
				}	
				case DIGEST_TYPE_SHA1:
				{
					digestName = "sha1";
					break;
				}	
				case DIGEST_TYPE_SHA256:
				{
					digestName = "sha256";
					break;
				}
				default:
				{
					digestName = null;
					break;
				}	
					
			}
			
			try
			{
				// If the algorithm is unavailable, the catch falls back to a null digest, meaning
				// raw string comparison.
				mMessageDigest = digestName == null ? null : MessageDigest.getInstance(digestName);
			}
			catch (NoSuchAlgorithmException e)
			{
				Log.w(TAG, "", e);
				mMessageDigest = null;
			}
			
			mListener = bunlde.getSerializable(ON_FINISH_LISTENER);
		}
	}
	
	private void initLockPatternView()
	{
		mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
		mLockPatternView.setOnPatternListener(this);
		mLockPatternView.enableInput();
		mLockPatternView.setInStealthMode(mInStealthMode);
		mLockPatternView.setTactileFeedbackEnabled(false);
		setDescription(description);
	}
	
	//CALLBACK
	public void onPatternStart()
	{
		// Pins the current orientation while drawing, so rotating the device mid-gesture does not
		// change it; onPatternDetected restores the saved value.
		lockOrientation();
		refreshInputTime();
	}

	//CALLBACK
	public void onPatternCleared()
	{
	}

	//CALLBACK
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
	{
		refreshInputTime();
	}

	//CALLBACK
	public void onPatternDetected(List<LockPatternView.Cell> pattern)
	{	
		// isPasswordAvailable compares this string's length with mMinInputCount.
		String input = LockPatternUtils.patternToString(pattern);
		unlockOrientation();
		
		if (isPasswordAvailable(input))
		{
			String inputPassword = getInputPassword(input);
			switch(mInputType)
			{
				case INPUT_TYPE_SETTING:
					handleSettingPassword(inputPassword);
					break;
				default:
					handleAuth(inputPassword);
					break;		
			}
			
			// Restarted after every valid input. Earlier runnables stay queued, but
			// finishIfTimeOut measures from mInputTime. Example: with 30000 ms and input at t=0
			// and t=20000, the first runnable fires at t=30000, sees 10000 elapsed, and does
			// nothing.
			startAutoFinishTimerIfNeed();
		}
	}
	
	private void lockOrientation()
	{
		// Saves the requested orientation so that unlockOrientation can restore it.
		mOrientation = this.getRequestedOrientation();
		// Configuration values other than portrait or landscape leave the requested orientation
		// untouched.
		switch (getResources().getConfiguration().orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	private void unlockOrientation()
	{
		this.setRequestedOrientation(mOrientation);
	}
	
	private void startAutoFinishTimerIfNeed()
	{
		if (mAutoFinishTime != 0)
		{
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					finishIfTimeOut();
				}
			}, mAutoFinishTime);
		}
	}
	
	private void refreshInputTime()
	{
		mInputTime = System.currentTimeMillis();
	}
	
	private void finishIfTimeOut()
	{
		// isFinishing stops a second finish() call, which would invoke onFinish again.
		if(!isFinishing() && System.currentTimeMillis() - mInputTime >= mAutoFinishTime)
		{
			finish();
		}
	}
	
	private boolean isPasswordAvailable(String input)
	{
		boolean isAvailable = true;
		
		// Example: with a minimum of 4, a 3-character input shows the "too few" text with 4,
		// switches to Wrong mode, and returns false, so neither handling nor the timer restart
		// happens.
		if (input.length() < mMinInputCount)
		{
			setDescription(getString(R.string.lock_pattern_password_too_less, mMinInputCount));
			isAvailable = false;
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		}
		return isAvailable;
	}
	
	private void handleSettingPassword(String inputPassword)
	{
		// Two-step setting: the first valid drawing is stored and the second must equal it.
		if(mPassword == null)
		{
			mPassword = inputPassword;
			setDescription(R.string.lock_pattern_confirm_password);
		}
		else
		{
			if(mPassword.equals(inputPassword) == true)
			{
				setDescription(R.string.lock_pattern_password_success);
				// mData is the Intent's extras bundle, so onFinish sees the new password as well
				// as the result Intent.
				if(mData != null)
				{
					mData.putString(PASSWORD, inputPassword);
				}
				Intent data = new Intent();
				data.putExtra(PASSWORD, inputPassword);
				setResultEx(RESULT_OK, data);
				finish();
			}
			else
			{
				setDescription(R.string.lock_pattern_password_not_match);
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// After a mismatch, both drawings must be entered again.
				mPassword = null;
			}
		}
	}
	
	private void handleAuth(String inputPassword)
	{
		// mPassword must already be in the same form as the processed input, which is the hex
		// digest when a digest type is set.
		if (inputPassword.equals(mPassword) == true)
		{
			setDescription(R.string.lock_pattern_auth_success);
			setResultEx(RESULT_OK);
			finish();
		}
		else
		{
			setDescription(R.string.lock_pattern_auth_fail);
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		}
	}
	
	//CALLBACK
	protected void setDescription(String description)
	{
		((TextView) findViewById(R.id.description)).setText(description);
	}
	
	private void setDescription(int descriptionId)
	{
		this.setDescription(getString(descriptionId));
	}
	
	private String getInputPassword(String input)
	{
		String result = input;
		if (mMessageDigest != null)
		{
			// getBytes uses the platform default charset; the digest bytes are then converted by
			// HashUtils.bytes2HexStr.
			byte[] digestBytes = mMessageDigest.digest(input.getBytes());
			result = HashUtils.bytes2HexStr(digestBytes);
		}
		
		return result;
	}
	
	/**
	 * No digest type is set here, so the password must be the raw pattern string.
	 */
	public static Intent getAuthIntent(Context context, String password)
	{
		Intent intent = new Intent(context, LockPatternActivity.class);
		intent.putExtra(INPUT_TYPE, INPUT_TYPE_AUTHENTICATE);
		intent.putExtra(LockPatternActivity.PASSWORD, password);
		return intent;
	}
	
	public static Intent getSettingIntent(Context context)
	{
		Intent intent = new Intent(context, LockPatternActivity.class);
		intent.putExtra(INPUT_TYPE, INPUT_TYPE_SETTING);
		return intent;
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Runs on every finish path, including success, timeout, missing extras and back key, each
		// with the code stored by setResultEx.
		onFinish(mResultCode, mData);
	}
	
	private void setResultEx(int resultCode)
	{
		this.setResult(resultCode);
		this.mResultCode = resultCode;
	}
	
	private void setResultEx(int resultCode, Intent data)
	{
		this.setResult(resultCode, data);	
		this.mResultCode = resultCode;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Records result code 5 before the default back handling finishes the activity, so
			// callers can tell a back press from a cancel.
			setResultEx(RESULT_VALUE);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 被LockPatternFinishListener注解的方法会在LockPatternActivity finish时被主动调用.
	 * <p>被LockPatternFinishListener注解的方法应满足以下条件：
	 * 1. 是public || public static的;<br>
	 * 2. 接收3个参数，LockPatternActivity、int、Bundle<br>
	 * 3. 如果有多个被注解的方法，第一个被方法反射返回的方法将被视作合法的方法<br>
	 * 4. 一个LockPatternActivity实例只能有一个有效的注解处理器<br>
	 * 
	 * @param resultCode
	 * @param data
	 */
	protected void onFinish(int resultCode, Bundle data)
	{
		if (mListener != null)
		{
			Method realMethod = null;
			// getMethods returns only public methods, inherited ones included; the first annotated
			// one in the returned array wins.
			Method[] methods = mListener.getClass().getMethods();
			for (Method method : methods)
			{
				Annotation annotation = method.getAnnotation(LockPatternFinishListener.class);
				if (annotation != null)
				{
					realMethod = method;
					break;
				}
			}

			if (realMethod != null)
			{
				try
				{
					// Arguments are the activity, the result code and the Bundle. A signature
					// mismatch or an exception thrown inside the listener ends up in the catch and
					// is only logged.
					realMethod.invoke(mListener, this, resultCode, data);
				}
				catch (Exception e)
				{
					Log.w(TAG, "error onFinish", e);
				}
			}
		}
	}
}
