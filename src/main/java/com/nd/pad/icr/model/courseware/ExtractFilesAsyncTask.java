/*
 * Unpacks a downloaded courseware archive into the H5 directory for a courseware key on an
 * AsyncTask worker thread, and reports start, finish or failure through an optional callback.
 * Callers pass the archive path and then the key to execute. doInBackground creates the target
 * directory when needed and calls extractFiles, which wraps FileUtils.extractFiles and turns
 * unexpected exceptions into CAN_NOT_EXTRACT_FILE. It can then move the blank page, and it records
 * the outcome in a ResultKey keyed by the archive path. All callbacks fire from doInBackground, so
 * they run on the worker thread, not the UI thread.
 */
package com.nd.pad.icr.model.courseware;

import android.os.AsyncTask;

import com.nd.pad.icr.exception.ErrorCode;
import com.nd.pad.icr.exception.IcrException;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.AbstractFileExtractCallback;
import com.nd.pad.icr.utils.CoursewarePathUtil;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IExtractCallback;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.io.IOException;

public class ExtractFilesAsyncTask extends AsyncTask<String, Void, ExtractFilesAsyncTask.ResultKey>
{
	/**
	 * Log categories attached to the messages written in doInBackground and extractFiles.
	 */
	private static final LogTag[] TAG =
		{ LogTag.CLASS_ACTIVITY, LogTag.COURSEWARE_BATCH_RECEIVE, LogTag.COURSEWARE_EXTRACT };

	private static final int READ_BUF_SIZE = 1024;

	/**
	 * May be null; every use in doInBackground is guarded, so the task also runs with no listener.
	 */
	private AbstractFileExtractCallback mExtractFilesCallBack;

	/**
	 * Handed back unchanged to every callback; it stays null when the first or third constructor
	 * is used.
	 */
	private Object mExtraData;

	/**
	 * Only set by the third constructor; when true, CoursewarePathUtil.moveBlankPageToPages runs
	 * after extraction.
	 */
	private boolean mCopyBlankxml = false;

	/**
	 * 指定要最大复查的次数
	 */
	private static final int MAX_CHECK_COUNT = 10;

	/**
	 * 指定每次复查之间的休眠时间
	 */
	private static final int SLEEP_TIME = 1000;

	public ExtractFilesAsyncTask(AbstractFileExtractCallback dialogDismiss)
	{
		mExtractFilesCallBack = dialogDismiss;
	}

	public ExtractFilesAsyncTask(AbstractFileExtractCallback dialogDismiss, Object extraData)
	{
		mExtractFilesCallBack = dialogDismiss;
		mExtraData = extraData;
	}

	public ExtractFilesAsyncTask(boolean copyBlankxml, AbstractFileExtractCallback extractFilesCallBack)
	{
		mCopyBlankxml = copyBlankxml;
		mExtractFilesCallBack = extractFilesCallBack;
	}	

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
	}

	/**
	 * Reads param[0] before checking the length, so at least one parameter is required.
	 * onExtractStart fires before the key check, so a call with only a path gets a start
	 * notification and then no finish or fail callback.
	 */
	@Override
	protected final ResultKey doInBackground(String... param)
	{
		if (mExtractFilesCallBack != null)
		{
			mExtractFilesCallBack.onExtractStart(mExtraData);
		}
		String path = param[0];
		ResultKey resultKey = new ResultKey();
		resultKey.setKey(path);
		String coursewarekey = null;
		// With one parameter, the task returns a failed result carrying INVALID_PARAMETER without
		// calling onFail.
		if (param.length < 2)
		{
			LogUtils.e(TAG, "解压需要课件Key!");
			resultKey.setResult(false);
			resultKey.setException(new IcrException(ErrorCode.INVALID_PARAMETER, new Exception()));
			return resultKey;
		} 
		else
		{
			coursewarekey = param[1];
			String coursewareH5FullPath = CoursewarePathUtil.getH5CoursewareDir(coursewarekey);
			File h5CoursewareDir;
			try
			{
				h5CoursewareDir = new File(coursewareH5FullPath);
				if (!h5CoursewareDir.exists())
				{
					LogUtils.d(TAG, "创建h5文件夹下对应课件文件夹");
					// An IOException from here goes to the outer catch, which reports
					// CAN_NOT_CREATE_DIRECTORY.
					FileUtils.createDir(coursewareH5FullPath);
				}

				Boolean result = false;
				IcrException excep = null;
				try
				{
					// The callback is forwarded so FileUtils can report to it during extraction;
					// an IcrException skips the blank-page step.
					result = extractFiles(path, coursewareH5FullPath, mExtractFilesCallBack);
					// This runs whenever extractFiles returns normally, even when it returned
					// false.
					if (mCopyBlankxml)
					{
						if (coursewarekey != null)
						{
							CoursewarePathUtil.moveBlankPageToPages(coursewarekey);
						}
						else
						{
							LogUtils.d(TAG, "getSessionContext is null!");
						}
					}
				}
				catch (IcrException e)
				{
					LogUtils.e("ExtractFiles error ", e);
					excep = e;
					result = false;
				}
				// If extractFiles returned false without throwing, excep is still null, so onFail
				// receives a null exception.
				resultKey.setResult(result);
				resultKey.setException(excep);

				if (mExtractFilesCallBack != null)
				{
					if (resultKey.getResult())
					{
						mExtractFilesCallBack.onExtractFinish(resultKey.getKey(), mExtraData);
					}
					else
					{
						mExtractFilesCallBack.onFail(resultKey.getException(), resultKey.getKey(), mExtraData);
					}
				}
			}
			catch (IOException e)
			{
				LogUtils.e("创建文件夹失败：" + coursewareH5FullPath, e);
				resultKey.setResult(false);
				resultKey.setException(new IcrException(ErrorCode.CAN_NOT_CREATE_DIRECTORY, e));
				if (mExtractFilesCallBack != null)
				{
					mExtractFilesCallBack.onFail(resultKey.getException(), resultKey.getKey(), mExtraData);
				}
				return resultKey;
			}
		}
		return resultKey;
	}

	@Override
	protected final void onPostExecute(ResultKey result)
	{
		super.onPostExecute(result);
	}
	
	/**
	 * Outcome of one run: success flag, archive path as key, and the failure cause. Its private
	 * constructor means only this task creates instances.
	 */
	public static final class ResultKey
	{
		private Boolean result;
		private String key;
		private IcrException exception;

		private ResultKey()
		{
		}

		public Boolean getResult()
		{
			return result;
		}

		public void setResult(Boolean result)
		{
			this.result = result;
		}

		public String getKey()
		{
			return key;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		public IcrException getException()
		{
			return exception;
		}

		public void setException(IcrException exception)
		{
			this.exception = exception;
		}
	}

	/**
	 * <p>Description:查看Index.html是否存在 </p>
	 * @param path 课件存储的本地目录
	 * @return Index.html文件是否存在
	 */
	private static boolean checkIndexHtmlExist(String path)
	{
		int time = 0;																		// 复查的次数
		File indexFile = new File(path, "index.html");										// 获取Index.html文件
		boolean indexHtmlIsExist = true;	
		
		// When index.html is missing, the loop sleeps SLEEP_TIME ms before each recheck, up to
		// MAX_CHECK_COUNT times, so the worst wait is about 10 s. An interrupted sleep ends the
		// loop early.
		if (false == indexFile.exists())													// 检查Index.html是否存在
		{
			try
			{
				do
				{
					LogUtils.e("Index.html doesn't exist");									// 写log显示Index.html文件不存在
					Thread.sleep(SLEEP_TIME);												// 休眠若干毫秒
					time++;																	// 复查次数递增
					if (indexFile.exists())													// 检查Index.html是否存在
					{
						LogUtils.e("Index.html exist");
						break;
					}
				} while (time < MAX_CHECK_COUNT);
			}
			catch (Exception e)
			{
				LogUtils.e("Index.html sleep check failed\n", e);
			}	
			// This final check decides the result, including when the loop was cut short by an
			// exception.
			indexHtmlIsExist = indexFile.exists();												// 检查Index.html是否存在	
			LogUtils.e("Index.html check result = " + indexHtmlIsExist);
		}
		
		return indexHtmlIsExist;
	}

	/**
	 * <p>Description: 解包指定目录下的icplayer.zip文件</p>
	 * @param path 课件存储的本地目录
	 * @return 解包指定路径下的icplayer.zip文件是否成功
	 * @throws IcrException - 解包过程中出现异常
	 */
	private static boolean extractIcplayerZip(String path) throws IcrException
	{
		// Returns true when no icplayer.zip exists, since there is nothing to unpack.
		boolean result = true;
		
		// 获取icplayer.zip文件所在的路径
		File icplayerFile = new File(path, "icplayer.zip");
		// 仅当icplayer.zip存在时才对其进行解包
		if (false == icplayerFile.exists())
		{
			return result;
		}
		
		// 先将icplayer.zip解包到临时文件夹ic_temp中，
		// 再将这个文件夹里面的全部内容都向上移动一级
		File zipDir = new File(path, "ic_temp");
		// 对icplayer.zip进行解包
		result = FileUtils.extractFiles(icplayerFile.getAbsolutePath(), "", zipDir.getAbsolutePath());
		// 检查解包后的文件夹是否存在，以及是否是一个文件夹
		if ((true == result) && zipDir.exists() && zipDir.isDirectory())
		{
			// 获取解包文件文件夹下的子目录
			File[] curDirs = zipDir.listFiles();
			// listFiles returns null when the path cannot be listed; then no moves happen and
			// result stays true.
			if (null != curDirs)
			{
				// 遍历解包文件文件夹下的子目录，顺序将所有文件移动到其父文件夹中
				for (File file : curDirs)
				{
					// result is true on entry, so this equals the renameTo outcome. The loop stops
					// at the first failed move and leaves the remaining entries in ic_temp.
					result = result & file.renameTo(new File(path, file.getName()));
					if (false == result)
					{
						LogUtils.e("Move " + file.getName() + " upward failed.");
						break;
					}
				}
			} 
			else	// 如果icplayer.zip解压缩后路径是空的（空的文件夹），提示一条log
			{
				LogUtils.e("icplayer.zip don't contain any files!");
			}
			
			// index.html is only checked after all moves succeeded, including the case with
			// nothing to move.
			if (true == result)
			{
				// 检查index.html是否存在
				result = checkIndexHtmlExist(path);
			}
		}
		return result;
	}

	/**
	 * Rethrows IcrException unchanged so its error code survives; any other exception becomes
	 * CAN_NOT_EXTRACT_FILE.
	 */
	private static boolean extractFiles(String finalDownloadPath, String destinationPath, IExtractCallback mCallback) throws IcrException
	{
		try
		{
			LogUtils.d(TAG, "before extractFiles; path:" + destinationPath + " ; zip:" + finalDownloadPath);
			return FileUtils.extractFiles(finalDownloadPath, "", destinationPath, mCallback);
		}
		catch (IcrException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LogUtils.e("ExtractFiles error ", e);
			throw new IcrException(ErrorCode.CAN_NOT_EXTRACT_FILE, e);
		}
	}

	/**
	 * <p>
	 * Description:配置课件资源文件解压路径头
	 * </p>
	 * 
	 * @param downloadPath 下载文件的路径
	 * @return 解压路径，无法取得文件名时为null
	 */

	public static String getExtractPath(String downloadPath)
	{
		// When FileUtils gives no name, null is returned instead of a path; otherwise the name
		// becomes a subfolder of PathConf.COURSEWARE_DIR.
		String folderName = FileUtils.getFileNameWithoutEx(downloadPath);
		if (folderName == null)
		{
			return null;
		} 
		else
		{
			return PathConf.COURSEWARE_DIR + File.separator + folderName;
		}
	}
}
