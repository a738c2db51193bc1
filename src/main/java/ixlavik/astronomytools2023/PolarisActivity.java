/*
 * Shows where Polaris sits around the pole, for finding north, using the device's position and
 * clock. onResume checks that GPS is on and that fine-location permission is held, asking for
 * whichever is missing, and then subscribes to GPS and network fixes; onPause unsubscribes. Each
 * fix in onLocationChanged fills the coordinate labels. It also turns local time, day number and
 * longitude into an hour and minute, and rotates the Polaris image by 15° per hour. Swipe
 * navigation and the entry animation come from RootActivity.
 */
package ixlavik.astronomytools2023;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Cette activité permet de déterminer la position de l'étoile Polaris et donc la direction du Nord
* 
* 
*/
public class PolarisActivity extends RootActivity implements LocationListener  {
	/**
	 * Last fix, copied in by onLocationChanged.
	 */
	private double latitude, longitude, altitude ;
	private float accuracy ;
	/**
	 * Assigned in onResume, before any path that reaches startLocationUpdates or the removeUpdates
	 * call in onPause.
	 */
	private LocationManager lm = null ;
    TextView tvDateTime, tvLatitude, tvLongitude, tvAltitude, tvPolaris, tvPolaris2 ;

	/**
	 * Registered in onCreate, since a result launcher must be registered before the activity is
	 * started; it is launched from onResume.
	 */
	private ActivityResultLauncher<String> requestLocationPermissionLauncher;

	protected void onCreate(Bundle savedInstanceState)  {
	    super.onCreate(savedInstanceState) ;

		// On cache la barre de notification
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_polaris);

		// Register the permissions's request callback
		requestLocationPermissionLauncher =
				registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
					// On grant, updates start at once; on refusal the screen shows a notice and
					// closes, as it has nothing to show without a location.
					if (isGranted) startLocationUpdates() ;
					else  {
						Toast.makeText(getApplicationContext(), getResources().getText(R.string.gpsRequis), Toast.LENGTH_LONG).show() ;
						finish() ;
					}
				});


		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
	    // Swipes on the whole layout move to the neighbouring tool screen through RootActivity.
	    this.setSwipeView(mainLayout);  

	    tvLatitude = findViewById(R.id.tvLatitude) ;
	    tvLongitude = findViewById(R.id.tvLongitude) ;
	    tvAltitude = findViewById(R.id.tvAltitude) ;
	    tvDateTime = findViewById(R.id.tvTime) ;
	    // This label first shows the wait-for-GPS text and later the converted Polaris hour and
	    // minute.
	    tvPolaris = findViewById(R.id.tvGPSStatus) ;
	    tvPolaris2 = findViewById(R.id.tvPolaris2) ;
 	    Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/wwDigital.ttf");

 	    tvLatitude.setTypeface(tf);
	    tvLongitude.setTypeface(tf);
	    tvAltitude.setTypeface(tf);
	    tvPolaris.setTypeface(tf);
	    tvPolaris2.setTypeface(tf) ;

	    tvDateTime.setTypeface(tf);
		ImageView ivPolaris = findViewById(R.id.ivPolaris) ;
		// The dial stays hidden until the first fix supplies an angle.
		ivPolaris.setVisibility(View.INVISIBLE);

	    // Affichage de la date et de l'heure
	    DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        DateFormat dtf = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

	    tvDateTime.setText(df.format(new Date())+" "+dtf.format(new Date()));
	    tvPolaris.setText(getResources().getString(R.string.wait_gps));
	}

	@Override
	protected void onResume() {
	  super.onResume() ; 
	  
	  // On demande les mises à jour de position
	  lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);  
	  // With GPS off, no updates are requested; the dialog can open location settings, and coming
	  // back from there runs onResume again, which checks once more.
	  if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	     AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
	     builder.setTitle(R.string.gps_not_found_title) ;
	     builder.setMessage(R.string.gps_not_found_message) ;
	     // PARAMETRER
	     builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialogInterface, int i) {
	             Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	             startActivity(intent);
	         }
	     });
	     builder.setNegativeButton(R.string.no, null) ;
	     builder.create().show();		 
	  } else {
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Vérification des permissions :
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Request the permission using the launcher
				requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
			} else {
				// Permissions are already granted, proceed to request location updates directly
				startLocationUpdates();
			}

		}
	  }
	} 
	
	/**
	 * Subscribes to both the GPS and network providers with zero minimum time and distance, so
	 * every fix from either reaches onLocationChanged. It is reached only once fine-location
	 * permission is held, since requesting updates without it throws a SecurityException.
	 */
	private void startLocationUpdates() {
		if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			// On s'abonne aux notifications de changement de position
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	  
	@Override
	protected void onPause() {
	  // Undoes the subscription made from onResume, so no fixes arrive while the screen is paused.
	  super.onPause();
 	  // On arrête les mises à jour de position
	  lm.removeUpdates(this);
	   
	}
	

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	    // No status leads to any action.
	    switch(status) {
	        case LocationProvider.AVAILABLE:
	            break;
	        case LocationProvider.OUT_OF_SERVICE:
	            break;
	        case LocationProvider.TEMPORARILY_UNAVAILABLE:
	            break;
	    }

	}

	/**
	 * Return the angle in hh:mm
	 */
	public static String convertAngleToTimeString(double angle) {
	    // The factor is about 1/30, for 30° per hour on a 12-hour dial. As a float widened to
	    // double it sits just above 1/30, so exact multiples of 30° don't truncate to one hour
	    // short.
	    final double factor = 0.033333334f;
	    String time = "";
	    double decimalValue  = (angle % 360) * factor;
	    // Counted back from 6 and wrapped into 0..12: 90° gives 3 → 03:00, 270° gives -3 → 9 →
	    // 09:00, 180° gives 0 → 12:00, and 0° gives 06:00.
	    decimalValue = 6 - decimalValue ; 
	    if (decimalValue < 0) {
	      decimalValue += 12 ;
	    }
	    int value = (int) decimalValue;
	    if (value == 0) {
	      value = 12 ;
	    }
	    time += (value < 10 ? "0" + value : value) + ":";
	    // Minutes come from the fraction: 45° gives 4.5, then (int)270 % 60 = 30, so the result is
	    // 04:30.
	    value = (int) ((decimalValue) * 60) % 60;
	    time += value < 10 ? "0" + value : value;

	    return time;
	  }

	@Override
	public void onLocationChanged(Location location) {
		// Copy of the fix; the formatting below reads these fields.
		latitude = location.getLatitude() ;
		longitude = location.getLongitude() ;
		altitude = location.getAltitude() ;
		accuracy = location.getAccuracy() ;
		
	    // Conversion des coordonnées au format aaa:mm:ss
        String strLat=Location.convert(latitude, Location.FORMAT_SECONDS)  ;
        String strLng = Location.convert(longitude, Location.FORMAT_SECONDS) ;
        String strAlt = String.valueOf((int) altitude) ;
        
        // Location.convert writes the seconds with a fraction; where the separator is a comma,
        // cutting at it drops the fraction, so 48:51:23,76 becomes 48:51:23.
        if( strLat.indexOf(',') >=0 ) strLat =  strLat.substring(0, strLat.indexOf(',')) ;
        if( strLng.indexOf(',') >=0 ) strLng =  strLng.substring(0, strLng.indexOf(',')) ;
        if( strAlt.indexOf(',') >=0 ) strAlt =  strAlt.substring(0, strAlt.indexOf(',') - 1) ;
        
        Date dtDate = new Date() ;
	    // Month, day, hour and minute are read in the default time zone, so the hour is local
	    // until the offset below is taken off.
	    int nMonth = Integer.parseInt(new SimpleDateFormat("MM").format(dtDate)) ;
	    int nDay = Integer.parseInt(new SimpleDateFormat("dd").format(dtDate)) ;
	    int nHour = Integer.parseInt(new SimpleDateFormat("H").format(dtDate)) ;
	    int nMinutes = Integer.parseInt(new SimpleDateFormat("mm").format(dtDate)) ;
	    
	    double dbDayNumber ;
	    
	    TimeZone tz = TimeZone.getDefault() ;
	    // Whole hours, daylight saving included. The division truncates, so UTC+5:30 gives 5 and
	    // the half hour comes off the minutes. nHour can fall below 0 or reach 24 and above.
	    int nOffset = tz.getOffset(dtDate.getTime()) / 3600000 ;
	    nHour = nHour - nOffset ;
	    // nMinutes may go negative, which the later hour + minutes/60 sum absorbs: 14:10 at
	    // UTC+5:30 gives 9 and -20, that is 8.667 h, or 08:40 UTC.
	    nMinutes = nMinutes - tz.getOffset(dtDate.getTime()) / 60000 % 60 ;
	    
	    // Approximate day of the year: 10 February gives 31 + 10 = 41, 1 March gives 59 + 1 = 60,
	    // and 15 June gives 30.6·3 + 59 + 15 = 165.8.
	    if(nMonth < 3)  dbDayNumber = (nMonth-1) * 31 + nDay ;
	    else dbDayNumber = 30.6 * (nMonth-3) + 59 + nDay ;
	        
	    int nLngDegree, nLngMinutes ;
	    double dPos1, dPos2 ;
	    // The conversion and all display updates run only when the longitude string has the
	    // degrees:minutes:seconds form; otherwise the labels and dial keep their previous state.
	    if(strLng.indexOf(':') >=0 ) {
			nLngDegree = Integer.parseInt(strLng.substring(0, strLng.indexOf(':'))) ;
			String sTmp = strLng.substring(strLng.indexOf(':') +1) ;
			nLngMinutes =  Integer.parseInt(sTmp.substring(0, sTmp.indexOf(':'))) ;
			
			// Seconds are dropped. The sign is taken from longitude because a longitude between 0
			// and -1 degree parses its degree part as 0. For example, -73:58:12 gives -(73 +
			// 58/60) = -73.967.
			dPos1 = (Math.abs(nLngDegree) + nLngMinutes / 60.) ;
			if (longitude < 0) dPos1 = -dPos1 ;
	    	 
	        dPos2 = (nHour + nMinutes / 60.) ;
	        
	        // Calcule les heures et minutes, en utilisant la longitude et le numéro du jour dans l'année (conversion en temps sidéral)
	        double AR = (dPos2 + 0.0657534 * dbDayNumber + 0.066666 * dPos1 + 3.93) % 24 ;
    	    nHour = (int)AR ;
    	    nMinutes = (int) ((AR - nHour) * 60) ;
     	     	    
    	    // Affichage de la date et de l'heure
    	    DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
            DateFormat dtf = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

    	    tvDateTime.setText(df.format(new Date())+" "+dtf.format(new Date()));
    	    
    	    String msg ;
    	    // A latitude of exactly 0 gets the S suffix, as an exact 0 longitude gets W.
    	    if (latitude > 0) msg = String.format(getResources().getString(R.string.latitude), strLat+" N") ;
        	else msg = String.format(getResources().getString(R.string.latitude), strLat+" S") ;
    	    tvLatitude.setText(msg) ;
     	    if (longitude > 0) msg = String.format(getResources().getString(R.string.longitude), strLng+" E") ;
        	else msg = String.format(getResources().getString(R.string.longitude), strLng+" W") ;
    	    tvLongitude.setText(msg) ;
    	    msg = String.format(getResources().getString(R.string.altitude), strAlt) ;
    	    tvAltitude.setText(msg) ;
    	    tvLongitude.setVisibility(View.VISIBLE) ; 
    	    tvLatitude.setVisibility(View.VISIBLE) ;
    	    tvAltitude.setVisibility(View.VISIBLE) ;

    	    // nHour and nMinutes now hold the converted hour and minute, not the clock time.
    	    msg = String.format(getResources().getString(R.string.polaris_position), nHour, nMinutes) ;
    	    tvPolaris.setText(msg) ;
    	    // Angle N-S-E-O
            double dbRotation = - (nHour * 15 + nMinutes * 0.25d) ;
            // Decoding afresh on each fix applies the angle to the unrotated image, so rotations
            // from earlier fixes don't add up.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.polaris);
            bmp = rotateBitmap(bmp, (float) dbRotation) ;
    	    ImageView image = findViewById(R.id.ivPolaris) ;
    	    image.setImageBitmap(bmp);
    	    image.setVisibility(View.VISIBLE) ;
    	    // Passing the positive angle back gives the dial reading: 45° becomes 04:30.
    	    msg = convertAngleToTimeString(-dbRotation) ;
    	    tvPolaris2.setText(msg) ;
    	    tvPolaris2.setVisibility(View.VISIBLE) ;
 	    }
	} 
	
	
	// Rotation de bitmap
	public static Bitmap RotateBitmapold(Bitmap source, float angle)
	{
	    // Rotates through createBitmap, whose output is sized to the rotated bounds.
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	} 
	
	private Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();

	    int newW = w, newH = h;
	    // Only exact right angles swap width and height; any other angle keeps the source size.
	    if (rotationAngleDegree == 90 || rotationAngleDegree == 270) {
	        newW = h;
	        newH = w;
	    }
	    Bitmap rotatedBitmap = Bitmap.createBitmap(newW, newH, bitmap.getConfig());
	    Canvas canvas = new Canvas(rotatedBitmap);

	    Rect rect = new Rect(0, 0, newW, newH);
	    Matrix matrix = new Matrix();
	    float px = rect.exactCenterX();
	    float py = rect.exactCenterY();
	    // The order matters: move the source centre to the origin, rotate about it, then move it
	    // to the centre of the new bitmap, so the image turns about its own middle.
	    matrix.postTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
	    matrix.postRotate(rotationAngleDegree);
	    matrix.postTranslate(px, py);
	    canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG));
	    matrix.reset();

	    return rotatedBitmap;
	} 
	} //fin de la classe
