/*
 * Static helpers for the app update flow: network checks, local paths for a downloaded full APK or
 * patch, size and MD5 checks on files, and merging an incremental patch into a new APK. patch()
 * ties most of them together. It finds the patch through getLocalPatchFromVersion and checks it
 * with getFileMD5 and isMd5Match. It then copies the installed APK next to the patch, applies the
 * patch into the path from getLocalPathFromVersion, and checks the result against the full
 * checksum. Download metadata goes into the default shared preferences under five fixed keys;
 * getSaveVersionInfo reads it back and isInstallApk compares it with a fresh VersionInfo. The
 * remaining methods schedule, start or stop ApkUpdateCheckService, or send broadcasts carrying an
 * enable flag or an in-class flag.
 */
package com.nd.pad.icr.service.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.SharedPreferencePersister;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.sdp.android.increment.AppFactoryApplyPatch;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.datatransfer.utils.FileUtils;
import com.nd.smartcan.frame.update.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * Final with a private constructor, so it is used only through its static members.
 */
public final class UpdateUtil
{
    /**
     * The get-enable action is broadcast with no extras; the set-enable and callback actions carry
     * a boolean under KEY_UPDATE_ENABLE.
     */
    public static final String ACTION_UPDATE_GET_ENABLE = "com.nd.pad.icr.service.update.get_enable";
    public static final String ACTION_UPDATE_SET_ENABLE = "com.nd.pad.icr.service.update.set_enable";
    public static final String ACTION_UPDATE_ENABLE_CALLBACK = "com.nd.pad.icr.service.update.enable_callback";
    
    public static final String KEY_UPDATE_ENABLE = "update_enable";
    /**
     * Used both as the broadcast action and as the extra key for the boolean in
     * sendBroadcastForUpdateService.
     */
    public static final String IS_IN_CLASS = "com.nd.pad.icr.service.update.Class";
    
    public static final String ACTION_UPDATE_CHECK = "com.nd.pad.icr.service.update.CHECK";
    public static final String ACTION_UPDATE_CHECK_NOW = "com.nd.pad.icr.service.update.CHECK_NOW";
    public static final String ACTION_UPDATE_CHECK_APP = "com.nd.pad.icr.service.update.CHECK_APP";
    public static final String EXTRA_VERSION_INFO = ".EXTRA_VERSION_INFO";
    
    private static final String TAG = "Md5";
    
    
    /**
     * Hex radix used to render the digest; with it a 128-bit MD5 is exactly DEFAULT_MD5_LENGTH
     * characters.
     */
    private static final int DEFAULT_RADIX = 16;
    
    /**
     * Width that both isMd5Match and getFileMD5 left-pad with zeros, because BigInteger drops
     * leading zero digits.
     */
    private static final int DEFAULT_MD5_LENGTH = 32;
    
    /**
     * Chunk size in bytes for each read while hashing a file.
     */
    private static final int DEFAULT_LENGTH = 1024;
    
    /**
     * Every log call in this class passes this pair of tags, so messages appear under both the
     * update and the download categories.
     */
    private static final LogTag[] TAGD = new LogTag[] { LogTag.APP_UPDATE, LogTag.APP_UPDATE_DOWNLOAD };

    private UpdateUtil()
    {
        
    }
    
    /**
     * Returns true only when there is an active network and it reports itself available; no active
     * network gives null and so false.
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isAvailable();
    }
    
    /**
     * Asks for the Wi-Fi network type specifically, so a device on mobile data alone gets false.
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
     
        final android.net.NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }
    
    public static String getFilenameFromURL(String url)
    {
        String ret = "";
        if (TextUtils.isEmpty(url))
        {
            return ret;
        }
        
        ret = url.replace("\\", "/");
        ret = ret.toLowerCase().trim();
        int pos = ret.lastIndexOf("/");
        if (pos >= 0)
        {
            // A URL ending in a slash leaves an empty name here.
            ret = ret.substring(pos + 1);
        }
        else
        {
            // 没有路径分隔符时原样返回
            ret = url;
        }
        return ret;
    }
    
    /**
     * 判断文件是否存在
     * 
     * @param localPath
     *            本地文件路径
     * @param versionInfo
     *            服务端给出的版本信息（MD5与文件长度）
     * @return 文件存在且长度与MD5都匹配时返回true
     */
    public static boolean isFileExist(String localPath, VersionInfo versionInfo)
    {
        LogUtils.d(TAGD, "isFileExist");
        // Missing inputs or an empty server checksum fail at once, without touching the disk.
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.checksum) || TextUtils.isEmpty(localPath))
        {
            return false;
        }
        
        File file = new File(localPath);
        if (!file.exists())
        {
            // 文件不存在
            LogUtils.d(TAGD, "文件不存在");
            return false;
        }
        
        // 比较文件长度
        long lengthLong = StringUtils.toLong(versionInfo.size);
        // The size is compared in bytes before hashing, so a truncated or oversized file is
        // rejected without reading it all.
        if (file.length() != lengthLong)
        {
            // 文件长度不匹配
            LogUtils.d(TAGD, "文件长度不匹配，本地文件长度=" + file.length() + ",服务端给出的长度=" + lengthLong);
            return false;
        }
        String localMd5 = getFileMD5(file);
        LogUtils.d(TAGD, "getFileMD5");
        // Both sides are zero-padded and compared without regard to case, so server checksums in
        // upper case still match.
        return isMd5Match(localMd5, versionInfo.checksum);
    }
    
    /**
     * @param context
     *            上下文对象
     * @param vi
     *            VersionInfo
     * @return 安装包的本地保存路径
     */
    public static String getLocalPathFromVersion(Context context, VersionInfo vi)
    {
        int iPos;
        final int iBase = 0;
        String sPath = "";
        String subPath = "";
        String sType = "";
        String sName = "";
        
        if (vi == null)
        {
            return sPath;
        }
        
        // Uses the app's external files directory when it exists, else a download folder on the SD
        // path; when getSDPath returns null, sPath stays "" and the result is a bare relative file
        // name.
        File sdpath = FileUtils.getSDPath();
        if (sdpath != null)
        {
            File storageLocation = context.getExternalFilesDir(null);
            if (storageLocation != null)
            {
                sPath = storageLocation.getAbsolutePath() + "/";
            }
            else
            {
                sPath = sdpath.getAbsolutePath() + "/download/";
            }
           
        }
        
        // The name comes from the full download URL, so it is already lowercased by
        // getFilenameFromURL.
        subPath = getFilenameFromURL(vi.download_url);
        // 处理文件名
        // 分两段
        // component_V1.0_1.apk
        // component_V版本号_version_code.apk
        sType = "";
        // The name is split at the last dot: "component.apk" with version_name "1.0" and
        // version_code "1" becomes "component_V1.0_1.apk". With no dot, iPos is -1 and both parts
        // stay "", giving "_V1.0_1".
        iPos = subPath.lastIndexOf(".");
        if (iPos >= iBase)
        {
            sType = subPath.substring(iPos);
            sName = subPath.substring(iBase, iPos);
        }
        // Slashes are stripped from the version strings so they cannot add directory levels to the
        // path.
        sName = sName + "_V" + toFileNamePart(vi.version_name) + "_" + toFileNamePart(vi.version_code) + sType;
        sPath = sPath + sName;
        return sPath;
    }
    
    /**
     * Removes forward and back slashes; null is passed through, and the string concatenation in
     * the callers then writes it as "null".
     */
    private static String toFileNamePart(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("/", "").replace("\\", "");
    }
    
    /**
     * @param context
     *            上下文对象
     * @param vi
     *            VersionInfo
     * @return 补丁包的本地保存路径
     */
    public static String getLocalPatchFromVersion(Context context, VersionInfo vi)
    {
        int iPos;
        final int iBase = 0;
        String sPath = "";
        String subPath = "";
        String sType = "";
        String sName = "";
        
        if (vi == null)
        {
            return sPath;
        }
        
        File sdpath = FileUtils.getSDPath();
        if (sdpath != null)
        {
            File storageLocation = context.getExternalFilesDir(null);
            if (storageLocation != null)
            {
                sPath = storageLocation.getAbsolutePath() + "/";
            }
            else
            {
                sPath = sdpath.getAbsolutePath() + "/download/";
            }
            
        }
        
        subPath = getFilenameFromURL(vi.patch_download_url);
        // 处理文件名
        // 分两段
        // component_V1.0_1.apk
        // component_V版本号_version_code.apk
        sType = "";
        iPos = subPath.lastIndexOf(".");
        if (iPos >= iBase)
        {
            sType = subPath.substring(iPos);
            sName = subPath.substring(iBase, iPos);          
        }
        sName = sName + "_V" + toFileNamePart(vi.version_name) + "_" + toFileNamePart(vi.version_code) + sType;
        sPath = sPath + sName;
        return sPath;
    }
    
    /**
     * 合并增量包
     * @param ctx 上下文对象
     * @param info 版本信息
     * @return 合并成功后的文件路径
     */
    public static String patch(Context ctx, VersionInfo info)
    {
        File patchFile;
        File apkFile;
        File oldApkFile;
        String patch_md5;
        String apkPath;
        String ret = null;
        // Every failure below returns null, so a non-null result always names a merged APK that
        // passed the checksum check.
        if (ctx == null || info == null)
        {
            return null;
        }
        // Only a mounted external storage counts as writable; a read-only mount stops here.
        if (! isSdCanWrite())
        {
            LogUtils.w(TAGD, "sdcard can not write");
            return null;
        }
        
        // The merge runs in native code, so it is skipped when that library is unusable on the
        // device.
        if (! AppFactoryApplyPatch.canUseNative())
        {
            LogUtils.w(TAGD, "can not use AppFactoryApplyPatch!!!");
            return null;
        }
        
        String patchPath = getLocalPatchFromVersion(ctx, info);
        patchFile = new File(patchPath);
        if (! patchFile.exists())
        {
            // 补丁包不存在
            LogUtils.w(TAGD, "patch error:补丁包不存在!");
            return null;
        }
        
        patch_md5 = getFileMD5(patchFile);
        // A patch that fails the check is deleted, so a corrupt download is not retried from disk.
        if (!isMd5Match(patch_md5, info.patch_checksum))
        {
            LogUtils.w(TAGD, "patch error:补丁包Md5验证失败!");
            boolean isDelete =  patchFile.delete();
            if (!isDelete)
            {
                LogUtils.w(TAGD, "删除失败 patch :" + patchPath);
            }
            return null;
        }
        
        // The target is computed up front; later it is deleted and rewritten by applyPatch.
        apkPath = getLocalPathFromVersion(ctx, info);
        // An empty result means the own package or its APK file was not found.
        String installedApkPath = getInstalledApkPath(ctx);
        if (TextUtils.isEmpty(installedApkPath))
        {
            LogUtils.w(TAGD, "patch error: 获取系统安装包失败！");
            return null;
        }
        
        apkFile = new File(installedApkPath);
        // The installed APK is copied under its own file name into the patch's directory, so
        // applyPatch reads a local copy. Any leftover copy from an earlier run is removed first.
        oldApkFile = new File(patchFile.getParent(), apkFile.getName());
        if (oldApkFile.exists())
        {
            boolean isDelete = oldApkFile.delete();
            if (!isDelete)
            {
                LogUtils.w(TAGD, "oldApkFile 删除失败");
            }
        }
        
        try
        {
            copyFile(apkFile, oldApkFile, true);
        }
        catch (IOException e)
        {
            LogUtils.w(TAGD, "patch error: " + e.getMessage());
            return null;
        }
        
        File apkPathFile =  new File(apkPath);
        // A stale merged file is removed so the check below only sees the output of this run.
        if (apkPathFile.exists())
        {
            boolean isDelete = apkPathFile.delete();
            if (!isDelete)
            {
                LogUtils.w(TAGD, "删除失败 apkPath：" + apkPath);
            }
        }
        
        try
        {
            AppFactoryApplyPatch.applyPatch(oldApkFile.getAbsolutePath(), 
                    patchFile.getAbsolutePath(), apkPathFile.getAbsolutePath());
        }
        catch (Exception e)
        {
            // On a merge failure, both inputs are removed so the next attempt starts from a fresh
            // download.
            patchFile.delete();
            oldApkFile.delete();
            LogUtils.w(TAGD, "patch error: " + e.getMessage());
            return null;
        }
        
        // After a merge that did not throw, the patch and the copied old APK are no longer needed;
        // only the merged APK remains.
        patchFile.delete();
        oldApkFile.delete();
        
        //合并后的文件 md5验证
        String newFileMd5 = getFileMD5(apkPathFile);
        if (!isMd5Match(newFileMd5, info.checksum))
        {
            // MD5验证失败
            apkPathFile.delete();
            LogUtils.w(TAGD, "patch error: 合并包的MD5验证失败！");
        }
        else
        {
            // MD5验证通过
            LogUtils.d(TAGD, "增量包合并成功！");
            ret = apkPathFile.getAbsolutePath();           
        }

        return ret;
    }
    
    /**
     * Left-pads both values with zeros to 32 characters, then compares them without regard to
     * case. For example, a server value with a leading "0" still matches a 31-character local
     * hash. Null or empty input gives false; values longer than 32 characters are not trimmed.
     */
    public static boolean isMd5Match(String localMd5, String versionMd5)
    {
        boolean ret = false;
        if (TextUtils.isEmpty(localMd5) || TextUtils.isEmpty(versionMd5))
        {
            return ret;
        }
        // MD5不足32位的，在前补0
        while (localMd5.length() < DEFAULT_MD5_LENGTH)
        {
            localMd5 = "0" + localMd5;
        }
        while (versionMd5.length() < DEFAULT_MD5_LENGTH)
        {
            versionMd5 = "0" + versionMd5;
        }
        LogUtils.d(TAGD, "服务端MD5:" + versionMd5);
        LogUtils.d(TAGD, "本地MD5:" + localMd5);
        if (localMd5.equalsIgnoreCase(versionMd5))
        {
            // md5 匹配
            ret = true;
        }
        return ret;
    }
    
    public static boolean isSdCanWrite()
    {
        // A read-only or absent medium gives false; only the mounted state passes.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Returns the lowercase hex MD5 padded to 32 characters. It returns null when the path is not
     * a regular file or when hashing throws.
     */
    public static String getFileMD5(File file)
    {
        if (!file.isFile())
        {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[DEFAULT_LENGTH];
        int len;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            LogUtils.d(TAGD, "MessageDigest.getInstance");
            in = new FileInputStream(file);
            int avCount = in.available();
            LogUtils.d(TAGD, "build FileInputStream in.available():" + avCount);
            // Reads in DEFAULT_LENGTH chunks while available() reports remaining bytes, and stops
            // early if read returns -1.
            while (in.available() > 0)
            {
                len = in.read(buffer, 0, DEFAULT_LENGTH);
                if (len != -1)
                {
                    digest.update(buffer, 0, len);
                }
                else
                {
                    break;
                }
            }
            LogUtils.d(TAGD, "while after");
        }
        catch (Exception e)
        {
            LogUtils.e(TAGD, "计算MD5失败", e);
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    LogUtils.e(TAGD, "关闭输入流失败", e);
                }
            }
        }
        BigInteger bigInt;
        try
        {
            // Signum 1 makes BigInteger treat the digest bytes as unsigned, so a hash whose first
            // byte has the high bit set does not come out negative.
            bigInt = new BigInteger(1, digest.digest());
        }
        catch (NullPointerException e)
        {
            return null;
        }
        String content = bigInt.toString(DEFAULT_RADIX);
        // Leading zero bytes vanish in the hex text; for example, a digest starting with 0x00
        // yields 30 characters, and two zeros are prepended here.
        if (content.length() < DEFAULT_MD5_LENGTH)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < DEFAULT_MD5_LENGTH - content.length(); i++)
            {
                sb.append(0);
            }
            sb.append(content);
            content = sb.toString();
        }
        return content;
    }
    
    /**
     * Sets a repeating alarm of type 1, RTC: wall-clock time with no wakeup. It first fires one
     * interval from now and then every interval after that. The interval is in milliseconds,
     * because it is added to currentTimeMillis.
     */
    public static void startServiceUpdate(Context context)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ApkUpdateCheckService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        long now = System.currentTimeMillis();
        long checkTime = DebugUtils.getSdpUpdateCheckTime();
        long intervalMillis = checkTime;
        alarmManager.setRepeating(1, now + intervalMillis, intervalMillis, pendingIntent);
    } 
    
    /**
     * Builds an equal PendingIntent (same component, request code 0, no action), so cancel matches
     * the alarm set by startServiceUpdate.
     */
    public static void stopServiceUpdate(Context context)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ApkUpdateCheckService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
    }
    
    /**
     * Starts the check service at once with the given action, unlike the alarm, which sends no
     * action.
     */
    public static void startCheckService(Context context, String Action)
    {
        Intent intent = new Intent(context, ApkUpdateCheckService.class);
        intent.setAction(Action);
        context.startService(intent);
    }
    
    /**
     * Sends an implicit broadcast; receivers read the boolean under the same IS_IN_CLASS key as
     * the action.
     */
    public static void sendBroadcastForUpdateService(Context context, boolean isInClass)
    {
        Intent intent = new Intent();
        intent.setAction(IS_IN_CLASS);
        intent.putExtra(IS_IN_CLASS, isInClass);
        context.sendBroadcast(intent);
    }
    
    /**
     * Finds the own package among installed applications and returns its sourceDir. It returns ""
     * when the package is absent or the APK file no longer exists, and patch() treats "" as
     * failure.
     */
    public static String getInstalledApkPath(Context ctx)
    {
        String packageName = ctx.getPackageName();
        List<ApplicationInfo> listPackageInfo =
            ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        if (listPackageInfo != null)
        {
            for (ApplicationInfo packageInfo : listPackageInfo)
            {
                if (packageName.equals(packageInfo.packageName))
                {
                    String sourceDir = packageInfo.sourceDir;
                    File apkFile = new File(sourceDir);
                    if (! apkFile.exists())
                    {
                        sourceDir = "";
                    }
                    return sourceDir;
                }
            }
        }
        return "";
    }
    
    public static void copyFile(File from, File to, boolean rewrite) throws IOException
    {
        // A missing parent directory is created; if that fails, it is only logged, and opening the
        // output stream then throws.
        if (!to.getParentFile().exists())
        {
            boolean isMakeSuccess = to.getParentFile().mkdirs();
            if (!isMakeSuccess)
            {
                LogUtils.w(TAGD, "创建失败");
            }
        }
        // With rewrite false, an existing target is not deleted, but FileOutputStream still
        // truncates it before writing.
        if (to.exists() && rewrite)
        {
            boolean isDelete = to.delete();
            if (!isDelete)
            {
                LogUtils.w(TAGD, "删除失败");
            }
        }
        // The nested finally blocks close both streams even when a read or write throws; the
        // exception still reaches the caller.
        FileInputStream fromStream = new FileInputStream(from);
        try
        {
            FileOutputStream toStream = new FileOutputStream(to);
            try
            {
                byte[] tmp = new byte[4096];
                int count;
                // Copying stops when read returns 0 or -1.
                while ((count = fromStream.read(tmp)) > 0)
                {
                    toStream.write(tmp, 0, count);
                }
            }
            finally
            {
                toStream.close();
            }
        }
        finally
        {
            fromStream.close();
        }
    }

    /**
     * 保存ApkFile下载的信息到sp中
     * 
     * @param info 版本信息
     */
    public static void saveApkFileVersionInfo(VersionInfo info)
    {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();

        if (sp != null)
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("update_apk_last_download_size", info.size);
            editor.putString("update_apk_last_download_version_code", info.version_code);
            editor.putString("update_apk_last_download_version_name", info.version_name);
            editor.putString("update_apk_last_download_path", info.download_url);
            editor.putString("update_apk_last_download_md5", info.checksum);

            editor.apply();
            LogUtils.d(TAGD, "存储下载信息");
        }
    }
    
    /**
     * 验证当前安装的版本信息是否已经缓存 判断当前相信信息是否为完成版
     * 
     * @param info 版本信息
     * @return true 需要更新 false 不需要更新
     */
    public static boolean isInstallApk(VersionInfo info)
    {
        boolean isInstalled = true;
        VersionInfo saveVersionInfo = getSaveVersionInfo();
        if (saveVersionInfo != null)
        {
            boolean isEqual = true;
            String versionCode = saveVersionInfo.version_code;
            String versionName = saveVersionInfo.version_name;
            String versionSize = saveVersionInfo.size;
            String versionPath = saveVersionInfo.download_url;
            String fileMd5 = saveVersionInfo.checksum;

            if (TextUtils.isEmpty(versionCode) || TextUtils.isEmpty(versionName) || TextUtils.isEmpty(versionSize)
                || TextUtils.isEmpty(versionPath) || TextUtils.isEmpty(fileMd5))
            {
                isEqual = false;
                LogUtils.d(TAGD, "没有缓存完整版本信息");
            }
            if (isEqual)
            {
                // Equality is called on the cached value, so a null field in info simply counts as
                // a mismatch.
                if (!versionCode.equals(info.version_code))
                {
                    isEqual = false;
                }
                else if (!versionName.equals(info.version_name))
                {
                    isEqual = false;
                }
                else if (!versionSize.equals(info.size))
                {
                    isEqual = false;
                }
                else if (!versionPath.equals(info.download_url))
                {
                    isEqual = false;
                }
            }

            if (isEqual)
            {
                LogUtils.d(TAGD, "已缓存完整版本信息");
                isInstalled = false;
            }
        }

        return isInstalled;
    }
    
    /**
     * 从sp中获取info的缓存信息
     */
    public static VersionInfo getSaveVersionInfo()
    {
        VersionInfo versionInfo = null;
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        if (sp != null)
        {
            String versionCode;
            String versionName;
            String versionSize;
            String versionPath;
            String fileMD5;

            versionCode = sp.getString("update_apk_last_download_version_code", "");
            versionName = sp.getString("update_apk_last_download_version_name", "");
            versionSize = sp.getString("update_apk_last_download_size", "");
            versionPath = sp.getString("update_apk_last_download_path", "");
            fileMD5 = sp.getString("update_apk_last_download_md5", "");
            versionInfo = new VersionInfo();
            versionInfo.version_code = versionCode;
            versionInfo.version_name = versionName;
            versionInfo.size = versionSize;
            versionInfo.download_url = versionPath;
            versionInfo.checksum = fileMD5;
        }
        else
        {
            LogUtils.d(TAGD, "sp is null");
        }

        LogUtils.d(TAGD, "获取缓存的版本信息 " + versionInfo);
        return versionInfo;
    }

    /**
     * Sent with no extras; the enable state is expected back through
     * ACTION_UPDATE_ENABLE_CALLBACK.
     */
    public static void sendBroadcastGetEnable(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_GET_ENABLE);
        context.sendBroadcast(intent);
    }
    
    /**
     * Carries the requested state under KEY_UPDATE_ENABLE.
     */
    public static void sendBroadcastSetEnable(Context context, boolean isEnable)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_SET_ENABLE);
        intent.putExtra(KEY_UPDATE_ENABLE, isEnable);
        context.sendBroadcast(intent);
    }
    
    /**
     * Reports the current state under the same KEY_UPDATE_ENABLE extra used by the set request.
     */
    public static void sendBroadcastEnableCallback(Context context, boolean isEnable)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_ENABLE_CALLBACK);
        intent.putExtra(KEY_UPDATE_ENABLE, isEnable);
        context.sendBroadcast(intent);
    }
}
