/*
 * Hosts the game as a Cocos2d-x activity and bridges its native code to the Android UI, a
 * payment/login SDK, Umeng analytics and auto-update, and CopyFile resource extraction. Static
 * entry points and CopyFile callbacks wrap requests in Message codes and post them to sHandler,
 * which onCreate builds on the UI thread, so the SDK calls and dialogs run there. Results go back
 * to native code through the static native methods, either directly from callbacks or through the
 * handler. sHandler, activity and copyFile are all set in onCreate, so none of the static entry
 * points may be used before it has run.
 */
package com.welririx.fantasyTown;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.draromex.sq.xmhzc.R;
import com.braveren.android.sdk.apinterface.InitCallBack;
import com.braveren.android.sdk.apinterface.LoginCallBack;
import com.braveren.android.sdk.apinterface.LogoutCallBack;
import com.braveren.android.sdk.apinterface.RechargeCallBack;
import com.braveren.android.sdk.apinterface.UserAccount;
import com.braveren.android.sdk.ui.PayManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FantasyTown extends Cocos2dxActivity implements CopyFile.CopyFileFinishListener{
	static {
		System.loadLibrary("game");
	}
	
    public CopyFile getCopyFile() {
		return copyFile;
	}

	public void setCopyFile(CopyFile copyFile) {
		this.copyFile = copyFile;
	}

	/**
	 * Created in onCreate with this activity as both context and listener, so CopyFile's progress
	 * and failure reports come back through the CopyFileFinishListener methods below.
	 */
	private CopyFile copyFile = null;
    /**
     * Acquired in onResume and released in onPause, so it is held only while the activity is in
     * the foreground.
     */
    PowerManager.WakeLock mWakeLock;  
    /**
     * Static handle to the running instance, used by static code such as startToUnzip and the
     * Umeng listeners that need a Context.
     */
    public static FantasyTown activity = null;
    private static final boolean IsFullPackage = false;
    private String userId = "";
    private static Handler sHandler = null;
    
    
	/**
	 * Message codes switched on in sHandler; each static ...MSG method and listener callback posts
	 * exactly one of these.
	 */
	private final static int MSG_TYPE_SDK_INIT = 1;
    private final static int MSG_TYPE_LOGIN_PAGE = 2;
    private final static int MSG_TYPE_LOGOUT = 3;
    private final static int MSG_TYPE_BUY_IGNOT = 4;
    private final static int MSG_TYPE_COPY_DONE = 5;
    private final static int MSG_TYPE_NOT_ENOUGH_SIZE = 6;
    private final static int MSG_TYPE_BEGIN_COPY = 7;
    private final static int MSG_TYPE_START_UNZIP = 8;
    private final static int MSG_TYPE_ENTER_CENTER = 9;
    private final static int MSG_TYPE_UMENG_EVENT = 10;
    private final static int MSG_TYPE_PLAYER_INFO = 11;
    private final static int MSG_TYPE_UNZIP_FAIL = 12;
    
    private native static void nativeCopyFinish(int value);
    private native static void nativeUnZipDataFinish();
    private native static void nativeExitGame();
    private native static void nativeGetVersion(String versionName, int version, String packageName);
    private native static void nativeLoginSuccess(String userId, String token);
    private native static void nativePaySuccess();
    private native static void nativeInitFinish();
    
    //umeng
    static UpdateResponse updateInfo = null;
	
   
    /**
     * Both are filled by sendPlayerInfo and read by buyIgnot, so a player-info message must be
     * handled before a purchase or the recharge call receives nulls.
     */
    private String serverID = null;
    private String role = null;
    /**
     * Built only when the user accepts an update that has not been downloaded yet; the download
     * listener updates its progress while it is non-null.
     */
    ProgressDialog mypDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    { 
    	super.onCreate(savedInstanceState); 
    	activity = this;
    	copyFile = new CopyFile(this, this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FantasyTown");
    	//创建更新
		createAutoUpdate();
		
		//初始化SDK
		initSDK();
    	
		mGLSurfaceView.requestFocus();
		// Created here, on the UI thread, so handleMessage runs there no matter which thread
		// posted the message; it is assigned after initSDK and createAutoUpdate, and any static
		// MSG method called before this line would hit a null handler.
		sHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				 case MSG_TYPE_SDK_INIT:
					 initGame();
					 break;
				 case MSG_TYPE_LOGIN_PAGE:
					 loginPage();
					 break;
				 case MSG_TYPE_LOGOUT:
					 logoutSDK();
					 break;
				 case MSG_TYPE_BUY_IGNOT:
					 {
			    			// buyIgnotMSG packed every argument as a string, so they are parsed
			    			// back here; for example amount 60 travels as "60" and returns as 60,
			    			// and a malformed value throws on the UI thread.
			    			String[] args = (String[])msg.obj;
			    			String gateId = args[0];
			    			String cpServerId = args[1];
			    			String cpProductId = args[2];
			    			float price = Float.parseFloat(args[3]);
			    			float zimiPrice = Float.parseFloat(args[4]);
			    			int amount = Integer.parseInt(args[5]);
			    			buyIgnot(gateId, cpServerId, cpProductId, price, zimiPrice, amount);
					 }
					 
					 break;
				 case MSG_TYPE_COPY_DONE:
					 // arg1 carries the value CopyFile passed to copyFileFinish, forwarded
					 // unchanged to native code.
					 nativeCopyFinish(msg.arg1);
					 break;
				 case MSG_TYPE_NOT_ENOUGH_SIZE:
					 Resources res = getResources();
					 showDialog(res.getString(R.string.PROMPT), "储存卡内没有足够的容量，请释放容量后再运行游戏" ,res.getString(R.string.OK), "", true);
					 break;
				 case MSG_TYPE_UNZIP_FAIL:
					 showDialog(getResources().getString(R.string.PROMPT), "资源解压失败，请检查储存卡后再运行游戏" ,getResources().getString(R.string.OK), "", true);
					 break;
				 case MSG_TYPE_BEGIN_COPY:
					 Toast.makeText(activity, "请确保在wifi环境下下载资源,避免造成大量流量损失", Toast.LENGTH_LONG).show();
					 break;
				 case MSG_TYPE_START_UNZIP:
					 // obj holds the path to unzip; the null check covers a copyFile cleared
					 // through setCopyFile.
					 String path = (String)msg.obj;
					 if(copyFile!=null)
						 copyFile.unZipBySDCard(path);
					 break;
				 case MSG_TYPE_ENTER_CENTER:
					 intoCenter();
					 break;
				 case MSG_TYPE_UMENG_EVENT:
					 {
						 	String[] args = (String[])msg.obj;
			    			String eventId = args[0];
			    			String label = args[1];
			    			MobclickAgent.onEvent(activity, eventId, label);
					 }
				 	break;
				 case MSG_TYPE_PLAYER_INFO:
					 {
						String[] args = (String[])msg.obj;
						sendPlayerInfo(args); 
					 }
					 
		        	break;
				default:
					Log.d("FantasyTown", "Handler unknow type : " + msg.what);
					break;
				}
			}
    	};
    }
    
    /************ 友盟 ********************/ 
    
    private void createAutoUpdate() {
    	// Starts the update check and allows it on any network; the listeners registered next
    	// decide what happens with the result.
    	UmengUpdateAgent.update(this);
    	UmengUpdateAgent.setUpdateOnlyWifi(false);
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			// Only the Yes status is kept, storing the response in the static updateInfo that the
			// dialog listener reads later.
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes: // 有更新
					FantasyTown.updateInfo = updateInfo;
					break;
				}
			}
		});
    	
    	UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
					case UpdateStatus.Update: // update
						// Without a stored response, pressing Update does nothing here; with one,
						// an already downloaded file leads straight to the install prompt,
						// otherwise the progress dialog is shown for the download.
						if(updateInfo != null) {
							File file = UmengUpdateAgent.downloadedFile(activity.getApplicationContext(), updateInfo);
							if(file != null) {
								Resources res = FantasyTown.this.getResources();
								// backKey is false, so this prompt cannot be dismissed by Back;
								// its only button exits the game.
								showDialog(res.getString(R.string.PROMPT), "请安装新版本之后再运行游戏" ,res.getString(R.string.OK), "", false);
							}
							else {
								mypDialog = new ProgressDialog(activity);
								mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mypDialog.setTitle(getResources().getString(com.sqwan.cn.R.string.app_name));
								mypDialog.setMessage("努力更新中。。。请稍候^_^"); 
								mypDialog.setIcon(com.sqwan.cn.R.drawable.icon);
								mypDialog.setIndeterminate(false);
								mypDialog.setCancelable(false);
								mypDialog.show(); 
							}
						}
						break;
					
					case UpdateStatus.Ignore: // ignore
						Toast.makeText(activity, "忽略更新", Toast.LENGTH_SHORT).show();
						break;
					// Declining the update ends the game entirely: native side first, then the
					// activity, then the process.
					case UpdateStatus.NotNow: // no now
						Toast.makeText(activity, "退出", Toast.LENGTH_SHORT).show();
						nativeExitGame();
						FantasyTown.this.finish();
						
						android.os.Process.killProcess(android.os.Process.myPid());
						break;
				}
			}
    	});
    	UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			public void OnDownloadUpdate(int progress) {
               // Progress arrives before or without the progress dialog in the case where the file
               // was already downloaded, hence the null check.
               if (mypDialog != null) {
				     mypDialog.setProgress(progress);
				}
			}
			@Override
			public void OnDownloadStart() {
			}
			@Override
			public void OnDownloadEnd(int retCode, String apkPath) {
				File file = new File(apkPath);
				// Only a successful download leads to the install prompt; other return codes leave
				// the progress dialog on screen.
				if(file != null && retCode == UpdateStatus.DOWNLOAD_COMPLETE_SUCCESS) {
					Resources res = FantasyTown.this.getResources();
					showDialog(res.getString(R.string.PROMPT), "请安装新版本之后再运行游戏" ,res.getString(R.string.OK), "", false);
				}
			}
			
		});
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false; 
        // Back always opens the exit confirmation and is reported as handled; any other key
        // returns false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	showExitGameDialog();
        	bRet = true; 
        }
        
        return bRet; 
    }
    
    /**
	 * 退出游戏弹出对话框
	 */
	public void showExitGameDialog() {
		Resources res = getResources();
		// The only shown caller passing a non-empty cancel text, so this is the one dialog the
		// user can back out of without exiting.
		showDialog(res.getString(R.string.PROMPT),
                res.getString(R.string.CONFIRM_EXIT_GAME),
                res.getString(R.string.OK),
				res.getString(R.string.CANCEL), true);
	}
	/**
	 * 弹出对话框
	 * @param title
	 * @param msg
	 * @param okText
	 * @param cancelText
	 */
	public void showDialog(String title, String msg, String okText, String cancelText, boolean backKey) {
		// Every dialog built here exits the game from its positive button; the other arguments
		// decide only the text, whether a dismiss-only negative button exists, and whether Back is
		// blocked.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tells native code first, then finishes the activity and kills the process so
				// nothing keeps running after the confirmation.
				nativeExitGame();
                FantasyTown.this.finish();
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
        
        // A null cancelText fails the second test and an empty one the first, so in both cases the
        // dialog has a single button; for example showDialog(title, msg, "OK", "", true) yields
        // only OK.
        if(!"".equals(cancelText) && cancelText != null) {
        	 builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
 				
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 				}
 			});
        }
       
        // With backKey false, Back is swallowed and the dialog is non-cancelable, forcing the user
        // onto the exit button.
        if(!backKey) {
        	builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog,
	        			int keyCode, KeyEvent event) {

	        		if (keyCode == KeyEvent.KEYCODE_BACK
	        					&& event.getRepeatCount() == 0) {
	    					return true;
	    				} else {
	    					return false; // 默认返回 false
	    				}
	        		}});
        	builder.setCancelable(false);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
	}   
    
    
    @Override 
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override 
    protected void onResume() {
    	super.onResume();
    	mWakeLock.acquire();
    	MobclickAgent.onResume(this);
    }
    
    @Override 
    protected void onPause() {
    	super.onPause();
		mWakeLock.release();
		MobclickAgent.onPause(this);
    }
    
    private void initGameInfo() throws PackageManager.NameNotFoundException {
    	PackageManager pm = this.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
		
		// Captured as final locals so the Runnable can read them on the GL thread.
		final String version = pi.versionName;
		final int code = pi.versionCode;
		
		// queueEvent runs nativeGetVersion on the renderer thread rather than on the UI thread
		// that calls this method.
		mGLSurfaceView.queueEvent(new Runnable(){
			public void run(){
				nativeGetVersion(version, code, getPackageName());
			}
		});
    }
    
	private void initSDK(){
		// The init callback only logs; the same logout callback object is also registered for
		// logout and the user center.
		PayManager.getInstance().init(FantasyTown.this, "YOUR_APP_KEY", mInitCallBackImp, true, 2);
		PayManager.getInstance().setLogoutCallBackImp(mLogoutCallBackImp);
	}
    
	private void initGame() {
		
    	// Without a connection the game cannot start: the exit-only dialog is shown and version
    	// info is never sent to native code.
    	if (!GameUtil.getInstance().isConnectingToInternet(this)) {
			Resources res = getResources();
			showDialog(res.getString(R.string.PROMPT), "没有网络连接，请检查网络后再运行游戏"
					,res.getString(R.string.OK), "", true);
		} else {
			try {
				initGameInfo();
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package entry is only printed, leaving native code without version
				// info.
				e.printStackTrace();
			}
		}
	}
	
    private void loginPage() {    	
    	PayManager.getInstance().login(this, mLoginCallBackImp);
	}
	
	private void logoutSDK() {
		PayManager.getInstance().logout(mLogoutCallBackImp);
	}
	
    private void buyIgnot(String gateId, String cpServerId, String cpProductId, float price, float zimiPrice, int amount) {
    	
        // Of the purchase arguments only gateId and amount reach the SDK; the server and role come
        // from the last player-info message.
        PayManager.getInstance().rechargeByQuota(this, serverID, role, gateId, "", amount, mRechargeCallBackImp);
        
    }
	
    private void sendPlayerInfo(String[] args) {
    	// Expects at least four elements, index 0 the server and index 3 the role; a shorter array
    	// throws on the UI thread.
    	serverID = args[0];
  		role = args[3];
        PayManager.getInstance().sendServerStatics(this,serverID);
    }
	
    private void intoCenter() {
    	PayManager.getInstance().enterUserCenter(this, mLogoutCallBackImp);
        
	}
    
    /**
     * This and the following static methods post to sHandler, so callers on any thread get the
     * work done on the UI thread.
     */
    public static void startLoginViewMSG(){
    	Message msg = new Message();
		msg.what = MSG_TYPE_LOGIN_PAGE;
		sHandler.sendMessage(msg);
    }
    
    public static void startSDKInitMSG() {
    	Message msg = new Message();
		msg.what = MSG_TYPE_SDK_INIT;
		sHandler.sendMessage(msg);
    }
    
    public static void logoutMSG() {
    	Message msg = new Message();
		msg.what = MSG_TYPE_LOGOUT;
		sHandler.sendMessage(msg);
    }
    
    public static void buyIgnotMSG(String gateId, String cpServerId, String cpProductId, float price, float zimiPrice, int amount) {
    	Message msg = new Message();
		msg.what = MSG_TYPE_BUY_IGNOT;
		// Numbers are converted with String.valueOf so the whole payload fits one String array in
		// msg.obj.
		msg.obj = new String[]{gateId, cpServerId, cpProductId, String.valueOf(price),
				String.valueOf(zimiPrice), String.valueOf(amount)};
		sHandler.sendMessage(msg);
    }
    
    public static void startToUnzip(String value) {
    	// Unlike the other static entry points, this calls CopyFile directly on the caller's
    	// thread instead of posting MSG_TYPE_START_UNZIP.
    	activity.getCopyFile().unZipBySDCard(value);
    }
    
    public static void enter91PlatformMSG() {
    	Message msg = new Message();
		msg.what = MSG_TYPE_ENTER_CENTER;
		sHandler.sendMessage(msg);
    }
    
 // 玩家信息：str[0] 为区服，str[3] 为角色
 	public static void sendPlayerMSG(String[] str) {
  		Message msg = new Message();
  		msg.what = MSG_TYPE_PLAYER_INFO;
  		msg.obj = str;
  		sHandler.sendMessage(msg);
  	}

	@Override
	public void copyFileFinish(int value) {
		// Posts the result so nativeCopyFinish is called on the UI thread via the handler.
		Message msg = new Message();
        msg.what = MSG_TYPE_COPY_DONE;
        msg.arg1 = value;
        sHandler.sendMessage(msg);
		
	}

	@Override
	public void noSDCard() {
		// Builds the dialog directly on the calling thread, unlike notEnoughSize and unZipFail,
		// which post through the handler.
		Resources res = getResources();
		showDialog(res.getString(R.string.PROMPT), "没有SD卡，请安装SD卡后再运行游戏" ,res.getString(R.string.OK), "", true);
	}

	@Override
	public void notEnoughSize() {
		Message msg = new Message();
        msg.what = MSG_TYPE_NOT_ENOUGH_SIZE;
        sHandler.sendMessage(msg);
		
	}

	@Override
	public void beginToCopy() {
		Message msg = new Message();
        msg.what = MSG_TYPE_BEGIN_COPY;
        sHandler.sendMessage(msg);
		
	}

	@Override
	public void unZipFail() {
		Message msg = new Message();
        msg.what = MSG_TYPE_UNZIP_FAIL;
        sHandler.sendMessage(msg);
	}

	@Override
	public void unZipSDCardFileFinish() {
		// Called directly, not posted, so native code is notified on whatever thread CopyFile
		// reports from.
		nativeUnZipDataFinish();
	}
	
	public static void onEventMSG(String eventId, String label) {
		Message msg = new Message();
        msg.what = MSG_TYPE_UMENG_EVENT;
        // Label and event id ride in one array and are passed to Umeng's event counter in the
        // handler.
        msg.obj = new String[]{eventId, label};
        sHandler.sendMessage(msg);
	}
	
	/********************* sdk实现 **********************/
	
	private InitCallBack mInitCallBackImp = new InitCallBack() {

		@Override
		public void initSuccess(String userName, String userToken) {
			Log.d("init", userName+userToken);
			
		}

		@Override
		public void initFaile(String msg) {
			Log.d("initFaile", msg);
		}
	};
	
	private LoginCallBack mLoginCallBackImp = new LoginCallBack() {

		@Override
		public void loginSuccess(UserAccount account) {
			// The uid is prefixed with a fixed literal before being sent with the session token,
			// so native code gets e.g. the prefix followed by 1234 for uid 1234.
			nativeLoginSuccess("37wan+" + account.getUserUid(), account.getSession());
		}

		@Override
		public void loginFaile(String msg) {
			Toast.makeText(FantasyTown.this, msg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void backKey(String msg) {
			
		}
	};
	
	private RechargeCallBack mRechargeCallBackImp = new RechargeCallBack() {

		@Override
		public void rechargeSuccess(UserAccount account) {
			String user = account.getUserName();
			int time = account.getUnixTime();
			int uid = account.getUserUid();
			// Account details are only logged; native code is told of the payment through
			// nativePaySuccess with no arguments.
			String info = "name=" +user + ",time=" + time + ",uid=" + uid;
			Log.d("accout", info );
			Toast.makeText(FantasyTown.this, "充值成功", Toast.LENGTH_SHORT).show();
			nativePaySuccess();
		}

		@Override
		public void rechargeFaile(String msg) {
			Toast.makeText(FantasyTown.this, "充值失败", Toast.LENGTH_SHORT).show();
			}

		@Override
		public void backKey(String msg) {
			
		}
	};
	
	private LogoutCallBack mLogoutCallBackImp = new LogoutCallBack() {

		@Override
		public void logoutCallBack() {
			//注销回调
		}
	};
}
