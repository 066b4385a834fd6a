/*
 * Wraps a native UVC camera handle. The constructor creates the handle. open connects a UsbDevice
 * through its file descriptor and applies the stored preview size. Preview, display surfaces and
 * image settings are then passed to native code with that handle. initVideo must run before open,
 * because open and refresh reuse the sizes it stores. Two fields gate the calls: mNativePtr, which
 * is zeroed by destroy, and mCtrlBlock, which is set only while an open has succeeded. close drops
 * the connection, and destroy also frees the handle.
 */
package com.bralatro.camera;

import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bralatro.camera.callback.IFrameCallback;

import util.AppContext;

/**
 * 负责从 UVC 相机获取数据的类
 */
public class CameraNative{

	public static boolean DEBUG;
	private static final String TAG = "CameraNative";

	/**
	 * Fallback usbfs root, passed to native code when the device name yields no usable prefix.
	 */
	private static final String DEFAULT_USBFS = "/dev/bus/usb";

	/**
	 * open and refresh apply this frame-rate range and bandwidth factor.
	 */
	public static final int DEFAULT_PREVIEW_MIN_FPS = 1;
	public static final int DEFAULT_PREVIEW_MAX_FPS = 61;
	public static final float DEFAULT_BANDWIDTH = 1.0f;

	/**
	 * Values for setFrameCallback's pixelFormat argument; stopPreview passes 0 (RAW) along with a
	 * null callback.
	 */
	public static final int PIXEL_FORMAT_RAW = 0;
	public static final int PIXEL_FORMAT_YUV = 1;
	public static final int PIXEL_FORMAT_RGB565 = 2;
	public static final int PIXEL_FORMAT_RGBX = 3;
	public static final int PIXEL_FORMAT_YUV420SP = 4;
	public static final int PIXEL_FORMAT_NV21 = 5;	// = NV21

	/**
	 * Values for the mode argument of a preview size; open and refresh always pass YUYV.
	 */
	public static final int FRAME_FORMAT_YUYV = 0;
	public static final int FRAME_FORMAT_MJPEG = 1;
	public static final int DEFAULT_PREVIEW_MODE = FRAME_FORMAT_YUYV;

	/**
	 * Holds the last mode applied through open or setPreviewSize; close sets it to -1.
	 */
	protected int mCurrentFrameFormat = DEFAULT_PREVIEW_MODE;
	protected float mCurrentBandwidthFactor = DEFAULT_BANDWIDTH;
	/**
	 * Handle returned by nativeThermalCreate and passed to every native call; destroy resets it to
	 * 0.
	 */
	protected long mNativePtr;

	/**
	 * Stored by initVideo and setPreviewSize; until one of them runs, open and refresh pass zeros
	 * to native code.
	 */
	private int frameWidth, frameHeight,videoWidth, videoHeight;

	/**
	 * Non-null only from a successful open until close; preview, PIP, jungle and resize calls do
	 * nothing while it is null.
	 */
	private UsbDevice mCtrlBlock;

	private static boolean isLoaded;
	static {
		// The four libraries are loaded in this order inside the class's single static
		// initialisation.
		if (!isLoaded) {
			System.loadLibrary("MCPNG");
			System.loadLibrary("MCUSB");
			System.loadLibrary("MCUVC");
			System.loadLibrary("MCPreview");
			isLoaded = true;
		}
	}

	private final native long nativeThermalCreate();
	private final native void nativeThermalDestroy(final long id_camera);
	private final native int nativeThermalConnect(long id_camera, int venderId, int productId, int fileDescriptor, int busNum, int devAddr, String usbfs,
	                                        final AssetManager assetManager);
	private static final native int nativeThermalRelease(final long id_camera);
	private static final native int nativeThermalSetPreviewSize(final long id_camera,
			final int width, final int height, final int min_fps, final int max_fps, final int mode, final float bandwidth, int vwidth, int vheight);
	private static final native int nativeThermalStartPreview(final long id_camera);
	private static final native int nativeThermalStopPreview(final long id_camera);
	private static final native int nativeThermalSetPreviewDisplay(final long id_camera, final Surface surface);
	private static final native int nativeThermalSetFrameCallback(final long mNativePtr,
			final IFrameCallback callback, final int pixelFormat);

	private static final native int nativeThermalSetColor(final long mNativePtr, int color);
	private static final native void nativeThermalSetJungle(final long mNativePtr, int setjungle);
	private static final native void nativeThermalSetReSize(final long mNativePtr, int restart);

	private static final native int nativeThermalStopPIP(long id_camera);
	private static final native int nativeThermalSetPIPDisplay(final long id_camera, final Surface surface);

	private static final native int nativeThermalSetChaoFenStatus(final long id_camera, int status);

	/**
	 * Strips the last two path parts from the device name, for example /dev/bus/usb/001/002 splits
	 * into six pieces and the loop rejoins the first four as /dev/bus/usb.
	 */
	private final String getUSBFSName(final UsbDevice device) {
		String result = null;
		final String name = device.getDeviceName();
		final String[] v = !TextUtils.isEmpty(name) ? name.split("/") : null;
		if ((v != null) && (v.length > 2)) {
			final StringBuilder sb = new StringBuilder(v[0]);
			for (int i = 1; i < v.length - 2; i++)
				sb.append("/").append(v[i]);
			result = sb.toString();
		}
		// A null or empty name, or one with three or fewer pieces after splitting, falls back to
		// DEFAULT_USBFS.
		if (TextUtils.isEmpty(result)) {
			result = DEFAULT_USBFS;
		}
		return result;
	}

	public CameraNative() {
		mNativePtr = nativeThermalCreate();
	}


	public synchronized void initVideo(int frameW, int frameH,int videoW, int videoH){
		frameWidth=frameW;
		frameHeight=frameH;
		videoWidth = videoW;
		videoHeight = videoH;
	}
	
	public synchronized void open(final UsbDevice device, int fileDescriptor) {
		mCtrlBlock = device;
		int result = -1;
		try {
			String name = mCtrlBlock.getDeviceName();
			String[] v = !TextUtils.isEmpty(name) ? name.split("/") : null;
			int busNum = 0;
			int devAddr = 0;
			if (v != null) {
				// For /dev/bus/usb/001/002 this gives busNum 1 and devAddr 2; non-numeric parts
				// throw here, are caught below, and leave result at -1.
				busNum = Integer.parseInt(v[v.length - 2]);
				devAddr = Integer.parseInt(v[v.length - 1]);
			}
			result = nativeThermalConnect(mNativePtr, device.getVendorId(), device.getProductId(), fileDescriptor, busNum, devAddr, getUSBFSName(mCtrlBlock), AppContext.context.getAssets());
			new StringBuilder().append("调用nativeConnect返回值：").append(result);
		} catch (final Exception e) {
			final StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0; i < ste.length; i++) {
				ste[i].toString();
			}
			new StringBuilder().append("core message ->").append(e.getLocalizedMessage());
		}
		// A camera that did not connect is not kept open, so startPreview() does nothing on it.
		if (result != 0) {
			mCtrlBlock = null;
			return;
		}

		// Reached only after a connect that returned 0; the size stored by initVideo is applied
		// with default fps, YUYV and full bandwidth, and the result is not checked.
		mCurrentFrameFormat = FRAME_FORMAT_YUYV;
		nativeThermalSetPreviewSize(mNativePtr,frameWidth,frameHeight, DEFAULT_PREVIEW_MIN_FPS, DEFAULT_PREVIEW_MAX_FPS, DEFAULT_PREVIEW_MODE,DEFAULT_BANDWIDTH,videoWidth,videoHeight);
	}

	/** close camera */
	public synchronized void close() {
		// Stopping the preview comes first, while the native connection still exists.
		stopPreview();
		if (mNativePtr != 0) {
			// Release leaves the handle allocated, so the camera can be opened again until destroy
			// runs.
			nativeThermalRelease(mNativePtr);
		}
		if (mCtrlBlock != null) {
			mCtrlBlock = null;
		}
		mCurrentFrameFormat = -1;
		mCurrentBandwidthFactor = 0;
	}

	/**
	 * Reapplies the stored sizes but always passes DEFAULT_PREVIEW_MODE, even if
	 * mCurrentFrameFormat holds another mode.
	 */
	public synchronized void refresh() {
		nativeThermalSetPreviewSize(mNativePtr,frameWidth,frameHeight, DEFAULT_PREVIEW_MIN_FPS, DEFAULT_PREVIEW_MAX_FPS, DEFAULT_PREVIEW_MODE, DEFAULT_BANDWIDTH,videoWidth,videoHeight);
	}
	
	public synchronized void destroy() {
		// close must run first, because it still needs the handle that nativeThermalDestroy frees.
		close();
		if (mNativePtr != 0) {
			nativeThermalDestroy(mNativePtr);
			mNativePtr = 0;
		}
	}

	public synchronized void setPreviewDisplay(final SurfaceHolder holder) {
		nativeThermalSetPreviewDisplay(mNativePtr, holder.getSurface());//JAVA-Surface to C
	}

	public synchronized void setPreviewDisplay(final Surface holder) {
		nativeThermalSetPreviewDisplay(mNativePtr, holder);//JAVA-Surface to C
	}

	public synchronized void setPIPDisplay(final SurfaceHolder holder) {
		nativeThermalSetPIPDisplay(mNativePtr, holder.getSurface());
	}

	/**
	 * Checks only the handle, not mCtrlBlock, so a callback can be set before open or after close.
	 */
	public void setFrameCallback(final IFrameCallback callback, final int pixelFormat) {
		if (mNativePtr != 0) {
			nativeThermalSetFrameCallback(mNativePtr, callback, pixelFormat);
		}
	}

	public void setPreviewSize(final int width, final int height, final int min_fps, final int max_fps, final int mode,
							   final float bandwidth, int vwidth, int vheight) {
		// Only a zero dimension is rejected here; other values go straight to native code.
		if ((width == 0) || (height == 0))
			throw new IllegalArgumentException("invalid preview size");
		if (mNativePtr != 0) {
			final int result = nativeThermalSetPreviewSize(mNativePtr, width, height, min_fps, max_fps, mode, bandwidth, vwidth, vheight);
			// Throwing here leaves every field at its previous value, so stored sizes always
			// reflect the last size that was applied successfully.
			if (result != 0)
				throw new IllegalArgumentException("Failed to set preview size");
			mCurrentFrameFormat = mode;
			// Stored so that a later open or refresh applies this size again.
			initVideo(width,height,vwidth,vheight);
			mCurrentBandwidthFactor = bandwidth;
		}
	}

	public synchronized void startPreview() {
		if (mCtrlBlock != null) {
			nativeThermalStartPreview(mNativePtr);
		}
	}

	public synchronized void stopPreview() {
		// Clearing the callback runs even when no camera is open, since setFrameCallback checks
		// only the handle.
		setFrameCallback(null, 0);
		if (mCtrlBlock != null) {
			nativeThermalStopPreview(mNativePtr);
		}
	}

	public synchronized void stopPIP() {
		if (mCtrlBlock != null) {
			nativeThermalStopPIP(mNativePtr);
		}
	}

	public synchronized void setPreviewTexture(final SurfaceTexture st) {
		// Each call wraps the texture in a new Surface.
		final Surface surface = new Surface(st);
		nativeThermalSetPreviewDisplay(mNativePtr, surface);
	}

	public synchronized void setPIPTexture(final SurfaceTexture st) {
		final Surface surface = new Surface(st);
		nativeThermalSetPIPDisplay(mNativePtr, surface);
	}

	/**
	 * setColor and setSuperMin need only a live handle; setJungle and setResize also need an open
	 * camera.
	 */
	public void setColor(int index) {
		if (mNativePtr != 0){
			nativeThermalSetColor(mNativePtr, index);
		}
	}
	public void setSuperMin(int index) {
		if (mNativePtr != 0){
			nativeThermalSetChaoFenStatus(mNativePtr, index);
		}
	}

	public synchronized void setJungle(boolean enabled) {
		if (mCtrlBlock != null) {
			if (enabled) {
				nativeThermalSetJungle(mNativePtr, 1);
			} else {
				nativeThermalSetJungle(mNativePtr, 0);
			}
		}
	}

	public synchronized void setResize(boolean enabled) {
		if (mCtrlBlock != null) {
			if (enabled) {
				nativeThermalSetReSize(mNativePtr, 0);
			} else {
				nativeThermalSetReSize(mNativePtr, 1);
			}
		}
	}
}
