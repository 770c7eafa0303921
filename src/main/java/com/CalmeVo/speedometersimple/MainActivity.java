/*
 * Shows the current GPS speed in km/h as three digit images, with a smaller row below for the
 * highest speed seen. onCreate sizes every row and cell from the screen's pixel width and height
 * and sets all digits to the zero image. If GPS is off, it offers to open the location settings,
 * then draws the last known fix. onResume acquires a bright-screen wake lock and starts GPS
 * updates, and onPause undoes both, so the two must stay paired. Each fix goes through showSpeed,
 * which converts it to km/h, updates maxSpeed and sets each digit's image through setLnNumber,
 * right-aligned.
 */
package com.CalmeVo.speedometersimple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {

	
	TextView tvTest;
	
	LinearLayout lnNumField; 
	LinearLayout lnNum3;
	LinearLayout lnNum2; 
	LinearLayout lnNum1; 
	
	LinearLayout lnEmpty1; 
	LinearLayout lnEmpty2; 
	LinearLayout lnSpeedkmH; 
	
	LinearLayout lnEmptyRow; 
	LinearLayout lnEmptyRow2;
	
	LinearLayout lnNumFieldMax; 
	LinearLayout lnLabelSpeedKmHMax;
	LinearLayout lnNum3Max; 
	LinearLayout lnNum2Max; 
	LinearLayout lnNum1Max; 
	LinearLayout lnSpeedKmHMax;
	
	
	DisplayMetrics dm;
	
	float width,height;
	/**
	 * speed is the latest value in km/h. maxSpeed only grows in showSpeed and is reset to zero in
	 * onCreate.
	 */
	float speed, maxSpeed;
	
	PowerManager pm;
	PowerManager.WakeLock wl;
	
	Location location;
	
	LocationManager locationManager;
		
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on and bright while the activity is visible; it is acquired in onResume
        // and released in onPause.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"SCREEN_BRIGHT_WAKE_LOCK");
		
        adView = (AdView) this.findViewById(R.id.adView1);

        // DEBUG is false in BuildConfig, so an ad is requested on every create.
        if(!BuildConfig.DEBUG)
        	
        	{
			AdRequest adRequest = new AdRequest.Builder().build();
			
			adView.loadAd(adRequest);
  		
  			}
		
		dm = getResources().getDisplayMetrics();
		
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		tvTest = (TextView) findViewById(R.id.tvTest);

		lnNumField = (LinearLayout) findViewById(R.id.lnNumField);
		lnNum3 = (LinearLayout) findViewById(R.id.lnNum3);
		lnNum2 = (LinearLayout) findViewById(R.id.lnNum2);
		lnNum1 = (LinearLayout) findViewById(R.id.lnNum1);		
		lnSpeedkmH = (LinearLayout) findViewById(R.id.lnSpeedkmH);

		// The digit row spans the full width and is one third of it tall, e.g. 1080 px wide gives
		// 1080x360.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) ((1.00f*width/3.00f)));
		lnNumField.setLayoutParams(params);
		
		// Each cell is a square of width/3, e.g. 360x360 at 1080 px. The same params object is
		// shared by the three digits, the unit cell and both spacers.
		params = new LinearLayout.LayoutParams((int) (width/3), (int) (width/3));
		lnNum3.setLayoutParams(params);
		lnNum2.setLayoutParams(params);
		lnNum1.setLayoutParams(params);	
		lnNum3.setBackgroundResource(R.drawable.num0);
		lnNum2.setBackgroundResource(R.drawable.num0);	
		lnNum1.setBackgroundResource(R.drawable.num0);	
		
		lnSpeedkmH.setLayoutParams(params);
				
		lnEmpty1 = (LinearLayout) findViewById(R.id.lnEmpty1);
		lnEmpty2 = (LinearLayout) findViewById(R.id.lnEmpty2);
		lnEmpty1.setLayoutParams(params);
		lnEmpty2.setLayoutParams(params);

		lnEmptyRow = (LinearLayout)findViewById(R.id.lnEmptyRow);
		lnEmptyRow2 = (LinearLayout)findViewById(R.id.lnEmptyRow2);

		// Each spacer row gets 10% of the height left after two width/3 rows, e.g. a 1080x1920
		// screen gives (1920-720)*0.1 = 120 px.
		params = new LinearLayout.LayoutParams((int) (width), (int) ((height - width*2.0f/3.0f)*0.1f));
		lnEmptyRow.setLayoutParams(params);
		lnEmptyRow2.setLayoutParams(params);	
		
		lnNumFieldMax = (LinearLayout) findViewById(R.id.lnNumFieldMax);
		lnLabelSpeedKmHMax = (LinearLayout) findViewById(R.id.lnLabelSpeedKmHMax);
		lnNum3Max = (LinearLayout) findViewById(R.id.lnNum3Max);
		lnNum2Max = (LinearLayout) findViewById(R.id.lnNum2Max);
		lnNum1Max = (LinearLayout) findViewById(R.id.lnNum1Max);	
		lnSpeedKmHMax = (LinearLayout) findViewById(R.id.lnSpeedKmHMax);

		// The max row gets 80% of that same remainder, e.g. 1200*0.8 = 960. Since 960 >= 360, the
		// cap below shrinks it to 1080/5 = 216 px.
		float numFieldMaxSize = ((height - width*2.0f/3.0f)*0.8f);
		
		// cap the height of the max-speed row when there is plenty of room
		if(numFieldMaxSize >= width/3.0f)
		{
		numFieldMaxSize = width/5.0f;
		}
		params = new LinearLayout.LayoutParams((int) width, (int) (numFieldMaxSize));
		lnNumFieldMax.setLayoutParams(params);
				
		// The two label cells at 26% each plus three digits at 16% each add up to exactly the full
		// width.
		params = new LinearLayout.LayoutParams((int) (0.26f*width), (int) (numFieldMaxSize));
		lnLabelSpeedKmHMax.setLayoutParams(params);
		lnSpeedKmHMax.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams((int) (0.16f*width), (int) (numFieldMaxSize));
		lnNum3Max.setLayoutParams(params);
		lnNum2Max.setLayoutParams(params);
		lnNum1Max.setLayoutParams(params);	
		
		lnLabelSpeedKmHMax.setBackgroundResource(R.drawable.max);
		lnSpeedKmHMax.setBackgroundResource(R.drawable.kmhmax);
		lnNum3Max.setBackgroundResource(R.drawable.num0);
		lnNum2Max.setBackgroundResource(R.drawable.num0);
		lnNum1Max.setBackgroundResource(R.drawable.num0);
		
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// This may be null, in which case showSpeed draws nothing and the digits stay at zero.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// checking GPS enabled.
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
	       if (!isGPSEnabled) 
	        {
	        	// GPS provider is disabled, offer to open the location settings
	        	
				AlertDialog alertDialog =  new AlertDialog.Builder(this).create();
				
				// The dialog does not block, so setup continues while it is shown. Choosing "No"
				// only closes it.
				alertDialog.setMessage("Using GPS is disabled. Turn on GPS?");
				
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) 
					{
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				});					    
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
					}

				});
				alertDialog.show();  
	        }

	    
		// The maximum starts from zero each time the activity is created, before the first draw.
		speed=0;
	    maxSpeed=0;
	    
	    showSpeed(location);

	}

	   @Override
	    public void onDestroy() {
	        adView.destroy();
	        super.onDestroy();
	    }

	    @Override
	    public void onResume() {
	        adView.resume();
	        wl.acquire();
	        // A 1 ms minimum interval and 0 m minimum distance ask for every fix the GPS provider
	        // reports.
	        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, locationListener);
	        super.onResume();
	    }

	    @Override
	    public void onPause() {
	        adView.pause();
	        // Releases the lock taken in onResume; a release without that acquire would unbalance
	        // the wake lock.
	        wl.release();
	        locationManager.removeUpdates(locationListener);
	        super.onPause();
	    }

	    /**
	     * onProviderEnabled and onStatusChanged have no location parameter, so they redraw the
	     * activity's location field, which is set only in onCreate.
	     */
	    LocationListener locationListener = new LocationListener() {
	        public void onLocationChanged(Location location) {
	        	showSpeed(location);	        			
	        	}        
	        public void onProviderDisabled(String provider){}        
	        public void onProviderEnabled(String provider)
	        {
	        showSpeed(location);
	        }
	        public void onStatusChanged(String provider, int status, Bundle extras){
	        	showSpeed(location);
	        }
	    };

	    public void showSpeed(Location location)
	    {

	    	// A null location leaves every image and both speed values unchanged.
	    	if(location != null)
	  		  {
	    		// All six digits are reset first so that positions a shorter number does not fill
	    		// show 0, e.g. a speed of 7 reads 007.
	    		lnNum3.setBackgroundResource(R.drawable.num0);
	    		lnNum2.setBackgroundResource(R.drawable.num0);	
	    		lnNum1.setBackgroundResource(R.drawable.num0);	    		
	    		lnNum3Max.setBackgroundResource(R.drawable.num0);
	    		lnNum2Max.setBackgroundResource(R.drawable.num0);	
	    		lnNum1Max.setBackgroundResource(R.drawable.num0);
	    	  		  
	    	// getSpeed is in m/s and multiplying by 3.6 gives km/h, e.g. 12.5 m/s becomes 45.0.
	    	speed = (location.getSpeed()*3600.0f)/1000.0f;  
	    	if (maxSpeed < speed) {maxSpeed = speed;}
	    	
	    	tvTest.setText(String.valueOf((int)speed));
	    	
	        // The cast truncates the value, e.g. 45.9 shows as 45.
	        String str = String.valueOf((int)speed);
	        
	        // Digits are right-aligned: lnNum1 holds the ones, lnNum2 the tens and lnNum3 the
	        // hundreds. For "45", lnNum2 gets '4' and lnNum1 gets '5'. A four-digit value matches
	        // no branch, so all three stay at zero.
	        if(str.length()==3){setLnNumber(lnNum3, str, 0); 
	        	setLnNumber(lnNum2, str, 1); 
	        	setLnNumber(lnNum1, str, 2); 
	        	}  
	        if(str.length()==2){setLnNumber(lnNum2, str, 0); 
    			setLnNumber(lnNum1, str, 1); 
	        	}
	        if(str.length()==1){setLnNumber(lnNum1, str, 0); 
			}  
	        //------------- put MAX -------------
	        String strMax = String.valueOf((int)maxSpeed);
	        
	        // The max row uses the same right-aligned mapping as the current speed, against the
	        // running maximum.
	        if(strMax.length()==3){setLnNumber(lnNum3Max, strMax, 0); 
	        	setLnNumber(lnNum2Max, strMax, 1); 
	        	setLnNumber(lnNum1Max, strMax, 2); 
	        	}  
	        if(strMax.length()==2){setLnNumber(lnNum2Max, strMax, 0); 
	        	setLnNumber(lnNum1Max, strMax, 1); 
	        	}
	        if(strMax.length()==1){setLnNumber(lnNum1Max, strMax, 0); 
			}  
	        
	    
	  }
	}
	    
	    /**
	     * Sets ln to the image for the character at index num, e.g. ("128", 1) gives num2. A
	     * character that is not a digit leaves the background unchanged.
	     */
	    public void setLnNumber(LinearLayout ln, String str, int num)
	    {
	        if(str.charAt(num)=='0')   ln.setBackgroundResource(R.drawable.num0);    		 	
	        if(str.charAt(num)=='1')   ln.setBackgroundResource(R.drawable.num1);    						
	        if(str.charAt(num)=='2')    ln.setBackgroundResource(R.drawable.num2);    		
	        if(str.charAt(num)=='3')    ln.setBackgroundResource(R.drawable.num3);    		
	        if(str.charAt(num)=='4')    ln.setBackgroundResource(R.drawable.num4);    		
	        if(str.charAt(num)=='5')    ln.setBackgroundResource(R.drawable.num5);    		
	        if(str.charAt(num)=='6')    ln.setBackgroundResource(R.drawable.num6);    		
	        if(str.charAt(num)=='7')    ln.setBackgroundResource(R.drawable.num7);    		
	        if(str.charAt(num)=='8')    ln.setBackgroundResource(R.drawable.num8);    		
	        if(str.charAt(num)=='9')    ln.setBackgroundResource(R.drawable.num9);    		
	    }
	 
}
