/*
 * Extracts zipped game data, either from the APK assets or from a zip file on external storage,
 * into the app's folder under Android/data, each run on its own background thread. startToUnZip
 * checks isNeedToCopy, which compares a per-flag JSON record in SharedPreferences with the
 * installed versionCode. It then extracts data.zip or a.zip and writes the record, so the same
 * version is not extracted twice. unZip streams each entry through entryFile, which rejects paths
 * that leave the target folder, and reports percent progress against DATA_SIZE to the listener.
 */
package com.welririx.fantasyTown;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyFile {
	/**
	 * Expected total of uncompressed bytes. Progress is the bytes written divided by this, so the
	 * percentages match only an archive of this size.
	 */
	public static final int DATA_SIZE = 140694356;
	/**
	 * Flag values for startToUnZip: DATA_COPY selects data.zip, and any other value selects a.zip.
	 */
	public static final int DATA_COPY=1;
	public static final int OTHER_COPY=2;
	private static final String IS_COPY_FINISH = "IsCopyFinish";
	private static final String VERSION_NAME = "VersionName";
	private static final String SAVE_JSON_NAME = "SaveJsonName";
	
	private Context mContext = null;
	private CopyFileFinishListener mCopyFileFinish = null;
	
	/**
	 * Every listener method except noSDCard is called from the background threads started here, so
	 * implementations must move any UI work to the main thread themselves.
	 */
	public interface CopyFileFinishListener {
		public void copyFileFinish(int progress);
		public void unZipSDCardFileFinish();
		public void unZipFail();
		public void notEnoughSize();
		public void noSDCard();
		public void beginToCopy();
	}
	
	CopyFile(Context context, CopyFileFinishListener copyFileFinish) {
		mContext = context;
		mCopyFileFinish = copyFileFinish;
	};
	
	/**
	 * Returns an empty string when external storage is not mounted, which startToUnZip treats as
	 * no SD card. Otherwise it returns the external root plus /Android/data/ plus the package
	 * name.
	 */
	private String getStorageSavePath() {
		boolean sdCardExist = Environment.getExternalStorageState() 
                .equals(Environment.MEDIA_MOUNTED);
		
		
		 if (!sdCardExist) {
			 return "";
		 } else {
			ApplicationInfo appInfo = mContext.getApplicationInfo();
			return Environment.getExternalStorageDirectory().toString() + 
					"/Android/data/" + appInfo.packageName;
		 }
		
	}
	
	static int sFinishCount = 0;
	public void startToUnZip(int dataFlag) {
		final String sdCardPath = getStorageSavePath();
		if (sdCardPath.equals("")) {
			mCopyFileFinish.noSDCard();
			return;
		}
		// One preference key per flag, for example SaveJsonName1 for DATA_COPY, so the two
		// archives are tracked separately.
		final String SAVE_NAME = SAVE_JSON_NAME + dataFlag;
		new Thread(new Runnable() {
			public void run() {
				try {
					PackageInfo packageInfo = mContext.getPackageManager().
							getPackageInfo(mContext.getPackageName(), 0);
					SharedPreferences sharedPreferences = 
							mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
					// When the data is already current, the thread ends here and no listener
					// callback fires.
					if (isNeedToCopy(dataFlag, mContext)) {
						InputStream inputStream = null;
						// Stops before any asset is opened when GameUtil reports a free size below
						// 200.
						if (GameUtil.getInstance().getSDFreeSize() < 200) {
							mCopyFileFinish.notEnoughSize();
							return;
						}
						if (dataFlag==DATA_COPY) {
							inputStream = mContext.getAssets().open("data.zip");
							unZip(inputStream, sdCardPath);
						} else {
							inputStream = mContext.getAssets().open("a.zip");
							// Only the a.zip path announces beginToCopy before extraction.
							mCopyFileFinish.beginToCopy();
							unZip(inputStream, sdCardPath);
						}
						
						// Written only after unZip returns without throwing, so a failed or
						// interrupted run is tried again next time.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(IS_COPY_FINISH, true);
						jsonObject.put(VERSION_NAME, packageInfo.versionCode); 
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(SAVE_NAME, jsonObject.toString());
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					mCopyFileFinish.unZipFail();
				}
			};
		}).start();
	}
	
	public static boolean isNeedToCopy(int dataFlag, Context context) {
		boolean isNeedToCopy = true;
		final String SAVE_NAME = SAVE_JSON_NAME + dataFlag;
		try {
			PackageInfo packageInfo = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0);
			SharedPreferences sharedPreferences = 
							context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			// Used before the first finished copy, and it makes the result true.
			String defaultJsonStr = " {\"IsCopyFinish\":false,\"VersionName\":0}";
			String jsonStr = sharedPreferences.getString(SAVE_NAME, defaultJsonStr);
			JSONObject jsonObject = new JSONObject(jsonStr);
			int versionCode = jsonObject.getInt(VERSION_NAME);
			boolean isCopyFinish = jsonObject.getBoolean(IS_COPY_FINISH);
			
			// True when no copy has finished or the stored version differs, for example stored 5
			// and installed 6. On a lookup or JSON error the initial true stands.
			isNeedToCopy = !isCopyFinish || 
					versionCode != packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isNeedToCopy;
	}
	
	/**
	 * SDCard解压
	 * @param filePath
	 */
	public void unZipBySDCard(String filePath) {
		if (filePath=="") {
			return ;
		}
		final File file=new File(filePath);
		// A missing file is logged and the method returns without any listener callback.
		if(!file.exists()) {
			Log.d("FantasyTown", "文件不存在:" + filePath);
			return ;
		}
		
		final String sdCardPath = getStorageSavePath();
		new Thread(new Runnable() {
			public void run() {
				try {
					String resDirPath = sdCardPath + "/";
					InputStream inputStream = new FileInputStream(file);
					unZip(inputStream, resDirPath);
					// Called after unZip has already reported 100, so listeners receive both.
					mCopyFileFinish.unZipSDCardFileFinish();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mCopyFileFinish.unZipFail();
				} catch (IOException e) {
					e.printStackTrace();
					mCopyFileFinish.unZipFail();
				}
			};
		}).start();
	}
	private void unZip(InputStream inputStream, String outputDirectory) throws IOException {
		File outDir = new File(outputDirectory);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		try {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			// One 1 MB buffer is reused for every entry.
			byte[] buffer = new byte[1024*1024]; //下面处理，每1M处理一次
			long completedCount = 0;
			// tempRate lives across all entries, so progress adds up over the whole archive rather
			// than per file.
			for(int tempRate = 0; zipEntry != null; zipEntry=zipInputStream.getNextEntry()) {
				if(zipEntry.isDirectory()) {
					File file = entryFile(outDir, outputDirectory + File.separator + zipEntry.getName());
					file.mkdir();
				} else {
					File file = entryFile(outDir, outputDirectory + File.separator + zipEntry.getName());
					// Only createNewFile is called here, so the parent folder must already exist,
					// for example from an earlier directory entry.
					file.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					try {
						int count = 0;
						while ((count = zipInputStream.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, count);
							completedCount += count;
							// Uses long arithmetic, so 100 times the byte count does not overflow;
							// for example, 70347178 bytes written gives 50.
							long curRate = 100*completedCount / DATA_SIZE;
							// Reports only when the whole percent changes and while the last
							// reported value is below 100.
							if (curRate != tempRate && tempRate < 100) {
								tempRate = (int) curRate;
								mCopyFileFinish.copyFileFinish(tempRate);
							}
						}
					} finally {
						fileOutputStream.close();
					}
				}
			}
		} finally {
			zipInputStream.close();
		}
		// Always reports 100 at the end, even when the loop stopped at a lower percent because the
		// archive is smaller than DATA_SIZE.
		mCopyFileFinish.copyFileFinish(100);
	}

	/**
	 * Resolves both paths canonically and requires the entry to be the target folder or inside it.
	 * For target /d, an entry ../x resolves to /x and throws IOException, which ends the whole
	 * extraction.
	 */
	private static File entryFile(File outDir, String entryPath) throws IOException {
		File file = new File(entryPath);
		String base = outDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /data2 from matching the base /data.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + entryPath);
		}
		return file;
	}
}
