/*
 * Turns handwriting stroke files into PNG images for a popular-vote screen and reports where they
 * were saved. create inflates a layout off screen and keeps its handwriting canvas. On a
 * savePopularVotePic event, onReceive parses the JSON request, clears the output folder, renders
 * each track's stroke file on that canvas, optionally merges it with a background picture, and
 * saves it. Saved paths, with each track's index and user name, go back as getPopularVotePicURL.
 * That reply is sent only if setProcessor was called.
 */
package com.nd.pad.iclassroom.popularvote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.nd.pad.iclassroom.popularvote.entity.BackgroundInfo;
import com.nd.pad.iclassroom.popularvote.entity.PopularVoteData;
import com.nd.pad.iclassroom.popularvote.entity.PopularVoteImage;
import com.nd.pad.iclassroom.popularvote.entity.TrackInfo;
import com.nd.pad.iclassroom.popularvote.util.LogUtils;
import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PopularVoteStudentPresenter implements IPresenter {
	private static final String POPULAR_VOTE = "popularvote";
	private SmartHandWriting handCanvas;
	private IProcessor processor;
	private View view;

	@Override
	public void create(ViewGroup viewGroup, String templateUri) {
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		// Inflated with no parent and never added to viewGroup; the group only supplies the
		// Context.
		view = inflater.inflate(R.layout.popularvote_main, null);
		// Off screen: laid out at the canvas's own size, so it can render the strokes.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        this.handCanvas = (SmartHandWriting) view.findViewById(R.id.writer_canvas);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void setVisibility(boolean visible) {

	}

	@Override
	public void onReceive(String eventName, String message) {
		LogUtils.i(POPULAR_VOTE, eventName + ":" + message);
		// Any other event name is only logged.
		if (eventName.equals("savePopularVotePic")) {
			List<PopularVoteImage> list = new ArrayList<PopularVoteImage>();
			// 解析投票数据
			PopularVoteData data = JSON.parseObject(message,
					PopularVoteData.class);
			BackgroundInfo background = data.getBackground();
			List<TrackInfo> trackInfos = data.getTracks();

			// Clears images from earlier requests, so the folder holds only this request's output
			// once saving ends.
			deleteFile(new File("/sdcard/PopularVote/"));
			for (TrackInfo info : trackInfos) {
				// 从设置的路径中获取文件内容
				File file = new File(info.getUrl());
				byte[] buffer = null;
				try {
					InputStream instream = new FileInputStream(file);
					if (instream != null) {
						// The buffer is sized by available(). A short read is logged, but the
						// partly filled buffer is still parsed.
						int length = instream.available();
						buffer = new byte[length];
						// 将文件内容都读取到Buffer中
						int readBytes = instream.read(buffer);
						instream.close();
						if (readBytes != length) {
							LogUtils.e(POPULAR_VOTE, "读取文件内容不对");
						}
					}
				} catch (FileNotFoundException e) {
					LogUtils.e(POPULAR_VOTE, "文件找不到" + info.getUrl());
					// A missing or unreadable stroke file skips that track, leaving it out of the
					// reply list instead of failing the whole request.
					continue;
				} catch (IOException e) {
					LogUtils.e(POPULAR_VOTE, e.getMessage());
					continue;
				}

				// 先解析
                long begin = SystemClock.currentThreadTimeMillis();
				// The same canvas renders every track, one after another.
				handCanvas.parseStrokeData(buffer);
                // 再转为位图
                Bitmap customBitMap = handCanvas.drawPageToBitmap(Color.WHITE);
                Bitmap finalCustomBitmap = null;
                // currentThreadTimeMillis counts this thread's CPU time, so the logged cost leaves
                // out time spent waiting.
                long end = SystemClock.currentThreadTimeMillis();
                LogUtils.d(String.format("Get bitmap cost time:%d", (end-begin)));
                // An empty background url counts as no background. Type 0 and 1 hand both bitmaps
                // to the canvas's merge helpers, and 2 places the background by the given insets.
                // Any other value keeps the plain strokes.
                if (background != null && !background.getUrl().equals("")) { // 使用背景的
                    Bitmap imgBgBitmap = BitmapFactory.decodeFile(background.getUrl());
                    switch (background.getType()) {
                        case 0:
                            finalCustomBitmap = handCanvas.getMergeBmpBgByStretch(
                                    imgBgBitmap, customBitMap);
                            break;
                        case 1:
                            finalCustomBitmap = handCanvas.getMergeBmpBgByRepeat(
                                    imgBgBitmap, customBitMap);
                            break;
                        case 2:
                            finalCustomBitmap = getMergeBmpBgByLocation(
                                    imgBgBitmap, customBitMap, background.getLeft(), background.getTop(), background.getRight(),
                                    background.getBottom(), background.getWriter_width(), background.getWriter_height());
                            break;
                        default:
                            finalCustomBitmap = customBitMap;
                            break;
                    }
                } else { // 不使用背景的
                    finalCustomBitmap = customBitMap;
                }
                PopularVoteImage vii = new PopularVoteImage();
                begin = SystemClock.currentThreadTimeMillis();
                // If saveBitmap cannot open the file it returns null, and that null is stored as
                // the image url.
                vii.setImgUrl(saveBitmap(finalCustomBitmap));
                end = SystemClock.currentThreadTimeMillis();
                LogUtils.d(String.format("Save file cost time:%d", (end-begin)));
                vii.setIndex(info.getIndex());
                vii.setUserName(info.getUserName());
                list.add(vii);
			}
            if (processor != null) {
                processor.sendMessage("getPopularVotePicURL", JSON.toJSONString(list));
            }
		}
	}

    /**
     * Writes the bitmap as a PNG named by the current time in milliseconds under
     * /sdcard/PopularVote/, creating the folder if needed, and returns its absolute path. PNG is
     * lossless, so the quality value 50 does not change the output.
     */
    private String saveBitmap(Bitmap mBitmap) {
        long bitName = new Date().getTime();
        File f = new File("/sdcard/PopularVote/" + bitName + ".png");
        File dir = new File("/sdcard/PopularVote/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // A failure here is only logged. The FileOutputStream below still tries to create the
            // file and makes this method return null if it cannot.
            f.createNewFile();
        } catch (IOException e) {
            LogUtils.e(POPULAR_VOTE, "在保存图片时出错：" + e.toString());
        }
        OutputStream fOut = null;
        try {
            fOut = new BufferedOutputStream(new FileOutputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

	// 递归删除文件或目录
	private void deleteFile(File file) {
		// Children are removed first because File.delete fails on a non-empty directory. A missing
		// path only logs a warning.
		if (!file.exists()) {
			LogUtils.w(POPULAR_VOTE, "文件不存在！" + "\n");
			return;
		} else {
			if (file.isFile()) {
                file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
                file.delete();
			}
		}
	}

	private Bitmap getMergeBmpBgByLocation(Bitmap srcBitmap, Bitmap desBitmap,
			int left, int top, int right, int bottom, int location_width,
			int location_height) {

		// The output is location_width by location_height. The background is stretched into a
		// rectangle inset by left and top from the top-left corner and by right and bottom from
		// the far edges, then the strokes are drawn over it at 0,0. For example, 800x600 with
		// insets 10, 20, 30, 40 puts the background in Rect(10, 20, 770, 560).
		Bitmap bitmap = Bitmap.createBitmap(location_width, location_height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(srcBitmap, null, new Rect(left, top, location_width
				- right, location_height - bottom), null);
		canvas.drawBitmap(desBitmap, 0, 0, null);
		return bitmap;
	}

	@Override
	public void setProcessor(IProcessor iProcessor) {
		this.processor = iProcessor;
	}
}
