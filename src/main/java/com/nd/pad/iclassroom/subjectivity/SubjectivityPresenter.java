/*
 * Runs a student answer screen with four entry panels in one layout: a handwriting canvas, a
 * camera capture with photo preview, MP3 audio recording and a text input box. onCreate must run
 * first, because it looks up every view, routes clicks to onClick, wires the two popup windows to
 * the canvas and creates the StudentService. Each saved answer is reported to that service: stroke
 * and thumbnail files, photos and audio under a fresh random UUID plus the student id, and text as
 * a string. The panels are shown and hidden through public methods that post their view changes
 * with runOnUiThread. release tears down the popups, timer, recorder and camera once, under a
 * lock.
 */
package com.nd.pad.iclassroom.subjectivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.nd.pad.iclassroom.camera.view.camera.CameraContainer;
import com.nd.pad.iclassroom.camera.view.camera.CameraView;
import com.nd.pad.iclassroom.core.BasePresenter;
import com.nd.pad.iclassroom.core.PresenterData;
import com.nd.pad.iclassroom.core.PresenterManager;
import com.nd.pad.iclassroom.subjectivity.enums.AnswerState;
import com.nd.pad.iclassroom.subjectivity.popup.ClearPopupWindow;
import com.nd.pad.iclassroom.subjectivity.popup.PenChoicePopupWindow;
import com.nd.pad.iclassroom.subjectivity.service.StudentService;
import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.icr.plugins.WritingStateListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SubjectivityPresenter extends BasePresenter implements
		View.OnClickListener {
	/**
	 * Screen size in pixels, captured in onCreate; savePhoto uses it for the full photo size and
	 * for the one-seventh thumbnail size.
	 */
	int heightPixels;
	int widthPixels;
	/**
	 * Root path handed to the camera container in onCreate.
	 */
	private static final String PHOTO_SAVE_ROOT = "test";
	/**
	 * Becomes true only at the end of release, so later release calls return at once.
	 */
	private boolean release = false;
	/**
	 * Set by the first confirm tap on the photo preview and cleared by showPhoto, so one camera
	 * session saves at most one photo even if confirm is tapped twice.
	 */
	private boolean isFinish = false;

    StudentService studentService;
	// write
	View mWriteLayout;
	ImageView mWritePenMode;
	ImageView mWriteClear;
	SmartHandWriting mWriteCanvas;
	View mWriteCanvasLayout;
	WriterPanel mWriterPanel;
    View mWriteBack;
    TextView mWriteSave;
    ImageView mWriteModeChoice;
    TextView mSwitchTip;
	// photo
	View mCameraLayout;
	CameraContainer mCameraContainer;
	ImageButton mShutterPhoto;
	View mCameraBack;
	Bitmap mBitmap;
	View mPhotoPreviewLayout;
	View mPhotoBack;
	View mPhotoRemark;
	View mPhotoSure;
	PenChoicePopupWindow mPenChoiceWindow;
	ClearPopupWindow mClearWindow;
	// audio
	MP3Recorder mMp3Recorder;
    File mMp3File;
    // text
    View mTextPanelLayout;
    View mTextPanelBack;
    View mTextPanelSave;
    TextView mTextPanelBtn;
    EditText mTextPanelInput;

    @Override
    protected String getScanPackage() {
        return "com.nd.pad.iclassroom.subjectivity";
    }

    public boolean isRelease() {
		return release;
	}

	/**
	 * startRecording cancels this timer and installs a fresh Timer and TimerTask for each
	 * recording, so these first instances are only ever cancelled.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			mMp3Recorder.stop();
		}
	};

    /**
     * Id of the latest recording, set by startRecording and reported to the service by
     * stopRecording.
     */
    String uuid4mp3;

	@Override
	public void onBefore() {
		LogUtils.d("onBefore ..", true);
		// The current presenter is assumed to be of this class; release on it is guarded by its
		// own flag, so a presenter that was already released is left alone.
		SubjectivityPresenter presenter = (SubjectivityPresenter) PresenterManager.getInstance().getCurrentPresenter();
		if (presenter != null) presenter.release();
	}

	@Override
	public void onCreate(PresenterData presenterData) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowMgr = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowMgr.getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		LogUtils.d("onCreate screen widthPixels = " + widthPixels + ", heightPixels = " + heightPixels, true);

        studentService = new StudentService();

		// write
		mWriteLayout = findViewById(R.id.write_layout);
		mWriteBack = findViewById(R.id.write_back);
		mWriteBack.setOnClickListener(this);
        mWriteSave = (TextView) findViewById(R.id.write_save);
        mWriteSave.setOnClickListener(this);

        mWriteModeChoice = (ImageView) findViewById(R.id.write_model_choice);
        // The tag holds a Boolean that onClick unboxes, so it must be set before any click; false
        // matches the PEN_INPUT mode set on the canvas below.
        mWriteModeChoice.setTag(false);
        mWriteModeChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: the tag is false, so penInput is false and the button becomes selected,
                // the canvas switches to HAND_INPUT, the second tip and the "on" icon are shown,
                // and the tag becomes true. The next click reverses every step.
                boolean penInput = (Boolean)v.getTag();
                mWriteModeChoice.setSelected(!penInput);

                SmartHandWriting.InputMode inputMode = penInput ? SmartHandWriting.InputMode.PEN_INPUT : SmartHandWriting.InputMode.HAND_INPUT;
                mWriteCanvas.setInputMode(inputMode);
                // mSwitchTip is looked up after this listener is attached, but the listener only
                // runs on a click, after onCreate has finished.
                String tip = penInput ? mViewGroup.getContext().getString(R.string.subjectivity_toolbar_tip) : mViewGroup.getContext().getString(R.string.subjectivity_toolbar_tip1);
                mSwitchTip.setText(tip);
                int imgId = penInput ? R.drawable.icon_hand_write_off_1 : R.drawable.icon_hand_write_on_1;
                mWriteModeChoice.setImageResource(imgId);
                v.setTag(!penInput);
                mWriterPanel.setPenModel(penInput);
            }
        });
        mSwitchTip = (TextView) findViewById(R.id.write_switch_tip);

		mWriteCanvas = (SmartHandWriting) findViewById(R.id.write_canvas);
		mWriteCanvas.setInputMode(SmartHandWriting.InputMode.PEN_INPUT);
		mWriteCanvas
				.setWritingStateListener(new WritingStateListener() {
					@Override
					public void onWriting(boolean isStart) {
					}

					@Override
					public void onPageEmpty(boolean isEmpty) {
						// The save button follows the canvas: it is enabled only while the page
						// has strokes.
						showWriteSaveButton(!isEmpty);
					}
				});
		mWriteCanvasLayout = findViewById(R.id.write_canvas_layout);
		mWriterPanel = (WriterPanel) findViewById(R.id.sub_writer_panel);
		mWritePenMode = (ImageView) findViewById(R.id.write_pen_mode);
        mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
		mWritePenMode.setOnClickListener(this);
		mWriteClear = (ImageView) findViewById(R.id.write_clear);
		mWriteClear.setOnClickListener(this);

		mPenChoiceWindow = new PenChoicePopupWindow(mContext);
        // Every pen change also restores the pen-selected and normal clear icons, undoing the
        // icons that clear() sets for eraser mode.
        mPenChoiceWindow
                .setOnPenModeChangeListener(new PenChoicePopupWindow.OnPenModeChangeListener() {
                    @Override
                    public void onColorChange(int color) {
                        mWriteCanvas.setPenColor(color);
                        mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
                        mWriteClear.setImageResource(R.drawable.selector_btn_clear);
                    }

                    @Override
                    public void onThicknessChange(int thick) {
                        mWriteCanvas.setPenThickness(thick);
                        mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
                        mWriteClear.setImageResource(R.drawable.selector_btn_clear);
                    }

                    @Override
                    public void onToolChange(SmartHandWriting.Tools tool) {
                        mWriteCanvas.selectTools(tool);
                        mWritePenMode.setImageResource(R.drawable.icon_pen_s_on);
                        mWriteClear.setImageResource(R.drawable.selector_btn_clear);
                    }
                });
		mClearWindow = new ClearPopupWindow(mContext);
        mClearWindow.setClearModeSelectListener(new ClearPopupWindow.ClearModeSelectListener() {
            @Override
            public void clearAll() {
                // Clear-all does not touch the canvas here; it only calls showMessageBoxCallback,
                // and the canvas is emptied by cleanStroke or clearWrite.
                studentService.showMessageBoxCallback();
            }

            @Override
            public void clear(SmartHandWriting.Tools tool) {
                mWriteCanvas.selectTools(tool);
                mWritePenMode.setImageResource(R.drawable.selector_write_pen_choice);
                mWriteClear.setImageResource(R.drawable.icon_clear_s_on);
            }

            @Override
            public void unClear() {
                // Leaving eraser mode returns to whichever tool was last picked in the pen popup.
                mWriteCanvas.selectTools(mPenChoiceWindow.getCurrentTool());
            }
        });
		// Runs after both popups exist, since defaultWriteSetting skips its work unless the pen
		// popup and the canvas are non-null.
		defaultWriteSetting();

		// photo
		mCameraLayout = findViewById(R.id.camera_layout);
		mCameraContainer = (CameraContainer) findViewById(R.id.camera_container);
		mCameraContainer.setRootPath(PHOTO_SAVE_ROOT);
		mCameraContainer.setFlashMode(CameraView.FlashMode.OFF);

        mShutterPhoto = (ImageButton) findViewById(R.id.btn_shutter_camera);
		mShutterPhoto.setOnClickListener(this);
		mCameraBack = findViewById(R.id.camera_back);
		mCameraBack.setOnClickListener(this);

		mPhotoPreviewLayout = findViewById(R.id.camera_photo_layout);
		mPhotoBack = findViewById(R.id.photo_back);
		mPhotoBack.setOnClickListener(this);
		mPhotoRemark = findViewById(R.id.photo_re);
		mPhotoRemark.setOnClickListener(this);
		mPhotoSure = findViewById(R.id.photo_sure);
		mPhotoSure.setOnClickListener(this);

        View lytBtnCamera = findViewById(R.id.lyt_btn_camera);
        lytBtnCamera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;  // 消费touch事件,避免穿透到底层
            }
        });

        // text
        mTextPanelLayout = findViewById(R.id.write_text_panel_layout);
        mTextPanelBack = findViewById(R.id.write_text_panel_btn_back);
        mTextPanelBack.setOnClickListener(this);
        mTextPanelSave = findViewById(R.id.write_text_panel_btn_save);
        mTextPanelSave.setOnClickListener(this);
        // mTextPanelBtn is the save label whose colour shows whether saving is possible. The
        // EditText is not created here; initTextEditView builds it when the panel is shown.
        mTextPanelBtn = (TextView) findViewById(R.id.write_text_save);
	}

//  ================================== write plugin start ====================================
	// 书写插件
	public void showWrite(final boolean showSave) {
		LogUtils.d("showWrite.", true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWriteLayout.setVisibility(View.VISIBLE);
                showWriteSaveButton(showSave);
                mViewGroup.bringChildToFront(getView());
			}
		});
	}

    /**
     * Also resets the label text, replacing the "saving" text that onClick sets during a save; the
     * two colours mark the enabled and disabled states.
     */
    private void showWriteSaveButton(boolean b) {
        mWriteSave.setEnabled(b);
        mWriteSave.setText(mViewGroup.getResources().getString(R.string.subjectivity_save));
        if (b) {
            mWriteSave.setTextColor(Color.parseColor("#584525"));
        } else {
            mWriteSave.setTextColor(Color.parseColor("#D0D0D0"));
        }
    }

    /**
     * Replays stroke bytes onto the canvas on the UI thread.
     */
    public void canvasWrite(final byte[] data) {
		LogUtils.d("canvasWrite.", true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                mWriteCanvas.parseStrokeData(data);
			}
		});
	}
	
	/**
	 * returnMainView is called at once on the caller's thread, while hiding the layout and
	 * dismissing both popups are posted to the UI thread.
	 */
	public void hideWrite() {
		LogUtils.d("hideWrite.", true);
        studentService.returnMainView();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWriteLayout.setVisibility(View.INVISIBLE);
                clearToggle(true);
                penChoiceToggle(true);
			}
		});
	}

	/**
	 * Unlike cleanStroke, this also restores the default pen tool, thickness and colour and resets
	 * the pen popup.
	 */
	public void clearWrite() {
		LogUtils.d("clearWrite.", true);
		defaultWriteSetting();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWriteCanvas.cleanHandWriting();
			}
		});
	}
	
	/**
	 * Empties the canvas but keeps the current pen settings, and disables save to match the empty
	 * page.
	 */
	public void cleanStroke() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWriteSaveButton(false);
                mWriteCanvas.cleanHandWriting();
            }
        });
	}
	
	public void defaultWriteSetting() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both fields are null before onCreate creates them and after release clears the
                // popup, so the reset is skipped then.
                if (mPenChoiceWindow != null && mWriteCanvas != null) {
                    mPenChoiceWindow.reset();
                    mWriteCanvas.selectTools(SmartHandWriting.Tools.TOOL_PEN);
                    // Default pen: thickness 8 in black, the same state the pen popup returns to
                    // after reset().
                    mWriteCanvas.setPenThickness(8);
                    mWriteCanvas.setPenColor(Color.BLACK);
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		
		if (id == R.id.write_back) {
			hideWrite();
		} else if (id == R.id.write_save) {
		    // Order matters: saveWrite reads the strokes and thumbnail from the canvas, so it must
		    // run before clearWrite empties the canvas.
		    mWriteSave.setEnabled(false);
            mWriteSave.setSelected(true);
            mWriteSave.setText(mViewGroup.getResources().getString(R.string.subjectivity_saving));
			hideWrite();
			saveWrite();
			clearWrite();
		} else if (id == R.id.write_pen_mode) {
			// The pen and clear popups are exclusive: opening either one forces the other closed.
			penChoiceToggle(false);
            clearToggle(true);
		} else if (id == R.id.write_clear) {
            clearToggle(false);
        	penChoiceToggle(true);
		}
		// photo
		else if (id == R.id.btn_shutter_camera) {
			// The start time is logged against the end time in onAnimtionEnd. The shutter stays
			// disabled until showPhoto enables it again, which blocks a second capture while one
			// is in progress.
			start = System.currentTimeMillis();
			mShutterPhoto.setClickable(false);
            mShutterPhoto.setEnabled(false);
			mCameraContainer.takePicture(mTakePictureListener);
		} else if (id == R.id.photo_sure) {
            // Confirm saves the photo once, blocks camera back, then closes the camera and the
            // preview.
            if (!isFinish) {
                isFinish = true;
                mCameraBack.setClickable(false);
                savePhoto(mBitmap);
                hidePhoto();
                hidePreviewPhoto();
            }
        } else if (id == R.id.photo_re) {
			// Retake: showPhoto clears isFinish, hides the preview and enables the shutter again.
			showPhoto();
		} else if (id == R.id.camera_back) {
			hidePhoto();
            studentService.returnMainView();
		} else if (id == R.id.photo_back) {
			hidePreviewPhoto();
			hidePhoto();
            studentService.returnMainView();
		}
		// text
        else if (id == R.id.write_text_panel_btn_back) {
            // Back reports the text the panel was opened with, tagged "back"; save reports what is
            // in the input box now.
            studentService.textInputCallback(mTextPanelValue, "back");
			hideTextPanel();
        } else if (id == R.id.write_text_panel_btn_save) {
            textInputCallback();
			hideTextPanel();
        }
	}

	/**
	 * With hide true the popup is always dismissed; with hide false it toggles, closing it if open
	 * and otherwise dropping it below the pen icon at offset (-300, -180).
	 */
	private void penChoiceToggle(boolean hide) {
		if (mPenChoiceWindow.isShowing() || hide) {
            mPenChoiceWindow.dismiss();
            mWritePenMode.setSelected(false);
        } else {
            mPenChoiceWindow.showAsDropDown(mWritePenMode, -300, -180);
            mWritePenMode.setSelected(true);
        }
	}

    private void clearToggle(boolean hide) {
        if (mClearWindow.isShowing() || hide) {
            mClearWindow.dismiss();
			mWriteClear.setSelected(false);
        } else {
            mClearWindow.showAsDropDown(mWriteClear, -300, -180);
			mWriteClear.setSelected(true);
        }
        // Reset runs after every toggle, whether the popup was opened or closed.
        mClearWindow.reset();
	}

    // 写保存
	private void saveWrite() {
		String uuid = UUID.randomUUID().toString();
		String studentId = getStudentId();
		LogUtils.d("saveWrite.", true);
		try {
			byte[] data = mWriteCanvas.getStrokeDataBytes();
			SubjectUtil.saveStroke(data, uuid, studentId);
		} catch (Exception e) {
			e.printStackTrace();
        }
		Bitmap bitmap = mWriteCanvas.getHandWritingThumb(320, 220);
		File file = SubjectUtil.saveBitmap4Write(bitmap, uuid, studentId, FileHelper.FileType.WRITE_THUMB);
        studentService.writerDataCallback(studentId, uuid);
		LogUtils.d("saveWrite success, file path = "
				+ file.getAbsolutePath(), true);

        Toast.makeText(mContext, mViewGroup.getResources().getString(R.string.subjectivity_save_success),
			Toast.LENGTH_SHORT).show();
	}
//    ================================== write plugin end =======================================

//    ================================== photo plugin start =======================================
    long start = 0, end = 0;
	/**
	 * Only the end of the capture animation acts; a null bitmap is ignored and no preview appears.
	 */
	CameraContainer.TakePictureListener mTakePictureListener = new CameraContainer.TakePictureListener() {

		@Override
		public void onTakePictureEnd(Bitmap bm) {
		}

		@Override
		public void onAnimtionEnd(Bitmap bitmap, boolean isVideo) {
			end = System.currentTimeMillis();
			LogUtils.d("onAnimtionEnd use time " + (end - start), true);
			if (bitmap != null) {
				mBitmap = bitmap;
				previewPhoto(mBitmap);
			}
		}
	};

	/**
	 * isFinish is cleared and the shutter enabled on the caller's thread; showing the camera is
	 * posted to the UI thread.
	 */
	public void showPhoto() {
		LogUtils.d("showPhoto.", true);
        isFinish = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                mCameraBack.setClickable(true);
				mCameraLayout.setVisibility(View.VISIBLE);
				mViewGroup.bringChildToFront(getView());
				if (mCameraContainer != null) {
					mCameraContainer.showCamera();
				}
			}
		});
		hidePreviewPhoto();
		mShutterPhoto.setClickable(true);
        mShutterPhoto.setEnabled(true);
    }

	/**
	 * Hides the camera layout and tells the container to drop focus and hide its camera; the
	 * camera itself is released only by releaseCamera.
	 */
	public void hidePhoto() {
		LogUtils.d("hidePhoto.", true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCameraLayout.setVisibility(View.INVISIBLE);
				if (mCameraContainer != null) {
					mCameraContainer.clearFocus();
					mCameraContainer.hideCamera();
				}
			}
		});
	}

    /**
     * The captured bitmap becomes the preview layout's background, then the layout is made
     * visible.
     */
    private void previewPhoto(final Bitmap bitmap) {
		LogUtils.d("previewPhoto ",true);
		if (null != bitmap) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPhotoPreviewLayout.setBackground(new BitmapDrawable(
							bitmap));
					showPreviewPhoto();
				}
			});
		}
	}

	private void hidePreviewPhoto() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPhotoPreviewLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void showPreviewPhoto() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPhotoPreviewLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Both files share one UUID. extractThumbnail scales and centre-crops to the target size; for
	 * a 1280x800 screen the photo is 1280x800 and the thumbnail 182x114 (1280/7 and 800/7 with
	 * integer division).
	 */
	private void savePhoto(Bitmap bitmap) {
		LogUtils.d("savePhoto.",true);
        String uuid = UUID.randomUUID().toString();
        String studentId = getStudentId();
		Bitmap imgBitmap = ThumbnailUtils.extractThumbnail(bitmap,
				widthPixels, heightPixels);
		SubjectUtil.saveBitmap(imgBitmap, uuid, studentId,
				90, FileHelper.FileType.PHOTO);
		imgBitmap = ThumbnailUtils.extractThumbnail(bitmap,
				widthPixels / 7, heightPixels / 7);
		SubjectUtil.saveBitmap(imgBitmap, uuid, studentId,
				100, FileHelper.FileType.PHOTO_THUMB);
        studentService.photoDataCallback(studentId, uuid);
	}
//    ================================== photo plugin end =======================================

//    ================================== audio plugin start =======================================
	public void startRecording() {
		LogUtils.d("startRecording.",true);
		uuid4mp3 = UUID.randomUUID().toString();
		String studentId = getStudentId();
		String dirPath = FileHelper.getFileDir(studentId, FileHelper.FileType.AUDIO);
		String fileName = FileHelper.getFileName(uuid4mp3, studentId, FileHelper.FileType.AUDIO);
		File dir = new File(dirPath);
		if (!dir.exists()) dir.mkdirs();
		mMp3File = new File(dirPath + "/" + fileName);
		if (!mMp3File.exists()) {
            try {
                mMp3File.createNewFile();
                mMp3Recorder = new MP3Recorder(mMp3File);
                mMp3Recorder.start();
				// The task runs on the timer's own thread, not the UI thread. stopRecording cancels
				// the timer, so each recording gets a new timer and task.
				timer.cancel();
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						mMp3Recorder.stop();
					}
				};
				timer.schedule(task, 300 * 1000); // 5分钟后停止录音
            } catch (IOException e) {
                e.printStackTrace();
                mMp3Recorder = null;
                LogUtils.d("startRecording failed", true);
                return;
            }
        }
        LogUtils.d("startRecording success", true);
	}

	/**
	 * during is compared with 300, the same limit the timer enforces as 300*1000 ms. The sleep
	 * blocks the calling thread for 1.5 s. audioDataCallback runs on every call and reports the id
	 * from the latest startRecording.
	 */
	public void stopRecording(int during) {
        LogUtils.d("stopRecording success", true);
		if (during >= 300) {
			// 录音已达5分钟上限，稍等定时器停止录音
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		timer.cancel(); // 以防在5分钟内主动结束录音，要取消定时器
		if (mMp3Recorder != null && mMp3Recorder.isRecording())
			mMp3Recorder.stop();
		String studentId = getStudentId();
        studentService.audioDataCallback(studentId, uuid4mp3);
	}

//    ================================== audio plugin end =======================================

//    ================================== text plugin start =======================================
    private void initTextEditView() {
        LinearLayout panelContent = (LinearLayout)findViewById(R.id.write_text_panel_content);
        if (mTextPanelInput != null) {
            panelContent.removeView(mTextPanelInput);
            mTextPanelInput = null;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        mTextPanelInput = new EditText(mContext);
        mTextPanelInput.setBackgroundResource(R.drawable.text_input_bg);
        mTextPanelInput.setGravity(Gravity.TOP | Gravity.LEFT);
        mTextPanelInput.setTextColor(Color.BLACK);
        mTextPanelInput.setTextSize(18f);
        panelContent.addView(mTextPanelInput, params);

        mTextPanelInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, so hideTextPanel's requestFocus on the layout
                // also closes it.
                if (!hasFocus) {
                    closeSoftInputWindow();
                }
            }
        });

        mTextPanelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only when the panel opened with empty text does typing switch save on and off;
                // with prefilled text, save stays as showTextPanel set it.
                if (mTextPanelValue.equals("")) {
                    if (charSequence.length() != 0) {
                        mTextPanelBtn.setTextColor(Color.parseColor("#584525"));
                        mTextPanelSave.setClickable(true);
                    } else {
                        mTextPanelBtn.setTextColor(Color.parseColor("#d5c1a6"));
                        mTextPanelSave.setClickable(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Does nothing before the first input box exists; focus is cleared before the keyboard is
     * hidden through the input's window token.
     */
    private void closeSoftInputWindow() {
        if (mTextPanelInput == null) return;
        mTextPanelInput.clearFocus();
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextPanelInput.getWindowToken(), 0);
    }

    /**
     * Text given to showTextPanel; the text watcher checks it, and onClick reports it when back is
     * tapped.
     */
    private String mTextPanelValue = "";
    /**
     * The value is stored on the caller's thread. The input box is rebuilt and filled 200 ms after
     * the layout becomes visible; filling it with non-empty text does not change save, because the
     * watcher acts only when the stored value is empty.
     */
    public void showTextPanel(final String text) {
        LogUtils.d("showTextPanel success", true);
        mTextPanelValue = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextPanelLayout.setVisibility(View.VISIBLE);
                if (text.equals("")) {
                    mTextPanelBtn.setTextColor(Color.parseColor("#d5c1a6"));
                    mTextPanelSave.setClickable(false);
                } else {
                    mTextPanelBtn.setTextColor(Color.parseColor("#584525"));
                    mTextPanelSave.setClickable(true);
                }
                mTextPanelLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initTextEditView();
                        mTextPanelInput.setText(text);
                    }
                }, 200);
            }
        });
    }

    /**
     * An unrecognised state string maps to UNKNOW and is logged and dropped; any other state is
     * sent with the student id.
     */
    public void sendState(String stateStr) {
        AnswerState as = AnswerState.getState(stateStr);
        if (as == AnswerState.UNKNOW) {
            LogUtils.d("sendState get answer state error", true);
            return;
        }
        // 发出通知, 答题状态改变
        studentService.stateChange(getStudentId(), as);
    }

    /**
     * Moving focus to the layout takes it from the input box, the box is emptied, and the keyboard
     * is hidden.
     */
    public void hideTextPanel() {
        LogUtils.d("hideTextPanel success", true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextPanelLayout.setVisibility(View.INVISIBLE);
                mTextPanelLayout.requestFocus();
                if (mTextPanelInput != null) mTextPanelInput.setText("");
                closeSoftInputWindow();
            }
        });
    }

    /**
     * Reads the current input box text; the local variable shares the field's name, so the field
     * keeps the value the panel was opened with. The input box must already exist, which means
     * showTextPanel has run and its 200 ms delay has passed.
     */
    public void textInputCallback() {
        LogUtils.d("textInputCallback success", true);
        String mTextPanelValue = mTextPanelInput.getText().toString();
        studentService.textInputCallback(mTextPanelValue, "save");
    }

    /**
     * Does nothing; panel visibility is driven by the show and hide methods.
     */
    @Override
    public void setVisibility(boolean isVisible) {

    }

//    ================================== text plugin end =======================================

	@Override
	public List<String> getEventNameList() {
		// A new list is built on each call.
		List<String> eventNameList = new ArrayList<String>();
		eventNameList.add("event_writer_toggle");
		eventNameList.add("event_writer_delete");
		eventNameList.add("event_photo_toggle");
		eventNameList.add("event_photo_delete");
        eventNameList.add("event_audio_start");
        eventNameList.add("event_audio_delete");
        eventNameList.add("event_submit");
		return eventNameList;
	}

    @Override
    public List<String> getMessageNameList() {
        List<String> msgList = new ArrayList<String>();
        msgList.add("message_state_change");
        return msgList;
    }

    @Override
	public int getLayoutId() {
		return R.layout.layout_subject;
	}

	@Override
	public void onDestroy() {
		LogUtils.d("onDestroy ",true);
		super.onDestroy();
		release();
	}
	
	/**
	 * Releases the camera without hiding its layout; hidePhoto handles the view side.
	 */
	public void releaseCamera() {
		if (mCameraContainer != null) mCameraContainer.relaseCamera();
	}

	// 关闭各面板，按需释放相机资源
    public void closeWin(boolean releaseCamera) {
        // The text panel is hidden only when visible, while the other panels are always hidden;
        // hideWrite also calls returnMainView on each call.
        if (mTextPanelLayout.getVisibility() == View.VISIBLE) {
            hideTextPanel();
        }
        hideWrite();
        hidePreviewPhoto();
        hidePhoto();
        if (releaseCamera) {
            try {
                // Sleeps 200 ms on the calling thread before releasing the camera, after hidePhoto
                // has posted its hideCamera call.
                Thread.sleep(200);
                releaseCamera();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
	}

	/**
	 * Lock that serialises release, so the check and the setting of the release flag cannot
	 * interleave between threads.
	 */
	private Object mLock = new Object();

	// 释放弹窗与相机，并移除当前 presenter
	public void release() {
		LogUtils.d("release ",true);
		// The popup fields are nulled after release; later defaultWriteSetting calls skip their
		// work because of their null check.
		synchronized (mLock) {
			if (isRelease()) {
				return;
			}

			mPenChoiceWindow.release();
            mPenChoiceWindow = null;
            mClearWindow.release();
            mClearWindow = null;

            timer.cancel();
            if (mMp3Recorder != null && mMp3Recorder.isRecording())
                mMp3Recorder.stop();

            releaseCamera();
            // Removes whatever PresenterManager currently holds as current, then marks this
            // presenter released.
            PresenterManager.getInstance().removeCurrentPresenter();
			release = true;
		}

		// Runs outside the lock, including on calls that returned early because release had
		// already run.
		System.gc();
	}
}
