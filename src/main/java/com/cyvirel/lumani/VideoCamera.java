package com.cyvirel.lumani;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a camera with no visible preview and passes NV21 frames to VideoCameraCallBack, throttled
 * to about settingCurrentFPS. Pair each startCameraWithoutView with stopCameraWithoutView, which
 * releases the camera.
 */
public class VideoCamera {

	public int previewWidth = 320;
	public int previewHeight = 240; 
    public int settingCurrentFPS = 1;
    Context context;
    VideoCameraCallBack videoCameraCallBack;
    
    /**
     * While this is 0, frames go straight back to the camera and never reach the callback.
     */
    public int anyVoiceActivePush = 1; 
    public int settingFacing = 0; // 0 for rear facing camera, 1 for front facing camera
    
    private boolean previewRunning;
    private Camera mCamera;
    
	public VideoCamera(Context context, VideoCameraCallBack videoCameraCallBack, int previewWidth, int previewHeight, int settingCurrentFPS, int settingFacing) {
		this.context = context;
		this.videoCameraCallBack = videoCameraCallBack;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.settingCurrentFPS = settingCurrentFPS;
        this.settingFacing = settingFacing;
	}
	public interface VideoCameraCallBack {
		public void CameraStreamCallback(byte[] data, Camera camera);
	}	
	

	 
	 private String ReadCPUinfo()
	 {
	        ProcessBuilder cmd;
	        String result="";        
	        try{
	            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
	            cmd = new ProcessBuilder(args);
	            Process process = cmd.start();
	            InputStream in = process.getInputStream();
	            byte[] re = new byte[1024];
	            while(in.read(re) != -1){
	                 result = result+new String(re);
	            }
	            in.close();
	        } catch(IOException ex){
	            ex.printStackTrace();
	        }      
	        return result;
	 }

	 /**
	  * Parses the comma-separated "preview-frame-rate-values" parameter, e.g. "15,24,30" gives
	  * [15, 24, 30]. Returns null, not an empty list, if the key is absent or any entry is not an
	  * integer.
	  */
	 public List<Integer> GetSupportedPreviewFrameRates(Parameters cParameters) {
		 	List<Integer> rtnList = new ArrayList<Integer>();
		    try {
		        //Get the supported preview frame rate values from the camera parameters
		        String rates = cParameters.get("preview-frame-rate-values");
		        //Split the rate string on ',' and add the value to the list
		        String[] split = rates.split(",");
		        for (String size : split)
		        {
		            Integer rate = Integer.parseInt(size);
		            rtnList.add(rate);
		        }
		    }
		    catch(Exception e)
		    {
		    	Log.d("MARKTEST", "MARKTEST: MARKTEST GetSupportedPreviewFrameRates error: " +  e.toString());
		    	rtnList = null;
		    }
		    return rtnList;
	 }
	 
	/**
	 * Picks the size within 0.1 of the w/h aspect ratio whose height is closest to h. For 320x240
	 * (1.333), 640x480 wins over 1280x720 (1.778). If no size matches the ratio, height alone
	 * decides. Returns null for a null or empty list.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double minDiff2 = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff2) {
                optimalSize = size;
                minDiff2 = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
    @SuppressLint("NewApi")
	@TargetApi(9)
	public void startCameraWithoutView() {
		String androidVersion = android.os.Build.VERSION.RELEASE;
		String deviceType = android.os.Build.MODEL;
		String cpuinfo = ReadCPUinfo();
		int ARMv6= "ARMv6".length();
		int ARMv7= "ARMv7".length();
		boolean isqualcomm = false;
        for(int i=0; i<cpuinfo.length(); i++){
             if(cpuinfo.regionMatches(i,"ARMv6",0,ARMv6)){
            	 break;
             }
             if(cpuinfo.regionMatches(i,"ARMv7",0,ARMv7)){
            	 isqualcomm = true;
            	 break;
             }
        }
		int cameraID = 0;
		if (Build.MODEL.compareTo("HJ5B")==0 && android.os.Build.VERSION.RELEASE.compareTo("4.2.1") <= 0) {
			cameraID = 0;
		}
		else
		{
			if (Build.VERSION.SDK_INT >= 9) {
				
				// The front camera (id 1) is used only when at least two cameras exist and
				// settingFacing is nonzero.
				if (Camera.getNumberOfCameras() >= 2 && settingFacing != 0)
				{
					cameraID = 1;
				}
				else 
				{
					cameraID = 0;   
				}
			}
			else {
				if (Build.MODEL.compareTo("GT-I9000")==0 && android.os.Build.VERSION.RELEASE.compareTo("2.2") <= 0 && settingFacing != 0) {
					cameraID = 2;  
				}
				else {
					cameraID = 1;     
				}
			}

		}
		if (android.os.Build.VERSION.RELEASE.compareTo("2.3") < 0) {
        	if (Build.MODEL.compareTo("GT-I9000")==0 ) {
        		if (android.os.Build.VERSION.RELEASE.compareTo("2.2") <= 0) {
        		}
        	}
		}
        
		Log.d("MARKTEST", "MARKTEST: MARKTEST startCameraWithoutView! ");
		
        if (Build.VERSION.SDK_INT >= 9){
    		Log.d("MARKTEST", "MARKTEST: MARKTEST Camera.open: " +  cameraID );
            mCamera = Camera.open(cameraID);
        }
        else
        {
    		Log.d("MARKTEST", "MARKTEST: MARKTEST Camera.open "  );
            mCamera = Camera.open();
        }   
        if (mCamera != null)
        {
        	Parameters parameters = mCamera.getParameters();
        	parameters.setPreviewSize(previewWidth, previewHeight);
        	parameters.setPreviewFormat(ImageFormat.NV21);	
           	List<Integer> fpsRates  = parameters.getSupportedPreviewFrameRates();
           	if (fpsRates != null)
        	{
           		int decideFps = 0;
        		// The first listed rate is taken as is. A later rate replaces it when it is not
        		// above settingCurrentFPS and not below the current pick. For example, [5, 10, 15,
        		// 30] with a target of 20 gives 15.
        		for (int i=0;i<fpsRates.size();i++)
        		{
        			Integer rate = fpsRates.get(i);
            		Log.d("MARKTEST", "MARKTEST: MARKTEST support rate " + rate  );
        			if (i == 0)
        			{
        				decideFps = rate;
        			}
        			else
        			{
        				if (rate <= settingCurrentFPS && rate >= decideFps)
        				{
        					decideFps = rate;
        				}
        			}
        		}
        		if (decideFps != 0)
        		{
                	parameters.setPreviewFrameRate(decideFps);
               		Log.d("MARKTEST", "MARKTEST: MARKTEST < 2.3 method, decideFps " + decideFps  );  
        		}
        		else
        		{
        			parameters.setPreviewFrameRate(15);
               		Log.d("MARKTEST", "MARKTEST: MARKTEST < 2.3 method, can't read, force fps 15 "  );  
        		}
        	}
        	else
        	{
        		parameters.setPreviewFrameRate(15);
           		Log.d("MARKTEST", "MARKTEST: MARKTEST < 2.3 method, can't read, force fps 15 "  );  
        	}
        	
    		Log.d("MARKTEST", "MARKTEST: MARKTEST fps " + settingCurrentFPS  );
        	parameters.set("camera-id", cameraID);
        	mCamera.setParameters(parameters);

			// Set the preview callback to be a buffered one; We need preview size to calculate the "expected" size
			PixelFormat pixelFormat = new PixelFormat();
			PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);
			int bufSize = (previewWidth * previewHeight * pixelFormat.bitsPerPixel) / 8;
			// NV21 uses 12 bits per pixel, so 320x240 gives 320*240*12/8 = 115200 bytes per
			// buffer. With three buffers the camera can fill one while another is being handled. A
			// frame is dropped whenever no buffer has been handed back.
			for (int i=0;i<3;i++)
				{
				byte[] cbBuffer = new byte[bufSize];
				mCamera.addCallbackBuffer(cbBuffer);
				}

    		mCamera.setPreviewCallbackWithBuffer(new PreviewCallback() {
        		// FPS limiter
                private double timeElapsedBetweenFrames = 0;
                private long lastFrameTime = 0;
                private double timeBetweenFrames = (1.0 / Math.round(settingCurrentFPS)); 
	            private int previewReentry = 0;
   	 
                @Override
	    		public void onPreviewFrame(byte[] data, Camera camera) {
                	// Every exit path below returns data with addCallbackBuffer so the pool of
                	// three stays full.
                	if (!previewRunning) return;
                	// A frame that arrives while another is still being handled goes back
                	// unprocessed.
                	if (previewReentry == 1)
                	{
                		Log.d("MARKTEST", "MARKTEST: MARKTEST ?????onPreviewFrame previewReentry");
                		camera.addCallbackBuffer(data);
                		return;
                	}
                	previewReentry = 1;                	
	            	if (anyVoiceActivePush == 0)
	            	{
                		camera.addCallbackBuffer(data);
                		previewReentry = 0;
	                	return;
	            	}
	     	        
		     		if (data == null)
		     		{
		         		Log.d("MARKTEST", "MARKTEST: MARKTEST onPreviewFrame null data");
		         		camera.addCallbackBuffer(data);
		         		previewReentry = 0;
		         		return;
		     		}
		     		// NV21 frame size is width*height*3/2, which is 115200 for 320x240. Frames of
		     		// any other length are dropped.
		     		int expectedBytes = (previewWidth * previewHeight * 3)/2;
		
		     		if (expectedBytes != data.length)
		     		{ 
		         		Log.d("MARKTEST", "MARKTEST: MARKTEST onPreviewFrame length error:" + data.length + " should be " + expectedBytes);
		         		camera.addCallbackBuffer(data);
		         		previewReentry = 0;
		         		return;
		     		}
		          // Get the time since last frame
                    long now = System.currentTimeMillis();
		          // The first frame only sets the reference time.
		          if (lastFrameTime == 0L) {
		                lastFrameTime = now;
		     			camera.addCallbackBuffer(data);
		     			previewReentry = 0;
		            return;
		        }
		        // The interval is smoothed: 80% of the latest gap plus 20% of the previous value.
		        // A 100 ms gap after 0.1 s gives 0.08 + 0.02 = 0.1 s. At 10 fps the floor is 1/11
		        // ≈ 0.091 s, so this frame passes.
		        double elapsed = (now - lastFrameTime) * 0.8 / 1000.0 + timeElapsedBetweenFrames * 0.2;
		        if (elapsed < (1.0 / Math.round(settingCurrentFPS+1))) {
		        // skip this frame
		    		Log.d("MARKTEST", "MARKTEST: MARKTEST Clipping frame "+  Math.round(1.0 / elapsed) + " > " + settingCurrentFPS);
		     			camera.addCallbackBuffer(data);
		     			previewReentry = 0;
		     			return;		
		        }
		        lastFrameTime = now;
		        timeElapsedBetweenFrames = elapsed;

								     		
		     		videoCameraCallBack.CameraStreamCallback(data, camera);
	     			camera.addCallbackBuffer(data);
	     			previewReentry = 0;
	    		}
	    		});
        	if (Build.VERSION.SDK_INT >= 11)
        	{
	        	try {
	        		// No view is shown, so a SurfaceTexture serves as an offscreen preview target.
	        		mCamera.setPreviewTexture(new SurfaceTexture(10));
	        	}	            		   
	        	catch (IOException e) {
	        		Log.d("MARKTEST", "MARKTEST: MARKTEST ?????setPreviewTexture" + e.getMessage());
	        		e.printStackTrace();
	        	}  
        	}

        	// Start the preview
	        mCamera.startPreview();
	        
	        // onPreviewFrame handles frames only while this is true.
	        previewRunning = true;	      
		}
		else {
    		Log.d("MARKTEST", "MARKTEST: MARKTEST ?????Camera not available! ");
		}
		
		
	}
	
	public void stopCameraWithoutView() {
    	if (Build.VERSION.SDK_INT < 8)
    	{
    		return;
    	}
    		
       if (mCamera != null)
        {
    		Log.d("MARKTEST", "MARKTEST: MARKTEST stopCameraWithoutView! ");
    		// Cleared before stopping so that late frames are ignored.
    		previewRunning = false;
    		mCamera.stopPreview();
    		mCamera.setPreviewCallback(null);
    		mCamera.release();
    		mCamera = null;
        }
    }
	
}
