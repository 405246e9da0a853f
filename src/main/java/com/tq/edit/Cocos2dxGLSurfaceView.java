/*
 * Bridges Android input on the UI thread to the native engine on the GL thread. Each touch,
 * gesture, back key, typed text and size change is read into final values and wrapped in a
 * Runnable passed to queueEvent, so RelayNative and GameRender are called from the render thread.
 * In the other direction, the engine's static openIMEKeyboard, moveIMEKeyboard and
 * setIMEKeyboardText reach the edit box through the static mView and run as posted jobs on the UI
 * thread. setCocos2dxRenderer must run before insertText or the back key reach mGameRender, and
 * setCocos2dxEditText before the keyboard calls do anything.
 */
package com.tq.edit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.inputmethod.InputMethodManager;

import com.tq.base.C3SurfaceView;
import com.tq.impt.RelayNative;
import com.tq.my.GameRender;

/**
 * The game's GL view: hands touches, gestures, the back key, typed text and keyboard height to the
 * engine on the GL thread, and owns the edit box laid over it.
 */
public class Cocos2dxGLSurfaceView extends C3SurfaceView {

	/**
	 * The most recently constructed view; the static keyboard methods act on it alone, so with
	 * several instances only the last one is driven.
	 */
	private static Cocos2dxGLSurfaceView mView;

	private GameRender mGameRender;
	private Cocos2dxEditText mEditText;
	/**
	 * Registered on the edit box for text changes and editor actions by setCocos2dxEditText; it is
	 * built here, so it exists before any edit box is attached.
	 */
	private final Cocos2dxTextInputWraper mTextInputWraper;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// Set before anything else, so engine calls that arrive from now on find this view.
		mView = this;
		// Lets a touch give the view focus, which it needs to receive key events such as the back
		// key in onKeyDown.
		setFocusableInTouchMode(true);
		mTextInputWraper = new Cocos2dxTextInputWraper(this);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(final MotionEvent e) {
				queueEvent(new Runnable() {
					public void run() {
						RelayNative.OnSingleTap(e.getX(), e.getY());
					}
				});
				return true;
			}

			@Override
			public boolean onDoubleTap(final MotionEvent e) {
				queueEvent(new Runnable() {
					public void run() {
						RelayNative.OnDoubleTap(e.getX(), e.getY());
					}
				});
				return true;
			}

			@Override
			public void onLongPress(final MotionEvent e) {
				queueEvent(new Runnable() {
					public void run() {
						RelayNative.OnLongPress(e.getX(), e.getY());
					}
				});
			}

			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
				// The start event may be null; then no fling is sent, and false reports it as not
				// handled.
				if (e1 == null) {
					return false;
				}
				// The coordinates are read now, on the UI thread, so the GL thread gets only plain
				// floats.
				final float x = e1.getX(), y = e1.getY(), x1 = e2.getX(), y1 = e2.getY();
				queueEvent(new Runnable() {
					public void run() {
						RelayNative.OnFling(x, y, x1, y1, velocityX, velocityY);
					}
				});
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the ratio of the current finger span to the previous one, e.g.
				// 1.1 when the fingers spread 10% since the last event.
				final float x = detector.getFocusX(), y = detector.getFocusY(), scale = detector.getScaleFactor();
				queueEvent(new Runnable() {
					public void run() {
						RelayNative.OnScale(x, y, scale);
					}
				});
				// Returning true makes the detector measure the next factor from this span, so the
				// engine gets step-by-step ratios, not a total since the gesture began.
				return true;
			}
		});
	}

	public void setCocos2dxRenderer(GameRender renderer) {
		// Kept so later queued jobs (text input, back key, keyboard height) can reach the
		// renderer.
		mGameRender = renderer;
		setRenderer(renderer);
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mEditText = editText;
		// Back-link first, so the edit box can reach this view, then the wrapper starts receiving
		// its edits and editor actions.
		mEditText.setCocos2dxGLSurfaceView(this);
		mEditText.addTextChangedListener(mTextInputWraper);
		mEditText.setOnEditorActionListener(mTextInputWraper);
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return mEditText;
	}

	public static void closeIMEKeyboard() {
		// Does nothing until both a view and its edit box exist; hides the keyboard shown for the
		// edit box's window.
		if (mView == null || mView.mEditText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mView.mEditText.getWindowToken(), 0);
	}

	/**
	 * The engine opens the edit box: OpenEdit, placed at x, y, then focus and the soft keyboard.
	 */
	public static void openIMEKeyboard(final float ftSize, final int x, final int y, final int width, final int height,
			final String strText, final int maxLength, final String strHint, final int inputMode) {
		// Every step touches views, so the whole sequence runs as one job on the UI thread; focus
		// is requested before showSoftInput because the keyboard attaches to the focused view.
		postToEditText(new Runnable() {
			public void run() {
				Cocos2dxEditText editText = mView.mEditText;
				editText.OpenEdit(ftSize, x, y, width, height, strText, maxLength, strHint, inputMode);
				editText.OnEditMove(x, y, width, height);
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		});
	}

	public static void moveIMEKeyboard(final int x, final int y, final int width, final int height) {
		postToEditText(new Runnable() {
			public void run() {
				mView.mEditText.OnEditMove(x, y, width, height);
			}
		});
	}

	public static void setIMEKeyboardText(final String text) {
		postToEditText(new Runnable() {
			public void run() {
				mView.mEditText.SetEditText(text);
			}
		});
	}

	/** Runs on the UI thread once there is a current view with its edit box. */
	private static void postToEditText(Runnable job) {
		// When either is missing, the job is dropped rather than kept, so keyboard calls made
		// before setCocos2dxEditText are lost.
		if (mView != null && mView.mEditText != null) {
			mView.post(job);
		}
	}

	/**
	 * type is 0 for a change and 1 when the text is submitted.
	 */
	public void insertText(final String text, final int type) {
		// Queued on the GL thread, so the renderer handles the text in order with the touches
		// queued before it.
		queueEvent(new Runnable() {
			public void run() {
				mGameRender.handleInsertText(text, type);
			}
		});
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Both detectors see every event first; they queue only their own gestures, and the raw
		// touch is still sent below, so one tap gives both a begin/end pair and a single tap.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// getX and getY read the first pointer only; during a pinch the moves report pointer 0
		// while the scale detector covers the pinch itself.
		final float x = event.getX(), y = event.getY();
		final long time = event.getEventTime();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			queueEvent(new Runnable() {
				public void run() {
					RelayNative.OnTouchBegin(x, y, time);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				public void run() {
					RelayNative.OnTouchMove(x, y, time);
				}
			});
			break;
		// Cancel is treated as an end, so the engine never keeps a touch open when the system
		// takes the gesture away.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				public void run() {
					RelayNative.OnTouchEnd(x, y, time);
				}
			});
			break;
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP of extra fingers are not forwarded as touches.
		default:
			break;
		}
		// Always consumed, so the view keeps receiving the rest of each gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes only to the engine; returning true keeps the default back handling from
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			queueEvent(new Runnable() {
				public void run() {
					mGameRender.handleOnKeyBack();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The soft keyboard shrinks the view; the engine learns how much of the screen it covers.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skipped before a renderer exists, on the first layout (oldh 0), and when the width
		// changes, which is taken as a rotation or resize rather than a keyboard.
		if (mGameRender == null || oldh == 0 || w != oldw) {
			return;
		}
		// A drop in height is the keyboard: 1920 to 1100 gives 820; growing back or staying equal
		// gives 0, which tells the engine the keyboard is closed.
		final int keyboardHeight = h < oldh ? oldh - h : 0;
		queueEvent(new Runnable() {
			public void run() {
				mGameRender.KeyboardHeightChangeTo(keyboardHeight);
			}
		});
	}
}
